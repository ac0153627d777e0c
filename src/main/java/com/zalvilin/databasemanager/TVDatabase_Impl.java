/*
 * Backs the TVDatabase Room database with a concrete schema of 22 SQLite tables and the objects
 * that read and write them. createOpenHelper builds a RoomOpenHelper whose delegate creates the
 * tables and indexes on a new file, drops them all when Room rebuilds, checks their shape after a
 * migration and passes create and open events to the registered callbacks.
 * createInvalidationTracker and clearAllTables name the same 22 tables, so adding or removing a
 * table means changing the create, drop, validate, tracker and clear lists together. Each DAO
 * getter builds its implementation once per database instance, passes the database in, and returns
 * that same object afterwards.
 */
package com.zalvilin.databasemanager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.EpgChannelUpdateDao;
import app.database.dao.CategoryChannelDao;
import app.database.dao.CategoryChannelDaoImpl;
import app.database.dao.CategoryDao;
import app.database.dao.CategoryDaoImpl;
import app.database.dao.ChannelDao;
import app.database.dao.VodCacheDao;
import app.database.dao.VodFavoriteDao;
import app.database.dao.NetworkShareDao;
import app.database.dao.ChannelDaoImpl;
import app.database.dao.ConfigDao;
import app.database.dao.ConfigDaoImpl;
import app.database.dao.EpgChannelUpdateDaoImpl;
import app.database.dao.EpgDaoImpl;
import app.database.dao.EpgProgrammeDaoImpl;
import app.database.dao.FavouriteDaoImpl;
import app.database.dao.EpgDao;
import app.database.dao.EpgProgrammeDao;
import app.database.dao.RecordingScheduleDao;
import app.database.dao.NetworkShareDaoImpl;
import app.database.dao.FavouriteDao;
import app.database.dao.RecordingDao;
import app.database.dao.PlaylistDaoImpl;
import app.database.dao.RtcProgramDao;
import app.database.dao.RecordingDaoImpl;
import app.database.dao.RtcProgramDaoImpl;
import app.database.dao.RecordingScheduleDaoImpl;
import app.database.dao.SeriesCacheDao;
import app.database.dao.SeriesCacheDaoImpl;
import app.database.dao.SeriesCategoryDao;
import app.database.dao.SeriesCategoryDaoImpl;
import app.database.dao.SeriesFavoriteDao;
import app.database.dao.SeriesFavoriteDaoImpl;
import app.database.dao.SeriesHistoryDao;
import app.database.dao.SeriesHistoryDaoImpl;
import app.database.dao.PlaylistDao;
import app.database.dao.VodCacheDaoImpl;
import app.database.dao.VodCategoryDao;
import app.database.dao.VodCategoryDaoImpl;
import app.database.dao.VodHistoryDao;
import app.database.dao.VodFavoriteDaoImpl;
import app.database.dao.VodHistoryDaoImpl;
import app.database.dao.VpnLatencyDao;
import app.database.dao.VpnLatencyDaoImpl;

