/*
 * Immutable holder for a doctor's professional details, with no parceling. All eighteen fields are
 * set by the one constructor and read only through getters, which keep the underscores of the
 * field names, such as getSystem_of_medicine. Every value, including the coordinates and the dob,
 * dow and doi fields, stays a plain string with no parsing or checks here.
 */
package com.solritro.www.solritro.data;

/**
 * The doctor's professional details, one row of doc_prof_data in its column order.
 */
public class DoctorProfile {
    private String qualification;
    private String role;
    private String system_of_medicine;
    private String address1;
    private String address2;
    private String consulting_time;
    private String experience;
    private String awards;
    /**
     * vehicle_own is a string rather than a boolean, so whatever text the source gives is kept as
     * it is.
     */
    private String vehicle_own;
    private String vehicle_make;
    private String dob;
    private String dow;
    private String doi;
    private String landphone;
    private String club_memberships;
    private String other_memberships;
    /**
     * Longitude and latitude are read back as strings, so a caller needing numbers must parse them
     * and handle text that is not a number.
     */
    private String longitude;
    private String latitude;

    /**
     * All eighteen parameters are Strings, so the compiler cannot catch a swapped pair, and
     * callers must pass them in field order. Longitude comes before latitude, for example (...,
     * "76.9", "8.5") for longitude 76.9 and latitude 8.5.
     */
    public DoctorProfile(String qualification, String role, String system_of_medicine, String address1, String address2, String consulting_time, String experience, String awards, String vehicle_own, String vehicle_make, String dob, String dow, String doi, String landphone, String club_memberships, String other_memberships, String longitude, String latitude) {
        this.qualification = qualification;
        this.role = role;
        this.system_of_medicine = system_of_medicine;
        this.address1 = address1;
        this.address2 = address2;
        this.consulting_time = consulting_time;
        this.experience = experience;
        this.awards = awards;
        this.vehicle_own = vehicle_own;
        this.vehicle_make = vehicle_make;
        this.dob = dob;
        this.dow = dow;
        this.doi = doi;
        this.landphone = landphone;
        this.club_memberships = club_memberships;
        this.other_memberships = other_memberships;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getQualification() {
        return qualification;
    }

    public String getRole() {
        return role;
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

    public String getAwards() {
        return awards;
    }

    public String getVehicle_own() {
        return vehicle_own;
    }

    public String getVehicle_make() {
        return vehicle_make;
    }

    public String getDob() {
        return dob;
    }

    public String getDow() {
        return dow;
    }

    public String getDoi() {
        return doi;
    }

    public String getLandphone() {
        return landphone;
    }

    public String getClub_memberships() {
        return club_memberships;
    }

    public String getOther_memberships() {
        return other_memberships;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
