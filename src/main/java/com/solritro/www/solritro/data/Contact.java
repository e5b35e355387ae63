/*
 * Parcelable record for a contact entry in any of its three forms. id and phoneNumber are fixed at
 * construction, while the other fields have setters, so a list entry can be updated in place as
 * member status, uid or sync time change. The parcel mixes types: id as an int, the two booleans
 * as bytes and the rest as strings, all in constructor order.
 */
package com.solritro.www.solritro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact, a member found on the server, or a group shown as a contact
 * (phone "This is a Group", uid = the group id).
 */
public class Contact implements Parcelable {
    private int id;
    private String name;
    private String phoneNumber;
    private String status;
    private boolean memberNow;
    private String uid;
    private boolean newContact;
    /**
     * lastSync is kept as an opaque string; nothing here parses or compares it.
     */
    private String lastSync;

    public Contact(int id, String name, String phoneNumber, String status, boolean memberNow, String uid, boolean newContact, String lastSync) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.memberNow = memberNow;
        this.uid = uid;
        this.newContact = newContact;
        this.lastSync = lastSync;
    }

    protected Contact(Parcel in) {
        // The reads must match writeToParcel type for type. The fifth and seventh values are
        // bytes, and reading a string there instead would misalign every later field.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readByte() != 0,
                in.readString(), in.readByte() != 0, in.readString());
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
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
        dest.writeString(phoneNumber);
        dest.writeString(status);
        // memberNow and newContact are written as 1 or 0 and read back as true for any nonzero
        // byte.
        dest.writeByte((byte) (memberNow ? 1 : 0));
        dest.writeString(uid);
        dest.writeByte((byte) (newContact ? 1 : 0));
        dest.writeString(lastSync);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getMemberNow() {
        return memberNow;
    }

    public void setMemberNow(boolean memberNow) {
        this.memberNow = memberNow;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isNewContact() {
        return newContact;
    }

    public void setNewContact(boolean newContact) {
        this.newContact = newContact;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }
}
