/*
 * Checks synchronisation started from the main screen's sync menu item. The licence check runs
 * first, and a refusal stores nothing. The steps behind it fill the local database. Demo mode
 * refuses to sync, and a failed step leaves the stored rows as they were. stored() snapshots
 * waiters, rooms, room 1's tables and group 1's products as one string, so comparing snapshots
 * before and after shows whether anything changed. pressSync waits for the failure message and the
 * enabled exit button before it returns.
 */
package it.syriza.android.baccodroid.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.activity.MainActivity;
import it.syriza.android.baccodroid.activity.SynchroAsyncActivity;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteProductsDBAdapter;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.shared.DevicePreferencies;

/** Synchronisation: the licence check in front of it, its steps behind it, its refusals. */
@RunWith(RobolectricTestRunner.class)
public class SyncDBManagerTest extends AppTest {

    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when no dialog has been shown yet, so startsWith checks in a wait
        // can run from the start.
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** Waiters (name:password), rooms, tables of room 1 and products of group 1 as the app reads them. */
    private static String stored() {
        // Entries follow the query order: waiters, rooms, tables, then products sorted by code
        // ascending.
        BaccoDBAdapter db = new BaccoDBAdapter(TestSupport.app(), false);
        db.openForWrite();
        List<String> l = new ArrayList<>();
        for (Waiter w : db.queryAllWaiters(false, TestSupport.app())) l.add(w.getName() + ":" + w.getPassword());
        for (DiningRoom r : db.queryAllDiningRooms("", false, TestSupport.app(), "")) l.add(r.getName());
        for (Table t : db.queryAllTablesByDiningRoom(1)) l.add(t.getNumber());
        for (Product p : db.queryAllProductsByGroupCode(1, SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_code_asc)) l.add(p.getDescription1());
        db.close();
        return l.toString();
    }

    private static SynchroAsyncActivity pressSync(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.bd_menu_synchro_main_activity);
        SynchroAsyncActivity sync = TestSupport.next(main, SynchroAsyncActivity.class).get();
        sync.findViewById(R.id.bd_activity_synchro_async_btnSincro).performClick();
        // Both conditions must hold, so this helper suits only runs that end in failure; a
        // successful sync would never satisfy the wait.
        TestSupport.waitUntil("end of sync", () -> lastMessage().startsWith("Sincronizzazione fallita")
                && sync.findViewById(R.id.bd_activity_synchro_async_btnSincroExit).isEnabled());
        return sync;
    }

    @Test
    public void syncIsRefusedByTheLicenceServerAndStoresNothing() {
        MainActivity main = TestSupport.startAppOnServer(server).get();
        String before = stored();
        SynchroAsyncActivity sync = pressSync(main);
        assertEquals("Sincronizzazione fallita\nDispositivo non licenziato", lastMessage());
        // Exactly one licence request reached the server.
        assertEquals(1, server.received("/device/checklicense").size());
        // The snapshot is unchanged, so the refusal stored nothing.
        assertEquals(before, stored());

        sync.findViewById(R.id.bd_activity_synchro_async_btnSincroExit).performClick();
        assertTrue(sync.isFinishing());
        // Exiting after a failure returns RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());
    }

    @Test
    public void stepsBehindTheLicenceFillTheLocalTables() {
        TestSupport.startAppOnServer(server);
        // Runs the steps that follow the licence check, so this test covers what they store.
        TestSupport.syncBehindLicence();
        assertEquals("[Mario:1111, Giulia:2222, Luca:3333, Sala interna, Terrazza, 1, 2, 3, 4, Bruschetta, Tagliere di salumi]", stored());
        BaccoDBAdapter db = new BaccoDBAdapter(TestSupport.app(), false);
        db.openForWrite();
        List<String> docs = new ArrayList<>();
        for (FiscalDocument d : db.queryAllFiscalDocuments()) docs.add(d.getDescription());
        assertEquals(3, db.queryAllMessaggiAlTavolo().size());
        assertTrue(db.queryPosConfig().contains("POS Sala"));
        db.close();
        // Five fiscal documents; the count is read from the list built while the database was
        // open.
        assertEquals(5, docs.size());
    }

    /** A first start with demo off, so the local tables are those SQLiteBaccoHelper creates, not the demo database's. */
    @Test
    public void aFirstStartWithDemoOffHasTheTablesTheSyncFills() {
        // The false argument starts the app with demo off, so the local tables come from
        // SQLiteBaccoHelper.
        TestSupport.useServer(server, false);
        TestSupport.startApp();
        TestSupport.syncBehindLicence();
        BaccoDBAdapter db = new BaccoDBAdapter(TestSupport.app(), false);
        db.openForWrite();
        assertEquals(3, db.queryAllMessaggiAlTavolo().size());
        assertTrue(db.queryPosConfig().contains("POS Sala"));
        db.close();
    }

    private static SyncDBManager manager() {
        // Uses the server address, ports and timeouts left in DevicePreferences by the app start,
        // so it targets the same server.
        return new SyncDBManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.StreamPort,
                DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, TestSupport.app());
    }

    @Test
    public void demoModeRefusesSync() {
        // Started with no server, so the app is in demo mode.
        MainActivity main = TestSupport.startApp().get();
        shadowOf(main).clickMenuItem(R.id.bd_menu_synchro_main_activity);
        assertEquals("Sincronizzazione non disponibile in modalità demo", lastMessage());
        // The refusal starts no sync screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void noServerEndsTheSyncWithItsMessage() {
        MainActivity main = TestSupport.startAppOnServer(server).get();
        // The server is stopped after the app start, so the sync reaches nothing.
        server.stop();
        pressSync(main);
        assertEquals("Sincronizzazione fallita\nRisposta non valida dal server", lastMessage());
    }

    /** A list the server fails to give leaves the stored rows as they were. */
    @Test
    public void aFailedListKeepsTheStoredRows() {
        TestSupport.startAppOnServer(server);
        TestSupport.syncBehindLicence();
        String synced = stored();
        server.stop();
        SyncDBManager sync = manager();
        // With the server gone, each step reports failure through getResSync.
        assertFalse(sync.getDeviceProfileSettings("9774d56d682e549c").getResSync());
        assertFalse(sync.syncWaiters_UpdateDB("").getResSync());
        assertFalse(sync.syncDiningRooms_UpdateDB().getResSync());
        // After the three failed steps the snapshot still matches the synced one.
        assertEquals(synced, stored());
    }
}
