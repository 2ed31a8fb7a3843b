package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.util.HashMap;

public class SharedPreferencesManager {
    /**
     * Holder that Gson turns into a JSON object with one "map" property, so the whole
     * SKU-to-transaction map fits in a single string preference.
     */
    public class MapWrapper {
        private HashMap<String, String> map;

        public HashMap<String, String> getMap() {
            return map;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }
    }

    /**
     * Base of the preferences file name; initL appends ".p" and the product ID, so product "7"
     * gives a file named KName + ".p7".
     */
    private static final String KName = "id.co.raltatec.android.sdk.shared_prefs";
    private static final String KTag = "SharedPreferencesManager";

    /**
     * Shared instance; getInstance sets it back to null whenever initL throws, so the next call
     * starts over with a new object.
     */
    private static SharedPreferencesManager mInstance = null;

    /**
     * Application context from the last successful initL; initL compares it by reference to decide
     * whether keys and file must be rebuilt.
     */
    private Context mContext = null;
    private SharedPreferences mSharedPrefs = null;

    /**
     * Name of the preferences file, and also the prefix of every key built in initL.
     */
    private String mName = null;
    /**
     * This and the other mLastServer fields, like every m-prefixed String below, hold preference
     * keys, not the values themselves.
     */
    private String mLastServerId;
    private String mLastServerServerId;
    private String mLastServerNumber;
    private String mLastServerUnderMaintenance;
    private String mLastServerName;
    private String mLastServerAddress;
    private String mLastServerVersionCode;

    /**
     * Key of the JSON string holding the SKU-to-last-transaction-id map used by saveMap and
     * loadMap.
     */
    private String mGoogleWalletTxnId;

    private SharedPreferencesManager() {
    }

