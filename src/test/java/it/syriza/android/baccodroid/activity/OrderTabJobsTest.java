/*
 * Robolectric tests that drive the order screen for a table and read back the Order tab and the
 * tariff header. The first test builds a mixed order and switches the Order tab through each
 * grouping button, reading the list through `summary` after every switch. The second test picks
 * the second tariff in the tariff dialog, then checks the header text and the prices of the lines
 * added afterwards. `setUp` sets a profile property before each test. `tearDown` resets a static
 * tariff id, so a tariff chosen in one test cannot price lines in the next.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import it.syriza.android.baccodroid.post.OrderList;
import it.syriza.android.baccodroid.shared.GlobalSupport;

/** The Order tab's summary in each grouping; changing the tariff from the header. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabJobsTest extends AppTest {

    @Before
    public void setUp() {
        // Sets the profile property before any table is opened in the test.
        profile().addProperty("ItemTiddyCode", true);
    }

    @After
    public void tearDown() {
        // `gListinoTempInUso` is static and outlives the activity. Without this reset, the tariff
        // chosen in the second test would stay in force for later tests run in the same process.
        GlobalSupport.gListinoTempInUso = -1;  // as the dining room does when the waiter leaves the table
    }

    /**
     * Flattens each row of the Order tab's list to "quantity menu-quantity description
     * sub-account". Runs of spaces collapse and the ends are trimmed, so empty fields vanish. For
     * example, "1" + " " + "" + " " + "Bruschetta" + " " + "1" gives "1  Bruschetta 1", which
     * becomes "1 Bruschetta 1".
     */
    private static List<String> summary(MenuBillActivity bill) {
        ListView list = inTab(bill, OrderListFragment.class, R.id.bd_fragment_order_list_bill);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrderList row = (OrderList) list.getAdapter().getItem(i);
            rows.add((row.getQta() + " " + row.getQtaMenu() + " " + row.getDescrizione() + " " + row.getIDSottoConto()).replaceAll(" +", " ").trim());
        }
        return rows;
    }

    /**
     * Clicks one of the Order tab's grouping buttons, then idles the main looper so the list is
     * rebuilt before `summary` reads it.
     */
    private static void show(MenuBillActivity bill, int option) {
        inTab(bill, OrderListFragment.class, option).performClick();
        TestSupport.idle();
    }

    @Test
    public void theSummaryShowsTheOrderInEachGrouping() {
        // The Bruschetta starts out printed; the other lines are added here and remain unsent.
        MenuBillActivity bill = printedBruschetta(server);
        groupOfAll(bill, "Primi piatti");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Lasagne al forno");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Lasagne al forno");
        ((Spinner) bill.findViewById(R.id.bd_fragment_menu_spinner_prep_sottoconto)).setSelection(1);
        // After the sub-account spinner moves to its second entry, the wine and the code-900 line
        // land on sub-account 2. The two Lasagne stay on 1, as the sub-account and code summaries
        // show.
        TestSupport.idle();
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), "Bevande");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Vino rosso della casa");
        ((EditText) inTab(bill, BillListFragment.class, R.id.bd_fragment_menu_txt_InsDaCodice)).setText("900");
        // The line entered by code 900 shows as "Coperto" and counts toward the cover quantity
        // checked below.
        inTab(bill, BillListFragment.class, R.id.bd_fragment_menu_btn_InsDaCodice).performClick();
        ((TabHost) bill.findViewById(android.R.id.tabhost)).setCurrentTabByTag("order_grid");
        // Idles after switching to the `order_grid` tab, so its fragment has built its list before
        // it is read.
        TestSupport.idle();
        // the profile's default: by group, only what is still to be sent
        assertEquals(Arrays.asList("1 Bevande 0", "1 Gruppo non codificato 0", "2 Primi piatti 0"), summary(bill));
        // The one cover comes from the code-900 line.
        assertEquals("1", text(bill, R.id.bd_list_order_riep_coperto_qty));
        show(bill, R.id.bd_fragment_order_btn_ordcompleto);
        // The full order also counts the already-printed Bruschetta, so "Antipasti" now appears.
        assertEquals(Arrays.asList("1 Antipasti 0", "1 Bevande 0", "1 Gruppo non codificato 0", "2 Primi piatti 0"), summary(bill));
        show(bill, R.id.bd_fragment_order_btn_commento);
        // The note "Senza attesa" has its own row with no quantity and sub-account 0.
        assertEquals(Arrays.asList("1 Bruschetta 1", "Senza attesa 0", "2 Lasagne al forno 1", "1 Vino rosso della casa 2", "1 Coperto 2"), summary(bill));
        show(bill, R.id.bd_fragment_order_btn_macrogruppi);
        // "3 Cucina" is one Bruschetta plus two Lasagne. The Coperto line is counted in neither
        // group.
        assertEquals(Arrays.asList("1 Bar 0", "3 Cucina 0"), summary(bill));
        show(bill, R.id.bd_fragment_order_btn_SottoConti);
        assertEquals(Arrays.asList("1 Bruschetta 1", "2 Lasagne al forno 1", "1 Vino rosso della casa 2", "1 Coperto 2"), summary(bill));
        show(bill, R.id.bd_fragment_order_btn_CodArticolo);
        // The code view shows each item's code with its description in parentheses.
        assertEquals(Arrays.asList("1 101 (Bruschetta) 1", "2 202 (Lasagne al forno) 1", "1 402 (Vino rosso della casa) 2", "1 900 (Coperto) 2"), summary(bill));
        show(bill, R.id.bd_fragment_order_btn_orddainviare);
        // Switching back to unsent lines drops the printed Bruschetta but keeps the code format
        // chosen just before.
        assertEquals(Arrays.asList("2 202 (Lasagne al forno) 1", "1 402 (Vino rosso della casa) 2", "1 900 (Coperto) 2"), summary(bill));
    }

    @Test
    public void theChosenTariffPricesTheNewLinesAndShowsInTheHeader() {
        MenuBillActivity bill = serverTable(server, "4");
        bill.findViewById(R.id.bd_fragment_menu_btn_ChangeTariffario).performClick();
        DialogFragment tariffs = TestSupport.fragment(bill, "CustomChooseTariffarioDialogFragment");
        ListView list = tariffs.getDialog().findViewById(R.id.bd_dialog_choose_fiscal_document_list);
        assertEquals("Listino base", ((DefChargeList) list.getAdapter().getItem(0)).getDescription());
        assertEquals("Listino serale", ((DefChargeList) list.getAdapter().getItem(1)).getDescription());
        // Row 1 of the tariff list is "Listino serale", as asserted above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        tariffs.getDialog().findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok).performClick();
        TestSupport.idle();
        // The header is "Tavolo <table> - Listino " followed by the chosen tariff's description.
        assertEquals("Tavolo 4 - Listino Listino serale", text(bill, R.id.bd_menu_bill_text_table_number));
        groupOfAll(bill, "Primi piatti");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Spaghetti alla carbonara");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Lasagne al forno");
        assertEquals(12.0, line("Spaghetti alla carbonara").getPrice(), 0);  // the evening list's price
        assertEquals(11.0, line("Lasagne al forno").getPrice(), 0);  // not on that list: its own price
    }
}
