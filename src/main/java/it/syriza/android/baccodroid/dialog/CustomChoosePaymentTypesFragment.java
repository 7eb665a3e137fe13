/*
 * A dialog lets the user split a bill total across several payment types, listed in rows with
 * editable price and quantity, plus two electronic options: a wallet payment handled through the
 * app server, and a card-terminal payment handled through a separate POS HTTP service. The OK
 * handler totals the checked rows and the accepted wallet entries. It then either starts the
 * terminal task or calls CloseDialogWithPayments, which builds a pipe-separated record string and
 * hands it to the host activity's OnPaymentTypeListener. Two static AsyncTask classes keep a
 * reference to the fragment and write results into its views and into the shared SatispayPayments
 * list. Constructor state is saved in onSaveInstanceState and restored in onCreate.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.PaymentTypeBaseAdapter;
import it.syriza.android.baccodroid.adapter.SatispayPaymentsBaseAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.PosConfig;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;
import it.syriza.android.baccodroid.post.BuffettiPayServicePostManager;
import it.syriza.android.baccodroid.post.ECR17BuffettiPayServiceRequest;
import it.syriza.android.baccodroid.post.ECR17BuffettiPayServiceResponse;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.SatispayCreatePaymentRequest;
import it.syriza.android.baccodroid.post.SatispayCreatePaymentResponse;
import it.syriza.android.baccodroid.post.SatispayGetPaymentRequest;
import it.syriza.android.baccodroid.post.SatispayGetPaymentsRequest;
import it.syriza.android.baccodroid.post.SatispayPayment;
import it.syriza.android.baccodroid.post.SatispayUpdatePaymentsRequest;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ViewUtilities;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shown as a dialog (onCreateView calls getDialog()), and its host activity must implement
 * OnPaymentTypeListener, otherwise onAttach throws.
 */
public class CustomChoosePaymentTypesFragment extends AppCompatDialogFragment {

    /**
     * Set in onAttach from the host activity; the cancel and close paths both check it for null
     * before reporting back, and when it is null they do not dismiss either.
     */
    private OnPaymentTypeListener mCallback;

    /**
     * Listed by PaymentTypeBaseAdapter and saved across recreation as Gson JSON, because a List of
     * custom objects cannot go into a Bundle as is.
     */
    private List<TipiPagamenti> tipiPagamenti;
    private Bundle opt;
    /**
     * Amount that must be covered; CloseDialogWithPayments refuses to close while the received sum
     * is below it, and it is passed back unchanged in the success callback.
     */
    private Double totale;
    /**
     * Returned in every callback so the host can tell which dialog answered; it is 0 until setID
     * is called and is not part of the saved state.
     */
    private int ID;
    private String Title;
    private ListView listViewPaymentTypes;
    TextView textViewTotale;
    EditText txtImportoScambioImporto;
    LinearLayout llImportoScambioImporto;
    EditText txtImportoSatispay;
    LinearLayout llImportoSatispay;
    CheckBox chkScambioImportoPos;
    Logger logger;
    CheckBox chkSatispay;
    CheckBox chkSatispayShowAcceptedPayments;
    TextView textViewScambioImportoPosMessageStatus;
    TextView textViewSatispayMessageStatus;
    Button btnSatispayCreateNewRequest;
    Button btnSatispayGetPayments;
    Button btnSatispayGetPayment;
    Button btnSatispayUpdatePayments;
    ListView listViewSatispayPayments;

    ImageView imgViewSatispayNewRequestQrCode;

    /**
     * Shared by the list adapter, the OK handler and the wallet task: the task adds and updates
     * entries in onPostExecute, then calls notifyDataSetChanged; OK reads the entries that are
     * selected and ACCEPTED; GetPayment reads index 0.
     */
    ArrayList<SatispayPayment> SatispayPayments = null;
    SatispayPaymentsBaseAdapter adapterListViewSatispayPayments = null;

    /**
     * Remember which follow-up wallet buttons a finished task made available, so re-checking the
     * wallet box shows them again; unchecking the box resets both to false.
     */
    boolean canShowbtnSatispayGetPayment = false;
    boolean canShowbtnSatispayUpdatePayments = false;


    /**
     * These five values are not used inside the dialog; they are carried through to the success
     * callback so the host gets back what it passed in.
     */
    CamereContiHotel cameraContoHotel = null;
    boolean mScontoAttivo = false;
    int mCodiceCausale = 0;
    double mPerc = 0;
    double mValore = 0;

    /**
     * Parsed from the XML stored in the database during onCreateView; it stays null when nothing
     * is stored or parsing fails, and the terminal checkbox is made visible just when it parsed
     * and has at least one device.
     */
    private PosConfig pc = null;
    /**
     * Kept as a field so the terminal task can re-enable it after a failed payment; the OK handler
     * disables it while a terminal payment runs.
     */
    Button btnOK;

    /**
     * Stores the caller's values directly; Android recreates fragments through the no-argument
     * constructor, so these values survive recreation only through onSaveInstanceState and
     * onCreate.
     */
    public CustomChoosePaymentTypesFragment(String title, List<TipiPagamenti> tipiPagamenti, Bundle opt, Double totale,
                                            CamereContiHotel cameraContoHotel, boolean mScontoAttivo, int codiceCausale, double perc, double valore) {
        this.setTitle(title);
        this.tipiPagamenti = tipiPagamenti;
        this.opt = opt;
        this.totale = totale;

        this.cameraContoHotel = cameraContoHotel;
        this.mScontoAttivo = mScontoAttivo;
        this.mCodiceCausale = codiceCausale;
        this.mPerc = perc;
        this.mValore = valore;
    }

    /**
     * Used by the system when it recreates the fragment: the fields set by the other constructor
     * are restored in onCreate from the saved state.
     */
    public CustomChoosePaymentTypesFragment() {

    }

