package app.database.dao;

import android.database.Cursor;

import app.data.model.KeyValue;

import s2.b_2;
import s2.c_2;
import s2.f_2;
import s2.i_2;

/**
 * Name/value rows in `config`, looked up and deleted by name.
 */
public final class ConfigDaoImpl implements ConfigDao {
   private final f_2 __db;
   private final c_2<KeyValue> __insertionAdapterOfKeyValue;
   private final b_2<KeyValue> __deletionAdapterOfKeyValue;

   public ConfigDaoImpl(f_2 __db) {
      this.__db = __db;
      this.__insertionAdapterOfKeyValue = new c_2<KeyValue>(__db) {
         @Override
         public String d() {
            // OR REPLACE deletes any row clashing on a unique column and writes this one. Insert
            // therefore doubles as an update and never fails on a duplicate key.
            return "INSERT OR REPLACE INTO `config`(`name`,`value`) VALUES (?,?)";
         }

         @Override
         public void g(v2.f_2 statement, KeyValue value) {
            if (value.getName() == null) {
               statement.B(1);
            } else {
               statement.t(1, value.getName());
            }

            if (value.getValue() == null) {
               statement.B(2);
            } else {
               statement.t(2, value.getValue());
            }

         }
      };
      this.__deletionAdapterOfKeyValue = new b_2<KeyValue>(__db) {
         @Override
         public String d() {
            // Only the name is bound; the model's value plays no part in which row goes.
            return "DELETE FROM `config` WHERE `name` = ?";
         }

         @Override
         public void g(v2.f_2 statement, KeyValue value) {
            if (value.getName() == null) {
               statement.B(1);
            } else {
               statement.t(1, value.getName());
            }

         }
      };
   }

   @Override
   public KeyValue findByName(String name) {
      // Returns the first matching row, or null when no name matches.
      i_2 _statement = i_2.F("Select * from config WHERE name = ?", 1);
      if (name == null) {
         _statement.B(1);
      } else {
         _statement.t(1, name);
      }

      Cursor _cursor = this.__db.p(_statement);

      KeyValue _keyValue;
      try {
         int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
         int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
         KeyValue _result;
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
         _statement.Q();
      }

      return _keyValue;
   }

   @Override
   public void insert(KeyValue model) {
      this.__db.b();

      // q() is reached only when the insert did not throw; the finally call runs either way.
      try {
         this.__insertionAdapterOfKeyValue.i(model);
         this.__db.q();
      } finally {
         this.__db.f();
      }

   }

   @Override
   public void delete(KeyValue model) {
      this.__db.b();

      try {
         this.__deletionAdapterOfKeyValue.h(model);
         this.__db.q();
      } finally {
         this.__db.f();
      }

   }
}
