/*
 * Shows a dialog where the user picks one fiscal document for a table's bill, can pick a discount
 * from a spinner, and then reports the choice back to the hosting activity through
 * OnChooseFiscalDocumentListener. When the view is built, it loads the waiter and the discount
 * list from the local database. If discounts are allowed and some exist, it starts
 * GetTotaleContoAsyncTask to fetch the bill total from the server. The fragment and the task share
 * static fields: the total, the discount already applied, the three total TextViews and the
 * progress dialog. onCreateView resets and binds them before the task runs, and onDestroyView
 * cancels the task and clears them. The OK button checks a fixed discount value against the
 * fetched total before calling back and dismissing.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.FiscalDocumentsBaseAdapter;
import it.syriza.android.baccodroid.adapter.ScontiSpinnerAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.post.GetTotaleContoRequest;
import it.syriza.android.baccodroid.post.GetTotaleContoResponse;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ViewUtilities;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;

import java.text.DecimalFormat;
import java.util.List;

public class CustomChooseFiscalDocumentDialogFragment extends AppCompatDialogFragment {
    /**
     * Caller-set identifier handed back in onFiscalDocumentChosenDialog. It is not written in
     * onSaveInstanceState, so after the fragment is recreated it reads 0.
     */
    private int ID;
    private String Title;
    private OnChooseFiscalDocumentListener mCallback;
    /**
     * Documents shown in the list. They are kept across recreation as Gson JSON under the
     * "FiscalDocuments" key.
     */
    private List<FiscalDocument> fiscalDocuments;
    private ListView listViewFiscalDocuments;

    private Spinner mSpinnerSconti;    // view

    private ScontiSpinnerAdapter mScontiSpinnerAdapter;    // dati / adapter

    private List<PercScontiServizi> mScontiList;

    /**
     * Recomputed on every OK press from the waiter permission, the discount list and the spinner
     * values.
     */
    private boolean mScontoAttivo = false;
    /**
     * mCodicecausale, mValore and mPerc hold the spinner choice. All three stay at zero when no
     * discount is chosen.
     */
    private int mCodicecausale = 0;
    private double mValore = 0;
    private double mPerc = 0;
    /**
     * Sent to the server as the separate bill id. mRoomLinkId below only drives the checkbox and
     * payment-type rules, while the task gets the room link from the intent extras.
     */
    private int mContoSepId = 0;
    private int mRoomLinkId = 0;

    /**
     * Static so the static show and hide helpers can reach it from the static nested task.
     */
    private static ProgressDialog waitProgressDialog;
    CheckBox chkTipoPagamento;
    CamereContiHotel cameraContoHotel;
    Waiter currentWaiter;
    GetTotaleContoAsyncTask getTotaleContoAsyncTask;
    /**
     * Static, so it is shared by every instance of this dialog and by the task. onCreateView sets
     * it back to zero before each fetch.
     */
    static Double mTotaleConto = 0.0;
    static TextView textViewTotale;

    static Double mValoreScontoGiaApplicato = 0.0;
    static TextView textViewValoreScontoGiaApplicato;

    static TextView textViewTotaleNettoDopoScontoGiaApplicato;

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * The empty constructor lets the system recreate the fragment. Fields set by the other
     * constructor are then restored in onCreate from the saved state.
     */
    public CustomChooseFiscalDocumentDialogFragment() {

    }

    /**
     * Stores the title, document list, room account and bill ids so onCreate and
     * onSaveInstanceState can later save and restore them.
     */
    public CustomChooseFiscalDocumentDialogFragment(String title, List<FiscalDocument> fiscalDocuments, CamereContiHotel cameraContoHotel,
                                                    boolean mDocumentExtensionFlag, int mDiscountCode, double mDiscountPerc, double mDiscountVal, int contoSepId, int roomLinkId) {
        setTitle(title);
        this.fiscalDocuments = fiscalDocuments;
        this.cameraContoHotel = cameraContoHotel;
        this.mContoSepId = contoSepId;
        this.mRoomLinkId = roomLinkId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when the system recreates the fragment. It restores the five keys written
        // by onSaveInstanceState, so the key strings in both methods must match.
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString("Title"));
            // A TypeToken is needed because the generic element type of the list is erased at
            // runtime. Without it, Gson would not know to build FiscalDocument objects.
            fiscalDocuments = new Gson().fromJson(savedInstanceState.getString("FiscalDocuments"), new TypeToken<List<FiscalDocument>>() {}.getType());
            cameraContoHotel = (CamereContiHotel) savedInstanceState.getSerializable("CameraContoHotel");
            mContoSepId = savedInstanceState.getInt("ContoSepId");
            mRoomLinkId = savedInstanceState.getInt("RoomLinkId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Title", getTitle());
        outState.putString("FiscalDocuments", new Gson().toJson(fiscalDocuments));
        // putSerializable requires CamereContiHotel to be Serializable. onCreate casts it back
        // under the same key.
        outState.putSerializable("CameraContoHotel", cameraContoHotel);
        outState.putInt("ContoSepId", mContoSepId);
        outState.putInt("RoomLinkId", mRoomLinkId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bd_dialog_choose_fiscal_document, container);
        getDialog().setTitle(getTitle());

        listViewFiscalDocuments = (ListView) v.findViewById(R.id.bd_dialog_choose_fiscal_document_list);

        FiscalDocumentsBaseAdapter fiscalDocumentsBaseAdapter = new FiscalDocumentsBaseAdapter(getActivity(), fiscalDocuments);
        listViewFiscalDocuments.setAdapter(fiscalDocumentsBaseAdapter);
        // Single choice means the OK handler finds at most one checked position.
        listViewFiscalDocuments.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        chkTipoPagamento = (CheckBox) v.findViewById(R.id.bd_dialog_mandatory_richiedi_tipopagamento);

        // azzera i valori del conto precedente
        mTotaleConto = 0.0;
        mValoreScontoGiaApplicato = 0.0;

        // nasconde il totale conto
        textViewTotale = (TextView) v.findViewById(R.id.bd_fragment_text_totale);
        textViewTotale.setVisibility(View.GONE);

        // nasconde il valore sconto già applicato
        textViewValoreScontoGiaApplicato = (TextView) v.findViewById(R.id.bd_fragment_text_valorescontogiaapplicato);
        textViewValoreScontoGiaApplicato.setVisibility(View.GONE);

        // nasconde il totale netto dopo lo sconto già applicato
        textViewTotaleNettoDopoScontoGiaApplicato = (TextView) v.findViewById(R.id.bd_fragment_text_totalenettodoposcontogiaapplicato);
        textViewTotaleNettoDopoScontoGiaApplicato.setVisibility(View.GONE);

        // The checkbox is hidden only when the payment-type modality is not 2 and there is no room
        // account. The hotel server must also be in use, or the preview variant must be on with a
        // negative room link. Example: modality 1, hotel server on, cameraContoHotel null gives a
        // hidden box. The OK handler then forces the payment-type request to true, unless the
        // preview mode has a positive room link.
        if ((GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() != 2)
                && (((GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServer()) && (cameraContoHotel == null))
                || ((GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) && (mRoomLinkId < 0) && (cameraContoHotel == null)))) {
            // nasconde la checkbox
            chkTipoPagamento.setVisibility(View.GONE);
        }

        // eventuale preselezionato
        if (GlobalSupport.gDeviceProfileSettings.getFiscalDocCodeDefault() > 0) {
            // Checks the first document whose code matches the profile default. A default of 0 or
            // less skips preselection.
            for (int i=0; i < fiscalDocuments.size(); i++) {
                if (fiscalDocuments.get(i).getCode() == GlobalSupport.gDeviceProfileSettings.getFiscalDocCodeDefault()) {
                    listViewFiscalDocuments.setItemChecked(i, true);
                    break;
                }
            }
        }

        // Kept in a static field so the static show and hide methods called by the task can reach
        // it. It cannot be cancelled by the user, so it closes only when the task finishes or the
        // view is destroyed.
        waitProgressDialog = new ProgressDialog(getActivity());
        waitProgressDialog.setTitle(getActivity().getString(R.string.msg_unlocking_table));
        waitProgressDialog.setMessage(getActivity().getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);

        // The table number and room link from the host intent go into the total request. The
        // waiter code selects the waiter whose isDenyDiscount flag controls the discount UI, the
        // total fetch and the Cancel callback.
        Bundle bundle = getActivity().getIntent().getExtras();
        String tableNumber = bundle.getString("table_number");
        int roomLinkId = bundle.getInt("room_linkId");
        int waiterCode = bundle.getInt("waiter_code");
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getActivity().getBaseContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();
        currentWaiter = dbAdapter.querySingleWaiters(waiterCode);
        dbAdapter.close();

        // Button to event
        ((Button) v.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_ok)).setOnClickListener(OnClickHandler);
        ((Button) v.findViewById(R.id.bd_dialog_choose_fiscal_document_btn_cancel)).setOnClickListener(OnClickHandler);

        // sconti
        mSpinnerSconti = (Spinner)v.findViewById(R.id.bd_spinner_sconti_bill);
        // Discounts are offered only to a waiter not denied them and only when the table holds at
        // least one entry. Otherwise the spinner is hidden.
        if (!currentWaiter.isDenyDiscount()){
            // carica dati elenco sconti
            loadListScontiData();

            if ((mScontiList != null) && (mScontiList.size() > 0)) {
                mScontiSpinnerAdapter = new ScontiSpinnerAdapter(mScontiList, getActivity());
                mSpinnerSconti.setAdapter(mScontiSpinnerAdapter);
                // The listener treats position 0 as no discount, so the entry at index 0 of
                // mScontiList is never applied as a discount.
                mSpinnerSconti.setSelection(0);
            } else {
                mSpinnerSconti.setVisibility(View.GONE);
            }
        }else {
            mSpinnerSconti.setVisibility(View.GONE);
        }
        // The total is fetched only when the discount spinner is shown. Otherwise mTotaleConto
        // stays at zero.
        if (!currentWaiter.isDenyDiscount() && (mScontiList != null) && (mScontiList.size() > 0)) {
            // Asks for the plain total: previous discount not considered, no extension flag,
            // discount code 0 and zero amounts. The room link here comes from the intent extras,
            // not from mRoomLinkId.
            getTotaleContoAsyncTask = new GetTotaleContoAsyncTask(getActivity(), DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, tableNumber, mContoSepId, roomLinkId, false, bundle, cameraContoHotel, false, 0, (double) 0, (double) 0);
            getTotaleContoAsyncTask.execute();
        } else {
            // nasconde il totale conto, valore sconto già applicato e totale netto dopo sconto impostati prima
            textViewTotale.setVisibility(View.GONE);
            textViewValoreScontoGiaApplicato.setVisibility(View.GONE);
            textViewTotaleNettoDopoScontoGiaApplicato.setVisibility(View.GONE);
        }

        // eventi spinner
        mSpinnerSconti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resets first so that moving back to position 0 clears a discount chosen earlier.
                mCodicecausale = 0;
                mValore = 0;
                mPerc = 0;
                if (position > 0) {
                    mCodicecausale = mScontiList.get(position).getCodiceCausale();
                    mValore = mScontiList.get(position).getValore();
                    mPerc = mScontiList.get(position).getPerc();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        ViewUtilities.AdjustViewFullVerticalVisibility(v);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // onAttach runs before onCreateView, so the callback is in place before any button can
            // be pressed. A host that does not implement the interface fails here with a
            // descriptive ClassCastException.
            mCallback = (OnChooseFiscalDocumentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The activity " + activity.toString()
                    + " must implement OnChooseFiscalDocumentListener interface");
        }
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute. This keeps the task
        // from writing to the static views that are nulled just below.
        if (getTotaleContoAsyncTask != null) {
            getTotaleContoAsyncTask.cancel(true);
        }
        if (waitProgressDialog != null) {
            waitProgressDialog.dismiss();
            waitProgressDialog = null;
        }
        // Clears the static references so they do not keep the destroyed view hierarchy alive
        // after the dialog closes.
        textViewTotale = null;
        textViewValoreScontoGiaApplicato = null;
        textViewTotaleNettoDopoScontoGiaApplicato = null;
        super.onDestroyView();
    }

    View.OnClickListener OnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bd_dialog_choose_fiscal_document_btn_ok:
                    SparseBooleanArray checked = listViewFiscalDocuments.getCheckedItemPositions();
                    int totalChecked = checked.size();

                    // With nothing checked, the dialog stays open and shows a toast asking for a
                    // document.
                    if (totalChecked > 0) {
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                // Takes the first position whose checked value is true. The break
                                // below stops the loop after it.
                                FiscalDocument fiscalDocument = (FiscalDocument) listViewFiscalDocuments.getAdapter().getItem(checked.keyAt(i));

                                if (mCallback != null) {
                                    // richiesta tipo pagamento tipo conto
                                    boolean richiedi_tipopagamento = false;

                                    // Payment-type request rules. Modality 2 follows the checkbox.
                                    // Modality 1 with a room account also follows the checkbox.
                                    // Modality 1 without a room account follows the checkbox only
                                    // in preview mode with a positive room link, and otherwise is
                                    // forced to true. Any other modality leaves it false.
                                    if ((GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 2))
                                        richiedi_tipopagamento = chkTipoPagamento.isChecked();
                                    else if ((GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 1) && (cameraContoHotel != null))
                                        richiedi_tipopagamento = chkTipoPagamento.isChecked();
                                    else if ((GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 1) && (cameraContoHotel == null)) {
                                        if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()
                                                && (mRoomLinkId > 0))
                                            richiedi_tipopagamento = chkTipoPagamento.isChecked();
                                        else
                                            richiedi_tipopagamento = true;
                                    }

                                    mScontoAttivo = false;
                                    if (!currentWaiter.isDenyDiscount()){
                                        // The discount counts as active only when the spinner
                                        // picked a positive percentage or value. The waiter must
                                        // also be allowed discounts and the list must be
                                        // non-empty.
                                        if ((mScontiList != null) && (mScontiList.size() > 0) && ((mPerc > 0) || (mValore > 0))) {
                                            mScontoAttivo = true;
                                        }
                                    }
                                    // mValore non può essere maggiore del totale conto
                                    if (mScontoAttivo && (mValore > mTotaleConto)) {
                                        Context appContext = getActivity().getApplicationContext();
                                        String toastMesage = appContext.getString(R.string.msg_synchro_ScontoMaggioreImporto_in_done);
                                        Toast.makeText(appContext, toastMesage, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The fetched total is passed last so the activity can
                                        // apply the discount to it. The dialog closes only on this
                                        // path.
                                        mCallback.onFiscalDocumentChosenDialog(getID(), fiscalDocument, richiedi_tipopagamento, cameraContoHotel, mScontoAttivo, mCodicecausale, mPerc, mValore, mTotaleConto);
                                        dismiss();
                                    }
                                }

                                break;
                            }
                        }
                    } else {
                        Context appContext = getActivity().getApplicationContext();
                        String toastMesage = appContext.getString(R.string.msg_choose_one_fiscal_document);
                        Toast.makeText(appContext, toastMesage, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bd_dialog_choose_fiscal_document_btn_cancel:
                default:
                    // Cancel notifies the activity only when the discount spinner was offered or
                    // the payment modality is not 0. Otherwise it just closes. Any other clicked
                    // id takes this branch too.
                    if ((!currentWaiter.isDenyDiscount() && ((mScontiList != null) && (mScontiList.size() > 0))) || (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() != 0))
                        mCallback.onAnnullaDocumentChosenDialog();// annulla chiudendo la maschera
                    dismiss();
                    break;
            }
        }
    };

    public interface OnChooseFiscalDocumentListener {
        /**
         * Receives the chosen document, whether to ask for a payment type, the room account, the
         * discount flag, code, percentage and value, and the fetched total.
         */
        void onFiscalDocumentChosenDialog(int ID, FiscalDocument fiscalDocument, boolean richiedi_tipopagamento, CamereContiHotel cameraContoHotel, boolean mScontoAttivo, int mCodicecausale, double mPerc, double mValore, double mTotaleContoAppliedDiscountAsync);

        /**
         * Called when the dialog is cancelled under the conditions checked in the Cancel branch.
         */
        void onAnnullaDocumentChosenDialog();
    }

    private void loadListScontiData() {
        Context appcon = getActivity().getApplicationContext();
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(appcon, DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();
        // The result may be null or empty. onCreateView then hides the spinner and skips the total
        // fetch.
        mScontiList = dbAdapter.queryAllPercScontiServizi(getActivity());
        dbAdapter.close();
    }

    /**
     * Null-guarded because onDestroyView clears the dialog while the task may still be running.
     */
    public static void showWaitProgressDialog() {
        if (waitProgressDialog != null) {
            waitProgressDialog.show();
        }
    }

    /**
     * Only dismisses and keeps the instance, so a later fetch in the same view can show it again.
     */
    public static void hideWaitProgressDialogTotaleConto() {
        if (waitProgressDialog != null) {
            waitProgressDialog.dismiss();
        }
    }

    /**
     * A static nested class holds no reference to the fragment. It reaches the dialog only through
     * the static total fields, views and progress helpers.
     */
    public static class GetTotaleContoAsyncTask extends AsyncTask<Void, Void, Void> {
        FragmentActivity activity;
        String mErrorMessage = "";
        GetTotaleContoResponse totaleContoResponse;
        String mServerIP;
        String mTableNumber;
        int mContoSepID;
        int mRoomLinkId;
        boolean mConsideraScontoPrecedente;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        CamereContiHotel mcameraContoHotel;
        Bundle mOpt;
        boolean mDocumentExtensionFlag;
        int mDiscountCode;
        double mDiscountPerc;
        double mDiscountVal;

        GetTotaleContoAsyncTask(FragmentActivity activity, String mServerIP, int mJsonPort, int mConnTimeoutPref, int mReadTimeoutPref, String mTableNumber, int mContoSepID, int mRoomLinkId, boolean mConsideraScontoPrecedente, Bundle opt, CamereContiHotel cameraContoHotel,
                                boolean mDocumentExtensionFlag, int mDiscountCode, double mDiscountPerc, double mDiscountVal) {
            this.activity = activity;
            this.mServerIP = mServerIP;
            this.mJsonPort = mJsonPort;
            this.mConnTimeoutPref = mConnTimeoutPref;
            this.mReadTimeoutPref = mReadTimeoutPref;
            this.mTableNumber = mTableNumber;
            this.mContoSepID = mContoSepID;
            this.mRoomLinkId = mRoomLinkId;
            this.mConsideraScontoPrecedente = mConsideraScontoPrecedente;
            this.mOpt = opt;
            this.mcameraContoHotel = cameraContoHotel;
            this.mDocumentExtensionFlag = mDocumentExtensionFlag;
            this.mDiscountCode = mDiscountCode;
            this.mDiscountPerc = mDiscountPerc;
            this.mDiscountVal = mDiscountVal;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Connection and read timeouts come from the device preferences passed in by the
            // fragment.
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
            GetTotaleContoRequest getTotaleContoRequest = new GetTotaleContoRequest();
            RestResponse restResponse;
            Device device = Device.GetDeviceInfo(activity);

            getTotaleContoRequest.setTableNumber(mTableNumber);
            getTotaleContoRequest.setConsideraScontoPrecedente(mConsideraScontoPrecedente);
            getTotaleContoRequest.setIDAssociazioneCamera(mRoomLinkId);
            getTotaleContoRequest.setContoSepID(mContoSepID);
            getTotaleContoRequest.setDevice(device);
            getTotaleContoRequest.setDocumentExtensionFlag(mDocumentExtensionFlag);
            getTotaleContoRequest.setDiscountCode(mDiscountCode);
            getTotaleContoRequest.setDiscountPerc(mDiscountPerc);
            getTotaleContoRequest.setDiscountVal(mDiscountVal);
            restResponse = httpPostManager.postGetTotaleConto(getTotaleContoRequest);
            // An empty message marks success for onPostExecute. Each ko_ branch below fills it in
            // so the total views are left hidden.
            mErrorMessage = "";

            switch (restResponse.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout);
                    mErrorMessage += " " + restResponse.getErrorMessage();
                    break;
                case ko_executing_request:
                    // Pinging the server tells a reachable host whose service is not running apart
                    // from an unreachable network.
                    if (PingUtils.ping(mServerIP)) {
                        mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running);
                    } else {
                        mErrorMessage = activity.getString(R.string.msg_err_connection_not_available);
                    }
                    mErrorMessage += " " + restResponse.getErrorMessage();
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout";
                    mErrorMessage += " " + restResponse.getErrorMessage();
                    break;
                case ko_reading_response:
                    mErrorMessage = "ko_reading_response";
                    mErrorMessage += " " + restResponse.getErrorMessage();
                    break;
                case ko_response:
                    mErrorMessage = "ko_response";
                    mErrorMessage += " " + restResponse.getErrorMessage();
                    break;
                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding";
                    mErrorMessage += " " + restResponse.getErrorMessage();
                    break;
                case ok:
                    Gson gson = new Gson();

                    // The response body is parsed as JSON. A null parse result falls into the else
                    // branch and zeroes both totals.
                    totaleContoResponse = gson.fromJson(restResponse.getBody().toString(), GetTotaleContoResponse.class);

                    if (totaleContoResponse != null) {
                        // These static values are written on the worker thread and read later by
                        // onPostExecute and by the OK button. On any ko_* result they keep
                        // the zero set when the dialog view was created.
                        mTotaleConto = totaleContoResponse.getTotaleConto();
                        mValoreScontoGiaApplicato = totaleContoResponse.getValoreScontoGiaApplicato();
                    }
                    else {
                        mTotaleConto = (double) 0;
                        mValoreScontoGiaApplicato = (double) 0;
                    }
                    break;
                // Any other result leaves no message, so onPostExecute shows whatever totals are
                // stored. These are 0.00 if nothing changed them since the view was built.
                default:
                    break;
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The dialog cannot be cancelled, so it
            // stays until the hide helper or onDestroyView dismisses it.
            CustomChooseFiscalDocumentDialogFragment.showWaitProgressDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure, a long toast shows the message, the progress dialog closes, and the
            // total rows keep the GONE state set in onCreateView.
            if (!mErrorMessage.isEmpty()) {
                Toast.makeText(activity, mErrorMessage, Toast.LENGTH_LONG).show();
                CustomChooseFiscalDocumentDialogFragment.hideWaitProgressDialogTotaleConto();
                return;
            }
            // Always two decimals, for example 12.5 becomes "12.50".
            DecimalFormat df = new DecimalFormat("0.00");

            // aggiorna il totale conto
            textViewTotale.setText(activity.getString(R.string.msg_total) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + df.format(mTotaleConto));
            textViewTotale.setVisibility(View.VISIBLE);

            // The already-applied and net rows appear only for a positive applied discount.
            // Example: total 50.00 with 5.00 already applied shows a net of 45.00.
            if (mValoreScontoGiaApplicato > 0) {
                // aggiorna il valore sconto già applicato
                textViewValoreScontoGiaApplicato.setText(activity.getString(R.string.msg_value_discount_already_applied) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + df.format(mValoreScontoGiaApplicato));
                textViewValoreScontoGiaApplicato.setVisibility(View.VISIBLE);

                // aggiorna il totale netto dopo lo sconto già applicato
                textViewTotaleNettoDopoScontoGiaApplicato.setText(activity.getString(R.string.msg_total_after_discount_already_applied) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + df.format(mTotaleConto - mValoreScontoGiaApplicato));
                textViewTotaleNettoDopoScontoGiaApplicato.setVisibility(View.VISIBLE);
            }
            // The dialog is dismissed only after the views are filled, so the user never sees it
            // close before the total appears.
            CustomChooseFiscalDocumentDialogFragment.hideWaitProgressDialogTotaleConto();
        }
    }
}
