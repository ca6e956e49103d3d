/*
 * Builds a fixed list of three regions with their areas, fetches calendar events for a year or a
 * month on one background worker, and keeps them in two cache layers. Each fetch first parses a
 * per-request file in the cache folder. If the file exists, its events are indexed by day and
 * posted to the caller's Handler as a local result, and the fetch stops there for past periods or
 * for keys already fetched from the server in this process. Otherwise the server response is
 * parsed, written to that file, indexed by day and posted with a server code. getEvent reads the
 * per-day map that cacheEventList fills. init must run before any fetch or lookup, because it
 * creates the caches and the region list.
 */
package com.bradetro.nucalendar.mgr;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Area;
import com.bradetro.nucalendar.storage.Config;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Util;

/**
 * Lazily created singleton holding the region list and event caches for the whole app.
 */
public class DataManager {
	/**
	 * A single thread, so submitted fetches run one at a time in submission order.
	 */
	private ExecutorService threadPool;

	/**
	 * These codes are sent as Message.what to the caller's Handler. The two success codes carry
	 * the event list as obj; the failure codes carry no object.
	 */
	public final static int RETURN_CODE_FAIL = -1;
	public final static int RETURN_CODE_FAIL_JSON = -2;
	public final static int RETURN_CODE_SUCCESS_FROM_SERVER = 0;
	public final static int RETURN_CODE_SUCCESS_FROM_LOCAL = 1;

	private ServerManager serverMgr;

	private static DataManager instance = null;

	/**
	 * Keyed by getCacheKey, one entry per day, area and region, holding the events that touch that
	 * day. All access synchronizes on this map itself.
	 */
	private HashMap<String, ArrayList<Event>> eventCache;
	/**
	 * Holds the request keys that have received a parsed server response in this process. Only
	 * containsKey is ever checked; the Boolean value is not used.
	 */
	private HashMap<String, Boolean> apiCache;
	private ArrayList<Region> regionList;

	private Context context;
	/**
	 * Set once when the instance is created, so the past-period checks compare against the day the
	 * instance was created, not the current time.
	 */
	private Date today = new Date();
	private Config config;
	
	/**
	 * Serializes the bodies of both fetch runnables.
	 */
	private Object lock = new Object();

	/**
	 * Creates the instance on the first call; this method has no synchronization.
	 */
	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	private DataManager() {
		threadPool = Executors.newFixedThreadPool(1);
	}

	/**
	 * Order matters: the region list and caches must exist before any fetch runs. Calling init
	 * again replaces both caches, which drops every day already indexed.
	 */
	public void init(Context context) {
		this.context = context;
		createRegionList();

		eventCache = new HashMap<String, ArrayList<Event>>();
		apiCache = new HashMap<String, Boolean>();
		serverMgr = ServerManager.getInstance();
		config = Core.getInstance().getConfig();
	}

