/*
 * Robolectric tests of closing table 4: fiscal document, pre-bill, payment types, Satispay, POS
 * terminal and charging to a hotel room, all checked against the test's `server`. The helpers
 * chain together. `openTableFour` fills the shared `room`, `billScreen` and `bill` fields.
 * `documentDialog` adds a 12.00 and a 10.00 line and opens the document chooser. `paymentDialog`
 * confirms a receipt that asks for payment types. `paidAndLeft` pays and checks that the table is
 * closed. Tests that turn the device call `billScreen.recreate()` and reassign `bill`, so
 * fragments must be looked up again in the new activity.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;

/** Fiscal document or pre-bill with discount and total, the payment types, Satispay, the POS terminal;
 *  charging the bill to a hotel room. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppTest {

    /**
     * Menu item ids passed to `clickMenuItem` and `actionIcon`.
     */
    private static final int FISCAL_DOCUMENT = 5, HOTEL_ROOM = 7;
    /**
     * `PRE_BILL` also serves as an index into the server's `fiscaldocuments` array when a test
     * removes that document.
     */
    private static final int RECEIPT = 1, PRE_BILL = 4;  // rows of the document list: F, R, S, D, E

    /**
     * Set by `openTableFour`. `room` later receives the bill's result when a test cancels the
     * document.
     */
    private DiningRoomActivity room;
    /**
     * Kept so a test can recreate the activity as if the device turned.
     */
    private ActivityController<MenuBillActivity> billScreen;
    private MenuBillActivity bill;

    /**
     * Runs before each test and passes this test's `server` to `OrderScreen.profile`.
     */
    @Before
    public void setUp() {
        OrderScreen.profile(server);
    }

    /** Table 4 opened from the dining room. */
    private void openTableFour() {
        room = TestSupport.openDiningRoom(server).get();
        // The controller is kept in `billScreen`; `bill` is its current activity.
        billScreen = TestSupport.openTable(room, "4");
        bill = billScreen.get();
    }

    /** Table 4 with a 12.00 and a 10.00 line, then the money bag: the pending lines are sent and the document dialog shows the total. */
    private View documentDialog() {
        openTableFour();
        // The two lines are 12.00 and 10.00, which gives the 22.00 total asserted below.
        add(bill, "Antipasti", "Tagliere di salumi");
        add(bill, "Primi piatti", "Spaghetti alla carbonara");
        // Opening the document chooser sends the pending lines first, so the server already holds
        // both lines when the total appears.
        shadowOf(bill).clickMenuItem(FISCAL_DOCUMENT);
        View dialog = TestSupport.fragment(bill, "CustomChooseFiscalDocumentDialogFragment").getView();
        TextView total = dialog.findViewById(R.id.bd_fragment_text_totale);
        // The total stays hidden until it has been computed, so the test waits for it to become
        // visible.
        TestSupport.waitUntil("the total", () -> total.getVisibility() == View.VISIBLE);
        // The total is formatted with a euro sign and a decimal comma: 22.0 shows as "22,00".
        assertEquals("Totale € 22,00", total.getText().toString());
        assertEquals(2, server.lines("4").size());
        return dialog;
    }

    private static void choose(View documentDialog, int document) {
        ListView documents = documentDialog.findViewById(R.id.bd_dialog_choose_fiscal_document_list);
        // Passes the row index as both position and id, so `RECEIPT` picks row 1 and `PRE_BILL`
        // picks row 4.
        documents.performItemClick(documents.getChildAt(document), document, document);
    }

    /** A receipt with "ask the payment types" ticked: the payment dialog with the total from /orders/richieditotale. */
    private View paymentDialog() {
        View documents = documentDialog();
        // Choosing a receipt with "ask payment types" ticked makes OK open the payment types
        // fragment instead of issuing the document at once.
        choose(documents, RECEIPT);
        ((CheckBox) documents.findViewById(R.id.bd_dialog_mandatory_richiedi_tipopagamento)).setChecked(true);
        documents.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok).performClick();
        View payments = TestSupport.fragment(bill, "CustomChoosePaymentTypesFragment").getView();
        assertEquals("Totale € 22,00", ((TextView) payments.findViewById(R.id.bd_fragment_text_totale)).getText().toString());
        return payments;
    }

    /** The receipt was issued with that payment, the table closed and unlocked, the waiter back in the dining room. */
    private JsonObject paidAndLeft(View payments) {
        // Confirming the payments issues the receipt and finishes the bill screen.
        payments.findViewById(R.id.bd_dialog_choose_pagamenti_btn_ok).performClick();
        TestSupport.waitUntil("back to the dining room", bill::isFinishing);
        // The next activity started is the dining room.
        assertEquals(DiningRoomActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        // The lock is released and the table's lines are cleared once the receipt is issued.
        assertNull(server.lockOwner("4"));
        assertTrue(server.lines("4").isEmpty());
        JsonObject receipt = server.documents().get(0);
        assertEquals("R", receipt.get("Type").getAsString());
        assertEquals(22.0, receipt.get("Totale").getAsDouble(), 0.001);
        // Returns the first entry of `TypePayment`, so callers can check its code and amount.
        return receipt.getAsJsonArray("TypePayment").get(0).getAsJsonObject();
    }

    @Test
    public void preBillWithDiscount() {
        View documents = documentDialog();
        ((Spinner) documents.findViewById(R.id.bd_spinner_sconti_bill)).setSelection(1);  // Sconto 10%
        // Idles so the discount choice is applied before the document is picked.
        TestSupport.idle();
        choose(documents, PRE_BILL);
        documents.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok).performClick();
        TestSupport.waitUntil("back to the dining room", bill::isFinishing);
        // Post 0 holds the lines sent when the chooser opened. Post 1 is the pre-bill, which
        // carries the document code and the discount.
        JsonObject order = server.received("/orders/post").get(1).getAsJsonObject();
        assertEquals(5, order.get("FiscalDocumentCode").getAsInt());
        assertTrue(order.get("DocumentExtensionFlag").getAsBoolean());
        assertEquals(10.0, order.get("DiscountPerc").getAsDouble(), 0.001);
        // 22.00 less 10% is 19.80.
        assertEquals(19.8, server.documents().get(0).get("Totale").getAsDouble(), 0.001);
        assertNull(server.lockOwner("4"));
        assertEquals(4, server.tableStatus("4"));  // pre-bill printed, the lines stay on the table
    }

    @Test
    public void receiptPaidInCash() {
        View payments = paymentDialog();
        ListView types = payments.findViewById(R.id.bd_dialog_choose_pagamenti_list);
        ((CheckBox) types.getChildAt(0).findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox)).setChecked(true);  // Contanti
        // Ticking cash fills its amount with the whole total, written with a decimal point.
        assertEquals("22.00", ((TextView) types.getChildAt(0).findViewById(R.id.bd_tipi_pagamenti_item_editprice_text)).getText().toString());
        JsonObject payment = paidAndLeft(payments);
        assertEquals("CON", payment.get("PaymentCode").getAsString());
        assertEquals(22.0, payment.get("PaymentUnitValue").getAsDouble(), 0.001);
    }

    @Test
    public void cashTypedWithADecimalComma() {
        View payments = paymentDialog();
        ListView types = payments.findViewById(R.id.bd_dialog_choose_pagamenti_list);
        ((CheckBox) types.getChildAt(0).findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox)).setChecked(true);  // Contanti
        ((TextView) types.getChildAt(0).findViewById(R.id.bd_tipi_pagamenti_item_editprice_text)).setText("22,00");
        JsonObject payment = paidAndLeft(payments);
        assertEquals(22.0, payment.get("PaymentUnitValue").getAsDouble(), 0.001);
    }

    @Test
    public void satispayPaidByTheCustomerThroughTheQrCode() throws Exception {
        View payments = paymentDialog();
        ((CheckBox) payments.findViewById(R.id.bd_dialog_satispay_checkbox)).setChecked(true);
        // Ticking Satispay and asking for a new request creates a payment, whose QR code appears
        // once the answer is read.
        payments.findViewById(R.id.bd_dialog_satispay_btn_newrequest).performClick();
        ImageView qr = payments.findViewById(R.id.bd_dialog_satispay_imageview_newrequest_qrcode);
        TestSupport.waitUntil("the QR code", () -> qr.getVisibility() == View.VISIBLE);
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Reads the bitmap's ARGB pixels, which ZXing decodes as a QR code to recover its text.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The payment id is the text after the last '/' in the decoded code.
        String id = code.substring(code.lastIndexOf('/') + 1);
        // The payment request asks for the full 22.00.
        assertEquals(22.0, server.received("/payments/satispay/createpayment").get(0).getAsJsonObject().get("PaymentAmount").getAsDouble(), 0.001);
        new URL(code).openStream().close();  // the customer pays
        // Asking for the payment status makes the app fetch it; the row's status is then read by
        // rendering row 0 through the adapter.
        payments.findViewById(R.id.bd_dialog_satispay_btn_getpayment).performClick();
        // the status the waiter sees on the payment's row once the app has read the answer (not the request reaching the server)
        ListView requests = payments.findViewById(R.id.bd_dialog_satispay_paymentsList);
        TestSupport.waitUntil("the payment accepted", () -> "ACCEPTED".equals(((TextView) requests.getAdapter().getView(0, null, requests)
                .findViewById(R.id.bd_satispaypayment_item_status)).getText().toString()));
        // Exactly one status request has reached the server by the time the row shows ACCEPTED.
        assertEquals(1, server.received("/payments/satispay/getpayment").size());
        JsonObject payment = paidAndLeft(payments);
        assertEquals("SAT", payment.get("PaymentCode").getAsString());
        // The receipt's payment carries the Satispay id prefixed with "Id: ".
        assertEquals("Id: " + id, payment.get("Payment_POS_TransactionReference").getAsString());
    }

    @Test
    public void posTerminalCharge() {
        // The POS name preference is written and committed before the payment dialog opens.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("posPaymentPosName", "POS Cassa").commit();
        View payments = paymentDialog();
        ((CheckBox) payments.findViewById(R.id.bd_dialog_scambioimportopos_checkbox)).setChecked(true);
        JsonObject payment = paidAndLeft(payments);
        // The terminal charge is requested on a path that ends with the amount, 22.0.
        JsonObject charge = server.received("/api/Ingenico17/Payment/22.0").get(0).getAsJsonObject();
        assertEquals("T0000001", charge.get("terminalId").getAsString());
        assertEquals("CC", payment.get("PaymentCode").getAsString());
        // The POS charge is recorded with code CC, POS type 2 and the terminal's ticket text.
        assertEquals(2, payment.get("Payment_POS_TypeID").getAsInt());
        assertTrue(payment.get("Payment_POS_Ticket").getAsString().startsWith("<Ticket Terminal=\"T0000001\""));
    }

    @Test
    public void withoutAPreBillDocumentTheConfirmedReceiptAsksThePaymentTypes() {
        // With confirmation asked before posting, OK on the receipt first shows a yes/no dialog.
        profile().addProperty("AskForConfirmationBeforeFiscalDocumentPosting", true);
        // Removing element 4 of the server's document list leaves no pre-bill document.
        server.data("fiscaldocuments").getAsJsonArray().remove(PRE_BILL);  // no document of type E
        View documents = documentDialog();
        choose(documents, RECEIPT);
        ((CheckBox) documents.findViewById(R.id.bd_dialog_mandatory_richiedi_tipopagamento)).setChecked(true);
        documents.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok).performClick();
        // Confirming the question leads to the payment types dialog, just as without confirmation.
        TestSupport.dialog(bill, "dialog_ask_send_fiscal_document").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View payments = TestSupport.fragment(bill, "CustomChoosePaymentTypesFragment").getView();
        assertEquals("Totale € 22,00", ((TextView) payments.findViewById(R.id.bd_fragment_text_totale)).getText().toString());
    }

    @Test
    public void cancellingTheDocumentReopensTheTable() {
        View documents = documentDialog();
        // Cancelling the chooser finishes the bill screen.
        documents.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_cancel).performClick();
        assertTrue(bill.isFinishing());
        // The activity result is handed to the dining room by hand through Robolectric's
        // `receiveResult`.
        shadowOf(room).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
        // The dining room answers the result by starting the order screen again for the same
        // table.
        TestSupport.waitUntil("the table opened again", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent again = shadowOf(room).getNextStartedActivity();
        assertEquals(MenuBillActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("4", again.getStringExtra("table_number"));
        // The reopened screen is told there are 2 order items, the lines sent when the chooser
        // opened.
        assertEquals(2, again.getIntExtra("nr_order_items", 0));
        // One lock for the first opening and one for the reopening; no document was issued.
        assertEquals(2, server.received("/tables/lock").size());
        assertTrue(server.documents().isEmpty());
    }

    /** The payment types open while the device turns: rebuilt with the same types and total, and the bill can be paid. */
    @Test
    public void thePaymentTypesKeepTheirTotalWhenTheDeviceTurns() {
        paymentDialog();
        // Recreating the activity rebuilds the payment fragment inside the new `bill`, which must
        // be used from here on.
        bill = billScreen.recreate().get();
        View payments = TestSupport.fragment(bill, "CustomChoosePaymentTypesFragment").getView();
        assertEquals("Totale € 22,00", ((TextView) payments.findViewById(R.id.bd_fragment_text_totale)).getText().toString());
        ListView types = payments.findViewById(R.id.bd_dialog_choose_pagamenti_list);
        ((CheckBox) types.getChildAt(0).findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox)).setChecked(true);  // Contanti
        assertEquals("CON", paidAndLeft(payments).get("PaymentCode").getAsString());
    }

    @Test
    public void aDiscountAboveTheTotalIsRefused() {
        openTableFour();
        add(bill, "Antipasti", "Bruschetta");
        shadowOf(bill).clickMenuItem(FISCAL_DOCUMENT);
        View documents = TestSupport.fragment(bill, "CustomChooseFiscalDocumentDialogFragment").getView();
        TestSupport.waitUntil("the total", () -> documents.findViewById(R.id.bd_fragment_text_totale).getVisibility() == View.VISIBLE);
        ((Spinner) documents.findViewById(R.id.bd_spinner_sconti_bill)).setSelection(2);  // Sconto 5 euro, on 4.50
        TestSupport.idle();
        choose(documents, RECEIPT);
        documents.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok).performClick();
        assertEquals(bill.getString(R.string.msg_synchro_ScontoMaggioreImporto_in_done), ShadowToast.getTextOfLatestToast());
        assertFalse(bill.isFinishing());
        // The refused document never posts, so only the pending line sent when the chooser opened
        // reached the server.
        assertEquals(1, server.received("/orders/post").size());  // only the pending line
        assertTrue(server.documents().isEmpty());
    }

    @Test
    public void chargeToAHotelRoom() {
        openTableFour();
        add(bill, "Antipasti", "Bruschetta");
        // The hotel-room action opens the room chooser, which lists checked-in rooms.
        actionIcon(bill, HOTEL_ROOM);
        View rooms = TestSupport.fragment(bill, "CustomChooseCameraContoTypesFragment").getView();
        ListView checkedIn = rooms.findViewById(R.id.bd_fragment_camere_listview);
        assertEquals(3, checkedIn.getAdapter().getCount());  // from the hotel server's getlistacamerecheckin
        checkedIn.performItemClick(checkedIn.getChildAt(0), 0, 0);  // room 101
        ListView guests = rooms.findViewById(R.id.bd_fragment_listview_conti);
        // Picking a room loads its guests in the background; the test waits until both are listed.
        TestSupport.waitUntil("the room's guests", () -> guests.getAdapter() != null && guests.getAdapter().getCount() == 2);
        // The second guest is the holder sent as `G002`, "Rossi Anna".
        guests.performItemClick(guests.getChildAt(1), 1, 1);
        rooms.findViewById(R.id.bd_fragment_btn_emetti).performClick();
        TestSupport.waitUntil("back to the dining room", bill::isFinishing);
        // Here the first order posted already carries the room charge, the holder and the
        // arrangement.
        JsonObject order = server.received("/orders/post").get(0).getAsJsonObject();
        assertTrue(order.get("HotelChargeable").getAsBoolean());
        assertEquals("101", order.get("ForcedRoomNumber").getAsString());
        assertEquals("G002", order.get("ForcedRoomHolderID").getAsString());
        assertEquals("Rossi Anna", order.get("ForcedRoomHolderDesc").getAsString());
        assertEquals("HB", order.get("HotelArrangement").getAsString());
        assertEquals(2, order.get("FiscalDocumentCode").getAsInt());  // the profile's in-room document
        assertTrue(server.documents().get(0).get("HotelChargeable").getAsBoolean());
        // The table's lock is released after the charge.
        assertNull(server.lockOwner("4"));
    }

    /** The room list open while the device turns: rebuilt under its title, it still charges the bill to the room. */
    @Test
    public void theRoomListIsRebuiltWhenTheDeviceTurns() {
        openTableFour();
        add(bill, "Antipasti", "Bruschetta");
        actionIcon(bill, HOTEL_ROOM);
        TestSupport.fragment(bill, "CustomChooseCameraContoTypesFragment");
        // Recreates the activity while the room chooser is open, then looks the fragment up again
        // in the new `bill`.
        bill = billScreen.recreate().get();
        DialogFragment dialog = TestSupport.fragment(bill, "CustomChooseCameraContoTypesFragment");
        // The rebuilt dialog keeps its title.
        assertEquals(bill.getString(R.string.msg_choose_fiscal_cameraconto_title), shadowOf(dialog.getDialog()).getTitle().toString());
        ListView checkedIn = dialog.getView().findViewById(R.id.bd_fragment_camere_listview);
        checkedIn.performItemClick(checkedIn.getChildAt(0), 0, 0);
        ListView guests = dialog.getView().findViewById(R.id.bd_fragment_listview_conti);
        TestSupport.waitUntil("the room's guests", () -> guests.getAdapter() != null && guests.getAdapter().getCount() == 2);
        guests.performItemClick(guests.getChildAt(1), 1, 1);
        dialog.getView().findViewById(R.id.bd_fragment_btn_emetti).performClick();
        TestSupport.waitUntil("back to the dining room", bill::isFinishing);
        // The rebuilt dialog still charges the bill to room 101.
        assertEquals("101", server.received("/orders/post").get(0).getAsJsonObject().get("ForcedRoomNumber").getAsString());
    }
}
