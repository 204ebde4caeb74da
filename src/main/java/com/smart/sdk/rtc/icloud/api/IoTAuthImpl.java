/*
 * Implements IoTAuth over two token layers: a platform au login run through AuthRepository and
 * saved in SdkClient, and a per-user token fetched from UserApi, cached in AuthStore and held in
 * the shared userInfo object. A password login feeds into the registerId login, and each
 * successful login arms a timer that refreshes its token before expiry and re-arms itself.
 * subscribe lazily creates a PublishSubject and a single MessageClient listener that forwards
 * NotifyApplication messages, and a token change restarts that listener. logout disposes both
 * timers, clears userInfo and completes the subject.
 */
package com.smart.sdk.rtc.icloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.smart.sdk.rtc.icloud.IoTAuth;
import com.smart.sdk.rtc.icloud.model.UserToken;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.entity.ReceiveMsg;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;
import com.smart.sdk.rtc.icloud.entity.ResultDTO;
import com.smart.sdk.rtc.icloud.entity.SdkInfoVO;
import com.smart.sdk.rtc.icloud.auth.LoginInfo;
import com.smart.sdk.rtc.icloud.repository.AuthRepository;
import com.smart.sdk.rtc.icloud.dao.AuthStore;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IoTAuthImpl extends BaseApiClient implements IoTAuth {
    private static final Logger LOG = LoggerFactory.getLogger("RTCSdk");
    /**
     * Mutated in place by logins, refreshes and setSdkInfo rather than replaced, so every holder
     * of this same object sees the updates.
     */
    private final ExtraUserInfo userInfo;
    private final AuthStore localStore;
    /**
     * Field initialisers run after the super constructor, so baseUrl and gson are already set when
     * this service is created.
     */
    private final UserApi userApi = createService(UserApi.class);
    private final AuthRepository authRepository;
    /**
     * refreshTimer drives the au-token refresh from handleAuthResult, while refreshDisposable
     * drives the user-token refresh from startRefreshTimer; each is cancelled separately.
     */
    private Disposable refreshTimer;
    private Disposable messageDisposable;
    /**
     * Null until the first subscribe, and again after disposeMessageSubscription.
     */
    private Subject<ReceiveMsg> messageSubject;
    private Disposable refreshDisposable;

    public IoTAuthImpl(Context context, ExtraUserInfo userInfo) {
        super(SdkClient.getInstance().getTalkbackUrl());
        this.userInfo = userInfo;
        this.localStore = new AuthStore(context, gson);
        authRepository = new AuthRepository();
    }

    /**
     * token 发生变化时，及时重新订阅
     */
    private void resubscribeOnTokenChange() {
        // Restarts only when someone is listening; otherwise the next subscribe starts a listener
        // with the current token anyway.
        if (messageSubject != null && messageSubject.hasObservers()) {
            LOG.info("token 变更，重新订阅...");
            if (messageDisposable != null) {
                messageDisposable.dispose();
            }
            // The dispose above lets ensureMessageListener pass its guard, so the new
            // MessageClient is built from userInfo after copyFrom has updated it.
            ensureMessageListener();
        }
    }

    /**
     * Token 定时刷新
     *
     * @param expireAt 过期时间
     */
    private void scheduleRefresh(long expireAt, String registerId) {
        long now = System.currentTimeMillis() / 1000;
        LOG.info("now={}, expireAt={}", now, expireAt);
        // expireAt is in epoch seconds; for example, now=1000 and expireAt=8200 give a delay of
        // 7020. An already expired token gives a negative delay, which startRefreshTimer clamps to
        // 0.
        long delay = expireAt - now - 180; // 提前3分钟刷新
        startRefreshTimer(delay, registerId);
    }

    /** 启动消息监听，已在监听时不重复启动 */
    private synchronized void ensureMessageListener() {
        // Prevents a second concurrent listener when several observers subscribe.
        if (messageDisposable != null && !messageDisposable.isDisposed()) {
            return;
        }
        // Only messages with action NotifyApplication reach messageSubject; a listener error is
        // only logged and is never forwarded to the subject's observers.
        messageDisposable = new MessageClient(userInfo)
                .listen(new String[]{"*"})
                // 没有观察者时结束监听
                .takeWhile(msg -> {
                    boolean hasObservers = messageSubject != null && messageSubject.hasObservers();
                    LOG.info("takeWhile: {}", hasObservers);
                    return hasObservers;
                }).filter(msg -> "NotifyApplication".equals(msg.getAction())).subscribe(msg -> messageSubject.onNext(msg), e -> LOG.warn("消息监听异常", e));
    }

    /**
     * 启动定时刷新器
     *
     * @param delaySeconds 延迟时间
     * @param registerId   外部注册的userId
     */
    private void startRefreshTimer(long delaySeconds, String registerId) {
        // A negative delay is clamped to 0, and the timer and fetch run on the io scheduler.
        refreshDisposable = Single.timer(delaySeconds < 0 ? 0 : delaySeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(tick -> {
                    LOG.info("token 运行时过期，重新获取...");
                    return userApi.fetchUserToken(registerId, "TRTC");
                })
                .subscribe(dto -> {
                    if (dto.isSuccessful()) {
                        // A changed token is copied into userInfo, persisted, pushed to any
                        // listener, and its own expireAt schedules the next refresh.
                        if (!dto.getData().getToken().equals(userInfo.getToken())) {
                            LOG.info("token 更新成功！");
                            userInfo.copyFrom(dto.getData());
                            localStore.saveUserToken(registerId, userInfo);
                            resubscribeOnTokenChange();
                            // 安排下一次刷新
                            scheduleRefresh(dto.getData().getExpireAt(), registerId);
                            return;
                        } else {
                            LOG.info("token 未更新！");
                        }
                    } else {
                        LOG.warn("token 更新失败: code={}, msg={}", dto.getCode(), dto.getMsg());
                    }
                    // 30秒后重试
                    startRefreshTimer(30, registerId);
                }, e -> {
                    LOG.warn("token 更新异常！", e);
                    // Errors such as network failures retry on the same 30-second cycle.
                    startRefreshTimer(30, registerId);
                });
    }


    /**
     * 取消订阅
     */
    private synchronized void disposeMessageSubscription() {
        if (messageDisposable != null) {
            messageDisposable.dispose();
        }
        if (messageSubject != null) {
            // A completed subject emits nothing more, so it is dropped and the next subscribe
            // creates a fresh one.
            messageSubject.onComplete(); // 通知观察者完成
            messageSubject = null;
        }
    }

    private void handleAuthResult(LoginInfo loginInfo) {
        // Keeps at most one au refresh pending; because a successful refreshAuToken calls back
        // here, each refresh schedules the next.
        cancelRefreshTimer(); // 取消之前的定时器
        long expiresIn = loginInfo.getExpiresIn(); // 获取过期时间
        // An expiresIn of 0 means no scheduled refresh.
        if (expiresIn == 0) {
            return;
        }
        // 提前半小时刷新
        if (expiresIn > 1800) {
            long delaySec = expiresIn - 1800;
            LOG.info("start refresh token delay={}", delaySec);
            refreshTimer = Single.timer(delaySec, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .flatMap(tick -> refreshAuToken())
                    .subscribe(info -> { }, e -> LOG.warn("au token 刷新失败", e));
        } else {
            LOG.info("start refresh token");
            refreshTimer = refreshAuToken().subscribe(info -> { }, e -> LOG.warn("au token 刷新失败", e));
        }
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null && !refreshTimer.isDisposed()) {
            refreshTimer.dispose();
        }
    }

    @Override
    public String getLoginUser() {
        return userInfo.getUserId();
    }

    /**
     * 通过userToken登录
     *
     * @param registerId 外部注册的userId
     * @return {@link ResponseDTO}
     */
    @Override
    public Single<ResultDTO> login(String registerId) {
        // Stored at call time, before subscription, and kept even if the login later fails.
        SdkClient.getInstance().setRegisterId(registerId);

        // A missing or expired cached token makes the Maybe complete empty; otherwise the cached
        // token is emitted with no network call. The final map(dto -> dto) widens the result to
        // the ResultDTO return type.
        return Maybe.<ResponseDTO<UserToken>>create(emitter -> {
                    UserToken userToken = localStore.getUserToken(registerId);
                    if (userToken == null || userToken.isExpired()) {
                        emitter.onComplete();
                    } else {
                        userInfo.setUserId(userToken.getUserId());
                        userInfo.copyFrom(userToken);
                        emitter.onSuccess(ResponseDTO.success(userToken)); // 直接发射缓存数据
                    }
                }).switchIfEmpty(userApi.fetchUser(registerId, "TRTC")
                        .doOnSuccess(dto -> {// 无缓存或已过期时从服务器获取
                            if (dto.isSuccessful()) {
                                userInfo.setUserId(dto.getData().getUserId());
                                userInfo.copyFrom(dto.getData());
                                localStore.saveUserToken(registerId, userInfo);
                            }
                        }))

                .doOnSuccess(dto -> {// 处理登录结果
                    // Runs for both cached and fetched results, so either one arms the user-token
                    // refresh from its expireAt.
                    if (dto.isSuccessful()) {
                        LOG.info("登录成功");
                        scheduleRefresh(dto.getData().getExpireAt(), registerId);
                    }
                }).map(dto -> dto);

    }

    @Override
    public Single<ResultDTO> login(String iotUserName, String iotPassword) {
        return authRepository.login(iotUserName, iotPassword)
                // 添加副作用：在转换前保存用户登录信息
                .doOnSuccess(loginInfo -> {
                    // With an empty access token nothing is saved or scheduled, but the flatMap
                    // below still runs.
                    if (!TextUtils.isEmpty(loginInfo.getAccessToken())) {
                        // 保存登录结果
                        SdkClient.getInstance().saveLoginInfo(loginInfo);
                        handleAuthResult(loginInfo);
                    }
                })
                .flatMap(loginInfo -> {
                    // The platform user id becomes the registerId, so on success the overall
                    // result is that of the token login; otherwise a ResultDTO with code 1 is
                    // returned.
                    if (loginInfo != null && loginInfo.getUserInfo() != null) {
                        String openId = String.valueOf(loginInfo.getUserInfo().getUserId());
                        return login(openId);
                    }
                    ResultDTO dto = new ResultDTO();
                    dto.setCode(1);
                    dto.setMsg("平台登录失败");
                    return Single.just(dto);
                });
    }

    @Override
    public void logout() {
        // 停止 Token 定时刷新
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        cancelRefreshTimer();
        // The userInfo object itself is kept and only its contents are cleared, so holders of the
        // reference see an empty user.
        userInfo.setUserId(null);
        userInfo.clear();
        // Current subscribers receive onComplete.
        disposeMessageSubscription();
    }

    @Override
    public Single<LoginInfo> refreshAuToken() {
        // The refresh token is read when this method is called, not when the returned Single is
        // subscribed.
        String refreshToken = SdkClient.getInstance().getRefreshToken();
        return authRepository.refreshToken(refreshToken)
                .doOnSuccess(loginInfo -> {
                    // A success with a non-empty token saves the new login and re-arms the timer
                    // through handleAuthResult.
                    if (!TextUtils.isEmpty(loginInfo.getAccessToken())) {
                        // 保存登录结果
                        SdkClient.getInstance().saveLoginInfo(loginInfo);
                        handleAuthResult(loginInfo);

                    }
                });
    }

    @Override
    public void setSdkInfo(SdkInfoVO sdkInfo) {
        // Injects both token layers without any network call; no refresh timer is armed, and the
        // au token is saved with expireAt 0.
        SdkClient.getInstance().setRegisterId(sdkInfo.getAuUserId());
        SdkClient.getInstance().saveAccessToken(sdkInfo.getAuToken(), 0);
        userInfo.setUserId(sdkInfo.getTxUserId());
        userInfo.setToken(sdkInfo.getTxToken());
        userInfo.setExpireAt(sdkInfo.getExpireAt());
    }

    @Override
    public SdkInfoVO getSdkInfo() {
        // Builds a new object from current state on each call.
        SdkInfoVO current = new SdkInfoVO();
        current.setAuUserId(SdkClient.getInstance().getRegisterId());
        current.setAuToken(SdkClient.getInstance().getAccessToken());
        current.setTxUserId(userInfo.getUserId());
        current.setTxToken(userInfo.getToken());
        current.setExpireAt(userInfo.getExpireAt());
        return current;
    }

    // 消息订阅
    @Override
    public synchronized Observable<ReceiveMsg> subscribe() {
        // 延迟创建
        if (messageSubject == null) {
            // Created lazily, and created again after logout has nulled it.
            messageSubject = PublishSubject.create();
        }
        // 订阅时启动消息监听
        return messageSubject.doOnSubscribe(disposable -> ensureMessageListener());
    }

    @Override
    public Single<ResponseDTO<Boolean>> userAuth(boolean authentication) {
        return authRepository.userAuth(authentication);
    }

    @Override
    public Single<ResponseDTO<Boolean>> userAuth(boolean authentication, String userId) {
        return authRepository.userAuth(authentication,userId);
    }
}
