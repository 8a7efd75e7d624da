/*
 * Wraps a native service handle that accepts string commands, routing each device setting or query
 * either to it, to `BelnoliaHID`, or to fixed answers. The choice depends on two static flags that
 * the plug-in and plug-out methods set. With neither flag set, most queries send the getdevinf
 * command and, only if that returns 0, read one named parameter of its reply. They parse that
 * parameter as an int, falling back to 0 or null. Flag checks differ per method, so with a flag
 * set some calls return constants while others still reach the native handle. Events from the
 * native side are delivered to callbacks registered by event name.
 */
package com.belnolia.HappyKTVM.module;

import com.belnolia.HappyKTVM.JavaAudioLib;
import com.belnolia.HappyKTVM.BelnoliaHID;
import com.belnolia.HappyKTVM.jni.JNIService;
import com.belnolia.HappyKTVM.jni.JNIServiceCallback;

public class MKKKEDev {
	private static String m_name = "kkedev";
	/**
	 * Every `exec`, `getEventParaValue`, `setEventCallback` and `update` call in this class goes
	 * through this single handle.
	 */
	public static JNIService m_hdle = new JNIService(m_name);
	
	/**
	 * Changed only by the `devLETV`/`devHID` plug-in and plug-out methods. Neither setter clears
	 * the other flag, so both can be true at once.
	 */
	private static boolean m_isLETVDev = false;
	private static boolean m_isHIDDev = false;
	private static boolean m_audioKaraoke = false;
	private static String  m_curChannel = null;
	private static String  m_letvChannel = "KK06";
	private static String  m_thtfChannel = "KK16";
	
	/**
	 * Passed as the first argument to `exec`. `getEventParaValue` takes the same name to read
	 * parameters of that command's reply.
	 */
	private static String m_cmdInit            = "init";
	private static String m_cmdDeinit          = "deinit";
	private static String m_cmdDevChanged      = "devchanged";
	private static String m_cmdDevDetect       = "detect";
	private static String m_cmdPair            = "pair";
	private static String m_cmdCheck           = "check";
	private static String m_cmdSetVol          = "setvol";
	private static String m_cmdSetEcho         = "setecho";
	private static String m_cmdSetSampleRate   = "setsamplerate";
	private static String m_cmdGetDevInf       = "getdevinf";
	private static String m_cmdGetStatus       = "getstatus";
	private static String m_cmdGetVersion      = "getversion";
	private static String m_cmdGetSN           = "getsn";
	private static String m_cmdGetType         = "gettype";
	private static String m_cmdGetChannel      = "getchannel";
	private static String m_cmdSwitchUDiscToUac= "udisktouac";
	private static String m_cmdIsUncompitableDev= "isuncompitabledev";
	/**
	 * Event names for registering callbacks through `setEventCallback`.
	 */
	public  static String m_eventPlugin        = "plugin";
	public  static String m_eventPlugout       = "plugout";
	public  static String m_eventPair          = "pair";
	
	//getDevInf event paras: version para connectstatus wirelesssupport
	private static String m_ParaVersion        = "version";
	private static String m_ParaModule         = "module";
	private static String m_ParaSN             = "sn";
	private static String m_ParaCustID         = "custid";
	private static String m_ParaEchoCanChange  = "echoenabled";
	private static String m_ParaVolCanChange   = "volenabled";
	private static String m_ParaMusicFromDev   = "musicfromdev";
	private static String m_ParaConnectStatus  = "connectstatus";
	private static String m_ParaWMICSupport    = "wirelesssupport";
	private static String m_ParaSampleRate     = "samplerate";
	/**
	 * Used as parameter names themselves: `is32KSampleRate` and its siblings read the value stored
	 * under "32K", "44K" or "48K".
	 */
	private static String m_Para32KSampleRate  = "32K";
	private static String m_Para44KSampleRate  = "44K";
	private static String m_Para48KSampleRate  = "48K";
	private static String m_ParaInChannels     = "inchannels";
	private static String m_ParaOutChannels    = "outchannels";
	
	//audio type
	public static String m_audiotype_kkebox    = "kkebox";
	public static String m_audiotype_kkemini   = "kkemini";
	public static String m_audiotype_standard  = "default";
	
