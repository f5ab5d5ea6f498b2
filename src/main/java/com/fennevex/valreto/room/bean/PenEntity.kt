package com.fennevex.valreto.room.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * desc: 笔表
 */
@Entity(tableName = "PenEntity")
data class PenEntity(
        @PrimaryKey
        var penId: String?,
        var penName: String?,
        var penMac: String?,
        var isBound: Int)
