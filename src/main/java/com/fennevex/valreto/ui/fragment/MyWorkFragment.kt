/*
 * Shows the user's homework works in a two-column paged grid with pull-to-refresh, and opens a
 * screen for the tapped work. The lazily created view model supplies a paged list, a refresh state
 * and a network state. loadData sends these to the adapter, the swipe spinner and the status view.
 * A swipe and the two bus tags both set needsRefresh before retrying, so the next loading state
 * shows the swipe spinner instead of the full-page loader. initView registers with the bus and
 * onDestroy unregisters.
 */
package com.fennevex.valreto.ui.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.paging.adapter.IndexHomeWorkAdapter
import com.fennevex.valreto.ui.activity.CopyBookActivity
import com.fennevex.valreto.ui.activity.CopyBookYoungCohesionActivity
import com.fennevex.valreto.ui.activity.WorkDetailsActivity
import com.fennevex.valreto.viewmodels.HomeWorkViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration

import kotlinx.android.synthetic.main.frag_my_work.*

import me.jessyan.autosize.utils.AutoSizeUtils

class MyWorkFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.frag_my_work
    private val viewModel: HomeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }
    private val adapter: IndexHomeWorkAdapter by lazy {
        // Taps choose the screen: local items with an empty textId open CopyBookActivity, local
        // items with a textId open the YoungCohesion copy book, and online items open
        // WorkDetailsActivity. charId!! throws for a local item with a null charId. The trailing
        // version/progress callback does nothing.
        IndexHomeWorkAdapter(requireContext(), "0", retryCallback = {
            viewModel.refresh()
        }, false, { item ->
            if (item.isLocalData) {
                //本地数据
                if (item.textId.isEmpty()) {
                    CopyBookActivity.start(
                        requireContext(),
                        item.charName,
                        item.charId!!,
                        0
                    )
                } else {
                    CopyBookYoungCohesionActivity.openActivity(
                        requireContext(),
                        "YoungCohesion",
                        item.charId!!,
                        item.textId,
                        0
                    )
                }
            } else {
                //线上数据
                WorkDetailsActivity.start(
                    requireContext(),
                    item
                )
            }
        }) { version, progress, needUpdate ->

        }
    }

    override fun loadData() {
        viewModel.pagedList.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
        viewModel.refreshState.observe(viewLifecycleOwner) {
            // Cleared on every state, so the spinner only comes back when a load was started by a
            // swipe or bus event.
            swipeRefreshLayout.isRefreshing = false
            if (it.isLoading()) {
                adapter.showBottomLine(false)
                // needsRefresh is consumed once, so a later load, such as the adapter's retry
                // callback, shows the status view loader instead.
                if (needsRefresh) {
                    //下拉刷新显示下拉进度条动画
                    swipeRefreshLayout.isRefreshing = true
                    needsRefresh = false
                } else {
                    statusView?.showLoading()
                }
            } else if (it.isSuccess()) {
                // A successful refresh with data true shows the empty view. data!! throws if a
                // success carries no data.
                if (it.data!!) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
            } else if (it.isError()) {
                statusView?.showError()
            }
        }
        viewModel.networkState.observe(viewLifecycleOwner) {
            if (it.isSuccess()) {
                // The bottom line, hidden when a refresh starts loading, is shown again only when
                // a page load succeeds with data false.
                if (!it.data!!) {
                    adapter.showBottomLine(true)
                }
            }
            adapter.setLoadState(it)
        }
        viewModel.updateQuery(10, "0")
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    @Subscribe(
        tags = [Tag("refresh_course"), Tag("refresh_ui_of_history_homework")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * Handles both tags on the main thread and ignores the payload.
     */
    fun refreshHomeWorkData(any: Any?) {
        needsRefresh = true
        viewModel.retry()
    }

    override fun initView() {
        RxBus.get().register(this)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            needsRefresh = true
            viewModel.retry()
        }
        recyclerView.apply {
            layoutManager = GridLayoutManager(this@MyWorkFragment.context, 2)
        }
        // Converts 36dp to pixels for the grid divider.
        val itemDecoration = GridDividerItemDecoration(
            AutoSizeUtils.dp2px(
                requireContext(),
                36f
            ),
            0,
            -1
        )
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
