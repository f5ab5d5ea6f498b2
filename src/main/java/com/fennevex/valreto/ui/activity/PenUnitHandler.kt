package com.fennevex.valreto.ui.activity

import app.util.AppHelper
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.pen.time.WordCoordinateManager
import app.ink.model.CoordinateBean
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase

/**
 * Handles one pen dot and returns true only when the dot was queued on the stroke view.
 */
internal class PenUnitHandler(private val activity: CopyBookActivity) : (DotUnit) -> Boolean {

    override fun invoke(unit: DotUnit): Boolean {
        // While writing, dots are saved rather than drawn. A dot in a cell that already has stored
        // data for this user and character is dropped; rect 0 dots are always saved.
        if (isWriting(activity)) {
            if (unit.rectId != 0) {
                val writtenData =
                    ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                        getUserId(activity),
                        getCharId2(activity),
                        unit.rectId
                    )
                if (writtenData.isEmpty()) {
                    PenManager.getInstance().enqueueDot(unit)
                }
            } else {
                PenManager.getInstance().enqueueDot(unit)
            }
            return false
        }

        // Score readiness starts false; only the branches below set it true.
        setScoreReady(activity, false)

        // The dot must match the current book, page and pattern. Cells 22 and 23 never become
        // score-ready.
        if (getBookId(activity) == unit.bookId && getPageId(activity) == unit.pageId &&
            getPatternId(activity) == unit.patternId
        ) {
            setStrokeMode(activity, 0)
            // Rect 0 is still marked score-ready, so the dot is queued below even though its state
            // is reset.
            if (unit.rectId == 0) {
                // 在书写区域外
                setScoreReady(activity, true)
                PenManager.getInstance().clearDotQueue()
                PlayAudioManager.getInstance().playAsset("commit_outsize_area.mp3", activity)
            } else {
                when (unit.rectId) {

                    22 -> {
                        setScoreReady(activity, false)
                        PenManager.getInstance().clearDotQueue()
                        PlayVideoActivity.start2(
                            activity,
                            getPracticeImageUrl(activity),
                            getWriteDemonstrationVideoUrl(activity)
                        )
                    }

                    23 -> {
                        setScoreReady(activity, false)
                        PenManager.getInstance().clearDotQueue()
                    }

                    else -> {
                        // 已经画过的横线，不可以再画
                        val writtenData =
                            ValreToDatabase.getInstance(activity).copyBookDao().getDataByRectId(
                                getUserId(activity),
                                getCharId2(activity),
                                unit.rectId
                            )
                        if (writtenData.isEmpty()) {
                            setScoreReady(activity, true)
                        } else {
                            setScoreReady(activity, false)
                            PenManager.getInstance().clearDotQueue()
                        }
                        // On pen-down in another cell, the selected cell is committed non-strictly
                        // before the new one is selected; -1 means none is selected.
                        if (unit.type == Dot.ActionType.PEN_DOWN) {
                            if (getSelectedIndex(activity) != -1 && getSelectedIndex(activity) != unit.rectId) {
                                val rectCoord: CoordinateBean? = WordCoordinateManager.getInstance().cellByNumber(
                                    unit.rectId
                                )
                                commitStroke(
                                    strict = false,
                                    activity = activity,
                                    rectCoord = rectCoord,
                                    index = getSelectedIndex(activity)
                                ) {
                                    startPreviewOf(activity)
                                }
                            }
                            setCurrentRect(activity, unit.rectId)
                            setSelectedIndex(activity, unit.rectId)
                        }
                    }
                }
            }

        } else {
            setScoreReady(activity, false)
            PenManager.getInstance().clearDotQueue()
            // A wrong pattern on the right page warns at once. Other pages warn only after more
            // than 20 dots, and the counter then resets to 0.
            if (getBookId(activity) == unit.bookId && getPageId(activity) == unit.pageId) {
                // 书写田字格的顺序不对
                PlayAudioManager.getInstance().playAsset("pen_write_error_word.mp3", activity)
                ToastHelper.showResource(R.string.copy_book_not_current_word_tips)
                setStrokeMode(activity, 0)
            } else if (getBookId(activity) != 0 && getPageId(activity) != 0) {
                // 书写了别的页面
                setStrokeMode(activity, getStrokeMode(activity) + 1)
                if (getStrokeMode(activity) > 20) {
                    setStrokeMode(activity, 0)
                    PlayAudioManager.getInstance().playAsset("pen_write_error_page.mp3", activity)
                    ToastHelper.showResource(R.string.copy_book_not_current_page_tips)
                }
            } else {
                setStrokeMode(activity, 0)
            }
        }

        // Pen-up repeats the cell switch for score-ready dots; rect 0 is excluded.
        if (unit.type == Dot.ActionType.PEN_UP && isScoreReady(activity) && unit.rectId != 0) {
            if (getSelectedIndex(activity) != -1 && getSelectedIndex(activity) != unit.rectId) {
                val rectCoord: CoordinateBean? = WordCoordinateManager.getInstance().cellByNumber(
                    unit.rectId
                )
                commitStroke(
                    strict = false,
                    activity = activity,
                    rectCoord = rectCoord,
                    index = getSelectedIndex(activity)
                ) {
                    startPreviewOf(activity)
                }
            }
            setCurrentRect(activity, unit.rectId)
            setSelectedIndex(activity, unit.rectId)
        }

        // Stored as the last pen unit whether or not it is drawn.
        setPenUnit(activity, unit)
        if (isScoreReady(activity)) {
            activity.findViewById<StrokeView>(R.id.stroke_view).enqueueDot(
                unit
            )
            // Drawing a dot closes any open score dialog.
            AppHelper.dismissFragment(getScoreDialog(activity))
            return true
        }
        return false
    }
}
