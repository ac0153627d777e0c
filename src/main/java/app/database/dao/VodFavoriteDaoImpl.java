/*
 * Stores favourite VodItem rows in the vod_favorite table through Room. It supports single
 * inserts, deletes by vod id and playlist, by playlist or of the whole table, a single-row lookup,
 * newest-first paging and a count. Writes use an insertion adapter or an acquired
 * SharedSQLiteStatement inside a transaction that rolls back if the statement throws. Reads use a
 * pooled RoomSQLiteQuery and turn each row back into a VodItem through its fifteen-argument
 * constructor. The cursor is closed and the query released in finally blocks.
 */
package app.database.dao;

import android.database.Cursor;

import app.data.model.VodItem;

import java.util.ArrayList;
import java.util.List;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class VodFavoriteDaoImpl implements VodFavoriteDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByPlaylistStatement;
    private final SharedSQLiteStatement deleteByVodAndPlaylistStatement;
    private final EntityInsertionAdapter<VodItem> insertionAdapter;

    public VodFavoriteDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Writes one VodItem per INSERT. Parameters 1 to 15 follow the column list in createQuery,
        // so adding or moving a column means renumbering every bind.
        this.insertionAdapter = new EntityInsertionAdapter<VodItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL so the database assigns the key. A
                // nonzero id clashing with an existing row aborts the statement with an exception.
                return "INSERT OR ABORT INTO `vod_favorite`(`id`,`vodId`,`name`,`description`,`image`,`year`,`tmdbId`,`cmd`,`duration`,`addedAt`,`genres`,`rating`,`trailer`,`createdAt`,`playlistId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VodItem vodItem) {
                statement.bindLong(1, vodItem.getId());
                // Android's bindString does not accept null, so each nullable String column is
                // bound with bindNull when empty.
                if (vodItem.getVodId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, vodItem.getVodId());
                }
                if (vodItem.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, vodItem.getName());
                }
                if (vodItem.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, vodItem.getDescription());
                }
                if (vodItem.getImage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, vodItem.getImage());
                }
                // year, duration, addedAt, createdAt and playlistId come from primitive getters
                // and are always bound as numbers, never NULL.
                statement.bindLong(6, vodItem.getYear());
                if (vodItem.getTmdbId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, vodItem.getTmdbId());
                }
                if (vodItem.getCmd() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, vodItem.getCmd());
                }
                statement.bindLong(9, vodItem.getDuration());
                statement.bindLong(10, vodItem.getAddedAt());
                if (vodItem.getGenres() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, vodItem.getGenres());
                }
                // rating is a boxed Double. null becomes SQL NULL; any other value is unboxed and
                // stored as a REAL.
                if (vodItem.getRating() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindDouble(12, vodItem.getRating().doubleValue());
                }
                if (vodItem.getTrailer() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, vodItem.getTrailer());
                }
                statement.bindLong(14, vodItem.getCreatedAt());
                statement.bindLong(15, vodItem.getPlaylistId());
            }
        };
        // The three delete statements are compiled once per DAO and shared between calls through
        // acquire and release.
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM vod_favorite";
            }
        };
        this.deleteByVodAndPlaylistStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM vod_favorite WHERE vodId = ? AND playlistId = ?";
            }
        };
        this.deleteByPlaylistStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM vod_favorite WHERE playlistId = ?";
            }
        };
    }

    @Override
    public void insert(VodItem vodItem) {
        // The single insert runs in a transaction. If OR ABORT throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(vodItem);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByNameAndPlaylistId(String vodId, int playlistId) {
        // The statement is acquired before the transaction and released after endTransaction in
        // finally, so it is returned even when the delete throws.
        SupportSQLiteStatement statement = this.deleteByVodAndPlaylistStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null vodId is bound as NULL. Since vodId = NULL never matches in SQL, the call
            // then deletes nothing.
            if (vodId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, vodId);
            }
            statement.bindLong(2, playlistId);
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByVodAndPlaylistStatement.release(statement);
        }
    }

    @Override
    public void deleteById(int playlistId) {
        // The argument is bound against playlistId, so every favourite belonging to that playlist
        // is removed, not a single row by its id.
        SupportSQLiteStatement statement = this.deleteByPlaylistStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, playlistId);
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByPlaylistStatement.release(statement);
        }
    }

    @Override
    public void deleteAll() {
        // Empties the whole vod_favorite table in one statement, across every playlist.
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public VodItem getByNameAndPlaylistId(String vodId, int playlistId) {
        VodItem vodItem;
        // Looks up a favourite by the pair vodId and playlistId. A null vodId matches no row, so
        // the method returns null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from vod_favorite WHERE vodId = ? AND playlistId = ?", 2);
        if (vodId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, vodId);
        }
        query.bindLong(2, playlistId);
        Cursor cursor = this.database.query(query);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int vodIdColumn = cursor.getColumnIndexOrThrow("vodId");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int imageColumn = cursor.getColumnIndexOrThrow("image");
            int yearColumn = cursor.getColumnIndexOrThrow("year");
            int tmdbIdColumn = cursor.getColumnIndexOrThrow("tmdbId");
            int cmdColumn = cursor.getColumnIndexOrThrow("cmd");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            int addedAtColumn = cursor.getColumnIndexOrThrow("addedAt");
            int genresColumn = cursor.getColumnIndexOrThrow("genres");
            int ratingColumn = cursor.getColumnIndexOrThrow("rating");
            int trailerColumn = cursor.getColumnIndexOrThrow("trailer");
            int createdAtColumn = cursor.getColumnIndexOrThrow("createdAt");
            int playlistIdColumn = cursor.getColumnIndexOrThrow("playlistId");
            // Only the first matching row is mapped; no row gives null. rating is tested with
            // isNull first, so a missing rating stays null instead of being read as a number.
            if (cursor.moveToFirst()) {
                vodItem = new VodItem(cursor.getInt(idColumn), cursor.getString(vodIdColumn), cursor.getString(nameColumn), cursor.getString(descriptionColumn), cursor.getString(imageColumn), cursor.getInt(yearColumn), cursor.getString(tmdbIdColumn), cursor.getString(cmdColumn), cursor.getInt(durationColumn), cursor.getInt(addedAtColumn), cursor.getString(genresColumn), cursor.isNull(ratingColumn) ? null : Double.valueOf(cursor.getDouble(ratingColumn)), cursor.getString(trailerColumn), cursor.getInt(createdAtColumn), cursor.getInt(playlistIdColumn));
            } else {
                vodItem = null;
            }
            return vodItem;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<VodItem> getPage(int limit, int offset) {
        // Sorts newest first by createdAt. For example, limit 10 with offset 10 returns the 11th
        // to 20th most recently created favourites.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from vod_favorite ORDER BY createdAt DESC LIMIT ? OFFSET ?", 2);
        query.bindLong(1, limit);
        query.bindLong(2, offset);
        Cursor cursor = this.database.query(query);
        try {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            int vodIdColumn = cursor.getColumnIndexOrThrow("vodId");
            int nameColumn = cursor.getColumnIndexOrThrow("name");
            int descriptionColumn = cursor.getColumnIndexOrThrow("description");
            int imageColumn = cursor.getColumnIndexOrThrow("image");
            int yearColumn = cursor.getColumnIndexOrThrow("year");
            int tmdbIdColumn = cursor.getColumnIndexOrThrow("tmdbId");
            int cmdColumn = cursor.getColumnIndexOrThrow("cmd");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            int addedAtColumn = cursor.getColumnIndexOrThrow("addedAt");
            int genresColumn = cursor.getColumnIndexOrThrow("genres");
            int ratingColumn = cursor.getColumnIndexOrThrow("rating");
            int trailerColumn = cursor.getColumnIndexOrThrow("trailer");
            int createdAtColumn = cursor.getColumnIndexOrThrow("createdAt");
            int playlistIdColumn = cursor.getColumnIndexOrThrow("playlistId");
            // The list is sized from getCount before any rows are read, so it does not need to
            // grow inside the loop.
            ArrayList<VodItem> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumn);
                String string = cursor.getString(vodIdColumn);
                String string2 = cursor.getString(nameColumn);
                String string3 = cursor.getString(descriptionColumn);
                String string4 = cursor.getString(imageColumn);
                int year = cursor.getInt(yearColumn);
                String string5 = cursor.getString(tmdbIdColumn);
                String string6 = cursor.getString(cmdColumn);
                int duration = cursor.getInt(durationColumn);
                int addedAt = cursor.getInt(addedAtColumn);
                String string7 = cursor.getString(genresColumn);
                // isNull is checked before getDouble so that a NULL rating becomes null in the
                // VodItem rather than a number.
                Double rating = cursor.isNull(ratingColumn) ? null : Double.valueOf(cursor.getDouble(ratingColumn));
                VodItem vodItem = new VodItem(id, string, string2, string3, string4, year, string5, string6, duration, addedAt, string7, rating, cursor.getString(trailerColumn), cursor.getInt(createdAtColumn), cursor.getInt(playlistIdColumn));
                arrayList.add(vodItem);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int count() {
        // The 0 passed to acquire matches the query, which has no ? placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select COUNT(*) from vod_favorite", 0);
        Cursor cursor = this.database.query(query);
        try {
            // COUNT(*) yields one row even on an empty table, so the result is 0 there. The
            // fallback applies only if the cursor has no row at all.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
