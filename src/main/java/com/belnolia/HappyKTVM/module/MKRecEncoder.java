/*
 * Static front end to the native recencoder service. Each operation stores string key/value
 * parameters under a command name on one shared JNIService handle and then executes that command,
 * returning its int result. init fixes the global settings, including bitrate and both latencies;
 * create copies the stored latencies into the create command together with song details, paths and
 * effect levels. The per-recording calls (stop, pause, resume, destroy, getPercent) pass an int id
 * as the command argument. Event values are read back by event name or delivered to callbacks
 * registered per event.
 */
package com.belnolia.HappyKTVM.module;

import com.belnolia.HappyKTVM.jni.JNIService;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;

public class MKRecEncoder {
	
	private static String m_name = "recencoder"; 
	/**
	 * Created at class load and shared by all methods, so parameters set for a command stay on the
	 * handle between calls.
	 */
	private static JNIService m_hdle = new JNIService(m_name);
	
	public static String m_cmdInit = "init";		
	public static String m_cmdDeInit = "deinit";		
	public static String m_cmdCreate = "create";		
	public static String m_cmdDestroy = "destroy";		
	public static String m_cmdStop = "stop";		
	public static String m_cmdPause = "pause";		
	public static String m_cmdResume = "resume";		
	public static String m_cmdGetPercent = "getpercent";		
	
	public static String m_paraSongName = "songname";
	public static String m_paraSingerName = "singername";
	public static String m_paraAlbumName = "albumname";	
	public static String m_paraSongIndex = "songindex";
	public static String m_paraSongType = "songtype";   //"pcm","wav","mp3","aac","midi","mus"	
	public static String m_paraFilePath = "filepath";
	public static String m_paraRecPath = "recpath";
	public static String m_paraOutFile = "outfile";
	public static String m_paraCidKey = "cidkey";
	public static String m_paraPrivateKey = "privatekey";
	public static String m_paraRingFlag = "ringflag";	
	public static String m_paraLameFlag = "lameflag";
	public static String m_paraMixFlag = "mixflag";
	public static String m_paraSpSound = "spsound";
	
	public static String m_paraEcho = "echo";
	public static String m_paraMusic = "music";
	public static String m_paraReverb = "reverb";
	public static String m_paraRhythm = "rhythm";
	public static String m_paraTone = "tone";
	public static String m_paraTempo = "tempo";
	public static String m_paraRec = "rec";
	
	public static String m_paraBitrate = "bitrate";
	public static String m_paraLatency = "latency";	
	public static String m_paraOutLatency = "outlatency";
	
	public static String m_encSongTypePCM = "pcm";
	public static String m_encSongTypeWAV = "wav";
	public static String m_encSongTypeMP3 = "mp3";		
	public static String m_encSongTypeAAC = "aac";		
	public static String m_encSongTypeMIDI = "midi";
	public static String m_encSongTypeMUS = "mus";
	public static String m_encSongTypeOKFMP3 = "okfmp3";
	
	public static String m_encEventPlay = "play";		
	public static String m_encEventStopped = "stopped";
	public static String m_encEventPaused = "paused";
	public static String m_encEventResumed = "resumed";
	public static String m_encEventValueID = "id";
	
    /**
     * The cidkey, privatekey and flag values are fixed here; only bitrate and the two latencies
     * vary, and the latencies stored under init are read back later by create.
     */
    public static int init(int bitrate, int latency, int outlatency) {    
    	m_hdle.setCmdPara(m_cmdInit, m_paraCidKey, "12345678");     
    	m_hdle.setCmdPara(m_cmdInit, m_paraPrivateKey, "in");   
    	m_hdle.setCmdPara(m_cmdInit, m_paraRingFlag, "0"); 	
    	m_hdle.setCmdPara(m_cmdInit, m_paraLameFlag, "1");    
    	m_hdle.setCmdPara(m_cmdInit, m_paraSpSound, "1");    
            
    	m_hdle.setCmdPara(m_cmdInit, m_paraBitrate, String.valueOf(bitrate));
    	m_hdle.setCmdPara(m_cmdInit, m_paraLatency, String.valueOf(latency));
    	m_hdle.setCmdPara(m_cmdInit, m_paraOutLatency, String.valueOf(outlatency));
        return m_hdle.exec(m_cmdInit, null);    	
    }
    public static int deinit() {
    	return m_hdle.exec(m_cmdDeInit,null);    	
    }
    
