package standin.backend;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import standin.backend.State.User;

/*
 * Part of the backend stand-in (see BackendServer): the More menu, the shop and the upload of
 * recordings.
 *   Feedback&a=feedtext  {uuid, name (contact), content, type: 1 missing song / 2 feedback, t} -> ok;
 *       kept in the "more" area (feedback()).
 *   Shop&a=getPropList   {propType 1 fittings / 2 VIP / 3 coins, from, count}
 *       -> items {id, name, desc, img, md5, price, oldPrice, url (a fitting's detail page), seg (days valid)}
 *   Apps&a=getAppsList   {type, from, count} -> items {title, desc, img, url}; the packages are
 *       served under GET /ktv_app/Apps/<n>.apk
 *   Qiniu&a=getUploadToken (/app/index.php; form userId, uid = session token, webContent)
 *       {userId, userToken, songId, score, isCanSai, cmpType, cmpId, isCamera, isMtv, songName,
 *        butui, userName, isDuet, isStartDuet, parent, md5, content, aac2mp3}
 *       -> {status, errorCode, msg, key, token}; the token is the storage upload token for key.
 *   Public/html pages of the About and Help screens: stubs/standin/Public/html.
 *
 * The storage upload (the cloud storage SDK's form upload "POST /" with fields token, key, file,
 * and its resumable upload POST /mkblk/<blockSize>, /bput/<ctx>/<offset>, /mkfile/<size>/key/<b64>
 * with "Authorization: UpToken <token>") is taken by a second, plain HTTP/1.1 server, because the
 * SDK only accepts replies that carry a header spelt exactly "X-Reqid". It binds port 80 of each address in the system
 * property "standin.qiniu.addrs" (comma separated, "addr" or "addr:port"; default 127.0.0.2, where
 * stubs/standin/hosts points the SDK's upload hosts); an address that is not local to this machine
 * is skipped with a message. Port 80 matters: the SDK sends the last step (mkfile) to port 80 whatever the port of
 * its upload address.
 * When the whole file has arrived, the upload becomes a shared work of the user who asked for
 * the token (FeedApi.addWork: into the campaign when isCanSai = 1, a chorus invitation when
 * isStartDuet = 1, a chorus answer to parent when isDuet = 1), served under /ktv_app/Uploads/.
 */
public class MoreApi {
	static class Pending {
		long userId;
		String key;
		Map<String, String> params;
	}

	static class Data {
		final List<JSONObject> feedback = new ArrayList<JSONObject>();
		final List<JSONObject> products = new ArrayList<JSONObject>();
		final List<JSONObject> apps = new ArrayList<JSONObject>();
		final Map<String, Pending> uploads = new HashMap<String, Pending>();
		final Map<String, ByteArrayOutputStream> blocks = new HashMap<String, ByteArrayOutputStream>();
		final Map<String, byte[]> apks = new HashMap<String, byte[]>();
		int nextKey = 1, nextBlock = 1;
	}

	public static void install() {
		BackendServer.register("Feedback", "feedtext", MoreApi::feedtext);
		BackendServer.register("Shop", "getPropList", MoreApi::propList);
		BackendServer.register("Apps", "getAppsList", MoreApi::appsList);
		BackendServer.register("Qiniu", "getUploadToken", MoreApi::uploadToken);
		BackendServer.registerPath("/ktv_app/Apps/", r -> data().apks.get(r.path.substring("/ktv_app/Apps/".length())));
		data();
		startStorage();
	}

	static Data data() {
		return State.area("more", MoreApi::seed);
	}

	/** the feedback received so far: {uuid, name, content, type, userId} */
	public static List<JSONObject> feedback() {
		synchronized (State.class) {
			return new ArrayList<JSONObject>(data().feedback);
		}
	}

	// ---------------------------------------------------------------- Feedback, Shop, Apps

	static Object feedtext(Req r) throws Exception {
		if (r.p("content").trim().length() == 0)
			throw new BackendServer.Fail(BackendServer.ERR_BAD_PARAM);
		data().feedback.add(new JSONObject().put("uuid", r.p("uuid")).put("name", r.p("name"))
				.put("content", r.p("content")).put("type", r.p("type"))
				.put("userId", r.user == null ? 0 : r.user.id));
		return BackendServer.ok();
	}

	static Object propList(Req r) throws Exception {
		String type = r.p("propType");
		List<JSONObject> of = new ArrayList<JSONObject>();
		for (JSONObject p : data().products)
			if (p.getString("propType").equals(type)) {
				JSONObject item = new JSONObject(p.toString());
				item.remove("propType");
				of.add(item);
			}
		return BackendServer.list(of, r.pi("from", 0), r.pi("count", 9));
	}

	static Object appsList(Req r) throws Exception {
		return BackendServer.list(data().apps, r.pi("from", 0), r.pi("count", 20));
	}

	// ---------------------------------------------------------------- the upload

