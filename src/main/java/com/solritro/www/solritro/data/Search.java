/*
 * Holds one doctor search result as twelve strings and passes it between components as a
 * Parcelable. The main constructor is the only place fields are set: the Parcel constructor feeds
 * it twelve reads, and writeToParcel writes the same twelve fields in the same order.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account found by a doctor search, with its professional details.
 */
public class Search implements Parcelable {
    private String name, email, qualification, role, phone, landphone, system_of_medicine, address1, address2,
            consulting_time, experience, unique_id;

    /**
     * All twelve parameters are Strings, so a swapped pair such as phone and landphone compiles
     * and goes unnoticed.
     */
    public Search(String name, String email, String qualification, String role, String phone, String landphone, String system_of_medicine, String address1, String address2, String consulting_time, String experience, String unique_id) {
        this.name = name;
        this.email = email;
        this.qualification = qualification;
        this.role = role;
        this.phone = phone;
        this.landphone = landphone;
        this.system_of_medicine = system_of_medicine;
        this.address1 = address1;
        this.address2 = address2;
        this.consulting_time = consulting_time;
        this.experience = experience;
        this.unique_id = unique_id;
    }

    protected Search(Parcel in) {
        // Arguments are evaluated left to right, so the first read fills name and the twelfth
        // fills unique_id. The number of reads must equal the number of writes, or every later
        // field shifts.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Listing the fields in one array keeps the write order visible in one place; a null field
        // goes out and comes back as null.
        for (String s : new String[]{name, email, qualification, role, phone, landphone, system_of_medicine,
                address1, address2, consulting_time, experience, unique_id}) {
            dest.writeString(s);
        }
    }

    public String getName() {
        return name;
    }

    public String getQualification() {
        return qualification;
    }

    public String getRole() {
        return role;
    }

    public String getPhone() {
        return phone;
    }

    public String getLandphone() {
        return landphone;
    }

    public String getSystem_of_medicine() {
        return system_of_medicine;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getConsulting_time() {
        return consulting_time;
    }

    public String getExperience() {
        return experience;
    }

    public String getUnique_id() {
        return unique_id;
    }
}
