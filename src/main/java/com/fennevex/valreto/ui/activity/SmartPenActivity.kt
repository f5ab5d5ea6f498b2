/*
 * Shows the user's pens in a paged two-column grid, where each pen can be bound, unbound or
 * deleted, and a toolbar button switches the adapter into delete mode. setupListeners attaches
 * observers to PenListViewModel's paged list, refresh state and network state, then asks for the
 * first page. Each OtherViewModel action returns its own LiveData, whose loading, success and
 * error states show and dismiss a LoadingDialog. The isPenHandled flag, set before a user-started
 * refresh, picks the swipe spinner over the status view. Between initViews and onDestroy the
 * activity is registered on RxBus, so the two subscriber methods react to network and
 * pen-connection events.
 */
package com.fennevex.valreto.ui.activity

import android.content.DialogInterface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.paging.adapter.SmartPenAdapter
import com.fennevex.valreto.room.bean.PenEntity
import com.fennevex.valreto.ui.dialog.DeviceUnLockDialog
import com.fennevex.valreto.ui.dialog.StudyTipDialog
import com.fennevex.valreto.viewmodels.OtherViewModel
import com.fennevex.valreto.viewmodels.PenListViewModel
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.GridDividerItemDecoration
import app.pen.scanner.model.ConnectionState
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.NetworkHelper
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import kotlinx.android.synthetic.main.activity_smart_pen.*
import me.jessyan.autosize.utils.AutoSizeUtils

class SmartPenActivity : BaseActivity(), ViewClickListener {
    /**
     * Holds the most recent "already bound" dialog, and only showHasBoundDialog assigns it.
     */
    private var studyTipDialog: StudyTipDialog? = null

