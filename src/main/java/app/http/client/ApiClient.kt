/*
 * Builds Retrofit services for three base URLs behind one process-wide singleton. Each service is
 * created lazily on first read and gets its own OkHttpClient with a fixed interceptor chain and
 * the SSL config shared through the companion. Callers go through getInstance and then read
 * requestApi, requestApiGate or comApi.
 */
package app.http.client

import app.cache.interceptor.CacheInterceptor
import app.cache.interceptor.CommonParamsInterceptor
import app.cache.interceptor.CookieAddInterceptor
import app.cache.interceptor.CookieSaveInterceptor
import app.cache.interceptor.TokenInterceptor
import app.valreto.config.EndpointConfig
import app.util.SslUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient private constructor() {

    /**
     * The default lazy delegate is synchronized, so each service is built at most once, even if
     * threads race on first access.
     */
    internal val requestApi: ApiService by lazy { buildService(EndpointConfig.BASE_URL, ApiService::class.java) }
    internal val requestApiGate: ApiService by lazy { buildService(EndpointConfig.BASE_URL_GATE, ApiService::class.java) }
    internal val comApi: ApiService by lazy { buildService(EndpointConfig.BASE_COM_URL, ApiService::class.java) }

    private fun <T> buildService(url: String, clazz: Class<T>): T {


        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(createHttpClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(createGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        return retrofit.create(clazz)
    }

    private fun createGson(): Gson {
        return GsonBuilder()
            .serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .create()
    }

    private fun createHttpClient(): OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder().apply {
            // Application interceptors see the request in the order they are added and the
            // response in reverse order, so moving one changes what the others see.
            addInterceptor(CookieAddInterceptor())
            addInterceptor(CommonParamsInterceptor())
            addInterceptor(CacheInterceptor())
            addInterceptor(httpLoggingInterceptor)
            addInterceptor(CookieSaveInterceptor())
            addInterceptor(TokenInterceptor())
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            writeTimeout(15, TimeUnit.SECONDS)
            // The !! throws a NullPointerException when a client is built if either part of the
            // SSL config is null.
            sslSocketFactory( sslConfig.socketFactory!!,sslConfig.trustManager!!)
            retryOnConnectionFailure(true)
        }.build()
    }

    companion object {
        @Volatile
        private var instance: ApiClient? = null

        private val sslConfig : SslUtils.SslConfig = SslUtils.buildSslConfig()

        fun getInstance(): ApiClient {
            // Double-checked locking: the volatile read skips the lock once the instance is set,
            // and the second check inside synchronized keeps two threads from both constructing.
            instance?.let { return it }

            return synchronized(this) {
                instance ?: ApiClient().also { instance = it }
            }
        }
    }
}
