package it.syriza.android.baccodroid.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.CamereContiAnteprimaTypeBaseAdapter;
import it.syriza.android.baccodroid.adapter.DiningRoomsSpinnerAdapter;
import it.syriza.android.baccodroid.adapter.TablesBaseAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.dialog.CustomMandatoryItemsDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomOKAlertDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomSearchCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomSearchCameraContoTypesFragment.ManageHotelGuestActionEnum;
import it.syriza.android.baccodroid.dialog.CustomTrasfTavoloDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetHotelBillsInfoRequest;
import it.syriza.android.baccodroid.post.GetTableOrderRequest;
import it.syriza.android.baccodroid.post.HotelBillInfo;
import it.syriza.android.baccodroid.post.HotelGuestInfo;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.LockTableRequest;
import it.syriza.android.baccodroid.post.LockTableResponse;
import it.syriza.android.baccodroid.post.ManageHotelGuestRequest;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.SendGoPreparationNotesRequest;
import it.syriza.android.baccodroid.post.TableStatusRequest;
import it.syriza.android.baccodroid.post.TavoloStatusRequest;
import it.syriza.android.baccodroid.post.TavoloStatusResponse;
import it.syriza.android.baccodroid.post.UnlockTableRequest;
import it.syriza.android.baccodroid.post.WaiterReportPrintingRequest;
import it.syriza.android.baccodroid.service.ServiceManager;
import it.syriza.android.baccodroid.service.TableStatusService;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.baccodroid.util.LogbackSupport;
import it.syriza.android.baccodroid.util.NumericNaturalTableComparatorFast;
import it.syriza.android.baccodroid.util.OrderItemComparatorByPreparationCode;
import it.syriza.android.baccodroid.util.Pair;
import it.syriza.android.baccodroid.workers.BlockedPrintersNotifyWorker;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;
import it.syriza.android.library.WirelessUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiningRoomActivity extends AppCompatActivity
                                      implements ActionBar.OnNavigationListener,
                                                 CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener,
                                                 CustomMandatoryItemsDialogFragment.OnMandatoryItemsListener,
                                                 CustomTrasfTavoloDialogFragment.OnTrasfTavoloListener,
                                                 CustomSearchCameraContoTypesFragment.CustomSearchCameraContoListener {

    static final int ID_CONTEXTMENU_MOVE_TABLE     	= 8;
    /**
     * Context-menu id for opening the selected table. onOptionsItemSelected also accepts it
     * alongside ID_OPENTABLE, and onContextItemSelected returns the superclass result after
     * calling openTable.
     */
    static final int ID_CONTEXTMENU_OPENTABLE 		= 9;
    static final int ID_CONTEXTMENU_BILL_ISSUE      = 10;
    /**
     * Overflow-submenu id that starts PrintConfigurationActivity. The entry is added, and acted
     * on, only while the device profile's AllowPrintingConfigurationChange is set.
     */
    static final int ID_REQUEST_CONFIGPRINT      	= 11;
    /**
     * Id for the entry that runs setMenu_IncassoSuccessivo. It is added in menu group 1 to both
     * the context menu and the overflow submenu, unless the waiter profile denies bill cash.
     */
    static final int ID_REQUEST_INCASSOSUCC         = 12;
    /**
     * Used as a menu id, a wait-dialog id and a request code: ActivityTavoliAperti and
     * MenuBillActivity both return under it.
     */
    static final int ID_OPENTABLE 			        = 1;
    /**
     * Id of the overflow submenu item itself; onPrepareOptionsMenu finds it by this id to reach
     * the entries inside the submenu.
     */
    static final int ID_SUBMENU 			        = 20;
    /**
     * Serves both as the submenu entry id and as the wait-dialog id that TableStatusAsyncTask
     * passes to showWaitProgressDialog and hideWaitProgressDialog.
     */
    static final int ID_UPDATE_TABLES_STATUS        = 3;
    /**
     * Used three ways: as the submenu entry id, as the yes/no dialog id whose Yes and No callbacks
     * print the full or the plain waiter report, and as the wait-dialog id of
     * PrintWaiterReportAsyncTask.
     */
    static final int ID_REQUEST_PRINT_WAITER_REPORT = 4;
    /**
     * Request code for GoPreparationNotesActivity; its result codes are handled in the first
     * branch of onActivityResult.
     */
    static final int ID_REQUEST_DISPATCHING_PREP_NOTES = 7;
    /**
     * Submenu id that starts ActivityTavoliAperti. The entry is added only outside demo mode and
     * only when the waiter profile allows opening tables.
     */
    static final int ID_REQUEST_TAVOLI_APERTI       = 15;
    /**
     * Id for the per-cover average dialog built by setMenu_VisuaMedia. The entry appears only when
     * the device profile enables totals and averages.
     */
    static final int ID_VISUAMEDIA                  = 16;
    /**
     * Id for the table transfer entry; it is left out in demo mode or when the waiter profile
     * denies table transfer.
     */
    static final int ID_TRASF_TAVOLO                = 17;
    /**
     * Request code for ActivityTessereConto; its result carries the entered value under
     * "myTessera" together with covers, note and sub-account flag.
     */
    static final int ID_RITORNODATESSERA            = 18;
    /**
     * Id for the entry that starts ActivityInvioMessaggiTavolo for the selected table; it is added
     * only outside demo mode.
     */
    static final int ID_INVIAMESSAGGIOTAVOLO        = 19;
    /**
     * Request code for ActivityIntestazioneConto. onActivityResult tests it in a separate check
     * after its main if/else chain.
     */
    static final int ID_RITORNODAINTESTAZIONECONTO  = 20;


    static final int ID_END_OPEN_TABLE 		        = 2;
    /**
     * Result code that, under request code ID_OPENTABLE, makes onActivityResult locate the
     * returned table, switch to its dining room and open it.
     */
    static final int response_RIAPRITAVOLO = 14;

    /**
     * Dialog id for the prompt to turn Wi-Fi on. Yes calls WirelessUtils.setWiFiOn and does not
     * retry the open.
     */
    static final int ID_ASK_TURN_ON_WIFI          = 5;
    /**
     * Dialog id passed to CustomMandatoryItemsDialogFragment; the chosen count arrives in
     * onFinishMandatoryItemsDialog.
     */
    static final int ID_ASK_MANDATORY_ITEMS       = 6;

    /**
     * Set just before a programmatic setSelectedNavigationItem, so the next
     * onNavigationItemSelected returns at once without reloading the grid. That call clears it,
     * and so does any ID_OPENTABLE result other than response_RIAPRITAVOLO.
     */
    private boolean skipDiningRoomNavigatioItemSelected = false;


    /**
     * Loaded once in onCreate. Being static, it is also read by the static nested
     * LockTablePerTrasferimentoTableAsyncTask, which hands it to the transfer dialog.
     */
    private static List<DiningRoom> diningRoomList;
    /**
     * Tables of the current dining room as stored locally, in grid order. Grid and context-menu
     * positions index into it, while status updates go only to the adapter's list.
     */
    private List<Table> tablesList;
    /**
     * Dining room selected in the action-bar list; onStart sends its code to the status service,
     * and the grid holds its tables.
     */
    private DiningRoom currentDiningRoom;
    /**
     * Selected table. It is set by a grid click, by the context menu, by loadGridTablesData (first
     * table of the room) and by the reopen branch of onActivityResult; it must be set before any
     * open flow starts.
     */
    private Table currentTable;
    /**
     * Hotel bill chosen for the open: 0 means none, a positive value comes from the server's bill
     * list and a negative value marks a guest created locally with the new button. With hotel
     * preview on, openTable refuses 0, sends positive values through a server check and opens
     * negative ones directly.
     */
    private int currentRoomLinkId = 0;
    /**
     * Guest data for the open. showMenuBillActivity copies room, name and arrangement from it when
     * the room link id is positive; ManageHotelGuestAsyncTask clears it and sets it again only on
     * a successful check.
     */
    private HotelGuestInfo currentHotelGuestInfo = null;

    /**
     * Static and rebuilt by loadGridTablesData on each room change. Its selected position and
     * content drive the transfer, message and average actions, and the static nested transfer task
     * reads it directly.
     */
    private static TablesBaseAdapter mTablesDataAdapter;
    /**
     * Created in onCreate and shown by showWaitProgressDialog. The hotel tasks replace it with a
     * new, titled instance, and later shows use whichever instance the field holds.
     */
    private ProgressDialog waitProgressDialog;
    /**
     * Grid of the current room's tables; its adapter is replaced on every room change by
     * loadGridTablesData.
     */
    GridView gridViewTables;
    DialogFragment mProgressDialogOpenTable;

    /**
     * References to running tasks; hideWaitProgressDialog sets the matching one back to null when
     * a task reports back.
     */
    private TableStatusAsyncTask tableStatusAsyncTask;
    private OpenTableAsyncTask openTableAsyncTask;
    private IncassoTavoloAsyncTask incassoTavoloAsyncTask;

    private LockTablePerTrasferimentoTableAsyncTask lockTablePerTrasferimentoTableAsyncTask;


    /**
     * Created only outside demo mode and when automatic table status updates are enabled;
     * otherwise it stays null and every use checks for that.
     */
    private ServiceManager serviceTableStatus;
    /**
     * Started at most once in onCreate when UDP notifications are enabled, and destroyed in
     * onDestroy.
     */
    private BlockedPrintersNotifyWorker serviceNotifyUDP;
    private PrintWaiterReportAsyncTask printWaiterReportAsyncTask;



    /**
     * Assigned only when logging is enabled; every use sits behind the same
     * DevicePreferencies.IsLogEnabled flag, which the tasks receive as their log switch.
     */
    Logger logger;
    /**
     * Read from the "waiter_code" extra in onCreate; used to load the waiter's permissions and
     * passed to every activity and request that needs the waiter.
     */
    private int currentWaiterCode;

    private String ErrMsgToShowOnResume = null;
    /**
     * Order fetched by OpenTableAsyncTask, kept here so that the later steps, the covers dialog
     * callback and the activity results, can pass it to MenuBillActivity.
     */
    Order mOrderInTheTable;
    /**
     * Covers already on the table, copied from the lock response in OpenTableAsyncTask; a value of
     * 0 is what lets the covers prompt appear.
     */
    static int mNrMandatoryItemsAlreadyOnTable;

    //Hotel Anteprima
    public enum TimeSlotHotelGuestEnum {
        /**
         * Constant order matches the timeSlotValues array in onCreate, so spinner position i maps
         * to constant i through the parallel array there.
         */
        NONE,
        BREAKFAST,
        LUNCH,
        DINNER,
        OTHER
    }

    //Hotel Anteprima
    ArrayList<CamereContiHotel> HotelGuestsBillList = null;
    /**
     * HotelGuestsBillList and this adapter are created only when hotel preview is enabled. The
     * list is handed to the adapter, and after each change to the list the code calls
     * notifyDataSetChanged.
     */
    CamereContiAnteprimaTypeBaseAdapter adapterListViewHotelGuests = null;

    //Hotel Anteprima - AsyncTask per prendere la lista dei conti dell'Hotel Guest
    private class HotelBillsInfoAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Bill to reselect when the list arrives; Step2 falls back to the first row if no row has
         * this id.
         */
        int mRoomLinkId;
        /**
         * Stays null unless the server answered ok; onPostExecute uses null to show the failure
         * toast instead of filling the list.
         */
        List<HotelBillInfo> listHotelBillsInfo = null;

        HotelBillsInfoAsyncTask(int roomLinkId) {
            mRoomLinkId = roomLinkId;
        }

        /**
         * Runs on the UI thread: closes the dialog opened in onPreExecute, then either fills the
         * list or reports failure. In both cases Step1 has already cleared the list, so a failure
         * leaves it empty.
         */
        protected void onPostExecute(Void result) {
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            if (listHotelBillsInfo != null) {
                updateListViewHotelGuestsStep2(mRoomLinkId, listHotelBillsInfo);
            } else {
                Toast.makeText(DiningRoomActivity.this, R.string.msg_updatefailed_hotel_guests_bills, Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Builds a new non-cancelable dialog and stores it in the shared field, so onPostExecute
         * dismisses this same instance.
         */
        protected void onPreExecute() {
            waitProgressDialog = new ProgressDialog(DiningRoomActivity.this);
            waitProgressDialog.setTitle(getString(R.string.msg_updating_hotel_guests_bills));
            waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
            waitProgressDialog.setIndeterminate(true);
            waitProgressDialog.setCancelable(false);
            waitProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asks the server for the bills linked to the current table's number. An ok body is
            // parsed by Gson as a collection of HotelBillInfo, using a TypeToken to carry the
            // generic type.
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
                DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, DiningRoomActivity.this);

            GetHotelBillsInfoRequest getHotelBillsInfoRequest = new GetHotelBillsInfoRequest();
            getHotelBillsInfoRequest.setDevice(Device.GetDeviceInfo(getApplicationContext()));
            // currentTable is read on the background thread; Step1 checks it before starting the
            // task.
            getHotelBillsInfoRequest.setTableNumber(currentTable.getNumber());
            RestResponse restResponse = httpPostManager.postGetHotelBillsInfo(getHotelBillsInfoRequest);
           
            // Any non-ok result leaves listHotelBillsInfo null, which onPostExecute treats as
            // failure.
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                Gson gson = new Gson();
                String json = restResponse.getBody().toString();
                listHotelBillsInfo = gson.fromJson(json, new TypeToken<Collection<HotelBillInfo>>() {
                }.getType());
            }

            return null;
        }

    }

    /**
     * First half of the hotel bill refresh. It empties the list and sets currentRoomLinkId to 0 at
     * once, so no bill counts as chosen until Step2 picks one, then fetches the bills in the
     * background. Nothing happens without a current table.
     */
    private void updateListViewHotelGuestsStep1(int roomLinkId) {
        if (currentTable != null) {
            currentRoomLinkId = 0;

            HotelGuestsBillList.clear();
            adapterListViewHotelGuests.notifyDataSetChanged();

            // roomLinkId travels with the task so Step2 can reselect the same bill once the list
            // is rebuilt.
            HotelBillsInfoAsyncTask asyncTask = new HotelBillsInfoAsyncTask(roomLinkId);
            asyncTask.execute();
        }
    }

    /**
     * Second half, run from the task's onPostExecute. It turns each HotelBillInfo into a row, then
     * selects the row whose id equals roomLinkId, or the first row, and makes it the chosen bill.
     * An empty response leaves the list empty and currentRoomLinkId at 0.
     */
    private void updateListViewHotelGuestsStep2(int roomLinkId, List<HotelBillInfo> listHotelBillsInfo) {
        if (currentTable != null) {
            for (HotelBillInfo item : listHotelBillsInfo) {
                CamereContiHotel bi = new CamereContiHotel();
                bi.setID(item.getRoomLinkId());
                bi.setCamere(item.getRoomNumber());
                bi.setIDIntestatario(item.getGuestId());

                // A negative room link id gets a description made from a string resource plus its
                // absolute value; for -3 the row shows that text followed by " 3".
                if (item.getRoomLinkId() < 0) {
                    bi.setDescrIntestatario(String.format(getString(R.string.textHotelGuestNoHotelGuest) +" %s", -item.getRoomLinkId()));
                } else {
                    bi.setDescrIntestatario(item.getGuestDescription());
                }

                bi.setTavolo(item.getTableNumber());

                HotelGuestsBillList.add(bi);
            }

            // Notified once, after every row has been added.
            adapterListViewHotelGuests.notifyDataSetChanged();

            //Se la lista contiene dei conti allora cerco nella lista il conto
            //che corrisponde al room link id passato e lo imposto come selezionato.
            //Se non lo trovo allora imposto come conto quello sulla prima riga

            if (HotelGuestsBillList.size() > 0) {
                // Worked case: rows with ids [5, 8, -1] and roomLinkId 8 give index 1. A
                // roomLinkId of 0 matches nothing, so index 0 is used and currentRoomLinkId
                // becomes 5.
                int selIndex = 0;
                int nn = 0;
                for (CamereContiHotel o : HotelGuestsBillList) {
                    if (o.getID() == roomLinkId) {
                        selIndex = nn;
                        break;
                    }
                    nn++;
                }

                // The adapter highlights the row, and currentRoomLinkId takes its id for the next
                // openTable.
                adapterListViewHotelGuests.setSelectedPosition(selIndex);
                CamereContiHotel person = adapterListViewHotelGuests.getItem(selIndex);
                currentRoomLinkId = person.getID();
            }
        }
    }

    /**
     * Callback from CustomSearchCameraContoTypesFragment with the picked bill. Only rows with a
     * positive id are matched against it, so a picked bill never merges with a local guest, and an
     * unmatched bill is appended. The found or appended row becomes selected, and the open starts
     * from a posted runnable.
     */
    public void onHotelGuestChosen(CustomSearchCameraContoTypesFragment dialog, CamereContiHotel item) {
        dialog.dismiss();

        CamereContiHotel itemFound = null;
        int nn = 0;

        for (CamereContiHotel o : HotelGuestsBillList) {
            if (o.getID() > 0) {
                if (o.getID() == item.getID()) {
                    itemFound = o;
                    break;
                }
            }

            // nn counts every row, skipped negative ones included, so on a match it holds the list
            // position of that row.
            nn++;
        }

        final int listViewNewSelectedPosition;

        if (itemFound == null) {
            HotelGuestsBillList.add(item);
            currentRoomLinkId = item.getID();
            adapterListViewHotelGuests.notifyDataSetChanged();

            // Appended rows sit at the end, so the new position is size - 1; with 4 rows before
            // the add it is 4.
            listViewNewSelectedPosition = HotelGuestsBillList.size() - 1;
        } else {
            currentRoomLinkId = itemFound.getID();
            listViewNewSelectedPosition = nn;
        }

        adapterListViewHotelGuests.setSelectedPosition(listViewNewSelectedPosition);

        final ListView listViewHotelGuests = findViewById(R.id.bd_DiningRooms_listViewHotelGuests);

        // Posted so the list view scrolls only after it has taken the data change; the guest data
        // and openTable run in the same posted step, after the selection.
        listViewHotelGuests.post(new Runnable() {
            @Override
            public void run() {
                listViewHotelGuests.setSelection(listViewNewSelectedPosition);

                // Builds the guest info from the row at the chosen position, so
                // currentHotelGuestInfo is set before openTable routes by currentRoomLinkId.
                CamereContiHotel person = HotelGuestsBillList.get(listViewNewSelectedPosition);
                HotelGuestInfo hotelGuestInfo = new HotelGuestInfo();
                hotelGuestInfo.copyFromCamereContiHotel(person);
                currentHotelGuestInfo = hotelGuestInfo;

                openTable();
            }
        });
    }
    //Fine Hotel Anteprima

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // Logging is configured here and again in onResume; the logger uses the MainActivity class
        // as its name.
        if (DevicePreferencies.IsLogEnabled) {
            LogbackSupport.configureLogback();
        }

        if (DevicePreferencies.IsLogEnabled) {
            logger = LoggerFactory.getLogger(MainActivity.class);
        }

        // The locale is set before setContentView inflates the layout.
        LocaleSupport.setLocaleForThisActivity(this, getBaseContext());

        //Setting the screen orientation
        if (DevicePreferencies.IsScreenOrientationPortrait) {
            // Orientation follows the device preference, and the activity is locked to that
            // orientation.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        GlobalSupport.setWindowFullScreen(getWindow());

    	setContentView(R.layout.bd_activity_dining_room);

        {
            GlobalSupport.setActionBarBackground(this, getSupportActionBar());
            // The up button reaches onOptionsItemSelected as android.R.id.home, which logs the
            // device off before finishing outside demo mode.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    	// The launching intent must carry extras; a missing "waiter_code" key reads as 0.
    	currentWaiterCode = getIntent().getExtras().getInt("waiter_code");


        // Prepared once here; showWaitProgressDialog only sets its title and message before
        // showing it.
        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);

    	gridViewTables = findViewById(R.id.bd_DiningRooms_gridViewTable);
    	gridViewTables.setOnItemClickListener(gridViewTablesItemClickListener);
    	gridViewTables.setOnLongClickListener(gridViewTablesItemLongClickListener);

        // Opening the context menu on a table first moves the selection to that table, then adds
        // entries filtered by the waiter's permissions and by the device profile. Group numbers 0
        // to 4 keep the entries apart.
        gridViewTables.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
        		// No entries are added until a table has been selected.
        		if (currentTable != null) {
                    int selectedPos = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
                    Table t = tablesList.get(selectedPos);

                    // The selection changes only when a different table was long-pressed; the
                    // hotel bill list is then refreshed through setTableSelectionPosition.
                    if (mTablesDataAdapter != null && selectedPos > -1 && tablesList != null) {
                        if (!t.getNumber().equals(currentTable.getNumber())) {
                            currentTable = tablesList.get(selectedPos);
                            setTableSelectionPosition(selectedPos, currentRoomLinkId, false);
                        }
                    }

                    // After the possible switch above, the header names the table now selected.
                    String sTavName = currentTable.getNumber();


                	menu.setHeaderTitle(String.format(getString(R.string.msg_menu_table_title), sTavName));
                    menu.add(0, ID_CONTEXTMENU_OPENTABLE, 0, getString(R.string.msg_menu_open));

                    // The waiter profile is read from the local database every time the menu
                    // opens, so permission changes apply on the next long press.
                    BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
                    dbAdapter.openForWrite();
                    Waiter waiterProfile = dbAdapter.querySingleWaiters(currentWaiterCode);
                    dbAdapter.close();

                    // A denial of bill cash leaves out the cash entry; the overflow submenu
                    // applies the same rule.
                    boolean wDenyBillCash = waiterProfile.isDenyBillCash();

                    if (!wDenyBillCash) {
                        menu.add(1, ID_REQUEST_INCASSOSUCC, 0, getString(R.string.msg_menu_incasso_tavolo));
                    }

                    // The average entry depends on the device profile, not on the waiter.
                    if (GlobalSupport.gDeviceProfileSettings.isShowTotalAndAverage()) {
                        menu.add(2, ID_VISUAMEDIA, 0, getString(R.string.label_MediaPerCoperto));
                    }

                    // Transfer and message entries are left out in demo mode; transfer also
                    // depends on the waiter's permission.
                    if (!DevicePreferencies.DemoMode) {
                        boolean wDenyTableTransfer = waiterProfile.isDenyTableTransfer();

                        if (!wDenyTableTransfer) {
                            menu.add(3, ID_TRASF_TAVOLO, 0, getString(R.string.label_TrasferimentoTavolo));
                        }

                        menu.add(4, ID_INVIAMESSAGGIOTAVOLO, 0, getString(R.string.lblInviaMessaggioTavolo));
                    }
                }
            }
        });

    	{ //SISTEMO LA ListView degli Hotel Guests
	    	ListView listViewTimeSlotHotelGuests;
	    	Spinner spinnerTimeSlotHotelGuests;
	    	Button butSearch, butNew;
	    	ArrayAdapter <String> adapterComboHotelGuestTimeSlot;

    		// The hotel guest panel is set up only when hotel preview is enabled; otherwise it
    		// stays hidden, and HotelGuestsBillList and its adapter stay null.
    		if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
                LinearLayout ll = findViewById(R.id.bd_DiningRooms_layoutHotelGuests);
                ll.setVisibility(View.VISIBLE);

    	    	gridViewTables.setBackgroundResource(R.drawable.bg_content_transparent_gray_border);

    	    	spinnerTimeSlotHotelGuests = findViewById(R.id.bd_DiningRooms_spinnerTimeSlotHotelGuest);

                final String[] timeSlotValues = new String [] { getString(R.string.textHotelGuestTimeSlotNone),
                                                                getString(R.string.textHotelGuestTimeSlotBreakfast),
                                                                getString(R.string.textHotelGuestTimeSlotLunch),
                                                                getString(R.string.textHotelGuestTimeSlotDinner),
                                                                getString(R.string.textHotelGuestTimeSlotOther)};

                // Parallel to timeSlotValues: index i of one array matches index i of the other.
                final TimeSlotHotelGuestEnum[] timeSlotValuesEnum = new TimeSlotHotelGuestEnum[] {TimeSlotHotelGuestEnum.NONE,
                                                                                                   TimeSlotHotelGuestEnum.BREAKFAST,
                                                                                                   TimeSlotHotelGuestEnum.LUNCH,
                                                                                                   TimeSlotHotelGuestEnum.DINNER,
                                                                                                   TimeSlotHotelGuestEnum.OTHER};


                adapterComboHotelGuestTimeSlot = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, timeSlotValues);
                spinnerTimeSlotHotelGuests.setAdapter(adapterComboHotelGuestTimeSlot);
                spinnerTimeSlotHotelGuests.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // The spinner position selects the enum value through the parallel array.
                        TimeSlotHotelGuestEnum selTimeSlot = timeSlotValuesEnum[arg2];
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				 });

                // The list starts empty; setTableSelectionPosition fills it through
                // updateListViewHotelGuestsStep1 when a table is selected.
                HotelGuestsBillList = new ArrayList<>();
                listViewTimeSlotHotelGuests = findViewById(R.id.bd_DiningRooms_listViewHotelGuests);

                adapterListViewHotelGuests = new CamereContiAnteprimaTypeBaseAdapter
                        (
                            this,
                            HotelGuestsBillList,
                            Color.GREEN,
                            GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),
                            Color.GREEN,
                            GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),
                            GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList(),
                            false
                        );

                listViewTimeSlotHotelGuests.setAdapter(adapterListViewHotelGuests);
                // A tap only marks the bill as chosen by setting currentRoomLinkId; the table is
                // opened later through the open action.
                listViewTimeSlotHotelGuests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            adapterListViewHotelGuests.setSelectedPosition(position);
                            final CamereContiHotel person = adapterListViewHotelGuests.getItem(position);
                            currentRoomLinkId = person.getID();
                        }
                });

                //Crea un nuovo ID negativo per un Hotel guest che non esiste nel server
                butNew = findViewById(R.id.bd_DiningRooms_buttonNewNoHotelGuest);
                butNew.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The new id is one below the smallest negative id in the list, or -1 when
                        // there is none. Worked case: ids [5, -1, -2] give a minimum of -2 and a
                        // new guest -3 described as "PASSANTE 3".
                        int minRoomLinkId = 0;

                        for (CamereContiHotel x : HotelGuestsBillList) {
                            int rlid = x.getID();

                            if (rlid < 0) {
                                if (rlid < minRoomLinkId) {
                                    minRoomLinkId = rlid;
                                }
                            }
                        }

                        minRoomLinkId--;

                        if (minRoomLinkId < 0) {
                            CamereContiHotel newGuest = new CamereContiHotel();
                            newGuest.setID(minRoomLinkId);
                            newGuest.setCamere("");
                            newGuest.setIDIntestatario("");
                            newGuest.setDescrIntestatario(String.format("PASSANTE %d", -minRoomLinkId));

                            // The new guest is appended, chosen and selected. It exists only in
                            // this list, and openTable opens it without the server guest check
                            // because its id is negative.
                            HotelGuestsBillList.add(newGuest);
                            currentRoomLinkId = minRoomLinkId;
                            adapterListViewHotelGuests.notifyDataSetChanged();

                            int listViewNewSelectedPosition = HotelGuestsBillList.size() - 1;
                            adapterListViewHotelGuests.setSelectedPosition(listViewNewSelectedPosition);
                            // Posted so the list view scrolls to the last row after it has taken
                            // the data change.
                            listViewTimeSlotHotelGuests.post(new Runnable() {
                                @Override
                                public void run() {
                                    listViewTimeSlotHotelGuests.setSelection(HotelGuestsBillList.size() - 1);
                                }
                            });
                        }
                    }
                });

                //Search Hotel Guests
                butSearch = findViewById(R.id.bd_DiningRooms_buttonSearchHotelGuest);
                butSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The search dialog is built for the current table, so a table must be
                        // selected; its choice comes back through onHotelGuestChosen.
                        final CustomSearchCameraContoTypesFragment fragment = new CustomSearchCameraContoTypesFragment
                            (
                                DiningRoomActivity.this,
                                currentTable.getNumber()
                            );

                        fragment.show(getSupportFragmentManager(), "CustomSearchCameraContoTypesFragment");
                   }
                });
            }
    	}

        // Announces the device to the server once per activity creation; DeviceLogOffAsyncTask is
        // the counterpart run from the home button.
        if (!DevicePreferencies.DemoMode) {
            new DeviceLogOnAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref).execute();
        }

  		// Dining rooms are filtered by the device profile's filter.
  		BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
    	dbAdapter.openForWrite();
        // Order type 2 asks the query to sort by "name"; any other type passes an empty sort.
        diningRoomList  = dbAdapter.queryAllDiningRooms(GlobalSupport.gDeviceProfileSettings.getDiningRoomsFilter(), false, this, GlobalSupport.gDeviceProfileSettings.getOrderByDiningRoomType() == 2 ? "name" : "");
    	dbAdapter.close();

		// Rooms fill the action-bar list; a selection there reaches onNavigationItemSelected,
		// which loads the grid.
		DiningRoomsSpinnerAdapter mDiningRoomsSpinnerAdapter = new DiningRoomsSpinnerAdapter(diningRoomList, this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(mDiningRoomsSpinnerAdapter, this);

        if (!DevicePreferencies.DemoMode) {
            if (GlobalSupport.gDeviceProfileSettings.isEnableAutoUpdateTablesStatusRequest()) {
                // The Handler is given to the service manager; the service is started in onStart
                // and stopped in onStop.
                serviceTableStatus = new ServiceManager(DiningRoomActivity.this, TableStatusService.class, new Handler() {
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            case 1: { //Stato dei tavoli ricevuto dal servizio
                                Bundle extras = message.getData();

                                if (extras != null) {
                                    // Message 1 carries a count under "ListTableStatusSize" and
                                    // the tables as parcels keyed "TableStatus1" to
                                    // "TableStatusN", numbered from 1. For a count of 3 the keys
                                    // are TableStatus1, TableStatus2 and TableStatus3; a count of
                                    // 0 or missing extras change nothing.
                                    int listTableStatusSize = extras.getInt("ListTableStatusSize");

                                    if (listTableStatusSize > 0) {
                                        List<Table> listTableStatus = new ArrayList<Table>();

                                        // The loop runs from 1 to match the key numbering.
                                        for (int idx = 1; idx <= listTableStatusSize; idx++) {
                                            Table t = extras.getParcelable(String.format("TableStatus%d", idx));
                                            listTableStatus.add(t);
                                        }

                                        // Handler() binds to the looper of the thread that creates
                                        // it, here the main thread, so the grid update runs there.
                                        forceTableGridUpdate(listTableStatus);
                                    }
                                }
                            }
                            break;
                            default:
                                // Other message codes go to the default Handler behaviour.
                                super.handleMessage(message);
                        }
                    }
                });
            }
        }

        if (!DevicePreferencies.DemoMode) {
            if (GlobalSupport.gDeviceProfileSettings.isEnableNotificheUDP()) {
                // The null check keeps a second start on the same instance from creating another
                // worker.
                if (serviceNotifyUDP == null) {
                    serviceNotifyUDP = new BlockedPrintersNotifyWorker();
                    serviceNotifyUDP.startListenForUDPBroadcast(this, this);
                }
            }
        }
   }

    /**
     * Invia un messaggio di aggiornamento dello stato dei tavoli al Service (se l'opzione è abilitata)<br>
     * @param diningRoomCode codice della sala specificata
     */
    private void sendMessageToService(int diningRoomCode) {
        // Sends message code 101 with the dining room code in arg1 and 0 in arg2. Nothing is sent
        // when the service manager was not created, and a RemoteException is dropped.
        try {
            if (serviceTableStatus != null) {
                serviceTableStatus.send(Message.obtain(null, 101, diningRoomCode, 0));
            }
        } catch (RemoteException e) {
            // In this case the service has crashed before we could even
            // do anything with it
        }
    }

    /**
     * Metodo richiamato per aggiornare la GridView dei tavoli con la lista dei tavoli indicata<br>
     * @param listTableStatus lista dei tavoli da cui aggiornare la GridView
     */
    public synchronized void forceTableGridUpdate(List<Table> listTableStatus) {
        // Merges a status list into the grid without changing its order: it copies tablesList,
        // puts each status entry in place of the local table with the same number at the same
        // index, and hands the result to the adapter. Tables without a status keep their local
        // definition, and status entries with no local table are dropped. Worked case: tables [1,
        // 2, 3] and statuses [2'] give [1, 2', 3].
        final int orderByTablesType = GlobalSupport.gDeviceProfileSettings.getOrderByTablesType();

        // When tables are ordered by type 2, the incoming list is sorted in place with the same
        // comparator loadGridTablesData uses.
        if (orderByTablesType == 2) {
            //Fast method
            Collections.sort(listTableStatus, new NumericNaturalTableComparatorFast());
        }

        // Copied so the replacements below leave tablesList itself untouched.
        List<Table> listTablesUpdated = new ArrayList<Table>();

        for (Table o : tablesList) {
            listTablesUpdated.add(o);
        }

        // Each status is matched by number with equals, and the inner loop stops at the first
        // match, so with repeated numbers only the first local table is replaced.
        for (Table oTableStatus : listTableStatus) {
            for (int idx = 0; idx < listTablesUpdated.size(); idx++) {
                Table oTableDefinition = listTablesUpdated.get(idx);

                if (oTableDefinition.getNumber().equals(oTableStatus.getNumber())) {
                    listTablesUpdated.remove(idx);
                    listTablesUpdated.add(idx, oTableStatus);
                    break;
                }
            }
        }

        // tablesList keeps the local definitions; only the adapter sees status data, which is why
        // the average and transfer actions read from the adapter.
        mTablesDataAdapter.setListTables(listTablesUpdated);
        mTablesDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart () {
        // Starts the status service with the current room code (left out before a room is
        // selected), the preparation-note dispatching flag and the log flag. Nothing happens when
        // the service manager was not created.
        super.onStart();

        if (serviceTableStatus != null) {
            Bundle bundle = new Bundle();

            if (currentDiningRoom != null) {
                bundle.putInt("diningroom_code", currentDiningRoom.getCode());
            }

            bundle.putBoolean("enable_prepnotes_dispatching", GlobalSupport.gDeviceProfileSettings.isEnablePreparationNoteDispatching());
            bundle.putBoolean("enable_log", DevicePreferencies.IsLogEnabled);

            serviceTableStatus.start(bundle);
        }
    }

    @Override
    protected void onStop () {
        // Stops the service when the activity is no longer visible; onStart restarts it with fresh
        // parameters.
        super.onStop();

        if (serviceTableStatus != null) {
            serviceTableStatus.stop();
        }
    }

    @Override
    protected void onResume() {
        // Logging is configured again here. The covers dialog that onActivityResult deferred
        // through showDialogCoperti is shown here once, because the flag is cleared before the
        // dialog is shown.
        super.onResume();

        try {
            if (DevicePreferencies.IsLogEnabled) {
                LogbackSupport.configureLogback();
            }

            if (DevicePreferencies.IsLogEnabled) {
                logger = LoggerFactory.getLogger(MainActivity.class);
            }

            if (showDialogCoperti) {
                showDialogCoperti = false;
                // The dialog title names the table when one with a number is selected; otherwise
                // it stays empty.
                String title = "";
                if (currentTable != null) {
                    if (currentTable.getNumber() != null) {
                        title = getString(R.string.label_coperti_tavolonum) + " " + currentTable.getNumber();
                    }
                }

                FragmentManager fm = getSupportFragmentManager();
                // Same covers prompt as in hideWaitProgressDialog, with minimum and maximum counts
                // from the device profile; the answer goes to onFinishMandatoryItemsDialog.
                CustomMandatoryItemsDialogFragment fragmentCustomDialogFragment = new CustomMandatoryItemsDialogFragment(ID_ASK_MANDATORY_ITEMS,
                                                                                                                         GlobalSupport.gDeviceProfileSettings.getMandatoryCoverDescription() + " ?",
                                                                                                                         GlobalSupport.gDeviceProfileSettings.getMinNumberMandatoryCover(),
                                                                                                                         GlobalSupport.gDeviceProfileSettings.getMaxNumberMandatoryCover(),
                                                                                                                         title
                                                                                                                        );

                fragmentCustomDialogFragment.show(fm, "CustomMandatoryItemsDialogFragment");
            }
        } catch (Throwable e) {
            // Any failure here is logged and swallowed, so this code never throws out of onResume.
            Log.e("BaccoDroid", "Failed to onResume DiningRoom", e);
        }

    }

    /**
     * Unbinds the status service and stops the UDP listener. A failure in either is logged and not
     * rethrown; if unbinding throws, the UDP step is skipped.
     */
    protected void onDestroy ()
    {
        super.onDestroy();

        try {
            if (serviceTableStatus != null) {
                serviceTableStatus.unbind();
            }

            if (serviceNotifyUDP != null) {
                serviceNotifyUDP.Destroy();
            }
        } catch (Throwable t) {
            Log.e("BaccoDroid", "Failed to unbind from the service", t);
        }

    }

	/**
	 * Adds the open action as an always-visible button with a custom view, then an overflow
	 * submenu whose entries depend on the waiter profile, the device profile and demo mode. The
	 * custom view's click handler is attached in onPrepareOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        // ID_OPENTABLE is this button's id, so onOptionsItemSelected opens the table for it.
        MenuItem mi = menu.add(0, ID_OPENTABLE, 0, getString(R.string.msg_menu_open));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Inflated with no parent, since it becomes the item's action view.
		View v = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
		ImageView iv = v.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
		iv.setImageResource(R.drawable.ic_ok);
		mi.setActionView(v);

        // The waiter profile is read from the local database each time the menu is created.
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();
        Waiter waiterProfile = dbAdapter.querySingleWaiters(currentWaiterCode);
        dbAdapter.close();

        // onPrepareOptionsMenu enables and disables the update-status entry by position 0 and the
        // waiter report entry by id. The update-status entry must stay first.
        SubMenu submenu = menu.addSubMenu(0, ID_SUBMENU, 0, getString(R.string.msg_menu_extra_item));
        submenu.add(0, ID_UPDATE_TABLES_STATUS, 0, getString(R.string.msg_menu_update_table_status));

        // A waiter denied the report gets no entry, and onPrepareOptionsMenu then finds none to
        // enable.
        boolean wDenyPrintWaitersReport = waiterProfile.isDenyPrintWaiterReport();

        if (!wDenyPrintWaitersReport) {
            submenu.add(0, ID_REQUEST_PRINT_WAITER_REPORT, 0, getString(R.string.msg_menu_print_waiter_report));
        }

		// The same setting is checked again when the entry is chosen.
		if (GlobalSupport.gDeviceProfileSettings.AllowPrintingConfigurationChange) {
			submenu.add(0, ID_REQUEST_CONFIGPRINT, 0, getString(R.string.msg_menu_print_configuration));
		}

		// The open-tables list is left out in demo mode and for waiters denied table opening.
		if (!DevicePreferencies.DemoMode) {
            boolean wDenyOpenTables = waiterProfile.isDenyTableOpen();

            if (!wDenyOpenTables) {
                submenu.add(0, ID_REQUEST_TAVOLI_APERTI, 0, getApplicationContext().getString(R.string.msg_menu_TavoliAperti));
            }
        }

        {
            //Ho creato un submenu (ha dentro quelli qui sotto)

            boolean wDenyBillCash = waiterProfile.isDenyBillCash();

            // Group 1 mirrors the table actions of the context menu, so they can also be reached
            // from the action bar for the selected table.
            if (!wDenyBillCash) {
                submenu.add(1, ID_REQUEST_INCASSOSUCC, 0, getString(R.string.msg_menu_incasso_tavolo));
            }

            if (GlobalSupport.gDeviceProfileSettings.isShowTotalAndAverage()) {
                submenu.add(1, ID_VISUAMEDIA, 0, getString(R.string.label_MediaPerCoperto));
            }

            if (!DevicePreferencies.DemoMode) {
                boolean wDenyTableTransfer = waiterProfile.isDenyTableTransfer();

                if (!wDenyTableTransfer) {
                    submenu.add(1, ID_TRASF_TAVOLO, 0, getString(R.string.label_TrasferimentoTavolo));
                }

                submenu.add(1, ID_INVIAMESSAGGIOTAVOLO, 0, getString(R.string.lblInviaMessaggioTavolo));
            }
        }
				
		// The submenu's own item gets the overflow icon and is always shown in the action bar.
		MenuItem subMenuItem = submenu.getItem();
		subMenuItem.setIcon(R.drawable.ic_action_overflow);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        {
            // A menu item with a custom action view does not route clicks to onOptionsItemSelected
            // by itself, so a click listener on the view forwards them; both the enabled state and
            // the listener check busyWhileOpeningTable.
            final MenuItem openTableMenuItem = menu.findItem(ID_OPENTABLE);

            if (openTableMenuItem != null) {
                //Se è in corso la richiesta di apertura tavolo,
                //allora disabilito la voce OpenTable,
                //altrimenti la abilito
                openTableMenuItem.setEnabled(!busyWhileOpeningTable);
                // A new listener is set on each prepare; it calls onOptionsItemSelected with the
                // same item, so the button and a normal selection follow one path.
                openTableMenuItem.getActionView().setOnClickListener (new View.OnClickListener() {
                    @Override
    				public void onClick(View v) {
                        if (!busyWhileOpeningTable) {
                            onOptionsItemSelected(openTableMenuItem);
                        }
    				}
    			});
            }
        }

        {
            // Entries are enabled on every prepare, so a device profile change applies the next
            // time the menu is prepared.
            final MenuItem extraItem = menu.findItem(ID_SUBMENU);

            if (extraItem != null) {
                SubMenu subExtraMenu = extraItem.getSubMenu();

                if (subExtraMenu != null) {
                    boolean enableTableStatusMenuItem = false;

                    if (!DevicePreferencies.DemoMode) {
                        if (GlobalSupport.gDeviceProfileSettings.isEnableTablesStatusRequest()) {
                            enableTableStatusMenuItem = true;
                        }
                    }

                    // Enabled only outside demo mode and with status requests allowed by the
                    // device profile.
                    subExtraMenu.getItem(0).setEnabled(enableTableStatusMenuItem);
                   
                    boolean enablePrintWaitersReport = false;

                    if (!DevicePreferencies.DemoMode) {
                        // Either report setting is enough to enable the entry;
                        // onOptionsItemSelected then decides between asking and printing directly.
                        if (GlobalSupport.gDeviceProfileSettings.isEnablePrintingTheWaitersReport() || GlobalSupport.gDeviceProfileSettings.isEnablePrintingTheWaitersReportFull()) {
                            enablePrintWaitersReport = true;
                        }
                    }

                    // Looked up by id, since the waiter profile may have left the entry out.
                    MenuItem printWaiterReportItem = subExtraMenu.findItem(ID_REQUEST_PRINT_WAITER_REPORT);

                    if (printWaiterReportItem != null) {
                        printWaiterReportItem.setEnabled(enablePrintWaitersReport);
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
    	// Maps context entries to the same actions as the options menu. The open entry returns the
    	// superclass result after calling openTable, the others return true, and unknown ids go to
    	// the superclass.
    	switch (aItem.getItemId()) {
    	case ID_CONTEXTMENU_OPENTABLE:
    		// openTable runs its own busy and table checks.
    		openTable();
    		return super.onContextItemSelected(aItem);
    	case ID_VISUAMEDIA:
    		setMenu_VisuaMedia();
    	break;	
    	case ID_INVIAMESSAGGIOTAVOLO:
    		setMenu_MessaggioTavolo();
    	break;	
    	case ID_REQUEST_INCASSOSUCC:
    		setMenu_IncassoSuccessivo();
    	break;
    	case ID_TRASF_TAVOLO:
    		setMenu_TrasferimentoTavolo();
    	break;	
    	default:
    		return super.onContextItemSelected(aItem); 
           
    	}
        return true;
    }
    
    /**
     * Shows total, covers and per-cover average of the selected table in a plain alert; nothing
     * happens without a current table.
     */
    private void setMenu_VisuaMedia() {
    	if (currentTable != null) {
			
			// create is called first; title, message, button and icon are then set on the created
			// dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
            AlertDialog alertDialog = alert.create();
            alertDialog.setTitle(getString(R.string.label_MediaPerCoperto));
           
            // Reads the adapter's entry at the selected position, which carries the latest status
            // data, while the header below uses currentTable's number.
            Table t = mTablesDataAdapter.getContentTable(mTablesDataAdapter.getSelectedPosition());
            
            // CALCOLIAMO LA MEDIA:
            float fMedia = 0;
            //Con 0 o 1 coperti la media coincide con il totale (evita la divisione per zero)
            if (t.getCovers() > 1) {
                // Worked case: a total of 90 with 3 covers gives an average of 30.
                fMedia = (t.getTotal()) / (t.getCovers());
        	} else {
        		fMedia = (t.getTotal());
        	}

            // Both amounts use the first-currency format and symbol from the device profile.
            String textDecFmt = GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency();
            DecimalFormat decimalFormat;
            decimalFormat = new DecimalFormat(textDecFmt);
            String sMed = decimalFormat.format(fMedia);
            
            decimalFormat = new DecimalFormat(GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency());
            String sTotal = decimalFormat.format(t.getTotal());
            
            
            String strMsg = getString(R.string.msg_table)+": "+currentTable.getNumber()+
            		"\n"+getString(R.string.msg_total)+": "+GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency()+" "+sTotal+
            		"\n"+getString(R.string.label_incassosuc_coperti)+": "+t.getCovers()+
            		"\n"+getString(R.string.label_Media)+": "+GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency()+" "+sMed;
            
            
            
            alertDialog.setMessage(strMsg);
            // The button only closes the dialog, which an AlertDialog button does by default.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        				
        		}
        	});
            alertDialog.setIcon(R.drawable.icon);
            alertDialog.show();
           
    	}	
	}

	/**
	 * Returns true, so a long click on the grid view itself is taken as handled and does nothing
	 * else.
	 */
	private View.OnLongClickListener gridViewTablesItemLongClickListener = new View.OnLongClickListener ()
    {
    	@Override
    	public boolean onLongClick(View v)
    	{
    		return true;
    	}
    };

    /**
     * Selecting a table is ignored while an open is in progress, so the table being opened cannot
     * change under the running task.
     */
    private AdapterView.OnItemClickListener gridViewTablesItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mTablesDataAdapter != null && position > -1 && tablesList != null) {
                if (!busyWhileOpeningTable) {
                    currentTable = tablesList.get(position);
                    setTableSelectionPosition(position, currentRoomLinkId, false);
                }
            }
        }
    };
    
    /**
     * Starts IncassoTavoloAsyncTask for the current table without a progress dialog; the task
     * checks the table status on the server before starting ActivityIncassoSuccessivo.
     */
    private void setMenu_IncassoSuccessivo() {
    	if (currentTable != null) {
            incassoTavoloAsyncTask = new IncassoTavoloAsyncTask(DiningRoomActivity.this,
            		                                            DevicePreferencies.ServerIP,
            		                                            DevicePreferencies.JsonPort,
            		                                            DevicePreferencies.ConnTimeoutPref,
            		                                            DevicePreferencies.ReadTimeoutPref,
                                                                currentTable.getNumber(),
                                                                currentWaiterCode,
                                                                false);
            incassoTavoloAsyncTask.execute();    		
        }
    }
    
    private void setMenu_TrasferimentoTavolo() {
		if (currentTable != null) {
	    	// The status comes from the adapter entry at the selected position, which includes
	    	// server updates.
	    	Table t0 = mTablesDataAdapter.getContentTable(mTablesDataAdapter.getSelectedPosition());
	    	if (t0 != null) {
	    		// A status of 0 is refused with a toast; any other status goes on to the lock.
	    		if (t0.getStatus() != 0) {
		            // Room link id 0 is passed, so no hotel bill is part of the transfer lock. The
		            // transfer dialog opens from the task's onPostExecute.
		            lockTablePerTrasferimentoTableAsyncTask = new LockTablePerTrasferimentoTableAsyncTask(DiningRoomActivity.this,
		                                                                                                 DevicePreferencies.ServerIP,
		                                                                                                 DevicePreferencies.JsonPort,
		                                                                                                 DevicePreferencies.ConnTimeoutPref,
		                                                                                                 DevicePreferencies.ReadTimeoutPref,
		                                                                                                 t0.getNumber(),
		                                                                                                 0,
                                                                                                         DevicePreferencies.IsLogEnabled,
                                                                                                         logger);
		            lockTablePerTrasferimentoTableAsyncTask.execute();	
	
	    		} else {
					Toast.makeText(getBaseContext().getApplicationContext(),R.string.msg_TavoloNonTrasferibile, Toast.LENGTH_SHORT).show();
	    		}
	    	}
		}
	} //FineMenuTraferimentoTavolo

    /**
     * Starts ActivityInvioMessaggiTavolo with the current table's number, charge list mode and
     * value, dining room code and the waiter. The adapter entry is only checked for presence.
     */
    private void setMenu_MessaggioTavolo() {
		if (currentTable != null) {
	    	Table t0 = mTablesDataAdapter.getContentTable(mTablesDataAdapter.getSelectedPosition());
	    	if (t0 != null) {
		    	Bundle extras = new Bundle();
				extras.putString("table_number", currentTable.getNumber());
				extras.putInt("waiter_code", currentWaiterCode);
                
				extras.putString("table_chargelistmode", currentTable.getChargeListMode());
				extras.putInt("table_chargelistvalue", currentTable.getChargeListValue());
				extras.putInt("codeDiningRoom", currentTable.getDiningRoomCode());
				
				Intent i = new Intent();
				i.putExtras(extras);
				i.setClassName (getBaseContext(), ActivityInvioMessaggiTavolo.class.getName());
				startActivity(i);	
				
	    	}
		}
	}

    @Override
	public void OnYesNoCancelAlertDialog_YesClick(int dialogId, Bundle pyloadBundle) {
		switch (dialogId) {
		case ID_ASK_TURN_ON_WIFI:
	    	WirelessUtils.setWiFiOn(this);
	    break;
		case ID_REQUEST_PRINT_WAITER_REPORT: 
			sendPrintWaiterReport(currentWaiterCode, true);
		break;
		}
	}

	@Override
	public void OnYesNoCancelAlertDialog_NoClick(int dialogId) {
		switch (dialogId) {
		case ID_REQUEST_PRINT_WAITER_REPORT:
			sendPrintWaiterReport(currentWaiterCode, false);
		break;
		}
	}

	/**
	 * Cancel leaves everything as it is.
	 */
	@Override
	public void OnYesNoCancelAlertDialog_CancelClick(int dialogId) {
		
	}

    /**
     * Locks a table for a transfer: the same lock and order requests as OpenTableAsyncTask,
     * without a progress dialog, after which it opens CustomTrasfTavoloDialogFragment for the
     * selected table. When the lock succeeds but the order request fails, it unlocks the table
     * again. Being static, it reaches the activity only through mActivity and the static fields.
     */
    static class LockTablePerTrasferimentoTableAsyncTask extends AsyncTask<Void, Void, Void> {
        DiningRoomActivity mActivity = null;
        String mTableNumber;
        int mRoomLinkId;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        boolean mLogEnabled;
        Logger mLogger;

        /**
         * True only when both the lock and the order request succeed.
         */
        boolean mLockTableOK = false;
        /**
         * Empty on success; on failure it holds the text shown in a toast.
         */
        String mErrorMessage = "";
        Order orderInTheTable;

        LockTablePerTrasferimentoTableAsyncTask(DiningRoomActivity activity, String serverIP, int jsonPort, int connTimeoutPref,
                                                int readTimeoutPref, String tableNumber, int roomLinkId,
                                                boolean logEnabled, Logger logger) {
            mActivity = activity;
            mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
            mTableNumber = tableNumber;
            mRoomLinkId = roomLinkId;
            mLogEnabled = logEnabled;
            mLogger = logger;
        }

        @Override
        protected void onPreExecute() {
            if (mActivity == null) {
                Log.w("BaccoDroid", "LockTableOrigineAsyncTask onPreExecute() skipped -- no activity");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // On success the table stays locked and the transfer dialog takes over.
            if (mActivity == null) {
                Log.w("BaccoDroid", "LockTableOrigineAsyncTask onPostExecute() skipped -- no activity");
            } else if (mLockTableOK) {
                //Tavolo origine bloccato: visualizzo una finestra in cui chiedo di selezionare un tavolo destinazione
                Table fromTable = mTablesDataAdapter.getContentTable(mTablesDataAdapter.getSelectedPosition());

                if (fromTable != null) {
                    // The status is checked again here, since the adapter may have received
                    // updates after the menu action.
                    if (fromTable.getStatus() != 0) {
                        FragmentManager fm = mActivity.getSupportFragmentManager();

                        CustomTrasfTavoloDialogFragment fragmentCustomTrasfTavoloDialogFragment = new CustomTrasfTavoloDialogFragment();
                        fragmentCustomTrasfTavoloDialogFragment.setTableNumber(fromTable.getNumber());
                        fragmentCustomTrasfTavoloDialogFragment.setDiningRoomCode(fromTable.getDiningRoomCode());
                        // The dialog receives the static room list, so the target table can be in
                        // any room.
                        fragmentCustomTrasfTavoloDialogFragment.setDiningRoomList(diningRoomList);

                        final String DIALOG_MY_FRAGMENT_TAG = "trasf_Tavolo";
                        fragmentCustomTrasfTavoloDialogFragment.show(fm, DIALOG_MY_FRAGMENT_TAG);

                    } else {
                        Toast.makeText(mActivity.getBaseContext().getApplicationContext(), R.string.msg_TavoloNonTrasferibile, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Failure: a toast with the message built in doInBackground.
                Toast.makeText(mActivity.getBaseContext().getApplicationContext(), mErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mLogEnabled) {
                mLogger.debug(String.format("Locking table %s in progress...", mTableNumber));
            }

            // Runs on the background thread; the HTTP calls below block it, not the UI.
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, mActivity);

            LockTableRequest lockTableRequest = new LockTableRequest();
            lockTableRequest.setTableNumber(mTableNumber);

            // The room link id is sent only with hotel preview enabled; this task always receives
            // 0.
            if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
                lockTableRequest.setRoomLinkID(mRoomLinkId);
            }

            // The same device info goes with the lock, the order and any unlock request.
            Device deviceInfo = Device.GetDeviceInfo(mActivity);
            lockTableRequest.setDevice(deviceInfo);

            RestResponse response = httpPostManager.postLockTable(lockTableRequest);
            // Reset before the switch, so every path that does not end in a fetched order leaves
            // the failure state.
            mErrorMessage = "";
            mLockTableOK = false;

            // First switch: the transport result of the lock request. Each ko case builds a
            // message from the error text.
            switch (response.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = mActivity.getString(R.string.msg_err_connection_timeout) + " " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                // A ping decides which connection message to show, one for a reachable server host
                // and one for an unreachable one.
                case ko_executing_request: {
                    boolean serverPingable = PingUtils.ping(mServerIP);

                    if (serverPingable) {
                        mErrorMessage = mActivity.getString(R.string.msg_err_connection_bms_not_running) + " " + response.getErrorMessage();
                    } else {
                        mErrorMessage = mActivity.getString(R.string.msg_err_connection_not_available) + " " + response.getErrorMessage();
                    }

                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;
                }

                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                case ko_response:
                    mErrorMessage = "ko_response " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                // Only an ok transport result has a body to parse; its result field decides the
                // rest.
                case ok:
                    String json = response.getBody().toString(); //Converting input stream to string
                    Gson gson = new Gson();
                    LockTableResponse lockTableResponse = gson.fromJson(json, LockTableResponse.class);
                    // The lock result code decides the path: 1 continues to fetch the order, 0 and
                    // 2 to 6 map to specific messages, and any other value to the
                    // unexpected-response message.
                    switch (lockTableResponse.getResult()) {
                        case 0:
                            mErrorMessage = mActivity.getString(R.string.msg_ko_device_not_licensed);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;

                        case 1: { //Richiediamo i dati del tavolo
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s done", mTableNumber));
                            }

                            if (mLogEnabled) {
                                mLogger.debug(String.format("Getting order for table %s in progress...", mTableNumber));
                            }

                            // The order request here carries no room link id, unlike the one in
                            // OpenTableAsyncTask.
                            GetTableOrderRequest getTableOrderRequest = new GetTableOrderRequest();
                            getTableOrderRequest.setTableNumber(mTableNumber);
                            getTableOrderRequest.setDevice(deviceInfo);

                            RestResponse response2 = httpPostManager.postGetTableOrderDetail(getTableOrderRequest);

                            // Second switch: the transport result of the order request, with the
                            // same ko cases as the lock.
                            switch (response2.getResult()) {
                                case ko_connectiontimeout:
                                    mErrorMessage = "ko_connectiontimeout " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_receivetimeout:
                                    mErrorMessage = "ko_receivetimeout " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_executing_request: {
                                    boolean serverPingable = PingUtils.ping(mServerIP);

                                    if (serverPingable) {
                                        mErrorMessage = "ko_executing_request " + response2.getErrorMessage();
                                    } else {
                                        mErrorMessage = "ko_ping " + response2.getErrorMessage();
                                    }

                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;
                                }

                                case ko_reading_response:
                                    mErrorMessage = "ko_reading_response " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_response:
                                    mErrorMessage = "ko_response " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_unsupported_encoding:
                                    mErrorMessage = "ko_unsupported_encoding " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ok:
                                    // The lock and the order are both in hand; only here does the
                                    // task count as successful.
                                    mLockTableOK = true;

                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Got the order for the table %s", mTableNumber));
                                    }

                                    String json2 = response2.getBody().toString(); //Converting input stream to string
                                    Gson gson2 = new Gson();
                                    orderInTheTable = gson2.fromJson(json2, Order.class);
                                    break;
                            }

                            // Lock held but no order: the table is unlocked again so this device
                            // does not leave it locked. The unlock response is not checked.
                            if (!mLockTableOK) {
                                UnlockTableRequest unlockTableRequest = new UnlockTableRequest();
                                unlockTableRequest.setDevice(deviceInfo);
                                unlockTableRequest.setTableNumber(mTableNumber);

                                httpPostManager.postUnlockTable(unlockTableRequest);
                            }

                            break;
                        } //END 1

                        // The message names the terminal that holds the table, as returned by the
                        // server.
                        case 2:
                            mErrorMessage = mActivity.getString(R.string.msg_table_already_in_use) + " " + lockTableResponse.getDescriptionTermUsingTheTable();
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 3:
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_not_running);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 4:
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_not_creatable);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 5:
                            mErrorMessage = mActivity.getString(R.string.msg_baccomobileserver_not_creatable);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 6:
                            mErrorMessage = mActivity.getString(R.string.msg_baccocs_busy);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        default:
                            mErrorMessage = mActivity.getString(R.string.msg_unexpected_response_from_server);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                    }
                    break;
            }

            return null;
        }
    }

    /**
     * Checks a table's status on the server and, only for status 3, starts
     * ActivityIncassoSuccessivo with the table number and waiter code from the background thread.
     * Any other status or a failed request ends in a toast.
     */
    static class IncassoTavoloAsyncTask extends AsyncTask<Void, Void, Void> {
        DiningRoomActivity activity = null;
        String mTableNumber;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        Gson gsonObj = new Gson();
        /**
         * Set only after the activity has been started.
         */
        boolean mTableStatusOK = false;
        String mErrorMessage = "";
        int mcurrentWaiterCode;
        boolean mShowProgressDialog;
        int mDiningRoomCode;

        IncassoTavoloAsyncTask(DiningRoomActivity activity, String serverIP,
                int jsonPort, int connTimeoutPref,
                int readTimeoutPref,
                String tableNumber,
                int currentWaiterCode,
                boolean showProgressDialog) {
            this.activity = activity;
            this.mServerIP = serverIP;
            this.mJsonPort = jsonPort;
            this.mConnTimeoutPref = connTimeoutPref;
            this.mReadTimeoutPref = readTimeoutPref;
            this.mTableNumber = tableNumber;
            this.mcurrentWaiterCode = currentWaiterCode;
            this.mShowProgressDialog = showProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            if (activity == null) {
                Log.w("BaccoDroid", "TavoloStatusAsyncTask onPreExecute() skipped -- no activity");
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (activity == null) {
                Log.w("BaccoDroid", "TavoloStatusAsyncTask onPostExecute() skipped -- no activity");
            } else {
                // Covers a failed request and every status other than 3.
                if (!mTableStatusOK) {
                    Toast.makeText(activity, R.string.msg_IncTavolo_NonAvvenuto, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The activity is the context used to start the next activity.
            Context thisContext = activity;
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity);
            TavoloStatusRequest tavoloStatusRequest = new TavoloStatusRequest();
            tavoloStatusRequest.setTableNumber(mTableNumber);

            // The request carries only the table number.
            RestResponse restResponse = httpPostManager.getTavoloStatus(tavoloStatusRequest);
            // The early return leaves mTableStatusOK false, so onPostExecute shows the toast.
            if (restResponse.getResult() != RestResponse.ResultEnum.ok) {
                return null;
            }
            Gson gson = new Gson();
            String json = restResponse.getBody().toString();
            TavoloStatusResponse tavoloStatusResponse = gson.fromJson(json, TavoloStatusResponse.class);

            // Only this status leads on; every other value falls through to the toast.
            if (tavoloStatusResponse.getStatusTavolo() == 3) {
                Bundle extras = new Bundle();
                extras.putString("table_number", mTableNumber);
                extras.putInt("waiter_code", mcurrentWaiterCode);

                // The intent gets an explicit class name and is started from the activity context.
                Intent i = new Intent();
                i.putExtras(extras);
                i.setClassName(thisContext, ActivityIncassoSuccessivo.class.getName());
                thisContext.startActivity(i);

                mTableStatusOK = true;
            }

            return null;
        }

    }

    /**
     * Fetches the statuses of every table in one dining room and, on success, merges them into the
     * grid through forceTableGridUpdate. The progress dialog is shown for menu requests and left
     * out for dining-room changes.
     */
    static class TableStatusAsyncTask extends AsyncTask<Void, Void, Void> {
        DiningRoomActivity activity = null;
        String mTableNumber;
        String mServerIP;
        int mDiningRoomCode;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        Gson gsonObj = new Gson();
        /**
         * Set only when the server answered ok and the body was parsed.
         */
        boolean mTableStatusOK = false;
        String mErrorMessage = "";
        /**
         * Null until a successful response; forceTableGridUpdate is called only when the flag is
         * set.
         */
        List<Table> listTableStatus;
        boolean mShowProgressDialog;
        boolean mEnablePrepNotesDispatching;


        TableStatusAsyncTask(DiningRoomActivity activity,
                int diningRoomCode,
                boolean enablePrepNotesDispatching,
                String serverIP,
                int jsonPort, int connTimeoutPref,
                int readTimeoutPref,
                String tableNumber,
                boolean showProgressDialog)
        {
            this.activity = activity;
            this.mDiningRoomCode = diningRoomCode;
            this.mEnablePrepNotesDispatching = enablePrepNotesDispatching;
            this.mServerIP = serverIP;
            this.mJsonPort = jsonPort;
            this.mConnTimeoutPref = connTimeoutPref;
            this.mReadTimeoutPref = readTimeoutPref;
            this.mTableNumber = tableNumber;
            this.listTableStatus = null;
            this.mShowProgressDialog = showProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            if (activity == null) {
                Log.w("BaccoDroid", "TableStatusAsyncTask onPreExecute() skipped -- no activity");
            } else {
            	// The shared wait dialog gets the update-status title.
            	if (mShowProgressDialog) {
            		activity.showWaitProgressDialog(ID_UPDATE_TABLES_STATUS);
            	}
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (activity == null)
            {
                Log.w("BaccoDroid", "TableStatusAsyncTask onPostExecute() skipped -- no activity");
            }
            else
            {
                // Only a successful response touches the grid; a failure leaves it as it was.
                if (mTableStatusOK) {
                    activity.forceTableGridUpdate(listTableStatus);
                }

                // The dialog is hidden only if it was shown; for this id hideWaitProgressDialog
                // only clears the task reference.
                if (mShowProgressDialog) {
                    activity.hideWaitProgressDialog(ID_UPDATE_TABLES_STATUS, mTableStatusOK, mErrorMessage, null);
                }
            }
        }

        @Override
    	protected Void doInBackground(Void... params)
    	{
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity);
            TableStatusRequest tableStatusRequest = new TableStatusRequest();
            // The request names the dining room and passes the preparation-note dispatching flag
            // from the device profile.
            tableStatusRequest.setDiningRoomCode(mDiningRoomCode);
            tableStatusRequest.setEnablePreparationNotesDispatching(mEnablePrepNotesDispatching);

            RestResponse restResponse = httpPostManager.getTablesStatus(tableStatusRequest);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                Gson gson = new Gson();
                String json = restResponse.getBody().toString();
                // Parsed with a TypeToken for List<Table>, since the list type is generic.
                listTableStatus = gson.fromJson(json, new TypeToken<List<Table>>() {}.getType());
                mTableStatusOK = true;
            }

            return null;
        }
    } //end TableStatusAsyncTask

    
    /**
     * Starts a status update for the given room; diningRoom must be non-null, and a null curTable
     * stores an empty table number. It always returns true, which onOptionsItemSelected passes on
     * as handled.
     */
    private boolean updateTableStatusOnDemand(DiningRoom diningRoom, Table curTable, boolean showProgressDialog) {	
    	tableStatusAsyncTask = new TableStatusAsyncTask(DiningRoomActivity.this,
                                                        diningRoom.getCode(),
                                                        GlobalSupport.gDeviceProfileSettings.isEnablePreparationNoteDispatching(),
                                                        DevicePreferencies.ServerIP,
                                                        DevicePreferencies.JsonPort,
                                                        DevicePreferencies.ConnTimeoutPref,
                                                        DevicePreferencies.ReadTimeoutPref,
                                                        (curTable == null) ? "" : curTable.getNumber(),
                                                        showProgressDialog);        
        tableStatusAsyncTask.execute();
        return true;
    }


    /**
     * Asynctask per spedire al server un messaggio di richiesta stampa del report del cameriere<br>
     */
    static class PrintWaiterReportAsyncTask extends AsyncTask<Void,Void,Void> {
        /**
         * Asks the server to print the waiter report, full or plain, while the shared wait dialog
         * shows, and reports the outcome through hideWaitProgressDialog, which shows a
         * confirmation or the error.
         */
        DiningRoomActivity activity = null;
        int mWaiterCode;
    	boolean mPrintReportFull;
    	String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        /**
         * Set only for result code 1.
         */
        boolean mPrintOK = false;
        String mErrorMessage = "";

        PrintWaiterReportAsyncTask(DiningRoomActivity activity, int waiterCode, boolean printReportFull, String serverIP, int jsonPort, int connTimeoutPref, int readTimeoutPref){
            this.activity = activity;
            mWaiterCode = waiterCode;
        	mPrintReportFull = printReportFull;
        	mServerIP = serverIP;
            mJsonPort = jsonPort;
            mConnTimeoutPref = connTimeoutPref;
            mReadTimeoutPref = readTimeoutPref;
        }

        @Override
        protected void onPreExecute() {
            if (activity == null) {
                Log.w("BaccoDroid", "PrintWaiterReportAsyncTask onPreExecute() skipped -- no activity");
            } else {
                // The shared dialog gets the print-report title.
                activity.showWaitProgressDialog(ID_REQUEST_PRINT_WAITER_REPORT);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (activity == null) {
                Log.w("BaccoDroid", "PrintWaiterReportAsyncTask onPostExecute() skipped -- no activity");
            } else {
            	// hideWaitProgressDialog clears the task reference and shows the outcome.
            	activity.hideWaitProgressDialog(ID_REQUEST_PRINT_WAITER_REPORT, mPrintOK, mErrorMessage, null);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity);
            WaiterReportPrintingRequest waiterReportPrintingRequest = new WaiterReportPrintingRequest();
            waiterReportPrintingRequest.setWaiterCode(mWaiterCode);
            // The full flag comes from the yes/no prompt or straight from the device profile.
            waiterReportPrintingRequest.setFullReport(mPrintReportFull);

            RestResponse restResponse = httpPostManager.postPrintWaiterReport(waiterReportPrintingRequest);
            // A non-ok transport result leaves mPrintOK false.
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                String body = restResponse.getBody().toString(); //Converting input stream to string

                // The body is read as a plain integer; a body that does not parse keeps this
                // default and is reported like code 2.
                int printWaitersReportResult = 2; //Impostato a KO_BACCOCS_NOTRUNNING
                try {
                    printWaitersReportResult = Integer.parseInt(body);
                } catch (Exception ignored) {
                }

                // Code 1 is success, 2 to 5 map to specific messages, and any other value to the
                // unexpected-response message.
                switch (printWaitersReportResult) {
                    case 1: //OK
                        mPrintOK = true;
                        break;
                    case 2: //KO_BACCOCS_NOTRUNNING
                        mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
                        break;
                    case 3: //KO_BACCOCS_NOTCREATABLE
                        mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
                        break;
                    case 4: //KO_BACCOMOBILESERVER_NOTCREATABLE
                        mErrorMessage = activity.getString(R.string.msg_baccomobileserver_not_creatable);
                        break;
                    case 5: //KO_BACCOCS_BUSY
                        mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
                        break;
                    default:
                        mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
                        break;
                }
            }

            return null;
        }
    }


	/**
	 * Sends the device info to the server as a log-on; the response is not read and nothing is
	 * shown.
	 */
	static class DeviceLogOnAsyncTask extends AsyncTask<Void, Void, Void>
    {
    	DiningRoomActivity activity = null;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        
   		DeviceLogOnAsyncTask(DiningRoomActivity activity, String serverIP, int jsonPort, int connTimeoutPref, int readTimeoutPref) 
    	{
    		this.activity = activity;
    		this.mServerIP = serverIP;
    		this.mJsonPort = jsonPort;
    		this.mConnTimeoutPref = connTimeoutPref;
    		this.mReadTimeoutPref = readTimeoutPref;
    	}

   		@Override
    	protected void onPreExecute ()
    	{
    	}

   		@Override
    	protected void onPostExecute (Void result)
    	{
    	}


   		@Override
   		protected void onProgressUpdate(Void... values) {
   		}

   		@Override
   		protected Void doInBackground(Void... params) {   						            	
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
            httpPostManager.postLogOn(Device.GetDeviceInfo(activity));
            return null;
    	}
    }

	/**
	 * Sends a log-off and then finishes the activity in onPostExecute, whatever the server
	 * answered; this is how the home button leaves outside demo mode.
	 */
	static class DeviceLogOffAsyncTask extends AsyncTask<Void, Void, Void>
    {
    	DiningRoomActivity activity = null;
    	Gson gsonObj = new Gson();
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;

   		DeviceLogOffAsyncTask(DiningRoomActivity activity, String serverIP, int jsonPort, int connTimeoutPref, int readTimeoutPref)
    	{
    		this.activity = activity;
    		this.mServerIP = serverIP;
    		this.mJsonPort = jsonPort;
    		this.mConnTimeoutPref = connTimeoutPref;
    		this.mReadTimeoutPref = readTimeoutPref;
    	}

   		@Override
    	protected void onPreExecute ()
    	{
    	}

   		@Override
    	protected void onPostExecute (Void result)
    	{
            // Runs on the UI thread after the log-off request has returned or failed.
            activity.finish();
    	}


   		@Override
   		protected void onProgressUpdate(Void... values) {
   		}

   		@Override
   		protected Void doInBackground(Void... params) {
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
            httpPostManager.postLogOff(Device.GetDeviceInfo(activity));
            return null;
    	}
    }


    /**
     * Sends a guest action with the guest data and the hotel server URL from the device profile,
     * and replaces its guest data with the server's answer. For CHECKIN_TEST a returned positive
     * room link id makes the guest current and continues with OpenTableStep1; a non-positive id
     * ends in a toast. As an inner class it reads and writes the activity's fields directly.
     */
    private class ManageHotelGuestAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Replaced by the server's answer on an ok response.
         */
        private HotelGuestInfo mHotelGuestInfo;
        private ManageHotelGuestActionEnum mManageHotelGuestAction;
        /**
         * True only when the server answered ok and the body parsed into a non-null guest.
         */
        private boolean callOK = false;

        ManageHotelGuestAsyncTask(HotelGuestInfo hotelGuestInfo, ManageHotelGuestActionEnum manageHotelGuestAction) {
            mHotelGuestInfo = hotelGuestInfo;
            mManageHotelGuestAction = manageHotelGuestAction;
        }

        protected void onPostExecute(Void result) {
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // Cleared first, so a failed or refused check leaves no guest for
            // showMenuBillActivity.
            currentHotelGuestInfo = null;

            if (callOK) {
                // Only CHECKIN_TEST continues the open; other actions end once the dialog closes.
                if ((mHotelGuestInfo != null) && (mManageHotelGuestAction == ManageHotelGuestActionEnum.CHECKIN_TEST)) {
                    // A positive id from the server is what lets the open continue.
                    if (mHotelGuestInfo.getRoomLinkId() > 0) {
                        currentHotelGuestInfo = mHotelGuestInfo;
                        OpenTableStep1();
                    } else {
                        Toast.makeText(DiningRoomActivity.this, R.string.msg_hotel_guest_nolonger, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Failure of the request itself, as opposed to a guest refused above.
                Toast.makeText(DiningRoomActivity.this, R.string.msg_updatefailed_hotel_guest, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Replaces the shared dialog with a new, titled one, which onPostExecute dismisses.
         */
        protected void onPreExecute() {
            waitProgressDialog = new ProgressDialog(DiningRoomActivity.this);
            waitProgressDialog.setTitle(getString(R.string.msg_updating_hotel_guest));
            waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
            waitProgressDialog.setIndeterminate(true);
            waitProgressDialog.setCancelable(false);
            waitProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The base context is used for both the HTTP manager and the device info.
            HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP,
                                                                  DevicePreferencies.JsonPort,
                                                                  DevicePreferencies.ConnTimeoutPref,
                                                                  DevicePreferencies.ReadTimeoutPref,
                                                                  DiningRoomActivity.this.getBaseContext());

            ManageHotelGuestRequest mr = new ManageHotelGuestRequest();
            mr.setDevice(Device.GetDeviceInfo(DiningRoomActivity.this.getBaseContext()));
            // The action enum is sent by its name.
            mr.setHotelApiUrl(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer());
            mr.setAction(mManageHotelGuestAction.toString());
            mr.setHotelGuestInfo(mHotelGuestInfo);

            RestResponse restResponse = httpPostManager.postManageHotelGuest(mr);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                Gson gson = new Gson();
                String json = restResponse.getBody().toString();
                // On an ok answer the guest data sent is replaced by the parsed body, whose room
                // link id onPostExecute then checks.
                mHotelGuestInfo = gson.fromJson(json, new TypeToken<HotelGuestInfo>() {
                }.getType());

                // A null parse keeps callOK false, which ends in the failure toast.
                if (mHotelGuestInfo != null) {
                    callOK = true;
                }
            }

            return null;
        }
    }



	/**
	 * Locks the table on the server and fetches its order while the wait dialog shows, then hands
	 * success, message and order to hideWaitProgressDialog(ID_OPENTABLE). On a successful lock it
	 * also stores the covers count, the MaxNumVoce value and the server versions in static fields.
	 * If the order request fails after the lock, the table is unlocked again.
	 */
	static class OpenTableAsyncTask extends AsyncTask<Void, Void, Void>
    {
		String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        /**
         * Sent with both requests only when hotel preview is enabled.
         */
        int mRoomLinkId;
        String mTableNumber;
        /**
         * True only when the lock and the order request both succeed; hideWaitProgressDialog takes
         * it as the result.
         */
        boolean mLockTableOK = false;
        String mErrorMessage = "";
        /**
         * Null unless the order request succeeded.
         */
        Order orderInTheTable;
        DiningRoomActivity activity;
        boolean mLogEnabled;
        Logger mLogger;


        OpenTableAsyncTask(DiningRoomActivity activity,
                			String serverIP,
                			int jsonPort,
                			int connTimeoutPref,
                			int readTimeoutPref,
                			String tableNumber,
                            int roomLinkId,
                			boolean logEnabled,
                			Logger logger) {
            this.activity = activity;
            this.mServerIP = serverIP;
            this.mJsonPort = jsonPort;
            this.mConnTimeoutPref = connTimeoutPref;
            this.mReadTimeoutPref = readTimeoutPref;
            this.mTableNumber = tableNumber;
            this.mRoomLinkId = roomLinkId;
            this.mLogEnabled = logEnabled;
            this.mLogger = logger;
        }

   		@Override
   		protected void onPreExecute() {
            if (activity == null) {
                Log.w("BaccoDroid", "OpenTableAsyncTask onPreExecute() skipped -- no activity");
            } else {
                Gson gson = new Gson();

                // The shared dialog gets the opening-table title.
                activity.showWaitProgressDialog(ID_OPENTABLE);
            }
    	}

   		@Override
   		protected void onPostExecute(Void result) {
   			if (activity == null) {
                    Log.w("BaccoDroid", "OpenTableAsyncTask onPostExecute() skipped -- no activity");
                } else {
                    // Called whenever an activity is present, so busyWhileOpeningTable is cleared
                    // for every outcome.
                    activity.hideWaitProgressDialog(ID_OPENTABLE,
                                                    mLockTableOK,
                                                    mErrorMessage,
                                                    orderInTheTable);
            }
   		}


   		@Override
   		protected void onProgressUpdate(Void... values) {
         }

   		@Override
   		protected Void doInBackground(Void... params) {
   			if (mLogEnabled) {
   				mLogger.debug(String.format("Locking table %s in progress...", mTableNumber));
   			}

            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);

            LockTableRequest lockTableRequest = new LockTableRequest();
            lockTableRequest.setTableNumber(mTableNumber);

            // With hotel preview enabled the lock carries the chosen bill's room link id.
            if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
                lockTableRequest.setRoomLinkID(mRoomLinkId);
            }

            Device deviceInfo = Device.GetDeviceInfo(activity);
            lockTableRequest.setDevice(deviceInfo);

            RestResponse response = httpPostManager.postLockTable(lockTableRequest);
            // Reset before the switch, so only a fetched order marks success.
            mErrorMessage = "";
            mLockTableOK = false;

            // First switch: the transport result of the lock request.
            switch (response.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

				// A ping tells whether the server host answers, to pick between the two connection
				// messages.
				case ko_executing_request: {
					boolean serverPingable = PingUtils.ping(mServerIP);

					if (serverPingable) {
						mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + response.getErrorMessage();
					} else {
						mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + response.getErrorMessage();
					}

					if (mLogEnabled) {
						mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
					}
					break;
				}

                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                case ko_response:
                    mErrorMessage = "ko_response " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;

                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + response.getErrorMessage();
                    if (mLogEnabled) {
                        mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                    }
                    break;
                    
                // Only an ok transport result is parsed; its result code decides the rest.
                case ok:
                    String json = response.getBody().toString(); //Converting input stream to string
                    Gson gson = new Gson();
					LockTableResponse lockTableResponse = gson.fromJson(json, LockTableResponse.class);
                    // Lock result 1 proceeds to the order request; 0, 2 to 6 and any other code
                    // end with a message.
                    switch (lockTableResponse.getResult()) {
                        case 0:
                            mErrorMessage = activity.getString(R.string.msg_ko_device_not_licensed);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;

                        case 1:
                        {
                            //Richiediamo i dati del tavolo
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s done", mTableNumber));
                            }

                            // Copied to static fields on the background thread; the UI thread
                            // reads them after onPostExecute, which AsyncTask runs after
                            // doInBackground.
                            if (lockTableResponse != null) {
                                // A value of 0 lets hideWaitProgressDialog ask for covers.
                                mNrMandatoryItemsAlreadyOnTable = lockTableResponse.getCoversNumber();
                                GlobalSupport.gMaxNumVoceOnLockTable = lockTableResponse.getMaxNumVoce();

								// Server versions are stored only when the response carries them.
								if (lockTableResponse.getServerVersion() != null) {
                                	GlobalSupport.gMobileServerVersion = lockTableResponse.getServerVersion().getBaccoMobileServerVersion();
                                	GlobalSupport.gWcfServiceVersion = lockTableResponse.getServerVersion().getWcfServiceVersion();
								}
                            }

                            if (mLogEnabled) {
                                mLogger.debug(String.format("Getting order for table %s in progress...", mTableNumber));
                            }

                            GetTableOrderRequest getTableOrderRequest = new GetTableOrderRequest();
                            getTableOrderRequest.setTableNumber(mTableNumber);

                            // With hotel preview enabled the order request carries the room link
                            // id, so the order is fetched for the chosen bill.
                            if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
                                getTableOrderRequest.setRoomLinkID(mRoomLinkId);
                            }

                            getTableOrderRequest.setDevice(deviceInfo);

                            RestResponse response2 = httpPostManager.postGetTableOrderDetail(getTableOrderRequest);

                            switch (response2.getResult()) {
                                case ko_connectiontimeout:
                                    mErrorMessage = "ko_connectiontimeout " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_receivetimeout:
                                    mErrorMessage = "ko_receivetimeout " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

								case ko_executing_request: {
									boolean serverPingable = PingUtils.ping(mServerIP);

									if (serverPingable) {
										mErrorMessage = "ko_executing_request " + response2.getErrorMessage();
									} else {
										mErrorMessage = "ko_ping " + response2.getErrorMessage();
									}

									if (mLogEnabled) {
										mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
									}
									break;
								}

                                case ko_reading_response:
                                    mErrorMessage = "ko_reading_response " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_response:
                                    mErrorMessage = "ko_response " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                case ko_unsupported_encoding:
                                    mErrorMessage = "ko_unsupported_encoding " + response2.getErrorMessage();
                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Getting the order from the table %s failed. Error=%s", mTableNumber, mErrorMessage));
                                    }
                                    break;

                                // Both requests succeeded; the order body is parsed below.
                                case ok:
                                    mLockTableOK = true;

                                    if (mLogEnabled) {
                                        mLogger.debug(String.format("Got the order for the table %s", mTableNumber));
                                    }

                                    String json2 = response2.getBody().toString(); //Converting input stream to string
                                    Gson gson2 = new Gson();
                                    orderInTheTable = gson2.fromJson(json2, Order.class);
                                    break;
                            }

                            // Lock held but no order: released here so this device does not leave
                            // the table locked.
                            if (!mLockTableOK) {
                                UnlockTableRequest unlockTableRequest = new UnlockTableRequest();
                                unlockTableRequest.setDevice(deviceInfo);
                                unlockTableRequest.setTableNumber(mTableNumber);

                                httpPostManager.postUnlockTable(unlockTableRequest);
                            }

                            break;
                        } //END 1

                        // The message names the terminal that holds the table.
                        case 2:
                            mErrorMessage = activity.getString(R.string.msg_table_already_in_use) + " " + lockTableResponse.getDescriptionTermUsingTheTable();
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 3:
                            mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 4:
                            mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 5:
                            mErrorMessage = activity.getString(R.string.msg_baccomobileserver_not_creatable);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        case 6:
                            mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                        // Any result code not listed above.
                        default:
                            mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
                            if (mLogEnabled) {
                                mLogger.debug(String.format("Lock table %s failed. Error=%s", mTableNumber, mErrorMessage));
                            }
                            break;
                    }
                    break;

            }
   	
            return null;
    	}
    }

	/**
	 * Back does nothing; the activity is left through the home entry in onOptionsItemSelected.
	 */
	@Override
	public void onBackPressed() {

	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the grid for the picked room, tells the status service about the new room twice (at
     * once and again after 1000 ms), and optionally requests a status update without a dialog. A
     * call flagged by skipDiningRoomNavigatioItemSelected returns at once and clears the flag; an
     * out-of-range position returns false.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (skipDiningRoomNavigatioItemSelected) {
            skipDiningRoomNavigatioItemSelected = false;
            return true;
        }

		if ((diningRoomList != null) && (itemPosition > -1) && (itemPosition < diningRoomList.size())) {
			currentDiningRoom = diningRoomList.get(itemPosition);
			// Reloading the grid also selects the first table and refreshes the hotel bills.
			loadGridTablesData(currentDiningRoom.getCode(), false);

            // The service messages and the status request are skipped in demo mode.
            if (!DevicePreferencies.DemoMode) {
                if (serviceTableStatus != null) {
                	sendMessageToService(currentDiningRoom.getCode());

                	// The Handler binds to the main thread's looper; the delayed step reads
                	// currentDiningRoom when it runs, so a room change within that second sends
                	// the newer room.
                	new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								sendMessageToService(currentDiningRoom.getCode());
							}
                        }, 1000L); //1000ms
                }

                // A status request is made only when the device profile asks for one on room
                // change, and without a progress dialog.
                if (GlobalSupport.gDeviceProfileSettings.isEnableTablesStatusRequestOnDiningRoomChange()) {
                    updateTableStatusOnDemand(currentDiningRoom, currentTable, false);
                }
            }

			return true;
		}

		return false;
	}

	/**
	 * Reads the room's tables from the local database, sorts them when the order type is 2,
	 * installs a new adapter on the grid and selects the first table. skipHotelGuest is passed on
	 * so the reopen path keeps the hotel bill list as it is. An empty room leaves currentTable as
	 * it was.
	 */
	private void loadGridTablesData(int codeDiningRoom, boolean skipHotelGuest) {
        final BaccoDBAdapter dbAdapter;

        dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();
        tablesList = dbAdapter.queryAllTablesByDiningRoom(codeDiningRoom);
        dbAdapter.close();

        final int orderByTablesType = GlobalSupport.gDeviceProfileSettings.getOrderByTablesType();

        // Type 2 sorts with NumericNaturalTableComparatorFast; other types keep the database
        // order.
        if (orderByTablesType == 2) {
            //Fast method
            Collections.sort(tablesList, new NumericNaturalTableComparatorFast());
        }

        // A new adapter replaces the static one, so selection state from the previous room is
        // dropped.
        mTablesDataAdapter = new TablesBaseAdapter(tablesList,
                                                   this,
                                                   GlobalSupport.gDeviceProfileSettings.isShowPrices(),
                                                   GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency(),
                                                   GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency());

        gridViewTables.setAdapter(mTablesDataAdapter);

        //Seleziono automaticamente il primo tavolo
        if ((tablesList != null) && (tablesList.size() > 0)) {
            currentTable = tablesList.get(0);
            setTableSelectionPosition(0, currentRoomLinkId, skipHotelGuest);
        }
	}

    /**
     * Marks the given grid position as selected and, with hotel preview enabled and not skipped,
     * reloads the hotel bills for the table, reselecting roomLinkId. Positions outside 0 to count
     * - 1, or a missing adapter, are ignored.
     */
    private void setTableSelectionPosition(int position, int roomLinkId, boolean skipHotelGuestsUpdate) {
        if ((mTablesDataAdapter != null) && (position > -1) && (position < mTablesDataAdapter.getCount())) {
            mTablesDataAdapter.setSelectedPosition(position);

            //Hotel Guest Bills
            if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
                if (!skipHotelGuestsUpdate) {
                    updateListViewHotelGuestsStep1(roomLinkId);
                }
            }
        }
    }

    /**
     * Boolean che viene alzato quando si chiama la richiesta per aprire il tavolo al server e abbassato quando si riceve risposta<br>
     */
    private boolean busyWhileOpeningTable = false;
    /**
     * Set by onActivityResult when a prep-notes result needs the covers prompt; onResume shows the
     * prompt and clears it.
     */
    private boolean showDialogCoperti = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		// Demo mode finishes at once; otherwise DeviceLogOffAsyncTask logs off and finishes in
    		// its onPostExecute.
    		if (DevicePreferencies.DemoMode) {
    			finish();
    		} else {
		        new DeviceLogOffAsyncTask(DiningRoomActivity.this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref).execute();
    		}
			
			return true;

    	case ID_VISUAMEDIA: {
            setMenu_VisuaMedia();
            return true;
        }

    	case ID_TRASF_TAVOLO: {
            setMenu_TrasferimentoTavolo();
            return true;
        }

    	case ID_INVIAMESSAGGIOTAVOLO: {
            setMenu_MessaggioTavolo();
            return true;
        }

        // The action-bar button and the context entry both open the selected table.
        case ID_OPENTABLE:
        case ID_CONTEXTMENU_OPENTABLE: {
            openTable();
            return true;
        }

    	// Shows the progress dialog, unlike the update made on room change.
    	case ID_UPDATE_TABLES_STATUS:
            return updateTableStatusOnDemand(currentDiningRoom, currentTable, true);

    	case ID_REQUEST_PRINT_WAITER_REPORT: {
            // With both report kinds enabled the waiter is asked: Yes prints the full report and
            // No the plain one, through the dialog callbacks. Otherwise the enabled kind is
            // printed at once; with only the plain kind enabled, full is false.
            if (GlobalSupport.gDeviceProfileSettings.isEnablePrintingTheWaitersReport() && GlobalSupport.gDeviceProfileSettings.isEnablePrintingTheWaitersReportFull()) {
                //Abilitata la conferma per la stampa waiters report
                FragmentManager fm = getSupportFragmentManager();
                CustomYesNoCancelAlertDialogFragment fragCustomYesNoCancelAlertDialog = CustomYesNoCancelAlertDialogFragment.newInstance
                        (
                                getString(R.string.title_ask_waiter_report_full),
                                getString(R.string.ask_waiter_report_full),
                                ID_REQUEST_PRINT_WAITER_REPORT,
                                true,
                                true,
                                true,
                                null
                        );

                fragCustomYesNoCancelAlertDialog.show(fm, "dialog_ask_print_waiter_report");
            } else {
                boolean printWaiterReportFull = GlobalSupport.gDeviceProfileSettings.isEnablePrintingTheWaitersReportFull();
                return sendPrintWaiterReport(currentWaiterCode, printWaiterReportFull);
            }

            // After the prompt is shown, the superclass result is returned.
            return super.onOptionsItemSelected(item);
        }

        case ID_REQUEST_CONFIGPRINT: {
            if (GlobalSupport.gDeviceProfileSettings.AllowPrintingConfigurationChange) {
                Intent i = new Intent();
                i.setClassName(getBaseContext(), PrintConfigurationActivity.class.getName());
                startActivity(i);
            }

            return true;
        }

    	case ID_REQUEST_TAVOLI_APERTI: {
            // A reopen result from ActivityTavoliAperti opens the chosen table in
            // onActivityResult; any other result goes through the leave-table branch there.
            Intent i = new Intent(getBaseContext(), it.syriza.android.baccodroid.activity.ActivityTavoliAperti.class);
            i.setClassName(getBaseContext(), it.syriza.android.baccodroid.activity.ActivityTavoliAperti.class.getName());
            startActivityForResult(i, ID_OPENTABLE);
            
    		return true;
        }
    	case ID_REQUEST_INCASSOSUCC:
            setMenu_IncassoSuccessivo();
    	    return true;
        }
        
        return super.onOptionsItemSelected(item);        
    }

    /**
     * Serializes o with Java object serialization and returns the bytes; o must be Serializable,
     * or an IOException such as NotSerializableException is thrown.
     */
    public static byte[] object2Bytes(Object o) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream ostream = new ObjectOutputStream(out);
        ostream.writeObject(o);
        return out.toByteArray();
    }

    /**
     * Entry point of every open; nothing happens while an open runs or with no table. Demo mode
     * starts MenuBillActivity without a result; otherwise Wi-Fi must be on, or the waiter is asked
     * to turn it on. With hotel preview, no bill chosen gives a toast, a positive bill goes
     * through the server guest check first and a negative bill opens directly; without hotel
     * preview the table opens directly.
     */
    private void openTable() {
        if (!busyWhileOpeningTable) {
            if (currentTable != null) {
                if (DevicePreferencies.DemoMode) {
                    Bundle extras = new Bundle();
                    extras.putString("table_number", currentTable.getNumber());
                    extras.putInt("waiter_code", currentWaiterCode);

                    extras.putString("table_chargelistmode", currentTable.getChargeListMode());
                    extras.putInt("table_chargelistvalue", currentTable.getChargeListValue());
                    extras.putInt("codeDiningRoom", currentTable.getDiningRoomCode());

                    Intent i = new Intent();
                    i.putExtras(extras);
                    i.setClassName(getBaseContext(), MenuBillActivity.class.getName());
                    // Started without a request code, so no result comes back in demo mode.
                    startActivity(i);
                } else {
                    if (WirelessUtils.isWiFiOn(this)) {
                        // With hotel preview on, a bill must be chosen first.
                        if ((currentRoomLinkId == 0) && (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima())) {
                            Toast.makeText(getBaseContext().getApplicationContext(), R.string.msg_choose_hotelguest_inadvance, Toast.LENGTH_SHORT).show();
                        } else {
                            if ((currentRoomLinkId > 0) && (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima())) {
                                // Finds the chosen bill's row; if none matches, row 0 is used.
                                // Worked case: rows [3, 7] and currentRoomLinkId 7 give row 1.
                                int selIndex = 0;
                                int nn = 0;
                                for (CamereContiHotel o : HotelGuestsBillList) {
                                    if (o.getID() == currentRoomLinkId) {
                                        selIndex = nn;
                                        break;
                                    }
                                    nn++;
                                }

                                CamereContiHotel person = adapterListViewHotelGuests.getItem(selIndex);
                                HotelGuestInfo hotelGuestInfo = new HotelGuestInfo();
                                hotelGuestInfo.copyFromCamereContiHotel(person);
                                // The check continues to OpenTableStep1 only when the server
                                // confirms the guest with a positive id.
                                new ManageHotelGuestAsyncTask(hotelGuestInfo, ManageHotelGuestActionEnum.CHECKIN_TEST).execute();
                            } else {
                                //Richiede al server di lockare il tavolo e di richiedere l'ordine corrente
                                OpenTableStep1();
                            }
                        }
                    } else {
                        //Chiedo all'utente se vuole abilitare la connessione WiFi
                        FragmentManager fm = getSupportFragmentManager();
                        // Yes turns Wi-Fi on through the dialog callback; the open must then be
                        // started again.
                        CustomYesNoCancelAlertDialogFragment fragCustomYesNoCancelAlertDialog = CustomYesNoCancelAlertDialogFragment.newInstance
                                (
                                        getString(R.string.title_ask_wifi_turn_on),
                                        getString(R.string.ask_wifi_turn_on),
                                        ID_ASK_TURN_ON_WIFI,
                                        true,
                                        true,
                                        false,
                                        null
                                );

                        fragCustomYesNoCancelAlertDialog.show(fm, "dialog_ask_wifi");
                    }
                }
            }
        }
    }

    /**
     * Metodo che esegue le azioni per aprire il tavolo: invia un messaggio al server di lockare il tavolo e di richiedere l'ordine corrente<br>
     * la richiesta è asincrona<br>
     */
    private void OpenTableStep1() {
        // Raises busyWhileOpeningTable before the task starts, so grid clicks and further opens
        // are ignored; hideWaitProgressDialog(ID_OPENTABLE) lowers it on every outcome. The task
        // takes currentTable's number and currentRoomLinkId as they are at this moment.
        if (!busyWhileOpeningTable) {
            busyWhileOpeningTable = true;
            openTableAsyncTask = new OpenTableAsyncTask(DiningRoomActivity.this,
                                                         DevicePreferencies.ServerIP,
                                                         DevicePreferencies.JsonPort,
                                                         DevicePreferencies.ConnTimeoutPref,
                                                         DevicePreferencies.ReadTimeoutPref,
                                                         currentTable.getNumber(),
                                                         currentRoomLinkId,
                                                         DevicePreferencies.IsLogEnabled,
                                                         logger);
            openTableAsyncTask.execute();
        }
    }

    /**
     * Metodo da richiamare quando si vuole eseguire una operazione asincrona che richiede l'output del ProgressDialog<br>
     * @param waitMessageID identificatore univoco del messaggio da visualizzare (id definito nelle costanti)
     */
    public void showWaitProgressDialog(int waitMessageID) {
        // Titles the shared dialog by id and shows it; nothing happens without a dialog. Ids not
        // listed get an empty title.
        if (waitProgressDialog != null) {
            switch (waitMessageID) {
                case ID_OPENTABLE:
                    waitProgressDialog.setTitle(getString(R.string.msg_opening_table));
                    waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
                    break;
                case ID_UPDATE_TABLES_STATUS:
                    waitProgressDialog.setTitle(getString(R.string.msg_updating_tables_status));
                    waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
                    break;
                case ID_REQUEST_PRINT_WAITER_REPORT:
                    waitProgressDialog.setTitle(getString(R.string.msg_printing_waiter_report));
                    waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
                    break;
                default:
                    waitProgressDialog.setTitle("");
                    waitProgressDialog.setMessage(getString(R.string.msg_waitplease));
                    break;
            }

            waitProgressDialog.show();
        }
    }

    /**
     * Metodo richiamato al termine di una operazione asincrona che deve rimuovere il ProgressDialog<br>
     * @param waitMessageID identificatore univoco del messaggio da visualizzare (id definito nelle costanti)
     * @param result risultato dell'operazione (true = OK)
     * @param errorMessage eventuale messaggio di errore da visualizzare in un dialog (visualizzato solo in caso di errore)
     * @param oo ordine del tavolo (usato solo all'apertura del tavolo)
     */
    public void hideWaitProgressDialog(int waitMessageID, boolean result, String errorMessage, final Order oo) {
        // Closes the dialog, then continues per id. For ID_OPENTABLE it chooses the next screen
        // and clears busyWhileOpeningTable; for the report it shows a confirmation or the error;
        // for the status update it only clears the task reference.
        if (waitProgressDialog != null) {
            waitProgressDialog.dismiss();
        }

        switch (waitMessageID) {
            case ID_OPENTABLE: { //Apertura del tavolo
                // Stored so the covers callback and the activity results can still pass the order
                // on.
                mOrderInTheTable = oo; //Per poter passare il parametro Order alla MenuBillActivity

                if (openTableAsyncTask != null) {
                    openTableAsyncTask = null;
                }

                if (result) {
                    /**
                     * ABILITAZIONE PREPARAZIONI DEL BANCO BEVANDE<br>
                     */
                    if (GlobalSupport.gDeviceProfileSettings.isEnablePreparationNoteDispatching() && mOrderInTheTable != null && mOrderInTheTable.isOrderWithPrepNoteToBeDispatched()) {
                        // Prep-notes path, taken when dispatching is enabled and the fetched order
                        // says it has notes to dispatch: the items are copied, sorted by
                        // preparation code and passed to GoPreparationNotesActivity.
                        List<OrderItem> listAllItemsToCheck = new ArrayList<OrderItem>();
                        List<OrderItem> listOrderItemsWithPrepCode_MobileMode = new ArrayList<OrderItem>();

                        listAllItemsToCheck = mOrderInTheTable.getOrderItems();

                        for (OrderItem itemToCheck : listAllItemsToCheck) {
                            listOrderItemsWithPrepCode_MobileMode.add(itemToCheck);
                        }

                        // Sorted on the copy, so the order's own list keeps its order.
                        Collections.sort(listOrderItemsWithPrepCode_MobileMode, new OrderItemComparatorByPreparationCode());

                        Intent i = new Intent(getBaseContext(), GoPreparationNotesActivity.class);

                        //Parameter 1
                        i.putExtra("table_number", currentTable.getNumber());

                        //Parameter 2
                        i.putExtra("codeDiningRoom", currentTable.getDiningRoomCode());

                        //Parameter 3
                        int nCurrentOrderItemsSize = listOrderItemsWithPrepCode_MobileMode.size();
                        // Items are keyed "CurrentOrderItems1" to "CurrentOrderItemsN", numbered
                        // from 1, unlike the 0-based keys of showMenuBillActivity. For 2 items the
                        // keys are CurrentOrderItems1 and CurrentOrderItems2 with a count of 2.
                        i.putExtra("CurrentOrderItemsSize", nCurrentOrderItemsSize);

                        int idx = 1;

                        for (OrderItem itemSearched: listOrderItemsWithPrepCode_MobileMode) {
                            i.putExtra(String.format("CurrentOrderItems%d", idx), itemSearched);
                            idx++;
                        }

                        startActivityForResult(i, ID_REQUEST_DISPATCHING_PREP_NOTES);
                    } else {
                        /**
                         * TessereConti<br>
                         * Con le tessere conto abilitate (e non multiple nel tavolo) la domanda sul numero coperti viene saltata
                         */
                        final boolean skipTessereContoInput = (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && (!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo()));

                        // Stays 0 on every path below that does not ask for covers.
                        int nrMandatoryItems = 0;

                        // Covers are asked only when mandatory covers are enabled, the lock
                        // reported none, the table does not skip the prompt and
                        // skipTessereContoInput is false; the answer continues in
                        // onFinishMandatoryItemsDialog.
                        if (GlobalSupport.gDeviceProfileSettings.isEnableMandatoryCovers() && (mNrMandatoryItemsAlreadyOnTable == 0) && (!currentTable.isSkipMandatoryItemPrompt()) && (!skipTessereContoInput)) {
                            String title = "";
                            if (currentTable != null) {
                                if (currentTable.getNumber() != null) {
                                    title = getString(R.string.label_coperti_tavolonum) + " " + currentTable.getNumber();
                                }
                            }

                            FragmentManager fm = getSupportFragmentManager();
                            CustomMandatoryItemsDialogFragment fragmentCustomDialogFragment = new CustomMandatoryItemsDialogFragment
                            (
                                ID_ASK_MANDATORY_ITEMS,
                                GlobalSupport.gDeviceProfileSettings.getMandatoryCoverDescription() + " ?",
                                GlobalSupport.gDeviceProfileSettings.getMinNumberMandatoryCover(),
                                GlobalSupport.gDeviceProfileSettings.getMaxNumberMandatoryCover(),
                                title
                            );

                            fragmentCustomDialogFragment.show(fm, "CustomMandatoryItemsDialogFragment");
                        } else {
                            // Routing without the covers prompt: with TessereConti enabled and the
                            // stored table not skipping that input, ActivityTessereConto comes
                            // next. Otherwise, with IntestazioneConto enabled and isTipoAsporto
                            // true, ActivityIntestazioneConto comes next; every other case goes
                            // straight to MenuBillActivity.
                            if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
                                boolean isTesseraContoToEnable = true;
                                BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
                                dbAdapter.openForWrite();
                                // The skip flag is read from the stored table, not from the grid
                                // entry.
                                Table dbCurrentTable = dbAdapter.querySingleTable(currentTable.getNumber());
                                dbAdapter.close();

                                if (dbCurrentTable.isSkipTessereContoInput()) {
                                    isTesseraContoToEnable = false;
                                }

                                if (isTesseraContoToEnable) {
                                    Intent i = new Intent();
                                    i.setClassName (getApplicationContext(), ActivityTessereConto.class.getName());
                                    i.putExtra("nrMandatoryItems", nrMandatoryItems);
                                    i.putExtra("freeNote", "");
                                    i.putExtra("bln_conSottoConto", false);
                                    i.putExtra("nTavolo",currentTable.getNumber());
                                    i.putExtra("AproTavolo",true);
                                    // ActivityTessereConto returns under ID_RITORNODATESSERA with
                                    // the entered value.
                                    startActivityForResult(i, ID_RITORNODATESSERA);
                                } else {
                                    if (!GlobalSupport.gDeviceProfileSettings.isEnableIntestazioneConto()) {
                                        showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, "", mOrderInTheTable, false, "", "APRI", "");
                                    } else {
                                        if (currentTable.isTipoAsporto()) {
                                            Intent i = new Intent();
                                            i.setClassName(getApplicationContext(), ActivityIntestazioneConto.class.getName());
                                            i.putExtra("nTavolo",currentTable.getNumber());
                                            i.putExtra("tipoApertura", "APRI");
                                            i.putExtra("myTessera", "");
                                            // Returns under ID_RITORNODAINTESTAZIONECONTO; the
                                            // open continues only if that result sets "bln_APRI".
                                            startActivityForResult(i, ID_RITORNODAINTESTAZIONECONTO);
                                        } else {
                                            showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, "", mOrderInTheTable, false, "", "APRI", "");
                                        }
                                    }
                                }
                            } else {
                                // Same routing without TessereConti: the IntestazioneConto setting
                                // and isTipoAsporto decide.
                                if (!GlobalSupport.gDeviceProfileSettings.isEnableIntestazioneConto()) {
                                    showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, "", mOrderInTheTable, false, "", "APRI", "");
                                } else {
                                    if (currentTable.isTipoAsporto()) {
                                        Intent i = new Intent();
                                        i.setClassName(getApplicationContext(), ActivityIntestazioneConto.class.getName());
                                        i.putExtra("nTavolo",currentTable.getNumber());
                                        // This call passes only the table number, without
                                        // "tipoApertura" or "myTessera".
                                        startActivityForResult(i, ID_RITORNODAINTESTAZIONECONTO);
                                    } else {
                                        showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, "", mOrderInTheTable, false, "", "APRI", "");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //Mostro un messaggio con l'errore
                    FragmentManager fm = getSupportFragmentManager();
                    // Any failure of the lock or order request shows its message in an OK dialog.
                    CustomOKAlertDialogFragment fragmentCustomOKAlertDialogFragment = CustomOKAlertDialogFragment.newInstance("BaccoDroid", errorMessage);
                    fragmentCustomOKAlertDialogFragment.show(fm, "dialog");
                }

                // Cleared after every outcome of the open, including the ones that start another
                // activity.
                busyWhileOpeningTable = false;
                break;
            }
            case ID_UPDATE_TABLES_STATUS: {
                // Only the task reference is cleared; the task has already updated the grid.
                if (tableStatusAsyncTask != null) {
                    tableStatusAsyncTask = null;
                }

                break;
            }
            case ID_REQUEST_PRINT_WAITER_REPORT: {
                if (printWaiterReportAsyncTask != null) {
                	printWaiterReportAsyncTask = null;
                }

                // Both outcomes show an OK dialog: a confirmation on success, the server or
                // connection message otherwise.
                if (result) {
                    FragmentManager fm = getSupportFragmentManager();
                    CustomOKAlertDialogFragment fragmentCustomOKAlertDialogFragment = CustomOKAlertDialogFragment.newInstance("BaccoDroid", getString(R.string.msg_waiter_report_printed));
                    fragmentCustomOKAlertDialogFragment.show(fm, "dialog");
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    CustomOKAlertDialogFragment fragmentCustomOKAlertDialogFragment = CustomOKAlertDialogFragment.newInstance("BaccoDroid", errorMessage);
                    fragmentCustomOKAlertDialogFragment.show(fm, "dialog");
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts MenuBillActivity with request code ID_OPENTABLE, so its result goes to
     * the reopen/unlock branch of onActivityResult. Order items go in as
     * "order_item0".."order_item{n-1}", numbered from 0, with the count in "nr_order_items". For 3
     * items the keys are order_item0, order_item1, order_item2 and the count is 3. The count is
     * absent when the order is null or empty.
     */
    private void showMenuBillActivity(String tableNumber, int roomLinkId, int waiterCode, int nrMandatoryItems, String freeNote, Order oo, boolean bln_conSottoConto, String Tessera, String aTipoApertura, String aTipoIntestazioneConto) {
        Bundle extras = new Bundle();
        extras.putString("table_number", tableNumber);
        extras.putInt("room_linkId", roomLinkId);

        // Hotel guest extras are added only for a positive room link id with guest info present;
        // local guests with negative ids pass only their id.
        if (roomLinkId > 0) {
            if (currentHotelGuestInfo != null) {
                extras.putString("hotelguestinfo_room", currentHotelGuestInfo.getRoomNumber());
                extras.putString("hotelguestinfo_name", currentHotelGuestInfo.getGuestDescription());
                extras.putString("hotelguestinfo_arrangement", currentHotelGuestInfo.getGuestArrangement());
            }
        }

        if (currentTable != null) {
            extras.putInt("codeDiningRoom", currentTable.getDiningRoomCode());
        }

        extras.putInt("waiter_code", waiterCode);
        extras.putInt("nr_mandatory_items", nrMandatoryItems);
        extras.putBoolean("bln_mandatory_conSottoConto", bln_conSottoConto);
        extras.putString("freenote_mandatory_items", freeNote);

        // currentTable must be set here, since its charge list data is read.
        extras.putString("table_chargelistmode", currentTable.getChargeListMode());
        extras.putInt("table_chargelistvalue", currentTable.getChargeListValue());

        extras.putString("tesseraConto", Tessera);
        extras.putString("tipoApertura", aTipoApertura);
        extras.putString("tipoIntestazioneConto", aTipoIntestazioneConto);

        if (oo != null) {
            if (oo.getOrderItems().size() > 0) {
                int nOrderItemsSize = oo.getOrderItems().size();

                int nn = 0;

                for (int i = 0; i < nOrderItemsSize; i++) {
                    OrderItem oItem = oo.getOrderItems().get(i);
                    extras.putParcelable(String.format("order_item%d", i), oItem);
                    nn++;
                }

                extras.putInt("nr_order_items", nn);
            }
        }

        Intent i = new Intent();
        i.putExtras(extras);
        i.setClassName(getBaseContext(), MenuBillActivity.class.getName());
        startActivityForResult(i, ID_OPENTABLE);
    }

	private boolean sendPrintWaiterReport(int waiterCode, boolean printWaiterReportFull) { //Invia un messaggio al server di fare la stampa del report del cameriere
		// Starts the report task and returns true, which onOptionsItemSelected passes on as
		// handled; hideWaitProgressDialog clears the task reference again.
		printWaiterReportAsyncTask = new PrintWaiterReportAsyncTask(DiningRoomActivity.this,
                                                                    waiterCode,
                                                                    printWaiterReportFull,
                                                                    DevicePreferencies.ServerIP,
                                                                    DevicePreferencies.JsonPort,
                                                                    DevicePreferencies.ConnTimeoutPref,
                                                                    DevicePreferencies.ReadTimeoutPref);
		printWaiterReportAsyncTask.execute();
        return true;
	}

    /**
     * Continues the open after the covers prompt with the chosen count, note and sub-account flag,
     * using the same routing as hideWaitProgressDialog: ActivityTessereConto when enabled and not
     * skipped for the stored table, MenuBillActivity when IntestazioneConto is off,
     * ActivityIntestazioneConto when isTipoAsporto is true, MenuBillActivity otherwise.
     */
    @Override
    public void onFinishMandatoryItemsDialog(int dialogId, int nrMandatoryItems, String freeNote, boolean bln_conSottoConto) {
        Log.d("BaccoDroid", String.format("onFinishMandatoryItemsDialog #=%d free note=%s", nrMandatoryItems, freeNote));

        // The stored table is read for its TessereConti skip flag; currentTable must be set.
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();
        Table dbCurrentTable = dbAdapter.querySingleTable(currentTable.getNumber());
        dbAdapter.close();

        if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && !dbCurrentTable.isSkipTessereContoInput()) {
            Intent i = new Intent();
            i.setClassName(getApplicationContext(), ActivityTessereConto.class.getName());
            i.putExtra("nrMandatoryItems", nrMandatoryItems);
            i.putExtra("freeNote", freeNote);
            i.putExtra("bln_conSottoConto", bln_conSottoConto);
            i.putExtra("nTavolo", currentTable.getNumber());
            i.putExtra("AproTavolo", true);
            startActivityForResult(i, ID_RITORNODATESSERA);
        } else if (!GlobalSupport.gDeviceProfileSettings.isEnableIntestazioneConto()) {
            showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, freeNote, mOrderInTheTable, bln_conSottoConto, "", "APRI", "");
        } else if (currentTable.isTipoAsporto()) {
            Intent i = new Intent();
            i.setClassName(getApplicationContext(), ActivityIntestazioneConto.class.getName());
            i.putExtra("nTavolo", currentTable.getNumber());
            i.putExtra("nrMandatoryItems", nrMandatoryItems);
            startActivityForResult(i, ID_RITORNODAINTESTAZIONECONTO);
        } else {
            showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, freeNote, mOrderInTheTable, bln_conSottoConto, "", "APRI", "");
        }
    }

    @Override
    public void onFinishTrasfTavoloDialog() {

    }

    /**
     * Three exclusive branches by request code (prep notes, TessereConti, open and reopen) are
     * followed by a separate check for ID_RITORNODAINTESTAZIONECONTO. Each branch either continues
     * the open toward MenuBillActivity or, on the abandon paths, sends UnlockTableAsyncTask so the
     * lock taken by OpenTableAsyncTask is released.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ID_REQUEST_DISPATCHING_PREP_NOTES) {
            // The waiter chose to open the table from the prep-notes screen: either the covers
            // prompt is deferred to onResume, or MenuBillActivity or ActivityIntestazioneConto
            // follows with 0 covers.
            if (resultCode == GoPreparationNotesActivity.RESULT_OPEN_TABLE) {
                /**
                 * APERTURA DEL TAVOLO DAL DISPATCHING DELLE PREPARAZIONI DEL BANCO BEVANDE<br>
                 */
                {
                    // Uses the count recorded at lock time and the table's skip flag; unlike
                    // hideWaitProgressDialog, the TessereConti settings play no part here.
                    if (GlobalSupport.gDeviceProfileSettings.isEnableMandatoryCovers() && (mNrMandatoryItemsAlreadyOnTable == 0) && (!currentTable.isSkipMandatoryItemPrompt())) { //Controllo se è già stato richiesto su LockTable
                        // Deferred through showDialogCoperti; onResume shows the prompt.
                        showDialogCoperti = true;
                    } else {
                        if (!GlobalSupport.gDeviceProfileSettings.isEnableIntestazioneConto()) {
                            showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, 0, "", mOrderInTheTable, false,"", "APRI", "");
                        } else {
                            if (currentTable.isTipoAsporto()) {
                                Intent i = new Intent();
                                i.setClassName(getApplicationContext(), ActivityIntestazioneConto.class.getName());
                                i.putExtra("nTavolo",currentTable.getNumber());
                                i.putExtra("tipoApertura","APRI");
                                startActivityForResult(i, ID_RITORNODAINTESTAZIONECONTO);
                            } else {
                                showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, 0, "", mOrderInTheTable, false,"", "APRI", "");
                            }
                        }
                    }
                }
            } else {
                // The waiter sent selected preparation notes: the codes are converted to a map and
                // sent, and the same task unlocks the table.
                if (resultCode == GoPreparationNotesActivity.RESULT_GO_SELECTED_ITEMS) {
                    if (data != null) {
                        // A missing "print" extra counts as true.
                        boolean bln_PrintDispatchingNote = data.getBooleanExtra("print", true);
                        String prepNoteCodes = data.getStringExtra("codes");

                        //Devo convertire 'prepNoteCodes' in un Hashmap di <prepnoteCode, timestamps>
                        HashMap<String, String> hashMapPrepNoteCodes_LockIDSequence;

                        // The "codes" extra must be non-null; convertCodesToHashMap describes its
                        // format.
                        hashMapPrepNoteCodes_LockIDSequence = convertCodesToHashMap(prepNoteCodes);

                        // The task sends the notes and then unlocks the table itself, so no
                        // separate unlock follows here.
                        SendGoPreparationNotesAndUnlockTableAsyncTask sendGoPreparationNotesAndUnlockTableAsyncTask = new SendGoPreparationNotesAndUnlockTableAsyncTask
                                                                                                                        (
                                                                                                                            DiningRoomActivity.this,
                                                                                                                            currentTable.getNumber(),
                                                                                                                            bln_PrintDispatchingNote,
                                                                                                                            hashMapPrepNoteCodes_LockIDSequence,
                                                                                                                            currentWaiterCode,
                                                                                                                            DevicePreferencies.ServerIP,
                                                                                                                            DevicePreferencies.JsonPort,
                                                                                                                            DevicePreferencies.ConnTimeoutPref,
                                                                                                                            DevicePreferencies.ReadTimeoutPref
                                                                                                                        );
                        sendGoPreparationNotesAndUnlockTableAsyncTask.execute();
                    }
                } else {
                    //Ritorno dall'uscita senza selezionare niente
                    GlobalSupport.gListinoTempInUso = -1;
                    //STO PER LASCIARE IL TAVOLO
                    UnlockTableAsyncTask unlockTableAsyncTask = new UnlockTableAsyncTask(DiningRoomActivity.this,
                                                                                         currentTable.getNumber(),
                                                                                         DevicePreferencies.ServerIP,
                                                                                         DevicePreferencies.JsonPort,
                                                                                         DevicePreferencies.ConnTimeoutPref,
                                                                                         DevicePreferencies.ReadTimeoutPref);
                    // Any other result from the prep-notes screen abandons the table:
                    // gListinoTempInUso is reset to -1 and the table is unlocked.
                    unlockTableAsyncTask.execute();
                    //STO PER LASCIARE IL TAVOLO
                }
            }
        } else {
            // Result of ActivityTessereConto; nothing happens when no data comes back.
            if (requestCode == ID_RITORNODATESSERA) {
                if (data != null) {
                    // The "myTessera" extra must be present when data is returned; an empty value
                    // abandons the open.
                    String myTesseraStr = data.getStringExtra("myTessera"); //Tessera inserita

                    // A non-empty value continues: to MenuBillActivity when IntestazioneConto is
                    // off, otherwise to ActivityIntestazioneConto.
                    if (myTesseraStr.length() > 0) {
                        int nrMandatoryItems = data.getIntExtra("nrMandatoryItems", 0);
                        String freeNote = data.getStringExtra("freeNote");
                        boolean bln_conSottoConto = data.getBooleanExtra("bln_conSottoConto", false);
                        final String tipoApertura = data.getStringExtra("tipoApertura");

                        if (!GlobalSupport.gDeviceProfileSettings.isEnableIntestazioneConto()) {
                            showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, freeNote, mOrderInTheTable, bln_conSottoConto, myTesseraStr, tipoApertura, "");
                        } else {
                            // Every value collected so far goes to ActivityIntestazioneConto, and
                            // the final handler below reads the same keys back from its result.
                            Intent i = new Intent();
                            i.setClassName (getApplicationContext(), ActivityIntestazioneConto.class.getName());
                            i.putExtra("nTavolo",currentTable.getNumber());
                            i.putExtra("nrMandatoryItems", nrMandatoryItems);
                            i.putExtra("freeNote", freeNote);
                            i.putExtra("bln_conSottoConto", bln_conSottoConto);
                            i.putExtra("tipoApertura", tipoApertura);
                            i.putExtra("myTessera", myTesseraStr);
                            i.putExtra("AproTavolo",true);
                            startActivityForResult(i, ID_RITORNODAINTESTAZIONECONTO);
                        }
                    } else {
                        //Nessuna tessera inserita: sblocco il tavolo
                        GlobalSupport.gListinoTempInUso = -1;
                        //STO PER LASCIARE IL TAVOLO
                        UnlockTableAsyncTask unlockTableAsyncTask = new UnlockTableAsyncTask(DiningRoomActivity.this,
                                                                                             currentTable.getNumber(),
                                                                                             DevicePreferencies.ServerIP,
                                                                                             DevicePreferencies.JsonPort,
                                                                                             DevicePreferencies.ConnTimeoutPref,
                                                                                             DevicePreferencies.ReadTimeoutPref);
                        // Empty value: gListinoTempInUso is reset to -1 and the table is unlocked.
                        unlockTableAsyncTask.execute();
                        //STO PER LASCIARE IL TAVOLO
                    }
                }
            } else {
                if (requestCode == ID_OPENTABLE) {
                    // Reopen: the returned extras name a table under "TableNumber" and optionally
                    // its dining room code as text under "Sala". The table is searched in that
                    // room's stored tables when the code parses to a positive number, otherwise in
                    // the current tablesList; once found, its room is selected, the grid reloaded
                    // and the table opened.
                    if (resultCode == response_RIAPRITAVOLO) {
                        // With this result code, data must carry extras.
                        Bundle extras = data.getExtras();
                        String tablenumber = extras.getString("TableNumber");
                        List<Table> customTablesList = tablesList;

                        String diningRoomNumber = extras.getString("Sala");
                        int codeDiningRoom = 0;

                        if ((diningRoomNumber != null) && (!diningRoomNumber.isEmpty())) {
                            try {
                                // A value that does not parse leaves codeDiningRoom at 0, so the
                                // current room's tables are searched.
                                codeDiningRoom = Integer.parseInt(diningRoomNumber);
                            } catch (Exception ignored) {
                            }

                            if (codeDiningRoom > 0) {
                                BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
                                dbAdapter.openForWrite();
                                customTablesList = dbAdapter.queryAllTablesByDiningRoom(codeDiningRoom);
                                dbAdapter.close();

                                if (GlobalSupport.gDeviceProfileSettings.getOrderByTablesType() == 2) {
                                    //Fast method
                                    Collections.sort(customTablesList, new NumericNaturalTableComparatorFast());
                                }
                            }
                        }

                        // Set once the table is found and selected; only then is the table opened.
                        boolean runOpenTable = false;

                        // Worked case: "Sala" "3" and "TableNumber" "12" load room 3's tables,
                        // find table 12, find the index of room code 3 in diningRoomList and
                        // select that navigation item.
                        for (int idx = 0; idx < customTablesList.size(); idx++) {
                            Table t = customTablesList.get(idx);

                            if (t.getNumber().equals(tablenumber)) {
                                int tavolo_codedining = t.getDiningRoomCode();
                                int customDiningRoom = 0;

                                // Index of the table's room in diningRoomList; it stays 0 when no
                                // room matches.
                                for (int j = 0; j < diningRoomList.size(); j++) {
                                    DiningRoom diningRoomForCurrentTable = diningRoomList.get(j);

                                    if (diningRoomForCurrentTable.getCode() == tavolo_codedining) {
                                        customDiningRoom = j;
                                        break;
                                    }
                                }

                                currentDiningRoom = diningRoomList.get(customDiningRoom);

                                // The navigation changes only for a room given in the extras; the
                                // skip flag keeps the resulting callback from reloading the grid a
                                // second time.
                                if (codeDiningRoom > 0) {
                                    skipDiningRoomNavigatioItemSelected = true;
                                    getSupportActionBar().setSelectedNavigationItem(customDiningRoom);
                                }

                                // Reloads the room's grid without refreshing the hotel bills, so
                                // the chosen bill stays.
                                loadGridTablesData(currentDiningRoom.getCode(), true);

                                // The table is searched again in the reloaded tablesList to get
                                // its grid position.
                                for (int jj = 0; jj < tablesList.size(); jj++) {
                                    Table currentTableSearched = tablesList.get(jj);

                                    if (currentTableSearched.getNumber().equals(tablenumber)) {
                                        currentTable = currentTableSearched;

                                        setTableSelectionPosition(jj, currentRoomLinkId, true);
                                        runOpenTable = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // openTable runs the full open, including the Wi-Fi, hotel and busy
                        // checks.
                        if (runOpenTable) {
                            openTable();
                        }
                    } else {
                        // Return from MenuBillActivity or ActivityTavoliAperti without a reopen:
                        // resets the navigation skip flag and gListinoTempInUso, and unlocks only
                        // when data carries CustomAction "UNLOCK_TABLE".
                        skipDiningRoomNavigatioItemSelected = false;
                        GlobalSupport.gListinoTempInUso = -1;

                        //STO PER LASCIARE IL TAVOLO
                        String szAction = "";
                        if (data != null) {
                            if (data.hasExtra("CustomAction")) {
                                szAction = data.getStringExtra("CustomAction");
                            }
                        }

                        if (szAction.equals("UNLOCK_TABLE")) {
                            UnlockTableAsyncTask unlockTableAsyncTask = new UnlockTableAsyncTask(DiningRoomActivity.this,
                                                                                                 currentTable.getNumber(),
                                                                                                 DevicePreferencies.ServerIP,
                                                                                                 DevicePreferencies.JsonPort,
                                                                                                 DevicePreferencies.ConnTimeoutPref,
                                                                                                 DevicePreferencies.ReadTimeoutPref);
                            unlockTableAsyncTask.execute();
                        }
                        //STO PER LASCIARE IL TAVOLO
                    }
                }
            }
        }

        // Result of ActivityIntestazioneConto: with "bln_APRI" set, the open continues to
        // MenuBillActivity with the returned name, opening type and TessereConti value; otherwise
        // the table is unlocked.
        if (requestCode == ID_RITORNODAINTESTAZIONECONTO) {
            if (data != null) {
                final String iCName = data.getStringExtra("intestazioneConto");
                // A missing extra counts as false, which abandons the open.
                Boolean myBools = data.getBooleanExtra("bln_APRI", false);
                int nrMandatoryItems = data.getIntExtra("nrMandatoryItems", 0);
                String freeNote = data.getStringExtra("freeNote");
                boolean bln_conSottoConto = data.getBooleanExtra("bln_conSottoConto", false);
                final String tipoApertura = data.getStringExtra("tipoApertura");
                final String myTesseraStr = data.getStringExtra("myTessera"); //Tessera inserita

                if (myBools) {
                    showMenuBillActivity(currentTable.getNumber(), currentRoomLinkId, currentWaiterCode, nrMandatoryItems, freeNote, mOrderInTheTable, false, myTesseraStr, tipoApertura, iCName);
                } else {
                    UnlockTableAsyncTask unlockTableAsyncTask = new UnlockTableAsyncTask(DiningRoomActivity.this,
                                                                                         currentTable.getNumber(),
                                                                                         DevicePreferencies.ServerIP,
                                                                                         DevicePreferencies.JsonPort,
                                                                                         DevicePreferencies.ConnTimeoutPref,
                                                                                         DevicePreferencies.ReadTimeoutPref);
                    unlockTableAsyncTask.execute();
                    //STO PER LASCIARE IL TAVOLO
                }
            }
        }
    } //ActivityResult

    /**
     * Parses "key$$value" entries separated by ':' into a map. Worked case: "A$$10:B$$20" gives
     * {A=10, B=20}. A repeated key keeps its last value, and an empty string gives an empty map.
     */
    private HashMap<String, String> convertCodesToHashMap(String prepNoteCodes) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        // Copied into a new list; the argument must not be null.
        List<String> items = new ArrayList(Arrays.asList(prepNoteCodes.split(":")));

        if (items.size() > 0) {
            for (String o : items) {
                int keyEndPos = o.indexOf("$$");

                // keyEndPos 0 means an empty key and -1 means no separator; both entries are
                // skipped.
                if (keyEndPos > 0) {
                    String key = o.substring(0, keyEndPos);
                    // The value starts after the two-character separator and the split uses the
                    // first "$$" only, so "A$$1$$2" gives key A and value "1$$2".
                    String value = o.substring(keyEndPos + 2);
                    hashMap.put(key, value);
                }
            }
        }

        return hashMap;
    }

    /**
     * UNLOCK TABLE<br>
     */
    static class UnlockTableAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Releases a table lock on the server without reading the answer or showing anything; used
         * wherever an open is abandoned.
         */
        DiningRoomActivity activity = null;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        String mTable;

        UnlockTableAsyncTask (DiningRoomActivity activity, String aTable, String aServerIP, int aJsonPort, int aConnTimeoutPref, int aReadTimeoutPref) {
            this.activity = activity;
            this.mTable = aTable;
            this.mServerIP = aServerIP;
            this.mJsonPort = aJsonPort;
            this.mConnTimeoutPref = aConnTimeoutPref;
            this.mReadTimeoutPref = aReadTimeoutPref;
        }

        @Override
        protected void onPreExecute () {

        }

        @Override
        protected void onPostExecute (Void result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread, off the UI.
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);
            Device deviceInfo = Device.GetDeviceInfo(activity);

            UnlockTableRequest unlockTableRequest = new UnlockTableRequest();
            unlockTableRequest.setDevice(deviceInfo);
            unlockTableRequest.setTableNumber(mTable);

            httpPostManager.postUnlockTable(unlockTableRequest);

            return null;
        }

    }


    /**
     * Asynctask per spedire al server le preparazioni da evadere (con eventuale stampa) e sbloccare il tavolo<br>
     */
    static class SendGoPreparationNotesAndUnlockTableAsyncTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * Sends the selected preparation notes for a table, with an optional dispatch print, then
         * unlocks the table whatever the answer was. Nothing is shown to the waiter from
         * onPostExecute.
         */
        DiningRoomActivity activity = null;
        Gson gsonObj;
        String mTable;
        boolean mPrint;
        /**
         * Map from preparation-note code to its value from the codes string, built by
         * convertCodesToHashMap.
         */
        HashMap<String, String> mHashPrepNoteCode_LockIDSequence;
        int mWaiterCode;
        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        boolean sendGoPreparationNoteOK = false;
        String mErrorMessage;

        SendGoPreparationNotesAndUnlockTableAsyncTask(DiningRoomActivity activity, String aTable, boolean aPrint, HashMap<String, String> aHashMap
                                                      , int aWaiterCode, String aServerIP, int aJsonPort, int aConnTimeoutPref, int aReadTimeoutPref)
        {
            this.activity = activity;
            this.mTable = aTable;
            this.mPrint = aPrint;
            this.mHashPrepNoteCode_LockIDSequence = aHashMap;
            this.mWaiterCode = aWaiterCode;
            this.mServerIP = aServerIP;
            this.mJsonPort = aJsonPort;
            this.mConnTimeoutPref = aConnTimeoutPref;
            gsonObj = new Gson();
            this.mReadTimeoutPref = aReadTimeoutPref;
        }

        @Override
        protected void onPreExecute ()
        {

        }

        @Override
        protected void onPostExecute(Void result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpPostManager httpPostManager = new HttpPostManager(mServerIP, mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);

            SendGoPreparationNotesRequest sendGoPreparationNotesRequest = new SendGoPreparationNotesRequest();
            sendGoPreparationNotesRequest.setTableNumber(mTable);
            sendGoPreparationNotesRequest.setPrintDispatchingNote(mPrint);

            //Conversione dell'Hashmap
            List<Pair> listPair = new ArrayList<Pair>();

            // HashMap iteration order is unspecified, so the pairs need not follow the order of
            // the original codes string.
            for (String key : mHashPrepNoteCode_LockIDSequence.keySet()) {
                Pair pp = new Pair(key, mHashPrepNoteCode_LockIDSequence.get(key));
                listPair.add(pp);
            }

            sendGoPreparationNotesRequest.setPrepNoteCode_LockIDSequence(listPair);
            Device deviceInfo = Device.GetDeviceInfo(activity);
            sendGoPreparationNotesRequest.setPostingDevice(deviceInfo);
            // The printing configuration number comes from the device profile.
            sendGoPreparationNotesRequest.setPrintingConfigurationNumber(GlobalSupport.gDeviceProfileSettings.getPrintingConfigurationNumber());
            sendGoPreparationNotesRequest.setWaiterCode(mWaiterCode);
            RestResponse response = httpPostManager.postGoPreparationNotes(sendGoPreparationNotesRequest);

            // The message is reset, then set per transport result; ok only marks success.
            mErrorMessage = "";

            switch (response.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + response.getErrorMessage();
                    break;

                case ko_receivetimeout:
                    gsonObj = new Gson();
                    mErrorMessage = "ko_receivetimeout " + response.getErrorMessage();
                    break;

                case ko_executing_request: {
                    boolean serverPingable = PingUtils.ping(mServerIP);

                    if (serverPingable) {
                        mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + response.getErrorMessage();
                    } else {
                        mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + response.getErrorMessage();
                    }

                    break;
                }

                case ko_reading_response:
                    mErrorMessage = "ko_reading_response " + response.getErrorMessage();
                    break;

                case ko_response:
                    mErrorMessage = "ko_response " + response.getErrorMessage();
                    break;

                case ko_unsupported_encoding:
                    mErrorMessage = "ko_unsupported_encoding " + response.getErrorMessage();
                    break;

                case ok:
                    String body = response.getBody().toString();
                    sendGoPreparationNoteOK = true;

                    break;
            }

            {
                //STO PER LASCIARE IL TAVOLO
                UnlockTableRequest unlockTableRequest = new UnlockTableRequest();
                // The unlock is sent after the dispatch on every outcome, transport failures
                // included, so the table does not stay locked after this step.
                unlockTableRequest.setDevice(deviceInfo);
                unlockTableRequest.setTableNumber(mTable);

                httpPostManager.postUnlockTable(unlockTableRequest);
                //STO PER LASCIARE IL TAVOLO
            }

            gsonObj = new Gson();

            return null;
        }
    }


}
