/*
 * Sets up storage folders and a loading view, then runs a chain of numbered steps through one
 * main-thread Handler: network check (1), update query (7 then 5), resource unpacking (8), and
 * user identity plus registration (6), which ends by activating a tab. ControlUART only queues a
 * message code, so each step is started by the one before it, sometimes from a worker thread.
 * Paths, Uid, audio settings and server data live in public static fields that other screens read
 * after start-up. A downloaded update archive is compared with the installed package, and when it
 * is newer it goes to the system installer and the process is killed.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.zip.ZipException;

/**
 * Registered as the Loading view's listener; ControlUART and FinishActivity are its overridden
 * MyListener methods.
 */
public class HappyKTVMActivity extends Activity implements MyListener
{
	private static final String TAG = "HappyKTV";
	public static NetworkControl.NetType netType;
	
	public static Intent serviceIntent = null;
	
	/**
	 * Set to this activity in onCreate and read by static helpers such as delInstallationFile;
	 * null before the first onCreate.
	 */
	public static Context 		g_context = null;
	public static final String	kke_app_id = "kke";
	public static String myVersionName;
	/**
	 * 0 until message 4 first builds the exit dialog, then 1, so later back presses re-show
	 * alertDialog instead of building a new one.
	 */
	public static int DialogShow = 0;
	/**
	 * Filled in onCreate from the Wi-Fi MAC, or from a fallback when that is missing or not 17
	 * characters, then stripped of colons and dots, so it ends as 12 characters.
	 */
	public static String macAddress = "";
	/**
	 * Starts as a relative name; onCreate prefixes it with the folder chosen by GetMountDevice, so
	 * it is an absolute path only after onCreate.
	 */
	public static String HappyKTVFilePath = "/51karapk";
	public static String FolderPath = "";
	/**
	 * Reset to HappyKTVFilePath + "/Res" by messages 1 and 8 before they check the resources.
	 */
	public static String	ResFilePath = "/Res";

	/**
	 * Relative names that onCreate prefixes with HappyKTVFilePath; message 5 also appends the
	 * update archive name to archiveFilePath.
	 */
	private String	archiveFilePath = "/Update";
	private String	RecFilePath = "/Rec";
	private String  SongFilePath = "/Song";
	private String  NetSongFilePath = "/.google";
	/**
	 * Second location for the identity file, created and written only when it differs from
	 * FolderPath + "/Android".
	 */
	private String  InternalUserIniPath = "/data/data/com.belnolia.HappyKTVM/Android";
	
	/**
	 * Message 8 unpacks resources only while this is 0; message 5 resets it to 0.
	 */
	private int 	UpdateStatus = 0;
	private String 	newversion = "";
	
	/**
	 * Install id read from the INSTALLATION file, loaded once by my_id and embedded in Uid.
	 */
	private static String sID = null;
	Loading 			mLoadingView;
	public ProgressDialog pBar;
	
	int 		exit_updateTask = 0;
	public AlertDialog alertDialog = null;
	
	public static int m_la = 0;
	public static int m_lo = 0;
	/**
	 * Default identity until onCreate builds mac.sID.1; message 6 may replace it with the
	 * decrypted stored id before copying it to TabWidget2 and TabWidget5.
	 */
	public static String Uid = "guest@guest";
	public static String Uid2 = "";
	/**
	 * 1 once the server's audio settings have been saved to preferences; then onCreate restores
	 * them and message 6 skips the query.
	 */
	public static int nFlagMobile = 0;
	/**
	 * Defaults stay in force unless nFlagMobile is 1 or the server's reply carries valid flag 2.
	 */
	public static int LocalSampleRate = 320;
	public static int LocalSampleRateOut = 320;
    /**
     * Set to 0 on every path where the server cannot be reached or its reply cannot be parsed;
     * nothing in this class sets it back to 1.
     */
    public static int NetValid = 1;
    
    /**
     * Display size read in onCreate, the same values that size the loading view.
     */
    public static int StartWidth = 0;
    public static int StartHeight = 0;
    
    /**
     * Taken from the two fields after the song URL in the update reply; they stay "0" if that
     * reply fails.
     */
    public static String weiboID = "0";
    public static String QQweiboID = "0";
    /**
     * Local IP recorded by message 5, whether the update query succeeds or fails.
     */
    public static String wifiIp = "";
    
    /**
     * host:port entries from the update reply, each also registered with KaraokeLib.
     */
    private String[] ServerList;
    
