/*
 * A ListView that turns pages with the D-pad. The caller supplies the page size through
 * setSizePerPage and keeps selectedPosition current through setSelectedPosition. onKeyDown uses
 * both to call OnTurnPageListener instead of moving the selection. When focus comes back, the row
 * selected before the focus change is selected again.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

/**
 * 闭包显示时翻页
 */
public class SpecialListView extends ListView{
    private final String TAG = "SpecialListView";
    // 当前页行项数
    private int sizePerPage;
    // 当前已选中的item在列表中的引索位置
	private int selectedPosition;
	private OnTurnPageListener onTurnPageListener;
	
    public SpecialListView(Context context) {
        super(context);
    }
 
    public SpecialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public SpecialListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    // 当前页行项数
    public void setSizePerPage(int sizePerPage) {
		this.sizePerPage = sizePerPage;
	}
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
    		Rect previouslyFocusedRect) {
    	// The position is read before super runs, so the row restored is the one selected before
    	// the focus change.
    	int lastSelectItem = getSelectedItemPosition();
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	if (gainFocus) {
            setSelection(lastSelectItem);
        }
    };
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            	//下一页
                if (selectedPosition + 1 == sizePerPage) {
                	if(onTurnPageListener!=null){
                		onTurnPageListener.turnNextPage();
                		return true;
                	}
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            	//上一页
                if (selectedPosition % sizePerPage == 0) {
                	Log.i(TAG, "UP selectedPosition:"+selectedPosition);
                	if(onTurnPageListener!=null){
                		onTurnPageListener.turnPrePage();
                		return true;
                	}else{
    					//如果不需要翻页，则手动选中第一个item
    					new Handler().post(new Runnable(){
    						public void run() {
    							setSelection(0);
    						}
    					});
                	}
                }
            }
        }
        // When no page turn took the key, normal ListView navigation handles it.
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * 监听当前已选中的item在列表中的引索位置
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
    
    
	/**
	 * 监听翻页
	 * */
	public void setOnTurnPageListener(OnTurnPageListener onTurnPageListener) {
		this.onTurnPageListener = onTurnPageListener;
	}

	public interface OnTurnPageListener{
		void turnNextPage();
		void turnPrePage();
	}
}
