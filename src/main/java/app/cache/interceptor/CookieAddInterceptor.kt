/*
 * Sets a JSON content type on every request. It adds a Cookie header only when the full URL
 * contains one of EndpointConfig.collectPaths, using the value stored under the request's host;
 * with no match, an empty host or an empty stored value, no cookie is sent.
 */
package app.cache.interceptor

import app.valreto.config.EndpointConfig
import app.util.Preference
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 请求时将cook通过header拼接在header中,用于登录情况
 */
class CookieAddInterceptor : Interceptor {
	
	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		
		val request = chain.request()
		val newBuild = request.newBuilder()
		newBuild.header("Content-type", "application/json; charset=utf-8")
		
		val host = request.url.host
		val url = request.url.toString()
		var path: String? = null
		
		/** 若请求的url中没有添加到白名单中的path则不添加cookie */
		val collectPaths = EndpointConfig.collectPaths
		for (collectPath in collectPaths) {
			// Substring match on the whole URL, query included; the first listed path that matches
			// wins.
			if (url.contains(collectPath)) {
				path = collectPath
				break
			}
		}
		
		if (host.isNotEmpty() && !path.isNullOrEmpty()) {
			val spHost by Preference(host, "")
			if (spHost.isNotEmpty()) {
				newBuild.header("Cookie", spHost)
			}
		}
		
		return chain.proceed(newBuild.build())
	}
}
