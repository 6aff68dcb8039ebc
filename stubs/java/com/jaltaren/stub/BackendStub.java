/*
 * start loads the JSON data and the picture bytes once. It collects the picture URLs of the goods
 * and topics, plus one URL per menu sub-category id, then serves every request on a pool of four
 * threads through answer, which picks a reply by path. An IllegalArgumentException from decoding
 * or from number parsing gives status 400, a JSONException gives 500, and the exchange is closed
 * either way. Goods lists are filtered from the loaded data on each request, and search results
 * are paged twenty at a time from the start parameter. Welcome-choice queries are appended under a
 * lock on the list, and choices returns a copy.
 */
package com.jaltaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: deal lists, categories, search, topics,
 * keywords, similar goods, the welcome-choice recorder and the goods pictures.
 * Every answer is computed from stubs/backend.json (pictures are
 * stubs/placeholder.png). It is started by the tests and by the README's start
 * command, listens on 127.0.0.1 only and is reached through the JVM proxy
 * setting (http.proxyHost/http.proxyPort), so the app's URLs stay as written.
 */
public final class BackendStub {

	private static final String DATA_FILE = "stubs/backend.json";
	private static final String PICTURE_FILE = "stubs/placeholder.png";
	private static final String ITEM_URL = "http://item.shop.example/item.htm?id=";
	private static final String CID_PICTURE_URL = "http://images.example/static/images/img_zhideguang/";
	private static final Pattern SIZED_PICTURE = Pattern.compile("(.+)_\\d+x\\d+\\.jpg");
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final int PAGE = 20;
	private static final double VALUE_PRICE = 19.9;

	private static final List<String> choices = new ArrayList<String>();
	private static HttpServer server;
	private static int port;
	private static JSONObject data;
	private static List<JSONObject> goods;
	private static byte[] picture;
	private static Set<String> pictureUrls;
	private static Set<String> cidPictureUrls;

	private BackendStub() {
	}

