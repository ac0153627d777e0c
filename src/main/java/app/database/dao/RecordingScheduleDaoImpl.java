/*
 * Maps RecurringRecording objects to and from rows of `recordingSchedules` over a Room database.
 * The constructor builds one insert adapter and two reusable delete statements, all bound to the
 * same database object. Each write method runs in its own transaction, so a thrown error rolls
 * that write back. The read runs a single SELECT, walks the cursor and rebuilds one object per
 * row. The days column is written with DayParser.formatDays and read back with
 * DayParser.parseDays.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.RecurringRecording;
import constants.ScheduleDay;
import util.DayParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Recurring recordings in `recordingSchedules`. The weekdays are stored as text through DayParser.
 */
public final class RecordingScheduleDaoImpl implements RecordingScheduleDao {
  /**
   * Database that every statement here is compiled against and that every transaction is opened
   * on.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecurringRecording> __insertionAdapterOfRecurringRecording;

  /**
   * Reusable compiled DELETE statements: acquire one before binding and release it after use, as
   * deleteById and deleteByPlaylistId do.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public RecordingScheduleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecurringRecording = new EntityInsertionAdapter<RecurringRecording>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a schedule not yet saved, with id 0, is
        // not stored under a literal key of 0. A non-zero id is written as given. If that id is
        // already taken, OR ABORT fails the insert with a constraint error.
        return "INSERT OR ABORT INTO `recordingSchedules` (`id`,`name`,`firstStartDateTime`,`startTime`,`duration`,`days`,`imageUrl`,`channelId`,`channelName`,`channelCmd`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecurringRecording entity) {
        // Bind indexes 1 to 11 must follow the column order in createQuery. Moving a column in one
        // place but not the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        // bindString does not accept null, so each nullable text field is checked first and bound
        // with bindNull instead.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getFirstStartDateTime());
        statement.bindLong(4, entity.getStartTime());
        statement.bindLong(5, entity.getDuration());
        // The days are stored as one text value made by DayParser.formatDays. If that returns
        // null, the column is set to NULL.
        final String _tmp6 = DayParser.formatDays(entity.getDays());
        if (_tmp6 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp6);
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImageUrl());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getChannelId());
        }
        if (entity.getChannelName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getChannelName());
        }
        if (entity.getChannelCmd() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getChannelCmd());
        }
        statement.bindLong(11, entity.getPlaylistId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recordingSchedules WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recordingSchedules WHERE playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecurringRecording recording) {
    // If the adapter throws, for example on an id conflict, setTransactionSuccessful is skipped
    // and endTransaction rolls the write back before the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecurringRecording.insert(recording);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    // The shared statement is acquired and bound before the transaction starts. Each call binds
    // its own id, overwriting whatever the previous call bound.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      // An id with no row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released inside finally, after endTransaction, so the statement goes back for reuse even
      // when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // Same pattern as deleteById, but one statement removes every schedule of the playlist, e.g.
    // all five rows with playlistId 3.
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
  public List<RecurringRecording> findAll() {
    // Ordered by id, so schedules come back in key order. An empty table gives an empty list.
    final String _sql = "Select * from recordingSchedules ORDER BY id";
    // Takes zero bind arguments. The pooled query object is handed back by release in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFirstStartDateTime = _cursor.getColumnIndexOrThrow("firstStartDateTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfDays = _cursor.getColumnIndexOrThrow("days");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfChannelCmd = _cursor.getColumnIndexOrThrow("channelCmd");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // The list is presized to the cursor's row count.
      final List<RecurringRecording> _result = new ArrayList<RecurringRecording>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpFirstStartDateTime;
        _tmpFirstStartDateTime = _cursor.getInt(_cursorIndexOfFirstStartDateTime);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final List<ScheduleDay> _tmpDays;
        _tmpDays = DayParser.parseDays(_cursor.getString(_cursorIndexOfDays));
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpChannelCmd;
        _tmpChannelCmd = _cursor.getString(_cursorIndexOfChannelCmd);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // Values are passed by position, so their order must match the RecurringRecording
        // constructor's parameters. Swapping two int values would still compile and would silently
        // mix fields.
        final RecurringRecording _item = new RecurringRecording(_tmpId,_tmpName,_tmpFirstStartDateTime,_tmpStartTime,_tmpDuration,_tmpDays,_tmpImageUrl,_tmpChannelId,_tmpChannelName,_tmpChannelCmd,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a column lookup or a DayParser call
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
