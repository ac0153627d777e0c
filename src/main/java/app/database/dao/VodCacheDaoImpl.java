/*
 * Caches Movie rows in the vod_cache table. Movies are inserted one at a time, listed per
 * playlist, and deleted either per playlist or all at once. The constructor builds the insert
 * adapter and the shared delete statements once, and the methods reuse them. Each write runs in a
 * transaction that commits only when the statement finishes without throwing. listByPlaylist maps
 * cursor rows back into Movie objects and keeps SQL NULLs as Java nulls for the nullable numeric
 * columns.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.Movie;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class VodCacheDaoImpl implements VodCacheDao {
  private final RoomDatabase database;

  /**
   * Uses INSERT OR ABORT, so a row that breaks a table constraint makes insert throw instead of
   * replacing or skipping the row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMovie;

  private final SharedSQLiteStatement deleteByPlaylistStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public VodCacheDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfMovie = new EntityInsertionAdapter<Movie>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `vod_cache`(`id`,`name`,`image`,`duration`,`added`,`description`,`year`,`tmdbId`,`genres`,`ratingImdb`,`playlistId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Movie value) {
        // Each nullable field is bound as NULL when absent. Numeric fields are unboxed only in the
        // else branch, which keeps a null from throwing. For example, a Movie with a null duration
        // and year 2020 binds NULL at index 4 and 2020 at index 7.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getImage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getImage());
        }
        if (value.getDuration() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getDuration());
        }
        if (value.getAdded() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getAdded());
        }
        if (value.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getDescription());
        }
        if (value.getYear() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getYear());
        }
        if (value.getTmdbId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTmdbId());
        }
        if (value.getGenres() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getGenres());
        }
        if (value.getRatingImdb() == null) {
          statement.bindNull(10);
        } else {
          // The rating goes through bindDouble, so it is stored as a floating-point value and not
          // an integer.
          statement.bindDouble(10, value.getRatingImdb());
        }
        if (value.getPlaylistId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, value.getPlaylistId());
        }
      }
    };
    this.deleteByPlaylistStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vod_cache WHERE playlistId = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vod_cache";
        return _query;
      }
    };
  }

  @Override
  public void deleteById(final int id) {
    // The shared statement used here matches on playlistId, so the argument is compared with
    // playlistId and every row of that playlist is removed.
    final SupportSQLiteStatement _stmt = deleteByPlaylistStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByPlaylistStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Removes the rows of every playlist, not just one.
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
  public void insert(final Movie movie) {
    database.beginTransaction();
    try {
      // If ABORT rejects the row, insert throws, the transaction is never marked successful, and
      // endTransaction rolls back before the exception reaches the caller.
      __insertionAdapterOfMovie.insert(movie);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Movie> listByPlaylist(final int playlistId) {
    final String _sql = "Select * from vod_cache WHERE playlistId = ?";
    // The second argument is the number of placeholders in the query, here one for playlistId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
      final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
      final int _cursorIndexOfRatingImdb = _cursor.getColumnIndexOrThrow("ratingImdb");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // The list is presized to the cursor's row count. A playlist with no cached movies gives an
      // empty list, not null.
      final List<Movie> _result = new ArrayList<Movie>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        // getString already returns null for a NULL column, so string fields need no isNull check.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final Integer _tmpDuration;
        // getInt reads NULL as 0, so the isNull check is what keeps a missing duration as null. A
        // row with a NULL duration yields null here, not 0.
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final Integer _tmpAdded;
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
        // The arguments follow the column order id, name, image, duration, added, description,
        // year, tmdbId, genres, ratingImdb, playlistId. Reordering the constructor would silently
        // swap fields.
        _result.add(new Movie(_tmpId,_tmpName,_tmpImage,_tmpDuration,_tmpAdded,_tmpDescription,_tmpYear,_tmpTmdbId,_tmpGenres,_tmpRatingImdb,_tmpPlaylistId));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
