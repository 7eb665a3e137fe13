/*
 * Lets a waiter split a table's order into separate bills and send each bill to the order server.
 * The intent extras supply the table, waiter, dining room, room link and order lines. onCreate
 * loads the fiscal documents and payment types this waiter may use, and the insert and remove
 * buttons move quantities between the left list (mCurrentOrderItems) and the right list
 * (mOrderContoSep). A send runs VerificaSottoConti to pick the separate-bill number, then
 * sendContoSeparato builds an Order and starts SendOrderContoSeparatoAsyncTask. Dialog callbacks
 * chain the remaining steps (room, fiscal document, optional confirmation, server total, payment),
 * and static fields carry the bill list, bill number and last server total that the static task
 * classes read directly.
 */
package it.syriza.android.baccodroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.OrderContiSeparatiItemDiSceltaBaseAdapter;
import it.syriza.android.baccodroid.adapter.OrderContiSeparatitemBaseAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.CamereHotel;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.PaymentType;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomOKAlertDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetTotaleContoRequest;
import it.syriza.android.baccodroid.post.GetTotaleContoResponse;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.SendOrderResponse;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Receives the results of the room, fiscal document, payment and yes/no dialogs through the
 * listener interfaces below. Each callback decides the next step: another dialog, a total request
 * to the server, or a send through sendContoSeparato.
 */
