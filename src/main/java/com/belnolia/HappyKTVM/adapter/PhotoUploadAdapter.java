/*
 * Shows each local image path as a downsampled thumbnail in an item_photo_album cell, decoding the
 * file anew on every getView call.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnolia.HappyKTVM.R;

import java.util.List;

/**
 * 本地相片网格（待上传或待选择），列表项为文件路径
 */
public class PhotoUploadAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public PhotoUploadAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_album, parent, false);
		}
		// 缩略图：按约 200 像素采样
		String path = list.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The first pass reads only the size; the second decodes at a sample size of the shorter
		// side divided by 200. A 3000 by 4000 photo gives 15, which the decoder rounds down to 8,
		// producing 375 by 500. A shorter side under 400, or an unreadable file whose size reads
		// as -1, gives 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 200);
		opts.inJustDecodeBounds = false;
		((ImageView) convertView).setImageBitmap(BitmapFactory.decodeFile(path, opts));
		return convertView;
	}
}
