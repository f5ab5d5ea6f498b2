// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): the x axis (on a radar chart,
// the spokes and their labels).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
