package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The content of the shared account file.
 */
public class SListAccount {

	@SerializedName("accounts")
	private List<SAccount> accounts;

	public SListAccount(List<SAccount> accounts) {
		this.accounts = accounts;
	}

	/** The live list, so it can be sorted in place. */
	public List<SAccount> getAccounts() {
		return accounts;
	}
}
