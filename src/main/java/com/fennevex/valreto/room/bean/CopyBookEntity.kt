/*
 * Stores one grid square of a written character as a Room row: user and character ids, start and
 * end coordinates, and per-criterion scores and types.
 */
package com.fennevex.valreto.room.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "CopyBookEntity")
data class CopyBookEntity (
    var userId:String?,//用户id
    var charId:String?,//文字id
    var rectId:Int,//每个方格的id
    var startX:Float,
    var startY:Float,
    var endX:Float,
    var endY:Float,
    var score:Int,
    var strokeCount:String?,
    var strokeCountDiff:Int,
    var strokeOrder:String?,
    var spacingStructure:String?,
    var strokeLength:String?,
    var strokeCountScore:Int,
    var strokeOrderScore:Int,
    var spacingStructureScore:Int,
    var strokeLengthScore:Int,
    var ownLittleRedFlowerType:Int,
    var singleWordType:Int,
    var centerOfGravityScore:Int,
    var centerOfGravityType:Int,
    var fountScore:Int,
    var fountType:Int,
    var fontSizeType:Int,
    var dataType:Int,
    var canRecognize:Int=1,
    var wordName: String?="",
    var strokeVersion:Int=1,
    var currentCharId:String?="" ,
    var isOutSize:Int=0
) {
    /**
     * Kept out of the constructor, so data-class equals and copy ignore it; Room fills it on
     * insert while it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0L
}
