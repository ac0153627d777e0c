package com.zalvilin.database;

import com.tv.player.BridgeHarness;
import com.zalvilin.databasemanager.TVDatabase;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls the Database plugin as the web UI does ({className, methodName, data}) and gives each test
 * a fresh database: TVDatabase and the services keep static singletons across tests.
 */
public abstract class DbTestBase {
    interface DbWork { void run(TVDatabase db) throws Exception; }

    protected BridgeHarness h;

    @Before
    public void startBridge() throws Exception {
        resetSingletons();
        h = BridgeHarness.start(DatabasePlugin.class);
    }

    @After
    public void stopBridge() throws Exception {
        if (h != null) h.stop();
        resetSingletons();
    }

    static void resetSingletons() throws Exception {
        Field f = TVDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        TVDatabase db = (TVDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
        for (String s : new String[]{"Category", "CategoryChannel", "Channel", "Config", "EPG", "EPGChannelUpdate",
                "EPGProgramme", "Favourite", "Playlist", "RTCProgram", "RecordingSchedule", "Recording", "SeriesCache",
                "SeriesCategory", "SeriesFavorite", "SeriesHistory", "VODCache", "VODCategory", "VODFavorite", "VODHistory"}) {
            Field i = Class.forName("com.zalvilin.database.services." + s + "Service").getDeclaredField("instance");
            i.setAccessible(true);
            i.set(null, null);
        }
    }

    /** The answer's value, or null when the call resolved without one. */
    protected Object call(String service, String method, JSONObject data) throws Exception {
        JSONObject msg = o("className", service, "methodName", method, "data", data);
        return h.resolve("Database", "call", msg).opt("value");
    }

    protected JSONArray list(String service, String method, JSONObject data) throws Exception {
        return (JSONArray) call(service, method, data);
    }

    protected static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    /** Room refuses the main thread (the test's), so direct DAO work runs on its own thread. */
    protected static void db(DbWork work) throws Exception {
        Throwable[] err = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                work.run(TVDatabase.getDatabase(RuntimeEnvironment.getApplication()));
            } catch (Throwable e) {
                err[0] = e;
            }
        });
        t.start();
        t.join();
        if (err[0] instanceof Exception) throw (Exception) err[0];
        if (err[0] != null) throw new AssertionError(err[0]);
    }

    /** One field of each row, in order, joined by commas. */
    protected static String col(JSONArray rows, String key) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) b.append(i > 0 ? "," : "").append(rows.getJSONObject(i).opt(key));
        return b.toString();
    }

    /** Some fields of one row, joined by commas. */
    protected static String vals(JSONObject row, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() > 0 ? "," : "").append(row.opt(k));
        return b.toString();
    }
}
