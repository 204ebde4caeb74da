/*
 * Wraps the RTC video engine as one call session driven by JSON parameters. init stores the call
 * settings and waits for a freshly created engine. monitor then enters the room with sound, mic
 * and camera off, accept turns on room sound and the mic, and hangup leaves the room. Every
 * engine-dependent call goes through handleEngineEvent, so none of them works until init has
 * succeeded. Engine callbacks arrive on ertcListener, which binds remote video to the canvas built
 * by setRemoteView and republishes session events on a shared flow; onDestroy unbinds that video
 * and destroys the engine.
 */
package com.elmevik.uniapp.plugins.rtc.impl

import android.content.Context
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.elmevik.uniapp.plugins.rtc.RTCSessionApi
import com.elmevik.uniapp.plugins.rtc.SessionEvent
import com.ez.basertc.RTCConstant
import com.ez.basertc.RTCListener
import com.ez.basertc.view.VideoCanvasView
import com.ez.ertcengine.ERTCEngine
import com.ezviz.videotalk.EZVideoMeeting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.coroutines.resume
import org.slf4j.Logger

/**
 * @Description: 萤石云实时音视频会话
 * */
class EZRTCSessionImpl(val logger: Logger, val scope: CoroutineScope) : RTCSessionApi {
    /**SDK核心引擎*/
    private var ertcEngine : ERTCEngine?=null
    /**视频承载控件*/
    private var videoCanvasView : VideoCanvasView?=null
    /**日志前缀*/
    private val logPrefix = "[uni/plugins/ertc-video] "

    /**
     * Has no replay, so a subscriber only sees events emitted after it starts collecting, and an
     * event emitted with no subscriber is lost. tryEmit never suspends; once the 16 extra slots
     * are full, the oldest buffered event is dropped to make room.
     */
    private val _eventFlow = MutableSharedFlow<SessionEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**远程端用户ID*/
    private var remoteUserId : String = ""
    /**本地用户ID*/
    private var userId : String = ""
    /**房间ID，类似于频道*/
    private var roomId : String = ""
    /**token*/
    private var token : String = ""
    /**视频渲染角度*/
    private var rotation : Int = 0
    /**视频帧率*/
    private var fps : Int = -1
    /**视频分辨率*/
    private var resolution : Int = -1

    /**初始化引擎，无论是调用还是被呼叫都需要初始化引擎**/
    override suspend fun init(ctx : Context, json: JSONObject): RO<Boolean> = suspendCancellableCoroutine { cont ->
      userId = json.getString("userId")?:""
      // Missing keys fall back to empty strings or sentinels. Later, fps -1 becomes 15 and
      // resolution -1 becomes the 640x480 default in monitor, while rotation 0 leaves the canvas
      // unrotated.
      roomId = json.getString("roomId")?:""
      token = json.getString("token")?:""
      fps = json.getInteger("fps")?:-1
      resolution = json.getInteger("resolution")?:-1
      rotation = json.getInteger("rotation")?:0

      // userId, roomId and token are all required, and whitespace-only values count as missing.
      // The coroutine then resumes with a failure before any existing engine is touched.
      if(userId.isBlank() || roomId.isBlank() || token.isBlank()) {
        logger.error("${logPrefix}init params error")
        if (cont.isActive) cont.resume(RO.failure(-1,"init params error"))
        return@suspendCancellableCoroutine
      }


        // Any engine from an earlier init is destroyed and the reference cleared before a new one
        // is built. Until onInitialization runs, engine calls therefore fail in handleEngineEvent
        // rather than reaching the old engine.
        ERTCEngine.destroyEngine()
        ertcEngine = null

        val engineConfig = RTCConstant.RTCEngineConfig()
        // The application context is handed over, so the engine does not hold whatever
        // shorter-lived context the caller passed.
        engineConfig.context = ctx.applicationContext
        engineConfig.appId = "YOUR_EZVIZ_APP_ID"
        engineConfig.audioCodeType = RTCConstant.ErtcAudioCodeType.AAC


        // init suspends until one of these callbacks runs. The engine is stored only on success,
        // so after onError ertcEngine stays null and every later engine call returns a failure.
        ERTCEngine.init(engineConfig, object : ERTCEngine.OnInitListener{
          override fun onInitialization(ertcEngine: ERTCEngine?) {
            logger.info("${logPrefix}onInitialization")
            this@EZRTCSessionImpl.ertcEngine = ertcEngine
            cont.resume(RO.success(true))
          }

          override fun onError(errorCode: Int) {
            logger.error("${logPrefix}onInitialization onError，errorCode=$errorCode")
            cont.resume(RO.failure(-1,"Initialization of the engine failed"))
          }
        })

    }

