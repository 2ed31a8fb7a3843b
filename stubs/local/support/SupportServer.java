package local.support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the support-centre server (com.obvavia.database.DefUrl.URL) on 127.0.0.1: answers
 * DataActionManager's requests from the notices and question types it holds, in the JSON that
 * DataBaseManager reads, and stores the questions and pictures it is sent.
 * Requests: form fields (query string and/or form body) with "ac" = a Def.AC_* code, checked
 * against "sign" (MD5 of the other values in order plus the shared key). Login (1001) hands out
 * a session "sinfo" that the notice requests (1) must carry. A notice request with "sysid" is one
 * notice's content; else "page" picks a list page, counted from 1. A rejected request gets HTTP
 * 403 with an empty body.
 */
public class SupportServer {

	private final HttpServer server;
	private final String key;
	private final int pageSize;
	private final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final List<JSONObject> types = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Submitted questions: their fields as sent (pic, title, content, sysid). */
	public final List<Map<String, String>> questions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Uploaded pictures by the reference handed back. */
	public final Map<String, byte[]> pictures = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

	public SupportServer(String key, int pageSize) throws Exception {
		this.key = key;
		this.pageSize = pageSize;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The endpoint to put in DefUrl.URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/index.php";
	}

	public void stop() {
		server.stop(0);
	}

	public void addNotice(String title, String addtime, String content) {
		notices.add(new JSONObject(Map.of("sysid", notices.size() + 1, "kn_title", title,
				"kn_addtime", addtime, "kn_content", content)));
	}

	public void addType(int sysid, String name, int gameid) {
		types.add(new JSONObject(Map.of("sysid", sysid, "pt_transid", types.size() + 1, "pt_gameid", gameid, "pt_name", name)));
	}

	private void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> p = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if ("application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type")))
				parse(new String(body, "UTF-8"), p);
			JSONObject reply = answer(p, body);
			byte[] out = reply == null ? new byte[0] : reply.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(reply == null ? 403 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private JSONObject answer(Map<String, String> p, byte[] body) throws Exception {
		String sign = p.remove("sign");
		if (sign == null || !sign.equals(md5(String.join("", p.values()) + key)))
			return null;
		switch (Integer.parseInt(p.get("ac"))) {
		case 1001:
			String sinfo = UUID.randomUUID().toString();
			sessions.add(sinfo);
			return reply(sinfo);
		case 1:
			if (!sessions.contains(p.get("sinfo")))
				return null;
			if (p.containsKey("sysid")) {
				int sysid = Integer.parseInt(p.get("sysid"));
				return sysid < 1 || sysid > notices.size() ? null : reply(notices.get(sysid - 1));
			}
			int page = Integer.parseInt(p.get("page"));
			int first = (page - 1) * pageSize;
			JSONArray rows = new JSONArray();
			for (int i = Math.max(first, 0); i < Math.min(first + pageSize, notices.size()); i++) {
				JSONObject n = notices.get(i);
				rows.put(new JSONObject(Map.of("sysid", n.get("sysid"), "kn_title", n.get("kn_title"), "kn_addtime", n.get("kn_addtime"))));
			}
			return reply(new JSONObject().put("second", rows));
		case 3:
			String ref = "pic/" + (pictures.size() + 1) + "_" + p.get("name");
			pictures.put(ref, body);
			return reply(ref);
		case 4:
			JSONObject type = new JSONObject();
			for (int i = 0; i < types.size(); i++)
				type.put("" + (i + 1), types.get(i));
			return reply(new JSONObject().put("type", type));
		case 5:
			p.remove("ac");
			p.remove("sinfo");
			questions.add(p);
			return reply("" + questions.size());
		default:
			return null;
		}
	}

	private static JSONObject reply(Object data) throws Exception {
		return new JSONObject().put("success", "1").put("message", "ok").put("data", data);
	}

	private static void parse(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
