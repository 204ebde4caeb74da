// Stand-in for the EZVIZ Open SDK's EZOpenSDKListener (com.videogo.openapi), a device/cloud SDK that
// isn't served: how a local recording reports its file.
package com.videogo.openapi;

public class EZOpenSDKListener {
    public enum EZStreamDownloadError { ERROR_EZSTREAM_DOWNLOAD_WRITE_FILE }

    public interface EZStreamDownloadCallback {
        void onSuccess(String path);

        void onError(EZStreamDownloadError error);
    }
}
