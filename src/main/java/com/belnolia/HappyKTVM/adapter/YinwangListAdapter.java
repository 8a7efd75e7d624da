/*
 * Lists recorded songs whose upload state comes from OtherAppUploader, keyed by record id, with a
 * text label for progress instead of a bar. Every inflated row is kept in convertViewList, and
 * each row's label is tagged with its bound position so findProgressView can locate it.
 * refreshProgress, hooked to UploadContentActivity's upload event in the constructor, posts a
 * message per unfinished item to m_Handler, which rereads the percent every 500 ms and rewrites
 * the label until the value reaches 1.0 or becomes -3.
 */
package com.belnolia.HappyKTVM.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.UploadContentActivity;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.module.OtherAppUploader;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.ViewHolder;
import com.belnolia.HappyKTVM.widget.MKHandler;

import java.util.ArrayList;
import java.util.List;

public class YinwangListAdapter extends BaseAdapter {
	private List<Object> list;
	private Context context;
	/**
	 * Rows are only added, never removed; findProgressView searches them.
	 */
	private List<View> convertViewList; // List of View entries

    private Activity activity;

    /*This code will show upload percent of other app records.*/
    private MKHandler m_Handler = new MKHandler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Message 1 carries the record id in its data bundle under "recid" and the target
                // label in obj.
                switch (msg.what){
                    case 1:
                    {
                        String recid = msg.getData().getString("recid");
                        TextView textView = (TextView) msg.obj;
                        // Nonnegative values are a fraction, e.g. 0.375 shows "37%" because the
                        // int cast truncates 37.5.
                        double percent = OtherAppUploader.getInstance(context).getPercent(recid);
                        // -3: no upload needed, -2: waiting, -1: downloading
                        if(percent == -3.0){
                            // Breaking here skips the reschedule below, so polling for this label
                            // stops.
                            textView.setText("");
                            break;
                        }else if(percent == -2.0){
                            textView.setText("等待中");
                        }else if(percent == -1.0){
                            textView.setText("下载中");
                        }else{
                            textView.setText((int)(percent * 100) + "%");
                        }
                        // Negative waiting and downloading codes are also below 1.0, so they keep
                        // polling; Message.obtain(msg) makes a copy because the handled message is
                        // recycled after dispatch.
                        if(percent < 1.0){
                            m_Handler.sendMessageDelayed(Message.obtain(msg),500);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

	public YinwangListAdapter(List<Object> list, Context context, Activity activity) {
		this.list = list;
		this.context = context;
        this.convertViewList= new ArrayList<View>();
        this.activity = activity;

        // Registered once per adapter, so upload events trigger refreshProgress.
        UploadContentActivity.setOnUploadListener(new UploadContentActivity.uploadSongListener() {
            @Override
            public void onUploadListener() {
                refreshProgress();
            }
        });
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yinwang, null, false);
            convertViewList.add(convertView);
		}

		TextView textView_transcribe_songname = ViewHolder.get(convertView, R.id.textView_transcribe_songname);
		TextView textView_transcribe_score = ViewHolder.get(convertView, R.id.textView_transcribe_score);
		TextView textView_transcribe_songtime = ViewHolder.get(convertView, R.id.textView_transcribe_songtime);
		TextView textView_transcribe_singtime = ViewHolder.get(convertView, R.id.textView_transcribe_singtime);
		final TextView progress_transcribe_upload = ViewHolder.get(convertView, R.id.progress_transcribe_upload);
		// The tag sits on the label itself; clearing it from whichever label still holds this
		// position keeps one label per position after recycling.
		TextView stale = findProgressView(position);
		if (stale != null) stale.setTag(R.id.progress_transcribe_upload, null);
		progress_transcribe_upload.setTag(R.id.progress_transcribe_upload, position);
		
		final RecordSongItem songItem = (RecordSongItem) list.get(position);

		textView_transcribe_songname.setText(songItem.getM_SongName());
		textView_transcribe_score.setText(songItem.getM_Score()+"分");
		// Duration is passed to secToTime as stored, only cast to int.
		textView_transcribe_songtime.setText(GetTimeUtil.secToTime((int)songItem.getM_Duration()));
		textView_transcribe_singtime.setText(GetTimeUtil.getTime(songItem.getM_Time()));

        // Visibility depends only on the record having upload state; the label text is written by
        // m_Handler, not here.
        if(OtherAppUploader.getInstance(context).getPercent(songItem.getM_RecordId())!=-3.0){
            progress_transcribe_upload.setVisibility(View.VISIBLE);
        }else {
            progress_transcribe_upload.setVisibility(View.INVISIBLE);
        }

		return convertView;
	}

    /**
     * Each call posts a fresh first poll after 200 ms for every bound, unfinished item, so
     * repeated events start more polling chains for the same label.
     */
    public void refreshProgress()
    {
        for(int i=0;i<list.size();i++)
        {
            final RecordSongItem item = (RecordSongItem) list.get(i);
            if(OtherAppUploader.getInstance(context)
                    .getPercent(item.getM_RecordId()) != -3.0 && findProgressView(i) != null) {
                final TextView pb = findProgressView(i);
                pb.setVisibility(View.VISIBLE);

                if(OtherAppUploader.getInstance(context).getPercent(item.getM_RecordId()) < 1) {
                    Message message = Message.obtain();
        			Bundle bundle = new Bundle();
        			bundle.putString("recid",item.getM_RecordId());
                    message.setData(bundle);
        			message.what = 1;
        			message.obj = pb;
        			m_Handler.sendMessageDelayed(message,200);
                }
            }
        }
    }

    /**
     * Scans the label of every inflated row; a label with a null tag never matches.
     */
    private TextView findProgressView(int position)
    {
        for (View v : convertViewList) {
            TextView tv = (TextView) v.findViewById(R.id.progress_transcribe_upload);
            if (Integer.valueOf(position).equals(tv.getTag(R.id.progress_transcribe_upload))) {
                return tv;
            }
        }
        return null;
    }
}
