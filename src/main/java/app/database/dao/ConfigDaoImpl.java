/*
 * Reads and writes name/value rows of the `config` table through a RoomDatabase. The constructor
 * builds an insert-or-replace adapter and a delete-by-name adapter once. insert and delete run
 * these inside their own transaction. findByName binds one argument, maps at most one row to a
 * KeyValue and frees its cursor and query in a finally block.
 */
package app.database.dao;

import android.database.Cursor;

import app.data.model.KeyValue;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class ConfigDaoImpl implements ConfigDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<KeyValue> __insertionAdapterOfKeyValue;
   private final EntityDeletionOrUpdateAdapter<KeyValue> __deletionAdapterOfKeyValue;

   public ConfigDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      // OR REPLACE makes an insert that hits a unique or primary-key conflict overwrite the
      // existing row instead of failing.
      this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `config`(`name`,`value`) VALUES (?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, KeyValue value) {
            // Null fields are bound as SQL NULL through bindNull rather than passed to bindString.
            if (value.getName() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getName());
            }

            if (value.getValue() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getValue());
            }

         }
      };
      // Only the name is bound, so the value held in the model plays no part in which row is
      // deleted; a null name compares as NULL and removes nothing.
      this.__deletionAdapterOfKeyValue = new EntityDeletionOrUpdateAdapter<KeyValue>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `config` WHERE `name` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, KeyValue value) {
            if (value.getName() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getName());
            }

         }
      };
   }

   @Override
   public KeyValue findByName(String name) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * from config WHERE name = ?", 1);
      if (name == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, name);
      }

      Cursor _cursor = this.__db.query(_statement);

      KeyValue _keyValue;
      try {
         int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
         int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
         KeyValue _result;
         // Only the first row is read. An empty result returns null, and so does a null name,
         // since `name = NULL` never matches.
         if (_cursor.moveToFirst()) {
            String _tmpName = _cursor.getString(_cursorIndexOfName);
            String _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new KeyValue(_tmpName, _tmpValue);
         } else {
            _result = null;
         }

         _keyValue = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _keyValue;
   }

   @Override
   public void insert(KeyValue model) {
      // The adapter's write commits only if setTransactionSuccessful runs; if insert throws,
      // endTransaction rolls it back and the exception propagates.
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfKeyValue.insert(model);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public void delete(KeyValue model) {
      this.__db.beginTransaction();

      try {
         this.__deletionAdapterOfKeyValue.handle(model);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }
}
