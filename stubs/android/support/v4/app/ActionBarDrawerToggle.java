package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle (not served by any registry here):
 * shows the drawer image as the action bar's home indicator (when the activity has an action bar)
 * and describes the home button by the drawer's state: the open description while the drawer is
 * closed, the close description while it is open.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final int mOpenDescRes;
    private final int mCloseDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mOpenDescRes = openDrawerContentDescRes;
        mCloseDescRes = closeDrawerContentDescRes;
        Drawable image = activity.getDrawable(drawerImageRes);
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(image);
            bar.setHomeActionContentDescription(mOpenDescRes);
        }
    }

    private void describe(int descRes) {
        ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(descRes);
        }
    }

    /**
     * This stub lacks syncState and onDrawerSlide, which the support library's toggle has.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        describe(mCloseDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        describe(mOpenDescRes);
    }
}
