/*
 * Robolectric tests that drive the order screen's Bill tab and the Menu tab's last-item controls,
 * then compare the bill's rows, totals, toasts and dialogs with fixed expected values. Each test
 * first sets any profile properties, then builds a MenuBillActivity on a table, either the demo
 * table or one on the test server. Product taps come before the bill buttons, because those
 * buttons act on the selected or last-added line. Results are read back through bill() as "qty x
 * description" labels and through line(...) for single order items.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;

/** Editing the bill's lines on the Bill tab (and the last-quantity button of the Menu tab). */
@RunWith(RobolectricTestRunner.class)
public class BillTabJobsTest extends AppTest {

    /**
     * Looks the button up inside the BillListFragment tab and idles the looper after the click, so
     * the bill is redrawn before the caller asserts; Menu-tab buttons clicked straight through
     * bill.findViewById skip this idle and are asserted at once.
     */
    private static void click(MenuBillActivity bill, int id) {
        inTab(bill, BillListFragment.class, id).performClick();
        TestSupport.idle();
    }

    @Test
    public void plusMinusAndDeleteChangeTheSelectedLine() {
        MenuBillActivity bill = demoTable("2");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Bruschetta");
        click(bill, R.id.bd_fragment_bill_btn_plus);
        click(bill, R.id.bd_fragment_bill_btn_plus);
        click(bill, R.id.bd_fragment_bill_btn_minus);
        // One tap adds the line at quantity 1, two pluses raise it to 3, and one minus brings it
        // back to 2; "Senza attesa" is always the first row, ahead of the items.
        assertEquals(Arrays.asList("Senza attesa", "2 x Bruschetta"), bill());
        // Two Bruschette totalling 9,00 puts the price at 4,50 each, shown with a comma decimal
        // and the euro sign in front.
        assertEquals("€ 9,00", text(bill, R.id.bd_fragment_bill_txt_value_total));
        // Delete on an unprinted line removes it entirely, so only the header row is left and the
        // total drops to zero.
        click(bill, R.id.bd_fragment_bill_btn_delete);
        assertEquals(Arrays.asList("Senza attesa"), bill());
        assertEquals("€ 0,00", text(bill, R.id.bd_fragment_bill_txt_value_total));
    }

    @Test
    public void theMenuTabsLastItemButtonsSetRemoveOneAndDelete() {
        MenuBillActivity bill = demoTable("2");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Bruschetta");
        bill.findViewById(R.id.bd_fragment_menu_qty_last_item).performClick();
        // The last-item quantity button opens the "change_qty" dialog fragment, prefilled with the
        // last line's current quantity, here 1.
        DialogFragment dialog = TestSupport.fragment(bill, "change_qty");
        assertEquals("1", ((EditText) dialog.getDialog().findViewById(R.id.bd_dialog_change_qty_text)).getText().toString());
        ((EditText) dialog.getDialog().findViewById(R.id.bd_dialog_change_qty_text)).setText("4");
        // OK replaces the quantity with the typed value rather than adding to it, so 1 becomes 4,
        // and the Menu tab's quantity label follows.
        dialog.getDialog().findViewById(R.id.bd_dialog_change_qty_btn_ok).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Senza attesa", "4 x Bruschetta"), bill());
        assertEquals("4", text(bill, R.id.bd_fragment_menu_qty_last_item));
        // Remove-one lowers the last item by one (4 to 3); the bill is read with no idle, so the
        // change is applied synchronously.
        bill.findViewById(R.id.bd_fragment_menu_btn_remove_one).performClick();
        assertEquals(Arrays.asList("Senza attesa", "3 x Bruschetta"), bill());
        bill.findViewById(R.id.bd_fragment_menu_btn_delete).performClick();
        assertEquals(Arrays.asList("Senza attesa"), bill());
    }

