/*
 * Reads the resource index: a header checked by readMs, a version and a count, then each file's
 * name, md5, size and absolute position, with every entry marked present (type 1). The index comes
 * from the APK assets or from a base directory on disk.
 */
package main.box.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.rbrs.OWRFile;
import meltera.rt.XVal;

/** 游戏资源索引 map.oge（"ORGRES"、版本、数量、每项：文件名、md5、大小、绝对位置） */
public class DGameSource {
	public int ver;
	public List<DFileData> files = new ArrayList<DFileData>();
	public HashMap<String, DFileData> resFiles;// 按小写文件名索引

	/** 与game.oge同处：sourceFromAssets时为APK的assets/game/，否则为base */
	public DGameSource(String base) {
		this(open(base));
	}

	public DGameSource(OWRFile r) {
		r.readMs();
		ver = r.read_int32();
		int count = r.read_int32();
		for (int i = 0; i < count; i++) {
			// Java evaluates arguments left to right, so the reads follow the layout: name, md5,
			// size, then position.
			files.add(new DFileData(r.read_string(), r.read_string(), r.read_int32(), 1, r.read_int32()));
		}
		r.close_read();
		resFiles = HashRes(files);
	}

	public static HashMap<String, DFileData> HashRes(List<DFileData> files) {
		HashMap<String, DFileData> map = new HashMap<String, DFileData>();
		if (files != null) {
			for (DFileData d : files) {
				// Keys are lower-cased so lookups ignore case; a later duplicate name replaces the
				// earlier entry.
				map.put(d.fileName.toLowerCase(), d);
			}
		}
		return map;
	}

	private static OWRFile open(String base) {
		if (DRemberValue.sourceFromAssets) {
			Context c = DRemberValue.BoxContext != null ? DRemberValue.BoxContext : XVal.context;
			try {
				return new OWRFile(c.getAssets().open("game/map.oge"));
			} catch (Exception e) {
				e.printStackTrace();
				// A missing asset falls back to an empty byte reader instead of throwing.
				return new OWRFile(new byte[0]);
			}
		}
		return new OWRFile(base + "map.oge", false);
	}
}
