/*
 * Shows the currently connected pen and keeps its battery reading current. initView registers on
 * RxBus and fills the views from PenManager.connectedPen. It then calls pollPenStatus, and the
 * reply comes back as a "battery_achieved" event that re-reads the same pen. The raw battery value
 * maps to text this way: 32767 means charging, otherwise the value times ten is shown as a
 * percentage. The bus registration made in initView is released in onDismiss.
 */
package com.fennevex.valreto.ui.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.bluetooth.scan.PenManager
import app.ink.model.BatteryLevelWrapper
import com.google.android.material.button.MaterialButton
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

/**
 * Shows the connected pen's name, MAC and battery. Confirm clears the remembered pen address and
 * calls disconnectPen before closing.
 */
class SmartPenConnectedDialog : RyBaseDialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = SmartPenConnectedDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int = R.layout.dialog_smart_pen_connected

    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun centerWindow() {
        super.centerWindow()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        RxBus.get().register(this)
        PenManager.getInstance().resetPenScan()
        requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener(this)
        // If no pen is connected, the views keep their layout defaults and no status poll is sent.
        PenManager.getInstance().connectedPen?.let {
            // The title uses the last five MAC characters without colons. For example,
            // "AA:BB:CC:DD:EE:FF" gives "EE:FF", which becomes "EEFF". This needs a MAC of at
            // least five characters.
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.pen_ryclass_pen) + "-" + it.macAddress.substring(it.macAddress.length - 5).replace(":", "")
            requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_tip).text = "MAC:" + it.macAddress
            // A level of 0 at open shows a pending text instead of "0%". The poll below is
            // expected to replace it.
            if (it.batteryLevel == 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_battery_power).text = getString(R.string.battery_ing)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_battery_power).text =
                    // 32767 is reported while the pen is charging
                    if (it.batteryLevel == 32767) {
                        getString(R.string.smart_pen_connected_charging)
                    } else {
                        // For example, a level of 7 is shown as "70%".
                        getString(R.string.label_pen_battery_level) + (it.batteryLevel * 10) + "%"
                    }
            }
            PenManager.getInstance().pollPenStatus()
        }
    }

    override fun loadData() {
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("battery_achieved")])
    fun onBatteryAchieved(event: BatteryLevelWrapper) {
        PenManager.getInstance().connectedPen?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_battery_power).text =
                if (it.batteryLevel == 32767) {
                    getString(R.string.smart_pen_connected_charging)
                } else {
                    getString(R.string.label_pen_battery_level) + (it.batteryLevel * 10) + "%"
                }
        }
    }

    /**
     * Close only hides the dialog and leaves the pen connected. Confirm forgets the remembered
     * address before disconnecting.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_dialog_close -> {
                dismiss()
            }

            R.id.btn_confirm -> {
                PenManager.getInstance().clearLastConnectedPenAddress()
                PenManager.getInstance().disconnectPen()
                dismiss()
            }
        }
    }

    /**
     * onDismiss runs for both cancel and dismiss, so this one unregister covers every way the
     * dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        RxBus.get().unregister(this)
    }
}
