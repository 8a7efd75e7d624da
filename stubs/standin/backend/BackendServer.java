package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * Stand-in for the app's HTTP backend (www.ktvsite.example/ktv_app/index.php and the second base
 * .../app/index.php), which cannot be reached from here. A JDK HttpServer on 127.0.0.1, port 80 by
 * default (system property "standin.backend.port"). The app keeps its own URLs; a hosts file
 * (stubs/standin/hosts, given as -Djdk.net.hosts.file) points the app's hosts at 127.0.0.1.
 *
 * Routing:
 *   /ktv_app/index.php?m=M&a=A and /app/index.php?m=M&a=A -> the handler registered for (M, A).
 *       If the decrypted request carries a "type" value and a handler is registered as
 *       (M, A + "#" + type), that one is used first (e.g. User/getUserInfo#1).
 *   /ktv_app/Public/...  -> static files under the directory "standin.public.dir"
 *       (default stubs/standin/Public, relative to the working directory), e.g. the html pages.
 *   /ktv_app/Uploads/... -> files stored by State.storeFile (avatars, photos ...).
 *   /                    -> the site's home page, Public/html/index.html.
 *   any other path       -> a handler registered with registerPath(prefix, handler), else 404.
 *
 * Extending: each area writes its own class standin.backend.<Area>Api with a
 * "public static void install()" that calls BackendServer.register(...); start() finds every
 * *Api class next to this one and installs it. Shared data lives in State. Handlers return a
 * JSONObject (sent as JSON; when the request says encode=1 every string value is URL-encoded, as
 * http.Json decodes it), a String (sent as plain text) or byte[]; they throw Fail for an
 * errorCode reply ({"status":"0","errorCode":code}). Handlers run one at a time (on State).
 *
 * Start: BackendServer.start() (tests; returns the running server, idempotent) or main().
 */
public class BackendServer {

	/** A request handler; see the class comment for what it may return. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by handlers: the reply is {"status":"0","errorCode":code}. */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code) {
			super("errorCode " + code);
			this.code = code;
		}
	}

	public static final String ERR_NO_API = "1000";
	public static final String ERR_NOT_LOGGED_IN = "1003";
	public static final String ERR_BAD_PARAM = "1004";
	public static final String ERR_DECRYPT = "1006";

	private static final Map<String, Handler> apis = new LinkedHashMap<String, Handler>();
	private static final Map<String, Handler> paths = new LinkedHashMap<String, Handler>();
	private static BackendServer running;

	private final HttpServer server;

	/** Registers the handler of m=M&a=A (A may carry "#type", see the class comment). */
	public static synchronized void register(String m, String a, Handler h) {
		apis.put(m + "&" + a, h);
	}

	/** Registers a handler for every path that starts with prefix (checked longest first). */
	public static synchronized void registerPath(String prefix, Handler h) {
		paths.put(prefix, h);
	}

	/** JSON {"status":"1","errorCode":"0"} for handlers to add their fields to. */
	public static JSONObject ok() {
		JSONObject o = new JSONObject();
		try {
			o.put("status", "1");
			o.put("errorCode", "0");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/**
	 * A list reply: ok() plus total, from, count and items. count is the number of items sent: the
	 * clients (e.g. NetSongQuery) take [from, from + count) as the window they now hold.
	 */
	public static JSONObject list(List<JSONObject> all, int from, int count) throws Exception {
		JSONObject o = ok();
		JSONArray items = new JSONArray();
		from = Math.max(from, 0);
		for (int i = from; i < all.size() && i < from + count; i++)
			items.put(all.get(i));
		o.put("total", all.size());
		o.put("from", from);
		o.put("count", items.length());
		o.put("items", items);
		return o;
	}

	public static synchronized BackendServer start() throws IOException {
		if (running == null) {
			installApis();
			// one started from another class loader (another Robolectric sandbox) gives way to this one
			Object other = System.getProperties().get(BackendServer.class.getName());
			if (other instanceof HttpServer)
				((HttpServer) other).stop(0);
			running = new BackendServer(Integer.parseInt(System.getProperty("standin.backend.port", "80")));
			System.getProperties().put(BackendServer.class.getName(), running.server);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start();
		System.out.println("backend stand-in listening on 127.0.0.1:" + s.getPort());
	}

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		synchronized (BackendServer.class) {
			server.stop(0);
			running = null;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		Object reply;
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req(ex);
			if (path.equals("/ktv_app/index.php") || path.equals("/app/index.php"))
				reply = api(r);
			else if (path.startsWith("/ktv_app/Public/"))
				reply = publicFile(path.substring("/ktv_app/Public/".length()));
			else if (path.startsWith("/ktv_app/Uploads/"))
				reply = State.file(path.substring("/ktv_app/Uploads/".length()));
			else if (path.equals("/"))
				reply = publicFile("html/index.html");
			else
				reply = pathHandler(path, r);
			if (reply == null) {
				code = 404;
				reply = "not found: " + path;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = String.valueOf(e);
		}
		byte[] body;
		if (reply instanceof byte[]) {
			body = (byte[]) reply;
			String p = ex.getRequestURI().getPath();
			String ct = Files.probeContentType(new File(p.equals("/") ? "index.html" : p).toPath());
			ex.getResponseHeaders().set("Content-Type", ct != null ? ct : "application/octet-stream");
		} else if (reply instanceof JSONObject) {
			body = reply.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			body = String.valueOf(reply).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object api(Req r) throws Exception {
		Handler h;
		synchronized (BackendServer.class) {
			h = apis.get(r.m + "&" + r.a + "#" + r.p("type"));
			if (h == null)
				h = apis.get(r.m + "&" + r.a);
		}
		JSONObject fail = new JSONObject();
		fail.put("status", "0");
		if (h == null) {
			System.err.println("backend stand-in: no handler for m=" + r.m + "&a=" + r.a
					+ (r.p("type").length() > 0 ? " (type " + r.p("type") + ")" : ""));
			fail.put("errorCode", ERR_NO_API);
			return fail;
		}
		try {
			if (r.decryptFailed)
				throw new Fail(ERR_DECRYPT);
			Object o;
			synchronized (State.class) {
				o = h.handle(r);
			}
			if (o instanceof JSONObject && "1".equals(r.p("encode")))
				o = encode(o);
			return o;
		} catch (Fail f) {
			fail.put("errorCode", f.code);
			return fail;
		}
	}

	/** URL-encodes every string value, recursively. */
	private static Object encode(Object v) throws Exception {
		if (v instanceof String)
			return URLEncoder.encode((String) v, "UTF-8");
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, n = new JSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				n.put(k, encode(o.get(k)));
			}
			return n;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, n = new JSONArray();
			for (int i = 0; i < a.length(); i++)
				n.put(encode(a.get(i)));
			return n;
		}
		return v;
	}

	private static byte[] publicFile(String rel) throws IOException {
		if (rel.contains(".."))
			return null;
		File f = new File(System.getProperty("standin.public.dir", "stubs/standin/Public"), rel);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static Object pathHandler(String path, Req r) throws Exception {
		Handler best = null;
		int len = -1;
		synchronized (BackendServer.class) {
			for (Map.Entry<String, Handler> e : paths.entrySet())
				if (path.startsWith(e.getKey()) && e.getKey().length() > len) {
					best = e.getValue();
					len = e.getKey().length();
				}
		}
		if (best == null)
			return null;
		synchronized (State.class) {
			return best.handle(r);
		}
	}

	/** Calls install() of every class standin.backend.*Api found beside this class. */
	private static void installApis() {
		String pkg = BackendServer.class.getPackage().getName().replace('.', '/');
		List<String> names = new ArrayList<String>();
		try {
			URL here = BackendServer.class.getResource("BackendServer.class");
			if ("jar".equals(here.getProtocol())) {
				JarFile jar = ((JarURLConnection) here.openConnection()).getJarFile();
				for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
					String n = en.nextElement().getName();
					if (n.startsWith(pkg + "/") && n.indexOf('/', pkg.length() + 1) < 0)
						names.add(n.substring(pkg.length() + 1));
				}
			} else {
				String[] list = new File(here.toURI()).getParentFile().list();
				if (list != null)
					for (String n : list)
						names.add(n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		java.util.Collections.sort(names);
		for (String n : names) {
			if (!n.endsWith("Api.class") || n.indexOf('$') >= 0)
				continue;
			try {
				Class.forName(BackendServer.class.getPackage().getName() + "." + n.replace(".class", ""))
						.getMethod("install").invoke(null);
			} catch (Exception e) {
				System.err.println("backend stand-in: cannot install " + n + ": " + e);
			}
		}
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
