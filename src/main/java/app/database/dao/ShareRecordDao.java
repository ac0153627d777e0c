package app.database.dao;

import app.data.model.Playlist;

import java.util.List;

/**
 * Data access for Playlist records. Every method except insert, getAll, getPending and clearAll
 * takes the record's int id as its first argument.
 */
public interface ShareRecordDao {

    long insert(Playlist share);

    void update(int id, String name, String path, String username);

    void setPassword(int id, String password);

    void setLabel(int id, String label);

    void setPath(int id, String path);

    void setUsername(int id, String username);

    void setServer(int id, String server);

    void setType(int id, int type);

    void setEnabled(int id, int enabled);

    void setStatus(int id, int status);

    void setState(int id, int state);

    void setFlags(int id, int flags);

    void setOrder(int id, int order);

    List<Playlist> getAll();

    Playlist getById(int id);

    List<Playlist> getPending();

    void clearAll();

    void deleteById(int id);

    void insertCredentials(int id, String username, String password);
}
