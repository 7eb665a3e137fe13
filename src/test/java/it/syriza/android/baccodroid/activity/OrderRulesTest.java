/*
 * Checks the order-screen rules against a back-office server: rounded weighed prices, the average
 * per cover, groups limited by the covers, and stock limits. Each test first edits the server's
 * data, such as the profile, groups, stock or products. It then opens table 4 with serverTable, so
 * the table reads the edited data. Products are added by tapping them or by typing their code, and
 * the bill lines, totals, product rows and toasts are checked.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backoffice.BackOfficeServer;
import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;

/** The rules the order screen's jobs rest on: totals and the rounding limit, covers-linked quantities, the stock limit. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends AppTest {

    @Before
    public void setUp() {
        // Runs before each test, so every table below opens with this profile flag on.
        profile().addProperty("ItemTiddyCode", true);
    }

    private static JsonObject item(BackOfficeServer server, String list, String key, int code) {
        // Returns the live record from the server's list, so changes made before opening a table
        // are what that table reads. A missing code fails the test.
        for (JsonElement e : server.data(list).getAsJsonArray()) if (e.getAsJsonObject().get(key).getAsInt() == code) return e.getAsJsonObject();
        throw new AssertionError(code + " not in " + list);
    }

    private static void byCode(MenuBillActivity bill, String code) {
        ((EditText) inTab(bill, BillListFragment.class, R.id.bd_fragment_menu_txt_InsDaCodice)).setText(code);
        inTab(bill, BillListFragment.class, R.id.bd_fragment_menu_btn_InsDaCodice).performClick();
        // idle lets the insert finish before the bill is read.
        TestSupport.idle();
    }

    private static void click(MenuBillActivity bill, int id) {
        inTab(bill, BillListFragment.class, id).performClick();
        TestSupport.idle();
    }

    @Test
    public void aWeighedPriceIsRoundedToTheLimitAndTheTotalIsAveragedOverTheCovers() {
        // The rounding limit is 0.50, as the worked price below shows.
        profile().addProperty("GeneralRoundingLim", 0.5);
        MenuBillActivity bill = serverTable(server, "4");
        groupOfAll(bill, "Secondi piatti");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Orata al forno");
        answer(bill, WeightItemActivity.class, R.id.bd_activity_weight_edit_item_unit_weight, "0.333", R.id.bd_activity_weight_item_btn_ok);
        assertEquals(15.0, line("Orata al forno").getPrice(), 0);  // 45.00 x 0.333 = 14.985, to the 0.50 limit
        // Code 900 is the cover ("Coperto"). The plus button then raises its quantity to 2.
        byCode(bill, "900");
        click(bill, R.id.bd_fragment_bill_btn_plus);
        assertEquals(Arrays.asList("Senza attesa", "1 x Orata al forno", "2 x Coperto"), bill());
        // 15.00 for the fish plus two covers at 2.00 each gives 19.00. Averaged over the 2 covers
        // that is 9.50.
        assertEquals("€ 19,00", text(bill, R.id.bd_fragment_bill_txt_value_total));
        assertEquals("Media (2)", text(bill, R.id.bd_fragment_bill_txt_media));
        assertEquals("€ 9,50", text(bill, R.id.bd_fragment_bill_txt_value_media));
    }

    @Test
    public void aGroupLinkedToTheCoversTakesNoMoreThanTheCoversAllow() {
        // This links group 2's quantities to the covers: one dish for each cover.
        item(server, "groups", "Code", 2).addProperty("MultQtaDaCopertiConto", 1);
        MenuBillActivity bill = serverTable(server, "4");
        byCode(bill, "900");
        byCode(bill, "202");
        byCode(bill, "201");  // a second dish of the group, for one cover
        // A second dish from the group would need a second cover, so it is refused and the bill is
        // unchanged.
        assertEquals("Operazione non possibile. Coperti richiesti: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Senza attesa", "1 x Coperto", "1 x Lasagne al forno"), bill());
        select(bill, "Coperto");
        click(bill, R.id.bd_fragment_bill_btn_delete);  // the cover the dish needs
        // Removing the only cover would leave the dish without one, so the delete is refused.
        assertEquals("Operazione non possibile. Coperti minimi: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Senza attesa", "1 x Coperto", "1 x Lasagne al forno"), bill());
    }

    @Test
    public void theLastUnitInStockIsSoldThenTheProductIsRefused() {
        // Only one unit of water is in stock.
        item(server, "stock", "Code", 401).addProperty("Giacenza", 1);
        MenuBillActivity bill = serverTable(server, "4");
        android.widget.ListView products = bill.findViewById(R.id.bd_fragment_menu_listview_products);
        // The product list shows the stock only after it has been read, so each poll taps the
        // group again to refresh the rows.
        TestSupport.waitUntil("stock read at opening", () -> {
            tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), "Bevande");
            return rows(products).contains("[1] Acqua minerale");
        });
        byCode(bill, "401");  // as much as is left: sold
        assertEquals(Arrays.asList("Senza attesa", "1 x Acqua minerale"), bill());
        // After the sale the water row drops from [1] to [0].
        assertEquals("[0] Acqua minerale", rows(products).get(0));
        assertEquals("[0] Birra artigianale", rows(products).get(2));  // no stock shared with the water
        click(bill, R.id.bd_fragment_bill_btn_plus);
        // The plus button cannot go beyond the stock.
        assertEquals("Giacenza articolo esaurita", ShadowToast.getTextOfLatestToast());
        // The reset keeps the next check from passing on the toast already shown.
        ShadowToast.reset();
        byCode(bill, "401");
        assertEquals("Giacenza articolo esaurita", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Senza attesa", "1 x Acqua minerale"), bill());
    }

    @Test
    public void aWeighedProductShowingItsStockIsBilledUnderItsOwnName() {
        item(server, "products", "Code", 302).addProperty("ArticoloConGestioneGiacenzaFlag", true);
        JsonObject stock = new JsonObject();
        stock.addProperty("Code", 302);
        stock.addProperty("DescArticolo", "Orata al forno");
        stock.addProperty("Tipo", "P");
        // This adds a stock record of 5 for product 302, the weighed fish.
        stock.addProperty("GruppoGiacenza", -4);
        stock.addProperty("Giacenza", 5);
        server.data("stock").getAsJsonArray().add(stock);
        MenuBillActivity bill = serverTable(server, "4");
        android.widget.ListView products = bill.findViewById(R.id.bd_fragment_menu_listview_products);
        TestSupport.waitUntil("stock read at opening", () -> {
            groupOfAll(bill, "Secondi piatti");
            return rows(products).contains("[5] Orata al forno");
        });
        tap(products, "[5] Orata al forno");
        answer(bill, WeightItemActivity.class, R.id.bd_activity_weight_edit_item_unit_weight, "0.4", R.id.bd_activity_weight_item_btn_ok);
        // The product row shows "[5]" before the name, but the bill line carries only the
        // product's own name.
        assertEquals(Arrays.asList("Senza attesa", "1 x Orata al forno"), bill());
    }
}
