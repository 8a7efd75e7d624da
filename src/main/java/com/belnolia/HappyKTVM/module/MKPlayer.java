/*
 * Wraps one JNIService handle named "player" in static methods that drive song playback, voice
 * recording, lyric and staff views, background video and audio routing, all by command name
 * strings. Most methods either stage key/value parameters under a command with setCmdPara and then
 * exec it, or exec a command with a single string argument and return its int result. Static
 * fields carry state across calls: initAudio's result decides whether play may run and whether
 * audio counts as embedded, and play and stop set the ended-stop flag. bundle stays null until
 * init runs, and deinit turns the handle's thread off before it deinitialises.
 */
package com.belnolia.HappyKTVM.module;

import android.os.Bundle;

import com.belnolia.HappyKTVM.JavaAudioLib;
import com.belnolia.HappyKTVM.jni.JNIService;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;
import com.belnolia.HappyKTVM.util.MKLog;

public class MKPlayer {
	/**
	 * Null until init assigns a fresh empty Bundle; each later init replaces it.
	 */
	public static Bundle bundle;
	
	private static String m_name = "player";
	/**
	 * Every method in the class goes through this one handle, and parameters are staged on it per
	 * command name.
	 */
	private static JNIService m_hdle = new JNIService(m_name);
	/**
	 * play sets this true and stop sets it false, so isEndedStop reads false after an explicit
	 * stop() until the next play().
	 */
	private static boolean m_EndedStop = true;
	/**
	 * Only initAudio sets this, and only when its command returns a positive value; nothing here
	 * resets it, and play refuses to run while it is false.
	 */
	private static boolean m_AuthPass = false;
	/**
	 * Set true by initAudio when its command returns 2; getAudioIF checks it before asking
	 * MKKKEDev.
	 */
	public static boolean m_isEmbeddedAudio = false;
	/**
	 * Lets playEffectMusic send the enable command only once.
	 */
	private static boolean m_effectMusicEnabled = false;
	
	/**
	 * Command names passed as the first argument to exec and setCmdPara.
	 */
	public static String m_cmdInit = "init";
	public static String m_cmdDeInit = "deinit";
	public static String m_cmdInitAudio = "initaudio";
	public static String m_cmdDeInitAudio = "deinitaudio";
	public static String m_cmdInitView = "initview";
	public static String m_cmdDeInitView = "deinitview";
	public static String m_cmdSetViewUpdate = "setviewupdate";
	public static String m_cmdSetViewVisible = "setviewvisible";
	public static String m_cmdViewUpdate = "updateview";
	public static String m_cmdPlay = "play";
	public static String m_cmdPause = "pause";
	public static String m_cmdResume = "resume";
	public static String m_cmdStop = "stop";
	public static String m_cmdVoiceRecord = "voicerecord";
	public static String m_cmdStopVoiceRecord = "stopvoicerecord";
	public static String m_cmdSetVol = "setvol";
	public static String m_cmdSetVocal = "setvocal";
	public static String m_cmdSeekTime = "seektime";	
	public static String m_cmdAutoSeek = "autoseek";
	public static String m_cmdSetStaff = "setstaff";
	public static String m_cmdSetLyric = "setlyric";
	public static String m_cmdSetMIC = "setmic";
	public static String m_cmdGetState = "getstate";
	public static String m_cmdGetScore = "getscore";
	public static String m_cmdGetLyric = "getlyric";
	public static String m_cmdGetBufferingFlag = "getbufferingflag";
	public static String m_cmdGetPlayTime = "getplaytime";
	public static String m_cmdGetTotalTime = "gettotaltime";	
	public static String m_cmdTestLatency = "testlatency";
	public static String m_cmdChangeAudioIF = "changeaudioif";
	public static String m_cmdGetPlayerType = "getplayertype";
	public static String m_cmdSetPlayerType = "setplayertype";
	public static String m_cmdPlayBgv = "playbgv";
	public static String m_cmdStopBgv = "stopbgv";
	public static String m_cmdSetBgvType = "setbgvtype";
	public static String m_cmdInitBgvView = "initbgvview";
	public static String m_cmdDeInitBgvView = "deinitbgvview";
	public static String m_cmdBgvViewUpdate = "updatebgvview";
	public static String m_cmdGetBgvState = "getbgvstate";
	public static String m_cmdEnableEffectMusic = "enableeffectmusic";
	public static String m_cmdPlayEffectMusic = "playeffectmusic";
	public static String m_cmdSetSPSoundEffect = "setspsoundeffect";
	
