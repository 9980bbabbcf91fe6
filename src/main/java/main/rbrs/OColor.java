/*
 * Wraps XColor with the same constructors and returns its packed colour value through GetColor.
 */
package main.rbrs;

import meltera.rt.XColor;

/** 颜色（同meltera.rt.XColor） */
public class OColor extends XColor {

	public OColor(int r, int g, int b) {
		super(r, g, b);
	}

	public OColor(int r, int g, int b, int a) {
		super(r, g, b, a);
	}

	public int GetColor() {
		return CColor();
	}
}
