package elmevik.uniplugin.trtc.entity;

import com.smart.sdk.rtc.iotrtc.entity.CallMessage;

/**
 * A call as the mini-program reads it: the session's fields side by side. The device getters read
 * the call data, which a message may lack.
 */
public class AuDeviceInfo {
    private final CallMessage callMessage;

    public AuDeviceInfo(CallMessage callMessage) {
        this.callMessage = callMessage;
    }

    public String getCallId() {
        return callMessage.getCallId();
    }

    public int getCallStatus() {
        return callMessage.getCallStatus();
    }

    public String getDeviceName() {
        return callMessage.getDeviceAlias();
    }

    public String getSn() {
        return callMessage.getData().getCallTarget();
    }

    public String getProjectId() {
        return callMessage.getData().getCallTargetProject();
    }

    public String getSourceDesc() {
        return callMessage.getData().getSourceDesc();
    }

    public String getCallPicture() {
        return callMessage.getData().getCallPicture();
    }
}
