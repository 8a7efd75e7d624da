/*
 * Mutable holder of per-recording effect levels and volumes; every field defaults to zero.
 */
package com.belnolia.HappyKTVM.module;

public class MKRecAudioConfig {
	public int echo;
	public int reverb;
	public int tone;
	public int recVol;		//录音音量
	public int accomVol;	//伴奏音量
}
