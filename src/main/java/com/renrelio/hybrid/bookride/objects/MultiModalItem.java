/*
 * Plain data holder: the server fields have getters only, apart from legDoTime, and the a-prefixed
 * stop fields have setters only. Serializable lets a whole leg be written with Java serialization,
 * as Bundle.putSerializable needs. That includes the nested lyftRideItem, whose type must then be
 * Serializable too whenever it is set.
 */
package com.renrelio.hybrid.bookride.objects;

import java.io.Serializable;

/**
 * One leg of a multi-modal trip, read by Gson from the server's JSON (field names are the JSON
 * keys): pick-up and drop-off stop, pick-up time, travel time, transport mode, the chosen
 * service with its fare and request data. The a-prefixed stop fields hold the reverse-geocoded
 * addresses of the two stops.
 */
public class MultiModalItem implements Serializable {

    /**
     * Coordinates are primitives, so a key absent from the JSON leaves 0.0, not null.
     */
    private double pustoplat;
    private double pustoplong;
    /**
     * The stop names and places stay exactly as sent; the class neither checks nor trims them.
     */
    private String pustopname;
    private String pustopcounty;
    private double dostoplat;
    private double dostoplong;
    private String dostopname;
    private String dostopcity;
    /**
     * Times, distance and mode are kept as the server's strings and are not parsed here.
     */
    private String boxdisptime;
    private String traveltime;
    private String distance;
    private String transport;
    /**
     * The chosen service's fare, display text and request data travel as raw strings.
     */
    private String selectedServiceNameFare;
    private String selectedServiceFare;
    private String selectedServiceData;
    private String leg2gRequestData;
    /**
     * The only server field with a setter, so it is the one leg value that can change after
     * parsing.
     */
    private String legDoTime;
    private String isTicketOrPass;
    /**
     * Gson matches the field name, so the JSON key must be spelled qCardId.
     */
    private String qCardId;
    private String serviceImage;
    /**
     * Nested object that Gson fills from its own JSON object when the key is present.
     */
    private LyftRide lyftRideItem;
    /**
     * Gson also fills these if the JSON carries the same keys; otherwise they stay null until the
     * setters run.
     */
    private String apustopname;
    private String apustopcity;
    private String apustopstate;
    private String apustopzip;
    private String apustopcounty;
    private String adostopname;
    private String adostopcity;
    private String adostopstate;
    private String adostopzip;
    private String adostopcounty;

    public double getPustoplat() {
        return pustoplat;
    }

    public double getPustoplong() {
        return pustoplong;
    }

    public String getPustopname() {
        return pustopname;
    }

    public String getPustopcounty() {
        return pustopcounty;
    }

    public double getDostoplat() {
        return dostoplat;
    }

    public double getDostoplong() {
        return dostoplong;
    }

    public String getDostopname() {
        return dostopname;
    }

    public String getDostopcity() {
        return dostopcity;
    }

    public String getBoxdisptime() {
        return boxdisptime;
    }

    public String getTraveltime() {
        return traveltime;
    }

    public String getDistance() {
        return distance;
    }

    public String getTransport() {
        return transport;
    }

    public String getSelectedServiceNameFare() {
        return selectedServiceNameFare;
    }

    public String getSelectedServiceFare() {
        return selectedServiceFare;
    }

    public String getSelectedServiceData() {
        return selectedServiceData;
    }

    public String getLeg2gRequestData() {
        return leg2gRequestData;
    }

    public String getLegDoTime() {
        return legDoTime;
    }

    public void setLegDoTime(String legDoTime) {
        this.legDoTime = legDoTime;
    }

    public String getIsTicketOrPass() {
        return isTicketOrPass;
    }

    public String getqCardId() {
        return qCardId;
    }

    public String getServiceImage() {
        return serviceImage;
    }

    public LyftRide getLyftRideItem() {
        return lyftRideItem;
    }

    public void setApustopname(String apustopname) {
        this.apustopname = apustopname;
    }

    public void setApustopcity(String apustopcity) {
        this.apustopcity = apustopcity;
    }

    public void setApustopstate(String apustopstate) {
        this.apustopstate = apustopstate;
    }

    public void setApustopzip(String apustopzip) {
        this.apustopzip = apustopzip;
    }

    public void setApustopcounty(String apustopcounty) {
        this.apustopcounty = apustopcounty;
    }

    public void setAdostopname(String adostopname) {
        this.adostopname = adostopname;
    }

    public void setAdostopcity(String adostopcity) {
        this.adostopcity = adostopcity;
    }

    public void setAdostopstate(String adostopstate) {
        this.adostopstate = adostopstate;
    }

    public void setAdostopzip(String adostopzip) {
        this.adostopzip = adostopzip;
    }

    public void setAdostopcounty(String adostopcounty) {
        this.adostopcounty = adostopcounty;
    }
}
