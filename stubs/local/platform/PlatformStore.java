package local.platform;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the platform API stand-in (PlatformServer) holds: members, their login tokens, the
 * product's game servers and top-up rates. The public fields of each record are the JSON the
 * SDK's response classes read; a handler puts a record into its reply as it is.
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

	private final AtomicLong iNextId = new AtomicLong(1);

	/** Members by username. */
	public final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
	/** Members by the tokens issued to them. */
	public final Map<String, Member> tokens = new ConcurrentHashMap<String, Member>();
	public final List<GameServer> servers = new CopyOnWriteArrayList<GameServer>();
	public final List<Rate> rates = new CopyOnWriteArrayList<Rate>();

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

	/** Gives the member a new token, which from then on identifies it. */
	public String issueToken(Member aMember) {
		aMember.token = UUID.randomUUID().toString();
		tokens.put(aMember.token, aMember);
		return aMember.token;
	}

	/** The member a token was issued to, or null. */
	public Member memberForToken(String aToken) {
		return aToken == null ? null : tokens.get(aToken);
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
}
