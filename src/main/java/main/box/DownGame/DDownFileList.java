/*
 * Tracks one game download: its map URL, the list of files still to fetch, byte totals and the
 * title and icon for display. A new download builds the Map.bin URL from guid and version;
 * DownFileMap fills files and maxLength from that map. DownNextFile or MulDownNextFile then open a
 * connection per entry, and FinishDown drops the entry, so an empty list means nothing is left.
 * WriteDownFile saves the state to BasePath/down.status, and the path constructor or
 * REReadDownFile load it again. Write and the OWRFile constructor use a shorter record that omits
 * BasePath and gameDataName.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;

public class DDownFileList {
	private String url;

	public String title;// 显示的标题

	public String msg;// 显示的消息

	private Bitmap bitmap;

	public String bitmapPath;

	public String GUID;

	public int gindex;

	public int ver;
	public String BasePath;
	public String gameDataName;

	public boolean isDownLogExist;

	public DGameDataRe gameData;

	public List<DFileData> files;

	/**
	 * Sum of fileSize over every entry in the downloaded map.
	 */
	public int maxLength = 0;

	/**
	 * Bytes counted as done; each loader derives it differently.
	 */
	public int nowLength = 0;

	public int afterlength = 0;

	/**
	 * Entry count of the map when it was fetched; unchanged as files shrink.
	 */
	public int maxFils = 0;

	public int status = -1;

	/**
	 * Every save writes 2 into this slot.
	 */
	public int type = -1;

	public String speed = "0B/s";

	public String downDes = " ";

	/**
	 * Make Down
	 */
	public DDownFileList(String guid, String ver, String title, String msg,
			Bitmap image, String dFile, int gindex) {

		// For guid "abc" and ver "3", this gives urlBaseres + "/web/abc/3/Map.bin".
		url = DWebConfig.urlBaseres + "/web/" + guid + "/" + ver + "/Map.bin";
		GUID = guid;
		this.gindex = gindex;
		gameData = new DGameDataRe();
		gameData.gindex = this.gindex;
		gameData.readGameCache();
		// Integer.valueOf throws NumberFormatException when ver is not a decimal integer.
		this.ver = Integer.valueOf(ver);
		files = new ArrayList<DFileData>();
		this.title = title;
		this.msg = msg;
		bitmapPath = dFile;
		if (image != null) {
			bitmap = image;
		} else {
			bitmap = DRemberValue.LoadBitmap;
		}
		// For gindex 7, the folder is upPathBase + "7/"; down.status, game.oge and the icon all
		// live there.
		BasePath = DRemberValue.upPathBase + gindex + "/";
		gameDataName = BasePath + "game.oge";
		// Starts nowLength at the current size of game.oge, or 0 when it is absent or cannot be
		// read.
		GetNowFile(gameDataName);
	}

	/**
	 * 用于新的反序列
	 */
	public DDownFileList(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				isDownLogExist = false;
			} else {
				isDownLogExist = true;
			}
			// Reads fields in exactly the order WriteDownFile writes them; any change must be made
			// in both places.
			OWRFile read = new OWRFile(path, false);
			url = read.read_string();
			title = read.read_string();
			msg = read.read_string();
			bitmapPath = read.read_string();
			GUID = read.read_string();
			gindex = read.read_int32();
			ver = read.read_int32();
			BasePath = read.read_string();
			gameDataName = read.read_string();
			maxLength = read.read_int32();
			nowLength = read.read_int32();

			type = read.read_int32();
			int length = read.read_int32();
			files = new ArrayList<DFileData>();
			int templength = 0;
			for (int i = 0; i < length; i++) {
				DFileData fd = new DFileData(read, true);
				files.add(fd);
				// Only entries with type 1 count as downloaded, so sizes 100 (type 1) and 50 (type
				// -1) give nowLength 100.
				if (fd.type == 1) {
					templength = templength + fd.fileSize;
				}
			}
			// The marker and maxFils are optional; when the int read is not 446289, the read
			// position steps back 4 bytes so that int stays unconsumed.
			int flag = read.read_int32();
			if (flag == 446289) {
				maxFils = read.read_int32();
			} else {
				read.m_rpos = read.m_rpos - 4;
			}
			// Replaces the stored nowLength with the sum computed from the entries.
			nowLength = templength;
			afterlength = nowLength;
			GetGameIcon();
		} catch (Exception e) {
			e.printStackTrace();
			isDownLogExist = false;
		}
		// Runs even after a failed load, so downDes is always set; its format is "1", then done
		// size, "//", total size, "//", speed.
		downDes = "1" + OWRFile.FileSize(nowLength) + "//"
				+ OWRFile.FileSize(maxLength) + "//" + speed;
	}

	/**
	 * 根据地址获取当前下载文件大小
	 */
	private void GetNowFile(String pFile) {

		try {
			File gFile = new File(pFile);
			if (gFile.exists()) {
				nowLength = OWRFile.GetFileLen(pFile);
			} else {
				nowLength = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			nowLength = 0;
		}

	}

	/**
	 * Reads the record produced by Write, which holds only the files still waiting, so done bytes
	 * are maxLength minus their sizes; for example, 1000 minus 300 remaining gives 700.
	 */
	public DDownFileList(OWRFile read) {
		url = read.read_string();
		title = read.read_string();
		msg = read.read_string();
		bitmapPath = read.read_string();
		GUID = read.read_string();
		gindex = read.read_int32();
		ver = read.read_int32();
		maxLength = read.read_int32();
		// The stored nowLength is skipped because it is recomputed below.
		read.read_int32();
		type = read.read_int32();
		int length = read.read_int32();
		files = new ArrayList<DFileData>();
		int templength = 0;
		for (int i = 0; i < length; i++) {
			DFileData fd = new DFileData(read, false);
			files.add(fd);
			templength = templength + fd.fileSize;
		}
		int flag = read.read_int32();
		if (flag == 446289) {
			maxFils = read.read_int32();
		} else {
			read.m_rpos = read.m_rpos - 4;
		}
		nowLength = maxLength - templength;
		afterlength = nowLength;
		// No icon is read here; the shared placeholder is shown.
		bitmap = DRemberValue.LoadBitmap;

	}

	/**
	 * 写下载数据
	 */
	public void WriteDownFile() {
		// Builds the whole file in memory, then writes it in one call after making sure the folder
		// exists.
		List<Byte> list = new ArrayList<Byte>();
		OWRFile.writeString(url, list);
		OWRFile.writeString(title, list);
		OWRFile.writeString(msg, list);
		OWRFile.writeString(bitmapPath, list);
		OWRFile.writeString(GUID, list);
		OWRFile.writeInt(gindex, list);
		OWRFile.writeInt(ver, list);
		OWRFile.writeString(BasePath, list);
		OWRFile.writeString(gameDataName, list);
		OWRFile.writeInt(maxLength, list);
		OWRFile.writeInt(nowLength, list);
		OWRFile.writeInt(2, list);
		OWRFile.writeInt(files.size(), list);
		for (int i = 0; i < files.size(); i++) {
			files.get(i).Write(list, true);
		}
		OWRFile.writeInt(446289, list);
		OWRFile.writeInt(maxFils, list);
		for (int i = 0; i < files.size(); i++) {
			files.get(i).Write(list, true);
		}
		OWRFile.writeInt(446289, list);
		OWRFile.writeInt(maxFils, list);
		File fb = new File(BasePath);
		if (!fb.exists()) {
			fb.mkdirs();
		}
		String fileName = BasePath + "down.status";

		OWRFile.writeFile(fileName, list);
	}

	/**
	 * 重新读取下载状态文件
	 */
	public boolean REReadDownFile() {
		String path = BasePath + "down.status";
		try {

			File file = new File(path);
			if (file.exists()) {
				isDownLogExist = true;
				OWRFile read = new OWRFile(path, false);
				url = read.read_string();
				title = read.read_string();
				msg = read.read_string();
				bitmapPath = read.read_string();
				GUID = read.read_string();
				gindex = read.read_int32();
				ver = read.read_int32();
				BasePath = read.read_string();
				gameDataName = read.read_string();
				maxLength = read.read_int32();
				// Stored nowLength is discarded; it is rebuilt from the entry types.
				read.read_int32();

				type = read.read_int32();
				// Overrides whatever type was stored.
				type = 2;
				int length = read.read_int32();
				files = new ArrayList<DFileData>();
				int templength = 0;
				for (int i = 0; i < length; i++) {
					DFileData fd = new DFileData(read, true);
					files.add(fd);
					if (fd.type == 1) {
						templength = templength + fd.fileSize;
					}
				}
				int flag = read.read_int32();
				if (flag == 446289) {
					maxFils = read.read_int32();
				} else {
					read.m_rpos = read.m_rpos - 4;
				}
				nowLength = templength;
				afterlength = nowLength;
				GetGameIcon();
				return true; // 读取成功
			} else {
				isDownLogExist = false;
				return false; // 不存在数据
			}

		} catch (Exception e) {
			e.printStackTrace();
			isDownLogExist = false;
		}
		return false;
	}

	/**
	 * Layout read back by the OWRFile constructor; entries are written with the false form that
	 * matches how it reads them.
	 */
	public void Write(List<Byte> list) {

		OWRFile.writeString(url, list);
		OWRFile.writeString(title, list);
		OWRFile.writeString(msg, list);

		OWRFile.writeString(bitmapPath, list);
		OWRFile.writeString(GUID, list);

		OWRFile.writeInt(gindex, list);

		OWRFile.writeInt(ver, list);
		OWRFile.writeInt(maxLength, list);
		OWRFile.writeInt(nowLength, list);
		OWRFile.writeInt(2, list);
		OWRFile.writeInt(files.size(), list);
		for (int i = 0; i < files.size(); i++) {
			files.get(i).Write(list, false);
		}
		OWRFile.writeInt(446289, list);
		OWRFile.writeInt(maxFils, list);
	}

	/**
	 * Swaps in the placeholder when the held bitmap is missing or already recycled.
	 */
	public Bitmap UserBitmap() {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = DRemberValue.LoadBitmap;
		}
		return bitmap;
	}

	public void LoadBitmap() {
		// Leaves the current bitmap in place when the cache has nothing for bitmapPath.
		byte[] byt = RCache.ReadCache(bitmapPath);
		if (byt != null) {
			bitmap = OBitmap.LoadBitmap(byt);
		}
	}

	public boolean DownFileMap() {
		// Clears earlier results, so a failed fetch leaves an empty list and returns false.
		files.clear();
		maxLength = 0;
		byte[] Map = OWeb.DownFile(url);
		System.out.println("url:" + url);
		if (Map != null) {
			OWRFile read = new OWRFile(Map);
			// Map layout is an int count followed by that many entry records.
			int length = read.read_int32();
			maxFils = length;
			for (int i = 0; i < length; i++) {
				DFileData fl = new DFileData(read, false);
				maxLength = maxLength + fl.fileSize;
				files.add(fl);
			}
			Log.d("DOWN", "start:");
			for (int i = 0; i < length; i++) {
				files.get(i).disPlay(i);
			}
			Log.d("DOWN", "end:");
		}
		return files.size() > 0 ? true : false;
	}

	/**
	 * True once FinishDown has removed every entry.
	 */
	public boolean IsFinish() {
		return files.size() > 0 ? false : true;
	}

	/**
	 * 检查文件是否全部下载成功完成（没有等待文件）
	 */
	public boolean IsFinish(boolean isFinish) {
		// Unlike the no-argument version, a null or empty list gives false; otherwise the passed
		// flag is returned unless some entry still has type -1.
		if (files != null && files.size() > 0) {

			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).type == -1) {
					isFinish = false;
				}
			}
			Log.d("DOWN", "IsFinish:" + isFinish);

			Log.d("DOWN", "over:" + files.size());
			return isFinish;
		} else {
			return false;
		}
	}

	/**
	 * Returns the index of the first entry with type -1, or -1 when there is none.
	 */
	public int GetdownFileIndex() {

		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).type == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 下载文件
	 * 
	 * @return 0:下载连接，1:文件数据
	 */
	public Object[] DownNextFile() {
		int indexP = GetdownFileIndex();
		if (indexP != -1) {
			DFileData fd = files.get(indexP);

			// The first two md5 characters form a subfolder; md5 "ab12…" maps to
			// /shareres/ab/ab12….
			String urlMin = DWebConfig.urlBaseres + "/shareres/"
					+ fd.md5.substring(0, 2) + "/" + fd.md5;
			Log.d("DOWN", "下载文件url:" + urlMin + " 文件名:" + fd.fileName);
			URLConnection conn;
			try {
				URL u = new URL(urlMin);
				conn = u.openConnection();
				if (conn == null) {
					Log.d("DOWN", "null");
					// Setting type back to -1 keeps the entry selectable by GetdownFileIndex for
					// another attempt.
					fd.type = -1;
					return null;
				} else {
					conn.connect();
				}
			} catch (Exception e) {
				Log.d("DOWN", "null");
				fd.type = -1;
				return null;
			}
			// Slot 0 holds the connected URLConnection and slot 1 the entry; FinishDown later
			// takes that entry and its stream.
			Object[] os = new Object[2];
			os[0] = conn;
			os[1] = fd;
			return os;
		} else {
			return null;
		}

	}

	/**
	 * Same connection setup as DownNextFile, but for an entry the caller supplies instead of the
	 * first waiting one; null input returns null.
	 */
	public Object[] MulDownNextFile(DFileData fd) {
		if (fd != null) {
			Log.d("DOWN", "md5:" + fd.md5);
			String urlMin = DWebConfig.urlBaseres + "/shareres/"
					+ fd.md5.substring(0, 2) + "/" + fd.md5;
			Log.d("DOWN", "下载文件url:" + urlMin + " 文件名:" + fd.fileName);
			URLConnection conn;
			try {
				URL u = new URL(urlMin);
				conn = u.openConnection();
				if (conn == null) {
					Log.d("DOWN", "null");
					fd.type = -1;
					return null;
				} else {
					conn.connect();
				}
			} catch (Exception e) {
				Log.d("DOWN", "null");
				fd.type = -1;
				return null;
			}
			Object[] os = new Object[2];
			os[0] = conn;
			os[1] = fd;
			return os;
		} else {
			return null;
		}

	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public String GetFileNameNext() {
		return files.get(0).fileName;
	}

	public int GetFileSizeNext() {
		return files.get(0).fileSize;
	}

	public boolean FinishDown(InputStream is, DFileData fileData) {
		// The entry is removed even when the stream is null or fails to close; true is returned
		// only when closing succeeds.
		files.remove(fileData);
		if (is != null) {
			try {
				is.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	public void GetGameData() {
		if (gindex != -1) {

		}
	}

	public void GetGameIcon() {
		String iconPath = BasePath + "gameIcon.png";
		// Existence is checked for iconPath + "0"; while the placeholder is still held, the cached
		// image is loaded and saved under that name.
		File file = new File(iconPath + "0");
		if (file.exists()) {
			bitmap = OBitmap.LoadBitamp(iconPath);
		} else {
			bitmap = DRemberValue.LoadBitmap;
		}
		if (bitmap == DRemberValue.LoadBitmap) {
			LoadBitmap();
			OBitmap.saveBmp(iconPath + "0", bitmap, Bitmap.CompressFormat.PNG);
		}
	}
}
