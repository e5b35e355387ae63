/*
 * Carries one post as an int id and six strings, starting empty and filled through setters, and
 * passes between components as a Parcelable. writeToParcel and the Parcel constructor move the
 * fields in one order: id first as an int, then name, status, image, profilePic, timeStamp and
 * url.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A post: who wrote it, when, its text, and its picture and link when it has them.
 */
public class FeedItem implements Parcelable {
    private int id;
    private String name, status, image, profilePic, timeStamp, url;

    /**
     * Leaves id at 0 and every string null until the setters run.
     */
    public FeedItem() {
    }

    /**
     * Reads must follow writeToParcel exactly; as all fields but id are strings, reading status
     * before name would swap their values without any error.
     */
    protected FeedItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        status = in.readString();
        image = in.readString();
        profilePic = in.readString();
        timeStamp = in.readString();
        url = in.readString();
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(image);
        dest.writeString(profilePic);
        dest.writeString(timeStamp);
        dest.writeString(url);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getImge and setImge are the accessors of the image field.
     */
    public String getImge() {
        return image;
    }

    public void setImge(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * timeStamp is kept as the given text; nothing here parses or checks it.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
