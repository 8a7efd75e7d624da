/*
 * Lists SongItem entries with song and singer names and a dot image inside a clickable container.
 * A click on the container passes the dot's drawable, its window coordinates and the row position
 * to the HolderClickListener. With no listener set, clicks do nothing. Views are cached per row in
 * a ViewHolder kept in the tag.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.SongItem;

import java.util.List;

public class SongsAdapter extends BaseAdapter {
	
	private List<Object> songsList = null;
	private Context context;
	private HolderClickListener mHolderClickListener;
	public interface HolderClickListener{
		/**
		 * start_location holds x and y of the dot in window coordinates, as filled by
		 * getLocationInWindow.
		 */
		public void onHolderClick(Drawable drawable, int[] start_location,int position);
	}
	
	
	public SongsAdapter(List<Object> songsList,Context context){
		this.songsList = songsList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return songsList.size();
	}

	@Override
	public Object getItem(int position) {
		return songsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if( convertView == null ){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_songs, parent , false);
			mHolder.textView_songs_songname = (TextView)convertView.findViewById(R.id.textView_songs_songname);
			mHolder.textView_songs_singer = (TextView)convertView.findViewById(R.id.textView_songs_singer);
			mHolder.layout_point_animcontainer = (RelativeLayout)convertView.findViewById( R.id.layout_point_animcontainer );
			mHolder.imageView_dot_point = (ImageView)convertView.findViewById( R.id.imageView_dot_point );
			convertView.setTag( mHolder );
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		// The list must hold only SongItem entries, or this cast throws.
		SongItem songItem = (SongItem)songsList.get( position );
		mHolder.textView_songs_songname.setText( songItem.getM_SongName() );
		mHolder.textView_songs_singer.setText(  songItem.getM_SingerName() );
		// The listener captures this final holder and position. A new listener is set on every
		// bind, so a recycled row reports its current position.
		final ViewHolder holder = mHolder ;
		mHolder.layout_point_animcontainer.setOnClickListener( new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows are bound
				// still receives clicks.
				if(mHolderClickListener!=null){
					// The coordinates are taken at click time, so they reflect the current scroll
					// offset.
					int[] start_location = new int[2];
					holder.imageView_dot_point.getLocationInWindow(start_location);// 获取在当前窗口内的绝对坐标
					Drawable drawable = holder.imageView_dot_point.getDrawable() ;
					mHolderClickListener.onHolderClick( drawable,start_location,position);
				}
			}
		});
		return convertView;
	}
	

	final class ViewHolder{
		private TextView textView_songs_songname;
		private TextView textView_songs_singer;
		private RelativeLayout layout_point_animcontainer;
		private ImageView imageView_dot_point;
    }
	
	
	/**
	 * Passing null stops clicks from being forwarded.
	 */
	public void SetOnSetHolderClickListener( HolderClickListener holderClickListener ){
		this.mHolderClickListener = holderClickListener;
	}

}
