/*
 * Binds UserItem records into item_geili_follows rows with name, level, VIP badge and a circular
 * head picture. Each bind starts a CircleHeadTask with MyImageCache for a non-empty photo URL. The
 * URL is stored as a tag on the image view before the task runs. The task's callback sets the
 * bitmap only if the view still carries that URL, so a recycled row ignores results meant for its
 * previous user.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.customview.CircleHeadTask;
import com.belnolia.HappyKTVM.customview.CircleImageView;
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class GeiliFollowsAdapter extends BaseAdapter {
	private List<Object> list = null;
	private Context context = null;

	public GeiliFollowsAdapter(List<Object> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_geili_follows, parent, false);
		}

		final CircleImageView imageView_geili_head = ViewHolder.get(convertView, R.id.imageView_geili_head);
		TextView textView_geili_name = ViewHolder.get(convertView, R.id.textView_geili_name);
		MKUserLevelView levelView_geili_exp = ViewHolder.get(convertView, R.id.levelView_geili_exp);
		UserVipView imageView_geili_v = ViewHolder.get(convertView, R.id.imageView_geili_v);

		final UserItem userItem = (UserItem) list.get(position);
		textView_geili_name.setText(userItem.getM_UserName());
		levelView_geili_exp.initLevelView(userItem.getM_Level());
		imageView_geili_v.initVipView(userItem.getM_Vip());

		final String picUrl = userItem.getM_PhotoUrl();
		// Set before any task starts, so a newer bind always overwrites the URL an older task will
		// compare against. A null or empty URL is stored as well, which makes any older callback
		// fail the check.
		imageView_geili_head.setTag(R.id.imageView_geili_head, picUrl);
		if (TextUtils.isEmpty(picUrl)) {
			// Empty URL shows default_head, and no task is started.
			imageView_geili_head.setImageResource(R.drawable.default_head);
		}
		if (!TextUtils.isEmpty(picUrl)) {
			// A new task starts for every bind. The callback writes to the view captured here
			// only while that view is still bound to the same photo URL.
			new CircleHeadTask(imageView_geili_head, picUrl, MyImageCache.getInstance(context),
					new CircleHeadTask.OnImageDownloadListener() {
						@Override
						public void onImageDownload(Bitmap bitmap) {
							// picUrl is non-empty in this branch, so equals runs on a real string;
							// a tag that does not match, or a null tag, gives false and the bitmap
							// is dropped.
							if (picUrl.equals(imageView_geili_head.getTag(R.id.imageView_geili_head))) {
								imageView_geili_head.setImageBitmap(bitmap);
							}
						}
					}).execute();
		}

		return convertView;
	}

}
