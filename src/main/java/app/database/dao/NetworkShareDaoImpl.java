/*
 * Stores ChannelItem objects as rows of the networkShares table through Room and reads them back.
 * Writing goes through an insertion adapter that binds six values by position, turning the UUID
 * and the ShareType into strings with the converters. Reading runs a query and rebuilds each
 * ChannelItem from the same six columns in the same order. The item's image, logo and cmd values
 * go into the path, username and password columns, so the getters, binds and constructor arguments
 * must stay in step with that column order. Each query statement is taken from Room's pool and
 * released once its cursor is closed.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.model.ChannelItem;
import provider.ShareType;
import app.database.converter.ShareTypeConverter;
import app.database.converter.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("unchecked")
public final class NetworkShareDaoImpl implements NetworkShareDao {
    private final RoomDatabase database;
    /**
     * Reused for every insert: Room prepares the INSERT from createQuery and binds each entity
     * into it.
     */
    private final EntityInsertionAdapter<ChannelItem> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<ChannelItem> deletionAdapter;

    public NetworkShareDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<ChannelItem>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes an insert whose id already exists fail with a constraint error
                // instead of replacing the row. That error also escapes the transaction opened in
                // insert, so nothing is committed.
                return "INSERT OR ABORT INTO `networkShares`(`id`,`name`,`type`,`path`,`username`,`password`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                    ChannelItem entity) {
                // A null id, or one the converter turns into null, binds SQL NULL instead of a
                // string.
                final String _tmp = UuidConverter.fromUuid(entity.getId());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                final String _tmp_1 = ShareTypeConverter.fromProvider(entity.getProvider());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                // Position 4 is the path column, 5 is username and 6 is password. Reordering these
                // binds would put values into the wrong columns with no error raised.
                if (entity.getImage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getImage());
                }
                if (entity.getLogo() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getLogo());
                }
                if (entity.getCmd() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getCmd());
                }
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<ChannelItem>(database) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone, so the bind below fills only that one placeholder.
                return "DELETE FROM `networkShares` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                    ChannelItem entity) {
                final String _tmp = UuidConverter.fromUuid(entity.getId());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
            }
        };
    }

    @Override
    public void insert(final ChannelItem item) {
        // The insert runs inside a transaction so that an aborted insert leaves no change.
        // endTransaction in the finally block commits only when setTransactionSuccessful was
        // reached, and rolls back otherwise.
        database.beginTransaction();
        try {
            insertionAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ChannelItem> getAll() {
        final String _sql = "Select * from networkShares";
        // Zero bind arguments, because this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow
            // fails at once if the table lacks one of the six columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("password");
            // The list is pre-sized to the row count. An empty table yields an empty list rather
            // than null.
            final List<ChannelItem> _result = new ArrayList<ChannelItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ChannelItem _item;
                final UUID _tmpId;
                // The stored strings are turned back into a UUID and a ShareType by the same
                // converters that insert used to write them.
                _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final ShareType _tmpProvider;
                _tmpProvider = ShareTypeConverter.toProvider(_cursor.getString(_cursorIndexOfProvider));
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpLogo;
                _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                final String _tmpCmd;
                _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
                // The constructor argument order mirrors the column order: path feeds image,
                // username feeds logo and password feeds cmd.
                _item = new ChannelItem(_tmpId,_tmpName,_tmpProvider,_tmpImage,_tmpLogo,_tmpCmd);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first, and then release hands the statement back to Room's
            // shared pool for reuse. The finally block ensures both happen even if reading a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ChannelItem findByUuid(final String id) {
        final String _sql = "Select * from networkShares WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id binds NULL. Because `id = NULL` is never true in SQL, the query then matches
        // no row and the method returns null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfLogo = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfCmd = _cursor.getColumnIndexOrThrow("password");
            final ChannelItem _result;
            // Only the first matching row is read. If nothing matches, the result is null, so
            // callers must check for it.
            if (_cursor.moveToFirst()) {
                final UUID _tmpId;
                _tmpId = UuidConverter.toUuid(_cursor.getString(_cursorIndexOfId));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final ShareType _tmpProvider;
                _tmpProvider = ShareTypeConverter.toProvider(_cursor.getString(_cursorIndexOfProvider));
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                final String _tmpLogo;
                _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
                final String _tmpCmd;
                _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
                _result = new ChannelItem(_tmpId,_tmpName,_tmpProvider,_tmpImage,_tmpLogo,_tmpCmd);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
