/*
 * A loading screen on a SurfaceView that draws a progress bar, a percentage, a random tip and a
 * two-frame running figure while a background thread builds the game's global data. When the
 * surface is created and no game data exists yet, it loads its bitmaps and starts two threads. The
 * refresh thread steps the displayed value toward the shared Loadproess and redraws after each
 * step. The init thread creates the data, system and font objects, sets Loadproess to 100, then
 * waits for the display to reach 100 and posts a message whose handler calls the registered
 * OnLoadFinish.
 */
package main.test.opalyer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.orange.org_player_new_alone123.MainActive;

import meltera.rt.XVal;

import game.data.DGameSystem;
import game.data.DMain;
import game.scene.XSGame;

import java.math.BigDecimal;
import java.util.Random;

import main.rbrs.OBitmap;
import main.rbrs.OColor;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;

/**
 * Draw loadingview
 * 
 */
public class GameLoadView extends SurfaceView implements SurfaceHolder.Callback {

	// surface holder
	private SurfaceHolder sfh;
	// screen W
	private int screenW;
	// screen H
	private int screenH;
	// zoom X
	private float zoomX;
	// zoom Y
	private float zoomY;
	// uiwidth
	private int width;
	// uiheight
	private int height;
	// progress display value <=100
	private volatile int value;
	// load progress
	public static volatile float Loadproess;
	// complete
	public interface OnLoadFinish {
		void OnFinish();
	}

	public OnLoadFinish finishLoad;

	public void SetFinishEvent(OnLoadFinish f) {
		finishLoad = f;
	}
	// progress back load
	private Bitmap backLoadPro;
	// progress front load
	private Bitmap frontLoadPro;
	// progress bg
	private Bitmap loadingBackground;
	// color
	private int colorFount;
	//bitmap
	private Bitmap[] loadingBitmap;
	//images index
	private int bitmapIndex;
	// loading tips
	private String[] tips;
	private String tip;

	@SuppressLint("NewApi")
	public void Dispose() {
		// Call only after surfaceCreated has loaded the bitmaps; before that these fields are
		// null.
		backLoadPro.recycle();
		backLoadPro = null;
		frontLoadPro.recycle();
		frontLoadPro = null;
		loadingBackground.recycle();
		loadingBackground = null;
		loadingBitmap[0].recycle();
		loadingBitmap[0] = null;
		loadingBitmap[1].recycle();
		loadingBitmap[1] = null;
		loadingBitmap = null;
		setEnabled(false);
		setFocusable(false);
		// 0.0 - 1.0 (1.0)
		setAlpha(0.0f);
	}

	/*
	 * @param context
	 */
	public GameLoadView(Context context) {
		super(context);
		Init();
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public GameLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GameLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}
	/**
	 * init control
	 */
	public void Init() {
		sfh = getHolder();
		sfh.addCallback(this);
		// screenW holds XVal.SHeight and screenH holds XVal.SWidth, and the drawing code pairs
		// them that way, for example scaling the background width by screenH.
		screenW = XVal.SHeight;
		Log.d("WEB", "screenW" + screenW);
		screenH = XVal.SWidth;
		Log.d("WEB", "screenH:" + screenH);
		width=540;
		height=960;
		// Zoom factors map the 540x960 design layout to the screen; a screenW of 1080 gives zoomX
		// 2.0.
		zoomX = (screenW * 1.0f) / (width * 1.0f);
		zoomY = (screenH * 1.0f) / (height * 1.0f);
		colorFount = new OColor(114, 75, 43).GetColor();
		// Starting at 1 means nothing is drawn until Loadproess reaches at least 1.
		value = 1;
		bitmapIndex=0;
		tips=new String[] { "小提醒:确定键可以推进剧情哦",
				"小提醒：按down键可以呼叫操作说明哦",
				"小提醒:QAQ一定要记得多存盘啊"};
		Random random = new Random();
		// nextInt(3) returns 0 to 2, matching the three tips; adding a tip needs a larger bound.
		tip=tips[random.nextInt(3)];
	}