	/**
	 * Parameter keys staged with setCmdPara or read back with getEventParaValue and
	 * getCmdParaValue.
	 */
	public static String m_paraState = "state";
	public static String m_paraLatency = "latency";
	public static String m_paraInLatency = "inlatency";
	public static String m_paraOutLatency = "outlatency";
	public static String m_paraInChannels = "inchannel";
	public static String m_paraOutChannels = "outchannel";
	public static String m_paraInRate = "inrate";
	public static String m_paraOutRate = "outrate";
	public static String m_paraShow = "show";
	public static String m_paraEnabled = "enabled";
	public static String m_paraPlayMode = "playmode";
	public static String m_paraPlayRec = "playrec";
	public static String m_paraStopScore = "score";
	public static String m_paraLyricAlign = "align";
	public static String m_paraRecFmt = "recfmt";
	public static String m_paraRecEncFmt = "recencfmt";
	public static String m_paraEmbedded = "embedded";
	
	public static String m_statePlaying = "playing";
	public static String m_stateStopped = "stopped";
	public static String m_stateStopping = "stopping";
	public static String m_statePaused = "paused";
	public static String m_statePausing = "pausing";
	
	/**
	 * changeAudioIF compares its argument with m_audioIFStandard, m_audioIFEmbedded and
	 * m_audioIFKKEBox; any other name takes the device-driven branch.
	 */
	public static String m_audioIFStandard = "default";
	public static String m_audioIFKKEBox = "kkebox";
	public static String m_audioIFKKEMini = "kkemini";
	public static String m_audioIFEmbedded = "embedded";
	
	public static String m_playModeSong = "song";
	public static String m_playModeRec = "rec";
	
	public static int VIEW_NONE = 0;
	public static int VIEW_LYRIC = 1;
	public static int VIEW_STAFF = 2;
	public static int VIEW_ALL = 3;
	
