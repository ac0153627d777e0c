/*
 * Declares storage operations for Playlist records keyed by an int id: an insert returning a long,
 * single-field setters, listing, lookup and deletion. The default methods add no logic; each
 * passes its arguments unchanged to one abstract method. What they write or return is therefore
 * decided entirely by the implementing class.
 */
package app.database.dao;

import app.data.model.Playlist;

import java.util.List;

public interface PlaylistDao {

    long insert(Playlist share);

    void update(int id, String name, String path, String username);

    void setPassword(int id, String password);

    void setLabel(int id, String label);

    void setPath(int id, String path);

    void setUsername(int id, String username);

    void setName(int id, String name);

    void setType(int id, int type);

    void setEnabled(int id, int enabled);

    void setExpiresAt(int id, int expiresAt);

    void setState(int id, int state);

    void setFlags(int id, int flags);

    void setOrder(int id, int order);

    List<Playlist> getAll();

    Playlist getById(int id);

    List<Playlist> getPending();

    void clearAll();

    void deleteById(int id);

    void insertCredentials(int id, String username, String password);

    // The Impl's setter names do not say which column they write; these name each by its column.
    default void updateActive(int id, int active) { setState(id, active); }

    /**
     * The three values are passed, in order, as update's name, path and username parameters.
     */
    default void updateAppDeviceIds(int id, String appDeviceId1, String appDeviceId2, String appDeviceId3) { update(id, appDeviceId1, appDeviceId2, appDeviceId3); }

    default void updateBufferSize(int id, String bufferSize) { setName(id, bufferSize); }

    default void updateExpiresAt(int id, int expiresAt) { setExpiresAt(id, expiresAt); }

    default void updateLastError(int id, String lastError) { setPassword(id, lastError); }

    default void updateLastSeriesSync(int id, int lastSeriesSync) { setFlags(id, lastSeriesSync); }

    default void updateLastSync(int id, int lastSync) { setOrder(id, lastSync); }

    default void updateLastVODSync(int id, int lastVODSync) { setType(id, lastVODSync); }

    default void updateMac(int id, String mac) { setPath(id, mac); }

    default void updateManuallyDisabled(int id, int manuallyDisabled) { setEnabled(id, manuallyDisabled); }

    default void updatePlaybackMethod(int id, String playbackMethod) { setUsername(id, playbackMethod); }

    default void updateUrl(int id, String url) { setLabel(id, url); }

    default void updateUsernamePassword(int id, String username, String password) { insertCredentials(id, username, password); }

    default List<Playlist> findAll() { return getAll(); }

    // Active and not disabled by the user.
    default List<Playlist> findAllActive() { return getPending(); }

    default void deleteAll() { clearAll(); }

    /**
     * findById, getPlaylistById and findPlaylistById all return exactly what getById returns,
     * including for an id with no stored row.
     */
    default Playlist findById(int id) { return getById(id); }

    default Playlist getPlaylistById(int id) { return getById(id); }

    default Playlist findPlaylistById(int id) { return getById(id); }
}
