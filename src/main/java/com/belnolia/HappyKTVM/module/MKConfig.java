/*
 * Keeps config items in a static, insertion-ordered map, and every public method locks on the
 * class. load parses item tags into the map and remembers the path. Getters read the map, setters
 * change entries or add new ones, and save writes the whole map back to that path. Call order
 * matters: save does nothing until load has set a path, and unload clears both the map and the
 * path.
 */
package com.belnolia.HappyKTVM.module;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 配置（Res/config.xml）：每项有 value、min、max，格式为
 * &lt;config&gt;&lt;item name="accom" value="100" min="0" max="100"/&gt;...&lt;/config&gt;。
 * load 之前或键不存在时，getValue 为 0、getStringValue 为 ""。
 */
public class MKConfig {
	private static final String TAG = "MKConfig";

	private static class Item {
		String value;
		int min;
		int max;
	}

	/**
	 * LinkedHashMap keeps file order, so save writes items back in the order they were loaded,
	 * with new keys at the end.
	 */
	private static final Map<String, Item> m_items = new LinkedHashMap<String, Item>();
	private static String m_path;

	public static synchronized void load(String path) {
		// The map is cleared first, so a failed load leaves it empty rather than stale. The path
		// is still kept, so a later save will create the file.
		m_items.clear();
		m_path = path;
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					// An item without a name attribute is skipped.
					if (name == null)
						continue;
					Item item = new Item();
					item.value = parser.getAttributeValue(null, "value");
					// A missing or non-numeric bound becomes 0.
					item.min = parseInt(parser.getAttributeValue(null, "min"));
					item.max = parseInt(parser.getAttributeValue(null, "max"));
					// A missing value becomes "", so getters and save never see null.
					if (item.value == null)
						item.value = "";
					// If a name appears twice, the later item wins but stays in the position of
					// the first one.
					m_items.put(name, item);
				}
			}
			MyLog.i(TAG, "load " + path + ": " + m_items.size() + " items");
		} catch (Exception e) {
			MyLog.e(TAG, "load " + path + " failed: " + e);
		} finally {
			close(is);
		}
	}

	/** 写回 load 时的文件 */
	public static synchronized void save() {
		if (m_path == null)
			return;
		File file = new File(m_path);
		// Writes to a .tmp file first, so a failed write leaves the original file as it was.
		File tmp = new File(m_path + ".tmp");
		OutputStream os = null;
		try {
			os = new FileOutputStream(tmp);
			XmlSerializer out = Xml.newSerializer();
			out.setOutput(os, "UTF-8");
			out.startDocument("UTF-8", null);
			out.text("\n");
			out.startTag(null, "config");
			for (Map.Entry<String, Item> e : m_items.entrySet()) {
				out.text("\n\t");
				out.startTag(null, "item");
				out.attribute(null, "name", e.getKey());
				out.attribute(null, "value", e.getValue().value);
				out.attribute(null, "min", String.valueOf(e.getValue().min));
				out.attribute(null, "max", String.valueOf(e.getValue().max));
				out.endTag(null, "item");
			}
			out.text("\n");
			out.endTag(null, "config");
			out.endDocument();
			os.close();
			// Set to null so the finally block does not close the stream a second time.
			os = null;
			// If the rename fails, the old file is deleted and the rename is tried once more.
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "save " + m_path + " failed: " + e);
		} finally {
			close(os);
		}
	}

	/** 卸载配置；needSave 为 true 时先保存 */
	public static synchronized void unload(boolean needSave) {
		if (needSave)
			save();
		m_items.clear();
		m_path = null;
	}

	public static synchronized int getValue(String name) {
		Item item = m_items.get(name);
		// The value is parsed on every call, so non-numeric text gives 0.
		return item == null ? 0 : parseInt(item.value);
	}

	public static synchronized String getStringValue(String name) {
		Item item = m_items.get(name);
		return item == null ? "" : item.value;
	}

	public static synchronized int getMinValue(String name) {
		Item item = m_items.get(name);
		return item == null ? 0 : item.min;
	}

	public static synchronized int getMaxValue(String name) {
		Item item = m_items.get(name);
		return item == null ? 0 : item.max;
	}

	/** 设置数值，有范围（max > min）时限定在 [min, max] 内；不存在的键新建 */
	public static synchronized void setValue(String name, int value) {
		Item item = get(name);
		// For example, with min 0 and max 100, setValue 150 stores 100 and -5 stores 0. When max
		// is not above min, as for a new key where both are 0, the value is stored unchanged.
		if (item.max > item.min)
			value = Math.max(item.min, Math.min(item.max, value));
		item.value = String.valueOf(value);
	}

	public static synchronized void setStringValue(String name, String value) {
		get(name).value = value == null ? "" : value;
	}

	/**
	 * Creates a missing key with an empty value and bounds 0, 0. Callers already hold the class
	 * lock.
	 */
	private static Item get(String name) {
		Item item = m_items.get(name);
		if (item == null) {
			item = new Item();
			item.value = "";
			m_items.put(name, item);
		}
		return item;
	}

	private static int parseInt(String s) {
		try {
			// trim allows surrounding spaces. A null input throws inside the try and is returned
			// as 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
