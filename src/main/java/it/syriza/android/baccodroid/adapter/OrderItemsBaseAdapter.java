/*
 * Binds a list of order items to rows showing quantity, description, price, sub-account number,
 * free note and up to eight modifier lines with prices. getView reuses rows through a ViewHolder
 * and picks background, colors and text sizes from three things: whether the row is selectedPos,
 * the item's type and its printed flag. setSelectedPosition changes the shared selectedPos and
 * redraws every row. The drag-and-drop callbacks onRemove and onDrop change, in place, the same
 * list that getView and getCount read.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.view.dragndroplistview.DropListener;
import it.syriza.android.baccodroid.view.dragndroplistview.RemoveListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderItemsBaseAdapter extends ArrayAdapter<OrderItem> implements RemoveListener, DropListener {

	/**
	 * Read by getView and getCount and changed in place by onRemove and onDrop.
	 */
	private List<OrderItem> mOrderItems;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected, since list positions start at 0.
	 */
	private int selectedPos = -1;
	private boolean mShowPrice = true;
	private String mCurrencySymbol;
	/**
	 * DecimalFormat pattern applied to both item and modifier prices.
	 */
	private String mCurrencyFormat;
	private boolean mIsMultiLine;
	/**
	 * Full text size used in the selected row; other rows use 3 less for name, quantity, price and
	 * sub-account, and 6 less for note and modifiers.
	 */
	private int mTextSize;

	public OrderItemsBaseAdapter (Activity activity, List<OrderItem> orderItems, boolean showPrice, String currencySimbol, String currencyFormat, boolean isMultiLine, int textSize){
		super(activity, 0, orderItems);
		mInflater = activity.getLayoutInflater();
		// Stores the list first, then the display options that every later getView reads.
		setOrderItems(orderItems);
		this.mShowPrice = showPrice;
		this.mCurrencyFormat = currencyFormat;
		this.mCurrencySymbol = currencySimbol;
		this.mIsMultiLine = isMultiLine;
		this.mTextSize = textSize;
	}

	public void setSelectedPosition(int position){
		// Redraws all rows so the old selection loses its highlight and the new one gains it.
		selectedPos = position;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition(){
		return selectedPos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v;

		// Child views are looked up once per inflated row and kept in the ViewHolder tag; a
		// recycled row reuses them.
		if (convertView == null) {
			v = mInflater.inflate(R.layout.bd_list_order_item, null);
			holder = new ViewHolder();
			holder.mainLayout = (RelativeLayout) v.findViewById(R.id.bd_list_order_item_tablelayout);
			holder.txtQty = (TextView) v.findViewById(R.id.bd_list_order_item_qty);
			holder.txtName = (TextView) v.findViewById(R.id.bd_list_order_item_name);
			holder.txtPrice = (TextView) v.findViewById(R.id.bd_list_order_item_price);
			holder.txtSottoConti = (TextView) v.findViewById(R.id.bd_list_order_item_sottoconti);
			holder.imgDragAndDrop = (ImageView) v.findViewById(R.id.drag_handle);
			holder.txtFreeNote = (TextView) v.findViewById(R.id.bd_list_order_item_free_note);

			holder.txtModifiersDescList = new ArrayList<TextView>();
			holder.txtModifiersPriceList = new ArrayList<TextView>();

			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var1) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var2) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var3) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var4) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var5) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var6) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var7) );
			holder.txtModifiersDescList.add( (TextView) v.findViewById(R.id.bd_list_order_item_var8) );

			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var1) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var2) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var3) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var4) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var5) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var6) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var7) );
			holder.txtModifiersPriceList.add( (TextView) v.findViewById(R.id.bd_list_order_item_price_var8) );
			v.setTag(holder);
		} else{
			v = convertView;
		}

		OrderItem item = getOrderItems().get(position);

		if(item != null)
		{
			holder = (ViewHolder) v.getTag();

			// Selected row: pressed drawable background, full-size name, and red text for printed
			// items or blue otherwise on every view, including all eight modifier slots.
			if(selectedPos == position){
				holder.mainLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_pressed));

				if(item.isPrinted()) {
					holder.txtName.setTextColor(getContext().getResources().getColor(R.color.Red));
					holder.txtQty.setTextColor(getContext().getResources().getColor(R.color.Red));

					holder.txtPrice.setTextColor(getContext().getResources().getColor(R.color.Red));
					holder.txtSottoConti.setTextColor(getContext().getResources().getColor(R.color.Red));
					holder.txtFreeNote.setTextColor(getContext().getResources().getColor(R.color.Red));

					for(int j=0; j<8; j++){
						holder.txtModifiersDescList.get(j).setTextColor(getContext().getResources().getColor(R.color.Red));
						holder.txtModifiersPriceList.get(j).setTextColor(getContext().getResources().getColor(R.color.Red));
					}
				} else {

					holder.txtName.setTextColor(getContext().getResources().getColor(R.color.Blue));
					holder.txtQty.setTextColor(getContext().getResources().getColor(R.color.Blue));

					holder.txtPrice.setTextColor(getContext().getResources().getColor(R.color.Blue));
					holder.txtSottoConti.setTextColor(getContext().getResources().getColor(R.color.Blue));
					holder.txtFreeNote.setTextColor(getContext().getResources().getColor(R.color.Blue));

					for(int j=0; j<8; j++){
						holder.txtModifiersDescList.get(j).setTextColor(getContext().getResources().getColor(R.color.Blue));
						holder.txtModifiersPriceList.get(j).setTextColor(getContext().getResources().getColor(R.color.Blue));
					}
				}

				holder.txtName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				holder.txtName.setTextSize(mTextSize);
			}
			else
			{

				// Qty and price are hidden for type 3 rows further down, so only the name, note and
				// sub-account colors and the name's gravity are set here.
				if(item.getType() == 3){
					holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(R.color.LightYellow));

					holder.txtName.setTextColor(getContext().getResources().getColor(R.color.Black));
					holder.txtSottoConti.setTextColor(getContext().getResources().getColor(R.color.Black));
					holder.txtFreeNote.setTextColor(getContext().getResources().getColor(R.color.Black));
					holder.txtName.setGravity(Gravity.CENTER);

				} else {
					if(item.isPrinted())
					{
						// Each unselected branch sets a background color, which replaces a
						// selection drawable left on a recycled row.
						holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
						holder.txtQty.setTextColor(getContext().getResources().getColor(R.color.Red));
						holder.txtName.setTextColor(getContext().getResources().getColor(R.color.Red));
						holder.txtName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
						holder.txtPrice.setTextColor(getContext().getResources().getColor(R.color.Red));
						holder.txtSottoConti.setTextColor(getContext().getResources().getColor(R.color.Red));
						holder.txtFreeNote.setTextColor(getContext().getResources().getColor(R.color.Red));
					}
					else
					{
						holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
						holder.txtQty.setTextColor(getContext().getResources().getColor(R.color.Blue));
						holder.txtName.setTextColor(getContext().getResources().getColor(R.color.Blue));
						holder.txtName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
						holder.txtPrice.setTextColor(getContext().getResources().getColor(R.color.Blue));
						holder.txtSottoConti.setTextColor(getContext().getResources().getColor(R.color.Blue));
						holder.txtFreeNote.setTextColor(getContext().getResources().getColor(R.color.Blue));
					}
				}

				// Unselected names are 3 smaller, so a size of 18 gives 15.
				holder.txtName.setTextSize(mTextSize - 3);
			}

			// Quantity is shown, as a plain integer, only for type 2 items.
			if(item.getType() == 2){
				holder.txtQty.setText(String.format("%d", item.getQty()));
				holder.txtQty.setVisibility(View.VISIBLE);
			} else {
				holder.txtQty.setText("");
				holder.txtQty.setVisibility(View.GONE);
			}

			holder.txtQty.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			
			// Selected rows show the quantity at mTextSize, others at 3 less.
			if(selectedPos == position) {
				holder.txtQty.setTextSize(mTextSize);
			} else {
				holder.txtQty.setTextSize(mTextSize - 3);
			}
			
			holder.txtName.setText(item.getDescription());
			holder.txtName.setSingleLine(!mIsMultiLine);

			// Prices are hidden when showPrice was false or the item is type 3; modifier prices
			// below follow the same flag.
			boolean isVisible = mShowPrice;
			if (item.getType() == 3) isVisible = false;
			
			holder.txtPrice.setVisibility(isVisible ? View.VISIBLE : View.GONE);

			holder.txtPrice.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			// A new DecimalFormat is built from mCurrencyFormat for each bind. With a pattern of
			// 0.00, a price of 3.5 becomes 3.50, shown after the currency symbol and a space.
			String formattedPrice = (new DecimalFormat(mCurrencyFormat).format(item.getPrice()));
			holder.txtPrice.setText(mCurrencySymbol + " " + formattedPrice);
			if(selectedPos == position) {
				holder.txtPrice.setTextSize(mTextSize);
				 holder.txtSottoConti.setTextSize(mTextSize);
			} else {
				holder.txtPrice.setTextSize(mTextSize - 3);
				 holder.txtSottoConti.setTextSize(mTextSize - 3);
			}
			
			// A sub-account id of 0 shows nothing. Any other id is written as text, and the view
			// is hidden when the device profile reports sub-accounts disabled.
			if(item.getContoSepID() == 0)
				holder.txtSottoConti.setText("");
			else {
				holder.txtSottoConti.setText(String.valueOf(item.getContoSepID()));
				
				if (!GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
					holder.txtSottoConti.setVisibility(View.GONE);
				}
			}

			// The drag handle appears only for unprinted items.
			if(item.isPrinted()) {
				holder.imgDragAndDrop.setVisibility(View.GONE);
			}
			else  {
				holder.imgDragAndDrop.setVisibility(View.VISIBLE);
			}

			// A null or whitespace-only note hides the note view.
			boolean isSetVisible = ((item.getNote() != null) && (item.getNote().trim().length() != 0));
			
			holder.txtFreeNote.setText(isSetVisible ? item.getNote() : "");
			holder.txtFreeNote.setVisibility(isSetVisible ?  View.VISIBLE :  View.GONE);
			
			// Notes shrink by 3 when selected and by 6 otherwise, so a size of 18 gives 15 or 12.
			if(selectedPos == position) {
				holder.txtFreeNote.setTextSize(mTextSize - 3);
			} else {
				holder.txtFreeNote.setTextSize(mTextSize - 6);
			}
			
			// With no modifier list, every description and price slot is hidden.
			if(item.getModifiers() == null)
			{
				for(int j=0; j<8; j++){
					holder.txtModifiersDescList.get(j).setVisibility(View.GONE);
					holder.txtModifiersPriceList.get(j).setVisibility(View.GONE);
				}
			}
			else
			{
				// Assumes at most eight modifiers; a ninth would make get(j) throw
				// IndexOutOfBoundsException.
				for(int j=0; j<item.getModifiers().size(); j++){
					
					holder.txtModifiersDescList.get(j).setText(item.getModifiers().get(j).getDescription());
					holder.txtModifiersDescList.get(j).setVisibility(View.VISIBLE);
					if(selectedPos == position) {
						holder.txtModifiersDescList.get(j).setTextSize(mTextSize - 3);
					} else {
						holder.txtModifiersDescList.get(j).setTextSize(mTextSize - 6);
					}

					formattedPrice = (new DecimalFormat(mCurrencyFormat).format(item.getModifiers().get(j).getPrice()));
					holder.txtModifiersPriceList.get(j).setVisibility(isVisible  ? View.VISIBLE : View.GONE);
					holder.txtModifiersPriceList.get(j).setText(mCurrencySymbol + " " + formattedPrice);
					if(selectedPos == position) {
						holder.txtModifiersPriceList.get(j).setTextSize(mTextSize - 3);
					} else {
						holder.txtModifiersPriceList.get(j).setTextSize(mTextSize - 6);
					}
					
					// Modifier colors follow only the printed flag, overriding any color set
					// earlier in this call.
					if(item.isPrinted()) {
						holder.txtModifiersDescList.get(j).setTextColor(getContext().getResources().getColor(R.color.Red));
						holder.txtModifiersPriceList.get(j).setTextColor(getContext().getResources().getColor(R.color.Red));
					} else {
						holder.txtModifiersDescList.get(j).setTextColor(getContext().getResources().getColor(R.color.Blue));
						holder.txtModifiersPriceList.get(j).setTextColor(getContext().getResources().getColor(R.color.Blue));
					}
				}

				// Hides the slots beyond the item's modifier count, so with two modifiers slots 2
				// to 7 are hidden.
				for(int j=item.getModifiers().size(); j<8; j++){
					holder.txtModifiersDescList.get(j).setVisibility(View.GONE);
					holder.txtModifiersPriceList.get(j).setVisibility(View.GONE);
				}
			}
		}

		return v;
	}

	public List<OrderItem> getOrderItems() {
		return mOrderItems;
	}

	@Override
	public int getCount() {
		// Counts mOrderItems rather than the superclass list.
		return mOrderItems.size();
	}

	public void setOrderItems(List<OrderItem> orderItems) {
		// Keeps the reference as given, with no copy, and redraws.
		mOrderItems = orderItems;
		notifyDataSetChanged();
	}

//Callback interfaces for Drag and drop
	@Override
	public void onRemove(int position) {
		// Out-of-range positions are ignored; this method does not call notifyDataSetChanged.
		if((position >= 0) && (position < mOrderItems.size())){
			mOrderItems.remove(position);
		}
	}

	@Override
	public void onDrop(int fromPosition, int toPosition) {
		// Removes the item first, then inserts it at toPosition in the shortened list. For
		// example, [A,B,C,D] from 0 to 2 gives [B,C,A,D]. Bounds are not checked, so a bad index
		// throws IndexOutOfBoundsException.
		OrderItem item = mOrderItems.get(fromPosition);
		mOrderItems.remove(fromPosition);
		mOrderItems.add(toPosition, item);
	}
	
	/**
	 * Caches a row's child views, with eight parallel description and price slots for modifiers.
	 */
	static class ViewHolder {
		private RelativeLayout mainLayout;
		private TextView txtQty;
		private TextView txtName;
		private TextView txtPrice;
		private TextView txtSottoConti;
		private List<TextView> txtModifiersDescList;
		private List<TextView> txtModifiersPriceList;
		private ImageView imgDragAndDrop;
		private TextView txtFreeNote;
	}
}
