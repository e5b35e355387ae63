/*
 * Collects the fields of one group member record; the class has only setters, so values are
 * written through it but not read back here.
 */
package com.solritro.www.solritro.data;

/**
 * One row of the local group_member table.
 */
public class GroupMember {
    private int id;
    private int groupId;
    private String groupMemberId;
    private String name;
    private String phone;
    /**
     * syncServer and dateTime are stored as given, with no check of range or format.
     */
    private int syncServer;
    private String dateTime;

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupMemberId(String groupMemberId) {
        this.groupMemberId = groupMemberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSyncServer(int syncServer) {
        this.syncServer = syncServer;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