    @Test
    public void aPrintedLineIsVoidedToQuantityZero() {
        // Set before printedBruschetta builds the screen, so the screen starts with it switched
        // off.
        profile().addProperty("AbilitaNotificheUDP", false);
        MenuBillActivity bill = printedBruschetta(server);
        select(bill, "Bruschetta");
        // A printed line is not removed: it stays on the bill at quantity 0 and keeps its printed
        // flag.
        click(bill, R.id.bd_fragment_bill_btn_delete);
        assertEquals(Arrays.asList("0 x Bruschetta"), bill());
        assertTrue(line("Bruschetta").isPrinted());
    }

    @Test
    public void withoutBillEditingAPrintedLineCannotBeReduced() {
        profile().addProperty("AbilitaNotificheUDP", false);
        // With bill editing disabled, delete on the printed line is refused with a toast and the
        // line keeps quantity 1.
        profile().addProperty("EnableBillEditing", false);
        MenuBillActivity bill = printedBruschetta(server);
        select(bill, "Bruschetta");
        click(bill, R.id.bd_fragment_bill_btn_delete);
        assertEquals("Modifica non autorizzata", ShadowToast.getTextOfLatestToast());
        click(bill, R.id.bd_fragment_bill_btn_plus);  // a printed line grows by an unprinted copy
        assertEquals(Arrays.asList("1 x Bruschetta", "1 x Bruschetta"), bill());
    }

    @Test
    public void aLineIsInsertedByItsCode() {
        // The insert-by-code field is used only after this property is set on the profile.
        profile().addProperty("ItemTiddyCode", true);
        MenuBillActivity bill = serverTable(server, "4");
        EditText code = inTab(bill, BillListFragment.class, R.id.bd_fragment_menu_txt_InsDaCodice);
        code.setText("201");
        // Code 201 adds one carbonara, and the caption under the field shows the name of the item
        // that was found.
        click(bill, R.id.bd_fragment_menu_btn_InsDaCodice);
        assertEquals(Arrays.asList("Senza attesa", "1 x Spaghetti alla carbonara"), bill());
        assertEquals("Spaghetti alla carbonara", text(bill, R.id.bd_fragment_menu_caption_InsDaCodice));
        // Code 1001 does not make a new row: it attaches "+ Parmigiano" as a modifier on the
        // carbonara line just inserted.
        code.setText("1001");
        click(bill, R.id.bd_fragment_menu_btn_InsDaCodice);
        assertEquals("+ Parmigiano", line("Spaghetti alla carbonara").getModifiers().get(0).getDescription());
        // A code with no matching article only raises a toast.
        code.setText("777");
        click(bill, R.id.bd_fragment_menu_btn_InsDaCodice);
        assertEquals("Nessun articolo trovato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLongPressMenuEditsNoteSubAccountAndVariations() {
        MenuBillActivity bill = serverTable(server, "4");
        groupOfAll(bill, "Primi piatti");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Spaghetti alla carbonara");
        bill.findViewById(R.id.bd_fragment_menu_chkbox_var_pref).performClick();  // all variations, not the group's preferred
        // The variation plus button is pressed before the variation is tapped, which puts "+
        // Parmigiano" on the carbonara line; the "Elimina varianti" step below needs that modifier
        // to be present.
        bill.findViewById(R.id.bd_fragment_menu_btn_var_plus).performClick();
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_variations), "+ Parmigiano");

        // Each longPress picks one entry of the line's long-press menu; "Nota libera" opens the
        // "fragment_edit_name" dialog, and OK stores its text as the line's note.
        longPress(bill, "Spaghetti alla carbonara", "Nota libera");
        DialogFragment note = TestSupport.fragment(bill, "fragment_edit_name");
        ((EditText) note.getDialog().findViewById(R.id.bd_dialog_edit_text)).setText("al dente");
        note.getDialog().findViewById(R.id.bd_dialog_edit_text_button_ok).performClick();
        assertEquals("al dente", line("Spaghetti alla carbonara").getNote());

