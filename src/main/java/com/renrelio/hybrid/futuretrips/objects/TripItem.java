/*
 * Holds one booked trip as a Serializable bean: one String field per value, each with a setter and
 * most with a getter, with no logic or checks. Every field is null until its setter runs. Screens
 * receive it from a Bundle through getSerializable, as FutureMultiModalTripDetail reads it under
 * "tripItem", so any field added must stay serializable. Readers parse numbers and compare flags
 * themselves, and their null and placeholder checks decide which rows show.
 */
package com.renrelio.hybrid.futuretrips.objects;

import java.io.Serializable;

/**
 * One booked trip as the trip lists, the detail screens and the payment screen pass it on. Every
 * value is text as the server sends it (dates, minutes, fares, ids, "Y"/"N" flags).
 */
public class TripItem implements Serializable {

    /**
     * QRCodeFragment receives and encodes this value from the detail screens; an id containing "R"
     * makes the detail screen treat the trip as recurring and read soDetails.
     */
    private String tripId;
    private String rydelogTripId;
    /**
     * Shown for one-off trips through AppUtils.convertDateToEMMM; recurring trips take their dates
     * from soDetails instead.
     */
    private String travelDate;
    private String puTime;
    private String doTime;
    private String puAddress;
    private String doAddress;
    private String puLatLng;
    private String doLatLng;
    /**
     * Shown after a "$" prefix with no reformatting, so it must already be the display amount.
     */
    private String tripFare;
    /**
     * Parsed with Double.parseDouble: null or zero leaves the trip unpaid, any positive value
     * marks it paid, and non-numeric text throws.
     */
    private String collectedFare;
    private String providerName;
    private String providerImage;
    private String paymentFlag;
    private String estOperId;
    /**
     * Shown as the provider for PT1 clients in place of providerName.
     */
    private String operId;
    private String operOnlinePayment;
    /**
     * Null or "..." hides the call icon; otherwise "tel:" plus this text is dialed as it stands.
     */
    private String operatorPhone;
    /**
     * Compared with "n", ignoring case, for non-PT1 clients, so it must not be null then; "n"
     * turns the status into pay on board.
     */
    private String payUpFront;
    /**
     * Null, empty or "..." means no driver; otherwise it labels the driver row when driverName is
     * null or empty.
     */
    private String driverId;
    private String driverName;
    private String driverSupplierId;
    private String serviceId;
    /**
     * "C" in any case marks the trip cancelled, which overrides every other status and hides the
     * QR button; it is read without a null check.
     */
    private String disposition;
    /**
     * Rendered with Html.fromHtml; null, empty or the AppUtils.rc_null text hides both notes rows.
     */
    private String notes;
    private String community;
    /**
     * Shown as it stands; null, empty or the AppUtils.rc_null text hides the mobility rows.
     */
    private String mobilities;
    private String rydelogMobilityCode;
    /**
     * Read only when tripId contains "R": the text before "|" is split on "," into start and end
     * dates, and the text after it is the day list, e.g. "A,B|Mon,Wed".
     */
    private String soDetails;
    private String tripType;
    /**
     * Must be whole-number text for the rating bar; null or "4.5" fails Integer.parseInt and
     * leaves the bar unchanged.
     */
    private String rating;
    private String rideStatus;
    private String lyftTrackingUrl;
    /**
     * Display text such as "3 Trips"; null or "0 Trips" in any case hides the provider's count.
     */
    private String vendorTakenTrips;
    /**
     * Same format as vendorTakenTrips, used for the driver's count.
     */
    private String driverTakenTrips;
    private String groupId;
    private String isTicket;
    private String multiModalData;
    private String multilegBookedIndex;
    private String isMultiLegTrips;
    private String isMultiLegTripsFare;
    private String complaintId;
    private String complaintStatus;

    /**
     * The detail screen reads this for the recurring check and passes it as "tripId" to the QR
     * screen, so a null id fails there.
     */
    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getRydelogTripId() {
        return rydelogTripId;
    }

