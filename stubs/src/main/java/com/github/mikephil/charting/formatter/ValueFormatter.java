// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): turns axis values into labels.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
