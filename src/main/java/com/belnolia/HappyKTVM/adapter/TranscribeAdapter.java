/*
 * Binds recorded songs (RecordSongItem) to list rows that have a left panel filling the row and a
 * right panel of width mRightWidth holding chorus, upload, delete and resing buttons plus an
 * upload progress bar. Button taps go to optional listeners with the row position, and tapping the
 * left panel opens playback. Every inflated row is kept in convertViewList and tagged with its
 * bound position, so refreshProgress can find the row that currently shows a list index.
 * refreshProgress reloads uploaders from RecSongUploaderList, matches them to items by record file
 * path, copies their percent into the items and updates visible bars. Tapping an unfinished bar
 * opens a popup that cancels the upload.
 */
package com.belnolia.HappyKTVM.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.PointPlaySongActivity;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.UploadContentActivity;
import com.belnolia.HappyKTVM.customview.UpdateProgressThread;
import com.belnolia.HappyKTVM.dataservice.RecSongUploader;
import com.belnolia.HappyKTVM.dataservice.RecSongUploaderList;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.module.SongService;
import com.belnolia.HappyKTVM.util.GetTimeUtil;
import com.belnolia.HappyKTVM.util.SkipUtils;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TranscribeAdapter extends BaseAdapter {
	/**
	 * Holds RecordSongItem objects; getView, getUploader, refreshProgress and the cancel popup all
	 * cast to RecordSongItem, so any other element type throws ClassCastException.
	 */
	private List<Object> list;
	private Context context;
	/**
	 * Rows are only added, never removed, so this is every row ever inflated; findRowView scans it
	 * to map a position to its row through the position tag.
	 */
	private List<View> convertViewList; // List of ListView entries

    /**
     * Handed to each UpdateProgressThread started by refreshProgress.
     */
    private Activity activity;

	/**
	 * Width applied to item_right as a pixel value through LinearLayout.LayoutParams on every
	 * bind.
	 */
	private int mRightWidth = 0;
	
	private chorusListener chorusListener;
	private deleteListener deleteListener;
	private uploadListener uploadListener;
	private resingListener resingListener;
	
	private int transcribeType;
	
	/**
	 * Starts as the constructor's list and is replaced by RecSongUploaderList.getUploaders() at
	 * the start of each refreshProgress; getUploader searches it.
	 */
	private List<RecSongUploader> uploadEntities;

	public TranscribeAdapter(List<Object> list, Context context, int rightWidth, int transcribeType, List<RecSongUploader> uploadEntities, Activity activity) {
		this.list = list;
		this.context = context;
		this.mRightWidth = rightWidth;
		this.transcribeType = transcribeType;
		this.uploadEntities = uploadEntities;
        this.convertViewList= new ArrayList<View>();
        this.activity = activity;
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
		// Only newly inflated rows are added to convertViewList, so it grows once per inflation,
		// in inflation order; each row is tagged with the position it is currently bound to.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transcribe, null, false);
            convertViewList.add(convertView);
		}
		// A recycled view bound to a new position keeps no old tag, but another row may still
		// carry this position; clearing it leaves one row per position, so findRowView cannot
		// update a row that now shows a different song.
		View stale = findRowView(position);
		if (stale != null) stale.setTag(R.id.progress_transcribe_upload, null);
		// The progress bar id is used only as a tag key; the tag sits on the row view, not on the
		// bar.
		convertView.setTag(R.id.progress_transcribe_upload, position);
		
		final RelativeLayout item_left = ViewHolder.get(convertView, R.id.item_left);
		final RelativeLayout item_right = ViewHolder.get(convertView, R.id.item_right);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);
		
		final TextView textView_transcribe_upload = ViewHolder.get(convertView, R.id.textView_transcribe_upload);
		final TextView textView_transcribe_resing = ViewHolder.get(convertView, R.id.textView_transcribe_resing);
		final TextView textView_transcribe_delete = ViewHolder.get(convertView, R.id.textView_transcribe_delete);
		TextView textView_transcribe_songname = ViewHolder.get(convertView, R.id.textView_transcribe_songname);
		TextView textView_transcribe_score = ViewHolder.get(convertView, R.id.textView_transcribe_score);
		TextView textView_transcribe_songtime = ViewHolder.get(convertView, R.id.textView_transcribe_songtime);
		TextView textView_transcribe_singtime = ViewHolder.get(convertView, R.id.textView_transcribe_singtime);
		final TextView textView_transcribe_chorus= ViewHolder.get(convertView, R.id.textView_transcribe_chorus);
		final ProgressBar progress_transcribe_upload = ViewHolder.get(convertView, R.id.progress_transcribe_upload);
		
		final RecordSongItem songItem = (RecordSongItem) list.get(position);

		// The chorus button is hidden only when M_MtvFlag is exactly 1.
		if(songItem.getM_MtvFlag()==1){
			textView_transcribe_chorus.setVisibility(View.GONE);
		}else{
			textView_transcribe_chorus.setVisibility(View.VISIBLE);
		}
		
		textView_transcribe_songname.setText(songItem.getM_SongName());
		textView_transcribe_score.setText(songItem.getM_Score()+"分");
		// Duration is held in milliseconds and truncated to whole seconds, e.g. 215600 gives 215.
		textView_transcribe_songtime.setText(GetTimeUtil.secToTime((int)(songItem.getM_Duration() / 1000)));
		textView_transcribe_singtime.setText(GetTimeUtil.getTime(songItem.getM_Time()));
		// Any negative percent hides the bar but keeps its space; 0 shows an empty bar.
		if(songItem.getM_UploadPercent()>=0){			
			progress_transcribe_upload.setProgress(songItem.getM_UploadPercent());
			progress_transcribe_upload.setVisibility(View.VISIBLE);
		}else{
			progress_transcribe_upload.setVisibility(View.INVISIBLE);
		}

		// Chorus button
		textView_transcribe_chorus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler captures the position of this bind; with no listener set the tap is
				// ignored.
				if (chorusListener!= null) {
					chorusListener.onChorus(v, position);
				}
			}
		});
		
		// Upload button
		textView_transcribe_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uploadListener != null) {
					uploadListener.onUpload(v, position);
				}
			}
		});
		// Delete button
		textView_transcribe_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onDelete(v, position);
				}
			}
		});
		// Tapping the item plays the recording
		item_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PointPlaySongActivity.class);
				// SkipUtils fills the intent from the song item before PointPlaySongActivity
				// starts.
				SkipUtils.watchToPointPlaySong(intent, songItem, false);
				context.startActivity(intent);
			}
		});
		// Resing button
		textView_transcribe_resing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resingListener != null) {
					resingListener.onResing(v, position);
				}
			}
		});

        // Registered again on every bind, so upload events from UploadContentActivity run
        // refreshProgress on this adapter.
        UploadContentActivity.setOnUploadListener(new UploadContentActivity.uploadSongListener() {
            @Override
            public void onUploadListener() {
                refreshProgress();
            }
        });
		return convertView;
	}

    /**
     * Returns the first uploader whose rec path equals the item's path, with a trailing ".AAC"
     * swapped for ".REC", e.g. "/r/a.AAC" becomes "/r/a.REC"; the match is case-sensitive, and
     * null is returned when nothing matches or the list is empty.
     */
    public RecSongUploader getUploader(int position)
    {
        RecordSongItem item = (RecordSongItem) list.get(position);
        RecSongUploader uploader;
        for(int i=0;i<uploadEntities.size();i++){
            uploader = uploadEntities.get(i);
            String recPath = item.getM_RecordFilePath();
            if(recPath.endsWith(".AAC")) {
                recPath = recPath.substring(0, recPath.length() - 4) + ".REC";
            }
            if(uploader.getRecPath().equals(recPath)) {
                return uploader;
            }
        }
        return null;
    }

    /**
     * Each pass copies an uploader's percent into its item, so items without an uploader keep
     * their last percent; only items whose percent is not -1 and whose row is bound get their bar
     * updated.
     */
    public void refreshProgress()
    {
        uploadEntities = RecSongUploaderList.getUploaders();

        for(int i=0;i<list.size();i++)
        {
            final int position = i;
            final RecordSongItem item = (RecordSongItem) list.get(i);
            final RecSongUploader uploader = getUploader(i);
            if(uploader!=null)
            {
                item.setM_UploadPercent(uploader.getPercent());
            }
            // -1 means no upload. Items with no bound row view are skipped.
            final View row = findRowView(i);
            if(item.getM_UploadPercent()!=-1 && row!=null) {
                final ProgressBar pb = (ProgressBar) row.findViewById(R.id.progress_transcribe_upload);
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(item.getM_UploadPercent());
                // Below 100 the bar becomes a cancel button and a new UpdateProgressThread is
                // started for it; since this runs on every refresh, repeated events start more
                // threads for the same row.
                if(item.getM_UploadPercent() < 100) {
                    pb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowConfirmDialog(position,pb);
                        }
                    });
                    new UpdateProgressThread(pb,item,activity).start();
                }else {
                    // At 100 or more the cancel tap is removed.
                    pb.setOnClickListener(null);
                }
            }
        }
    }
    
    /**
     * Linear scan of every inflated row; a row with a null tag never matches because equals on the
     * boxed position returns false.
     */
    private View findRowView(int position) {
        for (View v : convertViewList) {
            if (Integer.valueOf(position).equals(v.getTag(R.id.progress_transcribe_upload))) {
                return v;
            }
        }
        return null;
    }

    /**
     * Shows a popup filling the window, anchored on the bar's window. The uploader is looked up
     * again when confirmed, so if it is gone by then the popup just closes. Otherwise the upload
     * is cancelled and removed, the bar hidden, the item's percent reset to -1 and the record
     * updated through SongService with the song and rec index.
     */
    private void ShowConfirmDialog(final int position,final ProgressBar pb){

        View popView = LayoutInflater.from(context).inflate(R.layout.dialog_upload_cancel, null);

        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        popupWindow.showAtLocation(pb, Gravity.CENTER, 0, 0);

        Button btn_negative = (Button)popView.findViewById(R.id.button_dialog_negative);
        btn_negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button btn_positive = (Button)popView.findViewById(R.id.button_dialog_positive);
        btn_positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecSongUploader uploader = getUploader(position);
                if(uploader!=null)
                {
                    RecSongUploaderList.cancel(uploader);
                    RecSongUploaderList.remove(uploader);
                    pb.setVisibility(View.GONE);
                    RecordSongItem item = (RecordSongItem) list.get(position);
                    item.setM_UploadPercent(-1);
                    SongService.m_UpdateRecSongInfo(item.getM_SongIndex(),item.getM_RecIndex()
                            ,-1,-1L,-1L,-1,-1,-1,-1,-1,-1,-1);
                }
                popupWindow.dismiss();
            }
        });
    }
	/**
	 * Each setter replaces the previous listener; passing null disables that button's callback.
	 */
	public void setOnChorusListener(chorusListener listener) {
		this.chorusListener = listener;
	}
	public void setOnDeleteListener(deleteListener listener) {
		this.deleteListener = listener;
	}
	public void setOnUploadListener(uploadListener listener) {
		this.uploadListener = listener;
	}
	public void setOnResingListener(resingListener listener) {
		this.resingListener = listener;
	}
	/**
	 * Callbacks receive the tapped view and the adapter position captured when the row was bound.
	 */
	public interface chorusListener {
		void onChorus(View v, int position);
	}

	public interface deleteListener {
		void onDelete(View v, int position);
	}

	public interface uploadListener {
		void onUpload(View v, int position);
	}

	public interface resingListener {
		void onResing(View v, int position);
	}
}