    public void setRydelogTripId(String rydelogTripId) {
        this.rydelogTripId = rydelogTripId;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getPuTime() {
        return puTime;
    }

    public void setPuTime(String puTime) {
        this.puTime = puTime;
    }

    public String getDoTime() {
        return doTime;
    }

    public void setDoTime(String doTime) {
        this.doTime = doTime;
    }

    public String getPuAddress() {
        return puAddress;
    }

    public void setPuAddress(String puAddress) {
        this.puAddress = puAddress;
    }

    public String getDoAddress() {
        return doAddress;
    }

    public void setDoAddress(String doAddress) {
        this.doAddress = doAddress;
    }

    public String getPuLatLng() {
        return puLatLng;
    }

    public void setPuLatLng(String puLatLng) {
        this.puLatLng = puLatLng;
    }

    public String getDoLatLng() {
        return doLatLng;
    }

    public void setDoLatLng(String doLatLng) {
        this.doLatLng = doLatLng;
    }

    public String getTripFare() {
        return tripFare;
    }

    public void setTripFare(String tripFare) {
        this.tripFare = tripFare;
    }

    public String getCollectedFare() {
        return collectedFare;
    }

    public void setCollectedFare(String collectedFare) {
        this.collectedFare = collectedFare;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderImage() {
        return providerImage;
    }

    public void setProviderImage(String providerImage) {
        this.providerImage = providerImage;
    }

    public void setPaymentFlag(String paymentFlag) {
        this.paymentFlag = paymentFlag;
    }

    public String getEstOperId() {
        return estOperId;
    }

    public void setEstOperId(String estOperId) {
        this.estOperId = estOperId;
    }

    public String getOperId() {
        return operId;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public String getOperOnlinePayment() {
        return operOnlinePayment;
    }

    public void setOperOnlinePayment(String operOnlinePayment) {
        this.operOnlinePayment = operOnlinePayment;
    }

    public String getOperatorPhone() {
        return operatorPhone;
    }

    public void setOperatorPhone(String operatorPhone) {
        this.operatorPhone = operatorPhone;
    }

    public String getPayUpFront() {
        return payUpFront;
    }

    public void setPayUpFront(String payUpFront) {
        this.payUpFront = payUpFront;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverSupplierId() {
        return driverSupplierId;
    }

    public void setDriverSupplierId(String driverSupplierId) {
        this.driverSupplierId = driverSupplierId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getMobilities() {
        return mobilities;
    }

    public void setMobilities(String mobilities) {
        this.mobilities = mobilities;
    }

    public String getRydelogMobilityCode() {
        return rydelogMobilityCode;
    }

    public void setRydelogMobilityCode(String rydelogMobilityCode) {
        this.rydelogMobilityCode = rydelogMobilityCode;
    }

    public String getSoDetails() {
        return soDetails;
    }

    public void setSoDetails(String soDetails) {
        this.soDetails = soDetails;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRideStatus() {
        return rideStatus;
    }

    public void setRideStatus(String rideStatus) {
        this.rideStatus = rideStatus;
    }

    public void setLyftTrackingUrl(String lyftTrackingUrl) {
        this.lyftTrackingUrl = lyftTrackingUrl;
    }

    public String getVendorTakenTrips() {
        return vendorTakenTrips;
    }

    public void setVendorTakenTrips(String vendorTakenTrips) {
        this.vendorTakenTrips = vendorTakenTrips;
    }

    public String getDriverTakenTrips() {
        return driverTakenTrips;
    }

    public void setDriverTakenTrips(String driverTakenTrips) {
        this.driverTakenTrips = driverTakenTrips;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIsTicket() {
        return isTicket;
    }

    public void setIsTicket(String isTicket) {
        this.isTicket = isTicket;
    }

    public String getMultiModalData() {
        return multiModalData;
    }

    public void setMultiModalData(String multiModalData) {
        this.multiModalData = multiModalData;
    }

    public String getMultilegBookedIndex() {
        return multilegBookedIndex;
    }

    public void setMultilegBookedIndex(String multilegBookedIndex) {
        this.multilegBookedIndex = multilegBookedIndex;
    }

    public String getIsMultiLegTrips() {
        return isMultiLegTrips;
    }

    public void setIsMultiLegTrips(String isMultiLegTrips) {
        this.isMultiLegTrips = isMultiLegTrips;
    }

    public String getIsMultiLegTripsFare() {
        return isMultiLegTripsFare;
    }

    public void setIsMultiLegTripsFare(String isMultiLegTripsFare) {
        this.isMultiLegTripsFare = isMultiLegTripsFare;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }

    public String getComplaintStatus() {
        return complaintStatus;
    }

    public void setComplaintStatus(String complaintStatus) {
        this.complaintStatus = complaintStatus;
    }
}
