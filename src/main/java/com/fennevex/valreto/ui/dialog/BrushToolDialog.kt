/*
 * Shows whiteboard tool buttons in a full-width bottom sheet with no dim, and reports the tapped
 * tool in two ways. Every tap stores the BoardOperation ordinal in resultCode. Eraser, mark and
 * pen taps also call onOperationSelected straight away. Back and outside touches cannot cancel the
 * dialog, so within this class only the buttons that call dismiss() close it.
 */
package com.fennevex.valreto.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import app.whiteboard.model.BoardOperation
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

/**
 * Bottom tool bar for the whiteboard. Close, text, frame and the page turns each dismiss it after
 * notifying. Eraser, mark and pen keep it open so the user can switch tools.
 */
class BrushToolDialog : RyBaseDialogFragment(), View.OnClickListener {

    companion object {
        val tag: String = BrushToolDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int = R.layout.dialog_brush_tool

    /**
     * Replaces the base window setup without calling super. Bottom gravity places the sheet at the
     * bottom, dimAmount 0 keeps the board behind it fully visible, and MATCH_PARENT width with
     * WRAP_CONTENT height sizes the sheet to its buttons.
     */
    override fun centerWindow() {
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.dimAmount = 0f
        window?.attributes = params
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initView() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_text)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_mark)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_eraser)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_pen)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_close)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_frame_select)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_left_back)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_right_back)
            .setOnClickListener(this)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    // 回调函数
    var onOperationSelected: ((BoardOperation) -> Unit)? = null

    override fun loadData() {
    }

    /** The picked operation is the result code handed to dismissListener when the dialog closes. */
    private fun notifyOperation(operation: Int) {
        // The code is an enum ordinal, so it depends on the declaration order in BoardOperation.
        // Reordering the enum changes the numbers a listener receives.
        resultCode = operation
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // resultCode is set before dismiss(), so it is already in place when the dialog
            // closes.
            R.id.iv_close -> {
                notifyOperation(BoardOperation.OPERATION_CLOSE.ordinal)
                dismiss()
            }

            R.id.iv_text -> {
                notifyOperation(BoardOperation.OPERATION_TEXT.ordinal)
                dismiss()
            }

            R.id.iv_frame_select -> {
                notifyOperation(BoardOperation.OPERATION_FRAME.ordinal)
                dismiss()
            }

            R.id.iv_left_back -> {
                notifyOperation(BoardOperation.OPERATION_LEFT_BACK.ordinal)
                dismiss()
            }

            R.id.iv_right_back -> {
                notifyOperation(BoardOperation.OPERATION_RIGHT_BACK.ordinal)
                dismiss()
            }

            // These three taps keep the sheet open. Each later tap overwrites resultCode, so only
            // the last tool picked remains when the dialog finally closes.
            R.id.iv_eraser -> {
                notifyOperation(BoardOperation.OPERATION_ERASER.ordinal)
                if (onOperationSelected != null) {
                    onOperationSelected?.invoke(BoardOperation.OPERATION_ERASER)
                }
            }

            R.id.iv_mark -> {
                notifyOperation(BoardOperation.OPERATION_MARK.ordinal)
                if (onOperationSelected != null) {
                    onOperationSelected?.invoke(BoardOperation.OPERATION_MARK)
                }
            }

            R.id.iv_pen -> {
                notifyOperation(BoardOperation.OPERATION_PEN.ordinal)
                if (onOperationSelected != null) {
                    onOperationSelected?.invoke(BoardOperation.OPERATION_PEN)
                }
            }
        }
    }
}
