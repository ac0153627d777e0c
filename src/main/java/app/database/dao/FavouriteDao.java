package app.database.dao;

import app.data.model.FavoriteChannel;

import java.util.List;

public interface FavouriteDao {
    /**
     * Entries are added as FavoriteChannel and removed by channel id.
     */
    void insert(FavoriteChannel favourite);

    void deleteByChannelId(String channelId);

    List<FavoriteChannel> getAll();
}
