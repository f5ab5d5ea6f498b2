/*
 * Shows a full-width, modal device unlock card whose title, name and MAC text come from a Builder.
 * Callers fill a Builder with the chained setters and call build(), which creates the dialog and
 * hands it that Builder. initView later reads those values back into the layout's TextViews, and
 * show(manager) adds the fragment under the class's simple name as its tag.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

class DeviceUnLockDialog : RyBaseDialogFragment() {
    /**
     * Public and mutable; getLayoutId returns whatever value this holds when the base class asks
     * for the layout, so a replacement layout must contain every view id used in initView.
     */
    var layoutRes = R.layout.dialog_device_unlock

    /**
     * Replaced by Builder.build(); a dialog created directly keeps this empty Builder, so its
     * texts are null and the close icon is shown.
     */
    private var builder = Builder()


    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun centerWindow() {
        super.centerWindow()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Tapping outside does not dismiss the dialog, which leaves the close icon, when shown, as
        // the in-layout way out.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun initView() {
        // A null value from the Builder leaves the TextView empty.
        requireView().findViewById<TextView>(R.id.tv_title).text = builder.getTitle()
        requireView().findViewById<TextView>(R.id.tv_name).text = builder.getName()
        requireView().findViewById<TextView>(R.id.tv_mac_address).text = builder.getMac()
        // The shown Builder has no setter for closeVisible, so this is always true here; if it
        // were false, the icon would keep the visibility set in the layout and get no click
        // handler.
        builder.isCloseVisible().also {
            if (it) {
                requireView().findViewById<ImageView>(R.id.iv_dialog_close).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    override fun loadData() {
    }

    fun show(manager: FragmentManager) {
        show(manager, simpleClassName)
    }


    class Builder {

        private var title: CharSequence? = null
        private var name: String? = null
        private var mac: String? = null
        private var closeVisible: Boolean = true

        fun isCloseVisible(): Boolean {
            return closeVisible
        }

        fun getMac(): String? {
            return mac
        }

        fun getName(): String? {
            return name
        }

        fun getTitle(): CharSequence? {
            return title
        }

        fun setTitle(title: CharSequence): Builder {
            this.title = title
            return this
        }


        fun setMac(mac: String?): Builder {
            this.mac = mac
            return this
        }

        fun setName(name: String?): Builder {
            this.name = name
            return this
        }

        fun build(): DeviceUnLockDialog {
            val dialog = DeviceUnLockDialog()
            dialog.builder = this
            return dialog
        }
    }
    companion object{
        // simple name of the companion object's class, used as the fragment tag
        private val simpleClassName = DeviceUnLockDialog::class.java.simpleName
    }
}
