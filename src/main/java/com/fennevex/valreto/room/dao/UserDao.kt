/*
 * Saves, updates and removes UserEntity rows in the user table; insert replaces a stored user with
 * the same userId.
 */
package com.fennevex.valreto.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.fennevex.valreto.room.bean.UserEntity

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entities: UserEntity)

    @Update
    fun update(entity: UserEntity)

    @Delete
    fun delete(entity: UserEntity)

    @Query("SELECT * FROM user WHERE userId IN (:uids)")
    fun getAllByIds(uids: LongArray): List<UserEntity>

    @Query("SELECT * FROM user")
    fun getAll(): List<UserEntity>

    /**
     * Deletes every stored user, not just one.
     */
    @Query("DELETE FROM user")
    fun clearTable()
}
