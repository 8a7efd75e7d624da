/*
 * Shows a paged list of past account syncs and lets the user search the network for devices to
 * sync the logged-in account to. Pressing start clears earlier results, shows a loading dialog
 * that cannot be cancelled, calls the UDP service's findDevices, and schedules a timeout message
 * for 8 seconds later. Each device reported through the online listener is added both to
 * m_DevicesList and to the popup, so popup rows line up with list indices. The handler then
 * cancels the timeout and shows the popup, unless the timeout has already fired. Picking a row
 * passes that device to SyncAccount, and a successful sync records the history and reloads the
 * list from the first page.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnolia.HappyKTVM.adapter.SyncAccountHistoryAdapter;
import com.belnolia.HappyKTVM.customview.LoadingDialog;
import com.belnolia.HappyKTVM.customview.MulPopupWindow;
import com.belnolia.HappyKTVM.customview.ConnectDialog;
import com.belnolia.HappyKTVM.dataservice.MobileEventCallBack;
import com.belnolia.HappyKTVM.dataservice.SyncHistoryQuery;
import com.belnolia.HappyKTVM.domain.HistoryAccount;
import com.belnolia.HappyKTVM.module.SyncAccount;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshBase;
import com.belnolia.HappyKTVM.pulltorefresh.PullToRefreshListView;
import com.belnolia.HappyKTVM.util.ConnectTVUtil;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last-item listener is how further history pages get loaded when the user scrolls to the
 * bottom.
 */
