/*
 * Shows order lines as list rows, each with quantity, menu quantity, description and an optional
 * sub-account number, and lets one row be highlighted. The adapter keeps its own reference to the
 * list it was given. getView, getCount, onRemove and onDrop all read or change that same list, so
 * edits made through onRemove and onDrop show in the rows once the list is redrawn. The highlight
 * is held in selectedPos, and each call to setSelectedPosition redraws every row.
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
import it.syriza.android.baccodroid.post.OrderList;

import java.util.List;

public class OrderListItemsBaseAdapter extends ArrayAdapter<OrderList> {

	/**
	 * The same list object the caller passed in, so changes the caller makes to it are seen here
	 * too.
	 */
	private List<OrderList> mOrdersList;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is highlighted, because no list position is negative.
	 */
	private int selectedPos = -1;

	private int mTextSize;
	private boolean bsottoconto;

	public OrderListItemsBaseAdapter(Context context, List<OrderList> mOrdersList, int mTextSize, boolean bsottoconto) {
		super(context, 0, mOrdersList);

		// The context must be an AppCompatActivity, or this cast throws ClassCastException.
		AppCompatActivity activity = (AppCompatActivity) context;
		this.mInflater = activity.getLayoutInflater();

		// Stores the list and notifies any observers that the data changed.
		this.setOrderItems(mOrdersList);

		this.mTextSize = mTextSize;
		this.bsottoconto = bsottoconto;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		View view = convertView;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the view supplied
		// by ListView is null.
		if (view == null) {
			view = mInflater.inflate(R.layout.bd_list_orderriepilogo_item, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.mainLayout = (RelativeLayout) view.findViewById(R.id.bd_list_order_item_tablelayout);
			holder.txtQty = (TextView) view.findViewById(R.id.bd_list_order_riep_item_qty);
			holder.txtDescrizione = (TextView) view.findViewById(R.id.bd_list_order_riep_item_descrizione);
			holder.txtQtyMenu = (TextView) view.findViewById(R.id.bd_list_order_riep_item_qtyMenu);
			holder.li_riga = (LinearLayout) view.findViewById(R.id.bd_list_order_item);
			holder.txtSottoconto = (TextView) view.findViewById(R.id.bd_list_order_riep_item_sottoconto);

			view.setTag(holder);
		}

		// Bind the data efficiently with the holder.
		OrderList currentOrder = getOrderItems().get(position);

		if (currentOrder != null) {
			holder = (ViewHolder) view.getTag();

			// The highlighted row gets the pressed drawable and the full text size. Other rows are
			// drawn 3 points smaller, so with mTextSize 18 the highlighted description is 18 and
			// the rest are 15.
			if (selectedPos == position) {
				holder.mainLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_pressed));

				holder.txtDescrizione.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				holder.txtDescrizione.setTextSize(mTextSize);
			}
			else {
				// Every row that is not highlighted gets a transparent background and black text.
				holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

				holder.txtQty.setTextColor(getContext().getResources().getColor(R.color.Black));
				holder.txtQtyMenu.setTextColor(getContext().getResources().getColor(R.color.Black));
				holder.txtSottoconto.setTextColor(getContext().getResources().getColor(R.color.Black));
				holder.txtDescrizione.setTextColor(getContext().getResources().getColor(R.color.Black));

				holder.txtDescrizione.setTextSize(mTextSize - 3);
				holder.txtDescrizione.setTextColor(Color.BLACK);
			}

			// The inner row layout gets this fixed colour whether or not the row is highlighted.
			holder.li_riga.setBackgroundColor(0xFF8FBC8B);

			holder.txtQty.setText(String.valueOf(currentOrder.getQta()));
			holder.txtQtyMenu.setText(String.valueOf(currentOrder.getQtaMenu()));
			holder.txtDescrizione.setText(currentOrder.getDescrizione());
			// Sets the description to black for every row, after both branches above.
			holder.txtDescrizione.setTextColor(Color.BLACK);

			// The sub-account column shows only when the adapter was built with bsottoconto. An id
			// of 0 or less shows as blank text.
			if(bsottoconto) {
				holder.txtSottoconto.setVisibility(View.VISIBLE);

				if(currentOrder.getIDSottoConto() > 0) {
					holder.txtSottoconto.setText(String.valueOf(currentOrder.getIDSottoConto()));
				} else {
					holder.txtSottoconto.setText("");
				}
			} else {
				holder.txtSottoconto.setText("");
				// INVISIBLE still keeps the column's space in the layout, so the columns stay
				// aligned.
				holder.txtSottoconto.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}

	static class ViewHolder {
		private LinearLayout li_riga;
		private RelativeLayout mainLayout;
		private TextView txtQty;
		private TextView txtDescrizione;
		private TextView txtQtyMenu;
		private TextView txtSottoconto;
	}

	public List<OrderList> getOrderItems() {
		return mOrdersList;
	}

	/**
	 * The count comes from the stored list, so it follows any change made through onRemove or
	 * onDrop.
	 */
	@Override
	public int getCount() {
		return mOrdersList.size();
	}

	/**
	 * Replaces the list that getView, getCount, onRemove and onDrop use, then asks for a redraw.
	 */
	public void setOrderItems(List<OrderList> mOrdersList) {
		this.mOrdersList = mOrdersList;
		notifyDataSetChanged();
	}
	
	/**
	 * An index outside 0 to size minus 1 is ignored. This does not call notifyDataSetChanged
	 * itself.
	 */
	public void onRemove(int which) {
        if (which < 0 || which >= mOrdersList.size()) return;
        mOrdersList.remove(which);
    }
	
    /**
     * Moves one item. The target index applies to the list after the removal, so with [A, B, C],
     * onDrop(0, 2) gives [B, C] and then [B, C, A]. This does not call notifyDataSetChanged
     * itself.
     */
    public void onDrop(int from, int to) {
        OrderList item = mOrdersList.get(from);

        mOrdersList.remove(from);
        mOrdersList.add(to, item);
    }
}
