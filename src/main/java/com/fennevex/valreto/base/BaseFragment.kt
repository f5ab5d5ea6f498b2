/*
 * Gives fragments a shared setup: onCreateView inflates the subclass's layout, then onViewCreated
 * runs initView, wires the optional status view so taps on its error or empty state call onRetry,
 * and finally calls loadData.
 */
package com.fennevex.valreto.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.classic.common.MultipleStatusView
import com.fennevex.valreto.viewmodels.CourseViewModel

abstract class BaseFragment : Fragment() {
    var statusView: MultipleStatusView? = null
    var needsRefresh = false
    abstract fun getLayoutId(): Int

    /**
     * Scoped to this fragment by ViewModelProvider(this), so it is built on first access and kept
     * across configuration changes for this fragment only.
     */
    val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this).get(CourseViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    abstract fun initView()

    /**
     * 加载数据
     */
    abstract fun loadData()

    /**
     * 重试
     */
    open fun onRetry() {}


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Attached after initView, so a statusView assigned there receives taps; taps while
        // loading or showing content do nothing.
        statusView?.setOnClickListener {
            when (statusView?.viewStatus) {
                MultipleStatusView.STATUS_ERROR, MultipleStatusView.STATUS_EMPTY -> onRetry()
                else -> {
                }
            }
        }
        loadData()
    }

}
