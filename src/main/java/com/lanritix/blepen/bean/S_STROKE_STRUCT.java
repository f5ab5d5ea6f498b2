/*
 * Stroke state holding a code value, a stroke time and a list of dots. The field initializer and
 * the constructor both create a zero time object, so the constructor's object is the one kept.
 */
package com.lanritix.blepen.bean;

import java.util.ArrayList;
import java.util.List;

public class S_STROKE_STRUCT {
    public int code_val;
    public S_STROKE_TIME stroke_time = new S_STROKE_TIME(0,0);
    public List<OID_DOT_VAL> last_reliable_dot = new ArrayList<>();//存放点的结构体

    public S_STROKE_STRUCT() {
        stroke_time = new S_STROKE_TIME(0,0);
    }

    public int getCode_val() {
        return code_val;
    }

    public List<OID_DOT_VAL> getLast_reliable_dot() {
        return last_reliable_dot;
    }

    public S_STROKE_TIME getStroke_time() {
        // Recreates a zero time if setStroke_time(null) was called, so this getter never returns
        // null.
        if(stroke_time == null){
            stroke_time = new S_STROKE_TIME(0,0);
        }
        return stroke_time;
    }

    public void setCode_val(int code_val) {
        this.code_val = code_val;
    }

    public void setLast_reliable_dot(List<OID_DOT_VAL> last_reliable_dot) {
        this.last_reliable_dot = last_reliable_dot;
    }

    public void setStroke_time(S_STROKE_TIME stroke_time) {
        this.stroke_time = stroke_time;
    }
}
