/*
 * Stand-in for android.support.v4.app.FragmentActivity (Android support library, not served by
 * any registry here). A plain working Activity: the SDK's screens host android.app fragments and
 * dialogs through getFragmentManager(), and other code only casts to this type.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
