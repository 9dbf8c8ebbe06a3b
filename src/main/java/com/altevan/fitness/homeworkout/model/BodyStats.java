/*
 * Holds a height in centimetres, a weight in kilograms and an id.
 */
package com.altevan.fitness.homeworkout.model;

public class BodyStats {
    public float heightCm;
    public float weightKg;
    public int id;

    public BodyStats(){}

    public float getWeightInPounds(){
        // 2.20462 pounds per kilogram, e.g. 70 kg gives about 154.3 lb.
        return weightKg*2.20462f;
    }
}