/**
 * Concrete TVDatabase: Room calls createOpenHelper and createInvalidationTracker while the
 * database is being built, and the rest of the program calls the DAO getters and clearAllTables.
 * Every lazily built DAO reference in this class uses this same instance as its lock.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TVDatabase_Impl extends TVDatabase {
    // Holds the CategoryDao that getCategoryDao builds as a CategoryDaoImpl, and stays null until
    // that first call. Every DAO field here is volatile, so a thread that reads it as non-null
    // outside the lock also sees the fully constructed object.
    private volatile CategoryDao categoryDao;

    // Holds the CategoryChannelDao that getVodFavoriteDao builds as a CategoryChannelDaoImpl. It
    // stays null until that getter first runs.
    private volatile CategoryChannelDao vodFavoriteDao;

    // Filled by getChannelDao with a ChannelDaoImpl.
    private volatile ChannelDao channelDao;

    // Holds the ConfigDao that getWatchHistoryDao builds as a ConfigDaoImpl. It stays null until
    // that getter first runs.
    private volatile ConfigDao watchHistoryDao;

    // Filled by getEpgDao with an EpgDaoImpl.
    private volatile EpgDao epgDao;

    // Holds the EpgChannelUpdateDao that getScheduleDao builds as an EpgChannelUpdateDaoImpl. It
    // stays null until that getter first runs.
    private volatile EpgChannelUpdateDao scheduleDao;

    // Filled by getEpgProgrammeDao with an EpgProgrammeDaoImpl.
    private volatile EpgProgrammeDao epgProgrammeDao;

    // Filled by getFavouriteDao with a FavouriteDaoImpl.
    private volatile FavouriteDao favoriteDao;

    // Holds the NetworkShareDao that getPlaylistDao builds as a NetworkShareDaoImpl. It stays null
    // until that getter first runs.
    private volatile NetworkShareDao playlistDao;

    // Holds the PlaylistDao that getSeriesHistoryDao builds as a PlaylistDaoImpl. It stays null
    // until that getter first runs.
    private volatile PlaylistDao seriesHistoryDao;

    // Filled by getRecordingDao with a RecordingDaoImpl.
    private volatile RecordingDao recordingDao;

    // Filled by getRecordingScheduleDao with a RecordingScheduleDaoImpl.
    private volatile RecordingScheduleDao recordingScheduleDao;

    // Filled by getRtcProgramDao with an RtcProgramDaoImpl.
    private volatile RtcProgramDao rtcProgramDao;

    // Holds the SeriesCacheDao that getVpnLatencyDao builds as a SeriesCacheDaoImpl. It stays null
    // until that getter first runs.
    private volatile SeriesCacheDao vpnLatencyDao;

    // Holds the SeriesCategoryDao that getEpgChannelUpdateDao builds as a SeriesCategoryDaoImpl.
    // It stays null until that getter first runs.
    private volatile SeriesCategoryDao epgChannelUpdateDao;

    // Holds the SeriesFavoriteDao that getVodCacheDao builds as a SeriesFavoriteDaoImpl. It stays
    // null until that getter first runs.
    private volatile SeriesFavoriteDao vodCacheDao;

    // Holds the SeriesHistoryDao that getSeriesCacheDao builds as a SeriesHistoryDaoImpl. It stays
    // null until that getter first runs.
    private volatile SeriesHistoryDao seriesCacheDao;

    // Holds the VodCacheDao that getNetworkShareDao builds as a VodCacheDaoImpl. It stays null
    // until that getter first runs.
    private volatile VodCacheDao networkShareDao;

    // Filled by getVodCategoryDao with a VodCategoryDaoImpl.
    private volatile VodCategoryDao vodCategoryDao;

    // Holds the VodFavoriteDao that getConfigDao builds as a VodFavoriteDaoImpl. It stays null
    // until that getter first runs.
    private volatile VodFavoriteDao configDao;

    // Holds the VpnLatencyDao that getSeriesFavoriteDao builds as a VpnLatencyDaoImpl. It stays
    // null until that getter first runs.
    private volatile VpnLatencyDao seriesFavoriteDao;

    // Holds the VodHistoryDao that getVodHistoryDao builds as a VodHistoryDaoImpl. It stays null
    // until that getter first runs.
    private volatile VodHistoryDao vodHistoryDao;

    // Room calls this while it builds the database and keeps the returned helper. The delegate
    // methods defined inside do not run here; they run later, when the helper opens the file and
    // finds it new, older than the schema, or current.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate is built with 22, which becomes the callback's version; the SQLite open
        // helper compares that number with the version stored in the file to choose between
        // create, upgrade and a plain open. The two strings after the delegate are the identity
        // hash that RoomOpenHelper checks against room_master_table on open, and a second hash it
        // also accepts in that check.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(22) {
            // Builds the whole current schema. Room calls it on a new file, and again after
            // dropAllTables when it rebuilds instead of migrating. Every CREATE TABLE uses IF NOT
            // EXISTS, so a table that is already there keeps whatever shape it has.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Categories are keyed by the TEXT id alone. hidden, isCustom, priority, censored
                // and playlistId are INTEGER NOT NULL, so a row can never be stored with them
                // missing. playlistId has no REFERENCES clause, and no table in this schema
                // declares a foreign key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `categoryId` TEXT, `name` TEXT, `customName` TEXT, `logo` TEXT, `hidden` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `censored` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Rows link a nullable categoryId to a nullable channelId. The AUTOINCREMENT id is
                // the only key, so the same pair can be stored twice for one playlist.
                db.execSQL("CREATE TABLE IF NOT EXISTS `category_channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` TEXT, `channelId` TEXT, `playlistId` INTEGER NOT NULL)");
                // Channels are keyed by the TEXT id. The index created next makes each pair of
                // channelId and playlistId unique as well.
                db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` TEXT NOT NULL, `channelId` TEXT, `xmlTvId` TEXT, `name` TEXT, `number` TEXT, `cmd` TEXT, `categoryId` TEXT, `logo` TEXT, `catchupDuration` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // This has no IF NOT EXISTS because createAllTables is reached on a new file or
                // after dropAllTables, and SQLite drops a table's indexes along with it. Example:
                // a second row with channelId "7" and playlistId 1 violates the index, and what
                // happens then depends on the insert's conflict handling; "7" under playlistId 2
                // is allowed. A unique index in SQLite treats NULLs as distinct, so rows with a
                // null channelId never collide.
                db.execSQL("CREATE UNIQUE INDEX `index_channels_channelId_playlistId` ON `channels` (`channelId`, `playlistId`)");
                // Key/value rows keyed by name. value may be null, and a second row with the same
                // name violates the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
                // EPG source rows get an AUTOINCREMENT id. interval, lastUpdate, priority,
                // playlistId and isProviderEPG are NOT NULL integers, and lastStatus is nullable
                // text.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `url` TEXT, `interval` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL, `lastStatus` TEXT, `priority` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `isProviderEPG` INTEGER NOT NULL)");
                // Stores one lastUpdate per pair of epgId and channelId. With the composite key,
                // rows (3, "a") and (3, "b") can coexist, but a second (3, "a") cannot.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_channels_update` (`epgId` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`epgId`, `channelId`))");
                // Programme rows store start and end as NOT NULL integers, and startDate as
                // nullable TEXT. Nothing ties epgId or channelId to other tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_programmes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `description` TEXT, `startDate` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `channelId` TEXT, `epgId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
                // Non-unique index with the columns in the order channelId, startDate, epgId.
                // SQLite can use it for lookups that fix channelId, with or without startDate. A
                // lookup on epgId alone does not match its leading column. Duplicate programmes
                // are allowed.
                db.execSQL("CREATE  INDEX `index_epg_programmes_channelId_startDate_epgId` ON `epg_programmes` (`channelId`, `startDate`, `epgId`)");
                // Favourites hold only an AUTOINCREMENT id and a nullable channelId. Nothing
                // prevents the same channelId from being stored more than once.
                db.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelId` TEXT)");
                // All six columns are NOT NULL, including username and password, so every share
                // must be stored with a non-null value in each. The TEXT id is the only key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `networkShares` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `path` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Playlists use an AUTOINCREMENT INTEGER id. active, manuallyDisabled, lastSync,
                // lastVODSync, lastSeriesSync and expiresAt are NOT NULL, so the entity must
                // supply each of them even before any sync. The three appDeviceId columns and
                // lastError may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `type` TEXT, `url` TEXT, `username` TEXT, `password` TEXT, `mac` TEXT, `active` INTEGER NOT NULL, `manuallyDisabled` INTEGER NOT NULL, `lastSync` INTEGER NOT NULL, `lastVODSync` INTEGER NOT NULL, `lastSeriesSync` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `playbackMethod` TEXT, `bufferSize` TEXT, `appDeviceId1` TEXT, `appDeviceId2` TEXT, `appDeviceId3` TEXT, `lastError` TEXT)");
                // duration, startTime, RecordingScheduleId and playlistId are NOT NULL integers.
                // RecordingScheduleId keeps its capital R, and validateMigration expects that
                // exact spelling, so renaming the column means changing both places.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT, `channelId` TEXT, `programmeId` TEXT, `cmd` TEXT, `name` TEXT, `description` TEXT, `status` TEXT, `duration` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `channelName` TEXT, `imageUrl` TEXT, `RecordingScheduleId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)");
                // Schedule rows require firstStartDateTime, startTime, duration and playlistId,
                // while days, imageUrl and the channel fields are nullable TEXT.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recordingSchedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `firstStartDateTime` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `days` TEXT, `imageUrl` TEXT, `channelId` TEXT, `channelName` TEXT, `channelCmd` TEXT, `playlistId` INTEGER NOT NULL)");
                // Here programId and channelId are TEXT NOT NULL, unlike most other tables, where
                // channelId is nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS `rtcPrograms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `programId` TEXT NOT NULL, `channelId` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)");
                // Unique over (channelId, startTime, endTime, playlistId). Two rows for channel
                // "c1" from 100 to 200 in playlist 1 collide, but the same span in playlist 2 does
                // not. programId is not part of the index, so two different programIds over the
                // same span and channel also collide.
                db.execSQL("CREATE UNIQUE INDEX `index_rtcPrograms_channelId_startTime_endTime_playlistId` ON `rtcPrograms` (`channelId`, `startTime`, `endTime`, `playlistId`)");
                // Keyed by (id, playlistId), so one id may appear once for each playlist. added,
                // year and ratingImdb are nullable here, while series_history declares year NOT
                // NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `series_cache` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `image` TEXT, `added` INTEGER, `description` TEXT, `year` INTEGER, `tmdbId` TEXT, `genres` TEXT, `ratingImdb` REAL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`id`, `playlistId`))");
                // `order` is an SQL keyword, so it must be quoted wherever SQL names it, as the
                // backticks do here.
                db.execSQL("CREATE TABLE IF NOT EXISTS `series_categories` (`id` TEXT NOT NULL, `categoryId` TEXT, `name` TEXT, `order` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // History rows require seasonNumber, episodeNumber, duration, lastCurrentTime,
                // addedAt, createdAt and updatedAt. The only key is the AUTOINCREMENT id, so
                // several rows can exist for the same serieId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `series_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serieId` TEXT, `name` TEXT, `description` TEXT, `image` TEXT, `year` INTEGER NOT NULL, `tmdbId` TEXT, `cmd` TEXT, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `lastCurrentTime` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `genres` TEXT, `rating` REAL, `trailer` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)");
                // Same columns as series_history except seasonNumber, episodeNumber, duration,
                // lastCurrentTime and updatedAt. Repeated serieId values are likewise possible.
                db.execSQL("CREATE TABLE IF NOT EXISTS `series_favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serieId` TEXT, `name` TEXT, `description` TEXT, `image` TEXT, `year` INTEGER NOT NULL, `tmdbId` TEXT, `cmd` TEXT, `addedAt` INTEGER NOT NULL, `genres` TEXT, `rating` REAL, `trailer` TEXT, `createdAt` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)");
                // One latency per pair of cn and ip; both are TEXT NOT NULL and together form the
                // primary key, in that order.
                db.execSQL("CREATE TABLE IF NOT EXISTS `vpn_latencies` (`cn` TEXT NOT NULL, `ip` TEXT NOT NULL, `latency` INTEGER NOT NULL, PRIMARY KEY(`cn`, `ip`))");
                // Same shape as series_categories, including the quoted `order` column and the
                // single TEXT key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `vod_categories` (`id` TEXT NOT NULL, `categoryId` TEXT, `name` TEXT, `order` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Same layout as series_cache plus a nullable duration. It is also keyed by (id,
                // playlistId).
                db.execSQL("CREATE TABLE IF NOT EXISTS `vod_cache` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `image` TEXT, `duration` INTEGER, `added` INTEGER, `description` TEXT, `year` INTEGER, `tmdbId` TEXT, `genres` TEXT, `ratingImdb` REAL, `playlistId` INTEGER NOT NULL, PRIMARY KEY(`id`, `playlistId`))");
                // Film history rows require duration, addedAt, lastCurrentTime, createdAt and
                // updatedAt. There are no season or episode columns, and the only key is the
                // AUTOINCREMENT id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `vod_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vodId` TEXT, `name` TEXT, `description` TEXT, `image` TEXT, `year` INTEGER NOT NULL, `tmdbId` TEXT, `cmd` TEXT, `duration` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `genres` TEXT, `rating` REAL, `trailer` TEXT, `lastCurrentTime` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)");
                // Same columns as vod_history except lastCurrentTime and updatedAt.
                db.execSQL("CREATE TABLE IF NOT EXISTS `vod_favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vodId` TEXT, `name` TEXT, `description` TEXT, `image` TEXT, `year` INTEGER NOT NULL, `tmdbId` TEXT, `cmd` TEXT, `duration` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `genres` TEXT, `rating` REAL, `trailer` TEXT, `createdAt` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL)");
                // Room's bookkeeping table holds the identity hash that the helper compares on
                // later opens. It is left out of dropAllTables, the tracker and clearAllTables, so
                // clearing or rebuilding the data tables does not remove it.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id keeps exactly one row, so writing again after
                // a rebuild overwrites the hash instead of adding a row. The text must equal the
                // identity hash passed to RoomOpenHelper below; otherwise Room refuses the file
                // when it next opens it.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ae4adeaad7552b2941b836d8451cdab3\")");
            }

            // Drops the 22 data tables. Room calls this before createAllTables when it rebuilds
            // instead of migrating, and all stored rows are lost. A table added to the schema must
            // also be added here, or it would survive the rebuild and keep its old shape because
            // of IF NOT EXISTS.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `categories`");
                db.execSQL("DROP TABLE IF EXISTS `category_channels`");
                db.execSQL("DROP TABLE IF EXISTS `channels`");
                db.execSQL("DROP TABLE IF EXISTS `config`");
                db.execSQL("DROP TABLE IF EXISTS `epg`");
                db.execSQL("DROP TABLE IF EXISTS `epg_channels_update`");
                db.execSQL("DROP TABLE IF EXISTS `epg_programmes`");
                db.execSQL("DROP TABLE IF EXISTS `favourites`");
                db.execSQL("DROP TABLE IF EXISTS `networkShares`");
                db.execSQL("DROP TABLE IF EXISTS `playlists`");
                db.execSQL("DROP TABLE IF EXISTS `recordings`");
                db.execSQL("DROP TABLE IF EXISTS `recordingSchedules`");
                db.execSQL("DROP TABLE IF EXISTS `rtcPrograms`");
                db.execSQL("DROP TABLE IF EXISTS `series_cache`");
                db.execSQL("DROP TABLE IF EXISTS `series_categories`");
                db.execSQL("DROP TABLE IF EXISTS `series_history`");
                db.execSQL("DROP TABLE IF EXISTS `series_favorite`");
                db.execSQL("DROP TABLE IF EXISTS `vpn_latencies`");
                db.execSQL("DROP TABLE IF EXISTS `vod_categories`");
                db.execSQL("DROP TABLE IF EXISTS `vod_cache`");
                db.execSQL("DROP TABLE IF EXISTS `vod_history`");
                db.execSQL("DROP TABLE IF EXISTS `vod_favorite`");
            }

            // Runs once the tables exist in a newly created file. It passes the new database to
            // each registered RoomDatabase.Callback in registration order.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no callback was registered on the builder, so the loop
                // is skipped instead of failing.
                if (TVDatabase_Impl.this.mCallbacks != null) {
                    // Index-based loop that reads the size once. Every callback receives the same
                    // connection that createAllTables just used.
                    for (int _i = 0, _size = TVDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        TVDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // Runs on every open, after RoomOpenHelper has checked the identity hash. The
            // connection is published and change tracking is set up before user callbacks run, so
            // a callback that goes through the database already finds both in place.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open connection in RoomDatabase's field, which other RoomDatabase
                // methods read; for example, isOpen uses it.
                TVDatabase_Impl.this.mDatabase = db;
                // Lets the InvalidationTracker prepare on this connection so that writes to the
                // tables listed in createInvalidationTracker reach observers.
                TVDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Same callback walk as in onCreate, this time for onOpen.
                if (TVDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = TVDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        TVDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // Room calls this after it has run migrations on an older file. For each table it
            // builds the expected TableInfo, reads the actual one from the file, and throws
            // IllegalStateException at the first difference, with both descriptions in the
            // message. Tables are checked in the same order as createAllTables, so one failure
            // reports only the earliest table that does not match.
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // The Column arguments are name, declared type, whether the column is NOT NULL,
                // and its position in the primary key, which is 0 when the column is not part of
                // it. The capacity 10 is this table's column count and only sizes the map.
                final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(10);
                // Position 1 of a one-column key, matching PRIMARY KEY(`id`). notNull is true
                // because of TEXT NOT NULL in the CREATE statement.
                _columnsCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
                _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsCategories.put("customName", new TableInfo.Column("customName", "TEXT", false, 0));
                _columnsCategories.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                // INTEGER NOT NULL in createAllTables appears here as notNull true. Changing NOT
                // NULL on only one side makes the comparison below fail.
                _columnsCategories.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0));
                _columnsCategories.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 0));
                _columnsCategories.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
                _columnsCategories.put("censored", new TableInfo.Column("censored", "INTEGER", true, 0));
                _columnsCategories.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                // Empty because no table in this schema declares a foreign key. Every table
                // checked below uses the same empty set.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
                // categories has no index, so the expected set is empty.
                final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
                // Expected description built from the maps above; its name must match the CREATE
                // TABLE name.
                final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
                final TableInfo _existingCategories = TableInfo.read(db, "categories");
                // Any difference in a column's type, nullability or key position, or a missing or
                // extra column, ends here with an exception. The message prints the expected and
                // the found description side by side.
                if (!_infoCategories.equals(_existingCategories)) {
                    throw new IllegalStateException("Migration didn't properly handle categories(com.zalvilin.databasemanager.entity.Category).\n"
                            + " Expected:\n" + _infoCategories + "\n"
                            + " Found:\n" + _existingCategories);
                }
                // category_channels expects 4 columns, and only id has a key position.
                final HashMap<String, TableInfo.Column> _columnsCategoryChannels = new HashMap<String, TableInfo.Column>(4);
                // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL is expected as type INTEGER, notNull
                // true and key position 1.
                _columnsCategoryChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsCategoryChannels.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
                _columnsCategoryChannels.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
                _columnsCategoryChannels.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryChannels = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCategoryChannels = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCategoryChannels = new TableInfo("category_channels", _columnsCategoryChannels, _foreignKeysCategoryChannels, _indicesCategoryChannels);
                final TableInfo _existingCategoryChannels = TableInfo.read(db, "category_channels");
                if (!_infoCategoryChannels.equals(_existingCategoryChannels)) {
                    throw new IllegalStateException("Migration didn't properly handle category_channels(com.zalvilin.databasemanager.entity.CategoryChannel).\n"
                            + " Expected:\n" + _infoCategoryChannels + "\n"
                            + " Found:\n" + _existingCategoryChannels);
                }
                // channels expects 10 columns, and id alone forms the key.
                final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(10);
                _columnsChannels.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsChannels.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
                _columnsChannels.put("xmlTvId", new TableInfo.Column("xmlTvId", "TEXT", false, 0));
                _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsChannels.put("number", new TableInfo.Column("number", "TEXT", false, 0));
                _columnsChannels.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0));
                _columnsChannels.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
                _columnsChannels.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsChannels.put("catchupDuration", new TableInfo.Column("catchupDuration", "INTEGER", true, 0));
                _columnsChannels.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannels = new HashSet<TableInfo.ForeignKey>(0);
                // channels is the first table here with an index to compare, so this set holds one
                // entry.
                final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(1);
                // Index arguments are name, unique flag and column list. The name, true and the
                // order channelId then playlistId must match the CREATE UNIQUE INDEX statement in
                // createAllTables.
                _indicesChannels.add(new TableInfo.Index("index_channels_channelId_playlistId", true, Arrays.asList("channelId", "playlistId")));
                final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
                final TableInfo _existingChannels = TableInfo.read(db, "channels");
                if (!_infoChannels.equals(_existingChannels)) {
                    throw new IllegalStateException("Migration didn't properly handle channels(com.zalvilin.databasemanager.entity.Channel).\n"
                            + " Expected:\n" + _infoChannels + "\n"
                            + " Found:\n" + _existingChannels);
                }
                // config expects two columns, with name as the key at position 1.
                final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(2);
                _columnsConfig.put("name", new TableInfo.Column("name", "TEXT", true, 1));
                _columnsConfig.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysConfig = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesConfig = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoConfig = new TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
                final TableInfo _existingConfig = TableInfo.read(db, "config");
                if (!_infoConfig.equals(_existingConfig)) {
                    throw new IllegalStateException("Migration didn't properly handle config(com.zalvilin.databasemanager.entity.Config).\n"
                            + " Expected:\n" + _infoConfig + "\n"
                            + " Found:\n" + _existingConfig);
                }
                // epg expects 9 columns, and the AUTOINCREMENT id is the only key.
                final HashMap<String, TableInfo.Column> _columnsEpg = new HashMap<String, TableInfo.Column>(9);
                _columnsEpg.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsEpg.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsEpg.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsEpg.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
                _columnsEpg.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0));
                _columnsEpg.put("lastStatus", new TableInfo.Column("lastStatus", "TEXT", false, 0));
                _columnsEpg.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
                _columnsEpg.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                _columnsEpg.put("isProviderEPG", new TableInfo.Column("isProviderEPG", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEpg = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEpg = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEpg = new TableInfo("epg", _columnsEpg, _foreignKeysEpg, _indicesEpg);
                final TableInfo _existingEpg = TableInfo.read(db, "epg");
                if (!_infoEpg.equals(_existingEpg)) {
                    throw new IllegalStateException("Migration didn't properly handle epg(com.zalvilin.databasemanager.entity.EPG).\n"
                            + " Expected:\n" + _infoEpg + "\n"
                            + " Found:\n" + _existingEpg);
                }
                // epg_channels_update expects a key made of two columns.
                final HashMap<String, TableInfo.Column> _columnsEpgChannelsUpdate = new HashMap<String, TableInfo.Column>(3);
                // epgId is position 1 of the composite key.
                _columnsEpgChannelsUpdate.put("epgId", new TableInfo.Column("epgId", "INTEGER", true, 1));
                // Position 2: PRIMARY KEY(`epgId`, `channelId`) gives positions 1 and 2 in that
                // order. Swapping the order in the CREATE statement swaps them and fails this
                // check.
                _columnsEpgChannelsUpdate.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 2));
                _columnsEpgChannelsUpdate.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEpgChannelsUpdate = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEpgChannelsUpdate = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEpgChannelsUpdate = new TableInfo("epg_channels_update", _columnsEpgChannelsUpdate, _foreignKeysEpgChannelsUpdate, _indicesEpgChannelsUpdate);
                final TableInfo _existingEpgChannelsUpdate = TableInfo.read(db, "epg_channels_update");
                if (!_infoEpgChannelsUpdate.equals(_existingEpgChannelsUpdate)) {
                    throw new IllegalStateException("Migration didn't properly handle epg_channels_update(com.zalvilin.databasemanager.entity.EPGChannelUpdate).\n"
                            + " Expected:\n" + _infoEpgChannelsUpdate + "\n"
                            + " Found:\n" + _existingEpgChannelsUpdate);
                }
                // epg_programmes expects 9 columns and one non-unique index.
                final HashMap<String, TableInfo.Column> _columnsEpgProgrammes = new HashMap<String, TableInfo.Column>(9);
                _columnsEpgProgrammes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsEpgProgrammes.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsEpgProgrammes.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsEpgProgrammes.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0));
                _columnsEpgProgrammes.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsEpgProgrammes.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
                _columnsEpgProgrammes.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
                _columnsEpgProgrammes.put("epgId", new TableInfo.Column("epgId", "INTEGER", true, 0));
                _columnsEpgProgrammes.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEpgProgrammes = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEpgProgrammes = new HashSet<TableInfo.Index>(1);
                // unique is false to match the plain CREATE INDEX. The columns channelId,
                // startDate and epgId are compared in the order given.
                _indicesEpgProgrammes.add(new TableInfo.Index("index_epg_programmes_channelId_startDate_epgId", false, Arrays.asList("channelId", "startDate", "epgId")));
                final TableInfo _infoEpgProgrammes = new TableInfo("epg_programmes", _columnsEpgProgrammes, _foreignKeysEpgProgrammes, _indicesEpgProgrammes);
                final TableInfo _existingEpgProgrammes = TableInfo.read(db, "epg_programmes");
                if (!_infoEpgProgrammes.equals(_existingEpgProgrammes)) {
                    throw new IllegalStateException("Migration didn't properly handle epg_programmes(com.zalvilin.databasemanager.entity.EPGProgramme).\n"
                            + " Expected:\n" + _infoEpgProgrammes + "\n"
                            + " Found:\n" + _existingEpgProgrammes);
                }
                // favourites expects two columns, the id key and the nullable channelId.
                final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(2);
                _columnsFavourites.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsFavourites.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFavourites = new TableInfo("favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
                final TableInfo _existingFavourites = TableInfo.read(db, "favourites");
                if (!_infoFavourites.equals(_existingFavourites)) {
                    throw new IllegalStateException("Migration didn't properly handle favourites(com.zalvilin.databasemanager.entity.Favourite).\n"
                            + " Expected:\n" + _infoFavourites + "\n"
                            + " Found:\n" + _existingFavourites);
                }
                // notNull is true for all six columns, matching the NOT NULL on each one in
                // createAllTables.
                final HashMap<String, TableInfo.Column> _columnsNetworkShares = new HashMap<String, TableInfo.Column>(6);
                _columnsNetworkShares.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsNetworkShares.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsNetworkShares.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                _columnsNetworkShares.put("path", new TableInfo.Column("path", "TEXT", true, 0));
                _columnsNetworkShares.put("username", new TableInfo.Column("username", "TEXT", true, 0));
                _columnsNetworkShares.put("password", new TableInfo.Column("password", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkShares = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNetworkShares = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNetworkShares = new TableInfo("networkShares", _columnsNetworkShares, _foreignKeysNetworkShares, _indicesNetworkShares);
                final TableInfo _existingNetworkShares = TableInfo.read(db, "networkShares");
                if (!_infoNetworkShares.equals(_existingNetworkShares)) {
                    throw new IllegalStateException("Migration didn't properly handle networkShares(com.zalvilin.databasemanager.entity.NetworkShare).\n"
                            + " Expected:\n" + _infoNetworkShares + "\n"
                            + " Found:\n" + _existingNetworkShares);
                }
                // playlists expects 19 columns, the same count as series_history.
                final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(19);
                _columnsPlaylists.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPlaylists.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsPlaylists.put("type", new TableInfo.Column("type", "TEXT", false, 0));
                _columnsPlaylists.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsPlaylists.put("username", new TableInfo.Column("username", "TEXT", false, 0));
                _columnsPlaylists.put("password", new TableInfo.Column("password", "TEXT", false, 0));
                _columnsPlaylists.put("mac", new TableInfo.Column("mac", "TEXT", false, 0));
                _columnsPlaylists.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
                _columnsPlaylists.put("manuallyDisabled", new TableInfo.Column("manuallyDisabled", "INTEGER", true, 0));
                _columnsPlaylists.put("lastSync", new TableInfo.Column("lastSync", "INTEGER", true, 0));
                _columnsPlaylists.put("lastVODSync", new TableInfo.Column("lastVODSync", "INTEGER", true, 0));
                _columnsPlaylists.put("lastSeriesSync", new TableInfo.Column("lastSeriesSync", "INTEGER", true, 0));
                _columnsPlaylists.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", true, 0));
                _columnsPlaylists.put("playbackMethod", new TableInfo.Column("playbackMethod", "TEXT", false, 0));
                _columnsPlaylists.put("bufferSize", new TableInfo.Column("bufferSize", "TEXT", false, 0));
                _columnsPlaylists.put("appDeviceId1", new TableInfo.Column("appDeviceId1", "TEXT", false, 0));
                _columnsPlaylists.put("appDeviceId2", new TableInfo.Column("appDeviceId2", "TEXT", false, 0));
                _columnsPlaylists.put("appDeviceId3", new TableInfo.Column("appDeviceId3", "TEXT", false, 0));
                _columnsPlaylists.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
                final TableInfo _existingPlaylists = TableInfo.read(db, "playlists");
                if (!_infoPlaylists.equals(_existingPlaylists)) {
                    throw new IllegalStateException("Migration didn't properly handle playlists(com.zalvilin.databasemanager.entity.Playlist).\n"
                            + " Expected:\n" + _infoPlaylists + "\n"
                            + " Found:\n" + _existingPlaylists);
                }
                // recordings expects 14 columns and no index.
                final HashMap<String, TableInfo.Column> _columnsRecordings = new HashMap<String, TableInfo.Column>(14);
                _columnsRecordings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordings.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0));
                _columnsRecordings.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
                _columnsRecordings.put("programmeId", new TableInfo.Column("programmeId", "TEXT", false, 0));
                _columnsRecordings.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0));
                _columnsRecordings.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsRecordings.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsRecordings.put("status", new TableInfo.Column("status", "TEXT", false, 0));
                _columnsRecordings.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsRecordings.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsRecordings.put("channelName", new TableInfo.Column("channelName", "TEXT", false, 0));
                _columnsRecordings.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
                // The expected name keeps the capital R and must match the CREATE statement letter
                // for letter.
                _columnsRecordings.put("RecordingScheduleId", new TableInfo.Column("RecordingScheduleId", "INTEGER", true, 0));
                _columnsRecordings.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordings = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordings = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordings = new TableInfo("recordings", _columnsRecordings, _foreignKeysRecordings, _indicesRecordings);
                final TableInfo _existingRecordings = TableInfo.read(db, "recordings");
                if (!_infoRecordings.equals(_existingRecordings)) {
                    throw new IllegalStateException("Migration didn't properly handle recordings(com.zalvilin.databasemanager.entity.Recording).\n"
                            + " Expected:\n" + _infoRecordings + "\n"
                            + " Found:\n" + _existingRecordings);
                }
                // recordingSchedules expects 11 columns and no index.
                final HashMap<String, TableInfo.Column> _columnsRecordingSchedules = new HashMap<String, TableInfo.Column>(11);
                _columnsRecordingSchedules.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRecordingSchedules.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsRecordingSchedules.put("firstStartDateTime", new TableInfo.Column("firstStartDateTime", "INTEGER", true, 0));
                _columnsRecordingSchedules.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsRecordingSchedules.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsRecordingSchedules.put("days", new TableInfo.Column("days", "TEXT", false, 0));
                _columnsRecordingSchedules.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
                _columnsRecordingSchedules.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0));
                _columnsRecordingSchedules.put("channelName", new TableInfo.Column("channelName", "TEXT", false, 0));
                _columnsRecordingSchedules.put("channelCmd", new TableInfo.Column("channelCmd", "TEXT", false, 0));
                _columnsRecordingSchedules.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordingSchedules = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordingSchedules = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordingSchedules = new TableInfo("recordingSchedules", _columnsRecordingSchedules, _foreignKeysRecordingSchedules, _indicesRecordingSchedules);
                final TableInfo _existingRecordingSchedules = TableInfo.read(db, "recordingSchedules");
                if (!_infoRecordingSchedules.equals(_existingRecordingSchedules)) {
                    throw new IllegalStateException("Migration didn't properly handle recordingSchedules(com.zalvilin.databasemanager.entity.RecordingSchedule).\n"
                            + " Expected:\n" + _infoRecordingSchedules + "\n"
                            + " Found:\n" + _existingRecordingSchedules);
                }
                // rtcPrograms expects 6 columns and one unique index.
                final HashMap<String, TableInfo.Column> _columnsRtcPrograms = new HashMap<String, TableInfo.Column>(6);
                _columnsRtcPrograms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRtcPrograms.put("programId", new TableInfo.Column("programId", "TEXT", true, 0));
                _columnsRtcPrograms.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0));
                _columnsRtcPrograms.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsRtcPrograms.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
                _columnsRtcPrograms.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRtcPrograms = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRtcPrograms = new HashSet<TableInfo.Index>(1);
                // Unique index over four columns in the order channelId, startTime, endTime,
                // playlistId, as in createAllTables.
                _indicesRtcPrograms.add(new TableInfo.Index("index_rtcPrograms_channelId_startTime_endTime_playlistId", true, Arrays.asList("channelId", "startTime", "endTime", "playlistId")));
                final TableInfo _infoRtcPrograms = new TableInfo("rtcPrograms", _columnsRtcPrograms, _foreignKeysRtcPrograms, _indicesRtcPrograms);
                final TableInfo _existingRtcPrograms = TableInfo.read(db, "rtcPrograms");
                if (!_infoRtcPrograms.equals(_existingRtcPrograms)) {
                    throw new IllegalStateException("Migration didn't properly handle rtcPrograms(com.zalvilin.databasemanager.entity.RTCProgram).\n"
                            + " Expected:\n" + _infoRtcPrograms + "\n"
                            + " Found:\n" + _existingRtcPrograms);
                }
                // series_cache expects 10 columns and a key made of two columns.
                final HashMap<String, TableInfo.Column> _columnsSeriesCache = new HashMap<String, TableInfo.Column>(10);
                // id is position 1 of the (id, playlistId) key.
                _columnsSeriesCache.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsSeriesCache.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsSeriesCache.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsSeriesCache.put("added", new TableInfo.Column("added", "INTEGER", false, 0));
                _columnsSeriesCache.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsSeriesCache.put("year", new TableInfo.Column("year", "INTEGER", false, 0));
                _columnsSeriesCache.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0));
                _columnsSeriesCache.put("genres", new TableInfo.Column("genres", "TEXT", false, 0));
                _columnsSeriesCache.put("ratingImdb", new TableInfo.Column("ratingImdb", "REAL", false, 0));
                // Position 2 of the key. Rows ("s1", 1) and ("s1", 2) both fit, but a second
                // ("s1", 1) does not.
                _columnsSeriesCache.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesCache = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSeriesCache = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSeriesCache = new TableInfo("series_cache", _columnsSeriesCache, _foreignKeysSeriesCache, _indicesSeriesCache);
                final TableInfo _existingSeriesCache = TableInfo.read(db, "series_cache");
                if (!_infoSeriesCache.equals(_existingSeriesCache)) {
                    throw new IllegalStateException("Migration didn't properly handle series_cache(com.zalvilin.databasemanager.entity.SeriesCache).\n"
                            + " Expected:\n" + _infoSeriesCache + "\n"
                            + " Found:\n" + _existingSeriesCache);
                }
                // series_categories expects 5 columns, keyed by id alone.
                final HashMap<String, TableInfo.Column> _columnsSeriesCategories = new HashMap<String, TableInfo.Column>(5);
                _columnsSeriesCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsSeriesCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
                _columnsSeriesCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                // Here the name is plain text passed to TableInfo; the backtick quoting matters
                // only inside SQL.
                _columnsSeriesCategories.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
                _columnsSeriesCategories.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesCategories = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSeriesCategories = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSeriesCategories = new TableInfo("series_categories", _columnsSeriesCategories, _foreignKeysSeriesCategories, _indicesSeriesCategories);
                final TableInfo _existingSeriesCategories = TableInfo.read(db, "series_categories");
                if (!_infoSeriesCategories.equals(_existingSeriesCategories)) {
                    throw new IllegalStateException("Migration didn't properly handle series_categories(com.zalvilin.databasemanager.entity.SeriesCategory).\n"
                            + " Expected:\n" + _infoSeriesCategories + "\n"
                            + " Found:\n" + _existingSeriesCategories);
                }
                // series_history expects 19 columns, and the AUTOINCREMENT id is the only key.
                final HashMap<String, TableInfo.Column> _columnsSeriesHistory = new HashMap<String, TableInfo.Column>(19);
                _columnsSeriesHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSeriesHistory.put("serieId", new TableInfo.Column("serieId", "TEXT", false, 0));
                _columnsSeriesHistory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsSeriesHistory.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsSeriesHistory.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsSeriesHistory.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
                _columnsSeriesHistory.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0));
                _columnsSeriesHistory.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0));
                _columnsSeriesHistory.put("seasonNumber", new TableInfo.Column("seasonNumber", "INTEGER", true, 0));
                _columnsSeriesHistory.put("episodeNumber", new TableInfo.Column("episodeNumber", "INTEGER", true, 0));
                _columnsSeriesHistory.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsSeriesHistory.put("lastCurrentTime", new TableInfo.Column("lastCurrentTime", "INTEGER", true, 0));
                _columnsSeriesHistory.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0));
                _columnsSeriesHistory.put("genres", new TableInfo.Column("genres", "TEXT", false, 0));
                _columnsSeriesHistory.put("rating", new TableInfo.Column("rating", "REAL", false, 0));
                _columnsSeriesHistory.put("trailer", new TableInfo.Column("trailer", "TEXT", false, 0));
                _columnsSeriesHistory.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsSeriesHistory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
                _columnsSeriesHistory.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSeriesHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSeriesHistory = new TableInfo("series_history", _columnsSeriesHistory, _foreignKeysSeriesHistory, _indicesSeriesHistory);
                final TableInfo _existingSeriesHistory = TableInfo.read(db, "series_history");
                if (!_infoSeriesHistory.equals(_existingSeriesHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle series_history(com.zalvilin.databasemanager.entity.SeriesHistory).\n"
                            + " Expected:\n" + _infoSeriesHistory + "\n"
                            + " Found:\n" + _existingSeriesHistory);
                }
                // series_favorite expects 14 columns.
                final HashMap<String, TableInfo.Column> _columnsSeriesFavorite = new HashMap<String, TableInfo.Column>(14);
                _columnsSeriesFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSeriesFavorite.put("serieId", new TableInfo.Column("serieId", "TEXT", false, 0));
                _columnsSeriesFavorite.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsSeriesFavorite.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsSeriesFavorite.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsSeriesFavorite.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
                _columnsSeriesFavorite.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0));
                _columnsSeriesFavorite.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0));
                _columnsSeriesFavorite.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0));
                _columnsSeriesFavorite.put("genres", new TableInfo.Column("genres", "TEXT", false, 0));
                _columnsSeriesFavorite.put("rating", new TableInfo.Column("rating", "REAL", false, 0));
                _columnsSeriesFavorite.put("trailer", new TableInfo.Column("trailer", "TEXT", false, 0));
                _columnsSeriesFavorite.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsSeriesFavorite.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesFavorite = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSeriesFavorite = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSeriesFavorite = new TableInfo("series_favorite", _columnsSeriesFavorite, _foreignKeysSeriesFavorite, _indicesSeriesFavorite);
                final TableInfo _existingSeriesFavorite = TableInfo.read(db, "series_favorite");
                if (!_infoSeriesFavorite.equals(_existingSeriesFavorite)) {
                    throw new IllegalStateException("Migration didn't properly handle series_favorite(com.zalvilin.databasemanager.entity.SeriesFavorite).\n"
                            + " Expected:\n" + _infoSeriesFavorite + "\n"
                            + " Found:\n" + _existingSeriesFavorite);
                }
                // vpn_latencies expects three columns, two of which form the key.
                final HashMap<String, TableInfo.Column> _columnsVpnLatencies = new HashMap<String, TableInfo.Column>(3);
                // cn is key position 1 and ip is key position 2, matching PRIMARY KEY(`cn`, `ip`).
                _columnsVpnLatencies.put("cn", new TableInfo.Column("cn", "TEXT", true, 1));
                _columnsVpnLatencies.put("ip", new TableInfo.Column("ip", "TEXT", true, 2));
                _columnsVpnLatencies.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVpnLatencies = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVpnLatencies = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVpnLatencies = new TableInfo("vpn_latencies", _columnsVpnLatencies, _foreignKeysVpnLatencies, _indicesVpnLatencies);
                final TableInfo _existingVpnLatencies = TableInfo.read(db, "vpn_latencies");
                if (!_infoVpnLatencies.equals(_existingVpnLatencies)) {
                    throw new IllegalStateException("Migration didn't properly handle vpn_latencies(com.zalvilin.databasemanager.entity.VPNLatency).\n"
                            + " Expected:\n" + _infoVpnLatencies + "\n"
                            + " Found:\n" + _existingVpnLatencies);
                }
                // vod_categories expects the same five columns as series_categories.
                final HashMap<String, TableInfo.Column> _columnsVodCategories = new HashMap<String, TableInfo.Column>(5);
                _columnsVodCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsVodCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
                _columnsVodCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsVodCategories.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
                _columnsVodCategories.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVodCategories = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVodCategories = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVodCategories = new TableInfo("vod_categories", _columnsVodCategories, _foreignKeysVodCategories, _indicesVodCategories);
                final TableInfo _existingVodCategories = TableInfo.read(db, "vod_categories");
                if (!_infoVodCategories.equals(_existingVodCategories)) {
                    throw new IllegalStateException("Migration didn't properly handle vod_categories(com.zalvilin.databasemanager.entity.VODCategory).\n"
                            + " Expected:\n" + _infoVodCategories + "\n"
                            + " Found:\n" + _existingVodCategories);
                }
                // vod_cache expects 11 columns, keyed by (id, playlistId).
                final HashMap<String, TableInfo.Column> _columnsVodCache = new HashMap<String, TableInfo.Column>(11);
                _columnsVodCache.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsVodCache.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsVodCache.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                // duration is nullable here, while vod_history and vod_favorite declare it NOT
                // NULL.
                _columnsVodCache.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
                _columnsVodCache.put("added", new TableInfo.Column("added", "INTEGER", false, 0));
                _columnsVodCache.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsVodCache.put("year", new TableInfo.Column("year", "INTEGER", false, 0));
                _columnsVodCache.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0));
                _columnsVodCache.put("genres", new TableInfo.Column("genres", "TEXT", false, 0));
                _columnsVodCache.put("ratingImdb", new TableInfo.Column("ratingImdb", "REAL", false, 0));
                // playlistId is position 2 of the vod_cache key, as in series_cache.
                _columnsVodCache.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVodCache = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVodCache = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVodCache = new TableInfo("vod_cache", _columnsVodCache, _foreignKeysVodCache, _indicesVodCache);
                final TableInfo _existingVodCache = TableInfo.read(db, "vod_cache");
                if (!_infoVodCache.equals(_existingVodCache)) {
                    throw new IllegalStateException("Migration didn't properly handle vod_cache(com.zalvilin.databasemanager.entity.VODCache).\n"
                            + " Expected:\n" + _infoVodCache + "\n"
                            + " Found:\n" + _existingVodCache);
                }
                // vod_history expects 17 columns.
                final HashMap<String, TableInfo.Column> _columnsVodHistory = new HashMap<String, TableInfo.Column>(17);
                _columnsVodHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVodHistory.put("vodId", new TableInfo.Column("vodId", "TEXT", false, 0));
                _columnsVodHistory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsVodHistory.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsVodHistory.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsVodHistory.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
                _columnsVodHistory.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0));
                _columnsVodHistory.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0));
                _columnsVodHistory.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsVodHistory.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0));
                _columnsVodHistory.put("genres", new TableInfo.Column("genres", "TEXT", false, 0));
                _columnsVodHistory.put("rating", new TableInfo.Column("rating", "REAL", false, 0));
                _columnsVodHistory.put("trailer", new TableInfo.Column("trailer", "TEXT", false, 0));
                _columnsVodHistory.put("lastCurrentTime", new TableInfo.Column("lastCurrentTime", "INTEGER", true, 0));
                _columnsVodHistory.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsVodHistory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
                _columnsVodHistory.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVodHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVodHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVodHistory = new TableInfo("vod_history", _columnsVodHistory, _foreignKeysVodHistory, _indicesVodHistory);
                final TableInfo _existingVodHistory = TableInfo.read(db, "vod_history");
                if (!_infoVodHistory.equals(_existingVodHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle vod_history(com.zalvilin.databasemanager.entity.VODHistory).\n"
                            + " Expected:\n" + _infoVodHistory + "\n"
                            + " Found:\n" + _existingVodHistory);
                }
                // vod_favorite expects 15 columns.
                final HashMap<String, TableInfo.Column> _columnsVodFavorite = new HashMap<String, TableInfo.Column>(15);
                _columnsVodFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVodFavorite.put("vodId", new TableInfo.Column("vodId", "TEXT", false, 0));
                _columnsVodFavorite.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsVodFavorite.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsVodFavorite.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsVodFavorite.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
                _columnsVodFavorite.put("tmdbId", new TableInfo.Column("tmdbId", "TEXT", false, 0));
                _columnsVodFavorite.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0));
                _columnsVodFavorite.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsVodFavorite.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0));
                _columnsVodFavorite.put("genres", new TableInfo.Column("genres", "TEXT", false, 0));
                _columnsVodFavorite.put("rating", new TableInfo.Column("rating", "REAL", false, 0));
                _columnsVodFavorite.put("trailer", new TableInfo.Column("trailer", "TEXT", false, 0));
                _columnsVodFavorite.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsVodFavorite.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVodFavorite = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVodFavorite = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVodFavorite = new TableInfo("vod_favorite", _columnsVodFavorite, _foreignKeysVodFavorite, _indicesVodFavorite);
                final TableInfo _existingVodFavorite = TableInfo.read(db, "vod_favorite");
                // This is the last table checked; if the method returns normally, every table
                // matched.
                if (!_infoVodFavorite.equals(_existingVodFavorite)) {
                    throw new IllegalStateException("Migration didn't properly handle vod_favorite(com.zalvilin.databasemanager.entity.VODFavorite).\n"
                            + " Expected:\n" + _infoVodFavorite + "\n"
                            + " Found:\n" + _existingVodFavorite);
                }
            }
        }, "ae4adeaad7552b2941b836d8451cdab3", "39c73578fed232e9f87a9fbf04abad35");
        // Describes the file to open. config.name is the name the builder was given, and with
        // SQLiteOpenHelper a null name gives an in-memory database. The RoomOpenHelper above is
        // the callback that handles create, upgrade, downgrade and open.
        final SupportSQLiteOpenHelper.Configuration _sqBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The factory comes from the configuration, so the SQLite implementation behind the helper
        // is whichever one the builder set.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqBuilder);
        return _helper;
    }

                                        // Lists the tables whose writes Room reports to observers
                                        // such as observable queries. A table left out here would
                                        // change without notifying them.
                                        @Override
                                        protected InvalidationTracker createInvalidationTracker() {
                                                    // The same 22 names, in the same order, as
                                                    // createAllTables and clearAllTables.
                                                    return new InvalidationTracker(this, "categories", "category_channels", "channels", "config", "epg", "epg_channels_update", "epg_programmes", "favourites", "networkShares", "playlists", "recordings", "recordingSchedules", "rtcPrograms", "series_cache", "series_categories", "series_history", "series_favorite", "vpn_latencies", "vod_categories", "vod_cache", "vod_history", "vod_favorite");
                                                            }

                                                // Lazy creation with a double check, the pattern
                                                // every getter below follows. An unlocked read of
                                                // the volatile field comes first, then a second
                                                // check under the lock, so concurrent first callers
                                                // build only one VodCategoryDaoImpl. All getters
                                                // lock the same database object, so one DAO's first
                                                // construction briefly holds up the others.
                                                @Override
                                                public VodCategoryDao getVodCategoryDao() {
                                                        // Fast path: after the first build, each call
                                                        // returns here without taking the lock.
                                                        if (vodCategoryDao != null) {
                                                                    return vodCategoryDao;
                                                                }
                                                            // Locks this database instance, the lock shared by
                                                            // all getters.
                                                            synchronized (this) {
                                                                        // Checks again because another thread may have built
                                                                        // the DAO while this one waited for the lock.
                                                                        if (vodCategoryDao == null) {
                                                                                        // The new DAO is given this database instance.
                                                                                        vodCategoryDao = new VodCategoryDaoImpl(this);
                                                                                    }
                                                                        return vodCategoryDao;
                                                                    }
                                                        }

                                            // Returns the SeriesHistoryDao kept in seriesCacheDao,
                                            // built once as a SeriesHistoryDaoImpl with the same
                                            // locking as getVodCategoryDao.
                                            @Override
                                            public SeriesHistoryDao getSeriesCacheDao() {
                                                    if (seriesCacheDao != null) return seriesCacheDao;
                                                    synchronized (this) {
                                                                if (seriesCacheDao == null) seriesCacheDao = new SeriesHistoryDaoImpl(this);
                                                                return seriesCacheDao;
                                                            }
                                                }

                                // Returns the VpnLatencyDao kept in seriesFavoriteDao, built once
                                // as a VpnLatencyDaoImpl.
                                @Override
                                public VpnLatencyDao getSeriesFavoriteDao() {
                                                if (seriesFavoriteDao != null) return seriesFavoriteDao;
                                                synchronized (this) {
                                                                        if (seriesFavoriteDao == null) seriesFavoriteDao = new VpnLatencyDaoImpl(this);
                                                                        return seriesFavoriteDao;
                                                                    }
                                            }

                                    // Returns the VodHistoryDao kept in vodHistoryDao, built once
                                    // as a VodHistoryDaoImpl.
                                    @Override
                                    public VodHistoryDao getVodHistoryDao() {
                                                    if (vodHistoryDao != null) return vodHistoryDao;
                                                    synchronized (this) {
                                                                if (vodHistoryDao == null) vodHistoryDao = new VodHistoryDaoImpl(this);
                                                                return vodHistoryDao;
                                                            }
                                                }

                            // Returns the SeriesFavoriteDao kept in vodCacheDao, built once as a
                            // SeriesFavoriteDaoImpl.
                            @Override
                            public SeriesFavoriteDao getVodCacheDao() {
                                    if (vodCacheDao != null) return vodCacheDao;
                                    synchronized (this) {
                                                if (vodCacheDao == null) vodCacheDao = new SeriesFavoriteDaoImpl(this);
                                                return vodCacheDao;
                                            }
                                }

                                    // Returns the ConfigDao kept in watchHistoryDao, built once as
                                    // a ConfigDaoImpl.
                                    @Override
                                    public ConfigDao getWatchHistoryDao() {
                                                    if (watchHistoryDao != null) return watchHistoryDao;
                                                    synchronized (this) {
                                                                if (watchHistoryDao == null) watchHistoryDao = new ConfigDaoImpl(this);
                                                                return watchHistoryDao;
                                                            }
                                                }

        // Returns the NetworkShareDao kept in playlistDao, built once as a NetworkShareDaoImpl.
        @Override
        public NetworkShareDao             getPlaylistDao() {
            if (playlistDao != null) {
                return playlistDao;
            }
            synchronized (this) {
                if (playlistDao == null) {
                    playlistDao = new NetworkShareDaoImpl(this);
                }
                return playlistDao;
            }
        }

        // Returns the CategoryChannelDao kept in vodFavoriteDao, built once as a
        // CategoryChannelDaoImpl.
        @Override
        public CategoryChannelDao getVodFavoriteDao() {
            if (vodFavoriteDao != null) {
                return vodFavoriteDao;
            }
            synchronized (this) {
                if (vodFavoriteDao == null) {
                    vodFavoriteDao = new CategoryChannelDaoImpl(this);
                }
                return vodFavoriteDao;
            }
        }

        // Returns the CategoryDao kept in categoryDao, built once as a CategoryDaoImpl.
        @Override
        public CategoryDao             getCategoryDao() {
            if (categoryDao != null) {
                return categoryDao;
            }
            synchronized (this) {
                if (categoryDao == null) {
                    categoryDao = new CategoryDaoImpl(this);
                }
                return categoryDao;
            }
        }

        // Returns the single RecordingDaoImpl for this database, built on the first call under the
        // shared lock.
        @Override
        public RecordingDao getRecordingDao() {
            // Once the field is set, the volatile read lets later calls skip the lock.
            if (recordingDao != null) {
                return recordingDao;
            }
            synchronized (this) {
                if (recordingDao == null) {
                    recordingDao = new RecordingDaoImpl(this);
                }
                return recordingDao;
            }
        }

        // Returns the PlaylistDao kept in seriesHistoryDao, built once as a PlaylistDaoImpl.
        @Override
        public PlaylistDao getSeriesHistoryDao() {
            if (seriesHistoryDao != null) {
                return seriesHistoryDao;
            }
            synchronized (this) {
                if (seriesHistoryDao == null) {
                    seriesHistoryDao = new PlaylistDaoImpl(this);
                }
                return seriesHistoryDao;
            }
        }

        // Returns the single RecordingScheduleDaoImpl for this database, built on the first call under
        // the shared lock.
        @Override
        public RecordingScheduleDao             getRecordingScheduleDao() {
            // Unlocked fast path, as in the other getters.
            if (recordingScheduleDao != null) {
                return recordingScheduleDao;
            }
            synchronized (this) {
                if (recordingScheduleDao == null) {
                    recordingScheduleDao = new RecordingScheduleDaoImpl(this);
                }
                return recordingScheduleDao;
            }
        }

        // Returns the EpgProgrammeDao kept in epgProgrammeDao, built once as an
        // EpgProgrammeDaoImpl.
        @Override
        public EpgProgrammeDao getEpgProgrammeDao() {
            if (epgProgrammeDao != null) {
                return epgProgrammeDao;
            }
            synchronized (this) {
                if (epgProgrammeDao == null) {
                    epgProgrammeDao = new EpgProgrammeDaoImpl(this);
                }
                return epgProgrammeDao;
            }
        }

        // Returns the FavouriteDao kept in favoriteDao, built once as a FavouriteDaoImpl.
        @Override
        public FavouriteDao              getFavouriteDao() {
            if (favoriteDao != null) {
                return favoriteDao;
            }
            synchronized (this) {
                if (favoriteDao == null) {
                    favoriteDao = new FavouriteDaoImpl(this);
                }
                return favoriteDao;
            }
        }

        // Returns the SeriesCategoryDao kept in epgChannelUpdateDao, built once as a
        // SeriesCategoryDaoImpl.
        @Override
        public SeriesCategoryDao getEpgChannelUpdateDao() {
            if (epgChannelUpdateDao != null) {
                return epgChannelUpdateDao;
            }
            synchronized (this) {
                if (epgChannelUpdateDao == null) {
                    epgChannelUpdateDao = new SeriesCategoryDaoImpl(this);
                }
                return epgChannelUpdateDao;
            }
        }

        // Returns the EpgChannelUpdateDao kept in scheduleDao, built once as an
        // EpgChannelUpdateDaoImpl.
        @Override
        public EpgChannelUpdateDao             getScheduleDao() {
            if (scheduleDao != null) {
                return scheduleDao;
            }
            synchronized (this) {
                if (scheduleDao == null) {
                    scheduleDao = new EpgChannelUpdateDaoImpl(this);
                }
                return scheduleDao;
            }
        }

        // Returns the EpgDao kept in epgDao, built once as an EpgDaoImpl.
        @Override
        public EpgDao              getEpgDao() {
            if (epgDao != null) {
                return epgDao;
            }
            synchronized (this) {
                if (epgDao == null) {
                    epgDao = new EpgDaoImpl(this);
                }
                return epgDao;
            }
        }

        // Returns the ChannelDao kept in channelDao, built once as a ChannelDaoImpl.
        @Override
        public ChannelDao getChannelDao() {
            if (channelDao != null) {
                return channelDao;
            }
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDaoImpl(this);
                }
                return channelDao;
            }
        }

        // Returns the VodCacheDao kept in networkShareDao, built once as a VodCacheDaoImpl.
        @Override
        public VodCacheDao          getNetworkShareDao() {
            if (networkShareDao != null) {
                return networkShareDao;
            }
            synchronized (this) {
                if (networkShareDao == null) {
                    networkShareDao = new VodCacheDaoImpl(this);
                }
                return networkShareDao;
            }
        }

        // Returns the RtcProgramDao kept in rtcProgramDao, built once as an RtcProgramDaoImpl.
        @Override
        public RtcProgramDao       getRtcProgramDao() {
            if (rtcProgramDao != null) {
                return rtcProgramDao;
            }
            synchronized (this) {
                if (rtcProgramDao == null) {
                    rtcProgramDao = new RtcProgramDaoImpl(this);
                }
                return rtcProgramDao;
            }
        }

        // Returns the SeriesCacheDao kept in vpnLatencyDao, built once as a SeriesCacheDaoImpl.
        @Override
        public SeriesCacheDao       getVpnLatencyDao() {
            if (vpnLatencyDao != null) {
                return vpnLatencyDao;
            }
            synchronized (this) {
                if (vpnLatencyDao == null) {
                    vpnLatencyDao = new SeriesCacheDaoImpl(this);
                }
                return vpnLatencyDao;
            }
        }

        // Returns the VodFavoriteDao kept in configDao, built once as a VodFavoriteDaoImpl.
        @Override
        public VodFavoriteDao               getConfigDao() {
            if (configDao != null) {
                return configDao;
            }
            synchronized (this) {
                if (configDao == null) {
                    configDao = new VodFavoriteDaoImpl(this);
                }
                return configDao;
            }
        }

    // Empties every table in one transaction. The WAL checkpoint and VACUUM afterwards give the
    // freed pages back; VACUUM cannot run inside a transaction.
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        // Opens the database if needed. Every DELETE, the checkpoint and VACUUM below go through
        // this one connection.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Uses RoomDatabase's beginTransaction rather than the connection's, so Room's own
            // transaction handling runs. If the caller already holds a transaction, this one nests
            // inside it.
            super.beginTransaction();
            // The order of deletes does not matter because no table declares a foreign key, so no
            // delete can be blocked by another table's rows. room_master_table is not in the list,
            // so the identity hash survives.
            for (String _table : new String[]{"categories", "category_channels", "channels", "config", "epg", "epg_channels_update", "epg_programmes", "favourites", "networkShares", "playlists", "recordings", "recordingSchedules", "rtcPrograms", "series_cache", "series_categories", "series_history", "series_favorite", "vpn_latencies", "vod_categories", "vod_cache", "vod_history", "vod_favorite"}) {
                // DELETE keeps the tables and their indexes. SQLite does not reset the
                // AUTOINCREMENT counters kept in sqlite_sequence, so if ids reached 50 before
                // clearing, the next insert gets 51.
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            // Marks the work as successful; without this, endTransaction below would roll back
            // every delete.
            super.setTransactionSuccessful();
        } finally {
            // Commits, or rolls back if a DELETE threw. Because this is a finally block, the
            // checkpoint and the VACUUM attempt run in both cases.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // This is true when clearAllTables was called inside a caller's transaction, because
            // the inner endTransaction leaves the outer one open. VACUUM is then skipped, and the
            // caller's transaction stays untouched.
            if (!_db.inTransaction()) {
                // Runs on the same connection, once no transaction is open on it.
                _db.execSQL("VACUUM");
            }
        }
    }
}
