/*
 * Connects a native karaoke engine to Android audio. The static block loads the KaraokeLib
 * library, whose native methods are declared here, and the Java methods build, start, pause and
 * release one shared AudioRecord and one shared AudioTrack. audioCB and audioRecordRead move PCM
 * bytes through these two objects. Sample rates come from HappyKTVMActivity in hundreds of hertz
 * and are multiplied by 100. The setup paths share monoFlag and the buffer sizes. The expected
 * order is an Init call, then AudioTrackPlay, then reads and writes, then AudioTrackPause or a
 * Stop call. MediaRecordStart and MediaRecordEnd separately drive a MediaRecorder that writes to a
 * temp file.
 */
package com.belnolia.HappyKTVM;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class KaraokeLib {
	public static AudioTrack audioTrackJava = null;
	public static AudioRecord audioRecordJava = null;
	public static int mReadBuffersize;
	public static int mBuffersize;
	public static byte[] mReadBuffer;
	public static int mReadPos;
	public static int mMaxReadLength;
	public  static int nativeSamplerate=44100;
	/**
	 * 1 means mono and 2 means stereo. The value also multiplies the 8192-byte floor on the
	 * capture buffer.
	 */
	public static int monoFlag;
	/**
	 * Holds the capture buffer size chosen by the most recent record setup.
	 */
	public static int g_bufferSizeInBytes;
	/**
	 * Holds the playback buffer size chosen by the most recent track setup.
	 */
	public static int g_bufferSizeOutBytes;
	public static String CurrentRecFilePath;
	public static Handler mHandler=null;
	public static MediaRecorder mMediaRecorder;
	public static File mRecAudioFile=null;
	/**
	 * Set to 1 only when a failed probe recorder cannot even be stopped and released.
	 */
	public static int audioRecordJavaError=0;
	/**
	 * Holds the requested capture rate in hundreds of hertz, which changeRecordSampleRate compares
	 * against.
	 */
	public static int CurrentSamplerateRecord;

	/**
	 * Created by InitAudioRecordThread. StopAudioRecordThread and changeRecordSampleRate
	 * dereference it without a null check.
	 */
	public static Thread Recordthread;
	public static Thread Trackthread;

	static {
		// new Handler() binds to the Looper of whichever thread first initializes this class.
		mHandler = new Handler();
		monoFlag=1;
		g_bufferSizeInBytes=16384;
		g_bufferSizeOutBytes=16384;
		System.loadLibrary("KaraokeLib");
	}
	
	/**
	 * These methods are implemented in the KaraokeLib library loaded by the static block.
	 */
	public static native int init(int w, int h, String filePath, String tmpPath);
	public static native void setEnv(int density, int fps, int screenStyle, int netType, int isLandscape);
	public static native void queueTrackballEvent(int iAction, float x, float y);	
	public static native void queueKeyEvent(int iAction, int key);	
	public static native void queueMotionEvent(int iAction, float x, float y, float z);	
	public static native short step();
	public static native void setGLString(int infoType, int classType,String strInfo);
	public static native String getGLString(int infoType, int classType);
	public static native int userLogin(String userName, String password,String URL,int startPort, int endPort);
	public static native int userLogoff();
	public static native int userRegister(int nCodeWidth, int nCodeHeight, int nBitCount, int nCompression, String id, String mail, String phone, String addr, String name);
	public static native int getUserID();
	public static native String getShareSongInfo(int score);
	public static native int getSongScore(int songID);
	public static native String getSongName(int songID);
	public static native String getFileName(int songID);
	public static native String getFileUrl(int songID);
	public static native String getTips(int songID);
	public static native int getRegisterStatus();
	public static native int refreshPic(int songID);
	public static native int refreshProps();
	public static native String getPicName(int songID);
	public static native String getWebUrl(int songID);
	public static native String getRecUrl(int songID);
	public static native void setRegisterStatus(int status);
	public static native int addNetInfo(String result,int songID);
	public static native void exit();
	public static native void setStatus(int status, int songID, int arg1);

	public static MyListener myListener=null;
	/**
	 * Forwards the flag to the registered listener, or does nothing when none is set.
	 */
	public static void myControlUART(int flag){
		if(myListener!=null)
			myListener.ControlUART(flag);
	}

	public static void InitAuioRecord()
	{
		Log.w("KaraokeLib",String.format("1, %d, %d, %d",HappyKTVMActivity.LocalSampleRate,nativeSamplerate, monoFlag) );
		if(monoFlag==1){
			// LocalSampleRate is stored in hundreds of hertz, so a stored 160 becomes 16000 Hz
			// here.
			mBuffersize=AudioRecord.getMinBufferSize(HappyKTVMActivity.LocalSampleRate*100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
		} else{
			mBuffersize=AudioRecord.getMinBufferSize(HappyKTVMActivity.LocalSampleRate*100,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
		}

		// The floor is 8192 bytes for mono and 16384 for stereo. A negative error code from
		// getMinBufferSize also falls below the floor and is replaced.
		if ( mBuffersize < 8192*monoFlag ){
			mBuffersize = 8192*monoFlag;
		}
		g_bufferSizeInBytes = mBuffersize;

		try {
			if(monoFlag==1){
				audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
						HappyKTVMActivity.LocalSampleRate*100, 
						AudioFormat.CHANNEL_IN_MONO, 
						AudioFormat.ENCODING_PCM_16BIT, 
						mBuffersize);
			}
			else{
				audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
						HappyKTVMActivity.LocalSampleRate*100, 
						AudioFormat.CHANNEL_IN_STEREO, 
						AudioFormat.ENCODING_PCM_16BIT, 
						mBuffersize);
			}
			// Exceptions are only printed, so after a failure audioRecordJava may be null or may
			// hold a recorder that never started.
			audioRecordJava.startRecording();
		} catch(final Exception e) {
			e.printStackTrace();
		}	
	}

	public static void InitAuioTrack()
	{
		Log.w("KaraokeLib","2");
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(HappyKTVMActivity.LocalSampleRateOut*100,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);		

		// Skipped entirely when a track already exists, so a repeat call neither reallocates nor
		// calls play again.
		if(audioTrackJava == null)	{
			if(bufferSizeInBytes<16384)
				bufferSizeInBytes=16384;
			g_bufferSizeOutBytes = bufferSizeInBytes;	
			try {
				audioTrackJava = new AudioTrack( AudioManager.STREAM_MUSIC, HappyKTVMActivity.LocalSampleRateOut*100,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufferSizeInBytes,
						AudioTrack.MODE_STREAM);
				float pre_pan = 1.0f;
				audioTrackJava.setStereoVolume(pre_pan, pre_pan);
				audioTrackJava.play();
			} catch(final Exception e) {
				e.printStackTrace();
			}
		}
	}

	//stop audio output
	public static void StopAuioTrack()
	{
		// Null-safe. Clearing the field lets a later Init call build a fresh track.
		if(audioTrackJava == null){
		}
		else{
			audioTrackJava.stop();
			audioTrackJava.release();
			audioTrackJava = null;
		}
	}
	//stop audio input
	public static void StopAuioRecord()
	{
		// Null-safe. Clearing the field lets a later Init call build a fresh recorder.
		if(audioRecordJava == null){
		}
		else{
			audioRecordJava.stop();
			audioRecordJava.release();
			audioRecordJava = null;
		}
	}
	//set up audio recording on a background thread, falling back to 16000 Hz with the other channel layout on failure
	public static void InitAudioRecordThread() {
		Recordthread = new Thread( new Runnable() {
			public void run() {
				try {
					// Recorded before any fallback, so this keeps the requested rate even after
					// the fallback rewrites LocalSampleRate.
					CurrentSamplerateRecord = HappyKTVMActivity.LocalSampleRate;
					Log.w("KaraokeLib",String.format("1, %d, %d, %d",HappyKTVMActivity.LocalSampleRate,nativeSamplerate, monoFlag) );
					if(monoFlag==1){
						mBuffersize=AudioRecord.getMinBufferSize(HappyKTVMActivity.LocalSampleRate*100,
								AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
					} else{
						mBuffersize=AudioRecord.getMinBufferSize(HappyKTVMActivity.LocalSampleRate*100,
								AudioFormat.CHANNEL_IN_STEREO,
								AudioFormat.ENCODING_PCM_16BIT);	
					}

					Log.w("KaraokeLib",String.format("%d",mBuffersize) );	
					if ( mBuffersize < 8192*monoFlag ){
						mBuffersize = 8192*monoFlag;
					}
					g_bufferSizeInBytes = mBuffersize;
					// Builds nothing when a recorder already exists.
					if(audioRecordJava == null){			
						try {
							if(monoFlag==1)
								audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
										HappyKTVMActivity.LocalSampleRate*100, 
										AudioFormat.CHANNEL_IN_MONO, 
										AudioFormat.ENCODING_PCM_16BIT, 
										mBuffersize);		
							else
								audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
										HappyKTVMActivity.LocalSampleRate*100, 
										AudioFormat.CHANNEL_IN_STEREO, 
										AudioFormat.ENCODING_PCM_16BIT, 
										mBuffersize);	

							Log.w("KaraokeLib","Start Rec");
							// Starting and then stopping at once tests whether the device accepts
							// this rate and layout. On success the recorder stays stopped until
							// AudioTrackPlay starts it.
							audioRecordJava.startRecording();
							audioRecordJava.stop();
						} catch(final Exception e) {
							Log.w("KaraokeLib","exception");
							e.printStackTrace();
							if(audioRecordJava!=null){
								// If stop or release throws here, the probe gives up for good with
								// audioRecordJavaError set and makes no retry.
								try{
									audioRecordJava.stop();
									audioRecordJava.release();
									audioRecordJava=null;
								}catch (Exception e1) {
									audioRecordJava.release();
									audioRecordJava=null;									
									audioRecordJavaError=1;

									return;	
								}

							}
							// Raised before the retry, so it is set even when the retry also
							// fails.
							TabWidget1.singStatusChanged=1;	

							// Retries at 16000 Hz with the layout flipped: mono (1) becomes stereo
							// (2) and stereo becomes mono. The buffer floor below follows the new
							// flag, for example 16384 bytes after switching to stereo.
							HappyKTVMActivity.LocalSampleRate=160;
							if(monoFlag==1){
								mBuffersize=AudioRecord.getMinBufferSize(
										HappyKTVMActivity.LocalSampleRate*100,
										AudioFormat.CHANNEL_IN_STEREO,
										AudioFormat.ENCODING_PCM_16BIT);	
								monoFlag=2;	
							}
							else{
								mBuffersize=AudioRecord.getMinBufferSize(
										HappyKTVMActivity.LocalSampleRate*100,
										AudioFormat.CHANNEL_IN_MONO,
										AudioFormat.ENCODING_PCM_16BIT);	
								monoFlag=1;
							}

							Log.w("KaraokeLib",String.format("mono2 %d",mBuffersize) );	
							if ( mBuffersize < 8192*monoFlag ){
								mBuffersize = 8192*monoFlag;
							}
							g_bufferSizeInBytes = mBuffersize;
							// The retry recorder is built but neither probed nor started. If its
							// constructor throws, the outer catch ends the thread with no log.
							if(audioRecordJava == null){
								if(monoFlag==1)
									audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
											HappyKTVMActivity.LocalSampleRate*100, 
											AudioFormat.CHANNEL_IN_MONO, 
											AudioFormat.ENCODING_PCM_16BIT, 
											mBuffersize);		
								else
									audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
											HappyKTVMActivity.LocalSampleRate*100, 
											AudioFormat.CHANNEL_IN_STEREO, 
											AudioFormat.ENCODING_PCM_16BIT, 
											mBuffersize);		
							}
						}					
					}
				} catch(final Exception e) {
					return;
				}
			}
		});
		Recordthread.start();
	}

	//set up audio output on a background thread
	public static void InitAudioTrackThread(){
		// Performs the same setup as InitAuioTrack, but on a worker thread and without play().
		// Output begins only when AudioTrackPlay runs.
		Trackthread = new Thread( new Runnable() {
			public void run() {
				try {
					Log.w("KaraokeLib","2");
					int bufferSizeInBytes = AudioTrack.getMinBufferSize(HappyKTVMActivity.LocalSampleRateOut*100,
							AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_16BIT);		

					if(audioTrackJava == null)	{
						Log.w("KaraokeLib",String.format("bufferSizeInBytes%d",bufferSizeInBytes) );
						if(bufferSizeInBytes<16384)
							bufferSizeInBytes=16384;
						g_bufferSizeOutBytes = bufferSizeInBytes;	
						try {
							audioTrackJava = new AudioTrack( AudioManager.STREAM_MUSIC, HappyKTVMActivity.LocalSampleRateOut*100,
									AudioFormat.CHANNEL_OUT_STEREO,
									AudioFormat.ENCODING_PCM_16BIT,
									bufferSizeInBytes,
									AudioTrack.MODE_STREAM);
							float pre_pan = 1.0f;
							audioTrackJava.setStereoVolume(pre_pan, pre_pan);
						} catch(final Exception e) {
							e.printStackTrace();
						}
					}
				} catch(final Exception e) {
					return;
				}
			}
		});
		Trackthread.start();
	}

	/**
	 * InitAudioTrackThread must have run first, because Trackthread is used without a null check.
	 */
	public static void StopAudioTrackThread () {
		Trackthread.interrupt();
		if(audioTrackJava == null){
		}
		else{
			audioTrackJava.stop();
			audioTrackJava.release();
			audioTrackJava = null;
		}
	}	
	/**
	 * InitAudioRecordThread must have run first, because Recordthread is used without a null
	 * check.
	 */
	public static void StopAudioRecordThread () {
		Recordthread.interrupt();
		if(audioRecordJava == null){		
		}
		else {
			audioRecordJava.stop();
			audioRecordJava.release();		
			audioRecordJava = null;
		}
	}

	/**
	 * Applies a separate gain to each channel. Does nothing when no track exists.
	 */
	public static void changeVolume(float leftVolume, float rightVoume) {
		if(audioTrackJava != null){
			audioTrackJava.setStereoVolume(leftVolume, rightVoume);
		}
	}

	/**
	 * SampleRate uses the same hundreds-of-hertz unit, and a value equal to the current one
	 * changes nothing. The rebuild runs on a new thread and reuses monoFlag and mBuffersize from
	 * the last setup rather than querying the minimum for the new rate. It then starts recording
	 * at once.
	 */
	public static void changeRecordSampleRate(int SampleRate){
		if(SampleRate!=CurrentSamplerateRecord){
			CurrentSamplerateRecord=SampleRate;
			new Thread( new Runnable() {
				public void run() {
					Recordthread.interrupt();
					if(audioRecordJava!=null){
						audioRecordJava.stop();
						audioRecordJava.release();
						audioRecordJava=null;
					}
					if(audioRecordJava == null){		
						if(monoFlag==1)
							audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
									CurrentSamplerateRecord*100, 
									AudioFormat.CHANNEL_IN_MONO, 
									AudioFormat.ENCODING_PCM_16BIT, 
									mBuffersize);		
						else
							audioRecordJava = new AudioRecord(MediaRecorder.AudioSource.MIC, 
									CurrentSamplerateRecord*100, 
									AudioFormat.CHANNEL_IN_STEREO, 
									AudioFormat.ENCODING_PCM_16BIT, 
									mBuffersize);
						Log.w("KaraokeLib","Start Rec");
						audioRecordJava.startRecording();
					}
				}
			}).start();
		}
	}

	/**
	 * Follows AudioTrack.write(byte[], offset, size): len is the starting byte offset and
	 * nSampleNum is the byte count. Returns the bytes written or a negative error. audioTrackJava
	 * must exist.
	 */
	public static int audioCB(byte[] byteArray, int len, int nSampleNum) {
		int n;
		n = audioTrackJava.write(byteArray, len, nSampleNum);
		return n;
	}	
	/**
	 * Reads up to nSampleNum bytes into byteArray starting at index 0. Returns 0 when no recorder
	 * exists, otherwise the byte count or a negative error.
	 */
	public static int audioRecordRead(byte[] byteArray, int nSampleNum) {
		if(audioRecordJava!=null)
			return audioRecordJava.read(byteArray, 0, nSampleNum);
		else 
			return 0;
	}	

	/**
	 * Starts capture before playback and skips either side when it is absent.
	 */
	public static int AudioTrackPlay(int hWaveOut) {
		if(audioRecordJava != null)
			audioRecordJava.startRecording();		
		if(audioTrackJava != null)
			audioTrackJava.play();
		return 0;
	}
	/**
	 * Stops playback, then capture. Both objects are kept, so AudioTrackPlay can start them again.
	 */
	public static int AudioTrackPause(int hWaveOut) {
		if(audioTrackJava != null)
			audioTrackJava.stop();
		if(audioRecordJava != null)
			audioRecordJava.stop();
		return 0;
	}
	/**
	 * The Rec folder must already exist, since createTempFile does not create it. MediaRecorder
	 * requires the order source, format, encoder, file, prepare, start. Failures release the
	 * recorder and are logged, and the result is always 0.
	 */
	public static int MediaRecordStart() {
		try {
			// The fields set in this method are the ones MediaRecordEnd checks before stopping.
			mMediaRecorder = new MediaRecorder();
			// 这里选择麦克风作为录音源
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			File mRecAudioPath = new File(
					HappyKTVMActivity.HappyKTVFilePath + "/Rec");
			// 创建临时文件
			mRecAudioFile = null;
			try {
				// createTempFile produces a unique rec_...amr name, so recordings never overwrite
				// each other.
				mRecAudioFile = File.createTempFile("rec_", ".amr", mRecAudioPath);
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 	
			// If createTempFile failed, this throws on null, which lands in the outer catch.
			CurrentRecFilePath = mRecAudioFile.getAbsolutePath();

			mMediaRecorder.setOutputFile(CurrentRecFilePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e1) 
		{ 
			Log.w("Karaoke", "Record Init Fail");
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		} 
		return 0;		
	}

	/**
	 * The guard checks mRecAudioFile and the recorder. stop() throws if recording never started;
	 * that exception is printed and the recorder is released.
	 */
	public static int MediaRecordEnd() {
		try {
			if (mRecAudioFile!=null && mMediaRecorder!=null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				// Clearing the recorder makes a second call skip the guard.
				mMediaRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		return 0;
	}
}
