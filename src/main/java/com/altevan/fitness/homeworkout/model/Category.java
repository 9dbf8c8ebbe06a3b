package com.altevan.fitness.homeworkout.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of all_category.json: a section title (type 0), a multi-day plan (type 1) or a single
 * workout (type 2). It is parcelled in the order type, name, id, level, plan, image, total.
 */
public class Category implements Parcelable {
    public int type;
    public String name;
    public int id;
    public int level;
    public String plan;
    public String image;
    public int total;

    public Category() {

    }

    protected Category(Parcel in) {
        type = in.readInt();
        name = in.readString();
        id = in.readInt();
        level = in.readInt();
        plan = in.readString();
        image = in.readString();
        total = in.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeInt(this.level);
        dest.writeString(this.plan);
        dest.writeString(this.image);
        dest.writeInt(this.total);
    }
}
