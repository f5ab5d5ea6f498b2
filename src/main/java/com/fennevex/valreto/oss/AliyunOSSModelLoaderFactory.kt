/*
 * Gives Glide a new AliyunOSSModelLoader on each build call, and the loader holds no state for
 * teardown to release.
 */
package com.fennevex.valreto.oss

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import java.io.InputStream

public class AliyunOSSModelLoaderFactory : ModelLoaderFactory<String, InputStream> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
        // 构建ModelLoader
        return AliyunOSSModelLoader()
    }

    override fun teardown() {
    }
}
