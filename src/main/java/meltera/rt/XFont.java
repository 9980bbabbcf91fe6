/*
 * Measures text with a Paint, where the height is just the font size.
 */
package meltera.rt;

import android.graphics.Paint;

public class XFont {
	public static int GetWidth(String str, Paint paint) {
		return (int) paint.measureText(str);
	}

	public static int GetHeight(String str, Paint paint) {
		return (int) paint.getTextSize();
	}
}
