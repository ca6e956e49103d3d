/*
 * Mutable data holder for one service region. It covers the server and website, API names for the
 * month and year views, the date format, supported locales, contact text, and the list of areas
 * with flags for how they are grouped and chosen. Besides getters and setters, it works out a
 * default locale and finds an area by id. Lists are stored and returned as the same instances, so
 * a caller that changes a returned list changes the region.
 */
package com.bradetro.nucalendar.storage;

import java.util.ArrayList;
import java.util.Locale;

public class Region {
	protected int regionId;
	protected String serverAddress;
	protected String regionName;
	protected String regionShortName;
	protected String websiteUrl;
	protected String apiNameForViewMonth;
	protected String apiNameForViewYear;
	protected String dateFormat;
	/**
	 * Order matters: the first entry is taken as the region's default locale.
	 */
	protected ArrayList<Locale> languageIdList;
	
	protected String csText;
	protected ArrayList<String> contactList;
	
	protected boolean isAllInSecondLevel;
	protected boolean isAreaProvince;
	
	protected boolean isAreaSelectable;
	
	protected ArrayList<Area> areaList;
	
	
	public int getRegionId() {
		return regionId;
	}
	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}
	public String getServerAddress() {
		return serverAddress;
	}
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public String getWebsiteUrl() {
		return websiteUrl;
	}
	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}
	public String getApiNameForViewMonth() {
		return apiNameForViewMonth;
	}
	public void setApiNameForViewMonth(String apiNameForViewMonth) {
		this.apiNameForViewMonth = apiNameForViewMonth;
	}
	public String getApiNameForViewYear() {
		return apiNameForViewYear;
	}
	public void setApiNameForViewYear(String apiNameForViewYear) {
		this.apiNameForViewYear = apiNameForViewYear;
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public ArrayList<Locale> getLanguageIdList() {
		return languageIdList;
	}
	public void setLanguageIdList(ArrayList<Locale> languageIdList) {
		this.languageIdList = languageIdList;
	}
	
	/**
	 * Uses the first listed locale. A null or empty list falls back to AppConfig.getDefaultLocale,
	 * which gives simplified Chinese for country CN and traditional Chinese otherwise.
	 */
	public Locale getDefaultLocale() {
		if (languageIdList != null && languageIdList.size() > 0) {
			return languageIdList.get(0);
		}
		return AppConfig.getDefaultLocale();
	}
	
	public String getCsText() {
		return csText;
	}
	public void setCsText(String csText) {
		this.csText = csText;
	}
	public ArrayList<String> getContactList() {
		return contactList;
	}
	
	public void setContactList(ArrayList<String> contactList) {
		this.contactList = contactList;
	}
	public boolean isAllInSecondLevel() {
		return isAllInSecondLevel;
	}
	public void setIsAllInSecondLevel(boolean isAllInSecondLevel) {
		this.isAllInSecondLevel = isAllInSecondLevel;
	}
	public boolean isAreaProvince() {
		return isAreaProvince;
	}
	public void setIsAreaProvince(boolean isAreaProvince) {
		this.isAreaProvince = isAreaProvince;
	}
	public boolean isAreaSelectable() {
		return isAreaSelectable;
	}
	public void setIsAreaSelectable(boolean isAreaSelectable) {
		this.isAreaSelectable = isAreaSelectable;
	}
	public ArrayList<Area> getAreaList() {
		return areaList;
	}
	public void setAreaList(ArrayList<Area> areaList) {
		this.areaList = areaList;
	}
	
	/**
	 * Linear search comparing each Area's areaId with equals. The first match wins, so a duplicate
	 * id later in the list is never returned. Returns null when the list is null or nothing
	 * matches.
	 */
	public Area getArea(String areaId) {
		if (areaList != null) {
			for(Area area : areaList) {
				if (area.areaId.equals(areaId)) {
					return area;
				}
			}
		}
		return null;
	}
	public String getRegionShortName() {
		return regionShortName;
	}
	public void setRegionShortName(String regionShortName) {
		this.regionShortName = regionShortName;
	}
	

}
