/*
 * Binds OrderItem rows for an order-correction list where each row's free note and up to eight
 * modifiers can be ticked for voiding, and modifier prices can be edited when allowed. getView
 * inflates a row with eight fixed modifier slots and attaches listeners once per inflated view. On
 * every bind it re-tags the checkboxes with the OrderItem now shown, so the listeners write void
 * flags and prices straight into that item and its modifiers. Permissions come from
 * GlobalSupport's device profile settings and from the current waiter's record, read through
 * BaccoDBAdapter on each check.
 */
package it.syriza.android.baccodroid.adapter;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Works in place on the OrderItem objects of the list it is given; there is no separate copy of
 * the edits, so callers read results from those items.
 */
public class OrderCorrectionItemsVariantiBaseAdapter extends ArrayAdapter<OrderItem> {

    private LayoutInflater mInflater;
    private List<OrderItem> mOrderItems;
    /**
     * Starts at -1, meaning no row selected; the value is stored and handed back but getView does
     * not use it.
     */
    private int selectedPos = -1;

    /**
     * Default for price display; the local copy in getView may still turn it off per row.
     */
    private boolean mShowPrice = true;
    private String mCurrencySymbol;
    private String mCurrencyFormat;
    /**
     * When false, item names are forced onto one line in each row.
     */
    private boolean mIsMultiLine;
    /**
     * Key passed to the waiter lookups that decide whether bill and price editing are denied.
     */
    private int mCurrentWaiterCode ;
    private AppCompatActivity mActivity;


    /**
     * Stores the position and asks the list to redraw so rows bound after this see it.
     */
    public void setSelectedPosition(int pos){

        selectedPos = pos;
        // inform the view of this change

        notifyDataSetChanged();
    }
    /**
     * Returns -1 until setSelectedPosition has been called.
     */
    public int getSelectedPosition(){
        //pass on the selected position
        return selectedPos;
    }


    /**
     * The context must be an AppCompatActivity: its inflater builds the rows and its application
     * context opens the database for permission checks.
     */
    public OrderCorrectionItemsVariantiBaseAdapter(AppCompatActivity context,
                                                   List<OrderItem> orderItems,
                                                   boolean showPrice,
                                                   String currencySymbol,
                                                   String currencyFormat,
                                                   boolean isMultiLine,
                                                   int currentWaiterCode) {

        // Resource 0 is passed because getView inflates its own layout; the row count reported by
        // ArrayAdapter comes from this list.
        super(context, 0, orderItems);
        mInflater = context.getLayoutInflater();
        // getView indexes mOrderItems while the count comes from the list given to super, so any
        // list later passed to setOrderItems must cover every position of that one.
        setOrderItems(orderItems);
        mShowPrice = showPrice;
        mCurrencyFormat = currencyFormat;
        mCurrencySymbol = currencySymbol;
        mIsMultiLine = isMultiLine;
        mActivity = context;
        mCurrentWaiterCode = currentWaiterCode;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // New row: look up all views once, attach listeners, and keep them in a ViewHolder stored
        // as the view's tag; recycled rows skip to the else branch.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.bd_list_order_correction_variant, null);
            ViewHolder holder = new ViewHolder();

            holder.txtQty = (TextView) convertView.findViewById(R.id.bd_list_order_correction_item_qty);
            holder.txtName = (TextView) convertView.findViewById(R.id.bd_list_order_correction_item_name);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.bd_list_order_correction_item_price);
            holder.txtFreeNote = (TextView) convertView.findViewById(R.id.bd_list_order_correction_item_free_note);

