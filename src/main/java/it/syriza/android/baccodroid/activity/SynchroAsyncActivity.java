/*
 * Synchronises the device profile and the menu and reference data from a server into the local
 * database, running the work on a background AsyncTask while a progress dialog shows each stage.
 * The Sync button, or the "avvioAutomatico" intent extra when Wi-Fi is on, builds a SynchroTask
 * from the checkbox choices. Its doInBackground checks the licence and the server version, then
 * runs the selected sync stages in a fixed order. Before each publishProgress call it stores a
 * step code in the shared progress field, and onProgressUpdate passes that code to
 * updateSynchroProgress, which turns it into a dialog message. The static EndSyncDone and
 * EndSyncFailed flags record the outcome of a run, and the Exit button returns RESULT_OK or
 * RESULT_CANCELED from them; onPostExecute dismisses the dialog and, in auto-start mode, closes
 * the screen.
 */
package it.syriza.android.baccodroid.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.license.LicenseManager;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.baccodroid.sync.SyncDBManager;
import it.syriza.android.baccodroid.sync.SyncDBManager.SyncRet;
import it.syriza.android.baccodroid.util.ServerVersion;
import it.syriza.android.library.ApplicationVersion;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;
import it.syriza.android.library.WirelessUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class SynchroAsyncActivity extends AppCompatActivity {
	
	// Gestione dello stato di Synchro
	public static final int NO_SYNC = 0;
    /**
     * Step codes come in INIT/END pairs, one pair per sync stage. SynchroTask stores them in
     * ProgressSyncStep, and updateSynchroProgress switches on them, so each value must stay
     * unique. END_SYNC_OK and END_SYNC_KO are the terminal codes that re-enable the buttons.
     */
    public static final int INIT_SYNC = 1;
    public static final int END_SYNC_OK = 2;
    public static final int END_SYNC_KO = 3;
    public static final int INIT_SYNC_GROUPS = 4;
    public static final int END_SYNC_GROUPS = 5;
    public static final int INIT_SYNC_PRODUCTS = 6;
    public static final int END_SYNC_PRODUCTS = 7;
    /**
     * The waiter pair has no case in updateSynchroProgress, so publishing it falls to the default
     * branch and leaves the dialog message as it was.
     */
    public static final int INIT_SYNC_WAITERS = 10;
    public static final int END_SYNC_WAITERS = 11;
    public static final int INIT_SYNC_DININGROOMS = 12;
    public static final int END_SYNC_DININGROOMS = 13;
    public static final int INIT_SYNC_TABLES = 14;
    public static final int END_SYNC_TABLES = 15;
    public static final int INIT_SYNC_PREPARATIONNOTE = 16;
    public static final int END_SYNC_PREPARATIONNOTE = 17;
    public static final int INIT_SYNC_VARIATION = 18;
    public static final int END_SYNC_VARIATION = 19;
    public static final int INIT_SYNC_PRODVARIATION = 20;
    public static final int END_SYNC_PRODVARIATION = 21;
    public static final int INIT_SYNC_GRPVARIATION = 22;
    public static final int END_SYNC_GRPVARIATION = 23;
    public static final int INIT_SYNC_DEVICEPROFILESETTINGS = 24;
    public static final int END_SYNC_DEVICEPROFILESETTINGS = 25;
    public static final int INIT_SYNC_FISCALDOCUMENTS = 26;
    public static final int END_SYNC_FISCALDOCUMENTS = 27;
    public static final int INIT_SYNC_SERVERVERSION = 28;
    public static final int END_SYNC_SERVERVERSION = 29;
    public static final int INIT_SYNC_DEFCHARGELIST = 30;
    public static final int END_SYNC_DEFCHARGELIST = 31;
    public static final int INIT_SYNC_CHARGELIST = 32;
    public static final int END_SYNC_CHARGELIST = 33;
    public static final int INIT_SYNC_DEFSCHEDULEDCHARGELIST = 34;
    public static final int END_SYNC_DEFSCHEDULEDCHARGELIST = 35;
    public static final int INIT_SYNC_SCHEDULEDCHARGELIST = 36;
    public static final int END_SYNC_SCHEDULEDCHARGELIST = 37;
    public static final int INIT_SYNC_SUBARTICOLILIST = 38;
    public static final int END_SYNC_SUBARTICOLILIST = 39;
    public static final int INIT_SYNC_GRUPPISCELTASUBARTICOLILIST = 40;
    public static final int END_SYNC_GRUPPISCELTASUBARTICOLILIST = 41;
    public static final int INIT_SYNC_CONFIGPRINTERLIST = 42;
    public static final int END_SYNC_CONFIGPRINTERLIST = 43;
    public static final int INIT_SYNC_POCKETBARLIST = 44;
    public static final int END_SYNC_POCKETBARLIST = 45;
	public static final int INIT_SYNC_TIPOPAGAMENTI = 46;
	public static final int END_SYNC_TIPOPAGAMENTI = 47;
    public static final int INIT_SYNC_MACROGRP = 48;
    public static final int END_SYNC_MACROGRP = 49;
    public static final int INIT_SYNC_CAUSCONTIMAGG = 50;
    public static final int END_SYNC_CAUSCONTIMAGG = 51;
	public static final int INIT_SYNC_PERCSCONTISERV = 52;
	public static final int END_SYNC_PERCSCONTISERV = 53;
	public static final int INIT_SYNC_TIPOSERVIZIO = 54;
	public static final int END_SYNC_TIPOSERVIZIO = 55;
    public static final int INIT_SYNC_MSGALTAVOLO = 56;
    public static final int END_SYNC_MSGALTAVOLO = 57;
    public static final int INIT_SYNC_POSCONFIG = 58;
    public static final int END_SYNC_POSCONFIG = 59;

	/**
	 * bSincro and bExit are disabled together by showHideGUIView(false) when a manual run starts.
	 * They are enabled again only by the END_SYNC_OK or END_SYNC_KO handling.
	 */
	private Button bSincro;
	private Button bExit;
	/**
	 * These four checkboxes are shown only in debug builds. Their checked state is still read and
	 * passed to SynchroTask when they are hidden, so the layout's default checked state decides
	 * those stages in release builds.
	 */
	private CheckBox chkBoxSynchroGroupsItemsVariations;
	private CheckBox chkBoxSynchroDiningRoomsTables;
	private CheckBox chkBoxSynchroChargeList;
	private CheckBox chkBoxSynchroWaiters;
	
	/**
	 * This flag is static, so it outlives the activity instance. It is read in onPostExecute to
	 * decide whether to close the screen. It is reset in each onCreate and then read from the
	 * intent extras only when they exist and demo mode is off.
	 */
	private static Boolean nAvvioAutomatico = false;
	/**
	 * Set on the first END_SYNC_OK of a run. It stops a repeated success message from showing a
	 * second alert, and the Exit button reads it to choose the result code. Because it is static,
	 * it outlives the activity instance, so onCreate and every start of a run reset it.
	 */
	private static boolean EndSyncDone;
	/**
	 * The failure counterpart of EndSyncDone. It lets only the first END_SYNC_KO of a run show an
	 * alert.
	 */
	private static boolean EndSyncFailed;
	
	/**
	 * Created once in onCreate and reused for every run. onPreExecute shows it through
	 * showSynchroProgressDialog, and markSynchroAsDone dismisses it.
	 */
	private ProgressDialog synchroProgressDialog;
	/**
	 * Holds only the task started by the Sync button; the auto-start task is never stored here.
	 * markSynchroAsDone sets it back to null when the task finishes.
	 */
	private SynchroTask synchroTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The content view must be set before any findViewById call below, or those lookups find
	    // no views.
	    super.onCreate(savedInstanceState);
	    
	    // Set locale
		LocaleSupport.setLocaleForThisActivity(this, getBaseContext());
	    
		// Inizializza l'orientamento schermo
		if (DevicePreferencies.IsScreenOrientationPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.bd_activity_synchro_async);
		
		// Decides whether the per-table checkboxes are visible. It does not change which stages
		// run.
		boolean isDebug = GlobalSupport.isInDebugMode(getApplicationContext());
		
		// Reset on every creation because the field is static and would otherwise keep the value
		// from an earlier launch. In demo mode it stays false, so auto-start never happens there.
		nAvvioAutomatico = false;
		if (! DevicePreferencies.DemoMode) {
			// Avvio automatico
			Bundle bundle = this.getIntent().getExtras();
			// getBoolean returns false when the extras do not contain the key, so a launch without
			// the extra behaves like a manual one.
			if (bundle != null)
				nAvvioAutomatico = bundle.getBoolean("avvioAutomatico");        	
		}
				
		// Gestione selezioni parziali tabelle (visibili solo in debug)
		chkBoxSynchroGroupsItemsVariations = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroGroupsItemsVariations);
		// GONE also removes the view from the layout, so release builds show only the device
		// profile and menu checkboxes.
		chkBoxSynchroGroupsItemsVariations.setVisibility(isDebug ? View.VISIBLE : View.GONE);
		chkBoxSynchroDiningRoomsTables = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroDiningRoomsTables);
		chkBoxSynchroDiningRoomsTables.setVisibility(isDebug ? View.VISIBLE : View.GONE);
		chkBoxSynchroChargeList = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroChargeLists);
		chkBoxSynchroChargeList.setVisibility(isDebug ? View.VISIBLE : View.GONE);
		chkBoxSynchroWaiters = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroWaiters);
		chkBoxSynchroWaiters.setVisibility(isDebug ? View.VISIBLE : View.GONE);

		// Init progress dialog
		EndSyncDone = false;
		// Cleared here so that the Exit button returns RESULT_CANCELED until a run in this
		// instance reports success.
		EndSyncFailed = false;
		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
		// task runs. Only markSynchroAsDone closes it.
		synchroProgressDialog = new ProgressDialog(SynchroAsyncActivity.this);
		synchroProgressDialog.setTitle(getApplicationContext().getString(R.string.msg_synchro_in_progress));
		synchroProgressDialog.setMessage(getApplicationContext().getString(R.string.msg_waitplease));
		synchroProgressDialog.setIndeterminate(true);
		synchroProgressDialog.setCancelable(false);

		// Pulsante Synchro
		bSincro = (Button) findViewById(R.id.bd_activity_synchro_async_btnSincro);
		// A tap starts a sync only when Wi-Fi is on. Otherwise it offers to turn Wi-Fi on and the
		// user has to tap again.
		bSincro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WirelessUtils.isWiFiOn(getApplicationContext())) {
					// Wi-Fi ON, procedi con la sincronizzazione
					Device device = Device.GetDeviceInfo(getApplicationContext());

					// Resetting both flags before each run is required. Without it, a second run
					// on the same screen would skip its END_SYNC_OK or END_SYNC_KO alert and would
					// not re-enable the buttons, because the guards in updateSynchroProgress would
					// still see the earlier outcome.
					EndSyncDone = false;
					EndSyncFailed = false;

					// The device profile and menu checkboxes are looked up again on each tap, so
					// their checked state is read at the moment of the tap.
					CheckBox chkSyncDeviceProf = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroDeviceProfile);
					CheckBox chkSyncMenuBasic = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroMenuBasicInfo);

					// Disabling the buttons first keeps the user from starting a second task or
					// leaving the screen while this one runs.
					showHideGUIView(false);

					// The last argument is always true here, so the sub-article tables are synced
					// in every run that reaches the menu stages.
					synchroTask = new SynchroTask(SynchroAsyncActivity.this, device,
                            chkSyncDeviceProf.isChecked(),
                            chkSyncMenuBasic.isChecked(),
                            chkBoxSynchroGroupsItemsVariations.isChecked(),
                            chkBoxSynchroDiningRoomsTables.isChecked(),
                            chkBoxSynchroChargeList.isChecked(),
                            chkBoxSynchroWaiters.isChecked(), true);

					// An AsyncTask instance can run only once, which is why each tap builds a new
					// SynchroTask.
					synchroTask.execute();
				}
				else {
					// Wi-Fi OFF. Avverti l'utente
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Answering yes only turns Wi-Fi on. The sync does not start by
							// itself, and a second tap is needed once the connection is up.
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									// Abilita il Wi-Fi
									WirelessUtils.setWiFiOn(getBaseContext());
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// No button clicked
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(SynchroAsyncActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.ask_wifi_turn_on))
							.setPositiveButton(getApplicationContext().getString(android.R.string.yes), dialogClickListener)
							.setNegativeButton(getApplicationContext().getString(android.R.string.no), dialogClickListener)
							.show();
				}
			}
		});    

		// Pulsante Exit
		bExit = (Button) findViewById(R.id.bd_activity_synchro_async_btnSincroExit);
		bExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chiude l'activity restituendo l'esito della sincronizzazione
				Intent returnIntent = new Intent();
				// The result depends only on EndSyncDone. A run that failed, or that never
				// started, returns RESULT_CANCELED to the caller.
				if(EndSyncDone)
					setResult(RESULT_OK, returnIntent);
				else
					setResult(RESULT_CANCELED, returnIntent);        	        	

				finish();
			}
		});

		// Avvio automatico
		if (WirelessUtils.isWiFiOn(getApplicationContext()) && (nAvvioAutomatico)) {
			// Auto-start runs only when Wi-Fi is already on. If it is off, the screen stays open
			// and waits for a manual tap, with no Wi-Fi prompt.
			Device device = Device.GetDeviceInfo(getApplicationContext());

			// Same reset as in the button handler, so the guards in updateSynchroProgress accept
			// this run's terminal step.
			EndSyncDone = false;
			EndSyncFailed = false;

			CheckBox chkSyncDeviceProf = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroDeviceProfile);
			CheckBox chkSyncMenuBasic = (CheckBox) findViewById(R.id.bd_activity_synchro_async_chkSynchroMenuBasicInfo);

			// Unlike the button path, this task is not stored in synchroTask and
			// showHideGUIView(false) is not called. The non-cancelable dialog is what blocks input
			// while the task runs.
			new SynchroTask(SynchroAsyncActivity.this, device,
                    chkSyncDeviceProf.isChecked(),
                    chkSyncMenuBasic.isChecked(),
                    chkBoxSynchroGroupsItemsVariations.isChecked(),
                    chkBoxSynchroDiningRoomsTables.isChecked(),
                    chkBoxSynchroChargeList.isChecked(),
                    chkBoxSynchroWaiters.isChecked(), true).execute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates to the superclass. Back handling is decided by onBackPressed below.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Enables or disables both buttons together. It is called with false when a manual run starts
	 * and with true on a terminal step.
	 */
	private void showHideGUIView(boolean show) {
		bSincro.setEnabled(show);
		bExit.setEnabled(show);
	}

	/**
	 * Called from onPreExecute on the UI thread, so the dialog is already visible when the first
	 * step code arrives.
	 */
	void showSynchroProgressDialog() {
		if (synchroProgressDialog != null)
			synchroProgressDialog.show();
	}
	
	/**
	 * Runs on the UI thread through onProgressUpdate. It receives the step object currently held
	 * in SynchroTask.progress and turns its code into a dialog message or a terminal alert. The
	 * desc text of a step is used only by the product steps and by END_SYNC_KO.
	 */
	void updateSynchroProgress(SynchroTask.ProgressSyncStep stepProgress) {
		int progressStep = stepProgress.getStep();
		String desc = stepProgress.getDesc();
		String progressDesc;
		
		// Any code without a case, such as NO_SYNC or the waiter pair, reaches the default branch
		// and changes nothing.
		switch (progressStep) {
		case INIT_SYNC:
			progressDesc = getString(R.string.msg_synchro_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_OK:
			// The guard makes success handling run at most once per run, even if END_SYNC_OK is
			// published more than once.
			if (!EndSyncDone) {
				EndSyncDone = true;

				// In auto-start mode no success alert is shown, because onPostExecute closes the
				// screen right after the task ends.
				if (!nAvvioAutomatico) {
					showAlertDialog(
							getString(R.string.msg_synchro), getString(R.string.msg_synchro_done));
				}

				showHideGUIView(true);
			}
			break;
		case END_SYNC_KO:
			// As with success, only the first END_SYNC_KO of a run shows an alert. Later failure
			// steps in the same run are ignored.
			if (!EndSyncFailed) {
				EndSyncFailed = true;

				// Invia msg sincro fallita
				String showMsg = getString(R.string.msg_synchro_failed);
				// The task puts the cause of the failure into desc. For example, a licence refusal
				// adds the not-licensed message on a second line below the generic failure text.
				if (desc != null) {
					showMsg += "\n" + desc;
				}
				// The failure alert is shown in auto-start mode too, unlike the success alert.
				showAlertDialog(getString(R.string.msg_synchro), showMsg);

				showHideGUIView(true);
			}
			break;
		// Most stages only swap the dialog message for a fixed string resource chosen by the step
		// code.
		case INIT_SYNC_GROUPS:
			progressDesc = getString(R.string.msg_synchro_groups_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_GROUPS:
			progressDesc = getString(R.string.msg_synchro_groups_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		// desc holds the group description, or an empty string for items without a group, and is
		// inserted into the resource as a format argument. If formatting throws, the raw desc
		// becomes the message so the update is not lost.
		case INIT_SYNC_PRODUCTS:
			try {
				String rawString = getString(R.string.msg_synchro_products_in_progress);
				progressDesc = String.format(rawString, desc);
			}
			catch (Exception ex) {
				progressDesc = desc;
			}
			synchroProgressDialog.setMessage(progressDesc);
			break;
		// Same formatting and fallback as the in-progress product step, using the "done" resource.
		case END_SYNC_PRODUCTS:
			try {
				String rawString = getString(R.string.msg_synchro_products_done);
				progressDesc = String.format(rawString, desc);
			}
			catch (Exception ex) {
				progressDesc = desc;
			}
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_DININGROOMS:
			progressDesc = getString(R.string.msg_synchro_dining_rooms_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_DININGROOMS:
			progressDesc = getString(R.string.msg_synchro_dining_rooms_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_TABLES:
			progressDesc = getString(R.string.msg_synchro_tables_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_TABLES:
			progressDesc = getString(R.string.msg_synchro_tables_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_PREPARATIONNOTE:
			progressDesc = getString(R.string.msg_synchro_prep_notes_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_PREPARATIONNOTE:
			progressDesc = getString(R.string.msg_synchro_prep_notes_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_VARIATION:
			progressDesc = getString(R.string.msg_synchro_variations_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_VARIATION:
			progressDesc = getString(R.string.msg_synchro_variations_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_PRODVARIATION:
			progressDesc = getString(R.string.msg_synchro_products_variations_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_PRODVARIATION:
			progressDesc = getString(R.string.msg_synchro_products_variations_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_GRPVARIATION:
			progressDesc = getString(R.string.msg_synchro_groups_variations_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_GRPVARIATION:
			progressDesc = getString(R.string.msg_synchro_groups_variations_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_DEVICEPROFILESETTINGS:
			progressDesc = getString(R.string.msg_synchro_profile_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_DEVICEPROFILESETTINGS:
			progressDesc = getString(R.string.msg_synchro_profile_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_FISCALDOCUMENTS:
			progressDesc = getString(R.string.msg_synchro_fiscal_doc_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_FISCALDOCUMENTS:
			progressDesc = getString(R.string.msg_synchro_fiscal_doc_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_SERVERVERSION:
			progressDesc = getString(R.string.msg_synchro_server_version_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_SERVERVERSION:
			progressDesc = getString(R.string.msg_synchro_server_version_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_DEFCHARGELIST:
			progressDesc = getString(R.string.msg_synchro_defchargelist_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_DEFCHARGELIST:
			progressDesc = getString(R.string.msg_synchro_defchargelist_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_CHARGELIST:
			progressDesc = getString(R.string.msg_synchro_chargelist_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_CHARGELIST:
			progressDesc = getString(R.string.msg_synchro_chargelist_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_DEFSCHEDULEDCHARGELIST:
			progressDesc = getString(R.string.msg_synchro_defscheduledchargelist_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_DEFSCHEDULEDCHARGELIST:
			progressDesc = getString(R.string.msg_synchro_defscheduledchargelist_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_SCHEDULEDCHARGELIST:
			progressDesc = getString(R.string.msg_synchro_scheduledchargelist_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_SCHEDULEDCHARGELIST:
			progressDesc = getString(R.string.msg_synchro_scheduledchargelist_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_SUBARTICOLILIST:
			progressDesc = getString(R.string.msg_synchro_subarticolilist_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_SUBARTICOLILIST:
			progressDesc = getString(R.string.msg_synchro_subarticolilist_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_GRUPPISCELTASUBARTICOLILIST:
			progressDesc = getString(R.string.msg_synchro_GruppiSceltaSubArticoli_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_GRUPPISCELTASUBARTICOLILIST:
			progressDesc = getString(R.string.msg_synchro_GruppiSceltaSubArticoli_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_CONFIGPRINTERLIST:
			progressDesc = getString(R.string.msg_synchro_ConfigPrinterList_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_CONFIGPRINTERLIST:
			progressDesc = getString(R.string.msg_synchro_ConfigPrinterList_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_POCKETBARLIST:
			progressDesc = getString(R.string.msg_synchro_PocketBarList_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_POCKETBARLIST:
			progressDesc = getString(R.string.msg_synchro_PocketBarList_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case INIT_SYNC_TIPOPAGAMENTI:
			progressDesc = getString(R.string.msg_synchro_TipoPagamenti_in_progress);
			synchroProgressDialog.setMessage(progressDesc);
			break;
		case END_SYNC_TIPOPAGAMENTI:
			progressDesc = getString(R.string.msg_synchro_TipoPagamenti_in_done);
			synchroProgressDialog.setMessage(progressDesc);
			break;
        case INIT_SYNC_MACROGRP:
            progressDesc = getString(R.string.msg_synchro_MacroGruppi_in_progress);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case END_SYNC_MACROGRP:
            progressDesc = getString(R.string.msg_synchro_MacroGruppi_in_done);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case INIT_SYNC_CAUSCONTIMAGG:
            progressDesc = getString(R.string.msg_synchro_CauScontiMagg_in_progress);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case END_SYNC_CAUSCONTIMAGG:
            progressDesc = getString(R.string.msg_synchro_CauScontiMagg_in_done);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case INIT_SYNC_PERCSCONTISERV:
            progressDesc = getString(R.string.msg_synchro_percsconti_in_progress);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case END_SYNC_PERCSCONTISERV:
            progressDesc = getString(R.string.msg_synchro_percsconti_in_done);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case INIT_SYNC_TIPOSERVIZIO:
            progressDesc = getString(R.string.msg_synchro_tiposervizio_in_progress);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case END_SYNC_TIPOSERVIZIO:
            progressDesc = getString(R.string.msg_synchro_tiposervizio_in_done);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case INIT_SYNC_MSGALTAVOLO:
            progressDesc = getString(R.string.msg_synchro_messaggialtavolo_in_progress);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case END_SYNC_MSGALTAVOLO:
            progressDesc = getString(R.string.msg_synchro_messaggialtavolo_in_done);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case INIT_SYNC_POSCONFIG:
            progressDesc = getString(R.string.msg_synchro_configurazionepos_in_progress);
            synchroProgressDialog.setMessage(progressDesc);
            break;
        case END_SYNC_POSCONFIG:
            progressDesc = getString(R.string.msg_synchro_configurazionepos_in_done);
            synchroProgressDialog.setMessage(progressDesc);
            break;
		// Unknown or unhandled codes are ignored, so adding a new stage also needs a case here for
		// its message to appear.
		default:
			break;
		}
	}
	
	/**
	 * Called from onPostExecute after every run, whether it succeeded, failed or did nothing. It
	 * closes the dialog and drops the stored task.
	 */
	void markSynchroAsDone() {
		if (synchroProgressDialog != null)
			synchroProgressDialog.dismiss();

		synchroTask = null;
	}
	
	/**
	 * Builds a simple alert whose OK button only closes it. The outcome has already been recorded
	 * in the static flags, so the alert is purely informational.
	 */
	void showAlertDialog(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(SynchroAsyncActivity.this).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		// Set the icon and show the message
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	/**
	 * The back key does nothing on this screen. The user leaves through Exit, which sets a result
	 * code first, or the screen is closed by onPostExecute in auto-start mode.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}

	// **************************************************************************************************
	static class SynchroTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The activity that receives the progress callbacks. When it is null, the callbacks log a
		 * warning and skip their UI work.
		 */
		SynchroAsyncActivity activity = null;
		/**
		 * The step shared between threads. doInBackground replaces it before each publishProgress
		 * call, and onProgressUpdate reads it later on the UI thread, because publishProgress
		 * itself carries no values.
		 */
		ProgressSyncStep progress = null;

		private Device device;
		
		/**
		 * These defaults are always overwritten by the constructor.
		 */
		private boolean synchDeviceProfileSettings = true;
		private boolean synchMenuBasicInfo = true;
		private boolean synchroGroupsItemsVariations = true;
		private boolean synchroDiningRoomsTables = true;
		private boolean synchroChargeList = true;
		private boolean synchroWaiters = true;
		/**
		 * Set true only where END_SYNC_OK is published, and false on every failure path.
		 */
		private boolean SynchResult = false;
		private boolean synchSubArticoli = false;
		
		SynchroTask(SynchroAsyncActivity activity, Device device,
				boolean synchDeviceProfileSettings, boolean synchMenuBasicInfo, 
				boolean synchroGroupsItemsVariations, boolean synchroDiningRoomsTables, boolean synchroChargeList,
				boolean synchroWaiters, boolean synchroArticoli) {

			// Binds the activity at construction time, so onPreExecute can reach it as soon as
			// execute is called.
			attach(activity);
			
			this.synchDeviceProfileSettings = synchDeviceProfileSettings;
			this.synchMenuBasicInfo = synchMenuBasicInfo;
			this.synchroGroupsItemsVariations = synchroGroupsItemsVariations;
			this.synchroDiningRoomsTables = synchroDiningRoomsTables;
			this.synchroChargeList = synchroChargeList;	
			this.synchroWaiters = synchroWaiters;
			this.synchSubArticoli = synchroArticoli;
			this.device = device;
		}
		
		/**
		 * attach and detach change which activity, if any, receives the progress and completion
		 * callbacks.
		 */
		public void attach(SynchroAsyncActivity activity) {
			this.activity = activity;
		}
		
		public void detach() {
			this.activity = null;
		}
		
		/**
		 * Runs on a worker thread and does all network and database work here. The outcome reaches
		 * the UI only through published step codes. The whole body runs only when the device
		 * profile or the menu data is selected; otherwise nothing is published and onPostExecute
		 * just dismisses the dialog.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			if (synchDeviceProfileSettings || synchMenuBasicInfo) {
				progress = new ProgressSyncStep(INIT_SYNC, null);
				publishProgress();

				// The licence check uses the same server address, port and timeouts as the data
				// sync, all read from DevicePreferencies.
				LicenseManager lm = new LicenseManager(DevicePreferencies.ServerIP,
						DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref,
						DevicePreferencies.ReadTimeoutPref);

				// The licence result chooses the branch. Only ok goes on to the sync stages, and
				// every other value ends the run with END_SYNC_KO.
				LicenseManager.DeviceLicenseResultEnum retDLE = lm.checkDeviceLicence(device);

				// Inside case ok, each break leaves this switch, so it ends the whole run at that
				// point. The step already published decides what the user sees.
				switch (retDLE) {
					case ok:

						// A single SyncDBManager serves all stages of this run. It is given the
						// activity's base context, presumably for its database work.
						SyncDBManager syncDBInstance = new SyncDBManager(DevicePreferencies.ServerIP,
								DevicePreferencies.JsonPort, DevicePreferencies.StreamPort,
								DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref,
								activity.getBaseContext());

						progress = new ProgressSyncStep(INIT_SYNC_SERVERVERSION, null);
						publishProgress();

						// May return null. In that case the version check below is skipped and the
						// compatibility test sends the run to the failure branch.
						ServerVersion serverVer = syncDBInstance.getServerVersion();

						// La sincronizzazione richiede il servizio BaccoMobileServer aggiornato almeno alla versione 24.05.21.01
						String[] arVers = String.valueOf(serverVer != null ? serverVer.getWcfServiceVersion() : "").toString().split("\\.");
						// The check runs only when the service version has at least four
						// dot-separated parts. A null version gives the empty string, which splits
						// into one part and skips the check.
						if (arVers.length > 3) {
							NumberFormat formatter = new DecimalFormat("00");
							String wcfServiceVersFormatted = arVers[0] + "." +
									formatter.format(Integer.valueOf(arVers[1])) + "." +
									formatter.format(Integer.valueOf(arVers[2])) + "." +
									formatter.format(Integer.valueOf(arVers[3]));

							final String minJokerWcfServiceVersion = "24.05.21.01";
							// compareTo is lexicographic, so anything that sorts below the minimum
							// string sends END_SYNC_KO and ends the run before any data is
							// touched.
							if (wcfServiceVersFormatted.compareTo(minJokerWcfServiceVersion) < 0) {
								// l'attuale versione del servizio BaccoMobileServer non e' compatibile:
								//  richiede l'aggiornamento del servizio
								progress = new ProgressSyncStep(END_SYNC_KO, "E' necessario aggiornare BaccoMobileServer");
								publishProgress();
								SynchResult = false;
								break;
							}
						}

						// This second check uses a different version field of the same response,
						// through GlobalSupport's compatibility test. Both checks must pass before
						// any stage runs.
						if (serverVer != null && GlobalSupport.checkBaccoMobileServerVersionCompatibility(serverVer.getBaccoMobileServerVersion())) {
							progress = new ProgressSyncStep(END_SYNC_SERVERVERSION, null);
							publishProgress();
						}
						else {
							// The failure message is a format template. The minimum version's
							// string form is inserted into it, and if formatting fails the
							// unformatted template is shown.
							String txtKO = activity.getString(R.string.msg_synchro_ko_server_version_not_valid);

							// Passa "1.0.0.113"
							ApplicationVersion minWCFVer = new ApplicationVersion(1, 0, 0, 113);
							try {
								txtKO = String.format(txtKO, minWCFVer.toString());
							}
							catch (Exception ex) {
								// Do nothing
							}

							progress = new ProgressSyncStep(END_SYNC_KO, txtKO);
							publishProgress();
							SynchResult = false;
							break;
						}

						// Records whether the profile was saved in this run. The profile-only
						// ending below relies on it.
						boolean deviceProfileSettingsApplied = false;
						if (synchDeviceProfileSettings) {
							progress = new ProgressSyncStep(INIT_SYNC_DEVICEPROFILESETTINGS, null);
							publishProgress();

							// The profile is requested by the device's MAC address.
							SyncRet deviceProfSettSync = syncDBInstance.getDeviceProfileSettings(device.getMAC());

							// On success the stored profile is replaced. On failure the reason is
							// built from the REST response and the run ends before any menu data
							// is synced.
							if (deviceProfSettSync.getResSync()) {
								// Aggiorna il profilo dispositivo nel database
								BaccoDBAdapter dbAdapter = new BaccoDBAdapter(activity.getApplicationContext(), false);

								dbAdapter.openForWrite();

								// The table is cleared before the insert, so it holds exactly one
								// profile row afterwards.
								dbAdapter.clearDeviceProfileSettings();

								// The double cast through the raw List turns the generic sync list
								// into a list of profile objects. It is unchecked, so a different
								// element type would fail only when an element is read.
								List<DeviceProfileSettings> devProfSettList = (List<DeviceProfileSettings>) (List) deviceProfSettSync.getSyncList();

								// Only the first element is stored. An empty list would make
								// get(0) throw IndexOutOfBoundsException.
								DeviceProfileSettings devProfSettings = devProfSettList.get(0);
								dbAdapter.insertDeviceProfileSettings(devProfSettings);

								dbAdapter.close();
								
								// Aggiorna la struttura in memoria
								GlobalSupport.gDeviceProfileSettings = DeviceProfileSettings.readDeviceProfileSettinsFromDatabase(activity.getApplicationContext());

								// gDeviceProfileSettings has been reloaded from the database just
								// before this point. The later stages read their waiter filter,
								// sub-menu code, exclusion list, PocketBar flag and payment mode
								// from it.
								progress = new ProgressSyncStep(END_SYNC_DEVICEPROFILESETTINGS, null);
								publishProgress();
								deviceProfileSettingsApplied = true;
							}
							else {
								String errDesc = getErroMessageFromRestResponse(deviceProfSettSync.getRestResponse());

								progress = new ProgressSyncStep(END_SYNC_KO, errDesc);
								publishProgress();
								SynchResult = false;
								break;
							}
						}

						// The fiscal documents sync acts as the gate for every other menu stage.
						boolean syncFiscalOK = false;

						if (synchMenuBasicInfo) {
							// Aggiornamento delle impostazioni fiscali
							progress = new ProgressSyncStep(INIT_SYNC_FISCALDOCUMENTS, null);
							publishProgress();
							SyncRet ret = syncDBInstance.syncFiscalDocuments_UpdateDB();
							progress = new ProgressSyncStep(END_SYNC_FISCALDOCUMENTS, null);
							publishProgress();

							// Success is judged only by the REST result enum of the response.
							syncFiscalOK = (ret.getRestResponse().getResult() == RestResponse.ResultEnum.ok);

							// A fiscal failure ends the run with the mapped error text.
							if (! syncFiscalOK) {
								String errDesc = getErroMessageFromRestResponse(ret.getRestResponse());
								progress = new ProgressSyncStep(END_SYNC_KO, errDesc);
								publishProgress();
								SynchResult = false;
								break;
							}

							// syncFiscalOK is always true from here on, because the false case has
							// already left the switch. The printer stages below therefore always
							// run.
							if (syncFiscalOK) {
								// Aggiornamento dati ConfigurazioniPrinter
								ret = syncDBInstance.syncConfigurazioniPrinter_UpdateDB();
								// The ListPrinter stage below publishes this same END code, so the
								// user sees the same message for both printer tables.
								progress = new ProgressSyncStep(END_SYNC_CONFIGPRINTERLIST, null);
								publishProgress();

								boolean syncConfigPrinterOK = (ret.getRestResponse().getResult() == RestResponse.ResultEnum.ok);
							}

							if (syncFiscalOK) {
								// Aggiornamento dati ListPrinter
								ret = syncDBInstance.syncListPrinter_UpdateDB();
								progress = new ProgressSyncStep(END_SYNC_CONFIGPRINTERLIST, null);
								publishProgress();

								boolean syncConfigPrinterOK = (ret.getRestResponse().getResult() == RestResponse.ResultEnum.ok);
							}

							// Every optional stage below runs in the order written, with its
							// selection flag checked first. Only the group and product stages can
							// stop the run on failure.
							if (syncFiscalOK) {
								if (synchroWaiters) {
									// Aggiornamento dati waiter
									progress = new ProgressSyncStep(INIT_SYNC_WAITERS, null);
									publishProgress();
									// The waiter sync is filtered by the profile's waiters filter,
									// which comes from this run's profile or from one loaded
									// earlier.
									syncDBInstance.syncWaiters_UpdateDB(GlobalSupport.gDeviceProfileSettings.getWaitersFilter());
									progress = new ProgressSyncStep(END_SYNC_WAITERS, null);
									publishProgress();
								}
								// Dining rooms are synced before tables, each stage announced by
								// its own INIT/END pair.
								if (synchroDiningRoomsTables) {
									// Aggiornamento dati sala / tavoli
									progress = new ProgressSyncStep(INIT_SYNC_DININGROOMS, null);
									publishProgress();
									syncDBInstance.syncDiningRooms_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_DININGROOMS, null);
									publishProgress();
									progress = new ProgressSyncStep(INIT_SYNC_TABLES, null);
									publishProgress();
									syncDBInstance.syncTables_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_TABLES, null);
									publishProgress();
								}
								// Preparation notes, ungrouped products, groups and then each
								// group's products are synced in that order, followed by the
								// variation and lookup tables.
								if (synchroGroupsItemsVariations) {
									// Aggiornamento dati note preparazione
									progress = new ProgressSyncStep(INIT_SYNC_PREPARATIONNOTE, null);
									publishProgress();
									syncDBInstance.syncPreparationNotes_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_PREPARATIONNOTE, null);
									publishProgress();

									// Sincronizzazione degli item senza gruppo
									progress = new ProgressSyncStep(INIT_SYNC_PRODUCTS, "");
									// An empty desc makes the product message format with no group
									// name for items without a group.
									publishProgress();

									// The sub-menu code and the macro-group exclusion list limit
									// both the ungrouped products and the groups fetched below.
									int subMenuCode = GlobalSupport.gDeviceProfileSettings.getSubMenuCode();
									String macroGroupExclusionCodeList = GlobalSupport.gDeviceProfileSettings.getMacroGroupsExclusionCodeList();
									syncDBInstance.syncProductsWithoutGroup_UpdateDB(macroGroupExclusionCodeList, subMenuCode, synchMenuBasicInfo);

									progress = new ProgressSyncStep(END_SYNC_PRODUCTS, "");
									publishProgress();

									// Aggiornamento dati gruppi
									progress = new ProgressSyncStep(INIT_SYNC_GROUPS, null);
									publishProgress();

									// The returned list of groups drives the per-group product
									// loop, so a failure here must stop the run.
									SyncRet syncGroupsRet = syncDBInstance.syncGroups_UpdateDB(macroGroupExclusionCodeList, subMenuCode);

									progress = new ProgressSyncStep(END_SYNC_GROUPS, null);
									publishProgress();

									if (! syncGroupsRet.getResSync()) {
										Log.d("BaccoDroid", "doInBackground: SyncGroups FAILED");

										progress = new ProgressSyncStep(END_SYNC_KO, syncGroupsRet.getErrMessageDescription());
										publishProgress();
										SynchResult = false;
										// This break leaves the switch and ends the run, so no
										// later stages run.
										break;
									}

									// Aggiornamento item dei gruppi
									List<Group> groupList = (List<Group>) (List) syncGroupsRet.getSyncList();
									// One request per group. Each group gets an INIT_SYNC_PRODUCTS
									// step showing its description, then either an
									// END_SYNC_PRODUCTS step or a failure step.
									for (Group group : groupList) {
										progress = new ProgressSyncStep(INIT_SYNC_PRODUCTS, group.getDescription());
										publishProgress();

										// Each group's own pocket page and page values are sent
										// along with its code and the shared filters.
										SyncRet resArt = syncDBInstance.syncProducts_UpdateDB
												(group.getCode(), macroGroupExclusionCodeList, subMenuCode,
														synchMenuBasicInfo,
														group.getPocketPage(),
														group.getPagina());

										// On success the END step is published after the if/else.
										// On failure the KO step is published inside the else
										// branch.
										if (resArt.getResSync())
											progress = new ProgressSyncStep(END_SYNC_PRODUCTS, group.getDescription());
										else {
											// Errore nella SYNC
											progress = new ProgressSyncStep(END_SYNC_KO, resArt.getErrMessageDescription());
											publishProgress();
											SynchResult = false;
											// A break here would leave only the for loop and the
											// run would carry on with later stages. Returning ends
											// doInBackground, and onPostExecute still runs.
											return null;
										}
										// Publishes the END_SYNC_PRODUCTS step for the group just
										// synced.
										publishProgress();
									}

									// Aggiornamento dati gruppo di variazioni
									progress = new ProgressSyncStep(INIT_SYNC_VARIATION, null);
									// From here down to the table messages, the return values of
									// the sync calls are not checked, so a failing stage does not
									// stop the run.
									publishProgress();
									syncDBInstance.syncVariations_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_VARIATION, null);
									publishProgress();

									// Aggiornamento dati variazioni di un prodotto
									progress = new ProgressSyncStep(INIT_SYNC_PRODVARIATION, null);
									publishProgress();
									syncDBInstance.syncProductVariations_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_PRODVARIATION, null);
									publishProgress();

									// Aggiornamento dati variazioni di un gruppo
									progress = new ProgressSyncStep(INIT_SYNC_GRPVARIATION, null);
									publishProgress();
									syncDBInstance.syncGroupVariations_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_GRPVARIATION, null);
									publishProgress();

									// Sincronizza i Macro Gruppi
									progress = new ProgressSyncStep(INIT_SYNC_MACROGRP, null);
									publishProgress();
									// The macro groups and their details are synced as one stage,
									// with a single INIT/END pair.
									syncDBInstance.syncMacroGroup_UpdateDB();
									syncDBInstance.syncMacroGroupDetail_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_MACROGRP, null);
									publishProgress();

									// Sincronizza Cause e Sconti Maggiorazioni
									progress = new ProgressSyncStep(INIT_SYNC_CAUSCONTIMAGG, null);
									publishProgress();
									syncDBInstance.syncCausScontiMaggiorazioni_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_CAUSCONTIMAGG, null);
									publishProgress();

									// Sincronizza le Percentuali Sconti associate ai Tipi Servizio
									progress = new ProgressSyncStep(INIT_SYNC_PERCSCONTISERV, null);
									publishProgress();
									syncDBInstance.syncPercentualiScontiServizi_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_PERCSCONTISERV, null);
									publishProgress();

									// Sincronizza Tipi Servizio
									progress = new ProgressSyncStep(INIT_SYNC_TIPOSERVIZIO, null);
									publishProgress();
									syncDBInstance.syncTipoServizio_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_TIPOSERVIZIO, null);
									publishProgress();

									// Sincronizza Messaggi al tavolo
									progress = new ProgressSyncStep(INIT_SYNC_MSGALTAVOLO, null);
									publishProgress();
									syncDBInstance.syncMessaggiAlTavolo_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_MSGALTAVOLO, null);
									publishProgress();

								}
								// Charge lists are synced in four stages: list types, lists,
								// scheduled list types and scheduled lists.
								if (synchroChargeList) {
									// Aggiornamento tipi di listino
									progress = new ProgressSyncStep(INIT_SYNC_DEFCHARGELIST, null);
									publishProgress();
									syncDBInstance.syncDefChargeLists_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_DEFCHARGELIST, null);
									publishProgress();

									// Aggiornamento listini
									progress = new ProgressSyncStep(INIT_SYNC_CHARGELIST, null);
									publishProgress();
									syncDBInstance.syncChargeLists_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_CHARGELIST, null);
									publishProgress();

									// Aggiornamento tipi di scheduled listino
									progress = new ProgressSyncStep(INIT_SYNC_DEFSCHEDULEDCHARGELIST, null);
									publishProgress();
									syncDBInstance.syncDefScheduledChargeLists_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_DEFSCHEDULEDCHARGELIST, null);
									publishProgress();

									// Aggiornamento listini
									progress = new ProgressSyncStep(INIT_SYNC_SCHEDULEDCHARGELIST, null);
									publishProgress();
									syncDBInstance.syncScheduledChargeLists_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_SCHEDULEDCHARGELIST, null);
									publishProgress();
								}
								// Always true for both constructors shown, since both pass true
								// for this flag.
								if (synchSubArticoli) {
									// Aggiornamento tabella SubArticoli
									progress = new ProgressSyncStep(INIT_SYNC_SUBARTICOLILIST, null);
									publishProgress();
									syncDBInstance.syncSubArticoli_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_SUBARTICOLILIST, null);
									publishProgress();

									// Aggiornamento tabella RICH_GRUPPI_SCELTA_SUBARTICOLI
									progress = new ProgressSyncStep(INIT_SYNC_GRUPPISCELTASUBARTICOLILIST, null);
									publishProgress();
									syncDBInstance.syncGruppiSceltaSubArticoli_UpdateDB();
									progress = new ProgressSyncStep(END_SYNC_GRUPPISCELTASUBARTICOLILIST, null);
									publishProgress();
								}
								// Sincronizzazione dati PocketBar solo se selezionato nel Device Profile
								if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
									// Runs only when the device profile enables PocketBar. The
									// header table and the detail table are synced back to back.
									progress = new ProgressSyncStep(INIT_SYNC_POCKETBARLIST, null);
									publishProgress();

									// Tabelle PocketBar: PocketBarList e PocketBarListDetails
									syncDBInstance.syncPocketBar_UpdateDB();
									syncDBInstance.syncPocketBarDetail_UpdateDB();

									progress = new ProgressSyncStep(END_SYNC_POCKETBARLIST, null);
									publishProgress();
								}

								// Sincronizzazione dati Tipi Pagamento e POSConfig solo se e' attiva una modalita' pagamenti
								if (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0) {
									// Runs only when the payment types modality is above zero. The
									// payment types are requested for this device's MAC, then the
									// POS configuration follows.
									progress = new ProgressSyncStep(INIT_SYNC_TIPOPAGAMENTI, null);
									publishProgress();

									// Tabelle TipoPagamenti
									syncDBInstance.syncTipoPagamenti_UpdateDB(device.getMAC());

									progress = new ProgressSyncStep(END_SYNC_TIPOPAGAMENTI, null);
									publishProgress();

									// Sincronizzazione dati POSConfig
									progress = new ProgressSyncStep(INIT_SYNC_POSCONFIG, null);
									publishProgress();

									// Tabella TPOSConfig
									syncDBInstance.syncPosConfig_UpdateDB();

									progress = new ProgressSyncStep(END_SYNC_POSCONFIG, null);
									publishProgress();
								}
								// Reached after every selected menu stage has run, so the run
								// counts as successful even if some unchecked stages failed.
								progress = new ProgressSyncStep(END_SYNC_OK, null);
								publishProgress();
								SynchResult = true;
								// Leaves the switch, so the profile-only ending below is skipped
								// in menu runs.
								break;
							}
						}

						// Solo profilo dispositivo sincronizzato
						if (synchDeviceProfileSettings) {
							// Reached only when menu data was not selected. Profile failures have
							// already left the switch, so this flag is true whenever the profile
							// was requested.
							if (deviceProfileSettingsApplied) {
								progress = new ProgressSyncStep(END_SYNC_OK, null);
								publishProgress();
								SynchResult = true;
							}
						}
						// When menu data is not selected, the run ends here after the profile-only
						// success step.
						break;
					// Each licence failure publishes END_SYNC_KO with a message specific to the
					// result, and no data is synced.
					case ko_device_not_licensed:
						progress = new ProgressSyncStep(END_SYNC_KO, activity.getString(R.string.msg_synchro_ko_device_not_licensed));
						publishProgress();
						SynchResult = false;
						break;
					case ko_empty_response:
						progress = new ProgressSyncStep(END_SYNC_KO, activity.getString(R.string.msg_synchro_ko_empty_response));
						publishProgress();
						SynchResult = false;
						break;
					case ko_invalid_response:
						progress = new ProgressSyncStep(END_SYNC_KO, activity.getString(R.string.msg_synchro_ko_invalid_response));
						publishProgress();
						SynchResult = false;
						break;
					// Any other licence result reuses the invalid-response message.
					default:
						progress = new ProgressSyncStep(END_SYNC_KO, activity.getString(R.string.msg_synchro_ko_invalid_response));
						publishProgress();
						SynchResult = false;
						break;
				}
			}
			
			// Every path returns null. The result of the run is kept in SynchResult and in the
			// published steps, not in the return value.
			return null;
		}
		
        @Override
        protected void onProgressUpdate(Void... unused) {
        	// Copies the field to a local so the null check and the call use the same reference.
        	SynchroAsyncActivity activity = this.activity;
        	
            if (activity == null) {
                Log.w("BaccoDroid", "onProgressUpdate() skipped -- no activity");
            } else {
                // Hands over the step currently stored in the shared field. If doInBackground has
                // already replaced it, the newer step is the one shown.
                activity.updateSynchroProgress(progress);
            }
        }
        
		/**
		 * Runs on the UI thread after doInBackground has returned by any path.
		 */
		@Override
		protected void onPostExecute(Void result) {
			SynchroAsyncActivity activity = this.activity;
                        
            if (activity == null) {
                Log.w("BaccoDroid", "onPostExecute() skipped -- no activity");
            } else {
                // Dismisses the dialog. Success or failure alerts were already shown by the
                // terminal step handling.
                activity.markSynchroAsDone();
            }

            // In auto-start mode the screen is closed after every run, so the caller gets whatever
            // result was set before. Exit was not pressed, so no result was set here.
            if (nAvvioAutomatico)
            	this.activity.finish();			
		}
		
		@Override
		protected void onPreExecute() {
        	// Called on the UI thread before doInBackground, so the dialog is visible before the
        	// first step code arrives.
        	SynchroAsyncActivity activity = this.activity;
        	
            if (activity == null) {
                Log.w("BaccoDroid", "onPreExecute() skipped -- no activity");
            } else {
                activity.showSynchroProgressDialog();
            }
        }
		
		/**
		 * Returns the final outcome. It is meaningful only after doInBackground has finished.
		 */
		boolean getSynchroResult() {
			return SynchResult;
		}
		
		/**
		 * Returns the last step stored by doInBackground.
		 */
		ProgressSyncStep getStepProgress() {
			return progress;
		}

		/**
		 * Turns a failed REST response into user-facing text, always appending the response's own
		 * error message. Timeouts and request failures use localised strings. The other failure
		 * kinds are shown as the enum name followed by the error message. ok and unknown values
		 * give an empty string.
		 */
		private String getErroMessageFromRestResponse(RestResponse restResp) {
			String errDesc = "";
			RestResponse.ResultEnum res = restResp.getResult();
			switch (res) {
				// A connection timeout is reported with its localised message.
				case ko_connectiontimeout:
					// Problema di connessione
					errDesc = activity.getString(R.string.msg_err_connection_timeout) + " " + restResp.getErrorMessage();
					break;
				case ko_executing_request:
					// Problema di connessione: distingue server raggiungibile ma servizio non attivo
					Boolean hostIsReachable = PingUtils.ping(DevicePreferencies.ServerIP);
					if (hostIsReachable)
						errDesc = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + restResp.getErrorMessage();
					else
						errDesc = activity.getString(R.string.msg_err_connection_not_available) + " " + restResp.getErrorMessage();
					break;
				// For these failure kinds no localised string is used. The enum name is the
				// message prefix.
				case ko_reading_response:
					errDesc = "ko_reading_response" + " " + restResp.getErrorMessage();
					break;
				case ko_receivetimeout:
					errDesc = "ko_receivetimeout" + " " + restResp.getErrorMessage();
					break;
				case ko_response:
					errDesc = "ko_response" + " " + restResp.getErrorMessage();
					break;
				case ko_unsupported_encoding:
					errDesc = "ko_unsupported_encoding" + " " + restResp.getErrorMessage();
					break;
				// An ok result reaching this method gives an empty string. END_SYNC_KO then shows
				// only the generic failure text, since the text is empty but not null.
				case ok:
				default:
					errDesc = "";
					break;
			}
			return errDesc;
		}

		/**
		 * One progress message: a step code from the activity's constants plus optional text. The
		 * text is null for most steps and holds the group name or the error for product and
		 * failure steps. Being an inner class, each instance also keeps a reference to the task
		 * that created it.
		 */
		class ProgressSyncStep {
			/**
			 * Holds one of the INIT_ or END_ constants. updateSynchroProgress switches on it.
			 */
			private int Step;
			private String Desc;
		
			ProgressSyncStep(int step, String desc) {
				setStep(step);
				setDesc(desc);
			}
		
			public int getStep() {
				return Step;
			}
		
			public void setStep(int step) {
				Step = step;
			}
		
			public String getDesc() {
				return Desc;
			}
			
			public void setDesc(String desc) {
				Desc = desc;
			}
		}

		public enum DeviceLicenseProgressStep {
			checking,
			ok,
			ko_no_response,
			ko_empty_response,
			ko_device_not_licensed,
			ko_invalid_response
		}
	}
}
