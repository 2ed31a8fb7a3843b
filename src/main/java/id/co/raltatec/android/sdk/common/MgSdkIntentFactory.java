/*
 * Packs a logged-in member or a chosen game server into a fresh result Intent, under keys that all
 * start with KPrefix. Each member field becomes its own extra, while the server travels whole as a
 * Parcelable.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Intent;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Builds the result Intents the SDK's screens hand back to the game, with the extras that
 * RaltatecAndroidSdk.IntentToMember and IntentToServer read.
 */
public final class MgSdkIntentFactory {
	private static final String KPrefix = "id.co.raltatec.android.sdk.";

	private MgSdkIntentFactory() {}

	/**
	 * aMember must not be null; the wallet balance goes under "wallet.balance" rather than a
	 * "member." key.
	 */
	public static Intent GetLoginResultIntent(SMember aMember) {
		Intent intent = new Intent();
		intent.putExtra(KPrefix + "member.id", aMember.getId());
		intent.putExtra(KPrefix + "member.username", aMember.getUsername());
		intent.putExtra(KPrefix + "member.fullname", aMember.getFullname());
		intent.putExtra(KPrefix + "member.mg_token", aMember.getToken());
		intent.putExtra(KPrefix + "member.vip", aMember.getIsVip());
		intent.putExtra(KPrefix + "member.email", aMember.getEmail());
		intent.putExtra(KPrefix + "member.temporary_guest", aMember.getIsTemporaryGuest());
		intent.putExtra(KPrefix + "member.login_source", aMember.getLoginSource());
		intent.putExtra(KPrefix + "wallet.balance", aMember.getWalletBalance());
		intent.putExtra(KPrefix + "member.image_url", aMember.getImageUrl());
		return intent;
	}

	public static Intent GetServerSelectionResultIntent(SGameServer aServer) {
		Intent intent = new Intent();
		// SGameServer is Parcelable, so the whole object, base address included, is written as one
		// extra.
		intent.putExtra(KPrefix + "server.selected", aServer);
		return intent;
	}
}
