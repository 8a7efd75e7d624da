/*
 * Holds either one coin-ledger entry (id, type, description, time) or a balance with its exchange
 * ratio. Each constructor fills only its own fields and leaves the rest at default values.
 */
package com.belnolia.HappyKTVM.domain;

/**
 * 金币信息：收支明细中的一条（id、类型、说明、时间），或金币余额与兑换比率
 */
public class CoinInfo {
	private String m_Id;
	private String m_Type;
	private String m_Desc;
	private int m_Time;
	private int m_Coin;		//金币余额
	private float m_Bilv;	//兑换比率

	public CoinInfo(String id, String type, String desc, int time) {
		m_Id = id;
		m_Type = type;
		m_Desc = desc;
		m_Time = time;
	}

	public CoinInfo(int coin, float bilv) {
		m_Coin = coin;
		m_Bilv = bilv;
	}
}
