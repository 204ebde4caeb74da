/*
 * Native uni-app component that hosts a Tencent TXCloudVideoView. When its host view is created,
 * it installs an SDK listener. As soon as a remote user's video is reported, that listener renders
 * the stream into this component's view. startRemoteView called from JS only logs, and the
 * lifecycle overrides just delegate to the base class.
 */
package elmevik.uniplugin.trtc;

import android.content.Context;
import android.util.Log;

import com.smart.sdk.rtc.RTCSdk;
import com.smart.sdk.rtc.iotrtc.IoTRTCListener;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class TrtcVideo extends UniComponent<TXCloudVideoView> {

    public TrtcVideo(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

    }

    /**
     * 初始化一个TXCloudVideoView并返回
     */
    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        // 绑定ui
        setRTCListener();
        // The listener is installed before the view exists, but getHostView is read only when a
        // callback fires, not at installation time.
        return new TXCloudVideoView(context);
    }

    @UniJSMethod
    public void startRemoteView(String remoteView) {
        Log.i("trtc-", "startRemoteView:" + remoteView);
    }

    private void setRTCListener(){

        RTCSdk.iotRTC().setRTCListener(new IoTRTCListener() {
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                // Rendering starts for either value of available. Audio availability events are
                // ignored.
                Log.i("trtc-", "onUserVideoAvailable:" + userId);
                // 绑定ui
                RTCSdk.iotRTC().startRemoteView(userId, getHostView());
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {

            }
        });
    }

    /**
     * 组件激活 onActivityResume（）
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    /**
     * 组件停用 onActivityPause（）
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
