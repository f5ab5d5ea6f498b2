/*
 * Saves and looks up StandardWordEntity rows in the StandardWord table, all at once or one by
 * name; inserts overwrite rows that clash on the primary key.
 */
package com.fennevex.valreto.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.fennevex.valreto.room.bean.StandardWordEntity

@Dao
interface StandardWordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: List<StandardWordEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: StandardWordEntity)

    /**
     * Null when no row has exactly this name.
     */
    @Query("SELECT * FROM StandardWord WHERE name = :name ")
    fun getStandardWordByName(name: String): StandardWordEntity?

    @Query("SELECT * FROM StandardWord")
    fun getStandardWords(): List<StandardWordEntity>

    @Delete
    fun delete(entity: StandardWordEntity)

    @Update
    fun update(entity: StandardWordEntity)
}
