/*
 * Shows a scan screen with a progress bar fixed at 50 percent and keeps musicList, a list of name
 * and path maps for MP3 files. getMusicFile fills that list from the direct children of one
 * directory without recursing, and both buttons close the screen.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalScanActivity extends Activity {

	private ProgressBar progressBar_scan;
	private TextView textView_scan_progress;
	private List<Map<String,String>> musicList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_scan);
		
		progressBar_scan=(ProgressBar)findViewById(R.id.progressBar_scan);
		textView_scan_progress=(TextView)findViewById(R.id.textView_scan_progress);
		
		progressBar_scan.setProgress(50);
		textView_scan_progress.setText("50%");
		
		musicList=new ArrayList<Map<String,String>>();
		
	}
	
	
    /**
     * Appends to musicList without clearing it, so scanning the same directory twice lists each
     * MP3 twice.
     */
    private void getMusicFile(File file) {
 
        // The filter only collects .mp3 files into musicList; it never accepts anything itself.
        file.listFiles(new FileFilter() {      
            public boolean accept(File pathname) {
            	String name=pathname.getName();
            	Log.d("","--->>file:"+name);
                // A name with no dot is skipped. The extension runs from the last dot, so
                // "song.MP3" matches through the case-insensitive compare.
                int i = name.lastIndexOf('.');
                if (i != -1) {
                    String extension =name.substring(i);
 
                    if (extension.equalsIgnoreCase(".mp3")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", pathname.getName());
                        map.put("path", pathname.getPath());
                        Log.d("","--->>name:"+pathname.getName());
                        Log.d("","--->>path:"+pathname.getPath());
                        musicList.add(map);
                        return false;
                    }
                }
                
                return false;
            }
        });
 
    }

	
	public void clickButton(View view) {
		switch(view.getId()){
		case R.id.imageView_home_news_return:
			finish();
			break;
		case R.id.button_local_scan_cancel:
			finish();
			break;
		}
	}

}
