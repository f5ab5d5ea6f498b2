/*
 * Lets the user pick a teaching mode before a quick-start or scheduled class. The action type from
 * start picks the title and, on next, the page launched: 0 leads to FastClassActivity, any other
 * value to PrepareClassActivity. selectedMode holds "mode_1v1" or "mode_1vn", updateModeSelection
 * repaints both cards from it, and the class page is started through a result launcher so this
 * page closes when that one returns RESULT_OK.
 */
package com.fennevex.valreto.ui.activity

import app.util.ViewClickListener
import app.util.DebouncedClickListener
import app.util.ToolbarHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity

/**
 * 教学模式选择页面（快速上课/预约开课共用）
 */
class TeachingModeActivity : BaseActivity(), ViewClickListener {

    companion object Navigator {
        fun start(context: Context, actionType: Int) {
            val intent = Intent(context, TeachingModeActivity::class.java)
            intent.putExtra("action_type", actionType)
            context.startActivity(intent)
        }
    }

    private var actionType = 0
    private lateinit var mTitle: String
    private var selectedMode = "mode_1v1"

    // 上课页面返回 RESULT_OK 时关闭本页
    private val fastClassActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Any other result, such as backing out of the class page, keeps this page open
                // for another choice.
                finish()
            }
        }

    override fun getLayoutId(): Int = R.layout.activity_teaching_mode
    
    override fun initViews() {
        // A missing extra gives 0, the quick-start case.
        actionType = intent.getIntExtra("action_type", 0)
        mTitle = if (actionType == 0) {
            getString(R.string.home_class_quick_start)
        } else {
            getString(R.string.home_course_scheduled)
        }

        ToolbarHelper.applyTitleOnly(this, mTitle)

        findViewById<LinearLayout>(R.id.ll_mode_1v1).setOnClickListener(DebouncedClickListener(findViewById(R.id.ll_mode_1v1), this))
        findViewById<LinearLayout>(R.id.ll_mode_1vN).setOnClickListener(DebouncedClickListener(findViewById(R.id.ll_mode_1vN), this))
        // 下一步按钮
        val btnNext = findViewById<MaterialButton>(R.id.btn_next)
        btnNext.setOnClickListener(DebouncedClickListener(btnNext, this))

        // Every initViews starts from the one-to-one mode, so both cards are painted once before
        // any click.
        selectedMode = "mode_1v1"
        updateModeSelection()
    }

    override fun setupListeners() {

    }

    private fun updateModeSelection() {
        // Both backgrounds are cleared first, then the selected card gets the selected shape and
        // the other the normal one.
        findViewById<LinearLayout>(R.id.ll_mode_1v1).background = null
        findViewById<LinearLayout>(R.id.ll_mode_1vN).background = null

        when (selectedMode) {
            "mode_1v1" -> {
                findViewById<LinearLayout>(R.id.ll_mode_1v1).setBackgroundResource(R.drawable.shape_course_module_bg_selected)
                findViewById<LinearLayout>(R.id.ll_mode_1vN).setBackgroundResource(R.drawable.shape_course_module_bg_normal)
            }
            "mode_1vn" -> {
                findViewById<LinearLayout>(R.id.ll_mode_1v1).setBackgroundResource(R.drawable.shape_course_module_bg_normal)
                findViewById<LinearLayout>(R.id.ll_mode_1vN).setBackgroundResource(R.drawable.shape_course_module_bg_selected)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_mode_1v1 -> {
                // A click on the card already selected changes nothing and skips the repaint.
                if (selectedMode != "mode_1v1") {
                    selectedMode = "mode_1v1"
                    updateModeSelection()
                }
            }
            R.id.ll_mode_1vN -> {
                // The view id is written ll_mode_1vN, but the mode string is lower case
                // "mode_1vn"; updateModeSelection and the next step compare against that
                // lower-case string.
                if (selectedMode != "mode_1vn") {
                    selectedMode = "mode_1vn"
                    updateModeSelection()
                }
            }
            R.id.btn_next -> {

                val modeTitle = when (selectedMode) {
                    "mode_1v1" -> getString(R.string.teaching_mode_1v1)
                    "mode_1vn" -> getString(R.string.teaching_mode_title_1vN)
                    else -> getString(R.string.teaching_mode_title_1vM)
                }
                // The launcher is a field, so it is registered while the activity is built, before
                // it is started, as registerForActivityResult requires.
                fastClassActivityLauncher.launch(
                    if (actionType == 0) {
                        FastClassActivity.createIntent(this, selectedMode, modeTitle)
                    } else {
                        PrepareClassActivity.createIntent(this, selectedMode, modeTitle)
                    }
                )
            }
        }
    }
}
