/*
 * Draws a grid of Table cells, each showing the table number, a background colour picked from the
 * table's status code and, for some statuses, the total formatted with the caller's DecimalFormat
 * pattern and currency symbol. setListTables swaps the backing list and setSelectedPosition marks
 * one cell; both call notifyDataSetChanged so getView redraws with the new state. The showTotal
 * flag given at construction decides whether the total view is shown for positive totals or
 * removed from the layout altogether.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Table;

import java.text.DecimalFormat;
import java.util.List;

public class TablesBaseAdapter extends ArrayAdapter<Table> {
    /**
     * Starts as the same list handed to the ArrayAdapter superclass, but setListTables replaces
     * only this field; getCount, getItem and getContentTable read this field, not the superclass
     * copy.
     */
    private List<Table> content;
    private LayoutInflater mInflater;
    private boolean showTotal;
    /**
     * Defaults to 0, so the first cell is drawn as selected until setSelectedPosition is called
     * with another value.
     */
    private int selectedPos;
    private String currencySymbol ,currencyFormat;

    public TablesBaseAdapter(List<Table> listTables, AppCompatActivity activity, boolean showTotal,String symbolCurrency,String numFormat) {
        super(activity, 0, listTables);
        this.mInflater = activity.getLayoutInflater();
        this.content = listTables;
        this.showTotal = showTotal;
        this.currencySymbol= symbolCurrency;
        this.currencyFormat= numFormat;
    }

    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    public void setListTables(List<Table> tablesOpen) {
        this.content = tablesOpen;
        notifyDataSetChanged();
    }

    public Table getContentTable(int position) {
        return content.get(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Table table = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.bd_grid_tables_item, null);
            holder = new ViewHolder();
            holder.mainLayout = convertView
                    .findViewById(R.id.bd_grid_tables_mainlayout);
            holder.relativeLayout = convertView
                    .findViewById(R.id.bd_grid_tables_relativelayout);
            holder.txtNumber = convertView
                    .findViewById(R.id.bd_grid_tables_number_textview);
            holder.txtTotal = convertView
                    .findViewById(R.id.bd_grid_tables_total_textview);
            convertView.setTag(holder);
        }
        // Positions outside the current list leave table null, and the view is then returned
        // without being filled.
        if (position > -1 && position < content.size()) {
            table = content.get(position);
        }
        if (table != null) {
            ViewHolder vHolder = (ViewHolder) convertView.getTag();

            // Both branches set the background, so a recycled cell drops the highlight of a
            // previously selected table.
            if (selectedPos == position) {
                vHolder.mainLayout
                        .setBackgroundDrawable(getContext().getResources()
                                .getDrawable(R.drawable.list_selector_pressed));
            } else {
                //noinspection deprecation
                vHolder.mainLayout.setBackgroundColor(getContext()
                        .getResources().getColor(android.R.color.transparent));
            }

            // Example: with the pattern "0.00" and a dot as decimal separator in the default
            // locale, a total of 12.5 becomes "12.50", shown as "12.50 €" when the symbol is "€".
            String totale = new DecimalFormat(currencyFormat)
                    .format(table.getTotal());

            // With showTotal on, a zero or negative total is INVISIBLE and still takes its space;
            // with it off, GONE removes the view from the layout for every table.
            if (showTotal) {
                vHolder.txtTotal.setVisibility(table.getTotal() > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                vHolder.txtTotal.setVisibility(View.GONE);
            }
            // Status codes 0 and 2 clear the total text, while 1 and 3 to 7 write the formatted
            // total; any other code hits default and leaves both the background and the total text
            // as the recycled view had them.
            switch (table.getStatus()) {
                case 0:
                    vHolder.relativeLayout.setBackgroundResource(R.color.White);
                    vHolder.txtTotal.setText("");
                    break;
                case 1:
                    vHolder.relativeLayout.setBackgroundResource(R.color.LightGreen);
                    vHolder.txtTotal.setText(table.getNumber());
                    vHolder.txtTotal.setText(totale + " " + currencySymbol);
                    break;
                case 2:
                    vHolder.relativeLayout.setBackgroundResource(R.color.Red);
                    vHolder.txtTotal.setText("");
                    break;
                case 3:
                    vHolder.relativeLayout.setBackgroundResource(R.color.Orange);
                    vHolder.txtTotal.setText(totale + " " + currencySymbol);
                    break;
                case 4:
                    vHolder.relativeLayout.setBackgroundResource(R.color.Magenta);
                    vHolder.txtTotal.setText(totale + " " + currencySymbol);
                    break;
                case 5:
                    vHolder.relativeLayout.setBackgroundResource(R.color.Yellow);
                    vHolder.txtTotal.setText(totale + " " + currencySymbol);
                    break;
                case 6:
                    vHolder.relativeLayout.setBackgroundResource(R.color.DarkGreen);
                    vHolder.txtTotal.setText(totale + " " + currencySymbol);
                    break;
                case 7:
                    vHolder.relativeLayout.setBackgroundResource(R.color.Cyan);
                    vHolder.txtTotal.setText(totale + " " + currencySymbol);
                    break;
                default:
                    break;
            }
            // Set after the switch, so every non-null table gets its number refreshed whatever its
            // status.
            vHolder.txtNumber.setText(table.getNumber());

        }
        return convertView;
    }

    static class ViewHolder {
        private ViewGroup mainLayout;
        private TextView txtNumber, txtTotal;
        private RelativeLayout relativeLayout;
    }
}
