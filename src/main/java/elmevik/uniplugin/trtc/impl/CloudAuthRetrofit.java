/*
 * Implements CloudAuth with two Retrofit clients. This object is bound to the SDK's base URL and
 * serves token exchange and the user centre, while a nested client is bound to the talkback URL
 * and serves the device's call status. Sign-in chains the HTTP token exchange, saving the result
 * in SdkClient, then the IoT sign-in. Logout and SDK info only delegate to RTCSdk.iotAuth().
 */
package elmevik.uniplugin.trtc.impl;

import android.content.Context;

import com.smart.sdk.rtc.RTCSdk;
import com.smart.sdk.rtc.icloud.api.BaseApiClient;
import com.smart.sdk.rtc.icloud.api.CallApi;
import com.smart.sdk.rtc.icloud.auth.UserInfo;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.common.util.Codec;
import com.smart.sdk.rtc.icloud.entity.CallRegainDTO;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;
import com.smart.sdk.rtc.icloud.entity.SdkInfoVO;
import com.smart.sdk.rtc.iotrtc.entity.CallMessage;

import elmevik.uniplugin.trtc.entity.LoginInfoDTO;

import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * CloudAuth over the SDK's Retrofit clients: the app token is exchanged on the base URL, the
 * device's call is asked of the talkback API.
 */
public class CloudAuthRetrofit extends BaseApiClient implements CloudAuth {
    private final Context context;
    /**
     * Field initialisers run after the super constructor, so createService already has the base
     * URL set here.
     */
    private final AuthApi authApi = createService(AuthApi.class);
    /**
     * A second BaseApiClient so CallApi is built against the talkback URL rather than this
     * client's base URL.
     */
    private final CallApi callApi = new TalkbackClient().callApi();

    /**
     * Form-encoded token exchange and user-centre query, both resolved against the base URL.
     */
    interface AuthApi {
        @FormUrlEncoded
        @POST("oauth/token")
        Single<LoginInfoDTO> login(@Header("Authorization") String clientAuth, @Field("grant_type") String grantType,
                                   @Field("access_token") String accessToken);

        @GET("v1/api/user/center")
        Single<ResponseDTO<UserInfo>> userCenter(@Query("userId") String userId);
    }

    /**
     * Only exposes createService for CallApi, with the talkback URL given at construction.
     */
    private static class TalkbackClient extends BaseApiClient {
        TalkbackClient() {
            super(SdkClient.getInstance().getTalkbackUrl());
        }

        CallApi callApi() {
            return createService(CallApi.class);
        }
    }

    public CloudAuthRetrofit(Context context) {
        super(SdkClient.getInstance().getBaseUrl());
        this.context = context;
    }

    @Override
    public Single<LoginInfoDTO> login(String accessToken) {
        // The client header is "Basic " followed by Codec's encoding of the auth prefix's UTF-8
        // bytes, and the grant type is app_token.
        byte[] prefix = SdkClient.getInstance().getAuthPrefix().getBytes(StandardCharsets.UTF_8);
        // The login info is saved before the IoT sign-in, which takes the numeric user id as a
        // string. Downstream receives the HTTP login info, not the IoT result, and a failure at
        // either step fails the Single.
        return authApi.login("Basic " + Codec.getEncoder().encode(prefix), "app_token", accessToken)
                .doOnSuccess(loginInfo -> SdkClient.getInstance().saveLoginInfo(loginInfo))
                .flatMap(loginInfo -> RTCSdk.iotAuth().login(String.valueOf(loginInfo.getUserInfo().getUserId()))
                        .map(result -> loginInfo));
    }

    @Override
    public void logout() {
        // Only the IoT session is signed out here.
        RTCSdk.iotAuth().logout();
    }

    @Override
    public SdkInfoVO getSdkInfo() {
        return RTCSdk.iotAuth().getSdkInfo();
    }

    @Override
    public Single<ResponseDTO<UserInfo>> requestUserCenterInfo(String userId) {
        return authApi.userCenter(userId);
    }

    @Override
    public Single<ResponseDTO<CallMessage>> getDeviceData(String productId, String sn, String deviceName) {
        // The three identifiers are packed into a CallRegainDTO as the request body.
        return callApi.getUserCallStatus(new CallRegainDTO(productId, sn, deviceName));
    }
}
