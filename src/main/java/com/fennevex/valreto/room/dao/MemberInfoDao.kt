/*
 * Reads and writes MemberInfoEntity rows keyed by uid, as plain lists or as paged
 * DataSource.Factory queries for list screens. Most reads leave out rows with role 2, but getByUid
 * and getAllWithoutUid do not.
 */
package com.fennevex.valreto.room.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.fennevex.valreto.room.bean.MemberInfoEntity

/**
 * desc:课堂详情-成员
 */
@Dao
interface MemberInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entities: MemberInfoEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: List<MemberInfoEntity>)

    @Update
    fun update(entity: MemberInfoEntity)

    @Update
    fun update(entities: List<MemberInfoEntity>)

    @Query("SELECT * FROM MemberInfoEntity WHERE uid=:uid")
    fun getByUid(uid: String): MemberInfoEntity?

    @Query("SELECT * FROM MemberInfoEntity WHERE role!=2 ORDER BY role ASC,joinTime DESC")
    fun getAll(): DataSource.Factory<Int, MemberInfoEntity>

    /**
     * Same role filter as getAll, but unordered and loaded at once instead of paged.
     */
    @Query("SELECT * FROM MemberInfoEntity WHERE role!=2")
    fun getAllList(): List<MemberInfoEntity>

    @Query("SELECT * FROM MemberInfoEntity WHERE uid!=:uid")
    fun getAllWithoutUid(uid: String): DataSource.Factory<Int, MemberInfoEntity>

    /**
     * Substring match: the keyword is wrapped in % on both sides, so "an" matches any userName
     * containing it; results are sorted by role ascending, then newest joinTime first.
     */
    @Query("SELECT * FROM MemberInfoEntity WHERE role!=2 AND userName LIKE '%' || :keyword || '%' ORDER BY role ASC,joinTime DESC")
    fun search(keyword: String): DataSource.Factory<Int, MemberInfoEntity>

    @Query("SELECT * FROM MemberInfoEntity WHERE uid!=:uid AND role!=2 AND userName LIKE '%' || :keyword || '%'")
    fun searchWithoutUid(keyword: String,uid: String): DataSource.Factory<Int, MemberInfoEntity>

    @Query("DELETE FROM MemberInfoEntity WHERE uid=:uid")
    fun deleteByUid(uid: String)

    /**
     * Empties the whole table, whatever the role.
     */
    @Query("DELETE FROM MemberInfoEntity")
    fun clearTable()
}
