/*
 * An immutable record of four strings that Android can carry through a Parcel, for example as a
 * Bundle or Intent extra.
 */
package com.fennevex.valreto.model

import android.os.Parcel
import android.os.Parcelable

data class AssessBean(
    val createTime: String,
    val phone: String,
    val name: String,
    val picUrl: String) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel, one string per field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createTime)
        parcel.writeString(phone)
        parcel.writeString(name)
        parcel.writeString(picUrl)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssessBean> {
        override fun createFromParcel(parcel: Parcel): AssessBean {
            return AssessBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<AssessBean?> {
            return arrayOfNulls(size)
        }
    }

}
