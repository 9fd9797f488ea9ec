/*
 * Carries one ride option as plain values: fare, estimateFare, duration and distance are kept as
 * text, lowEstimate as a float and canRequestRide as a flag. Nothing is computed or checked, since
 * each setter stores its argument and each getter returns it. Strings may be null and lowEstimate
 * reads 0.0 until set. The fields have no access modifier, so same-package code can change them
 * without the setters.
 */
package com.renrelio.hybrid.bookride.objects;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LyftRide implements Serializable {

	String fare;
	String estimateFare;
	String duration;
	String distance;
	String rideType;
	String displayName;
	boolean canRequestRide;
	String productId;
	/**
	 * As a float, lowEstimate reads 0.0 both when it was never set and when it was set to zero, so
	 * callers cannot tell those cases apart.
	 */
	float lowEstimate;
	

	public String getDisplayName() {
		return displayName;
	}

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public String getEstimateFare() {
		return estimateFare;
	}

	public String getFare() {
		return fare;
	}


	public float getLowEstimate() {
		return lowEstimate;
	}

	public String getProductId() {
		return productId;
	}

	public String getRideType() {
		return rideType;
	}

	/**
	 * Bean tools that derive names from this getter see a property called canRequestRide.
	 */
	public boolean isCanRequestRide() {
		return canRequestRide;
	}

	public void setCanRequestRide(boolean canRequestRide) {
		this.canRequestRide = canRequestRide;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setEstimateFare(String estimateFare) {
		this.estimateFare = estimateFare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public void setLowEstimate(float lowEstimate) {
		this.lowEstimate = lowEstimate;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRideType(String rideType) {
		this.rideType = rideType;
	}


}
