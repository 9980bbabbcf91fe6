/*
 * Loads and saves game pictures as Bitmaps. A missing file, empty input or out-of-memory decode
 * gives null instead of an error. Relative game paths are looked up first in the resource pack,
 * then read from disk under GamePath with "0" appended. Saving creates the parent folders and
 * writes the compressed image at quality 100.
 */
package main.rbrs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import main.box.data.DFileData;

/** 图片的读取与保存 */
public class OBitmap {

	/** 游戏图片（相对路径）：先从资源包，否则从磁盘GamePath+path+"0"；没有或名字为空时为null */
	public static Bitmap LoadBitamp(String path) {
		// A trailing slash means a folder with no file name, as "Graphics/UI/" gives for an empty
		// name.
		if (path == null || path.length() == 0 || path.endsWith("/")) {
			return null;
		}
		DFileData d = OStreamToRes.Find(path);
		if (d != null) {
			// Decodes the entry's bytes, fileSize of them from startPos, in the pack at GamePath.
			return LoadBitmap(OWRFile.ReadRes(XGameValue.GamePath, d.startPos, d.fileSize));
		}
		return LoadFile(FullPath(path) + "0", null);
	}

	/** 绝对路径的文件，按原样 */
	public static Bitmap LoadBitampAllPath(String path) {
		return LoadFile(path, null);
	}

	/** 绝对路径，磁盘上的文件为path+"0" */
	public static Bitmap LoadBitampAllPath(String path, BitmapFactory.Options options) {
		return LoadFile(path + "0", options);
	}

	public static Bitmap LoadBitmap(Resources res, int id) {
		try {
			return BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap LoadBitmap(byte[] bs) {
		if (bs == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(bs, 0, bs.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** APK的assets中的图片（如"system/2.png"） */
	public static Bitmap LoadBitmapAssets(Resources res, String path) {
		try (InputStream is = res.getAssets().open(path)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 相对名字保存在GamePath下，绝对路径按原样 */
	public static void saveBmp(String name, Bitmap bmp, CompressFormat format) {
		saveALLPathBmp(FullPath(name), bmp, format);
	}

	public static void saveALLPathBmp(String path, Bitmap bmp, CompressFormat format) {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(f);
			// Quality 100; whether quality matters depends on the format, since PNG ignores it.
			bmp.compress(format, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String FullPath(String path) {
		// Absolute paths are kept as they are; relative ones are joined directly onto GamePath.
		return new File(path).isAbsolute() ? path : XGameValue.GamePath + path;
	}

	private static Bitmap LoadFile(String file, BitmapFactory.Options options) {
		// A missing file returns null before any decode is tried.
		if (file == null || !new File(file).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
