// Stand-in for the EZVIZ Open SDK's EZConstants (com.videogo.openapi), a device/cloud SDK that isn't
// served: the constants the app's plug-ins name.
package com.videogo.openapi;

/**
 * Enums the plug-ins pass to EZOpenSDK; each pan-tilt command carries its command text, and the
 * one video level, HD, carries 2.
 */
public class EZConstants {
    public enum EZDefenceStatus { EZDefence_IPC_CLOSE, EZDefence_IPC_OPEN, EZDefence_ALARMHOST_ATHOME, EZDefence_ALARMHOST_OUTER }

    public enum EZPTZCommand {
        EZPTZCommandLeft("LEFT"), EZPTZCommandRight("RIGHT"), EZPTZCommandUp("UP"), EZPTZCommandDown("DOWN"),
        EZPTZCommandZoomIn("ZOOMIN"), EZPTZCommandZoomOut("ZOOMOUT");

        private final String command;

        EZPTZCommand(String command) {
            this.command = command;
        }

        public String getCommand() {
            return command;
        }
    }

    public enum EZPTZAction { EZPTZActionSTART, EZPTZActionSTOP }

    public enum EZVideoLevel {
        VIDEO_LEVEL_HD(2);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }
    }

    public enum EZVideoRecordType { EZ_VIDEO_RECORD_TYPE_ALL, EZ_VIDEO_RECORD_TYPE_CMR, EZ_VIDEO_RECORD_TYPE_Event }
}
