/*
 * Shows the payment types in a list, each with a check box and editable price and quantity fields,
 * for splitting a total across methods. Each position keeps one row view for the adapter's whole
 * life, so what the user typed and checked stays with its payment type while the list scrolls.
 * Checking a box turns on that row's fields. If it is the only checked row, its price is filled
 * with the total passed to the constructor. Unchecking clears and turns off both fields.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentTypeBaseAdapter extends ArrayAdapter<TipiPagamenti> {

	private LayoutInflater mInflater;
	private List<TipiPagamenti> tipiPagamenti;

	private ListView listViewPaymentTypes;

	/**
	 * One row view per position, so that check box and field state stay with their payment type.
	 */
	private final SparseArray<View> rowViews = new SparseArray<View>();

	/**
	 * The constructor sets this to the total that is offered as the price when only one row is
	 * checked.
	 */
	private Double myTotale = Double.valueOf(0);

	public PaymentTypeBaseAdapter(Activity activity, List<TipiPagamenti> tipiPagamenti, Double totale) {
		super(activity, 0, tipiPagamenti);
		mInflater = activity.getLayoutInflater();
		this.tipiPagamenti = tipiPagamenti;

		this.myTotale = totale;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {

		View view = rowViews.get(position);

		if (view == null) {
			view = mInflater.inflate(R.layout.bd_list_tipi_pagamenti_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.txtDescription = (TextView) view.findViewById(R.id.bd_tipi_pagamenti_item_text);
			holder.chkBox = (CheckBox) view.findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox);
			holder.txtPrezzo = (EditText) view.findViewById(R.id.bd_tipi_pagamenti_item_editprice_text);

			final EditText _Prezzo = (EditText) view.findViewById(R.id.bd_tipi_pagamenti_item_editprice_text);
			final CheckBox _CheckBox = (CheckBox) view.findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox);
			final EditText _Qta = (EditText) view.findViewById(R.id.bd_tipi_pagamenti_item_editqta_text);

			// A new row starts with its price and quantity fields on only if its box is checked.
			_Prezzo.setEnabled(_CheckBox.isChecked());
			_Qta.setEnabled(_CheckBox.isChecked());

			holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						_Qta.setEnabled(true);
						_Prezzo.setEnabled(true);

						// Looks up the list by id under parent. The loop then walks the visible
						// row views only, through getChildCount.
						listViewPaymentTypes = (ListView)  parent.findViewById(R.id.bd_dialog_choose_pagamenti_list);

						int items = 0;
						for(int i = 0; i < listViewPaymentTypes.getChildCount(); i++) {
							holder.txtQta = (EditText) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_editqta_text);
							CheckBox cb1 = (CheckBox) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox);

							// The listener runs after the box has changed, so the row being
							// checked is already counted here. Whenever any checked row is found,
							// this row's quantity is set to 1.
							if(cb1.isChecked()) {
								items +=1;
								_Qta.setText("1");
							}
						}

						// If no other visible row is checked, this row takes the whole total. For
						// 12.5 the pattern can give "12,50" in a locale that uses a decimal comma,
						// and replacing the comma makes it "12.50".
						if(items <= 1) {
							DecimalFormat myformatter = new DecimalFormat("0.00");
							holder.txtPrezzo.setText(String.valueOf(myformatter.format(myTotale)).replace(",", "."));
						}
					}
					else
					{
						// Unchecking empties both fields before turning them off, so an unchecked
						// method keeps no amount.
						_Prezzo.setText("");
						_Qta.setText("");

						_Qta.setEnabled(false);
						_Prezzo.setEnabled(false);
					}
				}
			});

			view.setTag(holder);
			// Saves the new row so later calls for this position return the same view.
			rowViews.put(position, view);
		}

		// Only the description is bound for each position. Check box and field state stay with the
		// view kept for that position.
		TipiPagamenti currentTipoPagamento = tipiPagamenti.get(position);

		if (currentTipoPagamento != null) {

			ViewHolder holder = (ViewHolder) view.getTag();

			holder.txtDescription.setText(currentTipoPagamento.getDescrizione());
		}

		return view;
	}

	static class ViewHolder {
		private TextView txtDescription;
		private CheckBox chkBox;
		private EditText txtPrezzo;
		private EditText txtQta;
	}

}
