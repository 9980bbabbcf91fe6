/*
 * Static state shared by the runtime: the Android context, the current and start scenes, screen
 * sizes, scene offset and zoom, frame rate, and the bitmap-to-texture map that XSpriteBox and XRun
 * use.
 */
package meltera.rt;

import android.content.Context;
import android.graphics.Bitmap;

import weldavan.game.scene.SBase;

import java.util.HashMap;

public class XVal {
	public static Context context;
	public static SBase scene;
	public static Class<?> startScene;
	public static int GWidth, GHeight, SWidth, SHeight, SceneDX, SceneDY;
	public static int FPS = 30;
	public static float SZoom = 1f, SZoomF = 1f, XRATIO, YRATIO;
	public static HashMap<Bitmap, Integer> TMap = new HashMap<Bitmap, Integer>();
	public static boolean isTV, is2Power, IsUserBitmapFont, DEBUG;
	public static XColor FONT_COLOR = XColor.White();
	public static int FONT_SIZE = 18;
}
