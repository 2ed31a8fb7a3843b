/*
 * Fans analytics events and activity lifecycle calls out to every registered IChannel, which is
 * kept in a HashMap under a positive integer key. Typed log methods build a Bundle through
 * newBundle, which stamps a category and the current product id on it. That Bundle goes through
 * the TEvent overloads of log down to the String overloads, which print the event and call each
 * channel in turn. The constructor loads stored user attributes through the shared
 * SharedPreferenceManager, and setUserAttributes and logLogout keep mProductId in step with what
 * is stored. With setUseDefaultCategoryName on, onResume pushes and onPause pops a category stack
 * whose top newBundle reads.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

public final class EventLogger {

    private Context mContext;
    /**
     * Keyed by channel key; adding a second channel under the same key replaces the first. HashMap
     * iteration order is unspecified, so channels are called in no fixed order.
     */
    private HashMap<Integer, IChannel> mChannels;
    private boolean mUseDefaultCategoryName;
    /**
     * Holds category names pushed by onResume and popped by onPause; only used while
     * mUseDefaultCategoryName is true, and newBundle reads its top without removing it.
     */
    private Stack<String> mCategoryNames;
    private String mCurrentCategory;
    private SharedPreferenceManager mPrefManager;
    /**
     * Copied into every event bundle by newBundle while non-null; set from stored or supplied user
     * attributes and cleared by logLogout.
     */
    private String mProductId;

    public EventLogger(Context context) {
        super();
        this.mContext = context;
        this.mChannels = new HashMap<Integer, IChannel>();
        this.mUseDefaultCategoryName = false;
        this.mCategoryNames = new Stack<String>();
        this.mPrefManager = SharedPreferenceManager.getInstance(context);

        // No channel has been added yet at this point, so this only sets mProductId from the
        // stored attributes (null if none was stored) and writes those same attributes back.
        this.setUserAttributes(context, this.mPrefManager.getUserAttributes());
    }

    public void addChannel(int channelKey, IChannel channel) {

        // Keys of zero or below are rejected; the error is logged before the exception is thrown,
        // and nothing is added.
        if (channelKey <= 0) {
            final String message =
                    String.format("Channel key %d is invalid.", channelKey);
            NLog.e("EventLogger", message);
            throw new IllegalArgumentException(message);
        }
        if (channel == null) {
            final String message =
                    "The channel is null or invalid.";
            NLog.e("EventLogger", message);
            throw new NullPointerException(message);
        }

        mChannels.put(channelKey, channel);
    }

    public int getNumChannels() {
        return mChannels.size();
    }

    /**
     * Reads the product id from the bundle (null when the key is absent), persists the attributes,
     * then passes them to each registered channel. Each registered channel must be a BaseChannel,
     * or the cast throws ClassCastException. userAttribute must be non-null.
     */
    public void setUserAttributes(Context context, Bundle userAttribute) {
        NLog.d("EventLogger", "setUserAttributes(context, userAttributesBundle) called");

        this.mProductId = userAttribute.getString(UserAttributes.PRODUCT_ID.toString());
        this.mPrefManager.saveUserAttributes(userAttribute);

        for(IChannel channel: mChannels.values()) {
            BaseChannel channelImpl = (BaseChannel)channel;
            channelImpl.setUserAttribute(context, userAttribute);
        }
    }

    /**
     * Switches newBundle from mCurrentCategory to the top of the category stack; nothing in this
     * class sets the flag back to false.
     */
    public void setUseDefaultCategoryName() {
        mUseDefaultCategoryName = true;
    }



    /**
     * Forwards to each channel; the passed context is used for both the log line and the channels.
     */
    public void activate(Context context) {
        String message = String.format("activate: - package: %s", context.getPackageName());
        NLog.d("EventLogger", message);

        for (IChannel channel: mChannels.values()) {
            channel.activate(context);
        }
    }

    public void deactivate(Context context) {
        String message = String.format("deactivate - package: %s", context.getPackageName());
        NLog.d("EventLogger", message);

        for (IChannel channel: mChannels.values()) {
            channel.deactivate(context);
        }
    }

    public void onStart(Context context) {
        for (IChannel channel: mChannels.values()) {
            channel.onStart(context);
        }
    }

    public void onStop(Context context) {
        for (IChannel channel: mChannels.values()) {
            channel.onStop(context);
        }
    }

    public void onDestroy() {
        for (IChannel channel: mChannels.values()) {
        }
    }

    public void onBackPressed() {
        for (IChannel channel: mChannels.values()) {
        }
    }

    /**
     * In default-category mode the name is pushed before channels see onResume, so events they log
     * already carry it. A null or blank name is still pushed, and newBundle turns it into
     * "Default". Example: resume "Shop", resume "Cart", pause leaves "Shop" on top.
     */
    public void onResume(Context context, String categoryName) {
        if (mUseDefaultCategoryName) {
            mCategoryNames.push(categoryName);
            NLog.d("EventLogger", String.format(
                    "Pushed '%s' into category names stack.  Current size: %d",
                    categoryName,
                    mCategoryNames.size()));
        }

        for (IChannel channel: mChannels.values()) {
            channel.onResume(context);
        }
    }

    public void onPause(Context context) {
        if (mUseDefaultCategoryName) {
            // An empty stack is only logged, so an unmatched onPause does not throw
            // EmptyStackException.
            if (!mCategoryNames.isEmpty()) {
                String category = mCategoryNames.pop();
                NLog.d("EventLogger", String.format(
                        "Popped '%s' from category names stack.  Current size: %d",
                        category,
                        mCategoryNames.size()));
            } else {
                NLog.d("EventLogger", String.format(
                        "Nothing is popped from category names stack.  Current size: %d",
                        mCategoryNames.size()));
            }
        }

        for (IChannel channel: mChannels.values()) {
            channel.onPause(context);
        }
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
        for (IChannel channel: mChannels.values()) {
            channel.onSaveInstanceState(context, outState);
        }
    }

    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        for (IChannel channel: mChannels.values()) {
            channel.onRestoreInstanceState(context, savedInstanceState);
        }
    }

    public void onNewIntent(Context context, Intent intent) {
        for (IChannel channel: mChannels.values()) {
            channel.onNewIntent(context, intent);
        }
    }

    /**
     * The registration method is used both as its own parameter and as the label.
     */
    public void logCompleteRegistration(Context context, String registrationMethod) {
        Bundle params = newBundle();
        params.putString(TEventParam.KRegistrationMethod.toString(), registrationMethod);
        params.putString(TEventParam.KLabel.toString(), registrationMethod);
        log(context, TEvent.KCompleteRegistration, params);
    }

    /**
     * Passes 0 as the value to sum, so channels receive the value-and-bundle form of log.
     */
    public void logCompleteTutorial(Context context, String tutorialId, boolean success) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), tutorialId);
        params.putBoolean(TEventParam.KSuccess.toString(), success);
        params.putString(TEventParam.KLabel.toString(), tutorialId);
        log(context, TEvent.KCompleteTutorial, 0, params);
    }

    public void logMissionStart(
            Context context,
            String missionId,
            String missionType) {
        // The same millisecond timestamp is saved and sent in the bundle. Only one start is
        // stored, so a second start before completion overwrites the first.
        long startMilis = System.currentTimeMillis();
        SharedPreferenceManager.getInstance(context).saveMissionStart(startMilis);

        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), missionId);
        params.putString(TEventParam.KType.toString(), missionType);
        params.putLong(TEventParam.KDatetime.toString(), startMilis);
        params.putString(TEventParam.KLabel.toString(), missionId);
        log(context, TEvent.KMissionStart, params);
    }

    public void logMissionComplete(
            Context context,
            String missionId,
            String missionType,
            boolean success,
            double rewardedAmount,
            String rewardedCurrency,
            String description) {
        long endMilis = System.currentTimeMillis();

        // Returns -1 when no start was ever saved.
        long startMilis = SharedPreferenceManager.getInstance(context).loadMissionStart();
        NLog.d("EventLogger", "startMission TS: "+startMilis);

        // Whole seconds, truncated by integer division. Example: start 1,000,000 ms and end
        // 1,065,500 ms gives 65 s. The -1 sentinel gives 0 instead of a huge value.
        long durationSec = (startMilis == -1) ? 0 : (endMilis - startMilis) / 1000;

        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), missionId);
        params.putString(TEventParam.KType.toString(), missionType);
        params.putLong(TEventParam.KDatetime.toString(), endMilis);
        params.putLong(TEventParam.KDuration.toString(), durationSec);
        params.putBoolean(TEventParam.KSuccess.toString(), success);
        params.putDouble(TEventParam.KValue.toString(), rewardedAmount);
        params.putString(TEventParam.KCurrency.toString(), rewardedCurrency);
        params.putString(TEventParam.KDescription.toString(), description);
        params.putString(TEventParam.KLabel.toString(), missionId);
        log(context, TEvent.KMissionComplete, rewardedAmount, params);
    }

    public void logSocialLogin(Context context, String userId, String method, String serverId) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), userId);
        params.putString(TEventParam.KRegistrationMethod.toString(), method);
        // A null server id is sent as an empty string so the key is always present.
        params.putString(TEventParam.KServerId.toString(), serverId == null ? "": serverId);
        params.putString(TEventParam.KLabel.toString(), method);
        log(context, TEvent.KSocialLogin, params);
    }

    public void logPurchase(Context context,
                            String itemId,
                            String itemType,
                            int iapQuantity,
                            double price,
                            String currency
                            ) {
        // Revenue is unit price times quantity: 0.99 × 3 gives 2.97, sent both as the value
        // parameter and as the value to sum.
        double iapRevenue = price * iapQuantity;

        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), itemId);
        params.putString(TEventParam.KType.toString(), itemType);
        params.putInt(TEventParam.KNumItems.toString(), iapQuantity);
        params.putDouble(TEventParam.KPrice.toString(), price);
        params.putString(TEventParam.KCurrency.toString(), currency);
        params.putString(TEventParam.KLabel.toString(), itemId);
        params.putDouble(TEventParam.KValue.toString(), iapRevenue);
        log(context, TEvent.KPurchase, iapRevenue, params);
    }

    public void logConsumeCredits(Context context,
                                  String itemId,
                                  String itemName,
                                  int creditType,
                                  double creditValue
                                  ) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), itemId);
        params.putString(TEventParam.KItemName.toString(), itemName);
        params.putInt(TEventParam.KNumItems.toString(), creditType);
        // The label is the decimal text of the value, for example 2.5 becomes "2.5".
        params.putString(TEventParam.KLabel.toString(), String.valueOf(creditValue));
        params.putDouble(TEventParam.KValue.toString(), creditValue);
        log(context, TEvent.KConsumeCredits, creditValue, params);
    }

    public void logUnlockAchievement(Context context,
                                     String achievementId,
                                     String achievementType,
                                     String achievementName
                                     ) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), achievementId);
        params.putString(TEventParam.KType.toString(), achievementType);
        params.putString(TEventParam.KDescription.toString(), achievementName);
        params.putString(TEventParam.KLabel.toString(), achievementId);
        log(context, TEvent.KUnlockAchievement, params);
    }

    public void logUseItem(Context context,
                           String itemId,
                           String itemName,
                           int quantity
                           ) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), itemId);
        params.putString(TEventParam.KItemName.toString(), itemName);
        params.putInt(TEventParam.KNumItems.toString(), quantity);
        params.putString(TEventParam.KLabel.toString(), itemId);
        log(context, TEvent.KUseItem, 0, params);
    }

    public void logAchieveLevel(Context context, int level, String serverId) {
        Bundle params = newBundle();
        // The level is sent both as text, for the level and label keys, and as a double value. For
        // example, 5 becomes "5" and 5.0, and 5.0 is also the value to sum.
        params.putString(TEventParam.KLevel.toString(), String.valueOf(level));
        params.putString(TEventParam.KLabel.toString(), String.valueOf(level));
        params.putDouble(TEventParam.KValue.toString(), level);
        params.putString(TEventParam.KServerId.toString(), serverId == null ? "" : serverId);
        log(context, TEvent.KAchieveLevel, level, params);
    }

    public void logRewarded(
            Context context,
            double rewardedAmount,
            String rewardType) {
        Bundle params = newBundle();
        params.putDouble(TEventParam.KValue.toString(), rewardedAmount);
        params.putString(TEventParam.KReason.toString(), rewardType);
        params.putString(TEventParam.KLabel.toString(), rewardType);
        log(context, TEvent.KRewarded, rewardedAmount, params);
    }

    public void logCharacterCreation(Context context, String characterId) {
        Bundle params = newBundle();
        params.putString(TEventParam.KType.toString(), characterId);
        params.putString(TEventParam.KLabel.toString(), characterId);
        log(context, TEvent.KCharacterCreation, params);
    }

    public void logLogin(Context context, String productId, String userId, String serverId) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), productId);
        params.putString(TEventParam.KType.toString(), userId);
        params.putString(TEventParam.KLabel.toString(), productId);
        params.putString(TEventParam.KServerId.toString(), serverId == null ? "" : serverId);
        log(context, TEvent.KLogin, params);

    }

    public void logLogout(Context context, String productId, String userId) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), productId);
        params.putString(TEventParam.KType.toString(), userId);
        params.putString(TEventParam.KLabel.toString(), productId);
        // The bundle was built by newBundle before the attributes are cleared below, so this event
        // still carries the product id.
        log(context, TEvent.KLogout, params);
        // The event is logged first so its bundle still carries the product id; the stored user
        // attributes are removed afterwards.
        this.mPrefManager.removeUserAttributes();
        // Later bundles omit the product id until setUserAttributes supplies a new one.
        this.mProductId = null;
    }

    public void logInvite(Context context, String productId, String userId, String inviteMedia) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), productId);
        params.putString(TEventParam.KType.toString(), userId);
        params.putString(TEventParam.KMedium.toString(), inviteMedia);
        params.putString(TEventParam.KLabel.toString(), productId);
        log(context, TEvent.KInvite, params);
    }

    public void logBook(Context context, String productId, String categoryName, double value, String currency) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), productId);
        params.putString(TEventParam.KType.toString(), categoryName);
        params.putString(TEventParam.KCurrency.toString(), currency);
        params.putString(TEventParam.KLabel.toString(), productId);
        params.putDouble(TEventParam.KValue.toString(), value);
        log(context, TEvent.KBook, value, params);
    }

    public void logEngage(Context context, String productId, String categoryName, String description) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), productId);
        params.putString(TEventParam.KType.toString(), categoryName);
        params.putString(TEventParam.KDescription.toString(), description);
        params.putString(TEventParam.KLabel.toString(), productId);
        log(context, TEvent.KEngage, params);
    }

    public void logReengage(Context context, String productId, String categoryName, String description) {
        Bundle params = newBundle();
        params.putString(TEventParam.KId.toString(), productId);
        params.putString(TEventParam.KType.toString(), categoryName);
        params.putString(TEventParam.KDescription.toString(), description);
        params.putString(TEventParam.KLabel.toString(), productId);
        log(context, TEvent.KReengage, params);
    }

    public void logDisplay(Context context, String[] itemCategoryIdList, String categoryName, String position) {
        // A null or empty id array logs nothing at all. Otherwise the label is Arrays.toString of
        // the ids, e.g. {"a","b"} gives "[a, b]".
        if (itemCategoryIdList != null && itemCategoryIdList.length > 0) {
            Bundle params = newBundle();
            params.putStringArray(TEventParam.KMultiIds.toString(), itemCategoryIdList);
            params.putInt(TEventParam.KNumItems.toString(), itemCategoryIdList.length);
            params.putString(TEventParam.KType.toString(), categoryName);
            params.putString(TEventParam.KLocation.toString(), position);
            params.putString(TEventParam.KLabel.toString(), Arrays.toString(itemCategoryIdList));
            log(context, TEvent.KDisplay, params);
        }
    }

    public void logNavigate(Context context, String location) {
        Bundle params = newBundle();
        params.putString(TEventParam.KLocation.toString(), location);
        params.putString(TEventParam.KLabel.toString(), location);
        log(context, TEvent.KNavigate, params);
    }

    public void logSelect(Context context, String[] itemCategoryIdList, String categoryName) {
        // Same guard and label format as logDisplay, without a location.
        if (itemCategoryIdList != null && itemCategoryIdList.length > 0) {
            Bundle params = newBundle();
            params.putStringArray(TEventParam.KMultiIds.toString(), itemCategoryIdList);
            params.putInt(TEventParam.KNumItems.toString(), itemCategoryIdList.length);
            params.putString(TEventParam.KType.toString(), categoryName);
            params.putString(TEventParam.KLabel.toString(), Arrays.toString(itemCategoryIdList));
            log(context, TEvent.KSelect, params);
        }
    }

    public void logRate(Context context, float value) {
        Bundle params = newBundle();
        params.putFloat(TEventParam.KValue.toString(), value);
        params.putString(TEventParam.KLabel.toString(), String.valueOf(value));
        // The float rating is widened to double for the value to sum.
        log(context, TEvent.KRate, value, params);
    }

    public void log(Context context, String event) {
        // The log line uses the constructor's context for the package name, not the context passed
        // in; the channels get the passed one.
        String message = String.format("log: event: %s  package: %s", event, mContext.getPackageName());
        NLog.d("EventLogger", message);

        for (IChannel channel: mChannels.values()) {
            channel.log(context, event);
        }
    }

    public void log(Context context, String event, double valueToSum) {
        String message =
                String.format("log: event: %s  value: %f package: %s",
                        event,
                        valueToSum,
                        mContext.getPackageName());
        NLog.d("EventLogger", message);

        for (IChannel channel: mChannels.values()) {
            channel.log(context, event, valueToSum);
        }
    }

    public void log(Context context, String event, Bundle parameters) {
        // The bundle is printed before dispatch, so parameters must be non-null or keySet fails.
        printEventBundle(event, parameters);

        for (IChannel channel: mChannels.values()) {
            channel.log(context, event, parameters);
        }
    }

    public void log(Context context, String event, double valueToSum, Bundle parameter) {
        printEventBundle(event, parameter);

        for (IChannel channel: mChannels.values()) {
            channel.log(context, event, valueToSum, parameter);
        }
    }

    /**
     * The TEvent overloads convert the event with toString and delegate to the matching String
     * overload.
     */
    public void log(Context context, TEvent event) {
        log(context, event.toString());
    }

    public void log(Context context, TEvent event, double valueToSum) {
        log(context, event.toString(), valueToSum);
    }

    public void log(Context context, TEvent event, Bundle parameters) {
        log(context, event.toString(), parameters);
    }

    public void log(Context context, TEvent event, double valueToSum, Bundle parameter) {
        log(context, event.toString(), valueToSum, parameter);
    }

    /**
     * Builds one line per key as "key: value" after an "Event: name" header. Values are rendered
     * with their own toString, so arrays appear as type and hash.
     */
    private static void printEventBundle(String eventName, Bundle params) {
        Set<String> keys = params.keySet();
        StringBuilder message = new StringBuilder();
        message.append("Event: ").append(eventName).append("\n");
        for (String key: keys) {
            message.append(key).append(": ").append(params.get(key)).append("\n");
        }

        NLog.d("EventLogger", "Event: "+message.toString());
    }

    /**
     * Chooses the category from the stack top in default mode (null when the stack is empty),
     * otherwise from mCurrentCategory. A null, empty or whitespace-only name such as "  " becomes
     * "Default", so the category key is always present. The product id is added only while known.
     */
    private Bundle newBundle() {
        Bundle bundle = new Bundle();
        String categoryName = null;

        if (mUseDefaultCategoryName) {
            if (!mCategoryNames.isEmpty()) {
                categoryName = mCategoryNames.peek();
            }
        } else {
            categoryName = mCurrentCategory;
        }

        if (categoryName == null || categoryName.trim().length() == 0) {
            categoryName = "Default";
        }
        bundle.putString(TEventParam.KCategory.toString(), categoryName);

        if (mProductId != null) {
            bundle.putString(TEventParam.KProductId.toString(), mProductId);
        }

        return bundle;
    }

}
