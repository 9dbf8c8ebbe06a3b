/*
 * Holds a labelled measure with two stored values and returns one of them by unit code.
 */
package com.altevan.fitness.homeworkout.ui;

class Measure {
    protected int index;
    protected int unit;
    protected String label;
    private float first;
    private float second;

    Measure(int index, int unit, String label, float first, float second) {
        this.index = index;
        this.unit = unit;
        this.label = label;
        this.first = first;
        this.second = second;
    }

    /**
     * Unit 0 returns first, unit 1 returns second, and any other code returns 0.
     */
    protected float valueAt(int unit) {
        if (unit == 0) {
            return first;
        }
        if (unit == 1) {
            return second;
        }
        return 0;
    }

}
