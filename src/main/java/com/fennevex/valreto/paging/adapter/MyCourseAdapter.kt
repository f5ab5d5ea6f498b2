/*
 * Binds paged course cards showing a cover image, the course name and a character count. A tap
 * hands five course fields to the caller, and DIFF_CALLBACK keys rows by courseId.
 */
package com.fennevex.valreto.paging.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.model.CourseBean

class MyCourseAdapter(
    retryCallback: () -> Unit,
    private val onItemClickListener: (String, Int, Int, String, String) -> Unit
) : BasePagingAdapter<CourseBean>(DIFF_CALLBACK, retryCallback) {

    companion object {
        /**
         * Rows match by courseId, and content is compared with ==.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CourseBean>() {
            override fun areItemsTheSame(oldCourse: CourseBean, newCourse: CourseBean): Boolean =
                oldCourse.courseId == newCourse.courseId

            override fun areContentsTheSame(oldCourse: CourseBean, newCourse: CourseBean): Boolean =
                oldCourse == newCourse
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_my_course
    }

    override fun bindItem(holder: ViewHolder, bean: CourseBean, position: Int) {
        ImageLoader.loadImage(context, bean.bgUrl, holder.findView(R.id.iv_course) as ImageView)

        //课程名称
        holder.setText(R.id.tv_course_name, bean.courseName)
        // The count is appended directly to the localized label string, with no format
        // placeholder.
        holder.setText(R.id.tv_char_num, context.getString(R.string.course_list_course_num) + bean.charNum)

        //点击回调(课程ID、状态、类型、图片、视频)
        holder.getConvertView().setOnClickListener {
            // The arguments go in the order courseId, status, type, courseImg and courseVideo,
            // matching the callback's String, Int, Int, String, String signature.
            onItemClickListener.invoke(bean.courseId, bean.status, bean.type, bean.courseImg, bean.courseVideo)
        }
    }

}
