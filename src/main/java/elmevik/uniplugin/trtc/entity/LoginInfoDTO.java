package elmevik.uniplugin.trtc.entity;

import com.smart.sdk.rtc.icloud.auth.LoginInfo;

/**
 * The plug-in's sign-in result: the SDK's LoginInfo.
 */
public class LoginInfoDTO extends LoginInfo {
}