	/** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
	public static synchronized int start() {
		if (server != null) {
			return port;
		}
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
			picture = Files.readAllBytes(Paths.get(PICTURE_FILE));
			goods = new ArrayList<JSONObject>();
			pictureUrls = new HashSet<String>();
			JSONArray all = data.getJSONArray("goods");
			for (int i = 0; i < all.length(); i++) {
				goods.add(all.getJSONObject(i));
				pictureUrls.add(all.getJSONObject(i).getString("pic_url"));
			}
			JSONArray topics = data.getJSONArray("topics");
			for (int i = 0; i < topics.length(); i++) {
				pictureUrls.add(topics.getJSONObject(i).getString("pic_s_url"));
			}
			cidPictureUrls = new HashSet<String>();
			JSONObject menu = data.getJSONObject("menu");
			for (Iterator<String> keys = menu.keys(); keys.hasNext();) {
				JSONArray subs = menu.getJSONArray(keys.next());
				for (int i = 0; i < subs.length(); i++) {
					cidPictureUrls.add(CID_PICTURE_URL + subs.getJSONObject(i).getString("cid") + ".jpg");
				}
			}
			HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			created.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						answer(exchange);
					} catch (IllegalArgumentException e) {
						send(exchange, 400, null, new byte[0]);
					} catch (JSONException e) {
						send(exchange, 500, null, new byte[0]);
					} finally {
						exchange.close();
					}
				}
			});
			created.setExecutor(Executors.newFixedThreadPool(4));
			created.start();
			server = created;
			port = created.getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException("backend stub could not start", e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad " + DATA_FILE, e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** The decoded query strings of the welcome-choice requests received, in order. */
	public static List<String> choices() {
		synchronized (choices) {
			return new ArrayList<String>(choices);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException, JSONException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> query = params(uri.getRawQuery());
		if (path.equals("/jkjby/view/list_api.php")) {
			sendJson(exchange, new JSONObject().put("list", deals(today(query.get("cid")))));
		} else if (path.equals("/jkjby/view/tomorrow_api.php")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject good : goods) {
				if (good.getString("day").equals("tomorrow")) {
					found.add(good);
				}
			}
			sendJson(exchange, new JSONObject().put("list", deals(found)));
		} else if (path.equals("/view/tmzk19_9_api.php")) {
			JSONArray list = new JSONArray();
			for (JSONObject good : today(query.get("cid"))) {
				if (price(good) <= VALUE_PRICE) {
					list.put(pick(good, "title", "num_iid", "pic_url", "now_price", "origin_price", "discount"));
				}
			}
			sendJson(exchange, new JSONObject().put("list", list));
		} else if (path.equals("/view/tmzk_menu_api.php")) {
			sendJson(exchange, data.getJSONObject("menu"));
		} else if (path.equals("/view/tmzk_api.php") || path.equals("/api/view/tmzk_api.php")) {
			sendJson(exchange, new JSONObject().put("list", zk(query)));
		} else if (path.equals("/tb99/iphone/zhuanti.php")) {
			JSONArray topics = data.getJSONArray("topics");
			JSONArray list = new JSONArray();
			for (int i = 0; i < topics.length(); i++) {
				list.put(pick(topics.getJSONObject(i), "title", "open", "pic_s_url", "showtime", "des", "addtime",
						"pic_s_type", "detail_url", "detail_content"));
			}
			send(exchange, 200, JSON, list.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/items/mainkey.php")) {
			JSONObject good = good(query.get("id"));
			if (good == null) {
				send(exchange, 404, null, new byte[0]);
				return;
			}
			JSONArray keywords = good.getJSONArray("keywords");
			int number = query.containsKey("number") ? Integer.parseInt(query.get("number")) : keywords.length();
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < Math.min(number, keywords.length()); i++) {
				text.append(i == 0 ? "" : " ").append(keywords.getString(i));
			}
			send(exchange, 200, TEXT, text.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/items/dbck.php")) {
			JSONObject good = good(query.get("id"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject other : goods) {
				if (good != null && other != good && other.getString("sub").equals(good.getString("sub"))) {
					found.add(other);
				}
			}
			sendJson(exchange, new JSONObject().put("data", deals(found)));
		} else if (path.equals("/wotaotao/web/lovecidlistadd_api.php")) {
			String sex = query.get("sex");
			if (!"man".equals(sex) && !"woman".equals(sex)) {
				send(exchange, 400, null, new byte[0]);
				return;
			}
			synchronized (choices) {
				choices.add(decode(uri.getRawQuery() == null ? "" : uri.getRawQuery()));
			}
			sendJson(exchange, new JSONObject().put("status", 1));
		} else if (isPicture(uri)) {
			send(exchange, 200, "image/png", picture);
		} else {
			send(exchange, 404, null, new byte[0]);
		}
	}

	/** Goods of one sub-category, or a keyword search with price range and sort, one page from "start". */
	private static JSONArray zk(Map<String, String> query) throws JSONException {
		String keyword = query.get("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		double min = Double.NEGATIVE_INFINITY;
		double max = Double.POSITIVE_INFINITY;
		if (keyword != null && query.get("price") != null && query.get("price").length() > 0) {
			String[] range = query.get("price").split(",", -1);
			if (range.length != 2) {
				throw new NumberFormatException("price range " + query.get("price"));
			}
			min = Double.parseDouble(range[0]);
			max = Double.parseDouble(range[1]);
		}
		for (JSONObject good : goods) {
			if (keyword == null ? good.getString("sub").equals(query.get("cid"))
					: holdsEvery(good.getString("title"), keyword) && price(good) >= min && price(good) <= max) {
				found.add(good);
			}
		}
		if (keyword != null && "s".equals(query.get("sort"))) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Integer.compare(sold(b), sold(a));
				}
			});
		}
		int start = query.containsKey("start") && query.get("start").length() > 0 ? Integer.parseInt(query.get("start")) : 0;
		JSONArray list = new JSONArray();
		for (int i = Math.max(start, 0); i < found.size() && i < start + PAGE; i++) {
			JSONObject good = found.get(i);
			list.put(new JSONObject()
					.put("title", good.getString("title"))
					.put("pic_path", good.getString("pic_url"))
					.put("price_with_rate", good.getString("now_price"))
					.put("price", good.getString("origin_price"))
					.put("item_id", good.getString("num_iid"))
					.put("sold", good.getString("sold"))
					.put("discount", good.getString("discount")));
		}
		return list;
	}

	private static List<JSONObject> today(String cid) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject good : goods) {
			if (good.getString("day").equals("today") && good.getString("cid").equals(cid)) {
				found.add(good);
			}
		}
		return found;
	}

	private static JSONArray deals(List<JSONObject> found) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject good : found) {
			list.put(new JSONObject()
					.put("num_iid", good.getString("num_iid"))
					.put("title", good.getString("title"))
					.put("pic_url", good.getString("pic_url"))
					.put("origin_price", good.getString("origin_price"))
					.put("now_price", good.getString("now_price"))
					.put("url", ITEM_URL + good.getString("num_iid"))
					.put("discount", good.getString("discount"))
					.put("soldQuantity", good.getString("sold"))
					.put("currentQuantity", good.getString("stock"))
					.put("total_love_number", good.getString("loves")));
		}
		return list;
	}

	private static JSONObject good(String id) throws JSONException {
		for (JSONObject good : goods) {
			if (good.getString("num_iid").equals(id)) {
				return good;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject from, String... names) throws JSONException {
		JSONObject to = new JSONObject();
		for (String name : names) {
			to.put(name, from.get(name));
		}
		return to;
	}

	/** Whether the title holds every space-separated word of the keyword. */
	private static boolean holdsEvery(String title, String keyword) {
		for (String word : keyword.split(" ")) {
			if (!title.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static double price(JSONObject good) throws JSONException {
		return Double.parseDouble(good.getString("now_price"));
	}

	private static int sold(JSONObject good) {
		return Integer.parseInt(good.optString("sold"));
	}

	private static boolean isPicture(URI uri) {
		String url = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getPath();
		Matcher sized = SIZED_PICTURE.matcher(url);
		return pictureUrls.contains(url) || cidPictureUrls.contains(url)
				|| sized.matches() && pictureUrls.contains(sized.group(1));
	}

	private static Map<String, String> params(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
		send(exchange, 200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
