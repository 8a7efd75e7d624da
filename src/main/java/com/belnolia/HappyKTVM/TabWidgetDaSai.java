/*
 * Runs a signup form for a list of entries fetched from a server, then hands registration to
 * KaraokeLib and reacts to its reported status. One background thread parses the server reply into
 * the parallel HuoDong arrays, all indexed by CurrentSelectNum, and enables Button_Register only
 * when at least one entry arrives. A second thread polls KaraokeLib.getRegisterStatus and posts
 * codes through ControlUART to mHandler, which shows dialogs on the UI thread. Picking an entry
 * with sub-items starts a third fetch that fills SchoolArray. CurrentSubSelectNum uses -2 for
 * "sub-item still required" and -1 for "entry has no sub-items". ThreadExit, set in onDestroy,
 * stops the polling loop.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLDecoder;

public class TabWidgetDaSai extends Activity implements MyListener{
	private static final String TAG = "HappyKTV2";
	SharedPreferences prefs;
	Button Button_Register, Button_Back, Button_QQ, Button_Sina, Button_Jump;
	ImageView imageView1, imageView2;
	String[] HuoDongArrayNum = null;
	int[] HuoDongArraySubLen = null;
	String[] HuoDongArrayNeedCode = null;
	String[] HuoDongArray = null;
	String[] SchoolArray = null;
	int totalHuoDongNum = 0;
	int CurrentSelectNum = -1;
	int CurrentSubSelectNum = -2;
	int ThreadStatus = 0;
	int ThreadExit = 0;
	int nOverTime = 0;
	
	/**
	 * Created while the Activity is constructed, so it binds to the main looper; each status code
	 * from the polling thread becomes a dialog built on the UI thread. Any exception from building
	 * or showing a dialog is printed and dropped.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
            BaseHelper.log("TAB2", String.format("handleMessage == %d", msg.what));
			try
			{
			switch (msg.what)
			{
			// Status 1 means registration succeeded; confirming the dialog switches to tab1.
			case 1:
				{
				new AlertDialog.Builder(TabWidgetDaSai.this)
	                .setTitle(R.string.app_name)
	                .setMessage("欢迎加入51卡拉PK!")
	                .setPositiveButton("去K歌啦!", 
	                		new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                     		     MUtils.activateTab(TabWidgetDaSai.this, R.id.tab1);
	           	                        }
	                        	}).show();
				}
				break;
			// Status 2 is the duplicate case; confirming the dialog re-enables both buttons so the
			// form can be submitted again.
			case 2:
				{
		            new AlertDialog.Builder(TabWidgetDaSai.this)
		                .setTitle(R.string.app_name)
		                .setMessage("重复注册！")
		                .setPositiveButton("确定", 
		                		new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	Button_Register.setEnabled(true);
		                            	Button_Back.setEnabled(true);
		                   	        }})
                       			.show();
				}
				break;
			// Status 3 comes only from the polling thread's timeout count, not from KaraokeLib;
			// confirming the dialog switches to tab1.
			case 3:
			{
	            new AlertDialog.Builder(TabWidgetDaSai.this)
                .setTitle(R.string.app_name)
                .setMessage("服务器超时，注册不成功，继续体验51卡拉PK!")
                .setPositiveButton("先去K歌啦!", 
                		new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
         		     MUtils.activateTab(TabWidgetDaSai.this, R.id.tab1);
	           	         }})
               			.show();
			}
			break;
			default:
				break;
			}
			}
			catch (Exception e){e.printStackTrace();}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Forces landscape unless already requested, since the register_dasai layout is shown in
	    // that orientation here.
	    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
		// Clears any status left from an earlier registration, so the poll started below does not
		// act on it at once.
		KaraokeLib.setRegisterStatus(0);
        setContentView(R.layout.register_dasai);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		Button_Register = (Button)findViewById(R.id.Button_GotoCanSai);
		// Stays disabled until the entry list has loaded, which also blocks the entry picker,
		// since it checks this button's state.
		Button_Register.setEnabled(false);

		new Thread() {
            // Loads the list of activities from the server in the background
            public void run() { 
			    try
			    {
	            	String key[] = { "userid", "from", "to"};
	    			String value[] = {"querycmp","0","-1"};
	    			HttpPostRequest post = new HttpPostRequest(); 

	    			post.requestHttp("http://m.songcontest.example/contest/cmpquery.php", key, value);
	        		String webContent = post.getWebContext();
	        		if (webContent != null && webContent.trim().length() > 0)
	        		{
	        			// count#...#entries with ',' separated fields: 0 id, 3 sub-activity count, 4 title, 5 access code
	        			String[] returnArray = (webContent.trim()).split("#");
	           			// An empty count field skips parsing and leaves the arrays null and the
	           			// button disabled.
	           			if (returnArray[0].length() > 0)
	           			{
	           				totalHuoDongNum = Integer.parseInt(returnArray[0]);
	           				HuoDongArray = new String[totalHuoDongNum];
	           				HuoDongArrayNum = new String[totalHuoDongNum];
	           				HuoDongArraySubLen = new int[totalHuoDongNum];
	           				HuoDongArrayNeedCode = new String[totalHuoDongNum];
	           				
	           				for (int i = 0; i < totalHuoDongNum; i++)
	           				{
	           					// Entries start at index 2, so index 1 is never read; for a count
	           					// of 2, entries come from returnArray[2] and returnArray[3]. An
	           					// entry with fewer than six fields throws, the catch below
	           					// swallows it, and the button stays disabled.
	           					String[] returnSubArray = returnArray[i+2].split(",");
	           					HuoDongArrayNum[i] = returnSubArray[0];//activity_id
	           					if (returnSubArray[4] != null) HuoDongArray[i] = java.net.URLDecoder.decode(returnSubArray[4],"utf-8");//activity_title
	           					if (returnSubArray[3] != null) HuoDongArraySubLen[i] = Integer.parseInt(returnSubArray[3].trim());
	           					if (returnSubArray[5] != null) HuoDongArrayNeedCode[i] = java.net.URLDecoder.decode(returnSubArray[5],"utf-8");
	           				}
	           				
	           				// View changes must run on the UI thread; a count of 0 leaves
	           				// registration disabled.
	           				if (totalHuoDongNum > 0) runOnUiThread(new Runnable() { public void run() { Button_Register.setEnabled(true); } });
	           			}
	        		}
                } catch (Exception e){e.printStackTrace();}
            }
        }.start();
		ThreadStatus = 0;
		
		new Thread()
		{
            public void run()
            { 
			    try
			    {
			    	BaseHelper.log("Tab2","111111");
				    // Each pass reads the status once. A status of 1 posts the success code and
				    // ends the thread. A status of 2 posts the duplicate code and resets the
				    // status to 0 with no sleep. Any other value sleeps 2000 ms.
				    while (1 != ThreadExit)
				    {
				    	ThreadStatus = KaraokeLib.getRegisterStatus();
				    	if (1 == ThreadStatus) {BaseHelper.log("Tab2","ctrl 1");ControlUART(1);return;}
				    	else if (2 == ThreadStatus) {BaseHelper.log("Tab2","ctrl 2");ControlUART(2);KaraokeLib.setRegisterStatus(0);}
				    	else {BaseHelper.log("Tab2","ctrl 3");Thread.sleep(2000);};
				    	// Counts passes while the button is disabled, whether the list never
				    	// loaded or a submission is in flight. After five such 2-second passes
				    	// (about 10 s), code 3 is posted and polling stops for good. The check
				    	// uses equality, so the count must be reset to 0 to re-arm it.
				    	if (2 != ThreadStatus && false == Button_Register.isEnabled())
				    	{
				    		nOverTime++;
				    		if (5 == nOverTime) {ControlUART(3);return;}
				    	}
				    }
			    }
			    catch (Exception e){e.printStackTrace();}
            }
		}.start();

		final EditText EditText_HuoDong = (EditText) findViewById(R.id.editText_HuoDong);
		final EditText EditText_Name = (EditText) findViewById(R.id.editText_Name);
		final EditText EditText_XueHao = (EditText) findViewById(R.id.editText_XueHao);
		final EditText EditText_Mobile = (EditText) findViewById(R.id.editText_Mobile);
		final EditText EditText_Area1 = (EditText) findViewById(R.id.editText_Area1);
		final EditText EditText_Code = (EditText) findViewById(R.id.editText_Code);
		
		EditText_HuoDong.setOnClickListener(new View.OnClickListener() {
            // Holds the most recent picker dialog, so the message handler below can dismiss it
            // after a choice.
            AlertDialog alert;
            Handler registerInfoHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 0:
                        alert.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            };
            
            public void onClick(View v) {
            	// Clears the previous choice first; if the list isn't ready, the field stays empty
            	// and the area picker will then refuse to open.
            	EditText_HuoDong.setText("");
            	if (true == Button_Register.isEnabled())
            	{
    	            AlertDialog.Builder builder = new AlertDialog.Builder(TabWidgetDaSai.this);
    	            builder.setTitle("选择活动");
    	            // Passing -1 as the checked item opens the dialog with nothing preselected.
    	            builder.setSingleChoiceItems(HuoDongArray, -1, new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int item) {
    	            	EditText_HuoDong.setText(HuoDongArray[item]);
    	            	// Entries with sub-items need a second server query keyed by the entry id.
    	            	// SchoolArray fills in later on that thread, so the area picker stays
    	            	// closed until the reply arrives.
    	            	if (HuoDongArraySubLen[item] > 0)
    	            	{
    	            	    final int sub = item;
    	            	    new Thread() { public void run() { try
    	            	    {
    		                	String key[] = { "userid", "from", "to", "cmptype"};
    		        			String value[] = {"querycmp","0","-1",HuoDongArrayNum[sub]};
    		        			HttpPostRequest post = new HttpPostRequest(); 

    		        			post.requestHttp("http://m.songcontest.example/contest/cmpquery.php", key, value);
    		            		String webContent = post.getWebContext();
	    		            	// A null reply throws here, and the empty catch ignores it,
	    		            	// leaving SchoolArray as it was.
	    		            	String[] returnArray = (webContent.trim()).split("#");
    		           			if (returnArray[0].length() > 0)
    		           			{
    		           				int totalSubHuoDongNum = Integer.parseInt(returnArray[0]);
    		           				SchoolArray = new String[totalSubHuoDongNum];
    		           				
    		           				for (int i = 0; i < totalSubHuoDongNum; i++)
    		           				{
    		           					String[] returnSubArray = returnArray[i+2].split(",");
    		           					if (returnSubArray[4] != null) SchoolArray[i] = java.net.URLDecoder.decode(returnSubArray[4],"utf-8");//activity_title
    		           				}
    		           			}
    	            	    } 
    	            	    catch (Exception e){;} } }.start();
    	            	    // -2 makes the Register check reject the form until a sub-item is
    	            	    // picked in the area dialog.
    	            	    CurrentSubSelectNum = -2;
    	            	}
    	            	else
    	            	{
    	            		// No sub-items: -1 passes the Register check without an area choice.
    	            		SchoolArray = null; 
    	            		CurrentSubSelectNum = -1;
    	            	}
    	            	CurrentSelectNum = item;
    	            	// A previous area choice belonged to the previously selected entry, so it
    	            	// is cleared.
    	            	EditText_Area1.setText("");
    	            	// Dismissal goes through the handler as message 0 rather than a direct
    	            	// call on the dialog.
    	            	Message msg = new Message();
                        msg.what = 0;
                        registerInfoHandler.sendMessage(msg);
                    }
                });
                alert = builder.create();
                alert.show();
            	}
            }
        });

		EditText_Area1.setOnClickListener(new View.OnClickListener() {
            AlertDialog alert;
            Handler registerInfoHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 0:
                        alert.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            };
            
            public void onClick(View v) {
            	// No entry chosen yet only shows a toast. Otherwise the dialog opens only when the
            	// list is loaded, the sub-item list has arrived, and the chosen entry has
            	// sub-items; in every other case the tap does nothing.
            	if (EditText_HuoDong.getText().toString().compareTo("")==0)
            	{
        			Toast.makeText(TabWidgetDaSai.this,"请先选择要参加的活动",Toast.LENGTH_LONG).show();
            	}
            	else if ((true == Button_Register.isEnabled())&&(null != SchoolArray)&&(CurrentSelectNum >= 0)&&(HuoDongArraySubLen[CurrentSelectNum] > 0))
            	{
    	            AlertDialog.Builder builder = new AlertDialog.Builder(TabWidgetDaSai.this);
    	            builder.setTitle("选择活动");
    	            builder.setSingleChoiceItems(SchoolArray, -1, new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int item) {
    	            	EditText_Area1.setText(SchoolArray[item]);
    	            	// Replaces the -2 sentinel with the real index, which is what lets
    	            	// Register pass.
    	            	CurrentSubSelectNum = item;
    	            	Message msg = new Message();
                        msg.what = 0;
                        registerInfoHandler.sendMessage(msg);
                    }
                });
                alert = builder.create();
                alert.show();
            	}
            }
        });

		Button_Back = (Button)findViewById(R.id.Button_Back);
		// The pressed look is set on ACTION_DOWN and undone on ACTION_UP. Returning false leaves
		// the event for the view's normal handling.
		Button_Back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN和ACTION_UP不一定成对出现 ACTION_MOVE可能只有1次或10次
					Button_Back.setBackgroundResource(R.drawable.button2);
					Button_Back.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				{
					Button_Back.setBackgroundResource(R.drawable.button1);
					Button_Back.setTextColor(Color.WHITE);
		    		MUtils.activateTab(TabWidgetDaSai.this, R.id.tab5);
				}
				break;
				default:break;
				}
				return false;
			}
		});

		Button_Jump = (Button)findViewById(R.id.Button_Jump);
		Button_Jump.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN和ACTION_UP不一定成对出现 ACTION_MOVE可能只有1次或10次
					Button_Jump.setBackgroundResource(R.drawable.button2);
					Button_Jump.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				{
					Button_Jump.setBackgroundResource(R.drawable.button1);
					Button_Jump.setTextColor(Color.WHITE);
					// Restarts the timeout count before leaving for tab1; the polling thread keeps
					// running.
					nOverTime = 0;
		    		MUtils.activateTab(TabWidgetDaSai.this, R.id.tab1);
				}
				break;
				default:break;
				}
				return false;
			}
		});
		
		Button_Register.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN和ACTION_UP不一定成对出现 ACTION_MOVE可能只有1次或10次
					Button_Register.setBackgroundResource(R.drawable.button2);
					Button_Register.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					{
					Button_Register.setBackgroundResource(R.drawable.button1);
					Button_Register.setTextColor(Color.WHITE);
					
					String strHuoDong = EditText_HuoDong.getText().toString();
					String strName = EditText_Name.getText().toString();
					String strXueHao = EditText_XueHao.getText().toString();
					String strMobile = EditText_Mobile.getText().toString();
					String strArea1 = EditText_Area1.getText().toString();
					String strCode = EditText_Code.getText().toString().trim();
					
					boolean isAllRight = false;
					
			    	// An entry with a non-blank code needs an exact match with the trimmed input.
			    	// With no entry chosen, this falls to the else branch, but the test below
			    	// still rejects it.
			    	if (CurrentSelectNum != -1 && HuoDongArrayNeedCode[CurrentSelectNum].trim().length() > 0)
			    	{
			    		if (true == strCode.equals(HuoDongArrayNeedCode[CurrentSelectNum].trim()))
			    			isAllRight = true;
			    	}
			    	else
			    	{
			    		isAllRight = true;
			    	}
					
					// Every condition must hold, or the tap does nothing with no message. Example:
					// a 16-character XueHao fails because only 15 or 18 is accepted after
					// trimming. A mobile number must be exactly 11 characters after trimming.
					if ((true == isAllRight)&&(CurrentSelectNum != -1)&&(CurrentSubSelectNum != -2)&&(strHuoDong.length() > 0) && strName.trim().length() > 0 && (strMobile.trim().length() == 11)&&(strXueHao.trim().length()>0)&&((strXueHao.trim().length()==15)||(strXueHao.trim().length()==18)))
					{
						if ((HuoDongArraySubLen[CurrentSelectNum] > 0)&&(CurrentSubSelectNum < 0))
						{
		        			Toast.makeText(TabWidgetDaSai.this,"请选择您所在的学校地区",Toast.LENGTH_LONG).show();
						}
						else
						{
						// Disabling blocks a second submit and makes the polling thread count
						// toward the timeout. Clearing the status and the counter means only this
						// attempt's outcome is seen.
						Button_Register.setEnabled(false);
						KaraokeLib.setRegisterStatus(0);
						nOverTime = 0;
						String Province = "其他";
						String Town = "其他";
						int nSex = 0;
						int nAge = 7;
						String Nickname = "K客";
						String User = String.format("guestCanSai@www.songcontest.example@%s", TabWidget5.Uid);
						String Password = "123456";
						SharedPreferences.Editor ed = prefs.edit();
						// The choice is saved before registering; commit writes synchronously.
						// CanSaiSubNum stores -1 when the entry has no sub-items.
						ed.putString("CanSaiNum",HuoDongArrayNum[CurrentSelectNum]);
						ed.putString("CanSaiSubNum",String.format("%d",CurrentSubSelectNum));
						ed.putString("CanSaiName",strName);
						ed.putString("CanSaiXueHao",strXueHao);
						ed.putString("CanSaiMobile",strMobile);
						ed.commit();
						// Uses fixed profile values plus the form's entry choice. The outcome is
						// not returned here but read later through KaraokeLib.getRegisterStatus by
						// the polling thread.
						KaraokeLib.userRegister(HappyKTVMActivity.m_la,HappyKTVMActivity.m_lo, nSex, nAge, TabWidget5.Uid, User, Password, Nickname, Province+"-"+Town);
                        }
					}
					}
					break;
				default:break;
				}
				return false;
			}
		});
	}
	public void FinishActivity()
	{
	}

	/**
	 * The polling thread cannot touch views, so each code is wrapped in a Message and handled by
	 * mHandler on the UI thread.
	 */
	public void ControlUART(int n)
	{
		try{
		Message msg = new Message();
		msg.what = n;
		mHandler.sendMessage(msg);
		}catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Switches to tab5 instead of the default behaviour of finishing the Activity.
	 */
	public void onBackPressed()
	{
		MUtils.activateTab(this, R.id.tab5);
	}

	protected void onPause() {
	    super.onPause();
	}

	protected void onDestroy() {
		// The polling loop sees this at its next check, which may be up to 2 s later while it
		// sleeps.
		ThreadExit = 1;
	    super.onDestroy();
	}
}
