/*
 * Queries the contacts provider for the id and display name of each contact and returns them as a
 * list of maps.
 */
package com.belnolia.HappyKTVM.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取通讯录联系人
 */
public class ContactsResolverHelper {

	/**
	 * 按姓名排序列出联系人，每项含 "_id" 和 "display_name"
	 * @param selection 查询条件，null 为全部
	 */
	public static List<Map<String, Object>> selectContactsMsg(ContentResolver resolver, String selection) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
		// Sorted by display name; selectionArgs is null, so selection must carry its values
		// inline.
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null,
				ContactsContract.Contacts.DISPLAY_NAME);
		if (cursor == null) {
			// A null cursor gives an empty list.
			return list;
		}
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Keys are the provider's column names; the id is stored as a Long and the name as a
			// String.
			map.put(ContactsContract.Contacts._ID, cursor.getLong(0));
			map.put(ContactsContract.Contacts.DISPLAY_NAME, cursor.getString(1));
			list.add(map);
		}
		cursor.close();
		return list;
	}
}
