/*
 * Sets up a shared toolbar inside an activity: the title text, a back button that finishes the
 * activity, and in some methods the toolbar background. Each call looks the views up by id, so the
 * activity's content must already contain the title, back and toolbar views that the method uses.
 */
package app.util

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fennevex.valreto.R

object ToolbarHelper {

    fun applyTitleRes(
        activity: AppCompatActivity,
        @StringRes titleRes: Int,
        @ColorRes colorRes: Int = R.color.White
    ) {
        activity.findViewById<AppCompatTextView>(R.id.title).setText(titleRes)
        activity.findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            activity.finish()
        }
        // colorRes is applied as a background resource, so any drawable id would also work; if
        // none is passed, R.color.White is used.
        activity.findViewById<View>(R.id.toolbar).setBackgroundResource(colorRes)
    }

    fun applyTitle(activity: AppCompatActivity, title: String, @ColorRes colorRes: Int) {
        activity.findViewById<AppCompatTextView>(R.id.title).text = title
        activity.findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            activity.finish()
        }
        activity.findViewById<View>(R.id.toolbar).setBackgroundResource(colorRes)
    }

    /**
     * Leaves the toolbar background as it is.
     */
    fun applyTitleOnly(activity: AppCompatActivity, title: String) {
        activity.findViewById<AppCompatTextView>(R.id.title).text = title
        activity.findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            activity.finish()
        }
    }

    fun bindBackButton(activity: AppCompatActivity) {
        activity.findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            activity.finish()
        }
    }
}
