/*
 * Shows a paged list of courses where each CourseBean row gets its background image, course name
 * and grade name. A tap on a row hands only that course's courseId to the caller.
 */
package com.fennevex.valreto.paging.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.model.CourseBean

class AllCourseAdapter(
    retryCallback: () -> Unit,
    private val onItemClickListener: (courseId: String) -> Unit
) : BasePagingAdapter<CourseBean>(
    diffCallback = AllCourseAdapter.diffCallback,
    retryCallback = retryCallback
) {

    companion object {
        /**
         * Rows count as the same item when courseId matches and are rebound only when the beans
         * differ by ==. A course whose name changes keeps its row position but gets fresh text.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<CourseBean>() {
            override fun areItemsTheSame(oldItem: CourseBean, newItem: CourseBean) = oldItem.courseId == newItem.courseId
            override fun areContentsTheSame(oldItem: CourseBean, newItem: CourseBean) = oldItem == newItem
        }
    }

    override fun getItemLayoutId(): Int = R.layout.item_all_course

    override fun bindItem(holder: BasePagingAdapter.ViewHolder, item: CourseBean, position: Int) {
        ImageLoader.loadImage(context, item.bgUrl, holder.findView(R.id.iv_course) as ImageView)
        holder.setText(R.id.tv_course_name, item.courseName)
        holder.setText(R.id.tv_grade_name, item.gradeName)

        // The listener is set again on every bind, so a recycled row reports the courseId of the
        // item it now shows, not of one it showed earlier.
        holder.getConvertView().setOnClickListener{
            onItemClickListener.invoke(item.courseId)
        }
    }
}
