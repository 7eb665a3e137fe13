/*
 * Lets the user choose an existing card for a table or type a new one, then hands the chosen code
 * back to the calling activity as a result. onCreate reads the table number and opening flag from
 * the intent extras and wires the spinner, list and buttons, then starts a background task. That
 * task fetches the table's cards from the server and builds the list and its adapter on the UI
 * thread. The adapter's selected position is the state that the OK button and the empty-text add
 * button both read to build the result Intent. Neither can return anything until an adapter
 * exists, which happens only once the server has returned at least one card or the user has added
 * one.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.TessereContoListItemsBaseAdapter;
import it.syriza.android.baccodroid.dbclass.TessereConto;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.TessereContoTavoloResponse;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.library.RestResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

public class ActivityTessereConto extends AppCompatActivity {

    Button btnOK,btnCancel;
    Spinner mSpinTipoApertura;
    ImageButton btnAdd;
    LinearLayout mLayoutTipoArtura;

    ListView mTessereContoListView;
    private TessereContoListItemsBaseAdapter mTessereContoListItemsBaseAdapter;
    /**
     * Backing list for the adapter. It is created fresh in onPostExecute and then appended to by
     * the add button, so it stays null until the server task has finished.
     */
    ArrayList<TessereConto> mTessereConto;
    private GetTessereContoTavoloAsyncTask getTessereContoTavoloAsyncTask;
    private ProgressDialog mProgressDialog1;

    Logger logger;
    /**
     * Stays at -1 until a row is tapped, and is written only through setTesseraSelectionPosition.
     */
    int currentTesseraListPosition = -1;

    EditText txtTessera;

    String nTavolo;
    Context myContext;
    /**
     * Taken from the "AproTavolo" extra, and false when there are no extras. It decides whether
     * cancel still returns result code 18 and whether a "tipoApertura" extra is added to the
     * result.
     */
    boolean aproTavolo;

    /**
     * Result code passed to setResult by OK, by the empty-text add button, and by cancel when
     * aproTavolo is set, so the caller must test for 18 rather than RESULT_OK.
     */
    static final int response_RITORNODATESSERA = 18;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView, so the inflated layout and the getString
        // calls below use the chosen language.
        LocaleSupport.setLocaleForThisActivity(this, getBaseContext());
        if(DevicePreferencies.IsScreenOrientationPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        GlobalSupport.setWindowFullScreen(getWindow());//Full screen

        setContentView(R.layout.bd_activity_bill_tessereconto_list);

        GlobalSupport.setActionBarBackground(this, getSupportActionBar());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        //Progress Dialog
        mProgressDialog1 = new ProgressDialog(this);
        mProgressDialog1.setTitle(getString(R.string.msgCaricamentoTessereConto));
        mProgressDialog1.setMessage(getString(R.string.msg_waitplease));
        mProgressDialog1.setIndeterminate(true);
        mProgressDialog1.setCancelable(false);

        // Get Extras
        Bundle extras = getIntent().getExtras();
        // With no extras, nTavolo stays null and that null is what gets sent to the server
        // request.
        if(extras != null) {
            nTavolo = extras.getString("nTavolo");
            aproTavolo = extras.getBoolean("AproTavolo");
        }


        mLayoutTipoArtura = (LinearLayout) findViewById(R.id.bd_activity_bill_tessereconto_TipoApertura);

        mSpinTipoApertura = (Spinner) findViewById(R.id.bd_fragment_menu_spinner_prep_sottoconto);
        mSpinTipoApertura.setPadding(15, 0, 0, 0);
        // The spinner gets items only when the profile enables this feature and the table is being
        // opened. For example, a default action of "APRI" selects item 0 and any other value
        // selects item 1. Otherwise the row is made INVISIBLE, which keeps its space in the
        // layout.
        if (GlobalSupport.gDeviceProfileSettings.isAbilitaApriOrdinaTavoloConTessereConto() && aproTavolo)    {
            ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                    this, R.array.tipoApertura, android.R.layout.simple_spinner_item);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinTipoApertura.setAdapter(adapter1);
            if (GlobalSupport.gDeviceProfileSettings.getDefaultActionApriOrdinaTavoloConTessereConto().equals("APRI") == true)
                mSpinTipoApertura.setSelection(0);
            else
                mSpinTipoApertura.setSelection(1);
        }
        else
        {
            //nascondi Layout TipoApertura
            mLayoutTipoArtura.setVisibility(View.INVISIBLE);
        }



        mTessereContoListView = (ListView) findViewById(R.id.bd_activity_bill_listview_tessereconto);
        //Register Listeners
        mTessereContoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Besides moving the highlight, a tap hides the soft keyboard that txtTessera may
                // have opened.
                if(position > -1) {
                    setTesseraSelectionPosition(position);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtTessera.getWindowToken(), 0);
                }

            }
        });




        //Register Listeners
        btnCancel = (Button) findViewById(R.id.bd_activity_bill_correction_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opening a table, cancel still returns result code 18, with an empty
                // "myTessera" and none of the other extras. In every other case it returns
                // RESULT_CANCELED with no data.
                if (aproTavolo)    {
                    Bundle extras = getIntent().getExtras();
                    Intent data = new Intent();
                    data.setClassName(getBaseContext(), ActivityTessereConto.class.getName());

                    data.putExtra("myTessera", "");

                    setResult(response_RITORNODATESSERA, data);

                }
                else {
                    setResult(RESULT_CANCELED, null);
                }

                finish();
            }
        });

        btnOK = (Button) findViewById(R.id.bd_activity_bill_correction_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key;
                // A missing adapter gives -1, so OK does nothing until the list has been filled by
                // the server task or by an add.
                int pos = mTessereContoListItemsBaseAdapter != null ? mTessereContoListItemsBaseAdapter.getSelectedPosition() : -1;
                if(pos >= 0)
                {
                    // The loop only acts at index pos, which is the same as reading
                    // mTessereConto.get(pos). A pos beyond the list returns nothing and leaves the
                    // activity open.
                    for (int i=0; i<=mTessereConto.size()-1; i++)
                    {
                        if(i == pos)
                        {
                            key = mTessereConto.get(i).getCodiceTessera();
                            Bundle extras = getIntent().getExtras();


                            Intent data = new Intent();
                            data.setClassName(getBaseContext(), ActivityTessereConto.class.getName());
                            // These three extras are copied unchanged from the launching Intent
                            // into the result, so the launching Intent must carry extras on this
                            // path.
                            data.putExtra("nrMandatoryItems", extras.getInt("nrMandatoryItems"));
                            data.putExtra("freeNote", extras.getString("freeNote"));
                            data.putExtra("bln_conSottoConto", extras.getBoolean("bln_conSottoConto"));
                            data.putExtra("myTessera", key);
                            // "tipoApertura" is set only when opening a table. It takes the
                            // spinner's text when the feature is enabled and the literal "APRI"
                            // otherwise.
                            if (aproTavolo) {
                                if (GlobalSupport.gDeviceProfileSettings.isAbilitaApriOrdinaTavoloConTessereConto()) {
                                    data.putExtra("tipoApertura", mSpinTipoApertura.getSelectedItem().toString());
                                } else {//Default e` APRI
                                    data.putExtra("tipoApertura", "APRI");
                                }
                            }


                            setResult(response_RITORNODATESSERA, data);

                            finish();

                        }
                    }
                }
            }
        });



        myContext = this;
        txtTessera = (EditText) findViewById(R.id.bd_activity_edittext_tessereconto);

        btnAdd = (ImageButton) findViewById(R.id.bd_activity_btnAdd_tessereconto);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-empty text adds or selects a card. Empty text acts like OK and returns the
                // selected card.
                if(txtTessera.length() > 0)//Aggiungi Tessera in lista
                {
                    boolean AggiungiTessera = false;
                    String numeroTessera = "";

                    numeroTessera = txtTessera.getText().toString();

                    // With the "FIDEURO" format, the typed text is replaced by its normalised
                    // form, or rejected with a toast and the field cleared. With any other format,
                    // the text is accepted as typed.
                    if (GlobalSupport.gDeviceProfileSettings.getFormatoTessereConti().equals("FIDEURO")) {
                        //Validazione Numero Tessera

                        String numeroTesseraIn6Cicre = ValidaNumeroTesseraFormatoFideuro(numeroTessera);
                        if (numeroTesseraIn6Cicre != "") {
                            AggiungiTessera = true;
                            numeroTessera = numeroTesseraIn6Cicre;
                        }
                        else {
                            Toast.makeText(myContext, R.string.msgTessereContoFormatoNonValido, Toast.LENGTH_SHORT).show();
                            txtTessera.setText("");
                            AggiungiTessera = false;

                        }



                    } else
                        AggiungiTessera = true;

                    if (AggiungiTessera == true) {
                        //Scorri TessereContoTavolo se già presente
                        boolean trovata=false;
                        // Duplicates are matched ignoring case. For example, typing "abc" when
                        // "ABC" is already listed only selects the existing row and adds nothing.
                        for (int i=0; i<=mTessereConto.size()-1; i++)
                        {
                            if (mTessereConto.get(i).getCodiceTessera().toUpperCase().equals(numeroTessera.toUpperCase()))
                            {
                                trovata=true;
                                mTessereContoListItemsBaseAdapter.setSelectedPosition(i);//Seleziona tessera trovata
                                txtTessera.setText("");
                                break;
                            }
                        }

                        if (trovata == false)//Se non non l'ho trovata la aggiungo alla lista
                        {
                            TessereConto voceTessera = new TessereConto();
                            voceTessera.setCodiceTessera(numeroTessera);
                            mTessereConto.add(voceTessera);


                            // A new adapter is built over the same list after each add, instead of
                            // notifying the old one, so the selection is set again afterwards.
                            mTessereContoListItemsBaseAdapter = new TessereContoListItemsBaseAdapter(myContext, mTessereConto,
                                    GlobalSupport.gDeviceProfileSettings.getBackColorMenuItemList(),
                                    GlobalSupport.gDeviceProfileSettings.getForeColorMenuItemList(),
                                    GlobalSupport.gDeviceProfileSettings.getBackColorSelMenuItemList(),
                                    GlobalSupport.gDeviceProfileSettings.getForeColorSelMenuItemList(),
                                    GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());

                            mTessereContoListView.setAdapter(mTessereContoListItemsBaseAdapter); //Assegno Il datasource alla ListView

                            //Reset EditText
                            txtTessera.setText("");

                            // Selecting the new last row means a following OK, or an add with
                            // empty text, returns the card just entered.
                            mTessereContoListItemsBaseAdapter.setSelectedPosition(mTessereConto.size()-1);
                        }
                    }

                }
                else//Esci dalla pagina
                {

                    String key;
                    // Same result-building logic as the OK button, including the need for extras
                    // on the launching Intent and the rule that nothing happens without an
                    // adapter.
                    int pos = mTessereContoListItemsBaseAdapter != null ? mTessereContoListItemsBaseAdapter.getSelectedPosition() : -1;
                    if (pos >= 0) {
                        for (int i = 0; i <= mTessereConto.size() - 1; i++) {
                            if (i == pos) {
                                key = mTessereConto.get(i).getCodiceTessera();

                                Bundle extras = getIntent().getExtras();


                                Intent data = new Intent();
                                data.setClassName(getBaseContext(), ActivityTessereConto.class.getName());
                                data.putExtra("nrMandatoryItems", extras.getInt("nrMandatoryItems"));
                                data.putExtra("freeNote", extras.getString("freeNote"));
                                data.putExtra("bln_conSottoConto", extras.getBoolean("bln_conSottoConto"));
                                data.putExtra("myTessera", key);
                                if (aproTavolo) {
                                    if (GlobalSupport.gDeviceProfileSettings.isAbilitaApriOrdinaTavoloConTessereConto()) {
                                        data.putExtra("tipoApertura", mSpinTipoApertura.getSelectedItem().toString());
                                    } else {//Default e` APRI
                                        data.putExtra("tipoApertura", "APRI");
                                    }
                                }


                                setResult(response_RITORNODATESSERA, data);

                                finish();

                            }
                        }
                    }
                }

                // The keyboard is hidden after both branches, including when the code was
                // rejected.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtTessera.getWindowToken(), 0);

            }
        });



        //Avvia task Asincrono per ottenere Tessere Conto di un Tavolo
        getTessereContoTavoloAsyncTask = new GetTessereContoTavoloAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
                DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, DevicePreferencies.IsLogEnabled, true, logger, nTavolo);
        // The task starts last so that mTessereContoListView is already bound when onPostExecute
        // assigns its adapter.
        getTessereContoTavoloAsyncTask.execute();



    }

    /**
     * Returns the code as "NNNNNN/LLL/CCC" with zero padding, or "" when the input fits neither
     * accepted shape. For example, with forcing on, shop number 5, circuit 7 and input "123", it
     * returns "000123/005/007". With forcing off, input "12/3/4" gives "000012/003/004", and
     * "1234567" gives "".
     */
    private String ValidaNumeroTesseraFormatoFideuro(String numeroTessera) {
        String numeroTesseraIn6Cifre = "";
        boolean result = false;
        //Se e` forzato Nr Locale / Nr Circuito e il numero inserito ha al massimo 6 caratteri
        //compongo il numero tessera completo
        if ((numeroTessera != "") && GlobalSupport.gDeviceProfileSettings.isForzaNrLocaleNrCircuito() && (numeroTessera.toString().length() > 0) && (numeroTessera.toString().length() <= 6)) {//Devo Comporre Numero di Tessera fidelity6 cifre /nrLocale/nrCircuito
            String nrtesserinoFull = "";
            nrtesserinoFull = com.google.common.base.Strings.padStart(numeroTessera, 6, '0');
            nrtesserinoFull += "/" + com.google.common.base.Strings.padStart(String.valueOf(GlobalSupport.gDeviceProfileSettings.getNrLocaleForzato()), 3, '0');
            nrtesserinoFull += "/" + com.google.common.base.Strings.padStart(String.valueOf(GlobalSupport.gDeviceProfileSettings.getNrCircuitoForzato()), 3, '0');

            numeroTesseraIn6Cifre = nrtesserinoFull;


            result = true;
        }

        // Fallback path: the input must split on "/" into exactly three parts whose trimmed
        // lengths are 1–6, 1–3 and 1–3, and each part is zero-padded to full width.
        if (result == false) //Verifica se il Nr Tessera č completo di Nr Tessera + Nr Locale + Nr Circuito separati da / in questo caso formatta in modo corretto con zeri iniziali
        {
            // Split:
            String[] parts = numeroTessera.split("/");

            // Trim prefix and/or suffix:
            if (parts.length == 3) {
                String test = parts[0].trim();
                String test1 = parts[1].trim();
                String test2 = parts[2].trim();

                // Compute:
                if ((test.length() > 0) && (test.length() <= 6) && (test1.length() > 0) && (test1.length() <= 3) && (test2.length() > 0) && (test2.length() <= 3)) {

                    String nrtesserinoFull = "";
                    nrtesserinoFull = com.google.common.base.Strings.padStart(test, 6, '0');
                    nrtesserinoFull += "/" + com.google.common.base.Strings.padStart(test1, 3, '0');
                    nrtesserinoFull += "/" + com.google.common.base.Strings.padStart(test2, 3, '0');

                    numeroTesseraIn6Cifre = nrtesserinoFull;

                    result = true;
                }
            }

        }
        // Reached with result still false only when neither path matched, so the caller receives
        // "".
        if (result == false)
            numeroTesseraIn6Cifre = "";


        return numeroTesseraIn6Cifre;
    }

    /**
     * Ignored when there is no adapter yet, so a tap before the list is loaded changes nothing.
     */
    private void setTesseraSelectionPosition(int i)
    {
        if(mTessereContoListItemsBaseAdapter != null) {
            currentTesseraListPosition = i;
            mTessereContoListItemsBaseAdapter.setSelectedPosition(i);
        }
    }


    /**
     * Static, so it holds the activity only through the explicit field below. It writes straight
     * into the activity's list, adapter and ListView from onPostExecute.
     */
    static class GetTessereContoTavoloAsyncTask extends AsyncTask<Void, Void, Void>
    {
        ActivityTessereConto activity = null;
        Gson gsonObj = new Gson();


        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        boolean mShowProgressDialog;
        int mDiningRoomCode;
        Logger mlogger;
        boolean mTableOpenOK = false;
        String mErrorMessage = "";
        String mNTavolo;

        List<TessereContoTavoloResponse> ltResponse;


        public GetTessereContoTavoloAsyncTask(ActivityTessereConto activity, String serverIP, int jsonPort, int connTimeoutPref, int readTimeoutPref, boolean isActivityLogEnabled, boolean showProgressDialog, Logger logger, String NTavolo) {
            this.activity = activity;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mShowProgressDialog = showProgressDialog;
            mlogger = logger;
            mNTavolo = NTavolo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            RestResponse response;

            // The connection settings are read from DevicePreferencies here rather than from the
            // values saved by the constructor.
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity);
            response = httpPostManager.getTessereContoTavoloStatus(mNTavolo);

            // Only an ok result is parsed. On any other result ltResponse stays null and
            // onPostExecute builds an empty list.
            if (response.getResult() == RestResponse.ResultEnum.ok) {

                // A TypeToken carries the full generic collection type, which Gson needs in order
                // to build TessereContoTavoloResponse elements instead of untyped maps.
                Type listType = new TypeToken<Collection<TessereContoTavoloResponse>>() {}.getType();
                Gson gson = new Gson();
                ltResponse = gson.fromJson(response.getBody().toString(), listType);
                mTableOpenOK = true;
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


        /**
         * Runs on the UI thread before doInBackground. onCreate always passes true, so the dialog
         * is shown.
         */
        protected void onPreExecute() {

            if (activity == null)
                Log.w("BaccoDroid", "GetTessereContoTavoloAsyncTask onPreExecute() skipped -- no activity");
            else {
                if (mShowProgressDialog == true) {
                    activity.showWaitProgressDialog();
                }
            }
        }

        /**
         * Rebuilds the activity's list from the response. An adapter is attached only when at
         * least one card came back, so with zero cards the adapter stays null until the user adds
         * one.
         */
        protected void onPostExecute(Void result) {

            if (activity == null)
                Log.w("BaccoDroid", "GetTessereContoTavoloAsyncTask onPostExecute() skipped -- no activity");
            else{
                activity.mTessereConto = new ArrayList<TessereConto>();
                // Nessuna risposta valida dal server: lista vuota
                if (ltResponse != null) {
                    // Only the card number of each response entry is kept, in a new TessereConto.
                    for (int i=0; i<=ltResponse.size()-1; i++)
                    {
                        TessereConto voceTessera = new TessereConto();
                        voceTessera.setCodiceTessera(ltResponse.get(i).getNumTessera());
                        activity.mTessereConto.add(voceTessera);
                    }
                }


                if(activity.mTessereConto != null) {
                    //Visualizzazione Tessere
                    if(activity.mTessereConto != null && activity.mTessereConto.size() > 0)
                    {

                        activity.mTessereContoListItemsBaseAdapter = new TessereContoListItemsBaseAdapter(activity, activity.mTessereConto,
                                GlobalSupport.gDeviceProfileSettings.getBackColorMenuItemList(),
                                GlobalSupport.gDeviceProfileSettings.getForeColorMenuItemList(),
                                GlobalSupport.gDeviceProfileSettings.getBackColorSelMenuItemList(),
                                GlobalSupport.gDeviceProfileSettings.getForeColorSelMenuItemList(),
                                GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());

                        activity.mTessereContoListView.setAdapter(activity.mTessereContoListItemsBaseAdapter); //Assegno Il datasource alla ListView
                    }

                }

            }

            // The dialog is dismissed whether or not any cards were received.
            activity.hideWaitProgressDialog();
        }
    }

    /**
     * Null-guarded, so the task can call this even if the dialog was never created.
     */
    public void showWaitProgressDialog() {
        if(mProgressDialog1 != null)
            mProgressDialog1.show();
    }

    /**
     * Paired with showWaitProgressDialog, and likewise does nothing when mProgressDialog1 is null.
     */
    public void hideWaitProgressDialog() {
        if(mProgressDialog1 != null)
            mProgressDialog1.dismiss();
    }
}
