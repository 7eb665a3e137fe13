/*
 * Lists predefined messages read from the local database and sends the one the user picks to a
 * given table through the server. onCreate reads the table number and waiter code from the intent
 * and fills the list through MessaggiListItemsBaseAdapter. A tap records the row as the adapter's
 * selected position. OK starts a background task that looks up the waiter's name locally, builds a
 * MessaggioAlTavoloRequest with the table, the message ID and the device info, posts it, and logs
 * the numeric result. When the task ends it hides the wait dialog and finishes the activity,
 * whatever the outcome, while Cancel finishes with RESULT_CANCELED. currentWaiterCode is static
 * and is how the activity hands the waiter to the static nested task.
 */
package it.syriza.android.baccodroid.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.MessaggiListItemsBaseAdapter;
import it.syriza.android.baccodroid.dbclass.MessaggiAlTavolo;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.MessaggioAlTavoloRequest;
import it.syriza.android.baccodroid.post.MessaggioAlTavoloResponse;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.library.Device;
import it.syriza.android.library.RestResponse;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityInvioMessaggiTavolo  extends AppCompatActivity {

    private SetTrasmettiMessaggioAlTavoloAsyncTask setTrasmettiMessaggioAlTavoloAsyncTask;
    private MessaggiListItemsBaseAdapter mMessaggiListItemsBaseAdapter;
    ListView mMessaggiListView;

    //Common
    Context myContext;
    /**
     * Static so the static nested task can read it in doInBackground; if an instance starts
     * without extras, the value set by an earlier instance stays in place.
     */
    static int currentWaiterCode;

    Button btnCancel;
    Button btnOK;

    Logger logger;

    String nTavolo;
    static final int response_RITORNODATESSERA = 0x0012;

    private ProgressDialog waitProgressDialog;

    private List<MessaggiAlTavolo> messaggiAlTavoloList;

    /**
     * -1 means no row tapped yet; only setMessaggioSelectionPosition writes it.
     */
    int currentMessaggiListPosition=-1;

    TextView txtNTavolo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleSupport.setLocaleForThisActivity(this,getBaseContext());

        if (DevicePreferencies.IsScreenOrientationPortrait) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        GlobalSupport.setWindowFullScreen(this.getWindow());

        setContentView(R.layout.bd_activity_bill_messaggipersonalizzati_list);

        GlobalSupport.setActionBarBackground(this, getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setTitle(getString(R.string.msgInvioMessaggioAlTavolo));
        waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);

        // Without logging the logger stays null; the task calls it only behind mLogEnabled, which
        // is filled from the same preference flag.
        if (DevicePreferencies.IsLogEnabled) {
            logger = LoggerFactory.getLogger(MainActivity.class);
        }

        //Recupero la variabile dal'activity precedente
        Bundle bundle = getIntent().getExtras();
        // The table number comes from the "table_number" extra and the waiter from "waiter_code",
        // keys that differ from those of the bill heading screen.
        if (bundle != null) {
            nTavolo = bundle.getString("table_number");
            currentWaiterCode = bundle.getInt("waiter_code");
        }

        txtNTavolo=(TextView)findViewById(R.id.bd_activity_lbl_tavolo_header);
        txtNTavolo.setText(getString(R.string.lblInviaMessaggioTavolo) + " " + nTavolo);

        mMessaggiListView = (ListView) findViewById(R.id.bd_activity_bill_listview_messaggi);
        mMessaggiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long l) {
                // A negative position is ignored, so the stored selection keeps its previous
                // value.
                if (position>-1) {
                    setMessaggioSelectionPosition(position);
                }
            }
        });

        btnCancel = (Button) findViewById(R.id.bd_activity_bill_correction_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // No result intent is attached, so the caller gets RESULT_CANCELED with null data.
                ActivityInvioMessaggiTavolo.this.setResult(RESULT_CANCELED, null);

                finish();
            }
        });

        myContext = this;

        btnOK = (Button) findViewById(R.id.bd_activity_bill_correction_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                //Devo controllare se ho qualche riga attiva
                if (mMessaggiListItemsBaseAdapter == null) return;
                int selPos = mMessaggiListItemsBaseAdapter.getSelectedPosition();
                // The loop stops at the index equal to selPos, so it sends
                // messaggiAlTavoloList.get(selPos) when selPos is within the list; with 5 messages
                // and selPos 2 it sends element 2's ID, and with selPos 7 nothing is sent.
                if (selPos>=0) {
                    for (int x = 0; x <= messaggiAlTavoloList.size() - 1; x++) {
                        if (x == selPos) {
                            //*************************************************************************
                            //CALL MESSAGGIO AL TAVOLO
                            //*************************************************************************

                            //Preparo il Post TavoloCodice e tento il JSON Parsing
                            setTrasmettiMessaggioAlTavoloAsyncTask = new SetTrasmettiMessaggioAlTavoloAsyncTask(ActivityInvioMessaggiTavolo.this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, DevicePreferencies.IsLogEnabled, true, logger, nTavolo, messaggiAlTavoloList.get(x).getIDMessaggio());
                            //Lancio il task
                            setTrasmettiMessaggioAlTavoloAsyncTask.execute();
                            // Returning right after execute() starts one task per click; the
                            // activity stays open until that task's onPostExecute finishes it.
                            return;
                        }
                    }
                }
            }
        });

        //*******************************************************************************************************************************
        //MESSAGGI
        //*******************************************************************************************************************************
        BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        // The database is opened, queried and closed before the list is built, so the adapter
        // works only on the returned list.
        baccoDBAdapter.openForWrite();

        messaggiAlTavoloList = baccoDBAdapter.queryAllMessaggiAlTavolo();
        baccoDBAdapter.close();
        // With a null list no adapter is set and mMessaggiListItemsBaseAdapter stays null, which
        // makes OK inert.
        if (messaggiAlTavoloList != null) {
            mMessaggiListItemsBaseAdapter = new MessaggiListItemsBaseAdapter(myContext, messaggiAlTavoloList, GlobalSupport.gDeviceProfileSettings.getBackColorMenuItemList(), GlobalSupport.gDeviceProfileSettings.getForeColorMenuItemList(), GlobalSupport.gDeviceProfileSettings.getBackColorSelMenuItemList(), GlobalSupport.gDeviceProfileSettings.getForeColorSelMenuItemList(), GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());
            mMessaggiListView.setAdapter(mMessaggiListItemsBaseAdapter);

            mMessaggiListView.setVisibility(View.VISIBLE);
        }
        //*******************************************************************************************************************************
    }

    /**
     * Stores the position and passes it to the adapter, whose getSelectedPosition is what OK reads
     * later, not this field.
     */
    private void setMessaggioSelectionPosition(int Position) {
        if (mMessaggiListItemsBaseAdapter!=null) {
            currentMessaggiListPosition = Position;
            mMessaggiListItemsBaseAdapter.setSelectedPosition(currentMessaggiListPosition);
        }

    }

    public void showWaitProgressDialog() {
        if (waitProgressDialog!=null)
            waitProgressDialog.show();
    }

    public void hideWaitProgressDialog() {
        if (waitProgressDialog!=null)
            waitProgressDialog.dismiss();
    }


    /**
     * Static nested task holding the activity explicitly; it sends one message and then closes the
     * activity.
     */
    static class SetTrasmettiMessaggioAlTavoloAsyncTask extends AsyncTask<Void, Void, Void> {

        ActivityInvioMessaggiTavolo activity = null;
        Gson gsonObj;
        String mNTavolo;
        int mIDMessaggio;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        boolean mShowProgressDialog;
        boolean mLogEnabled;
        boolean mTableOpenOK = false;
        String mErrorMessage = "";
        Logger mlogger;
        int mDiningRoomCode;

        public SetTrasmettiMessaggioAlTavoloAsyncTask(ActivityInvioMessaggiTavolo activity, String ServerIP, int JsonPort, int ConnTimeoutPref, int ReadTimeoutPref, boolean bLogEnabled, boolean bShowProgressDialog, Logger logger, String NTavolo, int IDMessaggio) {
            this.gsonObj = new Gson();
            mTableOpenOK = false;

            this.activity = activity;
            mServerIP = ServerIP;
            mJsonPort=JsonPort;
            mConnTimeoutPref = ConnTimeoutPref;
            mReadTimeoutPref = ReadTimeoutPref;
            mShowProgressDialog = bShowProgressDialog;
            mlogger = logger;
            mNTavolo = NTavolo;
            mIDMessaggio = IDMessaggio;
            mLogEnabled = bLogEnabled;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Connection settings are read from DevicePreferencies directly; the copies kept by
            // the constructor are not used here.
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity);

            // The waiter lookup runs on the background thread, and the database is closed before
            // the network call.
            BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(activity, DevicePreferencies.DemoMode);
            baccoDBAdapter.openForWrite();

            // currentWaiterCode is the static field set in onCreate; the request carries only the
            // waiter's name from this record.
            Waiter cam = baccoDBAdapter.querySingleWaiters(currentWaiterCode);
            baccoDBAdapter.close();

            MessaggioAlTavoloRequest request = new MessaggioAlTavoloRequest();
            request.setNumeroTavolo(mNTavolo);
            request.setIDMessaggio(mIDMessaggio);
            // Service type, room association and print configuration are always sent as 0 from
            // this screen.
            request.setCodiceTipoServizio(0);
            request.setIDAssociazioneCamera(0);
            request.setNomeCameriere(cam.getName());
            request.setNumeroConfigurazioneStampe(0);

            //IMPOSTAZIONI
            Device j = Device.GetDeviceInfo(activity);
            // Device info from GetDeviceInfo goes into every request along with the table and
            // message.
            request.setDevice(j);

            RestResponse rr = httpPostManager.setMessaggiAlTavoloList(request);

            if (rr.getResult() == RestResponse.ResultEnum.ok) {
                //OK
                Gson gsonObj = new Gson();
                Type collectionType = new TypeToken<Collection<MessaggioAlTavoloResponse >>() {}.getType();

                //rr.getBody stringa json con la risposta
                MessaggioAlTavoloResponse ltResponse = gsonObj.fromJson(rr.getBody().toString(), MessaggioAlTavoloResponse.class);

                // A null parsed body is treated as result 0, which falls to default and logs
                // nothing; for example a result of 2 logs the "Client OffLine" line when logging
                // is on.
                int Result = ltResponse != null ? ltResponse.getResult() : 0;
                // Codes 1 to 6 only choose a debug log line; none of them changes what happens
                // next, since onPostExecute does the same for every outcome.
                switch (Result) {
                    case 1:
                        //Messaggio inviato correttamente
                        if (mLogEnabled) mlogger.debug(String.format("Trasmissione messaggio al tavolo %s avvenuta con successo.", mNTavolo));
                        break;
                    case 2:
                        //Client offline
                        if (mLogEnabled) mlogger.debug(String.format("Trasmissione messaggio al tavolo %s failed. Error=%s",mNTavolo, "Client OffLine"));
                        break;
                    case 3:
                        //server non inizializzato
                        if (mLogEnabled) mlogger.debug(String.format("Trasmissione messaggio al tavolo %s failed. Error=%s",mNTavolo, "BaccoCS non avviato"));
                        break;
                    case 4:
                        //Bacco Mobile Server non avviato
                        if (mLogEnabled) mlogger.debug(String.format("Trasmissione messaggio al tavolo %s failed. Error=%s",mNTavolo, "Bacco Mobile Server non avviato"));
                        break;
                    case 5:
                        //BUSY
                        if (mLogEnabled) mlogger.debug(String.format("Trasmissione messaggio al tavolo %s failed. Error=%s",mNTavolo, "BaccoCS impegnato"));
                        break;
                    case 6:
                        //Terminale non registrato
                        if (mLogEnabled) mlogger.debug(String.format("Trasmissione messaggio al tavolo %s failed. Error=%s",mNTavolo, "Terminale non registrato"));
                        break;
                    default:
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (activity==null) {
                Log.w("BaccoDroid", "SetTrasmettiMessaggioAlTavoloAsyncTask onPreExecute() skipped -- no activity");
            } else if (mShowProgressDialog) {
                activity.showWaitProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Always hides the dialog and finishes the activity, whether the send succeeded,
            // failed or never got an ok response; setResult is not called, so the caller sees
            // RESULT_CANCELED.
            activity.hideWaitProgressDialog();
            activity.finish();
        }

        @Override
        protected void onProgressUpdate(Void... unused) {
        }
    }


}