	static Object uploadToken(Req r) throws Exception {
		JSONObject o = new JSONObject();
		if (r.user == null)
			return o.put("status", "0").put("errorCode", BackendServer.ERR_NOT_LOGGED_IN).put("msg",
					State.errors.get(BackendServer.ERR_NOT_LOGGED_IN));
		Data d = data();
		Pending p = new Pending();
		p.userId = r.user.id;
		p.params = new LinkedHashMap<String, String>(r.params);
		String ext = "1".equals(r.p("aac2mp3")) ? ".aac" : ".mp3";
		p.key = "works/" + r.user.id + "/" + (d.nextKey++) + ext;
		String policy = new JSONObject().put("scope", "works:" + p.key)
				.put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
		String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
				+ Base64.getUrlEncoder().encodeToString(policy.getBytes("UTF-8"));
		d.uploads.put(token, p);
		return BackendServer.ok().put("msg", "ok").put("key", p.key).put("token", token);
	}

	private static void startStorage() {
		String addrs = System.getProperty("standin.qiniu.addrs", "127.0.0.2");
		for (String a : addrs.split(",")) {
			a = a.trim();
			if (a.length() == 0)
				continue;
			int colon = a.lastIndexOf(':');
			String host = colon > 0 ? a.substring(0, colon) : a;
			int port = colon > 0 ? Integer.parseInt(a.substring(colon + 1)) : 80;
			try {
				final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) {
							try {
								final Socket s = server.accept();
								new Thread(new Runnable() {
									@Override
									public void run() {
										storage(s);
									}
								}, "storage-upload").start();
							} catch (IOException e) {
								return;
							}
						}
					}
				}, "storage-" + a);
				t.setDaemon(true);
				t.start();
				System.out.println("backend stand-in: storage uploads on " + host + ":" + port);
			} catch (IOException e) {
				System.err.println("backend stand-in: storage uploads not served on " + a + " (" + e
						+ "; make the address local, e.g. ip addr add " + host + "/32 dev lo)");
			}
		}
	}

	/**
	 * One HTTP/1.1 exchange on its own socket (the header name X-Reqid must keep its case, which
	 * the JDK HttpServer does not allow).
	 */
	private static void storage(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0)
					headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer
						.parseInt(readLine(in).split(";")[0].trim(), 16)) {
					copy(in, body, n);
					readLine(in);
				}
			} else if (headers.containsKey("content-length")) {
				copy(in, body, Long.parseLong(headers.get("content-length")));
			}
			int code = 200;
			JSONObject reply;
			try {
				synchronized (State.class) {
					reply = upload(line[0], new URI(line[1]).getPath(), headers, body.toByteArray());
				}
				if (reply.has("error"))
					code = reply.getInt("code");
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				reply = new JSONObject().put("error", String.valueOf(e));
			}
			byte[] out = reply.toString().getBytes("UTF-8");
			OutputStream os = s.getOutputStream();
			os.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\n"
					+ "X-Reqid: " + UUID.randomUUID().toString().replace("-", "") + "\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			System.err.println("backend stand-in: storage upload failed: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new IOException("connection closed");
			if (c != '\r')
				b.write(c);
		}
		return b.toString("UTF-8");
	}

	private static void copy(InputStream in, ByteArrayOutputStream to, long n) throws IOException {
		byte[] buf = new byte[64 * 1024];
		while (n > 0) {
			int r = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0)
				throw new IOException("body cut short");
			to.write(buf, 0, r);
			n -= r;
		}
	}

	private static JSONObject error(int code, String text) throws Exception {
		return new JSONObject().put("code", code).put("error", text);
	}

	private static JSONObject upload(String method, String path, Map<String, String> headers, byte[] body)
			throws Exception {
		Data d = data();
		if (!"POST".equals(method))
			return error(405, "method not allowed");
		if (path.equals("/")) {
			Map<String, String> form = new HashMap<String, String>();
			byte[] file = multipart(headers.get("content-type"), body, form);
			Pending p = d.uploads.get(form.get("token"));
			if (p == null)
				return error(401, "bad token");
			if (file == null)
				return error(400, "no file");
			return finish(d, form.get("token"), p, form.containsKey("key") ? form.get("key") : p.key, file);
		}
		String auth = headers.get("authorization");
		String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8).trim() : "";
		Pending p = d.uploads.get(token);
		if (p == null)
			return error(401, "bad token");
		String[] seg = path.substring(1).split("/");
		if (seg[0].equals("mkblk")) {
			String ctx = "blk" + (d.nextBlock++);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(body);
			d.blocks.put(ctx, b);
			return chunk(ctx, b, body);
		} else if (seg[0].equals("bput") && seg.length >= 3) {
			ByteArrayOutputStream b = d.blocks.get(seg[1]);
			if (b == null || b.size() != Integer.parseInt(seg[2]))
				return error(701, "bad block context or offset");
			b.write(body);
			return chunk(seg[1], b, body);
		} else if (seg[0].equals("mkfile") && seg.length >= 2) {
			long size = Long.parseLong(seg[1]);
			String key = p.key;
			for (int i = 2; i + 1 < seg.length; i += 2)
				if (seg[i].equals("key"))
					key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), "UTF-8");
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (String ctx : new String(body, "UTF-8").split(",")) {
				ByteArrayOutputStream b = d.blocks.remove(ctx.trim());
				if (b == null)
					return error(701, "unknown block " + ctx);
				b.writeTo(all);
			}
			if (all.size() != size)
				return error(400, "size " + all.size() + " != " + size);
			return finish(d, token, p, key, all.toByteArray());
		}
		return error(404, "no such storage operation: " + path);
	}

	/** Puts the text fields of a multipart/form-data body into form; returns the part "file". */
	private static byte[] multipart(String contentType, byte[] body, Map<String, String> form) throws Exception {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return null;
		byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes("US-ASCII");
		byte[] file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("US-ASCII"), start);
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			String name = m.find() ? m.group(1) : "";
			if (name.equals("file"))
				file = data;
			else
				form.put(name, new String(data, "UTF-8"));
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (a[i + j] != x[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static JSONObject chunk(String ctx, ByteArrayOutputStream block, byte[] part) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(part);
		return new JSONObject().put("ctx", ctx).put("checksum", State.md5(part)).put("crc32", crc.getValue())
				.put("offset", block.size()).put("host", "http://upload.qiniu.com");
	}

	/** the whole file of an upload has arrived: it becomes a shared work */
	private static JSONObject finish(Data d, String token, Pending p, String key, byte[] file) throws Exception {
		Map<String, String> q = p.params;
		String md5 = State.md5(file);
		if (q.get("md5") != null && q.get("md5").length() > 0 && !q.get("md5").equalsIgnoreCase(md5))
			return error(406, "md5 mismatch");
		User u = State.user(p.userId);
		if (u == null)
			return error(401, "no such user");
		d.uploads.remove(token);
		String url = State.storeFile(file, key.substring(key.lastIndexOf('/') + 1));
		boolean cmp = "1".equals(q.get("isCanSai"));
		int idx = FeedApi.addWork(u, num(q.get("songId")), num(q.get("score")), url, num(q.get("isMtv")),
				num(q.get("isStartDuet")), "1".equals(q.get("isDuet")) ? num(q.get("parent")) : -1,
				cmp ? num(q.get("cmpType")) : 0, cmp ? num(q.get("cmpId")) : 0, q.get("content"));
		FeedApi.Work w = FeedApi.work(idx);
		if (w != null && w.songName.length() == 0 && q.get("songName") != null)
			w.songName = q.get("songName");
		return new JSONObject().put("key", key).put("hash", md5).put("shareSongIndex", idx);
	}

	private static int num(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- seed

	private static Data seed() {
		Data d = new Data();
		try {
			String[][] items = {
					// propType, name, desc, price, oldPrice, days valid ("" = no limit), colour
					{ "1", "K歌麦克风", "手机专用电容麦克风，降噪清晰", "199", "299", "", "3F51B5" },
					{ "1", "声卡耳机套装", "监听耳机与外置声卡", "129", "169", "", "009688" },
					{ "2", "VIP会员一个月", "专属标识、高品质伴奏、比赛加分", "10", "15", "30", "FFC107" },
					{ "2", "VIP会员一年", "专属标识、高品质伴奏、比赛加分", "98", "180", "365", "FF9800" },
					{ "3", "100金币", "可用于送花和道具", "1", "1", "", "FFEB3B" },
					{ "3", "1200金币", "多送200金币", "10", "12", "", "CDDC39" } };
			int id = 1;
			for (String[] it : items) {
				byte[] pic = FeedApi.png(120, 120, Integer.parseInt(it[6], 16));
				String url = "1".equals(it[0]) ? "http://www.ktvsite.example/ktv_app/Public/html/more_help.html" : "";
				d.products.add(new JSONObject().put("propType", it[0]).put("id", id++).put("name", it[1])
						.put("desc", it[2]).put("img", State.storeFile(pic, "prop_" + id + ".png"))
						.put("md5", State.md5(pic)).put("price", it[3]).put("oldPrice", it[4]).put("url", url)
						.put("seg", it[5]));
			}
			String[][] apps = { { "节拍器", "练歌时打拍子的小工具", "8BC34A" }, { "调音器", "听音准、校乐器", "03A9F4" },
					{ "歌词本", "收藏和整理歌词", "E91E63" } };
			for (int i = 0; i < apps.length; i++) {
				byte[] pic = FeedApi.png(96, 96, Integer.parseInt(apps[i][2], 16));
				String apk = (i + 1) + ".apk";
				d.apks.put(apk, ("placeholder package of " + apps[i][0]).getBytes("UTF-8"));
				d.apps.add(new JSONObject().put("title", apps[i][0]).put("desc", apps[i][1])
						.put("img", State.storeFile(pic, "app_" + (i + 1) + ".png"))
						.put("url", "http://www.ktvsite.example/ktv_app/Apps/" + apk));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return d;
	}
}
