/*
 * Declares data access for EpgSource records: insert, update, lookups by id, by name and by
 * playlist, and deletes. The find* defaults add no logic. Each one returns exactly what its
 * matching get* method returns, null included, so callers can use either naming.
 */
package app.database.dao;

import app.data.model.EpgSource;

import java.util.List;

public interface EpgDao {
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

  // Moves every source of the playlist one place down, freeing priority 0.
  void shiftPrioritiesByPlaylistId(int playlistId);

  /**
   * Forwards straight to getAll, with no filtering or copying here.
   */
  default List<EpgSource> findAll() { return getAll(); }

  default List<EpgSource> findAllByPlaylistId(int playlistId) { return getByPlaylist(playlistId); }

  default EpgSource findById(int id) { return getById(id); }

  default EpgSource findByName(String name) { return getByName(name); }

  default EpgSource findByNameAndPlaylistId(String name, int playlistId) { return getByNameAndPlaylist(name, playlistId); }

  // getByIdOrNull takes the playlist id and returns its provider EPG.
  default EpgSource findProviderEpgByPlaylistId(int playlistId) { return getByIdOrNull(playlistId); }
}
