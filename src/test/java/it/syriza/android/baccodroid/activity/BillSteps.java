package it.syriza.android.baccodroid.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backoffice.BackOfficeServer;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MenuListItem;

/** What the sending, payment and split-bill tests share: the device profile, the Menu tab rows and action-mode items. */
final class BillSteps {

    private BillSteps() {}

    /** The stand-in's device profile for these jobs: no account cards (they hide the money bag and split bill), no PocketBar tab, no UDP listener. */
    static void profile(BackOfficeServer server) {
        JsonObject profile = server.data("profile").getAsJsonObject();
        profile.addProperty("AbilitaTessereConti", false);
        profile.addProperty("UtilizzaPocketBar", false);
        profile.addProperty("AbilitaNotificheUDP", false);
    }

    /** Taps the group, then the product, on the Menu tab. */
    static void add(MenuBillActivity bill, String group, String product) {
        View menu = bill.getSupportFragmentManager().findFragmentByTag(bill.getTagFragmentMenu()).getView();
        tap(menu.findViewById(R.id.bd_fragment_menu_listview_groups), group);
        tap(menu.findViewById(R.id.bd_fragment_menu_listview_products), product);
    }

    /** Taps the row that reads that text (a group's description, a product's first description). */
    static void tap(ListView list, String text) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            rows.add(o instanceof Group ? ((Group) o).getDescription() : o instanceof MenuListItem ? ((MenuListItem) o).getDescription1() : String.valueOf(o));
            if (rows.get(i).equals(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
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
        ListView items = (ListView) shadowOf((android.app.Application) TestSupport.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (String.valueOf(items.getAdapter().getItem(i)).equals(text)) items.performItemClick(items.getChildAt(i), i, i);
        TestSupport.idle();
    }

    /** The dialog fragment shown under that tag, once it is shown. */
    static <T extends DialogFragment> T fragment(FragmentActivity activity, String tag) {
        TestSupport.waitUntil(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The alert of the dialog fragment shown under that tag. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        return (AlertDialog) fragment(activity, tag).getDialog();
    }
}
