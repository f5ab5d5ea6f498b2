/*
 * Carries one whiteboard page's state across Android parcels. writeToParcel and
 * CREATOR.createFromParcel handle the same seven constructor fields in constructor order.
 * thumbnailBitmap is declared in the class body, so it is never parcelled and is left out of
 * equals, hashCode and copy.
 */
package com.fennevex.valreto.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class WhiteBoardBean(val whiteBoardPage: Int, var coursewarePage: Int,var coursewareId:String, val whiteBoardBgPath: String, val selectionBgPath: String, val isContainSelection: Int, var isSelected: Int) : Parcelable {

    var thumbnailBitmap:Bitmap? = null

    companion object CREATOR : Parcelable.Creator<WhiteBoardBean> {
        override fun createFromParcel(parcel: Parcel): WhiteBoardBean {
            // The reads must follow writeToParcel's write order exactly, because reordering either
            // side shifts every later field.
            return WhiteBoardBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<WhiteBoardBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {

        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(whiteBoardPage);
        parcel.writeInt(coursewarePage);
        parcel.writeString(coursewareId)
        parcel.writeString(whiteBoardBgPath);
        parcel.writeString(selectionBgPath);
        parcel.writeInt(isContainSelection);
        parcel.writeInt(isSelected);
    }

}
