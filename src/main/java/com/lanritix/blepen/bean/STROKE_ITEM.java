/*
 * One stroke on a page: page identifiers, its dots, a start time split into seconds and
 * milliseconds, and a StrokeItemE type saying whether it holds the whole stroke or its start,
 * middle or end part. The dot list starts empty rather than null, but setStroke_dot_array can
 * replace it with null.
 */
package com.lanritix.blepen.bean;

import java.util.ArrayList;
import java.util.List;

public class STROKE_ITEM {
    public int logical_page_id;
    public int page_code;
    public List<OID_DOT_VAL> stroke_dot_array = new ArrayList<>();
    public int stroke_start_times_ms;
    public int stroke_start_times_s;
    /**
     * Null until set.
     */
    public StrokeItemE e_stroke_item_type;

    public StrokeItemE getE_stroke_item_type() {
        return e_stroke_item_type;
    }

    public int getLogical_page_id() {
        return logical_page_id;
    }

    public int getPage_code() {
        return page_code;
    }

    public List<OID_DOT_VAL> getStroke_dot_array() {
        return stroke_dot_array;
    }

    public int getStroke_start_times_ms() {
        return stroke_start_times_ms;
    }

    public int getStroke_start_times_s() {
        return stroke_start_times_s;
    }

    public void setE_stroke_item_type(StrokeItemE e_stroke_item_type) {
        this.e_stroke_item_type = e_stroke_item_type;
    }

    public void setLogical_page_id(int logical_page_id) {
        this.logical_page_id = logical_page_id;
    }

    public void setPage_code(int page_code) {
        this.page_code = page_code;
    }

    public void setStroke_dot_array(List<OID_DOT_VAL> stroke_dot_array) {
        this.stroke_dot_array = stroke_dot_array;
    }

    public void setStroke_start_times_ms(int stroke_start_times_ms) {
        this.stroke_start_times_ms = stroke_start_times_ms;
    }

    public void setStroke_start_times_s(int stroke_start_times_s) {
        this.stroke_start_times_s = stroke_start_times_s;
    }
}
