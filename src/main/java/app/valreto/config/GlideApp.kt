package app.valreto.config

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point for image loads. Glide's annotation processor would generate this class from
 * CustomAppGlideModule; it is written here instead and hands on to Glide.with.
 */
object GlideApp {

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
