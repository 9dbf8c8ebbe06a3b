// Stand-in for MPAndroidChart's YAxis: label position is accepted and ignored.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        RIGHT
    }

    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }
}
