/*
 * Robolectric tests of composite menus, run on table 4 of the test server with the "Menu" group
 * selected by setUp before each test. Tapping a menu with choice groups opens
 * ActivityMenuSubArticoli; its choices and variations reach the bill only after OK and
 * returnResult. A menu without groups is expanded straight onto the bill. The "[-]" mode adds
 * products to the selected menu, and the choice screen is recreated to check that its dialogs are
 * dropped and can be reopened.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;

/** Composite menus (sub-articles), and the "[-]" mode of the Menu tab that adds to a menu on the bill. */
@RunWith(RobolectricTestRunner.class)
public class CompositeMenuJobsTest extends AppTest {

    /**
     * The order screen shared by every test, rebuilt by setUp so each test starts on a fresh
     * table.
     */
    private MenuBillActivity bill;

    @Before
    public void setUp() {
        bill = serverTable(server, "4");
        groupOfAll(bill, "Menu");
    }

    /**
     * Reads a TextView inside one list row; the statically imported text(bill, id) reads from the
     * activity instead.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "Menu degustazione" tapped: its choice screen, shown. */
    private ActivityMenuSubArticoli tastingMenu() {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Menu degustazione");
        ActivityMenuSubArticoli choice = screen(bill, ActivityMenuSubArticoli.class);
        // Idled so the choice list's rows exist before callers read them by position.
        TestSupport.idle();
        return choice;
    }

