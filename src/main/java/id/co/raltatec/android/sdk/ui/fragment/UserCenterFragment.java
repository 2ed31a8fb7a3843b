/*
 * Builds the user center drawer panel. When its view is created it reads the last stored full
 * name, username, profile picture URL and guest flag from SharedPreferencesManager, fills the
 * labels and a rounded profile image, and wires the menu rows to one shared click listener. The
 * host activity calls setUp with a DrawerLayout to attach drawer behaviour, and closing the drawer
 * finishes that activity. Google Play Games sign-in goes through a GooglePlayGameServicesExecutor
 * that reports back via onSignedIn and onSignedOut, and the sign-in row's label text records
 * whether the next tap signs in or out.
 */
package id.co.raltatec.android.sdk.ui.fragment;

import static id.co.raltatec.android.sdk.common.SdkUtils.bgDrawerShadowId;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblClose;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblConnectingToGPGS;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblPlatformAccount;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblSigninGPGS;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblSignoutGPGS;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblWelcomeFullname;
import static id.co.raltatec.android.sdk.common.SdkUtils.lblWelcomeUsername;
import static id.co.raltatec.android.sdk.common.SdkUtils.msgConnecting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.gameservices.MGooglePlayGameServicesExecutorListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;

/**
 * Implementation of Navigation Drawer.
 * 
 */
public class UserCenterFragment extends Fragment implements MGooglePlayGameServicesExecutorListener
{
	private final String			KTag							= "UserCenterFragment";
	/**
	 * Resource ids are looked up by name once, when the class loads, through ViewUtil, so the
	 * inflated layout must contain views with these exact names.
	 */
	private static final int		mFragmentUserCenterLayoutId		= ViewUtil.getLayoutId("fragment_user_center");
	private static final int		mImgProfilePictureId			= ViewUtil.getId("imgProfile");
	private static final int		mTxtWelcomeLabelId				= ViewUtil.getId("txtWelcomeLabel");
	private static final int		mTxtUsernameLabelId				= ViewUtil.getId("txtUsernameValue");
	private static final int		mImgVerifiedIconId				= ViewUtil.getId("imgVerified");
	private static final int		mTxtAccountHeaderId				= ViewUtil.getId("txtAccountHeader");
	private static final int		mBtnVerifyUserId				= ViewUtil.getId("btnVerifyUserAccount");
	private static final int		mllVerifyUserId					= ViewUtil.getId("llVerifyUserAccount");
	private static final int		mBtnDisplayUserProfileId		= ViewUtil.getId("btnDisplayUserProfile");
	private static final int		mBtnSigninGooglePlayGamesId		= ViewUtil.getId("btnSigninGooglePlayGames");
	private static final int		mTxtSigninGooglePlayGamesId		= ViewUtil.getId("txtSigninGooglePlayGames");
	private static final int		mBtnContactUsId					= ViewUtil.getId("btnContactUs");
	private static final int		mBtnAboutId						= ViewUtil.getId("btnAbout");
	
	/**
	 * Set only by setUp and cleared in onDestroyView; the drawer helpers below check it for null
	 * before use.
	 */
	private DrawerLayout			mDrawerLayout;
	private ActionBarDrawerToggle	mDrawerToggle;
	private View					mFragmentContainerView;
	private ImageView				imgProfilePicture;
	private TextView				txtWelcomeLabel;
	private TextView				txtUsernameLabel;
	private ImageView				imgVerifiedIcon;
	private TextView				txtAccountHeader;
	private LinearLayout			mllVerifyUser;
	private RelativeLayout			btnVerifyUser;
	private RelativeLayout			btnDisplayUserProfile;
	private RelativeLayout			btnSigninGooglePlayGames;
	private TextView				txtSigninGooglePlayGames;
	private RelativeLayout			btnContactUs;
	private RelativeLayout			btnAbout;
	
	private SharedPreferencesManager mSharedPref;
	/**
	 * Obtained in onCreateView with this fragment as its listener, so it is fetched again each
	 * time the view is recreated.
	 */
	private GooglePlayGameServicesExecutor mGPGSExecutor;
	
	public UserCenterFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields set by setUp survive, while
        // onCreateView still runs again for each new view.
        this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(mFragmentUserCenterLayoutId, container, false);

		mSharedPref = SharedPreferencesManager.getInstance(getActivity());
		mGPGSExecutor = GooglePlayGameServicesExecutor.getInstance(getActivity(), this);
		// Starts a sign-in attempt as soon as the view is built; its outcome arrives later through
		// onSignedIn.
		mGPGSExecutor.signIn(false);
		