	/**
	 * Builds regions 1, 2 and 3 with their areas in a fixed order. Each region has exactly one
	 * area flagged with setIsAll. Area ids are strings, and ids can repeat across regions ("0"
	 * appears in regions 1 and 2), which is why cache keys also include the region id.
	 */
	private void createRegionList() {
		regionList = new ArrayList<Region>();

		// Region Taiwan - 1
		ArrayList<Area> areaList = new ArrayList<Area>();

		Region reg = new Region();
		reg.setRegionId(1);
		reg.setRegionName("select_view_controller_taiwan");
		reg.setRegionShortName("tw");
		reg.setServerAddress("www.company-tw.example/webCalendar");
		reg.setWebsiteUrl("https://www.company.example/content/company/zh_TW/home.html");
		reg.setApiNameForViewMonth("ViewMonth.do");
		reg.setApiNameForViewYear("ViewYear.do");
		reg.setDateFormat("yyyy-MM-dd HH:mm:ss.S");
		reg.setLanguageIdList(new ArrayList<Locale>(Arrays.asList(Locale.TRADITIONAL_CHINESE)));
		reg.setIsAreaProvince(false);
		reg.setIsAreaSelectable(true);
		reg.setCsText("customer_service_view_controller_contact_tw");
		reg.setContactList(new ArrayList<String>(Arrays.asList("( 02 ) 5550 - 0100#1", "( 02 ) 5550 - 0100#2",
				"( 02 ) 5550 - 0100#3")));

		// 台灣北區 1
		Area area = new Area();
		area.setAreaId("1");
		area.setName("region_taiwan_north");
		areaList.add(area);

		// 台灣中區 2
		area = new Area();
		area.setAreaId("2");
		area.setName("region_taiwan_middle");
		areaList.add(area);

		// 台灣南區 3
		area = new Area();
		area.setAreaId("3");
		area.setName("region_taiwan_south");
		areaList.add(area);

		// 全省 -1
		area = new Area();
		area.setAreaId("-1");
		area.setName("region_taiwan_all");
		area.setIsAll(true);
		areaList.add(area);

		// 無 0
		area = new Area();
		area.setAreaId("0");
		area.setName("region_taiwan_none");
		areaList.add(area);

		reg.setAreaList(areaList);
		regionList.add(reg);

		// Region Hong Kong - 2
		areaList = new ArrayList<Area>();

		reg = new Region();
		reg.setRegionId(2);
		reg.setRegionName("select_view_controller_hk");
		reg.setRegionShortName("hk");
		reg.setServerAddress("www.company-tw.example/calendarHK");
		reg.setWebsiteUrl("https://www.company.example/content/company/zh_HK/home.html");
		reg.setApiNameForViewMonth("month.do");
		reg.setApiNameForViewYear("year.do");
		reg.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		reg.setLanguageIdList(new ArrayList<Locale>(Arrays.asList(Locale.TRADITIONAL_CHINESE)));
		reg.setIsAreaProvince(false);
		reg.setIsAreaSelectable(true);
		reg.setCsText("customer_service_view_controller_contact_hk");
		reg.setContactList(new ArrayList<String>(Arrays.asList("( 852 ) 5550 0101", "( 853 ) 5550 0102")));

		// 香港 5
		area = new Area();
		area.setAreaId("5");
		area.setName("region_hk_hong_kong");
		areaList.add(area);

		// 澳門 6
		area = new Area();
		area.setAreaId("6");
		area.setName("region_hk_macau");
		areaList.add(area);

		// 全區 0
		area = new Area();
		area.setAreaId("0");
		area.setName("region_hk_all");
		area.setIsAll(true);
		areaList.add(area);

		reg.setAreaList(areaList);
		regionList.add(reg);

		// Region China - 3
		areaList = new ArrayList<Area>();

		reg = new Region();
		reg.setRegionId(3);
		reg.setRegionName("select_view_controller_china");
		reg.setRegionShortName("china");
		reg.setServerAddress("china.company.example/calendar");
		reg.setWebsiteUrl("http://china.company.example/");
		reg.setApiNameForViewMonth("ViewMonth.do");
		reg.setApiNameForViewYear("ViewYear.do");
		reg.setDateFormat("yyyy-MM-dd HH:mm:ss.S");
		reg.setLanguageIdList(new ArrayList<Locale>(Arrays.asList(Locale.SIMPLIFIED_CHINESE)));
		// With this flag set, ServerManager sends the area id as the province parameter instead of
		// area.
		reg.setIsAreaProvince(true);
		reg.setIsAllInSecondLevel(true);
		reg.setIsAreaSelectable(false);
		reg.setCsText("customer_service_view_controller_contact_cn");
		reg.setContactList(new ArrayList<String>(Arrays.asList("400-555-0103")));

		// 全國 ""
		area = new Area();
		area.setAreaId("");
		area.setName("region_china_all");
		area.setIsAll(true);
		areaList.add(area);

		// 北京 BJ
		area = new Area();
		area.setAreaId("BJ");
		area.setName("region_china_bg");
		areaList.add(area);

		// 天津 TG
		area = new Area();
		area.setAreaId("TG");
		area.setName("region_china_tg");
		areaList.add(area);

		// 河北 HE
		area = new Area();
		area.setAreaId("HE");
		area.setName("region_china_he");
		areaList.add(area);

		// 山西 SX
		area = new Area();
		area.setAreaId("SX");
		area.setName("region_china_sx");
		areaList.add(area);

		// 內蒙古 NM
		area = new Area();
		area.setAreaId("NM");
		area.setName("region_china_nm");
		areaList.add(area);

		// 遼寧 LN
		area = new Area();
		area.setAreaId("LN");
		area.setName("region_china_ln");
		areaList.add(area);

		// 吉林 JL
		area = new Area();
		area.setAreaId("JL");
		area.setName("region_china_jl");
		areaList.add(area);

		// 黒龍江 HL
		area = new Area();
		area.setAreaId("HL");
		area.setName("region_china_hl");
		areaList.add(area);

		// 上海 SH
		area = new Area();
		area.setAreaId("SH");
		area.setName("region_china_sh");
		areaList.add(area);

		// 江蘇 JS
		area = new Area();
		area.setAreaId("JS");
		area.setName("region_china_js");
		areaList.add(area);

		// 浙江 ZJ
		area = new Area();
		area.setAreaId("ZJ");
		area.setName("region_china_zj");
		areaList.add(area);

		// 安徽 AH
		area = new Area();
		area.setAreaId("AH");
		area.setName("region_china_ah");
		areaList.add(area);

		// 福建 FJ
		area = new Area();
		area.setAreaId("FJ");
		area.setName("region_china_fj");
		areaList.add(area);

		// 江西 JX
		area = new Area();
		area.setAreaId("JX");
		area.setName("region_china_jx");
		areaList.add(area);

		// 山東 SD
		area = new Area();
		area.setAreaId("SD");
		area.setName("region_china_sd");
		areaList.add(area);

		// 河南 HA
		area = new Area();
		area.setAreaId("HA");
		area.setName("region_china_ha");
		areaList.add(area);

		// 湖北 HB
		area = new Area();
		area.setAreaId("HB");
		area.setName("region_china_hb");
		areaList.add(area);

		// 湖南 HN
		area = new Area();
		area.setAreaId("HN");
		area.setName("region_china_hn");
		areaList.add(area);

		// 廣東 GD
		area = new Area();
		area.setAreaId("GD");
		area.setName("region_china_gd");
		areaList.add(area);

		// 廣西 GX
		area = new Area();
		area.setAreaId("GX");
		area.setName("region_china_gx");
		areaList.add(area);

		// 海南 HI
		area = new Area();
		area.setAreaId("HI");
		area.setName("region_china_hi");
		areaList.add(area);

		// 重慶 CQ
		area = new Area();
		area.setAreaId("CQ");
		area.setName("region_china_cq");
		areaList.add(area);

		// 四川 SC
		area = new Area();
		area.setAreaId("SC");
		area.setName("region_china_sc");
		areaList.add(area);

		// 貴州 GZ
		area = new Area();
		area.setAreaId("GZ");
		area.setName("region_china_gz");
		areaList.add(area);

		// 雲南 YN
		area = new Area();
		area.setAreaId("YN");
		area.setName("region_china_yn");
		areaList.add(area);

		// 陜西 SN
		area = new Area();
		area.setAreaId("SN");
		area.setName("region_china_sn");
		areaList.add(area);

		// 甘肅 GS
		area = new Area();
		area.setAreaId("GS");
		area.setName("region_china_gs");
		areaList.add(area);

		// 青海 QH
		area = new Area();
		area.setAreaId("QH");
		area.setName("region_china_qh");
		areaList.add(area);

		// 寧夏 NX
		area = new Area();
		area.setAreaId("NX");
		area.setName("region_china_nx");
		areaList.add(area);

		// 新疆 XJ
		area = new Area();
		area.setAreaId("XJ");
		area.setName("region_china_xj");
		areaList.add(area);

		reg.setAreaList(areaList);
		regionList.add(reg);
	}

