/*
 * Turns a downward drag that starts with the list scrolled to the top into a refresh. ACTION_DOWN
 * records where the drag starts and ACTION_UP checks how long it was. A long enough pull sets
 * refreshing, opens the top padding to indicatorHeight and calls the listener. dispatchDraw then
 * paints the indicator text in that padding until completeRefreshing clears the flag and the
 * padding.
 */
package com.obvavia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that calls its OnRefreshListener when pulled down from the top. The indicator is
 * drawn in the top padding, not a header view, so row positions index the data.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	/**
	 * Y of an ACTION_DOWN that began at the top; -1 means no pull is being tracked.
	 */
	private float downY = -1;
	private final int indicatorHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40 dp in pixels, e.g. density 2.0 gives 80 px and a text size of 80 / 3 ≈ 26.7 px.
		indicatorHeight = (int) (40 * getResources().getDisplayMetrics().density);
		paint.setTextSize(indicatorHeight / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.DKGRAY);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Hides the indicator. */
	public void completeRefreshing() {
		refreshing = false;
		setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// At 80 px the finger must travel more than 80 px down; a second pull while refreshing
			// is ignored.
			if (downY >= 0 && !refreshing && listener != null && ev.getY() - downY > indicatorHeight) {
				refreshing = true;
				setPadding(getPaddingLeft(), indicatorHeight, getPaddingRight(), getPaddingBottom());
				listener.onRefresh(this);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing)
			canvas.drawText("正在刷新...", getWidth() / 2f, indicatorHeight * 2 / 3f, paint);
	}
}
