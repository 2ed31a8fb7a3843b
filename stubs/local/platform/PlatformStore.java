package local.platform;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the platform API stand-in (PlatformServer) holds: members, their login tokens, the
 * product's game servers and client versions, payment channels, top-up rates and transactions,
 * and secret questions. The public fields of each record are the JSON the SDK's response classes
 * read (transient ones stay on the server); a handler puts a record into its reply as it is.
 */
public final class PlatformStore {

	/** The "member" of the login and registration replies. */
	public static final class Member {
		public long id;
		public String username;
		public transient String password;
		public String fullname;
		public String email;
		public String token;
		public boolean is_vip;
		public boolean is_temporary_guest;
		public int wallet_balance;
		public String image_url;
		/** The secret question the member chose (a SecretQuestion id) and its answer, or null. */
		public transient String question_id;
		public transient String question_answer;
	}

	/** An element of the server list reply. */
	public static final class GameServer {
		public long id;
		public long server_id;
		public int number;
		public String name;
		public boolean under_maintenance;
		public String address;
		public int version_code;
		public String base_address;
		/** The product it belongs to; null: every product. */
		public transient String product_id;
		/** Offered as the recommended server (else the newest one not under maintenance). */
		public transient boolean recommended;
	}

	/** An element of the rates reply; channel_id says which payment channel offers it. */
	public static final class Rate {
		public long id;
		public String title;
		public int amount;
		public String currency;
		public String sku;
		public int ingame_value;
		public transient int channel_id;
	}

	/** An element of the supported channels reply: type "default" (Google Play) or "web". */
	public static final class Channel {
		public int priority;
		public String icon_url;
		public String type;
		public String url;
		public String label;
		/** The channel_id the top-up requests name (15 = Google Play). */
		public transient int channel_id;
		/** Offered only when the criteria level sent is at least this. */
		public transient int min_level;
	}

	/** An element of the secret question reply. */
	public static final class SecretQuestion {
		public String id;
		public String question;
	}

	/** A client version of the product: newer than the one sent means an update. */
	public static final class ClientVersion {
		public int version_code;
		public boolean required;
		public String url;
	}

	/** A top-up started by /billing/topup/init; confirmed once by /billing/topup/express. */
	public static final class Transaction {
		public String txn_id;
		public Member member;
		public Rate rate;
		public long server_id;
		public String params;
		public boolean confirmed;
	}

	private final AtomicLong iNextId = new AtomicLong(1);

	/** Members by username. */
	public final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
	/** Members by the tokens issued to them. */
	public final Map<String, Member> tokens = new ConcurrentHashMap<String, Member>();
	/** Token to the epoch ms after which it is expired; tokens without an entry do not expire. */
	public final Map<String, Long> tokenExpiry = new ConcurrentHashMap<String, Long>();
	/** Tokens withdrawn because the member's password changed since they were issued. */
	public final Map<String, Member> revokedTokens = new ConcurrentHashMap<String, Member>();
	/** Members by the Facebook / Google access token (one external identity each) bound to them. */
	public final Map<String, Member> facebook = new ConcurrentHashMap<String, Member>();
	public final Map<String, Member> google = new ConcurrentHashMap<String, Member>();
	/** The server each member last logged into (member id to server), set by /game/server/login. */
	public final Map<Long, GameServer> lastServers = new ConcurrentHashMap<Long, GameServer>();
	public final List<GameServer> servers = new CopyOnWriteArrayList<GameServer>();
	public final List<ClientVersion> clientVersions = new CopyOnWriteArrayList<ClientVersion>();
	public final List<Rate> rates = new CopyOnWriteArrayList<Rate>();
	public final List<Channel> channels = new CopyOnWriteArrayList<Channel>();
	public final List<SecretQuestion> questions = new CopyOnWriteArrayList<SecretQuestion>();
	public final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();
	/** The parameters of every /billing/topup/express request, in the order received. */
	public final List<Map<String, String>> expressCalls = new CopyOnWriteArrayList<Map<String, String>>();
	/** The Google Play order ids a test marked paid: /billing/topup/express confirms no others. */
	public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	/** The emails a password reset was granted for. */
	public final List<String> passwordResets = new CopyOnWriteArrayList<String>();

	public Member addMember(String aUsername, String aPassword, String aFullname, String aEmail) {
		Member member = new Member();
		member.id = iNextId.getAndIncrement();
		member.username = aUsername;
		member.password = aPassword;
		member.fullname = aFullname;
		member.email = aEmail;
		members.put(aUsername, member);
		return member;
	}

	/** The member with that email (case ignored), or null. */
	public Member memberForEmail(String aEmail) {
		for (Member member : members.values()) {
			if (member.email != null && member.email.equalsIgnoreCase(aEmail)) {
				return member;
			}
		}
		return null;
	}

