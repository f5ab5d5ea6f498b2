/*
 * Shows a centred end-of-class confirmation with cancel and exit buttons. When CourseState reports
 * the current user, it also shows a close button and uses different wording. The fragment sets its
 * style in onCreate, inflates its layout in onCreateView, wires the buttons in onViewCreated and
 * centres the window once the activity is created. Exit and close each dismiss the dialog and then
 * notify the single ConfirmListener set through setOnConfirmListener.
 */
package com.fennevex.valreto.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.util.CourseState
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseDialogFragment

class FinishClassDialog : BaseDialogFragment() {

    // handle the events from the two buttons
    private var confirmListener: ConfirmListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window: Window? = dialog?.window
        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the dialog is created, or the no-title style and theme do not take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.class_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_finish_class, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // alternative texts and the close button
        if (CourseState.instance.isCurrentUser()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_finish_title).setText(R.string.finish_class_title1)
            requireView().findViewById<AppCompatTextView>(R.id.tv_finish_tip).setText(R.string.finish_class_tip1)
            // For other users tv_close keeps the visibility from the layout, yet its click handler
            // below is attached in either case.
            requireView().findViewById<TextView>(R.id.tv_close).visibility = View.VISIBLE
        }
        // handle the button
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<AppCompatTextView>(R.id.tv_exit).setOnClickListener {
            dismiss()
            // Dismiss is requested before the callback; with no listener set, the button only
            // closes the dialog.
            confirmListener?.onConfirm()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_close).setOnClickListener {
            dismiss()
            confirmListener?.onClose()
        }
    }

    /**
     * Holds one listener, and a later call replaces the earlier one.
     */
    fun setOnConfirmListener(listener: ConfirmListener) {
        this.confirmListener = listener
    }

    /**
     * 正在下课弹出框确认事件
     */
    interface ConfirmListener {
        // to exit
        fun onConfirm()

        /**
         * Sent by tv_close after dismiss is requested, whereas the exit button sends onConfirm.
         */
        fun onClose()
    }

    /**
     * show dialog
     *
     * @param fragmentManager fragment manager
     */
    fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, simpleClassName)
    }
    companion object{
        private val simpleClassName = FinishClassDialog::class.java.simpleName
    }
}
