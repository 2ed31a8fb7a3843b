/*
 * Serves as the one entry point a game activity uses to reach the SDK. A lazily created singleton
 * holds the current activity, the stored session token and an analytics wrapper. Most of its
 * methods build intents that launch the SDK's welcome, top-up and user-center activities, or show
 * confirmation and rating dialogs on that activity. Results of launched activities come back to
 * the host activity under the request codes passed to startActivityForResult, and static helpers
 * turn a result intent into a member or server object. Session facts such as the last user, login
 * source and server live in the shared-preferences manager, which logout, server selection and the
 * analytics user attributes all read. getInstance must succeed with a non-null activity before
 * other methods are used, since nearly all of them dereference the stored activity.
 */
package id.co.raltatec.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import id.co.raltatec.android.analytics.EventLogger;
import id.co.raltatec.android.analytics.EventLoggerFactory;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManager;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;
import id.co.raltatec.android.sdk.ui.listener.MgUIListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the HTTP task listener so it can own the task manager that sends the server-selection
 * request.
 */
public class RaltatecAndroidSdk implements MHttpTaskManagerListener
{
    private static final String KTag = "RaltatecAndroidSdk";
    
    /**
     * Process-wide instance; set back to null whenever init throws, so the next getInstance call
     * builds a fresh object.
     */
    private static RaltatecAndroidSdk mInstance = null;
    /**
     * Activity from the most recent successful getInstance call. Every intent, dialog and
     * preferences lookup uses it, so it changes whenever a different activity calls getInstance.
     */
    private Activity mActivity = null;
    /**
     * Created only on the first init and kept afterwards, even when later calls pass another
     * activity.
     */
    private Events mEvents = null;
    /**
     * Sends the server-selection request from setServerInfo; this object receives its callbacks.
     */
    private JHttpTaskManager mHttpTask = null;
    /**
     * Session token reloaded from preferences on every init; setServerInfo sends its request only
     * when this is non-null.
     */
    private String mToken = null;
    /**
     * Set by full-screen and automatic login and read by notifyUIReady. Each such login call
     * replaces it, including with null.
     */
    private MgUIListener mMgUIListener = null;

    /**
     * Wrapper that forwards analytics calls to one logger, adding the stored application context
     * for the calls that need one.
     */
    public class Events
    {
        private EventLogger mEventLogger;
        private Context mContext;

        /**
         * Stores the application context, which outlives any single activity, while the logger
         * itself is built from the context passed in.
         */
        public Events(Context context) {
            NLog.d("Events", "Events(Context context) called");
            mContext = context.getApplicationContext();
            mEventLogger = EventLoggerFactory.newLogger(context);
            mEventLogger.setUseDefaultCategoryName();
        }

        /**
         * Copies the last user id, name, email, login source and server id from preferences, plus
         * the product id from the manifest, into one bundle for the logger. Call it again after
         * those values change, as setServerInfo does, because the logger only gets what was
         * current at the time of the call.
         */
        public void setUserAttributes() {
            NLog.d("Events", "setUserAttributes() Called");
            SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mContext);
            Bundle userAttributesBundle = new Bundle();
            userAttributesBundle.putString(UserAttributes.USER_ID.toString(), prefs.loadLastUserId());
            userAttributesBundle.putString(UserAttributes.USER_NAME.toString(), prefs.loadLastUsername());
            userAttributesBundle.putString(UserAttributes.USER_EMAIL.toString(), prefs.loadLastEmail());
            userAttributesBundle.putString(UserAttributes.PRODUCT_ID.toString(), ManifestData.getProductId(mContext));
            userAttributesBundle.putString(UserAttributes.LOGIN_FROM.toString(), prefs.loadLoginSource());
            userAttributesBundle.putString(UserAttributes.GAME_SERVER.toString(), prefs.loadLastServerId());
            mEventLogger.setUserAttributes(mContext, userAttributesBundle);
        }

        /**
         * Each logEvent overload passes its name, optional sum value and optional parameters
         * straight to the logger with the stored application context.
         */
        public void logEvent(TEvent eventName) {
            mEventLogger.log(mContext, eventName);
        }

        public void logEvent(String eventName) {
            mEventLogger.log(mContext, eventName);
        }

        public void logEvent(TEvent eventName, double valueToSum) {
            mEventLogger.log(mContext, eventName, valueToSum);
        }

