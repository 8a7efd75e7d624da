/*
 * A timed message box built on Dialog that behaves like a toast. init inflates toast_dialog and
 * keeps its message TextView and its container. show displays the dialog and schedules message 1
 * on m_Handler, which closes it after m_DismissTime milliseconds. The setters return this, so they
 * can be chained before show. Both show and dismiss first remove any pending message 1, so calling
 * show again restarts the timer instead of closing the dialog early.
 */
package com.belnolia.HappyKTVM.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

public class ToastDialog {

	private Dialog m_Dialog;
	private LinearLayout m_ContentView;
	private TextView m_MessageView;
	private Context m_Context;
	/**
	 * Delay in milliseconds before the dialog closes itself.
	 */
	private int m_DismissTime = 2000;

	public ToastDialog(Context ctx) {
		m_Dialog = new Dialog(ctx, R.style.connect_dialog);
		m_Context = ctx;
		init();
	}

	/**
	 * 设置消息文本
	 */
	public ToastDialog setText(String text) {
		if (null != m_MessageView) {
			m_MessageView.setText(text);
		}
		return this;
	}

	/**
	 * 设置消息文本
	 */
	public ToastDialog setText(int resid) {
		return setText(m_Context.getString(resid));
	}

	/**
	 * 设置Toast内容部分的视图
	 */
	public ToastDialog setContentView(View cv) {
		m_ContentView.removeAllViews();
		m_ContentView.addView(cv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * 设置消息显示时常
	 */
	public ToastDialog setDimissTime(int timer) {
		m_DismissTime = timer;
		return this;
	}

	/**
	 * 显示Toast
	 * 
	 */
	public void show() {
		if (m_Dialog == null) {
			return;
		}

		// For example, show at 0 ms and again at 1500 ms closes the dialog at 3500 ms, not at 2000
		// ms.
		m_Handler.removeMessages(1);

		m_Dialog.show();

		m_Handler.sendEmptyMessageDelayed(1, m_DismissTime);
	}

	/**
	 * 关闭Toast
	 */
	public void dismiss() {
		if (m_Dialog == null) {
			return;
		}
		m_Handler.removeMessages(1);
		m_Dialog.dismiss();
	}
	@SuppressLint("InflateParams")
	private void init() {
		LayoutInflater mInflater = (LayoutInflater) m_Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent, which is why the lint warning is suppressed; its
		// layout params are supplied in the call below.
		View dialogView = mInflater.inflate(R.layout.toast_dialog, null);

		m_Dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		m_ContentView = (LinearLayout) dialogView
				.findViewById(R.id.dialog_toast_container);
		m_MessageView = (TextView) dialogView
				.findViewById(R.id.dialog_toast_message);

		m_Dialog.setContentView(dialogView);
		// A touch outside closes the dialog, and the pending message then finds it no longer
		// showing and does nothing.
		m_Dialog.setCanceledOnTouchOutside(true);
	}


	/**
	 * A Handler built with no Looper binds to the thread running this field initializer, so
	 * ToastDialog has to be created on a thread that has a Looper, such as the UI thread.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (m_Dialog != null && m_Dialog.isShowing()) {
					m_Dialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

}
