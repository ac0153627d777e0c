package app.database.dao;

import app.data.model.ChannelRecord;

import java.util.List;

/**
 * Data Access Object for Channels.
 * Provides methods to interact with the channels table in the database.
 */
public interface ChannelDao {
    
    /**
     * Gets channels by category ID and playlist ID, ordered by channel number.
     *
     * @param categoryId The category ID.
     * @param playlistId The playlist ID.
     * @return List of channel records.
     */
    List<ChannelRecord> getByCategoryAndPlaylist(String categoryId, int playlistId);
    
    /**
     * Gets all channels for a playlist.
     *
     * @param playlistId The playlist ID.
     * @return List of channel records.
     */
    List<ChannelRecord> getByPlaylistId(int playlistId);
    
    /**
     * Gets a channel by ID.
     *
     * @param id The channel ID.
     * @return The channel record, or null if not found.
     */
    ChannelRecord getById(String id);
    
    /**
     * Gets all channels for a category (across all playlists).
     *
     * @param categoryId The category ID.
     * @return List of channel records.
     */
    List<ChannelRecord> getByCategoryId(String categoryId);
    
    /**
     * Inserts channels, replacing any conflicting records.
     *
     * @param channels The list of channel records to insert.
     */
    void insertAll(List<ChannelRecord> channels);
    
    /**
     * Deletes all channels.
     */
    void deleteAll();
    
    /**
     * Deletes all channels for a given playlist.
     *
     * @param playlistId The playlist ID.
     */
    void deleteByPlaylistId(int playlistId);
    
    /**
     * Gets a channel by channel ID and playlist ID.
     *
     * @param channelId The channel ID.
     * @param playlistId The playlist ID.
     * @return The channel record, or null if not found.
     */
    ChannelRecord getByChannelIdAndPlaylist(String channelId, int playlistId);

    /**
     * First row whose provider channel id matches, in any playlist; null when none does.
     */
    ChannelRecord findByChannelId(String channelId);
}
