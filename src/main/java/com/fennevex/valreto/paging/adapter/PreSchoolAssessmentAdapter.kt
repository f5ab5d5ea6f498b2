/*
 * Binds paged assessment records into list rows, each showing a photo, a shortened child name, a
 * creation date and a phone number. The companion diff callback tells paging which rows changed. A
 * tap anywhere on a row hands its bean to the click callback passed in by the owner.
 */
package com.fennevex.valreto.paging.adapter

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import app.util.AppHelper
import app.util.DateUtils
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonPagingAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.model.AssessBean

class PreSchoolAssessmentAdapter(
    val context: Context,
    retryCallback: () -> Unit,
    private val onItemClickListener: (AssessBean) -> Unit
) : CommonPagingAdapter<AssessBean>(diffCallback, retryCallback) {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<AssessBean>() {
            override fun areItemsTheSame(oldBean: AssessBean, newBean: AssessBean): Boolean {
                // Two records with the same createTime count as one item, so different records
                // that share a timestamp are treated as the same row.
                return oldBean.createTime == newBean.createTime
            }

            override fun areContentsTheSame(oldBean: AssessBean, newBean: AssessBean): Boolean {
                return oldBean == newBean
            }
        }
    }

    override fun convert(holder: ViewHolder, bean: AssessBean, position: Int) {
        ImageLoader
            .loadImage(context, bean.picUrl, holder.getView(R.id.iv_image) as ImageView)
        holder.setText(R.id.tv_child_name, AppHelper.truncate(bean.name, 4))
        holder.setText(
            R.id.tv_hw_time,
            DateUtils.formatDate(bean.createTime.toLong() * 1000, "yyyy-MM-dd")
        )
        holder.setText(R.id.tv_phone,bean.phone)
        holder.mConvertView.setOnClickListener {
            onItemClickListener(bean)
        }
    }

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_pre_school_assessment
    }
}
