/*
 * Shows Satispay payments as rows with sender name, date, amount, status and a selection check
 * box, and highlights one row chosen with setSelectedPosition. The check-box state lives on each
 * payment item, not on the view. A click writes it into the item through setSelected_UI, and each
 * bind reads it back with isSelected_UI. This keeps recycled rows right. The highlighted row gets
 * its own background and a larger, bold amount.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.SatispayPayment;

import java.text.DecimalFormat;
import java.util.List;

public class SatispayPaymentsBaseAdapter extends ArrayAdapter<SatispayPayment> {

	private LayoutInflater mInflater;
	private List<SatispayPayment> satispayPayments;
	
	/**
	 * -1 means no payment is highlighted.
	 */
	private int selectedPos = -1;

	private int mBackColorGroupItem;
	private int mForeColorGroupItem;
	private int mBackColorSelGroupItem;
	private int mForeColorSelGroupItem;
	private int mTextSize;

	public SatispayPaymentsBaseAdapter(Activity activity, List<SatispayPayment> payments, 
			int backColorGroupItem, int foreColorGroupItem, int backColorSelGroupItem, int foreColorSelGroupItem,
			int textSize) {
		super(activity, 0, payments);
		
		mInflater = activity.getLayoutInflater();
		this.satispayPayments = payments;

		this.mBackColorGroupItem = backColorGroupItem;
		this.mForeColorGroupItem = foreColorGroupItem;
		
		this.mBackColorSelGroupItem = backColorSelGroupItem;
		this.mForeColorSelGroupItem = foreColorSelGroupItem;
		
		this.mTextSize = textSize;
	}
	
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	/**
	 * The click listener reads the bound position from the check box tag.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		View view = convertView;

		if (view == null) {

			view = mInflater.inflate(R.layout.bd_list_satispaypayments_item, null);

			// Declared final so the click listener below can read this holder's check box.
			final ViewHolder holder = new ViewHolder();
			
			holder.mainLayout = (ViewGroup) view.findViewById(R.id.bd_satispaypayments_item_layout);

			holder.chkSelectionBox = (CheckBox) view.findViewById(R.id.bd_satispaypayments_item_selectionbox);
			holder.txtName = (TextView) view.findViewById(R.id.bd_satispaypayments_item_name);
			holder.txtInsertDate = (TextView) view.findViewById(R.id.bd_satispaypayments_item_notificationdate);
			holder.txtAmount = (TextView) view.findViewById(R.id.bd_satispaypayment_item_amount);
			holder.txtStatus = (TextView) view.findViewById(R.id.bd_satispaypayment_item_status);

			view.setTag(holder);
			
			// The listener is attached once, when the row is first inflated. It uses the position
			// stored in the check box tag on every bind.
			holder.chkSelectionBox.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					// The tag holds the position of the row's most recent bind, not the one from
					// inflation.
					SatispayPayment item = satispayPayments.get((Integer) v.getTag());
	                if(item != null) {
	                	item.setSelected_UI(holder.chkSelectionBox.isChecked());
	                }
				}
			});
		}
		
		// Bind the data efficiently with the holder.
		SatispayPayment currentPayment = satispayPayments.get(position);

		if (currentPayment != null) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// The highlighted amount is drawn 5 points larger and bold, so with textSize 14 it
			// shows at 19. Other rows go back to 14 and normal weight, because a recycled view may
			// have been highlighted before.
			if (selectedPos == position) {
				holder.mainLayout.setBackgroundColor(mBackColorSelGroupItem);

				holder.txtAmount.setTextColor(mForeColorSelGroupItem);
				holder.txtAmount.setTextSize(mTextSize + 5);
				holder.txtAmount.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				holder.mainLayout.setBackgroundColor(mBackColorGroupItem);

				holder.txtAmount.setTextColor(mForeColorGroupItem);
				holder.txtAmount.setTextSize(mTextSize);
				holder.txtAmount.setTypeface(null, Typeface.NORMAL);
			}

			// The pattern always shows two decimals, so 7.5 becomes 7.50. The decimal mark follows
			// the default locale.
			DecimalFormat myformatter = new DecimalFormat("0.00");
			
			// The tag must be set on every bind, before any click, so that the listener, attached
			// only once, updates the item now shown in this recycled row.
			holder.chkSelectionBox.setTag(position);
			// Restores the check mark from the item. setChecked does not fire the click listener,
			// so this does not write the item back.
			holder.chkSelectionBox.setChecked(currentPayment.isSelected_UI());
			holder.txtName.setText(currentPayment.getSender_Name());
			holder.txtInsertDate.setText(currentPayment.getInsert_Date());
			holder.txtAmount.setText(myformatter.format(currentPayment.getAmount()));
			holder.txtStatus.setText(currentPayment.getStatus());
		}

		return view;
	}

	static class ViewHolder {
		private ViewGroup mainLayout;
		private CheckBox chkSelectionBox;
		private TextView txtName;
		private TextView txtInsertDate;
		private TextView txtAmount;
		private TextView txtStatus;
	}
}