    /**
     * Builds every preference key from the product ID and opens the matching preferences file. The
     * work runs only when the context's application context differs from the one kept (no
     * Activity is kept). Throws NullPointerException on a null context or a missing product ID.
     */
    private void initL(Context aContext) {
        if (aContext == null) {
            NLog.d(KTag, "Null context passed to preference manager.");
            throw new NullPointerException("Context is not ready.");
        }

        // A reference comparison, so repeated calls with contexts of the same application skip the
        // rebuild, while any other application context rebuilds all keys and reopens the file.
        if (aContext.getApplicationContext() != mContext) {
            mContext = aContext.getApplicationContext();

            String productId = ManifestData.getProductId(mContext);

            if (productId == null) {
                throw new NullPointerException("Product ID is not specified.");
            }

            // With product ID "7" this gives "id.co.raltatec.android.sdk.shared_prefs.p7", and the
            // key built just below becomes that name plus ".last_id".
            mName = String.format("%s.p%s", KName, productId);

            mLastUserId = String.format("%s.%s", mName, "last_id");
            mLastUsername = String.format("%s.%s", mName, "last_username");
            mLastFullname = String.format("%s.%s", mName, "last_fullname");
            mLastEmail = String.format("%s.%s", mName, "last_email");

            mLastServerId = String.format("%s.%s", mName, "last_server.id");
            mLastServerServerId = String.format("%s.%s", mName, "last_server.server_id");
            mLastServerNumber = String.format("%s.%s", mName, "last_server.number");
            mLastServerName = String.format("%s.%s", mName, "last_server.name");
            mLastServerUnderMaintenance = String.format("%s.%s", mName, "last_server.under_maintenance");
            mLastServerAddress = String.format("%s.%s", mName, "last_server.address");
            mLastServerVersionCode = String.format("%s.%s", mName, "last_server.version_code");

            mMgToken = String.format("%s.%s", mName, "mg_token");
            mLastActionId = String.format("%s.%s", mName, "last_action.id");
            mLastActionDetail = String.format("%s.%s", mName, "last_action.detail");
            mIsVip = String.format("%s.%s", mName, "is_vip");
            mIsTemporaryGuest = String.format("%s.%s", mName, "is_temporary_guest");

            mPlayNowToken = String.format("%s.%s", mName, "click_and_play_token");
            mPlayNowIsTemporaryGuest = String.format("%s.%s", mName, "click_and_play_is_temporary_guest");
            mIsLoginFromPlayNow = String.format("%s.%s", mName, "login_from_click_and_play");
            mGoogleWalletTxnId = String.format("%s.%s", mName, "last_gw_txn_id");
            mLoginSourceTag = String.format("%s.%s", mName, "last_login_source");
            mHasGivenRating = String.format("%s.%s", mName, "has_given_rating");
            mLastRatingValue = String.format("%s.%s", mName, "last_rating_value");
            mLastRatingApkVersionNumber = String.format("%s.%s", mName, "last_rating_apk_version");
            mLoginRatingCounter = String.format("%s.%s", mName, "login_rating_counter");

            mIsFirstOpenApps = String.format("%s.%s", mName, "is_first_open_apps");

            mProfileImageUrl = String.format("%s.%s", mName, "profile_image_url");

            // The file is opened only after every key is set, so once initL returns the keys and
            // the file always belong to the same product ID.
            mSharedPrefs = mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns null for a null context, or when initL throws, for example because the manifest has
     * no product ID. On an existing instance initL runs again so a changed application context is
     * picked up; a failure there also drops the shared instance.
     */
    public static SharedPreferencesManager getInstance(Context aContext) {
        SharedPreferencesManager manager = null;

        if (aContext != null) {
            if (mInstance == null) {
                mInstance = new SharedPreferencesManager();

                try {
                    mInstance.initL(aContext);
                }
                catch (Exception e) {
                    NLog.e(KTag, "Failed to instantiate preference manager.", e);
                    mInstance = null;
                }

                // manager is null here when initL failed, since the catch cleared mInstance before
                // this assignment.
                manager = mInstance;
            } else {
                try {
                    mInstance.initL(aContext);
                }
                catch (Exception e) {
                    NLog.e(KTag, "Failed to initialize preference manager.", e);
                    mInstance = null;
                }

                manager = mInstance;
            }
        }
        return manager;
    }

    private String mLastUserId;
    /**
     * Writes the same key that saveMember fills with String.valueOf of the member id, so
     * loadLastMember can parse either.
     */
    public void saveLastId(String aId){
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastUserId, aId);
        editor.apply();
    }

    public String loadLastUserId(){
        String value = null;

        try {
            // An absent key yields "", not null; null comes back only if getString throws, for
            // example when the key holds a non-string value.
            value = mSharedPrefs.getString(mLastUserId, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    private String mLastUsername;
    public void saveLastUsername(String aUsername){
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastUsername, aUsername);
        editor.apply();
    }

    public String loadLastUsername(){
        String value = null;

        try {
            value = mSharedPrefs.getString(mLastUsername, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    private String mLastFullname;

    public void saveLastFullname(String aFullname){
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastFullname, aFullname);
        editor.apply();
    }


    public String loadLastFullname(){
        String value = null;

        try {
            value = mSharedPrefs.getString(mLastFullname, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    private String mLastEmail;

    public void saveLastEmail(String aEmail){
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastEmail, aEmail);
        editor.apply();
    }

    public String loadLastEmail(){
        String value = null;

        try {
            value = mSharedPrefs.getString(mLastEmail, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    /**
     * Writes all nine member fields through one editor, so they are applied together. The id is
     * stored as a string, matching loadLastUserId and the parse in loadLastMember. A null member
     * throws NullPointerException before anything is written.
     */
    public void saveMember(SMember aMember) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLastUserId, String.valueOf(aMember.getId()));
        editor.putString(mLastUsername, aMember.getUsername());
        editor.putString(mLastFullname, aMember.getFullname());
        editor.putString(mLastEmail, aMember.getEmail());
        editor.putString(mMgToken, aMember.getToken());
        editor.putBoolean(mIsVip, aMember.getIsVip());
        editor.putBoolean(mIsTemporaryGuest, aMember.getIsTemporaryGuest());
        editor.putString(mLoginSourceTag, aMember.getLoginSource());
        editor.putString(mProfileImageUrl, aMember.getImageUrl());
        editor.apply();
    }

    /**
     * Rebuilds a member from the separate loaders. Long.parseLong throws NumberFormatException
     * when no id was saved, because loadLastUserId then returns "". The ninth argument is always
     * 0, as no key holds that value, and the guest flag comes from loadIsTemporaryGuest, which
     * compares username and email instead of reading the stored flag.
     */
    public SMember loadLastMember() {
        return new SMember(Long.parseLong(loadLastUserId()), loadLastUsername()
                , loadLastFullname(), loadMgToken(), loadIsVip(), loadLastEmail()
                , loadIsTemporaryGuest(), loadLoginSource(), 0, loadLastProfileImageUrl());
    }

    /**
     * A null server writes the sentinels -1, "" and false to every server key, the same values
     * logoutUser writes; loadLastServer treats an id of -1 as "no server".
     */
    public void saveLastServer(SGameServer aServer) {
        if (aServer != null) {

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putLong(mLastServerId, aServer.getId());
            editor.putLong(mLastServerServerId, aServer.getServerId());
            editor.putInt(mLastServerNumber, aServer.getNumber());
            editor.putString(mLastServerName, aServer.getName());
            editor.putBoolean(mLastServerUnderMaintenance, aServer.isUnderMaintenance());
            editor.putString(mLastServerAddress, aServer.getAddress());
            editor.putInt(mLastServerVersionCode, aServer.getVersionCode());
            editor.apply();
        }
        else {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putLong(mLastServerId, -1);
            editor.putLong(mLastServerServerId, -1);
            editor.putInt(mLastServerNumber, -1);
            editor.putString(mLastServerName, "");
            editor.putBoolean(mLastServerUnderMaintenance, false);
            editor.putString(mLastServerAddress, "");
            editor.putInt(mLastServerVersionCode, -1);
            editor.apply();
        }
    }

    /**
     * Reads the server id saved as a long and returns it as a string; null when none was saved
     * (-1) or on any read exception.
     */
    public String loadLastServerId(){
        String value = null;

        try {
            // Reads the server_id key, not the id key, so this reports the server's own id even
            // though loadLastServer checks the id key for presence.
            long v = mSharedPrefs.getLong(mLastServerServerId, -1);
            value = v == -1 ? null : String.valueOf(v);
        }
        catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns null when the id key holds -1, that is, when nothing was saved or the server was
     * cleared. Only the id is checked; the other fields come back as stored. A read exception,
     * such as a key stored under another type, also gives null.
     */
    public SGameServer loadLastServer(){
        SGameServer value = null;

        try {
            long id = mSharedPrefs.getLong(mLastServerId, -1);
            long serverId = mSharedPrefs.getLong(mLastServerServerId, -1);
            int number = mSharedPrefs.getInt(mLastServerNumber, -1);
            String name = mSharedPrefs.getString(mLastServerName, "");
            boolean underMaintenance = mSharedPrefs.getBoolean(mLastServerUnderMaintenance, false);
            String address = mSharedPrefs.getString(mLastServerAddress, "");
            int versionCode = mSharedPrefs.getInt(mLastServerVersionCode, -1);

            value = id == -1 ? null : new SGameServer(id, serverId, number, name, underMaintenance, address, versionCode);
        }
        catch (Exception e) {
        }

        return value;
    }

    private String mMgToken;

    public void saveMgToken(String aMgToken){
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mMgToken, aMgToken);
        editor.apply();
    }

    /**
     * Clears the token and login source to "", resets every server key to the same sentinels as
     * saveLastServer(null), and sets the VIP and guest flags to false. Last id, username, full
     * name, email, profile image, play-now, action, rating and wallet entries are kept.
     */
    public void logoutUser() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mMgToken, "");
        editor.putString(mLoginSourceTag, "");

        editor.putLong(mLastServerId, -1);
        editor.putLong(mLastServerServerId, -1);
        editor.putInt(mLastServerNumber, -1);
        editor.putString(mLastServerName, "");
        editor.putBoolean(mLastServerUnderMaintenance, false);
        editor.putString(mLastServerAddress, "");
        editor.putInt(mLastServerVersionCode, -1);

        editor.putBoolean(mIsVip, false);
        editor.putBoolean(mIsTemporaryGuest, false);
        editor.apply();
    }

    private String mLoginSourceTag;

    public void saveLoginSource(String loginSource) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mLoginSourceTag, loginSource);
        editor.apply();
    }

    private String mProfileImageUrl;

    public String loadLastProfileImageUrl(){
        String value = null;

        try {
            value = mSharedPrefs.getString(mProfileImageUrl, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    public void saveLastProfileImageUrl(String aImageUrl) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mProfileImageUrl, aImageUrl);
        editor.apply();
    }

    public String loadLoginSource(){
        String value = null;

        try {
            value = mSharedPrefs.getString(mLoginSourceTag, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    public String loadMgToken(){
        String value = null;

        try {
            value = mSharedPrefs.getString(mMgToken, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    private String mLastActionId;
    /**
     * Writes only the action id, so loadLastActionDetail may still return the detail saved with an
     * earlier action.
     */
    public void saveLastAction(int aActionId) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(mLastActionId, aActionId);
        editor.apply();
    }

    private String mLastActionDetail;
    public void saveLastAction(int aActionId, int aActionDetail) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(mLastActionId, aActionId);
        editor.putInt(mLastActionDetail, aActionDetail);
        editor.apply();
    }

    /**
     * Returns -1 both when no action was saved and when the read throws, so callers cannot tell
     * these apart.
     */
    public Integer loadLastActionId(){
        Integer value;

        try {
            value = mSharedPrefs.getInt(mLastActionId, -1);
        }
        catch (Exception e) {
            value = -1;
        }

        return value;
    }

    public Integer loadLastActionDetail(){
        Integer value;

        try {
            value = mSharedPrefs.getInt(mLastActionDetail, -1);
        }
        catch (Exception e) {
            value = -1;
        }

        return value;
    }

    private String mIsVip;
    public void saveIsVip(boolean isVip) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mIsVip, isVip);
        editor.apply();
    }

    /**
     * Unlike most loaders there is no catch here, so a read exception, for example a non-boolean
     * value under this key, reaches the caller.
     */
    public boolean loadIsVip() {
        return mSharedPrefs.getBoolean(mIsVip, false);
    }

    private String mIsTemporaryGuest;
    public void saveIsTemporaryGuest(boolean isTemporaryGuest) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mIsTemporaryGuest, isTemporaryGuest);
        editor.apply();
    }

    public boolean loadIsTemporaryGuest() {
        // Guest accounts carry a generated "<username>@<username>.com" email.
        String username = loadLastUsername();
        String email = loadLastEmail();
        NLog.d(KTag, "username: " + username);
        NLog.d(KTag, "email: " + email);
        NLog.d(KTag, "generated email: " + String.format("%s@%s.com", username, username));
        NLog.d(KTag, "result compare email: " + email.equalsIgnoreCase(String.format("%s@%s.com", username, username)));
        return email.equalsIgnoreCase(String.format("%s@%s.com", username, username));
    }

    private String mPlayNowToken;
    public void savePlayNowToken(String aPlayNowToken) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(mPlayNowToken, aPlayNowToken);
        editor.apply();
    }

    public String loadPlayNowToken() {
        String value = null;

        try {
            value = mSharedPrefs.getString(mPlayNowToken, "");
        }
        catch (Exception e) {
        }

        return value;
    }

    private String mPlayNowIsTemporaryGuest;
    /**
     * Separate key from mIsTemporaryGuest; logoutUser does not reset it, so it survives a logout.
     */
    public boolean loadPlayNowIsTemporaryGuest() {
        return mSharedPrefs.getBoolean(mPlayNowIsTemporaryGuest, false);
    }

    public void savePlayNowIsTemporaryGuest(boolean isPlayNowTemporaryGuest) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mPlayNowIsTemporaryGuest, isPlayNowTemporaryGuest);
        editor.apply();
    }

    private String mIsLoginFromPlayNow;
    public void saveIsLoginFromPlayNow(boolean aIsLoginFromPlayNow) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mIsLoginFromPlayNow, aIsLoginFromPlayNow);
        editor.apply();
    }