		imgProfilePicture = (ImageView) view.findViewById(mImgProfilePictureId);
		txtWelcomeLabel = (TextView) view.findViewById(mTxtWelcomeLabelId);
		txtUsernameLabel = (TextView) view.findViewById(mTxtUsernameLabelId);
		imgVerifiedIcon = (ImageView) view.findViewById(mImgVerifiedIconId);
		txtAccountHeader = (TextView) view.findViewById(mTxtAccountHeaderId);
		mllVerifyUser = (LinearLayout) view.findViewById(mllVerifyUserId);
		btnVerifyUser = (RelativeLayout) view.findViewById(mBtnVerifyUserId);
		btnDisplayUserProfile = (RelativeLayout) view.findViewById(mBtnDisplayUserProfileId);
		btnSigninGooglePlayGames = (RelativeLayout) view.findViewById(mBtnSigninGooglePlayGamesId);
		txtSigninGooglePlayGames = (TextView) view.findViewById(mTxtSigninGooglePlayGamesId);
		btnContactUs = (RelativeLayout) view.findViewById(mBtnContactUsId);
		btnAbout = (RelativeLayout) view.findViewById(mBtnAboutId);
		
		// The values shown are the last ones saved in shared preferences, formatted into the
		// localized label templates.
		txtWelcomeLabel.setText(String.format(getString(lblWelcomeFullname), mSharedPref.loadLastFullname()));
		txtAccountHeader.setText(String.format(getString(lblPlatformAccount), ManifestData.getPlatform(getActivity()).getName()));
		txtUsernameLabel.setText(String.format(getString(lblWelcomeUsername), mSharedPref.loadLastUsername()));
		// The starting label reflects the executor's current state; the click handler later reads
		// this text back to choose between sign-in and sign-out.
		txtSigninGooglePlayGames.setText(mGPGSExecutor.isSignedIn() ? getString(lblSignoutGPGS) : getString(lblSigninGPGS));
		
		btnVerifyUser.setOnClickListener(mClickHandler);
		btnDisplayUserProfile.setOnClickListener(mClickHandler);
		btnContactUs.setOnClickListener(mClickHandler);
		btnSigninGooglePlayGames.setOnClickListener(mClickHandler);
		btnAbout.setOnClickListener(mClickHandler);


		Bitmap profileBitmap = null;
		String pictureName = SdkUtils.getFileNameFromUrl(mSharedPref.loadLastProfileImageUrl());
		NLog.d(KTag, "Picture name = "+pictureName);

		// A missing URL-derived name (no picture URL gives "", which names the files folder itself),
		// a file not yet saved locally or one that does not decode falls back to the bundled sample
		// drawable. This means profileBitmap is never left null.
		if( pictureName != null && SdkUtils.isFileExist(getActivity(), pictureName) )
		{
			profileBitmap = SdkUtils.getImageBitmapFromFile(getActivity(), pictureName);
		}
		if( profileBitmap == null )
		{
			NLog.e(KTag, "User does not have profile picture. Using default image.");
			profileBitmap = BitmapFactory.decodeResource(getResources(), ViewUtil.getDrawableId("ic_profile_sample"));
		}

		// The corner radius is one eighth of the bitmap width, using integer division: a
		// 200-pixel-wide picture gets 25, and a picture narrower than 8 pixels gets 0, which
		// leaves square corners.
		int roundedPixel = ((profileBitmap.getWidth()/8));
		NLog.d(KTag, "roundedPixel = "+roundedPixel);
		imgProfilePicture.setImageBitmap(SdkUtils.getRoundedCornerBitmap(profileBitmap, roundedPixel));
		
