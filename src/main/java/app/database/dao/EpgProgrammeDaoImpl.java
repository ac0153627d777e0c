package app.database.dao;

import android.database.Cursor;

import app.data.model.EpgProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the epg_programmes table. Every delete and lookup is scoped by epgId, and most
 * also by channelId. A null channelId, startDate or name binds NULL and matches no row.
 */
public final class EpgProgrammeDaoImpl implements ItemDao2 {
    private final s2.f_2 database;
    private final s2.j_2 deleteAllStatement;
    private final s2.j_2 deleteByDateStatement;
    private final s2.j_2 deleteByEpgAndChannelStatement;
    private final s2.j_2 deleteByEpgStatement;
    private final s2.j_2 deleteFromTimeStatement;
    private final s2.j_2 deleteUpToTimeStatement;
    private final s2.c_2<EpgProgram> insertionAdapter;

    public EpgProgrammeDaoImpl(s2.f_2 roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new s2.c_2<EpgProgram>(roomDatabase) {
            @Override
            public String d() {
                // An id of 0 becomes NULL through nullif, so SQLite assigns a new id. A non-zero
                // id already present aborts the insert.
                return "INSERT OR ABORT INTO `epg_programmes`(`id`,`name`,`description`,`startDate`,`startTime`,`endTime`,`channelId`,`epgId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(v2.f_2 statement, EpgProgram epgProgram) {
                // Bind indexes 1 to 9 follow the column list in the INSERT above; keep them in
                // step with it.
                statement.c0(1, epgProgram.getId());
                if (epgProgram.getName() == null) {
                    statement.B(2);
                } else {
                    statement.t(2, epgProgram.getName());
                }
                if (epgProgram.getDescription() == null) {
                    statement.B(3);
                } else {
                    statement.t(3, epgProgram.getDescription());
                }
                if (epgProgram.getStartDate() == null) {
                    statement.B(4);
                } else {
                    statement.t(4, epgProgram.getStartDate());
                }
                statement.c0(5, epgProgram.getStartTime());
                statement.c0(6, epgProgram.getEndTime());
                if (epgProgram.getChannelId() == null) {
                    statement.B(7);
                } else {
                    statement.t(7, epgProgram.getChannelId());
                }
                statement.c0(8, epgProgram.getEpgId());
                statement.c0(9, epgProgram.getCreatedAt());
            }
        };
        this.deleteByEpgStatement = new s2.j_2(roomDatabase) {
            @Override
            public String d() {
                return "DELETE FROM epg_programmes WHERE epgId = ?";
            }
        };
        this.deleteByEpgAndChannelStatement = new s2.j_2(roomDatabase) {
            @Override
            public String d() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ?";
            }
        };
        this.deleteFromTimeStatement = new s2.j_2(roomDatabase) {
            @Override
            public String d() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ? AND startTime >= ?";
            }
        };
        this.deleteUpToTimeStatement = new s2.j_2(roomDatabase) {
            @Override
            public String d() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ? AND startTime <= ?";
            }
        };
        this.deleteByDateStatement = new s2.j_2(roomDatabase) {
            @Override
            public String d() {
                return "DELETE FROM epg_programmes WHERE epgId = ? AND channelId = ? AND startDate = ?";
            }
        };
        this.deleteAllStatement = new s2.j_2(roomDatabase) {
            @Override
            public String d() {
                return "DELETE FROM epg_programmes";
            }
        };
    }

    /**
     * The whole list goes through h() between b() and f(); q() runs only when h(list) returns
     * without throwing.
     */
    @Override
    public void insertAll(List<EpgProgram> list) {
        this.database.b();
        try {
            this.insertionAdapter.h(list);
            this.database.q();
        } finally {
            this.database.f();
        }
    }

    /**
     * Deletes this channel's programmes whose startTime is at or before startTime, inclusive.
     * epgId binds first, then channelId, unlike the argument order.
     */
    @Override
    public void setFlagByName(String channelId, int epgId, int startTime) {
        v2.f_2 statement = this.deleteUpToTimeStatement.a();
        this.database.b();
        try {
            statement.c0(1, epgId);
            if (channelId == null) {
                statement.B(2);
            } else {
                statement.t(2, channelId);
            }
            statement.c0(3, startTime);
            statement.v();
            this.database.q();
        } finally {
            this.database.f();
            this.deleteUpToTimeStatement.f(statement);
        }
    }

    /**
     * Deletes this channel's programmes starting at or after startTime. Together with the method
     * above, a programme starting exactly at startTime is removed by either one.
     */
    @Override
    public void updateByNameAndPlaylistId(String channelId, int epgId, int startTime) {
        v2.f_2 statement = this.deleteFromTimeStatement.a();
        this.database.b();
        try {
            statement.c0(1, epgId);
            if (channelId == null) {
                statement.B(2);
            } else {
                statement.t(2, channelId);
            }
            statement.c0(3, startTime);
            statement.v();
            this.database.q();
        } finally {
            this.database.f();
            this.deleteFromTimeStatement.f(statement);
        }
    }

    /**
     * Deletes this channel's programmes whose startDate equals the given string. The comparison is
     * textual, so the date must be written exactly as stored.
     */
    @Override
    public void updateGroupByName(String channelId, int epgId, String startDate) {
        v2.f_2 statement = this.deleteByDateStatement.a();
        this.database.b();
        try {
            statement.c0(1, epgId);
            if (channelId == null) {
                statement.B(2);
            } else {
                statement.t(2, channelId);
            }
            if (startDate == null) {
                statement.B(3);
            } else {
                statement.t(3, startDate);
            }
            statement.v();
            this.database.q();
        } finally {
            this.database.f();
            this.deleteByDateStatement.f(statement);
        }
    }

    /**
     * Deletes every programme of one channel within one epgId.
     */
    @Override
    public void deleteByNameAndPlaylistId(String channelId, int epgId) {
        v2.f_2 statement = this.deleteByEpgAndChannelStatement.a();
        this.database.b();
        try {
            statement.c0(1, epgId);
            if (channelId == null) {
                statement.B(2);
            } else {
                statement.t(2, channelId);
            }
            statement.v();
            this.database.q();
        } finally {
            this.database.f();
            this.deleteByEpgAndChannelStatement.f(statement);
        }
    }

    /**
     * Deletes every programme with this epgId, across all channels.
     */
    @Override
    public void deleteByPlaylistId(int epgId) {
        v2.f_2 statement = this.deleteByEpgStatement.a();
        this.database.b();
        try {
            statement.c0(1, epgId);
            statement.v();
            this.database.q();
        } finally {
            this.database.f();
            this.deleteByEpgStatement.f(statement);
        }
    }

    /**
     * Start times form a half-open range: startTimeFrom is included and startTimeTo is not.
     * Example: from 100 to 200 keeps 100 and 199 but drops 200. ORDER BY id keeps LIMIT and OFFSET
     * pages in a fixed order.
     */
    @Override
    public List<EpgProgram> getFiltered(int epgId, String startDate, int startTimeFrom, int startTimeTo, int limit, int offset) {
        s2.i_2 query = s2.i_2.F("Select * from epg_programmes WHERE epgId = ? AND startDate = ? AND startTime >= ? AND startTime < ? ORDER BY id LIMIT ? OFFSET ?", 6);
        query.c0(1, epgId);
        if (startDate == null) {
            query.B(2);
        } else {
            query.t(2, startDate);
        }
        query.c0(3, startTimeFrom);
        query.c0(4, startTimeTo);
        query.c0(5, limit);
        query.c0(6, offset);
        Cursor cursor = this.database.p(query);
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
                // startDate is not a constructor argument, so it is set after the programme is
                // built.
                epgProgram.setStartDate(cursor.getString(startDateColumn));
                arrayList.add(epgProgram);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.Q();
        }
    }

    /**
     * Returns one channel's programmes for one date, earliest startTime first. Parameters bind as
     * epgId, startDate, channelId, the reverse of the argument order.
     */
    @Override
    public List<EpgProgram> getByCategory(String channelId, String startDate, int epgId) {
        s2.i_2 query = s2.i_2.F("Select * from epg_programmes WHERE epgId = ? AND startDate = ? AND channelId = ? ORDER BY startTime", 3);
        query.c0(1, epgId);
        if (startDate == null) {
            query.B(2);
        } else {
            query.t(2, startDate);
        }
        if (channelId == null) {
            query.B(3);
        } else {
            query.t(3, channelId);
        }
        Cursor cursor = this.database.p(query);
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
            query.Q();
        }
    }

    /**
     * Looks up a programme matching all six fields exactly and returns the first such row, or
     * null. Nothing is inserted here.
     */
    @Override
    public EpgProgram getOrCreate(int epgId, String startDate, String channelId, String name, int startTime, int endTime) {
        EpgProgram epgProgram;
        s2.i_2 query = s2.i_2.F("Select * from epg_programmes WHERE epgId = ? AND startDate = ? AND channelId = ? AND startTime = ? AND name = ? AND endTime = ?", 6);
        query.c0(1, epgId);
        if (startDate == null) {
            query.B(2);
        } else {
            query.t(2, startDate);
        }
        if (channelId == null) {
            query.B(3);
        } else {
            query.t(3, channelId);
        }
        query.c0(4, startTime);
        if (name == null) {
            query.B(5);
        } else {
            query.t(5, name);
        }
        query.c0(6, endTime);
        Cursor cursor = this.database.p(query);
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
            query.Q();
        }
    }

    /**
     * Uses the same filter as getFiltered without LIMIT and OFFSET, so it gives the total across
     * all pages.
     */
    @Override
    public int countFiltered(int epgId, String startDate, int startTimeFrom, int startTimeTo) {
        s2.i_2 query = s2.i_2.F("Select COUNT(*) from epg_programmes WHERE epgId = ? AND startDate = ? AND startTime >= ? AND startTime < ? ORDER BY id", 4);
        query.c0(1, epgId);
        if (startDate == null) {
            query.B(2);
        } else {
            query.t(2, startDate);
        }
        query.c0(3, startTimeFrom);
        query.c0(4, startTimeTo);
        Cursor cursor = this.database.p(query);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.Q();
        }
    }
}
