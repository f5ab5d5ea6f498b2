/*
 * Turns a width and height into code-grid sizes and maps an (x, y) position to a cell number
 * counted row by row, starting at 1 for positive coordinates.
 */
package com.lanritix.blepen.decode;

public class WriteCodeSpec {
    public double width;
    public double height;

    public WriteCodeSpec(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Example with width 210: the width rounds up to 211.455, countNum gives floor(1950.72 /
     * 211.455) = 9 cells per row, and getCodeNumX gives ceil(4960 / 45) = 111, so x = 200 in the
     * first row yields 2 + (1 - 1) * 9 = 2.
     */
    public double countIdx(double x,double y){
        double mount = countNum(width);
        countNum(height);
        double idxX = Math.ceil(x/getCodeNumX());
        double idxY = Math.ceil(y/getCodeNumY());
        return idxX+(idxY-1)*mount;
    }
    public double countNum(double length) {
        return (Math.floor(1950.72/getDividedLength(length)));
    }

    public  double getCodeNumX() {
        return Math.ceil(mmtoPx(600, width) / (double) 45);
    }


    public double getCodeNumY() {
        return Math.ceil(mmtoPx(600, height) / (double) 45);
    }



    public double getDividedHeight(){
        return getDividedLength(height);
    }

    // 向上取整到1.905的整数倍
    public double getDividedLength(double length){
        return Math.ceil(length / 1.905) * 1.905;
    }

    public double getDividedWidth(){
        return getDividedLength(width);
    }

    public double mmtoPx(int penDpi, double mm) {
        return (Math.floor((mm / 25.4 * penDpi)));
    }
}
