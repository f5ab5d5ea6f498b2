/*
 * Serves Glide an image as an InputStream, fetched synchronously from
 * OssFileManager.instance.downLoad and reported as remote data. The stream is kept in a field so
 * that cleanup can close it once Glide is done with it.
 */
package com.fennevex.valreto.oss

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher

import androidx.annotation.NonNull

import java.io.InputStream

public class AliyunOSSDataFetcher(private val imageUri: String) :
    DataFetcher<InputStream> {
    private var stream: InputStream? = null

    override fun cleanup() {
        runCatching { stream?.close() }
        stream = null
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<InputStream> {
        // 返回为加载数据的类型
        return InputStream::class.java
    }

    @NonNull
    override fun getDataSource(): DataSource {
        // 返回是否为远程加载
        return DataSource.REMOTE
    }

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in InputStream>
    ) {
        // 获取oss返回中的数据流, 并传递给callback
        val inputStream = OssFileManager.instance.downLoad(imageUri)
        // The stream is stored before the null check. A null result reaches Glide as a load
        // failure carrying a NullPointerException.
        stream = inputStream
        if(inputStream!=null)
            callback.onDataReady(inputStream)
        else
            callback.onLoadFailed( NullPointerException())
    }
}
