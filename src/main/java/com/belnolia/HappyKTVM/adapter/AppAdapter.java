/*
 * Lists App entries, each with an image, a title and a description, using a Cache holder kept as
 * the row's tag so that recycled rows skip findViewById. Images load through a Volley ImageLoader
 * backed by MyImageCache, at a size taken from a dimension resource.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.App;
import com.belnolia.HappyKTVM.util.MyImageCache;

import java.util.List;

public class AppAdapter extends BaseAdapter
{
	private Context m_Context;
	private LayoutInflater m_Inflater;
	private List<Object> m_List;
	private ImageLoader m_ImageLoader;
	/**
	 * Read once from R.dimen.px170 and used as both the maximum width and the maximum height of
	 * each image request.
	 */
	private int m_ImageWidth;

	private final class Cache
	{
		public ImageView m_ImageView;
		public TextView m_TitleTextView;
		public TextView m_ContentTextView;
	}

	public AppAdapter(List<Object> list, Context context, RequestQueue mRequestQueue)
	{
		m_List = list;
		m_Context = context;
		m_ImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
		m_Inflater = LayoutInflater.from(context);
		m_ImageWidth = context.getResources().getDimensionPixelOffset(R.dimen.px170);
	}

	@Override
	public int getCount()
	{
		return m_List.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		TextView titleTextView;
		TextView contentTextView;
		Cache holder;
		// New rows inflate the layout and store their three views in a Cache. Recycled rows read
		// the views back from that tag, which relies on every row being inflated here.
		if (convertView == null)
		{
			convertView = m_Inflater.inflate(R.layout.app_item, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.app_item_image);
			titleTextView = (TextView) convertView.findViewById(R.id.app_item_title);
			contentTextView = (TextView) convertView.findViewById(R.id.app_item_content);
			holder = new Cache();
			holder.m_ContentTextView = contentTextView;
			holder.m_ImageView = imageView;
			holder.m_TitleTextView = titleTextView;
			convertView.setTag(holder);
		}
		else
		{
			holder = (Cache) convertView.getTag();
			imageView = holder.m_ImageView;
			titleTextView = holder.m_TitleTextView;
			contentTextView = holder.m_ContentTextView;
		}
		App app = (App) m_List.get(position);
		// The pending request is kept as a second tag keyed by the image's view id. It is
		// cancelled so that a recycled row does not receive the previous app's image.
		Object oldRequest = imageView.getTag(R.id.app_item_image);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView.setTag(R.id.app_item_image, null);
		// app.getImg() is passed without an empty check, unlike the head image in
		// AddFriendsAdapter. pic_sq_small is shown while the image loads and on error.
		imageView.setTag(R.id.app_item_image, m_ImageLoader.get(app.getImg(), ImageLoader.getImageListener(imageView, R.drawable.pic_sq_small, R.drawable.pic_sq_small), m_ImageWidth, m_ImageWidth));
		titleTextView.setText(app.getTitle());
		contentTextView.setText(app.getDesc());
		return convertView;
	}

}
