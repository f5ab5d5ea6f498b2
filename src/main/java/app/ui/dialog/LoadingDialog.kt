/*
 * Shows one app-wide loading dialog with a text message. The companion keeps the current dialog
 * and the Builder that created it, because the Builder holds the inflated message TextView.
 * Writing to that view changes a visible dialog's text without rebuilding the dialog. The two show
 * overloads without a String dismiss any current dialog first, but show with a String reuses a
 * dialog that is still visible.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.fennevex.valreto.R

class LoadingDialog @JvmOverloads constructor(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val context: Context) {

        private var message: String? = null
        private var showMessage = true
        private var cancelable = false
        private var canceledOnTouchOutside = false
        /**
         * This is assigned only in create(), and reading it before then throws, so text updates
         * must go through the builder of a dialog that has already been created.
         */
        lateinit var msgText: TextView

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessageRes(@StringRes resId: Int): Builder {
            this.message = context.getString(resId)
            return this
        }

        fun create(): LoadingDialog {
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.loading_view, null)
            val dialog = LoadingDialog(context, R.style.LoadDialogStyle)
            msgText = layout.findViewById(R.id.tv_message)

            if (showMessage) {
                msgText.text = message
            } else {
                msgText.visibility = View.GONE
            }

            dialog.setContentView(layout)
            // Both flags are false by default, so neither the back key nor a touch outside closes
            // the dialog; it has to be dismissed in code.
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            return dialog
        }
    }

    companion object {
        private var currentDialog: LoadingDialog? = null
        private var currentBuilder: Builder? = null

        fun show(context: Context) {
            dismiss()
            val builder = Builder(context).setMessageRes(R.string.loding)
            currentBuilder = builder
            currentDialog = builder.create()
            currentDialog?.show()
        }

        fun show(context: Context, @StringRes resId: Int) {
            dismiss()
            val builder = Builder(context).setMessageRes(resId)
            currentBuilder = builder
            currentDialog = builder.create()
            currentDialog?.show()
        }

        fun show(context: Context, message: String) {
            val dialog = currentDialog
            // If a dialog is still showing, only its text is replaced and the context argument is
            // ignored; a dismissed or never-shown dialog falls through and a new one is built.
            if (dialog != null && dialog.isShowing) {
                currentBuilder?.msgText?.text = message
                return
            }
            val builder = Builder(context).setMessage(message)
            currentBuilder = builder
            currentDialog = builder.create()
            currentDialog?.show()
        }

        fun dismiss() {
            // The references are cleared after dismissing, so a later show(context, message)
            // finds no dialog and builds a fresh one.
            currentDialog?.takeIf { it.isShowing }?.dismiss()
            currentDialog = null
            currentBuilder = null
        }

        /**
         * Does nothing when no dialog is visible, unlike show(context, message), which would
         * create a new one.
         */
        fun updateMessage(message: String) {
            val dialog = currentDialog
            if (dialog != null && dialog.isShowing) {
                currentBuilder?.msgText?.text = message
            }
        }
    }
}
