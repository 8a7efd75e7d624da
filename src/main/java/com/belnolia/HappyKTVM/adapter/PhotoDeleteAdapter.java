/*
 * Shows photos as cells that each have a Volley-loaded image and a checkbox, and tracks which
 * cells are checked. The state map holds only the positions that are checked. getView reads the
 * map to restore each recycled cell's checkbox, and putChecked writes to it from both checkbox and
 * image taps. After each change, and after notifyDataSetChanged, the map's size is sent to the
 * onCheckNumberListener if one is set.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class PhotoDeleteAdapter extends BaseAdapter {
	
	private List<UserItem.PicInfo> list;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * Keys are the positions of checked cells. Unchecking removes the key instead of storing
	 * false, so size() equals the number of checked cells.
	 */
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Always recomputed from state.size() before it is reported, never counted up or down.
	 */
	private int checkNumber=0;
	private onCheckNumberListener mCheckNumberListener ;
	
	public PhotoDeleteAdapter( List<UserItem.PicInfo> list, Context context,RequestQueue mRequestQueue ){
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
	}
	
	/**
	 * 
	 * @return  返回已选择了的项
	 */
	public HashMap<Integer, Boolean> getState(){
		// Returns the live map, not a copy, so a caller that changes it changes what getView
		// shows.
		return state;
	}
	
	/**
	 * 设置被选中的position
	 * @param state
	 */
    public void setState(HashMap<Integer, Boolean> state){
    	// getView treats any non-null value as checked, even false, so the new map must hold
    	// checked positions only.
    	this.state = state;
    }
    
    
    public void clearState(){
    	// Does not redraw or report; a following notifyDataSetChanged redraws the cells and
    	// reports 0 to the listener.
    	state.clear();
    }

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserItem.PicInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if( convertView==null ){
			convertView = LayoutInflater.from( context ).inflate( R.layout.item_photo_delete, parent, false )  ;
		}
		
		final ImageView item_photo_delete_imageView = ViewHolder.get( convertView, R.id.item_photo_delete_imageView );
		final CheckBox item_photo_delete_checkBoxc = ViewHolder.get(convertView, R.id.item_photo_delete_checkBox);
		final UserItem.PicInfo picInfo = list.get(position);
		// A recycled view may still have a load pending for an earlier position. Cancelling it
		// stops that older image from landing in this cell after the new one.
		Object oldRequest = item_photo_delete_imageView.getTag(R.id.item_photo_delete_imageView);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		item_photo_delete_imageView.setTag(R.id.item_photo_delete_imageView, null);
		// Requests the image at no more than 400x400, with pic_sq_small shown while loading and on
		// error. The container is stored in the tag so the next rebind can cancel it.
		item_photo_delete_imageView.setTag(R.id.item_photo_delete_imageView, mImageLoader.get(picInfo.url,ImageLoader.getImageListener(item_photo_delete_imageView, R.drawable.pic_sq_small, R.drawable.pic_sq_small), 400, 400));
		
		// The listener is replaced before setChecked at the end of getView. Otherwise restoring a
		// recycled checkbox would fire the previous position's listener and change that entry.
		// With this order the callback writes back the value state already holds.
		item_photo_delete_checkBoxc.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				putChecked(item_photo_delete_checkBoxc,position,isChecked);
			}
		} );
		item_photo_delete_imageView.setOnClickListener( new View.OnClickListener() {   //使ImageView 也可以监听checked 状态
			@Override
			public void onClick(View v) {
				boolean isChecked = item_photo_delete_checkBoxc.isChecked();
				// A tap on the image toggles the same state as the checkbox.
				putChecked(item_photo_delete_checkBoxc,position,!isChecked);
			}
		} );

		item_photo_delete_checkBoxc.setChecked( (state.get(position))!=null ? true: false  );
		return convertView;
	}

	
	
	/**
	 * Updates the map, reports the count, then syncs the box from the map. After an image tap the
	 * box changes here, so the listener runs putChecked once more with the same value, and the
	 * count is reported twice.
	 */
	private void putChecked( CheckBox item_photo_delete_checkBoxc,int position,boolean isChecked ){
		if( isChecked ){
			state.put( position, isChecked );
		}else{
			state.remove( position );
		}
		checkNumber = state.size();
		if( mCheckNumberListener!= null ){
			mCheckNumberListener.onCheckNumber(checkNumber);
		}
		item_photo_delete_checkBoxc.setChecked( (state.get(position))!=null ? true: false  );
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Reports on every refresh so the listener sees the count after calls such as clearState
		// or setState.
		checkNumber = state.size();
		if( mCheckNumberListener!= null ){
			mCheckNumberListener.onCheckNumber(checkNumber);
		}
		
	}
		
	
	
	
	public void setOnCheckNumberListener( onCheckNumberListener checkNumberListener ){
		this.mCheckNumberListener=checkNumberListener;
	}
	
	
	public interface onCheckNumberListener{
		void onCheckNumber( int checkNumber );
	}
}