    @Test
    public void aMenuWithChoiceGroupsIsComposedOnItsScreen() {
        ActivityMenuSubArticoli choice = tastingMenu();
        // Row 0 is the menu header, rows 1 and 2 are the two options of "Primo a scelta", and row
        // 3 begins "Secondo a scelta".
        ListView rows = choice.findViewById(R.id.bd_activity_bill_correction_listview_bill);
        assertEquals("Menu degustazione", text(rows.getChildAt(0), R.id.bd_list_order_menusub_name));
        assertEquals("Primo a scelta (max 1)", text(rows.getChildAt(1), R.id.bd_list_order_menusub_item_gruppo));
        assertEquals("Secondo a scelta (max 1)", text(rows.getChildAt(3), R.id.bd_list_order_menusub_item_gruppo));
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_item_name).performClick();  // Spaghetti alla carbonara
        rows.getChildAt(3).findViewById(R.id.bd_list_order_menusub_item_name).performClick();  // Tagliata di manzo
        // The variations button on row 1 opens a list dialog with "+ Parmigiano" and "Piccante";
        // item 0 is checked and confirmed.
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_button_variations).performClick();
        AlertDialog variations = TestSupport.dialog(choice, "menusubart_choicevars_dialog");
        ListView items = variations.getListView();
        assertEquals("+ Parmigiano", items.getAdapter().getItem(0));
        assertEquals("Piccante", items.getAdapter().getItem(1));
        items.performItemClick(items.getChildAt(0), 0, 0);
        variations.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        choice.findViewById(R.id.bd_activity_bill_correction_btn_ok).performClick();
        returnResult(bill, choice);
        // The menu line comes first, then its fixed Bruschetta and the two chosen items, each
        // under its course header.
        assertEquals(Arrays.asList("Senza attesa", "1 x Menu degustazione", "Antipasti", "1 x Bruschetta", "Primi", "1 x Spaghetti alla carbonara",
                "Secondi", "1 x Tagliata di manzo"), bill());
        assertEquals("+ Parmigiano", line("Spaghetti alla carbonara").getModifiers().get(0).getDescription());
        // Every component carries the menu's master number, which ties it to its menu line.
        assertEquals(line("Menu degustazione").getMasterNumVoce(), line("Tagliata di manzo").getMasterNumVoce());
    }

    @Test
    public void aMenuWithoutChoiceGroupsGetsAllItsComponents() {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Menu pranzo");
        // No choice screen opens: the tap alone adds every component of the menu.
        assertEquals(Arrays.asList("Senza attesa", "1 x Menu pranzo", "1 x Acqua minerale", "Primi", "1 x Spaghetti alla carbonara",
                "Antipasti", "1 x Bruschetta"), bill());
        assertEquals(line("Menu pranzo").getMasterNumVoce(), line("Bruschetta").getMasterNumVoce());
        assertEquals("[+]", ((CheckBox) bill.findViewById(R.id.bd_fragment_menu_chkbox_sep)).getText().toString());
    }

    @Test
    public void inMinusModeOnlyAProductOfTheSelectedClosedMenuIsAddedToIt() {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Menu pranzo");
        select(bill, "Menu pranzo");
        CheckBox mode = bill.findViewById(R.id.bd_fragment_menu_chkbox_sep);
        assertEquals("[+]", mode.getText().toString());
        // The click switches the mode from "[+]" to "[-]"; in this mode a tapped product is
        // checked against the selected menu.
        mode.performClick();
        assertEquals("[-]", mode.getText().toString());
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), "Bevande");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Vino rosso della casa");
        // Wine is not part of "Menu pranzo", so it is refused with a toast and the bill is
        // unchanged.
        assertEquals("Articolo non permesso nel menu", ShadowToast.getTextOfLatestToast());
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), "Antipasti");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Bruschetta");
        assertEquals(Arrays.asList("Senza attesa", "1 x Menu pranzo", "1 x Acqua minerale", "1 x Bruschetta", "Primi", "1 x Spaghetti alla carbonara",
                "Antipasti", "1 x Bruschetta"), bill());
        // The accepted Bruschetta is inserted at index 3, right after the menu's own rows, with
        // the menu's master number and a price of 0.
        assertEquals(line("Menu pranzo").getMasterNumVoce(), BillListFragment.getCurrentOrderItems().get(3).getMasterNumVoce());
        assertEquals(0.0, BillListFragment.getCurrentOrderItems().get(3).getPrice(), 0);
    }

    @Test
    public void moreChoicesThanTheGroupAllowsAreRefused() {
        ActivityMenuSubArticoli choice = tastingMenu();
        ListView rows = choice.findViewById(R.id.bd_activity_bill_correction_listview_bill);
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_item_name).performClick();  // Spaghetti alla carbonara
        rows.getChildAt(2).findViewById(R.id.bd_list_order_menusub_item_name).performClick();  // Lasagne al forno: two firsts, max 1
        // OK checks each group's limit: two firsts against a maximum of one raises an alert naming
        // the group, and the screen stays open.
        choice.findViewById(R.id.bd_activity_bill_correction_btn_ok).performClick();
        assertEquals("Quantità non valide per il gruppo Primo a scelta",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(choice.isFinishing());
    }

    /** The variations or the quantity open while the device turns: they close, and their buttons open them again. */
    @Test
    public void theChoiceDialogsCloseWhenTheDeviceTurns() {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Menu degustazione");
        // Launched through a controller, rather than screen(...), so the activity can be recreated
        // in the middle of the test.
        ActivityController<ActivityMenuSubArticoli> screen = TestSupport.launch(ActivityMenuSubArticoli.class, TestSupport.parcelled(shadowOf(bill).getNextStartedActivity()));
        TestSupport.idle();
        ListView rows = screen.get().findViewById(R.id.bd_activity_bill_correction_listview_bill);
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_item_name).performClick();
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_button_variations).performClick();
        TestSupport.dialog(screen.get(), "menusubart_choicevars_dialog");

        // After recreation the variations dialog is gone, and the variations button opens it
        // again.
        ActivityMenuSubArticoli choice = screen.recreate().get();
        TestSupport.idle();
        assertNull(choice.getSupportFragmentManager().findFragmentByTag("menusubart_choicevars_dialog"));
        rows = choice.findViewById(R.id.bd_activity_bill_correction_listview_bill);
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_item_name).performClick();
        rows.getChildAt(1).findViewById(R.id.bd_list_order_menusub_button_variations).performClick();
        TestSupport.dialog(choice, "menusubart_choicevars_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        // The header row's item button opens the "fragment_edit_name" dialog, which is also
        // dropped by recreation and reopened by the same button.
        rows.getChildAt(0).findViewById(R.id.bd_list_order_menu_button_item).performClick();
        TestSupport.fragment(choice, "fragment_edit_name");
        choice = screen.recreate().get();
        TestSupport.idle();
        assertNull(choice.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        choice.<ListView>findViewById(R.id.bd_activity_bill_correction_listview_bill).getChildAt(0).findViewById(R.id.bd_list_order_menu_button_item).performClick();
        assertNotNull(TestSupport.fragment(choice, "fragment_edit_name"));
    }
}
