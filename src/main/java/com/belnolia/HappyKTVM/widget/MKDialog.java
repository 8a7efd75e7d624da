package com.belnolia.HappyKTVM.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog the tuning menus are shown in, with the theme they pass.
 */
public class MKDialog extends Dialog {

	public MKDialog(Context context, int theme) {
		super(context, theme);
	}
}