	/**
	 * Runs before any message is handled; builds the storage layout, the identity prefix and the
	 * loading view, and restores saved audio settings.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.w("test","1");
		// Must be set first: the social clients, the network check and my_id below all use it.
		g_context = this;
		// The same identifiers appear literally in message 1, which re-creates the clients when
		// its network check passes.
		String sQQ_AppID = "QQ_APP_ID_PLACEHOLDER";
        String sSINA_AppKey = "SINA_APP_KEY_PLACEHOLDER";
        String sSINA_RedirectUrl = "http://www.app.example/sina_auth.php";
        String sSINA_Scope = "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog";
        String sWINXIN_AppID = "WEIXIN_APP_ID_PLACEHOLDER";
        
		Log.w("test","2");
		
		// The clients are created only when a network is up at start; otherwise message 1 creates
		// them later if it finds one.
		if(NetworkControl.isNetworkAvailable(g_context))
		{
			Log.w("test","3");
			
			// QQ
			TabWidget1.QQ_mTencent = Tencent.createInstance(sQQ_AppID, g_context);
			
			// SINA
	        TabWidget1.Sina_mWeibo = Weibo.getInstance(sSINA_AppKey, sSINA_RedirectUrl, sSINA_Scope);
			
	        // WINXIN
	        TabWidget1.WINXIN_api = WXAPIFactory.createWXAPI(g_context, null);
	        TabWidget1.WINXIN_api.registerApp(sWINXIN_AppID);
	        
	        // Resolves the primary server host off the main thread; if that yields no address, the
	        // backup host is tried and, on success, becomes the primary for all later requests.
	        // Any exception is swallowed and the primary stays as it was.
	        new Thread(new Runnable() {
				public void run() 
				{
					try
					{
						String[] ss = MUtils.getServerIP(MUtils.IP51karaM);
						if (ss.length <= 0) { //Can not get URL by IP51karaM, try backup IP
							ss = MUtils.getServerIP(MUtils.IP51karaM2);
							if (ss.length > 0) {
								MUtils.IP51karaM = MUtils.IP51karaM2;
							}
						}
					}catch (Exception e) 
				    {

				    }
				}
			}
			).start();
		}
		
		// Must run before Uid is built below, since Uid embeds sID; it throws RuntimeException if
		// the INSTALLATION file cannot be read or written.
		my_id(g_context);
		
		Log.w("test","4");
		try
		{
			// Schedules a notification alarm 30 000 ms ahead and stores the same time under
			// theFirstNotifyBeginTime; any failure is printed and start-up continues.
			SharedPreferences sf = getSharedPreferences("alarm_time", Context.MODE_PRIVATE);
			NotifyUtil.setAlarmTime(g_context, System.currentTimeMillis() + 30 * 1000); 	//ms
			SharedPreferences.Editor ed = sf.edit();
			ed.putLong("theFirstNotifyBeginTime", System.currentTimeMillis() + 30 * 1000);	//ms
			ed.commit();
      
			m_la = 0;
			m_lo = 0;
			Log.w("test","5");
		}
		catch (Exception e) 
		{
			Log.w("test","6");
			e.printStackTrace();
		}
        
		try
		{
			// A failed lookup or a null WifiInfo ends in the catch, leaving macAddress for the
			// length check below to replace.
			WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo= wifi.getConnectionInfo();
			macAddress = wifiinfo.getMacAddress();
		}
		catch (Exception e) 
		{
			Log.w("test","8");
			e.printStackTrace();
		}
		
		Log.w("test","9");

		// A MAC in text form is 17 characters (six pairs and five colons); anything else gets the
		// fixed fallback, so Uid always has a MAC part.
		if (macAddress == null || macAddress.length() != 17)
		{
			macAddress = "FF:FF:01:02:03:04";
		}

		BaseHelper.log(TAG, macAddress);

		// Example: FF:FF:01:02:03:04 becomes FFFF01020304, giving a Uid of FFFF01020304.<sID>.1.
		macAddress = macAddress.replace(":", "");
		macAddress = macAddress.replace(".", "");
	
		Uid = macAddress  + "." + sID + ".1";
		
		// apkPath and pm are used again later: message 5 re-reads the package info, and messages 1
		// and 8 unzip resources from this archive.
		apkPath = getPackageCodePath();
		pm = getPackageManager();
		info2 = pm.getPackageArchiveInfo(apkPath, 1);
		// Picks the storage root; every path below is built on it, so it must be computed before
		// the folders are created.
		FolderPath = GetMountDevice();
		BaseHelper.log(TAG, String.format("Folder Path %s",FolderPath));
		
		HappyKTVFilePath = "/51karapk";
		// The relative name is set again first, so the prefix is applied only once even if
		// onCreate runs again in the same process.
		HappyKTVFilePath = FolderPath + HappyKTVFilePath;
		// canRead is false for a missing folder, so each mkdir here runs only when the folder is
		// absent or unreadable; mkdir creates only the last path component.
		File ktvfile = new File(HappyKTVFilePath);
		if (!ktvfile.canRead())
			ktvfile.mkdir(); 
		
		archiveFilePath = HappyKTVFilePath + archiveFilePath;
		File ktvfile2 = new File(archiveFilePath);
		if (!ktvfile2.canRead())
			ktvfile2.mkdir();
		
		RecFilePath = HappyKTVFilePath + RecFilePath;
		File ktvfile3 = new File(RecFilePath);
		if (!ktvfile3.canRead())
			ktvfile3.mkdir();
		
		File ktvfile31 = new File(FolderPath + "/Android");
		if (!ktvfile31.canRead())
			ktvfile31.mkdir();
		
		SongFilePath = HappyKTVFilePath + SongFilePath;
		File ktvfile32 = new File(SongFilePath);
		if (!ktvfile32.canRead())
			ktvfile32.mkdir();

		NetSongFilePath = HappyKTVFilePath + NetSongFilePath;
		File ktvfile33 = new File(NetSongFilePath);
		if (!ktvfile33.canRead())
			ktvfile33.mkdir();
		
		// Skipped when the storage root is the app's private folder, because FolderPath/Android is
		// then this same path.
		if(!InternalUserIniPath.equals(FolderPath + "/Android"))
		{
			File ktvfile34 = new File(InternalUserIniPath);
			if (!ktvfile34.canRead())
				ktvfile34.mkdir();
		}
			
		// A .nomedia file at the root is removed, while .nomedia entries are made as directories
		// inside Res, Pic and Song; each mkdir succeeds only if its parent folder already exists.
		File ktvfile34 = new File(HappyKTVFilePath + "/.nomedia");
		if (ktvfile34.canRead())
			ktvfile34.delete();
		
		File ktvfile35 = new File(HappyKTVFilePath + "/Res/.nomedia");
		if (!ktvfile35.canRead())
			ktvfile35.mkdir();
		
		File ktvfile36 = new File(HappyKTVFilePath + "/Pic/.nomedia");
		if (!ktvfile36.canRead())
			ktvfile36.mkdir();
	
		File ktvfile37 = new File(HappyKTVFilePath + "/Song/.nomedia");
		if (!ktvfile37.canRead())
			ktvfile37.mkdir();
		
		Log.w("test","13");
		
	    // The same display size sets the loading view's layout and is stored in StartWidth and
	    // StartHeight.
	    Display display = getWindowManager().getDefaultDisplay();		
		mLoadingView = new Loading(this, display.getWidth(), display.getHeight());
		
		StartWidth = display.getWidth();
		StartHeight = display.getHeight();
				
		addContentView(mLoadingView,new ViewGroup.LayoutParams(display.getWidth(),display.getHeight()));
		mLoadingView.setLoadingListener(this);
		mLoadingView.setLoadingTitle(" " + info2.versionName,"For Android");
		setContentView(mLoadingView);
		BaseHelper.log(TAG, "Start Success!");
		
		
		// The preferences named after the package hold the server-supplied audio settings that
		// message 6 writes.
		SharedPreferences prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		nFlagMobile = prefs.getInt("mobileFlag", 0);
		
		Log.w("test","14");
		
		// The stored values replace the defaults only after message 6 has saved them once.
		if (nFlagMobile == 1)
		{
			LocalSampleRate = prefs.getInt("samplerate", 320);
			KaraokeLib.monoFlag = prefs.getInt("mono", 1);
			LocalSampleRateOut = prefs.getInt("samplerateOut", 320);
		}
	}
	
	/**
	 * Back does not finish the activity; it queues message 4, the exit confirmation.
	 */
	@Override 
	public void onBackPressed()
	{
		ControlUART(4);
	}
	
