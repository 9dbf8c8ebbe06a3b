// Stand-in for MPAndroidChart's XAxis: label position is accepted and ignored.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    public void setPosition(XAxisPosition position) {
    }
}
