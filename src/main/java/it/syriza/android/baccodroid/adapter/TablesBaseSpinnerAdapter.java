/*
 * Feeds a Spinner with one row per Table, each showing only the table's getNumber value. Rows are
 * inflated from bd_spinner_table_item only when no recycled view is offered, and their TextView is
 * cached in a ViewHolder kept as the view tag; item ids are list positions.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Table;

import java.util.List;

public class TablesBaseSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Kept by reference, so changes to the caller's list appear on the next getCount or getView
     * call; nothing here calls notifyDataSetChanged.
     */
    private final List<Table> content;
    private final Activity activity;

    public TablesBaseSpinnerAdapter(List<Table> content, Activity activity) {
        this.content = content;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Table getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a holder stored as its tag; a recycled row already has one, which the
        // cast below depends on.
        if (convertView == null) {
            // Inflate a view template
            convertView = activity.getLayoutInflater().inflate(R.layout.bd_spinner_table_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtDescription = convertView.findViewById(R.id.bd_spinner_table_item_textview);
            convertView.setTag(viewHolder);
        }
        Table table = content.get(position);
        // A null Table leaves the row as it was, so a recycled row keeps the previous table's
        // number.
        if (table != null) {
            // Fill data into the template view using the data object
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.txtDescription.setText(table.getNumber());
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView txtDescription;
    }
}
