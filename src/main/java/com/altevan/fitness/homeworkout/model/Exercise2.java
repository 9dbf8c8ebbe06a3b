package com.altevan.fitness.homeworkout.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the exercise file. A unit containing "s" means timed; time is milliseconds per rep
 * and calories is in 1/1000 kcal per second or per rep.
 */
public class Exercise2 implements Parcelable {
    public String name;
    public String video;
    public String unit;
    public int time;
    public int calories;
    public List<String> descriptions = new ArrayList<>();

    public Exercise2() {

    }

    /**
     * Fields are read in the order writeToParcel writes them, with the descriptions last.
     */
    protected Exercise2(Parcel in) {
        name = in.readString();
        video = in.readString();
        unit = in.readString();
        time = in.readInt();
        calories = in.readInt();
        descriptions = in.createStringArrayList();
    }

    public static final Creator<Exercise2> CREATOR = new Creator<Exercise2>() {
        @Override
        public Exercise2 createFromParcel(Parcel in) {
            return new Exercise2(in);
        }

        @Override
        public Exercise2[] newArray(int size) {
            return new Exercise2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.video);
        dest.writeString(this.unit);
        dest.writeInt(this.time);
        dest.writeInt(this.calories);
        dest.writeStringList(this.descriptions);
    }
}
