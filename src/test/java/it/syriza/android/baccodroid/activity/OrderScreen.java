package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backoffice.BackOfficeServer;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MenuListItem;
import it.syriza.android.baccodroid.dbclass.PocketBarList;
import it.syriza.android.baccodroid.post.OrderItem;

/** What the order-screen tests share: a table opened from the dining room, the rows of its lists as the waiter reads them,
 *  the Menu tab's groups and products, the action-mode items. */
final class OrderScreen {

    private OrderScreen() {}

    /** Demo mode (the bundled demo database): the table opens with no server. */
    static MenuBillActivity demoTable(String table) {
        return TestSupport.openTable(TestSupport.enterService(TestSupport.startApp().get()).get(), table).get();
    }

    /** Against the stand-in: data synced behind the licence check, the table locked and read from it. */
    static MenuBillActivity serverTable(BackOfficeServer server, String table) {
        server.data("profile").getAsJsonObject().addProperty("AbilitaNotificheUDP", false);
        return TestSupport.openTable(TestSupport.openDiningRoom(server).get(), table).get();
    }

    /** The stand-in's device profile for the sending, payment and split-bill jobs: no account cards (they hide the money
     *  bag and split bill), no PocketBar tab, no UDP listener. */
    static void profile(BackOfficeServer server) {
        JsonObject profile = server.data("profile").getAsJsonObject();
        profile.addProperty("AbilitaTessereConti", false);
        profile.addProperty("UtilizzaPocketBar", false);
        profile.addProperty("AbilitaNotificheUDP", false);
    }

    /** A user setting of the Settings screen. */
    static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean(key, value).commit();
    }

    static String row(Object o) {
        if (o instanceof Group) return ((Group) o).getDescription();
        if (o instanceof MenuListItem) return ((MenuListItem) o).getDescription1();
        if (o instanceof OrderItem) return ((OrderItem) o).getDescription();
        if (o instanceof PocketBarList) return ((PocketBarList) o).getDescr();
        return String.valueOf(o);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(row(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Taps the row that reads {@code text}. */
    static void tap(ListView list, String text) {
        int i = rows(list).indexOf(text);
        if (i < 0) throw new AssertionError(text + " not in " + rows(list));
        list.performItemClick(null, i, i);
        TestSupport.idle();
    }

    /** "Tutti i gruppi" on the PocketBar tab, then the group on the Menu tab. */
    static void groupOfAll(MenuBillActivity bill, String group) {
        tap(pocketBars(bill), "Tutti i gruppi");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), group);
    }

    /** Table 4 with a Bruschetta sent (printed) earlier, opened again from the dining room. */
    static MenuBillActivity printedBruschetta(BackOfficeServer server) {
        DiningRoomActivity room = TestSupport.openDiningRoom(server).get();
        MenuBillActivity bill = TestSupport.openTable(room, "4").get();
        tap(pocketBars(bill), "Tutti i gruppi");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Bruschetta");
        shadowOf(bill).clickMenuItem(2);  // send
        TestSupport.waitUntil("order sent", () -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(DiningRoomActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        bill = TestSupport.openTable(room, "4").get();
        assertTrue(line("Bruschetta").isPrinted());
        return bill;
    }

    /** Taps the group, then the product, on the Menu tab. */
    static void add(MenuBillActivity bill, String group, String product) {
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), group);
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), product);
    }

    /** The options icon, then the action-mode icon with that item id (6 split bill, 7 hotel room). */
    static void actionIcon(MenuBillActivity bill, int id) {
        shadowOf(bill).clickMenuItem(1);
        TestSupport.idle();
        bill.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_context_bar).findViewById(id).performClick();
        TestSupport.idle();
    }

    /** The options icon, then the action-mode overflow item with that text. */
    static void actionItem(MenuBillActivity bill, String text) {
        shadowOf(bill).clickMenuItem(1);
        TestSupport.idle();
        ViewGroup menu = (ViewGroup) ((ViewGroup) bill.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_context_bar)).getChildAt(1);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        TestSupport.idle();
        ListView items = (ListView) shadowOf((Application) TestSupport.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (String.valueOf(items.getAdapter().getItem(i)).equals(text)) items.performItemClick(items.getChildAt(i), i, i);
        TestSupport.idle();
    }

    /** The bill's lines as "qty x description" (notes rows as their text). */
    static List<String> bill() {
        List<String> lines = new ArrayList<>();
        for (OrderItem o : BillListFragment.getCurrentOrderItems()) lines.add(o.getType() == 2 ? o.getQty() + " x " + o.getDescription() : o.getDescription());
        return lines;
    }

    static OrderItem line(String description) {
        for (OrderItem o : BillListFragment.getCurrentOrderItems()) if (o.getDescription().equals(description)) return o;
        throw new AssertionError(description + " not in " + bill());
    }

    /** The view {@code id} of the tab (fragment) of the given class: the PocketBar and Bill tabs use the same list id. */
    static <T extends View> T inTab(MenuBillActivity bill, Class<?> tab, int id) {
        for (Fragment f : bill.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    static ListView pocketBars(MenuBillActivity bill) {
        return inTab(bill, PocketListFragment.class, R.id.bd_fragment_bill_list_bill);
    }

    static ListView billLines(MenuBillActivity bill) {
        return inTab(bill, BillListFragment.class, R.id.bd_fragment_bill_list_bill);
    }

    /** Taps the bill line that reads {@code description}; its position. */
    static int select(MenuBillActivity bill, String description) {
        int i = BillListFragment.getCurrentOrderItems().indexOf(line(description));
        billLines(bill).performItemClick(null, i, i);
        TestSupport.idle();
        return i;
    }

    /** Long-presses the bill line that reads {@code description} and chooses {@code action} in its menu. */
    static void longPress(MenuBillActivity bill, String description, String action) {
        ListView lines = billLines(bill);
        int i = select(bill, description);
        lines.getChildAt(i - lines.getFirstVisiblePosition()).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> actions = new ArrayList<>();
        for (int a = 0; a < menu.getAdapter().getCount(); a++) actions.add(String.valueOf(menu.getAdapter().getItem(a)));
        int a = actions.indexOf(action);
        if (a < 0) throw new AssertionError(action + " not in " + actions);
        menu.performItemClick(null, a, a);
        TestSupport.idle();
    }

    /** The screen the order screen started last, opened with the intent it sent (as a device hands it over). */
    static <T extends Activity> T screen(MenuBillActivity bill, Class<T> screen) {
        Intent request = shadowOf(bill).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return TestSupport.launch(screen, TestSupport.parcelled(request)).get();
    }

    /** Types the value into the screen's field, presses its OK button and hands its result back to the order screen. */
    static void answer(MenuBillActivity bill, Activity screen, int field, String value, int ok) {
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(ok).performClick();
        returnResult(bill, screen);
    }

    static void answer(MenuBillActivity bill, Class<? extends Activity> screen, int field, String value, int ok) {
        answer(bill, screen(bill, screen), field, value, ok);
    }

    /** The finished screen's result, delivered to the order screen as the system would. */
    static void returnResult(MenuBillActivity bill, Activity screen) {
        ShadowActivity finished = shadowOf(screen);
        assertTrue(screen.isFinishing());
        shadowOf(bill).receiveResult(screen.getIntent(), finished.getResultCode(),
                finished.getResultIntent() == null ? null : TestSupport.parcelled(finished.getResultIntent()));
        TestSupport.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
