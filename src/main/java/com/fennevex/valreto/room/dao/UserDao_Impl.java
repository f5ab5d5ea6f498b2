/*
 * Stores and reads rows of the `user` table in SQLite through a RoomDatabase. The constructor
 * prepares three entity adapters and one shared statement against that database. insert, update
 * and delete hand an entity to the matching adapter, which fills the statement's numbered
 * parameters from the entity's getters. clearTable reuses a pooled statement, while getAll and
 * getAllByIds build a pooled query, walk the cursor and turn each row back into a UserEntity.
 * Every cursor, query and shared statement is released in a finally block, so a throwing call
 * still returns it to its pool.
 */
package com.fennevex.valreto.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennevex.valreto.room.bean.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the user table, keyed by userId. Each write runs in its own transaction and rolls
 * back if it throws. regId and loginResultStatus are not columns, so rows read back leave them at
 * their defaults.
 */
public final class UserDao_Impl implements UserDao {
  /**
   * The database that every adapter, shared statement and query below is created for and executed
   * against.
   */
  public final RoomDatabase __db;

  /**
   * Writes one row per entity with the INSERT OR REPLACE statement and the 14-parameter bind
   * below.
   */
  public final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  /**
   * Deletes by primary key only: it binds just the userId, so the other fields of the passed
   * entity make no difference.
   */
  public final EntityDeletionOrUpdateAdapter<UserEntity> __deletionAdapterOfUserEntity;

