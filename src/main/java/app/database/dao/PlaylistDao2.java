package app.database.dao;

import app.data.model.RecordingEntity;
import java.util.List;

public interface PlaylistDao2 {

    void insertPlaylist(RecordingEntity playlist);

    /**
     * A lookup needs all four values; findPlaylistByName matches on the name alone.
     */
    RecordingEntity findPlaylistByKey(String playlistName, String channelName, int channelId, int categoryId);

    List<RecordingEntity> getAllPlaylists();

    List<RecordingEntity> getPlaylistsByCategory(int categoryId);

    void deletePlaylistById(int playlistId);

    void deletePlaylistByName(String playlistName);

    void deletePlaylistsByChannel(int channelId);

    List<RecordingEntity> getPlaylistsByChannel(int channelId);

    RecordingEntity findPlaylistByName(String playlistName);

    void updatePlaylist(RecordingEntity playlist);
}
