/*
 * Runs a landscape registration screen: the user fills in e-mail, password, nickname, sex,
 * province, town, age and an optional referral ID, and the Register button validates these fields
 * and passes them to KaraokeLib.userRegister. A background poller, started from onResume, reads
 * KaraokeLib.getRegisterStatus and reports what it sees by posting message codes through
 * ControlUART to mHandler, which shows the dialogs on the main thread. Code 1 ends polling with a
 * welcome dialog. Code 2 shows an e-mail-taken dialog that re-enables the buttons. Code 3 ends
 * polling after five passes go by while Register is disabled. onPause and onStop set ThreadExit so
 * the poller stops, and the image and the Sina button open a two-item login list whose choices
 * post codes 4 and 5.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabWidget2 extends Activity implements MyListener {
	private final static String TAG = "HappyKTV2";
	/**
	 * Passed unchanged as the Uid argument of KaraokeLib.userRegister. It is static, so every
	 * instance of this activity shares it, and it starts empty.
	 */
	static String Uid = "";

	/**
	 * Counts poller passes in which the status was not 2 while Register was disabled; at 5 the
	 * poller posts code 3. Taps on the image, Sina or Jump reset it to 0, and so does a Register
	 * tap that passes validation.
	 */
	int nOverTime;

	/**
	 * Set in onCreate from the tabwidget_4 layout and used as the content view of alertWebDialog.
	 */
	private View layout2 = null;
	private AlertDialog alertWebDialog = null;

	/**
	 * Id given to showDialog by the image and Sina listeners; onCreateDialog builds a dialog only
	 * for this id.
	 */
	private final int ICON_LIST_DIALOG = 1;
	/**
	 * Icons for the login list in row order; the array's length sets the adapter's row count, so
	 * row 0 maps to code 4 and row 1 to code 5 in onCreateDialog.
	 */
	private int[] imgIds = { R.drawable.sina, R.drawable.qq};

	/**
	 * Created with the no-argument Handler constructor during field initialization, so it binds to
	 * the looper of the thread that constructs the activity, the main thread. The poller therefore
	 * routes every result here through ControlUART instead of touching views from its own thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Logs the code, then shows the dialog for it; any exception thrown while building or
			// showing a dialog is printed and swallowed, so the handler keeps processing later
			// messages.
			BaseHelper.log("TAB2",
					String.format("handleMessage == %d", msg.what));
			try {
				switch (msg.what) {
				// Code 1 is posted when the native status reads 1.
				case 1:
					// Welcome dialog. Its button copies TabWidget5.IDTuiJian into this instance's
					// IDTuiJian, replacing any value parsed from the referral field, and then
					// switches to tab1.
					new AlertDialog.Builder(TabWidget2.this)
							.setTitle(R.string.app_name)
							.setMessage("欢迎加入51卡拉PK!")
							.setPositiveButton("去K歌啦!",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											IDTuiJian = TabWidget5.IDTuiJian;
											MUtils.activateTab(
													TabWidget2.this,
													R.id.tab1);
										}
									}).show();
					break;
				// Code 2 means the e-mail is already registered. The buttons stay disabled until
				// the user presses this dialog's button, so no second Register request can be sent
				// while the dialog is up.
				case 2:
					new AlertDialog.Builder(TabWidget2.this)
							.setTitle(R.string.app_name)
							.setMessage("该邮箱已经被注册,请使用其他的邮箱！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Re-enabling Button_Register also halts the poller's
											// timeout count, which only advances while that button
											// is disabled.
											imageView1.setEnabled(true);
											Button_Sina.setEnabled(true);
											Button_Register.setEnabled(true);
											Button_Back.setEnabled(true);
										}
									}).show();

					break;
				case 3:
					// Timeout dialog. It leaves the buttons disabled and moves to tab1 instead of
					// letting the user retry here.
					new AlertDialog.Builder(TabWidget2.this)
							.setTitle(R.string.app_name)
							.setMessage("服务器超时，注册不成功，继续体验51卡拉PK!")
							.setPositiveButton("先去K歌啦!",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											MUtils.activateTab(
													TabWidget2.this,
													R.id.tab1);
										}
									}).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 
	 * 用户注册帐号
	 */
	String User = "";
	/**
	 * Copies of the form fields, refreshed from the EditTexts on each Register tap just before
	 * validation.
	 */
	String Password = "";
	String PasswordRepeat = "";
	String Nickname = "";
	/**
	 * Public static, so each run of onCreate replaces the reference and other classes can reach
	 * these fields through the class name.
	 */
	public static EditText EditText_Nickname;
	public static EditText EditText_TuiJian;
	/**
	 * Set on each Register tap from the male radio button: "男" with nSex 1, otherwise "女" with
	 * nSex 2.
	 */
	String Sex = "";
	int nSex = 0;
	String Province = "";
	String Town = "";
	String Age = "";
	/**
	 * Position of the chosen entry in R.array.age. It starts at 7 and keeps that value if the age
	 * picker is never used.
	 */
	int nAge = 7;
	String checkNumber = "";
	String masterPassword = "";
	/**
	 * Status value from the latest poller read; onCreate sets it to 0 before the poller is built.
	 */
	int ThreadStatus = 0;
	/**
	 * Set to 1 by onPause and onStop, so the poller ends at its next pass. onResume clears it and
	 * starts a new poller if none is running and no result has ended polling.
	 */
	int ThreadExit = 0;
	/**
	 * The polling loop, held as a Thread object but only used as the Runnable of mPollerThread. A
	 * Thread can be started only once, so onResume wraps it in a new Thread for each restart.
	 */
	Thread mPoller;
	/**
	 * Thread that runs mPoller; onResume checks isAlive on it so that two pollers never run at the
	 * same time.
	 */
	Thread mPollerThread;
	/**
	 * Set by the poller after it posts a final result, code 1 or 3. It is volatile so that
	 * onResume, on the main thread, sees the write and does not restart polling.
	 */
	volatile boolean mPollerDone = false;

	/**
	 * When it is 1, onCreate shows the referral field and its label; onCreate itself sets it to 0
	 * before that check.
	 */
	int nTuiJian = 0;
	/**
	 * Referral ID sent nowhere in this file. The Register tap parses it from the field, and the
	 * welcome dialog's button overwrites it from TabWidget5.
	 */
	int IDTuiJian = 0;

	/**
	 * Found in onCreate. Register and Back are disabled while a request is pending, and the code 2
	 * dialog re-enables them along with imageView1 and Button_Sina.
	 */
	ImageView imageView1, imageView2;
	Button Button_Sina, Button_Register, Button_Back, Button_Jump, Button_QQ;

	/**
	 * Back is honoured only while Register is enabled, so it is ignored while a request is
	 * pending. It moves to tab5 and does not call super, so the activity is never finished from
	 * here.
	 */
	@Override
	public void onBackPressed() {
		if (Button_Register.isEnabled() == true) {
			MUtils.activateTab(TabWidget2.this, R.id.tab5);
		}
	}

	@Override
	protected void onPause() {
		ThreadExit = 1;
		super.onPause();
	}

	@Override
	protected void onStop() {
		ThreadExit = 1;
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the check below. If the old poller is still alive, for example still
		// sleeping after a quick pause and resume, it sees 0 and keeps looping, and no second
		// thread is started.
		ThreadExit = 0;
		// A new thread starts only when no final result has been posted and no poller thread
		// exists or the previous one has died.
		if (!mPollerDone && (mPollerThread == null || !mPollerThread.isAlive())) {
			mPollerThread = new Thread(mPoller);
			mPollerThread.start();
		}
	}

	/**
	 * Forces landscape, picks a layout by screen width, wires the form's pickers and buttons, and
	 * builds the poller that onResume starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests landscape only when a different orientation is currently requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Only the screen width in pixels is used to choose the layout further down.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int myWidth = dm.widthPixels;
		int myHeight = dm.heightPixels;

		nTuiJian = 0;
		// Writes status 0 before the poller is built. The loop acts only on 1 and 2; any other
		// value means keep waiting.
		KaraokeLib.setRegisterStatus(0);
		ThreadStatus = 0;
		mPoller = new Thread() {
			public void run() {
				try {
					BaseHelper.log("Tab2", "111111");
					// On each pass the loop reads the status once and acts on it. Only the waiting
					// branch sleeps, so a status of 2 is followed at once by another read.
					while (ThreadExit != 1) {
						ThreadStatus = KaraokeLib.getRegisterStatus();
						if (ThreadStatus == 1) {
							BaseHelper.log("Tab2", "ctrl 1");
							// Posts the welcome dialog and ends polling for good; mPollerDone
							// keeps onResume from restarting it.
							ControlUART(1);
							mPollerDone = true;
							break;
						} else if (ThreadStatus == 2) {
							BaseHelper.log("Tab2", "ctrl 2");
							ControlUART(2);
							KaraokeLib.setRegisterStatus(0);
						} else {
							// Any other status waits 2000 ms before the next pass.
							BaseHelper.log("Tab2", "ctrl 3");
							sleep(2000);
						}

						// Example of the timeout count: a valid Register tap zeroes nOverTime and
						// disables the button. If the status stays 0, passes end after about 2, 4,
						// 6, 8 and 10 seconds, and the fifth pass raises nOverTime to 5.
						if ((ThreadStatus != 2)
								&& (Button_Register.isEnabled() == false)) {
							nOverTime += 1;
							// On timeout this posts code 3, the timeout dialog, and ends the
							// poller.
							if (nOverTime == 5) {
								ControlUART(3);
								mPollerDone = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					// An InterruptedException from sleep, or any other exception, ends the poller
					// after printing the trace. mPollerDone stays false, so the next onResume
					// starts a new poller.
					e.printStackTrace();
				}
			}
		};

		/**
		 * web login
		 */
		BaseHelper.log(TAG, "web123");
		BaseHelper.log(TAG, "web123456");
		// Inflates tabwidget_4 into layout2 and wraps it in alertWebDialog; the dialog is only
		// created here, not shown.
		LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		BaseHelper.log(TAG, "web1");
		layout2 = inflater2.inflate(R.layout.tabwidget_4,
				(ViewGroup) findViewById(R.id.layout_web));
		BaseHelper.log(TAG, "web2");
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		BaseHelper.log(TAG, "web3");

		builder2.setView(layout2);
		BaseHelper.log(TAG, "web4");
		alertWebDialog = builder2.create();
		BaseHelper.log(TAG, "web5");

		// A screen 1280 pixels wide gets register_high, and one 800 pixels wide gets register_low.
		// Both layouts must define every view id looked up below.
		if (myWidth >= 1024) {
			setContentView(R.layout.register_high);
		} else {
			setContentView(R.layout.register_low);
		}
		// The listeners below capture these final locals, so they all read and write the same
		// field views.
		final EditText EditText_User = (EditText) findViewById(R.id.editText_User);
		final EditText EditText_Password = (EditText) findViewById(R.id.editText_Password);
		final EditText EditText_PasswordRepeat = (EditText) findViewById(R.id.editText_Passwordrepeat);
		final EditText EditText_Province = (EditText) findViewById(R.id.editText_province);
		final EditText EditText_Town = (EditText) findViewById(R.id.editText_town);
		final EditText EditText_Age = (EditText) findViewById(R.id.editText_Age);
		EditText_Nickname = (EditText) findViewById(R.id.editText_Nickname);
		EditText_TuiJian = (EditText) findViewById(R.id.editText_TuiJian);
		TextView textView_TuiJian = (TextView) findViewById(R.id.textView_Tuijian);

		// Shows the referral field and its label only when nTuiJian is 1; otherwise they keep the
		// visibility the layout gives them.
		if (nTuiJian == 1) {
			EditText_TuiJian.setVisibility(View.VISIBLE);
			textView_TuiJian.setVisibility(View.VISIBLE);
			BaseHelper.log("Tab2", "TuiJian");
		}
		final RadioButton radioButton_Male = (RadioButton) findViewById(R.id.radio_male);

		// Male is preselected, so Register reports 男 and nSex 1 unless the other radio button is
		// chosen.
		radioButton_Male.setChecked(true);

		// Each picker listener has its own alert and registerInfoHandler fields. Choosing an item
		// writes the text and posts message 0x00, and the handler dismisses alert after the click
		// callback has returned.
		EditText_Province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the town first because the town list depends on the province; otherwise a
				// town from the previous province would stay in the field.
				EditText_Town.setText("");
				final String[] provinceArray = getResources().getStringArray(
						R.array.Province);
				// 创建提示框
				android.content.DialogInterface.OnClickListener OkOnClickListener = new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The item index points into the same array that was passed to
						// setSingleChoiceItems, so it selects the name that was shown.
						EditText_Province.setText(provinceArray[item]);
						Message msg = new Message();
						msg.what = 0x00;// 仅仅是消失的功能
						registerInfoHandler.sendMessage(msg);
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabWidget2.this);
				builder.setTitle("选择省份");
				// Passing -1 shows the list with no entry preselected.
				builder.setSingleChoiceItems(provinceArray, -1, OkOnClickListener);
				alert = builder.create();
				alert.show();

			}

			// Refers to the dialog from the latest click, and message 0x00 dismisses that dialog.
			private AlertDialog alert;
			// Constructed with the listener on the main thread, so the dismiss runs on the main
			// thread.
			Handler registerInfoHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0x00: {
						alert.dismiss();
						break;
					}
					default:
						break;
					}
				}
			};

		});
		EditText_Town.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty province shows a toast instead of the picker, because getTownArray
				// works from the exact province text.
				if (EditText_Province.getText().toString().compareTo("") == 0) {
					Toast.makeText(TabWidget2.this, "请先选择省份",
							Toast.LENGTH_SHORT).show();
				} else {
					// The list is rebuilt from the current province text on every click.
					final String[] townArray = getTownArray(EditText_Province
							.getText().toString());
					// 创建提示框
					android.content.DialogInterface.OnClickListener OkOnClickListener = new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							EditText_Town.setText(townArray[item]);
							Message msg = new Message();
							msg.what = 0x00;// 仅仅是消失的功能
							registerInfoHandler.sendMessage(msg);
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TabWidget2.this);
					builder.setTitle("选择城市");
					builder.setSingleChoiceItems(townArray, -1,
							OkOnClickListener);
					alert = builder.create();
					alert.show();

				}
			}

			private AlertDialog alert;
			Handler registerInfoHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0x00: {
						alert.dismiss();
						break;
					}
					default:
						break;
					}
				}
			};

			// Compares the province name exactly against a fixed chain; for example, 海南 yields six
			// entries starting with 海口市 and 澳门 yields one. Any name not in the chain returns null.
			private String[] getTownArray(String sProvince) {
				String[] sArray = null;
				if (sProvince.compareTo("北京") == 0) {
					sArray = new String[] { "东城区", "西城区", "崇文区", "宣武区", "朝阳区",
							"海淀区", "丰台区", "石景山区", "房山区", "通州区", "顺义区", "门头沟区",
							"昌平区", "大兴区", "怀柔区", "平谷区", "密云县", "延庆县" };
				} else if (sProvince.compareTo("上海") == 0) {
					sArray = new String[] { "黄浦区", "卢湾区", "徐汇区", "长宁区", "静安区",
							"普陀区", "闸北区", "虹口区", "杨浦区", "宝山区", "闵行区", "嘉定区",
							"浦东新区", "金山区", "松江区", "青浦区", "南汇区", "奉贤区", "崇明县" };
				} else if (sProvince.compareTo("天津") == 0) {
					sArray = new String[] { "和平区", "河东区", "河西区", "南开区", "河北区",
							"红桥区", "塘沽区", "汉沽区", "大港区", "东丽区", "西青区", "津南区",
							"北辰区", "武清区", "宝坻区", "宁河县", "静海县", "蓟县", };
				} else if (sProvince.compareTo("重庆") == 0) {
					sArray = new String[] { "渝中区", "大渡口区", "江北区", "沙坪坝区", "九龙坡区",
							"南岸区", "北碚区", "万盛区", "双桥区", "渝北区", "巴南区", "万县区",
							"涪陵区", "永川市", "合川市", "江津市", "南川市", "长寿县", "綦江县",
							"潼南县", "荣昌县", "壁山县", "大足县", "铜梁县", "梁平县", "城口县",
							"垫江县", "武隆县", "丰都县", "忠 县", "开 县", "云阳县", "青龙镇青龙嘴",
							"奉节县", "巫山县", "巫溪县", "南宾镇", "中和镇", "钟多镇", "联合镇",
							"汉葭镇" };
				} else if (sProvince.compareTo("河北") == 0) {
					sArray = new String[] { "石家庄市", "唐山市", "秦皇岛市", "邯郸市", "邢台市",
							"保定市", "张家口市", "承德市", "沧州市", "廊坊市", "衡水市" };
				} else if (sProvince.compareTo("山西") == 0) {
					sArray = new String[] { "太原市", "大同市", "阳泉市", "长治市", "晋城市",
							"朔州市", "晋中市", "运城市", "忻州市", "临汾市", "吕梁市" };
				} else if (sProvince.compareTo("辽宁") == 0) {
					sArray = new String[] { "沈阳市", "大连市", "鞍山市", "抚顺市", "本溪市",
							"丹东市", "锦州市", "营口市", "阜新市", "辽阳市", "盘锦市", "铁岭市",
							"朝阳市", "葫芦岛市" };
				} else if (sProvince.compareTo("吉林") == 0) {
					sArray = new String[] { "长春市", "吉林市", "四平市", "辽源市", "通化市",
							"白山市", "松原市", "白城市", "延边朝鲜族自治州" };
				} else if (sProvince.compareTo("河南") == 0) {
					sArray = new String[] { "郑州市", "开封市", "洛阳市", "平顶山市", "安阳市",
							"鹤壁市", "新乡市", "焦作市", "濮阳市", "许昌市", "漯河市",
							"三门峡市", "南阳市", "商丘市", "信阳市", "周口市", "驻马店市",
							"济源市" };
				} else if (sProvince.compareTo("浙江") == 0) {
					sArray = new String[] { "杭州市", "宁波市", "温州市", "嘉兴市", "湖州市",
							"绍兴市", "金华市", "衢州市", "舟山市", "台州市", "丽水市" };
				} else if (sProvince.compareTo("江苏") == 0) {
					sArray = new String[] { "南京市", "无锡市", "徐州市", "常州市", "苏州市",
							"南通市", "连云港市", "淮安市", "盐城市", "扬州市", "镇江市",
							"泰州市", "宿迁市" };
				} else if (sProvince.compareTo("安徽") == 0) {
					sArray = new String[] { "合肥市", "芜湖市", "蚌埠市", "淮南市", "马鞍山市",
							"淮北市", "铜陵市", "安庆市", "黄山市", "滁州市", "阜阳市",
							"宿州市", "巢湖市", "六安市", "亳州市", "池州市", "宣城市" };
				} else if (sProvince.compareTo("福建") == 0) {
					sArray = new String[] { "福州市", "厦门市", "莆田市", "三明市", "泉州市",
							"漳州市", "南平市", "龙岩市", "宁德市" };
				} else if (sProvince.compareTo("江西") == 0) {
					sArray = new String[] { "南昌市", "景德镇市", "萍乡市", "九江市", "新余市",
							"鹰潭市", "赣州市", "吉安市", "宜春市", "抚州市", "上饶市" };
				} else if (sProvince.compareTo("山东") == 0) {
					sArray = new String[] { "济南市", "青岛市", "淄博市", "枣庄市", "东营市",
							"烟台市", "潍坊市", "威海市", "济宁市", "泰安市", "日照市",
							"莱芜市", "临沂市", "德州市", "聊城市", "滨州市", "菏泽市" };
				} else if (sProvince.compareTo("湖北") == 0) {
					sArray = new String[] { "武汉市", "黄石市", "襄樊市", "十堰市", "荆州市",
							"宜昌市", "荆门市", "鄂州市", "孝感市", "黄冈市", "咸宁市",
							"随州市", "恩施州", "仙桃市", "潜江市", "天门市", "神农架林区" };
				} else if (sProvince.compareTo("湖南") == 0) {
					sArray = new String[] { "长沙市", "株洲市", "湘潭市", "衡阳市", "邵阳市",
							"岳阳市", "常德市", "张家界市", "益阳市", "郴州市", "永州市",
							"怀化市", "娄底市", "湘西州" };
				} else if (sProvince.compareTo("广东") == 0) {
					sArray = new String[] { "广州市", "深圳市", "珠海市", "汕头市", "韶关市",
							"佛山市", "江门市", "湛江市", "茂名市", "肇庆市", "惠州市",
							"梅州市", "汕尾市", "河源市", "阳江市", "清远市", "东莞市",
							"中山市", "潮州市", "揭阳市", "云浮市" };
				} else if (sProvince.compareTo("海南") == 0) {
					sArray = new String[] { "海口市", "龙华区", "秀英区", "琼山区", "美兰区",
							"三亚市" };
				} else if (sProvince.compareTo("四川") == 0) {
					sArray = new String[] { "成都市", "自贡市", "攀枝花市", "泸州市", "德阳市",
							"绵阳市", "广元市", "遂宁市", "内江市", "乐山市", "南充市",
							"宜宾市", "广安市", "达州市", "眉山市", "雅安市", "巴中市",
							"资阳市", "阿坝州", "甘孜州", "凉山州" };
				} else if (sProvince.compareTo("贵州") == 0) {
					sArray = new String[] { "贵阳市", "六盘水市", "遵义市", "安顺市", "铜仁地区",
							"毕节地区", "黔西南州", "黔东南州", "黔南州" };
				} else if (sProvince.compareTo("云南") == 0) {
					sArray = new String[] { "昆明市", "大理市", "曲靖市", "玉溪市", "昭通市",
							"楚雄市", "红河市", "文山市", "思茅市", "西双版纳市", "保山市",
							"德宏市", "丽江市", "怒江市", "迪庆市", "临沧市" };
				} else if (sProvince.compareTo("陕西") == 0) {
					sArray = new String[] { "西安市", "铜川市", "宝鸡市", "咸阳市", "渭南市",
							"延安市", "汉中市", "榆林市", "安康市", "商洛市" };
				} else if (sProvince.compareTo("甘肃") == 0) {
					sArray = new String[] { "兰州市", "嘉峪关市", "金昌市", "白银市", "天水市",
							"武威市", "张掖市", "平凉市", "酒泉市", "庆阳市", "定西市",
							"陇南市", "临夏州", "甘南州" };
				} else if (sProvince.compareTo("青海") == 0) {
					sArray = new String[] { "西宁市", "海东地区", "海北州", "黄南州", "海南州",
							"果洛州", "玉树州", "海西州" };
				} else if (sProvince.compareTo("黑龙江") == 0) {
					sArray = new String[] { "哈尔滨市", "齐齐哈尔市", "鸡西市", "鹤岗市", "双鸭山市",
							"大庆市", "伊春市", "佳木斯市", "七台河市", "牡丹江市", "黑河市",
							"绥化市", "大兴安岭地区" };
				} else if (sProvince.compareTo("内蒙古") == 0) {
					sArray = new String[] { "呼和浩特市", "包头市", "乌海市", "赤峰市", "通辽市",
							"鄂尔多斯市", "呼伦贝尔市", "巴彦淖尔市", "乌兰察布市", "兴安盟",
							"锡林郭勒盟", "阿拉善盟" };
				} else if (sProvince.compareTo("广西") == 0) {
					sArray = new String[] { "南宁市", "柳州市", "桂林市", "梧州市", "北海市",
							"防城港市", "钦州市", "贵港市", "玉林市", "百色市", "贺州市",
							"河池市", "来宾市", "崇左市" };
				} else if (sProvince.compareTo("西藏") == 0) {
					sArray = new String[] { "拉萨市", "昌都地区", "山南地区", "日喀则地区",
							"那曲地区", "阿里地区", "林芝地区" };
				} else if (sProvince.compareTo("宁夏") == 0) {
					sArray = new String[] { "银川市", "石嘴山市", "吴忠市", "固原市", "中卫市" };
				} else if (sProvince.compareTo("新疆") == 0) {
					sArray = new String[] { "乌鲁木齐市", "克拉玛依市", "吐鲁番地区", "哈密地区",
							"和田地区", "阿克苏地区", "喀什地区", "克孜勒苏柯尔克孜自治州",
							"巴音郭楞蒙古自治州", "昌吉回族自治州", "博尔塔拉蒙古自治州",
							"伊犁哈萨克自治州", "塔城地区", "阿勒泰地区", "石河子市", "阿拉尔市",
							"图木舒克市", "五家渠市" };
				} else if (sProvince.compareTo("台湾") == 0) {
					sArray = new String[] { "台北市", "高雄市", "基隆市", "台中市", "台南市",
							"新竹市", "嘉义市", "台北县", "宜兰县", "桃园县", "新竹县",
							"苗栗县", "台中县", "彰化县", "南投县", "云林县", "嘉义县",
							"台南县", "高雄县", "屏东县", "澎湖县", "台东县", "花莲县", };
				} else if (sProvince.compareTo("香港") == 0) {
					sArray = new String[] { "中西区", "东区", "九龙城区", "观塘区", "南区",
							"深水埗区", "黄大仙区", "湾仔区", "油尖旺区", "离岛区", "葵青区",
							"北区", "西贡区", "沙田区", "屯门区", "大埔区", "荃湾区",
							"元朗区" };
				} else if (sProvince.compareTo("澳门") == 0) {
					sArray = new String[] { "澳门地区" };
				} else if (sProvince.compareTo("其它") == 0) {
					sArray = new String[] { "其它地区" };
				}
				return sArray;
			}
		});
		// Age picker, built the same way as the province picker, but it also records the chosen
		// position.
		EditText_Age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String[] ageArray = getResources().getStringArray(
						R.array.age);
				// 创建提示框
				android.content.DialogInterface.OnClickListener OkOnClickListener = new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						EditText_Age.setText(ageArray[item]);
						// Stores the position, not the text: picking the third entry sets nAge to
						// 2, and that number is what userRegister receives.
						nAge = item;
						Message msg = new Message();
						msg.what = 0x00;// 仅仅是消失的功能
						registerInfoHandler.sendMessage(msg);
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabWidget2.this);
				builder.setTitle("选择年龄段");
				builder.setSingleChoiceItems(ageArray, -1, OkOnClickListener);
				alert = builder.create();
				alert.show();
			}

			private AlertDialog alert;
			Handler registerInfoHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0x00: {
						alert.dismiss();
						break;
					}
					default:
						break;
					}
				}
			};
		});
		// Releasing a touch on the image resets the timeout counter and opens the login list
		// dialog.
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					nOverTime = 0;
					showDialog(ICON_LIST_DIALOG);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		// Swaps to button2 with black text while pressed and back to button1 with white text on
		// release; the release also opens the same login list as the image.
		Button_Sina = (Button) findViewById(R.id.Button_sina);
		Button_Sina.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Button_Sina.setBackgroundResource(R.drawable.button2);
					Button_Sina.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:

					Button_Sina.setBackgroundResource(R.drawable.button1);
					Button_Sina.setTextColor(Color.WHITE);
					nOverTime = 0;
					showDialog(ICON_LIST_DIALOG);
					break;
				}
				return false;
			}
		});
		
		// On release, goes to tab5 like onBackPressed does, but without checking whether Register
		// is enabled.
		Button_Back = (Button) findViewById(R.id.Button_Back);
		Button_Back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Button_Back.setBackgroundResource(R.drawable.button2);
					Button_Back.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:
					Button_Back.setBackgroundResource(R.drawable.button1);
					Button_Back.setTextColor(Color.WHITE);
					MUtils.activateTab(TabWidget2.this, R.id.tab5);
					break;
				}
				return false;
			}
		});
		// On release, resets the timeout counter and moves to tab1 without registering.
		Button_Jump = (Button) findViewById(R.id.Button_Jump);
		Button_Jump.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Button_Jump.setBackgroundResource(R.drawable.button2);
					Button_Jump.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:
					Button_Jump.setBackgroundResource(R.drawable.button1);
					Button_Jump.setTextColor(Color.WHITE);

					nOverTime = 0;
					MUtils.activateTab(TabWidget2.this, R.id.tab1);
					break;
				}
				return false;
			}

		});
		// Gives the same pressed look as the other buttons; on release it gathers the form,
		// validates it and, if every check passes, sends the registration.
		Button_Register = (Button) findViewById(R.id.Button_GotoRegister);
		Button_Register.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Button_Register.setBackgroundResource(R.drawable.button2);
					Button_Register.setTextColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_UP:
					Button_Register.setBackgroundResource(R.drawable.button1);
					Button_Register.setTextColor(Color.WHITE);

					User = EditText_User.getText().toString();
					Password = EditText_Password.getText().toString();
					PasswordRepeat = EditText_PasswordRepeat.getText()
							.toString();
					Nickname = EditText_Nickname.getText().toString();
					// Looks the radio button up again at tap time: male checked gives 男 and 1,
					// anything else gives 女 and 2.
					RadioButton radioButton_Male = (RadioButton) findViewById(R.id.radio_male);
					if (radioButton_Male.isChecked()) {
						Sex = "男";
						nSex = 1;
					} else {
						Sex = "女";
						nSex = 2;
					}
					BaseHelper.log("Tab2",
							String.format("%s, %d", Sex, nSex));
					Province = EditText_Province.getText().toString();
					Town = EditText_Town.getText().toString();
					Age = EditText_Age.getText().toString();

					// Only a non-blank referral field is parsed. Integer.parseInt needs plain
					// digits on the untrimmed text, so "123" gives 123 and anything else throws
					// NumberFormatException out of onTouch.
					if (EditText_TuiJian.getText().toString().trim().length() > 0) {
						IDTuiJian = Integer.parseInt(EditText_TuiJian.getText()
								.toString());
					}
					Pattern p = Pattern
							.compile("^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
					Matcher mc = p.matcher(User);
					// The checks run in order and only the first failing one shows a toast;
					// nothing is sent unless all of them pass.
					if (mc.matches() != true) {
						Toast.makeText(TabWidget2.this,
								"请输入您的邮箱地址，欢迎登陆www.ktv-app.example",
								Toast.LENGTH_SHORT).show();
					} else if ((Password.length() < 6) || (Password.length() > 14))
					{
						Toast.makeText(TabWidget2.this, "密码长度不符，请输入6-14位字符",
								Toast.LENGTH_SHORT).show();
					} 
					else if (Password.compareTo(PasswordRepeat) != 0)
					{
						Toast.makeText(TabWidget2.this, "两次输入的密码不一致，请重新输入",
								Toast.LENGTH_SHORT).show();
					}
					else if ((Nickname.compareTo("") == 0)
							|| (Nickname.compareTo(getString(R.string.NicknameToast)) == 0)) {
						Toast.makeText(TabWidget2.this, "请输入昵称",
								Toast.LENGTH_SHORT).show();
					}
					else {
						// The log line writes six asterisks where the password would go. It joins
						// province and town without the separator that the request uses.
						BaseHelper.log("Register",	String.format("%d, %d, %d, %d, %s,%s,%s,%s",
										HappyKTVMActivity.m_la, HappyKTVMActivity.m_lo, nSex, nAge, User,
												"******", Nickname, Province+Town));
						// Zeroing the counter and disabling Register together arm the poller's
						// timeout: counting starts from this tap. Disabling the buttons also
						// blocks repeat requests and the Back key until a result arrives.
						nOverTime = 0;
						
						Button_Register.setEnabled(false);
						Button_Back.setEnabled(false);
						// Location comes from HappyKTVMActivity.m_la and m_lo. The area is sent as
						// province, a hyphen, then town, for example 北京-海淀区, and the age is sent
						// as the picker position.
						KaraokeLib.userRegister(HappyKTVMActivity.m_la, HappyKTVMActivity.m_lo, nSex,
								nAge, Uid, User, Password, Nickname, Province
										+ "-" + Town);
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The body is empty, so calling this has no effect.
	 */
	public void FinishActivity() {

	}

	/**
	 * Wraps n in a Message and sends it to mHandler, so callers on any thread get their code
	 * handled on the main thread.
	 */
	public void ControlUART(int n) {
		try {
			Message msg = new Message();
			msg.what = n;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a numeric province and city pair to names and returns {province, city}. Both start as
	 * empty strings, so an unknown province leaves both empty and an unknown city leaves only the
	 * city empty.
	 */
	private String[] getProvinceStringArray(int nProvince, int nCity) {
		String[] sArray = { "", "" };
		BaseHelper.log("WeiBo", String.format("sArry 0 %d, %d", nProvince, nCity));
		BaseHelper.log("WeiBo", "sArry 1111");
		// Example: (11, 8) gives {北京, 海淀区}, while (11, 10) gives {北京, ""} because the 北京 block has
		// no case 10.
		switch (nProvince) {
		case 11:
			sArray[0] = "北京";
			switch (nCity) {
			case 1:
				sArray[1] = "东城区";
				break;
			case 2:
				sArray[1] = "西城区";
				break;
			case 3:
				sArray[1] = "崇文区";
				break;
			case 4:
				sArray[1] = "宣武区";
				break;
			case 5:
				sArray[1] = "朝阳区";
				break;
			case 6:
				sArray[1] = "丰台区";
				break;
			case 7:
				sArray[1] = "石景山区";
				break;
			case 8:
				sArray[1] = "海淀区";
				break;
			case 9:
				sArray[1] = "门头沟区";
				break;
			case 11:
				sArray[1] = "房山区";
				break;
			case 12:
				sArray[1] = "通州区";
				break;
			case 13:
				sArray[1] = "顺义区";
				break;
			case 14:
				sArray[1] = "昌平区";
				break;
			case 15:
				sArray[1] = "大兴区";
				break;
			case 16:
				sArray[1] = "怀柔区";
				break;
			case 17:
				sArray[1] = "平谷区";
				break;
			case 28:
				sArray[1] = "密云县";
				break;
			case 29:
				sArray[1] = "延庆县";
				break;
			}
			break;
		case 12:
			sArray[0] = "天津";
			switch (nCity) {
			case 1:
				sArray[1] = "和平区";
				break;
			case 2:
				sArray[1] = "河东区";
				break;
			case 3:
				sArray[1] = "河西区";
				break;
			case 4:
				sArray[1] = "南开区";
				break;
			case 5:
				sArray[1] = "河北区";
				break;
			case 6:
				sArray[1] = "红桥区";
				break;
			case 7:
				sArray[1] = "塘沽区";
				break;
			case 8:
				sArray[1] = "汉沽区";
				break;
			case 9:
				sArray[1] = "大港区";
				break;
			case 10:
				sArray[1] = "东丽区";
				break;
			case 11:
				sArray[1] = "西青区";
				break;
			case 12:
				sArray[1] = "津南区";
				break;
			case 13:
				sArray[1] = "北辰区";
				break;
			case 14:
				sArray[1] = "武清区";
				break;
			case 15:
				sArray[1] = "宝坻区";
				break;
			case 21:
				sArray[1] = "宁河县";
				break;
			case 23:
				sArray[1] = "静海县";
				break;
			case 25:
				sArray[1] = "蓟县";
				break;
			}
			break;
		case 13:
			sArray[0] = "河北";
			switch (nCity) {
			case 1:
				sArray[1] = "石家庄";
				break;
			case 2:
				sArray[1] = "唐山";
				break;
			case 3:
				sArray[1] = "秦皇岛";
				break;
			case 4:
				sArray[1] = "邯郸";
				break;
			case 5:
				sArray[1] = "邢台";
				break;
			case 6:
				sArray[1] = "保定";
				break;
			case 7:
				sArray[1] = "张家口";
				break;
			case 8:
				sArray[1] = "承德";
				break;
			case 9:
				sArray[1] = "沧州";
				break;
			case 10:
				sArray[1] = "廊坊";
				break;
			case 11:
				sArray[1] = "衡水";
				break;
			}
			break;
		case 14:
			sArray[0] = "山西";
			switch (nCity) {
			case 1:
				sArray[1] = "太原";
				break;
			case 2:
				sArray[1] = "大同";
				break;
			case 3:
				sArray[1] = "阳泉";
				break;
			case 4:
				sArray[1] = "长治";
				break;
			case 5:
				sArray[1] = "晋城";
				break;
			case 6:
				sArray[1] = "朔州";
				break;
			case 7:
				sArray[1] = "晋中";
				break;
			case 8:
				sArray[1] = "运城";
				break;
			case 9:
				sArray[1] = "忻州";
				break;
			case 10:
				sArray[1] = "临汾";
				break;
			case 23:
				sArray[1] = "吕梁";
				break;
			}
			break;
		case 15:
			sArray[0] = "内蒙古";
			switch (nCity) {
			case 1:
				sArray[1] = "呼和浩特";
				break;
			case 2:
				sArray[1] = "包头";
				break;
			case 3:
				sArray[1] = "乌海";
				break;
			case 4:
				sArray[1] = "赤峰";
				break;
			case 5:
				sArray[1] = "通辽";
				break;
			case 6:
				sArray[1] = "鄂尔多斯";
				break;
			case 7:
				sArray[1] = "呼伦贝尔";
				break;
			case 22:
				sArray[1] = "兴安盟";
				break;
			case 25:
				sArray[1] = "锡林郭勒盟";
				break;
			case 26:
				sArray[1] = "乌兰察布盟";
				break;
			case 28:
				sArray[1] = "巴彦淖尔盟";
				break;
			case 29:
				sArray[1] = "阿拉善盟";
				break;
			}
			break;
		case 21:
			sArray[0] = "辽宁";
			switch (nCity) {
			case 1:
				sArray[1] = "沈阳";
				break;
			case 2:
				sArray[1] = "大连";
				break;
			case 3:
				sArray[1] = "鞍山";
				break;
			case 4:
				sArray[1] = "抚顺";
				break;
			case 5:
				sArray[1] = "本溪";
				break;
			case 6:
				sArray[1] = "丹东";
				break;
			case 7:
				sArray[1] = "锦州";
				break;
			case 8:
				sArray[1] = "营口";
				break;
			case 9:
				sArray[1] = "阜新";
				break;
			case 10:
				sArray[1] = "辽阳";
				break;
			case 11:
				sArray[1] = "盘锦";
				break;
			case 12:
				sArray[1] = "铁岭";
				break;
			case 13:
				sArray[1] = "朝阳";
				break;
			case 14:
				sArray[1] = "葫芦岛";
				break;
			}
			break;
		case 22:
			sArray[0] = "吉林";
			switch (nCity) {
			case 1:
				sArray[1] = "长春";
				break;
			case 2:
				sArray[1] = "吉林";
				break;
			case 3:
				sArray[1] = "四平";
				break;
			case 4:
				sArray[1] = "辽源";
				break;
			case 5:
				sArray[1] = "通化";
				break;
			case 6:
				sArray[1] = "白山";
				break;
			case 7:
				sArray[1] = "松原";
				break;
			case 8:
				sArray[1] = "白城";
				break;
			case 24:
				sArray[1] = "延边朝鲜族自治州";
				break;
			}
			break;
		case 23:
			sArray[0] = "黑龙江";
			switch (nCity) {
			case 1:
				sArray[1] = "哈尔滨";
				break;
			case 2:
				sArray[1] = "齐齐哈尔";
				break;
			case 3:
				sArray[1] = "鸡西";
				break;
			case 4:
				sArray[1] = "鹤岗";
				break;
			case 5:
				sArray[1] = "双鸭山";
				break;
			case 6:
				sArray[1] = "大庆";
				break;
			case 7:
				sArray[1] = "伊春";
				break;
			case 8:
				sArray[1] = "佳木斯";
				break;
			case 9:
				sArray[1] = "七台河";
				break;
			case 10:
				sArray[1] = "牡丹江";
				break;
			case 11:
				sArray[1] = "黑河";
				break;
			case 12:
				sArray[1] = "绥化";
				break;
			case 27:
				sArray[1] = "大兴安岭";
				break;
			}
			break;
		case 31:
			sArray[0] = "上海";
			switch (nCity) {
			case 1:
				sArray[1] = "黄浦区";
				break;
			case 3:
				sArray[1] = "卢湾区";
				break;
			case 4:
				sArray[1] = "徐汇区";
				break;
			case 5:
				sArray[1] = "长宁区";
				break;
			case 6:
				sArray[1] = "静安区";
				break;
			case 7:
				sArray[1] = "普陀区";
				break;
			case 8:
				sArray[1] = "闸北区";
				break;
			case 9:
				sArray[1] = "虹口区";
				break;
			case 10:
				sArray[1] = "杨浦区";
				break;
			case 12:
				sArray[1] = "闵行区";
				break;
			case 13:
				sArray[1] = "宝山区";
				break;
			case 14:
				sArray[1] = "嘉定区";
				break;
			case 15:
				sArray[1] = "浦东新区";
				break;
			case 16:
				sArray[1] = "金山区";
				break;
			case 17:
				sArray[1] = "松江区";
				break;
			case 18:
				sArray[1] = "青浦区";
				break;
			case 19:
				sArray[1] = "南汇区";
				break;
			case 20:
				sArray[1] = "奉贤区";
				break;
			case 30:
				sArray[1] = "崇明";
				break;
			}
			break;
		case 32:
			sArray[0] = "江苏";
			switch (nCity) {
			case 1:
				sArray[1] = "南京";
				break;
			case 2:
				sArray[1] = "无锡";
				break;
			case 3:
				sArray[1] = "徐州";
				break;
			case 4:
				sArray[1] = "常州";
				break;
			case 5:
				sArray[1] = "苏州";
				break;
			case 6:
				sArray[1] = "南通";
				break;
			case 7:
				sArray[1] = "连云港";
				break;
			case 8:
				sArray[1] = "淮安";
				break;
			case 9:
				sArray[1] = "盐城";
				break;
			case 10:
				sArray[1] = "扬州";
				break;
			case 11:
				sArray[1] = "镇江";
				break;
			case 12:
				sArray[1] = "泰州";
				break;
			case 13:
				sArray[1] = "宿迁";
				break;
			}
			break;
		case 33:
			sArray[0] = "浙江";
			switch (nCity) {
			case 1:
				sArray[1] = "杭州";
				break;
			case 2:
				sArray[1] = "宁波";
				break;
			case 3:
				sArray[1] = "温州";
				break;
			case 4:
				sArray[1] = "嘉兴";
				break;
			case 5:
				sArray[1] = "湖州";
				break;
			case 6:
				sArray[1] = "绍兴";
				break;
			case 7:
				sArray[1] = "金华";
				break;
			case 8:
				sArray[1] = "衢州";
				break;
			case 9:
				sArray[1] = "舟山";
				break;
			case 10:
				sArray[1] = "台州";
				break;
			case 11:
				sArray[1] = "丽水";
				break;
			}
			break;
		case 34:
			sArray[0] = "安徽";
			switch (nCity) {
			case 1:
				sArray[1] = "合肥";
				break;
			case 2:
				sArray[1] = "芜湖";
				break;
			case 3:
				sArray[1] = "蚌埠";
				break;
			case 4:
				sArray[1] = "淮南";
				break;
			case 5:
				sArray[1] = "马鞍山";
				break;
			case 6:
				sArray[1] = "淮北";
				break;
			case 7:
				sArray[1] = "铜陵";
				break;
			case 8:
				sArray[1] = "安庆";
				break;
			case 10:
				sArray[1] = "黄山";
				break;
			case 11:
				sArray[1] = "滁州";
				break;
			case 12:
				sArray[1] = "阜阳";
				break;
			case 13:
				sArray[1] = "宿州";
				break;
			case 14:
				sArray[1] = "巢湖";
				break;
			case 15:
				sArray[1] = "六安";
				break;
			case 16:
				sArray[1] = "亳州";
				break;
			case 17:
				sArray[1] = "池州";
				break;
			case 18:
				sArray[1] = "宣城";
				break;
			}
			break;
		case 35:
			sArray[0] = "福建";
			switch (nCity) {
			case 1:
				sArray[1] = "福州";
				break;
			case 2:
				sArray[1] = "厦门";
				break;
			case 3:
				sArray[1] = "莆田";
				break;
			case 4:
				sArray[1] = "三明";
				break;
			case 5:
				sArray[1] = "泉州";
				break;
			case 6:
				sArray[1] = "漳州";
				break;
			case 7:
				sArray[1] = "南平";
				break;
			case 8:
				sArray[1] = "龙岩";
				break;
			case 9:
				sArray[1] = "宁德";
				break;
			}
			break;
		case 36:
			sArray[0] = "江西";
			switch (nCity) {
			case 1:
				sArray[1] = "南昌";
				break;
			case 2:
				sArray[1] = "景德镇";
				break;
			case 3:
				sArray[1] = "萍乡";
				break;
			case 4:
				sArray[1] = "九江";
				break;
			case 5:
				sArray[1] = "新余";
				break;
			case 6:
				sArray[1] = "鹰潭";
				break;
			case 7:
				sArray[1] = "赣州";
				break;
			case 8:
				sArray[1] = "吉安";
				break;
			case 9:
				sArray[1] = "宜春";
				break;
			case 10:
				sArray[1] = "抚州";
				break;
			case 11:
				sArray[1] = "上饶";
				break;
			}
			break;
		case 37:
			sArray[0] = "山东";
			switch (nCity) {
			case 1:
				sArray[1] = "济南";
				break;
			case 2:
				sArray[1] = "青岛";
				break;
			case 3:
				sArray[1] = "淄博";
				break;
			case 4:
				sArray[1] = "枣庄";
				break;
			case 5:
				sArray[1] = "东营";
				break;
			case 6:
				sArray[1] = "烟台";
				break;
			case 7:
				sArray[1] = "潍坊";
				break;
			case 8:
				sArray[1] = "济宁";
				break;
			case 9:
				sArray[1] = "泰安";
				break;
			case 10:
				sArray[1] = "威海";
				break;
			case 11:
				sArray[1] = "日照";
				break;
			case 12:
				sArray[1] = "莱芜";
				break;
			case 13:
				sArray[1] = "临沂";
				break;
			case 14:
				sArray[1] = "德州";
				break;
			case 15:
				sArray[1] = "聊城";
				break;
			case 16:
				sArray[1] = "滨州";
				break;
			case 17:
				sArray[1] = "菏泽";
				break;
			}
			break;
		case 41:
			sArray[0] = "河南";
			switch (nCity) {
			case 1:
				sArray[1] = "郑州";
				break;
			case 2:
				sArray[1] = "开封";
				break;
			case 3:
				sArray[1] = "洛阳";
				break;
			case 4:
				sArray[1] = "平顶山";
				break;
			case 5:
				sArray[1] = "安阳";
				break;
			case 6:
				sArray[1] = "鹤壁";
				break;
			case 7:
				sArray[1] = "新乡";
				break;
			case 8:
				sArray[1] = "焦作";
				break;
			case 9:
				sArray[1] = "濮阳";
				break;
			case 10:
				sArray[1] = "许昌";
				break;
			case 11:
				sArray[1] = "漯河";
				break;
			case 12:
				sArray[1] = "三门峡";
				break;
			case 13:
				sArray[1] = "南阳";
				break;
			case 14:
				sArray[1] = "商丘";
				break;
			case 15:
				sArray[1] = "信阳";
				break;
			case 16:
				sArray[1] = "周口";
				break;
			case 17:
				sArray[1] = "驻马店";
				break;
			}
			break;
		case 42:
			sArray[0] = "湖北";
			switch (nCity) {
			case 1:
				sArray[1] = "武汉";
				break;
			case 2:
				sArray[1] = "黄石";
				break;
			case 3:
				sArray[1] = "十堰";
				break;
			case 5:
				sArray[1] = "宜昌";
				break;
			case 6:
				sArray[1] = "襄樊";
				break;
			case 7:
				sArray[1] = "鄂州";
				break;
			case 8:
				sArray[1] = "荆门";
				break;
			case 9:
				sArray[1] = "孝感";
				break;
			case 10:
				sArray[1] = "荆州";
				break;
			case 11:
				sArray[1] = "黄冈";
				break;
			case 12:
				sArray[1] = "咸宁";
				break;
			case 13:
				sArray[1] = "随州";
				break;
			case 28:
				sArray[1] = "恩施土家族苗族自治州";
				break;
			}
			break;
		case 43:
			sArray[0] = "湖南";
			switch (nCity) {
			case 1:
				sArray[1] = "长沙";
				break;
			case 2:
				sArray[1] = "株洲";
				break;
			case 3:
				sArray[1] = "湘潭";
				break;
			case 4:
				sArray[1] = "衡阳";
				break;
			case 5:
				sArray[1] = "邵阳";
				break;
			case 6:
				sArray[1] = "岳阳";
				break;
			case 7:
				sArray[1] = "常德";
				break;
			case 8:
				sArray[1] = "张家界";
				break;
			case 9:
				sArray[1] = "益阳";
				break;
			case 10:
				sArray[1] = "郴州";
				break;
			case 11:
				sArray[1] = "永州";
				break;
			case 12:
				sArray[1] = "怀化";
				break;
			case 13:
				sArray[1] = "娄底";
				break;
			case 31:
				sArray[1] = "湘西土家族苗族自治州";
				break;
			}
			break;
		case 44:
			sArray[0] = "广东";
			switch (nCity) {
			case 1:
				sArray[1] = "广州";
				break;
			case 2:
				sArray[1] = "韶关";
				break;
			case 3:
				sArray[1] = "深圳";
				break;
			case 4:
				sArray[1] = "珠海";
				break;
			case 5:
				sArray[1] = "汕头";
				break;
			case 6:
				sArray[1] = "佛山";
				break;
			case 7:
				sArray[1] = "江门";
				break;
			case 8:
				sArray[1] = "湛江";
				break;
			case 9:
				sArray[1] = "茂名";
				break;
			case 12:
				sArray[1] = "肇庆";
				break;
			case 13:
				sArray[1] = "惠州";
				break;
			case 14:
				sArray[1] = "梅州";
				break;
			case 15:
				sArray[1] = "汕尾";
				break;
			case 16:
				sArray[1] = "河源";
				break;
			case 17:
				sArray[1] = "阳江";
				break;
			case 18:
				sArray[1] = "清远";
				break;
			case 19:
				sArray[1] = "东莞";
				break;
			case 20:
				sArray[1] = "中山";
				break;
			case 51:
				sArray[1] = "潮州";
				break;
			case 52:
				sArray[1] = "揭阳";
				break;
			case 53:
				sArray[1] = "云浮";
				break;
			}
			break;
		case 45:
			sArray[0] = "广西";
			switch (nCity) {
			case 1:
				sArray[1] = "南宁";
				break;
			case 2:
				sArray[1] = "柳州";
				break;
			case 3:
				sArray[1] = "桂林";
				break;
			case 4:
				sArray[1] = "梧州";
				break;
			case 5:
				sArray[1] = "北海";
				break;
			case 6:
				sArray[1] = "防城港";
				break;
			case 7:
				sArray[1] = "钦州";
				break;
			case 8:
				sArray[1] = "贵港";
				break;
			case 9:
				sArray[1] = "玉林";
				break;
			case 10:
				sArray[1] = "百色";
				break;
			case 11:
				sArray[1] = "贺州";
				break;
			case 12:
				sArray[1] = "河池";
				break;
			case 21:
				sArray[1] = "南宁";
				break;
			case 22:
				sArray[1] = "柳州";
				break;
			}
			break;
		case 46:
			sArray[0] = "海南";
			switch (nCity) {
			case 1:
				sArray[1] = "海口";
				break;
			case 2:
				sArray[1] = "三亚";
				break;
			case 90:
				sArray[1] = "其他";
				break;
			}
			break;
		case 50:
			sArray[0] = "重庆";
			switch (nCity) {
			case 1:
				sArray[1] = "万州区";
				break;
			case 2:
				sArray[1] = "涪陵区";
				break;
			case 3:
				sArray[1] = "渝中区";
				break;
			case 4:
				sArray[1] = "大渡口区";
				break;
			case 5:
				sArray[1] = "江北区";
				break;
			case 6:
				sArray[1] = "沙坪坝区";
				break;
			case 7:
				sArray[1] = "九龙坡区";
				break;
			case 8:
				sArray[1] = "南岸区";
				break;
			case 9:
				sArray[1] = "北碚区";
				break;
			case 10:
				sArray[1] = "万盛区";
				break;
			case 11:
				sArray[1] = "双桥区";
				break;
			case 12:
				sArray[1] = "渝北区";
				break;
			case 13:
				sArray[1] = "巴南区";
				break;
			case 14:
				sArray[1] = "黔江区";
				break;
			case 15:
				sArray[1] = "长寿区";
				break;
			case 22:
				sArray[1] = "綦江县";
				break;
			case 23:
				sArray[1] = "潼南县";
				break;
			case 24:
				sArray[1] = "铜梁县";
				break;
			case 25:
				sArray[1] = "大足县";
				break;
			case 26:
				sArray[1] = "荣昌县";
				break;
			case 27:
				sArray[1] = "璧山县";
				break;
			case 28:
				sArray[1] = "梁平县";
				break;
			case 29:
				sArray[1] = "城口县";
				break;
			case 30:
				sArray[1] = "丰都县";
				break;
			case 31:
				sArray[1] = "垫江县";
				break;
			case 32:
				sArray[1] = "武隆县";
				break;
			case 33:
				sArray[1] = "忠县";
				break;
			case 34:
				sArray[1] = "开县";
				break;
			case 35:
				sArray[1] = "云阳县";
				break;
			case 36:
				sArray[1] = "奉节县";
				break;
			case 37:
				sArray[1] = "巫山县";
				break;
			case 38:
				sArray[1] = "巫溪县";
				break;
			case 40:
				sArray[1] = "石柱土家族自治县";
				break;
			case 41:
				sArray[1] = "秀山土家族苗族自治县";
				break;
			case 42:
				sArray[1] = "酉阳土家族苗族自治县";
				break;
			case 43:
				sArray[1] = "彭水苗族土家族自治县";
				break;
			case 81:
				sArray[1] = "江津市";
				break;
			case 82:
				sArray[1] = "合川市";
				break;
			case 83:
				sArray[1] = "永川区";
				break;
			case 84:
				sArray[1] = "南川市";
				break;
			}
			break;
		case 51:
			sArray[0] = "四川";
			switch (nCity) {
			case 1:
				sArray[1] = "成都";
				break;
			case 3:
				sArray[1] = "自贡";
				break;
			case 4:
				sArray[1] = "攀枝花";
				break;
			case 5:
				sArray[1] = "泸州";
				break;
			case 6:
				sArray[1] = "德阳";
				break;
			case 7:
				sArray[1] = "绵阳";
				break;
			case 8:
				sArray[1] = "广元";
				break;
			case 9:
				sArray[1] = "遂宁";
				break;
			case 10:
				sArray[1] = "内江";
				break;
			case 11:
				sArray[1] = "乐山";
				break;
			case 13:
				sArray[1] = "南充";
				break;
			case 14:
				sArray[1] = "眉山";
				break;
			case 15:
				sArray[1] = "宜宾";
				break;
			case 16:
				sArray[1] = "广安";
				break;
			case 17:
				sArray[1] = "达州";
				break;
			case 18:
				sArray[1] = "雅安";
				break;
			case 19:
				sArray[1] = "巴中";
				break;
			case 20:
				sArray[1] = "资阳";
				break;
			case 32:
				sArray[1] = "阿坝";
				break;
			case 33:
				sArray[1] = "甘孜";
				break;
			case 34:
				sArray[1] = "凉山";
				break;
			}
			break;
		case 52:
			sArray[0] = "贵州";
			switch (nCity) {
			case 1:
				sArray[1] = "贵阳";
				break;
			case 2:
				sArray[1] = "六盘水";
				break;
			case 3:
				sArray[1] = "遵义";
				break;
			case 4:
				sArray[1] = "安顺";
				break;
			case 22:
				sArray[1] = "铜仁";
				break;
			case 23:
				sArray[1] = "黔西南";
				break;
			case 24:
				sArray[1] = "毕节";
				break;
			case 26:
				sArray[1] = "黔东南";
				break;
			case 27:
				sArray[1] = "黔南";
				break;
			}
			break;
		case 53:
			sArray[0] = "云南";
			switch (nCity) {
			case 1:
				sArray[1] = "昆明";
				break;
			case 3:
				sArray[1] = "曲靖";
				break;
			case 4:
				sArray[1] = "玉溪";
				break;
			case 5:
				sArray[1] = "保山";
				break;
			case 6:
				sArray[1] = "昭通";
				break;
			case 23:
				sArray[1] = "楚雄";
				break;
			case 25:
				sArray[1] = "红河";
				break;
			case 26:
				sArray[1] = "文山";
				break;
			case 27:
				sArray[1] = "思茅";
				break;
			case 28:
				sArray[1] = "西双版纳";
				break;
			case 29:
				sArray[1] = "大理";
				break;
			case 31:
				sArray[1] = "德宏";
				break;
			case 32:
				sArray[1] = "丽江";
				break;
			case 33:
				sArray[1] = "怒江";
				break;
			case 34:
				sArray[1] = "迪庆";
				break;
			case 35:
				sArray[1] = "临沧";
				break;
			}
			break;
		case 54:
			sArray[0] = "西藏";
			switch (nCity) {
			case 1:
				sArray[1] = "拉萨";
				break;
			case 21:
				sArray[1] = "昌都";
				break;
			case 22:
				sArray[1] = "山南";
				break;
			case 23:
				sArray[1] = "日喀则";
				break;
			case 24:
				sArray[1] = "那曲";
				break;
			case 25:
				sArray[1] = "阿里";
				break;
			case 26:
				sArray[1] = "林芝";
				break;
			}
			break;
		case 61:
			sArray[0] = "陕西";
			switch (nCity) {
			case 1:
				sArray[1] = "西安";
				break;
			case 2:
				sArray[1] = "铜川";
				break;
			case 3:
				sArray[1] = "宝鸡";
				break;
			case 4:
				sArray[1] = "咸阳";
				break;
			case 5:
				sArray[1] = "渭南";
				break;
			case 6:
				sArray[1] = "延安";
				break;
			case 7:
				sArray[1] = "汉中";
				break;
			case 8:
				sArray[1] = "榆林";
				break;
			case 9:
				sArray[1] = "安康";
				break;
			case 10:
				sArray[1] = "商洛";
				break;
			}
			break;
		case 62:
			sArray[0] = "甘肃";
			switch (nCity) {
			case 1:
				sArray[1] = "兰州";
				break;
			case 2:
				sArray[1] = "嘉峪关";
				break;
			case 3:
				sArray[1] = "金昌";
				break;
			case 4:
				sArray[1] = "白银";
				break;
			case 5:
				sArray[1] = "天水";
				break;
			case 6:
				sArray[1] = "武威";
				break;
			case 7:
				sArray[1] = "张掖";
				break;
			case 8:
				sArray[1] = "平凉";
				break;
			case 9:
				sArray[1] = "酒泉";
				break;
			case 10:
				sArray[1] = "庆阳";
				break;
			case 24:
				sArray[1] = "定西";
				break;
			case 26:
				sArray[1] = "陇南";
				break;
			case 29:
				sArray[1] = "临夏";
				break;
			case 30:
				sArray[1] = "甘南";
				break;
			}
			break;
		case 63:
			sArray[0] = "青海";
			switch (nCity) {
			case 1:
				sArray[1] = "西宁";
				break;
			case 21:
				sArray[1] = "海东";
				break;
			case 22:
				sArray[1] = "海北";
				break;
			case 23:
				sArray[1] = "黄南";
				break;
			case 25:
				sArray[1] = "海南";
				break;
			case 26:
				sArray[1] = "果洛";
				break;
			case 27:
				sArray[1] = "玉树";
				break;
			case 28:
				sArray[1] = "海西";
				break;
			}
			break;
		case 64:
			sArray[0] = "宁夏";
			switch (nCity) {
			case 1:
				sArray[1] = "银川";
				break;
			case 2:
				sArray[1] = "石嘴山";
				break;
			case 3:
				sArray[1] = "吴忠";
				break;
			case 4:
				sArray[1] = "固原";
				break;

			}
			break;
		case 65:
			sArray[0] = "新疆";
			switch (nCity) {
			case 1:
				sArray[1] = "乌鲁木齐";
				break;
			case 2:
				sArray[1] = "克拉玛依";
				break;
			case 21:
				sArray[1] = "吐鲁番";
				break;
			case 22:
				sArray[1] = "哈密";
				break;
			case 23:
				sArray[1] = "昌吉";
				break;
			case 27:
				sArray[1] = "博尔塔拉";
				break;
			case 28:
				sArray[1] = "巴音郭楞";
				break;
			case 29:
				sArray[1] = "阿克苏";
				break;
			case 30:
				sArray[1] = "克孜勒苏";
				break;
			case 31:
				sArray[1] = "喀什";
				break;
			case 32:
				sArray[1] = "和田";
				break;
			case 40:
				sArray[1] = "伊犁";
				break;
			case 42:
				sArray[1] = "塔城";
				break;
			case 43:
				sArray[1] = "阿勒泰";
				break;
			}
			break;
		case 71:
			sArray[0] = "台湾";
			switch (nCity) {
			case 1:
				sArray[1] = "台北";
				break;
			case 2:
				sArray[1] = "高雄";
				break;
			case 90:
				sArray[1] = "其他";
				break;
			}
			break;
		case 81:
			sArray[0] = "香港";
			switch (nCity) {
			case 1:
				sArray[1] = "香港";
				break;
			}
			break;
		case 82:
			sArray[0] = "澳门";
			switch (nCity) {
			case 1:
				sArray[1] = "澳门";
				break;
			}
			break;
		// For 100 the city is set to 其他 without looking at nCity.
		case 100:
			sArray[0] = "其他";
			sArray[1] = "其他";
			break;
		// For 400 the second slot holds a country name chosen by nCity from 1 to 16.
		case 400:
			sArray[0] = "海外";
			switch (nCity) {
			case 1:
				sArray[1] = "美国";
				break;
			case 2:
				sArray[1] = "英国";
				break;
			case 3:
				sArray[1] = "法国";
				break;
			case 4:
				sArray[1] = "俄罗斯";
				break;
			case 5:
				sArray[1] = "加拿大";
				break;

			case 6:
				sArray[1] = "巴西";
				break;
			case 7:
				sArray[1] = "澳大利亚";
				break;
			case 8:
				sArray[1] = "印尼";
				break;
			case 9:
				sArray[1] = "泰国";
				break;
			case 10:
				sArray[1] = "马来西亚";
				break;

			case 11:
				sArray[1] = "新加坡";
				break;
			case 12:
				sArray[1] = "菲律宾";
				break;
			case 13:
				sArray[1] = "越南";
				break;
			case 14:
				sArray[1] = "印度";
				break;
			case 15:
				sArray[1] = "日本";
				break;
			case 16:
				sArray[1] = "其他";
				break;
			}
			break;
		}
		return sArray;
	}

	/**
	 * Called through showDialog. The platform keeps the dialog it returns for this id and shows it
	 * again on later calls, so this builder runs once per activity instance; any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog icon_list_dialog = null;

		switch (id) {
		case ICON_LIST_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("微博用户快速登陆到K客");
			BaseAdapter itemAdapter = new ListItemAdapter();

			DialogInterface.OnClickListener dialog_choic_btn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Row 0 posts code 4 and row 1 posts code 5. The codes go to mHandler through
					// ControlUART; choosing a row also closes the list.
					if (which == 0) {
						ControlUART(4); // Sina
					} else if (which == 1) {
						ControlUART(5); // QQ
					}
				}
			};

			builder.setAdapter(itemAdapter, dialog_choic_btn);

			icon_list_dialog = builder.create();
			break;
		}
		return icon_list_dialog;
	}

	/**
	 * 
	 * 图标列表配置器
	 * 
	 */
	class ListItemAdapter extends BaseAdapter {
		/**
		 * The row count equals imgIds.length, so the list has one row per icon; rows are
		 * identified by position alone, which is why getItem returns null and getItemId returns 0.
		 */
		@Override
		public int getCount() {
			return imgIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a new TextView on every call and never reuses contentView. The text comes from
		 * R.array.hobby at the same position and the icon from imgIds.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			TextView tv = new TextView(TabWidget2.this);

			// R.array.hobby must have at least imgIds.length entries; a shorter array throws
			// ArrayIndexOutOfBoundsException here.
			String text = getResources().getStringArray(R.array.hobby)[position];

			tv.setText(text);
			tv.setTextSize(24.0f);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setMinHeight(65);
			tv.setTextColor(Color.BLACK);

			// Places the icon on the left; the three zeros mean no drawable on the top, right or
			// bottom.
			tv.setCompoundDrawablesWithIntrinsicBounds(imgIds[position], 0, 0,
					0);

			tv.setPadding(15, 0, 15, 0);
			tv.setCompoundDrawablePadding(15);

			return tv;
		}
	}
}
