/*
 * Drives each group of Database plugin jobs end to end by sending a service name, a method name
 * and JSON data through the bridge, then reading back the JSON rows. Most tests insert a few rows
 * spread over two playlists and then check ordering, filtering by playlist, updates and
 * truncation. As a result, each test also pins down the sort order its finders use. The static row
 * builders fill every column and are shared with the rules test. Some setups write through DAOs
 * inside db instead, for rows the tested jobs only read or delete.
 */
package com.zalvilin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.model.Bookmark;
import app.data.model.CategoryChannel;
import app.data.model.Recording;
import app.data.model.RecordingEntity;
import com.tv.player.ShadowServiceWorkerController;
import java.time.LocalDate;
import java.time.ZoneId;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One test per purpose group of the Database plugin's jobs, through the bridge message path. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class DatabasePluginTest extends DbTestBase {

    /**
     * Service name shared by the playlist test and by the rejected-call test, which also uses it.
     */
    private static final String P = "PlaylistService";

    /**
     * Sets every playlist column to a distinct value so that a later read-back can tell which
     * update changed which field. Only name and active vary between rows.
     */
    private JSONObject playlist(String name, int active) throws Exception {
        return o("name", name, "type", "XTREAM", "url", "http://a", "username", "u", "password", "p", "mac", "m",
                "active", active, "manuallyDisabled", 0, "lastSync", 1, "lastVODSync", 2, "lastSeriesSync", 3,
                "expiresAt", 4, "playbackMethod", "CLASSIC", "bufferSize", "1", "appDeviceId1", "d1",
                "appDeviceId2", "d2", "appDeviceId3", "d3");
    }

    @Test
    public void playlists() throws Exception {
        // The insert job returns the new row id as a number. The updates below target rows by
        // those ids.
        long a = ((Number) call(P, "insert", playlist("A", 1))).longValue();
        long b = ((Number) call(P, "insert", playlist("B", 0))).longValue();
        assertEquals("A,B", col(list(P, "findAll", o()), "name"));
        assertEquals("A", col(list(P, "findAllActive", o()), "name"));
        call(P, "updateActiveById", o("id", b, "active", 1));
        call(P, "updateManuallyDisabledById", o("id", a, "manuallyDisabled", 1));
        // B now has active set to 1. A still has active 1 but is manually disabled, and it drops
        // out, so findAllActive excludes manually disabled rows rather than reading active alone.
        assertEquals("B", col(list(P, "findAllActive", o()), "name"));
        call(P, "updateBufferSizeById", o("id", b, "bufferSize", "5"));
        call(P, "updateExpiresAtById", o("id", b, "expiresAt", 40));
        call(P, "updateLastErrorById", o("id", b, "lastError", "E"));
        call(P, "updateLastSeriesSyncById", o("id", b, "lastSeriesSync", 30));
        call(P, "updateLastSyncById", o("id", b, "lastSync", 10));
        call(P, "updateLastVODSyncById", o("id", b, "lastVODSync", 20));
        call(P, "updateMacById", o("id", b, "mac", "M2"));
        call(P, "updatePlaybackMethodById", o("id", b, "playbackMethod", "MODERN"));
        call(P, "updateUrlById", o("id", b, "url", "http://b"));
        call(P, "updateUsernamePasswordById", o("id", b, "username", "U2", "password", "P2"));
        call(P, "updateAppDeviceIdsById", o("id", b, "appDeviceId1", "x1", "appDeviceId2", "x2", "appDeviceId3", "x3"));
        // Index 1 is playlist B, since findAll returned A before B above.
        JSONObject r = list(P, "findAll", o()).getJSONObject(1);
        // Each update touched exactly one field group of B, and manuallyDisabled stays 0, so no
        // update leaked into another column. The type XTREAM checks that an untouched column
        // survives.
        assertEquals("1,0,5,40,E,30,10,20,M2,MODERN,http://b,U2,P2,x1,x2,x3,XTREAM", vals(r, "active", "manuallyDisabled",
                "bufferSize", "expiresAt", "lastError", "lastSeriesSync", "lastSync", "lastVODSync", "mac", "playbackMethod",
                "url", "username", "password", "appDeviceId1", "appDeviceId2", "appDeviceId3", "type"));
        // Removes only row A and leaves B, which the next assertion confirms before the full
        // truncate.
        call(P, "truncateById", o("id", a));
        assertEquals("B", col(list(P, "findAll", o()), "name"));
        call(P, "truncate", o());
        assertEquals(0, list(P, "findAll", o()).length());
    }

    /**
     * categoryId is derived from the name, for example "c-News". Name, priority and playlist are
     * the only inputs that vary.
     */
    private JSONObject category(String name, int priority, int playlistId) throws Exception {
        return o("categoryId", "c-" + name, "name", name, "customName", "", "logo", "l", "hidden", false,
                "isCustom", true, "priority", priority, "censored", 0, "playlistId", playlistId);
    }

    @Test
    public void liveCategories() throws Exception {
        String C = "CategoryService";
        call(C, "insert", category("News", 2, 1));
        call(C, "insert", category("Film", 1, 1));
        call(C, "insert", category("Kids", 0, 2));
        JSONArray one = list(C, "findAllByPlaylistId", o("playlistId", 1));
        // Film has priority 1 and News has priority 2, so Film comes first even though News was
        // inserted first.
        assertEquals("Film,News", col(one, "name"));
        // hidden and isCustom go in as JSON booleans and come back as booleans, not 0 or 1.
        assertEquals("false,true", vals(one.getJSONObject(0), "hidden", "isCustom"));
        // Kids has the lowest priority yet comes last, which fits an order by playlist before
        // priority.
        assertEquals("Film,News,Kids", col(list(C, "findAll", o()), "name"));
        // Category ids are text, so the id is read as a string from News, the second row of
        // playlist 1. Only censored is sent, and the check below shows Film unchanged at 0.
        call(C, "update", o("id", one.getJSONObject(1).getString("id"), "censored", 1));
        assertEquals("0,1", col(list(C, "findAllByPlaylistId", o("playlistId", 1)), "censored"));
        call(C, "truncateByPlaylistId", o("playlistId", 1));
        assertEquals("Kids", col(list(C, "findAll", o()), "name"));
        call(C, "truncate", o());
        assertEquals(0, list(C, "findAll", o()).length());
    }

    @Test
    public void categoryChannelLinks() throws Exception {
        // The category-channel links are written directly through a DAO. The service is then used
        // only to find and truncate them.
        db(d -> {
            d.getVodFavoriteDao().insert(new CategoryChannel("c1", "ch1", 1));
            d.getVodFavoriteDao().insert(new CategoryChannel("c1", "ch2", 1));
            d.getVodFavoriteDao().insert(new CategoryChannel("c2", "ch3", 1));
            d.getVodFavoriteDao().insert(new CategoryChannel("c1", "ch4", 2));
        });
        String C = "CategoryChannelService";
        // ch3 belongs to category c2 and ch4 to playlist 2, so only ch1 and ch2 match both
        // filters.
        assertEquals("ch1,ch2", col(list(C, "findAllByCategoryIdAndPlaylistId", o("categoryId", "c1", "playlistId", 1)), "channelId"));
        call(C, "truncateByPlaylistId", o("playlistId", 1));
        assertEquals(0, list(C, "findAllByCategoryIdAndPlaylistId", o("categoryId", "c1", "playlistId", 1)).length());
        // The playlist truncate left playlist 2's link to c1 in place.
        assertEquals("ch4", col(list(C, "findAllByCategoryIdAndPlaylistId", o("categoryId", "c1", "playlistId", 2)), "channelId"));
    }

    /**
     * Derives xmlTvId, name and cmd from the channel id, for example "xb", "Nb" and "cmdb" for
     * "b". The number is passed as a string.
     */
    static JSONObject channel(String channelId, String number, String categoryId) throws Exception {
        return o("channelId", channelId, "xmlTvId", "x" + channelId, "name", "N" + channelId, "number", number,
                "cmd", "cmd" + channelId, "categoryId", categoryId, "logo", "", "catchupDuration", 3);
    }

    @Test
    public void liveChannels() throws Exception {
        String C = "ChannelService";
        // batchInsert takes the playlist id once for the whole data array. It is stamped onto each
        // row, as the playlistId check below shows.
        call(C, "batchInsert", o("playlistId", 1, "data", new JSONArray().put(channel("a", "10", "c1"))
                .put(channel("b", "2", "c1")).put(channel("c", "1", "c2"))));
        call(C, "batchInsert", o("playlistId", 2, "data", new JSONArray().put(channel("a", "5", "c1"))));
        JSONArray c1 = list(C, "findAllByCategoryIdAndPlaylistId", o("categoryId", "c1", "playlistId", 1));
        // Number "2" sorts before "10", which is numeric order; string order would put "10" first.
        assertEquals("b,a", col(c1, "channelId"));
        assertEquals("xb,Nb,2,cmdb,c1,3,1", vals(c1.getJSONObject(0), "xmlTvId", "name", "number", "cmd", "categoryId",
                "catchupDuration", "playlistId"));
        // Without a playlist filter, the count includes channel a of playlist 2 as well as a and b
        // of playlist 1.
        assertEquals(3, list(C, "findAllByCategoryId", o("categoryId", "c1")).length());
        JSONObject a2 = (JSONObject) call(C, "findByChannelIdAndPlaylistId", o("channelId", "a", "playlistId", 2));
        assertEquals("5", a2.getString("number"));
        // Channel c exists only in playlist 1, so the lookup in playlist 2 yields null.
        assertNull(call(C, "findByChannelIdAndPlaylistId", o("channelId", "c", "playlistId", 2)));
        call(C, "truncate", o());
        assertEquals(0, list(C, "findAllByCategoryId", o("categoryId", "c1")).length());
    }

    @Test
    public void favourites() throws Exception {
        call("ChannelService", "batchInsert", o("playlistId", 1, "data", new JSONArray().put(channel("a", "7", "c1"))
                .put(channel("b", "9", "c1"))));
        String F = "FavouriteService";
        // Favourites are inserted out of channel order and with an id that has no channel, to
        // separate insertion order from join behaviour.
        call(F, "insert", o("channelId", "b"));
        call(F, "insert", o("channelId", "a"));
        call(F, "insert", o("channelId", "gone"));
        // findAll keeps insertion order and includes "gone" even though no channel has that id.
        assertEquals("b,a,gone", col(list(F, "findAll", o()), "channelId"));
        JSONArray rows = list(F, "findAllWithPlaylistId", o());
        // The joined list drops "gone" because it matches no channel, and it keeps favourite order
        // b then a.
        assertEquals("Nb,Na", col(rows, "name"));
        // The numbers come out as 1,2 rather than the stored channel numbers 9 and 7.
        assertEquals("1,2", col(rows, "number"));
        call(F, "truncateByChannelId", o("channelId", "b"));
        assertEquals("a,gone", col(list(F, "findAll", o()), "channelId"));
    }

    /**
     * Builds an EPG source whose url is derived from its name. The interval is fixed at 6.
     */
    static JSONObject epg(String name, int priority, int provider, int playlistId) throws Exception {
        return o("name", name, "url", "http://" + name, "interval", 6, "priority", priority, "isProviderEPG", provider,
                "playlistId", playlistId);
    }

    @Test
    public void epgSources() throws Exception {
        String E = "EPGService";
        call(E, "insert", epg("Y", 1, 0, 1));
        call(E, "insert", epg("X", 0, 1, 1));
        call(E, "insert", epg("Z", 0, 0, 2));
        assertEquals(3, list(E, "findAll", o()).length());
        JSONArray one = list(E, "findAllByPlaylistId", o("playlistId", 1));
        // Ordered by priority: X (0) before Y (1). Z is excluded because it belongs to playlist 2.
        assertEquals("X,Y", col(one, "name"));
        int x = one.getJSONObject(0).getInt("id");
        assertEquals("http://Z", ((JSONObject) call(E, "findByName", o("name", "Z"))).getString("url"));
        assertEquals(x, ((JSONObject) call(E, "findByNameAndPlaylistId", o("name", "X", "playlistId", 1))).getInt("id"));
        assertNull(call(E, "findByNameAndPlaylistId", o("name", "X", "playlistId", 2)));
        // X is the only source in playlist 1 with isProviderEPG set to 1.
        assertEquals("X", ((JSONObject) call(E, "findProviderEPGByPlaylistId", o("playlistId", 1))).getString("name"));
        call(E, "updateById", o("id", x, "url", "http://X2", "interval", 12));
        call(E, "updateLastUpdateById", o("id", x, "lastUpdate", 99));
        call(E, "updatePriorityById", o("id", x, "priority", 5));
        JSONObject r = (JSONObject) call(E, "findByName", o("name", "X"));
        // lastStatus reads COMPLETED even though no insert or update set it. The three updates
        // each changed only their own fields.
        assertEquals("http://X2,12,99,5,1,COMPLETED", vals(r, "url", "interval", "lastUpdate", "priority", "isProviderEPG", "lastStatus"));
        call(E, "truncateById", o("id", x));
        assertEquals("Y", col(list(E, "findAllByPlaylistId", o("playlistId", 1)), "name"));
        call(E, "truncate", o());
        assertEquals(0, list(E, "findAll", o()).length());
    }

    /**
     * Returns local midnight in epoch seconds in the system zone, so day windows do not depend on
     * when the test runs.
     */
    static long dayStart() {
        return LocalDate.of(2026, 3, 10).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static JSONObject programme(String name, long start, String channelId) throws Exception {
        // Every programme lasts 1800 seconds. For example, one starting at day+600 ends at
        // day+2400.
        return o("name", name, "description", "d" + name, "startTime", start, "endTime", start + 1800, "channelId", channelId);
    }

    @Test
    public void epgProgrammes() throws Exception {
        String E = "EPGProgrammeService";
        long day = dayStart();
        call(E, "batchInsert", o("epgId", 4, "data", new JSONArray().put(programme("p1", day + 3600, "c1"))
                .put(programme("p2", day + 600, "c1")).put(programme("p3", day + 7200, "c2"))
                .put(programme("next", day + 86400 + 60, "c1"))));
        // "next" starts at day+86460, one day plus a minute, so only the three programmes inside
        // the day are counted.
        assertEquals(3, call(E, "getCountByEPGId", o("epgId", 4, "startTime", day)));
        JSONArray page1 = list(E, "getAllDayByEPGId", o("epgId", 4, "startTime", day, "limit", 2, "offset", 0));
        JSONArray page2 = list(E, "getAllDayByEPGId", o("epgId", 4, "startTime", day, "limit", 2, "offset", 2));
        // Two pages of size 2 split the three same-day programmes as p1,p2 and p3. "next" is again
        // excluded.
        assertEquals("p1,p2|p3", col(page1, "name") + "|" + col(page2, "name"));
        JSONArray c1 = list(E, "getDayChannelEPG", o("channelId", "c1", "startTime", day, "epgId", 4));
        // For channel c1, p2 at day+600 sorts before p1 at day+3600, so this list is in start-time
        // order.
        assertEquals("p2,p1", col(c1, "name"));
        assertEquals("dp2," + (day + 600) + "," + (day + 2400) + ",c1,4", vals(c1.getJSONObject(0), "description", "startTime",
                "endTime", "channelId", "epgId"));
        // Removes c1's programmes for EPG 4, including "next". Only p3 on c2 remains.
        call(E, "truncateByChannelIdAndEpgId", o("epgId", 4, "channelId", "c1"));
        assertEquals("p3", col(list(E, "getAllDayByEPGId", o("epgId", 4, "startTime", day, "limit", 9, "offset", 0)), "name"));
        call(E, "truncateByEpgId", o("epgId", 4));
        assertEquals(0, call(E, "getCountByEPGId", o("epgId", 4, "startTime", day)));
    }

    @Test
    public void epgChannelUpdateStamps() throws Exception {
        // The scheduleDao rows are keyed by EPG id and channel id. Two rows share EPG 1, and one
        // with the same channel sits under EPG 2.
        db(d -> {
            d.getScheduleDao().insert(new Bookmark(1, "c1", 100));
            d.getScheduleDao().insert(new Bookmark(1, "c2", 100));
            d.getScheduleDao().insert(new Bookmark(2, "c1", 200));
        });
        call("EPGChannelUpdateService", "truncateByEpgId", o("epgId", 1));
        db(d -> {
            assertNull(d.getScheduleDao().findByKey(1, "c1"));
            assertNull(d.getScheduleDao().findByKey(1, "c2"));
            // The EPG 2 row survives with its own value of 200, so the truncate filters on EPG id
            // alone.
            assertEquals(200, d.getScheduleDao().findByKey(2, "c1").getLastUpdate());
        });
    }

    @Test
    public void rtcProgrammes() throws Exception {
        // A row saved through the DAO is read back by the service using all four key fields.
        db(d -> d.getRtcProgramDao().save(new Recording("prog7", "c1", 100, 200, 3)));
        String R = "RTCProgramService", M = "findByChannelIdAndStartTimeAndEndTimeAndPlaylistId";
        JSONObject r = (JSONObject) call(R, M, o("channelId", "c1", "startTime", 100, "endTime", 200, "playlistId", 3));
        assertEquals("prog7", r.getString("programId"));
        // The same channel and times under another playlist do not match.
        assertNull(call(R, M, o("channelId", "c1", "startTime", 100, "endTime", 200, "playlistId", 4)));
    }

    /**
     * Every recording uses channel c1. Only the task id, status, start, duration and playlist
     * vary.
     */
    static JSONObject recording(String taskId, String status, long start, int duration, int playlistId) throws Exception {
        return o("taskId", taskId, "channelId", "c1", "programmeId", "p", "cmd", "cmd", "name", "N" + taskId,
                "description", "d", "status", status, "duration", duration, "startTime", start, "channelName", "C",
                "imageUrl", "i", "playlistId", playlistId);
    }

    @Test
    public void recordings() throws Exception {
        String R = "RecordingService";
        // Recording times are in epoch seconds, so the rows are placed relative to the current
        // second.
        long now = System.currentTimeMillis() / 1000;
        call(R, "insert", recording("past", "CREATED", now - 7200, 600, 1));
        call(R, "insert", recording("later", "CREATED", now + 7200, 600, 1));
        call(R, "insert", recording("soon", "CREATED", now + 600, 600, 2));
        call(R, "insert", recording("running", "IN_PROGRESS", now - 60, 600, 1));
        // "past" already started and "running" is not CREATED, so only the future CREATED rows
        // come back, ordered by start time.
        assertEquals("soon,later", col(list(R, "findAllCreated", o()), "taskId"));
        JSONArray future = list(R, "findAllFuture", o());
        // "running" started 60 seconds ago with a 600-second duration and is still in progress, so
        // it counts as future. "past" ended at now-6600 and does not.
        assertEquals("running,soon,later", col(future, "taskId"));
        // recordingScheduleId was never sent and reads back 0.
        assertEquals("c1,p,cmd,Nsoon,d,CREATED,600,C,i,0,2", vals(future.getJSONObject(1), "channelId", "programmeId",
                "cmd", "name", "description", "status", "duration", "channelName", "imageUrl", "recordingScheduleId", "playlistId"));
        call(R, "truncateByTaskId", o("taskId", "later"));
        assertEquals("running,soon", col(list(R, "findAllFuture", o()), "taskId"));
        db(d -> {
            // These rows carry recordingScheduleId 7 and playlist 3. One is CREATED and one
            // COMPLETED, to test the status filter of the schedule truncate.
            d.getRecordingDao().insert(new RecordingEntity("s1", "c", "p", "x", "n", "d", "CREATED", 60, (int) now + 900, "C", "i", 7, 3));
            d.getRecordingDao().insert(new RecordingEntity("s2", "c", "p", "x", "n", "d", "COMPLETED", 60, (int) now + 960, "C", "i", 7, 3));
        });
        call(R, "truncateCreatedByRecordingScheduleId", o("recordingScheduleId", 7));
        db(d -> {
            assertNull(d.getRecordingDao().findByTaskId("s1"));
            // Only the CREATED row of schedule 7 was removed.
            assertNotNull(d.getRecordingDao().findByTaskId("s2"));
        });
        call(R, "truncateByPlaylistId", o("playlistId", 1));
        // The playlist 1 truncate removes "running" and "past". Left are soon (now+600, playlist
        // 2) and s2 (now+960, playlist 3).
        assertEquals("soon,s2", col(list(R, "findAllFuture", o()), "taskId"));
    }

    /**
     * days is passed as raw text so the tests can feed both numeric lists and day names.
     */
    static JSONObject schedule(String name, String days, int playlistId) throws Exception {
        return o("name", name, "firstStartDateTime", 1000, "startTime", 72000, "duration", 3600, "days", days,
                "imageUrl", "i", "channelId", "c1", "channelName", "C", "channelCmd", "cmd", "playlistId", playlistId);
    }

    @Test
    public void recurringSchedules() throws Exception {
        String S = "RecordingScheduleService";
        call(S, "insert", schedule("A", "1,5", 1));
        // The day name "SUNDAY" is accepted as well as the numeric form used for A.
        call(S, "insert", schedule("B", "SUNDAY", 1));
        call(S, "insert", schedule("C", "2", 2));
        JSONArray all = list(S, "findAll", o());
        assertEquals("A,B,C", col(all, "name"));
        assertEquals("1000,72000,3600,i,c1,C,cmd,1", vals(all.getJSONObject(0), "firstStartDateTime", "startTime",
                "duration", "imageUrl", "channelId", "channelName", "channelCmd", "playlistId"));
        // Schedules are deleted by their integer id, taken from the first row, A.
        call(S, "truncateById", o("id", all.getJSONObject(0).getInt("id")));
        assertEquals("B,C", col(list(S, "findAll", o()), "name"));
        call(S, "truncateByPlaylistId", o("playlistId", 1));
        assertEquals("C", col(list(S, "findAll", o()), "name"));
    }

    @Test
    public void recurringScheduleDaysComeOutAsAnArrayOfDays() throws Exception {
        call("RecordingScheduleService", "insert", schedule("A", "1,5", 1));
        JSONArray days = list("RecordingScheduleService", "findAll", o()).getJSONObject(0).getJSONArray("days");
        // Numeric days "1,5" are stored and returned as a JSON array of day names.
        assertEquals("[\"MONDAY\",\"FRIDAY\"]", days.toString());
    }

    @Test
    public void vodAndSeriesCategories() throws Exception {
        // Both category services run the same checks. The assertion messages carry the service
        // name to show which one failed.
        for (String S : new String[]{"VODCategoryService", "SeriesCategoryService"}) {
            call(S, "batchInsert", o("data", new JSONArray().put(o("categoryId", "k2", "name", "B", "order", 2, "playlistId", 1))
                    .put(o("categoryId", "k1", "name", "A", "order", 1, "playlistId", 1))));
            call(S, "insert", o("categoryId", "k3", "name", "C", "order", 0, "playlistId", 2));
            JSONArray all = list(S, "findAll", o());
            // A (order 1) sorts before B (order 2). C has order 0 but playlist 2, and it comes
            // last, which fits an order by playlist before order.
            assertEquals(S, "A,B,C", col(all, "name"));
            assertEquals(S, "k1,1,1", vals(all.getJSONObject(0), "categoryId", "order", "playlistId"));
            call(S, "truncateByPlaylistId", o("playlistId", 1));
            assertEquals(S, "C", col(list(S, "findAll", o()), "name"));
            call(S, "truncate", o());
            assertEquals(S, 0, list(S, "findAll", o()).length());
        }
    }

    @Test
    public void vodAndSeriesCache() throws Exception {
        for (String S : new String[]{"VODCacheService", "SeriesCacheService"}) {
            // The first row fills every optional field. The next two give only name, rating and
            // playlist, so the insert accepts partial rows.
            call(S, "insert", o("id", "m1", "name", "M1", "image", "i", "duration", 90, "added", 5, "description", "d",
                    "year", 2001, "tmdbId", "t", "genres", "g", "ratingImdb", 7.5, "playlistId", 1));
            call(S, "insert", o("id", "m2", "name", "M2", "ratingImdb", 6.0, "playlistId", 1));
            call(S, "insert", o("id", "m3", "name", "M3", "ratingImdb", 6.0, "playlistId", 2));
            JSONArray one = list(S, "findAllByPlaylistId", o("playlistId", 1));
            assertEquals(S, "M1,M2", col(one, "name"));
            assertEquals(S, "i,5,d,2001,t,g,7.5", vals(one.getJSONObject(0), "image", "added", "description", "year",
                    "tmdbId", "genres", "ratingImdb"));
            call(S, "truncateByPlaylistId", o("playlistId", 1));
            assertEquals(S, "M3", col(list(S, "findAllByPlaylistId", o("playlistId", 2)), "name"));
            assertEquals(S, 0, list(S, "findAllByPlaylistId", o("playlistId", 1)).length());
            call(S, "truncate", o());
            assertEquals(S, 0, list(S, "findAllByPlaylistId", o("playlistId", 2)).length());
        }
    }

    /**
     * One builder serves VOD and series favourites and history. idKey chooses vodId or serieId,
     * and updatedAt starts equal to createdAt.
     */
    static JSONObject vod(String idKey, String id, int createdAt, int playlistId) throws Exception {
        return o(idKey, id, "name", "N" + id, "description", "d", "image", "i", "year", 2000, "tmdbId", "t", "cmd", "c",
                "duration", 90, "addedAt", 1, "genres", "g", "rating", 7.0, "trailer", "tr", "createdAt", createdAt,
                "seasonNumber", 1, "episodeNumber", 1, "lastCurrentTime", 0, "updatedAt", createdAt, "playlistId", playlistId);
    }

    @Test
    public void vodAndSeriesFavourites() throws Exception {
        // Each triple holds the service, its id key and the fragment used to build the findBy and
        // truncateBy method names.
        for (String[] s : new String[][]{{"VODFavoriteService", "vodId", "VOD"}, {"SeriesFavoriteService", "serieId", "Serie"}}) {
            String S = s[0], K = s[1], by = "findBy" + s[2] + "IdAndPlaylistId";
            call(S, "insert", vod(K, "a", 1, 1));
            call(S, "insert", vod(K, "b", 3, 1));
            call(S, "insert", vod(K, "c", 2, 2));
            assertEquals(S, 3, call(S, "getRowCount", o()));
            // Pages are numbered from 1 and ordered by createdAt, newest first, across playlists:
            // b (3) and c (2), then a (1).
            assertEquals(S, "b,c|a", col(list(S, "findAllByPageAndSize", o("page", 1, "size", 2)), K) + "|"
                    + col(list(S, "findAllByPageAndSize", o("page", 2, "size", 2)), K));
            JSONObject a = (JSONObject) call(S, by, o(K, "a", "playlistId", 1));
            // rating 7.0 reads back as 7.
            assertEquals(S, "Na,d,i,2000,t,c,1,g,7,tr,1", vals(a, "name", "description", "image", "year", "tmdbId", "cmd",
                    "addedAt", "genres", "rating", "trailer", "playlistId"));
            assertNull(S, call(S, by, o(K, "a", "playlistId", 2)));
            call(S, "truncateBy" + s[2] + "IdAndPlaylistId", o(K, "a", "playlistId", 1));
            assertEquals(S, 2, call(S, "getRowCount", o()));
            call(S, "truncateByPlaylistId", o("playlistId", 1));
            assertEquals(S, "c", col(list(S, "findAllByPageAndSize", o("page", 1, "size", 5)), K));
            call(S, "truncate", o());
            assertEquals(S, 0, call(S, "getRowCount", o()));
        }
    }

    @Test
    public void vodHistory() throws Exception {
        String V = "VODHistoryService";
        call(V, "insert", vod("vodId", "a", 10, 1));
        call(V, "insert", vod("vodId", "b", 20, 1));
        call(V, "insert", vod("vodId", "c", 30, 2));
        assertEquals(3, call(V, "getRowCount", o()));
        // Pages are ordered newest first: c (updatedAt 30), then b (20).
        assertEquals("c|b", col(list(V, "findAllByPageAndSize", o("page", 1, "size", 1)), "vodId") + "|"
                + col(list(V, "findAllByPageAndSize", o("page", 2, "size", 1)), "vodId"));
        // Only playlist 1's rows are returned, and b (20) comes before a (10).
        assertEquals("b,a", col(list(V, "findAllByPlaylistId", o("playlistId", 1)), "vodId"));
        // The update finds the row by vodId and playlist and rewrites only the progress fields and
        // updatedAt.
        call(V, "update", o("vodId", "a", "playlistId", 1, "updatedAt", 40, "lastCurrentTime", 33, "duration", 95));
        JSONObject a = (JSONObject) call(V, "findByVODIdAndPlaylistId", o("vodId", "a", "playlistId", 1));
        // createdAt stays 10 while updatedAt becomes 40.
        assertEquals("Na,95,33,40,10,7,tr,g", vals(a, "name", "duration", "lastCurrentTime", "updatedAt", "createdAt",
                "rating", "trailer", "genres"));
        // a now leads the first page. Its createdAt is still the lowest, so paging follows
        // updatedAt.
        assertEquals("a", col(list(V, "findAllByPageAndSize", o("page", 1, "size", 1)), "vodId"));
        call(V, "truncateByPlaylistId", o("playlistId", 1));
        assertEquals(1, call(V, "getRowCount", o()));
        call(V, "truncate", o());
        assertEquals(0, call(V, "getRowCount", o()));
    }

    @Test
    public void seriesHistory() throws Exception {
        String S = "SeriesHistoryService";
        // Two episodes of the same series differ only in episodeNumber and in createdAt and
        // updatedAt (10 and 20).
        JSONObject e1 = vod("serieId", "A", 10, 1), e2 = vod("serieId", "A", 20, 1);
        e2.put("episodeNumber", 2);
        call(S, "insert", e1);
        call(S, "insert", e2);
        call(S, "insert", vod("serieId", "B", 15, 1));
        assertEquals(3, call(S, "getRowCount", o()));
        assertEquals("1,2", col(list(S, "findAllBySerieIdAndPlaylistId", o("serieId", "A", "playlistId", 1)), "episodeNumber"));
        // Three rows yield two entries, so paging returns one row per series. A, latest at 20,
        // precedes B at 15.
        assertEquals("A,B", col(list(S, "findAllByPageAndSize", o("page", 1, "size", 5)), "serieId"));
        // An episode is identified by series, season, episode and playlist. The lookup below uses
        // all four.
        JSONObject key = o("serieId", "A", "seasonNumber", 1, "episodeNumber", 2, "playlistId", 1);
        assertEquals(20, ((JSONObject) call(S, "findBySerieIdAndPlaylistId", key)).getInt("updatedAt"));
        // This updates episode 1 and sets updatedAt back to 5, which leaves episode 2 untouched.
        call(S, "update", o("serieId", "A", "seasonNumber", 1, "episodeNumber", 1, "playlistId", 1, "duration", 50,
                "lastCurrentTime", 44, "updatedAt", 5));
        key.put("episodeNumber", 1);
        assertEquals("50,44,5", vals((JSONObject) call(S, "findBySerieIdAndPlaylistId", key), "duration", "lastCurrentTime", "updatedAt"));
        call(S, "truncateByPlaylistId", o("playlistId", 1));
        assertEquals(0, call(S, "getRowCount", o()));
        // One row is inserted again so the final truncate is checked against a non-empty table.
        call(S, "insert", e1);
        call(S, "truncate", o());
        assertEquals(0, call(S, "getRowCount", o()));
    }

    @Test
    public void settings() throws Exception {
        call("ConfigService", "insert", o("name", "MAC", "value", "00:1A"));
        assertEquals("00:1A", ((JSONObject) call("ConfigService", "findByName", o("name", "MAC"))).getString("value"));
        // insertOrReplace overwrites the row that already has this name instead of failing on the
        // duplicate name.
        call("ConfigService", "insertOrReplace", o("name", "MAC", "value", "00:1B"));
        assertEquals("00:1B", ((JSONObject) call("ConfigService", "findByName", o("name", "MAC"))).getString("value"));
        call("ConfigService", "deleteByName", o("name", "MAC"));
        assertNull(call("ConfigService", "findByName", o("name", "MAC")));
    }

    @Test
    public void failedCallsAreRejected() throws Exception {
        // The raw bridge message names className, methodName and data. Three cases are tried: an
        // unknown service, an unknown method, and a known method called without its required id.
        for (JSONObject msg : new JSONObject[]{o("className", "NoService", "methodName", "findAll", "data", o()),
                o("className", P, "methodName", "noMethod", "data", o()),
                o("className", P, "methodName", "truncateById", "data", o())}) {
            // A failed job is reported as success false in the reply rather than thrown out of the
            // test.
            assertFalse(h.call("Database", "call", msg).getBoolean("success"));
        }
    }
}
