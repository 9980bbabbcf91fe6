/*
 * Keeps a device-bound purchase record as JSON holding an "ii" device ID and an "array" of {key,
 * value} counters, stored in a primary file under XGameValue.fileurl and a backup under
 * DRemberValue.PathBase. Writers read the primary file, merge their change and reserialize through
 * OWRFile. saverVers also mirrors the bytes to the backup, while wtirefileByList writes only the
 * primary. getinfo compares both copies against the current device ID, restores one from the other
 * or overwrites both, and returns a state code. Helpers also build a timestamped order number into
 * XGameValue.mer_order_id and fetch a payment URL into XGameValue.urlForLogin.
 */
package main.zhangyue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import meltera.rt.XVal;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {

	/**
	 * Returns the telephony device ID, or "" when it is null, empty or at most 14 characters long;
	 * the record files compare their "ii" field against this value.
	 */
	public static String getIMIE(Context context){
		String imie = "";
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		imie = tm.getDeviceId();
		 if(imie == null || imie.equals("") || imie.length() <=14){
			 imie = "";
         }
		return imie;
	}
	
	/**
	 * Scans every network interface and returns the first non-loopback IPv4 address as text; gives
	 * "" when there is none or the scan throws.
	 */
	public static String getdeviceId() {
		String deviceId = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						deviceId = inetAddress.getHostAddress().toString();
						return deviceId;
					}
				}
			}
		} catch (Exception ex) {
		}

		return deviceId;
	}
	
	
	/*
	 * 
	 * 按时间和随机数生成订单号，保存到 XGameValue.mer_order_id
	 */
	public static void getOutTradeNo() {
		 SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	        Date date = new Date(System.currentTimeMillis());
	        String key = format.format(date);
	        Random r = new Random();
	        // The three random parts keep fixed widths: 10001..99989 (5 digits), 1001..9989 (4)
	        // and 101..989 (3), so a 14-digit timestamp such as 20xx0101120000 always grows to a
	        // 26-character ID.
	        key = key + (r.nextInt(89989) + 10001);
	        key = key + (r.nextInt(8989) + 1001);
	        key = key + (r.nextInt(889) + 101);
	        System.out.println(key+"orderId");
	        XGameValue.mer_order_id = key;
	}
	
	/*
	 * 
	 * 		读取本地购买数据文件，文件不存在时返回空字符串
	 */
	public static String ReadFile(){
		String resu = "";
		
		// Primary record path; readByBack and writeForBack use the backup directory instead.
		String fn = XGameValue.fileurl + "/comm.chengguang";
		File fi = new File(fn);
		if (fi.exists()){
			
			OWRFile inf = new OWRFile(fn, false);
			resu = inf.read_string();
		}
		
		return resu;
	}
	
	/*
	 * wtirefileByList	把购买记录写入本地文件，已有的key计数加1
	 */
	
	public static void wtirefileByList(int exid){
		// Adds one purchase of exid to the primary file only; the backup is left untouched.
		System.out.println("\u8d2d\u4e70\u4fdd\u5b58"+exid);
		List<Byte> write = new ArrayList<Byte>();
		String str = ReadFile();
		JSONObject json = null;
		try {
			if("".equals(str) || str == null){
				
				json = new JSONObject();
				
			}else{
				json = new JSONObject(str);
				
			}
			
			JSONArray jar = new JSONArray();
			// A fresh record gets the current device ID; an existing one keeps its stored "ii" and
			// reuses its array.
			if(!"".equals(str)){
				jar = json.getJSONArray("array");
			}else{
				String imie = getIMIE(XVal.context);
				json.put("ii", imie);
			}
			boolean flag = false;
			// On a match the entry is replaced in place with value+1, e.g. {key:7,value:2} becomes
			// {key:7,value:3}; the array already belongs to json, so no re-put is needed.
			for(int i = 0; i < jar.length(); i++){
				JSONObject js = jar.getJSONObject(i);
				int key = js.getInt("key");
				if(exid == key){
					JSONObject jsonTemp = new JSONObject();
					jsonTemp.put("key", key);
					jsonTemp.put("value", js.getInt("value") + 1);
					jar.put(i, jsonTemp);
					flag = true;
					break;
				}
			}
			
			// No entry matched, so a new {key:exid,value:1} is appended and the array is stored
			// under "array".
			if(flag == false){
				JSONObject jsonTemp = new JSONObject();
				jsonTemp.put("key", exid);
				jsonTemp.put("value", 1);
				jar.put(jsonTemp);
				json.put("array", jar);
			}
			
			if("".equals(str)){
				System.out.println("fiel is null");
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		// The whole JSON text is converted to bytes and overwrites the primary file.
		String istr = json.toString();
		OWRFile.writeString(istr, write);
		String fn = XGameValue.fileurl + "/comm.chengguang";
		OWRFile.writeFile(fn, write);
		System.out.println("MyUtils.wtirefileByList()");
	}
	
	/*
	 * getURlByServer从远程服务器获取支付用的需要的url
	 * 返回 0 成功，1 数据解析失败，2 网络无返回
	 */
	
	public static int getURlByServer(){
		// Starts at 2 so an empty reply, turned into the caught NullPointerException below,
		// returns 2 with nothing stored.
		int res = 2;
		try{
			String geturl = "http://api.config.example/m/cfg.php?device=android";
			String urlstr = OWeb.GetUrl(geturl);
			if(urlstr != null && !"".equals(urlstr)){
				// A reply that is not JSON or lacks "android_sdk_alipay" raises JSONException and
				// yields 1; only a full parse stores the URL and yields 0.
				JSONObject jso = new JSONObject(urlstr);
				XGameValue.urlForLogin = jso.getString("android_sdk_alipay");
				res = 0;
				
			}else{
				throw new NullPointerException("\u7f51\u7edc\u95ee\u9898");
			}
			
		}catch (JSONException e) {
			System.out.println(e.toString()+":geturl");
			res = 1;
		} catch (NullPointerException e) {
		}
		
		return res;	
	}
	
	/**
	 * 检查本地文件是否属于当前设备，文件为空时视为通过
	 */
	public static boolean checkLocalFile(Context context){
		// An empty primary file counts as valid; an "ii" mismatch (after trimming the stored ID),
		// a parse error or running out of memory gives false.
		boolean res = true;
		String str = ReadFile();
		if(str != ""){
			try{
				JSONObject json = new JSONObject(str);
				String ii = json.getString("ii");
				String imie = getIMIE(context);
				if(!imie.equals(ii.trim())){
					res = false;
				}
			}catch(JSONException ex){
				res = false;
			}catch(OutOfMemoryError e){
				res = false;
			}
		}
		
		return res;
	}
	
	/**
	 * Builds an empty record for this device and hands its bytes to getinfo, which writes them to
	 * both files only in state 4; a JSON failure here returns 3.
	 */
	public static int wtirefileOverride(){
		String imie = getIMIE(XVal.context);
		JSONObject json = new JSONObject();
		int res = 3;
		try{
			json.put("ii", imie);
			JSONArray jar = new JSONArray();
			json.put("array", jar);
			List<Byte> write= new ArrayList<Byte>();
			OWRFile.writeString(json.toString(), write);
			
			res = getinfo(write);
			
		}catch(JSONException ex){
			res = 3;
		}
		return res;
	}
	
	/**
	 * 检查原本文件与备份文件，必要时互相恢复，返回状态值
	 * 
	 * 1，备份文件无效，用原本文件恢复备份
	 * 2，原本文件无效，用备份文件恢复原本
	 * 3，两个文件都有效
	 * 4，两个文件都无效，用新数据覆盖两个文件
	 * 5，两个文件都为空
	 */
	
	private static int getinfo(List<Byte> write){
		// writeback carries bytes copied from one existing file to the other, while write holds
		// the caller's fresh record used only when both copies are rejected.
		List<Byte> writeback = new ArrayList<Byte>();
		String writestr = null;
		String fn = null;
		int state = -1;
		int pastflag = -1;	//两个文件都为空时置1
		//读取文件
		String strBack = readByBack().trim();
		String strRead = ReadFile().trim();
		
		// Empty backup sets 1, empty primary sets 2, both empty sets 3 and later forces the result
		// 5.
		if("".equals(strBack) || "".equals(strRead)){
			if("".equals(strBack)){//备用文件没有数据
				state = 1;
			}
			if("".equals(strRead)){
				if(state == 1){
					state = 3;
				}else{
					state = 2;
				}
			}
		}
		if(state == 3){
			pastflag = 1;
		}
		
		// Both files have content: the backup is checked first, giving 0 when it parses and its
		// "ii" equals this device ID, else 1.
		if(state == -1){
			try{
				JSONObject json = new JSONObject(strBack);
				String back=json.getString("ii");
				if(!back.equals(getIMIE(XVal.context))){
					//备份有数据，但不属于当前设备
					state = 1;
				}else{
					//备份有数据，且属于当前设备
					state = 0;
				}
			}catch(JSONException ex){
				state = 1;
			}catch(OutOfMemoryError e){
				state = 1;
			}
			System.out.println(state+"            CCCCCCCCCCCCCC");					
			// The primary check combines with the backup result: bad primary gives 2 if the backup
			// was good, else 4; good primary gives 3 with a good backup and leaves 1 with a bad
			// one.
			try{
				JSONObject json = new JSONObject(strRead);
				String nost=json.getString("ii");
				if(!nost.equals(getIMIE(XVal.context))){
					if(state == 0){
						//备份支持，原本不支持
						state = 2;
					}else{
						//备份，原本都不支持
						state = 4;
					}
				}else{
					if(state == 0){
						//备份，原本都支持
						state = 3;
					}
				}
			}catch(JSONException ex){
				if(state == 0){
					state = 2;
				}else{
					state = 4;
				}
				
			}catch(OutOfMemoryError e){
				if(state == 0){
					state = 2;
				}else{
					state = 4;
				}
			}
			System.out.println(state+"       DDDDDDDDDDDDDDDDDD");					
		}else{
			try{
				JSONObject json = new JSONObject(fn);
				String nost=json.getString("ii");
				if(nost.equals(getIMIE(XVal.context))){					
					state = 3;	
				}
			}catch(JSONException ex){
			}catch(OutOfMemoryError e){				
			}catch(NullPointerException ex){
				
			}
		}
		
		
		
		// State 1 copies the primary text to the backup path; state 2 copies the backup text to
		// the primary path. For example an empty backup with a filled primary ends as 1 and the
		// backup is rewritten from the primary.
		if(state == 1 || state == 2){
			if(state == 1){
				writestr = strRead;
				fn = DRemberValue.PathBase + "comm.chengguang";
			}else if(state == 2){
				writestr = strBack;
				fn = XGameValue.fileurl + "/comm.chengguang";
			}
			try{
			OWRFile.writeString(writestr, writeback);
			OWRFile.writeFile(fn, writeback);
			}catch (Exception e) {
				// A failed copy falls through to state 4, so both files are then overwritten with
				// the caller's record.
				state = 4;	
			}catch(OutOfMemoryError e){
				state = 4;
			}
		}
		
		if(state == 4){
			fn = XGameValue.fileurl + "/comm.chengguang";
			OWRFile.writeFile(fn, write);
			fn = DRemberValue.PathBase + "comm.chengguang" ;
			OWRFile.writeFile(fn, write);
			
		}
		// Both files empty is reported as 5 regardless of later steps, and nothing is written in
		// that case.
		if(pastflag == 1){
			state = 5;
		}
		return state;
	}
	
	
	/**
	 * Loads all existing counters into a map, then sets keys 0..n-1 to the array values, e.g.
	 * {3,0} stores key 0 = 3 and key 1 = 0, keeping other keys.
	 */
	@SuppressLint("UseSparseArrays")
	public static void saverVers(int[] i){
		List<Byte> write= new ArrayList<Byte>();
		
		String str = ReadFile();
		JSONObject json;
		try {
			if("".equals(str) || str == null){
				
				json = new JSONObject();
				
			}else{
				json = new JSONObject(str);
			}
			
			JSONArray jar = new JSONArray();
			Map<Integer, Integer> map;
			if(!"".equals(str)){
				jar = json.getJSONArray("array");
				map = new HashMap<Integer, Integer>();
				
				for(int k = 0; k < jar.length(); k++){
					JSONObject js = jar.getJSONObject(k);
					int key = js.getInt("key");
					int value = js.getInt("value");
					map.put(key, value);
				}
				
				
			}else{
				map = new HashMap<Integer, Integer>();
			}
			
			// Array positions become keys, so an entry at any index overrides the stored value for
			// that key.
			for(int k = 0; k < i.length; k++){
				map.put(k,i[k]);
			}
			jar = new JSONArray();
			
			// The array is rebuilt from the map, so its entry order follows HashMap iteration and
			// not the old file order.
			for(Integer keyiter : map.keySet()){
				int key = keyiter;
				int value = map.get(keyiter);
				JSONObject jsonTemp = new JSONObject();
				jsonTemp.put("key", key);
				jsonTemp.put("value", value);
				jar.put(jsonTemp);
			}
			// "ii" is always reset to the current device ID, rebinding the record to this device.
			String imie = getIMIE(XVal.context);
			json.put("ii", imie);
			json.put("array", jar);
			
			String istr = json.toString();
			OWRFile.writeString(istr, write);
			
			
			String fn = XGameValue.fileurl + "/comm.chengguang";
			
			// The backup is written before the primary, both from the same byte list.
			writeForBack(write);
			OWRFile.writeFile(fn, write);
			
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same merge as the array version but for a single key, which is set to 1 rather than
	 * incremented, then written to backup and primary.
	 */
	@SuppressLint("UseSparseArrays")
	public static void saverVers(int i){
		List<Byte> write= new ArrayList<Byte>();
		
		String str = ReadFile();
		JSONObject json;
		try {
			if("".equals(str) || str == null){
				
				json = new JSONObject();
				
			}else{
				json = new JSONObject(str);
			}
			
			JSONArray jar = new JSONArray();
			Map<Integer, Integer> map;
			if(!"".equals(str)){
				jar = json.getJSONArray("array");
				map = new HashMap<Integer, Integer>();
				
				for(int k = 0; k < jar.length(); k++){
					JSONObject js = jar.getJSONObject(k);
					int key = js.getInt("key");
					int value = js.getInt("value");
					map.put(key, value);
				}
				
				
			}else{
				map = new HashMap<Integer, Integer>();
			}
			
		
			map.put(i,1);
			
			jar = new JSONArray();
			
			for(Integer keyiter : map.keySet()){
				int key = keyiter;
				int value = map.get(keyiter);
				JSONObject jsonTemp = new JSONObject();
				jsonTemp.put("key", key);
				jsonTemp.put("value", value);
				jar.put(jsonTemp);
			}
			String imie = getIMIE(XVal.context);
			json.put("ii", imie);
			json.put("array", jar);
			
			String istr = json.toString();
			OWRFile.writeString(istr, write);
			
			writeForBack(write);
			
			String fn = XGameValue.fileurl + "/comm.chengguang";
			
			OWRFile.writeFile(fn, write);
			
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 
	 * 重要方法，作为文件备份
	 */
	private static void writeForBack(List<Byte> write){
		// Overwrites the backup copy with the given bytes; saverVers calls it so both copies stay
		// identical.
		String fn = DRemberValue.PathBase + "comm.chengguang";
		OWRFile.writeFile(fn, write);
	}
	
	/**
	 * 检查备份文件是否属于当前设备
	 * 
	 *@return boolean
	 */
	public static boolean checkLocalFileByBack(Context context){
		// Unlike checkLocalFile, a missing backup gives false; only a parsed backup whose trimmed
		// "ii" equals the current device ID gives true.
		boolean res = false;
		String str = readByBack();
		if(str != ""){
			try{
			JSONObject json = new JSONObject(str);
			String ii = json.getString("ii");
			String imie = getIMIE(context);
			if(imie.equals(ii.trim())){
				res = true;
			}
			}catch(JSONException ex){
				res = false;
			}catch(OutOfMemoryError ex){
				res = false;
			}
				
		}
		return res;
	}
	
	/**
	 * Reads the backup record, returning "" when the file does not exist.
	 */
	private static String readByBack(){
		String resu = "";
		String fn = DRemberValue.PathBase + "/comm.chengguang";
		File fi = new File(fn);
		if (fi.exists()){
			
			OWRFile inf = new OWRFile(fn, false);
			resu = inf.read_string();
		}
		
		return resu;
		
	}	

	
	
}