  /**
   * Rewrites every column of the row whose userId matches the entity, using 15 bound parameters.
   */
  public final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  /**
   * Pooled statement for clearTable; each acquire is paired with a release so the next call can
   * reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearTable;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the row with the same userId, so saving a user again after log-in
        // replaces the stored token instead of failing.
        return "INSERT OR REPLACE INTO `user` (`userId`,`status`,`birthday`,`gender`,`gradeId`,`gradeName`,`head`,`name`,`phone`,`token`,`refreshToken`,`newUser`,`thirdKey`,`isStudy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter numbers follow the column list in createQuery, from 1 for userId to 14 for
      // isStudy, so adding or reordering a column means renumbering both the SQL and these binds.
      // A null field binds SQL NULL, while status and gender are Integers bound as longs.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getStatus());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBirthday());
        }
        if (value.getGender() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getGender());
        }
        if (value.getGradeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGradeId());
        }
        if (value.getGradeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGradeName());
        }
        if (value.getHead() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHead());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        if (value.getToken() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getToken());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRefreshToken());
        }
        // newUser is a primitive int, so it is bound directly and is never stored as NULL.
        stmt.bindLong(12, value.getNewUser());
        if (value.getThirdKey() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThirdKey());
        }
        if (value.getStudy() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStudy());
        }
      }
    };
    this.__deletionAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // With a NULL userId the comparison `userId = NULL` is never true in SQL, so nothing is
        // deleted.
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint violation throw; setTransactionSuccessful is then
    // skipped, so update's transaction rolls back.
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // The userId is bound both as the new value and as the row locator, so update never
        // changes a user's key.
        return "UPDATE OR ABORT `user` SET `userId` = ?,`status` = ?,`birthday` = ?,`gender` = ?,`gradeId` = ?,`gradeName` = ?,`head` = ?,`name` = ?,`phone` = ?,`token` = ?,`refreshToken` = ?,`newUser` = ?,`thirdKey` = ?,`isStudy` = ? WHERE `userId` = ?";
      }

      // Binds 1 to 14 match the insert adapter; the extra parameter 15 feeds the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getStatus());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBirthday());
        }
        if (value.getGender() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getGender());
        }
        if (value.getGradeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGradeId());
        }
        if (value.getGradeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGradeName());
        }
        if (value.getHead() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHead());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        if (value.getToken() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getToken());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRefreshToken());
        }
        stmt.bindLong(12, value.getNewUser());
        if (value.getThirdKey() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThirdKey());
        }
        if (value.getStudy() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStudy());
        }
        // A userId with no stored row matches nothing, so the statement changes no data and does
        // not fail.
        if (value.getUserId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row but keeps the table and its schema.
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserEntity... entities) {
    // Throws when called from inside a suspending transaction, because this method blocks while it
    // runs its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities in the varargs go through one transaction, so if the second of three fails,
      // none of the three is stored.
      __insertionAdapterOfUserEntity.insert(entities);
      // Without this mark, endTransaction discards the writes made above.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows from handle is not returned, so updating a user with no stored
      // row leaves the table unchanged and returns normally.
      __updateAdapterOfUserEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose userId has no row deletes nothing and returns normally.
      __deletionAdapterOfUserEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the pool before the transaction starts and given back in finally
    // after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is ignored, so clearing an empty table simply does nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<UserEntity> getAll() {
    final String _sql = "SELECT * FROM user";
    // The query has no placeholders, so it takes zero arguments; the pooled query is released in
    // finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop. A column missing from the
      // result makes this throw instead of reading a wrong value, and the isStudy column feeds the
      // study property.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfGradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeId");
      final int _cursorIndexOfGradeName = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeName");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "newUser");
      final int _cursorIndexOfThirdKey = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdKey");
      final int _cursorIndexOfStudy = CursorUtil.getColumnIndexOrThrow(_cursor, "isStudy");
      // The list is presized to the row count; an empty table gives an empty list, never null.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        // UserEntity takes userId in its constructor; every other column is applied through a
        // setter.
        _item = new UserEntity(_tmpUserId);
        final Integer _tmpStatus;
        // status and gender are checked for NULL first because getInt cannot return null; this
        // keeps a stored NULL as a null Integer.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final String _tmpBirthday;
        // getString yields null for a NULL column, so the text fields need no separate check.
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        _item.setBirthday(_tmpBirthday);
        final Integer _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        }
        _item.setGender(_tmpGender);
        final String _tmpGradeId;
        _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
        _item.setGradeId(_tmpGradeId);
        final String _tmpGradeName;
        _tmpGradeName = _cursor.getString(_cursorIndexOfGradeName);
        _item.setGradeName(_tmpGradeName);
        final String _tmpHead;
        _tmpHead = _cursor.getString(_cursorIndexOfHead);
        _item.setHead(_tmpHead);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final String _tmpRefreshToken;
        _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _item.setRefreshToken(_tmpRefreshToken);
        final int _tmpNewUser;
        // newUser is read straight into an int with no NULL check, matching the primitive it is
        // bound from.
        _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser);
        _item.setNewUser(_tmpNewUser);
        final String _tmpThirdKey;
        _tmpThirdKey = _cursor.getString(_cursorIndexOfThirdKey);
        _item.setThirdKey(_tmpThirdKey);
        final String _tmpStudy;
        _tmpStudy = _cursor.getString(_cursorIndexOfStudy);
        _item.setStudy(_tmpStudy);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserEntity> getAllByIds(final long[] uids) {
    // The SQL is built on each call because the IN list needs one placeholder per id; for uids {3,
    // 7} it becomes "SELECT * FROM user WHERE userId IN (?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM user WHERE userId IN (");
    final int _inputSize = uids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, so the pooled query has exactly one
    // slot per id.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite parameters start at 1, so for {3, 7} slot 1 gets 3 and slot 2 gets 7.
    int _argIndex = 1;
    for (long _item : uids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The row mapping from here on matches getAll column for column, so a change to one mapping
      // has to be made in both methods.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfGradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeId");
      final int _cursorIndexOfGradeName = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeName");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfNewUser = CursorUtil.getColumnIndexOrThrow(_cursor, "newUser");
      final int _cursorIndexOfThirdKey = CursorUtil.getColumnIndexOrThrow(_cursor, "thirdKey");
      final int _cursorIndexOfStudy = CursorUtil.getColumnIndexOrThrow(_cursor, "isStudy");
      // Rows come back in SQLite's order, not the order of uids. An id with no row is simply
      // absent, and a repeated id still yields its row once.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item_1;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item_1 = new UserEntity(_tmpUserId);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        _item_1.setStatus(_tmpStatus);
        final String _tmpBirthday;
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        _item_1.setBirthday(_tmpBirthday);
        final Integer _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        }
        _item_1.setGender(_tmpGender);
        final String _tmpGradeId;
        _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
        _item_1.setGradeId(_tmpGradeId);
        final String _tmpGradeName;
        _tmpGradeName = _cursor.getString(_cursorIndexOfGradeName);
        _item_1.setGradeName(_tmpGradeName);
        final String _tmpHead;
        _tmpHead = _cursor.getString(_cursorIndexOfHead);
        _item_1.setHead(_tmpHead);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item_1.setPhone(_tmpPhone);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item_1.setToken(_tmpToken);
        final String _tmpRefreshToken;
        _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _item_1.setRefreshToken(_tmpRefreshToken);
        final int _tmpNewUser;
        _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser);
        _item_1.setNewUser(_tmpNewUser);
        final String _tmpThirdKey;
        _tmpThirdKey = _cursor.getString(_cursorIndexOfThirdKey);
        _item_1.setThirdKey(_tmpThirdKey);
        final String _tmpStudy;
        _tmpStudy = _cursor.getString(_cursorIndexOfStudy);
        _item_1.setStudy(_tmpStudy);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
