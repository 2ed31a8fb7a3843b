package com.moengage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.utils.MoEHelperUtils;

import org.json.JSONObject;

/**
 * Stand-in for the push library's ActionManager: runs a notification action. "m_nav" opens the
 * payload's "uri", or its "screen" (an activity class name) with the extras; "m_copy" copies the
 * payload's "value" to the clipboard.
 */
public final class ActionManager {

    private static final ActionManager INSTANCE = new ActionManager();

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void onActionPerformed(Activity activity, String actionTag, JSONObject payload, Bundle extras) {
        if ("m_nav".equals(actionTag)) {
            Intent intent = payload.has("uri")
                    ? new Intent(Intent.ACTION_VIEW, Uri.parse(payload.optString("uri")))
                    : new Intent().setClassName(activity, payload.optString("screen"));
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
        } else if ("m_copy".equals(actionTag)) {
            MoEHelperUtils.copyCouponCodeToClipboard(activity, payload.optString("value"));
        } else {
            Log.e(MoEHelper.TAG, "ActionManager: unknown action " + actionTag);
        }
    }
}