        public void logEvent(String eventName, double valueToSum) {
            mEventLogger.log(mContext, eventName, valueToSum);
        }

        public void logEvent(TEvent eventName, Bundle parameters) {
            mEventLogger.log(mContext, eventName, parameters);
        }

        public void logEvent(String eventName, Bundle parameters) {
            mEventLogger.log(mContext, eventName, parameters);
        }

        public void logEvent(TEvent eventName, double valueToSum, Bundle parameters) {
            mEventLogger.log(mContext, eventName, valueToSum, parameters);
        }

        public void logEvent(String eventName, double valueToSum, Bundle parameters) {
            mEventLogger.log(mContext, eventName, valueToSum, parameters);
        }

        /**
         * The lifecycle forwards from here on use the context given by the caller rather than the
         * stored one; onDestroy and onBackPressed do not pass it on at all.
         */
        public void onActivateApp(Context context) {
            mEventLogger.activate(context);
        }

        public void onDeactivateApp(Context context) {
            mEventLogger.deactivate(context);
        }

        public void onStart(Context context) {
            mEventLogger.onStart(context);
        }

        public void onStop(Context context) {
            mEventLogger.onStop(context);
        }

        public void onDestroy(Context context) {
            mEventLogger.onDestroy();
        }

        public void onResume(Context context, String source) {
            mEventLogger.onResume(context, source);
        }

        public void onPause(Context context) {
            mEventLogger.onPause(context);
        }

        public void onBackPressed(Context context) {
            mEventLogger.onBackPressed();
        }

        public void onSaveInstanceState(Context context, Bundle sourceBundle) {
            mEventLogger.onSaveInstanceState(context, sourceBundle);
        }

        public void onRestoreInstanceState(Context context, Bundle savedState) {
            mEventLogger.onRestoreInstanceState(context, savedState);
        }

        public void onNewIntent(Context context, Intent data) {
            mEventLogger.onNewIntent(context, data);
        }

        public void onSocialLogin(String authId, String method, String customId) {
            mEventLogger.logSocialLogin(mContext, authId, method, customId);
        }

        public void onConsumeCredits(String authId, String method, int customId, double xpAmount) {
            mEventLogger.logConsumeCredits(mContext, authId, method, customId, xpAmount);
        }

        public void onCharacterCreation(String characterName) {
            mEventLogger.logCharacterCreation(mContext, characterName);
        }

        public void onCompleteTutorial(String characterClass, boolean success) {
            mEventLogger.logCompleteTutorial(mContext, characterClass, success);
        }

        public void onPurchaseItem(String itemId, String itemType, int quantity, double amount, String currencyCode) {
            mEventLogger.logPurchase(mContext, itemId, itemType, quantity, amount, currencyCode);
        }

        public void onUseItem(String itemId, String itemType, int quantity) {
            mEventLogger.logUseItem(mContext, itemId, itemType, quantity);
        }

        /**
         * Reads the server id from preferences at call time, so the event carries whatever
         * setServerInfo saved last.
         */
        public void onAchieveLevel(int totalNewExperience) {
            String sCurrentServer = SharedPreferencesManager.getInstance(mContext).loadLastServerId();
            mEventLogger.logAchieveLevel(mContext, totalNewExperience, sCurrentServer);
        }

        public void onUnlockAchievement(String achievementName, String achievementLevel, String gameClass) {
            mEventLogger.logUnlockAchievement(mContext, achievementName, achievementLevel, gameClass);
        }

        public void onRewarded(double amount, String reason) {
            mEventLogger.logRewarded(mContext, amount, reason);
        }

        /**
         * Logs a top-up as a purchase with fixed item id and type strings, with the cent amount in
         * the quantity position.
         */
        public void onTopup(int iAmountInCent, double amount, String currencyCode) {
            mEventLogger.logPurchase(mContext, "1", "gamecredits", iAmountInCent, amount, currencyCode);
        }

        public void onLogin(String authId, String loginSource, String serverId) {
            mEventLogger.logLogin(mContext, authId, loginSource, serverId);
        }

        public void onLogout(String authId, String loginMethod) {
            mEventLogger.logLogout(mContext, authId, loginMethod);
        }

        public void onRegistration(String memberId) {
            mEventLogger.logCompleteRegistration(mContext, memberId);
        }
   
        public void onInvite(String inviterId, String invitedMemberId, String medium) {
            mEventLogger.logInvite(mContext, inviterId, invitedMemberId, medium);
        }
   
