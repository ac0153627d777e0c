package app.database.dao;

import app.data.model.EpgSource;

import java.util.List;

/**
 * Data access for EpgSource records, with lookups by id, by name and by playlist.
 */
public interface ItemDao {
  void insert(EpgSource item);

  void update(EpgSource item);

  List<EpgSource> getByPlaylist(int playlistId);

  void deleteById(int playlistId);

  List<EpgSource> getAll();

  EpgSource getById(final int id);

  EpgSource getByName(final String name);

  void deleteAll();

  EpgSource getByNameAndPlaylist(String name, int playlistId);

  EpgSource getByIdOrNull(int id);

  void deleteByPlaylistId(int playlistId);

  void clearById(int id);
}
