/*
 * Supplies a Spinner with one row per PercScontiServizi entry, each showing the entry's
 * getDescrizioneCausale text. Rows are inflated from bd_spinner_sconti_item only when no recycled
 * view is offered, and their TextView is cached in a ViewHolder kept as the view tag.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;

import java.util.List;

public class ScontiSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Kept by reference, not copied, so changes to the caller's list show up on the next getCount
     * or getView; nothing in this class calls notifyDataSetChanged to announce them.
     */
    private final List<PercScontiServizi> content;
    private final Activity activity;

    public ScontiSpinnerAdapter(List<PercScontiServizi> content, Activity activity) {
        this.content = content;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public PercScontiServizi getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies an entry only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a holder; a recycled convertView already carries one in
        // its tag, and the fill step below relies on that tag being present.
        if (convertView == null) {
            // Inflate a view template
            convertView = activity.getLayoutInflater().inflate(R.layout.bd_spinner_sconti_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtDescription = convertView.findViewById(R.id.bd_spinner_sconti_item_textview);
            convertView.setTag(viewHolder);
        }
        PercScontiServizi discount = content.get(position);
        // A null entry leaves the row untouched, so a recycled row keeps the text of whatever
        // entry it showed before.
        if (discount != null) {
            // Fill data into the template view using the data object
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.txtDescription.setText(discount.getDescrizioneCausale());
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView txtDescription;
    }
}
