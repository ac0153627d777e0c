/*
 * Declares the category queries and writes over Channel objects. getAll and getByPlaylist are
 * plain aliases that delegate to findAll and findAllByPlaylistId, so they keep the same order.
 */
package app.database.dao;

import app.data.model.Channel;

import java.util.List;

/**
 * Live categories (table `categories`), held as Channel objects.
 */
public interface CategoryDao {

    List<Channel> findAll();

    List<Channel> findAllByPlaylistId(int playlistId);

    Channel findById(String id);

    void insert(Channel category);

    void update(Channel category);

    void deleteAll();

    void deleteByPlaylistId(int playlistId);

    default List<Channel> getAll() { return findAll(); }

    default List<Channel> getByPlaylist(int playlistId) { return findAllByPlaylistId(playlistId); }
}
