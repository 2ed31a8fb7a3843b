package local.platform;

import id.co.raltatec.android.common.TError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The platform API stand-in's game endpoints (servers, client update), answering from
 * PlatformStore.
 */
final class GameApi {

	private GameApi() {}

	static void install(final PlatformServer aServer) {
		final PlatformStore store = aServer.store;

		// POST /game/server/list: product_id, token. The product's servers as "others", the
		// member's last server as last_used, the recommended one (flagged, else the newest not
		// under maintenance). None is KErrNotFound; an unknown or expired token KErrAccessDenied.
		aServer.on("/game/server/list", request -> {
			PlatformStore.Member member = store.memberForToken(request.param("token"));
			if (member == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			List<PlatformStore.GameServer> servers = serversOf(store, request.param("product_id"));
			if (servers.isEmpty()) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotFound, "No server is available."));
			}
			PlatformStore.GameServer recommended = null;
			for (PlatformStore.GameServer server : servers) {
				if (server.recommended || (recommended == null || !recommended.recommended) && !server.under_maintenance) {
					recommended = server;
				}
			}
			PlatformStore.GameServer last = store.lastServerOf(member);
			Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "");
			reply.put("last_used", servers.contains(last) ? last : null);
			reply.put("recommended", recommended);
			reply.put("others", servers);
			return PlatformServer.Reply.json(reply);
		});

		// POST /game/server/login: server_id, product_id, token. Records the member's choice
		// (store.lastServerOf). An unknown or expired token is KErrAccessDenied, an unknown server
		// KErrNotFound, one under maintenance KErrNotReady.
		aServer.on("/game/server/login", request -> {
			PlatformStore.Member member = store.memberForToken(request.param("token"));
			if (member == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			for (PlatformStore.GameServer server : serversOf(store, request.param("product_id"))) {
				if (String.valueOf(server.server_id).equals(request.param("server_id"))) {
					if (server.under_maintenance) {
						return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotReady, server.name + " is under maintenance."));
					}
					store.lastServers.put(member.id, server);
					return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNone, "Logged into " + server.name + "."));
				}
			}
			return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotFound, "No such server."));
		});

		// POST /game/client/update: platform, version, product_id. The newest version above the one
		// sent, required when any newer one is; none is KErrNotFound.
		aServer.on("/game/client/update", request -> {
			int sent;
			try {
				sent = Integer.parseInt(request.param("version"));
			} catch (NumberFormatException e) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrUnknown, "Bad version."));
			}
			PlatformStore.ClientVersion newest = null;
			boolean required = false;
			for (PlatformStore.ClientVersion version : store.clientVersions) {
				if (version.version_code > sent) {
					required |= version.required;
					newest = newest == null || version.version_code > newest.version_code ? version : newest;
				}
			}
			if (newest == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotFound, "The client is up to date."));
			}
			PlatformStore.ClientVersion info = new PlatformStore.ClientVersion();
			info.version_code = newest.version_code;
			info.required = required;
			info.url = newest.url;
			Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "");
			reply.put("info", info);
			return PlatformServer.Reply.json(reply);
		});
	}

	private static List<PlatformStore.GameServer> serversOf(PlatformStore aStore, String aProductId) {
		List<PlatformStore.GameServer> servers = new ArrayList<PlatformStore.GameServer>();
		for (PlatformStore.GameServer server : aStore.servers) {
			if (server.product_id == null || server.product_id.equals(aProductId)) {
				servers.add(server);
			}
		}
		return servers;
	}
}
