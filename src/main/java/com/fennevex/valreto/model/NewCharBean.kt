/*
 * Describes one character entry: its id, the character text, a video preview picture and a video
 * detail address. It implements Parcelable so Android can pass it between components;
 * writeToParcel writes the four strings and the nested Creator rebuilds the object from a Parcel.
 */
package com.fennevex.valreto.model

import android.os.Parcel
import android.os.Parcelable

data class NewCharBean(
    val charId: String,
    val charName: String,
    val videoPreviewPicUrl: String,
    val videoDetailUrl: String
) : Parcelable {
//    charId         String 汉字id
//    charName       String 汉字
//    videoPreviewPicUrl String  视频预览图
//    videoDetailUrl String 视频详情地址


    companion object {
        //类类型必须由 public final 修饰符进行修饰
        @JvmField
        val CREATOR: Parcelable.Creator<NewCharBean> = Creator()
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel, or the fields come
        // back swapped.
        parcel.writeString(charId)
        parcel.writeString(charName)
        parcel.writeString(videoPreviewPicUrl)
        parcel.writeString(videoDetailUrl)
    }

    class Creator : Parcelable.Creator<NewCharBean> {
        override fun createFromParcel(parcel: Parcel): NewCharBean {
            return NewCharBean(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<NewCharBean?> {
            return arrayOfNulls(size)
        }
    }
}