	public ArrayList<Region> getRegionList() {
		return regionList;
	}

	/**
	 * Returns null if the configured region id matches none of the three regions.
	 */
	public Region getCurrentRegion() {
		return getRegion(Core.getInstance().getConfig().selectedRegionId());
	}

	/**
	 * Linear scan over the three regions; returns null when no region has the given id.
	 */
	public Region getRegion(int regionId) {
		for (Region region : regionList) {
			if (region.getRegionId() == regionId) {
				return region;
			}
		}

		return null;
	}

	/**
	 * Overwrites the passed calendar's time as a side effect. The month is shifted to 1-based and
	 * formatted with the default locale. Example: 5 March 2024, area "2", region 1 gives
	 * "cal_2024-3-5#2_1".
	 */
	private String getCacheKey(Calendar calendar, Date event_date, Area area, Region region) {
		calendar.setTime(event_date);
		String cacheKey = String.format(Locale.getDefault(), "cal_%d-%d-%d#%s_%d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), area.getAreaId(),
				region.getRegionId());
		return cacheKey;
	}

	/**
	 * The caller's calendar is reset to event_date by getCacheKey, so callers must not rely on its
	 * previous time.
	 */
	public ArrayList<Event> getEvent(Calendar calendar, Date event_date, Area area, Region region) {
		String cacheKey = getCacheKey(calendar, event_date, area, region);
		// Returns null when nothing was cached for that day. The worker writes under the same lock.
		synchronized (eventCache) {
			return eventCache.get(cacheKey);
		}
	}

