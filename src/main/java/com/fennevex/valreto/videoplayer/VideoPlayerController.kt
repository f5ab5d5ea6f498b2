/*
 * Video controller that keeps the base class's default components but hides the share button on
 * the completion view.
 */
package com.fennevex.valreto.videoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.fennevex.valreto.R
import com.yc.video.ui.view.BasisVideoController
import com.yc.video.ui.view.CustomCompleteView

class VideoPlayerController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasisVideoController(context, attrs, defStyleAttr) {

    override fun addDefaultControlComponent(tip: String?) {
        super.addDefaultControlComponent(tip)
        // Only the first CustomCompleteView among the registered components is changed; the loop
        // stops there.
        for (item in mControlComponents.keys) {
            if (item is CustomCompleteView) {
                item.findViewById<View>(R.id.ll_share).visibility = View.GONE
                break
            }
        }
    }
}
