/*
 * Holds eleven text details of one hospital, all fixed by the constructor and read through
 * getters.
 */
package com.solritro.www.solritro.data;

/**
 * The hospital's details, one row of hospital_prof_data in its column order.
 */
public class HospitalProfile {
    private String address;
    private String specialities;
    private String amenities;
    private String services;
    private String tpa;
    private String contact;
    /**
     * contact and contact_no are separate fields, each returned by its own getter.
     */
    private String contact_no;
    private String fax;
    private String website;
    /**
     * Coordinates are held as text; anyone needing numbers must parse them, and nothing here
     * checks that they parse.
     */
    private String longitude;
    private String latitude;

    /**
     * All parameters are Strings in the order address to latitude, so arguments passed in another
     * order still compile but land under the wrong getter, for example longitude and latitude
     * swapped.
     */
    public HospitalProfile(String address, String specialities, String amenities, String services, String tpa, String contact, String contact_no, String fax, String website, String longitude, String latitude) {
        this.address = address;
        this.specialities = specialities;
        this.amenities = amenities;
        this.services = services;
        this.tpa = tpa;
        this.contact = contact;
        this.contact_no = contact_no;
        this.fax = fax;
        this.website = website;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public String getSpecialities() {
        return specialities;
    }

    public String getAmenities() {
        return amenities;
    }

    public String getServices() {
        return services;
    }

    public String getTpa() {
        return tpa;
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

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
