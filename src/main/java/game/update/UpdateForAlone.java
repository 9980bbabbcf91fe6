/*
 * Drives the download-or-update screen for a standalone game. startCheckForUpdate must be called
 * first: it persists the type, loads local game info, fetches the remote config and, on success,
 * builds an ADetailGindex. That object reports progress through a MyDownLoadTextTip, whose text is
 * mirrored into the static tv_show and forwarded to the caller's listener. updateForPager then
 * starts a download or an update depending on the flag ADetailGindex reports back. stopServer and
 * startServer pause and resume, and stopAndDel also deletes the update directory.
 */
package game.update;

import android.content.Context;
import android.widget.TextView;

import meltera.rt.XVal;

import java.io.File;

import game.update.ADetailGindex.DownOrUpdateLinstener;
import game.update.MyDownLoadTextTip.onTextChangeListener;

import main.box.DownGame.AppInforRead;
import main.box.DownGame.DWebConfig;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

public class UpdateForAlone {
	private Context context;
	/**
	 * Static and shared by all instances; each new instance replaces it.
	 */
	public static TextView tv_show;
	private MyDownLoadTextTip downLoadTextTip;
	private boolean downOrupdate=true;
	private int type;
	public onTextChangeListener sChangeListener;
	private ADetailGindex aDetailGindex;
	private int state=-1;
	public UpdateForAlone(Context context) {
		this.context=context;
		tv_show=new TextView(context);
		// Restores the type saved under "lasttype" by an earlier startCheckForUpdate, defaulting
		// to 0.
		type = Integer.valueOf(SPUtils.get(context, "lasttype", 0));
	}
	public void startCheckForUpdate(onTextChangeListener listener,int type){//调用此方法
		sChangeListener=listener;
		this.type=type;
		SPUtils.put(XVal.context, "lasttype",type);
		initForDown();
	}
	public int getType() {
		return type;
	}
	public void setListener(onTextChangeListener listener){
		sChangeListener=listener;
	}
	private void initForDown() {
		AppInforRead.LoadLocalGame();//加载本地游戏信息
		startCheckBof();
	}
	private void startCheckBof() {
		String str = OWeb.GetUrl("http://api.game-config.example/m/cfg.php?device=android&andriod_ver=2");
		if(str!=null&&!"".equals(str)){
			String bService = DWebConfig.Init(str);
			// An "out" result and an empty response both lead to the same connection-failure text.
			if(bService.equals("out")){
				checkError(2);
			}
			else {
				DRemberValue.HaveWeb = true;
				startCheck();
			}
		}else{
			DRemberValue.HaveWeb = false;
			checkError(0);
		}
	}
	
	private void checkError(int s) {
		switch (s) {
		case 0:
			tv_show.setText("网络连接失败");
			break;
		case 2:
			tv_show.setText("网络连接失败");
			break;
		}
		
	}
	private void startCheck() {
		// state acts as a guard: ADetailGindex is built only once until stopServer resets state to
		// -1.
		if (state == -1) {
			state = 1;
			DRemberValue.dService.dwonMulControl.AutoRegainDwon();//恢复下载
			downLoadTextTip=new MyDownLoadTextTip();
			downLoadTextTip.setText("Loding...");
			downLoadTextTip.SetonTextChangeListener(new onTextChangeListener() {
				@Override
				public void onTextChange(String mText, int color) {
						// Texts containing the points marker are shown as a fixed "needs download"
						// message. DRemberValue.laString and the outer listener still receive the
						// original text.
						if (mText.contains("积分")) {
							tv_show.setText("游戏需要下载");
							tv_show.setTextColor(color);
						}else{
							tv_show.setText(mText);
							tv_show.setTextColor(color);
						}
					DRemberValue.laString=mText;
					if (sChangeListener!=null) {
						sChangeListener.onTextChange(mText, color);
					}
					System.out.println(mText);
				}
			});
			aDetailGindex = new ADetailGindex(context, new DownOrUpdateLinstener() {
					@Override
					public void ischange(boolean down) {
						downOrupdate=down;
						System.out.println("downOrupdate:"+downOrupdate);
					}
				}, downLoadTextTip);
			tv_show.setEnabled(false);
			aDetailGindex.SetMakeLayout(XGameValue.GameGindex);
			aDetailGindex.Init(type);
		}
	}
	public void updateForPager() {
		start();
	}
	private void start() {
		// The flag is saved before the action starts, whichever branch runs.
		SPUtils.put(context, "upstart", 1);//开始点击更新，置1
		// downOrupdate is set by the ischange callback. When it is false, a label reading "start
		// game" still goes to downGame, and any other label runs update.
		if (downOrupdate) {
			//下载
			aDetailGindex.downGame();
		}else {
			String charSequence = tv_show.getText().toString();
			if (charSequence.trim().equals("开始游戏")) {
				aDetailGindex.downGame();
			}else {
				//更新
				aDetailGindex.update();
			}
		}
	}
	/**
	 * If no check has run, aDetailGindex is null and the exception is caught here. state is reset
	 * either way, so the next check rebuilds everything.
	 */
	public void stopServer() {
		try {
			aDetailGindex.PauseDown();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		state=-1;
	}
	public void startServer() {
		aDetailGindex.jixu();
	}
	public void stopAndDel() {
		stopServer();
		// Pauses first, then removes the whole update base directory.
		OWRFile.deleteDir(new File(DRemberValue.upPathBase));
	}
	
}
