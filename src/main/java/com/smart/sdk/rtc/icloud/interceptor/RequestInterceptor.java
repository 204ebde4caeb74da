/*
 * Runs on each OkHttp request. It collects the URL's query parameters, adds appKey, productId and
 * a timestamp in seconds, signs that map with the credential's secret and sends the values as X-
 * headers. It then adds Authorization only when the request has none and an access token exists,
 * and adds the RTC token header when a token is present. The client singleton supplies the
 * credentials on every call, so tokens that change take effect on the next request.
 */
package com.smart.sdk.rtc.icloud.interceptor;

import android.text.TextUtils;

import com.smart.sdk.rtc.icloud.api.ExtraUserInfo;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.common.util.SignUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each request with the app key and secret (SignUtils over the query, appKey, productId and
 * timestamp), and adds the AU authorization and the RTC user token where the SDK holds them.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        SdkClient client = SdkClient.getInstance();
        ExtraUserInfo credentials = client.getCredentials();
        Request request = chain.request();
        HttpUrl url = request.url();
        // Unix time in seconds. The same string goes into the signed map and into X-Timestamp, so
        // the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, String> params = new HashMap<>();
        // A query name that appears more than once contributes only its first value, because
        // queryParameter returns the first.
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        // These three entries overwrite any query parameter of the same name in the signed map.
        params.put("appKey", credentials.getExtraKey());
        params.put("productId", client.getProductId());
        params.put("timestamp", timestamp);

        Request.Builder builder = request.newBuilder()
                .header("X-App-Key", String.valueOf(credentials.getExtraKey()))
                .header("X-Product-Id", client.getProductId())
                .header("X-Timestamp", timestamp)
                .header("X-Sign", SignUtils.signParams(params, credentials.getExtraValue()));
        if (request.header("Authorization") == null && !TextUtils.isEmpty(client.getAccessToken())) {
            builder.header("Authorization", client.getAuthorization());
        }
        if (!TextUtils.isEmpty(credentials.getToken())) {
            builder.header("X-Rtc-Token", credentials.getToken());
        }
        return chain.proceed(builder.build());
    }
}
