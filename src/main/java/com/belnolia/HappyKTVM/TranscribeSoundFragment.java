/*
 * Shows the user's own recordings in a swipe list, loads 12 at a time as the user scrolls to the
 * bottom, and lets each row be deleted, uploaded, re-sung or offered as a duet start. onStart must
 * run after onCreateView: it builds the record and rank queries, the adapter over totalList and
 * the row listeners, in that order. Query callbacks arrive through onMsgNotify and are posted to
 * m_Handler, which rebuilds the contest picker when rank data comes in and refreshes upload
 * progress. An upload either opens the contest picker or goes straight to UploadContentActivity.
 * The Bundle it passes is built from m_Query at the same index the row has in totalList.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.HappyKTVM.adapter.TranscribeAdapter;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.customview.SwipeListView;
import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.dataservice.RankQuery;
import com.belnolia.HappyKTVM.dataservice.RecSongUploaderList;
import com.belnolia.HappyKTVM.dataservice.RecordSongQuery;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.SkipUtils;

import java.util.ArrayList;
import java.util.List;

public class TranscribeSoundFragment extends Fragment implements MyListener, AbsListView.OnScrollListener {
	private RecordSongQuery m_Query;
	private RankQuery m_RankQuery;
	private SwipeListView listView_transcribe;
	private TextView line_transcribe_empty;
	private TranscribeAdapter adapter;
	/**
	 * Read from the arguments in onCreate; 1 and 2 choose the empty-list text and the swipe width,
	 * and any other value leaves both unset.
	 */
	private int transcribeType = 0;
	private TextView textView_transcribe_emptyinfo;
	/**
	 * transList holds only the page fetched last; addList appends it to totalList, which is the
	 * list the adapter shows and every row callback indexes.
	 */
	private List<Object> transList;
	private List<Object> rankList;
	private List<Object> totalList;
	private final int LIST_PAGE_SIZE = 12;
	private int currentPage = 0;
	/**
	 * Kept between starting the delete confirmation and receiving its result in onActivityResult.
	 */
	private int deletePosition;
	private int uploadPosition = 0;
	/**
	 * Set true in initQuery and false once a later page is loaded, so upload and duet taps do
	 * nothing after the first scroll-load until the next onStart.
	 */
	private boolean canUpload;
	private MulPopupWindow popup;
	/**
	 * 0 means no contest was preset, so upload taps open the picker; a nonzero value from the
	 * arguments skips the picker and joins that contest directly.
	 */
	private int rankId;
	private int joinCmp;
	private int rankType;
	private int startDuet;

	/**
	 * One past the last visible row, updated in onScroll; it stays -1 until the first scroll
	 * event.
	 */
	private int lastItem = -1;

	/**
	 * what 10 tagged "token_rank" reloads the first rank page and rebuilds the picker; what 111
	 * refreshes upload progress and is posted by addList 2 seconds after each page is added.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String token = data.getString("TOKEN");
			switch (msg.what) {
			case 10:
				if (token.equals("token_rank")) {
					if (m_RankQuery != null) {
						rankList = m_RankQuery.getOnePage(0);
						initUploadDialog();
					}
				}
				break;
			case 111:
				adapter.refreshProgress();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Picker row 0 is "no contest" and row i maps to rankList.get(i - 1); for example, with two
	 * contests, tapping row 2 uses the second RankItem. Without an activity the old popup is kept.
	 */
	private void initUploadDialog() {
		if (null == this.getActivity()) {
			return;
		}

		popup = new MulPopupWindow(this.getActivity());
		popup.setTitle("选择你要参加的比赛");
		popup.add("不参赛");

		if (rankList != null) {
			for (int i = 0; i < rankList.size(); i++) {
				RankItem item = (RankItem) rankList.get(i);
				popup.add(item.getM_RankName());
			}
		}

		popup.notifyData();
		popup.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 clears joinCmp but leaves rankType and rankId as they were; SkipToUpload
				// still copies them into the Bundle.
				if (position == 0) {
					joinCmp = 0;
					SkipToUpload(uploadPosition);
				} else {
					RankItem rankitem = (RankItem) rankList.get(position - 1);

					joinCmp = 1;
					rankType = rankitem.getM_RankType();
					rankId = rankitem.getM_RankId();
					SkipToUpload(uploadPosition);
				}
			}
		});
	}

	/**
	 * Swaps the empty-state text and the list header based on totalList, so it must run after
	 * totalList has been filled or changed.
	 */
	private void checkEmptyInfo() {
		if (totalList.size() == 0) {
			if (transcribeType == 1) {
				textView_transcribe_emptyinfo.setText("您还没有录音作品哦");
			} else if (transcribeType == 2) {
				textView_transcribe_emptyinfo.setText("您还没有录像作品哦");
			}
			textView_transcribe_emptyinfo.setVisibility(View.VISIBLE);
			line_transcribe_empty.setVisibility(View.GONE);
		} else {
			textView_transcribe_emptyinfo.setVisibility(View.GONE);
			line_transcribe_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// getInt returns 0 when the key is absent, which sets neither empty text nor swipe width.
		transcribeType = bundle.getInt("transcribeType");
		this.rankId = bundle.getInt("rankId", 0);
		this.rankType = bundle.getInt("rankType", 0);
		// At this point rankList is still null, so the picker has only the "no contest" row until
		// m_Handler rebuilds it with rank data.
		initUploadDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transcribe_sound, container, false);
		listView_transcribe = (SwipeListView) view.findViewById(R.id.listView_transcribe_sound);
		line_transcribe_empty = (TextView) view.findViewById(R.id.line_transcribe_empty);
		if (transcribeType == 1) {
			listView_transcribe.setRightViewWidth(getResources().getDimensionPixelOffset(R.dimen.px832));
		} else if (transcribeType == 2) {
			listView_transcribe.setRightViewWidth(getResources().getDimensionPixelOffset(R.dimen.px624));
		}
		textView_transcribe_emptyinfo = (TextView) view.findViewById(R.id.textView_transcribe_emptyinfo);
		return view;
	}

	/**
	 * Each callback gets the row position as an index into totalList. An upload percent above 0
	 * and below 100 means the upload is in progress and blocks the action; 100 means it has
	 * finished.
	 */
	private void setOnListeners() {
		adapter.setOnDeleteListener(new TranscribeAdapter.deleteListener() {

			@Override
			public void onDelete(View v, int position) {
				RecordSongItem iTem = (RecordSongItem) totalList.get(position);
				if (iTem.getM_UploadPercent() > 0 && iTem.getM_UploadPercent() < 100) {
					Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_invalid_opr_uploading), Toast.LENGTH_SHORT).show();
				} else {
					deletePosition = position;
					Intent intent = new Intent();
					intent.setClass(getActivity(), TranscribeDeleteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("songname", iTem.getM_SongName());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1004);
					listView_transcribe.closeRightView();
				}
			}
		});
		adapter.setOnUploadListener(new TranscribeAdapter.uploadListener() {

			@Override
			public void onUpload(View v, int position) {
				RecordSongItem iTem = (RecordSongItem) totalList.get(position);

				if (iTem.getM_UploadPercent() == 100) {
					Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_already_uploaded), Toast.LENGTH_SHORT).show();
				} else if (iTem.getM_UploadPercent() > 0 && iTem.getM_UploadPercent() < 100) {
					Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_invalid_opr_uploading), Toast.LENGTH_SHORT).show();

				} else if (canUpload) {
					uploadPosition = position;
					startDuet = 0;
					// With a preset contest, MV recordings (flag 1) are refused and anything else
					// joins that contest without the picker.
					if (rankId == 0) {
						popup.show();
					} else {
						if (iTem.getM_MtvFlag() == 1) {
							Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_mv_cannot_pk), Toast.LENGTH_SHORT).show();
						} else {
							joinCmp = 1;
							SkipToUpload(uploadPosition);
						}
					}
					listView_transcribe.closeRightView(); // 关闭滑出的控件
				}
			}
		});
		adapter.setOnResingListener(new TranscribeAdapter.resingListener() {

			@Override
			public void onResing(View v, int position) {
				Intent intent = new Intent(getActivity(), PointPlaySongActivity.class);
				RecordSongItem iTem = (RecordSongItem) totalList.get(position);
				SkipUtils.redayToPointPlaySong(intent, iTem, true);
				startActivity(intent);
				listView_transcribe.closeRightView(); // 关闭滑出的控件
			}
		});
		// Does the same as upload but sets startDuet to 1. MV recordings are rejected first, and a
		// finished upload blocks this only when it was already a duet start.
		adapter.setOnChorusListener(new TranscribeAdapter.chorusListener() {

			@Override
			public void onChorus(View v, int position) {
				RecordSongItem iTem = (RecordSongItem) totalList.get(position);

				if (iTem.getM_MtvFlag() == 1) {
					Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_mv_not_duet), Toast.LENGTH_SHORT).show();
				} else {
					if (iTem.getM_UploadPercent() == 100 && iTem.getM_StartDuet() == 1) {
						Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_already_uploaded), Toast.LENGTH_SHORT).show();
					} else if (iTem.getM_UploadPercent() > 0 && iTem.getM_UploadPercent() < 100) {
						Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_invalid_opr_uploading), Toast.LENGTH_SHORT).show();
					} else if (canUpload) {
						uploadPosition = position;
						startDuet = 1;
						if (rankId == 0) {
							popup.show();
						} else if (iTem.getM_MtvFlag() == 1) {
							Toast.makeText(getActivity(), (v.getContext()).getResources().getString(R.string.upload_mv_cannot_pk), Toast.LENGTH_SHORT).show();
						} else {
							joinCmp = 1;
							SkipToUpload(uploadPosition);
						}
						listView_transcribe.closeRightView(); // 关闭滑出的控件
					}
				}
			}
		});
	}

	/**
	 * joinCmp, rankType, rankId and startDuet must be set before this call, because they are read
	 * from the fields here.
	 */
	private void SkipToUpload(int postion) {
		Intent intent_upload = new Intent(getActivity(), UploadContentActivity.class);
		Bundle data = new Bundle();

		getUploadPara(data, postion, startDuet);
		data.putInt("joinCmp", joinCmp);
		data.putInt("cmpType", rankType);
		data.putInt("cmpId", rankId);

		intent_upload.putExtra("uploadpara", data);
		startActivity(intent_upload);
	}

	/**
	 * Reads every value from m_Query at pos, so pos must still match the query's order, which the
	 * delete path keeps in step with totalList. nickName is filled with the singer name.
	 */
	private void getUploadPara(Bundle data, int pos, int startDuet) {
		data.putString("songName", m_Query.GetSongName(pos));
		data.putString("singerName", m_Query.GetSingerName(pos));
		data.putString("nickName", m_Query.GetSingerName(pos));
		data.putInt("songIndex", m_Query.GetSongIndex(pos));
		if (m_Query.GetSongIndex(pos) == 100000000) {
			data.putString("filePath", IMKSystem.ResFilePath + "/demo.mus");
		} else {
			data.putString("filePath", m_Query.GetRecordMusPath(pos));
		}
		String recPath = m_Query.GetRecordFilePath(pos);
		String outFile = m_Query.GetRecordMp3Path(pos);
		// Only an uppercase ".AAC" suffix is swapped; for example "x.AAC" becomes recPath "x.REC"
		// and outFile "x.MP3", and other names pass through unchanged.
		if (recPath.endsWith(".AAC")) {
			recPath = recPath.substring(0, recPath.length() - 4);
			recPath = recPath + ".REC";
		}
		if (outFile.endsWith(".AAC")) {
			outFile = outFile.substring(0, outFile.length() - 4);
			outFile = outFile + ".MP3";
		}
		data.putString("recPath", recPath);
		data.putString("outFile", outFile);
		data.putInt("isMTV", m_Query.GetMvFlag(pos));
		data.putInt("isCamera", m_Query.GetCameraFlag(pos));
		data.putInt("score", m_Query.GetScore(pos));
		data.putInt("time", m_Query.GetTime(pos));
		int duetFrom = m_Query.GetDuetFrom(pos);
		data.putInt("parent", duetFrom);
		// A duet source of -1 marks a solo recording; any other value is sent as parent and sets
		// isDuet to 1.
		if (duetFrom == -1) {
			data.putInt("isDuet", 0);
		} else {
			data.putInt("isDuet", 1);
		}
		data.putInt("isStartDuet", startDuet);
		data.putInt("accomVol", m_Query.GetAccomVol(pos));
		data.putInt("vocalVol", m_Query.GetVocalVol(pos));

		data.putInt("echo", m_Query.GetEcho(pos));
		data.putInt("reverb", m_Query.GetReverb(pos));
		data.putInt("tone", m_Query.GetTone(pos));

	}

	/**
	 * Runs on every onStart, so each return to the fragment rebuilds the queries and adapter and
	 * starts again from page 0. The adapter reads the list view's swipe width, so the view must
	 * already be inflated.
	 */
	private void initQuery() {
		totalList = new ArrayList<Object>();
		m_RankQuery = new RankQuery(getActivity(), this, 2, LIST_PAGE_SIZE, "token_rank");
		rankList = m_RankQuery.getOnePage(0);

		adapter = new TranscribeAdapter(totalList, getActivity(), listView_transcribe.getRightViewWidth(), transcribeType, RecSongUploaderList.getUploaders(), getActivity());
		m_Query = new RecordSongQuery(getActivity(), this, transcribeType, LIST_PAGE_SIZE, "token_song");
		currentPage = 0;
		transList = m_Query.getOnePage(currentPage);

		listView_transcribe.setAdapter(adapter);
		canUpload = true;
		addList();
	}

	/**
	 * A null page is skipped, so nothing is shown until data is available.
	 */
	private void addList() {
		if (transList != null) {
			totalList.addAll(transList);
			adapter.notifyDataSetChanged();
			m_Handler.sendEmptyMessageDelayed(111, 2000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1004:

			// The delete screen confirms with result code 1004. The row is removed from totalList
			// and from the query at the same index, which keeps both lists aligned.
			if (resultCode == 1004) {
				totalList.remove(deletePosition);
				adapter.notifyDataSetChanged();
				m_Query.m_DeleteRecordSong(deletePosition);
				checkEmptyInfo();
			}
			break;

		}
	}

	@Override
	public void onMsgNotify(int uMsg) {
		// Splits the int into a token in the top 8 bits and a value in the low 24 bits; for
		// example, 0x0A000005 gives what 10 and obj 5. This message carries no TOKEN data.
		int msgIntValue = uMsg & 0xffffff;
		int msgIntToken = (uMsg & 0xff000000) >> 24;
		try {
			Message message = new Message();
			message.what = msgIntToken;
			message.obj = msgIntValue;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int uMsg, Object obj, String token) {
		Bundle b = new Bundle();
		b.putString("TOKEN", token);
		try {
			Message message = new Message();
			message.what = uMsg;
			message.obj = obj;
			message.setData(b);
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the list has settled with its last row visible, and
		// ignores repeats within 500 ms. With a page count of 3, currentPage goes from 0 to 1 to 2
		// and then stops.
		if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!ControllerUtil.isFastDoubleClick(500)) {

				if (currentPage < m_Query.GetPageCount() - 1) {
					currentPage++;
					transList = m_Query.getOnePage(currentPage);
					canUpload = false;
					addList();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 界面初始化
		initQuery();
		checkEmptyInfo();
		setOnListeners();
		// The scroll listener is attached last, so paging cannot start before the adapter and
		// m_Query exist.
		listView_transcribe.setOnScrollListener(this);
	}

}
