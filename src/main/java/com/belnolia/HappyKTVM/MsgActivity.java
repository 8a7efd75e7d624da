/*
 * Runs a five-tab screen: the first four tabs page through lists fetched from the server, and the
 * fifth shows notification switches. When a scroll reaches the bottom of the shown list, one
 * background thread starts. It calls the fetch method for the tab in nCurrentIndex with the window
 * nCurrentFrom..nCurrentTo, appends the parsed rows to that tab's HomeListAdapter, and posts a
 * handler message so the adapter refreshes on the main thread. A tab click reinflates that tab's
 * layout, trims the end-padding rows and resets the window from what is already held, so paging
 * resumes where it stopped. The static fields carry paging and guard state between these
 * callbacks. onStop drops loaded rows unless startWebActivity set UpdateTimes before opening
 * TabWeb2.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the scroll and item-click callbacks itself. onScroll is registered on each paged
 * list, while the per-tab row clicks use anonymous listeners attached whenever a tab's layout is
 * inflated.
 */
public class MsgActivity extends Activity implements OnScrollListener, OnItemClickListener, OnItemLongClickListener {
	
	/**
	 * Acts as a 0/1 flag. startWebActivity sets it to 1 and onResume sets it back to 0. onStop
	 * keeps the loaded rows only while it is 1.
	 */
	public static long UpdateTimes = 0;
	/**
	 * Holds 1 when the row-6 switch in tab 4 is on and 0 when it is off. It is loaded from and
	 * saved to the "msgshow" preference.
	 */
	public static int msgShowFlag = 0;
	public static String ResPath = "";
	/**
	 * Static, so the background thread started from tab 4's row 6 can read the user id through
	 * MsgActivity.prefs2.
	 */
	public static SharedPreferences prefs2;
	/**
	 * Index 0..4 of the shown tab. The paging thread reads it to choose which fetch to run, and
	 * compares it again after the fetch to tell whether the user switched tabs meanwhile.
	 */
	public static int nCurrentIndex = 0;
	/**
	 * Server window for the next fetch of the shown tab. A fetch that returns records moves it
	 * forward by nDiff+1, so 0..5 becomes 6..11. While nCurrentTo is not above nCurrentFrom, that
	 * tab has reached its end and scrolling sends no request.
	 */
	public static int nCurrentFrom = 0;
	public static int nCurrentTo = 0;
	/**
	 * Spread between the window ends: with 5, every request covers from..from+5.
	 */
	public static int nDiff = 5;
	
	/**
	 * Set to 1 while a paging thread is fetching and back to 0 when it finishes or throws. Scroll
	 * events during a fetch therefore start no second request.
	 */
	public static int ThreadEndFlag = 0;
	
	/**
	 * Hold the previously and currently highlighted tab buttons. The click listener uses them to
	 * swap colors and to ignore a repeat click on the same button.
	 */
	private Button lastBtn;
	private Button currentBtn;
	/**
	 * The stubs, buttons, list views and adapters all share the tab index 0..4.
	 */
	private ViewStub[] viewStub = new ViewStub[5];
	private int[] tabBtnIds = new int[] {R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5};
	private Button[] tabBtn = new Button[5];
	/**
	 * Last paging thread. A new one is created only when this is null or has finished running.
	 */
	private Thread mThread;
	
	/**
	 * User id from the "userID" preference, or "-1" when it is absent. It is sent with each
	 * request and built into the page URLs.
	 */
	private String strUserID = "";
	private String strUUID = "";
	/**
	 * Value of the "check" preference, appended as the cs parameter of the login page URLs.
	 */
	private String strchks = "";
	
	private int nMsg = 0;
	private int nComment = 0;
	// Next server offset for tab 2, whose shown rows leave out some fetched records.
	private int nSongFrom = 0;
	
	/**
	 * The list views are replaced whenever a tab layout is inflated, but the adapters persist.
	 * Rows loaded earlier therefore survive tab switches.
	 */
	private ListView[] listView = new ListView[5];
	private HomeListAdapter[] listViewAdapter = new HomeListAdapter[5];
	private ArrayList<HomeNotifyDetail> listHomeNotifyDetail = null;
	
