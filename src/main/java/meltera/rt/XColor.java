/*
 * An RGBA color with 0–255 channels, built from numbers or from comma-separated text, and turned
 * into an Android packed int or into a 0–1 float array.
 */
package meltera.rt;

import android.graphics.Color;

public class XColor {
	public int R, G, B, A;

	public XColor(int nR, int nG, int nB, int nA) {
		R = nR;
		G = nG;
		B = nB;
		A = nA;
	}

	public XColor(int nR, int nG, int nB) {
		R = nR;
		G = nG;
		B = nB;
		A = 255;
	}

	/**
	 * With three parts alpha is 255, and any other part count gives opaque black; "10,20,30" gives
	 * alpha 255. Parts are not trimmed, so "10, 20" throws NumberFormatException.
	 */
	public XColor(String str) {
		String[] args = str.split(",");
		if (args.length == 3) {
			R = Integer.valueOf(args[0]);
			G = Integer.valueOf(args[1]);
			B = Integer.valueOf(args[2]);
			A = 255;
		} else if (args.length == 4) {
			R = Integer.valueOf(args[0]);
			G = Integer.valueOf(args[1]);
			B = Integer.valueOf(args[2]);
			A = Integer.valueOf(args[3]);
		} else {
			R = 0;
			G = 0;
			B = 0;
			A = 255;
		}
	}

	public int CColor() {
		return Color.argb(A, R, G, B);
	}

	/**
	 * Each channel is divided by 255, so 255 gives 1.0 and 128 gives about 0.502.
	 */
	public float[] OColor() {
		float r = R * 1.0f / 255;
		float g = G * 1.0f / 255;
		float b = B * 1.0f / 255;
		float a = A * 1.0f / 255;
		return new float[] { r, g, b, a };
	}

	public static XColor Black() {
		return new XColor(0, 0, 0);
	}

	public static XColor White() {
		return new XColor(255, 255, 255);
	}

	public static XColor Red() {
		return new XColor(255, 0, 0);
	}

	public static XColor Blue() {
		return new XColor(0, 0, 255);
	}

	public static XColor Greed() {
		return new XColor(0, 255, 0);
	}
}
