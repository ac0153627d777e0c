package app.database.dao;

import app.data.model.MovieSummary;

import java.util.List;

/**
 * Cached series list entries (table `series_cache`).
 */
public interface SeriesCacheDao {

    List<MovieSummary> findAllByPlaylistId(int playlistId);

    /**
     * A row with the same (id, playlistId) is replaced.
     */
    void insert(MovieSummary movieSummary);

    void deleteByPlaylistId(int playlistId);

    void deleteAll();
}
