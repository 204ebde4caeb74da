/*
 * Hosts an EZOpenSDK video player in a uni-app component backed by a SurfaceView, and turns JS
 * `action` calls into SDK and player calls. The device serial and camera number arrive as
 * component props, and `action` picks a handler by its "method" string: init, live play, playback,
 * sound, talk, PTZ, definition, capture, recording or local file listings. The single player is
 * created on demand by realPlay or playBack, bound to the main-thread handler and the surface
 * holder, and released by onDestroy. Player messages pass through the handler, which updates the
 * isPlaying and isTalking flags read elsewhere and forwards each message to JS as an "onrecv"
 * event. Most replies go through handleEZPlayerEvent, which maps a block's result to an EZRO
 * success or failure; several calls run on the IO scope and answer the callback from that thread.
 */
package com.elmevik.uniapp.plugins

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.ezviz.EZErrorCode
import com.elmevik.uniapp.plugins.ezviz.EZRO
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZConstants.EZDefenceStatus
import com.videogo.openapi.EZConstants.EZDefenceStatus.EZDefence_ALARMHOST_ATHOME
import com.videogo.openapi.EZConstants.EZDefenceStatus.EZDefence_ALARMHOST_OUTER
import com.videogo.openapi.EZConstants.EZDefenceStatus.EZDefence_IPC_CLOSE
import com.videogo.openapi.EZConstants.EZDefenceStatus.EZDefence_IPC_OPEN
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZOpenSDKListener
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZDevicePtzAngleInfo
import com.videogo.openapi.bean.EZDeviceRecordFile
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent
import io.dcloud.feature.uniapp.ui.component.UniComponentProp
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * One instance per view; its hostView is the SurfaceView built in initComponentHostView, and the
 * player, flags and cached PTZ info below belong to that instance alone.
 */
