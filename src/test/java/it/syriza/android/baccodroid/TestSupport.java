package it.syriza.android.baccodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;
import it.syriza.android.baccodroid.activity.DiningRoomActivity;
import it.syriza.android.baccodroid.activity.MainActivity;
import it.syriza.android.baccodroid.activity.MenuBillActivity;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.service.TableStatusService;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.sync.SyncDBManager;
import it.syriza.android.library.Device;

/** What the tests share: the app pointed at the stand-in server on 127.0.0.1, launching screens, waiting for work. */
public final class TestSupport {

    private TestSupport() {}

    /** The screens the test opened through launch, which closeAll destroys. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The TableStatusService that the last dining room opened by enterService binds to. */
    public static ServiceController<TableStatusService> statusService;

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the app's own settings as a user would on the Settings screen: the server on this machine, demo on or off. */
    public static void useServer(BackOfficeServer server, boolean demo) {
        // the device id (ANDROID_ID) a device always has and Robolectric leaves empty: the server keys locks on it
        if (Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e0c0ffee0001");
        }
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("serverIPPref", "127.0.0.1")
                .putInt("jsonPortPref", server.port())
                .putInt("connTimeoutPref", 5)
                .putInt("readTimeoutPref", 10)
                .putBoolean("demoPref", demo)
                .commit();
    }

