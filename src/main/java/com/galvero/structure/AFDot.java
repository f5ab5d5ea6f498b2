package com.galvero.structure;

/**
 * One dot as the pen reports it. X and Y are raw paper units; type 1 is pen down and move, 2 is
 * pen up. book_no, book_width and book_height are filled in from the paper sizes handed to
 * DPenCtrl, reserved1 carries the pressure (0 for pens without a pressure sensor, else 0-1023).
 */
public class AFDot {
    public float X;
    public float Y;
    public int timeStamp;
    public int type;
    public int page;
    public int fx;
    public int fy;
    public int tiltX;
    public int reserved1;
    public int book_no;
    public float book_width;
    public float book_height;

    public AFDot(float X, float Y, int timeStamp, int type, int page, int fx, int fy, int tiltX) {
        this.X = X;
        this.Y = Y;
        this.timeStamp = timeStamp;
        this.type = type;
        this.page = page;
        this.fx = fx;
        this.fy = fy;
        this.tiltX = tiltX;
    }

    public void setFieldRv1(int value) {
        this.reserved1 = value;
    }

    @Override
    public String toString() {
        return "AFDot{X=" + X + ", Y=" + Y + ", type=" + type + ", page=" + page + ", book_no=" + book_no
                + ", pr=" + reserved1 + '}';
    }
}
