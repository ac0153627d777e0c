/*
 * Maps Channel objects to and from rows of `categories`. Two adapters bind a Channel's ten values
 * into the insert and the update, two shared statements run the deletes, and three queries read
 * rows back by building one Channel per row from the same ten columns. Each write opens its own
 * transaction and marks it successful only after the statement returns, so any exception rolls it
 * back while endTransaction still runs. Reads take a pooled RoomSQLiteQuery and close the cursor
 * and release the query in finally, on success and failure alike.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Channel;
import app.database.converter.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Live categories in `categories`. The UUID id is stored as text through UuidConverter; hidden and
 * isCustom are stored as 0 or 1.
 */
public final class CategoryDaoImpl implements CategoryDao {
  /**
   * The database that every adapter and statement is built against; each write method opens its
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds the ten Channel values in the column order of its INSERT; a column added to the SQL
   * needs a bind at the matching index here.
   */
  private final EntityInsertionAdapter<Channel> __insertionAdapterOfChannel;

  /**
   * Same ten binds as the insert, plus the id again at index 11 for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<Channel> __updateAdapterOfChannel;

  /**
   * Both delete statements are compiled once and shared; each use must acquire and release them,
   * as the delete methods do.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public CategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // Under INSERT OR ABORT, a row that breaks a table constraint makes the statement fail,
        // and the exception leaves insert without committing.
        return "INSERT OR ABORT INTO `categories` (`id`,`categoryId`,`name`,`customName`,`logo`,`hidden`,`isCustom`,`priority`,`censored`,`playlistId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Channel entity) {
        // A null id is stored as NULL; any other id goes in as its text form.
        final String _tmp1 = UuidConverter.fromUuid(entity.getId());
        if (_tmp1 == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp1);
        }
        // Each nullable string is checked first, so a null becomes a bound NULL rather than going
        // through bindString.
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
        if (entity.getCustomName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCustomName());
        }
        if (entity.getLogo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLogo());
        }
        final int _tmp6 = entity.isHidden() ? 1 : 0;
        statement.bindLong(6, _tmp6);
        final int _tmp7 = entity.isCustom() ? 1 : 0;
        statement.bindLong(7, _tmp7);
        statement.bindLong(8, entity.getPriority());
        // priority, censored and playlistId are ints bound as they are, with no range check.
        statement.bindLong(9, entity.getCensored());
        statement.bindLong(10, entity.getPlaylistId());
      }
    };
    this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // Sets id to the same value it is matched on, so an update never moves a row to another id
        // and rewrites every other column from the Channel. A Channel whose id has no row changes
        // nothing and raises no error.
        return "UPDATE OR ABORT `categories` SET `id` = ?,`categoryId` = ?,`name` = ?,`customName` = ?,`logo` = ?,`hidden` = ?,`isCustom` = ?,`priority` = ?,`censored` = ?,`playlistId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Channel entity) {
        // Binds through the same getters as the insert adapter; the two blocks must change
        // together.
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
        if (entity.getCustomName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCustomName());
        }
        if (entity.getLogo() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLogo());
        }
        final int _tmp6 = entity.isHidden() ? 1 : 0;
        statement.bindLong(6, _tmp6);
        final int _tmp7 = entity.isCustom() ? 1 : 0;
        statement.bindLong(7, _tmp7);
        statement.bindLong(8, entity.getPriority());
        statement.bindLong(9, entity.getCensored());
        statement.bindLong(10, entity.getPlaylistId());
        // Index 11 feeds WHERE id = ?; it must convert the same way as index 1 so the text matches
        // the stored id.
        final String _tmp11 = UuidConverter.fromUuid(entity.getId());
        if (_tmp11 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp11);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories WHERE playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Channel entity) {
    __db.beginTransaction();
    try {
      // One insert per transaction, so inserting many categories through this method opens one
      // transaction per call.
      __insertionAdapterOfChannel.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Channel entity) {
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows, which is not passed on, since update returns
      // void.
      __updateAdapterOfChannel.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Removes every category of every playlist, with no condition.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful runs only if the delete returns; a failed delete rolls back and
      // endTransaction still runs.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // Binds the playlist id once per call; rows of other playlists stay.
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

  // Grouped by playlist, then in priority order within each playlist.
  @Override
  public List<Channel> findAll() {
    final String _sql = "Select * from categories ORDER BY playlistId, priority";
    // The 0 means the query takes no bindings; the pooled query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws at once if the result lacks one of these columns, before any
      // row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCustomName = _cursor.getColumnIndexOrThrow("customName");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfCensored = _cursor.getColumnIndexOrThrow("censored");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Sized from the cursor's count; an empty table yields an empty list, not null.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UUID _tmpId;
        // A NULL id reads back as a null UUID; text that is not a UUID makes UUID.fromString throw
        // and stops the whole read.
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final boolean _tmpHidden;
        // Any non-zero value counts as true, so 1 and 2 both read as hidden.
        _tmpHidden = _cursor.getInt(_cursorIndexOfHidden) != 0;
        final boolean _tmpIsCustom;
        _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom) != 0;
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpCensored;
        _tmpCensored = _cursor.getInt(_cursorIndexOfCensored);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // The constructor's argument order must match this ten-value list, the same order the
        // insert binds.
        final Channel _item = new Channel(_tmpId,_tmpCategoryId,_tmpName,_tmpCustomName,_tmpLogo,_tmpHidden,_tmpIsCustom,_tmpPriority,_tmpCensored,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Channel> findAllByPlaylistId(final int playlistId) {
    // Rows with equal priority come back in an order SQLite does not fix; an unknown playlist
    // gives an empty list.
    final String _sql = "Select * from categories WHERE playlistId = ? ORDER BY priority";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCustomName = _cursor.getColumnIndexOrThrow("customName");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfCensored = _cursor.getColumnIndexOrThrow("censored");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UUID _tmpId;
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final boolean _tmpHidden;
        _tmpHidden = _cursor.getInt(_cursorIndexOfHidden) != 0;
        final boolean _tmpIsCustom;
        _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom) != 0;
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpCensored;
        _tmpCensored = _cursor.getInt(_cursorIndexOfCensored);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        final Channel _item = new Channel(_tmpId,_tmpCategoryId,_tmpName,_tmpCustomName,_tmpLogo,_tmpHidden,_tmpIsCustom,_tmpPriority,_tmpCensored,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Takes the id as text, the form UuidConverter stores, so a caller holding a UUID must pass its
   * toString.
   */
  @Override
  public Channel findById(final String id) {
    final String _sql = "Select * from categories WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id is bound as NULL, which id = ? never matches, so the result is then null, as it is
    // for an id with no row.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCustomName = _cursor.getColumnIndexOrThrow("customName");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _cursorIndexOfIsCustom = _cursor.getColumnIndexOrThrow("isCustom");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfCensored = _cursor.getColumnIndexOrThrow("censored");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final Channel _result;
      // Only the first row is read; any further rows that match are ignored.
      if (_cursor.moveToFirst()) {
        final UUID _tmpId;
        // Same conversions as the list reads: a NULL id becomes null, and text that is not a UUID
        // throws.
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final boolean _tmpHidden;
        _tmpHidden = _cursor.getInt(_cursorIndexOfHidden) != 0;
        final boolean _tmpIsCustom;
        _tmpIsCustom = _cursor.getInt(_cursorIndexOfIsCustom) != 0;
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpCensored;
        _tmpCensored = _cursor.getInt(_cursorIndexOfCensored);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _result = new Channel(_tmpId,_tmpCategoryId,_tmpName,_tmpCustomName,_tmpLogo,_tmpHidden,_tmpIsCustom,_tmpPriority,_tmpCensored,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
