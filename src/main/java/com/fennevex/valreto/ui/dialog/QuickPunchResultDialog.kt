/*
 * Shows the star, trophy, average-score and comment values given to its constructor. The commit
 * button passes a PunchResult handle to punchResultListener. The dialog closes only when the
 * listener calls complete(true) while the dialog is still added. complete(false) leaves it open so
 * the user can commit again.
 */
package com.fennevex.valreto.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.google.android.material.button.MaterialButton

/**
 * 一键打卡结果弹窗：显示小红花、奖杯、平均分和评语，点击提交后交给 punchResultListener 提交作业
 */
class QuickPunchResultDialog(
    private val starNum: Int = 0,  // 小红花数
    private val trophyNum: Int = 0,  // 奖杯数
    private val averageScore: Int = 0,  // 平均分
    private val comment: String = "",  // 评语
    type: Int = 0,  // 作业类型，0：字帖
    private val punchResultListener: PunchResultListener = PunchResultListener {}  // 提交回调
) : RyBaseDialogFragment(), View.OnClickListener {

    /**
     * 提交回调，提交成功后调用 result.complete(true) 关闭弹窗
     */
    fun interface PunchResultListener {
        fun onResult(result: PunchResult)
    }

    // The handle lets the listener finish its work asynchronously and report back later.
    interface PunchResult {
        fun complete(success: Boolean)
    }

    override fun getLayoutId(): Int = R.layout.dialog_quick_punch_result

    override fun initView() {
        // The average score is formatted as a string argument, while the star and trophy counts go
        // to their format strings as Ints.
        requireView().findViewById<AppCompatTextView>(R.id.tv_punch_average_score).text =
            getString(R.string.report_average_score, averageScore.toString())
        requireView().findViewById<AppCompatTextView>(R.id.tv_punch_star_num).text =
            getString(R.string.quick_punch_star_num, starNum)
        requireView().findViewById<AppCompatTextView>(R.id.tv_punch_trophy_num).text =
            getString(R.string.quick_punch_trophy_num, trophyNum)
        requireView().findViewById<AppCompatTextView>(R.id.tv_punch_comment).text = comment
        requireView().findViewById<MaterialButton>(R.id.btn_punch_commit).setOnClickListener(this)
    }

    // Nothing is loaded, since every shown value comes from the constructor.
    override fun loadData() {}

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_punch_commit -> {
                // Each tap calls the listener again with a new handle.
                punchResultListener.onResult(object : PunchResult {
                    override fun complete(success: Boolean) {
                        // The isAdded check keeps a late complete call from dismissing a fragment
                        // that is already gone. dismissAllowingStateLoss still works after the
                        // state has been saved.
                        if (success && isAdded) dismissAllowingStateLoss()
                    }
                })
            }
        }
    }

    // The class's simple name is the fragment tag.
    fun showDialog(fm: FragmentManager) {
        show(fm, TAG)
    }

    companion object {
        val TAG = QuickPunchResultDialog::class.java.simpleName
    }
}
