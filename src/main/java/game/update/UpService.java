/*
 * Runs the update check on a worker thread through the UpdateForAlone instance shared in
 * DRemberValue. onCreate loads the last update type and the external listener. Each text update is
 * stored in DRemberValue.laString and laString and then passed to that listener. The text 开始游戏
 * also sets "upover" in preferences.
 */
package game.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import meltera.rt.XVal;

import game.update.MyDownLoadTextTip.onTextChangeListener;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;

public class UpService extends Service{

	public UpdateForAlone alone;
	public String laString;
	public static int type;
	public onTextChangeListener changeListener;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		type=Integer.valueOf(SPUtils.get(XVal.context, "lasttype", 0));
		// The updater is created only once, so later service starts reuse the same shared
		// instance.
		if (DRemberValue.alone==null) {
			DRemberValue.alone=new UpdateForAlone(XVal.context);
		}
		alone=DRemberValue.alone;
		changeListener = DRemberValue.listener;//关联外部
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				//调用检测
				if (DRemberValue.alone.sChangeListener!=null) {
					DRemberValue.alone.setListener(new onTextChangeListener() {
						@Override
						public void onTextChange(String mText, int color) {
							DRemberValue.laString=mText;
							if(mText.equals("开始游戏")){
								SPUtils.put(XVal.context, "upover",1);
							}
							laString=mText;
							if (changeListener!=null) {
								changeListener.onTextChange(mText, color);
							}
						}
					});
				}else{
					DRemberValue.alone.startCheckForUpdate(new onTextChangeListener() {
						@Override
						public void onTextChange(String mText, int color) {
							System.out.println("ds:"+mText);
							DRemberValue.laString=mText;
							if(mText.equals("开始游戏")){
								SPUtils.put(XVal.context, "upover",1);
							}
							laString=mText;
							if (changeListener!=null) {
								changeListener.onTextChange(mText, color);
							}
						}
					},type);
				}
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Failures while stopping are printed rather than thrown, so super.onDestroy still runs.
		try {
			DRemberValue.alone.stopServer();
		} catch (Exception e) {
			System.out.println("server onDestroy:"+e.toString());
		}
		super.onDestroy();
	}
}
