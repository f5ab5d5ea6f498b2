// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the data sets of a radar chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class RadarData {

    private final List<RadarDataSet> dataSets;

    public RadarData(RadarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<RadarDataSet> getDataSets() {
        return dataSets;
    }

    /** Spokes of the web: the largest entry count of the data sets. */
    public int getMaxEntryCount() {
        int max = 0;
        for (RadarDataSet set : dataSets) {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (RadarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getValue());
            }
        }
        // With no entries this stub gives 0; MPAndroidChart keeps Float.MAX_VALUE.
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (RadarDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getValue());
            }
        }
        // With no entries this stub gives 0; MPAndroidChart keeps -Float.MAX_VALUE.
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
