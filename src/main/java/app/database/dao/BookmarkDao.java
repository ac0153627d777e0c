package app.database.dao;

import app.data.model.Bookmark;

public interface BookmarkDao {

    void deleteById(int id);

    Bookmark findByKey(int playlistId, String key);

    void insert(Bookmark model);
}
