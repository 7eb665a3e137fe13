/*
 * Populates a Spinner with Waiter entries, each row showing the waiter's name and an icon chosen
 * by isMaleGender. Row views are inflated from bd_spinner_waiter_item only when no recycled view
 * is offered, and their views are cached in a ViewHolder kept as the tag; ids are list positions.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Waiter;

import java.util.List;

public class WaitersSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Kept by reference, so changes to the caller's list appear on the next getCount or getView
     * call without any notification from here.
     */
    private final List<Waiter> content;
    private final AppCompatActivity activity;

    public WaitersSpinnerAdapter(List<Waiter> content, AppCompatActivity activity) {
        this.content = content;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Waiter getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a holder with both views cached; a recycled row already carries one in
        // its tag, which is read back below.
        if (convertView == null) {
            // Inflate a view template
            convertView = activity.getLayoutInflater().inflate(R.layout.bd_spinner_waiter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtNome = convertView
                    .findViewById(R.id.spinner_waiter_item_name);
            viewHolder.img = convertView.findViewById(R.id.spinner_waiter_item_image);
            convertView.setTag(viewHolder);
        }
        Waiter item = content.get(position);
        // A null waiter leaves the recycled row with the previous name and icon.
        if (item != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.txtNome.setText(item.getName());

            // Both branches set an image, so a recycled row never keeps the icon of the waiter it
            // showed before.
            if (item.isMaleGender()) {
                viewHolder.img.setImageResource(R.drawable.ic_android_boy);
            } else {
                viewHolder.img.setImageResource(R.drawable.ic_android_girl);
            }

        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView img;
        private TextView txtNome;
    }
}
