// Stand-in for the EZVIZ RTC SDK's RTCConstant (com.ez.basertc), a device/cloud SDK that isn't served:
// the engine's settings and room parameters the app's intercom names.
package com.ez.basertc;

import android.content.Context;

public class RTCConstant {
    public static class RTCEngineConfig {
        public Context context;
        public String appId;
        public ErtcAudioCodeType audioCodeType;
    }

    public enum ErtcAudioCodeType { AAC }

    public static class ERTCVideoEncParam {
        public int videoFps;
        public ERTCVideoResolution videoResolution;
    }

    public enum ERTCVideoResolution {
        ERTCVideoResolution_120_120, ERTCVideoResolution_160_160, ERTCVideoResolution_270_270,
        ERTCVideoResolution_480_480, ERTCVideoResolution_160_120, ERTCVideoResolution_240_180,
        ERTCVideoResolution_280_210, ERTCVideoResolution_320_240, ERTCVideoResolution_400_300,
        ERTCVideoResolution_480_360, ERTCVideoResolution_640_480, ERTCVideoResolution_960_720,
        ERTCVideoResolution_160_90, ERTCVideoResolution_256_144, ERTCVideoResolution_320_180,
        ERTCVideoResolution_480_270, ERTCVideoResolution_640_360, ERTCVideoResolution_960_540,
        ERTCVideoResolution_1280_720, ERTCVideoResolution_1920_1080
    }

    public static class EnterParam {
        public String userId;
        public String roomId;
        public String token;
    }

    public enum Scene { VideoCall }
}
