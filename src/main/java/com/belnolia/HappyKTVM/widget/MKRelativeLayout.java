/*
 * A RelativeLayout subclass that only forwards the three standard View constructors and adds no
 * behaviour, so layout XML can name it in place of RelativeLayout.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MKRelativeLayout extends RelativeLayout {

    public MKRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MKRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MKRelativeLayout(Context context) {
        super(context);
    }

}
