/*
 * Draws two translucent sine-shaped bands that fill the lower part of the view, the second shifted
 * a quarter period and drawn fainter. start() sets the running flag and asks for a draw. While the
 * flag holds, each onDraw moves the shared phase on by 0.1 radian and asks for another draw 30 ms
 * later, so the bands scroll. Detaching clears the flag, and the loop stops after the next draw.
 */
package com.brirora.ldz.shanghai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Decoration on the 拍题 tab: two translucent waves that roll along the bottom of the view once
 * started.
 */
public class WaveView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	private float phase;
	private boolean running;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void start() {
		running = true;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		for (int wave = 0; wave < 2; wave++) {
			paint.setAlpha(wave == 0 ? 80 : 50);
			path.reset();
			path.moveTo(0, h);
			for (int x = 0; x <= w; x += 10) {
				// For h = 100 the edge stays between 60 and 80. One full sine period spans the
				// width, and Math.max keeps a zero width from dividing by zero.
				double y = h * 0.7 + h * 0.1 * Math.sin(x * 2 * Math.PI / Math.max(w, 1) + phase + wave * Math.PI / 2);
				path.lineTo(x, (float) y);
			}
			path.lineTo(w, h);
			path.close();
			canvas.drawPath(path, paint);
		}
		if (running) {
			phase += 0.1f;
			postInvalidateDelayed(30);
		}
	}
}
