/*
 * Turns repeated polls into a stream of single ReceiveMsg items for this user's id and a set of
 * topics, emitted batch by batch in arrival order.
 */
package com.smart.sdk.rtc.icloud.api;

import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.entity.ReceiveMsg;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user's message channel: long polls of the talkback API, one after another until disposed.
 */
class MessageClient extends BaseApiClient {
    private final ExtraUserInfo userInfo;
    private final MessageApi messageApi = createService(MessageApi.class);

    interface MessageApi {
        @GET("v1/api/message")
        Single<ResponseDTO<List<ReceiveMsg>>> poll(@Query("userId") String userId, @Query("topics") String topics);
    }

    MessageClient(ExtraUserInfo userInfo) {
        super(SdkClient.getInstance().getTalkbackUrl());
        this.userInfo = userInfo;
    }

    Observable<ReceiveMsg> listen(String[] topics) {
        // Topics go as one comma-joined query value, e.g. {"a","b"} gives "a,b".
        String topicList = String.join(",", topics);
        // defer makes each repeat and each retry send a fresh poll. An unsuccessful response or
        // null data maps to an empty list, which emits nothing and just starts the next poll,
        // while errors wait three seconds before resubscribing.
        return Single.defer(() -> messageApi.poll(userInfo.getUserId(), topicList))
                .subscribeOn(Schedulers.io())
                .map(dto -> dto.isSuccessful() && dto.getData() != null ? dto.getData() : Collections.<ReceiveMsg>emptyList())
                .toObservable()
                .repeat()
                // 网络异常时稍后重连
                .retryWhen(errors -> errors.delay(3, TimeUnit.SECONDS))
                .concatMapIterable(messages -> messages);
    }
}
