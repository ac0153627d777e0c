/*
 * Stores series favorites in the series_favorite table through a Room database. Inserts go through
 * an adapter using INSERT OR ABORT, and three shared delete statements cover one favorite, one
 * playlist or the whole table. Each write runs in a transaction that rolls back if the statement
 * throws. Reads map cursor rows into Series objects, keep a NULL rating as null, and close the
 * cursor and release the pooled query in a finally block. count and getPage together let callers
 * page through favorites newest first.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Series;

import java.util.ArrayList;
import java.util.List;

public final class SeriesFavoriteDaoImpl implements SeriesFavoriteDao {
  /**
   * Database that supplies transactions, cursors and the four statements built in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert. Because of its OR ABORT conflict rule, a clashing row makes the insert
   * throw instead of replacing.
   */
  private final EntityInsertionAdapter<Series> __insertionAdapterOfSeries;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Deletes one favorite, matched on both serieId and playlistId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByServiceAndPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public SeriesFavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSeries = new EntityInsertionAdapter<Series>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the literal 0 is never written to id. OR
        // ABORT makes a constraint conflict throw, which skips setTransactionSuccessful in insert
        // and rolls the insert back.
        return "INSERT OR ABORT INTO `series_favorite`(`id`,`serieId`,`name`,`description`,`image`,`year`,`tmdbId`,`cmd`,`addedAt`,`genres`,`rating`,`trailer`,`createdAt`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Series entity) {
        // Bound as a number even for a new record; the nullif in the SQL is what turns 0 into
        // NULL.
        statement.bindLong(1, entity.getId());
        if (entity.getSerieId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSerieId());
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
        // year, addedAt, createdAt and playlistId are primitives and are always bound as numbers,
        // never NULL.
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
        statement.bindLong(9, entity.getAddedAt());
        if (entity.getGenres() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getGenres());
        }
        // rating is a nullable Double bound as a real number, so a missing rating stays NULL
        // instead of becoming 0.0.
        if (entity.getRating() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getRating());
        }
        if (entity.getTrailer() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getTrailer());
        }
        // Placeholders 13 and 14 close the list, matching createdAt and playlistId in the column
        // order of createQuery.
        statement.bindLong(13, entity.getCreatedAt());
        statement.bindLong(14, entity.getPlaylistId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_favorite";
        return _query;
      }
    };
    // Both placeholders must be bound before each run; a null serieId matches no row.
    this.__preparedStmtOfDeleteByServiceAndPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_favorite WHERE serieId = ? AND playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_favorite WHERE playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // The statement is acquired before the transaction begins and released after it ends, in the
    // finally block, so a failed delete neither commits nor keeps the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, playlistId);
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
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    // COUNT(*) returns exactly one row even for an empty table, so the result there is 0.
    final String _sql = "Select COUNT(*) from series_favorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The else branch only covers a cursor with no rows at all, and it also yields 0.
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
  public List<Series> getPage(final int limit, final int offset) {
    // Newest createdAt first. With limit 20 and offset 40 the call returns the 41st to 60th rows
    // in that order, fewer near the end, and an empty list past it.
    final String _sql = "Select * from series_favorite ORDER BY createdAt DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit is bound first and offset second, matching the placeholder order in the SQL.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Sized to the rows on this page, which is at most limit.
      final List<Series> _result = new ArrayList<Series>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Series _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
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
        final int _tmpAddedAt;
        _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
        final String _tmpGenres;
        _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        final Double _tmpRating;
        // isNull is checked first so a stored NULL rating becomes null; reading it with getDouble
        // would give 0.0.
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        }
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // Fourteen values by position, in the same order as the columns bound on insert.
        _item = new Series(_tmpId,_tmpSerieId,_tmpName,_tmpDescription,_tmpImage,_tmpYear,_tmpTmdbId,_tmpCmd,_tmpAddedAt,_tmpGenres,_tmpRating,_tmpTrailer,_tmpCreatedAt,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByServiceAndPlaylist(final String serieId, final int playlistId) {
    // Shared statement, released in the finally block so that a failed delete does not keep it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServiceAndPlaylist.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null serieId binds SQL NULL, and = never matches NULL, so nothing is deleted.
      if (serieId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, serieId);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, playlistId);
      // Deleting a favorite that does not exist changes no rows and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServiceAndPlaylist.release(_stmt);
    }
  }

  @Override
  public void insert(final Series series) {
    // A conflict under OR ABORT throws out of the adapter, so the transaction ends without being
    // marked successful and nothing is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeries.insert(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Series getByServiceAndPlaylist(final String serieId, final int playlistId) {
    // No ORDER BY, so if several rows share this serieId and playlistId, SQLite decides which one
    // comes first and only that one is returned.
    final String _sql = "Select * from series_favorite WHERE serieId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (serieId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serieId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final Series _result;
      // moveToFirst is false when nothing matches, which gives the null result.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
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
        final int _tmpAddedAt;
        _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
        final String _tmpGenres;
        _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        final Double _tmpRating;
        // Same null check as in getPage, so both readers return a missing rating as null.
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        }
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        final int _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _result = new Series(_tmpId,_tmpSerieId,_tmpName,_tmpDescription,_tmpImage,_tmpYear,_tmpTmdbId,_tmpCmd,_tmpAddedAt,_tmpGenres,_tmpRating,_tmpTrailer,_tmpCreatedAt,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the found and the not-found path, freeing the cursor and returning the query
      // to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
