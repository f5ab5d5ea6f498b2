// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the legend (a colour square and
// the label of each data set) drawn in the chart's lower left corner.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
