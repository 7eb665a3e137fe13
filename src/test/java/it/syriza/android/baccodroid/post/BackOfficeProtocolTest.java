/*
 * Exercises the back office's rules for table locks, orders, totals, table status, transfers and
 * waiter sync through the app's HttpPostManager and SyncDBManager. Helpers build each request the
 * way the app's screens and tasks do, post it, assert that the RestResponse is ok, and parse the
 * body with Gson. The test server's own state (lock owner, stored lines) is then read back to
 * check the result. Two Device values come from the same application and differ only in the id and
 * model set before each read. Most tests lock a table first, because an order is accepted only
 * from the device that holds the table's lock.
 */
package it.syriza.android.baccodroid.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.sync.SyncDBManager;
import it.syriza.android.library.Device;
import it.syriza.android.library.RestResponse;

/** The stand-in back office's rules, reached through the app's own request code (HttpPostManager, SyncDBManager). */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeProtocolTest extends AppTest {

    /**
     * One Gson instance parses every response body.
     */
    private final Gson gson = new Gson();
    private HttpPostManager http;
    /**
     * Two devices, so tests can tell the lock holder from another device.
     */
    private Device a, b;

    @Before
    public void setUp() {
        http = new HttpPostManager("127.0.0.1", server.port(), 5, 10, TestSupport.app());
        // device() changes global settings, and a is read last, so after setUp those settings hold
        // tablet A's id and model.
        b = device("tablet-b", "Tablet B");
        a = device("tablet-a", "Tablet A");
    }

    /** This device as Device.GetDeviceInfo reads it, once its id and model are the given ones. */
    private static Device device(String id, String model) {
        // Device.GetDeviceInfo reads these values, so they must be set before it is called.
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        ShadowBuild.setModel(model);
        return Device.GetDeviceInfo(TestSupport.app());
    }

    private static String body(RestResponse r) {
        // Fails with the response's error message when the request did not succeed, so no test
        // parses the body of a failed request.
        assertEquals(r.getErrorMessage(), RestResponse.ResultEnum.ok, r.getResult());
        return r.getBody().toString();
    }

    /** As DiningRoomActivity's lock task asks it. */
    private LockTableResponse lock(String table, Device device) {
        LockTableRequest request = new LockTableRequest();
        request.setTableNumber(table);
        request.setDevice(device);
        // The parsed response carries the result code, the holder's description when the lock is
        // refused, and the table's highest line number.
        return gson.fromJson(body(http.postLockTable(request)), LockTableResponse.class);
    }

    private void unlock(String table, Device device) {
        UnlockTableRequest request = new UnlockTableRequest();
        request.setTableNumber(table);
        request.setDevice(device);
        // UnlockTableAsyncTask reads a bare number
        assertEquals(UnlockTableResponse.OK, Integer.parseInt(body(http.postUnlockTable(request))));
    }

    /** An order as MenuBillActivity builds and SendOrderAsyncTask posts it. */
    private Order order(String table, Device device, OrderItem... items) {
        // The items are copied into a new list; every call gets a new random OrdineID, so two
        // calls make two distinct orders.
        Order order = new Order(table, 1, "", new ArrayList<>(Arrays.asList(items)));
        order.setPrintTheOrder(true);
        order.setDateTime(new Date());
        order.setPostingDevice(device);
        order.setOrdineID(UUID.randomUUID().toString());
        return order;
    }

    private SendOrderResponse post(Order order) {
        return gson.fromJson(body(http.postOrder(order)), SendOrderResponse.class);
    }

    /** Lines as BillListFragment adds them: type 2, quantity, product code, description, price, group. */
    private static OrderItem carbonara(int qty) {
        // 10.0 each, so two carbonara plus one bruschetta at 4.5 come to 24.5 in the totals test.
        return new OrderItem(2, qty, 201, "Spaghetti alla carbonara", 10.0, 2);
    }

    private static OrderItem bruschetta() {
        return new OrderItem(2, 1, 101, "Bruschetta", 4.5, 1);
    }

    @Test
    public void lockedTableIsRefusedToAnotherDeviceWithTheHoldersName() {
        assertEquals(LockTableResponse.OK, lock("1", a).getResult());
        LockTableResponse refused = lock("1", b);
        assertEquals(LockTableResponse.KO_TABLE_ALREADY_IN_USE, refused.getResult());
        // A refusal names the holder by its model string.
        assertEquals("Tablet A", refused.getDescriptionTermUsingTheTable());
        // The holder can lock again, and ownership stays with A's MAC.
        assertEquals(LockTableResponse.OK, lock("1", a).getResult());
        assertEquals(a.getMAC(), server.lockOwner("1"));
    }

    @Test
    public void onlyTheHolderUnlocks() {
        lock("1", a);
        // B's unlock still returns OK (the helper asserts that), yet the lock stays with A.
        unlock("1", b);
        assertEquals(a.getMAC(), server.lockOwner("1"));
        unlock("1", a);
        assertNull(server.lockOwner("1"));
        // Once A has unlocked, B can take the table.
        assertEquals(LockTableResponse.OK, lock("1", b).getResult());
    }

    @Test
    public void newLinesGetTheNextNumbers() {
        lock("2", a);
        SendOrderResponse sent = post(order("2", a, carbonara(2), bruschetta()));
        assertEquals(SendOrderResponse.OK, sent.getResult());
        // The two new lines are numbered 1 and 2 in posting order, and MaxNumVoce reports the
        // highest number.
        assertEquals(2, sent.getMaxNumVoce());
        assertEquals(1, sent.getOrderItems().get(0).getLockID());
        assertEquals(2, sent.getOrderItems().get(1).getLockID());
        // GetMaxNumVoceTableAsyncTask reads the bare number; a new lock carries it too
        GetMaxNumVoceTableRequest request = new GetMaxNumVoceTableRequest();
        request.setTableNumber("2");
        request.setDevice(a);
        assertEquals(2, Integer.parseInt(body(http.postGetMaxNumVoceTable(request))));
        assertEquals(2, lock("2", a).getMaxNumVoce());
    }

    @Test
    public void resentOrderIsStoredOnce() {
        lock("2", a);
        Order order = order("2", a, carbonara(1));
        post(order);
        // a resend after a lost answer keeps the same OrdineID (UUID_spedizione)
        SendOrderResponse again = post(order);
        // The resend still answers OK, the maximum stays at 1, and the server holds one line, not
        // two.
        assertEquals(SendOrderResponse.OK, again.getResult());
        assertEquals(1, again.getMaxNumVoce());
        assertEquals(1, server.lines("2").size());
    }

    @Test
    public void changedLineIsUpdatedAndQuantityZeroRemovesIt() {
        lock("2", a);
        List<OrderItem> stored = post(order("2", a, carbonara(1), bruschetta())).getOrderItems();
        // The returned lines carry their LockIDs, so posting them again updates the stored rows:
        // quantity 3 replaces 1, and quantity 0 deletes the bruschetta.
        stored.get(0).setQty(3);
        stored.get(1).setQty(0);
        assertEquals(SendOrderResponse.OK, post(order("2", a, stored.get(0), stored.get(1))).getResult());
        assertEquals(1, server.lines("2").size());
        assertEquals(3, server.lines("2").get(0).get("Quantity").getAsInt());
        assertEquals(1, server.lines("2").get(0).get("LockID").getAsInt());
    }

    @Test
    public void orderNeedsThePostingDevicesLock() {
        // With no lock the order is refused; with A's lock, B's order is refused; in both cases no
        // line is stored.
        assertEquals(SendOrderResponse.KO_TABLE_NOT_IN_LOCK_STATE, post(order("3", a, carbonara(1))).getResult());
        lock("3", a);
        assertEquals(SendOrderResponse.KO_TABLE_IN_LOCK_STATE_BY_ANOTHER_DEVICE, post(order("3", b, carbonara(1))).getResult());
        assertEquals(0, server.lines("3").size());
    }

    @Test
    public void totalIsComputedFromTheLinesWithTheAskedDiscount() {
        lock("2", a);
        post(order("2", a, carbonara(2), bruschetta()));
        GetTotaleContoRequest request = new GetTotaleContoRequest();
        request.setTableNumber("2");
        request.setDevice(a);
        // 2 × 10.0 + 4.5 = 24.5 with no discount.
        assertEquals(24.5, total(request), 0.001);
        request.setDocumentExtensionFlag(true);
        request.setDiscountCode(1);
        request.setDiscountPerc(10);
        // Cause 1 at 10 percent is taken off: 24.5 − 2.45 = 22.05.
        assertEquals(22.05, total(request), 0.001);
        // cause 2 is a surcharge ("M"): the value is added
        request.setDiscountCode(2);
        // The percentage is reset to 0 so that only the value counts: 24.5 + 3 = 27.5.
        request.setDiscountPerc(0);
        request.setDiscountVal(3);
        assertEquals(27.5, total(request), 0.001);
    }

    private double total(GetTotaleContoRequest request) {
        return gson.fromJson(body(http.postGetTotaleConto(request)), GetTotaleContoResponse.class).getTotaleConto();
    }

    @Test
    public void tableStatusFollowsLocksAndLines() {
        lock("1", a);
        post(order("1", a, carbonara(2)));
        // Locked with lines gives status 2; after the unlock it is 1, with total 2 × 10.0 = 20; a
        // table with neither lock nor lines is 0.
        assertEquals(2, status("1").getStatus());
        unlock("1", a);
        Table table = status("1");
        assertEquals(1, table.getStatus());
        assertEquals(20.0, table.getTotal(), 0.001);
        assertEquals(0, status("2").getStatus());
    }

    /** The room's grid as DiningRoomActivity's TableStatusAsyncTask reads it. */
    private Table status(String number) {
        // The whole grid of room 1 is fetched and then searched by table number.
        TableStatusRequest request = new TableStatusRequest();
        request.setDiningRoomCode(1);
        List<Table> tables = gson.fromJson(body(http.getTablesStatus(request)), new TypeToken<List<Table>>() {}.getType());
        for (Table t : tables) if (t.getNumber().equals(number)) return t;
        // Fails when the number is not in room 1's grid, rather than returning null.
        throw new AssertionError("no table " + number);
    }

    @Test
    public void transferMovesTheLinesOrGivesItsResultCode() {
        lock("1", a);
        post(order("1", a, carbonara(1), bruschetta()));
        // The checks run in order: a missing source, then a missing destination, then a
        // destination locked by B; after B unlocks, both lines move from 1 to 2.
        assertEquals(TableTrasfResponse.ko_tavolo_sorgente_inesistente, transfer("99", "2"));
        assertEquals(TableTrasfResponse.ko_tavolo_destinazione_inesistente, transfer("1", "99"));
        lock("2", b);
        assertEquals(TableTrasfResponse.ko_tavolo_destinazione_locked, transfer("1", "2"));
        unlock("2", b);
        assertEquals(TableTrasfResponse.ok, transfer("1", "2"));
        assertEquals(0, server.lines("1").size());
        assertEquals(2, server.lines("2").size());
    }

    /** As CustomTrasfTavoloDialogFragment asks it, for waiter 1. */
    private int transfer(String from, String to) {
        TableTrasfRequest request = new TableTrasfRequest();
        request.setDevice(a);
        request.setSourceTableNumber(from);
        request.setDestTableNumber(to);
        request.setCodCam(1);
        return gson.fromJson(body(http.postTrasfTable(request)), TableTrasfResponse.class).getResult();
    }

    @Test
    public void waitersFilterLimitsTheSyncedWaiters() throws Exception {
        BaccoDBAdapter.createDataBase(TestSupport.app());  // the local database, as MainActivity's first (demo) start builds it
        // The same server port is given for both of the manager's ports.
        SyncDBManager sync = new SyncDBManager("127.0.0.1", server.port(), server.port(), 5, 10, TestSupport.app());
        // The filter "1,3" keeps waiters 1 and 3 only; the sync reports success.
        assertEquals(true, sync.syncWaiters_UpdateDB("1,3").getResSync());
        BaccoDBAdapter db = new BaccoDBAdapter(TestSupport.app(), false);
        db.openForRead();
        List<Waiter> waiters = db.queryAllWaiters(false, TestSupport.app());
        db.close();
        // Only the two filtered waiters are stored, in code order, with the password the server
        // sent.
        assertEquals(2, waiters.size());
        assertEquals(1, waiters.get(0).getCode());
        assertEquals("1111", waiters.get(0).getPassword());
        assertEquals(3, waiters.get(1).getCode());
    }
}
