package app.database.dao;

import app.data.model.Bookmark;

public interface EpgChannelUpdateDao {

    void deleteById(int id);

    Bookmark findByKey(int playlistId, String key);

    void insert(Bookmark model);

    // deleteById removes every row of the given EPG source.
    default void deleteByEpgId(int epgId) { deleteById(epgId); }
}
