/*
 * Builds signed HTTP request objects for the SDK's web API. Each public factory fills an
 * insertion-ordered map of form fields, passes it to SignParams, and hands it to
 * constructPostRequest or constructGetRequest. SignParams adds app_id, timestamp and an MD5 sign
 * computed over the field values in insertion order, so the order of the put calls in each factory
 * is part of the signature. The construct methods replace the KHost prefix of the endpoint with
 * the current sHost and then add the default headers. sHost is static state shared by every
 * factory, so setHost must run before the requests it should affect are built.
 */
package id.co.raltatec.android.sdk.core.net;

import android.content.Context;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.net.http.JHttpGetRequest;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpRequest;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;

import java.util.LinkedHashMap;
import java.util.Map;

public class MgSdkRequestFactory {
	// All web-api end-points =====================================
	private static final String KHost = "https://api.sdkhost.example/v1";
	// The host requests go to: KHost unless setHost names another (tests point it at a local server).
	private static String sHost = KHost;
	/**
	 * The endpoint constants are fixed to KHost when the class loads, and setHost does not change
	 * them; the host is swapped later, in constructPostRequest and constructGetRequest.
	 */
	private static final String KRegistrationUrl = KHost+"/member/register";
	private static final String KMgAuthenticationUrl = KHost+"/member/auth";
	private static final String KMgTokenAuthenticationUrl = KHost+"/member";
	private static final String KFbAuthenticationUrl = KHost+"/member/facebook";
	private static final String KGpAuthenticationUrl = KHost + "/member/googleplus";
	
	private static final String KServerListUrl = KHost+"/game/server/list";
	private static final String KServerSelectionUrl = KHost+"/game/server/login";
	private static final String KMgContactSupportUrl = KHost+"/member/support";
	private static final String KClientUpdateCheckUrl = KHost+"/game/client/update";
	private static final String KTopupInitiationRequestUrl = KHost+"/billing/topup/init";
	private static final String KExpressTopupRequestUrl = KHost+"/billing/topup/express";
	private static final String KMgFetchSupportedChannelUrl = KHost+"/billing/product/channels";
	private static final String KBillingRatesRequestUrl = KHost+"/billing/rates";
	private static final String KTopupOtherWebUrl = KHost+"/billing/product/other";
	private static final String KMgMemberProfileUrl = KHost+"/member/profile";
	private static final String KUpdateCredentialsUrl = KHost+"/member/credentials/update";
	private static final String KGetSecretQuestionUrl = KHost+"/member/getSecretQuestion";
	private static final String KPasswordResetRequestUrl = KHost+"/member/forgotpassword";
	private static final String KMgBindFacebookUrl = KHost+"/member/bindFacebook";
	
	// All constants =========================================
	private static final String KTag = "MgSdkRequestFactory";
	private static final String KContentTypeHeader = "Content-Type";
	private static final String KContentTypeValue = "application/x-www-form-urlencoded";
	private static final String KAuthorizationHeaderName = "Authorization";
	private static final String KVersionHeaderName = "MGSDK-Version";
	/**
	 * Filled by constructVersionHeader with KVersionName and KVersionCode, giving
	 * "versionName=2.6.2; versionCode=67".
	 */
	private static final String KVersionHeaderTemplate = "versionName=%s; versionCode=%d";
	private static final String KVersionName = "2.6.2";
	private static final int KVersionCode = 67;
	
	private MgSdkRequestFactory(){}
	
	/** Sends every later request to aHost (e.g. "http://127.0.0.1:8080/v1") in place of KHost. */
	public static void setHost(String aHost){
		sHost = aHost;
	}
	
	/**
	 * Returns the MGSDK-Version value, or null if formatting throws; assignDefaultHeaders skips
	 * both version-based headers when it gets null.
	 */
	protected static String constructVersionHeader(){
		String rslt = null;
		try{
			rslt = String.format(KVersionHeaderTemplate, KVersionName, KVersionCode);
		}catch (Exception e){
			NLog.e(KTag, "Failed to extract version from manifest.", e);
		}
		return rslt;
	}
	
