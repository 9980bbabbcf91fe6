/*
 * A scene that draws two red sprites and an image button, counts frames, logs a message on each
 * button click, and logs free system memory every frame.
 */
package weldavan.game.scene;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import java.util.List;
import java.util.Random;

public class SText extends SBase {
	XSprite sprite;
	XButton sprite1;
	XSprite sprite2;
	XSprite sprite3;
	List<XSprite> sprites;
	XButton button;
	
	boolean initOver;
	
	int fps=0;
	
	XScrollbar bar;
	XScrollbar bar2;
	XScrollbar bar3;
	Random random;
	XViewport viewport;
	XSprite draw;
	int x;
	/**
	 * Turns on XVal.is2Power and sets 60 FPS, then creates red rectangles at (10,10) and (100,100)
	 * and a button at (200,200).
	 */
	public void Init() {
		XVal.is2Power=true;
		draw=new XSprite(480, 800,XColor.Red());
		draw.x=10;
		draw.y=10;
		
		sprite = new XSprite(200, 200,XColor.Red());
		sprite.x=100;
		sprite.y=100;
		
		random=new Random();
		XVal.FPS = 60;
		initOver = true;
		
		button = new XButton(XBitmap.ABitmap("ok_b.png"),
				XBitmap.ABitmap("ok_b.png"), "", null, false, true, 1,
				XColor.Black());
		
		button.setX(200);
		button.setY(200);
		button.setZ(200);
	}

	@Override
	public void update() {
		fps++;
		if(button.isClick()){
			Log.d("WEB", "点击");
		}
		
		// Called every frame, so the memory line is logged on every frame.
		displayBriefMemory(XVal.context);
	}
	
	/**
	 * 检测系统内存
	 * 
	 * @param context
	 */
	static  private String tag = "memory";
    /**
     * Asks the activity manager for the current memory figures and logs the available amount,
     * which Android reports in bytes.
     */
    public static void displayBriefMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        Log.i(tag, "系统剩余内存:" + (info.availMem));
    }

	@Override
	public void dispose() {
		
	}
}
