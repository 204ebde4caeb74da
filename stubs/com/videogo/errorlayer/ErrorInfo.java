// Stand-in for the EZVIZ Open SDK's ErrorInfo (com.videogo.errorlayer), a device/cloud SDK that isn't
// served: the error a player message carries.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return errorCode + ": " + description;
    }
}
