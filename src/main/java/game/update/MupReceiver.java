/*
 * Sets DRemberValue.int_flag to 1 when it receives a broadcast whose action is
 * DRemberValue.upServerAction followed by "MupReceiver".
 */
package game.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import main.box.data.DRemberValue;

public class MupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String mAction = intent.getAction();
		if (mAction.equals(DRemberValue.upServerAction+"MupReceiver")) {
			DRemberValue.int_flag = 1;
		}
		
	}

}
