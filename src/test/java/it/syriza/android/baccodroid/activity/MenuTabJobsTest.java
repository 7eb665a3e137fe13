/*
 * Opens table order screens either as a demo table or against the test server, then drives them
 * with taps, clicks, spinner choices and settings. The results are read back as list rows, text
 * fields, toasts and dialogs through helpers statically imported from OrderScreen. Settings and
 * profile properties that change the screen are set before the table is opened. Server-backed
 * tests can also check which requests the server received, such as the single stock request made
 * when the screen opens.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.view.AlphabetIndexBar;

/** The Menu tab (groups, products, adding them) and the PocketBar tab. */
@RunWith(RobolectricTestRunner.class)
public class MenuTabJobsTest extends AppTest {

    /**
     * The generic findViewById infers ListView from the return type, so callers pass only the id.
     */
    private static ListView list(MenuBillActivity bill, int id) {
        return bill.findViewById(id);
    }

    @Test
    public void theTabsAreBuiltFromTheLocalDatabaseForTheTable() {
        MenuBillActivity bill = demoTable("2");
        // The shadow looks up tab specs by tag; a null spec for "elenco_pocket" means this demo
        // table gets no PocketBar tab.
        ShadowTabHost tabs = shadowOf((TabHost) bill.findViewById(android.R.id.tabhost));
        assertEquals("Menu", shadowOf(tabs.getSpecByTag("menu_list")).getIndicatorLabel());
        assertEquals("Conto", shadowOf(tabs.getSpecByTag("bill_grid")).getIndicatorLabel());
        assertEquals("Ordine", shadowOf(tabs.getSpecByTag("order_grid")).getIndicatorLabel());
        assertNull(tabs.getSpecByTag("elenco_pocket"));
        assertEquals("menu_list", tabs.getCurrentTabSpec().getTag());
        assertEquals("Tavolo 2", text(bill, R.id.bd_menu_bill_text_table_number));
        // The products list shows the first group, Antipasti, including its "- " variation row.
        assertEquals(Arrays.asList("Antipasti", "Primi", "Secondi", "Bevande"), rows(list(bill, R.id.bd_fragment_menu_listview_groups)));
        assertEquals(Arrays.asList("Bruschetta", "Tagliere di salumi", "- Cipolla"), rows(list(bill, R.id.bd_fragment_menu_listview_products)));
    }

    @Test
    public void aTappedProductIsAddedToTheBill() {
        MenuBillActivity bill = demoTable("2");
        ListView products = list(bill, R.id.bd_fragment_menu_listview_products);
        tap(list(bill, R.id.bd_fragment_menu_listview_groups), "Primi");
        assertEquals(Arrays.asList("Lasagne", "Risotto ai funghi", "Spaghetti al pomodoro", "+ Parmigiano"), rows(products));
        tap(products, "Lasagne");
        tap(products, "Lasagne");
        tap(products, "Risotto ai funghi");
        // "Senza attesa" heads the bill, and the two taps on Lasagne merge into a single line with
        // quantity 2.
        assertEquals(Arrays.asList("Senza attesa", "2 x Lasagne", "1 x Risotto ai funghi"), bill());
        // The last-item fields follow the most recent tap, here Risotto with quantity 1.
        assertEquals("Risotto ai funghi", text(bill, R.id.bd_fragment_menu_txt_last_item));
        assertEquals("1", text(bill, R.id.bd_fragment_menu_qty_last_item));
        assertEquals("€ 31,00", text(bill, R.id.bd_fragment_bill_txt_value_total));
    }

    @Test
    public void theSepBoxPutsTheSameProductOnASeparateLine() {
        MenuBillActivity bill = demoTable("2");
        ListView products = list(bill, R.id.bd_fragment_menu_listview_products);
        CheckBox sep = bill.findViewById(R.id.bd_fragment_menu_chkbox_sep);
        assertEquals("SEP", sep.getText().toString());
        tap(products, "Bruschetta");
        // Checked after the first tap, so the next two taps go to a new line that then merges them
        // into "2 x", leaving the first line at 1.
        sep.performClick();
        tap(products, "Bruschetta");
        tap(products, "Bruschetta");
        assertEquals(Arrays.asList("Senza attesa", "1 x Bruschetta", "2 x Bruschetta"), bill());
    }

    @Test
    public void theSubAccountSpinnerChoosesTheLinesSubAccount() {
        MenuBillActivity bill = serverTable(server, "4");
        Spinner subAccounts = bill.findViewById(R.id.bd_fragment_menu_spinner_prep_sottoconto);
        assertEquals(2, subAccounts.getAdapter().getCount());
        // Index 1 of the two entries maps to sub-account id 2 on the added line; afterwards the
        // spinner has grown from 2 to 3 entries.
        subAccounts.setSelection(1);
        TestSupport.idle();
        tap(list(bill, R.id.bd_fragment_menu_listview_products), "Vino rosso della casa");
        assertEquals(2, line("Vino rosso della casa").getContoSepID());
        assertEquals(3, subAccounts.getAdapter().getCount());
    }

