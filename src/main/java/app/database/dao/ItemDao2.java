package app.database.dao;

import app.data.model.EpgProgram;

import java.util.List;

public interface ItemDao2 {
    /**
     * getFiltered and countFiltered take different parameter lists, so arguments cannot be passed
     * unchanged from one to the other.
     */
    List<EpgProgram> getFiltered(int start, String search, int stop, int time, int day, int page);

    int countFiltered(int playlistId, String category, int type, int day);

    void updateGroupByName(String name, int playlistId, String groupName);


    void updateByNameAndPlaylistId(String name, int playlistId, int groupId);

    EpgProgram getOrCreate(int playlistId, String channelName, String number, String description, int start, int stop);

    List<EpgProgram> getByCategory(String name, String category, int playlistId);


    void deleteByPlaylistId(int playlistId);

    void deleteByNameAndPlaylistId(String name, int playlistId);



    /**
     * The flag value sits between name and playlistId.
     */
    void setFlagByName(String name, int favourite, int playlistId);

    void insertAll(List<EpgProgram> programs);
}
