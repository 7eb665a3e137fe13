/*
 * Shows a table's covers, total value and number, and lets the waiter confirm the operation with
 * or without printing, or cancel it. onCreate reads the waiter code and table number from the
 * intent extras, wires the three buttons and then starts a background task that asks the server
 * for the table info. When that reply has result 1, the three text views are filled. The confirm
 * buttons and the cancel button each start a task that sends the same go request, differing only
 * in the printing and confirm flags. The tasks are static nested classes that reach the screen
 * through an activity reference and read the server address, port and timeouts from
 * DevicePreferencies when they run.
 */
package it.syriza.android.baccodroid.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.AskIncTableGoRequest;
import it.syriza.android.baccodroid.post.AskIncTableGoResponse;
import it.syriza.android.baccodroid.post.AskIncTableRequest;
import it.syriza.android.baccodroid.post.AskIncTableResponse;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.library.Device;
import it.syriza.android.library.RestResponse;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityIncassoSuccessivo extends AppCompatActivity {

    Logger logger;
    /**
     * Set when the cancel button starts the unlock request, so a second pass through the handler
     * starts no other. The unlock task has no onPostExecute, so nothing clears it; the activity
     * finishes right after anyway.
     */
    private boolean busyWhileUnlockingTable=false;
    /**
     * Shared by both confirm buttons. It is set on a tap and cleared by the confirm task's
     * onPostExecute, but only while the activity is not finishing.
     */
    private boolean busyWhileConfirming=false;
    /**
     * These views belong to this instance of the screen. They are filled when it receives
     * result 1.
     */
    TextView txtImporto, txtCoperti, txtNTavolo ;
    GetInfoTavoloAsyncTask getInfoTavoloAsyncTask;
    boolean mLogEnabled;
    Logger mLogger;
    int globalTermNumber;
    boolean mGetIncassoOK = false;
    String mErrorMessage = "";
    /**
     * Replaced on each confirm tap; busyWhileConfirming keeps at most one of these running.
     */
    GetAskIncTableGoRequest getAskIncTableGoRequest;
    Button btnCancel, btnConStampa, btnSenzaStampa;
    AnnullaIncTableRequest annullaIncTableRequest;
    /**
     * Taken from the intent extras. Without extras it stays 0 and table_number stays null, and
     * both are still sent in every request.
     */
    int currentWaiterCode;
    String table_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleSupport.setLocaleForThisActivity(this,getBaseContext());
        if (DevicePreferencies.IsScreenOrientationPortrait) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        else { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        GlobalSupport.setWindowFullScreen(getWindow());
        setContentView(R.layout.bd_activity_incassosuccessivo);
        GlobalSupport.setActionBarBackground(this,getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The logger is only created when logging is on; otherwise it stays null. Each task gets
        // it together with the same preference flag and only uses it when that flag is true. It is
        // named after MainActivity, so its entries appear under that name.
        if (DevicePreferencies.IsLogEnabled) {logger = LoggerFactory.getLogger(MainActivity.class);}

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentWaiterCode = extras.getInt("waiter_code");
            table_number=extras.getString("table_number");
        }

        btnCancel = (Button)findViewById(R.id.bd_activity_incasso_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Demo mode makes no server call and just closes the screen.
                if (DevicePreferencies.DemoMode) {
                    ActivityIncassoSuccessivo.this.finish();
                }
                else
                {
                    if (!busyWhileUnlockingTable) {
                        busyWhileUnlockingTable = true;
                        // The unlock reuses the go request type with the confirm flag off; see
                        // AnnullaIncTableRequest.
                        annullaIncTableRequest = new AnnullaIncTableRequest(ActivityIncassoSuccessivo.this,
                                DevicePreferencies.ServerIP,
                                DevicePreferencies.JsonPort,
                                DevicePreferencies.ConnTimeoutPref,
                                DevicePreferencies.ReadTimeoutPref,
                                table_number,
                                DevicePreferencies.IsLogEnabled,
                                logger,
                                currentWaiterCode, true);
                        annullaIncTableRequest.execute();

                    }
                }
                // This runs in every branch, so the caller always gets RESULT_CANCELED and the
                // screen closes at once. It does not wait for the unlock task, whose outcome only
                // reaches the log.
                ActivityIncassoSuccessivo.this.setResult(Activity.RESULT_CANCELED,null);
                ActivityIncassoSuccessivo.this.finish();
            }
        });

        btnConStampa = (Button)findViewById(R.id.bd_activity_incasso_btn_constampa);
        btnConStampa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one confirmation runs at a time; taps while one is running are ignored.
                if (busyWhileConfirming) { return; }
                busyWhileConfirming = true;
                // The last argument, true, asks the server to confirm with printing.
                getAskIncTableGoRequest = new GetAskIncTableGoRequest(ActivityIncassoSuccessivo.this,
                        DevicePreferencies.ServerIP,
                        DevicePreferencies.JsonPort,
                        DevicePreferencies.ConnTimeoutPref,
                        DevicePreferencies.ReadTimeoutPref,
                        table_number,
                        DevicePreferencies.IsLogEnabled,
                        logger,
                        currentWaiterCode,
                        true);
                getAskIncTableGoRequest.execute();
            }
        });

        btnSenzaStampa = (Button)findViewById(R.id.bd_activity_incasso_btn_senzastampa);
        btnSenzaStampa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the printing button; the two buttons share one flag, so neither
                // starts while a confirm task is running.
                if (busyWhileConfirming) { return; }
                busyWhileConfirming = true;
                // Identical to the printing button except the last argument, false, which turns
                // printing off.
                getAskIncTableGoRequest = new GetAskIncTableGoRequest(ActivityIncassoSuccessivo.this,
                        DevicePreferencies.ServerIP,
                        DevicePreferencies.JsonPort,
                        DevicePreferencies.ConnTimeoutPref,
                        DevicePreferencies.ReadTimeoutPref,
                        table_number,
                        DevicePreferencies.IsLogEnabled,
                        logger,
                        currentWaiterCode,
                        false);
                getAskIncTableGoRequest.execute();
            }
        });

        // The buttons already respond before this reply arrives. Until a reply with result 1 comes
        // in, the three text views keep what the layout gave them.
        getInfoTavoloAsyncTask = new GetInfoTavoloAsyncTask(ActivityIncassoSuccessivo.this,
                DevicePreferencies.ServerIP,
                DevicePreferencies.JsonPort,
                DevicePreferencies.ConnTimeoutPref,
                DevicePreferencies.ReadTimeoutPref,
                table_number,
                DevicePreferencies.IsLogEnabled,
                logger,
                currentWaiterCode);
        getInfoTavoloAsyncTask.execute();

    }


    /**
     * doInBackground makes the HTTP call on a worker thread and keeps the parsed reply.
     * onPostExecute then acts on the reply's result code on the UI thread, which is where it may
     * touch views.
     */
    static class GetInfoTavoloAsyncTask extends AsyncTask<Void, Void, Void> {

        ActivityIncassoSuccessivo activity;
        String mServerIP, mTable;
        int mJsonPort, mConnTimeoutPref, mReadTimeoutPref,mcurrentWaiterCode;
        /**
         * Only read in onPostExecute, and only when requestOK is true.
         */
        AskIncTableResponse soResponse;
        /**
         * True only when the call returned ok and Gson produced a non-null object. Any other
         * outcome leaves the screen untouched.
         */
        boolean requestOK=false;
        int res;
        String mErrorMessage;
        boolean mLogEnabled;
        Logger mLogger;

        public GetInfoTavoloAsyncTask(ActivityIncassoSuccessivo activitySuperOrdinazione,
                                      String serverIP, int jsonPort ,
                                      int connTimeoutPref, int readTimeoutPref,
                                      String table,
                                      boolean isLogEnabled,
                                      Logger logger,
                                      int currentWaiterCode ) {
            this.activity = activitySuperOrdinazione;
            mTable = table;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mLogger = logger;
            mLogEnabled = isLogEnabled;
            mcurrentWaiterCode=currentWaiterCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new manager is built on each run, using the application context rather than the
            // activity.
            final HttpPostManager httpPostManager = new HttpPostManager(
                    DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref,
                    this.activity.getApplicationContext()
            );

            AskIncTableRequest req = new AskIncTableRequest();
            req.setTableNumber(mTable);
            req.setWaiterCode(mcurrentWaiterCode);
            // This request also carries device info, which the two go requests below do not set.
            req.setDevice(Device.GetDeviceInfo(this.activity.getApplicationContext()));

            final RestResponse restResponse = httpPostManager.getAskIncTableRequest(req);
            // Only the three listed outcomes are handled. Any other result leaves requestOK false
            // and mErrorMessage null.
            switch (restResponse.getResult()){
                case ok:
                    String responseBody = restResponse.getBody().toString();
                    final Gson gson = new Gson();
                    // Gson returns null for an empty body, and the check on the next line then
                    // keeps requestOK false.
                    this.soResponse = gson.fromJson(responseBody, AskIncTableResponse.class);
                    requestOK = this.soResponse != null;
                    break;
                case ko_connectiontimeout:
                    // The timeout cases only record and log a message; requestOK stays false, so
                    // onPostExecute changes nothing.
                    mErrorMessage = "2131755340 " + restResponse.getErrorMessage();
                    if (this.mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                    break;
                case ko_receivetimeout:
                    mErrorMessage = ("ko_receivetimeout " + restResponse.getErrorMessage());
                    if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The reference comes from the constructor; this only covers a null passed there.
            if (this.activity == null) { Log.w("BaccoDroid", "TavoloStatusAsyncTask onPostExecute() skipped -- no activity"); }
            else {
                if (requestOK) {
                    res = this.soResponse.getResult();
                    switch (res){
                        // Result 1. The views are looked up here rather than in onCreate, so the
                        // activity's view fields stay null until this reply arrives.
                        case 1:
                            activity.txtCoperti = (TextView) activity.findViewById(R.id.infoNumeroCoperti);
                            activity.txtCoperti.setText(String.valueOf(this.soResponse.getCovers()));

                            activity.txtImporto = (TextView) activity.findViewById(R.id.infoTotaleTavolo);
                            // Locale.US keeps a dot separator whatever locale the activity was
                            // given. "%.2f" rounds to two decimals, so a total of 12.5 becomes
                            // "12.50" and 3.456 becomes "3.46". It is shown after the first
                            // currency symbol and a space.
                            String s = new Formatter(Locale.US).format("%.2f", this.soResponse.getTotalValue()).toString();
                            activity.txtImporto.setText(GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + s);

                            activity.txtNTavolo = (TextView) activity.findViewById(R.id.infoTavoloNumero);
                            activity.txtNTavolo.setText(mTable);
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s done. ", mTable)); }
                            break;
                        // Result 2 is the only code that tells the user anything. The toast is
                        // shown with the activity as context before finish closes the screen.
                        case 2:
                            mErrorMessage ="Client OffLine";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            Toast.makeText(activity, R.string.msg_IncTavolo_BaccoNonAttivo, Toast.LENGTH_SHORT).show();
                            activity.finish();
                            break;
                        // Results 3 to 8 only set and log a message, and the screen stays open
                        // with its fields unfilled. Any code not listed does nothing at all.
                        case 3:
                            mErrorMessage ="BaccoCS non avviato";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            break;
                        case 4:
                            mErrorMessage ="Bacco Mobile Server non avviato";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            break;
                        case 5:
                            mErrorMessage ="Tavolo impegnato";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            break;
                        case 6:
                            mErrorMessage ="Tavolo in uso";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            break;
                        case 7:
                            mErrorMessage ="Articoli presenti sul tavolo";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            break;
                        case 8:
                            mErrorMessage ="Operatore non autorizzato";
                            if (mLogEnabled) { mLogger.debug(String.format("Info incasso successivo from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                            break;


                    }
                }
            }
        }
    }

    /**
     * Confirms the operation on the table, with printing when conStampa is true. Result 1 closes
     * the screen; the other results and the timeouts only reach the log. onPostExecute then frees
     * the confirm buttons for another try.
     */
    static class GetAskIncTableGoRequest extends AsyncTask<Void, Void, Void> {

        ActivityIncassoSuccessivo activity;
        String mServerIP, mTable;
        int mJsonPort, mConnTimeoutPref, mReadTimeoutPref, mcurrentWaiterCode;
        boolean mconStampa;
        boolean mLogEnabled;
        Logger mLogger;

        public GetAskIncTableGoRequest(ActivityIncassoSuccessivo activitySuperOrdinazione,
                                 String serverIP,
                                 int jsonPort,
                                 int connTimeoutPref,
                                 int readTimeoutPref,
                                 String table,
                                 boolean isLogEnabled,
                                 Logger logger,
                                 int currentWaiterCode,
                                 boolean conStampa) {
            this.activity = activitySuperOrdinazione;
            mTable = table;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mLogger = logger;
            mLogEnabled = isLogEnabled;
            mcurrentWaiterCode=currentWaiterCode;
            mconStampa=conStampa;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final HttpPostManager httpPostManager = new HttpPostManager(
                    DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref,
                    this.activity.getApplicationContext()
            );

            AskIncTableGoRequest req = new AskIncTableGoRequest();
            req.setTableNumber(mTable);
            req.setWaiterCode(mcurrentWaiterCode);
            // This printing flag is the only thing that differs between the two confirm buttons.
            req.setWithPrinting(mconStampa);
            // True here; AnnullaIncTableRequest sends the same request type with false.
            req.setConfirmOperation(true);


            final RestResponse restResponse = httpPostManager.getAskIncTableGoRequest(req);
            switch (restResponse.getResult()) {

                case ok:

                    String responseBody = restResponse.getBody().toString();
                    final Gson gson = new Gson();
                    AskIncTableGoResponse askIncTableGoResponse = gson.fromJson(responseBody, AskIncTableGoResponse.class);
                    // A null parse result maps to 0, which matches no case, so the only effect is
                    // onPostExecute clearing the busy flag.
                    int res = askIncTableGoResponse != null ? askIncTableGoResponse.getResult() : 0;
                    switch (res) {

                        case 1:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s done.", mTable, 0)); }
                            // setResult is not called on this path, so the caller receives
                            // Android's default RESULT_CANCELED.
                            this.activity.finish();
                            break;

                        // Codes 2 to 5 are only logged; the user sees no message and can tap again
                        // once the flag is cleared.
                        case 2:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "Client OffLine")); }
                            break;

                        case 3:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "BaccoCS non avviato")); }
                            break;

                        case 4:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "BaccoMobileServer non avviato")); }
                            break;

                        case 5:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "Tavolo impegnato")); }
                            break;

                    }
                    break;


                case ko_connectiontimeout:
                    // This local is declared inside the switch block, so it is not the activity's
                    // field of the same name.
                    String mErrorMessage = "2131755340 " + restResponse.getErrorMessage();
                    if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from table %s failed. Error=%s", mTable, mErrorMessage)); }
                    break;

                case ko_receivetimeout:
                    // This assigns the local declared under the previous case. All cases share one
                    // block scope, and it is given a value here before use.
                    mErrorMessage = "ko_receivetimeout " + restResponse.getErrorMessage();
                    if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                    break;


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clearing the flag only while the activity stays open lets the user retry after a
            // failure. After result 1, finish has already been called, so the flag stays set and
            // both confirm buttons stay blocked.
            if (!this.activity.isFinishing()) { this.activity.busyWhileConfirming = false; }
        }
    }

    /**
     * Started by the cancel button. It sends the same go request as the confirm task but with the
     * confirm flag false, and its outcome is only logged, apart from finish on result 1.
     */
    static class AnnullaIncTableRequest extends AsyncTask<Void, Void, Void> {

        ActivityIncassoSuccessivo activity;
        String mServerIP, mTable;
        int mJsonPort, mConnTimeoutPref, mReadTimeoutPref, mcurrentWaiterCode;
        boolean mconStampa;
        boolean mLogEnabled;
        Logger mLogger;

        public AnnullaIncTableRequest(ActivityIncassoSuccessivo activitySuperOrdinazione,
                                       String serverIP,
                                       int jsonPort,
                                       int connTimeoutPref,
                                       int readTimeoutPref,
                                       String table,
                                       boolean isLogEnabled,
                                       Logger logger,
                                       int currentWaiterCode,
                                       boolean conStampa) {
            this.activity = activitySuperOrdinazione;
            mTable = table;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mLogger = logger;
            mLogEnabled = isLogEnabled;
            mcurrentWaiterCode=currentWaiterCode;
            mconStampa=conStampa;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final HttpPostManager httpPostManager = new HttpPostManager(
                    DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref,
                    this.activity.getApplicationContext()
            );

            AskIncTableGoRequest req = new AskIncTableGoRequest();
            req.setTableNumber(mTable);
            req.setWaiterCode(mcurrentWaiterCode);
            req.setWithPrinting(mconStampa);
            // False is what separates this request from the confirm one; the printing flag passed
            // by the cancel button is true.
            req.setConfirmOperation(false);

            final RestResponse restResponse = httpPostManager.getAskIncTableGoRequest(req);
            switch (restResponse.getResult()) {

                case ok:

                    String responseBody = restResponse.getBody().toString();
                    final Gson gson = new Gson();
                    AskIncTableGoResponse askIncTableGoResponse = gson.fromJson(responseBody, AskIncTableGoResponse.class);
                    // Same handling as the confirm task: a null reply maps to 0, which matches no
                    // case.
                    int res = askIncTableGoResponse != null ? askIncTableGoResponse.getResult() : 0;
                    switch (res) {

                        case 1:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s done. MaxNumVoce=%d", mTable, 0)); }
                            // On result 1 the activity is finished here as well as by the cancel
                            // listener.
                            this.activity.finish();
                            break;

                        case 2:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "Client OffLine")); }
                            break;

                        case 3:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "BaccoCS non avviato")); }
                            break;

                        case 4:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "BaccoMobileServer non avviato")); }
                            break;

                        case 5:
                            if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, "Tavolo impegnato")); }
                            break;
                    }
                    break;


                case ko_connectiontimeout:
                    // Timeouts are only logged. The screen has already been told to finish, and
                    // nothing retries the request.
                    String mErrorMessage = "2131755340 " + restResponse.getErrorMessage();
                    if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from table %s failed. Error=%s", mTable, mErrorMessage)); }
                    break;

                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + restResponse.getErrorMessage();
                    if (mLogEnabled) {mLogger.debug(String.format("Incasso con stampa from the table %s failed. Error=%s", mTable, mErrorMessage)); }
                    break;


            }

            return null;
        }
    }
}