	@Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
	
	@Override
    protected void onStop() 
    {
		BaseHelper.log(TAG, "Stop Hall");
		super.onStop();
    }
  
    @Override
    protected void onDestroy() 
    {
    	BaseHelper.log(TAG, "Destroy Hall");
    	super.onDestroy();
    }

	/**
	 * The process is killed after finish, so no static state (paths, Uid, server settings) carries
	 * over into the next launch.
	 */
	@Override
	public void FinishActivity()
	{
		BaseHelper.log(TAG, "Force quit activity");
		finish();
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	//Handler
    private Handler mHandler = new Handler()
    {
		public void handleMessage(Message msg)
		{
			BaseHelper.log(TAG, String.format("handleMessage %d",msg.what));
			try 
			{
				switch (msg.what) 
				{
				//Check network
				case 1:
					// Online: re-create the social clients and go on to message 7, which leads to
					// the update check.
					if(isNetworkAvailable(g_context)) 
					{
						TabWidget1.QQ_mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", g_context);
						TabWidget1.Sina_mWeibo = Weibo.getInstance("SINA_APP_KEY_PLACEHOLDER",
								"http://www.app.example/sina_auth.php",
								"email,direct_messages_read,direct_messages_write,"
								+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
								+ "follow_app_official_microblog");
						TabWidget1.WINXIN_api = WXAPIFactory.createWXAPI(g_context, null);
						TabWidget1.WINXIN_api.registerApp("WEIXIN_APP_ID_PLACEHOLDER");
						ControlUART(7);
					}
					else
					{
						// Show network disconnected
						alertDialog = new AlertDialog.Builder(HappyKTVMActivity.this)
						.setTitle(R.string.app_name)
						.setMessage("程序会从Internet下载歌曲，请检查您手机的wifi连接是否打开，以节省流量")
						.setPositiveButton("继续", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
			        			ResFilePath = HappyKTVFilePath + "/Res";
			        			BaseHelper.log(TAG, String.format("Check Res %s",ResFilePath));
			        			// The marker file is named after the installed versionName, so a
			        			// new version forces extraction again: for version 3.6 the check
			        			// looks for Res/3.6.txt, which an unpack made by an earlier
			        			// version does not contain.
			        			File ff = new File(ResFilePath + "/" + info2.versionName + ".txt");
			        			File ff1 = new File(ResFilePath + "/M3D.res");
			        			File ff2 = new File(ResFilePath + "/PNG/mobilepic1.png");
			        			File ff3 = new File(ResFilePath + "/PNG/mobilepic2.png");
			        			File ff4 = new File(ResFilePath + "/PNG/mobilepic3.png");
		
			        			if (!ff.canRead() || !ff1.canRead() || !ff2.canRead() || !ff3.canRead() || !ff4.canRead())
			        			{
			        				BaseHelper.log(TAG, "Release Res");
			        				
			        				//解压SinaKTV资源 - Release resources  
			        		        File zipFile = new File(apkPath);  
			        		        BaseHelper.log(TAG, "Unzip SkyKTV resources");    
			        		        try 
			        		        {  
			        		        	// Extracts the APK's assets entries under
			        		        	// HappyKTVFilePath, producing HappyKTVFilePath/assets;
			        		        	// failures are only printed and the steps below still run.
			        		        	ZipUtils.unZipSelectedFile(zipFile,HappyKTVFilePath,"assets");  
			        		        } 
			        		        catch (ZipException e) 
			        		        {
			        		        	e.printStackTrace(); 
			        		        } 
			        		        catch (IOException e) 
			        		        {
			        		        	e.printStackTrace();
			        		        }   
			        		        
			        		        //对res重命名
			        		        File fa = new File(HappyKTVFilePath + "/assets");
			        		        File fb = new File(ResFilePath);	
			        		        
			        		        // The old Res folder is deleted first, so renameTo has no
			        		        // existing folder in its way.
			        		        if (fb.canRead())
			        		        	MUtils.deleteDir(fb);
			        		        
			        		        if (fa.canRead())
			        		        	fa.renameTo(fb);
			        		        
			        		        //Copy song
			        		        MUtils.copyFile(ResFilePath + "/00000.MUS", HappyKTVFilePath + "/Song/00000.MUS");      
			        			}
								
		
					        	NetValid = 0;
						    	TabWidget2.Uid = Uid;
						    	TabWidget5.Uid = Uid;	
							    MUtils.activateTab(HappyKTVMActivity.this, R.id.tab1);				    	
							}
						}).show();
					}
					break;
					
				//Init mobile
				case 6:
					// .user2 holds the encrypted identity; when it exists it is decrypted and used
					// as Uid, otherwise it is created from .user or from the generated id.
					File iniFileADD = new File(FolderPath + "/Android", ".user2");
					BaseHelper.log(TAG, FolderPath + "==Android");
					try
					{
						if (!iniFileADD.exists())
						{
							BaseHelper.log(TAG, "mk http 4");

			       
				            BaseHelper.log(TAG, "mk http 5");
				            
				            File iniFileADD2 = new File(FolderPath + "/Android", ".user");
							
							if (!iniFileADD2.exists())
							{
								BaseHelper.log(TAG, "mk http 4");
								Uid = macAddress  + "." + sID + ".1";
							}	
							else
							{
								// An existing .user file is decrypted with decrypt0; an empty
								// result means decryption failed, and the generated id is used
								// instead.
								Uid2 = readInstallationFile(iniFileADD2);
								BaseHelper.log(TAG, "decode===" + Uid2);
								Uid = SimpleCrypto.decrypt0("CRYPTO_KEY_PLACEHOLDER", Uid2);
								if (Uid.length() == 0)	//解密失败
								{
									Uid = macAddress  + "." + sID + ".1";
								}
								BaseHelper.log(TAG, "decode==" + Uid);
							}
							
							// Whichever id was chosen is encrypted again and written to .user2, so
							// later launches take the else branch.
							Uid2 = SimpleCrypto.encrypt("CRYPTO_KEY_PLACEHOLDER", Uid);
							FileOutputStream out = new FileOutputStream(iniFileADD);
							
							out.write(Uid2.getBytes());
			        		out.close();							        
			        		
			        		// Also copied to the internal folder, unless that folder is the same
			        		// place.
			        		if(!InternalUserIniPath.equals(FolderPath + "/Android"))
			        			MUtils.copyFile(FolderPath + "/Android/.user2", InternalUserIniPath + "/.user2");	//内置版
						}
						else	//无需注册 - Already registered
						{
							Uid2 = readInstallationFile(iniFileADD);
							// Later launches use the id from .user2 rather than the one built in
							// onCreate, so Uid stays the same even if the MAC or sID change.
							Uid = SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", Uid2);
							
							Uid.split("\\.");	
						}
							
						// Passes the current primary server host to KaraokeLib before the requests
						// below.
						KaraokeLib.setGLString(5, 1, MUtils.IP51karaM);
						
						try
						{
							//Query the mobile audio settings
							SharedPreferences prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);
							// Audio settings are requested only until they have been stored once
							// (nFlagMobile 0); the request sends the uid and DEVICE/MODEL.
							if(nFlagMobile == 0)
							{									
								 String[] NameField = new String[2]; 
		    					 NameField[0] = "uid";
		    					 NameField[1] = "info";
		    					 
		    					 String[] NameValue = new String[2]; 
		    					 NameValue[0] = Uid;
		    					 NameValue[1] = Build.DEVICE + "/" + Build.MODEL;
							     
							     HttpPostRequest mobile = new HttpPostRequest();                                                              
							     String[] str2 = new String[4]; 
							               str2[0] = "valid";
							               str2[1] = "mono";
							               str2[2] = "sample";
							               str2[3] = "sample2";
							               
							     int ret = mobile.requestHttp("http://" + MUtils.IP51karaM + "/51kara/mobile2.php",NameField,NameValue);
							     String webContent = mobile.getWebContext();
							     // Only ret 1 is parsed; the reply's valid, mono, sample and
							     // sample2 fields are read in that order, and only valid 2 stores
							     // new settings. A missing or non-numeric field is swallowed by
							     // the inner catch, leaving the defaults.
							     if (ret == 1) 
							     {
									 Json json = new Json();
									 String[] mobileInfo = json.getJSON(webContent,str2);
									 SharedPreferences.Editor ed = prefs.edit();
									 try
									 {																		
										 int nFlag = Integer.parseInt(mobileInfo[0]);
										 if (nFlag == 2)
										 {
											 KaraokeLib.monoFlag = Integer.parseInt(mobileInfo[1]);
											 LocalSampleRate = Integer.parseInt(mobileInfo[2]);
											 LocalSampleRateOut = Integer.parseInt(mobileInfo[3]);
											 ed.putInt("mobileFlag", 1);
											 ed.putInt("mono", KaraokeLib.monoFlag);
											 ed.putInt("samplerate", LocalSampleRate);
											 ed.putInt("samplerateOut", LocalSampleRateOut);
											 ed.commit();									 														 
										 } 
									 } 
									 catch (Exception e) 
									 {
									 
									 }		
							     }
							 }
						}
						catch (Exception e)
						{	
							e.printStackTrace();							
						}	
							
						if(1 == 0)	//不注册
						{
							BaseHelper.log(TAG, "mk http 1");
							
							TabWidget2.Uid = Uid;
							TabWidget5.Uid = Uid;
	
							MUtils.activateTab(HappyKTVMActivity.this, R.id.tab5);					
						} 
						else
						{
							BaseHelper.log(TAG, "mk http 2");
							
							// Registration check: sends the uid plus a slash-joined device
							// description that ends with /v and the installed versionName.
							HttpPostRequest post = new HttpPostRequest();
							
							String sInfo = Build.DEVICE + "/" + Build.PRODUCT + "/" + Build.DISPLAY + "/" + Build.HARDWARE + "/" + Build.ID + "/" + Build.MANUFACTURER + "/" + Build.MODEL;
							sInfo = sInfo + "/v" + info2.versionName;
							
							String[] FName = new String[2]; 
							FName[0] = "uid";
							FName[1] = "info";
							
							String[] FValue = new String[2]; 
							FValue[0] = Uid;
							FValue[1] = sInfo;
							
							String[] str2 = new String[1]; 
							str2[0] = "reg";
							
							
							int ret = post.requestHttp("http://" + MUtils.IP51karaM + "/51kara/register_valid.php",FName,FValue);
							String webContent = post.getWebContext();
		     
							// reg 2 opens tab1, any other number opens tab5, and an unparsable
							// reply marks the app offline and also opens tab5; every branch first
							// copies Uid to TabWidget2 and TabWidget5.
							if (ret == 1) 
							{
								Json json = new Json();
								String[] uid = json.getJSON(webContent, str2);
								
								//判断是否注册
								try
								{
									int nFlag = Integer.parseInt(uid[0]); 
									if (nFlag == 2)
									{
										BaseHelper.log(TAG, "mk http 5");
										
										TabWidget2.Uid = Uid;
										TabWidget5.Uid = Uid;
										
										MUtils.activateTab(HappyKTVMActivity.this, R.id.tab1);
									}
									else
									{
										BaseHelper.log(TAG, "mk http 6");
										
										TabWidget2.Uid = Uid;
										TabWidget5.Uid = Uid;
										
										MUtils.activateTab(HappyKTVMActivity.this, R.id.tab5);
									}
								}
								catch(Exception _ex)
								{
									BaseHelper.log(TAG, "mk http 7");
									
									//Do not register
									NetValid = 0;
									TabWidget2.Uid = Uid;
									TabWidget5.Uid = Uid;
								
									MUtils.activateTab(HappyKTVMActivity.this, R.id.tab5);
								}
							}
							else
							{
				    								    	
								// Show network disconnected
								alertDialog = new AlertDialog.Builder(HappyKTVMActivity.this)
								.setTitle(R.string.app_name)
								.setMessage("互联网连接异常，无法访问Internet")
								.setPositiveButton("继续", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
								    	NetValid = 0;
								    	TabWidget2.Uid = Uid;
								    	TabWidget5.Uid = Uid;
									    												    												   
						    	        MUtils.activateTab(HappyKTVMActivity.this, R.id.tab1);				    	
										
									}
								}).show();
							}
						}
					}
					catch (Exception e)
					{
						// Any failure above in the file handling or the requests still leaves the
						// app usable: the offline flag is set and tab1 opens with the current Uid.
						e.printStackTrace();
						
						NetValid = 0;
				    	TabWidget2.Uid = Uid;
				    	TabWidget5.Uid = Uid;
						
						MUtils.activateTab(HappyKTVMActivity.this, R.id.tab1);
					}								
	    			break;
	    			
