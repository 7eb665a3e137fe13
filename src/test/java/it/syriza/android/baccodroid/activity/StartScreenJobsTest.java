/*
 * Robolectric tests of the jobs started from MainActivity's start screen: the password-protected
 * settings, POS settings, waiter login, device log on and off, about, exit, exit-and-update, the
 * server version check, and a first start in demo mode. setUp sets two flags false in the profile
 * the test server hands out and writes a fixed ANDROID_ID, which the log-on, log-off and about
 * checks expect back. The helpers press buttons on the latest AlertDialog and drive the dialogs
 * the androidx preference screens open. Robolectric only records started activities, so tests peek
 * at or take those intents, launch the next screen with TestSupport.next, and return results
 * through receiveResult. Settings are read back through DevicePreferencies' static fields.
 */
package it.syriza.android.baccodroid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import kankan.wheel.widget.WheelView;

/** Jobs of the start screen run from MainActivity, and the first start in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenJobsTest extends AppTest {

    @Before
    public void setUp() {
        // Both flags are set before any app start in the tests reads the profile.
        profile().addProperty("EnableAutoUpdateTablesStatusRequest", false);
        profile().addProperty("AbilitaNotificheUDP", false);
        // the device id a device has (Robolectric's host has none)
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    private static String text(Activity a, int id) {
        // Reads the TextView's text as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String lastMessage() {
        // Reads the message of the last AlertDialog shown, so a dialog must already have been
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        // Clicks the button on the last AlertDialog, then idles so the work the click posts runs
        // before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.idle();
    }

    /** The dialog a preference opens on the settings screen, as the user taps the preference. */
    private static androidx.appcompat.app.AlertDialog open(PreferenceFragmentCompat f, String key) {
        // The preference is tapped as a user would, which makes the fragment show its dialog.
        Preference p = f.findPreference(key);
        p.performClick();
        TestSupport.idle();
        // The androidx preference library shows preference dialogs as a DialogFragment under this
        // tag in the fragment's parent manager.
        DialogFragment d = (DialogFragment) f.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (androidx.appcompat.app.AlertDialog) d.getDialog();
    }

    private static void type(PreferenceFragmentCompat f, String key, String value) {
        androidx.appcompat.app.AlertDialog d = open(f, key);
        ((EditText) d.findViewById(android.R.id.edit)).setText(value);
        // The positive button commits the typed value to the preference.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static void choose(PreferenceFragmentCompat f, String key, int position) {
        ListView list = open(f, key).getListView();
        // A list preference's dialog saves the choice on the item click alone, so no OK button is
        // pressed.
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.idle();
    }

    private static Intent pressStart(MainActivity main) {
        main.findViewById(R.id.bd_activity_main_btnStart).performClick();
        // Waits until the press has started something, and peeks so the intent stays for
        // TestSupport.next or getNextStartedActivity.
        TestSupport.waitUntil("Start", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).peekNextStartedActivity();
    }

    /** First start with demo off (a fresh install whose local tables SQLiteBaccoHelper creates), then demo on. */
    @Test
    public void startScreenShowsVersionAddressesAndDemoImage() {
        // The second argument turns demo mode off for this start.
        TestSupport.useServer(server, false);
        MainActivity main = TestSupport.startApp().get();
        assertEquals("BaccoDroid v 2.1.6 (44)", text(main, R.id.bd_activity_main_textViewAndroid));
        // Only the form is checked, because the device address depends on the host.
        assertTrue(text(main, R.id.bd_activity_main_textViewIpAddress).matches("Device IP=\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertEquals("Server IP=127.0.0.1", text(main, R.id.bd_activity_main_textViewServerIpAddress));
        // Outside demo mode neither the demo nor the debug image shows.
        assertEquals(View.GONE, main.findViewById(R.id.bd_activity_main_image_demo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bd_activity_main_image_debug).getVisibility());

        // A second start with demo on must show the demo image.
        TestSupport.useServer(server, true);
        MainActivity demo = TestSupport.startApp().get();
        assertEquals(View.VISIBLE, demo.findViewById(R.id.bd_activity_main_image_demo).getVisibility());
    }

    @Test
    public void settingsBehindThePasswordAreReadBackOnReturn() {
        MainActivity main = TestSupport.startApp().get();
        shadowOf(main).clickMenuItem(R.id.bd_menu_settings_main_activity);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("bacco");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Password errata", lastMessage());
        // After a wrong password only the message appears and no settings screen is started.
        assertNull(shadowOf(main).peekNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.bd_menu_settings_main_activity);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("<SETTINGS_PASSWORD>");
        press(DialogInterface.BUTTON_POSITIVE);
        // The request intent is kept so the result can be returned against it.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        SettingsActivity settings = TestSupport.next(main, SettingsActivity.class).get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.bd_fragment_activity_settings);
        type(f, "serverIPPref", "127.0.0.1");
        type(f, "jsonPortPref", String.valueOf(server.port()));
        // The tap switches demo off, as read back from DevicePreferencies at the end.
        f.<CheckBoxPreference>findPreference("demoPref").performClick();
        // Position 1 in the auto-sync list is read back as "B".
        choose(f, "syncroAutoPref", 1);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // Main is handed RESULT_CANCELED with no data, and still rereads the stored settings into
        // DevicePreferencies.
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("127.0.0.1", DevicePreferencies.ServerIP);
        assertEquals(server.port(), DevicePreferencies.JsonPort);
        assertFalse(DevicePreferencies.DemoMode);
        assertEquals("B", DevicePreferencies.SyncroAutoStart);
    }

    @Test
    public void posSettingsListTheSyncedTerminalsAndKeepTheChoice() {
        ActivityController<MainActivity> main = TestSupport.startAppOnServer(server);
        TestSupport.syncBehindLicence();
        shadowOf(main.get()).clickMenuItem(R.id.bd_menu_pos_settings_main_activity);
        PosSettingsActivity pos = TestSupport.next(main.get(), PosSettingsActivity.class).get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) pos.getSupportFragmentManager().findFragmentById(R.id.bd_fragment_activity_pos_settings);
        ListPreference name = f.findPreference("posPaymentPosName");
        // Besides the "---" entry, the list holds the two terminals the sync brought in.
        assertEquals("[---, POS Cassa, POS Sala]", Arrays.toString(name.getEntries()));
        // Position 2 is "POS Sala", which then shows as the summary.
        choose(f, "posPaymentPosName", 2);
        assertEquals("POS Sala", name.getSummary().toString());
        shadowOf(pos).clickMenuItem(android.R.id.home);
        assertTrue(pos.isFinishing());

        // Pausing and resuming main makes it read the POS choice again into DevicePreferencies.
        main.pause().resume();
        assertEquals("POS Sala", DevicePreferencies.PosPaymentPosName);
    }

    @Test
    public void waiterLoginChecksThePasswordAndReturnsTheWaiter() {
        MainActivity main = TestSupport.startAppOnServer(server).get();
        TestSupport.syncBehindLicence();
        Intent asked = pressStart(main);
        WaiterLoginActivity login = TestSupport.next(main, WaiterLoginActivity.class).get();
        WheelView wheel = login.findViewById(R.id.bd_activity_waiter_wheelView);
        List<String> shown = new ArrayList<>();
        // Each entry is made current in turn and its name read, which gives the order of the
        // waiters on the wheel.
        for (int i = 0; i < 3; i++) {
            wheel.setCurrentItem(i);
            shown.add(((TextView) wheel.findViewById(R.id.spinner_waiter_item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Mario", "Giulia", "Luca"), shown);

        // Position 1 is Giulia: 1111 is refused and 2222 accepted.
        wheel.setCurrentItem(1);
        EditText password = login.findViewById(R.id.bd_activity_waiter_editTextWaiterPassword);
        password.setText("1111");
        login.findViewById(R.id.bd_activity_waiter_buttonWaiterOK).performClick();
        assertEquals("Password errata", lastMessage());
        assertFalse(login.isFinishing());

        password.setText("2222");
        login.findViewById(R.id.bd_activity_waiter_buttonWaiterOK).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login result goes back to main as RESULT_OK with the login screen's intent, which
        // tells main the chosen waiter.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // The login intent is taken so the next pressStart sees only the intent started after
        // login.
        shadowOf(main).getNextStartedActivity();
        Intent service = pressStart(main);
        assertEquals(DiningRoomActivity.class.getName(), service.getComponent().getClassName());
        // Giulia, chosen at position 1, is passed to the dining room as waiter_code 2.
        assertEquals(2, service.getIntExtra("waiter_code", 0));
    }

    @Test
    public void enteringServiceLogsTheDeviceOnAndLeavingLogsItOff() {
        DiningRoomActivity room = TestSupport.openDiningRoom(server).get();
        // Opening the dining room posts /device/logOn, and its MAC field carries the ANDROID_ID
        // written in setUp.
        TestSupport.waitUntil("log on", () -> !server.received("/device/logOn").isEmpty());
        String mac = "9774d56d682e549c";
        assertEquals(mac, server.received("/device/logOn").get(0).getAsJsonObject().get("MAC").getAsString());

        shadowOf(room).clickMenuItem(android.R.id.home);
        // Home ends service; the log-off post has been made by the time the room is finishing.
        TestSupport.waitUntil("log off", room::isFinishing);
        assertEquals(mac, server.received("/device/logoff").get(0).getAsJsonObject().get("MAC").getAsString());
    }

    @Test
    public void aboutShowsTheDeviceId() {
        MainActivity main = TestSupport.startApp().get();
        shadowOf(main).clickMenuItem(R.id.bd_menu_about_main_activity);
        // The about message shows the ANDROID_ID written in setUp.
        assertEquals("MAC ADDRESS / DEVICE ID\n\n9774d56d682e549c", lastMessage());
    }

    @Test
    public void exitAndUpdateHandsTheDownloadedApkToTheInstaller() throws Exception {
        MainActivity main = TestSupport.startAppOnServer(server).get();
        shadowOf(main).clickMenuItem(R.id.bd_menu_exit_update_main_activity);
        // On the first try the storage permission is not granted, so the app requests it and asks
        // for the menu item to be tried again.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals("[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(request.requestedPermissions));
        assertEquals("Ripetere Esci e aggiorna", lastMessage());
        // Robolectric records a permission request as a started activity with this action, which
        // is taken off here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted and the result delivered by hand, as Robolectric does not call
        // back on its own.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(main).clickMenuItem(R.id.bd_menu_exit_update_main_activity);
        press(DialogInterface.BUTTON_POSITIVE);
        // The download runs in the background, so the test waits for the installer intent.
        TestSupport.waitUntil("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        // The APK goes to the installer as a content URI of the app's provider, with read access
        // granted through the flag.
        assertEquals("content", apk.getScheme());
        assertEquals("it.syriza.android.baccodroid.provider", apk.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file saved at the root of external storage must match, byte for byte, the APK the
        // test server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/BaccoDroid.apk")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "BaccoDroid.apk").toPath()));
    }

    @Test
    public void exitAsksYesOrNo() {
        MainActivity main = TestSupport.startApp().get();
        main.findViewById(R.id.bd_activity_main_btnExit).performClick();
        assertEquals("Uscire dall'applicazione?", lastMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // No ends the dialog without killing the process or finishing the activity.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.bd_activity_main_btnExit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Yes kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** WCF versions are compared part by part as two digits: 24.10.1.1 is newer than 24.05.21.01, 24.4.21.1 older. */
    @Test
    public void startRefusesAServerOlderThan24_05_21_01() {
        // The version is changed in the server's data in place, and each press of Start reads it
        // again.
        JsonObject wcf = server.data("version").getAsJsonObject().getAsJsonObject("WcfServiceVersion");
        // Minor 10 with Build 1 is newer than the minimum, so Start goes on to waiter login.
        wcf.addProperty("Minor", 10);
        wcf.addProperty("Build", 1);
        MainActivity main = TestSupport.startAppOnServer(server).get();
        assertEquals(WaiterLoginActivity.class.getName(), pressStart(main).getComponent().getClassName());
        // The login intent is taken so the refusal check below finds nothing started.
        shadowOf(main).getNextStartedActivity();

        // With Minor 4 the second part already compares below 05, so Build 21 does not matter and
        // Start is refused.
        wcf.addProperty("Minor", 4);
        wcf.addProperty("Build", 21);
        main.findViewById(R.id.bd_activity_main_btnStart).performClick();
        TestSupport.waitUntil("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("E' necessario aggiornare BaccoMobileServer", lastMessage());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // With the server stopped, Start shows a different message and again starts nothing.
        server.stop();
        main.findViewById(R.id.bd_activity_main_btnStart).performClick();
        TestSupport.waitUntil("no server", () -> lastMessage().equals("E' necessario avviare BaccoMobileServer sul PC"));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** The first start in demo mode fills the database the app reads, and the demo reaches the menu. */
    @Test
    public void firstDemoStartFillsTheDatabaseAndReachesTheMenu() {
        MainActivity main = TestSupport.startApp().get();
        // The demo data is read straight from the app's local database with its own adapter.
        BaccoDBAdapter db = new BaccoDBAdapter(main.getApplicationContext(), true);
        db.openForWrite();
        List<String> found = new ArrayList<>();
        for (Waiter w : db.queryAllWaiters(false, main)) found.add(w.getName());
        for (DiningRoom r : db.queryAllDiningRooms("", false, main, "")) found.add(r.getName());
        // The dining room with code 2 holds tables 21, 22 and 23.
        for (Table t : db.queryAllTablesByDiningRoom(2)) found.add(t.getNumber());
        // Products of group 1, sorted by code in ascending order.
        for (Product p : db.queryAllProductsByGroupCode(1, it.syriza.android.baccodroid.adapter.sqlite.SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_code_asc)) found.add(p.getDescription1());
        db.close();
        assertEquals("[Mario, Giulia, Luca, Sala, Terrazza, 21, 22, 23, Bruschetta, Tagliere di salumi]", found.toString());

        Intent asked = pressStart(main);
        WaiterLoginActivity login = TestSupport.next(main, WaiterLoginActivity.class).get();
        ((EditText) login.findViewById(R.id.bd_activity_waiter_editTextWaiterPassword)).setText("111");
        login.findViewById(R.id.bd_activity_waiter_buttonWaiterOK).performClick();
        // The login result is passed back unchecked, so the next Start goes into service.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        pressStart(main);
        DiningRoomActivity room = TestSupport.next(main, DiningRoomActivity.class).get();
        GridView grid = room.findViewById(R.id.bd_DiningRooms_gridViewTable);
        // The first table is selected by position with no view, then the open-table menu item
        // opens it.
        grid.performItemClick(null, 0, 0);
        shadowOf(room).clickMenuItem(DiningRoomActivity.ID_OPENTABLE);
        MenuBillActivity bill = TestSupport.next(room, MenuBillActivity.class).get();
        // Idling lets the product list fill before its rows are read.
        TestSupport.idle();
        List<String> listed = OrderScreen.rows(bill.findViewById(R.id.bd_fragment_menu_listview_products));
        // On failure the message shows the rows that were listed.
        assertTrue(listed.toString(), listed.contains("Bruschetta"));
    }
}
