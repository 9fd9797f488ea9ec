/*
 * Carries one heartbeat destination as a serializable bean: where it is, how it is labelled, its
 * arrival time, its state flags and the contacts who receive it. Getters and setters pass values
 * straight through, with no checks. Because the whole object is Serializable, including its
 * ContactBean list, it can be put whole into a Bundle or an Intent.
 */
package com.renrelio.hybrid.heartbeat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A destination whose arrival is shared with the recipients in its list ("heartbeat").
 */
public class HeartBeat implements Serializable {

    private String Lat;
    private String Lng;
    private String AddressLocation;
    private String AddressName;
    private String Label;
    private String Group_id;
    private String Img_data;
    private String ETA;
    /**
     * The boxed flags start as FALSE rather than null, but setTravelEnabled and setFavorite can
     * still store null.
     */
    private Boolean travelEnabled = Boolean.FALSE;
    private Boolean favorite = Boolean.FALSE;
    private boolean monitoring;
    private boolean paused;
    /**
     * Starts empty, so getRecipientlist returns a list and not null until setRecipientlist
     * replaces it. The getter hands out this very list, so adding to what it returns changes this
     * HeartBeat.
     */
    private ArrayList<ContactBean> recipientlist = new ArrayList<ContactBean>();

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public String getAddressLocation() {
        return AddressLocation;
    }

    public void setAddressLocation(String addressLocation) {
        AddressLocation = addressLocation;
    }

    public String getAddressName() {
        return AddressName;
    }

    public void setAddressName(String addressName) {
        AddressName = addressName;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    /**
     * Has no setter, so on a newly built HeartBeat this returns null.
     */
    public String getGroup_id() {
        return Group_id;
    }

    public String getImg_data() {
        return Img_data;
    }

    public void setImg_data(String img_data) {
        Img_data = img_data;
    }

    public String getETA() {
        return ETA;
    }

    public void setETA(String ETA) {
        this.ETA = ETA;
    }

    public void setTravelEnabled(Boolean travelEnabled) {
        this.travelEnabled = travelEnabled;
    }

    /**
     * Reads a null favorite as false, so setFavorite(null) followed by isFavorite() gives false
     * instead of throwing on unboxing.
     */
    public boolean isFavorite() {
        return favorite != null && favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public void setMonitoring(boolean monitoring) {
        this.monitoring = monitoring;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public ArrayList<ContactBean> getRecipientlist() {
        return recipientlist;
    }

    public void setRecipientlist(ArrayList<ContactBean> recipientlist) {
        this.recipientlist = recipientlist;
    }
}