        public void onBook(String bookerId, String bookedMemberId, double bookedPoints, String bookedItemCategory) {
        mEventLogger.logBook(mContext, bookerId, bookedMemberId, bookedPoints, bookedItemCategory);
        }
   
        public void onEngage(String inviterId, String invitedMemberId, String subject) {
        mEventLogger.logEngage(mContext, inviterId, invitedMemberId, subject);
        }
   
        public void onReengage(String inviterId, String invitedMemberId, String subject) {
        mEventLogger.logReengage(mContext, inviterId, invitedMemberId, subject);
        }

        public void onDisplay(String contents[], String contentType, String location) {
            mEventLogger.logDisplay(mContext, contents, contentType, location);
        }

        public void onNavigate(String location) {
            mEventLogger.logNavigate(mContext, location);
        }

        public void onSelect(String contents[], String contentType) {
            mEventLogger.logSelect(mContext, contents, contentType);
        }

        public void onRate(float ratePoint) {
            mEventLogger.logRate(mContext, ratePoint);
        }

        public void onMissionStart(String memberId, String missionId) {
            mEventLogger.logMissionStart(mContext, memberId, missionId);
        }

        public void onMissionComplete(String memberId, String missionId, boolean allSucceeded, double score, String maxScore, String remark) {
            mEventLogger.logMissionComplete(mContext, memberId, missionId, allSucceeded, score, maxScore, remark);
        }

    }

    /**
     * Private so that instances come only from getInstance; the task manager is built with this
     * object as its listener.
     */
    private RaltatecAndroidSdk()
    {
        mHttpTask = new JHttpTaskManager(2, this);
    }

    /**
     * Throws on a null activity, which getInstance catches by clearing the singleton. The token is
     * reloaded on every call, so a token saved during a login becomes visible here the next time
     * getInstance runs.
     */
    private void init(Activity aActivity)
    {
        if (aActivity == null)
        {
            throw new NullPointerException("Activity is not ready.");
        }

        this.mActivity = aActivity;

        if (mEvents == null) {
            mEvents = new Events(aActivity);
        }

        mToken = SharedPreferencesManager.getInstance(mActivity).loadMgToken();
    }

    /**
     * Returns the wrapper built by the first init, shared by every later activity.
     */
    public
    Events events() {
        return this.mEvents;
    }
    
    /**
     * Returns the activity stored by the latest getInstance call, not an application context.
     */
    public Activity getContext()
    {
     return mActivity;
    }

    /**
     * Returns null when the activity is null or init throws; otherwise it stores the activity on
     * the shared instance and returns that instance. For example, a first call with a valid
     * activity creates the instance, turns logging on unless the manifest flag IS_LIVE is true,
     * and runs init. A later call from another activity only re-runs init, so every method then
     * acts on the newer activity.
     */
    public static RaltatecAndroidSdk getInstance(Activity aActivity)
    {
        RaltatecAndroidSdk sdk = null;
        if (aActivity != null)
        {
            if (mInstance == null)
            {
                mInstance = new RaltatecAndroidSdk();
                // Logging is turned on when IS_LIVE is absent or false, false being the default.
                if (!ManifestReader.getBoolean(aActivity, "IS_LIVE", false)) {
                    NLog.turnLogOn();
                }
                try
                {
                    // Logged at error level before init runs, so this line appears even when init
                    // then fails.
                    NLog.e(KTag, "success to initialize RaltaTec SDK.");
                    mInstance.init(aActivity);
                    
                }
                catch (Exception e)
                {
                    NLog.e(KTag, "Failed to initialize RaltaTec SDK.", e);
                    // Clearing the instance makes the caller get null and makes the next call
                    // start over with a new object.
                    mInstance = null;
                }
                sdk = mInstance;
            }
            else
            {
                try
                {
                    mInstance.init(aActivity);
                }
                catch (Exception e)
                {
                    // A failure on a later call discards the existing instance too, together with
                    // its analytics wrapper.
                    mInstance = null;
                }
                sdk = mInstance;
            }
        }
        return sdk;
    }

    public void checkPermissions()
    {
        checkPermissions(null);
    }

    /**
     * Acts only on API 23 and later, where dangerous permissions are granted at run time. External
     * storage write and read always come first in the list, followed by any caller-supplied
     * permissions, duplicates included.
     */
    public void checkPermissions(List<String> aPermissions)
    {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            List<String> listPermissionsNeeded = new ArrayList<String>();
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (aPermissions != null)
            {
                listPermissionsNeeded.addAll(aPermissions);
            }

            String[] permissions = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
            // Stops at the first permission not yet granted and asks for the whole list in one
            // request, so granted ones are part of it too. The answer reaches the host activity
            // under KMgPermissionsRequestCode, which is what onRequestPermissionsResult below
            // expects.
            for (String permission : permissions)
            {
                int permissionGranted = PermissionChecker.checkSelfPermission(mActivity, permission);
                if (permissionGranted != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(mActivity, permissions, Constants.KMgPermissionsRequestCode);
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when the request code matches and no entry in grantResults is denied; an
     * empty grantResults also gives true. On the first denial it can show a dialog, then returns
     * false without checking the rest.
     */
    public boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, boolean aOpenInfoDialog)
    {
        if (requestCode == Constants.KMgPermissionsRequestCode)
        {
            for (int i = 0; i < grantResults.length; i++)
            {
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_DENIED)
                {
                    if (aOpenInfoDialog)
                    {
                        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(mActivity.getString(SdkUtils.mgPermissionsNeeded));
                        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener()
                        {
                            @Override
                            public void onOK()
                            {
                                SdkUtils.openApplicationDetails(mActivity);
                            }

                            @Override
                            public void onCancel()
                            {
                                // Cancelling closes the host activity, so a denied permission with
                                // the dialog shown ends that screen.
                                mActivity.finish();
                            }
                        });
                        confirmDialog.showDialog(mActivity.getFragmentManager());
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Dialog-style login with the default flags value; the result returns under
     * KMgLoginRequestCode.
     */
    public void login()
    {
        login(Constants.KMgLoginRequestCode, 11, false);
    }

    public void login(int aLoginFlags)
    {
        login(Constants.KMgLoginRequestCode, aLoginFlags, false);
    }

    public void fullScreenLogin()
    {
        fullScreenLogin(null);
    }

    public void fullScreenLogin(MgUIListener aMgUIListener)
    {
        fullScreenLogin(11, aMgUIListener);
    }

    public void fullScreenLogin(int aLoginFlags)
    {
        fullScreenLogin(aLoginFlags, null);
    }

    /**
     * Stores the listener before launching so that a later notifyUIReady can reach it; passing
     * null clears an earlier listener.
     */
    public void fullScreenLogin(int aLoginFlags, MgUIListener aMgUIListener)
    {
        mMgUIListener = aMgUIListener;
        login(Constants.KMgLoginRequestCode, aLoginFlags, true);
    }

    /**
     * Puts KMgAutomaticLoginRequestCode in the request-code extra but starts the activity with
     * KMgLoginRequestCode. The host therefore sees the same result code as an ordinary login while
     * the extra differs.
     */
    public void automaticLogin(int loginFlags, boolean isFullcreen, MgUIListener listener) {
        NLog.d(KTag, "automaticLogin() Called. isFullScreen:" + isFullcreen);
        Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class );
        mMgUIListener = listener;
        intent.putExtra(Constants.KMgLoginEnabledFlags, loginFlags);
        intent.putExtra(Constants.KMgRequestCode, Constants.KMgAutomaticLoginRequestCode);
        intent.putExtra(Constants.KMgFullScreenFlags, isFullcreen);
        mActivity.startActivityForResult(intent, Constants.KMgLoginRequestCode);
    }

    public void automaticLogin(boolean isFullcreen, MgUIListener listener) {
        automaticLogin(11, isFullcreen, listener );
    }

    /**
     * Does nothing when no listener was registered by a full-screen or automatic login.
     */
    public void notifyUIReady(Constants.UIType uiType) {
        if (mMgUIListener != null)
            mMgUIListener.onReady(uiType);
    }

    /**
     * The request code is sent both as the request code extra and to startActivityForResult, so
     * the result comes back under the same number.
     */
    private void login(int aRequestCode, int aLoginFlag, boolean isFullScreen)
    {
        NLog.d(KTag, "login() Called. isFullScreen:" + isFullScreen);
        // Every login path except automatic login ends here, including switchAccount with its own
        // request code.
        Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
        intent.putExtra(Constants.KMgLoginEnabledFlags, aLoginFlag);
        intent.putExtra(Constants.KMgRequestCode, aRequestCode);
        intent.putExtra(Constants.KMgFullScreenFlags, isFullScreen);
        mActivity.startActivityForResult(intent, aRequestCode);
    }

    /**
     * Starts authentication at once and returns the manager so the caller can keep a reference;
     * the outcome goes to the listener handed to the manager.
     */
    public AuthenticationManager authenticate(AuthenticationManagerListener aListener)
    {
        AuthenticationManager am = new AuthenticationManager(mActivity, aListener);
        am.authenticateForLogin();
        return am;
    }

    /**
     * Starts the update check at once and returns the manager, which was given the listener.
     */
    public UpdateManager checkForUpdate(UpdateManagerListener aListener)
    {
        NLog.d(KTag, "checkForUpdate() Called");
        UpdateManager um = new UpdateManager(mActivity, aListener);
        um.checkForUpdateL();
        return um;
    }

    /**
     * Rebuilds a member from the extras of a login result. A missing id becomes -1, the booleans
     * default to false and the balance to 0, while missing strings stay null. A null intent
     * returns null. The login source goes into the constructor and is then set again from the same
     * extra.
     */
    public static SMember IntentToMember(Intent data)
    {
        SMember member;
        if (data != null)
        {
            member = new SMember(data.getLongExtra("id.co.raltatec.android.sdk.member.id",
                    -1),
                    data.getStringExtra("id.co.raltatec.android.sdk.member.username"),
                    data.getStringExtra("id.co.raltatec.android.sdk.member.fullname"),
                    data.getStringExtra("id.co.raltatec.android.sdk.member.mg_token"),
                    data.getBooleanExtra("id.co.raltatec.android.sdk.member.vip",
                            false),
                    data.getStringExtra("id.co.raltatec.android.sdk.member.email"),
                    data.getBooleanExtra("id.co.raltatec.android.sdk.member.temporary_guest", false),
                    data.getStringExtra("id.co.raltatec.android.sdk.member.login_source"),
                    data.getIntExtra("id.co.raltatec.android.sdk.wallet.balance", 0),
                    data.getStringExtra("id.co.raltatec.android.sdk.member.image_url"));

            member.setLoginSource(data.getStringExtra("id.co.raltatec.android.sdk.member.login_source"));
        }
        else
        {
            member = null;
        }
        return member;
    }

    /**
     * Returns the parcelable server stored under the selected-server extra, or null when the
     * intent or that extra is absent.
     */
    public static SGameServer IntentToServer(Intent data)
    {
        NLog.d(KTag, "IntentToServer() Called");
        SGameServer server;
        if (data != null)
        {
            server = data.getParcelableExtra("id.co.raltatec.android.sdk.server.selected");
        }
        else
        {
            server = null;
        }
        return server;
    }

    /**
     * The only display method here that waits for a result, under KMgServerSelectionRequestCode.
     * The profile, support and user-center screens use startActivity, so their request codes
     * travel only as extras.
     */
    public void displayServerList()
    {
        NLog.d(KTag, "displayServerList() Called");
        Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
        intent.putExtra(Constants.KMgRequestCode, Constants.KMgServerSelectionRequestCode);
        mActivity.startActivityForResult(intent, Constants.KMgServerSelectionRequestCode);
    }

    public void displayUserProfile()
    {
        NLog.d(KTag, "displayUserProfile() Called");
        Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
        intent.putExtra(Constants.KMgRequestCode, Constants.KMgUserProfileWebViewRequestCode);
        mActivity.startActivity(intent);
    }

    public void displayContactSupport()
    {
        NLog.d(KTag, "displayContactSupport() Called");
        Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
        intent.putExtra(Constants.KMgRequestCode, Constants.KMgSupportWebViewRequestCode);
        mActivity.startActivity(intent);
    }

    /**
     * Reads the user id and login source before logoutUser runs, so the logout event carries the
     * values from before the session was cleared. No dialog is shown; logout and switchAccount
     * call this only after the user confirms.
     */
    public void silentLogout() {
        NLog.d(KTag, "silentLogout() Called");
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String sLastUserId = mngr.loadLastUserId();
        String sLoginSource = mngr.loadLoginSource();
        mngr.logoutUser();
        this.events().onLogout(sLastUserId, sLoginSource);
    }
    
    /**
     * Returns the server record last saved to preferences, for example by setServerInfo.
     */
    public SGameServer getLastServerInfo()
    {
     NLog.d(KTag, "getLastServerInfo() Called");
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mActivity);
       return prefs.loadLastServer();
    }
    
    /**
     * Identical to setServerInfo.
     */
    public void loginToServer(long aServerId)
    {
     setServerInfo(aServerId);
    }
    
    /**
     * Saves a server record built from the given id and fixed values for its other fields. It then
     * sends the selection request when a token is loaded, refreshes the analytics user attributes
     * and logs a login event. Example: with login source equal to KLoginPlatform and server 5, it
     * logs onLogin(lastUserId, source, "5"); any source other than platform or play-now logs
     * onSocialLogin instead.
     */
    public void setServerInfo(long aServerId)
    {
      NLog.d(KTag, "setServerInfo() Called; serverId="+aServerId);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mActivity);
        SGameServer oServerInfo = new SGameServer(-2L, aServerId, -1, "", false, "localhost", -1);
        prefs.saveLastServer(oServerInfo);
        
        // Without a token the record is still saved and analytics still run, but no request is
        // sent.
        if (mToken != null) {
            // Queues the request under index 1 of the task manager and then starts it.
            mHttpTask.SetPckg(
                    1,
                    MgSdkRequestFactory.GetServerSelectionRequestPckg(
                            mActivity.getApplicationContext(),
                            aServerId,
                            mToken));
            mHttpTask.Execute();
        }

        NLog.d(KTag, "setting attributes to analytics");
        // Goes through getInstance, which re-runs init on the current activity and reloads the
        // token, before the attributes are read.
        getInstance(mActivity).events().setUserAttributes();
        // The comparison ignores case; platform and play-now sources count as direct logins.
        if (prefs.loadLoginSource().equalsIgnoreCase(Constants.KLoginPlatform) ||
            prefs.loadLoginSource().equalsIgnoreCase(Constants.KLoginPlayNow)) {
            events().onLogin(prefs.loadLastUserId(),
                    prefs.loadLoginSource(),
                    String.valueOf(aServerId));
        } else {
            events().onSocialLogin(prefs.loadLastUserId(),
                    prefs.loadLoginSource(),
                    String.valueOf(aServerId));
        }
    }
    


    @Override
    public void OnProgress(JHttpTaskManager mngr, int index, double percentage)
    {

    }

    @Override
    public void OnCancelled(JHttpTaskManager mngr, int index)
    {

    }

    @Override
    public void OnComplete(JHttpTaskManager mngr, int index, JHttpResponse response)
    {
    }



    /**
     * Gets true after a confirmed logout and false when the user cancels.
     */
    public interface ILogoutListener {
        void onLogoutResult(boolean success);
    }

    /**
     * Shows a confirmation dialog and returns at once. Logout happens only in the OK handler, so
     * the session is still active when this method returns.
     */
    public void logout(final ILogoutListener listener)
    {
        NLog.d(KTag, "logout() Called");
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(mActivity.getString(SdkUtils.mgLogoutConfirm));
        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener()
        {
            @Override
            public void onOK()
            {
                silentLogout();
                if (listener != null) {
                    listener.onLogoutResult( true );
                }
            }

            @Override
            public void onCancel()
            {
                if (listener != null) {
                    listener.onLogoutResult( false );
                }
            }
        });
        confirmDialog.showDialog(mActivity.getFragmentManager());
    }
    
    /**
     * Uses the default flags value and the dialog-style login.
     */
    public void switchAccount() 
    {
        this.switchAccount( 11,
                false );
    }

    /**
     * Logs out only after the user confirms, then starts login with request code 4 and the given flags.
     */
    public void switchAccount( final int aLoginFlags, final boolean isFullScreen )
    {
        NLog.d(KTag, "switchAccount() Called");
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(mActivity.getString(SdkUtils.mgReloginConfirm));
        confirmDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragment.ConfirmDialogFragmentClickListener()
        {
            @Override
            public void onOK()
            {
                silentLogout();
                // The session is cleared and the logout event logged before the welcome activity
                // is launched.
                login(Constants.KMgSwitchAccountRequestCode, aLoginFlags, isFullScreen);
            }

            @Override
            public void onCancel()
            {
                // do nothing
            }
        });
        confirmDialog.showDialog(mActivity.getFragmentManager());
    }

    public void purchase(int aPlayerLevel)
    {
        purchase(aPlayerLevel, null);
    }

    public void purchase(int aPlayerLevel, String aOtherParam){
        purchase(aPlayerLevel, null, 0, aOtherParam);
    }
    public void purchase(int aPlayerLevel, String aSku, int aPointAmount)
    {
        purchase(aPlayerLevel, aSku, aPointAmount, null);
    }

    /**
     * Every purchase overload ends here. A null SKU, a point amount of zero or less, and a null
     * extra parameter are each left out of the intent.
     */
    public void purchase(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam)
    {
        openTopupView( aPlayerLevel, aSku, aPointAmount, aOtherParam );
    }
    
    /**
     * Works out which payment channels the top-up screen may offer and passes them as a flag set.
     * Example: with Google Wallet enabled in the manifest, Play services available, openLevel 10
     * and player level 12, both the Google Wallet and KEnableTopupMGWallet flags are set. At
     * player level 5 only the Google Wallet flag is set. With openLevel -1 the second flag is
     * never added while Google Wallet is on.
     */
    private void openTopupView(int aPlayerLevel, String aSku, int aPointAmount, String aOtherParam)
    {
        NLog.d(KTag, "openTopupView() Called; aPlayerLevel=" + aPlayerLevel + ", SKU=" + aSku + ", amount=" + aPointAmount + ", otherParam=" + aOtherParam);
        int openLevel = ManifestData.getTopupChannelLevel(mActivity);
        // Uses the non-short-circuit &, so Play services availability is queried even when the
        // manifest switch is off.
        boolean bGoogleWalletEnable = ManifestData.getEnableGoogleWallet(mActivity) &
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
        // Without Google Wallet the Raltatec wallet is always offered; otherwise only from the configured level on
        boolean bDirectTopup = !bGoogleWalletEnable || (openLevel >= 0 && aPlayerLevel >= openLevel);
        // Starts from the Google Wallet flag or no flag, then ORs in KEnableTopupMGWallet when
        // direct top-up is allowed.
        int channelFlags = bGoogleWalletEnable ? Constants.KEnableTopupGoogleWallet : Constants.KEnableTopupNone;
        if (bDirectTopup)
            channelFlags |= Constants.KEnableTopupMGWallet;
        Intent intent = new Intent(mActivity, RaltatecTopupActivity.class);
        intent.putExtra(Constants.KMgPaymentChannels, channelFlags);
        if (aSku != null) {
            intent.putExtra(Constants.KMgTopupSku, aSku);
        }
        if (aPointAmount > 0) {
            intent.putExtra(Constants.KMgTopupPointAmount, aPointAmount);
        }
        if (aOtherParam != null) {
            intent.putExtra( Constants.KMgTopupOtherParam, aOtherParam );
        }
        // A level of zero or less is not sent, so the intent has no level extra at all.
        if (aPlayerLevel > 0) {
            intent.putExtra(Constants.KMgCharLevel, aPlayerLevel);
        }
        // The result returns to the host activity under KMgTopupRequestCode.
        mActivity.startActivityForResult(intent, Constants.KMgTopupRequestCode);
    }

    /**
     * True only for a stored username with the temporary-guest flag set; no stored username gives
     * false.
     */
    public boolean isGuestAccount()
    {
        NLog.d(KTag, "isGuestAccount() Called");
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();
        return username != null && bIsGuest;
    }

    /**
     * Opens the welcome activity in credential-update mode only for a logged-in guest, and returns
     * whether it did. A verified account or no stored username returns false without any UI. A
     * launched screen reports back under the given request code.
     */
    private boolean verifyGuestAccount(int aRequestCode)
    {
        NLog.d(KTag, "verifyGuestAccount() Called; requestCode=" + aRequestCode);
        SharedPreferencesManager mngr = SharedPreferencesManager.getInstance(mActivity);
        String username = mngr.loadLastUsername();
        boolean bIsGuest = mngr.loadIsTemporaryGuest();
        boolean result = false;
        if (username != null)
        {
            if (bIsGuest)
            {
                NLog.d(KTag, String.format("The user account %s is a guest account, will verify.", username));
                Intent intent = new Intent(mActivity, RaltatecWelcomeActivity.class);
                intent.putExtra(Constants.KMgUpdateCredentialsMode, true);
                intent.putExtra(Constants.KMgRequestCode, aRequestCode);
                mActivity.startActivityForResult(intent, aRequestCode);
                result = true;
            }
            else
            {
                NLog.d(KTag, String.format("The user account %s is already verified.", username));
            }
        }
        else
        {
            NLog.d(KTag, "The user is not logged in, exiting account verification.");
        }
        return result;
    }
    public boolean verifyGuestAccount()
    {
        return verifyGuestAccount(Constants.KMgVerifyGuestAccountRequestCode);
    }

    public void openInterstitialAds(String aPlacement)
    {
        NLog.d(KTag, "openInterstitialAds() Called; placement=" + aPlacement);
    }

    public int getVersionCode()
    {
        NLog.d(KTag, "getVersionCode() Called");
        return MgSdkRequestFactory.getVersionCode();
    }

    public String getVersionName()
    {
        NLog.d(KTag, "getVersionName() Called");
        return MgSdkRequestFactory.getVersionName();
    }
    
    public void openRatingDialog() {
        // Passes level 1, so the level check passes only when the manifest opening level is 1 or
        // less.
        this.openRatingDialog( 1 );
    }
    
    /**
     * Shows the rating dialog only when the user has not rated yet, the level has reached the
     * manifest opening level and the stored login counter has reached the manifest login
     * threshold. Example: with opening level 5, threshold 3, level 6 and counter 3 it opens; with
     * counter 2 it does not.
     */
    public void openRatingDialog( int level ) {
        NLog.d( KTag, "openRatingDialog(level) Called" );
        final SharedPreferencesManager mngr = SharedPreferencesManager.getInstance( mActivity );
        boolean isAlreadyRated = mngr.hasGivenRating();
        final int iLoginRatingCounter = mngr.loadLoginRatingCounter();
        int iOpenLevel = ManifestData.getOpenRatingLevel( mActivity );
    	int iOpenLogin = ManifestData.getOpenRatingLogin( mActivity );
    	
    	final int minRating = ManifestData.getMinimumRatingForGoogle( mActivity );
    	
        NLog.d( KTag, "level: " + level + "\n minRating: " + minRating + "\n hasGivenRating: " + isAlreadyRated + "\n loginCounter: " + iLoginRatingCounter + "\n levelToOpen: " + iOpenLevel + "\n loginToOpen: " + iOpenLogin );
    	
    	boolean needToOpen = ( !isAlreadyRated ) && (iOpenLevel <= level) && (iOpenLogin <= iLoginRatingCounter);
    	
    	if(needToOpen) {
            RatingDialogFragment rdf = RatingDialogFragment.newInstance(mActivity.getString(SdkUtils.mgRatingMessage));
            rdf.setRatingDialogFragmentListener(new RatingDialogFragment.RatingDialogFragmentListener(){
				@Override
				public void onSubmit(float rating) {
					mngr.saveRating( rating );
					if(rating >= minRating) {
	                    final String appPackageName = mActivity.getPackageName();
	                    try {
	                    	// Tries the market scheme first and falls back to the web store page
	                    	// when no activity handles that intent.
	                    	mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	                    } catch (ActivityNotFoundException anfe) {
	                    	mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));                    
	                    }
					}
					events().onRate(rating);
					
                    String emailAddress = ManifestData.getPlatform(mActivity).getSupportEmailAddress();
					SdkUtils.showStatusDialog(mActivity, mActivity.getString( SdkUtils.mgRatingMessageFinish ) + emailAddress, false);
				}

				@Override
				public void onCancel() {
					// Cancelling resets the login counter to zero, so the dialog stays closed
					// until the counter again reaches the login threshold.
					mngr.saveLoginRatingCounter( 0 );
				}});
            rdf.showDialog(mActivity.getFragmentManager());
        }

    }
    
    public void openAbout() {
        NLog.d( KTag, "openAbout() Called" );
        AboutDialogFragment adf = AboutDialogFragment.newInstance(mActivity.getString(SdkUtils.mgRatingMessage));
        adf.showDialog( mActivity.getFragmentManager() );
    }

    /**
     * Opens the user center only when a non-empty token is stored; otherwise it logs an error and
     * shows nothing. The token is read fresh from preferences here rather than taken from mToken.
     */
    public void displayUserCenter()
    {
        NLog.d(KTag, "displayUserCenter() Called");
        String mgToken = SharedPreferencesManager.getInstance(mActivity).loadMgToken();
        if (mgToken != null && mgToken.length() > 0)
        {
            Intent intent = new Intent(mActivity, RaltatecUserCenterActivity.class);
            intent.putExtra(Constants.KMgRequestCode, Constants.KMgUserCenterRequestCode);
            mActivity.startActivity(intent);
        }
        else
        {
            NLog.e(KTag, "User not logged in");
        }
    }
}
