/*
 * Checks the callbacks of each pen tool dialog. Every dialog is shown in one
 * `AssessDetailsActivity`, which JUnit builds again for each test through the field initialiser.
 * `show` and `click` idle the main looper after acting, so fragment transactions and click
 * handlers have run before any assertion reads the state. The eraser picker is a plain view, so it
 * is built and clicked directly without a host.
 */
package com.fennevex.valreto.ui.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import app.whiteboard.model.BoardOperation
import app.whiteboard.model.StrokeOption
import com.fennevex.valreto.R
import com.fennevex.valreto.model.AssessBean
import com.fennevex.valreto.ui.activity.AssessDetailsActivity
import com.fennevex.valreto.views.EraserPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The pen's tool dialogs report what was picked: the whiteboard tool bar, the stroke attributes
 * (eraser offers clearing, not colours), the eraser sizes, the offline-sync question and the
 * connect guide.
 */
@RunWith(RobolectricTestRunner::class)
class PenToolDialogsTest {

    /**
     * The activity gets an `AssessBean` under "class_bundle" and is taken through `setup()`, so it
     * is resumed before any dialog is shown.
     */
    private val host = Robolectric.buildActivity(AssessDetailsActivity::class.java,
        Intent().putExtra("class_bundle", AssessBean("1700000000", "13800000000", "Ann", ""))).setup().get()

    /**
     * `show()` only queues the fragment transaction. Idling lets it commit and create the view,
     * and without that `requireView()` would throw.
     */
    private fun show(dialog: androidx.fragment.app.DialogFragment): View {
        dialog.show(host.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun whiteboardToolsReportThePick() {
        // `closedWith` starts at -1, so the test can tell "not dismissed yet" apart from any
        // ordinal.
        var picked: BoardOperation? = null
        var closedWith = -1
        val brush = BrushToolDialog().apply { onOperationSelected = { picked = it }; dismissListener = { closedWith = it } }
        val bar = show(brush)
        // Picking the eraser reports the operation but leaves the bar showing. Picking text then
        // closes the bar and passes the operation's ordinal.
        click(bar, R.id.iv_eraser)
        assertEquals(BoardOperation.OPERATION_ERASER, picked)
        assertTrue(brush.isAdded)
        click(bar, R.id.iv_text)
        assertEquals(BoardOperation.OPERATION_TEXT.ordinal, closedWith)

        var option: StrokeOption? = null
        // Opened for the eraser, the panel hides its colour row. Clearing strokes reports
        // CLEAR_STROKE and dismisses the panel.
        val attributes = DrawPenAttributesDialog(BoardOperation.OPERATION_ERASER).apply { setAttributeListener { option = it } }
        val panel = show(attributes)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.draw_color_layout).visibility)
        click(panel, R.id.draw_clear_img)
        assertEquals(StrokeOption.CLEAR_STROKE, option)
        assertFalse(attributes.isAdded)

        var radius = 0f
        // Clicking the third size (child index 2) must report a radius of 18.
        EraserPicker(host).apply { onEraserPicked = { radius = it }; getChildAt(2).performClick() }
        assertEquals(18f, radius)
    }

    @Test
    fun offlineDialogAsksOnceAndTheGuideCloses() {
        val answers = mutableListOf<Int>()
        // Two separate dialogs are used. Sync records 1 and close records nothing, so only one
        // answer is expected.
        click(show(OfflineDialog { answers.add(it) }), R.id.btnSync)
        click(show(OfflineDialog { answers.add(it) }), R.id.iv_dialog_close)
        assertEquals(listOf(1), answers)

        val guide = GuideConnectPenDialog()
        // Cancel removes the guide from its fragment manager.
        click(show(guide), R.id.iv_cancel)
        assertFalse(guide.isAdded)
    }
}
