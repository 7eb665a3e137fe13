package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.LockTableRequest;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.UnlockTableRequest;
import it.syriza.android.library.Device;

/** What the dining-room tests share: the stand-in, the room as a waiter reaches it, another device, the grid. */
public abstract class DiningRoomTestBase extends AppTest {

    /** The device's ANDROID_ID (the id the back office keys locks by); Robolectric's host has none of its own. */
    protected static final String DEVICE_ID = "a1b2c3d4e5f60718";
    protected static final Device OTHER = new Device("Palmare 2", "MAC-PALMARE-2", "127.0.0.1", null);
    protected static final int MENU_UPDATE_TABLES_STATUS = DiningRoomActivity.ID_UPDATE_TABLES_STATUS;

    private ActivityController<DiningRoomActivity> controller;

    @Before
    public void useDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    protected DiningRoomActivity openDiningRoom() {
        controller = TestSupport.openDiningRoom(server);
        TestSupport.idle();
        return controller.get();
    }

    /** The room as the system builds it again when the device turns, from its saved state. */
    protected DiningRoomActivity recreate() {
        controller.recreate();
        TestSupport.idle();
        return controller.get();
    }

    /** The room back in front after a screen it started has closed. */
    protected void resume() {
        controller.pause().resume();
    }

    protected static GridView grid(DiningRoomActivity room) {
        return room.findViewById(R.id.bd_DiningRooms_gridViewTable);
    }

    /** The grid cell the user sees for the table at that position. */
    protected static View cell(DiningRoomActivity room, int position) {
        return grid(room).getAdapter().getView(position, null, grid(room));
    }

    protected static String number(View cell) {
        return ((TextView) cell.findViewById(R.id.bd_grid_tables_number_textview)).getText().toString();
    }

    protected static String total(View cell) {
        return ((TextView) cell.findViewById(R.id.bd_grid_tables_total_textview)).getText().toString();
    }

    protected static int colour(View cell) {
        return ((ColorDrawable) cell.findViewById(R.id.bd_grid_tables_relativelayout).getBackground()).getColor();
    }

    protected static String euro(double value) {
        return new DecimalFormat("0.00").format(value) + " \u20ac";
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static OrderItem line(int code, String description, int quantity, double price) {
        return new OrderItem(2, quantity, code, description, price, 0);
    }

    protected static Order order(String table, OrderItem... items) {
        Order order = new Order(table, 1, "Mario", new ArrayList<>(Arrays.asList(items)));
        order.setPostingDevice(OTHER);
        return order;
    }

    /** Another device locks the table through the app's HttpPostManager. */
    protected HttpPostManager lockFromAnotherDevice(String table) {
        HttpPostManager http = new HttpPostManager("127.0.0.1", server.port(), 5, 10, TestSupport.app());
        LockTableRequest lock = new LockTableRequest();
        lock.setTableNumber(table);
        lock.setDevice(OTHER);
        http.postLockTable(lock);
        return http;
    }

    /** An order posted by another device: its own lock, the order and its unlock. */
    protected void postFromAnotherDevice(Order order) {
        HttpPostManager http = lockFromAnotherDevice(order.getTableNumber());
        http.postOrder(order);
        UnlockTableRequest unlock = new UnlockTableRequest();
        unlock.setTableNumber(order.getTableNumber());
        unlock.setDevice(OTHER);
        http.postUnlockTable(unlock);
    }

    protected void postFromAnotherDevice(String table, OrderItem... items) {
        postFromAnotherDevice(order(table, items));
    }

    /** The screen a room started for a result, launched with that intent (which stays for the result). */
    protected static <T extends Activity> T launched(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return TestSupport.launch(screen, intent).get();
    }

    /** The finished screen's result handed back to the room that started it, as the system does. */
    protected static void giveResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Waits until the room has started that screen for a result. */
    protected static void waitForScreen(Activity from, Class<? extends Activity> screen) {
        TestSupport.waitUntil(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
    }
}
