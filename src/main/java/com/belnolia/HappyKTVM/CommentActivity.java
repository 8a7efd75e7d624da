/*
 * Shows a song's comments with pull-to-refresh and paging, and posts new comments. Two
 * CommentQuery objects are used, "song_comments" to list and "song_add" to post. Their replies
 * reach onMsgNotify, which tags each message with its key for m_Handler. A listing reply appends
 * the current page to totalList. A posting reply reloads the list from page 0 through refreshList.
 * Message type 1 carries error text that is shown as a toast. onDestroy nulls both queries, so
 * late replies skip the handler's null-checked branches.
 */
package com.belnolia.HappyKTVM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

@SuppressLint("HandlerLeak")
public class CommentActivity extends Activity implements MyListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener {

	private ListView listView_comment_show;
	private CommentAdapter adapter;
	private CommentQuery m_Query;
	private List<Object> commentList;
	private List<Object> totalList;
	/**
	 * Used only to post comments; its replies carry the "song_add" key.
	 */
	private CommentQuery commentQuery;
	private int currentPage = 0;
	private PullToRefreshListView pullTolistView_comment_show;
	private EditText editText_comment;
	private int shareindex;
	private RequestQueue mRequestQueue;
	private TextView textView_emptyinfo;
	private TextView textView_comment_title;
	/**
	 * Starts from the "commentcount" extra and is raised locally on each send without waiting for
	 * the server.
	 */
	private int commentcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
	}

	private void initView() {
		Bundle bundle = this.getIntent().getExtras();
		shareindex = bundle.getInt("shareindex");
		commentcount = bundle.getInt("commentcount");

		VolleySingleton volley = VolleySingleton.getInstance(this);
		mRequestQueue = volley.getRuquestQueue();
		editText_comment = (EditText) findViewById(R.id.editText_comment);
		pullTolistView_comment_show = (PullToRefreshListView) findViewById(R.id.pullTolistView_comment_show);
		textView_emptyinfo = (TextView) findViewById(R.id.textView_emptyinfo);
		textView_comment_title = (TextView) findViewById(R.id.textView_comment_title);
		textView_comment_title.setText("评论(" + commentcount + ")");
		listView_comment_show = pullTolistView_comment_show.getRefreshableView();

		commentQuery = new CommentQuery(this, this, 2,
				9, "song_add");
		m_Query = new CommentQuery(this, this, 2,
				9, "song_comments");

		totalList = new ArrayList<Object>();
		// The listing query must know the song's share index before the first page is requested.
		m_Query.setParamId(shareindex);
		commentList = m_Query.getOnePage(currentPage);
		adapter = new CommentAdapter(totalList, this, false, mRequestQueue);
		listView_comment_show.setAdapter(adapter);
		pullTolistView_comment_show.setOnRefreshListener(this);
		pullTolistView_comment_show.setOnLastItemVisibleListener(this);
		listView_comment_show.setOnItemClickListener(this);

	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_comment_return:
			finish();
			break;
		case R.id.textView_comment_send:
			// Blank or whitespace-only input is ignored and nothing is sent.
			if (editText_comment.getText().toString().trim().length() == 0) {
				break;
			}
			// The share index is sent as text; once the post succeeds the handler reloads the
			// list.
			commentQuery.addComment(shareindex + "", 0, editText_comment
					.getText().toString().trim());
			commentcount++;
			textView_comment_title.setText("评论(" + commentcount + ")");
			editText_comment.setText("");
			ControllerUtil.closeKeyBroad(editText_comment);
			break;
		case R.id.imageView_comment_voice:
			Intent intent = new Intent(this, ActivityVoiceSearch.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("comment", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1007);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1007 is used for voice input, and its result must also return 1007 before
		// the text is put in the box.
		if (requestCode == 1007 && resultCode == 1007) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			editText_comment.setText(result + "");
			ControllerUtil.initSelection(editText_comment);
		}
	}

	@Override
	public void onMsgNotify(int what) {
		// The top byte becomes the message type and the low 24 bits the result; 0x01000000 gives
		// type 1.
		int result = what & 0x00FFFFFF;
		int type = (what & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = type;
			msg.obj = result;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int dataCmd, Object dataValue, String key) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("TOKEN", key);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = dataCmd;
			msg.obj = dataValue;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			String key = msg.getData().getString("TOKEN");
			switch (what) {
			case 1:
				// UrlControl turns the reply into error text, and only non-blank text is shown.
				String errString = UrlControl.GetErrorString(msg.obj
						.toString());
				if (errString.trim().length() > 0 && CommentActivity.this != null) {
					Toast.makeText(CommentActivity.this, errString.trim(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				if (key.equals("song_comments")) {
					if (m_Query != null) {
						commentList = m_Query.getOnePage(currentPage);
						// Each reply appends one page; the empty notice is shown only when no
						// comments exist at all.
						totalList.addAll(commentList);
						adapter.notifyDataSetChanged();
						if (totalList.size() == 0) {
							textView_emptyinfo.setText("暂无评论");
						} else {
							textView_emptyinfo.setVisibility(View.GONE);
						}
						// Ends the pull-to-refresh spinner started by onRefresh.
						pullTolistView_comment_show.onRefreshComplete();
					}
				}else if (key.equals("song_add")) {
					if (m_Query != null) {
						refreshList();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the comment's id as rootId plus its author details, so CommentReplyActivity can
		// show the thread.
		Comment comment = (Comment) totalList.get(position);
		Intent intent = new Intent(this, CommentReplyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", comment.getUserId());
		bundle.putInt("paramId", shareindex);
		bundle.putInt("rootId", comment.getId());
		bundle.putInt("count", comment.getReplyCount());
		bundle.putString("nickname", comment.getNickName());
		bundle.putString("avatar", comment.getAvatar());
		bundle.putString("content", comment.getContent());
		bundle.putInt("time", comment.getTime());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onLastItemVisible() {
		// Rapid repeat triggers within isFastDoubleClick(500) are dropped, so one scroll to the
		// end requests one page.
		if(!ControllerUtil.isFastDoubleClick(500)){
			currentPage++;
			commentList = m_Query.getOnePage(currentPage);
		}
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	private void refreshList() {
		// The cache is cleared and the list emptied before page 0 is requested, so reloaded
		// comments are not appended to old ones.
		m_Query.clearCache();
		totalList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 0;
		commentList = m_Query.getOnePage(currentPage);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the queries makes the handler's m_Query checks skip replies that arrive after
		// the screen is closed.
		m_Query=null;
		commentQuery=null;
	}
}
