/*
 * Registers Glide loaders for the app. A loader from AliyunOSSModelLoaderFactory is prepended for
 * String models that produce an InputStream, so Glide tries it before its default String loaders.
 * An HttpGlideUrlLoader factory is appended for GlideUrl models, after any loaders already
 * registered.
 */
package com.fennevex.valreto

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import com.fennevex.valreto.oss.AliyunOSSModelLoaderFactory
import java.io.InputStream

/**
 * Found through com.bumptech.glide.GeneratedAppGlideModuleImpl (what Glide's annotation processor
 * would generate); an app may have only one AppGlideModule.
 */
@GlideModule
class CustomAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        registry.prepend(String::class.java, InputStream::class.java, AliyunOSSModelLoaderFactory())
        registry.append(GlideUrl::class.java,InputStream::class.java, HttpGlideUrlLoader.Factory())
    }
}
