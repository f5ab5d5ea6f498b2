/*
 * After the response arrives, for URLs containing user/login or user/register, merges all
 * set-cookie headers with EndpointConfig.mergeTags and passes the URL, host and merged string to
 * EndpointConfig.registerEntries. The response itself is returned unchanged.
 */
package app.cache.interceptor

import app.valreto.config.EndpointConfig
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 登录或注册请求返回的set-cookie信息在这里保存
 */
class CookieSaveInterceptor : Interceptor {
	
	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val response = chain.proceed(request)
		val requestUrl = request.url.toString()
		val host = request.url.host
		if ((requestUrl.contains("user/login") || requestUrl.contains("user/register"))) {
			if (response.headers("set-cookie").isNotEmpty()) {
				val cookies = response.headers("set-cookie")
				val cookieStr: String = EndpointConfig.mergeTags(cookies)
				EndpointConfig.registerEntries(requestUrl, host, cookieStr)
			}
		}
		return response
	}
}
