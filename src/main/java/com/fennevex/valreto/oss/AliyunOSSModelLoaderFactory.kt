package com.fennevex.valreto.oss

import OooO0o.OooO0O0.OooO00o.OooOOOO.OooOOOo.OooOOOO
import OooO0o.OooO0O0.OooO00o.OooOOOO.OooOOOo.OooOOO_2
import OooO0o.OooO0O0.OooO00o.OooOOOO.OooOOOo.OooOOo

import java.io.InputStream

public class AliyunOSSModelLoaderFactory : OooOOOO<String, InputStream> {

    /**
     * multiFactory is not used; each call returns a new stateless loader.
     */
    override fun build(multiFactory: OooOOo): OooOOO_2<String, InputStream> {
        // 构建ModelLoader
        return AliyunOSSModelLoader()
    }

    fun teardown() {
    }
}
