/*
 * Reads the data file header and copies its version and game size into shared static fields as a
 * side effect.
 */
package game.data;

import meltera.rt.XVal;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DHeader {
	public String MagicNumber;
	public int Version;
	public int GameWidth, GameHeight;
	public int MaxPicWidth, MaxPicHeight;
	public String ProjectGuid;
	public String ProjectTitle;
	public int ProjectVersion;
	public int Crc32;

	public DHeader(OWRFile read) {
		MagicNumber = read.readMs();
		Version = read.read_int32();
		GameWidth = read.read_int32();
		GameHeight = read.read_int32();
		MaxPicWidth = read.read_int32();
		MaxPicHeight = read.read_int32();
		ProjectGuid = read.read_string();
		ProjectTitle = read.read_string();
		ProjectVersion = read.read_int32();
		Crc32 = read.read_int32();
		// A trailing int32 after the CRC is read and discarded.
		read.read_int32();
		// Code that reads DataVersion, GWidth or GHeight sees the header's values only after a
		// header has been built.
		XGameValue.DataVersion = Version;
		XVal.GWidth = GameWidth;
		XVal.GHeight = GameHeight;
	}
}
