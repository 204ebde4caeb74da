/*
 * Mutable holder for a device's serial number, user name, project id and device name, filled
 * through its setters. Each field starts null and is set as given, with no checks, so a reader
 * must handle any field being absent.
 */
package elmevik.uniplugin.trtc.entity;

/**
 * A device as the mini-program describes it for monitoring.
 */
public class DeviceInfo {
    private String sn;
    private String userName;
    private String projectId;
    private String deviceName;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
