/*
 * Shows the study-record screen with a no-network panel: setupListeners makes the panel visible
 * when there is no network, and the debounced retry button hides it only once the network is back,
 * so a retry while still offline leaves it shown.
 */
package com.fennevex.valreto.ui.activity

import app.util.DebouncedClickListener
import app.util.ToolbarHelper
import app.util.ViewClickListener
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import app.util.NetworkHelper

/**
 * 学习记录页面
 */
class StudyRecordActivity : BaseActivity(), ViewClickListener {
    
    
    override fun getLayoutId(): Int = R.layout.activity_study_record
    
    /**
     * The retry button goes through DebouncedClickListener, which hands the click back to this
     * activity's onClick.
     */
    override fun initViews() {
        
        // 应用Title
        ToolbarHelper.applyTitleRes(this, R.string.study_record)
        
        // 重试按钮
        val btnRetry = findViewById<MaterialButton>(R.id.btn_retry)
        btnRetry.setOnClickListener(DebouncedClickListener(btnRetry, this))
    }
    
    override fun setupListeners() {
        
        // 检查网络状态
        if (!NetworkHelper.isNetworkAvailable(this)) {
            findViewById<ConstraintLayout>(R.id.layout_no_network).visibility = View.VISIBLE
        }
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_retry -> {
                if (NetworkHelper.isNetworkAvailable(this)) {
                    findViewById<ConstraintLayout>(R.id.layout_no_network).visibility = View.GONE
                }
            }
        }
    }
    
}
