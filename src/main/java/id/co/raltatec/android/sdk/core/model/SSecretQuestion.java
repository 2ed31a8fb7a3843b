/*
 * Pairs a question id with its text. Gson fills both from JSON, and the Parcelable code moves them
 * between components as two strings, id first.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A secret question for a password reset; its id is sent back as "question_id".
 */
public class SSecretQuestion implements Parcelable {

	@SerializedName("id")
	private String id;
	@SerializedName("question")
	private String question;

	public static final Parcelable.Creator<SSecretQuestion> CREATOR = new Parcelable.Creator<SSecretQuestion>() {

		@Override
		public SSecretQuestion createFromParcel(Parcel source) {
			// Left-to-right argument evaluation reads the id before the question, matching
			// writeToParcel; swapping the writes would swap the two fields.
			return new SSecretQuestion(source.readString(), source.readString());
		}

		@Override
		public SSecretQuestion[] newArray(int size) {
			return new SSecretQuestion[size];
		}

	};

	public SSecretQuestion(String id, String question) {
		this.id = id;
		this.question = question;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(question);
	}

	public String getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}
}
