/*
 * Stores one stop of a monitored ride as a serializable bean that is filled through setters: its
 * position, its names, its distance and time, its arrival and departure flags, and the phones tied
 * to it. Values are stored unchanged. GlobalVar keeps such objects as the ride's start point and
 * its stop list.
 */
package com.renrelio.hybrid.heartbeat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stop of a monitored ride: where it is, its label, the phones told on arrival and whether
 * it has been reached or left.
 */
public class RydeAddrObj implements Serializable {

    private int id;
    /**
     * The coordinates are held both as doubles here and as text in latLngStr. Each is set on its
     * own, and nothing here keeps them in step.
     */
    private double lat;
    private double lng;
    private String latLngStr;
    private String address;
    private String label;
    private String name;
    private boolean isFavorite;
    private double distance;
    private String distTime;
    private int time;
    private boolean arrived;
    private boolean departed;
    private boolean heartbeatSMS;
    /**
     * Starts empty. addPhones appends each number in call order and keeps duplicates and nulls
     * alike.
     */
    private ArrayList<String> phones = new ArrayList<String>();

    public void setId(int id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLatLngStr(String latLngStr) {
        this.latLngStr = latLngStr;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistTime(String distTime) {
        this.distTime = distTime;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    public void setDeparted(boolean departed) {
        this.departed = departed;
    }

    public void setHeartbeatSMS(boolean heartbeatSMS) {
        this.heartbeatSMS = heartbeatSMS;
    }

    public void addPhones(String phone) {
        phones.add(phone);
    }
}
