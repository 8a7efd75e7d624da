/*
 * Confirms the upload of one recording: it shows its song name and a time line, takes an optional
 * caption, and then hands the upload off in the background. The recording's settings arrive in the
 * "uploadpara" Bundle built by the transcribe list and are kept in m_Data. The upload button calls
 * uploadSong, which configures a RecSongUploader from m_Data. It then either passes a parameter
 * map to OtherAppUploader or starts the uploader and adds it to RecSongUploaderList, which the
 * transcribe list's adapter receives. It then notifies the static listener and closes.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.dataservice.RecSongUploader;
import com.belnolia.HappyKTVM.dataservice.RecSongUploaderList;
import com.belnolia.HappyKTVM.domain.QiniuUploadItem;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MyLog;
import com.belnolia.HappyKTVM.module.OtherAppUploader;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UploadContentActivity extends Activity {
  
  private static final String TAG = "UploadContentActivity";
  private EditText m_ContentEdit;
  private TextView m_SongNameView;
  private TextView m_SongTimeView;
  private Bundle m_Data;
  /**
   * Static, so one listener is shared by all instances and stays set until it is replaced.
   */
  private static uploadSongListener uploadListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_content);
    initViews();
    initData();
  }
  
  private void initData() {
    // The Bundle must be present; a missing extra fails at toString on the next line.
    m_Data = getIntent().getBundleExtra("uploadpara");
    Log.i(TAG, "---->bundle data = " + m_Data.toString());
    setSongName(m_Data.getString("songName"));
    int musicSeconds = m_Data.getInt("time");
    // The stored seconds are multiplied into milliseconds, and setSongTime prints that value as a
    // date since the epoch in yyyy-MM-dd HH:mm form.
    setSongTime(musicSeconds * 1000L);
  }
  
  private void initViews() {
    m_SongNameView = (TextView) findViewById(R.id.textView_song_name);
    m_SongTimeView = (TextView) findViewById(R.id.textView_song_time);
    m_ContentEdit = (EditText) findViewById(R.id.editText_content);
    m_ContentEdit.requestFocus();
  }
  
  private void setSongName(String name) {
    m_SongNameView.setText(name);
  }
  
  private void setSongTime(long time) {
    String tipString = getResources().getString(R.string.say_more_time);
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    String date = formatter.format(new Date(time));
    m_SongTimeView.setText(tipString + " " + date);
  }
  /**
   * The toast, the listener call and finish run whatever uploadSong returns.
   */
  public void clickButton(View v) {
    switch (v.getId()) {
      case R.id.textView_cancle://取消上传
        finish();
        break;
      case R.id.textView_upload://上传
        String content = m_ContentEdit.getText().toString().trim();
        uploadSong(m_Data.getInt("joinCmp"), m_Data.getInt("cmpType"), m_Data.getInt("cmpId"),content);
        Toast.makeText(this, R.string.say_more_uploading_tip, Toast.LENGTH_SHORT).show();
        if (uploadListener != null)
        	uploadListener.onUploadListener();
        this.finish();
        break;
        
      default:
        break;
    }
  }
  
  public static void setOnUploadListener(uploadSongListener l)
  {
  	uploadListener = l;
  }
  public static interface uploadSongListener
  {
  	public void onUploadListener();
  }
  
  /**
   * Returns true once the work has been handed to OtherAppUploader or the uploader has started.
   * Rhythm and tempo come from MKConfig rather than from the Bundle.
   */
  private boolean uploadSong(int joinCmp, int cmpType, int cmpId, String content) {
    int ret = 0;
    RecSongUploader recSongUploader = new RecSongUploader();
    
    // echo,accomVol,reverb,rhythm,tone,tempo,vocalVol
    int echo = m_Data.getInt("echo");
    int accomVol = m_Data.getInt("accomVol");
    int reverb = m_Data.getInt("reverb");

    int rhythm = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_RHYTHM);
    int tone = m_Data.getInt("tone");
    int tempo = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TEMPO);
    int vocalVol = m_Data.getInt("vocalVol");
    recSongUploader.setContext(getApplicationContext());
    recSongUploader.setVol(echo, accomVol, reverb, rhythm, tone, tempo, vocalVol);
    
    String songName = m_Data.getString("songName");
    String singerName = m_Data.getString("singerName");
    String albumName = "KKE";
    int songIndex = m_Data.getInt("songIndex");
    String midFile = m_Data.getString("filePath");
    String recPath = m_Data.getString("recPath");
    String outFile =  m_Data.getString("outFile");
    recSongUploader.setEncoder(songName, singerName, albumName, songIndex, midFile, recPath, outFile);
    
    String uploadURL = "http://www.karaoke-app.example/app/index.php?m=Qiniu&a=getUploadToken";
    String nickName = m_Data.getString("nickName");
    int isMtv = m_Data.getInt("isMTV");
    int isCamera = m_Data.getInt("isCamera");
    int score = m_Data.getInt("score");
    int isCanSai = joinCmp;
    int butui = 0;
    int parent = m_Data.getInt("parent");
    int isDuet = m_Data.getInt("isDuet");
    int isStartDuet = m_Data.getInt("isStartDuet");
    
    int aac2Mp3Encoder = 0;
    // The flag is set only when outFile still ends in AAC or aac; for example, "a.aac" gives 1,
    // while "a.MP3", as the transcribe list produces from ".AAC", gives 0.
    if (outFile.endsWith("AAC") || outFile.endsWith("aac")) {
    	aac2Mp3Encoder = 1;
    }
    recSongUploader.setHttpPost(nickName, uploadURL, isMtv, isCamera, score, isCanSai, butui, parent, isDuet, isStartDuet, cmpType, cmpId, content, aac2Mp3Encoder);
    
    MyLog.d(TAG, "----->filePath:" + midFile +", recPath：" + recPath + ", outFile:" + outFile);
    
    // getInt returns 0 when the key is absent, so Bundles from the transcribe list take the local
    // uploader path.
    int otherUpload = m_Data.getInt("otherAppUpload");
    if (otherUpload == 1) {
    	//来自其他app上传
    	String recordId = m_Data.getString("recordId");
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("userId", (UserUtil.m_UserId + ""));
    	params.put("userToken", (UserUtil.m_Token + ""));
    	// songId, md5 and aac2mp3 are fixed here rather than taken from the Bundle, and the user
    	// id and token come from UserUtil.
    	params.put("songId", "0");
    	params.put("score", score + "");
    	params.put("isCanSai", isCanSai + "");
    	params.put("cmpType", cmpType + "");
    	params.put("cmpId", cmpId + "");
    	params.put("isCamera", isCamera + "");
    	params.put("isMtv", isMtv + "");
    	params.put("songName", songName + "");
    	params.put("butui", butui + "");
    	params.put("userName", nickName + "");
    	params.put("isDuet", isDuet + "");
    	params.put("isStartDuet", isStartDuet + "");
    	params.put("parent", parent + "");
    	params.put("md5", "");
    	params.put("content", content + "");
    	params.put("aac2mp3", "0");
    	
    	QiniuUploadItem item = new QiniuUploadItem(recordId, "", uploadURL, params);
    	OtherAppUploader.getInstance(getApplicationContext()).upload(item);
    	ret = 1;
    } else {
    	 // If start fails, the uploader is not registered and the method returns false.
    	 if (recSongUploader.start()) {
    	    RecSongUploaderList.add(recSongUploader);
    	    ret = 1;
    	  }
    }
    
    return ret == 1 ? true : false;
  }
}
