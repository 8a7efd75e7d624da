/*
 * A full-screen popup with a title, a list of strings and a cancel button, built once from
 * popup_head_pic in the constructor. The list handed to PopHeadAdapter is the same object that add
 * and clear change. Callers therefore fill it with add and call notifyData before show for the
 * rows to appear. Choosing a row passes the click to the registered listener and then dismisses
 * the popup, and cancel dismisses it without a callback.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.adapter.PopHeadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的列表弹出框
 * 
 */
public class MulPopupWindow {

    private List<String> list;
    private PopupWindow picWindow;
    private TextView textView_headpic_title;
    private ListView listView_headpic_show;

    private PopHeadAdapter adapter;

    private OnItemOnClickListener mItemOnClickListener;

    public interface OnItemOnClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id);
    }

    /**
     * This changes the adapter's backing list directly, and the ListView shows the change only
     * after notifyData.
     */
    public void add(String object) {
        list.add(object);
    }

    public void clear() {
        if (list != null) {
            list.clear();
        }
    }

    public void notifyData() {
        adapter.notifyDataSetChanged();
    }

    public MulPopupWindow(Context context) {

        View pic_view = LayoutInflater.from(context).inflate(
                R.layout.popup_head_pic, null);
        picWindow = new PopupWindow(pic_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        textView_headpic_title = (TextView) pic_view
                .findViewById(R.id.textView_headpic_title);
        listView_headpic_show = (ListView) pic_view
                .findViewById(R.id.listView_headpic_show);

        Button button_headpic_cancel = (Button) pic_view
                .findViewById(R.id.button_headpic_cancel);
        button_headpic_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picWindow.dismiss();
            }
        });

        // The list is created before the adapter, so the adapter and this class share one list.
        list = new ArrayList<String>();

        adapter = new PopHeadAdapter(list, context);
        listView_headpic_show.setAdapter(adapter);

        // Being focusable lets the popup take key and touch focus from the window beneath it.
        picWindow.setFocusable(true);
        pic_view.setFocusableInTouchMode(true);

        listView_headpic_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The listener runs before dismiss, so the popup is still showing while it runs.
                // With no listener set, a tap only closes the popup.
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(parent, view, position, id);
                }
                picWindow.dismiss();
            }
        });

    }

    /**
     * 设置弹窗标题
     *
     * @param str
     */
    public void setTitle(String str) {
        textView_headpic_title.setText(str);
    }

    /**
     * 设置列表监听
     * 
     * @param onItemOnClickListener
     */
    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * 显示弹窗
     */
    public void show() {
        // The title view only supplies a view for showAtLocation. Gravity.CENTER with zero offsets
        // centers the full-screen popup.
        picWindow.showAtLocation(textView_headpic_title, Gravity.CENTER, 0, 0);
    }
}
