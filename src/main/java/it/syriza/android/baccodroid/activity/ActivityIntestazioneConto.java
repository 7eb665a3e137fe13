/*
 * Lets the user edit the heading text of a table's bill, pre-filled from the server. onCreate
 * reads the table number from the starting intent and builds a wait dialog. It then starts a
 * background task that requests the current heading through HttpPostManager and parses the JSON
 * body with Gson. Back on the UI thread, the task puts the first returned heading into the edit
 * text and hides the dialog. OK returns the edited text with bln_APRI true plus several extras
 * copied from the incoming intent, Cancel returns an empty heading with bln_APRI false, and both
 * use result code 0x0014 and finish.
 */
package it.syriza.android.baccodroid.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.IntestazioneContoTavoloResponse;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.library.RestResponse;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

public class ActivityIntestazioneConto  extends AppCompatActivity {

    /**
     * Created and started once in onCreate; the task holds a reference back to this activity.
     */
    private GetIntestazioneContoTavoloAsyncTask getIntestazioneContoTavoloAsyncTask;

    Context myContext;

    ImageButton btnAdd;
    Button btnCancel;
    Button btnOK;

    Logger logger;

    String nTavolo;

    /**
     * The static nested task writes the server's heading into it through its activity reference.
     */
    private EditText txtIntestConto;

    /**
     * Both buttons pass this code (0x0014 = 20) to setResult in place of RESULT_OK or
     * RESULT_CANCELED, so a caller tells confirm from cancel by the bln_APRI extra, not by the
     * code.
     */
    static final int response_RITORNODAINTESTAZIONECONTO = 0x0014;

    private ProgressDialog waitProgressDialog;

    boolean aproTavolo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleSupport.setLocaleForThisActivity(this,getBaseContext());

        this.setTitle(R.string.title_activity_intestazioneconto);

        // Orientation is fixed from the global preference rather than following the device sensor.
        if (DevicePreferencies.IsScreenOrientationPortrait) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        GlobalSupport.setWindowFullScreen(this.getWindow());

        setContentView(R.layout.bd_activity_bill_intestazioneconto_list);

        GlobalSupport.setActionBarBackground(this, getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The dialog is not cancelable, so the user cannot dismiss it while the request runs; only
        // hideWaitProgressDialog closes it.
        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setTitle(getString(R.string.msgCaricamentoIntestazioneConto));
        waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);

        //Recupero la variabile dal'activity precedente
        Bundle bundle = getIntent().getExtras();
        // Without extras nTavolo stays null and is still passed to the task as the table number.
        if(bundle != null)
        {
            nTavolo= bundle.getString("nTavolo");
        }

