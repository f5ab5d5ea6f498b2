/*
 * Routes string models that contain "oss" to AliyunOSSDataFetcher, using a GlideUrl of the same
 * string as the cache key.
 */
package com.fennevex.valreto.oss

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader

import java.io.InputStream

public class AliyunOSSModelLoader : ModelLoader<String, InputStream> {
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(GlideUrl(model), AliyunOSSDataFetcher(model))
    }

    /**
     * The match is a substring test anywhere in the model string, so any path containing "oss" is
     * claimed.
     */
    override fun handles(model: String): Boolean {
        // 判断是否进行oss拉取
        return model.contains("oss")
    }
}
