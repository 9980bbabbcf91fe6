/*
 * Base for on-screen choice menus: subclasses fill usedLits and set waiting, and callers poll
 * Update until IsFinish is true, then read choiceIndex.
 */
package game.canvas;

import meltera.rt.XButton;
import meltera.rt.XInput;

import game.data.DButtonIndex;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.XGameValue;

/**
 * 选择项基类
 * 
 */
public abstract class CChoiceBase {

	public boolean IsFinish() {
		return !waiting;
	}

	/**
	 * 长按按钮
	 */
	public boolean isTouchLongComein = false;
	/**
	 * 当前显示的按钮
	 */
	public List<XButton> usedLits = new ArrayList<XButton>();

	/**
	 * 区别是否显示中
	 */
	public boolean waiting = false;

	/**
	 * 选择项标记
	 */
	public int choiceIndex = -1;

	public void SetuptChoice(DButtonIndex[] list) {
	};

	public void SetuptChoice(String[] list) {
	};

	public void Dispose() {
		for (XButton b : usedLits) {
			b.dispose();
		}
		usedLits.clear();
	}

	/**
	 * Buttons are polled in list order, and the first accepted click ends the choice.
	 */
	public void Update() {
		if (waiting) {
			for (XButton b : usedLits) {
				if (b != null) {
					b.update();
					if (b.back.IsSelectWithOpactiy()) {
						if (XInput.OnTouchLong)
							isTouchLongComein = true;
					}
					if (b.isClick()) {
						if (isTouchLongComein) {
							isTouchLongComein = false;
							return;
						}
						XGameValue.data.System.SEClick.Play();
						choiceIndex = b.index;
						CloseChoice();
						return;
					}
				}
			}
		}

	}

	/**
	 * Clearing waiting makes IsFinish true; choiceIndex keeps the picked index, while every button
	 * is disposed and removed from the list.
	 */
	public void CloseChoice() {
		waiting = false;
		Dispose();
	}
}
