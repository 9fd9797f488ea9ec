package com.renrelio.hybrid.bookride.objects;

/**
 * One entry of the mobility catalog (17GM): the equipment id sent in the search and the text
 * shown in the spinners.
 */
public class Mobility {

	private String description;
	private String equipmentId;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEquipmentId() {
		return equipmentId;
	}
	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}
}
