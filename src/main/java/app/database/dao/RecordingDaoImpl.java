/*
 * Room-backed store for recordings. Rows go in and out whole through insertion and update adapters
 * that bind all fourteen columns, while three shared prepared statements delete by task id, by
 * schedule (scheduled rows only) or by playlist. The lookups rebuild RecordingEntity objects
 * column by column from a cursor: single lookups return the first matching row or null, and list
 * queries return start-ordered lists selected by time and status. Each write runs in its own
 * transaction on the one RoomDatabase held by every member, and each query's statement and cursor
 * are released in finally blocks.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.RecordingEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Recordings in `recordings`. Status moves from CREATED (scheduled) to IN_PROGRESS and then
 * COMPLETED or CANCELED. Times are epoch seconds.
 */
public final class RecordingDaoImpl implements RecordingDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT text and the binding of a RecordingEntity; built once in the constructor and
   * reused on every insert call.
   */
  private final EntityInsertionAdapter<RecordingEntity> __insertionAdapterOfRecordingEntity;

  /**
   * Binds a whole entity into an UPDATE keyed by its row id; used by update, which passes it to
   * handle.
   */
  private final EntityDeletionOrUpdateAdapter<RecordingEntity> __updateAdapterOfRecordingEntity;

  /**
   * Each shared statement is compiled once and reused. A caller must acquire it, bind it, run it
   * and then release it; the delete methods below follow that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTaskId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCreatedByRecordingScheduleId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public RecordingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordingEntity = new EntityInsertionAdapter<RecordingEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif binds a row id of 0 as NULL, so a new recording with id 0 gets its key from the
        // database. OR ABORT makes a constraint conflict, such as a duplicate id, throw instead of
        // overwriting the existing row.
        return "INSERT OR ABORT INTO `recordings` (`id`,`taskId`,`channelId`,`programmeId`,`cmd`,`name`,`description`,`status`,`duration`,`startTime`,`channelName`,`imageUrl`,`RecordingScheduleId`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecordingEntity entity) {
        // Placeholder positions 1 to 14 follow the column list in createQuery, so adding or
        // reordering a column means shifting every index after it.
        statement.bindLong(1, entity.getRowId());
        if (entity.getTaskId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTaskId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getChannelId());
        }
        if (entity.getProgrammeId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProgrammeId());
        }
        if (entity.getCmd() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCmd());
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        // Status is stored as text and may be NULL. The queries below match the literal 'CREATED',
        // so a row with any other value or NULL is never returned by findAllCreated or getDue and
        // is never removed by deleteCreatedByRecordingScheduleId.
        if (entity.getStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getStatus());
        }
        // Duration and start time are bound as plain numbers and are never NULL; findAllFuture and
        // findAllCreated add them to get the time the recording ends.
        statement.bindLong(9, entity.getDuration());
        statement.bindLong(10, entity.getStartTime());
        if (entity.getChannelName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getChannelName());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getImageUrl());
        }
        // Only the id column goes through nullif, so a schedule id or playlist id of 0 is stored
        // as 0, not NULL.
        statement.bindLong(13, entity.getRecordingScheduleId());
        statement.bindLong(14, entity.getPlaylistId());
      }
    };
    this.__updateAdapterOfRecordingEntity = new EntityDeletionOrUpdateAdapter<RecordingEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id, is overwritten from the entity; the WHERE clause finds the
        // row by its current id, and OR ABORT makes a constraint conflict throw.
        return "UPDATE OR ABORT `recordings` SET `id` = ?,`taskId` = ?,`channelId` = ?,`programmeId` = ?,`cmd` = ?,`name` = ?,`description` = ?,`status` = ?,`duration` = ?,`startTime` = ?,`channelName` = ?,`imageUrl` = ?,`RecordingScheduleId` = ?,`playlistId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecordingEntity entity) {
        statement.bindLong(1, entity.getRowId());
        if (entity.getTaskId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTaskId());
        }
        if (entity.getChannelId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getChannelId());
        }
        if (entity.getProgrammeId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProgrammeId());
        }
        if (entity.getCmd() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCmd());
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getStatus());
        }
        statement.bindLong(9, entity.getDuration());
        statement.bindLong(10, entity.getStartTime());
        if (entity.getChannelName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getChannelName());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getImageUrl());
        }
        statement.bindLong(13, entity.getRecordingScheduleId());
        statement.bindLong(14, entity.getPlaylistId());
        // The row id is bound twice: at 1 for SET and at 15 for WHERE. For an entity with id 7
        // this runs SET id = 7 ... WHERE id = 7, so the key does not change; if no row has id 7,
        // nothing is updated and no error is raised.
        statement.bindLong(15, entity.getRowId());
      }
    };
    this.__preparedStmtOfDeleteByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recordings WHERE taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCreatedByRecordingScheduleId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows still in the 'CREATED' state are deleted, so recordings of that schedule with
        // any other status stay in the table.
        final String _query = "DELETE FROM recordings WHERE RecordingScheduleId = ? AND status = 'CREATED'";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recordings WHERE playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecordingEntity recording) {
    // The insert commits only if it returns normally; if it throws, setTransactionSuccessful is
    // skipped and endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordingEntity.insert(recording);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RecordingEntity entity) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so a caller cannot tell
      // whether a row matched.
      __updateAdapterOfRecordingEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTaskId(final String taskId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTaskId.acquire();
    // A null task id is bound as SQL NULL, and taskId = NULL is never true, so that call deletes
    // nothing.
    if (taskId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, taskId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally, after the transaction ends, returns the shared statement even when
      // the delete throws.
      __preparedStmtOfDeleteByTaskId.release(_stmt);
    }
  }

  @Override
  public void deleteCreatedByRecordingScheduleId(final int recordingScheduleId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCreatedByRecordingScheduleId.acquire();
    _stmt.bindLong(1, recordingScheduleId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCreatedByRecordingScheduleId.release(_stmt);
    }
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    // Removes the playlist's recordings whatever their status, unlike the schedule delete above,
    // which keeps rows that are no longer 'CREATED'.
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
  public RecordingEntity findByTaskId(final String taskId) {
    // The query has no ORDER BY and only the first row is read, so if several recordings share a
    // task id, which of them comes back is not fixed.
    final String _sql = "Select * from recordings WHERE taskId = ?";
    // The second argument is the number of bind arguments and must match the one placeholder in
    // the SQL; the pooled query is handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (taskId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, taskId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once before any row is read. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a column, so a renamed column fails here
      // rather than yielding wrong values.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgrammeId = _cursor.getColumnIndexOrThrow("programmeId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfRecordingScheduleId = _cursor.getColumnIndexOrThrow("RecordingScheduleId");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final RecordingEntity _result;
      // moveToFirst is false on an empty cursor, which is how a missing task id becomes a null
      // result.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpProgrammeId;
        _tmpProgrammeId = _cursor.getString(_cursorIndexOfProgrammeId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final int _tmpRecordingScheduleId;
        _tmpRecordingScheduleId = _cursor.getInt(_cursorIndexOfRecordingScheduleId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // The constructor arguments are passed in table column order, matching the order the
        // insert adapter binds.
        _result = new RecordingEntity(_tmpId,_tmpTaskId,_tmpChannelId,_tmpProgrammeId,_tmpCmd,_tmpName,_tmpDescription,_tmpStatus,_tmpDuration,_tmpStartTime,_tmpChannelName,_tmpImageUrl,_tmpRecordingScheduleId,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in finally frees both even when
      // reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecordingEntity findExisting(final String channelId, final String name, final int startTime, final int duration) {
    // All four values must match exactly. A recording on channel 5 named News with start 1000 and
    // duration 600 is not found by a lookup with duration 1200, so the same programme with a
    // different length counts as a different recording.
    final String _sql = "Select * from recordings WHERE channelId = ? AND name = ? AND startTime = ? AND duration = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // A null channel id or name is bound as SQL NULL, and an equality test against NULL is never
    // true, so such a lookup always returns null.
    if (channelId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, channelId);
    }
    if (name == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, name);
    }
    _statement.bindLong(3, startTime);
    _statement.bindLong(4, duration);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgrammeId = _cursor.getColumnIndexOrThrow("programmeId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfRecordingScheduleId = _cursor.getColumnIndexOrThrow("RecordingScheduleId");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final RecordingEntity _result;
      // If several rows match, only the first is read and the rest are ignored.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpProgrammeId;
        _tmpProgrammeId = _cursor.getString(_cursorIndexOfProgrammeId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final int _tmpRecordingScheduleId;
        _tmpRecordingScheduleId = _cursor.getInt(_cursorIndexOfRecordingScheduleId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _result = new RecordingEntity(_tmpId,_tmpTaskId,_tmpChannelId,_tmpProgrammeId,_tmpCmd,_tmpName,_tmpDescription,_tmpStatus,_tmpDuration,_tmpStartTime,_tmpChannelName,_tmpImageUrl,_tmpRecordingScheduleId,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every recording whose time window has not ended yet, whatever its status.
  @Override
  public List<RecordingEntity> findAllFuture() {
    // The current time comes from the database clock. strftime returns text, and SQLite ranks
    // every number below every text when neither side has a column affinity, so the CAST is needed
    // for a numeric comparison. A row with start 1000 and duration 600 is listed while the clock
    // reads less than 1600.
    final String _sql = "Select * from recordings WHERE startTime + duration > CAST(strftime('%s', 'now') AS INTEGER) ORDER BY startTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgrammeId = _cursor.getColumnIndexOrThrow("programmeId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfRecordingScheduleId = _cursor.getColumnIndexOrThrow("RecordingScheduleId");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // The list is presized to the row count; an empty table yields an empty list, never null.
      final List<RecordingEntity> _result = new ArrayList<RecordingEntity>(_cursor.getCount());
      // A fresh cursor sits before its first row, so moveToNext both advances and ends the loop
      // once the rows run out.
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpProgrammeId;
        _tmpProgrammeId = _cursor.getString(_cursorIndexOfProgrammeId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final int _tmpRecordingScheduleId;
        _tmpRecordingScheduleId = _cursor.getInt(_cursorIndexOfRecordingScheduleId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        final RecordingEntity _item = new RecordingEntity(_tmpId,_tmpTaskId,_tmpChannelId,_tmpProgrammeId,_tmpCmd,_tmpName,_tmpDescription,_tmpStatus,_tmpDuration,_tmpStartTime,_tmpChannelName,_tmpImageUrl,_tmpRecordingScheduleId,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Scheduled recordings whose time window has not ended at now.
  @Override
  public List<RecordingEntity> findAllCreated(final int now) {
    // Unlike findAllFuture, the time is supplied by the caller. The test is strict: with start
    // 1000 and duration 600, the row is listed for now 1599 but not for now 1600.
    final String _sql = "Select * from recordings WHERE status = 'CREATED' AND startTime + duration > ? ORDER BY startTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The caller's clock must be in the same seconds unit as the stored times, or the comparison
    // selects the wrong rows.
    _statement.bindLong(1, now);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgrammeId = _cursor.getColumnIndexOrThrow("programmeId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfRecordingScheduleId = _cursor.getColumnIndexOrThrow("RecordingScheduleId");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<RecordingEntity> _result = new ArrayList<RecordingEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpProgrammeId;
        _tmpProgrammeId = _cursor.getString(_cursorIndexOfProgrammeId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final int _tmpRecordingScheduleId;
        _tmpRecordingScheduleId = _cursor.getInt(_cursorIndexOfRecordingScheduleId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        final RecordingEntity _item = new RecordingEntity(_tmpId,_tmpTaskId,_tmpChannelId,_tmpProgrammeId,_tmpCmd,_tmpName,_tmpDescription,_tmpStatus,_tmpDuration,_tmpStartTime,_tmpChannelName,_tmpImageUrl,_tmpRecordingScheduleId,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Scheduled recordings starting at or before the cutoff.
  @Override
  public List<RecordingEntity> getDue(final int cutoff) {
    // Only the start time is tested, inclusive of the cutoff: with cutoff 1000, a scheduled row
    // starting at 1000 is returned and one starting at 1001 is not. A scheduled row whose whole
    // window ended earlier is still returned while its status is 'CREATED'.
    final String _sql = "Select * from recordings WHERE status = 'CREATED' AND startTime <= ? ORDER BY startTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The bound cutoff is compared as a number against startTime, in the same seconds as the
    // stored times.
    _statement.bindLong(1, cutoff);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfProgrammeId = _cursor.getColumnIndexOrThrow("programmeId");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfRecordingScheduleId = _cursor.getColumnIndexOrThrow("RecordingScheduleId");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<RecordingEntity> _result = new ArrayList<RecordingEntity>(_cursor.getCount());
      // Rows come in startTime order, so the earliest due recording is first in the list.
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpProgrammeId;
        _tmpProgrammeId = _cursor.getString(_cursorIndexOfProgrammeId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final int _tmpStartTime;
        _tmpStartTime = _cursor.getInt(_cursorIndexOfStartTime);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final int _tmpRecordingScheduleId;
        _tmpRecordingScheduleId = _cursor.getInt(_cursorIndexOfRecordingScheduleId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        final RecordingEntity _item = new RecordingEntity(_tmpId,_tmpTaskId,_tmpChannelId,_tmpProgrammeId,_tmpCmd,_tmpName,_tmpDescription,_tmpStatus,_tmpDuration,_tmpStartTime,_tmpChannelName,_tmpImageUrl,_tmpRecordingScheduleId,_tmpPlaylistId);
        _result.add(_item);
      }
      // With no due recordings the list is empty, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
