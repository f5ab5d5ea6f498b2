/*
 * A small popup with invite and mirror options. Tapping either option records a resultCode and
 * closes the popup: 1 for invite and 2 for mirror. The mirror tap also flips mirrorOn. After the
 * base centering, the window is offset by fixed dp amounts.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import app.util.AppHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

class MoreDialog : RyBaseDialogFragment(), View.OnClickListener {

    /**
     * This flag belongs to the instance, so each new MoreDialog starts at true.
     */
    private var mirrorOn: Boolean = true

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_invite).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mirror).setOnClickListener(this)
    }

    override fun loadData() {
        // The icon is set once the view exists.
        updateMirrorIcon()
    }

    fun updateMirrorIcon() {
        if (mirrorOn) {
            requireView().findViewById<AppCompatImageView>(R.id.ic_mirror)
                .setImageResource(R.drawable.ic_mirror_open)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ic_mirror)
                .setImageResource(R.drawable.ic_mirror_open)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_more
    }

    /**
     * The base centering runs first, then the window is moved by 10 dp in x and 60 dp in y,
     * converted to pixels.
     */
    override fun centerWindow() {
        super.centerWindow()
        val params = dialog?.window?.attributes
        params?.x = AppHelper.dipToPx(10.0f).toInt()
        params?.y = AppHelper.dipToPx(60.0f).toInt()
        dialog?.window?.attributes = params
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.ll_invite -> {
                // resultCode is set before dismiss(), so it is already set when the dialog closes.
                resultCode = 1
                dismiss()
            }
            R.id.ll_mirror -> {
                // The flag flips before closing, and the icon is not redrawn in this instance.
                mirrorOn = !mirrorOn
                resultCode = 2
                dismiss()
            }
        }
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG: String = MoreDialog::class.java.simpleName
    }
}
