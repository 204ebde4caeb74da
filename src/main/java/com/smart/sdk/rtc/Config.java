/*
 * Holds the SDK settings (context, app key and secret, endpoint, product id, environment) and
 * builds them through the nested Builder. The Builder constructor first reads the app key and
 * secret from the application's manifest meta-data, and its fluent setters can then override them.
 * build copies every builder field into a new Config. The static factories differ only in the env
 * they preset: "preview", "test", or none for stable. RTCSdk.init builds a Config this way and
 * hands it to SdkClient.
 */
package com.smart.sdk.rtc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger logger = LoggerFactory.getLogger("RTCSdk");
    private Context context;
    private String appKey;
    private String appSecret;
    private String rtcEndpoint;
    private String productId;
    private String env;

    /**
     * Private, so a Config can only be created through Builder.build, although its public setters
     * can still change it afterwards.
     */
    private Config() {
    }

    public static Builder previewBuilder(Context context) {
        return new Builder(context).setEnv("preview");
    }

    /**
     * Leaves env null, because the Builder constructor never sets it.
     */
    public static Builder stableBuilder(Context context) {
        return new Builder(context);
    }

    public static Builder testBuilder(Context context) {
        return new Builder(context).setEnv("test");
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public Context getContext() {
        return context;
    }

    public String getEnv() {
        return env;
    }

    public String getProductId() {
        return productId;
    }

    public String getRtcEndpoint() {
        return rtcEndpoint;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRtcEndpoint(String rtcEndpoint) {
        this.rtcEndpoint = rtcEndpoint;
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String appSecret;
        private String productId;
        private String rtcEndpoint;
        private String env;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so a short-lived
            // context such as an Activity is not held by the builder or the Config.
            this.context = context.getApplicationContext();
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Both keys must be present; if either one is missing, both values fall back to
                // the fixed defaults below, even if the other key exists.
                if (appInfo.metaData != null && appInfo.metaData.containsKey("TX_APP_KEY") &&
                        appInfo.metaData.containsKey("TX_APP_SECRET")) {
                    this.appKey = appInfo.metaData.getString("TX_APP_KEY");
                    this.appSecret = appInfo.metaData.getString("TX_APP_SECRET");
                } else {
                    this.appKey = "YOUR_TX_APP_KEY";
                    this.appSecret = "YOUR_TX_APP_SECRET";
                    logger.info("初始化默认参数");
                }
            } catch (Exception e) {
                // Any failure, such as the package lookup throwing, leaves both values empty and
                // logs a warning instead of aborting construction.
                this.appKey = "";
                this.appSecret = "";
                logger.warn("读取 meta data 失败！", e);
            }
        }

        /**
         * 设置 appKey
         *
         * @param appKey appKey
         * @return builder
         */
        public Builder appKey(String appKey) {
            this.appKey = appKey;

            return this;
        }

        /**
         * 设置 appSecret
         *
         * @param appSecret appSecret
         * @return builder
         */
        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;

            return this;
        }

        /**
         * productId, rtcEndpoint and env stay null unless their setters were called; the key and
         * secret are whatever the constructor read or the last override set.
         */
        public Config build() {
            Config config = new Config();
            config.setContext(context);
            config.setAppKey(appKey);
            config.setAppSecret(appSecret);
            config.setProductId(productId);
            config.setRtcEndpoint(rtcEndpoint);
            config.setEnv(env);

            return config;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder rtcEndpoint(String rtcEndpoint) {
            this.rtcEndpoint = rtcEndpoint;
            return this;
        }

        /**
         * Returns the builder so that previewBuilder and testBuilder can chain it right after the
         * constructor.
         */
        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }
    }
}
