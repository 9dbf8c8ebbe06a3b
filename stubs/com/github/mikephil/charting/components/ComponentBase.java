// Stand-in for MPAndroidChart's ComponentBase: keeps whether the component is enabled; text styling is ignored.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setYOffset(float offset) {
    }
}
