/*
 * Value object for a library article, passed between components as a Parcelable; all eight fields
 * are strings that are set once and only read back.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A journal article of the library (journal.php, search_journal.php).
 */
public class Articles implements Parcelable {
    private String id, title, authors, category, description, email, thumb, pdf;

    public Articles(String id, String title, String authors, String category, String description, String email, String thumb, String pdf) {
        this.id = id;
        this.title = title;
        this.authors = authors;
        this.category = category;
        this.description = description;
        this.email = email;
        this.thumb = thumb;
        this.pdf = pdf;
    }

    protected Articles(Parcel in) {
        // Java evaluates arguments left to right, so the strings are read in constructor-parameter
        // order. writeToParcel's array must list the fields in that same order, or the fields
        // would come back shifted.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild an Articles object from a
     * parcel.
     */
    public static final Creator<Articles> CREATOR = new Creator<Articles>() {
        @Override
        public Articles createFromParcel(Parcel in) {
            return new Articles(in);
        }

        @Override
        public Articles[] newArray(int size) {
            return new Articles[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String s : new String[]{id, title, authors, category, description, email, thumb, pdf}) {
            dest.writeString(s);
        }
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getAuthors() { return authors; }
    public String getCategory() { return category; }
    public String getDescription() { return description; }
    public String getEmail() { return email; }
    public String getThumb() { return thumb; }
    public String getPdf() { return pdf; }
}
