package it.syriza.android.baccodroid.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.CamereHotel;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetMaxNumVoceTableRequest;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.UnlockTableRequest;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MenuBillActivity extends AppCompatActivity
        implements MenuListFragment.OnProductOrVariationSelectedListener,
        BillListFragment.OnProductOrVariationOrFreeNoteAddedListener,
        CustomChooseFiscalDocumentDialogFragment.OnChooseFiscalDocumentListener,
        CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener,
        CustomEditDialogFragment.OnEditDialogListener,
        ActionBar.OnNavigationListener,
        CustomChangeQuantityDialogFragment.OnChangeQuantityListener,
        CustomChoosePaymentTypesFragment.OnPaymentTypeListener,
        CustomChooseCameraContoTypesFragment.OnCameraContoTypeListener,
        CustomChooseTariffarioDialogFragment.OnChooseTariffeListener {

	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}

	public static class GetCamereHotelAsyncTask extends AsyncTask<Void, Void, Void> {
		String mErrorMessage;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		MenuBillActivity activity = null;
		String mTableNumber;
		List<CamereHotel> lstCamere = new ArrayList<CamereHotel>();
		GetCamereHotelAsyncTask(MenuBillActivity activity, String serverIP, int jsonPort,
	                            int connTimeoutPref, int readTimeoutPref) {
			this.mErrorMessage = "";
			this.activity = activity;
			this.mServerIP = serverIP;
			this.mJsonPort = jsonPort;
			this.mConnTimeoutPref = connTimeoutPref;
			this.mReadTimeoutPref = readTimeoutPref;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			HttpResponse rp;
			StringBuffer sb = new StringBuffer("");
			BufferedReader reader;
			DocumentBuilderFactory dbf;
			DocumentBuilder db;
			InputSource is;
			NodeList nl;
			String url;

			try {
				DefaultHttpClient hc = new DefaultHttpClient();
				
				url = GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin";
                HttpGet hget = new HttpGet(url);
				rp = hc.execute(hget);
				
				reader = new BufferedReader(new InputStreamReader(rp.getEntity().getContent(), "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb = sb.append(line);
                }
                if (sb!=null) {
                	if (sb.length()>0) {
                	
				        try {			        
				        	dbf = DocumentBuilderFactory.newInstance();
				        	// the response comes from the network: do not expand entity references
				        	dbf.setExpandEntityReferences(false);
				            db = dbf.newDocumentBuilder();
				            is = new InputSource();
				            is.setCharacterStream(new StringReader(sb.toString()));
	
				            Document doc = db.parse(is); 
				            nl = doc.getElementsByTagName("CAMERE");
				            
				            for (int i = 0; i < nl.getLength(); i++)
				      	     {  
				      	      Element el = (Element) nl.item(i);
				      	      
				      	      for (int j = 0; j<el.getChildNodes().getLength(); j++) 
				      	      {
					      	      Element camera = (Element) el.getElementsByTagName("CAMERA").item(j);
					      	      
					      	      CamereHotel cam = new CamereHotel();
					      	      cam.setCamere(camera.getAttribute("NumeroCamera").toString());
					      	      
					      	      lstCamere.add(cam);
				      	      }
				      	     }
				        } catch (Exception e) {
				            e.printStackTrace();
				            Log.d("BaccoDroid","Caricamento camere: spacchettamento errore: " + e.getMessage());
				        }
                	}
                }
            } catch (Exception e) {
            	Log.d("BaccoDroid","Caricamento camere: " + GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin" + " errore: " + e.getMessage());
            	 e.printStackTrace();
            }
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "getCamereHotelAsyncTask onPreExecute() skipped -- no activity");
				return;
			} else {
				activity.showWaitProgressDialog(16);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity == null) {
				Log.w("BaccoDroid", "getCamereHotelAsyncTask onPostExecute() skipped -- no activity");
			} else {
				activity.hideWaitProgressDialogCaricamentoCamereHotel(lstCamere);
			}
		}
	}

    public static class UnlockTableAsyncTask extends AsyncTask<Void, Void, Void> {

		MenuBillActivity activity = null;
		String mTableNumber;
		String mErrorMessage;
		boolean mLockTableOK;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		boolean mLogEnabled;
	    Logger mLogger;

		UnlockTableAsyncTask(MenuBillActivity activity, String serverIP, int jsonPort,
                int connTimeoutPref, int readTimeoutPref, String tableNumber,
                boolean logEnabled, Logger logger) {
			this.mLockTableOK = false;
			this.mErrorMessage = "";
			this.activity = activity;
			this.mServerIP = serverIP;
			this.mJsonPort = jsonPort;
			this.mConnTimeoutPref = connTimeoutPref;
			this.mReadTimeoutPref = readTimeoutPref;
			this.mTableNumber = tableNumber;
	        this.mLogEnabled = logEnabled;
	        this.mLogger = logger;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
	        if (mLogEnabled) {
	            mLogger.debug(String.format("Unlocking table %s in progress...", mTableNumber));
	        }

	        HttpPostManager httppm = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
			
	        UnlockTableRequest req = new UnlockTableRequest();
	        req.setTableNumber(mTableNumber);
	        req.setDevice(Device.GetDeviceInfo(activity));

			RestResponse rr = httppm.postUnlockTable(req);

	        mErrorMessage = "";
	        mLockTableOK = false;
	        
	        switch(rr.getResult()) {
		        case ko_connectiontimeout:
		        	mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + rr.getErrorMessage(); 
		        	if (mLogEnabled) {
		        		mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		        	}
		        	break;
		        case ko_receivetimeout:
		        	mErrorMessage = "ko_receivetimeout " + rr.getErrorMessage(); 
		        	if (mLogEnabled) {
		        		mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		        	}
		        	break;
		        case ko_executing_request:
		        	if (PingUtils.ping(mServerIP)) {
		        		mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + rr.getErrorMessage();
		        	} else {
			        	mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + rr.getErrorMessage();
			        }
		        	if (mLogEnabled) {
		        		mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		        	}
		        	break;
		        case ko_reading_response:
		        	mErrorMessage = "ko_reading_response " + rr.getErrorMessage(); 
		        	if (mLogEnabled) {
		        		mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		        	}
		        	break;
		        case ko_response:
		        	mErrorMessage = "ko_response " + rr.getErrorMessage(); 
		        	if (mLogEnabled) {
		        		mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		        	}
		        	break;
		        case ko_unsupported_encoding:
		        	mErrorMessage = "ko_unsupported_encoding " + rr.getErrorMessage(); 
		        	if (mLogEnabled) {
		        		mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		        	}
		        	break;
		        case ok:
		        	switch(Integer.parseInt(rr.getBody().toString())) {
	        			case 1: 
	        				mLockTableOK = true;
	        				if (mLogEnabled) {
	        	    			mLogger.debug(String.format("Unlock table %s done.", mTableNumber));
	        	        	}
	        				break;
	        			case 2:
	        				mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
	        	        	if (mLogEnabled) {
	        	    			mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
	        	        	}
	        	        	break;
	        			case 3:
	        				mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
	        	        	if (mLogEnabled) {
	        	    			mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
	        	        	}
	        	        	break;
	        			case 4:
	        				mErrorMessage = activity.getString(R.string.msg_baccomobileserver_not_creatable);
	        	        	if (mLogEnabled) {
	        	    			mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
	        	        	}
	        	        	break;
	        			case 5:
	        				mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
	        	        	if (mLogEnabled) {
	        	    			mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
	        	        	}
	        	        	break;
		        		default:
		        			mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
		        			if (mLogEnabled) {
		            			mLogger.debug(String.format("Unlock table %s failed. Error=%s", mTableNumber, mErrorMessage));
		            		}
		        			break;		        			
		        	}
		        	break;
		        default:
		        	// il risultato e' sconosciuto!
		        	break;
	        }
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "UnlockTableAsyncTask onPreExecute() skipped -- no activity");
				return;
			} else {
				activity.showWaitProgressDialog(2);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity == null) {
				Log.w("BaccoDroid", "UnlockTableAsyncTask onPostExecute() skipped -- no activity");
			} else {
				activity.hideWaitProgressDialog(2, mLockTableOK, mErrorMessage, -1, false, false, null, null, false, 0, 0, 0, false);
			}
		}
	}

	public static class GetMaxNumVoceTableAsyncTask extends AsyncTask<Void, Void, Void> {

		MenuBillActivity activity = null;
		
        private boolean mPrintTheOrder;
        private int mFiscalDocumentCode;
        private String mSiglaPagamentiCode;
        private Double mTotale = 0D;
        String mTableNumber;

		String mErrorMessage;
		int maxNumVoce = -1;
		boolean mGetMaxNumVoceTableOK = false;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;

		boolean mcontoSeparato;
		boolean mrichiediTotaleConto;
		CamereContiHotel mcameraContoHotel;
	    Bundle mopt;
	    
	    boolean mScontoAttivo; int mCodiceCausale; double mPerc; double mValore; boolean mEmissione;
	    
		GetMaxNumVoceTableAsyncTask(MenuBillActivity activity, String serverIP, int jsonPort,
                int connTimeoutPref, int readTimeoutPref, String tableNumber, boolean printTheOrder,
                int fiscalDocumentCode, boolean contoSeparato, String siglaPagamenti,
                Double totale, boolean richiediTotaleConto, Bundle opt, CamereContiHotel camereContoHotel,
			    boolean scontoAttivo, int codiceCausale, double perc, double valore, boolean emissione) {
			this.mErrorMessage = "";
			this.activity = activity;
			this.mServerIP = serverIP;
			this.mJsonPort = jsonPort;
			this.mConnTimeoutPref = connTimeoutPref;
			this.mReadTimeoutPref = readTimeoutPref;
			this.mTableNumber = tableNumber;
            this.mPrintTheOrder = printTheOrder;
            this.mFiscalDocumentCode = fiscalDocumentCode;
            this.mcontoSeparato = contoSeparato;
            this.mSiglaPagamentiCode = siglaPagamenti;
            this.mTotale = totale;
    	    this.mrichiediTotaleConto = richiediTotaleConto;
    	    this.mcameraContoHotel = camereContoHotel;
    	    this.mopt = opt;
    	    this.mScontoAttivo = scontoAttivo;
    	    this.mCodiceCausale = codiceCausale;
    	    this.mPerc = perc;
    	    this.mValore = valore;
    	    this.mEmissione = emissione;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
	        HttpPostManager httppm = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
			
	        GetMaxNumVoceTableRequest req = new GetMaxNumVoceTableRequest();
	        req.setTableNumber(mTableNumber);
	        req.setDevice(Device.GetDeviceInfo(activity));

			RestResponse rr = httppm.postGetMaxNumVoceTable(req);

	        mErrorMessage = "";
	        mGetMaxNumVoceTableOK = false;
	        
	        switch(rr.getResult()) {
		        case ko_connectiontimeout:
		        	mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + rr.getErrorMessage(); 
		        	break;
		        case ko_receivetimeout:
		        	mErrorMessage = "ko_receivetimeout " + rr.getErrorMessage(); 
		        	break;
		        case ko_executing_request:
		        	if (PingUtils.ping(mServerIP)) {
		        		mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + rr.getErrorMessage();
		        	} else {
			        	mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + rr.getErrorMessage();
			        }
		        	break;
		        case ko_reading_response:
		        	mErrorMessage = "ko_reading_response " + rr.getErrorMessage(); 
		        	break;
		        case ko_response:
		        	mErrorMessage = "ko_response " + rr.getErrorMessage(); 
		        	break;
		        case ko_unsupported_encoding:
		        	mErrorMessage = "ko_unsupported_encoding " + rr.getErrorMessage(); 
		        	break;
		        case ok:
		        	maxNumVoce = Integer.parseInt(rr.getBody().toString());
		        	mGetMaxNumVoceTableOK = true;
		        	break;
		        default:
		        	// il risultato e' sconosciuto!
		        	break;
	        }
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "GetMaxNumVoceTableAsyncTask onPreExecute() skipped -- no activity");
				return;
			} else {
				activity.showWaitProgressDialog(3);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			final GetMaxNumVoceTableAsyncTask task = this;
			if (activity == null) {
				Log.w("BaccoDroid", "GetMaxNumVoceTableAsyncTask onPostExecute() skipped -- no activity");
			} else {
                if (!task.mGetMaxNumVoceTableOK) {

			        // Use the Builder class for convenient dialog construction
			    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    	builder.setTitle(activity.getString(R.string.lbl_attenzione));
			    	builder.setCancelable(false);
			    	if (task.mFiscalDocumentCode>0) {
			    		builder.setMessage(activity.getString(R.string.msg_sendorder_warning_failedwithdoc_retry));
			    	} else {
			    		builder.setMessage(activity.getString(R.string.msg_sendorder_warning_failed_retry));
			    	}
			    	builder.setPositiveButton(activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   GetMaxNumVoceTableAsyncTask reinviaOrdine = new GetMaxNumVoceTableAsyncTask(task.activity, task.mServerIP, task.mJsonPort, task.mConnTimeoutPref, task.mReadTimeoutPref, task.mTableNumber, task.mPrintTheOrder, task.mFiscalDocumentCode, task.mcontoSeparato, task.mSiglaPagamentiCode, task.mTotale, task.mrichiediTotaleConto, task.mopt, task.mcameraContoHotel, task.mScontoAttivo, task.mCodiceCausale, task.mPerc, task.mValore, task.mEmissione);
			            	   reinviaOrdine.execute();
			               }
			           });
			    	builder.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   activity.hideWaitProgressDialog(3, task.mGetMaxNumVoceTableOK, task.mErrorMessage, task.maxNumVoce, task.mcontoSeparato, task.mrichiediTotaleConto, task.mopt, task.mcameraContoHotel, task.mScontoAttivo, task.mCodiceCausale, task.mPerc, task.mValore, task.mEmissione);
			               }
			        });
			    	AlertDialog alertDialog = builder.create();
			    	alertDialog.show();
                } else {
                    activity.hideWaitProgressDialog(3, task.mGetMaxNumVoceTableOK, task.mErrorMessage, task.maxNumVoce, task.mcontoSeparato, task.mrichiediTotaleConto, task.mopt, task.mcameraContoHotel, task.mScontoAttivo, task.mCodiceCausale, task.mPerc, task.mValore, task.mEmissione);
                }
			}
		}

        public boolean isPrintTheOrder() {
            return mPrintTheOrder;
        }

        public int getFiscalDocumentCode() {
            return mFiscalDocumentCode;
        }

        public String getSiglaPagamentiCode() {
            return mSiglaPagamentiCode;
        }

        public Double getTotaleConto() {
            return mTotale;
        }
    }
}
