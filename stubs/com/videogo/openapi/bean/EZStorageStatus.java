// Stand-in for the EZVIZ Open SDK's EZStorageStatus (com.videogo.openapi.bean), a device/cloud SDK that
// isn't served: one storage partition of a camera (status 0 = normal; formatRate in percent).
package com.videogo.openapi.bean;

public class EZStorageStatus {
    private final int index;
    private final String name;
    private final int status;
    private final int formatRate;

    public EZStorageStatus(int index, String name, int status, int formatRate) {
        this.index = index;
        this.name = name;
        this.status = status;
        this.formatRate = formatRate;
    }

    public int getIndex() { return index; }
    public String getName() { return name; }
    public int getStatus() { return status; }
    public int getFormatRate() { return formatRate; }
}