	private static JHttpPostRequest constructPostRequest(Context aContext, String url, Map<String, String> params){
		// Drops the first KHost.length() characters and prepends sHost, so url must start with
		// KHost, as every endpoint constant does; e.g. KServerListUrl becomes sHost +
		// "/game/server/list".
		url = sHost + url.substring(KHost.length());
		JHttpPostRequest rslt = new JHttpPostRequest(url, params);
		// Headers are attached after construction, so they are added on top of whatever
		// JHttpPostRequest sets itself.
		assignDefaultHeaders(aContext, rslt);
		// debug purpose
		NLog.d(KTag, "POST url - "+url);
		// Logs only the size of the body returned by Content(), not the fields it carries.
		NLog.d(KTag, "POST content length - "+rslt.Content().length);
		return rslt;
	}
	
	private static JHttpGetRequest constructGetRequest(Context aContext, String url, Map<String, String> params){
		// Same host swap as constructPostRequest; the signed params map goes to JHttpGetRequest
		// unchanged.
		url = sHost + url.substring(KHost.length());
		JHttpGetRequest rslt = new JHttpGetRequest(url, params);
		assignDefaultHeaders(aContext, rslt);
		// debug purpose; the query part carries tokens, so only the base url is logged
		NLog.d(KTag, "GET url - "+url);
		return rslt;
	}
	
	private static void assignDefaultHeaders(Context aContext, JHttpRequest request){
		// Headers are collected in an ordered map first, so the debug log lists them in insertion
		// order, and are then merged into the request's AdditionalHeaders.
		Map<String, String> headers = new LinkedHashMap<String, String>();
		// Only POST bodies are form-encoded, so GET requests get no Content-Type from here.
		if(request instanceof JHttpPostRequest)
			headers.put(KContentTypeHeader, KContentTypeValue);
		// add version header
		String version = constructVersionHeader();
		// The same version string is sent under both MGSDK-Version and Authorization; when
		// constructVersionHeader returns null, neither header is set.
		if(version != null){
			headers.put(KVersionHeaderName, version);
			headers.put(KAuthorizationHeaderName, version);
		}
		// debug purpose 
		NLog.d(KTag, "Request headers - "+headers.toString());
		request.AdditionalHeaders().putAll(headers);
	}
	
