/*
 * Wraps a Dialog built from the dialog_my_alert layout, with a title, a replaceable content area
 * and two buttons. builder() must run first: it inflates the layout and creates the dialog, and
 * every setter and show() uses the fields it fills. Setters return this for chaining, and a button
 * tap runs the caller's listener, if any, then dismisses the dialog.
 */
package com.belnolia.HappyKTVM.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

/**
 * 带标题、内容视图和确定/取消按钮的对话框；点按钮先回调再关闭
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private FrameLayout layout_content;
	private TextView btn_neg, btn_pos;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_alert, null);
		txt_title = (TextView) view.findViewById(R.id.txt_alert_title);
		layout_content = (FrameLayout) view.findViewById(R.id.layout_alert_content);
		btn_neg = (TextView) view.findViewById(R.id.btn_alert_neg);
		btn_pos = (TextView) view.findViewById(R.id.btn_alert_pos);
		dialog = new Dialog(context);
		dialog.setContentView(view);
		// Both buttons get their layout text and no listener, so a tap closes the dialog even if
		// no setter is called later.
		setNegativeButton(btn_neg.getText().toString(), null);
		setPositiveButton(btn_pos.getText().toString(), null);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setView(View view) {
		// Clearing first makes a second setView replace the earlier view rather than add below it.
		layout_content.removeAllViews();
		layout_content.addView(view);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_neg, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_pos, text, listener);
		return this;
	}

	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// Each call installs a new click listener in place of the old one, so the last setter call
		// for a button wins.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
