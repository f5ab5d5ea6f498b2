/*
 * Stores and reads MemberInfoEntity rows in one SQLite table through a RoomDatabase, mapping each
 * row to an entity and back. Each write (batch insert, update, clear, delete by uid) runs in its
 * own transaction on the shared __db. The adapters and reusable statements those writes use are
 * built once in the constructor. Immediate reads return one entity or a list; paged reads return
 * factories whose data sources run the query later, in LIMIT/OFFSET pages, and are invalidated
 * when the table changes. The authority list is stored as a string via __roomTypeConverts in both
 * directions, so its two conversions must stay matched.
 */
package com.fennevex.valreto.room.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennevex.valreto.model.AuthorityInfo;
import com.fennevex.valreto.room.RoomTypeConverts;
import com.fennevex.valreto.room.bean.MemberInfoEntity;

import java.util.ArrayList;
import java.util.List;

public final class MemberInfoDao_Impl implements MemberInfoDao {
  /**
   * Every statement, adapter and data source in this class runs against this one database, so they
   * share its transaction state.
   */
  public final RoomDatabase __db;

  /**
   * Binds all seven columns of an entity into the INSERT OR REPLACE statement; it is used by both
   * insert overloads.
   */
  public final EntityInsertionAdapter<MemberInfoEntity> __insertionAdapterOfMemberInfoEntity;

  /**
   * Binds an entity into the UPDATE statement that is matched by uid; it is used by both update
   * overloads.
   */
  public final EntityDeletionOrUpdateAdapter<MemberInfoEntity> __updateAdapterOfMemberInfoEntity;

  /**
   * A single converter instance serves every write and every read, so a given authority list
   * always turns into the same string form and back.
   */
  public final RoomTypeConverts __roomTypeConverts = new RoomTypeConverts();

