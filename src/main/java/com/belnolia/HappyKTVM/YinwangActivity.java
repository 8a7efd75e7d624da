/*
 * Shows a pageable list of recordings that arrive through the UDP service, and starts an upload
 * for one of them. Pages are requested in loadData and come back in the RecordListener, which
 * turns each map into a RecordSongItem for the adapter. The flags isLoading and isRefresh are
 * shared by these paths and reset in unLoadData; they keep one request in flight and decide
 * whether a reply replaces or extends the list. A 15-second delayed message ends a request that
 * gets no reply. A row tap either offers to cancel an upload, or runs login, a confirmation and a
 * competition choice in the popup, then packs the row into a bundle for UploadContentActivity.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.YinwangListAdapter;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.RankQuery;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.OtherAppUploader;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.udp.MKUdpService;
import com.belnolia.HappyKTVM.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pull list's last-item and refresh listener and the row click listener. It is also
 * the MyListener handed to RankQuery and to the adapter, whose callbacks reach m_Handler through
 * onMsgNotify.
 */
public class YinwangActivity extends Activity implements MyListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private final String TAG = "YinwangActivity";
	/**
	 * Used both as the record page size in loadData and as the RankQuery page size.
	 */
	private final int LIST_PAGE_SIZE = 12;
	private final int LOAD_TIME_OUT = 15 * 1000;
	/**
	 * Shares m_Handler with the codes forwarded by onMsgNotify, so it has to stay distinct from
	 * them, such as the 10 used for rank replies.
	 */
	private final int LOAD_TIME_OUT_MSG = 22222;

	private YinwangListAdapter m_Adapter;
	private ListView m_ListView;
	private RankQuery m_RankQuery;
	private PullToRefreshListView pullListView;
	/**
	 * The adapter holds this same list object, so it is changed in place and never reassigned;
	 * only then does notifyDataSetChanged show the change.
	 */
	private List<Object> m_List = new ArrayList<Object>();
	/**
	 * Holds RankItem objects; popup position p greater than 0 maps to index p - 1.
	 */
	private List<Object> m_RankList = new ArrayList<Object>();
	private MulPopupWindow m_Popup;

	private MKUdpService udpService;

	// 上传相关参数
	private int uploadPosition = 0;
	/**
	 * Set to 0 for "no competition" and to 1 for a chosen rank; rankType and rankId are set only
	 * in the second case and otherwise keep their last values.
	 */
	private int joinCmp;
	private int rankType;
	private int rankId;
	private int startDuet;

	/**
	 * True from loadData until a reply or the timeout calls unLoadData; while it is true, further
	 * loadData calls do nothing and replies are accepted.
	 */
	private boolean isLoading = false;
	/**
	 * Set only by onRefresh; makes the next request start at offset 0 and makes its reply clear
	 * m_List first.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinwang);

		// initViews must run before initData, which uses m_ListView and pullListView. initQuery
		// must run before initUploadDialog, which builds the popup from m_RankList.
		initViews();
		initData();
		initQuery();
		initUploadDialog();
	}

	private void initViews() {
		pullListView = (PullToRefreshListView) findViewById(R.id.listView_yinwang_list);

		pullListView.setOnLastItemVisibleListener(this);
		pullListView.setOnRefreshListener(this);

		m_ListView = pullListView.getRefreshableView();
	}

	private void initData() {
		udpService = MKUdpService.getInstance(getApplicationContext());
		// Replies are matched to requests only through isLoading. A reply that arrives after the
		// timeout has already called unLoadData is dropped.
		udpService.registerRecordListener(new MKUdpService.RecordListener() {

			@Override
			public void onReceiveRecord(List<Map<String, String>> records) {
				Log.d(TAG, "----->onReceiveRecord");

				// A reply cancels the pending timeout, so the timeout toast appears only when no
				// reply came within LOAD_TIME_OUT.
				m_Handler.removeMessages(LOAD_TIME_OUT_MSG);

				if (isLoading) {
					if (isRefresh) {
						m_List.clear();
					}

					// Called before the loop, so the flags are cleared even if parsing a record
					// throws. Integer.parseInt throws NumberFormatException for a missing or
					// non-numeric "time" or "length".
					unLoadData();
					for (Map<String, String> map : records) {
						// The id counts on from the current size: with 12 rows already present,
						// the next item gets 1000013. "time" is in seconds and is widened to
						// milliseconds, so 90 becomes 90000L.
						RecordSongItem item = new RecordSongItem(
								1,
								1000000 + m_List.size() + 1,
								-1,
								0,
								0,
								0,
								-1,
								Integer.parseInt(map.get("time")) * 1000L,
								Integer.parseInt(map.get("length")),
								-1,
								map.get("name"),
								map.get("singer"),
								new StringBuilder(String
										.valueOf(UserUtil.m_UserId)).toString());
						item.setM_RecordId(map.get("id"));
						m_List.add(item);
					}

					m_Adapter.notifyDataSetChanged();
				}
			}
		});

		// Passing this lets the adapter report back through MyListener. loadData below fetches the
		// first page as soon as the list is wired.
		m_Adapter = new YinwangListAdapter(m_List, this, this);
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener(this);

		// 进入activity加载数据
		loadData();
	}

	private void initQuery() {
		// Replies to this query reach m_Handler with message 10 and the token "token_rank". The
		// first page is read right away and read again when that message arrives.
		m_RankQuery = new RankQuery(this, this, 2, LIST_PAGE_SIZE, "token_rank");
		m_RankList = m_RankQuery.getOnePage(0);
	}

	private void initUploadDialog() {
		m_Popup = new MulPopupWindow(this);
		m_Popup.setTitle("选择你要参加的比赛");
		m_Popup.add("不参赛");
		if (m_RankList != null) {
			for (int i = 0; i < m_RankList.size(); i++) {
				RankItem rankItem = (RankItem) m_RankList.get(i);
				m_Popup.add(rankItem.getM_RankName());
			}
		}
		m_Popup.notifyData();
		// Position 0 is the "no competition" entry added first. For example, tapping position 2
		// uses m_RankList.get(1). Both branches then open the upload page for uploadPosition.
		m_Popup.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					joinCmp = 0;
					SkipToUpload(uploadPosition);
				} else {
					RankItem rankItem = (RankItem) m_RankList.get(position - 1);
					joinCmp = 1;
					rankType = rankItem.getM_RankType();
					rankId = rankItem.getM_RankId();
					SkipToUpload(uploadPosition);
				}
			}
		});
	}

	// 进入上传页
	private void SkipToUpload(int uploadPosition) {
		// The upload fields are nested in a Bundle under "uploadpara"; otherAppUpload is always 1
		// from this screen.
		Intent intent = new Intent(this, UploadContentActivity.class);
		Bundle bundle = new Bundle();
		getUploadPara(bundle, uploadPosition, startDuet);
		bundle.putInt("joinCmp", joinCmp);
		bundle.putInt("cmpType", rankType);
		bundle.putInt("cmpId", rankId);
		bundle.putInt("otherAppUpload", 1);
		intent.putExtra("uploadpara", bundle);
		startActivity(intent);
	}

	// 获取上传所需信息
	private void getUploadPara(Bundle bundle, int dataIndex, int startDuet) {
		// dataIndex is an adapter position, so it reads whatever row sits there in m_List when the
		// popup choice is made.
		RecordSongItem item = (RecordSongItem) m_Adapter.getItem(dataIndex);
		bundle.putString("songName", item.getM_SongName()); // 歌曲名
		bundle.putString("singerName", item.getM_SingerName()); // 歌手
		bundle.putString("nickName", item.getM_SingerName()); // 昵称
		bundle.putString("recordId", item.getM_RecordId());

		bundle.putInt("songIndex", 0);
		bundle.putString("filePath", "TODO"); // 视频文件url
		bundle.putString("recPath", "TODO"); // 音频文件url
		bundle.putString("outFile", "TODO"); // 合成文件url
		bundle.putInt("isMTV", 0); // 是否是mtv文件
		bundle.putInt("isCamera", 0); // 是否有照片

		bundle.putInt("score", 80); // 分数
		bundle.putInt("time", 0); // 时间
		int parent = -1;
		bundle.putInt("parent", parent); // parent id

		if (parent == -1) {
			bundle.putInt("isDuet", 0);
		} else {
			bundle.putInt("isDuet", 1);
		}

		// 对唱
		bundle.putInt("isStartDuet", startDuet);

		// 均衡参数
		bundle.putInt("accomVol", 100); // 伴奏音量
		bundle.putInt("vocalVol", 100); // 人声音量
		bundle.putInt("echo", 100);
		bundle.putInt("reverb", 100);
		bundle.putInt("tone", 100);

	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	public void clickButton(View v) {
		// Only the return image has a case, and it closes the activity; other ids do nothing.
		switch (v.getId()) {
		case R.id.imageView_yinwang_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMsgNotify(int n) {
		// Splits n into an 8-bit message code and a 24-bit value: 0x0A000005 gives what = 10 and
		// obj = 5. The shift is signed, so a code with the top bit set comes out negative;
		// 0x80000000 gives -128.
		int value = n & 0x00ffffff;
		int what = (n & 0xff000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = value;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		// The token travels in the message data under "TOKEN" so that handleMessage can tell which
		// query replied.
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", token);
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the default constructor while the activity is built, so messages from
	 * onMsgNotify and the timeout run on the main thread.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 10:
				// 比赛列表查询返回
				if (token.equals("token_rank")) {
					// Rebuilds the popup so that a rank list arriving after onCreate appears as
					// choices.
					if (m_RankQuery != null) {
						m_RankList = m_RankQuery.getOnePage(0);
						initUploadDialog();
					}
				}
				break;
			case LOAD_TIME_OUT_MSG:
				Toast.makeText(getApplicationContext(), "请求超时,请重试!",
						Toast.LENGTH_SHORT).show();
				// Clears the loading flags and stops the pull indicator so that a new pull or
				// scroll can request again.
				unLoadData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	private void loadData() {
		// A second trigger while a request is outstanding is ignored, not queued.
		if (isLoading) {
			Log.d(TAG, "----->is loading");
		} else {
			Log.d(TAG, "----->load start");
			m_Handler.removeMessages(LOAD_TIME_OUT_MSG);
			m_Handler.sendEmptyMessageDelayed(LOAD_TIME_OUT_MSG, LOAD_TIME_OUT);
			isLoading = true;

			// Appending continues after the rows already shown. With 24 rows the request asks for
			// offset 24 and 12 more rows; a refresh asks for offset 0.
			int offset = isRefresh ? 0 : m_List.size();
			udpService.sendRequestRecord(offset, LIST_PAGE_SIZE);
		}
	}

	/**
	 * 加载数据完成
	 */
	private void unLoadData() {
		Log.d(TAG, "----->load end");
		// Ends the pull-to-refresh indicator and resets both flags, whether a reply or the timeout
		// ended the load.
		pullListView.onRefreshComplete();
		isLoading = false;
		isRefresh = false;
	}

	@Override
	public void onLastItemVisible() {
		loadData();
	}

	@Override
	public void onRefresh() {
		// isRefresh is set only when no load is pending, so a pending append reply is still
		// appended and is not taken for the first page.
		if (!isLoading) {
			isRefresh = true;
		}
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The -3 result from getPercent leads to the upload path. Any other value leads to the
		// dialog that can cancel this record's upload.
		final RecordSongItem item = (RecordSongItem) m_Adapter.getItem(position);
		final OtherAppUploader uploader = OtherAppUploader
				.getInstance(getApplicationContext());
		double taskPercent = uploader.getPercent(item.getM_RecordId());
		if (taskPercent == -3) {
			if (!IMKSystem.mUserUtil.m_IsLogin()) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				ConnectDialog.Builder connectBuilder = new ConnectDialog.Builder(
						this);
				connectBuilder
						.setMessage("确定上传\"" + item.getM_SongName() + "\"?")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton("上传",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

										// 上传操作
										uploadPosition = position;
										startDuet = 0;
										// The popup's item listener continues through
										// SkipToUpload, using the uploadPosition and startDuet
										// just stored.
										m_Popup.show();
									}
								});
				connectBuilder.create().show();
			}
		} else {
			ConnectDialog.Builder connectBuilder = new ConnectDialog.Builder(
					this);
			connectBuilder
					.setMessage("确定取消上传\"" + item.getM_SongName() + "\"?")
					.setNegativeButton("取消上传",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Here the negative button is the one that cancels the upload;
									// the positive "continue" button only closes the dialog.
									dialog.cancel();

									// 取消上传操作
									uploader.cancelUpload(item.getM_RecordId());
								}
							})
					.setPositiveButton("继续上传",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			connectBuilder.create().show();
		}
	}
}