            holder.chkFreeNote = (CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_free_note);
            // Reads the item from the checkbox tag rather than capturing position, so a recycled
            // row toggles the note flag of whatever item it currently shows.
            holder.chkFreeNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    OrderItem item = (OrderItem) holder.chkFreeNote.getTag();
                    if (item != null){
                        item.setNoteCheckedForVoid(compoundButton.isChecked());
                    }
                }
            });
            // Set after the listener so the first setChecked during binding already has an item to
            // write to.
            holder.chkFreeNote.setTag(getOrderItems().get(position));

            // The three slot lists run in parallel: index i of each holds the description, price
            // field and checkbox of the i-th modifier.
            holder.txtModifiersDescList = new ArrayList<TextView>();
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var1));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var2));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var3));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var4));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var5));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var6));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var7));
            holder.txtModifiersDescList.add((TextView) convertView.findViewById(R.id.bd_list_order_correction_item_var8));

            holder.txtModifiersPriceList = new ArrayList<EditText>();
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var1));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var2));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var3));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var4));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var5));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var6));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var7));
            holder.txtModifiersPriceList.add((EditText) convertView.findViewById(R.id.bd_list_order_correction_item_price_var8));

            holder.chkModifiersList = new ArrayList<CheckBox>();
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var1));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var2));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var3));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var4));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var5));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var6));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var7));
            holder.chkModifiersList.add((CheckBox) convertView.findViewById(R.id.bd_list_order_correction_checkbox_var8));

            // Iterating over a literal array gives each pass its own final i, so every anonymous
            // listener keeps its own slot number.
            for (final int i : new int[]{0, 1, 2, 3, 4, 5, 6, 7}) {

                // Checked only when the row is inflated: a view built while price editing is
                // disallowed never gets a text watcher, even if the setting changes later.
                if (GlobalSupport.gDeviceProfileSettings.isEnablePriceEditing() && GlobalSupport.gDeviceProfileSettings.isShowPrices()
                        && !getDenyWaiterEditBillPrice(mCurrentWaiterCode)) {
                    //abilita l'editing dei prezzi
                    holder.txtModifiersPriceList.get(i).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Fires on user typing and also on the setText in the bind step below, so each
                    // bind writes the formatted price back into the modifier.
                    holder.txtModifiersPriceList.get(i).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The item comes from the checkbox of the same slot, since the price
                            // field carries no tag of its own.
                            OrderItem ordItem = (OrderItem) holder.chkModifiersList.get(i).getTag();
                            if (ordItem != null && ordItem.getModifiers() != null) {
                                //può essere stato cancellato
                                if (i < ordItem.getModifiers().size()) {
                                    // Example with a locale using ',' as decimal and '.' as
                                    // grouping: "1.234,50" becomes "1234,50", then "1234.50",
                                    // giving 1234.5.
                                    String editPrice = s.toString();
                                    Double v = 0.0;
                                    if (editPrice.toString().trim().length() > 0) {

                                        // Separators come from the default locale, so text typed
                                        // in another locale's style may fail to parse.
                                        char decSep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                                        editPrice = editPrice.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
                                        try {
                                            // A NumberFormatException skips the assignment and
                                            // leaves v at 0.0.
                                            Double.parseDouble(String.valueOf(editPrice.replace(decSep, '.')));
                                            v = Double.valueOf(editPrice.replace(decSep, '.'));
                                        } catch (NumberFormatException e) {

                                        }
                                        // The price is always overwritten, so text that fails to
                                        // parse sets it to 0.0.
                                        ordItem.getModifiers().get(i).setPrice(v);
                                        // The origin price changes only for non-zero values; e.g.
                                        // typing "0" sets price 0.0 but keeps the previous origin
                                        // price.
                                        if (v != 0.0) {
                                            ordItem.getModifiers().get(i).setPriceInOrigine(v);
                                        }
                                    }
                                    else {
                                        // An empty or blank field clears both the price and the
                                        // origin price.
                                        ordItem.getModifiers().get(i).setPrice(0.0);
                                        ordItem.getModifiers().get(i).setPriceInOrigine(0.0);
                                    }
                                }
                            }

                        }
                    });
                }
                // Like the note checkbox, reads the item from its tag and ignores slots beyond the
                // item's current modifier count.
                holder.chkModifiersList.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        OrderItem ordItem = (OrderItem) holder.chkModifiersList.get(i).getTag();
                        if (ordItem != null && ordItem.getModifiers() != null) {
                            //può essere stato cancellato
                            if (i < ordItem.getModifiers().size()) {
                                ordItem.getModifiers().get(i).setItemCheckedForVoid(compoundButton.isChecked());
                            }
                        }
                    }
                });

                // Every slot is tagged on inflation, including slots the item has no modifier for;
                // the size check in the listeners stops those from writing.
                holder.chkModifiersList.get(i).setTag(getOrderItems().get(position));
            }
            // Stored so the recycle branch and the bind step below can get the holder back.
            convertView.setTag(holder);
        }
        else {
            // Only tags change here; listeners stay attached from inflation and now point at the
            // newly shown item.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.chkFreeNote.setTag(getOrderItems().get(position));
            if (getOrderItems().get(position).getModifiers() != null) {
                // Only slots the item uses are re-tagged; unused slots keep the old item but are
                // hidden below. Items are expected to have at most eight modifiers, since the slot
                // lists have eight entries.
                for (int i = 0; i < getOrderItems().get(position).getModifiers().size(); i++) {
                    holder.chkModifiersList.get(i).setTag(getOrderItems().get(position));
                }
            }
        }

        // Tags are already updated at this point, so any listener fired by the setText and
        // setChecked calls below writes into this item.
        OrderItem ordItem = getOrderItems().get(position);
        if (ordItem != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Only type 2 shows the price view and a quantity; every other type hides the price
            // and blanks the quantity.
            if (ordItem.getType() == 2) {
                holder.txtPrice.setVisibility(View.VISIBLE);
                holder.txtQty.setText(String.format("%d", ordItem.getQty()));
            }
            else {
                holder.txtPrice.setVisibility(View.GONE);
                holder.txtQty.setText("");
            }
            holder.txtQty.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            holder.txtName.setText(ordItem.getDescription());
            // Single-line mode is the inverse of the multi-line flag given to the constructor.
            holder.txtName.setSingleLine(!mIsMultiLine);

            // Per-row copy: type 3 items show neither their own price nor their modifier prices.
            boolean showPrice = mShowPrice;
            if (ordItem.getType() == 3)
                showPrice = false;

            holder.txtPrice.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

            // The price is formatted with the pattern string given to the constructor.
            if (showPrice == true) {
                final DecimalFormat decFormat = new DecimalFormat(mCurrencyFormat);
                String editPrice = decFormat.format(ordItem.getPrice());
                holder.txtPrice.setText(editPrice);
            }
            else {
                holder.txtPrice.setText("");
            }

            // A note made only of whitespace counts as absent, which hides both its text and its
            // checkbox.
            boolean isFreeNote = (ordItem.getNote() != null && ordItem.getNote().trim().length() != 0);
            holder.txtFreeNote.setText((isFreeNote) ? ordItem.getNote() : "");
            holder.txtFreeNote.setVisibility((isFreeNote) ? View.VISIBLE : View.GONE);

            //sulla cella delle note libere
            //imposta lo stato di selezione
            holder.chkFreeNote.setChecked(ordItem.isNoteCheckedForVoid());
            //visibilità
            holder.chkFreeNote.setVisibility((isFreeNote) ? View.VISIBLE : View.GONE);
            // When bill editing is off, or the waiter is denied it, only unprinted items stay
            // selectable.
            if (isFreeNote == true) {
                if (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false || getDenyWaiterBillEditing(mCurrentWaiterCode) == true) {
                    //Se non è abilitata o se l'utente non ha l'abilitazione alla modifica del conto
                    //allora solo gli articoli non stampati sono modificabili
                    if (ordItem.isPrinted() == true) {
                        // Because the listener is live, unchecking here also clears the item's
                        // note void flag.
                        holder.chkFreeNote.setChecked(false);
                        holder.chkFreeNote.setEnabled(false);
                    }
                    else {
                        holder.chkFreeNote.setEnabled(true);
                    }
                }
            }

            // No modifier list at all: all eight slots are hidden.
            if (ordItem.getModifiers() == null) {
                //nasconde tutte le righe dei modificatori
                for (int i = 0; i < 8; i++) {
                    holder.txtModifiersDescList.get(i).setVisibility(View.GONE);
                    holder.txtModifiersPriceList.get(i).setVisibility(View.GONE);
                    holder.chkModifiersList.get(i).setVisibility(View.GONE);
                }
            }
            else {

                // Each modifier in turn fills the slot with the same index.
                for (int j = 0; j < ordItem.getModifiers().size(); j++) {
                    holder.txtModifiersDescList.get(j).setText(ordItem.getModifiers().get(j).getDescription());
                    holder.txtModifiersDescList.get(j).setVisibility(View.VISIBLE);

                    // Price fields follow the per-row showPrice, so type 3 rows hide them.
                    holder.txtModifiersPriceList.get(j).setVisibility(((showPrice == true) ? View.VISIBLE : View.GONE));
                    Double v = 0.0;
                    // If the price's text form does not parse, v stays 0.0 and the field shows
                    // zero in the row format.
                    try {
                        Double.parseDouble(String.valueOf(ordItem.getModifiers().get(j).getPrice()));
                        v = ordItem.getModifiers().get(j).getPrice();
                    }
                    catch(NumberFormatException e) {

                    }
                    final DecimalFormat decFormat = new DecimalFormat(mCurrencyFormat);
                    String editPrice = decFormat.format(v);
                    // With a text watcher attached, this also runs afterTextChanged, parsing the
                    // formatted text back into the modifier's price.
                    holder.txtModifiersPriceList.get(j).setText(editPrice);
                    //se le opzioni non lo consentono disabilito la modifica dei prezzi

                    if (!GlobalSupport.gDeviceProfileSettings.isEnablePriceEditing() || !GlobalSupport.gDeviceProfileSettings.isShowPrices()
                            || getDenyWaiterEditBillPrice(mCurrentWaiterCode)) {
                        // Disables the field when price editing is off, prices are hidden, or the
                        // waiter is denied price edits.
                        holder.txtModifiersPriceList.get(j).setEnabled(false);
                    }

                    holder.chkModifiersList.get(j).setVisibility(View.VISIBLE);
                    // The checkbox shows the stored void flag; the listener writes the same value
                    // back.
                    boolean checkedStat = ordItem.getModifiers().get(j).isItemCheckedForVoid();
                    holder.chkModifiersList.get(j).setChecked(checkedStat);

                    // Same rule as for the free note: without bill-editing rights, printed items
                    // cannot be voided.
                    if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() || getDenyWaiterBillEditing(mCurrentWaiterCode) == true) {
                        //Se non è abilitata o se l'utente non ha l'abilitazione alla modifica del conto
                        //allora solo gli articoli non stampati sono modificabili
                        if (ordItem.isPrinted() == true) {
                            // Via the listener this also sets the modifier's void flag to false.
                            holder.chkModifiersList.get(j).setChecked(false);
                            holder.chkModifiersList.get(j).setEnabled(false);
                        } else {
                            holder.chkModifiersList.get(j).setEnabled(true);
                        }
                    }
                }

                // Hides the slots after the last modifier, e.g. with three modifiers slots 3 to 7
                // are hidden.
                for (int j = ordItem.getModifiers().size(); j < 8; j++) {
                    holder.txtModifiersDescList.get(j).setVisibility(View.GONE);
                    holder.txtModifiersPriceList.get(j).setVisibility(View.GONE);
                    holder.chkModifiersList.get(j).setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Opens the database, loads the waiter by code, and closes it again on every call; getView
     * makes this call once per free-note row and once per modifier.
     */
    private boolean getDenyWaiterBillEditing(int currentWaiterCode) {

        //legge se al cameriere è negata la modifica del conto
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(mActivity.getApplicationContext(), DevicePreferencies.DemoMode);
        // The result is dereferenced without a check, so the code must match a stored waiter.
        dbAdapter.openForWrite();
        Waiter waiter = dbAdapter.querySingleWaiters(currentWaiterCode);
        dbAdapter.close();

        return waiter.isDenyEditBill();
    }

    /**
     * Same lookup as getDenyWaiterBillEditing, returning the price-editing denial; it runs for
     * every slot on inflation and for every modifier on bind.
     */
    private boolean getDenyWaiterEditBillPrice(int currentWaiterCode) {

        //legge se al cameriere è negata la modifica dei prezzi del conto
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(mActivity.getApplicationContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();
        Waiter waiter = dbAdapter.querySingleWaiters(currentWaiterCode);
        dbAdapter.close();

        return waiter.isDenyEditBillPrices();
    }


    /**
     * Returns the live list, not a copy; getView reads rows from it.
     */
    public List<OrderItem> getOrderItems() {

        return mOrderItems;
    }

    /**
     * Replaces the list used by getView and asks for a redraw.
     */
    public void setOrderItems(List<OrderItem> orderItems) {

        mOrderItems = orderItems;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views so recycled rows skip findViewById; the same views serve every item the
     * row shows.
     */
    static class ViewHolder {
        private TextView txtQty;
        private TextView txtName;
        private TextView txtPrice;
        private List<TextView> txtModifiersDescList;
        private List<EditText> txtModifiersPriceList;
        private List<CheckBox> chkModifiersList;
        private TextView txtFreeNote;
        private CheckBox chkFreeNote;
    }

}
