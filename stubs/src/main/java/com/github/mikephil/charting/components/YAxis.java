// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the y axis (on a radar chart,
// the value scale of the rings).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
