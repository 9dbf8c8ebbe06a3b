/*
 * Holds one workout as a Parcelable: type, plan and day numbers, start and end times in
 * milliseconds, calories, and a list of Exercise entries.
 */
package com.altevan.fitness.homeworkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HistoryWorkoutObject implements Parcelable {
    public int type = 1;
    public int plan = 0;
    public long start = 0;
    public long end = 0;
    public int calories = 0;
    public int day = 0;
    public List<Exercise> exercises = new ArrayList<>();

    public HistoryWorkoutObject(){}

    /**
     * The fields must be read in the order writeToParcel writes them. The list is rebuilt with
     * Exercise.CREATOR to match writeTypedList.
     */
    protected HistoryWorkoutObject(Parcel in) {
        type = in.readInt();
        plan = in.readInt();
        start = in.readLong();
        end = in.readLong();
        calories = in.readInt();
        day = in.readInt();
        exercises = in.createTypedArrayList(Exercise.CREATOR);
    }

    /**
     * Milliseconds to whole seconds, truncated; for example, start 0 and end 90999 gives 90.
     */
    public int getTotalTime(){
        return (int) ((end - start)/1000);
    }

    public static final Creator<HistoryWorkoutObject> CREATOR = new Creator<HistoryWorkoutObject>() {
        @Override
        public HistoryWorkoutObject createFromParcel(Parcel in) {
            return new HistoryWorkoutObject(in);
        }

        @Override
        public HistoryWorkoutObject[] newArray(int size) {
            return new HistoryWorkoutObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.plan);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeInt(this.calories);
        dest.writeInt(this.day);
        dest.writeTypedList(this.exercises);
    }
}
