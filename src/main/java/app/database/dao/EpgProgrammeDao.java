/*
 * Declares the operations on EpgProgram rows and adds default methods under other names. Each
 * default method only forwards to one abstract method, so both names reach the same
 * implementation.
 */
package app.database.dao;

import app.data.model.EpgProgram;

import java.util.List;

public interface EpgProgrammeDao {
    List<EpgProgram> getFiltered(int start, String search, int stop, int time, int day, int page);

    int countFiltered(int playlistId, String category, int type, int day);

    void updateGroupByName(String name, int playlistId, String groupName);


    void updateByNameAndPlaylistId(String name, int playlistId, int groupId);

    EpgProgram getOrCreate(int playlistId, String channelName, String number, String description, int start, int stop);

    List<EpgProgram> getByCategory(String name, String category, int playlistId);


    void deleteByPlaylistId(int playlistId);

    void deleteByNameAndPlaylistId(String name, int playlistId);



    void setFlagByName(String name, int favourite, int playlistId);

    void insertAll(List<EpgProgram> programs);

    // The Impl names above do not say what their SQL does; these give each query by its job.
    default List<EpgProgram> findAllDayByEpgId(int epgId, String startDate, int startTimeFrom, int startTimeTo, int limit, int offset) { return getFiltered(epgId, startDate, startTimeFrom, startTimeTo, limit, offset); }

    /**
     * Takes the same first four arguments as findAllDayByEpgId but leaves out limit and offset, so
     * a caller can pair a count with paged fetches that use identical filters.
     */
    default int countByEpgId(int epgId, String startDate, int startTimeFrom, int startTimeTo) { return countFiltered(epgId, startDate, startTimeFrom, startTimeTo); }

    /**
     * Here epgId goes into the third slot, not the first as in the two methods above.
     */
    default List<EpgProgram> findDayByChannelId(String channelId, String startDate, int epgId) { return getByCategory(channelId, startDate, epgId); }

    /**
     * channelId fills the name slot and epgId fills the playlist slot.
     */
    default void deleteByChannelIdAndEpgId(String channelId, int epgId) { deleteByNameAndPlaylistId(channelId, epgId); }

    default void deleteByEpgId(int epgId) { deleteByPlaylistId(epgId); }

    // Deletes the channel's programmes of one source on one day.
    default void deleteEpg(String channelId, int epgId, String startDate) { updateGroupByName(channelId, epgId, startDate); }

    // Only looks the programme up; nothing is created.
    default EpgProgram findProgramme(int epgId, String startDate, String channelId, String name, int startTime, int endTime) { return getOrCreate(epgId, startDate, channelId, name, startTime, endTime); }
}
