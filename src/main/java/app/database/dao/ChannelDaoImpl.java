/*
 * Implements ChannelDao against a Room database for the channels table. Writes use one insertion
 * adapter and two shared delete statements. Each write runs inside a database transaction that
 * commits only when the statement finishes without throwing. Reads acquire a pooled query, bind
 * its arguments, and map each cursor row into a ChannelRecord through the same ten-column pattern,
 * turning the stored text id back into a UUID. Every read closes its cursor and releases its query
 * in a finally block, so nothing is held between calls.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.ChannelRecord;
import app.database.converter.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The constructor builds the insert and delete statements once, and every later call reuses them,
 * so all state lives in the four final fields.
 */
public final class ChannelDaoImpl implements ChannelDao {
  /**
   * Database that supplies transactions, cursors and the statements below; every method runs
   * against it.
   */
  private final RoomDatabase __db;

  /**
   * Writes ChannelRecord rows with INSERT OR REPLACE; only insertAll uses it.
   */
  private final EntityInsertionAdapter<ChannelRecord> __insertionAdapterOfChannelRecord;

  /**
   * Unfiltered delete, used by deleteAll and compiled from its createQuery when first acquired.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Delete filtered on playlistId; its one placeholder is bound on each call to
   * deleteByPlaylistId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  public ChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter pairs the SQL from createQuery with bind, which fills the ten placeholders from
    // one ChannelRecord per row.
    this.__insertionAdapterOfChannelRecord = new EntityInsertionAdapter<ChannelRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing with an existing one on a unique or primary key
        // removes the old row and stores the new one. Inserting the same key twice therefore keeps
        // the later record instead of throwing.
        return "INSERT OR REPLACE INTO `channels`(`id`,`channelId`,`xmlTvId`,`name`,`number`,`cmd`,`categoryId`,`logo`,`catchupDuration`,`playlistId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list in createQuery, so id is 1 and
      // playlistId is 10. Adding or reordering a column means changing both together, and the read
      // mapping below as well.
      @Override
      public void bind(SupportSQLiteStatement statement, ChannelRecord entity) {
        // The UUID is stored as text through UuidConverter. Reads use toUuid, so the two
        // conversions must stay inverse to each other.
        final String _tmp = UuidConverter.fromUuid(entity.getId());
        // A null id, or a null result from the converter, is stored as SQL NULL rather than passed
        // to bindString.
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // Each nullable text column takes the same branch: a null value binds SQL NULL, anything
        // else binds as text.
        if (entity.getChannelId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getChannelId());
        }
        if (entity.getXmlTvId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getXmlTvId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNumber());
        }
        if (entity.getCmd() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCmd());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCategoryId());
        }
        if (entity.getLogo() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLogo());
        }
        // The last two values are bound as plain numbers with no null check, so these columns
        // always receive a value from the record.
        statement.bindLong(9, entity.getCatchupDuration());
        statement.bindLong(10, entity.getPlaylistId());
      }
    };
    // Removes every row in channels in one statement, whatever playlist it belongs to.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channels";
        return _query;
      }
    };
    // The single placeholder receives the playlist id as a long at call time.
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channels WHERE playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByPlaylistId(final int playlistId) {
    // acquire hands back a statement compiled from createQuery. release in the finally block
    // returns it even after a failure, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    __db.beginTransaction();
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the delete back, leaving the playlist's rows in place.
    try {
      _stmt.bindLong(1, playlistId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction must end before the statement is released. Both steps run whether or not
      // the delete succeeded.
      __db.endTransaction();
      __preparedStmtOfDeleteByPlaylistId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // No arguments to bind; the statement text already covers the whole table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * ORDER BY CAST(number AS INTEGER) sorts channel numbers by value, so "2" comes before "10",
   * where a text sort would put "10" first. SQLite casts text with no leading digits to 0, so such
   * numbers sort ahead of "1".
   */
  @Override
  public List<ChannelRecord> getByCategoryAndPlaylist(final String categoryId, final int playlistId) {
    final String _sql = "Select * from channels WHERE categoryId = ? AND playlistId = ? ORDER BY CAST(number AS INTEGER)";
    // The second argument is the number of placeholders, here 2, and it must match the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null categoryId binds SQL NULL. Because = never matches NULL, the result is then an empty
    // list, not channels without a category.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    // The query runs outside an explicit transaction, so it sees whatever is committed at that
    // moment.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow throws
      // if a column is missing, so a schema mismatch fails here instead of reading wrong columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xmlTvId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfCatchupDuration = _cursor.getColumnIndexOrThrow("catchupDuration");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // Sized to the row count; no matching rows gives an empty list, never null.
      final List<ChannelRecord> _result = new ArrayList<ChannelRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelRecord _item;
        final UUID _tmpId;
        // Turns the stored text back into a UUID; this relies on fromUuid having written it.
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpXmlTvId;
        _tmpXmlTvId = _cursor.getString(_cursorIndexOfXmlTvId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final int _tmpCatchupDuration;
        _tmpCatchupDuration = _cursor.getInt(_cursorIndexOfCatchupDuration);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        // The ten values are passed by position, so their order must match ChannelRecord's
        // constructor and the column order written by bind.
        _item = new ChannelRecord(_tmpId,_tmpChannelId,_tmpXmlTvId,_tmpName,_tmpNumber,_tmpCmd,_tmpCategoryId,_tmpLogo,_tmpCatchupDuration,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both run even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChannelRecord> getByPlaylistId(final int playlistId) {
    // ORDER BY id sorts by the stored text of the UUID. This gives a repeatable order for the same
    // rows, but it is not channel-number order.
    final String _sql = "Select * from channels WHERE playlistId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // playlistId is an int, so no null branch is needed here.
    _statement.bindLong(_argIndex, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xmlTvId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfCatchupDuration = _cursor.getColumnIndexOrThrow("catchupDuration");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      // An unknown playlist yields an empty list rather than null.
      final List<ChannelRecord> _result = new ArrayList<ChannelRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelRecord _item;
        final UUID _tmpId;
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpXmlTvId;
        _tmpXmlTvId = _cursor.getString(_cursorIndexOfXmlTvId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final int _tmpCatchupDuration;
        _tmpCatchupDuration = _cursor.getInt(_cursorIndexOfCatchupDuration);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _item = new ChannelRecord(_tmpId,_tmpChannelId,_tmpXmlTvId,_tmpName,_tmpNumber,_tmpCmd,_tmpCategoryId,_tmpLogo,_tmpCatchupDuration,_tmpPlaylistId);
        _result.add(_item);
      }
      // The list holds every matching row, in the order the query returned them.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelRecord getById(final String id) {
    // id must be in the text form that fromUuid writes, or nothing matches. Returns null when
    // no row matches.
    final String _sql = "Select * from channels WHERE id = ? ORDER BY id";
    // One placeholder, for the id text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xmlTvId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfCatchupDuration = _cursor.getColumnIndexOrThrow("catchupDuration");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final ChannelRecord _result;
      // moveToFirst is false when no row matches, which leads to the null result below. Only the
      // first row is ever read.
      if (_cursor.moveToFirst()) {
        final UUID _tmpId;
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpXmlTvId;
        _tmpXmlTvId = _cursor.getString(_cursorIndexOfXmlTvId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final int _tmpCatchupDuration;
        _tmpCatchupDuration = _cursor.getInt(_cursorIndexOfCatchupDuration);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _result = new ChannelRecord(_tmpId,_tmpChannelId,_tmpXmlTvId,_tmpName,_tmpNumber,_tmpCmd,_tmpCategoryId,_tmpLogo,_tmpCatchupDuration,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing happen on both the found and the not-found path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChannelRecord> getByCategoryId(final String categoryId) {
    // No playlist filter, so one category can return channels from several playlists, ordered by
    // the id text.
    final String _sql = "Select * from channels WHERE categoryId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null categoryId matches no row, since = never matches NULL, and the list comes back empty.
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xmlTvId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfCatchupDuration = _cursor.getColumnIndexOrThrow("catchupDuration");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final List<ChannelRecord> _result = new ArrayList<ChannelRecord>(_cursor.getCount());
      // Every matching row becomes one ChannelRecord, in cursor order.
      while (_cursor.moveToNext()) {
        final ChannelRecord _item;
        final UUID _tmpId;
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpXmlTvId;
        _tmpXmlTvId = _cursor.getString(_cursorIndexOfXmlTvId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final int _tmpCatchupDuration;
        _tmpCatchupDuration = _cursor.getInt(_cursorIndexOfCatchupDuration);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _item = new ChannelRecord(_tmpId,_tmpChannelId,_tmpXmlTvId,_tmpName,_tmpNumber,_tmpCmd,_tmpCategoryId,_tmpLogo,_tmpCatchupDuration,_tmpPlaylistId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<ChannelRecord> channels) {
    // The whole list is written in one transaction. If any row throws, none of the list stays
    // stored. An empty list commits with no change.
    __db.beginTransaction();
    try {
      // The adapter binds and executes its statement once per record in the list, in list order.
      __insertionAdapterOfChannelRecord.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ChannelRecord getByChannelIdAndPlaylist(final String channelId, final int playlistId) {
    // Both filters must match. ORDER BY id makes the choice among several matching rows
    // repeatable, and only the first is returned.
    final String _sql = "Select * from channels WHERE channelId = ? AND playlistId = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null channelId binds SQL NULL and so finds no row, returning null.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    _argIndex = 2;
    // The playlist id is bound as a long into the second placeholder.
    _statement.bindLong(_argIndex, playlistId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xmlTvId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfCatchupDuration = _cursor.getColumnIndexOrThrow("catchupDuration");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final ChannelRecord _result;
      // Only the first row after sorting by id is read; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        final UUID _tmpId;
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpXmlTvId;
        _tmpXmlTvId = _cursor.getString(_cursorIndexOfXmlTvId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final int _tmpCatchupDuration;
        _tmpCatchupDuration = _cursor.getInt(_cursorIndexOfCatchupDuration);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _result = new ChannelRecord(_tmpId,_tmpChannelId,_tmpXmlTvId,_tmpName,_tmpNumber,_tmpCmd,_tmpCategoryId,_tmpLogo,_tmpCatchupDuration,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelRecord findByChannelId(final String channelId) {
    // The same provider channel id can exist once per playlist; the first row is returned, or null
    // when none matches.
    final String _sql = "Select * from channels WHERE channelId = ? ORDER BY id";
    // One placeholder, bound below to the provider channel id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null channelId binds SQL NULL, which matches nothing, so the method returns null.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channelId");
      final int _cursorIndexOfXmlTvId = _cursor.getColumnIndexOrThrow("xmlTvId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("cmd");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfCatchupDuration = _cursor.getColumnIndexOrThrow("catchupDuration");
      final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
      final ChannelRecord _result;
      // The first row in id order wins. With the same channelId in two playlists, the result
      // depends on which row has the lower id text.
      if (_cursor.moveToFirst()) {
        final UUID _tmpId;
        _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpXmlTvId;
        _tmpXmlTvId = _cursor.getString(_cursorIndexOfXmlTvId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final int _tmpCatchupDuration;
        _tmpCatchupDuration = _cursor.getInt(_cursorIndexOfCatchupDuration);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        _result = new ChannelRecord(_tmpId,_tmpChannelId,_tmpXmlTvId,_tmpName,_tmpNumber,_tmpCmd,_tmpCategoryId,_tmpLogo,_tmpCatchupDuration,_tmpPlaylistId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query are freed on every path, including when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