    public boolean loadIsLoginFromPlayNow() {
        boolean isLogin = false;

        try {
            isLogin = mSharedPrefs.getBoolean(mIsLoginFromPlayNow, false);
        }
        catch (Exception e) {
        }

        return isLogin;
    }

    private String mHasGivenRating;
    private String mLastRatingValue;
    private String mLastRatingApkVersionNumber;
    /**
     * Marks that a rating was given, stores its value and records the app's versionCode at that
     * moment, so later code can compare it with the running version. If the package lookup fails,
     * the version key keeps its earlier value while the flag and rating are still applied.
     */
    public void saveRating(float rating) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(mHasGivenRating, true);
        editor.putFloat(mLastRatingValue, rating);

        try {
            editor.putInt(mLastRatingApkVersionNumber, mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public boolean hasGivenRating() {
        boolean hasGiven = false;

        try {
            hasGiven = mSharedPrefs.getBoolean(mHasGivenRating, false);
        }
        catch (Exception e) {
        }

        return hasGiven;
    }

    /**
     * -1 means no rating was saved or the read failed; saved ratings come from saveRating's float
     * argument.
     */
    public float loadLastRatingValue() {
        float rating = -1f;

        try {
            rating = mSharedPrefs.getFloat(mLastRatingValue, -1);
        }
        catch (Exception e) {
        }

        return rating;
    }

    public int loadLastRatingApkVersionCode() {
        int versionCode = -1;

        try {
            versionCode = mSharedPrefs.getInt(mLastRatingApkVersionNumber, -1);
        }
        catch (Exception e) {

        }

        return versionCode;
    }

    private String mLoginRatingCounter;
    /**
     * Starts at 0 when never saved; this class only reads and writes the number, through
     * saveLoginRatingCounter, and counting up is left to callers.
     */
    public int loadLoginRatingCounter() {
        int counter = 0;

        try {
            counter = mSharedPrefs.getInt(mLoginRatingCounter, 0);
        } catch (Exception e) {
        }

        return counter;
    }

    private String mIsFirstOpenApps;

    /**
     * Reading also clears the flag, so only the first call after install or a data clear returns
     * true: first call true, second call false. The false value is written on every call, and any
     * exception makes the method answer true.
     */
    public boolean isFirstOpenApps() {
        boolean isFirst = true;

        try {
            isFirst = mSharedPrefs.getBoolean(mIsFirstOpenApps, true);

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean(mIsFirstOpenApps, false);
            editor.apply();
        } catch (Exception e) {
            isFirst = true;
        }

        return isFirst;
    }

    public void saveLoginRatingCounter(int counter) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt(mLoginRatingCounter, counter);
        editor.apply();
    }

    /**
     * When nothing is stored the string is "", for which Gson returns null, so the result is null.
     * Malformed JSON throws here; loadStringFromMap catches that, but saveMap does not.
     */
    private HashMap<String, String> loadMap(String aKey) {
        Gson gson = new Gson();

        String lastTxnStr = mSharedPrefs.getString(aKey, "");

        MapWrapper lastTxnIdEntity = gson.fromJson(lastTxnStr, MapWrapper.class);

        return lastTxnIdEntity != null ? lastTxnIdEntity.getMap() : null;
    }

    /**
     * A read-modify-write of the whole map: stored {"map":{"A":"t1"}} plus saveMap(key, "B", "t2")
     * gives {"map":{"A":"t1","B":"t2"}}. Putting an existing SKU replaces its old value.
     */
    private void saveMap(String aSharedPrefKey, String aKey, String aValue) {
        Gson gson = new Gson();
        MapWrapper lastTxnIdEntity = new MapWrapper();
        HashMap<String, String> lastMap = loadMap(aSharedPrefKey);
        if (lastMap == null) {
            lastMap = new HashMap<String, String>();
        }
        lastMap.put(aKey, aValue);
        lastTxnIdEntity.setMap(lastMap);
        String serializedMap = gson.toJson(lastTxnIdEntity);

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(aSharedPrefKey, serializedMap);
        editor.apply();
    }

    /**
     * Returns null when no map is stored, when the SKU has no entry, or when the stored JSON
     * cannot be parsed.
     */
    private String loadStringFromMap(String aSharedPrefKey, String aKey) {
        String value = null;

        try {
            HashMap<String, String> lastTxnMap = loadMap(aSharedPrefKey);
            value = lastTxnMap != null ? lastTxnMap.get(aKey) : null;
        }
        catch (Exception e) {
        }

        return value;
    }

    public void saveLastGoogleWalletTxnId(String aSku, String aLastGWTxnId) {
        saveMap(mGoogleWalletTxnId, aSku, aLastGWTxnId);
    }

    /**
     * Stores "" for the SKU instead of removing it, so after a clear loadLastGoogleWalletTxnId
     * returns "" rather than null.
     */
    public void clearLastGoogleWalletTxnId(String aSku) {
        saveMap(mGoogleWalletTxnId, aSku, "");
    }

    public String loadLastGoogleWalletTxnId(String aSku) {
        return loadStringFromMap(mGoogleWalletTxnId, aSku);
    }
}
