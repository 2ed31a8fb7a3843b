/*
 * Message 7 sets currentScreen and message 8 clears it only when the name it carries matches.
 * Message 11 then offers the first general in-app that fits that screen. A JSONException in any
 * case is logged and that message is dropped.
 */
package com.moe.pushlibrary.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.config.ConfigurationProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the push library's MoEService: MoEController binds it and sends it numbered
 * messages (see MoEController), handled in order on the service's own thread. It keeps events in
 * the local store, fetches in-apps from the server, and answers in-app checks with a local
 * broadcast (MoEController.ACTION_PROCESS_RESULT).
 */
public class MoEService extends Service implements Handler.Callback {

    /** 1 while MoEController.sendInteractionData runs, 2 otherwise. */
    public static int DATA_SYNC_STATE = 2;

    private HandlerThread thread;
    private Messenger messenger;
    private String currentScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("MoEService");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper(), this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        Context context = getApplicationContext();
        MoEDAO dao = MoEDAO.getInstance(context);
        try {
            switch (msg.what) {
                case 2: // the app set a new push token
                    if (APIManager.addDevice(context)) {
                        ConfigurationProvider.getInstance().setDeviceRegistered(context, true);
                        MoEController.cancelRegistrationFallback(context);
                    }
                    break;
                case 3:
                    dao.addEvent((Event) msg.obj, context);
                    break;
                case 4:
                    dao.setInAppShown(((InAppMessage) msg.obj).cid, context);
                    break;
                case 5:
                    fetchInApps(context, dao);
                    break;
                case 6: // smart trigger: the first smart in-app for the event's name
                    String name = new JSONObject(((Event) msg.obj).details).optString("name");
                    for (InAppMessage inApp : dao.getInApps("smart", context)) {
                        if (name.equals(inApp.trigger)) {
                            reply(context, MoEController.RESULT_CODE_SHOW_SMART_INAPP, inApp);
                            break;
                        }
                    }
                    break;
                case 7:
                    currentScreen = (String) msg.obj;
                    break;
                case 8:
                    if (TextUtils.equals(currentScreen, (String) msg.obj)) {
                        currentScreen = null;
                    }
                    break;
                case 9: // notification click, obj = the message's received time
                    dao.setMessageClickedAt((String) msg.obj, context);
                    track(context, "NOTIFICATION_CLICKED_MOE", new JSONObject().put("gtime", msg.obj));
                    break;
                case 10:
                    MoEController.sendInteractionData(context);
                    break;
                case 11: // the first general in-app for the current screen
                    for (InAppMessage inApp : dao.getInApps("general", context)) {
                        if (MoEUtils.shouldShowInapp(inApp, context, currentScreen)) {
                            reply(context, MoEController.RESULT_CODE_SHOW_GENERAL_INAPP, inApp);
                            break;
                        }
                    }
                    break;
                case 13:
                    MoEUtils.setInstallRegistered(context);
                    break;
                case 14:
                    track(context, "IN_APP_CLICKED", new JSONObject().put("gcm_campaign_id", ((InAppMessage) msg.obj).cid));
                    break;
                case 15:
                    track(context, "INBOX_ITEM_CLICKED", new JSONObject((String) msg.obj));
                    break;
                case 16:
                    ArrayList<InAppMessage> selfHandled = dao.getSelfHandledInApps(context);
                    if (!selfHandled.isEmpty()) {
                        reply(context, MoEController.RESULT_CODE_FOUND_SELF_HANDLED_INAPP, selfHandled.get(0));
                    }
                    break;
                default:
                    Log.e(MoEHelper.TAG, "MoEService: unknown message " + msg.what);
            }
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEService: message " + msg.what, e);
        }
        return true;
    }

    private static void fetchInApps(Context context, MoEDAO dao) throws JSONException {
        JSONArray campaigns = APIManager.fetchInApps(context);
        if (campaigns != null) {
            dao.saveInApps(campaigns, context);
            MoEUtils.setLastInAppUpdate(context, System.currentTimeMillis());
            StringBuilder triggers = new StringBuilder();
            for (InAppMessage inApp : dao.getInApps("smart", context)) {
                if (!TextUtils.isEmpty(inApp.trigger)) {
                    triggers.append(triggers.length() == 0 ? "" : ";").append(inApp.trigger);
                }
            }
            MoEUtils.setSmartTriggerList(context, triggers.length() == 0 ? null : triggers.toString());
        }
    }

    private static void track(Context context, String event, JSONObject attrs) {
        MoEDAO.getInstance(context).addEvent(new Event(MoEHelperUtils.getDatapointJSON(event, attrs)), context);
    }

    private static void reply(Context context, int resultCode, InAppMessage inApp) {
        Intent result = new Intent(MoEController.ACTION_PROCESS_RESULT);
        result.putExtra(MoEController.EXTRAS_RESULT_CODE, resultCode);
        result.putExtra("show_inapp", inApp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
