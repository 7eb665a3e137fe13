/*
 * Robolectric tests of sending an order, leaving without sending, parking and reloading an order
 * for table 4, checked against the test's `server`. `setUp` opens the dining room that every test
 * starts tables from. `posted(n)` returns the items of the n-th order the server received, counted
 * from 0. `backInTheDiningRoom` checks that the order screen closed and the lock was released.
 * `backOffice` posts straight to the server, acting for another client behind the open screen.
 * `parked` reads the parked order rows from the device's local database.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.OrderMemorizzato;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.UnlockTableRequest;
import it.syriza.android.library.Device;

/** Sending the order, leaving the table without sending, parking and reloading an order. */
@RunWith(RobolectricTestRunner.class)
public class SendOrderJobsTest extends AppTest {

    /**
     * Menu item ids passed to `clickMenuItem`.
     */
    private static final int SEND = 2, EXIT = 3;

    private DiningRoomActivity room;

    @Before
    public void setUp() {
        OrderScreen.profile(server);
        // Every test opens its tables from this dining room.
        room = TestSupport.openDiningRoom(server).get();
    }

    private JsonArray posted(int order) {
        // `order` counts the `/orders/post` requests in the order they arrived.
        return server.received("/orders/post").get(order).getAsJsonObject().getAsJsonArray("OrderItems");
    }

