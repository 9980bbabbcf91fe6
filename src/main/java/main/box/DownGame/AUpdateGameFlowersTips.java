/*
 * Forwards an integer event code to an optional listener; show always reports code 0 through
 * daitiHan, whatever game index it is given.
 */
package main.box.DownGame;

import android.content.Context;

public class AUpdateGameFlowersTips {

	// ==================回调===================
	public interface UpdateEvent {
		void onUpdateEvent(int what);
	}

	/**
	 * 回调函数
	 */
	private UpdateEvent updateEvent;

	/**
	 * 更新事件回调
	 */
	public void SetOnUpdateEvent(UpdateEvent listener) {
		// A null listener leaves any earlier listener in place rather than clearing it.
		if (listener != null) {
			updateEvent = listener;
		}
	}

	private Context mContext;
	/**
	 * 当前鲜花更新的游戏
	 */
	private int gameFlowersConu = -1;

	public AUpdateGameFlowersTips(Context c, UpdateEvent listener) {
		mContext = c;
		if (listener != null) {
			updateEvent = listener;
		}
	}

	private void daitiHan(int what ) {
		if (updateEvent != null) {
			updateEvent.onUpdateEvent(what);
		}
	}

	public void show(int gindex) {
		int what = 0;
		daitiHan(what);
	}

}
