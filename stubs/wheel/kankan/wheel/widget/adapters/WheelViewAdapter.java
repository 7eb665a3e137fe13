/*
 * Small stand-in for the android-wheel library (package kankan.wheel.widget), written for this
 * project from its one caller, WaiterLoginActivity: the library is served by no registry here.
 * Only what that caller uses is here, plus the adapter interface WheelView takes.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the rows of a WheelView.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /** Row for item index (0 .. getItemsCount() - 1). */
    View getItem(int index, View convertView, ViewGroup parent);

    /** Row shown in the places before the first item and after the last one; null for a blank one. */
    View getEmptyItem(View convertView, ViewGroup parent);
}
