// Stand-in for MPAndroidChart's LineData: keeps the data sets it is given; text styling is ignored.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Removes every data set (LineChart.clearValues). */
    public void clearValues() {
        dataSets.clear();
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
