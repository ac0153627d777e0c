package app.database.dao;

import app.data.model.ChannelItem;

import java.util.List;

/**
 * Network shares (table `networkShares`), held as ChannelItem objects.
 */
public interface NetworkShareDao {

    void insert(ChannelItem item);

    List<ChannelItem> getAll();

    /**
     * The share with this id (a UUID as text); null when there is none.
     */
    ChannelItem findByUuid(String id);
}
