/*
 * A dialog that lets the user pick a hotel room and then one of the accounts linked to that room,
 * and reports the chosen account to the host activity. The room list comes in through the
 * constructor or is reloaded from the hotel server. Tapping a room, or searching by its number,
 * starts a background task that downloads that room's accounts as XML and rebuilds the account
 * list. Both tasks are static nested classes and reach the dialog only through static fields (list
 * views, adapters, lists, progress dialog, selected account position), so onCreateView must have
 * run before either task starts.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.CamereContiTypeBaseAdapter;
import it.syriza.android.baccodroid.adapter.CamereTypeBaseAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.CamereHotel;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ViewUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Dialog with a room list on one side and the accounts of the selected room on the other. The
 * confirm button hands the selected account back through OnCameraContoTypeListener; the cancel
 * button closes without a callback.
 */
public class CustomChooseCameraContoTypesFragment extends DialogFragmentBackDisabled {

	/**
	 * Implemented by the host activity, which onAttach casts to this type. The confirm handler
	 * calls it with the value of getID(), the selected account, the opt bundle, true and
	 * mTotalRichiestoAlServer, all passed through unchanged.
	 */
	public interface OnCameraContoTypeListener {
        public void onCameraContoTypeChosenDialog(int DialogId,CamereContiHotel obj,Bundle opt,Boolean buttonOkPressed, double totalRichiestoDaServer);
	}

	/**
	 * Static so the static task classes can replace them in onPostExecute; each task builds a
	 * fresh adapter rather than updating the existing one.
	 */
	static CamereTypeBaseAdapter adapterCamereHotelType;
	static CamereContiTypeBaseAdapter adapterCamereContiHotelType;

	/**
	 * Set by the constructor and replaced wholesale by GetCamereHotelAsyncTask. It is static and
	 * not written to the saved state, so a fragment recreated through the empty constructor sees
	 * whatever list the class last held.
	 */
	static private List<CamereHotel> lstCamereHotel;
	/**
	 * One instance for the class's lifetime: the accounts task and the search handler clear and
	 * refill it in place, so the adapter built on it and the item click handler always read the
	 * same contents.
	 */
	static private List<CamereContiHotel> lstCamereConti = new ArrayList<CamereContiHotel>();

	GetCamereHotelAsyncTask getCamereHotelAsyncTask;
	GetClientiHotelCameraAsyncTask getClientiHotelCameraAsyncTask;
	
	private OnCameraContoTypeListener mCallback;
	/**
	 * Room number of the last room or account clicked; the search and room clicks pass it to
	 * getClientiHotelCamera.
	 */
	private String currentNumeroCamera = "";
	
	/**
	 * Index of the selected account in the account list, or -1 for none; the confirm button
	 * refuses to proceed while it is negative.
	 */
	private static int currentCamereContoListPosition = -1;
	private int currentCamereHotelListPosition = -1;
	
	/**
	 * Static so onPostExecute of the tasks can install new adapters on them.
	 */
	private static ListView listViewCamere;
	private static ListView listViewCamereConti;
	TextView textViewDataOdierna;
	TextView textViewDataArrivo;
	TextView textViewDataPartenza;
	TextView textViewRicerca;
	
	private int ID;
	/**
	 * One progress dialog shared by both tasks: onPreExecute retitles and shows it, onPostExecute
	 * dismisses it.
	 */
	static private ProgressDialog waitProgressDialog;

	CheckBox chkRicercaNome;
	ImageButton buttonRicerca;
	Button buttonRefresh;

	private String Title;

	private Bundle opt;
	/**
	 * Received at construction or from saved state and only forwarded to the listener.
	 */
	double mTotalRichiestoAlServer;
	
	// Empty constructor required for DialogFragment
    public CustomChooseCameraContoTypesFragment() {
    }
    
