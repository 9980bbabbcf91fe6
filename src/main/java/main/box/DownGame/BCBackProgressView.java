/*
 * A button that paints its own download-state bar instead of the normal button image, since draw
 * does not call the superclass. A grey frame fills the whole view, and an inner shape, inset by
 * one dip, is drawn according to status: 0 and 2 fill it orange, while 1 draws a light grey track
 * with an orange bar whose width follows the fraction set through setValue.
 */
package main.box.DownGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.orange.org_player_new_alone123.MainActive;

import main.rbrs.OColor;

public class BCBackProgressView extends ImageButton {

	private Paint paint, paintBorder;
	/**
	 * Fraction from 0 to 1 that draw multiplies by the view width to place the bar's right edge.
	 */
	private float present = 0;
	/**
	 * Inset in pixels that leaves a one-dip strip of the grey frame visible around the fill.
	 */
	private float border = 0;

	/**
	 * Selects the drawing mode in draw; assigning it does not trigger a redraw.
	 */
	public int status = 0;

	public BCBackProgressView(Context context) {
		super(context);
		init();
	}

	public BCBackProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BCBackProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		border = MainActive.dipTopx(1);

		paint = new Paint();
		paintBorder = new Paint();

	}

	/**
	 * Values outside 0..100 become 100, a full bar; for example, 45 gives present 0.45, so a
	 * 200px-wide view draws the bar to x = 90.
	 */
	public void setValue(int v) {
		if (v < 0 || v > 100) {
			v = 100;
		}
		present = (float) ((v * 1.0 / 100) * 1.0);
		invalidate();
	}

	public void draw(Canvas canvas) {
		// 画边框
		paintBorder.setAntiAlias(true);
		OColor color = new OColor(142, 142, 142);
		paintBorder.setColor(color.GetColor());
		color = new OColor(255, 97, 3);
		paint.setColor(color.GetColor());

		// A corner radius of 0 makes the frame a plain rectangle under the rounded fill.
		RectF rectF = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rectF, 0, 0, paintBorder);
		if (status == 0) {

			paint.setColor(new OColor(255, 97, 3).GetColor());
			canvas.drawRoundRect(new RectF(border, border,
					getWidth() - border, getHeight() - border), 5, 5, paint);

		} else if (status == 1) {

			paint.setColor(new OColor(201, 201, 201).GetColor());
			canvas.drawRoundRect(new RectF(border, border,
					getWidth() - border, getHeight() - border), 5, 5, paint);
			// 进度条

			paint.setColor(new OColor(255, 97, 3).GetColor());
			// The right edge uses the full width times present, not width minus border.
			canvas.drawRoundRect(new RectF(border, border, getWidth() * present,
					getHeight() - border), 5, 5, paint);

		} else if (status == 2) {
			paint.setColor(new OColor(255, 97, 3).GetColor());
			canvas.drawRoundRect(new RectF(border, border,
					getWidth() - border, getHeight() - border), 5, 5, paint);

		}

	}

}
