/*
 * Gson-mapped dot with position, pressure and code value, with JSON keys fixed by @SerializedName.
 */
package com.lanritix.blepen.bean;

import com.google.gson.annotations.SerializedName;

public class StrokeXYInfo {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;
    @SerializedName("press_val")
    public int pressVal;
    @SerializedName("code_val")
    public int codeVal;

    public StrokeXYInfo() {
    }

    /**
     * The argument order puts codeVal first, unlike the field order, so callers must pass (code,
     * x, y, pressure).
     */
    public StrokeXYInfo(int codeVal,int x, int y, int pressVal) {
        this.codeVal = codeVal;
        this.x = x;
        this.y = y;
        this.pressVal = pressVal;
    }

    public int getCodeVal() {
        return codeVal;
    }

    public int getPressVal() {
        return pressVal;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setCodeVal(int codeVal) {
        this.codeVal = codeVal;
    }

    public void setPressVal(int pressVal) {
        this.pressVal = pressVal;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
