/*
 * A drawing view that records each touch stroke as its own Path, paired with a Paint in a parallel
 * list. onTouchEvent starts a stroke on down, extends it on move and ends it on up. onDraw and
 * getBitmap both paint a white background and replay every stroke in order, and back drops the
 * last stroke while clean drops all. Colour, size and eraser settings affect only strokes started
 * afterwards.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦板: 白底, 按笔画记录, 可撤销上一笔, 可保存为PNG
 */
public class Doodle extends View {

	/**
	 * The path at index i is drawn with the paint at index i; every add, remove and clear touches
	 * both lists together, so they stay the same length.
	 */
	private List<Path> mPaths = new ArrayList<Path>();
	private List<Paint> mPaints = new ArrayList<Paint>();
	/**
	 * The stroke in progress, or null between an up and the next down.
	 */
	private Path mPath;
	private int mColor = Color.BLACK;
	private int mSize = 10;
	private boolean mIsBreaser = false;// 橡皮擦
	private float mLastX, mLastY;

	public Doodle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(String color) {
		mColor = Color.parseColor(color);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setSize(int size) {
		mSize = size;
	}

	public void setBreaser(boolean isBreaser) {
		mIsBreaser = isBreaser;
	}

	/**
	 * 撤销上一笔
	 */
	public void back() {
		if (mPaths.size() > 0) {
			mPaths.remove(mPaths.size() - 1);
			mPaints.remove(mPaints.size() - 1);
			invalidate();
		}
	}

	public void clean() {
		mPaths.clear();
		mPaints.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAll(canvas);
	}

	private void drawAll(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < mPaths.size(); i++) {
			canvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new Paint for each stroke keeps that stroke's settings, so later setColor or
			// setSize calls do not restyle old strokes.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// 橡皮擦用白色涂掉
			paint.setColor(mIsBreaser ? Color.WHITE : mColor);
			paint.setStrokeWidth(mSize);
			mPath = new Path();
			mPath.moveTo(x, y);
			// This zero-length segment lets a tap with no movement still leave a dot, drawn by the
			// round cap.
			mPath.lineTo(x, y);
			mPaths.add(mPath);
			mPaints.add(paint);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath != null) {
				// Curves from the previous point toward the midpoint of the previous and current
				// points, which smooths the line. With last (0,0) and now (10,4), the curve has
				// control point (0,0) and ends at (5,2).
				mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPath != null) {
				// Closes the gap from the last midpoint to where the finger lifted.
				mPath.lineTo(x, y);
				mPath = null;
			}
			break;
		}
		// The point is stored after every action, so the next move curves from it.
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	public Bitmap getBitmap() {
		// Each side is at least 1 because createBitmap rejects a zero size, which the view has
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		drawAll(new Canvas(bitmap));
		return bitmap;
	}

	public void savePicByPNG(Bitmap bitmap, String filePath) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Failures to open or write the file are logged and not passed to the caller.
			e.printStackTrace();
		}
	}
}