				//Load resources
				case 8:
					// Queued by the update poller once UpdateApp leaves status 1; the resources
					// are checked exactly as in the offline path of message 1, then message 6
					// follows.
					if (UpdateStatus == 0)
					{
						ResFilePath = HappyKTVFilePath + "/Res";
						BaseHelper.log(TAG, String.format("Check Res %s",ResFilePath));
	        			File ff = new File(ResFilePath + "/" + info2.versionName + ".txt");
	        			File ff1 = new File(ResFilePath + "/M3D.res");
	        			File ff2 = new File(ResFilePath + "/PNG/mobilepic1.png");
	        			File ff3 = new File(ResFilePath + "/PNG/mobilepic2.png");
	        			File ff4 = new File(ResFilePath + "/PNG/mobilepic3.png");
	        						
	        			if (!ff.canRead() || !ff1.canRead() || !ff2.canRead() || !ff3.canRead() || !ff4.canRead())
	        			{
	        				BaseHelper.log(TAG, "Release Res");
	        				
	        				//解压SinaKTV资源 - Release resources  
	        		        File zipFile = new File(apkPath);  
	        		        BaseHelper.log(TAG, "Unzip SkyKTV resources");    
	        		        try 
	        		        {  
	        		        	ZipUtils.unZipSelectedFile(zipFile,HappyKTVFilePath,"assets");  
	        		        } 
	        		        catch (ZipException e) 
	        		        {
	        		        	e.printStackTrace(); 
	        		        } 
	        		        catch (IOException e) 
	        		        {
	        		        	e.printStackTrace();
	        		        }     
	        		        
	        		        //对res重命名
	        		        File fa = new File(HappyKTVFilePath + "/assets");
	        		        File fb = new File(ResFilePath);	
	        		        
	        		        if (fb.canRead())
	        		        	MUtils.deleteDir(fb);
	        		        
	        		        if (fa.canRead())
	        		        	fa.renameTo(fb);
	        		        
	        		        //Copy song
	        		        MUtils.copyFile(ResFilePath + "/00000.MUS", HappyKTVFilePath + "/Song/00000.MUS");    
	        			}
	        			
	        			ControlUART(6); //Start activity - Init mobile
					}
	    			break;
	    			
