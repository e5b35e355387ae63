/*
 * Value object for a library conference, passed between components as a Parcelable; its ten string
 * fields, including period, which is kept as text and not parsed, are set once and only read back
 * through getters.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conference of the library (conference.php, search_conference.php).
 */
public class Conferences implements Parcelable {
    private String id, title, organizer, venue, period, description, contact_person, contact_no, thumb, pdf;

    public Conferences(String id, String title, String organizer, String venue, String period, String description,
                       String contact_person, String contact_no, String thumb, String pdf) {
        this.id = id;
        this.title = title;
        this.organizer = organizer;
        this.venue = venue;
        this.period = period;
        this.description = description;
        this.contact_person = contact_person;
        this.contact_no = contact_no;
        this.thumb = thumb;
        this.pdf = pdf;
    }

    protected Conferences(Parcel in) {
        // Ten reads, evaluated left to right, fill the constructor parameters in order.
        // writeToParcel's array lists the fields in the same order, and adding a field means
        // changing both places, or every later field shifts by one.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Conferences> CREATOR = new Creator<Conferences>() {
        @Override
        public Conferences createFromParcel(Parcel in) {
            return new Conferences(in);
        }

        @Override
        public Conferences[] newArray(int size) {
            return new Conferences[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also accepts null, so a missing value comes back as null from readString.
        for (String s : new String[]{id, title, organizer, venue, period, description, contact_person, contact_no, thumb, pdf}) {
            dest.writeString(s);
        }
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getOrganizer() { return organizer; }
    public String getVenue() { return venue; }
    public String getPeriod() { return period; }
    public String getDescription() { return description; }
    public String getContact_person() { return contact_person; }
    public String getContact_no() { return contact_no; }
    public String getThumb() { return thumb; }
    public String getPdf() { return pdf; }
}
