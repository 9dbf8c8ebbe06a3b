// Stand-in for MPAndroidChart's ColorTemplate: the one colour the app uses.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Holo blue, rgb(51, 181, 229). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
