/*
 * Static wrapper over the native system service, used in the same way as the other JNI modules:
 * parameters are set per command on one handle, the command is executed and its int result
 * returned. init passes the resource path and size, initGL the drawing surface size, and setScreen
 * the viewport. The background picture commands show, hide and render a picture, with rendering
 * gated by a flag kept only on the Java side. xcopy and xremove hand file operations to the native
 * side.
 */
package com.belnolia.HappyKTVM.module;

import com.belnolia.HappyKTVM.jni.JNIService;

public class MKSystem {

	private static String m_name = "system";
	/**
	 * Public, so other code can send commands on this handle directly; parameters set on it
	 * persist per command.
	 */
	public static JNIService m_hdle = new JNIService(m_name);
	
	/**
	 * Kept only in Java: hideScreenBgPic leaves it unchanged, and setBgPicVisible sends nothing to
	 * native code.
	 */
	private static boolean m_bgPicVisible = true;

	private static String m_cmdInit = "init";
	private static String m_cmdDeInit = "deinit";
	private static String m_cmdInitGL = "initGL";
	private static String m_cmdDeInitGL = "deinitGL";
	private static String m_cmdClearScreen = "clearscreen";
	private static String m_cmdSetScreen = "setscreen";
	private static String m_cmdAutoFreeTex = "autofreetex";
	private static String m_cmdShowScreenBg = "showscreenbg";
	private static String m_cmdHideScreenBg = "hidescreenbg";
	private static String m_cmdRenderScreenBg = "renderscreenbg";
	private static String m_cmdXCopy = "xcopy";
	private static String m_cmdXRemove = "xremove";
	
	private static String m_paraResPath = "respath";
	private static String m_paraScreenWidth = "screenwidth";
	private static String m_paraScreenHeight = "screenheight";
	private static String m_paraResWidth = "reswidth";
	private static String m_paraResHeight = "resheight";
	private static String m_paraScreenX = "screenx";
	private static String m_paraScreenY = "screeny";

	
	public static int init(String resPath,int resWidth,int resHeight) {    	
		m_hdle.setCmdPara(m_cmdInit, m_paraResPath, resPath);
		m_hdle.setCmdPara(m_cmdInit, m_paraResWidth, String.valueOf(resWidth));
		m_hdle.setCmdPara(m_cmdInit, m_paraResHeight,String.valueOf(resHeight));
		int ret = m_hdle.exec(m_cmdInit, null);    	
    	return ret;
    }
    
    public static int deinit() {
    	int ret = m_hdle.exec(m_cmdDeInit,null);    	
    	return ret;
    }
    
    public static int initGL(int screenWidth,int screenHeight) {    	
		m_hdle.setCmdPara(m_cmdInitGL, m_paraScreenWidth, String.valueOf(screenWidth));
		m_hdle.setCmdPara(m_cmdInitGL, m_paraScreenHeight,String.valueOf(screenHeight));
    	return m_hdle.exec(m_cmdInitGL, null);    	
    }
    
    public static int deinitGL() {
    	return m_hdle.exec(m_cmdDeInitGL,null);    	
    }
    
    public static int clearScreen() {
    	return m_hdle.exec(m_cmdClearScreen,null);    	
    }
    
    /**
     * The width and height keys are set under setscreen, not initGL, even though they share names
     * with the initGL keys.
     */
    public static int setScreen(int x,int y,int width,int height) {
		m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenX, String.valueOf(x));
		m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenY,String.valueOf(y));
		m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenWidth, String.valueOf(width));
		m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenHeight,String.valueOf(height));
    	return m_hdle.exec(m_cmdSetScreen, null);
    }
            
    /**
     * The file name goes as the command argument, not as a stored parameter.
     */
    public static int showScreenBgPic(String fileName) {
    	return m_hdle.exec(m_cmdShowScreenBg,fileName);    	
    }
    
    public static int hideScreenBgPic() {
    	return m_hdle.exec(m_cmdHideScreenBg,null);    	
    }
    
    /**
     * While the flag is false, returns -1 without calling native code.
     */
    public static int renderScreenBgPic() {
    	if(m_bgPicVisible) {
    		return m_hdle.exec(m_cmdRenderScreenBg,null);
    	} else {
    		return -1;
    	}
    }
    
    public static void setBgPicVisible(boolean setting) {
    	m_bgPicVisible = setting;
    }
    
    /**
     * Destination comes first in the argument list and is stored under "dst", the source under
     * "src".
     */
    public static int xcopy(String destDirectory, String fromFileName) {
		m_hdle.setCmdPara(m_cmdXCopy, "dst", destDirectory);
		m_hdle.setCmdPara(m_cmdXCopy, "src",fromFileName);
    	return m_hdle.exec(m_cmdXCopy,null);    	
    }
    
    public static int xremove(String fileName) {
    	return m_hdle.exec(m_cmdXRemove,fileName);    	
    }

}
