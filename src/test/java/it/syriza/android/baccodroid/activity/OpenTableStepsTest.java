/*
 * Drives the dining room through the steps that can come between choosing a table and reaching its
 * bill: preparation notes still to dispatch, the covers question, account cards, the bill header
 * and hotel guests. Each test first sets profile flags or posts an order from another device, then
 * opens the room. It triggers the open-table action, works the screen that appears, and hands that
 * screen's result back to the room with giveResult. It then checks the next screen's intent or the
 * requests the server received. Cancelling a step must leave the table unlocked, and confirming
 * keeps it locked by DEVICE_ID.
 */
package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.TessereConto;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;

/** The steps of opening a table: preparation notes, covers, account cards, bill header, hotel guests. */
@RunWith(RobolectricTestRunner.class)
public class OpenTableStepsTest extends DiningRoomTestBase {

    /** Opens the selected table and launches the screen the opening leads to. */
    private static <T extends android.app.Activity> T open(DiningRoomActivity room, Class<T> screen) {
        // The menu click only starts the opening, so the screen is fetched only after
        // waitForScreen reports that the room started that class.
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        waitForScreen(room, screen);
        return launched(room, screen);
    }

    private static Intent billIntent(DiningRoomActivity room) {
        // This uses peek rather than get, so the started bill stays queued and a later
        // launched(room, MenuBillActivity.class) can still open it, as billHeaderForTakeAway does.
        waitForScreen(room, MenuBillActivity.class);
        return shadowOf(room).peekNextStartedActivityForResult().intent;
    }

    private static OrderItem course(int code, String description) {
        // This is a zero-price row with a fixed first argument of 3, used as the heading of a
        // course with the given code; lineOfCourse ties dish lines to it through that same code.
        return new OrderItem(3, 1, code, description, 0.0, 0);
    }

    private static OrderItem lineOfCourse(int code, String description, double price, int course) {
        OrderItem line = line(code, description, 1, price);
        // The preparation note code points the dish at its course heading: here 1 is Antipasti and
        // 2 is Primi.
        line.setPreparationNoteCode(course);
        return line;
    }

