/*
 * Stores and reads EPG programme rows in the epg_programmes table through Room: one bulk insert,
 * five scoped deletes and three row queries plus a count. Each write takes a compiled statement
 * (the insertion adapter or an acquired SharedSQLiteStatement), binds parameters by position and
 * runs inside a transaction. That transaction is marked successful only after the statement
 * finishes, so an exception rolls the work back. Each read builds a pooled RoomSQLiteQuery, runs
 * it on the same RoomDatabase, finds column indexes by name and copies each row into a new
 * EpgProgram. startDate is set on that object after construction. getFiltered and countFiltered
 * share one filter, so they can be paired for paging.
 */
package app.database.dao;

import android.database.Cursor;

import app.data.model.EpgProgram;

import java.util.ArrayList;
import java.util.List;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EpgProgrammeDaoImpl implements EpgProgrammeDao {
    private final RoomDatabase database;
    /**
     * Each SharedSQLiteStatement compiles its DELETE once and hands it out through acquire; every
     * caller returns it with release in a finally block so the compiled statement can be reused by
     * the next call.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByDateStatement;
    private final SharedSQLiteStatement deleteByEpgAndChannelStatement;
    private final SharedSQLiteStatement deleteByEpgStatement;
    private final SharedSQLiteStatement deleteFromTimeStatement;
    private final SharedSQLiteStatement deleteUpToTimeStatement;
    private final EntityInsertionAdapter<EpgProgram> insertionAdapter;

    public EpgProgrammeDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // The adapter writes one INSERT per entity and calls bind for each, using the column order
        // given in createQuery.
        this.insertionAdapter = new EntityInsertionAdapter<EpgProgram>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the database assigns the key. A
                // nonzero id is stored as given. With OR ABORT, a clash on it makes the statement
                // throw instead of replacing the existing row.
                return "INSERT OR ABORT INTO `epg_programmes`(`id`,`name`,`description`,`startDate`,`startTime`,`endTime`,`channelId`,`epgId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EpgProgram epgProgram) {
                // Parameter positions 1 to 9 must follow the column list in createQuery exactly;
                // moving a column there means renumbering every bind below.
                statement.bindLong(1, epgProgram.getId());
                // Android's bindString does not accept null, so every nullable String is bound
                // with bindNull instead.
                if (epgProgram.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, epgProgram.getName());
                }
                if (epgProgram.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, epgProgram.getDescription());
                }
                if (epgProgram.getStartDate() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, epgProgram.getStartDate());
                }
                // startTime, endTime, epgId and createdAt come from int getters, so they are
                // widened to long and never bound as NULL.
                statement.bindLong(5, epgProgram.getStartTime());
                statement.bindLong(6, epgProgram.getEndTime());
                if (epgProgram.getChannelId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, epgProgram.getChannelId());
                }
                statement.bindLong(8, epgProgram.getEpgId());
                statement.bindLong(9, epgProgram.getCreatedAt());
            }
        };
        // The scoped deletes bind epgId at position 1 and, where present, channelId at position 2,
        // matching the calling methods below.
        this.deleteByEpgStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programmes WHERE epgId = ?";
            }
        };
        this.deleteByEpgAndChannelStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ?";
            }
        };
        this.deleteFromTimeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ? AND startTime >= ?";
            }
        };
        this.deleteUpToTimeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ? AND startTime <= ?";
            }
        };
        this.deleteByDateStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ? AND startDate = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programmes";
            }
        };
    }

    @Override
    public void insertAll(List<EpgProgram> list) {
        // The whole list is inserted in one transaction. If any row aborts, the exception skips
        // setTransactionSuccessful and endTransaction rolls back every row already written by this
        // call. An empty list commits nothing.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void setFlagByName(String channelId, int epgId, int startTime) {
        // The statement is acquired before the transaction begins and released only after
        // endTransaction, so it goes back to its holder even when execution throws.
        SupportSQLiteStatement statement = this.deleteUpToTimeStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, epgId);
            // A null channelId is bound as NULL. Because channelId = NULL is never true in SQL,
            // such a call deletes nothing.
            if (channelId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, channelId);
            }
            // The comparison is inclusive: with startTime 1000, a programme starting at 1000 is
            // deleted and one starting at 1001 is kept.
            statement.bindLong(3, startTime);
            // The affected-row count returned here is discarded, so callers cannot tell whether
            // anything was removed.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteUpToTimeStatement.release(statement);
        }
    }

    @Override
    public void updateByNameAndPlaylistId(String channelId, int epgId, int startTime) {
        SupportSQLiteStatement statement = this.deleteFromTimeStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, epgId);
            if (channelId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, channelId);
            }
            // Deletes programmes starting at or after startTime. For example, with 1000 the rows
            // at 1000 and 1500 go and the row at 999 stays. A row at exactly the boundary is also
            // matched by setFlagByName.
            statement.bindLong(3, startTime);
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteFromTimeStatement.release(statement);
        }
    }

    @Override
    public void updateGroupByName(String channelId, int epgId, String startDate) {
        SupportSQLiteStatement statement = this.deleteByDateStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, epgId);
            if (channelId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, channelId);
            }
            // Deleting matches startDate by exact string equality, so a null startDate or one in a
            // different text form removes no rows.
            if (startDate == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, startDate);
            }
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByDateStatement.release(statement);
        }
    }

    @Override
    public void deleteByNameAndPlaylistId(String channelId, int epgId) {
        // Removes every programme of one channel within one epgId, whatever its date or time.
        SupportSQLiteStatement statement = this.deleteByEpgAndChannelStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, epgId);
            if (channelId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, channelId);
            }
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByEpgAndChannelStatement.release(statement);
        }
    }

    @Override
    public void deleteByPlaylistId(int epgId) {
        // Removes every programme stored under epgId, across all channels.
        SupportSQLiteStatement statement = this.deleteByEpgStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, epgId);
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByEpgStatement.release(statement);
        }
    }

    @Override
    public List<EpgProgram> getFiltered(int epgId, String startDate, int startTimeFrom, int startTimeTo, int limit, int offset) {
        // startTime falls in the half-open range [startTimeFrom, startTimeTo), and ORDER BY id
        // gives pages a fixed order. For example, limit 20 with offset 40 returns the 41st to 60th
        // matching rows. The 6 passed to acquire must equal the number of ? marks.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from epg_programmes WHERE epgId = ? AND startDate = ? AND startTime >= ? AND startTime < ? ORDER BY id LIMIT ? OFFSET ?", 6);
        query.bindLong(1, epgId);
        if (startDate == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, startDate);
        }
        query.bindLong(3, startTimeFrom);
        query.bindLong(4, startTimeTo);
        query.bindLong(5, limit);
        query.bindLong(6, offset);
        // The cursor is closed and the pooled query released in the finally block, whether mapping
        // succeeds or throws.
        Cursor cursor = this.database.query(query);
        try {
            // Column indexes are looked up once before the loop. getColumnIndexOrThrow fails fast
            // if the table lacks a column this mapping expects.
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int startDateColumn = cursor.getColumnIndexOrThrow("startDate");
            int startTimeColumn = cursor.getColumnIndexOrThrow("startTime");
            int endTimeColumn = cursor.getColumnIndexOrThrow("endTime");
            int channelIdColumn = cursor.getColumnIndexOrThrow("channelId");
            int epgIdColumn = cursor.getColumnIndexOrThrow("epgId");
            int createdAtColumn = cursor.getColumnIndexOrThrow("createdAt");
            // getCount sizes the list up front, so it does not grow while rows are added.
            ArrayList<EpgProgram> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumn);
                String string = cursor.getString(nameColumn);
                String string2 = cursor.getString(descriptionColumn);
                int startTime = cursor.getInt(startTimeColumn);
                int endTime = cursor.getInt(endTimeColumn);
                String string3 = cursor.getString(channelIdColumn);
                int programEpgId = cursor.getInt(epgIdColumn);
                int createdAt = cursor.getInt(createdAtColumn);
                EpgProgram epgProgram = new EpgProgram(id, string, string2, startTime, endTime, string3, programEpgId, createdAt);
                // The constructor takes no startDate, so it is copied from the row afterwards.
                // Without this step, returned programmes would have no startDate.
                epgProgram.setStartDate(cursor.getString(startDateColumn));
                arrayList.add(epgProgram);
            }
            return arrayList;
        } finally {
            // release returns the RoomSQLiteQuery to Room's shared pool, so it must not be touched
            // after this point.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<EpgProgram> getByCategory(String channelId, String startDate, int epgId) {
        // The arguments arrive as (channelId, startDate, epgId) but are bound in SQL order: epgId
        // at 1, startDate at 2, channelId at 3. Results are sorted by startTime.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from epg_programmes WHERE epgId = ? AND startDate = ? AND channelId = ? ORDER BY startTime", 3);
        query.bindLong(1, epgId);
        if (startDate == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, startDate);
        }
        if (channelId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, channelId);
        }
        Cursor cursor = this.database.query(query);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int startDateColumn = cursor.getColumnIndexOrThrow("startDate");
            int startTimeColumn = cursor.getColumnIndexOrThrow("startTime");
            int endTimeColumn = cursor.getColumnIndexOrThrow("endTime");
            int channelIdColumn = cursor.getColumnIndexOrThrow("channelId");
            int epgIdColumn = cursor.getColumnIndexOrThrow("epgId");
            int createdAtColumn = cursor.getColumnIndexOrThrow("createdAt");
            ArrayList<EpgProgram> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumn);
                String string = cursor.getString(nameColumn);
                String string2 = cursor.getString(descriptionColumn);
                int startTime = cursor.getInt(startTimeColumn);
                int endTime = cursor.getInt(endTimeColumn);
                String string3 = cursor.getString(channelIdColumn);
                int programEpgId = cursor.getInt(epgIdColumn);
                int createdAt = cursor.getInt(createdAtColumn);
                EpgProgram epgProgram = new EpgProgram(id, string, string2, startTime, endTime, string3, programEpgId, createdAt);
                epgProgram.setStartDate(cursor.getString(startDateColumn));
                arrayList.add(epgProgram);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public EpgProgram getOrCreate(int epgId, String startDate, String channelId, String name, int startTime, int endTime) {
        EpgProgram epgProgram;
        // All six values must match exactly. A null startDate, channelId or name binds NULL, which
        // equals nothing, so the method then returns null. It only queries and inserts nothing.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from epg_programmes WHERE epgId = ? AND startDate = ? AND channelId = ? AND startTime = ? AND name = ? AND endTime = ?", 6);
        query.bindLong(1, epgId);
        if (startDate == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, startDate);
        }
        if (channelId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, channelId);
        }
        query.bindLong(4, startTime);
        if (name == null) {
            query.bindNull(5);
        } else {
            query.bindString(5, name);
        }
        query.bindLong(6, endTime);
        Cursor cursor = this.database.query(query);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int startDateColumn = cursor.getColumnIndexOrThrow("startDate");
            int startTimeColumn = cursor.getColumnIndexOrThrow("startTime");
            int endTimeColumn = cursor.getColumnIndexOrThrow("endTime");
            int channelIdColumn = cursor.getColumnIndexOrThrow("channelId");
            int epgIdColumn = cursor.getColumnIndexOrThrow("epgId");
            int createdAtColumn = cursor.getColumnIndexOrThrow("createdAt");
            // If several rows match, only the first one the cursor returns is mapped; the rest are
            // ignored.
            if (cursor.moveToFirst()) {
                epgProgram = new EpgProgram(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getInt(startTimeColumn), cursor.getInt(endTimeColumn), cursor.getString(channelIdColumn), cursor.getInt(epgIdColumn), cursor.getInt(createdAtColumn));
                epgProgram.setStartDate(cursor.getString(startDateColumn));
            } else {
                // no matching programme
                epgProgram = null;
            }
            return epgProgram;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int countFiltered(int epgId, String startDate, int startTimeFrom, int startTimeTo) {
        // Uses the same WHERE clause as getFiltered without LIMIT and OFFSET, so it gives the
        // total for paging. For example, a count of 45 with limit 20 means offsets 0, 20 and 40.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select COUNT(*) from epg_programmes WHERE epgId = ? AND startDate = ? AND startTime >= ? AND startTime < ? ORDER BY id", 4);
        query.bindLong(1, epgId);
        if (startDate == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, startDate);
        }
        query.bindLong(3, startTimeFrom);
        query.bindLong(4, startTimeTo);
        Cursor cursor = this.database.query(query);
        try {
            // COUNT(*) returns one row even when nothing matches, so the 0 fallback covers only a
            // cursor that yields no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
