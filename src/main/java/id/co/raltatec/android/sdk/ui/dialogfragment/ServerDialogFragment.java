/*
 * Shows a game-server picker that downloads the server list, lets the user tap a server, sends a
 * selection request for it, and hands the chosen server back to the hosting activity. onCreateView
 * binds the views, creates a two-slot JHttpTaskManager and starts slot 0 (the server list).
 * OnComplete sends slot 0 results to handleServerListResponse, which fills the recent, recommended
 * and grid areas, and slot 1 results to handleServerSelectionResponse. The click handlers set
 * mSelectedServer before starting slot 1, so the success path can save it, report login events and
 * put it in the result intent. Cancelling or destroying the dialog cancels every pending request.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.ServerListResponse;
import id.co.raltatec.android.sdk.ui.adapter.ServerAdapter;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.List;

public class ServerDialogFragment extends BaseDialogFragment implements MHttpTaskManagerListener {
	public static final String KTag = "ServerDialogFragment";
	
 	/**
 	 * Resolved by name once per class and passed to the base class through the arguments in
 	 * newInstance, which inflates it into mView.
 	 */
 	private final static int mServerActivityLayoutId = ViewUtil.getLayoutId("popup_server");
 	
 	private final int mLlServerId = ViewUtil.getId("llLayoutContainer");
 	private final int mLlServerTopId = ViewUtil.getId("llServerTop");
 	private final int mLlServerBottomId = ViewUtil.getId("llServerBottom");
 	private final int mRecentLayoutId = ViewUtil.getId("layoutRecent");
 	private final int mRecommendedLayoutId = ViewUtil.getId("layoutRecommended");
 	private final int mGridViewServerId = ViewUtil.getId("gvServer");
 	
 	private LinearLayout mLlServer;
 	private LinearLayout mLlServerTop;
 	private LinearLayout mLlServerBottom;
 	private FrameLayout recentLayout;
 	private FrameLayout recommendedLayout;
 	private GridView gvServer;
 	
 	private SharedPreferencesManager mPrefsManager;
 	
 	/**
 	 * Slot 0 carries the server-list request and slot 1 the selection request; OnComplete
 	 * dispatches on that same index, so the two numbers must stay in step.
 	 */
 	private JHttpTaskManager mHttpTask;
 	private SGameServer mLastServer;
 	private SGameServer mRecommendedServer;
 	private List<SGameServer> mOtherServers;
 	
 	/**
 	 * Written by both click handlers just before slot 1 starts, and read only when the selection
 	 * succeeds; it is reset to null every time the view is built.
 	 */
 	private SGameServer mSelectedServer;
	
	public static ServerDialogFragment newInstance() {
		ServerDialogFragment dialog = new ServerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mServerActivityLayoutId);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first, because mView, read on the next lines, is only available after the base
		// class has inflated the layout.
		super.onCreateView(inflater, container, savedInstanceState);
		
		mLlServer = (LinearLayout) mView.findViewById(mLlServerId);
		mLlServerTop = (LinearLayout) mView.findViewById(mLlServerTopId);
		mLlServerBottom = (LinearLayout) mView.findViewById(mLlServerBottomId);
		
		recentLayout = (FrameLayout) mView.findViewById(mRecentLayoutId);
		recommendedLayout = (FrameLayout) mView.findViewById(mRecommendedLayoutId);
		gvServer = (GridView) mView.findViewById(mGridViewServerId);
		
		mHttpTask = new JHttpTaskManager(2, this);
		mPrefsManager = SharedPreferencesManager.getInstance(getActivity());
		
		mSelectedServer = null;
		
		//send request to raltatec server for list of servers
		getServerList();

		// Applies the layout for the current orientation right away; later orientation changes
		// reuse the same method.
		onConfigurationChanged(getResources().getConfiguration());
		
		return mView;
	}
	
	/**
	 * A null token and an empty token take the same path: the activity result is set to cancelled
	 * and an invalid-token status is shown. Only a non-empty token starts slot 0.
	 */
	public void getServerList() {
		String token = mPrefsManager.loadMgToken();
		NLog.d(KTag, "getServerList - mgToken: " + token);
		if (token != null) {
			if (token.length() > 0) {
				NLog.d(KTag, "token is available");
				mHttpTask.SetPckg(0, MgSdkRequestFactory.GetServerListRequestPckg(getActivity().getApplicationContext(), token));
				mHttpTask.Execute(0, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
			}
			else {
				NLog.d(KTag, "token is null");
				getActivity().setResult(Activity.RESULT_CANCELED, null);
				SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgInvalidToken), true);
			}
		} else {
			NLog.d(KTag, "token is null");
			getActivity().setResult(Activity.RESULT_CANCELED, null);
			SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgInvalidToken), true);
		}
	}
	
	/**
	 * Grid handler for the "other servers" list; the server comes from the adapter at the tapped
	 * position, and a null item is reported as a failure to reach the server.
	 */
	private AdapterView.OnItemClickListener onOthersClickHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> aParent, View v, int aPosition, long aId) {
			SGameServer server = (SGameServer)aParent.getItemAtPosition(aPosition);
			if (server == null) {
				SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgFailAccessServer), false);
			}
			else {
				NLog.d(KTag, "server id: " + server.getId());
				mSelectedServer = server;
				// Stores the choice first, because the selection response reads mSelectedServer to
				// save it and build the result.
				loginToServer(server.getServerId());
				showConnectingToPlatformDialog(false);
			}
		}
	};
	
	/**
	 * Shared by the recent and recommended item views; the server is taken from the clicked view's
	 * tag, and a missing tag shows the failure-to-access message instead.
	 */
	private View.OnClickListener onSingleClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NLog.d(KTag, "onSingleClickHandler - onClick");
			SGameServer server = (SGameServer) v.getTag();
			if (server == null) {
				SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgFailAccessServer), false);
			}
			else {
				NLog.d(KTag, "server id: " + server.getId());
				mSelectedServer = server;
				loginToServer(server.getServerId());
				showConnectingToPlatformDialog(false);
			}			
		}
	};
	
	/**
	 * Adds the recent server's view and enables its container only when that server is not under
	 * maintenance, so a server in maintenance is shown but cannot be clicked.
	 */
	private void addRecentServer() {
		if (mLastServer != null) {
			recentLayout.addView(new ServerItemView(getActivity(), mLastServer, onSingleClickHandler));
			if (!mLastServer.isUnderMaintenance()) {
				recentLayout.setEnabled(true);
				recentLayout.setClickable(true);
			}
			else {
				recentLayout.setEnabled(false);
				recentLayout.setClickable(false);
			}
		}
	}
	
	private void addRecommendedServer() {
		if (mRecommendedServer != null) {
			recommendedLayout.addView(new ServerItemView(getActivity(), mRecommendedServer, onSingleClickHandler));
		}
	}
		
	/**
	 * The grid gets an adapter and click listener only for a non-empty list; an empty list leaves
	 * the grid unpopulated.
	 */
	private void addOtherServers() {		
		if ((mOtherServers != null) && (mOtherServers.size() != 0)) {
			gvServer.setAdapter(new ServerAdapter(getActivity(), mOtherServers));
			gvServer.setOnItemClickListener(onOthersClickHandler);
		}
	}
	
	/**
	 * Reloads the token from preferences. Unlike getServerList, only a null token is rejected
	 * here, so an empty token still sends the slot 1 request.
	 */
	public void loginToServer(long aId) {
		String token = SharedPreferencesManager.getInstance(getActivity()).loadMgToken();
		if(token == null){
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgInvalidToken), true);
		}else{
			mHttpTask.SetPckg(1, MgSdkRequestFactory.GetServerSelectionRequestPckg(getActivity().getApplicationContext(), aId, token)); 
			mHttpTask.Execute(1, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
		}
	}
	
	/**
	 * Maps error codes to messages: not-found means no server is available, unknown means a server
	 * error, and any other non-zero code means an unknown problem. Each message is shown with the
	 * true flag.
	 */
	private void handleServerListResponse(JHttpResponse aResponse) {
		ServerListResponse slResponse = MgSdkResponseParser.ToServerListResponse(aResponse.Content());
		if(slResponse == null){
			NLog.d(KTag, "slResponse==null");
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgUnrecognizedResponse), true);
		}else{
			int err = slResponse.getError();
			if(err != TError.KErrNone.Number()){
				hideLoadingDialog();
				if(err == TError.KErrNotFound.Number()){
					SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgNoServerAvailable), true);	
				}else if(err == TError.KErrUnknown.Number()){
					SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgErrorServer), true);	
				}else{
					SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgUnknownProblem), true);	
				}
			}else{
				NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + slResponse.getError());
				NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + slResponse.getMessage());
				
				// The server-reported last-used server takes priority; only when it is missing
				// does the code fall back to the one saved by an earlier successful selection.
				mLastServer = slResponse.getLastUsed();
				if (mLastServer != null) {
					NLog.d(KTag, "last server is available");
					
					addRecentServer();
				}
				else {
					NLog.d(KTag, "last server is null. Getting from shared preferences");

					mLastServer = mPrefsManager.loadLastServer();
					if (mLastServer != null) {
						NLog.d(KTag, "reading last server from shared preferences.");
						
						addRecentServer();
					}
					else {
						NLog.d(KTag, "last server is unavailable.");
					}
				}
				
				mRecommendedServer = slResponse.getRecommended();
				if (mRecommendedServer != null) {
					NLog.d(KTag, "recommended server is available");
					
					addRecommendedServer();
				}
				else {
					NLog.d(KTag, "recommended server is null");
				}
				
				mOtherServers = slResponse.getOthers();
				if (mOtherServers != null) {
					NLog.d(KTag, "other servers are available");
					
					addOtherServers();
				}
				else {
					NLog.d(KTag, "other servers are null");
				}
				
				// The loading dialog is hidden only after all three sections have been filled.
				hideLoadingDialog();
			}
		}
	}
	
	/**
	 * On success, saves the selection, reports analytics and finishes the activity with RESULT_OK.
	 * On failure, it hides the loading dialog and shows a status message with the false flag, so
	 * the picker stays open for another try.
	 */
	public void handleServerSelectionResponse(JHttpResponse aResponse) {
		NLog.d(KTag, "handleServerSelectionResponse");
		
		MgBaseResponse mbResponse = MgSdkResponseParser.ToServerSelectionResponse(aResponse.Content());
		if(mbResponse == null){
			NLog.d(KTag, "slResponse==null");
			hideLoadingDialog();
			SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgUnrecognizedResponse), false);
		}else{
			int err = mbResponse.getError();
			if (err != TError.KErrNone.Number()) {
				hideLoadingDialog();
				// Access denied is reported as an expired token; every other error code gets the
				// generic unknown-problem message.
				if (err == TError.KErrAccessDenied.Number()) {	// invalid or expired token
					SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgExpiredToken), false);
				}
				else {
					SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgUnknownProblem), false);
				}
				
			} else {
				hideLoadingDialog();
				
				//save last server to shared preferences
				mPrefsManager.saveLastServer(mSelectedServer);
				
				/**
				 * Setting Attributes
				 */
				NLog.d(KTag, "setting attributes to analytics");
				RaltatecAndroidSdk.getInstance(getActivity()).events().setUserAttributes();
				
				// Platform and play-now logins, compared case-insensitively, go to onLogin, and
				// any other source goes to onSocialLogin. Both receive the user id, the source and
				// the server id as a string, for example 12 becomes "12".
				if(mPrefsManager.loadLoginSource().equalsIgnoreCase(Constants.KLoginPlatform) || mPrefsManager.loadLoginSource().equalsIgnoreCase(Constants.KLoginPlayNow)){
					RaltatecAndroidSdk.getInstance(getActivity()).events().onLogin(
							mPrefsManager.loadLastUserId(),
							mPrefsManager.loadLoginSource(),
							String.valueOf(mSelectedServer.getId()));
				}else{
					RaltatecAndroidSdk.getInstance(getActivity()).events().onSocialLogin(
							mPrefsManager.loadLastUserId(),
							mPrefsManager.loadLoginSource(),
							String.valueOf(mSelectedServer.getId()));
				}
				
				/**
				 * sending result to calling activity
				 */
				Intent i = MgSdkIntentFactory.GetServerSelectionResultIntent(mSelectedServer);				
								
				// The result is set before finish so the calling activity receives the selection
				// intent.
				getActivity().setResult(Activity.RESULT_OK, i);
				
				getActivity().finish();		
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    
		// Checks the orientation of the screen
		if (mLlServer != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				// portrait
				mLlServer.setOrientation(LinearLayout.VERTICAL);
				mLlServer.setWeightSum(0f);

				LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mLlServerTop.setLayoutParams(lpTop);

				LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mLlServerBottom.setLayoutParams(lpBottom);
				
				gvServer.setNumColumns(1);
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				// landscape
				mLlServer.setOrientation(LinearLayout.HORIZONTAL);
				mLlServer.setWeightSum(3f);

				LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				lpTop.weight = 1f;
				mLlServerTop.setLayoutParams(lpTop);

				LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.MATCH_PARENT);
				lpBottom.weight = 2f;
				mLlServerBottom.setLayoutParams(lpBottom);	
				
				gvServer.setNumColumns(2);
			}
		}
	}
	
	@Override
	protected int adjustWidthSize() {
		return WindowManager.LayoutParams.MATCH_PARENT;
	}
	
	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
		NLog.d(KTag, "OnComplete");
		
		String validateStatus = SdkUtils.validateResponse(getActivity(), aResponse);
		if (validateStatus != null) {
			hideLoadingDialog();	
			SdkUtils.showStatusDialog(getActivity(), validateStatus, false);
		}
		else {
			if (aIndex == 0) {	// handle server list response
				handleServerListResponse(aResponse);
			}
			else if (aIndex == 1) {	// handle server selection response
				handleServerSelectionResponse(aResponse);
			}
		}
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
		// do nothing
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
		// do nothing
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mHttpTask.CancelAll();
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}
	
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag );
	}
	
	@Override
	public void onDestroy() {
		// Pending requests are cancelled so no callback reaches the cleared fields.
		mHttpTask.CancelAll();
		// The view and preference references are released, but mHttpTask itself is kept, so the
		// cancel above still works.
		mLlServer = null;
	 	mLlServerTop = null;
	 	mLlServerBottom = null;	
	 	recentLayout = null;
	 	recommendedLayout = null;
		gvServer = null;
	 	mPrefsManager = null;

		super.onDestroy();
	}

}
