/*
 * Connects the game's account, role and payment calls to the RaltatecAndroidSdk through the one
 * instance returned by getInstance. sdkInit binds the SDK to the game's activity and keeps the
 * listener. Later SDK screens return through the activity's results, which reach sdkLoginResult.
 * That method fills sid and uid from the returned member and reports a Def code to the kept
 * listener, so sdkInit must run before any result arrives.
 */
package com.belreria.allsdk.allmethod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.belreria.allsdk.allmethod.def.Def;
import com.belreria.allsdk.allmethod.until.CallBackListener;
import com.belreria.allsdk.allmethod.until.PayInfo;
import com.belreria.allsdk.allmethod.until.PaySuccess;
import com.belreria.allsdk.allmethod.until.SdkAntiAddiction;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge between the game and the RaltatecAndroidSdk; results reach the game as Def codes through
 * the listener stored by sdkInit.
 */
public class PublicSdkMethod {

	private static final String KTag = "PublicSdkMethod";
	/**
	 * sid holds the member token and uid the member id as a decimal string; sdkLoginResult fills
	 * both after a successful login or account switch.
	 */
	public String uid, sid, userName;
	/**
	 * Stored by sdkInit, and sdkLoginResult reports through it, so it stays null until sdkInit has
	 * run.
	 */
	public CallBackListener callbackListener = null;
	public static List<Object> loginInfoList = new ArrayList<Object>();

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public static PublicSdkMethod instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PublicSdkMethod getInstance() {
		if (instance == null) {
			instance = new PublicSdkMethod();
		}
		return instance;
	}

// --------------------------------------------RALTATEC----------------------//

	RaltatecAndroidSdk mSdk;

	public void sdkInit(Context context, CallBackListener callbackListener) {
		// The cast needs an Activity; any other Context throws ClassCastException.
		mSdk = RaltatecAndroidSdk.getInstance((Activity) context);
		// The listener gets INIT_SUCCESS before it is stored, so a null listener throws here with
		// mSdk already set.
		callbackListener.callback(Def.INIT_SUCCESS);
		this.callbackListener = callbackListener;
	}

	public void sdkLogin(Context context, CallBackListener callbackListener) {
		// The listener passed here is ignored; the login result is delivered later through
		// sdkLoginResult with the listener saved by sdkInit. The SDK is bound to the game's
		// activity again (its own screens bind it to themselves), so the result comes back there.
		mSdk = RaltatecAndroidSdk.getInstance((Activity) context);
		mSdk.login(11);
	}

	public void sdkLoginGuest(Context context, CallBackListener callbackListener) {

	}

	public void sdkEnterUserCenter(Context context) {
    }

	public void sdkUserFeedBack(Context context) {

	}

	public void sdkServerId(Context context, long serverId) {

	}

	public void sdkSubmitExtendData(Context context, PayInfo roleInfo) {
		// The party name is parsed as a decimal int and widened to long, and a non-numeric or
		// empty name throws NumberFormatException. mSdk must already be set by an earlier sdkInit,
		// sdkLogin, sdkPay or sdkSwitchAccount.
		long serverid = Integer.parseInt(roleInfo.getPartyName());
		mSdk.setServerInfo(serverid);
	}

	public void sdkPay(Context context, PayInfo payInfo,
			PaySuccess paySuccess) {
		// roleLevel is parsed before the SDK is rebound, so a non-numeric value throws without
		// touching mSdk.
		int roleLevel = Integer.parseInt(payInfo.roleLevel);
		mSdk = RaltatecAndroidSdk.getInstance((Activity) context);
		mSdk.purchase(roleLevel);
	}

	public void sdkExit(Context context, CallBackListener callbackListener) {
		// Reports EXIT_SUCCESS to the given listener at once, without calling the SDK.
		callbackListener.callback(Def.EXIT_SUCCESS);
	}

	public void sdkPause(Context context) {

	}

	public void sdkAntiAddictionQuery(Context context,
			SdkAntiAddiction antiAddiction) {

	}

	public void sdkSwitchAccount(Context context,
			CallBackListener callbackListener) {

		// As in sdkLogin, the given listener is not used; the result arrives in sdkLoginResult
		// under the switch-account request code.
		mSdk = RaltatecAndroidSdk.getInstance((Activity) context);
		mSdk.switchAccount();
	}

	public void showSdkFloatButton(Context context) {

	}

	public void hideSdkFloatButton(Context context) {

	}

	/**
	 * Takes the activity's request code, result code and intent. Request codes other than the
	 * three below pass through with no action.
	 */
	public void sdkLoginResult(int requestcode, int resultcode, Intent data,
			int result_ok) {
		if (requestcode == Constants.KMgLoginRequestCode) {
			Log.d(KTag, "Coming from login()");

			// Only RESULT_OK reaches the listener. A cancel only logs, and any other result code
			// does nothing, so the game gets no callback in those cases.
			if (resultcode == Activity.RESULT_OK) {
				SMember m = RaltatecAndroidSdk.IntentToMember(data);

				if (m != null) {
					Log.d(KTag, "member id: " + m.getId());
					Log.d(KTag, "member username: " + m.getUsername());
					Log.d(KTag, "member fullname: " + m.getFullname());

					setSid(m.getToken());
					// Example: a member with id 42 gives uid "42", and sid takes that member's
					// token.
					setUid("" + m.getId());

					callbackListener.callback(Def.LOGIN_SUCCESS);
				} else {
					Log.d(KTag, "Member is null");

					callbackListener.callback(Def.LOGIN_FAILED);
				}
			} else if (resultcode == Activity.RESULT_CANCELED) {
				Log.d(KTag, "Operation is cancelled");
			}

		} else if (requestcode == Constants.KMgSwitchAccountRequestCode) {
			// Handled the same way as login: a returned member replaces sid and uid and reports
			// LOGIN_SUCCESS, otherwise LOGIN_FAILED.
			Log.d(KTag, "Coming from switchAccount()");

			if (resultcode == Activity.RESULT_OK) {
				SMember m = RaltatecAndroidSdk.IntentToMember(data);

				if (m != null) {
					Log.d(KTag, "member id: " + m.getId());
					Log.d(KTag, "member username: " + m.getUsername());
					Log.d(KTag, "member fullname: " + m.getFullname());

					setSid(m.getToken());
					setUid("" + m.getId());

					callbackListener.callback(Def.LOGIN_SUCCESS);
				} else {
					Log.d(KTag, "Member is null");

					callbackListener.callback(Def.LOGIN_FAILED);
				}
			} else if (resultcode == Activity.RESULT_CANCELED) {
				Log.d(KTag, "Operation is cancelled");
			}

		} else if (requestcode == Constants.KMgServerSelectionRequestCode) {
			// Server selection only logs the chosen server; it sets no field and calls no
			// listener.
			Log.d(KTag, "Coming from displayServerSelection()");
			if (resultcode == Activity.RESULT_OK) {
				SGameServer gs = RaltatecAndroidSdk.IntentToServer(data);

				if (gs != null) {
					Log.d(KTag, "server id: " + gs.getId());
					Log.d(KTag, "server name: " + gs.getName());
					Log.d(KTag, "server address: " + gs.getAddress());
					Log.d(KTag, "server base address: " + gs.getBaseAddress());
				} else {
					Log.d(KTag, "Server is null");
				}
			} else if (resultcode == Activity.RESULT_CANCELED) {
				Log.d(KTag, "Operation is cancelled");
			}
		}
	}

	public void setDebugMode(Context context) {

	}

	public void shareToThirdPlatform(String content, Bitmap mphoto,
			Context context) {

	}

	public void getFriend(Context context) {

	}
}
