/*
 * Shows order items as checkable rows (quantity, description, note, up to eight modifiers,
 * sub-account number and price) and records each checkbox change on the item it belongs to. Each
 * row's checkbox and name view carry the current OrderItem as their tag; the checkbox listener,
 * attached once per inflated row, reads that tag, so tags must be refreshed on every bind before
 * the checked state is set. The selected position is static and therefore shared by all instances
 * of this adapter. getView reads the items from mOrderItems through getOrderItems.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.OrderItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderContiSeparatiItemDiSceltaBaseAdapter extends
		ArrayAdapter<OrderItem> {
	/**
	 * Static, so setting it on one instance changes the highlight seen by every instance and by
	 * the static getSelectedPosition.
	 */
	private static int selectedPos = -1;
	private LayoutInflater mInflater;
	private List<OrderItem> mOrderItems;

	int mTextSize;

	public OrderContiSeparatiItemDiSceltaBaseAdapter(AppCompatActivity baseActivity,
			List<OrderItem> orderItems) {

		super(baseActivity, 0, orderItems);
		mInflater = baseActivity.getLayoutInflater();
		setOrderItems(orderItems);

	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public static int getSelectedPosition() {
		return selectedPos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = mInflater.inflate(R.layout.bd_list_order_itemdiscelta, null);
			final ViewHolder holder = new ViewHolder();

			holder.mainLayout = (LinearLayout) v
					.findViewById(R.id.bd_list_order_dispatching_main_layout);

			holder.chkMainItem = (CheckBox) v
					.findViewById(R.id.bd_list_order_dispatching_checkbox_item);
			// The listener is created once per inflated row and finds its item through the
			// checkbox tag instead of capturing the position, because the row is later rebound to
			// other positions.
			holder.chkMainItem
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							final OrderItem item = (OrderItem) holder.chkMainItem
									.getTag();

							if (item != null) {
								item.setItemCheckedForVoid(buttonView
										.isChecked());
							}
						}
					});
			holder.chkMainItem.setTag(getOrderItems().get(position));

			holder.txtQty = (TextView) v
					.findViewById(R.id.bd_list_order_dispatching_item_qty);
			holder.txtName = (TextView) v
					.findViewById(R.id.bd_list_order_item_name);
			holder.txtPrice = (TextView) v
					.findViewById(R.id.bd_list_order_item_price);
			holder.txtSottoConto = (TextView) v
					.findViewById(R.id.bd_list_order_item_sottoconto);

			holder.txtName.setTag(getOrderItems().get(position));

			holder.txtFreeNote = (TextView) v
					.findViewById(R.id.bd_list_order_dispatching_item_free_note);

			holder.txtModifiersDescList = new ArrayList<TextView>();
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var1));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var2));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var3));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var4));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var5));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var6));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var7));
			holder.txtModifiersDescList
					.add((TextView) v
							.findViewById(R.id.bd_list_order_dispatching_item_var8));
			v.setTag(holder);
		} else {
			((ViewHolder) v.getTag()).chkMainItem
					.setTag(getOrderItems().get(position));
			((ViewHolder) v.getTag()).txtName
					.setTag(getOrderItems().get(position));
		}

		// On recycled rows the tags were just repointed to this position's item, so the setChecked
		// call below writes the item's own flag back to it rather than onto the item the row
		// showed before.
		final OrderItem n = getOrderItems().get(position);

		if (n != null) {
			final ViewHolder holder = (ViewHolder) v.getTag();

			// The selected row uses the pressed-selector drawable; others get a transparent
			// background so recycled rows lose a previous highlight.
			if (selectedPos == position) {
				holder.mainLayout
						.setBackgroundDrawable(getContext()
								.getResources()
								.getDrawable(
										R.drawable.list_selector_pressed));
			} else {
				holder.mainLayout.setBackgroundDrawable(getContext()
						.getResources().getDrawable(
								android.R.color.transparent));
			}

			// Only items of type 2 show their quantity, formatted as a plain integer.
			if (n.getType() == 2) {
				holder.txtQty.setText(String.format("%d", n.getQty()));
				holder.txtQty.setVisibility(View.VISIBLE);
			} else {
				holder.txtQty.setText("");
			}
			holder.txtQty.setGravity(Gravity.BOTTOM | Gravity.LEFT);

			holder.txtName.setText(n.getDescription());

			holder.chkMainItem.setChecked(n.isItemCheckedForVoid());

			// A note made only of whitespace counts as absent and its view is hidden.
			boolean isNoteVisible = n.getNote() != null
					&& n.getNote().trim().length() != 0;

			holder.txtFreeNote.setText(isNoteVisible ? n.getNote() : "");
			holder.txtFreeNote.setVisibility(isNoteVisible ? View.VISIBLE
					: View.GONE);

			// Modifiers fill the eight fixed text views in order and the rest are hidden; a
			// modifier list must hold at most eight entries, one per view, e.g. three modifiers
			// show views 1 to 3 and hide 4 to 8.
			if (n.getModifiers() == null) {
				for (int i = 0; i < 8; i++) {
					holder.txtModifiersDescList.get(i).setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < n.getModifiers().size(); i++) {
					holder.txtModifiersDescList.get(i).setText(
							n.getModifiers().get(i).getDescription());
					holder.txtModifiersDescList.get(i).setVisibility(
							View.VISIBLE);
				}

				for (int i = n.getModifiers().size(); i < 8; i++) {
					holder.txtModifiersDescList.get(i).setVisibility(View.GONE);
				}
			}

			// Only a positive sub-account ID is shown; zero or negative leaves the field blank.
			if (n.getContoSepID() > 0) {
				holder.txtSottoConto.setText(String.valueOf(n.getContoSepID()));
			} else {
				holder.txtSottoConto.setText("");
			}

			// The price always shows two decimals, e.g. 3.5 becomes "3.50", using the default
			// locale's decimal separator.
			DecimalFormat formatter = new DecimalFormat("0.00");
			holder.txtPrice.setText(String.valueOf(String.valueOf(formatter
					.format(n.getPrice()))));
		}

		return v;
	}

	static class ViewHolder {
		private LinearLayout mainLayout;
		private CheckBox chkMainItem;
		private TextView txtQty;
		private TextView txtName;
		private TextView txtPrice;
		private TextView txtSottoConto;
		private TextView txtFreeNote;
		private List<TextView> txtModifiersDescList;
	}

	public List<OrderItem> getOrderItems() {
		return this.mOrderItems;
	}

	/**
	 * Replaces the list read by getView and triggers a redraw.
	 */
	public void setOrderItems(List<OrderItem> itemsList) {
		this.mOrderItems = itemsList;
		notifyDataSetChanged();
	}

	/**
	 * Sets the checked flag on every item of type 2 that shares n's preparation note code, e.g.
	 * checking an item with code 7 also checks all other type-2 items with code 7;
	 * Collections2.filter gives a live view of the order list, so the flags land on the listed
	 * items themselves.
	 */
	private boolean handleCheckForPreparationNoteItem(OrderItem n,
			final boolean isChecked) {
		final int prepNoteCode = n.getPreparationNoteCode();

		Collection<OrderItem> filteredOrderItems = null;

		filteredOrderItems = Collections2.filter(getOrderItems(),
				new Predicate<OrderItem>() {
					@Override
					public boolean apply(OrderItem item) {
						return item != null
								&& item.getType() == 2
								&& item.getPreparationNoteCode() == prepNoteCode;
					}
				});

		if (filteredOrderItems != null) {
			for (OrderItem m : filteredOrderItems) {
				m.setItemCheckedForVoid(isChecked);
			}

			return true;
		} else {
			return false;
		}
	}

}
