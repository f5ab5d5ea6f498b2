/*
 * Shows the details of one assessment record. The companion launcher packs an AssessBean into the
 * intent as a Parcelable under "class_bundle". initViews reads that bean back, sets the toolbar
 * title, loads the record's picture and fills in the name, creation date and phone. The click and
 * listener hooks are left empty.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.util.DateUtils
import app.util.ImageLoader
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.AssessBean
import kotlinx.android.synthetic.main.activity_assessment_details.*

class AssessDetailsActivity : BaseActivity(), ViewClickListener {

    private var layoutId: Int = R.layout.activity_assessment_details
    private var assessBean: AssessBean? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.assessment_detail)
        // The key must match the one written in start, because the cast expects the extra to be an
        // AssessBean.
        assessBean = intent.getParcelableExtra<Parcelable>("class_bundle") as AssessBean

        assessBean?.let {
            ImageLoader.instance.loadImage(this, it.picUrl, this.iv_work_pic)
            this.tv_nick_name.text = it.name
            // createTime is treated as seconds and multiplied into milliseconds before formatting,
            // so 86400 becomes 86400000 ms.
            this.tv_create_time.text = DateUtils.formatDate(it.createTime.toLong() * 1000, "yyyy-MM-dd")
            this.tv_phone_num.text = it.phone
        }
    }

    override fun setupListeners() {
    }

    override fun onClick(v: View?) {
    }

    companion object Launcher {

        /**
         * Wraps the bean in a Bundle under the same "class_bundle" key that initViews reads.
         */
        fun start(context: Context, assessBean: AssessBean) {
            val intent = Intent(context, AssessDetailsActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("class_bundle", assessBean)
            intent.putExtras(bundle)
            context.startActivity(intent)

        }
    }
}