	// implementation API Factories
	public static JHttpPostRequest GetMgAuthenticationRequestPckg(Context aContext, String aUsername, String aPassword){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", aUsername);
		params.put("password", aPassword);
		// SignParams adds app_id, timestamp and sign to this same map and returns it, so the sign
		// covers username, then password, then the timestamp.
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KMgAuthenticationUrl, params);
	}
	
	public static JHttpPostRequest GetMgTokenAuthenticationRequestPckg(Context aContext, String aMgToken){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", aMgToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KMgTokenAuthenticationUrl, params);
	}
	
	public static JHttpPostRequest GetFbAuthenticationRequestPckg(Context aContext, String aAccessToken){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", aAccessToken);
		params.put("ref_product", ManifestData.getProductId(aContext));
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KFbAuthenticationUrl, params);
	}
	
	public static JHttpPostRequest getGpAuthenticationRequestPckg (final Context aContext, final String aAccessToken) {
		final LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("access_token", aAccessToken);
		params.put("ref_product", ManifestData.getProductId(aContext));
		// The return value is ignored here, which still works because SignParams adds its fields
		// to this same map and returns it; params is final, so it could not be reassigned anyway.
		SignParams(aContext, params);
		return constructPostRequest(aContext, KGpAuthenticationUrl, params);
	}
	
	public static JHttpPostRequest GetRegistrationRequestPckg(Context aContext, String aUsername, String aPassword, String aEmail){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", aUsername);
		params.put("password", aPassword);
		params.put("email", aEmail);
		params.put("ref_product", ManifestData.getProductId(aContext));
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KRegistrationUrl, params);
	}
	
	public static JHttpPostRequest GetServerListRequestPckg(Context aContext, String aToken){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("product_id", ManifestData.getProductId(aContext));
		params.put("token", aToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KServerListUrl, params);
	}
	
	public static JHttpPostRequest GetServerSelectionRequestPckg(Context aContext, long aServerId, String aToken) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("server_id", String.valueOf(aServerId));
		params.put("product_id", ManifestData.getProductId(aContext));
		params.put("token", aToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KServerSelectionUrl, params);
	}
	
	public static JHttpPostRequest GetClientUpdateCheckRequestPckg(Context aContext){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// platform is sent as the fixed string "1"; version is the app's version code read through
		// NAppUtils.
		params.put("platform", String.valueOf(1));
		params.put("version", String.valueOf(NAppUtils.GetVersionCode(aContext)));
		params.put("product_id", ManifestData.getProductId(aContext));
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KClientUpdateCheckUrl, params);
	}
	
	public static JHttpPostRequest GetPasswordResetRequestPckg(Context aContext, String aEmail, String aSecretQuestionId, String aAnswer){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("email", aEmail);	
		// extended functionality
		if(aSecretQuestionId != null)params.put("question_id", aSecretQuestionId);
		if(aAnswer != null)params.put("question_answer", aAnswer);
		
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KPasswordResetRequestUrl, params);
	}
	
	public static JHttpPostRequest GetTopupInitiationRequestPckg(Context aContext, long aServerId, short aPaymentChannelId, String aToken, int aValue, String aOtherParam) {
		// ip_address is omitted when NNetUtils returns null.
		String ipAddr = NNetUtils.GetIpAddress();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("product_id", ManifestData.getProductId(aContext));
		params.put("server_id", String.valueOf(aServerId));
		params.put("channel_id", String.valueOf(aPaymentChannelId));
		params.put("token", aToken);
		if(ipAddr != null)params.put("ip_address", ipAddr);
		// aValue is sent under the key rate_id.
		params.put("rate_id", String.valueOf(aValue));
		if(aOtherParam != null)params.put("params", aOtherParam);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KTopupInitiationRequestUrl, params);
	}
	
	public static JHttpPostRequest GetExpressTopupRequestPckg (Context aContext, String aTxnId, String aVoucherSerialNo, String aVoucherPin, String aReference, String aToken) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("txn_id", aTxnId);
		// sno, pin and reference are each optional, while txn_id and token are always sent; the
		// signed order is txn_id, sno, pin, reference, token.
		if(aVoucherSerialNo != null)params.put("sno", aVoucherSerialNo);
		if(aVoucherPin != null)params.put("pin", aVoucherPin);
		if(aReference != null)params.put("reference", aReference);
		params.put("token", aToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KExpressTopupRequestUrl, params);
	}
	
	public static JHttpPostRequest GetBillingRates(Context aContext, short aPaymentChannelId, String aToken) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("product_id", ManifestData.getProductId(aContext));
		// A channel id of 0 leaves channel_id out of the request.
		if(aPaymentChannelId != 0)params.put("channel_id", String.valueOf(aPaymentChannelId));
		params.put("token", aToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KBillingRatesRequestUrl, params);
	}
	
	public static JHttpGetRequest GetUserProfileWebUrl(Context context, SupportedPlatforms.Platform platform, String token){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("site", platform.getKey());
		params.put("product_id", ManifestData.getProductId(context));
		params.put("token", token);
		// sign request
		params = SignParams(context, params);
		// return our requested url
		return constructGetRequest(context, KMgMemberProfileUrl, params);
	}
	
	public static JHttpGetRequest GetContactSupportWebUrl(Context context, SupportedPlatforms.Platform platform, String token){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("site", platform.getKey());
		params.put("product_id", ManifestData.getProductId(context));
		params.put("token", token);
		// sign request
		params = SignParams(context, params);
		// return our requested url
		return constructGetRequest(context, KMgContactSupportUrl, params);
	}
	
	public static JHttpGetRequest GetTopupOtherWebUrl(Context aContext, 
			SupportedPlatforms.Platform platform, long aServerId, String aToken, String aOtherParam, int amount, int charLevel) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("site", platform.getKey());
		params.put("product_id", ManifestData.getProductId(aContext));
		params.put("server_id", String.valueOf(aServerId));
		params.put("token", aToken);
		// char_level and amount are sent only when greater than zero, so 0 or a negative value
		// leaves them out.
		if(charLevel > 0)params.put("char_level", String.valueOf(charLevel));
		if(amount > 0)params.put("amount", String.valueOf(amount));
		if(aOtherParam != null)params.put("params", aOtherParam);
		params = SignParams(aContext, params);
		return constructGetRequest(aContext, KTopupOtherWebUrl, params);
	}
	
	public static JHttpPostRequest GetUpdateCredentialsRequestPckg (Context aContext, String aUsername, String aPassword, String aEmail, String aToken) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", aUsername);
		params.put("password", aPassword);
		params.put("email", aEmail);
		params.put("token", aToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KUpdateCredentialsUrl, params);
	}
	
	public static JHttpGetRequest GetSecretQuestionPckg(Context aContext){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// With no fields of its own, the signed pattern is just the timestamp followed by the app
		// secret, and only app_id, timestamp and sign are sent.
		params = SignParams(aContext, params);
		return constructGetRequest(aContext, KGetSecretQuestionUrl, params);
	}
	
	public static JHttpGetRequest GetSupportedChannelsPckg(Context aContext, 
			SupportedPlatforms.Platform platform, long aServerId, String aToken, String aOtherParam, int amount, String market, Map<String, String> criterias){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("site", platform.getKey());
		params.put("platform", "android");
		params.put("product_id", ManifestData.getProductId(aContext));
		if(amount > 0)params.put("amount", String.valueOf(amount));
		// fill criteria params
		if(criterias != null && criterias.size() > 0){
			// extract criteria value
			String criteriaVal = criterias.get("level");
			if(criteriaVal != null){
				params.put("criteria", criteriaVal);
			}
		}
		params.put("token", aToken);
		if(aOtherParam != null)params.put("params", aOtherParam);
		// market is skipped when it is null or empty.
		if(market != null && market.length() > 0)params.put("market", market);
		// server_id is put last, so its value is the last one before the timestamp in the signed
		// pattern.
		params.put("server_id", String.valueOf(aServerId));
		params = SignParams(aContext, params);
		return constructGetRequest(aContext, KMgFetchSupportedChannelUrl, params);
	}

	public static JHttpPostRequest GetBindFacebookRequestPckg(Context aContext, String aAccessToken, String aToken) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", aAccessToken);
		params.put("ref_product", ManifestData.getProductId(aContext));
		params.put("token", aToken);
		params = SignParams(aContext, params);
		return constructPostRequest(aContext, KMgBindFacebookUrl, params);
	}
	
	// private methods ===============================================================
	
	private static LinkedHashMap<String, String> SignParams(Context aContext, LinkedHashMap<String, String> aParams){
		// Returns null for a null map; otherwise it signs the map it was given and returns that
		// same map, not a copy.
		LinkedHashMap<String, String> rslt = null;
		// check if params is okay
		if(aParams != null){
			rslt = aParams;
			// get current timestamp
			String timestamp = String.valueOf(Math.round(NDateTimeUtils.GetCurrentDateTime()/1000.0));
			String pattern = "";
			// Only the values are concatenated, with no keys or separators, in insertion order; a
			// null value adds the text "null". E.g. username "bob" and password "pw" give "bobpw"
			// before the timestamp.
			for(Map.Entry<String, String> entry : rslt.entrySet()){
				pattern += entry.getValue();
			}
			pattern+= timestamp;
			// The app secret is appended for hashing only and is never put into the params.
			String sign = NCryptoUtils.Md5(pattern + ManifestData.getAppSecret(aContext));
			// app_id, timestamp and sign are added after the hash, so they are not part of the
			// signed pattern; put replaces any caller value that has the same key.
			rslt.put("app_id", ManifestData.getAppId(aContext));
			rslt.put("timestamp", timestamp);
			rslt.put("sign", sign);
		}
		return rslt;
	}

	/**
	 * Returns the same version code and name that are sent in the MGSDK-Version header.
	 */
	public static int getVersionCode() {
		return KVersionCode;
	}
	public static String getVersionName(){
		return KVersionName;
	}
}
