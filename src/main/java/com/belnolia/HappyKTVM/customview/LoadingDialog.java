/*
 * Builds a waiting dialog entirely in code: a vertical dark box holding an optional title, a
 * spinner, an optional message and an optional cancel button, in that order. The builder only
 * collects strings and one listener. create reads them when it runs and returns a new dialog in
 * the connect_dialog style, so setters called later do not change it. Any part whose text is still
 * null is left out.
 */
package com.belnolia.HappyKTVM.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

/**
 * A waiting dialog: a spinner with a message, an optional title and an optional cancel button.
 * (ConnectDialog's Builder can't serve: its create() gives a ConnectDialog and its layout has
 * no spinner.)
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(int message) {
			// Each resource text is looked up through the builder's context as soon as its setter
			// runs.
			this.message = context.getString(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public LoadingDialog create() {
			final LoadingDialog dialog = new LoadingDialog(context, R.style.connect_dialog);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			// 16 dp converted to pixels, e.g. 32 px at density 2.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);
			// The dialog theme's window is transparent, so the box brings its own background.
			layout.setBackgroundColor(0xE0202020);
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(0xFFFFFFFF);
				layout.addView(titleView);
			}
			// The spinner is added every time, between the title and the message.
			layout.addView(new ProgressBar(context));
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(0xFFFFFFFF);
				layout.addView(messageView);
			}
			if (negativeButtonText != null) {
				Button button = new Button(context);
				button.setText(negativeButtonText);
				// The handler only forwards BUTTON_NEGATIVE to the listener; the dialog stays open
				// unless that listener closes it, and with a null listener the button shows but
				// does nothing.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null)
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
				layout.addView(button);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
