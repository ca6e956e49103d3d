/*
 * Turns one JSON item from a region's server into an event and carries it between screens as a
 * Parcelable. parseResponse fills the fields through the inherited getString and getBoolean
 * helpers, and parseDate reads both dates with the format passed to the constructor. writeToParcel
 * and the private Parcel constructor must write and read the same fields in the same order, and
 * CREATOR is how Android rebuilds an event from a parcel. The date format goes into the parcel as
 * well, so a rebuilt event keeps it.
 */
package com.bradetro.nucalendar.storage;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;

import util.Util;

/**
 * One calendar event from a region's server. Dates are parsed with the region's date format;
 * times are "HH:mm" or "". String getters never return null.
 */
public class Event extends JsonObject implements Parcelable {
	/**
	 * Set once by the constructor and copied through the parcel; parseDate needs it before
	 * parseResponse can read any date.
	 */
	private String dateFormat;
	private String name = "";
	private Date startDate;
	private Date endDate;
	private String startTime = "";
	private String endTime = "";
	private boolean isFullDay;
	private String areaId = "";
	private String content = "";
	private String detailPageUrl = "";
	private String pageUrl = "";
	private String speaker = "";
	private String location = "";
	private String address = "";
	private String phone = "";
	private String fee = "";
	private String regDoc = "";

	public Event(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * A start date that is missing or doesn't parse fails the whole item; a missing end date is
	 * the start date.
	 */
	@Override
	public void parseResponse(JSONObject jObj) throws JSONException {
		name = getString(jObj, "name");
		// The start is parsed before the end, because an empty end date falls back to it.
		startDate = parseDate(getString(jObj, "startDate"));
		String end = getString(jObj, "endDate");
		// With no end date, endDate is the very same Date object as startDate, so changing one
		// through its getter changes both.
		endDate = end.isEmpty() ? startDate : parseDate(end);
		startTime = getString(jObj, "startTime");
		endTime = getString(jObj, "endTime");
		isFullDay = getBoolean(jObj, "isFullDay");
		areaId = getString(jObj, "areaId");
		content = getString(jObj, "content");
		detailPageUrl = getString(jObj, "detailPageUrl");
		pageUrl = getString(jObj, "pageUrl");
		speaker = getString(jObj, "speaker");
		location = getString(jObj, "location");
		address = getString(jObj, "address");
		phone = getString(jObj, "phone");
		fee = getString(jObj, "fee");
		regDoc = getString(jObj, "regDoc");
	}

	/**
	 * The pattern is read with Locale.US (see Util.getSimpleDateFormat), so an all-numeric pattern
	 * parses the same in every language. For example, with "yyyy/MM/dd", a matching text gives
	 * midnight local time on that day. A ParseException becomes a JSONException, so the caller
	 * sees a single failure type for a bad item.
	 */
	private Date parseDate(String text) throws JSONException {
		try {
			return Util.getSimpleDateFormat(dateFormat).parse(text);
		} catch (ParseException e) {
			throw new JSONException("Bad date: " + text);
		}
	}

	public String getName() {
		return name;
	}
	public Date getStartDate() {
		return startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public boolean isFullDay() {
		return isFullDay;
	}
	public String getAreaId() {
		return areaId;
	}
	public String getContent() {
		return content;
	}
	public String getDetailPageUrl() {
		return detailPageUrl;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public String getSpeaker() {
		return speaker;
	}
	public String getLocation() {
		return location;
	}
	public String getAddress() {
		return address;
	}
	public String getPhone() {
		return phone;
	}
	public String getFee() {
		return fee;
	}
	public String getRegDoc() {
		return regDoc;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back one for one.
		// Adding a field means adding it at the same place in both.
		out.writeString(dateFormat);
		out.writeString(name);
		// Date is Serializable, so it goes into the parcel as a serialized object.
		out.writeSerializable(startDate);
		out.writeSerializable(endDate);
		out.writeString(startTime);
		out.writeString(endTime);
		// A parcel has no single-boolean write here, so the flag is stored as 1 or 0 and read back
		// with readInt() != 0.
		out.writeInt(isFullDay ? 1 : 0);
		out.writeString(areaId);
		out.writeString(content);
		out.writeString(detailPageUrl);
		out.writeString(pageUrl);
		out.writeString(speaker);
		out.writeString(location);
		out.writeString(address);
		out.writeString(phone);
		out.writeString(fee);
		out.writeString(regDoc);
	}

	/**
	 * Private, so events are rebuilt from a parcel only through CREATOR.
	 */
	private Event(Parcel in) {
		dateFormat = in.readString();
		name = in.readString();
		startDate = (Date) in.readSerializable();
		endDate = (Date) in.readSerializable();
		startTime = in.readString();
		endTime = in.readString();
		isFullDay = in.readInt() != 0;
		areaId = in.readString();
		content = in.readString();
		detailPageUrl = in.readString();
		pageUrl = in.readString();
		speaker = in.readString();
		location = in.readString();
		address = in.readString();
		phone = in.readString();
		fee = in.readString();
		regDoc = in.readString();
	}

	/**
	 * Android finds this public static field by name when it unparcels an Event, for example from
	 * an Intent extra.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
