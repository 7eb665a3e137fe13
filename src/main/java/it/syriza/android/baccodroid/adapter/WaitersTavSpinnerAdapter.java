/*
 * Supplies a spinner with one row per Waiter from the given list, showing each waiter's name. Rows
 * are inflated once and then recycled, with a ViewHolder kept in the row's tag so that later binds
 * skip the view lookup.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Waiter;

import java.util.List;

public class WaitersTavSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
  /**
   * Held by reference as passed in, so getCount and getItem read the caller's list directly.
   */
  private final List<Waiter> content;
  private final AppCompatActivity activity;

  public WaitersTavSpinnerAdapter(List<Waiter> arr, AppCompatActivity context) {
    content = arr;
    activity = context;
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
    // The position doubles as the id, so an id stays tied to a waiter only while the list order
    // does not change.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    if (row == null) {
      // Inflated without a parent, so the root layout parameters of the item layout are not
      // applied here.
      row = activity.getLayoutInflater().inflate( R.layout.bd_spinner_waitertav_item, null);
      ViewHolder holder = new ViewHolder();
      holder.txtNome = (TextView) row.findViewById(R.id.spinner_waiter_item_name);
      row.setTag(holder);
    }

    Waiter current =  content.get(position);
    // A null entry leaves the row's text as it was, which on a recycled row is the name it last
    // showed.
    if (current != null) {
      ViewHolder holder = (ViewHolder) row.getTag();
      holder.txtNome.setText(current.getName());
    }
    return row;
  }

  static class ViewHolder {
    private TextView txtNome;
  }
}
