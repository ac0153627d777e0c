/*
 * Contract for storing recordings and finding them by task id, by exact programme match or by
 * time, with deletes keyed by task, schedule or playlist; RecordingDaoImpl supplies the SQL.
 */
package app.database.dao;

import app.data.model.RecordingEntity;
import java.util.List;

public interface RecordingDao {

    void insert(RecordingEntity recording);

    /**
     * A lookup needs all four values; findByTaskId matches on the task id alone.
     */
    RecordingEntity findExisting(String channelId, String name, int startTime, int duration);

    List<RecordingEntity> findAllFuture();

    List<RecordingEntity> findAllCreated(int now);

    void deleteCreatedByRecordingScheduleId(int recordingScheduleId);

    void deleteByTaskId(String taskId);

    void deleteByPlaylistId(int playlistId);

    List<RecordingEntity> getDue(int cutoff);

    RecordingEntity findByTaskId(String taskId);

    void update(RecordingEntity recording);
}
