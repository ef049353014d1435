/*
 * Stand-in for the app's content server, which can't be had. It answers the app's XML endpoints,
 * images, WebView pages, update check and APK download from the seed data in
 * stubs/server/seed.xml, and takes no_data_msg, server_exception_msg, company_code,
 * dataaccess_encoding and the custom_tag_* values from the app's strings.xml.
 * Standalone: java stubs/server/stubserver/ContentServer.java [port] [strings.xml] [seed.xml]
 * From tests: ContentServer.start(18790) ... ContentServer.stop()
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ContentServer {
	public static final int DEFAULT_PORT = 18790;
	public static final String DEFAULT_STRINGS = "src/main/res/values/strings.xml";
	public static final String DEFAULT_SEED = "stubs/server/seed.xml";

	static final String[] ITEM_FIELDS = { "link", "author", "category", "type", "typetitle", "title", "price",
			"starttime", "pubdate", "visittitle", "address", "province", "city", "ishot", "isnew", "imgpath",
			"imgname", "ccontent" };
	static final String[] DETAIL_FIELDS = { "link", "author", "companyname", "title", "imgpath", "imgname", "content" };
	static final String[] CHANNEL_FIELDS = { "link", "category", "title", "channelcount", "module", "description",
			"imgpath", "imgname" };
	static final String[] MEMBER_FIELDS = { "link", "category", "imgpath", "imgname", "companyname", "address",
			"companyindustry", "isnew", "ishot", "ishome", "ccontent" };
	static final String[] MEMBER_DETAIL_FIELDS = { "link", "companyname", "title", "companytelephone", "telephone",
			"companyaddress", "latitude", "longitude", "hyperlink" };

	private static HttpServer server;
	private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

	/** One seed row: its fields in seed order, and its custom attributes as {name, title, value}. */
	@SuppressWarnings("serial")
	static final class Row extends LinkedHashMap<String, String> {
		final List<String[]> attrs = new ArrayList<>();

		String v(String key) {
			String s = get(key);
			return s == null ? "" : s;
		}
	}

	private final Map<String, String> str = new HashMap<>();
	private final Map<String, List<Row>> tables = new HashMap<>();
	private final Map<String, Integer> clients = new HashMap<>();
	private final String enc;

	ContentServer(String stringsXml, String seedXml) throws Exception {
		for (Element e : children(parse(stringsXml), "string"))
			str.put(e.getAttribute("name"), androidText(e.getTextContent()));
		for (String k : new String[] { "no_data_msg", "server_exception_msg", "company_code", "dataaccess_encoding",
				"custom_tag_filter_pound", "custom_tag_filter_colon", "custom_tag_filter_paragraph_start",
				"custom_tag_filter_paragraph_end" })
			if (!str.containsKey(k))
				throw new IllegalStateException(stringsXml + " lacks string " + k);
		enc = str.get("dataaccess_encoding");
		for (Element e : children(parse(seedXml), null))
			load(e, null);
		for (Row r : table("module"))
			r.put("channelcount", String.valueOf(channelCount(r.v("hyperlink"))));
		for (Row r : table("shortcut"))
			r.put("channelcount", String.valueOf(channelCount(r.v("hyperlink"))));
		for (Row r : table("channel"))
			r.put("channelcount", String.valueOf(count("channel", c -> c.v("module").equals(r.v("module"))
					&& c.v("category").equals(r.v("link")))));
		for (Row r : table("item")) {
			r.put("imgnames", r.v("imgname"));
			r.put("imgname", r.v("imgname").split("#")[0]);
			for (Row t : table("buytype"))
				if (t.v("link").equals(r.v("type")))
					r.put("typetitle", t.v("title"));
			for (Row m : table("member"))
				if (m.v("link").equals(r.v("author")))
					r.put("companyname", m.v("companyname"));
			r.put("ccontent", listCustom(r));
		}
		for (Row r : table("member"))
			r.put("ccontent", listCustom(r));
	}

	// ---- start / stop ----

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port, args.length > 1 ? args[1] : DEFAULT_STRINGS, args.length > 2 ? args[2] : DEFAULT_SEED);
		System.out.println("content server stand-in listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts on 127.0.0.1:port with the default strings.xml and seed paths (relative to the working directory). */
	public static void start(int port) throws Exception {
		start(port, DEFAULT_STRINGS, DEFAULT_SEED);
	}

	/** Starts the server; a no-op while one is already running. */
	public static synchronized void start(int port, String stringsXml, String seedXml) throws Exception {
		if (server != null)
			return;
		ContentServer s = new ContentServer(stringsXml, seedXml);
		FEEDBACK.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", s::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Feedback messages received through /itemedit/message since the last start. */
	public static List<Map<String, String>> feedback() {
		return new ArrayList<>(FEEDBACK);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String[] segs = ex.getRequestURI().getRawPath().split("/", -1);
			for (int i = 0; i < segs.length; i++)
				segs[i] = URLDecoder.decode(segs[i].replace("+", "%2B"), StandardCharsets.UTF_8);
			if (segs.length > 2 && "update".equals(segs[1])) {
				update(ex, segs);
			} else if (segs.length < 3 || !str.get("company_code").equals(segs[1])) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if ("image".equals(segs[2])) {
				image(ex, segs);
			} else if ("page".equals(segs[2])) {
				page(ex, segs);
			} else {
				Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), enc));
				String reply = null;
				try {
					if (segs.length == 3 && "ClientRegister".equals(segs[2]))
						reply = register(form);
					else if (segs.length > 8 && "xml".equals(segs[7]))
						reply = answer(segs[2], "/" + String.join("/", Arrays.copyOfRange(segs, 8, segs.length)), form);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				if (reply == null)
					reply = message(str.get("server_exception_msg"));
				send(ex, 200, "text/xml; charset=" + enc, reply.getBytes(enc));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		Matcher m = Pattern.compile("<([A-Za-z_][\\w.-]*)>(.*?)</\\1>", Pattern.DOTALL)
				.matcher(body.trim().replaceFirst("^<form>", "").replaceFirst("</form>$", ""));
		while (m.find()) // the app escapes the XML special characters in values
			form.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&amp;", "&"));
		return form;
	}

	// ---- XML endpoints ----

	/** Routes an actionUrl; segments as the app's offline emulation splits them (trailing empties dropped). */
	private String answer(String version, String actionUrl, Map<String, String> form) {
		String[] a = actionUrl.split("/");
		if (a.length < 2)
			return null;
		String s2 = a.length > 2 ? a[2] : null;
		switch (a[1]) {
		case "navigation":
			return paged(form, sorted(table("module"), "indexorder", false), new String[] { "link", "title",
					"hyperlink", "channelcount", "indexorder" }, 0, true);
		case "shortcut":
			return paged(form, sorted(table("shortcut"), "indexorder", false), new String[] { "link", "title",
					"imgpath", "imgname", "hyperlink", "channelcount", "indexorder" }, 0, true);
		case "addresslist":
			if (!"exhibit".equals(s2) || a.length > 4)
				return null;
			return paged(form, a.length == 3 ? table("province") : select("city", r -> r.v("parent").equals(a[3])),
					new String[] { "title", "type" }, 0, true);
		case "delete":
			return "all".equals(s2) ? deletions(version) : null;
		case "channelList":
			if (a.length < 3 || !Arrays.asList("News", "Product", "buy").contains(s2))
				return null;
			String parent = a.length == 4 ? a[3] : "0";
			return paged(form, select("channel", r -> r.v("module").equals(s2) && r.v("category").equals(parent)),
					CHANNEL_FIELDS, 0, false);
		case "typelist":
			return "buy".equals(s2) ? paged(form, table("buytype"), new String[] { "link", "title" }, 0, false) : null;
		case "itemlist":
			return itemlist(a, form);
		case "memberlist":
			return memberlist(a, form);
		case "modulelist":
			if (a.length != 4 || !"member".equals(s2))
				return null;
			// The offline emulation returns every module of the member whatever the page size.
			List<Row> mods = select("membermodule", r -> r.v("author").equals(a[3]));
			return reply(mods.size(), size(form), intParam(form, "page", 1), mods,
					new String[] { "link", "author", "title", "visittitle" }, 0);
		case "memberdetail":
			if (a.length != 3)
				return null;
			return reply(1, size(form), intParam(form, "page", 1),
					select("member", r -> r.v("link").equals(a[2])), MEMBER_DETAIL_FIELDS, 0);
		case "itemedit":
			return "message".equals(s2) ? feedback(form) : null;
		default:
			return null;
		}
	}

	private String itemlist(String[] path, Map<String, String> form) {
		String key = form.get("searchTitle");
		// HttpClient 4.5 folds "//" in a path, so /itemlist/buy//s3 arrives as /itemlist/buy/s3; only a search
		// sends that form itself.
		String[] a = path.length == 4 && "buy".equals(path[2]) && key == null && path[3].contains("s")
				? new String[] { "", "itemlist", "buy", "", path[3] } : path;
		Predicate<Row> title = r -> key == null || r.v("title").toLowerCase().contains(key.toLowerCase());
		if (a.length == 4 && "ad".equals(a[2])) {
			if ("aliasimage".equals(a[3]))
				return paged(form, table("adimage"), new String[] { "link", "imgpath", "imgname" }, 0, true);
			if ("aliastext".equals(a[3]))
				return paged(form, table("adtext"), new String[] { "link", "title" }, 0, true);
			return null;
		}
		List<Row> rows = null;
		if (a.length == 3) {
			if ("orderishot".equals(a[2]) || "orderisnew".equals(a[2]))
				rows = sorted(table("item"), "orderishot".equals(a[2]) ? "ishot" : "isnew", true);
			else if ("News".equals(a[2]) || "Product".equals(a[2]))
				rows = select("item", module(a[2]).and(title));
		} else if (a.length == 4) {
			if ("News".equals(a[2]) || "Product".equals(a[2])) {
				rows = select("item", module(a[2]).and(r -> r.v("category").equals(a[3])));
			} else if ("exhibit".equals(a[2])) {
				String province = form.get("province"), city = form.get("city");
				rows = sorted(select("item", module("exhibit").and(title)
						.and(r -> province == null || province.equals(r.v("province")))
						.and(r -> city == null || city.equals(r.v("city")))), a[3], true);
			} else if ("buy".equals(a[2])) {
				// Like the offline emulation, a search ignores the type segment.
				rows = select("item", module("buy").and(title));
			}
		} else if (a.length == 5) {
			if ("buy".equals(a[2]) && a[4].contains("s")) {
				String type = a[4].replace("s", "");
				rows = select("item", module("buy").and(r -> a[3].isEmpty() || r.v("category").equals(a[3]))
						.and(r -> type.isEmpty() || r.v("type").equals(type)));
			} else if (("Product".equals(a[2]) || "buy".equals(a[2])) && !"member".equals(a[3])) {
				return reply(1, size(form), intParam(form, "page", 1),
						select("item", r -> r.v("link").equals(a[4])), DETAIL_FIELDS, -1);
			} else if (Arrays.asList("News", "Product", "buy", "exhibit").contains(a[2])) {
				rows = select("item", module(a[2]).and(r -> r.v("author").equals(a[4])));
			}
		}
		return rows == null ? null : paged(form, rows, ITEM_FIELDS, 1, false);
	}

	private String memberlist(String[] a, Map<String, String> form) {
		String key = form.get("searchTitle");
		Predicate<Row> name = r -> key == null || r.v("companyname").toLowerCase().contains(key.toLowerCase());
		List<Row> rows;
		// /memberlist//ishot arrives folded as /memberlist/ishot (see itemlist), which gives the same rows.
		if (a.length == 2)
			rows = select("member", name);
		else if (a.length == 3 && ("ishot".equals(a[2]) || "isnew".equals(a[2])))
			rows = sorted(select("member", name), a[2], true);
		else if (a.length == 3)
			rows = select("member", r -> r.v("category").contains(a[2]));
		else if (a.length == 4)
			rows = sorted(select("member", r -> r.v("category").contains(a[2])), a[3], true);
		else
			return null;
		return paged(form, rows, MEMBER_FIELDS, 1, false);
	}

	private String deletions(String since) {
		Map<String, List<String>> kinds = new LinkedHashMap<>();
		for (String k : new String[] { "module", "channellist", "memberlist", "itemlist" })
			kinds.put(k, new ArrayList<>());
		boolean any = false;
		for (Row r : table("deleted"))
			if (r.v("time").compareTo(since) > 0 && kinds.containsKey(r.v("kind"))) {
				kinds.get(r.v("kind")).add(r.v("link"));
				any = true;
			}
		if (!any)
			return reply(0, 10, 1, Collections.emptyList(), null, 0);
		Row row = new Row();
		kinds.forEach((k, v) -> row.put(k, String.join(",", v)));
		return reply(1, 10, 1, List.of(row), kinds.keySet().toArray(new String[0]), 0);
	}

	private synchronized String register(Map<String, String> form) {
		String key = form.get("key");
		if (key == null || key.trim().isEmpty())
			return null;
		Integer id = clients.computeIfAbsent(key, k -> 1001 + clients.size());
		System.out.println("ClientRegister " + form + " -> " + id);
		return result("success", id + "#注册成功");
	}

	private String feedback(Map<String, String> form) {
		String content = form.get("content");
		if (content == null || content.trim().isEmpty())
			return result("fail", "留言内容为空");
		FEEDBACK.add(new LinkedHashMap<>(form));
		System.out.println("feedback: " + form);
		return result("success", "留言已收到");
	}

	// ---- reply building ----

	/** Pages rows as DataAccess.handlerByCacheData does: top wins over count, default 10 (or all rows). */
	private String paged(Map<String, String> form, List<Row> rows, String[] fields, int attrs, boolean allByDefault) {
		int size = allByDefault && !form.containsKey("count") && !form.containsKey("top") ? Math.max(10, rows.size())
				: size(form);
		int page = intParam(form, "page", 1);
		int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
		return reply(rows.size(), size, page, rows.subList(from, Math.min(rows.size(), from + Math.max(0, size))),
				fields, attrs);
	}

	private static int size(Map<String, String> form) {
		return intParam(form, "top", intParam(form, "count", 10));
	}

	private static int intParam(Map<String, String> form, String key, int def) {
		return form.containsKey(key) ? Integer.parseInt(form.get(key).trim()) : def;
	}

	/**
	 * A channel of rows; attrs 0 = no custom attributes, 1 = the first one (as in the row's ccontent), -1 = all.
	 * No rows gives the no_data_msg item, with allcount at least 1.
	 */
	private String reply(int all, int size, int page, List<Row> rows, String[] fields, int attrs) {
		StringBuilder sb = new StringBuilder(String.format("<channel runtime=\"0\" allcount=\"%d\" singlepage=\"%d\""
				+ " nowpage=\"%d\" titlekey=\"\" limit=\"\">", Math.max(1, all), size, page));
		if (rows.isEmpty())
			sb.append("<item><systemMessage>").append(encode(str.get("no_data_msg"))).append("</systemMessage></item>");
		for (Row r : rows) {
			sb.append("<item>");
			for (String f : fields) {
				String v = fields == DETAIL_FIELDS && "imgname".equals(f) ? r.v("imgnames") : r.v(f);
				sb.append('<').append(f).append('>').append(value(v)).append("</").append(f).append('>');
			}
			List<String[]> list = attrs < 0 ? r.attrs : r.attrs.subList(0, Math.min(attrs, r.attrs.size()));
			if (!list.isEmpty()) {
				sb.append("<attribute>");
				for (String[] t : list)
					sb.append(String.format("<%s title=\"%s\">%s</%s>", t[0], encode(custom(t[1])), value(custom(t[2])),
							t[0]));
				sb.append("</attribute>");
			}
			sb.append("</item>");
		}
		return sb.append("</channel>").toString();
	}

	private String result(String ret, String msg) {
		return "<channel runtime=\"0\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item>"
				+ "<return>" + encode(ret) + "</return><message>" + encode(msg) + "</message></item></channel>";
	}

	private String message(String msg) {
		return "<channel runtime=\"0\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item>"
				+ "<systemMessage>" + encode(msg) + "</systemMessage></item></channel>";
	}

	/** A blank value goes out as no_data_msg, as the offline emulation sends it. */
	private String value(String v) {
		return encode(v == null || v.trim().isEmpty() ? str.get("no_data_msg") : v);
	}

	private String encode(String v) {
		try {
			return URLEncoder.encode(v, enc);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes #, :, <p> and </p> inside a custom attribute as the custom_tag_filter_* marks the app turns back. */
	private String custom(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("<p>", i)) {
				sb.append(str.get("custom_tag_filter_paragraph_start"));
				i += 2;
			} else if (s.startsWith("</p>", i)) {
				sb.append(str.get("custom_tag_filter_paragraph_end"));
				i += 3;
			} else if (s.charAt(i) == '#') {
				sb.append(str.get("custom_tag_filter_pound"));
			} else if (s.charAt(i) == ':') {
				sb.append(str.get("custom_tag_filter_colon"));
			} else {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	/** ccontent of a list row: its first attribute in the form the app caches it (CustomFunction.getAllCustomContent). */
	private String listCustom(Row r) {
		return r.attrs.isEmpty() ? "" : "<p>" + custom(r.attrs.get(0)[1]) + "：" + custom(r.attrs.get(0)[2]) + "</p>";
	}

	// ---- images, pages, update ----

	private void image(HttpExchange ex, String[] segs) throws IOException {
		int w, h;
		try {
			w = Integer.parseInt(segs[3]);
			h = Integer.parseInt(segs[4]);
		} catch (RuntimeException e) {
			w = h = 0;
		}
		if (w < 1 || h < 1 || w > 2048 || h > 2048 || segs.length < 6 || segs[segs.length - 1].isEmpty()) {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "image/png", png(w, h, String.join("/", Arrays.copyOfRange(segs, 5, segs.length)).hashCode()));
	}

	/** A plain PNG of one colour taken from the image path. */
	static byte[] png(int w, int h, int seed) throws IOException {
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (0x60 | (seed >> 16 & 0x9f));
			row[2 + 3 * x] = (byte) (0x60 | (seed >> 8 & 0x9f));
			row[3 + 3 * x] = (byte) (0x60 | (seed & 0x9f));
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
			for (int y = 0; y < h; y++)
				z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", data.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** page/news/<item link>.html (news and exhibit details) and page/member/<member id>.html (0 = About us). */
	private void page(HttpExchange ex, String[] segs) throws IOException {
		String id = segs.length == 5 && segs[4].endsWith(".html") ? segs[4].substring(0, segs[4].length() - 5) : "";
		String title = null, head = "", body = "";
		if ("news".equals(segs[3])) {
			for (Row r : select("item", r -> r.v("link").equals(id))) {
				title = r.v("title");
				head = String.join(" ", r.v("pubdate"), r.v("starttime"), r.v("address")).trim();
				body = r.v("content");
			}
		} else if ("member".equals(segs[3]) && "0".equals(id) && !table("about").isEmpty()) {
			title = table("about").get(0).v("title");
			body = table("about").get(0).v("content");
		} else if ("member".equals(segs[3])) {
			for (Row r : select("member", r -> r.v("link").equals(id))) {
				title = r.v("companyname");
				head = r.v("companyaddress");
				body = r.v("intro");
			}
		}
		if (title == null) {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body>"
				+ "<h3>" + esc(title) + "</h3>" + (head.isEmpty() ? "" : "<p><small>" + esc(head) + "</small></p>")
				+ body + "</body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** update/api/update/?apptype=0&appid=<code>.shop.example (AppCheckUpdate) and update/download/<file>. */
	private void update(HttpExchange ex, String[] segs) throws IOException {
		String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
		if (segs.length == 4 && "download".equals(segs[2])) {
			for (Row r : select("update", r -> r.v("file").equals(segs[3]))) {
				send(ex, 200, "application/vnd.android.package-archive", apk(r));
				return;
			}
		} else if (segs.length >= 4 && "api".equals(segs[2]) && "update".equals(segs[3])) {
			StringBuilder sb = new StringBuilder("<root>");
			String host = ex.getRequestHeaders().getFirst("Host");
			for (Row r : select("update", r -> Arrays.asList(query.split("&")).contains("appid=" + r.v("appid"))))
				sb.append("<item><AppVer>").append(encode(r.v("AppVer"))).append("</AppVer><AppIsNeed>")
						.append(encode(r.v("AppIsNeed"))).append("</AppIsNeed><AppDown>")
						.append(encode("http://" + host + "/update/download/" + r.v("file"))).append("</AppDown></item>");
			send(ex, 200, "text/xml; charset=UTF-8", sb.append("</root>").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A small zip standing in for the APK of an update record. */
	private static byte[] apk(Row r) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("stand-in.txt"));
			zip.write(("Stand-in APK of version " + r.v("AppVer") + " from the stub content server.\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- seed data ----

	private List<Row> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private List<Row> select(String name, Predicate<Row> p) {
		return table(name).stream().filter(p).collect(Collectors.toList());
	}

	private int count(String name, Predicate<Row> p) {
		return select(name, p).size();
	}

	private static Predicate<Row> module(String m) {
		return r -> r.v("visittitle").equals(m);
	}

	/** Stable sort on one field (numbers compared as numbers); an unknown field leaves the order, as in SQL. */
	private static List<Row> sorted(List<Row> rows, String field, boolean desc) {
		List<Row> list = new ArrayList<>(rows);
		if (list.isEmpty() || !list.get(0).containsKey(field))
			return list;
		Comparator<Row> c = (x, y) -> {
			try {
				return Double.compare(Double.parseDouble(x.v(field)), Double.parseDouble(y.v(field)));
			} catch (NumberFormatException e) {
				return x.v(field).compareTo(y.v(field));
			}
		};
		list.sort(desc ? c.reversed() : c);
		return list;
	}

	/** channelcount of a hyperlink Module[/channel[/link]]: root channels, children of the channel, or 0. */
	private int channelCount(String hyperlink) {
		String[] p = hyperlink.split("/");
		String tree = "member".equals(p[0]) ? "Product" : p[0];
		if (p.length > 2)
			return 0;
		String parent = p.length == 2 ? p[1] : "0";
		return count("channel", c -> c.v("module").equals(tree) && c.v("category").equals(parent));
	}

	/** A seed element becomes a row of the table named by its tag; attr and city children are special. */
	private void load(Element e, Row parent) {
		Row row = new Row();
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node n = e.getAttributes().item(i);
			row.put(n.getNodeName(), n.getNodeValue());
		}
		if (parent != null)
			row.put("parent", parent.v("title"));
		List<Element> kids = children(e, null);
		for (Element k : kids) {
			if ("attr".equals(k.getTagName()))
				row.attrs.add(new String[] { "a" + (row.attrs.size() + 1), k.getAttribute("title"), k.getTextContent().trim() });
			else if ("city".equals(k.getTagName()))
				load(k, row);
			else
				row.put(k.getTagName(), k.getTextContent().trim());
		}
		if (kids.isEmpty() && !e.getTextContent().trim().isEmpty())
			row.put("content", e.getTextContent().trim());
		for (String f : new String[] { "author", "category", "type", "ishot", "isnew", "ishome" })
			if (("item".equals(e.getTagName()) || "member".equals(e.getTagName())) && !row.containsKey(f))
				row.put(f, "0");
		table(e.getTagName()).add(row);
	}

	private static Element parse(String path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element && (tag == null || tag.equals(((Element) nl.item(i)).getTagName())))
				list.add((Element) nl.item(i));
		return list;
	}

	/** The text an Android string resource gives: outer quotes kept verbatim, else whitespace collapsed; \x escapes. */
	static String androidText(String s) {
		s = s.length() > 1 && s.trim().startsWith("\"") && s.trim().endsWith("\"")
				? s.trim().substring(1, s.trim().length() - 1) : s.trim().replaceAll("\\s+", " ");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
