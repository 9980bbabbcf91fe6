/*
 * Loads icons through a disk cache keyed by the md5 of the URL. A cached file is read back;
 * otherwise the bytes are downloaded and written to the cache. LoadBitmap decodes the result and
 * gives null on an empty URL or a failed download.
 */
package main.box.DownGame;

import android.graphics.Bitmap;

import java.io.File;

import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;

/** 游戏图标缓存：按地址的 md5 存在 GameRache.CachePath 下 */
public class RCache {
	public static Bitmap LoadBitmap(String url) {
		byte[] b = ReadCache(url);
		return b == null ? null : OBitmap.LoadBitmap(b);
	}

	/** 读缓存，没有时下载并写入缓存；失败返回 null */
	public static byte[] ReadCache(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		String path = GameRache.CachePath + DownPool.getFileMD5(url.getBytes());
		if (new File(path).exists()) {
			return new OWRFile(path, false).GetDataAll();
		}
		byte[] b = OWeb.DownFile(url);
		if (b != null) {
			GameRache.MakerDir();
			OWRFile.writeFile(path, b);
		}
		return b;
	}
}
