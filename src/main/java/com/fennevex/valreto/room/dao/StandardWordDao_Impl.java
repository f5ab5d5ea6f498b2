/*
 * Maps StandardWordEntity objects to and from the StandardWord table. Insert, delete and update
 * each use an adapter built in the constructor and run in a transaction that rolls back unless it
 * reaches setTransactionSuccessful. Reads run one-off queries and build each entity from the id
 * and name columns looked up by name. The cursor is closed and the query released in a finally
 * block.
 */
package com.fennevex.valreto.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennevex.valreto.room.bean.StandardWordEntity;

import java.util.ArrayList;
import java.util.List;

public final class StandardWordDao_Impl implements StandardWordDao {
  /**
   * All adapters and queries in this class run against this database.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<StandardWordEntity> __insertionAdapterOfStandardWordEntity;

  public final EntityDeletionOrUpdateAdapter<StandardWordEntity> __deletionAdapterOfStandardWordEntity;

  public final EntityDeletionOrUpdateAdapter<StandardWordEntity> __updateAdapterOfStandardWordEntity;

  public StandardWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStandardWordEntity = new EntityInsertionAdapter<StandardWordEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound as given, so inserting a word with an existing id replaces that row
        // rather than failing.
        return "INSERT OR REPLACE INTO `StandardWord` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StandardWordEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.__deletionAdapterOfStandardWordEntity = new EntityDeletionOrUpdateAdapter<StandardWordEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion keys on id only and never checks name, so any entity carrying the same id
        // removes the stored row.
        return "DELETE FROM `StandardWord` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StandardWordEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfStandardWordEntity = new EntityDeletionOrUpdateAdapter<StandardWordEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint conflict. The id is both written and used
        // in the WHERE clause with the same value, so update cannot change the key, and an unknown
        // id updates nothing.
        return "UPDATE OR ABORT `StandardWord` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StandardWordEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getId());
      }
    };
  }

  @Override
  public void insert(final StandardWordEntity word) {
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful runs; an exception skips that call
    // and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStandardWordEntity.insert(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final StandardWordEntity word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStandardWordEntity.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final StandardWordEntity word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStandardWordEntity.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StandardWordEntity> getStandardWords() {
    final String _sql = "SELECT * FROM StandardWord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<StandardWordEntity> _result = new ArrayList<StandardWordEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StandardWordEntity _item;
        final int _tmpId;
        // The id is read back with getInt and passed to the StandardWordEntity constructor along
        // with name, which may be null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new StandardWordEntity(_tmpId,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StandardWordEntity getStandardWordByName(final String wordName) {
    final String _sql = "SELECT * FROM StandardWord WHERE name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL never matches in SQL, so the result is then null.
    if (wordName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, wordName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final StandardWordEntity _result;
      // Only the first matching row is used, and no match returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new StandardWordEntity(_tmpId,_tmpName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final List<StandardWordEntity> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure on any element rolls back the
      // earlier ones too.
      __insertionAdapterOfStandardWordEntity.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
