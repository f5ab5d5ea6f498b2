/*
 * Binds paged study report records into rows that show a character name and four average scores.
 * Each score is turned into a level label and a matching background. The name comes from charName,
 * or is cut out of textName when charName is empty. Rows are matched across pages by homeworkId.
 */
package com.fennevex.valreto.paging.adapter

import androidx.recyclerview.widget.DiffUtil
import com.fennevex.valreto.R
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.model.StudyReportRecordBean

class StudyReportAdapter(retryCallback: () -> Unit) :
    BasePagingAdapter<StudyReportRecordBean>(diffCallback, retryCallback) {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<StudyReportRecordBean>() {
            override fun areItemsTheSame(
                oldBean: StudyReportRecordBean,
                newBean: StudyReportRecordBean
            ): Boolean {
                return oldBean.homeworkId == newBean.homeworkId
            }

            override fun areContentsTheSame(
                oldBean: StudyReportRecordBean,
                newBean: StudyReportRecordBean
            ): Boolean {
                return oldBean == newBean
            }
        }
    }

    override fun bindItem(holder: ViewHolder, bean: StudyReportRecordBean, position: Int) {
        if (bean.charName.isEmpty()) {//从textName中提取文字
            // The split uses the full-width colon, so text with only an ASCII colon stays in one
            // piece.
            val nameSplit = bean.textName.split("：")
            if (nameSplit.size >= 2) {
                if (bean.textName.contains("阿拉伯数字")) {
                    // When textName contains that marker, the first five characters of the part
                    // after the colon are also dropped.
                    holder.setText(R.id.tvCharName, nameSplit[1].substring(5, nameSplit[1].length))
                } else {
                    // Only the second piece is shown, so for "A：B：C" the row shows "B".
                    holder.setText(R.id.tvCharName, nameSplit[1])
                }
            } else {
                // Without a full-width colon, the whole textName is shown.
                holder.setText(R.id.tvCharName, bean.textName)
            }
        } else {
            holder.setText(R.id.tvCharName, bean.charName)
        }

        // Each score goes through both mappers, whose bands match, so a label and its background
        // always name the same level.
        holder.setTextRes(R.id.tvAvgBihuaNum, getLevelText(bean.avgBihuaNum))
        holder.setBackgroundRes(R.id.tvAvgBihuaNum, getLevelDrawable(bean.avgBihuaNum))

        holder.setTextRes(R.id.tvAvgOrder, getLevelText(bean.avgOrder))
        holder.setBackgroundRes(R.id.tvAvgOrder, getLevelDrawable(bean.avgOrder))

        holder.setTextRes(R.id.tvAvgJiegou, getLevelText(bean.avgJiegou))
        holder.setBackgroundRes(R.id.tvAvgJiegou, getLevelDrawable(bean.avgJiegou))

        holder.setTextRes(R.id.tvAvgLen, getLevelText(bean.avgLen))
        holder.setBackgroundRes(R.id.tvAvgLen, getLevelDrawable(bean.avgLen))

    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_study_report
    }

    /**
     * Returns a string resource id rather than text; bindItem passes it to setTextRes.
     */
    fun getLevelText(num: Int): Int {
        // Bands are inclusive: 0–20 gives level_4, 21–50 gives level_3, 51–70 gives level_2, and
        // 71–100 gives level_1, so 65 maps to level_2. Scores outside 0–100 get level_1, as in
        // getLevelDrawable.
        return when (num) {
            in 0..20 -> R.string.report_level_4
            in 21..50 -> R.string.report_level_3
            in 51..70 -> R.string.report_level_2
            in 71..100 -> R.string.report_level_1
            else -> R.string.report_level_1
        }
    }

    /**
     * Uses the same bands as getLevelText, so 65 gives the level_2 shape, and -5 or 120 give the
     * level_1 shape.
     */
    fun getLevelDrawable(num: Int): Int {
        return when (num) {
            in 0..20 -> R.drawable.shape_report_record_level_4
            in 21..50 -> R.drawable.shape_report_record_level_3
            in 51..70 -> R.drawable.shape_report_record_level_2
            in 71..100 -> R.drawable.shape_report_record_level_1
            else -> R.drawable.shape_report_record_level_1
        }
    }
}
