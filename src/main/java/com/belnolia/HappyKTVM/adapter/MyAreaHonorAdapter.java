/*
 * Shows Honor entries in item_myarea_honor rows, each with a picture and a medal label chosen from
 * the honor's status. The constructor reads four drawable arrays from resources once, so getView
 * only indexes into them. The status picks the array (1 not obtained, 2 copper, 3 silver, 4 gold)
 * and the honor type picks the slot within it. A tap on the picture reports the row position to a
 * listener set through setOnHonorClickListener.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.Honor;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class MyAreaHonorAdapter extends BaseAdapter{

	private List<Honor> list;
	private Context context;
	private Drawable[] honourPic;
	private Drawable[] copperHonors;
	private Drawable[] silverHonors;
	private Drawable[] goldHonors;
	
	public MyAreaHonorAdapter(Context context, List<Honor> list) {
		super();
		this.context = context;
		this.list = list;
		
		init();
	}
	
	private void init() {
		// Each TypedArray here is read in full and recycled inside initPics, so none may be used
		// after those calls.
		TypedArray arrHonourPics = context.getResources().obtainTypedArray(R.array.arrHonourPics);
        TypedArray arrCopperHonors = context.getResources().obtainTypedArray(R.array.arrCopperHonors);
        TypedArray arrSilverHonors = context.getResources().obtainTypedArray(R.array.arrSilverHonors);
        TypedArray arrGoldHonors = context.getResources().obtainTypedArray(R.array.arrGoldHonors);
        
        // Each Drawable array is sized from its resource array. The number of valid honor types
        // for a status is therefore that array's length.
        honourPic = new Drawable[arrHonourPics.length()];
        copperHonors = new Drawable[arrCopperHonors.length()];
        silverHonors = new Drawable[arrSilverHonors.length()];
        goldHonors = new Drawable[arrGoldHonors.length()];
        
        initPics(honourPic, arrHonourPics);
        initPics(copperHonors, arrCopperHonors);
        initPics(silverHonors, arrSilverHonors);
        initPics(goldHonors, arrGoldHonors);
	}

	/**
	 * Copies drawable i of the typed array into slot i of the target, so the target must be at
	 * least as long. The typed array is recycled last, because it may not be read once recycled.
	 */
	private void initPics(Drawable[] honourPic, TypedArray arrHonourPics) {
		for (int i = 0; i < arrHonourPics.length(); i++) {
        	honourPic[i] = arrHonourPics.getDrawable(i);
		}
		arrHonourPics.recycle();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Honor getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myarea_honor, parent, false);
		}
		Honor honor = list.get(position);
		ImageView imageView_myarea_honor = (ImageView) ViewHolder.get(convertView, R.id.imageView_myarea_honor);
		TextView textView_myarea_honor = (TextView) ViewHolder.get(convertView, R.id.textView_myarea_honor);
		
		// Set again on every bind so the reported position follows the row this recycled view now
		// shows.
		imageView_myarea_honor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(honorClickListener != null){
					honorClickListener.onHonorClick(position);
				}
			}
		});
		String honorText = "";
		// The status selects the array and getHonorType() - 1 the slot, so types are 1-based and
		// must lie between 1 and that array's length. For example, status 3 with type 2 shows
		// silverHonors[1] with the silver label. Any other status leaves the label empty and sets
		// no picture.
		switch (honor.getHonorStatus()) {
		case 1:
			honorText = "未获得";
			imageView_myarea_honor.setImageDrawable(honourPic[honor.getHonorType()-1]);
			break;
		case 2:
			honorText = "铜牌";
			imageView_myarea_honor.setImageDrawable(copperHonors[honor.getHonorType()-1]);
			break;
		case 3:
			honorText = "银牌";
			imageView_myarea_honor.setImageDrawable(silverHonors[honor.getHonorType()-1]);
			break;
		case 4:
			honorText = "金牌";
			imageView_myarea_honor.setImageDrawable(goldHonors[honor.getHonorType()-1]);
			break;
		default:
			break;
		}
		textView_myarea_honor.setText(honorText);
		
		return convertView;
	}
	
	/**
	 * Null until setOnHonorClickListener is called. Taps are ignored while it is null.
	 */
	private honorClickListener honorClickListener;
	
	public interface honorClickListener{
		void onHonorClick(int position);
	}
	
	public void setOnHonorClickListener(honorClickListener honorClickListener){
		this.honorClickListener = honorClickListener;
	}

}
