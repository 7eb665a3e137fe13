/*
 * Checks weighed products, and the changes to an existing line's weight or price, on server table
 * 4 with the "Secondi piatti" group selected. Tapping a weighed product opens WeightItemActivity.
 * The weight entered there sets the line's price to unit price times weight and stores the weight
 * in the line's note. The line's long-press menu reopens that screen, or PriceItemActivity, to
 * change a line already on the bill.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.OrderItem;

/** Weighed products (WeightItemActivity) and changing a line's price or weight from its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class WeightPriceJobsTest extends AppTest {

    /**
     * Order screen for server table 4, opened fresh by setUp before each test.
     */
    private MenuBillActivity bill;

    @Before
    public void setUp() {
        bill = serverTable(server, "4");
        groupOfAll(bill, "Secondi piatti");
    }

    /**
     * Adds one orata line with the given weight, opening the weight screen and answering it in one
     * step.
     */
    private void orataOf(String weight) {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Orata al forno");
        answer(bill, WeightItemActivity.class, R.id.bd_activity_weight_edit_item_unit_weight, weight, R.id.bd_activity_weight_item_btn_ok);
    }

    @Test
    public void aWeighedProductIsAddedWithTheWeightEntered() {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Orata al forno");
        Activity weight = screen(bill, WeightItemActivity.class);
        assertEquals("Orata al forno", text(weight, R.id.bd_activity_weight_text_item_name));
        assertEquals("45.00", text(weight, R.id.bd_activity_weight_edit_item_unit_price));
        assertEquals("kg", text(weight, R.id.bd_activity_weight_text_item_um));
        // Unit price times weight gives the line price: 45.00 × 0.4 = 18.00, which is also the
        // total because it is the only line.
        answer(bill, weight, R.id.bd_activity_weight_edit_item_unit_weight, "0.4", R.id.bd_activity_weight_item_btn_ok);
        OrderItem orata = line("Orata al forno");
        assertEquals(18.0, orata.getPrice(), 0);
        // The weight is kept in the note with two decimals and a comma separator.
        assertEquals("(0,40 kg)", orata.getNote());
        assertEquals("€ 18,00", text(bill, R.id.bd_fragment_bill_txt_value_total));
    }

    @Test
    public void theLongPressMenuChangesTheWeight() {
        orataOf("0.4");
        // Opens the line's long-press menu and picks the named entry.
        longPress(bill, "Orata al forno", "Modifica peso");
        Activity weight = screen(bill, WeightItemActivity.class);
        // The screen shows the unit price again, not the line's current price of 18.00.
        assertEquals("45.00", text(weight, R.id.bd_activity_weight_edit_item_unit_price));
        answer(bill, weight, R.id.bd_activity_weight_edit_item_unit_weight, "0.5", R.id.bd_activity_weight_item_btn_ok);
        // Changing the weight updates the one existing line instead of adding a second one.
        assertEquals(Arrays.asList("Senza attesa", "1 x Orata al forno"), bill());
        // 45.00 × 0.5 = 22.50.
        assertEquals(22.5, line("Orata al forno").getPrice(), 0);
        assertEquals("(0,50 kg)", line("Orata al forno").getNote());
    }

    @Test
    public void theLongPressMenuChangesThePrice() {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Tagliata di manzo");
        longPress(bill, "Tagliata di manzo", "Modifica prezzo");
        Activity price = screen(bill, PriceItemActivity.class);
        assertEquals("18.00", text(price, R.id.bd_activity_price_edit_item_unit_price));
        // The price screen edits the unit price directly: 16.5 replaces 18.00 both on the line and
        // in the total.
        answer(bill, price, R.id.bd_activity_price_edit_item_unit_price, "16.5", R.id.bd_activity_price_item_btn_ok);
        assertEquals(16.5, line("Tagliata di manzo").getPrice(), 0);
        assertEquals("€ 16,50", text(bill, R.id.bd_fragment_bill_txt_value_total));
    }
}
