package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout (not served by any registry here). Children
 * with a left/right (start/end) layout_gravity are drawers, closed (gone) until opened; the others
 * are the content. An open drawer is drawn over the content with the drawer shadow, and a tap on
 * the content closes it. Opening and closing tell the DrawerListener at once (no animation).
 * Members as the callers use them: setDrawerShadow(resId) sets the shadow and
 * openDrawer() opens the first drawer.
 */
public class DrawerLayout extends FrameLayout {

    private DrawerListener mListener;
    private Drawable mShadow;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity != -1 && (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT);
    }

    /** The drawer that is or holds the view, or null. */
    private View drawerOf(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent == this) {
                return isDrawer(view) ? view : null;
            }
            view = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(GONE);
        }
    }

    public void setDrawerShadow(int resId) {
        mShadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public boolean isDrawerOpen(View drawer) {
        // Any view inside a drawer is accepted and a non-drawer gives false, while the support
        // library throws IllegalArgumentException unless the view is itself a drawer.
        View d = drawerOf(drawer);
        return d != null && d.getVisibility() == VISIBLE;
    }

    public void openDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                if (child.getVisibility() != VISIBLE) {
                    child.setVisibility(VISIBLE);
                    if (mListener != null) {
                        mListener.onDrawerOpened(child);
                    }
                }
                return;
            }
        }
    }

    public void closeDrawer(View drawer) {
        // A non-drawer is ignored here, while the library throws for it.
        View d = drawerOf(drawer);
        if (d != null && d.getVisibility() == VISIBLE) {
            d.setVisibility(GONE);
            if (mListener != null) {
                mListener.onDrawerClosed(d);
            }
        }
    }

    private View openDrawerAt(MotionEvent ev, boolean inside) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && child.getVisibility() == VISIBLE) {
                boolean hit = ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom();
                if (hit == inside) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No edge swipe opens a drawer here, unlike the library.
        return openDrawerAt(ev, true) == null && openDrawerAt(ev, false) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View drawer = openDrawerAt(ev, false);
        if (drawer == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeDrawer(drawer);
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mShadow != null && isDrawer(child) && child.getVisibility() == VISIBLE) {
            // The shadow is stretched over the whole layout, while the library draws it only along
            // the drawer's edge.
            mShadow.setBounds(0, 0, getWidth(), getHeight());
            mShadow.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
