/*
 * Holds one hospital search result as thirteen strings and passes it between components as a
 * Parcelable. Fields are set only in the main constructor: the Parcel constructor feeds it
 * thirteen reads, and writeToParcel writes the same thirteen fields in the same order.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hospital found by a hospital search, with its details.
 */
public class SearchHospital implements Parcelable {
    private String name, email, phone, contact, contact_no, fax, website, services, address, tpa, specialities,
            amenities, unique_id;

    /**
     * The parameter order (name, email, phone, contact and so on) is not HospitalProfile's, which
     * starts at address, so values cannot be handed across by position.
     */
    public SearchHospital(String name, String email, String phone, String contact, String contact_no, String fax, String website, String services, String address, String tpa, String specialities, String amenities, String unique_id) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.contact = contact;
        this.contact_no = contact_no;
        this.fax = fax;
        this.website = website;
        this.services = services;
        this.address = address;
        this.tpa = tpa;
        this.specialities = specialities;
        this.amenities = amenities;
        this.unique_id = unique_id;
    }

    protected SearchHospital(Parcel in) {
        // Left-to-right argument evaluation makes the first read name and the thirteenth
        // unique_id; any change here needs the same change in writeToParcel.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString());
    }

    /**
     * Android finds this static field by its name to rebuild instances and make arrays of them.
     */
    public static final Creator<SearchHospital> CREATOR = new Creator<SearchHospital>() {
        @Override
        public SearchHospital createFromParcel(Parcel in) {
            return new SearchHospital(in);
        }

        @Override
        public SearchHospital[] newArray(int size) {
            return new SearchHospital[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order equals the constructor's parameter order; a null field is written and read
        // back as null.
        for (String s : new String[]{name, email, phone, contact, contact_no, fax, website, services, address, tpa,
                specialities, amenities, unique_id}) {
            dest.writeString(s);
        }
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getContact_no() {
        return contact_no;
    }

    public String getFax() {
        return fax;
    }

    public String getWebsite() {
        return website;
    }

    public String getServices() {
        return services;
    }

    public String getAddress() {
        return address;
    }

    public String getTpa() {
        return tpa;
    }

    public String getSpecialities() {
        return specialities;
    }

    public String getAmenities() {
        return amenities;
    }

    public String getUnique_id() {
        return unique_id;
    }
}
