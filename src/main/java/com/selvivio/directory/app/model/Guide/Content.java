/*
 * Carries one title and description, flattened into a Parcel so entries can travel in bundles and
 * intents. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.selvivio.directory.app.model.Guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One expandable entry of a guide page: the title is the group row, the description its text.
 */
public class Content implements Parcelable {

    private String title = "";
    private String description = "";

    public Content() {
    }

    /**
     * Reads the title and then the description, the order in which writeToParcel writes them;
     * swapping either side would swap the two texts.
     */
    protected Content(Parcel in) {
        title = in.readString();
        description = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
