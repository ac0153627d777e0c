/*
 * Singleton key-value settings store on TVDatabase, where each KeyValue row pairs a key with a
 * string value. Reads return null for a missing key. A put replaces any existing row, so a key
 * written only through putSetting has at most one row.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import app.data.model.KeyValue;

public class SettingStore {
  private Context context;
  private static SettingStore instance;

  private SettingStore(Context context) {

    this.context = context;
  }

  public static SettingStore getInstance(Context context) {
    if (instance == null) {
      instance = new SettingStore(context);
    }
    return instance;
  }

  /**
   * Does nothing when the key is absent.
   */
  public void deleteSetting(String key) {
    TVDatabase db = TVDatabase.getDatabase(context);
    KeyValue oldSetting = db.getWatchHistoryDao().findByKey(key);

    if (oldSetting != null) {
      db.getWatchHistoryDao().delete(oldSetting);
    }
  }

  /**
   * Returns the row itself, so callers read getValue() from it and must handle null.
   */
  public KeyValue getSetting(String key) {
    TVDatabase db = TVDatabase.getDatabase(context);
    KeyValue setting = db.getWatchHistoryDao().findByKey(key);
    if (setting == null) {
      return null;
    }
    return setting;
  }

  /** The setting's value, or def when the key is absent (a fixed host keeps its default this way). */
  public String getValue(String key, String def) {
    KeyValue setting = getSetting(key);
    return setting == null ? def : setting.getValue();
  }

  /**
   * The delete must run before the insert; otherwise a second row for the same key would be added.
   */
  public void putSetting(String key, String value) {
    TVDatabase db = TVDatabase.getDatabase(context);
    KeyValue oldSetting = db.getWatchHistoryDao().findByKey(key);

    if (oldSetting != null) {
      db.getWatchHistoryDao().delete(oldSetting);
    }
    db.getWatchHistoryDao().insert(new KeyValue(key, value));
  }
}
