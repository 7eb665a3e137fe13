/*
 * Shows each DefChargeList entry as one row holding its getDescription text, using the
 * bd_list_fiscal_document_item layout. The row count comes from the ArrayAdapter superclass, which
 * was given the same list that getView reads through mTariffe.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.DefChargeList;

import java.util.List;

public class TariffeBaseAdapter extends ArrayAdapter<DefChargeList> {
    private LayoutInflater mInflater;
    /**
     * The same list object passed to super: the superclass supplies the count while getView
     * indexes this field, so they stay in step only while both refer to that one list.
     */
    private List<DefChargeList> mTariffe;

    public TariffeBaseAdapter(Activity activity, List<DefChargeList> tariffe) {
        super(activity, 0, tariffe);
        this.mInflater = activity.getLayoutInflater();
        this.mTariffe = tariffe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and tagged with a holder; recycled rows reuse the holder
        // already in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.bd_list_fiscal_document_item, null);
            holder = new ViewHolder();
            holder.txtDescription = convertView
                    .findViewById(R.id.bd_fiscal_documente_item_text);
            convertView.setTag(holder);
        }
        DefChargeList item = mTariffe.get(position);
        // A null entry leaves the recycled row showing its previous description.
        if (item != null) {
            ViewHolder vHolder = (ViewHolder) convertView.getTag();

            vHolder.txtDescription.setText(item.getDescription());
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView txtDescription;
        private CheckBox chkBox;
    }
}
