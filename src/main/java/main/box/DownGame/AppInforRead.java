/*
 * Runs two background loads and exposes their progress as static flags and listeners.
 * LoadLocalGame reads the saved game and download lists, builds the download pool, starts its
 * tasks, then sets localGameOver and notifies lgEvent. LoadOrgConfigFromNet fetches the web config
 * only when mobile data or Wi-Fi is up, then sets IsOrgConLOadOver.
 */
package main.box.DownGame;

import android.content.Context;

import main.box.data.DRemberValue;
import main.rbrs.OWeb;

public class AppInforRead {

	public static boolean TypeIsloadOver = false;
	public static boolean localGameOver = false;
	/**
	 * 网络配置是否加载完毕
	 */
	public static boolean IsOrgConLOadOver = false;
	static localGameOverEvent lgEvent;

	public static void SetLocalGameEvent(localGameOverEvent listener) {
		lgEvent = listener;
	}

	public interface localGameOverEvent {
		void OnLocalGame();
	}

	public static void LoadLocalGame() {
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {

				DRemberValue.MakerGameList();
				DRemberValue.ReadNewDownOverList();
				
				DRemberValue.ReadNewDownList();

				DRemberValue.dService.dwonMulControl.MakeDownPool();
				DRemberValue.dService.dwonMulControl.StartDownTask();
				localGameOver = true;
				// Runs on the worker thread, and only if a listener was registered before this
				// point.
				if (lgEvent != null) {
					lgEvent.OnLocalGame();
				}
			}
		}).start();

	}

	public static void LoadOrgConfigFromNet(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (WebNet.IsMobileNet(context) == false
							&& WebNet.IsWIFI(context) == false) {

					} else {
						String url = "http://api.gamebox.example/m/cfg.php?device=android&andriod_ver=2";
						String temp = OWeb.GetUrl(url);
						if (temp != null) {
							DWebConfig.Init(temp);
							DRemberValue.HaveWeb = true;
						} else {
							DRemberValue.HaveWeb = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Raised after the try, so it is set even when offline, when the fetch returns
				// null or when an exception is thrown.
				IsOrgConLOadOver = true;
			}
		}).start();

	}

	public static loadOver lOver;

	public static void SetOnOverEvent(loadOver listener) {
		lOver = listener;

	}

	public interface loadOver {
		void OnFirstOver();

		void OnAllGame();
	}

}
