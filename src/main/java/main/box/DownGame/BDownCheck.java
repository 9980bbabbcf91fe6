/*
 * Verifies a downloaded game using its map.oge index and game.oge resource file. CheckMapStatus
 * must run first, because it fills posList and sizeList with each entry's start offset and length.
 * CheckResStatus then reads each range, hashes it with getFileMD5 and compares it with the
 * expected MD5 from the in-progress record or the finished record, chosen by the flag. Only a
 * mismatch on an entry of type 1 fails the check.
 */
package main.box.DownGame;

import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.rbrs.OWRFile;

public class BDownCheck {
	private DDownFileList data;
	private DDownOverData dataOver;
	private List<Integer> posList;
	private List<Integer> sizeList;
	private String FilePath;

	/**
	 * The record from the unused constructor stays null, so the flag passed later must match the
	 * constructor, or the title or files access throws and the check returns false.
	 */
	public BDownCheck(DDownFileList d) {
		data = d;

		FilePath = d.BasePath;
		posList = new ArrayList<Integer>();
		sizeList = new ArrayList<Integer>();
	}

	public BDownCheck(DDownOverData dOver) {
		dataOver = dOver;
		FilePath = dataOver.path;
		posList = new ArrayList<Integer>();
		sizeList = new ArrayList<Integer>();
	}

	/**
	 * 验证基本信息
	 */
	public boolean CheckMapStatus(boolean isDowning) {
		try {

			// FilePath is joined directly to the file name, so the base path must already end with
			// a separator.
			File file = new File(FilePath + "map.oge");

			if (file.exists()) {
				Log.d("CHECK", "START");
				OWRFile read = new OWRFile(FilePath + "map.oge", false);
				String ms = read.readMs();
				Log.d("CHECK", "MS:" + ms);
				int ver = read.read_int32();
				Log.d("CHECK", "ver:" + ver);
				int count = read.read_int32();
				Log.d("CHECK", "count:" + count);
				// Entries are appended in index order, and CheckResStatus pairs entry i with
				// files.get(i) of the record; the MD5 read here is only logged.
				for (int i = 0; i < count; i++) {
					String FileName = read.read_string();
					Log.d("CHECK", "FileName:" + FileName);
					String MD5 = read.read_string();
					Log.d("CHECK", "MD5:" + MD5);
					int len = read.read_int32();
					Log.d("CHECK", "len:" + len);
					sizeList.add(len);
					int startPos = read.read_int32();
					Log.d("CHECK", "startPos:" + startPos);
					posList.add(startPos);
				}

				if (isDowning) {
					Log.d("CHECK", "MAP OK" + data.title);
				} else {
					Log.d("CHECK", "MAP OK" + dataOver.title);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean CheckResStatus(Boolean isDowning) {

		if (isDowning) {
			try {
				File file = new File(FilePath + "game.oge");
				if (file.exists()) {
					for (int i = 0; i < posList.size(); i++) {
						byte[] b = OWRFile.ReadRes(FilePath, posList.get(i),
								sizeList.get(i));
						// A failed read fails the check here. The finished branch has no such
						// test: a null read makes getFileMD5 return null, toLowerCase throws, and
						// the catch returns false.
						if (b == null) {
							return false;
						} else {
							String md5 = getFileMD5(b);

							// Case is ignored, and a mismatch on any entry type other than 1 is
							// tolerated.
							if (md5.equalsIgnoreCase(data.files.get(i).md5)) {

							} else {
								if (data.files.get(i).type == 1) {
									Log.d("CHECK",
											"ERROR:" + data.files.get(i).fileName);
									return false;
								}
							}

						}

					}
					Log.d("CHECK", "RES OK" + data.title);
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} else {
			try {
				File file = new File(FilePath + "game.oge");
				if (file.exists()) {
					for (int i = 0; i < posList.size(); i++) {
						byte[] b = OWRFile.ReadRes(FilePath, posList.get(i),
								sizeList.get(i));
						String md5 = getFileMD5(b).toLowerCase(
								Locale.getDefault());
						if (!md5.equals(dataOver.files.get(i).md5.toLowerCase())) {
							if (dataOver.files.get(i).type == 1) {
								Log.d("CHECK",
										"ERROR:" + dataOver.files.get(i).fileName);
								return false;
							}
						}
					}
					Log.d("CHECK", "RES OK" + dataOver.title);
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	public String getFileMD5(byte[] b) {
		String s = null;

		if (b != null) {

			StringBuffer Sbuf = new StringBuffer("");
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(b, 0, b.length);
				byte[] buff = digest.digest();

				for (int offset = 0; offset < buff.length; offset++) {
					int i = buff[offset];
					// Shifts the signed byte into 0..255 and pads it to two hex digits, so -1
					// becomes 255 and prints ff, and 10 prints 0a.
					if (i < 0)
						i += 256;
					if (i < 16)
						Sbuf.append("0");
					Sbuf.append(Integer.toHexString(i));

				}
			} catch (Exception e) {
				e.printStackTrace();
				// A digest failure returns null, the same result as null input.
				return s;
			}
			s = Sbuf.toString();

		}
		return s;

	}
}
