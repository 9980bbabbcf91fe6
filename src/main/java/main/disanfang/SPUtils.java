/*
 * Stores and reads int values by key in the single file FILE_NAME through MFileMapShape; neither
 * method uses its Context argument.
 */
package main.disanfang;

import android.content.Context;

public class SPUtils {
	/**
	 * 保存在手机里面的文件名
	 */
	public static final String FILE_NAME = "share_data.xml";

	/**
	 * @param object
	 *            需要保存的int数据
	 */
	public static void put(Context context, String key, int object) {
		MFileMapShape.writeInt(FILE_NAME, key, object);
	}

	/**
	 * @param defaultObject
	 *            默认的值
	 */
	public static int get(Context context, String key, int defaultObject) {
		// Reads the same FILE_NAME that put writes, so both methods address one shared set of
		// keys.
		return MFileMapShape.readInt(FILE_NAME, key, defaultObject);
	}
}
