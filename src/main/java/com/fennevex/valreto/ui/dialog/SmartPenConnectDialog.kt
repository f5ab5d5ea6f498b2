/*
 * Shows a full-screen picker that scans for smart pens, lists each one found once, asks the server
 * to bind the chosen pen and then connects it through PenManager. The scan callback and item
 * clicks share `devices` and `selectedIndex`, which the confirm button reads to pick the pen. The
 * connection outcome is not returned by the connect call. It arrives later as an RxBus
 * "connect_state" event, which is why the dialog registers on the bus in initView and unregisters
 * on both close paths. The caller learns the result only through `connectResultCallback`, as
 * "connect_success", "connect_fail" or "connect_not_exist".
 */
package com.fennevex.valreto.ui.dialog

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import app.bluetooth.scan.AppLogger
import app.bluetooth.scan.PenManager
import app.bluetooth.scan.PenScanner
import app.ink.model.PenInfo
import app.pen.scanner.model.ConnectionState
import app.ui.dialog.LoadingDialog
import app.util.ImageLoader
import app.util.ToastHelper
import com.google.android.material.button.MaterialButton
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.viewmodels.OtherViewModel

/**
 * The callback defaults to a no-op, so a caller that passes nothing still gets the connect flow
 * but no result.
 */
class SmartPenConnectDialog(private val connectResultCallback: (connectResult: String) -> Unit = {}) :
    RyBaseDialogFragment() {

    companion object {
        // Simple name of the companion object's class
        val TAG: String = SmartPenConnectDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int = R.layout.dialog_smart_pen_connect

    // This is the same list instance handed to the adapter, so adding to it and calling
    // notifyDataSetChanged is what shows a new row. It only grows, and pens stay in the order they
    // were discovered.
    private val devices = arrayListOf<PenInfo>()

    // The view model is scoped to this fragment, so it lives only as long as the dialog does.
    private val otherViewModel by lazy {
        ViewModelProvider(this)[OtherViewModel::class.java]
    }

    // -1 means no pen has been chosen yet. Because `devices` is only appended to, a stored index
    // keeps pointing at the same pen.
    private var selectedIndex = -1

    // The window is stretched to full screen after the base centering runs.
    override fun centerWindow() {
        super.centerWindow()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // The adapter is lazy because it calls requireContext, which only succeeds after the fragment
    // is attached. Its first use is in initView.
    private val adapter: CommonAdapter<PenInfo> by lazy {
        object : CommonAdapter<PenInfo>(requireContext(), R.layout.item_dialog_smart_pen_connect, devices) {
            override fun convert(holder: ViewHolder, pen: PenInfo, position: Int) {
                holder.getView<AppCompatTextView>(R.id.tv_pen_mac).apply {
                    text = pen.macAddress
                    isSelected = true
                }
                val selectView = holder.getView<AppCompatImageView>(R.id.iv_smart_pen_select)
                // Only the row whose `selected` flag is set gets the selected background and icon.
                // The click handler keeps exactly one such row.
                if (pen.selected) {
                    holder.setBackgroundRes(R.id.ll_item_root, R.drawable.shape_smart_pen_connect_list_selected)
                    selectView.setImageResource(R.drawable.ic_smart_pen_selected)
                } else {
                    holder.setBackgroundRes(R.id.ll_item_root, R.drawable.shape_smart_pen_connect_list_unselected)
                    selectView.setImageResource(R.drawable.ic_smart_pen_not_selected)
                }
            }
        }
    }

    override fun initView() {
        ImageLoader.loadImage(requireContext(), R.mipmap.gif_smart_pen_connect, requireView().findViewById<AppCompatImageView>(R.id.iv_pen_connect))
        requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.btn_confirm_connect).setOnClickListener {
            // For example, tapping the third row sets `selectedIndex` to 2, and confirming then
            // binds `devices[2]`. With no tap, a hint toast is shown instead.
            if (selectedIndex >= 0) {
                bindPen(devices[selectedIndex])
            } else {
                ToastHelper.showResource(R.string.smart_pen_select_tip)
            }
        }
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // Every flag is cleared before the tapped one is set, and then all rows are
                // redrawn so the previously selected row loses its highlight.
                devices.forEach { penInfo ->
                    penInfo.selected = false
                }
                devices[position].selected = true
                selectedIndex = position
                adapter.notifyDataSetChanged()
            }

            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_smart_pen).run {
            layoutManager = LinearLayoutManager(this@SmartPenConnectDialog.context)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_smart_pen).run {
            adapter = this@SmartPenConnectDialog.adapter
        }
        // Unregistered in dismiss() or onCancel(); the connect_state events only reach this dialog while it is
        // registered.
        RxBus.get().register(this)
        // With no activity, neither the scanner nor PenManager is initialised and the list stays
        // empty.
        activity?.let {
            PenScanner.instance.init(it.application)
            PenManager.getInstance().initialize(it.application)
            PenScanner.instance.startScan(object : PenScanner.ScanCallback2 {
                override fun onDeviceFound(pen: PenInfo) {
                    // Scan results can arrive after the dialog has been detached. They are dropped
                    // so the adapter is not touched.
                    if (isDetached || activity == null) return
                    // Pens are deduplicated by MAC: a pen reported twice adds only one row.
                    if (devices.none { d -> d.macAddress == pen.macAddress }) {
                        devices.add(pen)
                        adapter.notifyDataSetChanged()
                    }
                }

                // The end of the scan changes nothing, and the list keeps whatever was found.
                override fun onScanFinished() = Unit
            })
        }
    }

    override fun loadData() {
    }

    override fun dismiss() {
        RxBus.get().unregister(this)
        super.dismiss()
    }

    // Cancelling by back press or an outside tap does not go through dismiss(), so unregistering
    // is repeated here.
    override fun onCancel(dialog: DialogInterface) {
        RxBus.get().unregister(this)
        super.onCancel(dialog)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("connect_state")])
    fun onConnectStateChanged(state: ConnectionState) {
        AppLogger.logDebug("connectState=" + state)
        when (state) {
            ConnectionState.CONNECTED -> {
                LoadingDialog.dismiss()
                connectResultCallback.invoke("connect_success")
                dismiss()
            }

            ConnectionState.CONNECT_FAILED -> {
                LoadingDialog.dismiss()
                connectResultCallback.invoke("connect_fail")
                dismiss()
            }

            else -> {

            }
        }
    }

    private fun bindPen(pen: PenInfo) {
        // A loading state shows the spinner. On success, status "0" and "1" both disconnect any
        // current pen and then connect the chosen one. Any other status reports
        // "connect_not_exist" and closes. Success with null data does nothing.
        otherViewModel.getPenBind(pen.macAddress).observe(this) { resource ->
            if (resource.isLoading) {
                LoadingDialog.show(requireContext())
            } else if (resource.isSuccess) {
                resource.data?.let {
                    when(it.status) {
                        "0" -> {
                            // disconnectPen is called first only when some pen is already connected.
                            if (PenManager.getInstance().connectedPen != null) {
                                PenManager.getInstance().disconnectPen()
                            }
                            PenManager.getInstance().connectPen(pen.name, pen.macAddress, pen.penType)
                        }
                        "1" -> {
                            if (PenManager.getInstance().connectedPen != null) {
                                PenManager.getInstance().disconnectPen()
                            }
                            PenManager.getInstance().connectPen(pen.name, pen.macAddress, pen.penType)
                        }
                        else -> {
                            LoadingDialog.dismiss()
                            connectResultCallback.invoke("connect_not_exist")
                            dismiss()
                        }
                    }
                }
            } else if (resource.isError) {
                LoadingDialog.dismiss()
                PenManager.getInstance().disconnectPen()
                PenManager.getInstance().connectPen(pen.name, pen.macAddress, pen.penType)
            }
        }
    }

    // The class name is used as the fragment tag.
    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }
}
