/*
 * Shows a modal tip with an optional title, message, cancel and confirm buttons and close icon,
 * all set through the nested Builder. Callers chain Builder setters, call build() to attach that
 * Builder to a new dialog, then show() it under TAG. When the base class calls initView, each text
 * view is hidden if its Builder value is null and filled otherwise, and the three clickable views
 * are wired to onClick. Every close path, whether button or icon, goes through the overridden
 * dismiss, which first releases the shared PlayAudioManager instance.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.util.DebouncedClickListener
import app.util.PlayAudioManager
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

class StudyTipDialog : RyBaseDialogFragment(), ViewClickListener {

    private var layoutId = R.layout.dialog_study_tip

    /**
     * Holds the dialog settings; the private setters mean values change only through the chained
     * set methods, each of which returns the same Builder.
     */
    class Builder {
        var title: CharSequence? = null
            private set
        var tip: CharSequence? = null
            private set
        var cancelText: CharSequence? = null
            private set
        var confirmText: CharSequence? = null
            private set
        var confirmListener: ConfirmListener? = null
            private set
        var cancelListener: CancelListener? = null
            private set
        /**
         * No Builder method changes this, so it stays true and a confirm tap always ends in
         * dismiss.
         */
        var autoDismiss = true
            private set
        /**
         * A color resource id, not a color value; initView turns it into a color with
         * ContextCompat.getColor against the dialog's context.
         */
        var confirmTextColor = R.color.color4D3D2E
            private set
        var showCloseIcon = true
            private set
        fun setTitleAndTip(title: CharSequence?, tip: CharSequence?): Builder {
            this.title = title
            this.tip = tip
            return this
        }

        fun setShowCloseIcon(show: Boolean): Builder {
            showCloseIcon = show
            return this
        }

        fun setConfirmText(text: CharSequence?): Builder {
            confirmText = text
            return this
        }

        fun setConfirmTextColor(@ColorRes color: Int): Builder {
            confirmTextColor = color
            return this
        }

        fun setCancelText(text: CharSequence?): Builder {
            this.cancelText = text
            return this
        }

        fun setListeners(confirmListener: ConfirmListener?, cancelListener: CancelListener?): Builder {
            this.cancelListener = cancelListener
            this.confirmListener = confirmListener
            return this
        }

        fun build(): StudyTipDialog {
            val dialog = StudyTipDialog()
            // The dialog keeps a reference to this Builder, not a copy, so setters called on it
            // after build() still take effect if they run before initView.
            dialog.builder = this

            dialog.dialog?.setCanceledOnTouchOutside(true)
            return dialog
        }
    }

    /**
     * Used when the dialog is created without build(): no title, tip or button texts, so those
     * views are hidden and only the close icon stays visible.
     */
    private var builder = Builder()

    companion object {
        val TAG: String = StudyTipDialog::class.java.simpleName
    }

    override fun initView() {
        val title = builder.title
        // Only null hides the view with GONE, so it takes no space; an empty string would still
        // show the view, just with no text.
        if (title == null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = title
        }
        val tip = builder.tip
        if (tip == null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_tip).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_tip).text = tip
        }
        val cancelText = builder.cancelText
        if (cancelText == null) {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).text = cancelText
        }
        val confirmText = builder.confirmText
        if (confirmText == null) {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).text = confirmText
        }
        val color = builder.confirmTextColor

        // The color is set even when confirm was hidden above, where it has no visible effect.
        requireView().findViewById<MaterialButton>(R.id.btn_confirm)
            ?.setTextColor(ContextCompat.getColor(requireContext(), color))

        val showCloseIcon = builder.showCloseIcon
        if (showCloseIcon) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).visibility =
                View.GONE
        }

        // Each clickable view gets a DebouncedClickListener built with the view and this dialog as
        // its ViewClickListener, so clicks end up in onClick below.
        requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close)
            ?.let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        requireView().findViewById<MaterialButton>(R.id.btn_cancel)
            ?.let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        requireView().findViewById<MaterialButton>(R.id.btn_confirm)
            ?.let { it.setOnClickListener(DebouncedClickListener(it, this)) }
    }

    fun clearViewCache() {
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Frees the shared PlayAudioManager instance before the fragment closes, for every dismissal
     * path.
     */
    override fun dismiss() {
        PlayAudioManager.getInstance().release()
        super.dismiss()
    }

    /**
     * The close icon dismisses without calling either listener. Cancel notifies cancelListener and
     * then dismisses. Confirm calls confirmListener first, so that callback runs while the dialog
     * is still showing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_dialog_close -> {
                dismiss()
            }
            R.id.btn_cancel -> {
                builder.cancelListener?.onCancel()
                dismiss()
            }
            R.id.btn_confirm -> {
                builder.confirmListener?.onConfirm()
                if (builder.autoDismiss) {
                    dismiss()
                }
            }
        }
    }

    interface CancelListener {
        fun onCancel()
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Uses TAG as the fragment tag, so callers can find the dialog with findFragmentByTag.
     */
    fun show(fragmentManager: FragmentManager) {
        show(
            fragmentManager, TAG
        )
    }
}
