package com.fennevex.valreto.oss

import OooO0o.OooO0O0.OooO00o.OooO0oo_2
import OooO0o.OooO0O0.OooO00o.OooOOOO.OooOOO.OooO0Oo_2
import OooO0o.OooO0O0.OooO00o.OooOOOO.OooO00o

import androidx.annotation.NonNull

import java.io.InputStream

public class AliyunOSSDataFetcher(private val imageUri: String) :
    OooO0Oo_2<InputStream> {
    override fun cleanup() {
    }

    override fun cancel() {
    }

    /**
     * Must match the type parameter of the fetcher.
     */
    override fun getDataClass(): Class<InputStream> {
        // 返回为加载数据的类型
        return InputStream::class.java
    }

    @NonNull
    override fun getDataSource(): OooO00o {
        // 返回是否为远程加载
        return OooO00o.REMOTE
    }

    override fun loadData(
        priority: OooO0oo_2,
        callback: OooO0Oo_2.OooO00o<in InputStream>
    ) {
        // 获取oss返回中的数据流, 并传递给callback
        val inputStream = OssFileManager.getInstance().downLoad(imageUri)
        // A missing stream is reported as a NullPointerException failure, so the load fails rather
        // than handing on null.
        if(inputStream!=null)
            callback.OooO00o(inputStream)
        else
            callback.OooO00o( NullPointerException())
    }
}
