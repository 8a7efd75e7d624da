/*
 * Encodes a recorded song through the native MKRecEncoder, then uploads the result through
 * QiniuUpload, and tracks one combined progress value for both stages. Callers set mix levels with
 * setVol, file and song details with setEncoder, upload fields with setHttpPost and the context
 * with setContext, then call start(). Encoder state changes arrive as named events in
 * eventCallback, which moves m_status between PLAYING, PAUSED, STOPPED and IDLE. The upload begins
 * when the stopped event carries a nonzero parameter and no stop was requested. Progress runs from
 * 0 to 50 during encoding and from 50 to 100 during upload; stop(), pause() and resume() only send
 * requests and wait for the matching event to change state.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;

import com.belnolia.HappyKTVM.domain.QiniuUploadItem;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;
import com.belnolia.HappyKTVM.module.MKNetService;
import com.belnolia.HappyKTVM.module.MKRecEncoder;
import com.belnolia.HappyKTVM.module.MyLog;
import com.belnolia.HappyKTVM.module.QiniuUpload;
import com.belnolia.HappyKTVM.util.MD5;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecSongUploader implements JNIServiceCallback {
	/**
	 * STOPPING and PAUSING mark a request sent to the encoder but not yet confirmed by its event;
	 * IDLE is the only state in which start() proceeds.
	 */
	private enum RSUStatus 
	{
		IDLE,
		STOPPED,
		STOPPING,
		PLAYING,
		PAUSED,
		PAUSING,
		UPLOADING
	}
	
	private RSUStatus m_status = RSUStatus.IDLE;
	private Context m_Context;
	/**
	 * Handle returned by MKRecEncoder.create; 0 means no live encoder.
	 */
	private int m_encoderId = 0;
	private int m_uploadId = 0;
	private int m_percent = 0;
	private String m_errCode;
	/**
	 * m_encoding is set only by encoder events, so it stays false between start() and the first
	 * play event; m_uploading covers the upload started by upload().
	 */
	private boolean m_encoding = false;
	private boolean m_uploading = false;

	private String m_nickName;
	private String m_url;
	private int m_isMTV;
	private int m_isCamera;
	private int m_score;

	private int m_isCanSai;
	private int m_buTui;
	private int m_parent;
	private int m_isDuet;
	
	private int m_isStartDuet;
	private int m_cmpType;
	private int m_cmpId;
	private String m_content;
	private int m_aac2Mp3;
	
	private int m_echovol = 50;
	private int m_musicvol = 100;
	private int m_reverb = 30;
	private int m_rhythm = 100;
	private int m_tone = 0;
	private int m_tempo = 1000;
	private int m_recvol = 100;
	private String m_songName;
	private String m_singerName;
	private String m_albumName;
	private int m_songIndex;
	private String m_songType = "mus";
	private String m_filePath;
	private String m_recPath;
	private String m_outFile;
	/**
	 * These names start as a single space until encode() builds them from the encoder handle.
	 */
	private String m_eventPlay = " ";
	private String m_eventPaused = " ";
	private String m_eventResumed = " ";
	private String m_eventStopped = " ";
	private String m_eventUploading = " ";
	private QiniuUploadItem m_QiniuUploadItem;
	
	public void setVol(int echovol, int musicmol, int reverb, int rhythm, int tone, int tempo, int recvol)
	{
		m_echovol = echovol;
		m_musicvol = musicmol;
		m_reverb = reverb;
		m_rhythm = rhythm;
		m_tone = tone;
		m_tempo = tempo;
		m_recvol = recvol;
	}
	
	public void setEncoder(String songName, String singerName, String albumName,
			int songIndex, String filePath, String recPath, String outFile)
	{
		m_songName = songName;
		m_singerName = singerName;
		m_albumName = albumName;
		m_songIndex = songIndex;
		m_filePath = filePath;
		m_recPath = recPath;
		m_outFile = outFile;
	}
	
	public void setHttpPost(String nickName, String url, int isMTV, int isCamera, 
							int score, int isCanSai, int buTui, int parent, int isDuet,
							int isStartDuet,int cmpType,int cmpId,String content, int aac2Mp3){
		m_nickName = nickName;
		m_url = url;
		m_isMTV = isMTV;
		m_isCamera = isCamera;
		m_score = score;
		m_isCanSai = isCanSai;
		m_buTui = buTui;
		m_parent = parent;
		m_isDuet = isDuet;
		m_isStartDuet = isStartDuet;				
		m_cmpType = cmpType;
		m_cmpId = cmpId;
		m_content = content;
		m_aac2Mp3 = aac2Mp3;
	}
	
	private boolean encode()
	{
		// The extension test ignores case, so "SONG.MP3" is treated as mp3; every other file is
		// treated as mus.
		if (m_filePath.toLowerCase().endsWith(".mp3"))
			m_songType = "mp3";
		else
			m_songType = "mus";
		m_encoderId = MKRecEncoder.create(m_songName, m_singerName, m_albumName, 
			m_songIndex, m_songType, m_filePath, m_recPath, m_outFile, m_echovol,
			m_musicvol, m_reverb, m_rhythm, m_tone, m_tempo, m_recvol, m_isDuet);
		m_percent = 0;
		// A zero handle means no encoder was created: progress is set to 100 and the status stays
		// IDLE, so start() may be called again.
		if (m_encoderId == 0)
		{
			m_percent = 100;
			return false;
		}
		// Each event name gets the handle as a suffix, for example "-7" for handle 7, so each
		// uploader registers for names unique to its own encoder.
		m_eventPlay = MKRecEncoder.m_encEventPlay + "-" + String.valueOf(m_encoderId);
		m_eventPaused = MKRecEncoder.m_encEventPaused + "-" + String.valueOf(m_encoderId);
		m_eventResumed = MKRecEncoder.m_encEventResumed + "-" + String.valueOf(m_encoderId);
		m_eventStopped = MKRecEncoder.m_encEventStopped + "-" + String.valueOf(m_encoderId);
		MKRecEncoder.setEventCallback(m_eventPlay, this);
		MKRecEncoder.setEventCallback(m_eventPaused, this);
		MKRecEncoder.setEventCallback(m_eventResumed, this);
		MKRecEncoder.setEventCallback(m_eventStopped, this);
		return true;
	}
	
	private boolean upload()
	{
		// Reset to "0" before each upload; only the failure listener overwrites it.
		m_errCode = "0";
		Map<String,String> params = new HashMap<String,String>();
		// Every field is sent as a string, and String.valueOf turns a null name into "null"; the
		// user id and token come from UserUtil.
		params.put("userId",new StringBuilder(String.valueOf(UserUtil.m_UserId)).append("").toString());
		params.put("userToken",new StringBuilder(String.valueOf(UserUtil.m_Token)).append("").toString());
		params.put("songId",new StringBuilder(String.valueOf(m_songIndex)).append("").toString());
		params.put("score",new StringBuilder(String.valueOf(m_score)).append("").toString());
		params.put("isCanSai",new StringBuilder(String.valueOf(m_isCanSai)).append("").toString());
		params.put("cmpType",new StringBuilder(String.valueOf(m_cmpType)).append("").toString());
		params.put("cmpId",new StringBuilder(String.valueOf(m_cmpId)).append("").toString());
		params.put("isCamera",new StringBuilder(String.valueOf(m_isCamera)).append("").toString());
		params.put("isMtv",new StringBuilder(String.valueOf(m_isMTV)).append("").toString());
		params.put("songName",new StringBuilder(String.valueOf(m_songName)).append("").toString());
		params.put("butui",new StringBuilder(String.valueOf(m_buTui)).append("").toString());
		params.put("userName",new StringBuilder(String.valueOf(m_nickName)).append("").toString());
		params.put("isDuet",new StringBuilder(String.valueOf(m_isDuet)).append("").toString());
		params.put("isStartDuet",new StringBuilder(String.valueOf(m_isStartDuet)).append("").toString());
		params.put("parent",new StringBuilder(String.valueOf(m_parent)).append("").toString());	
		// Checksum of the encoded output file, computed at the moment the upload starts.
		params.put("md5",MD5.md5sum(m_outFile));
		params.put("content",m_content);
		params.put("aac2mp3",new StringBuilder(String.valueOf(m_aac2Mp3)).append("").toString());
		MyLog.d("RecSongUploader","---->m_outFile:"+m_outFile);
		
		//生成上传任务
		m_QiniuUploadItem = new QiniuUploadItem(new StringBuilder(String.valueOf(m_encoderId)).append("").toString(), m_outFile, m_url, params);
		// Set before the upload call, so a stop() during upload takes the cancel path.
		m_uploading = true;
		m_status = RSUStatus.UPLOADING;
		//开始上传
		QiniuUpload.getInstance(m_Context).upload(m_QiniuUploadItem, new QiniuUpload.QiniuUploadListener() {
			
			@Override
			public void onUploadfail(QiniuUploadItem item,String error)
			{
				// Failure and success both return to IDLE at 100 percent; only failure keeps the
				// error text for getErrorCode.
				m_errCode = error;
				m_uploading = false;
				m_status = RSUStatus.IDLE;
				m_uploadId = 0;
				m_percent = 100;

			}
			
			@Override
			public void onUploadSuccess(QiniuUploadItem item,JSONObject json) 
			{
				m_uploading = false;
				m_status = RSUStatus.IDLE;
				m_uploadId = 0;
				m_percent = 100;

			}
			
			@Override
			public void onProgress(QiniuUploadItem item,double progress) {
				m_QiniuUploadItem.setPercent(progress);
				// Maps upload progress 0..1 onto 50..100, for example 0.4 gives 50 + 40 / 2 = 70.
				m_percent = (int) (50+(100*progress)/2);
				MyLog.d("RecSongUploader","--->progress"+progress);
				MyLog.d("RecSongUploader","--->m_percent"+m_percent);
			
			}
		});
		
		return true;
	}

	public boolean start()
	{
		// Proceeds only from IDLE and returns encode()'s result; the state changes only when the
		// play event arrives.
		if (m_status != RSUStatus.IDLE)
			return false;
		return encode();
	}

	public boolean stop()
	{
		// During encoding a stop is requested only while playing or paused; a zero result marks
		// STOPPING, so the stopped event returns to IDLE without uploading.
		if (m_encoding)
		{
			if (m_status == RSUStatus.PLAYING || m_status == RSUStatus.PAUSED)
			{
				if (MKRecEncoder.stop(m_encoderId) == 0)
				{
					m_status = RSUStatus.STOPPING;
					return true;
				}
			}			
		} else if (m_uploading) {
			// During upload the task is flagged as cancelled, and this path returns false.
			m_QiniuUploadItem.setCancel(true);
			MKNetService.cancelUpload(m_uploadId);
		}
		return false;
	}
	
	/**
	 * Requests a pause only while playing; PAUSING holds until the paused event sets PAUSED, and
	 * until then getPercent stops polling the encoder.
	 */
	public boolean pause()
	{
		if (m_encoding && m_status == RSUStatus.PLAYING)
		{
			if (MKRecEncoder.pause(m_encoderId) == 0)
			{
				m_status = RSUStatus.PAUSING;
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends resume whenever encoding, without checking the status, and leaves m_status unchanged;
	 * the resumed event sets PLAYING.
	 */
	public boolean resume()
	{
		if (m_encoding)
		{
			if (MKRecEncoder.resume(m_encoderId) == 0)
				return true;
		}
		return false;
	}

	public int getPercent()
	{
		// The encoder percent is halved into 0..50, for example 60 gives 30; in any other state
		// the last stored value is returned.
		if (m_encoding && m_status == RSUStatus.PLAYING)
			m_percent = MKRecEncoder.getPercent(m_encoderId) / 2;
		return m_percent;
	}

	public String getRecPath()
	{
		return m_recPath;
	}

	public String getSongName() 
	{
		return m_songName;
	}

	public String getOutFile() 
	{
		return m_outFile;
	}
	
	public String getErrorCode() 
	{
		return m_errCode;		
	}
	
	public void setContext(Context context)
	{
		this.m_Context = context;
	}
	
	/**
	 * Dispatches by comparing the event name with the names registered for this encoder, and
	 * always returns 0.
	 */
	@Override
	public int eventCallback(String eventName, int eventPara)
	{
		if (m_eventPlay.equals(eventName))
		{
			m_encoding = true;
			m_status = RSUStatus.PLAYING;
		} else if (m_eventPaused.equals(eventName))
		{
			m_encoding = true;
			m_status = RSUStatus.PAUSED;
		} else if (m_eventResumed.equals(eventName))
		{
			m_encoding = true;
			m_status = RSUStatus.PLAYING;
		} else if (m_eventStopped.equals(eventName))
		{
			// The stopped event releases the native encoder and clears the handle, however
			// encoding ended.
			MKRecEncoder.destroy(m_encoderId);
			m_encoding = false;
			m_encoderId = 0;
			// A stop requested through stop() ends the job without uploading.
			if (m_status == RSUStatus.STOPPING)
			{
				m_status = RSUStatus.IDLE;
				m_percent = 100;
			} else {	
				m_status = RSUStatus.STOPPED;
				// Otherwise a nonzero parameter starts the upload, and zero ends the job at 100
				// percent with no upload.
				if (eventPara != 0)
					upload();
				else
				{
					m_status = RSUStatus.IDLE;
					m_percent = 100;
				}
			}
		} else if (m_eventUploading.equals(eventName)) {
			// Upload events map their percent onto 50..100, for example 60 gives 80; reaching 100,
			// or a zero parameter, ends the upload and removes this callback.
			if (eventPara != 0)
			{
				m_status = RSUStatus.UPLOADING;
				m_errCode = MKNetService.getEventParaValue(MKNetService.m_eventUpload, MKNetService.m_eventUploadErrorCode);
				m_percent = MKNetService.getEventParaIntValue(MKNetService.m_eventUpload, MKNetService.m_eventUploadPercent) / 2 + 50;
				if (m_percent == 100) 
				{
					m_uploading = false;
					m_uploadId = 0;
					m_status = RSUStatus.IDLE;
					MKNetService.setEventCallback(m_eventUploading, null);
				}
			} else {
				m_uploading = false;
				m_uploadId = 0;
				m_status = RSUStatus.IDLE;
				m_percent = 100;
				MKNetService.setEventCallback(m_eventUploading, null);
			}
		}
		return 0;
	}
}
