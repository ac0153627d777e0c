/*
 * Tests the cross-table rules that the Database jobs depend on, each through the job or DAO that
 * exercises it. These rules are priority shifting per playlist, cascading deletes from EPG sources
 * and playlists to their programmes and favourites, day-list parsing that survives a round trip,
 * absent nullable columns, and replacement on a repeated latency key. The last two tests cover the
 * schema. The first checks that a fresh database opens at version 22. The second hand-builds the
 * version 1 tables and rows, marks the file as version 1 and reopens it, so each migration up to
 * 22 must run and leave data the jobs can still use.
 */
package com.zalvilin.database;

import static com.zalvilin.database.DatabasePluginTest.channel;
import static com.zalvilin.database.DatabasePluginTest.dayStart;
import static com.zalvilin.database.DatabasePluginTest.epg;
import static com.zalvilin.database.DatabasePluginTest.programme;
import static com.zalvilin.database.DatabasePluginTest.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;
import app.data.model.LatencyRecord;
import com.tv.player.ShadowServiceWorkerController;
import constants.ScheduleDay;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import util.DayParser;

/** The rules the Database jobs rest on, and the schema's creation and upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class DatabaseRulesTest extends DbTestBase {

    @Test
    public void insertAtFirstShiftsOnlyThatPlaylistsPriorities() throws Exception {
        String E = "EPGService";
        call(E, "insert", epg("X", 0, 0, 1));
        call(E, "insert", epg("Y", 1, 0, 1));
        call(E, "insert", epg("Z", 0, 0, 2));
        // W is sent with priority 7 but lands at 0. X and Y move from 0 and 1 to 1 and 2.
        call(E, "insertAtFirst", epg("W", 7, 1, 1));
        JSONArray one = list(E, "findAllByPlaylistId", o("playlistId", 1));
        assertEquals("W,X,Y|0,1,2", col(one, "name") + "|" + col(one, "priority"));
        // Z in playlist 2 keeps priority 0, so the shift is limited to W's playlist.
        assertEquals("0", col(list(E, "findAllByPlaylistId", o("playlistId", 2)), "priority"));
    }

    @Test
    public void epgTruncateByPlaylistDropsItsSourcesAndTheirProgrammes() throws Exception {
        call("EPGService", "insert", epg("A", 0, 0, 1));
        call("EPGService", "insert", epg("B", 0, 0, 2));
        // The generated source ids are read back so that each can own one programme.
        int a = ((JSONObject) call("EPGService", "findByName", o("name", "A"))).getInt("id");
        int b = ((JSONObject) call("EPGService", "findByName", o("name", "B"))).getInt("id");
        long day = dayStart();
        for (int id : new int[]{a, b}) {
            call("EPGProgrammeService", "batchInsert", o("epgId", id, "data", new JSONArray().put(programme("p", day + 60, "c"))));
        }
        call("EPGService", "truncateByPlaylistId", o("playlistId", 1));
        assertEquals("B", col(list("EPGService", "findAll", o()), "name"));
        assertEquals(0, call("EPGProgrammeService", "getCountByEPGId", o("epgId", a, "startTime", day)));
        // B's programme survives, so the cascade follows only the truncated playlist's sources.
        assertEquals(1, call("EPGProgrammeService", "getCountByEPGId", o("epgId", b, "startTime", day)));
    }

    @Test
    public void favouritesGoWithTheirPlaylistsChannels() throws Exception {
        call("ChannelService", "batchInsert", o("playlistId", 1, "data", new JSONArray().put(channel("a", "1", "k"))
                .put(channel("b", "2", "k"))));
        call("ChannelService", "batchInsert", o("playlistId", 2, "data", new JSONArray().put(channel("c", "1", "k"))));
        // "x" matches no channel at all, and "c" belongs to playlist 2.
        for (String id : new String[]{"a", "c", "x"}) call("FavouriteService", "insert", o("channelId", id));
        call("ChannelService", "truncateByPlaylistId", o("playlistId", 1));
        // Truncating playlist 1's channels also removed favourite a. c and the channel-less x
        // stay.
        assertEquals("c,x", col(list("FavouriteService", "findAll", o()), "channelId"));
        assertEquals("c", col(list("ChannelService", "findAllByCategoryId", o("categoryId", "k")), "channelId"));
    }

    @Test
    public void recurringDaysRoundTrip() throws Exception {
        String S = "RecordingScheduleService";
        call(S, "insert", schedule("A", "1,5", 1));
        // The days read back, a JSON array of names, are sent again as text for schedule B. This
        // checks that output is valid input.
        Object sent = list(S, "findAll", o()).getJSONObject(0).get("days");
        call(S, "insert", schedule("B", String.valueOf(sent), 1));
        // Lowercase full names and short names are accepted too: "sunday" and "Tue" become SUNDAY
        // and TUESDAY.
        call(S, "insert", schedule("C", "[\"sunday\",\"Tue\"]", 1));
        List<ScheduleDay> monFri = Arrays.asList(ScheduleDay.MONDAY, ScheduleDay.FRIDAY);
        JSONArray all = list(S, "findAll", o());
        assertEquals(monFri, DayParser.parseDays(String.valueOf(all.getJSONObject(1).get("days"))));
        db(d -> {
            // The entity read through the DAO holds the same parsed days as the service reply.
            assertEquals(monFri, d.getRecordingScheduleDao().findAll().get(1).getDays());
            assertEquals(Arrays.asList(ScheduleDay.SUNDAY, ScheduleDay.TUESDAY), d.getRecordingScheduleDao().findAll().get(2).getDays());
        });
    }

    @Test
    public void nullNullableColumnsReadBack() throws Exception {
        // Only name, rating and playlist are given, so duration, added and year stay null.
        call("VODCacheService", "insert", o("id", "m", "name", "M", "ratingImdb", 6.5, "playlistId", 1));
        call("SeriesCacheService", "insert", o("id", "s", "name", "S", "ratingImdb", 6.5, "playlistId", 1));
        JSONObject m = list("VODCacheService", "findAllByPlaylistId", o("playlistId", 1)).getJSONObject(0);
        JSONObject s = list("SeriesCacheService", "findAllByPlaylistId", o("playlistId", 1)).getJSONObject(0);
        assertEquals("M,6.5|S,6.5", vals(m, "name", "ratingImdb") + "|" + vals(s, "name", "ratingImdb"));
        // Null columns are left out of the reply object rather than sent as null.
        assertFalse(m.has("duration") || m.has("added") || m.has("year") || s.has("added") || s.has("year"));
    }

    @Test
    public void latencyKeyedByCnThenIpAndReplaced() throws Exception {
        db(d -> {
            // Both records share the same first two fields. The second insert replaces the first,
            // so one row remains with the later latency, 30.
            d.getSeriesFavoriteDao().insert(new LatencyRecord("relay1", "10.0.0.1", 80));
            d.getSeriesFavoriteDao().insert(new LatencyRecord("relay1", "10.0.0.1", 30));
            List<LatencyRecord> all = d.getSeriesFavoriteDao().getAll();
            assertEquals(1, all.size());
            assertEquals("relay1-10.0.0.1-30", all.get(0).getHost() + "-" + all.get(0).getRegion() + "-" + all.get(0).getLatency());
        });
    }

    @Test
    public void newDatabaseOpensAtVersion22() throws Exception {
        db(d -> {
            // A new database reports version 22. Reading playlists right after checks that the
            // created schema is usable.
            assertEquals(22, d.getOpenHelper().getWritableDatabase().getVersion());
            d.getPlaylistDao().getAll();
        });
    }

    /** The tables as they stood at version 1: every later column, table and index comes from a migration. */
    private static final String[] V1 = {
        "CREATE TABLE categories (id TEXT NOT NULL, categoryId TEXT, name TEXT, customName TEXT, logo TEXT, hidden INTEGER NOT NULL, isCustom INTEGER NOT NULL, priority INTEGER NOT NULL, censored INTEGER NOT NULL, playlistId INTEGER NOT NULL, PRIMARY KEY(id))",
        "CREATE TABLE category_channels (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, categoryId TEXT, channelId TEXT, playlistId INTEGER NOT NULL)",
        "CREATE TABLE channels (id TEXT NOT NULL, channelId TEXT, xmlTvId TEXT, name TEXT, number TEXT, cmd TEXT, categoryId TEXT, logo TEXT, catchupDuration INTEGER NOT NULL, playlistId INTEGER NOT NULL, PRIMARY KEY(id))",
        "CREATE TABLE config (name TEXT NOT NULL, value TEXT, PRIMARY KEY(name))",
        "CREATE TABLE epg (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, url TEXT, interval INTEGER NOT NULL, lastUpdate INTEGER NOT NULL, lastStatus TEXT, priority INTEGER NOT NULL, playlistId INTEGER NOT NULL)",
        "CREATE TABLE epg_programmes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, description TEXT, startTime INTEGER NOT NULL, endTime INTEGER NOT NULL, channelId TEXT, epgId INTEGER NOT NULL, createdAt INTEGER NOT NULL)",
        "CREATE TABLE favourites (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channelId TEXT)",
        "CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, type TEXT, url TEXT, username TEXT, password TEXT, mac TEXT, active INTEGER NOT NULL, lastSync INTEGER NOT NULL, lastVODSync INTEGER NOT NULL, lastSeriesSync INTEGER NOT NULL, expiresAt INTEGER NOT NULL, playbackMethod TEXT, bufferSize TEXT)",
        "CREATE TABLE recordings (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, taskId TEXT, channelId TEXT, programmeId TEXT, cmd TEXT, name TEXT, description TEXT, status TEXT, duration INTEGER NOT NULL, startTime INTEGER NOT NULL, channelName TEXT, imageUrl TEXT, RecordingScheduleId INTEGER NOT NULL, playlistId INTEGER NOT NULL)",
        "CREATE TABLE recordingSchedules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, startTime INTEGER NOT NULL, duration INTEGER NOT NULL, days TEXT, imageUrl TEXT, channelId TEXT, channelName TEXT, channelCmd TEXT, playlistId INTEGER NOT NULL)",
        "CREATE TABLE series_categories (id TEXT NOT NULL, categoryId TEXT, name TEXT, `order` INTEGER NOT NULL, playlistId INTEGER NOT NULL, PRIMARY KEY(id))",
        "CREATE TABLE series_history (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serieId TEXT, name TEXT, description TEXT, image TEXT, year INTEGER NOT NULL, tmdbId TEXT, cmd TEXT, addedAt INTEGER NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, playlistId INTEGER NOT NULL)",
        "CREATE TABLE series_favorite (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serieId TEXT, name TEXT, description TEXT, image TEXT, year INTEGER NOT NULL, tmdbId TEXT, cmd TEXT, addedAt INTEGER NOT NULL, createdAt INTEGER NOT NULL, playlistId INTEGER NOT NULL)",
        "CREATE TABLE vod_categories (id TEXT NOT NULL, categoryId TEXT, name TEXT, `order` INTEGER NOT NULL, playlistId INTEGER NOT NULL, PRIMARY KEY(id))",
        "CREATE TABLE vod_history (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vodId TEXT, name TEXT, description TEXT, image TEXT, year INTEGER NOT NULL, tmdbId TEXT, cmd TEXT, duration INTEGER NOT NULL, addedAt INTEGER NOT NULL, lastCurrentTime INTEGER NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, playlistId INTEGER NOT NULL)",
        "CREATE TABLE vod_favorite (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vodId TEXT, name TEXT, description TEXT, image TEXT, year INTEGER NOT NULL, tmdbId TEXT, cmd TEXT, duration INTEGER NOT NULL, addedAt INTEGER NOT NULL, createdAt INTEGER NOT NULL, playlistId INTEGER NOT NULL)",
        "INSERT INTO epg (name, url, interval, lastUpdate, lastStatus, priority, playlistId) VALUES ('XTREAM', 'u', 6, 50, 'COMPLETED', 0, 1)",
        "INSERT INTO config (name, value) VALUES ('INITIATED', '1')",
        "INSERT INTO playlists (name, type, active, lastSync, lastVODSync, lastSeriesSync, expiresAt) VALUES ('old', 'XTREAM', 1, 0, 0, 0, 0)",
    };

    /**
     * The added columns are checked in the db block. The inserts afterwards prove that series
     * history and the VOD cache accept writes in the upgraded schema.
     */
    @Test
    public void version1DatabaseUpgradesThroughTheMigrationChain() throws Exception {
        // The database file is removed and rebuilt by hand from V1, stamped version 1 and closed,
        // so the db call below opens it through the migration chain.
        resetSingletons();
        RuntimeEnvironment.getApplication().deleteDatabase("tv_db"); // the app made a new one on start
        File file = RuntimeEnvironment.getApplication().getDatabasePath("tv_db");
        // openOrCreateDatabase needs the databases directory to exist.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : V1) old.execSQL(sql);
        old.setVersion(1);
        old.close();
        db(d -> {
            assertEquals(22, d.getOpenHelper().getWritableDatabase().getVersion());
            // The version 1 EPG row named XTREAM comes out flagged as a provider source, with
            // lastUpdate reset from 50 to 0.
            assertEquals(1, d.getEpgDao().findByName("XTREAM").isProviderEpg());
            assertEquals(0, d.getEpgDao().findByName("XTREAM").getLastUpdate());
            // The INITIATED config row written at version 1 no longer exists after the upgrade.
            assertEquals(null, d.getWatchHistoryDao().findByName("INITIATED"));
            // The version 1 playlist keeps its name and gains manuallyDisabled with the value 0.
            assertEquals("old,0", d.getSeriesHistoryDao().findAll().get(0).getName() + "," + d.getSeriesHistoryDao().findAll().get(0).getManuallyDisabled());
        });
        JSONObject e = vodEpisode();
        call("SeriesHistoryService", "insert", e);
        assertEquals(1, call("SeriesHistoryService", "getRowCount", o()));
        call("VODCacheService", "insert", o("id", "m", "name", "M", "ratingImdb", 1.0, "playlistId", 1));
        assertNotNull(list("VODCacheService", "findAllByPlaylistId", o("playlistId", 1)).optJSONObject(0));
    }

    /**
     * Reuses the shared builder with the serieId key to make a series history row.
     */
    private static JSONObject vodEpisode() throws Exception {
        return DatabasePluginTest.vod("serieId", "s", 1, 1);
    }
}
