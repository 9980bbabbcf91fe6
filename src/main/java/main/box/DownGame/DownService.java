/*
 * A bound Android service that hands clients itself through TBinder and holds the download list
 * and the download control. On creation it takes over the list and control of the earlier instance
 * in DRemberValue.dService, so downloads tracked before the service started stay tracked.
 */
package main.box.DownGame;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;

/** 下载服务：持有正在下载的列表和下载控制 */
public class DownService extends Service {
	public List<DDownFileList> DownFileList = new ArrayList<DDownFileList>();
	public DownGameControl dwonMulControl = new DownGameControl();
	private final TBinder binder = new TBinder();

	public class TBinder extends Binder {
		public DownService getService() {
			return DownService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// BoxInit 先 new 了一个：接过它已持有的列表
		if (DRemberValue.dService != null && DRemberValue.dService != this) {
			DownFileList = DRemberValue.dService.DownFileList;
			dwonMulControl = DRemberValue.dService.dwonMulControl;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
