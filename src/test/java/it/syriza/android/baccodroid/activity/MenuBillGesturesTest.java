/*
 * Drives a demo table's order screen through raw touches and direct list operations, then checks
 * what the menu and the bill hold afterwards. The touch helper builds a single MotionEvent at the
 * middle of a view's width, so only the y value picks the target. The line helper reads a bill row
 * back as an OrderItem. billWithTwoNotes builds one fixed four-row bill that both drag and swipe
 * tests start from, so their row indexes always refer to the same layout.
 */
package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.GlobalSupport;

/** The order screen's touch rules: the alphabet bar of the menu, dragging and swiping bill lines (demo mode). */
@RunWith(RobolectricTestRunner.class)
public class MenuBillGesturesTest extends AppTest {

    /**
     * Down and event time are both now and the meta state is 0, so the bar receives a plain touch
     * at (width / 2, y).
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /**
     * Note rows are OrderItems too, which is why the tests can read a note's code from the row
     * that holds it.
     */
    private static OrderItem line(ListView bill, int position) {
        return (OrderItem) bill.getItemAtPosition(position);
    }

    @Test
    public void touchingALetterKeepsTheProductsStartingWithIt() {
        MainActivity main = TestSupport.startApp().get();
        // Set before the table is opened, so the flag is already in place when the order screen is
        // created.
        GlobalSupport.gDeviceProfileSettings.setShowQuickSearchKeyboard(true);  // the profile's quick search bar
        MenuBillActivity activity = TestSupport.openTable(TestSupport.enterService(main).get(), "1").get();  // table 1, demo mode
        ListView products = activity.findViewById(R.id.bd_fragment_menu_listview_products);
        assertEquals(3, products.getCount());  // group 1: Bruschetta, Tagliere di salumi and a variation
        View bar = activity.findViewById(R.id.bd_fragment_menu_alphabetindexbar);
        // The bar is split into 26 equal cells and "T" is index 19, so 19.5 cells is the middle of
        // that cell; with a height of 520 px, y is 390.
        float t = bar.getHeight() * 19.5f / 26;  // the cell of "T"
        touch(bar, MotionEvent.ACTION_DOWN, t);
        touch(bar, MotionEvent.ACTION_UP, t);
        // Lets queued main-thread work finish before the product count is read.
        TestSupport.idle();
        // Of the three rows in group 1, only one starts with "T".
        assertEquals(1, products.getCount());
        assertTrue(products.getItemAtPosition(0).toString().endsWith("Tagliere di salumi"));
    }

    /** Bruschetta under the default note, then note "Segue" chosen in the action bar and Tagliere under it. */
    private static DragSortListView billWithTwoNotes(MenuBillActivity activity) {
        ListView products = activity.findViewById(R.id.bd_fragment_menu_listview_products);
        // A null view is enough because only the position (0, Bruschetta) and id are passed on.
        products.performItemClick(null, 0, 0);
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        TestSupport.idle();
        products.performItemClick(null, 1, 0);
        TestSupport.idle();
        DragSortListView bill = activity.findViewById(R.id.bd_fragment_bill_list_bill);
        // Rows are: 0 default note, 1 Bruschetta, 2 "Segue", 3 Tagliere di salumi.
        assertEquals(4, bill.getCount());
        return bill;
    }

    @Test
    public void lineDroppedUnderAnotherNoteTakesThatNote() {
        MenuBillActivity activity = OrderScreen.demoTable("1");
        DragSortListView bill = billWithTwoNotes(activity);
        // The code of the "Segue" note row, which Bruschetta should take once it is dropped below
        // that note.
        int segue = line(bill, 2).getCode();
        // the drag ends as the list's drop: Bruschetta from row 1 to the last row
        bill.moveItem(1, 3);
        TestSupport.idle();
        assertEquals("Bruschetta", line(bill, 3).getDescription());
        assertEquals(segue, line(bill, 3).getPreparationNoteCode());
        assertEquals("Tagliere di salumi", line(bill, 2).getDescription());
    }

    @Test
    public void swipedNoteGoesAndItsLinesTakeTheNoteAbove() {
        MenuBillActivity activity = OrderScreen.demoTable("1");
        DragSortListView bill = billWithTwoNotes(activity);
        int first = line(bill, 0).getCode();
        // Removing row 2 (the "Segue" note) acts as the swipe; idling the looper for a second lets
        // delayed main-thread tasks run before the rows are counted.
        bill.removeItem(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // What is left is the default note, Bruschetta and Tagliere, so Tagliere now sits under
        // the note at row 0.
        assertEquals(3, bill.getCount());
        assertEquals("Tagliere di salumi", line(bill, 2).getDescription());
        assertEquals(first, line(bill, 2).getPreparationNoteCode());
    }
}
