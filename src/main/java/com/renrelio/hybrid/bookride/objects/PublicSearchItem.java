/*
 * Gathers what is known about one trip search result into a serializable object: pickup and
 * drop-off addresses, date and times, distance and fare estimates, provider and service
 * identifiers, card and pass pricing, and nested collections. Most values are strings, including
 * prices and canBookTrip, so any numeric or yes/no meaning is left to callers to parse. The four
 * true booleans default to false. Nested data (the LyftRide list, the list of string maps in
 * quOnAddressData and a MultiModalItemList) is stored and returned by reference, and serializing
 * this item writes those objects too, so each must be serializable when set.
 */
package com.renrelio.hybrid.bookride.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * With no serialVersionUID, the runtime computes one from the fields, so any field change breaks
 * reading copies serialized before it.
 */
@SuppressWarnings("serial")
public class PublicSearchItem implements Serializable {

	private String pickUpAddress;
	private String dropOffAddress;
	private String distance;
	private String estimateFare;
	private String estimateTravelTime;
	private String travelDate;
	private String time;
	private String puTime;
	private String serviceId;
	private String rideType;
	private String provider;
	/**
	 * Each map is one entry of string keys to string values; the key names come from whoever fills
	 * the list, not from this class.
	 */
	private ArrayList<HashMap<String, String>> quOnAddressData;
	/**
	 * autoAcceptTrip, commAutoAcceptTrip, isLyftRide and acceptPayment start false, so an item
	 * never given a value reads the same as one set to false.
	 */
	private boolean autoAcceptTrip;
	/**
	 * providerName and the card and price fields below have no access modifier, so classes in the
	 * same package can read or write them directly, bypassing the setters.
	 */
	String providerName;
	private boolean commAutoAcceptTrip;
	private String stops;
	/**
	 * LyftRides stays null until setLyftRides is called, which differs from an empty list for code
	 * that iterates it without a null check.
	 */
	private ArrayList<LyftRide> LyftRides;
	private String transport;
	private boolean isLyftRide;
	private String supplierId;
	private String doTime;
	/**
	 * theAllData is a string held beside the individual fields; setting it does not update them,
	 * nor do they update it.
	 */
	private String theAllData;
	private MultiModalItemList theMultiModalData;
	/**
	 * canBookTrip is text rather than a boolean, so null is distinct from any stored value and
	 * each caller decides how to read it.
	 */
	private String canBookTrip;
	private String recipientList;
	private boolean acceptPayment;
	private String quOnDriver;
	private String quOnGroupId;
	
