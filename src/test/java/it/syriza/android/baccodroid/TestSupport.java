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
        long end = System.currentTimeMillis() + 20000;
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
}
