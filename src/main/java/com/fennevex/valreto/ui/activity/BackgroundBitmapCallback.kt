/*
 * Scales a loaded bitmap to the StrokeView's current size and sets it as the current page
 * background, then ends the cache.
 */
package com.fennevex.valreto.ui.activity

import android.graphics.Bitmap
import com.weldadex.lib.pen.ui.view.StrokeView

/**
 * 背景图加载完成回调：按 StrokeView 尺寸缩放后设为当前页背景，再调用 endCache
 */
internal class BackgroundBitmapCallback(
    private val strokeView: StrokeView
) : Function1<Bitmap?, Unit> {
    override fun invoke(bitmap: Bitmap?) {
        strokeView.currentPageView?.let {
            if (bitmap != null) it.bgWrite = Bitmap.createScaledBitmap(bitmap, strokeView.getWidth(), strokeView.getHeight(), true)
        }
        // Runs even when the bitmap or the current page is null.
        strokeView.endCache()
    }
}
