/*
 * Base for JSON-backed beans, giving lookup helpers that never throw. Each wraps the matching
 * JSONObject getter, prints any exception, and returns a default instead: an empty string, 0, 0L
 * or a new empty array. Subclasses use them to tolerate missing or mistyped keys.
 */
package com.dorredor.moa.beans;

import org.json.JSONArray;
import org.json.JSONObject;

public class baseBean {
	
	/**
	 * org.json getString also accepts non-string values, so 5 yields "5"; a null jobj falls to the
	 * empty default because the NullPointerException is caught.
	 */
	protected String jsonGetString(JSONObject jobj , String key){
		String result = "";
		try {
			result = jobj.getString(key);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * A value like "7" or 7.9 is coerced by getInt to 7; a missing key or text like "x" returns 0.
	 */
	protected int jsonGetInt(JSONObject jobj , String key){
		int result = 0 ; 
		try {
			result = jobj.getInt(key);
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return result;  
	}
	/**
	 * The default array is created before the lookup, so a caller never gets null back.
	 */
	protected  JSONArray  jsonGetArr(JSONObject jobj , String key){
		JSONArray result = new  JSONArray(); 
		try {
			result = jobj.getJSONArray(key);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return result; 
	}
	
	
	protected long jsonGetLong(JSONObject jobj , String key){
		long result = 0l ; 
		try {
			result = jobj.getLong(key);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return result; 
	} 
}
