package local.platform;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the platform's web API (MgSdkRequestFactory's KHost): a small HTTP server on
 * 127.0.0.1 at a free port. Requests to {@link #baseUrl()} + path go to the handler registered for
 * that path ({@link #on}); unknown paths get 404. Parameters come from the query and the
 * urlencoded form body, in the order sent. A signed path checks {@code app_id} and {@code sign}
 * (MD5 of the values in order, the timestamp and the app secret) and answers 403 when they do not
 * match. Handlers answer from what they are sent and what {@link #store} holds; each job's issue
 * adds its endpoints (MemberApi: /member/..., GameApi: /game/..., BillingApi: /billing/...).
 * Below /images/ every name answers a small solid PNG whose colour comes from the name.
 */
public final class PlatformServer {

	/** One request as the server read it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Headers headers;
		/** Query and form parameters, decoded, in the order sent. */
		public final Map<String, String> params;

		Request(String aMethod, String aPath, Headers aHeaders, Map<String, String> aParams) {
			method = aMethod;
			path = aPath;
			headers = aHeaders;
			params = aParams;
		}

		/** The parameter, or "" when it is absent or sent as null ("null"). */
		public String param(String aKey) {
			String value = params.get(aKey);
			return value == null || value.equals("null") ? "" : value;
		}
	}

	/** What a handler answers. */
	public static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		public Reply(int aStatus, String aContentType, byte[] aBody) {
			status = aStatus;
			contentType = aContentType;
			body = aBody;
		}

		/** 200 with aObject as JSON. */
		public static Reply json(Object aObject) {
			return new Reply(200, "application/json; charset=utf-8",
					new GsonBuilder().disableHtmlEscaping().create().toJson(aObject).getBytes(StandardCharsets.UTF_8));
		}

		/** 200 with a small HTML page: aTitle as heading, each line a paragraph (text escaped). */
		public static Reply html(String aTitle, String... aLines) {
			StringBuilder page = new StringBuilder("<html><head><title>").append(escape(aTitle))
					.append("</title></head><body><h1>").append(escape(aTitle)).append("</h1>");
			for (String line : aLines) {
				page.append("<p>").append(escape(line)).append("</p>");
			}
			return new Reply(200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		}

		/** 200 with a 32x32 PNG of one colour taken from aName, so different names look different. */
		public static Reply png(String aName) throws IOException {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			int rgb = 0x404040 | (aName.hashCode() & 0xbfbfbf);
			for (int y = 0; y < 32; y++) {
				for (int x = 0; x < 32; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return new Reply(200, "image/png", out.toByteArray());
		}

		private static String escape(String aText) {
			return String.valueOf(aText).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}

	public interface Handler {
		Reply handle(Request aRequest) throws IOException;
	}

	/** Members, tokens, game servers and rates the endpoints answer from. */
	public final PlatformStore store = new PlatformStore();

	private final HttpServer iServer;
	private final ExecutorService iExecutor = Executors.newCachedThreadPool();
	private final String iAppId;
	private final String iAppSecret;
	private final Map<String, Handler> iHandlers = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Boolean> iSigned = new ConcurrentHashMap<String, Boolean>();

	public PlatformServer(String aAppId, String aAppSecret) throws IOException {
		iAppId = aAppId;
		iAppSecret = aAppSecret;
		iServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		iServer.createContext("/", this::serve);
		iServer.setExecutor(iExecutor);
		MemberApi.install(this);
		GameApi.install(this);
		BillingApi.install(this);
		onUnsigned("/images/", request -> Reply.png(request.path));
		iServer.start();
	}

	/**
	 * Starts a server that checks signatures with the manifest's app id and secret, and points
	 * MgSdkRequestFactory at it.
	 */
	public static PlatformServer start(Context aContext) throws IOException {
		PlatformServer server = new PlatformServer(ManifestData.getAppId(aContext), ManifestData.getAppSecret(aContext));
		MgSdkRequestFactory.setHost(server.baseUrl());
		return server;
	}

	/** The API root, e.g. http://127.0.0.1:41234/v1. */
	public String baseUrl() {
		return "http://127.0.0.1:" + iServer.getAddress().getPort() + "/v1";
	}

	/** The url of a PNG the server serves (unsigned), for image_url and icon_url. */
	public String imageUrl(String aName) {
		return baseUrl() + "/images/" + aName + ".png";
	}

	/**
	 * Serves aPath (below /v1, e.g. "/member/auth") with aHandler; requests must be signed. A path
	 * ending in "/" serves every name directly below it that has no handler of its own.
	 */
	public void on(String aPath, Handler aHandler) {
		iHandlers.put(aPath, aHandler);
		iSigned.put(aPath, true);
	}

	/** Serves aPath without the signature check (images, files). */
	public void onUnsigned(String aPath, Handler aHandler) {
		iHandlers.put(aPath, aHandler);
		iSigned.put(aPath, false);
	}

	public void stop() {
		iServer.stop(0);
		iExecutor.shutdownNow();
	}

	/** {"error": number, "message": text}; handlers add their fields. */
	public static Map<String, Object> reply(TError aError, String aMessage) {
		return reply(aError.Number(), aMessage);
	}

	/** As above, for the platform's own codes that are no TError (e.g. -52, -405). */
	public static Map<String, Object> reply(int aError, String aMessage) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("error", aError);
		map.put("message", aMessage);
		return map;
	}

	private void serve(HttpExchange aExchange) throws IOException {
		Reply reply;
		try {
			String path = aExchange.getRequestURI().getPath();
			path = path.startsWith("/v1/") ? path.substring(3) : path;
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(aExchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(aExchange.getRequestBody()), StandardCharsets.UTF_8), params);
			Request request = new Request(aExchange.getRequestMethod(), path, aExchange.getRequestHeaders(), params);
			String route = iHandlers.containsKey(path) ? path : path.substring(0, path.lastIndexOf('/') + 1);
			Handler handler = iHandlers.get(route);
			if (handler == null) {
				reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (iSigned.get(route) && !isSigned(params)) {
				reply = new Reply(403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
			} else {
				reply = handler.handle(request);
			}
		} catch (RuntimeException e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		aExchange.getResponseHeaders().set("Content-Type", reply.contentType);
		aExchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = aExchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private boolean isSigned(Map<String, String> aParams) {
		String timestamp = aParams.get("timestamp");
		String sign = aParams.get("sign");
		if (timestamp == null || sign == null || !iAppId.equals(aParams.get("app_id"))) {
			return false;
		}
		StringBuilder pattern = new StringBuilder();
		for (Map.Entry<String, String> entry : aParams.entrySet()) {
			String key = entry.getKey();
			if (!key.equals("app_id") && !key.equals("timestamp") && !key.equals("sign")) {
				pattern.append(entry.getValue());
			}
		}
		return sign.equals(md5(pattern + timestamp + iAppSecret));
	}

	private static void parseForm(String aForm, Map<String, String> aParams) {
		if (aForm == null || aForm.isEmpty()) {
			return;
		}
		for (String pair : aForm.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			aParams.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream aIn) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n;
		while ((n = aIn.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	private static String md5(String aText) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
