package local.platform;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;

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

		// POST /member: token. The member it was issued to; a token revoked by a password change
		// is error_code -101, an unknown or expired one KErrAccessDenied.
		aServer.on("/member", request -> {
			String token = request.param("token");
			PlatformStore.Member member = store.memberForToken(token);
			if (member == null && store.revokedTokens.containsKey(token)) {
				Map<String, Object> reply = PlatformServer.reply(TError.KErrPermissionDenied, "The password has changed. Please log in again.");
				reply.put("error_code", -101);
				return PlatformServer.Reply.json(reply);
			}
			if (member == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			member.token = token;
			return withMember(TError.KErrNone, "Welcome back, " + member.username + ".", member);
		});

		// POST /member/facebook and /member/googleplus: access_token, ref_product. The sign-in
		// stand-in that issued the access token names its identity: the member bound to that
		// identity, made on its first use.
		aServer.on("/member/facebook", request -> external(aServer, store.facebook, "FB", request));
		aServer.on("/member/googleplus", request -> external(aServer, store.google, "GP", request));

		// POST /member/register: username, password, email, ref_product. A new member and token.
		aServer.on("/member/register", request -> {
			String username = request.param("username");
			String password = request.param("password");
			String email = request.param("email");
			Map<String, Object> refusal = refusal(store, username, password, email, null);
			if (refusal != null) {
				return PlatformServer.Reply.json(refusal);
			}
			PlatformStore.Member member = store.addMember(username, password, username, email);
			store.issueToken(member);
			return withMember(TError.KErrNone, "Welcome, " + username + ".", member);
		});

		// POST /member/credentials/update: username, password, email, token. The token's member
		// (a guest becomes a full account) takes the new credentials; its other tokens are revoked.
		aServer.on("/member/credentials/update", request -> {
			String token = request.param("token");
			PlatformStore.Member member = store.memberForToken(token);
			if (member == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			String username = request.param("username");
			String email = request.param("email");
			Map<String, Object> refusal = refusal(store, username, request.param("password"), email, member);
			if (refusal != null) {
				return PlatformServer.Reply.json(refusal);
			}
			store.members.remove(member.username);
			if (member.username.equals(member.fullname)) {
				member.fullname = username;
			}
			member.username = username;
			member.email = email;
			member.is_temporary_guest = false;
			member.token = token;
			store.members.put(username, member);
			store.setPassword(member, request.param("password"), token);
			return withMember(TError.KErrNone, "Your account is saved.", member);
		});

		// POST /member/forgotpassword: email, [question_id], [question_answer]. An unknown email
		// is KErrNotFound; a member with a secret question needs its id and answer, or the reply is
		// KErrAccessDenied (the client then asks for the questions).
		aServer.on("/member/forgotpassword", request -> {
			PlatformStore.Member member = store.memberForEmail(request.param("email"));
			if (member == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotFound, "No member is registered with this email."));
			}
			if (member.question_id != null && !(member.question_id.equals(request.param("question_id"))
					&& member.question_answer.equalsIgnoreCase(request.param("question_answer")))) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Please answer your secret question."));
			}
			store.passwordResets.add(member.email);
			return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNone, "A link to reset the password was sent to " + member.email + "."));
		});

		// GET /member/getSecretQuestion: the questions a member can choose from.
		aServer.on("/member/getSecretQuestion", request -> {
			Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "");
			reply.put("questions", store.questions);
			return PlatformServer.Reply.json(reply);
		});

		// POST /member/bindFacebook: access_token, ref_product, token. Binds the Facebook identity
		// to the token's member; one bound to another member is KErrAlreadyExists.
		aServer.on("/member/bindFacebook", request -> {
			String token = request.param("token");
			String accessToken = identity("FB", request.param("access_token"));
			PlatformStore.Member member = store.memberForToken(token);
			if (member == null || accessToken == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			synchronized (store.facebook) {
				PlatformStore.Member owner = store.facebook.get(accessToken);
				if (owner != null && owner != member) {
					return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAlreadyExists, "This Facebook account is bound to another member."));
				}
				store.facebook.values().remove(member);
				store.facebook.put(accessToken, member);
			}
			member.is_temporary_guest = false;
			member.token = token;
			return withMember(TError.KErrNone, "Facebook account bound.", member);
		});

		// GET /member/profile and /member/support: site, product_id, token. Pages for the web view.
		aServer.on("/member/profile", request -> {
			PlatformStore.Member member = store.memberForToken(request.param("token"));
			if (member == null) {
				return PlatformServer.Reply.html("Profile", "Your session has expired. Please log in again.");
			}
			return PlatformServer.Reply.html("Profile", "Username: " + member.username, "Name: " + member.fullname,
					"Email: " + member.email, "Wallet: " + member.wallet_balance);
		});
		aServer.on("/member/support", request -> {
			PlatformStore.Member member = store.memberForToken(request.param("token"));
			return PlatformServer.Reply.html("Support", "Site: " + request.param("site"), "Product: " + request.param("product_id"),
					member == null ? "Not logged in." : "Logged in as " + member.username + ".");
		});
	}

	private static PlatformServer.Reply external(PlatformServer aServer, Map<String, PlatformStore.Member> aIdentities,
			String aPrefix, PlatformServer.Request aRequest) {
		String accessToken = identity(aPrefix, aRequest.param("access_token"));
		if (accessToken == null) {
			return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired access token."));
		}
		PlatformStore.Member member;
		synchronized (aIdentities) {
			member = aIdentities.get(accessToken);
			if (member == null) {
				member = aServer.store.addExternalMember(aIdentities, accessToken, aPrefix);
				member.image_url = aServer.imageUrl("member" + member.id);
			}
		}
		aServer.store.issueToken(member);
		return withMember(TError.KErrNone, "Welcome, " + member.fullname + ".", member);
	}

	/** The identity an access token stands for, as the sign-in stand-in that issued it says, or null. */
	private static String identity(String aPrefix, String aAccessToken) {
		return "FB".equals(aPrefix) ? AccessToken.findUserId(aAccessToken) : GoogleAuthUtil.findAccount(aAccessToken);
	}

	/**
	 * Why the registration or update is refused, or null: -40 too long, -50 too short (4..20
	 * characters each), -51 a username of other than letters, digits and _ or a password with
	 * spaces, KErrAlreadyExists a taken username, -52 a used email.
	 */
	private static Map<String, Object> refusal(PlatformStore aStore, String aUsername, String aPassword, String aEmail,
			PlatformStore.Member aSelf) {
		if (aUsername.length() > 20 || aPassword.length() > 20) {
			return PlatformServer.reply(-40, "Username or password is longer than 20 characters.");
		}
		if (aUsername.length() < 4 || aPassword.length() < 4) {
			return PlatformServer.reply(-50, "Username or password is shorter than 4 characters.");
		}
		if (!aUsername.matches("[A-Za-z0-9_]+") || aPassword.matches(".*\\s.*")) {
			return PlatformServer.reply(-51, "Username may hold only letters, digits and _; password no spaces.");
		}
		PlatformStore.Member owner = aStore.members.get(aUsername);
		if (owner != null && owner != aSelf) {
			return PlatformServer.reply(TError.KErrAlreadyExists, "Username is taken.");
		}
		PlatformStore.Member emailOwner = aStore.memberForEmail(aEmail);
		if (emailOwner != null && emailOwner != aSelf) {
			return PlatformServer.reply(-52, "Email is already used.");
		}
		return null;
	}

	private static PlatformServer.Reply withMember(TError aError, String aMessage, PlatformStore.Member aMember) {
		Map<String, Object> reply = PlatformServer.reply(aError, aMessage);
		reply.put("member", aMember);
		return PlatformServer.Reply.json(reply);
	}
}
