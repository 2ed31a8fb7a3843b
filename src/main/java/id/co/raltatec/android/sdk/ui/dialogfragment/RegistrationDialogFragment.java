/*
 * Shows the registration form and reads back what the user typed; one boolean argument switches
 * the title between register and update-and-verify wording and relabels the submit button.
 * newInstance puts the mode in the arguments, onCreate reads it and onCreateView applies it. The
 * submit and EULA buttons both go to the inherited click handler. The getters read the live
 * fields, so they only work after onCreateView.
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

import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Registration form (username, password twice, e-mail, EULA link). In update-credentials mode the
 * same form turns the guest account into a full one.
 */
public class RegistrationDialogFragment extends BaseDialogFragment {

	private static final String KTag = "RegistrationDialogFragment";

	private static final int mPopupRegistrationId = ViewUtil.getLayoutId("popup_registration");

	private static final String mUpdateCredentialsModeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.update_credentials_mode";

	private final int labelTitleId = ViewUtil.getId("txtLabel");
	private final int editUsernameId = ViewUtil.getId("edtUsername");
	private final int editPasswordId = ViewUtil.getId("edtPassword");
	private final int editPasswordConfId = ViewUtil.getId("edtPasswordConf");
	private final int editEmailId = ViewUtil.getId("edtEmail");
	private final int buttonCompleteRegistrationId = ViewUtil.getId("btnCompleteRegistration");
	private final int buttonEulaId = ViewUtil.getId("btnEula");

	/**
	 * False when the arguments are missing, which gives the plain registration form.
	 */
	private boolean mUpdateCredentialsMode;

	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private EditText mEdtPasswordConf;
	private EditText mEdtEmail;
	private Button mBtnCompleteRegistration;
	private Button mBtnEula;

	public static RegistrationDialogFragment newInstance(boolean aUpdateCredentialsMode) {
		RegistrationDialogFragment dialog = new RegistrationDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupRegistrationId);
		args.putBoolean(mUpdateCredentialsModeKey, aUpdateCredentialsMode);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so onCreate does not run again on rotation and the mode read
		// here still holds when onCreateView rebuilds the views.
		setRetainInstance(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mUpdateCredentialsMode = bundle.getBoolean(mUpdateCredentialsModeKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		TextView txtTitle = (TextView) mView.findViewById(labelTitleId);
		mEdtUsername = (EditText) mView.findViewById(editUsernameId);
		mEdtPassword = (EditText) mView.findViewById(editPasswordId);
		mEdtPasswordConf = (EditText) mView.findViewById(editPasswordConfId);
		mEdtEmail = (EditText) mView.findViewById(editEmailId);
		mBtnCompleteRegistration = (Button) mView.findViewById(buttonCompleteRegistrationId);
		mBtnEula = (Button) mView.findViewById(buttonEulaId);

		txtTitle.setText(mUpdateCredentialsMode ? SdkUtils.lblUpdateVerify : SdkUtils.lblRegisterAccount);
		// Outside update mode the button keeps the text the layout gives it.
		if (mUpdateCredentialsMode) {
			mBtnCompleteRegistration.setText(SdkUtils.lblUpdate);
		}

		// Both buttons share the inherited handler; getBtnCompleteRegistration and getBtnEula
		// expose them so the clicked view can be matched.
		mBtnCompleteRegistration.setOnClickListener(mClickHandler);
		mBtnEula.setOnClickListener(mClickHandler);

		return mView;
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public String getUsername() {
		return mEdtUsername.getText().toString().trim();
	}

	public String getPassword() {
		// Both password getters return the raw text, so comparing the two sees every character
		// typed, spaces included.
		return mEdtPassword.getText().toString();
	}

	public String getPasswordConf() {
		return mEdtPasswordConf.getText().toString();
	}

	public String getEmail() {
		// The e-mail, like the username, is trimmed before it is returned.
		return mEdtEmail.getText().toString().trim();
	}

	public Button getBtnCompleteRegistration() {
		return mBtnCompleteRegistration;
	}

	public Button getBtnEula() {
		return mBtnEula;
	}
}
