/*
 * Small stand-in for the android-wheel library (package kankan.wheel.widget), written for this
 * project from its one caller, WaiterLoginActivity: the library is served by no registry here.
 * Only what that caller uses is here, plus the adapter interface WheelView takes.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical list of visibleItems rows from the adapter with the current item in the middle,
 * highlighted. Dragging moves the current item one row per row height dragged, a fling moves it
 * by a few rows, a tap on a row makes that row's item current; each change tells the changed
 * listeners, and a drag or fling tells the scrolling listeners when it starts and ends.
 */
public class WheelView extends LinearLayout {
    private static final int HIGHLIGHT_COLOR = 0x4033B5E5;

    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final GestureDetector gestureDetector;
    private boolean scrolling = false;
    private float scrollRest = 0;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int row = (int) (e.getY() / rowHeight());
                setCurrentItem(currentItem + row - visibleItems / 2);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                scrollRest += distanceY;
                int rows = (int) (scrollRest / rowHeight());
                if (rows != 0) {
                    scrollRest -= rows * rowHeight();
                    setCurrentItem(currentItem + rows);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                setCurrentItem(currentItem - (int) (velocityY / (8 * rowHeight())));
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        currentItem = 0;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Makes item index current (kept within the adapter's items) and tells the changed listeners
     * if it differs from the current one.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrollRest = 0;
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
        }
        return handled || super.onTouchEvent(event);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private float rowHeight() {
        return Math.max(1f, (float) getHeight() / visibleItems);
    }

    /** Shows the rows from currentItem - visibleItems / 2 on, blank where there is no item. */
    private void rebuild() {
        removeAllViews();
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View row;
            if (i >= 0 && i < adapter.getItemsCount()) {
                row = adapter.getItem(i, null, this);
                row.setBackgroundColor(i == currentItem ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
            } else {
                row = adapter.getEmptyItem(null, this);
                if (row == null) {
                    // a blank row as high as a real one
                    row = adapter.getItem(0, null, this);
                    row.setVisibility(INVISIBLE);
                }
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
