/*
 * Defines the app's Room database file "tv_db". It has one abstract getter per DAO type, which
 * Room implements, and a process-wide singleton built on first use. The schema history is a chain
 * of 21 Migration objects, each raising the version by one, from 1 up to 22. When Room opens an
 * older file it runs the needed steps in order, so a file at version 5 runs every step from 5→6
 * through 21→22. Each step only issues raw SQL through execSQL, so the tables and indexes it
 * leaves must match what Room derives from the entity classes, or opening fails Room's schema
 * check.
 */
package com.zalvilin.databasemanager;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.dao.EpgChannelUpdateDao;
import app.database.dao.CategoryChannelDao;
import app.database.dao.CategoryDao;
import app.database.dao.ChannelDao;
import app.database.dao.VodCacheDao;
import app.database.dao.VodFavoriteDao;
import app.database.dao.NetworkShareDao;
import app.database.dao.ConfigDao;
import app.database.dao.EpgDao;
import app.database.dao.EpgProgrammeDao;
import app.database.dao.RecordingScheduleDao;
import app.database.dao.FavouriteDao;
import app.database.dao.RecordingDao;
import app.database.dao.RtcProgramDao;
import app.database.dao.SeriesCacheDao;
import app.database.dao.SeriesCategoryDao;
import app.database.dao.SeriesFavoriteDao;
import app.database.dao.SeriesHistoryDao;
import app.database.dao.VodCategoryDao;
import app.database.dao.VodHistoryDao;
import app.database.dao.PlaylistDao;
import app.database.dao.VpnLatencyDao;

public abstract class TVDatabase extends RoomDatabase {
    /**
     * Shared instance, written only inside the synchronized getDatabase.
     */
    private static TVDatabase instance;
    /**
     * Room implements each abstract getter from its declared return type, so the DAO handed back
     * is set by the type, not by the method name.
     */
    public abstract VodFavoriteDao getConfigDao();

    public abstract PlaylistDao getSeriesHistoryDao();

    public abstract VpnLatencyDao getSeriesFavoriteDao();

    public abstract FavouriteDao getFavouriteDao();

    public abstract EpgDao getEpgDao();

    public abstract CategoryChannelDao getVodFavoriteDao();

    public abstract EpgProgrammeDao getEpgProgrammeDao();

    public abstract NetworkShareDao getPlaylistDao();

    public abstract VodCacheDao getNetworkShareDao();

    public abstract VodCategoryDao getVodCategoryDao();

    public abstract RecordingDao getRecordingDao();

    public abstract CategoryDao getCategoryDao();

    public abstract VodHistoryDao getVodHistoryDao();

    public abstract ChannelDao getChannelDao();

    public abstract ConfigDao getWatchHistoryDao();

    public abstract EpgChannelUpdateDao getScheduleDao();

    public abstract SeriesCategoryDao getEpgChannelUpdateDao();

    public abstract RtcProgramDao getRtcProgramDao();

    public abstract SeriesFavoriteDao getVodCacheDao();

    public abstract SeriesCacheDao getVpnLatencyDao();

    public abstract SeriesHistoryDao getSeriesCacheDao();

    public abstract RecordingScheduleDao getRecordingScheduleDao();

