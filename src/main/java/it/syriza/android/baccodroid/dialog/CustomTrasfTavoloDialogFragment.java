/*
 * Shows a dialog for choosing a destination table, then moves the origin table's order there
 * through a chain of background HTTP tasks. onCreateView fills a dining-room spinner and, from the
 * local database, a table spinner. OK starts TableStatusAsyncTask, which reads the room's table
 * statuses; if the destination is occupied, it asks the user to confirm.
 * LockTablePerTrasferimentoTableAsyncTask then locks the destination and fetches its order, and on
 * success starts TrasferTableAsyncTask, which posts the transfer, unlocks both tables and notifies
 * the host through OnTrasfTavoloListener. The nested tasks are static and share state through
 * static fields (table numbers, activity, progress dialog, logger, waiter code), so setTableNumber
 * and setDiningRoomList must be called before the view is created.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.activity.MainActivity;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.DiningRoomsSpinnerAdapter;
import it.syriza.android.baccodroid.adapter.TablesBaseSpinnerAdapter;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.post.GetTableOrderRequest;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.LockTableRequest;
import it.syriza.android.baccodroid.post.LockTableResponse;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.TableStatusRequest;
import it.syriza.android.baccodroid.post.TableTrasfRequest;
import it.syriza.android.baccodroid.post.TableTrasfResponse;
import it.syriza.android.baccodroid.post.UnlockTableRequest;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.NumericNaturalTableComparatorFast;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment only builds the UI. The background work lives in static nested tasks that read the
 * static fields below, so the chain keeps running after dismiss() closes the dialog.
 */
public class CustomTrasfTavoloDialogFragment extends DialogFragment {

    private TextView textViewTableOrig;
    /**
     * The origin table number, written by setTableNumber. It is shared by every instance, shown in
     * the header, sent as the transfer source and unlocked on cancel and on failure.
     */
    private static String _mtableNumberOrigine;
    /**
     * The destination table number, written only by the tables spinner listener. Because it is
     * static and initialised once, it keeps the last selection across dialog instances until a new
     * selection overwrites it. The OK button treats an empty string as "no destination chosen".
     */
    private static String _mtableNumberDest = "";

    /**
     * Starts as the value from setDiningRoomCode, which PositionSala uses to preselect a room.
     * Each room selection then overwrites it, and the last value goes into the table-status
     * request.
     */
    private int _diningRoomCode;
    /**
     * The raw result of the local query for the selected room. It is sorted in place when the
     * profile asks for natural numeric order.
     */
    private List<Table> tablesList;
    /**
     * Backs the tables spinner, so a spinner position indexes directly into this list. It is
     * rebuilt on every room selection.
     */
    private List<Table> tablesListSelezionata;
    /**
     * Supplied by setDiningRoomList. It backs the room spinner, and a spinner position indexes
     * directly into it.
     */
    private List<DiningRoom> diningRoomList;

    private Spinner mSpinner_sale, mSpinner_tavoli;

    /**
     * Holds the most recent lock task started from the status task. Each new one replaces the
     * reference.
     */
    private static LockTablePerTrasferimentoTableAsyncTask lockTablePerTrasferimentoTableAsyncTask;
    private static TableStatusAsyncTask tableStatusAsyncTask;
    /**
     * Created in onCreateView, shown by TableStatusAsyncTask.onPreExecute, and dismissed by
     * whichever task ends the chain, whether it succeeds or fails.
     */
    private static ProgressDialog waitProgressDialog;
    private OnTrasfTavoloListener mCallback;
    /**
     * Set in onAttach and used by every task for context, strings, toasts and device info. The
     * tasks only check it for null in their onPreExecute/onPostExecute hooks.
     */
    static Activity mActivity;
    /**
     * Assigned only when logging is enabled as the view is created, so it can be null. The tasks
     * call it only behind their own log flag, which is taken from the same preference.
     */
    static Logger logger;
    /**
     * The waiter code taken from the host intent, sent as the cod-cam value of the transfer
     * request.
     */
    static int currentWaiterCode;


    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnTrasfTavoloListener {
        /**
         * Invoked only from TrasferTableAsyncTask.onPostExecute, after both unlock requests are
         * started, whether the transfer succeeded or not. Cancel and earlier failures never reach
         * it.
         */
        public void onFinishTrasfTavoloDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast doubles as the interface check. On failure it is rethrown with a message naming
        // the host activity.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mCallback = (OnTrasfTavoloListener) activity;
            // Stored statically so that the tasks, which outlive this fragment, can still reach
            // the host.
            mActivity = activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException("The activity " + activity.toString()
                    + " must implement OnTrasfTavoloListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The logger is keyed on MainActivity's class. Without this, logger stays null for the
        // tasks that follow.
        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);

        // Inflate the layout
        View _thisView = inflater.inflate(R.layout.bd_dialog_trasf_table, container);

        //Wait Dialog Progress
        waitProgressDialog = new ProgressDialog(mActivity);
        // Indeterminate and not cancelable, so the user cannot close it while requests run. Only
        // the tasks close it.
        waitProgressDialog.setTitle(getString(R.string.msg_TrasfTableInCorso));
        waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);

