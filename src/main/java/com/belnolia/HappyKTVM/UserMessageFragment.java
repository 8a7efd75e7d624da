/*
 * Shows one category of notices, user or system as chosen by the "noticeType" argument, in a
 * swipe-to-delete list that pages in more entries as the user scrolls to the bottom. A NotifyQuery
 * fetches pages and reports back through onMsgNotify, which forwards to m_Handler. The handler
 * reads the current page, filters it by notify type into totalList (the list the adapter shows)
 * and refreshes the empty-state text. Taps on song notices go through ShareSongInfoQuery to
 * PlaySongActivity, and login or logout broadcasts reload or empty the list.
 */
package com.belnolia.HappyKTVM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.belnolia.HappyKTVM.adapter.UserMessageAdapter;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.customview.SlideCutListView;
import com.belnolia.HappyKTVM.dataservice.NotifyQuery;
import com.belnolia.HappyKTVM.dataservice.ShareSongInfoQuery;
import com.belnolia.HappyKTVM.domain.NotifyItem;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.util.ControllerUtil;
import com.belnolia.HappyKTVM.util.SkipUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for both queries, the list's swipe removal, scrolling, item taps and the
 * clear button, so every event lands on this one object and shares its fields.
 */
public class UserMessageFragment extends Fragment implements MyListener,
        SlideCutListView.RemoveListener, AbsListView.OnScrollListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private SlideCutListView slideCutListView_user_message;
    private TextView textView_user_message_emptyinfo;
    /**
     * Items shown by the adapter, which is built from this list; each add, removal or clear here
     * is followed by notifyDataSetChanged.
     */
    private List<Object> totalList;
    /**
     * Last page returned by m_Query, before it is filtered by notify type.
     */
    private List<Object> noticeList;
    private Button button_message_clean;
    private UserMessageAdapter adapter;

    /**
     * Page index, starting at 0, advanced by scrolling to the bottom and reset to 0 on login.
     */
    private int currentPage = 0;
    /**
     * One past the last visible row, as reported by onScroll; it starts at -1 so it cannot equal
     * the adapter count before the first scroll report.
     */
    private int lastItem = -1;
    /**
     * 1 selects user notices and 2 system notices; it decides which filter a page goes through.
     */
    private int noticeType;

    private ShareSongItem m_ShareSongItem;
    /**
     * Index passed to m_GetShareSongInfo, taken from the tapped notice's owner field; it is kept
     * so a later "song_info" reply can retry PlaySong with it.
     */
    private int m_ShareSongIndex;
    private ShareSongInfoQuery songQuery;
    private NotifyQuery m_Query;

    private int fromUid = -1;
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages sent through the three-argument onMsgNotify carry a TOKEN in their
            // data.
            String token = msg.getData().getString("TOKEN");
            switch (msg.what) {
                // Code 10 is the only one acted on; the token says which query answered.
                case 10:
                    // The notice query answered: read the current page again and append the
                    // entries the user filter keeps.
                    if (token.equals("notice_user")) { // 用户消息
                        noticeList = m_Query.getOnePage(currentPage);
                        addToUserMessage();
                        initEmptyInfo();
                    } else if (token.equals("notice_system")) { // 系统消息
                        noticeList = m_Query.getOnePage(currentPage);
                        addToSystemMessage();
                        initEmptyInfo();
                    } else if (token.equals("song_info")) {
                        PlaySong();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty when noticeType is neither 1 nor 2.
        String token = "";
        Bundle bundle = getArguments();
        // getArguments must be set or this throws; a missing key yields 0, which picks no token.
        noticeType = bundle.getInt("noticeType");

        if (noticeType == 1) {
            token = "notice_user";
        } else if (noticeType == 2) {
            token = "notice_system";
        }

        // Both queries call back into this fragment with their own token, which is how m_Handler
        // tells their replies apart.
        songQuery = new ShareSongInfoQuery(getActivity(), this, "song_info");
        m_Query = new NotifyQuery(getActivity(), this, 1, "",
                9, token);
        totalList = new ArrayList<Object>();

        // The first page is requested here but not added to the list; entries are added only when
        // a code-10 reply reaches m_Handler.
        noticeList = m_Query.getOnePage(currentPage);

        // Paired with the unregister in onDestroy.
        registerBoradcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_message, container,
                false);

        slideCutListView_user_message = (SlideCutListView) view
                .findViewById(R.id.slideCutListView_user_message);
        textView_user_message_emptyinfo = (TextView) view
                .findViewById(R.id.textView_user_message_emptyinfo);
        button_message_clean = (Button) view
                .findViewById(R.id.button_message_clean);

        // The list shows totalList, so later changes to it appear after notifyDataSetChanged.
        adapter = new UserMessageAdapter(totalList, getActivity());
        slideCutListView_user_message.setAdapter(adapter);
        slideCutListView_user_message.setRemoveListener(this);
        slideCutListView_user_message.setOnScrollListener(this);
        button_message_clean.setOnClickListener(this);
        slideCutListView_user_message.setOnItemClickListener(this);

        // Sets the empty notice for whatever totalList holds when the view is built.
        initEmptyInfo();

        return view;
    }

    /**
     * Shows the empty text only while totalList has no items; called after loads, swipe removal
     * and logout.
     */
    private void initEmptyInfo() {
        if (totalList.size() == 0) {
            textView_user_message_emptyinfo.setVisibility(View.VISIBLE);
        } else {
            textView_user_message_emptyinfo.setVisibility(View.GONE);
        }

    }

    /**
     * Appends each entry of the current page whose notify type is not 1; with a null page or list
     * nothing changes.
     */
    private void addToUserMessage() {
        if (noticeList == null || totalList == null) {
            return;
        } else {
            for (int i = 0; i < noticeList.size(); i++) {
                NotifyItem notifyItem = (NotifyItem) noticeList.get(i);
                // A page with types 1, 9 and 2 adds the 9 and the 2.
                if (notifyItem.getM_NotifyType() != 1) {
                    totalList.add(notifyItem);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The system counterpart keeps only entries of notify type 1, then refreshes the adapter once.
     */
    private void addToSystemMessage() {
        if (noticeList == null || totalList == null) {
            return;
        } else {
            for (int i = 0; i < noticeList.size(); i++) {
                NotifyItem notifyItem = (NotifyItem) noticeList.get(i);
                if (notifyItem.getM_NotifyType() == 1) {
                    totalList.add(notifyItem);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMsgNotify(int arg) {
        // Splits a packed value: the low 24 bits are the key and the top 8 bits the message code,
        // so 0x0A000005 gives code 10 and key 5. Because >> keeps the sign, a top byte of 0x80 or
        // more gives a negative code.
        int key = arg & 0xFFFFFF;
        int msg = (arg & 0xFF000000) >> 24;

        try {

            // Posted to m_Handler so the list work runs on the handler's thread, not the caller's.
            Message msgNotify = new Message();
            msgNotify.what = msg;
            msgNotify.obj = key;
            m_Handler.sendMessage(msgNotify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the reply's token into the message data so handleMessage can tell which query answered;
     * packageID becomes the message code.
     */
    @Override
    public void onMsgNotify(int packageID, Object obj, String strToken) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", strToken);

            Message msgNotify = new Message();
            msgNotify.setData(bundle);
            msgNotify.what = packageID;
            msgNotify.obj = obj;
            m_Handler.sendMessage(msgNotify);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        switch (direction) {
        case RIGHT:

            break;
        case LEFT:
            if (position < totalList.size()) {
                totalList.remove(position);
                adapter.notifyDataSetChanged();
                initEmptyInfo();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the last row in view: with 5 rows visible
        // from row 5, lastItem is 10, which matches an adapter count of 10.
        if (lastItem == adapter.getCount()
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // No further page is requested once currentPage reaches GetPageCount.
            if (currentPage < m_Query.GetPageCount()) {
                currentPage++;
                // This page is filtered and appended right away from what getOnePage returns.
                noticeList = m_Query.getOnePage(currentPage);
                if(noticeType == 1){
                    addToUserMessage();
                }else {
                    addToSystemMessage();
                }
                
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Compared with the adapter count when scrolling stops.
        lastItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_message_clean:// 清空消息
            ShowConfirmDialog();
            break;

        default:
            break;
        }
    }

    /**
     * Asks before clearing; only the positive button acts, calling m_ClearAll on the query and
     * then emptying the shown list.
     */
    private void ShowConfirmDialog() {
        ConnectDialog.Builder builder = new ConnectDialog.Builder(getActivity());
        String confirmMsg = getResources().getString(R.string.user_message_ask);
        builder.setMessage(confirmMsg);
        builder.setNegativeButton(R.string.main_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.main_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        m_Query.m_ClearAll();
                        totalList.clear();
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        textView_user_message_emptyinfo
                                .setVisibility(View.VISIBLE);
                    }
                });
        builder.create().show();
    }

    /**
     * Login restarts paging at page 0 without emptying totalList, and entries are added only when
     * a code-10 reply reaches m_Handler. Logout empties the list; the null checks cover a
     * broadcast that arrives before onCreateView has built the adapter.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.belnolia.HappyKTVM.login")) {
                if (m_Query != null) {
                    currentPage = 0;
                    noticeList = m_Query.getOnePage(currentPage);
                }

            } else if (action.equals("com.belnolia.HappyKTVM.logout")) {
                if (totalList != null && adapter != null) {
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                    initEmptyInfo();
                }
            }
        }
    };

    /**
     * 注册登录、登出广播接收器
     */
    private void registerBoradcastReceiver() {

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belnolia.HappyKTVM.login");
        myIntentFilter.addAction("com.belnolia.HappyKTVM.logout");

        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mBroadcastReceiver is set when the fragment is constructed, so this always unregisters
        // the receiver added in onCreate.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // totalList only ever receives NotifyItem entries, so the cast holds.
        NotifyItem notifyItem = (NotifyItem)totalList.get(position);
        
        switch (notifyItem.getM_NotifyType()) {
       
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
           // Uses the notice's owner value as the share song index; if that song's info is not yet
           // known, a "song_info" reply to m_Handler reruns PlaySong with it.
           m_ShareSongItem = null;
           m_ShareSongIndex = notifyItem.getM_Owner();
           PlaySong();       
            break;
        case 9:// 打开发送者的个人空间
            fromUid = notifyItem.getM_FromUserId();
            Intent intent = new Intent(getActivity(), MyAreaActivity.class);

            Bundle bundle = new Bundle();

            bundle.putInt("userid", fromUid);
            intent.putExtras(bundle);
            startActivity(intent);
            break;

        // Type 1 and any other unlisted type do nothing on tap.
        default:
            break;
        }
    }
    
    /**
     * Looks up the share song for m_ShareSongIndex and, if one is found, fills the intent through
     * SkipUtils and opens PlaySongActivity; a null result does nothing.
     */
    private void PlaySong() {
        if (songQuery != null) {
            m_ShareSongItem = songQuery.m_GetShareSongInfo(m_ShareSongIndex);
            if (m_ShareSongItem != null) {
                // 防止快速点击多次
                if (ControllerUtil.isFastDoubleClick(2000)) {
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        PlaySongActivity.class);

                SkipUtils.readyToPlaySong(intent, m_ShareSongItem);

                startActivity(intent);
            }
        }

    }

}
