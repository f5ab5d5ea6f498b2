/*
 * Offers Chinese and English as language choices and highlights the one matching
 * AppHelper.getLanguage(). Tapping a row passes its code to AppHelper.getCurrentLanguage. If the
 * tapped row is already the selected language, the screen simply closes. Otherwise the app
 * restarts from MainActivity in a fresh task.
 */
package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity

class LanguageSettingActivity : BaseActivity(), ViewClickListener {
    override fun getLayoutId(): Int = R.layout.activity_language_setting

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this,R.string.language_setting)
        val chineseLayout = findViewById<LinearLayout>(R.id.ll_language_chinese)
        chineseLayout.setOnClickListener(DebouncedClickListener(chineseLayout,this))
        val englishLayout = findViewById<LinearLayout>(R.id.ll_language_english)
        englishLayout.setOnClickListener(DebouncedClickListener(englishLayout,this))
        // If the stored code matches neither entry, selectedIndex stays -1 and no row is
        // highlighted.
        var lastLanguage = AppHelper.getLanguage()
        for(i in languageCodes.indices){
            if(lastLanguage == languageCodes[i]){
                selectedIndex = i
                highlightSelectedLanguage()
                break
            }
        }
    }

    /**
     * Only indexes 0 and 1 recolour a row, so -1 leaves both rows in their default colour.
     */
    private fun highlightSelectedLanguage() {
        when (selectedIndex) {
            0 -> findViewById<AppCompatTextView>(R.id.tv_language_chinese).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            1 -> findViewById<AppCompatTextView>(R.id.tv_language_english).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }
    /**
     * Holds -1 until initViews finds a matching code; afterwards it holds the index of the
     * language shown as current.
     */
    var selectedIndex = -1
    /**
     * The order is fixed: index 0 is Chinese and 1 is English, and onClick and
     * highlightSelectedLanguage use the same indexes.
     */
    var languageCodes = arrayOf("zh","en")

    override fun setupListeners() {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ll_language_chinese->{
                switchLanguage(0)
            }
            R.id.ll_language_english->{
                switchLanguage(1)
            }
        }
    }

    private fun switchLanguage(index: Int){
        AppHelper.getCurrentLanguage(languageCodes[index])
        // For example, with "en" stored, selectedIndex is 1, so tapping English just closes the
        // screen, while tapping Chinese restarts the app.
        if (selectedIndex == index){
            finish()
            return
        }
        AppHelper.getCurrentLanguage(languageCodes[index])
        // Restart from the main screen so the new language is applied everywhere
        val intent = Intent(this, MainActivity::class.java)
        // Together these flags clear every existing activity, so the back stack is rebuilt
        // starting at MainActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()

    }
}
