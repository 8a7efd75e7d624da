/*
 * Lists SongItem rows, each with a check box, for picking songs to delete. The state map, keyed by
 * row position, records which rows are checked. The count of checked rows is pushed to the
 * onCheckNumberListener on every check change and on every notifyDataSetChanged. The listener is
 * called without a null check, so setOnCheckNumberListener must be called before the first bind or
 * refresh.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.domain.SongItem;

import java.util.HashMap;
import java.util.List;

public class DeleteAdapter extends BaseAdapter {
	private List<Object> list = null;
	private Context context = null;
	private onCheckNumberListener mCheckNumberListener = null;
	private int checkNumber = 0;
	/**
	 * Holds only checked positions, each mapped to true. Unchecking removes the key, so size()
	 * always equals the number of checked rows.
	 */
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public DeleteAdapter(List<Object> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public HashMap<Integer, Boolean> getState() {
		return state;
	}

	public void setState(HashMap<Integer, Boolean> state) {
		// Replaces the map itself, so later check changes write into the caller's map.
		this.state = state;
	}

	public void clearState() {
		state.clear();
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
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_delete, null);
			mHolder.textView_delete_song = (TextView) convertView.findViewById(R.id.textView_delete_song);
			mHolder.textView_delete_singer = (TextView) convertView.findViewById(R.id.textView_delete_singer);
			mHolder.checkBox_delete = (CheckBox) convertView.findViewById(R.id.checkBox_delete);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final SongItem songItem = (SongItem) list.get(position);
		mHolder.textView_delete_song.setText(songItem.getM_SongName());
		mHolder.textView_delete_singer.setText(songItem.getM_SingerName());
		// The new listener is installed before setChecked below. Restoring a recycled row
		// therefore reports against the new position. Example: a row moved from checked position 3
		// to unchecked position 10 calls remove(10), which leaves entry 3 intact.
		mHolder.checkBox_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					state.put(position, isChecked);
				} else {
					state.remove(position);
				}
				checkNumber = state.size();
				mCheckNumberListener.onCheckNumber(checkNumber);
			}
		});
		// A position with no entry counts as unchecked.
		mHolder.checkBox_delete.setChecked(state.get(position) == null ? false : true);
		return convertView;
	}

	/**
	 * Holds the three row views in the row's tag so a recycled row skips findViewById. This is
	 * separate from the util ViewHolder used by the other adapters.
	 */
	public class ViewHolder {
		public TextView textView_delete_song;
		public TextView textView_delete_singer;
		public CheckBox checkBox_delete;
	}

	public interface onCheckNumberListener {
		public void onCheckNumber(int num);
	}

	public void setOnCheckNumberListener(onCheckNumberListener checkNumberListener) {
		mCheckNumberListener = checkNumberListener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Re-reports the count after a refresh, since the state map may have been cleared or
		// replaced.
		checkNumber = state.size();
		mCheckNumberListener.onCheckNumber(checkNumber);
	}

}