public class ActivityContiSeparati extends AppCompatActivity
        implements CustomChooseFiscalDocumentDialogFragment.OnChooseFiscalDocumentListener, CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener, ActionBar.OnNavigationListener, CustomChooseCameraContoTypesFragment.OnCameraContoTypeListener, CustomChoosePaymentTypesFragment.OnPaymentTypeListener {
    /**
     * Request code given to the confirmation dialog opened in onFiscalDocumentChosenDialog.
     * OnYesNoCancelAlertDialog_YesClick acts only when it receives this value.
     */
    public static final int ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT = 4;
    /**
     * Created in onCreate only when DevicePreferencies.IsLogEnabled is set, otherwise it stays
     * null. The send task receives it together with that same flag and calls it only when the flag
     * is true.
     */
    Logger logger;
    String currentTableNumber;
    int currentWaiterCode;
    /**
     * Read from the "room_linkId" extra. A value above 0, together with the
     * hotel-server-with-preview setting, hides the room button in onCreate and marks every sent
     * order as hotel-chargeable.
     */
    int currentRoomLinkId;
    int codeDiningRoom;
    SendOrderContoSeparatoAsyncTask sendOrderContoSeparatoAsyncTask;
    GetTotaleContoAsyncTask getTotaleContoAsyncTask;
    GetCamereHotelAsyncTask getCamereHotelAsyncTask;
    /**
     * Result code 14, returned by the exit button while some quantity is still unbilled. The
     * result intent carries the table number and the dining room code, the latter as a string.
     */
    public static int response_RIAPRITAVOLO = 14;
    /**
     * Left list of order lines that can still be billed. It holds only extras with Code greater
     * than 0, and a line's quantity drops as units move to the right list.
     */
    private List<OrderItem> mCurrentOrderItems = new ArrayList<>();
    /**
     * Adapter for the right list (mOrderContoSep), the lines of the bill being prepared.
     */
    private OrderContiSeparatitemBaseAdapter mOrderDispatchingContiSepItemBaseAdapter;
    /**
     * Adapter for the left list (mCurrentOrderItems). The spinner and both move buttons call
     * notifyDataSetChanged on it after they change item flags or quantities.
     */
    private OrderContiSeparatiItemDiSceltaBaseAdapter mOrderDispatchingContiSepItemDiSceltaBaseAdapter;
    private TextView txtTotale;
    /**
     * When ticked, insert and remove move a line's whole quantity instead of one unit. Selecting a
     * sub-bill in the spinner ticks it automatically.
     */
    private CheckBox chkTutto;
    /**
     * Set to true by sendContoSeparato whenever the fiscal document type is "E".
     */
    private boolean PreBillRequestedAtLeastOnce = false;
    /**
     * Static so the static GetTotaleContoAsyncTask can write it. Each run resets it to 0 and
     * stores the server total only on a parsed ok response. The room chooser receives it as the
     * amount.
     */
    static double mTotaleRichiestoAlServer;
    /**
     * Static bill number chosen by VerificaSottoConti before every send. The send task's
     * ConfirmSendContoSeparato and the total request both read it afterwards.
     */
    static int idxContoSeparato;
    /**
     * Next free separate-bill number. onCreate sets it to one above the highest ContoSepID among
     * the incoming lines, and a send with emission increments it whenever VerificaSottoConti hands
     * it out.
     */
    int idxContoSeparatoMaxPerChiamataAlServer = 0;
    /**
     * Position last chosen in the spinner. Position 0 is the deselect entry.
     */
    int idxSottoContoSelezionato = 0;
    private Spinner mSpinnerPrep_sottoconto;
    /**
     * Spinner entries. Index 0 is a text label, index 1 is always "0", and each further entry is a
     * distinct ContoSepID taken from the incoming lines, stored as a string.
     */
    ArrayList<String> arrSottoConti = new ArrayList<String>();
    private ListView mOrderListView;
    private ListView mContoSepListView;
    /**
     * Static so the static send task can clear it and update its lines. onCreate replaces it with
     * a new empty list every time.
     */
    private static List<OrderItem> mOrderContoSep;
    /**
     * Static order ID. A new random value is generated at the start of every send task run and in
     * onPaymentTypeChosenDialog.
     */
    static UUID UUID_spedizione;
    /**
     * Fiscal Documents
     */
    private static List<FiscalDocument> fiscalDocumentList;
    /**
     * The static task classes show and dismiss it through their activity reference. It is
     * recreated in each onCreate.
     */
    private ProgressDialog waitProgressDialog;
    /**
     * Payment types
     */
    private List<TipiPagamenti> paymentiList;
    /**
     * Set once a payment has been chosen, so that onResume dismisses a payment chooser that is
     * still attached.
     */
    private boolean canDismissCustomChoosePaymentTypesFragment = false;


    /**
     * Posts one separate-bill order in the background and reduces the outcome to mSendOrderOK plus
     * an error text. On the UI thread it either completes the step through
     * ConfirmSendContoSeparato or offers a retry.
     */
    public static class SendOrderContoSeparatoAsyncTask extends AsyncTask<Void, Void, Void> {
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        Order mOrder;
        int mMaxNumVoce;
        boolean mLogEnabled;
        /**
         * Becomes true only when the transport result is ok and the server's result code is 1.
         */
        boolean mSendOrderOK = false;
        /**
         * Receives sendContoSeparato's bincrementaMaxServerIdxContoSeparato. When true, success
         * clears the bill and may close the activity; when false, success copies the server IDs
         * onto the lines and opens the fiscal document chooser.
         */
        boolean mEmissione;
        CamereContiHotel mCameraContoHotel;
        boolean mcontoSeparato = true;
        /**
         * Order lines returned by the server. They are copied onto mOrderContoSep by index when a
         * send without emission succeeds.
         */
        List<OrderItem> mOrderResponse;
        Logger mLogger;
        String mErrorMessage = "";
        ActivityContiSeparati activity = null;

        SendOrderContoSeparatoAsyncTask(ActivityContiSeparati activity, String tServerIP, int tJsonPort, int tConnTimeoutPref, int tReadTimeoutPref, Order order, boolean logenabled, Logger logger, boolean emissione, CamereContiHotel CameraContoHotel) {
            this.activity = activity;
            mServerIP = tServerIP;
            mJsonPort = tJsonPort;
            mConnTimeoutPref = tConnTimeoutPref;
            mReadTimeoutPref = tReadTimeoutPref;
            mOrder = order;
            mLogEnabled = logenabled;
            mLogger = logger;
            mEmissione = emissione;
            mCameraContoHotel = CameraContoHotel;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int resultCode;
            int numVoce = 0;
            if (mLogEnabled)
                mLogger.debug(String.format("Sending order ContoSeparato for table %s in progress...", mOrder.getTableNumber()));
            // Every run gets a new random ID, retries included, and the ID is stored in the static
            // field before it is set on the order.
            UUID_spedizione = UUID.randomUUID();
            mOrder.setOrdineID(UUID_spedizione.toString());
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
            RestResponse p = httpPostManager.PostTableSepBill(mOrder);
            switch (p.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + p.getErrorMessage();
                    if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + p.getErrorMessage();
                    if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_executing_request:
                    if (PingUtils.ping(mServerIP)) { // OK il device è raggiungibile, BMS non è attivo o non risponde...
                        mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + p.getErrorMessage();
                    } else { // KO il device non è raggiungibile
                        mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + p.getErrorMessage();
                    }
                    if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + p.getErrorMessage();
                    if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_response:
                    mErrorMessage = "ko_response " + p.getErrorMessage();
                    if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + p.getErrorMessage();
                    if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ok:
                    // The body is parsed with toString. An empty body makes Gson return null, and
                    // that case is reported as an unexpected response instead of reaching
                    // getResult.
                    SendOrderResponse resp = new Gson().fromJson(p.getBody().toString(), SendOrderResponse.class);
                    if (resp == null) {
                        mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
                        break;
                    }
                    resultCode = resp.getResult();
                    // Taken before the code is checked, so it holds the server's lines even when
                    // the result is a failure code.
                    mOrderResponse = resp.getOrderItems();
                    // Codes 2 to 10, 12 and 13 each have their own message. Code 11 and any other
                    // unlisted value fall into the default branch.
                    switch (resultCode) {
                        case 1:
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s done. MaxNumVoce=%d", mOrder.getTableNumber(), resp.getMaxNumVoce()));
                            mSendOrderOK = true;
                            numVoce = resp.getMaxNumVoce();
                            mMaxNumVoce = numVoce;
                            break;
                        case 2:
                            mErrorMessage = activity.getString(R.string.msg_invalid_xml);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 3:
                            mErrorMessage = activity.getString(R.string.msg_authentication_failed);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 4:
                            mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 5:
                            mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 6:
                            mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 7:
                            mErrorMessage = activity.getString(R.string.msg_lock_table_failed);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 8:
                            mErrorMessage = activity.getString(R.string.msg_incomplete_data);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 9:
                            mErrorMessage = activity.getString(R.string.msg_table_not_in_lock_state);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 10:
                            mErrorMessage = activity.getString(R.string.msg_table_already_lock_by_other_device);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 12:
                            mErrorMessage = activity.getString(R.string.msg_err_weight_item_without_weight_set);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 13:
                            mErrorMessage = activity.getString(R.string.msg_err_item_without_price_set);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        default:
                            mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
                            if (mLogEnabled)
                                mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            // A task built without an activity only logs and returns, leaving the progress dialog
            // hidden.
            if (activity == null) {
                Log.w("BaccoDroid", "SendOrderContoSeparatoAsyncTask onPreExecute() skipped -- no activity");
                return;
            }

            if (activity.waitProgressDialog != null) {
                // Retitles the activity's shared progress dialog. The other two tasks show the
                // same dialog without setting a title, so they keep whatever title a send set
                // last.
                activity.waitProgressDialog.setTitle(activity.getString(R.string.msg_invio_contoseparato_incorso));
                activity.waitProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            if (activity != null && activity.waitProgressDialog != null)
                activity.waitProgressDialog.dismiss();
            if (activity == null) {
                Log.w("BaccoDroid", "SendOrderContoSeparatoAsyncTask onPostExecute() skipped -- no activity");
                return;
            }
            if (mSendOrderOK) {
                ConfirmSendContoSeparato();
            } else {
                // Failure opens a dialog that cannot be cancelled. Yes starts a new task with the
                // same order and settings, and the send then runs again under a new ID. No shows
                // the collected error text, so that text appears only after a retry has been
                // declined.
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(activity.getString(R.string.lbl_attenzione));
                adb.setMessage(activity.getString(R.string.msg_sendsepbill_warning_failed_retry));
                adb.setCancelable(false);
                adb.setPositiveButton(activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SendOrderContoSeparatoAsyncTask a = new SendOrderContoSeparatoAsyncTask(activity, mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, mOrder, mLogEnabled, mLogger, mEmissione, mCameraContoHotel);
                        a.execute();

                    }
                });

                adb.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CustomOKAlertDialogFragment.newInstance("BaccoDroid", mErrorMessage).show(activity.getSupportFragmentManager(), "dialog");
                    }
                });
                AlertDialog adbs = adb.create();
                adbs.show();
            }
        }

        /**
         * Completes a successful send on the UI thread along one of two paths, chosen by
         * mEmissione.
         */
        private void ConfirmSendContoSeparato() {

            if (mEmissione) {
                // On the emission path the bill list is emptied, the list view is rebound and the
                // total label is reset to zero.
                mOrderContoSep.clear();
                activity.mOrderDispatchingContiSepItemBaseAdapter.notifyDataSetChanged();
                activity.mContoSepListView.setAdapter(activity.mOrderDispatchingContiSepItemBaseAdapter);

                // Aggiorno info grid
                Double totaleConto = 0D;
                // totaleConto is always 0 at this point, so the label always reads the total text,
                // the currency symbol and "0.00".
                DecimalFormat dc = new DecimalFormat("0.00");
                String str = activity.getString(R.string.msg_total) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + dc.format(totaleConto);
                activity.txtTotale.setText(str);

                // The bill list is already empty here, so completion depends only on the left
                // list. When no left line has a quantity above 0, the activity returns
                // RESULT_CANCELED with CustomAction "UNLOCK_TABLE" and closes.
                if (activity.getEmissioneContiCompletata()) {
                    Intent intent = new Intent();
                    intent.putExtra("CustomAction", "UNLOCK_TABLE");
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                }
            } else {
                // Without emission, each bill line takes the LockID and ContoSepID of the response
                // line at the same index, so the server's list is read in the order the lines were
                // sent.
                if (mOrderResponse != null) {
                    for (int i = 0; i <= mOrderContoSep.size() - 1; i++) {
                        mOrderContoSep.get(i).setLockID(mOrderResponse.get(i).getLockID());
                        mOrderContoSep.get(i).setContoSepID(mOrderResponse.get(i).getContoSepID());
                    }
                }
                // Show fiscal documents
                new CustomChooseFiscalDocumentDialogFragment(activity.getBaseContext().getString(R.string.msg_choose_fiscal_document_title), fiscalDocumentList, mCameraContoHotel, false, 0, 0.0, 0.0, idxContoSeparato, activity.currentRoomLinkId).show(activity.getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
            }
        }

    }

    /**
     * Loads checked-in hotel rooms from the hotel server URL in the profile. The server IP and
     * port fields are not used for this request. Parsing errors are only logged, and the room
     * chooser still opens with whatever was read, possibly nothing.
     */
    public static class GetCamereHotelAsyncTask extends AsyncTask<Void, Void, Void> {
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        String mErrorMessage = "";
        ActivityContiSeparati activity = null;
        List<CamereHotel> lstCamere = new ArrayList<CamereHotel>();

        GetCamereHotelAsyncTask(ActivityContiSeparati activity, String tServerIP, int tJsonPort, int tConnTimeoutPref, int tReadTimeoutPref) {
            this.activity = activity;
            mServerIP = tServerIP;
            mJsonPort = tJsonPort;
            mConnTimeoutPref = tConnTimeoutPref;
            mReadTimeoutPref = tReadTimeoutPref;
        }

        @Override
        protected Void doInBackground(Void... params) {

            DefaultHttpClient httpclient = new DefaultHttpClient();
            // The preferences are given in seconds and multiplied to milliseconds, so a preference
            // of 10 becomes a 10000 ms connect timeout and a 10000 ms read timeout.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), mConnTimeoutPref * 1000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), mReadTimeoutPref * 1000);
            try {
                HttpGet httpGet = new HttpGet(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin");
                HttpResponse response = httpclient.execute(httpGet); // Execute It
                HttpEntity entity = response.getEntity();
                // Reads the body as UTF-8 and appends the lines with no separators, which does not
                // affect how the XML parses.
                BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                StringBuffer sbtest = new StringBuffer("");
                String line = "";
                while ((line = br.readLine()) != null) {
                    sbtest.append(line);
                }
                br.close();
                // An empty body skips parsing and leaves both lstCamere and mErrorMessage empty,
                // so onPostExecute opens the room chooser with an empty list.
                if (sbtest.length() > 0) {
                    try {

                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Block DTDs and entity expansion in the server response
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // Feature not supported by this parser
                        }
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(sbtest.toString()));
                        Document doc = builder.parse(is);
                        // Every CAMERE element is visited and every CAMERA element inside it at
                        // any depth. Only the NumeroCamera attribute is read, and a missing
                        // attribute gives an empty string.
                        NodeList nodes = doc.getElementsByTagName("CAMERE");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);
                            int nChildren = element.getElementsByTagName("CAMERA").getLength();
                            for (int j = 0; j < nChildren; j++) {
                                Element elChild = (Element) element.getElementsByTagName("CAMERA").item(j);
                                CamereHotel stu = new CamereHotel();
                                stu.setCamere(elChild.getAttribute("NumeroCamera").toString());
                                lstCamere.add(stu);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("BaccoDroid", "Caricamento camere: spacchettamento errore: " + e.getMessage());
                    }


                }
            } catch (Exception e) {
                Log.d("BaccoDroid", "Caricamento camere: " + GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin" + " errore: " + e.getMessage());
                // Only connection and read errors reach this handler. Its message makes
                // onPostExecute show an alert instead of the room chooser.
                mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + e.getMessage();
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, releasing the client's connections in both
                // cases.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            // Unlike the other two tasks, this one reads activity without a null check.
            if (activity.waitProgressDialog != null)
                activity.waitProgressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            // The room chooser opens even when the list is empty, unless the hotel server could not be reached.
            if (mErrorMessage.length() > 0) {
                // The error path dismisses the dialog here. The success path dismisses it inside
                // hideWaitProgressDialogCaricamentoCamereHotel.
                activity.waitProgressDialog.dismiss();
                CustomOKAlertDialogFragment.newInstance("BaccoDroid", mErrorMessage).show(activity.getSupportFragmentManager(), "dialog");
            } else
                activity.hideWaitProgressDialogCaricamentoCamereHotel(lstCamere);
        }
    }

    /**
     * Asks the server for the total of one separate bill, with the current discount settings, and
     * always hands the result to the payment chooser through hideWaitProgressDialogTotaleConto.
     */
    public static class GetTotaleContoAsyncTask extends AsyncTask<Void, Void, Void> {
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        String mErrorMessage = "";
        ActivityContiSeparati activity;
        String mTableNumber;
        int mContoSepID;
        int mIdAssociazioneCamera;
        GetTotaleContoResponse totaleContoResponse;
        Double mTotaleConto;
        boolean mConsideraScontoPrecedente;
        /**
         * Carries fiscalDocumentCode and fiscalDocumentType to the payment chooser, which passes
         * the bundle back to onPaymentTypeChosenDialog.
         */
        Bundle mOpt;
        CamereContiHotel mcameraContoHotel;
        boolean mScontoAttivo;
        int mCodiceCausale;
        double mPerc;
        double mValore;

        GetTotaleContoAsyncTask(ActivityContiSeparati activity, String tServerIP, int tJsonPort, int tConnTimeoutPref, int tReadTimeoutPref, String tableNumber, int contoSepID, int IdAssociazioneCamera, boolean ConsideraScontoPrecedente, Bundle options, CamereContiHotel cameraContoHotel, boolean ScontoAttivo, int codiceCausale, double Perc, double Valore) {
            this.activity = activity;
            mServerIP = tServerIP;
            mJsonPort = tJsonPort;
            mConnTimeoutPref = tConnTimeoutPref;
            mReadTimeoutPref = tReadTimeoutPref;
            mTableNumber = tableNumber;
            mContoSepID = contoSepID;
            mIdAssociazioneCamera = IdAssociazioneCamera;
            mConsideraScontoPrecedente = ConsideraScontoPrecedente;
            mOpt = options;
            mcameraContoHotel = cameraContoHotel;
            mScontoAttivo = ScontoAttivo;
            mCodiceCausale = codiceCausale;
            mPerc = Perc;
            mValore = Valore;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The static total is cleared before the request, so a failed or unparsable response
            // leaves it at 0.
            mTotaleRichiestoAlServer = 0D;
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
            GetTotaleContoRequest request = new GetTotaleContoRequest();
            Device device = Device.GetDeviceInfo(activity);
            request.setTableNumber(mTableNumber);
            request.setConsideraScontoPrecedente(mConsideraScontoPrecedente);
            request.setIDAssociazioneCamera(mIdAssociazioneCamera);
            request.setContoSepID(mContoSepID);
            request.setDevice(device);
            request.setDocumentExtensionFlag(mScontoAttivo);
            request.setDiscountCode(mCodiceCausale);
            request.setDiscountPerc(mPerc);
            request.setDiscountVal(mValore);
            RestResponse p = httpPostManager.postGetTotaleConto(request);
            // mErrorMessage is filled in for each failure case, but onPostExecute does not display
            // it.
            mErrorMessage = "";
            switch (p.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + p.getErrorMessage();
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + p.getErrorMessage();
                    break;
                case ko_executing_request:
                    if (PingUtils.ping(mServerIP)) { // OK il device è raggiungibile, BMS non è attivo o non risponde...
                        mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + p.getErrorMessage();
                    } else { // KO il device non è raggiungibile
                        mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + p.getErrorMessage();
                    }
                    break;
                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + p.getErrorMessage();
                    break;
                case ko_response:
                    mErrorMessage = "ko_response " + p.getErrorMessage();
                    break;
                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + p.getErrorMessage();
                    break;
                case ok:
                    totaleContoResponse = new Gson().fromJson(p.getBody().toString(), GetTotaleContoResponse.class);
                    // A body that Gson parses to null leaves mTotaleConto null and the static
                    // total at 0.
                    if (totaleContoResponse != null) {
                        mTotaleConto = totaleContoResponse.getTotaleConto();
                        mTotaleRichiestoAlServer = mTotaleConto;
                    }
                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            if (activity == null) {
                Log.w("BaccoDroid", "GetTotaleContoAsyncTask onPreExecute() skipped -- no activity");
                return;
            }
            if (activity.waitProgressDialog != null)
                activity.waitProgressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            if (activity == null) {
                Log.w("BaccoDroid", "GetTotaleContoAsyncTask onPostExecute() skipped -- no activity");
                return;
            }
            // Runs after every request, failed ones included, and on failure passes a null
            // mTotaleConto to the payment chooser.
            activity.hideWaitProgressDialogTotaleConto(mTotaleConto, mOpt, mcameraContoHotel, mScontoAttivo, mCodiceCausale, mPerc, mValore);


        }
    }

    @Override
    protected void onResume() {
        // After a payment has been chosen, a payment chooser that is still registered under its
        // tag is dismissed when the activity comes back to the foreground.
        if(canDismissCustomChoosePaymentTypesFragment){
            Fragment prev = getSupportFragmentManager().findFragmentByTag("CustomChoosePaymentTypesFragment");
            if (prev != null) {
                CustomChoosePaymentTypesFragment df = (CustomChoosePaymentTypesFragment) prev;
                df.dismiss();
            }
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent extras, loads the fiscal documents and payment types allowed for this
        // waiter, fills the left list and the sub-bill spinner, and attaches every button and list
        // listener. The intent must carry extras, because args is used without a null check.
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the inflated layout and the getString
        // calls below use it.
        LocaleSupport.setLocaleForThisActivity(this, getBaseContext());
        if (DevicePreferencies.IsScreenOrientationPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        GlobalSupport.setWindowFullScreen(getWindow());
        setContentView(R.layout.bd_activity_contiseparati);
        ActionBar actionBar = getSupportActionBar();
        GlobalSupport.setActionBarBackground(this, actionBar);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // One dialog shared by the three tasks through their activity reference. It cannot be
        // cancelled and shows msg_sending_order until a send retitles it.
        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setTitle(getString(R.string.msg_sending_order));
        waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);
        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);
        // Get passed params
        Bundle args = getIntent().getExtras();
        currentTableNumber = args.getString("table_number");
        currentRoomLinkId = args.getInt("room_linkId");
        currentWaiterCode = args.getInt("waiter_code");
        codeDiningRoom = args.getInt("codeDiningRoom");
        // Loading fiscal documents
        BaccoDBAdapter mDBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        mDBAdapter.openForWrite();
        Waiter w = mDBAdapter.querySingleWaiters(currentWaiterCode);
        // Rebuilt on every create because the field is static. Types "F", "R", "S", "D" and "E"
        // are added in that order, each only when the profile enables it, the waiter is not denied
        // it, and the database returns a row for it.
        fiscalDocumentList = new ArrayList<>();
        if (GlobalSupport.gDeviceProfileSettings.isEnableFiscalFattura()) {
            if (!w.isDenyFiscalFattura()) {
                FiscalDocument onlyF = mDBAdapter.querySingleFiscalDocument("F");
                if (onlyF != null)
                    fiscalDocumentList.add(onlyF);
            }
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableFiscalRicevuta()) {
            if (!w.isDenyFiscalRicevuta()) {
                FiscalDocument onlyR = mDBAdapter.querySingleFiscalDocument("R");
                if (onlyR != null)
                    fiscalDocumentList.add(onlyR);
            }
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableFiscalScontrino()) {
            if (!w.isDenyFiscalScontrino()) {
                FiscalDocument onlyS = mDBAdapter.querySingleFiscalDocument("S");
                if (onlyS != null)
                    fiscalDocumentList.add(onlyS);
            }
        }

        if (GlobalSupport.gDeviceProfileSettings.isEnableNonFiscalTraining()) {
            if (!w.isDenyNonFiscalTraining()) {
                FiscalDocument onlyD = mDBAdapter.querySingleFiscalDocument("D");
                if (onlyD != null)
                    fiscalDocumentList.add(onlyD);
            }
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableNonFiscalTemporaryTraining()) {
            if (!w.isDenyNonFiscalPreBill()) {
                FiscalDocument onlyE = mDBAdapter.querySingleFiscalDocument("E");
                if (onlyE != null)
                    fiscalDocumentList.add(onlyE);
            }
        }
        // Loading payment types
        if (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0) {
            paymentiList = mDBAdapter.queryAllTipoPagamenti();
        }

        mDBAdapter.close();
        txtTotale = (TextView) findViewById(R.id.bd_list_order_totale);
        mSpinnerPrep_sottoconto = (Spinner) findViewById(R.id.bd_fragment_bill_spinner_sottoconti);


        // Items arrive as parcelables under the keys CurrentOrderItems1 to CurrentOrderItemsN,
        // counted from 1. Only items with Code greater than 0 are kept. With a size of 0,
        // mCurrentOrderItems stays empty and the spinner stays empty.
        int currentOrderLength = args.getInt("CurrentOrderItemsSize");
        // Shows a zero total, formatted with two decimals, before any line is moved.
        Double totaleConto = 0D;
        DecimalFormat dc = new DecimalFormat("0.00");
        String str = getString(R.string.msg_total) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + dc.format(totaleConto);
        txtTotale.setText(str);
        // Load title
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(getBaseContext().getString(R.string.bd_activity_contiseparati_title) + " (" + getString(R.string.lbl_TavoloBreve) + " " + currentTableNumber + ")");
        // Skipped when the size extra is 0 or absent. The spinner then has no entries and the left
        // list stays empty.
        if (currentOrderLength > 0) {
            arrSottoConti.clear();
            arrSottoConti.add(getString(R.string.lbl_desel));
            arrSottoConti.add(String.valueOf(0));
            mCurrentOrderItems = new ArrayList<>();
            // Keys run from CurrentOrderItems1 to CurrentOrderItemsN. Each key must hold a
            // parcelable, because getCode is called on it without a null check.
            for (int i = 1; i <= currentOrderLength; i++) {
                OrderItem oItem = args.getParcelable(String.format("CurrentOrderItems%d", i));
                if (oItem.getCode() > 0) {
                    // Keeps the original sub-bill number in ContoSepID_Save, where
                    // VerificaSottoConti looks for it after lines have been moved.
                    oItem.setContoSepID_Save(oItem.getContoSepID());
                    mCurrentOrderItems.add(oItem);
                    // "0" is already at index 1, so lines with ContoSepID 0 add no spinner entry,
                    // and each other ID is added only once.
                    if (!getSottoContoGiaInserito(oItem.getContoSepID()))
                        arrSottoConti.add(String.valueOf(oItem.getContoSepID()));
                    if (oItem.getContoSepID() > idxContoSeparatoMaxPerChiamataAlServer)
                        idxContoSeparatoMaxPerChiamataAlServer = oItem.getContoSepID();
                }


            }
            // With incoming ContoSepIDs 0, 2 and 3 the maximum is 3, so the next free bill number
            // becomes 4. If every extra has Code 0 or less, the value becomes 1.
            idxContoSeparatoMaxPerChiamataAlServer++;

        }
        CaricaSottoConti();
        mOrderListView = (ListView) findViewById(R.id.bd_activity_go_orderitems_listview);
        mOrderDispatchingContiSepItemDiSceltaBaseAdapter = new OrderContiSeparatiItemDiSceltaBaseAdapter(this, mCurrentOrderItems);
        mOrderListView.setAdapter(mOrderDispatchingContiSepItemDiSceltaBaseAdapter);
        mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores clicks outside the adapter's current item count.
                if (mOrderDispatchingContiSepItemDiSceltaBaseAdapter != null && position > -1 && position < mOrderDispatchingContiSepItemDiSceltaBaseAdapter.getCount()) {
                    mOrderDispatchingContiSepItemDiSceltaBaseAdapter.setSelectedPosition(position);
                    // Force to scroll to selected position view...
                    mOrderListView.setSelection(position);
                }
            }
        });
        mOrderListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mOrderDispatchingContiSepItemDiSceltaBaseAdapter != null && position > -1 && position < mOrderDispatchingContiSepItemDiSceltaBaseAdapter.getCount()) {
                    mOrderDispatchingContiSepItemDiSceltaBaseAdapter.setSelectedPosition(position);
                    // Force to scroll to selected position view...
                    mOrderListView.setSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final ImageButton addCameraButton = (ImageButton) findViewById(R.id.bd_activity_go_addcamera);
        addCameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The room chooser needs at least one line on the bill. The task's result
                // continues in hideWaitProgressDialogCaricamentoCamereHotel and then in
                // onCameraContoTypeChosenDialog.
                if (mOrderContoSep.size() > 0) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            getCamereHotelAsyncTask = new GetCamereHotelAsyncTask(ActivityContiSeparati.this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref);
                            getCamereHotelAsyncTask.execute();
                        }
                    });
                } else
                    Toast.makeText(getBaseContext().getApplicationContext(), R.string.msg_SelezionareArticolo_ContiSep, Toast.LENGTH_SHORT).show();
            }
        });
        // Hidden when room charging is disabled. It is also hidden when the hotel server with
        // preview is used and the table already has a room link, because sendContoSeparato then
        // marks the order as chargeable without a chosen room.
        if (!GlobalSupport.gDeviceProfileSettings.getAbilitaAddebitoInCamera())
            addCameraButton.setVisibility(View.GONE);
        else if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima() && currentRoomLinkId > 0) {
            addCameraButton.setVisibility(View.GONE);
        }
        ImageButton uscitaButton = (ImageButton) findViewById(R.id.bd_activity_go_contiseparati_uscita);
        uscitaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns RESULT_CANCELED with CustomAction "UNLOCK_TABLE" when every quantity has
                // been billed and the bill list is empty. Otherwise it returns
                // response_RIAPRITAVOLO with TableNumber and Sala.
                if (getEmissioneContiCompletata()) {
                    Intent intent = new Intent();
                    intent.putExtra("CustomAction", "UNLOCK_TABLE");
                    setResult(Activity.RESULT_CANCELED, intent);
                } else {
                    Bundle b = new Bundle();
                    Intent intent = new Intent();
                    b.putString("TableNumber", currentTableNumber);
                    b.putString("Sala", String.valueOf(codeDiningRoom));
                    intent.putExtras(b);
                    setResult(response_RIAPRITAVOLO, intent);
                }
                finish();
            }
        });
        // Bottone conto
        ImageButton prebillButton = (ImageButton) findViewById(R.id.bd_activity_go_contiseparati_conto);
        prebillButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOrderContoSep.size() > 0) {


                    BaccoDBAdapter lDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
                    lDBAdapter.openForWrite();

                    Waiter w = lDBAdapter.querySingleWaiters(currentWaiterCode);

                    // verifico se ci sono percentuali di sconto
                    List<PercScontiServizi> lstPercServ = lDBAdapter.queryAllPercScontiServizi(getBaseContext());
                    lDBAdapter.close();
                    // For example, a waiter denied discounts with payment modality 0 gives true,
                    // and the fiscal chooser opens at once. Otherwise the lines are first sent
                    // without emission, and the chooser opens from ConfirmSendContoSeparato after
                    // the server has returned their IDs.
                    Boolean skipSelectionFiscalDocument = (w.isDenyDiscount() || lstPercServ == null || lstPercServ.size() == 0) && GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 0;

                    if (!skipSelectionFiscalDocument)
                        sendContoSeparato(0, "", null, null, "",0D,false,0,0D,0D,false);
                    else
                        new CustomChooseFiscalDocumentDialogFragment(getBaseContext().getString(R.string.msg_choose_fiscal_document_title), fiscalDocumentList, null, false, 0, 0.0, 0.0, idxContoSeparato, currentRoomLinkId).show(getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");

                } else {
                    Toast.makeText(getBaseContext().getApplicationContext(), R.string.msg_SelezionareArticolo_ContiSep, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Listview Conti separati
        mContoSepListView = (ListView) findViewById(R.id.bd_activity_go_contiseparati_listview);
        // The right list starts empty on every create, and its adapter keeps this same list object
        // for the life of the activity.
        mOrderContoSep = new ArrayList<OrderItem>();
        mOrderDispatchingContiSepItemBaseAdapter = new OrderContiSeparatitemBaseAdapter(this, mOrderContoSep);
        mContoSepListView.setAdapter(mOrderDispatchingContiSepItemBaseAdapter);
        mContoSepListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOrderDispatchingContiSepItemBaseAdapter != null && position > -1 && position < mOrderDispatchingContiSepItemBaseAdapter.getCount()) {
                    mOrderDispatchingContiSepItemBaseAdapter.setSelectedPosition(position);
                    // Force to scroll to selected position view...
                    mContoSepListView.setSelection(position);
                }
            }
        });
        chkTutto = (CheckBox) findViewById(R.id.bd_activity_go_contiseparati_chk_tutto);
        chkTutto.setChecked(false);
        // Insert button
        ImageButton ButtonInsert = (ImageButton) findViewById(R.id.bd_activity_go_contiseparati_insert);
        // Moves every ticked left line with a quantity above 0 onto the bill, then recomputes the
        // total. Lines are matched by LockID.
        ButtonInsert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                for (int i = 0; i <= mCurrentOrderItems.size() - 1; i++) {
                    OrderItem o = mCurrentOrderItems.get(i);
                    if (o != null) {
                        if (o.isItemCheckedForVoid()) {

                            // A ticked line with nothing left only shows a toast, but it is still
                            // unticked below.
                            if (o.getQty() <= 0) {
                                Toast.makeText(getBaseContext().getApplicationContext(), o.getDescription() + " " + getString(R.string.msg_QuantitaEsaurita), Toast.LENGTH_SHORT).show();
                            } else {
                                boolean bExit = false;
                                for (int j = 0; j <= mOrderContoSep.size() - 1; j++) {
                                    // Verifico se la voce è già inserita
                                    OrderItem ocs = mOrderContoSep.get(j);
                                    if (ocs != null) {
                                        // A bill line with the same LockID absorbs the quantity
                                        // instead of a second line being created. With chkTutto
                                        // off, a source of 3 and a bill line of 1 become 2 and 2.
                                        if (ocs.getLockID() == o.getLockID()) {

                                            if (chkTutto.isChecked()) {
                                                ocs.setQty(ocs.getQty() + o.getQty());
                                                o.setQty(0);
                                            } else {
                                                ocs.setQty(ocs.getQty() + 1);
                                                o.setQty(o.getQty() - 1);
                                            }
                                            bExit = true;
                                            break;
                                        }
                                    }
                                }
                                // With no match, a new bill line copies the source's fields. Both
                                // its ContoSepID and its ContoSepID_Save take the source's current
                                // ContoSepID, and its quantity is either all of the source or 1.
                                if (!bExit) {
                                    OrderItem oc = new OrderItem();
                                    oc.setArticoloConSubArticoliChiusiFlag(o.getArticoloConSubArticoliChiusiFlag());
                                    oc.setArticoloConSubArticoliFlag(o.getArticoloConSubArticoliFlag());
                                    oc.setCode(o.getCode());
                                    oc.setContoSepID(o.getContoSepID());
                                    oc.setContoSepID_Save(o.getContoSepID());
                                    oc.setLockID(o.getLockID());
                                    oc.setMasterNumVoce(o.getMasterNumVoce());
                                    if (chkTutto.isChecked()) {
                                        oc.setQty(o.getQty());
                                        o.setQty(0);
                                    } else {
                                        oc.setQty(1);
                                        o.setQty(o.getQty() - 1);
                                    }
                                    oc.setModifiers(o.getModifiers());
                                    oc.setPrice(o.getPrice());
                                    oc.setDescription(o.getDescription());
                                    oc.setPreparationNoteCode(o.getPreparationNoteCode());
                                    oc.setGrApp(o.getGrApp());
                                    oc.sethasWeightFlag(o.gethasWeightFlag());
                                    oc.setNote(o.getNote());
                                    oc.setNoteCheckedForVoid(o.isNoteCheckedForVoid());
                                    oc.setPrinted(o.isPrinted());
                                    oc.setWeight(o.getWeight());
                                    oc.setDispatchingPreparationNoteTimeFromEpoch(o.getDispatchingPreparationNoteTimeFromEpoch());
                                    oc.setOrderItemTimeFromEpoch(o.getOrderItemTimeFromEpoch());
                                    oc.setType(o.getType());

                                    mOrderContoSep.add(oc);
                                }
                                // Both lists are rebound and notified after each moved line so
                                // their rows show the new quantities.
                                mOrderListView.setAdapter(mOrderDispatchingContiSepItemDiSceltaBaseAdapter);
                                mContoSepListView.setAdapter(mOrderDispatchingContiSepItemBaseAdapter);
                                mOrderDispatchingContiSepItemDiSceltaBaseAdapter.notifyDataSetChanged();
                                mOrderDispatchingContiSepItemBaseAdapter.notifyDataSetChanged();
                            }
                            // Unticking here means a line moves at most once per click, whatever
                            // its quantity.
                            o.setItemCheckedForVoid(false);
                        }
                    }
                }
                ImpostaTotale();
            }
        });
        ImageButton ButtonRemove = (ImageButton) findViewById(R.id.bd_activity_go_contiseparati_remove);
        // Moves ticked bill lines back to the left list, matching by LockID, then recomputes the
        // total.
        ButtonRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Walks backwards because remove(i) shifts later elements down, which would skip
                // one in a forward loop.
                for (int i = mOrderContoSep.size() - 1; i >= 0; i--) {
                    OrderItem o = mOrderContoSep.get(i);
                    if (o != null) {
                        if (o.isItemCheckedForVoid()) {
                            if (o.getQty() <= 0) {
                                Toast.makeText(getBaseContext().getApplicationContext(), o.getDescription() + " " + getString(R.string.msg_QuantitaEsaurita), Toast.LENGTH_SHORT).show();
                            } else {
                                boolean bExit = false;
                                for (int j = 0; j <= mCurrentOrderItems.size() - 1; j++) {
                                    // Verifico se la voce è già inserita
                                    OrderItem ocs = mCurrentOrderItems.get(j);
                                    if (ocs != null) {
                                        if (ocs.getLockID() == o.getLockID()) {
                                            // With chkTutto on, the whole quantity returns and the
                                            // bill line is removed. Otherwise one unit returns, so
                                            // a bill line of 2 becomes 1 and is removed when it
                                            // reaches 0.
                                            if (chkTutto.isChecked()) {
                                                ocs.setQty(ocs.getQty() + o.getQty());
                                                mOrderContoSep.remove(i);
                                            } else {
                                                ocs.setQty(ocs.getQty() + 1);
                                                o.setQty(o.getQty() - 1);
                                                if (o.getQty() == 0) {
                                                    mOrderContoSep.remove(i);
                                                }
                                            }
                                            bExit = true;
                                            break;
                                        }
                                    }
                                }
                                // A bill line with no matching LockID on the left is copied into a
                                // new left line, and its own quantity is reduced by the amount
                                // moved.
                                if (!bExit) {
                                    OrderItem oc = new OrderItem();
                                    oc.setArticoloConSubArticoliChiusiFlag(o.getArticoloConSubArticoliChiusiFlag());
                                    oc.setArticoloConSubArticoliFlag(o.getArticoloConSubArticoliFlag());
                                    oc.setCode(o.getCode());
                                    oc.setContoSepID(o.getContoSepID());
                                    oc.setContoSepID_Save(o.getContoSepID());
                                    oc.setLockID(o.getLockID());
                                    oc.setMasterNumVoce(o.getMasterNumVoce());
                                    if (chkTutto.isChecked()) {
                                        oc.setQty(o.getQty());
                                        o.setQty(0);
                                    } else {
                                        oc.setQty(1);
                                        o.setQty(o.getQty() - 1);
                                    }
                                    oc.setPrice(o.getPrice());
                                    oc.setModifiers(o.getModifiers());
                                    oc.setPreparationNoteCode(o.getPreparationNoteCode());
                                    oc.setGrApp(o.getGrApp());
                                    oc.sethasWeightFlag(o.gethasWeightFlag());
                                    oc.setNote(o.getNote());
                                    oc.setNoteCheckedForVoid(o.isNoteCheckedForVoid());
                                    oc.setPrinted(o.isPrinted());
                                    oc.setWeight(o.getWeight());
                                    oc.setDispatchingPreparationNoteTimeFromEpoch(o.getDispatchingPreparationNoteTimeFromEpoch());
                                    oc.setOrderItemTimeFromEpoch(o.getOrderItemTimeFromEpoch());
                                    oc.setDescription(o.getDescription());
                                    oc.setType(o.getType());

                                    mCurrentOrderItems.add(oc);
                                }
                                mOrderListView.setAdapter(mOrderDispatchingContiSepItemDiSceltaBaseAdapter);
                                mContoSepListView.setAdapter(mOrderDispatchingContiSepItemBaseAdapter);
                                mOrderDispatchingContiSepItemBaseAdapter.notifyDataSetChanged();
                                mOrderDispatchingContiSepItemDiSceltaBaseAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for every non-null bill line, ticked or not, so all bill ticks are
                        // cleared after a click.
                        o.setItemCheckedForVoid(false);
                    }
                }
                ImpostaTotale();
            }
        });
        mSpinnerPrep_sottoconto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Any position above 0 parses its entry as a number. Position 1 is "0", so
                // choosing it toggles the lines with ContoSepID 0.
                idxSottoContoSelezionato = position;

                for (int i = 0; i <= mCurrentOrderItems.size() - 1; i++) {
                    OrderItem o = mCurrentOrderItems.get(i);
                    if (position > 0) {
                        int contoSepID = Integer.valueOf(arrSottoConti.get(position));
                        // Only lines of that sub-bill with quantity left are toggled, so choosing
                        // the same entry twice unticks them again.
                        if (o != null && o.getContoSepID() == contoSepID && o.getQty() > 0) {
                            if (o.isItemCheckedForVoid()) {
                                o.setItemCheckedForVoid(false);
                            } else {
                                o.setItemCheckedForVoid(true);
                            }
                            // Ticking chkTutto makes the next insert move whole quantities, so a
                            // whole sub-bill can be moved with one click.
                            chkTutto.setChecked(true);
                        }
                    } else {

                        // The deselect entry at position 0 unticks every left line.
                        if (o != null)
                            o.setItemCheckedForVoid(false);
                    }

                }
                mOrderDispatchingContiSepItemDiSceltaBaseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runtime gc
        System.gc();
        Runtime.getRuntime().gc();

    }

    /**
     * Sums price times quantity for each bill line, adding each modifier's price times the line's
     * quantity. A line at 10.00 with quantity 2 and one modifier at 1.50 gives 20.00 + 3.00 =
     * 23.00, shown as "23.00" after the currency symbol.
     */
    private void ImpostaTotale() {
        Double totale = 0D;
        for (int i = 0; i <= mOrderContoSep.size() - 1; i++) {
            OrderItem o = mOrderContoSep.get(i);
            totale += o.getPrice() * o.getQty();
            if (o.getModifiers() != null) {
                for (OrderItem m : o.getModifiers()) {
                    totale += o.getQty() * m.getPrice();
                }

            }
        }
        DecimalFormat df = new DecimalFormat("0.00");
        txtTotale.setText(getString(R.string.msg_total) + " " + GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + df.format(totale));
    }

    /**
     * Same sum as ImpostaTotale, returned as a value instead of being shown.
     */
    private Double getTotaleVoci() {
        Double totale = 0D;
        for (int i = 0; i <= mOrderContoSep.size() - 1; i++) {
            OrderItem o = mOrderContoSep.get(i);
            totale += o.getPrice() * o.getQty();
            if (o.getModifiers() != null) {
                for (OrderItem m : o.getModifiers()) {
                    totale += o.getQty() * m.getPrice();
                }

            }
        }
        return totale;
    }


    /**
     * True only when no left line has a quantity above 0 and the bill list is empty. Empty lists
     * on both sides also give true.
     */
    private boolean getEmissioneContiCompletata() {
        boolean emissioneCompletata = false;
        boolean bCount = true;
        for (int i = 0; i <= mCurrentOrderItems.size() - 1; i++) {
            OrderItem o = mCurrentOrderItems.get(i);
            if (o.getQty() > 0) {
                bCount = false;
                break;
            }
        }
        emissioneCompletata = bCount;
        // Se ho selezionato da listview dei conti separati, allora rimane a false
        if (mOrderContoSep.size() > 0)
            emissioneCompletata = false;

        return emissioneCompletata;

    }

    /**
     * Sets idxContoSeparato for the next send. The first bill line's saved sub-bill number is
     * reused only when the bill lines pass the first check and no unbilled quantity of their saved
     * sub-bill is left. Otherwise the next free number is taken, and it is advanced only when the
     * argument is true.
     */
    private void VerificaSottoConti(boolean bincrementaMaxServerIdxContoSeparato) {

        int contoSepID = 0;
        boolean bextCount = false;
        // True when the selected items belong to at most two separate bills
        boolean bContoSepUnico = false;
        // contoSepID tracks the first nonzero ID. Each later line with a different ID counts, and
        // the second such line clears bContoSepUnico. For example, IDs [2,2] and [2,3] stay true,
        // while [2,3,3] becomes false. A bill made only of ID-0 lines never sets it.
        for (int i = 0; i <= mOrderContoSep.size() - 1; i++) {
            OrderItem oc = mOrderContoSep.get(i);
            if (contoSepID != oc.getContoSepID()) {
                if (contoSepID > 0) {
                    if (bextCount) {
                        // Il conto separato deve essere unico
                        bContoSepUnico = false;
                        break;
                    }
                    for (int j = 0; j <= mCurrentOrderItems.size() - 1; j++) {
                        OrderItem o = mCurrentOrderItems.get(j);
                        if (o.getContoSepID() == oc.getContoSepID_Save() && o.getQty() >= 1) {
                            break;
                        }
                    }
                    bextCount = true;
                } else {
                    contoSepID = oc.getContoSepID();
                    bextCount = false;
                }
                bContoSepUnico = true;
            }
        }
        // With a single sub-bill whose quantity is partly still on the left, the number cannot be
        // reused, so a new one is needed.
        if (bContoSepUnico) {
            // If items of the same separate bill are still left to charge, a new bill number is needed
            for (int i = 0; i <= mOrderContoSep.size() - 1; i++) {
                OrderItem oc = mOrderContoSep.get(i);
                for (int j = 0; j <= mCurrentOrderItems.size() - 1; j++) {
                    OrderItem o = mCurrentOrderItems.get(j);
                    if (o.getContoSepID() == oc.getContoSepID_Save() && o.getQty() >= 1) {
                        bContoSepUnico = false;
                        break;
                    }
                }
            }
            if (bContoSepUnico) {
                // The first bill line's saved sub-bill number is reused, for example 2 when all
                // lines came from sub-bill 2.
                if (mOrderContoSep.size() - 1 >= 0)
                    idxContoSeparato = mOrderContoSep.get(0).getContoSepID_Save();
            } else {
                // For example, with the counter at 4, the bill gets number 4 and, during an
                // emission, the counter moves to 5.
                idxContoSeparato = idxContoSeparatoMaxPerChiamataAlServer;
                if (bincrementaMaxServerIdxContoSeparato)
                    idxContoSeparatoMaxPerChiamataAlServer++;
            }

        } else {
            //Il numero del conto separato corrisponda al numero massimo dei separati
            idxContoSeparato = idxContoSeparatoMaxPerChiamataAlServer;
            if (bincrementaMaxServerIdxContoSeparato)
                idxContoSeparatoMaxPerChiamataAlServer++;
        }
        // Bill number 0 is never used. Lines with IDs [0,2] and nothing left over reach here with
        // the first line's saved 0, so the next free number is taken instead.
        if (idxContoSeparato == 0) {
            idxContoSeparato = idxContoSeparatoMaxPerChiamataAlServer;
            if (bincrementaMaxServerIdxContoSeparato)
                idxContoSeparatoMaxPerChiamataAlServer++;
        }

    }

    private boolean getSottoContoGiaInserito(int iNumVoce) {
        boolean isInserito = false;
        // Starts at index 1 because index 0 holds the text label, which Integer.valueOf cannot
        // parse.
        for (int ci = 1; ci <= arrSottoConti.size() - 1; ci++) {
            if (iNumVoce == Integer.valueOf(arrSottoConti.get(ci)))
                isInserito = true;
        }
        return isInserito;
    }

    /**
     * Closes the wait dialog and opens the payment chooser with the server total and the options
     * bundle. The chooser reports back through onPaymentTypeChosenDialog.
     */
    public void hideWaitProgressDialogTotaleConto(Double totaleConto, Bundle opt, CamereContiHotel cameraContoHotel, boolean ScontoAttivo, int codiceCausale, double Perc, double Valore) {
        if (waitProgressDialog != null)
            waitProgressDialog.dismiss();
        new CustomChoosePaymentTypesFragment(getBaseContext().getString(R.string.msg_choose_fiscal_payment_title), paymentiList, opt, totaleConto, cameraContoHotel, ScontoAttivo, codiceCausale, Perc, Valore).show(getSupportFragmentManager(), "CustomChoosePaymentTypesFragment");
    }

    /**
     * Builds an Order for the current bill lines with the chosen document, payments, room and
     * discount, then starts the send task. bincrementaMaxServerIdxContoSeparato both advances the
     * bill counter and selects the task's emission path.
     */
    private void sendContoSeparato(int fiscalDocumentCode, String fiscalDocumentType, Bundle opt, CamereContiHotel cameraContoHotel, String paymentTypes, Double totaleConto, boolean ScontoAttivo, int codiceCausale, double Perc, double Valore,boolean bincrementaMaxServerIdxContoSeparato) {
        // Must run first, because setBillSepID below and the fiscal chooser opened later by the
        // task both read the idxContoSeparato it sets.
        VerificaSottoConti(bincrementaMaxServerIdxContoSeparato);
        Order order = new Order(currentTableNumber, currentWaiterCode, "", mOrderContoSep);

        order.setRoomLinkID(currentRoomLinkId);
        Calendar c = Calendar.getInstance();
        Date dt = c.getTime();
        order.setPrintersMappingID(GlobalSupport.gDeviceProfileSettings.getPrintingConfigurationNumber());
        order.setPrintTheOrder(false);
        order.setDateTime(dt);
        order.setPostingDevice(Device.GetDeviceInfo(getApplicationContext()));
        order.setFiscalDocumentCode(fiscalDocumentCode);
        // Se ho richiesto un prebill imposto a true...
        if (fiscalDocumentType.compareTo("E") == 0)
            PreBillRequestedAtLeastOnce = true;
        // Falls back to bill number 1 when idxContoSeparato is 0.
        if (idxContoSeparato != 0) {
            order.setBillSepID(idxContoSeparato);
        } else
            order.setBillSepID(1);
        if (currentRoomLinkId != 0 && GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
            order.setRoomLinkID(currentRoomLinkId);
        }
        // The payment string uses "|" between payments and ";" between fields: code, unit value,
        // quantity, then optional Base64 POS reference, POS type id and Base64 POS ticket.
        // "X;12.50;2" yields code X, value 12.5, quantity 2, empty reference and ticket, and type
        // 0.
        if (!paymentTypes.isEmpty()) {
            List<PaymentType> paymentTypeList = new ArrayList<>();

            String[] paymentsData = paymentTypes.split("\\|");
            for (String eachPayment : paymentsData) {
                String[] field = eachPayment.split(";");

                PaymentType pt = new PaymentType();
                pt.setPaymentCode(field[0]);
                pt.setPaymentUnitValue(Double.valueOf(field[1]));
                pt.setPaymentQuantity(Integer.valueOf(field[2]));
                if (field.length > 3)
                    pt.setPayment_POS_TransactionReference(new String(Base64.decode(field[3].getBytes(), Base64.DEFAULT)));
                else
                    pt.setPayment_POS_TransactionReference("");
                if (field.length > 4)
                    pt.setPayment_POS_TypeID(Integer.valueOf(field[4]));
                else
                    pt.setPayment_POS_TypeID(0);
                if (field.length > 5)
                    pt.setPayment_POS_Ticket(new String(Base64.decode(field[5].getBytes(), Base64.DEFAULT)));
                else
                    pt.setPayment_POS_Ticket("");
                paymentTypeList.add(pt);
            }
            order.setTypePayment(paymentTypeList);
        }

        // A chosen room puts its holder, number and arrangement on the order. With preview and an
        // existing room link but no chosen room, only the chargeable flag is set.
        if (cameraContoHotel != null) {
            order.setHotelChargeable(true);
            order.setForcedRoomHolderDesc(cameraContoHotel.getDescrIntestatario());
            order.setForcedRoomHolderID(cameraContoHotel.getIDIntestatario());
            order.setForcedRoomNumber(cameraContoHotel.getNumeroCamera());
            order.setHotelArrangement(cameraContoHotel.getTrattamento());
        } else if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima() && currentRoomLinkId > 0) {
            order.setHotelChargeable(true);
        }
        order.setDocumentExtensionFlage(ScontoAttivo);
        order.setDiscountCode(codiceCausale);
        order.setDiscountPerc(Perc);
        order.setDiscountVal(Valore);
        // The service type is resolved from the bill lines, the table, the dining room or the
        // profile default, as getCodTipoServizioLastItemLista describes.
        int nCodiceTipoServizio = getCodTipoServizioLastItemLista();
        order.setCodiceTipoServizio(nCodiceTipoServizio);


        // The emission flag goes to the task as its mEmissione, so the same value decides both the
        // counter step above and what happens after success.
        sendOrderContoSeparatoAsyncTask = new SendOrderContoSeparatoAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, order, DevicePreferencies.IsLogEnabled, logger, bincrementaMaxServerIdxContoSeparato, cameraContoHotel);
        sendOrderContoSeparatoAsyncTask.execute();

    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false leaves action-bar navigation events unhandled.
        return false;
    }

    /**
     * Closes the wait dialog and opens the room chooser with the loaded rooms and the last server
     * total, which is 0 if no total has been fetched yet or the last request failed.
     */
    public void hideWaitProgressDialogCaricamentoCamereHotel(List<CamereHotel> lst) {
        if (waitProgressDialog != null)
            waitProgressDialog.dismiss();
        Bundle args = new Bundle();
        CustomChooseCameraContoTypesFragment dialog = new CustomChooseCameraContoTypesFragment(getBaseContext().getString(R.string.msg_choose_fiscal_cameraconto_title), lst, args, mTotaleRichiestoAlServer);
        dialog.show(getSupportFragmentManager(), "CustomChooseCameraContoTypesFragment");
    }

    @Override
    public void onCameraContoTypeChosenDialog(int which, CamereContiHotel mcameraContoHotel, Bundle opt, Boolean popActivity, double totaleConto) {

        if (popActivity) {
            if (GlobalSupport.gDeviceProfileSettings.getCodiceDocumentoInCameraDefault() != 0) {
                // If fiscalDocumentList has no document with the default code, fdSel keeps the
                // values of a new FiscalDocument and is still passed on.
                FiscalDocument fdSel = new FiscalDocument();
                for (int i = 0; i < fiscalDocumentList.size(); i++) {
                    if (fiscalDocumentList.get(i).getCode() == GlobalSupport.gDeviceProfileSettings.getCodiceDocumentoInCameraDefault()) {
                        fdSel.setCode(fiscalDocumentList.get(i).getCode());
                        fdSel.setDescription(fiscalDocumentList.get(i).getDescription());
                        fdSel.setType(fiscalDocumentList.get(i).getType());
                        break;
                    }
                }
                // PopShowNextFiscalActivity is false here, so the chosen document is sent directly
                // with emission unless confirmation is required.
                onFiscalDocumentChosenDialog(0, fdSel, false, mcameraContoHotel, false, 0, 0d, 0d, totaleConto);
            } else {
                BaccoDBAdapter lDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
                lDBAdapter.openForWrite();

                Waiter w = lDBAdapter.querySingleWaiters(currentWaiterCode);

                // verifico se ci sono percentuali di sconto
                List<PercScontiServizi> lstPercServ = lDBAdapter.queryAllPercScontiServizi(getBaseContext());
                lDBAdapter.close();
                Boolean skipSelectionFiscalDocument = (w.isDenyDiscount() || lstPercServ == null || lstPercServ.size() == 0) && GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 0;

                if (!skipSelectionFiscalDocument)
                    sendContoSeparato(0, "", null, mcameraContoHotel, "", 0D, false,0,0D,0D,false);
                else
                    new CustomChooseFiscalDocumentDialogFragment(getBaseContext().getString(R.string.msg_choose_fiscal_document_title), fiscalDocumentList, mcameraContoHotel, false, 0, 0.0, 0.0, idxContoSeparato, currentRoomLinkId).show(getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
            }
        }
    }

    @Override
    public void onFiscalDocumentChosenDialog(int which, FiscalDocument offc, boolean PopShowNextFiscalActivity, CamereContiHotel mcameraContoHotel, boolean ScontoAttivo, int codiceCausale, double Perc, double Valore, double totaleConto) {

        if (offc != null) {
            if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationBeforeFiscalDocumentPosting()) {
                Bundle b = new Bundle();
                b.putInt("fiscalDocumentCode", offc.getCode());
                b.putString("fiscalDocumentType", offc.getType());
                b.putBoolean("visuaPagamenti", PopShowNextFiscalActivity);
                b.putBoolean("scontoAttivo", ScontoAttivo);
                b.putDouble("perc", Perc);
                b.putDouble("valore", Valore);
                b.putInt("codiceCausale", codiceCausale);
                try {
                    // The room travels as a byte array, and a null room serializes to bytes that
                    // bytes2Object reads back as null.
                    b.putSerializable("cameraContoHotel", object2Bytes(mcameraContoHotel));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The Yes answer arrives in OnYesNoCancelAlertDialog_YesClick with this bundle and
                // ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT.
                CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_send_fiscal_document), getString(R.string.msg_ask_confirmation_send_fiscal_document) + " " + offc.getDescription() + "?", ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT, true, true, false, b).show(getSupportFragmentManager(), "dialog_ask_send_fiscal_document");
            } else {
                if (PopShowNextFiscalActivity && !offc.getType().equals("E")) {
                    Bundle b = new Bundle();
                    b.putInt("fiscalDocumentCode", offc.getCode());
                    b.putString("fiscalDocumentType", offc.getType());
                    // The previous discount is taken into account only when no discount is active
                    // now, hence the negated flag.
                    getTotaleContoAsyncTask = new GetTotaleContoAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, currentTableNumber, idxContoSeparato, currentRoomLinkId, !ScontoAttivo, b, mcameraContoHotel, ScontoAttivo, codiceCausale, Perc, Valore);
                    getTotaleContoAsyncTask.execute();
                } else {
                    // Sent with emission, so a newly assigned bill number advances the counter and
                    // success clears the bill.
                    sendContoSeparato(offc.getCode(), offc.getType(), null, mcameraContoHotel, "", 0D, ScontoAttivo, codiceCausale, Perc, Valore,true);
                }
            }
        }
    }
    @Override
    public void onAnnullaDocumentChosenDialog() {

    }
    /**
     * Serializes any Serializable object with standard Java serialization. Other objects make
     * writeObject throw NotSerializableException.
     */
    public static byte[] object2Bytes(Object o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        return baos.toByteArray();
    }

    @Override
    public void OnYesNoCancelAlertDialog_NoClick(int requestCode) {

    }

    @Override
    public void OnYesNoCancelAlertDialog_CancelClick(int requestCode) {

    }

    @Override
    public void OnYesNoCancelAlertDialog_YesClick(int requestCode, Bundle opt) {
        if (opt != null) {
            if (requestCode == ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT) {

                int fiscalDocumentCode = opt.getInt("fiscalDocumentCode");
                String fiscalDocumentType = opt.getString("fiscalDocumentType");
                boolean PopShowNextFiscalActivity = opt.getBoolean("visuaPagamenti");
                boolean ScontoAttivo = opt.getBoolean("scontoAttivo");
                double Perc = opt.getDouble("perc");
                double Valore = opt.getDouble("valore");
                int codiceCausale = opt.getInt("codiceCausale");
                CamereContiHotel mcameraContoHotel = null;
                try {
                    // If reading the room back fails, the room stays null and the send continues
                    // as a non-room bill.
                    mcameraContoHotel = (CamereContiHotel) bytes2Object(opt.getByteArray("cameraContoHotel"));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The same bundle continues as the total task's options, so the payment chooser
                // gets the document code and type back.
                if (PopShowNextFiscalActivity && !fiscalDocumentType.equals("E")) {
                    opt.putInt("fiscalDocumentCode", fiscalDocumentCode);
                    opt.putString("fiscalDocumentType", fiscalDocumentType);
                    getTotaleContoAsyncTask = new GetTotaleContoAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, currentTableNumber, idxContoSeparato, currentRoomLinkId, !ScontoAttivo, opt, mcameraContoHotel, ScontoAttivo, codiceCausale, Perc, Valore);
                    getTotaleContoAsyncTask.execute();
                } else {
                    sendContoSeparato(fiscalDocumentCode, fiscalDocumentType, null, mcameraContoHotel, "", 0D, ScontoAttivo, codiceCausale, Perc, Valore,true);
                }


            }
        }
    }

    /**
     * Reverses object2Bytes. The result must be cast by the caller, as the Yes handler does for
     * the room.
     */
    public static Object bytes2Object(byte[] raw) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object o = ois.readObject();
        return o;
    }

    /**
     * Rebuilds the spinner from arrSottoConti and selects the deselect entry at position 0.
     */
    public void CaricaSottoConti() {
        mSpinnerPrep_sottoconto.setVisibility(View.VISIBLE);
        mSpinnerPrep_sottoconto.setAdapter(getAdapterSottoConti());
        mSpinnerPrep_sottoconto.setSelection(0);
    }

    private ArrayAdapter getAdapterSottoConti() {

        ArrayAdapter lLocationsSnipperAdapter =
                new ArrayAdapter(getApplicationContext(), R.layout.spinner_sottoconto_item, arrSottoConti);
        // Rows use spinner_sottoconto_item when closed and the platform drop-down layout when
        // open.
        lLocationsSnipperAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return lLocationsSnipperAdapter;
    }

    @Override
    public void onPaymentTypeChosenDialog(int which, String paymentsType, Bundle opt, Double TotaleRichiestoAlServer, boolean popActivity, CamereContiHotel mcameraContoHotel, boolean ScontoAttivo, int codiceCausale, double Perc, double Valore) {
        if (popActivity) {
            int fiscalDocumentCode = opt.getInt("fiscalDocumentCode");
            String fiscalDocumentType = opt.getString("fiscalDocumentType");
            UUID_spedizione = UUID.randomUUID();
            canDismissCustomChoosePaymentTypesFragment = true;
            sendContoSeparato(fiscalDocumentCode, fiscalDocumentType, opt, mcameraContoHotel, paymentsType, TotaleRichiestoAlServer, ScontoAttivo, codiceCausale, Perc, Valore,true);
        }
    }

    /**
     * Returns 0 when the profile disables service types. Otherwise it tries, in order: unsent
     * lines, sent lines, the table, the dining room and the profile default, stopping at the first
     * nonzero code.
     */
    public int getCodTipoServizioLastItemLista() {
        int nCodiceTipoServizio = 0;
        if (GlobalSupport.gDeviceProfileSettings.isAbilitatoTipoServizio()) {
            BaccoDBAdapter lDBAdapter = new BaccoDBAdapter(getApplicationContext(), false);
            lDBAdapter.openForWrite();
            // Scanning from the end means the last type-2 line with LockID 0, a nonzero quantity
            // and a nonzero service code wins.
            for (int i = mOrderContoSep.size() -1; i >= 0; i--) {
                OrderItem oi = mOrderContoSep.get(i);
                if (oi.getType() == 2 && oi.getLockID() == 0 && oi.getQty() != 0) {
                    nCodiceTipoServizio = lDBAdapter.queryGetTipoServizioProduct(this, oi.getCode());
                    if (nCodiceTipoServizio != 0)
                        break;
                }
            }

            if (nCodiceTipoServizio == 0) {
                int lockID = 0;
                // Among sent type-2 lines, the one with the highest LockID whose product has a
                // code wins. Lines with LockIDs 5 and 9 and codes 3 and 7 give 7.
                for (int i = 0; i <= mOrderContoSep.size() - 1; i++) {
                    OrderItem oi = mOrderContoSep.get(i);
                    if (oi.getType() == 2 && oi.getLockID() != 0 && oi.getQty() != 0) {
                        if (lockID < oi.getLockID()) {
                            int IDProd = oi.getCode();
                            int nCodiceTipoServizioTemp = lDBAdapter.queryGetTipoServizioProduct(this, IDProd);
                            if (nCodiceTipoServizioTemp != 0) {
                                lockID = oi.getLockID();
                                nCodiceTipoServizio = nCodiceTipoServizioTemp;
                            }
                        }
                    }
                }
            }
            if (nCodiceTipoServizio == 0) {
                // The table number and dining room are read again from the intent extras instead
                // of the fields set in onCreate.
                Bundle args = getIntent().getExtras();
                String tableNumber = args.getString("table_number");
                int diningRoom = args.getInt("codeDiningRoom");
                nCodiceTipoServizio = lDBAdapter.queryGetTipoServizioTavolo(this, tableNumber);
                if (nCodiceTipoServizio == 0)
                    nCodiceTipoServizio = lDBAdapter.queryGetTipoServizioDiningRoom(this, diningRoom);
                if (nCodiceTipoServizio == 0)
                    nCodiceTipoServizio = GlobalSupport.gDeviceProfileSettings.getCodiceTipoServizioDefault();
            }
            lDBAdapter.close();
        }

        return nCodiceTipoServizio;
    }
}
