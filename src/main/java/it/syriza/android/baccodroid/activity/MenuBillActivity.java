/*
 * Runs the ordering screen for one table. A tab pager holds the menu, bill and order fragments,
 * and their callbacks and dialog answers become edits to the bill kept by BillListFragment, whose
 * static current and snapshot item lists are the state most methods here read and write. Sending
 * is a chain of background tasks: doSendOrder starts GetMaxNumVoceTableAsyncTask, whose step in
 * hideWaitProgressDialog builds the Order and starts SendOrderAsyncTask, and the SENDORDER step
 * then unlocks the table, reloads it for a split bill, asks for the bill total, or opens the
 * fiscal-document dialog. Flags and discount values ride through every task by position, busy
 * flags keep two tasks of one kind from overlapping, and the static UUID_spedizione gives each
 * send its order id. Other tasks lock and reload the table, list hotel rooms and refresh stock,
 * and parked orders are saved to and rebuilt from the local database through the action mode.
 */
package it.syriza.android.baccodroid.activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.PreparationNotesSpinnerAdapter;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.LogbackSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.view.KeyEvent;
import android.widget.Toast;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.post.OrderItemMod;
import it.syriza.android.library.WirelessUtils;
import android.content.Intent;
import androidx.fragment.app.FragmentManager;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.ReturnEsito;
import it.syriza.android.baccodroid.dbclass.Variation;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import it.syriza.android.baccodroid.dbclass.CamereHotel;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import android.util.Base64;
import it.syriza.android.baccodroid.dbclass.PaymentType;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dialog.CustomOKAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetProductListGiacenzeRequest;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.library.Device;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.TabWidget;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;
import java.lang.reflect.Type;
import java.util.Collection;
import android.app.AlertDialog;
import android.content.DialogInterface;
import it.syriza.android.baccodroid.dbclass.OrderMemorizzato;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import it.syriza.android.baccodroid.post.GetMaxNumVoceTableRequest;
import it.syriza.android.baccodroid.post.UnlockTableRequest;
import it.syriza.android.baccodroid.post.GetTotaleContoRequest;
import it.syriza.android.baccodroid.post.GetTotaleContoResponse;
import it.syriza.android.baccodroid.post.SendOrderResponse;
import it.syriza.android.baccodroid.post.GetTableOrderRequest;
import it.syriza.android.baccodroid.post.LockTableRequest;
import it.syriza.android.baccodroid.post.LockTableResponse;

