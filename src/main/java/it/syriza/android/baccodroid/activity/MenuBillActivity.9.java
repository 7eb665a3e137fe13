package it.syriza.android.baccodroid.activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetTotaleContoRequest;
import it.syriza.android.baccodroid.post.GetTotaleContoResponse;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.SendOrderResponse;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;
import java.util.UUID;

import org.slf4j.Logger;

public class MenuBillActivity extends AppCompatActivity implements
		MenuListFragment.OnProductOrVariationSelectedListener,
		BillListFragment.OnProductOrVariationOrFreeNoteAddedListener,
		CustomChooseFiscalDocumentDialogFragment.OnChooseFiscalDocumentListener,
		CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener,
		CustomEditDialogFragment.OnEditDialogListener,
		ActionBar.OnNavigationListener,
		CustomChangeQuantityDialogFragment.OnChangeQuantityListener,
		CustomChoosePaymentTypesFragment.OnPaymentTypeListener,
		CustomChooseCameraContoTypesFragment.OnCameraContoTypeListener,
		CustomChooseTariffarioDialogFragment.OnChooseTariffeListener
{
	//ID della spedizione corrente, assegnato all'ordine da inviare
	static UUID UUID_spedizione;

	/**
	 * Static nested task, so it reaches the activity only through the explicit activity field and
	 * not through an implicit outer reference. It posts the order, turns the outcome into
	 * mSendOrderOK, mMaxNumVoce and mErrorMessage, and reports them via hideWaitProgressDialog.
	 */
	public static class SendOrderAsyncTask extends
			AsyncTask<Void, Void, Void> {

		Order mOrder;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mErrorMessage = "";
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes values set on the
		 * worker thread visible on the UI thread in onPostExecute.
		 */
		boolean mSendOrderOK = false;
		int mMaxNumVoce;
		boolean mLogEnabled;
		Logger mLogger;
		/**
		 * The fields from here to mEmissione are not used by the request. They are carried
		 * unchanged and handed back in onPostExecute, so the activity can continue its flow once
		 * the order is acknowledged.
		 */
		boolean mcontoSeparato;
		boolean mrichiediTotaleConto;
		Bundle mopt;
		CamereContiHotel mcameraContoHotel;
		boolean mScontoAttivo;
		int mCodiceCausale;
		double mPerc;
		double mValore;
		boolean mEmissione;

		MenuBillActivity activity;

		SendOrderAsyncTask(MenuBillActivity activity,
						   String serverIP,
						   int jsonPort,
						   int connTimeoutPref,
						   int readTimeoutPref,
						   Order order,
						   boolean logEnabled,
						   Logger logger,
						   boolean contoSeparato,
						   boolean richiediTotaleConto,
						   Bundle opt,
						   CamereContiHotel cameraContoHotel,
						   boolean scontoAttivo,
						   int codiceCausale,
						   double perc,
						   double valore,
						   boolean emissione)
		{
			this.activity = activity;
			this.mServerIP = serverIP;
			this.mJsonPort = jsonPort;
			this.mConnTimeoutPref = connTimeoutPref;
			this.mReadTimeoutPref = readTimeoutPref;
			this.mOrder = order;
			this.mLogEnabled = logEnabled;
			this.mLogger = logger;
			this.mcontoSeparato = contoSeparato;
			this.mrichiediTotaleConto = richiediTotaleConto;
			this.mopt = opt;
			this.mcameraContoHotel = cameraContoHotel;
			this.mScontoAttivo = scontoAttivo;
			this.mCodiceCausale = codiceCausale;
			this.mPerc = perc;
			this.mValore = valore;
			this.mEmissione = emissione;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute()
		{
			if (activity == null) {
				Log.w("BaccoDroid", "SendOrderAsyncTask onPreExecute() skipped -- no activity");
				return;
			}
			// Dialog id 1 pairs with the hideWaitProgressDialog(1, ...) call in onPostExecute.
			// Both ids must change together.
			activity.showWaitProgressDialog(1);
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(Void... params) {

			if (mLogEnabled)
				mLogger.debug(String.format("Sending order for table %s in progress...", mOrder.getTableNumber()));

			//Imposto come ID dell'ordine il valore della variabile UUID_spedizione
			mOrder.setOrdineID(UUID_spedizione.toString());

            // The order ID was just taken from the static UUID_spedizione, so it must be assigned
            // before execute(). Sending again with the same UUID sends the same order ID.
            HttpPostManager httpPostManager = new HttpPostManager(
            		this.mServerIP,
            		this.mJsonPort,
            		this.mConnTimeoutPref,
            		this.mReadTimeoutPref,
            		this.activity);
            RestResponse restResponse = httpPostManager.postOrder(mOrder);

            // Only the results listed here set a message. Any other result leaves mErrorMessage
            // empty and mSendOrderOK false.
            switch (restResponse.getResult()) {
                case ko_connectiontimeout:
                	mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + restResponse.getErrorMessage();
            		if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_receivetimeout:
                	// Receive-timeout and the other low-level errors below use the result name as
                	// a fixed prefix instead of a localized string.
                	mErrorMessage = "ko_receivetimeout " + restResponse.getErrorMessage();
            		if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                // A failed request alone doesn't show whether the network or the server process is
                // at fault. Pinging the host tells them apart: a reply means the host is reachable
                // but the service is not answering, and no reply means the connection itself is
                // unavailable. The ping blocks, which is acceptable only because this runs on the
                // worker thread.
                case ko_executing_request:
                	//Gestisco l'errore ko_executing_request per verificare se il server è raggiungibile correttamente o no
                	if (PingUtils.ping(this.mServerIP))
                		mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + restResponse.getErrorMessage();
                	else
                		mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " "+ restResponse.getErrorMessage();

            		if (mLogEnabled)
            			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_reading_response:
                	mErrorMessage = "ko_reading_response " + restResponse.getErrorMessage();
            		if (mLogEnabled)
            			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_response:
                	mErrorMessage = "ko_response " + restResponse.getErrorMessage();
            		if (mLogEnabled)
            			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_unsupported_encoding:
                	mErrorMessage = "ko_unsupported_encoding " + restResponse.getErrorMessage();
            		if (mLogEnabled)
            			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ok:
                    Gson gsonSendOrderResponse = new Gson();
                    // The body is parsed as JSON into SendOrderResponse, and its result code
                    // decides success below.
                    SendOrderResponse sendOrderResponse = gsonSendOrderResponse.fromJson(restResponse.getBody().toString(), SendOrderResponse.class);
                    // Only code 1 marks success. Every other code, including unlisted ones such as
                    // 11, leaves mSendOrderOK false and sets an error message for
                    // hideWaitProgressDialog.
                    switch (sendOrderResponse.getResult())
                    {
                        case 1://Completo
                            if (mLogEnabled)
                            	mLogger.debug(String.format("Sending the order from the table %s done. MaxNumVoce=%d", mOrder.getTableNumber(), sendOrderResponse.getMaxNumVoce()));
                        	//memorizzo il MaxNumVoce restituito dal server
                            mSendOrderOK = true;
                            // mMaxNumVoce is read by the activity only together with mSendOrderOK.
                            // On failure it stays at its default of 0.
                            mMaxNumVoce = sendOrderResponse.getMaxNumVoce();
                            break;
                        case 2://XML non valido
                        	mErrorMessage = activity.getString(R.string.msg_invalid_xml);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 3://Errore di autenticazione
                        	mErrorMessage = activity.getString(R.string.msg_authentication_failed);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 4://BaccoCS non creabile
                        	mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 5://BaccoCS non attivo
                        	mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 6://BaccoCS occupato
                        	mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 7://Lock Tavolo fallito
                        	mErrorMessage = activity.getString(R.string.msg_lock_table_failed);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 8: //Dati incompleti
                        	mErrorMessage = activity.getString(R.string.msg_incomplete_data);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                        	break;
                        case 9: //Tavolo non in stato di Lock
                        	mErrorMessage = activity.getString(R.string.msg_table_not_in_lock_state);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                        	break;
                        case 10: //Tavolo gia in lock da un altro device
                        	mErrorMessage = activity.getString(R.string.msg_table_already_lock_by_other_device);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 12: //Piatto a peso senza peso impostato
                        	mErrorMessage = activity.getString(R.string.msg_err_weight_item_without_weight_set);
                    		if (mLogEnabled)
                    			mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                            break;
                        case 13: //Piatto senza prezzo impostato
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

		// can use UI thread here
		@Override
		protected void onProgressUpdate(Void... unused) {
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(Void unused) {
			if (activity == null) {
				Log.w("BaccoDroid", "SendOrderAsyncTask onPostExecute() skipped -- no activity");
				return;
			}

			// Sends the full outcome and the pass-through parameters back to the activity on the
			// UI thread. When the activity is null, no callback happens and the wait dialog is
			// never hidden by this task.
			activity.hideWaitProgressDialog(1, mSendOrderOK, mErrorMessage, mMaxNumVoce, mcontoSeparato, mrichiediTotaleConto, mopt, mcameraContoHotel, mScontoAttivo, mCodiceCausale, mPerc, mValore, mEmissione);
		}
	}

	/**
	 * Static nested task that asks the server for the bill total of a table, separate account or
	 * room link. Its result is mTotaleConto, handed to hideWaitProgressDialogTotaleConto.
	 */
	public static class GetTotaleContoAsyncTask extends
			AsyncTask<Void, Void, Void> {

		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mTableNumber;
		int mContoSepID;
		int mRoomLinkId;
		String mErrorMessage = "";
		/**
		 * Boxed Double, so it stays null whenever the request fails or the body parses to null.
		 * The activity receives null in those cases.
		 */
		Double mTotaleConto;
		GetTotaleContoResponse totaleContoResponse;
		boolean mConsideraScontoPrecedente;
		/**
		 * mOpt, mcameraContoHotel and the document and discount values are returned unchanged in
		 * onPostExecute, so the activity can proceed with the same choices.
		 */
		Bundle mOpt;
		CamereContiHotel mcameraContoHotel;
		boolean mDocumentExtensionFlag;
		int mDiscountCode;
		double mDiscountPerc;
		double mDiscountVal;


		MenuBillActivity activity;

		GetTotaleContoAsyncTask(MenuBillActivity a,
								String serverIP,
								int jsonPort,
								int connTimeoutPref,
								int readTimeoutPref,
								String tableNumber,
								int contoSepID, int roomLinkId,
								boolean considerascontoprec,
								Bundle opt,
								CamereContiHotel cameraContoHotel,
								boolean documentExtensionFlag,
								int discountCode,
								double discountPerc,
								double discountVal)
		{
			activity = a;
			this.mServerIP = serverIP;
			this.mJsonPort = jsonPort;
			this.mConnTimeoutPref = connTimeoutPref;
			this.mReadTimeoutPref = readTimeoutPref;
			this.mTableNumber = tableNumber;
			this.mContoSepID = contoSepID;
			this.mRoomLinkId = roomLinkId;
			this.mConsideraScontoPrecedente = considerascontoprec;
			this.mOpt = opt;
			this.mcameraContoHotel = cameraContoHotel;
			this.mDocumentExtensionFlag = documentExtensionFlag;
			this.mDiscountCode = discountCode;
			this.mDiscountPerc = discountPerc;
			this.mDiscountVal = discountVal;
		}

		// can use UI thread here
		@Override
		protected void onPreExecute()
		{
			if (activity == null) {
				Log.w("BaccoDroid", "GetTotaleContoAsyncTask onPreExecute() skipped -- no activity");
				return;
			}
			// Dialog id 15 pairs with the dialog handled by hideWaitProgressDialogTotaleConto.
			activity.showWaitProgressDialog(15);
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(Void... params) {

            HttpPostManager httpPostManager = new HttpPostManager(
            		this.mServerIP,
            		this.mJsonPort,
            		this.mConnTimeoutPref,
            		this.mReadTimeoutPref,
            		this.activity);

            GetTotaleContoRequest totaleContoRequest = new GetTotaleContoRequest();
            Device dev = Device.GetDeviceInfo(this.activity);

            totaleContoRequest.setTableNumber(mTableNumber);
            totaleContoRequest.setConsideraScontoPrecedente(mConsideraScontoPrecedente);
            // The room link id is sent as the room association ID of the request.
            totaleContoRequest.setIDAssociazioneCamera(mRoomLinkId);
            totaleContoRequest.setContoSepID(mContoSepID);
            totaleContoRequest.setDevice(dev);
            totaleContoRequest.setDocumentExtensionFlag(mDocumentExtensionFlag);
            totaleContoRequest.setDiscountCode(mDiscountCode);
            totaleContoRequest.setDiscountPerc(mDiscountPerc);
            totaleContoRequest.setDiscountVal(mDiscountVal);

            RestResponse restResponse = httpPostManager.postGetTotaleConto(totaleContoRequest);

            // Starts each run with no error, so a message set here always belongs to this request.
            mErrorMessage = "";

            switch (restResponse.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + restResponse.getErrorMessage();
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + restResponse.getErrorMessage();
                    break;
                // Same reachability check as when sending the order: a ping reply selects the "not
                // running" message, and no reply selects the "not available" one.
                case ko_executing_request:
                    //Gestisco l'errore ko_executing_request per verificare se il server è raggiungibile correttamente o no
                    if (PingUtils.ping(this.mServerIP))
                        mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + restResponse.getErrorMessage();
                    else
                        mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + restResponse.getErrorMessage();
                    break;
                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + restResponse.getErrorMessage();
                    break;
                case ko_response:
                    mErrorMessage = "ko_response " + restResponse.getErrorMessage();
                    break;
                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + restResponse.getErrorMessage();
                    break;
                case ok:
                    Gson gson = new Gson();
                    this.totaleContoResponse = gson.fromJson(restResponse.getBody().toString(), GetTotaleContoResponse.class);
                    // Gson returns null when the body holds no JSON value. The check keeps
                    // mTotaleConto null instead of failing.
                    if (this.totaleContoResponse != null)
                    {
                        Double totaleConto = this.totaleContoResponse.getTotaleConto();
                        this.mTotaleConto = totaleConto;
                    }
                    break;
                // Results with no case of their own leave both mTotaleConto and mErrorMessage
                // unset.
                default:
                	break;
            }
			return null;
		}

		// can use UI thread here
		@Override
		protected void onProgressUpdate(Void... unused) {
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(Void unused) {
			if (activity == null) {
				Log.w("BaccoDroid", "GetTotaleContoAsyncTask onPostExecute() skipped -- no activity");
				return;
			}

			// Only the total and the pass-through values reach the activity. mErrorMessage set
			// above is not passed on.
			activity.hideWaitProgressDialogTotaleConto(mTotaleConto, mOpt, mcameraContoHotel, mDocumentExtensionFlag, mDiscountCode, mDiscountPerc, mDiscountVal);
		}
	}
}
