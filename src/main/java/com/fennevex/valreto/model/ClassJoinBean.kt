/*
 * Carries the details for joining a classroom and flattens them into an Android Parcel so they can
 * be passed between components. writeToParcel writes every field in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order through the constructor. The two
 * sequences must stay aligned whenever a field is added, removed or reordered. The optional
 * whiteBoardInfo list is framed by a presence flag and a count, and each WhiteBoardBean item uses
 * its own parcel methods.
 */
package com.fennevex.valreto.model

import android.os.Parcel
import android.os.Parcelable

data class ClassJoinBean(
    var classroomId: String,
    val time: String,
    val teachStartTime: String,
    val sponsorId: String,
    val sponsorName: String,
    val classroomName: String,
    val mode: Int,
    val type: Int,
    val whiteBoardPage: Int,
    val coursewarePage: Int,
    val coursewareId: String,
    val whiteBoardBgPath: String,
    val selectionBgPath: String,
    val isContainSelection: Int,
    var whiteBoardInfo: List<WhiteBoardBean>?,
    val fileTotalPage: Int,
    val workingTime: Long,
    val startTime: Long,
    val endTime: Long
): Parcelable {
    /**
     * The companion is named CREATOR because Android's Parcelable lookup expects a static field of
     * that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ClassJoinBean> {
        override fun createFromParcel(parcel: Parcel): ClassJoinBean {
            // Values are read by position, so their types and order mirror writeToParcel exactly;
            // one mismatch shifts every later field.
            return ClassJoinBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else arrayListOf<WhiteBoardBean>().apply { val size = parcel.readInt();repeat(size){add(WhiteBoardBean.createFromParcel(parcel))} },
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ClassJoinBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(classroomId)
        dest.writeString(time)
        dest.writeString(teachStartTime)
        dest.writeString(sponsorId)
        dest.writeString(sponsorName)
        dest.writeString(classroomName)
        dest.writeInt(mode)
        dest.writeInt(type)
        dest.writeInt(whiteBoardPage)
        dest.writeInt(coursewarePage)
        dest.writeString(coursewareId)
        dest.writeString(whiteBoardBgPath)
        dest.writeString(selectionBgPath)
        dest.writeInt(isContainSelection)
        // presence flag, then size and items when the list is not null
        whiteBoardInfo?.let { dest.writeInt(1);dest.writeInt(it.size);it.forEach { b -> b.writeToParcel(dest,0) } } ?: dest.writeInt(0)
        // For example, a two-item list is written as 1, 2, then both boards, while null writes
        // only 0; fileTotalPage follows either way.
        dest.writeInt(fileTotalPage)
        dest.writeLong(workingTime)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }
}
