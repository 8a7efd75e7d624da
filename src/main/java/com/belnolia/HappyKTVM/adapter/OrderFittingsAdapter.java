/*
 * Binds each product to a row from item_order_fittings: text fields, a picture fetched through a
 * Volley ImageLoader, a buy button and a details link. Every getView call cancels the picture
 * request still tied to a reused row and rebinds all listeners. A row therefore never shows, or
 * acts on, the product it held before. Buying opens OrderPayMethodActivity with the product and
 * the current user id, prepared by SkipUtils.redayToPayMethod.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.OrderPayMethodActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.WebViewActivity;
import com.belnolia.HappyKTVM.domain.Product;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

/**
 * 配件列表：图片、名称、介绍、现价与原价。“购买”进入支付界面（给自己买），
 * 点图片或名称打开商品的详情页（商品有 url 时）。
 */
public class OrderFittingsAdapter extends BaseAdapter {

	private Context context;
	private List<Object> list;
	private ImageLoader mImageLoader;

	public OrderFittingsAdapter(Context context, List<Object> list, RequestQueue mRequestQueue) {
		this.context = context;
		this.list = list;
		// One loader per adapter, backed by MyImageCache.getInstance(context); its requests go
		// through the queue passed in.
		mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_fittings, parent, false);
		}
		ImageView image = ViewHolder.get(convertView, R.id.imageView_order_fittings);
		TextView title = ViewHolder.get(convertView, R.id.textView_order_fittings_title);
		TextView desc = ViewHolder.get(convertView, R.id.textView_order_fittings_desc);
		TextView price = ViewHolder.get(convertView, R.id.textView_order_fittings_price);
		TextView oldPrice = ViewHolder.get(convertView, R.id.textView_order_fittings_oldprice);
		View buy = ViewHolder.get(convertView, R.id.button_order_fittings_buy);

		// Every list element must be a Product or this cast throws.
		final Product product = (Product) list.get(position);
		title.setText(product.getName());
		desc.setText(product.getDesc());
		price.setText(product.getPrice());
		oldPrice.setText(product.getOldprice());
		// The running request is kept in the image's tag under the image's own id. Cancelling it
		// stops a slow load for the row's old product from landing in the row.
		Object oldRequest = image.getTag(R.id.imageView_order_fittings);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		image.setTag(R.id.imageView_order_fittings, null);
		// pic_sq_small shows while loading and on failure. The bitmap is decoded to at most 200 by
		// 200, and the returned container becomes the tag that the next call cancels.
		image.setTag(R.id.imageView_order_fittings, mImageLoader.get(product.getImg(), ImageLoader.getImageListener(image, R.drawable.pic_sq_small, R.drawable.pic_sq_small), 200, 200));

		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderPayMethodActivity.class);
				// UserUtil.m_UserId is narrowed to int for this call.
				SkipUtils.redayToPayMethod(intent, product, (int) UserUtil.m_UserId);
				context.startActivity(intent);
			}
		});
		View.OnClickListener detail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null, empty or blank url makes the tap do nothing.
				if (product.getUrl() == null || product.getUrl().trim().length() == 0)
					return;
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("title", product.getName());
				intent.putExtra("url", product.getUrl());
				context.startActivity(intent);
			}
		};
		// The picture and the title share one listener, so both open the same page.
		image.setOnClickListener(detail);
		title.setOnClickListener(detail);
		return convertView;
	}
}