		return view;
	}

	@Override
	public void onDestroyView()
	{
		NLog.d(KTag, "onDestroyView() called");
		mFragmentContainerView = null;
		// mDrawerLayout is read here without a null check, so setUp must have run before the view
		// is destroyed.
		mDrawerLayout.removeAllViews();
		mDrawerLayout = null;
		super.onDestroyView();
	}

	/** Users of this fragment must call this method to set up the navigation drawer interactions. */
	public void setUp(int aFragmentId, DrawerLayout aDrawerLayout)
	{
		// aFragmentId identifies this fragment's container in the host activity; that view is the
		// one the drawer helpers open, close and query.
		mFragmentContainerView = getActivity().findViewById(aFragmentId);
		mDrawerLayout = aDrawerLayout;

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(bgDrawerShadowId);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity(), // host Activity
				mDrawerLayout, // DrawerLayout object
				ViewUtil.getDrawableId("ic_icon_"+ManifestData.getPlatform(getActivity()).getKey()), // nav drawer image to replace 'Up' caret
				msgConnecting, // "open drawer" description for accessibility
				lblClose // "close drawer" description for accessibility
		)
		{
			// Closing the drawer finishes the whole host activity, so the user center lasts only
			// while the drawer is open. The isAdded check skips work when a callback arrives after
			// the fragment has detached and getActivity would return null.
			@Override
			public void onDrawerClosed(View drawerView)
			{
				// call onPrepareOptionsMenu() and leave the user center
				if (isAdded())
				{
					getActivity().invalidateOptionsMenu();
					getActivity().finish();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				// call onPrepareOptionsMenu()
				if (isAdded())
				{
					getActivity().invalidateOptionsMenu(); 
				}
			}
		};

		// Routes the drawer's open and close events to the toggle, which triggers the menu refresh
		// and activity finish above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public void onResume()
	{
		NLog.d(KTag, "onResume() called");
		// A temporary guest sees the verify row and no verified badge, while any other user sees
		// the reverse. This runs in onResume so the state refreshes after returning from
		// verification.
		if(mSharedPref.loadIsTemporaryGuest())
		{
			mllVerifyUser.setVisibility(View.VISIBLE);
			imgVerifiedIcon.setVisibility(View.GONE);
		}
		else
		{
			mllVerifyUser.setVisibility(View.GONE);
			imgVerifiedIcon.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	public boolean isDrawerOpen()
	{
		// Returns false both before setUp has run and after onDestroyView has cleared the layout.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView))
		{
			return true;
		}
		return false;
	}
	
	public void closeDrawer()
	{
		NLog.d(KTag, "closeDrawer()");
		if (mDrawerLayout != null)
		{
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	public void openDrawer()
	{
		NLog.d(KTag, "openDrawer()");
		if (mDrawerLayout != null)
		{
			mDrawerLayout.openDrawer();
		}
	}

	@Override
	public void onSignedIn(TError aError, String aMessage)
	{
		NLog.d(KTag, "onSignedIn()");
		// The loading dialog shown by the sign-in tap is hidden on both outcomes. On failure the
		// executor's message appears as a toast and the label stays on sign-in, so the next tap
		// retries.
		SdkUtils.hideLoadingDialog(getActivity());
		if(aError == TError.KErrNone)
		{
			NLog.d(KTag, "success sign in()");
			txtSigninGooglePlayGames.setText(getString(lblSignoutGPGS));
		}
		else
		{
			NLog.d(KTag, "failed sign in()");
			SdkUtils.showBelowToast(getActivity(), aMessage);
		}
	}

	@Override
	public void onSignedOut(TError aError)
	{
		NLog.d(KTag, "onSignedOut()");
		// aError is not checked, so the label always returns to the sign-in text.
		txtSigninGooglePlayGames.setText(getString(lblSigninGPGS));
	}
	
	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		NLog.d(KTag, "onActivityResultt()");
		// request code 5 comes back from the guest account verification
		if(aRequestCode == Constants.KMgVerifyGuestAccountRequestCode)
		{
			NLog.d(KTag, "Coming from verifyGuestAccount()");
			// Only the full-name welcome label is refreshed here; the guest and verified
			// visibility is updated by onResume.
			if(aResultCode == Activity.RESULT_OK)
			{			
				txtWelcomeLabel.setText(String.format(getString(lblWelcomeFullname), mSharedPref.loadLastFullname()));
			}
		}
		else
		{
			// Every other request code is passed to the Play Games executor, which receives the
			// code and result but not the data Intent.
			mGPGSExecutor.onActivityResult(aRequestCode, aResultCode);
			super.onActivityResult(aRequestCode, aResultCode, aData);
		}
	}

	/**
	 * A single listener is shared by all five rows, and it tells them apart by comparing the
	 * clicked view with the fields found in onCreateView.
	 */
	View.OnClickListener mClickHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		   if (v == btnVerifyUser)
		   {
				NLog.d(KTag, "btnVerifyUser");
				RaltatecAndroidSdk.getInstance(getActivity()).verifyGuestAccount();
		   }
		   else if (v == btnDisplayUserProfile)
		   {
			   RaltatecAndroidSdk.getInstance(getActivity()).displayUserProfile();
		   }
		   else if (v == btnContactUs)
		   {
			   RaltatecAndroidSdk.getInstance(getActivity()).displayContactSupport();
		   }
		   else if(v == btnAbout)
		   {
			   RaltatecAndroidSdk.getInstance(getActivity()).openAbout();
		   }
		   else if(v == btnSigninGooglePlayGames)
		   {
			   // The row's current text decides the action. If it reads the sign-in label, a
			   // loading dialog is shown (onSignedIn hides it) and sign-in starts; any other text
			   // means the user is signed in, so sign-out runs instead.
			   if(txtSigninGooglePlayGames.getText().equals(getActivity().getString(lblSigninGPGS)))
			   {
				   SdkUtils.showLoadingDialog(getActivity(), getString(lblConnectingToGPGS), true);
				   mGPGSExecutor.signIn();
			   }
			   else
			   {
				   mGPGSExecutor.signOut();
			   }
		   }
		}
	};
}
