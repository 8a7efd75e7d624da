/*
 * Drawing screen. It hosts a Doodle canvas, three popups for brush, colour and line width, and
 * sends the finished drawing as a PNG through a UdpService. The popups are filled from typed-array
 * resources, so the arrays are read in initArrs before addActions uses them. The chosen colour and
 * width are kept in fields so that leaving the eraser restores them. Sending writes the bitmap to
 * a cache file, hands its path to the service, and clears the canvas.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.customview.Doodle;
import com.belnolia.HappyKTVM.module.ActionItem;
import com.belnolia.HappyKTVM.module.TitlePopup;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.servercase.service.UdpService;

public class DrawActivity extends Activity {

	private Doodle mDoodle;

	private TitlePopup brushPopup;
	private TitlePopup colorPopup;
	private TitlePopup linePopup;

	/**
	 * The TypedArrays are held for the activity's lifetime because the popup listeners read them
	 * on each pick. They are released in onDestroy.
	 */
	private TypedArray arrBrushes;
	private TypedArray arrColors;
	private TypedArray arrLines;
	/**
	 * Colour strings at the same positions as the swatches in arrColors, so one popup index
	 * selects both the icon and the value.
	 */
	private TypedArray colors;

	private ImageView imageView_draw_colour;
	private ImageView imageView_draw_brushes;

	private String color = "#000000"; // 颜色
	private int size = 10; // 线宽
	/**
	 * While the eraser is active, colour picks are stored in color but not sent to the canvas.
	 */
	private boolean isBreaser = false;

	private UdpService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw);
		service = ConnectTVUtil.getUdpService();
		mDoodle = (Doodle) findViewById(R.id.drawView_draw_container);
		imageView_draw_colour = (ImageView) findViewById(R.id.imageView_draw_colour);
		imageView_draw_brushes = (ImageView) findViewById(R.id.imageView_draw_brushes);
		init();
	}

	@Override
	protected void onDestroy() {
		// After recycle() these arrays must not be read again.
		arrBrushes.recycle();
		arrColors.recycle();
		arrLines.recycle();
		colors.recycle();
		super.onDestroy();
	}

	private void init() {
		brushPopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		colorPopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		linePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Must run before addActions, which iterates over these arrays' lengths.
		initArrs();
		addActions();
		colorPopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						imageView_draw_colour.setImageDrawable(arrColors
								.getDrawable(position));
						color = colors.getString(position);
						if (!isBreaser)
							mDoodle.setColor(color);
					}
				});

		brushPopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						imageView_draw_brushes.setImageDrawable(item.mDrawable);
						SelectBrush(position);
					}
				});

		linePopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						SelectSize(position);
					}
				});

	}

	private void addActions() {

		for (int i = 0; i < arrBrushes.length(); i++) {
			brushPopup.addAction(new ActionItem(this, "", arrBrushes
					.getDrawable(i)));
		}
		for (int i = 0; i < arrColors.length(); i++) {
			colorPopup.addAction(new ActionItem(this, "", arrColors
					.getDrawable(i)));
		}

		for (int i = 0; i < arrLines.length(); i++) {
			linePopup
					.addAction(new ActionItem(this, "", arrLines.getDrawable(i)));
		}
	}

	private void initArrs() {
		arrBrushes = this.getResources().obtainTypedArray(R.array.arrBrushes);
		arrColors = this.getResources().obtainTypedArray(R.array.arrColors);
		arrLines = this.getResources().obtainTypedArray(R.array.arrLines);
		colors = this.getResources().obtainTypedArray(R.array.draw_color);
	}

	private void SelectBrush(int position) {

		// Brush position 1 switches to the eraser with width 15 and the int colour -1. Any other
		// position restores the saved width and colour.
		if (position == 1) { // 橡皮擦
			mDoodle.setSize(15);// 线宽
			mDoodle.setColor(-1);
			mDoodle.setBreaser(true);
			isBreaser = true;
		} else {
			mDoodle.setSize(size);// 线宽
			mDoodle.setColor(color);
			mDoodle.setBreaser(false);
			isBreaser = false;
		}
	}

	private void SelectSize(int position) {

		// Positions 0, 1 and 2 give widths 5, 10 and 15; any other position keeps the previous
		// width. The width is applied even in eraser mode, replacing the eraser's 15.
		switch (position) {
		case 0: // 细度
			size = 5;
			break;
		case 1: // 常规
			size = 10;
			break;
		case 2: // 粗度
			size = 15;
			break;
		}
		mDoodle.setSize(size);// 线宽
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events that reach the activity are handed to the canvas, and its return value
		// decides whether they were consumed.
		return mDoodle.onTouchEvent(event);
	}

	public void changePaint(View v) {
		switch (v.getId()) {
		case R.id.imageView_draw_brushes:// 选择笔刷
			brushPopup.show(v);
			break;
		case R.id.imageView_draw_line:// 选择线宽
			linePopup.show(v);
			break;
		case R.id.imageView_draw_colour:// 选择颜色
			colorPopup.show(v);
			break;
		}
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_draw_return:// 返回
			finish();
			break;
		case R.id.imageView_draw_back:// 撤销
			mDoodle.back();
			break;
		case R.id.textView_draw_send:// 发送
			// The file lives in the app cache directory and is named by the current milliseconds,
			// so each send gets a new file.
			String path = getApplicationContext().getCacheDir()
					.getAbsolutePath()
					+ "/"
					+ System.currentTimeMillis()
					+ ".png";
			Bitmap bm = mDoodle.getBitmap();
			mDoodle.savePicByPNG(bm, path);
			service.sendFile(path, null);
			Toast.makeText(this, "发送涂鸦成功！", Toast.LENGTH_SHORT).show();
			// The canvas is cleared after sending, so the next drawing starts empty.
			mDoodle.clean();
			break;
		}
	}
}
