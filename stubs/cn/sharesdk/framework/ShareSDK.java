// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the social share SDK that no registry serves.
// It stands for a phone with no social client installed.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
