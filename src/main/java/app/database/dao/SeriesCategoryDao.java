package app.database.dao;

import app.data.model.ChannelCategory;

import java.util.List;

/**
 * Series categories (table `series_categories`), held as ChannelCategory objects.
 */
public interface SeriesCategoryDao {

    void insertAll(List<ChannelCategory> items);

    List<ChannelCategory> findAll();

    void insert(ChannelCategory category);

    void deleteByPlaylistId(int playlistId);

    void deleteAll();
}
