/*
 * Declares insert, update and delete operations for Vod records, plus lookup by vod id and
 * playlist id, paging with a count, and per-playlist listing.
 */
package app.database.dao;

import app.data.model.Vod;

import java.util.List;

public interface VodHistoryDao {
    void insert(Vod vod);

    void delete(Vod vod);

    void deleteByPlaylistId(int playlistId);

    void deleteAll();

    Vod findByVodAndPlaylist(String vodId, int playlistId);

    List<Vod> getPage(int limit, int offset);

    int count();

    List<Vod> getByPlaylistId(int playlistId);

    void update(Vod vod);
}