				//Start the update check
				case 7:
					// Only forwards to message 5; message 1 sends it when a network is available.
					ControlUART(5);
					break;
	    			
				//Check update
				case 5:
					try
					{  
						// m_bNeedUpdate: 0 means no server data, 1 means the server data parsed, 2
						// means the server version is newer than the installed one.
						UpdateStatus = 0;
						m_bNeedUpdate = 0;
						String serverVersionName = null;
						int       serverVersionCode = 0;
						
						BaseHelper.log(TAG, "aaaaaa");
						
						try
						{
							String[] NameField = new String[1]; 
							NameField[0] = "info";
							
							String[] NameValue = new String[1]; 
							NameValue[0] = "1";
						
							HttpPostRequest mobile = new HttpPostRequest();	
							// The reply is one string split on '*': version name, update URL,
							// server count N, N host:port entries, song URL, version code, then
							// two ids. Example: 3.7*U*1*h:80*S*3*a*b gives N 1, ServerList {h:80},
							// song URL S, code 3, weiboID a and QQweiboID b.
							int ret = mobile.requestHttp("http://" + MUtils.IP51karaM + "/51kara/new/update.php",NameField,NameValue);
							
							if (ret == 1)
							{
								String ss = mobile.getWebContext();
								
								BaseHelper.log(TAG, String.format("ret %s",ss));
								
								String[] sss2 = ss.split("\\*");
								BaseHelper.log(TAG, "1" + sss2[0] + sss2[1] + sss2[2]);
								
								String[] versionName = sss2[0].split("\\.");  
								BaseHelper.log(TAG, "2");
			                    // A provisional code from the part before the first dot; the
			                    // explicit code field below overwrites it.
			                    serverVersionCode = Integer.parseInt(versionName[0]);	  
			                    BaseHelper.log(TAG, "3");
			                    serverVersionName = sss2[0];
			                    
			                    BaseHelper.log(TAG, "4");
			                    UrlUpdate = sss2[1];
			                    
			                    BaseHelper.log(TAG, "5");
			                    int nServerNum = Integer.parseInt(sss2[2]);
			                    
			                    BaseHelper.log(TAG, "6");
			                    ServerList = new String[nServerNum];
			                    for(int ii = 0; ii < nServerNum; ii++)
			                    {
			                    	ServerList[ii] = sss2[ii + 3];
			                    	BaseHelper.log(TAG,ServerList[ii]);
			                    	
			                    	String[] hostPort = ServerList[ii].split(":");
			                    	// Each entry must be host:port with a numeric port; a bad
			                    	// entry, or fewer fields than the layout needs, throws into
			                    	// the catch below.
			                    	KaraokeLib.addNetInfo(hostPort[0], Integer.parseInt(hostPort[1]));
			                    }
			                    
			                    String urlSong = sss2[nServerNum + 3];
			                    KaraokeLib.addNetInfo(urlSong, 0);
			                    BaseHelper.log(TAG, String.format("url %s",urlSong));
			                    
			                    // This explicit code field is the one compared with the installed
			                    // versionCode below.
			                    serverVersionCode = Integer.parseInt(sss2[nServerNum + 4]);
			                    weiboID = sss2[nServerNum + 5];
			                    QQweiboID = sss2[nServerNum + 6];
			                    
			                    newversion = serverVersionName;
			                    Log.w(TAG, String.format("Ver3 %s, %s, %s",serverVersionName,serverVersionCode,UrlUpdate)); 
			                    m_bNeedUpdate = 1;
			                    
			                    wifiIp = MUtils.getLocalIpAddress();
							}	
						}
						catch (Exception e) 
					    {
					   		// Any request or parse failure switches to the backup host and
					   		// registers fixed fallback server and song entries, with no update
					   		// flagged.
					   		e.printStackTrace();
					   		
					   		MUtils.IP51karaM = MUtils.IP51karaM2;
					   		KaraokeLib.addNetInfo("203.0.113.10", 80);
					   		KaraokeLib.addNetInfo("http://cdn.example/song/mus/", 0);
					   		m_bNeedUpdate = 0;
					   		wifiIp = MUtils.getLocalIpAddress();
					    }
						
						// Re-reads the installed package's own info; the comparison runs only when
						// the server data parsed.
						info2 = pm.getPackageArchiveInfo(apkPath, 1);
						BaseHelper.log(TAG, String.format("Compare %s, %d",apkPath,m_bNeedUpdate));
						if (info2 != null && m_bNeedUpdate == 1)   						    			                    								
						{
							String VersionName = info2.versionName;  
							int VersionCode = info2.versionCode;                                                                          
							
    						KaraokeLib.setGLString(5, 4, VersionName);
    						
    						myVersionName = VersionName;

    						// A higher server code means an update; equal codes compare the
    						// integer after the first dot, so local 3.5 against server 3.12 gives
    						// 5 < 12 and a flag of 2. A remainder that is not an integer throws,
    						// and the outer catch only appends the archive name.
    						if(VersionCode < serverVersionCode)
    						{
    							m_bNeedUpdate = 2;   						
    						}
    					    else if (VersionCode == serverVersionCode)
    					    {
    					    	String localName = VersionName.substring(VersionName.indexOf('.') + 1);
    					    	String serverName = serverVersionName.substring(serverVersionName.indexOf('.') + 1);
    					    	
    					    	int localMinor = Integer.parseInt(localName);
    					    	int serverMinor = Integer.parseInt(serverName);
    					    	
    					    	if (localMinor < serverMinor)
    					    		m_bNeedUpdate = 2;
    					    }								
						}
						
						// Both the success and the failure path leave archiveFilePath pointing at
						// Update/ktvupdate.apk, the file that update inspects.
						archiveFilePath = archiveFilePath + "/ktvupdate.apk";
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						archiveFilePath = archiveFilePath + "/ktvupdate.apk";
					}
	    			