    /**设置本地实时视频渲染容器**/
    override fun setLocalView(localViewContainer: ViewGroup): RO<Boolean> {
        // Local preview is not offered: this always returns a failure and adds nothing to the
        // container.
        return RO.failure(-1, "this method is not supported")
    }

    /**设置远程端实时视频渲染容器**/
    override fun setRemoteView(remoteViewContainer: ViewGroup): RO<Boolean> {

        // Each call creates a new canvas and points the field at it, so snapshots and later remote
        // bindings use the most recently added canvas.
        this.videoCanvasView = VideoCanvasView(remoteViewContainer.context)
        // The rotation comes from init, so setRemoteView must run after init for it to apply. The
        // canvas fills the container and is centred, and the rotation turns the whole view.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // 设置旋转角度
        this.videoCanvasView!!.setRotation(rotation.toFloat())
        layoutParams.gravity = Gravity.CENTER
        this.videoCanvasView!!.layoutParams = layoutParams

        remoteViewContainer.addView(this.videoCanvasView)

        return RO.success(true)
    }

    /**
     * 进入视频会话房间（静音进入）
     *
     * @see [accept]。
     * */
    override suspend fun monitor(json: JSONObject?): RO<Boolean> = handleEngineEvent {

        // Room playback, mic and camera start disabled; accept later enables sound and mic, while
        // local video is never enabled by this class.
        it.enableRoomSound(false) // 静音播放
        it.enableLocalAudio(false) // 先不启用本地音频
        it.enableLocalVideo(false) // 先不启用本地视频
        // The listener is attached before enterRoom, so onEnterRoomSuccess and later callbacks
        // reach the event flow.
        it.setRTCListener(ertcListener) // 添加监听

        // 设置编码参数
        val videoEncParam = RTCConstant.ERTCVideoEncParam().apply {
            // 帧率未设置时默认15
            videoFps = if (fps > 0) fps else 15
            // The integer code goes through getVideoResolution: for example 62 maps to 640x480,
            // 114 to 1920x1080, and an unlisted code such as 63 falls back to 640x480.
            videoResolution = getVideoResolution()
        }
        it.setVideoEncoderParam(videoEncParam)
        it.enableDualStreamMode(true) // 开启双流模式
        EZVideoMeeting.setHardDecodePriority(true); // 优先使用硬解码




        // 进入房间
        val config = RTCConstant.EnterParam()
        config.userId = userId
        config.roomId = roomId
        config.token = token

        // Success here only means enterRoom returned without throwing. Actual entry is reported
        // separately as OnEnterRoomSuccess on the event flow.
        try{
            ertcEngine!!.enterRoom(config, RTCConstant.Scene.VideoCall)
            logger.info("${logPrefix}enterRoom success")
            RO.success(true)
        }catch (e : java.lang.Exception){
            logger.error("${logPrefix}enterRoom error：errMsg=${e.message}")
            RO.failure(-1,e.message)
        }

    }


    /**接听通话，开启房间声音和本地音频 */
    override suspend fun accept(json: JSONObject?):RO<Boolean> =
        handleEngineEvent {
            // OnTalk is emitted by this method itself, not by an engine callback. If enabling
            // sound or audio throws, no OnTalk is sent and a failure is returned.
            try {
                ertcEngine?.enableRoomSound(true)
                ertcEngine?.enableLocalAudio(true)

                _eventFlow.tryEmit(SessionEvent.OnTalk)

                RO.success(true)
            }catch (e : java.lang.Exception){
                logger.error("${logPrefix}accept error：errMsg=${e.message}")
                RO.failure(-1,e.message)
            }
        }


    /**挂断，退出房间*/
    override suspend fun hangup():RO<Boolean> =
        handleEngineEvent {

            // A non-blank token serves as the in-room marker: the first hangup exits and clears
            // it, and a repeated hangup skips exitRoom but still returns success. If exitRoom
            // throws, the token stays set, so a later hangup tries again.
            if(token.isNotBlank()) {
                try {
                    ertcEngine?.exitRoom()
                    token = ""
                    logger.info("${logPrefix}exitRoom success")
                }catch (e : java.lang.Exception){
                    logger.error("${logPrefix}hangup error：errMsg=${e.message}")
                    return@handleEngineEvent RO.failure(-1, e.message)
                }
            }

            RO.success(true)
        }


    /**启禁用本地音频采集**/
    override suspend fun enableLocalAudio(enable: Boolean) :RO<Boolean>{
        // Toggles only microphone capture. The result is success whenever an engine exists.
        return handleEngineEvent {
            ertcEngine?.enableLocalAudio(enable)
            logger.info("${logPrefix}enableLocalVideo success：enable=$enable")
            RO.success(true)
        }
    }

