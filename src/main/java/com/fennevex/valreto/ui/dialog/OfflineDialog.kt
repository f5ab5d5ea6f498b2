/*
 * Asks whether to sync offline data now and reports the answer to the optional dismissCallback as
 * an int code. showDialog adds it to the given FragmentManager under TAG. initView wraps the sync,
 * cancel and close views in a DebouncedClickListener with this dialog as the listener, so their
 * clicks arrive in onClick, which maps the clicked id to a code.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import app.util.DebouncedClickListener
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

/**
 * 离线同步弹窗
 */
class OfflineDialog(private val dismissCallback: ((type: Int) -> Unit)? = null) : RyBaseDialogFragment(),
    ViewClickListener {
    /**
     * getLayoutId returns this value. A replacement layout must still contain btnSync, btnCancel
     * and iv_dialog_close, because initView looks each one up and sets a listener on it.
     */
    var layoutRes = R.layout.dialog_offline

    fun showDialog(fragmentManager: FragmentManager) {
        this.show(fragmentManager, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun initView() {
        requireView().apply {
            findViewById<MaterialButton>(R.id.btnSync).let { it.setOnClickListener(DebouncedClickListener(it, this@OfflineDialog)) }
            findViewById<MaterialButton>(R.id.btnCancel).let { it.setOnClickListener(DebouncedClickListener(it, this@OfflineDialog)) }
            findViewById<AppCompatImageView>(R.id.iv_dialog_close).let { it.setOnClickListener(DebouncedClickListener(it, this@OfflineDialog)) }
        }
    }

    override fun loadData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btnSync -> { // 立即同步
                // The dialog is dismissed before the callback runs. Code 1 means sync now and 2
                // means do not sync; with a null callback both buttons only close the dialog.
                dismiss()
                dismissCallback?.invoke(1)
            }

            R.id.btnCancel -> { // 不同步
                dismiss()
                dismissCallback?.invoke(2)
            }
            R.id.iv_dialog_close -> { // 关闭弹窗
                // Closing reports no code to the caller.
                dismiss()
            }
        }
    }

    companion object {
        val TAG = OfflineDialog::class.java.simpleName
    }
}
