// Stand-in for the EZVIZ video talk SDK's EZVideoMeeting (com.ezviz.videotalk), a device/cloud SDK
// that isn't served: the decoder choice.
package com.ezviz.videotalk;

public class EZVideoMeeting {
    private static volatile boolean hardDecodePriority;

    public static void setHardDecodePriority(boolean priority) {
        hardDecodePriority = priority;
    }
}