    /** The order screen has closed, table 4 is unlocked and the dining room is brought back. */
    private void backInTheDiningRoom(MenuBillActivity bill) {
        TestSupport.waitUntil("back to the dining room", bill::isFinishing);
        Intent next = shadowOf(bill).getNextStartedActivity();
        assertEquals(DiningRoomActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly `FLAG_ACTIVITY_REORDER_TO_FRONT`, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        assertNull(server.lockOwner("4"));
    }

    /** Table 4 opened, two Bruschetta and a Lasagne added. */
    private MenuBillActivity twoBruschettaAndALasagne() {
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        add(bill, "Antipasti", "Bruschetta");
        add(bill, "Antipasti", "Bruschetta");
        add(bill, "Primi piatti", "Lasagne al forno");
        return bill;
    }

    private HttpPostManager backOffice() {
        // A separate client that posts straight to the test's server, outside the order screen.
        return new HttpPostManager("127.0.0.1", server.port(), 5, 5, TestSupport.app());
    }

    @Test
    public void sendTheOrderThenOnlyTheNewLineIsSentAgain() {
        MenuBillActivity bill = twoBruschettaAndALasagne();
        // The two Bruschetta go out as one item with quantity 2, so the first order has 2 items.
        // The highest line number is read once.
        shadowOf(bill).clickMenuItem(SEND);
        backInTheDiningRoom(bill);
        assertEquals(1, server.received("/tables/getmaxnumvoce").size());
        assertEquals(2, posted(0).size());
        assertEquals(2, posted(0).get(0).getAsJsonObject().get("Quantity").getAsInt());
        assertTrue(server.received("/orders/post").get(0).getAsJsonObject().get("PrintOrder").getAsBoolean());
        assertEquals(2, server.lines("4").size());

        MenuBillActivity again = TestSupport.openTable(room, "4").get();
        // The reopened screen receives the 2 lines already on the table.
        assertEquals(2, again.getIntent().getIntExtra("nr_order_items", 0));
        add(again, "Bevande", "Vino rosso della casa");
        shadowOf(again).clickMenuItem(SEND);
        backInTheDiningRoom(again);
        // Only the wine is sent the second time, with `LockID` 0. The server numbers it 3, after
        // the two earlier lines.
        assertEquals(1, posted(1).size());
        assertEquals(0, posted(1).get(0).getAsJsonObject().get("LockID").getAsInt());
        List<JsonObject> lines = server.lines("4");
        assertEquals(3, lines.size());
        assertEquals("Vino rosso della casa", lines.get(2).get("Description").getAsString());
        assertEquals(3, lines.get(2).get("LockID").getAsInt());
    }

    @Test
    public void leaveTheTableWithoutSending() {
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        // Opening the table locks it on the server.
        assertTrue(server.lockOwner("4") != null);
        add(bill, "Antipasti", "Bruschetta");
        shadowOf(bill).clickMenuItem(EXIT);
        AlertDialog ask = TestSupport.dialog(bill, "dialog_ask_leave_table");
        assertEquals(bill.getString(R.string.msg_ask_confirmation_leave_table), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backInTheDiningRoom(bill);
        // Leaving without sending posts nothing and leaves the table empty.
        assertTrue(server.received("/orders/post").isEmpty());
        assertTrue(server.lines("4").isEmpty());
    }

    /** A send whose answer never came back had reached the server: the table's highest line number is above the one
     *  read at lock time, so the app takes its lines as sent and does not send them twice. */
    @Test
    public void linesAlreadyNumberedByTheServerAreNotSentAgain() {
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        add(bill, "Antipasti", "Bruschetta");
        List<OrderItem> lines = new ArrayList<>();
        // Keeps only the current lines whose `getType()` is 2 and posts them as another client
        // would.
        for (OrderItem line : BillListFragment.getCurrentOrderItems()) if (line.getType() == 2) lines.add(line);
        Order earlier = new Order("4", 1, "", lines);
        earlier.setPostingDevice(Device.GetDeviceInfo(TestSupport.app()));
        backOffice().postOrder(earlier);
        // The server now holds the line, numbered above the number read when the table was locked.
        assertEquals(1, server.lines("4").size());
        shadowOf(bill).clickMenuItem(SEND);
        backInTheDiningRoom(bill);
        // The screen's own send then posts an order with no items, and the server still holds one
        // line.
        assertEquals(0, posted(1).size());
        assertEquals(1, server.lines("4").size());
    }

    @Test
    public void theServersRefusalIsShown() {
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        add(bill, "Antipasti", "Bruschetta");
        UnlockTableRequest unlock = new UnlockTableRequest();  // the lock is released behind the waiter's back
        unlock.setTableNumber("4");
        unlock.setDevice(Device.GetDeviceInfo(TestSupport.app()));
        backOffice().postUnlockTable(unlock);
        shadowOf(bill).clickMenuItem(SEND);
        // The server's refusal is shown in the dialog tagged "dialog". The screen stays open and
        // nothing is stored.
        AlertDialog shown = TestSupport.dialog(bill, "dialog");
        assertEquals(bill.getString(R.string.msg_table_not_in_lock_state), shadowOf(shown).getMessage().toString());
        assertFalse(bill.isFinishing());
        assertTrue(server.lines("4").isEmpty());
    }

    /** The free-note button, the note typed, OK. */
    private static void freeNote(MenuBillActivity bill, String note) {
        // Opens the free-note dialog, types the note and confirms it.
        bill.findViewById(R.id.bd_fragment_menu_btn_free_note).performClick();
        DialogFragment dialog = TestSupport.fragment(bill, "fragment_edit_name");
        ((EditText) dialog.getDialog().findViewById(R.id.bd_dialog_edit_text)).setText(note);
        dialog.getDialog().findViewById(R.id.bd_dialog_edit_text_button_ok).performClick();
    }

    @Test
    public void aSentLineWhoseNoteIsTypedAgainUnchangedIsNotSentAgain() {
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        add(bill, "Antipasti", "Bruschetta");
        freeNote(bill, "ben cotta");
        shadowOf(bill).clickMenuItem(SEND);
        backInTheDiningRoom(bill);
        MenuBillActivity again = TestSupport.openTable(room, "4").get();
        select(again, "Bruschetta");
        // Typing the same note again on the sent Bruschetta does not mark it as changed, so the
        // second order has no items.
        freeNote(again, "ben cotta");
        shadowOf(again).clickMenuItem(SEND);
        backInTheDiningRoom(again);
        assertEquals(0, posted(1).size());
    }

    /** Action-mode overflow item, then Yes in the app's question. */
    private static void confirmedAction(MenuBillActivity bill, int item) {
        // Picks the item from the action-mode overflow, confirms the app's question, then idles so
        // the action completes.
        actionItem(bill, bill.getString(item));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static List<String> parked() {
        // Opens the local database for reading and closes it after the rows are read.
        BaccoDBAdapter db = new BaccoDBAdapter(TestSupport.app(), false);
        db.openForRead();
        List<String> rows = new ArrayList<>();
        // Each parked row becomes "quantity x description".
        for (OrderMemorizzato row : db.queryAllMemorizzaOrdina(TestSupport.app())) rows.add(row.getQty() + " x " + row.getDescription());
        db.close();
        return rows;
    }

    @Test
    public void parkTheOrderThenLoadItAgain() {
        MenuBillActivity bill = twoBruschettaAndALasagne();
        confirmedAction(bill, R.string.lbl_parcheggiaordine);
        assertEquals(bill.getString(R.string.msg_ordineparcheggiato), ShadowToast.getTextOfLatestToast());
        // The two Bruschetta are parked as one row of quantity 2.
        assertEquals(Arrays.asList("2 x Bruschetta", "1 x Lasagne al forno"), parked());
        shadowOf(bill).clickMenuItem(EXIT);
        // Leaving after parking still asks for confirmation and releases the table.
        TestSupport.dialog(bill, "dialog_ask_leave_table").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backInTheDiningRoom(bill);

        MenuBillActivity again = TestSupport.openTable(room, "4").get();
        // Loading the parked order restores its lines on the new screen; sending it posts them as
        // new lines.
        confirmedAction(again, R.string.lbl_caricaordine);
        assertEquals(again.getString(R.string.msg_ordineparcheggiatocaricato), ShadowToast.getTextOfLatestToast());
        shadowOf(again).clickMenuItem(SEND);
        backInTheDiningRoom(again);
        List<JsonObject> lines = server.lines("4");
        assertEquals(2, lines.size());
        assertEquals("Bruschetta", lines.get(0).get("Description").getAsString());
        assertEquals(2, lines.get(0).get("Quantity").getAsInt());
        assertEquals("Lasagne al forno", lines.get(1).get("Description").getAsString());
    }

    @Test
    public void onlyTheUnsentLinesAreParked() {
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        add(bill, "Antipasti", "Bruschetta");
        shadowOf(bill).clickMenuItem(SEND);
        backInTheDiningRoom(bill);
        MenuBillActivity again = TestSupport.openTable(room, "4").get();
        add(again, "Primi piatti", "Lasagne al forno");
        confirmedAction(again, R.string.lbl_parcheggiaordine);
        // The Bruschetta already sent is left out; only the unsent Lasagne is parked.
        assertEquals(Arrays.asList("1 x Lasagne al forno"), parked());
    }
}
