/*
 * Receives callbacks from the igexin push SDK, logs each one, and forwards two of them over the
 * default EventBus. A newly issued client id is posted as a PushTokenEvent, which PushClient
 * handles by running its registration callback with that id. A pass-through message with a payload
 * is decoded to text and posted as a PushClickEvent. The remaining callbacks only log. Hilt
 * supplies the logger through the generated Hilt_GTReceiveService base class.
 */
package com.elmevik.push

import android.content.Context
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.slf4j.Logger

@AndroidEntryPoint(GTIntentService::class)
class GTReceiveService : Hilt_GTReceiveService() {

    /**
     * lateinit: reading it before Hilt has injected it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var logger: Logger

    override fun onReceiveServicePid(context: Context, pid: Int) {
        logger.debug("[PUSH/GT] onReceiveServicePid: pid={}", pid)
    }

    /**
     * 向服务器注册
     * @param cid 个推客户端 id
     */
    override fun onReceiveClientId(context: Context, cid: String) {
        logger.debug("[PUSH/GT] onReceiveClientId: cid={}", cid)
        EventBus.getDefault().post(PushTokenEvent(cid))
    }

    override fun onReceiveDeviceToken(context: Context, token: String) {
        logger.debug("[PUSH/GT] onReceiveDeviceToken: token={}", token)
    }

    /**
     * 透传消息回调
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val payload = msg.payload
        // String(bytes) decodes with the platform default charset, which is UTF-8 on Android; a
        // null payload stays null, so no event is posted.
        val msgString = if (payload != null) String(payload) else null
        logger.debug(
            "[PUSH/GT] 透传消息: msgId={}, taskId={}, payloadId={}, payload={}",
            msg.messageId, msg.taskId, msg.payloadId, msgString
        )
        msgString?.let { EventBus.getDefault().post(PushClickEvent(it)) }
    }

    /**
     * 通知到达回调
     */
    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        logger.debug(
            "[PUSH/GT] 通知到达: msgId={}, taskId={}, title={}, content={}, payload={}, intentUri={}, url={}",
            msg.messageId, msg.taskId, msg.title, msg.content, msg.payload, msg.intentUri, msg.url
        )
    }

    /**
     * 通知点击回调
     */
    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        logger.debug(
            "[PUSH/GT] 通知点击: msgId={}, taskId={}, title={}, content={}, payload={}, intentUri={}, url={}",
            msg.messageId, msg.taskId, msg.title, msg.content, msg.payload, msg.intentUri, msg.url
        )
    }
}
