/*
 * Declares Room queries over CopyBookEntity rows, most of them scoped to one userId and charId
 * pair, for saving, filtering and deleting a user's records for one character. Insert replaces any
 * row with the same primary key, while update and delete match rows by primary key.
 */
package com.fennevex.valreto.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.fennevex.valreto.room.bean.CopyBookEntity

@Dao
interface CopyBookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: CopyBookEntity)

    @Delete
    fun delete(entity: CopyBookEntity)

    @Update
    fun update(entity: CopyBookEntity)

    /**
     * Returns an empty list, not null, when nothing matches.
     */
    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId")
    fun getDataByCharId(userId: String, charId: String): List<CopyBookEntity>

    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId AND dataType = 1")
    fun getOfflineDataByCharId(userId: String, charId: String): List<CopyBookEntity>

    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId AND singleWordType = :singleWordType")
    fun getDataByCharIdAndType(userId: String, charId: String, singleWordType: Int): List<CopyBookEntity>

    /**
     * Fixed filter of singleWordType 0 and score below 70, so a score of 69 is returned and 70 is
     * not.
     */
    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId AND singleWordType = 0 AND score < 70")
    fun getDataByCharIdAndScore(userId: String, charId: String): List<CopyBookEntity>

    /**
     * Exact match on score; the caller passes the lowest value in, and the query does not compute
     * it.
     */
    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId AND score = :lowestScore")
    fun getDataByCharIdAndLowestScore(userId: String, charId: String, lowestScore: Int): List<CopyBookEntity>

    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId AND ownLittleRedFlowerType = :ownLittleRedFlowerType")
    fun getDataByOwnLittleRedFlowerType(userId: String, charId: String, ownLittleRedFlowerType: Int): List<CopyBookEntity>

    @Query("SELECT * FROM CopyBookEntity WHERE userId = :userId AND charId = :charId AND rectId = :rectId")
    fun getDataByRectId(userId: String, charId: String, rectId: Int): List<CopyBookEntity>

    @Query("DELETE FROM CopyBookEntity WHERE userId = :userId AND charId = :charId")
    fun deleteByCharId(userId: String, charId: String)

    /**
     * Removes every row for this user, across all characters.
     */
    @Query("DELETE FROM CopyBookEntity WHERE userId = :userId")
    fun deleteByUserId(userId: String)

    /**
     * Not filtered by user: this and deleteByStrokeVersion act on the rows of every user with that
     * strokeVersion.
     */
    @Query("SELECT * FROM CopyBookEntity WHERE strokeVersion = :strokeVersion")
    fun getByStrokeVersion(strokeVersion: Int): List<CopyBookEntity>

    @Query("DELETE FROM CopyBookEntity WHERE strokeVersion = :strokeVersion")
    fun deleteByStrokeVersion(strokeVersion: Int)
}
