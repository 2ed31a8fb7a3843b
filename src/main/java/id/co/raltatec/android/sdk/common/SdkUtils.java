package id.co.raltatec.android.sdk.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.component.MgRoundedDrawable;
import id.co.raltatec.android.sdk.ui.dialogfragment.StaticLoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.ByteArrayOutputStream;

public final class SdkUtils {
	private static final String KTag = "SdkUtils";
	/**
	 * Resource ids for translated server strings are looked up by name in this R class.
	 */
	private static final Class<?> mResourceClass = R.class;

	/**
	 * This method should translate specified {@link String} aText if possible
	 * using the server ID format, looking up the string resource named
	 * "server_" followed by aText
	 * 
	 * @param aContext
	 *            the application {@link Context}
	 * @param aText
	 *            the text to be translated
	 * @return the translated String, or the original aText if a translation is
	 *         not found; null if aContext is null
	 */
	public static String TranslateEnId(Context aContext, String aText) {
		// A null context returns null, while a null or empty text returns "", so callers can tell
		// the two cases apart.
		if (aContext == null)
			return null;

		if (aText == null)
			return "";

		if (aText.length() == 0)
			return "";

		try {
			// The lookup key is the text with a "server_" prefix, e.g. "ok" resolves the string
			// resource "server_ok"; if no such resource exists, the lookup throws and the original
			// text is returned from the catch.
			String lResourceName = "server_" + aText;
			String lTranslatedText = aContext.getString(ViewUtil.getStringId(mResourceClass, lResourceName));
			return lTranslatedText != null ? lTranslatedText : aText;
		} catch (Exception e) {
			NLog.w(KTag, String.format("Encountered error translating '%s'.", aText), e);
			return aText;
		}
	}

	public enum AlertType {
		INFO, WARNING, ERROR
	}

	/**
	 * Any type other than WARNING or ERROR, including INFO, gets the Info title; a null type
	 * throws when switched on.
	 */
	private static String getAlertDialogTitle(Activity aActivity, AlertType aType) {
		switch (aType) {
		case WARNING:
			return aActivity.getString(lblWarning);
		case ERROR:
			return aActivity.getString(lblError);
		default:
			return aActivity.getString(lblInfo);
		}
	}

