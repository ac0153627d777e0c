package com.zalvilin.recordingmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import app.data.model.RecordingEntity;
import app.data.model.RecurringRecording;
import com.tv.player.ShadowServiceWorkerController;
import com.zalvilin.databasemanager.TVDatabase;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** RecordingService as the launcher activities start it: foreground, with its minute scheduler running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class RecordingServiceTest {
    private ServiceController<RecordingService> service;

    /** Room refuses the main thread (the test's). */
    static <T> T off(Callable<T> step) throws Exception {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(step).get();
        } finally {
            ex.shutdown();
        }
    }

    static TVDatabase db() {
        return TVDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    static void resetDatabase() throws Exception {
        Field f = TVDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        TVDatabase db = (TVDatabase) f.get(null);
        if (db != null) db.close();
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        resetDatabase();
    }

    @Test
    public void startGoesForegroundAndTheSchedulerCreatesTheDayAfterTomorrowsRecording() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        String dayName = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int midnight = (int) (day.getTimeInMillis() / 1000);
        int now = (int) (System.currentTimeMillis() / 1000);
        off(() -> {
            db().getChannelDao().insert(new RecurringRecording("News", now - 86400, 20 * 3600, 1800, dayName,
                    null, "ch1", "Channel 1", "cmd1", 1));
            return null;
        });

        service = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);

        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        List<RecordingEntity> rows = null;
        for (int i = 0; i < 100; i++) {
            rows = off(() -> db().getRecordingDao().findAllFuture());
            if (!rows.isEmpty()) break;
            Thread.sleep(100);
        }
        assertEquals(1, rows.size());
        assertEquals("CREATED", rows.get(0).getStatus());
        assertEquals(midnight + 20 * 3600, rows.get(0).getStartTime());
        assertEquals("ch1", rows.get(0).getChannelId());
    }
}
