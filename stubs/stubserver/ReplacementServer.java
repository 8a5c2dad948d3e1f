// Stand-in for the app's back ends, which cannot be reached here: the content server (CisApi),
// the media server (MmsApi), the subscription service (MobileNetApi), the share-text XML, the
// media files they point at, and a recorder for what the tracker libraries post (/collect/...).
// Plain JDK (com.sun.net.httpserver), no Android classes, so it also runs on its own:
//   java -cp target/classes stubserver.ReplacementServer [port]
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ReplacementServer {

	public static final String CIS_PATH = "/api/mobileservices.php";
	public static final String SHARE_TEXT_PATH = "/api/share_text.xml";
	public static final String MMS_PATH = "/mms4";
	public static final String SUBSCRIPTION_PATH = "/service/subscription";

	/** One request received under /collect/. */
	public static final class Collected {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Collected(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Store store;
	private final Cis cis;
	private final Mms mms;
	private final List<Collected> collected = new ArrayList<Collected>();
	private final Map<String, byte[]> mediaCache = new HashMap<String, byte[]>();
	private final Map<String, String> previous = new LinkedHashMap<String, String>();

	private ReplacementServer(int port) throws IOException {
		InputStream seed = ReplacementServer.class.getResourceAsStream("seed.txt");
		if (seed == null) {
			throw new IOException("stubserver/seed.txt is not on the classpath");
		}
		store = new Store(seed);
		cis = new Cis(store);
		mms = new Mms(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(executor);
	}

	/**
	 * Starts a server on 127.0.0.1 (port 0 = a free port) and points the app's settings at it:
	 * pandapartner.cis.url, pandapartner.mms.url, pandapartner.subscription.url,
	 * mobiledissector.server and videotracker.server. CisApi and MmsApi read theirs when their
	 * classes are initialised, so start the server before the app touches them.
	 */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer server = new ReplacementServer(port);
		server.http.start();
		String base = server.baseUrl();
		server.setting("pandapartner.cis.url", base + CIS_PATH);
		server.setting("pandapartner.mms.url", base + MMS_PATH);
		server.setting("pandapartner.subscription.url", base + SUBSCRIPTION_PATH);
		server.setting("mobiledissector.server", base + "/collect/app");
		server.setting("videotracker.server", base + "/collect/video");
		return server;
	}

	private void setting(String key, String value) {
		previous.put(key, System.getProperty(key));
		System.setProperty(key, value);
	}

	/**
	 * Stops the server and gives back the settings it still holds to what they were before start
	 * (an earlier server's, or none).
	 */
	public void stop() {
		String base = baseUrl();
		http.stop(0);
		executor.shutdownNow();
		for (Map.Entry<String, String> e : previous.entrySet()) {
			String value = System.getProperty(e.getKey());
			if (value != null && value.startsWith(base + "/")) {
				if (e.getValue() == null) {
					System.clearProperty(e.getKey());
				} else {
					System.setProperty(e.getKey(), e.getValue());
				}
			}
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Changes one value of the served data, e.g. set("verify", 0, "setvalue", "1"). */
	public void set(String table, int row, String column, String value) {
		synchronized (store) {
			store.rows(table).get(row).put(column, value);
		}
	}

	/** What has been received under /collect/ so far, oldest first. */
	public List<Collected> collected() {
		synchronized (collected) {
			return new ArrayList<Collected>(collected);
		}
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println("Replacement server on " + server.baseUrl());
		System.out.println("  -Dpandapartner.cis.url=" + System.getProperty("pandapartner.cis.url"));
		System.out.println("  -Dpandapartner.mms.url=" + System.getProperty("pandapartner.mms.url"));
		System.out.println("  -Dpandapartner.subscription.url=" + System.getProperty("pandapartner.subscription.url"));
		System.out.println("  -Dmobiledissector.server=" + System.getProperty("mobiledissector.server"));
		System.out.println("  -Dvideotracker.server=" + System.getProperty("videotracker.server"));
		System.out.println("Tracker posts: GET " + server.baseUrl() + "/recorded");
	}

	// ---- dispatch

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			if (path.startsWith("/collect/")) {
				synchronized (collected) {
					collected.add(new Collected(ex.getRequestMethod(), path, query, new String(body, StandardCharsets.UTF_8)));
				}
				System.out.println("collect " + ex.getRequestMethod() + " " + path + " " + body.length + " bytes");
				send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/recorded")) {
				List<Object> list = new ArrayList<Object>();
				for (Collected c : collected()) {
					list.add(Json.obj("method", c.method, "path", c.path, "query", c.query, "body", c.body));
				}
				sendText(ex, 200, "application/json; charset=utf-8", Json.write(list));
				return;
			}
			if (path.startsWith("/media/")) {
				media(ex, path.substring("/media/".length()));
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseForm(query, params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, params, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String reply = null;
			String contentType = "application/json; charset=utf-8";
			synchronized (store) {
				if (path.equals(CIS_PATH)) {
					reply = cis.handle(Cis.str(params, "action"), params, files, base);
				} else if (path.startsWith(MMS_PATH + "/") && path.endsWith(".jspa")) {
					String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".jspa".length());
					reply = mms.handle(name, params, base);
				} else if (path.equals(SUBSCRIPTION_PATH)) {
					reply = subscribe(Cis.str(params, "mobile"));
					contentType = "text/plain; charset=utf-8";
				} else if (path.equals(SHARE_TEXT_PATH)) {
					reply = shareText();
					contentType = "text/xml; charset=utf-8";
				} else if (path.startsWith("/page/")) {
					reply = page(path.substring("/page/".length()), Cis.num(params, "id"));
					contentType = reply == null ? contentType : "text/html; charset=utf-8";
				}
			}
			if (reply == null) {
				sendText(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
			} else {
				sendText(ex, 200, contentType, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendText(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** "OK" when the number is an 11-digit mobile number, which is then subscribed. */
	private String subscribe(String mobile) {
		String number = mobile.trim();
		if (!number.matches("\\d{11}")) {
			return "FAIL";
		}
		if (!store.subscriptions.contains(number)) {
			store.subscriptions.add(number);
		}
		return "OK";
	}

	/** The share sentence; XXX stands for the programme name. */
	private String shareText() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<share><text>"
				+ escape(store.rows("share_text").get(0).get("text")) + "</text></share>\n";
	}

	/** The web pages that share links, activities and link notices open. */
	private String page(String kind, int id) {
		Map<String, String> row;
		String title;
		String html;
		if ("content".equals(kind) && (row = store.find("content", "id", id)) != null) {
			title = row.get("title");
			html = escape(row.get("introduce"));
		} else if ("channel".equals(kind) && (row = store.find("channel", "id", id)) != null) {
			title = row.get("name");
			html = escape(row.get("description"));
		} else if ("game".equals(kind) && (row = store.find("game", "id", id)) != null) {
			title = row.get("title");
			html = escape(row.get("start_time") + " ~ " + row.get("end_time"));
		} else if ("message".equals(kind) && (row = store.find("message", "id", id)) != null) {
			title = row.get("title");
			html = row.get("content");
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h1>" + escape(title) + "</h1><div>" + html + "</div></body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- media: seed files, per-video / per-channel / per-programme copies, uploads

	private static final Pattern FILE = Pattern.compile("[A-Za-z0-9_-]+\\.[A-Za-z0-9]+");

	private void media(HttpExchange ex, String rest) throws IOException {
		String[] parts = rest.split("/");
		byte[] data = null;
		String file = parts[parts.length - 1];
		synchronized (store) {
			if (parts.length == 1) {
				data = resource(file);
			} else if (parts.length == 2 && parts[0].equals("upload")) {
				data = store.uploads.get(file);
			} else if (parts.length == 3 && parts[1].matches("\\d{1,9}")) {
				int id = Integer.parseInt(parts[1]);
				boolean known;
				String profiles;
				if (parts[0].equals("vod")) {
					known = store.videoById(id) != null;
					profiles = "vod_profile";
				} else if (parts[0].equals("live")) {
					known = store.find("channel", "id", id) != null;
					profiles = "live_profile";
				} else if (parts[0].equals("replay")) {
					Store.Programme pr = store.programme(id);
					known = pr != null && pr.ended();
					profiles = "live_profile";
				} else {
					known = false;
					profiles = "live_profile";
				}
				if (known && store.find(profiles, "file", file) != null) {
					data = resource(file);
				}
			}
		}
		if (data == null) {
			sendText(ex, 404, "text/plain; charset=utf-8", "not found: /media/" + rest);
			return;
		}
		String type = file.endsWith(".mp4") ? "video/mp4" : file.endsWith(".png") ? "image/png"
				: file.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			long start;
			long end;
			if (m.group(1).isEmpty()) {
				start = Math.max(0, data.length - Long.parseLong(m.group(2)));
				end = data.length - 1;
			} else {
				start = Long.parseLong(m.group(1));
				end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
			}
			if (start >= data.length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			byte[] part = new byte[(int) (end - start + 1)];
			System.arraycopy(data, (int) start, part, 0, part.length);
			sendMedia(ex, 206, type, part);
		} else {
			sendMedia(ex, 200, type, data);
		}
	}

	/** Sends at [media_speed] bytes_per_second, read again every tenth of a second (0 = at once). */
	private void sendMedia(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		if (speed() <= 0 || "HEAD".equals(ex.getRequestMethod())) {
			send(ex, status, type, data);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		for (int done = 0, rate, n; done < data.length; done += n) {
			rate = speed();
			n = rate <= 0 ? data.length - done : Math.min(data.length - done, Math.max(1, rate / 10));
			out.write(data, done, n);
			out.flush();
			try {
				Thread.sleep(rate <= 0 ? 0 : 100);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		out.close();
	}

	private int speed() {
		synchronized (store) {
			List<Map<String, String>> rows = store.rows("media_speed");
			return rows.isEmpty() ? 0 : Integer.parseInt(rows.get(0).get("bytes_per_second"));
		}
	}

	private byte[] resource(String file) throws IOException {
		if (!FILE.matcher(file).matches()) {
			return null;
		}
		byte[] data = mediaCache.get(file);
		if (data == null) {
			InputStream in = ReplacementServer.class.getResourceAsStream("media/" + file);
			if (in == null) {
				return null;
			}
			data = readAll(in);
			mediaCache.put(file, data);
		}
		return data;
	}

	// ---- HTTP plumbing

	private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** name=value pairs of a query string or urlencoded body; later values win. */
	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Text fields go to params, file parts to files (and their file name to params). */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
			Map<String, byte[]> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find()) {
			return;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delimiter, start);
			if (next < 0 || start > body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = Math.max(dataStart, next - 2); // the CRLF before the next delimiter
			Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				if (fileName.find()) {
					files.put(name.group(1), data);
					params.put(name.group(1), fileName.group(1));
				} else {
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