	/**
	 * Shows a single neutral OK button; when aExitActivityOnOK is true the activity is finished
	 * after the dialog is dismissed.
	 */
	public static void displayAlertDialog(final Activity aActivity, AlertType aType, String aMessage,
			final boolean aExitActivityOnOK) {
		final String lTitle = getAlertDialogTitle(aActivity, aType);
		final String lOK = aActivity.getString(lblOK);
		AlertDialog lAlertDialog = new AlertDialog.Builder(aActivity).create();
		lAlertDialog.setTitle(lTitle);
		lAlertDialog.setMessage(aMessage);
		DialogInterface.OnClickListener lListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int which) {
				aDialog.dismiss();
				if (aExitActivityOnOK)
					aActivity.finish();
			}
		};
		lAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, lOK, lListener);
		lAlertDialog.show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void showStatusDialog(final Activity aActivity, final String aMessage,
			final boolean aExitActivityWhenClicked) {
		// isDestroyed needs API 17, which is why the method is marked TargetApi; a destroyed
		// activity cannot host a fragment, so the message falls back to a toast.
		if (!aActivity.isDestroyed()) {
			// Fragment transactions must run on the UI thread, so the dialog is posted there even
			// when the caller is already on it.
			aActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StatusDialogFragment
							.newInstance(aMessage, aExitActivityWhenClicked)
							.showDialog(aActivity.getFragmentManager());
				}
			});
		} else {
			SdkUtils.showBelowToast(aActivity, aMessage);
		}
	}

	// Check the status code and response body of an HTTP Response for
	// success/failure. If specified
	// response is valid, it returns null. Otherwise, an error message is
	// returned and should be shown
	// to the user
	public static String validateResponse(Context aContext, JHttpResponse aResponse) {
		// Returns a user-facing message on failure and null on success; a 4xx or 5xx status code
		// is a failure.
		if (aResponse == null) {
			NLog.e(KTag, "HTTP response is null");
			return aContext.getString(lblCantReceiveMessage);
		}

		int lStatusCode = aResponse.StatusCode();

		// A negative status code is taken to mean no HTTP exchange happened, so it is reported as
		// a connection problem rather than a server error.
		if (lStatusCode < 0) {
			NLog.e(KTag, "Invalid HTTP status code: " + lStatusCode);
			return aContext.getString(lblConnectionProblem);
		}

		if (lStatusCode >= 400) {
			NLog.e(KTag, "HTTP error status code: " + lStatusCode);
			return aContext.getString(lblCantReadMessage);
		}

		byte[] lContent = aResponse.Content();

		// Null content is an error, but an empty array passes and is treated as valid.
		if (lContent == null) {
			NLog.e(KTag, "HTTP response content is empty");
			return aContext.getString(lblCantReadMessage);
		}

		// Only the body's size is logged: login replies carry the member's token.
		NLog.d(KTag, "Response body: " + lContent.length + " bytes");

		return null;
	}

	/**
	 * Check whether the specified permission has been granted.
	 * 
	 * @param aContext
	 * @param aPermission
	 * @return true if permission granted. Otherwise, false
	 */
	public static boolean isPermissionGranted(Context aContext, String aPermission) {
		return PermissionChecker.checkSelfPermission(aContext, aPermission) == PermissionChecker.PERMISSION_GRANTED;
	}

	/**
	 * Function to display the application's info(permission) through the system
	 * setting menu.
	 * 
	 * @param aActivity
	 *            Current Activity
	 */
	public static void openApplicationDetails(Activity aActivity) {
		Intent lIntent = new Intent();
		final int lApiLevel = Build.VERSION.SDK_INT;
		// API 9 and above open the system app-details screen with a "package:" URI naming this
		// app; older levels have no such action, so the settings component is targeted by class
		// name instead.
		if (lApiLevel >= 9) { // 2.3 and above
			lIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri lUri = Uri.fromParts("package", aActivity.getPackageName(), null);
			lIntent.setData(lUri);
		} else { // below 2.3
			// The extra key naming the package differs by level: API 8 reads "pkg", levels below 8
			// read "com.android.settings.ApplicationPkgName".
			final String lAppPkgName = (lApiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			lIntent.setAction(Intent.ACTION_VIEW);
			lIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			lIntent.putExtra(lAppPkgName, aActivity.getPackageName());
		}

		// Request code 20 is the value an onActivityResult handler must match to recognise the
		// return from this settings screen.
		aActivity.startActivityForResult(lIntent, Constants.KMgPermissionsRequestCode);
	}

	/**
	 * Convert a {@link Drawable} to {@link Bitmap}
	 * 
	 * @param drawable
	 *            The drawable to convert
	 * @return The bitmap result
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap lReturn = null;

		// A BitmapDrawable's own bitmap is returned directly, not copied, so changes to the result
		// affect the drawable.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}
		int lWidth = drawable.getIntrinsicWidth();
		int lHeight = drawable.getIntrinsicHeight();

		// Drawables without intrinsic size, such as solid colours, report -1, so a 1x1 bitmap is
		// used instead of letting createBitmap throw on a zero or negative size.
		if (lWidth > 0 && lHeight > 0) {
			lReturn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
		} else {
			lReturn = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(lReturn);
		// Bounds are set to the whole canvas so the drawable is scaled to fill the bitmap; this
		// changes the drawable's bounds for any later use.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return lReturn;
	}

	/**
	 * Save {@link Bitmap} to internal phone memory
	 * 
	 * @param aContext
	 *            The context of the calling activity
	 * @param aImg
	 *            The Bitmap to save
	 * @param aFilename
	 *            The name of the resulting file
	 */
	public static TError saveImageToInternal(Context aContext, Bitmap aImg, String aFilename) {
		// A null bitmap returns KErrNotFound without touching storage.
		if (aImg == null) {
			return TError.KErrNotFound;
		}

		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored; transparency is kept.
		aImg.compress(Bitmap.CompressFormat.PNG, 100, lByteArrayOutputStream);
		byte[] lByteArray = lByteArrayOutputStream.toByteArray();

		return NFileUtils.SaveByteArrayToInternal(aContext, lByteArray, aFilename);
	}

	/**
	 * Get {@link Bitmap} of a specified filename from internal storage
	 * 
	 * @param aContext
	 * @param aFilename
	 *            The name of the image file
	 * @return The image Bitmap or null if not found
	 */
	public static Bitmap getImageBitmapFromFile(Context aContext, String aFilename) {
		byte[] lByteArray = NFileUtils.LoadByteArrayFromInternal(aContext, aFilename);
		// A missing file yields null; bytes that do not decode as an image also give null from
		// decodeByteArray.
		if (lByteArray == null) {
			return null;
		}

		return BitmapFactory.decodeByteArray(lByteArray, 0, lByteArray.length);
	}

	/**
	 * Create a rounded corner {@link Bitmap} from a specified {@link Bitmap}
	 * 
	 * @param aImg
	 *            The source Bitmap
	 * @param aRadius
	 *            The x and y radius of the rounded rectangle to be drawn
	 * @return The rounded corner Bitmap
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap aImg, int aRadius) {
		// The output is the same size as the source; the shader with CLAMP paints the source into
		// a rounded rectangle, leaving the corners transparent.
		Bitmap lOutput = Bitmap.createBitmap(aImg.getWidth(), aImg.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas lCanvas = new Canvas(lOutput);

		final float roundPx = aRadius;

		BitmapShader lShader = new BitmapShader(aImg, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint lPaint = new Paint();
		lPaint.setAntiAlias(true);
		lPaint.setShader(lShader);

		RectF rect = new RectF(0.0f, 0.0f, aImg.getWidth(), aImg.getHeight());

		lCanvas.drawRoundRect(rect, roundPx, roundPx, lPaint);

		return lOutput;
	}

	/**
	 * Check whether the specified file is exist in the internal memory
	 * 
	 * @param aContext
	 *            The Application context
	 * @param aFilename
	 *            The name of the file
	 * @return true is the file exists, otherwise false
	 */
	public static boolean isFileExist(Context aContext, String aFilename) {
		return NFileUtils.IsExist(aContext, aFilename);
	}

	/**
	 * Get filename from the given url
	 * 
	 * @param aUrl
	 *            Image Url to be processed
	 * @return filename of the image
	 */
	public static String getFileNameFromUrl(String aUrl) {
		int startIndex = aUrl.lastIndexOf("/") + 1;
		int endIndex = aUrl.lastIndexOf(".");
		endIndex = (endIndex < startIndex ? aUrl.length() : endIndex);
		return aUrl.substring(startIndex, endIndex);
	}

	// Color and Drawable Constants
	public static final int colorTextRed = ViewUtil.getColorId("MGTextRed");
	public static final int colorTextYellow = ViewUtil.getColorId("MGTextYellow");

	public static final int pbWebViewProgressbarId = ViewUtil.getDrawableId("pb_webview_progress_bar");
	public static final int imgBgPopupRepeat = ViewUtil.getDrawableId("bg_popup_repeat");
	public static final int imgBgDialog = ViewUtil.getDrawableId("bg_dialog");
	public static final int bgDrawerShadowId = ViewUtil.getDrawableId("drawer_shadow");

	// Toast Constants
	private static final int mToastWelcomeLayoutId = ViewUtil.getLayoutId("toast_welcome");
	private static final int mLlToastBackground = ViewUtil.getId("llToastBackground");
	private static final int mImgToastPlatform = ViewUtil.getId("imgToastPlatform");
	private static final int mTxtToastWelcome = ViewUtil.getId("txtToastWelcome");

	/**
	 * Display a toast for specified message
	 * 
	 * @param aContext
	 * @param aGravity
	 * @param aMessage
	 * @param aDuration
	 */
	public static void showToast(Context aContext, int aGravity, String aMessage, int aDuration) {
		// The application context is used so the toast does not hold on to an activity that may be
		// finishing.
		aContext = aContext.getApplicationContext();
		LayoutInflater lInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lLayout = lInflater.inflate(mToastWelcomeLayoutId, null);

		LinearLayout lLlToastBackground = (LinearLayout) lLayout.findViewById(mLlToastBackground);
		TextView lTxtToastWelcome = (TextView) lLayout.findViewById(mTxtToastWelcome);
		ImageView lImgToastPlatform = (ImageView) lLayout.findViewById(mImgToastPlatform);

		Bitmap lBgToast = BitmapFactory.decodeResource(aContext.getResources(), SdkUtils.imgBgDialog);
		// The background is the dialog bitmap wrapped with a 15-pixel corner radius.
		lLlToastBackground.setBackgroundDrawable(new MgRoundedDrawable(lBgToast, 15.0f));
		lTxtToastWelcome.setText(aMessage);

		// The platform icon is resolved by name, e.g. a platform key "fb" looks up the drawable
		// "ic_icon_fb_color"; an unknown key leaves no matching drawable.
		int icPlatformId = ViewUtil.getDrawableId(String.format("ic_icon_%s_color", ManifestData.getPlatform(aContext)
				.getKey()));
		lImgToastPlatform.setImageDrawable(aContext.getResources().getDrawable(icPlatformId));

		Toast lToast = new Toast(aContext.getApplicationContext());
		// The 10-pixel y-offset moves the toast away from the edge named by the gravity.
		lToast.setGravity(aGravity, 0, 10);
		lToast.setDuration(aDuration);
		lToast.setView(lLayout);
		lToast.show();
	}

	/**
	 * Show message in toast from top
	 * 
	 * @param aContext
	 *            the calling activity context
	 * @param aMessage
	 *            the message to display
	 */
	public static void showTopToast(Context aContext, String aMessage) {
		showToast(aContext, Gravity.TOP, aMessage, Toast.LENGTH_SHORT);
	}

	/**
	 * Show message in toast from top
	 * 
	 * @param aContext
	 *            the calling activity context
	 * @param aMessage
	 *            the message to display
	 * @param aDuration
	 *            duration of toast display
	 */
	public static void showTopToast(Context aContext, String aMessage, int aDuration) {
		showToast(aContext, Gravity.TOP, aMessage, aDuration);
	}

	/**
	 * Show message in toast from bottom
	 * 
	 * @param aContext
	 *            the calling activity context
	 * @param aMessage
	 *            the message to display
	 */
	public static void showBelowToast(Context aContext, String aMessage) {
		showToast(aContext, Gravity.BOTTOM, aMessage, Toast.LENGTH_SHORT);
	}

	/**
	 * Show message in toast from bottom
	 * 
	 * @param aContext
	 *            the calling activity context
	 * @param aMessage
	 *            the message to display
	 * @param aDuration
	 *            duration of toast display
	 */
	public static void showBelowToast(Context aContext, String aMessage, int aDuration) {
		showToast(aContext, Gravity.BOTTOM, aMessage, aDuration);
	}

	private static TError showLoadingDialogPrivate(Activity aActivity, String aMessage, boolean aInterruptIfExists) {
		StaticLoadingDialogFragment lDialog = StaticLoadingDialogFragment.getInstance();
		// A show still queued (e.g. during onCreate) has no dialog yet: run the queue, and keep an
		// instance added to this activity but not yet showing, rather than adding it twice.
		aActivity.getFragmentManager().executePendingTransactions();
		if (lDialog != null && lDialog.isAdded() && lDialog.getActivity() == aActivity && lDialog.getDialog() == null) {
			return TError.KErrInUse;
		}
		if (lDialog != null && lDialog.getDialog() != null) {
			// A visible dialog is kept and KErrInUse returned unless the caller asked to
			// interrupt; a non-visible or interruptible one is dismissed before a new one is
			// shown.
			if (lDialog.getDialog().isShowing() && !aInterruptIfExists) {
				return TError.KErrInUse;
			} 
			// This call discards its result and has no effect; any dialog reaching here is
			// dismissed whether it is showing or not.
			lDialog.getDialog().isShowing();
			// dismissAllowingStateLoss lets the dismissal go through even after the activity state
			// has been saved, where a plain dismiss would throw.
			lDialog.dismissAllowingStateLoss();
			// The removal runs now: left in the same batch as the add below, the two would be merged
			// away, leaving the instance added without a dialog.
			aActivity.getFragmentManager().executePendingTransactions();
		}

		// The instance is fetched again with the message so the dialog that is shown carries the
		// new text rather than the old instance.
		lDialog = StaticLoadingDialogFragment.getInstance(aMessage);
		lDialog.showDialog(aActivity.getFragmentManager());
		// The flag is stored after showDialog, so the dialog shown here carries the caller's
		// interrupt preference.
		lDialog.setInterruptIfExist(aInterruptIfExists);
		return TError.KErrNone;
	}

	/**
	 * Display the loading dialog
	 * 
	 * @param aActivity
	 *            the context of the calling activity
	 * @param aMessage
	 *            the message to be displayed
	 * @param aInterruptIfExists
	 *            whether to replace a loading dialog that is already showing
	 */
	@TargetApi(17)
	public static void showLoadingDialog(final Activity aActivity, final String aMessage,
			final boolean aInterruptIfExists) {
		// Same guard as showStatusDialog: a destroyed activity gets a bottom toast carrying the
		// loading message instead of a dialog.
		if (!aActivity.isDestroyed()) {
			aActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoadingDialogPrivate(aActivity, aMessage, aInterruptIfExists);
				}
			});
		} else {
			SdkUtils.showBelowToast(aActivity, aMessage);
		}
	}

	/**
	 * Display the loading dialog with platform connecting message
	 * 
	 * @param aActivity
	 *            The context of the calling activity
	 * @param aInterruptIfExists
	 *            Whether to replace a loading dialog that is already showing
	 */
	public static void showConnectingToPlatformDialog(Activity aActivity, boolean aInterruptIfExists) {
		// The connecting message is a format string filled with the platform's display name.
		String lMessage = String.format(aActivity.getString(msgConnectingToRaltatec), ManifestData.getPlatform(
				aActivity).getName());
		showLoadingDialog(aActivity, lMessage, aInterruptIfExists);
	}

	private static void hideLoadingDialogPrivate(Activity aActivity) {
		StaticLoadingDialogFragment lFragment = StaticLoadingDialogFragment.getInstance();
		if (lFragment != null) {
			try {
				// A show still queued runs first: merged into one batch with the removal, the shared
				// instance would stay half-registered with this activity and break the next show.
				aActivity.getFragmentManager().executePendingTransactions();
			} catch (Exception e) {
			}
			try {
				// commitAllowingStateLoss avoids the exception a plain commit throws after
				// onSaveInstanceState; any other failure during removal is swallowed, so hiding
				// never throws.
				aActivity.getFragmentManager().beginTransaction().remove(lFragment).commitAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hide the loading dialog
	 * 
	 * @param aActivity
	 *            the context of the calling activity
	 */
	@TargetApi(17)
	public static void hideLoadingDialog(final Activity aActivity) {
		// When the activity is already destroyed nothing is done, since its fragments go away with
		// it.
		if (!aActivity.isDestroyed()) {
			aActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingDialogPrivate(aActivity);
				}
			});
		}
	}

	/**
	 * Falls back to the resource name itself when there is no context or the lookup fails, so the
	 * caller always gets a non-null string.
	 */
	private String getString(Context aContext, String aResName) {
		if (aContext == null) {
			return aResName;
		}

		try {
			int lStrId = ViewUtil.getStringId(mResourceClass, aResName);
			return aContext.getString(lStrId);
		} catch (Exception e) {
			NLog.d(KTag, String.format("Encountered error while loading string %s", aResName), e);
			return aResName;
		}
	}

	// ============= Java Strings =============== //
	public static final int lblSuccessfulResetPassword = ViewUtil.getStringId("label_successful_reset_password");
	public static final int lblCantSaveLoginStatus = ViewUtil.getStringId("label_cant_save_login_status");
	public static final int lblCantSaveLoginStatus2 = ViewUtil.getStringId("label_cant_save_login_status2");
	public static final int lblWaitThirdPartyStr = ViewUtil.getStringId("label_waiting_third_party");
	public static final int lblTxnSuccessStr = ViewUtil.getStringId("label_transaction_success");
	public static final int lblConfrTopupStr = ViewUtil.getStringId("label_confirmation_topup");
	public static final int lblCantReceiveMessage = ViewUtil.getStringId("label_cannot_receive_a_message_from_server");
	public static final int lblConnectionProblem = ViewUtil.getStringId("label_problem_with_connection");
	public static final int lblCantReadMessage = ViewUtil.getStringId("label_cant_read_a_message_from_server");
	public static final int lblWelcomingMessage = ViewUtil.getStringId("label_welcoming_message");
	public static final int lblPleaseEnterAnEmail = ViewUtil.getStringId("label_please_enter_an_email");
	public static final int lblEmailIsNotValid = ViewUtil.getStringId("label_email_is_not_valid");
	public static final int lblAllFieldsRequired = ViewUtil.getStringId("label_all_fields_required");
	public static final int lblPasswordDoNotMatch = ViewUtil.getStringId("label_password_do_not_match");
	public static final int lblUsernameAlreadyExist = ViewUtil.getStringId("label_username_already_exist");
	public static final int lblUsernameOrPasswordTooShort = ViewUtil.getStringId("label_username_or_password_too_short");
	public static final int lblUsernameOrPasswordTooLong = ViewUtil.getStringId("label_username_or_password_too_long");
	public static final int lblUsernameOrPasswordNotAllowed = ViewUtil
			.getStringId("label_username_or_password_not_allowed");
	public static final int lblInfo = ViewUtil.getStringId("label_info");
	public static final int lblWarning = ViewUtil.getStringId("label_warning");
	public static final int lblError = ViewUtil.getStringId("label_error");
	public static final int lblOK = ViewUtil.getStringId("action_ok");
	public static final int lblPendingTxnSuccessStr = ViewUtil.getStringId("label_pending_transaction_success");
	public static final int lblChoosePaymentMethodForItem = ViewUtil.getStringId("label_choose_payment_method_for_item");
	public static final int lblClose = ViewUtil.getStringId("action_close");
	public static final int lblTopupWallet = ViewUtil.getStringId("action_topup_wallet");
	public static final int lblPurchaseSuccess = ViewUtil.getStringId("label_purchase_success");
	public static final int lblRaltatecLogin = ViewUtil.getStringId("action_raltatec_login");
	public static final int lblWalletBalance = ViewUtil.getStringId("label_wallet_balance");
	public static final int lblRegisterAccount = ViewUtil.getStringId("label_register_mg_account");
	public static final int lblUpdateVerify = ViewUtil.getStringId("label_update_verify");
	public static final int lblUpdate = ViewUtil.getStringId("action_update");
	public static final int lblPoints = ViewUtil.getStringId("label_points");
	public static final int lblLaunchError = ViewUtil.getStringId("mg_topup_external_error");
	public static final int lblRetry = ViewUtil.getStringId("action_retry");
	public static final int lblWelcomeFullname = ViewUtil.getStringId("label_welcome_fullname");
	public static final int lblWelcomeUsername = ViewUtil.getStringId("label_id");
	public static final int lblPlatformAccount = ViewUtil.getStringId("label_my_account");
	public static final int lblNeedTopupVerification = ViewUtil.getStringId("label_need_topup_verification");
	public static final int lblConnectingToGPGS = ViewUtil.getStringId("label_connecting_to_gpgs");
	public static final int lblSigninGPGS = ViewUtil.getStringId("label_signin_gpgs");
	public static final int lblSignoutGPGS = ViewUtil.getStringId("label_signout_gpgs");

	// ============= Error References ============= //

	public static final int msgErrorServer = ViewUtil.getStringId("mg_error_from_server");
	public static final int msgBlankUsernamePassword = ViewUtil.getStringId("mg_blank_username_and_password");
	public static final int msgEmailAlreadyUsed = ViewUtil.getStringId("mg_email_already_used");
	public static final int msgConnectingToRaltatec = ViewUtil.getStringId("mg_connecting_to_raltatec");
	public static final int msgConnecting = ViewUtil.getStringId("mg_connecting");
	public static final int msgWrongUsernameOrPassword = ViewUtil.getStringId("mg_wrong_password");
	public static final int msgUnknownProblem = ViewUtil.getStringId("mg_unknown_problem");
	public static final int msgConnectingToFb = ViewUtil.getStringId("mg_connect_fb");
	public static final int msgConnectingToGoogle = ViewUtil.getStringId("mg_connect_google");
	public static final int msgInvalidToken = ViewUtil.getStringId("mg_invalid_token");
	public static final int msgExpiredToken = ViewUtil.getStringId("mg_expired_token");
	public static final int msgFailAccessServer = ViewUtil.getStringId("mg_fail_access_server");
	public static final int msgNoServerAvailable = ViewUtil.getStringId("mg_no_server_available");
	public static final int msgServerNotSelected = ViewUtil.getStringId("mg_server_not_selected");
	public static final int msgInvalidServerResponse = ViewUtil.getStringId("mg_invalid_server_response");
	public static final int msgTransNotFound = ViewUtil.getStringId("mg_trans_not_found");
	public static final int msgTransCancelled = ViewUtil.getStringId("mg_trans_cancelled");
	public static final int msgFailConnectFb = ViewUtil.getStringId("mg_facebook_connect_fail");
	public static final int msgFailConnectGoogle = ViewUtil.getStringId("mg_google_connect_fail");
	public static final int msgTransInvalid = ViewUtil.getStringId("mg_trans_invalid");
	public static final int msgTransVerifyFail = ViewUtil.getStringId("mg_trans_verification_failed");
	public static final int msgCantExecTrans = ViewUtil.getStringId("mg_cant_exec_trans");
	public static final int msgNoTopupOptions = ViewUtil.getStringId("mg_no_topup_options");
	public static final int msgAppNoOpPerm = ViewUtil.getStringId("mg_app_no_op_perm");
	public static final int msgSmsSent = ViewUtil.getStringId("mg_sms_sent");
	public static final int msgSmsSendFail = ViewUtil.getStringId("mg_sms_send_fail");
	public static final int msgUnrecognizedResponse = ViewUtil.getStringId("mg_unrecognized_response");
	public static final int msgTransProcess = ViewUtil.getStringId("mg_trans_process");
	public static final int msgGetTransIdFailed = ViewUtil.getStringId("mg_get_trans_id_fail");
	public static final int msgMethodNotSupported = ViewUtil.getStringId("mg_method_not_supported");
	public static final int msgLogoutConfirm = ViewUtil.getStringId("mg_logout_confirm");
	public static final int msgReloginConfirm = ViewUtil.getStringId("mg_relogin_confirm");
	public static final int msgGuestTopupConfirm = ViewUtil.getStringId("mg_guest_topup_confirm");
	public static final int msgProcessingPendingTxn = ViewUtil.getStringId("mg_processing_pending_txn");
	public static final int msgUsernameNotExist = ViewUtil.getStringId("mg_username_not_exist");
	public static final int msgWrongCode = ViewUtil.getStringId("mg_wrong_code");
	public static final int msgVoucherHasBeenUsed = ViewUtil.getStringId("mg_voucher_has_been_used");
	public static final int msgVoucherExpired = ViewUtil.getStringId("mg_voucher_expired");
	public static final int msgExceedVoucherVerifyAttempts = ViewUtil.getStringId("mg_exceed_voucher_verify_attempts");
	public static final int msgVoucherHasNotBeenIssued = ViewUtil.getStringId("mg_voucher_has_not_been_issued");
	public static final int msgGamePurchaseFailed = ViewUtil.getStringId("mg_game_purchase_failed");
	public static final int msgCharacterIsNotCreated = ViewUtil.getStringId("mg_character_is_not_created");
	public static final int msgIpRestricted = ViewUtil.getStringId("mg_ip_restricted");
	public static final int msgSystemError = ViewUtil.getStringId("mg_system_error");
	public static final int msgErrorOccurred = ViewUtil.getStringId("mg_error_occurred");
	public static final int msgWrongTxnId = ViewUtil.getStringId("mg_wrong_txn_id");
	public static final int msgDataErrorOccurred = ViewUtil.getStringId("mg_data_error_occurred");
	public static final int msgWrongVoucherCode = ViewUtil.getStringId("mg_wrong_voucher_code");
	public static final int msgAccountNotFound = ViewUtil.getStringId("mg_account_not_found");
	public static final int msgTransactionFailedDefault = ViewUtil.getStringId("mg_transaction_failed_default");
	public static final int msgTopupThankyou = ViewUtil.getStringId("mg_topup_thankyou");
	public static final int msgSendMail = ViewUtil.getStringId("mg_send_mail");
	public static final int msgRetryConnect = ViewUtil.getStringId("mg_retry_connect");
	public static final int msgPasswordChanged = ViewUtil.getStringId("mg_password_changed");
	public static final int msgPlatformCredential = ViewUtil.getStringId("mg_platform_credential");
	public static final int msgWelcomeUsername = ViewUtil.getStringId("mg_welcome_username");
	public static final int msgFbBindFailed = ViewUtil.getStringId("mg_fb_bind_failed");

	// ============= Text Reference Constants ============= //
	public static final int mgEulaLink = ViewUtil.getStringId("mg_eula_link");
	public static final int mgRemoveAccount = ViewUtil.getStringId("mg_remove_account");
	public static final int mgCloseApplication = ViewUtil.getStringId("mg_close_application");
	public static final int mgPermissionsNeeded = ViewUtil.getStringId("mg_permissions_needed");
	public static final int mgRatingMessage = ViewUtil.getStringId("mg_rating_message");
	public static final int mgRatingMessageFinish = ViewUtil.getStringId("mg_rating_message_finish");
	public static final int mgLogoutConfirm = ViewUtil.getStringId("mg_logout_confirm");
	public static final int mgReloginConfirm = ViewUtil.getStringId("mg_relogin_confirm");

	public static final int mgUpdateRequired = ViewUtil.getStringId("mg_update_required");
	public static final int mgUpdateAvailable = ViewUtil.getStringId("mg_update_available");
	public static final int mgCancelUpdateVerifyId = ViewUtil.getStringId("mg_cancel_update_credentials");

	public static final int mgSdkVersionId = ViewUtil.getStringId("mg_sdk_version");
	public static final int mgGameVersionId = ViewUtil.getStringId("mg_game_version");
}
