/*
 * Turns a region's server address, API names and an area id into HTTPS GET URLs, runs them with
 * the Apache HttpClient and returns the response body as a string, or null when an IOException
 * occurs. The calls block until the response arrives; DataManager makes them from its worker
 * thread. The class is a stateless, lazily created singleton.
 */
package com.bradetro.nucalendar.mgr;

import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Region;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServerManager {
	
	private static ServerManager instance = null; 
	
	public static ServerManager getInstance() {
		if (instance == null) {
			instance = new ServerManager();
		}
		return instance;
	}
	
	private ServerManager() {
		
	}
	
	/**
	 * Creates a new client for each call and decodes the entity with EntityUtils. The status code
	 * is not checked, so an error page body is returned as ordinary text.
	 */
	private String getServerResponse(String address) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpGet httpRequest = new HttpGet(address);		
		HttpResponse response;

		response = httpClient.execute(httpRequest);

		HttpEntity resEntity = response.getEntity();
	
		return EntityUtils.toString(resEntity);
	}
	
	/**
	 * Uses the region's yearly API name and always sends month=1. The parameter name is province
	 * or area depending on the region flag, for example ?year=2024&month=1&area=2&JSON.
	 */
	public String getCalendarEvent(int year, Area area, Region region) {
		String strUrl = String.format(
				Locale.US,
				"https://%s/%s?year=%d&month=1&%s=%s&JSON", 
				region.getServerAddress(),
				region.getApiNameForViewYear(),
				year,
				region.isAreaProvince() ? "province" : "area",
				area.getAreaId());

		String strResponse = null;
		
		try {
			strResponse = getServerResponse(strUrl);
		} catch (IOException e) {
			e.printStackTrace();
			strResponse = null;
		}
		
		return strResponse;
	}
	
	/**
	 * Expects a 1-based month; DataManager converts the index before calling.
	 */
	public String getCalendarEvent(int year, int month, Area area, Region region) {
		String strUrl = String.format(
				Locale.US,
				"https://%s/%s?year=%d&month=%d&%s=%s&JSON", 
				region.getServerAddress(),
				region.getApiNameForViewMonth(),
				year,
				month,
				region.isAreaProvince() ? "province" : "area",
				area.getAreaId());

		String strResponse = null;
		
		try {
			strResponse = getServerResponse(strUrl);
		} catch (IOException e) {
			e.printStackTrace();
			strResponse = null;
		}
		return strResponse;
	}
}
