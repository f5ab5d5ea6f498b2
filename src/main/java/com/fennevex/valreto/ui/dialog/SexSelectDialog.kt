/*
 * Lets the user pick male or female in a full-width dialog pinned to the bottom of the screen.
 * centerWindow sets that placement, and initView routes clicks on the male, female and cancel text
 * views to onClick. onClick dismisses the dialog first and then passes 1 for male or 2 for female
 * to the optional dismissCallback. Cancel only dismisses and reports nothing.
 */
package com.fennevex.valreto.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.util.DebouncedClickListener
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

class SexSelectDialog(private val dismissCallback: ((type: Int) -> Unit)? = null) : RyBaseDialogFragment(),
    ViewClickListener {
    /**
     * getLayoutId returns this value. A replacement layout must still contain tv_male, tv_female
     * and tv_cancel, because initView looks each one up and sets a listener on it.
     */
    var layoutRes = R.layout.dialog_sex_select

    fun showDialog(fragmentManager: FragmentManager) {
        this.show(fragmentManager, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun centerWindow() {
        val param = dialog?.window?.attributes
        param?.gravity = Gravity.BOTTOM
        // The cast only restates the nullable type of param. If there is no dialog or window, the
        // assignment is skipped.
        dialog?.window?.attributes = param as WindowManager.LayoutParams?
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initView() {
        requireView().apply {
            findViewById<AppCompatTextView>(R.id.tv_male).let { it.setOnClickListener(DebouncedClickListener(it, this@SexSelectDialog)) }
            findViewById<AppCompatTextView>(R.id.tv_female).let { it.setOnClickListener(DebouncedClickListener(it, this@SexSelectDialog)) }
            findViewById<AppCompatTextView>(R.id.tv_cancel).let { it.setOnClickListener(DebouncedClickListener(it, this@SexSelectDialog)) }
        }
    }

    override fun loadData() {

    }


    companion object {
        val TAG = SexSelectDialog::class.java.simpleName
    }

    /**
     * Ids not listed here, and a null view, fall through without dismissing the dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_male -> { // 男
                dismiss()
                dismissCallback?.invoke(1)
            }
            R.id.tv_female -> { // 女
                dismiss()
                dismissCallback?.invoke(2)
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}
