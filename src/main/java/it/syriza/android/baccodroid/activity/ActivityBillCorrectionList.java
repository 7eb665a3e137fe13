/*
 * Lets the user mark order lines, their notes and their modifiers for voiding, then returns the
 * edited list to the calling activity. Items come in as a count plus 1-based numbered parcelable
 * extras, are shown through OrderCorrectionItemsBaseAdapter, and on OK are voided in place and
 * sent back under the same keys with the new count. Cancel returns RESULT_CANCELED with no data.
 * Voided modifiers are simply dropped, with no database work.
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
import it.syriza.android.baccodroid.adapter.OrderCorrectionItemsBaseAdapter;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.util.ArrayList;
import java.util.List;

public class ActivityBillCorrectionList extends AppCompatActivity {

    /**
     * Remains null when the intent carries no items, and the OK handler then returns an empty
     * list.
     */
    private OrderCorrectionItemsBaseAdapter mOrderCorrectionItemsBaseAdapter;
    /**
     * Never set to true in this class, so the adapter always gets false for the multi-line grid
     * option.
     */
    private boolean mIsMultiLineItemBillGrid = false;
    Button btnOK;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Set language
         */
        LocaleSupport.setLocaleForThisActivity(ActivityBillCorrectionList.this, getBaseContext());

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


        setContentView(R.layout.bd_activity_bill_correction_list);

        /**
         * Set color action bar.
         */
        GlobalSupport.setActionBarBackground(ActivityBillCorrectionList.this, getSupportActionBar());

        /**
         * Disable the home-as-up button of the ActionBar.
         */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        Bundle extras = getIntent().getExtras();
        // A missing count reads as 0 through Bundle.getInt, which leaves sourceItems null and the
        // list empty.
        int currentOrderItemsSize = extras.getInt("CurrentOrderItemsSize");
        int currentWaiterCode = extras.getInt("waiter_code");

        List<OrderItem> sourceItems = null;
        if (currentOrderItemsSize > 0) {
            sourceItems = new ArrayList<OrderItem>();
            // Keys run from 1 to the count: a count of 2 reads CurrentOrderItems1 and
            // CurrentOrderItems2.
            for (int i = 1; i <= currentOrderItemsSize; i++)
                sourceItems.add((OrderItem) extras.getParcelable(String.format("CurrentOrderItems%d", i)));
        }

        ListView lvBill = (ListView) findViewById((R.id.bd_activity_bill_correction_listview_bill));
        // No adapter is attached when there are no items, so the list view shows nothing.
        if (sourceItems != null && sourceItems.size() > 0) {
            mOrderCorrectionItemsBaseAdapter = new OrderCorrectionItemsBaseAdapter(ActivityBillCorrectionList.this, sourceItems,
                    GlobalSupport.gDeviceProfileSettings.isShowPrices(),
                    GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency(),
                    GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency(),
                    mIsMultiLineItemBillGrid,
                    currentWaiterCode);
            lvBill.setAdapter(mOrderCorrectionItemsBaseAdapter);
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
                List<OrderItem> mOrderItems = mOrderCorrectionItemsBaseAdapter != null
                        ? mOrderCorrectionItemsBaseAdapter.getOrderItems() : new ArrayList<OrderItem>();

                // Remove the items to be void.
                for (int mIndex = mOrderItems.size() - 1; mIndex >= 0; mIndex--) {
                    OrderItem orderItem = mOrderItems.get(mIndex);

                    // Once a line is voided, its note and modifier flags are not looked at.
                    if (orderItem.isItemCheckedForVoid() == true) {
                        /**
                         * Check if the item is already been sent to the printers.
                         * If the item is just typed we remove it,
                         * If the item is already sent to the printers we mark the quantity 0.
                         **/
                        if (orderItem.getLockID() == 0) {
                            // Only lines with lock ID 0 leave the list; locked lines are returned
                            // with quantity 0, so the returned count can shrink only here.
                            mOrderItems.remove(mIndex);
                        } else {
                            orderItem.setQty(0);
                        }
                    } else {
                        if (orderItem.isNoteCheckedForVoid() == true) {
                            // The line itself is kept; just its note is cleared to null.
                            orderItem.setNote(null);
                        }

                        // Check if we need to void modifier
                        if (orderItem.getModifiers() != null && orderItem.getModifiers().size() > 0) {
                            // Backwards for the same reason as the outer loop, since matching
                            // modifiers are removed during the walk.
                            for (int iMIndex = orderItem.getModifiers().size() - 1; iMIndex >= 0; iMIndex--) {
                                if (orderItem.getModifiers().get(iMIndex).isItemCheckedForVoid()) {
                                    orderItem.getModifiers().remove(iMIndex);
                                }
                            }
                        }
                    }
                }

                Intent mIntent = new Intent();
                // Counted after the removals, so it always matches the number of numbered keys
                // written below.
                mIntent.putExtra("CurrentOrderItemsSize", mOrderItems.size());
                // 1-based so the returned keys line up with the ones the caller sent in.
                int mIndex = 1;
                for (OrderItem mOrderItem : mOrderItems) {
                    mIntent.putExtra(String.format("CurrentOrderItems%d", mIndex), mOrderItem);
                    mIndex++;
                }

                // The whole edited list is returned, including lines whose quantity was set to 0.
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
    }
}
