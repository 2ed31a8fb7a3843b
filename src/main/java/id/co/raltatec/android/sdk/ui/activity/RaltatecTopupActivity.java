/*
 * Runs the in-app topup flow. After checking the stored token and server, and sending temporary
 * guests to verify first, it initializes, fetches the supported payment channels and their icons,
 * then leads the user through channel, denomination and topup dialogs. Every request goes through
 * one JHttpTaskManager, and the task index tells OnComplete which step has answered. The Google
 * Play path asks the server for a transaction id, then launches GoogleWalletPaymentExecutor with a
 * random developer payload. Next it checks the returned purchase in mGwListener, confirms it with
 * the server through an express topup with retries, and finally consumes it. mSelectedTopup,
 * mToWalletTxnId and mPaymentProcedure carry state between these asynchronous steps, so
 * mSelectedTopup must be set before a wallet payment starts.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpGetRequest;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.payment.google.GoogleWalletPaymentExecutor;
import id.co.raltatec.android.payment.google.GoogleWalletSignatureVerification;
import id.co.raltatec.android.payment.google.IGoogleWalletPaymentListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.SupportedChannelListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupExpressResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.PaymentChannelsDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDenominationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.TopupDialogFragment;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Binder android activity for topup process.  
 */
@SuppressLint("UseSparseArrays")
public class RaltatecTopupActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, MHttpTaskManagerListener, InitializationManagerListener {

	// Tag constants
	private static final String KTag = "RaltatecTopupActivity";

	// Task Indexes
	private static final int KHttpTaskIndexGoogleTopup = 0;
	/**
	 * Each index names one request slot in mHttpManager, and OnComplete dispatches on it: 0 is
	 * topup initiation, 1 is the rate list, 2 is confirmation of a Google Play purchase and 5 is
	 * the channel list.
	 */
	private static final int KHttpTaskGetItems 		   = 1;
	private static final int KHttpTaskConfirmGplayTransaction = 2;
	private static final int KHttpTaskFetchingSupportedChannels = 5;
	/**
	 * Icon downloads take consecutive indexes from 10 upward, one for each channel whose icon is
	 * not cached; OnComplete and OnCancelled treat indexes 10 through 20 as icon downloads.
	 */
	private static final int KHttpTaskFetchingChannelImageStartingIndex = 10;

	// State variables
	private boolean 			mBackStatus;
	/**
	 * Payment procedure code sent to the server; 15 is the only value mapped to a task, so for any
	 * other value initTopup and onItemClick do nothing.
	 */
	private short               mPaymentProcedure;
	/**
	 * Denomination being bought; checkGoogleWalletTxnExists sets it, and the wallet listener and
	 * the cancel button of the topup dialog read it.
	 */
	private STopUpDenomination	mSelectedTopup;
	private JHttpTaskManager 	mHttpManager;
	/**
	 * Loaded by checkAndResume from the last selected game server and sent with the channel and
	 * topup initiation requests.
	 */
	private long                mServerId;

	// Google Wallet variables
	private String					  mToWalletTxnId;
	/**
	 * Read from the manifest for each purchase and also used to verify the purchase signature.
	 */
	private String					  mGoogleLicenseKey;
	/**
	 * Created per purchase in processGoogleWalletPayment; while it is null, onActivityResult skips
	 * the wallet check.
	 */
	private GoogleWalletPaymentExecutor mGoogleWallet;

	/**
	 * Adapter over rates; created only when the denomination grid is shown, and notified when
	 * handleGetRateItems appends rates.
	 */
	private TopupDenominationAdapter ratesAdapterList;
	/**
	 * Dialog currently tracked as open; dismissOpenedDialog removes it before another one is
	 * shown.
	 */
	private DialogFragment  mOpenedDialog;
	/**
	 * Value of the payment channels extra; when it equals KEnableTopupGoogleWallet, dismissing the
	 * topup dialog finishes the activity.
	 */
	private int             mShowedPaymentChannels = 0;
	private String			mOtherParam = "";

	// SKU variable for customized dialog
	private String mSku;
	/**
	 * A non-empty mSku together with a non-zero mPointAmount marks a preselected item: the flow
	 * skips the denomination grid and looks the item up in the rate list instead.
	 */
	private int mPointAmount;
	/**
	 * Sent as the "level" criterion when fetching channels.
	 */
	private int mCharLevel;

	/**
	 * Rates shown in the denomination grid; cleared on back and each time the denomination dialog
	 * opens, so repeated fetches don't pile up.
	 */
	private List<STopUpDenomination> rates = new ArrayList<STopUpDenomination>();

	// Google payment variables
	private String 				 mGoogleDevPayload;
	/**
	 * Source of the random developer payload for each purchase.
	 */
	private SecureRandom 		 mRandom = new SecureRandom();
	/**
	 * Appended to the express topup reference sent to the server.
	 */
	private String               mPackageName = null;
	/**
	 * Retry limit for confirming a Google purchase with the server; the resulting request count is
	 * traced in handleGoogleWalletTransactionResult.
	 */
	private final int            mMaxTopupAttempts = 3;
	private int                  mTopupAttemtps = 0;
	/**
	 * Purchase that passed the local checks but is not yet confirmed by the server; kept so
	 * retries and consumption can reuse it.
	 */
	private Purchase             mPendingGooglePurchase = null;
	/**
	 * Set while a purchase is being consumed or its confirmation retried, so back presses are
	 * ignored; OnComplete clears it on every response.
	 */
	private boolean 			 mBackDisallowed = false;
	/**
	 * Channels from the server, sorted by descending priority; the channel dialog waits until
	 * every one of them is marked ready.
	 */
	private List<SSupportedChannel>	mSupportedChannelList = new ArrayList<SSupportedChannel>();
	private InitializationManager mInitMgr;
	private int allImageReadyIndicator = 0;
	private int currentImageDownloadingStatus = 0;
	// Activity override methods

