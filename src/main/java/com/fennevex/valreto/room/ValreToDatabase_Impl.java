/*
 * Builds the open helper for the five tables user, PenEntity, CopyBookEntity, StandardWord and
 * MemberInfoEntity through a RoomOpenHelper delegate that creates, drops, validates and opens
 * them, and passes each of those events on to the callbacks added on the builder. The same five
 * table names go to the InvalidationTracker, so observers learn of writes to any of them, and
 * clearAllTables empties all five in one transaction. Each DAO accessor makes its implementation
 * on first call and returns that one instance from then on. A table added to the schema has to
 * appear in createAllTables, dropAllTables, onValidateSchema, the tracker list and clearAllTables
 * together.
 */
package com.fennevex.valreto.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fennevex.valreto.room.dao.UserDao;
import com.fennevex.valreto.room.dao.UserDao_Impl;
import com.fennevex.valreto.room.dao.PenDao;
import com.fennevex.valreto.room.dao.PenDao_Impl;
import com.fennevex.valreto.room.dao.CopyBookDao;
import com.fennevex.valreto.room.dao.CopyBookDao_Impl;
import com.fennevex.valreto.room.dao.StandardWordDao;
import com.fennevex.valreto.room.dao.StandardWordDao_Impl;
import com.fennevex.valreto.room.dao.MemberInfoDao;
import com.fennevex.valreto.room.dao.MemberInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for schema version 5. Room.databaseBuilder finds this class by the name
 * ValreToDatabase_Impl. A new install gets the tables from createAllTables; an older file is
 * brought up by the migrations in ValreToDatabase and then checked by onValidateSchema, so the
 * columns below must stay what the migrations produce (the columns they add are NOT NULL, and
 * PRIMARY KEY columns are NOT NULL). The identity hash is the MD5 of the CREATE TABLE statements
 * and must change whenever they do.
 */
public final class ValreToDatabase_Impl extends ValreToDatabase {
  /**
   * Cached DAO, volatile so that the unlocked first read in userDao sees an instance another
   * thread has fully built. The four fields below follow the same pattern.
   */
  private volatile UserDao _userDao;

  private volatile PenDao _penDao;

  private volatile CopyBookDao _copyBookDao;

  private volatile StandardWordDao _standardWordDao;

  private volatile MemberInfoDao _memberInfoDao;

