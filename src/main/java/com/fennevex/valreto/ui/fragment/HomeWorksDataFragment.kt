/*
 * Shows one type of homework as a paged two-column grid with pull-to-refresh, a bottom line and
 * praise toggling. initView sets up the grid and swipe listener and registers with RxBus, and
 * onDestroy unregisters. loadData ties the view model's paged list and its refresh and network
 * states to the adapter and swipe spinner, then starts the query. Adapter callbacks open a work's
 * details or, after a login check, send a praise change whose result is written into the shown
 * item.
 */
package com.fennevex.valreto.ui.fragment

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.util.UserSession
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.paging.adapter.IndexHomeWorkAdapter
import com.fennevex.valreto.ui.activity.LoginActivity
import com.fennevex.valreto.ui.activity.WorkDetailsActivity
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.viewmodels.IndexHomeWorkViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration
import kotlinx.android.synthetic.main.frag_my_work.*
import me.jessyan.autosize.utils.AutoSizeUtils

class HomeWorksDataFragment() : BaseFragment() {

    /** The type goes into the arguments, so a page that the system re-creates lists the same works. */
    constructor(homeWorksType: String) : this() {
        arguments = bundleOf("homeWorksType" to homeWorksType)
    }

    /**
     * Requires arguments holding "homeWorksType": the no-argument constructor alone sets none, so
     * requireArguments throws, and a missing key fails at the !!.
     */
    private val mHomeWorksType: String by lazy { requireArguments().getString("homeWorksType")!! }

    private val mCourseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this).get(CourseViewModel::class.java)
    }
    private val mIndexHomeWorkViewModel: IndexHomeWorkViewModel by lazy {
        ViewModelProvider(this).get(IndexHomeWorkViewModel::class.java)
    }

    private val mWorksAdapter: IndexHomeWorkAdapter by lazy {
        // The callbacks are, in order, a refresh of the paged data, opening the details page for a
        // tapped work, and a praise toggle that sends logged-out users to login instead.
        IndexHomeWorkAdapter(
            requireContext(),
            mHomeWorksType,
            { mIndexHomeWorkViewModel.refresh() },
            true,
            { bean: HomeWorkBean ->
                WorkDetailsActivity.start(requireContext(), bean)
            },
            { id: String, position: Int, cancel: Boolean ->
                if (!UserSession.isLoggedIn()) {
                    startActivity(Intent(context, LoginActivity::class.java))
                } else {
                    togglePraise(id, position, cancel)
                }
            }
        )
    }

    override fun getLayoutId(): Int = R.layout.frag_my_work

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun loadData() {

        mIndexHomeWorkViewModel.pagedList.observe(viewLifecycleOwner) {
            mWorksAdapter.submitList(it)
        }
        mIndexHomeWorkViewModel.refreshState.observe(viewLifecycleOwner) {
            // The spinner is cleared on every refresh state and shown again only while loading
            // after a swipe set needsRefresh; clearing the flag limits that to once per pull.
            swipeRefreshLayout.isRefreshing = false
            if (it.isLoading()) {
                mWorksAdapter.showBottomLine(false)
                if (needsRefresh) {
                    swipeRefreshLayout.isRefreshing = true
                    needsRefresh = false
                }
            }
        }
        mIndexHomeWorkViewModel.networkState.observe(viewLifecycleOwner) {
            if (it.isSuccess()) {
                // A successful state whose data is false turns on the bottom line; success with
                // null data throws here.
                if (!it.data!!) {
                    mWorksAdapter.showBottomLine(true)
                }
            }
            mWorksAdapter.setLoadState(it)
        }

        // Runs after the three observers are attached so they receive the states this query
        // produces.
        mIndexHomeWorkViewModel.updateQuery(10, mHomeWorksType)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }


    @Subscribe(tags = [Tag("refresh_course")], thread = EventThread.MAIN_THREAD)
    fun refreshCourse(msg: Any) {
        // Triggered on the main thread by any "refresh_course" event; the message itself is
        // ignored.
        mIndexHomeWorkViewModel.retry()
    }

    override fun initView() {
        RxBus.get().register(this)
        //设置进度条显示颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        //添加下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener {
            needsRefresh = true
            mIndexHomeWorkViewModel.retry()
        }
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        val dividerHeight = AutoSizeUtils.dp2px(requireContext(), 36F)
        recyclerView.addItemDecoration(
            GridDividerItemDecoration(
                dividerHeight,
                0,
                -1
            )
        )

        recyclerView.adapter = mWorksAdapter


    }

    private fun togglePraise(id: String, position: Int, cancel: Boolean) {
        // 2 withdraws the praise, 1 adds it
        val operation = if (cancel) {
            2
        } else {
            1
        }
        // Observed with the fragment's own lifecycle, not the view's, so the result still arrives
        // if the view is gone.
        mCourseViewModel.praiseHomework(id, operation).observe(this) {
            if (it.isSuccess()) {
                if (cancel) {
                    // Decrements but never below zero: a count of "3" becomes "2", while "0" stays
                    // "0". A non-numeric count throws in toInt.
                    mWorksAdapter.currentList?.get(position)?.apply {
                        praiseStatus = "0"
                        var praiseCount = praiseNum.toInt()
                        if (praiseCount > 0) {
                            praiseCount--
                        }
                        praiseNum = praiseCount.toString()
                    }
                } else {
                    mWorksAdapter.currentList?.get(position)?.apply {
                        praiseStatus = "1"
                        var praiseCount = praiseNum.toInt()
                        praiseCount++
                        praiseNum = praiseCount.toString()
                    }
                }

                // The bean is changed in place and no new list is submitted, so the row is redrawn
                // explicitly.
                mWorksAdapter.notifyItemChanged(position)
            }
        }

    }
}