public class SyncAccountActivity extends Activity implements PullToRefreshBase.OnLastItemVisibleListener {
    // 连接设备列表
    private List<Map<String, String>> m_DevicesList = null;
    // 无数据显示
    private View m_NoDataView;
    // 上拉刷新ListView
    private PullToRefreshListView m_PullToRefreshListView;
    /**
     * The inner ListView of the pull-to-refresh wrapper; the adapter is set on this view, not on
     * the wrapper.
     */
    private ListView m_HistoryAccountListView;
    // 查询类对象
    private SyncHistoryQuery m_Query;
    /**
     * Backed by m_Accounts, so the list is changed in place and then notifyDataSetChanged is
     * called.
     */
    private SyncAccountHistoryAdapter m_Adapter;
    private List<HistoryAccount> m_Accounts;
    /**
     * Created on the first sync with its listener attached, then reused for later syncs.
     */
    private SyncAccount m_SyncAccount;
    // Socket服务
    private UdpService m_UdpService;
    // 加载时对话框
    private LoadingDialog m_LoadingDialog;
    // 检索到多设备提示界面
    private MulPopupWindow m_DevicesPop;
    // 数据分页
    private static final int PAGE_SIZE = 20;
    // 分页查询,当前页
    private int m_NowPage;
    // 检测设备是否超时(找不到已连接的设备)
    private boolean isOutTime;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_account);
        // init must run first, because showData uses the query, the account list and the views
        // that init creates.
        init();
        showData();
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the shared callback, so device reports after destroy no
        // longer touch its list or handler.
        ConnectTVUtil.getCallBack().setOnLineListener(null);
        super.onDestroy();
    }
    
    private void init(){
        m_Query = new SyncHistoryQuery(this, PAGE_SIZE);
        
        m_DevicesList = new ArrayList<Map<String,String>>();
        m_UdpService = ConnectTVUtil.getUdpService();
        // If no shared UDP service exists yet, it is initialised and then fetched again.
        if(m_UdpService == null){
            ConnectTVUtil.initService(this);
            m_UdpService = ConnectTVUtil.getUdpService();
        }
        m_DevicesPop = new MulPopupWindow(this);
        m_DevicesPop.setTitle(getString(R.string.sync_account_hasdevices));
        m_DevicesPop.setItemOnClickListener(new MulPopupWindow.OnItemOnClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row position indexes m_DevicesList directly, which relies on onLine
                // appending to the list and the popup in the same order.
                Map<String, String> map = m_DevicesList.get(position);
                syncAccount(map.get("device_ip"), map.get("device_port"), map.get("user_id"),map.get("device_name"));
                
            }
        });
        // 设置注册设备监听事件
        ConnectTVUtil.getCallBack().setOnLineListener(new MobileEventCallBack.onLineListener() {
            @Override
            public void onLine(String user_id, String devinfo, String ip, int port) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("device_name", devinfo);
                map.put("device_ip", ip);
                // The port is kept as text, e.g. 8080 becomes "8080", because the map holds only
                // strings.
                map.put("device_port", port+"");
                map.put("user_id", user_id);
                m_DevicesList.add(map);
                if(m_DevicesPop!=null){
                    // The popup label is "devinfo : user_id"; String.valueOf turns a null devinfo
                    // into "null".
                    m_DevicesPop.add(new StringBuilder(String.valueOf(devinfo)).append(" : ").append(user_id).toString());
                } 
               
                // The dialog and popup work is handed to m_Handler, which was created with the
                // activity and so runs it on the main thread.
                m_Handler.sendEmptyMessage(0);
            }
        });
        
        m_Accounts = new ArrayList<HistoryAccount>();
        m_Adapter = new SyncAccountHistoryAdapter(m_Accounts, this);
        
        m_NoDataView = findViewById(R.id.sync_account_no_data);
        m_PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_sync_account_hostory);
        m_PullToRefreshListView.setOnLastItemVisibleListener(this);
        // Pull-to-refresh is turned off, so only the last-item callback loads more rows.
        m_PullToRefreshListView.setPullToRefreshEnabled(false);
        m_HistoryAccountListView = m_PullToRefreshListView.getRefreshableView();
        m_HistoryAccountListView.setAdapter(m_Adapter);
    }
    
    private void showData(){
        // m_NowPage starts at 0, its default value, and each call appends that page to whatever is
        // already shown.
        List<HistoryAccount> list = m_Query.getOnePage(m_NowPage);
        m_Accounts.addAll(list);
        // Tests the whole accumulated list, so an empty later page does not hide rows that are
        // already loaded.
        if(m_Accounts.size() == 0)
        {
            m_PullToRefreshListView.setVisibility(View.GONE);
            m_NoDataView.setVisibility(View.VISIBLE);
        }else{
            m_NoDataView.setVisibility(View.GONE);
            m_PullToRefreshListView.setVisibility(View.VISIBLE);
            m_Adapter.notifyDataSetChanged();
        }
    }
    
    public void clickButton(View v){
        switch (v.getId()) {
        case R.id.imageView_sync_account_return:
            finish();
            break;
        case R.id.textView_sync_account_start:
            DetectDevices();
            break;
        }
    }
    
    /**
     * Message 0 means a device reported in; message -1 is the search timeout posted by
     * DetectDevices.
     */
    private Handler m_Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                // 有设备连接
                m_LoadingDialog.dismiss();
                // Removes the pending timeout so it cannot fire after a device has been found;
                // every further device re-shows the popup.
                m_Handler.removeMessages(-1);
                // After a timeout, late devices are still added to the list but no popup appears
                // until the next search.
                if (!isOutTime) {
                    m_DevicesPop.notifyData();
                    m_DevicesPop.show();
                }
                break;
            case -1:
                // 未检索到所链接的设备
                isOutTime = true;
                m_LoadingDialog.dismiss();
                ReConnect();
                break;
            default:
                break;
            }
        };
    };

    /**
     * 重新连接TV
     */
    private void ReConnect() {
        // The retry button simply starts a fresh search through DetectDevices.
        ConnectDialog.Builder builder = new ConnectDialog.Builder(this);
        builder.setPositiveButton(R.string.sync_account_again, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DetectDevices();
            }
        });
        builder.setNegativeButton(R.string.sync_account_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("提示");
        builder.setMessage(R.string.sync_account_nodevices);
        builder.create().show();
    }

    /**
     * 开始搜索连接TV
     */
    private void DetectDevices() {
        // Clears the timeout flag and the old results so the new search starts empty.
        isOutTime = false;
        m_DevicesPop.clear();
        if (m_DevicesList != null && m_DevicesList.size() > 0) {
            m_DevicesList.clear();
        }
        // The loading dialog is built once and reused for every search.
        if (m_LoadingDialog == null) {
            m_LoadingDialog = new LoadingDialog.Builder(SyncAccountActivity.this).setMessage(R.string.sync_account_checking).create();
            m_LoadingDialog.setCancelable(false);
        }
        m_LoadingDialog.show();
        m_UdpService.findDevices();
        // If no device reports within 8000 ms, message -1 dismisses the dialog and offers a retry.
        m_Handler.sendEmptyMessageDelayed(-1, 8000);
    }
    
    private void syncAccount(String ip,String port,String userId,String device){
        // The listener is attached only once, when the SyncAccount object is first created.
        if(m_SyncAccount == null){
            m_SyncAccount = new SyncAccount(this);
            m_SyncAccount.setListener(new SyncAccount.SyncListener() {
                
                @Override
                public void onSyncSuccess(String device,String userId) {
                    // 插入到数据库并刷新列表
                    m_Query.addHistory(userId, device);
                    // Clears the list and resets to page 0 so the first page is requested again
                    // and the new record shows up.
                    m_Accounts.clear();
                    m_NowPage = 0;
                    showData();
                }
                
                @Override
                public void onSyncError(String device,String userId) {
                    // 同步账号失败
                    
                }
                
                @Override
                public void onDialogDimiss() {
                    
                }
            });
        }
        // Sends the chosen device's ip, port and user id along with the current user's id, turned
        // into text, and password.
        m_SyncAccount.syncAccount(ip, port, userId, new StringBuilder(String.valueOf(UserUtil.m_UserId)).toString(), UserUtil.m_UserPwd, device);
    }

    @Override
    public void onLastItemVisible() {
        // Moves to the next page and appends it to the list.
        m_NowPage++;
        showData();
    }
    
}
