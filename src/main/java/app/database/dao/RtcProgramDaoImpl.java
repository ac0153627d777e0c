package app.database.dao;

import android.database.Cursor;
import app.data.model.Recording;

public final class RtcProgramDaoImpl implements PlaylistSource {
   private final s2.f_2 database;
   private final s2.c_2<Recording> insertAdapter;
   private final s2.b_2<Recording> updateAdapter;
   private final s2.j_2 deleteEndedStatement;
   private final s2.j_2 deleteByIdStatement;
   private final s2.j_2 deleteAllStatement;

   public RtcProgramDaoImpl(final s2.f_2 database) {
      this.database = database;
      this.insertAdapter = new s2.c_2<Recording>(database) {
         @Override
         public String d() {
            // A zero id is bound as NULL through nullif, and OR REPLACE swaps out any existing row
            // whose key conflicts instead of failing.
            return "INSERT OR REPLACE INTO `rtcPrograms`(`id`,`programId`,`channelId`,`startTime`,`endTime`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?)";
         }

         @Override
         public void g(v2.f_2 statement, Recording entity) {
            // Parameter positions follow the column order in the SQL above. Only programId and
            // channelId can be null; the int columns are always bound.
            statement.c0(1, entity.getId());
            if (entity.getProgramId() == null) {
               statement.B(2);
            } else {
               statement.t(2, entity.getProgramId());
            }

            if (entity.getChannelId() == null) {
               statement.B(3);
            } else {
               statement.t(3, entity.getChannelId());
            }

            statement.c0(4, entity.getStartTime());
            statement.c0(5, entity.getEndTime());
            statement.c0(6, entity.getPlaylistId());
         }
      };
      this.updateAdapter = new s2.b_2<Recording>(database) {
         @Override
         public String d() {
            // The seventh parameter is the WHERE key. It gets the same id as the first, so the
            // row's id is rewritten to its own value.
            return "UPDATE OR ABORT `rtcPrograms` SET `id` = ?,`programId` = ?,`channelId` = ?,`startTime` = ?,`endTime` = ?,`playlistId` = ? WHERE `id` = ?";
         }

         @Override
         public void g(v2.f_2 statement, Recording entity) {
            statement.c0(1, entity.getId());
            if (entity.getProgramId() == null) {
               statement.B(2);
            } else {
               statement.t(2, entity.getProgramId());
            }

            if (entity.getChannelId() == null) {
               statement.B(3);
            } else {
               statement.t(3, entity.getChannelId());
            }

            statement.c0(4, entity.getStartTime());
            statement.c0(5, entity.getEndTime());
            statement.c0(6, entity.getPlaylistId());
            statement.c0(7, entity.getId());
         }
      };
      this.deleteEndedStatement = new s2.j_2(database) {
         @Override
         public String d() {
            // Removes rows ending at or before the given time, within one playlist only. With 100,
            // rows ending at 90 or 100 go and one ending at 101 stays.
            return "DELETE FROM rtcPrograms WHERE endTime <= ? AND playlistId = ?";
         }
      };
      this.deleteByIdStatement = new s2.j_2(database) {
         @Override
         public String d() {
            return "DELETE FROM rtcPrograms WHERE id = ?";
         }
      };
      this.deleteAllStatement = new s2.j_2(database) {
         @Override
         public String d() {
            return "DELETE FROM rtcPrograms";
         }
      };
   }

   @Override
   public void save(Recording recording) {
      this.database.b();

      try {
         this.insertAdapter.i(recording);
         this.database.q();
      } finally {
         this.database.f();
      }

   }

   @Override
   public void setStatus(int currentTime, int playlistId) {
      v2.f_2 stmt = this.deleteEndedStatement.a();
      this.database.b();

      try {
         stmt.c0(1, currentTime);
         stmt.c0(2, playlistId);
         stmt.v();
         this.database.q();
      } finally {
         this.database.f();
         // Runs in finally, so the statement goes back to deleteEndedStatement even when the
         // delete throws.
         this.deleteEndedStatement.f(stmt);
      }

   }

   // Returns null when no row matches.
   @Override
   public Recording create(String channelId, int startTime, int endTime, int playlistId) {
      Recording recording = null;
      // The 4 is the placeholder count and must match the query.
      final s2.i_2 _statement = s2.i_2.F("Select * from rtcPrograms WHERE channelId = ? AND startTime = ? AND endTime = ? AND playlistId = ?", 4);
      // A null channelId never matches, because in SQL "channelId = NULL" is never true.
      if (channelId == null) {
         _statement.B(1);
      } else {
         _statement.t(1, channelId);
      }

      _statement.c0(2, startTime);
      _statement.c0(3, endTime);
      _statement.c0(4, playlistId);
      final Cursor _cursor = this.database.p(_statement);

      try {
         // Throws IllegalArgumentException if the table lacks one of these columns.
         final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         final int _cursorIndexOfProgramId = _cursor.getColumnIndexOrThrow("programId");
         final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
         final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
         final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
         final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
         // Only the first matching row is read; any others are ignored.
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
         _cursor.close();
         _statement.Q();
      }
   }
}
