/*
 * Takes the screen width and height in pixels from the display metrics at construction.
 * screenHeight starts equal to the full height, and the phone model is read only when
 * GetPhoneModel is called.
 */
package main.box.data;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/** 设备信息 */
public class DDeviceInfor {
	public int width;
	public int height;
	public int statusHeight;// 状态栏高度
	public int screenHeight;// 可见区域高度
	public int frontSize = 12;
	public String phoneModel;

	public DDeviceInfor(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		screenHeight = height;
	}

	public String GetPhoneModel() {
		phoneModel = Build.MODEL;
		return phoneModel;
	}
}
