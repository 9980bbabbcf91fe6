/*
 * Runs a game inside an activity. It records the screen size, shows a full-screen loading dialog
 * holding a GameLoadView, and when loading finishes it swaps in an XView that starts at XOStart,
 * then may start CheckUpService to look for updates. Static members handle the rest: a one-time
 * exit dialog, a teardown in ExitGame that clears the shared state in XVal, XGameValue and
 * DRemberValue and then ends the process, and a throttled low-memory check. A background Runnable
 * checks for updates over Wi-Fi. InitReBoxDoalog must run before ReBoxDialog, because it creates
 * exitDialog.
 */
package main.test.opalyer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.orange.org_player_new_alone442885.R;
import com.tendcloud.tenddata.TCAgent;

import meltera.activity.run.XView;
import meltera.rt.XInput;
import meltera.rt.XVal;

import game.order.GamePay;
import game.scene.XOStart;
import game.update.CheckUpService;
import game.update.UpService;
import game.update.UpdateGetInfo;
import game.update.VersionForSwitch;

import main.box.DownGame.WebNet;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OAudio;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnKeyListener so that the loading dialog can route its key events to onKey, which
 * consumes back, home and menu.
 */
public class OrgPlayerActivity extends Activity implements DialogInterface.OnKeyListener{

	public final static int GAME_VIEW_CODE = 100;
	private XView view;
	public Handler hanUpdateHandler = new Handler();

