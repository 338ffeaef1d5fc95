package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's web services and the ad SDK's server, on 127.0.0.1 port 80 (http) and
 * 443 (https); stubs/hosts points their host names here. It keeps its game accounts in memory:
 * Facebook login and register, the friends' data, nickname registration, the bank's settlement,
 * device ids, push registrations, and the ad server's ping, action status, walls and tracking.
 * Tests and runs start it with start() and set it up through its static members.
 */
public final class StubServer {
	public static final class Account {
		public final String lc;
		public String fbUid;
		public String username;
		public int coins;
		public int level;
		public int wins;

		Account(String lc, String fbUid, String username, int coins, int level, int wins) {
			this.lc = lc;
			this.fbUid = fbUid;
			this.username = username;
			this.coins = coins;
			this.level = level;
			this.wins = wins;
		}
	}

	/** Game accounts by LC. */
	public static final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<String, Account>());
	/** Start ids that the bank has settled. */
	public static final List<String> settled = Collections.synchronizedList(new ArrayList<String>());
	/** Push registrations kept, each a map of the posted fields. */
	public static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Every request's host and path with its query, oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Ad apps' signing keys by app id. */
	public static final Map<Integer, String> adKeys = Collections.synchronizedMap(new HashMap<Integer, String>());
	/** Action statuses by "mediaId/campaignId"; 0 when none is set. */
	public static final Map<String, Integer> actionStatus = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Where the ad server redirects a tracking report (307), null for a plain 200. */
	public static volatile String trackingRedirect = null;
	/** The Retry-After seconds that the ad server gives with a tracking answer, null for none. */
	public static volatile String retryAfter = null;
	/** By path: how many of the next requests fail (500) before it answers again. */
	public static final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** Why the registration server refuses to register, null while it registers. */
	public static volatile String registrationRefusal = null;

	private static final Map<String, Long> deviceIds = new HashMap<String, Long>();
	private static int nextLc = 90001;
	private static boolean started = false;

	private StubServer() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		KeyStore keyStore = KeyStore.getInstance("JKS");
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		started = true;
	}

	public static Account addAccount(String lc, String fbUid, String username, int coins, int level, int wins) {
		Account account = new Account(lc, fbUid, username, coins, level, wins);
		accounts.put(lc, account);
		return account;
	}

	private static Account accountOfFacebook(String fbUid) {
		synchronized (accounts) {
			for (Account account : accounts.values()) {
				if (fbUid.equals(account.fbUid)) {
					return account;
				}
			}
		}
		return null;
	}

	private static void serve(HttpExchange exchange) throws Exception {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		requests.add(host + path + (rawQuery == null ? "" : "?" + rawQuery));
		Map<String, String> query = form(rawQuery, "UTF-8");
		byte[] body = readAll(exchange.getRequestBody());
		synchronized (failures) {
			Integer failing = failures.get(path);
			if (failing != null && failing > 0) {
				failures.put(path, failing - 1);
				text(exchange, 500, "busy", "UTF-8");
				return;
			}
		}

		if (host.equals("sdk-api.example")) {
			serveAdServer(exchange, path, query);
		} else if (path.equals("/Webs/Facebook2/Login.aspx")) {
			Account account = accountOfFacebook(query.get("uid"));
			exchange.getResponseHeaders().add("Set-Cookie", "fbuid=" + query.get("uid") + "; path=/");
			text(exchange, 200, account == null ? "0" : account.lc, "Big5");
		} else if (path.equals("/Webs/Facebook2/Member/InGameRegister.aspx")) {
			String fbUid = cookie(exchange, "fbuid");
			if (fbUid == null || registrationRefusal != null) {
				text(exchange, 200, "<MESSAGE><![CDATA[<b>" + (fbUid == null ? "請先登入 Facebook" : registrationRefusal)
						+ "</b>]]></MESSAGE>", "Big5");
				return;
			}
			Account account = accountOfFacebook(fbUid);
			if (account == null) {
				synchronized (StubServer.class) {
					account = addAccount(String.valueOf(nextLc++), fbUid, "", 0, 1, 0);
				}
			}
			text(exchange, 200, "<LC>" + account.lc + "</LC>", "Big5");
		} else if (path.equals("/WebService.asmx/getUserData")) {
			serveFriends(exchange, form(new String(body, StandardCharsets.UTF_8), "UTF-8"));
		} else if (path.equals("/Games/client/Apply/index.aspx")) {
			serveNickname(exchange, query, form(new String(body, StandardCharsets.ISO_8859_1), "Big5"));
		} else if (path.equals("/Bank/GooglePlay/Settle.aspx")) {
			Map<String, String> fields = form(new String(body, StandardCharsets.ISO_8859_1), "UTF-8");
			String startId = fields.get("f_strStartID");
			boolean settles = startId != null && accounts.containsKey(fields.get("f_strUserID")) && !settled.contains(startId);
			if (settles) {
				settled.add(startId);
			}
			text(exchange, 200, settles ? "1" : "2", "Big5");
		} else if (path.endsWith("/AddRegistration")) {
			Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8), "UTF-8");
			String regId = fields.get("RegistrationId");
			if (regId == null || regId.isEmpty() || regId.equals("null")) {
				text(exchange, 400, "no RegistrationId", "UTF-8");
				return;
			}
			registrations.add(fields);
			text(exchange, 200, "OK", "UTF-8");
		} else if (path.endsWith("/DeviceID")) {
			String mac = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("MAC");
			long id;
			synchronized (deviceIds) {
				Long known = deviceIds.get(mac);
				id = known != null ? known : 1000L + deviceIds.size() + 1;
				deviceIds.put(mac, id);
			}
			reply(exchange, 200, "application/json", new JSONObject().put("DD", id).toString().getBytes(StandardCharsets.UTF_8));
		} else {
			text(exchange, 404, "not found", "UTF-8");
		}
	}

	private static void serveFriends(HttpExchange exchange, Map<String, String> fields) throws Exception {
		JSONArray asked = new JSONObject(fields.get("json")).getJSONArray("data");
		JSONArray data = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			Account account = accountOfFacebook(asked.getJSONObject(i).getString("uid"));
			if (account != null) {
				data.put(new JSONObject().put("username", account.username).put("icoin", account.coins)
						.put("lv", account.level).put("uid", account.fbUid).put("wins", account.wins));
			}
		}
		String json = new JSONObject().put("data", data).toString().replace("&", "&amp;").replace("<", "&lt;");
		reply(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<string xmlns=\"http://tempuri.org/\">" + json + "</string>").getBytes(StandardCharsets.UTF_8));
	}

	private static void serveNickname(HttpExchange exchange, Map<String, String> query, Map<String, String> fields) throws IOException {
		boolean english = "EN".equals(query.get("lang"));
		Account account = accounts.get(query.get("lc"));
		String nickname = fields.get("f_strNickname");
		if (nickname == null || nickname.isEmpty()) {
			text(exchange, 200, "", "Big5");
			return;
		}
		if (account == null) {
			text(exchange, 200, message(english ? "Unknown account." : "查無此帳號"), "Big5");
			return;
		}
		synchronized (accounts) {
			if (!taken(nickname)) {
				account.username = nickname;
				text(exchange, 200, "<STATE>0</STATE>" + message(english ? "Nickname registered." : "暱稱註冊成功")
						+ "<NICKNAME><![CDATA[" + nickname + "]]></NICKNAME>", "Big5");
				return;
			}
			int n = 1;
			while (taken(nickname + n)) {
				n++;
			}
			text(exchange, 200, "<STATE>-1</STATE>" + message(english ? "This nickname is taken." : "此暱稱已被使用")
					+ "<NICKNAME><![CDATA[" + nickname + n + "]]></NICKNAME>", "Big5");
		}
	}

	private static boolean taken(String nickname) {
		for (Account account : accounts.values()) {
			if (nickname.equals(account.username)) {
				return true;
			}
		}
		return false;
	}

	private static String message(String text) {
		return "<MESSAGE><![CDATA[" + text + "]]></MESSAGE>";
	}

	private static final Pattern AD_PATH = Pattern.compile("/3\\.([01])\\.(\\d+)(z|la|i|r|c|xi|si|n)");

	private static void serveAdServer(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
		if (path.equals("/")) {
			text(exchange, 200, "OK", "UTF-8");
			return;
		}
		Matcher matcher = AD_PATH.matcher(path);
		if (!matcher.matches()) {
			text(exchange, 404, "not found", "UTF-8");
			return;
		}
		String key = adKeys.get(Integer.valueOf(matcher.group(2)));
		if (key == null || !digest(query, key).equals(query.get("digest"))) {
			text(exchange, 401, "unauthorized", "UTF-8");
			return;
		}
		String action = matcher.group(3);
		if (action.equals("n") && retryAfter != null) {
			exchange.getResponseHeaders().add("Retry-After", retryAfter);
		}
		if (action.equals("la")) {
			Integer status = actionStatus.get(query.get("media_id") + "/" + query.get("campaign_id"));
			text(exchange, 200, String.valueOf(status == null ? 0 : status), "UTF-8");
		} else if (action.equals("n") && trackingRedirect != null) {
			exchange.getResponseHeaders().add("Location", trackingRedirect);
			reply(exchange, 307, "text/plain", new byte[0]);
		} else if (action.equals("z") || action.equals("n")) {
			text(exchange, 200, "OK", "UTF-8");
		} else {
			reply(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + action + " " + matcher.group(2)
					+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** SHA-256 hex of the values in key order, each followed by ";", then the app's key. */
	private static String digest(Map<String, String> query, String key) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(query).entrySet()) {
			if (!entry.getKey().equals("digest")) {
				text.append(entry.getValue()).append(";");
			}
		}
		text.append(key);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static Map<String, String> form(String text, String charset) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return fields;
	}

	private static String cookie(HttpExchange exchange, String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] pair = part.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(name) && !pair[1].isEmpty()) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void text(HttpExchange exchange, int status, String text, String charset) throws IOException {
		reply(exchange, status, "text/plain; charset=" + charset, text.getBytes(charset));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
