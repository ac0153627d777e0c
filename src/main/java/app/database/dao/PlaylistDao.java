package app.database.dao;

import app.data.model.FavoriteChannel;

import java.util.List;

public interface PlaylistDao {
    /**
     * Entries are added as FavoriteChannel and removed by category id.
     */
    void insertPlaylist(FavoriteChannel grup);

    void deletePlaylist(String categoryId);

    List<FavoriteChannel> getAllPlaylists();
}
