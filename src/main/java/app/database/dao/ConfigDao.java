/*
 * Declares how name/value settings are read, inserted and deleted by name; findByKey, getByKey and
 * getSetting simply forward to findByName.
 */
package app.database.dao;

import app.data.model.KeyValue;

public interface ConfigDao {

    KeyValue findByName(String name);

    void insert(KeyValue model);

    void delete(KeyValue model);

    default KeyValue findByKey(String name) { return findByName(name); }

    default KeyValue getByKey(String name) { return findByName(name); }

    default KeyValue getSetting(String name) { return findByName(name); }
}
