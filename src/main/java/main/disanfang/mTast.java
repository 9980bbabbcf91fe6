/*
 * Posts toast display to the main looper so it can be called from any thread. It reuses a single
 * Toast built on the application context and replaces its text for later messages.
 */
package main.disanfang;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 在主线程显示一条提示 */
public class mTast {
	private static Toast toast = null;

	public static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}
}
