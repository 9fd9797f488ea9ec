/*
 * Holds one place as a serializable bean of text fields: its coordinates, its name and full
 * address text, and the address parts from city up to country and postal code. Each getter returns
 * exactly what its setter stored, with no parsing or checking. The coordinates therefore stay
 * strings, and any field that was never set reads as null.
 */
package com.renrelio.hybrid.heartbeat;

import java.io.Serializable;

/**
 * A place: its coordinates as text, its name and address text, and the parts of its address.
 */
public class PlaceAddress implements Serializable {

    /**
     * Latitude and longitude are stored as text. A caller that needs numbers must parse them, and
     * a null or non-numeric value fails at that point, not here.
     */
    private String lat;
    private String lng;
    private String addressName;
    private String addressLocation;
    private String city;
    private String state;
    /**
     * County, state, city and country are separate fields, and each setter writes only its own
     * field.
     */
    private String county;
    private String country;
    private String countryCode;
    private String zipcode;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressLocation() {
        return addressLocation;
    }

    public void setAddressLocation(String addressLocation) {
        this.addressLocation = addressLocation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