	private HomeNotify homeNotify = new HomeNotify();
	private Context mContext = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermsg);

		viewStub[0] = (ViewStub) findViewById(R.id.btn1ViewStub);
		viewStub[1] = (ViewStub) findViewById(R.id.btn2ViewStub);
		viewStub[2] = (ViewStub) findViewById(R.id.btn3ViewStub);
		viewStub[3] = (ViewStub) findViewById(R.id.btn4ViewStub);
		viewStub[4] = (ViewStub) findViewById(R.id.btn5ViewStub);
		
		TabBtnClickListener tabBtnListener = new TabBtnClickListener();
		
		// Every button shares one listener and starts gray; btn1 is then recolored as the selected
		// tab.
		for (int i = 0; i < tabBtnIds.length; i++) {
			tabBtn[i] = (Button) findViewById(tabBtnIds[i]);
			tabBtn[i].setOnClickListener(tabBtnListener);
			tabBtn[i].setBackgroundColor(Color.GRAY);
		}
		// btn1 starts out selected. Because currentBtn is already set, a first click on btn1 hits
		// the same-id early return in the listener and does nothing.
		currentBtn = (Button) findViewById(R.id.btn1);
		currentBtn.setBackgroundColor(0xFF1387FC);
		
		// Mode 0 is Context.MODE_PRIVATE. The preference file is named after the package, and
		// GetNotifySwitch reopens the same file.
		prefs2 = getSharedPreferences(getPackageName(), 0);
		strUserID = prefs2.getString("userID", "-1");
		strUUID = prefs2.getString("uuid", "-1");
		ResPath = prefs2.getString("respath", "");
		msgShowFlag = prefs2.getInt("msgshow", 0);
		strchks = prefs2.getString("check", "");
		mContext = getApplicationContext();

		// Shows tab 0's stub, then inflates its list layout into the btnlayout container and binds
		// adapter 0 and this activity as scroll listener.
		viewStub[0].setVisibility(View.VISIBLE);
		LayoutInflater inflaterX7 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflaterX7.inflate(R.layout.btn1_layout,(ViewGroup) findViewById(R.id.btnlayout));
		listView[0] = (ListView)layout.findViewById(R.id.HomeListView);
		listViewAdapter[0] = new HomeListAdapter(mContext);
		listView[0].setAdapter(listViewAdapter[0]);
		listView[0].setOnScrollListener(this);
		// Rows whose uid is null, blank or "0" do nothing. Otherwise the URL carries the uid with
		// s=h, or the sid with s=s when sid is non-blank. Rows are read from listStatusThread at
		// the clicked position.
		listView[0].setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				String sid = listViewAdapter[0].listStatusThread.get(arg2).sid;
				String uid = listViewAdapter[0].listStatusThread.get(arg2).uid;
				if (uid != null){
					if ((uid.trim().length()>0)&&(!uid.equals("0"))){
						String url = "http://m.karaoke.example/m/login.php?playmv=0&uid="+uid+"&id="+strUserID+"&s=h&cs="+strchks;
						if ((sid != null)&&(sid.trim().length()>0)){
							url = "http://m.karaoke.example/m/login.php?playmv=0&sid="+sid+"&id="+strUserID+"&s=s&cs="+strchks;
						}
						startWebActivity(url);
					}
				}
			}
		});
		// Tab 0 starts at window 0..5 with no end padding. The first fetch comes from an onScroll
		// that reports the list's end, and 0+0 equals 0 for an empty list.
		listViewAdapter[0].nFirstEnd = 0;
		nCurrentFrom = 0;
		nCurrentTo = nCurrentFrom+nDiff;
		listViewAdapter[1] = new HomeListAdapter(mContext);
		listViewAdapter[2] = new HomeListAdapter(mContext);
		listViewAdapter[3] = new HomeListAdapter(mContext);
		listViewAdapter[4] = new HomeListAdapter(mContext);
		listViewAdapter[0].nType = 0;
		listViewAdapter[1].nType = 1;
		listViewAdapter[2].nType = 2;
		listViewAdapter[3].nType = 3;
		listViewAdapter[4].nType = 4;
 	}

    @Override
    protected void onPause() {
        super.onPause();
    }
	@Override
	protected void onResume() {
		// Each resume points paging at the shown tab and clears UpdateTimes, so only a stop caused by
		// startWebActivity skips the clearing in onStop.
		for (int i = 0; i < tabBtn.length; i++) {
			if (tabBtn[i] == currentBtn){
				nCurrentIndex = i;
			}
		}
        UpdateTimes = 0;
        
        Editor editor = prefs2.edit();
        editor.putString("msgString","");
        editor.commit();
        
		super.onResume();
	}
	@Override
	protected void onStop() {
		if (UpdateTimes !=1){
			listViewAdapter[0].ClearDataItem();
			listViewAdapter[0].nFirstEnd = 0;
			listViewAdapter[1].ClearDataItem();
			listViewAdapter[1].nFirstEnd = 0;
			listViewAdapter[2].ClearDataItem();
			listViewAdapter[2].nFirstEnd = 0;
			listViewAdapter[3].ClearDataItem();
			listViewAdapter[3].nFirstEnd = 0;
			nSongFrom = 0;
			nCurrentFrom = 0;
			nCurrentTo = nCurrentFrom+nDiff;
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so handleMessage
	 * runs on that thread's looper, the main thread. msg.what 1..5 selects adapter 0..4.
	 * notifyData is called before notifyDataSetChanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				try{
					listViewAdapter[0].notifyData();
					listViewAdapter[0].notifyDataSetChanged();
				}catch(Exception e){
				}
				break;
			case 2:
				try{
					listViewAdapter[1].notifyData();
					listViewAdapter[1].notifyDataSetChanged();
				}catch(Exception e){
				}
				break;
				
			case 3:
				try{
					listViewAdapter[2].notifyData();
					listViewAdapter[2].notifyDataSetChanged();
				}catch(Exception e){
				}
				break;
			case 4:
				listViewAdapter[3].notifyData();
				listViewAdapter[3].notifyDataSetChanged();
				break;
			case 5:
				try{
					listViewAdapter[4].notifyData();
					listViewAdapter[4].notifyDataSetChanged();
				}catch(Exception e){
				}
				break;
			}
		}
	};
	/**
	 * Posts type 1 with the user id and window, then parses a reply split on "#". Field 1 is a
	 * count S of announcements at fields 2..S+1. Field S+2 is a count U of user events at fields
	 * S+3..S+2+U. Example: "x#1#hi#2#a#b" gives S=1, announcement "hi", U=2 in field 3 and events
	 * "a" and "b" in fields 4 and 5. Returns U; the paging thread treats 0 as the end of the list.
	 */
	public int GetUserNotify(int From,int To){
		int nUserComment = 0;
		try{
	    	String key[] = new String[4];
			key[0] = "type";
			key[1] = "userid";
			key[2] = "from";
			key[3] = "to";
	    	String value[] = new String[4];
			value[0] = "1";
			value[1] = strUserID;
			value[2] = String.format("%d", From);
			value[3] = String.format("%d", To);
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp("http://m.karaoke.example/karaoke/notify.php",key,value);
			// Only a result of 1 leads to parsing. Any other result, a blank reply or fewer than
			// two fields returns 0.
			if(res == 1) {
				String webContent = postMobile.getWebContext();
				int nWeb = webContent.trim().length();
				if (nWeb >0){
					String[]  arrayString = webContent.split("#");
					if (arrayString.length >=2){
						int SysComment = 0;
						SysComment = Integer.parseInt(arrayString[1]);
						
						for (int i = 0; i < SysComment; i++) {
							// Announcements are added only for the window that starts at 0. Later
							// windows skip them but still count them when locating U.
							if (From == 0){
								HomeNotifyDetail productDetail = new HomeNotifyDetail();
								productDetail.user_name = "■系统公告";
								productDetail.time = "";
								productDetail.status_content =java.net.URLDecoder.decode(arrayString[i+2],"utf-8");
								productDetail.image_url = "";
								productDetail.resId = R.drawable.ic_launcher;
								listViewAdapter[0].AddDataItem(productDetail);
							}
						}
						nUserComment = Integer.parseInt(arrayString[SysComment+2+0]);

						for (int i = 0; i < nUserComment; i++) {
							HomeNotifyDetail productDetail = new HomeNotifyDetail();
							// Each event is comma-separated, and field 0 (type 1..5) picks the
							// label and icon. The uid comes from field 2 for types 1, 2 and 5, and
							// from field 1 for types 3 and 4. The sid comes from field 3 for types
							// 1 and 5. Any other type keeps the announcement label and icon and
							// leaves uid and sid unassigned.
							String[] arrayDetail = arrayString[SysComment+2+1+i].split(",");
							productDetail.user_name = "■系统公告";
							productDetail.resId = R.drawable.ic_launcher;
							if (arrayDetail[0].equals("1")){
								productDetail.user_name = "评论";
								productDetail.resId = R.drawable.pinglun;							
								productDetail.uid = arrayDetail[2];
								productDetail.sid = arrayDetail[3];
							}else if (arrayDetail[0].equals("2")){
								productDetail.user_name = "留言";
								productDetail.resId = R.drawable.mail;							
								productDetail.uid = arrayDetail[2];
								productDetail.sid = "";
							}else if (arrayDetail[0].equals("3")){
								productDetail.user_name = "关注";
								productDetail.resId = R.drawable.guanzhu;							
								productDetail.uid = arrayDetail[1];
								productDetail.sid = "";
							}else if (arrayDetail[0].equals("4")){
								productDetail.user_name = "送花";
								productDetail.resId = R.drawable.flower;							
								productDetail.uid = arrayDetail[1];
								productDetail.sid = "";
							}else if (arrayDetail[0].equals("5")){
								productDetail.user_name = "回复";
								productDetail.resId = R.drawable.huifu;							
								productDetail.uid = arrayDetail[2];
								productDetail.sid = arrayDetail[3];
							}
							// Fields 5 (content) and 6 (time) are read and URL-decoded as UTF-8
							// for every type. A record with fewer than seven fields throws, and
							// the outer catch ends the batch.
							productDetail.time = java.net.URLDecoder.decode(arrayDetail[6],"utf-8");
							productDetail.status_content = java.net.URLDecoder.decode(arrayDetail[5],"utf-8");
							productDetail.image_url = "";
							listViewAdapter[0].AddDataItem(productDetail);
						}
					}else{
						nUserComment = 0;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return  nUserComment;
	}	
	/**
	 * Posts type 5 with the user id as both userid and followingid plus the window, then fills
	 * adapter 3 from N records at fields 2..N+1, where N is read from field 1. Record fields: 1 is
	 * the name and uid, 2 the content, 3 the time, optional 4 a VIP value and optional 5 extra
	 * content. Returns N so the paging thread advances or stops.
	 */
	public int GetUserFollowing(int From,int To){
		int SysComment = 0;
		try{
	    	String key[] = new String[6];
			key[0] = "type";
			key[1] = "userid";
			key[2] = "followingid";
			key[3] = "uuid";
			key[4] = "from";
			key[5] = "to";
	    	String value[] = new String[6];
			value[0] = "5";
			value[1] = strUserID;
			value[2] = strUserID;
			value[3] = "APP_UUID_PLACEHOLDER";
			value[4] = String.format("%d", From);
			value[5] = String.format("%d", To);
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp("http://m.karaoke.example/karaoke/friendships.php",key,value);
			if(res == 1) {
				String webContent = postMobile.getWebContext();
				int nWeb = webContent.trim().length();
				if (nWeb >0){
					String[]  arrayString = webContent.split("#");
					if (arrayString.length >=2){
						SysComment = Integer.parseInt(arrayString[1]);
						for (int i = 0; i < SysComment; i++) {
							HomeNotifyDetail productDetail = new HomeNotifyDetail();
							String[] arrayDetail = arrayString[i+2].split(",");
							productDetail.user_name = arrayDetail[1];
							productDetail.uid = arrayDetail[1];
							productDetail.sid = "";
							productDetail.time = java.net.URLDecoder.decode(arrayDetail[3],"utf-8");
							productDetail.bm = null;
							// The avatar is read from ResPath/Pic/SharePic/<name>/20.PNG only when
							// ResPath is non-empty and the file is readable. Otherwise bm stays
							// null.
							if (ResPath.length() > 0){
								String picPath = ResPath+"/Pic/SharePic/"+productDetail.user_name+"/20.PNG";
								File f = new File(picPath);
								if (f.canRead()){
								    Options options = new Options();  
								    options.outWidth=50;
								    options.outHeight=50;  
								    // inSampleSize 1 decodes the file at full size. The 50x50
								    // bitmap stored on the row comes from createScaledBitmap with
								    // filtering on.
								    options.inSampleSize = 1;  
								    Bitmap bm = BitmapFactory.decodeFile(picPath, options);
									int dstWidth = 50; 
									int dstHeight = 50;
									productDetail.bm  =  Bitmap.createScaledBitmap(bm, dstWidth, dstHeight, true); 
								}
							}
							
							String vip = "";
							// Appends "(VIP)" to the time only when field 4 exists and parses to a
							// positive integer. For example, "3" adds it, while "0", "-2" or "abc"
							// add nothing; the parse error from "abc" is caught locally.
							if (arrayDetail.length >=5){
								if (arrayDetail[4] != null){
									if (!arrayDetail[4].equals("0")){
										try{
											int v = Integer.parseInt(arrayDetail[4]);
											if (v>0){
												vip = "(VIP)";
											}
										}catch(Exception e){
											
										}
									}
								}
							}
							
							productDetail.time += vip;
							
							productDetail.status_content = java.net.URLDecoder.decode(arrayDetail[2],"utf-8");
							productDetail.image_url = "";
							// A non-blank field 5 is URL-decoded and appended to the content after
							// a single space.
							if (arrayDetail.length >=6){
								if (arrayDetail[5] != null){
									if (arrayDetail[5].trim().length()>0){
										productDetail.status_content += " "+java.net.URLDecoder.decode(arrayDetail[5],"utf-8");
									}
								}
							}
							listViewAdapter[3].AddDataItem(productDetail);
						}
					}else{
						SysComment = 0;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return  SysComment;
	}	
	/**
	 * Posts type 5 with the user id as fromid, the window, and "-1" for the recid, toid, msgid,
	 * time and content keys. It then fills adapter 1 from N records after the count in field 1.
	 * Record fields: 0 is the uid, 4 the content, 5 the user name and 6 the time; the last three
	 * are URL-decoded. Returns N for the paging thread.
	 */
	public int GetEmail(int From,int To){
		int SysComment = 0;
		try{
	    	String key[] = new String[9];
			key[0] = "type";
			key[1] = "fromid";
			key[2] = "from";
			key[3] = "to";
			key[4] = "recid";
			key[5] = "toid";
			key[6] = "msgid";
			key[7] = "time";
			key[8] = "content";
			
	    	String value[] = new String[9];
			value[0] = "5";
			value[1] = strUserID;
			value[2] = String.format("%d", From);
			value[3] = String.format("%d", To);
			value[4] = "-1";
			value[5] = "-1";
			value[6] = "-1";
			value[7] = "-1";
			value[8] = "-1";
			
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp("http://m.karaoke.example/karaoke/comments.php",key,value);
			if(res == 1) {
				String webContent = postMobile.getWebContext();
				int nWeb = webContent.trim().length();
				if (nWeb >0){
					String[]  arrayString = webContent.split("#");
					if (arrayString.length >=2){
						SysComment = Integer.parseInt(arrayString[1]);
						
						for (int i = 0; i < SysComment; i++) {
							HomeNotifyDetail productDetail = new HomeNotifyDetail();
							String[] arrayDetail = arrayString[i+2].split(",");
							productDetail.user_name = java.net.URLDecoder.decode(arrayDetail[5],"utf-8");
							productDetail.time = java.net.URLDecoder.decode(arrayDetail[6],"utf-8");
							productDetail.status_content = java.net.URLDecoder.decode(arrayDetail[4],"utf-8");
							productDetail.image_url = "";
							productDetail.uid = arrayDetail[0];
							productDetail.sid = "";
							listViewAdapter[1].AddDataItem(productDetail);
						}
					}else{
						SysComment = 0;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return  SysComment;
	}	
	/**
	 * Posts type 4 with the user id and window, then reads N records after the count in field 1.
	 * The sid is field 1, the uid field 3, and fields 4, 5, 6 and 8 fill the stats line. Optional
	 * field 10 gives the new-comment count shown in time. Rows reach adapter 2 only when that
	 * count is not "0", yet the method returns N, the number of records read.
	 */
	public int GetComments(int From,int To){
		int SysComment = 0;
		try{
	    	String key[] = new String[5];
			key[0] = "type";
			key[1] = "userid";
			key[2] = "from";
			key[3] = "to";
			key[4] = "uuid";
	    	String value[] = new String[5];
			value[0] = "4";
			value[1] = strUserID;
			value[2] = String.format("%d", From);
			value[3] = String.format("%d", To);
			value[4] = "APP_UUID_PLACEHOLDER";
			HttpPostRequest postMobile = new HttpPostRequest();
			int res = postMobile.requestHttp("http://m.karaoke.example/karaoke/usershasong.php",key,value);
			if(res == 1) {
				String webContent = postMobile.getWebContext();
				int nWeb = webContent.trim().length();
				if (nWeb >0){
					String[]  arrayString = webContent.split("#");
					if (arrayString.length >=2){
						SysComment = Integer.parseInt(arrayString[1]);
						for (int i = 0; i < SysComment; i++) {
							HomeNotifyDetail productDetail = new HomeNotifyDetail();
							String[] arrayDetail = arrayString[i+2].split(",");
							// The decoded name in field 11 is used only when the record has at
							// least 12 fields; otherwise user_name keeps its default.
							if (arrayDetail.length >=12){
								if (arrayDetail[11] != null){
									productDetail.user_name = java.net.URLDecoder.decode(arrayDetail[11],"utf-8");
								}
							}
							String strScore = arrayDetail[4];
							String strListen = arrayDetail[5];
							String strFlower = arrayDetail[6];
							String strComments = arrayDetail[8];
							// A missing or empty field 10 counts as "0", so such a record is
							// parsed and counted but not shown. For example, records with counts
							// "2", "0" and "1" return 3 but add only 2 rows.
							String strNewComments = "0";
							if (arrayDetail.length >=11){
								if (arrayDetail[10] != null){
									if (arrayDetail[10].length()>0){
										strNewComments = arrayDetail[10];
									}
								}
							}
							productDetail.time = "新评论("+strNewComments+")";
							productDetail.status_content = "得分:"+strScore+" 人气:"+strListen+" 鲜花:"+strFlower+" 评论:"+strComments;
							productDetail.image_url = "";
							productDetail.uid = arrayDetail[3];
							productDetail.sid = arrayDetail[1];
							productDetail.bm = null;
							// This avatar path is keyed by uid, where GetUserFollowing keys it by
							// name. Decoding and 50x50 scaling work the same way.
							if (ResPath.length() > 0){
								String picPath = ResPath+"/Pic/SharePic/"+productDetail.uid+"/20.PNG";
								File f = new File(picPath);
								if (f.canRead()){
								    Options options = new Options();  
								    options.outWidth=50;
								    options.outHeight=50;  
								    options.inSampleSize = 1;  
								    Bitmap bm = BitmapFactory.decodeFile(picPath, options);
									int dstWidth = 50; 
									int dstHeight = 50;
									productDetail.bm  =  Bitmap.createScaledBitmap(bm, dstWidth, dstHeight, true); 
								}
							}
							if (!strNewComments.equals("0")){
								listViewAdapter[2].AddDataItem(productDetail);
							}
						}
					}else{
						SysComment = 0;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return  SysComment;
	}	
	/**
	 * Rebuilds adapter 4 with eight fixed rows on the calling thread, with no network call. Rows
	 * 1..4 show the ns1..ns4 preferences: "0" gives "关" and any other value, including the default
	 * "1", gives "开". Row 6 follows msgShowFlag, and row 7 is blank. Each row's image_url holds a
	 * short code string instead of a URL. Returns 8, the row count.
	 */
	public int GetNotifySwitch(){
		int SysComment = 0;
		try{
			String[] arrayString = {"1","1","1","1","1"};
			// The preferences are reopened here so the switch labels reflect the values
			// ChangeNotifySwitch committed.
			prefs2 = getSharedPreferences(getPackageName(), 0);
			arrayString[1] = prefs2.getString("ns1", arrayString[1]);
			arrayString[2] = prefs2.getString("ns2", arrayString[2]);
			arrayString[3] = prefs2.getString("ns3", arrayString[3]);
			arrayString[4] = prefs2.getString("ns4", arrayString[4]);
			
			listViewAdapter[4].ClearDataItem();

			SysComment = 8;
			for (int x = 0; x < SysComment; x++) {
				HomeNotifyDetail productDetail = new HomeNotifyDetail();
				switch(x){
				case 0:
					productDetail.user_name = "清除通知";
					productDetail.time = "";
					productDetail.status_content = "点击清除最近的通知消息";
					productDetail.image_url = "1";
					break;
					
				case 1:
					productDetail.user_name = "通知开关-评论通知";
					if (arrayString[1].equals("0")){
						productDetail.time = "关";
					}else{
						productDetail.time = "开";
					}
					productDetail.status_content = "收到K客们对你的歌曲评论的提醒";
					productDetail.image_url = "3";
					break;
					
				case 2:
					productDetail.user_name = "通知开关-留言通知";
					if (arrayString[2].equals("0")){
						productDetail.time = "关";
					}else{
						productDetail.time = "开";
					}
					productDetail.status_content = "收到K客们给你的留言的提醒";
					productDetail.image_url = "4";
					break;
				case 3:
					productDetail.user_name = "通知开关-关注通知";
					if (arrayString[3].equals("0")){
						productDetail.time = "关";
					}else{
						productDetail.time = "开";
					}
					productDetail.status_content = "收到K客们关注你的提醒";
					productDetail.image_url = "5";
					break;
				case 4:
					productDetail.user_name = "通知开关-送花通知";
					if (arrayString[4].equals("0")){
						productDetail.time = "关";
					}else{
						productDetail.time = "开";
					}
					productDetail.status_content = "收到其他K客给你作品送花的提醒";
					productDetail.image_url = "2";
					break;
				case 5:
					productDetail.user_name = "进入K客";
					productDetail.time = "";
					productDetail.status_content = "直接进入K客唱歌去啦！";
					productDetail.image_url = "6";
					break;
				case 6:
					productDetail.user_name = "K客小秘书";
					if (msgShowFlag == 0){
						productDetail.time = "关";
					}else{
						productDetail.time = "开";
					}
					productDetail.status_content = "打开之后，消息栏会一直显示";
					productDetail.image_url = "5";
					break;
				
				default:
					productDetail.user_name = " ";
					productDetail.time = "";
					productDetail.status_content = "";
					productDetail.image_url = "";
					break;
				}
				listViewAdapter[4].AddDataItem(productDetail);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return  SysComment;
	}	
	public int ChangeNotifySwitch(final String sType){
		// Fire-and-forget: the reply is ignored and 0 is always returned. The row's new state is
		// kept in the ns1..ns4 preference that GetNotifySwitch reads.
		prefs2.edit().putString("ns" + sType, listViewAdapter[4].listStatusThread.get(Integer.parseInt(sType)).time.equals("关") ? "0" : "1").commit();
		// The row index equals sType because GetNotifySwitch places switch n at row n. The request
		// posts the switch number "1".."4" as type, together with the user id.
		new Thread(){
			public void run(){
		    	String key[] = new String[2];
				key[0] = "type";
				key[1] = "userid";
		    	String value[] = new String[2];
				value[0] = sType;
				value[1] = strUserID;
				HttpPostRequest postMobile = new HttpPostRequest();
				postMobile.requestHttp("http://m.karaoke.example/karaoke/notifyswitch.php",key,value);
			}
		}.start();
		return  0;
	}	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if (((firstVisibleItem + visibleItemCount) == totalItemCount )) {
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					public void run() {
						try {
							int x = 0;
							if (ThreadEndFlag != 1){
							
								ThreadEndFlag = 1;
								int nIndex = nCurrentIndex;
								if (nIndex == 0){
									// A window whose To is not above From marks this tab as
									// exhausted, so no request is sent.
									if (nCurrentTo > nCurrentFrom){
										int n = GetUserNotify(nCurrentFrom,nCurrentTo);
										// An empty page appends two blank pad rows once, tracked
										// by nFirstEnd, which the tab listener trims later. To is
										// then set equal to From so later scrolls stop fetching.
										// Example: window 12..17 returns 0 and becomes 12..12.
										if (n == 0){
											if (listViewAdapter[0].nFirstEnd == 0){
												for (x = 0; x < 2; x++) {
													HomeNotifyDetail productDetail = new HomeNotifyDetail();
													productDetail.user_name = " ";
													productDetail.time = "";
													productDetail.status_content = "";
													productDetail.image_url = "";
													listViewAdapter[0].AddDataItem(productDetail);
												}
												listViewAdapter[0].nFirstEnd = 1;
											}
											// The window is updated only if the user is still on
											// the tab that was fetched. A tab switch during the
											// fetch has already set nCurrentFrom and nCurrentTo
											// for the new tab, and writing here would overwrite
											// them.
											if (nCurrentIndex == nIndex){
												nCurrentTo = nCurrentFrom;
											}
										}else if (nCurrentIndex == nIndex){
											// The next window starts just after the last requested
											// offset: 0..5 is followed by 6..11.
											nCurrentFrom = nCurrentTo+1;
											nCurrentTo = nCurrentFrom+nDiff;
										}
									}
								}else if (nIndex == 1){
									if (nCurrentTo > nCurrentFrom){
										int n = GetEmail(nCurrentFrom,nCurrentTo);
										if (n == 0){
											if (listViewAdapter[1].nFirstEnd == 0){
												for (x = 0; x < 2; x++) {
													HomeNotifyDetail productDetail = new HomeNotifyDetail();
													productDetail.user_name = " ";
													productDetail.time = "";
													productDetail.status_content = "";
													productDetail.image_url = "";
													listViewAdapter[1].AddDataItem(productDetail);
												}
												listViewAdapter[1].nFirstEnd = 1;
											}
											if (nCurrentIndex == nIndex){
												nCurrentTo = nCurrentFrom;
											}
										}else if (nCurrentIndex == nIndex){
											nCurrentFrom = nCurrentTo+1;
											nCurrentTo = nCurrentFrom+nDiff;
										}
									}
								}else if (nIndex == 2){
									if (nCurrentTo > nCurrentFrom){
										// From and To are copied so nSongFrom is set from the
										// values actually requested, even if a tab switch changes
										// the statics during the fetch.
										int nFrom = nCurrentFrom;
										int nTo = nCurrentTo;
										int n = GetComments(nFrom,nTo);
										if (n == 0){
											if (listViewAdapter[2].nFirstEnd == 0){
												for (x = 0; x < 2; x++) {
													HomeNotifyDetail productDetail = new HomeNotifyDetail();
													productDetail.user_name = " ";
													productDetail.time = "";
													productDetail.status_content = "";
													productDetail.image_url = "";
													listViewAdapter[2].AddDataItem(productDetail);
												}
												listViewAdapter[2].nFirstEnd = 1;
											}
											// nSongFrom is updated whether or not the user is
											// still on tab 2, because the tab listener restarts
											// tab 2 from it. After an empty page it stays at
											// nFrom, so a revisit retries the same window. After
											// window 0..5 returns records, it becomes 6.
											nSongFrom = nFrom;
											if (nCurrentIndex == nIndex){
												nCurrentTo = nCurrentFrom;
											}
										}else{
											nSongFrom = nTo+1;
											if (nCurrentIndex == nIndex){
												nCurrentFrom = nCurrentTo+1;
												nCurrentTo = nCurrentFrom+nDiff;
											}
										}
									}
								}else if (nIndex == 3){
									if (nCurrentTo > nCurrentFrom){
										int n = GetUserFollowing(nCurrentFrom,nCurrentTo);
										if (n == 0){
											if (listViewAdapter[3].nFirstEnd == 0){
												for (x = 0; x < 2; x++) {
													HomeNotifyDetail productDetail = new HomeNotifyDetail();
													productDetail.user_name = "";
													productDetail.time = "";
													productDetail.status_content = "";
													// Tab 3's pad rows have an empty name and "*" in
													// image_url, where the other tabs use a " " name and
													// an empty image_url.
													productDetail.image_url = "*";
													listViewAdapter[3].AddDataItem(productDetail);
												}
												listViewAdapter[3].nFirstEnd = 1;
											}
											if (nCurrentIndex == nIndex){
												nCurrentTo = nCurrentFrom;
											}
										}else if (nCurrentIndex == nIndex){
											nCurrentFrom = nCurrentTo+1;
											nCurrentTo = nCurrentFrom+nDiff;
										}
									}
								}

								Message message = new Message();
								// Tab index 0..4 maps to handler cases 1..5, so the fetched tab's
								// adapter is refreshed on the handler's thread.
								message.what = nIndex+1;
								MsgActivity.this.handler.sendMessage(message);

								// Cleared only after the message is posted. The catch below also
								// clears it, so a failed fetch does not block paging for good.
								ThreadEndFlag = 0;
								
							}
						} catch (Exception e) {
							ThreadEndFlag = 0;
							e.printStackTrace();
						}
					}
				};
				mThread.start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onItemLongClick(android.widget.AdapterView<?> arg0,View arg1, int arg2, long arg3) {
		return false;
	}
	/**
	 * Reads rows from listStatus rather than listStatusThread. A tab 2 row opens a URL built from
	 * its sid and uid, and a tab 3 row one built from its uid; other tabs do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (nCurrentIndex ==2){
			String sid = listViewAdapter[2].listStatus.get(arg2).sid;
			String uid = listViewAdapter[2].listStatus.get(arg2).uid;
			String url = "http://m.karaoke.example/m/song.php?id="+sid+"&u="+uid;
			startWebActivity(url);	
		}else if (nCurrentIndex ==3){
			String uid = listViewAdapter[3].listStatus.get(arg2).uid;
			String url = "http://m.karaoke.example/m/home.php?id="+uid;
			startWebActivity(url);
		}
	}
	/**
	 * Sets UpdateTimes to 1 first, so the onStop caused by opening TabWeb2 keeps the loaded rows
	 * and paging state. The URL is passed through the static TabWeb2.myUrl rather than the intent.
	 * The intent carries ACTION_PICK with no data and request code 4132.
	 */
	private void startWebActivity(String webUrl) {
		UpdateTimes = 1;
		TabWeb2.myUrl=webUrl;
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setClass(MsgActivity.this, TabWeb2.class);
		startActivityForResult(intent, 4132);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4132:
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a tab switch. It highlights the new button and grays the old one, returns on a
	 * repeat click, hides every stub, rebuilds the chosen tab's list view around its persistent
	 * adapter, then shows only that tab's stub. Exceptions during the rebuild are swallowed, and
	 * stub visibility is still updated after them.
	 */
	class TabBtnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			lastBtn = currentBtn;
			currentBtn = (Button) v;
			if (lastBtn ==  null){
				currentBtn.setBackgroundColor(0xFF1387FC);
				
			}else if (currentBtn.getId() != lastBtn.getId()) {
				currentBtn.setBackgroundColor(0xFF1387FC);
				lastBtn.setBackgroundColor(Color.GRAY);
			} else {
				return;
			}
			// i stays -1 for an id outside btn1..btn5. That skips every rebuild branch and every
			// change in the final visibility loop.
			int j = 0, i = -1;
			switch (currentBtn.getId()) {
			case R.id.btn1:
				i = 0;	
				nCurrentIndex = 0;
				break;
			case R.id.btn2:
				i = 1;
				nCurrentIndex = 1;
				break;
			case R.id.btn3:
				i = 2;
				nCurrentIndex = 2;
				break;
			case R.id.btn4:
				i = 3;
				nCurrentIndex = 3;
				break;
			case R.id.btn5:
				i = 4;
				nCurrentIndex = 4;
				break;
			}
			// All stubs are hidden before the rebuild, and the loop at the end shows the chosen
			// one.
			for (j = 0; j < viewStub.length; j++) {
				viewStub[j].setVisibility(View.INVISIBLE);
			}
			try{
				if (i == 0){
					int nowSize = listViewAdapter[0].listStatus.size();
					// Trailing rows with empty status_content are taken as end padding and
					// removed. nowSize is then set to the count of kept rows. Example: 5 rows
					// plus 2 pads gives size 7; the scan
					// stops at index 4, nowSize becomes 5 and the window 5..10. If every row is
					// empty, nowSize ends at 0.
					if (listViewAdapter[0].nFirstEnd == 1){
						while(nowSize>0){
							nowSize--;
							if (listViewAdapter[0].listStatus.get(nowSize).status_content.length()>0){
								break;
							}else{
								listViewAdapter[0].listStatus.remove(nowSize);
							}
						}
						// listStatusThread now refers to the same list object as listStatus, so
						// both names see the trimmed rows.
						listViewAdapter[0].listStatusThread = listViewAdapter[0].listStatus;
						nowSize  = listViewAdapter[0].listStatus.size();
					}
					
					// nFirstEnd returns to 0 so the next empty page can add pads again, and paging
					// resumes at the kept row count.
					listViewAdapter[0].nFirstEnd = 0;
					nCurrentFrom = nowSize;
					nCurrentTo = nCurrentFrom+nDiff;
					
					LayoutInflater inflaterX2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflaterX2.inflate(R.layout.btn1_layout,(ViewGroup) findViewById(R.id.btnlayout));
					listView[0] = (ListView)layout.findViewById(R.id.HomeListView);
					listView[0].setAdapter(listViewAdapter[0]);
					listView[0].setOnScrollListener(MsgActivity.this);
					// Same click rule as the tab 0 listener in onCreate. It is bound again because
					// the list view is newly inflated.
					listView[0].setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							String sid = listViewAdapter[0].listStatusThread.get(arg2).sid;
							String uid = listViewAdapter[0].listStatusThread.get(arg2).uid;
							if (uid != null){
								if ((uid.trim().length()>0)&&(!uid.equals("0"))){
									String url = "http://m.karaoke.example/m/login.php?playmv=0&uid="+uid+"&id="+strUserID+"&s=h&cs="+strchks;
									if ((sid != null)&&(sid.trim().length()>0)){
										url = "http://m.karaoke.example/m/login.php?playmv=0&sid="+sid+"&id="+strUserID+"&s=s&cs="+strchks;
									}
									startWebActivity(url);
								}
							}
						}
					});
					listViewAdapter[0].notifyDataSetChanged();
					
				}else if (i == 1){
					int nowSize = listViewAdapter[1].listStatus.size();
					if (listViewAdapter[1].nFirstEnd == 1){
						while(nowSize>0){
							nowSize--;
							if (listViewAdapter[1].listStatus.get(nowSize).status_content.length()>0){
								break;
							}else{
								listViewAdapter[1].listStatus.remove(nowSize);
							}
						}
						listViewAdapter[1].listStatusThread = listViewAdapter[1].listStatus;
						nowSize  = listViewAdapter[1].listStatus.size();
					}
					
					listViewAdapter[1].nFirstEnd = 0;
					nCurrentFrom = nowSize;
					nCurrentTo = nCurrentFrom+nDiff;
					
					LayoutInflater inflaterX2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflaterX2.inflate(R.layout.btn2_layout,(ViewGroup) findViewById(R.id.btn2ayout));
					listView[1] = (ListView)layout.findViewById(R.id.HomeListView2);
					listView[1].setAdapter(listViewAdapter[1]);
					listView[1].setOnScrollListener(MsgActivity.this);
					// A tab 1 row opens a URL with its uid and s=h whenever uid is non-null. Blank
					// uids are not filtered here.
					listView[1].setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							String uid = listViewAdapter[1].listStatusThread.get(arg2).uid;
							if (uid != null){
								String url = "http://m.karaoke.example/m/login.php?playmv=0&uid="+uid+"&id="+strUserID+"&s=h&cs="+strchks;
								startWebActivity(url);
							}
						}
					});
					listViewAdapter[1].notifyDataSetChanged();
					
				}else if (i == 2){
					int nowSize = listViewAdapter[2].listStatus.size();
					if (listViewAdapter[2].nFirstEnd == 1){
						while(nowSize>0){
							nowSize--;
							if (listViewAdapter[2].listStatus.get(nowSize).status_content.length()>0){
								break;
							}else{
								listViewAdapter[2].listStatus.remove(nowSize);
							}
						}
						listViewAdapter[2].listStatusThread = listViewAdapter[2].listStatus;
						nowSize  = nowSize + 1;
					}
					
					listViewAdapter[2].nFirstEnd = 0;
					// Tab 2 resumes from nSongFrom rather than the row count, because records with
					// no new comments produced no rows. For example, if 6 records were fetched and
					// 2 shown, paging still resumes at 6.
					nCurrentFrom = nSongFrom;
					nCurrentTo = nCurrentFrom+nDiff;
					
					LayoutInflater inflaterX3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout2 = inflaterX3.inflate(R.layout.btn3_layout,(ViewGroup) findViewById(R.id.btn3ayout));
					listView[2] = (ListView)layout2.findViewById(R.id.HomeListView3);
					listView[2].setAdapter(listViewAdapter[2]);
					listView[2].setOnScrollListener(MsgActivity.this);
					// A tab 2 row always opens the sid URL with s=s once uid is non-null.
					listView[2].setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							String sid = listViewAdapter[2].listStatusThread.get(arg2).sid;
							String uid = listViewAdapter[2].listStatusThread.get(arg2).uid;
							if (uid != null){
								String url = "http://m.karaoke.example/m/login.php?playmv=0&sid="+sid+"&id="+strUserID+"&s=s&cs="+strchks;
								startWebActivity(url);
							}
						}
					});
					listViewAdapter[2].notifyDataSetChanged();
				}else if (i == 3){
					
					int nowSize = listViewAdapter[3].listStatus.size();
					if (listViewAdapter[3].nFirstEnd == 1){
						while(nowSize>0){
							nowSize--;
							if (listViewAdapter[3].listStatus.get(nowSize).status_content.length()>0){
								break;
							}else{
								listViewAdapter[3].listStatus.remove(nowSize);
							}
						}
						listViewAdapter[3].listStatusThread = listViewAdapter[3].listStatus;
						
						nowSize  = listViewAdapter[3].listStatus.size();
					}
					listViewAdapter[3].nFirstEnd = 0;
					// Tab 3 resumes at the kept row count, since each fetched record there adds
					// exactly one row.
					nCurrentFrom = nowSize;
					nCurrentTo = nCurrentFrom+nDiff;
										
					LayoutInflater inflaterX4 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout3 = inflaterX4.inflate(R.layout.btn4_layout,(ViewGroup) findViewById(R.id.btn4ayout));
					listView[3] = (ListView)layout3.findViewById(R.id.HomeListView4);
					listView[3].setAdapter(listViewAdapter[3]);
					listView[3].setOnScrollListener(MsgActivity.this);
					listView[3].setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							String uid = listViewAdapter[3].listStatusThread.get(arg2).uid;
							if (uid != null){
								String url = "http://m.karaoke.example/m/login.php?playmv=0&uid="+uid+"&id="+strUserID+"&s=h&cs="+strchks;
								startWebActivity(url);
							}
						}
					});
					listViewAdapter[3].notifyDataSetChanged();
					
				}else if (i == 4){
					
					// The thread-side list is emptied and notifyData is called before the layout
					// is inflated. GetNotifySwitch then adds the eight rows, and a second
					// notifyData runs before the view refresh.
					listViewAdapter[4].listStatusThread.clear();
					listViewAdapter[4].notifyData();
					
					LayoutInflater inflaterX5 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout4 = inflaterX5.inflate(R.layout.btn5_layout,(ViewGroup) findViewById(R.id.btn5ayout));
					listView[4] = (ListView)layout4.findViewById(R.id.HomeListView5);
					// No scroll listener is set on tab 4's list, so it never triggers paging.
					listView[4].setAdapter(listViewAdapter[4]);
					GetNotifySwitch();
					listViewAdapter[4].notifyData();
					listViewAdapter[4].notifyDataSetChanged();
					
					
					// Clicks act by position, in the order GetNotifySwitch builds the rows: 0
					// clears, 1..4 toggle switches, 5 jumps to another tab and 6 toggles
					// msgShowFlag. Row 7 does nothing.
					listView[4].setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							
							// Posts type 2 with window -1..-1 directly inside this click handler.
							// The reply is read and discarded, and the list is left unchanged.
							if (arg2 == 0){//清除通知
						    	String key[] = new String[4];
								key[0] = "type";
								key[1] = "userid";
								key[2] = "from";
								key[3] = "to";
						    	String value[] = new String[4];
								value[0] = "2";
								value[1] = strUserID;
								value[2] = "-1";
								value[3] = "-1";
								HttpPostRequest postMobile = new HttpPostRequest();
								String urlNews = "http://m.karaoke.example/karaoke/notify.php";			
								int res = postMobile.requestHttp(urlNews,key,value);
								if(res == 1) {
									postMobile.getWebContext();
								}
								
							}else if (arg2 == 1){//评论
								// The label is flipped locally. ChangeNotifySwitch stores it and
								// sends the matching type 1–4 to the server.
								if (listViewAdapter[4].listStatusThread.get(arg2).time.equals("关")){
									listViewAdapter[4].listStatusThread.get(arg2).time = "开";
								}else{
									listViewAdapter[4].listStatusThread.get(arg2).time = "关";
								}
								listViewAdapter[4].notifyData();
								listViewAdapter[4].notifyDataSetChanged();
								ChangeNotifySwitch("1");
							}else if (arg2 == 2){//留言
								if (listViewAdapter[4].listStatusThread.get(arg2).time.equals("关")){
									listViewAdapter[4].listStatusThread.get(arg2).time = "开";
								}else{
									listViewAdapter[4].listStatusThread.get(arg2).time = "关";
								}
								listViewAdapter[4].notifyData();
								listViewAdapter[4].notifyDataSetChanged();
								ChangeNotifySwitch("2");
							}else if (arg2 == 3){//关注
								if (listViewAdapter[4].listStatusThread.get(arg2).time.equals("关")){
									listViewAdapter[4].listStatusThread.get(arg2).time = "开";
								}else{
									listViewAdapter[4].listStatusThread.get(arg2).time = "关";
								}
								listViewAdapter[4].notifyData();
								listViewAdapter[4].notifyDataSetChanged();
								ChangeNotifySwitch("3");
							}else if (arg2 == 4){//送花
								if (listViewAdapter[4].listStatusThread.get(arg2).time.equals("关")){
									listViewAdapter[4].listStatusThread.get(arg2).time = "开";
								}else{
									listViewAdapter[4].listStatusThread.get(arg2).time = "关";
								}
								listViewAdapter[4].notifyData();
								listViewAdapter[4].notifyDataSetChanged();
								ChangeNotifySwitch("4");
							}else if (arg2 == 5){//返回k客
								// The "program" preference chooses the tab to activate: "2"
								// selects tab0, "1" selects tab1 and any other value does nothing.
								String program = prefs2.getString("program", "0");
								if (program.equals("2")){
									MUtils.activateTab(MsgActivity.this, R.id.tab0);
								}else if (program.equals("1")){
									MUtils.activateTab(MsgActivity.this, R.id.tab1);
								}
							}else if (arg2 == 6){
								// Turning the row on sets msgShowFlag to 1 and, on a new thread,
								// posts info=2 for the stored user id unless that id is "-1".
								// Turning it off sets the flag to 0 and cancels notification id
								// 4952 at once. Either way the flag is saved to "msgshow", which
								// onCreate reads back.
								if (listViewAdapter[4].listStatusThread.get(arg2).time.equals("关")){
									listViewAdapter[4].listStatusThread.get(arg2).time = "开";
									msgShowFlag = 1;
									new Thread(){
										public void run(){
											try{
												String strUSerID = MsgActivity.prefs2.getString("userID", "-1");
												if (!strUSerID.equals("-1")){
										    		String[] key = {"info","userid"};
													String[] value = {"2",strUSerID};
													HttpPostRequest postMobile = new HttpPostRequest();
													int res = postMobile.requestHttp("http://m.karaoke.example/karaoke/msgnotify2.php",key,value);
													if(res == 1) {
														postMobile.getWebContext();
													}
													
												}
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}.start();
								}else{
									listViewAdapter[4].listStatusThread.get(arg2).time = "关";
									msgShowFlag = 0;
									NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
									mNotificationManager.cancel(4952);
								}
								listViewAdapter[4].notifyData();
								listViewAdapter[4].notifyDataSetChanged();
								Editor editor = prefs2.edit();
								editor.putInt("msgshow", msgShowFlag);
								editor.commit();
							}
						}
					});
				}
			}catch(Exception e){
				
			}
			// When i is valid, only stub i becomes visible. With i at -1, every stub stays hidden
			// from the loop before the rebuild.
			for (j = 0; j < viewStub.length; j++) {
				if (i == -1){
					continue;
				}
				if (i != j) {
					viewStub[j].setVisibility(View.INVISIBLE);
				} else {
					viewStub[j].setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