    /**
     * The method is synchronized so that concurrent first calls build only one instance. It uses
     * the application context so that the singleton does not keep the caller's own context alive.
     */
    public static synchronized TVDatabase getDatabase(Context context) {
        if (instance == null) {
            // Each addMigrations call adds to the same set, so splitting the list into groups
            // matches one call with all 21. No destructive fallback is set here, so a file whose
            // version has no path to the target cannot be opened.
            instance = (TVDatabase) Room.databaseBuilder(context.getApplicationContext(), TVDatabase.class, "tv_db").addMigrations(migration1To2, migration2To3, migration3To4, migration4To5).addMigrations(migration5To6, migration6To7, migration7To8, migration8To9).addMigrations(migration9To10, migration10To11, migration11To12, migration12To13).addMigrations(migration13To14, migration14To15, migration15To16, migration16To17).addMigrations(migration17To18, migration18To19, migration19To20, migration20To21).addMigrations(migration21To22).build();
        }
        return instance;
    }
    static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows take the default 0; the UPDATE below must run after this, because it
            // writes the new column.
            database.execSQL("ALTER TABLE epg ADD COLUMN isProviderEPG INTEGER NOT NULL DEFAULT 0");
            // Only rows whose name is exactly one of these two strings get 1; every other epg row
            // keeps 0.
            database.execSQL("UPDATE epg SET isProviderEPG = 1 WHERE name = 'STALKER' OR name = 'XTREAM'");
        }
    };
    static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Composite index for lookups filtered by channelId and then epgId.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_epg_programmes ON epg_programmes(channelId, epgId)");
        }
    };
    static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows get an empty string, not NULL, for startDate.
            database.execSQL("ALTER TABLE epg_programmes ADD COLUMN startDate TEXT DEFAULT ''");
            // The old two-column index is dropped and replaced by one with startDate between
            // channelId and epgId, so lookups by channel and start date can use the index.
            database.execSQL("DROP INDEX IF EXISTS index_epg_programmes");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_epg_programmes_channelId_startDate_epgId ON epg_programmes(channelId, startDate, epgId)");
        }
    };
    static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Clears every programme row and sets lastUpdate to 0 on every epg row.
            database.execSQL("DELETE FROM epg_programmes");
            database.execSQL("UPDATE epg SET lastUpdate = 0");
        }
    };
    static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Removes only the config row whose name is INITIATED; other config rows stay.
            database.execSQL("DELETE FROM config WHERE name = 'INITIATED'");
        }
    };
    static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rows are deleted before the columns are added, so no row keeps the default 0 for
            // season, episode, duration or position.
            database.execSQL("DELETE FROM series_history");
            database.execSQL("ALTER TABLE series_history ADD COLUMN seasonNumber INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE series_history ADD COLUMN episodeNumber INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE series_history ADD COLUMN duration INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE series_history ADD COLUMN lastCurrentTime INTEGER NOT NULL DEFAULT 0");
        }
    };
    static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing schedules get 0 for firstStartDateTime.
            database.execSQL("ALTER TABLE recordingSchedules ADD COLUMN firstStartDateTime INTEGER NOT NULL DEFAULT 0");
        }
    };
    static final Migration migration8To9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Three nullable columns; existing playlists get NULL in each.
            database.execSQL("ALTER TABLE playlists ADD COLUMN appDeviceId1 TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN appDeviceId2 TEXT DEFAULT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN appDeviceId3 TEXT DEFAULT NULL");
        }
    };
    static final Migration migration9To10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // New table keyed by a text id; every column is NOT NULL, so each insert must supply
            // all six values.
            database.execSQL("CREATE TABLE networkShares(id TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, type TEXT NOT NULL, path TEXT NOT NULL, username TEXT NOT NULL, password TEXT NOT NULL);");
        }
    };
    static final Migration migration10To11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing playlists get NULL, and lastError stays NULL until something writes it.
            database.execSQL("ALTER TABLE playlists ADD COLUMN lastError TEXT DEFAULT NULL");
        }
    };
    static final Migration migration11To12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing playlists get 0 for manuallyDisabled.
            database.execSQL("ALTER TABLE playlists ADD COLUMN manuallyDisabled INTEGER NOT NULL DEFAULT 0");
        }
    };
    static final Migration migration12To13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Integer primary key; every other column is NOT NULL.
            database.execSQL("CREATE TABLE rtcPrograms(id INTEGER PRIMARY KEY NOT NULL, programId TEXT NOT NULL, channelId TEXT NOT NULL, startTime INTEGER NOT NULL, endTime INTEGER NOT NULL, playlistId INTEGER NOT NULL);");
        }
    };
    static final Migration migration13To14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // IF EXISTS makes the drop a no-op when the index is absent, so this step does not
            // fail on files without it.
            database.execSQL("DROP INDEX IF EXISTS index_rtcPrograms");
            // Unique across all five columns: two rows clash only if programId, channel, both
            // times and playlist all match.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_rtcPrograms_programId_channelId_startTime_endTime_playlistId ON rtcPrograms(programId, channelId, startTime, endTime, playlistId)");
        }
    };
    static final Migration migration14To15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new unique index leaves out programId. For example, two rows for channel A, the
            // same start and end and playlist 1, but with different programIds, now clash. If
            // existing rows already break that rule, CREATE UNIQUE INDEX fails and so does the
            // migration.
            database.execSQL("DROP INDEX IF EXISTS index_rtcPrograms_programId_channelId_startTime_endTime_playlistId");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_rtcPrograms_channelId_startTime_endTime_playlistId ON rtcPrograms(channelId, startTime, endTime, playlistId)");
        }
    };
    static final Migration migration15To16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite cannot add a UNIQUE constraint with ALTER TABLE, so the table is rebuilt:
            // create a copy, fill it, drop the old table and rename. ON CONFLICT REPLACE means
            // that if the old table held two rows with the same channelId and playlistId, the row
            // copied later replaces the earlier one.
            database.execSQL("CREATE TABLE channels_new (id TEXT NOT NULL,channelId TEXT,xmlTvId TEXT,name TEXT,number TEXT,cmd TEXT,categoryId TEXT,logo TEXT,catchupDuration INTEGER NOT NULL,playlistId INTEGER NOT NULL,PRIMARY KEY(id),UNIQUE(channelId, playlistId) ON CONFLICT REPLACE)");
            database.execSQL("INSERT INTO channels_new (id, channelId, xmlTvId, name, number, cmd, categoryId, logo, catchupDuration, playlistId) SELECT id, channelId, xmlTvId, name, number, cmd, categoryId, logo, catchupDuration, playlistId FROM channels");
            // The drop must follow the copy, or the rows would be lost.
            database.execSQL("DROP TABLE channels");
            database.execSQL("ALTER TABLE channels_new RENAME TO channels");
            // A named unique index on the same pair, added alongside the table-level constraint.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_channels_channelId_playlistId ON channels(channelId, playlistId)");
        }
    };
    static final Migration migration16To17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Composite key (cn, ip) with REPLACE: writing the same pair again overwrites its
            // latency instead of failing.
            database.execSQL("CREATE TABLE vpn_latencies (cn TEXT NOT NULL,ip TEXT NOT NULL,latency INTEGER NOT NULL,PRIMARY KEY(cn, ip) ON CONFLICT REPLACE)");
        }
    };
    static final Migration migration17To18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // One row per (epgId, channelId); a second write for the pair replaces its lastUpdate.
            database.execSQL("CREATE TABLE epg_channels_update (epgId INTEGER NOT NULL,channelId TEXT NOT NULL,lastUpdate INTEGER NOT NULL,PRIMARY KEY(epgId, channelId) ON CONFLICT REPLACE)");
        }
    };
    static final Migration migration18To19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The same three nullable columns go into four tables; existing rows get NULL in each.
            database.execSQL("ALTER TABLE vod_history ADD COLUMN genre TEXT");
            database.execSQL("ALTER TABLE vod_history ADD COLUMN rating REAL");
            database.execSQL("ALTER TABLE vod_history ADD COLUMN trailer TEXT");
            database.execSQL("ALTER TABLE series_history ADD COLUMN genre TEXT");
            database.execSQL("ALTER TABLE series_history ADD COLUMN rating REAL");
            database.execSQL("ALTER TABLE series_history ADD COLUMN trailer TEXT");
            database.execSQL("ALTER TABLE series_favorite ADD COLUMN genre TEXT");
            database.execSQL("ALTER TABLE series_favorite ADD COLUMN rating REAL");
            database.execSQL("ALTER TABLE series_favorite ADD COLUMN trailer TEXT");
            database.execSQL("ALTER TABLE vod_favorite ADD COLUMN genre TEXT");
            database.execSQL("ALTER TABLE vod_favorite ADD COLUMN rating REAL");
            database.execSQL("ALTER TABLE vod_favorite ADD COLUMN trailer TEXT");
        }
    };
    static final Migration migration19To20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Renames genre to genres in the same four tables, so a file that runs 18→19 and then
            // 19→20 ends with a genres column.
            database.execSQL("ALTER TABLE vod_history RENAME COLUMN genre TO genres");
            database.execSQL("ALTER TABLE series_history RENAME COLUMN genre TO genres");
            database.execSQL("ALTER TABLE series_favorite RENAME COLUMN genre TO genres");
            database.execSQL("ALTER TABLE vod_favorite RENAME COLUMN genre TO genres");
        }
    };
    static final Migration migration20To21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Keyed by (id, playlistId) with REPLACE, so one id can appear once per playlist, and
            // writing the same pair again overwrites that row.
            database.execSQL("CREATE TABLE vod_cache (id TEXT NOT NULL,name TEXT NOT NULL,image TEXT,duration INTEGER,added INTEGER,description TEXT,year INTEGER,tmdbId TEXT,genres TEXT,ratingImdb REAL,playlistId INTEGER NOT NULL,PRIMARY KEY(id, playlistId) ON CONFLICT REPLACE)");
        }
    };
    static final Migration migration21To22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Same shape and key rule as vod_cache, without the duration column.
            database.execSQL("CREATE TABLE series_cache (id TEXT NOT NULL,name TEXT NOT NULL,image TEXT,added INTEGER,description TEXT,year INTEGER,tmdbId TEXT,genres TEXT,ratingImdb REAL,playlistId INTEGER NOT NULL,PRIMARY KEY(id, playlistId) ON CONFLICT REPLACE)");
        }
    };
}
