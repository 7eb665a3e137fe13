/*
 * Robolectric tests that drive the split-bill flow against the test server. setUp orders two
 * Bruschetta and one Tagliere at table 4, presses the split action, and launches
 * ActivityContiSeparati from the intent the order screen started. The helpers tick rows on the
 * table list, issue a receipt through the fiscal document dialog, and pass each screen's result
 * back to the order screen and then to the dining room, because Robolectric only records started
 * activities. The tests then check the posts the server received, the documents it holds, the
 * lines and lock left on table 4, and what the screens show.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.post.OrderItem;

/** The split bill (ActivityContiSeparati), from the order screen's action mode. */
@RunWith(RobolectricTestRunner.class)
public class SplitBillJobsTest extends AppTest {

    /**
     * SPLIT_BILL is the icon position handed to actionIcon, and SCONTRINO is the row position in
     * the fiscal document list, used as view index, position and id.
     */
    private static final int SPLIT_BILL = 6, SCONTRINO = 2;

    private DiningRoomActivity room;
    private MenuBillActivity bill;
    private Intent splitIntent;
    private ActivityController<ActivityContiSeparati> splitScreen;
    private ActivityContiSeparati split;
    private ListView table;

    @Before
    public void setUp() {
        OrderScreen.profile(server);
        room = TestSupport.openDiningRoom(server).get();
        bill = TestSupport.openTable(room, "4").get();
        add(bill, "Antipasti", "Bruschetta");
        add(bill, "Antipasti", "Bruschetta");
        add(bill, "Antipasti", "Tagliere di salumi");
        actionIcon(bill, SPLIT_BILL);  // the unsent lines are sent first, then the table is read again
        // The split screen is started only after the send and the reread have finished, so the
        // test polls for the started intent instead of reading it at once.
        TestSupport.waitUntil("the split-bill screen", () -> shadowOf(bill).peekNextStartedActivity() != null);
        // The intent is taken, not peeked, and kept as splitIntent because receiveResult later
        // needs it to match the request.
        splitIntent = shadowOf(bill).getNextStartedActivity();
        splitScreen = TestSupport.launch(ActivityContiSeparati.class, TestSupport.parcelled(splitIntent));
        split = splitScreen.get();
        // This is the list of lines still on the table that rows are ticked on; the separate bill
        // has its own list, bd_activity_go_contiseparati_listview.
        table = split.findViewById(R.id.bd_activity_go_orderitems_listview);
    }

    /**
     * getChildAt indexes the rows laid out on screen, so the row must be visible; ticking marks
     * the line to be moved by [Inserisci].
     */
    private void tick(int row) {
        ((CheckBox) table.getChildAt(row).findViewById(R.id.bd_list_order_dispatching_checkbox_item)).setChecked(true);
    }

