/*
 * Binds a list of ShareSongItem records into item_content_upload rows, showing song, singer
 * nickname, score, flower and audition counts, VIP badge, an MV marker and a relative time. The
 * head picture is fetched through a Volley ImageLoader backed by MyImageCache. The pending request
 * is kept as a tag on the image view, so a recycled row can cancel it. When the adapter is built
 * in rank mode, each row also shows its 1-based position as two digit drawables preloaded in the
 * constructor, and the score and time are hidden. notifyDataSetChanged(List) swaps the backing
 * list before redrawing.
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
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class ContentUploadAdapter extends BaseAdapter {
	/**
	 * Must hold only ShareSongItem objects, because getView casts every element to that type.
	 */
	private List<Object> list = null;
	private Context context = null;
	private ImageLoader mImageLoader = null;
	private boolean isShowRank = false;
	/**
	 * Digit drawables copied from R.array.arrRankNums, indexed by digit value. getView indexes it
	 * with 0 to 9, so the array needs at least ten entries.
	 */
	private Drawable[] rankNums = null;
	/**
	 * Used only inside the constructor and recycled there, so it must not be read afterwards.
	 */
	private TypedArray arrRankNums = null;

	public ContentUploadAdapter(List<Object> list, Context context, RequestQueue mRequestQueue, boolean isShowRank) {
		this.list = list;
		this.context = context;
		this.isShowRank = isShowRank;
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
		// The drawables are copied into rankNums before recycle() because a recycled TypedArray
		// may no longer be read.
		arrRankNums = context.getResources().obtainTypedArray(R.array.arrRankNums);
		rankNums = new Drawable[arrRankNums.length()];
		for (int i = 0; i < arrRankNums.length(); i++) {
			rankNums[i] = arrRankNums.getDrawable(i);
		}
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
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Inflating with parent and false applies the parent's
		// layout params without attaching the view yet.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_content_upload, parent, false);
		}
		ImageView imageView_upload_head = ViewHolder.get(convertView, R.id.imageView_upload_head);
		ImageView imageView_upload_mv = ViewHolder.get(convertView, R.id.imageView_upload_mv);
		TextView textView_upload_song = ViewHolder.get(convertView, R.id.textView_upload_song);
		TextView textView_upload_user = ViewHolder.get(convertView, R.id.textView_upload_user);
		TextView textView_upload_score = ViewHolder.get(convertView, R.id.textView_upload_score);
		TextView textView_content_flower = ViewHolder.get(convertView, R.id.textView_content_flower);
		TextView textView_content_audition = ViewHolder.get(convertView, R.id.textView_content_audition);
		TextView textView_content_time = ViewHolder.get(convertView, R.id.textView_content_time);
		UserVipView imageView_upload_level = ViewHolder.get(convertView, R.id.imageView_upload_level);
		ImageView imageView_rank_first = ViewHolder.get(convertView, R.id.imageView_rank_first);
		ImageView imageView_rank_second = ViewHolder.get(convertView, R.id.imageView_rank_second);

		ShareSongItem shareSongItem = (ShareSongItem) list.get(position);
		textView_upload_song.setText(shareSongItem.getM_SongName());
		textView_upload_user.setText(shareSongItem.getM_NickName());
		// Appends the unit character to the score, e.g. 95 becomes "95分".
		textView_upload_score.setText(shareSongItem.getM_Score() + "分");
		// Concatenating with an empty string makes the value text; a bare int passed to setText
		// would be looked up as a string resource id.
		textView_content_flower.setText(shareSongItem.getM_Flowers() + "");
		textView_content_audition.setText(shareSongItem.getM_Tim() + "");
		imageView_upload_level.initVipView(shareSongItem.getM_Vip());
		// The MV marker shows only when the flag equals exactly 1; any other value hides it.
		if (shareSongItem.getM_MvFlag() == 1) {
			imageView_upload_mv.setVisibility(View.VISIBLE);
		} else {
			imageView_upload_mv.setVisibility(View.GONE);
		}

		final String time = GetTimeUtil.getTime(shareSongItem.getM_Time());
		textView_content_time.setText(time);
		// A recycled row may still have a request from its previous item in flight. Cancelling it
		// and clearing the tag keeps that image from landing on this row.
		Object oldRequest = imageView_upload_head.getTag(R.id.imageView_upload_head);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_upload_head.setTag(R.id.imageView_upload_head, null);
		if (!TextUtils.isEmpty(shareSongItem.getM_PicUrl())) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_upload_head,
					R.drawable.pic_sq_small, R.drawable.pic_sq_small);
			// The request is sized to the px220 dimension truncated to int, and its container is
			// stored as the tag so the next bind can cancel it.
			imageView_upload_head.setTag(R.id.imageView_upload_head, mImageLoader.get(shareSongItem.getM_PicUrl(), listener,
					(int) context.getResources().getDimension(R.dimen.px220),
					(int) context.getResources().getDimension(R.dimen.px220)));
		} else {
			imageView_upload_head.setImageResource(R.drawable.pic_sq_small);
		}

		if (isShowRank) {
			// rank shown as two digit images: tens and units
			int num = (position + 1) / 10 % 10;
			int rank = (position + 1) % 10;
			// Example: position 11 gives rank 12, so the tens digit is 1 and the units digit is 2.
			// Position 99 gives rank 100, which shows as 0 and 0, because only the last two digits
			// are kept.
			imageView_rank_first.setImageDrawable(rankNums[num]);
			imageView_rank_second.setImageDrawable(rankNums[rank]);
			textView_upload_score.setVisibility(View.GONE);
			textView_content_time.setVisibility(View.GONE);
		} else {
			// isShowRank is set only in the constructor, so every row of one adapter takes the
			// same branch and these visibilities are never undone.
			imageView_rank_first.setVisibility(View.GONE);
			imageView_rank_second.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void notifyDataSetChanged(List<Object> totalList) {
		// The given list reference replaces the old one; later changes to it show on the next
		// refresh.
		this.list = totalList;
		this.notifyDataSetChanged();
	}

}
