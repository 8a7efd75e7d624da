/*
 * Lists storage devices read from the local database. The constructor runs the device query once
 * and keeps its row count, and getOnePage reads each row's path and song counts into a Device.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.HappyKTVM.domain.Device;
import com.belnolia.HappyKTVM.listenter.MyListener;
import com.belnolia.HappyKTVM.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

public class DeviceQuery  extends MKDbListQuery {

    private static final String TAG = "DeviceQuery";

    public DeviceQuery(Context context, MyListener controlUart, int threadMsg, int userScrollState, String firstWordString, int pageSize, String uid) {
        // The list type is fixed at 40 here.
        super(context, controlUart, 40, userScrollState, firstWordString, pageSize, uid);
        m_itemTotal = MKLocalDB.initDbQuery(m_Type, 0, "", 0);
    }

    @Override
    public List<Object> getOnePage(int page) {

        List<Object> deviceList = new ArrayList<Object>();
        int localSongUpdated =0;
        int localSongTotal =0;
        String path ="";

        Log.i(TAG, "m_PageSize = " + m_PageSize +", count = "+m_itemTotal);

        // Reads rows from index 0 up to whichever is smaller, m_PageSize or m_itemTotal, whatever
        // page is passed. Each Device keeps its row index.
        for (int i = 0; i < m_PageSize && i < m_itemTotal; i++) {
            localSongUpdated = MKLocalDB.getDbQueryInt(m_Type, QUERYDB_DEV_LOCALSONGUPDATED, i);
            localSongTotal = MKLocalDB.getDbQueryInt(m_Type, QUERYDB_DEV_LOCALSONGTOTAL, i);
            path = MKLocalDB.getDbQueryString(m_Type, QUERYDB_DEV_PATH, i);

            Device deviceItem = new Device(path, localSongTotal, localSongUpdated, i);
            deviceList.add(deviceItem);
        }

        return deviceList;
    }


}
