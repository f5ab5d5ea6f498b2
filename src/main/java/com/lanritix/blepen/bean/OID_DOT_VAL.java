/*
 * Single pen dot carrying position, code, image index, pressure, time, flags and a status, passed
 * between Android components through Parcel. writeToParcel and the Parcel constructor must read
 * and write fields in exactly the same sequence, which differs from the declaration order because
 * time comes last. The static CREATOR is what Android uses to rebuild instances.
 */
package com.lanritix.blepen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OID_DOT_VAL implements Parcelable {
    public boolean is_read_dot; //if is read dot
    public int code_val;    //code value
    public int x_val;   //x value
    public int y_val;   //y value
    public int imageIndex;    //image index id
    public int cur_pressure_val;    //current pressure value
    public long time;    //time
    public boolean isTmp;
    public DotStatus dotStatus;

    public OID_DOT_VAL() {
    }

    /**
     * Pressure, both flags and dotStatus keep their defaults: 0, false and null.
     */
    public OID_DOT_VAL(int code_val, int x_val, int y_val, int imageIndex, long time) {
        this.code_val = code_val;
        this.x_val = x_val;
        this.y_val = y_val;
        this.imageIndex = imageIndex;
        this.time = time;
    }

    public boolean isIs_read_dot() {
        return is_read_dot;
    }

    public void setIs_read_dot(boolean is_read_dot) {
        this.is_read_dot = is_read_dot;
    }

    public int getCode_val() {
        return code_val;
    }

    public void setCode_val(int code_val) {
        this.code_val = code_val;
    }

    public int getX_val() {
        return x_val;
    }

    public void setX_val(int x_val) {
        this.x_val = x_val;
    }

    public int getY_val() {
        return y_val;
    }

    public void setY_val(int y_val) {
        this.y_val = y_val;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public int getCur_pressure_val() {
        return cur_pressure_val;
    }

    public void setCur_pressure_val(int cur_pressure_val) {
        this.cur_pressure_val = cur_pressure_val;
    }

    public long getTime() {
        return time;
    }

    public boolean isTmp() {
        return isTmp;
    }

    public DotStatus getDotStatus() {
        return dotStatus;
    }

    public void setDotStatus(DotStatus dotStatus) {
        this.dotStatus = dotStatus;
    }

    public void setTmp(boolean tmp) {
        isTmp = tmp;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.is_read_dot ? (byte) 1 : (byte) 0);
        dest.writeInt(this.code_val);
        dest.writeInt(this.x_val);
        dest.writeInt(this.y_val);
        dest.writeInt(this.imageIndex);
        dest.writeInt(this.cur_pressure_val);
        dest.writeByte(this.isTmp ? (byte) 1 : (byte) 0);
        // -1 marks a null status; otherwise the enum ordinal is written, so the reader depends on
        // DotStatus keeping the same constant order.
        dest.writeInt(this.dotStatus == null ? -1 : this.dotStatus.ordinal());
        dest.writeLong(this.time);
    }

    public OID_DOT_VAL(Parcel in) {
        this.is_read_dot = in.readByte() != 0;
        this.code_val = in.readInt();
        this.x_val = in.readInt();
        this.y_val = in.readInt();
        this.imageIndex = in.readInt();
        this.cur_pressure_val = in.readInt();
        this.isTmp = in.readByte() != 0;
        int tmpDotStatus = in.readInt();
        // Inverse of the -1/ordinal encoding; an ordinal outside DotStatus.values() would throw.
        this.dotStatus = tmpDotStatus == -1 ? null : DotStatus.values()[tmpDotStatus];
        this.time = in.readLong();
    }
    public static final Creator<OID_DOT_VAL> CREATOR = new Creator<OID_DOT_VAL>() {
        @Override
        public OID_DOT_VAL createFromParcel(Parcel source) {
            return new OID_DOT_VAL(source);
        }

        @Override
        public OID_DOT_VAL[] newArray(int size) {
            return new OID_DOT_VAL[size];
        }
    };
}