        textViewTableOrig = (TextView) _thisView.findViewById(R.id.bd_dialog_txt_TavoloOrigine);
        // Reads the static origin number, so setTableNumber must have run before the dialog is
        // shown.
        textViewTableOrig.setText(getString(R.string.label_TavoloOrigine)+ " " + _mtableNumberOrigine);

        // The host intent must carry an extras bundle. If the "waiter_code" key is absent,
        // Bundle.getInt returns 0.
        currentWaiterCode = getActivity().getIntent().getExtras().getInt("waiter_code");

        mSpinner_sale = (Spinner) _thisView.findViewById(R.id.bd_fragment_menu_spinner_sala);
        mSpinner_tavoli = (Spinner) _thisView.findViewById(R.id.bd_fragment_menu_spinner_table);

        // The adapter wraps diningRoomList, which must be non-null at this point.
        DiningRoomsSpinnerAdapter diningRoomsSpinnerAdapter = new DiningRoomsSpinnerAdapter(diningRoomList, mActivity);
        mSpinner_sale.setAdapter(diningRoomsSpinnerAdapter);

        // Each room selection rebuilds the destination choices from the local database rather than
        // from the server.
        mSpinner_sale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // A fresh list per selection ensures the tables spinner never shows tables from
                // the previously chosen room.
                tablesListSelezionata = new ArrayList<Table>();
                // A negative position leaves the list empty, so the tables spinner is cleared.
                if (position >= 0) {
                    _diningRoomCode = diningRoomList.get(position).getCode();
                    // The database is opened in demo or normal mode according to
                    // DevicePreferencies.DemoMode. It is closed right after the query, before any
                    // UI work.
                    BaccoDBAdapter db = new BaccoDBAdapter(mActivity.getBaseContext(),DevicePreferencies.DemoMode);
                    db.openForWrite();
                    tablesList = db.queryAllTablesByDiningRoom(_diningRoomCode);
                    db.close();

                    // 2 = ordinamento numerico naturale dei tavoli
                    if(GlobalSupport.gDeviceProfileSettings.getOrderByTablesType() == 2)
                        Collections.sort(tablesList, new NumericNaturalTableComparatorFast());

                    // Keeps only tables whose room code equals the selection, preserving the
                    // (possibly sorted) order. For example, with room 3 and tables coded 3, 3, 5,
                    // only the first two reach the spinner.
                    for(int idx = 0; idx <= tablesList.size()-1; idx++) {
                        Table table = tablesList.get(idx);
                        if (table.getDiningRoomCode() == _diningRoomCode) {
                            tablesListSelezionata.add(table);
                        }
                    }
                }

