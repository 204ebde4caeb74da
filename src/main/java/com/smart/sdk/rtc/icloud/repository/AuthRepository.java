/*
 * Builds Retrofit calls on the SDK base URL for OAuth2 token requests and for the user
 * authentication switch. login and refreshToken both post form fields to oauth/token with a Basic
 * header made from the client's auth prefix; they differ only in grant_type and in the credential
 * fields they send. userAuth posts the switch with an optional user id.
 */
package com.smart.sdk.rtc.icloud.repository;

import com.smart.sdk.rtc.icloud.api.BaseApiClient;
import com.smart.sdk.rtc.icloud.auth.LoginInfo;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.common.util.Codec;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;

import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * IoT platform sign-in (OAuth2 password and refresh_token grants, the app's client credentials as
 * Basic auth) and the user authentication switch, on the SDK's base URL.
 */
public class AuthRepository extends BaseApiClient {
    /**
     * This initializer runs after the super constructor has set the base URL, so the service is
     * bound to that URL.
     */
    private final AuthApi authApi = createService(AuthApi.class);

    interface AuthApi {
        @FormUrlEncoded
        @POST("oauth/token")
        Single<LoginInfo> login(@Header("Authorization") String clientAuth, @Field("grant_type") String grantType,
                                @Field("username") String userName, @Field("password") String password);

        @FormUrlEncoded
        @POST("oauth/token")
        Single<LoginInfo> refreshToken(@Header("Authorization") String clientAuth, @Field("grant_type") String grantType,
                                       @Field("refresh_token") String refreshToken);

        @FormUrlEncoded
        @POST("v1/api/user/auth")
        Single<ResponseDTO<Boolean>> userAuth(@Field("authentication") boolean authentication, @Field("userId") String userId);
    }

    public AuthRepository() {
        super(SdkClient.getInstance().getBaseUrl());
    }

    private String clientAuth() {
        // The header is rebuilt on every call, so a changed auth prefix in the client applies to
        // the next request. The prefix is Base64-encoded from its UTF-8 bytes.
        byte[] prefix = SdkClient.getInstance().getAuthPrefix().getBytes(StandardCharsets.UTF_8);
        return "Basic " + Codec.getEncoder().encode(prefix);
    }

    public Single<LoginInfo> login(String userName, String password) {
        return authApi.login(clientAuth(), "password", userName, password);
    }

    public Single<LoginInfo> refreshToken(String refreshToken) {
        return authApi.refreshToken(clientAuth(), "refresh_token", refreshToken);
    }

    public Single<ResponseDTO<Boolean>> userAuth(boolean authentication) {
        // Passes a null userId. Retrofit leaves a null @Field out of the form body, so only
        // authentication is sent.
        return authApi.userAuth(authentication, null);
    }

    public Single<ResponseDTO<Boolean>> userAuth(boolean authentication, String userId) {
        return authApi.userAuth(authentication, userId);
    }
}
