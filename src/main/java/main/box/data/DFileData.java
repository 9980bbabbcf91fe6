/*
 * Describes one packed resource file and reads or writes itself in OWRFile's binary form: name,
 * md5 and size, then start position and type only when withState is set. The reader and Write must
 * use the same withState flag, or later fields shift.
 */
package main.box.data;

import android.util.Log;

import java.util.List;

import main.rbrs.OWRFile;

/** 一个资源文件的信息（map.oge中的一项） */
public class DFileData {
	public String fileName;// 文件名
	public String md5;
	public int fileSize;
	public int startPos;// 在game.oge中的绝对位置
	public int type = -1;// -1还未下载，1已存在
	public int downTimes = 0;// 下载失败的次数

	public DFileData(String fileName, String md5, int fileSize, int type, int startPos) {
		this.fileName = fileName;
		this.md5 = md5;
		this.fileSize = fileSize;
		this.type = type;
		this.startPos = startPos;
	}

	/** withState: 同时读取下载状态（down.status中） */
	public DFileData(OWRFile read, boolean withState) {
		fileName = read.read_string();
		md5 = read.read_string();
		fileSize = read.read_int32();
		// Without state, startPos stays 0 and type keeps -1, meaning not downloaded.
		if (withState) {
			startPos = read.read_int32();
			type = read.read_int32();
		}
	}

	public void Write(List<Byte> list, boolean withState) {
		OWRFile.writeString(fileName, list);
		OWRFile.writeString(md5, list);
		OWRFile.writeInt(fileSize, list);
		if (withState) {
			OWRFile.writeInt(startPos, list);
			OWRFile.writeInt(type, list);
		}
	}

	public void disPlay(int index) {
		Log.d("DOWN", index + " 文件名:" + fileName + " md5:" + md5 + " size:" + fileSize
				+ " start:" + startPos + " type:" + type);
	}
}
