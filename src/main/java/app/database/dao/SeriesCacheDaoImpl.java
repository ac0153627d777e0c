/*
 * Stores and reads cached series summaries as rows of `series_cache` in a Room database. The
 * constructor builds one insert adapter and two reusable delete statements. Insert and both
 * deletes each run in their own transaction, and the read maps every matching row back to a
 * MovieSummary. Every field is treated as nullable: each bind checks for null, and each numeric
 * read checks isNull. NULL therefore travels both ways as a null boxed value.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.MovieSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached series list in `series_cache`, keyed by (id, playlistId). Writing a key again replaces
 * the row, as the table built by the 21-to-22 migration does.
 */
public final class SeriesCacheDaoImpl implements SeriesCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MovieSummary> __insertionAdapterOfMovieSummary;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SeriesCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovieSummary = new EntityInsertionAdapter<MovieSummary>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that would break a uniqueness constraint and then
        // writes the new one. For example, inserting id "s1" for playlist 3 twice leaves a single
        // row holding the second call's values.
        return "INSERT OR REPLACE INTO `series_cache` (`id`,`name`,`image`,`added`,`description`,`year`,`tmdbId`,`genres`,`ratingImdb`,`playlistId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MovieSummary entity) {
        // Bind indexes follow the column list in createQuery, from 1 for id to 10 for playlistId.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getImage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImage());
        }
        // Boxed numbers are checked before binding, because unboxing a null Integer or Double for
        // bindLong or bindDouble would throw NullPointerException.
        if (entity.getAdded() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getAdded());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDescription());
        }
        if (entity.getYear() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getYear());
        }
        if (entity.getTmdbId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getTmdbId());
        }
        if (entity.getGenres() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGenres());
        }
        if (entity.getRatingImdb() == null) {
          statement.bindNull(9);
        } else {
          // The rating is the only field bound with bindDouble, so it keeps its fractional part.
          statement.bindDouble(9, entity.getRatingImdb());
        }
        if (entity.getPlaylistId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getPlaylistId());
        }
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_cache WHERE playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_cache";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MovieSummary movieSummary) {
    // The write commits only if the adapter returns. A thrown error skips
    // setTransactionSuccessful, and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMovieSummary.insert(movieSummary);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // The statement is acquired and bound before the transaction opens. It is released in finally,
    // after endTransaction, so it is returned even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    _stmt.bindLong(1, playlistId);
    __db.beginTransaction();
    try {
      // Removes only the given playlist's rows. Rows whose playlistId is NULL never match = ? and
      // stay in the table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPlaylistId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Takes no bind arguments and clears the cache for every playlist at once, unlike
    // deleteByPlaylistId.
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
  public List<MovieSummary> findAllByPlaylistId(final int playlistId) {
    // The query has no ORDER BY, so SQLite guarantees no row order. A playlist with no cached rows
    // returns an empty list.
    final String _sql = "Select * from series_cache WHERE playlistId = ?";
    // The query takes one bind argument, filled on the next line with the playlist id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved by name once. getColumnIndexOrThrow fails at once if the table
      // lacks one of them.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRatingImdb = _cursor.getColumnIndexOrThrow("ratingImdb");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<MovieSummary> _result = new ArrayList<MovieSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final Integer _tmpAdded;
        // getInt would report a stored NULL as 0, so isNull is checked first. A series with no
        // added value therefore comes back with added == null, not 0.
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getInt(_cursorIndexOfAdded);
        }
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpTmdbId;
        _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
        final String _tmpGenres;
        _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        final Double _tmpRatingImdb;
        // The rating gets the same NULL check and is read back as a Double.
        if (_cursor.isNull(_cursorIndexOfRatingImdb)) {
          _tmpRatingImdb = null;
        } else {
          _tmpRatingImdb = _cursor.getDouble(_cursorIndexOfRatingImdb);
        }
        final Integer _tmpPlaylistId;
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _tmpPlaylistId = null;
        } else {
          _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        }
        // Values are passed by position, so their order must match MovieSummary's constructor.
        // Swapping two String fields, such as name and image, would still compile.
        final MovieSummary _item = new MovieSummary(_tmpId,_tmpName,_tmpImage,_tmpAdded,_tmpDescription,_tmpYear,_tmpTmdbId,_tmpGenres,_tmpRatingImdb,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including exceptions
      // from column lookups.
      _cursor.close();
      _statement.release();
    }
  }
}
