/*
 * Base for dialogs built on BaseDialogFragment: it applies a no-title style, inflates the
 * subclass's layout after adapting screen density, centres the window, then runs initView and
 * loadData as BaseFragment does. resultCode is cleared on each show and handed to dismissListener
 * on dismissal, so callers learn how the dialog was closed.
 */
package com.fennevex.valreto.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.classic.common.MultipleStatusView
import com.fennevex.valreto.R
import me.jessyan.autosize.AutoSize

abstract class RyBaseDialogFragment(dismissListener: ((result: Int) -> Unit)? = null) : BaseDialogFragment() {
    /** 状态布局 */
    var statusView: MultipleStatusView? = null

    /** 返回码 */
    var resultCode: Int = 0

    /** 对话框消失监听 */
    var dismissListener: ((result: Int) -> Unit)? = dismissListener

    /** 中心 */
    open fun centerWindow(){
        // The window is nullable and every step here is null-safe, so without a window the call
        // changes nothing.
        dialog?.window.apply {
            val attrs = dialog?.window?.attributes
            attrs?.gravity = Gravity.CENTER
            this?.attributes = attrs
        }
    }

    /** 无标题样式 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialog_frag_style)
    }

    /** 布局id */
    abstract fun getLayoutId(): Int

    /** 初始化布局 */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Rescales the activity's density against a 480 design width (true means width-based)
        // before inflating, so the layout is sized in that unit.
        AutoSize.autoConvertDensity(activity, 480f, true);
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** 初始化布局 */
    abstract fun initView()

    /** 加载数据 */
    abstract fun loadData()

    /** 重试 */
    open fun onRetry() {}

    /** 监听dismiss */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, passing 0 when nothing set a code since the last show.
        dismissListener?.invoke(resultCode)
    }

    /** 显示 */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A re-created dialog closes at once (BaseDialogFragment), so it fills no view and plays
        // no sound.
        if (savedInstanceState != null) return
        centerWindow();
        initView()
        statusView?.setOnClickListener {
            when (statusView?.viewStatus) {
                MultipleStatusView.STATUS_ERROR, MultipleStatusView.STATUS_EMPTY -> onRetry()
                else -> {
                }
            }
        }
        loadData()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Cleared on each show so a code left from an earlier showing of the same instance is not
        // reported.
        resultCode = 0
    }

}
