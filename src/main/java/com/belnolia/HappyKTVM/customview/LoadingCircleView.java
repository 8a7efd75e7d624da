/*
 * Draws a circular percentage meter: a grey ring, a coloured arc that runs clockwise from the top
 * over the progress share of the ring, and the number centred inside. setProgress clamps its value
 * to 0 through 100 and calls postInvalidate, so it can be called from a background thread; the
 * colour setters take resource ids and call invalidate, so they must run on the UI thread.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形上传进度：灰色底圈上按百分比画弧，中间显示百分数
 */
public class LoadingCircleView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int progress;
	private int progressColor = Color.WHITE;
	private int textColor = Color.WHITE;

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @param progress 0~100 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	/** @param colorRes 颜色资源id */
	public void setProgressColor(int colorRes) {
		progressColor = getResources().getColor(colorRes);
		invalidate();
	}

	/** @param colorRes 颜色资源id */
	public void setTextColor(int colorRes) {
		textColor = getResources().getColor(colorRes);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is a twentieth of the view width and at least 2 px wide, and the radius is
		// reduced by that amount to keep the stroke inside; a 200 by 200 view gives stroke 10 and
		// radius 90.
		float stroke = Math.max(2, getWidth() / 20f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.GRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(progressColor);
		// Starts at -90 degrees, the top, so 25 percent sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so moving the baseline down by half of descent plus ascent centres
		// the digits vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
