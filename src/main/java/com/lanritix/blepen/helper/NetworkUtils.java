/*
 * Runs HTTPS POST requests off the main thread and reports their progress back on it. requestHttp
 * wraps the whole exchange in a Runnable queued on the networkIO executor of the shared
 * AppExecutors. Each callback is posted through the mainThread executor: first onRequest once the
 * connection is configured, then onResponse or onError. readInputStream turns a 200 response body
 * into a String, and isConnected is a separate connectivity check that requestHttp does not call.
 */
package com.lanritix.blepen.helper;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.lanritix.blepen.AppExecutors;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.exception.NetRequestException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络请求帮助类
 * 请求在后台线程执行，回调在主线程执行
 *
 */
public final class NetworkUtils {
    public final String TAG = NetworkUtils.class.getSimpleName();

    public static volatile NetworkUtils INSTANCE;
    /**
     * Shared by all requests from this singleton; requestHttp re-creates it if it has been set to
     * null.
     */
    public AppExecutors appExecutors = new AppExecutors();

    public static NetworkUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkUtils();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 检查网络是否可用
     *
     * @param context 上下文
     * @return true，可用；false，不可用
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public boolean isConnected(Context context) {
        //检查网络是否可用
        NetworkInfo info = getActiveNetworkInfo(context);
        // False both when no ConnectivityManager is available and when there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * Return the active network information.
     *
     * @return the active network information
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        return cm.getActiveNetworkInfo();
    }

    /**
     * 读取服务端返回的数据流
     *
     * @param inputStream 服务端返回的数据流
     * @return 读取的字符串结果
     */
    private String readInputStream(InputStream inputStream) {
        // Decodes with the platform default charset. Returns null on IOException, and the caller
        // reports that as an error. The input stream is closed whether or not reading succeeds.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Reads in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buffer)) != -1) {
                //读取数据
                baos.write(buffer, 0, length);
            }
            byte[] data = baos.toByteArray();
            baos.close();
            inputStream.close();
            return new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }
    @RequiresPermission(Manifest.permission.INTERNET)
    public void requestHttp(@NonNull final String urlRequest, final String params, @NonNull final OnResponseCallback onResponseCallback) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection httpUrlConnection = null;
                try {
                    URL url = new URL(urlRequest);
                    // The cast requires an https URL; an http URL gives a non-HTTPS connection,
                    // and the resulting ClassCastException lands in the catch below and reaches
                    // the caller as onError.
                    httpUrlConnection = (HttpsURLConnection) url.openConnection();
                    httpUrlConnection.setRequestProperty("Content-Type", "application/json");
                    httpUrlConnection.setRequestProperty("Connection", "keep-alive");
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setConnectTimeout(5 * 1000);
                    httpUrlConnection.setReadTimeout(5 * 1000);
                    // Posted before any bytes are sent; if URL parsing or opening the connection
                    // fails first, onRequest is never called and only onError arrives.
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            onResponseCallback.onRequest();
                        }
                    });
                    // Without params the request goes out as a POST with no body and doOutput left
                    // false.
                    if (!TextUtils.isEmpty(params)) {
                        httpUrlConnection.setDoOutput(true);
                        OutputStream outputStream = httpUrlConnection.getOutputStream();
                        // DataOutputStream.writeBytes keeps only the low eight bits of each char,
                        // so any character outside single-byte range in params is truncated on the
                        // wire.
                        DataOutputStream out = new DataOutputStream(outputStream);
                        //将参数输出到连接
                        out.writeBytes(params);
                        //输出完成后刷新并关闭流
                        out.flush();
                        out.close();
                    }
                    //返回结果
                    final String msg = httpUrlConnection.getResponseMessage();
                    final int responseCode = httpUrlConnection.getResponseCode();
                    // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 take
                    // the error branch with their code and message.
                    if (responseCode == 200) {
                        InputStream inputStream = httpUrlConnection.getInputStream();
                        //读取返回值
                        final String response = readInputStream(inputStream);
                        //调用主线程回调方法
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                // readInputStream returns null on IOException; both null and an
                                // empty body are reported as "response data isNULL".
                                if (TextUtils.isEmpty(response)) {
                                    onResponseCallback.onError(new NetRequestException("response data isNULL"));
                                } else {
                                    onResponseCallback.onResponse(response);
                                }
                            }
                        });
                    } else {
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                onResponseCallback.onError(new NetRequestException("code:" + responseCode + "  message:" + msg));
                            }
                        });
                        BleHCUtil.loge("requestHttp error:" + responseCode + " message:" + msg);
                    }

                } catch (final Exception e) {
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Covers malformed URLs, 5-second connect or read timeouts and
                            // failures writing the body; some exceptions have a null message,
                            // which is passed on as is.
                            onResponseCallback.onError(new NetRequestException(e.getMessage()));
                        }
                    });

                } finally {
                    if (httpUrlConnection != null) {
                        // Runs on every path, including after exceptions, to release the
                        // connection.
                        httpUrlConnection.disconnect();
                    }
                }
            }
        };


        // Guards the public, non-final field in case it has been set to null.
        if (appExecutors == null) {
            appExecutors = new AppExecutors();
        }
        // Returns at once; all results arrive later through onResponseCallback on the main thread.
        appExecutors.networkIO().execute(runnable);
    }




    /**
     * Every method is invoked on the main thread: onResponse receives the body of a 200 reply with
     * non-empty content, and every other outcome goes to onError.
     */
    public interface OnResponseCallback {
        /**
         * 开始请求
         */
        void onRequest();

        /**
         * 请求成功
         *
         * @param response
         */
        void onResponse(String response);

        /**
         * 请求失败
         *
         * @param error
         */
        void onError(Exception error);
    }

}
