/*
 * Lists the audio files found on external storage and opens a chosen one in PointPlaySongActivity.
 * onCreate asks the media scanner to scan the storage root. onCreateView then reads all songs
 * through AudioUtils when the card is mounted, or keeps an empty list and shows a toast when it is
 * not. The same list backs the adapter and is indexed again by onItemClick, so a tapped row
 * position maps straight to its song.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.LocalSongAdapter;
import com.belnolia.HappyKTVM.domain.LocalSong;
import com.belnolia.HappyKTVM.util.AudioUtils;
import com.belnolia.HappyKTVM.util.SDCardHelper;

import java.util.ArrayList;
import java.util.List;

public class HomePointLocalFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView textView_point_import_emptyinfo;
	private ListView listView_point_hasimported;
	
	private List<LocalSong> list;
	private LocalSongAdapter adapter;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The external storage root is what gets scanned; with a null callback nothing reports
        // when the scan finishes, so the read in onCreateView does not wait for it.
        final String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();  
        try {  
            // 首先扫描下文件夹，否则获取不到文件列表  
        	MediaScannerConnection.scanFile(getActivity(), new String[] {fileName }, null, null);  
        } catch (Exception e) {  
            // A failure to start the scan is only logged, so the fragment still goes on to build
            // its list.
            Log.d("", "--->>MediaScannerConnection Exception scanFile");  
        } 
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_point_local, container,false);	
		textView_point_import_emptyinfo = (TextView) view.findViewById(R.id.textView_point_import_emptyinfo);
		
		listView_point_hasimported = (ListView) view.findViewById(R.id.listView_point_hasimported);
		if(SDCardHelper.isSDCardMounted()){
			list = AudioUtils.getAllSongs(getActivity());
		}else{
			list = new ArrayList<LocalSong>();
			// Duration 0 is Toast.LENGTH_SHORT; the empty list still gets an adapter, so the list
			// view and empty message are set up the same way in both branches.
			Toast.makeText(getActivity(), getResources().getString(R.string.sdcard_unmounted_info), 0).show();
		}
	
		adapter = new LocalSongAdapter(list,getActivity());
		listView_point_hasimported.setAdapter(adapter);
		listView_point_hasimported.setOnItemClickListener(this);
		
		checkEmptyinfo();
		return view;
	}
	/**
	 * Shows the empty-state text when the list is null or has no rows and hides it otherwise; it
	 * runs once, right after the adapter is bound.
	 */
	private void checkEmptyinfo(){
		if(list!=null&&list.size()>0){
			textView_point_import_emptyinfo.setVisibility(View.GONE);
		}else{
			textView_point_import_emptyinfo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly because the adapter was built on this same list.
		LocalSong localSong = list.get(position);
		Intent intent = new Intent(view.getContext(),PointPlaySongActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("songname", localSong.getTitle());
		// The index is the row position plus an offset, e.g. the row at position 3 is sent as
		// 1000003.
		bundle.putInt("songindex", 1000000+position);
		bundle.putString("singername", localSong.getSinger());
		bundle.putInt("shareindex", 0);
		bundle.putString("songpath", localSong.getFileUrl());
		bundle.putString("playtype", "normal");
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
