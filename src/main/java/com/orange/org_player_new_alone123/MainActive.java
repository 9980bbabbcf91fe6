/*
 * Launch screen that prepares shared game state and then hands off to OrgPlayerActivity. onCreate
 * runs only when this activity is the task root. It sets up a fullscreen landscape window and
 * fills the static holders DRemberValue and XGameValue with the context, device metrics, the file
 * directory and the guid. When packSizeType is 0 it also restarts the download service and binds
 * to it. It then runs mcheckFile, which repairs local files and calls startGame. startGame
 * prepares the game data files and the resource map before starting the player. The static
 * notification and storage helpers depend on BoxContext and nManager, which onCreate assigns.
 */
package com.orange.org_player_new_alone123;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.orange.org_player_new_alone442885.R;
import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XVal;

import game.update.CheckUpService;

import java.io.File;

import main.box.DownGame.DDownOverData;
import main.box.DownGame.DownService;
import main.box.data.DDeviceInfor;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.disanfang.mTast;
import main.rbrs.OStreamToRes;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

@SuppressWarnings("unused")
public class MainActive extends Activity {

	/**
	 * Publishes the bound DownService both in the dService field and in DRemberValue.dService, and
	 * clears only the field when the service disconnects.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			dService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			dService = ((DownService.TBinder) service).getService();
			DRemberValue.dService = dService;
		}
	};
	private Intent serviceIntent;
	private DownService dService;
	/**
	 * Copied into DRemberValue.guid in onCreate; initFileOge later writes it into the
	 * DDownOverData record.
	 */
	public final String guid = "26911c7b141f4e235a757f1eb23a708d";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second launch into an existing task, for example through the notification's
		// PendingIntent, finishes at once instead of reinitialising the shared statics.
		if (!isTaskRoot()) {
			finish();
		} else {
			System.out.println("MainActive.onCreate()");
			// BoxContext must be set before Resolution runs, because Resolution reads display
			// density through it.
			DRemberValue.BoxContext = this;
			XGameValue.allActivities.add(this);
			XVal.context = this;
			if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
				this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			// 屏幕常亮
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 禁止锁屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
			// Android requires window features to be requested before setContentView, so this call
			// must stay above the next line.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);
			DRemberValue.BoxInit();
			TCAgent.init(this, DRemberValue.TD_APP_ID, DRemberValue.TD_CHANNEL_ID);
			TCAgent.onEvent(this, DRemberValue.gameName, "开始游戏");
			try {
				TCAgent.onEvent(this, DRemberValue.gameName,
						"运行版本:" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				System.out.println(e.toString());
			}
			Resolution();
			if (DRemberValue.packSizeType == 0) {
				// nManager is only assigned on this branch, so SShowNotification depends on
				// packSizeType being 0 at startup.
				nManager = (NotificationManager) DRemberValue.BoxContext.getSystemService(Context.NOTIFICATION_SERVICE);
				this.stopCheckService();
				this.startServer();
			}
			DRemberValue.guid = guid;
			this.initFileD();
			DRemberValue.gameSuatus = 1;
			// Last step of onCreate: mcheckFile ends by calling startGame, which needs the paths
			// and type set above.
			this.mcheckFile("");
		}
	}

	/**
	 * Stops CheckUpService, matched by its action suffix "check" and this package, then cancels
	 * notification id 123; a failure in either step is swallowed separately.
	 */
	private void stopCheckService() {
		if (DRemberValue.packSizeType == 0) {
			try {
				Intent inte = new Intent(XVal.context, CheckUpService.class);
				inte.setAction(DRemberValue.upServerAction + "check");
				inte.setPackage(this.getPackageName());
				this.stopService(inte);
			} catch (Exception e) {
				System.out.println("stop ckeck service faild");
			}

			try {
				NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
				notificationManager.cancel(123);
			} catch (Exception e) {

			}
		}

	}

	private void startServer() {
		/*** DownService start **/
		serviceIntent = new Intent(this, DownService.class);
		// Binding with BIND_AUTO_CREATE creates the service, and the following startService keeps
		// it alive after onDestroy unbinds.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		startService(serviceIntent);
		/*** DownService end ***/
	}
	private void initFileD(){
		Context cont = getApplicationContext();
		
		XGameValue.fileurl = cont.getFilesDir().getPath();
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// The visible frame's top is the space taken by the status bar, and its height is what
		// remains; the values are refreshed on every focus change, so device must already exist
		// from Resolution.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		DRemberValue.device.statusHeight = frame.top;
		DRemberValue.device.screenHeight = frame.height();

		// A quick calculation of the height of the status bar

	}