    /**
     * Only rewrites the values stored under init and executes nothing, so the change takes effect
     * at the next create, which copies them. A negative outlatency such as -20 is stored as "0";
     * latency is not clamped.
     */
    public static void changeLatency(int latency,int outlatency) {
    	if(outlatency < 0) {
    		outlatency = 0;
    	}
    	m_hdle.setCmdPara(m_cmdInit, m_paraLatency, String.valueOf(latency));
    	m_hdle.setCmdPara(m_cmdInit, m_paraOutLatency, String.valueOf(outlatency));
    }
    public static int create(String songName, String singerName, String albumName, int songIndex, String songType, 
    		String filePath, String recPath, String outFile, int echo, int music, int reverb, int rhythm, int tone, int tempo, int rec, int duet) {
    	// Reads back the latest latencies set by init or changeLatency, so create must not depend
    	// on values passed elsewhere.
    	String latency =  m_hdle.getCmdParaValue(m_cmdInit, m_paraLatency);
    	String outlatency =  m_hdle.getCmdParaValue(m_cmdInit, m_paraOutLatency);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraLatency, latency);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraOutLatency, outlatency);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraSongName, songName);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraSingerName, singerName);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraAlbumName, albumName);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraSongIndex, String.valueOf(songIndex));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraSongType, songType);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraFilePath, filePath);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraRecPath, recPath);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraOutFile, outFile);
    	m_hdle.setCmdPara(m_cmdCreate, m_paraEcho, String.valueOf(echo));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraMusic, String.valueOf(music));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraReverb, String.valueOf(reverb));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraRhythm, String.valueOf(rhythm));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraTone, String.valueOf(tone));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraTempo, String.valueOf(tempo));
    	m_hdle.setCmdPara(m_cmdCreate, m_paraRec, String.valueOf(rec));
    	// The duet argument is sent under the mixflag key.
    	m_hdle.setCmdPara(m_cmdCreate, m_paraMixFlag, String.valueOf(duet));
    	return m_hdle.exec(m_cmdCreate, null);    	    	
    }
	public static int destroy(int id) {    	
    	return m_hdle.exec(m_cmdDestroy,String.valueOf(id));    	    	
    }		
	public static int stop(int id) {    	
    	return m_hdle.exec(m_cmdStop,String.valueOf(id));    	    	
    }		
    public static int pause(int id) {    	
    	return m_hdle.exec(m_cmdPause,String.valueOf(id));    	    	
    }
    public static int resume(int id) {    	
    	return m_hdle.exec(m_cmdResume,String.valueOf(id));    	    	
    }
	public static int updateSelf(int delay) {    	
		return m_hdle.update(delay);    	    	
	}
	public static int getPercent(int id) {
		return m_hdle.exec(m_cmdGetPercent,String.valueOf(id));
	}

	public static String getEventParaValue(String event, String para) {    	
    	return m_hdle.getEventParaValue(event,para);    	   	
    }
	
	/**
	 * A null value becomes -1 and "42" becomes 42; a non-numeric string makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static int getEventParaIntValue(String event, String para) {    	
    	String sval = m_hdle.getEventParaValue(event,para);
    	if(sval != null) {
    		return Integer.parseInt(sval);
    	} else {
    		return -1;
    	}
    }
	
	/**
	 * Callbacks are keyed by event name, such as the m_encEvent values above.
	 */
	public static int setEventCallback(String eventName, JNIServiceCallback callback) {
		return m_hdle.setEventCallback(eventName, callback);			
	}
    
}