    /**
     * Lazy, so the provider is first asked when setupListeners or a click needs the view model,
     * and every later access gets that same instance.
     */
    private val penListViewModel: PenListViewModel by lazy {
        ViewModelProvider(this).get(PenListViewModel::class.java)
    }
    private val otherViewModel: OtherViewModel by lazy {
        ViewModelProvider(this).get(OtherViewModel::class.java)
    }
    private val adapter by lazy {
        // The callbacks are, in order: retry a failed page, delete, bind, and unbind with the
        // item position.
        SmartPenAdapter({
            penListViewModel.retry()
        }, { _, pen ->
            deletePen(pen)
        }, { _, pen ->
            onPenClick(pen)
        }, { i, pen ->
            showUnbindDialog(i, pen)
        })
    }
    override fun setupListeners() {

        // Each new paged list is handed to the adapter, which is what fills the grid.
        penListViewModel.allPenPagedList.observe(this, Observer { pagedList ->
            adapter?.submitList(pagedList)
        })
        // This empty observer keeps the LiveData active, so whatever it computes runs while the
        // activity is started, even though its values are never used.
        penListViewModel.pagedList.observe(this, Observer<PagedList<PenEntity>> {})
        penListViewModel.refreshState.observe(this, Observer {
            // The spinner is cleared for every state first. Only the loading branch with the flag
            // set turns it back on, so success and error always end with it stopped.
            swipeRefreshLayout.isRefreshing = false
            when {
                it.isLoading() -> {
                    // isPenHandled is set only before a user-started refresh (swipe or retry
                    // button), so that load shows the swipe spinner instead of the status view's
                    // loading state. It is cleared here so that later loads use the status view
                    // again.
                    if (isPenHandled) {
                        swipeRefreshLayout.isRefreshing = true
                        isPenHandled = false
                    } else {
                        statusView?.showLoading()
                    }
                }

                it.isSuccess() -> {
                    // On success, data is read as an "is empty" flag: true shows the empty view
                    // and false shows the list. A null value here would throw.
                    if (it.data!!) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                }

                it.isError() -> {
                    statusView?.showError()
                }
            }
        })
        penListViewModel.networkState.observe(this, Observer {
            adapter?.setLoadState(it)
        })
        // The first page is requested only after every observer is attached, so its loading and
        // result states reach them.
        penListViewModel.requestPage()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Offline, the toggle is refused with a toast. Otherwise delete mode flips: false
            // becomes true and the label reads "complete", and a second tap reverses both. The
            // full redraw rebinds every visible item in the new mode.
            R.id.tv_toolbar_right_title -> {
                if (!NetworkHelper.isNetworkAvailable(this)) {
                    ToastHelper.showText(getString(R.string.network_error))
                    return
                }
                adapter.deleteMode = !adapter!!.deleteMode
                if (adapter!!.deleteMode) {
                    tv_toolbar_right_title.setText(R.string.menu_complete)
                } else {
                    tv_toolbar_right_title.setText(R.string.manage)
                }

                adapter.notifyDataSetChanged()
            }
            // When the network is back, the no-network layout is hidden. The flag makes the
            // refresh's loading state show the swipe spinner instead of the status view.
            R.id.btn_retry -> {
                if (!NetworkHelper.isNetworkAvailable(this)) {
                    return
                }
                layout_no_network.visibility=View.GONE
                isPenHandled = true
                penListViewModel.refresh()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_smart_pen

    override fun initViews() {
        // Registration here pairs with unregister in onDestroy, so the subscriber methods only
        // receive events between the two.
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.smart_pen)
        tv_toolbar_right_title.visibility = View.VISIBLE
        tv_toolbar_right_title.setText(R.string.manage)
        tv_toolbar_right_title.setOnClickListener(DebouncedClickListener(tv_toolbar_right_title, this))
        btn_retry.setOnClickListener(DebouncedClickListener(btn_retry, this))
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // A pull-to-refresh sets the same flag as the retry button, so its loading state keeps the
        // swipe spinner running.
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            isPenHandled = true
            penListViewModel.refresh()
        })
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        // The 15dp horizontal and 5dp vertical gaps are converted to pixels before they reach the
        // divider decoration.
        val divideWidth = AutoSizeUtils.dp2px(this, 15f)
        val divideHeight = AutoSizeUtils.dp2px(this, 5f)
        // 添加分割线
        val devideColor = ContextCompat.getColor(this, R.color.White)
        recyclerView.addItemDecoration(GridDividerItemDecoration(divideWidth, divideHeight, devideColor))
        recyclerView.adapter = adapter
    }

    private fun deletePen(pen: PenEntity) {
        // Each delete makes a new LiveData tied to this activity's lifecycle. Success reloads the
        // whole list, and an error only dismisses the loading dialog.
        otherViewModel.deletePen(pen.penId!!).observe(this, Observer {
            if (it.isLoading()) {
                LoadingDialog.show(this)
            } else if (it.isSuccess()) {
                LoadingDialog.dismiss()
                penListViewModel.refresh()
            } else if (it.isError()) {
                LoadingDialog.dismiss()
            }
        })
    }

    private fun onPenClick(pen: PenEntity) {
        // If any pen in the current list has isBound == 1, a confirmation comes before binding.
        // For example, with A bound and B unbound, tapping B shows the dialog, and confirming
        // calls bindPen(B). If no pen is bound, binding starts at once. A null currentList throws
        // here.
        adapter.currentList!!.forEach {
            if (it.isBound == 1) {
                showHasBoundDialog(pen)
                return
            }
        }
        bindPen(pen)
    }

    private fun bindPen(pen: PenEntity) {
        otherViewModel.bindPen(pen.penId!!).observe(this, Observer {
            if (it.isLoading()) {
                LoadingDialog.show(this)
            } else if (it.isSuccess()) {
                LoadingDialog.dismiss()
                // On success, a dialog shows the pen's name and MAC, and the list is reloaded so
                // the bound state comes from the source.
                val dialog = DeviceUnLockDialog.Builder()
                        .setTitle(getText(R.string.bound))
                        .setName(pen.penName)
                        .setMac(pen.penMac)
                        .build()
                dialog.show(supportFragmentManager)
                penListViewModel.refresh()
            } else if (it.isError()) {
                LoadingDialog.dismiss()
            }
        })
    }

    private fun showUnbindDialog(position: Int, pen: PenEntity) {
        val dialog = CommDialog.Builder()
                .setTitle(getString(R.string.unbind_pen))
                .setMessage(getString(R.string.unbind_pen_tip))
                .setCloseButtonVisible(true)
                .setLeftButton(getString(R.string.unbind_pen_left), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .setRightButtonColor(R.color.color4D3D2E50)
                .setRightButton(getString(R.string.unbind_pen_right)) { dialog, _ ->
                    dialog.dismiss()
                    // The unbind request starts only when the right button is pressed. The left
                    // button and the close button just dismiss the dialog.
                    otherViewModel.unbindPen(pen.penId!!).observe(this@SmartPenActivity, Observer {
                        if (it.isLoading()) {
                            LoadingDialog.show(this@SmartPenActivity)
                        } else if (it.isSuccess()) {
                            LoadingDialog.dismiss()
                            val one = DeviceUnLockDialog.Builder()
                                    .setTitle(getText(R.string.already_unbind))
                                    .setName(pen.penName)
                                    .setMac(pen.penMac)
                                    .build()
                            one.show(supportFragmentManager)
                            // The pen is marked unbound locally and only that item is redrawn,
                            // while bind and delete reload the whole list. The position is the
                            // adapter index captured when the dialog was opened.
                            adapter?.currentList?.get(position)!!.isBound = 0
                            adapter?.notifyItemChanged(position)
                        } else if (it.isError()) {
                            LoadingDialog.dismiss()
                        }
                    })
                }
                .build()
        dialog.showDialog(supportFragmentManager)
    }
    private fun showHasBoundDialog(pen: PenEntity) {
        // Confirming continues with bindPen for the tapped pen. A null cancel listener means
        // cancelling does nothing more.
        val dialog = StudyTipDialog.Builder()
                .setTitleAndTip(getString(R.string.smart_pen_has_bound_dialog_title), getString(R.string.smart_pen_has_bound_dialog_tip))
                .setCancelText(getText(R.string.cancel))
                .setConfirmText(getText(R.string.btn_continue))
                .setShowCloseIcon(false)
                .setListeners(object : StudyTipDialog.ConfirmListener {
                    override fun onConfirm() {
                        bindPen(pen)
                    }

                }, null)
                .build()
        studyTipDialog = dialog
        if (dialog != null) {
            studyTipDialog!!.show(supportFragmentManager)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * Any event on this tag shows the no-network layout, whatever its payload. Only the retry
     * button hides it again.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("update_network_status")])
    fun updateNetworkStatus(unused: Any?) {
        layout_no_network.visibility = View.VISIBLE
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("connect_state")])
    fun penConnectStatusChanged(ignored: ConnectionState?) {
        adapter.notifyDataSetChanged()
    }
}