    @Test
    public void theSearchBoxFindsByCodeAcrossGroupsAndByTextInTheGroup() {
        // Enabled before opening, so the screen is created with the search box and button.
        setting("item_checkbox_btnRicerca", true);
        MenuBillActivity bill = demoTable("2");
        ListView products = list(bill, R.id.bd_fragment_menu_listview_products);
        android.widget.EditText search = bill.findViewById(R.id.bd_fragment_menu_txt_ricerca);
        // "402" is matched as a product code and finds a Bevande product while Antipasti is shown;
        // "acq" is matched against descriptions.
        search.setText("402");
        bill.findViewById(R.id.bd_fragment_menu_btn_ricerca).performClick();
        assertEquals(Arrays.asList("Vino della casa"), rows(products));
        search.setText("acq");
        bill.findViewById(R.id.bd_fragment_menu_btn_ricerca).performClick();
        assertEquals(Arrays.asList("Acqua minerale"), rows(products));
        search.setText("999");
        bill.findViewById(R.id.bd_fragment_menu_btn_ricerca).performClick();
        // A search with no match leaves a toast instead of a list.
        assertEquals("Nessun articolo trovato", ShadowToast.getTextOfLatestToast());
    }

    /** The alphabet bar (also in MenuBillGesturesTest) reads a stock-managed product by the letter after its "[n] " prefix. */
    @Test
    public void theAlphabetBarReadsAStockedProductByTheLetterAfterItsStock() {
        profile().addProperty("ShowQuickSearchKeyboard", true);
        MenuBillActivity bill = serverTable(server, "4");
        ListView products = list(bill, R.id.bd_fragment_menu_listview_products);
        // The stock arrives asynchronously, so the group is tapped again until the "[24]" stock
        // prefix appears in the rows.
        TestSupport.waitUntil("stock shown", () -> {
            tap(list(bill, R.id.bd_fragment_menu_listview_groups), "Bevande");
            return rows(products).contains("[24] Acqua minerale");
        });
        AlphabetIndexBar bar = bill.findViewById(R.id.bd_fragment_menu_alphabetindexbar);
        // The middle of the first of 26 cells, the "A" cell; x = 5 only needs to fall inside the
        // bar.
        float a = 0.5f * bar.getHeight() / 26;
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, a, 0));
        // The "[24] " prefix is skipped, so "Acqua minerale" counts under "A".
        assertEquals(Arrays.asList("[24] Acqua minerale"), rows(products));
    }

    @Test
    public void withTheEnterButtonATapOnlyChoosesAndEnterAdds() {
        setting("item_checkbox_btnEnter", true);
        MenuBillActivity bill = demoTable("2");
        bill.findViewById(R.id.bd_menu_btn_enter).performClick();
        // Pressing Enter with no product chosen brings up a dialog instead of adding anything.
        assertEquals(bill.getString(R.string.msg_selezionacomanda), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(list(bill, R.id.bd_fragment_menu_listview_products), "Tagliere di salumi");
        // With the Enter button on, a tap only selects the product and the bill stays empty.
        assertTrue(bill().isEmpty());
        bill.findViewById(R.id.bd_menu_btn_enter).performClick();
        assertEquals(Arrays.asList("Senza attesa", "1 x Tagliere di salumi"), bill());
    }

    @Test
    public void thePocketBarTabSwapsTheMenuGroups() {
        MenuBillActivity bill = serverTable(server, "4");
        ListView groups = list(bill, R.id.bd_fragment_menu_listview_groups);
        // On this server table the groups list opens with Bevande and Cucina veloce; the PocketBar
        // list adds "Tutti i gruppi" at the top.
        assertEquals(Arrays.asList("Bevande", "Cucina veloce"), rows(groups));
        ListView pocketBars = pocketBars(bill);
        assertEquals(Arrays.asList("Tutti i gruppi", "Bar", "Cucina veloce"), rows(pocketBars));
        // Choosing a PocketBar replaces the groups list, and the products list switches to that
        // PocketBar's first group.
        tap(pocketBars, "Cucina veloce");
        assertEquals(Arrays.asList("Antipasti", "Primi piatti"), rows(groups));
        assertEquals(Arrays.asList("Bruschetta", "Tagliere di salumi"), rows(list(bill, R.id.bd_fragment_menu_listview_products)));
    }

    @Test
    public void aSoldOutProductIsRefused() {
        MenuBillActivity bill = serverTable(server, "4");
        // Exactly one stock request is made when the screen opens; later group taps only show the
        // stock already read.
        assertEquals(1, server.received("/tables/ProductListGiacenzeList").size());
        ListView products = list(bill, R.id.bd_fragment_menu_listview_products);
        // the stock read at opening shows once the group is shown again
        TestSupport.waitUntil("stock shown", () -> {
            tap(list(bill, R.id.bd_fragment_menu_listview_groups), "Bevande");
            return rows(products).contains("[24] Acqua minerale");
        });
        // Stock shows as a "[n] " prefix, "[0]" means sold out, and a product without a prefix has
        // no stock managed.
        assertEquals(Arrays.asList("[24] Acqua minerale", "Vino rosso della casa", "[0] Birra artigianale"), rows(products));
        tap(products, "[0] Birra artigianale");
        // The sold-out product is refused with a toast, while Acqua is added under its plain
        // description, without the stock prefix.
        assertEquals("Giacenza articolo esaurita", ShadowToast.getTextOfLatestToast());
        tap(products, "[24] Acqua minerale");
        assertEquals(Arrays.asList("Senza attesa", "1 x Acqua minerale"), bill());
    }
}
