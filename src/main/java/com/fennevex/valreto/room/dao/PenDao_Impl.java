/*
 * Maps PenEntity objects to and from the PenEntity table through Room's RoomDatabase. Writes go
 * through three statement adapters built once in the constructor (insert-or-replace, delete by
 * penId, update by penId) and two shared bulk-delete statements. Each write runs in its own
 * transaction that commits only when setTransactionSuccessful is reached. Reads either run a
 * one-off query that turns each cursor row into a PenEntity by column name, or hand a query to a
 * paging DataSource.Factory that reloads when the table changes. The row whose penId is the string
 * '-1' is left out by the "WithoutLast" methods and included by getBoundAndLast when present.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennevex.valreto.room.bean.PenEntity;

import java.util.ArrayList;
import java.util.List;

public final class PenDao_Impl implements PenDao {
  /**
   * Every adapter, statement and query in this class runs against this database, and transactions
   * are begun and ended on it.
   */
  public final RoomDatabase __db;

  /**
   * Kept for the life of the DAO so the INSERT is compiled once and rebound for each entity.
   */
  public final EntityInsertionAdapter<PenEntity> __insertionAdapterOfPenEntity;

  public final EntityDeletionOrUpdateAdapter<PenEntity> __deletionAdapterOfPenEntity;

  public final EntityDeletionOrUpdateAdapter<PenEntity> __updateAdapterOfPenEntity;

  /**
   * Shared statements are acquired before a transaction and released after it, so the compiled
   * DELETE can be reused by the next call.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearTable;

  public final SharedSQLiteStatement __preparedStmtOfClearTableWithoutLast;

  public PenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPenEntity = new EntityInsertionAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that inserting a pen whose key already exists overwrites that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `PenEntity` (`penId`,`penName`,`penMac`,`isBound`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        // Each nullable text column is bound as SQL NULL when its getter returns null; the same
        // pattern repeats for every string column below.
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
        if (value.getPenName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPenName());
        }
        if (value.getPenMac() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPenMac());
        }
        // isBound is stored as an integer, and getBoundAndLast treats the value 1 as bound.
        stmt.bindLong(4, value.isBound());
      }
    };
    this.__deletionAdapterOfPenEntity = new EntityDeletionOrUpdateAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PenEntity` WHERE `penId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        // With a null penId the clause becomes penId = NULL, which matches no row in SQL, so
        // nothing is deleted.
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
      }
    };
    this.__updateAdapterOfPenEntity = new EntityDeletionOrUpdateAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an error. The WHERE clause
        // uses the same penId that is written, so an update can change every column except the
        // key.
        return "UPDATE OR ABORT `PenEntity` SET `penId` = ?,`penName` = ?,`penMac` = ?,`isBound` = ? WHERE `penId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
        if (value.getPenName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPenName());
        }
        if (value.getPenMac() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPenMac());
        }
        stmt.bindLong(4, value.isBound());
        // Placeholder 5 is the WHERE key and takes the entity's own penId, so a pen not yet in the
        // table updates zero rows rather than being inserted.
        if (value.getPenId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPenId());
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PenEntity";
        return _query;
      }
    };
    this.__preparedStmtOfClearTableWithoutLast = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row except the one whose penId is the string '-1'; clearTable removes that
        // row too.
        final String _query = "DELETE FROM PenEntity WHERE penId!='-1'";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PenEntity... pens) {
    // This is a blocking call, so it checks that the caller is not inside a suspending Room
    // transaction before opening its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All pens go in one transaction, so an exception skips setTransactionSuccessful and
      // endTransaction rolls back the whole batch. For example, three pens where the third fails
      // leaves the table unchanged.
      __insertionAdapterOfPenEntity.insert(pens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<PenEntity> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPenEntity.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PenEntity pen) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPenEntity.handle(pen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PenEntity pen) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPenEntity.handle(pen);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared pool before the transaction and returned in the
    // finally after endTransaction, so it is released even when the delete throws.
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

  @Override
  public void clearTableWithoutLast() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTableWithoutLast.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTableWithoutLast.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, PenEntity> getAll() {
    final String _sql = "SELECT * FROM PenEntity";
    // One query object is built per getAll call and shared by every data source this factory
    // creates, for example each time the list is invalidated and rebuilt.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, PenEntity>() {
      @Override
      public LimitOffsetDataSource<PenEntity> create() {
        // Watches the PenEntity table so that a write there invalidates the source, and paging
        // then builds a new one through create. The false argument means pages are read without
        // wrapping them in a transaction.
        return new LimitOffsetDataSource<PenEntity>(__db, _statement, false, "PenEntity") {
          @Override
          public List<PenEntity> convertRows(Cursor cursor) {
            // Columns are looked up by name on each page load, so the column order of SELECT *
            // does not matter, and a missing column throws.
            final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(cursor, "penId");
            final int _cursorIndexOfPenName = CursorUtil.getColumnIndexOrThrow(cursor, "penName");
            final int _cursorIndexOfPenMac = CursorUtil.getColumnIndexOrThrow(cursor, "penMac");
            final int _cursorIndexOfIsBound = CursorUtil.getColumnIndexOrThrow(cursor, "isBound");
            final List<PenEntity> _result = new ArrayList<PenEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PenEntity _item;
              final String _tmpPenId;
              _tmpPenId = cursor.getString(_cursorIndexOfPenId);
              final String _tmpPenName;
              _tmpPenName = cursor.getString(_cursorIndexOfPenName);
              final String _tmpPenMac;
              _tmpPenMac = cursor.getString(_cursorIndexOfPenMac);
              final int _tmpIsBound;
              _tmpIsBound = cursor.getInt(_cursorIndexOfIsBound);
              _item = new PenEntity(_tmpPenId,_tmpPenName,_tmpPenMac,_tmpIsBound);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, PenEntity> getAllWithoutLast() {
    // Same paging setup as getAll, but the '-1' row is filtered out in SQL, so paged counts and
    // offsets exclude it.
    final String _sql = "SELECT * FROM PenEntity WHERE penId!='-1'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, PenEntity>() {
      @Override
      public LimitOffsetDataSource<PenEntity> create() {
        return new LimitOffsetDataSource<PenEntity>(__db, _statement, false, "PenEntity") {
          @Override
          public List<PenEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(cursor, "penId");
            final int _cursorIndexOfPenName = CursorUtil.getColumnIndexOrThrow(cursor, "penName");
            final int _cursorIndexOfPenMac = CursorUtil.getColumnIndexOrThrow(cursor, "penMac");
            final int _cursorIndexOfIsBound = CursorUtil.getColumnIndexOrThrow(cursor, "isBound");
            final List<PenEntity> _result = new ArrayList<PenEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PenEntity _item;
              final String _tmpPenId;
              _tmpPenId = cursor.getString(_cursorIndexOfPenId);
              final String _tmpPenName;
              _tmpPenName = cursor.getString(_cursorIndexOfPenName);
              final String _tmpPenMac;
              _tmpPenMac = cursor.getString(_cursorIndexOfPenMac);
              final int _tmpIsBound;
              _tmpIsBound = cursor.getInt(_cursorIndexOfIsBound);
              _item = new PenEntity(_tmpPenId,_tmpPenName,_tmpPenMac,_tmpIsBound);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public List<PenEntity> getBoundAndLast() {
    // Returns the bound pens plus the '-1' row. Ordering by isBound DESC puts rows with isBound 1
    // first, then sorts by penId; for example, bound pens A and B come before an unbound '-1' row.
    final String _sql = "SELECT * FROM PenEntity WHERE penId='-1' or isBound=1 ORDER BY isBound DESC,penId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor and statement are released in the finally, so both are closed even if a column
    // lookup throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(_cursor, "penId");
      final int _cursorIndexOfPenName = CursorUtil.getColumnIndexOrThrow(_cursor, "penName");
      final int _cursorIndexOfPenMac = CursorUtil.getColumnIndexOrThrow(_cursor, "penMac");
      final int _cursorIndexOfIsBound = CursorUtil.getColumnIndexOrThrow(_cursor, "isBound");
      // The list is sized from the row count, so it need not grow while being filled.
      final List<PenEntity> _result = new ArrayList<PenEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PenEntity _item;
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        final String _tmpPenName;
        _tmpPenName = _cursor.getString(_cursorIndexOfPenName);
        final String _tmpPenMac;
        _tmpPenMac = _cursor.getString(_cursorIndexOfPenMac);
        final int _tmpIsBound;
        _tmpIsBound = _cursor.getInt(_cursorIndexOfIsBound);
        _item = new PenEntity(_tmpPenId,_tmpPenName,_tmpPenMac,_tmpIsBound);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PenEntity getPenByMacAddress(final String macAddress) {
    final String _sql = "SELECT * FROM PenEntity WHERE penMac = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address binds NULL, and penMac = NULL matches no row, so the method then returns
    // null.
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(_cursor, "penId");
      final int _cursorIndexOfPenName = CursorUtil.getColumnIndexOrThrow(_cursor, "penName");
      final int _cursorIndexOfPenMac = CursorUtil.getColumnIndexOrThrow(_cursor, "penMac");
      final int _cursorIndexOfIsBound = CursorUtil.getColumnIndexOrThrow(_cursor, "isBound");
      final PenEntity _result;
      // Only the first matching row is read; if several pens share a MAC the rest are ignored, and
      // no match yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        final String _tmpPenName;
        _tmpPenName = _cursor.getString(_cursorIndexOfPenName);
        final String _tmpPenMac;
        _tmpPenMac = _cursor.getString(_cursorIndexOfPenMac);
        final int _tmpIsBound;
        _tmpIsBound = _cursor.getInt(_cursorIndexOfIsBound);
        _result = new PenEntity(_tmpPenId,_tmpPenName,_tmpPenMac,_tmpIsBound);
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
  public List<PenEntity> getAllByIds(final long[] ids) {
    // Builds one placeholder per id. For example, ids {3, 7} gives "penId IN (?,?)" with 3 bound
    // at index 1 and 7 at index 2, and the statement is acquired with exactly that argument count.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM PenEntity WHERE penId IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Indexes start at 1, matching SQLite parameter numbering.
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(_cursor, "penId");
      final int _cursorIndexOfPenName = CursorUtil.getColumnIndexOrThrow(_cursor, "penName");
      final int _cursorIndexOfPenMac = CursorUtil.getColumnIndexOrThrow(_cursor, "penMac");
      final int _cursorIndexOfIsBound = CursorUtil.getColumnIndexOrThrow(_cursor, "isBound");
      final List<PenEntity> _result = new ArrayList<PenEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PenEntity _item_1;
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        final String _tmpPenName;
        _tmpPenName = _cursor.getString(_cursorIndexOfPenName);
        final String _tmpPenMac;
        _tmpPenMac = _cursor.getString(_cursorIndexOfPenMac);
        final int _tmpIsBound;
        _tmpIsBound = _cursor.getInt(_cursorIndexOfIsBound);
        _item_1 = new PenEntity(_tmpPenId,_tmpPenName,_tmpPenMac,_tmpIsBound);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
