/*
 * Stores PenEntity rows keyed by penId. The row whose penId is '-1' is handled apart from the
 * others: the WithoutLast queries skip it, and getBoundAndLast returns it with the bound pens.
 */
package com.fennevex.valreto.room.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.fennevex.valreto.room.bean.PenEntity

@Dao
interface PenDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entities: PenEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: List<PenEntity>)

    @Update
    fun update(entity: PenEntity)

    @Delete
    fun delete(entity: PenEntity)

    @Query("SELECT * FROM PenEntity WHERE penId IN (:penIda)")
    fun getAllByIds(penIda: LongArray): List<PenEntity>

    @Query("SELECT * FROM PenEntity")
    fun getAll(): DataSource.Factory<Int, PenEntity>

    /**
     * Returns null when no pen has this MAC; if several pens share it, only one row comes back.
     */
    @Query("SELECT * FROM PenEntity WHERE penMac = :macAddress ")
    fun getPenByMacAddress(macAddress: String): PenEntity?

    @Query("SELECT * FROM PenEntity WHERE penId='-1' or isBound=1 ORDER BY isBound DESC,penId")
    fun getBoundAndLast(): List<PenEntity>

    /**
     * Unlike clearTableWithoutLast, this also removes the '-1' row.
     */
    @Query("DELETE FROM PenEntity")
    fun clearTable()

    @Query("SELECT * FROM PenEntity WHERE penId!='-1'")
    fun getAllWithoutLast(): DataSource.Factory<Int, PenEntity>

    @Query("DELETE FROM PenEntity WHERE penId!='-1'")
    fun clearTableWithoutLast()
}
