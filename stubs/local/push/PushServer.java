package local.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push library's server: a plain HTTP server on 127.0.0.1 (free port) that keeps
 * what it is sent and answers from it. Point APIManager.BASE_URL at url().
 * <ul>
 * <li>POST /v1/device {app_id, device_id, push_id, ...}: stores the device; answers it.</li>
 * <li>POST /v1/report {app_id, device_id, events: [...]}: stores each event with the device id;
 * answers {"received": count}.</li>
 * <li>POST /v1/geofence {app_id, device_id, geo_id, transition}: stores the hit; answers it.</li>
 * <li>POST /v1/inapps {app_id, type, content, ...}: the marketer's side, stores a campaign and gives
 * it a "cid" when it has none; answers it.</li>
 * <li>GET /v1/inapps?app_id=&amp;device_id=: {"campaigns": [...]}, the app's campaigns minus those
 * the device has reported shown (IN_APP_SHOWN events).</li>
 * </ul>
 * A request without app_id, or whose body is not JSON, gets 400.
 */
public final class PushServer {

    private final HttpServer server;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> geofenceHits = new ArrayList<>();
    private final List<JSONObject> campaigns = new ArrayList<>();

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
    }

    public PushServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized Map<String, JSONObject> devices() {
        return new HashMap<>(devices);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JSONObject> geofenceHits() {
        return new ArrayList<>(geofenceHits);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            JSONObject body = post ? new JSONObject(read(exchange.getRequestBody())) : query(exchange.getRequestURI().getRawQuery());
            if (!body.has("app_id")) {
                throw new JSONException("app_id missing");
            }
            synchronized (this) {
                if (post && path.equals("/v1/device")) {
                    devices.put(body.getString("device_id"), body);
                    reply = body;
                } else if (post && path.equals("/v1/report")) {
                    JSONArray sent = body.getJSONArray("events");
                    for (int i = 0; i < sent.length(); i++) {
                        events.add(sent.getJSONObject(i).put("device_id", body.getString("device_id")));
                    }
                    reply = new JSONObject().put("received", sent.length());
                } else if (post && path.equals("/v1/geofence")) {
                    geofenceHits.add(body);
                    reply = body;
                } else if (post && path.equals("/v1/inapps")) {
                    if (!body.has("cid")) {
                        body.put("cid", "c" + (campaigns.size() + 1));
                    }
                    campaigns.add(body);
                    reply = body;
                } else if (!post && path.equals("/v1/inapps")) {
                    reply = new JSONObject().put("campaigns", campaignsFor(body.getString("app_id"), body.optString("device_id")));
                } else {
                    status = 404;
                    reply = new JSONObject().put("error", "no such call: " + path);
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
            try {
                reply.put("error", e.getMessage());
            } catch (JSONException ignored) {
                // a string value is always accepted
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONArray campaignsFor(String appId, String deviceId) throws JSONException {
        Set<String> shown = new HashSet<>();
        for (JSONObject event : events) {
            if (deviceId.equals(event.optString("device_id")) && "IN_APP_SHOWN".equals(event.optString("name"))) {
                shown.add(event.getJSONObject("attrs").optString("gcm_campaign_id"));
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject campaign : campaigns) {
            if (appId.equals(campaign.optString("app_id")) && !shown.contains(campaign.getString("cid"))) {
                result.put(campaign);
            }
        }
        return result;
    }

    private static JSONObject query(String rawQuery) throws JSONException, IOException {
        JSONObject params = new JSONObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
