package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.adapter.TablesBaseAdapter;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.GlobalSupport;

/** Jobs of the dining room run from the start screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiningRoomJobsTest extends DiningRoomTestBase {

    @Test
    public void pickRoomAndTable() {
        DiningRoomActivity room = openDiningRoom();
        assertEquals(2, room.getSupportActionBar().getNavigationItemCount());
        assertEquals(4, grid(room).getAdapter().getCount());
        assertEquals("1", number(cell(room, 0)));

        room.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.idle();
        assertEquals(3, grid(room).getAdapter().getCount());
        assertEquals("11", number(cell(room, 1)));
        grid(room).performItemClick(null, 1, 1);
        assertEquals(1, ((TablesBaseAdapter) grid(room).getAdapter()).getSelectedPosition());
        // the highlight: the chosen cell has the selection background, the others are transparent
        assertFalse(cell(room, 1).findViewById(R.id.bd_grid_tables_mainlayout).getBackground() instanceof ColorDrawable);
        assertEquals(0, ((ColorDrawable) cell(room, 0).findViewById(R.id.bd_grid_tables_mainlayout).getBackground()).getColor());
    }

    @Test
    public void openTableShowsItsLines() {
        postFromAnotherDevice("2", line(101, "Bruschetta", 2, 4.5), line(201, "Spaghetti alla carbonara", 1, 10.0));
        DiningRoomActivity room = openDiningRoom();
        grid(room).performItemClick(null, 1, 1);
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        TestSupport.waitUntil("bill screen", () -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(DEVICE_ID, server.lockOwner("2"));

        MenuBillActivity bill = TestSupport.next(room, MenuBillActivity.class).get();
        TestSupport.idle();
        ListView lines = bill.findViewById(R.id.bd_fragment_bill_list_bill);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Bruschetta", ((OrderItem) lines.getAdapter().getItem(0)).getDescription());
        assertEquals("Spaghetti alla carbonara", ((OrderItem) lines.getAdapter().getItem(1)).getDescription());
    }

    @Test
    public void tableLockedByAnotherDeviceIsRefused() {
        DiningRoomActivity room = openDiningRoom();
        lockFromAnotherDevice("3");
        grid(room).performItemClick(null, 2, 2);
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        TestSupport.waitUntil("refusal", () -> room.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        TestSupport.idle();
        assertEquals(room.getString(R.string.msg_table_already_in_use) + " Palmare 2", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(room).peekNextStartedActivity());
        assertEquals("MAC-PALMARE-2", server.lockOwner("3"));
    }

    @Test
    public void lockResultCodesGiveTheirMessages() throws Exception {
        DiningRoomActivity room = openDiningRoom();
        int[] answer = new int[1];
        HttpServer lockServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lockServer.createContext("/tables/lock", ex -> {
            byte[] body = ("{\"Result\":" + answer[0] + ",\"TableNumber\":\"1\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        lockServer.start();
        try {
            int[][] cases = {{0, R.string.msg_ko_device_not_licensed}, {3, R.string.msg_baccocs_not_running},
                    {6, R.string.msg_baccocs_busy}, {9, R.string.msg_unexpected_response_from_server}};
            for (int[] c : cases) {
                answer[0] = c[0];
                new DiningRoomActivity.OpenTableAsyncTask(room, "127.0.0.1", lockServer.getAddress().getPort(), 5, 10, "1", 0, false, null).execute();
                TestSupport.waitUntil("lock answer " + c[0], () -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && room.getString(c[1]).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        } finally {
            lockServer.stop(0);
        }
        assertNull(shadowOf(room).peekNextStartedActivity());
    }

    @Test
    public void lockGrantedButOrderNotReadIsReleased() throws Exception {
        DiningRoomActivity room = openDiningRoom();
        List<String> unlocks = new CopyOnWriteArrayList<>();
        HttpServer backOffice = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backOffice.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/tables/unlock")) unlocks.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"Result\":1,\"TableNumber\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.equals("/orders/get") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        backOffice.start();
        try {
            new DiningRoomActivity.OpenTableAsyncTask(room, "127.0.0.1", backOffice.getAddress().getPort(), 5, 10, "1", 0, false, null).execute();
            TestSupport.waitUntil("order read refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            backOffice.stop(0);
        }
        assertEquals(1, unlocks.size());
        assertTrue(unlocks.get(0), unlocks.get(0).contains("\"TableNumber\":\"1\""));
        assertNull(shadowOf(room).peekNextStartedActivity());
    }

    @Test
    public void openTablesListFiltersAndReopensATable() {
        postFromAnotherDevice("2", line(201, "Spaghetti alla carbonara", 1, 10.0));
        postFromAnotherDevice("11", line(402, "Vino rosso della casa", 1, 15.0));
        DiningRoomActivity room = openDiningRoom();
        ActivityTavoliAperti list = openTablesList(room);
        ListView rows = list.findViewById(R.id.bd_activity_go_orderitems_listview);

        filterToSecondRoom(list, rows);
        assertEquals("2", ((JsonObject) server.received("/tables/tableOpenStatus").get(1)).get("IDSalaSel").getAsString());

        rows.performItemClick(null, 0, 0);
        list.findViewById(R.id.bd_activity_go_tavOpen_apri).performClick();
        giveResult(room, list);
        // the room switches to the table's room and opens it: locked, then its next step (the account cards)
        TestSupport.waitUntil("table reopened", () -> DEVICE_ID.equals(server.lockOwner("11")));
        assertEquals(1, room.getSupportActionBar().getSelectedNavigationIndex());
        waitForScreen(room, ActivityTessereConto.class);
    }

    /** A row picked before a refresh that shortens the list is no longer picked: open asks for a table. */
    @Test
    public void openTablesRefreshClearsThePickedRow() {
        postFromAnotherDevice("2", line(201, "Spaghetti alla carbonara", 1, 10.0));
        postFromAnotherDevice("11", line(402, "Vino rosso della casa", 1, 15.0));
        DiningRoomActivity room = openDiningRoom();
        ActivityTavoliAperti list = openTablesList(room);
        ListView rows = list.findViewById(R.id.bd_activity_go_orderitems_listview);

        rows.performItemClick(null, 1, 1);
        filterToSecondRoom(list, rows);
        list.findViewById(R.id.bd_activity_go_tavOpen_apri).performClick();
        assertEquals(list.getString(R.string.msg_tavoliaperti_seleztavolo), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        list.findViewById(R.id.bd_activity_go_tavOpen_uscita).performClick();  // clears the filters, which outlive the screen
    }

    /** Opens the open-tables list from the dining room and waits for the two tables open on another device. */
    private ActivityTavoliAperti openTablesList(DiningRoomActivity room) {
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_REQUEST_TAVOLI_APERTI);
        ActivityTavoliAperti list = launched(room, ActivityTavoliAperti.class);
        ListView rows = list.findViewById(R.id.bd_activity_go_orderitems_listview);
        TestSupport.waitUntil("open tables", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        return list;
    }

    /** Picks the second room in the list's room filter (0 = all rooms), refreshes, and waits for its one table. */
    private void filterToSecondRoom(ActivityTavoliAperti list, ListView rows) {
        ((Spinner) list.findViewById(R.id.bd_fragment_bill_spinner_Sale_bill)).setSelection(2);
        TestSupport.idle();
        list.findViewById(R.id.bd_activity_go_tavOpen_refresh).performClick();
        TestSupport.waitUntil("filtered list", () -> rows.getAdapter().getCount() == 1);
    }

    /** A receipt issued without payment by another device: the table waits for a deferred collection (status 3). */
    private void leaveUnpaid(String table, OrderItem... items) {
        Order order = order(table, items);
        order.setFiscalDocumentCode(2);
        postFromAnotherDevice(order);
    }

    /** "Incasso tavolo" from the menu: the table's status is asked and, being 3, the collection screen opens. */
    private static ActivityIncassoSuccessivo collect(DiningRoomActivity room) {
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_REQUEST_INCASSOSUCC);
        TestSupport.waitUntil("collection screen", () -> shadowOf(room).peekNextStartedActivity() != null);
        ActivityIncassoSuccessivo cash = TestSupport.next(room, ActivityIncassoSuccessivo.class).get();
        TestSupport.waitUntil("table amounts", () -> !"-".contentEquals(cash.<TextView>findViewById(R.id.infoTavoloNumero).getText()));
        return cash;
    }

    @Test
    public void deferredCashCollection() {
        leaveUnpaid("3", line(101, "Bruschetta", 2, 4.5), line(900, "Coperto", 2, 2.0));
        leaveUnpaid("4", line(201, "Spaghetti alla carbonara", 1, 10.0));
        DiningRoomActivity room = openDiningRoom();
        grid(room).performItemClick(null, 2, 2);

        ActivityIncassoSuccessivo cancelled = collect(room);
        assertEquals("\u20ac 13.00", ((TextView) cancelled.findViewById(R.id.infoTotaleTavolo)).getText().toString());
        assertEquals("2", ((TextView) cancelled.findViewById(R.id.infoNumeroCoperti)).getText().toString());
        cancelled.findViewById(R.id.bd_activity_incasso_btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        TestSupport.waitUntil("cancel sent", () -> server.received("/tables/inctavrequestgo").size() == 1);
        assertEquals(3, server.tableStatus("3"));

        ActivityIncassoSuccessivo withPrint = collect(room);
        withPrint.findViewById(R.id.bd_activity_incasso_btn_constampa).performClick();
        TestSupport.waitUntil("collected with print", withPrint::isFinishing);
        assertTrue(server.documents().get(2).get("WithPrinting").getAsBoolean());
        assertEquals(0, server.tableStatus("3"));

        grid(room).performItemClick(null, 3, 3);
        ActivityIncassoSuccessivo withoutPrint = collect(room);
        withoutPrint.findViewById(R.id.bd_activity_incasso_btn_senzastampa).performClick();
        TestSupport.waitUntil("collected without print", withoutPrint::isFinishing);
        assertFalse(server.documents().get(3).get("WithPrinting").getAsBoolean());
    }

    /** A second tap on a confirm button while the first confirmation is under way sends nothing more. */
    @Test
    public void doubleTapOnCollectSendsOneConfirmation() {
        leaveUnpaid("3", line(101, "Bruschetta", 2, 4.5));
        DiningRoomActivity room = openDiningRoom();
        grid(room).performItemClick(null, 2, 2);
        ActivityIncassoSuccessivo cash = collect(room);
        cash.findViewById(R.id.bd_activity_incasso_btn_constampa).performClick();
        cash.findViewById(R.id.bd_activity_incasso_btn_senzastampa).performClick();
        TestSupport.waitUntil("collected", () -> cash.getAskIncTableGoRequest.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, server.received("/tables/inctavrequestgo").size());
    }

    @Test
    public void tableNotWaitingForCashIsNotCollected() {
        DiningRoomActivity room = openDiningRoom();
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_REQUEST_INCASSOSUCC);
        TestSupport.waitUntil("answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(room.getString(R.string.msg_IncTavolo_NonAvvenuto), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(room).peekNextStartedActivity());
    }

    @Test
    public void averagePerCover() {
        postFromAnotherDevice("1", line(101, "Bruschetta", 2, 4.5), line(900, "Coperto", 2, 2.0));
        DiningRoomActivity room = openDiningRoom();
        TestSupport.waitUntil("table status", () -> !total(cell(room, 0)).isEmpty());
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_VISUAMEDIA);
        String text = message(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(text, text.contains(room.getString(R.string.label_incassosuc_coperti) + ": 2"));
        assertTrue(text, text.endsWith(room.getString(R.string.label_Media) + ": \u20ac " + new DecimalFormat("0.00").format(6.5)));
    }

    /** The transfer dialog's view, once the source table is locked. */
    private static View transferDialog(DiningRoomActivity room) {
        return TestSupport.fragment(room, "trasf_Tavolo").getView();
    }

    @Test
    public void transferTableToAFreeOne() {
        postFromAnotherDevice("1", line(101, "Bruschetta", 2, 4.5));
        DiningRoomActivity room = openDiningRoom();
        TestSupport.waitUntil("table status", () -> !total(cell(room, 0)).isEmpty());
        grid(room).performItemClick(null, 1, 1);
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_TRASF_TAVOLO);
        assertEquals(room.getString(R.string.msg_TavoloNonTrasferibile), ShadowToast.getTextOfLatestToast());

        grid(room).performItemClick(null, 0, 0);
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_TRASF_TAVOLO);
        ((Spinner) transferDialog(room).findViewById(R.id.bd_fragment_menu_spinner_table)).setSelection(2);
        TestSupport.idle();
        transferDialog(room).findViewById(R.id.bd_dialog_change_qty_btn_ok).performClick();
        TestSupport.waitUntil("transfer", () -> room.getString(R.string.msg_TrasfTableAvvenuto).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitUntil("both unlocked", () -> server.received("/tables/unlock").size() == 3);
        assertTrue(server.lines("1").isEmpty());
        assertEquals("Bruschetta", server.lines("3").get(0).get("Description").getAsString());
        assertNull(server.lockOwner("1"));
        assertNull(server.lockOwner("3"));
    }

    @Test
    public void transferOntoAnOccupiedTableAsksToMerge() {
        postFromAnotherDevice("1", line(101, "Bruschetta", 2, 4.5));
        postFromAnotherDevice("2", line(201, "Spaghetti alla carbonara", 1, 10.0));
        DiningRoomActivity room = openDiningRoom();
        TestSupport.waitUntil("table status", () -> !total(cell(room, 0)).isEmpty());
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_TRASF_TAVOLO);
        ((Spinner) transferDialog(room).findViewById(R.id.bd_fragment_menu_spinner_table)).setSelection(1);
        TestSupport.idle();
        transferDialog(room).findViewById(R.id.bd_dialog_change_qty_btn_ok).performClick();
        TestSupport.waitUntil("merge prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && room.getString(R.string.msg_UnioneTavoli).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("merged", () -> server.lines("2").size() == 2);
        TestSupport.waitUntil("both unlocked", () -> server.lockOwner("1") == null && server.lockOwner("2") == null);
        assertTrue(server.lines("1").isEmpty());
    }

    @Test
    public void transferOntoATableInUseReleasesTheSource() {
        postFromAnotherDevice("1", line(101, "Bruschetta", 2, 4.5));
        lockFromAnotherDevice("2");
        DiningRoomActivity room = openDiningRoom();
        TestSupport.waitUntil("table status", () -> !total(cell(room, 0)).isEmpty());
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_TRASF_TAVOLO);
        ((Spinner) transferDialog(room).findViewById(R.id.bd_fragment_menu_spinner_table)).setSelection(1);
        TestSupport.idle();
        transferDialog(room).findViewById(R.id.bd_dialog_change_qty_btn_ok).performClick();
        TestSupport.waitUntil("merge prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && room.getString(R.string.msg_UnioneTavoli).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("source released", () -> server.lockOwner("1") == null);
        assertEquals(room.getString(R.string.msg_table_already_in_use) + " Palmare 2", ShadowToast.getTextOfLatestToast());
        assertEquals("MAC-PALMARE-2", server.lockOwner("2"));
        assertEquals("Bruschetta", server.lines("1").get(0).get("Description").getAsString());
    }

    @Test
    public void messageToATable() {
        DiningRoomActivity room = openDiningRoom();
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_INVIAMESSAGGIOTAVOLO);
        ActivityInvioMessaggiTavolo messages = TestSupport.next(room, ActivityInvioMessaggiTavolo.class).get();
        ListView list = messages.findViewById(R.id.bd_activity_bill_listview_messaggi);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        messages.findViewById(R.id.bd_activity_bill_correction_btn_ok).performClick();
        TestSupport.waitUntil("message sent", messages::isFinishing);
        JsonObject sent = (JsonObject) server.received("/tables/SendInfoMessage").get(0);
        assertEquals("1", sent.get("NumeroTavolo").getAsString());
        assertEquals(2, sent.get("InfoMessageID").getAsInt());
        assertEquals("Mario", sent.get("NomeCameriere").getAsString());
    }

    @Test
    public void waiterReportFullAndShort() {
        DiningRoomActivity room = openDiningRoom();
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_REQUEST_PRINT_WAITER_REPORT);
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("printed", () -> room.getString(R.string.msg_waiter_report_printed).equals(message(ShadowAlertDialog.getLatestAlertDialog())));

        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_REQUEST_PRINT_WAITER_REPORT);
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("short report", () -> server.received("/waiters/printreport").size() == 2);
        List<JsonElement> sent = server.received("/waiters/printreport");
        assertTrue(((JsonObject) sent.get(0)).get("FullReport").getAsBoolean());
        assertFalse(((JsonObject) sent.get(1)).get("FullReport").getAsBoolean());
        assertEquals(1, ((JsonObject) sent.get(1)).get("WaiterCode").getAsInt());
    }

    @Test
    public void printerConfigurationChoice() {
        DiningRoomActivity room = openDiningRoom();
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_REQUEST_CONFIGPRINT);
        PrintConfigurationActivity config = TestSupport.next(room, PrintConfigurationActivity.class).get();
        Spinner choice = config.findViewById(R.id.bd_activity_spinner_configprinter);
        assertEquals(3, choice.getAdapter().getCount());
        assertEquals("Cucina e bar", choice.getSelectedItem());
        choice.setSelection(2);
        TestSupport.idle();
        config.findViewById(R.id.bd_activity_config_item_btn_ok).performClick();
        assertTrue(config.isFinishing());
        // the in-memory number the next order is sent with (MenuBillActivity: Order.PrintersMappingID)
        assertEquals(2, GlobalSupport.gDeviceProfileSettings.getPrintingConfigurationNumber());
    }

    @Test
    public void blockedPrinterAlert() throws Exception {
        DiningRoomActivity room = openDiningRoom();
        byte[] notice = "MTP_BLOCST\u0001BLOCCATA\u00012".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket backOffice = new DatagramSocket()) {
            TestSupport.waitUntil("blocked-printer alert", () -> {
                if (ShadowAlertDialog.getLatestAlertDialog() != null) return true;
                try {
                    backOffice.send(new DatagramPacket(notice, notice.length, InetAddress.getLoopbackAddress(), 11002));
                    Thread.sleep(100);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return false;
            });
        }
        // the name comes from the local printers table (number 2), not from the notice
        assertEquals("La stampante (n. 2) Bar è bloccata.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** Sends the datagram to the dining room's listener every 100 ms until the condition holds. */
    private static void sendUntil(DatagramSocket backOffice, String datagram, String what, BooleanSupplier done) {
        byte[] bytes = datagram.getBytes(StandardCharsets.UTF_8);
        TestSupport.waitUntil(what, () -> {
            if (done.getAsBoolean()) return true;
            try {
                backOffice.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 11002));
                Thread.sleep(100);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return false;
        });
    }

    @Test
    public void otherDatagramsAfterABlockedPrinterRaiseNoAlert() throws Exception {
        openDiningRoom();
        try (DatagramSocket backOffice = new DatagramSocket()) {
            sendUntil(backOffice, "MTP_BLOCST\u0001BLOCCATA\u00012", "alert for printer 2", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            int[] sent = {0};
            sendUntil(backOffice, "MTP_ALTRO\u0001LIBERA\u00013", "ten other datagrams", () -> ++sent[0] > 10);
            sendUntil(backOffice, "MTP_BLOCST\u0001BLOCCATA\u00011", "alert for printer 1",
                    () -> "La stampante (n. 1) Cucina è bloccata.".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            String text = shown instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) shown).getMessage()) : "";
            assertFalse(text, text.contains("(n. 3)"));
        }
    }
}
