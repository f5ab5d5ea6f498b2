/*
 * Shows paged classroom sessions with day, month, start–end time, id, name, status text and a mode
 * icon, and passes the whole ClassroomInfo on tap. startTime and endTime are multiplied by 1000
 * before being formatted. Whether a row gets the date header depends on comparing its start day
 * with the previous item's day, read back from the paged list with getItem.
 */
package com.fennevex.valreto.paging.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import app.util.DateUtils
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.model.ClassroomInfo

class CurrentCourseAdapter(
    retryCallback: () -> Unit,
    private val onItemClickListener: (ClassroomInfo) -> Unit
) : BasePagingAdapter<ClassroomInfo>(
    diffCallback = CurrentCourseAdapter.diffCallback,
    retryCallback = retryCallback
) {
    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ClassroomInfo>() {
            override fun areItemsTheSame(oldItem: ClassroomInfo, newItem: ClassroomInfo) = oldItem.classroomId == newItem.classroomId
            override fun areContentsTheSame(oldItem: ClassroomInfo, newItem: ClassroomInfo) = oldItem == newItem
        }
    }

    override fun getItemLayoutId(): Int = R.layout.item_current_course

    override fun bindItem(holder: BasePagingAdapter.ViewHolder, item: ClassroomInfo, position: Int) {
        // Example: a startTime of 90 becomes 90000 before formatting.
        val startTime = item.startTime.toLong() * 1000
        val endTime = item.endTime.toLong() * 1000

        val timeStart = DateUtils.formatDate(startTime, "HH:mm")
        val timeEnd = DateUtils.formatDate(endTime, "HH:mm")

        // Row 0, and any row whose start day differs from the previous row's, calls setGone with
        // true; a row on the same day as the row above calls it with false.
        if (position == 0) {
            holder.setGone(R.id.date_layout,true)
        } else {
            val preDate = DateUtils.formatDate(startTime, "yyyy-MM-dd")
            // The !! requires the previous position to hold a loaded item.
            val previousData = getItem(position - 1)!!
            val preTime = previousData.startTime.toLong() * 1000
            // Only the yyyy-MM-dd part is compared, so two sessions at different hours on the same
            // day count as one day.
            if (preDate.equals(DateUtils.formatDate(preTime, "yyyy-MM-dd"))) {
                holder.setGone(R.id.date_layout,false)
            } else {
                holder.setGone(R.id.date_layout,true)
            }
        }
        holder.setText(R.id.date_day, DateUtils.formatDay(startTime))
        holder.setText(R.id.date_month, DateUtils.formatMonth(startTime))
        holder.setText(R.id.time, context.getString(R.string.course_start_and_end_time, timeStart, timeEnd))
        holder.setText(R.id.course_id, item.classroomId)
        holder.setText(R.id.course_name, item.classroomName)
        // Status 1 shows the in-progress text; 0 and every other value show the wait-to-start
        // text.
        holder.setText(R.id.course_state, if (item.classroomStatus == 0)
            context.getString(R.string.home_course_wait_start)
        else if (item.classroomStatus == 1)
            context.getString(R.string.home_course_processing)
        else
            context.getString(R.string.home_course_wait_start))
        // Mode 1 picks the multiple icon, 2 the public icon, and any other value, including 0, the
        // single icon.
        val classMode: Int = when (item.classroomMode) {
            1 -> R.mipmap.class_mode_multiple
            2 -> R.mipmap.class_mode_public
            else -> R.mipmap.class_mode_single
        }
        ImageLoader.loadWithOptions(context, classMode, holder.findView(R.id.course_mode) as ImageView)

        // Hands over the whole ClassroomInfo bound to this row, with the listener reset on every
        // bind so recycled rows report their current item.
        holder.itemView.setOnClickListener{
            onItemClickListener.invoke(item)
        }
    }
}
