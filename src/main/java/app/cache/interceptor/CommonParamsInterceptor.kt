/*
 * Adds two fixed common parameters, appId and serVer, to each outgoing request: as query
 * parameters on GET and as extra form fields on POST requests whose body is a FormBody. intercept
 * picks the path by HTTP method, and passes any other method, or a POST with a non-form body,
 * through unchanged.
 */
package app.cache.interceptor

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class CommonParamsInterceptor : Interceptor {
	
	/**
	 * 给Get的url添加公共参数
	 */
	fun addParamsToUrl(request: Request): Request {
		val urlBuilder = request.url.newBuilder()
		// addQueryParameter appends, so a URL that already has appId or serVer ends up carrying
		// both values.
		urlBuilder.addQueryParameter("appId", "118022501")
		urlBuilder.addQueryParameter("serVer", "2.4.2")
		val url = urlBuilder.build()
		val requestBuilder = request.newBuilder()
		requestBuilder.url(url)
		return requestBuilder.build()
	}
	
	/**
	 * 给Post的url携带公共参数
	 */
	fun addParamsToForm(request: Request): Request {
		val oldRequestBody = request.body
		if (oldRequestBody is FormBody) {
			val formBodyBuilder = FormBody.Builder()
			// FormBody can't be edited, so every old field is copied in order and the common
			// fields follow them.
			for (i in 0 until oldRequestBody.size) {
				formBodyBuilder.add(oldRequestBody.name(i), oldRequestBody.value(i))
			}
			formBodyBuilder.add("appId", "118022501")
			formBodyBuilder.add("serVer", "2.4.2")
			val newRequestBody = formBodyBuilder.build()
			val builder = request.newBuilder()
			builder.post(newRequestBody)
			return builder.build()
		}
		return request
	}
	
	@Throws(IOException::class)
	override fun intercept(chain: Interceptor.Chain): Response {
		var request = chain.request()
		when (request.method) {
			"POST" -> request = addParamsToForm(request)
			"GET" -> request = addParamsToUrl(request)
		}
		return chain.proceed(request)
	}
}
