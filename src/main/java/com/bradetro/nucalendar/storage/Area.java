package com.bradetro.nucalendar.storage;

/**
 * One area of a region: its server id, its name as a string resource name, and whether it stands
 * for all of the region's areas.
 */
public class Area {
	protected String areaId;
	protected String name;
	protected boolean isAll;

	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isAll() {
		return isAll;
	}
	public void setIsAll(boolean isAll) {
		this.isAll = isAll;
	}
}