  /**
   * Called by the RoomDatabase base class while it is set up from the configuration. The helper
   * returned here is what getOpenHelper gives back, and no file is opened until a readable or
   * writable database is first asked for.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 given to the delegate is the schema version, so a file at a lower version goes through
    // the migrations. The hash given after the delegate is compared with the one stored in the
    // file when it is opened, and a file at the same version whose stored hash differs is
    // rejected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the user entries in
        // onValidateSchema one for one. userId is NOT NULL both as the key and by declaration, and
        // newUser is the only other NOT NULL column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` TEXT NOT NULL, `status` INTEGER, `birthday` TEXT, `gender` INTEGER, `gradeId` TEXT, `gradeName` TEXT, `head` TEXT, `name` TEXT, `phone` TEXT, `token` TEXT, `refreshToken` TEXT, `newUser` INTEGER NOT NULL, `thirdKey` TEXT, `isStudy` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PenEntity` (`penId` TEXT NOT NULL, `penName` TEXT, `penMac` TEXT, `isBound` INTEGER NOT NULL, PRIMARY KEY(`penId`))");
        // AUTOINCREMENT makes SQLite keep the highest id used and not hand out a deleted row's id
        // again. id is the only key, so several rows may share the same userId and charId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CopyBookEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `charId` TEXT, `rectId` INTEGER NOT NULL, `startX` REAL NOT NULL, `startY` REAL NOT NULL, `endX` REAL NOT NULL, `endY` REAL NOT NULL, `score` INTEGER NOT NULL, `strokeCount` TEXT, `strokeCountDiff` INTEGER NOT NULL, `strokeOrder` TEXT, `spacingStructure` TEXT, `strokeLength` TEXT, `strokeCountScore` INTEGER NOT NULL, `strokeOrderScore` INTEGER NOT NULL, `spacingStructureScore` INTEGER NOT NULL, `strokeLengthScore` INTEGER NOT NULL, `ownLittleRedFlowerType` INTEGER NOT NULL, `singleWordType` INTEGER NOT NULL, `centerOfGravityScore` INTEGER NOT NULL, `centerOfGravityType` INTEGER NOT NULL, `fountScore` INTEGER NOT NULL, `fountType` INTEGER NOT NULL, `fontSizeType` INTEGER NOT NULL, `dataType` INTEGER NOT NULL, `canRecognize` INTEGER NOT NULL, `wordName` TEXT NOT NULL, `strokeVersion` INTEGER NOT NULL, `currentCharId` TEXT NOT NULL, `isOutSize` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StandardWord` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // uid is the key although it is declared sixth. Validation compares columns by name, so
        // their order inside this statement does not matter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MemberInfoEntity` (`role` TEXT NOT NULL, `related` INTEGER NOT NULL, `relateId` TEXT NOT NULL, `joinTime` TEXT NOT NULL, `userName` TEXT NOT NULL, `uid` TEXT NOT NULL, `authority` TEXT NOT NULL, PRIMARY KEY(`uid`))");
        // Bookkeeping table for the schema hash. INSERT OR REPLACE with a fixed id keeps a single
        // row and overwrites it rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8ab0f883e8ec127e4ecc01e1590c328')");
      }

      // Runs on a destructive migration, and RoomOpenHelper then calls createAllTables.
      // room_master_table is not dropped here; its one row is rewritten by the insert in
      // createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `PenEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `CopyBookEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `StandardWord`");
        _db.execSQL("DROP TABLE IF EXISTS `MemberInfoEntity`");
        // mCallbacks is null when no callback was added on the builder, hence the check before
        // each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when the file is first made, after createAllTables, so a callback can seed rows
      // into the new tables here.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is set up and before callbacks run, since both
        // may query through this database.
        mDatabase = _db;
        // Prepares the tracker's bookkeeping on this connection so that later writes to the five
        // tables can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text sync triggers from the file before migrations alter its tables.
        // The schema here declares no full-text tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing has to be rebuilt after a migration, as there are no full-text tables or views.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Returns at the first table that differs, so the message names only that one.
      // RoomOpenHelper turns a false result into an IllegalStateException carrying the Expected
      // and Found text.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Compares each table as found in the file with the columns expected here: name, type
        // affinity, NOT NULL and primary key position. Default values are not compared.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(14);
        // The arguments are the name, the declared type, the NOT NULL flag, the position in the
        // primary key (0 when outside it), the default and where the definition came from. userId,
        // for example, is TEXT, NOT NULL and key column 1.
        _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gradeId", new TableInfo.Column("gradeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gradeName", new TableInfo.Column("gradeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("head", new TableInfo.Column("head", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("newUser", new TableInfo.Column("newUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("thirdKey", new TableInfo.Column("thirdKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("isStudy", new TableInfo.Column("isStudy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets: a foreign key or an index found on user in the file makes the comparison
        // below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the live definition from the file. A missing table comes back with no columns,
        // which fails the equals check.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          // The message gives the table, the entity class it maps to, and both definitions, so a
          // failed migration shows which column differs.
          return new RoomOpenHelper.ValidationResult(false, "user(com.fennevex.valreto.room.bean.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsPenEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsPenEntity.put("penId", new TableInfo.Column("penId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPenEntity.put("penName", new TableInfo.Column("penName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPenEntity.put("penMac", new TableInfo.Column("penMac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPenEntity.put("isBound", new TableInfo.Column("isBound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPenEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPenEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPenEntity = new TableInfo("PenEntity", _columnsPenEntity, _foreignKeysPenEntity, _indicesPenEntity);
        final TableInfo _existingPenEntity = TableInfo.read(_db, "PenEntity");
        if (! _infoPenEntity.equals(_existingPenEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "PenEntity(com.fennevex.valreto.room.bean.PenEntity).\n"
                  + " Expected:\n" + _infoPenEntity + "\n"
                  + " Found:\n" + _existingPenEntity);
        }
        // 31 matches the number of puts below. The capacity only sizes the map, and the check
        // depends on the entries alone.
        final HashMap<String, TableInfo.Column> _columnsCopyBookEntity = new HashMap<String, TableInfo.Column>(31);
        // Key column 1, INTEGER and NOT NULL, matching the `id` declaration. The AUTOINCREMENT
        // keyword is not part of what is compared.
        _columnsCopyBookEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("charId", new TableInfo.Column("charId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("rectId", new TableInfo.Column("rectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // startX, startY, endX and endY must have REAL affinity and be NOT NULL; a coordinate
        // column declared INTEGER in the file would fail the check.
        _columnsCopyBookEntity.put("startX", new TableInfo.Column("startX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("startY", new TableInfo.Column("startY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("endX", new TableInfo.Column("endX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("endY", new TableInfo.Column("endY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("score", new TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeCount", new TableInfo.Column("strokeCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeCountDiff", new TableInfo.Column("strokeCountDiff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeOrder", new TableInfo.Column("strokeOrder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("spacingStructure", new TableInfo.Column("spacingStructure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeLength", new TableInfo.Column("strokeLength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeCountScore", new TableInfo.Column("strokeCountScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeOrderScore", new TableInfo.Column("strokeOrderScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("spacingStructureScore", new TableInfo.Column("spacingStructureScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeLengthScore", new TableInfo.Column("strokeLengthScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("ownLittleRedFlowerType", new TableInfo.Column("ownLittleRedFlowerType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("singleWordType", new TableInfo.Column("singleWordType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("centerOfGravityScore", new TableInfo.Column("centerOfGravityScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("centerOfGravityType", new TableInfo.Column("centerOfGravityType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("fountScore", new TableInfo.Column("fountScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("fountType", new TableInfo.Column("fountType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("fontSizeType", new TableInfo.Column("fontSizeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("dataType", new TableInfo.Column("dataType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("canRecognize", new TableInfo.Column("canRecognize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A file migrated from an older version passes only if wordName, strokeVersion,
        // currentCharId and isOutSize exist there as NOT NULL. SQLite needs a DEFAULT to add a NOT
        // NULL column to a table that already has rows, and that default does not break this
        // check.
        _columnsCopyBookEntity.put("wordName", new TableInfo.Column("wordName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("strokeVersion", new TableInfo.Column("strokeVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("currentCharId", new TableInfo.Column("currentCharId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCopyBookEntity.put("isOutSize", new TableInfo.Column("isOutSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCopyBookEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCopyBookEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCopyBookEntity = new TableInfo("CopyBookEntity", _columnsCopyBookEntity, _foreignKeysCopyBookEntity, _indicesCopyBookEntity);
        final TableInfo _existingCopyBookEntity = TableInfo.read(_db, "CopyBookEntity");
        if (! _infoCopyBookEntity.equals(_existingCopyBookEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "CopyBookEntity(com.fennevex.valreto.room.bean.CopyBookEntity).\n"
                  + " Expected:\n" + _infoCopyBookEntity + "\n"
                  + " Found:\n" + _existingCopyBookEntity);
        }
        // Two expected columns, id as key column 1 and name, both NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsStandardWord = new HashMap<String, TableInfo.Column>(2);
        _columnsStandardWord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStandardWord.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStandardWord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStandardWord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStandardWord = new TableInfo("StandardWord", _columnsStandardWord, _foreignKeysStandardWord, _indicesStandardWord);
        final TableInfo _existingStandardWord = TableInfo.read(_db, "StandardWord");
        if (! _infoStandardWord.equals(_existingStandardWord)) {
          return new RoomOpenHelper.ValidationResult(false, "StandardWord(com.fennevex.valreto.room.bean.StandardWordEntity).\n"
                  + " Expected:\n" + _infoStandardWord + "\n"
                  + " Found:\n" + _existingStandardWord);
        }
        final HashMap<String, TableInfo.Column> _columnsMemberInfoEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsMemberInfoEntity.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMemberInfoEntity.put("related", new TableInfo.Column("related", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMemberInfoEntity.put("relateId", new TableInfo.Column("relateId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMemberInfoEntity.put("joinTime", new TableInfo.Column("joinTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMemberInfoEntity.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // uid is key column 1 and the only key column of this table. A file where another column
        // is the key, or where uid is not the key, fails here.
        _columnsMemberInfoEntity.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMemberInfoEntity.put("authority", new TableInfo.Column("authority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMemberInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMemberInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMemberInfoEntity = new TableInfo("MemberInfoEntity", _columnsMemberInfoEntity, _foreignKeysMemberInfoEntity, _indicesMemberInfoEntity);
        final TableInfo _existingMemberInfoEntity = TableInfo.read(_db, "MemberInfoEntity");
        if (! _infoMemberInfoEntity.equals(_existingMemberInfoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MemberInfoEntity(com.fennevex.valreto.room.bean.MemberInfoEntity).\n"
                  + " Expected:\n" + _infoMemberInfoEntity + "\n"
                  + " Found:\n" + _existingMemberInfoEntity);
        }
        // Reached only when all five tables match. After migrations this lets RoomOpenHelper store
        // the new hash and carry on opening.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a8ab0f883e8ec127e4ecc01e1590c328");
    // The file name comes from the configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder decides which SQLite implementation opens the file. The
    // callback above receives its create, upgrade and open events.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables and no views, so both maps are empty and only the five named
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match those in createAllTables. The tracker rejects an observer for a table
    // that is not in this list.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "PenEntity", "CopyBookEntity", "StandardWord", "MemberInfoEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder, because
    // the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All five deletes commit together, or, if one throws, none of them does.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `PenEntity`");
      _db.execSQL("DELETE FROM `CopyBookEntity`");
      _db.execSQL("DELETE FROM `StandardWord`");
      _db.execSQL("DELETE FROM `MemberInfoEntity`");
      // Marks the transaction to commit. Without this call endTransaction rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even after a failed delete. It ends the transaction first so that
      // the checkpoint and VACUUM run outside it.
      super.endTransaction();
      // Copies the write-ahead log into the main file so the VACUUM that follows can shrink it.
      // The cursor is closed at once, since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction is still
      // open, for example when clearAllTables is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked creation: the fast path reads the volatile field without a lock, and the second
   * null check under the lock stops two threads from each building a UserDao_Impl.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same lazy creation as userDao, for PenDao_Impl, locked on this database.
   */
  @Override
  public PenDao penDao() {
    if (_penDao != null) {
      return _penDao;
    } else {
      synchronized(this) {
        if(_penDao == null) {
          _penDao = new PenDao_Impl(this);
        }
        return _penDao;
      }
    }
  }

