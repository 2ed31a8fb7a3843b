/*
 * Stand-in for android.support.v4.app.Fragment (Android support library, not served by any
 * registry here). It is the platform fragment, so a FragmentActivity hosts it through
 * getFragmentManager().
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
