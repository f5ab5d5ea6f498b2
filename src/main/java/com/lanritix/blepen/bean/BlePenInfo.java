/*
 * Data holder for three version and sequence strings describing a pen. All three stay null when
 * the no-argument constructor is used. The three-argument constructor takes them in the order
 * deviceSeq, appVersion, bleVersion.
 */
package com.lanritix.blepen.bean;

public class BlePenInfo {
    public String deviceSeq;
    // 软件版本号
    public String appVersion;
    // 固件版本号
    public String bleVersion;

    public BlePenInfo() {
    }

    public BlePenInfo(String deviceSeq, String appVersion,String bleVersion) {
        this.deviceSeq = deviceSeq;
        this.appVersion = appVersion;
        this.bleVersion = bleVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public String getDeviceSeq() {
        return deviceSeq;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBleVersion(String bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setDeviceSeq(String deviceSeq) {
        this.deviceSeq = deviceSeq;
    }
}
