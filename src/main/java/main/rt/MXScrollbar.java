/*
 * Builds a scrollbar from two bitmaps, an initial value and a maximum, then redraws its bar
 * immediately.
 */
package main.rt;

import android.graphics.Bitmap;

import meltera.rt.XScrollbar;

/**
 * 描述：滑动条
 * 
 * @see XScrollbar
 */
public class MXScrollbar extends XScrollbar {
	public MXScrollbar(Bitmap bar1, Bitmap bar2, int value, int max) {
		super(bar1, bar2, value, max);
		reDrawBar();// 重新绘制Bar
	}
}
