/*
 * Stores and reads rows of the epg_channels_update table, mapping each row to and from a Bookmark
 * with an epgId, a channelId and a lastUpdate. The constructor builds the insert adapter and the
 * shared delete statements once over the given RoomDatabase, and the methods reuse them. Each
 * write runs in a transaction that commits only if the statement finishes without throwing. Each
 * read binds its arguments to a pooled RoomSQLiteQuery and releases it once the cursor is closed.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Bookmark;

@SuppressWarnings("unchecked")
public final class EpgChannelUpdateDaoImpl implements EpgChannelUpdateDao {
  private final RoomDatabase database;

  /**
   * Writes with INSERT OR REPLACE, so a Bookmark that clashes with an existing row on a unique
   * constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookmark;

  /**
   * Gives out one compiled statement from acquire, which must be handed back with release so later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement deleteByEpgIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public EpgChannelUpdateDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `epg_channels_update`(`epgId`,`channelId`,`lastUpdate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark value) {
        statement.bindLong(1, value.getEpgId());
        // A null channelId is bound as SQL NULL, because bindString does not accept null.
        if (value.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getChannelId());
        }
        statement.bindLong(3, value.getLastUpdate());
      }
    };
    this.deleteByEpgIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM epg_channels_update WHERE epgId = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM epg_channels_update";
        return _query;
      }
    };
  }

  @Override
  public void deleteById(final int playlistId) {
    // The statement is acquired before the transaction starts and released in finally, so it goes
    // back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteByEpgIdStatement.acquire();
    database.beginTransaction();
    try {
      // The argument is bound to the epgId placeholder of the WHERE clause.
      _stmt.bindLong(1, playlistId);
      _stmt.executeUpdateDelete();
      // If this mark is missing, endTransaction rolls the delete back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByEpgIdStatement.release(_stmt);
    }
  }

  @Override
  public Bookmark findByKey(final int epgId, final String channelId) {
    final String _sql = "Select * from epg_channels_update WHERE epgId = ? AND channelId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, epgId);
    _argIndex = 2;
    // In SQL, channelId = NULL is never true, so a null channelId matches no row and the method
    // returns null.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the column is missing, where getColumnIndex would return
      // -1.
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final Bookmark _result;
      // Only the first matching row is mapped. With no match the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final int _tmpEpgId;
        _tmpEpgId = _cursor.getInt(_cursorIndexOfEpgId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final int _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
        _result = new Bookmark(_tmpEpgId,_tmpChannelId,_tmpLastUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Bookmark bookmark) {
    // The single insert is wrapped so that it commits only if the adapter returns normally.
    database.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmark);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
