/*
 * Persists VodCategory rows in the vod_categories table, with a UUID id stored as text through
 * UuidConverter. Categories can be inserted one at a time or as a list, read back all together, or
 * deleted per playlist or entirely. Statements are built once in the constructor and reused. Every
 * write runs in a transaction that commits only if it finishes without throwing.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.VodCategory;
import app.database.converter.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("unchecked")
public final class VodCategoryDaoImpl implements VodCategoryDao {
  private final RoomDatabase database;

  /**
   * Uses INSERT OR ABORT, so a row that breaks a constraint makes the insert throw.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVodCategory;

  private final SharedSQLiteStatement deleteByPlaylistStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public VodCategoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfVodCategory = new EntityInsertionAdapter<VodCategory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `vod_categories`(`id`,`categoryId`,`name`,`order`,`playlistId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VodCategory value) {
        // The UUID is turned into text first, and a null text result is bound as SQL NULL.
        final String _tmp = UuidConverter.fromUuid(value.getId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        if (value.getCategoryId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCategoryId());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        // order and playlistId are bound with no null check.
        statement.bindLong(4, value.getOrder());
        statement.bindLong(5, value.getPlaylistId());
      }
    };
    this.deleteByPlaylistStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vod_categories WHERE playlistId = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vod_categories";
        return _query;
      }
    };
  }

  @Override
  public void deleteByPlaylist(final int playlistId) {
    // The shared statement is acquired before the transaction and released in finally, so it
    // returns to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = deleteByPlaylistStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, playlistId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByPlaylistStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<VodCategory> getAll() {
    // The backticks are needed because order is an SQL keyword. Rows come out grouped by
    // playlistId and then by order. For example, (playlist 1, order 2), (2, 0) and (1, 0) come
    // back as (1, 0), (1, 2), (2, 0).
    final String _sql = "Select * from vod_categories ORDER BY playlistId, `order`";
    // The zero means the query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<VodCategory> _result = new ArrayList<VodCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodCategory _item;
        final UUID _tmpId;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfId);
        // The stored text is turned back into a UUID by the same converter used on insert.
        _tmpId = UuidConverter.toUuid(_tmp);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpOrder;
        // getInt gives 0 for a NULL order or playlistId, since both are read as primitives.
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _item = new VodCategory(_tmpId,_tmpCategoryId,_tmpName,_tmpOrder,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<VodCategory> items) {
    database.beginTransaction();
    try {
      // The whole list goes in under one transaction, so if any row aborts, none of the list is
      // committed. An empty list inserts nothing and still commits.
      __insertionAdapterOfVodCategory.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(final VodCategory category) {
    database.beginTransaction();
    try {
      // A single insert that, like insertAll, commits only if the adapter returns normally.
      __insertionAdapterOfVodCategory.insert(category);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
