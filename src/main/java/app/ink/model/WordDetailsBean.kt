/*
 * The details shown for one character: its text, type, three images and several text fields. It
 * also carries an end-page flag, plus paper, book and page ids that default to 0, -1 and -1.
 */
package app.ink.model

import android.graphics.Bitmap

data class WordDetailsBean(
    val wordContent: String?,
    val wordType: Int,
    val wordBigImg: Bitmap?,
    val wordSmallImg: Bitmap?,
    val strokeOrderImg: Bitmap?,
    val pinyinStr: String?,
    val radicalStr: String?,
    var strokesStr: String?,
    val structureStr: String?,
    val isEndPage: Int,
    val paperType: Int = 0,
    val bookId: Int = -1,
    val pageId: Int = -1
)