	/**
	 * activity lifecycle method
	 * @param savedInstanceState  bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the launch extras. Then, if a token and a server are stored, it either sends a
		// temporary guest to the welcome activity to update credentials or starts initialization,
		// whose completion requests the channel list.
		NLog.d(KTag, "onCreate - called");
		super.onCreate(savedInstanceState);
		//retrieve target id from extras passed to this activity
		setContentView(mBlankActvityLayoutId);
		mInitMgr = new InitializationManager(this, this);
		mPackageName = getApplicationContext().getPackageName();
		// Single task manager for every request in this activity; onDestroy cancels all of its
		// tasks.
		mHttpManager = new JHttpTaskManager(20, this);

		Intent intent = getIntent();
		if (intent != null) {
			mShowedPaymentChannels = intent.getIntExtra(Constants.KMgPaymentChannels, Constants.KEnableTopupNone);
			mOtherParam = intent.getStringExtra(Constants.KMgTopupOtherParam);
			mSku = intent.getStringExtra(Constants.KMgTopupSku);
			mPointAmount = intent.getIntExtra(Constants.KMgTopupPointAmount, 0);
			mCharLevel = intent.getIntExtra(Constants.KMgCharLevel, 0);
		}

		// When checkAndResume fails nothing further starts, and only its status dialog remains.
		if (checkAndResume()) {
			SharedPreferencesManager prefs = SharedPreferencesManager
					.getInstance(this);
			// Temporary guests must verify first; the flow resumes in onActivityResult under
			// KMgOnTopupVerifyGuestRequestCode.
			if (prefs.loadIsTemporaryGuest()) {
				Intent welcomeIntent = new Intent(this,
						RaltatecWelcomeActivity.class);
				welcomeIntent.putExtra(
						Constants.KMgUpdateCredentialsMode,
						true);
				welcomeIntent.putExtra(Constants.KMgRequestCode,
						Constants.KMgOnTopupVerifyGuestRequestCode);
				startActivityForResult(
						welcomeIntent,
						Constants.KMgOnTopupVerifyGuestRequestCode);
			} else {
				showConnectingToPlatformDialog(false);
				mInitMgr.initL();
			}
		}
	}

	/**
	 * Returns true only when a non-empty token and a last selected server are both stored, and
	 * loads mServerId as a side effect; if either is missing it shows a status dialog and returns
	 * false.
	 */
	private boolean checkAndResume() {
		boolean result = false;
		String token = mPrefsManager.loadMgToken();
		if (token.length() == 0) {
			NLog.d(KTag, "Authentication token is null, disallow topup.");
			SdkUtils.showStatusDialog(this,
					getString(SdkUtils.msgInvalidToken), true);
			result = false;
		} else {
			SGameServer gs = mPrefsManager.loadLastServer();
			if (gs != null) {
				mServerId = gs.getServerId();
				result = true;
			} else {
				SdkUtils.showStatusDialog(this,
						getString(SdkUtils.msgServerNotSelected), true); // TODO
				// -
				// make better error dialog
				result = false;
			}
		}
		return result;
	}

	/**
	 * activity lifecycle method
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RaltatecAndroidSdk.getInstance(this)
				.events().onResume(this, KTag);
	}

	/**
	 * activity lifecycle method
	 */
	@Override
	public void onBackPressed() {
		NLog.d(KTag, "Back button pressed.");
		// mBackDisallowed covers the window between server confirmation and consumption, so the
		// user cannot leave in the middle of a purchase.
		if (mBackDisallowed) {
			NLog.d(KTag, "Back action is disallowed, ignoring action.");
		} else {
			rates.clear();

			// With mBackStatus set, the first press only clears the flag and the next press
			// finishes the activity.
			if (mBackStatus) {
				mBackStatus = false;
			} else {
				finish();
			}
		}
	}

