/*
 * Persists authentication data in two ways: the login info as JSON in an app-private file through
 * FileStore, and per-registerId user tokens as Codec-encoded JSON through SecureStore. Both paths
 * share one Gson, which by default handles only @Expose fields. Each login read or write builds a
 * new FileStore on the same file and key, so no state is cached between calls.
 */
package com.smart.sdk.rtc.icloud.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smart.sdk.rtc.icloud.common.util.Codec;
import com.smart.sdk.rtc.icloud.common.util.SecureStore;
import com.smart.sdk.rtc.icloud.auth.LoginInfo;
import com.smart.sdk.rtc.icloud.storage.FileStore;
import com.smart.sdk.rtc.icloud.model.UserToken;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("RTCSdk");
    private static final String AUTH_FILE_NAME = "icloud_auth";
    private static final String LOGIN_INFO_KEY = "key_login_info";

    private final Context context;
    private final Gson gson;

    public AuthStore(Context context) {
        this.context = context;
        // Only @Expose fields are written or read, so any field in LoginInfo or UserToken without
        // that annotation is left out.
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public AuthStore(Context context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    public UserToken getUserToken(String registerId) {
        String json = SecureStore.load(context, registerId);
        if (null == json) {
            // If nothing is saved for this registerId the result is null, not an empty token.
            return null;
        }
        byte[] input = json.getBytes(StandardCharsets.UTF_8);
        // Reverses saveUserToken: decode the stored text first, then parse the JSON.
        byte[] output = Codec.getDecoder().transform(input);
        String jsonDecode = new String(output);
        LOGGER.debug("UserTokenDAO#get: registerId={}", registerId);
        return gson.fromJson(jsonDecode, UserToken.class);
    }

    public LoginInfo getLoginInfo() {
        File file = new File(this.context.getFilesDir(), AUTH_FILE_NAME);
        FileStore fileStore = new FileStore.FileStoreBuilder(file).withGson(this.gson).build();
        return fileStore.get(LOGIN_INFO_KEY, LoginInfo.class);
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        File file = new File(this.context.getFilesDir(), AUTH_FILE_NAME);
        FileStore fileStore = new FileStore.FileStoreBuilder(file).withGson(this.gson).build();
        fileStore.put(LOGIN_INFO_KEY, loginInfo);
    }

    public void saveUserToken(String registerId, UserToken userToken) {
        String json = gson.toJson(userToken);
        LOGGER.debug("UserTokenDAO#put: registerId={}", registerId);
        byte[] input = json.getBytes(StandardCharsets.UTF_8);
        // Stored in encoded form, which is why getUserToken must decode before parsing.
        String jsonEncode = Codec.getEncoder().encode(input);
        SecureStore.save(this.context, registerId, jsonEncode);
    }
}
