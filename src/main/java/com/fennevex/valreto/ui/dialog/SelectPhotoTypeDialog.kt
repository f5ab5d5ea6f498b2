/*
 * Shows a bottom dialog for choosing how to get a photo: take one or upload one from the album.
 * centerWindow places the window at the bottom edge, at full width and content height. initView
 * routes clicks on the three text views to onClick. onClick dismisses the dialog and then passes 1
 * for taking a picture or 2 for the album to the optional dismissCallback; cancel only dismisses.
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

class SelectPhotoTypeDialog(private val dismissCallback: ((type: Int) -> Unit)? = null) : RyBaseDialogFragment(),
    ViewClickListener {
    var layoutRes = R.layout.dialog_select_photo_type

    fun showDialog(fragmentManager: FragmentManager) {
        this.show(fragmentManager, TAG)
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun centerWindow() {
        // When the dialog or its window is null, param is null and the safe calls skip both the
        // gravity change and the assignment, so the window stays as it was.
        val param = dialog?.window?.attributes
        param?.gravity = Gravity.BOTTOM
        dialog?.window?.attributes = param as WindowManager.LayoutParams?
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initView() {
        requireView().apply {
            findViewById<AppCompatTextView>(R.id.tv_take_pictures).let { it.setOnClickListener(DebouncedClickListener(it, this@SelectPhotoTypeDialog)) }
            findViewById<AppCompatTextView>(R.id.tv_upload_from_album).let { it.setOnClickListener(DebouncedClickListener(it, this@SelectPhotoTypeDialog)) }
            findViewById<AppCompatTextView>(R.id.tv_cancel).let { it.setOnClickListener(DebouncedClickListener(it, this@SelectPhotoTypeDialog)) }
        }
    }

    override fun loadData() {

    }


    companion object {
        val TAG = SelectPhotoTypeDialog::class.java.simpleName
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens. The same holds for
     * any id not listed here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_take_pictures -> { // 拍照
                dismiss()
                dismissCallback?.invoke(1)
            }
            R.id.tv_upload_from_album -> { // 从相册上传
                dismiss()
                dismissCallback?.invoke(2)
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}