    /** Launches MainActivity as the launcher intent does. */
    public static ActivityController<MainActivity> startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app().getPackageName(), MainActivity.class.getName());
        return launch(MainActivity.class, launcher);
    }

    /** The screen started with that intent, as the system starts it; closeAll destroys it when the test ends. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Destroys what the test opened, newest first, as the system does when the app goes: the dining room unbinds its
     * status service and closes its blocked-printer listener (UDP port 11002); then the status service itself.
     */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).close();
        opened.clear();
        if (statusService != null) statusService.destroy();
        statusService = null;
    }

    /** The first start (demo mode, which builds the local database), then the server settings with demo off. */
    public static ActivityController<MainActivity> startAppOnServer(BackOfficeServer server) {
        startApp().pause().stop().destroy();
        useServer(server, false);
        return startApp();
    }

    /** Runs the main looper until the condition holds, while background tasks (AsyncTask, threads) do their work. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that {@code from} started last, launched with the intent it sent. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /** The dialog fragment shown under that tag, once it is shown. */
    public static <T extends DialogFragment> T fragment(FragmentActivity activity, String tag) {
        waitUntil(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The alert of the dialog fragment shown under that tag. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        return (AlertDialog) fragment(activity, tag).getDialog();
    }

    /**
     * The synchronisation steps behind the licence check, as SynchroAsyncActivity's task runs them once the licence
     * server has said yes. The stand-in licence server always refuses, so tests of the sync's own steps start here.
     */
    public static void syncBehindLicence() {
        Context context = app();
        Device device = Device.GetDeviceInfo(context);
        SyncDBManager sync = new SyncDBManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
                DevicePreferencies.StreamPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, context);
        assertTrue(GlobalSupport.checkBaccoMobileServerVersionCompatibility(sync.getServerVersion().getBaccoMobileServerVersion()));
        SyncDBManager.SyncRet profile = sync.getDeviceProfileSettings(device.getMAC());
        assertTrue(profile.getResSync());
        BaccoDBAdapter db = new BaccoDBAdapter(context, false);
        db.openForWrite();
        db.clearDeviceProfileSettings();
        db.insertDeviceProfileSettings((DeviceProfileSettings) profile.getSyncList().get(0));
        db.close();
        GlobalSupport.gDeviceProfileSettings = DeviceProfileSettings.readDeviceProfileSettinsFromDatabase(context);
        DeviceProfileSettings settings = GlobalSupport.gDeviceProfileSettings;
        assertTrue(sync.syncFiscalDocuments_UpdateDB().getResSync());
        sync.syncConfigurazioniPrinter_UpdateDB();
        sync.syncListPrinter_UpdateDB();
        sync.syncWaiters_UpdateDB(settings.getWaitersFilter());
        sync.syncDiningRooms_UpdateDB();
        sync.syncTables_UpdateDB();
        sync.syncPreparationNotes_UpdateDB();
        String macroGroups = settings.getMacroGroupsExclusionCodeList();
        sync.syncProductsWithoutGroup_UpdateDB(macroGroups, settings.getSubMenuCode(), true);
        SyncDBManager.SyncRet groups = sync.syncGroups_UpdateDB(macroGroups, settings.getSubMenuCode());
        assertTrue(groups.getResSync());
        for (Group group : (List<Group>) (List) groups.getSyncList()) {
            assertTrue(sync.syncProducts_UpdateDB(group.getCode(), macroGroups, settings.getSubMenuCode(), true,
                    group.getPocketPage(), group.getPagina()).getResSync());
        }
        sync.syncVariations_UpdateDB();
        sync.syncProductVariations_UpdateDB();
        sync.syncGroupVariations_UpdateDB();
        sync.syncMacroGroup_UpdateDB();
        sync.syncMacroGroupDetail_UpdateDB();
        sync.syncCausScontiMaggiorazioni_UpdateDB();
        sync.syncPercentualiScontiServizi_UpdateDB();
        sync.syncTipoServizio_UpdateDB();
        sync.syncMessaggiAlTavolo_UpdateDB();
        sync.syncDefChargeLists_UpdateDB();
        sync.syncChargeLists_UpdateDB();
        sync.syncDefScheduledChargeLists_UpdateDB();
        sync.syncScheduledChargeLists_UpdateDB();
        sync.syncSubArticoli_UpdateDB();
        sync.syncGruppiSceltaSubArticoli_UpdateDB();
        if (settings.isUtilizzaPocketBar()) {
            sync.syncPocketBar_UpdateDB();
            sync.syncPocketBarDetail_UpdateDB();
        }
        if (settings.getPaymentTypesModality() > 0) {
            sync.syncTipoPagamenti_UpdateDB(device.getMAC());
            sync.syncPosConfig_UpdateDB();
        }
    }

    /**
     * The dining room as a waiter reaches it: the app on the stand-in (demo off), its data synced behind the licence
     * check, then enterService.
     */
    public static ActivityController<DiningRoomActivity> openDiningRoom(BackOfficeServer server) {
        MainActivity main = startAppOnServer(server).get();
        syncBehindLicence();
        return enterService(main);
    }

    /** From the start screen: Start, waiter 1 logged in (WaiterLoginActivity's result), Start again → DiningRoomActivity. */
    public static ActivityController<DiningRoomActivity> enterService(MainActivity main) {
        main.findViewById(R.id.bd_activity_main_btnStart).performClick();
        waitUntil("waiter login", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("waiter_code", 1));
        main.findViewById(R.id.bd_activity_main_btnStart).performClick();
        waitUntil("dining room", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric creates no service for bindService and connects with a null binder: hand it the real
        // TableStatusService the room binds to through ServiceManager (tests start it with the intent the room sent).
        statusService = Robolectric.buildService(TableStatusService.class).create();
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TableStatusService.class),
                statusService.get().onBind(null));
        return next(main, DiningRoomActivity.class);
    }

    /** A table opened as the waiter opens it: tapped in the dining room's grid, then the open (✓) action; its MenuBillActivity. */
    public static ActivityController<MenuBillActivity> openTable(DiningRoomActivity room, String tableNumber) {
        GridView grid = room.findViewById(R.id.bd_DiningRooms_gridViewTable);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Table) grid.getAdapter().getItem(i)).getNumber().equals(tableNumber)) {
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(room).clickMenuItem(1);  // DiningRoomActivity.ID_OPENTABLE
        waitUntil("table " + tableNumber + " opened", () -> shadowOf(room).peekNextStartedActivity() != null);
        return next(room, MenuBillActivity.class);
    }

    /** The intent as the started activity gets it on a device, where it crosses to the system in a parcel: its extras are copies. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
