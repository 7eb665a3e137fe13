/*
 * Shows order items in a dispatching list and lets the user mark them through each item's
 * void-check flag. Each row has a checkbox, a name, an optional quantity and time, a free note and
 * up to eight modifier lines. getView builds or reuses a row and stores the current OrderItem as
 * the tag of the checkbox and the name, so their listeners act on it. It then colors and enables
 * the row from the item's type, codes and times. Ticking a type 3 row copies its state, through
 * handleCheckForPreparationNoteItem, to each type 2 item with the same preparation note code. The
 * mBinding flag, shared by getView and the checkbox listener, keeps checks set in code from
 * counting as user input.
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

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.OrderItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class OrderDispatchingPrepNoteItemBaseAdapter extends ArrayAdapter <OrderItem> {

    private LayoutInflater mInflater;
    /**
     * Read by getView, getCount and the filter helper; setOrderItems replaces it, but the list
     * handed to the ArrayAdapter superclass is not replaced.
     */
    private List<OrderItem> mOrderItems;
    /**
     * True only while getView sets the checkbox from the stored flag, so the listener returns
     * early instead of writing the flag back and propagating it.
     */
    private boolean mBinding;

    public OrderDispatchingPrepNoteItemBaseAdapter (AppCompatActivity activity, List<OrderItem> orderItems){
        super(activity, 0, orderItems);
        mInflater = activity.getLayoutInflater();
        setOrderItems(orderItems);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated and its listeners wired once; a recycled row only gets its
        // checkbox and name tags pointed at the item at this position, so the listeners act on the
        // current item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bd_list_order_dispatching_prep_note_item, null);
            final ViewHolder holder = new ViewHolder();

            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.bd_list_order_dispatching_main_layout);

            holder.chkMainItem = (CheckBox) convertView.findViewById(R.id.bd_list_order_dispatching_checkbox_item);

            // Finds its item through the checkbox tag, which is refreshed on every bind, so a
            // recycled row never updates the item it showed before.
            holder.chkMainItem.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (mBinding)
                        return;

                    OrderItem item = (OrderItem) holder.chkMainItem.getTag();

                    boolean isChecked2 = buttonView.isChecked();
                    item.setItemCheckedForVoid(isChecked2);

                    // Only a type 3 row propagates, and the list is redrawn only when the helper
                    // returns true, so the linked type 2 rows show their new state.
                    if (item.getType() == 3) {
                        if(handleCheckForPreparationNoteItem(item, isChecked2))
                            notifyDataSetChanged ();
                    }
                }
            });

            holder.chkMainItem.setTag(getOrderItems().get(position));

            holder.txtQty = (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_qty);

            holder.txtName = (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_name);

            // Tapping the name toggles the flag like the checkbox does, then always redraws so the
            // checkbox reflects the new value.
            holder.txtName.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    OrderItem item = (OrderItem) holder.txtName.getTag();

                    boolean isChecked =  (!item.isItemCheckedForVoid());

                    item.setItemCheckedForVoid(isChecked);

                    if (item.getType() == 3) {
                        handleCheckForPreparationNoteItem(item, isChecked);
                    }
                    notifyDataSetChanged ();
                }
            });

            holder.txtName.setTag(getOrderItems().get(position));

            holder.txtTime = (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_time);

            holder.txtFreeNote = (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_free_note);

            // Eight fixed modifier slots; binding assumes an item has no more than eight
            // modifiers, since get(j) past the eighth slot throws IndexOutOfBoundsException.
            holder.txtModifiersDescList = new ArrayList<TextView>();

            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var1) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var2) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var3) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var4) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var5) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var6) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var7) );
            holder.txtModifiersDescList.add( (TextView) convertView.findViewById(R.id.bd_list_order_dispatching_item_var8) );

            convertView.setTag(holder);
        } else{

            ((ViewHolder) convertView.getTag()).chkMainItem.setTag(getOrderItems().get(position));
            ((ViewHolder) convertView.getTag()).txtName.setTag(getOrderItems().get(position));
        }

        OrderItem item = getOrderItems().get(position);

        // A null entry skips all binding, so the row keeps whatever a previous item drew on it.
        if(item != null)
        {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Local copy, rewritten to 100 to disable the row, while item.getType() still drives
            // the quantity display below.
            int itemType = item.getType();

            // itemType 100 marks an item already dispatched (disabled)
            if(itemType == 3){

                // A type 3 row gets a light yellow background and no time; a code of 0 also
                // disables it.
                holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(R.color.LightYellow));

                holder.txtTime.setVisibility(View.GONE);

                if(item.getCode() == 0)
                    itemType = 100;

            } else if(itemType == 2 || itemType == 4 ){

                // For type 2 and 4 items, a preparation note code of 0 or a positive dispatching
                // time paints the row red and disables it. The first case shows the order time
                // when it is set, the second shows the dispatching time, and otherwise the row is
                // white, enabled and has no time.
                if( item.getPreparationNoteCode() == 0 ) {
                    holder.mainLayout.setBackgroundColor(0xFFFA5858);

                    if(item.getOrderItemTimeFromEpoch() > 0 ){
                        String timeTmp = formatTime(item.getOrderItemTime());
                        holder.txtTime.setText(timeTmp);
                        holder.txtTime.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtTime.setText("");
                        holder.txtTime.setVisibility(View.GONE);
                    }
                    itemType = 100;

                } else if ( item.getDispatchingPreparationNoteTimeFromEpoch() > 0 ) {
                    holder.mainLayout.setBackgroundColor(0xFFFA5858);

                    String timeTmp = formatTime(item.getDispatchingPreparationNoteTime());
                    holder.txtTime.setText(timeTmp);

                    holder.txtTime.setVisibility(View.VISIBLE);
                    itemType = 100;

                } else {
                    holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));

                    holder.txtTime.setText("");
                    holder.txtTime.setVisibility(View.GONE);
                }
            }


            // Name and checkbox share the disabled state, so neither can be tapped on a disabled
            // row.
            holder.txtName.setEnabled(! (itemType == 100));
            holder.chkMainItem.setEnabled(! (itemType == 100));


            // The checkbox only mirrors the item's stored state here, so the listener callback
            // is ignored while binding.
            mBinding = true;
            holder.chkMainItem.setChecked(item.isItemCheckedForVoid());
            mBinding = false;


            // Quantity is shown, as a plain integer, only for type 2 items.
            if(item.getType() == 2){
                holder.txtQty.setText(String.format("%d", item.getQty()));
                holder.txtQty.setVisibility(View.VISIBLE);

            } else {
                holder.txtQty.setText("");
                holder.txtQty.setVisibility(View.GONE);
            }

            holder.txtQty.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            holder.txtQty.setTextColor(getContext().getResources().getColor(android.R.color.black));

            holder.txtName.setText(item.getDescription());
            holder.txtName.setTextColor(getContext().getResources().getColor(android.R.color.black));

            holder.txtTime.setTextColor(getContext().getResources().getColor(android.R.color.white));

            // A null or whitespace-only note hides the note view.
            boolean hasNote = ((item.getNote() != null) && (item.getNote().trim().length() != 0));

            holder.txtFreeNote.setText(hasNote ? item.getNote() : "");
            holder.txtFreeNote.setVisibility(hasNote ?  View.VISIBLE :  View.GONE);
            holder.txtFreeNote.setTextColor(getContext().getResources().getColor(android.R.color.black));

            // With no modifier list all eight slots are hidden; with three modifiers, slots 0 to 2
            // get text and 3 to 7 are hidden.
            if(item.getModifiers() == null)
            {
                for(int j=0; j<8; j++){
                    holder.txtModifiersDescList.get(j).setVisibility(View.GONE);
                }
            }
            else
            {
                for(int j=0; j<item.getModifiers().size(); j++){

                    holder.txtModifiersDescList.get(j).setText(item.getModifiers().get(j).getDescription());

                    holder.txtModifiersDescList.get(j).setTextColor(getContext().getResources().getColor(android.R.color.black));

                    holder.txtModifiersDescList.get(j).setVisibility(View.VISIBLE);
                }

                for(int j=item.getModifiers().size(); j<8; j++){
                    holder.txtModifiersDescList.get(j).setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    public List<OrderItem> getOrderItems() {
        return mOrderItems;
    }

    @Override
    public int getCount() {
        // Counts mOrderItems rather than the superclass list, so it matches what getView reads.
        return mOrderItems.size();
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        // Keeps the reference as given, with no copy, and redraws.
        mOrderItems = orderItems;
        notifyDataSetChanged();
    }

    /**
     * Sets the void-check flag of every non-null type 2 item whose preparation note code equals
     * this item's. It returns true when the filtered collection is non-null. Collections2.filter
     * gives a lazy view, so the predicate runs over the whole list while the loop walks it.
     */
    private boolean handleCheckForPreparationNoteItem(final OrderItem item, final boolean checked){

        final int cod = item.getPreparationNoteCode();
        Collection <OrderItem> collOrderItem =  Collections2.filter(getOrderItems(), new Predicate<OrderItem>()
       {
            @Override
            public boolean apply(OrderItem itm)
            {
                return ((itm != null) &&
                        (itm.getType() == 2) &&
                        (itm.getPreparationNoteCode() == cod));
            }
        });

        if(collOrderItem != null){

            for(OrderItem orderItem: collOrderItem){
                orderItem.setItemCheckedForVoid(checked);
            }
            return true;
        } else
            return false;
    }


    /**
     * Caches the row's child views so a recycled row is rebound without repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        private LinearLayout mainLayout;
        private CheckBox chkMainItem;
        private TextView txtQty;
        private TextView txtName;
        private TextView txtTime;
        private TextView txtFreeNote;
        private List<TextView> txtModifiersDescList;

    }

    /**
     * Adds the zone offset from getTimezoneOffset to the local minutes of the day and wraps the
     * sum into 0 to 1439. For example, 00:30 local at an offset of -120 gives 30 - 120 = -90,
     * which wraps to 1350, shown as 22:30.
     */
    private String formatTime(Date time){
        int totalMinutes = time.getHours() * 60 + time.getMinutes() + time.getTimezoneOffset();
        totalMinutes = ((totalMinutes % 1440) + 1440) % 1440;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String rObj = String.format("%02d:%02d", hours, minutes);
        return rObj;
    }
}
