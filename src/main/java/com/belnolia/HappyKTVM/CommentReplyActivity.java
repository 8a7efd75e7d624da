/*
 * Shows the replies under one comment and lets the user post a new reply, typed or filled in from
 * a voice search screen. Two CommentQuery objects share paramId and rootId from the launching
 * intent: m_Query reads pages of replies and commentQuery posts new ones. Their results come back
 * through onMsgNotify, which forwards them to m_Handler. The handler uses each message's token to
 * choose what to do: a "song_comments" result appends a page to totalList, and a "song_add" result
 * raises count and reloads from page zero. Pull-to-refresh and reaching the last list item also
 * trigger page loads.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.belnolia.HappyKTVM.adapter.CommentAdapter;
import com.belnolia.HappyKTVM.dataservice.CommentQuery;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.domain.Comment;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyActivity extends Activity implements MyListener, PullToRefreshBase.OnRefreshListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private RequestQueue mRequestQueue;
	private CommentQuery m_Query;
	private ListView listView_comment_show;
	private EditText editText_comment;
	private PullToRefreshListView pullTolistView_comment_show;
	private CommentQuery commentQuery;
	private List<Object> commentList;
	private List<Object> totalList;
	private CommentAdapter adapter;
	private TextView textView_comment_title;
	private Bundle bundle;
	/**
	 * currentPage is the zero-based page last requested from m_Query. paramId, rootId and count
	 * come from the intent extras, and count is the reply total shown on the header row.
	 */
	private int currentPage = 0, paramId = 0, rootId = 0, count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		initView();
	}

	private void initView() {
		// The launching intent must carry extras; bundle is kept so the handler can later build
		// the header row from its userId, nickname, content, time and avatar values.
		bundle = this.getIntent().getExtras();
		paramId = bundle.getInt("paramId");
		rootId = bundle.getInt("rootId");
		count = bundle.getInt("count");
		VolleySingleton single = VolleySingleton.getInstance(this);
		mRequestQueue = single.getRuquestQueue();

		editText_comment = (EditText) this.findViewById(R.id.editText_comment);
		pullTolistView_comment_show = (PullToRefreshListView) this.findViewById(R.id.pullTolistView_comment_show);
		textView_comment_title = (TextView) this.findViewById(R.id.textView_comment_title);
		editText_comment.setHint("回复" + bundle.getString("nickname"));
		listView_comment_show = pullTolistView_comment_show.getRefreshableView();
		initQuery();
	}

	private void initQuery() {
		commentQuery = new CommentQuery(this, this, 2, 9, "song_add");
		m_Query = new CommentQuery(this, this, 2, 9, "song_comments");
		totalList = new ArrayList<Object>();
		m_Query.setParamId(paramId);
		m_Query.setRootId(rootId);
		commentQuery.setParamId(paramId);
		commentQuery.setRootId(rootId);
		// When a "song_comments" message arrives, the handler calls getOnePage again for the same
		// page and appends that result; the adapter only ever shows totalList.
		commentList = m_Query.getOnePage(currentPage);
		adapter = new CommentAdapter(totalList, this, true, mRequestQueue);
		listView_comment_show.setAdapter(adapter);
		pullTolistView_comment_show.setOnRefreshListener(this);
		pullTolistView_comment_show.setOnLastItemVisibleListener(this);
		ControllerUtil.getFocus(textView_comment_title);
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.imageView_comment_return:
			finish();
			break;
		case R.id.textView_comment_send:

			// count is raised when the "song_add" reply arrives, so the header shows the new total
			// when the list is rebuilt.
			commentQuery.addComment(paramId + "", rootId, editText_comment.getText().toString().trim());
			editText_comment.setText("");
			ControllerUtil.closeKeyBroad(editText_comment);
			break;
		case R.id.imageView_comment_reply_voice:
			Intent intent = new Intent(this, ActivityVoiceSearch.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("comment", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1007);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1007 && resultCode == 1007) {
			Bundle bundle = data.getExtras();

			String te = bundle.getString("result");
			editText_comment.setText(te + "");
			ControllerUtil.initSelection(editText_comment);
		}
	}

	@Override
	public void onLastItemVisible() {
		// currentPage advances only when isFastDoubleClick(500) returns false, so a burst of
		// last-item callbacks should not skip pages.
		if (!ControllerUtil.isFastDoubleClick(500)) {
			currentPage++;
			commentList = m_Query.getOnePage(currentPage);
		}
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	private void refreshList() {
		// The cache is cleared and totalList emptied before page 0 is requested. The next
		// "song_comments" result then finds the list empty and puts the header row back first.
		m_Query.clearCache();
		totalList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 0;
		commentList = m_Query.getOnePage(currentPage);
	}

	@Override
	public void onMsgNotify(int msg) {
		int cmd, ntf;
		ntf = (msg & 0x00ffffff);
		// Splits the packed value: the top byte is the command and the low 24 bits are the
		// payload. For example, 0x0A000003 gives cmd 10 and ntf 3; a top byte of 0x80 or more
		// gives a negative cmd because >> keeps the sign.
		cmd = (msg & 0xff000000) >> 24;
		try {
			Message msgev = new Message();
			msgev.what = cmd;
			msgev.obj = ntf;
			m_Handler.sendMessage(msgev);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int msg, Object body, String token) {
		try {
			Bundle bundle = new Bundle();
			// The token travels in the message data under "TOKEN" so the handler can tell which
			// query produced the result.
			bundle.putString("TOKEN", token);
			Message msgev = new Message();
			msgev.setData(bundle);
			msgev.what = msg;
			msgev.obj = body;
			m_Handler.sendMessage(msgev);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs there and can update views.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			String token = msg.getData().getString("TOKEN");
			switch (msg.what) {
			case 1:
				String strError = UrlControl.GetErrorString(msg.obj.toString());
				// The toast appears only when the error text is not blank after trimming.
				if (strError.trim().length() > 0 && CommentReplyActivity.this != null) {
					Toast.makeText(CommentReplyActivity.this, strError.trim(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				if (token.equals("song_comments")) {
					// m_Query is set to null in onDestroy, so results that arrive after that are
					// dropped.
					if (m_Query != null) {
						commentList = m_Query.getOnePage(currentPage);
						if (totalList.size() == 0) {
							// The header row is the comment being replied to, rebuilt from the
							// intent extras, with count as its reply total.
							totalList.add(new Comment(rootId, bundle.getInt("userId"), bundle.getString("nickname"), bundle.getString("content"), bundle.getInt("time"), count,bundle.getString("avatar"),""));
						}

						totalList.addAll(commentList);
						adapter.notifyDataSetChanged();
						pullTolistView_comment_show.onRefreshComplete();
					}
				}else if (token.equals("song_add")) {
					count += 1;
					if (m_Query != null) {
						refreshList();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both queries makes the handler's null checks skip any later results.
		m_Query = null;
		commentQuery = null;
	}

}
