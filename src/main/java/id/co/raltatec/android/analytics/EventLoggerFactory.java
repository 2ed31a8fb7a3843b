/*
 * Builds an EventLogger and registers up to four analytics channels under fixed keys. Each channel
 * is constructed and added in its own try block, so a channel whose constructor or registration
 * throws is logged and skipped while the rest are still attempted. The returned logger can
 * therefore hold anywhere from zero to four channels, and the final debug line reports how many
 * were actually registered.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;

import id.co.raltatec.android.analytics.appsflyer.AppsFlyerLogChannel;
import id.co.raltatec.android.analytics.facebook.FacebookLogChannel;
import id.co.raltatec.android.analytics.google.GAnalyticsLogChannel;
import id.co.raltatec.android.analytics.moengage.MoEAnalyticsLogChannel;
import id.co.raltatec.android.common.NLog;

public final class EventLoggerFactory {

    public static EventLogger newLogger(Context context) {
        final String TAG = "EventLoggerFactory";

        EventLogger logger = new EventLogger(context);

        // add Facebook log channel
        try {
            NLog.d(TAG, "Initializing Facebook log channel...");

            IChannel fbChannel = new FacebookLogChannel(context);

            // The four keys used here are distinct and positive, so addChannel accepts each one
            // and no channel replaces another.
            logger.addChannel(1, fbChannel);
        }
        catch (Exception ex) {
            NLog.e(TAG, "Failed to initialize Facebook log channel.", ex);
        }

        // add AppsFlyer log channel
        try {
            NLog.d(TAG, "Initializing AppsFlyer log channel...");

            IChannel af = new AppsFlyerLogChannel(context);
            logger.addChannel(2, af);
        }
        catch (Exception ex) {
            NLog.e(TAG, "Failed to initialize AppsFlyer log channel.", ex);
        }

        // add GoogleAnalytics log channel
        try {
            NLog.d(TAG, "Initializing GoogleAnalytics log channel...");

            IChannel gAnalytics = new GAnalyticsLogChannel(context);
            logger.addChannel(8, gAnalytics);
        }
        catch (Exception ex) {
            NLog.e(TAG, "Failed to initialize GoogleAnalytics log channel.", ex);
        }

        // add MoEngage log channel
        try {
            NLog.d(TAG, "Initializing MoEngage log channel...");

            MoEAnalyticsLogChannel moe = new MoEAnalyticsLogChannel(context);
            logger.addChannel(256, moe);
        }
        catch (Exception ex) {
            NLog.e(TAG, "Failed to initialize MoEngage log channel.", ex);
        }

        // The count reflects only the channels that were added without an exception.
        NLog.d(TAG, String.format("Initialized %d log channels.", logger.getNumChannels()));

        return logger;
    }
}
