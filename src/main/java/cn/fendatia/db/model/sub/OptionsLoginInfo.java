package cn.fendatia.db.model.sub;

/**
 * The login kept as JSON under LOGIN_INFO for auto-login; pass is already in the form sent to the
 * server.
 */
public class OptionsLoginInfo {
    private String userName;
    private String pass;
    private String deviceCode;
    private String channelId;
    private String deviceSysVersion;

    public OptionsLoginInfo() {
    }

    public OptionsLoginInfo(String userName, String pass, String deviceCode, String channelId, String deviceSysVersion) {
        this.userName = userName;
        this.pass = pass;
        this.deviceCode = deviceCode;
        this.channelId = channelId;
        this.deviceSysVersion = deviceSysVersion;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceSysVersion() {
        return deviceSysVersion;
    }

    public void setDeviceSysVersion(String deviceSysVersion) {
        this.deviceSysVersion = deviceSysVersion;
    }
}
