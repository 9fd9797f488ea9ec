package com.renrelio.hybrid.heartbeat;

import java.io.Serializable;

/**
 * A contact of the phone book as the app keeps it: name, phone number (also with its country
 * prefix, "IN.1234567890"), whether the person uses the app, the picture and the data version of
 * the row, and whether it is picked in an invitee list.
 */
public class ContactBean implements Serializable {

    private String name;
    private String phoneNo;
    private String isoPhoneNo;
    private Boolean registered = Boolean.FALSE;
    private String bArray_image;
    private int dataVersion;
    private boolean hasAcceptedRequest;
    private boolean selectedManually;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getIsoPhoneNo() {
        return isoPhoneNo;
    }

    public void setIsoPhoneNo(String isoPhoneNo) {
        this.isoPhoneNo = isoPhoneNo;
    }

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public String getbArray_image() {
        return bArray_image;
    }

    public void setbArray_image(String bArray_image) {
        this.bArray_image = bArray_image;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public boolean isHasAcceptedRequest() {
        return hasAcceptedRequest;
    }

    public boolean isSelectedManually() {
        return selectedManually;
    }

    /**
     * Picked in the invitee list.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A row without a phone number.
     */
    public boolean isEmptyContact() {
        return phoneNo == null || phoneNo.trim().length() == 0;
    }
}
