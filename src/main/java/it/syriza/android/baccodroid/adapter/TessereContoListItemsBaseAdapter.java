/*
 * Displays TessereConto entries by their getCodiceTessera code, with the selected row drawn on
 * yellow at full text size and the others on a fixed green at a smaller size. setSelectedPosition
 * and setTessereContoItems redraw through notifyDataSetChanged, while onRemove and onDrop change
 * the list in place without notifying, so the caller must refresh the view after them. The
 * constructor casts its Context to AppCompatActivity to get an inflater, so it must be given such
 * an activity.
 */
package it.syriza.android.baccodroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.TessereConto;

import java.util.List;

public class TessereContoListItemsBaseAdapter extends ArrayAdapter<TessereConto> {
    private List<TessereConto> mTessereContoList;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPos = -1;
    private int mBackColorMenuItem, mForeColorMenuItem, mBackColorSelMenuItem,
            mForeColorSelMenuItem;
    /**
     * Base text size: the selected row uses it as given and other rows 3 less, e.g. 18 gives 18
     * and 15.
     */
    private int mTextSize;

    public TessereContoListItemsBaseAdapter(Context context, List<TessereConto> tessereContoList, int backColorMenuItem,
                                            int foreColorMenuItem, int backColorSelMenuItem,
                                            int foreColorSelMenuItem, int textSize) {
        super(context, 0, tessereContoList);
        // Throws ClassCastException if the context is not an AppCompatActivity.
        mInflater = ((AppCompatActivity) context).getLayoutInflater();
        // Goes through the setter, which also calls notifyDataSetChanged; during construction no
        // observer can be registered yet, so that call has no visible effect.
        setTessereContoItems(tessereContoList);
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
    public int getCount() {
        return mTessereContoList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.bd_list_tessereconto_item, null);
            holder = new ViewHolder();
            holder.mainLayout = convertView
                    .findViewById(R.id.bd_list_tessereconto_tablelayout);
            holder.txtDescrizione = convertView
                    .findViewById(R.id.bd_list_tessereconto_item_descrizione);
            holder.li_riga = convertView.findViewById(R.id.bd_list_tessereconto_item);
            convertView.setTag(holder);
        }

        List<TessereConto> tessereConto = getTessereContoItems();
        // With an empty list the row is returned without being filled.
        if (tessereConto.size() > 0) {
            TessereConto item = tessereConto.get(position);
            if (item != null) {
                ViewHolder vHolder = (ViewHolder) convertView.getTag();
                // Background, text colour and size are set in both branches, so a recycled row
                // loses the look of a previous selection.
                if (selectedPos == position) {
                    vHolder.mainLayout.setBackgroundColor(getContext()
                            .getResources().getColor(R.color.Yellow));
                    vHolder.txtDescrizione.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                    vHolder.txtDescrizione
                            .setTextSize(mTextSize);
                    vHolder.txtDescrizione.setTextColor(getContext()
                            .getResources().getColor(R.color.Black));

                } else {
                    vHolder.mainLayout.setBackgroundColor(Color
                            .rgb(143, 188, 139));
                    vHolder.txtDescrizione.setTextColor(getContext()
                            .getResources().getColor(R.color.Black));
                    vHolder.txtDescrizione
                            .setTextSize(mTextSize - 3f);
                }
                vHolder.txtDescrizione.setText(item.getCodiceTessera());
            }

        }
        return convertView;

    }

    public List<TessereConto> getTessereContoItems() {
        return mTessereContoList;
    }

    public void setTessereContoItems(
            List<TessereConto> mTessereContoList) {
        this.mTessereContoList = mTessereContoList;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored; the list must be mutable, and it is changed in place
     * without notifyDataSetChanged.
     */
    public void onRemove(int position) {
        if (position >= 0 && position < mTessereContoList.size())
            mTessereContoList.remove(position);
    }

    /**
     * Removes first and then inserts, so to is an index into the shortened list: [A,B,C] with from
     * 0 and to 2 gives [B,C,A]. Invalid indices throw IndexOutOfBoundsException.
     */
    public void onDrop(int from, int to) {
        TessereConto tessereConto = mTessereContoList.get(from);
        mTessereContoList.remove(from);
        mTessereContoList.add(to, tessereConto);
    }

    static class ViewHolder {
        private TextView txtDescrizione;
        private RelativeLayout mainLayout;
        private LinearLayout li_riga;
    }
}
