/*
 * Embeds an EZVIZ video player in a uni-app page as a SurfaceView component and drives it from
 * JavaScript through a single action method that switches on a "method" string. Call init first to
 * set up the SDK, then set the deviceserial and camerano props, then call "play" or "playback",
 * which create one EZPlayer bound to the surface and to a main-thread handler. That handler turns
 * player messages into the isPlaying and isTalking flags and into "onrecv" events. Most player
 * operations go through handleEZPlayerEvent, which refuses to run unless a player exists and
 * isPlaying is set, and maps the block's return value into the JS callback.
 */
package com.elmevik.uniapp.plugins

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.ezviz.EZErrorCode
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.elmevik.uniapp.plugins.getLocalVideoList as localVideoListAction
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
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
 * The host view is a SurfaceView whose holder is attached to the player when the player is created
 * and re-attached whenever the surface is recreated.
 */
class EZVideoUiComponent(
    uniSDKInstance: UniSDKInstance,
    absVContainer: AbsVContainer<ViewGroup>,
    absComponentData: AbsComponentData<SurfaceView>
) : UniComponent<SurfaceView>(uniSDKInstance, absVContainer, absComponentData) {

    /**
     * Runs slow or blocking work (video level, captures, frame grabs, defence, local file
     * listings) off the main thread, so those callbacks are invoked from an IO thread rather than
     * the UI thread.
     */
    internal val scopeIO = CoroutineScope(Dispatchers.IO)

    internal val logger: Logger = LoggerFactory.getLogger("AuSmart")
    internal val logPrefix = "[uni/plugins/ezviz-view] "

    /**
     * Created on first use, so the component's context is read only after construction;
     * getVideoLevel reads a per-device key from it.
     */
    internal val sp: SharedPreferences by lazy {
        context.getSharedPreferences("ezviz", Context.MODE_PRIVATE)
    }

    /**
     * Device Serial
     */
    internal var deviceSerial = ""
    /**
     * Set from the camerano prop and becomes -1 if the prop is not numeric; it is read only when a
     * player is created.
     */
    internal var cameraNo: Int = 0

    /**
     * One player serves both live view and playback and is reused until onDestroy clears it, so
     * changing deviceserial or camerano later does not affect a player that already exists.
     */
    private var ezPlayer: EZPlayer? = null
    /**
     * Updated only from handler message 122; it is null until such a message carries an
     * EZDevicePtzAngleInfo.
     */
    internal var ptzAngleInfo: EZDevicePtzAngleInfo? = null

    /**
     * Set and cleared only by handler messages, not by the return value of startRealPlay, so gated
     * operations fail until the player reports a playing message.
     */
    private var isPlaying = false
    /**
     * Changed only by handler messages 113 and 115; onDestroy uses it to decide whether to stop
     * voice talk first.
     */
    private var isTalking = false
    /**
     * Set by localRecord and cleared on a successful stop, when live play stops, or when playback
     * pauses; it blocks definition changes and makes onDestroy stop recording first.
     */
    private var isLocalRecording = false

    /**
     * The callback is registered before the view is returned, so surface lifecycle changes reach
     * the player from the first surface onward.
     */
    override fun initComponentHostView(context: Context): SurfaceView {
        val view = SurfaceView(context)
        view.holder.addCallback(surfaceHolderCallback)
        return view
    }

    override fun destroy() {
        super.destroy()
        logger.debug(logPrefix + "destroy")
        // Runs the same cleanup as the JS "destroy" action after the framework teardown.
        onDestroy()
    }

    private val surfaceHolderCallback: SurfaceHolder.Callback =
        object : SurfaceHolder.Callback {
            // Does nothing if no player exists yet; a player created later takes the holder
            // directly from hostView.
            override fun surfaceCreated(holder: SurfaceHolder) {
                logger.debug(logPrefix + "surfaceCreated")
                ezPlayer?.setSurfaceHold(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                logger.debug(logPrefix + "surfaceChanged：format={}，width={}，height={}", format, width, height)
            }

            // Detaches the surface so the player does not draw into a destroyed surface; the
            // player itself stays alive.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                logger.debug(logPrefix + "surfaceDestroyed")
                ezPlayer?.setSurfaceHold(null)
            }
        }

    /**
     * Runs on the main looper, so the state flags change on the UI thread; returning false lets
     * the Handler's own handleMessage also see each message.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        // Both the converted code and the description come from EZErrorCode using the raw message
        // code, and both are sent in the general event below.
        val errCode = EZErrorCode.convertErrCode(it.what)

        val msg = EZErrorCode.getErrorDesc(it.what)

        logger.debug(logPrefix + "handleMessage：code={}, msg={}, data={}", it.what, msg, it.obj)

        // raw EZPlayer message codes
        when (it.what) {
            102 -> {
                isPlaying = true
            }

            113 -> {
               isTalking = true
            }

            115 -> {
                isTalking = false
            }

            122 -> {
               ptzAngleInfo = it.obj as? EZDevicePtzAngleInfo
            }

            // For message 103 with error 400035 or 400036, only {"code": errorCode} is emitted and
            // the general event is skipped; any other error falls through and is reported with the
            // converted code, msg and the ErrorInfo as param.
            103 -> {
                isPlaying = false
                val errInfo = it.obj as? ErrorInfo

                if (errInfo?.errorCode == 400035) {
                    sendEvent(mapOf("code" to errInfo.errorCode))
                    return@Handler false
                } else if (errInfo?.errorCode == 400036) {
                    sendEvent(mapOf("code" to errInfo.errorCode))
                    return@Handler false
                }
            }
            133 -> {
                isPlaying = false
            }
            205 -> {
                isPlaying = true
            }
            221 -> {
                isPlaying = false
            }
        }

        // Every message that reaches here is forwarded as an "onrecv" event; a null obj becomes an
        // empty string so param is never null.
        sendEvent(mapOf( "code" to errCode, "msg" to msg, "param" to (it.obj ?: "")))

        false
    }

    /**
     * Each time this prop is set, the token saved by init through EZUtil is applied to the SDK
     * again, but only if it is not blank.
     */
    @UniComponentProp(name = "deviceserial")
    @Throws(IOException::class)
    fun setDeviceSerial(deviceSerial: String) {
        this.deviceSerial = deviceSerial
        val accessToken =  EZUtil.getEZToken(context)
        if(accessToken.isNotBlank()) {
            EZOpenSDK.getInstance().setAccessToken(accessToken)
        }

        logger.debug(logPrefix + "setDeviceSerial：deviceSerial={}，accessToken={}", deviceSerial, accessToken)
    }

    /**
     * Non-numeric text such as "abc" becomes -1 rather than throwing.
     */
    @UniComponentProp(name = "camerano")
    fun setCameraNo(cameraNo: String) {
        this.cameraNo = cameraNo.toIntOrNull() ?: -1

        logger.debug(logPrefix + "setCameraNo：cameraNo={}", cameraNo)
    }

    /**
     * Single entry point from JS; the "method" key chooses the operation and an unknown or missing
     * method does nothing and never invokes the callback.
     */
    @Throws(IOException::class)
    @UniJSMethod
    fun action(
        args: JSONObject,
        jsCallback: UniJSCallback?
    ) {
        val method = args.getString("method") ?: ""
        // Only "streamflow" calls are excluded from the debug log.
        if (method != "streamflow") logger.debug(logPrefix + "action：method={}", method)
        when (method) {
            "record" -> {
                localRecord(args, jsCallback)
            }
            "capture" -> {
                capturePicture(args, jsCallback)
            }
            "play" -> {
                realPlay(args, jsCallback)
            }
            "defend" -> {
                defend(args, jsCallback)
            }
            "plz" -> {
                controlPTZ(args, jsCallback)
            }
            "talk" -> {
                talk(args, jsCallback)
            }
            "sound" -> {
                setCameraSound(args, jsCallback)
            }
            "videolevel" -> {
                setVideoLevel(args, jsCallback)
            }
            "getvideolevel" -> {
                getVideoLevel(jsCallback)
            }
            "streamflow" -> {
                getStreamFlow(jsCallback)
            }
            "currentframe" -> {
                getCurrentFramePicture(jsCallback)
            }
            "getlocalrecord" -> {
                getLocalVideoList(args, jsCallback)
            }
            "getlocalcapture" -> {
                getLocalPhotoList(args, jsCallback)
            }
            "getrecordday" -> {
                getLocalPhotoOrVideoDay(true, args, jsCallback)
            }
            "getcaptureday" -> {
                getLocalPhotoOrVideoDay(false, args, jsCallback)
            }
            "playback" -> {
                playBack(args, jsCallback)
            }
            "seekplayback" -> {
                seekPlayBack(args, jsCallback)
            }
            "init" -> {
                init(args)
            }
            "destroy" -> {
                // Releases the player without destroying the component, so a later "play" or
                // "playback" creates a fresh player.
                onDestroy()
            }
            else -> {}
        }
    }

    /**
     * Does nothing once EZOpenSDK.getInstance() returns non-null, so appKey, showLog and
     * accessToken from later calls are ignored.
     */
    @Throws(IOException::class)
    private fun init(args: JSONObject) {
        val appKey = args.getString("appKey") ?: ""
        val accessToken = args.getString("accessToken") ?: ""
        val isLog = args.getBoolean("showLog") ?: false
        val isInit = EZOpenSDK.getInstance() != null
        logger.debug(logPrefix + "init：appKey={}，accessToken={}，showLog={}，isInit={}", appKey, accessToken, isLog, isInit)
        if (isInit) return
        EZOpenSDK.showSDKLog(isLog)
        EZOpenSDK.initLib(context.applicationContext as Application, appKey)
        // The token is both saved for setDeviceSerial to reuse and applied now; a blank token is
        // neither saved nor applied.
        if (accessToken.isNotBlank()) {
            EZUtil.saveEZToken(context, accessToken)
            EZOpenSDK.getInstance().setAccessToken(accessToken)
        }
    }

    /**
     * Shared by the framework destroy and the JS "destroy" action; pending handler messages are
     * dropped first so no late message updates state or fires events.
     */
    private fun onDestroy() {
        logger.debug(logPrefix + "onDestroy")
        handler.removeCallbacksAndMessages(null)

        // Talk and recording are stopped before release, each only if its flag says it is active.
        if (ezPlayer != null) {
            if (isTalking) {
                ezPlayer?.stopVoiceTalk()
            }
            if (isLocalRecording) {
                ezPlayer?.stopLocalRecord()
            }
            ezPlayer?.release()
        }
        ezPlayer = null
        // File.delete removes only an empty directory.
        val tempPath = File(context.cacheDir.path + "/mili_temp/")
        if (tempPath.exists()) {
            tempPath.delete()
        }
    }

    /**
     * param "1" starts live view and anything else stops it; starting does not require isPlaying,
     * but stopping goes through the playing gate.
     */
    internal fun realPlay(args: JSONObject, jsCallback: UniJSCallback?) {
        val isPlay = args.getString("param") == "1"
        logger.debug(logPrefix + "realPlay：isPlay={}，deviceSerial={}，cameraNo={}", isPlay, deviceSerial, cameraNo)
        if (isPlay) {
            // The player is created with the current deviceSerial and cameraNo and wired to the
            // handler and surface only once; repeated "play" calls reuse it.
            if (ezPlayer == null) {
                ezPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo).apply {
                    setHandler(handler)
                    setSurfaceHold(hostView.holder)
                }
            }
            val isStarted = ezPlayer?.startRealPlay() ?: false
            // The start result is wrapped with RO.success even when it is false, unlike results
            // that go through handleEZPlayerEvent.
            jsCallback?.invoke(RO.success(isStarted))
        } else {
            handleEZPlayerEvent(jsCallback) {
                // Recording is stopped before the stream it records, and ends with it.
                if (isLocalRecording) {
                    it.stopLocalRecord()
                    isLocalRecording = false
                }
                it.stopRealPlay()
            }
        }
    }

    private fun setCameraSound(args: JSONObject, jsCallback: UniJSCallback?) {
        val isOpen = args.getString("param") == "1"
        logger.debug(logPrefix + "setCameraSound：isOpen={}", isOpen)
        // Goes through the playing gate, so the sound setting fails while no stream is playing.
        handleEZPlayerEvent(jsCallback, block = EZVideoUiComponentSetCameraSound(isOpen))
    }

    private fun getVideoLevel(jsCallback: UniJSCallback?) {
        logger.debug(logPrefix + "getDefinition")
        handleEZPlayerEvent(jsCallback) {
            // The level is read from SharedPreferences under deviceSerial plus "_definition",
            // falling back to the HD level, and is never queried from the player; an Int result
            // becomes RO.success.
            sp.getInt(deviceSerial + "_definition", EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.videoLevel)
        }
    }

    private fun setVideoLevel(args: JSONObject, jsCallback: UniJSCallback?) {
        val param = args.getString("param")
        // Non-numeric input becomes -1 before it is passed to EZVideoUiComponentSetVideoLevel.
        val definition = param?.toIntOrNull() ?: -1
        logger.debug(logPrefix + "setDefinition：definition={}", definition)
        // Refused while recording or talking; if both are true the message names talking, and if
        // only recording is active it reads "unable to switch definition during recording".
        if(isLocalRecording || isTalking) {
            val msg = "unable to switch definition " + if(isTalking) "during talking" else "during recording"
            logger.debug(logPrefix + msg)
            jsCallback?.invoke(RO.failure(-1, msg))
            return
        }
        // The playing gate and the level change both run on the IO scope, so the callback comes
        // from that thread.
        scopeIO.launch {
            handleEZPlayerEvent(jsCallback, block = EZVideoUiComponentSetVideoLevel(this@EZVideoUiComponent, definition))
        }
    }

    private fun capturePicture(args: JSONObject, jsCallback: UniJSCallback?) {
        val isSaveCloud = args.getString("param") == "1"
        logger.debug(logPrefix + "capturePicture：saveCloud={}", isSaveCloud)
        // Only the gate's failures answer from here; a capture answers from CapturePictureBlock.
        handleEZPlayerEvent(jsCallback.takeIf { ezPlayer == null || !isPlaying }) {
            // The capture itself runs on the IO scope after the gate has passed, and
            // CapturePictureBlock gets the original callback.
            scopeIO.launch {
                CapturePictureBlock(it, isSaveCloud, this@EZVideoUiComponent, jsCallback).execute()
            }
            // A null result would normally report a failure, but the gate was given a null
            // callback when it passes, so nothing is sent from here.
            null
        }
    }

    private fun getCurrentFramePicture(jsCallback: UniJSCallback?) {
        logger.debug(logPrefix + "getCurrentFramePicture")
        // Both the gate check and the frame grab run on the IO scope, and
        // CurrentFramePictureFunction's return value is mapped by handleEZPlayerEvent.
        scopeIO.launch {
            handleEZPlayerEvent(jsCallback, block = CurrentFramePictureFunction())
        }
    }

    private fun localRecord(args: JSONObject, jsCallback: UniJSCallback?) {
        val isOpen = args.getString("param") == "1"
        logger.debug(logPrefix + "localRecord：isOpen={}", isOpen)
        if (isOpen) {
            // Starting requires a live, playing stream; the temp file path comes from EZUtil for
            // this device and the download callback is set before recording starts.
            handleEZPlayerEvent(jsCallback) {
                val recordFile = EZUtil.getVideoSaveTempPath(context, deviceSerial)
                it.setStreamDownloadCallback(EZVideoUiComponentLocalRecordCallback(this))
                // The flag follows the start result, and that Boolean is also returned so false
                // maps to RO.failure.
                isLocalRecording = it.startLocalRecordWithFile(recordFile)
                isLocalRecording
            }
        } else {
            // Stopping skips the playing gate and needs only an existing player.
            val player = ezPlayer
            if (player == null) {
                jsCallback?.invoke(RO.failure(-1, "player is uninitialized，check that the startPlayer function is called"))
                logger.error(logPrefix + "player is uninitialized，check that the startPlayer function is called")
                return
            } else {
                // The flag is cleared only when the stop reports success, so a failed stop leaves
                // recording marked as active.
                val isSaved = player.stopLocalRecord()
                if (isSaved) {
                    isLocalRecording = false
                }
                jsCallback?.invoke(if (isSaved) RO.success(true) else RO.failure())
            }
        }
    }

    private fun defend(args: JSONObject, jsCallback: UniJSCallback?) {
        val param = args.getString("param")
        logger.debug(logPrefix + "defend：defend={}", param)
        // Only "0", "1", "8" and "16" map to a defence status; any other value, including null,
        // fails at once with "defend is illegal".
        val defence = when (param) {
            "0" -> EZConstants.EZDefenceStatus.EZDefence_IPC_CLOSE
            "1" -> EZConstants.EZDefenceStatus.EZDefence_IPC_OPEN
            "8" -> EZConstants.EZDefenceStatus.EZDefence_ALARMHOST_ATHOME
            "16" -> EZConstants.EZDefenceStatus.EZDefence_ALARMHOST_OUTER
            else -> null
        }
        if(defence == null){
            jsCallback?.invoke(RO.failure(-1, "defend is illegal"))
        }else {
            // setDefence is called on the IO scope with the current deviceSerial and does not need
            // a player.
            scopeIO.launch {
                val status = EZOpenSDK.getInstance().setDefence(deviceSerial, defence)
                jsCallback?.invoke(if (status) RO.success(true) else RO.failure())
            }
        }
    }

    private fun getStreamFlow(jsCallback: UniJSCallback?) {
        // Passes the EZVideoUiComponentGetStreamFlow function itself as the block, so its result
        // is mapped like any other player call.
        handleEZPlayerEvent(jsCallback, block = EZVideoUiComponentGetStreamFlow)
    }

    private fun controlPTZ(args: JSONObject, jsCallback: UniJSCallback?) {
        val cmd = args.getString("cmd")
        val isStart = args.getString("param") == "1"
        // Speed defaults to 3 when missing or not numeric.
        val speed = args.getString("speed")?.toIntOrNull() ?: 3

        logger.debug(logPrefix + "controlPTZ：direction={}, isStart={}, speed={}", cmd, isStart, speed)

        // Only the gate's failures answer from here; the PTZ result reaches JS through
        // ControlPtzBlock.
        handleEZPlayerEvent(jsCallback.takeIf { ezPlayer == null || !isPlaying }){
            // The launched coroutine's Job becomes the block's result, but the gate was given a
            // null callback when it passes, so that result is discarded.
            scopeIO.launch {
                ControlPtzBlock(cmd, this@EZVideoUiComponent, isStart, speed, jsCallback).execute()
            }
        }
    }

    private fun talk(args: JSONObject, jsCallback: UniJSCallback?) {
        val isOpen = args.getString("param") == "1"
        // Defaults to true when the key is missing.
        val deviceTalkBack = args.getBoolean("devicetalkback") ?: true

        logger.debug(logPrefix + "talk：isOpen={}, deviceTalkBack={}", isOpen, deviceTalkBack)

        val player = ezPlayer
        if (player == null) {
            jsCallback?.invoke(RO.failure(-1, "player is uninitialized，check that the startPlayer function is called"))
            logger.error(logPrefix + "player is uninitialized，check that the startPlayer function is called")
            return
        } else {
            // Opening closes the player's sound before starting voice talk, and stopping does not
            // turn sound back on; isTalking itself changes only through handler messages.
            val isSuccess = if (isOpen) {
                player.closeSound()
                player.startVoiceTalk(deviceTalkBack)
            }else{
                player.stopVoiceTalk()
            }

            jsCallback?.invoke(if (isSuccess) RO.success(true) else RO.failure())
        }
    }

    /**
     * Nothing in action calls this; when it is called, the outcome goes through the playing gate.
     */
    private fun setVoiceTalkStatus(appTalk: Boolean, jsCallback: UniJSCallback?) {
        logger.debug(logPrefix + "setVoiceTalkStatus：appTalk={}", appTalk)
        handleEZPlayerEvent(jsCallback, block = EZVideoUiComponentSetVoiceTalkStatus(appTalk))
    }

    /**
     * param "0" pauses, "1" starts from a record file, "2" resumes and "3" stops; any other value
     * invokes no callback.
     */
    private fun playBack(args: JSONObject, jsCallback: UniJSCallback?) {
        val playParam = args.getString("param")
        val playbackStr = args.get("record")?.toString()

        logger.debug(logPrefix + "playBack：playParam={}，deviceSerial={}，cameraNo={}，playback={}",
            playParam, deviceSerial, cameraNo, playbackStr)

        when (playParam) {
            "0" -> {
                // Recording is always stopped and its flag cleared before pausing; the pause
                // outcome stays false if no player exists.
                var isSuccess = false
                ezPlayer?.let {
                    it.stopLocalRecord()
                    isLocalRecording = false
                    isSuccess = it.pausePlayback()
                }
                // Code 7 is sent as an "onrecv" event only when the pause succeeds.
                if (isSuccess) sendEvent(mapOf("code" to 7))
                jsCallback?.invoke(RO.success(isSuccess))
            }
            "1" -> {
                // Playback creates the shared player the same way realPlay does, so a player made
                // here is also used for later live view.
                if (ezPlayer == null) {
                    ezPlayer = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo).apply {
                        setHandler(handler)
                        setSurfaceHold(hostView.holder)
                    }
                }
                // The "record" value is turned back into JSON text and parsed by fastjson into an
                // EZDeviceRecordFile before startPlayback.
                val playBack = JSON.parseObject(playbackStr, EZDeviceRecordFile::class.java)
                logger.debug(logPrefix + "playBack 2" + ezPlayer)
                val isSuccess = ezPlayer?.startPlayback(playBack) ?: false
                jsCallback?.invoke(RO.success(isSuccess))
            }
            "2" -> {
                // With no player, resume and stop both report RO.success(false).
                jsCallback?.invoke(RO.success(ezPlayer?.resumePlayback() ?: false))
            }
            "3" -> {
                jsCallback?.invoke(RO.success(ezPlayer?.stopPlayback() ?: false))
            }
        }
    }

    private fun seekPlayBack(args: JSONObject, jsCallback: UniJSCallback?) {
        val param = args.getString("param")
        // param is read as epoch milliseconds and handed to the player as a Calendar.
        val time = param?.toLongOrNull() ?: -1

        logger.debug(logPrefix + "seekPlayBack：time={}", time)
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date(time)

        // Without a player isSuccess is null, and that null is what gets wrapped in RO.success.
        val isSuccess = ezPlayer?.seekPlayback(calendar)
        jsCallback?.invoke(RO.success(isSuccess))
    }

    /**
     * Shared by "getrecordday" (isVideo true) and "getcaptureday" (isVideo false); the work runs
     * on the IO scope and does not need a player.
     */
    private fun getLocalPhotoOrVideoDay(isVideo: Boolean, args: JSONObject, jsCallback: UniJSCallback? = null) {
        scopeIO.launch {
            LocalPhotoOrVideoDayBlock(args, isVideo, this@EZVideoUiComponent, jsCallback).execute()
        }
    }

    private fun getLocalPhotoList(args: JSONObject, jsCallback: UniJSCallback?) {
        scopeIO.launch {
            LocalPhotoListBlock(args, this@EZVideoUiComponent, jsCallback).execute()
        }
    }

    /**
     * The top-level getLocalVideoList is imported under another name because inside this class the
     * member of the same name would be chosen and would call itself.
     */
    private fun getLocalVideoList(args: JSONObject, jsCallback: UniJSCallback?) {
        scopeIO.launch {
            this@EZVideoUiComponent.localVideoListAction(args, jsCallback)
        }
    }

    /**
     * Every event reaches JS as "onrecv" with the payload nested under "detail".
     */
    private fun sendEvent(param: Map<String, Any?>) {
        fireEvent("onrecv", mapOf("detail" to param))
    }

    /**
     * Gate and adapter for player calls: it checks the player and isPlaying first, runs block, and
     * turns its return value into a single callback invocation.
     */
    private fun handleEZPlayerEvent(
        jsCallback: UniJSCallback? = null,
        needPlaying: Boolean = true,
        block: (EZPlayer) -> Any?
    ) {
        // A failed check invokes the callback and logs, but never throws.
        if (needPlaying && ezPlayer == null) {
            jsCallback?.invoke(RO.failure(-1, "player is uninitialized，check that the startPlayer function is called"))
            logger.error(logPrefix + "player is uninitialized，check that the startPlayer function is called")
            return
        }
        if (needPlaying && !isPlaying) {
            jsCallback?.invoke(RO.failure(-1, "the video player is not playing status，check that the startRealPlay function is called"))
            logger.error(logPrefix + "the video player is not playing status，check that the startRealPlay function is called")
            return
        }
        try {
            // The !! relies on the null check above, which runs only when needPlaying is true.
            val result = block(ezPlayer!!)
            // A null result means failure with code -1 and no message.
            if (result == null) {
                logger.debug(logPrefix + "handleEZPlayerEvent：result is null")
                jsCallback?.invoke(RO.failure(-1, null))
                return
            }
            // Boolean true becomes RO.success(true) and false becomes RO.failure(); a blank String
            // fails, other Strings succeed; Int, Long and Float succeed as-is; Unit becomes
            // RO.success(null); any other object, such as a Double or a map, is passed to the
            // callback unchanged.
            val value = when (result) {
                is Boolean -> {
                    if (result) RO.success(result) else RO.failure()
                }
                is String -> {
                    if (result.isBlank()) RO.failure() else RO.success(result)
                }
                is Int, is Long, is Float -> {
                    RO.success(result)
                }
                is Unit -> {
                    RO.success(null)
                }
                else -> result
            }
            jsCallback?.invoke(value)
        } catch (e: Exception) {
            // Any exception from block is caught, reported as -1 with its message, and logged with
            // the full stack trace.
            jsCallback?.invoke(RO.failure(-1, e.message))
            logger.error(logPrefix + "handleEZPlayer error：" + Log.getStackTraceString(e))
        }
    }
}
