/*
 * Holds a booked trip's fields as plain strings, with getters and setters and no checks; each
 * setter stores what it is given, including null. Serializable lets a trip travel whole in a
 * Bundle or Intent extra or be written out. With no serialVersionUID declared, Java derives one
 * from the class's shape, so adding, removing or renaming a field changes it.
 */
package com.renrelio.hybrid;

import java.io.Serializable;

/**
 * A NEMT (Medicaid) trip booked from the web pages and kept in the local store.
 */
public class NEMTRide implements Serializable {

    private String mTripId;
    private String mPickupLocation;
    private String mAppointmentLocation;
    /**
     * Time and date are kept as two separate strings; no format is fixed or checked here.
     */
    private String mAppointmentTime;
    private String mAppointmentDate;
    private String mMobility;
    /**
     * Kept as text rather than a number, so a caller that needs a count must parse it.
     */
    private String mEscortCount;
    private String mAlternatePhone;
    private String mReturnTime;
    /**
     * A free-form string, stored and returned unchanged.
     */
    private String mSotripData;

    public String getTripId() {
        return mTripId;
    }

    public void setTripId(String tripId) {
        this.mTripId = tripId;
    }

    public String getPickupLocation() {
        return mPickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.mPickupLocation = pickupLocation;
    }

    public String getAppointmentLocation() {
        return mAppointmentLocation;
    }

    public void setAppointmentLocation(String appointmentLocation) {
        this.mAppointmentLocation = appointmentLocation;
    }

    public String getAppointmentTime() {
        return mAppointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.mAppointmentTime = appointmentTime;
    }

    public String getAppointmentDate() {
        return mAppointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.mAppointmentDate = appointmentDate;
    }

    public String getMobility() {
        return mMobility;
    }

    public void setMobility(String mobility) {
        this.mMobility = mobility;
    }

    public String getEscortCount() {
        return mEscortCount;
    }

    public void setEscortCount(String escortCount) {
        this.mEscortCount = escortCount;
    }

    public String getAlternatePhone() {
        return mAlternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.mAlternatePhone = alternatePhone;
    }

    public String getReturnTime() {
        return mReturnTime;
    }

    public void setReturnTime(String returnTime) {
        this.mReturnTime = returnTime;
    }

    public String getSotripData() {
        return mSotripData;
    }

    public void setSotripData(String sotripData) {
        this.mSotripData = sotripData;
    }
}
