/*
 * Holds process-wide game state as public statics: the canvas, data, interpreter and system
 * objects, display and font settings, server addresses and session flags, mostly mutable and read
 * or written from anywhere without synchronization. MakeScene builds a snapshot of the current
 * screen. It draws visible pictures, then the message window, then the text-choice sprites into an
 * offscreen bitmap, and shrinks or enlarges the result by the saved zoom percentage. It calls
 * drawBitmap for each sprite, and canvas and data must be assigned before it runs.
 */
package main.rbrs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import meltera.rt.XSprite;
import meltera.rt.XVal;

import game.canvas.CMain;
import game.data.DGameSystem;
import game.data.DMain;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.box.data.DFileData;
import main.hot.HotPath;

public class XGameValue {	  
	public static CMain canvas;
	public static DMain data;
	public static OStreamToRes stos;
	public static IMain logic;
    public static DGameSystem system;
    public static boolean isHD = true;
    public static int AutoWaitCount = 60;    
    public static XTOFont font;    
    public static float fpsZoom = 1.0f;    
    public static String GamePath = "";   
    public static boolean IsZoom = true;
    public static boolean IsAntiAlias = true;
    public static boolean IsHeightAntiAnias = true;
    public static boolean IsUserBitmapFont = true;
    public static int ReadSpeed = 2;
    public static float FontZoom = 1.0f;  
    public static int CurFontSize = 18;
    public static  int DataVersion = 0; 
    public static boolean IsButtonTwice = true; 
    public static String fileurl;
    public static String mer_order_id;
    
    public static List<Activity> allActivities = new ArrayList<Activity>();
    public static HashMap<String, DFileData> resMap = new HashMap<String, DFileData>();
    
    public static final String XButtonPath = "Graphics/Button/";  
    public static final String XUIPath = "Graphics/UI/";
    public static final String XOtherPath = "Graphics/Other/";
    

    //热更界面
    public static boolean isNew = false;
    public static HotPath hotPath;
    
    //游戏主菜单索引
    public static int CUIFromIndex=-1;
    public static boolean isGameFlowersCons=false;
    public static boolean isGaming = false;      
    public static String GameName = "星河乐园";
	//父ID游戏id
	public static int GameGindex = 0;
	//现在的界面
	public static boolean inSCui = false;
	//存档截图
	public static Bitmap saveBitmap;
	//获得服务器地址
	public static int UrlIsGet = 1;
    //服务器地址
	public static String urlForLogin = "";
	public static String urlForGenerate = "";
	public static String urlForNotify = "";
	public static String urlForCheck = "";
	public static String urlForBackup = "";
	public static String USERNAME_KEY = "username";
	public static String username = "";
	public static boolean shouAd = true;
	
	//游戏时间
  	public static long gameTime;
  	/**
  	 * Composes at scale 1 first and only then applies the saved zoom, so layout math stays in game
  	 * units. For example, if GWidth were 960 and the saved zoom 50, the returned bitmap would be
  	 * 480 wide. Returns null when any allocation throws OutOfMemoryError.
  	 */
  	public static Bitmap MakeScene() {
		Bitmap target = null;
		try {
			float zoom = 1;
			target = Bitmap.createBitmap((int) (XVal.GWidth * zoom), (int)(XVal.GHeight * zoom),
					Bitmap.Config.ARGB_4444);
			Canvas canv = new Canvas(target);
			Paint paint = new Paint();
			paint.setAntiAlias(true);		    	
			// Pictures are painted in array order, so a higher index covers a lower one, and
			// invisible entries are skipped.
			for (int i = 0; i < canvas.GamePictrue.length; i++) {  	 		
				if(canvas.GamePictrue[i].visible){						    	            	            
		            drawBitmap(canv,canvas.GamePictrue[i],paint,zoom);		            
		        }
			}
			// Message layers come after the pictures so they sit on top, and the face image is
			// drawn after its border so the border stays underneath.
			if(canvas.message!=null){
				drawBitmap(canv,canvas.message.TalkWin,paint,zoom);
				drawBitmap(canv,canvas.message.TalkMsg,paint,zoom);
				drawBitmap(canv,canvas.message.NameWin,paint,zoom);
				drawBitmap(canv,canvas.message.NameMsg,paint,zoom);		
				//头像 框
				drawBitmap(canv,canvas.message.FaceBorder,paint,zoom);				
				//头像图	
				drawBitmap(canv,canvas.message.Face,paint,zoom);				
			}					
			// Each part of the text choice is optional; only the parts that exist are painted,
			// with backgrounds before their overlays.
			if(canvas.TextChoice!=null){
				if(canvas.TextChoice.s!=null){
					drawBitmap(canv,canvas.TextChoice.s.back,paint,zoom);
					drawBitmap(canv,canvas.TextChoice.s.draw1,paint,zoom);
					drawBitmap(canv,canvas.TextChoice.s.draw2,paint,zoom);									
				}
				if(canvas.TextChoice.sEx!=null){
					drawBitmap(canv,canvas.TextChoice.sEx.back,paint,zoom);
					drawBitmap(canv,canvas.TextChoice.sEx.draw1,paint,zoom);
					drawBitmap(canv,canvas.TextChoice.sEx.draw2,paint,zoom);													
				}
				if(canvas.TextChoice.timeBar!=null){
					drawBitmap(canv,canvas.TextChoice.timeBar.back,paint,zoom);
					drawBitmap(canv,canvas.TextChoice.timeBar.top,paint,zoom);
				}
								
			}
			// The saved zoom is an integer percentage, so 75 becomes a scale factor of 0.75.
			zoom = (data.System.SaveData.zoom *1.0f) / 100;
			Bitmap bt = null;
			bt = Bitmap.createBitmap((int) (XVal.GWidth * (zoom * 1)), (int) (XVal.GHeight * (zoom * 1)), Bitmap.Config.ARGB_4444);
			canv = new Canvas(bt);
			Matrix matrix = new Matrix();
			matrix.setScale(zoom, zoom);
			// The matrix scales the whole composite about the top-left corner, so every sprite's
			// position shrinks or grows in proportion.
			canv.drawBitmap(target, matrix, paint);
			// The full-size intermediate is no longer needed once copied, so its pixel memory is
			// released before target is pointed at the scaled bitmap.
			if (target != null && !target.isRecycled()) {				
				target.recycle();
			}
			target = bt;
			
		}
		catch (OutOfMemoryError ex) {
			target = null;
		}
		return target;
	}
	/**
	 * Ignores null sprites and missing or recycled bitmaps. A sprite with a viewport is placed at
	 * the viewport's origin rather than its own x and y. Positions are multiplied by zoom and
	 * truncated to whole pixels.
	 */
	public static void drawBitmap(Canvas canvas,XSprite s,Paint paint,float zoom){
		if(s!=null){
			if(s.viewport==null){
				Bitmap mBitmap = s.getBitmap();
				if(mBitmap!=null){
					if(!mBitmap.isRecycled()){					
						canvas.drawBitmap(mBitmap,(int)(s.x*zoom),(int)(s.y*zoom), paint);    				
					}
		        }
	        }else{
		        	Bitmap mBitmap = s.getBitmap();
		        	if(mBitmap!=null){
		        		if(!mBitmap.isRecycled()){
		        			canvas.drawBitmap(mBitmap,(int)(s.viewport.x*zoom), (int)(s.viewport.y*zoom),paint);	    		            	            		            
		        		}
		            }
	        }  				
		}    		
	}
}
