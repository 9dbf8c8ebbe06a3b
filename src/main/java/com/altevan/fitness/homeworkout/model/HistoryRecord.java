/*
 * Flattens a HistoryWorkoutObject into storable fields: the start time as text, the duration in
 * seconds, the calories, and the whole workout as Gson JSON. getWorkout parses that JSON into a
 * new object and does not return the workout field.
 */
package com.altevan.fitness.homeworkout.model;

import com.google.gson.Gson;

public class HistoryRecord {
    public String startTime;
    public int duration;
    public int calories;
    public String json;

    HistoryWorkoutObject workout;

    public HistoryRecord(){}

    public HistoryRecord(HistoryWorkoutObject workout){
        this.workout = workout;
        this.calories = workout.calories;
        this.json = new Gson().toJson(workout);
        // Start and end are in milliseconds; for example, start 1000 and end 61500 gives 60
        // seconds, since the division truncates.
        this.duration = (int) ((workout.end - workout.start)/1000);
        this.startTime = String.valueOf(workout.start);
    }

    public HistoryWorkoutObject getWorkout(){
        Gson gson = new Gson();
        return gson.fromJson(json,HistoryWorkoutObject.class);
    }
}
