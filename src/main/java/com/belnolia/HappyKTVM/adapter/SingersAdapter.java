/*
 * Lists SingerItem entries by singer name, one text row each. Rows are reused through a holder
 * kept in the view's tag, and getView casts each Object entry to SingerItem.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.SingerItem;

import java.util.List;

public class SingersAdapter extends BaseAdapter {
	
	private List<Object> singersList = null;
	private Context context;
	
	public SingersAdapter( List<Object> singersList,Context context ){
		this.singersList = singersList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return singersList.size();
	}

	@Override
	public Object getItem(int position) {
		return singersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row gets a holder stored as its tag. A recycled row hands it back, so findViewById
		// runs only once per inflated row.
		if( convertView == null ){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_singers, parent , false);
			mHolder.textView_singers_singername = (TextView)convertView.findViewById(R.id.textView_singers_singername);
			convertView.setTag( mHolder );
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		// Throws ClassCastException if the entry is not a SingerItem.
		SingerItem singerItem = (SingerItem)singersList.get( position );
		mHolder.textView_singers_singername.setText( singerItem.getM_SingerName() );
		return convertView;
	}
	
	
	
	/**
	 * Holds the one name view of a row so rebinding needs no lookup.
	 */
	final class ViewHolder{
		private TextView textView_singers_singername;
    }

}
