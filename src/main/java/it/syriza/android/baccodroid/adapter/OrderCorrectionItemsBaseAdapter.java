/*
 * Binds OrderItem rows to a ListView for marking parts of an order. Each row has separate
 * checkboxes for the item, its free note and up to eight modifiers, and each checkbox writes its
 * state into the matching OrderItem or modifier through the object held in its tag. getView
 * inflates or reuses a row, keeps its widgets in a ViewHolder, re-tags the checkboxes with the
 * current item, then fills text, prices and visibility. When bill editing is off in the device
 * profile, or the current waiter is denied editing, the checkboxes of printed items are unchecked
 * and disabled; that check reads the waiter from the database through getDenyWaiterBillEditing.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderCorrectionItemsBaseAdapter extends ArrayAdapter<OrderItem> {
    private List<OrderItem> mOrderItems;

    /**
     * Holds the widgets of one row so findViewById runs only when a row is inflated. The three
     * lists line up by index: slot k of each belongs to modifier k.
     */
    static class ViewHolder {
        private CheckBox chkMainItem;
    	private TextView txtQty;
        private TextView txtName;
        private TextView txtFreeNote;
        private CheckBox chkFreeNote;
        private TextView txtPrice;
        private List<TextView> txtModifiersDescList;
        private List<TextView> txtModifiersPriceList;
        private List<CheckBox> chkModifiersList;
    }

    private int selectedPos = -1;
    private LayoutInflater mInflater;
    private AppCompatActivity myActivity;
    private boolean mShowPrice = true;	// indica se mostrare o meno il prezzo
    private String mCurrencySymbol;
    /**
     * DecimalFormat pattern for item and modifier prices; a new DecimalFormat is built from it for
     * each price formatted.
     */
    private String mCurrencyFormat;
    /**
     * When false, the item name is forced onto a single line.
     */
    private boolean mIsMultiLine;
    /**
     * Code of the waiter whose deny-edit flag is looked up while rows are drawn.
     */
    private int mCurrentWaiterCode;

    /**
     * The items are stored through setOrderItems before the display settings. The row count still
     * comes from the list given to the ArrayAdapter constructor.
     */
    public OrderCorrectionItemsBaseAdapter(AppCompatActivity ma, List<OrderItem> orderItems, boolean showPrice, String currecySymbol, 
    		String currencyFormat, boolean isMultiLine, int currentWaiterCode) {
    	super(ma, 0, orderItems);
        mInflater = ma.getLayoutInflater();
    	setOrderItems(orderItems);
    	myActivity = ma;
    	mShowPrice = showPrice;
    	mCurrencyFormat = currencyFormat;
    	mCurrencySymbol = currecySymbol;
    	mIsMultiLine = isMultiLine;
    	mCurrentWaiterCode = currentWaiterCode;
    }

    /**
     * Sets the new selected position in your list
     * then updates the ListView to reflect the change
     */
    public void setSelectedPosition(int position) {
        selectedPos = position;
        // inform the view of this change
        notifyDataSetChanged();

    }

    /**
     * Gets the selected position in your list
     */
    public int getSelectedPosition() {
        return selectedPos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
        // A row is built only when there is no view to reuse. Every listener is attached here
        // once, so later calls only need to change tags and values.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bd_list_order_correction_item, null);

            holder = new ViewHolder();
            holder.txtQty = (TextView)convertView.findViewById(R.id.bd_list_order_correction_item_qty);
            holder.txtName = (TextView)convertView.findViewById(R.id.bd_list_order_correction_item_name);
            holder.txtPrice = (TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price);            
            holder.chkMainItem = (CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_item);            
            // The item, note and modifier listeners do not capture position. Each finds its target
            // from its checkbox tag when it fires, so the tags must follow the row being shown.
            holder.chkMainItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	OrderItem i = (OrderItem)holder.chkMainItem.getTag();	                
	                if (i != null)
	                	i.setItemCheckedForVoid(buttonView.isChecked());
                }
            });
            holder.chkMainItem.setTag(getOrderItems().get(position));
            holder.txtFreeNote = (TextView)convertView.findViewById(R.id.bd_list_order_correction_item_free_note);
            holder.chkFreeNote = (CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_free_note);            
            holder.chkFreeNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    OrderItem i = (OrderItem)holder.chkFreeNote.getTag();	                
	                if (i != null)
	                	i.setNoteCheckedForVoid(buttonView.isChecked());	                                        
                }
            });
            holder.chkFreeNote.setTag(getOrderItems().get(position));
            holder.txtModifiersDescList = new ArrayList<TextView>();
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var1));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var2));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var3));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var4));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var5));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var6));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var7));
            holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_var8));
            holder.txtModifiersPriceList = new ArrayList<TextView>();
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var1));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var2));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var3));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var4));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var5));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var6));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var7));
            holder.txtModifiersPriceList.add((TextView)convertView.findViewById(R.id.bd_list_order_correction_item_price_var8));

            holder.chkModifiersList = new ArrayList<CheckBox>();
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var1));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var2));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var3));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var4));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var5));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var6));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var7));
            holder.chkModifiersList.add((CheckBox)convertView.findViewById(R.id.bd_list_order_correction_checkbox_var8));

            for (int i=0; i<8; i++) {
            	// The loop index is copied into a final local so each listener keeps its own slot
            	// number, which picks the modifier it updates.
            	final int currModifierIdx = i;
            	holder.chkModifiersList.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	                @Override
	                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                	OrderItem i = (OrderItem)holder.chkModifiersList.get(currModifierIdx).getTag();	                	               	                
		                if (i != null) {
		                	if (i.getModifiers() != null) {
		                		// The index check ignores clicks on slots past the item's modifier
		                		// list, since hidden slots can keep an older tag.
		                		if (currModifierIdx < i.getModifiers().size()) {
		                			i.getModifiers().get(currModifierIdx).setItemCheckedForVoid(buttonView.isChecked());
		                		}
		                	}		                	
		                }
	                }
	            });
            	holder.chkModifiersList.get(i).setTag(getOrderItems().get(position));
            }

            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();

        	// Re-tagging comes before any setChecked below. setChecked fires the listeners when
        	// the state changes, and they write to whichever item is tagged.
        	holder.chkMainItem.setTag(getOrderItems().get(position));
        	holder.chkFreeNote.setTag(getOrderItems().get(position));
        	// Only the first size() modifier checkboxes are re-tagged. The rest are hidden further
        	// down, and their listeners ignore indexes past the current item's list.
        	if (getOrderItems().get(position).getModifiers() != null) {
	            int mct = getOrderItems().get(position).getModifiers().size();
	            for (int i=0; i<mct; i++) {
	            	holder.chkModifiersList.get(i).setTag(getOrderItems().get(position));
	            }
        	}
        }

        final OrderItem oi = getOrderItems().get(position);

        if (oi != null) {
        	ViewHolder vh = (ViewHolder)convertView.getTag();
        	// The checkbox starts from the stored state; the block below may override it for
        	// printed items.
        	vh.chkMainItem.setChecked(oi.isItemCheckedForVoid());
        	
        	// The || short-circuits, so the waiter lookup runs only when bill editing is enabled.
        	// A printed item is unchecked and disabled, and setChecked(false) also clears its
        	// stored flag through the listener. When editing is allowed for this waiter, the
        	// enabled state is left as it was.
        	if (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false || getDenyWaiterBillEditing(mCurrentWaiterCode)) {
        		if (oi.isPrinted()) {
	        		vh.chkMainItem.setChecked(false);
	        		vh.chkMainItem.setEnabled(false);
	        	} else
	        		vh.chkMainItem.setEnabled(true);
        	}

        	// Type 2 items show the quantity and the price field; other types blank the quantity
        	// and hide the price.
        	if (oi.getType() == 2) {
        		vh.txtPrice.setVisibility(View.VISIBLE);
        		vh.txtQty.setText(String.format("%d", oi.getQty()));
        	} else {
        		vh.txtPrice.setVisibility(View.GONE);
        		vh.txtQty.setText("");
        	}

        	vh.txtQty.setGravity(Gravity.BOTTOM | Gravity.LEFT);

            vh.txtName.setText(oi.getDescription());
            // Single-line mode is set on every bind, so a recycled row never keeps an earlier
            // setting.
            vh.txtName.setSingleLine(mIsMultiLine ? false : true);   

            // Type 3 items show no price, for the item or its modifiers, whatever the constructor
            // setting.
            boolean showPrice = mShowPrice;
	        if (oi.getType() == 3)
	        	showPrice = false;

            vh.txtPrice.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

            if (showPrice) {
            	// The price is formatted with the configured pattern and prefixed by the symbol
            	// and a space, e.g. symbol EUR and pattern 0.00 give "EUR 4.50" for 4.5.
            	NumberFormat f = new DecimalFormat(mCurrencyFormat);
            	String formatedPrice = f.format(oi.getPrice());
            	vh.txtPrice.setText(mCurrencySymbol + " " + formatedPrice);
            }
            else
                vh.txtPrice.setText("");

            // A note exists only when it has a non-blank character. One visibility value then
            // drives both the note text and its checkbox.
            boolean isNote = false;
			if (oi.getNote() != null)
				if (oi.getNote().trim().length() > 0)
					isNote = true;

			vh.txtFreeNote.setText(isNote ? oi.getNote() : "");

			int visibility = View.GONE;
			if (isNote)
				visibility = View.VISIBLE;

			vh.txtFreeNote.setVisibility(visibility);
			vh.chkFreeNote.setChecked(oi.isNoteCheckedForVoid());
			vh.chkFreeNote.setVisibility(visibility);
			
			// The editing rule of the item checkbox is applied to the note checkbox, but only when
			// a note is shown; unchecking a printed note also clears its stored flag through the
			// listener.
			if (isNote && (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false || getDenyWaiterBillEditing(mCurrentWaiterCode))) {
				if (oi.isPrinted()) {					
	        		vh.chkFreeNote.setChecked(false);
	        		vh.chkFreeNote.setEnabled(false);
	        	} else
	        		vh.chkFreeNote.setEnabled(true);				
			}
			
			// The layout has eight slots. With no modifier list every slot is hidden; otherwise
			// the first size() slots are filled and the rest hidden.
			if (oi.getModifiers() == null) {
				// Se non vi sono modificatori vengono nascosti
				for (int i=0; i<8; i++) {
					vh.txtModifiersDescList.get(i).setVisibility(View.GONE);
					vh.txtModifiersPriceList.get(i).setVisibility(View.GONE);
					vh.chkModifiersList.get(i).setVisibility(View.GONE);
				}
			} else {
				for (int k=0; k<oi.getModifiers().size(); k++) {
					vh.txtModifiersDescList.get(k).setText(oi.getModifiers().get(k).getDescription());
					vh.txtModifiersDescList.get(k).setVisibility(View.VISIBLE);
					// Modifier prices follow the row's showPrice, so type 3 items hide them too;
					// their text is still set below.
					vh.txtModifiersPriceList.get(k).setVisibility(showPrice ? View.VISIBLE : View.GONE);
					double price = 0;
					// price stays 0 when parsing the text form of the modifier price throws
					// NumberFormatException; otherwise the stored value is used directly.
					try {
						String sprice = String.valueOf(oi.getModifiers().get(k).getPrice());
						@SuppressWarnings("unused")
						double tempPrice = Double.parseDouble(sprice);
						price = oi.getModifiers().get(k).getPrice();
					} catch (NumberFormatException ex) {
					}
					NumberFormat f = new DecimalFormat(mCurrencyFormat);
	            	String formatedPrice = f.format(price);
	            	vh.txtModifiersPriceList.get(k).setText(mCurrencySymbol + " " + formatedPrice);
					
					vh.chkModifiersList.get(k).setVisibility(View.VISIBLE);										
										
					// Checked state comes from the modifier itself, not from its parent item.
					boolean e = oi.getModifiers().get(k).isItemCheckedForVoid();					
					vh.chkModifiersList.get(k).setChecked(e);
					
					// For printed items, modifier checkboxes are unchecked and disabled under the
					// same rule as the main checkbox, and the unchecking clears the modifier's
					// stored flag through its listener.
					if (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false || getDenyWaiterBillEditing(mCurrentWaiterCode)) {
						if (oi.isPrinted()) {
							vh.chkModifiersList.get(k).setChecked(false);
							vh.chkModifiersList.get(k).setEnabled(false);
			        	} else
			        		vh.chkModifiersList.get(k).setEnabled(true);
					}

				}
				for (int k=oi.getModifiers().size(); k<8; k++) {
					vh.txtModifiersDescList.get(k).setVisibility(View.GONE);
					vh.txtModifiersPriceList.get(k).setVisibility(View.GONE);
					vh.chkModifiersList.get(k).setVisibility(View.GONE);
				}
			}
        }

        return convertView;
    }
    
    /**
     * Opens the database, loads the waiter with this code, closes the database and returns the
     * waiter's deny-edit flag. getView can call it several times for one row, opening a new
     * connection each time.
     */
    private boolean getDenyWaiterBillEditing(int waiterCode) {    	
		BaccoDBAdapter mdba = new BaccoDBAdapter(myActivity.getApplicationContext(), DevicePreferencies.DemoMode);
		mdba.openForWrite();
		Waiter w = mdba.querySingleWaiters(waiterCode);
		mdba.close();
		
		return w.isDenyEditBill();
    }

    public List<OrderItem> getOrderItems() {
        return mOrderItems;
    }

    /**
     * Replaces the list read by getView and redraws. The ArrayAdapter's own list, which sets the
     * row count, is not changed here.
     */
    public void setOrderItems(List<OrderItem> orderItem) {
        mOrderItems = orderItem;
        this.notifyDataSetChanged();
    }
}
