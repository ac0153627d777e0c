/*
 * Declares the store for episode watch history: insert and update of one Episode, deletion per
 * playlist or of everything, a row count, exact and per-series lookups, and a paged per-series
 * listing. The default methods are aliases that forward to these.
 */
package app.database.dao;

import app.data.model.Episode;
import java.util.List;

public interface SeriesHistoryDao {

    void deleteByPlaylistId(int playlistId);

    void deleteAll();

    int count();

    void update(Episode model);

    // One row per series, most recently updated first.
    List<Episode> listGroupedBySerie(int limit, int offset);

    Episode findEpisode(String serieId, int season, int episode, int playlistId);

    void insert(Episode model);

    List<Episode> listBySerieAndPlaylist(String serieId, int playlistId);

    default Episode findBySerieIdAndSeasonAndEpisodeAndPlaylistId(String serieId, int season, int episode, int playlistId) { return findEpisode(serieId, season, episode, playlistId); }

    default List<Episode> findAllBySerieIdAndPlaylistId(String serieId, int playlistId) { return listBySerieAndPlaylist(serieId, playlistId); }

    /**
     * limit and offset count series groups, not episodes.
     */
    default List<Episode> findAllPaged(int limit, int offset) { return listGroupedBySerie(limit, offset); }

    default int getRowCount() { return count(); }
}
