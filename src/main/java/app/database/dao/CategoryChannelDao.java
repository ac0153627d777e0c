package app.database.dao;

import app.data.model.CategoryChannel;

import java.util.List;

/**
 * Links between live categories and channels (table `category_channels`).
 */
public interface CategoryChannelDao {

    List<CategoryChannel> findAllByCategoryIdAndPlaylistId(String categoryId, int playlistId);

    void insert(CategoryChannel categoryChannel);

    void deleteByPlaylistId(int playlistId);
}
