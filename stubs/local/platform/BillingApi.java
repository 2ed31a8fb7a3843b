package local.platform;

import id.co.raltatec.android.common.TError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform API stand-in's billing endpoints (channels, rates, top-up), answering from
 * PlatformStore.
 */
final class BillingApi {

	/** The platform's code for a method the channel does not support. */
	static final int KErrMethodNotSupported = -405;
	/** The platform's code for a transaction already confirmed (the client consumes it again). */
	static final int KErrAlreadyToppedUp = -2202;

	private BillingApi() {}

	static void install(final PlatformServer aServer) {
		final PlatformStore store = aServer.store;

		// GET /billing/product/channels: site, platform, product_id, [amount], [criteria], token,
		// [params], [market], server_id. The channels whose minimum level the criteria level
		// reaches; with an amount, a "default" channel only when one of its rates has it.
		aServer.on("/billing/product/channels", request -> {
			if (store.memberForToken(request.param("token")) == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			int level = number(request.param("criteria"));
			int amount = number(request.param("amount"));
			List<PlatformStore.Channel> channels = new ArrayList<PlatformStore.Channel>();
			for (PlatformStore.Channel channel : store.channels) {
				if (level >= channel.min_level && (amount <= 0 || !channel.type.equals("default") || hasAmount(store, channel.channel_id, amount))) {
					channels.add(channel);
				}
			}
			Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "");
			reply.put("channels", channels);
			return PlatformServer.Reply.json(reply);
		});

		// POST /billing/rates: product_id, [channel_id], token. The rates of that channel (all
		// without one).
		aServer.on("/billing/rates", request -> {
			if (store.memberForToken(request.param("token")) == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			int channelId = number(request.param("channel_id"));
			List<PlatformStore.Rate> rates = new ArrayList<PlatformStore.Rate>();
			for (PlatformStore.Rate rate : store.rates) {
				if (channelId <= 0 || rate.channel_id == channelId) {
					rates.add(rate);
				}
			}
			Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "");
			reply.put("rates", rates);
			return PlatformServer.Reply.json(reply);
		});

		// POST /billing/topup/init: product_id, server_id, channel_id, token, [ip_address],
		// rate_id, [params]. A transaction id; a channel the store does not hold is -405, an
		// unknown rate of the channel KErrNotFound, a bad token KErrAccessDenied (no txn_id).
		aServer.on("/billing/topup/init", request -> {
			PlatformStore.Member member = store.memberForToken(request.param("token"));
			if (member == null) {
				return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrAccessDenied, "Unknown or expired token."));
			}
			int channelId = number(request.param("channel_id"));
			boolean held = false;
			for (PlatformStore.Channel channel : store.channels) {
				held |= channel.channel_id == channelId;
			}
			if (!held) {
				return PlatformServer.Reply.json(PlatformServer.reply(KErrMethodNotSupported, "This payment method is not supported."));
			}
			for (PlatformStore.Rate rate : store.rates) {
				if (rate.channel_id == channelId && String.valueOf(rate.id).equals(request.param("rate_id"))) {
					PlatformStore.Transaction txn = store.addTransaction(member, rate, number(request.param("server_id")),
							request.params.get("params"));
					Map<String, Object> reply = PlatformServer.reply(TError.KErrNone, "");
					reply.put("txn_id", txn.txn_id);
					return PlatformServer.Reply.json(reply);
				}
			}
			return PlatformServer.Reply.json(PlatformServer.reply(TError.KErrNotFound, "No such rate."));
		});

		// POST /billing/topup/express: txn_id, [sno], [pin], [reference], token. Every call is
		// recorded (store.expressCalls). Confirms the member's transaction from the purchase
		// reference (sku|orderId|payload|purchaseToken|package) and credits the wallet. Refusals:
		// a bad token KErrAccessDenied / error_code -20000, an unknown txn KErrNotFound / -10402,
		// a sku other than the rate's or an order id not in store.paidOrders KErrGeneral / -10401,
		// a voucher (no reference) -405, and a transaction confirmed before -2202.
		aServer.on("/billing/topup/express", request -> {
			store.expressCalls.add(new LinkedHashMap<String, String>(request.params));
			PlatformStore.Member member = store.memberForToken(request.param("token"));
			if (member == null) {
				return express(TError.KErrAccessDenied.Number(), -20000, "Unknown or expired token.");
			}
			PlatformStore.Transaction txn = store.transactions.get(request.param("txn_id"));
			if (txn == null || txn.member != member) {
				return express(TError.KErrNotFound.Number(), -10402, "No such transaction.");
			}
			String reference = request.param("reference");
			if (reference.isEmpty()) {
				return express(KErrMethodNotSupported, KErrMethodNotSupported, "Vouchers are not supported.");
			}
			String[] purchase = reference.split("\\|", -1);
			if (!purchase[0].equals(txn.rate.sku)) {
				return express(TError.KErrGeneral.Number(), -10401, "The purchase does not match the transaction.");
			}
			if (purchase.length < 2 || !store.paidOrders.contains(purchase[1])) {
				return express(TError.KErrGeneral.Number(), -10401, "The purchase was not paid.");
			}
			synchronized (txn) {
				if (txn.confirmed) {
					return express(KErrAlreadyToppedUp, KErrAlreadyToppedUp, "The transaction was confirmed before.");
				}
				txn.confirmed = true;
				member.wallet_balance += txn.rate.ingame_value;
			}
			return express(TError.KErrNone.Number(), 0, "Top-up successful.");
		});
	}

	private static PlatformServer.Reply express(int aError, int aErrorCode, String aMessage) {
		Map<String, Object> reply = PlatformServer.reply(aError, aMessage);
		reply.put("error_code", aErrorCode);
		return PlatformServer.Reply.json(reply);
	}

	private static boolean hasAmount(PlatformStore aStore, int aChannelId, int aAmount) {
		for (PlatformStore.Rate rate : aStore.rates) {
			if (rate.channel_id == aChannelId && rate.amount == aAmount) {
				return true;
			}
		}
		return false;
	}

	/** The number sent, or 0 when absent or not a number. */
	private static int number(String aValue) {
		try {
			return Integer.parseInt(aValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