    /** [Conto]: the separate bill is registered, then the receipt chosen in the document dialog is issued for it. */
    private void issueScontrino() {
        split.findViewById(R.id.bd_activity_go_contiseparati_conto).performClick();
        View documents = TestSupport.fragment(split, "CustomChooseFiscalDocumentDialogFragment").getView();
        ListView list = documents.findViewById(R.id.bd_dialog_choose_fiscal_document_list);
        list.performItemClick(list.getChildAt(SCONTRINO), SCONTRINO, SCONTRINO);
        documents.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok).performClick();
        // the split bill's total cleared, as the waiter sees it once the app has read the answer
        TestSupport.waitUntil("the receipt", () -> ((TextView) split.findViewById(R.id.bd_list_order_totale)).getText().toString().equals("Totale € 0,00"));
        // Exactly one fiscal document must exist by now, so callers can read it as
        // documents().get(0).
        assertEquals(1, server.documents().size());
    }

    /** The split screen's result goes back through the order screen to the dining room. */
    private void resultToTheDiningRoom() {
        // The split screen's code and intent are handed to the order screen as its activity
        // result; the order screen must finish on it before its own result is passed on to the
        // dining room.
        shadowOf(bill).receiveResult(splitIntent, shadowOf(split).getResultCode(), shadowOf(split).getResultIntent());
        assertTrue(bill.isFinishing());
        shadowOf(room).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
    }

    private JsonArray sepBillPost(int n) {
        // n counts the /orders/sepbillpost requests in arrival order: in issueScontrino, 0 is the
        // registering post and 1 the issuing one.
        return server.received("/orders/sepbillpost").get(n).getAsJsonObject().getAsJsonArray("OrderItems");
    }

    @Test
    public void oneUnitOnASeparateBillThenLeavingReopensTheTable() {
        // Two lock requests by this point: one when the table opened and one when the split action
        // read it again.
        assertEquals(2, server.received("/tables/lock").size());
        // Three lines were added but only two rows show, because the two Bruschetta share one row
        // with quantity 2.
        assertEquals(2, table.getAdapter().getCount());
        tick(0);
        split.findViewById(R.id.bd_activity_go_contiseparati_insert).performClick();
        // Moving a ticked row moves one unit, so the Bruschetta row left on the table drops from 2
        // to 1.
        assertEquals(1, ((OrderItem) table.getAdapter().getItem(0)).getQty());
        // The separate bill holds the single Bruschetta moved, 4,50.
        assertEquals("Totale € 4,50", ((TextView) split.findViewById(R.id.bd_list_order_totale)).getText().toString());
        issueScontrino();
        JsonObject receipt = server.documents().get(0);
        assertEquals("S", receipt.get("Type").getAsString());
        assertEquals(4.5, receipt.get("Totale").getAsDouble(), 0.001);
        // Both lines stay on the server for table 4: the remaining Bruschetta and the Tagliere.
        assertEquals(2, server.lines("4").size());

        split.findViewById(R.id.bd_activity_go_contiseparati_uscita).performClick();
        // Leaving with lines still on the table asks for the table to be reopened, and the dining
        // room acts on that once the result has passed through the order screen.
        assertEquals(ActivityContiSeparati.response_RIAPRITAVOLO, shadowOf(split).getResultCode());
        resultToTheDiningRoom();
        TestSupport.waitUntil("the table opened again", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent again = shadowOf(room).getNextStartedActivity();
        assertEquals(MenuBillActivity.class.getName(), again.getComponent().getClassName());
        // The reopened order screen gets the 2 lines the table still has.
        assertEquals(2, again.getIntExtra("nr_order_items", 0));
    }

    @Test
    public void issuingEveryLineEndsTheSplitAndUnlocksTheTable() {
        ((CheckBox) split.findViewById(R.id.bd_activity_go_contiseparati_chk_tutto)).setChecked(true);
        tick(0);
        tick(1);
        split.findViewById(R.id.bd_activity_go_contiseparati_insert).performClick();
        issueScontrino();
        assertEquals(21.0, server.documents().get(0).get("Totale").getAsDouble(), 0.001);
        // With no line left on the table, the split screen finishes by itself and carries
        // UNLOCK_TABLE in its result intent, which the dining room turns into a lock release.
        assertTrue(split.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(split).getResultCode());
        assertEquals("UNLOCK_TABLE", shadowOf(split).getResultIntent().getStringExtra("CustomAction"));
        resultToTheDiningRoom();
        TestSupport.waitUntil("the table unlocked", () -> server.lockOwner("4") == null);
        // Every line was issued, so none stays on the server for table 4.
        assertTrue(server.lines("4").isEmpty());
    }

    /** The registering post's answer gives the lines of the separate bill their server numbers, copied back by position,
     *  so that issuing the bill names the split-off line and not the one left on the table. */
    @Test
    public void theServersLineNumbersAreCopiedBackByPosition() {
        tick(0);
        tick(1);
        split.findViewById(R.id.bd_activity_go_contiseparati_insert).performClick();  // one of two Bruschetta, the Tagliere
        issueScontrino();
        JsonArray registered = sepBillPost(0), issued = sepBillPost(1);
        // The registering post still carries 1 for its first line; the issuing post carries 3 and
        // 2, taken from the answer to the registering post and matched by position.
        assertEquals(1, registered.get(0).getAsJsonObject().get("LockID").getAsInt());
        assertEquals(3, issued.get(0).getAsJsonObject().get("LockID").getAsInt());
        assertEquals(2, issued.get(1).getAsJsonObject().get("LockID").getAsInt());
        assertEquals(2, issued.get(0).getAsJsonObject().get("ContoSepID").getAsInt());
        assertEquals(2, issued.get(1).getAsJsonObject().get("ContoSepID").getAsInt());
        // Only the second Bruschetta stays on the table, with quantity 1.
        List<JsonObject> left = server.lines("4");
        assertEquals(1, left.size());
        assertEquals("Bruschetta", left.get(0).get("Description").getAsString());
        assertEquals(1, left.get(0).get("Quantity").getAsInt());
        // One Bruschetta at 4,50 plus the Tagliere at 12,00 gives 16,50.
        assertEquals(16.5, server.documents().get(0).get("Totale").getAsDouble(), 0.001);
    }

    /** A row view of the separate bill handed on to another line shows that line's own tick, not the one drawn before. */
    @Test
    public void aReusedRowOfTheSeparateBillShowsTheTickOfTheLineItNowShows() {
        tick(0);
        tick(1);
        split.findViewById(R.id.bd_activity_go_contiseparati_insert).performClick();
        // Idling lets the separate bill's list lay out its rows before getChildAt reads them.
        TestSupport.idle();
        ListView separate = split.findViewById(R.id.bd_activity_go_contiseparati_listview);
        ((CheckBox) separate.getChildAt(0).findViewById(R.id.bd_list_order_dispatching_checkbox_item)).setChecked(true);
        View reused = separate.getAdapter().getView(1, separate.getChildAt(0), separate);
        assertFalse(((CheckBox) reused.findViewById(R.id.bd_list_order_dispatching_checkbox_item)).isChecked());
        assertFalse(((OrderItem) separate.getAdapter().getItem(1)).isItemCheckedForVoid());
    }

    /** The document dialog open while the device turns: rebuilt with the same documents to choose from. */
    @Test
    public void theDocumentDialogKeepsItsDocumentsWhenTheDeviceTurns() {
        tick(0);
        split.findViewById(R.id.bd_activity_go_contiseparati_insert).performClick();
        split.findViewById(R.id.bd_activity_go_contiseparati_conto).performClick();
        ListView before = TestSupport.fragment(split, "CustomChooseFiscalDocumentDialogFragment").getView().findViewById(R.id.bd_dialog_choose_fiscal_document_list);
        // The number of documents offered before the rotation is kept so it can be compared after
        // the rebuild.
        int documents = before.getAdapter().getCount();

        // recreate destroys and rebuilds the activity and its dialog fragment as a rotation does,
        // and split must point at the new instance; the idle lets the fragment restore.
        split = splitScreen.recreate().get();
        TestSupport.idle();
        ListView after = TestSupport.fragment(split, "CustomChooseFiscalDocumentDialogFragment").getView().findViewById(R.id.bd_dialog_choose_fiscal_document_list);
        assertEquals(documents, after.getAdapter().getCount());
    }
}