    /**
     * Keeps the title, options and total on the instance; the room list goes into the static field
     * shared with the tasks.
     */
    public CustomChooseCameraContoTypesFragment(String pTitle,List<CamereHotel> pLstCamereHotel,Bundle opt, double totalRichiestoAlServer ) {
        setTitle(pTitle);
        lstCamereHotel = pLstCamereHotel;
        this.opt = opt;
        mTotalRichiestoAlServer = totalRichiestoAlServer;
    }

    /**
     * When the system recreates the fragment through the empty constructor, the title, the options
     * and the total come back from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString("Title"));
            opt = savedInstanceState.getBundle("Opt");
            mTotalRichiestoAlServer = savedInstanceState.getDouble("TotalRichiestoAlServer");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putString("Title", getTitle());
        outState.putBundle("Opt", opt);
        outState.putDouble("TotalRichiestoAlServer", mTotalRichiestoAlServer);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Get field from view
		final View view = inflater.inflate(R.layout.bd_dialog_choose_cameracontotype, container);
		// Set title
		getDialog().setTitle(getTitle());
		
		// Both list views go into static fields so the background tasks can swap their adapters.
		listViewCamere = (ListView) view.findViewById(R.id.bd_fragment_camere_listview);
		listViewCamereConti = (ListView) view.findViewById(R.id.bd_fragment_listview_conti);
		
		textViewDataOdierna = (TextView) view.findViewById(R.id.bd_fragment_txt_dataodierna);
		textViewDataArrivo = (TextView) view.findViewById(R.id.bd_fragment_txt_dataarrivo);
		textViewDataPartenza = (TextView) view.findViewById(R.id.bd_fragment_txt_datapartenza);
		textViewRicerca = (TextView) view.findViewById(R.id.bd_fragment_menu_txt_ricerca);
		
		Calendar rightNow = Calendar.getInstance();
		int anno = rightNow.get(Calendar.YEAR); // anno nnnn (es. 1999)
		int mese = rightNow.get(Calendar.MONTH); // mese 0-11 (0 è gennaio, 11 dicembre)
		int giorno = rightNow.get(Calendar.DAY_OF_MONTH); // giorno nel mese 1-31
		
		// Calendar.MONTH is zero-based, so one is added; there is no zero padding and a space
		// precedes the first slash, e.g. day 5 of the third month shows as "5 /3/" followed by the
		// year.
		textViewDataOdierna.setText(giorno+" /" + (mese+1) + "/" + anno);
		
		// Not cancelable, so the user cannot close it while a download is running; only a task's
		// onPostExecute dismisses it.
		waitProgressDialog = new ProgressDialog(getActivity());
		waitProgressDialog.setTitle(getActivity().getString(R.string.msg_CamereHotel));
		waitProgressDialog.setMessage(getActivity().getString(R.string.msg_waitplease));
		waitProgressDialog.setIndeterminate(true);
		waitProgressDialog.setCancelable(false);
		
		// The room adapter is built on the list passed to the constructor, with text colours and
		// font size taken from the device profile settings.
		adapterCamereHotelType = new CamereTypeBaseAdapter(getActivity(), lstCamereHotel,0xff00ffff,GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),0xff0000ff,GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList());
		listViewCamere.setAdapter(adapterCamereHotelType);
		listViewCamere.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Selecting a room highlights it, remembers its number and immediately starts the download
		// of its accounts.
		listViewCamere.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        	@Override 
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	        			// Guards against a null list; with the list present, the position comes
	        			// from the list view and indexes the same list the adapter shows.
	        			if (position > -1 && lstCamereHotel != null) {
	        				CamereHotel selectedCamereHotel = lstCamereHotel.get(position);
			                currentNumeroCamera = selectedCamereHotel.getNumeroCamera();
			                setGroupSelectionPosition(position);
			                getClientiHotelCamera(currentNumeroCamera);
	        			}
	        	}
	        });
		// Selecting an account shows its arrival and departure dates and records its position,
		// which the confirm button later reads.
		listViewCamereConti.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		        	@Override 
		        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	        			if (position > -1 && lstCamereConti != null) {
	        				CamereContiHotel selectedCamereContoHotel = lstCamereConti.get(position);
			                currentNumeroCamera = selectedCamereContoHotel.getNumeroCamera();
			                textViewDataArrivo.setText(selectedCamereContoHotel.getDataArrivo());
			                textViewDataPartenza.setText(selectedCamereContoHotel.getDataPartenza());
			                setGroupContoSelectionPosition(position);
		        		}
		        	}
	        	}
		);
		
		chkRicercaNome = (CheckBox) view.findViewById(R.id.bd_fragment_menu_chk_tiporicerca);
		// Hidden, so the search handler below only ever runs its room-number branch when the box
		// is unchecked.
		chkRicercaNome.setVisibility(View.GONE);
				
		buttonRefresh = (Button)view.findViewById(R.id.bd_fragment_btn_refreshcamere);
		// Reloads the whole room list from the server.
		buttonRefresh.setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	        	 aggiornaCamere();
	         }
	     });

		buttonRicerca = (ImageButton)view.findViewById(R.id.bd_fragment_menu_btn_ricerca);
		buttonRicerca.setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	        	 // Non-empty text searches the loaded rooms by exact room number; empty text
	        	 // behaves like the refresh button.
	        	 if (textViewRicerca.getText().length() > 0) {
	        		 // Cerca la camera con il numero richiesto e ne carica i conti
	        		 if (!chkRicercaNome.isChecked()) {
	        			 // The accounts of the previous room are cleared and the selection reset
	        			 // before the new download, so the confirm button cannot return an account
	        			 // from another room.
	        			 lstCamereConti.clear();
	        			 if (adapterCamereContiHotelType != null) {
	                     	 currentCamereContoListPosition = -1;
	        				 adapterCamereContiHotelType.clear();
	        				 adapterCamereContiHotelType.notifyDataSetChanged();
	        			 }
	                     // Only the first exact string match is used because of the break; for
	                     // example "12" matches a room "12" but not "012". With no match the
	                     // account list simply stays empty.
	                     for(int i = 0; lstCamereHotel != null && i<=lstCamereHotel.size()-1;i++){
	                    	CamereHotel lineaTabella = lstCamereHotel.get(i);
	                    	if(lineaTabella.getNumeroCamera().equals(textViewRicerca.getText().toString())){
	                    		// The two posted scrolls run in order on the UI thread: first to
	                    		// the top, then to the matched row.
	                    		listViewCamere.post(new Runnable() {
	                    		    @Override
	                    		    public void run() {
	                    		    	listViewCamere.smoothScrollToPosition(0);
	                    		    }
	                    		});
	                			CamereHotel selectedCamereHotel = lstCamereHotel.get(i);
	                			currentNumeroCamera = selectedCamereHotel.getNumeroCamera();
	                			setGroupSelectionPosition(i);
	                			getClientiHotelCamera(currentNumeroCamera);
	                    		adapterCamereHotelType.notifyDataSetChanged();
	                			listViewCamere.setSelection(i);
	        					// A final copy of the index is needed for the anonymous Runnable
	        					// to capture it.
	        					final int position = i;
	    	                    listViewCamere.post(new Runnable() {
	    	                            @Override
	    	                            public void run() {
	    	                                    listViewCamere.smoothScrollToPosition(position);
	    	                            }
	    	                    });
	                        	break;
	                    	}
	                     }
	                     // The keyboard is hidden after a search, whether or not a room matched.
	                     InputMethodManager inputMgr = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                     inputMgr.hideSoftInputFromWindow(textViewRicerca.getWindowToken(), 0);
            		 }
	        	 } else {
	        		 aggiornaCamere();
	        	 }
	         }
	     });
		
	    // Confirm and cancel share one handler that dispatches on the view id.
	    ImageButton b1 = (ImageButton) view.findViewById(R.id.bd_fragment_btn_emetti);
	    b1.setOnClickListener(OnClickHandler);
	    b1 = (ImageButton) view.findViewById(R.id.bd_fragment_btn_annulla);
		b1.setOnClickListener(OnClickHandler);

		ViewUtilities.AdjustViewFullVerticalVisibility(view);

		return view;
	}
    
	/**
	 * Any button other than confirm closes the dialog without notifying the listener.
	 */
	View.OnClickListener OnClickHandler = new View.OnClickListener() 
    { 
        @Override
        public void onClick(View v) 
        {
            int resId = v.getId();
            switch (resId) {
            case R.id.bd_fragment_btn_emetti:
            	// With an account selected and a listener attached, the listener is called and
            	// then the dialog closes; with no listener the dialog stays open and nothing is
            	// shown. With no selection a short toast asks the user to choose an account.
            	if(currentCamereContoListPosition >= 0) {
            		// Read through the list view's current adapter, which is the one the accounts
            		// task installed last.
            		CamereContiHotel selectedCamereContoHotel = (CamereContiHotel)listViewCamereConti.getAdapter().getItem(currentCamereContoListPosition);
	                if (mCallback != null) {
			            mCallback.onCameraContoTypeChosenDialog(getID(),selectedCamereContoHotel,opt,true,mTotalRichiestoAlServer);
			            dismiss();
	                }
            	} else {
            		Context context = getActivity().getApplicationContext();
        			Toast toast = Toast.makeText(context, context.getString(R.string.msg_choose_one_contocamera), Toast.LENGTH_SHORT);
        			toast.show();
            	}
            	break;
            default:
            	dismiss();
            	break;
            }
        } 
    }; 


