package app.database.dao;

import app.data.model.Movie;
import java.util.List;

public interface ChannelDao2 {

    void deleteById(int id);

    void deleteAll();

    void insert(Movie model);

    List<Movie> listByPlaylist(int playlistId);
}