	/**
	 * Non-null only while the loading screen is up; onKeyDown tests it to leave keys to the
	 * dialog, and changeViewhHandler clears it when the game view takes over.
	 */
	private GameLoadView gScene;
	private Dialog loadingDialog;

	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     System.out.println("OrgPlayerActivity.onCreate()");
		  // The two constants declared below hold the platform values 9 and 6, so on API 9 or
		  // later this requests sensor-driven landscape.
		  if(Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD){
				setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			  }
	      try {
			// XVal.isTV is true only when DRemberValue.isTV equals "0"; a null isTV throws here
			// and falls back to false.
			XVal.isTV = DRemberValue.isTV.equals("0");
		} catch (NullPointerException e) {
			XVal.isTV=false;
		}
	      if(XVal.isTV)
	      {
	        XGameValue.IsButtonTwice=true;
	      }  
		  // gameSuatus moves from 2 while loading, to 3 once the game view is shown, to 4 in
		  // ExitGame.
		  DRemberValue.gameSuatus=2;
		  XGameValue.allActivities.add(this);
		  XVal.context = this;
		  // The "ss" extra defaults to -1; a value of 1 sets ishaveUp, and changeViewhHandler
		  // later skips the update-service start for it.
		  DRemberValue.int_flag=getIntent().getIntExtra("ss", -1);
		  System.out.println("OrgPlayerActivity.onResume()22");
		  if(DRemberValue.int_flag==1)
		  {
			  DRemberValue.ishaveUp=true;
		  }
		  // Init must run before PopLoadingWin, because the dialog size is read from XVal.SWidth
		  // and XVal.SHeight, which Init sets.
		  this.Init();
		  TCAgent.onEvent(OrgPlayerActivity.this, DRemberValue.gameName, "载入游戏");
		  // When the stored "upover" flag is 1, type is not 2 and packSizeType is 0, the package
		  // switch runs through han_reload instead of loading. The flag is reset to 0, so the next
		  // launch loads normally.
		  int upOverFlag = SPUtils.get(XVal.context, "upover", 0);
		  if(upOverFlag == 1 && DRemberValue.type != 2 && DRemberValue.packSizeType == 0) {
		      han_reload.sendEmptyMessage(0);
			  SPUtils.put(XVal.context, "upover", 0);
		  } else {
			  PopLoadingWin();
		  }
		  // Builds the static exitDialog once XVal.context points at this activity, so ReBoxDialog
		  // can show it later.
		  InitReBoxDoalog();
	}

	public Handler han_reload = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("han_reload");
			exitgameForNexit();
		}
	};

	/** 新包就位后（VersionForSwitch）重新载入并开始游戏 */
	public Handler restartHandler = new Handler() {
		public void handleMessage(Message msg) {
			PopLoadingWin();
		}
	};
	
	private void PopLoadingWin()
	{

		// The Wi-Fi update check runs on its own thread, and only when packSizeType is 0.
		if(DRemberValue.packSizeType==0)
		 new Thread(new checkWIFIAutoUp()).start();
		gScene = new GameLoadView(this);
		// The finish event is posted through changeViewhHandler, a Handler created on the
		// activity's thread, so the view swap runs there whatever thread calls OnFinish.
		gScene.SetFinishEvent(new GameLoadView.OnLoadFinish() {
			
			@Override
			public void OnFinish() {
				changeViewhHandler.sendMessage(changeViewhHandler
						.obtainMessage());
			}
		});
		
		// A repeat call, such as one from restartHandler, first dismisses the old dialog so two do
		// not stack; dismiss failures are ignored.
		if(loadingDialog != null)
		{
			try
			{
				loadingDialog.dismiss();
			}
			catch(Exception e)
			{
				
			}
			loadingDialog = null;
		}
		loadingDialog = new Dialog(this, R.style.FullScreenDialog);
		loadingDialog.setContentView(gScene);
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.width = XVal.SWidth;
		lp.height = XVal.SHeight;
		loadingDialog.setCancelable(false);		
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(this);
		// Not shown while a game is already running.
		if(!loadingDialog.isShowing() && !XGameValue.isGaming)
			loadingDialog.show();
		
	}
	 
	Handler changeViewhHandler = new Handler()
	{
		@Override
	    public void handleMessage(Message msg) {
			
			// The guard makes a second finish event, or one that arrives after the game started,
			// do nothing.
			if(loadingDialog.isShowing() && !XGameValue.isGaming)
			{
				gScene.Dispose();
				gScene = null;
				loadingDialog.cancel();
				// The game runs with debug off at a fixed 30 FPS, and the view is sized to the
				// game dimensions XVal.GWidth and XVal.GHeight, not the screen.
				XVal.DEBUG=false; 
		    	XVal.FPS=30;
		    	XGameValue.IsButtonTwice=false; 
		    	XGameValue.isGaming=true;
		    	view = new XView((Activity)XVal.context, XVal.GWidth, XVal.GHeight, XOStart.class);
				view.setFocusable(true);
				setContentView(view);
		    	
	      DRemberValue.int_flag=getIntent().getIntExtra("ss", -1);
	      DRemberValue.gameSuatus=3;
	      // Starts the update check with gameStutas -1, except when launched with "ss" equal to 1
	      // or when packSizeType is not 0.
	      if((DRemberValue.int_flag != 1)&&(DRemberValue.packSizeType == 0)){
	    	       Intent inte=new Intent(XVal.context,CheckUpService.class);
	    	       inte.putExtra("type",DRemberValue.type);
		           inte.putExtra("ver",DRemberValue.ver);
		           inte.putExtra("gameStutas",-1);
		           inte.putExtra("upAction", DRemberValue.upServerAction);
				   inte.setAction(DRemberValue.upServerAction+"check");
				   startService(inte);
		    }
			}
		}
	};
		
    public Handler handler_setCon = new Handler(){
    public void handleMessage(Message msg){
		setContentView(view);
  }};
  
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio stops and restarts with the activity's pause and resume, alongside the analytics
		// session calls.
		OAudio.AudioStop();
		TCAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		OAudio.AudioStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	     if(view!=null) {view.setFocusable(true);}
	}

	@Override
	protected void onDestroy() {
		// Tears down the loading dialog and stops UpService; any exception here is swallowed so
		// destruction completes.
		super.onDestroy();
		try {
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			loadingDialog=null;
			Intent intent = new Intent(OrgPlayerActivity.this, UpService.class);
			  intent.setAction(DRemberValue.upServerAction);
			  intent.setPackage(getPackageName());
			stopService(intent);
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;



	public void Init() {

		// Init device meta-data
		DisplayMetrics meta = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(meta);

		// Keep the screen on, full screen window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// RequestWindowFeature can be only called before initialization
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		XVal.SHeight = meta.heightPixels;
		XVal.SWidth = meta.widthPixels;
	}

	/**
	 * Static, built in InitReBoxDoalog; ReBoxDialog dereferences it without a null check.
	 */
	public static AlertDialog exitDialog;

	public static AlertDialog.Builder builder;
	
	/**
	 * Forwards every message to GamePay.getHandlerMessage.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg){
			GamePay.getHandlerMessage(msg);
		}
	};
	/**
	 * displayBriefMemory posts here, so the warning dialog is built on this handler's thread.
	 */
	static Handler memoryHandler = new Handler(){
		 public void handleMessage(Message msg) {
			   dialog();
			  }
	};
	public static Handler handler_senMess = new Handler();
	
	/**
	 * ExitGameHandel posts here, so the exit dialog can be requested from a thread other than this
	 * handler's.
	 */
	static Handler exitHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        	
	        	ReBoxDialog();
	        	
	        }
	};
	
	
	static ActivityManager activityManager = null;
    static ActivityManager.MemoryInfo info = null;
    private static String tag="memory";
    
	/**
	 * Throttle for displayBriefMemory: values 0 to 99 count calls, 100 to 150 trigger a check, and
	 * 200 after a warning stops all further checks.
	 */
	static int position = 0;
	
	public static void ExitGameHandel()
	{
		exitHandler.sendMessage(exitHandler.obtainMessage());
	}
	
	public static void ExitDialog()
	{
		new AlertDialog.Builder(XVal.context).setTitle("是否退出游戏？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReBoxDialog();
					}
		}).show();
	}
	
	
	public static void ExitGame()
	{
	String packSize="";
	// type 3 labels the pack "中" and type 1 labels it "大"; any other type gives an empty label.
	if(DRemberValue.type==3)
		packSize="中";
	else if(DRemberValue.type==1)
		packSize="大";
	DRemberValue.gameSuatus=4;
	TCAgent.onEvent(XVal.context, DRemberValue.gameName, "退出游戏，本地版本"+packSize+"包");
	// Reloads ver from the stored "dabver" so that startServer passes the local version to
	// CheckUpService.
	DRemberValue.ver=SPUtils.get(XVal.context, "dabver",0);
	XGameValue.isGaming=false;
			
	OAudio.StopSE();
	OAudio.StopBGM();
	OAudio.StopBGS();
	OAudio.StopVoice();
	DRemberValue.alone =null;
	if (XVal.scene != null) {
		XVal.scene.dispose();
		XVal.scene = null;
	}
	
	if (XGameValue.logic != null) {
		
		XGameValue.logic.Dispose();
		XGameValue.logic = null;
	}
	if( XGameValue.canvas != null)
	{
		XGameValue.canvas.Dispose();
		XGameValue.canvas = null;
	}
	if(XGameValue.font != null)
	{
		XGameValue.font.Dispose();
		XGameValue.font = null;
	}
	if(XGameValue.data != null)
	{
		XGameValue.data.Dispose();
		XGameValue.data = null;
	}
	if(XGameValue.hotPath != null)
	{
		XGameValue.hotPath.Dispose();
		XGameValue.hotPath = null;
	}
	if(XGameValue.resMap!= null)
	{
		XGameValue.resMap.clear();
	}
	XGameValue.stos = null;
	XGameValue.GamePath = "";
	XGameValue.isNew = false;
	
	XVal.IsUserBitmapFont = false;
	System.gc();
	// Finishes and removes the most recently added activity first; allActivities must not be empty
	// here. The others are finished in the loop below.
	XGameValue.allActivities.get(XGameValue.allActivities.size()-1).finish();
	XGameValue.allActivities.remove(XGameValue.allActivities.size()-1);
	
	XGameValue.GameName = "示例游戏中心"; 
	// startServer runs before System.exit, so the update service is requested while the process is
	// still alive.
	if(DRemberValue.packSizeType==0)
		startServer();
	for (Activity activity : XGameValue.allActivities) {
		activity.finish();
	}
	System.exit(0);
	}
	
		
	public void exitgameForNexit()
	{
		new VersionForSwitch().setSwitch(XVal.context);
		
	}
		
	protected static void dialog() {
		TCAgent.onEvent(XVal.context, DRemberValue.gameName, "设备内存过低");
		AlertDialog.Builder builder = new AlertDialog.Builder(XVal.context);
		builder.setMessage("您的设备剩余内存过低，继续玩可能会导致闪退，请及时存档。");

		builder.setTitle("提示");
		builder.setCancelable(false);

		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		}
	/**
	 * 确认退出
	 */
	public static void ReBoxDialog()
	{
		
		if(!exitDialog.isShowing())
			exitDialog.show();
	}
	
	static void InitReBoxDoalog()
	{
		builder = new AlertDialog.Builder(XVal.context).setTitle("是否退出【"+XGameValue.GameName+"】？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									ExitGame();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									exitDialog.dismiss();
								}
							});
		
		exitDialog = builder.create();
	}
	
	
	
	/**
	 * With position reset to 0, the first 100 calls only count up and the 101st call checks
	 * memory. After a normal reading the count restarts at 0; after a warning it sticks at 200.
	 */
	public static void displayBriefMemory(Context context) {
		if (position >= 100 && position <= 150) {
			if (activityManager == null) {
				activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			}
			if (info == null) {
				info = new ActivityManager.MemoryInfo();
			}

			activityManager.getMemoryInfo(info);
			Log.i(tag, "系统剩余内存:" + Formatter.formatFileSize(context, info.availMem));
			
			System.out.println("进程可用总的内存大小"   +   Formatter.formatFileSize(XVal.context,Runtime.getRuntime().maxMemory())  +   ";" +   "进程已用的内存大小"+Formatter.formatFileSize(XVal.context,Runtime.getRuntime().totalMemory())+";"+"挖来内存量:"+Formatter.formatFileSize(XVal.context,Runtime.getRuntime().freeMemory()));
			// Warns when the heap can grow by less than 6 MiB (6,291,456 bytes). For example, a 64
			// MiB maximum with 59 MiB allocated leaves 5 MiB and shows the dialog.
			if(Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory()	<6*1024*1024){
				position = 200;
				memoryHandler.sendEmptyMessage(0);
			} else {
				if (info.lowMemory) {
		         	System.out.println("low 内存");
		         	Log.i(tag, "低内存状态");
					Log.i(tag, "系统剩余内存:" + Formatter.formatFileSize(context, info.availMem));
					position = 200;
					memoryHandler.sendEmptyMessage(0);
				} else {
					position = 0;
				}
			}
		} else if (position < 100) {
			position++;
			}
		}
		


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While loading, returns false so the event falls through; the loading dialog's own onKey
    	// consumes back, home and menu.
    	if( gScene != null )
    		return false;
    	// Back and home set their XInput flag, clear the others and consume the event; menu sets
    	// its flag but still returns false. onKeyUp clears all three, so a flag stays set only
    	// while its key is held.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		XInput.BackButton = true;
    		XInput.MenuButton = false;
    		XInput.HomeButton = false;
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_HOME) {
    		XInput.HomeButton = true;
    		XInput.MenuButton = false;
    		XInput.BackButton = false;
    		return true;
    	}else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		XInput.HomeButton = false;
    		XInput.MenuButton = true;
    		XInput.BackButton = false;
    		return false;
    	}
    	XInput.MenuButton = false;
    	XInput.HomeButton = false;
    	XInput.BackButton = false;
    	return false;
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        XInput.HomeButton = false;
        XInput.BackButton = false;
        XInput.MenuButton = false;
        return false;
    }
    
  @Override
  public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
    // Consumes back, home and menu while the loading dialog is up; together with
    // setCancelable(false), this keeps keys from closing it.
    if (keyCode == KeyEvent.KEYCODE_BACK ) {
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_HOME) {
      return true ;
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      return true ;
    }  
    return false;
  }
    
 /**
  * Cancels notification 123, stops any running CheckUpService, then starts it again with the
  * "check" action and gameStutas 4. The first two steps ignore failures, so the restart still
  * happens.
  */
 private static void  startServer(){
	try {
		NotificationManager mNotificationManager = (NotificationManager) XVal.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(123);
	} catch (Exception e) {
	}
	 
	try {
		   Intent inte=new Intent(XVal.context,CheckUpService.class);
	       inte.putExtra("upAction", DRemberValue.upServerAction); 
	       inte.setPackage(XVal.context.getPackageName()); 
		  XVal.context.stopService(inte);
	} catch (Exception e) {
	}
	
	 Intent inte=new Intent(XVal.context,CheckUpService.class);
       inte.setAction(DRemberValue.upServerAction+"check");
       inte.putExtra("type", DRemberValue.type);
      inte.putExtra("ver", DRemberValue.ver);
      inte.putExtra("gameStutas", 4);
      inte.putExtra("upAction", DRemberValue.upServerAction);
      inte.setPackage(XVal.context.getPackageName()); 
      XVal.context.startService(inte);
}

 /**
  * The constructor clears isWIFIAutoUp on the creating thread, so the flag is false before run
  * begins.
  */
 class checkWIFIAutoUp implements Runnable {
		 public checkWIFIAutoUp(){
			   DRemberValue.isWIFIAutoUp=false;
		 }
		    @Override
		    public void run() {
		    	
		    	// The first run only records "isfirst" and checks nothing; later runs check only
		    	// when Wi-Fi is connected.
		    	if(SPUtils.get(XVal.context, "isfirst", -1)==-1){
		    	      SPUtils.put(XVal.context, "isfirst", 1);
		    	}else{
		 		boolean isWIFI=WebNet.IsWIFI(XVal.context);
		 		if(isWIFI && ((WebNet.IsMobileNet(XVal.context))||(WebNet.IsWIFI(XVal.context)))){
		 			UpdateGetInfo getInfo=new UpdateGetInfo();
		 			DRemberValue.listInfo=null;
		 			DRemberValue.listInfo=getInfo.getInfo(XGameValue.GameGindex);
		 			// With a non-empty update list, type 1 asks the server for the current
		 			// version; any other type is marked for update at once.
		 			if(DRemberValue.listInfo!=null && DRemberValue.listInfo.size()!=0){
		 				if(DRemberValue.type==1){
		 					DRemberValue.needUp=2;
		 					String url="http://www.gamecenter.example/interapi/indiePack/v1/serial/get_game_info?gindex="+XGameValue.GameGindex+"&client_type=2&pack_type=1";
		 					String result=OWeb.GetUrl(url);
		 					 // A null or empty reply returns with needUp left at 2, set just
		 					 // above.
		 					 if(result==null || result.equals("")) return;
		 					try {
		 						 JSONObject object=new JSONObject(result); 
		 	 					 int status=object.optInt("status");
		 	 					 if(status == 1){
		 	 						 JSONObject objectData=object.getJSONObject("data");
		 	 						 JSONObject objectGame=objectData.getJSONObject("game_info");
		 	 						 Integer newVer=objectGame.getInt("version");
		 	 						 int locVer=SPUtils.get(XVal.context, "dabver",0);
		 	 						 // A stored version of 0 never triggers an update. A local
		 	 						 // version of 5 against a server version of 7 sets needUp to 1
		 	 						 // and isWIFIAutoUp to true; 7 against 7 gives needUp 2.
		 	 						 if(locVer != 0 && locVer<newVer ){
		 	 							 DRemberValue.needUp=1;
		 	 							 DRemberValue.isWIFIAutoUp=true;
		 	 						 }else {
		 	 							 DRemberValue.needUp=2;
		 	 						 }
		 	 					 }else {
		 	 						 	DRemberValue.needUp=2;
		 	 					 }
		 					}catch (JSONException e) {
		 						e.printStackTrace();
		 					}catch (OutOfMemoryError e) {
		 						e.printStackTrace();
							}
		 				}else {
		 					DRemberValue.needUp=1;
		 					DRemberValue.isWIFIAutoUp=true;
			   			}
		 				
		 			}
		 		}	
		    	}
		  }
 }
 
	
}
