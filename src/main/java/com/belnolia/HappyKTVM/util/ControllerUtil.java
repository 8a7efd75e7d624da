/*
 * Small static UI helpers: a shared time gate against repeated taps, hiding the soft keyboard when
 * a touch lands outside an EditText, and cursor and password-visibility changes on an EditText.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.os.IBinder;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 防连击与软键盘、输入框的小工具
 */
public class ControllerUtil {
	/**
	 * Shared by every caller, so a tap on one button can block a tap on another within the window.
	 */
	private static long lastClickTime;

	/**
	 * 距上次调用不足ms毫秒时返回true
	 */
	public static synchronized boolean isFastDoubleClick(int ms) {
		long time = System.currentTimeMillis();
		// lastClickTime moves only when a tap is accepted. With ms = 500 and calls at 0, 300 and
		// 600 ms, the second is rejected and the third accepted, since 600 is measured from 0.
		if (time - lastClickTime < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 焦点在输入框上且点击落在输入框之外时返回true
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			// Compares the view's window position with the event coordinates; the strict
			// comparisons count a touch exactly on the edge as outside, and any view that is not
			// an EditText gives false.
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	public static void hideSoftInput(IBinder token, Context context) {
		// A null token, as for a view not attached to a window, does nothing.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void closeKeyBroad(View view) {
		hideSoftInput(view.getWindowToken(), view.getContext());
	}

	/**
	 * 光标移到文字末尾
	 */
	public static void initSelection(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * 密码明文/密文切换
	 */
	public static void changeInputType(EditText editText) {
		// Only the exact text-password type switches to visible; any other type, including visible
		// password, becomes a hidden password, and the cursor is then put back at the end.
		if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		initSelection(editText);
	}

	/**
	 * 让控件先取得焦点（例如不让输入框一进页面就弹出键盘）
	 */
	public static void getFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
}
