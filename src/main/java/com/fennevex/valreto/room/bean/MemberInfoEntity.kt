/*
 * Stores one member as a Room row keyed by uid, with its authority list converted through
 * RoomTypeConverts.
 */
package com.fennevex.valreto.room.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.fennevex.valreto.model.AuthorityInfo
import com.fennevex.valreto.room.RoomTypeConverts

@Entity(tableName = "MemberInfoEntity")
@TypeConverters(RoomTypeConverts::class)
data class MemberInfoEntity (
    @PrimaryKey
    var uid:String?,
    var authority: MutableList<AuthorityInfo>?
){
    /**
     * Ignored by Room, so this and selected live only in memory and start at their defaults on
     * each loaded row.
     */
    @Ignore
    var displayParent =0

    var related=0
    @Ignore
    var selected = false

    var role:String? = "0"
    /**
     * 关联的ID
     */
    var relateId:String? = ""

    /**
     * 加入时间
     */
    var joinTime:String? = ""

    var userName:String? = ""
}
