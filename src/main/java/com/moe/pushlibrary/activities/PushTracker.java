package com.moe.pushlibrary.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.ActionManager;
import com.moengage.push.PushManager;
import com.moengage.push.PushMessageListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushTracker will simply redirect to the landing page and update gcm events
 * back to server.
 * 
 */
public class PushTracker extends Activity
{
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (DEBUG){
            Log.d(MoEHelper.TAG, "PushTracker:Reached --------------");
        }

        //Reject null intents. 
        final Intent intent = getIntent();
        // With a null intent or null extras, nothing is tracked, but the activity still finishes.
        if(intent != null){
            //Fetch extras from the received intent
            final Bundle intentExtras = intent.getExtras();

            //Reject null extras
            if(intentExtras != null){
                boolean sendNow = false;
                // Only a notification with a web URL makes the interaction data sync right away,
                // after the redirect.
                if (intent.hasExtra("gcm_webUrl")) {
                    sendNow = true;
                }

                final PushMessageListener messageListener =
                        PushManager.getInstance(getApplicationContext()).getMessageListener();

                //Dismiss the notification
                messageListener.dismissNotificationAfterClick(getApplicationContext(), intentExtras);

                //Update the gcm, notification clicked
                messageListener.logNotificationClicked(getApplicationContext(), getIntent());

                // An action tag replaces the normal redirection, so onHandleRedirection is not
                // called in this branch.
                if (intentExtras.containsKey("action_tag")) {

                    if (DEBUG) {
                        Log.d(MoEHelper.TAG, "PushTracker: Redirecting to ActionMappper");
                    }
                    // action_payload takes precedence over gcm_action when both are present. If
                    // neither is present, the empty string fails to parse, and no action runs.
                    Object actionPayload = "";
                    String actionTag = "";
                    if (intentExtras.containsKey("gcm_action")) {
                        actionPayload = intentExtras.get("gcm_action");
                    }
                    actionTag = intentExtras.getString("action_tag");
                    if (intentExtras.containsKey("action_payload")) {
                        actionPayload = intentExtras.getString("action_payload");
                    }
                    try {
                        // The payload must be a String for this cast to work.
                        final JSONObject payload = new JSONObject((String) actionPayload);
                        ActionManager.getInstance().onActionPerformed(this, actionTag, payload, null);
                    } catch (JSONException e) {
                        if (DEBUG) {
                            Log.e(MoEHelper.TAG, "PushTracker: error converting string to JSON," + e.getMessage());
                        }
                    }

                } else{
                    //Redirect this intent to the right activity after concluding tracking.
                    messageListener.onHandleRedirection(this, intentExtras);
                }

                // don't call this if the received intent doesn't open the url
                if (sendNow)
                    MoEHelper.getInstance(getApplicationContext()).syncInteractionDataNow();

                if (DEBUG)
                {
                    Log.d(MoEHelper.TAG, "PushTracker:Completed --------------");
                }
            }
        }

        //Finish this activity, so that GC will collect this activity.
        finish();
    }

}
