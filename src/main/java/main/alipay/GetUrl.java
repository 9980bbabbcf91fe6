/*
 * Fetches the feedback address on a background thread, then signals the handler with 3002 if the
 * lookup returned 0, and with 404 otherwise.
 */
package main.alipay;

import android.os.Handler;

import main.zhangyue.MyUtils;

public class GetUrl {
	// 获取反馈地址
	public static void getUrl(final Handler mhandler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int code = MyUtils.getURlByServer();
				if (code == 0) {
					mhandler.sendEmptyMessage(3002);
				} else {
					mhandler.sendEmptyMessage(404);
				}
			}
		}).start();
	}
}
