/*
 * Drives the menu side of an order-taking screen: a list of groups, a list of the selected group's
 * products and variations, and a list of plus, minus or note variations, with buttons that act on
 * the last order item added. Every load reads from a fresh BaccoDBAdapter and rebuilds the adapter
 * behind the matching ListView. Selections go to the host activity through
 * OnProductOrVariationSelectedListener, which onAttach requires the activity to implement. The
 * fragment also works with MenuBillActivity, which holds the fragment tags, and with
 * BillListFragment, which supplies the selected order item and the sub-bill numbers in use. The
 * fields groupsList, menuList and variationsList are shared by the loaders, the search box and the
 * letter filter, which remove entries from them in place. intTipoLista records which list is
 * active, and onCreateView must run before the public methods because they use the views it looks
 * up.
 */
package it.syriza.android.baccodroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.GroupsBaseAdapter;
import it.syriza.android.baccodroid.adapter.MenuListItemsBaseAdapter;
import it.syriza.android.baccodroid.adapter.VariationsBaseAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteProductsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteVariationsDBAdapter;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MenuListItem;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.ReturnEsito;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.view.AlphabetIndexBar;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment extends Fragment {

    /**
     * Contract the host activity fulfils: the fragment reports what the user picked or wants to
     * change and leaves all order and bill handling to the activity.
     */
    public interface OnProductOrVariationSelectedListener {
        /**
         * Called with a quantity of 1 from every caller in this fragment. flgAsSeparated carries
         * the state of chkboxSep, and blnEsito is created with value true before the call so the
         * receiver can report an outcome through it.
         */
        public void onProductSelected(Product product_selected, int quantity_selected, boolean flgAsSeparated, ReturnEsito blnEsito);

        /**
         * Receives either the highlighted variation from the variation list or a Variation entry
         * that appears in a group's product list.
         */
        public void onVariationSelected(Variation product_selected);

        /**
         * Used by the delete button, and by the remove-one button when the item's quantity is 1 or
         * less.
         */
        public void onOrderItemRemove(OrderItem order_item);

        /**
         * change_qty is always -1 from the remove-one button, which uses this instead of removal
         * while the quantity is above 1.
         */
        public void onOrderItemChangeQty(OrderItem order_item, int change_qty);

        /**
         * Raised by tapping the last-quantity button, so the activity can show its own quantity
         * editor for the tagged item.
         */
        public void onShowDialogChangeQuantityRequest(OrderItem order_item);
    }


    final int END_LOAD_DATA = 1;
    final int ID_ASK_REMOVE_ORDER_ITEM = 2;
    private int ID_REQUEST_WEIGHT_MOD = 8;

    // Costanti per il tipo di lista
    public int intTipoLista = 0;
    /**
     * Values stored in intTipoLista. 0 means no list has been chosen: a group click resets to 0,
     * and the Enter button then only shows a prompt. intTipoProduct means the product list is
     * active. The three variation values record which variation button was pressed last, so
     * setFiltraPerLettera can reload the same kind.
     */
    public int intTipoProduct = 1;
    public int intTipoVariantiPiu = 2;
    public int intTipoVariantiMeno = 3;
    public int intTipoVariantiNote = 4;
    /**
     * Set to true only in the product branch of setFiltraPerLettera. AggiornaGiacenzeUI checks it
     * to apply the letter filter again after a stock refresh. Group clicks and variation buttons
     * set it back to false.
     */
    public boolean boolTipoLettera = false;
    /**
     * Letter last picked on the alphabet bar, kept so AggiornaGiacenzeUI can filter by it again.
     */
    public String strLetteraSel = "";

    /**
     * Code of the group whose products are shown. It is saved in the instance state and passed to
     * loadListProductsData on refresh.
     */
    public int currentGroupCode;
    /**
     * List positions of the current group, product and variation. -1 means nothing is selected.
     * They are written only through the set...SelectionPosition helpers, and only when the
     * matching adapter exists.
     */
    private int currentGroupListPosition;
    private int currentMenuItemListPosition;
    private int currentVariationListPosition;
    /**
     * Product-list entry picked last. It may be a Product or a Variation, because
     * loadListProductsData mixes both kinds into menuList. The Enter button sends this entry.
     */
    private MenuListItem currentMenuItem;
    /**
     * Entry tapped last in the variation list. The Enter button sends it when a variation list is
     * active, and it is cleared each time a variation button is pressed.
     */
    private Variation currentVariation;
    /**
     * Variation kind shown last. The favourites checkbox and the non-numeric search use it to
     * reload the same list. It stays null until a variation button or a numeric variation search
     * sets it.
     */
    private Variation.Type lastVariationType;
    private MenuListItemsBaseAdapter mMenuListItemsDataAdapter;
    private VariationsBaseAdapter mVariationDataAdapter;
    private GroupsBaseAdapter mGroupsDataAdapter;
    private OnProductOrVariationSelectedListener mCallback;
    /**
     * Besides its text, its tag holds the OrderItem that the quantity, remove-one and delete
     * buttons act on (set through updateTagLastOrderItem).
     */
    private TextView txtLastItem;
    private TextView txtLastVariation;
    /**
     * A Button rather than a plain label, so that tapping the quantity opens the quantity dialog.
     */
    private Button txtLastQty;
    private Activity parentActivity;
    private CheckBox chkboxVarPref;
    /**
     * Besides its checked state, the label of this checkbox encodes the insert mode. "SEP" is a
     * fixed label set by setTipoModalitaInserimento; otherwise the label follows the state as
     * "[+]" or "[-]".
     */
    CheckBox chkboxSep;
    private AlphabetIndexBar alphabetIndexBar;
    /**
     * Backing lists of the three adapters. The search box and letter filter remove entries from
     * them directly and then call notifyDataSetChanged, so they must stay the same objects the
     * adapters were built with.
     */
    private List<Group> groupsList;
    private List<MenuListItem> menuList;
    private List<Variation> variationsList;
    private Spinner mSpinnerPrep_sottoconto;
    private TextView mLabel_sottoconto;
    private RelativeLayout relgroupsList;
    private RelativeLayout relproductList;
    private ListView listGroups;
    private ListView listProducts;
    private ListView listVariations;
    private ImageButton buttonVarPlus;
    private ImageButton buttonVarMinus;
    private ImageButton buttonVarNotes;
    /**
     * Read from shared preferences in onCreateView. txtRicerca is looked up only when
     * blnEnableRicerca is true, so every use of txtRicerca is guarded by this flag.
     */
    Boolean blnEnableRicerca;
    Boolean blnEnableRicercaCodiceExt;
    private LinearLayout lnyRicerca;
    private TextView lblRicerca;
    private EditText txtRicerca;

    // Posizione del gruppo attivo nella lista dei gruppi
    int mActivePosition;

    Button btnEnter;

    // Riferimento Adaptere per dataset elenco sotto conti
    ArrayList<String> arrSottoConti = new ArrayList<String>();

    /**
     * Sub-bill bookkeeping. The defaults are the profile minimum and one past the highest sub-bill
     * used on the bill. intIDSottoContoSelezionato is 1-based, because the spinner listener stores
     * position + 1.
     */
    int intNumSottoContiDefault = 0, intNumSottoContiTavolo = 0, intIDSottoContoSelezionato = 1;
    /**
     * true means the next onCreateView loads all groups from the database.
     * setListGroupDataFromPocket sets it to false so that onCreateView shows the pocket-bar groups
     * already placed in groupsList, and it is set back to true once they are loaded.
     */
    Boolean CaricoGruppiClassici = true;


    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_ITEM_NUMBER = "param";

    /**
     * Waiter taken from the host intent's "waiter_code" extra. getDenyWaiterBillEditing looks it
     * up whenever a printed item is edited.
     */
    int currentWaiterCode = 0;

    /**
     * MenuListFragment's constructor
     */
    public MenuListFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Factory that stores param in the arguments bundle, which Android keeps when the fragment is
     * recreated. The empty constructor above is still needed for that recreation.
     */
    static MenuListFragment newInstance(int param) {
        MenuListFragment f = new MenuListFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_NUMBER, param);
        f.setArguments(args);

        return f;
    }

    /**
     * Called when the fragment is first attached to its context.
     * onCreate(Bundle) will be called after this.
     */
    public void onAttach(Activity activity) {
        // Keeps the activity and casts it to the callback interface. An activity that does not
        // implement OnProductOrVariationSelectedListener fails here, at attach time, rather than
        // on the first selection.
        super.onAttach(activity);

        parentActivity = activity;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Every later mCallback call relies on this cast having succeeded. There is no other
            // null or type guard apart from the one in the last-quantity handler.
            mCallback = (OnProductOrVariationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + Handler.Callback.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // No state is restored here; saved positions are read back in onActivityCreated, once the
        // views exist.
        super.onCreate(savedInstanceState);


    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * A default View can be returned by calling Fragment(int) in your constructor.
     * Otherwise, this method returns null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole screen: picks the layout, reads the preferences, wires every control,
        // loads the first group list and sets up sub-bills and search. The order matters: the
        // groups are loaded only after all list listeners are attached, and the sub-bill spinner
        // is filled before its selection listener is set.
        View view = null;

        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // The two layouts differ by the sub-bill controls. The spinner and its label are still
        // looked up further down, and hidden when sub-bills are off.
        if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
            view = inflater.inflate(R.layout.bd_fragment_menu_list, container,
                    false);
        } else {
            view = inflater.inflate(R.layout.bd_fragment_menu_list_no_sottoconti, container,
                    false);
        }

        blnEnableRicerca = sharedPrefs.getBoolean("item_checkbox_btnRicerca",
                false);

        blnEnableRicercaCodiceExt = sharedPrefs.getBoolean("item_checkbox_btnRicerca_CodiceExt",
                false);


        lnyRicerca = (LinearLayout) view.findViewById(R.id.bd_fragment_menu_layout_Ricerca);
        lblRicerca = (TextView) view.findViewById(R.id.bd_fragment_menu_caption_ricerca);

        // With search turned off the search row is hidden and txtRicerca stays null, so every
        // handler must check blnEnableRicerca before touching it.
        if (!blnEnableRicerca) {
            lnyRicerca.setVisibility(View.GONE);
        } else {

            txtRicerca = (EditText) view.findViewById(R.id.bd_fragment_menu_txt_ricerca);

        }

        // Only the caption changes for external-code search; the actual lookup mode is passed to
        // the database queries in the search handler.
        if (blnEnableRicercaCodiceExt)
            lblRicerca.setText(R.string.lblRicercaExt);

        // The waiter code is read once per view creation and used for every later edit-permission
        // check.
        currentWaiterCode = getActivity().getIntent().getExtras().getInt("waiter_code");

        // Registers this fragment's tag with the activity. The pocket-bar block below and other
        // components use the tag to find this fragment again.
        final String idFragmentBill = this.getTag();
        ((MenuBillActivity) getActivity()).setTagFragmentMenu(idFragmentBill);

        txtLastQty = (Button) view.findViewById(R.id.bd_fragment_menu_qty_last_item);
        txtLastQty.setText("");
        // Rule shared with the remove-one, delete and free-note buttons: an unprinted item can
        // always be edited, while a printed item needs bill editing enabled in the device profile
        // and the waiter not flagged deny-edit. Otherwise a not-authorised toast is shown.
        txtLastQty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gestire la richiesta modifica Quantità
                OrderItem item = ((OrderItem) txtLastItem.getTag());
                // The tag is null until the activity calls updateTagLastOrderItem, so the button
                // does nothing before the first item is added.
                if (item != null) {
                    if (mCallback != null) {

                        if (item.isPrinted()) {
                            if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing()) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                        .show();

                            } else {
                                if (getDenyWaiterBillEditing(currentWaiterCode)) {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                            .show();

                                } else {
                                    mCallback
                                            .onShowDialogChangeQuantityRequest(item);
                                }
                            }
                        } else {
                            mCallback.onShowDialogChangeQuantityRequest(item);
                        }
                    }
                }
            }
        });

        txtLastItem = (TextView) view.findViewById(R.id.bd_fragment_menu_txt_last_item);
        txtLastItem.setText("");

        txtLastVariation = (TextView) view.findViewById(R.id.bd_fragment_menu_txt_last_variation);
        txtLastVariation.setText("");

        // Inflate the layout for this fragment
        listGroups = (ListView) view.findViewById(R.id.bd_fragment_menu_listview_groups);
        listProducts = (ListView) view.findViewById(R.id.bd_fragment_menu_listview_products);
        listVariations = (ListView) view.findViewById(R.id.bd_fragment_menu_listview_variations);

        // Imposto il peso dei ListView relativi a Gruppi e Prodotti in base alla larghezza configurata

        int intWidthListaDescrizioniBrevi = GlobalSupport.gDeviceProfileSettings.getWidthListaDescrizioniBrevi();

        float fltPesoGruppi;
        float fltPesoProdotti;

        // Splits the width between the group list and the product list by layout weight. The
        // configured value is the product share in percent. For example 30 gives groups (100 - 30)
        // / 100 = 0.7 and products 1 - 0.7 = 0.3. A value of 100 or more falls back to 0.8 and
        // 0.2.
        if (intWidthListaDescrizioniBrevi < 100) {
            double dblpesoGruppi;

            dblpesoGruppi = ((double) (100 - intWidthListaDescrizioniBrevi)) / 100;

            fltPesoGruppi = (float) dblpesoGruppi;
            fltPesoProdotti = 1 - fltPesoGruppi;
        } else {
            fltPesoGruppi = (float) 0.8;
            fltPesoProdotti = (float) 0.2;
        }


        relgroupsList = (RelativeLayout) view.findViewById(R.id.bd_fragment_menu_listview_relgroups);
        // The params are replaced outright, so width and height become MATCH_PARENT, and the
        // weight decides each list's share of the parent LinearLayout.
        relgroupsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, fltPesoGruppi));
        relproductList = (RelativeLayout) view.findViewById(R.id.bd_fragment_menu_listview_relproduct);
        relproductList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, fltPesoProdotti));

        chkboxVarPref = (CheckBox) view.findViewById(R.id.bd_fragment_menu_chkbox_var_pref);
        // The favourites checkbox starts checked only when the database reports at least one
        // preferred variation. The adapter is opened and closed around this single query.
        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity()
                .getApplicationContext(), DevicePreferencies.DemoMode);
        accessoDatiDB.openForRead();
        Boolean blnPresenzaVariantiPreferenziali = accessoDatiDB.getPresenzaVariantiPreferenziali();
        accessoDatiDB.close();

        chkboxVarPref.setChecked(blnPresenzaVariantiPreferenziali);

        // Reloads the variation list shown last, so toggling the box switches between the
        // favourite subset and the full list at once. Before any variation list has been shown,
        // the click only clears the search text.
        chkboxVarPref.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (lastVariationType != null) {
                    loadListVariationsData(lastVariationType);
                }

                if (blnEnableRicerca)
                    txtRicerca.setText("");

            }
        });

        chkboxSep = (CheckBox) view.findViewById(R.id.bd_fragment_menu_chkbox_sep);
        chkboxSep.setChecked(GlobalSupport.gDeviceProfileSettings
                .isAddItemAsSeparatedItem());

        // When the label is "SEP" the checkbox keeps that label and only its state changes. In any
        // other mode the label mirrors the state as "[+]" or "[-]".
        chkboxSep
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (!chkboxSep.getText().toString().equals("SEP")) {

                            if (isChecked) {
                                chkboxSep.setText("[+]");
                            } else {
                                chkboxSep.setText("[-]");
                            }
                        }
                    }
                });

        buttonVarPlus = (ImageButton) view.findViewById(R.id.bd_fragment_menu_btn_var_plus);
        // The three variation buttons follow the same order. showListVariations... reloads the
        // list and restores the old highlight and scroll. intTipoLista is then set, the current
        // variation is cleared, and the adapter highlight is reset to -1. The scroll position is
        // kept but nothing stays selected, so Enter needs a fresh tap.
        buttonVarPlus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Switching to variations ends any product letter filter, so AggiornaGiacenzeUI
                // will not filter again.
                boolTipoLettera = false;
                showListVariationsPlus();

                intTipoLista = intTipoVariantiPiu;
                currentVariation = null;

                if (blnEnableRicerca)
                    txtRicerca.setText("");

                mVariationDataAdapter.setSelectedPosition(-1);
            }
        });

        buttonVarMinus = (ImageButton) view.findViewById(R.id.bd_fragment_menu_btn_var_minus);
        buttonVarMinus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                boolTipoLettera = false;
                showListVariationsMinus();

                intTipoLista = intTipoVariantiMeno;
                currentVariation = null;

                if (blnEnableRicerca)
                    txtRicerca.setText("");

                mVariationDataAdapter.setSelectedPosition(-1);
            }
        });

        buttonVarNotes = (ImageButton) view.findViewById(R.id.bd_fragment_menu_btn_var_notes);
        buttonVarNotes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolTipoLettera = false;
                showListVariationsNotes();

                intTipoLista = intTipoVariantiNote;
                currentVariation = null;

                if (blnEnableRicerca)
                    txtRicerca.setText("");

                mVariationDataAdapter.setSelectedPosition(-1);
            }
        });

        final ImageButton freeNoteButton = (ImageButton) view
                .findViewById(R.id.bd_fragment_menu_btn_free_note);
        // Opens the free-note dialog for the item selected in the bill list. For a weighed item it
        // opens with the note minus its first line. With no bill selection it opens empty, and the
        // dialog reports back to the activity under ID_ASK_EDIT_FREE_NOTE.
        freeNoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = ((MenuBillActivity) getActivity()).getSupportFragmentManager();
                CustomEditDialogFragment editNameDialogFragment = new CustomEditDialogFragment(
                        MenuBillActivity.ID_ASK_EDIT_FREE_NOTE,
                        getActivity().getBaseContext().getString(
                                R.string.dialog_free_note_title),
                        getActivity().getBaseContext().getString(
                                R.string.dialog_free_note_message));

                // The bill fragment is found through the tag the activity keeps. The handler
                // assumes it exists and is a BillListFragment.
                Fragment fragment = getActivity().getSupportFragmentManager()
                        .findFragmentByTag(
                                ((MenuBillActivity) getActivity())
                                        .getTagFragmentBill());
                BillListFragment billFragment = (BillListFragment) fragment;
                OrderItem currentOrderItem = billFragment
                        .getCurrentSelectedOrderItem();


                if (currentOrderItem != null) {

                    // Same printed-item permission rule as the quantity button. The return
                    // statements leave before the dialog is shown.
                    if (currentOrderItem.isPrinted()) {
                        if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing()) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                    .show();

                            return;
                        } else {
                            if (getDenyWaiterBillEditing(currentWaiterCode)) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                        .show();

                                return;
                            }
                        }
                    }

                    // For weighed items the first line of the note is left out and the remaining
                    // lines are joined with the separator again. For example "A\nB\nC" opens as
                    // "B\nC", and a note with one line opens empty.
                    if (!currentOrderItem.gethasWeightFlag()) {
                        editNameDialogFragment.setNota(currentOrderItem.getNote());
                        editNameDialogFragment.show(fm,
                                "fragment_edit_name");
                    } else {
                        String strNote = "";
                        //Correzione per mostrare la nota senza il peso se il prodotto ha una nota impostata dall'operatore e il peso

                        final String NEW_LINE_STRING = System.getProperty("line.separator");
                        String strNotifica = currentOrderItem.getNote();
                        String[] arrNote = currentOrderItem.getNote().split(NEW_LINE_STRING);
                        int intCiclo = 0;
                        boolean blnPrimoFlag = true;

                        if (arrNote.length > 1) {
                            for (intCiclo = 1; intCiclo < arrNote.length; intCiclo++) {
                                if (blnPrimoFlag) {
                                    strNote = arrNote[intCiclo];
                                    blnPrimoFlag = false;
                                } else {
                                    strNote = strNote.concat(NEW_LINE_STRING + arrNote[intCiclo]);
                                }
                            }

                            editNameDialogFragment.setNota(strNote);
                            editNameDialogFragment.show(fm,
                                    "fragment_edit_name");
                        } else {
                            editNameDialogFragment.setNota("");
                            editNameDialogFragment.show(fm,
                                    "fragment_edit_name");
                        }
                    }

                } else {
                    editNameDialogFragment.show(fm, "fragment_edit_name");
                }

            }
        });

        final ImageButton removeOneButton = (ImageButton) view
                .findViewById(R.id.bd_fragment_menu_btn_remove_one);
        // Takes one unit away from the tagged item: a quantity above 1 is lowered by one, so 3
        // becomes 2, and a quantity of 1 removes the line. Printed items need the same edit
        // permission as the other buttons.
        removeOneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gestire la richiesta rimozione dell'articolo
                OrderItem item = ((OrderItem) txtLastItem.getTag());
                if (item != null) {

                    if (item.isPrinted()) {
                        if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing()) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            if (getDenyWaiterBillEditing(currentWaiterCode)) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                        .show();

                            } else {
                                if (item.getQty() > 1) {
                                    mCallback.onOrderItemChangeQty(item, -1);
                                } else {
                                    mCallback.onOrderItemRemove(item);
                                }
                            }
                        }
                    } else {
                        if (item.getQty() > 1) {
                            mCallback.onOrderItemChangeQty(item, -1);
                        } else {
                            mCallback.onOrderItemRemove(item);
                        }
                    }
                }
            }
        });

        final ImageButton deleteButton = (ImageButton) view
                .findViewById(R.id.bd_fragment_menu_btn_delete);
        // Removes the tagged item whatever its quantity, under the same printed-item permission
        // rule.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gestire la richiesta rimozione dell'articolo
                OrderItem item = ((OrderItem) txtLastItem.getTag());
                if (item != null) {

                    if (item.isPrinted()) {
                        if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing()) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            if (getDenyWaiterBillEditing(currentWaiterCode)) {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT)
                                        .show();

                            } else {
                                mCallback.onOrderItemRemove(item);
                            }
                        }
                    } else {
                        mCallback.onOrderItemRemove(item);
                    }
                }
            }
        });

        // Gestione della quick search keyboard
        alphabetIndexBar = (AlphabetIndexBar) view.findViewById(R.id.bd_fragment_menu_alphabetindexbar);

        // When the profile hides the quick letter bar it is only made invisible; its listener is
        // still attached.
        if (!GlobalSupport.gDeviceProfileSettings.isShowQuickSearchKeyboard()) {
            alphabetIndexBar.setVisibility(View.GONE);
        }

        alphabetIndexBar
                .setOnLetterSelectedListener(new AlphabetIndexBar.OnLetterSelectedListener() {
                    @Override
                    public void onLetterSelected(String letter) {


                        // The letter is remembered after filtering, so a later stock refresh can
                        // apply the same letter again.
                        setFiltraPerLettera(letter);
                        strLetteraSel = letter;

                    }
                });

        // A group tap has three outcomes. A pocket page loads the products of its page. A pocket
        // bar replaces the group list with the groups of that bar, and loadListGroupDataFromPocket
        // then selects the first of them. Any other group loads its own products and variations.
        // Afterwards the search is cleared and intTipoLista returns to 0.
        listGroups.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long id) {
                if (pos > -1) {
                    if (groupsList != null) {
                        boolTipoLettera = false;
                        // mActivePosition is the position setFiltraPerLettera clicks again to
                        // reload the full list before filtering.
                        mActivePosition = pos;

                        // Recuper l'oggetto Group da elaborare (i dati verrano
                        // caricati in fase di
                        // visualizzaizone dei prodotti nel listViewProduct
                        final Group selected = groupsList.get(pos);
                        currentGroupCode = selected.getCode();

                        // Evidenzia l'oggetto selezionato grazie al
                        // GroupsBaseAdapter
                        setGroupSelectionPosition(pos);

                        // Logica di gestione della vista Pocket
                        if (selected.getPocketPage()) {
                            loadListsPagineData(selected.getPagina());
                        } else if (selected.getPocketBar()) {

                            BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
                            accessoDatiDB.openForWrite();
                            List<Group> groupsPocket = accessoDatiDB.getGroupByPocketBar(selected.getPocketBarGroupID());
                            accessoDatiDB.close();
                            loadListGroupDataFromPocket(groupsPocket);

                        } else {
                            loadListProductsData(currentGroupCode);
                        }

                        if (blnEnableRicerca) {
                            txtRicerca.setText("");
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(txtRicerca.getWindowToken(), 0);
                        }

                        intTipoLista = 0;
                    }
                }
            }
        });

        // A product tap highlights the entry and, unless the Enter-button preference is on, sends
        // it at once with quantity 1. With Enter enabled the tap only selects and the Enter button
        // sends it. The preference is read on each tap, so a change takes effect without
        // recreating the view.
        listProducts.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long id) {
                if (pos > -1) {
                    if (menuList != null) {

                        SharedPreferences sharedPrefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        Boolean blnEnterButton = sharedPrefs.getBoolean("item_checkbox_btnEnter",
                                false);

                        // Recuper l'oggetto MenuListItem selezionato
                        currentMenuItem = menuList.get(pos);

						// Avoid to load unnecessary items (simple group title)
						if (currentMenuItem.getCode() >= 0) {
							
							// Evidenzia l'oggetto selezionato grazie al
							// MenuListItemsBaseAdapter
							setProductSelectionPosition(pos);

                            if (!blnEnterButton) {
                                if (currentMenuItem instanceof Product) {
                                    ReturnEsito blnEsito = new ReturnEsito();
                                    blnEsito.setValue(true);
                                    mCallback.onProductSelected((Product)currentMenuItem,
                                            1, chkboxSep.isChecked(), blnEsito);
                                } else if (currentMenuItem instanceof Variation) {
                                    mCallback
                                            .onVariationSelected((Variation)currentMenuItem);

                                }
                            }

						    // The mode switches to product only for real entries (code >= 0);
						    // tapping a title row leaves the previous mode and selection in place.
						    intTipoLista = intTipoProduct;

                            //Determino se caricare i sotto conti solo se sono articoli e non varianti
                            if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                                // Rebuilds the spinner so it includes the next free sub-bill
                                // number after this addition. false keeps the sub-bill the user
                                // has selected.
                                CaricaSottoConti(false);
                            }
						}


                    }
                }
            }
        });

        Boolean blnEnterButton = sharedPrefs.getBoolean("item_checkbox_btnEnter",
                false);


        Button btnEnter = (Button) view.findViewById(R.id.bd_menu_btn_enter);

        LinearLayout layoutEnter = (LinearLayout) view.findViewById(R.id.bd_fragment_btn_enter);

        // When hidden, the Enter row is also set to zero height, so the lists take up its space;
        // INVISIBLE alone would still reserve it.
        if (blnEnterButton) {
            layoutEnter.setVisibility(View.VISIBLE);
            btnEnter.setVisibility(View.VISIBLE);
        } else {
            layoutEnter.setVisibility(View.INVISIBLE);
            btnEnter.setVisibility(View.INVISIBLE);
            layoutEnter.getLayoutParams().height = 0;
        }

        // Sends the pending selection according to intTipoLista. In product mode it sends
        // currentMenuItem, ignoring title rows with negative codes. In any variation mode it sends
        // currentVariation and first shows its description in the last-variation label. With no
        // mode it shows an alert asking for a selection.
        btnEnter
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {

                        if (intTipoLista != 0)
                        {
                            if (intTipoLista == intTipoProduct) {
                                if (currentMenuItem != null) {
                                    if (currentMenuItem instanceof Product) {
                                        // Avoid to load unnecessary items (simple group title)
                                        if (currentMenuItem.getCode() >= 0) {

                                            ReturnEsito blnEsito = new ReturnEsito();
                                            blnEsito.setValue(true);
                                            mCallback.onProductSelected((Product)currentMenuItem,
                                                    1, chkboxSep.isChecked(), blnEsito);

                                        }
                                    } else if (currentMenuItem instanceof Variation) {
                                        // Avoid to load unnecessary items (simple group title)
                                        if (currentMenuItem.getCode() >= 0) {
                                            mCallback
                                                    .onVariationSelected((Variation)currentMenuItem);

                                        }
                                    }

                                } else {
                                    Toast.makeText(
                                            getActivity()
                                                    .getApplicationContext(),
                                            R.string.msg_selezionacomanda,
                                            Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                if (currentVariation != null) {
                                    // The profile picks which description is shown: "Comanda"
                                    // selects the short description, "DescL1" to "DescL3" the
                                    // numbered ones, and any other value falls back to description
                                    // 1.
                                    String strItemDescriptionFieldName = GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName();
                                    String strLastVariationDescription = "";


                                    if (strItemDescriptionFieldName.equals("Comanda")) {
                                        strLastVariationDescription = currentVariation.getShortDescription();
                                    } else if (strItemDescriptionFieldName.equals("DescL1")) {
                                        strLastVariationDescription = currentVariation.getDescription1();
                                    } else if (strItemDescriptionFieldName.equals("DescL2")) {
                                        strLastVariationDescription = currentVariation.getDescription2();
                                    } else if (strItemDescriptionFieldName.equals("DescL3")) {
                                        strLastVariationDescription = currentVariation.getDescription3();

                                    } else {
                                        strLastVariationDescription = currentVariation.getDescription1();
                                    }


                                    updateTextViewLastVariation(strLastVariationDescription);
                                    mCallback.onVariationSelected(currentVariation);
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.msg_selezionacomanda, Toast.LENGTH_SHORT).show();
                                }
                            }

                            //Determino se caricare i sotto conti solo se sono articoli e non varianti
                            if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                                // Runs after both product and variation sends, so the spinner
                                // always reflects sub-bills used after the latest addition.
                                CaricaSottoConti(false);
                            }
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    getActivity()).create();
                            alertDialog.setTitle(R.string.msg_sceltafunzione);
                            alertDialog.setMessage(getString(R.string.msg_selezionacomanda));
                            // The OK listener is empty; AlertDialog buttons dismiss the dialog by
                            // themselves, which is all that is needed.
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.setIcon(R.drawable.icon);
                            alertDialog.show();
                        }

                    }
                });

        // A variation tap always stores and highlights the entry. It is sent straight away only
        // when the Enter-button preference is off; otherwise it waits for Enter.
        listVariations
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int pos, long id) {
                        if (pos > -1) {
                            if (variationsList != null) {
                                currentVariation = variationsList.get(pos);
                                // Evidenzia l'oggetto selezionato grazie al
                                // MenuListItemsBaseAdapter
                                setVariationSelectionPosition(pos);

                                SharedPreferences sharedPrefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                Boolean blnEnterButton = sharedPrefs.getBoolean("item_checkbox_btnEnter",
                                        false);

                                if (!blnEnterButton) {
                                    mCallback
                                            .onVariationSelected(currentVariation);
                                }

                            }
                        }
                    }
                });

        // At start-up with pocket bars enabled, the first view creation after the activity starts
        // shows the groups of the last pocket bar used, or all groups when none is recorded (value
        // 0 or less). The activity flag is cleared here, so recreating the view later falls
        // through to the branch below.
        boolean blnPocketBarCaricata = false;

        if (GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {

            FragmentManager fm = ((MenuBillActivity) getActivity()).getSupportFragmentManager();
            MenuListFragment menuListFragment = (MenuListFragment) fm.
                    findFragmentByTag(((MenuBillActivity) getActivity()).getTagFragmentMenu());

            // Gestione dell'ultimo PocketBar utilizzato
            if (((MenuBillActivity) getActivity()).avvioSherlockFragmentActivity) {
                ((MenuBillActivity) getActivity()).avvioSherlockFragmentActivity = false;
                BaccoDBAdapter accessoDatiDBPocket = new BaccoDBAdapter(
                        getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
                accessoDatiDBPocket.openForWrite();

                if (GlobalSupport.gLastPocketBarUtilizzato > 0) {
                    groupsList = accessoDatiDBPocket
                            .getGroupByPocketBar(GlobalSupport.gLastPocketBarUtilizzato);
                } else {
                    groupsList = accessoDatiDBPocket.queryAllGroups();
                }

                accessoDatiDBPocket.close();

                if (groupsList != null) {
                    // Carico le pocketbar come se fossero delle pagine
                    loadListGroupDataFromPocket(groupsList);
                    CaricoGruppiClassici = true;
                }

                blnPocketBarCaricata = true;
            }
        }

        // Without the pocket-bar start-up, either all groups are loaded or the list that
        // setListGroupDataFromPocket stored in groupsList is shown. The flag is then reset, so the
        // next creation goes back to all groups.
        if (!blnPocketBarCaricata) {
            if (CaricoGruppiClassici) {
                loadListGroupData();
            } else {
                loadListGroupDataFromPocket(groupsList);
                CaricoGruppiClassici = true;
            }
        }


        mSpinnerPrep_sottoconto = (Spinner) view
                .findViewById(R.id.bd_fragment_menu_spinner_prep_sottoconto);
        mLabel_sottoconto = (TextView) view
                .findViewById(R.id.bd_fragment_menu_caption_sottoconti);

        if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
            // The first fill may start on a new sub-bill when that preference is set, in which
            // case the selection goes to one past the highest sub-bill on the bill.
            CaricaSottoConti(sharedPrefs.getBoolean(
                    "subbills_preferences_checkbox_openwithnewsubbill", false));
        } else {
            mSpinnerPrep_sottoconto.setVisibility(View.GONE);
            mLabel_sottoconto.setVisibility(View.GONE);
        }

        if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
            mSpinnerPrep_sottoconto
                    .setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                                   View arg1, int ID, long arg3) {
                            // The spinner shows "1".."n" at positions 0..n-1, so position 0 maps
                            // to sub-bill 1. The stored value is what getContoSepID_Selezionato
                            // returns.
                            intIDSottoContoSelezionato = ID + 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
        }

        if (blnEnableRicerca) {
            final ImageButton removeRicercaButton = (ImageButton) view
                    .findViewById(R.id.bd_fragment_menu_btn_ricerca);
            // Search button. Text that parses as an integer is treated as an article code: the
            // product is looked up first, and the variation only if no product has that code. The
            // owning group is opened and the list is reduced to the matching code. For example
            // "12", found as a product in group 5, selects group 5 and leaves only entries with
            // code 12. Text that does not parse throws NumberFormatException and is handled in the
            // catch block as a description search.
            removeRicercaButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Gestisco il fatto che potrebbe non essere numerico
                    try {
                        if (txtRicerca.getText().length() > 0) {
                            int newCode = Integer.valueOf(txtRicerca.getText()
                                    .toString());

                            // In external-code mode the raw text is passed along, so the lookup
                            // can match the external code while still taking the number from the
                            // same text. A negative result means not found.
                            int groupCodeProdotto = getGroupCode_Prodotto(newCode, blnEnableRicercaCodiceExt, txtRicerca.getText().toString());
                            int groupCodeVariante = -1;

                            if (groupCodeProdotto < 0) {
                                groupCodeVariante = getGroupCode_Variante(newCode, blnEnableRicercaCodiceExt, txtRicerca.getText().toString());
                            }

                            // Only a group code above zero counts as a hit; anything else shows
                            // the not-found toast.
                            if (groupCodeProdotto > 0 || groupCodeVariante > 0) {
                                // Verifico che il gruppo prodotti sia già caricato
                                if (groupCodeProdotto > 0) {
                                    listProducts.setVisibility(View.VISIBLE);

                                    if (listVariations != null) {
                                        listVariations.setVisibility(View.GONE);
                                    }

                                    // The product's group may not be in the list shown, for
                                    // example after moving into a pocket bar. The full group list
                                    // is then reloaded and searched once more before giving up.
                                    currentGroupListPosition = getPositionGroup(groupCodeProdotto);

                                    if (currentGroupListPosition < 0) {
                                        // Cerco di ricaricare i gruppi
                                        loadListGroupData();
                                        currentGroupListPosition = getPositionGroup(groupCodeProdotto);
                                    }

                                    if (currentGroupListPosition >= 0) {
                                        final Group selected = groupsList.get(currentGroupListPosition);
                                        currentGroupCode = selected.getCode();

                                        setGroupSelectionPosition(currentGroupListPosition);

                                        if (listProducts.getVisibility() == View.VISIBLE) {

                                            if (!selected.getPocketPage()) {
                                                loadListProductsData(currentGroupCode);
                                            } else {
                                                loadListsPagineData(selected.getPagina());
                                            }

                                            // Walks backwards so that remove(i) does not shift the
                                            // items still to be checked. In external-code mode
                                            // items without an external code are dropped;
                                            // otherwise only entries whose numeric code equals the
                                            // text remain.
                                            for (int i = menuList.size() - 1; i >= 0; i--) {
                                                MenuListItem item = menuList
                                                        .get(i);

                                                if (blnEnableRicercaCodiceExt) {
                                                    if (item.getCodiceExt() == null
                                                            || !item.getCodiceExt().equals(txtRicerca.getText().toString()))
                                                        menuList.remove(i);
                                                } else {
                                                    if (item.getCode() != Integer
                                                            .valueOf(txtRicerca.getText()
                                                                    .toString()))
                                                        menuList.remove(i);
                                                }
                                            }

                                            mMenuListItemsDataAdapter
                                                    .notifyDataSetChanged();
                                            intTipoLista = intTipoProduct;
                                        }
                                    }
                                }

                                if (groupCodeVariante > 0) {
                                    listVariations.setVisibility(View.VISIBLE);

                                    if (listProducts != null) {
                                        listProducts.setVisibility(View.GONE);
                                    }

                                    // Variations found by code are searched in the complete
                                    // variation list (type ALL), not the favourites. The active
                                    // mode becomes plus, so Enter treats the result as a
                                    // variation.
                                    Variation.Type type = Variation.Type.ALL;
                                    lastVariationType = type;
                                    loadListVariationsData(type);

                                    for (int i = variationsList.size() - 1; i >= 0; i--) {
                                        MenuListItem item = variationsList.get(i);

                                        if (item.getCode() != Integer.valueOf(txtRicerca.getText().toString())) {
                                            variationsList.remove(i);
                                        }
                                    }

                                    mVariationDataAdapter.notifyDataSetChanged();
                                    intTipoLista = intTipoVariantiPiu;
                                }

                                InputMethodManager inputManager = (InputMethodManager)
                                        getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(txtRicerca.getWindowToken(), 0);

                            } else {
                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        R.string.msg_NessunArticoloTrovato,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(txtRicerca.getWindowToken(), 0);
                        }
                    } catch (NumberFormatException e) {

                        // Gestisco il cambio di gruppo
                        if (currentGroupListPosition >= 0) {
                            final Group selected = groupsList.get(currentGroupListPosition);
                            currentGroupCode = selected.getCode();

                            // Evidenzia l'oggetto selezionato grazie al GroupsBaseAdapter
                            setGroupSelectionPosition(currentGroupListPosition);

                            if (listProducts.getVisibility() == View.VISIBLE) {

                                if (!selected.getPocketPage()) {
                                    loadListProductsData(currentGroupCode);
                                } else {
                                    loadListsPagineData(selected.getPagina());
                                }

                            }

                            if (listVariations.getVisibility() == View.VISIBLE) {
                                loadListVariationsData(lastVariationType);
                            }

                            // With empty text the reload alone acts as a reset to the full list.
                            if (!txtRicerca.getText().toString().equals("")) {

                                if (listProducts.getVisibility() == View.VISIBLE) {

                                    for (int i = menuList.size() - 1; i >= 0; i--) {
                                        MenuListItem item = menuList.get(i);

                                        if (!item.getDescription1().toUpperCase().contains(txtRicerca.getText().toString().toUpperCase())) {
                                            if (blnEnableRicercaCodiceExt) {
                                                if (item.getCodiceExt() != null) {
                                                    if (!item.getCodiceExt().toUpperCase()
                                                            .equals(txtRicerca.getText().toString().toUpperCase()))
                                                        menuList.remove(i);
                                                } else {
                                                    menuList.remove(i);
                                                }
                                            } else {
                                                menuList.remove(i);
                                            }
                                        }
                                    }

                                    mMenuListItemsDataAdapter.notifyDataSetChanged();
                                    intTipoLista = intTipoProduct;
                                }

                                if (listVariations.getVisibility() == View.VISIBLE) {
                                    for (int i = variationsList.size() - 1; i >= 0; i--) {
                                        MenuListItem item = variationsList.get(i);

                                        if (!item.getDescription1().toUpperCase().contains(txtRicerca.getText().toString().toUpperCase())) {
                                            if (blnEnableRicercaCodiceExt) {
                                                if (item.getCodiceExt() != null) {
                                                    if (!item.getCodiceExt().equals(txtRicerca.getText().toString()))
                                                        variationsList.remove(i);
                                                } else {
                                                    variationsList.remove(i);
                                                }
                                            } else {
                                                variationsList.remove(i);
                                            }
                                        }
                                    }

                                    mVariationDataAdapter.notifyDataSetChanged();
                                    intTipoLista = intTipoVariantiPiu;
                                }
                            }

                            InputMethodManager inputManager = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(txtRicerca.getWindowToken(), 0);
                        }
                    }
                }
            });

            // Leaving the search box clears it and hides the keyboard, so a stale search never
            // filters a list later.
            txtRicerca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        txtRicerca.setText("");
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(txtRicerca.getWindowToken(), 0);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Reloads the current group so that the stock counts in the "[n] " prefixes are fresh. If a
     * product letter filter was active it is applied again and the product highlight cleared,
     * because the positions no longer match.
     */
    public void AggiornaGiacenzeUI() {

        this.refresh_ProductData(currentGroupCode);


        // Re-Applico il filtro di ricerca per lettera
        if (boolTipoLettera) {
            if (strLetteraSel.length() > 0) {
                this.setFiltraPerLettera(strLetteraSel);
            }

            this.rimuoviSelezioneProdotto();
        }
    }

    /**
     * Keeps only entries whose first letter equals Letter, ignoring a leading "+" or "-" and a
     * "[n] " stock prefix. In product mode, or when no list is active, the active group is clicked
     * again to restore the full list first. That click sets boolTipoLettera to false and
     * intTipoLista to 0, so the flag must be set true after it. In a variation mode the matching
     * button is clicked again instead.
     */
    public void setFiltraPerLettera(String Letter) {

        if (intTipoLista == intTipoProduct || intTipoLista == 0) {
            // Forza il click sul gruppo attivo per ricaricare la lista completa

            listGroups.performItemClick(
                    listGroups.getAdapter().getView(mActivePosition, null,
                            null), mActivePosition, listGroups.getAdapter()
                            .getItemId(mActivePosition));

            boolTipoLettera = true;

            if (mMenuListItemsDataAdapter != null) {
                String strLetter1stChar = "";

                // Walks backwards so that removals leave the unvisited indices unchanged. Blank
                // descriptions are always dropped. Letters are compared against the upper-cased
                // description, so only an upper-case Letter can match.
                for (int i = menuList.size() - 1; i >= 0; i--) {
                    MenuListItem item = menuList.get(i);

                    if (item.getDescription1().trim().isEmpty()) {
                        menuList.remove(i);
                    } else {
                        if (item.getDescription1().toUpperCase().substring(0, 1).equals("+") ||
                                item.getDescription1().toUpperCase().substring(0, 1).equals("-") ||
                                item.getDescription1().toUpperCase().substring(0, 1).equals("[")) {
                            if (item.getDescription1().toUpperCase().substring(0, 1).equals("+") ||
                                    item.getDescription1().toUpperCase().substring(0, 1).equals("-")) {
                                strLetter1stChar = item.getDescription1().toUpperCase().substring(1, 2);

                                if (!strLetter1stChar.equals(Letter)) {
                                    menuList.remove(i);
                                }
                            } else if (item.getDescription1().toUpperCase().substring(0, 1).equals("[")) {
                                //Cerco l'indice del ']' se è nella description la giacenza.
                                int intCloseBraket = item.getDescription1().toUpperCase().indexOf("]");

                                if (intCloseBraket > 0) {
                                    // Stock prefixes have the form "[n] ", so the letter sits two
                                    // characters after ']'. For example "[5] +BASIL" has ']' at
                                    // index 2 and '+' at index 4, so the letter is taken from
                                    // index 5, giving 'B'. A '[' without a following ']' is
                                    // removed.
                                    strLetter1stChar = item.getDescription1().toUpperCase().substring(intCloseBraket + 2, intCloseBraket + 3);

                                    if (strLetter1stChar.equals("+") || strLetter1stChar.equals("-")) {
                                        strLetter1stChar = item.getDescription1().toUpperCase().substring(intCloseBraket + 3, intCloseBraket + 4);
                                    }

                                    if (!strLetter1stChar.equals(Letter)) {
                                        menuList.remove(i);
                                    }
                                } else {
                                    menuList.remove(i);
                                }
                            }

                        } else {
                            strLetter1stChar = item.getDescription1().toUpperCase().substring(0, 1);

                            if (!strLetter1stChar.equals(Letter)) {
                                menuList.remove(i);
                            }
                        }
                    }
                }

                mMenuListItemsDataAdapter.setSelectedPosition(-1);
                mMenuListItemsDataAdapter.notifyDataSetChanged();
            }
        } else {
            // For variations the reload comes from the button click, which also resets
            // boolTipoLettera. A variation letter filter is therefore not applied again by
            // AggiornaGiacenzeUI.
            if (mVariationDataAdapter != null) {
                if (intTipoLista == intTipoVariantiPiu) {
                    buttonVarPlus.performClick();
                } else if (intTipoLista == intTipoVariantiMeno) {
                    buttonVarMinus.performClick();
                } else if (intTipoLista == intTipoVariantiNote) {
                    buttonVarNotes.performClick();
                }

                String strLetter1stChar = "";

                for (int i = variationsList.size() - 1; i >= 0; i--) {
                    MenuListItem item = variationsList.get(i);

                    if (item.getDescription1().toUpperCase().substring(0, 1).equals("+") ||
                            item.getDescription1().toUpperCase().substring(0, 1).equals("-") ||
                            item.getDescription1().toUpperCase().substring(0, 1).equals("[")) {

                        if (item.getDescription1().toUpperCase().substring(0, 1).equals("+") ||
                                item.getDescription1().toUpperCase().substring(0, 1).equals("-")) {
                            strLetter1stChar = item.getDescription1().toUpperCase().substring(1, 2);

                            if (!strLetter1stChar.equals(Letter)) {
                                variationsList.remove(i);
                            }
                        } else {
                            if (item.getDescription1().toUpperCase().substring(0, 1).equals("[")) {
                                //Cerco l'indice del ']' se è nella description la giacenza.
                                int intCloseBraket = item.getDescription1().toUpperCase().indexOf("]");

                                if (intCloseBraket > 0) {
                                    // A variation with the stock flag may have a sign after "[n]
                                    // ", which is skipped as for products. Without the flag the
                                    // character right after "] " is taken directly.
                                    if (variationsList.get(i).getVarianteConGestioneGiacenzaFlag()) {
                                        strLetter1stChar = item.getDescription1().toUpperCase().substring(intCloseBraket + 2, intCloseBraket + 3);

                                        if (strLetter1stChar.equals("+") || item.getDescription1().toUpperCase().substring(intCloseBraket + 2, intCloseBraket + 3).equals("-")) {
                                            strLetter1stChar = item.getDescription1().toUpperCase().substring(intCloseBraket + 3, intCloseBraket + 4);

                                            if (!strLetter1stChar.equals(Letter)) {
                                                variationsList.remove(i);
                                            }
                                        } else {
                                            strLetter1stChar = item.getDescription1().toUpperCase().substring(intCloseBraket + 2, intCloseBraket + 3);

                                            if (!strLetter1stChar.equals(Letter)) {
                                                variationsList.remove(i);
                                            }
                                        }
                                    } else {
                                        strLetter1stChar = item.getDescription1().toUpperCase().substring(intCloseBraket + 2, intCloseBraket + 3);

                                        if (!strLetter1stChar.equals(Letter)) {
                                            variationsList.remove(i);
                                        }
                                    }
                                } else {
                                    variationsList.remove(i);
                                }
                            }
                        }
                    } else {
                        strLetter1stChar = item.getDescription1().toUpperCase().substring(0, 1);

                        if (!strLetter1stChar.equals(Letter)) {
                            variationsList.remove(i);
                        }
                    }
                }

                mVariationDataAdapter.setSelectedPosition(-1);
                mVariationDataAdapter.notifyDataSetChanged();
            }


        }

    }


    /**
     * Method to be called in order to update the sottoconto selezionato to the defined value
     */
    public void updateSottoContoSel(int intNumSottoContoSel) {
        // Sets the 1-based sub-bill without touching the spinner; the next CaricaSottoConti call
        // uses it as the default selection.
        intIDSottoContoSelezionato = intNumSottoContoSel;
    }

    /**
     * Fills the sub-bill spinner with max(profile minimum, highest sub-bill on the bill + 1)
     * entries. For example a minimum of 3 with sub-bills up to 4 in use gives 5 entries. With
     * blnOpenWithNewSubbill the selection moves to the new number, 5 (position 4); otherwise the
     * current intIDSottoContoSelezionato is selected again.
     */
    public void CaricaSottoConti(boolean blnOpenWithNewSubbill) {
        int numDefSubBill = intIDSottoContoSelezionato;
        intNumSottoContiDefault = GlobalSupport.gDeviceProfileSettings.getNumeroMinimoSottoConti();
        intNumSottoContiTavolo = getLastNumeroSottoConto() + 1;

        int numMaxSubBill = intNumSottoContiDefault > intNumSottoContiTavolo ? intNumSottoContiDefault
                : intNumSottoContiTavolo;

        if (blnOpenWithNewSubbill) {
            numMaxSubBill = numMaxSubBill < intNumSottoContiTavolo ? intNumSottoContiTavolo
                    : numMaxSubBill;

            numDefSubBill = intNumSottoContiTavolo;
        }


        mSpinnerPrep_sottoconto.setVisibility(View.VISIBLE);
        mSpinnerPrep_sottoconto.setAdapter(getAdapterSottoConti(numMaxSubBill));

        // A default of 0 or less leaves the spinner on its own default selection, because position
        // -1 is never passed.
        if (numDefSubBill > 0) {
            mSpinnerPrep_sottoconto.setSelection(numDefSubBill - 1);
        }
    }

    /**
     * Rebuilds the shared list with the labels "1" to ContoSepQty; a count of 0 or less gives an
     * empty spinner. The list is cleared first because the same ArrayList backs every adapter this
     * creates.
     */
    private ArrayAdapter getAdapterSottoConti(int ContoSepQty) {
        arrSottoConti.clear();

        for (int i = 1; i <= ContoSepQty; i++) {
            arrSottoConti.add(String.valueOf(i));
        }

        ArrayAdapter items = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_sottoconto_item, arrSottoConti);
        items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return items;
    }

    /**
     * Only the group code and the group and product positions are saved. The lists themselves are
     * reloaded from the database on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentGroupCode", currentGroupCode);
        outState.putInt("currentGroupListPosition", currentGroupListPosition);
        outState.putInt("currentMenuItemListPosition",
                currentMenuItemListPosition);
    }

    /**
     * Restores in dependency order: the products are loaded first so that the product adapter
     * exists, then the group and product highlights are applied. A missing key reads as -1 and
     * skips that step.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            currentGroupCode = savedInstanceState.getInt("currentGroupCode", -1);

            if (currentGroupCode > -1) {
                loadListProductsData(currentGroupCode);
            }

            currentGroupListPosition = savedInstanceState.getInt(
                    "currentGroupListPosition", -1);

            if (currentGroupListPosition > -1) {
                setGroupSelectionPosition(currentGroupListPosition);
            }

            currentMenuItemListPosition = savedInstanceState.getInt(
                    "currentMenuItemListPosition", -1);

            if (currentMenuItemListPosition > -1) {
                setProductSelectionPosition(currentMenuItemListPosition);
            }
        }
    }

    /**
     * Changes the highlight only when the group adapter exists, so the stored position never
     * points into a list that has not been loaded.
     */
    private void setGroupSelectionPosition(int position) {

        if (mGroupsDataAdapter != null) {
            currentGroupListPosition = position;
            mGroupsDataAdapter.setSelectedPosition(position);
        }
    }

    private void setProductSelectionPosition(int position) {

        if (mMenuListItemsDataAdapter != null) {
            currentMenuItemListPosition = position;
            mMenuListItemsDataAdapter.setSelectedPosition(position);
        }

    }

    private void setVariationSelectionPosition(int position) {

        if (mVariationDataAdapter != null) {
            currentVariationListPosition = position;
            mVariationDataAdapter.setSelectedPosition(position);
        }

    }

    /**
     * Load initial group data
     */
    private void loadListGroupData() {

        int intInitialGroup = 0;

        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity()
                .getApplicationContext(), DevicePreferencies.DemoMode);
        accessoDatiDB.openForWrite();
        groupsList = accessoDatiDB.queryAllGroups();
        accessoDatiDB.close();

        // The last argument is false for the classic group list and true in
        // loadListGroupDataFromPocket; the adapter receives it along with the profile colours.
        mGroupsDataAdapter = new GroupsBaseAdapter(groupsList, getActivity(),
                DevicePreferencies.IsMultiLineItemListMenu, GlobalSupport.gDeviceProfileSettings.getBackColorGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getBackColorSelGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getColoreSfondoPagineQuadriPocket(),
                GlobalSupport.gDeviceProfileSettings.getColoreTestoPagineQuadriPocket(),
                false);

        listGroups.setAdapter(mGroupsDataAdapter);

        if (groupsList != null) {
            if (groupsList.size() > 0) {
                final Group selected = groupsList.get(intInitialGroup);
                currentGroupCode = selected.getCode();
                setGroupSelectionPosition(intInitialGroup);

                // Inserito per la gestione delle pagine
                if (selected.getPocketPage()) {
                    loadListsPagineData(selected.getPagina());
                } else if (selected.getPocketBar()) {
                    BaccoDBAdapter accessoDatiDBPocket = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
                    accessoDatiDBPocket.openForWrite();
                    List<Group> groupsPocket = accessoDatiDBPocket.getGroupByPocketBar(selected.getPocketBarGroupID());
                    accessoDatiDBPocket.close();
                    loadListGroupDataFromPocket(groupsPocket);
                } else {
                    loadListProductsData(currentGroupCode);
                }
            }
        }
    }

    /**
     * Stores a pocket-bar group list for the next onCreateView without showing it, so a view being
     * recreated picks it up instead of loading all groups.
     */
    public void setListGroupDataFromPocket(List<Group> groups){
        groupsList = groups;
        CaricoGruppiClassici = false;
    }

    /**
     * Load group data from the pocket bar
     */
    public void loadListGroupDataFromPocket(List<Group> groups) {


        groupsList = groups;
        mGroupsDataAdapter = new GroupsBaseAdapter(groupsList, getActivity(),
                DevicePreferencies.IsMultiLineItemListMenu, GlobalSupport.gDeviceProfileSettings.getBackColorGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getBackColorSelGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList(),
                GlobalSupport.gDeviceProfileSettings.getColoreSfondoPagineQuadriPocket(),
                GlobalSupport.gDeviceProfileSettings.getColoreTestoPagineQuadriPocket(),
                true);


        listGroups.setAdapter(mGroupsDataAdapter);
        mGroupsDataAdapter.notifyDataSetChanged();


        if (groupsList != null && groupsList.size() > 0) {
            final Group selected = groupsList.get(0);
            currentGroupCode = selected.getCode();
            setGroupSelectionPosition(0);

            // Inserito per la gestione delle pagine
            if (selected.getPocketPage()) {
                loadListsPagineData(selected.getPagina());
            } else {
                loadListProductsData(currentGroupCode);
            }
        } else {
            if (mMenuListItemsDataAdapter != null) {
                mMenuListItemsDataAdapter.clear();
                mMenuListItemsDataAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Load initial menu list data
     */
    private void loadListProductsData(int index) {
        SQLiteProductsDBAdapter.ProductsOrderByEnum orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;

        if (index != DevicePreferencies.CodeGroupeAllArticle) {
            if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 1) {
                orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_code_asc;
            } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
                orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;
            }
        } else // Il tab tutti i prodotti
        {
            orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_coperto_code_description_asc;
        }

        SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;

        if (index != DevicePreferencies.CodeGroupeAllArticle) {
            if (GlobalSupport.gDeviceProfileSettings.getOrderByVariationsType() == 1) {
                orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_asc;
            } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
                orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;
            }
        } else // Il tab tutti i prodotti
        {
            orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_description_asc;
        }

        List<Product> productsList = null;
        // This local list shadows the field of the same name, so loading a group never changes the
        // list that backs the variation adapter.
        List<Variation> variationsList = null;
        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
        accessoDatiDB.openForWrite();
        productsList = accessoDatiDB.queryAllProductsByGroupCode(index, orderBy);
        variationsList = accessoDatiDB.queryAllVariationsByGroupCode(index, orderByVar, getActivity().getApplicationContext());
        accessoDatiDB.close();


        int intGiacenza = 0;
        menuList = new ArrayList<MenuListItem>();

        for (Product element : productsList) {
            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
                if (element.getArticoloConGestioneGiacenzaFlag()) {
                    // The same adapter object is opened again for each stock read after the main
                    // query closed it, so each flagged item costs one open and close.
                    accessoDatiDB.openForRead();
                    intGiacenza = accessoDatiDB.getGiacenzaProdotto(element.getCode());
                    accessoDatiDB.close();

                    String intValue = String.valueOf(intGiacenza);

                    element.setDescription1("[" + intValue + "]" + " " + element.getDescription1());
                }
            }

            menuList.add(element);
        }

        for (Variation element : variationsList) {


            if (element.getVarianteConGestioneGiacenzaFlag()) {
                accessoDatiDB.openForRead();
                intGiacenza = accessoDatiDB.getGiacenzaVariante(element.getCode());
                accessoDatiDB.close();

                String intValue = String.valueOf(intGiacenza);

                element.setDescription1("[" + intValue + "]" + " " + element.getDescription1());
            }

            menuList.add(element);
        }

        mMenuListItemsDataAdapter = new MenuListItemsBaseAdapter(menuList,
                getActivity(), DevicePreferencies.IsMultiLineItemListMenu,
                GlobalSupport.gDeviceProfileSettings.getBackColorMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getBackColorSelMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorSelMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());
        listProducts.setAdapter(mMenuListItemsDataAdapter);
        listProducts.setVisibility(View.VISIBLE);

        if (listVariations != null) {
            listVariations.setVisibility(View.GONE);
        }

        // The new adapter has nothing highlighted, so both stored positions are reset to match.
        currentMenuItemListPosition = -1;
        currentVariationListPosition = -1;


    }

    /**
     * Load menu list data for a page
     */
    private void loadListsPagineData(int codVerticale) {
        SQLiteProductsDBAdapter.ProductsOrderByEnum orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;

        if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 1) {
            orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_code_asc;
        } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
            orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;
        }

        SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;

        if (GlobalSupport.gDeviceProfileSettings.getOrderByVariationsType() == 1) {
            orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_asc;
        } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
            orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;
        }

        List<Product> productsList = null;
        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
        accessoDatiDB.openForWrite();
        productsList = accessoDatiDB.queryAllProductsByPaginaCode(codVerticale, orderBy);
        accessoDatiDB.close();

        menuList = new ArrayList<MenuListItem>();
        int intGiacenza = 0;

        for (Product element : productsList) {
            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
                if (element.getArticoloConGestioneGiacenzaFlag()) {
                    accessoDatiDB.openForRead();
                    intGiacenza = accessoDatiDB.getGiacenzaProdotto(element.getCode());
                    accessoDatiDB.close();

                    String intValue = String.valueOf(intGiacenza);

                    element.setDescription1("[" + intValue + "]" + " " + element.getDescription1());
                }
            }
            menuList.add(element);
        }


        mMenuListItemsDataAdapter = new MenuListItemsBaseAdapter(menuList,
                getActivity(), DevicePreferencies.IsMultiLineItemListMenu,
                GlobalSupport.gDeviceProfileSettings.getBackColorMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getBackColorSelMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorSelMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());
        listProducts.setAdapter(mMenuListItemsDataAdapter);
        listProducts.setVisibility(View.VISIBLE);

        if (listVariations != null) {
            listVariations.setVisibility(View.GONE);
        }

        currentMenuItemListPosition = -1;
    }

    /**
     * Load initial variations list data
     */
    private void loadListVariationsData(Variation.Type type) {

        OrderItem selectedOrderItem = null;

        // The bill fragment is consulted only when favourites are wanted; without a selected bill
        // item the query below falls back to the unfiltered one.
        if (chkboxVarPref.isChecked()) {
            Fragment fragment = getActivity().getSupportFragmentManager()
                    .findFragmentByTag(
                            ((MenuBillActivity) getActivity())
                                    .getTagFragmentBill());

            BillListFragment billFragment = (BillListFragment) fragment;
            selectedOrderItem = billFragment.getCurrentSelectedOrderItem();
        }

        BaccoDBAdapter accessoDatiDB = null;
        SQLiteVariationsDBAdapter.VariationsOrderByEnum orderBy = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;

        if (GlobalSupport.gDeviceProfileSettings.getOrderByVariationsType() == 1) {
            orderBy = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_asc;
        } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
            orderBy = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;
        }

        accessoDatiDB = new BaccoDBAdapter(getActivity()
                .getApplicationContext(), DevicePreferencies.DemoMode);
        accessoDatiDB.openForWrite();

        switch (type) {
            case PLUS:
                int intRepartoPlusVarianti = 0;
                int intCodiceArticoloPlusVarianti = 0;

                if (chkboxVarPref.isChecked() && selectedOrderItem != null
                        && GlobalSupport.gDeviceProfileSettings.isEnableFavouriteVarPlus()) {
                    if (GlobalSupport.gDeviceProfileSettings
                            .getFavouriteVarPlusMode() == 0) {
                        intRepartoPlusVarianti = selectedOrderItem.getGrApp();

                        variationsList = accessoDatiDB
                                .queryAllVariationsPlus(intRepartoPlusVarianti,
                                        0, orderBy);
                    } else {
                        intCodiceArticoloPlusVarianti = selectedOrderItem.getCode();

                        variationsList = accessoDatiDB
                                .queryAllVariationsPlus(0,
                                        intCodiceArticoloPlusVarianti, orderBy);

                        if (variationsList == null
                                || (variationsList != null && variationsList
                                .size() == 0)) {
                            intRepartoPlusVarianti = selectedOrderItem.getGrApp();

                            variationsList = accessoDatiDB
                                    .queryAllVariationsPlus(
                                            intRepartoPlusVarianti, 0, orderBy);
                        }
                    }
                } else {
                    variationsList = accessoDatiDB.queryAllVariationsPlus(0, 0,
                            orderBy);
                }
                break;
            case MINUS:
                int intRepartoMinusVarianti = 0;
                int intCodiceArticoloMinusVarianti = 0;

                if (chkboxVarPref.isChecked() && selectedOrderItem != null
                        && GlobalSupport.gDeviceProfileSettings.isEnableFavouriteVarMinus()) {
                    if (GlobalSupport.gDeviceProfileSettings
                            .getFavouriteVarMinusMode() == 0) {
                        intRepartoMinusVarianti = selectedOrderItem.getGrApp();

                        variationsList = accessoDatiDB
                                .queryAllVariationsMinus(
                                        intRepartoMinusVarianti, 0, orderBy);
                    } else {
                        intCodiceArticoloMinusVarianti = selectedOrderItem.getCode();

                        variationsList = accessoDatiDB
                                .queryAllVariationsMinus(0,
                                        intCodiceArticoloMinusVarianti, orderBy);

                        if (variationsList == null
                                || (variationsList != null && variationsList
                                .size() == 0)) {
                            intRepartoMinusVarianti = selectedOrderItem.getGrApp();

                            variationsList = accessoDatiDB
                                    .queryAllVariationsMinus(
                                            intRepartoMinusVarianti, 0, orderBy);
                        }
                    }
                } else {
                    variationsList = accessoDatiDB.queryAllVariationsMinus(0, 0,
                            orderBy);
                }
                break;
            case NOTES:
                int intRepartoNoteVarianti = 0;
                int intCodiceArticoloNoteVarianti = 0;

                if (chkboxVarPref.isChecked() && selectedOrderItem != null
                        && GlobalSupport.gDeviceProfileSettings.isEnableFavouriteVarNote()) {
                    if (GlobalSupport.gDeviceProfileSettings
                            .getFavouriteVarNoteMode() == 0) {
                        intRepartoNoteVarianti = selectedOrderItem.getGrApp();

                        variationsList = accessoDatiDB
                                .queryAllVariationsNote(intRepartoNoteVarianti,
                                        0, orderBy);
                    } else {
                        intCodiceArticoloNoteVarianti = selectedOrderItem.getCode();

                        variationsList = accessoDatiDB
                                .queryAllVariationsNote(0,
                                        intCodiceArticoloNoteVarianti, orderBy);

                        if (variationsList == null
                                || (variationsList != null && variationsList
                                .size() == 0)) {
                            intRepartoNoteVarianti = selectedOrderItem.getGrApp();

                            variationsList = accessoDatiDB
                                    .queryAllVariationsNote(
                                            intRepartoNoteVarianti, 0, orderBy);
                        }
                    }
                } else {
                    variationsList = accessoDatiDB.queryAllVariationsNote(0, 0,
                            orderBy);
                }
                break;
            case ALL:
                variationsList = accessoDatiDB.queryAllVariations(orderBy, getActivity().getApplicationContext());
                break;
            default:
                break;
        }
        accessoDatiDB.close();


        int intGiacenza = 0;

        // Flagged variations get the same "[n] " stock prefix as in the product list, without
        // checking the profile's stock-management switch.
        for (Variation element : variationsList) {
            if (element.getVarianteConGestioneGiacenzaFlag()) {
                accessoDatiDB.openForRead();
                intGiacenza = accessoDatiDB.getGiacenzaVariante(element.getCode());
                accessoDatiDB.close();

                String intValue = String.valueOf(intGiacenza);

                element.setDescription1("[" + intValue + "]" + " " + element.getDescription1());
            }
        }


        mVariationDataAdapter = new VariationsBaseAdapter(variationsList,
                getActivity(),
                GlobalSupport.gDeviceProfileSettings.getBackColorMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getBackColorSelMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getForeColorSelMenuItemList(),
                GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());
        listVariations.setAdapter(mVariationDataAdapter);
        listVariations.setVisibility(View.VISIBLE);

        if (listProducts != null) {
            listProducts.setVisibility(View.GONE);
        }
        // The fresh adapter has nothing highlighted. Callers such as showListVariationsPlus
        // restore the earlier position afterwards.
        currentVariationListPosition = -1;
    }

    /**
     * Reloads the plus variations while keeping the user's place. The first visible row and its
     * pixel offset are read before the adapter swap resets the scroll, and applied after it. For
     * example row 10 at -12 px comes back at the same spot, and the old highlight index is applied
     * again.
     */
    public void showListVariationsPlus() {
        int oldPosition = currentVariationListPosition;
        int intFirstVisible = listVariations.getFirstVisiblePosition();
        View v = listVariations.getChildAt(0);
        int intTop = (v == null) ? 0 : v.getTop();

        // Effettua il rebind dell'Adapter e LoadData
        lastVariationType = Variation.Type.PLUS;

        loadListVariationsData(Variation.Type.PLUS);

        if (oldPosition > -1) {
            if (listVariations != null) {
                setVariationSelectionPosition(oldPosition);
                listVariations.setSelection(oldPosition);
                listVariations.setSelectionFromTop(intFirstVisible, intTop);
            }
        }
    }

    /**
     * Same reload and restore sequence as showListVariationsPlus, for the minus kind.
     */
    public void showListVariationsMinus() {
        int oldPosition = currentVariationListPosition;
        int intFirstVisible = listVariations.getFirstVisiblePosition();
        View v = listVariations.getChildAt(0);
        int intTop = (v == null) ? 0 : v.getTop();

        // Effettua il rebind dell'Adapter e LoadData
        lastVariationType = Variation.Type.MINUS;

        loadListVariationsData(Variation.Type.MINUS);

        if (oldPosition > -1) {
            if (listVariations != null) {
                setVariationSelectionPosition(oldPosition);
                listVariations.setSelection(oldPosition);
                listVariations.setSelectionFromTop(intFirstVisible, intTop);
            }
        }
    }

    /**
     * Clears the product highlight and the pending product, so a following Enter shows the
     * select-first message instead of sending the old item again.
     */
    public void rimuoviSelezioneProdotto() {
        setProductSelectionPosition(-1);

        if (mMenuListItemsDataAdapter != null) {
            mMenuListItemsDataAdapter.notifyDataSetChanged();
        }

        currentMenuItem = null;


    }

    /**
     * Clears the variation highlight and currentVariation, so Enter in a variation mode asks for a
     * new choice.
     */
    public void rimuoviSelezioneVariante() {
        setVariationSelectionPosition(-1);

        if (mVariationDataAdapter != null) {
            mVariationDataAdapter.notifyDataSetChanged();
        }

        currentVariation = null;


    }

    /**
     * Same reload and restore sequence as showListVariationsPlus, for the note kind.
     */
    public void showListVariationsNotes() {
        int oldPosition = currentVariationListPosition;
        int intFirstVisible = listVariations.getFirstVisiblePosition();
        View v = listVariations.getChildAt(0);
        int intTop = (v == null) ? 0 : v.getTop();

        // Effettua il rebind dell'Adapter e LoadData
        lastVariationType = Variation.Type.NOTES;

        loadListVariationsData(Variation.Type.NOTES);

        if (oldPosition > -1) {
            if (listVariations != null) {
                setVariationSelectionPosition(oldPosition);
                listVariations.setSelection(oldPosition);
                listVariations.setSelectionFromTop(intFirstVisible, intTop);
            }
        }
    }

    /**
     * Method to update the Tag property of the lastItem view
     */
    public void updateTagLastOrderItem(OrderItem orderItem) {
        // The tagged item is the target of the last-quantity, remove-one and delete buttons, which
        // do nothing while it is null.
        txtLastItem.setTag(orderItem);
    }


    /**
     * Method to update the TextView last quantity (qui apparirà la quantità (TOT) dell'ultimo (selezionato) item)
     */
    public void updateTextViewLastQty(int LastTotQty) {
        // A total of 0 or less shows an empty label rather than "0".
        if (LastTotQty > 0) {
            txtLastQty.setText(String.format("%d", LastTotQty));
        } else {
            txtLastQty.setText("");
        }
    }

    /**
     * Method to update the TextView last item
     */
    public void updateTextViewLastItem(String LastItem) {
        txtLastItem.setText(LastItem);
    }

    /**
     * Change last item text color for reminder of just added item
     */
    public void changeForeColorTextViewLastItem() {
        // Alternates between blue and dark grey on each call, so adding the same item twice in a
        // row still gives a visible change.
        if (txtLastItem.getTextColors() == ColorStateList.valueOf(Color.BLUE)) {
            txtLastItem.setTextColor(Color.DKGRAY);
        } else {
            txtLastItem.setTextColor(Color.BLUE);
        }
    }


    /**
     * Metodo per l'aggiornamento delle variazioni
     */
    public void updateTextViewLastVariation(String LastVariation) {
        txtLastVariation.setText(LastVariation);
    }

    /**
     * Change last variation text color for reminder of just added item
     */
    public void changeForeColorTextViewLastVariation() {
        // Same colour alternation as the last-item label, applied to the last-variation label.
        if (txtLastVariation.getTextColors() == ColorStateList.valueOf(Color.BLUE)) {
            txtLastVariation.setTextColor(Color.DKGRAY);
        } else {
            txtLastVariation.setTextColor(Color.BLUE);
        }
    }

    /**
     * 1-based sub-bill chosen in the spinner, or set by updateSottoContoSel.
     */
    public int getContoSepID_Selezionato() {
        return intIDSottoContoSelezionato;
    }

    /**
     * Reloads the group at the saved group position and keeps the user's place: product highlight,
     * first visible row and its pixel offset. Normal groups are loaded by the index argument,
     * while pocket pages use the selected group's page. With no group position, or no group list,
     * only the selection and scroll are applied again.
     */
    public void refresh_ProductData(int index) {

        int oldPosition = currentMenuItemListPosition;
        int oldPositionGroups = currentGroupListPosition;

        int intFirstVisible = listProducts.getFirstVisiblePosition();
        View v = listProducts.getChildAt(0);
        int intTop = (v == null) ? 0 : v.getTop();

        if (oldPositionGroups > -1) {
            if (groupsList != null) {

                final Group selected = groupsList.get(oldPositionGroups);
                currentGroupCode = selected.getCode();

                // Inserito per la gestione delle pagine
                if (!selected.getPocketPage()) {
                    loadListProductsData(index);
                } else {
                    loadListsPagineData(selected.getPagina());
                }

            }
        }

        setProductSelectionPosition(oldPosition);
        listProducts.setSelection(oldPosition);
        listProducts.setSelectionFromTop(intFirstVisible, intTop);
    }

    /**
     * Looks up a product by code within the given group's products, sorted as in
     * loadListProductsData, and highlights its index in the product list. Because products come
     * before variations in menuList, that index matches the list shown when it holds that group.
     * The method returns null when the code is not there.
     */
    public Product getCurrentSelectedProduct(int productCode, int productGrApp) {
        SQLiteProductsDBAdapter.ProductsOrderByEnum orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;

        if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 1) {
            orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_code_asc;
        } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
            orderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;
        }

        SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;

        if (GlobalSupport.gDeviceProfileSettings.getOrderByVariationsType() == 1) {
            orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_asc;
        } else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
            orderByVar = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;
        }

        List<Product> productsList = null;
        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
        accessoDatiDB.openForWrite();
        productsList = accessoDatiDB.queryAllProductsByGroupCode(productGrApp, orderBy);
        accessoDatiDB.close();

        Product p = null;

        if (productsList != null) {
            for (int i = 0; i <= productsList.size() - 1; i++) {
                Product element = productsList.get(i);
                if (element.getCode() == productCode) {
                    p = productsList.get(i);
                    setProductSelectionPosition(i);
                    break;
                }
            }
        }

        return p;
    }

    /**
     * Method to get the Deny Edit Bill information reading from database for the informed Waiter code parameter
     *
     * @return boolean
     */
    private boolean getDenyWaiterBillEditing(int intCodeWaiter) {

        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity()
                .getApplicationContext(), DevicePreferencies.DemoMode);

        accessoDatiDB.openForWrite();
        Waiter waiterSelected = accessoDatiDB.querySingleWaiters(intCodeWaiter);
        accessoDatiDB.close();

        return waiterSelected.isDenyEditBill();
    }

    /**
     * Returns the highest ContoSepID among the current order items, or 0 when there are none. For
     * example sub-bills 1, 3 and 2 give 3, so CaricaSottoConti offers up to 4.
     */
    public int getLastNumeroSottoConto() {
        int intLastNumber = 0;
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(((MenuBillActivity) getActivity()).getTagFragmentBill());
        BillListFragment billFragment = (BillListFragment) fragment;
        // The items come from a static accessor on BillListFragment; the fragment instance found
        // above is not needed for it.
        List<OrderItem> orderItems = BillListFragment.getCurrentOrderItems();

        // Cerco il sottoconto massimo tra gli ordini
        if (orderItems != null) {
            for (int i = 0; i <= orderItems.size() - 1; i++) {
                if (orderItems.get(i).getContoSepID() > intLastNumber) {
                    intLastNumber = orderItems.get(i).getContoSepID();
                }
            }
        }

        return intLastNumber;
    }

    /**
     * true leaves the fixed "SEP" label and turns the checkbox on with label "[+]"; if it is
     * already in +/- mode nothing changes. false restores the "SEP" label and leaves the checked
     * state as it is.
     */
    public void setTipoModalitaInserimento(boolean TipoAzione) {
        if (TipoAzione) {
            if (chkboxSep.getText().toString().equals("SEP")) {
                chkboxSep.setText("[+]");
                chkboxSep.setChecked(true);
            }
        } else {
            chkboxSep.setText("SEP");
        }
    }

    /**
     * Callers tell the insert mode apart by this label: "SEP", "[+]" or "[-]".
     */
    public String getTipoModalitaInserimento() {
        return chkboxSep.getText().toString();
    }

    /**
     * Returns the group code of the product matching the code, or matching the external code in
     * ext mode, and -1 when there is no match. The search handler treats only values above 0 as
     * found.
     */
    public int getGroupCode_Prodotto( int intCodice , boolean blnRicercaCodiceExt, String strCodiceExterno) {
        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity()
                .getApplicationContext(), DevicePreferencies.DemoMode);

        accessoDatiDB.openForWrite();
        Product elemento = accessoDatiDB.querySingleProduct(intCodice, blnRicercaCodiceExt,strCodiceExterno);
        accessoDatiDB.close();

        int GroupCode = -1;

        if (elemento != null) {
            GroupCode = elemento.getGrApp();
        }

        return GroupCode;
    }

    /**
     * Same lookup as getGroupCode_Prodotto, run against variations. The search handler calls it
     * only when no product matched.
     */
    public int getGroupCode_Variante(int intCodice , boolean blnRicercaCodiceExt, String strCodiceExterno) {
        BaccoDBAdapter accessoDatiDB = new BaccoDBAdapter(getActivity()
                .getApplicationContext(), DevicePreferencies.DemoMode);

        accessoDatiDB.openForWrite();
        Variation elemento = accessoDatiDB.querySingleVariation(intCodice, blnRicercaCodiceExt, strCodiceExterno);
        accessoDatiDB.close();

        int GroupCode = -1;

        if (elemento != null) {
            GroupCode = elemento.getGrApp();
        }

        return GroupCode;
    }

    /**
     * Scans from the end, so with duplicate group codes the last position wins. Returns -1 when
     * the code is absent, which callers check before indexing groupsList.
     */
    private int getPositionGroup(int groupCode) {
        for (int i = groupsList.size() - 1; i >= 0; i--) {
            Group item = groupsList.get(i);

            if (item.getCode() == groupCode)
                return i;
        }

        return -1;
    }

    /**
     * Same backwards scan over menuList. A -1 result, passed on by RicaricaGruppo, clears the
     * product highlight.
     */
    private int getPositionProduct(int productCode) {
        for (int i = menuList.size() - 1; i >= 0; i--) {
            MenuListItem item = menuList.get(i);

            if (item.getCode() == productCode)
                return i;
        }

        return -1;
    }

    /**
     * After a search-driven addition, clears the search and reopens the product's full group with
     * the product highlighted and scrolled into view. It acts only while search is enabled and has
     * text. An unknown group code makes groupsList.get(-1) throw, and the empty catch turns that
     * into doing nothing.
     */
    public void RicaricaGruppo(int groupCode, int productCode) {

        if (!blnEnableRicerca || txtRicerca.getText().length() <= 0)
            return;

        txtRicerca.setText("");
        currentGroupListPosition = getPositionGroup(groupCode);
        Group selected = null;

        try {
            // Prima prendere posizione gruppo
            selected = groupsList.get(currentGroupListPosition);
        } catch (Exception e) {
        }

        if (selected != null) {
            currentGroupCode = selected.getCode();
            setGroupSelectionPosition(currentGroupListPosition);

            if (!selected.getPocketPage()) {
                loadListProductsData(currentGroupCode);
            } else {
                loadListsPagineData(selected.getPagina());
            }

            // Poi prendere quella dell'articolo
            int positionProduct = getPositionProduct(productCode);
            setProductSelectionPosition(positionProduct);
            listProducts.setSelection(positionProduct);
        }
    }
}
