/*
 * Holds a theme's id and target_name. SearchActivity matches target_name against the search word
 * and uses id to fetch the theme's materials. Parcelable lets a list of these be passed between
 * screens.
 */
package com.tm.face.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One theme of the home screen; travels in the "mainList" extra.
 */
public class MainTabModel implements Parcelable {
    private String id;
    private String target_name;

    public String getId() {
        return id;
    }

    public String getTarget_name() {
        return target_name;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only two strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then target_name, must match the read order in createFromParcel, or
        // the two fields swap.
        dest.writeString(id);
        dest.writeString(target_name);
    }

    /**
     * Android looks for a public static final field named CREATOR when it rebuilds the object from
     * a Parcel.
     */
    public static final Creator<MainTabModel> CREATOR = new Creator<MainTabModel>() {
        @Override
        public MainTabModel createFromParcel(Parcel in) {
            MainTabModel model = new MainTabModel();
            model.id = in.readString();
            model.target_name = in.readString();
            return model;
        }

        @Override
        public MainTabModel[] newArray(int size) {
            return new MainTabModel[size];
        }
    };
}
