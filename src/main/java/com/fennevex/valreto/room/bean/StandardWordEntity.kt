package com.fennevex.valreto.room.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * desc: 标准字表，name 对应下载的标准笔画文件 "<name>.txt"
 */
@Entity(tableName = "StandardWord")
data class StandardWordEntity(
    @PrimaryKey
    var id: Int = 0,
    var name: String = ""
)
