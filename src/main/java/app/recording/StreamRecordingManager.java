/*
 * Keeps the recordings that are running now, keyed by scheduler task id, and reports their state
 * on the shared event bus. start registers and launches a Recording; stop drops and stops it, so a
 * later markCompleted for that id does nothing; markCompleted drops it, posts a COMPLETED event
 * and marks the stored recording row COMPLETED.
 */
package app.recording;

import android.content.Context;

import app.data.model.RecordingEntity;

import com.google.common.eventbus.EventBus;

import com.zalvilin.databasemanager.TVDatabase;

import types.DownloadState;
import types.RecordingState;
import types.RecordingType;

import events.RecordingEvent;

import bus.EventBusHolder;

import java.util.HashMap;

public class StreamRecordingManager {
    // singleton class that holds the list of currently running recordings
    private HashMap<String, Recording> recordings;
    private static StreamRecordingManager instance;
    private Context context;
    public static EventBus bus = EventBusHolder.getInstance();

    private StreamRecordingManager(Context context) {
        this.context = context;
        this.recordings = new HashMap<>();
        EventBusHolder.getInstance().register(this);
    }

    /**
     * Created lazily: the Context of the first call is kept and any passed later is ignored.
     */
    public static StreamRecordingManager getInstance(Context context) {
        if (instance == null) {
            instance = new StreamRecordingManager(context);
        }
        return instance;
    }

    public void start(String schedulerTaskId, Recording recording) {
        // A task id already in the map is replaced without stopping the earlier Recording.
        this.recordings.put(schedulerTaskId, recording);
        recording.start();
    }

    public void stop(String schedulerTaskId) {
        Recording recording = this.recordings.get(schedulerTaskId);
        if (recording != null) {
            this.recordings.remove(schedulerTaskId);
            recording.stop();
        }
    }

    public void markCompleted(String schedulerTaskId) {
        // A recording stopped through stop() has left the map already: it stays CANCELED.
        if (this.recordings.remove(schedulerTaskId) == null) return;
        // Progress and eta are both 0 in the COMPLETED event.
        RecordingEvent event = new RecordingEvent(schedulerTaskId, RecordingType.RECORDING, null, RecordingState.COMPLETED, null, 0, 0);
        bus.post(event);
        TVDatabase db = TVDatabase.getDatabase(context);
        RecordingEntity entity = db.getRecordingDao().findByTaskId(schedulerTaskId);
        if (entity != null) {
            entity.setStatus("COMPLETED");
            db.getRecordingDao().update(entity);
        }
    }

    public HashMap<String, Recording> getRecordings() {
        return this.recordings;
    }

    public void reportProgress(Recording recording, DownloadState state) {
        // The fraction is progress over duration and eta is the remainder times 1000: duration
        // 3600 and progress 900 give 0.25 and 2,700,000; a duration of zero makes the fraction NaN
        // or Infinity.
        double eta = (recording.getDuration() - recording.getProgress()) * 1000;
        RecordingEvent event = new RecordingEvent(recording.getTaskId(), RecordingType.RECORDING, null, RecordingState.IN_PROGRESS, state, recording.getProgress() / recording.getDuration(), eta);
        bus.post(event);
    }
}
