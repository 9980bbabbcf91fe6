/*
 * Hosts the game's drawing surface. On construction it stores the real screen size, the design
 * size and the starting scene class in static XVal fields, then derives a uniform scale and a
 * centring offset from them. It also starts an XRun thread, and every surface lifecycle and focus
 * callback is forwarded to that thread. Touch and key events are not handled here; they are turned
 * into static XInput flags and coordinates for game code to poll. The XVal fields must be assigned
 * before init, which reads them, and XMesh reads the derived ratios afterwards.
 */
package meltera.activity.run;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import meltera.rt.XInput;
import meltera.rt.XVal;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/** OpenGL-ES 游戏主视图
 *  
 *   负责游戏的操作和刷帧实现
 * 
 */
public class XView extends SurfaceView implements SurfaceHolder.Callback{

	/** 绘制运行线程*/
	private XRun runDraw;
	/**图像容器*/
	private SurfaceHolder mHolder;
	
	/**
	 * Stores the measured screen pixels and the caller's design size and start scene before
	 * calling init, because init computes the scale from exactly these fields.
	 */
	public XView(Activity context,int gwidth,int gheight,Class<?> startClass) {
		super(context);
		
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		XVal.SHeight = dm.heightPixels;
		XVal.SWidth = dm.widthPixels;
		
		XVal.GWidth = gwidth;
		XVal.GHeight = gheight;
		XVal.startScene = startClass;
		init();
	}
	
	
	/**
	 * The context must be an Activity, otherwise the cast throws ClassCastException. The design
	 * size is fixed at 540x960 and the start scene is looked up by name; if that class is missing,
	 * only a stack trace is printed, XVal.startScene keeps its previous value and init still runs.
	 */
	public XView(Context context){
		super(context);
		
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity)context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				
		XVal.SHeight = dm.heightPixels;
		XVal.SWidth = dm.widthPixels;
		
		XVal.GWidth = 540;
		XVal.GHeight = 960;	
		try {
			XVal.startScene = Class.forName("weldavan.game.scene.SBase");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		init();
	}
	
	public void init(){
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		this.mHolder = this.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// A new map drops every texture name cached by earlier views; XMesh fills this map, keyed
		// by Bitmap, when it uploads textures.
		XVal.TMap = new HashMap<>();
		XVal.context = getContext();

		//参数初始化
		XVal.SZoom = XVal.SHeight*1.0f / XVal.GHeight*1.0f;
		XVal.SZoomF = XVal.GHeight*1.0f / XVal.SHeight*1.0f;
		XVal.SceneDX = (int)((XVal.SWidth - XVal.GWidth*XVal.SZoom) / 2);
		XVal.SceneDY = 0;
		// The height fit overflows the width, e.g. screen 1080x2400: SZoom 2.5 gives SceneDX -135,
		// so it fits to width instead (SZoom 2) and centres vertically with SceneDY = (2400 -
		// 1920)/2 = 240.
		if(XVal.SceneDX<0){
			XVal.SZoom = XVal.SWidth*1.0f / XVal.GWidth*1.0f;
			XVal.SZoomF = XVal.GWidth*1.0f / XVal.SWidth*1.0f;
			XVal.SceneDX = 0;
			XVal.SceneDY = (int)((XVal.SHeight - XVal.GHeight*XVal.SZoom) / 2);
		}

		// With GWidth 540 and SceneDX 0, XRATIO = 1/270, so XMesh.toGLWidth(540) = 2, the full
		// -1..1 GL span.
		XVal.XRATIO = 1 / ((XVal.GWidth + XVal.SceneDX)*1.0f/2);
		XVal.YRATIO = 1 / ((XVal.GHeight + XVal.SceneDY)*1.0f/2);

		// Runs last, so runDraw already exists when the holder and focus callbacks below
		// dereference it.
		this.start();
	}
	
