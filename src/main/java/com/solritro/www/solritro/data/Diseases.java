/*
 * Parcelable record for a library disease: eight strings, title first and with no id field, set
 * once and only read back.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A disease of the library (disease.php, search_disease.php).
 */
public class Diseases implements Parcelable {
    private String title, description, symptoms, tests, medicine, precaution, thumb, pdf;

    public Diseases(String title, String description, String symptoms, String tests, String medicine, String precaution,
                    String thumb, String pdf) {
        this.title = title;
        this.description = description;
        this.symptoms = symptoms;
        this.tests = tests;
        this.medicine = medicine;
        this.precaution = precaution;
        this.thumb = thumb;
        this.pdf = pdf;
    }

    protected Diseases(Parcel in) {
        // The eight reads run left to right into the constructor's parameters, so their order is
        // that of writeToParcel's array. Reordering either side would swap fields such as symptoms
        // and tests without any error.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    public static final Creator<Diseases> CREATOR = new Creator<Diseases>() {
        @Override
        public Diseases createFromParcel(Parcel in) {
            return new Diseases(in);
        }

        @Override
        public Diseases[] newArray(int size) {
            return new Diseases[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field, null included, goes through writeString, and readString gives null back for
        // it.
        for (String s : new String[]{title, description, symptoms, tests, medicine, precaution, thumb, pdf}) {
            dest.writeString(s);
        }
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getSymptoms() { return symptoms; }
    public String getTests() { return tests; }
    public String getMedicine() { return medicine; }
    public String getPrecaution() { return precaution; }
    public String getThumb() { return thumb; }
    public String getPdf() { return pdf; }
}
