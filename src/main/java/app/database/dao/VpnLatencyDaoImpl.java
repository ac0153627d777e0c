/*
 * Writes and reads rows of vpn_latencies through Room: insert binds a LatencyRecord's three values
 * inside its own write transaction, and getAll maps every row back into a LatencyRecord in the
 * same field order.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.LatencyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Measured VPN relay latencies in `vpn_latencies`, keyed by (cn, ip). Writing a key again replaces
 * the row, as the table built by the 16-to-17 migration does.
 */
public final class VpnLatencyDaoImpl implements VpnLatencyDao {
  /**
   * Database used for both the transaction and the query.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LatencyRecord> __insertionAdapterOfLatencyRecord;

  public VpnLatencyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLatencyRecord = new EntityInsertionAdapter<LatencyRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row that clashes on a unique key is deleted and this one inserted, so a
        // repeat insert overwrites the latency instead of failing.
        return "INSERT OR REPLACE INTO `vpn_latencies` (`cn`,`ip`,`latency`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LatencyRecord entity) {
        // Position 1 (cn) takes getHost() and position 2 (ip) takes getRegion(); getAll passes cn
        // and ip back as the first two constructor arguments.
        if (entity.getHost() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getHost());
        }
        if (entity.getRegion() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRegion());
        }
        // A missing latency is stored as NULL and read back as a null Integer.
        if (entity.getLatency() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getLatency());
        }
      }
    };
  }

  /**
   * Runs in its own transaction, which rolls back if the insert throws.
   */
  @Override
  public void insert(final LatencyRecord record) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLatencyRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LatencyRecord> getAll() {
    // Returns every row with no ORDER BY, so callers get no fixed order.
    final String _sql = "Select * from vpn_latencies";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCn = _cursor.getColumnIndexOrThrow("cn");
      final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
      final int _cursorIndexOfLatency = _cursor.getColumnIndexOrThrow("latency");
      final List<LatencyRecord> _result = new ArrayList<LatencyRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpCn;
        _tmpCn = _cursor.getString(_cursorIndexOfCn);
        final String _tmpIp;
        _tmpIp = _cursor.getString(_cursorIndexOfIp);
        final Integer _tmpLatency;
        if (_cursor.isNull(_cursorIndexOfLatency)) {
          _tmpLatency = null;
        } else {
          _tmpLatency = _cursor.getInt(_cursorIndexOfLatency);
        }
        final LatencyRecord _item = new LatencyRecord(_tmpCn,_tmpIp,_tmpLatency);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
