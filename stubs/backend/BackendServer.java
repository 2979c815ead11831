// Stand-in for the call provider's HTTP/HTTPS backend: keeps users in memory and answers the app's requests.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	static class User {
		String phone;
		String password;
		String numbers;
		double balance;
		boolean blockAni;
		String email = "";
		boolean corrected;
		Set<String> tids = new HashSet<String>();
	}

	static final Map<String, User> users = new HashMap<String, User>();
	static final Random random = new Random();
	static HttpServer httpServer;
	static HttpsServer httpsServer;

	public static void main(String[] args) {
		start();
	}

	public static synchronized void start() {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, new byte[0]);
				}
			}
		};
		if (httpsServer == null) {
			int port = Integer.parseInt(System.getProperty("backend.httpsPort", "443"));
			try {
				HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				s.createContext("/", handler);
				s.start();
				httpsServer = s;
			} catch (Exception e) {
				System.err.println("backend: HTTPS port " + port + " not started: " + e);
			}
		}
		if (httpServer == null) {
			int port = Integer.parseInt(System.getProperty("backend.httpPort", "80"));
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.createContext("/", handler);
				s.start();
				httpServer = s;
			} catch (Exception e) {
				System.err.println("backend: HTTP port " + port + " not started: " + e);
			}
		}
	}

	public static synchronized void stop() {
		if (httpsServer != null)
			httpsServer.stop(0);
		if (httpServer != null)
			httpServer.stop(0);
		httpsServer = null;
		httpServer = null;
	}

	static SSLContext sslContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(System.getProperty("backend.dir", "stubs/backend"), "keystore.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public static long calcTip(String phone) {
		long tip = 7;
		for (int i = 0; i < phone.length(); i++)
			tip = (tip * 31 + phone.charAt(i)) % 999983;
		return tip;
	}

	static String prop(String name, String def) {
		return System.getProperty(name, def);
	}

	static File numFormatFile() {
		return new File(prop("backend.numFormatFile", "src/main/assets/db/format_rules.sql"));
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/sipbilling1/getcountry.php")) {
			answer(ex, prop("backend.country", "Israel,972"));
			return;
		}
		String numPrefix = "/sipbilling1/numformat/format_rules";
		if (path.startsWith(numPrefix) && path.endsWith(".sql")) {
			String ver = path.substring(numPrefix.length(), path.length() - 4);
			File f = numFormatFile();
			if (ver.equals(prop("backend.numFormatVer", "2")) && f.isFile())
				send(ex, 200, Files.readAllBytes(f.toPath()));
			else
				send(ex, 404, new byte[0]);
			return;
		}
		Map<String, String> p = params(ex);
		List<String> out;
		synchronized (users) {
			out = handle(path, p);
		}
		if (out == null)
			send(ex, 404, new byte[0]);
		else
			answer(ex, out.toArray(new String[0]));
	}

	static List<String> handle(String path, Map<String, String> p) {
		String phone = p.get("phone");
		boolean tipOk = phone != null && String.valueOf(calcTip(phone)).equals(p.get("tip"));
		User u = phone == null ? null : users.get(phone);
		if (path.equals("/callindia/check_user_exists.php")) {
			String status = !tipOk || u != null ? "3" : "2";
			return Arrays.asList(status, prop("backend.checkFacebook", "0"), prop("backend.countryIso", "IL"));
		}
		if (path.equals("/callindia/new_user.php")) {
			if (!tipOk)
				return list("3");
			if ("1".equals(p.get("newuser"))) {
				if (!phone.matches("[0-9]{8,15}"))
					return list("1");
				if (u != null)
					return list("3");
				String promotion = prop("backend.promotion", "0.5");
				u = new User();
				u.phone = phone;
				u.password = digits(6);
				u.numbers = "4242" + digits(6);
				u.balance = Double.parseDouble(promotion);
				users.put(phone, u);
				return list("0", u.password, u.phone, u.numbers, promotion);
			}
			if (u == null)
				return list("2");
			if (!u.password.equals(p.get("pwd")))
				return list("8");
			return list("0", u.password, u.phone, u.numbers, "0");
		}
		if (!path.startsWith("/callindia/") || !Arrays.asList("init2.php", "get_balance.php", "block_ani.php", "change_num.php",
				"update_email.php", "billing_recharge_a.php").contains(path.substring("/callindia/".length())))
			return null;
		if (!tipOk)
			return list("3");
		if (u == null)
			return list("2");
		if (path.equals("/callindia/init2.php")) {
			File f = numFormatFile();
			return list("0", String.valueOf(u.balance), prop("backend.pricePerMinute", "0.02"), prop("backend.playBeep", "1"),
					u.blockAni ? "1" : "0", u.corrected ? "1" : "0", prop("backend.earnTapjoy", "1"), prop("backend.earnSSads", "1"),
					prop("backend.numFormatVer", "2"), String.valueOf(f.isFile() ? f.length() : 0),
					prop("backend.message", ""), prop("backend.messageUrl", ""));
		}
		if (path.equals("/callindia/get_balance.php"))
			return list("0", String.valueOf(u.balance));
		if (path.equals("/callindia/block_ani.php")) {
			u.blockAni = "1".equals(p.get("block_ani"));
			return list("0", u.blockAni ? "1" : "0");
		}
		if (path.equals("/callindia/change_num.php")) {
			String newphone = p.get("newphone");
			if (u.corrected || newphone == null || !newphone.matches("[0-9]{8,15}"))
				return list("1");
			if (users.containsKey(newphone))
				return list("2");
			users.remove(u.phone);
			u.phone = newphone;
			u.corrected = true;
			users.put(newphone, u);
			return list("0", newphone);
		}
		if (path.equals("/callindia/update_email.php")) {
			String email = p.get("email");
			if (email == null || !email.contains("@"))
				return list("7");
			u.email = email;
			return list("0");
		}
		double amount;
		try {
			amount = Double.parseDouble(p.get("amount"));
		} catch (Exception e) {
			amount = 0;
		}
		String tid = p.get("TID");
		if (!(amount > 0) || Double.isInfinite(amount) || tid == null || u.tids.contains(tid))
			return list("6");
		u.tids.add(tid);
		u.balance += amount;
		return list("0", String.valueOf(u.balance));
	}

	static List<String> list(String... values) {
		return Arrays.asList(values);
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		List<String> parts = new ArrayList<String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			parts.addAll(Arrays.asList(query.split("&")));
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		parts.addAll(Arrays.asList(body.split("&")));
		for (String part : parts) {
			if (part.isEmpty())
				continue;
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	static void answer(HttpExchange ex, String... values) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><array>");
		for (String v : values)
			sb.append("<string>").append(escape(v)).append("</string>");
		sb.append("</array>");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		send(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