  /**
   * Same lazy creation, for CopyBookDao_Impl; once set, the field is not replaced.
   */
  @Override
  public CopyBookDao copyBookDao() {
    if (_copyBookDao != null) {
      return _copyBookDao;
    } else {
      synchronized(this) {
        if(_copyBookDao == null) {
          _copyBookDao = new CopyBookDao_Impl(this);
        }
        return _copyBookDao;
      }
    }
  }

  /**
   * Same lazy creation, for StandardWordDao_Impl.
   */
  @Override
  public StandardWordDao standardWordDao() {
    if (_standardWordDao != null) {
      return _standardWordDao;
    } else {
      synchronized(this) {
        if(_standardWordDao == null) {
          _standardWordDao = new StandardWordDao_Impl(this);
        }
        return _standardWordDao;
      }
    }
  }

  /**
   * Same lazy creation, for MemberInfoDao_Impl. Every DAO here shares the one lock on this
   * database.
   */
  @Override
  public MemberInfoDao memberInfoDao() {
    if (_memberInfoDao != null) {
      return _memberInfoDao;
    } else {
      synchronized(this) {
        if(_memberInfoDao == null) {
          _memberInfoDao = new MemberInfoDao_Impl(this);
        }
        return _memberInfoDao;
      }
    }
  }
}