class EZVideoModule(
    uniSDKInstance: UniSDKInstance, absVContainer: AbsVContainer<ViewGroup>, data: AbsComponentData<SurfaceView>
) : UniComponent<SurfaceView>(uniSDKInstance, absVContainer, data) {

    /**IO 协程域*/
    internal val scopeIO = CoroutineScope(Dispatchers.IO)

    /**日志打印对象*/
    internal val logger: Logger = LoggerFactory.getLogger("AuSmart")

    /**日志打印前缀*/
    internal val logPrefix = "[uni/plugins/ezviz-view] "

    /**播放器是否正在播放*/
    private var isPlaying = false

    /**是否正在对讲*/
    private var isTalking = false

    /**是否正在录像*/
    private var isLocalRecording = false

    /**萤石播放器*/
    private var ezPlayer: EZPlayer? = null

    /**
     * Set by the deviceserial prop and used three ways: as the SDK device id, as the key prefix
     * for the cached definition, and as the folder name for local captures and records.
     */
    internal var deviceSerial: String = ""

    /**
     * Set by the camerano prop; a value that does not parse as an integer is stored as -1.
     */
    internal var cameraNo = 0

    /**萤石的键值对缓存*/
    internal val sp by lazy {
        (context.getSharedPreferences("ezviz", Context.MODE_PRIVATE))
    }

    /**ptz角度信息*/
    internal var ptzAngleInfo: EZDevicePtzAngleInfo? = null

    /**
     * Registers surfaceHolderCallback, so a player follows the surface whether it was created
     * before or after the surface.
     */
    override fun initComponentHostView(context: Context): SurfaceView {
        return SurfaceView(context).also {
            it.holder.addCallback(surfaceHolderCallback)
        }
    }

    /**
     * Keeps the player's render target in step with the surface: a new surface is handed to an
     * existing player, and a destroyed one is detached from it.
     */
    private val surfaceHolderCallback = object : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {
            logger.debug("${logPrefix}surfaceCreated")
            // Does nothing while no player exists; realPlay and playBack set the holder themselves
            // when they create the player.
            ezPlayer?.setSurfaceHold(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            logger.debug(
                "${logPrefix}surfaceChanged：format={}，width={}，height={}",
                format,
                width,
                height
            )
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            logger.debug("${logPrefix}surfaceDestroyed")
            ezPlayer?.setSurfaceHold(null)
        }
    }

    /**
     * Runs the same teardown as the JS "destroy" method, after the superclass has done its own.
     */
    override fun destroy() {
        super.destroy()
        logger.debug("${logPrefix}destroy")
        onDestroy()
    }

    /**
     * 播放器消息处理
     */
    @SuppressLint("HandlerLeak")
    private val handler = Handler(Looper.getMainLooper()) {
        // Runs on the main looper for each message the player posts. The raw what value chooses
        // the branch, and the converted error code is what JS receives in the normal event.
        val code = it.what
        val errorCode: Int = EZErrorCode.convertErrCode(code)
        val errorDesc = EZErrorCode.getErrorDesc(code)
        logger.debug("${logPrefix}handleMessage：code={}, msg={}, data={}", code, errorDesc, it.obj)
        // 102 and 205 set playing, 221, 133 and 103 clear it, 113 and 115 turn talking on and off,
        // and 122 stores the PTZ angle; any other code only produces the event.
        when (code) {
            102 -> {
                isPlaying = true
            }
            221, 133 -> {
                isPlaying = false
            }
            113 -> {
                isTalking = true
            }
            115 -> {
                isTalking = false
            }
            205 -> {
                isPlaying = true
            }
            103 -> {
                isPlaying = false
                // 这两个错误码只回传 code
                if (it.obj is ErrorInfo) {
                    when ((it.obj as ErrorInfo).errorCode) {
                        400035,
                        400036 -> {
                            // Sends only the ErrorInfo code, and the early return skips the
                            // generic event below, so JS gets exactly one event for these two
                            // codes.
                            sendEvent(mapOf("code" to (it.obj as ErrorInfo).errorCode))
                            return@Handler false
                        }
                    }
                }
            }
            122 -> {
                // as? leaves ptzAngleInfo null when the payload has another type, instead of
                // throwing.
                ptzAngleInfo = it.obj as? EZDevicePtzAngleInfo
            }
        }
        // A null payload is sent as an empty string in param.
        sendEvent(mapOf("code" to errorCode, "msg" to errorDesc, "param" to (it.obj ?: "")))
        return@Handler false
    }

    @UniComponentProp(name = "deviceserial")
    @Throws(IOException::class)
    fun setDeviceSerial(deviceSerial: String) {
        // Reapplies the token that EZUtil saved, so a token stored by an earlier init is still
        // used when a later init returns early because the SDK already exists.
        this.deviceSerial = deviceSerial
        val ezToken = EZUtil.getEZToken(context)
        if (ezToken.isNotBlank()) {
            EZOpenSDK.getInstance().setAccessToken(ezToken)
        }
        logger.debug(
            "${logPrefix}setDeviceSerial：deviceSerial={}，accessToken={}",
            deviceSerial,
            if (ezToken.isBlank()) "" else "******"
        )
    }

    @UniComponentProp(name = "camerano")
    fun setCameraNo(cameraNo: String) {
        // "2" gives 2; "" or "a" gives -1.
        this.cameraNo = cameraNo.toIntOrNull() ?: -1
        logger.debug("${logPrefix}setCameraNo：cameraNo={}", cameraNo)
    }

    @UniJSMethod
    @Throws(IOException::class)
    fun action(json: JSONObject, callback: UniJSCallback?) {
        // A missing method becomes "" and matches no branch, so the call does nothing and the
        // callback is never answered.
        val method = json.getString("method") ?: ""
        if (method != "streamflow") {
            logger.debug("${logPrefix}action：method={}", method)
        }
        // Unknown names fall through without a reply; init and destroy never invoke the callback.
        when (method) {
            "init" -> init(json)
            "destroy" -> onDestroy()
            "play" -> realPlay(json, callback)
            "sound" -> setCameraSound(json, callback)
            "defend" -> defend(json, callback)
            "streamflow" -> getStreamFlow(callback)
            "plz" -> controlPTZ(json, callback)
            "talk" -> talk(json, callback)
            "getvideolevel" -> getVideoLevel(callback)
            "videolevel" -> setVideoLevel(json, callback)
            "capture" -> capturePicture(json, callback)
            "currentframe" -> getCurrentFramePicture(callback)
            "record" -> localRecord(json, callback)
            "getrecordday" -> getLocalPhotoOrVideoDay(true, json, callback)
            "getcaptureday" -> getLocalPhotoOrVideoDay(false, json, callback)
            "getlocalcapture" -> getLocalPhotoList(json, callback)
            "getlocalrecord" -> getLocalVideoList(json, callback)
            "playback" -> playBack(json, callback)
            "seekplayback" -> seekPlayBack(json, callback)
        }
    }

    /**
     * 初始化萤石 SDK
     */
    @Throws(IOException::class)
    private fun init(json: JSONObject) {
        val appKey = json.getString("appKey") ?: ""
        val accessToken = json.getString("accessToken") ?: ""
        val showLog = json.getBoolean("showLog") ?: false
        // A non-null SDK instance counts as already initialised, and the method then returns
        // before initLib, so appKey, showLog and accessToken from any later call are ignored.
        val isInit = EZOpenSDK.getInstance() != null
        logger.debug(
            "${logPrefix}init：appKey={}，accessToken={}，showLog={}，isInit={}",
            appKey,
            if (accessToken.isBlank()) "" else "******",
            showLog,
            isInit
        )
        if (isInit) return
        EZOpenSDK.showSDKLog(showLog)
        // initLib takes the Application, so the component context is narrowed to it.
        val application = context.applicationContext as Application
        EZOpenSDK.initLib(application, appKey)
        // The token is saved as well as applied, so setDeviceSerial can restore it through
        // EZUtil.getEZToken.
        if (accessToken.isNotBlank()) {
            EZUtil.saveEZToken(context, accessToken)
            EZOpenSDK.getInstance()
                .setAccessToken(accessToken)
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun onDestroy() {
        //取消handler队列里面所有等待处理的消息
        handler.removeCallbacksAndMessages(null)
        // Voice talk and local recording are stopped, when their flags say they are running,
        // before release frees the player.
        ezPlayer?.run {
            if (isTalking) {
                this.stopVoiceTalk()
            }
            if (isLocalRecording) {
                this.stopLocalRecord()
            }
            this.release()
        }
        // Clearing the reference makes the next realPlay or playBack create a fresh player.
        ezPlayer = null
        File("${context.cacheDir.path}/mili_temp/").apply {
            if (exists()) {
                delete()
            }
        }
    }

    /**
     * 开启/关闭实时预览
     */
    internal fun realPlay(json: JSONObject, jsCallback: UniJSCallback?) {
        // Only "1" starts the stream; any other value, a missing one included, stops it.
        val isPlay = json.getString("param") == "1"
        logger.debug(
            "${logPrefix}realPlay：isPlay={}，deviceSerial={}，cameraNo={}",
            isPlay,
            deviceSerial,
            cameraNo
        )
        when (isPlay) {
            true -> {
                if (ezPlayer == null) {
                    // The player is created once and then reused. It takes deviceSerial and
                    // cameraNo as they are at this moment, so later prop changes reach it only
                    // after onDestroy clears it.
                    ezPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo)
                        .also {
                            // isPlaying is set by the messages this handler receives, not by the
                            // return value of startRealPlay.
                            it.setHandler(handler)
                            it.setSurfaceHold(hostView.holder)
                        }
                }
                val isSucceed = ezPlayer?.startRealPlay()
                // With no player, the null result is reported as success(false) rather than as a
                // failure.
                jsCallback?.invoke(EZRO.success(isSucceed ?: false))
            }
            else -> handleEZPlayerEvent(jsCallback, false) {
                // Local recording is stopped before the stream it records from, and ends with it.
                if (isLocalRecording) {
                    this.stopLocalRecord()
                    isLocalRecording = false
                }
                this.stopRealPlay()
            }
        }
    }

    /**
     * 播放声音开关
     */
    private fun setCameraSound(json: JSONObject, jsCallback: UniJSCallback?) {
        // "1" opens the sound; any other value closes it.
        val isOpen = json.getString("param") == "1"
        logger.debug("${logPrefix}setCameraSound：isOpen={}", isOpen)
        handleEZPlayerEvent(jsCallback, false) {
            if (isOpen) this.openSound() else this.closeSound()
        }
    }

    private fun getVideoLevel(jsCallback: UniJSCallback?) {
        logger.debug("${logPrefix}getDefinition")
        handleEZPlayerEvent(jsCallback, false) {
            // Reads the cached level instead of asking the device, and falls back to the HD level
            // when none has been saved. The block never touches the player, but a null player
            // still ends in a failure reply through the !! in handleEZPlayerEvent.
            sp.getInt(deviceSerial + "_definition", EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.videoLevel)
        }
    }

    /**
     * 切换清晰度
     */
    private fun setVideoLevel(json: JSONObject, jsCallback: UniJSCallback?) {
        // A missing or non-numeric param becomes -1 and is passed to the SDK unchanged.
        val definition = json.getString("param")?.toIntOrNull() ?: -1
        logger.debug("${logPrefix}setDefinition：definition={}", definition)
        // Switching is refused while recording or talking; when both are true, the message names
        // talking.
        if (isLocalRecording || isTalking) {
            val msg = "unable to switch definition ${if (isTalking) "during talking" else "during recording"}"
            logger.debug("${logPrefix}$msg")
            jsCallback?.invoke(EZRO.failure(-1, msg))
            return
        }
        // The SDK call runs on the IO scope, so the callback is invoked from an IO thread.
        scopeIO.launch {
            handleEZPlayerEvent(jsCallback, false) {
                val isSucceed = EZOpenSDK.getInstance().setVideoLevel(deviceSerial, cameraNo, definition)
                if (isSucceed) {
                    // Only a successful switch is cached, so getVideoLevel reports the last level
                    // the device accepted.
                    sp.edit().putInt(deviceSerial + "_definition", definition).apply()
                }
                isSucceed
            }
        }
    }

    /**
     * 抓拍图片
     */
    private fun capturePicture(json: JSONObject, jsCallback: UniJSCallback?) {
        // saveCloud is only logged; the capture runs the same way for either value.
        val saveCloud = json.getString("param") == "1"
        logger.debug("${logPrefix}capturePicture：saveCloud={}", saveCloud)
        // Only a missing player answers from here; the capture answers from its coroutine.
        handleEZPlayerEvent(jsCallback.takeIf { ezPlayer == null }, false) {
            val player = this
            // The block hands the capture to IO and returns null at once. The wrapper has no
            // callback whenever a player exists, so that null sends nothing and the coroutine
            // gives the only reply.
            scopeIO.launch {
                val bitmap = player.capturePicture()
                logger.debug("${logPrefix}capturePicture：saveCloud={}，isSucceed={}", saveCloud, bitmap != null)
                // The reply only says whether a bitmap came back; the bitmap itself is neither
                // kept nor returned.
                jsCallback?.invoke(if (bitmap != null) EZRO.success(true) else EZRO.failure())
            }
            null
        }
    }

    /**
     * 返回当前帧图片
     */
    private fun getCurrentFramePicture(jsCallback: UniJSCallback?) {
        logger.debug("${logPrefix}getCurrentFramePicture")
        scopeIO.launch {
            handleEZPlayerEvent(jsCallback, false) {
                // 当前帧转为 Base64 字符串
                this.capturePicture()?.let { bitmap ->
                    ByteArrayOutputStream().use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        // NO_WRAP keeps the JPEG bytes as a single Base64 line, with no newlines
                        // inside the string JS receives.
                        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
                    }
                }
            }
        }
    }

    /**
     * 本地录像
     */
    private fun localRecord(json: JSONObject, jsCallback: UniJSCallback?) {
        val isOpen = json.getString("param") == "1"
        logger.debug("${logPrefix}localRecord：isOpen={}", isOpen)
        when (isOpen) {
            true -> handleEZPlayerEvent(jsCallback, false) {
                // The recording goes to a temporary path that EZUtil derives from the context and
                // the device serial.
                val path = EZUtil.getVideoSaveTempPath(context, deviceSerial)
                // Both outcomes of the stream download are only logged; neither reaches JS.
                this.setStreamDownloadCallback(object : EZOpenSDKListener.EZStreamDownloadCallback {
                    override fun onSuccess(filepath: String?) {
                        logger.debug("${logPrefix}localRecord onSuccess：filepath={}", filepath)
                    }

                    override fun onError(code: EZOpenSDKListener.EZStreamDownloadError?) {
                        logger.error("${logPrefix}localRecord onError：code={}", code)
                    }
                })
                // The flag follows the start result, so onDestroy, setVideoLevel and realPlay
                // treat recording as active only when it actually started.
                isLocalRecording = this.startLocalRecordWithFile(path)
                return@handleEZPlayerEvent isLocalRecording
            }
            else -> ezPlayer?.run {
                val isSucceed = this.stopLocalRecord()
                if (isSucceed) {
                    isLocalRecording = false
                }
                jsCallback?.invoke(if (isSucceed) EZRO.success(true) else EZRO.failure())
            } ?: jsCallback?.invoke(
                EZRO.failure(-1, "player is uninitialized，check that the startPlayer function is called")
            ).also {
                logger.error("${logPrefix}player is uninitialized，check that the startPlayer function is called")
            }
        }
    }

    /**
     * 布防/撤防
     */
    private fun defend(json: JSONObject, jsCallback: UniJSCallback?) {
        val defend = json.getString("param")
        logger.debug("${logPrefix}defend：defend={}", defend)
        // "0" and "1" map to the IPC close and open states, "8" and "16" to the alarm-host at-home
        // and outer states; any other string, null included, is rejected before any SDK call.
        val deviceDefence: EZDefenceStatus? = when (defend) {
            "0" -> EZDefence_IPC_CLOSE
            "1" -> EZDefence_IPC_OPEN
            "8" -> EZDefence_ALARMHOST_ATHOME
            "16" -> EZDefence_ALARMHOST_OUTER
            else -> null
        }
        if (deviceDefence == null) {
            jsCallback?.invoke(EZRO.failure(-1, "defend is illegal"))
        } else {
            scopeIO.launch {
                // setDefence is addressed by serial alone, so no player is needed and it runs on
                // the IO scope.
                val isSuccess = EZOpenSDK.getInstance().setDefence(deviceSerial, deviceDefence)
                jsCallback?.invoke(if (isSuccess) EZRO.success(true) else EZRO.failure())
            }
        }
    }

    /**
     * 获取流量
     */
    private fun getStreamFlow(jsCallback: UniJSCallback?) {
        handleEZPlayerEvent(jsCallback, false) {
            // The type of streamFlow decides the reply's shape in handleEZPlayerEvent; numbers are
            // wrapped as success.
            this.streamFlow
        }
    }

    /**
     * 云台控制
     */
    private fun controlPTZ(json: JSONObject, jsCallback: UniJSCallback?) {
        val cmd = json.getString("cmd")
        val isStart = json.getString("param") == "1"
        // The speed defaults to 3 when it is missing or non-numeric.
        val speed = json.getString("speed")?.toIntOrNull() ?: 3
        logger.debug(
            "${logPrefix}controlPTZ：direction={}, isStart={}, speed={}",
            cmd,
            isStart,
            speed
        )
        // The callback is passed here only when there is no player, so the wrapper replies just
        // that failure; otherwise the coroutine replies after the SDK call.
        handleEZPlayerEvent(jsCallback.takeIf { ezPlayer == null }, false) {
            // The launched Job is the block's result, but the wrapper holds no callback whenever a
            // player exists, so only the coroutine replies.
            scopeIO.launch {
                // cmd is compared, ignoring case, with each EZPTZCommand's command string. A null
                // or unknown cmd leaves command null, and the && then gives failure without
                // calling the SDK.
                val command = EZConstants.EZPTZCommand.values().firstOrNull { it.command.equals(cmd, true) }
                val action = if (isStart) EZConstants.EZPTZAction.EZPTZActionSTART
                else EZConstants.EZPTZAction.EZPTZActionSTOP
                val isSucceed = command != null &&
                        EZOpenSDK.getInstance().controlPTZ(deviceSerial, cameraNo, command, action, speed)
                jsCallback?.invoke(if (isSucceed) EZRO.success(true) else EZRO.failure())
            }
        }
    }

    /**
     * 对讲
     */
    private fun talk(json: JSONObject, jsCallback: UniJSCallback?) {
        val isOpen = json.getString("param") == "1"
        // Defaults to true when devicetalkback is absent.
        val deviceTalkBack = json.getBoolean("devicetalkback") ?: true
        logger.debug("${logPrefix}talk：isOpen={}, deviceTalkBack={}", isOpen, deviceTalkBack)
        // Talk does not use the wrapper; isTalking is not set here but by handler messages 113 and
        // 115.
        ezPlayer?.let {
            val isSucceed: Boolean
            when (isOpen) {
                true -> {
                    it.closeSound() // 关闭播放声音
                    isSucceed = it.startVoiceTalk(deviceTalkBack)
                }
                else -> {
                    isSucceed = it.stopVoiceTalk()
                }
            }
            jsCallback?.invoke(if (isSucceed) EZRO.success(true) else EZRO.failure())
        } ?: jsCallback?.invoke(
            EZRO.failure(-1, "player is uninitialized，check that the startPlayer function is called")
        ).also {
            logger.error("${logPrefix}player is uninitialized，check that the startPlayer function is called")
        }
    }

    private fun setVoiceTalkStatus(appTalk: Boolean, jsCallback: UniJSCallback?) {
        logger.debug("${logPrefix}setVoiceTalkStatus：appTalk={}", appTalk)
        handleEZPlayerEvent(jsCallback, false) {
            // Inside the block `this` is the EZPlayer, so this calls the player's own
            // setVoiceTalkStatus, not this method, and nothing recurses.
            this.setVoiceTalkStatus(appTalk)
        }
    }

    /**
     * 录像回放控制
     */
    private fun playBack(json: JSONObject, jsCallback: UniJSCallback?) {
        // "1" starts playback, "2" resumes, "0" pauses and "3" stops; any other value does nothing
        // and sends no reply.
        val playParam = json.getString("param")
        // The record object is re-serialised to JSON text so fastjson can parse it into an
        // EZDeviceRecordFile.
        val playback = json.get("record")?.toString()
        logger.debug("${logPrefix}playBack：playParam={}，deviceSerial={}，cameraNo={}，playback={}", playParam, deviceSerial, cameraNo, playback)
        when (playParam) {
            "1" -> {
                if (ezPlayer == null) {
                    // Creates the player the same way realPlay does, so live view and playback
                    // share the one player and handler.
                    ezPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo)
                        .also { player ->
                            player.setHandler(handler)
                            player.setSurfaceHold(hostView.holder)
                        }
                }
                //回放
                val mRecordFile = JSON.parseObject(playback, EZDeviceRecordFile::class.java)
                val isSucceed = ezPlayer?.startPlayback(mRecordFile)
                jsCallback?.invoke(EZRO.success(isSucceed ?: false))
            }
            "2" -> {
                jsCallback?.invoke(EZRO.success(ezPlayer?.resumePlayback() ?: false))
            }
            "0" -> {
                jsCallback?.invoke(
                    EZRO.success(ezPlayer?.run {
                        // Pausing also stops local recording and clears the flag, whatever
                        // stopLocalRecord returned.
                        this.stopLocalRecord()
                        isLocalRecording = false
                        // The run block's value, and so the reply, is the result of pausePlayback.
                        this.pausePlayback()
                    } ?: false)
                )
            }
            "3" -> {
                jsCallback?.invoke(EZRO.success(ezPlayer?.stopPlayback() ?: false))
            }
        }
    }

    private fun seekPlayBack(json: JSONObject, jsCallback: UniJSCallback?) {
        val playParam = json.getString("param")
        // param is read as epoch milliseconds; a missing or non-numeric value becomes -1L.
        val time = playParam?.toLongOrNull() ?: -1L
        logger.debug("${logPrefix}seekPlayBack：time={}", time)
        val calendar = Calendar.getInstance().also {
            it.time = Date(time)
        }
        // With no player, isSucceed is null and success(null) is sent.
        val isSucceed = ezPlayer?.seekPlayback(calendar)
        jsCallback?.invoke(EZRO.success(isSucceed))
    }

    private fun getLocalPhotoOrVideoDay(
        isVideo: Boolean,
        json: JSONObject,
        jsCallback: UniJSCallback? = null
    ) {
        scopeIO.launch {
            // 按前缀筛选本地存有文件的日期目录
            val prefix = json.getString("param").orEmpty()
            // Files are looked up under the external "record" or "capture" folder, then the device
            // serial, then one folder per day.
            val root = File(context.getExternalFilesDir(if (isVideo) "record" else "capture"), deviceSerial)
            // listFiles returns null when the folder is missing, which orEmpty turns into an empty
            // list; the names are sorted as plain strings.
            val days = root.listFiles()
                ?.filter { it.isDirectory && it.name.startsWith(prefix) }
                ?.map { it.name }
                ?.sorted()
                .orEmpty()
            jsCallback?.invoke(EZRO.success(days))
        }
    }

    private fun getLocalPhotoList(json: JSONObject, jsCallback: UniJSCallback?) {
        scopeIO.launch {
            val day = json.getString("param").orEmpty()
            // Lists every entry in that day's folder as an absolute path, sorted as strings; a
            // missing folder gives an empty list.
            val files = File(File(context.getExternalFilesDir("capture"), deviceSerial), day).listFiles()
                ?.map { it.absolutePath }
                ?.sorted()
                .orEmpty()
            jsCallback?.invoke(EZRO.success(files))
        }
    }

    private fun getLocalVideoList(json: JSONObject, jsCallback: UniJSCallback?) {
        scopeIO.launch {
            val day = json.getString("param").orEmpty()
            // The same lookup as getLocalPhotoList, but under the "record" folder.
            val files = File(File(context.getExternalFilesDir("record"), deviceSerial), day).listFiles()
                ?.map { it.absolutePath }
                ?.sorted()
                .orEmpty()
            jsCallback?.invoke(EZRO.success(files))
        }
    }

    private fun sendEvent(param: Map<String, Any?>) {
        // JS receives every event under "onrecv", with the payload wrapped in detail.
        fireEvent("onrecv", mapOf("detail" to param))
    }

    /**
     * 回调拦截器封装，判断player是否初始化及播放状态
     * @param jsCallback js回调，不需要回调可传空
     * @param needPlaying 是否需要播放状态才能执行 [block]，默认为true
     */
    private fun handleEZPlayerEvent(
        jsCallback: UniJSCallback? = null,
        needPlaying: Boolean = true,
        block: EZPlayer.() -> Any?
    ) {
        // Both guards apply only when needPlaying is true. Every call in this class passes false,
        // so they are skipped and a null player reaches the !! below.
        if (needPlaying && ezPlayer == null) {
            jsCallback?.invoke(
                EZRO.failure(-1, "player is uninitialized，check that the startPlayer function is called")
            )
            logger.error("${logPrefix}player is uninitialized，check that the startPlayer function is called")
            return
        }

        if (needPlaying && !isPlaying) {
            jsCallback?.invoke(
                EZRO.failure(
                    -1,
                    "the video player is not playing status，check that the startRealPlay function is called"
                )
            )
            logger.error("${logPrefix}the video player is not playing status，check that the startRealPlay function is called")
            return
        }

        try {
            // With no player, the !! throws and the catch sends a failure carrying the exception's
            // message; callers that pass the callback only when ezPlayer is null rely on this to
            // answer.
            var result = block(ezPlayer!!)
            when {
                // A null result always means failure; the reply is sent only if a callback was
                // given.
                result == null -> {
                    logger.debug("${logPrefix}handleEZPlayerEvent：result is null")
                    jsCallback?.invoke(EZRO.failure(-1, "result is null"))
                }
                // Without a callback, a non-null result is dropped.
                jsCallback == null -> Unit
                else -> {
                    // Boolean true becomes success(true) and false becomes failure; a blank String
                    // is failure and any other String is success; Int, Long and Float are success;
                    // Unit is success(null); anything else is sent unchanged.
                    result = when (result) {
                        is Boolean -> if (result) EZRO.success(result) else EZRO.failure()
                        is String -> {
                            if (result.isBlank()) EZRO.failure() else EZRO.success(result)
                        }
                        is Int, is Long, is Float -> {
                            EZRO.success(result)
                        }
                        is Unit -> EZRO.success(null)
                        else -> result
                    }
                    jsCallback.invoke(result)
                }
            }
        } catch (e: Exception) {
            // Any exception from the block, SDK errors included, becomes a failure with e.message.
            jsCallback?.invoke(EZRO.failure(-1, e.message))
            logger.error("${logPrefix}handleEZPlayer error：${Log.getStackTraceString(e)}")
        }
    }
}
