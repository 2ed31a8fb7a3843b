/*
 * Gson fills the "questions" array into this list, beside the error fields inherited from
 * MgBaseResponse.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

/**
 * Reply to the secret question request.
 */
public class SecretQuestionResponse extends MgBaseResponse {

	@SerializedName("questions")
	private ArrayList<SSecretQuestion> questions;

	/**
	 * Null when the reply has no "questions" field.
	 */
	public ArrayList<SSecretQuestion> getQuestions() {
		return questions;
	}
}
