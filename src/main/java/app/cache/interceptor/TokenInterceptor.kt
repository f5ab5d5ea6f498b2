/*
 * Sends each request and reads its whole body. When that JSON parses to error code 1123, it
 * refreshes the token synchronously through ApiClient, stores the new tokens in UserSession, adds
 * the token to the request and sends it again. GET requests get the token as a query parameter and
 * POST form bodies get it as an extra field; other methods are retried unchanged.
 */
package app.cache.interceptor

import app.http.client.ApiClient
import app.util.GsonUtils
import app.util.UserSession
import com.fennevex.valreto.http.HttpResponse
import com.fennevex.valreto.model.TokenBean
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

/**
 * Token失效自动刷新Interceptor
 * 如果Token失效，会执行刷新Token的接口,重新获取Token并重新执行当前请求
 */
class TokenInterceptor : Interceptor {
	
	/**
	 * 验证Token是否失效
	 */
	fun isTokenExpired(body: String): Boolean {
		val resultBean = GsonUtils.fromJson(body, HttpResponse::class.java)
		if (resultBean != null) {
			return resultBean.errorCode == 1123
		}
		// A body that doesn't parse to HttpResponse counts as not expired.
		return false
	}
	
	/**
	 * 给Get的url添加token参数
	 */
	fun addTokenToUrl(request: Request, token: String): Request {
		val urlBuilder = request.url.newBuilder()
		// setQueryParameter replaces any earlier token value, while the form path below appends a
		// second token field.
		urlBuilder.setQueryParameter("token", token)
		val url = urlBuilder.build()
		val requestBuilder = request.newBuilder()
		requestBuilder.url(url)
		return requestBuilder.build()
	}
	
	/**
	 * 给Post的url携带token参数
	 */
	fun addTokenToForm(request: Request, token: String): Request {
		val oldRequestBody = request.body
		if (oldRequestBody is FormBody) {
			val formBodyBuilder = FormBody.Builder()
			for (i in 0 until oldRequestBody.size) {
				formBodyBuilder.add(oldRequestBody.name(i), oldRequestBody.value(i))
			}
			formBodyBuilder.add("token", token)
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
		var response = chain.proceed(request)
		val responseBody = response.body
		// string() consumes the body stream, so each path that returns this first response
		// rebuilds its body from the text read here.
		val body = responseBody!!.string()
		if (isTokenExpired(body)) {
			val token = refreshToken()
			token?.let {
				when (request.method) {
					"POST" -> request = addTokenToForm(request, token)
					"GET" -> request = addTokenToUrl(request, token)
				}
				// The retried response is returned as it is, with its body unread.
				response = chain.proceed(request)
			} ?: return response.newBuilder()
					.body(body.toResponseBody())
					.build()
			return response
		} else {
			return response.newBuilder()
					.body(body.toResponseBody())
					.build()
		}
	}
	
	/**
	 * 同步刷新Token
	 */
	@Throws(IOException::class)
	fun refreshToken(): String? {
		//刷新Token
		val body = ApiClient.getInstance()
				.requestApi
				.refreshToken(UserSession.userId, UserSession.refreshToken)
				.execute()
				.body()
		// Parses the string form of the returned body. A failed refresh yields an empty token, not
		// null, so the request is still retried.
		val resultBean = GsonUtils.fromJson(body.toString(), HttpResponse::class.java)
		var token: String? = null
		if (resultBean != null && resultBean.isSuccess()) {
			//拿到token
			val data = GsonUtils.toJson(resultBean.result!!)
			val tokenBean = GsonUtils.fromJson(data!!, TokenBean::class.java)
			//把之前的用户数据更新
			val userBean = UserSession.loadCurrentUser()
			// Copies the new token and refresh token into the stored user, then saves it.
			userBean?.token = tokenBean?.token
			userBean?.refreshToken = tokenBean?.refreshToken
			UserSession.saveUser(userBean!!)
			token = tokenBean?.token
		} else {
			token = ""
		}
		return token
	}
}