    /**
     * Fails at attach time with a message naming the activity if it does not implement the
     * listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented OnCameraContoTypeListener interface, which courses an event to the activity
        try {
            mCallback = (OnCameraContoTypeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The activity " + activity.toString() + " must implement OnCameraContoTypeListener interface");
        }
    }
    
    
    /**
     * Synchronous version of the room download: it POSTs an empty form and blocks the calling
     * thread for up to the connect plus read timeouts. Exceptions are logged, not thrown, and the
     * rooms collected so far are returned, so a failed request gives an empty list.
     */
    public static List<CamereHotel> getCamereHotel() {
    	List<CamereHotel> lstCamereHotel = new ArrayList<CamereHotel>();
    	CamereHotel camereHotel;
    	HttpClient httpclient = new DefaultHttpClient();
    	// The preferences hold seconds and the HTTP parameters take milliseconds, e.g. 10 becomes
    	// 10000.
    	HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), DevicePreferencies.ConnTimeoutPref * 1000);
    	HttpConnectionParams.setSoTimeout(httpclient.getParams(), DevicePreferencies.ReadTimeoutPref * 1000);
    	try {
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer()+"?method=getlistacamerecheckin");
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httpPost, localContext);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            StringBuffer s = new StringBuffer("");
            // readLine strips line breaks, so the lines are joined without separators before
            // parsing.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            if (s != null && s.length() > 0) {
            	DocumentBuilder builder;
            	try {
            		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            		InputSource is = new InputSource();
            		is.setCharacterStream(new StringReader(s.toString()));
            		Document doc = builder.parse(is);
	        		// Every CAMERA element under each CAMERE element yields one room whose number
	        		// is the NumeroCamera attribute.
	        		NodeList nodesArrayList = doc.getElementsByTagName("CAMERE");
	        		for (int i = 0; i < nodesArrayList.getLength(); i++) {
	        			Element element = (Element) nodesArrayList.item(i);
	        			
	        			NodeList nList = element.getElementsByTagName("CAMERA");
	        			for (int j = 0; j < nList.getLength(); j++) {
		        			Element ListElem = (Element) element.getElementsByTagName("CAMERA").item(j);
		        			
		        			camereHotel = new CamereHotel();
		        			camereHotel.setCamere(ListElem.getAttribute("NumeroCamera").toString());
		        			lstCamereHotel.add(camereHotel);
	        			}
	        		}
            	} catch (Exception ex) {
            		ex.printStackTrace();
            		Log.d("BaccoDroid","Caricamento camere: spacchettamento errore: " + ex.getMessage());
            	}
        	}
		} catch (Exception e) {
			Log.d("BaccoDroid","Caricamento camere: " + GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer()+"?method=getlistacamerecheckin errore: " + e.getMessage());
    		e.printStackTrace();
		} finally {
			// Runs after success or failure, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
    	return lstCamereHotel;
    }

	/**
	 * Static twin of setGroupContoSelectionPosition so the accounts task can call it; it does
	 * nothing while no account adapter exists.
	 */
	private static void setCameraContoSelectionPosition(int position) {
		if (adapterCamereContiHotelType != null) {
	        	currentCamereContoListPosition = position;
	        	adapterCamereContiHotelType.setSelectedPosition(position);
		}
	}	

    /**
     * The room list is replaced on the UI thread when the task finishes. The server address and
     * port are passed in, but the task builds its URL from the device profile setting.
     */
    private void aggiornaCamere() {
        getCamereHotelAsyncTask = new GetCamereHotelAsyncTask(getActivity(), DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
        		DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref);
        getCamereHotelAsyncTask.execute();
    }

	/**
	 * Highlights the room row; it does nothing before the room adapter exists.
	 */
	private void setGroupSelectionPosition(final int position) {
		if (adapterCamereHotelType != null) {
			currentCamereHotelListPosition = position;
			adapterCamereHotelType.setSelectedPosition(position);
		}
	}	
	
	private void setGroupContoSelectionPosition(int position) {
		if (adapterCamereContiHotelType != null) {
			currentCamereContoListPosition = position;
			adapterCamereContiHotelType.setSelectedPosition(position);
		}
	}	

    /**
     * Each call creates a new task, since an AsyncTask instance can be executed only once.
     */
    public void getClientiHotelCamera(String numeroCamera) {
        getClientiHotelCameraAsyncTask = new GetClientiHotelCameraAsyncTask(getActivity(), DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
        		DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref,numeroCamera);
        getClientiHotelCameraAsyncTask.execute();
    }

    
    /**
     * Background room reload using a GET to the same server method as getCamereHotel. Rooms go
     * into a list owned by the task, which onPostExecute installs as the shared room list on the
     * UI thread.
     */
    static public class GetCamereHotelAsyncTask extends AsyncTask<Void, Void, Void> {
    	String mServerIP;
    	int mJsonPort;
    	String mTableNumber;
    	int mConnTimeoutPref;
    	int mReadTimeoutPref;

    	List<CamereHotel> lstCamere = new ArrayList<CamereHotel>();
    	String mErrorMessage = "";
    	Activity activity;
    	
    	GetCamereHotelAsyncTask(Activity activity,String pServerIP,int pJsonPort,int pConnTimeoutPref,int pReadTimeoutPref) {
    		this.activity = activity;
    		this.mServerIP = pServerIP;
    		this.mJsonPort = pJsonPort;
    		this.mConnTimeoutPref = pConnTimeoutPref;
    		this.mReadTimeoutPref = pReadTimeoutPref;
    	}

    	@Override
    	protected Void doInBackground(Void... params) {
        	CamereHotel camereHotel;
        	HttpClient client = new DefaultHttpClient();
        	// Seconds from the preferences converted to milliseconds.
        	HttpConnectionParams.setConnectionTimeout(client.getParams(), mConnTimeoutPref * 1000);
        	HttpConnectionParams.setSoTimeout(client.getParams(), mReadTimeoutPref * 1000);
        	try {
        		HttpGet request = new HttpGet(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer()+"?method=getlistacamerecheckin");
            	HttpResponse response = client.execute(request);
            	BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            	String sResponse;
                StringBuffer s = new StringBuffer("");
                while ((sResponse = in.readLine()) != null) {
                    s = s.append(sResponse);
                }
                if (s != null && s.length() > 0) {
                	DocumentBuilder builder;
                	try {
                		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                		InputSource is = new InputSource();
                		is.setCharacterStream(new StringReader(s.toString()));
                		Document doc = builder.parse(is);
                		NodeList nodesArrayList = doc.getElementsByTagName("CAMERE");
                		for (int i = 0; i < nodesArrayList.getLength(); i++) {
                			Element element = (Element) nodesArrayList.item(i);
                			
                			NodeList nList = element.getElementsByTagName("CAMERA");
                			for (int j = 0; j < nList.getLength(); j++) {
                    				Element ListElem = (Element) element.getElementsByTagName("CAMERA").item(j);
                    				
		        					camereHotel = new CamereHotel();
		        					camereHotel.setCamere(ListElem.getAttribute("NumeroCamera").toString());
		        					lstCamere.add(camereHotel);
                    		}
                		}
                	} catch (Exception ex) {
                		ex.printStackTrace();
                		Log.d("BaccoDroid","Caricamento camere: spacchettamento errore: " + ex.getMessage());
                	}
            	}
			} catch (Exception e) {
				Log.d("BaccoDroid","Caricamento camere: " + GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer()+"?method=getlistacamerecheckin errore: " + e.getMessage());
        		e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
   			return null;
    	}
    	
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		/**
		 * Needs the shared progress dialog created in onCreateView; the title is reset because the
		 * accounts task uses the same dialog with another title.
		 */
		@Override
		protected void onPreExecute() {
			waitProgressDialog.setTitle(activity.getString(R.string.msg_CamereHotel));
			waitProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (waitProgressDialog != null )
				waitProgressDialog.dismiss();
			// The shared list now refers to this task's list, so a new adapter is built for it; on
			// failure that list is empty and the room view shows no rows.
			lstCamereHotel = lstCamere; 
			adapterCamereHotelType = new CamereTypeBaseAdapter(activity, lstCamereHotel,0xff00ffff,GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),0xff0000ff,GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList());

			listViewCamere.setAdapter(adapterCamereHotelType);
		}
    	
    }

    /**
     * Background download of the accounts linked to one room number; results replace the contents
     * of the shared account list in onPostExecute.
     */
    static public class GetClientiHotelCameraAsyncTask extends AsyncTask<Void, Void, Void> {
    	String mServerIP;
    	int mJsonPort;
    	String mTableNumber;
    	int mConnTimeoutPref;
    	int mReadTimeoutPref;
    	String mnumCamera;
    	List<CamereContiHotel> lstConti = new ArrayList<CamereContiHotel>();
    	
    	List<CamereHotel> lstCamere = new ArrayList<CamereHotel>();
    	String mErrorMessage = "";
    	Activity activity;
    	
    	GetClientiHotelCameraAsyncTask(Activity activity,String pServerIP,int pJsonPort,int pConnTimeoutPref,int pReadTimeoutPref,String pnumCamera) {
    		this.activity = activity;
    		this.mServerIP = pServerIP;
    		this.mJsonPort = pJsonPort;
    		this.mConnTimeoutPref = pConnTimeoutPref;
    		this.mReadTimeoutPref = pReadTimeoutPref;
    		this.mnumCamera = pnumCamera;
    	}

    	@Override
    	protected Void doInBackground(Void... params) {
        	HttpClient httpClient = new DefaultHttpClient();
        	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), mConnTimeoutPref * 1000);
        	HttpConnectionParams.setSoTimeout(httpClient.getParams(), mReadTimeoutPref * 1000);
        	try {
        		// Accounts are collected in a list owned by this task and copied into the static
        		// list the account adapter is built on in onPostExecute, on the UI thread. Any
        		// failure then leaves it empty.
        		// Rebuild the URL through URI so that the room number is encoded in the query string
        		URL url = new URL(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer()+"?method=getassociazionecamerahotel&camera=" + mnumCamera);   
        		// The multi-argument URI constructor quotes characters not allowed in a query,
        		// e.g. a room number "1 A" is sent as "1%20A".
        		URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());

        		HttpGet request = new HttpGet(uri.toASCIIString());
            	HttpResponse response = httpClient.execute(request);
            	BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            	String sResponse;
                StringBuffer s = new StringBuffer("");
                while ((sResponse = in.readLine()) != null) {
                    s = s.append(sResponse);
                }
                if (s != null && s.length() > 0) {
                	DocumentBuilder builder;
                	try {
                		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                		InputSource is = new InputSource();
                		is.setCharacterStream(new StringReader(s.toString()));
                		Document doc = builder.parse(is);
                		// Each ITEM under ASSOCIATIONS becomes one account. A missing or
                		// non-numeric ID attribute makes Integer.valueOf throw; the inner catch
                		// logs it, keeping the accounts added before it and dropping the rest.
                		NodeList nodesArrayList = doc.getElementsByTagName("ASSOCIATIONS");
                		for (int i = 0; i < nodesArrayList.getLength(); i++) {
                			Element element = (Element) nodesArrayList.item(i);
                			
                			NodeList nList = element.getElementsByTagName("ITEM");
                			for (int j = 0; j < nList.getLength(); j++) {
                    				Element ListElem = (Element) element.getElementsByTagName("ITEM").item(j);
                    				
		        					CamereContiHotel camereContiHotel = new CamereContiHotel();
		        					camereContiHotel.setDescrIntestatario(ListElem.getAttribute("DescrIntestatario").toString());
		        					camereContiHotel.setCamere(ListElem.getAttribute("Camera").toString());
		        					camereContiHotel.setID(Integer.valueOf(ListElem.getAttribute("ID").toString()));
		        					camereContiHotel.setIDIntestatario(ListElem.getAttribute("IDIntestatario").toString());
		        					camereContiHotel.setDataArrivo(ListElem.getAttribute("DataArrivo").toString());
		        					camereContiHotel.setDataPartenza(ListElem.getAttribute("DataPartenza").toString());
		        					camereContiHotel.setTrattamento(ListElem.getAttribute("Trattamento").toString());
		        					lstConti.add(camereContiHotel);
                    			}
                    		}
                	} catch (Exception ex) {
                		ex.printStackTrace();
                		Log.d("BaccoDroid","Caricamento camere/conti: spacchettamento errore: " + ex.getMessage());
                	}
            	}
			} catch (Exception e) {
				Log.d("BaccoDroid","Caricamento camere/conti: " + GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer()+"?method=getassociazionecamerahotel&camera=" + mnumCamera + " errore: " + e.getMessage());
        		e.printStackTrace();
			} finally {
				// Releases the client's connections on both success and failure.
				httpClient.getConnectionManager().shutdown();
			}
   			return null;
    	}
    	
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected void onPreExecute() {
			// Same shared dialog as the room task, shown with the accounts title.
			waitProgressDialog.setTitle(activity.getString(R.string.msg_CameraContiHotel));
			waitProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (waitProgressDialog != null ) {
				waitProgressDialog.dismiss();
			}
			// Refilled in place rather than replaced, so the static list reference stays the one
			// the click handler reads.
			lstCamereConti.clear();
			lstCamereConti.addAll(lstConti);
			// Reset before the new adapter is installed, so the selection never points into the
			// previous room's accounts.
			currentCamereContoListPosition = -1;
			adapterCamereContiHotelType = new CamereContiTypeBaseAdapter(activity, lstCamereConti,0xff00ff00,GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),0xff00ff00,GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList());
			listViewCamereConti.setAdapter(adapterCamereContiHotelType);
			// When at least one account arrived, the first is preselected so confirm works at
			// once; an empty result leaves the position at -1 and confirm shows the toast.
			if(listViewCamereConti.getCount() > 0) {
    			listViewCamereConti.setSelection(0);
    			setCameraContoSelectionPosition(0);
			}
		}
    	
    }


	/**
	 * Defaults to 0 unless setID was called; returned as the first listener argument.
	 */
	public int getID() {
		return ID;
	}


	public void setID(int iD) {
		ID = iD;
	}


	/**
	 * Used as the dialog title and kept in the saved state under "Title".
	 */
	public String getTitle() {
		return Title;
	}


	public void setTitle(String title) {
		Title = title;
	}
	
}
