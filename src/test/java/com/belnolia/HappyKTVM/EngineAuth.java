package com.belnolia.HappyKTVM;

import com.belnolia.HappyKTVM.module.MKPlayer;

import java.lang.reflect.Field;

/**
 * The engine stand-in refuses the engine's authorisation, so MKPlayer.play() plays nothing. Tests
 * that play begin behind that check: test code alone sets MKPlayer's flag, after the app has
 * started (false: as a new process starts).
 */
final class EngineAuth {
	static void set(boolean passed) throws Exception {
		Field f = MKPlayer.class.getDeclaredField("m_AuthPass");
		f.setAccessible(true);
		f.setBoolean(null, passed);
	}
}