	/**
	 * Yearly fetch. The region comes from the current config, not from the caller, so it is
	 * resolved when the task runs.
	 */
	public void getCalendarEvent(final int year, final Area area, final Handler handler) {
		threadPool.submit(new Runnable() {
			public void run() {
				synchronized(lock){
					Calendar calendar = Util.createCalendar();
	
					Region region = getRegion(config.selectedRegionId());
	
					// Used as both the cache file name and the apiCache key. Example: year 2024,
					// area "2", region 1 gives "cal_2024#2_1".
					String cacheKey = String.format(Locale.US, "cal_%d#%s_%d", year, area.getAreaId(), region.getRegionId());
	
					ArrayList<Event> eventList = readCacheFile(cacheKey, region);
					// if cache exists
					if (eventList != null) {
						cacheEventList(calendar, eventList, area, region);
	
						// The local result is posted before a possible server refresh, so one
						// request can deliver two success messages to the Handler.
						handler.obtainMessage(RETURN_CODE_SUCCESS_FROM_LOCAL, eventList).sendToTarget();
	
						calendar.setTime(today);
						// Years before the current year are treated as final, so cached data is
						// never refreshed for them.
						if (year < calendar.get(Calendar.YEAR)) {
							return;
						}
	
						// Already refreshed from the server in this process, so the file copy is
						// enough.
						if (apiCache.containsKey(cacheKey)) {
							return;
						}
					}
	
					// Reached when there is no cache file, or when the file exists but the year is
					// current or future and has not yet been refreshed.
					String responseStr = serverMgr.getCalendarEvent(year, area, region);
	
					// A null response means ServerManager caught an IOException.
					if (responseStr == null) {
						handler.obtainMessage(RETURN_CODE_FAIL).sendToTarget();
					} else {
						// This returns null only when the whole body is not a JSON array.
						// Individual bad elements are dropped instead.
						eventList = parseEventList(region, responseStr);
	
						if (eventList != null) {
							// Marked before the file write, so a failed write still prevents
							// another server call in this process.
							apiCache.put(cacheKey, true);
	
							// A write failure is only logged; the parsed events are still indexed
							// and delivered.
							if (!writeCacheFile(cacheKey, responseStr)) {
								Log.e("DataManager", "Failed to write cache file: " + cacheKey);
							}
	
							cacheEventList(calendar, eventList, area, region);
	
							handler.obtainMessage(RETURN_CODE_SUCCESS_FROM_SERVER, eventList).sendToTarget();
						} else {
							handler.obtainMessage(RETURN_CODE_FAIL_JSON).sendToTarget();
						}
					}
				}
			}
		});
	}

