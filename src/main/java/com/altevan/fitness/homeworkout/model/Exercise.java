/*
 * Holds three long values, start, end and pause, as a Parcelable. This lets it travel in Bundles
 * and as entries in HistoryWorkoutObject's typed list.
 */
package com.altevan.fitness.homeworkout.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Exercise implements Parcelable {
    public long pause;
    public long start;
    public long end;

    public Exercise() {

    }

    public Exercise(long start, long end, long pause) {
        this.pause = pause;
        this.start = start;
        this.end = end;
    }

    /**
     * Reads in the same order writeToParcel writes: pause, start, end. Changing one order without
     * the other would swap values between the fields.
     */
    protected Exercise(Parcel in) {
        pause = in.readLong();
        start = in.readLong();
        end = in.readLong();
    }

    /**
     * Android uses CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.pause);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
    }
}
