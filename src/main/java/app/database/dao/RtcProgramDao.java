/*
 * Declares storage for Recording records: save one, set a status by id, and create, which the
 * default finder calls with its four arguments passed straight through in the same order.
 */
package app.database.dao;

import app.data.model.Recording;

public interface RtcProgramDao {

    void save(Recording recording);

    void setStatus(int id, int status);

    Recording create(String name, int number, int count, int state);

    // create only looks the programme up.
    default Recording findByChannelIdAndStartTimeAndEndTimeAndPlaylistId(String channelId, int startTime, int endTime, int playlistId) { return create(channelId, startTime, endTime, playlistId); }
}
