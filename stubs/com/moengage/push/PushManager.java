package com.moengage.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.moe.pushlibrary.internal.APIManager;
import com.moe.pushlibrary.internal.MoEController;
import com.moengage.config.ConfigurationProvider;
import com.moengage.push.gcm.PushHandlerImpl;

/**
 * Stand-in for the push library's PushManager: hands out the project's PushHandlerImpl and the
 * message listener, and takes a new push token (stored, then sent with the device).
 */
public final class PushManager {

    private static PushManager instance;

    private final PushHandler pushHandler = new PushHandlerImpl();
    private final PushMessageListener messageListener = new PushMessageListener();

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public PushMessageListener getMessageListener() {
        return messageListener;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }

    /**
     * Stores the token and sends it with the device; once the server has the device, the device
     * is registered and the retry alarm released. Otherwise a retry is scheduled.
     */
    public void refreshToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        ConfigurationProvider provider = ConfigurationProvider.getInstance();
        provider.setGCMToken(context, token);
        if (APIManager.addDevice(context)) {
            provider.setDeviceRegistered(context, true);
            MoEController.cancelRegistrationFallback(context);
        } else {
            MoEController.scheduleDeviceRegistrationCall(context);
        }
    }

    /** Registers for a push token, deletes it, and handles received pushes. */
    public interface PushHandler {
        String registerForGCM(Context context);

        void handleGCMPayload(Context context, Intent intent);

        void handleGCMPayload(Context context, Bundle payload);

        String registerForPushToken(Context context);

        void handlePushPayload(Context context, Bundle payload);

        void handlePushPayload(Context context, Intent intent);

        void deleteGCMToken(Context context, String senderId);
    }
}