        btnCancel = (Button) findViewById(R.id.bd_activity_bill_intestazione_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                Intent mIntent = new Intent();
                mIntent.setClassName(getBaseContext(), ActivityIntestazioneConto.class.getName());
                // Cancel always returns an empty heading and bln_APRI false, whatever the user
                // typed.
                mIntent.putExtra("intestazioneConto", "");
                mIntent.putExtra("bln_APRI", false);
                setResult(response_RITORNODAINTESTAZIONECONTO, mIntent);
                finish();
            }
        });

        btnOK = (Button) findViewById(R.id.bd_activity_bill_intestazione_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                // An empty Bundle makes the getInt, getString and getBoolean calls below return
                // their defaults (0, null, false) when the activity was started without extras.
                if (bundle == null) bundle = new Bundle();
                Intent mIntent = new Intent();
                mIntent.setClassName(getBaseContext(), ActivityIntestazioneConto.class.getName());

                mIntent.putExtra("intestazioneConto", txtIntestConto.getText().toString());
                mIntent.putExtra("bln_APRI", true);
                // These extras are copied unchanged from the incoming intent, so the caller gets
                // back what it sent alongside the typed heading.
                mIntent.putExtra("nrMandatoryItems",bundle.getInt("nrMandatoryItems"));
                mIntent.putExtra("freeNote", bundle.getString("freeNote"));
                mIntent.putExtra("bln_conSottoConto", bundle.getBoolean("bln_conSottoConto"));
                mIntent.putExtra("myTessera",  bundle.getString("myTessera"));
                mIntent.putExtra("tipoApertura",  bundle.getString("tipoApertura"));
                setResult(response_RITORNODAINTESTAZIONECONTO, mIntent);
                finish();
            }
        });

        myContext = this;

        // Bound before execute() below; onPostExecute writes the server's heading into this field.
        txtIntestConto = (EditText)findViewById(R.id.bd_activity_edittext_intestazioneconto);

        //Preparo il Post del tavolo e tento la lettura
        getIntestazioneContoTavoloAsyncTask = new GetIntestazioneContoTavoloAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, DevicePreferencies.IsLogEnabled, true, logger, nTavolo);
        //Lancio il task
        getIntestazioneContoTavoloAsyncTask.execute();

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
     * Static, so it keeps no implicit reference to the activity; it reaches the dialog and edit
     * text only through the explicit activity field.
     */
    static class GetIntestazioneContoTavoloAsyncTask extends AsyncTask<Void, Void, Void> {

        ActivityIntestazioneConto activity = null;
        Gson gsonObj;
        String mNTavolo;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        boolean mShowProgressDialog;
        /**
         * Set to true only after a response with result ok has been parsed.
         */
        boolean mTableOpenOK = false;
        String mErrorMessage = "";
        Logger mlogger;
        int mDiningRoomCode;

        List<IntestazioneContoTavoloResponse> ltResponse;

        public GetIntestazioneContoTavoloAsyncTask(ActivityIntestazioneConto activity, String ServerIP, int JsonPort, int ConnTimeoutPref, int ReadTimeoutPref, boolean bLogEnabled, boolean bShowProgressDialog, Logger logger, String NTavolo) {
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
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reads the connection settings straight from DevicePreferencies rather than from the
            // copies stored by the constructor.
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity);
            RestResponse rr = httpPostManager.getIntestazioneContoTavolo(mNTavolo);

            // Only an ok result is parsed; any other result leaves ltResponse null, so
            // onPostExecute leaves the edit text as it is.
            if (rr.getResult() == RestResponse.ResultEnum.ok) {
                //OK
                Gson gsonObj = new Gson();
                // The anonymous TypeToken subclass keeps the generic type
                // Collection<IntestazioneContoTavoloResponse>, so Gson builds a list that fits the
                // List field.
                Type collectionType = new TypeToken<Collection<IntestazioneContoTavoloResponse >>() {}.getType();

                //rr.getBody stringa json con la risposta
                ltResponse = gsonObj.fromJson(rr.getBody().toString(), collectionType);

                mTableOpenOK = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (activity==null) {
                Log.w("BaccoDroid", "GetIntestazioneContoTavoloAsyncTask onPreExecute() skipped -- no activity");
            } else if (mShowProgressDialog) {
                activity.showWaitProgressDialog();
            }
        }




        @Override
        protected void onProgressUpdate(Void... unused) {
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (activity==null) {
                Log.w("BaccoDroid", "GetIntestazioneContoTavoloAsyncTask onPostExecute() skipped -- no activity");
            } else {
                Context mContext = activity.getApplicationContext();

                // ltResponse stays null when the request failed
                if (ltResponse!=null) {
                    // Only the first element counts: a body with one entry puts that entry's
                    // heading in the field, while an empty array clears the field.
                    if (ltResponse.size()>0) {
                        activity.txtIntestConto.setText(ltResponse.get(0).getIntestazioneConto());
                    } else {
                        activity.txtIntestConto.setText("");
                    }
                }
            }
            // Runs on both branches, so the dialog is closed whether or not a heading arrived.
            activity.hideWaitProgressDialog();
        }
    }
}
