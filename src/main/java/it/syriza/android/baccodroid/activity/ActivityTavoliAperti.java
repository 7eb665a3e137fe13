/*
 * Shows the tables currently open on the server and lets the user pick one to reopen. onCreate
 * fills three filter spinners from the local database, then starts TableOpenStatusAsyncTask. The
 * task posts the selected filters to the server on a background thread; back on the UI thread it
 * turns the JSON reply into TavoliAperti rows, optionally sorts them and binds them to the list.
 * The filters live in static fields shared by the activity and the task and are read when the
 * request is built. The chosen table is not opened here but handed back to the caller through the
 * activity result.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.DiningRoomsSpinnerAdapter;
import it.syriza.android.baccodroid.adapter.PreparationNotesSpinnerAdapter;
import it.syriza.android.baccodroid.adapter.TablesOpenBaseAdapter;
import it.syriza.android.baccodroid.adapter.WaitersTavSpinnerAdapter;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.TavoliAperti;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.TavoloOpenStatusRequest;
import it.syriza.android.baccodroid.post.TavoloOpenStatusResponse;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.baccodroid.util.NumericNaturalTableOpenComparatorFast;
import it.syriza.android.library.RestResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityTavoliAperti extends AppCompatActivity
{
	Logger logger;

	private TablesOpenBaseAdapter mTavoliApertiBaseAdapter;
	private ListView mOrderListView;
	private ProgressDialog waitProgressDialog;
	/**
	 * Filter values sent with each request, where an empty string means no filter. Being static,
	 * they outlive this activity instance and keep their values unless the open or exit button
	 * clears them.
	 */
	private static String IDSalaSel = "";
	private static String IDCameriereSel = "";
	private static String IDPreparNoteSel = "";
	private CheckBox chkboxcommEvasi;

	// lista setup
	private List<DiningRoom> diningRoomList;
	private List<Waiter> waiterList;
	private List<PreparationNote> preparationNoteList;

	private Spinner mSpinner_sale, mSpinner_cameriere, mSpinner_preparationNote;

	private TableOpenStatusAsyncTask tableOpenStatusAsyncTask;

	/**
	 * Rows built by the last load, in the same order the list shows them, so selectPositions
	 * indexes straight into it. onPostExecute replaces it on every load, including failed ones.
	 */
	static ArrayList<TavoliAperti> tavoliAperti;

	public static final int ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT = 4;

	/**
	 * Result code set by the exit button, which returns no intent.
	 */
	public static int	RESULT_CANCEL	 = 2;

	/**
	 * Result code set when a table is chosen; the intent extras carry "TableNumber" and "Sala" of
	 * the picked row.
	 */
	public static int response_RIAPRITAVOLO = 14;

	/**
	 * Index of the tapped row, or -1 when none is picked. Every list rebuild resets it to -1, so
	 * an old index never points into a newer list.
	 */
	int selectPositions = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LocaleSupport.setLocaleForThisActivity(this, getBaseContext());

		// Orientation is fixed from the device preference instead of following the sensor.
		if (DevicePreferencies.IsScreenOrientationPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		GlobalSupport.setWindowFullScreen(this.getWindow());

		setContentView(R.layout.bd_activity_tavoliaperti);

		GlobalSupport.setActionBarBackground(this, getSupportActionBar());
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// Built once and not cancellable by the user; the task shows it before a load and
		// dismisses it afterwards.
		waitProgressDialog = new ProgressDialog(this);
		waitProgressDialog.setTitle(getString(
				R.string.bd_activity_tavoliaperti_title));
		waitProgressDialog.setMessage(
				getString(R.string.msg_waitplease));
		waitProgressDialog.setIndeterminate(true);
		waitProgressDialog.setCancelable(false);

		// When logging is off, logger stays null and that null is what both task constructions
		// receive.
		if (DevicePreferencies.IsLogEnabled)
		{
			logger = LoggerFactory.getLogger(MainActivity.class);
		}

		getSupportActionBar().setTitle(
				getBaseContext().getString(
						R.string.bd_activity_tavoliaperti_title));

		mSpinner_sale = findViewById(
				R.id.bd_fragment_bill_spinner_Sale_bill);

		// carica lista sale
		BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(
				getApplicationContext(),
				DevicePreferencies.DemoMode);
		// The same database adapter is opened and closed around each of the three queries. Dining
		// rooms are ordered by "name" only when the profile's order type is 2, otherwise an empty
		// order string is passed.
		baccoDBAdapter.openForWrite();
		diningRoomList = baccoDBAdapter.queryAllDiningRooms(GlobalSupport.gDeviceProfileSettings.getDiningRoomsFilter(), true,
				this,
				GlobalSupport.gDeviceProfileSettings.getOrderByDiningRoomType() == 2 ? "name" : "");
		baccoDBAdapter.close();

		// Carica lo spinner nel menu delle sale
		DiningRoomsSpinnerAdapter diningRoomsSpinnerAdapter = new DiningRoomsSpinnerAdapter(diningRoomList, this);
		mSpinner_sale.setAdapter(diningRoomsSpinnerAdapter);
		mSpinner_sale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// Spinner position is used directly as the list index. Position 0 leaves the
				// filter empty, so it acts as "all rooms". Changing a filter does not reload the
				// list; the refresh button must be pressed.
				IDSalaSel = "";
				if (pos > 0)
				{
					DiningRoom diningRoom = diningRoomList.get(pos);
					IDSalaSel = String.valueOf(diningRoom.getCode());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});

		mSpinner_cameriere = findViewById(
				R.id.bd_fragment_bill_spinner_Camerieri_bill);

		// carica lista camerieri
		baccoDBAdapter.openForWrite();
		waiterList = baccoDBAdapter.queryAllWaiters(true, this);
		baccoDBAdapter.close();

		// Carica lo spinner nel menu dei camerieri
		WaitersTavSpinnerAdapter waitersTavSpinnerAdapter = new WaitersTavSpinnerAdapter(waiterList, this);
		mSpinner_cameriere.setAdapter(waitersTavSpinnerAdapter);
		mSpinner_cameriere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// Same position rule as the room spinner: position 0 means no waiter filter.
				IDCameriereSel = "";
				if (pos > 0)
				{
					Waiter waiter = waiterList.get(pos);
					IDCameriereSel = String.valueOf(waiter.getCode());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});

		mSpinner_preparationNote = findViewById(
				R.id.bd_fragment_bill_spinner_Commenti_bill);

		// carica lista note di preparazione
		baccoDBAdapter.openForWrite();
		preparationNoteList = baccoDBAdapter.queryAllPreparationNotes(true, this);
		baccoDBAdapter.close();

		// Carica lo spinner nel menu delle note di preparazione
		PreparationNotesSpinnerAdapter preparationNotesSpinnerAdapter = new PreparationNotesSpinnerAdapter(preparationNoteList, this);
		mSpinner_preparationNote.setAdapter(preparationNotesSpinnerAdapter);
		// The note filter starts disabled and is only usable while the checkbox is ticked.
		mSpinner_preparationNote.setEnabled(false);
		mSpinner_preparationNote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				IDPreparNoteSel = "";
				if (pos > 0)
				{
					PreparationNote preparationNote = preparationNoteList.get(pos);
					IDPreparNoteSel = String.valueOf(preparationNote.getCode());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});

		// carica checkbox commenti
		chkboxcommEvasi = findViewById(
				R.id.bd_fragment_bill_tavOpen_checkbox_commEvasi);
		chkboxcommEvasi.setChecked(false);
		chkboxcommEvasi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unticking moves the note spinner back to position 0, whose listener empties
				// IDPreparNoteSel. As a result, no note filter is sent while the checkbox is off.
				if (isChecked)
				{
					mSpinner_preparationNote.setEnabled(true);
				}
				else
				{
					mSpinner_preparationNote.setEnabled(false);
					mSpinner_preparationNote.setSelection(0);
				}
			}
		});

		// First load runs as soon as the screen is built, with the progress dialog shown.
		tableOpenStatusAsyncTask = new TableOpenStatusAsyncTask(
				this,
				DevicePreferencies.ServerIP,
				DevicePreferencies.JsonPort,
				DevicePreferencies.ConnTimeoutPref,
				DevicePreferencies.ReadTimeoutPref,
				DevicePreferencies.IsLogEnabled,
				true, logger);
		tableOpenStatusAsyncTask.execute();

		///////////////////////////////////////////////
		//
		//              apri tavolo
		//
		///////////////////////////////////////////////

		mOrderListView = findViewById(
				R.id.bd_activity_go_orderitems_listview);

		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				// Taps are checked against the adapter's count. Taps before the first load
				// finishes, when the adapter is still null, are ignored.
				if ((mTavoliApertiBaseAdapter != null) &&
						(position > -1) && (position < mTavoliApertiBaseAdapter.getCount()))
				{
					selectPositions = position;

					mTavoliApertiBaseAdapter.setSelectedPosition(position);
					mOrderListView.setSelection(position);
				}
			}
		});

		mOrderListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
			}

			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});


		ImageButton ib_tavOpen_apri = findViewById(
				R.id.bd_activity_go_tavOpen_apri);

		ib_tavOpen_apri.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// With no row picked (-1), only a toast is shown and the activity stays open.
				if (selectPositions < 0)
				{
					Toast.makeText(getBaseContext(), R.string.msg_tavoliaperti_seleztavolo, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The index is valid here because the adapter was built over this same list
					// and selectPositions is reset whenever the list is replaced.
					TavoliAperti tavoliApe = ActivityTavoliAperti.tavoliAperti.get(selectPositions);

					Bundle bundle = new Bundle();
					Intent intent = new Intent();

					bundle.putString("TableNumber", tavoliApe.getTavolo());
					bundle.putString("Sala", tavoliApe.getSala());
					intent.putExtras(bundle);

					// azzera filtri
					IDSalaSel = "";
					IDCameriereSel = "";
					IDPreparNoteSel = "";
					chkboxcommEvasi.setChecked(false);

					setResult(response_RIAPRITAVOLO, intent);
					finish();
				}
			}
		});


		ImageButton ib_tavOpen_uscita = findViewById(
				R.id.bd_activity_go_tavOpen_uscita);

		ib_tavOpen_uscita.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// azzera filtri
				IDSalaSel = "";
				IDCameriereSel = "";
				IDPreparNoteSel = "";
				chkboxcommEvasi.setChecked(false);

				setResult(RESULT_CANCEL, null);

				finish();
			}
		});


		ImageButton ib_tavOpen_refresh = findViewById(
				R.id.bd_activity_go_tavOpen_refresh);

		ib_tavOpen_refresh.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// A fresh task is created on each press because an AsyncTask instance can execute
				// only once. The new task also picks up the filter values current at that moment.
				ActivityTavoliAperti.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						tableOpenStatusAsyncTask = new TableOpenStatusAsyncTask(
								ActivityTavoliAperti.this,
								DevicePreferencies.ServerIP,
								DevicePreferencies.JsonPort,
								DevicePreferencies.ConnTimeoutPref,
								DevicePreferencies.ReadTimeoutPref,
								DevicePreferencies.IsLogEnabled,
								true, logger);
						tableOpenStatusAsyncTask.execute();
					}
				});
			}
		});
	}

	public void showWaitProgressDialog()
	{
		if (waitProgressDialog != null)
		{
			waitProgressDialog.show();
		}
	}

	public void hideWaitProgressDialog()
	{
		if (waitProgressDialog != null)
		{
			waitProgressDialog.dismiss();
		}
	}

	/**
	 * Static nested class, so it reaches the activity only through the reference passed in.
	 * Results are stored in fields by doInBackground and consumed by onPostExecute.
	 */
	static class TableOpenStatusAsyncTask extends AsyncTask<Void, Void, Void>
	{
		ActivityTavoliAperti activity = null;
		Gson gsonObj = new Gson();
		List<TavoloOpenStatusResponse> ltResponse;
		boolean mTableOpenOK = false;
		String mErrorMessage = "";
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		int mDiningRoomCode;
		boolean mShowProgressDialog;
		Logger mlogger;

		public TableOpenStatusAsyncTask(
				ActivityTavoliAperti activity,
				String serverIP,
				int serverPort,
				int connTimeoutPref,
				int readTimeoutPref,
				boolean isLogEnabled,
				boolean showProgressDialog,
				Logger logger)
		{
			this.activity = activity;
			mServerIP = serverIP;
			mJsonPort = serverPort;
			mConnTimeoutPref = connTimeoutPref;
			mReadTimeoutPref = readTimeoutPref;
			mShowProgressDialog = showProgressDialog;
			mlogger = logger;
		}

		/**
		 * Builds the request from the static filters and the checkbox, then posts it. When the
		 * result is ok, the body is parsed as a JSON array into ltResponse and mTableOpenOK is
		 * set. For any other result, the message is the result enum's name and ltResponse stays
		 * null.
		 */
		@Override
		protected Void doInBackground(Void... id)
		{
			RestResponse restResponse;

			HttpPostManager httpPostManager = new HttpPostManager(
					DevicePreferencies.ServerIP,
					DevicePreferencies.JsonPort,
					DevicePreferencies.ConnTimeoutPref,
					DevicePreferencies.ReadTimeoutPref,
					activity);

			TavoloOpenStatusRequest tratkRequest = new TavoloOpenStatusRequest();
			tratkRequest.setCameriereSel(IDCameriereSel);
			tratkRequest.setPreparNoteSel(IDPreparNoteSel);
			tratkRequest.setSalaSel(IDSalaSel);
			tratkRequest.setCommentiEvasi(activity.chkboxcommEvasi.isChecked());

			restResponse = httpPostManager.getTablesOpenStatus(tratkRequest);

			if (restResponse.getResult() == RestResponse.ResultEnum.ok)
			{
				String getStatusJSon = restResponse.getBody().toString();
				// Generic types are erased at runtime, so an anonymous TypeToken subclass is used
				// to capture Collection<TavoloOpenStatusResponse> for Gson.
				Type trackingRequestListType = new TypeToken<Collection<TavoloOpenStatusResponse>>()
				{
				}.getType();

				Gson gson = new Gson();
				ltResponse = gson.fromJson(getStatusJSon, trackingRequestListType);

				mTableOpenOK = true;
			}
			else
			{
				mErrorMessage = String.valueOf(restResponse.getResult());
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{

			// The dialog is shown only when the task was built with showProgressDialog set; both
			// call sites in onCreate pass true.
			if (activity == null)
			{
				Log.w("BaccoDroid", "TableOpenStatusAsyncTask onPreExecute() skipped -- no activity");
			}
			else
			{
				if (mShowProgressDialog)
				{
					activity.showWaitProgressDialog();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... progress)
		{
		}

		@Override
		protected void onPostExecute(Void result)
		{

			if (activity == null)
			{
				Log.w("BaccoDroid", "TableOpenStatusAsyncTask onPostExecute() skipped -- no activity");
			}
			else
			{
				// The shared list is replaced on every load, so a row picked before a refresh is
				// cleared.
				tavoliAperti = new ArrayList<TavoliAperti>();
				Context context = activity.getApplicationContext();

				// On failure the toast reports the result name, and the list is still rebuilt from
				// the empty ArrayList. For example, a timed-out refresh clears the rows that were
				// shown before.
				if (!mTableOpenOK)
				{
					Toast.makeText(context, mErrorMessage, Toast.LENGTH_LONG).show();
				}

				if (ltResponse != null)
				{

					// Each server entry is copied field by field into a TavoliAperti row, keeping
					// the server's order until the optional sort below.
					for (int i = 0; i <= ltResponse.size() - 1; i++)
					{

						TavoliAperti tavoloApe = new TavoliAperti();

						tavoloApe.setTavolo(ltResponse.get(i).getTavolo());
						tavoloApe.setSala(ltResponse.get(i).getSala());
						tavoloApe.setTotale(ltResponse.get(i).getTotale());

						// Group labels the server sends as fixed Italian texts are replaced with
						// localized strings. Any label not matched is shown exactly as received.
						if (ltResponse.get(i).getGruppo().equals("DA INCASSARE"))
						{
							tavoloApe.setGruppo(context.getString(R.string.label_griditem_daincassare));
						}
						else if (ltResponse.get(i).getGruppo().equals("STA FUMANDO"))
						{
							tavoloApe.setGruppo(context.getString(R.string.label_griditem_stafumando));
						}
						else if (ltResponse.get(i).getGruppo().equals("GRUPPO ELIMINATO"))
						{
							tavoloApe.setGruppo(context.getString(R.string.label_griditem_gruppoeliminato));
						}
						else if (ltResponse.get(i).getGruppo().equals("GRUPPO ELIMINATO"))
						{
							tavoloApe.setGruppo(context.getString(R.string.label_griditem_senzaattesa));
						}
						else
							tavoloApe.setGruppo(ltResponse.get(i).getGruppo());

						tavoloApe.setCoperti(ltResponse.get(i).getCoperti());
						tavoloApe.setTempo(ltResponse.get(i).getTempo());

						tavoloApe.setID(ltResponse.get(i).getID());
						tavoloApe.setDataUltiAgg(ltResponse.get(i).getDataUltiAgg());

						tavoloApe.setCodCameriere(ltResponse.get(i).getCodCameriere());
						tavoloApe.setCodCommento(ltResponse.get(i).getCodCommento());

						tavoliAperti.add(tavoloApe);
					}
				}

				// ordinamento tavoli
				if (GlobalSupport.gDeviceProfileSettings.getOrderByTablesType() == 2) //per numero
				{
					Collections.sort(tavoliAperti, new NumericNaturalTableOpenComparatorFast());
				}

				// A new adapter is made over the fresh list on every load, so the old adapter's
				// highlighted row is dropped along with selectPositions.
				activity.mTavoliApertiBaseAdapter = new TablesOpenBaseAdapter(
						activity,
						tavoliAperti);

				activity.mOrderListView.setAdapter(activity.mTavoliApertiBaseAdapter);
				activity.selectPositions = -1;
			}

			// The dialog is dismissed after every load, whether it succeeded or failed.
			activity.hideWaitProgressDialog();
		}
	}
}
