/*
 * Keeps analytics state in one private SharedPreferences file: the user attributes named by
 * UserAttributes, an install marker and a single mission start time. One instance is created on
 * the first getInstance call with a non-null context and reused afterwards, so every caller reads
 * and writes through that first context. EventLogger loads the attributes when constructed, saves
 * them in setUserAttributes, removes them on logout and stores the mission start for the duration
 * it reports.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;

final public class SharedPreferenceManager {
    private Context mContext;
    private static SharedPreferenceManager instance=null;

    private SharedPreferenceManager(Context context) {
        this.mContext = context;
    }

    /**
     * A null context returns null without creating the instance. Once created, later contexts are
     * ignored and the first one is kept.
     */
    public static SharedPreferenceManager getInstance(Context context){
        if (context == null) {
            return null;
        }

        if(instance == null){
            instance = new SharedPreferenceManager(context);
        }

        return instance;
    }

    /**
     * Only attributes actually stored are copied, all as strings. An absent attribute has no key
     * in the returned bundle, so reading it yields null.
     */
    public Bundle getUserAttributes() {
        NLog.d("SharedPreferenceManager", "getUserAttributes() Called");

        SharedPreferences prefs = this.mContext.getSharedPreferences("id.co.raltatec.android.analytics", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        for(UserAttributes a: UserAttributes.values()){
            if(prefs.contains(a.toString())){
                String value = prefs.getString(a.toString(), "");
                bundle.putString(a.toString(), value);
            }
        }

        String message =
                String.format("setUserAttribute: id: %s,  user_name: %s, email: %s, product_id: %s",
                        bundle.getString(UserAttributes.USER_ID.toString(), null),
                        bundle.getString(UserAttributes.USER_NAME.toString(), null),
                        bundle.getString(UserAttributes.USER_EMAIL.toString(), null),
                        bundle.getString(UserAttributes.PRODUCT_ID.toString(), null));

        NLog.d("SharedPreferenceManager", message );

        return bundle;
    }

    /**
     * Writes only the UserAttributes keys present in the bundle. Stored keys missing from it keep
     * their old values rather than being cleared. apply queues the write asynchronously.
     */
    public void saveUserAttributes(Bundle userAttributeBundle) {
        NLog.d("SharedPreferenceManager", "saveUserAttributes(userAttributeBundle) Called");

        SharedPreferences prefs = mContext.getSharedPreferences("id.co.raltatec.android.analytics", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for(UserAttributes a: UserAttributes.values()){
            if(userAttributeBundle.containsKey(a.toString())) {
                editor.putString(a.toString(), userAttributeBundle.getString(a.toString(), ""));
            }
        }
        editor.apply();
    }

    public void removeUserAttributes(){
        NLog.d("SharedPreferenceManager", "removeUserAttributes() Called");

        SharedPreferences pref = mContext.getSharedPreferences("id.co.raltatec.android.analytics", Context.MODE_PRIVATE);
        // Only the user attributes are removed; the install marker and the mission start stay.
        // commit writes synchronously, unlike apply elsewhere, so the removal has finished before
        // logout returns.
        SharedPreferences.Editor editor = pref.edit();
        for(UserAttributes a: UserAttributes.values()){
            editor.remove(a.toString());
        }
        editor.commit();
    }

    /**
     * @return if this's first install
     */
    public boolean isFirstInstall() {
        NLog.d("SharedPreferenceManager", "isFirstInstall() Called");

        SharedPreferences pref = this.mContext.getSharedPreferences("id.co.raltatec.android.analytics", Context.MODE_PRIVATE);

        // Only the first call returns true; it writes the marker right away, and
        // removeUserAttributes keeps it, so a logout does not make the next call return true.
        if(!pref.contains("INSTALLED_KEY")){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("INSTALLED_KEY", "INSTALLED_KEY");
            editor.apply();

            return true;
        }

        return false;
    }

    /**
     * Overwrites any earlier start, so only the most recent mission start is kept.
     */
    public void saveMissionStart(long timestamp) {
        NLog.d("SharedPreferenceManager", "saveMissionStart(timestamp) Called");

        SharedPreferences prefs = this.mContext.getSharedPreferences("id.co.raltatec.android.analytics", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("MISSION_TIMESTAMP", timestamp);
        editor.apply();
    }

    /**
     * Returns -1 when no start was ever saved; logMissionComplete reports a zero duration for that
     * case.
     */
    public long loadMissionStart() {
        NLog.d("SharedPreferenceManager", "loadMissionStart() Called");

        SharedPreferences prefs = this.mContext.getSharedPreferences("id.co.raltatec.android.analytics", Context.MODE_PRIVATE);
        return prefs.getLong("MISSION_TIMESTAMP", -1);
    }
}
