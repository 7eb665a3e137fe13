/*
 * Lists open tables (TavoliAperti), each row showing the Tavolo, Gruppo, Tempo, DataUltiAgg,
 * Totale and Coperti values. One row, chosen with setSelectedPosition, gets the pressed selector
 * background and blue text; every other row gets a transparent background and black text.
 * setListTables replaces the backing list, and both setters call notifyDataSetChanged to redraw.
 * The total is prefixed with the first currency symbol from GlobalSupport.gDeviceProfileSettings.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.TavoliAperti;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.util.List;

public class TablesOpenBaseAdapter extends ArrayAdapter<TavoliAperti> {
    /**
     * Starts as the list given to the superclass, but setListTables replaces only this field;
     * getCount and getItem read it.
     */
    private List<TavoliAperti> content;
    private LayoutInflater mInflater;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition picks another.
     */
    private int selectedPos;

    public TablesOpenBaseAdapter(AppCompatActivity activity, List<TavoliAperti> tablesOpen) {
        super(activity, 0, tablesOpen);
        this.mInflater = activity.getLayoutInflater();
        this.content = tablesOpen;
    }

    public void setSelectedPosition(int pos) {
        selectedPos = pos;

        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    public void setListTables(List<TavoliAperti> tablesOpen) {
        this.content = tablesOpen;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public TavoliAperti getItem(int position) {
        return content.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.bd_grid_tablesopen_item, null);
            holder = new ViewHolder();
            holder.mainLayout = convertView
                    .findViewById(R.id.bd_grid_tables_mainlayout);
            holder.txtNumber = convertView
                    .findViewById(R.id.bd_grid_tables_number_textview);
            holder.txtTotal = convertView
                    .findViewById(R.id.bd_grid_tables_total_textview);
            holder.txtGruppo = convertView
                    .findViewById(R.id.bd_grid_tables_gruppo_textview);
            holder.txtTempo = convertView
                    .findViewById(R.id.bd_grid_tables_tempo_textview);
            holder.txtUltimaOpe = convertView
                    .findViewById(R.id.bd_grid_tables_ultimaope_textview);
            holder.txtCoperti = convertView
                    .findViewById(R.id.bd_grid_tables_coperti_textview);
            convertView.setTag(holder);
        }
        // There is no bounds check, so position must lie inside content; a null item leaves the
        // recycled row with its old text and colours.
        TavoliAperti item = content.get(position);
        if (item != null) {
            ViewHolder vHolder = (ViewHolder) convertView.getTag();

            // All six text views are recoloured in both branches; rows are recycled, so any view
            // left out would keep the blue of a row that was selected earlier.
            if (selectedPos == position) {
                vHolder.mainLayout
                        .setBackgroundDrawable(getContext().getResources()
                                .getDrawable(R.drawable.list_selector_pressed));
                vHolder.txtNumber.setTextColor(getContext().getResources()
                        .getColor(R.color.Blue));
                vHolder.txtGruppo.setTextColor(getContext().getResources()
                        .getColor(R.color.Blue));
                vHolder.txtTempo.setTextColor(getContext().getResources()
                        .getColor(R.color.Blue));
                vHolder.txtUltimaOpe.setTextColor(getContext().getResources()
                        .getColor(R.color.Blue));
                vHolder.txtTotal.setTextColor(getContext().getResources()
                        .getColor(R.color.Blue));
                vHolder.txtCoperti.setTextColor(getContext().getResources()
                        .getColor(R.color.Blue));
            } else {
                //noinspection deprecation
                vHolder.mainLayout.setBackgroundColor(getContext()
                        .getResources().getColor(android.R.color.transparent));
                vHolder.txtNumber.setTextColor(getContext().getResources()
                        .getColor(R.color.Black));
                vHolder.txtGruppo.setTextColor(getContext().getResources()
                        .getColor(R.color.Black));
                vHolder.txtTempo.setTextColor(getContext().getResources()
                        .getColor(R.color.Black));
                vHolder.txtUltimaOpe.setTextColor(getContext().getResources()
                        .getColor(R.color.Black));
                vHolder.txtTotal.setTextColor(getContext().getResources()
                        .getColor(R.color.Black));
                vHolder.txtCoperti.setTextColor(getContext().getResources()
                        .getColor(R.color.Black));
            }

            vHolder.txtNumber.setText(item.getTavolo());
            vHolder.txtGruppo.setText(item.getGruppo());
            vHolder.txtTempo.setText(item.getTempo());
            vHolder.txtUltimaOpe.setText(item.getDataUltiAgg());
            // An empty total blanks the view instead of showing the symbol alone; otherwise symbol
            // "€" and total "25,00" give "€ 25,00".
            if (!item.getTotale().isEmpty()) {
                vHolder.txtTotal.setText(GlobalSupport.gDeviceProfileSettings
                        .getSymbolFirstCurrency() + " " + item.getTotale());
            } else {
                vHolder.txtTotal.setText("");
            }
            // String.valueOf turns the Coperti value into text, so the CharSequence overload of
            // setText shows it as it is.
            vHolder.txtCoperti.setText(String.valueOf(item.getCoperti()));
        }
        return convertView;
    }

    static class ViewHolder {
        private ViewGroup mainLayout;
        private TextView txtNumber, txtTotal, txtGruppo, txtTempo,
                txtUltimaOpe, txtCoperti;
    }
}
