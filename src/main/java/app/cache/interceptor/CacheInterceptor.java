/*
 * OkHttp interceptor that makes requests cache-only while offline and rewrites each response's
 * Cache-Control header, giving a short freshness window when online and a long staleness allowance
 * when not.
 */
package app.cache.interceptor;

import app.util.NetworkHelper;

import com.fennevex.valreto.ValreToApplication;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Without a network connection the request may only be answered from the cache
        if (!NetworkHelper.INSTANCE.isNetworkAvailable(ValreToApplication.getContext())) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        Response response = chain.proceed(request);
        // 180 seconds, so an online response may be reused from the cache for three minutes.
        int maxTime = 180;
        if (!(!NetworkHelper.INSTANCE.isNetworkAvailable(ValreToApplication.getContext()))) {
            response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + maxTime)
                    .build();
        } else {
            // 60 × 60 × 24 × 7 = 604800 seconds, so offline use accepts cached responses up to one
            // week stale.
            maxTime = 60 * 60 * 24 * 7;
            response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxTime)
                    .build();
        }
        return response;
    }
}
