/*
 * Shared holder, created on first use, for photo file names waiting to upload, a list of taken
 * integer IDs and an uploaded flag. The getters return the live lists, so callers change the
 * shared state directly. checkId hands out unique IDs by moving up past any that are already
 * taken.
 */
package com.belnolia.HappyKTVM.util;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadHelper {
	private static PhotoUploadHelper photoUploadHelper;
	private List<String> list = new ArrayList<String>();
	private List<Integer> idList = new ArrayList<Integer>();
	private boolean isUploaded = false;

	private PhotoUploadHelper() {
	}

	public static PhotoUploadHelper getInstance() {
		if (photoUploadHelper == null) {
			photoUploadHelper = new PhotoUploadHelper();
		}
		return photoUploadHelper;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public void addPhoto(String filename) {
		list.add(filename);
	}

	public List<String> getPhotoList() {
		return list;
	}

	public List<Integer> getIdList() {
		return idList;
	}

	/**
	 * The caller's list is stored directly, so later checkId calls read and extend that same list.
	 */
	public void setIdList(List<Integer> idList) {
		this.idList = idList;
	}

	public void clearList() {
		if (list != null) {
			if (list.size() != 0) {
				list.clear();
			}
		}
	}

	/**
	 * Example: with taken IDs [3, 4], checkId(3) tries 4, then returns 5 and records it. Each
	 * taken ID in a row adds one recursive call.
	 */
	public int checkId(int id) {
		if (idList.contains(id)) {
			id++;
			id = checkId(id);
		} else {
			idList.add(id);
		}
		return id;
	}

}
