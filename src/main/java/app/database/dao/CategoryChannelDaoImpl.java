/*
 * Implements CategoryChannelDao on a RoomDatabase. An insertion adapter writes one link, a shared
 * delete statement clears the links of a playlist, and a pooled query reads the links of one
 * category in one playlist back into CategoryChannel objects. Each write runs in its own
 * transaction, marked successful only after the statement returns, so a thrown error rolls the
 * write back. Statements and queries go back to their pools in finally blocks, even when the work
 * fails.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.CategoryChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category-to-channel links in `category_channels`. A zero id is bound as NULL through nullif, so
 * SQLite picks the id.
 */
public final class CategoryChannelDaoImpl implements CategoryChannelDao {
  private final RoomDatabase __db;

  /**
   * Compiled once per DAO; its bind order must follow the column list in createQuery.
   */
  private final EntityInsertionAdapter<CategoryChannel> __insertionAdapterOfCategoryChannel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public CategoryChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryChannel = new EntityInsertionAdapter<CategoryChannel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `category_channels` (`id`,`categoryId`,`channelId`,`playlistId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CategoryChannel entity) {
        // Bound as a number even when it is 0; the nullif in the SQL, not this code, turns 0 into
        // NULL. A link from the short CategoryChannel constructor has id 0.
        statement.bindLong(1, entity.getId());
        if (entity.getCategoryId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCategoryId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getChannelId());
        }
        statement.bindLong(4, entity.getPlaylistId());
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category_channels WHERE playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CategoryChannel entity) {
    __db.beginTransaction();
    try {
      // Under INSERT OR ABORT, a constraint failure throws out of here, skips
      // setTransactionSuccessful, and the transaction ends rolled back.
      __insertionAdapterOfCategoryChannel.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // Acquires the shared compiled statement and binds the playlist before opening the
    // transaction; the release in finally hands it back for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    _stmt.bindLong(1, playlistId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPlaylistId.release(_stmt);
    }
  }

  @Override
  public List<CategoryChannel> findAllByCategoryIdAndPlaylistId(final String categoryId, final int playlistId) {
    // A null categoryId is bound as NULL, and categoryId = NULL matches no row in SQL, so the
    // result is then an empty list, not an error.
    final String _sql = "Select * from category_channels WHERE categoryId = ? AND playlistId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (categoryId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, categoryId);
    }
    _statement.bindLong(2, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Sized from the cursor's row count; the list is empty, never null, when nothing matches.
      final List<CategoryChannel> _result = new ArrayList<CategoryChannel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        final CategoryChannel _item = new CategoryChannel(_tmpId,_tmpCategoryId,_tmpChannelId,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
