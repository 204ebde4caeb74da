/*
 * Keeps one process-wide SDK configuration: the Android context, app key and secret, product id,
 * the cloud and talkback URLs chosen by environment, and an AuthStore that persists the login.
 * configure must run first, because it is the only place authStore is created. It picks URLs
 * through setEnv and then lets the rtc.cloud.url property and the config's RTC endpoint override
 * them. Stored login data is later read back to build Basic and token-type Authorization headers.
 */
package com.smart.sdk.rtc.icloud.client;

import android.content.Context;
import android.text.TextUtils;

import com.smart.sdk.rtc.Config;
import com.smart.sdk.rtc.icloud.api.ExtraUserInfo;
import com.smart.sdk.rtc.icloud.common.util.Codec;
import com.smart.sdk.rtc.icloud.dao.AuthStore;
import com.smart.sdk.rtc.icloud.auth.LoginInfo;

import java.nio.charset.StandardCharsets;

public class SdkClient {

    private static final String PROD_BASE_URL = "https://cloud.vendor.example/";
    private static final String PREVIEW_BASE_URL = "https://cloud.vendor.example/preprd/";
    private static final String TEST_BASE_URL = "https://test.vendor.example/";
    private static final String PREPRD_TALKBACK_URL = "https://cloud.vendor.example/talkbackpre/";
    private static final String PROD_TALKBACK_URL = "https://cloud.vendor.example/talkbackprod/";
    private static final String TEST_TALKBACK_URL = "https://test.vendor.example/talkbacktest/";

    private static final String OPEN_APP_CLIENT = "openApp";

    private ExtraUserInfo credentials = new ExtraUserInfo();
    /**
     * Default product id, replaced in configure only when the Config supplies a non-null one.
     */
    private String productId = "APP#Andorid";
    /**
     * Starts at the production talkback URL; setEnv with a null env leaves this value as it is.
     */
    private String talkbackUrl = PROD_TALKBACK_URL;
    private String baseUrl;
    private String registerId;
    private String appAuthPrefix;
    private AuthStore authStore;
    private Context context;

    private SdkClient() {
    }

    /**
     * Lazy holder idiom: the JVM creates INSTANCE once, on first access to InstanceHolder, so no
     * locking is needed.
     */
    public static SdkClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final SdkClient INSTANCE = new SdkClient();
    }

    public void configure(Config c) {
        this.context = c.getContext();
        this.credentials.setExtraKey(c.getAppKey());
        this.credentials.setExtraValue(c.getAppSecret());
        // Runs before the overrides below, so an explicit property or endpoint wins over the
        // environment defaults; env "test" with a non-null RTC endpoint keeps the test base URL
        // but uses the given talkback URL.
        setEnv(c.getEnv());
        // The system property rtc.cloud.url points both URLs at another cloud (README).
        String cloudUrl = System.getProperty("rtc.cloud.url");
        if (cloudUrl != null) {
            this.baseUrl = cloudUrl;
            this.talkbackUrl = cloudUrl;
        }
        if (c.getRtcEndpoint() != null) {
            this.talkbackUrl = c.getRtcEndpoint();
        }
        if (c.getProductId() != null) {
            this.productId = c.getProductId();
        }
        // A new AuthStore is built on every configure call, bound to the context read above.
        this.authStore = new AuthStore(this.context);
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setCredentials(ExtraUserInfo credentials) {
        this.credentials = credentials;
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        // Status is reset to 0 before saving, overwriting whatever the caller set.
        loginInfo.setStatus(0);
        this.authStore.saveLoginInfo(loginInfo);
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    public void saveAccessToken(String accessToken, int status) {
        // Only the token and status are set, so the other fields of the saved object stay null or
        // zero.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccessToken(accessToken);
        loginInfo.setStatus(status);
        this.authStore.saveLoginInfo(loginInfo);
    }

    public Context getContext() {
        return this.context;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getProductId() {
        return this.productId;
    }

    void setTalkbackUrl(String talkbackUrl) {
        this.talkbackUrl = talkbackUrl;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getTalkbackUrl() {
        return talkbackUrl;
    }

    /**
     * Every branch sets the same auth prefix; only the URLs differ, and any unrecognised env
     * string falls back to production.
     */
    public void setEnv(String env) {
        // env: preview: 预览版   test: 测试版    null: 正式版
        if (env == null) {
            //正式版
            appAuthPrefix = OPEN_APP_CLIENT + ":"+OPEN_APP_CLIENT;
            baseUrl = PROD_BASE_URL;
        } else if (env.equals("preview")) {
            //预览版
            appAuthPrefix = OPEN_APP_CLIENT + ":"+OPEN_APP_CLIENT;
            baseUrl = PREVIEW_BASE_URL;
            talkbackUrl = PREPRD_TALKBACK_URL;
        } else if (env.equals("test")) {
            //测试版
            appAuthPrefix = OPEN_APP_CLIENT + ":"+OPEN_APP_CLIENT;
            baseUrl = TEST_BASE_URL;
            talkbackUrl = TEST_TALKBACK_URL;
        } else {
            //正式版
            appAuthPrefix = OPEN_APP_CLIENT + ":"+OPEN_APP_CLIENT;
            baseUrl = PROD_BASE_URL;
            talkbackUrl = PROD_TALKBACK_URL;
        }
    }

    public ExtraUserInfo getCredentials() {
        return credentials;
    }

    public String buildBasicAuth() {
        LoginInfo loginInfo = this.authStore.getLoginInfo();
        // The credential is the access token, a colon and the status; token abc with status 0
        // gives "abc:0", which is passed through the Codec encoder and prefixed with "Basic ". It
        // needs configure to have run and a login to be stored.
        String username = loginInfo.getAccessToken() + ":" + loginInfo.getStatus();
        byte[] byteBasicBuffer = Codec.getEncoder().transform(username.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        sb.append("Basic ");
        sb.append(new String(byteBasicBuffer, StandardCharsets.UTF_8));
        return sb.toString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getRefreshToken() {
        // Returns an empty string, not null, when the client is not configured or no login is
        // stored.
        if (authStore == null) return "";
        if (authStore.getLoginInfo() == null) return "";
        return this.authStore.getLoginInfo().getRefreshToken();
    }

    public String getAuthPrefix() {
        return appAuthPrefix;
    }

    public String getAuthorization() {
        if (authStore == null) return "";
        if (authStore.getLoginInfo() == null) return "";
        LoginInfo info = authStore.getLoginInfo();
        String tokenType = info.getTokenType();
        // A null or empty token type falls back to Bearer, so token abc with no stored type yields
        // "Bearer abc".
        if (TextUtils.isEmpty(tokenType)) {
            tokenType = "Bearer";
        }
        return tokenType + " "+ info.getAccessToken();
    }

    public String getAccessToken() {
        if (authStore == null) return "";
        if (authStore.getLoginInfo() == null) return "";
        return authStore.getLoginInfo().getAccessToken();
    }
}
