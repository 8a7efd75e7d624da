package com.belnolia.HappyKTVM.jni;

/**
 * Stand-in for the native engine's "kkedev" module, the driver of the external karaoke audio box
 * (USB sound card with wireless mics). No such box exists here, so it reports "no device":
 * getdevinf answers with connectstatus 0 and no capabilities, which keeps the player on the
 * phone's own audio ("default"); device commands (pair, setvol, ...) fail with -1.
 */
public class KkeDevModule implements JNIService.Module {

	@Override
	public int exec(JNIService s, String cmd, String arg) {
		if ("init".equals(cmd) || "deinit".equals(cmd)) {
			return 0;
		} else if ("getdevinf".equals(cmd)) {
			s.setEventPara(cmd, "version", "");
			s.setEventPara(cmd, "module", 0);
			s.setEventPara(cmd, "sn", "");
			s.setEventPara(cmd, "echoenabled", 0);
			s.setEventPara(cmd, "volenabled", 0);
			s.setEventPara(cmd, "musicfromdev", 0);
			s.setEventPara(cmd, "connectstatus", 0);
			s.setEventPara(cmd, "wirelesssupport", 0);
			s.setEventPara(cmd, "samplerate", 0);
			s.setEventPara(cmd, "32K", 0);
			s.setEventPara(cmd, "44K", 0);
			s.setEventPara(cmd, "48K", 0);
			s.setEventPara(cmd, "inchannels", 0);
			s.setEventPara(cmd, "outchannels", 0);
			return 0;
		}
		// devchanged, detect, pair, check, udisktouac, setvol, setecho, setsamplerate ...: no device
		return -1;
	}
}
