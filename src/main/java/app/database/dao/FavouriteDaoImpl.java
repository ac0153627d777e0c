/*
 * Stores and reads favourite channels through Room's SQLite layer. Inserts go through a Room
 * insertion adapter, deletes through one shared prepared statement that each call acquires, binds,
 * runs and releases, and reads turn each cursor row into a FavoriteChannel. Each write runs in its
 * own transaction on the given database and is committed only if its statement returns without
 * throwing.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.FavoriteChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite channels in `favourites`, each only a channel id.
 */
public final class FavouriteDaoImpl implements FavouriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteChannel> __insertionAdapterOfFavoriteChannel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannelId;

  public FavouriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteChannel = new EntityInsertionAdapter<FavoriteChannel>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL rather than 0, so a new favourite with id 0 gets its key
        // from the database, while any other id is written as given. OR ABORT makes a conflicting
        // row, such as a duplicate id, throw instead of replacing the old one.
        return "INSERT OR ABORT INTO `favourites` (`id`,`channelId`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FavoriteChannel entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getChannelId());
        }
      }
    };
    this.__preparedStmtOfDeleteByChannelId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favourites WHERE channelId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FavoriteChannel favourite) {
    // The transaction is marked successful only after the insert returns, so if the insert throws,
    // endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteChannel.insert(favourite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByChannelId(final String channelId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannelId.acquire();
    // A null channel id is bound as SQL NULL, and channelId = NULL is never true in SQL, so that
    // call deletes no rows.
    if (channelId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, channelId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing inside finally, after the transaction ends, hands the shared statement back even
      // when the delete throws.
      __preparedStmtOfDeleteByChannelId.release(_stmt);
    }
  }

  // In the order the favourites were added.
  @Override
  public List<FavoriteChannel> getAll() {
    final String _sql = "Select * from favourites ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final List<FavoriteChannel> _result = new ArrayList<FavoriteChannel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final FavoriteChannel _item = new FavoriteChannel(_tmpId,_tmpChannelId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