    /**静音房间声音，即不播放远端声音*/
    override suspend fun mute(mute: Boolean): RO<Boolean> {
        return handleEngineEvent {
            // The flag is inverted: mute=true disables room sound, so remote audio is not played.
            it.enableRoomSound(!mute)
            logger.info("${logPrefix}mute success：mute=$mute")
            RO.success(true)
        }
    }

    /**抓取快照,相册存储路径*/
    override suspend fun snapshot(snapshotPath: String?): RO<String> {
        return handleEngineEvent {
            // The frame is read from the canvas's first child, which must be a TextureView. A
            // missing child, a non-TextureView child, and a blank saved path each produce a
            // distinct failure. The image is saved to the album under userId.
            val childCount = videoCanvasView?.childCount?:0
            if(childCount<=0){
                return@handleEngineEvent RO.failure(-1, "failed to obtain the view of the video")
            }
            ((videoCanvasView!!.getChildAt(0)) as? TextureView)?.let {
                val albumPath = EZUtil.saveBitmapToAlbum(videoCanvasView!!.context, it.bitmap,userId)
                logger.info("${logPrefix}snapshot：albumPath=$albumPath")
                if(albumPath.isNotBlank()){
                    RO.success(albumPath)
                }else{
                    RO.failure(-1, "save bitmap to album failed")
                }
            }?:RO.failure(-1, "failed to obtain the video")
        }
    }

    /**
     * Exposes a read-only view, so callers cannot emit into the session's flow.
     */
    override fun subscribeEventFlow(): Flow<SessionEvent> = _eventFlow.asSharedFlow()

    /**
     * The remote binding is undone only while a remote user is recorded. The engine is destroyed
     * only if one exists, and its listener is detached first so no callback arrives during
     * teardown.
     */
    override fun onDestroy() {
        if(remoteUserId.isNotBlank()) {
            ertcEngine?.setRemoteView(remoteUserId, 1, null)
            ertcEngine?.setRemoteViewChanged(null, remoteUserId)
        }
        ertcEngine?.let {
            it.setRTCListener(null)
            ERTCEngine.destroyEngine()
            ertcEngine = null
        }

    }


    /**
     * Runs the callback synchronously with a non-null engine, or returns a failure when init has
     * not succeeded. Because this is not suspending, the suspend APIs above complete without
     * waiting on the engine.
     */
    private fun <T> handleEngineEvent(
        callback: (ERTCEngine) -> RO<T>
    ): RO<T> {
        val rtcEngine = ertcEngine ?: run {
            logger.error("${logPrefix}ertcEngine is not initialized")
            return RO.failure(
                -1,
                "ertcEngine is not initialized"
            )
        }
        return callback(rtcEngine)
    }





    /**
     * Each callback calls super first and then forwards a SessionEvent where one exists; callbacks
     * without a matching event are only logged.
     */
    private val ertcListener = object : RTCListener() {
        override fun onEnterRoomSuccess() {
            super.onEnterRoomSuccess()
            _eventFlow.tryEmit(SessionEvent.OnEnterRoomSuccess)
            logger.info("${logPrefix}onEnterRoomSuccess")
        }

        override fun onRemoteUserEnterRoom(userId: String?) {
            super.onRemoteUserEnterRoom(userId)
            _eventFlow.tryEmit(SessionEvent.OnRemoteUserEnterRoom(userId?:""))
            logger.info("${logPrefix}onRemoteUserEnterRoom：userId=$userId")
        }

        override fun onExitRoom(resultCode: Int) {
            super.onExitRoom(resultCode)
            _eventFlow.tryEmit(SessionEvent.OnExitRoom(resultCode))
            logger.info("${logPrefix}onExitRoom：reason=$resultCode")
        }

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            super.onRemoteUserLeaveRoom(userId, reason)
            // Only the recorded remote user (the first whose video became available) produces
            // OnHangup, and is then forgotten; other users leaving are just logged.
            if (remoteUserId == userId) {
                _eventFlow.tryEmit(SessionEvent.OnHangup(userId?:"", reason))
                remoteUserId = ""
            }
            logger.info("${logPrefix}onRemoteUserLeaveRoom：userId=$userId，reason=$reason")
        }

        override fun onFirstLocalVideoFrame(width: Int, height: Int) {
            super.onFirstLocalVideoFrame(width, height)
            logger.info("${logPrefix}onFirstLocalVideoFrame：width=$width，height=$height")
        }

