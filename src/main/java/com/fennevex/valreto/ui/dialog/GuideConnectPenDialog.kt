/*
 * Shows the pen-connection guide as a dialog that fills the whole window. It loads no data, and
 * its only control is a close button that dismisses it.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import app.util.DebouncedClickListener
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import kotlinx.android.synthetic.main.pop_guide_connect_pen.*

class GuideConnectPenDialog : RyBaseDialogFragment(),ViewClickListener {

    private var layoutId: Int = R.layout.pop_guide_connect_pen

    override fun getLayoutId(): Int {
        return layoutId
    }

    companion object {
        private val TAG = GuideConnectPenDialog::class.java.simpleName

    }
    fun showDialog(manager: FragmentManager) {
        this.show(manager, TAG)
    }

    override fun centerWindow() {
        super.centerWindow()

        // -1 is MATCH_PARENT for both width and height. It is set after the base centering, so it
        // replaces any size set there.
        dialog?.window?.setLayout(-1, -1)
    }

    override fun loadData() {
    }

    override fun initView() {
        val v: View = iv_cancel
        // Clicks pass through DebouncedClickListener and then reach onClick, where the view id
        // picks the action.
        v.setOnClickListener(DebouncedClickListener(v, this))
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_cancel -> {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
