/*
 * Stores and reads CopyBookEntity records in the CopyBookEntity table of a RoomDatabase. It offers
 * single-entity insert, update and delete, three bulk deletes by column value, and eight filtered
 * SELECT * queries. The constructor creates six statement helpers once and keeps them in final
 * fields; the write methods bind values to those helpers and run them, while each read builds a
 * pooled RoomSQLiteQuery per call. Each write runs in its own transaction that commits only if no
 * exception escapes. Each read maps every cursor row to a new entity, then closes the cursor and
 * releases the query in a finally block. Every method blocks the calling thread.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennevex.valreto.room.bean.CopyBookEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CopyBookDao against one RoomDatabase. Its only state is the seven final fields
 * assigned in the constructor, and unchecked and deprecation warnings are suppressed for the whole
 * class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CopyBookDao_Impl implements CopyBookDao {
  // Database that owns the table. Each write brackets its work with beginTransaction and
  // endTransaction on it, each read passes it to DBUtil.query, and every helper below is created
  // against it.
  public final RoomDatabase __db;

  // Backs insert(). It holds the INSERT OR REPLACE text and the bind order for all 31 columns, and
  // reuses one compiled statement across calls whenever that statement is not already checked out.
  public final EntityInsertionAdapter<CopyBookEntity> __insertionAdapterOfCopyBookEntity;

  // Backs delete(). It matches rows by id alone, so only the id of the passed entity decides which
  // row disappears.
  public final EntityDeletionOrUpdateAdapter<CopyBookEntity> __deletionAdapterOfCopyBookEntity;

  // Backs update(). It overwrites all 31 columns of the row whose id equals the entity's id,
  // binding 32 parameters per call.
  public final EntityDeletionOrUpdateAdapter<CopyBookEntity> __updateAdapterOfCopyBookEntity;

  // Reusable DELETE keyed on userId for deleteByUserId(). Callers acquire it, bind index 1 and
  // must release it, so that the next call can reuse the compiled statement.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  // Reusable DELETE for deleteByCharId(). It needs both userId and charId, so a charId alone never
  // removes rows that belong to other users.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByCharId;

  // Reusable DELETE for deleteByStrokeVersion(). It is the only write here not scoped to a user:
  // it removes matching rows for every userId.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByStrokeVersion;

  // Only wires up the six statement helpers. None of them compiles its SQL until its first
  // acquire, so construction itself runs no SQL.
  public CopyBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous insertion adapter. createQuery supplies the SQL text whenever the statement is
    // compiled, and bind copies one entity's values into the compiled statement for each insert.
    this.__insertionAdapterOfCopyBookEntity = new EntityInsertionAdapter<CopyBookEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 to SQLite as NULL, so an entity whose id is 0 is written
        // with a NULL id rather than the key 0. OR REPLACE means a nonzero id that already exists
        // replaces that whole row. For example, inserting an entity with id 5 while row 5 exists
        // removes the old row 5 and writes the new values under id 5 instead of failing.
        return "INSERT OR REPLACE INTO `CopyBookEntity` (`id`,`userId`,`charId`,`rectId`,`startX`,`startY`,`endX`,`endY`,`score`,`strokeCount`,`strokeCountDiff`,`strokeOrder`,`spacingStructure`,`strokeLength`,`strokeCountScore`,`strokeOrderScore`,`spacingStructureScore`,`strokeLengthScore`,`ownLittleRedFlowerType`,`singleWordType`,`centerOfGravityScore`,`centerOfGravityType`,`fountScore`,`fountType`,`fontSizeType`,`dataType`,`canRecognize`,`wordName`,`strokeVersion`,`currentCharId`,`isOutSize`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CopyBookEntity value) {
        // The raw id goes in as a long. The nullif in the SQL, not this line, is what turns 0 into
        // NULL.
        stmt.bindLong(1, value.getId());
        // The framework's bindString throws IllegalArgumentException on null, so a null userId
        // takes the bindNull branch instead. The same pattern guards charId, strokeCount,
        // strokeOrder, spacingStructure, strokeLength, wordName and currentCharId.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getCharId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCharId());
        }
        // rectId is bound through bindLong, which SQLite stores as an INTEGER value. It is the
        // column that getDataByRectId compares against.
        stmt.bindLong(4, value.getRectId());
        // The four float coordinates are widened to double for binding. A float survives that
        // exactly, so 12.5f is stored as 12.5 and getFloat later returns 12.5f.
        stmt.bindDouble(5, value.getStartX());
        stmt.bindDouble(6, value.getStartY());
        stmt.bindDouble(7, value.getEndX());
        stmt.bindDouble(8, value.getEndY());
        // score is the column that the score < 70 filter and the score = ? lookup further down
        // compare against.
        stmt.bindLong(9, value.getScore());
        // strokeCount is bound as text, unlike strokeCountDiff at the next index. That is why it
        // gets a null branch while its numeric neighbour is bound directly.
        if (value.getStrokeCount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStrokeCount());
        }
        stmt.bindLong(11, value.getStrokeCountDiff());
        if (value.getStrokeOrder() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStrokeOrder());
        }
        if (value.getSpacingStructure() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSpacingStructure());
        }
        if (value.getStrokeLength() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStrokeLength());
        }
        // Indices 15 to 27 all go straight through bindLong with no null branch, in the same order
        // as the column list.
        stmt.bindLong(15, value.getStrokeCountScore());
        stmt.bindLong(16, value.getStrokeOrderScore());
        stmt.bindLong(17, value.getSpacingStructureScore());
        stmt.bindLong(18, value.getStrokeLengthScore());
        // ownLittleRedFlowerType at index 19 and singleWordType at index 20 are the columns that
        // getDataByOwnLittleRedFlowerType and getDataByCharIdAndType filter on.
        stmt.bindLong(19, value.getOwnLittleRedFlowerType());
        stmt.bindLong(20, value.getSingleWordType());
        stmt.bindLong(21, value.getCenterOfGravityScore());
        stmt.bindLong(22, value.getCenterOfGravityType());
        stmt.bindLong(23, value.getFountScore());
        stmt.bindLong(24, value.getFountType());
        stmt.bindLong(25, value.getFontSizeType());
        // dataType at index 26 is the column that getOfflineDataByCharId compares with the literal
        // 1.
        stmt.bindLong(26, value.getDataType());
        stmt.bindLong(27, value.getCanRecognize());
        // wordName at index 28 is text and is stored as NULL when the entity holds null.
        if (value.getWordName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getWordName());
        }
        // strokeVersion at index 29 is what deleteByStrokeVersion and getByStrokeVersion select
        // on, across all users.
        stmt.bindLong(29, value.getStrokeVersion());
        if (value.getCurrentCharId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCurrentCharId());
        }
        // isOutSize fills the 31st and last placeholder, which completes the one-to-one match with
        // the column list.
        stmt.bindLong(31, value.isOutSize());
      }
    };
    // Anonymous deletion adapter. delete() calls its handle method, which binds the entity, runs
    // the DELETE and reports the number of affected rows.
    this.__deletionAdapterOfCopyBookEntity = new EntityDeletionOrUpdateAdapter<CopyBookEntity>(__db) {
      @Override
      public String createQuery() {
        // The backticks only quote identifiers; the row is matched on id and nothing else.
        return "DELETE FROM `CopyBookEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CopyBookEntity value) {
        // Only the id is bound, so an entity with id 42 deletes row 42 even if every other field
        // differs from what is stored. An id that matches no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getId());
      }
    };
    // Anonymous update adapter. update() drives it through handle, the same way delete() drives
    // the deletion adapter.
    this.__updateAdapterOfCopyBookEntity = new EntityDeletionOrUpdateAdapter<CopyBookEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is set from the entity, and the row is found by the entity's
        // id. OR ABORT means a constraint failure undoes this statement and raises an exception,
        // which the transaction in update() then rolls back. An id that matches no row changes
        // nothing and raises nothing.
        return "UPDATE OR ABORT `CopyBookEntity` SET `id` = ?,`userId` = ?,`charId` = ?,`rectId` = ?,`startX` = ?,`startY` = ?,`endX` = ?,`endY` = ?,`score` = ?,`strokeCount` = ?,`strokeCountDiff` = ?,`strokeOrder` = ?,`spacingStructure` = ?,`strokeLength` = ?,`strokeCountScore` = ?,`strokeOrderScore` = ?,`spacingStructureScore` = ?,`strokeLengthScore` = ?,`ownLittleRedFlowerType` = ?,`singleWordType` = ?,`centerOfGravityScore` = ?,`centerOfGravityType` = ?,`fountScore` = ?,`fountType` = ?,`fontSizeType` = ?,`dataType` = ?,`canRecognize` = ?,`wordName` = ?,`strokeVersion` = ?,`currentCharId` = ?,`isOutSize` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CopyBookEntity value) {
        // Indices 1 to 31 mirror the insert binding exactly, except that id is bound plainly here
        // with no nullif around it.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getCharId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCharId());
        }
        stmt.bindLong(4, value.getRectId());
        // The coordinates are widened from float to double here just as on insert, so an update
        // round-trips them without loss.
        stmt.bindDouble(5, value.getStartX());
        stmt.bindDouble(6, value.getStartY());
        stmt.bindDouble(7, value.getEndX());
        stmt.bindDouble(8, value.getEndY());
        stmt.bindLong(9, value.getScore());
        if (value.getStrokeCount() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStrokeCount());
        }
        stmt.bindLong(11, value.getStrokeCountDiff());
        if (value.getStrokeOrder() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStrokeOrder());
        }
        if (value.getSpacingStructure() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSpacingStructure());
        }
        if (value.getStrokeLength() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStrokeLength());
        }
        stmt.bindLong(15, value.getStrokeCountScore());
        stmt.bindLong(16, value.getStrokeOrderScore());
        stmt.bindLong(17, value.getSpacingStructureScore());
        stmt.bindLong(18, value.getStrokeLengthScore());
        stmt.bindLong(19, value.getOwnLittleRedFlowerType());
        stmt.bindLong(20, value.getSingleWordType());
        stmt.bindLong(21, value.getCenterOfGravityScore());
        stmt.bindLong(22, value.getCenterOfGravityType());
        stmt.bindLong(23, value.getFountScore());
        stmt.bindLong(24, value.getFountType());
        stmt.bindLong(25, value.getFontSizeType());
        stmt.bindLong(26, value.getDataType());
        stmt.bindLong(27, value.getCanRecognize());
        if (value.getWordName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getWordName());
        }
        stmt.bindLong(29, value.getStrokeVersion());
        // currentCharId takes the same null branch as on insert; a null becomes SQL NULL in the
        // rewritten row.
        if (value.getCurrentCharId() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCurrentCharId());
        }
        // isOutSize at index 31 is the last SET value; the WHERE parameter follows it.
        stmt.bindLong(31, value.isOutSize());
        // Index 32 is the WHERE id and gets the same value as index 1. For an entity with id 7,
        // the row with id 7 is rewritten and keeps id 7.
        stmt.bindLong(32, value.getId());
      }
    };
    // Holds the DELETE by userId. Reuse of its compiled statement depends on every acquire being
    // matched by a release.
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL userId compares as unknown under SQL's = operator. So deleteByUserId(null)
        // removes no rows, not even rows whose userId is NULL.
        final String _query = "DELETE FROM CopyBookEntity WHERE userId = ?";
        return _query;
      }
    };
    // Holds the DELETE that is scoped to one user and one charId.
    this.__preparedStmtOfDeleteByCharId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold. For userId u1 and charId c1, rows of u1 with other charIds
        // stay, and so do rows of other users with c1. A null for either argument makes the whole
        // condition fail.
        final String _query = "DELETE FROM CopyBookEntity WHERE userId = ? AND charId = ?";
        return _query;
      }
    };
    // Holds the DELETE by strokeVersion, which takes no user argument.
    this.__preparedStmtOfDeleteByStrokeVersion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with the given strokeVersion across all users; a version that no row
        // carries deletes nothing.
        final String _query = "DELETE FROM CopyBookEntity WHERE strokeVersion = ?";
        return _query;
      }
    };
  }

  // Writes one entity; with the OR REPLACE statement, an existing row with the same nonzero id is
  // replaced instead of causing a failure. The method returns nothing, so callers get no row id
  // back from it.
  @Override
  public void insert(final CopyBookEntity data) {
    // Fails fast if this blocking call is made from a context inherited from a suspending Room
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Opening a transaction here means the insert either commits fully or is rolled back by
    // endTransaction on an exception. If the caller already holds a transaction, this one nests
    // inside it and takes effect only when the outer one commits.
    __db.beginTransaction();
    try {
      // Acquires the shared INSERT, fills it through the bind method above, executes it and
      // releases the statement again.
      __insertionAdapterOfCopyBookEntity.insert(data);
      // Reached only when the insert did not throw; without this call, endTransaction would roll
      // the work back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed. It commits only if the transaction
      // was marked successful above.
      __db.endTransaction();
    }
  }

  // Deletes the row whose id equals the id of data, inside its own transaction.
  @Override
  public void delete(final CopyBookEntity data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, but it is discarded here, so callers cannot
      // tell whether 0 or 1 rows went away.
      __deletionAdapterOfCopyBookEntity.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row with the values of data inside a transaction. A constraint failure
  // from OR ABORT reaches the caller after the rollback.
  @Override
  public void update(final CopyBookEntity data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is dropped, so updating an entity whose id has no row
      // does nothing and reports nothing.
      __updateAdapterOfCopyBookEntity.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes all rows of one user in a single transaction, so a failure partway leaves that user's
  // rows as they were.
  @Override
  public void deleteByUserId(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled DELETE. If another call currently holds it, acquire hands back a
    // freshly compiled statement instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    // A null userId is bound as NULL, which, as the SQL above shows, matches no row.
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, userId);
    }
    // Binding happens before the transaction opens; only the execution itself runs inside it.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, and also on failure, which unlocks the shared statement for
      // the next call.
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  // Removes the rows of one user for one charId as a single DELETE in a single transaction.
  @Override
  public void deleteByCharId(final String userId, final String charId) {
    __db.assertNotSuspendingTransaction();
    // Uses the same acquire and release pairing as deleteByUserId, on its own shared statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCharId.acquire();
    // Index 1 is userId and index 2 is charId, matching the order of the placeholders in the
    // DELETE.
    if (userId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, userId);
    }
    // A null charId is bound as NULL, so the call deletes nothing even when userId matches.
    if (charId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, charId);
    }
    __db.beginTransaction();
    try {
      // Deletes in one statement. If user u1 has rows for charIds c1, c1 and c2, calling with c1
      // removes two rows and keeps one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the shared statement to its helper once the transaction has ended.
      __preparedStmtOfDeleteByCharId.release(_stmt);
    }
  }

  // Removes rows with a given strokeVersion for every user, inside one transaction.
  @Override
  public void deleteByStrokeVersion(final int strokeVersion) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByStrokeVersion.acquire();
    // The int version is widened to long for binding; a primitive parameter has no null case to
    // handle.
    _stmt.bindLong(1, strokeVersion);
    __db.beginTransaction();
    try {
      // If stored rows carry versions 1, 1 and 2 across any users, passing 1 removes two rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Unlocks the shared statement in finally, whether or not the delete succeeded.
      __preparedStmtOfDeleteByStrokeVersion.release(_stmt);
    }
  }

  // Returns every row for one userId and charId pair. The order is whatever SQLite yields, since
  // the query has no ORDER BY, and no match gives an empty list rather than null.
  @Override
  public List<CopyBookEntity> getDataByCharId(final String userId, final String charId) {
    // SELECT * returns all 31 columns, which the index lookups below require. A null argument
    // matches nothing under =.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ?";
    // Borrows a pooled query object sized for two arguments. It must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Argument positions are 1-based and follow the placeholder order: userId, then charId.
    int _argIndex = 1;
    // Null arguments are bound as NULL explicitly, so the query still runs and simply returns no
    // rows.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    // Checked before any SQL runs, with the same suspending-transaction guard that the writes use.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The cursor
    // stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column's position is looked up by name once, before the loop. A missing column throws
      // here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // A fresh ArrayList sized from the row count, so it need not grow. The caller owns it, and a
      // count of 0 yields an empty, non-null list.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so every row is
      // visited once and an empty result skips the loop entirely.
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        // String columns are passed on to the entity as read, so nullable text columns may arrive
        // as null.
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        // Coordinates are read with getFloat, which narrows the stored double; values that were
        // written from floats come back unchanged.
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // The constructor takes every column except id, in exactly this order. The order must
        // match the entity's constructor parameters: most of them share a type, so a swap would
        // still compile and would silently mix up fields.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        // id is read as a long and applied through setId, because it is not a constructor
        // parameter.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // The list is complete before the finally block runs, so the cursor closes only after every
      // row has been copied into an entity.
      return _result;
    } finally {
      // Closing in finally frees the cursor even when a column lookup or conversion throws.
      _cursor.close();
      // Returns the query object to the pool; it must not be touched after this.
      _statement.release();
    }
  }

  // Like getDataByCharId, but keeps only rows with singleWordType 0 and a score below 70. Both
  // limits are literals in the SQL, so changing them means editing the query text.
  @Override
  public List<CopyBookEntity> getDataByCharIdAndScore(final String userId, final String charId) {
    // score < 70 is strict. If the pair's rows with singleWordType 0 score 69, 70 and 85, only the
    // 69 row is returned, and a row scoring 60 with singleWordType 1 is left out.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ? AND singleWordType = 0 AND score < 70";
    // Only two argument slots are needed, because 0 and 70 are written into the SQL rather than
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // charId goes to index 2, right after userId, matching the placeholder order.
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor holds only rows that passed all four conditions, so the loop below applies no
    // further filtering.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name, so the physical column order in the table does not
      // matter to this mapping.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // Even when the filters exclude every row, the caller gets an empty list, not null.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      // Each pass builds a new entity, so changing a returned object does not touch the table
      // until it is passed to update().
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // Built with the same 30-argument order as every read in this class; the id follows
        // separately through setId.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Setting the id is what allows a returned entity to be handed to update() or delete(),
        // both of which locate the row by id alone.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // The list is handed back while the finally block still has to close the cursor and release
      // the query.
      return _result;
    } finally {
      // Runs even if building an entity threw, so no cursor is left open.
      _cursor.close();
      // Releasing the pooled query last lets a later read with two arguments reuse it.
      _statement.release();
    }
  }

  // Returns the pair's rows whose score equals the given value exactly. It does not search for a
  // minimum itself; the caller supplies the score to match.
  @Override
  public List<CopyBookEntity> getDataByCharIdAndLowestScore(final String userId, final String charId,
      final int score) {
    // This is an equality match. With stored scores 55, 55 and 80, passing 55 returns two entities
    // and passing 56 returns an empty list.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ? AND score = ?";
    // Three argument slots: userId, charId and score.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    _argIndex = 3;
    // score is an int bound as long at index 3; unlike the String arguments, it has no null
    // branch.
    _statement.bindLong(_argIndex, score);
    __db.assertNotSuspendingTransaction();
    // Runs only after all three arguments are bound; the SQL carries no literals apart from its
    // column names.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolved once per call, not cached between calls, so each query re-reads the positions
      // from its own cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // The list size equals the number of rows tied at the given score.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      // Rows come back in SQLite's order, so among equal scores no particular row is first.
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // Converts the row with the shared 30-argument constructor; any new column must be added
        // here, in the other reads, and in both bind methods.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id comes from its own column, so entities that share a score remain distinct rows.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // An empty list signals that no row of the pair has this exact score.
      return _result;
    } finally {
      // The cursor is closed before the query is released, the same order every read here follows.
      _cursor.close();
      // Hands the three-slot query back to the pool.
      _statement.release();
    }
  }

  // Returns all rows with the given strokeVersion, whatever their user; it is the read counterpart
  // of deleteByStrokeVersion.
  @Override
  public List<CopyBookEntity> getByStrokeVersion(final int strokeVersion) {
    // There is no userId condition, so the result can mix entities from several users.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE strokeVersion = ?";
    // A single argument slot, holding the version.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as long; a version that no row carries yields an empty list.
    _statement.bindLong(_argIndex, strokeVersion);
    __db.assertNotSuspendingTransaction();
    // Opened without a cancellation signal, so the whole table scan for this version runs to
    // completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up the same way as in the user-scoped reads, because SELECT * returns the same 31
      // columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // This list can be large, since it spans every user; it is still sized exactly from the
      // cursor count.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      // Visits each matching row once, in SQLite's order.
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // Each entity keeps its own userId and charId, which lets the caller group the mixed
        // results.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id is set after construction so the entity can later be deleted or updated
        // individually.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Returned once all rows are copied; the cursor is no longer needed after this point.
      return _result;
    } finally {
      // Freed in finally, even when the scan fails partway.
      _cursor.close();
      // Returns the one-slot query to the pool.
      _statement.release();
    }
  }

  // Returns the pair's rows that also share one rectId. If the stored rectIds are 1, 1 and 2,
  // passing 1 returns two entities.
  @Override
  public List<CopyBookEntity> getDataByRectId(final String userId, final String charId,
      final int rectId) {
    // All three conditions are joined with AND, so a null userId or charId alone empties the
    // result.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ? AND rectId = ?";
    // Three slots: userId, charId and rectId, in placeholder order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    _argIndex = 3;
    // rectId is widened to long at index 3; negative or zero values are bound as given.
    _statement.bindLong(_argIndex, rectId);
    __db.assertNotSuspendingTransaction();
    // Executes with all three values bound; the rows it yields share one user, one charId and one
    // rectId.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Fails here, before any row is read, if the table lacks one of the 31 named columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // Pre-sized from the cursor count; for one rectId this is usually a short list, but no limit
      // is enforced.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      // Stops after the last matching row; no match skips the body and leaves the list empty.
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // Maps the row in constructor order, so rectId lands in the third position after userId
        // and charId.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Gives the entity its stored key, so it can be passed straight to update().
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // The result holds exactly the rows the three-way match selected.
      return _result;
    } finally {
      // Closes the cursor whether or not the mapping succeeded.
      _cursor.close();
      // Returns the three-slot query to the pool for reuse.
      _statement.release();
    }
  }

  // Returns the pair's rows whose singleWordType equals type. getDataByCharIdAndScore reads a
  // fixed case of this, type 0, with an extra score limit on top.
  @Override
  public List<CopyBookEntity> getDataByCharIdAndType(final String userId, final String charId,
      final int type) {
    // If the pair's rows have singleWordType 0, 1 and 1, passing 1 returns two entities and
    // passing 2 returns an empty list.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ? AND singleWordType = ?";
    // Three argument slots: userId, charId and the type value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    _argIndex = 3;
    // The type goes to index 3 as a long; any int is accepted, and values that no row stores
    // simply match nothing.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    // Runs the query against __db directly; it joins a transaction only if the calling thread
    // already holds one.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same 31 name lookups as in the other reads, repeated here because each method resolves
      // its own cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // A separate list per call, so two callers never share results.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // singleWordType comes back inside the entity too, so the caller can confirm the filter
        // value.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Applies the stored key after construction, because the constructor does not take one.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Returned with one entity per matching row, in cursor order.
      return _result;
    } finally {
      // The finally block first frees the cursor.
      _cursor.close();
      // Then returns the query object to the pool.
      _statement.release();
    }
  }

  // Returns the pair's rows whose dataType is 1. The 1 is a literal in the SQL, so only two
  // arguments are bound.
  @Override
  public List<CopyBookEntity> getOfflineDataByCharId(final String userId, final String charId) {
    // If the pair's rows have dataType 0, 1 and 1, the result holds the two rows with dataType 1.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ? AND dataType = 1";
    // Two slots suffice because the dataType value is fixed in the query text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor holds only rows of this user and charId that carry dataType 1.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolves positions by column name, like the other reads, so this method is unaffected by
      // the table's column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // An empty list here means the pair has no rows with dataType 1, even if rows of other
      // dataTypes exist.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // Each row becomes a full entity, with dataType still set, so the caller can tell these
        // rows apart from others it holds.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id lets the caller later remove or rewrite exactly this row.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Rows are returned in SQLite's order; sort them in the caller if order matters.
      return _result;
    } finally {
      // Runs whether or not the loop completed.
      _cursor.close();
      // Returns the two-slot query to the pool.
      _statement.release();
    }
  }

  // Returns the pair's rows whose ownLittleRedFlowerType equals type; the type is bound as the
  // third argument.
  @Override
  public List<CopyBookEntity> getDataByOwnLittleRedFlowerType(final String userId,
      final String charId, final int type) {
    // If the pair's rows have ownLittleRedFlowerType 0, 2 and 2, passing 2 returns two entities.
    final String _sql = "SELECT * FROM CopyBookEntity WHERE userId = ? AND charId = ? AND ownLittleRedFlowerType = ?";
    // Three slots: userId, charId and the type value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (charId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, charId);
    }
    _argIndex = 3;
    // Bound as long at index 3; there is no null case for the int argument.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    // The query runs only after all three arguments are bound.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Resolves all 31 column positions by name before reading any row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "charId");
      final int _cursorIndexOfRectId = CursorUtil.getColumnIndexOrThrow(_cursor, "rectId");
      final int _cursorIndexOfStartX = CursorUtil.getColumnIndexOrThrow(_cursor, "startX");
      final int _cursorIndexOfStartY = CursorUtil.getColumnIndexOrThrow(_cursor, "startY");
      final int _cursorIndexOfEndX = CursorUtil.getColumnIndexOrThrow(_cursor, "endX");
      final int _cursorIndexOfEndY = CursorUtil.getColumnIndexOrThrow(_cursor, "endY");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStrokeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCount");
      final int _cursorIndexOfStrokeCountDiff = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountDiff");
      final int _cursorIndexOfStrokeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrder");
      final int _cursorIndexOfSpacingStructure = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructure");
      final int _cursorIndexOfStrokeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLength");
      final int _cursorIndexOfStrokeCountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeCountScore");
      final int _cursorIndexOfStrokeOrderScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeOrderScore");
      final int _cursorIndexOfSpacingStructureScore = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingStructureScore");
      final int _cursorIndexOfStrokeLengthScore = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeLengthScore");
      final int _cursorIndexOfOwnLittleRedFlowerType = CursorUtil.getColumnIndexOrThrow(_cursor, "ownLittleRedFlowerType");
      final int _cursorIndexOfSingleWordType = CursorUtil.getColumnIndexOrThrow(_cursor, "singleWordType");
      final int _cursorIndexOfCenterOfGravityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityScore");
      final int _cursorIndexOfCenterOfGravityType = CursorUtil.getColumnIndexOrThrow(_cursor, "centerOfGravityType");
      final int _cursorIndexOfFountScore = CursorUtil.getColumnIndexOrThrow(_cursor, "fountScore");
      final int _cursorIndexOfFountType = CursorUtil.getColumnIndexOrThrow(_cursor, "fountType");
      final int _cursorIndexOfFontSizeType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontSizeType");
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
      final int _cursorIndexOfCanRecognize = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecognize");
      final int _cursorIndexOfWordName = CursorUtil.getColumnIndexOrThrow(_cursor, "wordName");
      final int _cursorIndexOfStrokeVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeVersion");
      final int _cursorIndexOfCurrentCharId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCharId");
      final int _cursorIndexOfIsOutSize = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutSize");
      // Starts empty when the cursor count is 0 and is never null.
      final List<CopyBookEntity> _result = new ArrayList<CopyBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CopyBookEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpCharId;
        _tmpCharId = _cursor.getString(_cursorIndexOfCharId);
        final int _tmpRectId;
        _tmpRectId = _cursor.getInt(_cursorIndexOfRectId);
        final float _tmpStartX;
        _tmpStartX = _cursor.getFloat(_cursorIndexOfStartX);
        final float _tmpStartY;
        _tmpStartY = _cursor.getFloat(_cursorIndexOfStartY);
        final float _tmpEndX;
        _tmpEndX = _cursor.getFloat(_cursorIndexOfEndX);
        final float _tmpEndY;
        _tmpEndY = _cursor.getFloat(_cursorIndexOfEndY);
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        final String _tmpStrokeCount;
        _tmpStrokeCount = _cursor.getString(_cursorIndexOfStrokeCount);
        final int _tmpStrokeCountDiff;
        _tmpStrokeCountDiff = _cursor.getInt(_cursorIndexOfStrokeCountDiff);
        final String _tmpStrokeOrder;
        _tmpStrokeOrder = _cursor.getString(_cursorIndexOfStrokeOrder);
        final String _tmpSpacingStructure;
        _tmpSpacingStructure = _cursor.getString(_cursorIndexOfSpacingStructure);
        final String _tmpStrokeLength;
        _tmpStrokeLength = _cursor.getString(_cursorIndexOfStrokeLength);
        final int _tmpStrokeCountScore;
        _tmpStrokeCountScore = _cursor.getInt(_cursorIndexOfStrokeCountScore);
        final int _tmpStrokeOrderScore;
        _tmpStrokeOrderScore = _cursor.getInt(_cursorIndexOfStrokeOrderScore);
        final int _tmpSpacingStructureScore;
        _tmpSpacingStructureScore = _cursor.getInt(_cursorIndexOfSpacingStructureScore);
        final int _tmpStrokeLengthScore;
        _tmpStrokeLengthScore = _cursor.getInt(_cursorIndexOfStrokeLengthScore);
        final int _tmpOwnLittleRedFlowerType;
        _tmpOwnLittleRedFlowerType = _cursor.getInt(_cursorIndexOfOwnLittleRedFlowerType);
        final int _tmpSingleWordType;
        _tmpSingleWordType = _cursor.getInt(_cursorIndexOfSingleWordType);
        final int _tmpCenterOfGravityScore;
        _tmpCenterOfGravityScore = _cursor.getInt(_cursorIndexOfCenterOfGravityScore);
        final int _tmpCenterOfGravityType;
        _tmpCenterOfGravityType = _cursor.getInt(_cursorIndexOfCenterOfGravityType);
        final int _tmpFountScore;
        _tmpFountScore = _cursor.getInt(_cursorIndexOfFountScore);
        final int _tmpFountType;
        _tmpFountType = _cursor.getInt(_cursorIndexOfFountType);
        final int _tmpFontSizeType;
        _tmpFontSizeType = _cursor.getInt(_cursorIndexOfFontSizeType);
        final int _tmpDataType;
        _tmpDataType = _cursor.getInt(_cursorIndexOfDataType);
        final int _tmpCanRecognize;
        _tmpCanRecognize = _cursor.getInt(_cursorIndexOfCanRecognize);
        final String _tmpWordName;
        _tmpWordName = _cursor.getString(_cursorIndexOfWordName);
        final int _tmpStrokeVersion;
        _tmpStrokeVersion = _cursor.getInt(_cursorIndexOfStrokeVersion);
        final String _tmpCurrentCharId;
        _tmpCurrentCharId = _cursor.getString(_cursorIndexOfCurrentCharId);
        final int _tmpIsOutSize;
        _tmpIsOutSize = _cursor.getInt(_cursorIndexOfIsOutSize);
        // Uses the same constructor argument order as the other seven reads; changing the entity's
        // constructor means updating all eight call sites.
        _item = new CopyBookEntity(_tmpUserId,_tmpCharId,_tmpRectId,_tmpStartX,_tmpStartY,_tmpEndX,_tmpEndY,_tmpScore,_tmpStrokeCount,_tmpStrokeCountDiff,_tmpStrokeOrder,_tmpSpacingStructure,_tmpStrokeLength,_tmpStrokeCountScore,_tmpStrokeOrderScore,_tmpSpacingStructureScore,_tmpStrokeLengthScore,_tmpOwnLittleRedFlowerType,_tmpSingleWordType,_tmpCenterOfGravityScore,_tmpCenterOfGravityType,_tmpFountScore,_tmpFountType,_tmpFontSizeType,_tmpDataType,_tmpCanRecognize,_tmpWordName,_tmpStrokeVersion,_tmpCurrentCharId,_tmpIsOutSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // The id comes from its own column, applied after construction.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Holds one entity per row that matched this flower-type filter.
      return _result;
    } finally {
      // The cursor is closed in finally even if mapping a row threw.
      _cursor.close();
      // The pooled query is returned last, once the cursor is done.
      _statement.release();
    }
  }
}
