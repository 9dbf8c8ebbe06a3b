/*
 * Holds one day's name and ordered exercises, and parcels them so a whole day can go in an Intent
 * extra. Each item is rebuilt through ExerciseItem.CREATOR.
 */
package com.altevan.fitness.homeworkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One day of a plan, or a single workout: a name and its exercises in order.
 */
public class WorkoutDay implements Parcelable {
    public String name;
    /**
     * Starts empty, so a day built with the no-argument constructor can be filled directly. The
     * parcel constructor replaces this list.
     */
    public ArrayList<ExerciseItem> exercises = new ArrayList<>();

    public WorkoutDay() {

    }

    protected WorkoutDay(Parcel in) {
        name = in.readString();
        // Pairs with writeTypedList below. The name is read first, as it is written first.
        exercises = in.createTypedArrayList(ExerciseItem.CREATOR);
    }

    public static final Creator<WorkoutDay> CREATOR = new Creator<WorkoutDay>() {
        @Override
        public WorkoutDay createFromParcel(Parcel in) {
            return new WorkoutDay(in);
        }

        @Override
        public WorkoutDay[] newArray(int size) {
            return new WorkoutDay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.exercises);
    }
}
