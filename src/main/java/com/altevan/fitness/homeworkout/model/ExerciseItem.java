/*
 * Pairs an Exercise2 with its count and parcels both, so exercise lists can travel in bundles such
 * as ExerciseDialog's arguments or inside a parcelled WorkoutDay.
 */
package com.altevan.fitness.homeworkout.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One exercise of a workout day with its count (seconds for timed exercises, reps otherwise).
 */
public class ExerciseItem implements Parcelable {
    public Exercise2 exercise;
    public int count;

    public ExerciseItem(int count, Exercise2 exercise) {
        this.count = count;
        this.exercise = exercise;
    }

    /**
     * Reads count first and then the exercise, in the order writeToParcel writes them. Exercise2's
     * class loader lets the nested object be rebuilt.
     */
    protected ExerciseItem(Parcel in) {
        count = in.readInt();
        exercise = in.readParcelable(Exercise2.class.getClassLoader());
    }

    public static final Creator<ExerciseItem> CREATOR = new Creator<ExerciseItem>() {
        @Override
        public ExerciseItem createFromParcel(Parcel in) {
            return new ExerciseItem(in);
        }

        @Override
        public ExerciseItem[] newArray(int size) {
            return new ExerciseItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // The flags are passed through to the nested exercise.
        dest.writeParcelable(this.exercise, flags);
    }
}
