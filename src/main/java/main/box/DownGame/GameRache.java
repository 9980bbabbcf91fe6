/*
 * Caches JSON strings as files in one directory, with one file per user name, one per game index
 * and one shared channel file. Each write deletes any old file, then stores an int version tag
 * followed by the string through OWRFile. Each read returns "" when the file is missing, too old,
 * of another version or unreadable, and otherwise returns the stored string. Game info expires
 * after 12 hours and the other two after 30 days. Exceptions are printed and swallowed, so callers
 * see only "".
 */
package main.box.DownGame;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class GameRache {
	/**
	 * Thirty days in seconds: 60*60*24*30 = 2,592,000.
	 */
	final public static int CACHE_TIME=60*60*24*30;
	/**
	 * Twelve hours in seconds: 60*60*12 = 43,200.
	 */
	final public static int DOWN_CACHE_TIME=60*60*12;
final public static 	String CachePath = DRemberValue.upPathBase + "GameInfoCache/";
	/**
	 * Written first in every cache file; a read that finds any other value deletes that file, so
	 * changing this invalidates every existing cache.
	 */
	public static   int CacheVer = 10;
	public static String TAG = "GameRache";
	public static long cacheSize = 0;

	/**
	 * Creates the cache directory, including parents, only when it is absent.
	 */
	public static void MakerDir() {
		File f = new File(CachePath);
		if (f.exists()==false) {
			f.mkdirs();
		}
	}

	public static void WriteOrgJson(String username, String json) {
		String dataPath = CachePath + username + "_Cache";
		try {
			File f = new File(dataPath);
			if (f.exists() == true) {
				f.delete();
			}
			List<Byte> li = new ArrayList<Byte>();
			OWRFile.writeInt(CacheVer, li);
			OWRFile.writeString(json, li);
			OWRFile.writeFile(dataPath, li);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String ReadOrgJson(String username) {
		String dataPath = CachePath + username + "_Cache";
		try {
			File f = new File(dataPath);
			if (f.exists() == false) {
				return "";
			}
			long date = f.lastModified();
			Date nowDate = new Date();

			// Age in whole seconds since the file was last modified; e.g. a file written 40 days
			// ago gives 3,456,000, which is over CACHE_TIME, so "" is returned.
			int a1 = (int) ((nowDate.getTime() - date) / 1000);
			if (a1 > CACHE_TIME) {
				// An expired file is left on disk; only a version mismatch deletes it.
				return "";
			}
			OWRFile of = new OWRFile(dataPath, false);
			// The header must be read before the string, matching the order the write methods use.
			if (of.read_int32() != CacheVer) {
				f.delete();
				return "";
			}
			return of.read_string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	
	public static void WriteGameInfo(String gindex, String json) {
		String dataPath = CachePath + gindex + "_Cache";
		try {
			File f = new File(dataPath);
			if (f.exists() == true) {
				f.delete();
			}
			List<Byte> li = new ArrayList<Byte>();
			OWRFile.writeInt(CacheVer, li);

			OWRFile.writeString(json, li);
			OWRFile.writeFile(dataPath, li);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String ReadGameInfo(String gindex) {
		String dataPath = CachePath + gindex + "_Cache";
		try {
			File f = new File(dataPath);
			if (f.exists() == false) {
				return "";
			}
			long date = f.lastModified();
			Date nowDate = new Date();

			// A file modified 13 hours ago gives 46,800, above DOWN_CACHE_TIME, so it counts as a
			// miss.
			int a1 = (int) ((nowDate.getTime() - date) / 1000);
			if (a1 > DOWN_CACHE_TIME) {
				return "";
			}
			OWRFile of = new OWRFile(dataPath, false);
			if (of.read_int32() != CacheVer) {
				f.delete();
				return "";
			}
			return of.read_string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void WriteOrgChanel(String json) {
		String dataPath = CachePath + "chanel_Cache";
		try {
			File f = new File(dataPath);
			if (f.exists() == true) {
				f.delete();
			}
			List<Byte> li = new ArrayList<Byte>();
			OWRFile.writeInt(CacheVer, li);
			OWRFile.writeString(json, li);
			OWRFile.writeFile(dataPath, li);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String ReadOrgChanel() {
		String dataPath = CachePath + "chanel_Cache";
		try {
			File f = new File(dataPath);
			if (f.exists() == false) {
				return "";
			}
			long date = f.lastModified();
			Date nowDate = new Date();
			int a1 = (int) ((nowDate.getTime() - date) / 1000);
			if (a1 > CACHE_TIME) {
				return "";
			}
			OWRFile of = new OWRFile(dataPath, false);
			if (of.read_int32() != CacheVer) {
				f.delete();
				return "";
			}
			return of.read_string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
