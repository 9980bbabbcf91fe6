/*
 * Asks ConnectivityManager for the current network type.
 */
package main.box.DownGame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class WebNet {
	public static boolean IsWIFI(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi counts only when it is both connected and available.
		return wifiNetworkInfo.isConnected() && wifiNetworkInfo.isAvailable();
	}

	public static boolean IsMobileNet(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfoTest = connectMgr.getActiveNetworkInfo();
		boolean ishave = false;
		try {
			// With no active network, getActiveNetworkInfo returns null, and the catch turns that
			// into false.
			ishave = mobNetInfoTest.getType() == ConnectivityManager.TYPE_MOBILE;
		} catch (Exception e) {
		}
		return ishave;
	}
}