					// UpdateApp gets this activity as its context; the thread below polls its
					// status every 2000 ms and, once the status is no longer 1, queues message 8
					// exactly once and stops.
					UpdateApp mUpdateAppManager = new UpdateApp();
					mUpdateAppManager.UpdateAppSetContext(HappyKTVMActivity.this); 
					mUpdateAppManager.checkUpdate();
			        
					 exit_updateTask = 0; 					 
					 new Thread(){
				            public void run() 
				            {
				                try
				                {
				                    while(exit_updateTask == 0)
				                    {
				                        if(mUpdateAppManager.status!=1)
					                    {
					                    	exit_updateTask = 1;
					                    	ControlUART(8);
					                    }
				                        else
				                        	Thread.sleep(2000L);					                        
				                    }
				                }
				                catch (Exception e)
				                {
				                    e.printStackTrace();
				                }
				             }
				      }.start();
					
					break; 
	    			
				//Exit confirmation
				case 4:
					// The dialog is built once and shown again by later back presses while
					// DialogShow is 1; confirming calls FinishActivity, and cancelling just closes
					// the dialog.
					if (DialogShow == 0 || alertDialog == null)
					{
						alertDialog = new AlertDialog.Builder(HappyKTVMActivity.this)
						.setTitle(R.string.app_name)
						.setMessage("您确定是否要退出应用程序?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								FinishActivity();			
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
							
							}
						}).show();
						
						DialogShow = 1;
					}
					else if (DialogShow == 1)
					{
						alertDialog.show();
					}
					break;
					
				//Show the progress dialog
				case 2:
					// pBar is created only here; message 3 and downFile both need it to exist.
					pBar = new  ProgressDialog(HappyKTVMActivity.this);
					pBar.setTitle("数据处理中");
					pBar.setMessage("请您稍微等候...");
					pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pBar.show();    						
					break;
					
				//Hide the progress dialog
				case 3:
					// Message 2 must have run first; otherwise the null pBar throws and the outer
					// catch prints the error.
					pBar.cancel();
					pBar.dismiss();
					break;	
				
				} // end switch
			} // end try 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
    };

    /**
     * Queues code n on mHandler and returns at once; worker threads such as the update poller can
     * call it, because the matching case runs later on the main thread.
     */
    @Override
	public void ControlUART(int n) 
	{
    	BaseHelper.log(TAG, "ControlUART");
    	try
    	{
    		Message msg = new Message();
  			msg.what = n;
  			mHandler.sendMessage(msg);
    	}
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    private URL g_url = null;
    
    private int m_bNeedUpdate = 0;
    /**
     * Path of the installed APK, set in onCreate; the source of the package info and of the
     * bundled assets.
     */
    private String apkPath = "";
	private String UrlUpdate = "";
	/**
	 * Installed package info: its versionName names the resource marker file and is the base for
	 * update comparisons. It is null until onCreate.
	 */
	private PackageInfo info2 = null;
	private PackageManager pm;
	 
    /**
     * Lets downFile's worker thread hand its result back to the main thread through down.
     */
    private Handler handler = new Handler();
    
    
    /**
     * Downloads url into desFile on a worker thread, then hands over to down on the main thread.
     * pBar must already exist (message 2), and only a 200 response writes the file.
     */
    void downFile(final String url,final String desFile) 
    {          
    	pBar.show();  
    	    	
        new Thread() 
        {           
            public void run() 
            {               
                try 
                {                
                	URL m_url = new URL(url);
                    HttpURLConnection urlConn = (HttpURLConnection) m_url.openConnection();                   
                    
                    if (urlConn.getResponseCode() == 200) 
                    {
                    	File file = new File(desFile);  
                        byte[] buf_read = new byte[1024];  
                        int len_read = 0;                           
                        FileOutputStream fileOutputStream = new FileOutputStream(file);  
                        InputStream buffer = null;
                        boolean done = false;
                        try
                        {
                        buffer = urlConn.getInputStream();  
                    
                        // Copies in 1024-byte chunks until read stops returning a positive count.
                        while ((len_read=buffer.read(buf_read,0,1024)) > 0)
                        {  
                            fileOutputStream.write(buf_read, 0 ,len_read);  
                        }
                        
                        buffer.close();                        
                        fileOutputStream.flush();
                        done = true;
                        }
                        finally
                        {
                            if (buffer != null)
                                buffer.close();
                            fileOutputStream.close();
                            urlConn.disconnect();
                            // done is set only after a full copy, so an interrupted download
                            // leaves no partial archive.
                            if (!done)
                                file.delete();
                        }
                        BaseHelper.log(TAG, "file 3");
                        if (fileOutputStream != null) {                                   
                            fileOutputStream.close();
                        }   
                        
                        m_bNeedUpdate = 1;
                    } 
                    // down runs whether or not the response was 200.
                    down(desFile);                    
                    BaseHelper.log(TAG, "file 5");
                     
                } 
                catch (MalformedURLException e)
                {                
                    e.printStackTrace();                
                } 
                catch (IOException e)
                {                
                    e.printStackTrace();                
                }              
            }        
            }.start();   
    }

    /**
     * Posts to the main-thread handler, so the progress dialog and the install intent are used
     * only on the main thread.
     */
    void down(final String desFile)
    {        
        handler.post(new Runnable()
        {            
            public void run() 
            {                
            	pBar.cancel();
            	BaseHelper.log(TAG, "file 6");
                update(desFile);   
                BaseHelper.log(TAG, "file 7");
            }        
            });   
    }

	/**
	 * Reads the archive at archiveFilePath and installs it when it is the same package and newer;
	 * otherwise it continues with message 6. A null archive info shows an error dialog whose
	 * continue button opens tab1 offline.
	 */
	void update(String desFile) 
    {
    	PackageInfo info3 = null;
    	try
    	{
    		PackageManager pm = getPackageManager(); 
    		BaseHelper.log(TAG, String.format("file 8-1 %s", archiveFilePath));
    		
    		info3 = pm.getPackageArchiveInfo(archiveFilePath, 1);
    		BaseHelper.log(TAG, "file 9");
	
			if(info3 != null)
			{				
				String VersionName = info3.versionName;  
				int VersionCode = info3.versionCode;  
				BaseHelper.log(TAG, "file 10"); 
				
				ApplicationInfo _appInfo_temp = info3.applicationInfo;                                     
				BaseHelper.log(TAG, "file 10-1");
				BaseHelper.log(TAG, "file 10-2");
				String packageName = _appInfo_temp.packageName;
				BaseHelper.log(TAG, "file 11");
		           
				String sCurVersion = info2.versionName;
				
				int sMajorVersion = 1;
				
				// sMajorVersion is the integer before the first dot of the installed versionName,
				// such as 3 for 3.5; it is compared with the archive's versionCode.
				String versionMajor = sCurVersion.substring(0, sCurVersion.indexOf('.'));
				BaseHelper.log(TAG, versionMajor);
				sMajorVersion = Integer.parseInt(versionMajor);
				BaseHelper.log(TAG, "file 12");                                  
				String packageName2 = info2.applicationInfo.packageName;
				BaseHelper.log(TAG, "file 13");
				boolean flag = false;
                if (TextUtils.equals(packageName, packageName2))
                {
                	// A matching name and a code equal to the installed major mean there is
                	// nothing to install.
                	if ((TextUtils.equals(VersionName, sCurVersion) &&
                			VersionCode == sMajorVersion))
                	{
                		BaseHelper.log(TAG, "No need update, Success");
                	}
                	else
                	{ 
                		BaseHelper.log(TAG, String.format("%s, %s, %d",packageName,VersionName,VersionCode));	   
                		// Example: installed 3.5, archive code 3 named 3.7; the codes are equal
                		// and 7.0 > 5.0, so flag is true; an archive with code 4 counts as newer
                		// outright.
                		if (VersionCode > sMajorVersion)
                		{
                			flag = true;	                        		                        		
                		}
                		else if (VersionCode == sMajorVersion)
                    	{
                    		String serverSubVersion = VersionName.substring(VersionName.indexOf('.') + 1);
                    		String localSubVersion = sCurVersion.substring(sCurVersion.indexOf('.') + 1);
                    				
                    		float serverM = Float.parseFloat(serverSubVersion);
                    		float localM = Float.parseFloat(localSubVersion);
                    		if (serverM > localM)
                    		{
                    			flag = true;
                    		} 
                    	}
                	}			               
                }
                        
                if(flag)
                {
                	BaseHelper.log(TAG, "Install New Update");
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is set because the installer is started through g_context;
                    // FinishActivity then kills this process.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + archiveFilePath),
                                 "application/vnd.android.package-archive");
                    g_context.startActivity(intent);
                                        	                                      
                   FinishActivity();
                }
                else
                	ControlUART(6);
			}
			else
			{
				alertDialog = new AlertDialog.Builder(HappyKTVMActivity.this)
				.setTitle(R.string.app_name)
				.setMessage("互联网连接异常，无法更新软件")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
				    	NetValid = 0;
				    	TabWidget2.Uid = Uid;
				    	TabWidget5.Uid = Uid;
					    												    												   
	    	            MUtils.activateTab(HappyKTVMActivity.this, R.id.tab1);				    	
						
					}
				}).show();
			}
			
	    }
	    catch (Exception e) 
        {
	    	e.printStackTrace();
        }        
           
    } 
    
    /**
     * True only when an active network exists and is both connected and available; false when the
     * service or the active network is null.
     */
    public static boolean isNetworkAvailable(Context context) 
    {
        ConnectivityManager connectivity = (ConnectivityManager)  
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (connectivity != null && !connectivity.equals("")) 
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            
            if (info != null && info.isConnected()&& info.isAvailable()) 
            {
                BaseHelper.log(TAG, "**** newwork is on");
                return true;
            }
        }
        
        return false;
     }

    
    /**
     * True when Wi-Fi is enabled and the connection has a non-zero IPv4 address; a null WifiInfo
     * counts as address 0.
     */
    public static boolean isWiFiActive(Context inContext) 
    {
        WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (mWifiManager.isWifiEnabled() && ipAddress != 0) 
        {
            BaseHelper.log(TAG, "**** WIFI is on");
            return true;
        }
        return false;
    }
    
	/**
	 * Looks under /mnt first: a folder starting with /mnt/sd other than /mnt/sdcard returns its
	 * first readable subfolder, so /mnt/sdcard2 with a folder ext gives /mnt/sdcard2/ext, and a
	 * folder starting with /mnt/sdcard returns itself if readable. The result follows listFiles
	 * order, which is not fixed.
	 */
	public  String GetMountDevice() 
	{
		BaseHelper.log(TAG, "getDevice come in");
		String FolderPath = null;
		File[] files2 = new File("/mnt").listFiles();
		if(null != files2)
		for(File file2:files2)
		{
			if(file2.isDirectory() && file2.getPath().startsWith("/mnt/sd") && !file2.getPath().equalsIgnoreCase("/mnt/sdcard"))
			{			
				File[] files3 = new File(file2.getPath()).listFiles();
				if(null != files3)
					for(File file3:files3)
					{
						if(file3.isDirectory())
						{
							FolderPath = file3.getPath();
							File ff = new File(FolderPath);
							if(ff.canRead())							
								return FolderPath;
						}
					}
			}
			else if (file2.isDirectory() && file2.getPath().startsWith("/mnt/sdcard"))
			{
				FolderPath = file2.getPath();
				File ff = new File(FolderPath);
				if(ff.canRead())							
					return FolderPath;
			}
		}
		
		// Reached when no /mnt candidate is readable; uses external storage only if it is mounted
		// and writable.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) && Environment.getExternalStorageDirectory().canWrite())
		{
			// We can read and write the media
			FolderPath = Environment.getExternalStorageDirectory().getPath();
		} 
		else {
			// Last resort: the app's private folder, which makes FolderPath/Android equal
			// InternalUserIniPath.
			FolderPath = "/data/data/com.belnolia.HappyKTVM";
		}
		
		return FolderPath;
	}
	
	public boolean fileIsExist(String filePath)
	{
		File f = new File(filePath);
		if(!f.exists())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Loads the install id on the first call: creates INSTALLATION in the app's files folder if it
	 * is missing, then caches its content in sID. synchronized stops two first calls from writing
	 * two ids; I/O errors become a RuntimeException and leave sID null.
	 */
	public synchronized static String my_id(Context context) 
    {
        if (sID == null) 
        {
               File installation = new File(context.getFilesDir(), "INSTALLATION");
               try 
               {
            	 
                    if (!installation.exists())
                   	{
                    	writeInstallationFile(installation);
                   	}
                       
                    sID = readInstallationFile(installation);
               	} 
               catch (Exception e) 
               { 
                       throw new RuntimeException(e);
               	}
        	}
        	
        return sID;
     }


    /**
     * Reads the whole file into a String with the platform default charset; the file length is
     * cast to int.
     */
    private static String readInstallationFile(File installation) throws IOException
    {
    	RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static  void writeInstallationFile(File installation) throws IOException 
    {
        FileOutputStream out = new FileOutputStream(installation);
        // Random UUID with its hyphens removed: 32 hex characters.
        String id = UUID.randomUUID().toString();
        id = id.replace("-", "");
        out.write(id.getBytes());
        out.close();
    }
    
    /**
     * Deletes INSTALLATION and ignores any failure, including a null g_context; sID keeps its
     * cached value, so my_id returns the old id until the process restarts.
     */
    public static  void delInstallationFile() 
    {
    	try
    	{
	    	File newFile = new File(g_context.getFilesDir(), "INSTALLATION");
	    	newFile.delete();
    	}
    	catch (Exception e) 
        {
    	}
    }
}
