package it.syriza.android.baccodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;
import it.syriza.android.baccodroid.activity.MainActivity;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.sync.SyncDBManager;
import it.syriza.android.library.Device;

/** What the tests share: the app pointed at the stand-in server on 127.0.0.1, launching screens, waiting for work. */
public final class TestSupport {

    private TestSupport() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the app's own settings as a user would on the Settings screen: the server on this machine, demo on or off. */
    public static void useServer(BackOfficeServer server, boolean demo) {
        // the device id (ANDROID_ID) a device always has and Robolectric leaves empty: the server keys locks on it
        if (android.provider.Settings.Secure.getString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a17e0c0ffee0001");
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
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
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
        return Robolectric.buildActivity(expected, intent).setup();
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
        it.syriza.android.baccodroid.adapter.BaccoDBAdapter db = new it.syriza.android.baccodroid.adapter.BaccoDBAdapter(context, false);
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
     * check, waiter 1 logged in (WaiterLoginActivity's result to MainActivity), then Start → DiningRoomActivity.
     * Destroy it when the test ends: its blocked-printer listener holds UDP port 11002 until onDestroy.
     */
    public static ActivityController<it.syriza.android.baccodroid.activity.DiningRoomActivity> openDiningRoom(BackOfficeServer server) {
        MainActivity main = startAppOnServer(server).get();
        syncBehindLicence();
        main.findViewById(it.syriza.android.baccodroid.R.id.bd_activity_main_btnStart).performClick();
        waitUntil("waiter login", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("waiter_code", 1));
        shadowOf(main).getNextStartedActivity();
        main.findViewById(it.syriza.android.baccodroid.R.id.bd_activity_main_btnStart).performClick();
        waitUntil("dining room", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric creates no service for bindService and connects with a null binder: hand it the real
        // TableStatusService the room binds to through ServiceManager (tests start it with the intent the room sent).
        statusService = Robolectric.buildService(it.syriza.android.baccodroid.service.TableStatusService.class).create();
        shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(),
                it.syriza.android.baccodroid.service.TableStatusService.class), statusService.get().onBind(null));
        return next(main, it.syriza.android.baccodroid.activity.DiningRoomActivity.class);
    }

    /** The TableStatusService that the last dining room opened by openDiningRoom binds to. */
    public static org.robolectric.android.controller.ServiceController<it.syriza.android.baccodroid.service.TableStatusService> statusService;

    /** From the start screen: Start, waiter 1 logged in (WaiterLoginActivity's result), Start again → DiningRoomActivity. */
    public static ActivityController<it.syriza.android.baccodroid.activity.DiningRoomActivity> enterService(MainActivity main) {
        main.findViewById(it.syriza.android.baccodroid.R.id.bd_activity_main_btnStart).performClick();
        waitUntil("waiter login", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("waiter_code", 1));
        main.findViewById(it.syriza.android.baccodroid.R.id.bd_activity_main_btnStart).performClick();
        waitUntil("dining room", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, it.syriza.android.baccodroid.activity.DiningRoomActivity.class);
    }

    /** A table opened as the waiter opens it: tapped in the dining room's grid, then the open (✓) action; its MenuBillActivity. */
    public static ActivityController<it.syriza.android.baccodroid.activity.MenuBillActivity> openTable(
            it.syriza.android.baccodroid.activity.DiningRoomActivity room, String tableNumber) {
        android.widget.GridView grid = room.findViewById(it.syriza.android.baccodroid.R.id.bd_DiningRooms_gridViewTable);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((it.syriza.android.baccodroid.dbclass.Table) grid.getAdapter().getItem(i)).getNumber().equals(tableNumber)) {
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(room).clickMenuItem(1);  // DiningRoomActivity.ID_OPENTABLE
        waitUntil("table " + tableNumber + " opened", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(it.syriza.android.baccodroid.activity.MenuBillActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(it.syriza.android.baccodroid.activity.MenuBillActivity.class, parcelled(intent)).setup();
    }

    /** The intent as the started activity gets it on a device, where it crosses to the system in a parcel: its extras are copies. */
    public static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
