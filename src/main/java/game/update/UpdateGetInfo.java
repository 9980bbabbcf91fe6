/*
 * Fetches update metadata for one game index from three HTTP endpoints and turns each JSON reply
 * into an Upinfo. getInfo makes the three requests in turn and passes each non-null reply to one
 * of two kjson overloads. The two-argument overload reads serial_info for the pack entries, and
 * the three-argument one reads herald_info for the preview entry. Both overloads also fetch the
 * advert image through OWeb.DownFile.
 */
package game.update;

import android.text.format.Formatter;

import meltera.rt.XVal;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWeb;

import org.json.JSONObject;

public class UpdateGetInfo {

	/**
	 * 获取更新游戏的信息
	 * @param gindex
	 * @return List<Upinfo> 依次为中包信息、大包信息、预告信息（请求失败的项不加入）
	 */
	public List<Upinfo> getInfo(int gindex) {
		// The URL ends at pack_type= so the type number can be appended: 1 is requested for the 大包
		// entry and 3 for the 中包 entry.
		String url = "http://api.gameplatform.example/interapi/indiePack/v1/serial/get_serial_info?gindex=" + gindex
				+ "&client_type=2&pack_type=";
		String update1 = OWeb.GetUrl(url+1);
		String update2 = OWeb.GetUrl(url+3);
		String yugao = OWeb.GetUrl("http://api.gameplatform.example/interapi/indiePack/v1/serial/get_herald_info?gindex=" + gindex + "&client_type=2");
		List<Upinfo> upinfos = new ArrayList<Upinfo>();
		// Entries are added in the order 中包, 大包, 预告, whatever order the requests ran in; a null
		// reply leaves its entry out, so the list holds zero to three items.
		if (update2 != null) {
			upinfos.add(kjson("中包", update2));
		}
		if (update1 != null) {
			upinfos.add(kjson("大包", update1));
		}
		if(yugao != null){
			upinfos.add(kjson("预告",yugao,0));
		}
		return upinfos;
	}

	/**
	 * 将返回的最新版信息提取出来，放进Upinfo类中
	 * @param temp
	 * @return null为没有更新内容，不支持更新
	 */
	private Upinfo kjson(String tag, String temp) {
		// An empty or null body yields null rather than an Upinfo; a non-1 status or any exception
		// instead yields a placeholder with null texts, pack_type 0 and size -1.
		if (temp == null || "".equals(temp)) {
			return null;
		}
		Upinfo upinfo;
		try {
			JSONObject jsonz = new JSONObject(temp);
			if (jsonz.optInt("status") != 1) {
				upinfo = new Upinfo(tag, null, null, null, 0, -1, null);
			} else {
				JSONObject json = jsonz.optJSONObject("data")
						.optJSONObject("serial_info");
				// pack_type and size arrive as strings; a missing field makes optString return ""
				// and Integer.valueOf throw, which lands in the catch and produces the
				// placeholder.
				int pack_type = Integer.valueOf(json.optString("pack_type"));
				String time = json.optString("add_date");
				// add_date is read as a digit string: characters 0-3 are the year, 4-5 the month
				// and the rest the day, then rejoined with 年/月/日.
				String year = time.substring(0, 4);
				String month = time.substring(4, 6);
				String day = time.substring(6);
				time = year + "年" + month + "月" + day + "日";
				int textnum = Integer.valueOf(json.optString("word_sum"));
				String textnums;
				// Counts above ten thousand are shown in units of 万, truncated down: 25000 becomes
				// "2W+字", while exactly 10000 stays "10000字".
				if (textnum > 10000) {
					textnums = (textnum / 10000) + "W+字";
				} else {
					textnums = textnum + "字";
				}
				String msg = json.optString("serial_name");
				Integer size = Integer.valueOf(json.optString("size"));
				System.out.println(size + ":"
						+ Formatter.formatFileSize(XVal.context, size));
				String url = json.optString("advert");
				byte[] bs = OWeb.DownFile(url);
				// A missing or empty image is replaced by a 10-byte zero array, so a successful
				// Upinfo carries a non-null advert.
				if (bs == null || bs.length == 0) {
					bs = new byte[10];
					upinfo = new Upinfo(tag, time, textnums, msg, pack_type,
							size, bs);
				} else {
					upinfo = new Upinfo(tag, time, textnums, msg, pack_type,
							size, bs);
				}
			}
		} catch (Exception e) {
			System.out.println("kjosn" + e.toString());
			upinfo = new Upinfo(tag, null, null, null, 0, -1, null);
		}
		return upinfo;
	}

	
	/**
	 * Variant for the preview endpoint; the int argument only selects this overload.
	 */
	private Upinfo kjson(String tag, String temp, int i) {
		Upinfo upinfo;
		if (temp == null || "".equals(temp)) {
			return null;
		}
		try {
			JSONObject jsonz = new JSONObject(temp);
			if (jsonz.optInt("status") != 1) {
				upinfo = new Upinfo(tag, null, null, null, 0, -1, null);
			} else {
				// The preview reply reads herald_info, keeps word_sum as sent without the 万
				// shortening, takes introduce as the message, and fixes pack_type at 4 and size at
				// 0.
				JSONObject json = jsonz.optJSONObject("data").optJSONObject("herald_info");
				String time = json.optString("add_date");
				String year = time.substring(0, 4);
				String month = time.substring(4, 6);
				String day = time.substring(6);
				time = year + "年" + month + "月" + day + "日";
				String textnums = json.optString("word_sum")+"字";
				String msg = json.optString("introduce");
				String url = json.optString("advert");
				byte[] bs = OWeb.DownFile(url);
				if (bs == null || bs.length == 0) {
					bs = new byte[10];
					upinfo = new Upinfo(tag, time, textnums, msg,4,0, bs);
				} else {
					upinfo = new Upinfo(tag, time, textnums, msg,4,0, bs);
				}
			}
		} catch (Exception e) {
			System.out.println("kjosn" + e.toString());
			upinfo = new Upinfo(tag, null, null, null, 0, -1, null);
		}
		return upinfo;
	}
}
