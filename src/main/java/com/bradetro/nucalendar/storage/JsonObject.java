/*
 * Base for types that fill themselves from a JSONObject in parseResponse. Its lenient field
 * readers accept several JSON value types and return a default when the key is absent or JSON
 * null.
 */
package com.bradetro.nucalendar.storage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObject {
	
	public abstract void parseResponse(JSONObject jObj) throws JSONException;
	
	protected String getString(JSONObject jObj, String name) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so either case reads as "".
		if (jObj.isNull(name)) {
			return "";
		} else {
			return jObj.getString(name);
		}
	}
	
	protected boolean getBoolean(JSONObject jObj, String name) throws JSONException {
		boolean b = false;
		if (!jObj.isNull(name)) {
			Object obj = jObj.get(name);
			if (obj instanceof Boolean) {
				b = jObj.getBoolean(name);
			} else if(obj instanceof Integer) {
				int i = (Integer)obj;
				b = (i != 0);
			} else if(obj instanceof String) {
				String s = (String)obj;
				// "Y", "y" and "1" are true. Types not tested here, such as Double or Long, stay
				// false.
				b = (s.equalsIgnoreCase("Y") || s.equals("1"));
			}
		}
		return b;
	}
	
	protected int getInteger(JSONObject jObj, String name) throws JSONException {
		int i = 0;
		if (!jObj.isNull(name)) {
			Object obj = jObj.get(name);
			if (obj instanceof Integer) {
				i = (Integer)obj;
			} else if(obj instanceof String) {
				String s = (String)obj;
				// A non-numeric string throws NumberFormatException. A Long or Double value leaves
				// the result at 0.
				i = Integer.valueOf(s).intValue();
			}
		}
		return i;
	}
	
	protected long getLong(JSONObject jObj, String name) throws JSONException {
		long l = 0;
		if (!jObj.isNull(name)) {
			Object obj = jObj.get(name);
			if (obj instanceof Integer) {
				l = (((Integer)obj).longValue());
			} else if (obj instanceof Long) {
				l = (Long)obj;
			} else if(obj instanceof String) {
				String s = (String)obj;
				l = Long.valueOf(s).longValue();
			}
		}
		return l;
	}
	
	protected float getFloat(JSONObject jObj, String name) throws JSONException {
		float f = 0;
		if (!jObj.isNull(name)) {
			Object obj = jObj.get(name);
			if (obj instanceof Double) {
                // Doubles are narrowed to float. A Long value matches no branch, so it returns 0.
                f = ((Double)obj).floatValue();
            } else if (obj instanceof Integer) {
				f = ((Integer)obj).intValue();
			} else if (obj instanceof String) {
				String s = (String)obj;
				f = Float.valueOf(s).floatValue();
			}
		}
		
		return f;
	}
}
