/*
 * Bundles one record of identifiers, names, start and end dates, mobility values, a frequency, a
 * trip count and several addresses into a serializable item. Every field is a String and no setter
 * validates or converts, so dates, counts and codes stay exactly as given and any field may be
 * null. toString returns DestName, which ties how these items appear as text to that single field.
 */
package com.renrelio.hybrid.bookride.objects;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field makes copies serialized before the change fail to deserialize.
 */
@SuppressWarnings("serial")
public class PTOneAddressItem implements Serializable {
	private String Address;
	private String Alias_Id;
	private String Alias_Type;
	private String Auth_Num;
	private String ClientId;
	private String DestName;
	private String End_Date;
	private String Escort_Num;
	private String Mobility;
	private String MobilityCode;
	private String Name;
	private String Name2;
	/**
	 * Start_Date and End_Date are plain strings, so comparing or ordering them follows their text,
	 * not calendar order.
	 */
	private String Start_Date;
	private String frequency;
	private String facilityName;
	private String periodUnit;
	/**
	 * tripTaken holds text, so any count in it must be parsed by callers before arithmetic, and a
	 * malformed value is not caught here.
	 */
	private String tripTaken;
	/**
	 * pt1Number is a separate field from Auth_Num, Alias_Id and ClientId, and no method keeps any
	 * of them in step.
	 */
	private String pt1Number;
	/**
	 * homeAddress, altAddress and destinationAddress are independent of Address; setting one never
	 * updates the others.
	 */
	private String homeAddress;
	private String altAddress;
	private String destinationAddress;
	
	public String getAddress() {
		return Address;
	}
	public String getAlias_Id() {
		return Alias_Id;
	}
	public String getAlias_Type() {
		return Alias_Type;
	}
	public String getAltAddress() {
		return altAddress;
	}
	public String getAuth_Num() {
		return Auth_Num;
	}
	public String getClientId() {
		return ClientId;
	}
	public String getDestName() {
		return DestName;
	}
	public String getDestinationAddress() {
		return destinationAddress;
	}
	public String getEnd_Date() {
		return End_Date;
	}
	public String getEscort_Num() {
		return Escort_Num;
	}
	public String getFacilityName() {
		return facilityName;
	}
	public String getFrequency() {
		return frequency;
	}
	public String getHomeAddress() {
		return homeAddress;
	}
	public String getMobility() {
		return Mobility;
	}
	public String getMobilityCode() {
		return MobilityCode;
	}
	public String getName() {
		return Name;
	}
	public String getName2() {
		return Name2;
	}
	public String getPeriodUnit() {
		return periodUnit;
	}
	public String getPt1Number() {
		return pt1Number;
	}
	public String getStart_Date() {
		return Start_Date;
	}
	public String getTripTaken() {
		return tripTaken;
	}
	/**
	 * Because the field is capitalized, the parameter name differs and no this. is needed;
	 * renaming a parameter to match its field here would turn the assignment into a
	 * self-assignment.
	 */
	public void setAddress(String address) {
		Address = address;
	}
	public void setAlias_Id(String aliasId) {
		Alias_Id = aliasId;
	}
	public void setAlias_Type(String aliasType) {
		Alias_Type = aliasType;
	}
	public void setAltAddress(String altAddress) {
		this.altAddress = altAddress;
	}
	public void setAuth_Num(String authNum) {
		Auth_Num = authNum;
	}
	public void setClientId(String clientId) {
		ClientId = clientId;
	}
	public void setDestName(String destName) {
		DestName = destName;
	}
	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
	public void setEnd_Date(String endDate) {
		End_Date = endDate;
	}
	public void setEscort_Num(String escortNum) {
		Escort_Num = escortNum;
	}
	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}
	public void setMobility(String mobility) {
		Mobility = mobility;
	}
	public void setMobilityCode(String mobilityCode) {
		MobilityCode = mobilityCode;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setName2(String name2) {
		Name2 = name2;
	}
	public void setPeriodUnit(String periodUnit) {
		this.periodUnit = periodUnit;
	}
	public void setPt1Number(String pt1Number) {
		this.pt1Number = pt1Number;
	}
	public void setStart_Date(String startDate) {
		Start_Date = startDate;
	}
	public void setTripTaken(String tripTaken) {
		this.tripTaken = tripTaken;
	}

	/** A closed picker of these items (an ArrayAdapter) shows the place as its rows name it. */
	@Override
	public String toString() {
		// Returns null when DestName was never set, and any text built from this item through
		// toString follows whatever this line returns.
		return DestName;
	}
}
