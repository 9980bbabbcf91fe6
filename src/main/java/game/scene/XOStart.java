/*
 * Entry scene that prepares the shared logic and canvas, restores saved purchases, and decides
 * which scene comes next. On the very first launch it shows a start image until a touch, or a key
 * on TV. It records that launch with a marker file so later launches skip the image. Once, per the
 * DRemberValue.isstartcheckApkUp flag, it starts a background version check. If the server reports
 * a newer version, the check shows an update dialog on the UI thread.
 */
package game.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.orange.org_player_new_alone442885.R;
import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.canvas.CMain;
import game.data.DSaveFile;
import game.interpreter.IMain;
import game.order.GamePay;
import game.update.CheckApkUpdate;
import game.update.DownloadApp;

import java.io.File;
import java.io.IOException;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XOStart extends SBase 
{
	/**
	 * Creates XGameValue.logic and canvas only when they are absent, so existing ones are reused.
	 */
	public void Init()
	{
		if (XGameValue.logic == null)
		{
			XGameValue.logic = new IMain();
		}
		
		if (XGameValue.canvas == null)
		{
			XGameValue.canvas = new CMain();
		}
		String filepath = "";
		if(XVal.isTV){
			filepath = "system/game_start_tv.jpg";
		}else{
			filepath = "system/game_start.jpg";
		}		
		// The flag is set before posting, so later Init calls skip the check. The work starts on
		// the UI thread so that cheackApkUp can build its Handler there.
		if(!DRemberValue.isstartcheckApkUp){
			DRemberValue.isstartcheckApkUp = true;// 保证只检测 一次
			//打开检测apk版本的弹框
			((OrgPlayerActivity)XVal.context).runOnUiThread(new cheackApkUp());
		}
		DRemberValue.issave=false;
		RecoryBuy();
		// If the marker file is missing, this is treated as the first launch. The file is created
		// right after the image is set up, so only that launch shows it.
		if (!new File(DRemberValue.PathBase+"gfirst.oge").exists())
		{
			// 如果第一次打开LOGO图
			statr = new XSprite(OBitmap.LoadBitmapAssets(XVal.context.getResources(),filepath));
			statr.x = 0;
			statr.y = 0;
			IsStart = true;		

			// 标记一下游戏
			try
			{
				new File(DRemberValue.PathBase+"gfirst.oge").createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * 记忆已经购买的东西
	 */
	private void RecoryBuy() {
		// Reads the saved purchase JSON, an object whose "array" holds key/value entries, and
		// replays each purchase into GamePay. An empty file leaves nothing restored.
		try
		{
			String loadFile = MyUtils.ReadFile();
			if (loadFile.equals(""))
			{
				System.out.println("load locall file is null");
				
			}
			else
			{
				JSONObject obj2 = new JSONObject(loadFile);

				// 取出array数组
				JSONArray array2 = obj2.getJSONArray("array");
				
				JSONArray arry = array2;
				for (int i = 0; i < arry.length(); i++)
				{
					JSONObject obj_sub = (JSONObject) arry.getJSONObject(i);
					int key =obj_sub.getInt("key");
					int value=Integer.parseInt(obj_sub.getString("value"));
					// A value of 1 is recorded as a single purchase and a value above 1 as a
					// purchase with that count. Zero or negative values are skipped.
					if(value>0){
						if(value==1){
							GamePay.buySuccess(key);
						}else if(value>1){
							GamePay.buySuccess(key,value);
						}
						
					}
					
					
				}
	
			}

		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
		}
		
	}

	/**
	 * True only while the first-launch image is shown; update waits for input before choosing a
	 * scene.
	 */
	boolean IsStart;
	// 更新	
	public void update()
	{
		// If the start image is not shown, the next scene is chosen on the first update call.
		if (IsStart)
		{		
			
			if(!XVal.isTV){
				if (XInput.OnTouchDown)
				{
					this.dispose();
					IsStart = false;
				}
			}else{
				// 如果是电视端
				if (XInput.OnTouchKey_1||XInput.OnTouchEnterKey)
				{
					// Clears the keys so the same press is not seen again by the scene that
					// follows.
					XInput.clearAllKey();
					this.dispose();
					IsStart = false;
				}
			}
			
		}
		else
		{

			// After a package update, saved data is loaded and the game scene is entered directly,
			// bypassing title and story settings.
			if (DRemberValue.update)
			{
				DRemberValue.update = false;
				DSaveFile.LoadData();
				TCAgent.onEvent(XVal.context, DRemberValue.gameName,"更新大包后进入游戏");
				XVal.scene = new XSGame();
				
				
			}
			else
			{
				// With SkipTitle set, the scene jumps to the configured start story and goes
				// straight into the game. Otherwise it opens the title scene.
				if (XGameValue.data.System.SkipTitle)
				{					
					try
					{
					// Any failure to fade out the message box is only printed, so the jump to the
					// start story still happens.
					XGameValue.canvas.message.MsgboxFadeOut();
					}catch(Exception ex)
					{
						System.out.println("XSTitle init():" + ex.toString());						
					}
					XGameValue.logic.JumpStory(XGameValue.data.System.StartStoryId);
					XVal.scene = new XSGame();
					
				}
				else
				{
					XVal.scene = new XSTitle(true);

				}
			}
		}
	}
	
	// 释放
	public void dispose()
	{
		// statr is only set on the first launch, so errors here are caught and logged rather than
		// thrown.
		try{
			statr.dispose();
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("WEB",ex.toString());
		}
	}

	XSprite statr;

	XButton oButton;
	/**
	 * Posted to the UI thread. The network request and JSON parsing run on a new worker thread,
	 * and the dialog is posted back through the Handler.
	 */
	private class cheackApkUp implements Runnable{

		@Override
		public void run() {
			// Created on the UI thread, so posts from the worker thread run there, where a dialog
			// may be shown.
			final Handler handler = new Handler();
			new Thread(new Runnable() {	
				@Override
				public void run() {
					PackageManager manager =XVal.context.getPackageManager();
					PackageInfo packageInfo;
					try {
						packageInfo = manager.getPackageInfo(XVal.context.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return;
					}
					String version = packageInfo.versionName;
					String urlString = "http://www.gameportal.example/interapi/indiePack/v1/serial/get_pack_version_info?pack_catalog="+DRemberValue.apkname+"&client_ver="+version+"&client_type=4";
					String data = OWeb.GetUrl(urlString);
					// An empty or null reply, a status other than 1, or an empty client_ver ends
					// the check quietly.
					if(data!=null&&!data.equals("")){
						try {
							JSONObject json = new JSONObject(data);
							int status = json.optInt("status");
							if(status==1){
								
								JSONObject result = json.optJSONObject("data");
								JSONObject version_info = result.optJSONObject("version_info");
								String force_switch = version_info.optString("force_switch");
								String down_url = version_info.optString("down_url");
								String client_ver = version_info.optString("client_ver");
								if(client_ver==null||client_ver.equals("")){
									return;
								}
								// Compares dotted versions segment by segment, left to right.
								// Server 1.3.0 against local 1.2.9 needs an update at the second
								// segment. Server 1.2 against local 1.10 stops there with no
								// update, since 2 < 10.
								String[] clientVerInt = client_ver.split("\\.");
								String[] localVerInt = version.split("\\.");
								boolean isneedUp = false;
								for(int i=0;i<clientVerInt.length;i++){
									int clientTemp = Integer.valueOf(clientVerInt[i]);
									// A local segment that does not exist counts as 0, so server
									// 1.2.1 against local 1.2 needs an update.
									int locaTemp = i < localVerInt.length ? Integer.valueOf(localVerInt[i]) : 0;
									if(clientTemp>locaTemp){
										isneedUp = true;
										break;
									}
									// 本地版本的这一段更高时不再比较后面的段
									if(clientTemp<locaTemp){
										break;
									}
								}
								if(isneedUp){
									String tip = version_info.optString("tip");
									JSONArray update_tips = version_info.optJSONArray("update_tips");
									String add_time = version_info.optString("add_time");
									String content = version_info.optString("content");
									String title = version_info.optString("title");
									String[] tips = new String[update_tips.length()];
									for(int j=0;j<update_tips.length();j++){
										String tip2 = update_tips.optString(j);
										tips[j] = tip2;
									}
									CheckApkUpdate apkUpdate= new CheckApkUpdate(force_switch, tip, tips, down_url, add_time, content, title,handler);
									// The installed version name is passed along so the dialog's
									// analytics events can include it.
									handler.post(new tipUpApk(apkUpdate, handler, version));
																	
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				}
			}).start();
		}	
	}
	/**
	 * Shows a non-cancellable update dialog. Confirming starts the download, and declining exits
	 * the game when force_switch is "1".
	 */
	private class tipUpApk implements Runnable{
		private AlertDialog alertDialog;
		private CheckApkUpdate apkUpdate ;
		private Handler handler;
		private String versionName;
		public tipUpApk(CheckApkUpdate apkUpdate,Handler handler,String versionName){
			this.apkUpdate = apkUpdate;
			this.handler = handler;
			this.versionName=versionName;
		}
		@Override
		public void run() {
			// The resource array supplies the title, the fallback message, and the confirm and
			// decline labels, at indexes 0 to 3.
			String[] strings = XVal.context.getResources().getStringArray(R.array.upapkdiaolgtext);
			String content = apkUpdate.getContent();
			if(content==null||content.equals("")){
				content = strings[1];
			}
			alertDialog = new AlertDialog.Builder(XVal.context)            
		    .setTitle(strings[0]).setMessage(content)
		    .setCancelable(false)		             
		    .setPositiveButton(strings[2],new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					// Sets the web flag before DownloadApp fetches the package from down_url.
					DRemberValue.HaveWeb = true;
					DownloadApp download = new DownloadApp(XVal.context, handler);
					download.downloadapk(apkUpdate.getDown_url());
					TCAgent.onEvent(XVal.context, DRemberValue.gameName,"apk检测更新时用户确定更新，本地版本："+versionName);
				}
			}).setNegativeButton(strings[3],new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					// Only the exact string "1" forces an exit; any other value lets play continue
					// after the event is recorded.
					if(apkUpdate.getForce_switch().equals("1")){
						TCAgent.onEvent(XVal.context, DRemberValue.gameName,"apk检测更新时用户取消更新，当前版本要求强制更新即将退出，本地版本："+versionName);
						((OrgPlayerActivity)XVal.context).ExitGame();
					}else{
						TCAgent.onEvent(XVal.context, DRemberValue.gameName,"apk检测更新时用户取消更新，当前版本不要求强制更新继续游戏，本地版本："+versionName);
					}
				}
			}).show();
		}
		
	}
}
