package com.belnolia.HappyKTVM.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Same shape as AdapterView's item, selection and focus callbacks, with a leading element string
 * so one listener can tell several left-side lists apart.
 */
public interface MKSettingLeftAdapterListener {

    /**
     * 列表有长按事件
     * @param element item的element，以区别多个item
     * @param parent parent
     * @param view view
     * @param position position
     * @param id id
     */
    public boolean onItemLongClick(String element,AdapterView<?> parent, View view, int position, long id);


    /**
     * 列表有点击事件
     * @param element item的element，以区别多个item
     * @param parent parent
     * @param view view
     * @param position position
     * @param id id
     */
    public void onItemClick(String element,AdapterView<?> parent, View view, int position, long id);

    /**
     * 当item焦点改变
     * @param element item的element，以区别多个item
     * @param v view
     * @param hasFocus boolean
     */
    public void onFocusChange(String element,View v, boolean hasFocus);

    /**
     * 当item被选中
     * @param element item的element，以区别多个item
     * @param parent 
     * @param view
     * @param position
     * @param id
     */
    public void onItemSelected(String element,AdapterView<?> parent, View view, int position, long id);

    /**
     * 没有item被选中
     * @param element item的element，以区别多个item
     * @param parent adapterview
     */
    public void onNothingSelected(String element,AdapterView<?> parent);
	
}
