/*
 * Holds the data for one homework entry: media URLs, text fields, course and position ids, status
 * flags and two lists. It can pass between Android components as a Parcelable. writeToParcel
 * writes every field in a fixed sequence, and the secondary constructor reads them back in that
 * same sequence. A field added, removed or reordered in one must therefore change the same way in
 * the other. CREATOR rebuilds instances from a parcel through that constructor.
 */
package com.fennevex.valreto.model

import android.os.Parcel
import android.os.Parcelable

data class HomeworkDetailBean(val wordBigImgUrl: String, val wordSmallImgUrl: String, val strokeOrderImgUrl: String, val understandImageUrl: String, val writeDemonstrationVideoUrl: String, val practiceImageUrl: String, val interpretationVideoUrl: String, val pinyinStr: String, val radicalStr: String, var strokesStr: String, val structureStr: String, val isTheLastWord: Int, val ailPrefix: String, val courseName: String, val bookId: Int, val pageId: Int, val patternId: Int, val courseId: String, val charId: String, val charName: String, val textId: String, val unitId: String, val status: Int, val available: Int, val charInfoList: MutableList<NewCharBean>?,val textCharList: MutableList<String>, var pay: Int) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            // non-zero marker, then size, then the items; zero marker means null
            if (parcel.readInt() != 0) MutableList(parcel.readInt()) { NewCharBean.CREATOR.createFromParcel(parcel) as NewCharBean } else null,
            parcel.createStringArrayList(),
            parcel.readInt()) {
    }

    /**
     * The write order here is the parcel layout: each writeString or writeInt must match the read
     * call in the same position in the constructor, e.g. the twelfth value is an int read by
     * readInt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wordBigImgUrl)
        parcel.writeString(wordSmallImgUrl)
        parcel.writeString(strokeOrderImgUrl)
        parcel.writeString(understandImageUrl)
        parcel.writeString(writeDemonstrationVideoUrl)
        parcel.writeString(practiceImageUrl)
        parcel.writeString(interpretationVideoUrl)
        parcel.writeString(pinyinStr)
        parcel.writeString(radicalStr)
        parcel.writeString(strokesStr)
        parcel.writeString(structureStr)
        parcel.writeInt(isTheLastWord)
        parcel.writeString(ailPrefix)
        parcel.writeString(courseName)
        parcel.writeInt(bookId)
        parcel.writeInt(pageId)
        parcel.writeInt(patternId)
        parcel.writeString(courseId)
        parcel.writeString(charId)
        parcel.writeString(charName)
        parcel.writeString(textId)
        parcel.writeString(unitId)
        parcel.writeInt(status)
        parcel.writeInt(available)
        val charInfoList = charInfoList
        // A list of three beans writes 1, 3, then three items; null writes only 0, which the
        // constructor turns back into null.
        if (charInfoList != null) {
            parcel.writeInt(1)
            parcel.writeInt(charInfoList.size)
            for (bean in charInfoList) {
                // Each item writes itself, so NewCharBean.CREATOR in the constructor must read the
                // same layout.
                bean.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Unlike charInfoList, no presence marker is written here; createStringArrayList reads
        // this back.
        parcel.writeStringList(textCharList)
        parcel.writeInt(pay)
    }

    /**
     * 0 means no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it when rebuilding the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<HomeworkDetailBean> {
        override fun createFromParcel(parcel: Parcel): HomeworkDetailBean {
            return HomeworkDetailBean(parcel)
        }

        /**
         * The slots start null for the caller to fill.
         */
        override fun newArray(size: Int): Array<HomeworkDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
