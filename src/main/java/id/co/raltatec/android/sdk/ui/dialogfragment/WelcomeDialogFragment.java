/*
 * Builds the first login screen: each login button is shown or hidden by testing one bit of the
 * flags given to newInstance, and every button plus the support link goes to the inherited click
 * handler. In full-screen mode onStart and onConfigurationChanged stretch the window over the
 * whole screen, the background follows the orientation, and the SDK is told that the login UI is
 * ready. The flags and mode travel in the arguments and, with the retained instance, stay in
 * fields across rotation.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * First login screen: the login buttons enabled by the flags (Constants.KEnableLogin*) and the
 * contact-support link. Full screen it fills the window with the game's background, cannot be
 * cancelled and tells the game when it is shown (notifyUIReady).
 */
public class WelcomeDialogFragment extends BaseDialogFragment {

	private static final String KTag = "WelcomeDialogFragment";

	private static final int mPopupWelcomeId = ViewUtil.getLayoutId("popup_welcome");

	private static final String mLoginFlagsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.login_flags";
	private static final String mFullScreenKey = "id.co.raltatec.android.sdk.ui.dialogfragment.full_screen";

	private final int llWelcomeContainerId = ViewUtil.getId("llWelcomeContainer");
	private final int imgPlatformId = ViewUtil.getId("imgPlatform");
	private final int buttonMgLoginId = ViewUtil.getId("btnMgLogin");
	private final int buttonFbLoginId = ViewUtil.getId("btnFbLogin");
	private final int buttonGpLoginId = ViewUtil.getId("btnGpLogin");
	private final int buttonPlayNowId = ViewUtil.getId("btnPlayNow");
	private final int labelContactSupportId = ViewUtil.getId("txtContactSupport");

	/**
	 * A bit set tested by showIfEnabled; zero when the arguments are missing, which hides every
	 * login button.
	 */
	private int mLoginFlags;
	private boolean mFullScreen;

	private LinearLayout mLlWelcomeContainer;
	private Button mBtnMgLogin;
	private Button mBtnFbLogin;
	private Button mBtnGpLogin;
	private Button mBtnPlayNow;
	private TextView mTxtContactSupport;

	public static WelcomeDialogFragment newInstance(int aLoginFlags, boolean aFullScreen) {
		WelcomeDialogFragment dialog = new WelcomeDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupWelcomeId);
		args.putInt(mLoginFlagsKey, aLoginFlags);
		args.putBoolean(mFullScreenKey, aFullScreen);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mLoginFlags = bundle.getInt(mLoginFlagsKey);
			mFullScreen = bundle.getBoolean(mFullScreenKey);
		}
		// Full screen the activity keeps this dialog under the others and swallows back.
		setCancelable(!mFullScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mLlWelcomeContainer = (LinearLayout) mView.findViewById(llWelcomeContainerId);
		mBtnMgLogin = (Button) mView.findViewById(buttonMgLoginId);
		mBtnFbLogin = (Button) mView.findViewById(buttonFbLoginId);
		mBtnGpLogin = (Button) mView.findViewById(buttonGpLoginId);
		mBtnPlayNow = (Button) mView.findViewById(buttonPlayNowId);
		mTxtContactSupport = (TextView) mView.findViewById(labelContactSupportId);

		setGameLogo((ImageView) mView.findViewById(imgPlatformId));

		// Example: flags holding only the Facebook bit keep that button visible and set the other
		// three to GONE, so they take no space in the layout.
		showIfEnabled(mBtnMgLogin, Constants.KEnableLoginRaltatec);
		showIfEnabled(mBtnFbLogin, Constants.KEnableLoginFacebook);
		showIfEnabled(mBtnGpLogin, Constants.KEnableLoginGooglePlus);
		showIfEnabled(mBtnPlayNow, Constants.KEnableLoginPlayNow);

		// The activity tells the buttons apart by comparing the clicked view with the getters.
		mBtnMgLogin.setOnClickListener(mClickHandler);
		mBtnFbLogin.setOnClickListener(mClickHandler);
		mBtnGpLogin.setOnClickListener(mClickHandler);
		mBtnPlayNow.setOnClickListener(mClickHandler);
		mTxtContactSupport.setOnClickListener(mClickHandler);

		if (mFullScreen) {
			// Applies the orientation's background as soon as the container exists, since
			// onConfigurationChanged otherwise only runs on later changes.
			onConfigurationChanged(getResources().getConfiguration());
		}
		return mView;
	}

	private void showIfEnabled(View aButton, int aFlag) {
		// Only the one bit matters: the AND is nonzero whenever the flag's bit is present,
		// whatever other bits are set.
		aButton.setVisibility((mLoginFlags & aFlag) != 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mFullScreen) {
			// Sized after super.onStart has shown the dialog's window.
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Runs on every start, so the SDK is told again whenever the fragment starts anew, for
			// example after the app comes back from the background.
			RaltatecAndroidSdk.getInstance(getActivity()).notifyUIReady(Constants.UIType.LoginUI);
		}
	}

	@Override
	protected int adjustWidthSize() {
		// Full screen this agrees with the MATCH_PARENT window size set in onStart.
		return mFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Full screen the background follows the orientation: the manifest's landscape or portrait
	 * image, looked up in the game's resources.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The container check covers calls made before onCreateView has found it; outside full
		// screen nothing changes.
		if (mFullScreen && mLlWelcomeContainer != null) {
			String lName = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
					? ManifestData.getFullLandscapeBackgroundImg(getActivity())
					: ManifestData.getFullPortraitBackgroundImg(getActivity());
			// Example: in landscape the manifest's landscape image name is looked up as a drawable
			// in the app's own package; getIdentifier returns 0 when no such drawable exists, and
			// then the current background stays.
			int lBackgroundId = getResources().getIdentifier(lName, "drawable", getActivity().getPackageName());
			if (lBackgroundId != 0) {
				mLlWelcomeContainer.setBackgroundResource(lBackgroundId);
			}
			// Stretches the window again on each orientation change, as onStart does; skipped
			// while no dialog exists.
			if (getDialog() != null) {
				getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public Button getBtnMgLogin() {
		return mBtnMgLogin;
	}

	public Button getBtnFbLogin() {
		return mBtnFbLogin;
	}

	public Button getBtnGpLogin() {
		return mBtnGpLogin;
	}

	public Button getBtnPlayNow() {
		return mBtnPlayNow;
	}

	public TextView getTxtContactSupport() {
		return mTxtContactSupport;
	}
}
