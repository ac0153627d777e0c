/*
 * Saves ChannelCategory objects in `series_categories` of a Room database and reads them all back
 * sorted. The constructor prepares one insert adapter, shared by insert and insertAll, and two
 * reusable delete statements. Every write opens its own transaction. Reads return the categories
 * of every playlist in one list, grouped by playlist and ordered within each group.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.ChannelCategory;
import app.database.converter.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Series categories in `series_categories`. The UUID id is stored as text through UuidConverter.
 */
public final class SeriesCategoryDaoImpl implements SeriesCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChannelCategory> __insertionAdapterOfChannelCategory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SeriesCategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelCategory = new EntityInsertionAdapter<ChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // `order` is quoted with backticks because ORDER is an SQL keyword. OR ABORT makes a
        // duplicate key fail with a constraint error instead of replacing the existing row.
        return "INSERT OR ABORT INTO `series_categories` (`id`,`categoryId`,`name`,`order`,`playlistId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelCategory entity) {
        // If the converter returns null, the id column is bound as NULL.
        final String _tmp1 = UuidConverter.fromUuid(entity.getId());
        if (_tmp1 == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp1);
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCategoryId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        // order and playlistId are bound directly as integers, with no null check.
        statement.bindLong(4, entity.getOrder());
        statement.bindLong(5, entity.getPlaylistId());
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_categories WHERE playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_categories";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChannelCategory category) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<ChannelCategory> items) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction. If any item conflicts, the rollback keeps
      // none of the list. An empty list inserts nothing and still commits.
      __insertionAdapterOfChannelCategory.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    // The statement is bound before the transaction opens, and it is released in finally even if
    // the delete throws.
    _stmt.bindLong(1, playlistId);
    __db.beginTransaction();
    try {
      // Deletes only the given playlist's categories. An unknown playlist id removes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPlaylistId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties the table for all playlists in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ChannelCategory> findAll() {
    // Rows are sorted by playlist, then by order within each playlist. For example, rows (playlist
    // 2, order 0), (1, 5) and (1, 1) come back as (1, 1), (1, 5), (2, 0). `order` needs backticks
    // here as well.
    final String _sql = "Select * from series_categories ORDER BY playlistId, `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<ChannelCategory> _result = new ArrayList<ChannelCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UUID _tmpId;
        // The text id is turned back into a UUID by UuidConverter.toUuid, the counterpart of the
        // fromUuid call in bind.
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // Values are passed by position, so their order must match ChannelCategory's constructor.
        // A swap between the two String slots or the two int slots would still compile.
        final ChannelCategory _item = new ChannelCategory(_tmpId,_tmpCategoryId,_tmpName,_tmpOrder,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