                // A new adapter resets the table choice. _mtableNumberDest changes only when the
                // tables spinner reports a selection through its listener.
                TablesBaseSpinnerAdapter tableSpinnerAdapter = new TablesBaseSpinnerAdapter(tablesListSelezionata,mActivity);
                mSpinner_tavoli.setAdapter(tableSpinnerAdapter);


            }
            // With nothing selected, the previous room code and tables list are kept.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // PositionSala returns the index of the room matching _diningRoomCode, or 0 if none
        // matches.
        int posizioneSala = PositionSala();
        // Selecting the room fires the listener above, which loads that room's tables.
        mSpinner_sale.setSelection(posizioneSala);
        diningRoomsSpinnerAdapter.notifyDataSetChanged();

        // The position maps into tablesListSelezionata, which is the exact list behind the current
        // adapter.
        mSpinner_tavoli.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                _mtableNumberDest = tablesListSelezionata.get(position).getNumber();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Confirms the destination and starts the status check that begins the chain.
        Button btnOk = (Button) _thisView.findViewById(R.id.bd_dialog_change_qty_btn_ok);
        //Attach the event handler to this button.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback nothing happens, and the dialog stays open.
                if (mCallback != null) {
                    // With no destination chosen, the dialog just closes. No status check runs and
                    // no unlock is sent for the origin.
                    if (_mtableNumberDest.toString().length()>0) {
                        // The final false is the progress flag. The status request covers the
                        // whole room, not only the destination table.
                        tableStatusAsyncTask = new TableStatusAsyncTask(_diningRoomCode,
                                GlobalSupport.gDeviceProfileSettings.isEnablePreparationNoteDispatching(),
                                DevicePreferencies.ServerIP,
                                DevicePreferencies.JsonPort,
                                DevicePreferencies.ConnTimeoutPref,
                                DevicePreferencies.ReadTimeoutPref,
                                _mtableNumberDest,
                                false);

                        // onPreExecute runs on the UI thread first and shows the wait dialog
                        // before the request starts.
                        tableStatusAsyncTask.execute();

                    }
                    // Dismissing right away is possible because the tasks read everything they
                    // need from static fields.
                    dismiss();
                }
            }
        });

        // Cancel releases the origin table and closes the dialog without contacting the
        // destination.
        Button btnCancel = (Button) _thisView.findViewById(R.id.bd_dialog_change_qty_btn_cancel);
        //Attach the event handler to this button.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UnlockTableAsyncTask(_mtableNumberOrigine,
                        DevicePreferencies.ServerIP,
                        DevicePreferencies.JsonPort,
                        DevicePreferencies.ConnTimeoutPref,
                        DevicePreferencies.ReadTimeoutPref).execute();

                dismiss();
            }
        });

        // Return the View for the DialogFragment
        return _thisView;
    }

    /**
     * Returns the shared static origin number, not a per-instance value.
     */
    public String getTableNumber() {
        return _mtableNumberOrigine;
    }

    /**
     * Writes the static field, so the value is seen by every instance and by all running tasks.
     */
    public void setTableNumber(String tableNumberOrigine) {
        _mtableNumberOrigine = tableNumberOrigine;
    }

    public int getDiningRoomCode() {
        return _diningRoomCode;
    }

    /**
     * Sets the room that PositionSala preselects when the view is created.
     */
    public void setDiningRoomCode(int diningRoomCode) {
        _diningRoomCode = diningRoomCode;
    }

    /**
     * Must be called before onCreateView, because the adapter and PositionSala read this list
     * there.
     */
    public void setDiningRoomList(List<DiningRoom> DiningRoomList) {
        diningRoomList = DiningRoomList;
    }

    /**
     * Linear search for the first room whose code equals _diningRoomCode. For example, codes [10,
     * 20, 30] with 20 give 1, while 99 gives 0, so an unknown code falls back to the first room.
     */
    int PositionSala(){
        int i = 0;
        for(int idx = 0; idx <= diningRoomList.size()-1; idx++){
            if(diningRoomList.get(idx).getCode() == _diningRoomCode){
                i = idx;
                break;
            }
        }
        return i;
    }

    /**
     * Locks one table (the destination, in both callers here) and then requests its order.
     * mLockTableOK ends true only when the lock result is 1 and the order request returns ok.
     */
    static class LockTablePerTrasferimentoTableAsyncTask extends AsyncTask<Void, Void, Void> {
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        String mTableNumber;
        boolean mLogEnabled;
        Logger mLogger;
        /**
         * Success flag read by onPostExecute. It is reset at the start of doInBackground.
         */
        boolean mLockTableOK = false;
        String mErrorMessage = "";
        boolean mLocktableOrigine;
        /**
         * When true, a successful lock goes straight on to TrasferTableAsyncTask. Both callers
         * pass true.
         */
        boolean mGoTrasferimento;
        Order orderInTheTable;
        /**
         * True once the server has granted the lock, even if the order request later fails. This
         * lets onPostExecute release the lock it took.
         */
        boolean mTableLocked = false;

        LockTablePerTrasferimentoTableAsyncTask(String serverIP,
                                 int jsonPort,
                                 int connTimeoutPref,
                                 int readTimeoutPref,
                                 String tableNumber,
                                 boolean logEnabled,
                                 Logger logger,
                                 boolean locktableOrigine,
                                 boolean messaggioDiTrasferimentoTavolo) {
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mTableNumber = tableNumber;
            mLogEnabled = logEnabled;
            mLogger = logger;
            mLocktableOrigine = locktableOrigine;
            mGoTrasferimento = messaggioDiTrasferimentoTavolo;
        }

        /**
         * Only logs when the activity is gone. It has no UI of its own to prepare.
         */
        @Override
        protected void onPreExecute() {

            if (mActivity == null){
                Log.w("BaccoDroid", "LockTableOrigineAsyncTask onPreExecute() skipped -- no activity");
                return;
            }
        }

        /**
         * Runs on a worker thread. It only sets fields, and onPostExecute acts on them.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            if (mLogEnabled) mLogger.debug(String.format("Locking table %s in progress...", mTableNumber));

            // The client is built from the connection values captured by the constructor.
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP,
                                                                  mJsonPort,
                                                                  mConnTimeoutPref,
                                                                  mReadTimeoutPref,
                                                                  mActivity);

            LockTableRequest lockTableRequest = new LockTableRequest();
            lockTableRequest.setTableNumber(mTableNumber);

            // The same device info is sent with both the lock and the order request.
            Device device = Device.GetDeviceInfo(mActivity);
            lockTableRequest.setDevice(device);

            RestResponse lockTableRequestResponse = httpPostManager.postLockTable(lockTableRequest);

            // Cleared before the switch, so any error text comes only from this run.
            mErrorMessage = "";
            mLockTableOK = false;
            // The outer switch handles transport outcomes. Only ok reads the body and checks the
            // server's own result code.
            switch (lockTableRequestResponse.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = mActivity.getString(R.string.msg_err_connection_timeout) + " " + lockTableRequestResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + lockTableRequestResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    break;
                case ko_executing_request:
                    // A ping separates the two cases. A reachable host gets the bms-not-running
                    // text; an unreachable one gets the connection-not-available text.
                    boolean ping = PingUtils.ping(mServerIP);
                    if (ping)
                        mErrorMessage = mActivity.getString(R.string.msg_err_connection_bms_not_running) + " " + lockTableRequestResponse.getErrorMessage();
                    else
                        mErrorMessage = mActivity.getString(R.string.msg_err_connection_not_available) + " " + lockTableRequestResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    break;
                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + lockTableRequestResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    break;
                case ko_response:
                    mErrorMessage = "ko_response " + lockTableRequestResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    break;
                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + lockTableRequestResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    break;
                case ok:
                    Gson gsonObj = new Gson();

                    // The body is parsed with Gson into LockTableResponse. Its integer result
                    // drives the inner switch.
                    LockTableResponse _lockTableResponse = gsonObj.fromJson(lockTableRequestResponse.getBody().toString(), LockTableResponse.class);
                    switch (_lockTableResponse.getResult()) {
                        // Result 1 means the lock was granted. The order for the same table is
                        // then requested with the same device.
                        case 1:
                            mTableLocked = true;
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s done", mTableNumber));

                            if (mLogEnabled) mLogger.debug(String.format("Getting order for table %s in progress...", mTableNumber));

                            GetTableOrderRequest getTableOrderRequest = new GetTableOrderRequest();
                            getTableOrderRequest.setTableNumber(mTableNumber);
                            getTableOrderRequest.setDevice(device);

                            // Only the outcome of this call is used. Its body is not parsed here.
                            RestResponse orderDetailResponse = httpPostManager.postGetTableOrderDetail(getTableOrderRequest);

                            switch (orderDetailResponse.getResult()) {
                                case ko_connectiontimeout:
                                    mErrorMessage = "ko_connectiontimeout " + orderDetailResponse.getErrorMessage();
                                    if (mLogEnabled) mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    break;
                                case ko_receivetimeout:
                                    mErrorMessage = "ko_receivetimeout " + orderDetailResponse.getErrorMessage();
                                    if (mLogEnabled) mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    break;
                                case ko_executing_request:
                                    // Unlike the lock step, errors here use raw prefixes such as
                                    // "ko_ping" instead of localized strings.
                                    if (PingUtils.ping(mServerIP))
                                        mErrorMessage = "ko_executing_request " + orderDetailResponse.getErrorMessage();
                                    else
                                        mErrorMessage = "ko_ping " + orderDetailResponse.getErrorMessage();
                                    if (mLogEnabled) mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    break;
                                case ko_reading_response:
                                    mErrorMessage = "ko_reading_response " + orderDetailResponse.getErrorMessage();
                                    if (mLogEnabled) mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    break;
                                case ko_response:
                                    mErrorMessage = "ko_response " + orderDetailResponse.getErrorMessage();
                                    if (mLogEnabled) mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    break;
                                case ko_unsupported_encoding:
                                    mErrorMessage = "ko_unsupported_encoding " + orderDetailResponse.getErrorMessage();
                                    if (mLogEnabled) mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    break;
                                case ok:
                                    // This is the only place that sets mLockTableOK true.
                                    mLockTableOK = true;

                                    if (mLogEnabled) mLogger.debug(String.format("Got the order for the table %s", mTableNumber));
                                    break;
                            }
                            break;
                        // Result 2 adds the server's description of the terminal currently using
                        // the table.
                        case 2://table_already_in_use
                            mErrorMessage = mActivity.getString(R.string.msg_table_already_in_use) + " " + _lockTableResponse.getDescriptionTermUsingTheTable();
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            break;
                        case 3://baccocs_not_running
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_not_running);
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            break;
                        case 4://baccocs_not_creatable
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_not_creatable);
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            break;
                        case 5://baccomobileserver_not_creatable
                            mErrorMessage = mActivity.getString(R.string.msg_baccomobileserver_not_creatable);
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            break;
                        case 6://baccocs_busy
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_busy);
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            break;
                        // Any result code other than 1 to 6 gets the generic unexpected-response
                        // text.
                        default:
                            mErrorMessage = mActivity.getString(R.string.msg_unexpected_response_from_server);
                            if (mLogEnabled) mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            break;
                    }
                // Ends the ok branch of the transport switch. mLockTableOK is already decided.
                break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }

        /**
         * Runs on the UI thread. It either continues the chain or rolls back both locks.
         */
        @Override
        protected void onPostExecute(Void unused) {

            if (mActivity == null){
                Log.w("BaccoDroid", "LockTableOrigineAsyncTask onPostExecute() skipped -- no activity");
                return;
            }

            // On success with mGoTrasferimento set, the transfer runs from the static origin to
            // the static destination with both association IDs at 0.
            if (mLockTableOK) {
                if(mGoTrasferimento) {
                    TrasferTableAsyncTask trasferTableAsyncTask = new TrasferTableAsyncTask(_mtableNumberOrigine,
                            _mtableNumberDest,
                            0,
                            0,
                            DevicePreferencies.ServerIP,
                            DevicePreferencies.JsonPort,
                            DevicePreferencies.ConnTimeoutPref,
                            DevicePreferencies.ReadTimeoutPref,
                            DevicePreferencies.IsLogEnabled,
                            logger);
                    // The wait dialog stays open, and the transfer task closes it.
                    trasferTableAsyncTask.execute();
                }

            } else {
                // On failure the error text is shown before the rollback requests are sent.
                Toast toast = Toast.makeText(mActivity.getBaseContext().getApplicationContext(), mErrorMessage, Toast.LENGTH_SHORT);
                toast.show();

                // The destination is released only if this task actually obtained its lock.
                if (mTableLocked)
                    new UnlockTableAsyncTask(mTableNumber,
                            DevicePreferencies.ServerIP,
                            DevicePreferencies.JsonPort,
                            DevicePreferencies.ConnTimeoutPref,
                            DevicePreferencies.ReadTimeoutPref).execute();

                // The origin is released on every failure here, whether or not the destination was
                // locked.
                new UnlockTableAsyncTask(_mtableNumberOrigine,
                        DevicePreferencies.ServerIP,
                        DevicePreferencies.JsonPort,
                        DevicePreferencies.ConnTimeoutPref,
                        DevicePreferencies.ReadTimeoutPref).execute();

                // Ends the visible wait, because no further task follows on this path.
                if (waitProgressDialog != null)
                    waitProgressDialog.dismiss();
            }
        }
    }
    /**
     * Fetches the status of every table in one room and decides whether the destination table is
     * occupied. That decision picks between a confirmation dialog and locking directly.
     */
    static class TableStatusAsyncTask extends AsyncTask<Void, Void, Void> {
        String mServerIP;
        int mDiningRoomCode;
        boolean mEnablePrepNotesDispatching;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        String mTableNumber;
        List<Table> listTableStatus;
        boolean mShowProgressDialog;

        TableStatusAsyncTask(int diningRoomCode,
                                 boolean enablePrepNotesDispatching,
                                 String serverIP,
                                 int jsonPort,
                                 int connTimeoutPref,
                                 int readTimeoutPref,
                                 String tableNumber,
                                 boolean showProgressDialog
        ) {
            mDiningRoomCode = diningRoomCode;
            mEnablePrepNotesDispatching = enablePrepNotesDispatching;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mTableNumber = tableNumber;
            // Stays null unless the request succeeds.
            listTableStatus = null;
            mShowProgressDialog = showProgressDialog;
        }

        Gson gsonObj = new Gson();

        /**
         * True only when the response was ok and parsed. It selects the branch in onPostExecute.
         */
        boolean mTableStatusOK = false;
        String mErrorMessage = "";
        /**
         * Set only when the destination is found with a status other than 0. A destination missing
         * from the list leaves it false, so it is handled like a free table.
         */
        boolean mOccupato = false;

        /**
         * Shows the shared wait dialog. The task that ends the chain later dismisses it.
         */
        @Override
        protected void onPreExecute() {
            if (mActivity == null) {
                Log.w("BaccoDroid", "TableStatusAsyncTask onPreExecute() skipped -- no activity");
                return;
            }
            if (waitProgressDialog != null)
                waitProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The client is built from the current DevicePreferencies values, not from the copies
            // held in the fields.
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref,
                    mActivity);

            TableStatusRequest tableStatusRequest = new TableStatusRequest();
            tableStatusRequest.setDiningRoomCode(mDiningRoomCode);
            tableStatusRequest.setEnablePreparationNotesDispatching(mEnablePrepNotesDispatching);

            RestResponse tablesStatusResponse = httpPostManager.getTablesStatus(tableStatusRequest);
            // Built before the result is checked, for example "ko_response <text>". It is shown
            // only if the request failed.
            mErrorMessage = tablesStatusResponse.getResult() + " " + tablesStatusResponse.getErrorMessage();


            if (tablesStatusResponse.getResult() == RestResponse.ResultEnum.ok) {
                Gson gsonObj = new Gson();

                // An anonymous TypeToken subclass captures List<Table> as a reflect Type, which
                // Gson needs to build a typed list.
                Type listType = new TypeToken<List<Table>>() {
                }.getType();
                listTableStatus = gsonObj.fromJson(tablesStatusResponse.getBody().toString(), listType);
                mTableStatusOK = true;
                // Compares numbers as exact strings and stops at the first match. For example,
                // "12" matches "12" but not "012".
                for (int idx = 0; idx <= listTableStatus.size() - 1; idx++) {
                    Table table = listTableStatus.get(idx);
                    if (table.getNumber().equals(mTableNumber)) { //_mtableNumberDest
                        // 0 = tavolo libero
                        if (table.getStatus() != 0)
                            mOccupato = true;
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (mActivity == null) {
                Log.w("BaccoDroid", "TableStatusAsyncTask onPostExecute() skipped -- no activity");
                return;
            }

            // If the status request failed, the error is shown, the origin is unlocked and the
            // wait dialog is closed.
            if (mTableStatusOK)
            {
                // An occupied destination needs confirmation. Yes locks the destination and
                // transfers; No releases the origin and closes the wait dialog.
                if(mOccupato) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

                    alertDialogBuilder.setTitle(mActivity.getString(R.string.label_TrasferimentoTavolo));

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(mActivity.getString(R.string.msg_UnioneTavoli))
                            .setPositiveButton(mActivity.getString(android.R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // false and true are the origin-lock flag and the
                                            // go-transfer flag. The lock task then starts the
                                            // transfer itself on success.
                                            lockTablePerTrasferimentoTableAsyncTask = new LockTablePerTrasferimentoTableAsyncTask(
                                                    DevicePreferencies.ServerIP,
                                                    DevicePreferencies.JsonPort,
                                                    DevicePreferencies.ConnTimeoutPref,
                                                    DevicePreferencies.ReadTimeoutPref,
                                                    _mtableNumberDest,
                                                    DevicePreferencies.IsLogEnabled,
                                                    logger,
                                                    false,
                                                    true
                                            );
                                            lockTablePerTrasferimentoTableAsyncTask.execute();
                                        }
                                    })
                            .setNegativeButton(mActivity.getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        // Declining ends the chain here, so the origin lock and
                                        // the wait dialog must be released by hand.
                                        public void onClick(DialogInterface dialog, int id) {
                                            new UnlockTableAsyncTask(_mtableNumberOrigine,
                                                    DevicePreferencies.ServerIP,
                                                    DevicePreferencies.JsonPort,
                                                    DevicePreferencies.ConnTimeoutPref,
                                                    DevicePreferencies.ReadTimeoutPref).execute();

                                            if (waitProgressDialog != null)
                                                waitProgressDialog.dismiss();
                                        }
                                    });

                    // show() builds and displays the dialog in one call. The wait dialog stays
                    // open behind it until a button is pressed.
                    alertDialogBuilder.setIcon(R.drawable.icon);

                    // create and show alert dialog
                    alertDialogBuilder.show();
                }
                else
                {
                    // il tavolo di destinazione è libero: si procede senza chiedere l'unione
                    lockTablePerTrasferimentoTableAsyncTask = new LockTablePerTrasferimentoTableAsyncTask(
                            DevicePreferencies.ServerIP,
                            DevicePreferencies.JsonPort,
                            DevicePreferencies.ConnTimeoutPref,
                            DevicePreferencies.ReadTimeoutPref,
                            _mtableNumberDest,
                            DevicePreferencies.IsLogEnabled,
                            logger,
                            false,
                            true
                    );
                    // A free destination goes straight to locking, with the same flags as the
                    // confirmed case.
                    lockTablePerTrasferimentoTableAsyncTask.execute();
                }
            }
            else {
                // The chain stops on a failed status request, so the wait dialog is closed here.
                if (waitProgressDialog != null)
                    waitProgressDialog.dismiss();

                // The text is the transfer-error string plus the result name and the server's
                // error message.
                Toast.makeText(mActivity.getBaseContext().getApplicationContext(), mActivity.getString(R.string.msg_errorTrasfTable) + " " + mErrorMessage, Toast.LENGTH_SHORT).show();

                new UnlockTableAsyncTask(_mtableNumberOrigine,
                        DevicePreferencies.ServerIP,
                        DevicePreferencies.JsonPort,
                        DevicePreferencies.ConnTimeoutPref,
                        DevicePreferencies.ReadTimeoutPref).execute();
            }

        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }

    }

    /**
     * Posts the transfer request and reports the outcome. It always finishes by unlocking both
     * tables and notifying the host.
     */
    static class TrasferTableAsyncTask extends AsyncTask<Void, Void, Void> {
        String mTableOrigine;
        String mTableDest;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        int mSourceIDAssociazioneCamera;
        int mDestIDAssociazioneCamera;
        String mErrorMessage = "";
        /**
         * Set true only when the server's transfer result is 1. It decides between the success and
         * error toasts.
         */
        boolean eseguitoTrasfTable = false;
        boolean tryPing;
        boolean mLogEnabled;
        Logger mLogger;

        TrasferTableAsyncTask(String tableOrigine,
                                 String tableDest,
                                 int SourceIDAssociazioneCamera,
                                 int DestIDAssociazioneCamera,
                                 String serverIP,
                                 int jsonPort,
                                 int connTimeoutPref,
                                 int readTimeoutPref,
                                 boolean logEnabled,
                                 Logger logger) {
            mTableOrigine = tableOrigine;
            mTableDest = tableDest;
            mSourceIDAssociazioneCamera = SourceIDAssociazioneCamera;
            mDestIDAssociazioneCamera = DestIDAssociazioneCamera;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mLogEnabled = logEnabled;
            mLogger = logger;
        }

        /**
         * Runs on a worker thread after the destination lock and order fetch have succeeded.
         */
        @Override
        protected Void doInBackground(Void... params) {

            HttpPostManager httpPostManager = new HttpPostManager(mServerIP,
                    mJsonPort,
                    mConnTimeoutPref,
                    mReadTimeoutPref,
                    mActivity);

            // Identifies this device to the server, as in the lock and unlock requests.
            Device device = Device.GetDeviceInfo(mActivity);

            TableTrasfRequest tableTrasfRequest = new TableTrasfRequest();
            tableTrasfRequest.setDevice(device);

            tableTrasfRequest.setSourceTableNumber(mTableOrigine);
            tableTrasfRequest.setDestTableNumber(mTableDest);

            // Both association IDs are always sent as 0, whatever the constructor received.
            tableTrasfRequest.setSourceIDAssociazioneCamera(0);
            tableTrasfRequest
                    .setDestIDAssociazioneCamera(0);
            // Uses the static waiter code read from the host intent in onCreateView.
            tableTrasfRequest.setCodCam(currentWaiterCode);

            RestResponse tableTrasfResponse = httpPostManager.postTrasfTable(tableTrasfRequest);

            // Cleared so the error toast shows only messages from this run.
            mErrorMessage = "";
            switch (tableTrasfResponse.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = mActivity.getString(R.string.msg_err_connection_timeout) + " " + tableTrasfResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine+" - "+mTableDest, mErrorMessage));
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + tableTrasfResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                    break;
                case ko_executing_request:
                    // The ping result is kept in a field. Reachability picks which localized
                    // message is shown.
                    tryPing = PingUtils.ping(mServerIP);

                    if (tryPing)
                        mErrorMessage = mActivity.getString(R.string.msg_err_connection_bms_not_running) + " " + tableTrasfResponse.getErrorMessage();
                    else
                        mErrorMessage = mActivity.getString(R.string.msg_err_connection_not_available) + " " + tableTrasfResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                    break;
                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + tableTrasfResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                    break;
                case ko_response:
                    mErrorMessage = "ko_response " + tableTrasfResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                    break;
                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + tableTrasfResponse.getErrorMessage();
                    if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                    break;
                case ok:
                    Gson gsonObj = new Gson();

                    // The body is parsed into TableTrasfResponse. Its integer result selects the
                    // message below.
                    TableTrasfResponse _tableTrasfResponse = gsonObj.fromJson(tableTrasfResponse.getBody().toString(), TableTrasfResponse.class);
                    switch (_tableTrasfResponse.getResult()) {
                        // Result 1 is the only success code. Every other branch only fills
                        // mErrorMessage.
                        case 1://eseguito tf tavoli
                            // Imposto il flag che indica il trasferimento eseguito
                            eseguitoTrasfTable = true;

                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s done", mTableOrigine + " - " + mTableDest));

                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s in progress...", mTableOrigine + " - " + mTableDest));

                            break;
                        // Result 2 is the only case with literal text rather than a string
                        // resource.
                        case 2://client offline
                            mErrorMessage = "il client è offline";
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 3://baccocs_not_creatable
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_not_creatable);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 4://baccomobileserver_not_creatable
                            mErrorMessage = mActivity.getString(R.string.msg_baccomobileserver_not_creatable);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 5://baccocs_busy
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_busy);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 6://ko tavolo sorgente inesistente
                            mErrorMessage = mActivity.getString(R.string.msg_ko_tavolo_sorgente_inesistente);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 7://ko tavolo destinazione inesistente
                            mErrorMessage = mActivity.getString(R.string.msg_ko_tavolo_destinazione_inesistente);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 8://ko tavolo sorgente locked
                            mErrorMessage = mActivity.getString(R.string.msg_ko_tavolo_sorgente_locked);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 9://ko tavolo destinazione locked
                            mErrorMessage = mActivity.getString(R.string.msg_ko_tavolo_destinazione_locked);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 10://ko tavolo sorgente in tavolata ma non è tavolo di riferimento
                            mErrorMessage = mActivity.getString(R.string.msg_ko_tavolo_sorgente_in_tavolata_ma_non_tavolo_di_riferimento);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 11://ko tavolo destinazione non nel range sale operatore
                            mErrorMessage = mActivity.getString(R.string.msg_ko_tavolo_destinazione_non_nel_rango_sale_operatore);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        case 12://KO_OPERATORE_NON_TROVATO
                            mErrorMessage = mActivity.getString(R.string.msg_ko_operatore_non_trovato);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                        // Codes outside 1 to 12 get the generic unexpected-response text.
                        default:
                            mErrorMessage = mActivity.getString(R.string.msg_unexpected_response_from_server);
                            if (mLogEnabled) mLogger.debug(String.format("TrasferTable %s failed. Error=%s", mTableOrigine + " - " + mTableDest, mErrorMessage));
                            break;
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }

        /**
         * Releases both tables whatever the result, closes the wait dialog, shows a toast and then
         * calls the host's onFinishTrasfTavoloDialog through the static activity.
         */
        @Override
        protected void onPostExecute(Void unused) {

            // Unlocks by the static destination number rather than mTableDest.
            UnlockTableAsyncTask unlockTableAsyncTask = new UnlockTableAsyncTask(_mtableNumberDest,
                    DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref);
            unlockTableAsyncTask.execute();

            UnlockTableAsyncTask unlockTableAsyncTaskOr = new UnlockTableAsyncTask(_mtableNumberOrigine,
                    DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref);
            // Runs concurrently with the destination unlock. Neither result is awaited.
            unlockTableAsyncTaskOr.execute();


            // The chain ends here, so the wait dialog shown by the status task is closed.
            if (waitProgressDialog != null)
                waitProgressDialog.dismiss();

            // On failure the toast adds mErrorMessage to the transfer-error text. On success it
            // shows the transfer-done string.
            if (!eseguitoTrasfTable) {
                Toast toast = Toast.makeText(mActivity.getBaseContext().getApplicationContext(), mActivity.getString(R.string.msg_errorTrasfTable) + " " + mErrorMessage, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(mActivity.getBaseContext().getApplicationContext(), mActivity.getString(R.string.msg_TrasfTableAvvenuto), Toast.LENGTH_SHORT);
                toast.show();
            }

            ((OnTrasfTavoloListener) mActivity).onFinishTrasfTavoloDialog();

        }
    }
    /**
     * Sends one unlock request and ignores the reply. Every rollback and final step in this file
     * goes through it.
     */
    static class UnlockTableAsyncTask extends AsyncTask<Void, Void, Void> {
        String mTable;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;

        UnlockTableAsyncTask(String table,
                             String serverIP,
                             int jsonPort,
                             int connTimeoutPref,
                             int readTimeoutPref) {
            mTable = table;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
        }

        /**
         * Built per request, like the other tasks, from the captured connection values.
         */
        @Override
        protected Void doInBackground(Void... params) {

            HttpPostManager httpPostManager = new HttpPostManager(mServerIP,
                    mJsonPort,
                    mConnTimeoutPref,
                    mReadTimeoutPref,
                    mActivity);

            // The device info is sent with the table number so the server can match the unlock to
            // this terminal.
            Device device = Device.GetDeviceInfo(mActivity);

            UnlockTableRequest unlockTableRequest = new UnlockTableRequest();
            unlockTableRequest.setDevice(device);
            unlockTableRequest.setTableNumber(mTable);

            // The RestResponse is discarded, so a failed unlock produces no message or retry.
            httpPostManager.postUnlockTable(unlockTableRequest);

            return null;
        }

        /**
         * No UI is touched before the request.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }

        /**
         * Nothing is reported back, so callers never learn whether the unlock succeeded.
         */
        @Override
        protected void onPostExecute(Void unused) {

        }
    }
}
