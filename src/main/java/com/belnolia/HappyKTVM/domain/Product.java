/*
 * Shop item built from one getPropList entry and fixed at construction. Prices and the validity
 * day count stay as the text received, so callers parse them when they need numbers.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 商城商品（配件、VIP、金币），字段与 Shop&a=getPropList 的 items 一致。
 * seg 为有效期天数（GetTimeUtil.getValidity 按天数推算到期日）。
 */
public class Product {
	private int m_Id;
	private String m_Name;
	private String m_Desc;
	private String m_Img;
	private String m_Md5;
	/**
	 * Current and old prices are kept as text. Nothing in this class parses or compares them.
	 */
	private String m_Price;
	private String m_Oldprice;
	private String m_Url;
	private String m_Seg;

	public Product(int id, String name, String desc, String img, String md5, String price,
			String oldPrice, String url, String seg) {
		m_Id = id;
		m_Name = name;
		m_Desc = desc;
		m_Img = img;
		m_Md5 = md5;
		m_Price = price;
		m_Oldprice = oldPrice;
		m_Url = url;
		m_Seg = seg;
	}

	public int getId() {
		return m_Id;
	}

	public String getName() {
		return m_Name;
	}

	public String getDesc() {
		return m_Desc;
	}

	public String getImg() {
		return m_Img;
	}

	public String getPrice() {
		return m_Price;
	}

	public String getOldprice() {
		return m_Oldprice;
	}

	public String getUrl() {
		return m_Url;
	}

	/** 有效期（天数） */
	public String getValidity() {
		// Returns the raw seg text. Callers must parse it to get the number of days.
		return m_Seg;
	}
}
