/*
 * Contract each analytics channel implements so that EventLogger can forward lifecycle callbacks
 * and events to it. The four log overloads mirror EventLogger's String-event forms, with or
 * without a value to sum and a parameter Bundle.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IChannel {

    void activate(Context context);

    void deactivate(Context context);

    void onStart(Context context);

    void onStop(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onSaveInstanceState(Context context, Bundle outState);

    void onRestoreInstanceState(Context context, Bundle savedInstanceState);

    void onNewIntent(Context context, Intent intent);

    void log(Context context, String event);

    void log(Context context, String event, double valueToSum);

    void log(Context context, String event, Bundle parameters);

    void log(Context context, String event, double valueToSum, Bundle parameters);

}
