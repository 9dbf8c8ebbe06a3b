package com.altevan.fitness.homeworkout.data;

/** The exercise files are plain JSON, so transform returns its input unchanged. */
public class PlanSource {

    public PlanSource(String key, String encodeKey) {
    }

    public String transform(String text) {
        return text;
    }
}
