/*
 * Lets the user mark order lines, their notes and their modifiers for voiding, then hands the
 * edited list back to the calling activity. Items arrive as a count plus 1-based numbered
 * parcelable extras and are shown through OrderCorrectionItemsVariantiBaseAdapter. On OK they are
 * voided in place and written back under the same numbered keys, with the item position and the
 * table charge-list mode and value echoed unchanged. Cancel returns RESULT_CANCELED with no data.
 * When stock handling is enabled in the device profile, voiding a modifier also updates its
 * variation's stock through BaccoDBAdapter.
 */
package it.syriza.android.baccodroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.OrderCorrectionItemsVariantiBaseAdapter;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.util.ArrayList;
import java.util.List;

public class ActivityBillCorrectionItem extends AppCompatActivity {

    /**
     * Stays null when no items arrive, in which case the OK handler works on an empty list
     * instead.
     */
    private OrderCorrectionItemsVariantiBaseAdapter mOrderCorrectionItemsVBaseAdapter;
    /**
     * Never changed in this class, so the adapter always gets false for the multi-line grid
     * option.
     */
    private boolean mIsMultiLineItemBillGrid = false;
    Button btnOK;
    Button btnCancel;
    /**
     * Read from the incoming extras only so that they can be returned untouched in the result
     * intent.
     */
    String currentTableChargeListMode;
    int currentTableChargeListValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Set language
         */
        LocaleSupport.setLocaleForThisActivity(ActivityBillCorrectionItem.this, getBaseContext());

        /**
         * Set screen orientation
         */
        if(DevicePreferencies.IsScreenOrientationPortrait){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Set Fullscreen or not.
         */
        GlobalSupport.setWindowFullScreen(getWindow());

        setContentView(R.layout.bd_activity_bill_correction_item);

        /**
         * Set color action bar.
         */
        GlobalSupport.setActionBarBackground(ActivityBillCorrectionItem.this, getSupportActionBar());

        /**
         * Disable the home-as-up button of the ActionBar.
         */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Bundle.getInt returns 0 for a missing key, so a missing "CurrentOrderItemsSize" is
        // treated as an empty order.
        Bundle extras = getIntent().getExtras();
        int currentOrderItemsSize = extras.getInt("CurrentOrderItemsSize");
        int currentWaiterCode = extras.getInt("waiter_code");
        // Final because the anonymous OK listener reads it when building the result.
        final int currentOrderItemsPosition = extras.getInt("CurrentOrderItemsPosition");

        /**
         * Recover the current table chargeListMode and chargeListValue.
         */
        currentTableChargeListMode = extras.getString("table_chargelistmode");
        // A missing mode comes back as null and a missing value as 0, and both are passed back as
        // they are.
        currentTableChargeListValue = extras.getInt("table_chargelistvalue");

        List<OrderItem> sourceItems = null;
        if (currentOrderItemsSize > 0) {
            sourceItems = new ArrayList<OrderItem>();
            // Keys are 1-based: a size of 3 reads CurrentOrderItems1, CurrentOrderItems2 and
            // CurrentOrderItems3.
            for (int i = 1; i <= currentOrderItemsSize; i++) {
                sourceItems.add((OrderItem) extras.getParcelable(String.format("CurrentOrderItems%d", i)));
            }
        }

        ListView lvBill = (ListView) findViewById((R.id.bd_activity_bill_correction_listview_bill));
        // With no items, no adapter is set and the list view stays empty.
        if (sourceItems != null && sourceItems.size() > 0) {
            mOrderCorrectionItemsVBaseAdapter = new OrderCorrectionItemsVariantiBaseAdapter(ActivityBillCorrectionItem.this, sourceItems,
                    GlobalSupport.gDeviceProfileSettings.isShowPrices(),
                    GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency(),
                    GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency(),
                    mIsMultiLineItemBillGrid,
                    currentWaiterCode);
            lvBill.setAdapter(mOrderCorrectionItemsVBaseAdapter);
        }

        btnCancel = (Button) findViewById(R.id.bd_activity_bill_correction_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });

        btnOK = (Button) findViewById(R.id.bd_activity_bill_correction_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every change below is made on this list, which is then the only source for the
                // result intent.
                List<OrderItem> mOrderItems = mOrderCorrectionItemsVBaseAdapter != null ? mOrderCorrectionItemsVBaseAdapter.getOrderItems() : new ArrayList<OrderItem>();

                // Remove the items to be void.
                for (int mIndex = mOrderItems.size() - 1; mIndex >= 0; mIndex--) {
                    OrderItem orderItem = mOrderItems.get(mIndex);

                    // A voided item skips the note and modifier handling in the else branch, so
                    // its own note and modifier flags are ignored.
                    if (orderItem.isItemCheckedForVoid() == true) {
                        /**
                         * Check if the item is already been sent to the printers.
                         * If the item is just typed we remove it,
                         * If the item is already sent to the printers we mark the quantity 0.
                         **/
                        if (orderItem.getLockID() == 0) {
                            // Only here does the returned list get shorter; a line with a non-zero
                            // lock ID stays in the result with quantity 0.
                            mOrderItems.remove(mIndex);
                        } else {
                            orderItem.setQty(0);
                        }
                    } else {
                        if (orderItem.isNoteCheckedForVoid() == true) {
                            // Clearing the note is the only change made to the item itself when
                            // just its note is marked.
                            orderItem.setNote(null);
                        }

                        // Check if we need to void modifier
                        if (orderItem.getModifiers() != null && orderItem.getModifiers().size() > 0) {
                            // Runs backwards for the same reason as the outer loop, since matching
                            // modifiers are removed while iterating.
                            for (int iMIndex = orderItem.getModifiers().size() - 1; iMIndex >= 0; iMIndex--) {
                                if (orderItem.getModifiers().get(iMIndex).isItemCheckedForVoid()) {

                                    //Attenzione se attiva la gestione giacenza, è necessario aggiornarla.
                                    if(GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()){

                                        // A new database adapter is opened and closed for each
                                        // voided modifier, using the global demo-mode flag to
                                        // choose the database.
                                        BaccoDBAdapter mBaccoDBAdapte = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
                                        // Open the database for read the variations.
                                        mBaccoDBAdapte.openForRead();
                                        // The lookup uses the modifier's code, so it has to run
                                        // before the modifier is removed below.
                                        Variation variation = mBaccoDBAdapte.querySingleVariation(orderItem.getModifiers().get(iMIndex).getCode(), false, "");
                                        if(variation.getVarianteConGestioneGiacenzaFlag()){
                                            // Stock is changed only for variations flagged for
                                            // stock handling; other voided modifiers are just
                                            // removed.
                                            mBaccoDBAdapte.modificaGiacenzaVariante(variation.getCode(), false, 1);
                                        }
                                        mBaccoDBAdapte.close();

                                    }
                                    // The modifier is removed whether or not stock handling is
                                    // enabled.
                                    orderItem.getModifiers().remove(iMIndex);
                                }
                            }
                        }
                    }
                }

                Intent mIntent = new Intent();
                // The size is taken after all removals, so it matches the number of numbered keys
                // written below.
                mIntent.putExtra("CurrentOrderItemsSize", mOrderItems.size());
                mIntent.putExtra("CurrentOrderItemsPosition", currentOrderItemsPosition);
                mIntent.putExtra("table_chargelistmode", currentTableChargeListMode);
                mIntent.putExtra("table_chargelistvalue", currentTableChargeListValue);
                // Starts at 1 so the keys mirror the numbering the caller used when sending the
                // items.
                int mIndex = 1;
                for (OrderItem mOrderItem : mOrderItems) {
                    mIntent.putExtra(String.format("CurrentOrderItems%d", mIndex), mOrderItem);
                    mIndex++;
                }

                // The caller gets the whole edited list back, not just the changed lines.
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
    }
}