	public void getCalendarEvent(final int year, final int month, final Area area, final Handler handler) {
		// The caller passes a 0-based month, as java.util.Calendar uses. It is shifted so the key
		// and the server request are 1-based, so month 0 is sent as 1.
		final int adjustedMonth = month + 1;

		threadPool.submit(new Runnable() {
			public void run() {
				synchronized(lock){
					Calendar calendar = Util.createCalendar();
	
					Region region = getRegion(config.selectedRegionId());
	
					// Example: 2024, month index 2, area "2", region 1 gives "cal_2024_3#2_1".
					// This cannot clash with the yearly key, which has no underscore before the
					// area.
					String cacheKey = String.format(Locale.US, "cal_%d_%d#%s_%d", year, adjustedMonth, area.getAreaId(),
							region.getRegionId());
					ArrayList<Event> eventList = readCacheFile(cacheKey, region);
					// if cache exists
					if (eventList != null) {
						cacheEventList(calendar, eventList, area, region);
	
						handler.obtainMessage(RETURN_CODE_SUCCESS_FROM_LOCAL, eventList).sendToTarget();
	
						calendar.setTime(today);
						// Compares months as year*12+month. Example: December 2023 is 24288 and
						// January 2024 is 24289, so December 2023 counts as past and is not
						// refreshed.
						if (year * 12 + adjustedMonth < calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1) {
							return;
						}
	
						if (apiCache.containsKey(cacheKey)) {
							return;
						}
					}
	
					// ServerManager receives the already 1-based month.
					String responseStr = serverMgr.getCalendarEvent(year, adjustedMonth, area, region);
	
					if (responseStr == null) {
						handler.obtainMessage(RETURN_CODE_FAIL).sendToTarget();
					} else {
						eventList = parseEventList(region, responseStr);
	
						if (eventList != null) {
							apiCache.put(cacheKey, true);
	
							if (!writeCacheFile(cacheKey, responseStr)) {
								Log.e("DataManager", "Failed to write cache file: " + cacheKey);
							}
	
							cacheEventList(calendar, eventList, area, region);
	
							handler.obtainMessage(RETURN_CODE_SUCCESS_FROM_SERVER, eventList).sendToTarget();
						} else {
							handler.obtainMessage(RETURN_CODE_FAIL_JSON).sendToTarget();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns null only if the text does not parse as a JSON array. Otherwise it returns a list,
	 * possibly empty, of the elements that parsed.
	 */
	private ArrayList<Event> parseEventList(Region region, String responseStr) {
		ArrayList<Event> eventList = null;

		JSONArray jArray;
		try {
			jArray = new JSONArray(responseStr);
			if (jArray == null) {
				return eventList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return eventList;
		}

		eventList = new ArrayList<Event>();
		int len = jArray.length();
		for (int j = 0; j < len; j++) {
			try {
				JSONObject jObj = jArray.getJSONObject(j);
				// Each event is given the region's date format, because regions 1 and 2 send their
				// dates in different formats.
				Event event = new Event(region.getDateFormat());
				event.parseResponse(jObj);

				eventList.add(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return eventList;
	}

	/**
	 * Returns null when the file is missing or its contents are not a JSON array. Both cases make
	 * the caller go to the server.
	 */
	private ArrayList<Event> readCacheFile(String cacheKey, Region region) {
		ArrayList<Event> eventList = null;

		File cacheFile = new File(AppConfig.getCacheFolder(), cacheKey);
		if (cacheFile.exists()) {
			String responseStr = Util.readFile(context, cacheFile.getAbsolutePath());
			eventList = parseEventList(region, responseStr);
		}

		return eventList;
	}

	/**
	 * Deletes any existing file first, then returns the result of Util.saveStringToFile. A failed
	 * delete is logged and the save is still attempted.
	 */
	private boolean writeCacheFile(String cacheKey, String content) {
		boolean bSuccess = false;
		File cacheFile = new File(AppConfig.getCacheFolder(), cacheKey);
		if (cacheFile.exists()) {
			if (!cacheFile.delete()) {
				Log.e("DataManager", "Failed to delete cache file: " + cacheKey);
			}
		}

		bSuccess = Util.saveStringToFile(context, content, cacheFile.getAbsolutePath());

		return bSuccess;
	}

	/**
	 * Indexes each event under every day from its start date through its end date inclusive.
	 * Example: an event from 30 March to 1 April adds keys for 3-30, 3-31 and 4-1. The do-while
	 * adds the start day even when the start and end fall on the same day.
	 */
	private void cacheEventList(Calendar calendar, ArrayList<Event> eventList, Area area, Region region) {
		HashMap<String, ArrayList<Event>> tempCache = new HashMap<String, ArrayList<Event>>();

		for (Event event : eventList) {
			Date startDate = event.getStartDate();
			Date endDate = event.getEndDate();

			Date curDate = null;

			do {
				if (curDate == null) {
					curDate = startDate;
				} else {
					curDate = Util.incrementDate(calendar, curDate);
				}

				String cacheKey = getCacheKey(calendar, curDate, area, region);
				ArrayList<Event> curEventList;
				if (tempCache.containsKey(cacheKey)) {
					curEventList = tempCache.get(cacheKey);
				} else {
					curEventList = new ArrayList<Event>();
					tempCache.put(cacheKey, curEventList);
				}

				curEventList.add(event);
			} while (!Util.isSameDate(calendar, curDate, endDate));
		}

		// The whole batch is merged under the map lock so getEvent sees it complete. Each day key
		// replaces any earlier list for that day, while days outside this batch keep their earlier
		// entries.
		synchronized (eventCache) {
			Iterator<Map.Entry<String, ArrayList<Event>>> it = tempCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<Event>> pair = it.next();
				eventCache.put(pair.getKey(), pair.getValue());
			}
		}
	}
}
