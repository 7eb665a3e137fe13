package it.syriza.android.baccodroid.activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

/**
 * Screen for one table: tabs for an optional PocketBar, the menu, the bill and the order, plus the
 * action-bar spinner for preparation notes. It receives callbacks from the listed fragments and
 * dialogs.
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
    static int mNrMandatoryItemsAlreadyOnTable;
    TabHost mTabHost;
    ViewPager mViewPager;
    TabsAdapter mTabsAdapter;
    public static final int SENDORDER = 1;
    public static final int UNLOCK_TABLE = 2;
    public static final int GETMAXNUMVOCE_TABLE = 3;
    public static final int GETPRODUCTGIACENZA_TABLE = 4;
    public static final int GETTOTALECONTO=15;
    String currentTableNumber;
    int currentWaiterCode;
    int currentRoomLinkId;
    String currentTableChargeListMode;
    int currentTableChargeListValue;
    int codeDiningRoom;
    private List<FiscalDocument> fiscalDocumentList;
    private List<TipiPagamenti> paymentiList;
    private PreparationNote currentPreparationNote;
    private List<PreparationNote> preparationNoteList;
    private PreparationNotesSpinnerAdapter preparationNotesSpinnerAdapter;
    private TextView txTableNumber;
    private ImageButton btnChangeTariffario;
    private ProgressDialog waitProgressDialog;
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

    static UUID UUID_spedizione;
    public static int response_RIAPRITAVOLO= 14;
    public String tesseraConto="";
    public String tipoApertura = "APRI";
    public String currentIntestazioneConto = "";


    public static final int ID_RITORNODATESSERA = 18;
    /**
     * Static, so these values are shared by all instances and outlive a single activity.
     */
    public static boolean mCompleto = true;
    public static int mTipoRagg = 0;
    private boolean busyWhileGettingMaxNumVoce = false;
    private boolean busyWhileSendingOrder = false;
    private boolean busyWhileUnlockingTable = false;
    private boolean canDismissCustomChoosePaymentTypesFragment = false;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("BaccoDroid", "MenuBillActivity onCreate() start");

        if (DevicePreferencies.IsLogEnabled)
            LogbackSupport.configureLogback();

        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);

        // The field is static, so each MenuBillActivity created replaces the value shared by all
        // instances.
        UUID_spedizione = UUID.randomUUID();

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
        // getInt yields 0 for a missing key and getString yields null; the extras bundle itself
        // must be present or these calls throw.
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

        // With card accounts off, tesseraConto keeps "" and tipoApertura keeps "APRI".
        // tipoApertura is read only when opening with a card is enabled too.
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
        // The same wait dialog is titled for unlocking the table.
        waitProgressDialog.setTitle(getApplicationContext().getString(R.string.msg_unlocking_table));
        waitProgressDialog.setMessage(getApplicationContext().getString(R.string.msg_waitplease));
        waitProgressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until code dismisses it.
        waitProgressDialog.setCancelable(false);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = findViewById(R.id.bd_menu_bill_pager);
        // A limit of 2 keeps all three tab fragments alive. With the PocketBar tab there are four
        // pages, so a page three away from the current one can be destroyed and rebuilt.
        mViewPager.setOffscreenPageLimit(2);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);


        if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
            mTabsAdapter.addTab(mTabHost.newTabSpec("elenco_pocket").setIndicator("PocketBar"), PocketListFragment.class, extras);
        }

        // Guest info is shown only for a linked room id above 0, and missing strings show as empty
        // text.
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

        mTabsAdapter.addTab(mTabHost.newTabSpec("menu_list").setIndicator(getString(R.string.tab_label_menu)), MenuListFragment.class, extras);
        mTabsAdapter.addTab(mTabHost.newTabSpec("bill_grid").setIndicator(getString(R.string.tab_label_conto)), BillListFragment.class, extras);
        // The order tab gets no arguments; the other tabs share the launch extras.
        mTabsAdapter.addTab(mTabHost.newTabSpec("order_grid").setIndicator(getString(R.string.tab_label_order)), OrderListFragment.class, null);

        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab_tag"));
        }

        // Setting the height to 0 also frees the tab strip's space, not just the buttons;
        // setCurrentTab still switches tabs.
        boolean nascondiMenuConto = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("item_checkbox_btnNascondiTabMenuConto", false);
        if (nascondiMenuConto) {
            for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
                mTabHost.getTabWidget().getLayoutParams().height = 0;
            }
        }

        // Se non in Demo Mode, eseguo l'aggiornamento delle giacenze
        if (!DevicePreferencies.DemoMode && GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
            // The stock refresh is skipped in demo mode or when stock handling is off.
            this.doAggiornaGiacenze(true);
        }

        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();

        //carica a parte note preparazione
        preparationNoteList = dbAdapter.queryAllPreparationNotes(false, this);

        Waiter currentWaiter =dbAdapter.querySingleWaiters(currentWaiterCode);

        fiscalDocumentList = new ArrayList<>();
        // With a modality of 0 or less, paymentiList stays null.
        if (GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0) {
            paymentiList = dbAdapter.queryAllTipoPagamenti();
        }
        // A document is offered only if the profile enables it and the waiter is not denied it,
        // added in the order F, R, S, D, E; a missing document row is skipped. An empty list hides
        // the fiscal action in onCreateOptionsMenu.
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

        // Code 0 goes in at position 0 after the database load, so every loaded note sits one
        // position later in the spinner.
        preparationNoteList.add(0, new PreparationNote(0, getString(R.string.msg_senza_attesa)));
        preparationNotesSpinnerAdapter = new PreparationNotesSpinnerAdapter(preparationNoteList, this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(preparationNotesSpinnerAdapter, this);

        // A PocketBar default of 0 is stored as -1, which the tab choice below takes as "open on
        // the PocketBar tab".
        if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
            if (GlobalSupport.gDeviceProfileSettings.getPocketBarDefault() != 0)
                GlobalSupport.gLastPocketBarUtilizzato = GlobalSupport.gDeviceProfileSettings.getPocketBarDefault();
            else
                GlobalSupport.gLastPocketBarUtilizzato = -1;
        }

        // ordini già presenti sul tavolo passati negli extra
        int nr_elements = extras.getInt("nr_order_items");
        // Items already on the table arrive as extras "order_item0" up to "order_item" plus count
        // minus one. A missing count reads as 0 and skips the scan.
        if (nr_elements > 0) {
            // cerca almeno un prodotto che non sia un coperto
            boolean trovato = false;
            // The first adapter was closed after loading, so a new one is opened for the scan.
            dbAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
            dbAdapter.openForWrite();
            for (int i = 0; i < nr_elements; i++) {
                OrderItem order_item = extras.getParcelable(String.format("order_item%d", i));
                // 2 = voce prodotto
                if (order_item != null && order_item.getType() == 2) {
                    Product theProduct = dbAdapter.querySingleProduct(order_item.getCode(), false, "");
                    // Null items and unknown products are skipped, and cover-charge products don't
                    // count, so a table holding only covers opens like an empty one.
                    if (theProduct != null && !theProduct.getCopertoFlag()) {
                        trovato = true;
                    }
                }
            }
            dbAdapter.close();
            // Tab positions shift by one when the PocketBar tab was added first. With it, 0 is
            // PocketBar, 1 menu, 2 bill and 3 order; without it, 0 menu, 1 bill and 2 order. So a
            // table that already holds a non-cover product always opens on the bill tab.
            if (trovato) {
                if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar())
                    mTabHost.setCurrentTab(2);
                else
                    mTabHost.setCurrentTab(1);
            } else
            {
                // With no such product, PocketBar users land on the PocketBar tab only when
                // gLastPocketBarUtilizzato is -1, otherwise on the menu tab. This reads the value
                // set above, so that block must stay before this one.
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
        // Shows the table label, a space and the table number, e.g. the label followed by " 12".
        txTableNumber.setText(String.format("%s" + separatore + "%s", getString(R.string.msg_table), currentTableNumber));

        btnChangeTariffario = findViewById(R.id.bd_fragment_menu_btn_ChangeTariffario);
        btnChangeTariffario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomChooseTariffarioDialogFragment dialog = new CustomChooseTariffarioDialogFragment(getString(R.string.lbl_ElencoTariffe));
                dialog.show(getSupportFragmentManager(), "CustomChooseTariffarioDialogFragment");
            }
        });
        // INVISIBLE keeps the button's space in the layout.
        if (GlobalSupport.gDeviceProfileSettings.AllowChargeListChange == false)
            btnChangeTariffario.setVisibility(View.INVISIBLE);


        // seleziona la nota di preparazione predefinita
        PreparationNote preparationNote = new PreparationNote(GlobalSupport.gDeviceProfileSettings.getPreparationNoteCodeDefault(), "");
        // The probe holds only the default code and an empty text, so indexOf finds it through
        // PreparationNote equality. It must run after the code-0 entry is inserted: a default that
        // was third among the loaded notes (index 2) is selected at index 3.
        int index = preparationNoteList.indexOf(preparationNote);
        getSupportActionBar().setSelectedNavigationItem(index);

        Log.w("BaccoDroid", "MenuBillActivity onCreate() end");
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. The flag decides whether a payment-types dialog still
        // showing is closed on return.
        if (canDismissCustomChoosePaymentTypesFragment) {
            Fragment theFragment = getSupportFragmentManager().findFragmentByTag("CustomChoosePaymentTypesFragment");

            if (theFragment != null) {
                ((CustomChoosePaymentTypesFragment) theFragment).dismiss();
            }
        }

        super.onResume();

        // Logging is set up again on every resume. The logger is taken for MainActivity's class,
        // so entries from here log under that name.
        if (DevicePreferencies.IsLogEnabled)
            LogbackSupport.configureLogback();

        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Send and fiscal actions are never shown in demo mode. The fiscal action also needs at
        // least one allowed document, and card accounts disabled.
        boolean actionSendIsPresent = !DevicePreferencies.DemoMode;
        boolean actionFiscalIsPresent = (!DevicePreferencies.DemoMode && fiscalDocumentList != null && fiscalDocumentList.size() > 0);

        // The order value sets position: exit, send, fiscal, then options last. Options uses
        // itemIndex without an increment since nothing follows it.
        int itemIndex = 0;
        MenuItem exitItem = menu.add(Menu.NONE, EXIT_ID, itemIndex++, "");
        exitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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

}