	// set float
	public float RoundFloat(float f) {
		// Rounds half up to three decimals, so 1.23456f becomes 1.235.
		BigDecimal bd = new BigDecimal(f);
		return bd.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	// event
	Runnable initR = new Runnable() {

		@Override
		public void run() {
			// The whole load runs only when no game data exists yet.
			if (XGameValue.data == null) {
				Loadproess = 0f;
				XGameValue.data = new DMain();
				XGameValue.isHD = false;
				try {
					// A failed request is only logged, and loading continues.
					XSGame.PostURL(4001);
				} catch (Exception e) {
					e.printStackTrace();
				}

				XGameValue.system = new DGameSystem();
				try {
					XGameValue.font = new XTOFont(XGameValue.data.System.FontName,
							XGameValue.data.System.FontSize);
				} catch (Exception e) {
					e.printStackTrace();
					OrgPlayerActivity.ExitGame();
				}

				// The first font is built only to check its data and let hotPath measure its
				// maximum width; it is then disposed and rebuilt in the form chosen by
				// IsUserBitmapFont.
				if (!XGameValue.font.DataIs) {
					OrgPlayerActivity.ExitGame();
				} else {
					XGameValue.hotPath.GetMaxWidth();
					XGameValue.font.Dispose();
					XGameValue.font = null;
					if (XGameValue.IsUserBitmapFont) {
						XGameValue.font = new XTOFont(XGameValue.data.System.FontName,
								XGameValue.data.System.FontSize);
					} else {
						XGameValue.font = new XTOFont(XGameValue.data.System.FontName);
					}

					XVal.IsUserBitmapFont=XGameValue.IsUserBitmapFont;
					// The scaled size is truncated; a size of 24 with FontZoom 1.5 gives 36.
					XGameValue.CurFontSize = (int) (XGameValue.data.System.FontSize * XGameValue.FontZoom);

					XVal.FONT_COLOR = XGameValue.data.System.FontUiColor;
					XVal.FONT_SIZE = XGameValue.data.System.FontSize;
				
					// Jumping straight to 100 leaves the refresh thread to count the bar up from
					// its current value.
					Loadproess = 100.0f;

					// Polls every 300 ms until the displayed value also reaches 100, so the finish
					// callback runs only after the bar visibly completes.
					while (true) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (Loadproess >= 100.0f && value>=100) {
							upDateHandler.sendMessage(upDateHandler.obtainMessage());
							break;
						}
					}
				}
			}
		}
	};
    //progress refersh
	private class RefreshThread extends Thread {
		@Override
		@SuppressLint("WrongCall")
		public void run() {
			while (true) {
				try {
					// value advances by one only while it is not ahead of the real progress. With
					// Loadproess at 100, value climbs 2, 3, ... 100 at about one step per 10 ms,
					// drawing each step.
					int p=(int) Loadproess;
					if (p >= value) {
						value++;
						if (value <= 100) {
							onDraw();
						}

						// The loop ends only when both the display and the real progress have
						// reached 100.
						if (value >= 100 && Loadproess >= 100.0f) {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		if (XGameValue.data == null) {
			backLoadPro = OBitmap.LoadBitmapAssets(this.getResources(),"system/3.png");
			frontLoadPro =OBitmap.LoadBitmapAssets(this.getResources(),"system/2.png");
			if(XVal.isTV) {
				loadingBackground =OBitmap.LoadBitmapAssets(this.getResources(),"system/loading_background.png");
			} else {
				loadingBackground =OBitmap.LoadBitmapAssets(this.getResources(),"system/loading_background_1.png");

			}
			loadingBitmap=new Bitmap[]{OBitmap
					.LoadBitmapAssets(this.getResources(),"system/qg_run_01.png"),OBitmap
					.LoadBitmapAssets(this.getResources(),"system/qg_run_02.png") };
			// Started only when no game data exists; otherwise nothing is drawn and the finish
			// callback is never posted from here.
			new RefreshThread().start();
			Thread initRun = new Thread(initR);
			// As a daemon, the init thread does not keep the process alive on its own.
			initRun.setDaemon(true);
			initRun.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	Handler upDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (finishLoad != null) {
				finishLoad.OnFinish();
			}
		}
	};

	// onDraw refersh
	public synchronized void onDraw() {
		Canvas canvas = sfh.lockCanvas();
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Matrix matrix = new Matrix();
			// The background is stretched to screenH by screenW regardless of aspect ratio; a
			// 540-pixel-wide image on a screenH of 1080 gives scaleX 2.0.
			float scaleX = (screenH * 1.0f)/ (loadingBackground.getWidth() * 1.0f);
			float scaleY = (screenW * 1.0f)/ (loadingBackground.getHeight() * 1.0f);
			matrix.postScale(scaleX, scaleY);
			canvas.drawBitmap(loadingBackground, matrix, paint);      
			//draw back pro
			int proX=320;
			int proY=430;
			Matrix backM = new Matrix();
			// The bar is scaled uniformly to one third of screenH; with screenH 1080 and a
			// 600-pixel bar, rp is 0.6 and the bar is 360 pixels wide.
			float rp = (screenH* 1.0f)/ (backLoadPro.getWidth() * 1.0f) / 3.0f;
			backM.postScale(rp, rp);
			// Design coordinates are scaled with x by zoomY and y by zoomX, matching the screen
			// fields.
			backM.postTranslate(proX* zoomY,proY * zoomX);
			canvas.drawBitmap(backLoadPro, backM, paint);
			//draw front pro
			float progress = (float) value * 1.0f / 100.0f;
			Matrix pressM = new Matrix();
			// setScale replaces any earlier scale, so at value 50 the front bar is half the back
			// bar's width, drawn from the same left edge.
			pressM.setScale(rp * progress, rp);
			pressM.postTranslate(proX* zoomY,proY * zoomX);
			canvas.drawBitmap(frontLoadPro, pressM, paint);
			//draw pro num
			int fontsize = MainActive.dipTopx(12.0f);
			paint.setTextSize(fontsize);
			paint.setColor(colorFount);
			float numX=650*zoomY;
			// The baseline sits at the bar's top, plus half of the height left over after the
			// text, plus 0.9 of the font size, which roughly centres the text vertically in the
			// bar.
			float numY=proY * zoomX+(frontLoadPro.getHeight() * rp-fontsize)/2+fontsize*0.9f;
			canvas.drawText(String.valueOf(this.value) + "%",numX, numY, paint);
			//draw words
			paint.setTextSize(fontsize);
			paint.setColor(colorFount);
			// Each character is counted as one font size wide, and the "Tips:" prefix is not
			// counted.
			float centerX=(screenH- (this.tip.length() * fontsize))/2.0f;
			float centerY=500*zoomX;
			canvas.drawText("Tips:"+tip, centerX, centerY, paint);
			//run bitmap
			Bitmap currentBitmap=loadingBitmap[bitmapIndex];
			//draw run
			Matrix bitmapM=new Matrix();
		    // The runner is scaled to one tenth of screenH and offset around the design point
		    // (490, 290).
		    float bitmapScale=(screenH * 1.0f)/ (currentBitmap.getWidth() * 1.0f)/10.0f;
			bitmapM.postScale(bitmapScale, bitmapScale);
			bitmapM.postTranslate(490*zoomY-(currentBitmap.getHeight()/2)*bitmapScale,290*zoomX-(currentBitmap.getWidth()/2)*bitmapScale);
			canvas.drawBitmap(currentBitmap, bitmapM,paint);
			// The frames alternate on every redraw, so the figure animates at the refresh rate.
			if(bitmapIndex==0) {
				bitmapIndex=1;
			}else{
				bitmapIndex=0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sfh.unlockCanvasAndPost(canvas);
		}
	}
}
