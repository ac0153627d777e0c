package app.database.dao;

import app.data.model.VodItem;

import java.util.List;

public interface ChannelDao3 {
    void insert(VodItem channel);

    /**
     * limit comes before offset; swapping them still compiles but pages wrongly.
     */
    List<VodItem> getPage(int limit, int offset);

    int count();

    void deleteById(int id);

    VodItem getByNameAndPlaylistId(String name, int playlistId);

    void deleteByNameAndPlaylistId(String name, int playlistId);

    void deleteAll();
}