  /**
   * A reusable compiled statement; it must be released after each acquire so that later calls can
   * reuse it.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearTable;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByUid;

  public MemberInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order here must match the slot numbers in bind below; swapping two columns would
    // silently store values in the wrong fields.
    this.__insertionAdapterOfMemberInfoEntity = new EntityInsertionAdapter<MemberInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique key is deleted and the new row is
        // inserted, so inserting an existing member overwrites it and raises no error.
        return "INSERT OR REPLACE INTO `MemberInfoEntity` (`role`,`related`,`relateId`,`joinTime`,`userName`,`uid`,`authority`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemberInfoEntity value) {
        // Each nullable string gets an explicit bindNull, so a null field is stored as SQL NULL
        // rather than causing a bind failure.
        if (value.getRole() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRole());
        }
        // related is a primitive int, so it has no null branch and is always bound as a number.
        stmt.bindLong(2, value.getRelated());
        if (value.getRelateId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRelateId());
        }
        if (value.getJoinTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJoinTime());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserName());
        }
        if (value.getUid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUid());
        }
        final String _tmp;
        // The authority list is stored as the string from convertPrinterPictureList; when that
        // returns null, the column is stored as NULL.
        _tmp = __roomTypeConverts.convertPrinterPictureList(value.getAuthority());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__updateAdapterOfMemberInfoEntity = new EntityDeletionOrUpdateAdapter<MemberInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail only this statement and throw; the caller's
        // transaction then rolls back, because setTransactionSuccessful is never reached.
        return "UPDATE OR ABORT `MemberInfoEntity` SET `role` = ?,`related` = ?,`relateId` = ?,`joinTime` = ?,`userName` = ?,`uid` = ?,`authority` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemberInfoEntity value) {
        if (value.getRole() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRole());
        }
        stmt.bindLong(2, value.getRelated());
        if (value.getRelateId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRelateId());
        }
        if (value.getJoinTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJoinTime());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserName());
        }
        if (value.getUid() == null) {
          stmt.bindNull(6);
        } else {
          // Slot 6 sets uid to the same value that slot 8 matches on, so this update can never
          // change a row's uid.
          stmt.bindString(6, value.getUid());
        }
        final String _tmp;
        _tmp = __roomTypeConverts.convertPrinterPictureList(value.getAuthority());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // Slot 8 feeds the WHERE clause; a null uid binds NULL, and since uid = NULL is never
        // true, nothing is updated.
        if (value.getUid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUid());
        }
      }
    };
    // Clears every row in the table; there is no WHERE clause.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MemberInfoEntity";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is filled in deleteByUid before each run.
        final String _query = "DELETE FROM MemberInfoEntity WHERE uid=?";
        return _query;
      }
    };
  }

  /**
   * Inserts all given entities in one transaction, so if one of them throws, the whole batch rolls
   * back and none are kept.
   */
  @Override
  public void insert(MemberInfoEntity... entitys) {
    // Throws if called from inside a suspending transaction, where a blocking transaction here
    // could not join it safely.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemberInfoEntity.insert(entitys);
      // Marking success only after every insert returns is what lets endTransaction commit; if any
      // insert throws, this step is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Ending in finally makes sure the transaction is closed on both success and failure, so the
      // database is not left locked.
      __db.endTransaction();
    }
  }

  /**
   * Same as the varargs insert, but takes a List; an empty list commits a transaction that writes
   * nothing.
   */
  @Override
  public void insert(List<MemberInfoEntity> entitys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemberInfoEntity.insert(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the one row whose uid matches the entity; the count of changed rows is dropped, so a
   * missing uid passes silently.
   */
  @Override
  public void update(MemberInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMemberInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every entity in the list inside one transaction, so a conflict on any of them rolls
   * back the updates already made in this call.
   */
  @Override
  public void update(List<MemberInfoEntity> entitys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMemberInfoEntity.handleMultiple(entitys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes all rows. Paged sources built on this table are invalidated by the write and reload as
   * empty.
   */
  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so it returns to
    // the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  /**
   * Deletes the row with the given uid; with a null uid the WHERE uid = NULL matches nothing, so
   * no row is removed.
   */
  @Override
  public void deleteByUid(String uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUid.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction lets the next deleteByUid call reuse the same compiled
      // statement instead of compiling a new one.
      __preparedStmtOfDeleteByUid.release(_stmt);
    }
  }

  /**
   * Returns a paging factory for every row whose role is not 2, sorted by role ascending, then by
   * larger joinTime first within each role.
   */
  @Override
  public DataSource.Factory<Integer, MemberInfoEntity> getAll() {
    final String _sql = "SELECT * FROM MemberInfoEntity WHERE role!=2 ORDER BY role ASC,joinTime DESC";
    // The query is built once here and shared by every data source the factory creates, so each
    // source after an invalidation runs the same SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MemberInfoEntity>() {
      @Override
      public LimitOffsetDataSource<MemberInfoEntity> create() {
        // Passing the table name makes the source watch MemberInfoEntity, so any write above
        // invalidates it and the pager builds a fresh one from create(); false means pages are not
        // loaded inside a transaction.
        return new LimitOffsetDataSource<MemberInfoEntity>(__db, _statement, false, "MemberInfoEntity") {
          @Override
          public List<MemberInfoEntity> convertRows(Cursor cursor) {
            // Column indexes are looked up by name once per page; getColumnIndexOrThrow throws if
            // a column is missing from the result.
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            final int _cursorIndexOfRelated = CursorUtil.getColumnIndexOrThrow(cursor, "related");
            final int _cursorIndexOfRelateId = CursorUtil.getColumnIndexOrThrow(cursor, "relateId");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(cursor, "joinTime");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(cursor, "authority");
            // Presizing to the cursor count avoids regrowth; each call handles only one
            // LIMIT/OFFSET page, not the whole table.
            final List<MemberInfoEntity> _result = new ArrayList<MemberInfoEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
              final MemberInfoEntity _item;
              final String _tmpUid;
              _tmpUid = cursor.getString(_cursorIndexOfUid);
              final List<AuthorityInfo> _tmpAuthority;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfAuthority);
              // This is the inverse of the conversion in bind, so a stored authority string comes
              // back as the list it was saved from.
              _tmpAuthority = __roomTypeConverts.revertPrinterPictureList(_tmp);
              // uid and authority are passed to the constructor, and the other five columns are
              // then set one by one through setters.
              _item = new MemberInfoEntity(_tmpUid,_tmpAuthority);
              final String _tmpRole;
              _tmpRole = cursor.getString(_cursorIndexOfRole);
              _item.setRole(_tmpRole);
              final int _tmpRelated;
              // A NULL related column is read by getInt, which on a standard SQLite cursor yields
              // 0.
              _tmpRelated = cursor.getInt(_cursorIndexOfRelated);
              _item.setRelated(_tmpRelated);
              final String _tmpRelateId;
              _tmpRelateId = cursor.getString(_cursorIndexOfRelateId);
              _item.setRelateId(_tmpRelateId);
              final String _tmpJoinTime;
              _tmpJoinTime = cursor.getString(_cursorIndexOfJoinTime);
              _item.setJoinTime(_tmpJoinTime);
              final String _tmpUserName;
              _tmpUserName = cursor.getString(_cursorIndexOfUserName);
              _item.setUserName(_tmpUserName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns a paging factory for every row except the given uid, with no role filter and no ORDER
   * BY, so page order is whatever SQLite returns.
   */
  @Override
  public DataSource.Factory<Integer, MemberInfoEntity> getAllWithoutUid(String uid) {
    final String _sql = "SELECT * FROM MemberInfoEntity WHERE uid!=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // If uid is null the condition becomes uid != NULL, which is never true, so the factory
    // produces no rows at all.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    return new DataSource.Factory<Integer, MemberInfoEntity>() {
      @Override
      public LimitOffsetDataSource<MemberInfoEntity> create() {
        // As in getAll, the source is tied to the table, so inserts, updates and deletes here
        // trigger a reload.
        return new LimitOffsetDataSource<MemberInfoEntity>(__db, _statement, false, "MemberInfoEntity") {
          @Override
          public List<MemberInfoEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            final int _cursorIndexOfRelated = CursorUtil.getColumnIndexOrThrow(cursor, "related");
            final int _cursorIndexOfRelateId = CursorUtil.getColumnIndexOrThrow(cursor, "relateId");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(cursor, "joinTime");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(cursor, "authority");
            final List<MemberInfoEntity> _result = new ArrayList<MemberInfoEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
              final MemberInfoEntity _item;
              final String _tmpUid;
              _tmpUid = cursor.getString(_cursorIndexOfUid);
              final List<AuthorityInfo> _tmpAuthority;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfAuthority);
              _tmpAuthority = __roomTypeConverts.revertPrinterPictureList(_tmp);
              // The row is mapped exactly as in getAll, so changes to the entity's columns must be
              // made in every one of these mappers.
              _item = new MemberInfoEntity(_tmpUid,_tmpAuthority);
              final String _tmpRole;
              _tmpRole = cursor.getString(_cursorIndexOfRole);
              _item.setRole(_tmpRole);
              final int _tmpRelated;
              _tmpRelated = cursor.getInt(_cursorIndexOfRelated);
              _item.setRelated(_tmpRelated);
              final String _tmpRelateId;
              _tmpRelateId = cursor.getString(_cursorIndexOfRelateId);
              _item.setRelateId(_tmpRelateId);
              final String _tmpJoinTime;
              _tmpJoinTime = cursor.getString(_cursorIndexOfJoinTime);
              _item.setJoinTime(_tmpJoinTime);
              final String _tmpUserName;
              _tmpUserName = cursor.getString(_cursorIndexOfUserName);
              _item.setUserName(_tmpUserName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Runs at once on the calling thread and returns the first matching row, or null when nothing
   * matches, including when uid is null.
   */
  @Override
  public MemberInfoEntity getByUid(String uid) {
    final String _sql = "SELECT * FROM MemberInfoEntity WHERE uid=?";
    // The 1 is the number of placeholders to size the bind array; binding index 1 fills the single
    // question mark.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // The check runs before the query, so a misuse fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // false means no cancellation signal and no cursor copy; the cursor must therefore be closed
    // here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfRelated = CursorUtil.getColumnIndexOrThrow(_cursor, "related");
      final int _cursorIndexOfRelateId = CursorUtil.getColumnIndexOrThrow(_cursor, "relateId");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "authority");
      final MemberInfoEntity _result;
      // Only the first row is read; if several rows share a uid, the rest are ignored.
      if (_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final List<AuthorityInfo> _tmpAuthority;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAuthority);
        _tmpAuthority = __roomTypeConverts.revertPrinterPictureList(_tmp);
        _result = new MemberInfoEntity(_tmpUid,_tmpAuthority);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _result.setRole(_tmpRole);
        final int _tmpRelated;
        _tmpRelated = _cursor.getInt(_cursorIndexOfRelated);
        _result.setRelated(_tmpRelated);
        final String _tmpRelateId;
        _tmpRelateId = _cursor.getString(_cursorIndexOfRelateId);
        _result.setRelateId(_tmpRelateId);
        final String _tmpJoinTime;
        _tmpJoinTime = _cursor.getString(_cursorIndexOfJoinTime);
        _result.setJoinTime(_tmpJoinTime);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _result.setUserName(_tmpUserName);
      } else {
        // An empty result is returned as null rather than as an exception, so callers must
        // null-check.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally frees both, even when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a paging factory for rows whose role is not 2 and whose userName contains kwd, using
   * the same order as getAll.
   */
  @Override
  public DataSource.Factory<Integer, MemberInfoEntity> search(String kwd) {
    // The keyword is wrapped in percent signs inside SQL, so kwd "an" matches both "Anna" and
    // "Dan". SQLite LIKE ignores ASCII case, and a % or _ inside kwd acts as a wildcard.
    final String _sql = "SELECT * FROM MemberInfoEntity WHERE role!=2 AND userName LIKE '%' || ? || '%' ORDER BY role ASC,joinTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null kwd makes the LIKE operand NULL, so no row matches and the list is empty.
    if (kwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kwd);
    }
    return new DataSource.Factory<Integer, MemberInfoEntity>() {
      @Override
      public LimitOffsetDataSource<MemberInfoEntity> create() {
        // The bound keyword is fixed for this factory; a new search string needs a new call to
        // search.
        return new LimitOffsetDataSource<MemberInfoEntity>(__db, _statement, false, "MemberInfoEntity") {
          @Override
          public List<MemberInfoEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            final int _cursorIndexOfRelated = CursorUtil.getColumnIndexOrThrow(cursor, "related");
            final int _cursorIndexOfRelateId = CursorUtil.getColumnIndexOrThrow(cursor, "relateId");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(cursor, "joinTime");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(cursor, "authority");
            // Rows are mapped one page at a time; the result holds only that page's entities.
            final List<MemberInfoEntity> _result = new ArrayList<MemberInfoEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
              final MemberInfoEntity _item;
              final String _tmpUid;
              _tmpUid = cursor.getString(_cursorIndexOfUid);
              final List<AuthorityInfo> _tmpAuthority;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfAuthority);
              // Each row's authority column is converted back from its string, giving the same
              // list it was stored from.
              _tmpAuthority = __roomTypeConverts.revertPrinterPictureList(_tmp);
              _item = new MemberInfoEntity(_tmpUid,_tmpAuthority);
              final String _tmpRole;
              _tmpRole = cursor.getString(_cursorIndexOfRole);
              _item.setRole(_tmpRole);
              final int _tmpRelated;
              _tmpRelated = cursor.getInt(_cursorIndexOfRelated);
              _item.setRelated(_tmpRelated);
              final String _tmpRelateId;
              _tmpRelateId = cursor.getString(_cursorIndexOfRelateId);
              _item.setRelateId(_tmpRelateId);
              final String _tmpJoinTime;
              _tmpJoinTime = cursor.getString(_cursorIndexOfJoinTime);
              _item.setJoinTime(_tmpJoinTime);
              final String _tmpUserName;
              _tmpUserName = cursor.getString(_cursorIndexOfUserName);
              _item.setUserName(_tmpUserName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Combines getAllWithoutUid and search: it excludes the given uid and role 2, and keeps userName
   * matches. There is no ORDER BY.
   */
  @Override
  public DataSource.Factory<Integer, MemberInfoEntity> searchWithoutUid(String kwd, String uid) {
    // The placeholders appear in SQL order uid then kwd, which is the reverse of the parameter
    // order; binding follows the SQL.
    final String _sql = "SELECT * FROM MemberInfoEntity WHERE uid!=? AND role!=2 AND userName LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Index 1 is the uid in uid != ?; a null uid here empties the result, just as in
    // getAllWithoutUid.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Index 2 is the keyword inside the LIKE pattern, so swapping these binds would search names
    // for the uid.
    _argIndex = 2;
    if (kwd == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kwd);
    }
    // The factory holds the already-bound statement, so every data source it creates runs this
    // exact uid and keyword pair.
    return new DataSource.Factory<Integer, MemberInfoEntity>() {
      @Override
      public LimitOffsetDataSource<MemberInfoEntity> create() {
        // Watching the table lets a change to any member refresh this filtered list too.
        return new LimitOffsetDataSource<MemberInfoEntity>(__db, _statement, false, "MemberInfoEntity") {
          @Override
          public List<MemberInfoEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            final int _cursorIndexOfRelated = CursorUtil.getColumnIndexOrThrow(cursor, "related");
            final int _cursorIndexOfRelateId = CursorUtil.getColumnIndexOrThrow(cursor, "relateId");
            final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(cursor, "joinTime");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(cursor, "userName");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(cursor, "authority");
            // Each page list is presized from its own cursor, so it never holds more than one
            // page.
            final List<MemberInfoEntity> _result = new ArrayList<MemberInfoEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
              final MemberInfoEntity _item;
              final String _tmpUid;
              _tmpUid = cursor.getString(_cursorIndexOfUid);
              final List<AuthorityInfo> _tmpAuthority;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfAuthority);
              _tmpAuthority = __roomTypeConverts.revertPrinterPictureList(_tmp);
              // uid and authority go through the constructor, as in every mapper in this class.
              _item = new MemberInfoEntity(_tmpUid,_tmpAuthority);
              final String _tmpRole;
              _tmpRole = cursor.getString(_cursorIndexOfRole);
              _item.setRole(_tmpRole);
              final int _tmpRelated;
              // A NULL related column comes back as 0 here as well, as in the other mappers.
              _tmpRelated = cursor.getInt(_cursorIndexOfRelated);
              _item.setRelated(_tmpRelated);
              final String _tmpRelateId;
              _tmpRelateId = cursor.getString(_cursorIndexOfRelateId);
              _item.setRelateId(_tmpRelateId);
              final String _tmpJoinTime;
              _tmpJoinTime = cursor.getString(_cursorIndexOfJoinTime);
              _item.setJoinTime(_tmpJoinTime);
              final String _tmpUserName;
              _tmpUserName = cursor.getString(_cursorIndexOfUserName);
              _item.setUserName(_tmpUserName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Loads, in one blocking call, every row whose role is not 2 and returns them all in memory.
   * With no ORDER BY, order is unspecified; an empty table gives an empty list, never null.
   */
  @Override
  public List<MemberInfoEntity> getAllList() {
    final String _sql = "SELECT * FROM MemberInfoEntity WHERE role!=2";
    // Zero placeholders, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The whole result is read from this one cursor, unlike the paged readers, so large tables are
    // loaded at once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfRelated = CursorUtil.getColumnIndexOrThrow(_cursor, "related");
      final int _cursorIndexOfRelateId = CursorUtil.getColumnIndexOrThrow(_cursor, "relateId");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "authority");
      final List<MemberInfoEntity> _result = new ArrayList<MemberInfoEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and skips itself
      // on an empty cursor.
      while (_cursor.moveToNext()) {
        final MemberInfoEntity _item;
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final List<AuthorityInfo> _tmpAuthority;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAuthority);
        // A NULL authority column is passed to revertPrinterPictureList as null; the result is
        // whatever that converter returns for null.
        _tmpAuthority = __roomTypeConverts.revertPrinterPictureList(_tmp);
        _item = new MemberInfoEntity(_tmpUid,_tmpAuthority);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        _item.setRole(_tmpRole);
        final int _tmpRelated;
        _tmpRelated = _cursor.getInt(_cursorIndexOfRelated);
        _item.setRelated(_tmpRelated);
        final String _tmpRelateId;
        _tmpRelateId = _cursor.getString(_cursorIndexOfRelateId);
        _item.setRelateId(_tmpRelateId);
        final String _tmpJoinTime;
        _tmpJoinTime = _cursor.getString(_cursorIndexOfJoinTime);
        _item.setJoinTime(_tmpJoinTime);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        _result.add(_item);
      }
      // The returned list is built by this call and is not tied to the cursor, so it stays valid
      // after the cursor closes.
      return _result;
    } finally {
      _cursor.close();
      // Releasing the statement returns it for reuse; it must come after close, since the cursor
      // was built from it.
      _statement.release();
    }
  }
}