    /**
     * Restores what onSaveInstanceState wrote; the keys here must match those written there. The
     * logger, the POS config and all views are rebuilt later in onCreateView, and ID is not
     * restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString("Title"));
            // The anonymous TypeToken subclass carries the full List<TipiPagamenti> type, so Gson
            // builds TipiPagamenti elements instead of generic maps.
            tipiPagamenti = new Gson().fromJson(savedInstanceState.getString("TipiPagamenti"), new TypeToken<List<TipiPagamenti>>() {}.getType());
            opt = savedInstanceState.getBundle("Opt");
            // Written with putSerializable, so it comes back as a boxed Double; a null total is
            // restored as null.
            totale = (Double) savedInstanceState.getSerializable("Totale");
            cameraContoHotel = (CamereContiHotel) savedInstanceState.getSerializable("CameraContoHotel");
            mScontoAttivo = savedInstanceState.getBoolean("ScontoAttivo");
            mCodiceCausale = savedInstanceState.getInt("CodiceCausale");
            mPerc = savedInstanceState.getDouble("Perc");
            mValore = savedInstanceState.getDouble("Valore");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Title", getTitle());
        // Serialised to JSON text because the payment type list is not a Bundle-supported type;
        // onCreate parses it back with the matching TypeToken.
        outState.putString("TipiPagamenti", new Gson().toJson(tipiPagamenti));
        outState.putBundle("Opt", opt);
        outState.putSerializable("Totale", totale);
        outState.putSerializable("CameraContoHotel", cameraContoHotel);
        outState.putBoolean("ScontoAttivo", mScontoAttivo);
        outState.putInt("CodiceCausale", mCodiceCausale);
        outState.putDouble("Perc", mPerc);
        outState.putDouble("Valore", mValore);
    }

    /**
     * Inflates the layout, binds every view field, installs all listeners, loads the POS config
     * from the database and decides which electronic payment sections are visible. The listeners
     * created here close over the precision formatter and the fields, so those fields must be
     * bound before any click can happen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd_dialog_choose_paymenttype, container);
        // The title comes from the constructor, or from the saved state when recreated.
        getDialog().setTitle(getTitle());
        // A single listener serves both bottom buttons: the OK id runs the payment flow, and any
        // other id, in practice cancel, is reported to the host as a cancelled choice.
        class ClickListeners implements View.OnClickListener {

            ClickListeners() {
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.bd_dialog_choose_pagamenti_btn_ok:

                        // Also normalises the row fields as a side effect, filling empty
                        // quantities with 1 and reformatting prices to two decimals, before the
                        // wallet and terminal amounts are added on top.
                        Double TotaleRicevuto = GetTotalePagamentiEValidaImportiRighePagamenti();
                        String TipoPagamentoElettronicoAdottato = "";
                        String TipiPagamentiSelezionatiDaUtente = "";
                        // Each wallet entry that is selected and ACCEPTED becomes one record
                        // "code;amount;1;base64(Id: id);0;base64(empty)|" and its amount is added
                        // to the received total. For example, with code W and amount 12.5 the
                        // record starts "W;12.5;1;". getStatus() must not be null here.
                        if (chkSatispay.isChecked()) {
                            TipoPagamentoElettronicoAdottato = GlobalSupport.gDeviceProfileSettings.getSatispayBaccoPayment();

                            for (SatispayPayment sp : SatispayPayments) {
                                if (sp.isSelected_UI() && sp.getStatus().equals("ACCEPTED")) {
                                    String strDescrizione = String.format("Id: %s",
                                            sp.getId());
                                    String strDescrizioneB64 = Base64.encodeToString(strDescrizione.getBytes(), Base64.DEFAULT);

                                    String strTipoTrans = new Integer(0).toString();
                                    String strCassa = Base64.encodeToString("".getBytes(), Base64.DEFAULT);
                                    // Double.toString gives the Java form with a dot, for example
                                    // 12.5 becomes "12.5" and 10 becomes "10.0", and that text
                                    // goes into the record as is.
                                    String strValue = new Double(sp.getAmount()).toString();
                                    strValue = strValue.replace(",", ".");
                                    TipiPagamentiSelezionatiDaUtente += TipoPagamentoElettronicoAdottato + ";" + strValue + ";1;" + strDescrizioneB64 + ";" + strTipoTrans + ";" + strCassa + "|";
                                    TotaleRicevuto += Double.valueOf(sp.getAmount());
                                }


                            }

                        }


                        // With the terminal box checked, the dialog is not closed here; the
                        // terminal task appends its own record and calls CloseDialogWithPayments
                        // when the payment succeeds, and the wallet records built above are passed
                        // to it.
                        if (chkScambioImportoPos.isChecked()) {
                            //la verifica del pagamento con pos verrà fatta in seguito
                            //se il pagamento non va a buon fine restano sullo schermo le checkbox di scambio importo
                            //e satispay
                            boolean Verificato = true;
                            // A comma is turned into a dot because the field is filled with a
                            // locale-formatted number; an empty field counts as 0, and non-numeric
                            // text makes Double.valueOf throw NumberFormatException, which is not
                            // caught here.
                            String strImportoScambioImporto = txtImportoScambioImporto.getText().toString().replace(",", ".");
                            Double ImportoScambioImportoTentativo = strImportoScambioImporto.isEmpty() ? Double.valueOf(0) : Double.valueOf(strImportoScambioImporto);
                            // The terminal amount must be positive and must bring the total up to
                            // at least totale. For example, with totale 50 and 20 already
                            // received, 25 is rejected (45 < 50) and 30 is accepted. On rejection
                            // only the status message changes.
                            if (TotaleRicevuto + ImportoScambioImportoTentativo < totale || ImportoScambioImportoTentativo <= 0) {
                                textViewScambioImportoPosMessageStatus.setText(R.string.importo_non_ammesso_troppo_basso);
                                Verificato = false;
                            }

                            if (Verificato) {
                                // The task gets the sum received so far, the terminal amount and
                                // the record string so far, so on success it can append the
                                // terminal record and close with the full total.
                                ECR17PaymentAsyncTask PaymentAsyncTask = new ECR17PaymentAsyncTask(CustomChoosePaymentTypesFragment.this, TotaleRicevuto,
                                        ImportoScambioImportoTentativo, TipiPagamentiSelezionatiDaUtente,
                                        DevicePreferencies.IsLogEnabled, logger);

                                // Connection data comes from the parsed POS config and from device
                                // index 0; the terminal checkbox is made visible only when
                                // getDevices() is not empty, so get(0) has a device on this path.
                                PaymentAsyncTask.setBuffettiPayServiceBaseUrl(pc.getBuffettiPayServiceUrl());
                                String PaymentMode = pc.getPaymentMode();
                                String IpPos = pc.getDevices().get(0).getIPAddress();
                                int PorPos = pc.getDevices().get(0).getPort();

                                boolean paymentLight = pc.getDevices().get(0).isUsePaymentLight();

                                // The default payment code for the terminal record; the task may
                                // replace it with a card-type or acquirer-specific code from the
                                // response.
                                PaymentAsyncTask.setPaymentMode(PaymentMode);
                                PaymentAsyncTask.setPaymentLight(paymentLight);

                                //esecuzione pagamento
                                ECR17BuffettiPayServiceRequest req = new ECR17BuffettiPayServiceRequest();
                                req.setIPAddress(IpPos);
                                req.setPort(PorPos);
                                req.setEcrId(DevicePreferencies.PosPaymentEcrId);
                                req.setTerminalId(pc.getDevices().get(0).getTerminalID());
                                req.setPrintToECR(pc.getDevices().get(0).isPrintToECR());

                                PaymentAsyncTask.setReq(req);

                                // Disabled so a second tap cannot start another terminal payment
                                // while one is running; the task re-enables it on each failure
                                // branch.
                                btnOK.setEnabled(false);

                                PaymentAsyncTask.execute();


                            }

                        } else {
                            // Without a terminal payment the dialog closes directly;
                            // CloseDialogWithPayments still rejects a total below totale.
                            CloseDialogWithPayments(TotaleRicevuto, TipiPagamentiSelezionatiDaUtente);
                        }


                        break;
                    default:
                        // Cancel reports null payments and false so the host knows the dialog
                        // closed without a choice. dismiss() commits a fragment transaction, so it
                        // is skipped once the fragment is no longer resumed.
                        if (mCallback != null) {
                            if (isResumed()) {
                                dismiss();
                            }

                            mCallback.onPaymentTypeChosenDialog(getID(), null, null, 0.0,false, null, false, 0, 0, 0);
                        }
                        break;
                }
            }
        }

        ClickListeners clickListeners = new ClickListeners();
        listViewPaymentTypes = (ListView) view.findViewById(R.id.bd_dialog_choose_pagamenti_list);
        // The row adapter receives the total as well as the types.
        PaymentTypeBaseAdapter adapter = new PaymentTypeBaseAdapter(getActivity(), tipiPagamenti, totale);
        listViewPaymentTypes.setAdapter(adapter);
        // Several rows can be checked at once, so one bill can be split over more than one payment
        // type.
        listViewPaymentTypes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        textViewTotale = (TextView) view.findViewById(R.id.bd_fragment_text_totale);

        chkSatispay = (CheckBox) view.findViewById(R.id.bd_dialog_satispay_checkbox);
        textViewSatispayMessageStatus = (TextView) view.findViewById(R.id.bd_dialog_satispay_statusmessage);
        txtImportoSatispay = (EditText) view.findViewById(R.id.bd_dialog_satispay_editamount_text);
        llImportoSatispay = (LinearLayout) view.findViewById(R.id.bd_dialog_satispay_amount_linearlayout);
        btnSatispayCreateNewRequest = (Button) view.findViewById(R.id.bd_dialog_satispay_btn_newrequest);
        btnSatispayGetPayments = (Button) view.findViewById(R.id.bd_dialog_satispay_btn_getpayments);
        chkSatispayShowAcceptedPayments = (CheckBox) view.findViewById(R.id.bd_dialog_satispay_chk_show_accepted_payments);

        imgViewSatispayNewRequestQrCode = (ImageView) view.findViewById(R.id.bd_dialog_satispay_imageview_newrequest_qrcode);

        listViewSatispayPayments = (ListView) view.findViewById(R.id.bd_dialog_satispay_paymentsList);
        btnSatispayGetPayment = (Button) view.findViewById(R.id.bd_dialog_satispay_btn_getpayment);
        btnSatispayUpdatePayments = (Button) view.findViewById(R.id.bd_dialog_satispay_btn_updatepayments);

        chkScambioImportoPos = (CheckBox) view.findViewById(R.id.bd_dialog_scambioimportopos_checkbox);
        textViewScambioImportoPosMessageStatus = (TextView) view.findViewById(R.id.bd_dialog_scambioimportopos_statusmessage);
        txtImportoScambioImporto = (EditText) view.findViewById(R.id.bd_dialog_scambioimportopos_editamount_text);
        llImportoScambioImporto = (LinearLayout) view.findViewById(R.id.bd_dialog_scambioimportopos_amount_linearlayout);

        // The logger exists only with logging enabled; otherwise null is passed to the tasks,
        // which call it only under the same flag.
        if (DevicePreferencies.IsLogEnabled) {
            logger = LoggerFactory.getLogger(CustomChoosePaymentTypesFragment.class);
        }

        // DecimalFormat uses the default locale's separators, so under a comma locale 12.5 shows
        // as "12,50"; this is why every parse of these fields replaces the comma with a dot first.
        DecimalFormat precision = new DecimalFormat("0.00");
        textViewTotale.setText(getString(R.string.msg_total) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + precision.format(totale));
        SatispayPayments = new ArrayList<>();

        // Looks up the same view id as listViewSatispayPayments, so both references point to one
        // ListView.
        ListView listView = (ListView) view.findViewById(R.id.bd_dialog_satispay_paymentsList);

        adapterListViewSatispayPayments = new SatispayPaymentsBaseAdapter(getActivity(),
                SatispayPayments,
                Color.BLACK, Color.YELLOW,
                Color.BLACK, Color.YELLOW,
                GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList());

        listView.setAdapter(adapterListViewSatispayPayments);

        // Tapping a wallet entry hands the position to the adapter, which tracks the selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterListViewSatispayPayments.setSelectedPosition(position);

                SatispayPayment obj = adapterListViewSatispayPayments.getItem(position);

            }
        });

        // The wallet section is made visible when the device profile has a non-empty payment code;
        // the same code is the first field of each wallet record built on OK.
        String SatispayBaccoPayment = GlobalSupport.gDeviceProfileSettings.getSatispayBaccoPayment();
        if (SatispayBaccoPayment != null
                && !SatispayBaccoPayment.equals("")) {

            chkSatispay.setVisibility(View.VISIBLE);
            textViewSatispayMessageStatus.setVisibility(View.VISIBLE);
            textViewSatispayMessageStatus.setText(R.string.msg_satispay_payment_message_welcome);

            txtImportoSatispay.setText(String.valueOf(precision.format(0)));
            txtImportoSatispay.setEnabled(true);
        }

        // On check, the amount field is prefilled with what the rows leave uncovered, clamped at
        // zero. For example, totale 50 and rows totalling 30 gives 20.00, while rows totalling 60
        // gives 0.00. The follow-up buttons, QR image and list come back according to the two
        // canShow flags.
        chkSatispay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (chkSatispay.isChecked()) {
                    Double TotaleMancante = totale - GetTotalePagamentiEValidaImportiRighePagamenti();
                    if (TotaleMancante < 0) {
                        TotaleMancante = Double.valueOf(0);
                    }
                    txtImportoSatispay.setText(String.valueOf(precision.format(TotaleMancante)));
                    llImportoSatispay.setVisibility(View.VISIBLE);
                    btnSatispayCreateNewRequest.setVisibility(View.VISIBLE);
                    btnSatispayGetPayments.setVisibility(View.VISIBLE);
                    chkSatispayShowAcceptedPayments.setVisibility(View.VISIBLE);

                    if (canShowbtnSatispayGetPayment) {
                        btnSatispayGetPayment.setVisibility(View.VISIBLE);
                    }
                    if (canShowbtnSatispayUpdatePayments) {
                        btnSatispayUpdatePayments.setVisibility(View.VISIBLE);
                    }
                    if (canShowbtnSatispayGetPayment) {
                        imgViewSatispayNewRequestQrCode.setVisibility(View.VISIBLE);
                    }
                    if (canShowbtnSatispayGetPayment || canShowbtnSatispayUpdatePayments) {
                        listViewSatispayPayments.setVisibility(View.VISIBLE);
                    }

                } else {

                    txtImportoSatispay.setText(String.valueOf(precision.format(0)));
                    llImportoSatispay.setVisibility(View.GONE);
                    btnSatispayCreateNewRequest.setVisibility(View.GONE);
                    btnSatispayGetPayments.setVisibility(View.GONE);
                    chkSatispayShowAcceptedPayments.setVisibility(View.GONE);
                    canShowbtnSatispayGetPayment = false;
                    btnSatispayGetPayment.setVisibility(View.GONE);
                    canShowbtnSatispayUpdatePayments = false;
                    btnSatispayUpdatePayments.setVisibility(View.GONE);
                    imgViewSatispayNewRequestQrCode.setVisibility(View.GONE);
                    listViewSatispayPayments.setVisibility(View.GONE);
                }

            }
        });


        btnSatispayCreateNewRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The amount must be positive, for example "0,00" or an empty field is rejected
                // with a message; non-numeric text throws from Double.valueOf.
                Boolean Verificato = true;
                String strImportoSatispay = txtImportoSatispay.getText().toString().replace(",", ".");
                Double ImportoScambioImportoTentativo = strImportoSatispay.isEmpty() ? Double.valueOf(0) : Double.valueOf(strImportoSatispay);

                if (ImportoScambioImportoTentativo <= 0) {
                    textViewSatispayMessageStatus.setText(R.string.importo_non_ammesso_troppo_basso);
                    Verificato = false;
                }

                if (Verificato) {
                    // Cleared first so the new payment becomes entry 0, which is the entry the
                    // GetPayment button refreshes.
                    SatispayPayments.clear();

                    SatispayOperationRequestAsyncTask AsyncTask = new SatispayOperationRequestAsyncTask("CreateNewPayment",
                            CustomChoosePaymentTypesFragment.this, ImportoScambioImportoTentativo, DevicePreferencies.IsLogEnabled, logger);

                    AsyncTask.execute();
                }


            }
        });

        btnSatispayGetPayments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared so the task's result replaces the list instead of adding to it.
                SatispayPayments.clear();

                SatispayOperationRequestAsyncTask AsyncTask = new SatispayOperationRequestAsyncTask("GetPayments",
                        CustomChoosePaymentTypesFragment.this, 0, DevicePreferencies.IsLogEnabled, logger);

                AsyncTask.execute();
            }
        });

        // Refreshes the status of the payment at index 0, normally the one just created and shown
        // as a QR code.
        btnSatispayGetPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SatispayOperationRequestAsyncTask AsyncTask = new SatispayOperationRequestAsyncTask("GetPayment",
                        CustomChoosePaymentTypesFragment.this, 0, DevicePreferencies.IsLogEnabled, logger);

                AsyncTask.execute();
            }
        });

        // Asks the server to accept the entries that are selected and still PENDING; the returned
        // entries are merged by id in onPostExecute.
        btnSatispayUpdatePayments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SatispayOperationRequestAsyncTask AsyncTask = new SatispayOperationRequestAsyncTask("UpdatePayments",
                        CustomChoosePaymentTypesFragment.this, 0, DevicePreferencies.IsLogEnabled, logger);

                AsyncTask.execute();
            }
        });

        // Same prefill rule as the wallet box: the field gets the uncovered remainder clamped at
        // zero, and unchecking resets it to 0.00 and hides it.
        chkScambioImportoPos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (chkScambioImportoPos.isChecked()) {
                    Double TotaleMancante = totale - GetTotalePagamentiEValidaImportiRighePagamenti();
                    if (TotaleMancante < 0) {
                        TotaleMancante = Double.valueOf(0);
                    }

                    txtImportoScambioImporto.setText(String.valueOf(precision.format(TotaleMancante)));
                    llImportoScambioImporto.setVisibility(View.VISIBLE);
                } else {

                    txtImportoScambioImporto.setText(String.valueOf(precision.format(0)));
                    llImportoScambioImporto.setVisibility(View.GONE);
                }

            }
        });


        //gestione buffettiserviceecr17posconfig
        BaccoDBAdapter dbadapter = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
        // The connection is opened and closed around the single query, so no database handle stays
        // open while the dialog is shown.
        dbadapter.openForWrite();
        String PosConfig = dbadapter.queryPosConfig();
        dbadapter.close();

        // A null result is treated as an empty config, which leaves pc null and the terminal
        // section hidden.
        if (PosConfig == null) {
            PosConfig = "";
        }

        if (!PosConfig.equals("")) {

            // Any XML or I/O error drops the whole config, so a malformed config hides the
            // terminal option instead of failing the dialog.
            try {
                pc = new PosConfig();
                pc.parse(new StringReader(PosConfig));

            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                pc = null;
            }

            if (pc != null) {
                // Selects the device named in the preferences before the devices are read.
                pc.setActiveDevice(DevicePreferencies.PosPaymentPosName);
            }

            if (pc != null && pc.getDevices().size() > 0) //abilita gestione buffettipayservice
            {
                chkScambioImportoPos.setVisibility(View.VISIBLE);
                textViewScambioImportoPosMessageStatus.setVisibility(View.VISIBLE);
                textViewScambioImportoPosMessageStatus.setText(R.string.msg_buffettipayservice_ecr17_payment_message_welcome);
            }

        }

        txtImportoScambioImporto.setText(String.valueOf(precision.format(0)));
        // When custom amounts are not allowed the field stays at the prefilled remainder that the
        // checkbox listener writes.
        txtImportoScambioImporto.setEnabled(DevicePreferencies.PosPaymentAllowCustomAmount);


        btnOK = (Button) view.findViewById(R.id.bd_dialog_choose_pagamenti_btn_ok);
        btnOK.setOnClickListener(clickListeners);

        Button buttonCancel = (Button) view.findViewById(R.id.bd_dialog_choose_pagamenti_btn_cancel);
        buttonCancel.setOnClickListener(clickListeners);

        ViewUtilities.AdjustViewFullVerticalVisibility(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the OnPaymentTypeListener so we can send events to the host
            mCallback = (OnPaymentTypeListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException("The activity " + activity.toString()
                    + " must implement OnPaymentTypeListener interface");
        }
    }

    /**
     * Reads only the row views the ListView currently has laid out (getChildCount), not every
     * adapter item. For each checked row it defaults an empty quantity to 1 and adds price ×
     * quantity; an empty price adds nothing, and a quantity that is not an integer throws from
     * Integer.valueOf.
     */
    private Double GetTotalePagamentiEValidaImportiRighePagamenti() {
        Double TotalePagamenti = Double.valueOf(0);
        for (int i = 0; i < listViewPaymentTypes.getChildCount(); i++) {
            CheckBox chk = (CheckBox) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox);

            EditText txtPrice = (EditText) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_editprice_text);
            EditText txtQta = (EditText) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_editqta_text);

            if (chk.isChecked()) {
                if (txtQta.getText().length() == 0) {
                    txtQta.setText("1");
                }

                if (txtPrice.getText().length() > 0) {
                    DecimalFormat precision = new DecimalFormat("0.00");

                    // Parses the price after a comma-to-dot swap, formats it to two decimals, and
                    // turns the locale comma back into a dot. For example "7,5" becomes 7.5, then
                    // "7,50", then "7.50"; with quantity 2 this row adds 15.0.
                    txtPrice.setText(String.valueOf(precision.format(Double.valueOf(txtPrice.getText().toString().replace(",", ".")))).replace(",", "."));

                    TotalePagamenti = TotalePagamenti + Double.valueOf(txtPrice.getText().toString().replace(",", ".")) * Integer.valueOf(txtQta.getText().toString());
                }
            }

        }

        return TotalePagamenti;
    }

    /**
     * Called both by the OK handler and by the terminal task with a running total and the record
     * string built so far. A total below totale, for example 49.99 against 50, only shows a toast
     * and leaves the dialog open. Otherwise it appends one record per checked row and reports
     * success to the host.
     */
    public void CloseDialogWithPayments(Double dblTotale, String mTipiPagamenti) {
        if (dblTotale < totale) {
            Context context = getActivity().getApplicationContext();
            CharSequence text = (CharSequence) context.getString(R.string.msg_pagamento_erroreripartizione);

            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        } else {


            // Row records go after the wallet or terminal records passed in, and the price text is
            // taken as displayed, already normalised to a dot by the earlier total pass.
            for (int i = 0; i < listViewPaymentTypes.getChildCount(); i++) {
                CheckBox chk = (CheckBox) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_text_checkbox);

                EditText txtPrice = (EditText) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_editprice_text);
                TextView lblDescrizione = (TextView) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_text);
                EditText txtQta = (EditText) listViewPaymentTypes.getChildAt(i).findViewById(R.id.bd_tipi_pagamenti_item_editqta_text);

                if (chk.isChecked()) {
                    if (txtQta.getText().length() == 0) {
                        txtQta.setText("1");
                    }

                    if (txtPrice.getText().length() > 0) {

                        // scans the adapter items until one matches the row's description
                        for (int j = 0; i < listViewPaymentTypes.getChildCount(); j++) {
                            // Rows are matched to payment types by description text, so if two
                            // types share a description the first match supplies the code.
                            TipiPagamenti tp = (TipiPagamenti) listViewPaymentTypes.getAdapter().getItem(j);
                            if (tp.getDescrizione().equals(lblDescrizione.getText())) {
                                // Manual rows carry transaction type 0 and empty Base64
                                // description and extra fields; terminal records use type 2 and
                                // carry receipt data instead.
                                String strDescrizioneB64 = Base64.encodeToString("".getBytes(), Base64.DEFAULT);
                                String strTipoTrans = new Integer(0).toString();
                                String strCassa = Base64.encodeToString("".getBytes(), Base64.DEFAULT);

                                // For example, code C with price 10.00 and quantity 2 gives
                                // "C;10.00;2;" followed by the three trailing fields and "|".
                                mTipiPagamenti += tp.getSigla() + ";" + txtPrice.getText() + ";" + txtQta.getText() + ";" + strDescrizioneB64 + ";" + strTipoTrans + ";" + strCassa + "|";
                                break;

                            }
                        }

                    }
                }
            }

            if (mCallback != null) {
                // The host receives totale rather than the received sum, together with true and
                // the context values from the constructor.
                mCallback.onPaymentTypeChosenDialog(getID(), mTipiPagamenti, opt, totale, true, cameraContoHotel, mScontoAttivo, mCodiceCausale, mPerc, mValore);
                if (isResumed()) {
                    dismiss();
                }
            }
        }

    }

    /**
     * Renders text as a black-on-white QR bitmap, one pixel per matrix module. Any exception,
     * WriterException included, is caught and printed, so callers get null instead of an
     * exception.
     */
    public Bitmap encodeAsBitmap(String text, int width, int height) throws WriterException
    {
        try {

            MultiFormatWriter mw = new MultiFormatWriter();
            // square code: the requested width is used for both sides
            BitMatrix result = mw.encode(text, BarcodeFormat.QR_CODE, width, width, null);
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * On success the host gets the record string and true; on cancel it gets null for the string
     * and options, 0.0 for the total and false.
     */
    public interface OnPaymentTypeListener {
        public void onPaymentTypeChosenDialog(int ID, String tipiPagamenti, Bundle opt, Double totale,
                                              boolean chiudi, CamereContiHotel cameraContoHotel, boolean mScontoAttivo, int mCodiceCausale, double mPerc, double mValore);
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Static, so it holds no hidden outer reference; the fragment is passed in explicitly.
     * OperationType picks one of four server calls: doInBackground only stores results in fields,
     * and onPostExecute applies them to the fragment's list and views on the UI thread. The
     * fragment must still be attached throughout, since both phases call getActivity().
     */
    public static class SatispayOperationRequestAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * An empty string marks success; otherwise it holds the failure kind as a prefix, for
         * example "ko_receivetimeout ", followed by the response's error text, and onPostExecute
         * shows it in the wallet status line.
         */
        String mErrorMessage;
        private SatispayCreatePaymentResponse create_payment_response = null;
        private SatispayPayment get_payment_response = null;
        private List<SatispayPayment> get_payments_response = null;
        private List<SatispayPayment> update_payments_response = null;

        private String mPaymentId;
        private String mPaymentStatus;
        private String mPaymentRequestCodeIdentifier;
        private String OperationType = "";
        private CustomChoosePaymentTypesFragment CustomChoosePaymentTypesFragmentInstance = null;
        private ProgressDialog waitProgressDialog = null;
        /**
         * Only the create operation uses this amount; the other three are built with 0.
         */
        private double TotaleRichiestaPagamento = 0;

        private boolean mLogEnabled;
        private Logger mLogger;

        SatispayOperationRequestAsyncTask(String operationType,
                                          CustomChoosePaymentTypesFragment CustomChoosePaymentTypesFragmentInstance,
                                          double totaleRichiestaPagamento, boolean LogEnabled, Logger log) {
            super();
            this.OperationType = operationType;
            this.CustomChoosePaymentTypesFragmentInstance = CustomChoosePaymentTypesFragmentInstance;
            this.TotaleRichiestaPagamento = totaleRichiestaPagamento;
            this.mLogEnabled = LogEnabled;
            this.mLogger = log;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog needs the activity as its context; it is not cancelable, so the
            // user waits for the call to end.
            Context context = CustomChoosePaymentTypesFragmentInstance.getActivity();

            waitProgressDialog = new ProgressDialog(context);

            waitProgressDialog.setTitle(context.getText(R.string.chk_dialog_pagaconsatispay));
            DecimalFormat precision = new DecimalFormat("0.00");
            if (OperationType.equals("CreateNewPayment")) {
                waitProgressDialog.setMessage(String.format("%s: %s", context.getString(R.string.generazione_richiesta_di_pagamento_in_corso), GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + precision.format(TotaleRichiestaPagamento)));
            } else if (OperationType.equals("GetPayment")) {
                waitProgressDialog.setMessage(String.format("%s", context.getString(R.string.aggiornamento_pagamento_in_corso)));
            } else if (OperationType.equals("GetPayments")) {
                waitProgressDialog.setMessage(String.format("%s", context.getString(R.string.ricerca_pagamenti_in_corso)));
            } else if (OperationType.equals("UpdatePayments")) {
                waitProgressDialog.setMessage(String.format("%s", context.getString(R.string.aggiornamento_pagamenti_in_corso)));
            }
            waitProgressDialog.setIndeterminate(true);
            waitProgressDialog.setCancelable(false);

            // Clears the POS status line before the call starts.
            CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText("");
            waitProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // All four wallet operations go through the app server configured in the preferences,
            // with its connection and read timeouts; this task never contacts the payment provider
            // directly.
            HttpPostManager httppostmanager = new HttpPostManager(DevicePreferencies.ServerIP,
                    DevicePreferencies.JsonPort,
                    DevicePreferencies.ConnTimeoutPref,
                    DevicePreferencies.ReadTimeoutPref,
                    CustomChoosePaymentTypesFragmentInstance.getActivity());

            if (OperationType.equals("CreateNewPayment")) {
                SatispayCreatePaymentRequest satispayCreatePaymentRequest = new SatispayCreatePaymentRequest();
                satispayCreatePaymentRequest.setDevice(Device.GetDeviceInfo(CustomChoosePaymentTypesFragmentInstance.getActivity()));
                // The request carries device info and the amount; the response supplies the
                // payment id, the code identifier encoded into the QR image, and the initial
                // status.
                satispayCreatePaymentRequest.setPaymentAmount(TotaleRichiestaPagamento);

                RestResponse res = httppostmanager.SatispayCreatePayment(satispayCreatePaymentRequest);

                switch (res.getResult()) {
                    case ko_connectiontimeout:
                        mErrorMessage = "ko_connectiontimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay create payment failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;
                    case ko_receivetimeout:
                        mErrorMessage = "ko_receivetimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay create payment failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_executing_request:
                        // The ping runs on this background thread and separates an unreachable
                        // server ("ko_ping") from a request that reached it and failed
                        // ("ko_executing_request").
                        if (PingUtils.ping(DevicePreferencies.ServerIP)) {
                            mErrorMessage = "ko_executing_request " + res.getErrorMessage();
                        } else {
                            mErrorMessage = "ko_ping " + res.getErrorMessage();
                        }

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay create payment failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;
                    case ko_response:
                        mErrorMessage = "ko_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay create payment failed.. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_reading_response:
                        mErrorMessage = "ko_reading_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay create payment failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;

                    case ko_unsupported_encoding:
                        mErrorMessage = "ko_unsupported_encoding " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay create payment failed. Error=%s",
                                    mErrorMessage));
                        }
                        break;

                    case ok:
                        mErrorMessage = "";

                        Gson gson = new Gson();
                        SatispayCreatePaymentResponse createPaymentResponse = gson.fromJson(res.getBody().toString(),
                                new TypeToken<SatispayCreatePaymentResponse>() {
                                }.getType());

                        create_payment_response = createPaymentResponse;

                        // When Gson returns null the three values become empty strings; a non-null
                        // response with a null payment throws here instead.
                        if (createPaymentResponse != null) {
                            mPaymentId = create_payment_response.getPayment().getId();
                            mPaymentRequestCodeIdentifier = create_payment_response.getCodeIdentifier();
                            mPaymentStatus = create_payment_response.getPayment().getStatus();
                        } else {
                            mPaymentId = "";
                            mPaymentRequestCodeIdentifier = "";
                            mPaymentStatus = "";
                        }

                        break;
                }
            } else if (OperationType.equals("GetPayment")) {

                SatispayGetPaymentRequest satispayGetPaymentRequest = new SatispayGetPaymentRequest();
                satispayGetPaymentRequest.setDevice(Device.GetDeviceInfo(CustomChoosePaymentTypesFragmentInstance.getActivity()));

                // Refreshes entry 0; with an empty list the request goes out without an id set.
                SatispayPayment sp = CustomChoosePaymentTypesFragmentInstance.SatispayPayments.isEmpty() ? null : CustomChoosePaymentTypesFragmentInstance.SatispayPayments.get(0);
                if (sp != null) {
                    satispayGetPaymentRequest.setId(sp.getId());
                }

                RestResponse res = httppostmanager.SatispayGetPayment(satispayGetPaymentRequest);

                switch (res.getResult()) {
                    case ko_connectiontimeout:
                        mErrorMessage = "ko_connectiontimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payment failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;
                    case ko_receivetimeout:
                        mErrorMessage = "ko_receivetimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payment failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_executing_request:
                        if (PingUtils.ping(DevicePreferencies.ServerIP)) {
                            mErrorMessage = "ko_executing_request " + res.getErrorMessage();
                        } else {
                            mErrorMessage = "ko_ping " + res.getErrorMessage();
                        }

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payment failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;
                    case ko_response:
                        mErrorMessage = "ko_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payment failed.. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_reading_response:
                        mErrorMessage = "ko_reading_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payment failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;

                    case ko_unsupported_encoding:
                        mErrorMessage = "ko_unsupported_encoding " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payment failed. Error=%s",
                                    mErrorMessage));
                        }
                        break;

                    case ok:
                        mErrorMessage = "";

                        Gson gson = new Gson();
                        SatispayPayment getPaymentResponse = gson.fromJson(res.getBody().toString(),
                                new TypeToken<SatispayPayment>() {
                                }.getType());

                        get_payment_response = getPaymentResponse;
                        break;

                }

            } else if (OperationType.equals("GetPayments")) {
                SatispayGetPaymentsRequest satispayGetPaymentsRequest = new SatispayGetPaymentsRequest();
                satispayGetPaymentsRequest.setDevice(Device.GetDeviceInfo(CustomChoosePaymentTypesFragmentInstance.getActivity()));
                // With "show accepted" checked the status filter is sent empty; otherwise the
                // server is asked for PENDING payments.
                if (CustomChoosePaymentTypesFragmentInstance.chkSatispayShowAcceptedPayments.isChecked()) {
                    satispayGetPaymentsRequest.setStatus("");
                } else {
                    satispayGetPaymentsRequest.setStatus("PENDING");
                }

                RestResponse res = httppostmanager.SatispayGetPayments(satispayGetPaymentsRequest);
                switch (res.getResult()) {
                    case ko_connectiontimeout:
                        mErrorMessage = "ko_connectiontimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payments failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;
                    case ko_receivetimeout:
                        mErrorMessage = "ko_receivetimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payments failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_executing_request:
                        if (PingUtils.ping(DevicePreferencies.ServerIP)) {
                            mErrorMessage = "ko_executing_request " + res.getErrorMessage();
                        } else {
                            mErrorMessage = "ko_ping " + res.getErrorMessage();
                        }

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payments failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;
                    case ko_response:
                        mErrorMessage = "ko_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payments failed.. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_reading_response:
                        mErrorMessage = "ko_reading_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payments failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;

                    case ko_unsupported_encoding:
                        mErrorMessage = "ko_unsupported_encoding " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay get payments failed. Error=%s",
                                    mErrorMessage));
                        }
                        break;

                    case ok:
                        mErrorMessage = "";

                        Gson gson = new Gson();
                        // Gson builds an ArrayList for a Collection type, so the result can be
                        // held as a List.
                        List<SatispayPayment> getPaymentsResponse = gson.fromJson(res.getBody().toString(),
                                new TypeToken<Collection<SatispayPayment>>() {
                                }.getType());

                        get_payments_response = getPaymentsResponse;

                        break;
                }

            } else if (OperationType.equals("UpdatePayments")) {

                SatispayUpdatePaymentsRequest satispayUpdatePaymentsRequest = new SatispayUpdatePaymentsRequest();
                satispayUpdatePaymentsRequest.setDevice(Device.GetDeviceInfo(CustomChoosePaymentTypesFragmentInstance.getActivity()));
                // Collects the ids of entries that are selected and still PENDING; with none
                // selected an empty list is still sent with the ACCEPT action.
                List<String> ids = new ArrayList<>();
                for (SatispayPayment sp : CustomChoosePaymentTypesFragmentInstance.SatispayPayments) {
                    if (sp.isSelected_UI() && sp.getStatus().equals("PENDING")) {
                        ids.add(sp.getId());
                    }

                }

                satispayUpdatePaymentsRequest.setPaymentIds(ids);
                satispayUpdatePaymentsRequest.setAction("ACCEPT");

                RestResponse res = httppostmanager.SatispayUpdatePayments(satispayUpdatePaymentsRequest);
                switch (res.getResult()) {
                    case ko_connectiontimeout:
                        mErrorMessage = "ko_connectiontimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay update payments failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;
                    case ko_receivetimeout:
                        mErrorMessage = "ko_receivetimeout " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay update payments failed. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_executing_request:
                        if (PingUtils.ping(DevicePreferencies.ServerIP)) {
                            mErrorMessage = "ko_executing_request " + res.getErrorMessage();
                        } else {
                            mErrorMessage = "ko_ping " + res.getErrorMessage();
                        }
                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay update payments failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;
                    case ko_response:
                        mErrorMessage = "ko_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay update payments failed.. Error = %s",
                                    mErrorMessage));
                        }

                        break;

                    case ko_reading_response:
                        mErrorMessage = "ko_reading_response " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay update payments failed. Error = %s",
                                    mErrorMessage));
                        }
                        break;

                    case ko_unsupported_encoding:
                        mErrorMessage = "ko_unsupported_encoding " + res.getErrorMessage();

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Satispay upadte payments failed. Error=%s",
                                    mErrorMessage));
                        }
                        break;

                    case ok:
                        mErrorMessage = "";

                        Gson gson = new Gson();
                        List<SatispayPayment> updatePaymentsResponse = gson.fromJson(res.getBody().toString(),
                                new TypeToken<Collection<SatispayPayment>>() {
                                }.getType());

                        update_payments_response = updatePaymentsResponse;

                        break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            Context context = CustomChoosePaymentTypesFragmentInstance.getActivity();
            // Results are applied only on success; any error just sets the wallet status text.
            if (mErrorMessage.equals("")) {

                if (OperationType.equals("CreateNewPayment")) {

                    try {
                        // The QR image is 500 px wide. The new payment is added as a preselected
                        // entry, so once GetPayment reports it ACCEPTED the OK handler counts it.
                        // The view then switches to single-payment mode: GetPayment is shown and
                        // UpdatePayments hidden. Any failure here hides the QR image.
                        Bitmap qrcode = CustomChoosePaymentTypesFragmentInstance.encodeAsBitmap(mPaymentRequestCodeIdentifier, 500, 500);
                        CustomChoosePaymentTypesFragmentInstance.imgViewSatispayNewRequestQrCode.setImageBitmap(qrcode);
                        CustomChoosePaymentTypesFragmentInstance.imgViewSatispayNewRequestQrCode.setVisibility(View.VISIBLE);
                        SatispayPayment sp = new SatispayPayment();
                        sp.setSelected_UI(true);
                        sp.setId(mPaymentId);
                        sp.setSender_Name("Shop");
                        sp.setInsert_Date(create_payment_response.getPayment().getInsert_Date());
                        sp.setExpire_Date(create_payment_response.getPayment().getExpire_Date());
                        sp.setAmount(create_payment_response.getPayment().getAmount());
                        sp.setStatus(create_payment_response.getPayment().getStatus());
                        CustomChoosePaymentTypesFragmentInstance.SatispayPayments.add(sp);
                        CustomChoosePaymentTypesFragmentInstance.adapterListViewSatispayPayments.notifyDataSetChanged();
                        CustomChoosePaymentTypesFragmentInstance.btnSatispayGetPayment.setVisibility(View.VISIBLE);
                        CustomChoosePaymentTypesFragmentInstance.listViewSatispayPayments.setVisibility(View.VISIBLE);
                        CustomChoosePaymentTypesFragmentInstance.canShowbtnSatispayGetPayment = true;
                        CustomChoosePaymentTypesFragmentInstance.btnSatispayUpdatePayments.setVisibility(View.GONE);
                        CustomChoosePaymentTypesFragmentInstance.canShowbtnSatispayUpdatePayments = false;
                    } catch (Exception e) {
                        CustomChoosePaymentTypesFragmentInstance.imgViewSatispayNewRequestQrCode.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else if (OperationType.equals("GetPayment")) {

                    // Only the status of entry 0 changes; the amount and the other fields stay as
                    // stored at creation.
                    if (!CustomChoosePaymentTypesFragmentInstance.SatispayPayments.isEmpty()) {
                        SatispayPayment sp = CustomChoosePaymentTypesFragmentInstance.SatispayPayments.get(0);
                        if (get_payment_response != null) {
                            sp.setStatus(get_payment_response.getStatus());
                            CustomChoosePaymentTypesFragmentInstance.adapterListViewSatispayPayments.notifyDataSetChanged();
                        }
                    }
                } else if (OperationType.equals("GetPayments")) {
                    if (get_payments_response != null) {

                        for (SatispayPayment sp : get_payments_response) {

                            // Keeps PENDING and ACCEPTED payments and drops entries without a
                            // sender name, a null name counting as empty, so copies with no sender
                            // never reach the list.
                            if (sp.getStatus().equals("PENDING") || sp.getStatus().equals("ACCEPTED")) {
                                SatispayPayment sp2 = new SatispayPayment();
                                sp2.setId(sp.getId());
                                if (sp.getSender_Name() != null) {
                                    sp2.setSender_Name(sp.getSender_Name());
                                } else {
                                    sp2.setSender_Name("");
                                }

                                sp2.setInsert_Date(sp.getInsert_Date());
                                sp2.setExpire_Date(sp.getExpire_Date());
                                sp2.setAmount(sp.getAmount());
                                sp2.setStatus(sp.getStatus());
                                if (!sp2.getSender_Name().isEmpty()) {
                                    CustomChoosePaymentTypesFragmentInstance.SatispayPayments.add(sp2);
                                }

                            }

                        }

                        CustomChoosePaymentTypesFragmentInstance.adapterListViewSatispayPayments.notifyDataSetChanged();
                        // Switches to list mode: UpdatePayments is shown, and the QR image and
                        // GetPayment are hidden; the flags record this for the checkbox listener.
                        CustomChoosePaymentTypesFragmentInstance.btnSatispayUpdatePayments.setVisibility(View.VISIBLE);
                        CustomChoosePaymentTypesFragmentInstance.listViewSatispayPayments.setVisibility(View.VISIBLE);
                        CustomChoosePaymentTypesFragmentInstance.canShowbtnSatispayUpdatePayments = true;
                        CustomChoosePaymentTypesFragmentInstance.imgViewSatispayNewRequestQrCode.setVisibility(View.GONE);
                        CustomChoosePaymentTypesFragmentInstance.btnSatispayGetPayment.setVisibility(View.GONE);
                        CustomChoosePaymentTypesFragmentInstance.canShowbtnSatispayGetPayment = false;
                    }
                } else if (OperationType.equals("UpdatePayments")) {
                    if (update_payments_response != null) {

                        // Merges by id: every list entry whose id matches a returned payment takes
                        // its sender name (null becomes empty), amount and status, so an entry
                        // accepted here can then be counted by OK.
                        for (SatispayPayment sp2 : update_payments_response) {

                            for (SatispayPayment sp3 : CustomChoosePaymentTypesFragmentInstance.SatispayPayments) {
                                if (sp3.getId().equals(sp2.getId())) {
                                    if (sp2.getSender_Name() != null) {
                                        sp3.setSender_Name(sp2.getSender_Name());
                                    } else {
                                        sp3.setSender_Name("");
                                    }
                                    sp3.setAmount(sp2.getAmount());
                                    sp3.setStatus(sp2.getStatus());
                                    CustomChoosePaymentTypesFragmentInstance.adapterListViewSatispayPayments.notifyDataSetChanged();
                                }
                            }


                        }
                    }

                }
            } else {
                CustomChoosePaymentTypesFragmentInstance.textViewSatispayMessageStatus.setText(mErrorMessage);
            }

        }
    }

    /**
     * Runs one card payment on the POS service. The OK handler must set the base URL, the request,
     * the payment mode and the light flag before execute(), since doInBackground reads them to
     * build the call. On success it appends a terminal record and closes the dialog through
     * CloseDialogWithPayments; on failure it re-enables OK and shows a message.
     */
    public static class ECR17PaymentAsyncTask extends AsyncTask<Void, Void, Void> {
        String mErrorMessage;
        /**
         * Connection and read timeouts handed to the POS service manager when doInBackground
         * builds it; their unit is defined by that manager.
         */
        private int BuffettiPayServiceConnTimeout = 3;
        private int BuffettiPayServiceTimeout = 120;
        private String BuffettiPayServiceBaseUrl;
        private ECR17BuffettiPayServiceRequest req;
        private boolean isPaymentLight = false;
        private String PaymentMode = "";
        private RestResponse response = null;
        private ProgressDialog waitProgressDialog = null;
        private CustomChoosePaymentTypesFragment CustomChoosePaymentTypesFragmentInstance = null;
        /**
         * The sum received before the terminal payment; the terminal amount is added to it only
         * after a successful or confirmed payment.
         */
        private double dblTotale = 0;
        private String mTipiPagamenti;
        private double TotaleScambioImporto = 0;
        private boolean mLogEnabled;
        private Logger mLogger;

        ECR17PaymentAsyncTask(CustomChoosePaymentTypesFragment CustomChoosePaymentTypesFragmentInstance,
                              double dblTotale, double TotaleScambioImporto, String mTipiPagamenti,
                              boolean LogEnabled, Logger log) {
            super();
            this.CustomChoosePaymentTypesFragmentInstance = CustomChoosePaymentTypesFragmentInstance;
            this.dblTotale = dblTotale;
            this.mTipiPagamenti = mTipiPagamenti;
            this.TotaleScambioImporto = TotaleScambioImporto;
            this.mLogEnabled = LogEnabled;
            this.mLogger = log;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BuffettiPayServicePostManager BuffettiPayServicePostManagerInstance = new BuffettiPayServicePostManager(
                    BuffettiPayServiceBaseUrl, BuffettiPayServiceConnTimeout, BuffettiPayServiceTimeout);

            // The light flag comes from the device config and chooses between the two POS service
            // calls; the amount is the validated terminal amount.
            if (isPaymentLight) {
                response = BuffettiPayServicePostManagerInstance.PaymentLight(req,
                        TotaleScambioImporto);

            } else {
                response = BuffettiPayServicePostManagerInstance.Payment(req,
                        TotaleScambioImporto);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = CustomChoosePaymentTypesFragmentInstance.getActivity();

            waitProgressDialog = new ProgressDialog(context);

            waitProgressDialog.setTitle(context
                    .getText(R.string.msg_buffettipayservice_ecr17_payment_message_title));
            DecimalFormat precision = new DecimalFormat("0.00");

            waitProgressDialog.setMessage(String.format("%s: %s",
                    context.getText(R.string.msg_buffettipayservice_ecr17_payment_message_progress_operation),
                    GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " "
                            + precision.format(TotaleScambioImporto)));
            waitProgressDialog.setIndeterminate(true);
            waitProgressDialog.setCancelable(false);

            // Clears the previous status message so a stale error is not shown during the new
            // attempt.
            CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText("");
            waitProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // A null response leaves the dialog as it is with OK still disabled, because no branch
            // below runs.
            if (response != null) {
                Context context = CustomChoosePaymentTypesFragmentInstance.getActivity();

                switch (response.getResult()) {
                    // Connection-level failures share one handling: a toast, OK re-enabled and a
                    // status message. A socket exception also reaches the confirmation dialog
                    // after the switch.
                    case ko_connectiontimeout:
                    case ko_socketexception:
                    case ko_executing_request:
                        mErrorMessage = "2131755340 " + response.getErrorMessage();

                        Toast.makeText(
                                context,
                                context.getText(R.string.msg_buffettipayservice_ecr17_payment_connectionfailed_timeout),
                                Toast.LENGTH_SHORT).show();

                        CustomChoosePaymentTypesFragmentInstance.btnOK.setEnabled(true);

                        CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText(R.string.msg_buffettipayservice_ecr17_payment_connectionfailed_timeout);

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Timeout to BuffettiPayService (Url: %s) - Payment/PaymentLight request. Error=%s",
                                    BuffettiPayServiceBaseUrl,
                                    mErrorMessage));
                        }
                        break;
                    // A read timeout shows the raw prefixed error text instead of a string
                    // resource.
                    case ko_receivetimeout:
                        mErrorMessage = "ko_receivetimeout " + response.getErrorMessage();

                        Toast.makeText(
                                context,
                                mErrorMessage,
                                Toast.LENGTH_SHORT).show();

                        CustomChoosePaymentTypesFragmentInstance.btnOK.setEnabled(true);

                        CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText(mErrorMessage);

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Read timeout from BuffettiPayService (Url: %s) - Payment/PaymentLight request. Error=%s",
                                    BuffettiPayServiceBaseUrl,
                                    mErrorMessage));
                        }
                        break;
                    case ko_response:
                        mErrorMessage = "ko_response " + response.getErrorMessage();

                        Toast.makeText(
                                context,
                                context.getText(R.string.msg_buffettipayservice_ecr17_payment_communicationerror),
                                Toast.LENGTH_SHORT).show();

                        CustomChoosePaymentTypesFragmentInstance.btnOK.setEnabled(true);

                        CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText(R.string.msg_buffettipayservice_ecr17_payment_communicationerror);

                        if (mLogEnabled) {
                            mLogger.debug(String.format("Called failed to BuffettiPayService (Url: %s) - Payment/PaymentLight request. Error=%s",
                                    BuffettiPayServiceBaseUrl,
                                    mErrorMessage));
                        }
                        break;
                    case ok:
                        Gson gson = new Gson();
                        ECR17BuffettiPayServiceResponse res = gson.fromJson(response.getBody().toString(),
                                ECR17BuffettiPayServiceResponse.class);

                        if (res.isPaymentTransactionSuccess()) {
                            dblTotale += TotaleScambioImporto;

                            // The payment code starts as the config default. Card type "1"
                            // switches to the BAN code and "2" to the CC code when those are
                            // non-blank, and a matching acquirer id overrides both because it is
                            // applied last. For example, a default D with card type "2", CC code C
                            // and an acquirer entry giving A yields A.
                            if (res.getCardType().equals("1")) {
                                if (!CustomChoosePaymentTypesFragmentInstance.pc.getPaymentModeBAN().trim().equals("")) {
                                    PaymentMode = CustomChoosePaymentTypesFragmentInstance.pc.getPaymentModeBAN();
                                }
                            } else if (res.getCardType().equals("2")) {
                                if (!CustomChoosePaymentTypesFragmentInstance.pc.getPaymentModeCC().trim().equals("")) {
                                    PaymentMode = CustomChoosePaymentTypesFragmentInstance.pc.getPaymentModeCC();
                                }
                            }

                            if (!res.getAcquirerId().trim().equals("")) {
                                for (PosConfig.PaymentByAcquirerId pa : CustomChoosePaymentTypesFragmentInstance.pc.getPaymentsByAcquirerId()) {
                                    if (pa.getAcquirerId().equals(res.getAcquirerId())) {
                                        PaymentMode = pa.getPaymentMode();
                                        break;
                                    }
                                }
                            }

                            // The terminal record is "mode;amount;1;base64(STAN/AUT
                            // text);2;base64(receipt XML)|", for example starting "A;25.0;1;". It
                            // is appended after the wallet records and before the row records that
                            // CloseDialogWithPayments adds.
                            String strTransactionInfo = String.format("STAN: %s - AUT %s",
                                    res.getStan(),
                                    res.getAuthorizationCode());
                            String strTransactionInfoB64 = Base64.encodeToString(strTransactionInfo.getBytes(), Base64.DEFAULT);

                            String strTipoTrans = new Integer(2).toString();
                            String strTransactionResultTicketXmlB64 = Base64.encodeToString(res.getResultTicketXml().getBytes(), Base64.DEFAULT);

                            mTipiPagamenti += PaymentMode + ";" + new Double(TotaleScambioImporto).toString() + ";1;" + strTransactionInfoB64 + ";" + strTipoTrans + ";" + strTransactionResultTicketXmlB64 + "|";

                            CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText("");
                            // The OK handler already required received plus terminal amount to
                            // reach totale, so on this path CloseDialogWithPayments normally
                            // closes the dialog.
                            CustomChoosePaymentTypesFragmentInstance.CloseDialogWithPayments(dblTotale, mTipiPagamenti);

                        } else {
                            // The service's failure description is shown when present, otherwise a
                            // generic failure message; OK is re-enabled for another attempt.
                            String msgErrore = res.getKoDescription();
                            if (msgErrore == null) {
                                msgErrore = context.getString(R.string.msg_buffettipayservice_ecr17_payment_message_operationfailed);
                            }
                            Toast.makeText(
                                    context,
                                    msgErrore,
                                    Toast.LENGTH_SHORT).show();

                            CustomChoosePaymentTypesFragmentInstance.btnOK.setEnabled(true);

                            CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText(msgErrore);
                        }

                        break;
                }

                // After a socket exception the outcome of the payment is unknown, so the user is
                // asked to confirm it. Yes counts the payment as made; No does nothing, leaving OK
                // enabled from the failure branch above.
                if (response.getResult().equals(RestResponse.ResultEnum.ko_socketexception)) {
                    final Activity activity = CustomChoosePaymentTypesFragmentInstance.getActivity();

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(activity);


                    builder.setTitle(activity.getString(R.string.lbl_attenzione));
                    builder.setCancelable(false);

                    builder.setMessage(activity.getString(R.string.msg_pospayment_toverify_billtoclose));

                    builder.setPositiveButton(activity.getString(android.R.string.yes), null);
                    builder.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });

                    final AlertDialog alert = builder.create();
                    // The positive button's listener is replaced once the dialog is shown, so the
                    // dialog no longer dismisses itself and alert.dismiss() is called explicitly
                    // before the payment is recorded.
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();

                                    dblTotale += TotaleScambioImporto;

                                    // Without a service response there is no transaction data, so
                                    // the record keeps empty description, type and extra fields,
                                    // for example "D;25.0;1;;;|", using the mode set by the OK
                                    // handler.
                                    mTipiPagamenti += PaymentMode + ";" + new Double(TotaleScambioImporto).toString() + ";1;;;|";

                                    CustomChoosePaymentTypesFragmentInstance.textViewScambioImportoPosMessageStatus.setText("");
                                    CustomChoosePaymentTypesFragmentInstance.CloseDialogWithPayments(dblTotale, mTipiPagamenti);
                                }
                            });
                        }
                    });
                    alert.show();
                }
            }
        }

        public String getBuffettiPayServiceBaseUrl() {
            return BuffettiPayServiceBaseUrl;
        }

        public void setBuffettiPayServiceBaseUrl(String buffettiPayServiceBaseUrl) {
            BuffettiPayServiceBaseUrl = buffettiPayServiceBaseUrl;
        }

        public int getBuffettiPayServiceTimeout() {
            return BuffettiPayServiceTimeout;
        }

        /**
         * Read only when doInBackground builds the service manager, so a change after execute()
         * has no effect.
         */
        public void setBuffettiPayServiceTimeout(int buffettiPayServiceTimeout) {
            BuffettiPayServiceTimeout = buffettiPayServiceTimeout;
        }

        public ECR17BuffettiPayServiceRequest getReq() {
            return req;
        }

        public void setReq(ECR17BuffettiPayServiceRequest req) {
            this.req = req;
        }

        public boolean isPaymentLight() {
            return isPaymentLight;
        }

        public void setPaymentLight(boolean paymentLight) {
            isPaymentLight = paymentLight;
        }

        public int getBuffettiPayServiceConnTimeout() {
            return BuffettiPayServiceConnTimeout;
        }

        public void setBuffettiPayServiceConnTimeout(int connTimeout) {
            BuffettiPayServiceConnTimeout = connTimeout;
        }

        public String getPaymentMode() {
            return PaymentMode;
        }

        /**
         * Sets the default code for the terminal record; a successful response may still replace
         * it by card type or acquirer id.
         */
        public void setPaymentMode(String paymentMode) {
            PaymentMode = paymentMode;
        }
    }
}
