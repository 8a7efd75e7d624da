/*
 * Shows queued songs (SongItem) as rows with a full-width left area and a right strip of
 * caller-given width. Tapping the left area opens a confirm dialog whose positive button sends
 * playSong through the UdpService taken from ConnectTVUtil at construction. A long press opens
 * DeleteActivity for a result through the hosting fragment. Taps on the top icon and the right
 * strip are forwarded with the row position to the registered listeners.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.DeleteActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.domain.SongItem;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.ViewHolder;
import com.belnolia.servercase.service.UdpService;

import java.util.List;

public class HasPointedAdapter extends BaseAdapter {
	/**
	 * Width of the right strip in pixels, applied to every row's item_right.
	 */
	private int mRightWidth = 0;
	private List<Object> list = null;
	private Context context = null;
	private TopClickListener mTopClickListener = null;
	private onRightItemClickListener mListener = null;
	private Fragment fragment = null;
	/**
	 * Fetched once in the constructor; a later change in ConnectTVUtil is not seen by this
	 * adapter.
	 */
	private UdpService service = null;

	public HasPointedAdapter(List<Object> list, Context context, int rightWidth, Fragment fragment) {
		this.list = list;
		this.context = context;
		this.fragment = fragment;
		mRightWidth = rightWidth;
		service = ConnectTVUtil.getUdpService();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_haspointed, parent, false);
		}

		RelativeLayout item_left = ViewHolder.get(convertView, R.id.item_left);
		RelativeLayout item_right = ViewHolder.get(convertView, R.id.item_right);
		TextView textView_haspointed_songname = ViewHolder.get(convertView, R.id.textView_haspointed_songname);
		TextView textView_haspointed_singer = ViewHolder.get(convertView, R.id.textView_haspointed_singer);
		ImageView imageView_haspointed_top = ViewHolder.get(convertView, R.id.imageView_haspointed_top);

		final SongItem songItem = (SongItem) list.get(position);
		// New params are built on every bind, so a recycled row always ends up with the left area
		// filling the row and the right strip exactly mRightWidth wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);
		textView_haspointed_songname.setText(songItem.getM_SongName());
		textView_haspointed_singer.setText(songItem.getM_SingerName());

		// mTopClickListener is called without a null check, so setOnTopClickListener must be
		// called before a top icon can be tapped. The right-strip listener, by contrast, is
		// optional.
		imageView_haspointed_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTopClickListener.onTopClick(v, position);
			}
		});
		item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		item_left.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Started through the fragment rather than the context, so the result reaches that
				// fragment's onActivityResult.
				Intent intent = new Intent(context, DeleteActivity.class);
				// request code for the delete screen
				fragment.startActivityForResult(intent, 1001);
				// Returning true consumes the long press, so the click listener below does not
				// also fire.
				return true;
			}
		});
		item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowConfirmDialog(songItem, position);
			}
		});
		return convertView;
	}

	/**
	 * Builds the message as has_dialog_message, then the song name, then has_dialog_message2.
	 */
	private void ShowConfirmDialog(final SongItem songItem, final int position) {
		ConnectDialog.Builder builder = new ConnectDialog.Builder(context);
		String confirmMsg = context.getResources().getString(R.string.has_dialog_message) + songItem.getM_SongName()
				+ context.getResources().getString(R.string.has_dialog_message2);
		builder.setMessage(confirmMsg);
		builder.setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.has_junp, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Song index and the M_Radom value are turned into strings by concatenation; the
				// fourth argument is always an empty string.
				service.playSong(songItem.getM_SongIndex() + "", songItem.getM_SongName(), songItem.getM_SingerName(),
						"", songItem.getM_Radom() + "");
				// The dialog is dismissed after the request is handed to the service, in both
				// buttons.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public interface TopClickListener {
		void onTopClick(View v, int position);
	}

	public void setOnTopClickListener(TopClickListener topClickListener) {
		this.mTopClickListener = topClickListener;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		this.mListener = listener;
	}

}
