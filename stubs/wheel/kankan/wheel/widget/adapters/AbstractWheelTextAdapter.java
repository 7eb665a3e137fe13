/*
 * Small stand-in for the android-wheel library (package kankan.wheel.widget), written for this
 * project from its one caller, WaiterLoginActivity: the library is served by no registry here.
 * Only what that caller uses is here, plus the adapter interface WheelView takes.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adapter whose rows are inflated from a layout (or are a plain TextView with NO_RESOURCE) and
 * show getItemText(index) in the TextView set with setItemTextResource (or in the row itself when
 * it is a TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    public static final int NO_RESOURCE = 0;

    protected final Context context;
    private final LayoutInflater inflater;
    private final int itemResourceId;
    private final int emptyItemResourceId;
    private int itemTextResourceId = NO_RESOURCE;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int emptyItemResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.emptyItemResourceId = emptyItemResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : inflate(itemResourceId, parent);
        View text = itemTextResourceId == NO_RESOURCE ? view : view.findViewById(itemTextResourceId);
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (emptyItemResourceId == NO_RESOURCE) {
            return null;
        }
        return convertView != null ? convertView : inflate(emptyItemResourceId, parent);
    }

    private View inflate(int resource, ViewGroup parent) {
        return resource == NO_RESOURCE ? new TextView(context) : inflater.inflate(resource, parent, false);
    }
}
