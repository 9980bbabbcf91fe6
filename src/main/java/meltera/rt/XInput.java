/*
 * Keeps touch, key and system-button state as static flags, plus touch coordinates, shared by
 * every reader. OnTouchClick turns a pending touch-up into a one-shot click, and clearAllKey
 * resets the key flags.
 */
package meltera.rt;

public class XInput {
	public static boolean OnTouchDown, OnTouchUp, OnTouchMove, OnTouchLong,
			OnTouchEnterKey, OnTouchLeftKey, OnTouchRightKey, OnTouchUpKey,
			OnTouchDownKey, OnTouchKey_0, OnTouchKey_1, OnTouchKey_2,
			OnTouchKey_3, OnTouchKey_4, OnTouchKey_5, OnTouchKey_6,
			OnTouchKey_7, OnTouchKey_8, OnTouchKey_9, OnTouch_FAST_FORWARD,
			OnTouch_REWIND, OnTouchSetting, OnTouchSwap, OnTouchNEXT,
			OnTouchPREVIOUS, OnTouchPlayPause,

			HomeButton, MenuButton, BackButton;
	public static float TouchX, TouchY, TouchDX, TouchDY;

	/**
	 * Consumes OnTouchUp, so only the first caller after a release gets true.
	 */
	public static boolean OnTouchClick() {
		boolean clicked = false;
		if (OnTouchUp) {
			OnTouchUp = false;
			clicked = true;
		}
		return clicked;
	}

	/**
	 * Resets only the key flags. OnTouchDown, OnTouchUp, OnTouchMove, OnTouchLong, the Home, Menu
	 * and Back flags and the coordinates keep their values.
	 */
	public static void clearAllKey() {
		OnTouchEnterKey = false;
		OnTouchLeftKey = false;
		OnTouchRightKey = false;
		OnTouchUpKey = false;
		OnTouchDownKey = false;
		OnTouchKey_0 = false;
		OnTouchKey_1 = false;
		OnTouchKey_2 = false;
		OnTouchKey_3 = false;
		OnTouchKey_4 = false;
		OnTouchKey_5 = false;
		OnTouchKey_6 = false;
		OnTouchKey_7 = false;
		OnTouchKey_8 = false;
		OnTouchKey_9 = false;
		OnTouchSetting = false;
		OnTouch_FAST_FORWARD = false;
		OnTouch_REWIND = false;
		OnTouchSwap = false;
		OnTouchNEXT = false;
		OnTouchPREVIOUS = false;
		OnTouchPlayPause = false;
	}
}