        // OnMonitor is emitted on each first remote frame and signals that remote video is now
        // visible.
        override fun onFirstRemoteVideoFrame(userId: String?, width: Int, height: Int) {
            super.onFirstRemoteVideoFrame(userId, width, height)
            _eventFlow.tryEmit(SessionEvent.OnMonitor)

            // The rotation is read back from the canvas, so it is the value applied in
            // setRemoteView, and it is 0 when no canvas exists.
            val currentRotation = videoCanvasView?.rotation?.toInt() ?: 0
            logger.info("${logPrefix}onFirstRemoteVideoFrame：userId=$userId，width=$width，height=$height，rotation=$currentRotation")

            // 90 或 270 度旋转，手动交换宽高
            if(currentRotation == 90 || currentRotation == 270){
                // post defers the resize until the view is attached and the parent is measured.
                // Swapping the sizes means, for example, a 1080x600 parent gives a 600x1080
                // canvas, which after a 90-degree turn covers 1080x600. The parent is cast to
                // ViewGroup.
                videoCanvasView?.let { view ->
                    view.post {
                        val parentWidth = (view.parent as ViewGroup).width
                        val parentHeight = (view.parent as ViewGroup).height
                        val newLayoutParams = view.layoutParams
                        newLayoutParams.width = parentHeight
                        newLayoutParams.height = parentWidth
                        view.layoutParams = newLayoutParams
                    }
                }
            }
        }

        override fun onUserVideoAvailable(userId: String?, available: Boolean, streamIndex: Int) {
            super.onUserVideoAvailable(userId, available, streamIndex)
            if(available){
                // The first user with available video is kept as remoteUserId until that user
                // leaves; later users do not replace it, though their video is still bound to the
                // same canvas.
                if(remoteUserId.isBlank()){
                    remoteUserId = userId?:""
                }

                // 预览界面是FrameLayout， 添加SDK自带的渲染View，需要对SDK View进行大小适配，设置为填充或自适应等。
                videoCanvasView?.setRenderType(0)


                // The binding runs on the main dispatcher of the supplied scope, so it touches the
                // canvas on the UI thread; if that scope is already cancelled, the binding never
                // happens.
                scope.launch(Dispatchers.Main) {
                    ertcEngine?.setRemoteView(userId, 1, videoCanvasView)
                    ertcEngine?.setRemoteViewChanged(videoCanvasView, userId)
                }
            }
            // A status event is sent for every user, both when video becomes available and when it
            // goes away.
            _eventFlow.tryEmit(SessionEvent.OnRemoteVideoStatus(userId?:"", available))
            logger.info("${logPrefix}onUserVideoAvailable：userId=$userId，available=$available，streamType=$streamIndex")
        }

        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            _eventFlow.tryEmit(SessionEvent.OnRemoteAudioStatus(userId?:"", available))
            logger.info("${logPrefix}onUserAudioAvailable：userId=$userId，available=$available")
        }

        // Network quality is only logged and never forwarded to subscribers.
        override fun onNetworkQuality(
            userId: String?,
            upNetQuality: Int,
            downNetQuality: Int
        ) {
            super.onNetworkQuality(userId, upNetQuality, downNetQuality)
            logger.info("${logPrefix}onNetworkQuality：userId=$userId，upNetQuality=$upNetQuality，downNetQuality=$downNetQuality")
        }

        override fun onRecvCustomMsg(
            userId: String?,
            message: ByteArray?,
            messageSize: Int
        ) {
            super.onRecvCustomMsg(userId, message, messageSize)

            // The payload is logged as an array reference and is neither decoded nor forwarded.
            logger.info("${logPrefix}onRecvCustomMsg：userId=$userId，message=$message，messageSize=$messageSize")
        }

        // Loading-state reports are passed to the base class only.
        override fun onDisplayLoadingState(userId: String?, unDisplayTime: Long) {
            super.onDisplayLoadingState(userId, unDisplayTime)
        }

        override fun onForceStopShareScreen() {
            super.onForceStopShareScreen()
            logger.info("${logPrefix}onForceStopShareScreen")
        }
    }


    /**
     * Maps the integer code from init to an SDK resolution. Any code not listed, including the -1
     * default, yields 640x480, the same as code 62.
     */
    private fun getVideoResolution(): RTCConstant.ERTCVideoResolution? {
        return when(resolution) {
            1 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_120_120
            3 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_160
            5-> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_270_270
            7 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_480_480
            50 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_120
            52 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_240_180
            54 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_280_210
            56 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_320_240
            58 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_400_300
            60 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_480_360
            62 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_640_480
            64 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_960_720
            100 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_160_90
            102 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_256_144
            104 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_320_180
            106 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_480_270
            108 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_640_360
            110 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_960_540
            112 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1280_720
            114 -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_1920_1080
            else -> RTCConstant.ERTCVideoResolution.ERTCVideoResolution_640_480
        }

    }
}
