/*
 * Exercises the analytics logger built by EventLoggerFactory under Robolectric, checking that one
 * logged call fans out to four channels and how each channel renames and converts the same values.
 * The tests read the last entry of the static lists the channel libraries expose (Facebook events,
 * AppsFlyer events, Analytics tracker hits, AdWords reports) and the datapoints the push library
 * stored. setUp clears those lists and binds the push library's service so its storage works.
 * moeStored drains the loopers before reading, and further tests cover missing parameters, user
 * attributes, logout and a logger built from the application context.
 */
package id.co.raltatec.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.internal.MoEDAO;
import com.moe.pushlibrary.internal.MoEService;
import com.moe.pushlibrary.models.Event;

import id.co.raltatec.android.analytics.moengage.MoEAnalyticsLogChannel;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric supplies the Android framework, so real Activity, Bundle and Looper objects exist on
 * the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerFactoryTest {

    /**
     * Recreated by setUp before each test and passed as the context to the loggers and to the push
     * library's storage lookup.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // create() runs only onCreate; the tests need a context, not a visible screen.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // the push library's MoEHelper hands its events to MoEService, which stores them
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MoEService.class),
                Robolectric.buildService(MoEService.class).create().get().onBind(null));
        // These lists are static, so they are cleared here; otherwise last() could return an entry
        // logged by an earlier test.
        AppEventsLogger.EVENTS.clear();
        AppsFlyerLib.getInstance().events.clear();
        AdWordsConversionReporter.REPORTS.clear();
        AdWordsRemarketingReporter.REPORTS.clear();
    }

    private static <T> T last(List<T> list) {
        // On an empty list this asks for index -1 and throws, so a channel that logged nothing
        // fails the test at the lookup.
        return list.get(list.size() - 1);
    }

    /** The attributes of the push library's stored datapoints of that name, once its work settled. */
    private List<JSONObject> moeStored(String name) throws Exception {
        // Several passes over every looper, so that work queued onto a looper already idled in
        // this pass still runs before the storage is read.
        for (int pass = 0; pass < 4; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        // Reads up to 100 batched datapoints; each Event's details is a JSON string with a name
        // and an attrs object, and only the attrs of matching names are kept.
        for (Event event : MoEDAO.getInstance(activity).getBatchedInteactionData(100, activity)) {
            JSONObject datapoint = new JSONObject(event.details);
            if (name.equals(datapoint.getString("name"))) {
                found.add(datapoint.getJSONObject("attrs"));
            }
        }
        // Empty when nothing matched, which makes a caller's last() throw.
        return found;
    }

    private Tracker tracker() {
        // The newest tracker in the list is taken, so a logger created later in a test is the one
        // read.
        return last(GoogleAnalytics.getInstance(activity).trackers);
    }

    @Test
    public void aTopupReachesAllFourChannelsMappedTheirWay() throws Exception {
        EventLogger logger = EventLoggerFactory.newLogger(activity);
        // The factory gives this logger four channels, which the assertions below visit one by
        // one.
        assertEquals(4, logger.getNumChannels());

        // as Events.onTopup(100, 1.5, "USD") calls it
        logger.logPurchase(activity, "1", "gamecredits", 100, 1.5, "USD");

        // Facebook gets quantity times price as the summed value: 100 × 1.5 = 150.0, while
        // quantity and price also travel as strings.
        AppEventsLogger.Event fb = last(AppEventsLogger.EVENTS);
        assertEquals("fb_mobile_purchase", fb.name());
        assertEquals(150.0, fb.valueToSum(), 0);
        assertEquals("1", fb.parameters().getString("fb_content_id"));
        assertEquals("gamecredits", fb.parameters().getString("fb_content_type"));
        assertEquals("100", fb.parameters().getString("fb_num_items"));
        assertEquals("USD", fb.parameters().getString("fb_currency"));
        assertEquals("1.5", fb.parameters().getString("ms_price"));

        // AppsFlyer keeps the same numbers as string values: revenue "150.0", with price and
        // quantity alongside.
        AppsFlyerLib.Event af = last(AppsFlyerLib.getInstance().events);
        assertEquals("af_purchase", af.name());
        assertEquals("150.0", af.values().get("af_revenue"));
        assertEquals("1.5", af.values().get("af_price"));
        assertEquals("100", af.values().get("af_quantity"));
        assertEquals("1", af.values().get("af_content_id"));
        assertEquals("USD", af.values().get("af_currency"));

        Tracker tracker = tracker();
        assertEquals("UA-00000000-1", tracker.trackingId);
        // The tracker's first hit is an appview, so the purchase event is the second; its value is
        // sent whole, as "150".
        assertEquals(2, tracker.hits.size());
        assertEquals("appview", tracker.hits.get(0).get("&t"));
        Map<String, String> hit = tracker.hits.get(1);
        assertEquals("event", hit.get("&t"));
        assertEquals("Default", hit.get("&ec"));
        assertEquals("ms_purchase", hit.get("&ea"));
        assertEquals("1", hit.get("&el"));
        assertEquals("150", hit.get("&ev"));
        // AdWords receives the 150.0 revenue as a conversion, and the remarketing report carries
        // the content type under ms_type.
        assertEquals(new AdWordsConversionReporter.Report("local-conversion-id", "local-conversion-label", "150.0"),
                last(AdWordsConversionReporter.REPORTS));
        AdWordsRemarketingReporter.Report remarketing = last(AdWordsRemarketingReporter.REPORTS);
        assertEquals("local-conversion-id", remarketing.conversionId());
        assertEquals("gamecredits", remarketing.customParameters().get("ms_type"));

        // The push channel stores the event name inside its attributes together with the computed
        // value 150.0.
        JSONObject moe = last(moeStored("ms_purchase"));
        assertEquals("ms_purchase", moe.getString("event"));
        assertEquals(150.0, moe.getDouble("value"), 0);
        assertEquals("100", moe.getString("ms_num_items"));
        assertEquals("USD", moe.getString("ms_currency"));

        // a game's item purchase, through the SDK's Events, takes the same way
        ReflectionHelpers.setStaticField(RaltatecAndroidSdk.class, "mInstance", null);
        RaltatecAndroidSdk.getInstance(activity).events().onPurchaseItem("sword", "weapon", 2, 3.0, "USD");
        assertEquals("sword", last(AppEventsLogger.EVENTS).parameters().getString("fb_content_id"));
        // 2 × 3.0 = 6.0, the same quantity-times-price rule as the top-up.
        assertEquals("6.0", last(AppsFlyerLib.getInstance().events).values().get("af_revenue"));
        assertEquals("sword", last(tracker().hits).get("&el"));
        assertEquals("weapon", last(AdWordsRemarketingReporter.REPORTS).customParameters().get("ms_type"));
        assertEquals("2", last(moeStored("ms_purchase")).getString("ms_num_items"));
    }

    @Test
    public void aPurchaseWithOrWithoutParametersReachesAdWords() {
        EventLogger logger = EventLoggerFactory.newLogger(activity);
        Bundle params = new Bundle();
        // Given through the generic log path, the value and type still reach AdWords: 9.5 becomes
        // the string "9.5".
        params.putDouble(TEventParam.KValue.toString(), 9.5);
        params.putString(TEventParam.KType.toString(), "gems");
        logger.log(activity, TEvent.KPurchase, params);
        assertEquals("9.5", last(AdWordsConversionReporter.REPORTS).value());
        assertEquals("gems", last(AdWordsRemarketingReporter.REPORTS).customParameters().get("ms_type"));

        // and with no parameters at all, at the value 0
        logger.log(activity, TEvent.KPurchase);
        // With no Bundle at all the conversion value falls back to "0".
        assertEquals("0", last(AdWordsConversionReporter.REPORTS).value());
    }

    @Test
    public void aParameterWithoutAValueIsSentEmpty() throws Exception {
        // as a game logs a shop shelf whose category and position it does not know
        EventLoggerFactory.newLogger(activity).logDisplay(activity, new String[] {"a", "b"}, null, null);

        // A null type and position arrive as empty strings on each channel checked, and the id
        // array is written in list form, "[a, b]".
        Bundle fb = last(AppEventsLogger.EVENTS).parameters();
        assertEquals("", fb.getString("fb_content_type"));
        assertEquals("[a, b]", fb.getString("ms_multi_ids"));
        assertEquals("", last(AppsFlyerLib.getInstance().events).values().get("af_content_type"));
        assertEquals("[a, b]", last(tracker().hits).get("&el"));
        assertEquals("", last(moeStored("ms_display")).getString("ms_location"));
    }

    @Test
    public void moEngageTracksALevelLoggedWithoutParameters() throws Exception {
        // Calls the push channel directly with a null Bundle; a datapoint is still stored under
        // the event name.
        new MoEAnalyticsLogChannel(activity).log(activity, TEvent.KAchieveLevel.toString(), (Bundle) null);
        assertEquals("ms_achieve_level", last(moeStored("ms_achieve_level")).getString("event"));
    }

    @Test
    public void aLogoutKeepsTheInstallMarkerAndTheMissionStart() {
        EventLogger logger = EventLoggerFactory.newLogger(activity);
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(activity);
        logger.logMissionStart(activity, "m1", "daily");
        // logMissionStart stores a start time; it is read here so the check after logout can
        // compare it.
        long start = prefs.loadMissionStart();
        Bundle attributes = new Bundle();
        attributes.putString(UserAttributes.USER_ID.toString(), "m42");
        logger.setUserAttributes(activity, attributes);

        logger.logLogout(activity, "P1001", "m42");
        // Logout empties the stored user attributes while the first-install flag stays false and
        // the mission start is unchanged.
        assertTrue(prefs.getUserAttributes().isEmpty());
        assertFalse(prefs.isFirstInstall());
        assertEquals(start, prefs.loadMissionStart());
    }

    @Test
    public void userAttributesSetOnceReachTheChannels() throws Exception {
        EventLogger logger = EventLoggerFactory.newLogger(activity);
        Bundle attributes = new Bundle();
        attributes.putString(UserAttributes.USER_ID.toString(), "m42");
        attributes.putString(UserAttributes.USER_NAME.toString(), "ana");
        attributes.putString(UserAttributes.USER_EMAIL.toString(), "ana@example.com");
        attributes.putString(UserAttributes.PRODUCT_ID.toString(), "P1001");
        logger.setUserAttributes(activity, attributes);

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // AppsFlyer receives the user id as customer user id, MD5 as the email hashing mode, the
        // email followed by an empty string, and the product id as its app id.
        assertEquals("m42", af.customerUserId);
        assertEquals(AppsFlyerProperties.EmailsCryptType.MD5, af.emailsCryptType);
        assertEquals(Arrays.asList("ana@example.com", ""), af.userEmails);
        assertEquals("P1001", af.appId);
        // The push library stores the three checked attributes in one user-attribute datapoint
        // under its own keys.
        JSONObject moe = last(moeStored("EVENT_ACTION_USER_ATTRIBUTE"));
        assertEquals("m42", moe.getString("USER_ATTRIBUTE_UNIQUE_ID"));
        assertEquals("ana", moe.getString("USER_ATTRIBUTE_USER_NAME"));
        assertEquals("ana@example.com", moe.getString("USER_ATTRIBUTE_USER_EMAIL"));

        // stored: a logger made later tags its events with the product id too
        EventLoggerFactory.newLogger(activity).logNavigate(activity, "shop");
        // A logger created afterwards reads the stored product id and adds it as ms_product_id to
        // Facebook and AppsFlyer events.
        assertEquals("P1001", last(AppEventsLogger.EVENTS).parameters().getString("ms_product_id"));
        assertEquals("P1001", last(af.events).values().get("ms_product_id"));
    }

    @Test
    public void anApplicationContextGetsAllFourChannels() throws Exception {
        // AppsFlyer's start needs an Activity: with the application context it is skipped
        EventLogger logger = EventLoggerFactory.newLogger(activity.getApplication());
        // The count stays four, and AppsFlyer still records the event below, so skipping its start
        // does not drop the channel.
        assertEquals(4, logger.getNumChannels());

        // The event is logged against the activity even though the logger was built from the
        // application.
        logger.logNavigate(activity, "shop");
        assertEquals("ms_navigate", last(AppEventsLogger.EVENTS).name());
        assertEquals("ms_navigate", last(tracker().hits).get("&ea"));
        assertEquals("shop", last(AppsFlyerLib.getInstance().events).values().get("ms_location"));
        assertEquals("shop", last(moeStored("ms_navigate")).getString("ms_location"));
    }
}
