/*
 * Reverts the running game from a downloaded update back to the base install. setSwitch copies the
 * update's game.oge over the base copy on a worker thread, while a Handler created on the calling
 * thread shows percent progress. When the handler sees 200, it calls recovery to tear down the
 * running engine state. It then copies map.oge, deletes the update folder and rebuilds the
 * resource lookups before asking the activity to restart. recovery can also be called on its own
 * and then only releases state.
 */
package game.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.orange.org_player_new_alone442885.R;

import meltera.rt.XVal;

import java.io.File;
import java.util.HashMap;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OAudio;
import main.rbrs.OStreamToRes;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class VersionForSwitch {

	/* ----切换回原版----- */
	public void setSwitch(Context context) {
		System.out.println("VersionForSwitch.setSwitch()");
		// Sources sit under upPathBase/<gindex>/, and destinations sit directly under PathBase.
		final String upGameFile = DRemberValue.upPathBase
				+ XGameValue.GameGindex + "/" + "game.oge";
		final String upMapFile = DRemberValue.upPathBase + XGameValue.GameGindex
				+ "/" + "map.oge";
		final String gameDest = DRemberValue.PathBase + "game.oge";
		final String mapDest = DRemberValue.PathBase + "map.oge";
		/* ---进度条 ---- */
		final String title = XVal.context.getResources().getString(
				R.string.loading);
		final String title_baifenbi = XVal.context.getResources().getString(
				R.string.loading_baifenhao);
		// The dialog cannot be cancelled by touch or back, so it stays until the copy reports
		// completion.
		final ProgressDialog proDialog = ProgressDialog.show(XVal.context,
				title, "0" + title_baifenbi);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.setCancelable(false);
		// Handler() binds to the looper of the thread calling setSwitch, so that thread needs one;
		// progress messages from the copy thread are handled there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int speed = msg.what;
				// The copy listener's value becomes the message what: 200 marks completion, and
				// any other value is shown as a percentage.
				if (speed == 200) {// 完成
					proDialog.dismiss();
					// recovery runs before the files change so the engine has released its
					// objects; map.oge is then copied synchronously on this thread, without
					// progress.
					recovery();
					OWRFile.CopySdcardFile(upMapFile, mapDest, null);
					// 递归删除所有的更新文件
					OWRFile.deleteDir(new File(DRemberValue.upPathBase));// 删除更新包文件
					// Emptying both hash maps and pointing GamePath at PathBase makes later
					// lookups resolve to the base files; isNew stays false while stos and resMap
					// are rebuilt through setSouce, then goes back to true.
					DRemberValue.fileHash = new HashMap<>();
					DRemberValue.dirHash = new HashMap<>();
					// 重置
					XGameValue.isNew = false;
					XGameValue.GamePath = DRemberValue.PathBase;
					XGameValue.resMap.clear();
					XGameValue.stos = new OStreamToRes();
					DRemberValue.setSouce();
					XGameValue.resMap.clear();
					XGameValue.resMap = DRemberValue.source.resFiles;
					XGameValue.isNew = true;
					((OrgPlayerActivity) XVal.context).restartHandler
							.sendEmptyMessage(0);
				} else {
					proDialog.setMessage(speed + title_baifenbi);
				}
			};
		};
		// The game.oge copy runs on its own thread so the Handler thread can keep updating the
		// dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {
				OWRFile.CopySdcardFile(upGameFile, gameDest,
						new OWRFile.copyListener() {

							@Override
							public void copyListener(int speed) {
								handler.sendEmptyMessage(speed);
							}
						});
			}
		}).start();
	}

	public void recovery() {
		// ----停止播放消息框文章------//
		try {
			// The message box fade goes through canvas, so it is tried before canvas is disposed;
			// a null canvas or other failure is only logged.
			XGameValue.canvas.message.MsgboxFadeOut();
		} catch (Exception e) {
			System.out.println("尝试消失文章失败:" + e.toString());
		}
		// ----停止播放所有声音------//
		XGameValue.isGaming = false;
		OAudio.StopSE();
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
		// Stores 0 under upover through SPUtils.
		SPUtils.put(XVal.context, "upover", 0);
		DRemberValue.alone = null;
		/* 游戏初始时候的东西 */
		if (XVal.scene != null) {
			XVal.scene.dispose();
			XVal.scene = null;
		}
		if (XGameValue.logic != null) {
			XGameValue.logic.Dispose();
			XGameValue.logic = null;
		}
		if (XGameValue.canvas != null) {
			XGameValue.canvas.Dispose();
			XGameValue.canvas = null;
		}
		if (XGameValue.font != null) {
			XGameValue.font.Dispose();
			XGameValue.font = null;
		}
		if (XGameValue.data != null) {
			XGameValue.data.Dispose();
			XGameValue.data = null;
		}
		if (XGameValue.hotPath != null) {
			XGameValue.hotPath.Dispose();
			XGameValue.hotPath = null;
		}
		if (XGameValue.resMap != null) {
			XGameValue.resMap.clear();
		}
		XGameValue.stos = null;
		XVal.IsUserBitmapFont = false;
		// 回收垃圾-----------------------
		System.gc();
	}

}
