/*
 * Holds one PlaceAddress in a serializable wrapper; writing it fails unless the assigned address's
 * class is serializable too.
 */
package com.renrelio.hybrid.bookride.objects;

import com.renrelio.hybrid.heartbeat.PlaceAddress;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FavoritePlaceItem implements Serializable {

	PlaceAddress address;

	public PlaceAddress getAddress() {
		return address;
	}

	public void setAddress(PlaceAddress address) {
		this.address = address;
	}
}
