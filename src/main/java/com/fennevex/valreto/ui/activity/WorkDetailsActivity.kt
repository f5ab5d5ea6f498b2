/*
 * Shows one homework entry read from a HomeWorkBean passed in the launch intent. start() packs the
 * bean into the extras under "class_bundle", and initViews() reads it back under the same key.
 * initViews() then fills the title area, work image, author avatar and name, date, flower count,
 * trophy bar and review text. The listener and click methods are empty, so the screen only
 * displays the entry.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatTextView
import app.util.DateUtils
import app.util.ImageLoader
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.views.StandardTextView

class WorkDetailsActivity: BaseActivity(), ViewClickListener {

    companion object {
        /**
         * This is how the screen is meant to be opened. initViews() casts the "class_bundle" extra
         * to HomeWorkBean without a null check, so a launch without that extra fails at the cast.
         */
        fun start(context: Context, bean: HomeWorkBean) {
            val intent = Intent(context, WorkDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("class_bundle", bean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    private var work: HomeWorkBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_work_details
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.work_detail)
        val bundle = intent.getParcelableExtra<Parcelable>("class_bundle") as HomeWorkBean
        work = bundle
        work?.let {
            val courseType = it.courseType
            // Course type 2 hides the single-character block. For any other type, an empty
            // charName shows the split text name, and a non-empty one shows the character in the
            // StandardTextView.
            if (courseType == 2) {
                findViewById<FrameLayout>(R.id.layout_word).visibility = View.GONE
            } else {
                if (it.charName.isEmpty()) {
                    findViewById<FrameLayout>(R.id.layout_word).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_text_name).visibility = View.VISIBLE
                    // Splits on the full-width colon, so "A：B" gives first "A" and second "B".
                    // With no colon the whole name goes first and the second line is empty,
                    // because split always returns at least one element.
                    val text = it.textName.split("：")
                    findViewById<AppCompatTextView>(R.id.tv_text_name_first).text = text[0]
                    findViewById<AppCompatTextView>(R.id.tv_text_name_second).text = text.getOrElse(1) { "" }
                } else {
                    findViewById<LinearLayout>(R.id.layout_text_name).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_word).visibility = View.VISIBLE
                    findViewById<StandardTextView>(R.id.tv_word).text = it.charName
                }
            }
            ImageLoader.loadImage(this, it.imageUrl, findViewById(R.id.iv_work_pic))
            // The female default drawable is passed only when the head URL is missing and gender
            // is 2. Every other case passes headUrl, with the male default as the fallback.
            if (it.headUrl.isEmpty() && it.gender == 2) {
                ImageLoader.loadPlaceholder(
                    this,
                    R.drawable.ic_avatar_default_male,
                    R.drawable.ic_avatar_default_female,
                    findViewById(R.id.iv_avatar)
                )
            } else {
                ImageLoader.loadPlaceholder(
                    this,
                    R.drawable.ic_avatar_default_male,
                    it.headUrl,
                    findViewById(R.id.iv_avatar)
                )
            }
            if (it.name.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_nick_name).setText(R.string.nickname_default)
            } else {
                findViewById<AppCompatTextView>(R.id.tv_nick_name).text = it.name
            }
            // hwTime is treated as seconds and multiplied by 1000 to get milliseconds, so 86400
            // becomes 86400000 before it is formatted.
            findViewById<AppCompatTextView>(R.id.tv_create_time).text = DateUtils.formatDate(it.hwTime.toLong() * 1000, "yyyy-MM-dd")
            findViewById<AppCompatTextView>(R.id.tv_flowers_count).text = it.starNum
            val fontPath = "fonts/FunCuteJelly.ttf"
            val typeFace = Typeface.createFromAsset(this.assets, fontPath)// 根据字体路径创建一个Typeface
            findViewById<AppCompatTextView>(R.id.tv_flowers_count).typeface = typeFace // 将创建的Typeface设置给文本控件
            // The trophy bar stays as laid out unless the count is exactly 0, in which case it is
            // removed from the layout.
            if (it.trophyNum.toInt() == 0) {
                findViewById<RatingBar>(R.id.work_trophy).visibility = View.GONE
            }
            findViewById<AppCompatTextView>(R.id.tv_reviews).text = it.comment
        }
    }

    override fun setupListeners() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
