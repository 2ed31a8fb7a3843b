/*
 * Turns raw response bodies from the SDK's web API into typed response objects with Gson, using
 * one static method per response type. Each method returns null for a null or empty byte array,
 * and also when Gson throws JsonSyntaxException, so callers cannot tell a missing body from an
 * unparseable one. The bytes are decoded with the platform's default charset before parsing.
 */
package id.co.raltatec.android.sdk.core.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateCheckResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;
import id.co.raltatec.android.sdk.core.net.response.SecretQuestionResponse;
import id.co.raltatec.android.sdk.core.net.response.ServerListResponse;
import id.co.raltatec.android.sdk.core.net.response.SupportedChannelListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupExpressResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;

public final class MgSdkResponseParser {
	private static final String KTag = "MgSdkResponseParser";
	
	private MgSdkResponseParser(){}
	
	public static AuthenticationResponse ToAuthenticationResponse(byte[] aResponse){
		AuthenticationResponse rslt = null;
		// Null and empty input both return null before any Gson instance is created.
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			// A new Gson instance is built on every call; nothing is kept between parses.
			Gson gson = new Gson();
			try {
				// new String(byte[]) uses the platform default charset, and a JsonSyntaxException
				// is swallowed, leaving rslt null.
				rslt = gson.fromJson(new String(aResponse), AuthenticationResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static MgRegistrationResponse ToRegistrationResponse(byte[] aResponse){
		MgRegistrationResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				rslt = gson.fromJson(new String(aResponse), MgRegistrationResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}

	public static ServerListResponse ToServerListResponse(byte[] aResponse){
		ServerListResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				// Same decode-then-parse step as ToAuthenticationResponse; bad JSON is dropped
				// silently and gives null.
				rslt = gson.fromJson(new String(aResponse), ServerListResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static RateListResponse ToRateListResponse(byte[] aResponse){
		RateListResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				rslt = gson.fromJson(new String(aResponse), RateListResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static SupportedChannelListResponse ToSupportedChannelListResponse(byte[] aResponse){
		SupportedChannelListResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				// A syntax error here also gives null with no log, so a caller sees the same
				// result as for an empty body.
				rslt = gson.fromJson(new String(aResponse), SupportedChannelListResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static MgBaseResponse ToServerSelectionResponse(byte[] aResponse){
		MgBaseResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				// Server selection has no response type of its own and is read as the shared
				// MgBaseResponse.
				rslt = gson.fromJson(new String(aResponse), MgBaseResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static ClientUpdateCheckResponse ToClientUpdateCheckResponse(byte[] aResponse){
		ClientUpdateCheckResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				rslt = gson.fromJson(new String(aResponse), ClientUpdateCheckResponse.class);
			} catch (JsonSyntaxException e) {
				// Unlike most parsers here, this one prints the stack trace on bad JSON; the
				// result is still null.
				e.printStackTrace();
			}
		}
		return rslt;
	}
	
	public static ResetPasswordResponse ToResetPasswordRequestResponse(byte[] aResponse){
		ResetPasswordResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				rslt = gson.fromJson(new String(aResponse), ResetPasswordResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static TopupInitResponse ToTopupInitResponse(byte[] aResponse){
		TopupInitResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				rslt = gson.fromJson(new String(aResponse), TopupInitResponse.class);
			} catch (JsonSyntaxException e) {
				// Logs the parse failure through NLog under KTag before returning null.
				NLog.e(KTag, "Encountered error while parsing topup init response.", e);
			}
		}
		return rslt;
	}
	
	public static TopupExpressResponse ToExpressTopupResponse(byte[] aResponse){
		TopupExpressResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				// Fails silently on bad JSON, unlike ToTopupInitResponse, which logs the error.
				rslt = gson.fromJson(new String(aResponse), TopupExpressResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static MgBaseResponse ToExpressWalletResponse(byte[] aResponse){
		MgBaseResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				// Parsed into MgBaseResponse, the same type that ToServerSelectionResponse uses.
				rslt = gson.fromJson(new String(aResponse), MgBaseResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
	
	public static SecretQuestionResponse ToSecretQuestionResponse(byte[] aResponse){
		SecretQuestionResponse rslt = null;
		if(aResponse == null){
			return rslt;
		}else if(aResponse.length == 0){
			return rslt;
		}else{
			Gson gson = new Gson();
			try {
				// Bad JSON gives null here too, the same result as a null or empty body.
				rslt = gson.fromJson(new String(aResponse), SecretQuestionResponse.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return rslt;
	}
}
