package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

/**
 * The user centre: hosts UserCenterFragment as the drawer of a DrawerLayout and opens it at once.
 * Closing the drawer ends the activity (the fragment does it). Results of the screens started from
 * the drawer (guest verification, 5; Play Games sign-in resolution, 9001) arrive here and are handed
 * to the fragment.
 */
public class RaltatecUserCenterActivity extends BaseFragmentActivity {

	private static final String KTag = "RaltatecUserCenterActivity";

	private static final int mUserCenterLayoutId = ViewUtil.getLayoutId("activity_user_center");
	private static final int mDrawerLayoutId = ViewUtil.getId("dlUserCenter");
	private static final int mDrawerContainerId = ViewUtil.getId("flUserCenterDrawer");

	private UserCenterFragment mUserCenterFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NLog.d(KTag, "onCreate");
		setContentView(mUserCenterLayoutId);

		// After a recreation the fragment manager already holds the fragment, so it is reused
		// rather than added a second time.
		mUserCenterFragment = (UserCenterFragment) getFragmentManager().findFragmentById(mDrawerContainerId);
		if (mUserCenterFragment == null) {
			mUserCenterFragment = new UserCenterFragment();
			getFragmentManager().beginTransaction().add(mDrawerContainerId, mUserCenterFragment).commit();
			// Runs the add at once, so the fragment is attached before setUp and openDrawer are
			// called.
			getFragmentManager().executePendingTransactions();
		}
		mUserCenterFragment.setUp(mDrawerContainerId, (DrawerLayout) findViewById(mDrawerLayoutId));
		mUserCenterFragment.openDrawer();
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// Every result goes on to the fragment after super has run any web-view listener stored
		// for that code.
		mUserCenterFragment.onActivityResult(aRequestCode, aResultCode, aData);
	}
}