/**
 * Screen for one table: tabs for an optional PocketBar, the menu, the bill and the order, plus the
 * action-bar spinner for preparation notes. It receives callbacks from the listed fragments and
 * dialogs.
 *
 * Hosts the menu list and the bill list fragments and routes every selection, quantity change,
 * removal and dialog answer into the bill. Price-related calls use the current tariff list mode
 * and value.
 *
 * Hosts the menu and bill fragments by tag and reacts to their events, dialogs and child activity
 * results for the current table.
 *
 * Hosts the menu and bill fragments for one table and is the listener for their dialogs. Each
 * server round trip finishes in one of the hideWaitProgressDialog methods, which run the next
 * step, so the busy flags below are what keep two tasks of the same kind from overlapping.
 *
 * Screen that combines the menu list and the bill list. It receives callbacks from both fragments
 * and from the dialogs used to send, pay, split or park the order.
 */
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
        CustomChooseTariffarioDialogFragment.OnChooseTariffeListener {
    /**
     * Static, so it outlives this instance; OpenTableAsyncTask overwrites it with the covers
     * number from each successful lock response.
     */
    static int mNrMandatoryItemsAlreadyOnTable;
    TabHost mTabHost;
    ViewPager mViewPager;
    /**
     * Holds the list of tabs; each addTab call appends one page, so a tab index and its pager
     * position always match.
     */
    TabsAdapter mTabsAdapter;
    /**
     * Wait reasons for showWaitProgressDialog and hideWaitProgressDialog. Each one selects the
     * dialog title and, on hide, which follow-up step runs. GETTOTALECONTO has no title case, so
     * its dialog keeps whatever title the previous reason set.
     */
    public static final int SENDORDER = 1;
    public static final int UNLOCK_TABLE = 2;
    public static final int GETMAXNUMVOCE_TABLE = 3;
    public static final int GETPRODUCTGIACENZA_TABLE = 4;
    public static final int GETTOTALECONTO=15;
    /**
     * Read from the launch extras. Every server request made here names the table by this value,
     * and the header text shows it.
     */
    String currentTableNumber;
    int currentWaiterCode;
    int currentRoomLinkId;
    /**
     * Tariff list mode and value from the launch extras. They go with every product or variation
     * added to the bill and are used to find the tariff list description shown in the header.
     */
    String currentTableChargeListMode;
    int currentTableChargeListValue;
    /**
     * Used as a fallback source of the service type, passed to the split-bill screen, and returned
     * as "Sala" when the bill is handed back for reopening.
     */
    int codeDiningRoom;
    /**
     * Fiscal documents this waiter may issue, filled once in onCreate. When it is empty the fiscal
     * button is not added and the printer option is off.
     */
    private List<FiscalDocument> fiscalDocumentList;
    /**
     * Loaded only when the payment modality is above 0; otherwise it stays null and the payment
     * dialog receives null.
     */
    private List<TipiPagamenti> paymentiList;
    /**
     * The preparation note picked in the action-bar spinner; products added from the menu carry
     * it.
     */
    private PreparationNote currentPreparationNote;
    private List<PreparationNote> preparationNoteList;
    private PreparationNotesSpinnerAdapter preparationNotesSpinnerAdapter;
    private TextView txTableNumber;
    private ImageButton btnChangeTariffario;
    /**
     * One non-cancelable dialog shared by all background tasks. Its title changes with each wait
     * reason, and the hide methods dismiss it when a task reports back.
     */
    private ProgressDialog waitProgressDialog;
    /**
     * Tags of the menu and bill fragments, set only through their setters; every findFragmentByTag
     * lookup in this class depends on them.
     */
    private String tagFragmentMenu;
    private String tagFragmentBill;
    // valori possibili della sottoazione richiesta
    final int SHOWOPTIONS_ID = 1;
    final int SENDORDER_ID = 2;
    final int EXIT_ID = 3;
    final int CHANGE_PREPARATION_NOTE_ID = 4;
    final int CHOOSE_FISCAL_DOCUMENT_ID = 5;
    final int CHOOSE_CONTO_SEPARATO_ID = 6;
    final int CHOOSE_ADDCAMERAHOTEL=7;
    final int CHOOSE_SAVECOMANDE=9;
    final int CHOOSE_LOADCOMANDE=8;
    /**
     * Wait reason used by OpenTableAsyncTask; FROMCONTOSEPARATO_TABLE is the reason it passes when
     * it hands the reloaded order to the split-bill step.
     */
    public final static int ID_OPENTABLE = 11;
    public final static int FROMCONTOSEPARATO_TABLE = 14;

    // dialoghi coinvolti
    public static final int ID_ASK_TURN_ON_WIFI = 1;
    public final static int ID_ASK_EDIT_FREE_NOTE = 2;
    public final static int ID_ASK_CONFIRMATION_LEAVE_TABLE = 3;
    public final static int ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT = 4;
    public final static int ID_ASK_CONFIRMATION_PRINT_ORDER = 5;
    public final static int ID_ASK_CONFIRMATION_REMOVE_ORDER_ITEM = 6;
    public final static int ID_REQUEST_WEIGHT = 7;
    public final static int ID_REQUEST_WEIGHT_MOD = 8;
    public final static int ID_REQUEST_PRICE_MOD = 9;
    public final static int ID_REQUEST_CAMERE = 16;
    public final static int ID_REQUEST_CONTOSEPARATO = 13;

    // Identificativo della spedizione corrente
    //ID della spedizione corrente, assegnato all'ordine da inviare
    /**
     * Static, so it is shared by every instance of this activity. A new value is drawn just before
     * the fiscal document dialog opens and when a payment is confirmed, and it is passed to
     * ActivityContiSeparati.
     * Static, so every instance of this activity shares it. It is passed on to the split-bill
     * screen.
     */
    static UUID UUID_spedizione;
    /**
     * Result code sent back by onAnnullaDocumentChosenDialog, together with the table number and
     * dining room, when the bill is returned for reopening.
     */
    public static int response_RIAPRITAVOLO= 14;
    /**
     * Filled from the extras when the profile enables tessere conti, and replaced by a non-empty
     * value returned from ActivityTessereConto. At send time it is written into unsent bill rows
     * and, with a single tessera per table, into the order header.
     */
    public String tesseraConto="";
    /**
     * Stays "APRI" unless both tessera options are on, in which case the extras supply it.
     */
    public String tipoApertura = "APRI";
    /**
     * Read from the extras and sent unchanged with every order.
     */
    public String currentIntestazioneConto = "";


    public static final int ID_RITORNODATESSERA = 18;
    public static boolean mCompleto = true;
    public static int mTipoRagg = 0;
    /**
     * Busy flags, one per chained task kind. Each is set before its task starts and cleared in
     * hideWaitProgressDialog, so a second request of the same kind made meanwhile is dropped
     * without notice.
     */
    private boolean busyWhileGettingMaxNumVoce = false;
    private boolean busyWhileSendingOrder = false;
    private boolean busyWhileUnlockingTable = false;
    /**
     * Set once a payment is confirmed and never cleared here, so from then on every onResume
     * dismisses the payment dialog if it is still attached.
     */
    private boolean canDismissCustomChoosePaymentTypesFragment = false;
    /**
     * Task references. The max-num-voce task is read back in the GETMAXNUMVOCE_TABLE step for its
     * print flag, fiscal code and payment string, and the hide steps set the unlock, send and
     * max-num-voce references to null.
     */
    private OpenTableAsyncTask openTableAsyncTask;
    UnlockTableAsyncTask unlockTableAsyncTask;
    GetMaxNumVoceTableAsyncTask getMaxNumVoceTableAsyncTask;
    SendOrderAsyncTask sendOrderAsyncTask;
    GetCamereHotelAsyncTask getCamereHotelAsyncTask;
    GetGiacenzaAggiornataAsyncTask getGiacenzaAggiornataAsyncTask;
    GetTotaleContoAsyncTask getTotaleContoAsyncTask;
    final int END_SENDORDER = 1;
    final int END_UNLOCK_TABLE = 2;
    public boolean avvioSherlockFragmentActivity = true;
    Logger logger;

    /**
     * Builds the whole screen from the launch extras, which must be present: tabs, hotel guest
     * panel, fiscal documents, preparation notes and the starting tab. With stock management on
     * and demo mode off it also starts a stock refresh right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("BaccoDroid", "MenuBillActivity onCreate() start");

        // The logger exists only when logging is enabled and stays null otherwise; the tasks
        // receive it with the enabled flag and use it only when that flag is true.
        if (DevicePreferencies.IsLogEnabled)
            LogbackSupport.configureLogback();

        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);

        // Each opening of the screen starts with a fresh shipment id; SendOrderAsyncTask reads
        // this static value when it sends.
        UUID_spedizione = UUID.randomUUID();

        // busyWhileGettingMaxNumVoce is not reset here; its field initializer already starts it
        // false.
        busyWhileSendingOrder = false;
        busyWhileUnlockingTable = false;

        // orientamento SCHERMO selezionato dall'utente
        if (DevicePreferencies.IsScreenOrientationPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //schermo a tutto
        GlobalSupport.setWindowFullScreen(getWindow());
        setContentView(R.layout.bd_activity_menu_bill);

        GlobalSupport.setActionBarBackground(this, getSupportActionBar());

        // Estraggo i valori serializzati per la tipologia del menù
        Bundle extras = getIntent().getExtras();
        // Bundle getters return 0 or null for missing keys, so an absent room_linkId reads as 0
        // and keeps the hotel guest panel hidden.
        currentWaiterCode = extras.getInt("waiter_code");
        currentTableNumber = extras.getString("table_number");
        currentRoomLinkId = extras.getInt("room_linkId");

        String hotelGuestInfo_room = extras.getString("hotelguestinfo_room");
        String hotelGuestInfo_name = extras.getString("hotelguestinfo_name");
        String hotelGuestInfo_arrangement = extras.getString("hotelguestinfo_arrangement");

        currentTableChargeListMode = extras.getString("table_chargelistmode");
        currentTableChargeListValue = extras.getInt("table_chargelistvalue");

        codeDiningRoom = extras.getInt("codeDiningRoom");

        currentIntestazioneConto = extras.getString("tipoIntestazioneConto");

        // With the option on, a missing tesseraConto extra makes the field null, replacing its
        // empty default.
        if(GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti())
        {
            this.tesseraConto = extras.getString("tesseraConto");
            if(GlobalSupport.gDeviceProfileSettings.isAbilitaApriOrdinaTavoloConTessereConto())
            {
                this.tipoApertura = extras.getString("tipoApertura");
            }
        }

        getSupportActionBar().setTitle(currentTableNumber);
        getSupportActionBar().setSubtitle("Tav");
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        //dialogo di attesa
        waitProgressDialog = new ProgressDialog(this);
        waitProgressDialog.setTitle(getApplicationContext().getString(R.string.msg_unlocking_table));
        waitProgressDialog.setMessage(getApplicationContext().getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        waitProgressDialog.setCancelable(false);

        // TabHost needs setup before any tab can be added, which TabsAdapter does in addTab.
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = findViewById(R.id.bd_menu_bill_pager);
        // ViewPager keeps pages within two positions of the current one. With three tabs every
        // page stays created; with the PocketBar tab there are four, and a page three positions
        // away may be destroyed.
        mViewPager.setOffscreenPageLimit(2);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);


        // The PocketBar tab, when enabled, is added first, so every later tab index shifts by one;
        // the starting-tab choice and onPageSelected both account for that.
        if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
            mTabsAdapter.addTab(mTabHost.newTabSpec("elenco_pocket").setIndicator("PocketBar"), PocketListFragment.class, extras);
        }

        // The guest panel shows only for a positive room link; null guest strings are shown as
        // empty text.
        if (currentRoomLinkId > 0) {
            LinearLayout btnHotelGuestInfo = findViewById(R.id.bd_fragment_menu_hotelguestinfo_layout);
            btnHotelGuestInfo.setVisibility(View.VISIBLE);

            TextView txHotelGuestInfoRoom = findViewById(R.id.bd_fragment_menu_hotelguestinfo_room);
            hotelGuestInfo_room = (hotelGuestInfo_room == null) ? "" : hotelGuestInfo_room;
            txHotelGuestInfoRoom.setText(hotelGuestInfo_room);

            TextView txHotelGuestInfoName = findViewById(R.id.bd_fragment_menu_hotelguestinfo_name);
            hotelGuestInfo_name = (hotelGuestInfo_name == null) ? "" : hotelGuestInfo_name;
            txHotelGuestInfoName.setText(hotelGuestInfo_name);

            TextView txHotelGuestInfoArrangement = findViewById(R.id.bd_fragment_menu_hotelguestinfo_arrangement);
            hotelGuestInfo_arrangement = (hotelGuestInfo_arrangement == null) ? "" : hotelGuestInfo_arrangement;
            txHotelGuestInfoArrangement.setText(hotelGuestInfo_arrangement);
        }

        // Menu and bill fragments get the launch extras as arguments; the order tab gets none.
        mTabsAdapter.addTab(mTabHost.newTabSpec("menu_list").setIndicator(getString(R.string.tab_label_menu)), MenuListFragment.class, extras);
        mTabsAdapter.addTab(mTabHost.newTabSpec("bill_grid").setIndicator(getString(R.string.tab_label_conto)), BillListFragment.class, extras);
        mTabsAdapter.addTab(mTabHost.newTabSpec("order_grid").setIndicator(getString(R.string.tab_label_order)), OrderListFragment.class, null);

        // Restores the tab saved in onSaveInstanceState; the starting-tab choice further down runs
        // afterwards and sets the tab again.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab_tag"));
        }

        // With the preference on, every tab indicator is hidden and the tab bar height is set to
        // 0, so only the pager and swiping remain for moving between pages.
        boolean nascondiMenuConto = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("item_checkbox_btnNascondiTabMenuConto", false);
        if (nascondiMenuConto) {
            for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
                mTabHost.getTabWidget().getLayoutParams().height = 0;
            }
        }

        // Se non in Demo Mode, eseguo l'aggiornamento delle giacenze
        if (!DevicePreferencies.DemoMode && GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
            this.doAggiornaGiacenze(true);
        }

        // The database is opened for writing even though this block only reads; it is closed
        // before the spinner is set up.
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();

        //carica a parte note preparazione
        preparationNoteList = dbAdapter.queryAllPreparationNotes(false, this);

        // The waiter record is needed here, since its deny flags gate each document added below.
        Waiter currentWaiter =dbAdapter.querySingleWaiters(currentWaiterCode);

        // Documents are added in the order F, R, S, D, E, each only if the profile enables it, the
        // waiter is not denied it and the local database has that type. With a waiter denied
        // everything the list stays empty.
        fiscalDocumentList = new ArrayList<>();
        if (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0) {
            paymentiList = dbAdapter.queryAllTipoPagamenti();
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableFiscalFattura() && !currentWaiter.isDenyFiscalFattura()) {
            FiscalDocument fundFiscalDocument = dbAdapter.querySingleFiscalDocument("F");
            if (fundFiscalDocument != null)
                fiscalDocumentList.add(fundFiscalDocument);
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableFiscalRicevuta() && !currentWaiter.isDenyFiscalRicevuta()) {
            FiscalDocument fundFiscalDocument = dbAdapter.querySingleFiscalDocument("R");
            if (fundFiscalDocument != null)
                fiscalDocumentList.add(fundFiscalDocument);
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableFiscalScontrino() && !currentWaiter.isDenyFiscalScontrino()) {
            FiscalDocument fundFiscalDocument = dbAdapter.querySingleFiscalDocument("S");
            if (fundFiscalDocument != null)
                fiscalDocumentList.add(fundFiscalDocument);
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableNonFiscalTraining() && !currentWaiter.isDenyNonFiscalTraining()) {
            FiscalDocument fundFiscalDocument = dbAdapter.querySingleFiscalDocument("D");
            if (fundFiscalDocument != null)
                fiscalDocumentList.add(fundFiscalDocument);
        }
        if (GlobalSupport.gDeviceProfileSettings.isEnableNonFiscalTemporaryTraining() && !currentWaiter.isDenyNonFiscalPreBill()) {
            FiscalDocument fundFiscalDocument = dbAdapter.querySingleFiscalDocument("E");
            if (fundFiscalDocument != null)
                fiscalDocumentList.add(fundFiscalDocument);
        }

        dbAdapter.close();

        // The extra entry with code 0 is inserted after loading, at index 0, so spinner positions
        // match list indexes in onNavigationItemSelected.
        preparationNoteList.add(0, new PreparationNote(0, getString(R.string.msg_senza_attesa)));
        preparationNotesSpinnerAdapter = new PreparationNotesSpinnerAdapter(preparationNoteList, this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(preparationNotesSpinnerAdapter, this);

        // gLastPocketBarUtilizzato is global: it takes the profile's default PocketBar, or -1 when
        // that default is 0, and the starting-tab choice reads it.
        if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
            if (GlobalSupport.gDeviceProfileSettings.getPocketBarDefault() != 0)
                GlobalSupport.gLastPocketBarUtilizzato = GlobalSupport.gDeviceProfileSettings.getPocketBarDefault();
            else
                GlobalSupport.gLastPocketBarUtilizzato = -1;
        }

        // ordini già presenti sul tavolo passati negli extra
        int nr_elements = extras.getInt("nr_order_items");
        if (nr_elements > 0) {
            // cerca almeno un prodotto che non sia un coperto
            boolean trovato = false;
            dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
            dbAdapter.openForWrite();
            // Only rows of type 2 whose product exists locally and is not a coperto count, so a
            // bill holding only coperto rows is treated like an empty one.
            for (int i = 0; i < nr_elements; i++) {
                OrderItem order_item = extras.getParcelable(String.format("order_item%d", i));
                // 2 = voce prodotto
                if (order_item != null && order_item.getType() == 2) {
                    Product theProduct = dbAdapter.querySingleProduct(order_item.getCode(), false, "");
                    if (theProduct != null && !theProduct.getCopertoFlag()) {
                        trovato = true;
                    }
                }
            }
            dbAdapter.close();
            // Example with the PocketBar tab on: a bill with one normal product opens tab 2, the
            // bill; with only coperto rows and no default PocketBar (-1) it opens tab 0, the
            // PocketBar; with a default it opens tab 1, the menu. Without the PocketBar tab the
            // same cases give tabs 1, 0 and 0.
            if (trovato) {
                if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar())
                    mTabHost.setCurrentTab(2);
                else
                    mTabHost.setCurrentTab(1);
            } else
            {
                if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
                    if (GlobalSupport.gLastPocketBarUtilizzato == -1)
                        mTabHost.setCurrentTab(0);
                    else
                        mTabHost.setCurrentTab(1);
                } else {
                    mTabHost.setCurrentTab(0);
                }
            }
        } else {
            if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
                if (GlobalSupport.gLastPocketBarUtilizzato == -1)
                    mTabHost.setCurrentTab(0);
                else
                    mTabHost.setCurrentTab(1);
            } else {
                mTabHost.setCurrentTab(0);
            }
        }

        txTableNumber = findViewById(R.id.bd_menu_bill_text_table_number);
        //tavolo
        String separatore = " ";
        // Header shows the table label and number; onProductAdded, onVariationAdded and
        // onTariffeChosenDialog later extend it with the tariff list description.
        txTableNumber.setText(String.format("%s" + separatore + "%s", getString(R.string.msg_table), currentTableNumber));

        btnChangeTariffario = findViewById(R.id.bd_fragment_menu_btn_ChangeTariffario);
        // The chosen tariff comes back through onTariffeChosenDialog.
        btnChangeTariffario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomChooseTariffarioDialogFragment dialog = new CustomChooseTariffarioDialogFragment(getString(R.string.lbl_ElencoTariffe));
                dialog.show(getSupportFragmentManager(), "CustomChooseTariffarioDialogFragment");
            }
        });
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (GlobalSupport.gDeviceProfileSettings.AllowChargeListChange == false)
            btnChangeTariffario.setVisibility(View.INVISIBLE);


        // seleziona la nota di preparazione predefinita
        PreparationNote preparationNote = new PreparationNote(GlobalSupport.gDeviceProfileSettings.getPreparationNoteCodeDefault(), "");
        int index = preparationNoteList.indexOf(preparationNote);
        getSupportActionBar().setSelectedNavigationItem(index);

        Log.w("BaccoDroid", "MenuBillActivity onCreate() end");
    }

    /**
     * The payment dialog is dismissed before super.onResume, and only once a payment was
     * confirmed. The logging setup is repeated here as in onCreate.
     */
    @Override
    protected void onResume() {
        if (canDismissCustomChoosePaymentTypesFragment) {
            Fragment theFragment = getSupportFragmentManager().findFragmentByTag("CustomChoosePaymentTypesFragment");

            if (theFragment != null) {
                ((CustomChoosePaymentTypesFragment) theFragment).dismiss();
            }
        }

        super.onResume();

        if (DevicePreferencies.IsLogEnabled)
            LogbackSupport.configureLogback();

        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);
    }

    /**
     * Adds the buttons left to right: exit always, send outside demo mode, fiscal documents
     * outside demo mode when the list is not empty and tessere conti are off, and the options
     * button last. itemIndex gives each added item the next order value, so skipped items leave no
     * gaps.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean actionSendIsPresent = !DevicePreferencies.DemoMode;
        boolean actionFiscalIsPresent = (!DevicePreferencies.DemoMode && fiscalDocumentList != null && fiscalDocumentList.size() > 0);

        int itemIndex = 0;
        MenuItem exitItem = menu.add(Menu.NONE, EXIT_ID, itemIndex++, "");
        exitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Each button is an inflated view showing only an icon; its clicks are wired in
        // onPrepareOptionsMenu.
        View v = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
        ((ImageView) v.findViewById(R.id.bd_menuitem_for_actionbar_imageview)).setImageResource(R.drawable.ic_exit);
        exitItem.setActionView(v);

        if (actionSendIsPresent) {
            View printConfirmationView;
            MenuItem printConfirmationItem = menu.add(Menu.NONE, SENDORDER_ID, itemIndex++, "");
            printConfirmationItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            printConfirmationView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
            ((ImageView) printConfirmationView.findViewById(R.id.bd_menuitem_for_actionbar_imageview)).setImageResource(R.drawable.ic_print);
            printConfirmationItem.setActionView(printConfirmationView);
        }

        if (actionFiscalIsPresent) {
            if(!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti())
            {
                MenuItem createFiscalDocumentItem;
                View createFiscalDocumentView;
                createFiscalDocumentItem = menu.add(Menu.NONE, CHOOSE_FISCAL_DOCUMENT_ID, itemIndex++, "");
                createFiscalDocumentItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                createFiscalDocumentView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
                ((ImageView) createFiscalDocumentView.findViewById(R.id.bd_menuitem_for_actionbar_imageview)).setImageResource(R.drawable.ic_money_bag);
                createFiscalDocumentItem.setActionView(createFiscalDocumentView);
            }
        }

        MenuItem showOptionsItem = menu.add(Menu.NONE, SHOWOPTIONS_ID, itemIndex, "");
        showOptionsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        View v3 = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
        ((ImageView) v3.findViewById(R.id.bd_menuitem_for_actionbar_imageview)).setImageResource(R.drawable.ic_action_overflow);
        showOptionsItem.setActionView(v3);

        return true;
    }

	// Action views of the menu buttons forward their clicks to onOptionsItemSelected
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem returns null for buttons not added in onCreateOptionsMenu, such as send and
		// fiscal in demo mode, so those are skipped. The listeners are attached again each time
		// the menu is prepared.
		MenuItem btnExit = menu.findItem(EXIT_ID);
		if (btnExit != null)
			btnExit.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnExit);
						}
					});
		
		MenuItem btnSend = menu.findItem(SENDORDER_ID);
		if (btnSend != null)
			btnSend.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnSend);
						}
					});

		MenuItem btnFiscalDocuments = menu.findItem(CHOOSE_FISCAL_DOCUMENT_ID);
		if (btnFiscalDocuments != null)
			btnFiscalDocuments.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnFiscalDocuments);
						}
					});
		
		MenuItem btnOptions = menu.findItem(SHOWOPTIONS_ID);
		if (btnOptions != null)
			btnOptions.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnOptions);
						}
					});
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The flag reaches GetGiacenzaAggiornataAsyncTask as CancellaTabella and, after a successful
	 * call, aggiornaGiacenze as its second argument; a failure opens an alert whatever its value.
	 */
	private void doAggiornaGiacenze(boolean showErrorMessage) {
		getGiacenzaAggiornataAsyncTask = new GetGiacenzaAggiornataAsyncTask(this,
				DevicePreferencies.ServerIP,
				DevicePreferencies.JsonPort,
				DevicePreferencies.ConnTimeoutPref,
				DevicePreferencies.ReadTimeoutPref,
				currentTableNumber,
				showErrorMessage);
		getGiacenzaAggiornataAsyncTask.execute();
	}
	
	/**
	 * Handles the buttons from onCreateOptionsMenu. The fiscal and send actions end in doSendOrder
	 * or in a dialog whose answer calls it; the options button opens the action mode with the
	 * extra commands. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EXIT_ID:
			// CHIUDI O ESCI
			if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationLeaveTheTableWithoutPosting()){
				// With confirmation required, the Yes answer reaches doUnlockTable through
				// OnYesNoCancelAlertDialog_YesClick.
				CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_confirmation_leave_table),
							getString(R.string.msg_ask_confirmation_leave_table),
							ID_ASK_CONFIRMATION_LEAVE_TABLE,
							true, true, false, null)
					.show(getSupportFragmentManager(), "dialog_ask_leave_table");
			}else{
				doUnlockTable();
			}
			break;
			
		// A negative bill total blocks every fiscal document with a toast.
		case CHOOSE_FISCAL_DOCUMENT_ID:
			// Stampa lista documenti stampabili
			if (((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto() < 0) {
				Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo, Toast.LENGTH_SHORT).show();					
			} else {
				// The waiter is read again from the launch extras and must exist in the local
				// database, since its discount flag is read directly.
				int WaiterCode = getIntent().getExtras().getInt("waiter_code");
				BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
				baccoDBAdapter.openForWrite();
				Waiter waiterPalmare = baccoDBAdapter.querySingleWaiters(WaiterCode);
				List<PercScontiServizi> percentualiScontiServizi = baccoDBAdapter.queryAllPercScontiServizi(getBaseContext());
				baccoDBAdapter.close();
				
				// The fiscal dialog opens at once only when no discount can apply (waiter denied
				// or no percentages) and payment modality is 0. In every other case the order is
				// sent first with the last doSendOrder argument true, and after a successful send
				// the SENDORDER step draws a new shipment id and opens the fiscal dialog.
				if (waiterPalmare.isDenyDiscount() || percentualiScontiServizi == null || percentualiScontiServizi.size() <= 0) {
					if (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 0) {
						String ftitle = getBaseContext().getString(R.string.msg_choose_fiscal_document_title);

						CustomChooseFiscalDocumentDialogFragment customChooseFiscalDocumentDialogFragment = new CustomChooseFiscalDocumentDialogFragment(ftitle,
								fiscalDocumentList, null,
								false, 0, 0.0, 0.0, 0, currentRoomLinkId);
						customChooseFiscalDocumentDialogFragment.show(getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
					} else {
						doSendOrder(true, 0, false, "", 0.0, false, null,
							null, false, 0, 0.0, 0.0, true);
					}
				} else {
					doSendOrder(true, 0, false, "", 0.0, false, null,
							null, false, 0, 0.0, 0.0, true);
				}

			}	
			
			break;
			
		// With confirmation on, Yes sends with printing allowed and No sends with the first
		// argument false; without it the order is sent with printing allowed. After a successful
		// send the table is unlocked and the screen closes.
		case SENDORDER_ID:
			// INVIA ORDINE						
			if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationForPrintingTheOrder()){
				CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_confirmation_print_order),
						getString(R.string.msg_ask_confirmation_print_order),
						ID_ASK_CONFIRMATION_PRINT_ORDER,
						true, true, true, null)
					.show(getSupportFragmentManager(), "dialog_ask_print_order");
			}else{
				doSendOrder(true, 0, false, "", 0.0,
						false, null, null, false, 0, 0.0, 0.0, false);
			}
			break;
			
		// Flags for the action mode: the first is true outside demo mode, the printer flag also
		// needs a non-empty fiscal list, and the split-bill flag needs the profile option.
		case SHOWOPTIONS_ID:
			
			// Opzioni
			
			boolean showUpdateMenu = (DevicePreferencies.DemoMode == false);
			
			boolean showPrinters = false;
			if (!DevicePreferencies.DemoMode) {
				if (fiscalDocumentList != null && fiscalDocumentList.size() > 0)
					showPrinters = true;
			}
			
			boolean showSeparateAccount = false;
			if (!DevicePreferencies.DemoMode) {
				showSeparateAccount = GlobalSupport.gDeviceProfileSettings.isEnableContiSeparati();
			}
			
			startActionMode(new BillActionModeCallback(showUpdateMenu,
					showPrinters, showSeparateAccount));
			break;
		case CHOOSE_ADDCAMERAHOTEL:
			// STAMPA LISTA CONTO
			if (DevicePreferencies.DemoMode == false) {
				if (((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto() < 0)
					Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo, Toast.LENGTH_SHORT).show();
				else {
					getCamereHotelAsyncTask = new GetCamereHotelAsyncTask(
							this, DevicePreferencies.ServerIP,
							DevicePreferencies.JsonPort,
							DevicePreferencies.ConnTimeoutPref,
							DevicePreferencies.ReadTimeoutPref);
					getCamereHotelAsyncTask.execute();
				}
			}
			break;
					
		case CHOOSE_LOADCOMANDE:
			
			Toast.makeText(this, "CHOOSE_LOADCOMANDE 2", Toast.LENGTH_SHORT).show();
			break;
			
		}

		return true;
	}
	

	/**
	 * In demo mode the screen just closes. Otherwise one unlock runs at a time; its completion in
	 * hideWaitProgressDialog closes this screen, opens the dining room whatever the outcome, and
	 * clears the busy flag.
	 */
	private void doUnlockTable(){
		if (DevicePreferencies.DemoMode == true){
			finish();
		} else{
			if (!busyWhileUnlockingTable){
				busyWhileUnlockingTable = true;

				unlockTableAsyncTask = new UnlockTableAsyncTask(this,
						DevicePreferencies.ServerIP,
						DevicePreferencies.JsonPort,
						DevicePreferencies.ConnTimeoutPref,
						DevicePreferencies.ReadTimeoutPref,
						currentTableNumber,
						DevicePreferencies.IsLogEnabled, logger);
				unlockTableAsyncTask.execute();
			}
		}
	}

	/**
	 * Starts the send chain. Demo mode closes the screen. A bill with rows, or a second argument
	 * above 0, leads to the max-num-voce request; an empty bill leads to an unlock. Both need
	 * Wi-Fi on: otherwise a dialog offers to turn it on, and its Yes answer only turns Wi-Fi on,
	 * so the user repeats the action.
	 */
	private void doSendOrder(boolean invioOrdine, int Ncoperti, boolean autoCloseConto, String numeroCamera, Double totalePagato,
				boolean closeCamera, Bundle idSC, CamereContiHotel contoCamera, boolean invioOrdineVuoto, int payTypeID, double roundUpSoldi,
				double resto, boolean pagamentoMultiplo)
	{

		if (DevicePreferencies.DemoMode) {
			finish();
		} else {
			// Ncoperti is the value the task takes as fiscal document code, so an empty bill with
			// a document code above 0 still goes through the send path.
			if ((BillListFragment.getCurrentOrderItems() != null && BillListFragment.getCurrentOrderItems().size() > 0) || Ncoperti > 0) {
				if (WirelessUtils.isWiFiOn(getApplicationContext())) {
					// A call made while a max-num-voce request is running is ignored; the flag is
					// cleared in the GETMAXNUMVOCE_TABLE step, and stays set while the user
					// retries a failed request.
					if (!busyWhileGettingMaxNumVoce) {
						busyWhileGettingMaxNumVoce = true;
	
						// Arguments go to the task by position and are read there under its own
						// names: 1st print flag, 2nd fiscal document code, 3rd split-bill flag,
						// 4th payment string, 5th total, 6th total-request flag, 7th bundle, 8th
						// hotel room, 9th to 12th discount flag, cause code, percentage and value,
						// 13th the flag that ends in the fiscal-document dialog. Read each call of
						// doSendOrder by position; for example the payment answer puts its payment
						// string 4th and its total 5th.
						getMaxNumVoceTableAsyncTask = new GetMaxNumVoceTableAsyncTask(this,
																						DevicePreferencies.ServerIP,
																						DevicePreferencies.JsonPort,
																						DevicePreferencies.ConnTimeoutPref,
																						DevicePreferencies.ReadTimeoutPref,
																						currentTableNumber,
																						invioOrdine,
																						Ncoperti,
																						autoCloseConto,
																						numeroCamera,
																						totalePagato,
																						closeCamera,
																						idSC,
																						contoCamera,
																						invioOrdineVuoto,
																						payTypeID,
																						roundUpSoldi,
																						resto,
																						pagamentoMultiplo
																					);
	
						getMaxNumVoceTableAsyncTask.execute();
					}
					
				} else {
					CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_wifi_turn_on),
							getString(R.string.ask_wifi_turn_on),
							ID_ASK_TURN_ON_WIFI,
							true, true, false, null)
					.show(getSupportFragmentManager(), "dialog_ask_wifi");
				}
			} else {
				// With nothing to send and a document code of 0, the table is only unlocked, which
				// closes the screen.
				if (WirelessUtils.isWiFiOn(getApplicationContext())) {
					if (!busyWhileUnlockingTable){
						busyWhileUnlockingTable = true;
		
						unlockTableAsyncTask = new UnlockTableAsyncTask(this,
								DevicePreferencies.ServerIP,
								DevicePreferencies.JsonPort,
								DevicePreferencies.ConnTimeoutPref,
								DevicePreferencies.ReadTimeoutPref,
								currentTableNumber,
								DevicePreferencies.IsLogEnabled, logger);
						unlockTableAsyncTask.execute();
					}
				} else {
					CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_wifi_turn_on),
							getString(R.string.ask_wifi_turn_on),
							ID_ASK_TURN_ON_WIFI,
							true, true, false, null)
					.show(getSupportFragmentManager(), "dialog_ask_wifi");
				}
			}
		}

	}	
			
	/**
	 * Marks every row except preparation notes (type 3) as printed, in place, and returns the same
	 * list; a null list is returned as null.
	 */
	private List<OrderItem> markOrderItemAsAllPrinted(List<OrderItem> orderItems) {
		if (orderItems != null){
			for (OrderItem orderItem : orderItems) {
				// type 3: preparation note
				if (orderItem.getType() != 3)
					orderItem.setPrinted(true);
			}
		}
		return orderItems;
	}

	private List<OrderItemMod> markOrderInizialeItemAsAllPrinted(List<OrderItemMod> orderItems) {
		if (orderItems != null){
			for (OrderItemMod orderItem : orderItems) {
				if (orderItem.getType() != 3)
					orderItem.setPrinted(true);
			}
		}
		return orderItems;
	}
	
	
	/**
	 * Builds a new list without type 3 rows; a null input gives an empty list. The rows themselves
	 * are the same objects.
	 */
	private List<OrderItem> removePreparationNoteItems(List<OrderItem> orderItems) {
		List<OrderItem> newOrderItems = new ArrayList<OrderItem>();
		if (orderItems != null) {
			for (OrderItem orderItem : orderItems) {
				if (orderItem.getType() != 3)
					newOrderItems.add(orderItem);
			}
		}
		return newOrderItems;
	}

	/**
	 * Returns the current rows that differ from their snapshot in orderItemInizialeList. Rows are
	 * paired by lockID: each snapshot row takes only the first current row with the same lockID,
	 * and a snapshot row without a partner adds nothing. A current row can only be returned
	 * through such a pairing. A null snapshot gives an empty list.
	 */
	private List<OrderItem> getChangeItems(List<OrderItem> orderItems, List<OrderItemMod> orderItemInizialeList) {
		List<OrderItem> newOrderItems = new ArrayList<OrderItem>();
		if (orderItemInizialeList != null) {
			for (OrderItemMod orderItemIniziale : orderItemInizialeList) {
				cercaVoce:
				for (OrderItem orderItem : orderItems) {
					if (orderItemIniziale.getLockID() == orderItem.getLockID()) {
						
						// Checks run in this order and the first difference adds the row once:
						// quantity, modifiers, preparation note code, note text (TextUtils.equals
						// counts two nulls as equal), price, weight, split-bill id. Example:
						// snapshot lockID 5 with quantity 2 against current lockID 5 with quantity
						// 3 is returned at once.
						if (orderItemIniziale.getQty() != orderItem.getQty()) {
							newOrderItems.add(orderItem);
							break;
						}
						
						List<OrderItemMod> modifiersIniziali = orderItemIniziale.getModifiers();
						List<OrderItem> modifiers = orderItem.getModifiers();
						
						// Modifiers count as changed when only one side has them, when the counts
						// differ, or when any position differs in code or price.
						if (modifiers != null || (modifiersIniziali != null && modifiersIniziali.size() != 0)) {
							if (modifiers == null || modifiersIniziali == null || modifiersIniziali.size() == 0) {
								newOrderItems.add(orderItem);
								break;
							} else {
								if (modifiersIniziali.size() != modifiers.size()) {
									newOrderItems.add(orderItem);
									break;
								} else {
									// Positions are compared from the last index down; the
									// labelled break leaves the lockID search as soon as a
									// difference is recorded.
									for (int i = orderItem.getModifiers().size() - 1; i >= 0; i--) {
										
										int codicemodificatoreI = orderItemIniziale.getModifiers().get(i).getCode();
										double prezzomodificatoreI = orderItemIniziale.getModifiers().get(i).getPrice();
										int codicemodificatore = orderItem.getModifiers().get(i).getCode();
										double prezzomodificatore = orderItem.getModifiers().get(i).getPrice();
										if (codicemodificatoreI != codicemodificatore) {
											newOrderItems.add(orderItem);
											break cercaVoce;
										}
										if (prezzomodificatoreI != prezzomodificatore) {
											newOrderItems.add(orderItem);
											break cercaVoce;
										}
									}
								}
							}
						}
						
						if (orderItemIniziale.getPreparationNoteCode() != orderItem.getPreparationNoteCode()) {
							newOrderItems.add(orderItem);
							break;
						} else if (!TextUtils.equals(orderItemIniziale.getNote(), orderItem.getNote())) {
							newOrderItems.add(orderItem);
							break;
						} else if (orderItemIniziale.getPrice() != orderItem.getPrice()) {
							newOrderItems.add(orderItem);
							break;
						} else if (orderItemIniziale.getWeight() != orderItem.getWeight()) {
							newOrderItems.add(orderItem);
							break;
						} else if (orderItemIniziale.getContoSepID() != orderItem.getContoSepID()) {
							newOrderItems.add(orderItem);
							break;
						}
						// No difference: stop at this first lockID match without adding.
						break;
					}
				}
			}
		}
		return newOrderItems;
	}
	
	
	
	/**
	 * Keeps rows that are neither preparation notes nor printed, which are the rows never sent; a
	 * null input gives an empty list.
	 */
	private List<OrderItem> removePrintedItems(List<OrderItem> orderItems) {
		List<OrderItem> newOrderItems = new ArrayList<OrderItem>();
		if (orderItems != null) {
			for (OrderItem orderItem : orderItems) {
				if (orderItem.getType() != 3 && !orderItem.isPrinted())
					newOrderItems.add(orderItem);
			}
		}
		return newOrderItems;
	}
	
	/**
	 * Fills the tessera number only on rows with lockID 0 whose tessera is empty, leaving others
	 * alone. The rows are changed in place; the returned list holds the same rows, and the send
	 * step ignores it.
	 */
	private List<OrderItem> AddTesseraContoItems(List<OrderItem> orderItems, String numTesseraSala) {
		List<OrderItem> newOrderItems = new ArrayList<OrderItem>();
		if (orderItems != null) {
			for (OrderItem orderItem : orderItems) {
				if (orderItem.getLockID() == 0) {
					if (orderItem.getNumTesseraConto().toString().length() == 0) {
						orderItem.setNumTesseraConto(numTesseraSala);
					}
				}
				newOrderItems.add(orderItem);
			}
		}
		return newOrderItems;
	}


	
	/**
	 * The tab tag stored here is read back in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("tab_tag", mTabHost.getCurrentTabTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Spinner position equals list index, since the extra code-0 entry sits at index 0. An
	 * out-of-range position leaves the current note unchanged and reports the event as not
	 * handled.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		if (preparationNoteList != null && position > -1 && position < preparationNoteList.size()) {
			this.currentPreparationNote = preparationNoteList.get(position);
			return true;
		}
		return false;
	}

    /**
     * Decides how a product tapped in the menu enters the bill. esito tells the caller whether it
     * was accepted: it starts true and each rejection sets it false with a toast. Weighted and
     * composite products leave to another screen or to inserisciSubArticoliNonChiusi, so their
     * insert finishes later and skips the cover check; plain products are added here.
     */
    @Override
    public void onProductSelected(final Product product, final int quantity, final boolean setProductNotPrinted, final ReturnEsito esito) {
        esito.setValue(true);
        final FragmentManager fm = getSupportFragmentManager();
        final BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());

        // Verifico se ho selezionato un prodotto che non ha più giacenze
        if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && product.getArticoloConGestioneGiacenzaFlag()) {
            // getGiacenzaProdotto must return at least the requested quantity; with 2 requested
            // and 1 left the product is refused.
            final BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

            dbHelper.openForRead();
            int giacenza = dbHelper.getGiacenzaProdotto(product.getCode());
            dbHelper.close();

            if (giacenza < quantity) {
                Toast.makeText(getApplicationContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
                esito.setValue(false);
                return;
            }
        }

        // Se la voce selezionata nella lista conto fa parte di un menu con prezzo medio componenti,
        // in modalità [-] non si può inserire un articolo a peso

        OrderItem currentOrderItem = billFragment.getCurrentSelectedOrderItem();

        // A weighted plain product cannot go into an unprinted selected row of a menu that uses
        // the component average price while the insert mode text is "[-]". The menu is found
        // through the row's masterNumVoce.
        if (!product.getArticoloConSubArticoliFlag() && currentOrderItem != null && product.hasWeightFlag() && !currentOrderItem.isPrinted()) {
            if (GlobalSupport.getSubArticoloConPrezzoMedioComp(billFragment.getCodeMenuSubArticolo(currentOrderItem.getMasterNumVoce()), this.getBaseContext())) {
                if (((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getTipoModalitaInserimento().equals("[-]")) {
                    Toast.makeText(getApplicationContext(), R.string.msg_insSubArt_conPrezzoMedioComp, Toast.LENGTH_LONG).show();
                    esito.setValue(false);
                    return;
                }
            }
        }

        // The price is converted to the table's tariff list before the weight screen opens, and
        // the product travels with that price; the result returns to onActivityResult under
        // ID_REQUEST_WEIGHT.
        if (product.hasWeightFlag() && !product.getArticoloConSubArticoliFlag()) {
            // Se l'articolo ha peso, ma non è articolo con subarticoli, apro l'activity per l'inserimento
            // normale di un articolo a peso

            // Modifico il prezzo dell'articolo in base al listino selezionato
            double price = GlobalSupport.getPrice(product.getCode(), product.getPrice(), this.currentTableChargeListMode, this.currentTableChargeListValue,
                    getApplicationContext(), 1.0);

            product.setPrice(price);

            Intent i = new Intent(this, WeightItemActivity.class);
            i.putExtra("CurrentProduct", product);
            startActivityForResult(i, ID_REQUEST_WEIGHT);
        } else if (product.getArticoloConSubArticoliFlag()) {
            // Verifica dei sottoconti!
            int sottocontoID = 0;
            int ContoSepID = 0;

            // Menus with choice groups open ActivityMenuSubArticoli, whose result rebuilds the
            // menu in onActivityResult under ID_REQUEST_SubArtChiusi; menus without them are
            // inserted in full by inserisciSubArticoliNonChiusi. The split-bill id comes from the
            // menu fragment only with sottoconti enabled, otherwise 0.
            if (this.getPresenzaGruppiAScelta(product.getCode())) {
                // L'articolo selezionato ha gruppi a scelta,
                // lo apro con scelta del subarticolo
                if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                    sottocontoID = ((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getContoSepID_Selezionato();
                } else {
                    sottocontoID = ContoSepID;
                }

                Intent i = new Intent(this, ActivityMenuSubArticoli.class);
                i.putExtra("CurrentProduct", product);
                i.putExtra("ContoSepID", sottocontoID);
                startActivityForResult(i, BillListFragment.ID_REQUEST_SubArtChiusi);
            } else
                this.inserisciSubArticoliNonChiusi(product, quantity, setProductNotPrinted);
        } else {
            // Inserisco l'articolo
            OrderItem currentOrderItem_ = billFragment.getCurrentSelectedOrderItem();

            boolean currentMenuChiuso = false;
            int lockIDSubArticolo = 0;
            int codiceArticoloAttuale = 0;
            int sottocontoID = 0;

            int ContoSepID = 0;


            // For a selected row: a menu row gives its own code and closed flag; a row inside a
            // menu looks up, through its masterNumVoce, the closed menu it belongs to, 0 meaning
            // none.
            if (currentOrderItem_ != null) {
                if (currentOrderItem_.getArticoloConSubArticoliFlag()) {
                    // La voce selezionata è un menu
                    currentMenuChiuso = currentOrderItem_.getArticoloConSubArticoliChiusiFlag();
                    codiceArticoloAttuale = currentOrderItem_.getCode();
                } else {
                    // Se la voce fa parte di un menu, cerco il menu chiuso a cui è collegata
                    if (currentOrderItem.getMasterNumVoce() != 0) {
                        codiceArticoloAttuale = this.getCollegatoAEMenuChiuso(currentOrderItem.getMasterNumVoce(), BillListFragment.getCurrentOrderItems());
                        currentMenuChiuso = codiceArticoloAttuale != 0;
                    }
                }

                // lockIDSubArticolo links the new product to the selected menu: a printed row
                // gives its lockID, an unprinted one its masterNumVoce. A printed row is then not
                // passed to addProductToBill as the current row.
                if (currentOrderItem_.getArticoloConSubArticoliFlag() || currentOrderItem.getMasterNumVoce() != 0) {
                    int selectedVoice = billFragment.getSelectedOrderItem().getPosition();

                    if (currentOrderItem_.isPrinted())
                        lockIDSubArticolo = currentOrderItem_.getLockID();
                    else
                        lockIDSubArticolo = currentOrderItem_.getMasterNumVoce();
                }

                if (currentOrderItem_.isPrinted())
                    currentOrderItem_ = null;
            }

            if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                sottocontoID = ((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getContoSepID_Selezionato();
            } else {
                sottocontoID = ContoSepID;
            }

            boolean inserisciArticolo = true;
            boolean GestisciIngrediente = false;

            // Only in "[-]" mode is the link kept and the product treated as an ingredient; for a
            // closed menu the product must belong to it, or it is refused. In any other mode the
            // link is dropped.
            if (((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getTipoModalitaInserimento().equals("[-]")) {
                if (lockIDSubArticolo != 0) {
                    // Mi sto riferendo ad un articolo specifico del menu già inserito, devo
                    // capire se l'articolo che sto attualmente inserendo fa parte del menu
                    // corrente (se menu chiuso)

                    GestisciIngrediente = true;

                    if (currentMenuChiuso) {
                        boolean presenzaRelativoSubArticolo = false;

                        presenzaRelativoSubArticolo = getPresenzaArticoloNelMenu(codiceArticoloAttuale, product.getCode());

                        if (!presenzaRelativoSubArticolo) {
                            Toast.makeText(getApplicationContext(), R.string.msg_menusubart_articolo_non_permesso, Toast.LENGTH_SHORT).show();
                            GestisciIngrediente = false;
                            inserisciArticolo = false;
                            esito.setValue(false);
                        }
                    }
                }
            } else {
                lockIDSubArticolo = 0;
            }

            // The cover check runs with the full quantity as the amount added; on refusal
            // CheckMultiCopertiConto has already shown the toast.
            if (inserisciArticolo) {
                // Controllo sui multi-coperti da conto!
                if (this.CheckMultiCopertiConto(product,quantity,GestisciIngrediente,null, quantity)) {
                    billFragment.addProductToBill(product, quantity, setProductNotPrinted, currentPreparationNote,
                            false, -1, "", currentTableChargeListMode, currentTableChargeListValue, currentOrderItem_,
                            true, sottocontoID, lockIDSubArticolo, 0, GestisciIngrediente, 0,
                            false, 0);
                }else{
                    esito.setValue(false);
                }
            }
           }
    }

    /**
     * Checks whether a quantity change respects the cover-linked limits and shows a toast when it
     * does not. product may be null, then the row's product is looked up. qtaadd is the amount
     * added, negative for removals. The result is built from the bill fragment's rows, product and
     * group multipliers and qtaadd; an unknown product always passes.
     */
    public Boolean CheckMultiCopertiConto(Product product,int quantita , boolean articoloInSottoConto,OrderItem orderItem, int qtaadd){
      BaccoDBAdapter dbHelper;
      Boolean result=false;
        Group group;
        int multplicatorGroup = 0;
        Product p=product;
        if (p==null){
            dbHelper=new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);
            dbHelper.openForRead();
            p=dbHelper.querySingleProduct(orderItem.getCode(),false,"");
            dbHelper.close();
        }
        if (p!=null) {
            // Adding covers always passes. Removing covers checks every other row with a
            // multiplier: the covers left must reach that row's required count, its total quantity
            // divided by the multiplier.
            if (p.getCopertoFlag()) {
                if (qtaadd >= 0) {
                    result=true;
                } else {
                    // Rimozione di coperti: verifico che i coperti rimasti bastino
                    // per gli articoli legati al numero dei coperti
                    BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
                    List<OrderItem> billList = billFragment.getCurrentOrderItems();

                    dbHelper = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
                    dbHelper.openForRead();

                    int quantità_coperti = 0;
                    for (OrderItem i : billList) {
                        Product product_test=dbHelper.querySingleProduct(i.getCode(),false,"");
                        if (product_test != null && product_test.getCopertoFlag()) {
                            quantità_coperti = quantità_coperti + i.getQty();
                        }
                    }

                    float countRequiredCoperti = 0;
                    boolean ritorno = false;
                    for (OrderItem orderItem_i : billList) {
                        Product product_test=dbHelper.querySingleProduct(orderItem_i.getCode(),false,"");
                        // Rows without a local product, covers themselves, and products whose
                        // group code equals their own code are skipped.
                        if (product_test == null || product_test.getCopertoFlag() || product_test.getGrApp() == product_test.getCode()) {
                            continue;
                        }

                        int multplicator = product_test.getMultQtaDaCopertiConto();
                        multplicatorGroup = 0;
                        if (product_test.getGrApp() > 0) {
                            group = dbHelper.querySingleGroup(product_test.getGrApp());
                            if (group != null) {
                                multplicatorGroup = group.getMultQtaDaCopertiConto();
                            }
                        }

                        if (multplicator <= 0 && multplicatorGroup <= 0) {
                            continue;
                        }

                        int currentNumArticolo = 0, currentNumArticoloGrupp = 0;
                        for (OrderItem orderItem_j : billList) {
                            if (orderItem_j.getCode() == orderItem_i.getCode()) {
                                currentNumArticolo += orderItem_j.getQty();
                            }
                            if (orderItem_j.getGrApp() == orderItem_i.getGrApp()) {
                                currentNumArticoloGrupp += orderItem_j.getQty();
                            }
                        }

                        // Example: 4 covers and 6 of a product with multiplier 2 need 6/2 = 3
                        // covers; removing 1 leaves 3 and passes, removing 2 leaves 2 and fails,
                        // and the toast shows ceil(3) = 3. The group multiplier is checked the
                        // same way with the group's total.
                        if (multplicator > 0) {
                            countRequiredCoperti = ((float) currentNumArticolo) / multplicator;
                            if (countRequiredCoperti > quantità_coperti + qtaadd) {
                                ritorno = true;
                                break;
                            }
                        }

                        if (multplicatorGroup > 0) {
                            countRequiredCoperti = ((float) currentNumArticoloGrupp) / multplicatorGroup;
                            if (countRequiredCoperti > quantità_coperti + qtaadd) {
                                ritorno = true;
                                break;
                            }
                        }
                    }

                    if (ritorno) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_rimozionecoperticonto_operazionenonpossibile) + " " + String.valueOf((int) Math.ceil(countRequiredCoperti)), Toast.LENGTH_SHORT).show();

                        result=false;
                    } else {
                        result=true;
                    }

                    dbHelper.close();
                }
            } else {
                dbHelper = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
                dbHelper.openForRead();

                // Non-cover product: the limit is the multiplier times the covers on the bill. The
                // product's own rows are counted apart and never add to the cover count.
                if (p.getGrApp() > 0) {
                    group = dbHelper.querySingleGroup(p.getGrApp());

                    if (group != null) {
                        multplicatorGroup = group.getMultQtaDaCopertiConto();
                    }
                }

                if (p.getMultQtaDaCopertiConto() > 0 || multplicatorGroup > 0) {
                    // ho un numero max di articoli inseribili in base al numero dei coperti
                    // Verifico che non si vada a sforare!
                    BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
                    List<OrderItem> billList = billFragment.getCurrentOrderItems();

                    // Calcolo ora il numero di coperti e il numero di articoli con quantità
                    int quantità_coperti = 0, currentNumArticolo = 0, currentNumArticoloGrupp = 0;
                    for (OrderItem i : billList) {
                        if (i.getCode() == p.getCode()) {
                            currentNumArticolo = currentNumArticolo + i.getQty();
                        } else {
                            if (i.getCode() > 0) {
                                Product product_test=dbHelper.querySingleProduct(i.getCode(),false,"");
                                if (product_test!=null) {
                                    if (product_test.getCopertoFlag()) {
                                        quantità_coperti = quantità_coperti + i.getQty();
                                    }
                                }
                            }
                        }
                    }

                    if (multplicatorGroup > 0) {
                        currentNumArticoloGrupp = 0;
                        for (OrderItem i : billList) {
                            if (i.getGrApp() == p.getGrApp()) {
                                currentNumArticoloGrupp += i.getQty();
                            }
                        }
                    }

                    // verifico se le quantità dell'articolo e del suo gruppo
                    // rientrano nel numero dei coperti moltiplicato per il moltiplicatore

                    boolean quantitaNonZero = true;
                    boolean insGrupp = true;
                    if (p.getMultQtaDaCopertiConto() > 0) {
                        // Example: multiplier 2 and 3 covers allow 6; with 5 on the bill adding 1
                        // passes (6 >= 6) and adding 2 fails (6 >= 7 is false), and the toast
                        // shows the cover count 3. Without any multiplier the product always
                        // passes.
                        quantitaNonZero = (p.getMultQtaDaCopertiConto()) * quantità_coperti >= currentNumArticolo+qtaadd;
                    }

                    if (multplicatorGroup > 0) {
                        insGrupp = (multplicatorGroup) * quantità_coperti >= currentNumArticoloGrupp+ qtaadd;
                    }

                    if (!quantitaNonZero || !insGrupp) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_coperticonto_operazionenonpossibile) + " " + String.valueOf(quantità_coperti), Toast.LENGTH_SHORT).show();

                        result=false;

                    } else {
                        result=true;
                    }
                } else {
                    // Non trovato il moltiplicatore, proseguo!
                    result=true;
                }



                dbHelper.close();

            }

        }else{
            result=true;
        }

        return result;
    }

    /**
     * A variation with stock management needs at least 1 left; there is no cover check, and the
     * current tariff mode and value go with it to the bill fragment.
     */
    @Override
    public void onVariationSelected(Variation variation) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());

        // Controllo giacenza variante
        if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && variation.getVarianteConGestioneGiacenzaFlag()) {
            BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

            dbHelper.openForRead();
            int giacenza = dbHelper.getGiacenzaVariante(variation.getCode());
            dbHelper.close();

            if (giacenza < 1) {
                Toast.makeText(getApplicationContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        billFragment.addVariationToBill(variation, currentTableChargeListMode, currentTableChargeListValue, false, -1.0);
    }

    /**
     * Adds the note directly, with no dialog or checks.
     */
    public void onFreeNoteSelected(String note) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
        billFragment.addFreeNoteToBill(note);
    }


    /**
     * Applies the change without a cover check; onFinishChangeQuantityDialog runs that check
     * before calling this.
     */
    @Override
    public void onOrderItemChangeQty(OrderItem orderItem, int value) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
        billFragment.changeQtaOrderItem(orderItem, value);
    }

    /**
     * With confirmation on, the row travels in the dialog bundle under order_item and the Yes
     * answer removes it through doOrderItemRemove.
     */
    @Override
    public void onOrderItemRemove(OrderItem orderItem) {
        if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationForItemDelete()) {
            // Chiedo conferma della rimozione
            String title = getString(R.string.title_ask_remove_order_item),
                    message = String.format(getString(R.string.ask_remove_order_item), orderItem.getDescription());

            Bundle bundle = new Bundle();
            bundle.putParcelable("order_item", orderItem);

            CustomYesNoCancelAlertDialogFragment dialog = CustomYesNoCancelAlertDialogFragment.newInstance(title, message, ID_ASK_CONFIRMATION_REMOVE_ORDER_ITEM, true, true, false, bundle);
            dialog.show(getSupportFragmentManager(), "dialog_ask_remove");
        } else {
            this.doOrderItemRemove(orderItem);
        }
    }

    /**
     * Inserts a menu without choice groups: one master row, then one row per sub-item from the
     * local menu definition. _MasterNumVoce is decremented first and the master and every sub-row
     * carry the new value, so if it was n they all carry n-1. Sub-rows are added with quantity 1
     * whatever quantità is.
     */
    private void inserisciSubArticoliNonChiusi(Product currentProduct, int quantità, boolean setProductNotPrinted) {
        final FragmentManager fm = getSupportFragmentManager();
        OrderItem currentOrderItem_ = null;
        boolean ContoStampato = false;

        BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());
        currentOrderItem_ = billFragment.getCurrentSelectedOrderItem();

        if (currentOrderItem_ != null) {
            ContoStampato = currentOrderItem_.isPrinted();
        }

        // Verifica dei sottoconti!
        int sottocontoID = 0;

        // The split-bill id comes from the menu fragment only with sottoconti enabled; otherwise
        // 0.
        if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
            sottocontoID = ((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getContoSepID_Selezionato();
        }

        List<MenuSubArticoli> listMenuSubArticoli = this.getListProductsMenuData(currentProduct.getCode());

        // Creo l'articolo di servizio dell'articolo con subarticoli
        billFragment._MasterNumVoce--;
        billFragment.addProductToBill(currentProduct, quantità, setProductNotPrinted, currentPreparationNote,
                false, -1.0, "", currentTableChargeListMode, currentTableChargeListValue,
                null, true, sottocontoID, billFragment._MasterNumVoce, 0, false, 0,
                false, 0);

        boolean giacenzaEsaurita = false;
        boolean listaVuota = true;

        // Inserisco i subarticoli del menu
        for (MenuSubArticoli subArticoli : listMenuSubArticoli) {
            PreparationNote preparationNote = new PreparationNote();
            Product productItemDet = billFragment.getSingleProduct(subArticoli.getCodSubArt(), false, "");

            // A sub-item without its own comment takes the spinner note when that is not code 0;
            // otherwise it takes its own comment, which also becomes the product's default comment
            // when not 0.
            if (productItemDet != null) {
                // Se il subarticolo non ha un commento, uso quello corrente
                if (currentPreparationNote.getCode() != 0 && subArticoli.getCodComm() == 0) {
                    preparationNote.setCode(currentPreparationNote.getCode());
                    preparationNote.setDescription1(currentPreparationNote.getDescription1());
                } else {
                    preparationNote.setCode(subArticoli.getCodComm());
                    preparationNote.setDescription1(subArticoli.getDescCommento());

                    if (subArticoli.getCodComm() != 0) {
                        productItemDet.setCodiceCommentoPredefinito(subArticoli.getCodComm());
                    }
                }
            }

            boolean inserisci = productItemDet != null;

            // A sub-item whose getGiacenzaProdotto value is 0 or less is skipped and a single
            // toast is shown after the loop; the master row stays in any case.
            if (inserisci && GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && productItemDet.getArticoloConGestioneGiacenzaFlag()) {
                BaccoDBAdapter dbHelper = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);

                dbHelper.openForRead();
                if (dbHelper.getGiacenzaProdotto(productItemDet.getCode()) <= 0) {
                    giacenzaEsaurita = true;
                    inserisci = false;
                }
                dbHelper.close();
            }

            if (inserisci) {
                billFragment.addProductToBill(productItemDet, 1, setProductNotPrinted, preparationNote,
                        false, -1.0, "", currentTableChargeListMode, currentTableChargeListValue,
                        null, true, sottocontoID, billFragment._MasterNumVoce, subArticoli.getCodArt(), false, 0,
                        false, subArticoli.getPosition());
            }

            // Set for every definition row, inserted or not, so only an empty definition leaves it
            // true.
            listaVuota = false;
        }

        // With no sub-items the menu fragment's checkbox is reset to "[-]" and unchecked.
        if (listaVuota) {
            MenuListFragment menuFragment = (MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu());
            menuFragment.chkboxSep.setText("[-]");
            menuFragment.chkboxSep.setChecked(false);
        }

        if (giacenzaEsaurita) {
            Toast.makeText(getApplicationContext(), R.string.msg_ArticoliNonInseriti, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Returns a fresh ArrayList with the query's rows, so the caller gets its own list.
     */
    private List<MenuSubArticoli> getListProductsMenuData(int codiceLegameMenuSelezionato) {
        BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

        dbHelper.openForWrite();
        List<MenuSubArticoli> List_MenuData = dbHelper.queryAllProductsMenuGByArticoloCode(codiceLegameMenuSelezionato);
        dbHelper.close();

	    List<MenuSubArticoli> ListNew = new ArrayList<>();
	    for (MenuSubArticoli subArticoli : List_MenuData) {
			ListNew.add(subArticoli);
	    }

		return ListNew;
    }

    private boolean getPresenzaGruppiAScelta(int codeArticolo) {
        BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

        dbHelper.openForWrite();
        boolean finded = dbHelper.queryGetPresenzaGruppiAScelta(codeArticolo);
        dbHelper.close();

        return finded;
    }

    /**
     * Returns the code of the closed menu a row belongs to, or 0. The first row whose lockID or
     * masterNumVoce equals lockID decides: if it is a closed menu its code is returned, otherwise
     * 0 without looking further. Example: a closed menu with code 40 and masterNumVoce 9 gives 40
     * for lockID 9.
     */
    private int getCollegatoAEMenuChiuso(int lockID, List<OrderItem> currentOrderItems) {
        // Capire a che menu chiuso è collegato, lock_id.
        int codiceMenuCollAEChiuso = 0;


        for (OrderItem tempOrderItem : currentOrderItems) {
            if (tempOrderItem.getLockID() == lockID || tempOrderItem.getMasterNumVoce() == lockID) {
                if (tempOrderItem.getArticoloConSubArticoliFlag() && tempOrderItem.getArticoloConSubArticoliChiusiFlag())
                    codiceMenuCollAEChiuso = tempOrderItem.getCode();
                break;
            }
        }

        return codiceMenuCollAEChiuso;
    }

    private boolean getPresenzaArticoloNelMenu(int menuChiuso, int articolo) {
        BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

        dbHelper.openForWrite();
        boolean finded = dbHelper.queryGetPresenzaArticoloNelMenu(menuChiuso, articolo);
        dbHelper.close();

        return finded;
    }

    private void doOrderItemRemove(OrderItem orderItem) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
        billFragment.removeOrderItem(orderItem);

   }

    /**
     * Clears the menu page's last-item, quantity and variation labels.
     */
    public void onOrderItemRemoved(OrderItem item ) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        menuFragment.updateTagLastOrderItem(null);
        menuFragment.updateTextViewLastQty(0);
        menuFragment.updateTextViewLastItem("");
        menuFragment.updateTextViewLastVariation("");
    }

    /**
     * Updates the menu page's last-item display for menu master rows, rows outside any menu
     * (masterNumVoce 0), or any row while the checkbox text is "[-]" or "SEP"; other sub-rows
     * leave it unchanged.
     */
    public void onOrderItemAdded(OrderItem item ) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        if (menuFragment != null && (item.getArticoloConSubArticoliFlag() || (item.getMasterNumVoce() == 0 || menuFragment.chkboxSep.getText().equals("[-]") || menuFragment.chkboxSep.getText().equals("SEP")))) {
            menuFragment.updateTagLastOrderItem(item);
            menuFragment.updateTextViewLastQty(item.getQty());
            menuFragment.updateTextViewLastItem(item.getDescription());
            menuFragment.updateTextViewLastVariation(item.getNote());
            menuFragment.changeForeColorTextViewLastItem();
        }
    }
    /**
     * Only the tag and quantity change; the description labels stay as they were.
     */
    public void onOrderItemQtyUpdated(OrderItem item ) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        menuFragment.updateTagLastOrderItem(item);
        menuFragment.updateTextViewLastQty(item.getQty());
    }
    /**
     * Refreshes the header with the tariff list description. The temporary list from the tariff
     * dialog wins when it is 0 or more; otherwise the list is derived from the table's mode and
     * value. With no list (-1) or no matching record the header keeps its text.
     */
    public void onProductAdded(Product product, int quantity) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        DefChargeList defChargeList = null;
        BaccoDBAdapter db;
        int idlist;
        if (GlobalSupport.gListinoTempInUso >= 0) {
            idlist = GlobalSupport.gListinoTempInUso;
        } else {
            idlist = GlobalSupport.getChargeListCodeInUse(currentTableChargeListMode, currentTableChargeListValue, getApplicationContext());
        }
        if (idlist > -1) {
            db = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
            db.openForWrite();
            defChargeList = db.querySingleDefChargeList((short)idlist);
            db.close();
        }
        txTableNumber = (TextView) findViewById(R.id.bd_menu_bill_text_table_number);
        if( defChargeList != null )
            txTableNumber.setText(String.format("%s %s - %s %s",getString(R.string.msg_table),currentTableNumber,getString(R.string.msg_chargelist),defChargeList.getDescription()));
    }
    public void onVariationAdded(Variation variation) {
        // The profile's description field picks the text shown: "Comanda" the short one, "DescL1"
        // to "DescL3" the matching description, anything else description 1.
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        // Visualizzo la variazione
        menuFragment.updateTextViewLastVariation(GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("Comanda") ? variation.getShortDescription() : (
                GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("DescL1") ? variation.getDescription1() : (
                GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("DescL2") ? variation.getDescription2() : (
                GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("DescL3") ? variation.getDescription3() : (variation.getDescription1())
                ))));
        menuFragment.changeForeColorTextViewLastVariation();
        // Same header refresh as onProductAdded.
        DefChargeList defChargeList = null;
        BaccoDBAdapter db;
        int idlist;
        if (GlobalSupport.gListinoTempInUso >= 0) {
            idlist = GlobalSupport.gListinoTempInUso;
        } else {
            idlist = GlobalSupport.getChargeListCodeInUse(currentTableChargeListMode, currentTableChargeListValue, getApplicationContext());
        }
        if (idlist > -1) {
            db = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
            db.openForWrite();
            defChargeList = db.querySingleDefChargeList((short)idlist);
            db.close();
        }
        txTableNumber = (TextView) findViewById(R.id.bd_menu_bill_text_table_number);
        if( defChargeList != null )
            txTableNumber.setText(String.format("%s %s - %s %s",getString(R.string.msg_table),currentTableNumber,getString(R.string.msg_chargelist),defChargeList.getDescription()));
    }

    public void onFreeNoteAdded(String variation) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        if( menuFragment != null ) {
            // Visualizzo la variazione sulla bill
            menuFragment.updateTextViewLastVariation(variation);
        }
    }
    /**
     * The new quantity comes back through onFinishChangeQuantityDialog.
     */
    public void onShowDialogChangeQuantityRequest(OrderItem item) {
        FragmentManager manager = getSupportFragmentManager();
        CustomChangeQuantityDialogFragment dialog = new CustomChangeQuantityDialogFragment();
        dialog.setOrderItem(item);
        dialog.show(manager, "change_qty");
    }
    /**
     * Only the free-note request is handled; the menu label changes only when the bill accepts the
     * note.
     */
    public void onFinishEditDialog(int requestCode, String inputText) {
        FragmentManager fm = getSupportFragmentManager();
        if( requestCode == ID_ASK_EDIT_FREE_NOTE ) {
            // Aggiungo le note libere
            MenuListFragment menuFragment = (MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu());
            BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());
            if( billFragment.addFreeNoteToBill(inputText) ) {
                menuFragment.updateTextViewLastVariation(inputText);
            }
        }
    }
    /**
     * A null fiscal document does nothing. When confirmation is required, the choices travel in a
     * bundle to the yes/no dialog and the order is sent from there.
     */
    public void onFiscalDocumentChosenDialog(int requestCode, FiscalDocument fiscalDocument, boolean showPayments,CamereContiHotel camereContiHotel, boolean scontoAttivo, int codiceCausale, double perc, double valore, double totaleDaSegnalare) {
        Bundle result = null;
        if( fiscalDocument != null ) {
            // Controllo se va chiesta preliminare conferma di spedizione
            if( GlobalSupport.gDeviceProfileSettings.isAskForConfirmationBeforeFiscalDocumentPosting() ) {
                result = new Bundle();
                result.putInt("fiscalDocumentCode", fiscalDocument.getCode());
                result.putBoolean("visuaPagamenti", showPayments);
                // Gestione hotel
                result.putBoolean("scontoAttivo", scontoAttivo);
                result.putDouble("perc", perc);
                result.putDouble("valore", valore);
                result.putInt("codiceCausale", codiceCausale);
                try {
                    // object2Bytes gives a byte[], which is Serializable; the Yes handler reads it
                    // back with getByteArray and bytes2Object. A null room round-trips as null.
                    result.putSerializable("cameraContoHotel", MenuBillActivity.object2Bytes(camereContiHotel));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                CustomYesNoCancelAlertDialogFragment dialog = CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_send_fiscal_document), getString(R.string.msg_ask_confirmation_send_fiscal_document) + " " + fiscalDocument.getDescription() + "?", ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT, true, true, false, result);
                dialog.show(getSupportFragmentManager(), "dialog_ask_send_fiscal_document");
            } else {
                // Se richiesta visualizzazione pagamenti e il documento non è di tipo "E", spedisco passando il codice documento nel bundle
                if( showPayments  && !fiscalDocument.getType().equals("E") ) {
                    // Payments are offered for every type except "E": the send sets the sixth
                    // doSendOrder argument, so after it the bill total is requested and the
                    // payment dialog opens. Otherwise the document code goes in the second
                    // argument and the table is unlocked after the send.
                    result = new Bundle();
                    result.putInt("fiscalDocumentCode", fiscalDocument.getCode());
                    doSendOrder(true, 0, false, "", 0.0, true, result, camereContiHotel, scontoAttivo, codiceCausale, perc, valore,false);
                } else {
                    // Altrimenti spedisco direttamente con il codice del documento
                    doSendOrder(true, fiscalDocument.getCode(), false, "", 0.0, false, null,camereContiHotel, scontoAttivo, codiceCausale, perc, valore,false);
                }
            }
        }
    }
    /**
     * Returns response_RIAPRITAVOLO with the table number and the dining room as a string, then
     * closes the screen.
     */
    public void onAnnullaDocumentChosenDialog() {
        // Passo alla vista principale sollecitando il riaggancio del conto
        Bundle bundle = new Bundle();
        Intent result = new Intent();
        bundle.putString("TableNumber", currentTableNumber);
        bundle.putString("Sala", String.valueOf(codeDiningRoom));
        result.putExtras(bundle);
        setResult(response_RIAPRITAVOLO, result);
        finish();
    }

    /**
     * Java serialization into memory; the object must be Serializable, otherwise writeObject
     * throws.
     */
    public static byte[] object2Bytes( Object o ) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        return baos.toByteArray();
    }
    /**
     * Fetches the checked-in room list synchronously with a parameterless POST, so it must run off
     * the main thread. It reads the CAMERA elements inside each CAMERE element and keeps only
     * their NumeroCamera attribute. Any failure is logged and whatever was parsed so far is
     * returned, possibly an empty list.
     */
    public static List<CamereHotel> getCamereHotel() {
        List<CamereHotel> result = new ArrayList<CamereHotel>();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Timeouts in the preferences are seconds; the client takes milliseconds.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), DevicePreferencies.ConnTimeoutPref * 1000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), DevicePreferencies.ReadTimeoutPref * 1000);
            BasicHttpContext localContext = new BasicHttpContext();
            HttpPost httppost = new HttpPost(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin");
            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
            httppost.setEntity(new UrlEncodedFormEntity(urlParameters));
            HttpResponse response = httpclient.execute(httppost, localContext);
            BufferedReader in = new BufferedReader( new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = "";
            StringBuffer lastResponse = new StringBuffer("");
            while ((line = in.readLine()) != null) {
                lastResponse.append(line);
            }
            if( lastResponse.length() > 0 ) {
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource inpSource = new InputSource();
                    inpSource.setCharacterStream(new StringReader(lastResponse.toString()));
                    Document doc = db.parse(inpSource);
                    Element camere = null;
                    Element camera;
                    NodeList nlcamere = doc.getElementsByTagName("CAMERE");
                    for (int i = 0; i < nlcamere.getLength(); i++) {
                        camere = (Element) nlcamere.item(i);
                        for( int j = 0; j < camere.getElementsByTagName("CAMERA").getLength(); j++  ) {
                            camera = (Element) camere.getElementsByTagName("CAMERA").item(j);
                            CamereHotel card = new CamereHotel();
                            card.setCamere(camera.getAttribute("NumeroCamera").toString());
                            result.add(card);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("BaccoDroid", "Caricamento camere: spacchettamento errore: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.d("BaccoDroid", "Caricamento camere: " + GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin errore: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public String getTagFragmentMenu() {
        return tagFragmentMenu;
    }

    public void setTagFragmentMenu(String tagFragmentMenu) {
        this.tagFragmentMenu = tagFragmentMenu;
    }

    public String getTagFragmentBill() {
        return tagFragmentBill;
    }

    public void setTagFragmentBill(String tagFragmentBill) {
        this.tagFragmentBill = tagFragmentBill;
    }

    /**
     * Routes child results by request code: weight and price screens, bill corrections, menu
     * choice and split bill; the tessera screen is matched by its result code instead. super is
     * called last for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Ritrovo il fragment Bill
        FragmentManager fm = getSupportFragmentManager();
        BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());
        if( requestCode == ID_REQUEST_WEIGHT || requestCode == ID_REQUEST_WEIGHT_MOD || requestCode == ID_REQUEST_PRICE_MOD ) {
                if (resultCode == RESULT_OK && data != null  ) {
                    Bundle bundle = data.getExtras();
                    if( bundle != null ) {

                        Product product = (Product) bundle.getParcelable("CurrentProduct");
                        // Missing weight or price reads as 0. The weight change screen passes
                        // quantity 0, the others 1.
                        double weight = bundle.containsKey("weight") ? bundle.getDouble("weight",0d) : 0d;
                        double price = bundle.containsKey("price") ? bundle.getDouble("price",0d) : 0d;
                        int quantity = requestCode == ID_REQUEST_WEIGHT_MOD ? 0 : 1;
                        boolean isInsertRigaProdotto = true;
                        OrderItem lastOrderItem = null;
                        // For a weight or price change of a selected row with weight 0 or more,
                        // the product keeps the row's weight and is treated as already on the
                        // bill, and the row's note code and text are copied into the current
                        // preparation note.
                        if( requestCode == ID_REQUEST_WEIGHT_MOD || requestCode == ID_REQUEST_PRICE_MOD ) {
                            lastOrderItem = billFragment.getCurrentSelectedOrderItem();
                            if( lastOrderItem != null && lastOrderItem.getWeight() >= 0.0 ) {
                                product.setWeight(lastOrderItem.getWeight());
                                // a questo punto devo trattare il prodotto come se fosse già inserito in tabella perchè l'utente potrebbe aver scelto di cambiare o modificare il peso
                                isInsertRigaProdotto = false;
                                currentPreparationNote.setCode(lastOrderItem.getPreparationNoteCode());
                                currentPreparationNote.setDescription1(lastOrderItem.getNote());
                            }
                        }
                        if( requestCode == ID_REQUEST_PRICE_MOD ) {
                            // Compute amount
                            billFragment.changePriceProduct(product, 1, product.hasWeightFlag(),  weight, price,product.getWeightUM(),lastOrderItem);


                        } else {
                            // contoSepId starts at 1; only a new weighted product
                            // (ID_REQUEST_WEIGHT) is marked split-bill enabled and reads the menu
                            // fragment's choice when sottoconti are on.
                            int contoSepId = 1;
                            boolean isSepActive = false;
                            if( requestCode == ID_REQUEST_WEIGHT ) {
                                isSepActive = true;
                                if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                                    MenuListFragment menuFragment = (MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu());
                                    contoSepId = menuFragment.getContoSepID_Selezionato();
                                }
                            }
                            int masterProductCode = 0;
                            int masterNumVoceSelectedProduct = 0;
                            // When the selected row is a menu master, the weighted product is
                            // linked to it through its code and masterNumVoce.
                            if( lastOrderItem != null && lastOrderItem.getArticoloConSubArticoliFlag() ) {
                                masterProductCode = lastOrderItem.getCode();
                                masterNumVoceSelectedProduct = lastOrderItem.getMasterNumVoce();
                            }
                            billFragment.addProductToBill(product, quantity, isInsertRigaProdotto, currentPreparationNote, true, weight, product.getWeightUM(), currentTableChargeListMode, currentTableChargeListValue, lastOrderItem, isSepActive, contoSepId, masterNumVoceSelectedProduct, masterProductCode, false, 0, false, 0);
                        }

                    }
                }
        } else if( requestCode == BillListFragment.ID_REQUEST_CORRECTION || requestCode == BillListFragment.ID_REQUEST_CORRECTION_VAR ) {
            billFragment.onActivityResult(requestCode, resultCode, data);
        } else if( requestCode == BillListFragment.ID_REQUEST_SubArtChiusi ) {
            // Rebuilds a composed menu item: the master row is added first, then each
            // sub-item from the bundle, and every one carries the same MasterNumVoce so they stay
            // grouped. A null data or extras does nothing.
            int currentOrderQuantitaSceltaMenu;
            int currentOrderItemsSize = 0;
            int currentOrderCodProd = 0;
            if( data != null ) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // CurrentOrderItemsSize rows are then read from CurrentOrderItems1 upward.
                    currentOrderCodProd = bundle.getInt("CurrentOrderCodArt");
                    currentOrderQuantitaSceltaMenu = bundle.getInt("CurrentOrderQuantitaSceltaMenu");
                    currentOrderItemsSize = bundle.getInt("CurrentOrderItemsSize");
                    int contoSepId = bundle.getInt("ContoSepID");
                    Product p = billFragment.getSingleProduct(currentOrderCodProd, false, "");
                    // Decremento di uno il contatore MasterNumVoce perché il prodotto sarà reinserito ex novo nel conto
                    billFragment._MasterNumVoce--;
                    // Inserisco nel bill il nuovo prodotto
                    billFragment.addProductToBill(p, currentOrderQuantitaSceltaMenu, false, currentPreparationNote, p.hasWeightFlag(), -1, p.getWeightUM(), currentTableChargeListMode, currentTableChargeListValue, null, true, contoSepId, billFragment._MasterNumVoce, 0, false, 0, false, 0);

                    // Scorro i sottoprodotti ed effettuo il loop di inserimento
                    MenuSubArticoli subp = null;
                    Product pp = null;
                    String key;
                    Variation subv = null;
                    PreparationNote pNote;
                    if (currentOrderItemsSize > 0) {
                        for (int i = 1; i <= currentOrderItemsSize; i++) {
                            key = String.format("CurrentOrderItems%d", i);
                            subp = (MenuSubArticoli) bundle.getParcelable(key);
                            pp = billFragment.getSingleProduct(subp.getCodSubArt(), false, "");
                            // Sub-items not found locally or with a chosen quantity of zero or less
                            // are not added, and their variations are skipped too.
                            if( pp != null && subp.getQuantitaSceltaArt() > 0 ) {
                                // Codice commento
                                pNote = new PreparationNote();
                                pNote.setCode(subp.getCodComm());
                                pNote.setDescription1(subp.getDescCommento());
                                // Se non c'è direttamente impostato il commento tento di riprenderlo da quello impostato per il master dell'articolo in questione
                                if (pNote.getCode() == 0 && currentPreparationNote.getCode() != 0) {
                                    pNote.setCode(currentPreparationNote.getCode());
                                    pNote.setDescription1(currentPreparationNote.getDescription1());
                                }
                                // Senza gruppo di scelta il sottoprodotto prende la quantità scelta per il menu
                                if (subp.getCodiceGruppoScelta() == 0) {
                                    // Sub-items with choice group 0 take the menu's chosen
                                    // quantity instead of their own.
                                    subp.setQuantitaSceltaArt(currentOrderQuantitaSceltaMenu);
                                }
                                // La voce viene legata al master tramite il suo MasterNumVoce e il codice del prodotto master
                                billFragment.addProductToBill(pp, subp.getQuantitaSceltaArt(), false, pNote, pp.hasWeightFlag(), subp.getPesoSubArt(), pp.getWeightUM(), currentTableChargeListMode, currentTableChargeListValue, null, true, contoSepId, billFragment._MasterNumVoce, currentOrderCodProd, false, 0, false, subp.getPosition());
                                // Verifico l'eventuale impostazione di varianti sul subitem
                                if (subp.getVariations() != null) {
                                    // Effettuo il loop chiamando il risolutore di variazioni per ogni item che formerà l'ordine
                                    for (Variation vv : subp.getVariations()) {
                                        // Each variation found locally goes through
                                        // onVariationSelected, so its stock check applies as for a
                                        // tap.
                                        subv = billFragment.getSingleVariation(vv.getCode(), false, "");
                                        if (subv != null) {
                                            onVariationSelected(subv);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else  if( requestCode == ID_REQUEST_CONTOSEPARATO ) {
                // The split-bill screen ends this one: a new shipment id is drawn and its result
                // code and data are passed straight to the caller.
                UUID_spedizione = UUID.randomUUID();
                setResult(resultCode,data);
                finish();
        } else if( resultCode == ActivityTessereConto.response_RITORNODATESSERA && data != null ) {
                // Matched by result code, whatever the request code; an empty string keeps the
                // current tessera.
                String tessera = data.getStringExtra("myTessera");
                if (!"".equals(tessera))
                    this.tesseraConto = tessera;
        }
        super.onActivityResult(requestCode, resultCode, data);


    }



    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Example: a row with quantity 3 and change -1 is checked with quantity 2 and amount -1, and
     * only a passing check applies the change. A null row is ignored.
     */
    public void onFinishChangeQuantityDialog(OrderItem item, int quantityChange) {
        // Verifico i coperti sul conto prima di applicare la nuova quantità
        if( item != null ) {
            if( CheckMultiCopertiConto(null,item.getQty()+quantityChange, false, item, quantityChange)) {
                onOrderItemChangeQty(item, quantityChange );
            }
        }
    }

	/**
	 * Handles the Yes answer of each yes/no dialog by its eventReason. The fiscal-document case
	 * rebuilds the choices from the bundle written in onFiscalDocumentChosenDialog.
	 */
	@Override
	public void OnYesNoCancelAlertDialog_YesClick(int eventReason, Bundle data)
	{
		switch (eventReason){
			case ID_ASK_CONFIRMATION_LEAVE_TABLE:
				doUnlockTable();
				break;
			case ID_ASK_TURN_ON_WIFI:
				// Only turns Wi-Fi on; the interrupted send or unlock is not repeated.
				WirelessUtils.setWiFiOn(getApplicationContext());
				break;
			case ID_ASK_CONFIRMATION_PRINT_ORDER:

				doSendOrder(true, 0, false, "", 0d, false, null, null, false, 0, 0d, 0d, false);
				break;
			case ID_ASK_CONFIRMATION_SEND_FISCAL_DOCUMENT:

				if (data != null){
					int aFiscalDocumentCode = data.getInt("fiscalDocumentCode");
					boolean visuaPagamenti = data.getBoolean("visuaPagamenti");
					boolean scontoAttivo = data.getBoolean("scontoAttivo");
					double perc = data.getDouble("perc");
					double valore = data.getDouble("valore");
					int codiceCausale = data.getInt("codiceCausale");

					CamereContiHotel cameraContoHotel = null;
					try {
						cameraContoHotel = (CamereContiHotel) bytes2Object(data.getByteArray("cameraContoHotel"));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					// recupero il documento fiscale di tipo E

					BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
					baccoDBAdapter.openForWrite();
					// The type E document is looked up to exclude it from payments. Payments are
					// offered only when requested, the chosen code is not E's (or no E exists) and
					// payment modality is above 0; that send asks for the bill total afterwards.
					// Otherwise the code goes in the second argument.
					FiscalDocument fiscalDocumentE = baccoDBAdapter.querySingleFiscalDocument("E");
					baccoDBAdapter.close();

					// se viene attivato il pagamento
					// e il documento fiscale scelto non è quello di tipo E
					// e ci sono configurati i pagamenti da gestire

					if (visuaPagamenti && (fiscalDocumentE == null || aFiscalDocumentCode != fiscalDocumentE.getCode()) && GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0){

						doSendOrder(true, 0, false, "", 0d, true, data, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore, false);
					}
					else {

						doSendOrder(true, aFiscalDocumentCode, false, "", 0d, false, null, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore, false);
					}
				}
				break;
			case ID_ASK_CONFIRMATION_REMOVE_ORDER_ITEM:

				// rimuovo la voce passata nei dati del dialog

				if (data != null){
					doOrderItemRemove((OrderItem) data.getParcelable("order_item"));
				}
				break;

		}
	}


	/**
	 * Reverse of object2Bytes; the classes in the stream must be loadable here.
	 */
	public static Object bytes2Object( byte[] bytes)throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ObjectInputStream is = new ObjectInputStream(in);
		return is.readObject();
	}

	@Override
	public void OnYesNoCancelAlertDialog_NoClick(int eventReason)
	{
		switch (eventReason){
			case ID_ASK_CONFIRMATION_PRINT_ORDER:
				// Differs from the Yes branch only in the first argument.
				doSendOrder(false, 0, false, "", 0d, false,null, null, false,0, 0d, 0d, false);
				break;
		}
	}
	
	/**
	 * Sets the title for the reason and shows the shared dialog; reasons without a case keep the
	 * previous title.
	 */
	public void showWaitProgressDialog(int waitReason){

		if (waitProgressDialog != null){
			
			switch (waitReason){
				case SENDORDER:
					waitProgressDialog.setTitle(getString(R.string.msg_sending_order));
					break;
				case UNLOCK_TABLE:
					waitProgressDialog.setTitle(getString(R.string.msg_unlocking_table));
					break;
				case GETPRODUCTGIACENZA_TABLE:
					waitProgressDialog.setTitle(getString(R.string.msg_AggGiacenze_table));
					break;
				case GETMAXNUMVOCE_TABLE:
					waitProgressDialog.setTitle(getString(R.string.msg_get_max_num_voce));
					break;
				case ID_REQUEST_CAMERE:
					waitProgressDialog.setTitle(getString(R.string.msg_CamereHotel));
					break;
				case ID_OPENTABLE:
					waitProgressDialog.setTitle(getString(R.string.msg_RicaricaTavolo));
					break;
			}

			waitProgressDialog.show();
		}
	}
	
	/**
	 * GETMAXNUMVOCE_TABLE ends the max-num-voce lookup that comes before a send.
	 */
	public void hideWaitProgressDialog(int waitReason, boolean success, String message, int currentMaxNumVoceOnRicalcolaDaSolaLista, boolean printTheOrder, boolean fromRicostruisciTableAsyncTask, Bundle data, CamereContiHotel cameraContoHotel, boolean scontoAttivo, int codiceCausale, double perc, double valore, boolean sendTheOrderByEmail){
		// Values arrive by position. From the max-num-voce task, printTheOrder holds the third
		// doSendOrder argument, fromRicostruisciTableAsyncTask the sixth and sendTheOrderByEmail
		// the thirteenth; the send task hands the same values back for SENDORDER. Bundle, room and
		// discount values travel unchanged.
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}
		
		switch (waitReason){
			case UNLOCK_TABLE:

				// qualunque sia il risultato parto per la DiningRoomActivity

				// se ho il riferimento di unlockTableAsyncTask

				if (unlockTableAsyncTask != null){
					unlockTableAsyncTask = null;
				}

				// mi preparo per l'invocazione della DiningRoom
				
				finish();
				
				Intent intent = new Intent(getBaseContext(), DiningRoomActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
				// adesso, se si è verificato un errore lo notifico all'utente
				
				if (!success){
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
				
				// indico che ho terminato l'operazione di sblocco tavolo
				
				busyWhileUnlockingTable = false;
				
				break;
			case SENDORDER:

				// se ho il riferimento di sendOrderAsyncTask

				if (sendOrderAsyncTask != null){
					// A failed send shows the message in an alert and the screen stays. After a
					// success: the sixth argument without the thirteenth asks for the bill total;
					// else the third reloads the table for the split bill; else, when no unlock is
					// running, the thirteenth opens the fiscal dialog with a new shipment id and
					// its absence unlocks the table.
					sendOrderAsyncTask = null;
				}
				
				// indico che ho terminato l'operazione di invio dettaglio/ordine
				
				busyWhileSendingOrder = false;
				
				// adesso, se è tutto OK
				
				if (success){
					
					if (fromRicostruisciTableAsyncTask && !sendTheOrderByEmail){
						
						// considerascontoprec is the negation of the discount flag, and contoSepID
						// 0 asks for the whole bill.
						getTotaleContoAsyncTask = new GetTotaleContoAsyncTask(MenuBillActivity.this, DevicePreferencies.ServerIP,
								DevicePreferencies.JsonPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref,
								currentTableNumber, 0, currentRoomLinkId, !scontoAttivo, data, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore);
						getTotaleContoAsyncTask.execute();
					}
					else {
						if (printTheOrder){
							
							// ricarico il tavolo

							openTableAsyncTask = new OpenTableAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
									DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, currentTableNumber, currentRoomLinkId,
									DevicePreferencies.IsLogEnabled, logger, true, false);
							// Locks the table again and fetches its order; OpenTableAsyncTask then
							// passes it to hideWaitProgressDialogContiSeparati, which starts the
							// split-bill screen.
							openTableAsyncTask.execute();
						}
						else {

							// se non sono occupato nella UnlockTableAsyncTask

							if (!busyWhileUnlockingTable){

								if (!sendTheOrderByEmail){

									// indico che sto eseguendo la UnlockTableAsyncTask

									busyWhileUnlockingTable = true;

									// creo ed invoco la relativa AsyncTask

									unlockTableAsyncTask = new UnlockTableAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
											DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, currentTableNumber, DevicePreferencies.IsLogEnabled, logger);
									unlockTableAsyncTask.execute();
								}
								else {

									// faccio comparire il dialog con la richiesta del documento fiscale

									UUID_spedizione = UUID.randomUUID();

									// The room is null here, so the dialog starts without one.
									CustomChooseFiscalDocumentDialogFragment f_ = new CustomChooseFiscalDocumentDialogFragment(getBaseContext().getString(R.string.msg_choose_fiscal_document_title),
											fiscalDocumentList, null, false, 0, 0d, 0d, 0, currentRoomLinkId);
									f_.show(getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
								}
							}
						}
					}
				}
				else {
					CustomOKAlertDialogFragment.newInstance("BaccoDroid", message).show(getSupportFragmentManager(), "dialog");
				}
				
				break;
			// The busy flag is cleared first, then a successful reply builds the Order. The print
			// flag, fiscal code and payment string come from the finished task while its reference
			// is set; without it printing defaults to allowed, code 0 and no payments.
			case GETMAXNUMVOCE_TABLE:
				
				// indico che ho terminato l'operazione di invio senza lavoro pendente
				
				busyWhileGettingMaxNumVoce = false;
				
				// controllo il risultato della chiamata, in particolare il numero delle voci
				
				if (success){
					boolean printTheOrder_fromAsync = true;
					int fiscalDocumentCode = 0;
					String siglaPagamenti = "";

					if (getMaxNumVoceTableAsyncTask != null){
						printTheOrder_fromAsync = getMaxNumVoceTableAsyncTask.isPrintTheOrder();
						fiscalDocumentCode = getMaxNumVoceTableAsyncTask.getFiscalDocumentCode();

						if (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0){
							siglaPagamenti = getMaxNumVoceTableAsyncTask.getSiglaPagamentiCode();
						}

						getMaxNumVoceTableAsyncTask = null;
					}

					{

						// fai partire la sendOrderAsyncTask

						// controllo se sono impegnato nella sendOrderAsyncTask.execute();

						if (!busyWhileSendingOrder) {
							busyWhileSendingOrder = true;

							// gMaxNumVoceOnLockTable is the count saved at the last lock. Example:
							// saved 12 and now 15, so every row except preparation notes, new ones
							// included, is marked printed and only rows changed from the snapshot
							// go out; 12 or anything lower marks nothing. Changed rows are then
							// found against the snapshot, which the printed marks do not affect,
							// and unprinted non-note rows form the order body.
							if (GlobalSupport.gMaxNumVoceOnLockTable != currentMaxNumVoceOnRicalcolaDaSolaLista) {

								if (GlobalSupport.gMaxNumVoceOnLockTable < currentMaxNumVoceOnRicalcolaDaSolaLista) {

									// segna come dettaglio già stampato tutti i record correnti

									BillListFragment.setCurrentOrderItems(markOrderItemAsAllPrinted(BillListFragment.getCurrentOrderItems()));
								}
							}

							// recupero l'elenco dei possibili dettagli con modifiche/cancellazioni/aggiunte
							// o atre modifiche al dettaglio gestite dal device

							List<OrderItem> arrayOfItems_ = getChangeItems(BillListFragment.getCurrentOrderItems(), BillListFragment.getCurrentOrderItems_iniziale());

							// adesso recupero gli items da ordinare nel classico modo eliminando i vettori di appunti/già stampati

							List<OrderItem> arrayOfItems = removePrintedItems(removePreparationNoteItems(BillListFragment.getCurrentOrderItems()));

							// creo l'order

							Order order = new Order(currentTableNumber, currentWaiterCode, "", arrayOfItems);

							// recupero il tavolo corrente

							BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
							baccoDBAdapter.openForWrite();
							// The table must exist locally when tessere conti are enabled, since
							// its skip flag is read.
							Table table = baccoDBAdapter.querySingleTable(currentTableNumber);

							baccoDBAdapter.close();

							if (currentRoomLinkId != 0) {
								if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
									order.setRoomLinkID(currentRoomLinkId);
								}
							}

							// se consentito ed attivo l'inserimento della tessera conto

							if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && (!table.isSkipTessereContoInput())) {
								// Unsent rows with an empty tessera take the screen's tessera;
								// with a single tessera per table the order header gets it too.
								AddTesseraContoItems(arrayOfItems, tesseraConto);
							}

							// se ho un'unica tessera per tutte le opzioni di voci da stampare/cancellare/modificare allineo questa

							if (!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo()) {
								order.setNumTesseraConto(tesseraConto);
							}

							// gestisco le voci di modifiche ad una voci già stampata/registrata sul server

							if (arrayOfItems_.size() > 0) {
								// Rows changed since the snapshot are appended after the new rows.
								order.addOrderItems(arrayOfItems_);
							}

							// adesso controllo se stampare o no l'ordine

							boolean trasmetti_ordine_tmp = printTheOrder_fromAsync;

							// Printing needs both the send request and the profile's print
							// setting; the order still carries its items when printing is off.
							if (trasmetti_ordine_tmp) {
								trasmetti_ordine_tmp = GlobalSupport.gDeviceProfileSettings.isEnablePrintingTheOrder();
							}

							// aggiungo l'orario di ordinazione

							Date dateTime = Calendar.getInstance().getTime();

							// aggiungo il paramentro di configurazione della stampa delle comande

							order.setPrintersMappingID(GlobalSupport.gDeviceProfileSettings.getPrintingConfigurationNumber());
							order.setPrintTheOrder(trasmetti_ordine_tmp);
							order.setDateTime(dateTime);
							order.setPostingDevice(Device.GetDeviceInfo(getApplicationContext()));

							// imposto il tipo di documento fiscale

							order.setFiscalDocumentCode(fiscalDocumentCode);

							// imposto il dettaglio dei pagamenti

							if ((!siglaPagamenti.isEmpty())) {
								// siglaPagamenti holds payments separated by | with fields
								// separated by ; as code, unit value, quantity, then optional
								// Base64 POS reference, POS type id and Base64 POS ticket.
								// Example: "CA;10.5;2" gives code CA, value 10.5, quantity 2,
								// empty reference, type 0 and empty ticket. An empty string leaves
								// the order without payments.
								List<PaymentType> typePayments = new ArrayList<PaymentType>();
								String[] siglaPagamentiArr = siglaPagamenti.split("\\|");

								for (String aSiglaPagamento : siglaPagamentiArr) {

									String[] dettaglio = aSiglaPagamento.split(";");

									PaymentType paymentType = new PaymentType();

									paymentType.setPaymentCode(dettaglio[0]);
									paymentType.setPaymentUnitValue(Double.valueOf(dettaglio[1]));
									paymentType.setPaymentQuantity(Integer.valueOf(dettaglio[2]));

									if (dettaglio.length > 3) {
										paymentType.setPayment_POS_TransactionReference(new String(Base64.decode(dettaglio[3].getBytes(), Base64.DEFAULT)));
									} else {
										paymentType.setPayment_POS_TransactionReference("");
									}

									if (dettaglio.length > 4) {
										paymentType.setPayment_POS_TypeID(Integer.valueOf(dettaglio[4]));
									} else {
										paymentType.setPayment_POS_TypeID(0);
									}

									if (dettaglio.length > 5) {
										paymentType.setPayment_POS_Ticket(new String(Base64.decode(dettaglio[5].getBytes(), Base64.DEFAULT)));
									} else {
										paymentType.setPayment_POS_Ticket("");
									}

									typePayments.add(paymentType);
								}

								order.setTypePayment(typePayments);
							}

							// se ho una richiesta ad una determinata camera hotel registro nell'ordine i dati della camera

							if (cameraContoHotel != null) {
								// A chosen room makes the order chargeable with the forced holder,
								// room and arrangement. Without one, a room-linked table is
								// chargeable only when the hotel preview option is on.
								order.setHotelChargeable(true);

								order.setForcedRoomHolderDesc(cameraContoHotel.getDescrIntestatario());
								order.setForcedRoomHolderID(cameraContoHotel.getIDIntestatario());
								order.setForcedRoomNumber(cameraContoHotel.getNumeroCamera());
								order.setHotelArrangement(cameraContoHotel.getTrattamento());
							}
							else {
								if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()){
									if (currentRoomLinkId > 0){
										order.setHotelChargeable(true);
									}
								}
							}

							// setDocumentExtensionFlage carries the discount flag; cause code,
							// percentage and value follow it.
							order.setDocumentExtensionFlage(scontoAttivo);
							order.setDiscountCode(codiceCausale);
							order.setDiscountPerc(perc);
							order.setDiscountVal(valore);

							order.setIntestazioneConto(currentIntestazioneConto);
							// The service type is resolved at send time from the rows, table and
							// dining room.
							order.setCodiceTipoServizio(getCodTipoServizioLastItemLista());

							// The send task receives the same flags it will hand back to the
							// SENDORDER step.
							sendOrderAsyncTask = new SendOrderAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
									DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, order, DevicePreferencies.IsLogEnabled, logger, printTheOrder, fromRicostruisciTableAsyncTask, data, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore, sendTheOrderByEmail);
							sendOrderAsyncTask.execute();
						}
					}
				}
				else {
					CustomOKAlertDialogFragment.newInstance("BaccoDroid", message).show(getSupportFragmentManager(), "dialog");
				}
				
				break;
		}
	}


	private int getLastPositionItemMenu(int codLockToGetPosition, int suggestedPosition) {

		if (codLockToGetPosition == 0) {
			return suggestedPosition;
		}

		int currentPos = 0;
		int posRet = suggestedPosition;
		boolean firstSearched = false;

		List<OrderItem> arrayOfItems = BillListFragment.getCurrentOrderItems();

		for (OrderItem orderItem : arrayOfItems) {

			if ((orderItem.getCode()) == 0) { // salto le righe senza codice
				continue;
			}

			if (currentPos < suggestedPosition) {
				currentPos++;
				continue;
			}

			// prova il lockID

			if ((orderItem.getLockID() == codLockToGetPosition) || (orderItem.getMasterNumVoce() == codLockToGetPosition)) {
				firstSearched = true;
				currentPos++;
				posRet++;
			} else if (firstSearched == true) {
				return posRet;
			}
		}

		return posRet;
	}

	
	/**
	 * A failure shows the message and leaves the database untouched; a success writes the server
	 * list with the flag given when the refresh started.
	 */
	public void hideWaitProgressDialogGiacenze(int waitReason, boolean success, String message, boolean aggiornaPrezzoAlCambio, List<GetProductListGiacenzeRequest> products){
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}

		if (!success){
			CustomOKAlertDialogFragment.newInstance("BaccoDroid", message).show(getSupportFragmentManager(), "dialog");
			return;
		}
		
		// aggiornare giacenze per i prodotti richiesti
		
		BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
		baccoDBAdapter.openForWrite();
		baccoDBAdapter.aggiornaGiacenze(products, aggiornaPrezzoAlCambio);
		baccoDBAdapter.close();
	}
	
	/**
	 * Opens the room picker with an empty bundle and total 0; the choice comes back in
	 * onCameraContoTypeChosenDialog.
	 */
	public void hideWaitProgressDialogCaricamentoCamereHotel(List<CamereHotel> elencoCamere){
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}

		// visualizza la lista delle camere hotel

		Bundle bundle = new Bundle();
		CustomChooseCameraContoTypesFragment customChooseCameraConto = new CustomChooseCameraContoTypesFragment(getBaseContext().getString(R.string.msg_choose_fiscal_cameraconto_title),
				elencoCamere, bundle, 0d);
		customChooseCameraConto.show(getSupportFragmentManager(), "CustomChooseCameraContoTypesFragment");
	}

	/**
	 * The returned order replaces the bill list. Its items are passed as extras
	 * CurrentOrderItems1..N together with their count, and the result comes back with request code
	 * ID_REQUEST_CONTOSEPARATO.
	 */
	public void hideWaitProgressDialogContiSeparati(int eventReason, boolean b, String e1, Order order){
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}
		
		// A null order means the reload failed, and e1 carries its error.
		if (order == null){
			CustomOKAlertDialogFragment.newInstance("BaccoDroid", e1).show(getSupportFragmentManager(), "dialog");
			return;
		}

		// The server's order replaces the static bill list before the items are numbered, so the
		// split-bill screen starts from the server's rows.
		BillListFragment.setCurrentOrderItems(order.getOrderItems());
		BillListFragment f = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
		List<OrderItem> arrayOfItems = BillListFragment.getCurrentOrderItems();

		// preparo l'intent per la gestione dei conti separati
		
		Intent intent_ = getIntent();
		Bundle extra = intent_.getExtras();
		
		Intent intent = new Intent(getBaseContext(), ActivityContiSeparati.class);
		intent.putExtra("table_number", currentTableNumber);
		intent.putExtra("room_linkId", currentRoomLinkId);
		intent.putExtra("codeDiningRoom", codeDiningRoom);
		intent.putExtra("CurrentOrderItemsSize", arrayOfItems.size());
		intent.putExtra("UUID_spedizione", UUID_spedizione);
		intent.putExtra("waiter_code", currentWaiterCode);
		
		// le voci sono numerate partendo da 1
		
		int currentIndex = 1;
		
		for (OrderItem anOrderItem : arrayOfItems) {
			intent.putExtra( String.format("CurrentOrderItems%d", currentIndex), anOrderItem);
			
			currentIndex += 1;
		}
		
		startActivityForResult(intent, ID_REQUEST_CONTOSEPARATO);
	}

	/**
	 * True when getChangeItems finds a changed row or the bill has an unsent product row (type 2,
	 * lockID 0); the split-bill action then sends before opening its screen.
	 */
	private boolean getPresenzaModifiche() {
		boolean res = false;

		// verifico presenza di modifiche rispetto alla situazione iniziale

		List<OrderItemMod> arrayOfItems_iniziale = BillListFragment.getCurrentOrderItems_iniziale();
		List<OrderItem> arrayOfItems = BillListFragment.getCurrentOrderItems();

		res = getChangeItems(arrayOfItems, arrayOfItems_iniziale).size() > 0;

		// se non ha rilevato modifiche interne o aggiunte
		// verifico se presenti voci di tipo 2 senza lockID

		if (!res)
			for (OrderItem orderItem : arrayOfItems) {
				if ((orderItem.getLockID() == 0) && (orderItem.getType() == 2)) {
					res = true;
					break;
				}
			}

		return res;
	}

	/**
	 * Answer of the payment dialog, which opens only after a successful send. Without confirmation
	 * the table is locked again and the bill reloaded. With confirmation the order is sent again
	 * with the document code from the bundle, the payment string and the total, and the table is
	 * then unlocked and the screen closes.
	 */
	@Override
	public void onPaymentTypeChosenDialog(int eventReason, String siglaPagamenti, Bundle data, Double totaleConto,
										  boolean confermaPagamento, CamereContiHotel cameraContoHotel, boolean scontoAttivo,
										  int codiceCausale, double perc, double valore) {

		if (!confermaPagamento) {

			// assegno il riferimento del task

			openTableAsyncTask = new OpenTableAsyncTask(this, DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
					DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, currentTableNumber, currentRoomLinkId,
					DevicePreferencies.IsLogEnabled, logger, false, true);
			openTableAsyncTask.execute();
		} else {

			int fiscalDocumentCode = data.getInt("fiscalDocumentCode");

			UUID_spedizione = UUID.randomUUID();

			// consento la chiusura del dialog dei pagamenti

			canDismissCustomChoosePaymentTypesFragment = true;

			doSendOrder(true, fiscalDocumentCode, false, siglaPagamenti, totaleConto, false, null, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore, false);
		}
	}

	/**
	 * Positional hand-over from GetTotaleContoAsyncTask: the parameters named
	 * IsIntestazioneManuale, modalitaAddebitoHotel, importoAcconto and totaleAddebitoListino
	 * receive the discount flag, cause code, percentage and value, and go to the payment dialog in
	 * that same order.
	 */
	public void hideWaitProgressDialogTotaleConto(Double TotaleConto, Bundle voceContoBundle, CamereContiHotel camera, boolean IsIntestazioneManuale, int modalitaAddebitoHotel, double importoAcconto, double totaleAddebitoListino) {
		if(waitProgressDialog!=null) waitProgressDialog.dismiss();
		new CustomChoosePaymentTypesFragment(
				getBaseContext().getString(R.string.msg_choose_fiscal_payment_title), paymentiList, voceContoBundle, TotaleConto, camera, IsIntestazioneManuale, modalitaAddebitoHotel, importoAcconto, totaleAddebitoListino).show(getSupportFragmentManager(),"CustomChoosePaymentTypesFragment");

	}

	/**
	 * Reloads the bill from the server's order. Items are written as order_item0 onward with
	 * nr_order_items, as onCreate reads them, and nr_mandatory_items is the item count. A new
	 * shipment id is drawn before the refresh. A null order only closes the wait dialog.
	 */
	public void hideWaitProgressDialogFromOpenTableAfterTotaleConto(Order order) {
		if(waitProgressDialog!=null) waitProgressDialog.dismiss();
		if (order == null) return;
		BillListFragment mBillListFragment = (BillListFragment)getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
		BillListFragment.setCurrentOrderItems(order.getOrderItems());
		//refreshVociConto
		Bundle vociContoBundle = new Bundle();
		vociContoBundle.putString("table_number", order.getTableNumber());
		vociContoBundle.putInt("waiter_code", order.getWaiterCode());
		vociContoBundle.putInt("nr_mandatory_items", order.getOrderItems().size());
		int nr_order_items = 0;
		if(order != null && order.getOrderItems().size() > 0) {
			int height = order.getOrderItems().size();
			for (int position = 0; position < height; position++) {
				OrderItem oi = order.getOrderItems().get(position);
				vociContoBundle.putParcelable(String.format("order_item%d", nr_order_items), oi);
				nr_order_items++;
			}
			vociContoBundle.putInt("nr_order_items", nr_order_items);
		}
		MenuBillActivity.UUID_spedizione = UUID.randomUUID();
		mBillListFragment.refreshVociConto(vociContoBundle);

	}

	/**
	 * Service type for the order, or 0 when the profile disables it. Search: the newest unsent
	 * product row with a type; then among sent rows the highest lockID that has one; then table,
	 * dining room and profile default. Rows with quantity 0 are ignored. Example: sent rows lockID
	 * 3 (type 5) and 7 (type 0) with nothing unsent give 5. The adapter opens with demo mode off
	 * regardless of the setting.
	 */
	public int getCodTipoServizioLastItemLista() {
		if(GlobalSupport.gDeviceProfileSettings.isAbilitatoTipoServizio()) {
			int result = 0;
			BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), false);
			mBaccoDBAdapter.openForWrite();
			for (int position = BillListFragment.getCurrentOrderItems().size() - 1; position >= 0; position--) {
				OrderItem oi = BillListFragment.getCurrentOrderItems().get(position);
				if (oi.getType() == 2 && oi.getLockID() == 0 && oi.getQty() != 0) {
					int codTipoServizio = mBaccoDBAdapter.queryGetTipoServizioProduct(this, oi.getCode());
					if (codTipoServizio != 0) {
						result = codTipoServizio;
						break;
					}

				}
			}
			if (result == 0) {
				int LockID = 0;
				for (int position = 0; position <= BillListFragment.getCurrentOrderItems().size() - 1; position++) {
					OrderItem oi = BillListFragment.getCurrentOrderItems().get(position);
					if (oi.getType() == 2 && oi.getLockID() != 0 && oi.getQty() != 0) {
						if (LockID < oi.getLockID()) {
							int codTipoServizio = mBaccoDBAdapter.queryGetTipoServizioProduct(this, oi.getCode());
							if (codTipoServizio != 0) {
								LockID = oi.getLockID();
								result = codTipoServizio;
							}
						}
					}
				}

			}
			if (result == 0){
				result = mBaccoDBAdapter.queryGetTipoServizioTavolo(this, currentTableNumber);
				if (result == 0) {
					result = mBaccoDBAdapter.queryGetTipoServizioDiningRoom(this, codeDiningRoom);
				}
				if (result == 0) {
					result = GlobalSupport.gDeviceProfileSettings.getCodiceTipoServizioDefault();
				}
			}
			mBaccoDBAdapter.close();

			return result;
		} else return 0;
	}

	/**
	 * The temporary tariff list is global, so later header refreshes use it until it changes;
	 * codes of 0 or more also update the header here.
	 */
	@Override
	public void onTariffeChosenDialog(DefChargeList tariffa) {
		GlobalSupport.gListinoTempInUso = tariffa.getCode();
		if (GlobalSupport.gListinoTempInUso>-1) {
			BaccoDBAdapter DBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
			DBAdapter.openForWrite();
			DefChargeList mDefChargeList= DBAdapter.querySingleDefChargeList((short)GlobalSupport.gListinoTempInUso);
			DBAdapter.close();
			txTableNumber = (TextView) findViewById(R.id.bd_menu_bill_text_table_number);
			txTableNumber.setText(String.format("%s %s - %s %s",getString(R.string.msg_table),currentTableNumber, getString(R.string.msg_chargelist),mDefChargeList.getDescription()));
		}

	}

	@Override
	public void OnYesNoCancelAlertDialog_CancelClick(int which) {
	}

	@Override
	public void onAnnullaTariffeChosenDialog() {
	}

	/**
	 * Empty, so the back key does nothing; leaving goes through the exit action.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Answer of the room picker. With a new manual holder, the profile's default room document is
	 * used when set, passed on without payments; otherwise the fiscal dialog opens with the room.
	 * Without a manual holder the table is locked again and the bill reloaded.
	 */
	@Override
	public void onCameraContoTypeChosenDialog(int codeCameraContoType, CamereContiHotel camera,Bundle voceContoBundle, Boolean NuovaIntestazioneManuale, double totaleAddebitoListino) {
		if(NuovaIntestazioneManuale){
			if (GlobalSupport.gDeviceProfileSettings.getCodiceDocumentoInCameraDefault() != 0) {
				FiscalDocument fd = new FiscalDocument();
				// If the default code is not in the list, the default-constructed document is
				// passed on as is.
				for (int i = 0; i < fiscalDocumentList.size(); i++) {
					if (fiscalDocumentList.get(i).getCode() == GlobalSupport.gDeviceProfileSettings.getCodiceDocumentoInCameraDefault()) {
						fd.setCode(fiscalDocumentList.get(i).getCode());
						fd.setDescription(fiscalDocumentList.get(i).getDescription());
						fd.setType(fiscalDocumentList.get(i).getType());
						break;
					}
				}
				onFiscalDocumentChosenDialog(0, fd, false, camera, false, 0, 0, 0, totaleAddebitoListino);
			} else {
				new CustomChooseFiscalDocumentDialogFragment(
						getBaseContext().getString(R.string.msg_choose_fiscal_document_title),
						fiscalDocumentList,
						camera,
						false,
						0,
						0.0,
						0.0,
						0,
						currentRoomLinkId).show(getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
			}
		} else {
			openTableAsyncTask = new OpenTableAsyncTask(this, DevicePreferencies.ServerIP,DevicePreferencies.JsonPort,DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref,currentTableNumber,currentRoomLinkId,DevicePreferencies.IsLogEnabled,logger, false, true);
			openTableAsyncTask.execute();
		}
	}


	/**
	 * Keeps a TabHost and a ViewPager on the same index: tabs get empty content views and the
	 * pager shows the fragments, each created from the class and arguments given to addTab.
	 */
	static public class TabsAdapter extends FragmentPagerAdapter
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<>();

		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Gives each tab an empty zero-size view, since the real content lives in the pager.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		/**
		 * Appends in call order, so tab index and page position coincide.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet;
			// the bundle from addTab becomes the fragment's arguments.
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		/**
		 * Tab taps move the pager, and onPageSelected moves the tab for swipes, so both stay on
		 * one index.
		 */
		@Override
		public void onTabChanged(String tabId) {
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// When TabHost changes the current tab it also puts focus on it
			// when not in touch mode; block descendant focus meanwhile so the
			// focus is not pulled out of the ViewPager.
			int index_menufragment;
			int index_orderfragment;
			// Page indexes shift by one when the PocketBar tab is first.
			if(GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
				index_menufragment = 1;
				index_orderfragment = 3;
			} else {
				index_menufragment = 0;
				index_orderfragment = 2;
			}
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			if(position==index_menufragment) { // show the selected bill item in the menu page
				MenuListFragment mMenuListFragment = (MenuListFragment) ((FragmentActivity) mContext).getSupportFragmentManager()
						.findFragmentByTag(((MenuBillActivity) mContext).getTagFragmentMenu());
				if (mMenuListFragment != null) {
					BillListFragment mBillList = (BillListFragment) ((FragmentActivity) mContext).getSupportFragmentManager()
							.findFragmentByTag(((MenuBillActivity) mContext).getTagFragmentBill());
					if (mBillList != null) {
						// The selected bill row is copied into the menu page labels; with
						// sottoconti on, its split-bill id becomes the menu's selection.
						OrderItem mOrderItem = mBillList.getCurrentSelectedOrderItem();
						if (mOrderItem != null) {
							mMenuListFragment.updateTagLastOrderItem(mOrderItem);
							mMenuListFragment.updateTextViewLastItem(mOrderItem.getDescription());
							mMenuListFragment.updateTextViewLastVariation("");
							mMenuListFragment.updateTextViewLastQty(mOrderItem.getQty());
							if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
								mMenuListFragment.updateSottoContoSel(mOrderItem.getContoSepID());
								mMenuListFragment.CaricaSottoConti(false);
							}
						}
					}
				}
			} else {
				if (position == index_orderfragment) { // refresh ordine
					OrderListFragment.refreshOrdine();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Downloads the stock list with a request that has no fields set, parses it with Gson into a
	 * list, and reports to hideWaitProgressDialogGiacenze.
	 */
	public static class GetGiacenzaAggiornataAsyncTask extends AsyncTask<Void, Void, Void> {

		boolean mGetGiacenzaAggiornataOK = false;
		String mErrorMessage = "";
		MenuBillActivity activity;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mTableNumber;
		boolean mCancellaTabella;
		List<GetProductListGiacenzeRequest> productInTheTable;

		GetGiacenzaAggiornataAsyncTask(MenuBillActivity activity,
									   String ServerIP,
									   int jsonPort,
									   int connTimeoutPref,
									   int readTimeoutPref,
									   String tableNumber,
									   boolean CancellaTabella) {
			this.activity = activity;
			mServerIP = ServerIP;
			mJsonPort = jsonPort;
			mConnTimeoutPref = connTimeoutPref;
			mReadTimeoutPref = readTimeoutPref;
			mTableNumber = tableNumber;
			mCancellaTabella = CancellaTabella;
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpPostManager postManager = new HttpPostManager(mServerIP,
					mJsonPort,
					mConnTimeoutPref,
					mReadTimeoutPref,
					activity);
			GetProductListGiacenzeRequest getProductListGiacenzeParams = new GetProductListGiacenzeRequest();
			RestResponse response = postManager.postGetProductListGiacenze(getProductListGiacenzeParams);

			mErrorMessage = "";
			mGetGiacenzaAggiornataOK = false;
			Gson gson;
			// Only ok yields a list; every ko_ result leaves it null and sets a message, and
			// ko_executing_request pings the server to choose between two messages.
			switch (response.getResult()) {

				case ok:
					mGetGiacenzaAggiornataOK = true;
					gson = new Gson();
					Type listType = new TypeToken<Collection<GetProductListGiacenzeRequest>>() {}.getType();

					productInTheTable = gson.fromJson(response.getBody().toString(), listType);
					break;
				case ko_connectiontimeout:
					mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + response.getErrorMessage();
					break;
				case ko_receivetimeout:
					mErrorMessage = "ko_receivetimeout " + response.getErrorMessage();
					break;
				case ko_executing_request:
					if (PingUtils.ping(mServerIP)) {
						mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + response.getErrorMessage();
					} else {
						mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + response.getErrorMessage();
					}
					break;
				case ko_reading_response:
					mErrorMessage = "ko_reading_response " + response.getErrorMessage();
					break;
				case ko_response:
					mErrorMessage = "ko_response " + response.getErrorMessage();
					break;
				case ko_unsupported_encoding:
					mErrorMessage = "ko_unsupported_encoding " + response.getErrorMessage();
					break;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... vals) { }

		@Override
		protected void onPostExecute(Void result) { //Update the views
			if (activity == null) {
				Log.w("BaccoDroid", "GetGiacenzaAggiornataAsyncTask onPostExecute() skipped -- no activity");
			} else {
				activity.hideWaitProgressDialogGiacenze(GETPRODUCTGIACENZA_TABLE,
						mGetGiacenzaAggiornataOK,
						mErrorMessage,
						mCancellaTabella,
						productInTheTable);
			}
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "GetGiacenzaAggiornataAsyncTask onPreExecute() skipped -- no activity");
			} else {
				activity.showWaitProgressDialog(GETPRODUCTGIACENZA_TABLE);
			}
		}

	}

	/**
	 * Action mode opened by the options button. Its menu holds exit, split bill, the hotel room
	 * action when the hotel options allow, then the load and save text items for parked orders.
	 */
	private final class BillActionModeCallback implements ActionMode.Callback {

		boolean ShowSendOrderIcon;
		boolean ShowFiscalDocumentIcon;
		boolean ShowContiSeparati;

		BillActionModeCallback(boolean showSendOrderIcon, boolean showFiscalDocumentIcon, boolean showContiSeparati) {
			ShowFiscalDocumentIcon = showFiscalDocumentIcon;
			ShowSendOrderIcon = showSendOrderIcon;
			ShowContiSeparati = showContiSeparati;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			int cntOrdine;
			int cntConto;
			MenuItem oItem = menu.add(0,EXIT_ID,0,"");
			oItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			View oCustomCloseView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar,null);
			ImageView oImageView = (ImageView) oCustomCloseView.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
			oImageView.setImageResource(R.drawable.ic_exit);
			oItem.setActionView(oCustomCloseView);
			// cntOrdine and cntConto are the order values of the load and save items; each
			// optional icon before them shifts both by one.
			if(!DevicePreferencies.DemoMode && ShowContiSeparati && !GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
				MenuItem fDItem = menu.add(0, CHOOSE_CONTO_SEPARATO_ID, 1, "");
				fDItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				View fDItemCustomCloseView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
				ImageView fDItemImageView = (ImageView) fDItemCustomCloseView.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
				fDItemImageView.setImageResource(R.drawable.ic_conto_separato);
				fDItem.setActionView(fDItemCustomCloseView);
				cntOrdine=2;
				cntConto=3;
			} else {
				cntOrdine=1;
				cntConto=2;
			}
			// The room action needs charge-to-room on and either the hotel server or the preview
			// server with a negative room link.
			if(!DevicePreferencies.DemoMode && GlobalSupport.gDeviceProfileSettings.getAbilitaAddebitoInCamera() &&
					(GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServer() || (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima() && currentRoomLinkId < 0)) &&
							!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					MenuItem fDItem = menu.add(0, CHOOSE_ADDCAMERAHOTEL, cntOrdine, "");
					fDItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					View fDItemCustomCloseView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
					ImageView fDItemImageView = (ImageView) fDItemCustomCloseView.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
					fDItemImageView.setImageResource(R.drawable.letto_bianco);
					fDItem.setActionView(fDItemCustomCloseView);
					cntOrdine++;
					cntConto++;
			}
			MenuItem oItem2 = menu.add(0, CHOOSE_LOADCOMANDE, cntOrdine, R.string.lbl_caricaordine);
			oItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem oItem3 = menu.add(0, CHOOSE_SAVECOMANDE, cntConto, R.string.lbl_parcheggiaordine);
			oItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			// Called here so the action views get their click listeners at creation.
			onPrepareActionMode(mode,menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// action views do not trigger the item click by themselves, so forward their clicks
			MenuItem exitMenuItem = menu.findItem(EXIT_ID);
			if (exitMenuItem != null) {
				exitMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActionItemClicked(mode, exitMenuItem);
					}
				});
			}

			MenuItem chooseContoSeparato = menu.findItem(CHOOSE_CONTO_SEPARATO_ID);
			if (chooseContoSeparato != null) {
				chooseContoSeparato.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActionItemClicked(mode, chooseContoSeparato);
					}
				});
			}

			MenuItem chooseAddCameraHotel = menu.findItem(CHOOSE_ADDCAMERAHOTEL);
			if (chooseAddCameraHotel != null) {
				chooseAddCameraHotel.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActionItemClicked(mode, chooseAddCameraHotel);
					}
				});
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case EXIT_ID:
					// Exit bill
					if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationLeaveTheTableWithoutPosting())
						CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_leave_table),
								getString(R.string.msg_ask_confirmation_leave_table),
								ID_ASK_CONFIRMATION_LEAVE_TABLE, true, true, false, null).
								show(getSupportFragmentManager(), "dialog_ask_leave_table");
					else
						doUnlockTable();
					break;
				case SENDORDER_ID:
					// Send order list
					if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationForPrintingTheOrder())
						CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_print_order),
								getString(R.string.msg_ask_confirmation_print_order),
								ID_ASK_CONFIRMATION_PRINT_ORDER, true, true, true, null).
								show(getSupportFragmentManager(), "dialog_ask_print_order");
					else
						doSendOrder(true, 0, false, "", (double) 0, false, null, null, false, 0, 0, 0, false);
					break;
				case CHOOSE_FISCAL_DOCUMENT_ID:
					// Pay order list or send order for pay
						double totaleConto = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto();
						if (totaleConto < 0) {
							// total amount of order can't be negative
							Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo,
									Toast.LENGTH_SHORT).show();
						}
						else {
							int waiterCode = getIntent().getExtras().getInt("waiter_code");
							BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
							baccoDBAdapter.openForWrite();
							Waiter waiter = baccoDBAdapter.querySingleWaiters(waiterCode);
							List<PercScontiServizi> listaPercScontiServizi =
									baccoDBAdapter.queryAllPercScontiServizi(getBaseContext());

							baccoDBAdapter.close();

							if (waiter.isDenyDiscount()
									|| GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() == 0
									|| listaPercScontiServizi == null
									|| listaPercScontiServizi.size() <= 0)
								new CustomChooseFiscalDocumentDialogFragment(getBaseContext().getString(R.string.msg_choose_fiscal_document_title),
										fiscalDocumentList, null, false, 0, 0, 0, 0, currentRoomLinkId).show(
										getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
							else
								doSendOrder(true, 0, false, "", (double) 0, false, null, null, false, 0, 0, 0, true);
						}
						break;
				case CHOOSE_CONTO_SEPARATO_ID:
					// Split bill
					totaleConto = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto();
					if (totaleConto< 0) {
						// total amount of order can't be negative
						Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo,
								Toast.LENGTH_SHORT).show();
					}
					else {
						// A bill with pending changes or unsent rows is sent first with the third
						// argument true; the send step then reloads the table and opens the
						// split-bill screen from the server's rows. Otherwise the screen opens
						// with the local rows, numbered from CurrentOrderItems1.
						List<OrderItem> currentOrderItems = BillListFragment.getCurrentOrderItems();
						if(currentOrderItems.size() > 0) {
							if(getPresenzaModifiche())
								doSendOrder(true, 0, true, "", (double) 0, false, null, null, false, 0, 0, 0, false);
							else {
								Intent intentContiSeparati = new Intent(getBaseContext(), ActivityContiSeparati.class);
								intentContiSeparati.putExtra("table_number", currentTableNumber);
								intentContiSeparati.putExtra("room_linkId", currentRoomLinkId);
								intentContiSeparati.putExtra("codeDiningRoom", codeDiningRoom);
								intentContiSeparati.putExtra("CurrentOrderItemsSize", currentOrderItems.size());
								intentContiSeparati.putExtra("UUID_spedizione", UUID_spedizione);
								intentContiSeparati.putExtra("waiter_code", currentWaiterCode);
								int currentOrderItemIndex = 0;
								for (OrderItem currentOrderItemsStartedFromParent : currentOrderItems) {
									intentContiSeparati.putExtra(String.format("CurrentOrderItems%d", ++currentOrderItemIndex),
											currentOrderItemsStartedFromParent);
								}
								startActivityForResult(intentContiSeparati, ID_REQUEST_CONTOSEPARATO);
							}
						}
						else {
							Toast.makeText(getApplicationContext(),
									R.string.msg_NessunArticoloConto,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case CHOOSE_ADDCAMERAHOTEL:
					// choose room for hotel module
					if(!DevicePreferencies.DemoMode) {
						totaleConto = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto();
						if (totaleConto < 0) {
							// total amount of order can't be negative
							Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo,
									Toast.LENGTH_SHORT).show();
						} else {
							getCamereHotelAsyncTask =
									new GetCamereHotelAsyncTask(MenuBillActivity.this,
											DevicePreferencies.ServerIP,
											DevicePreferencies.JsonPort,
											DevicePreferencies.ConnTimeoutPref,
											DevicePreferencies.ReadTimeoutPref);

							getCamereHotelAsyncTask.execute();
						}
					}
					break;
				case CHOOSE_SAVECOMANDE:
					// save current order list in a buffer
					AlertDialog.Builder builder = new AlertDialog.Builder(MenuBillActivity.this);
					builder.setTitle(MenuBillActivity.this.getString(R.string.msg_Informazioni));
					builder.setMessage(MenuBillActivity.this.getString(R.string.msg_vuoisalvareordine));
					builder.setIcon(R.drawable.icon);
					// set button listeners
					builder.setPositiveButton(MenuBillActivity.this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BillListFragment billListFragment = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill()));
							List<OrderMemorizzato> orderMemorizzato = new ArrayList<>();

							// Each parked main row gets matching negative ids for lockID and
							// parent id: -1, -2, and so on. Its modifiers get lockID -1000 and the
							// parent id of their main row. Example: two items, the second with one
							// modifier, are stored as (-1,-1), (-2,-2), (-1000,-2). The loader in
							// CHOOSE_LOADCOMANDE relies on this pairing to rebuild the hierarchy.
							int code = 0;
							for (OrderItem currentOrderItemsStartedFromParent : BillListFragment.getCurrentOrderItems()) {
								// Only unsent product rows (type 2, lockID 0) are parked, each
								// followed by its modifiers.
								if (currentOrderItemsStartedFromParent.getType() == 2
										&& currentOrderItemsStartedFromParent.getLockID() == 0) {
									code--;
									OrderMemorizzato rigaOrdineMemorizzato = new OrderMemorizzato();
									rigaOrdineMemorizzato.setLockID(code);
									rigaOrdineMemorizzato.setLockID_Padre(code);
									rigaOrdineMemorizzato.setCode(currentOrderItemsStartedFromParent.getCode());
									rigaOrdineMemorizzato.setNumTesseraConto(currentOrderItemsStartedFromParent.getNumTesseraConto());
									rigaOrdineMemorizzato.setArticoloConSubArticoliFlag(currentOrderItemsStartedFromParent.getArticoloConSubArticoliFlag());
									rigaOrdineMemorizzato.setArticoloConSubArticoliChiusiFlag(currentOrderItemsStartedFromParent.getArticoloConSubArticoliChiusiFlag());
									rigaOrdineMemorizzato.setContoSepID(currentOrderItemsStartedFromParent.getContoSepID());
									rigaOrdineMemorizzato.setQty(currentOrderItemsStartedFromParent.getQty());
									rigaOrdineMemorizzato.setContoSepID_Save(currentOrderItemsStartedFromParent.getContoSepID_Save());
									rigaOrdineMemorizzato.setDescription(currentOrderItemsStartedFromParent.getDescription());
									rigaOrdineMemorizzato.setDispatchingPreparationNoteTimeFromEpoch(currentOrderItemsStartedFromParent.getDispatchingPreparationNoteTimeFromEpoch());
									rigaOrdineMemorizzato.sethasWeightFlag(currentOrderItemsStartedFromParent.gethasWeightFlag());
									rigaOrdineMemorizzato.setItemCheckedForVoid(currentOrderItemsStartedFromParent.isItemCheckedForVoid());
									rigaOrdineMemorizzato.setMasterNumVoce(currentOrderItemsStartedFromParent.getMasterNumVoce());
									rigaOrdineMemorizzato.setNote(currentOrderItemsStartedFromParent.getNote());
									rigaOrdineMemorizzato.setNoteCheckedForVoid(currentOrderItemsStartedFromParent.isNoteCheckedForVoid());
									rigaOrdineMemorizzato.setOrderItemTimeFromEpoch(currentOrderItemsStartedFromParent.getOrderItemTimeFromEpoch());
									rigaOrdineMemorizzato.setPreparationNoteCode(currentOrderItemsStartedFromParent.getPreparationNoteCode());
									rigaOrdineMemorizzato.setPrice(currentOrderItemsStartedFromParent.getPrice());
									rigaOrdineMemorizzato.setPriceInOrigine(currentOrderItemsStartedFromParent.getPriceInOrigine());
									rigaOrdineMemorizzato.setWeight(currentOrderItemsStartedFromParent.getWeight());
									orderMemorizzato.add(rigaOrdineMemorizzato);
									if (currentOrderItemsStartedFromParent.getModifiers() != null) {
										for (OrderItem currentOrderItemsLinkedFromParent : currentOrderItemsStartedFromParent.getModifiers()) {
											rigaOrdineMemorizzato = new OrderMemorizzato();
											rigaOrdineMemorizzato.setLockID(-1000);
											rigaOrdineMemorizzato.setLockID_Padre(code);
											rigaOrdineMemorizzato.setCode(currentOrderItemsLinkedFromParent.getCode());
											rigaOrdineMemorizzato.setNumTesseraConto(currentOrderItemsLinkedFromParent.getNumTesseraConto());
											rigaOrdineMemorizzato.setArticoloConSubArticoliFlag(currentOrderItemsLinkedFromParent.getArticoloConSubArticoliFlag());
											rigaOrdineMemorizzato.setArticoloConSubArticoliChiusiFlag(currentOrderItemsLinkedFromParent.getArticoloConSubArticoliChiusiFlag());
											rigaOrdineMemorizzato.setContoSepID(currentOrderItemsLinkedFromParent.getContoSepID());
											rigaOrdineMemorizzato.setQty(currentOrderItemsLinkedFromParent.getQty());
											rigaOrdineMemorizzato.setContoSepID_Save(currentOrderItemsLinkedFromParent.getContoSepID_Save());
											rigaOrdineMemorizzato.setDescription(currentOrderItemsLinkedFromParent.getDescription());
											rigaOrdineMemorizzato.setDispatchingPreparationNoteTimeFromEpoch(currentOrderItemsLinkedFromParent.getDispatchingPreparationNoteTimeFromEpoch());
											rigaOrdineMemorizzato.sethasWeightFlag(currentOrderItemsLinkedFromParent.gethasWeightFlag());
											rigaOrdineMemorizzato.setItemCheckedForVoid(currentOrderItemsLinkedFromParent.isItemCheckedForVoid());
											rigaOrdineMemorizzato.setMasterNumVoce(currentOrderItemsLinkedFromParent.getMasterNumVoce());
											rigaOrdineMemorizzato.setNote(currentOrderItemsLinkedFromParent.getNote());
											rigaOrdineMemorizzato.setNoteCheckedForVoid(currentOrderItemsLinkedFromParent.isNoteCheckedForVoid());
											rigaOrdineMemorizzato.setOrderItemTimeFromEpoch(currentOrderItemsLinkedFromParent.getOrderItemTimeFromEpoch());
											rigaOrdineMemorizzato.setPreparationNoteCode(currentOrderItemsLinkedFromParent.getPreparationNoteCode());
											rigaOrdineMemorizzato.setPrice(currentOrderItemsLinkedFromParent.getPrice());
											rigaOrdineMemorizzato.setPriceInOrigine(currentOrderItemsLinkedFromParent.getPriceInOrigine());
											rigaOrdineMemorizzato.setWeight(currentOrderItemsLinkedFromParent.getWeight());
											orderMemorizzato.add(rigaOrdineMemorizzato);
										}
									}
								}
							}

							final BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(MenuBillActivity.this, false);
							baccoDBAdapter.openForWrite();
							// delete all already parked orders
							baccoDBAdapter.clearOrderMemorizzato();
							// and save new ones
							baccoDBAdapter.insertMemorizzaOrdina(orderMemorizzato);
							baccoDBAdapter.close();

							Toast.makeText(MenuBillActivity.this,
									R.string.msg_ordineparcheggiato,
									Toast.LENGTH_SHORT).show();
						}
					});
					builder.setNegativeButton(MenuBillActivity.this.getString(android.R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
					// show alert message
					AlertDialog alert = builder.create();
					alert.show();
					break;
				case CHOOSE_LOADCOMANDE:
					// load current order list from a buffer
					builder = new AlertDialog.Builder(MenuBillActivity.this);
					builder.setTitle(MenuBillActivity.this.getString(R.string.msg_Informazioni));
					builder.setMessage(MenuBillActivity.this.getString(R.string.msg_vuoicaricareordine));
					builder.setIcon(R.drawable.icon);
					// set button listeners
					builder.setPositiveButton(MenuBillActivity.this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BillListFragment billListFragment = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill()));

							// retrieve saved order list
							BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(MenuBillActivity.this, false);
							baccoDBAdapter.openForRead();
							List<OrderMemorizzato> listaRigheOrdineMemorizzato = baccoDBAdapter.queryAllMemorizzaOrdina(MenuBillActivity.this);
							int lockID_padre_new = 0;
							// Rows are replayed in the order the query returns them and added to
							// the bill, which is not emptied first; the lockID of the last main
							// row decides which modifier rows attach as variations.
							for (OrderMemorizzato rigaOrdineMemorizzato : listaRigheOrdineMemorizzato) {
								OrderItem orderItem = new OrderItem();
								orderItem.setLockID(rigaOrdineMemorizzato.getLockID());
								orderItem.setCode(rigaOrdineMemorizzato.getCode());
								orderItem.setNumTesseraConto(rigaOrdineMemorizzato.getNumTesseraConto());
								orderItem.setArticoloConSubArticoliFlag(rigaOrdineMemorizzato.getArticoloConSubArticoliFlag());
								orderItem.setArticoloConSubArticoliChiusiFlag(rigaOrdineMemorizzato.getArticoloConSubArticoliChiusiFlag());
								orderItem.setContoSepID(rigaOrdineMemorizzato.getContoSepID());
								orderItem.setQty(rigaOrdineMemorizzato.getQty());
								orderItem.setContoSepID_Save(rigaOrdineMemorizzato.getContoSepID_Save());
								orderItem.setDescription(rigaOrdineMemorizzato.getDescription());
								orderItem.setDispatchingPreparationNoteTimeFromEpoch(rigaOrdineMemorizzato.getDispatchingPreparationNoteTimeFromEpoch());
								orderItem.sethasWeightFlag(rigaOrdineMemorizzato.gethasWeightFlag());
								orderItem.setItemCheckedForVoid(rigaOrdineMemorizzato.isItemCheckedForVoid());
								orderItem.setMasterNumVoce(rigaOrdineMemorizzato.getMasterNumVoce());
								orderItem.setNote(rigaOrdineMemorizzato.getNote());
								orderItem.setNoteCheckedForVoid(rigaOrdineMemorizzato.isNoteCheckedForVoid());
								orderItem.setOrderItemTimeFromEpoch(rigaOrdineMemorizzato.getOrderItemTimeFromEpoch());
								orderItem.setPreparationNoteCode(rigaOrdineMemorizzato.getPreparationNoteCode());
								orderItem.setPrice(rigaOrdineMemorizzato.getPrice());
								orderItem.setPriceInOrigine(rigaOrdineMemorizzato.getPriceInOrigine());
								// A main row is one whose lockID equals its parent id and whose
								// masterNumVoce is 0. That is the pair written for main items in
								// CHOOSE_SAVECOMANDE.
								if (rigaOrdineMemorizzato.getLockID() == rigaOrdineMemorizzato.getLockID_Padre() && rigaOrdineMemorizzato.getMasterNumVoce() == 0) {
									lockID_padre_new = rigaOrdineMemorizzato.getLockID();
									Product product = baccoDBAdapter.querySingleProduct(rigaOrdineMemorizzato.getCode(), false, "");
									PreparationNote preparationNote = baccoDBAdapter.querySinglePreparationNote(rigaOrdineMemorizzato.getPreparationNoteCode());
									billListFragment.addProductToBill(
											product,
											rigaOrdineMemorizzato.getQty(),
											false,
											preparationNote,
											rigaOrdineMemorizzato.gethasWeightFlag(),
											rigaOrdineMemorizzato.getWeight(),
											"",
											currentTableChargeListMode,
											currentTableChargeListValue, orderItem, true, rigaOrdineMemorizzato.getContoSepID(),
											rigaOrdineMemorizzato.getMasterNumVoce(), 0, false, 0, true, 0);
								} else if (rigaOrdineMemorizzato.getLockID_Padre() == lockID_padre_new && rigaOrdineMemorizzato.getMasterNumVoce() == 0) {
									// Modifier rows become variations added with their stored
									// price.
									Variation variation = baccoDBAdapter.querySingleVariation(rigaOrdineMemorizzato.getCode(), false, "");
									PreparationNote preparationNote = baccoDBAdapter.querySinglePreparationNote(rigaOrdineMemorizzato.getPreparationNoteCode());
									billListFragment.addVariationToBill(
											variation,
											currentTableChargeListMode,
											currentTableChargeListValue, true, rigaOrdineMemorizzato.getPrice());
								} else if (rigaOrdineMemorizzato.getArticoloConSubArticoliFlag()
										|| rigaOrdineMemorizzato.getArticoloConSubArticoliFlag()
										|| rigaOrdineMemorizzato.getMasterNumVoce() != 0) {
									// Menu rows and rows inside a menu are added as products with
									// their stored masterNumVoce; singleCode is the row's own code
									// only for rows that are not menus.
									Product product = baccoDBAdapter.querySingleProduct(rigaOrdineMemorizzato.getCode(), false, "");
									PreparationNote preparationNote = baccoDBAdapter.querySinglePreparationNote(rigaOrdineMemorizzato.getPreparationNoteCode());
									int singleCode = 0;
									if (!rigaOrdineMemorizzato.getArticoloConSubArticoliFlag() && !rigaOrdineMemorizzato.getArticoloConSubArticoliFlag())
										singleCode = rigaOrdineMemorizzato.getCode();
									billListFragment.addProductToBill(
											product,
											rigaOrdineMemorizzato.getQty(),
											false,
											preparationNote,
											product.hasWeightFlag(),
											rigaOrdineMemorizzato.getWeight(),
											product.getWeightUM(),
											currentTableChargeListMode,
											currentTableChargeListValue, orderItem, true, rigaOrdineMemorizzato.getContoSepID(),
											rigaOrdineMemorizzato.getMasterNumVoce(), singleCode, false, 0, true, 0);
								}
							}

							baccoDBAdapter.close();
							Toast.makeText(MenuBillActivity.this,
									R.string.msg_ordineparcheggiatocaricato,
									Toast.LENGTH_SHORT).show();
						}
					});
					builder.setNegativeButton(MenuBillActivity.this.getString(android.R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
					// show alert message
					alert = builder.create();
					alert.show();
					break;
			}
			// Every click ends the action mode, even when a dialog has just opened.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}

	/**
	 * Fetches checked-in rooms by GET from the hotel server URL in the profile and parses them
	 * like getCamereHotel. Connection errors set a message that replaces the room list with an
	 * alert; parse errors are only logged, so an empty list can reach the room picker.
	 */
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

			DefaultHttpClient hc = new DefaultHttpClient();
			// Timeouts are given in seconds and converted to milliseconds.
			HttpConnectionParams.setConnectionTimeout(hc.getParams(), mConnTimeoutPref * 1000);
			HttpConnectionParams.setSoTimeout(hc.getParams(), mReadTimeoutPref * 1000);
			try {
				
				url = GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin";
                HttpGet hget = new HttpGet(url);
				rp = hc.execute(hget);
				
				reader = new BufferedReader(new InputStreamReader(rp.getEntity().getContent(), "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb = sb.append(line);
                }
                reader.close();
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
				      	      
				      	      for (int j = 0; j<el.getElementsByTagName("CAMERA").getLength(); j++) 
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
            	mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + e.getMessage();
            	 e.printStackTrace();
            } finally {
            	// The connection manager is shut down on every path.
            	hc.getConnectionManager().shutdown();
            }
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "getCamereHotelAsyncTask onPreExecute() skipped -- no activity");
				return;
			} else {
				activity.showWaitProgressDialog(ID_REQUEST_CAMERE);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity == null) {
				Log.w("BaccoDroid", "getCamereHotelAsyncTask onPostExecute() skipped -- no activity");
			} else if (mErrorMessage.length() > 0) {
				if (activity.waitProgressDialog != null)
					activity.waitProgressDialog.dismiss();
				CustomOKAlertDialogFragment.newInstance("BaccoDroid", mErrorMessage).show(activity.getSupportFragmentManager(), "dialog");
			} else {
				activity.hideWaitProgressDialogCaricamentoCamereHotel(lstCamere);
			}
		}
	}

    /**
     * Sends the unlock request and maps the reply to a message. Whatever the result,
     * hideWaitProgressDialog closes the screen; the flag only decides whether the message toast
     * appears.
     */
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
		        	// A successful call carries a numeric body: 1 is success, 2 to 5 map to
		        	// server-side messages, anything else to the unexpected-response message.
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
				activity.showWaitProgressDialog(UNLOCK_TABLE);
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
				activity.hideWaitProgressDialog(UNLOCK_TABLE, mLockTableOK, mErrorMessage, -1, false, false, null, null, false, 0, 0, 0, false);
			}
		}
	}

	/**
	 * First step of a send: asks the server for the table's current max-num-voce and carries every
	 * send parameter unchanged to hideWaitProgressDialog.
	 */
	public static class GetMaxNumVoceTableAsyncTask extends AsyncTask<Void, Void, Void> {

		MenuBillActivity activity = null;
		
        private boolean mPrintTheOrder;
        private int mFiscalDocumentCode;
        private String mSiglaPagamentiCode;
        private Double mTotale = 0D;
        String mTableNumber;

		String mErrorMessage;
		/**
		 * Stays -1 unless the server answers ok with a number.
		 */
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
				activity.showWaitProgressDialog(GETMAXNUMVOCE_TABLE);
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
                // On failure the user chooses: Yes starts a copy of this task with identical
                // parameters, leaving the busy flag set and the wait dialog open; No reports the
                // failure, which clears the flag and shows the message. The activity's task field
                // still points to this first task, whose values match the copy.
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
			            	   activity.hideWaitProgressDialog(GETMAXNUMVOCE_TABLE, task.mGetMaxNumVoceTableOK, task.mErrorMessage, task.maxNumVoce, task.mcontoSeparato, task.mrichiediTotaleConto, task.mopt, task.mcameraContoHotel, task.mScontoAttivo, task.mCodiceCausale, task.mPerc, task.mValore, task.mEmissione);
			               }
			        });
			    	AlertDialog alertDialog = builder.create();
			    	alertDialog.show();
                } else {
                    activity.hideWaitProgressDialog(GETMAXNUMVOCE_TABLE, task.mGetMaxNumVoceTableOK, task.mErrorMessage, task.maxNumVoce, task.mcontoSeparato, task.mrichiediTotaleConto, task.mopt, task.mcameraContoHotel, task.mScontoAttivo, task.mCodiceCausale, task.mPerc, task.mValore, task.mEmissione);
                }
			}
		}

        /**
         * Read by the GETMAXNUMVOCE_TABLE step before it drops the task reference.
         */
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

	/**
	 * Posts the Order and maps the reply. Success stores the returned max-num-voce; every other
	 * result sets a message. Flags, bundle, room and discount values pass through untouched to the
	 * SENDORDER step.
	 */
	public static class SendOrderAsyncTask extends
			AsyncTask<Void, Void, Void> {

		Order mOrder;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mErrorMessage = "";
		boolean mSendOrderOK = false;
		int mMaxNumVoce;
		boolean mLogEnabled;
		Logger mLogger;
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
			activity.showWaitProgressDialog(SENDORDER);
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(Void... params) {

			// The order id is read from the static field when the task runs, so every send between
			// two renewals of UUID_spedizione carries the same id.
			if (mLogEnabled)
				mLogger.debug(String.format("Sending order for table %s in progress...", mOrder.getTableNumber()));

			//Imposto come ID dell'ordine il valore della variabile UUID_spedizione
			mOrder.setOrdineID(UUID_spedizione.toString());

            HttpPostManager httpPostManager = new HttpPostManager(
            		this.mServerIP,
            		this.mJsonPort,
            		this.mConnTimeoutPref,
            		this.mReadTimeoutPref,
            		this.activity);
            RestResponse restResponse = httpPostManager.postOrder(mOrder);

            switch (restResponse.getResult()) {
                case ko_connectiontimeout:
                	mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + restResponse.getErrorMessage();
            		if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
                case ko_receivetimeout:
                	mErrorMessage = "ko_receivetimeout " + restResponse.getErrorMessage();
            		if (mLogEnabled)
                        mLogger.debug(String.format("Sending the order from the table %s failed. Error=%s", mOrder.getTableNumber(), mErrorMessage));
                    break;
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
                    SendOrderResponse sendOrderResponse = gsonSendOrderResponse.fromJson(restResponse.getBody().toString(), SendOrderResponse.class);
                    // Result codes without a case, such as 11, fall to the unexpected-response
                    // message.
                    switch (sendOrderResponse.getResult())
                    {
                        case 1://Completo
                            if (mLogEnabled)
                            	mLogger.debug(String.format("Sending the order from the table %s done. MaxNumVoce=%d", mOrder.getTableNumber(), sendOrderResponse.getMaxNumVoce()));
                        	//memorizzo il MaxNumVoce restituito dal server
                            mSendOrderOK = true;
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

			activity.hideWaitProgressDialog(SENDORDER, mSendOrderOK, mErrorMessage, mMaxNumVoce, mcontoSeparato, mrichiediTotaleConto, mopt, mcameraContoHotel, mScontoAttivo, mCodiceCausale, mPerc, mValore, mEmissione);
		}
	}

	/**
	 * Asks the server for the bill total with the discount data and hands it, with the caller's
	 * bundle and room, on to the payment dialog. On any failure the total stays null.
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
		Double mTotaleConto;
		GetTotaleContoResponse totaleContoResponse;
		boolean mConsideraScontoPrecedente;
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
			// The dialog is dismissed in hideWaitProgressDialogTotaleConto.
			activity.showWaitProgressDialog(GETTOTALECONTO);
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
            totaleContoRequest.setIDAssociazioneCamera(mRoomLinkId);
            totaleContoRequest.setContoSepID(mContoSepID);
            totaleContoRequest.setDevice(dev);
            totaleContoRequest.setDocumentExtensionFlag(mDocumentExtensionFlag);
            totaleContoRequest.setDiscountCode(mDiscountCode);
            totaleContoRequest.setDiscountPerc(mDiscountPerc);
            totaleContoRequest.setDiscountVal(mDiscountVal);

            RestResponse restResponse = httpPostManager.postGetTotaleConto(totaleContoRequest);

            mErrorMessage = "";

            switch (restResponse.getResult()) {
                case ko_connectiontimeout:
                    mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + restResponse.getErrorMessage();
                    break;
                case ko_receivetimeout:
                    mErrorMessage = "ko_receivetimeout " + restResponse.getErrorMessage();
                    break;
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
                    if (this.totaleContoResponse != null)
                    {
                        // A null parsed response also leaves the total null.
                        Double totaleConto = this.totaleContoResponse.getTotaleConto();
                        this.mTotaleConto = totaleConto;
                    }
                    break;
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

			activity.hideWaitProgressDialogTotaleConto(mTotaleConto, mOpt, mcameraContoHotel, mDocumentExtensionFlag, mDiscountCode, mDiscountPerc, mDiscountVal);
		}
	}

	public static class clsReturnEsito {
		public boolean value;
	}

	/*
	 * Locks the table on the server and, if the lock succeeds, loads the order
	 * currently on that table.
	 */
	static class OpenTableAsyncTask extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Locks first, then fetches the order; mLockTableOK is set only when both steps succeed.
		 */
		boolean mLockTableOK = false;
		String mErrorMessage = "";
		MenuBillActivity activity;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mTableNumber;
		int mRoomLinkId;
		boolean mLogEnabled;
		Logger mLogger;
		/**
		 * Stays null unless both steps succeed.
		 */
		Order orderInTheTable;
		boolean mcontoSeparato;
		boolean mFromGetTotaleConto;

		/**
		 * contoSeparato sends the result to the split-bill step and fromGetTotaleConto to the bill
		 * reload; every call in this class sets exactly one of them.
		 */
		OpenTableAsyncTask(final MenuBillActivity activity, String serverIP,
						   int jsonPort, int connTimeoutPref, int readTimeoutPref,
						   String tableNumber, int roomLinkId, boolean logEnabled,
						   Logger logger, boolean contoSeparato,
						   boolean fromGetTotaleConto) {
			this.activity = activity;
			mServerIP = serverIP;
			mJsonPort = jsonPort;
			mConnTimeoutPref = connTimeoutPref;
			mReadTimeoutPref = readTimeoutPref;
			mTableNumber = tableNumber;
			mRoomLinkId = roomLinkId;
			mLogEnabled = logEnabled;
			mLogger = logger;
			mcontoSeparato = contoSeparato;
			mFromGetTotaleConto = fromGetTotaleConto;
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "OpenTableAsyncTask onPreExecute() skipped -- no activity");
				return;
			}
			Gson gson = new Gson();

			activity.showWaitProgressDialog(ID_OPENTABLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mLogEnabled) {
				mLogger.debug(String.format("Locking table %s in progress...",
						mTableNumber));
			}
			HttpPostManager httpPostManager = new HttpPostManager(mServerIP,
					mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);

			LockTableRequest lockTableRequest = new LockTableRequest();

			lockTableRequest.setTableNumber(mTableNumber);
			if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima())
				lockTableRequest.setRoomLinkID(mRoomLinkId);

			Device device = Device.GetDeviceInfo(activity);
			lockTableRequest.setDevice(device);

			RestResponse restResponse = httpPostManager
					.postLockTable(lockTableRequest);
			LockTableResponse lockTableResponse;
			mErrorMessage = "";
			mLockTableOK = false;
			switch (restResponse.getResult()) {
				case ok:
					Gson gson = new Gson();
					lockTableResponse = gson.fromJson(restResponse.getBody()
							.toString(), LockTableResponse.class);
					switch (lockTableResponse.getResult()) {
						case 1:
							if (mLogEnabled) {
								mLogger.debug(String.format("Lock table %s done",
										mTableNumber));
							}
							// On success the globals are refreshed: the covers number, the
							// max-num-voce later compared in the send step, and the server
							// versions when present.
							if (lockTableResponse != null) {

								mNrMandatoryItemsAlreadyOnTable = lockTableResponse
										.getCoversNumber();

								GlobalSupport.gMaxNumVoceOnLockTable = lockTableResponse
										.getMaxNumVoce();
								if (lockTableResponse.getServerVersion() != null) {
									GlobalSupport.gMobileServerVersion = lockTableResponse
											.getServerVersion()
											.getBaccoMobileServerVersion();
									GlobalSupport.gWcfServiceVersion = lockTableResponse
											.getServerVersion()
											.getWcfServiceVersion();
								}
							}

							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Getting order for table %s in progress...",
										mTableNumber));
							}
							// The order is fetched with the same HttpPostManager and device info
							// as the lock.
							GetTableOrderRequest getTableOrderRequest = new GetTableOrderRequest();
							getTableOrderRequest.setTableNumber(mTableNumber);
							if (GlobalSupport.gDeviceProfileSettings
									.getUsaBaccoHotelServerConAnteprima())
								getTableOrderRequest.setRoomLinkID(mRoomLinkId);
							getTableOrderRequest.setDevice(device);
							restResponse = httpPostManager
									.postGetTableOrderDetail(getTableOrderRequest);
							switch (restResponse.getResult()) {
								case ok:
									mLockTableOK = true;
									if (mLogEnabled) {
										mLogger.debug(String.format(
												"Got the order for the table %s",
												mTableNumber));
									}
									orderInTheTable = gson.fromJson(restResponse
											.getBody().toString(), Order.class);
									break;
								case ko_executing_request:
									if (PingUtils.ping(mServerIP)) {
										mErrorMessage = "ko_executing_request "
												+ restResponse.getErrorMessage();
									} else {
										mErrorMessage = "ko_ping "
												+ restResponse.getErrorMessage();
									}
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_connectiontimeout:
									mErrorMessage = "ko_connectiontimeout "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_receivetimeout:
									mErrorMessage = "ko_receivetimeout "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_unsupported_encoding:
									mErrorMessage = "ko_unsupported_encoding "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_reading_response:
									mErrorMessage = "ko_reading_response "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_response:
									mErrorMessage = "ko_response "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
							}

							break;
						case 2:
							mErrorMessage = activity.getString(R.string.msg_table_already_in_use)
									+ " "
									+ lockTableResponse
									.getDescriptionTermUsingTheTable();
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 3:
							mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 4:
							mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 5:
							mErrorMessage = activity.getString(R.string.msg_baccomobileserver_not_creatable);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 6:
							mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						default:
							mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
					}
					break;
				case ko_executing_request:
					if (PingUtils.ping(mServerIP)) {
						mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " "
								+ restResponse.getErrorMessage();
					} else {
						mErrorMessage = activity.getString(R.string.msg_err_connection_not_available)
								+ " "
								+ restResponse.getErrorMessage();
					}
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_connectiontimeout:
					mErrorMessage = activity.getString(R.string.msg_err_connection_timeout)
							+ " " + restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_receivetimeout:
					mErrorMessage = "ko_receivetimeout "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_unsupported_encoding:
					mErrorMessage = "ko_unsupported_encoding "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_reading_response:
					mErrorMessage = "ko_reading_response "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_response:
					mErrorMessage = "ko_response "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity == null) {
				Log.w("BaccoDroid", "OpenTableAsyncTask onPostExecute() skipped -- no activity");
				return;
			}
			if (mcontoSeparato) {
				// hideWaitProgressDialogContiSeparati shows the error message when the order is
				// null.
				activity.hideWaitProgressDialogContiSeparati(FROMCONTOSEPARATO_TABLE, false, mErrorMessage, orderInTheTable);
			} else {
				// A null order here only closes the wait dialog, without a message.
				if (mFromGetTotaleConto) {
					activity.hideWaitProgressDialogFromOpenTableAfterTotaleConto(orderInTheTable);
				}
			}

		}
	}
}
