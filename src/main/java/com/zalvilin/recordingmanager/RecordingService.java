/*
 * Android service that runs scheduled recordings and downloads in the background, driven by events
 * on a shared Guava event bus. Each instance registers with the bus when constructed and leaves it
 * in onDestroy; in between, its @Subscribe methods hand record, cancel and download requests to
 * the matching recorder or download manager, post started or status events back on the bus, and
 * update recording rows in the database. On the first start command it shows a foreground
 * notification and launches a loop that runs once a minute. Each pass turns recurring schedules
 * into recording rows, starts rows that are due, and clears temp folders when the managers are
 * idle. getRecordingStoragePath picks where files go by trying the configured path, then the
 * fallback, then emulated storage, and keeps the first one that passes a test write.
 */
package com.zalvilin.recordingmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import util.ByteArrayUtils;
import device.AppIcons;
import util.SmbAuthFactory;

import jcifs.CIFSContext;

import types.DownloadType;
import types.RecordingState;
import types.RecordingType;

import events.CancelRequest;
import events.DownloadCatchupRequest;
import events.DownloadMovieRequest;
import events.DownloadStartedEvent;
import events.DownloadTvShowRequest;
import events.ProcessScheduleRequest;
import events.RecordRequest;
import events.RecordingStartedEvent;
import events.RecordingStatusEvent;

import jcifs.smb.SmbFile;

import bus.EventBusHolder;

import logging.Logger;

import app.recording.DownloadManager;
import app.recording.DownloadTask;
import app.recording.Recording;
import app.recording.RecordingManager;
import app.recording.StreamRecordingManager;
import app.recording.RTCRecordingPlaylist;
import app.recording.XtreamRecordingManager;
import app.recording.XtreamRecorder;

import app.data.model.ChannelItem;
import app.data.model.EpgProgram;
import app.data.model.EpgSource;
import app.data.model.KeyValue;
import app.data.model.Playlist;
import app.data.model.RecordingEntity;
import app.data.model.RecurringRecording;

import storage.StorageUtils;

import provider.ShareType;
import constants.ScheduleDay;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * The service is never bound. Callers reach it only through request events on the bus, and some
 * requests carry a call object that the handler resolves with a JSObject result.
 */
public class RecordingService extends Service {

    /**
     * Matches every character that is not an ASCII word character or a hyphen. slugify runs this
     * after the whitespace pass, so the underscores that pass adds survive, while accents split
     * off by NFD normalization are stripped.
     */
    private static final Pattern nonFilenamePattern = Pattern.compile("[^\\w-]");
    /**
     * Matches one whitespace character, so each space becomes its own underscore: "a  b" turns
     * into "a__b".
     */
    private static final Pattern whitespacePattern = Pattern.compile("[\\s]");
    /**
     * The same bus the constructor registers with, held statically so every handler posts its
     * started and status events on it.
     */
    public static EventBus eventBus = EventBusHolder.getInstance();
    /**
     * True while scheduleRecordings is running; a call that arrives meanwhile returns at once
     * without scheduling anything. Because it is static, every instance in the process shares it.
     */
    private static boolean scheduling = false;
    /**
     * Written on the main thread by onDestroy and read by the scheduler thread at the top of each
     * pass; volatile makes that write visible to the loop.
     */
    private volatile boolean destroyed = false;
    /**
     * Per instance, so each service instance starts at most one scheduler thread.
     */
    private boolean schedulerStarted = false;

