/*
 * Binds a list of OrderItem rows to a ListView for picking lines of an order. Each row shows a
 * checkbox, a quantity, a description, a free note, up to eight modifier descriptions, a
 * sub-account number and a two-decimal price. getView inflates a row view or reuses one, keeps its
 * widgets in a ViewHolder and fills them from the item at that position. Each row checkbox writes
 * its state straight into setItemCheckedForVoid on the item held in its tag, so the items
 * themselves record what is checked. setSelectedPosition and setOrderItems change shared state and
 * call notifyDataSetChanged so the visible rows are redrawn.
 */
package it.syriza.android.baccodroid.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.OrderItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderContiSeparatitemBaseAdapter extends ArrayAdapter<OrderItem> {
	/**
	 * getView reads rows from this field, while the row count comes from the list passed to the
	 * ArrayAdapter constructor, so both start as the same list.
	 */
	private List<OrderItem> mOrderItems;
    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted.
     */
    private int selectedPos = -1;	
    private LayoutInflater mInflater;
    int mTextSize;
	
	public OrderContiSeparatitemBaseAdapter(AppCompatActivity ma, List<OrderItem> orderItems) {
		super(ma, 0, orderItems);
        mInflater = ma.getLayoutInflater();
		setOrderItems(orderItems);
	}
	
	   /**
     * Sets the new selected position in your list 
     * then updates the ListView to reflect the change
     */
    public void setSelectedPosition(int position) {
    	// getView is the only place that reads this value, so the redraw requested next is what
    	// moves the highlight.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row view is built only when there is none to reuse; its widgets are looked up once and
		// kept in a ViewHolder set as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bd_list_order_contiseparati_item, null);
			holder = new ViewHolder();
			holder.mainLayout = (LinearLayout)convertView.findViewById(R.id.bd_list_order_dispatching_main_layout);
			holder.chkMainItem = (CheckBox)convertView.findViewById(R.id.bd_list_order_dispatching_checkbox_item);			
			// The listener is attached once per row view and finds its item through the checkbox
			// tag, so a recycled view acts on whichever item was tagged last.
			holder.chkMainItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	OrderItem i = (OrderItem)holder.chkMainItem.getTag();	                
	                if (i != null)
	                	i.setItemCheckedForVoid(buttonView.isChecked());
	            }
	        });
			holder.chkMainItem.setTag(getOrderItems().get(position));
			holder.txtQty = (TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_qty);
			holder.txtName = (TextView)convertView.findViewById(R.id.bd_list_order_item_name);
			holder.txtFreeNote = (TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_free_note);
	        holder.txtPrice = (TextView)convertView.findViewById(R.id.bd_list_order_item_price);	           
			holder.txtSottoConto = (TextView)convertView.findViewById(R.id.bd_list_order_item_sottoconto);
			holder.txtModifiersDescList = new ArrayList<TextView>();
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var1));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var2));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var3));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var4));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var5));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var6));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var7));
			holder.txtModifiersDescList.add((TextView)convertView.findViewById(R.id.bd_list_order_dispatching_item_var8));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
			// A recycled view is re-tagged before setChecked below; otherwise the listener would
			// write the checked state into the item the view showed before.
			holder.chkMainItem.setTag(getOrderItems().get(position));
			holder.txtName.setTag(getOrderItems().get(position));
		}
		
		OrderItem oi = getOrderItems().get(position);
		
		if (oi != null) {
			// The background is set on every call, so a recycled view that held the selected row
			// does not keep the highlight.
			ViewHolder vh = (ViewHolder)convertView.getTag(); 
			
			// inizializza il background di default
			if (selectedPos == position)
				vh.mainLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_pressed));				
			else
				vh.mainLayout.setBackgroundDrawable(getContext().getResources().getDrawable(android.R.color.transparent));			
			
			// Quantity is shown only for items of type 2; other types hide it with GONE, so it
			// takes no space.
			if (oi.getType() == 2) {
				vh.txtQty.setText(String.format("%d", oi.getQty()));
				vh.txtQty.setVisibility(View.VISIBLE);
			} else {
				vh.txtQty.setText("");
				vh.txtQty.setVisibility(View.GONE);				
			}
				
			vh.txtQty.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			vh.txtQty.setTextColor(getContext().getResources().getColor(android.R.color.black));
			
			vh.txtName.setText(oi.getDescription());
			// When the state differs, setChecked fires the listener, which stores the same value
			// back into this item.
			vh.chkMainItem.setChecked(oi.isItemCheckedForVoid());

			// A note counts only if it has a non-blank character; null or whitespace-only notes
			// are hidden.
			boolean isNote = false;			
			if (oi.getNote() != null)
				if (oi.getNote().trim().length() > 0)
					isNote = true;
			
			vh.txtFreeNote.setText(isNote ? oi.getNote() : "");
			vh.txtFreeNote.setVisibility(isNote ? View.VISIBLE : View.GONE);
			vh.txtFreeNote.setTextColor(getContext().getResources().getColor(android.R.color.black));
						
			// The row layout has eight modifier slots. The first size() slots are filled in order
			// and the rest are hidden, e.g. three modifiers fill slots 0 to 2 and hide 3 to 7.
			if (oi.getModifiers() == null) {
				// Se non vi sono modificatori vengono nascosti
				for (int i=0; i<8; i++)
					vh.txtModifiersDescList.get(i).setVisibility(View.GONE);
			} else {
				for (int k=0; k<oi.getModifiers().size(); k++) {
					vh.txtModifiersDescList.get(k).setText(oi.getModifiers().get(k).getDescription());			
					vh.txtModifiersDescList.get(k).setTextColor(getContext().getResources().getColor(android.R.color.black));
					vh.txtModifiersDescList.get(k).setVisibility(View.VISIBLE);
				}
				
				for (int k=oi.getModifiers().size(); k<8; k++)
					vh.txtModifiersDescList.get(k).setVisibility(View.GONE);		
			}
			
			// IDs of zero or less leave the field empty; an ID of 2 shows "2".
			if (oi.getContoSepID() > 0)
				vh.txtSottoConto.setText(String.valueOf(oi.getContoSepID()));
			else
				vh.txtSottoConto.setText("");
			
			// The pattern 0.00 gives two decimals using the default locale's separator, e.g. 3.5
			// becomes 3.50.
			DecimalFormat dformat = new DecimalFormat("0.00");
            String sTotal = String.valueOf(dformat.format(oi.getPrice()));
            
			vh.txtPrice.setText(String.valueOf(sTotal));									
		} 			
		
		return convertView;
	}
	
	static class ViewHolder {    
		private LinearLayout mainLayout;
		private CheckBox chkMainItem;
		private TextView txtQty;
		private TextView txtSottoConto;
		private TextView txtName;
		private TextView txtFreeNote;
        private TextView txtPrice;
		private List<TextView> txtModifiersDescList;
		
		
	}

	
	public List<OrderItem> getOrderItems() {
		return mOrderItems;
	}

	public void setOrderItems(List<OrderItem> orderItem) {
		mOrderItems = orderItem;
		this.notifyDataSetChanged();
	}
}
