/*
 * Persists episode watch history in the `series_history` table through a RoomDatabase. The
 * constructor builds four reusable statements once: an insert adapter and an update adapter that
 * bind all nineteen Episode fields, and two shared delete statements. Each write method wraps its
 * statement in its own transaction, which commits only when setTransactionSuccessful runs before
 * endTransaction. The read methods acquire a pooled RoomSQLiteQuery, bind arguments, look up
 * result columns by name and rebuild Episode objects. They then close the cursor and release the
 * query in finally, so both are freed even when mapping throws.
 */
package app.database.dao;

import android.database.Cursor;

import app.data.model.Episode;

import java.util.ArrayList;
import java.util.List;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class SeriesHistoryDaoImpl implements SeriesHistoryDao {
   /**
    * Shared database used to open transactions and run queries; every adapter and shared statement
    * below is bound to it.
    */
   private final RoomDatabase __db;
   /**
    * Binds one parameter per column, 19 in all, and is used by insert.
    */
   private final EntityInsertionAdapter<Episode> __insertionAdapterOfEpisode;
   /**
    * Binds the same 19 columns plus the id again for its WHERE clause, 20 parameters in all, and
    * is used by update.
    */
   private final EntityDeletionOrUpdateAdapter<Episode> __updateAdapterOfEpisode;
   /**
    * Each shared statement compiles its SQL once and hands it out through acquire; every acquire
    * is paired with release in a finally block so the statement can be reused by the next call.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
   private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

   public SeriesHistoryDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      // nullif(?, 0) stores NULL instead of an id of 0. A fresh Episode built with id 0 therefore
      // lets SQLite assign the key when id is the integer primary key, while a nonzero id is
      // inserted as given.
      this.__insertionAdapterOfEpisode = new EntityInsertionAdapter<Episode>(__db) {
         @Override
         public String createQuery() {
            // OR ABORT makes a constraint conflict, such as a repeated id, throw and undo this
            // statement; insert then ends its transaction without marking it successful.
            return "INSERT OR ABORT INTO `series_history`(`id`,`serieId`,`name`,`description`,`image`,`year`,`tmdbId`,`cmd`,`seasonNumber`,`episodeNumber`,`duration`,`lastCurrentTime`,`addedAt`,`genres`,`rating`,`trailer`,`createdAt`,`updatedAt`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Episode value) {
            // Parameter numbers follow the column list of the query: 1 is id, 2 is serieId and so
            // on up to 19 for playlistId, so changing the column list means renumbering every bind
            // below.
            statement.bindLong(1, value.getId());
            // Each nullable string goes through bindNull when absent, so the column holds SQL NULL
            // rather than an empty string.
            if (value.getSerieId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getSerieId());
            }

            if (value.getName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getName());
            }

            if (value.getDescription() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getDescription());
            }

            if (value.getImage() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getImage());
            }

            // Numeric fields other than rating go through bindLong with no null check.
            statement.bindLong(6, value.getYear());
            if (value.getTmdbId() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getTmdbId());
            }

            if (value.getCmd() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getCmd());
            }

            statement.bindLong(9, value.getSeasonNumber());
            statement.bindLong(10, value.getEpisodeNumber());
            statement.bindLong(11, value.getDuration());
            statement.bindLong(12, value.getLastCurrentTime());
            statement.bindLong(13, value.getAddedAt());
            if (value.getGenres() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, value.getGenres());
            }

            // Rating is checked first because bindDouble takes a primitive, and unboxing a null
            // Double would throw NullPointerException.
            if (value.getRating() == null) {
               statement.bindNull(15);
            } else {
               statement.bindDouble(15, value.getRating());
            }

            if (value.getTrailer() == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, value.getTrailer());
            }

            // createdAt, updatedAt and playlistId close the list as parameters 17 to 19, matching
            // the last three columns named in the insert.
            statement.bindLong(17, value.getCreatedAt());
            statement.bindLong(18, value.getUpdatedAt());
            statement.bindLong(19, value.getPlaylistId());
         }
      };
      // Rewrites every column of the row whose id equals the model's id. A model whose id matches
      // no row changes nothing and raises no error, and OR ABORT turns a constraint conflict into
      // an exception.
      this.__updateAdapterOfEpisode = new EntityDeletionOrUpdateAdapter<Episode>(__db) {
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `series_history` SET `id` = ?,`serieId` = ?,`name` = ?,`description` = ?,`image` = ?,`year` = ?,`tmdbId` = ?,`cmd` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`duration` = ?,`lastCurrentTime` = ?,`addedAt` = ?,`genres` = ?,`rating` = ?,`trailer` = ?,`createdAt` = ?,`updatedAt` = ?,`playlistId` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Episode value) {
            // Parameters 1 to 19 repeat the insert binding exactly; id is set to itself because it
            // also appears in the SET list.
            statement.bindLong(1, value.getId());
            if (value.getSerieId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getSerieId());
            }

            if (value.getName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getName());
            }

            if (value.getDescription() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getDescription());
            }

            if (value.getImage() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getImage());
            }

            statement.bindLong(6, value.getYear());
            if (value.getTmdbId() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getTmdbId());
            }

            if (value.getCmd() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getCmd());
            }

            statement.bindLong(9, value.getSeasonNumber());
            statement.bindLong(10, value.getEpisodeNumber());
            statement.bindLong(11, value.getDuration());
            statement.bindLong(12, value.getLastCurrentTime());
            statement.bindLong(13, value.getAddedAt());
            if (value.getGenres() == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, value.getGenres());
            }

            if (value.getRating() == null) {
               statement.bindNull(15);
            } else {
               statement.bindDouble(15, value.getRating());
            }

            if (value.getTrailer() == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, value.getTrailer());
            }

            statement.bindLong(17, value.getCreatedAt());
            statement.bindLong(18, value.getUpdatedAt());
            statement.bindLong(19, value.getPlaylistId());
            // WHERE `id` = ?
            statement.bindLong(20, value.getId());
         }
      };
      // Parameterless statement that empties the whole table, so nothing needs binding before it
      // runs.
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM series_history";
         }
      };
      // Its single parameter is the playlist id, bound on each call after acquire.
      this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM series_history WHERE playlistId = ?";
         }
      };
   }

   @Override
   public void deleteByPlaylistId(int playlistId) {
      // acquire comes before the transaction and release after endTransaction, so the binding
      // stays in place until the delete is committed or rolled back.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByPlaylistId.acquire();
      this.__db.beginTransaction();

      try {
         statement.bindLong(1, playlistId);
         // executeUpdateDelete returns the number of rows removed, which is discarded; deleting a
         // playlist with no history rows is not an error.
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteByPlaylistId.release(statement);
      }

   }

   @Override
   public void deleteAll() {
      // Same acquire, transaction and release order as deleteByPlaylistId, with nothing to bind.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
      this.__db.beginTransaction();

      try {
         // Removes every row, across all playlists.
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteAll.release(statement);
      }

   }

   @Override
   public int count() {
      // COUNT(*) always yields one row, 0 for an empty table; the else branch also falls back to 0
      // if the cursor comes back empty.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select COUNT(*) from series_history", 0);
      Cursor _cursor = this.__db.query(_statement);

      int _count;
      try {
         int _result;
         if (_cursor.moveToFirst()) {
            // Column 0 is the only column of the result, so it is read by position rather than by
            // name.
            _result = _cursor.getInt(0);
         } else {
            _result = 0;
         }

         _count = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _count;
   }

   @Override
   public void update(Episode model) {
      // The update commits only when handle returns normally; an exception skips
      // setTransactionSuccessful, so endTransaction rolls back.
      this.__db.beginTransaction();

      try {
         this.__updateAdapterOfEpisode.handle(model);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public List<Episode> listGroupedBySerie(int limit, int offset) {
      // Rows are grouped by serieId alone, so entries of one series from different playlists merge
      // into one result. For a series with rows id 4 (createdAt 100, updatedAt 200) and id 9
      // (createdAt 150, updatedAt 300), the result has id 4, createdAt 100 and updatedAt 300, and
      // it sorts by 300. The other columns come from a row of the group chosen by SQLite.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select MIN(id) as id, serieId, seasonNumber, episodeNumber, name, description, image, year, tmdbId, cmd, duration, lastCurrentTime, addedAt, genres, rating, trailer, MIN(createdAt) as createdAt, MAX(updatedAt) as updatedAt, playlistId from series_history GROUP BY serieId ORDER BY MAX(updatedAt) DESC LIMIT ? OFFSET ?", 2);
      // LIMIT is bound first, then OFFSET: limit 20 and offset 40 return groups 41 to 60, the
      // third page of 20; in SQLite a negative limit means no upper bound.
      _statement.bindLong(1, limit);
      _statement.bindLong(2, offset);
      Cursor _cursor = this.__db.query(_statement);

      List<Episode> _list;
      try {
         // Columns are found by name, so the select list can order them freely; a column missing
         // from the result makes getColumnIndexOrThrow throw IllegalArgumentException.
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
         int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
         int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
         int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
         int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
         int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
         int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
         int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
         int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
         int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
         int _cursorIndexOfLastCurrentTime = _cursor.getColumnIndexOrThrow("lastCurrentTime");
         int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
         int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
         int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
         int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
         int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
         int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
         int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
         // The list is presized to the cursor's row count, so an empty page yields an empty list,
         // never null.
         List<Episode> _result = new ArrayList<>(_cursor.getCount());

         // A fresh cursor sits before the first row, so moveToNext both advances to each row and
         // ends the loop after the last one.
         while (_cursor.moveToNext()) {
            // id, createdAt and updatedAt here hold the MIN and MAX aggregates from the grouping,
            // read through their aliases.
            int _tmpId = _cursor.getInt(_cursorIndexOfId);
            String _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
            int _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
            int _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
            String _tmpName = _cursor.getString(_cursorIndexOfName);
            String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            String _tmpImage = _cursor.getString(_cursorIndexOfImage);
            int _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            String _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
            String _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            int _tmpLastCurrentTime = _cursor.getInt(_cursorIndexOfLastCurrentTime);
            int _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
            String _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            Double _tmpRating;
            // Rating is the one nullable number; isNull keeps a missing rating as null, since
            // getDouble cannot return null.
            if (_cursor.isNull(_cursorIndexOfRating)) {
               _tmpRating = null;
            } else {
               _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }

            String _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
            int _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
            int _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
            int _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
            // The constructor takes fields in the column order of the insert statement, which
            // differs from this select's order; for example, seasonNumber comes after cmd.
            Episode _item = new Episode(_tmpId, _tmpSerieId, _tmpName, _tmpDescription, _tmpImage, _tmpYear, _tmpTmdbId, _tmpCmd, _tmpSeasonNumber, _tmpEpisodeNumber, _tmpDuration, _tmpLastCurrentTime, _tmpAddedAt, _tmpGenres, _tmpRating, _tmpTrailer, _tmpCreatedAt, _tmpUpdatedAt, _tmpPlaylistId);
            _result.add(_item);
         }

         _list = _result;
      } finally {
         // Cursor and pooled query are freed even if reading a column throws, and the list is
         // returned only after both are freed.
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public Episode findEpisode(String serieId, int season, int episode, int playlistId) {
      // Matches all four keys exactly. A null serieId binds NULL, and since `serieId = NULL` is
      // never true, the lookup then returns null.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from series_history WHERE serieId = ? AND seasonNumber = ? AND episodeNumber = ? AND playlistId = ?", 4);
      if (serieId == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, serieId);
      }

      _statement.bindLong(2, season);
      _statement.bindLong(3, episode);
      _statement.bindLong(4, playlistId);
      Cursor _cursor = this.__db.query(_statement);

      Episode _episode;
      try {
         // Select * returns the table's own column order, so every index is looked up by name
         // rather than assumed.
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
         int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
         int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
         int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
         int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
         int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
         int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
         int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
         int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
         int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
         int _cursorIndexOfLastCurrentTime = _cursor.getColumnIndexOrThrow("lastCurrentTime");
         int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
         int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
         int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
         int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
         int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
         int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
         int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
         Episode _result;
         // Only the first matching row is mapped; with no ORDER BY, SQLite decides which of
         // several matching rows comes first.
         if (_cursor.moveToFirst()) {
            int _tmpId = _cursor.getInt(_cursorIndexOfId);
            String _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
            String _tmpName = _cursor.getString(_cursorIndexOfName);
            String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            String _tmpImage = _cursor.getString(_cursorIndexOfImage);
            int _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            String _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
            String _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            int _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
            int _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
            int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            int _tmpLastCurrentTime = _cursor.getInt(_cursorIndexOfLastCurrentTime);
            int _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
            String _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            Double _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
               _tmpRating = null;
            } else {
               _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }

            String _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
            int _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
            int _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
            int _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
            _result = new Episode(_tmpId, _tmpSerieId, _tmpName, _tmpDescription, _tmpImage, _tmpYear, _tmpTmdbId, _tmpCmd, _tmpSeasonNumber, _tmpEpisodeNumber, _tmpDuration, _tmpLastCurrentTime, _tmpAddedAt, _tmpGenres, _tmpRating, _tmpTrailer, _tmpCreatedAt, _tmpUpdatedAt, _tmpPlaylistId);
         } else {
            // No matching row yields null rather than an exception.
            _result = null;
         }

         _episode = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _episode;
   }

   @Override
   public void insert(Episode model) {
      // insert runs in its own transaction, so an OR ABORT conflict leaves no partial row and the
      // exception reaches the caller.
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfEpisode.insert(model);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public List<Episode> listBySerieAndPlaylist(String serieId, int playlistId) {
      // Returns every episode of one series in one playlist, in no set order since there is no
      // ORDER BY; a null serieId or no match gives an empty list.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from series_history WHERE serieId = ? AND playlistId = ?", 2);
      if (serieId == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, serieId);
      }

      // playlistId narrows the series to one playlist, unlike the grouped listing, which ignores
      // it.
      _statement.bindLong(2, playlistId);
      Cursor _cursor = this.__db.query(_statement);

      List<Episode> _list;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
         int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
         int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
         int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
         int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
         int _cursorIndexOfTmdbId = _cursor.getColumnIndexOrThrow("tmdbId");
         int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
         int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
         int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
         int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
         int _cursorIndexOfLastCurrentTime = _cursor.getColumnIndexOrThrow("lastCurrentTime");
         int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("addedAt");
         int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres");
         int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
         int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
         int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
         int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
         int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
         List<Episode> _result = new ArrayList<>(_cursor.getCount());

         // Each row becomes one Episode through the same column reads as findEpisode, with rating
         // again kept null when the column is NULL.
         while (_cursor.moveToNext()) {
            int _tmpId = _cursor.getInt(_cursorIndexOfId);
            String _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
            String _tmpName = _cursor.getString(_cursorIndexOfName);
            String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            String _tmpImage = _cursor.getString(_cursorIndexOfImage);
            int _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            String _tmpTmdbId = _cursor.getString(_cursorIndexOfTmdbId);
            String _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
            int _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
            int _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
            int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            int _tmpLastCurrentTime = _cursor.getInt(_cursorIndexOfLastCurrentTime);
            int _tmpAddedAt = _cursor.getInt(_cursorIndexOfAddedAt);
            String _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            Double _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
               _tmpRating = null;
            } else {
               _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }

            String _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
            int _tmpCreatedAt = _cursor.getInt(_cursorIndexOfCreatedAt);
            int _tmpUpdatedAt = _cursor.getInt(_cursorIndexOfUpdatedAt);
            int _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
            Episode _item = new Episode(_tmpId, _tmpSerieId, _tmpName, _tmpDescription, _tmpImage, _tmpYear, _tmpTmdbId, _tmpCmd, _tmpSeasonNumber, _tmpEpisodeNumber, _tmpDuration, _tmpLastCurrentTime, _tmpAddedAt, _tmpGenres, _tmpRating, _tmpTrailer, _tmpCreatedAt, _tmpUpdatedAt, _tmpPlaylistId);
            _result.add(_item);
         }

         _list = _result;
      } finally {
         // Closing and releasing here runs whether or not mapping succeeded.
         _cursor.close();
         _statement.release();
      }

      return _list;
   }
}
