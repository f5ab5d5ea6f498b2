package com.weldadex.lib.pen.model

import android.os.Parcel
import android.os.Parcelable
import app.ble.gatt.Dot
import java.io.Serializable

data class DotUnit(
    /**
     * the time ms that the point report.
     */
    var timestamp: Long = 0,

    /**
     * current page id.
     */
    var pageId: Int = -1,
    /**
     * current book id.
     */
    var bookId: Int = -1,

    /**
     * point's x in current page.
     */
    var x: Float = -1f,

    /**
     * point's y in current page.
     */
    var y: Float = -1f,

    /**
     * point's force.
     */
    var force: Float = 0F,

    /**
     * point's type.
     */
    var type: Dot.ActionType = Dot.ActionType.PEN_UP,

    /**
     * point's action type.
     */
    var actionType: Int = 0,

    /**
     * the paper's authentic width.
     */
    var paperWidth: Float = -1f,

    /**
     * the paper's authentic height.
     */
    var paperHeight: Float = -1f,
    /**
     * the paper's code area's begin x in the paper.
     */
    var startX: Float = 0f,

    /**
     * the paper's code area's begin y in the paper.
     */
    var startY: Float = 0f,

    /**
     * the paper's code area's end x in the paper.
     */
    var endX: Float = 0f,

    /**
     * the paper's code area's end y in the paper.
     */
    var endY: Float = 0f,
    var patternId: Int = 0,
    var rectId: Int = 0,
) : Serializable, Parcelable {

    /**
     * Copies every property one by one into a fresh instance; a new constructor property is not
     * copied until it is added here.
     */
    fun copy(): DotUnit {
        val unit = DotUnit()
        unit.force = force
        unit.timestamp = timestamp
        unit.pageId = pageId
        unit.bookId = bookId
        unit.x = x
        unit.y = y
        unit.type = type
        unit.actionType = actionType
        unit.paperWidth = paperWidth
        unit.paperHeight = paperHeight
        unit.startX = startX
        unit.startY = startY
        unit.endX = endX
        unit.endY = endY
        unit.patternId = patternId
        unit.rectId = rectId
        return unit
    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the wire format that ParcelCreator reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        parcel.writeInt(pageId)
        parcel.writeInt(bookId)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(force)
        // The enum is stored by name and restored with valueOf, so renaming a Dot.ActionType
        // constant makes older parcels throw on read.
        parcel.writeString(type.name)
        parcel.writeInt(actionType)
        parcel.writeFloat(paperWidth)
        parcel.writeFloat(paperHeight)
        parcel.writeFloat(startX)
        parcel.writeFloat(startY)
        parcel.writeFloat(endX)
        parcel.writeFloat(endY)
        parcel.writeInt(patternId)
        parcel.writeInt(rectId)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DotUnit> = ParcelCreator()

    }

    class ParcelCreator : Parcelable.Creator<DotUnit> {
        override fun createFromParcel(source: Parcel): DotUnit {
            // Arguments are read positionally in the exact order writeToParcel writes them, which
            // is also the constructor's parameter order; adding or moving a field means changing
            // all three together.
            return DotUnit(
                source.readLong(),
                source.readInt(),
                source.readInt(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                Dot.ActionType.valueOf(source.readString()!!),
                source.readInt(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),

                source.readFloat(),
                source.readInt(),
                source.readInt()
            )
        }

        /**
         * Slots start null and are filled by the Parcel framework.
         */
        override fun newArray(size: Int): Array<DotUnit?> {
            return arrayOfNulls(size)
        }
    }
}
