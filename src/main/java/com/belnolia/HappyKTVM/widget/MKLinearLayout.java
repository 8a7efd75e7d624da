/*
 * A LinearLayout subclass that only forwards the three standard View constructors and adds no
 * behaviour, so layout XML can name it in place of LinearLayout.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MKLinearLayout extends LinearLayout {


    public MKLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MKLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MKLinearLayout(Context context) {
        super(context);
    }
}
