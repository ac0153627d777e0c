package app.database.dao;

import app.data.model.Series;

import java.util.List;

/**
 * Data Access Object for Series favorites.
 */
public interface SeriesFavoriteDao {
    
    /**
     * Returns favorites newest first by createdAt; offset counts skipped rows, not pages.
     */
    List<Series> getPage(int limit, int offset);
    
    Series getByServiceAndPlaylist(String serieId, int playlistId);
    
    int count();
    
    void insert(Series series);
    
    void deleteByServiceAndPlaylist(String serieId, int playlistId);
    
    void deleteAll();
    
    void deleteByPlaylistId(int playlistId);
}
