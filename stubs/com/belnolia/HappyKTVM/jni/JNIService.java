package com.belnolia.HappyKTVM.jni;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the native karaoke engine (the JNI library behind this class is a device-side
 * engine that can't be had here). One instance per module name; it keeps the staged command
 * parameters and the event/result parameters of that module, one callback slot per event name,
 * and a queue of events that {@link #update(int)} (or the module's own thread) delivers.
 * The work of each module lives in a {@link Module} of its own, chosen by name in {@link #createModule}.
 */
public class JNIService {

	/** The behaviour of one engine module. */
	public interface Module {
		int exec(JNIService service, String cmd, String arg);
	}

	private final String m_name;
	private final Map<String, String> m_cmdParas = new HashMap<String, String>();
	private final Map<String, String> m_eventParas = new HashMap<String, String>();
	private final Map<String, JNIServiceCallback> m_callbacks = new HashMap<String, JNIServiceCallback>();
	private final LinkedList<Object[]> m_events = new LinkedList<Object[]>();
	private Module m_module;

	public JNIService(String name) {
		m_name = name;
	}

	private static String key(String a, String b) {
		return a + "\u0000" + b;
	}

	public synchronized int setCmdPara(String cmd, String para, String value) {
		m_cmdParas.put(key(cmd, para), value);
		return 0;
	}

	public synchronized String getCmdParaValue(String cmd, String para) {
		return m_cmdParas.get(key(cmd, para));
	}

	public synchronized String getEventParaValue(String event, String para) {
		return m_eventParas.get(key(event, para));
	}

	/** Used by the modules: stores a result or event parameter. */
	public synchronized void setEventPara(String event, String para, String value) {
		m_eventParas.put(key(event, para), value);
	}

	public synchronized void setEventPara(String event, String para, int value) {
		setEventPara(event, para, String.valueOf(value));
	}

	public int exec(String cmd, String arg) {
		Module module;
		synchronized (this) {
			if (m_module == null)
				m_module = createModule(m_name);
			module = m_module;
		}
		return module == null ? -1 : module.exec(this, cmd, arg);
	}

	public synchronized int setEventCallback(String eventName, JNIServiceCallback cb) {
		if (cb == null)
			m_callbacks.remove(eventName);
		else
			m_callbacks.put(eventName, cb);
		return 0;
	}

	/** Used by the modules: queues an event for the next {@link #update(int)}. */
	public synchronized void postEvent(String eventName, int value) {
		m_events.add(new Object[] { eventName, value });
	}

	/** Used by the modules: calls the registered callback at once, on the calling thread. */
	public int fireEvent(String eventName, int value) {
		JNIServiceCallback cb;
		synchronized (this) {
			cb = m_callbacks.get(eventName);
		}
		return cb == null ? 0 : cb.eventCallback(eventName, value);
	}

	private Thread m_thread;

	/** Starts (1) or stops (0) an engine-side thread that delivers this module's events. */
	public synchronized int setThread(int onoff) {
		if (onoff != 0 && m_thread == null) {
			m_thread = new Thread("JNIService-" + m_name) {
				@Override
				public void run() {
					while (m_thread == this) {
						update(0);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			m_thread.setDaemon(true);
			m_thread.start();
		} else if (onoff == 0 && m_thread != null) {
			m_thread.interrupt();
			m_thread = null;
		}
		return 0;
	}

	/** Lets the module advance its own state, then delivers the queued events. */
	public int update(int timeElapsed) {
		Module module;
		synchronized (this) {
			module = m_module;
		}
		if (module instanceof Updatable)
			((Updatable) module).update(this);
		int n = 0;
		while (true) {
			Object[] ev;
			synchronized (this) {
				ev = m_events.poll();
			}
			if (ev == null)
				return n;
			fireEvent((String) ev[0], (Integer) ev[1]);
			n++;
		}
	}

	/** A module whose state moves on with the clock (e.g. the player). */
	public interface Updatable {
		void update(JNIService service);
	}

	/** The module of this name; null (every command returns -1) for a name the engine doesn't know. */
	private static Module createModule(String name) {
		if (name.equals("player"))
			return new PlayerModule();
		if (name.equals("localdb"))
			return new LocalDbModule();
		if (name.equals("system"))
			return new SystemModule();
		if (name.equals("recencoder"))
			return new RecEncoderModule();
		if (name.equals("kkedev"))
			return new KkeDevModule();
		if (name.equals("netservice"))
			return new NetServiceModule();
		return null;
	}
}
