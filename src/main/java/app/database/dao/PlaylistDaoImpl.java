/*
 * Maps the playlists table to Playlist objects through Room. One insertion adapter writes whole
 * rows, thirteen shared statements each update one column or a small group of columns by id, two
 * shared statements delete rows, and three queries read rows back. Every update and delete method
 * acquires its shared statement, opens a transaction, binds its parameters, executes, and marks
 * the transaction successful. It then ends the transaction and releases the statement in a finally
 * block. Every read acquires a RoomSQLiteQuery, resolves column indices by name, and builds one
 * Playlist per row with the nineteen-argument constructor. It then closes the cursor and releases
 * the query in finally.
 */
package app.database.dao;

import android.database.Cursor;

import app.data.model.Playlist;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * All fields are final and assigned only in the constructor, so each compiled statement is reused
 * across calls rather than rebuilt per call.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
    /**
     * Database handle that runs every query and owns the transactions the write methods begin and
     * end.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT used by insert; it is the only place where all nineteen columns
     * are written together.
     */
    private final EntityInsertionAdapter<Playlist> __insertionAdapterOfPlaylist;

    /**
     * Shared statement for the lastSync column, used by setOrder.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLastSync;

    /**
     * Shared statement for the lastSeriesSync column, used by setFlags.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLastSeriesSync;

    /**
     * Shared statement for the lastVODSync column, used by setType.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLastVODSync;

    /**
     * Shared statement for the expiresAt column, used by setExpiresAt.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateExpiresAt;

    /**
     * Shared statement for the playbackMethod column, used by setUsername.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePlaybackMethod;

    /**
     * Shared statement for the bufferSize column, used by setName.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateBufferSize;

    /**
     * Shared statement for the active column, used by setState.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateActive;

    /**
     * Shared statement for the manuallyDisabled column, used by setEnabled.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateManuallyDisabled;

    /**
     * Shared statement for the mac column, used by setPath.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateMac;

    /**
     * Shared statement that sets username and password together, used by insertCredentials.
     */
    private final SharedSQLiteStatement __preparedStmtOfInsertCredentials;

    /**
     * Shared statement that sets all three device id columns together, used by update.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateAppDeviceIds;

    /**
     * Shared statement for the url column, used by setLabel.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateUrl;

    /**
     * Shared statement for the lastError column, used by setPassword.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLastError;

    /**
     * Shared statement that empties the table, used by clearAll.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Shared statement that removes one row by id, used by deleteById.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Only stores the database and creates the statement objects; Room calls each createQuery when
     * a statement is first compiled on acquire, so no SQL runs here.
     */
    public PlaylistDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an integer primary key receives a key
                // chosen by SQLite instead of 0. OR ABORT makes a constraint conflict throw and
                // undo this statement.
                return "INSERT OR ABORT INTO `playlists`(`id`,`name`,`type`,`url`,`username`,`password`,`mac`,`active`,`manuallyDisabled`,`lastSync`,`lastVODSync`,`lastSeriesSync`,`expiresAt`,`playbackMethod`,`bufferSize`,`appDeviceId1`,`appDeviceId2`,`appDeviceId3`,`lastError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Playlist value) {
                // Parameter positions follow the column list in createQuery exactly, from id at 1
                // to lastError at 19. Adding a column means changing both that list and every
                // index after it.
                stmt.bindLong(1, value.getId());
                // Nullable text is bound with bindNull because bindString rejects a null value
                // with an IllegalArgumentException.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                if (value.getUsername() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUsername());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPassword());
                }
                if (value.getMac() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMac());
                }
                // The six numeric fields from active through expiresAt are bound with bindLong and
                // never as NULL, so this adapter always stores a number in those columns.
                stmt.bindLong(8, value.getActive());
                stmt.bindLong(9, value.getManuallyDisabled());
                stmt.bindLong(10, value.getLastSync());
                stmt.bindLong(11, value.getLastVodSync());
                stmt.bindLong(12, value.getLastSeriesSync());
                stmt.bindLong(13, value.getExpiresAt());
                // Binding returns to nullable text for playbackMethod through lastError, which are
                // positions 14 to 19.
                if (value.getPlaybackMethod() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getPlaybackMethod());
                }
                if (value.getBufferSize() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getBufferSize());
                }
                if (value.getAppDeviceId1() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getAppDeviceId1());
                }
                if (value.getAppDeviceId2() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getAppDeviceId2());
                }
                if (value.getAppDeviceId3() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getAppDeviceId3());
                }
                if (value.getLastError() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getLastError());
                }
            }
        };
        // Each update statement from here lists the new values first and the id as its last
        // parameter, which is the order the write methods bind them in.
        this.__preparedStmtOfUpdateLastSync = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET lastSync = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateLastSeriesSync = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET lastSeriesSync = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateLastVODSync = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET lastVODSync = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateExpiresAt = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET expiresAt = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdatePlaybackMethod = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET playbackMethod = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateBufferSize = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET bufferSize = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateActive = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET active = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateManuallyDisabled = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET manuallyDisabled = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateMac = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET mac = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfInsertCredentials = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Two values come before the id, so insertCredentials binds the id at position 3.
                return "UPDATE playlists SET username = ?, password = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateAppDeviceIds = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Three values come before the id, so update binds the id at position 4.
                return "UPDATE playlists SET appDeviceId1 = ?, appDeviceId2 = ?, appDeviceId3 = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET url = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateLastError = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE playlists SET lastError = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause and no parameter, so every row of playlists is removed.
                return "DELETE FROM playlists";
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM playlists WHERE id = ?";
            }
        };
    }

    /**
     * Writes the name argument into the bufferSize column of the row with the given id, using the
     * bufferSize statement. A null argument stores NULL there.
     */
    @Override
    public void setName(final int id, final String name) {
        // acquire hands back the cached compiled statement when it is free. The release in finally
        // must therefore run on every path, or later callers keep compiling fresh statements.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBufferSize.acquire();
        // The update runs inside its own transaction, so it commits or rolls back as a unit.
        __db.beginTransaction();
        try {
            if (name == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, name);
            }
            _stmt.bindLong(2, id);
            // The affected-row count is discarded, so an id with no matching row updates nothing
            // and raises no error.
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the update back instead of committing it.
            __db.setTransactionSuccessful();
        } finally {
            // Runs even when binding or execution throws, so the transaction is always closed and
            // the statement freed.
            __db.endTransaction();
            __preparedStmtOfUpdateBufferSize.release(_stmt);
        }
    }

    @Override
    public void clearAll() {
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
    public List<Playlist> getAll() {
        final String _sql = "Select * from playlists ORDER BY id";
        // Zero bind arguments because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indices are resolved by column name once, before the loop, so the column order of
            // SELECT * does not matter. A missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfManuallyDisabled = _cursor.getColumnIndexOrThrow("manuallyDisabled");
            final int _cursorIndexOfLastSync = _cursor.getColumnIndexOrThrow("lastSync");
            final int _cursorIndexOfLastVodSync = _cursor.getColumnIndexOrThrow("lastVODSync");
            final int _cursorIndexOfLastSeriesSync = _cursor.getColumnIndexOrThrow("lastSeriesSync");
            final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
            final int _cursorIndexOfPlaybackMethod = _cursor.getColumnIndexOrThrow("playbackMethod");
            final int _cursorIndexOfBufferSize = _cursor.getColumnIndexOrThrow("bufferSize");
            final int _cursorIndexOfAppDeviceId1 = _cursor.getColumnIndexOrThrow("appDeviceId1");
            final int _cursorIndexOfAppDeviceId2 = _cursor.getColumnIndexOrThrow("appDeviceId2");
            final int _cursorIndexOfAppDeviceId3 = _cursor.getColumnIndexOrThrow("appDeviceId3");
            final int _cursorIndexOfLastError = _cursor.getColumnIndexOrThrow("lastError");
            // Capacity comes from the row count, so the list does not resize while filling.
            final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop stops after the last row.
            while (_cursor.moveToNext()) {
                final Playlist _item;
                final int _tmpId;
                // Each column is read into a local first, then all of them are passed to the
                // constructor in the order of the insert's column list.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final String _tmpMac;
                _tmpMac = _cursor.getString(_cursorIndexOfMac);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpManuallyDisabled;
                _tmpManuallyDisabled = _cursor.getInt(_cursorIndexOfManuallyDisabled);
                final int _tmpLastSync;
                // The four time-like columns lastSync, lastVODSync, lastSeriesSync and expiresAt
                // are read as int values here.
                _tmpLastSync = _cursor.getInt(_cursorIndexOfLastSync);
                final int _tmpLastVodSync;
                _tmpLastVodSync = _cursor.getInt(_cursorIndexOfLastVodSync);
                final int _tmpLastSeriesSync;
                _tmpLastSeriesSync = _cursor.getInt(_cursorIndexOfLastSeriesSync);
                final int _tmpExpiresAt;
                _tmpExpiresAt = _cursor.getInt(_cursorIndexOfExpiresAt);
                final String _tmpPlaybackMethod;
                _tmpPlaybackMethod = _cursor.getString(_cursorIndexOfPlaybackMethod);
                final String _tmpBufferSize;
                _tmpBufferSize = _cursor.getString(_cursorIndexOfBufferSize);
                final String _tmpAppDeviceId1;
                _tmpAppDeviceId1 = _cursor.getString(_cursorIndexOfAppDeviceId1);
                final String _tmpAppDeviceId2;
                _tmpAppDeviceId2 = _cursor.getString(_cursorIndexOfAppDeviceId2);
                final String _tmpAppDeviceId3;
                _tmpAppDeviceId3 = _cursor.getString(_cursorIndexOfAppDeviceId3);
                final String _tmpLastError;
                _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
                // The argument order must match the Playlist constructor. A swap among the many
                // String arguments would still compile but fill the wrong fields.
                _item = new Playlist(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpUsername,_tmpPassword,_tmpMac,_tmpActive,_tmpManuallyDisabled,_tmpLastSync,_tmpLastVodSync,_tmpLastSeriesSync,_tmpExpiresAt,_tmpPlaybackMethod,_tmpBufferSize,_tmpAppDeviceId1,_tmpAppDeviceId2,_tmpAppDeviceId3,_tmpLastError);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws.
            _cursor.close();
            // release hands the query object back to Room's shared pool, so it must not be touched
            // after this line.
            _statement.release();
        }
    }

    @Override
    public void insertCredentials(final int id, final String username, final String password) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfInsertCredentials.acquire();
        __db.beginTransaction();
        try {
            if (username == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, username);
            }
            if (password == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, password);
            }
            _stmt.bindLong(3, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfInsertCredentials.release(_stmt);
        }
    }

    @Override
    public void deleteById(final int id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public Playlist getById(final int id) {
        final String _sql = "Select * from playlists WHERE id = ?";
        // One bind argument for the single id placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Query parameters are numbered from 1, not 0.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfManuallyDisabled = _cursor.getColumnIndexOrThrow("manuallyDisabled");
            final int _cursorIndexOfLastSync = _cursor.getColumnIndexOrThrow("lastSync");
            final int _cursorIndexOfLastVodSync = _cursor.getColumnIndexOrThrow("lastVODSync");
            final int _cursorIndexOfLastSeriesSync = _cursor.getColumnIndexOrThrow("lastSeriesSync");
            final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
            final int _cursorIndexOfPlaybackMethod = _cursor.getColumnIndexOrThrow("playbackMethod");
            final int _cursorIndexOfBufferSize = _cursor.getColumnIndexOrThrow("bufferSize");
            final int _cursorIndexOfAppDeviceId1 = _cursor.getColumnIndexOrThrow("appDeviceId1");
            final int _cursorIndexOfAppDeviceId2 = _cursor.getColumnIndexOrThrow("appDeviceId2");
            final int _cursorIndexOfAppDeviceId3 = _cursor.getColumnIndexOrThrow("appDeviceId3");
            final int _cursorIndexOfLastError = _cursor.getColumnIndexOrThrow("lastError");
            final Playlist _result;
            // moveToFirst is false on an empty result, which leads to the null return. If several
            // rows matched, only the first would be mapped.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final String _tmpMac;
                _tmpMac = _cursor.getString(_cursorIndexOfMac);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpManuallyDisabled;
                _tmpManuallyDisabled = _cursor.getInt(_cursorIndexOfManuallyDisabled);
                final int _tmpLastSync;
                _tmpLastSync = _cursor.getInt(_cursorIndexOfLastSync);
                final int _tmpLastVodSync;
                _tmpLastVodSync = _cursor.getInt(_cursorIndexOfLastVodSync);
                final int _tmpLastSeriesSync;
                _tmpLastSeriesSync = _cursor.getInt(_cursorIndexOfLastSeriesSync);
                final int _tmpExpiresAt;
                _tmpExpiresAt = _cursor.getInt(_cursorIndexOfExpiresAt);
                final String _tmpPlaybackMethod;
                _tmpPlaybackMethod = _cursor.getString(_cursorIndexOfPlaybackMethod);
                final String _tmpBufferSize;
                _tmpBufferSize = _cursor.getString(_cursorIndexOfBufferSize);
                final String _tmpAppDeviceId1;
                _tmpAppDeviceId1 = _cursor.getString(_cursorIndexOfAppDeviceId1);
                final String _tmpAppDeviceId2;
                _tmpAppDeviceId2 = _cursor.getString(_cursorIndexOfAppDeviceId2);
                final String _tmpAppDeviceId3;
                _tmpAppDeviceId3 = _cursor.getString(_cursorIndexOfAppDeviceId3);
                final String _tmpLastError;
                _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
                _result = new Playlist(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpUsername,_tmpPassword,_tmpMac,_tmpActive,_tmpManuallyDisabled,_tmpLastSync,_tmpLastVodSync,_tmpLastSeriesSync,_tmpExpiresAt,_tmpPlaybackMethod,_tmpBufferSize,_tmpAppDeviceId1,_tmpAppDeviceId2,_tmpAppDeviceId3,_tmpLastError);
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
    public void setType(final int id, final int lastVodSync) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastVODSync.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, lastVodSync);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLastVODSync.release(_stmt);
        }
    }

    @Override
    public void setPath(final int id, final String mac) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMac.acquire();
        __db.beginTransaction();
        try {
            if (mac == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, mac);
            }
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMac.release(_stmt);
        }
    }

    @Override
    public void setUsername(final int id, final String playbackMethod) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaybackMethod.acquire();
        __db.beginTransaction();
        try {
            if (playbackMethod == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, playbackMethod);
            }
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePlaybackMethod.release(_stmt);
        }
    }

    @Override
    public void setFlags(final int id, final int lastSeriesSync) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastSeriesSync.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, lastSeriesSync);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLastSeriesSync.release(_stmt);
        }
    }

    @Override
    public List<Playlist> getPending() {
        final String _sql = "Select * from playlists WHERE active = 1 AND manuallyDisabled = 0 ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
            final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            final int _cursorIndexOfManuallyDisabled = _cursor.getColumnIndexOrThrow("manuallyDisabled");
            final int _cursorIndexOfLastSync = _cursor.getColumnIndexOrThrow("lastSync");
            final int _cursorIndexOfLastVodSync = _cursor.getColumnIndexOrThrow("lastVODSync");
            final int _cursorIndexOfLastSeriesSync = _cursor.getColumnIndexOrThrow("lastSeriesSync");
            final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
            final int _cursorIndexOfPlaybackMethod = _cursor.getColumnIndexOrThrow("playbackMethod");
            final int _cursorIndexOfBufferSize = _cursor.getColumnIndexOrThrow("bufferSize");
            final int _cursorIndexOfAppDeviceId1 = _cursor.getColumnIndexOrThrow("appDeviceId1");
            final int _cursorIndexOfAppDeviceId2 = _cursor.getColumnIndexOrThrow("appDeviceId2");
            final int _cursorIndexOfAppDeviceId3 = _cursor.getColumnIndexOrThrow("appDeviceId3");
            final int _cursorIndexOfLastError = _cursor.getColumnIndexOrThrow("lastError");
            // As in getAll, the list is presized and comes back empty rather than null when
            // nothing qualifies.
            final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Playlist _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final String _tmpPassword;
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                final String _tmpMac;
                _tmpMac = _cursor.getString(_cursorIndexOfMac);
                final int _tmpActive;
                _tmpActive = _cursor.getInt(_cursorIndexOfActive);
                final int _tmpManuallyDisabled;
                _tmpManuallyDisabled = _cursor.getInt(_cursorIndexOfManuallyDisabled);
                final int _tmpLastSync;
                _tmpLastSync = _cursor.getInt(_cursorIndexOfLastSync);
                final int _tmpLastVodSync;
                _tmpLastVodSync = _cursor.getInt(_cursorIndexOfLastVodSync);
                final int _tmpLastSeriesSync;
                _tmpLastSeriesSync = _cursor.getInt(_cursorIndexOfLastSeriesSync);
                final int _tmpExpiresAt;
                _tmpExpiresAt = _cursor.getInt(_cursorIndexOfExpiresAt);
                final String _tmpPlaybackMethod;
                _tmpPlaybackMethod = _cursor.getString(_cursorIndexOfPlaybackMethod);
                final String _tmpBufferSize;
                _tmpBufferSize = _cursor.getString(_cursorIndexOfBufferSize);
                final String _tmpAppDeviceId1;
                _tmpAppDeviceId1 = _cursor.getString(_cursorIndexOfAppDeviceId1);
                final String _tmpAppDeviceId2;
                _tmpAppDeviceId2 = _cursor.getString(_cursorIndexOfAppDeviceId2);
                final String _tmpAppDeviceId3;
                _tmpAppDeviceId3 = _cursor.getString(_cursorIndexOfAppDeviceId3);
                final String _tmpLastError;
                _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
                _item = new Playlist(_tmpId,_tmpName,_tmpType,_tmpUrl,_tmpUsername,_tmpPassword,_tmpMac,_tmpActive,_tmpManuallyDisabled,_tmpLastSync,_tmpLastVodSync,_tmpLastSeriesSync,_tmpExpiresAt,_tmpPlaybackMethod,_tmpBufferSize,_tmpAppDeviceId1,_tmpAppDeviceId2,_tmpAppDeviceId3,_tmpLastError);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void setEnabled(final int id, final int manuallyDisabled) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateManuallyDisabled.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, manuallyDisabled);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateManuallyDisabled.release(_stmt);
        }
    }

    @Override
    public void setOrder(final int id, final int lastSync) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastSync.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, lastSync);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLastSync.release(_stmt);
        }
    }

    @Override
    public void setPassword(final int id, final String lastError) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastError.acquire();
        __db.beginTransaction();
        try {
            if (lastError == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, lastError);
            }
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLastError.release(_stmt);
        }
    }

    @Override
    public void setState(final int id, final int active) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateActive.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, active);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateActive.release(_stmt);
        }
    }

    @Override
    public void update(final int id, final String appDeviceId1, final String appDeviceId2,
                       final String appDeviceId3) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppDeviceIds.acquire();
        __db.beginTransaction();
        try {
            if (appDeviceId1 == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, appDeviceId1);
            }
            if (appDeviceId2 == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, appDeviceId2);
            }
            if (appDeviceId3 == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, appDeviceId3);
            }
            _stmt.bindLong(4, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAppDeviceIds.release(_stmt);
        }
    }

    @Override
    public void setExpiresAt(final int id, final int expiresAt) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExpiresAt.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, expiresAt);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateExpiresAt.release(_stmt);
        }
    }

    @Override
    public long insert(final Playlist model) {
        __db.beginTransaction();
        try {
            // No statement is acquired or released here; the insertion adapter manages its own
            // compiled INSERT.
            long _result = __insertionAdapterOfPlaylist.insertAndReturnId(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void setLabel(final int id, final String url) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUrl.acquire();
        __db.beginTransaction();
        try {
            if (url == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, url);
            }
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateUrl.release(_stmt);
        }
    }
}