	/**
	 * Called by InitializationManager after initL. On success it requests the supported channel
	 * list, whose response OnComplete handles under KHttpTaskFetchingSupportedChannels.
	 */
	@Override
	public void onInitComplete(TError aError, String aMessage) {
		NLog.d(KTag, "onInitComplete - called");
		// On failure the loading dialog is hidden, the connection problem is shown and no channel
		// request is made.
		if (aError != TError.KErrNone) {
			hideLoadingDialog();
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblConnectionProblem),
					true);
			return;
		}
		Map<String, String> criterias = new HashMap<String, String>();
		criterias.put("level", String.valueOf(mCharLevel));

		String market = ManifestData.getMarket(this);

		mHttpManager.SetPckg(KHttpTaskFetchingSupportedChannels, MgSdkRequestFactory.GetSupportedChannelsPckg(
				getApplicationContext(), getPlatform(),
				mServerId, getMgToken(), mOtherParam,
				mPointAmount, market,
				criterias));
		// The loading dialog shown in onCreate stays up until the channel list and all needed
		// icons are handled.
		mHttpManager.Execute(KHttpTaskFetchingSupportedChannels, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
	}

	/**
	 * http protocol complete delegate
	 *
	 * @param aHttpTaskManager task manager
	 * @param aIndex	    task index
	 * @param aResponse	    http response
	 */
	@Override
	public void OnComplete(JHttpTaskManager aHttpTaskManager, int aIndex, JHttpResponse aResponse) {
		// Single callback for all tasks. Index 2 goes to the purchase confirmation handler, 5 to
		// the channel list and 10 to 20 to icon downloads. The remaining indexes (0 and 1) hide
		// the loading dialog and validate the response, then handle the rate list or the topup
		// initiation.
		NLog.d(KTag, "OnComplete");

		// Any response ends the window in which back is ignored.
		mBackDisallowed = false;

		if (aIndex == KHttpTaskConfirmGplayTransaction) {
			handleGoogleWalletTransactionResult(aResponse);
		} else if (aIndex == KHttpTaskFetchingSupportedChannels) {
			String validation = SdkUtils.validateResponse(this, aResponse);
			if (validation != null) {
				SdkUtils.showStatusDialog(this, validation, false);
			} else {
				NLog.d(KTag, "JHttpTask Index: " + aIndex + ", Response content: " + new String(aResponse.Content()));
				// A response that fails to parse shows the invalid-response message and closes the
				// flow.
				SupportedChannelListResponse resp = MgSdkResponseParser.ToSupportedChannelListResponse(aResponse.Content());

				if (resp == null) {
					hideLoadingDialog();
					SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidServerResponse), true);
				} else {
					// A missing or empty channel list ends the flow with the no topup options
					// message.
					if (resp.getChannels() != null && resp.getChannels().size() > 0) {

						mSupportedChannelList.clear();
						mSupportedChannelList.addAll(resp.getChannels());

						// Sorts higher priority first: priorities 3, 7, 5 become 7, 5, 3.
						Collections.sort(mSupportedChannelList, new Comparator<SSupportedChannel>() {
							@Override
							public int compare(SSupportedChannel lhs, SSupportedChannel rhs) {
								return Integer.compare(rhs.getPriority(), lhs.getPriority());
							}
						});

						allImageReadyIndicator = (int) Math.pow(2, mSupportedChannelList.size());
						currentImageDownloadingStatus = 0;
						int fetchingIndex = KHttpTaskFetchingChannelImageStartingIndex;
						// Cached icons and channels without an icon URL become ready at once. Each
						// other channel gets a download at the next index, stored on the channel
						// so the response can be matched. Example: channels A (cached), B (no URL)
						// and C (uncached) start one download at index 10, and fetchingIndex ends
						// at 11.
						for (SSupportedChannel ch : mSupportedChannelList) {
							if (ch.getIconUrl() != null && ch.getIconUrl().length() > 0) {
								// to use saved photo
								String picName = SdkUtils.getFileNameFromUrl(ch.getIconUrl());
								if (SdkUtils.isFileExist(this, picName)) {
									ch.setIconBitmap(SdkUtils.getImageBitmapFromFile(this, picName));
									ch.setReady(true);
								} else {
									NLog.d(KTag, "Fetching index " + fetchingIndex + " for image: "
											  + ch.getIconUrl());
									JHttpGetRequest downloadTask = new JHttpGetRequest(ch.getIconUrl());
									NLog.d(KTag, "GET url - " + downloadTask.Url());
									mHttpManager.SetPckg(fetchingIndex, downloadTask);
									mHttpManager.Execute(fetchingIndex, true, 4000, 8000);
									ch.setIndex(fetchingIndex);
									fetchingIndex++;
								}
							} else {
								ch.setReady(true);
							}
						}
						// If no download was started every channel is already ready, so the dialog
						// opens now; otherwise it opens when the last icon task completes or is
						// cancelled.
						if (fetchingIndex == KHttpTaskFetchingChannelImageStartingIndex) {
							hideLoadingDialog();
							openPaymentChannelsDialog();
						}
					} else {
						hideLoadingDialog();
						SdkUtils.showStatusDialog(this, getString(SdkUtils.msgNoTopupOptions), true);
					}
				}
			}
		} else if (aIndex >= KHttpTaskFetchingChannelImageStartingIndex && aIndex <= KHttpTaskFetchingChannelImageStartingIndex + 10) {
			// Decodes and caches the icon of the channel whose stored index matches, then counts
			// the ready channels; the channel dialog opens once the count equals the list size.
			NLog.d(KTag, "Image fetching index: " + aIndex);
			int count = 0;
			for (SSupportedChannel ch : mSupportedChannelList) {
				if (aIndex == ch.getIndex()) {
					Bitmap bm = BitmapFactory.decodeByteArray(aResponse.Content(), 0, aResponse.Content().length);
					// Saves under the file name derived from the icon URL, the same name the
					// cached-icon check looks up on the next run.
					SdkUtils.saveImageToInternal(this, bm, SdkUtils.getFileNameFromUrl(ch.getIconUrl()));
					ch.setIconBitmap(bm);
					ch.setReady(true);
				}
				if (ch.isReady()) {
					count++;
				}
			}
			NLog.d(KTag, "NumOf Ready channels: " + count);
			if (count == mSupportedChannelList.size()) {
				NLog.d(KTag, "all image is ready");
				hideLoadingDialog();
				openPaymentChannelsDialog();
			}
		} else {
			hideLoadingDialog();
			String validation = SdkUtils.validateResponse(this, aResponse);
			if (validation != null) {
				SdkUtils.showStatusDialog(this, validation, false);
			} else {
				NLog.d(KTag, "JHttpTask Index: " + aIndex + ","
						+ "Response content: " + new String(aResponse.Content()));
				// Rate list responses go to handleGetRateItems; any other index reaching here is
				// parsed as a topup initiation.
				if (aIndex == KHttpTaskGetItems) {
					handleGetRateItems(aResponse);
				} else {
					TopupInitResponse topUp = MgSdkResponseParser.ToTopupInitResponse(aResponse.Content());

					if (topUp == null) {
						SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidServerResponse), false);
					} else if (topUp.getError() == -405) {
						SdkUtils.showStatusDialog(this, getString(SdkUtils.msgMethodNotSupported), true);
					} else {
						String txnId = topUp.getTxnId();
						// A null and an empty transaction id both show the transaction-not-found
						// message.
						if (txnId == null) {
							// transaction not found
							hideLoadingDialog();
							SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransNotFound), false);
						} else if (txnId.length() == 0) {
							// transaction not found
							hideLoadingDialog();
							SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransNotFound), false);
						} else {
							// The server transaction id is saved per SKU when the purchase
							// completes and is sent with the express topup confirmation.
							if (aIndex == KHttpTaskIndexGoogleTopup) {
								mToWalletTxnId = new String(txnId);
								processGoogleWalletPayment();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * http protocol progress delegate
	 *
	 * @param aHttpTaskManager task manager
	 * @param aIndex	    task index
	 * @param aPercentage   complete percentage
	 */
	@Override
	public void OnProgress(JHttpTaskManager aHttpTaskManager, int aIndex, double aPercentage) {
		// TODO ignored for now
	}

	/**
	 * http protocol cancel event delegate
	 *
	 * @param aHttpTaskManager task manager
	 * @param aIndex	    task index
	 */
	@Override
	public void OnCancelled(JHttpTaskManager aHttpTaskManager, int aIndex) {
		NLog.d(KTag, "Http task index: " + aIndex + " has been canceled");
		// A cancelled icon download still marks its channel ready, without an icon, so one failed
		// image does not block the channel dialog.
		if (aIndex >= KHttpTaskFetchingChannelImageStartingIndex && aIndex <= KHttpTaskFetchingChannelImageStartingIndex + 10) {
			NLog.d(KTag, "Image fetching index: " + aIndex);

			int count = 0;
			for (SSupportedChannel ch : mSupportedChannelList) {
				if (aIndex == ch.getIndex()) {
					ch.setReady(true);
				}
				if (ch.isReady()) {
					count++;
				}
			}
			if (count == mSupportedChannelList.size()) {
				hideLoadingDialog();
				openPaymentChannelsDialog();
			}
		}
	}


	// Transaction methods

	/**
	 * Transaction complete event handler
	 * @param aError	    operation error code
	 * @param aMessage	    operation message
	 */
	public void onTransactionComplete(TError aError, String aMessage) {
		// Hides the loading dialog, then shows the success dialog, a short cancel toast for
		// KErrAbort, or aMessage as a status dialog for any other error.
		NLog.d(KTag, "onTransactionComplete - aError: " + aError.toString());
		NLog.d(KTag, "onTransactionComplete - aMessage: " + aMessage);
		hideLoadingDialog();

		if (aError == TError.KErrNone) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblTxnSuccessStr), true);
		} else if (aError == TError.KErrAbort) {
			SdkUtils.showBelowToast(getApplicationContext(), getString(SdkUtils.msgTransCancelled, 2000));
		} else {
			SdkUtils.showStatusDialog(this, aMessage, false);
		}
	}

	// Activity override methods

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The wallet executor sees the result first. If it handles it, a non-OK result counts as
		// an aborted purchase. Otherwise only the guest verification request code is acted on
		// here.
		NLog.d(KTag, String.format("onActivityResult - Request code: %d  Result code: %d", aRequestCode, aResultCode));
		// Check if it's activity result for Google Wallet
		boolean googleWallet = (mGoogleWallet != null) ? mGoogleWallet.handleActivityResult(aRequestCode, aResultCode, aData) : false;
		if (googleWallet == true) {
			if (aResultCode == RESULT_OK) {
				NLog.d(KTag, "Google payment is successful.");
			} else {
				NLog.d(KTag, "Google payment failed. Result code: " + aResultCode);
				onTransactionComplete(TError.KErrAbort, null);
				// Without a preselected SKU and amount the user returns to the denomination grid;
				// with one the activity ends.
				if(  ((mSku == null || mSku.isEmpty())) && mPointAmount == 0 ){
					openDenominationDialog();
				} else {
					finish();
				}
			}
		} else {
			super.onActivityResult(aRequestCode, aResultCode, aData);
			if (aRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode) {
				if (aResultCode == RESULT_OK) {
					// Reloads mServerId after the credentials changed, then requests the channel
					// list directly, without running initL.
					checkAndResume();
					Map<String, String> criterias = new HashMap<String, String>();
					criterias.put("level", String.valueOf(mCharLevel));

					String market = ManifestData.getMarket(this);

					showConnectingToPlatformDialog(false);
					mHttpManager.SetPckg(KHttpTaskFetchingSupportedChannels, MgSdkRequestFactory.GetSupportedChannelsPckg(
							getApplicationContext(), getPlatform(),
							mServerId, getMgToken(), mOtherParam,
							mPointAmount, market,
							criterias));
					mHttpManager
							.Execute(KHttpTaskFetchingSupportedChannels, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
				} else {
					// Declining verification ends the topup with RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					finish();
				}

			}
		}
	}

	// Value select handler method

	/**
	 * Item selected event handler. Proceeds to payment setup if successful.
	 * @param aParent	    source adapter view
	 * @param aView		    selected view
	 * @param aPosition	    position of item in list
	 * @param aId		    selected item id
	 */
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		// A tapped denomination proceeds only under payment procedure 15, through
		// checkGoogleWalletTxnExists; a null item shows the cannot-execute message.
		STopUpDenomination topUp = (STopUpDenomination) aParent.getItemAtPosition(aPosition);
		if (topUp == null) {
			SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgCantExecTrans), false);
		} else {
			if (mPaymentProcedure == 15) {
				checkGoogleWalletTxnExists(topUp);
			}
		}
	}

	// Payment methods

	/**
	 * Initiates payment procedure. Sets the topup up according to payment procedure. Supprts Googles wallet.
	 * Invokes http request then passes the control over to the listeners associated with the payment procedure.
	 * @param aTopup Pointer to topup structure
	 */
	private void initTopup(STopUpDenomination aTopup) {

		// Set selected topup
		NLog.d(KTag, "Executing purchase to wallet for value: " + aTopup.getValue() + " - sku: " + aTopup.getSku());

		// Init topup payload
		final int httpTask = mapPaymentProcedureHttpTask(mPaymentProcedure);
		// Only a procedure that maps to a payment task sends the initiation request. Its response
		// comes back to OnComplete under the same index and, for Google, starts
		// processGoogleWalletPayment with the returned transaction id.
		if (isPaymentTask(httpTask)) {
			mHttpManager.SetPckg(
					httpTask,
					MgSdkRequestFactory.GetTopupInitiationRequestPckg(
							getApplicationContext(), mServerId, mPaymentProcedure,
							getMgToken(), (int) aTopup.getId(), mOtherParam));
			mHttpManager.Execute(httpTask, false, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
			showConnectingToPlatformDialog(true);
		}
	}

	/**
	 * Maps payment procedure to http task number
	 * Defaults to: task index -1
	 * @param aPaymentProcedure 	payment procedure constant
	 * @return						http task index
	 */
	private int mapPaymentProcedureHttpTask(short aPaymentProcedure) {
		// 15 maps to KHttpTaskIndexGoogleTopup (0); any other value returns -1, which
		// isPaymentTask rejects.
		int httpTask = -1;
		switch (aPaymentProcedure) {
			case 15:
			{
				httpTask = KHttpTaskIndexGoogleTopup;
				break;
			}
		}
		return httpTask;
	}

	/**
	 * Checks whether an http task index belongs to a payment procedure.
	 * @param aTaskIndex 	http task index
	 * @return true if aTaskIndex matches a payment procedure, false otherwise.
	 */
	private Boolean isPaymentTask(int aTaskIndex) {
		// Only KHttpTaskIndexGoogleTopup counts as a payment task.
		Boolean isPayment = false;
		switch (aTaskIndex) {
			case KHttpTaskIndexGoogleTopup:
			{
				isPayment = true;
				break;
			}
		}
		return isPayment;
	}

	/**
	 * Stores the selection and then takes one of two paths. If a server transaction id was saved
	 * for this SKU, it resumes that purchase without a new initiation. Otherwise it closes the
	 * open dialog and starts a new topup through initTopup.
	 */
	private void checkGoogleWalletTxnExists(STopUpDenomination aSelectedTopup) {
		NLog.d(KTag, "checkGoogleWalletTxnExists()");
		mSelectedTopup = aSelectedTopup;

		// Get previous transaction based on topup SKU
		String lastTxnId = mPrefsManager.loadLastGoogleWalletTxnId(mSelectedTopup.getSku());
		// A saved id exists from purchase completion until the consume state clears it.
		if (lastTxnId != null && lastTxnId.length() > 0) {
			NLog.d(KTag, "Processing Google Wallet Pending Transaction");
			mToWalletTxnId = lastTxnId;
			processGoogleWalletPayment();
			// This will start processing of the pending transaction
			showLoadingDialog(getString(SdkUtils.msgProcessingPendingTxn), true);
		} else {
			dismissOpenedDialog();
			NLog.d(KTag, "go to initTopup()");
			initTopup(aSelectedTopup);
		}
	}

	/**
	 * Close the opened Dialog
	 */
	private void dismissOpenedDialog() {
		// commitAllowingStateLoss lets the removal go through even after the activity state has
		// been saved.
		if (mOpenedDialog != null) {
			getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
		}
	}

	// Google payment methods
	/**
	 * Invokes Google wallet library method for purchase.
	 */
	private void processGoogleWalletPayment() {
		// Get license key and developer payload
		mGoogleLicenseKey = ManifestData.getGplusLicenseKey(this);
		// Without a license key in the manifest the purchase cannot start, and the no-permission
		// message is shown.
		if (mGoogleLicenseKey == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgAppNoOpPerm), false);
		} else {
			// Generate developer payload
			mGoogleDevPayload = genGoogleDevPayload();

			NLog.d(KTag, String.format("Executing Google Wallet payment - SKU: %s  Dev Payload: %s  License: %s", mSelectedTopup.getSku(), mGoogleDevPayload, mGoogleLicenseKey));

			// Kick in Google Wallet
			mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(this, mGoogleLicenseKey, mSelectedTopup.getSku(), mGoogleDevPayload, mGwListener);
			// Each purchase gets a fresh payload, which the listener later compares with the
			// payload inside the returned purchase.
			mGoogleWallet.execute();
			showLoadingDialog(getString(SdkUtils.lblWaitThirdPartyStr), true);
		}
	}

	/**
	 * generate big integer to string
	 * @return	big interger to string
	 */
	private String genGoogleDevPayload() {
		// 130 random bits written in base 32 give a string of at most 26 characters.
		return new BigInteger(130, mRandom).toString(32);
	}

	/**
	 * Google wallet listener method.
	 * Handles state transitions.
	 */
	private IGoogleWalletPaymentListener mGwListener = new IGoogleWalletPaymentListener() {

		// Receives each executor state. It returns false when the completed purchase fails the SKU
		// or payload check, when it reports KErrGeneral, and for unknown states; otherwise it
		// returns true.
		@Override
		public boolean onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase) {
			boolean result = false;
			switch (aGwState) {
			case 0: // setup
				NLog.d(KTag, "EGwStateSetup - err: " + aError.toString());
				result = true;
				// A successful setup hides the loading dialog that was shown while the executor
				// started.
				if (aError == TError.KErrNone) {
					hideLoadingDialog();
				}
				break;
			case 1: // query inventory
				NLog.d(KTag, "EGwStateQueryInventory - err: " + aError.toString());
				result = true;
				break;
			case 4: // purchase available
				NLog.d(KTag, "EGwStatePurchaseAvailable - err: " + aError.toString());
				result = true;
				break;
			case 2: // purchase complete
				NLog.d(KTag, "EGwStatePurchaseComplete - err: " + aError.toString());
				result = true;

				// Both success and KErrAlreadyExists go through verification, but the payload
				// comparison is skipped for KErrAlreadyExists.
				if (aError == TError.KErrNone || aError == TError.KErrAlreadyExists) {
					final String selectedSku = mSelectedTopup.getSku();
					// Saving the server transaction id before the checks lets a later selection of
					// the same SKU resume through checkGoogleWalletTxnExists.
					mPrefsManager.saveLastGoogleWalletTxnId(selectedSku, mToWalletTxnId);

					final String sku = aPurchase.getSku();
					final String orderId = aPurchase.getOrderId();
					final String devPayload = aPurchase.getDeveloperPayload();
					final String purchaseToken = aPurchase.getToken();
					NLog.d(KTag, String.format("SKU: %s  order id: %s  payload: %s  purchaseToken: %s", sku, orderId, devPayload, purchaseToken));

					if (selectedSku.compareTo(sku) != 0) {
						NLog.e(KTag, String.format("Mismatched SKU - Expected: %s  Found: %s", mSelectedTopup.getSku(), sku));
						result = false;
						SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgTransInvalid), true);
					} else if (aError != TError.KErrAlreadyExists && mGoogleDevPayload.compareTo(devPayload) != 0) {
						NLog.e(KTag, String.format("Mismatched dev payload - Expected: %s  Found: %s", mGoogleDevPayload, devPayload));
						SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgTransInvalid), true);
						result = false;
					} else {
						final String originalJson = aPurchase.getOriginalJson();
						final String signature = aPurchase.getSignature();
						// The signature over the original JSON is checked with the license key; on
						// a mismatch the verify-fail message is shown and nothing is sent to the
						// server.
						if (GoogleWalletSignatureVerification.verify(mGoogleLicenseKey, originalJson, signature) == false) {
							NLog.e(KTag, "Google Wallet transaction response signature mismatch");
							SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgTransVerifyFail), true);
						} else {
							showConnectingToPlatformDialog(true);

							// Set pending purchase
							mPendingGooglePurchase = aPurchase;
							// Resets the retry counter before the first confirmation request.
							mTopupAttemtps = 0;

							topupUserOnGooglePurchase();
						}
					}
				} else if (aError == TError.KErrGeneral) {
					NLog.e(KTag, "Google Wallet transaction error");
					result = false;
					SdkUtils.showStatusDialog(RaltatecTopupActivity.this, getString(SdkUtils.msgNoTopupOptions), true);
				}
				break;
			// Consumption clears the saved transaction id for the SKU and hides loading; both
			// branches of the error check then open the same success dialog.
			case 3: // consume
				NLog.d(KTag, "EGwStateConsume - err: " + aError.toString());
				mPrefsManager.clearLastGoogleWalletTxnId(mSelectedTopup.getSku());
				hideLoadingDialog();
				result = true;
				if (aError == TError.KErrAlreadyExists) {
					dismissOpenedDialog();
					openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
				} else {
					dismissOpenedDialog();
					openTopupDialog(TopupDialogFragment.TopupDialogEnum.PurchaseSuccess, mSelectedTopup);
				}
				break;
			default:
				// Unknown state
			}
			return result;
		}
	};

	/**
	 * Attempts to topup a user with pending Google Play purchase.
	 * Max attempts is set with by mMaxTopupAttempts.
	 */
	private void topupUserOnGooglePurchase() {
		// Does nothing when no purchase is pending. Otherwise it sends the express topup with a
		// reference joining SKU, order id, payload, purchase token and package name with '|', as
		// in "sku|order|payload|token|pkg". The answer returns under
		// KHttpTaskConfirmGplayTransaction.
		if (mPendingGooglePurchase != null) {
			NLog.d(KTag, String.format("topupUserOnGooglePurchase - attempt %d of %d...", mTopupAttemtps, mMaxTopupAttempts));
			final String reference = String.format("%s|%s|%s|%s|%s", mPendingGooglePurchase.getSku(), mPendingGooglePurchase.getOrderId(), mPendingGooglePurchase.getDeveloperPayload(), mPendingGooglePurchase.getToken(), mPackageName);
			JHttpPostRequest task = MgSdkRequestFactory.GetExpressTopupRequestPckg(getApplicationContext(), mToWalletTxnId, null, null, reference, getMgToken());
			mHttpManager.SetPckg(KHttpTaskConfirmGplayTransaction, task);
			mHttpManager.Execute(KHttpTaskConfirmGplayTransaction, false, 10000, 10000);
		}
	}

	/**
     * Activity destroy handler.
     * Cleans up Google Wallet.
     */
	@Override
	public void onDestroy() {
		NLog.d(KTag, "onDestroy()");
		super.onDestroy();
		mHttpManager.CancelAll();
		// The executor exists only if a wallet payment was started.
		if (mGoogleWallet != null) {
			mGoogleWallet.dispose();
		}
	}


	//Platform - Topup activites are coded here

	/**
	 * Open payment channels dialog.
	 *
	 */
	private void openPaymentChannelsDialog() {
		openPaymentChannelsDialog(null);
	}

	/**
	 * Nothing happens if the channel dialog is already open or the list is empty. With one channel
	 * the dialog is skipped: the default type selects procedure 15 and either fetches rates to
	 * find the preselected item or opens the denomination grid. A web channel opens the web view
	 * and finishes on dismiss. With several channels the channel dialog opens.
	 */
	private void openPaymentChannelsDialog(SMember aMember) {
		NLog.d(KTag, "openPaymentChannelsDialog(SMember)");
		if (!isDialogAlreadyOpened(mOpenedDialog, "PaymentChannelsDialogFragment") && mSupportedChannelList != null && mSupportedChannelList.size() > 0) {

			if (mSupportedChannelList.size() == 1) {
				NLog.d(KTag, "Only one web channel is supported. Immediately open the view.");
				SSupportedChannel chan = mSupportedChannelList.get(0);
				if (chan.getType().equals(Constants.KSPlatformDefault)) {
					NLog.d(KTag, "Only default channel is supported. Open Google Wallet");
					mPaymentProcedure = 15;
					// With a preselected item, handleGetRateItems finds the matching rate and
					// continues the purchase.
					if(mSku != null && !mSku.isEmpty() && (mPointAmount > 0)){
						mHttpManager.SetPckg( KHttpTaskGetItems,
								MgSdkRequestFactory.GetBillingRates(getApplicationContext(),
										mPaymentProcedure, getMgToken()) );
						mHttpManager.Execute(KHttpTaskGetItems, false, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
						showConnectingToPlatformDialog(false);
					} else {
						openDenominationDialog();
					}
				} else if (chan.getType().equals(Constants.KSPlatformWeb)) {
					NLog.d(KTag, "Launching other topup page - url: " + chan.getUrl());
					launchWebviewActivity(chan.getUrl(), Constants.KMgTopupWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
						@Override
						public void onDismiss() {
							finish();
						}
					});
				}
			} else {
				// The listener routes a chosen channel the same way as the single-channel case.
				final PaymentChannelsDialogFragment popupDialog = PaymentChannelsDialogFragment.newInstance(mShowedPaymentChannels, mSku, aMember);
				popupDialog.setPaymentChannelsDialogFragmentListener(new PaymentChannelsDialogFragment.PaymentChannelsDialogFragmentListener() {
					@Override
					public void onChannelSelected(SSupportedChannel aChannel) {
						NLog.d(KTag, "onChannelSelected: " + aChannel.getLabel());
						// Without a preselected item the channel dialog closes at once; with one
						// it stays open until the rate lookup moves on.
						if(mSku == null || mSku.isEmpty() || mPointAmount == 0){
							popupDialog.dismiss();
						}

						if (aChannel.getType().equals(Constants.KSPlatformDefault)) {
							mPaymentProcedure = 15;

							if(mSku != null && !mSku.isEmpty() && mPointAmount > 0) {
								mHttpManager.SetPckg(KHttpTaskGetItems,
										MgSdkRequestFactory.GetBillingRates(getApplicationContext(),
												mPaymentProcedure, getMgToken()));
								mHttpManager.Execute(KHttpTaskGetItems, false, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
								showConnectingToPlatformDialog(false);
							} else {
								openDenominationDialog();
							}
						} else if (aChannel.getType().equals(Constants.KSPlatformWeb)) {
							// Dismissing the web view here returns to the channel list rather than
							// finishing.
							NLog.d(KTag, "Launching other topup page - url: " + aChannel.getUrl());
							launchWebviewActivity(aChannel.getUrl(), Constants.KMgTopupWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
								@Override
								public void onDismiss() {
									openPaymentChannelsDialog(null);
								}
							});
						}
					}
				});
				popupDialog.setSupportedChannelList(mSupportedChannelList);
				dismissOpenedDialog();
				popupDialog.showDialog(this.getFragmentManager());
				// Tracked so that dismissOpenedDialog and isDialogAlreadyOpened see it.
				mOpenedDialog = popupDialog;
			}
		}
	}

	/**
	 * Open topup dialog.
	 * @param aTopupEnum the Dialog Type
	 * @param aItem the selected Payment Item

	 */
	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, STopUpDenomination aItem) {
		openTopupDialog(aTopupEnum, aItem, false, null);
	}

	/**
	 * Open topup dialog.
	 * @param aTopupEnum the Dialog Type
	 * @param aItem the selected Payment Item
	 * @param aTopupFromMGWallet the topup from MG wallet or not

	 */
	private void openTopupDialog(TopupDialogFragment.TopupDialogEnum aTopupEnum, final STopUpDenomination aItem, boolean aTopupFromMGWallet, SMember aMember) {
		// Does nothing if a topup dialog is already open.
		if (!isDialogAlreadyOpened(mOpenedDialog, "TopupDialogFragment")) {

			final TopupDialogFragment popupDialog = TopupDialogFragment.newInstance(aTopupEnum, aItem, aMember);
			popupDialog.setClickHandler(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissOpenedDialog();
					// Buy now starts a fresh initiation for aItem. Cancel returns the SKU, value
					// and in-game value of mSelectedTopup, not aItem, plus the other parameter
					// with RESULT_OK.
					if (v == popupDialog.getBtnBuyNow()) {
						initTopup(aItem);
					}else if(v == popupDialog.getBtnCancel()){
						Intent intent = new Intent();
						intent.putExtra(Constants.KMgTopupSku, mSelectedTopup.getSku());
						intent.putExtra(Constants.KMgTopupOtherParam, mOtherParam == null? "" : mOtherParam);
						intent.putExtra(Constants.KMgTopupPointAmount, mSelectedTopup.getValue());
						intent.putExtra(Constants.KMgTopupInGameValue, mSelectedTopup.getInGameValue());

						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

				@Override
				public void onDismiss() {
					// On dismiss the activity finishes when only Google Wallet was enabled.
					// Otherwise it returns to the channel list if an item was preselected, or to
					// the denomination grid if not.
					if (mShowedPaymentChannels == Constants.KEnableTopupGoogleWallet) {
						finish();
					} else if(mSku != null && !mSku.isEmpty() && mPointAmount != 0 ){
						openPaymentChannelsDialog(null);
					} else {
						openDenominationDialog();
					}
				}
			});
			dismissOpenedDialog();
			popupDialog.showDialog(this.getFragmentManager());
			mOpenedDialog = popupDialog;

		}
	}

	/**
	 * Open denomination dialog.

	 */
	private void openDenominationDialog() {
		NLog.d(KTag, "Open Topup Denomination Dialog");
		// Clears old rates and shows the grid only when no item was preselected. It requests the
		// rate list in either case, and handleGetRateItems then fills the grid or looks up the
		// preselected item.
		if (!isDialogAlreadyOpened(mOpenedDialog, "TopupDenominationDialogFragment")) {
			rates.clear();
			final TopupDenominationDialogFragment popupDialog = TopupDenominationDialogFragment.newInstance();
			popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {

				@Override
				public void onDismiss() {
					// With only Google Wallet enabled, dismissal returns to the channel list when
					// there are several channels, and finishes otherwise.
					if(mShowedPaymentChannels == Constants.KEnableTopupGoogleWallet) {
						if (mSupportedChannelList.size() > 1) {
							openPaymentChannelsDialog(null);
						} else {
							finish();
						}
					} else {
						rates.clear();
						openPaymentChannelsDialog(null);
					}
				}
			});

			if(mSku == null || mSku.isEmpty() || mPointAmount == 0 ){
				ratesAdapterList = new TopupDenominationAdapter(this, rates);
				popupDialog.setGvDenominationAdapter(ratesAdapterList);
				popupDialog.setGvDenominationItemClickListener(RaltatecTopupActivity.this);
				dismissOpenedDialog();
				popupDialog.showDialog(this.getFragmentManager());
				mOpenedDialog = popupDialog;
			}

			mHttpManager.SetPckg(KHttpTaskGetItems,
					MgSdkRequestFactory.GetBillingRates(getApplicationContext(),mPaymentProcedure, getMgToken()));
			mHttpManager.Execute(KHttpTaskGetItems, false, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
			showConnectingToPlatformDialog(false);
		}
	}

	/**
	 * Google wallet confirmation delegate.
	 * @param aResponse	    http response of request
	 */
	private void handleGoogleWalletTransactionResult(JHttpResponse aResponse) {
		// A 200 response with content is parsed. Error 0 (KErrNone's number) consumes the
		// purchase, -2202 consumes it as a pending success, -405 shows the method-not-supported
		// message and other codes map through getErrorMessageId. Any other response retries.
		NLog.d(KTag, "Google Play topup transaction response...");
		if (aResponse != null && aResponse.StatusCode() == 200 &&
				aResponse.Content() != null) {
			TopupExpressResponse resp = MgSdkResponseParser.ToExpressTopupResponse(aResponse.Content());
			if (resp.getError() == TError.KErrNone.Number()) {
				NLog.d(KTag, "OnComplete - Consuming Success Transaction");
				mBackDisallowed = true;
				mGoogleWallet.consumePurchase(mPendingGooglePurchase);
			} else if (resp.getError() == -2202) {
				NLog.d(KTag, "OnComplete - Consuming Pending Success Transaction");
				mBackDisallowed = true;
				mGoogleWallet.consumePendingPurchase(mPendingGooglePurchase);
			} else if (resp.getError() == -405) {
				NLog.d(KTag, "OnComplete - Operation not supported");
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgMethodNotSupported), true);
			} else {
				NLog.d(KTag, String.format("OnComplete - error: %s, message: %s", resp.getError(), resp.getMessage()));
				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getString(this.getErrorMessageId(resp.getErrorCode())), true);
			}
		} else {
			// Retries while mTopupAttemtps is at most mMaxTopupAttempts. The counter runs 0, 1, 2,
			// 3, 4, so if every request fails the server is asked five times before the
			// invalid-transaction message.
			if (mTopupAttemtps > mMaxTopupAttempts || mPendingGooglePurchase == null) {
				NLog.d(KTag, "Google purchase topup failed, max attempts reached, will not retry.");
				mPendingGooglePurchase = null;

				hideLoadingDialog();
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgTransInvalid), true);
			} else {
				NLog.d(KTag, "Google purchase topup failed, retrying...");
				mBackDisallowed = true;
				++mTopupAttemtps;
				topupUserOnGooglePurchase();
			}
		}
	}

	/**
	 * Parses the rate list. Without a preselected item it appends all rates to the grid; otherwise
	 * it takes the first rate with the same SKU and value and continues through
	 * checkGoogleWalletTxnExists.
	 */
	private void handleGetRateItems(JHttpResponse aResponse){
		RateListResponse resp =  MgSdkResponseParser.ToRateListResponse(aResponse.Content());
		if(resp != null) {
			if (resp.getRates() != null) {
				if (mSku == null || mSku.isEmpty() || mPointAmount == 0) {
					NLog.d(KTag, "No Item Choosed before, fill in rates");
					rates.addAll(resp.getRates()); // add it into Rates
					ratesAdapterList.notifyDataSetChanged();
				} else {
					STopUpDenomination item = null;
					for (STopUpDenomination topup : resp.getRates()) {
						// Example: mSku "x" and mPointAmount 100 match only a rate whose SKU is
						// "x" and whose value is 100.
						if (topup.getSku().equals(mSku) && topup.getValue() == mPointAmount) {
							//just find the first to match
							item = topup;
							break;
						}
					}
					// If no rate matches, the still-open channel dialog is closed and the no topup
					// options message is shown.
					if (item == null) {
						NLog.d(KTag, "Item Not Found");
						dismissOpenedDialog();
						SdkUtils.showStatusDialog(this, getString(SdkUtils.msgNoTopupOptions), true);
					} else {
						final int httpTask = mapPaymentProcedureHttpTask(mPaymentProcedure);
						if (isPaymentTask(httpTask)) {
							switch (httpTask) {
								case KHttpTaskIndexGoogleTopup:
									checkGoogleWalletTxnExists(item);
							}
						}
					}
				}
			} else {
				SdkUtils.showStatusDialog(this, getString(SdkUtils.msgNoTopupOptions), true);
			}
		} else {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidServerResponse), true);
		}
	}

	/**
	 * Error code validator.
	 * @param aErrorCode	    error code
	 * @return	    message id
	 */
	private int getErrorMessageId(int aErrorCode) {
		// Maps a server error code to a message resource. Several codes share one message, for
		// example -10305 and -10402 both give msgWrongTxnId, and unknown codes fall back to the
		// default failure message.
		int msgId = -1;
		switch (aErrorCode) {
			case -99:
				msgId = SdkUtils.msgSystemError;
				break;
			case -2203:
				msgId = SdkUtils.msgVoucherExpired;
				break;
			case -10400:
			case -10301:
				msgId = SdkUtils.msgErrorOccurred;
				break;
			case -10401:
				msgId = SdkUtils.msgDataErrorOccurred;
				break;
			case -10402:
			case -10305:
				msgId = SdkUtils.msgWrongTxnId;
				break;
			case -20000:
				msgId = SdkUtils.msgAccountNotFound;
				break;
			case -10008:
				msgId = SdkUtils.msgCharacterIsNotCreated;
				break;
			case -10007:
				msgId = SdkUtils.msgGamePurchaseFailed;
				break;
			case -10009:
				msgId = SdkUtils.msgIpRestricted;
				break;
			case -2202:
			case -2216:
				msgId = SdkUtils.msgVoucherHasBeenUsed;
				break;
			case -3:
			case -1:
			case -2201:
				msgId = SdkUtils.msgWrongCode;
				break;
			case -2209:
				msgId = SdkUtils.msgVoucherHasNotBeenIssued;
				break;
			case -2207:
				msgId = SdkUtils.msgExceedVoucherVerifyAttempts;
				break;
			default: // KErrGeneral
				msgId = SdkUtils.msgTransactionFailedDefault;
				break;
		}
		return msgId;
	}
}
