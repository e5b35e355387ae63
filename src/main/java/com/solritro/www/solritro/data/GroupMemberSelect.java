package com.solritro.www.solritro.data;

/**
 * A contact in a group member checklist, with whether it is ticked.
 */
public class GroupMemberSelect {
    private Contact contact;
    private boolean selected;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
