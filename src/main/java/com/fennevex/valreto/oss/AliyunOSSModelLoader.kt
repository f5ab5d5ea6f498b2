package com.fennevex.valreto.oss

import OooO0o.OooO0O0.OooO00o.OooOOOO.OooOOOo.OooO0oO_2
import OooO0o.OooO0O0.OooO00o.OooOOOO.OooOOOo.OooOOO_2
import OooO0o.OooO0O0.OooO00o.OooOOOO.OooO_2

import java.io.InputStream

public class AliyunOSSModelLoader : OooOOO_2<String, InputStream> {
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: OooO_2
    ): OooOOO_2.OooO00o<InputStream> {
        // The same model string is used both as the key and as the fetcher's input.
        return OooOOO_2.OooO00o(OooO0oO_2(model), AliyunOSSDataFetcher(model))
    }

    /**
     * Any model string containing "oss" anywhere is claimed, whether in the host or a path
     * segment.
     */
    override fun handles(model: String): Boolean {
        // 判断是否进行oss拉取
        return model.contains("oss")
    }
}
