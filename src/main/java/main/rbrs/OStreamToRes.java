/*
 * Reads a file from the game package: Find turns a path into a resMap key and finds its DFileData,
 * and getBin reads that entry's byte range from XGameValue.GamePath through OWRFile.ReadRes.
 */
package main.rbrs;

import main.box.data.DFileData;

/** 从游戏资源包（map.oge索引 + game.oge）中取出文件 */
public class OStreamToRes {

	/** 文件的字节，索引中没有时为null；path可带GamePath前缀和旧的"0"后缀 */
	public byte[] getBin(String path) {
		DFileData d = Find(path);
		if (d == null) {
			return null;
		}
		return OWRFile.ReadRes(XGameValue.GamePath, d.startPos, d.fileSize);
	}

	/** 在XGameValue.resMap中查找文件（不区分大小写） */
	public static DFileData Find(String path) {
		if (path == null || XGameValue.resMap == null) {
			return null;
		}
		String p = path;
		if (XGameValue.GamePath.length() > 0 && p.startsWith(XGameValue.GamePath)) {
			p = p.substring(XGameValue.GamePath.length());
		}
		p = p.toLowerCase();
		DFileData d = Get(p);
		// If "img/a.png0" is not found, "img/a.png" is tried next.
		if (d == null && p.endsWith("0")) {
			d = Get(p.substring(0, p.length() - 1));
		}
		return d;
	}

	/**
	 * Tries the key as given, then with backslashes as slashes, then with slashes as backslashes;
	 * Find has already lower-cased it.
	 */
	private static DFileData Get(String p) {
		DFileData d = XGameValue.resMap.get(p);
		if (d == null) {
			d = XGameValue.resMap.get(p.replace('\\', '/'));
		}
		if (d == null) {
			d = XGameValue.resMap.get(p.replace('/', '\\'));
		}
		return d;
	}
}
