/*
 * Sends Glide requests through GlideApp to put an image into an ImageView or to hand a decoded
 * Bitmap to a callback. Each method builds a fresh request from the given Context, and the methods
 * share no state. Only loadBitmap checks whether an Activity is still alive before loading.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.pen.time.TimeSource
import app.valreto.config.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey

object ImageLoader {

    /** For callers that reach the loader through an instance. */
    val instance: ImageLoader
        get() = this

    /**
     * The same resId is shown while the request runs and again if it fails, so a failed load still
     * leaves the placeholder in the view.
     */
    fun loadPlaceholder(context: Context, resId: Int, model: Any?, view: ImageView) {
        GlideApp.with(context).load(model).centerCrop()
            .placeholder(resId).error(resId).into(view)

    }

    fun loadWithOptions(context: Context, model: Any?, view: ImageView) {

        // Clearing the view first cancels any request still pending on it, so an older, slower
        // load cannot overwrite this one.
        GlideApp.with(context).clear(view)
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        // The signature adds the value from TimeSource.INSTANCE.currentTime() to the cache key, so
        // an entry cached under a different value is not reused. DiskCacheStrategy.ALL still
        // writes both source and transformed data to disk.
        GlideApp.with(context).load(model)
            .signature(ObjectKey(TimeSource.INSTANCE.currentTime()))
            .transition(DrawableTransitionOptions().crossFade())
            .apply(requestOptions)
            .into(view)
    }

    /**
     * The callback gets the Bitmap on success and null on failure. onLoadCleared does nothing, so
     * the callback is never told when Glide takes the resource back.
     */
    fun loadBitmap(context: Context, model: Any?, function: (Bitmap?) -> Unit) {
        if (context is Activity) {
            // This load is bound to a live Activity, because Glide rejects loads for a destroyed
            // Activity. A finishing or destroyed Activity gets no load and no callback.
            if (!isActivityDestroyed(context)) {
                GlideApp.with(context).asBitmap().load(model).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        function.invoke(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        function.invoke(null)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}

                })
            }
            // Returning here keeps an Activity off the unchecked path below, even when the
            // liveness check skipped the load.
            return
        }

        // Any other Context loads without a liveness check.
        GlideApp.with(context).asBitmap().load(model).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                function.invoke(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                function.invoke(null)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })

    }

    fun loadImage(context: Context, model: Any?, view: ImageView) {
        GlideApp.with(context).load(model).into(view)
    }

    /**
     * A null Activity counts as destroyed. isFinishing also catches an Activity that is closing
     * but not yet destroyed.
     */
    private fun isActivityDestroyed(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed

}
