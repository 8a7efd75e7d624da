/*
 * Shows a ranking of ShareSongItem entries. Each row has a nickname, the score followed by 分, the
 * flower count, the m_Tim value, an avatar loaded through Volley, an MV marker, and the rank drawn
 * as two digit images. The digit drawables are read once from the arrRankNums resource array in
 * the constructor and reused for every row. The list is typed as Object, but getView casts each
 * entry to ShareSongItem. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class RankAdapter extends BaseAdapter {

	private List<Object> list = null;
	private Context context = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Used only inside the constructor, where it is recycled after its drawables are copied out.
	 */
	private TypedArray arrRankNums;
	/**
	 * Index i holds the image for digit i. getView indexes it with values 0 through 9, so
	 * arrRankNums needs at least ten entries.
	 */
	private Drawable[] rankNums;
	
	public RankAdapter( List<Object> list , Context context , RequestQueue mRequestQueue ){
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader( mRequestQueue, MyImageCache.getInstance( context ) );
		arrRankNums = context.getResources().obtainTypedArray(R.array.arrRankNums);
		rankNums = new Drawable[arrRankNums.length()];
		for( int i=0; i<arrRankNums.length(); i++ ){
			rankNums[i] = arrRankNums.getDrawable(i);
		}
		// Must come after the loop, because a TypedArray may not be read once it is recycled.
		arrRankNums.recycle();
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ){
			convertView = LayoutInflater.from(context).inflate( R.layout.item_rank, null );
		}
		
		TextView textView_rank_name = ViewHolder.get(convertView, R.id.textView_rank_name);
		TextView textView_rank_score = ViewHolder.get(convertView, R.id.textView_rank_score);
		TextView textView_rank_flower = ViewHolder.get(convertView, R.id.textView_rank_flower);
		TextView textView_rank_audition = ViewHolder.get(convertView, R.id.textView_rank_audition);
		ImageView imageView_rank_first = ViewHolder.get(convertView, R.id.imageView_rank_first);
		ImageView imageView_rank_second = ViewHolder.get(convertView, R.id.imageView_rank_second);
		ImageView imageView_rank_head = ViewHolder.get(convertView, R.id.imageView_rank_head);
		ImageView imageView_rank_mv = ViewHolder.get(convertView, R.id.imageView_rank_mv);
		
		// The cast fails with ClassCastException if the list holds anything other than
		// ShareSongItem.
		ShareSongItem shareSongItem = (ShareSongItem)list.get( position );
		textView_rank_name.setText( shareSongItem.getM_NickName() );
		textView_rank_score.setText( String.valueOf( shareSongItem.getM_Score() ) + "分" );
		textView_rank_flower.setText( String.valueOf( shareSongItem.getM_Flowers() ) );
		textView_rank_audition.setText( String.valueOf( shareSongItem.getM_Tim() ) );
		// Cancels any avatar load left over from this recycled row's earlier position.
		Object oldRequest = imageView_rank_head.getTag(R.id.imageView_rank_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_rank_head.setTag(R.id.imageView_rank_head, null);
		// A null or empty URL starts no request. The placeholder is set directly, and the tag
		// stays null so the next bind has nothing to cancel.
		if( !TextUtils.isEmpty( shareSongItem.getM_PicUrl() ) ){
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView_rank_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small);
			// Both target width and height come from the px167 dimension, converted to pixels and
			// truncated to int.
			imageView_rank_head.setTag(R.id.imageView_rank_head, mImageLoader.get(shareSongItem.getM_PicUrl(), imageListener, (int) context.getResources().getDimension(R.dimen.px167),(int) context.getResources().getDimension(R.dimen.px167)));
		}else{
			imageView_rank_head.setImageResource( R.drawable.pic_sq_small );
		}
		// Only a flag of exactly 1 shows the MV icon. Any other value hides it with GONE, so it
		// takes no space.
		if( shareSongItem.getM_MvFlag()==1 ){
			imageView_rank_mv.setVisibility( View.VISIBLE );
		}else{
			imageView_rank_mv.setVisibility( View.GONE );
		}
		
		// The rank is position + 1, split into tens and ones. For example, position 11 gives rank
		// 12, which shows rankNums[1] and rankNums[2]. Position 4 gives rank 5, which shows
		// rankNums[0] and rankNums[5]. From position 99 on, the digit images are cleared.
		if( position<99 ){
			int first = ( (position+1)/10 );
			int second = ( (position+1)%10 );
			imageView_rank_first.setImageDrawable( rankNums[first] );
			imageView_rank_second.setImageDrawable( rankNums[second] );
		}else{
			// Clearing both images keeps a recycled row from showing digits left over from an
			// earlier row.
			imageView_rank_first.setImageDrawable( null );
			imageView_rank_second.setImageDrawable( null );
		}
		return convertView;
	}
	
	
	 /**
	  * Stores the caller's list itself rather than a copy, so later changes to that list show on
	  * the next redraw.
	  */
	 public void notifyDataSetChanged( List<Object> rankList ) {
		this.list = rankList;
		this.notifyDataSetChanged();
	 }

	
}