	/**
	 * Rounds to the nearest pixel: 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, truncated to
	 * 21. Returns 0 while BoxContext is unset.
	 */
	public static int dipTopx(float dpValue) {
		if (DRemberValue.BoxContext == null) {
			return 0;
		} else {
			final float scale = DRemberValue.BoxContext.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
	}

	public void Resolution() {

		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();
		DRemberValue.device = new DDeviceInfor(this);
		DRemberValue.device.GetPhoneModel();
		// The display width goes into device.height and the height into device.width; the
		// frontSize thresholds below test the latter.
		DRemberValue.device.height = width;
		DRemberValue.device.width = height;
		final float scale = DRemberValue.BoxContext.getResources().getDisplayMetrics().density;
		// Every branch sets 12, so any width of 320 or more, or from 1 to 240, yields 12. Widths
		// 241–319 or 0 and below leave frontSize unchanged.
		if (DRemberValue.device.width >= 1080) {
			DRemberValue.device.frontSize = 12;
		} else if (DRemberValue.device.width >= 720) {
			DRemberValue.device.frontSize = 12;
		} else if (DRemberValue.device.width >= 540) {
			DRemberValue.device.frontSize = 12;
		} else if (DRemberValue.device.width >= 400) {
			DRemberValue.device.frontSize = 12;
		} else if (DRemberValue.device.width >= 320) {
			DRemberValue.device.frontSize = 12;
		} else if (DRemberValue.device.width > 0 && DRemberValue.device.width <= 240) {
			DRemberValue.device.frontSize = 12;
		}
	}

	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	/**
	 * Returns 0 to let startGame continue, or 1 after showing the low-space dialog, in which case
	 * startGame launches nothing.
	 */
	private int initFileOge() {
		int isError = 0;
		String GamePathOge = DRemberValue.PathBase + "game.oge";
		String MapPathOge = DRemberValue.PathBase + "map.oge";
		boolean isCopy = new File(GamePathOge).exists() && new File(MapPathOge).exists();

		if (isCopy) {
			// Both .oge files already exist, so the stored type is reused, with 2 as the default.
			DRemberValue.type = (Integer) SPUtils.get(this, "type", 2);
		} else {
			// getSDAvailableSize returns 0 when StatFs fails, so a failure also leads to this
			// dialog. With 4096-byte blocks, 5120 free blocks give exactly 20971520 bytes, which
			// is not below the threshold and passes.
			if (getSDAvailableSize() < 20971520) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("检测到SD卡空间不足，请手动释放");
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActive.this.finish();
						// Confirming ends the whole process, not just this activity.
						System.exit(0);
					}
				});
				builder.create().show();
				return 1;
			}
			OWRFile.oneCopyAssets("game/game.oge", GamePathOge);
			OWRFile.oneCopyAssets("game/map.oge", MapPathOge);

			// Deletes any game.in left under PathBase when fresh copies are made.
			File file = new File(DRemberValue.PathBase + "game.in");
			if (file.exists()) {
				try {
					file.delete();
				} catch (Exception e) {
					System.out.println("AloneUpdateNew.up() del");
				}
			}
			SPUtils.put(this, "type", 2);
			DRemberValue.type = 2;

		}
		// GameGindex must already have been set by startGame for this path to resolve. The
		// recorded size is game.oge's length truncated to int.
		if (!new File(DRemberValue.upPathBase + XGameValue.GameGindex + "/game.in").exists()) {
			Long l = new File(GamePathOge).length();
			int size = l.intValue();
			DDownOverData dDownOverData = new DDownOverData(DRemberValue.guid, 0, size,
					DRemberValue.upPathBase + XGameValue.GameGindex + "/");
			dDownOverData.WriteDownOverFile();
		}
		return isError;

	}

	public void startGame() {
		System.gc();
		XGameValue.GamePath = DRemberValue.PathBase;
		XGameValue.GameName = DRemberValue.gameName;
		XGameValue.GameGindex = Integer.valueOf(DRemberValue.gindex);
		int isError = 0;
		// Only packSizeType 0 copies assets; for other types isError stays 0 and launch proceeds.
		if (DRemberValue.packSizeType == 0) {
			isError = this.initFileOge();
		}
		if (isError == 0) {
			XGameValue.resMap.clear();
			DRemberValue.setSouce();
			XGameValue.resMap.clear();
			// The cleared map is replaced by the source's resFiles, so later clears affect that
			// shared map.
			XGameValue.resMap = DRemberValue.source.resFiles;
			XGameValue.stos = new OStreamToRes();
			XGameValue.isNew = true;
			// Forwards the incoming "ss" extra, or -1 when absent, to the player.
			int ss = this.getIntent().getIntExtra("ss", -1);
			Intent intent = new Intent();
			intent.putExtra("ss", ss);
			intent.setClass(this, OrgPlayerActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * Static, so mcheckFile can dismiss a dialog that an earlier instance left open.
	 */
	static private ProgressDialog progressDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the service is only bound when startServer() ran
		if (serviceIntent != null) {
			unbindService(serviceConnection);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK means the key does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void mcheckFile(String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		boolean io = MyUtils.checkLocalFile(this);
		boolean back = MyUtils.checkLocalFileByBack(this);
		if (!io || !back) {
			String error = "";
			// Result codes 1 and 2 show "restored", 4 shows "reset", and any other code shows no
			// toast.
			int e = MyUtils.wtirefileOverride();
			if (e == 1 || e == 2) {
				error = "发现本地文件损坏 已恢复";

			} else if (e == 4) {
				error = "发现本地文件损坏 已重置";

			}
			if (!"".equals(error)) {
				mTast.showToast(this, error);
			}
		}
		// When the back-up check failed, the override is run again even if it already ran above.
		if (!back) {
			MyUtils.wtirefileOverride();
		}
		this.startGame();
	}

	private void initDialig() {
		// A spinner the user cannot dismiss; it stays until mcheckFile dismisses the static
		// reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("橙光游戏中心");
		progressDialog.setMessage("登录中...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	public static NotificationManager nManager;

	/**
	 * Builds a progress notification whose id is the game index, so each game replaces its own
	 * entry. Tapping it reopens this activity with type 0 and the gindex.
	 */
	public static void SShowNotification(int pgindex, String name, int progress, String proText, int type) {

		Notification notification = new Notification(R.drawable.ic_launcher, "橙光游戏中心", System.currentTimeMillis());
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(DRemberValue.BoxContext);
		nBuilder.setSmallIcon(R.drawable.ic_launcher);
		nBuilder.setContentTitle(name);
		// A leading "1" is stripped, so "1abc" shows "abc" and "abc" shows "abc". An empty proText
		// throws StringIndexOutOfBoundsException here.
		String contentText = proText.substring(0, 1);
		if (contentText.equals("1")) {
			contentText = proText.substring(1);
		} else {
			contentText = proText;
		}
		nBuilder.setContentText(contentText);
		nBuilder.setWhen(System.currentTimeMillis());
		if (type == 2) {
			nBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		}
		if (type == 1) {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		} else if (type == 2) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		// Progress runs on a scale of 0 to 100, and progress is shown as a fraction of it.
		nBuilder.setProgress(0x64, progress, false);
		Intent intent = new Intent();
		intent.setClass(DRemberValue.BoxContext, MainActive.class);
		intent.putExtra("type", 0);
		intent.putExtra("gindex", pgindex);
		PendingIntent pedingIntent = PendingIntent.getActivity(DRemberValue.BoxContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		nBuilder.setContentIntent(pedingIntent);
		// The built notification replaces the one created at the top of the method.
		notification = nBuilder.build();
		nManager.notify(pgindex, notification);

		if (type == 2) {
			// Type 2 adds vibration and sound above and also sets IsGameList.
			DRemberValue.IsGameList = true;
			if (DRemberValue.TagIndex == 2) {
			}
		}

	}

	/**
	 * 获取SD卡总大小
	 * 
	 * @return long
	 */
	public static long getSDTotalSize() {
		// Measures the external storage root, unlike getSDAvailableSize, which measures PathBase.
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}

	/**
	 * 获取SD卡可用大小
	 * 
	 * @return long
	 */
	public static long getSDAvailableSize() {
		long usize = 0;
		try {
			File path = new File(DRemberValue.PathBase);
			if (!path.exists()) {
				// Creates PathBase first so that StatFs has an existing path to query.
				path.mkdirs();
			}
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			usize = blockSize * availableBlocks;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usize;
	}

	/**
	 * These match the platform values for sensor landscape orientation and the Gingerbread API
	 * level, and onCreate uses both.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	public static final int ANDROID_BUILD_GINGERBREAD = 9;

}
