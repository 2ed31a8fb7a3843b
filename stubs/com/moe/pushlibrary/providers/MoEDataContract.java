package com.moe.pushlibrary.providers;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the push library's MoEDataContract: the tables of the library's local store, served
 * by MoEProvider under the authority "&lt;package&gt;.moengage.provider".
 */
public final class MoEDataContract {

    static String authority(Context context) {
        return context.getPackageName() + ".moengage.provider";
    }

    private static Uri uri(Context context, String table) {
        return Uri.parse("content://" + authority(context) + "/" + table);
    }

    /** Tracked events waiting to be sent: _id, gtime, details (JSON). */
    public static final class DatapointEntity {
        public static final String TABLE = "datapoints";

        public static Uri getContentUri(Context context) {
            return uri(context, TABLE);
        }
    }

    /** Received push messages: _id, gtime, msg (JSON), clicked (0/1). */
    public static final class MessageEntity {
        public static final String TABLE = "messages";

        public static Uri getContentUri(Context context) {
            return uri(context, TABLE);
        }
    }

    /** In-app campaigns from the server: _id, cid (unique), type, msg (JSON), shown (0/1). */
    public static final class InAppMessageEntity {
        public static final String TABLE = "inapps";

        public static Uri getContentUri(Context context) {
            return uri(context, TABLE);
        }
    }

    /** Unified inbox entries: _id, details (JSON). */
    public static final class UnifiedInboxEntity {
        public static final String TABLE = "inbox";

        public static Uri getContentUri(Context context) {
            return uri(context, TABLE);
        }
    }
}
