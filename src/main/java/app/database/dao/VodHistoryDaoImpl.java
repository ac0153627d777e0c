/*
 * Implements VodHistoryDao on Room against the vod_history table. The constructor builds one
 * insertion adapter, one update adapter, one deletion adapter and two shared delete statements,
 * and each write method runs one of them inside its own transaction. The three readers that return
 * Vod rows all map the same 17 columns, in the same order, into the Vod constructor, and count
 * runs COUNT(*). Cursors and query objects are closed or released in finally blocks, so an
 * exception never leaves them held. Column order in the SQL strings, the bind positions and the
 * constructor arguments must be changed together.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Vod;

import java.util.ArrayList;
import java.util.List;

/**
 * Watched movies in `vod_history`, with the position playback stopped at.
 */
public final class VodHistoryDaoImpl implements VodHistoryDao {
  /**
   * Database that every adapter and statement is tied to; it also opens the transactions and runs
   * the read queries.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert; binds all 17 columns of a Vod.
   */
  private final EntityInsertionAdapter<Vod> __insertionAdapterOfVod;

  /**
   * Used only by update; its WHERE clause binds the id a second time.
   */
  private final EntityDeletionOrUpdateAdapter<Vod> __updateAdapterOfVod;

  /**
   * Used only by delete; binds nothing but the id.
   */
  private final EntityDeletionOrUpdateAdapter<Vod> __deletionAdapterOfVod;

