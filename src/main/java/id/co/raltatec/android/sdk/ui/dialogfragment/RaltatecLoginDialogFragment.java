/*
 * Builds the login form from the layout stored by newInstance and sends the login, registration,
 * account-list and forgot-password clicks to the inherited click handler. The saved account given
 * to newInstance lives only in mAccount; onCreateView pre-fills the fields from it, and
 * getFromAccountList later compares the fields against it. The instance is retained, so mAccount
 * survives a configuration change.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

/**
 * Platform login: username and password, with links to registration, the saved accounts and the
 * password reset. exitOnBack only travels in the arguments. Given a saved account, its username is filled in and a placeholder password
 * stands for its stored token; typing another username or password makes it a normal login.
 */
public class RaltatecLoginDialogFragment extends BaseDialogFragment {

	private static final String KTag = "RaltatecLoginDialogFragment";

	private static final int mPopupLoginId = ViewUtil.getLayoutId("popup_login");

	private static final String mExitOnBackKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exit_on_back";
	private static final String KTokenPlaceholder = "********";

	private final int editUsernameId = ViewUtil.getId("edtUsername");
	private final int editPasswordId = ViewUtil.getId("edtPassword");
	private final int buttonLoginId = ViewUtil.getId("btnLogin");
	private final int buttonLoginRegistrationId = ViewUtil.getId("btnLoginRegistration");
	private final int buttonAccountListId = ViewUtil.getId("btnAccountList");
	private final int labelForgotPasswordId = ViewUtil.getId("txtForgotPassword");

	/**
	 * Null for a fresh login; then no field is pre-filled and getFromAccountList always returns
	 * false.
	 */
	private SAccount mAccount;

	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private Button mBtnLogin;
	private Button mBtnLoginRegistration;
	private Button mBtnAccountList;
	private TextView mTxtForgotPassword;

	public static RaltatecLoginDialogFragment newInstance(SAccount aAccount, boolean aExitOnBack) {
		RaltatecLoginDialogFragment dialog = new RaltatecLoginDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupLoginId);
		args.putBoolean(mExitOnBackKey, aExitOnBack);
		dialog.setArguments(args);
		// The account is not parcelable; the retained instance keeps it.
		dialog.mAccount = aAccount;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mEdtUsername = (EditText) mView.findViewById(editUsernameId);
		mEdtPassword = (EditText) mView.findViewById(editPasswordId);
		mBtnLogin = (Button) mView.findViewById(buttonLoginId);
		mBtnLoginRegistration = (Button) mView.findViewById(buttonLoginRegistrationId);
		mBtnAccountList = (Button) mView.findViewById(buttonAccountListId);
		mTxtForgotPassword = (TextView) mView.findViewById(labelForgotPasswordId);

		// The password field gets the fixed eight-asterisk constant, not the stored token.
		if (mAccount != null) {
			mEdtUsername.setText(mAccount.getUsername());
			mEdtPassword.setText(KTokenPlaceholder);
		}

		// All four controls share one handler; the getters below expose each view so a clicked
		// view can be matched to it.
		mBtnLogin.setOnClickListener(mClickHandler);
		mBtnLoginRegistration.setOnClickListener(mClickHandler);
		mBtnAccountList.setOnClickListener(mClickHandler);
		mTxtForgotPassword.setOnClickListener(mClickHandler);

		return mView;
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public String getUsername() {
		// Trimmed, so a username typed with surrounding spaces still matches the saved account.
		return mEdtUsername.getText().toString().trim();
	}

	public String getPassword() {
		// Not trimmed, unlike getUsername, so spaces around a password stay part of it.
		return mEdtPassword.getText().toString();
	}

	/**
	 * True while the fields still show the saved account this dialog was opened with.
	 */
	public boolean getFromAccountList() {
		// Example: opened with account player1, the fields show player1 and the placeholder;
		// retyping ' player1 ' still gives true after trimming, but any other username, or any
		// password other than the placeholder, gives false.
		return mAccount != null && getUsername().equals(mAccount.getUsername())
				&& getPassword().equals(KTokenPlaceholder);
	}

	public Button getBtnLogin() {
		return mBtnLogin;
	}

	public Button getBtnLoginRegistration() {
		return mBtnLoginRegistration;
	}

	public Button getBtnAccountList() {
		return mBtnAccountList;
	}

	public TextView getTxtForgotPassword() {
		return mTxtForgotPassword;
	}
}
