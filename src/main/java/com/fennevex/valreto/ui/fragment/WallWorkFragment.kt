/*
 * Shows a two-column paged grid of works from HomeWorkViewModel, with pull-to-refresh and a status
 * view. In loadData, pagedList feeds the adapter, refreshState drives the swipe spinner and the
 * status view, and networkState drives the adapter's load footer and bottom line. The needsRefresh
 * flag links the swipe listener to the refreshState observer. initView must run before loadData so
 * that the observers have views to update.
 */
package com.fennevex.valreto.ui.fragment

import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import com.fennevex.valreto.paging.adapter.IndexHomeWorkAdapter
import com.fennevex.valreto.ui.activity.WorkDetailsActivity
import com.fennevex.valreto.viewmodels.HomeWorkViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration
import kotlinx.android.synthetic.main.frag_wall_work.*
import me.jessyan.autosize.utils.AutoSizeUtils

class WallWorkFragment : BaseFragment() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.frag_wall_work

    private val adapter by lazy {
        // The first callback reloads through viewModel.refresh(), the second opens
        // WorkDetailsActivity for the clicked item, and the third ignores its three arguments.
        IndexHomeWorkAdapter(requireContext(), "1", {
            viewModel.refresh()
        }, false, {
            WorkDetailsActivity.start(requireContext(), it)
        },{ _, _, _ ->

        })
    }

    override fun initView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            // This makes the next loading state show the swipe spinner instead of the full-screen
            // loading view.
            needsRefresh = true
            viewModel.retry()
        }
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // Converts 36dp to pixels for the screen density, so the grid gap stays the same physical
        // size.
        val mDecoration = AutoSizeUtils.dp2px(requireContext(), 36F)
        recyclerView.addItemDecoration(
            GridDividerItemDecoration(mDecoration, Color.TRANSPARENT, Color.WHITE)
        )
        recyclerView.adapter = adapter
    }

    override fun loadData() {
        viewModel.run {
            pagedList.observe(viewLifecycleOwner, Observer {
                adapter.submitList(it)
            })
            refreshState.observe(viewLifecycleOwner, Observer {
                // The spinner is cleared on every state and is turned back on only for a load that
                // a swipe started.
                swipeRefreshLayout.isRefreshing = false
                if (it.isLoading()) {
                    adapter.showBottomLine(false)
                    if (needsRefresh) {
                        swipeRefreshLayout.isRefreshing = true
                        needsRefresh = false
                    } else {
                        statusView?.showLoading()
                    }
                } else if (it.isSuccess()) {
                    // When data is true the list is empty. The !! means a success state with null
                    // data throws here.
                    if (it.data!!) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                } else if (it.isError()) {
                    statusView?.showError()
                }
            })
            networkState.observe(viewLifecycleOwner, Observer {
                if (it.isSuccess()) {
                    // The bottom line is shown only when a page load succeeds with false data.
                    // Every state still goes to setLoadState.
                    if (!it.data!!) {
                        adapter.showBottomLine(true)
                    }
                }
                adapter.setLoadState(it)
            })
            updateQuery(10, "1")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
