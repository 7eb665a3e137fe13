/*
 * Lists Variation items by getDescription1, drawing the selected row with the caller's selection
 * colours, bold type and a text size 5 larger, and every other row with the normal colours and
 * size. The selection lives in selectedPos and is changed through setSelectedPosition, which
 * redraws the list. As a SectionIndexer, getPositionForSection reads the section number as a
 * character and returns the first item whose description starts with it.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Variation;

import java.util.List;

public class VariationsBaseAdapter extends ArrayAdapter<Variation> implements SectionIndexer {
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no row starts highlighted.
     */
    private int selectedPos = -1;
    private int mBackColorMenuItem, mForeColorMenuItem, mBackColorSelMenuItem, mForeColorSelMenuItem;
    /**
     * Same list object given to the superclass, which supplies the count, while getView indexes
     * this field.
     */
    private List<Variation> mListVariations;
    private int mTextSize;

    public VariationsBaseAdapter(List<Variation> listVariations, Activity activity, int backColorMenuItem,
                              int foreColorMenuItem, int backColorSelMenuItem,
                              int foreColorSelMenuItem, int textSize) {
        super(activity, 0, listVariations);
        this.mInflater = activity.getLayoutInflater();
        this.mListVariations = listVariations;
        this.mBackColorMenuItem = backColorMenuItem;
        this.mForeColorMenuItem = foreColorMenuItem;
        this.mBackColorSelMenuItem = backColorSelMenuItem;
        this.mForeColorSelMenuItem = foreColorSelMenuItem;
        this.mTextSize = textSize;
    }

    public void setSelectedPosition(int pos) {
        selectedPos = pos;

        // inform the view of this change
        notifyDataSetChanged();

    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.bd_list_menu_item, null);
            holder = new ViewHolder();
            holder.linearLayoutHeaderSection = convertView
                    .findViewById(R.id.list_menu_item_section);
            holder.tableLayout = convertView
                    .findViewById(R.id.list_menu_item_tablelayout);
            holder.txtNome = convertView.findViewById(R.id.list_menu_item_text);
            holder.img = convertView.findViewById(R.id.list_menu_item_image);
            convertView.setTag(holder);
        }
        Variation item = mListVariations.get(position);

        if (item != null) {
            ViewHolder vHolder = (ViewHolder) convertView.getTag();
            // Example: with mTextSize 14 the selected row shows at 19 in bold and the others at
            // 14; the else branch resets the size and typeface so a recycled row loses the bold.
            if (selectedPos == position) {
                vHolder.tableLayout.setBackgroundColor(mBackColorSelMenuItem);
                vHolder.txtNome.setTextColor(mForeColorSelMenuItem);
                vHolder.txtNome.setTextSize(mTextSize + 5f);
                vHolder.txtNome.setTypeface(null, Typeface.BOLD);
            } else {
                vHolder.tableLayout.setBackgroundColor(mBackColorMenuItem);
                vHolder.txtNome.setTextColor(mForeColorMenuItem);
                vHolder.txtNome.setTextSize(mTextSize);
                vHolder.txtNome.setTypeface(null, Typeface.NORMAL);
            }
            vHolder.txtNome.setText(item.getDescription1());
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView img;
        private LinearLayout linearLayoutHeaderSection;
        private TextView txtNome;
        private TableLayout tableLayout;
    }

    /**
     * Adds a new TextView holding the upper-cased first letter of label each time it runs, so two
     * calls on one header leave two letters; an empty label throws from substring.
     */
    private void setSection(LinearLayout header, String label) {
        TextView textView = new TextView(mInflater.getContext());
        header.setBackgroundColor(Color.rgb(170, 187, 204));
        textView.setTextColor(Color.WHITE);
        textView.setText(label.substring(0, 1).toUpperCase());
        textView.setTextSize(20);
        textView.setPadding(5, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(textView);
    }

    /**
     * Scans in list order, skipping null or empty descriptions, and returns the index of the first
     * item whose upper-cased first character equals section; '#' returns 0 at once and no match
     * returns -1. Example: section 'B' with [apple, banana, Bread] returns 1.
     */
    @Override
    public int getPositionForSection(int section) {
        int result = 0;
        // If there is header at position 0, the corresponding position for
        // section is 0
        if (section == '#')
            return result;
        // A null list skips the scan and yields -1.
        if (mListVariations != null) {
            for (int i = 0; i < mListVariations.size(); i++) {
                Variation item = mListVariations.get(i);
                String headerLabel = item.getDescription1();
                if (headerLabel != null && headerLabel.length() > 0) {
                    char headerChar = headerLabel.toUpperCase().charAt(0);
                    if (headerChar == (char) section) {
                        result = i;
                        return result;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