	public void sizeChanged(final GL10 gl, final int width, final int height) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); // 背景黑色
		gl.glShadeModel(GL10.GL_SMOOTH); // 阴影效果
		gl.glClearDepthf(1.0f);
		gl.glDepthMask(false);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		// A source factor of ONE expects colour already multiplied by alpha; XMesh.draw matches
		// this by writing opacity into all four glColor4f channels.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, 0, height, 1, -1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return this.mHolder;
	}
	
	public void start(){
		runDraw = new XRun(this);
		runDraw.start();
	}
	
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int fmt, 
			final int w, final int h) {
		runDraw.onWindowResize(w,h);
	}
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		runDraw.surfaceCreated();
	}
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		runDraw.surfaceDestroyed();
	}
	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		runDraw.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// getAction() is compared unmasked, so secondary-pointer actions, which carry index bits,
		// fall through to the reset branch at the end. TouchDX/TouchDY keep the press point.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			XInput.OnTouchDown = true;
			XInput.OnTouchUp = false;
			XInput.TouchX = event.getX();
			XInput.TouchY = event.getY();
			XInput.TouchDX = XInput.TouchX;
			XInput.TouchDY = XInput.TouchY;
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			XInput.OnTouchMove = true;
			XInput.TouchX = event.getX();
			XInput.TouchY = event.getY();
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// The release keeps the last TouchX/TouchY and raises only OnTouchUp.
			runDraw.downTime = 0;
			XInput.OnTouchUp = true;
			XInput.OnTouchMove = false;
			XInput.OnTouchDown = false;
			XInput.OnTouchLong = false;
			return true;
		}
		// Any other action, such as ACTION_CANCEL, clears every touch flag and reports the event
		// as unhandled.
		XInput.OnTouchUp = false;
		XInput.OnTouchMove = false;
		XInput.OnTouchDown = false;
		XInput.OnTouchLong = false;
		runDraw.downTime = 0;
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home return true to consume the event; Menu sets its flag but returns false, so
		// default key handling still sees it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			XInput.BackButton = true;
			XInput.MenuButton = false;
			XInput.HomeButton = false;
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			XInput.HomeButton = true;
			XInput.MenuButton = false;
			XInput.BackButton = false;
			return true;	
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			XInput.HomeButton = false;
			XInput.MenuButton = true;
			XInput.BackButton = false;
			return false;
		}
		
		// Any other key clears all three button flags.
		XInput.MenuButton = false;
		XInput.HomeButton = false;
		XInput.BackButton = false;
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Each key release clears the button flags, so they stay true only between a press and the
		// next release.
		XInput.HomeButton = false;
		XInput.BackButton = false;
		XInput.MenuButton = false;
		Log.d("WEB", "按下键");
		if (XVal.isTV) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				XInput.OnTouchEnterKey = true;
				Log.d("WEB", "按下enter");
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				XInput.OnTouchLeftKey = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				XInput.OnTouchRightKey = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				XInput.OnTouchUpKey = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				XInput.OnTouchDownKey = true;
				break;
			case KeyEvent.KEYCODE_1:
				XInput.OnTouchKey_1 = true;
				break;
			case KeyEvent.KEYCODE_2:
				XInput.OnTouchKey_2 = true;
				break;
			case KeyEvent.KEYCODE_0:
				XInput.OnTouchKey_0 = true;
				break;
			case KeyEvent.KEYCODE_3:
				XInput.OnTouchKey_3 = true;
				break;
			case KeyEvent.KEYCODE_SETTINGS:
			case KeyEvent.KEYCODE_9:
				XInput.OnTouchSetting = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_8:
				XInput.OnTouch_FAST_FORWARD = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_7:
				XInput.OnTouch_REWIND = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_6:
				XInput.OnTouchNEXT = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_5:
				XInput.OnTouchPREVIOUS = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_4:
				XInput.OnTouchPlayPause = true;
				break;
			}
		}
		return false;
	}
}
