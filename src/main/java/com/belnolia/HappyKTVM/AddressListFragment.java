/*
 * Lists the device's contacts, read through ContactsResolverHelper, using a plain SimpleAdapter
 * over the item_songs row layout.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belnolia.HappyKTVM.util.ContactsResolverHelper;
import com.belnolia.HappyKTVM.util.ControllerUtil;

import java.util.List;
import java.util.Map;

/**
 * @ClassName AddressListFragment
 * @Description 通讯录联系人列表
 * 
 */
public class AddressListFragment extends Fragment{

    private List<Map<String, Object>> list;
	private ListView listView_address_list;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_list, container, false);

        listView_address_list = (ListView) view.findViewById(R.id.listView_address_list);
        // Queried on the calling thread each time the view is created; null is passed as the
        // second argument.
        list = ContactsResolverHelper
				.selectContactsMsg(getActivity().getContentResolver(), null);
		// Each contact map's "_id" value fills the singer text and its "display_name" fills the
		// song-name text of the reused song row.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,R.layout.item_songs, new String[]{"_id","display_name"}, new int[]{R.id.textView_songs_singer,R.id.textView_songs_songname});
        listView_address_list.setAdapter(adapter);
        // Hides the soft keyboard for the list as soon as it is shown.
        ControllerUtil.closeKeyBroad(listView_address_list);
		return view;
    }
    
 
}
