/*
 * Parses the app configuration JSON into static fields that are read elsewhere, and keeps the raw
 * text in orgConfigJonsString. Init returns "" on success and "out" when the JSON is malformed, a
 * key is missing or memory runs out.
 */
package main.box.DownGame;

import org.json.JSONException;
import org.json.JSONObject;

public class DWebConfig {
	
	public static String[] appInfo;
	public static String urlBaseres;
	public static boolean enableLogout;
	public static String orgConfigJonsString = "";
	public static String apiBase;

	public static String Init(String http){
		
		try{
			orgConfigJonsString = http;
			JSONObject jmain = new JSONObject(http);
			JSONObject json = jmain.getJSONObject("app_infos");
			// The array is sized by the number of keys in app_infos, and slots 0 to 2 take ver,
			// url and url2.
			appInfo = new String[json.length()]; 
			appInfo[0] = json.getString("ver");
			appInfo[1] = json.getString("url");
			appInfo[2] = json.getString("url2");
			apiBase = jmain.getString("api_base");
			urlBaseres = jmain.getString("url_baseres");
			enableLogout = jmain.getBoolean("enable_logout");
			
		} catch(JSONException e){
			return "out";
		} catch(OutOfMemoryError e){
			return "out";
		} 
		return "";
	}
}