	/**
	 * Returns only the init command's result; the setmic, play-parameter, volume and thread calls
	 * that follow run regardless, and their results are discarded.
	 */
	public static int init(String resFile) {
		int ret = m_hdle.exec(m_cmdInit, resFile);
		// Copies whatever channel and rate values JavaAudioLib holds at this moment into setmic,
		// so they are only as current as the last JavaAudioLib setup.
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInChannels, String.valueOf(JavaAudioLib.m_InChannels));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutChannels, String.valueOf(JavaAudioLib.m_OutChannels));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInRate, String.valueOf(JavaAudioLib.m_InSampleRate));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutRate, String.valueOf(JavaAudioLib.m_OutSampleRate));
		m_hdle.exec(m_cmdSetMIC, null);
		bundle = new Bundle();
		
		// These only stage parameters under the play command; nothing reaches playback until
		// play() executes it.
		setPlayPara("filesize", "0");
		setPlayPara("hwaudio", "0");		
		setPlayPara("hwvideo", "1");
		setPlayPara("scorelevel", "normal");
		setPlayPara("cidkey", "12345678");
		setPlayPara("privatekey", "in");
		setPlayPara("okfproductid", "1");
		setPlayPara("mussubtype", "midi");
		setPlayPara("mixmode", "0");
		setPlayPara(m_paraRecFmt, "adpcm");
		setPlayPara(m_paraRecEncFmt, "adpcm");
		setPlayPara(m_paraPlayMode, m_playModeSong);
		// Unlike setPlayPara, each setVol call executes setvol at once with one level; tone starts
		// at 0, tempo at 1000, reverb at 30, and the rest at 100.
		setVol("total", 100);
		setVol("accom", 100);
		setVol("voice", 100);
		setVol("midi", 100);
		setVol("rhythm", 100);
		setVol("tone", 0);
		setVol("tempo", 1000);
		setVol("rec", 100);
		setVol("reverb", 30);
		setVol("mic1", 100);
		setVol("mic2", 100);
		setVol("wmic1", 100);
		setVol("wmic2", 100);
		// Starts the handle's thread; deinit stops it with setThread(0).
		setThread(1);		
		setSeperateUpdate(true);
		return ret;
	}
	
	public static int deinit() {
		// The thread is turned off before the deinit command runs.
		setThread(0);
		int ret = m_hdle.exec(m_cmdDeInit, null);
		return ret;
	}
	
	/**
	 * Example: a return of 1 sets only m_AuthPass, 2 sets both flags, and 0 or a negative value
	 * leaves both as they were.
	 */
	public static int initAudio(String audioIF) {
		// When isLETVDev() is true, record and track both use 2 channels at 32000; otherwise
		// record is mono and track stereo at JavaAudioLib.m_DefaultSampleRate.
		if (MKKKEDev.isLETVDev()) {
			JavaAudioLib.initAudioRecord(2, 32000);
			JavaAudioLib.initAudioTrack(2, 32000);
		} else {
			JavaAudioLib.initAudioRecord(1, JavaAudioLib.m_DefaultSampleRate);
			JavaAudioLib.initAudioTrack(2, JavaAudioLib.m_DefaultSampleRate);
		}
		// Reads the JavaAudioLib fields after the init calls above, so the command gets the format
		// those calls left there.
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraInChannels, String.valueOf(JavaAudioLib.m_InChannels));
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraOutChannels, String.valueOf(JavaAudioLib.m_OutChannels));
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraInRate, String.valueOf(JavaAudioLib.m_InSampleRate));
		m_hdle.setCmdPara(m_cmdInitAudio, m_paraOutRate, String.valueOf(JavaAudioLib.m_OutSampleRate));
		int ret = m_hdle.exec(m_cmdInitAudio, audioIF);
		if (ret > 0) {
			m_AuthPass = true;
			MKLog.w(null, "AUTH PASS");
		}
		if (ret == 2) {
			m_isEmbeddedAudio = true;
			MKLog.w(null, "is embedded audio: " + audioIF);
		}
		return ret;
	}
	
	public static int deinitAudio() {
		MKLog.w("MKPlayer", "deinitAudio 1");
		// The deinitaudio command runs before the AudioTrack and AudioRecord are released, the
		// reverse of initAudio's order.
		int ret = m_hdle.exec(m_cmdDeInitAudio, null);
		MKLog.w("MKPlayer", "deinitAudio 2");
		JavaAudioLib.deinitAudioTrack();
		JavaAudioLib.deinitAudioRecord();
		MKLog.w("MKPlayer", "deinitAudio 3");
		return ret;
	}
	
	public static int initView(String type) {
		return m_hdle.exec(m_cmdInitView, type);
	}
	
	public static int deinitView(String type) {
		return m_hdle.exec(m_cmdDeInitView, type);
	}
	
	public static int initBgvView(String type) {
		return m_hdle.exec(m_cmdInitBgvView, type);
	}
	
	public static int deinitBgvView(String type) {
		return m_hdle.exec(m_cmdDeInitBgvView, type);
	}
	
	/**
	 * true is sent as "1" and false as "0"; init calls this with true.
	 */
	public static int setSeperateUpdate(boolean singleUpdate) {
		if (singleUpdate) {
			return m_hdle.exec(m_cmdSetViewUpdate, "1");
		} else {
			return m_hdle.exec(m_cmdSetViewUpdate, "0");
		}
	}
	
	public static int setViewVisible(int visible) {
		return m_hdle.exec(m_cmdSetViewVisible, String.valueOf(visible));
	}
	
	/**
	 * Staged values are sent with the next play(); getPlayPara reads them back from the same
	 * command.
	 */
	public static int setPlayPara(String para, String value) {
		return m_hdle.setCmdPara(m_cmdPlay, para, value);
	}

	public static String getPlayPara(String para) {
		return m_hdle.getCmdParaValue(m_cmdPlay, para);
	}
	
	public static boolean isAuthPassed() {
		return m_AuthPass;
	}
	
	public static int play() {
		// Stays -1 when authentication has not passed, so exec is never called in that case.
		int ret = -1;
		if (m_AuthPass) {
			m_EndedStop = true;
			ret = m_hdle.exec(m_cmdPlay, null);
		} else {
			MKLog.debug("============ AUTH FAIL, CAN NOT PLAY ===========");
		}
		return ret;
	}
	
	public static int resume() {
		return m_hdle.exec(m_cmdResume, null);
	}
	
	public static int pause() {
		return m_hdle.exec(m_cmdPause, null);
	}
	
	public static int stop() {
		// Cleared before exec, so isEndedStop reads false even when the stop command fails.
		m_EndedStop = false;
		int ret = m_hdle.exec(m_cmdStop, null);
		return ret;
	}
	
	public static int voiceRecord(String outfile, int devsamplerate, int filesamplerate, int channels, int mutetime) {
		// Besides the caller's values, a fixed threshold of 2000 is staged; all six parameters go
		// out on the single exec below.
		m_hdle.setCmdPara(m_cmdVoiceRecord, "devsamplerate", String.valueOf(devsamplerate));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "filesamplerate", String.valueOf(filesamplerate));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "channels", String.valueOf(channels));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "mutetime", String.valueOf(mutetime));
		m_hdle.setCmdPara(m_cmdVoiceRecord, "threshold", "2000");
		m_hdle.setCmdPara(m_cmdVoiceRecord, "recfile", outfile);
		return m_hdle.exec(m_cmdVoiceRecord, null);
	}
	
	public static int stopVoiceRecord(int hdle) {
		// The int argument is sent as its decimal string.
		return m_hdle.exec(m_cmdStopVoiceRecord, String.valueOf(hdle));
	}
	
	public static int playEffectMusic(String path) {
		// The flag is set whatever the enable command returns, so a failed enable is not retried.
		if (!m_effectMusicEnabled) {
			m_hdle.exec(m_cmdEnableEffectMusic, "1");
			m_effectMusicEnabled = true;
		}
		return m_hdle.exec(m_cmdPlayEffectMusic, path);
	}
	
	public static int playBgv(String path) {
		// Plays only when getbgvstate returns 0; otherwise returns 0 without playing, which a
		// caller cannot tell apart from a play that returned 0.
		if (m_hdle.exec(m_cmdGetBgvState, null) == 0) {
			return m_hdle.exec(m_cmdPlayBgv, path);
		} else {
			return 0;
		}
	}
	
	public static int stopBgv() {
		int ret = m_hdle.exec(m_cmdStopBgv, null);
		return ret;
	}
	
	public static int setBgvType(String type) {
		return m_hdle.exec(m_cmdSetBgvType, type);
	}
	
	public static void setBgvPlayMode(String mode) {
		// Stages the mode for the next playBgv; it does not execute anything.
		m_hdle.setCmdPara(m_cmdPlayBgv, "mode", mode);
	}
	
	public static boolean isBgvPlaying() {
		// Only a state of exactly 1 counts as playing; 0 is what playBgv treats as free to start.
		return m_hdle.exec(m_cmdGetBgvState, null) == 1;
	}
	
	public static boolean isEndedStop() {
		return m_EndedStop;
	}

	public static int autoSeek() {
		MKLog.w("player", "autoSeek");
		return m_hdle.exec(m_cmdAutoSeek, null);
	}

	public static int seekTime(int playtime) {
		String stime = String.valueOf(playtime);
		MKLog.w("player", "seek time = " + stime);
		return m_hdle.exec(m_cmdSeekTime, stime);
	}
	
	public static int setSPSoundEffect(boolean setting) {
		int ret = -1;
		// true is sent as "on" and false as "off".
		if (setting) {
			MKLog.w("player", "setSPSoundEffect ON");
			ret = m_hdle.exec(m_cmdSetSPSoundEffect, "on");
		} else {
			MKLog.w("player", "setSPSoundEffect OFF");
			ret = m_hdle.exec(m_cmdSetSPSoundEffect, "off");
		}
		return ret;
	}
	
	public static int setVol(String type, int value) {
		MKLog.w(null, "setVol type = " + type);
		MKLog.w(null, "setVol value = " + String.valueOf(value));
		// On devices where isLETVDev() or isHIDDev() is true, mic1 and mic2 levels also go to
		// MKKKEDev.setVol and echo to MKKKEDev.setEcho; a null type throws here only on those
		// devices.
		if (MKKKEDev.isLETVDev() || MKKKEDev.isHIDDev()) {
			if (type.equals("mic1") || type.equals("mic2")) {
				MKKKEDev.setVol(value);
			} else if (type.equals("echo")) {
				MKKKEDev.setEcho(value);
			}
		}
		// Every type, including the device-handled ones, is still staged and executed on the
		// handle.
		m_hdle.setCmdPara(m_cmdSetVol, type, String.valueOf(value));
		return m_hdle.exec(m_cmdSetVol, null);
	}
	
	public static int setVocal(String value) {
		return m_hdle.exec(m_cmdSetVocal, value);
	}
	
	public static int setStaff(String value) {
		// setStaff, setLyric, setLyricAlign and the enable methods share two commands and differ
		// only in which key they stage before exec.
		m_hdle.setCmdPara(m_cmdSetStaff, m_paraShow, value);
		return m_hdle.exec(m_cmdSetStaff, null);
	}
	
	public static int setLyric(String value) {
		m_hdle.setCmdPara(m_cmdSetLyric, m_paraShow, value);
		return m_hdle.exec(m_cmdSetLyric, null);
	}

	public static int setLyricAlign(String value) {
		m_hdle.setCmdPara(m_cmdSetLyric, m_paraLyricAlign, value);
		return m_hdle.exec(m_cmdSetLyric, null);
	}

	public static int enableStaff(boolean enabled) {
		// false maps to "off" and true to "on".
		String value = "off";
		if (enabled) {
			value = "on";
		}
		m_hdle.setCmdPara(m_cmdSetStaff, m_paraEnabled, value);
		return m_hdle.exec(m_cmdSetStaff, null);
	}
	
	public static int enableLyric(boolean enabled) {
		String value = "off";
		if (enabled) {
			value = "on";
		}
		m_hdle.setCmdPara(m_cmdSetLyric, m_paraEnabled, value);
		return m_hdle.exec(m_cmdSetLyric, null);
	}
	
	public static int renderView() {
		// The background view is updated first and its result discarded; only the main view's
		// result is returned.
		m_hdle.exec(m_cmdBgvViewUpdate, null);
		return m_hdle.exec(m_cmdViewUpdate, null);
	}
	
	public static int updateSelf(int timeElapsed) {
		return m_hdle.update(timeElapsed);
	}
	
	public static String getPlayState() {
		String ret = "";
		// Returns an empty string when getstate does not return 0; otherwise reads the state value
		// from that command's event parameters.
		if (m_hdle.exec(m_cmdGetState, null) == 0) {
			ret = m_hdle.getEventParaValue(m_cmdGetState, m_paraState);
		}
		return ret;
	}
	
	public static int getTotalTime() {
		return m_hdle.exec(m_cmdGetTotalTime, null);
	}
	
	public static int getPlayTime() {
		return m_hdle.exec(m_cmdGetPlayTime, null);
	}
	
	public static int getLyric(int lineNo, MKLyricInfo inf) {
		int ret = -1;
		// inf must be non-null: any result other than -1 fills it and returns 0, and a non-numeric
		// time string throws NumberFormatException.
		ret = m_hdle.exec(m_cmdGetLyric, String.valueOf(lineNo));
		if (ret != -1) {
			inf.m_lineStr = getEventParaValue(m_cmdGetLyric, "string");
			inf.m_startTime = getEventParaIntValue(m_cmdGetLyric, "starttime");
			inf.m_endTime = getEventParaIntValue(m_cmdGetLyric, "endtime");
			ret = 0;
		}
		return ret;
	}
	
	public static int getScore() {
		return m_hdle.exec(m_cmdGetScore, null);
	}
	
	public static int getStoppedScore() {
		// Reads the score from the stop command's event parameters; -1 when that parameter is
		// absent.
		return getEventParaIntValue(m_cmdStop, m_paraStopScore);
	}
	
	public static int getBufferingFlag() {
		return m_hdle.exec(m_cmdGetBufferingFlag, null);
	}
	
	public static String getPlayMode() {
		return m_hdle.getCmdParaValue(m_cmdPlay, m_paraPlayMode);
	}

	public static int testLatency(String tmpfile) {
		// The command's own return value is ignored; the result is -1 when the latency parameter
		// is missing or does not parse.
		m_hdle.exec(m_cmdTestLatency, tmpfile);
		String sval = m_hdle.getEventParaValue(m_cmdTestLatency, m_paraLatency);
		int latency = -1;
		if (sval != null) {
			try {
				latency = Integer.parseInt(sval);
			} catch (Exception ex) {
			}
		}
		return latency;
	}

	/**
	 * Example: "kkemini" on a device where is44KSampleRate() returns 1 and is48KSampleRate() does
	 * not gives 44100 for both rates, while "kkebox" would still force stereo output at 48000.
	 */
	public static int changeAudioIF(String audioIF, int playRec) {
		if (audioIF.equals(m_audioIFStandard)) {
			setAudioPara(JavaAudioLib.m_InChannels, JavaAudioLib.m_OutChannels, 
						 JavaAudioLib.m_InSampleRate, JavaAudioLib.m_OutSampleRate, -1);
		} else if (audioIF.equals(m_audioIFEmbedded)) {
			setEmbeddedAudioPara();
		} else {
			int inChannels = MKKKEDev.getInChannels();
			int outChannels = MKKKEDev.getOutChannels();
			int sampleRate;
			// The 48K check comes first, so it wins when both checks report 1; 32000 is the
			// fallback when neither does.
			if (MKKKEDev.is48KSampleRate() == 1) {
				sampleRate = 48000;
			} else if (MKKKEDev.is44KSampleRate() == 1) {
				sampleRate = 44100;
			} else {
				sampleRate = 32000;
			}
			MKLog.debug("KKEDEV InChannels:  " + String.valueOf(inChannels));
			MKLog.debug("KKEDEV OutChannels:  " + String.valueOf(outChannels));
			MKLog.debug("KKEDEV SampleRate:  " + String.valueOf(sampleRate));
			if (audioIF.equals(m_audioIFKKEBox)) {
				setAudioPara(inChannels, 2, sampleRate, 48000, -1);
			} else {
				setAudioPara(inChannels, outChannels, sampleRate, sampleRate, -1);
			}
			MKKKEDev.setSampleRate(sampleRate);
		}
		// playRec is staged in every branch, including the embedded one, before changeaudioif runs
		// with the interface name.
		m_hdle.setCmdPara(m_cmdChangeAudioIF, m_paraPlayRec, String.valueOf(playRec));
		return m_hdle.exec(m_cmdChangeAudioIF, audioIF);
	}

	public static String getAudioIF() {
		String type = "";
		if (m_isEmbeddedAudio) {
			type = m_audioIFEmbedded;
		} else {
			type = MKKKEDev.getAudioType();
		}
		return type;
	}

	public static int getPlayerType() {
		return m_hdle.exec(m_cmdGetPlayerType, null);
	}
	
	public static int setPlayerType(String type) {
		return m_hdle.exec(m_cmdSetPlayerType, type);
	}
	
	public static boolean isMVPlayer() {
		int type = getPlayerType();
		// Only type 1 counts as MV; isMusPlayer below likewise accepts only type 4, and each check
		// runs getplayertype afresh.
		if (type == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMusPlayer() {
		int type = getPlayerType();
		if (type == 4) {
			return true;
		} else {
			return false;
		}
	}
	
	public static int setAudioPara(int inChannels, int outChannels, int inRate, int outRate, int latency) {
		int inLatency = -1;
		int outLatency = -1;
		// Example: -1 keeps both latencies at -1, 80 gives 0 in and 80 out, and 250 gives 100 in
		// and 150 out; any other negative value goes wholly to output.
		if (latency == -1) {
			inLatency = -1;
			outLatency = -1;
		} else {
			// input latency is capped at 100, the rest goes to output
			if (latency < 100) {
				inLatency = 0;
				outLatency = latency;
			} else {
				inLatency = 100;
				outLatency = latency - inLatency;
			}
		}
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInChannels, String.valueOf(inChannels));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutChannels, String.valueOf(outChannels));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInRate, String.valueOf(inRate));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutRate, String.valueOf(outRate));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraInLatency, String.valueOf(inLatency));
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraOutLatency, String.valueOf(outLatency));
		// Clears the embedded flag, so after this call setmic stays non-embedded until
		// setEmbeddedAudioPara sets it again.
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraEmbedded, "0");
		return m_hdle.exec(m_cmdSetMIC, null);
	}

	public static int setEmbeddedAudioPara() {
		// Stages only the embedded flag; the channel, rate and latency keys are not set here.
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraEmbedded, "1");
		return m_hdle.exec(m_cmdSetMIC, null);
	}

	public static String getEmbeddedAudioPara(String para) {
		// Reading a value has a side effect: the setmic command is executed with the embedded flag
		// set before the value is read.
		m_hdle.setCmdPara(m_cmdSetMIC, m_paraEmbedded, "1");
		m_hdle.exec(m_cmdSetMIC, null);
		String value = m_hdle.getCmdParaValue(m_cmdSetMIC, para);
		return value;
	}
	
	public static int getLatency() {
		String sval = m_hdle.getEventParaValue(m_cmdTestLatency, m_paraLatency);
		// Returns 0 when no latency is recorded, unlike testLatency's -1, and throws
		// NumberFormatException on a non-numeric value.
		return sval == null ? 0 : Integer.parseInt(sval);
	}

	public static int setLatency(int latency) {
		// Channels and rates go out as -1 alongside the latency split that setAudioPara computes.
		return setAudioPara(-1, -1, -1, -1, latency);
	}

	public static String getEventParaValue(String eventName, String paraName) {
		return m_hdle.getEventParaValue(eventName, paraName);
	}

	public static int getEventParaIntValue(String eventName, String paraName) {
		String sval = m_hdle.getEventParaValue(eventName, paraName);
		// -1 stands for a missing parameter; a present but non-numeric value throws
		// NumberFormatException instead.
		int ival = sval != null ? Integer.parseInt(sval) : -1;
		return ival;
	}

	public static int setEventCallback(String eventName, JNIServiceCallback cb) {
		// Registers cb for the named event on the shared handle.
		return m_hdle.setEventCallback(eventName, cb);
	}
	
	public static int setThread(int onoff) {
		return m_hdle.setThread(onoff);
	}
}
