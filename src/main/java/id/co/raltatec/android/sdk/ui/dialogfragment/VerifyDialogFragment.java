/*
 * Offers two ways to verify a guest account and reports the choice through a
 * VerifyDialogFragmentClickListener set by the caller. An optional message from newInstance is
 * shown above the buttons, or hidden when it is null or empty. Each button dismisses the dialog
 * before calling the listener, and a hand-built Dialog passes the back key on to the activity
 * instead of closing itself.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Verification of a guest account: bind Facebook, or set a username, password and e-mail. Back
 * is handed to the activity, which asks whether to abandon the verification.
 */
public class VerifyDialogFragment extends BaseDialogFragment {

	private static final String KTag = "VerifyDialogFragment";

	private static final int mPopupVerifyId = ViewUtil.getLayoutId("popup_verify");

	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";

	private final int labelMessageId = ViewUtil.getId("txtLabel");
	private final int buttonVerifyFacebookId = ViewUtil.getId("btnVerifyFacebook");
	private final int buttonVerifyEmailId = ViewUtil.getId("btnVerifyEmail");

	private String mMessage;
	/**
	 * May be null, in which case the buttons only dismiss; it lives in the retained instance and
	 * so survives rotation.
	 */
	private VerifyDialogFragmentClickListener mOnClickListener;

	public static VerifyDialogFragment newInstance(String aMessage) {
		VerifyDialogFragment dialog = new VerifyDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupVerifyId);
		args.putString(mMessageKey, aMessage);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mMessage = bundle.getString(mMessageKey);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getTheme() gives the hand-built dialog the fragment's theme.
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				// Replaces Dialog's own back handling, which would cancel the dialog; the activity
				// decides what back does.
				getActivity().onBackPressed();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		TextView txtLabel = (TextView) mView.findViewById(labelMessageId);
		Button btnVerifyFacebook = (Button) mView.findViewById(buttonVerifyFacebookId);
		Button btnVerifyEmail = (Button) mView.findViewById(buttonVerifyEmailId);

		txtLabel.setText(mMessage);
		// Null and an empty string both hide the label, so newInstance(null) shows only the
		// buttons.
		txtLabel.setVisibility(mMessage == null || mMessage.isEmpty() ? View.GONE : View.VISIBLE);

		btnVerifyFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already dismissed by the time the listener runs.
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onVerifyFacebook();
				}
			}
		});

		btnVerifyEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onVerifyEmailAndPassword();
				}
			}
		});

		return mView;
	}

	@Override
	public void onDestroy() {
		// With a retained instance onDestroy runs only when the fragment is really removed, not on
		// rotation, so the listener is dropped only then.
		mOnClickListener = null;
		super.onDestroy();
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public void setVerifyDialogFragmentClickListener(VerifyDialogFragmentClickListener aListener) {
		mOnClickListener = aListener;
	}

	public static abstract class VerifyDialogFragmentClickListener {
		public abstract void onVerifyFacebook();

		public abstract void onVerifyEmailAndPassword();
	}
}
