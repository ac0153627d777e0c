/*
 * Declares inserts, a full listing and per-playlist or full deletes for VodCategory records.
 */
package app.database.dao;

import app.data.model.VodCategory;

import java.util.List;

public interface VodCategoryDao {
  void insertAll(List<VodCategory> items);

  List<VodCategory> getAll();

  void deleteByPlaylist(int playlistId);

  void deleteAll();

  void insert(VodCategory category);
}
