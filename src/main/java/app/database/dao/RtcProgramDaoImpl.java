/*
 * Stores and looks up Recording rows in the rtcPrograms table through Room. The constructor builds
 * every SQL statement once against the given RoomDatabase, and the methods then reuse them. save
 * inserts or replaces one row, setStatus deletes the rows of a playlist that have ended by a given
 * time, and create reads back one matching row. Every write runs inside its own transaction that
 * is committed only if the statement finishes without throwing.
 */
package app.database.dao;

import android.database.Cursor;
import app.data.model.Recording;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RtcProgramDaoImpl implements RtcProgramDao {
   private final RoomDatabase database;
   /**
    * Writes all six columns, keyed by id; on a key conflict the existing row is replaced instead
    * of failing.
    */
   private final EntityInsertionAdapter<Recording> insertAdapter;
   /**
    * Rewrites all columns of the row whose id equals the entity's id, aborting on a constraint
    * conflict.
    */
   private final EntityDeletionOrUpdateAdapter<Recording> updateAdapter;
   /**
    * Compiled once and shared; callers must acquire a statement and release it after use so that
    * later calls can reuse it.
    */
   private final SharedSQLiteStatement deleteEndedStatement;
   private final SharedSQLiteStatement deleteByIdStatement;
   private final SharedSQLiteStatement deleteAllStatement;

   public RtcProgramDaoImpl(final RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter<Recording>(database) {
         @Override
         public String createQuery() {
            // nullif turns an id of 0 into NULL, so a new Recording with id 0 is not stored with a
            // literal 0 as its key.
            return "INSERT OR REPLACE INTO `rtcPrograms`(`id`,`programId`,`channelId`,`startTime`,`endTime`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Recording entity) {
            // Parameter positions follow the column order in the query above, so reordering either
            // one breaks the mapping.
            statement.bindLong(1, entity.getId());
            if (entity.getProgramId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getProgramId());
            }

            if (entity.getChannelId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getChannelId());
            }

            statement.bindLong(4, entity.getStartTime());
            statement.bindLong(5, entity.getEndTime());
            statement.bindLong(6, entity.getPlaylistId());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<Recording>(database) {
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `rtcPrograms` SET `id` = ?,`programId` = ?,`channelId` = ?,`startTime` = ?,`endTime` = ?,`playlistId` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Recording entity) {
            statement.bindLong(1, entity.getId());
            if (entity.getProgramId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getProgramId());
            }

            if (entity.getChannelId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getChannelId());
            }

            statement.bindLong(4, entity.getStartTime());
            statement.bindLong(5, entity.getEndTime());
            statement.bindLong(6, entity.getPlaylistId());
            // The seventh parameter fills the WHERE clause with the same id that the first one
            // writes, so a row keeps its key when updated.
            statement.bindLong(7, entity.getId());
         }
      };
      this.deleteEndedStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM rtcPrograms WHERE endTime <= ? AND playlistId = ?";
         }
      };
      this.deleteByIdStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM rtcPrograms WHERE id = ?";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM rtcPrograms";
         }
      };
   }

   @Override
   public void save(Recording recording) {
      this.database.beginTransaction();

      try {
         this.insertAdapter.insert(recording);
         // Without this mark, endTransaction rolls the insert back.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void setStatus(int currentTime, int playlistId) {
      SupportSQLiteStatement stmt = this.deleteEndedStatement.acquire();
      this.database.beginTransaction();

      try {
         stmt.bindLong(1, currentTime);
         stmt.bindLong(2, playlistId);
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // The statement is released only after the transaction ends, so it is returned to the
         // pool even when the delete throws.
         this.deleteEndedStatement.release(stmt);
      }

   }

   // Returns null when no row matches.
   @Override
   public Recording create(String channelId, int startTime, int endTime, int playlistId) {
      Recording recording = null;
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from rtcPrograms WHERE channelId = ? AND startTime = ? AND endTime = ? AND playlistId = ?", 4);
      // A null channelId is bound as NULL, and since channelId = NULL is never true in SQL, the
      // query then matches no row and null is returned.
      if (channelId == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, channelId);
      }

      _statement.bindLong(2, startTime);
      _statement.bindLong(3, endTime);
      _statement.bindLong(4, playlistId);
      final Cursor _cursor = this.database.query(_statement);

      try {
         // Each of these throws if the result lacks the named column, which guards against a table
         // whose schema differs from these names.
         final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
         final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
         final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
         final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
         final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
         // Only the first matching row is read; if several rows share these four values, the rest
         // are ignored.
         if (_cursor.moveToFirst()) {
            final int _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId);
            final String _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            final int _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
            final int _tmpEndTime = _cursor.getInt(_cursorIndexOfEndTime);
            final int _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
            recording = new Recording(_tmpId, _tmpProgramId, _tmpChannelId, _tmpStartTime, _tmpEndTime, _tmpPlaylistId);
         }

         return recording;
      } finally {
         // Closing the cursor and releasing the pooled query in finally frees both even when
         // reading a column throws.
         _cursor.close();
         _statement.release();
      }
   }
}
