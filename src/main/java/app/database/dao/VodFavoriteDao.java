/*
 * Declares insert, paged read, count and delete operations on VodItem rows. Each default method
 * only forwards its arguments unchanged to one abstract method under another name.
 */
package app.database.dao;

import app.data.model.VodItem;

import java.util.List;

public interface VodFavoriteDao {
    void insert(VodItem channel);

    List<VodItem> getPage(int limit, int offset);

    int count();

    void deleteById(int id);

    VodItem getByNameAndPlaylistId(String name, int playlistId);

    void deleteByNameAndPlaylistId(String name, int playlistId);

    void deleteAll();

    /**
     * The vodId string fills the name slot of the lookup.
     */
    default VodItem findByVodIdAndPlaylistId(String vodId, int playlistId) { return getByNameAndPlaylistId(vodId, playlistId); }

    /**
     * Arguments keep their order: limit first, then offset.
     */
    default List<VodItem> findAllPaged(int limit, int offset) { return getPage(limit, offset); }

    default int getRowCount() { return count(); }

    default void deleteByVodIdAndPlaylistId(String vodId, int playlistId) { deleteByNameAndPlaylistId(vodId, playlistId); }

    // deleteById removes every row of the given playlist.
    default void deleteByPlaylistId(int playlistId) { deleteById(playlistId); }
}