	/**
	 * Stores the channel and sends it as the init command's argument, returning the native result
	 * code unchanged.
	 */
	public static int init(String channel){
		m_curChannel = channel;
		return m_hdle.exec(m_cmdInit, channel);
	}
	public static int deinit(){
		return m_hdle.exec(m_cmdDeinit, null);
	}
	public static boolean isLETVDev(){
		return m_isLETVDev;
	}
	public static boolean isHIDDev(){
		return m_isHIDDev;
	}
	public static int devLETVPlugin(){
		m_isLETVDev = true;
		return 0;
	}
	public static int devLETVPlugout(){
		m_isLETVDev = false;
		return 0;
	}
	public static int devHIDPlugin(){
		m_isHIDDev = true;
		return 0;
	}
	public static int devHIDPlugout(){
		m_isHIDDev = false;
		return 0;
	}
	/**
	 * Returns -1 without calling native code while either flag is set.
	 */
	public static int devChanged(){
		if(m_isLETVDev || m_isHIDDev) return -1;
		return m_hdle.exec(m_cmdDevChanged, null);
	}
	public static int devDetect(String path){
		if(m_isLETVDev || m_isHIDDev) return -1;
		return m_hdle.exec(m_cmdDevDetect, path);
	}
	public static int pair(){
		if(m_isHIDDev) return BelnoliaHID.pair();
		return m_hdle.exec(m_cmdPair, null);
	}
	public static int cancelPair(){
		if(m_isHIDDev) return BelnoliaHID.cancelPair();
		// Cancelling reuses the pair command with "cancel" as its argument.
		return m_hdle.exec(m_cmdPair, "cancel");
	}
    public static int check(String path){
    	// The LETV check comes first, so with both flags set this returns 0, not -1.
    	if(m_isLETVDev) return 0;
    	if(m_isHIDDev) return -1;
		return m_hdle.exec(m_cmdCheck, path);
	}
    public static int isUncompitableDev(String path){
    	if(m_isLETVDev || m_isHIDDev) return -1;
    	return m_hdle.exec(m_cmdIsUncompitableDev, path);
	}
    public static int switchUDiscToUac(){
    	if(m_isLETVDev || m_isHIDDev) return 0;
    	return m_hdle.exec(m_cmdSwitchUDiscToUac, null);
	}
    public static int setVol(int vol){
    	// The byte cast keeps only the low 8 bits, e.g. 300 becomes 44. The native path instead
    	// sends the full value as a decimal string.
    	if(m_isHIDDev) return BelnoliaHID.setMICVol((byte) vol);
		return m_hdle.exec(m_cmdSetVol, String.valueOf(vol));
	}
    public static int setEcho(int echo){
    	if(m_isHIDDev) return 0;
		return m_hdle.exec(m_cmdSetEcho, String.valueOf(echo));
	}
    public static int setSampleRate(int samplerate){
    	if(m_isLETVDev || m_isHIDDev) return 0;
		return m_hdle.exec(m_cmdSetSampleRate, String.valueOf(samplerate));
	}
    /**
     * With a flag set, this returns `JavaAudioLib.m_OutSampleRate` unchanged. Otherwise it parses
     * the samplerate parameter, e.g. "48000" gives 48000. A non-numeric value throws
     * `NumberFormatException`.
     */
    public static int getSampleRate(){
    	int ret = 0;
    	if(m_isLETVDev || m_isHIDDev){
    		ret = JavaAudioLib.m_OutSampleRate;
    	}
    	else{
        	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
        		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaSampleRate);
        		if(sval != null) ret = Integer.parseInt(sval);
        	}
    	}
		return ret;
	}
    /**
     * Fixed at 1 while either flag is set. Otherwise it is the parsed connectstatus, or 0 when
     * getdevinf fails or the parameter is absent.
     */
    public static int getStatus(){
    	int ret = 0;
    	if(m_isLETVDev || m_isHIDDev){
    		ret = 1;
    	}
    	else{
        	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
        		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaConnectStatus);
        		if(sval != null) ret = Integer.parseInt(sval);
        	}
    	}
		return ret;
	}
    /**
     * Only the HID flag is checked, so a LETV device still queries the native handle. The result
     * is null if getdevinf fails or has no version parameter.
     */
    public static String getVersion(){
    	String ret = null;
    	if(m_isHIDDev){
    		return BelnoliaHID.getHIDVersion();
    	}
    	int r = 0;
    	r = m_hdle.exec(m_cmdGetDevInf, null);
    	if(r == 0){
    		ret = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaVersion);
    	}
		return ret;
	}
    public static String getSN(){
    	String ret = null;
    	if(m_isHIDDev){
    		return BelnoliaHID.getHIDSN();
    	}
    	int r = 0;
    	r = m_hdle.exec(m_cmdGetDevInf, null);
    	if(r == 0){
    		ret = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaSN);
    	}
		return ret;
	}
    public static int getModule(){
    	int ret = 0;
    	if(m_isHIDDev) return 0;
    	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
    		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaModule);
    		if(sval != null) ret = Integer.parseInt(sval);
    	}
		return ret;
	}
    /**
     * Trace: with no flag set, a nonzero status and music-from-device 1 gives kkemini, any other
     * value gives kkebox, and status 0 gives default. The nonzero-status path issues getdevinf
     * twice.
     */
    public static String getAudioType(){
    	if(m_isLETVDev || m_isHIDDev) return m_audiotype_standard;
    	
    	int connect = getStatus();
    	int musicFromDev = 0;
    	if(connect != 0){
    		musicFromDev = isMusicFromTVMate();
    		return musicFromDev == 1 ? m_audiotype_kkemini : m_audiotype_kkebox;
    	}
    	else{
    		return m_audiotype_standard;
    	}
    }
    /**
     * LETV is checked before HID, so with both flags set this returns `m_letvChannel`. Only the
     * native path can return null.
     */
    public static String getChannel(){
    	String ret = null;
    	if(m_isLETVDev){
    		return m_letvChannel;
    	}
    	else if(m_isHIDDev){
    		return "KK00";
    	}
    	
    	int r = m_hdle.exec(m_cmdGetChannel, null);
    	if(r == 0){
    		ret = m_hdle.getEventParaValue(m_cmdGetChannel, m_ParaCustID);
    	}
		return ret;
	}
    /**
     * While either flag is set, echo and volume both report as changeable (1). Otherwise a failed
     * query reports 0.
     */
    public static int isEchoCanChange(){
    	int ret = 0;
    	if(m_isLETVDev || m_isHIDDev) return 1;
    	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
    		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaEchoCanChange);
    		if(sval != null) ret = Integer.parseInt(sval);
    	}
		return ret;
	}
    public static int isVolCanChange(){
    	int ret = 0;
    	if(m_isLETVDev || m_isHIDDev) return 1;
    	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
    		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaVolCanChange);
    		if(sval != null) ret = Integer.parseInt(sval);
    	}
		return ret;
	}
    /**
     * LETV gives 0 and HID gives 1, so `getAudioType` would map HID to kkemini, but it returns
     * default earlier for either flag.
     */
    public static int isMusicFromTVMate(){
    	int ret = 0;
    	if(m_isLETVDev){
    		return 0;
    	}
    	else if(m_isHIDDev){
    		return 1;
    	}
    	
    	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
    		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaMusicFromDev);
    		if(sval != null) ret = Integer.parseInt(sval);
    	}
		return ret;
	}
    /**
     * Only HID is forced to 1; a LETV device still asks the native handle.
     */
    public static int isWirelessSupport(){
    	int ret = 0;
    	if(m_isHIDDev) return 1;
    	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
    		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaWMICSupport);
    		if(sval != null) ret = Integer.parseInt(sval);
    	}
		return ret;
	}
    public static int is32KSampleRate(){
    	int ret = 0;
    	if(m_isLETVDev || m_isHIDDev) return 1;
    	if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
    		String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_Para32KSampleRate);
    		if(sval != null) ret = Integer.parseInt(sval);
    	}
		return ret;
	}
	public static int is44KSampleRate(){
		int ret = 0;
		if(m_isLETVDev || m_isHIDDev) return 1;
		if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
			String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_Para44KSampleRate);
			if(sval != null) ret = Integer.parseInt(sval);
		}
		return ret;
	}
	public static int is48KSampleRate(){
		int ret = 0;
		if(m_isLETVDev || m_isHIDDev) return 1;
		if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
			String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_Para48KSampleRate);
			if(sval != null) ret = Integer.parseInt(sval);
		}
		return ret;
	}
    /**
     * Both channel counts are fixed at 2 while either flag is set, and are 0 when the native query
     * fails.
     */
    public static int getInChannels(){
		int ret = 0;
		if(m_isLETVDev || m_isHIDDev) return 2;
		if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
			String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaInChannels);
			if(sval != null) ret = Integer.parseInt(sval);
		}
		return ret;
	}
    public static int getOutChannels(){
		int ret = 0;
		if(m_isLETVDev || m_isHIDDev) return 2;
		if(m_hdle.exec(m_cmdGetDevInf, null) == 0){
			String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaOutChannels);
			if(sval != null) ret = Integer.parseInt(sval);
		}
		return ret;
	}
    /**
     * Registers a callback for an event name such as `m_eventPlugin` and returns the native result
     * code.
     */
    public static int setEventCallback(String eventName, JNIServiceCallback cb){
    	return m_hdle.setEventCallback(eventName, cb);
    }
	/**
	 * Passes the elapsed-time value straight to the native handle's `update` and returns its
	 * result.
	 */
	public static int updateSelf(int timeElapsed){
		return m_hdle.update(timeElapsed);
	}
}
