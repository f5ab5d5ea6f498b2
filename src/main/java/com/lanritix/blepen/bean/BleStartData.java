/*
 * Immutable-by-construction holder of three start-time values and an offline data length, with
 * setters to change them later. There is no no-argument constructor, so every field must be
 * supplied when the object is built. The constructor takes its arguments in the order beginTime,
 * beginTimeS, beginTimeMS, offlineDataLength, which differs from the getter order.
 */
package com.lanritix.blepen.bean;

public class BleStartData {
    public long beginTime;
    public long beginTimeS;
    public long beginTimeMS;
    public int offlineDataLength;

    public BleStartData(long beginTime, long beginTimeS, long beginTimeMS, int offlineDataLength) {
        this.beginTime = beginTime;
        this.beginTimeS = beginTimeS;
        this.beginTimeMS = beginTimeMS;
        this.offlineDataLength = offlineDataLength;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getBeginTimeMS() {
        return beginTimeMS;
    }

    public long getBeginTimeS() {
        return beginTimeS;
    }

    public int getOfflineDataLength() {
        return offlineDataLength;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setBeginTimeMS(long beginTimeMS) {
        this.beginTimeMS = beginTimeMS;
    }

    public void setBeginTimeS(long beginTimeS) {
        this.beginTimeS = beginTimeS;
    }

    public void setOfflineDataLength(int offlineDataLength) {
        this.offlineDataLength = offlineDataLength;
    }
}
