/*
 * Small stand-in for the android-wheel library (package kankan.wheel.widget), written for this
 * project from its one caller, WaiterLoginActivity: the library is served by no registry here.
 * Only what that caller uses is here, plus the adapter interface WheelView takes.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts and ends dragging or flinging a WheelView.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
