/*
 * Checks that live table status reaches DiningRoomActivity's grid by three routes:
 * TableStatusService's timed poll, the menu's update item and a room change. It also checks how
 * each status maps to a cell colour. Orders and locks are posted as another device through
 * DiningRoomTestBase helpers. The test then waits until the target cell shows a total before it
 * reads the cell's number, total and colour. In the service test the service is run by hand: the
 * started intent is taken from the shadow application and delivered to the test's service
 * controller.
 */
package it.syriza.android.baccodroid.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.activity.DiningRoomActivity;
import it.syriza.android.baccodroid.activity.DiningRoomTestBase;
import it.syriza.android.baccodroid.adapter.TablesBaseAdapter;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;

/** Live table status in the dining-room grid, and the status colours it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TableStatusServiceTest extends DiningRoomTestBase {

    @Test
    public void serviceDeliversTableStatusToTheGrid() {
        // Turns off the request on room change, so status can reach the grid only through the
        // service's poll, whose timer is set to 1.
        profile().addProperty("EnableTablesStatusRequestOnDiningRoomChange", false);
        profile().addProperty("TimerAutoUpdateTablesStatusRequest", 1);
        DiningRoomActivity room = openDiningRoom();
        // the system's part: the service that ServiceManager started gets the intent the room sent
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TableStatusService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the recorded intent is delivered to the
        // service here.
        TestSupport.statusService.withIntent(started).startCommand(0, 1);
        // Table 10 gets 2 × 4.5 + 2 × 2.0 = 13.
        postFromAnotherDevice("10", line(101, "Bruschetta", 2, 4.5), line(900, "Coperto", 2, 2.0));

        // the room picked goes to the service (what=101); its polled answer comes back to the room's handler (what=1)
        room.getSupportActionBar().setSelectedNavigationItem(1);
        // Status arrives asynchronously, so the test waits for a non-empty total before reading
        // the cell.
        TestSupport.waitUntil("table status from the service", () -> !total(cell(room, 0)).isEmpty());
        View cell = cell(room, 0);
        assertEquals("10", number(cell));
        assertEquals(euro(13), total(cell));
        assertEquals(room.getColor(R.color.LightGreen), colour(cell));
        // The adapter's table entry holds the cover count, 2 here.
        assertEquals(2, ((TablesBaseAdapter) grid(room).getAdapter()).getContentTable(0).getCovers());
    }

    @Test
    public void updateTableStatusFromTheMenuAndOnRoomChange() {
        DiningRoomActivity room = openDiningRoom();
        postFromAnotherDevice("2", line(201, "Spaghetti alla carbonara", 1, 10.0));
        postFromAnotherDevice("11", line(402, "Vino rosso della casa", 1, 15.0));

        // The menu item asks for status on demand; in the first room cell 1 is table 2, at 10.
        shadowOf(room).clickMenuItem(MENU_UPDATE_TABLES_STATUS);
        TestSupport.waitUntil("status on demand", () -> !total(cell(room, 1)).isEmpty());
        assertEquals(euro(10), total(cell(room, 1)));

        // Switching to room 1 requests status again, and there cell 1 is table 11, at 15.
        room.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.waitUntil("status on room change", () -> !total(cell(room, 1)).isEmpty());
        assertEquals("11", number(cell(room, 1)));
        assertEquals(euro(15), total(cell(room, 1)));
    }

    @Test
    public void gridColoursFollowTheTableStatus() {
        postFromAnotherDevice("1", line(101, "Bruschetta", 2, 4.5));
        lockFromAnotherDevice("2");
        Order unpaid = order("3", line(201, "Spaghetti alla carbonara", 1, 10.0));
        unpaid.setFiscalDocumentCode(2);       // receipt without payment: deferred collection
        postFromAnotherDevice(unpaid);
        Order preBill = order("4", line(402, "Vino rosso della casa", 1, 15.0));
        preBill.setFiscalDocumentCode(5);      // pre-bill
        postFromAnotherDevice(preBill);
        DiningRoomActivity room = openDiningRoom();
        TestSupport.waitUntil("table status", () -> !total(cell(room, 3)).isEmpty());

        // Lines only: light green at 2 × 4.5 = 9. Lock only: red with no total. Fiscal document 2:
        // orange. Fiscal document 5: magenta.
        assertEquals(room.getColor(R.color.LightGreen), colour(cell(room, 0)));
        assertEquals(euro(9), total(cell(room, 0)));
        assertEquals(room.getColor(R.color.Red), colour(cell(room, 1)));
        assertEquals("", total(cell(room, 1)));
        assertEquals(room.getColor(R.color.Orange), colour(cell(room, 2)));
        assertEquals(euro(10), total(cell(room, 2)));
        assertEquals(room.getColor(R.color.Magenta), colour(cell(room, 3)));
        assertEquals(euro(15), total(cell(room, 3)));
    }

    private static OrderItem inSubAccount(int subAccount, OrderItem line) {
        // Sets the sub-account in place and returns the same line, so it can wrap line() inline.
        line.setContoSepID(subAccount);
        return line;
    }

    @Test
    public void subBillsOnlyWhenLinesStandInTwoSubAccounts() {
        // Table 10 has both lines in sub-account 1; table 11 has lines in sub-accounts 1 and 2.
        postFromAnotherDevice("10", inSubAccount(1, line(101, "Bruschetta", 2, 4.5)), inSubAccount(1, line(900, "Coperto", 2, 2.0)));
        postFromAnotherDevice("11", inSubAccount(1, line(101, "Bruschetta", 2, 4.5)), inSubAccount(2, line(402, "Vino rosso della casa", 1, 15.0)));
        DiningRoomActivity room = openDiningRoom();
        room.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.waitUntil("table status", () -> !total(cell(room, 1)).isEmpty());
        assertEquals(room.getColor(R.color.LightGreen), colour(cell(room, 0)));
        assertEquals(euro(13), total(cell(room, 0)));
        // Only the table with two sub-accounts turns cyan: 9 + 15 = 24.
        assertEquals(room.getColor(R.color.Cyan), colour(cell(room, 1)));
        assertEquals(euro(24), total(cell(room, 1)));
    }
}