	String cardTypeLabel;
	String cardType;
	/**
	 * unitPrice, discountedPrice and regularPrice are stored as text; comparing them requires
	 * parsing first, and a malformed price is not caught here.
	 */
	String unitPrice;
	String discountedPrice;
	String regularPrice;
	String cardFreq;
	String passType;
	String giftCard;
	String serviceImage;
	String altNumber;
	/**
	 * fare and estimateFare are separate strings that no method reconciles, so one can be set
	 * while the other stays null.
	 */
	private String fare;
	/**
	 * The accessors keep the lowercase q after get and set; renaming them would change the
	 * property name that bean tools derive.
	 */
	String qCardId;
	
	
	public String getAltNumber() {
		return altNumber;
	}
	public void setAltNumber(String altNumber) {
		this.altNumber = altNumber;
	}
	public String getCanBookTrip() {
		return canBookTrip;
	}
	public void setCanBookTrip(String canBookTrip) {
		this.canBookTrip = canBookTrip;
	}
	public String getCardFreq() {
		return cardFreq;
	}
	public void setCardFreq(String cardFreq) {
		this.cardFreq = cardFreq;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardTypeLabel() {
		return cardTypeLabel;
	}
	public void setCardTypeLabel(String cardTypeLabel) {
		this.cardTypeLabel = cardTypeLabel;
	}
	public String getDiscountedPrice() {
		return discountedPrice;
	}
	public void setDiscountedPrice(String discountedPrice) {
		this.discountedPrice = discountedPrice;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDoTime() {
		return doTime;
	}
	public void setDoTime(String doTime) {
		this.doTime = doTime;
	}
	public String getDropOffAddress() {
		return dropOffAddress;
	}
	public void setDropOffAddress(String dropOffAddress) {
		this.dropOffAddress = dropOffAddress;
	}
	public String getEstimateFare() {
		return estimateFare;
	}
	public void setEstimateFare(String estimateFare) {
		this.estimateFare = estimateFare;
	}
	public String getEstimateTravelTime() {
		return estimateTravelTime;
	}
	public void setEstimateTravelTime(String estimateTravelTime) {
		this.estimateTravelTime = estimateTravelTime;
	}
	public String getFare() {
		return fare;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}
	public String getGiftCard() {
		return giftCard;
	}
	public void setGiftCard(String giftCard) {
		this.giftCard = giftCard;
	}
	public ArrayList<LyftRide> getLyftRides() {
		return LyftRides;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show up in this item.
	 */
	public void setLyftRides(ArrayList<LyftRide> lyftRides) {
		LyftRides = lyftRides;
	}
	public String getPassType() {
		return passType;
	}
	public void setPassType(String passType) {
		this.passType = passType;
	}
	public String getPickUpAddress() {
		return pickUpAddress;
	}
	public void setPickUpAddress(String pickUpAddress) {
		this.pickUpAddress = pickUpAddress;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public String getPuTime() {
		return puTime;
	}
	public void setPuTime(String puTime) {
		this.puTime = puTime;
	}
	/**
	 * Returns the stored list, not a copy, so adding to or clearing the result changes this item.
	 */
	public ArrayList<HashMap<String, String>> getQuOnAddressData() {
		return quOnAddressData;
	}
	public void setQuOnAddressData(
			ArrayList<HashMap<String, String>> quOnAddressData) {
		this.quOnAddressData = quOnAddressData;
	}
	public String getQuOnDriver() {
		return quOnDriver;
	}
	public void setQuOnDriver(String quOnDriver) {
		this.quOnDriver = quOnDriver;
	}
	public String getQuOnGroupId() {
		return quOnGroupId;
	}
	public void setQuOnGroupId(String quOnGroupId) {
		this.quOnGroupId = quOnGroupId;
	}
	public String getRecipientList() {
		return recipientList;
	}
	public void setRecipientList(String recipientList) {
		this.recipientList = recipientList;
	}
	public String getRegularPrice() {
		return regularPrice;
	}
	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}
	public String getRideType() {
		return rideType;
	}
	public void setRideType(String rideType) {
		this.rideType = rideType;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getServiceImage() {
		return serviceImage;
	}
	public void setServiceImage(String serviceImage) {
		this.serviceImage = serviceImage;
	}
	public String getStops() {
		return stops;
	}
	public void setStops(String stops) {
		this.stops = stops;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getTheAllData() {
		return theAllData;
	}
	public void setTheAllData(String theAllData) {
		this.theAllData = theAllData;
	}
	public MultiModalItemList getTheMultiModalData() {
		return theMultiModalData;
	}
	/**
	 * Stores the reference as given; if its class is not serializable, serializing this item
	 * throws NotSerializableException.
	 */
	public void setTheMultiModalData(MultiModalItemList theMultiModalData) {
		this.theMultiModalData = theMultiModalData;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTransport() {
		return transport;
	}
	public void setTransport(String transport) {
		this.transport = transport;
	}
	public String getTravelDate() {
		return travelDate;
	}
	public void setTravelDate(String travelDate) {
		this.travelDate = travelDate;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getqCardId() {
		return qCardId;
	}
	public void setqCardId(String qCardId) {
		this.qCardId = qCardId;
	}
	public boolean isAcceptPayment() {
		return acceptPayment;
	}
	public void setAcceptPayment(boolean acceptPayment) {
		this.acceptPayment = acceptPayment;
	}
	public boolean isAutoAcceptTrip() {
		return autoAcceptTrip;
	}
	public void setAutoAcceptTrip(boolean autoAcceptTrip) {
		this.autoAcceptTrip = autoAcceptTrip;
	}
	public boolean isCommAutoAcceptTrip() {
		return commAutoAcceptTrip;
	}
	public void setCommAutoAcceptTrip(boolean commAutoAcceptTrip) {
		this.commAutoAcceptTrip = commAutoAcceptTrip;
	}
	/**
	 * Returns only the stored flag; it is not derived from LyftRides, so the flag and the list can
	 * disagree.
	 */
	public boolean isLyftRide() {
		return isLyftRide;
	}
	public void setLyftRide(boolean isLyftRide) {
		this.isLyftRide = isLyftRide;
	}
	
	
}
