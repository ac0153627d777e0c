/*
 * Declares the reads and writes for saved series favorites: a paged listing, lookup and delete by
 * serieId within one playlist, a row count, and bulk deletes. Each default method is only another
 * name that forwards to its abstract counterpart, so both names behave the same.
 */
package app.database.dao;

import app.data.model.Series;

import java.util.List;

/**
 * Data Access Object for Series favorites.
 */
public interface SeriesFavoriteDao {
    
    List<Series> getPage(int limit, int offset);
    
    Series getByServiceAndPlaylist(String serieId, int playlistId);
    
    int count();
    
    void insert(Series series);
    
    void deleteByServiceAndPlaylist(String serieId, int playlistId);
    
    void deleteAll();
    
    void deleteByPlaylistId(int playlistId);

    /**
     * Forwards unchanged, so it returns null in the same cases as getByServiceAndPlaylist.
     */
    default Series findBySerieIdAndPlaylistId(String serieId, int playlistId) { return getByServiceAndPlaylist(serieId, playlistId); }

    default List<Series> findAllPaged(int limit, int offset) { return getPage(limit, offset); }

    default int getRowCount() { return count(); }

    default void deleteBySerieIdAndPlaylistId(String serieId, int playlistId) { deleteByServiceAndPlaylist(serieId, playlistId); }
}