  /**
   * Reusable delete statement for deleteByPlaylistId; each use must acquire it and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  /**
   * Reusable statement for deleteAll, with no parameters; acquired and released the same way.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the adapters and statements once; each supplies SQL text and bindings, and Room
   * compiles the statement when it is first acquired.
   */
  public VodHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVod = new EntityInsertionAdapter<Vod>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, so a new Vod with id 0 does not write a
        // literal 0 into id; OR ABORT makes any constraint clash throw, and insert then rolls back
        // its transaction.
        return "INSERT OR ABORT INTO `vod_history` (`id`,`vodId`,`name`,`description`,`image`,`year`,`tmdbId`,`cmd`,`duration`,`addedAt`,`genres`,`rating`,`trailer`,`lastCurrentTime`,`createdAt`,`updatedAt`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Vod entity) {
        // Bind positions follow the column list in the INSERT: position 1 is id and 17 is
        // playlistId. Moving a column in the SQL without moving its bind call writes values into
        // the wrong column.
        statement.bindLong(1, entity.getId());
        // Each nullable String is bound as NULL when absent, because bindString does not accept
        // null.
        if (entity.getVodId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVodId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImage());
        }
        // year, duration, addedAt and the last four fields are bound with no null check; the
        // readers take them back with getInt.
        statement.bindLong(6, entity.getYear());
        if (entity.getTmdbId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTmdbId());
        }
        if (entity.getCmd() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCmd());
        }
        statement.bindLong(9, entity.getDuration());
        statement.bindLong(10, entity.getAddedAt());
        if (entity.getGenres() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getGenres());
        }
        // rating is a nullable Double: NULL is bound when it is absent, otherwise its value goes
        // through bindDouble, matching the isNull check on read.
        if (entity.getRating() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getRating());
        }
        if (entity.getTrailer() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTrailer());
        }
        statement.bindLong(14, entity.getLastCurrentTime());
        statement.bindLong(15, entity.getCreatedAt());
        statement.bindLong(16, entity.getUpdatedAt());
        statement.bindLong(17, entity.getPlaylistId());
      }
    };
    this.__updateAdapterOfVod = new EntityDeletionOrUpdateAdapter<Vod>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches; SET id = ? writes back the same id,
        // since positions 1 and 18 are both bound from getId().
        return "UPDATE OR ABORT `vod_history` SET `id` = ?,`vodId` = ?,`name` = ?,`description` = ?,`image` = ?,`year` = ?,`tmdbId` = ?,`cmd` = ?,`duration` = ?,`addedAt` = ?,`genres` = ?,`rating` = ?,`trailer` = ?,`lastCurrentTime` = ?,`createdAt` = ?,`updatedAt` = ?,`playlistId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Vod entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getVodId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVodId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImage());
        }
        statement.bindLong(6, entity.getYear());
        if (entity.getTmdbId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTmdbId());
        }
        if (entity.getCmd() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCmd());
        }
        statement.bindLong(9, entity.getDuration());
        statement.bindLong(10, entity.getAddedAt());
        if (entity.getGenres() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getGenres());
        }
        if (entity.getRating() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getRating());
        }
        if (entity.getTrailer() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTrailer());
        }
        statement.bindLong(14, entity.getLastCurrentTime());
        statement.bindLong(15, entity.getCreatedAt());
        statement.bindLong(16, entity.getUpdatedAt());
        statement.bindLong(17, entity.getPlaylistId());
        // Position 18 fills WHERE `id` = ?; a Vod whose id matches no row updates nothing and
        // raises no error.
        statement.bindLong(18, entity.getId());
      }
    };
    this.__deletionAdapterOfVod = new EntityDeletionOrUpdateAdapter<Vod>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id alone; every other field of the passed Vod is ignored.
        return "DELETE FROM `vod_history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Vod entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every history row of one playlist in a single statement.
        final String _query = "DELETE FROM vod_history WHERE playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: clears the whole table, for every playlist.
        final String _query = "DELETE FROM vod_history";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Vod vod) {
    // The write runs in its own transaction; endTransaction in finally commits only if
    // setTransactionSuccessful was reached, so a throwing insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVod.insert(vod);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Vod entity) {
    __db.beginTransaction();
    try {
      // handle binds the entity and executes the UPDATE; the affected-row count it returns is
      // discarded here.
      __updateAdapterOfVod.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Vod entity) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert; a Vod with no matching id deletes nothing.
      __deletionAdapterOfVod.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // The playlist id is bound before the transaction opens; the statement is released in finally
    // after endTransaction, so it goes back to the shared slot even when the delete throws.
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
  public void deleteAll() {
    // Same acquire, execute, release order as deleteByPlaylistId, with nothing to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Vod findByVodAndPlaylist(final String vodId, final int playlistId) {
    // A null vodId is bound as NULL, and vodId = NULL is never true in SQL, so a null vodId always
    // yields null.
    final String _sql = "Select * from vod_history WHERE vodId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (vodId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, vodId);
    }
    _statement.bindLong(2, playlistId);
    // The query runs right away; the finally block below closes the cursor and returns the
    // statement to Room's pool even if mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result lacks the column, so renaming a column in the
      // table breaks this read at run time.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVodId = _cursor.getColumnIndexOrThrow("vodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final int _cursorIndexOfLastCurrentTime = _cursor.getColumnIndexOrThrow("lastCurrentTime");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final Vod _result;
      // Only the first row is read; the query has no ORDER BY, so when several rows share this
      // vodId and playlistId, which one comes back is not fixed. No row gives null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpVodId;
        // getString returns null for a NULL column, so the nullable text fields pass through as
        // null.
        _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final String _tmpTmdbId;
        _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpAddedAt;
        _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
        final String _tmpGenres;
        _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        final Double _tmpRating;
        // getDouble cannot signal NULL, so isNull is checked first to keep a missing rating as
        // null rather than 0.0.
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        }
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        final int _tmpLastCurrentTime;
        _tmpLastCurrentTime = _cursor.getInt(_cursorIndexOfLastCurrentTime);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final int _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // Arguments follow the table's column order, the same order insert binds; the Vod
        // constructor takes them by position, so a swap of two same-typed fields would compile and
        // go unnoticed.
        _result = new Vod(_tmpId,_tmpVodId,_tmpName,_tmpDescription,_tmpImage,_tmpYear,_tmpTmdbId,_tmpCmd,_tmpDuration,_tmpAddedAt,_tmpGenres,_tmpRating,_tmpTrailer,_tmpLastCurrentTime,_tmpCreatedAt,_tmpUpdatedAt,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Most recently watched first.
  @Override
  public List<Vod> getPage(final int limit, final int offset) {
    // Pages through the whole table regardless of playlist. Example: limit 20 and offset 40 skip
    // the 40 rows with the latest updatedAt and return at most the next 20; rows with equal
    // updatedAt have no fixed order across pages.
    final String _sql = "Select * from vod_history ORDER BY updatedAt DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // limit fills the first placeholder and offset the second, matching LIMIT ? OFFSET ?.
    _statement.bindLong(1, limit);
    _statement.bindLong(2, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVodId = _cursor.getColumnIndexOrThrow("vodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final int _cursorIndexOfLastCurrentTime = _cursor.getColumnIndexOrThrow("lastCurrentTime");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Sized from getCount so the list does not grow while filling; an empty page gives an empty
      // list, not null.
      final List<Vod> _result = new ArrayList<Vod>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpVodId;
        _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final String _tmpTmdbId;
        _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpAddedAt;
        _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
        final String _tmpGenres;
        _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        final Double _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        }
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        final int _tmpLastCurrentTime;
        _tmpLastCurrentTime = _cursor.getInt(_cursorIndexOfLastCurrentTime);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final int _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // Same column-to-argument mapping as findByVodAndPlaylist; a change to one reader must be
        // made in all three.
        final Vod _item = new Vod(_tmpId,_tmpVodId,_tmpName,_tmpDescription,_tmpImage,_tmpYear,_tmpTmdbId,_tmpCmd,_tmpDuration,_tmpAddedAt,_tmpGenres,_tmpRating,_tmpTrailer,_tmpLastCurrentTime,_tmpCreatedAt,_tmpUpdatedAt,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // Counts the rows of every playlist together, not one playlist.
    final String _sql = "Select COUNT(*) from vod_history";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, giving 0; the else branch only covers a
      // cursor with no rows at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Vod> getByPlaylistId(final int playlistId) {
    // Unpaged: returns every row of one playlist, latest updatedAt first; an unknown playlistId
    // gives an empty list.
    final String _sql = "Select * from vod_history WHERE playlistId = ? ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVodId = _cursor.getColumnIndexOrThrow("vodId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final int _cursorIndexOfLastCurrentTime = _cursor.getColumnIndexOrThrow("lastCurrentTime");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Sized from getCount, as in getPage.
      final List<Vod> _result = new ArrayList<Vod>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpVodId;
        _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final String _tmpTmdbId;
        _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpAddedAt;
        _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
        final String _tmpGenres;
        _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        final Double _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        }
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        final int _tmpLastCurrentTime;
        _tmpLastCurrentTime = _cursor.getInt(_cursorIndexOfLastCurrentTime);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final int _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // Built the same way as in getPage and findByVodAndPlaylist.
        final Vod _item = new Vod(_tmpId,_tmpVodId,_tmpName,_tmpDescription,_tmpImage,_tmpYear,_tmpTmdbId,_tmpCmd,_tmpDuration,_tmpAddedAt,_tmpGenres,_tmpRating,_tmpTrailer,_tmpLastCurrentTime,_tmpCreatedAt,_tmpUpdatedAt,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
