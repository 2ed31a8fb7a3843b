/*
 * Runs the SDK's sign-in flow as a host activity, and every screen it shows is a dialog fragment.
 * On create it shows the verify dialog in update-credentials mode; otherwise it shows a progress
 * dialog and starts initialization. The initialization, account and saved-credential managers
 * report back through this activity's listener methods. A successful login may first fetch and
 * store a saved credential, then returns RESULT_OK with the last member. Dialogs replace one
 * another through the single mOpenedDialog reference, and each dismiss listener either goes back a
 * step or finishes. mRequestCode, mIsFullScreen, mDoLoginAccount and mAccount decide which branch
 * a callback takes.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpGetRequest;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ServerDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the listener for list clicks, the three managers and the account list
 * adapter, so all of their results arrive here on the same instance.
 */
public class RaltatecWelcomeActivity extends BaseFragmentActivity
        implements AdapterView.OnItemClickListener,
        AccountManagerListener, InitializationManagerListener, SmartlockManagerListener, AccountListAdapter.AccountListAdapterListener {
    /**
     * Used as the log tag and also passed as the screen name when resume is reported to the SDK's
     * event handler.
     */
    private static final String KTag = "RaltatecWelcomeActivity";

    private InitializationManager mInitMgr;
    private AccountManager mAccountMgr;
    private SharedSettingsManager mSharedSettingsMgr;
    private SmartlockManager mSmartlockMgr;

    /**
     * Holds the shared accounts last loaded from SharedSettingsManager. It is reassigned on each
     * load, and the same list is handed to the adapter, which doDeleteAccount shrinks before
     * notifying it.
     */
    private List<SAccount> mAccounts = new ArrayList<SAccount>();
    private AccountListAdapter mAccountAdapterList;
    /**
     * Read from the intent only when extras exist. Without extras it stays 0; with extras but no
     * key it becomes KMgNoneRequestCode. It selects the path in onInitComplete and changes what
     * onFailed and the login dialog's dismiss do.
     */
    private int mRequestCode;
    /**
     * Passed unchanged to WelcomeDialogFragment.newInstance to choose its login options. It stays
     * at KEnableLoginNone unless the intent sets it.
     */
    private int mFlags = 0;
    /**
     * When true, dismissOpenedDialog never removes the welcome dialog, back presses are ignored
     * while it is current, and onResume may reopen it.
     */
    private boolean mIsFullScreen = false;
    /**
     * Gates the welcome dialog reopening in onResume. doAutomaticLogin clears it so a resume
     * during automatic login shows nothing, and finding two or more saved accounts sets it again.
     */
    private boolean mShowFullScreen = true;
    /**
     * Set when automatic login picks the only saved account. In that case the login dialog opened
     * on KErrPermissionDenied exits on back, dismissing it cancels the activity, and onResume
     * stops reopening the welcome dialog.
     */
    private boolean mDoLoginAccount = false;
    /**
     * Remembers the account given to doLoginAccount, so a permission-denied failure can reopen the
     * login dialog prefilled with that account.
     */
    private SAccount mAccount = null;
    /**
     * The dialog this activity currently shows. Open methods compare against it to avoid
     * duplicates, remove it with dismissOpenedDialog, and then point it at the new dialog.
     */
    private DialogFragment mOpenedDialog;

    /**
     * Declared as a Boolean object but only assigned from primitives, so unboxing in the checks
     * below never sees null.
     */
    private Boolean mUpdateCredentialsMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate(savedInstanceState) called");
        super.onCreate(savedInstanceState);
        RaltatecAndroidSdk.getInstance(this).checkPermissions();

        // Both managers created with new get this activity as context and listener, so every
        // manager callback below arrives on this instance; the settings and credential managers
        // come from getInstance.
        mSharedSettingsMgr = SharedSettingsManager.getInstance(this);
        mInitMgr = new InitializationManager(this, this);
        mAccountMgr = new AccountManager(this, this);
        mSmartlockMgr = SmartlockManager.getInstance(this, this);

        // Extract extras
        final Intent receivedIntent = this.getIntent();
        // Missing extras leave the defaults: no full screen, no enabled login flags, and normal
        // (not update-credentials) mode.
        if (receivedIntent != null && receivedIntent.getExtras() != null) {
            mRequestCode = receivedIntent.getIntExtra(Constants.KMgRequestCode, Constants.KMgNoneRequestCode);
            mFlags = receivedIntent.getIntExtra(Constants.KMgLoginEnabledFlags, Constants.KEnableLoginNone);
            mIsFullScreen = receivedIntent.getBooleanExtra(Constants.KMgFullScreenFlags, false);

            mUpdateCredentialsMode = receivedIntent.getBooleanExtra(Constants.KMgUpdateCredentialsMode, false);
            // In update-credentials mode only the verify dialog is shown. The early return skips
            // setContentView and initialization, so onInitComplete never runs for this launch.
            if(mUpdateCredentialsMode) {
                // The explanatory text is only supplied for the top-up guest verification request;
                // any other request code passes an empty message.
                final VerifyDialogFragment verifyDialog = VerifyDialogFragment.newInstance(mRequestCode == Constants.KMgOnTopupVerifyGuestRequestCode ? getString(SdkUtils.lblNeedTopupVerification) : "");
                verifyDialog.setVerifyDialogFragmentClickListener(new VerifyDialogFragment.VerifyDialogFragmentClickListener() {
                    @Override
                    public void onVerifyFacebook() {
                        // Binding success or failure comes back through the account manager's
                        // listener. On failure, onBindFacebookFailed offers registration instead.
                        showConnectingToPlatformDialog(false);
                        mAccountMgr.doBindFacebookAccount();
                    }

                    @Override
                    public void onVerifyEmailAndPassword() {
                        // Because mUpdateCredentialsMode is true here, the registration dialog
                        // submits through doUpdateCredentials rather than a new registration.
                        openRegistrationDialog();
                    }
                });
                verifyDialog.showDialog(getFragmentManager());
                return;
            }
        }
        // Normal launch: show the blank layout and a progress dialog, then start initialization;
        // the result arrives in onInitComplete.
        setContentView(this.mBlankActvityLayoutId);
        showConnectingToPlatformDialog(false);
        mInitMgr.initL();
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
        NLog.d(KTag, "onItemClick() called");
        // A null item shows the unknown-username status dialog instead of attempting any login.
        SAccount selected = (SAccount)aParent.getItemAtPosition(aPosition);
        if(selected == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
        } else {
            // The play-now flag is saved before either branch starts, so it reflects the chosen
            // account by the time the authentication result returns.
            this.mPrefsManager.saveIsLoginFromPlayNow(selected.isPlayNowAccount());
            // Play-now accounts authenticate directly with their stored token. Other accounts open
            // the login dialog for that account, with exit-on-back off.
            if (selected.isPlayNowAccount()) {
                showConnectingToPlatformDialog(false);
                mAccountMgr.doAuthenticatePlayNowToken(selected.getToken());
            } else {
                this.openMGLoginDialog(selected, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        NLog.d(KTag, "onActivityResult: " + aRequestCode + "-" + aResultCode);

        // Every result is forwarded to both managers, credential manager first. Neither call
        // depends on the request code here.
        this.mSmartlockMgr.onActivityResult(aRequestCode, aResultCode, aData);
        mAccountMgr.onActivityResult(aRequestCode, aResultCode, aData);
    }

    @Override
    public void onInitComplete(TError aError, String aMessage) {
        NLog.d(KTag, "onInitComplete - called");
        hideLoadingDialog();
        // Any initialization error stops the flow with a connection-problem status dialog.
        // Otherwise the request code picks the first screen, for example
        // KMgAutomaticLoginRequestCode leads to doAutomaticLogin, and any unmatched code opens the
        // welcome dialog.
        if (aError != TError.KErrNone) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.lblConnectionProblem), true);
        } else if (mRequestCode == Constants.KMgServerSelectionRequestCode) {
            ServerDialogFragment serverDialog = ServerDialogFragment.newInstance();
            serverDialog.showDialog(getFragmentManager());
        } else if (mRequestCode == Constants.KMgUserProfileWebViewRequestCode) {
            openUserProfileWebView();
        } else if (mRequestCode == Constants.KMgSupportWebViewRequestCode) {
            openContactSupportWebView(true);
        } else if (mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
            doAutomaticLogin();
        } else {
            openWelcomeDialog();
        }
    }

    /**
     * Also reused as the retry action from onFailed. A stored platform token is authenticated
     * directly; otherwise saved credentials are requested with the retrieve request code, and the
     * outcome continues in onCredentialRetrieved.
     */
    private void doAutomaticLogin() {
        showConnectingToPlatformDialog(false);
        // Clearing this keeps onResume from pushing the welcome dialog over the automatic attempt,
        // for example when returning from the credential picker.
        mShowFullScreen = false;

        String mgToken = mPrefsManager.loadMgToken();
        // Both a null and an empty token count as missing and fall through to credential
        // retrieval.
        if(mgToken != null && mgToken.length() > 0) {
            NLog.d(KTag, "Authenticate account");
            mAccountMgr.doAuthenticatePlayNowToken(mgToken);
        } else {
            NLog.d(KTag, "retrieveSmartlockCredentials()");
            mSmartlockMgr.retrieveSmartlockCredentials(false, Constants.KMgSmartlockRetrieveRequestCode);
        }
    }

    @Override
    public void onSuccess(TError aError, String aMessage, SMember aMember) {
        NLog.d(KTag, "onSuccess() called");
        if(!mPrefsManager.isFirstOpenApps()) {
            mSmartlockMgr.retrieveSmartlockCredentials(true, Constants.KMgSmartlockStoreRequestCode);
        } else {
            finishWelcomeActivity();
        }
    }

    @Override
    public void onFailed(TError aError, String aMessage) {
        NLog.d(KTag, "onFailed() called. Error: "+aError.Number()+".\n Message: " + aMessage);
        hideLoadingDialog();
        // KErrPermissionDenied reopens the login dialog for mAccount and then still falls through,
        // so the status dialog with the message appears over it.
        if(aError == TError.KErrPermissionDenied) {
            openMGLoginDialog(mAccount, mDoLoginAccount);
        } else if(aError == TError.KErrGeneral) {
            // A general error during automatic login offers a retry whose OK reruns
            // doAutomaticLogin. Outside automatic login, a general error only shows the status
            // dialog below.
            if(mRequestCode == Constants.KMgAutomaticLoginRequestCode) {
                final StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(getString(SdkUtils.msgRetryConnect), false);
                statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
                    @Override
                    public void onOK() {
                        doAutomaticLogin();
                    }
                });
                statusDialog.showDialog(getFragmentManager());
                // Returning here keeps the generic status dialog from stacking on the retry
                // dialog.
                return;
            }
        } else if(aError == TError.KErrAbort || aError == TError.KErrNotFound) {
            NLog.d(KTag, "aError: " + aError + " - KMgSmartlockRetrieveRequestCode");
            openWelcomeDialog();
            return;
        }
        SdkUtils.showStatusDialog(this, aMessage, false);
    }

    @Override
    public void onBindFacebookFailed(TError aError, String aMessage) {
        NLog.d(KTag, "onBindFacebookFailed() called. Error: "+aError.Number()+".\n Message: " + aMessage);

        hideLoadingDialog();
        // For KErrAlreadyExists the server's message is shown; every other error shows the generic
        // bind-failed text. OK then falls back to email registration.
        final StatusDialogFragment statusDialog = StatusDialogFragment.newInstance(aError != TError.KErrAlreadyExists ? getString(SdkUtils.msgFbBindFailed) : aMessage, false);
        statusDialog.setStatusDialogFragmentClickListener(new StatusDialogFragment.StatusDialogFragmentClickListener() {
            @Override
            public void onOK() {
                openRegistrationDialog();
            }
        });
        statusDialog.showDialog(getFragmentManager());
    }

    @Override
    public void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList) {
        hideLoadingDialog();
        openForgetPasswordDialog(aEmail, aSecretQuestionList);
    }

    @Override
    public void onResetSuccess(TError aError, String aMessage) {
        hideLoadingDialog();
        openMGLoginDialog();
        SdkUtils.showStatusDialog(this, aMessage, false);
    }

    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialDeleted() called");
    }

    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
        NLog.d(KTag, "onCredentialRetrieved() called");
        if(aRequestCode == Constants.KMgSmartlockRetrieveRequestCode) {
            if(aError == TError.KErrNone) {
                NLog.d(KTag, "Login with smartlock credentials");
                // The credential's password value is sent as the token for platform
                // authentication, with the saved-credential login source.
                mAccountMgr.doAuthenticatePlatformLogin(aCredential.getPassword(), Constants.KLoginSmartlock);
            } else {
                // With no usable saved credential, the accounts saved in shared settings are the
                // next fallback.
                mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
                if(mAccounts != null && mAccounts.size() > 0) {
                    // With exactly one account the loop runs once and logs in automatically.
                    // mDoLoginAccount marks this so a later failure can cancel instead of
                    // returning to the welcome dialog.
                    if(mAccounts.size() == 1) {
                        NLog.d(KTag, "Automatic Authenticate");
                        mDoLoginAccount = true;
                        for (SAccount account : mAccounts) {
                            doLoginAccount(account);
                        }
                    } else {
                        // Any count of two or more lets the user choose, with full-screen
                        // reopening allowed again.
                        NLog.d(KTag, "Found more than 2 account already registered. Open normal login.");
                        mShowFullScreen = true;
                        openWelcomeDialog();
                    }
                } else {
                    // With no saved accounts and no external storage read permission, a stored
                    // play-now token is tried first. Otherwise a new play-now account is created
                    // automatically.
                    if(!SdkUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
                        String token = mPrefsManager.loadPlayNowToken();
                        if( token != null && token.length() > 0) {
                            NLog.d(KTag, "Play now token available");
                            mAccountMgr.doAuthenticatePlayNowToken(token);
                            return;
                        }
                    }
                    NLog.d(KTag, "Automatic Register Play Now");
                    mAccountMgr.doPlayNowLogin(true);
                }
            }
        } else if(aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            // The id is null when no existing credential was found. The stored entry is labelled
            // with the platform name followed by " Credential" and holds the current platform
            // token.
            String id = null;
            if(aError == TError.KErrNone) {
                id = aCredential.getId();
            }
            mSmartlockMgr.storeSmartlockCredential(id, String.format("%s Credential", ManifestData.getPlatform(this).getName()), mPrefsManager.loadMgToken(), null, null);
        }
    }

    @Override
    public void onCredentialStored(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialStored() called");
        finishWelcomeActivity();
    }

    @Override
    public void onBackPressed() {
        NLog.d(KTag, "onBackPressed() Called");
        // While the full-screen welcome dialog is current, back does nothing, so the user cannot
        // leave without choosing an option.
        if (mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment) {
        } else {
            // In update-credentials mode, back asks for confirmation before abandoning. Otherwise
            // pending manager tasks are cancelled and the activity closes with RESULT_CANCELED.
            if(mUpdateCredentialsMode) {
                confirmAbandonUpdateCredentials();
            } else {
                super.onBackPressed();
                mAccountMgr.cancelAllTask();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void finishWelcomeActivity() {
        // Pending tasks are cancelled first so no late callback reopens a dialog during finish.
        // The result intent carries the last saved member, and the toast greets the last saved
        // full name.
        this.mAccountMgr.cancelAllTask();
        final Intent resultIntent = MgSdkIntentFactory.GetLoginResultIntent(mPrefsManager.loadLastMember());
        setResult(RESULT_OK, resultIntent);
        hideLoadingDialog();
        SdkUtils.showTopToast(this, String.format("Welcome %s", mPrefsManager.loadLastFullname()));
        finish();
    }

    // ==========================================
    // ========     DIALOGS METHOD     ==========
    // ==========================================
    private void dismissOpenedDialog() {
        NLog.d(KTag, "dismissOpenedDialog() called.");
        // Removal uses commitAllowingStateLoss, so it also works when called after the activity
        // state was saved. A full-screen welcome dialog is left in place under the next dialog,
        // and mOpenedDialog is not cleared here because callers reassign it.
        if(mOpenedDialog != null ) {
            NLog.d(KTag, "mIsFullScreen: "+ mIsFullScreen  + ", mOpenedDialog: "+mOpenedDialog.getClass());
            if (!(mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment)) {
                getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
            }
        }
    }

    private void confirmAbandonUpdateCredentials() {
        // OK keeps the user in the verification flow. Cancel finishes the activity without setting
        // a result.
        final ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(getString(SdkUtils.mgCancelUpdateVerifyId));
        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
            @Override
            public void onOK() {
                //do nothing
            }

            @Override
            public void onCancel() {
                RaltatecWelcomeActivity.this.finish();
            }
        });
        confirmDialog.showDialog(getFragmentManager());
    }

    private void openWelcomeDialog() {
        hideLoadingDialog();
        // Nothing happens if the welcome dialog is already the recorded dialog.
        if(!isDialogAlreadyOpened(mOpenedDialog, "WelcomeDialogFragment")) {
            final WelcomeDialogFragment popupDialog = WelcomeDialogFragment.newInstance(mFlags, mIsFullScreen);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every welcome button first resets the play-now flag, so only the play-now
                    // branch can lead to a play-now login.
                    mPrefsManager.saveIsLoginFromPlayNow(false);
                    if(v == popupDialog.getBtnMgLogin()) {
                        openMGLoginDialog();
                    } else if(v == popupDialog.getBtnFbLogin()) {
                        showLoadingDialog(getString(SdkUtils.msgConnectingToFb), true);
                        mAccountMgr.doFBLogin();
                    } else if(v == popupDialog.getBtnGpLogin()) {
                        showLoadingDialog(getString(SdkUtils.msgConnectingToGoogle), true);
                        mAccountMgr.doGPLogin();
                    } else if (v == popupDialog.getBtnPlayNow()) {
                        // Without a stored play-now token, saved accounts are offered first. Only
                        // when the account list cannot be shown does a new play-now login start. A
                        // stored token is authenticated directly.
                        String token = mPrefsManager.loadPlayNowToken();
                        if(token == null || token.isEmpty()) {
                            // openAccountListDialog returns false when no shared accounts exist or
                            // the list is already open.
                            if (!openAccountListDialog(true)) {
                                showConnectingToPlatformDialog(false);
                                if(!SdkUtils.isPermissionGranted(RaltatecWelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
                                    if( token != null && token.length() > 0) {
                                        NLog.d(KTag, "Play now token available");
                                        mAccountMgr.doAuthenticatePlayNowToken(token);
                                        return;
                                    }
                                }
                                mAccountMgr.doPlayNowLogin(false);
                            }
                        } else {
                            showConnectingToPlatformDialog(false);
                            mAccountMgr.doAuthenticatePlayNowToken(token);
                        }
                    } else if(v == popupDialog.getTxtContactSupport()) {
                        openContactSupportWebView(false);
                    }
                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the welcome dialog ends the whole flow as cancelled.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            // The old dialog is removed before mOpenedDialog is reassigned. Reversing the order
            // would make dismissOpenedDialog remove the new dialog instead.
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openMGLoginDialog() {
        openMGLoginDialog(null, false);
    }

    private void openMGLoginDialog(final SAccount aAccount, boolean exitOnBack) {
        if(!isDialogAlreadyOpened(mOpenedDialog, "RaltatecLoginDialogFragment")) {
            // A non-null account shows that account's login. exitOnBack is forwarded to the dialog
            // unchanged.
            final RaltatecLoginDialogFragment popupDialog = RaltatecLoginDialogFragment.newInstance(aAccount, exitOnBack);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == popupDialog.getBtnLogin()) {
                        String uname = popupDialog.getUsername();
                        String pwd = popupDialog.getPassword();
                        // Both fields must be non-empty before any request is sent, even when
                        // logging in from the account list.
                        if (uname.isEmpty() || pwd.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.msgBlankUsernamePassword), false);
                        } else {
                            showConnectingToPlatformDialog(false);
                            // When the dialog came from the account list, the typed values are
                            // ignored and aAccount's stored token and login source are used, so
                            // aAccount must be non-null in that case.
                            if (popupDialog.getFromAccountList()) {
                                mAccountMgr.doAuthenticatePlatformLogin(aAccount.getToken(), aAccount.getLoginSource());
                            } else {
                                mAccountMgr.doLoginPlatform(uname, pwd);
                            }
                        }
                    } else if (v == popupDialog.getBtnLoginRegistration()) {
                        openRegistrationDialog();
                    } else if (v == popupDialog.getBtnAccountList()) {
                        openAccountListDialog(false);
                    } else if (v == popupDialog.getTxtForgotPassword()) {
                        openForgetPasswordDialog();
                    }
                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // During an automatic login with the single saved account, closing the login
                    // dialog cancels the activity. In every other case it returns to the welcome
                    // dialog.
                    if(mRequestCode == Constants.KMgAutomaticLoginRequestCode && mDoLoginAccount) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        openWelcomeDialog();
                    }
                }
            });
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openForgetPasswordDialog() {
        openForgetPasswordDialog(null, null);
    }

    private void openForgetPasswordDialog(final String aEmail, final ArrayList<SSecretQuestion> aQuestionList) {
        // If the forgot-password dialog is already current, it is refreshed in place with the
        // returned email and questions. The cast relies on this check having matched that dialog.
        if(isDialogAlreadyOpened(mOpenedDialog, "ForgotPasswordDialogFragment")) {
            ((ForgotPasswordDialogFragment)mOpenedDialog).refreshView(aEmail, aQuestionList);
        } else {
            final ForgotPasswordDialogFragment popupDialog = ForgotPasswordDialogFragment.newInstance(aEmail, aQuestionList);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == popupDialog.getSubmitButton()) {
                        String email = popupDialog.getEmail();
                        // Checks run in order: empty email, then Patterns.EMAIL_ADDRESS. Only a
                        // passing address triggers the reset request with the selected question id
                        // and answer.
                        if (email.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPleaseEnterAnEmail), false);
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
                        } else {
                            showConnectingToPlatformDialog(false);
                            mAccountMgr.doResetPassword(email, popupDialog.getSecretQuestionId(), popupDialog.getSecretQuestionAnswer());
                        }
                    }
                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // Closing forgot-password always returns to the login dialog.
                    openMGLoginDialog();
                }
            });
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openRegistrationDialog() {
        if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
            // The same form serves new registration and credential update, and the mode is passed
            // in so the dialog can adjust.
            final RegistrationDialogFragment popupDialog = RegistrationDialogFragment.newInstance(mUpdateCredentialsMode);
            popupDialog.setClickHandler(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v == popupDialog.getBtnCompleteRegistration()) {
                        String uname = popupDialog.getUsername();
                        String pwd = popupDialog.getPassword();
                        String pwdConf = popupDialog.getPasswordConf();
                        String email = popupDialog.getEmail();
                        // Validation order: all four fields filled, a valid email, then matching
                        // passwords. For example, "abc" against "abd" gives a non-zero compareTo,
                        // which shows the mismatch message.
                        if (uname.isEmpty() || pwd.isEmpty() || pwdConf.isEmpty() || email.isEmpty()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblAllFieldsRequired), false);
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
                        } else if (pwd.compareTo(pwdConf) != 0) {
                            SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPasswordDoNotMatch), false);
                        } else {
                            showConnectingToPlatformDialog(false);
                            if(mUpdateCredentialsMode) {
                                mAccountMgr.doUpdateCredentials(uname, pwd, email);
                            } else {
                                mAccountMgr.doPlatformRegistration(uname, pwd, email);
                            }
                        }
                    } else if(v == popupDialog.getBtnEula()) {
                        // The EULA link is a format string filled with the platform's domain name.
                        launchWebviewActivity(String.format(getString(SdkUtils.mgEulaLink), RaltatecWelcomeActivity.this.getPlatform().getDomainName()), Constants.KMgWebViewRequestCode, null);
                    }

                }
            });
            popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // In update-credentials mode, closing registration ends the activity with no
                    // result set. Otherwise the flow returns to login.
                    if(mUpdateCredentialsMode) {
                        finish();
                    } else {
                        openMGLoginDialog();
                    }
                }
            });
            dismissOpenedDialog();
            popupDialog.showDialog(getFragmentManager());
            mOpenedDialog = popupDialog;
        }
    }

    private void openUserProfileWebView() {
        // Only proceeds when the check on mOpenedDialog fails. A non-empty platform token is
        // required; without one an invalid-token status dialog is shown instead of the web view.
        if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
            String token = SharedPreferencesManager.getInstance(RaltatecWelcomeActivity.this).loadMgToken();
            if (token != null && token.length() > 0) {
                NLog.d(KTag, "token is available");
                final JHttpGetRequest get = MgSdkRequestFactory.GetUserProfileWebUrl(RaltatecWelcomeActivity.this, getPlatform(), token);
                NLog.d(KTag, "Launching member profile view - url: " + get.Url());
                dismissOpenedDialog();
                // The profile page was reached by request code, so closing it finishes the
                // activity.
                launchWebviewActivity(get.Url(), Constants.KMgWebViewRequestCode, new BaseDialogFragment.MGDialogFragmentListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
            } else {
                NLog.d(KTag, "token is null");
                SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, RaltatecWelcomeActivity.this.getString(SdkUtils.msgInvalidToken), true);
            }
        }
    }

    private void openContactSupportWebView(final boolean aFromActivity) {
        if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
            String token = SharedPreferencesManager.getInstance(RaltatecWelcomeActivity.this).loadMgToken();
            // An empty token is turned into null, so the support URL is built without a token.
            if (token != null && token.length() == 0) {
                token = null;
            }
            final JHttpGetRequest get = MgSdkRequestFactory.GetContactSupportWebUrl(RaltatecWelcomeActivity.this, getPlatform(), token);
            NLog.d(KTag, "Launching support webview - url: " + get.Url());
            dismissOpenedDialog();
            launchWebviewActivity(get.Url(), new BaseDialogFragment.MGDialogFragmentListener() {
                @Override
                public void onDismiss() {
                    // Launched from onInitComplete, closing the page finishes the activity;
                    // launched from the welcome dialog, it returns there.
                    if(aFromActivity) {
                        finish();
                    } else {
                        openWelcomeDialog();
                    }
                }
            });
        }
    }

    /**
     * Reloads shared accounts each time. Returns true only when the list dialog was actually
     * shown, which lets the play-now button fall back to a new play-now login.
     */
    private boolean openAccountListDialog(final boolean aPlayNow) {
        boolean toReturn = false;
        NLog.d(KTag, "Open Account List Dialog");
        if(!isDialogAlreadyOpened(mOpenedDialog, "AccountListDialogFragment")) {
            mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
            if (mAccounts != null && mAccounts.size() > 0) {
                final AccountListDialogFragment popupDialog = AccountListDialogFragment.newInstance(aPlayNow);
                popupDialog.setClickHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == popupDialog.getBtnCreateNewAccount()) {
                            showConnectingToPlatformDialog(false);
                            // Creating a new account here starts a play-now login with true, the
                            // same call used for automatic play-now registration.
                            mAccountMgr.doPlayNowLogin(true);
                        }
                    }
                });
                popupDialog.setListener(new BaseDialogFragment.MGDialogFragmentListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the list returns to whichever screen opened it: the welcome
                        // dialog in play-now mode, otherwise the login dialog.
                        if (aPlayNow) {
                            openWelcomeDialog();
                        } else {
                            openMGLoginDialog(null, false);
                        }
                    }
                });
                // The adapter reports taps back to this activity through doLoginAccount and
                // doDeleteAccount.
                mAccountAdapterList = new AccountListAdapter(this, mAccounts);
                mAccountAdapterList.setAccountListAdapterListener(this);
                popupDialog.setGvAccountListAdapter(mAccountAdapterList);
                dismissOpenedDialog();
                popupDialog.showDialog(getFragmentManager());
                mOpenedDialog = popupDialog;
                toReturn = true;
            }
        }
        return toReturn;
    }

    @Override
    public void doLoginAccount(SAccount account) {
        NLog.d(KTag, "doLoginAccount(SAccount) called");
        // Stored even when null, so a later permission-denied failure reopens the login dialog for
        // this same account.
        mAccount = account;
        if(account == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
        } else {
            this.mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());
            showConnectingToPlatformDialog(false);
            // Play-now accounts authenticate by play-now token; other accounts authenticate
            // through platform login with their token and login source.
            if (account.isPlayNowAccount()) {
                mAccountMgr.doAuthenticatePlayNowToken(account.getToken());
            } else {
                mAccountMgr.doAuthenticatePlatformLogin(account.getToken(), account.getLoginSource());
            }
        }
    }

    @Override
    public void doDeleteAccount(final AccountListAdapter adapter, final SAccount account) {
        NLog.d(KTag, "doDeleteAccount(SAccount) called, mAccounts.size(): "+mAccounts.size());
        if(account == null) {
            SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
        } else {
            final ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(String.format(getString(SdkUtils.mgRemoveAccount), account.getUsername()));
            confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener() {
                @Override
                public void onOK() {
                    // Removed from shared settings and then from the in-memory list before the
                    // adapter refreshes. The list dialog stays open even if no accounts remain.
                    RaltatecWelcomeActivity.this.mSharedSettingsMgr.removeSharedAccount(account);
                    RaltatecWelcomeActivity.this.mAccounts.remove(account);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {
                    //do nothing
                }
            });
            confirmDialog.showDialog(getFragmentManager());
        }
    }

    @Override
    protected void onResume() {
        NLog.d(KTag, "onResume() called");
        super.onResume();
        // Resume is reported to the SDK's event handler on every resume, before any dialog is
        // reopened.
        RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);

        // Reopening applies only in full-screen mode, outside the single-account automatic login,
        // and while mShowFullScreen allows it. openWelcomeDialog's own check prevents duplicates,
        // and the configuration call is made again with the current configuration afterwards.
        if(mIsFullScreen && !mDoLoginAccount) {
            if(mShowFullScreen) {
                NLog.d(KTag, "onResume, isFullScreen: true, trying to re-open the welcome dialog");
                openWelcomeDialog();
                onConfigurationChanged(getResources().getConfiguration());
            }
        }
    }
}
