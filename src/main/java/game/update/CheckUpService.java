/*
 * Runs a background update check and posts a notification when the server reports a new package.
 * onStartCommand copies the intent extras into fields and starts one worker thread, which calls
 * checkWeb at once and then again every 12 hours. checkWeb fetches the serial info as JSON and,
 * depending on type and the local version, builds a "name (size)" label for shouUn. shouUn posts
 * the notification, sets DRemberValue.ishaveUp, and stops the service unless the effective game
 * status is 4. The fields are written on the main thread and read by the worker on its next check.
 */
package game.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.orange.org_player_new_alone123.MainActive;
import com.orange.org_player_new_alone442885.R;

import main.box.data.DRemberValue;
import main.rbrs.OWeb;

import org.json.JSONObject;

public class CheckUpService extends Service {

	private long time;
	private String upServerAction;
	private String name;
	private int gindex;
	private int ver,type,gameSuatus;
	private int localVer;
	private Thread check;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Cleared on every creation so that a true value from an earlier run does not linger; only
		// shouUn sets it back to true.
		DRemberValue.ishaveUp=false;
		name=getResources().getString(R.string.app_name);
		gindex=Integer.valueOf(getResources().getString(R.string.org_gindex));
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start overwrites these fields, and the running thread uses the new values on its
		// next check. The defaults are type 2, version 0 and status 4.
		upServerAction = intent.getStringExtra("upAction");
		type=intent.getIntExtra("type", 2);
		ver=intent.getIntExtra("ver", 0);
		gameSuatus=intent.getIntExtra("gameStutas", 4);
		// Only one polling thread exists per service instance, so repeated starts only refresh the
		// extras.
		if(check==null){
			check=new Thread(new runCheck());
			check.start();
		}
		// If the process is killed, the system restarts the service and delivers the last intent
		// again, so the extras are restored.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		// The interrupt wakes the thread out of its sleep, and run returns from the
		// InterruptedException handler.
		if(check!=null)check.interrupt();
		super.onDestroy();
	}
	class runCheck implements Runnable{
		public runCheck(){}
		@Override
		public void run() {
			// 首次立即检测，之后每 12 小时检测一次，每 10 分钟醒来判断
			while (true) {
				long currentTimeMillis = System.currentTimeMillis();
				// A time of 0 means no check has run yet, so the first pass checks immediately.
				if (time == 0) {
					time =currentTimeMillis;
					checkWeb();
				} else {
					// The thread only looks at the clock every 10 minutes. A check due at T+12h
					// therefore runs at the first wake-up at or after that moment, up to one sleep
					// interval late.
					if (currentTimeMillis - time >= 43200000) {
						time = currentTimeMillis;
						checkWeb();
					}
				}
				try {
					Thread.sleep(600000);
				} catch (InterruptedException e) {
					return;
				}
				
			}
		}
		
	}
	private void checkWeb(){
		String url="http://www.game-portal.example/interapi/indiePack/v1/"
				+ "serial/get_serial_info?gindex="+gindex+"&client_type=2"
						+ "&pack_type=1";
		String bisic=OWeb.GetUrl(url);
		if(bisic!=null&&!bisic.equals("")){
			try {
				JSONObject object=new JSONObject(bisic);
				int optInt = object.optInt("status");
				if(optInt==1){
					// For any type other than 1, a notification is shown whenever status is 1,
					// without comparing versions.
					if(type!=1){
						JSONObject objectInf=object.optJSONObject("data").optJSONObject("serial_info");
						String serialName=objectInf.optString("serial_name");
						// The size arrives as a string. A non-numeric value throws here and is
						// swallowed below, so no notification is posted.
						Integer size=Integer.valueOf(objectInf.optString("size"));
						long zengliang2 = DRemberValue.getZengliang(size);
						// Integer division truncates. For example, 5,767,168 bytes shows as 5MB,
						// and anything up to and including exactly 1,048,576 bytes gets the "less
						// than 1MB" label.
						String zengliang=zengliang2>1024*1024?
								(zengliang2/1024/1024)+"MB":"小于1MB";
						shouUn(serialName+"("+zengliang+")");
					}else{
						Integer version=Integer.valueOf(object.optJSONObject("data")
								.optJSONObject("game_info").optString("version"));
						this.localVer=ver;
						System.out.println("localVer:"+this.localVer+":version:"+version);
						
						// A local version of 2 or 3 always notifies, and 0 never does. Any other
						// value notifies only when the server version is larger, for example local
						// 5 against server 7.
						if(localVer==2||localVer==3){
							jisuanAndShow(object);
						}else{
							if (localVer != 0) {
								if(localVer<version){
									jisuanAndShow(object);
								}
							}
						}
					}
				}
			} catch (OutOfMemoryError e) {
			}catch (Exception e) {
			}
			
		}
	}
	
	private void jisuanAndShow(JSONObject object) {
		JSONObject objectInf=object.optJSONObject("data").optJSONObject("serial_info");
		String serialName=objectInf.optString("serial_name");
		Integer size=Integer.valueOf(objectInf.optString("size"));
		long zengliang2 = DRemberValue.getZengliang(size);
		String zengliang=zengliang2>1024*1024?
				zengliang2/1024/1024+"MB":"小于1MB";
		shouUn(serialName+"("+zengliang+")");
	}

	/**
	 * The notification opens an activity when the status is 4 and sends a broadcast otherwise.
	 * Fixed request code 0 and notification id 123 mean each new notice replaces the previous one.
	 */
	@SuppressLint("NewApi")
	private void shouUn(String wenben) {//显示更新通知
		String sString="有更新了:"+wenben;
		NotificationManager notificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent();
		
		// A status of -1 from the intent means the global DRemberValue.gameSuatus is used instead.
		int tmpeStatus=gameSuatus==-1?DRemberValue.gameSuatus:gameSuatus;
		
		System.out.println("tmpeStatus:"+tmpeStatus);
		PendingIntent contentIntent = null;
		if(tmpeStatus!=4){
			// 点击通知时发送广播
			notificationIntent.setAction(upServerAction+"MupReceiver");
			contentIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, 0);
		}else{
			notificationIntent.setClass(this, MainActive.class);
			notificationIntent.putExtra("ss", 1);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		}
		DRemberValue.ishaveUp=true;
		Notification notification = new Notification(R.drawable.ic_launcher, 
				sString, System.currentTimeMillis());
		notification.setLatestEventInfo(this,name,sString, contentIntent);
		notificationManager.notify(123, notification);
		// stopService leads to onDestroy, which interrupts this worker thread, so polling ends
		// after this notice.
		if(tmpeStatus!=4){//停止本服务
			Intent inte=new Intent(this,CheckUpService.class);
			inte.setAction(upServerAction+"check");
			inte.setPackage(getPackageName());
			stopService(inte);
		}
	}
}