    public RecordingService() {
        EventBusHolder.getInstance().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Android may create the service again in the same process: the old instance leaves the bus
    // and its scheduler loop ends, so no job runs twice.
    @Override
    public void onDestroy() {
        destroyed = true;
        EventBusHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    // Creates recordings from the recurring schedules for today and the next two days
    private void scheduleRecordings() {
        // Skipping an overlapping run keeps the loop thread and onProcessRecordingSchedule from
        // expanding the same schedules at the same time.
        if (scheduling) {
            return;
        }

        scheduling = true;
        // 86,400 seconds; it is multiplied by 1000L below, so the millisecond offsets are computed
        // as long values.
        final int secondsPerDay = 24 * 60 * 60;
        TVDatabase db = TVDatabase.getDatabase(this);
        List<RecurringRecording> recurringRecordings = db.getRecordingScheduleDao().findAll();
        Date currentDate = new Date();
        // In SimpleDateFormat the pattern "u" gives the ISO day number, from 1 for Monday to 7 for
        // Sunday (a Wednesday yields 3). ScheduleDay.ofDayNumber maps this number to a day.
        SimpleDateFormat currentDayFormat = new SimpleDateFormat("u");
        int dayNumber = Integer.parseInt(currentDayFormat.format(currentDate));

        for (RecurringRecording recurringRecording : recurringRecordings) {
            // The same three days are derived for every schedule: today, and two successive
            // nextDay() steps after it.
            ScheduleDay currentDayOfWeek = ScheduleDay.ofDayNumber(dayNumber).get();
            ScheduleDay nextDay = currentDayOfWeek.nextDay();
            ScheduleDay followingDay = nextDay.nextDay();

            // Both this value and startDateTimestamp go through the same toLocalDate conversion
            // and are reduced to whole seconds, so the >= checks below compare like with like.
            // This value is also the day base that createRecording adds the schedule's start time
            // to.
            int todayTimestamp = (int) (ByteArrayUtils.toLocalDate(currentDate).getTime() / 1000);
            // The first start is stored in seconds; multiplying by 1000L, not 1000, keeps the
            // millisecond value from overflowing int.
            int startDateTimestamp = (int) (ByteArrayUtils.toLocalDate(new Timestamp(recurringRecording.getFirstStartDateTime() * 1000L)).getTime() / 1000);

            // A day gets a recording only if it is one of the schedule's days and it is not before
            // the schedule's first start day. If a schedule lists just today and the day after
            // tomorrow, the first and third blocks fire and the middle one does not.
            if (recurringRecording.getDays().contains(currentDayOfWeek) && todayTimestamp >= startDateTimestamp) {
                createRecording(recurringRecording, todayTimestamp);
            }

            // Adds exactly 24 hours of milliseconds (86,400 × 1000) to now before converting,
            // which gives tomorrow's base.
            int nextDayTimestamp = (int) (ByteArrayUtils.toLocalDate(new Date(currentDate.getTime() + secondsPerDay * 1000L)).getTime() / 1000);

            if (recurringRecording.getDays().contains(nextDay) && nextDayTimestamp >= startDateTimestamp) {
                createRecording(recurringRecording, nextDayTimestamp);
            }

            // 172,800 × 1000 ms ahead, the base for the day after tomorrow. Because this runs
            // every minute, the same three days are offered again and again; createRecording's
            // existing-row check is what stops them from turning into duplicates.
            int thirdDayTimestamp = (int) (ByteArrayUtils.toLocalDate(new Date(currentDate.getTime() + (secondsPerDay * 2) * 1000L)).getTime() / 1000);

            if (recurringRecording.getDays().contains(followingDay) && thirdDayTimestamp >= startDateTimestamp) {
                createRecording(recurringRecording, thirdDayTimestamp);
            }
        }

        scheduling = false;
    }

    public static boolean canWriteNetworkShare(Context context, String networkShareId) {
        UUID uuid = UUID.fromString(networkShareId.replace("ns://", ""));
        TVDatabase db = TVDatabase.getDatabase(context);
        ChannelItem networkShare = db.getPlaylistDao().findByUuid(uuid.toString());
        // Only a stored entry with the SMB provider can pass. A missing entry or any other
        // provider yields false without touching the network.
        if (networkShare != null && networkShare.getProvider() == ShareType.SMB) {
            // getLogo() and getCmd() supply the credentials for the SMB context, and getImage() is
            // used as the share's base URL in the lines below.
            CIFSContext auth = SmbAuthFactory.createContext(networkShare.getLogo(), networkShare.getCmd());
            try {
                // Creates the tmp folder before checking that the base exists, so that the probe
                // file has a directory to land in.
                SmbFile path = new SmbFile(networkShare.getImage() + "/tmp", auth);
                path.mkdirs();
                // A random UUID file name keeps concurrent probes from colliding with each other
                // or with a leftover file.
                final String testFilePath = networkShare.getImage() + "/tmp/" + UUID.randomUUID().toString() + ".txt";
                SmbFile file = new SmbFile(networkShare.getImage(), auth);
                if (!file.exists()) {
                    return false;
                } else {
                    file = new SmbFile(testFilePath, auth);
                    // The share is reported writable only if the created file then exists; the
                    // probe file is deleted again, but the tmp folder is kept.
                    file.createNewFile();
                    if (file.exists()) {
                        file.delete();
                        return true;
                    }
                    return false;
                }
            } catch (Exception ign) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean canWriteStorage(String target) {
        // ensureDirectory returns null when the tmp folder can't be provided, and that case falls
        // through to false.
        target = ByteArrayUtils.ensureDirectory(target + "/tmp");

        if (target != null) {
            try {
                String filePath = target + "/" + UUID.randomUUID().toString();
                File file = new File(filePath);
                // createNewFile's boolean result is ignored, so only an IOException counts as
                // failure; the random name makes a pre-existing file unlikely.
                file.createNewFile();
                file.delete();
                return true;
            } catch (IOException ign) {
                return false;
            }
        } else {
            return false;
        }
    }

    private void createRecording(RecurringRecording recurringRecording, int day) {
        TVDatabase db = TVDatabase.getDatabase(this);

        // The absolute start is the day base plus the schedule's start offset in seconds, for
        // example base B plus 72,000 gives B + 72,000.
        int startTimestamp = day + recurringRecording.getStartTime();

        // A row matching channel, name, start and duration means this occurrence was already
        // created on an earlier pass, so nothing is inserted.
        RecordingEntity currentRecording = db.getRecordingDao()
                .findExisting(
                        recurringRecording.getChannelId(),
                        recurringRecording.getName(),
                        startTimestamp,
                        recurringRecording.getDuration()
                );

        if (currentRecording == null) {
            String epgId = null;
            EpgProgram epgProgramme = null;

            List<EpgSource> sources = db.getEpgDao().getAll();

            // Sources are tried in the order getAll returns them. Once one yields a programme, the
            // remaining iterations skip the query, so the first match wins.
            for (EpgSource source : sources) {
                if (epgProgramme == null) {
                    Date selectedDate = new Date(startTimestamp * 1000L);
                    // The EPG date key is the start time formatted in the device's default time
                    // zone, and the programme is searched within [start, start + duration].
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String date = format.format(selectedDate);

                    epgProgramme = db.getEpgProgrammeDao().findProgramme(
                            source.getId(),
                            date,
                            recurringRecording.getChannelId(),
                            recurringRecording.getName(),
                            startTimestamp,
                            startTimestamp + recurringRecording.getDuration()
                    );
                }
            }

            // If no programme is found, epgId and description stay null and the row is still
            // created.
            String description = null;

            if (epgProgramme != null) {
                epgId = String.valueOf(epgProgramme.getId());
                description = epgProgramme.getDescription();
            }

            // New rows start in status "CREATED" with a fresh random UUID. They keep the recurring
            // schedule's id and playlist id, and startDueRecordings later picks them up once they
            // are due.
            RecordingEntity newRecording = new RecordingEntity(
                    UUID.randomUUID().toString(),
                    recurringRecording.getChannelId(),
                    epgId,
                    recurringRecording.getChannelCmd(),
                    recurringRecording.getName(),
                    description,
                    "CREATED",
                    recurringRecording.getDuration(),
                    startTimestamp,
                    recurringRecording.getChannelName(),
                    recurringRecording.getImageUrl(),
                    recurringRecording.getId(),
                    recurringRecording.getPlaylistId()
            );

            db.getRecordingDao().insert(newRecording);
        }
    }

    @Subscribe
    public void onCancel(CancelRequest request) {
        TVDatabase db = TVDatabase.getDatabase(this);
        JSObject response = new JSObject();

        try {
            RecordingStatusEvent event;

            // The managers are asked in a fixed order and only the first one that knows the id
            // handles it. The three recorder branches stop the recording, mark its row CANCELED
            // and post a RECORDING event.
            if (RecordingManager.getInstance().hasRecording(request.getRecordingId())) {
                RecordingManager.getInstance().cancelRecording(request.getRecordingId());
                RecordingEntity recording = db.getRecordingDao().findByTaskId(request.getRecordingId());

                if (recording != null) {
                    recording.setStatus("CANCELED");
                    db.getRecordingDao().update(recording);
                }

                event = new RecordingStatusEvent(
                        request.getRecordingId(),
                        RecordingState.CANCELED,
                        RecordingType.RECORDING
                );

                eventBus.post(event);
            } else if (XtreamRecordingManager.getInstance().hasRecording(request.getRecordingId())) {
                XtreamRecordingManager.getInstance().cancelRecording(request.getRecordingId());
                RecordingEntity recording = db.getRecordingDao().findByTaskId(request.getRecordingId());

                if (recording != null) {
                    recording.setStatus("CANCELED");
                    db.getRecordingDao().update(recording);
                }

                event = new RecordingStatusEvent(
                        request.getRecordingId(),
                        RecordingState.CANCELED,
                        RecordingType.RECORDING
                );

                eventBus.post(event);
            } else if (StreamRecordingManager.getInstance(this).getRecordings().containsKey(request.getRecordingId())) {
                StreamRecordingManager.getInstance(this).stop(request.getRecordingId());
                RecordingEntity recording = db.getRecordingDao().findByTaskId(request.getRecordingId());

                if (recording != null) {
                    recording.setStatus("CANCELED");
                    db.getRecordingDao().update(recording);
                }

                event = new RecordingStatusEvent(
                        request.getRecordingId(),
                        RecordingState.CANCELED,
                        RecordingType.RECORDING
                );

                eventBus.post(event);
            } else if (DownloadManager.getInstance(this).getTasks().containsKey(request.getRecordingId())) {
                DownloadManager.getInstance(this).removeTask(request.getRecordingId());

                event = new RecordingStatusEvent(
                        request.getRecordingId(),
                        RecordingState.CANCELED,
                        RecordingType.DOWNLOAD
                );

                eventBus.post(event);
            }

            // An id that no manager knows still resolves true, and no status event is posted for
            // it.
            response.put("value", true);
        } catch (Exception ignored) {
            // Any exception from a manager or the database is reported as CANCEL_ERROR with type
            // RECORDING, even when the id belonged to a download.
            RecordingStatusEvent event = new RecordingStatusEvent(
                    request.getRecordingId(),
                    RecordingState.CANCEL_ERROR,
                    RecordingType.RECORDING
            );

            eventBus.post(event);
            response.put("value", false);
        }

        // The call is resolved exactly once on both paths, with true or false in "value".
        request.getCall().resolve(response);
    }

    @Subscribe
    public void onDownload(DownloadCatchupRequest request) {
        // The storage path is resolved on every request, which runs the write probes described in
        // getRecordingStoragePath.
        String recordingPath = getRecordingStoragePath(getApplicationContext());
        DownloadTask downloadTask = new DownloadTask(
                this,
                request.getId(),
                DownloadType.CATCHUP,
                request.getUrl(),
                request.getFileName(),
                recordingPath + "/Downloads",
                request.getTitle(),
                request.getDescription(),
                request.getPosterUrl(),
                request.getChannelName(),
                request.getDuration(),
                request.getDate(),
                null,
                request.getPlaylistId()
        );

        // The task is keyed by the request id, which is the key onCancel looks up to remove it.
        // While any task is registered, runScheduler leaves the movie and TV-show temp folders
        // alone.
        DownloadManager.getInstance(this).addTask(request.getId(), downloadTask);

        DownloadStartedEvent event = new DownloadStartedEvent(request.getId());
        eventBus.post(event);
    }

    @Subscribe
    public void onDownloadMovie(DownloadMovieRequest request) {
        String recordingPath = getRecordingStoragePath(getApplicationContext());
        // Movies go to Downloads/Movies and also carry the request's TMDB id.
        DownloadTask downloadTask = new DownloadTask(
                this,
                request.getId(),
                DownloadType.MOVIE,
                request.getUrl(),
                request.getFileName(),
                recordingPath + "/Downloads/Movies",
                request.getTitle(),
                request.getDescription(),
                request.getPosterUrl(),
                request.getTmdbId(),
                request.getPlaylistId()
        );

        DownloadManager.getInstance(this).addTask(request.getId(), downloadTask);

        DownloadStartedEvent event = new DownloadStartedEvent(request.getId());
        eventBus.post(event);
    }

    @Subscribe
    public void onDownloadTVShow(DownloadTvShowRequest request) {
        String recordingPath = getRecordingStoragePath(getApplicationContext());
        // TV-show downloads go to Downloads/TVShows and pass null where the movie handler passes
        // the TMDB id.
        DownloadTask downloadTask = new DownloadTask(
                this,
                request.getId(),
                DownloadType.TVSHOW,
                request.getUrl(),
                request.getFileName(),
                recordingPath + "/Downloads/TVShows",
                request.getTitle(),
                request.getDescription(),
                request.getPosterUrl(),
                null,
                request.getPlaylistId()
        );

        DownloadManager.getInstance(this).addTask(request.getId(), downloadTask);

        DownloadStartedEvent event = new DownloadStartedEvent(request.getId());
        eventBus.post(event);
    }

    @Subscribe
    public void onProcessRecordingSchedule(ProcessScheduleRequest request) {
        JSObject ret = new JSObject();

        // Runs synchronously on the posting thread. If the loop is in the middle of a run, this
        // call returns at once without scheduling, yet the call is still resolved with an empty
        // object.
        scheduleRecordings();

        request.getCall().resolve(ret);
    }

    @Subscribe
    public void onRecord(RecordRequest request) {
        String recordingPath = getRecordingStoragePath(getApplicationContext());
        TVDatabase db = TVDatabase.getDatabase(this);
        // The playlist is looked up through getSeriesHistoryDao by the request's playlist id.
        Playlist playlist = db.getSeriesHistoryDao().findPlaylistById(request.getPlaylistId());
        // A recording whose playlist has been deleted has no source to record from.
        if (playlist == null) {
            return;
        }

        // The playlist type selects the recorder. RTC goes to RecordingManager, XTREAM with the
        // MODERN API goes to XtreamRecordingManager, and everything else goes to
        // StreamRecordingManager. onCancel and the temp cleanup in runScheduler rely on these same
        // three managers.
        if (playlist.getType().equals("RTC")) {
            RTCRecordingPlaylist rtcRecording = new RTCRecordingPlaylist(
                    this,
                    request.getId(),
                    playlist.getUsername(),
                    playlist.getPassword(),
                    playlist.getReferer(),
                    playlist.getServerUrl(),
                    request.getChannelId(),
                    playlist.getPassword(),
                    request.getChannelId(),
                    null,
                    request.getTitle(),
                    recordingPath + "/Recordings",
                    request.getFileName(),
                    request.getDuration(),
                    request.getDescription(),
                    request.getDate(),
                    request.getChannelName(),
                    request.getPosterUrl(),
                    false,
                    null,
                    null
            );

            RecordingManager.getInstance().addRecording(rtcRecording);
        } else if (playlist.getType().equals("XTREAM") && playlist.getApiVersion().equals("MODERN")) {
            XtreamRecorder xcRecording = new XtreamRecorder(
                    this,
                    request.getId(),
                    request.getChannelCmd(),
                    request.getTitle(),
                    recordingPath + "/Recordings",
                    request.getFileName(),
                    request.getDuration(),
                    request.getDescription(),
                    request.getDate(),
                    request.getChannelName(),
                    request.getPosterUrl(),
                    false,
                    null,
                    playlist
            );

            XtreamRecordingManager.getInstance().addRecording(xcRecording);
        } else {
            Recording recording = new Recording(
                    this,
                    request.getId(),
                    request.getChannelCmd(),
                    request.getChannelId(),
                    request.getFileName(),
                    recordingPath + "/Recordings",
                    request.getTitle(),
                    request.getDescription(),
                    request.getPosterUrl(),
                    request.getChannelName(),
                    request.getDuration(),
                    request.getDate(),
                    request.getPlaylistId()
            );

            StreamRecordingManager.getInstance(this).start(request.getId(), recording);
        }

        // The started event is posted after the recorder has been handed to its manager, whichever
        // branch was taken.
        RecordingStartedEvent event = new RecordingStartedEvent(request.getId());
        eventBus.post(event);

        // The request id is used as the row's task id. Rows started by startDueRecordings are
        // already IN_PROGRESS; for a direct request this marks the matching row, if any, while a
        // missing row leaves only the event.
        RecordingEntity recording = db.getRecordingDao().findByTaskId(request.getId());

        if (recording != null) {
            recording.setStatus("IN_PROGRESS");
            db.getRecordingDao().update(recording);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start command launches the scheduler loop on its own thread, so database and
        // storage work stay off the main thread; a later one (a restart, a sticky redelivery) finds
        // it running.
        if (!schedulerStarted) {
            schedulerStarted = true;
            new Thread(() -> runScheduler(this)).start();
        }

        // The channel is created on every start command; creating a channel whose id already
        // exists does not add a second one.
        NotificationChannel channel = new NotificationChannel(
                "TV_PLAYER_FOREGROUND_SERVICE",
                "TV_PLAYER_FOREGROUND_SERVICE",
                NotificationManager.IMPORTANCE_LOW
        );

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);

        Notification notification = new Notification
                .Builder(this, "TV_PLAYER_FOREGROUND_SERVICE")
                .setContentText("Service is running")
                .setContentTitle("Service enabled")
                .setSmallIcon(AppIcons.ICON)
                .build();

        // A fixed notification id means repeated start commands replace the same foreground
        // notification rather than adding new ones.
        startForeground(1001, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Used as the stream filter in getRecordingStoragePath to pick the external files directory on
     * primary emulated storage.
     */
    private static boolean isEmulatedStorage(File file) {
        // A volume that is not available right now has a null entry.
        return file != null && file.getAbsolutePath().startsWith("/storage/emulated/0");
    }

    /**
     * recordingService is this same instance; startDueRecordings calls its onRecord directly
     * instead of posting a RecordRequest on the bus.
     */
    private void runScheduler(RecordingService recordingService) {
        while (!destroyed) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Logger.debug("RecordingService", "RecordingService is running...");

            // Scheduling runs before the due check, so a row created on this pass can be started
            // on the same pass.
            scheduleRecordings();
            startDueRecordings(formatter, recordingService);

            // Recording temp files are cleared only when all three recorder managers report no
            // active recordings, so files still being written are left alone.
            if (XtreamRecordingManager.getInstance().getCount() == 0 &&
                    StreamRecordingManager.getInstance(getApplicationContext()).getRecordings().size() == 0 &&
                    RecordingManager.getInstance().getCount() == 0) {
                StorageUtils.clearRecordingsTmp(getApplicationContext());
            }

            if (DownloadManager.getInstance(getApplicationContext()).getTasks().size() == 0) {
                StorageUtils.clearMoviesTmp(getApplicationContext());
                StorageUtils.clearTvShowsTmp(getApplicationContext());
            }

            // Sleep until the start of the next minute
            try {
                Calendar calendar = Calendar.getInstance();
                Date now = calendar.getTime();
                Date nextMinute = DateUtils.addMinutes(now, 1);
                // setSeconds(0) keeps the milliseconds. At 12:34:47.250, now plus one minute is
                // 12:35:47.250 and is trimmed to 12:35:00.250, so the sleep is 13,000 ms and
                // passes start just after each minute boundary.
                nextMinute.setSeconds(0);
                long difference = nextMinute.getTime() - now.getTime();
                Logger.debug("RecordingService", "Next check in " + difference + "ms");
                Thread.sleep(difference);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startDueRecordings(DateFormat formatter, RecordingService recordingService) {
        TVDatabase db = TVDatabase.getDatabase(this);
        // The cutoff is one minute ahead, in seconds. At 1,700,000,000,500 ms it is
        // (1,700,000,000,500 + 60,000) / 1000 = 1,700,000,060, so a recording that starts before
        // the next wake-up is still picked up on this pass.
        List<RecordingEntity> dueRecordings = db.getRecordingDao().getDue((int) ((Calendar.getInstance().getTime().getTime() + 60000L) / 1000L));

        if (dueRecordings.size() > 0) {
            for (RecordingEntity recording : dueRecordings) {
                // Appending the current milliseconds makes each generated file name unique even
                // for the same row. A title "Évening News" with id 7 and start 1700000000 becomes
                // something like "Evening_News_7_1700000000_1700000000123".
                String value = StringUtils.stripAccents(recording.getTitle()) + "_" + recording.getId() + "_" + recording.getStartTime() + "_" + new Date().getTime();
                String generatedFileName = slugify(value);
                Logger.debug("RecordingService", "Start recording: " + recording.getTitle());
                // The start is stored in seconds and converted to milliseconds for the formatter,
                // which prints it as "yyyy-MM-dd HH:mm:ss" in the default time zone.
                long dateInMillis = TimeUnit.MILLISECONDS.convert(recording.getStartTime(), TimeUnit.SECONDS);
                String start = formatter.format(new Date(dateInMillis));
                // The row is marked IN_PROGRESS and saved before the recorder is created.
                recording.setStatus("IN_PROGRESS");
                db.getRecordingDao().update(recording);
                // The requested duration is padded by 180 seconds, so a 3,600-second programme is
                // recorded for 3,780 seconds; the row's task id becomes the request id that
                // onRecord and onCancel use.
                recordingService.onRecord(new RecordRequest(recording.getTaskId(), recording.getChannelId(), recording.getChannelCmd(), generatedFileName, (recording.getDuration() + 3 * 60), recording.getTitle(), recording.getDescription(), start, recording.getChannelName(), recording.getImageUrl(), recording.getPlaylistId()));
            }
        }
    }

    public static String getRecordingStoragePath(Context context) {
        TVDatabase db = TVDatabase.getDatabase(context);
        // Both settings are key/value rows read through getWatchHistoryDao by name.
        KeyValue recordingStoragePath = db.getWatchHistoryDao().findByName("RECORDING_STORAGE_PATH");
        KeyValue fallbackRecordingStoragePath = db.getWatchHistoryDao().findByName("FALLBACK_RECORDING_STORAGE_PATH");

        if (recordingStoragePath != null) {
            if (recordingStoragePath.getValue().startsWith("/")) {
                if (canWriteStorage(recordingStoragePath.getValue())) {
                    return recordingStoragePath.getValue();
                }
            } else if (recordingStoragePath.getValue().startsWith("ns://")) {
                if (canWriteNetworkShare(context, recordingStoragePath.getValue())) {
                    return recordingStoragePath.getValue();
                }
            }
        }

        if (fallbackRecordingStoragePath != null) {
            if (fallbackRecordingStoragePath.getValue().startsWith("/")) {
                if (canWriteStorage(fallbackRecordingStoragePath.getValue())) {
                    return fallbackRecordingStoragePath.getValue();
                }
            } else if (fallbackRecordingStoragePath.getValue().startsWith("ns://")) {
                if (canWriteNetworkShare(context, fallbackRecordingStoragePath.getValue())) {
                    return fallbackRecordingStoragePath.getValue();
                }
            }
        }

        // The last resort is the first external files directory on primary emulated storage; a
        // null entry for an unavailable volume is filtered out.
        File rootPath = Arrays.stream(ContextCompat.getExternalFilesDirs(context, null)).filter(RecordingService::isEmulatedStorage).findFirst().orElse(null);

        if (rootPath != null) {
            String emulatedStoragePath = rootPath.getAbsolutePath();

            // Above Android Q, the app-data segment written in the code is swapped for
            // "Documents/" and the folder name is appended, so the files end up under the shared
            // Documents folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                emulatedStoragePath = emulatedStoragePath.replace("Android/data/com.tv.player/files", "Documents/") + "MyNorsaFen";
            }

            if (canWriteStorage(emulatedStoragePath)) {
                return emulatedStoragePath;
            }
        }

        // null means no candidate passed a write probe.
        return null;
    }

    /**
     * Whitespace becomes underscores first, then NFD splits accents from their letters, and
     * finally every non-word, non-hyphen character is dropped: "Café Noir!" becomes "Cafe_Noir".
     */
    public static String slugify(String input) {
        String withUnderscores = whitespacePattern.matcher(input).replaceAll("_");
        String normalized = Normalizer.normalize(withUnderscores, Normalizer.Form.NFD);
        return nonFilenamePattern.matcher(normalized).replaceAll("");
    }
}
