/*
 * Draws a stacked progress bar: a grey background across the whole view, a blue segment from the
 * left covering per1 of the width, and an orange segment right after it covering per2. setPer
 * stores both fractions and redraws.
 */
package main.box.DownGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BCStorage extends View {
	private float per1;
	private float per2;
	private Paint paintF1;
	private Paint paintF2;
	private Paint paintB;

	public BCStorage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	public BCStorage(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public BCStorage(Context context) {
		super(context);
		Init();
	}

	public void Init() {
		paintF1 = new Paint();
		paintF1.setARGB(255, 0, 180, 255);
		paintF1.setAntiAlias(true);
		paintF2 = new Paint();
		paintF2.setARGB(255, 242, 161, 57);
		paintF2.setAntiAlias(true);
		paintB = new Paint();
		paintB.setARGB(255, 100, 100, 100);
		paintB.setAntiAlias(true);
		// Starting at zero means only the grey background shows until setPer is called.
		this.setPer(0, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int w = this.getWidth();
		int h = this.getHeight();
		canvas.drawRect(0, 0, w, h, paintB);
		canvas.drawRect(0, 0, w * this.per1, h, paintF1);
		// Example: width 200, per1 0.25, per2 0.5 gives blue over 0 to 50 and orange over 50 to
		// 150; a sum above 1 runs past the right edge.
		canvas.drawRect(w * per1, 0, w * per1 + w * per2, h, paintF2);

	}

	public void setPer(float per1, float per2) {
		this.per1 = per1;
		this.per2 = per2;
		this.invalidate();
	}

}
