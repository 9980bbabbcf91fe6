/*
 * An indeterminate ProgressBar that spins without a set progress value.
 */
package main.box.data;

import android.content.Context;
import android.widget.ProgressBar;

/** 网页加载时的小转圈 */
public class BCMyLoadnig extends ProgressBar {

	public BCMyLoadnig(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
