/*
 * Set of dots paired with a validity flag.
 */
package com.lanritix.blepen.bean;

import java.util.ArrayList;

public class PRE_STROKE_USEFUL_DOT_SET {
    public ArrayList<OID_DOT_VAL> output_v_dot;

    public boolean b_valid;

    public ArrayList<OID_DOT_VAL> getOutput_v_dot() {
        // Lazily creates the list so callers never receive null, even after setOutput_v_dot(null).
        if (output_v_dot == null){
            output_v_dot = new ArrayList<>();
        }
        return output_v_dot;
    }

    public boolean isB_valid() {
        return b_valid;
    }

    public void setB_valid(boolean b_valid) {
        this.b_valid = b_valid;
    }

    public void setOutput_v_dot(ArrayList<OID_DOT_VAL> output_v_dot) {
        this.output_v_dot = output_v_dot;
    }
}
