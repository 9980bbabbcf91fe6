/*
 * Downloads an update APK through the system DownloadManager to a fixed external-storage path and
 * starts the installer once the download completes. One downloadapk overload first fetches the
 * remote config and takes the URL from DWebConfig.appInfo[1]; the other uses the URL it is given.
 * Both delete any earlier file, encode the URL with encodeGB, enqueue the request, and register
 * receiver for the completion broadcast. The receiver unregisters itself and calls
 * queryDownloadStatus, which calls install on success. Toast messages go through the supplied
 * Handler, so these methods can run off the UI thread.
 */
package game.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.box.DownGame.DWebConfig;
import main.box.data.DRemberValue;
import main.disanfang.mTast;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

public class DownloadApp {
	/**
	 * install reads the same fixed name, so every download overwrites the one before it.
	 */
	private final String filename = "appUpdate.apk";
	DownloadManager downloadManager;

	SharedPreferences prefs;
	/**
	 * Used both as the public directory passed to DownloadManager and to build the File path, so
	 * both refer to the same location under external storage.
	 */
	private String path = "/orgDownload/";
	private Context context;
	private Handler handler;

	/**
	 * System services come from DRemberValue.BoxContext; the passed context is used only for
	 * toasts.
	 */
	public DownloadApp(Context mcontext, Handler handler) {
		this.context = mcontext;
		this.handler = handler;

		downloadManager = (DownloadManager) DRemberValue.BoxContext
				.getSystemService(DRemberValue.BoxContext.DOWNLOAD_SERVICE);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(DRemberValue.BoxContext);

	}

	public void downloadapk() {
		File file = new File(Environment.getExternalStorageDirectory() + path
				+ filename);
		// Removing the old file first means the name that install opens refers to the new download
		// and not a leftover one.
		if (file.exists())
			file.delete();
		// This only posts a toast and execution continues. The method returns early only when the
		// config fetch below fails.
		if (!DRemberValue.HaveWeb)
			handler.post(new ToastRunnable("网络没有连接"));

		String str = OWeb.GetUrl("http://api.game-config.example/m/cfg.php?device=android&andriod_ver=2");
		DWebConfig.Init(str);
		if (DWebConfig.appInfo==null) {
			handler.post(new ToastRunnable("网络没有连接"));
			return;
		}
		
		// The second entry of the parsed app info holds the APK download URL.
		str=DWebConfig.appInfo[1];
		
		Log.d("gindex",  "xiaoming");

		str=encodeGB(str);

		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(str));
		// Both Wi-Fi and mobile data are allowed, but roaming is not.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);

		request.setAllowedOverRoaming(false);

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type is guessed from the URL's file extension and may be null if the extension
		// is unknown.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(str));
		request.setMimeType(mimeString);

		request.setShowRunningNotification(true);

		request.setVisibleInDownloadsUi(true);

		request.setDestinationInExternalPublicDir(path, filename);
		request.setTitle(XGameValue.GameName);
		downloadManager.enqueue(request);
		// The query right after enqueue reads the first row of all downloads, not specifically the
		// one just queued.
		queryDownloadStatus() ;
		handler.post(new ToastRunnable("开始下载"));

		// Registered after enqueue; onReceive unregisters it once the first completion broadcast
		// arrives.
		DRemberValue.BoxContext.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	/**
	 * Same flow as the config-based overload, but it uses the caller's URL and posts no "started"
	 * toast.
	 */
	public void downloadapk(String apkurl) {
		File file = new File(Environment.getExternalStorageDirectory() 
				+ path
				+ filename);
		if (file.exists())
			file.delete();
		if (!DRemberValue.HaveWeb)
			handler.post(new ToastRunnable("网络没有连接"));
		
		Log.d("gindex",  "xiaoming");
		
		apkurl=encodeGB(apkurl);
		
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(apkurl));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		
		request.setAllowedOverRoaming(false);
		
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(apkurl));
		request.setMimeType(mimeString);
		
		request.setShowRunningNotification(true);
		
		request.setVisibleInDownloadsUi(true);
		
		request.setDestinationInExternalPublicDir(path, filename);
		request.setTitle(XGameValue.GameName);
		downloadManager.enqueue(request);
		queryDownloadStatus() ;
		
		DRemberValue.BoxContext.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any completed download triggers this, because the download id is only logged and not
			// compared with the enqueued one.
			Log.d("gindex", ""+intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			DRemberValue.BoxContext.unregisterReceiver(this);
			queryDownloadStatus();
		}
	};

	/**
	 * The query has no filter, and only the first row is examined. Pending, running and paused
	 * downloads only log, a failure only logs, success calls install, and an empty cursor does
	 * nothing.
	 */
	public void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();		
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
			
				Log.v("gindex", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.d("gindex", "下载完成");
				install();
				break;
			case DownloadManager.STATUS_FAILED:
				Log.d("gindex", "STATUS_FAILED");
				
				break;
			}
		}
		c.close();
	}

	public String encodeGB(String string) {
		String split[] = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				if (i > 2)
					split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
	}
	/**
	 * NEW_TASK is required because the activity is started from a non-activity context. The file
	 * URI with the APK MIME type opens the package installer.
	 */
	public void install() {
		File file = new File(Environment.getExternalStorageDirectory() + path,
				filename);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		DRemberValue.BoxContext.startActivity(intent);
	}
	
	/**
	 * Runs on the Handler's thread, so the toast appears there even when downloadapk runs
	 * elsewhere.
	 */
	class ToastRunnable implements Runnable {
		String toastText ;
		
		public ToastRunnable(String text){
			toastText = text ;
		}

		@Override
		public void run() {
			mTast.showToast(context, toastText);
		}

	}
}
