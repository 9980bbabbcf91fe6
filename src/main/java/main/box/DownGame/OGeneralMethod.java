/*
 * Checks finished-download records for duplicates by matching guid and version; an empty list
 * gives false.
 */
package main.box.DownGame;

import java.util.List;

public class OGeneralMethod {
	/** 列表中是否已有同一游戏（guid 与版本相同） */
	public static boolean ArrListContainChild(List<DDownOverData> list, DDownOverData child) {
		for (DDownOverData d : list) {
			if (d.guid.equals(child.guid) && d.ver == child.ver) {
				return true;
			}
		}
		return false;
	}
}
