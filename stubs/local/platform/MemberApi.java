package local.platform;

import id.co.raltatec.android.common.TError;

import java.util.Map;

/**
 * The platform API stand-in's member endpoints, answering from PlatformStore.
 */
final class MemberApi {

	private MemberApi() {}

	static void install(final PlatformServer aServer) {
		final PlatformStore store = aServer.store;

		// POST /member/auth: username, password. A new token on success; an unknown username or
		// a wrong password is KErrAccessDenied.
		aServer.on("/member/auth", request -> {
			PlatformStore.Member member = store.members.get(String.valueOf(request.params.get("username")));
			if (member == null || !member.password.equals(request.params.get("password"))) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Wrong username or password."));
			}
			store.issueToken(member);
			Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "Welcome, " + member.username + ".");
			reply.put("member", member);
			return PlatformServer.Reply.json(reply);
		});
	}
}
