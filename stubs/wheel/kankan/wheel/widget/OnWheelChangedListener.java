/*
 * Small stand-in for the android-wheel library (package kankan.wheel.widget), written for this
 * project from its one caller, WaiterLoginActivity: the library is served by no registry here.
 * Only what that caller uses is here, plus the adapter interface WheelView takes.
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
