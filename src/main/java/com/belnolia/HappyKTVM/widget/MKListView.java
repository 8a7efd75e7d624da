/*
 * A ListView subclass that only forwards the three standard View constructors and adds no
 * behaviour, so layout XML can name it in place of ListView.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MKListView extends ListView {

    public MKListView(Context context) {
        super(context);
    }

    public MKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MKListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
