/*
 * Holds one point's values, set in the constructor and read through getters. The fields are public
 * and not final, so any holder can also change them. Coordinates, page and pressure are ints and
 * time is a long, in whatever units the producer passes.
 */
package com.lanritix.blepen.bean;

/**
 * 滤噪后待解码的一个点：点阵坐标、物理页码、压力、时间和状态
 */
public class PointInfo {
    public int x;
    public int y;
    public int page;
    public int pressureValue;
    public long time;
    public DotStatus dotStatus;

    public PointInfo(int x, int y, int page, int pressureValue, long time, DotStatus dotStatus) {
        this.x = x;
        this.y = y;
        this.page = page;
        this.pressureValue = pressureValue;
        this.time = time;
        this.dotStatus = dotStatus;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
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

    public DotStatus getDotStatus() {
        return dotStatus;
    }
}
