/*
 * Lists Product offers in item_order_vip rows, each with a name, price, old price and a picture
 * fetched through Volley. Each row has two buttons. Buy starts OrderPayMethodActivity with an
 * intent that SkipUtils fills from the product and the current user id. Send hands the product to
 * a listener set through setOnSendListener and does nothing until one is set.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.OrderPayMethodActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.Product;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class OrderVipAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Held by reference. Every element must be a Product, because getView casts without a check.
	 */
	private List<Object> list;
	private ImageLoader mImageLoader;
	
	public OrderVipAdapter(List<Object> list, Context context, RequestQueue mRequestQueue) {
		super();
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_vip, parent, false);
		}
		TextView textView_order_vip_title = (TextView) ViewHolder.get(convertView, R.id.textView_order_vip_title);
		TextView textView_order_vip_price = (TextView) ViewHolder.get(convertView, R.id.textView_order_vip_price);
		TextView textView_order_vip_oldprice = (TextView) ViewHolder.get(convertView, R.id.textView_order_vip_oldprice);
		ImageView imageView_order_vip = (ImageView) ViewHolder.get(convertView, R.id.imageView_order_vip);
		Button button_order_vip_buy = (Button) ViewHolder.get(convertView, R.id.button_order_vip_buy);
		Button button_order_vip_send = (Button) ViewHolder.get(convertView, R.id.button_order_vip_send);
		
		// Final so both click handlers below capture the product bound in this call, not a later
		// one.
		final Product product = (Product) list.get(position);
		
		textView_order_vip_title.setText(product.getName());
		textView_order_vip_price.setText(product.getPrice());
		textView_order_vip_oldprice.setText(product.getOldprice());
		// A request still pending from an earlier bind of this reused view sits in the tag. It is
		// cancelled and cleared so its response cannot replace this row's picture.
		Object oldRequest = imageView_order_vip.getTag(R.id.imageView_order_vip);
		if (oldRequest instanceof ImageLoader.ImageContainer) ((ImageLoader.ImageContainer) oldRequest).cancelRequest();
		imageView_order_vip.setTag(R.id.imageView_order_vip, null);
		// Requests getImg() scaled to at most 200 by 200 pixels, with pic_sq_small as the loading
		// and error image. The container is kept in the tag for the next bind to cancel.
		imageView_order_vip.setTag(R.id.imageView_order_vip, mImageLoader.get(product.getImg(), ImageLoader.getImageListener(imageView_order_vip, R.drawable.pic_sq_small, R.drawable.pic_sq_small), 200, 200));
		button_order_vip_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderPayMethodActivity.class);
				// The user id from UserUtil is cast to int before SkipUtils adds it to the intent.
				// The activity is then started from the context given to the adapter.
				SkipUtils.redayToPayMethod(intent, product, (int) UserUtil.m_UserId);
				context.startActivity(intent);
			}
		});
		
		
		button_order_vip_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sendListener != null) {
					sendListener.onSendListener(v, product);
				}
			}
		});
		return convertView;
	}

	
	/**
	 * Null until setOnSendListener is called. Send clicks are dropped while it is null.
	 */
	private sendListener sendListener;
	
	public interface sendListener{
		void onSendListener(View v, Product product);
	}
	
	public void setOnSendListener(sendListener sendListener){
		this.sendListener = sendListener;
	}

}