        longPress(bill, "Spaghetti alla carbonara", "Modifica sottoconto");
        // The sub-account editor is a plain AlertDialog whose whole view is the EditText; the idle
        // after OK lets the new value reach the line, so getContoSepID reads 2.
        AlertDialog subAccount = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sottoconto", shadowOf(subAccount).getTitle());
        ((EditText) shadowOf(subAccount).getView()).setText("2");
        subAccount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(2, line("Spaghetti alla carbonara").getContoSepID());

        longPress(bill, "Spaghetti alla carbonara", "Elimina varianti");
        // "Elimina varianti" opens the correction screen, where ticking the first variation box of
        // row 0 marks it for removal; returnResult then hands that screen's result back to the
        // bill.
        Activity correction = screen(bill, ActivityBillCorrectionItem.class);
        ListView rows = correction.findViewById(R.id.bd_activity_bill_correction_listview_bill);
        TestSupport.idle();
        rows.getChildAt(0).findViewById(R.id.bd_list_order_correction_checkbox_var1).performClick();
        correction.findViewById(R.id.bd_activity_bill_correction_btn_ok).performClick();
        returnResult(bill, correction);
        assertEquals(null, line("Spaghetti alla carbonara").getModifiers());  // none left (the parcel brings back no list)
    }

    /** The service-type button, on a table that asks for the account card (Terrazza, table 10); the card screen's answer is handed back. */
    @Test
    public void theServiceTypeButtonShowsTheServiceTypeAndTheCurrentCard() {
        // These four properties are set before the room opens, so opening table 10 leads straight
        // to the card screen and nothing else.
        profile().addProperty("AbilitaTessereContiMultipleNelTavolo", true);
        profile().addProperty("EnableMandatoryCovers", false);
        profile().addProperty("EnableIntestazioneConto", false);
        profile().addProperty("AbilitaNotificheUDP", false);
        DiningRoomActivity room = TestSupport.openDiningRoom(server).get();
        room.getSupportActionBar().setSelectedNavigationItem(1);  // Terrazza
        TestSupport.idle();
        GridView grid = room.findViewById(R.id.bd_DiningRooms_gridViewTable);
        grid.performItemClick(null, 0, 0);  // table 10
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        // Opening the table runs in the background, so the test waits until the room has started
        // its next screen.
        TestSupport.waitUntil("card asked", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent cards = shadowOf(room).getNextStartedActivity();
        assertEquals(ActivityTessereConto.class.getName(), cards.getComponent().getClassName());
        // The card screen's answer is simulated with request code 18 and the card, note and
        // opening type extras; the room then starts the bill screen for the opened table.
        shadowOf(room).receiveResult(cards, 18, new Intent().putExtra("myTessera", "0001234").putExtra("freeNote", "").putExtra("tipoApertura", "APRI"));
        TestSupport.waitUntil("table opened", () -> shadowOf(room).peekNextStartedActivity() != null);
        MenuBillActivity bill = TestSupport.launch(MenuBillActivity.class, TestSupport.parcelled(shadowOf(room).getNextStartedActivity())).get();
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Vino rosso della casa");
        click(bill, R.id.bd_fragment_bill_btn_TipoServizio);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The service-type dialog shows three lines: the service type, the current card, and the
        // card of the selected line.
        assertEquals("Tipo servizio: Al tavolo\nTessera corrente: 0001234\nTessera riga selezionata: 0001234", shadowOf(info).getMessage().toString());
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();  // change card
        TestSupport.idle();
        Intent change = shadowOf(bill).getNextStartedActivity();
        assertEquals(ActivityTessereConto.class.getName(), change.getComponent().getClassName());
        // A result that carries only a new card is enough to change the current card shown on the
        // next press.
        shadowOf(bill).receiveResult(change, 18, new Intent().putExtra("myTessera", "0009999"));
        click(bill, R.id.bd_fragment_bill_btn_TipoServizio);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Tessera corrente: 0009999"));
    }
}
