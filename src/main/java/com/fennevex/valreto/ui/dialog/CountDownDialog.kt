/*
 * Shows a dialog that cannot be cancelled and counts down five seconds, updating the confirm
 * button text once a second, then dismisses itself. Tapping the button dismisses it at once. Every
 * call to this class's dismiss also runs dismissCallback. The timer is kept in a field so
 * onDestroyView can cancel it, which stops onTick from calling requireView after the view is gone.
 */
package com.fennevex.valreto.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseDialogFragment

/**
 * 结课
 */
class CountDownDialog(private val dismissCallback: () -> Unit = {}) : BaseDialogFragment() {

    companion object {
        @JvmField
        val TAG: String = CountDownDialog::class.java.simpleName
    }
    private var timer: CountDownTimer? = null
    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    // The callback runs after super.dismiss, both from the timer's onFinish and from the button
    // click.
    override fun dismiss() {
        super.dismiss()
        dismissCallback()

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Colour value 0 is fully transparent, so only the inflated layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        // With isCancelable false, the back key cannot close the dialog, so only the timer or the
        // button does.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_countdown, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countDownTimer = object :CountDownTimer(
            5000L,
            1000L
        ){
            override fun onFinish() {
                dismiss()
            }

            // Integer division truncates, so a tick with 3999 ms left shows 3.
            override fun onTick(millisUntilFinished: Long) {
               requireView().findViewById<AppCompatTextView>(R.id.tv_confirm).text = getString(R.string.finish_class_all_confirm, millisUntilFinished/1000)
            }

        }.start()
        timer = countDownTimer

        requireView().findViewById<AppCompatTextView>(R.id.tv_confirm).setOnClickListener {
            // Cancelling first keeps onFinish from calling dismiss a second time, which would run
            // dismissCallback twice.
            countDownTimer.cancel()
            dismiss()
        }
    }
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()

    }
}
