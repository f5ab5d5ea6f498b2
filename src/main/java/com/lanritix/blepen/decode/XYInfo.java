/*
 * Value object for one pen dot: its position and page next to the position and page as first
 * reported, plus a DotStatus, a pressure reading and a timestamp. All fields are public and
 * mutable, and PaperXYInfo holds it by reference, so a setter call here is seen through every
 * holder.
 */
package com.lanritix.blepen.decode;

import com.lanritix.blepen.bean.DotStatus;

public class XYInfo {
    /**
     * Nothing in this class ties x and y to originalX and originalY; each pair is set
     * independently by whoever builds the object.
     */
    public float x;
    public float y;
    public float originalX;
    public float originalY;
    /**
     * 逻辑页码
     */
    public int page;
    /**
     * 物理页码
     */
    public int originalPage;
    public DotStatus dotStatus;
    public int pressureValue;
    public long time;

    /**
     * Four float and two int parameters sit side by side, so swapping x with originalX or page
     * with originalPage still compiles and only shows up in the stored values.
     */
    public XYInfo(float x, float y, float originalX, float originalY, int page, int originalPage, DotStatus dotStatus, int pressureValue, long time) {
        this.x = x;
        this.y = y;
        this.originalX = originalX;
        this.originalY = originalY;
        this.page = page;
        this.originalPage = originalPage;
        this.dotStatus = dotStatus;
        this.pressureValue = pressureValue;
        this.time = time;
    }

    public DotStatus getDotStatus() {
        return dotStatus;
    }

    public int getOriginalPage() {
        return originalPage;
    }

    public float getOriginalX() {
        return originalX;
    }

    public float getOriginalY() {
        return originalY;
    }

    public int getPage() {
        return page;
    }

    public int getPressureValue() {
        return pressureValue;
    }

    public long getTime() {
        return time;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setDotStatus(DotStatus dotStatus) {
        this.dotStatus = dotStatus;
    }

    public void setOriginalPage(int originalPage) {
        this.originalPage = originalPage;
    }

    public void setOriginalX(float originalX) {
        this.originalX = originalX;
    }

    public void setOriginalY(float originalY) {
        this.originalY = originalY;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPressureValue(int pressureValue) {
        this.pressureValue = pressureValue;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * dotStatus is printed through its own toString, and a null status prints as null.
     */
    @Override
    public String toString() {
        return "XYInfo{" +
                "x=" + x +
                ", y=" + y +
                ", originalX=" + originalX +
                ", originalY=" + originalY +
                ", page=" + page +
                ", originalPage=" + originalPage +
                ", dotStatus=" + dotStatus +
                ", pressureValue=" + pressureValue +
                ", time=" + time +
                '}';
    }
}
