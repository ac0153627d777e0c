/*
 * Declares storage calls for cached Movie rows: insert one, delete by id or all, and list by
 * playlist; findAllByPlaylistId and deleteByPlaylistId forward to listByPlaylist and deleteById.
 */
package app.database.dao;

import app.data.model.Movie;
import java.util.List;

public interface VodCacheDao {

    void deleteById(int id);

    void deleteAll();

    void insert(Movie model);

    List<Movie> listByPlaylist(int playlistId);

    default List<Movie> findAllByPlaylistId(int playlistId) { return listByPlaylist(playlistId); }

    // deleteById removes every row of the given playlist.
    default void deleteByPlaylistId(int playlistId) { deleteById(playlistId); }
}