    @Test
    public void preparationNotesDispatch() {
        // The server stores the rows in this order: Antipasti, Bruschetta, Primi, Carbonara. That
        // is why server.lines("2").get(1) below is the Bruschetta.
        postFromAnotherDevice("2", course(1, "Antipasti"), lineOfCourse(101, "Bruschetta", 4.5, 1),
                course(2, "Primi"), lineOfCourse(201, "Spaghetti alla carbonara", 10.0, 2));
        DiningRoomActivity room = openDiningRoom();
        // Position 1 of the grid is the table whose lock is checked as "2" throughout this test.
        grid(room).performItemClick(null, 1, 1);

        GoPreparationNotesActivity cancelled = open(room, GoPreparationNotesActivity.class);
        cancelled.findViewById(R.id.bd_activity_go_preparation_notes_btn_cancel).performClick();
        giveResult(room, cancelled);
        // The unlock reaches the server asynchronously, so the test polls for it instead of
        // asserting at once.
        TestSupport.waitUntil("unlocked after cancel", () -> server.lockOwner("2") == null);

        GoPreparationNotesActivity go = open(room, GoPreparationNotesActivity.class);
        ListView rows = go.findViewById(R.id.bd_activity_go_preparation_notes_listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((OrderItem) rows.getAdapter().getItem(i)).getDescription().equals("Bruschetta")) {
                // getView with a null convertView builds a fresh row for that item, and clicking
                // its name marks only the Bruschetta for dispatch.
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.bd_list_order_dispatching_item_name).performClick();
            }
        }
        ((CheckBox) go.findViewById(R.id.bd_activity_go_preparation_notes_chk_print)).setChecked(true);
        go.findViewById(R.id.bd_activity_go_preparation_notes_btn_go).performClick();
        giveResult(room, go);
        // The unlock count adds up over the whole test, so it includes the unlock sent by the
        // cancel above.
        TestSupport.waitUntil("dispatched and unlocked", () -> server.received("/preparationnotes/dispatch").size() == 1
                && server.received("/tables/unlock").size() == 3);
        assertNull(server.lockOwner("2"));
        JsonObject sent = (JsonObject) server.received("/preparationnotes/dispatch").get(0);
        assertTrue(sent.get("PrintDispatchingNote").getAsBoolean());
        JsonObject bruschetta = server.lines("2").get(1);
        // Each pair in PrepNoteCode_LockIDSequence links a course code to the LockID of a server
        // line. Here course "1" is paired with the Bruschetta's LockID.
        assertEquals("1", sent.getAsJsonArray("PrepNoteCode_LockIDSequence").get(0).getAsJsonObject().get("Key").getAsString());
        assertEquals(bruschetta.get("LockID").getAsString(),
                sent.getAsJsonArray("PrepNoteCode_LockIDSequence").get(0).getAsJsonObject().get("Value").getAsString());
        // The server line records a dispatch time once the dispatch has gone through.
        assertTrue(bruschetta.get("DispatchingPreparationNoteTimeFromEpoch").getAsLong() > 0);

        // the second course still waits: OK goes on opening the table (here: the covers question, once back in front)
        GoPreparationNotesActivity ok = open(room, GoPreparationNotesActivity.class);
        ok.findViewById(R.id.bd_activity_go_preparation_notes_btn_ok).performClick();
        giveResult(room, ok);
        resume();
        assertNotNull(TestSupport.fragment(room, "CustomMandatoryItemsDialogFragment").getView());
        // After OK the table stays locked by this device, unlike after cancel.
        assertEquals(DEVICE_ID, server.lockOwner("2"));
    }

    @Test
    public void coversDialog() {
        profile().addProperty("AbilitaTessereConti", false);   // cards in single mode skip the covers question
        DiningRoomActivity room = openDiningRoom();
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        View covers = TestSupport.fragment(room, "CustomMandatoryItemsDialogFragment").getView();
        TextView number = covers.findViewById(R.id.bd_dialog_mandatory_items_number_text);
        covers.findViewById(R.id.bd_dialog_mandatory_items_bn2).performClick();
        // The keypad appends digits: 2 then 5 makes "25".
        covers.findViewById(R.id.bd_dialog_mandatory_items_bn5).performClick();
        assertEquals("25", number.getText().toString());
        covers.findViewById(R.id.bd_dialog_mandatory_items_button_ok).performClick();
        // 25 is outside the range of 1 to 20, so a toast appears and the dialog stays open for
        // another try.
        assertEquals(room.getString(R.string.msg_alert_min_max_mandatory_item_number) + " 1 e 20", ShadowToast.getTextOfLatestToast());

        covers.findViewById(R.id.bd_dialog_mandatory_items_bnC).performClick();
        covers.findViewById(R.id.bd_dialog_mandatory_items_bn0).performClick();
        // C clears the number, then 0 and 3 make "3", not "03", so a leading zero is dropped.
        covers.findViewById(R.id.bd_dialog_mandatory_items_bn3).performClick();
        assertEquals("3", number.getText().toString());
        ((EditText) covers.findViewById(R.id.bd_dialog_mandatory_items_free_note_edit)).setText("senza glutine");
        covers.findViewById(R.id.bd_dialog_mandatory_items_button_ok).performClick();

        Intent bill = billIntent(room);
        // The covers count and the free note both travel to the bill as intent extras.
        assertEquals(3, bill.getIntExtra("nr_mandatory_items", 0));
        assertEquals("senza glutine", bill.getStringExtra("freenote_mandatory_items"));
    }

    /** Table 10 of the Terrazza asks for the account cards. */
    private DiningRoomActivity openTerrazza() {
        // In the FIDEURO format a card is read as three slash-separated numbers, zero-padded to
        // six, three and three digits; cardFormatIsCheckedAndPadded shows the result.
        profile().addProperty("FormatoTessereConti", "FIDEURO");
        DiningRoomActivity room = openDiningRoom();
        // Navigation item 1 selects the second room, and idle lets its tables load before a test
        // touches them.
        room.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.idle();
        return room;
    }

    private static void addCard(ActivityTessereConto cards, String typed) {
        ((EditText) cards.findViewById(R.id.bd_activity_edittext_tessereconto)).setText(typed);
        cards.findViewById(R.id.bd_activity_btnAdd_tessereconto).performClick();
    }

    private static String card(ListView list, int position) {
        return ((TessereConto) list.getAdapter().getItem(position)).getCodiceTessera();
    }

    @Test
    public void accountCardsAtOpening() {
        profile().addProperty("ForzaNrLocaleNrCircuito", true);
        // With the forced local number 5 and circuit 12, typing only "123" gives "000123/005/012".
        profile().addProperty("NrLocaleForzato", 5);
        profile().addProperty("NrCircuitoForzato", 12);
        Order withCard = order("10", line(402, "Vino rosso della casa", 1, 15.0));
        // The card already on the order is listed first, at position 0.
        withCard.setNumTesseraConto("000777/005/012");
        postFromAnotherDevice(withCard);
        DiningRoomActivity room = openTerrazza();

        ActivityTessereConto cards = open(room, ActivityTessereConto.class);
        ListView list = cards.findViewById(R.id.bd_activity_bill_listview_tessereconto);
        // The adapter is set only once the cards have come back from the server.
        TestSupport.waitUntil("cards on the table", () -> list.getAdapter() != null);
        assertEquals("000777/005/012", card(list, 0));
        addCard(cards, "123");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("000123/005/012", card(list, 1));
        Spinner openType = cards.findViewById(R.id.bd_fragment_menu_spinner_prep_sottoconto);
        // "APRI" is the default opening type; selection 1 is the "ORDINA" type that reaches the
        // header intent below.
        assertEquals("APRI", openType.getSelectedItem().toString());
        openType.setSelection(1);
        cards.findViewById(R.id.bd_activity_bill_correction_btn_ok).performClick();
        giveResult(room, cards);

        waitForScreen(room, ActivityIntestazioneConto.class);
        Intent header = shadowOf(room).peekNextStartedActivityForResult().intent;
        // myTessera carries the card added on this screen, not the one already on the order.
        assertEquals("000123/005/012", header.getStringExtra("myTessera"));
        assertEquals("ORDINA", header.getStringExtra("tipoApertura"));
    }

    @Test
    public void cardFormatIsCheckedAndPadded() {
        DiningRoomActivity room = openTerrazza();
        ActivityTessereConto cards = open(room, ActivityTessereConto.class);
        TestSupport.waitUntil("cards loaded", () -> server.received("/tables/tessereconto").size() == 1);
        // The test waits for the cards request and then idles, so the response is applied before
        // any card is typed.
        TestSupport.idle();
        ListView list = cards.findViewById(R.id.bd_activity_bill_listview_tessereconto);
        addCard(cards, "12/3/4");
        // With no forced numbers, each part is padded on its own: 12/3/4 becomes 000012/003/004.
        assertEquals("000012/003/004", card(list, 0));
        // A seven-digit first part does not fit its six-digit field, so the card is refused and
        // the list keeps one card.
        addCard(cards, "1234567/1/1");
        assertEquals(room.getString(R.string.msgTessereContoFormatoNonValido), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        // leaving without a card unlocks the table
        cards.findViewById(R.id.bd_activity_bill_correction_btn_cancel).performClick();
        giveResult(room, cards);
        // The cancel's unlock is asynchronous, so the test polls the server for it.
        TestSupport.waitUntil("unlocked", () -> server.lockOwner("10") == null);
    }

    @Test
    public void billHeaderForTakeAway() {
        Order named = order("20", line(401, "Acqua minerale", 1, 2.0));
        // The header posted here is what the header screen must show when it opens.
        named.setIntestazioneConto("Rossi");
        postFromAnotherDevice(named);
        DiningRoomActivity room = openDiningRoom();
        room.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.idle();
        // Position 2 in the second room is table 20, which is checked through lockOwner("20").
        grid(room).performItemClick(null, 2, 2);

        ActivityIntestazioneConto cancelled = open(room, ActivityIntestazioneConto.class);
        cancelled.findViewById(R.id.bd_activity_bill_intestazione_btn_cancel).performClick();
        giveResult(room, cancelled);
        TestSupport.waitUntil("unlocked after cancel", () -> server.lockOwner("20") == null);

        ActivityIntestazioneConto header = open(room, ActivityIntestazioneConto.class);
        EditText name = header.findViewById(R.id.bd_activity_edittext_intestazioneconto);
        // The field fills only after the server answers, so the test waits for "Rossi" before
        // editing it.
        TestSupport.waitUntil("header from the server", () -> name.getText().toString().equals("Rossi"));
        name.setText("Rossi Mario");
        header.findViewById(R.id.bd_activity_bill_intestazione_btn_ok).performClick();
        giveResult(room, header);
        // The edited header, not the one from the server, is what reaches the bill.
        assertEquals("Rossi Mario", billIntent(room).getStringExtra("tipoIntestazioneConto"));
        assertEquals(DEVICE_ID, server.lockOwner("20"));

        // cards are on and table 20 skips the card screen: the bill opens with an empty card and takes products
        MenuBillActivity bill = launched(room, MenuBillActivity.class);
        OrderScreen.tap(OrderScreen.pocketBars(bill), "Tutti i gruppi");
        OrderScreen.tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Bruschetta");
        shadowOf(bill).clickMenuItem(2);  // send
        // The count includes the order posted earlier for table 20, so index 1 is the post sent
        // from this bill.
        TestSupport.waitUntil("order sent", () -> server.received("/orders/post").size() == 2);
        JsonObject sent = server.received("/orders/post").get(1).getAsJsonObject();
        assertEquals("Rossi Mario", sent.get("IntestazioneConto").getAsString());
        // With no card screen, the order goes out with an empty card code.
        assertEquals("", sent.get("CodiceTessera").getAsString());
    }

    @Test
    public void hotelGuestsInPreviewMode() {
        profile().addProperty("UsaBaccoHotelServerConAnteprima", true);
        DiningRoomActivity room = openDiningRoom();
        // Preview mode shows the hotel guest panel in the dining room.
        assertEquals(View.VISIBLE, room.findViewById(R.id.bd_DiningRooms_layoutHotelGuests).getVisibility());
        TestSupport.waitUntil("bills of table 1", () -> server.received("/hotelbills/getinfo").size() > 0);
        TestSupport.idle();
        ListView bills = room.findViewById(R.id.bd_DiningRooms_listViewHotelGuests);
        // No bills exist yet for the selected table.
        assertEquals(0, bills.getAdapter().getCount());
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        // Opening the table is refused until a guest is chosen.
        assertEquals(room.getString(R.string.msg_choose_hotelguest_inadvance), ShadowToast.getTextOfLatestToast());

        room.findViewById(R.id.bd_DiningRooms_buttonNewNoHotelGuest).performClick();
        assertEquals("PASSANTE 1", ((CamereContiHotel) bills.getAdapter().getItem(0)).getDescrIntestatario());
        // A non-guest bill gets a generated name and the ID -1, which sets it apart from room
        // guests.
        assertEquals(-1, ((CamereContiHotel) bills.getAdapter().getItem(0)).getID());

        room.findViewById(R.id.bd_DiningRooms_buttonSearchHotelGuest).performClick();
        View search = TestSupport.fragment(room, "CustomSearchCameraContoTypesFragment").getView();
        // before any search there is no guest to link or unlink: both buttons do nothing
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_link).performClick();
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_unlink).performClick();
        assertTrue(server.received("/hotelguests/manage").isEmpty());
        ((EditText) search.findViewById(R.id.bd_SearchHotelGuests_fragment_edittext_search)).setText("101");
        // The search by room 101 returns two guests. The first has ID 0, meaning it is not yet
        // linked.
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_search_by_room).performClick();
        ListView found = search.findViewById(R.id.bd_SearchHotelGuests_fragment_listViewHotelGuests);
        TestSupport.waitUntil("guests of room 101", () -> found.getAdapter().getCount() == 2);
        assertEquals("Rossi Mario", ((CamereContiHotel) found.getAdapter().getItem(0)).getDescrIntestatario());
        assertEquals(0, ((CamereContiHotel) found.getAdapter().getItem(0)).getID());

        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_link).performClick();
        // Linking gives the guest a positive ID and unlinking sets it back to 0. The test links
        // twice, so the cycle is seen to repeat.
        TestSupport.waitUntil("linked", () -> found.getAdapter().getCount() == 2 && ((CamereContiHotel) found.getAdapter().getItem(0)).getID() > 0);
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_unlink).performClick();
        TestSupport.waitUntil("unlinked", () -> found.getAdapter().getCount() == 2 && ((CamereContiHotel) found.getAdapter().getItem(0)).getID() == 0);
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_link).performClick();
        TestSupport.waitUntil("linked again", () -> found.getAdapter().getCount() == 2 && ((CamereContiHotel) found.getAdapter().getItem(0)).getID() > 0);
        // This is the ID from the second link, and both the bill intent and the lock request must
        // carry it.
        int roomLinkId = ((CamereContiHotel) found.getAdapter().getItem(0)).getID();

        // OK opens the table for the guest: checked with the back office, locked on the guest's bill
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_ok).performClick();
        Intent bill = billIntent(room);
        assertEquals(roomLinkId, bill.getIntExtra("room_linkId", 0));
        assertEquals("Rossi Mario", bill.getStringExtra("hotelguestinfo_name"));
        assertEquals("101", bill.getStringExtra("hotelguestinfo_room"));
        List<JsonElement> managed = server.received("/hotelguests/manage");
        // Only the last manage request is checked, because the earlier ones are the link and
        // unlink calls.
        assertEquals("CHECKIN_TEST", ((JsonObject) managed.get(managed.size() - 1)).get("Action").getAsString());
        assertEquals(roomLinkId, ((JsonObject) server.received("/tables/lock").get(0)).get("RoomLinkID").getAsInt());
    }

    /** The guest search open while the device turns: rebuilt with its table, it still searches. */
    @Test
    public void theGuestSearchIsRebuiltWhenTheDeviceTurns() {
        profile().addProperty("UsaBaccoHotelServerConAnteprima", true);
        DiningRoomActivity room = openDiningRoom();
        room.findViewById(R.id.bd_DiningRooms_buttonSearchHotelGuest).performClick();
        View search = TestSupport.fragment(room, "CustomSearchCameraContoTypesFragment").getView();
        // The table shown in the search dialog is kept so it can be compared after the rebuild.
        String table = ((TextView) search.findViewById(R.id.bd_SearchHotelGuests_fragment_textview_table)).getText().toString();

        // recreate returns a new activity, so the dialog's view must be looked up again, by its
        // tag.
        room = recreate();
        search = TestSupport.fragment(room, "CustomSearchCameraContoTypesFragment").getView();
        assertEquals(table, ((TextView) search.findViewById(R.id.bd_SearchHotelGuests_fragment_textview_table)).getText().toString());
        ((EditText) search.findViewById(R.id.bd_SearchHotelGuests_fragment_edittext_search)).setText("101");
        // The rebuilt dialog must still run a search for room 101 and list its two guests.
        search.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_search_by_room).performClick();
        ListView found = search.findViewById(R.id.bd_SearchHotelGuests_fragment_listViewHotelGuests);
        TestSupport.waitUntil("guests of room 101", () -> found.getAdapter().getCount() == 2);
    }
}
