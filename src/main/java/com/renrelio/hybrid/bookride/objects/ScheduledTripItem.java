/*
 * Holds one scheduled trip as five strings: ids, pickup time, travel date and DetailsInHtml, with
 * plain getters and setters. Unlike the other items it does not implement Serializable, so Java
 * object serialization of it fails as is.
 */
package com.renrelio.hybrid.bookride.objects;

public class ScheduledTripItem {

	private String ClientId;
	/**
	 * Stored verbatim; nothing here escapes or checks the markup it contains.
	 */
	private String DetailsInHtml;
	private String PuTime;
	private String TravelDate;
	private String TripId;
	
	public String getClientId() {
		return ClientId;
	}

	public String getDetailsInHtml() {
		return DetailsInHtml;
	}

	public String getPuTime() {
		return PuTime;
	}

	public String getTravelDate() {
		return TravelDate;
	}

	public String getTripId() {
		return TripId;
	}

	public void setClientId(String clientId) {
		this.ClientId = clientId;
	}

	public void setDetailsInHtml(String detailsInHtml) {
		this.DetailsInHtml = detailsInHtml;
	}

	public void setPuTime(String puTime) {
		this.PuTime = puTime;
	}

	public void setTravelDate(String travelDate) {
		this.TravelDate = travelDate;
	}

	public void setTripId(String tripId) {
		this.TripId = tripId;
	}
}
