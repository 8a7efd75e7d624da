/*
 * Menu entry with public fields for the popup adapters: a title and an icon. The context argument
 * is not kept.
 */
package com.belnolia.HappyKTVM.module;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单(MorePopup/TitlePopup)的一项：文字和图标
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, Drawable drawable) {
		this.mTitle = title;
		this.mDrawable = drawable;
	}
}
