/*
 * Declares read, insert and delete operations for recurring recording schedules, removable one at
 * a time by id or in bulk by playlist id.
 */
package app.database.dao;

import app.data.model.RecurringRecording;

import java.util.List;

/**
 * Recurring recording schedules (table `recordingSchedules`).
 */
public interface RecordingScheduleDao {

    List<RecurringRecording> findAll();

    void insert(RecurringRecording recording);

    void deleteById(int id);

    void deleteByPlaylistId(int playlistId);
}
