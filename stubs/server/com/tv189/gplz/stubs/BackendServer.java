/*
 * Replacement for the app's backend (SystemConfig's URLs, HTTPS on port 8082, with the
 * certificate of stubs/server/data/backend.p12, which the tests' JVM trusts) and its quote feed
 * (port 80), which can't be had here. Every answer is computed from the request and from
 * stubs/server/data/backend.json; images are drawn as real PNGs and the update APK is a small zip.
 * Billing (auth, subscribe) is a stand-in: it answers unpaid unless a test marked the token paid.
 * stubs/hosts points the backend's names at this machine.
 */
package com.tv189.gplz.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	public static final String HOST = "https://mobileapi.vendor.example:8082";
	private static final Gson GSON = new Gson();
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private static final Set<String> paidTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private static JsonObject data;
	private static boolean started;

	/** Starts both servers once per JVM (even across class loaders); later calls return at once. */
	public static synchronized void start() throws IOException {
		if (started || System.getProperty("stubs.backend") != null) {
			return;
		}
		data = new JsonParser().parse(new InputStreamReader(new FileInputStream("stubs/server/data/backend.json"), "UTF-8"))
				.getAsJsonObject();
		listen(8082, true, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleApi(ex);
			}
		});
		listen(80, false, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleQuotes(ex);
			}
		});
		started = true;
		System.setProperty("stubs.backend", HOST);
	}

	/** Billing stand-in: only a test's own call marks a token paid. */
	public static void markPaid(String token) {
		paidTokens.add(token);
	}

	private static void listen(int port, boolean tls, HttpHandler handler) throws IOException {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
		if (tls) {
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		}
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static SSLContext tlsContext() throws IOException {
		char[] password = "changeit".toCharArray();
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(new FileInputStream("stubs/server/data/backend.p12"), password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handleApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/live/")) {
				String stream = data.getAsJsonObject("live").get(path.contains("high") ? "highQuality" : "lowQuality").getAsString();
				send(ex, 200, "video/x-ms-asf", ("<ASX version=\"3.0\">\n<Entry>\n<Ref href=\"" + stream + "\"/>\n</Entry>\n</ASX>\n").getBytes("UTF-8"));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path));
			} else {
				Object answer = answer(path.substring(path.lastIndexOf('/') + 1), params(ex));
				if (answer == null) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes("UTF-8"));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static Object answer(String name, Map<String, String> p) {
		String token = p.get("token");
		if ("devicelogin".equals(name)) {
			JsonElement type = data.getAsJsonObject("clientTypes").get(String.valueOf(p.get("clienttype")));
			if (type == null) {
				Map<String, Object> refused = result(1001, "不支持的终端类型:" + p.get("clienttype"));
				refused.put("token", "");
				return refused;
			}
			String newToken = UUID.randomUUID().toString().replace("-", "");
			String uid = String.valueOf(10001 + tokens.size());
			tokens.put(newToken, uid);
			Map<String, Object> r = result(0, "登录成功");
			r.put("token", newToken);
			r.put("uid", uid);
			r.put("userType", type.getAsJsonObject().get("userType").getAsString());
			JsonElement bind = data.getAsJsonObject("bindings").get(String.valueOf(p.get("imsiid")));
			r.put("info", map("bind", bind == null ? "" : bind.getAsString()));
			return r;
		} else if ("live".equals(name)) {
			if (!tokens.containsKey(String.valueOf(token))) {
				return result(1002, "令牌无效");
			}
			return with(result(0, "成功"), "data", map("highQuality", HOST + "/live/high.asx", "lowQuality", HOST + "/live/low.asx"));
		} else if ("gsbdpdmore".equals(name)) {
			List<Map<String, Object>> videos = videos(p.get("id"), p.get("orderby"));
			int size = Math.max(1, parseInt(p.get("pagesize"), 10));
			int number = Math.max(0, parseInt(p.get("pagenum"), 1) - 1);
			int totalPages = (videos.size() + size - 1) / size;
			Map<String, Object> page = map("number", number, "totalPages", totalPages, "firstPage", number == 0,
					"lastPage", number >= totalPages - 1, "totalSize", videos.size());
			page.put("content", videos.subList(Math.min(number * size, videos.size()), Math.min((number + 1) * size, videos.size())));
			return with(result(0, "成功"), "data", page);
		} else if ("gsbdpd".equals(name)) {
			Map<?, ?> page = (Map<?, ?>) ((Map<?, ?>) answer("gsbdpdmore", p)).get("data");
			return with(result(0, "成功"), "data", page.get("content"));
		} else if ("contentdetail".equals(name)) {
			if (video(p.get("contentid")) == null) {
				return result(1003, "内容不存在:" + p.get("contentid"));
			}
			return with(result(0, "成功"), "data", map("playUrl", HOST + "/media/" + p.get("contentid") + ".mp4"));
		} else if ("indexreco".equals(name)) {
			JsonObject reco = data.getAsJsonObject("recommend");
			List<Map<String, Object>> spec5 = new ArrayList<Map<String, Object>>();
			for (JsonElement id : reco.getAsJsonArray("contentIds")) {
				spec5.add(map("title", video(id.getAsString()).get("title").getAsString(), "contentId", id.getAsString()));
			}
			return with(result(0, "成功"), "info", map("specname", reco.get("specname").getAsString(), "spec5", spec5));
		} else if ("hotstocks".equals(name)) {
			List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
			for (JsonElement e : data.getAsJsonArray("stocks")) {
				JsonObject stock = e.getAsJsonObject();
				if (stock.get("hot").getAsBoolean()) {
					hot.add(map("stockCode", Integer.parseInt(stock.get("stockCode").getAsString()), "stockName", stock.get("stockName").getAsString()));
				}
			}
			return with(result(0, "成功"), "data", hot);
		} else if ("getchartdata".equals(name)) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			JsonObject stock = stock(p.get("stockCode"));
			JsonArray charts = stock == null ? new JsonArray() : stock.getAsJsonArray("charts");
			for (int i = 0; i < charts.size(); i++) {
				JsonObject chart = charts.get(i).getAsJsonObject();
				String img = HOST + "/img/chart/" + p.get("stockCode") + "-" + i + ".png";
				items.add(map("stockCode", p.get("stockCode"), "stockName", stock.get("stockName").getAsString(),
						"title", chart.get("title").getAsString(), "imgUrl", img, "content", chart.get("content").getAsString(),
						"memo", chart.get("memo").getAsString(), "picLx", chart.get("picLx").getAsString(), "pics", img));
			}
			return with(result(0, "成功"), "data", items);
		} else if ("searchstock".equals(name)) {
			String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
			if (keyword.isEmpty()) {
				return result("01", "请输入股票代码或名称");
			}
			for (JsonElement e : data.getAsJsonArray("stocks")) {
				String code = e.getAsJsonObject().get("stockCode").getAsString();
				String stockName = e.getAsJsonObject().get("stockName").getAsString();
				if (code.startsWith(keyword) || stockName.contains(keyword)) {
					return with(result("00", "成功"), "data", map("keyword", code, "stockName", stockName));
				}
			}
			return result("02", "没有找到与 " + keyword + " 匹配的股票");
		} else if ("appversionott".equals(name)) {
			JsonObject newest = null;
			boolean forced = false;
			for (JsonElement e : data.getAsJsonArray("versions")) {
				JsonObject v = e.getAsJsonObject();
				if (compareVersions(v.get("version").getAsString(), p.get("version")) > 0) {
					forced |= "1".equals(v.get("upgradFlag").getAsString());
					if (newest == null || compareVersions(v.get("version").getAsString(), newest.get("version").getAsString()) > 0) {
						newest = v;
					}
				}
			}
			if (newest == null) {
				return result(0, "已是最新版本");
			}
			String version = newest.get("version").getAsString();
			return with(result(0, "发现新版本"), "data", map("appPath", HOST + "/apk/dzlc_ott_" + version + ".apk",
					"id", newest.get("id").getAsString(), "appContent", newest.get("appContent").getAsString(),
					"date", newest.get("date").getAsString(), "upgradFlag", forced ? "1" : "0",
					"deviceType", newest.get("deviceType").getAsString(), "version", version));
		} else if ("auth".equals(name)) {
			return paidTokens.contains(String.valueOf(token)) ? result(0, "已订购") : result(1004, "未订购点掌财经业务");
		} else if ("subscribe".equals(name)) {
			return paidTokens.contains(String.valueOf(token)) ? result("00", "已订购")
					: result(1005, "计费服务未开通，暂时无法订购");
		} else if ("guestlist".equals(name)) {
			List<Map<String, Object>> guests = new ArrayList<Map<String, Object>>();
			JsonArray all = data.getAsJsonArray("guests");
			for (int i = 0; i < all.size(); i++) {
				JsonObject g = all.get(i).getAsJsonObject();
				guests.add(map("name", g.get("name").getAsString(), "desc", g.get("desc").getAsString(),
						"avatar", HOST + "/img/avatar/" + i + ".png"));
			}
			return with(result(0, "成功"), "data", guests);
		} else if ("authtokenlogin".equals(name)) {
			String uid = tokens.get(String.valueOf(p.get("authToken")));
			return uid == null ? result(1002, "令牌无效") : with(with(result(0, "成功"), "token", p.get("authToken")), "uid", uid);
		} else if ("sendmsg".equals(name)) {
			return p.get("phone") == null || p.get("phone").isEmpty() ? result(1006, "手机号为空") : result(0, "验证码已发送至" + p.get("phone"));
		} else if ("userbind".equals(name)) {
			return with(result(0, "绑定成功"), "bind", p.get("accountno"));
		} else if ("usersubscription".equals(name)) {
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			if (paidTokens.contains(String.valueOf(token))) {
				subs.add(map("productName", "点掌财经"));
			}
			return with(result(0, "成功"), "data", subs);
		} else if ("unsubscribe".equals(name)) {
			paidTokens.remove(String.valueOf(token));
			return result(0, "退订成功");
		}
		return null;
	}

	/** The quote feed: /list=CODE,CODE answers one GBK line per code. */
	private static void handleQuotes(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith("/list=")) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String symbol : path.substring("/list=".length()).split(",")) {
			JsonObject stock = stock(symbol.replaceFirst("^s_(sh|sz)", ""));
			sb.append("var hq_str_").append(symbol).append("=\"");
			if (stock != null) {
				sb.append(stock.get("stockName").getAsString()).append(',').append(stock.get("quote").getAsString());
			}
			sb.append("\";\n");
		}
		send(ex, 200, "application/javascript;charset=GBK", sb.toString().getBytes("GBK"));
	}

	private static List<Map<String, Object>> videos(String channel, String orderBy) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray all = data.getAsJsonObject("channels").getAsJsonArray(String.valueOf(channel));
		if (all != null) {
			for (JsonElement e : all) {
				list.add(e.getAsJsonObject());
			}
		}
		final boolean byPlays = "playcount".equals(orderBy);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return byPlays ? b.get("playCount").getAsInt() - a.get("playCount").getAsInt()
						: b.get("beginTime").getAsString().compareTo(a.get("beginTime").getAsString());
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (JsonObject v : list) {
			String id = v.get("id").getAsString();
			out.add(map("img", HOST + "/img/poster/" + id + ".png", "title", v.get("title").getAsString(), "id", id,
					"beginTime", v.get("beginTime").getAsString()));
		}
		return out;
	}

	private static JsonObject video(String id) {
		for (Map.Entry<String, JsonElement> channel : data.getAsJsonObject("channels").entrySet()) {
			for (JsonElement e : channel.getValue().getAsJsonArray()) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject stock(String code) {
		for (JsonElement e : data.getAsJsonArray("stocks")) {
			if (e.getAsJsonObject().get("stockCode").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = parseInt(i < x.length ? x[i] : null, 0) - parseInt(i < y.length ? y[i] : null, 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * A solid 16:9 image whose colour follows the path, so each poster or chart looks different. It
	 * is 160 pixels wide, or as wide as a size suffix before the extension says ("a_612.png").
	 */
	private static byte[] png(String path) throws IOException {
		Matcher size = Pattern.compile("_(\\d+)\\.png$").matcher(path);
		int width = size.find() ? Integer.parseInt(size.group(1)) : 160;
		BufferedImage image = new BufferedImage(width, width * 9 / 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, width, width * 9 / 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] apk(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(path.substring(path.lastIndexOf('/') + 1).getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(read(ex.getRequestBody()), "UTF-8");
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Map<String, Object> result(Object code, String msg) {
		return map("code", code, "msg", msg);
	}

	private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
		map.put(key, value);
		return map;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
