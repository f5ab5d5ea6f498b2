/*
 * Declares the Room database at schema version 5 over five entities, exposes one DAO per entity,
 * and builds a single shared instance on first request. The builder registers the migrations from
 * 1→2 through 4→5, so Room can chain them to bring an older on-device file up to version 5 step by
 * step. Queries are allowed on the main thread.
 */
package com.fennevex.valreto.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.room.bean.MemberInfoEntity
import com.fennevex.valreto.room.bean.PenEntity
import com.fennevex.valreto.room.bean.StandardWordEntity
import com.fennevex.valreto.room.bean.UserEntity
import com.fennevex.valreto.room.dao.CopyBookDao
import com.fennevex.valreto.room.dao.MemberInfoDao
import com.fennevex.valreto.room.dao.PenDao
import com.fennevex.valreto.room.dao.StandardWordDao
import com.fennevex.valreto.room.dao.UserDao

@Database(
    entities = [UserEntity::class, PenEntity::class, CopyBookEntity::class, StandardWordEntity::class, MemberInfoEntity::class],
    exportSchema = false,
    version = 5
)
abstract class ValreToDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    abstract fun penDao(): PenDao

    abstract fun copyBookDao(): CopyBookDao

    abstract fun standardWordDao(): StandardWordDao

    abstract fun memberInfoDao(): MemberInfoDao

    companion object {

        /**
         * Volatile lets a thread that reads instance outside the lock see the reference another
         * thread published.
         */
        @Volatile
        @JvmField
        var instance: ValreToDatabase? = null

        @JvmField
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // ALTER TABLE ADD COLUMN with NOT NULL needs a DEFAULT, because existing rows must
                // get a value; old copybooks get 0 here.
                database.execSQL("ALTER TABLE CopyBookEntity ADD COLUMN fontSizeType INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE CopyBookEntity ADD COLUMN strokeVersion INTEGER NOT NULL DEFAULT 0")
            }
        }
        @JvmField
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE CopyBookEntity ADD COLUMN currentCharId TEXT NOT NULL DEFAULT ''")
                // The user entity's table is addressed by the name user here, so this step depends
                // on that table name.
                database.execSQL("ALTER TABLE user ADD COLUMN newUser INTEGER NOT NULL DEFAULT 0")
            }
        }
        @JvmField
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE CopyBookEntity ADD COLUMN canRecognize INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE CopyBookEntity ADD COLUMN wordName TEXT NOT NULL DEFAULT ''")
                // Room checks migrated tables against the entity schema after migrating, so column
                // names, types, nullability and the primary key here must match StandardWordEntity
                // or opening fails.
                database.execSQL("CREATE TABLE StandardWord (id INTEGER PRIMARY KEY NOT NULL DEFAULT 0, name TEXT NOT NULL DEFAULT '')")
            }
        }

        @JvmField
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE CopyBookEntity ADD COLUMN isOutSize INTEGER NOT NULL DEFAULT 0")
                // The same schema check applies: this table must match MemberInfoEntity, including
                // uid as the primary key.
                database.execSQL("CREATE TABLE MemberInfoEntity (uid TEXT NOT NULL, authority TEXT NOT NULL, role TEXT NOT NULL DEFAULT '0', related INTEGER NOT NULL DEFAULT 0, relateId TEXT NOT NULL DEFAULT '', joinTime TEXT NOT NULL DEFAULT '', userName TEXT NOT NULL DEFAULT '', PRIMARY KEY(uid))")
            }
        }

        /**
         * No destructive fallback is set, so raising the version without a matching migration
         * makes Room throw when an older database is opened.
         */
        private fun buildDatabase(context: Context) = Room.databaseBuilder(
            context,
            ValreToDatabase::class.java, "ValreTo.db"
        ).allowMainThreadQueries()
            .addCallback(object : RoomDatabase.Callback() {
                // Runs only when the database file is first created and adds nothing beyond the
                // default behaviour.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                }
            })
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .addMigrations(MIGRATION_3_4)
            .addMigrations(MIGRATION_4_5)
            .build()

        /**
         * Double-checked locking: the outer check skips the lock once built, and the inner check
         * stops two threads that both saw null from each building a database.
         */
        fun getInstance(context: Context): ValreToDatabase {
            if (instance == null) {
                synchronized(this) {
                    //one more check.
                    if (instance == null) {
                        instance = buildDatabase(context)
                    }
                }
            }
            // Non-null here because it was either already set or assigned inside the lock.
            return instance!!
        }

    }


}