	/** Gives the member a new token, which from then on identifies it. */
	public String issueToken(Member aMember) {
		aMember.token = UUID.randomUUID().toString();
		tokens.put(aMember.token, aMember);
		return aMember.token;
	}

	/** Gives the member a new token that expires aLifetimeMs from now. */
	public String issueToken(Member aMember, long aLifetimeMs) {
		String token = issueToken(aMember);
		tokenExpiry.put(token, System.currentTimeMillis() + aLifetimeMs);
		return token;
	}

	/** Makes the token expired from now on. */
	public void expireToken(String aToken) {
		tokenExpiry.put(aToken, 0L);
	}

	/** The member a token was issued to, or null when unknown, expired or revoked. */
	public Member memberForToken(String aToken) {
		if (aToken == null) {
			return null;
		}
		Long expiry = tokenExpiry.get(aToken);
		return expiry != null && expiry <= System.currentTimeMillis() ? null : tokens.get(aToken);
	}

	/** Sets the member's password and revokes every token of it except aKeptToken. */
	public void setPassword(Member aMember, String aPassword, String aKeptToken) {
		aMember.password = aPassword;
		for (Map.Entry<String, Member> entry : tokens.entrySet()) {
			if (entry.getValue() == aMember && !entry.getKey().equals(aKeptToken)) {
				tokens.remove(entry.getKey());
				revokedTokens.put(entry.getKey(), aMember);
			}
		}
	}

	public SecretQuestion addSecretQuestion(String aQuestion) {
		SecretQuestion question = new SecretQuestion();
		question.id = String.valueOf(iNextId.getAndIncrement());
		question.question = aQuestion;
		questions.add(question);
		return question;
	}

	/** Makes a password reset for the member ask aQuestion, answered by aAnswer. */
	public void setSecretAnswer(Member aMember, SecretQuestion aQuestion, String aAnswer) {
		aMember.question_id = aQuestion.id;
		aMember.question_answer = aAnswer;
	}

	public GameServer addServer(long aServerId, int aNumber, String aName, boolean aUnderMaintenance, String aAddress) {
		GameServer server = new GameServer();
		server.id = iNextId.getAndIncrement();
		server.server_id = aServerId;
		server.number = aNumber;
		server.name = aName;
		server.under_maintenance = aUnderMaintenance;
		server.address = aAddress;
		servers.add(server);
		return server;
	}

	/** The server the member last logged into, or null. */
	public GameServer lastServerOf(Member aMember) {
		return lastServers.get(aMember.id);
	}

	public ClientVersion addClientVersion(int aVersionCode, boolean aRequired, String aUrl) {
		ClientVersion version = new ClientVersion();
		version.version_code = aVersionCode;
		version.required = aRequired;
		version.url = aUrl;
		clientVersions.add(version);
		return version;
	}

	public Rate addRate(int aChannelId, String aTitle, int aAmount, String aCurrency, String aSku, int aInGameValue) {
		Rate rate = new Rate();
		rate.id = iNextId.getAndIncrement();
		rate.channel_id = aChannelId;
		rate.title = aTitle;
		rate.amount = aAmount;
		rate.currency = aCurrency;
		rate.sku = aSku;
		rate.ingame_value = aInGameValue;
		rates.add(rate);
		return rate;
	}

	/** A payment channel; aType "default" (Google Play) or "web" (aUrl opens in the web view). */
	public Channel addChannel(int aChannelId, String aType, String aLabel, String aUrl, int aPriority, int aMinLevel) {
		Channel channel = new Channel();
		channel.channel_id = aChannelId;
		channel.type = aType;
		channel.label = aLabel;
		channel.url = aUrl;
		channel.priority = aPriority;
		channel.min_level = aMinLevel;
		channels.add(channel);
		return channel;
	}

	/** Starts a top-up of aRate for the member. */
	public Transaction addTransaction(Member aMember, Rate aRate, long aServerId, String aParams) {
		Transaction txn = new Transaction();
		txn.txn_id = "TXN" + iNextId.getAndIncrement();
		txn.member = aMember;
		txn.rate = aRate;
		txn.server_id = aServerId;
		txn.params = aParams;
		transactions.put(txn.txn_id, txn);
		return txn;
	}

	/** A new member bound to an external identity (Facebook or Google access token). */
	Member addExternalMember(Map<String, Member> aIdentities, String aAccessToken, String aPrefix) {
		Member member = new Member();
		member.id = iNextId.getAndIncrement();
		member.username = aPrefix + member.id;
		member.password = UUID.randomUUID().toString();
		member.fullname = aPrefix + " player " + member.id;
		members.put(member.username, member);
		aIdentities.put(aAccessToken, member);
		return member;
	}
}
