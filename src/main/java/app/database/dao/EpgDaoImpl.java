/*
 * Stores EpgSource rows in the epg table of a Room database and reads them back as new EpgSource
 * objects. The constructor builds one insert adapter, one update adapter and four reusable shared
 * statements, all tied to the same database. Each write method runs its statement inside a
 * transaction that commits only after setTransactionSuccessful is reached, and it returns any
 * shared statement in finally. Each read method takes a pooled RoomSQLiteQuery, resolves every
 * column index by name once, and maps the first row or every row to an EpgSource. It then closes
 * the cursor and releases the query whether or not mapping succeeded.
 */
package app.database.dao;

import android.database.Cursor;

import app.data.model.EpgSource;

import java.util.ArrayList;
import java.util.List;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class EpgDaoImpl implements EpgDao {
    /**
     * Supplies the transactions for every write, runs every read query, and is the database each
     * adapter and shared statement is compiled against.
     */
    private final RoomDatabase database;
    /**
     * Writes one row per call. Because its SQL uses OR ABORT, a constraint conflict throws out of
     * insert, and the caller's transaction then ends without commit.
     */
    private final EntityInsertionAdapter<EpgSource> insertAdapter;
    /**
     * Matches rows by id. The same id is bound both as the new value and as the WHERE key, so the
     * row keeps its key.
     */
    private final EntityDeletionOrUpdateAdapter<EpgSource> updateAdapter;
    /**
     * Each shared statement is compiled once and reused. acquire hands out the cached statement,
     * or a new one when it is already in use, and release must follow every acquire so that later
     * callers can reuse it.
     */
    private final SharedSQLiteStatement setPriorityStatement;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByPlaylistStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only builds the adapters and statements; nothing touches the database until one of the
     * methods below is called.
     */
    public EpgDaoImpl(RoomDatabase __db) {
        this.database = __db;
        insertAdapter = new EntityInsertionAdapter<EpgSource>(__db) {

            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, so a new entity with id 0 gets a key
                // chosen by the database. A nonzero id such as 7 is inserted as given and aborts
                // if a row with id 7 already exists.
                return "INSERT OR ABORT INTO `epg`(`id`,`name`,`url`,`interval`,`lastUpdate`,`lastStatus`,`priority`,`playlistId`,`isProviderEPG`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EpgSource entity) {
                // Bind indices follow the column list in createQuery, from 1 for id to 9 for
                // isProviderEPG; reordering either side without the other stores values in the
                // wrong columns.
                statement.bindLong(1, entity.getId());
                // Nullable text is bound as SQL NULL explicitly, because bindString does not
                // accept a null value.
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getUrl());
                }
                statement.bindLong(4, entity.getInterval());
                statement.bindLong(5, entity.getLastUpdate());
                if (entity.getLastStatus() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getLastStatus());
                }
                statement.bindLong(7, entity.getPriority());
                statement.bindLong(8, entity.getPlaylistId());
                // The provider flag is stored as a number, and getByIdOrNull later selects rows
                // where it equals 1.
                statement.bindLong(9, entity.isProviderEpg());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<EpgSource>(__db) {

            @Override
            public String createQuery() {
                // If no row has the entity's id, the statement changes nothing and raises no
                // error.
                return "UPDATE OR ABORT `epg` SET `id` = ?,`name` = ?,`url` = ?,`interval` = ?,`lastUpdate` = ?,`lastStatus` = ?,`priority` = ?,`playlistId` = ?,`isProviderEPG` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EpgSource entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getUrl());
                }
                statement.bindLong(4, entity.getInterval());
                statement.bindLong(5, entity.getLastUpdate());
                if (entity.getLastStatus() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getLastStatus());
                }
                statement.bindLong(7, entity.getPriority());
                statement.bindLong(8, entity.getPlaylistId());
                statement.bindLong(9, entity.isProviderEpg());
                // Parameter 10 is the WHERE key. Without it the key would stay unbound, which is
                // NULL in SQLite, and no row would match.
                statement.bindLong(10, entity.getId());
            }
        };
        setPriorityStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                // Adds 1 to every priority in the playlist, for example 0, 1, 2 become 1, 2, 3, so
                // their relative order is kept and value 0 is no longer used in that playlist.
                return "UPDATE epg SET priority = priority + 1 WHERE playlistId = ?";
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "DELETE FROM epg WHERE id = ?";
            }
        };
        deleteByPlaylistStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "DELETE FROM epg WHERE playlistId = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                return "DELETE FROM epg";
            }
        };
    }

    // Updates an existing source row by its id.
    @Override
    public void update(EpgSource item) {
        // handle runs the UPDATE. If it throws, setTransactionSuccessful is skipped and
        // endTransaction in finally rolls the change back.
        database.beginTransaction();
        try {
            updateAdapter.handle(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts one source in its own transaction; a conflict throws and nothing is written. The key
     * the database assigns is neither returned nor written back into item.
     */
    @Override
    public void insert(EpgSource item) {
        database.beginTransaction();
        try {
            insertAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Moves every source of the playlist one priority step down.
    @Override
    public void shiftPrioritiesByPlaylistId(int playlistId) {
        // The statement is acquired before the transaction and released only after endTransaction,
        // so it stays checked out for the whole update.
        final SupportSQLiteStatement _stmt = setPriorityStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // SQLite parameter indices start at 1, not 0.
            _stmt.bindLong(_argIndex, playlistId);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            setPriorityStatement.release(_stmt);
        }
    }

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Override
    public void deleteById(int id) {
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByIdStatement.release(_stmt);
        }
    }

    /**
     * Removes every source of one playlist in a single statement, so the delete either happens for
     * all of them or, on failure, for none.
     */
    @Override
    public void deleteByPlaylistId(int playlistId) {
        final SupportSQLiteStatement _stmt = deleteByPlaylistStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, playlistId);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByPlaylistStatement.release(_stmt);
        }
    }

    /**
     * The statement has no parameters, so it runs without any binding.
     */
    @Override
    public void deleteAll() {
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

    /**
     * A null name is bound as NULL, and because name = NULL is never true in SQL, a null name
     * always yields null. If several rows match, only the first cursor row is used, and the SQL
     * sets no order.
     */
    @Override
    public EpgSource getByNameAndPlaylist(String epgName, int playlistId) {
        final String _sql = "Select * from epg WHERE name = ? AND playlistId = ?";
        // The second argument is the number of ? placeholders in the SQL, here 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (epgName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, epgName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        // Runs outside any transaction. The cursor must be closed in the finally below, or it
        // stays open.
        final Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws when the result lacks a column, so a schema without one
            // of these nine columns fails here rather than returning partial objects.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
            final int _cursorIndexOfLastStatus = _cursor.getColumnIndexOrThrow("lastStatus");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
            final int _cursorIndexOfIsProviderEpg = _cursor.getColumnIndexOrThrow("isProviderEPG");
            final EpgSource _result;
            // moveToFirst returns false on an empty result, which is how this method returns null
            // when nothing matches.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                // getString returns null for a NULL column, so name, url and lastStatus may come
                // back null.
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                final int _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
                final String _tmpLastStatus;
                _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                final int _tmpIsProviderEpg;
                _tmpIsProviderEpg = _cursor.getInt(_cursorIndexOfIsProviderEpg);
                // The constructor takes the provider flag before the playlist id, which is the
                // reverse of their column order.
                _result = new EpgSource(_tmpId, _tmpName, _tmpUrl, _tmpInterval, _tmpLastUpdate, _tmpLastStatus, _tmpPriority, _tmpIsProviderEpg, _tmpPlaylistId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, and then the query goes back to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the provider's own EPG source of the playlist, or null.
    @Override
    public EpgSource getByIdOrNull(int playlistId) {
        // ORDER BY priority makes the first row the provider source with the lowest priority
        // value. For example, with priorities 3 and 1 the row with 1 is returned.
        final String _sql = "Select * from epg WHERE playlistId = ? AND isProviderEPG = 1 ORDER BY priority";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
            final int _cursorIndexOfLastStatus = _cursor.getColumnIndexOrThrow("lastStatus");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
            final int _cursorIndexOfIsProviderEpg = _cursor.getColumnIndexOrThrow("isProviderEPG");
            final EpgSource _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                final int _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
                final String _tmpLastStatus;
                _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                final int _tmpIsProviderEpg;
                _tmpIsProviderEpg = _cursor.getInt(_cursorIndexOfIsProviderEpg);
                _result = new EpgSource(_tmpId, _tmpName, _tmpUrl, _tmpInterval, _tmpLastUpdate, _tmpLastStatus, _tmpPriority, _tmpIsProviderEpg, _tmpPlaylistId);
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
    public EpgSource getByName(String name) {
        // Searches across all playlists. When more than one playlist has a source with this name,
        // only the first cursor row is returned, and the SQL sets no order.
        final String _sql = "Select * from epg WHERE name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
            final int _cursorIndexOfLastStatus = _cursor.getColumnIndexOrThrow("lastStatus");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
            final int _cursorIndexOfIsProviderEpg = _cursor.getColumnIndexOrThrow("isProviderEPG");
            final EpgSource _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                final int _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
                final String _tmpLastStatus;
                _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                final int _tmpIsProviderEpg;
                _tmpIsProviderEpg = _cursor.getInt(_cursorIndexOfIsProviderEpg);
                _result = new EpgSource(_tmpId, _tmpName, _tmpUrl, _tmpInterval, _tmpLastUpdate, _tmpLastStatus, _tmpPriority, _tmpIsProviderEpg, _tmpPlaylistId);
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
    public EpgSource getById(int id) {
        // Returns null when no row has this id.
        final String _sql = "Select * from epg WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
            final int _cursorIndexOfLastStatus = _cursor.getColumnIndexOrThrow("lastStatus");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
            final int _cursorIndexOfIsProviderEpg = _cursor.getColumnIndexOrThrow("isProviderEPG");
            final EpgSource _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                final int _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
                final String _tmpLastStatus;
                _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                final int _tmpIsProviderEpg;
                _tmpIsProviderEpg = _cursor.getInt(_cursorIndexOfIsProviderEpg);
                _result = new EpgSource(_tmpId, _tmpName, _tmpUrl, _tmpInterval, _tmpLastUpdate, _tmpLastStatus, _tmpPriority, _tmpIsProviderEpg, _tmpPlaylistId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list, never null, when the playlist has no sources. The list is in
     * ascending priority, so the lowest value comes first.
     */
    @Override
    public List<EpgSource> getByPlaylist(int playlistId) {
        final String _sql = "Select * from epg WHERE playlistId = ? ORDER BY priority";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
            final int _cursorIndexOfLastStatus = _cursor.getColumnIndexOrThrow("lastStatus");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
            final int _cursorIndexOfIsProviderEpg = _cursor.getColumnIndexOrThrow("isProviderEPG");
            // The capacity comes from getCount, so the list does not grow while it is being
            // filled.
            final List<EpgSource> _result = new ArrayList<EpgSource>(_cursor.getCount());
            // A new cursor sits before the first row, so moveToNext visits every row, including
            // the first.
            while (_cursor.moveToNext()) {
                final EpgSource _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                final int _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
                final String _tmpLastStatus;
                _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                final int _tmpIsProviderEpg;
                _tmpIsProviderEpg = _cursor.getInt(_cursorIndexOfIsProviderEpg);
                _item = new EpgSource(_tmpId, _tmpName, _tmpUrl, _tmpInterval, _tmpLastUpdate, _tmpLastStatus, _tmpPriority, _tmpIsProviderEpg, _tmpPlaylistId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EpgSource> getAll() {
        // Sorts by priority over all playlists, so rows from different playlists interleave by
        // value, and the SQL sets no order among equal values.
        final String _sql = "Select * from epg ORDER BY priority";
        // The argument is 0 because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
            final int _cursorIndexOfLastStatus = _cursor.getColumnIndexOrThrow("lastStatus");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
            final int _cursorIndexOfIsProviderEpg = _cursor.getColumnIndexOrThrow("isProviderEPG");
            final List<EpgSource> _result = new ArrayList<EpgSource>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EpgSource _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                final int _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getInt(_cursorIndexOfLastUpdate);
                final String _tmpLastStatus;
                _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final int _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
                final int _tmpIsProviderEpg;
                _tmpIsProviderEpg = _cursor.getInt(_cursorIndexOfIsProviderEpg);
                _item = new EpgSource(_tmpId, _tmpName, _tmpUrl, _tmpInterval, _tmpLastUpdate, _tmpLastStatus, _tmpPriority, _tmpIsProviderEpg, _tmpPlaylistId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
