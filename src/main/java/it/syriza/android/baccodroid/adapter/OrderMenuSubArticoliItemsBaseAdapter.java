/*
 * Binds a list of menu components (MenuSubArticoli) to list rows, so that a row can show a menu
 * header with a menu-wide quantity, a choice-group header and a product line with its own
 * quantity, stock count and chosen variations. Click listeners on each row lead into
 * incrementaQuantita, impostaQuantita or the variations dialog. The edit dialogs receive the row's
 * ViewHolder and hand it back to onFinishEditSubArtDialog_Articolo or
 * onFinishEditSubArtDialog_Menu. Every handler finds its item by parsing the row index kept in the
 * hidden txtPosition text. Stock counts live in the items and are changed through
 * modificaGiacenza, and each database lookup opens and closes its own BaccoDBAdapter.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.activity.ActivityMenuSubArticoli;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteVariationsDBAdapter;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.dialog.ChoiceVariationsDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditSubArticoliDialogFragment;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderMenuSubArticoliItemsBaseAdapter extends ArrayAdapter<MenuSubArticoli> {
    /**
     * The same list reference given to the super constructor; getCount, getView and all handlers
     * index into it directly.
     */
    private List<MenuSubArticoli> mOrderItems;
    Activity activityFrom;

    /**
     * -1 means no row is selected; it is only stored and returned here, and getView does not read
     * it.
     */
    private int selectedPos = -1;
    private boolean mShowPrice = true;
    private String mCurrencySymbol;
    private String mCurrencyFormat;
    private boolean mIsMultiLine;
    private FragmentManager mFragmentManager;
    /**
     * Group code of the row above, kept as an instance field and shared across getView calls;
     * getView rebuilds it for each row before deciding whether that row shows its choice-group
     * header.
     */
    private int mIDGruppoSceltaPrec = 0;
    /**
     * Scratch value: the starting quantity handed to the edit dialog.
     */
    private int qtaScelta = 0;

    private LayoutInflater mInflater;
    /**
     * Product code of the whole menu; onFinishEditSubArtDialog_Menu checks its stock only when
     * this is greater than zero.
     */
    private int mMenuCode;

    public OrderMenuSubArticoliItemsBaseAdapter(Activity context, int menucode, List<MenuSubArticoli> objects, boolean showPrice, String Symbol, String Format, boolean isMultiLine, FragmentManager fragmentManager) {
        // Resource id 0 is passed because getView always inflates its own row layout and never
        // uses the ArrayAdapter default view.
        super(context, 0, objects);
        mInflater = context.getLayoutInflater();
        activityFrom = context;
        mMenuCode = menucode;
        setOrderItems(objects);
        mShowPrice = showPrice;
        mCurrencyFormat = Format;
        mCurrencySymbol = Symbol;
        mIsMultiLine = isMultiLine;
        mFragmentManager = fragmentManager;
    }

    public void setSelectedPosition(int pos) {
        // Stores the index and asks the list to redraw.
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    /**
     * Caches the widgets of one row so findViewById runs only when a row is first inflated; it is
     * passed to dialogs so their results can reach the row's buttons and labels.
     */
    public static class ViewHolder {
        private Button btnQta;
        public Button btnQtaMenu;
        private Button btnVariationsChoice;

        private LinearLayout li_prodotto;
        private LinearLayout li_menu;
        private ListView mOrderListView;
        private TextView txtPosition;
        private TextView txtNameMenu;
        private TextView txtQty;
        private TextView txtPrice;
        private TextView txtGiacenza;
        private TextView txtArticolo;
        private TextView txtItemMenu;

        private View parentView;

        public View getParentView() {
            return parentView;
        }

        public void setParentView(View parentView) {
            this.parentView = parentView;
        }

        public ViewHolder() {
        }

        /**
         * Row index as written into txtPosition by getView; Integer.valueOf throws
         * NumberFormatException if that text is not a number.
         */
        public int getPosition() {
            return Integer.valueOf((String) txtPosition.getText());
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.bd_list_order_menusubarticoli_item, null);
            holder.txtNameMenu = (TextView) view.findViewById(R.id.bd_list_order_menusub_name);
            holder.txtItemMenu = (TextView) view.findViewById(R.id.bd_list_order_menusub_item_gruppo);
            holder.txtQty = (TextView) view.findViewById(R.id.bd_list_order_menusub_item_qty);
            holder.txtGiacenza = (TextView) view.findViewById(R.id.bd_list_order_menusub_item_giacenza);
            holder.txtArticolo = (TextView) view.findViewById(R.id.bd_list_order_menusub_item_name);
            holder.txtPrice = (TextView) view.findViewById(R.id.bd_list_order_menusub_item_price);
            holder.btnQta = (Button) view.findViewById(R.id.bd_list_order_menusub_button_item);
            holder.btnQtaMenu = (Button) view.findViewById(R.id.bd_list_order_menu_button_item);
            holder.txtPosition = (TextView) view.findViewById(R.id.bd_list_order_menusub_item_position);
            holder.btnVariationsChoice = (Button) view.findViewById(R.id.bd_list_order_menusub_button_variations);
            holder.setParentView(view);

            holder.li_prodotto = (LinearLayout) view.findViewById(R.id.bd_list_order_item);
            holder.li_menu = (LinearLayout) view.findViewById(R.id.bd_list_menu_item);

            holder.mOrderListView = (ListView) activityFrom.findViewById(R.id.bd_activity_bill_correction_listview_bill);

            holder.btnQtaMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Item 0 is read because every menu-quantity change writes the same value into
                    // all items, so any item holds the current menu quantity.
                    qtaScelta = getOrderItems().get(0).getQuantitaSceltaMenu();
                    FragmentManager fm = mFragmentManager;
                    // Mode 2 plus the holder; the current menu quantity is given to the dialog as
                    // its starting value.
                    CustomEditSubArticoliDialogFragment editNameDialogFragment = new CustomEditSubArticoliDialogFragment(2, getContext().getString(R.string.lbl_quantita_scelta), holder);
                    editNameDialogFragment.setQTA(qtaScelta);
                    // Show DialogFragment
                    editNameDialogFragment.show(fm, "fragment_edit_name");
                }
            });

            holder.btnQtaMenu.setTag(getOrderItems().get(position));

            holder.txtNameMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // One tap on the menu name raises the menu quantity by one, e.g. 2 becomes 3,
                    // shown on the button and written back to every item so item 0 stays in step.
                    int qtaSceltaPrecedente = getOrderItems().get(0).getQuantitaSceltaMenu() +1;

                    holder.btnQtaMenu.setText(String.valueOf(qtaSceltaPrecedente));

                    for (int cnt = getOrderItems().size() - 1; cnt >= 0; cnt--) {
                        getOrderItems().get(cnt).setQuantitaSceltaMenu(qtaSceltaPrecedente);
                    }
                }
            });

            holder.txtArticolo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adds one piece of this component, then lets the hosting activity recheck the
                    // quantities; the cast requires the adapter to be created from an
                    // ActivityMenuSubArticoli, or a ClassCastException is thrown.
                    incrementaQuantita(holder);

                    ((ActivityMenuSubArticoli)activityFrom).ControllaQta(true);
                }
            });

            // This tag and the variations tag are refreshed on every recycle, so they always hold
            // the item currently shown.
            holder.btnQta.setTag(getOrderItems().get(position));

            holder.btnQta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    impostaQuantita(holder);
                }
            });

            holder.btnVariationsChoice.setTag(getOrderItems().get(position));

            holder.btnVariationsChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item comes from the tag, which is kept current on recycle, not from the
                    // position captured when the row was first created.
                    MenuSubArticoli myItem = (MenuSubArticoli) holder.btnVariationsChoice.getTag();

                    int codSubart = myItem.getCodSubArt();

                    // Rows whose sub-article code is zero or negative ignore the click.
                    if (codSubart > 0) {

                        // Variations can be picked only once at least one piece of the component
                        // is chosen; otherwise a toast asks for a quantity first.
                        if (myItem.getQuantitaSceltaArt() > 0) {

                            List<Variation> myVars = new ArrayList<>();

                            // Description order is the default; a setting of 1 for variation
                            // ordering switches to code order, and other values keep the default.
                            SQLiteVariationsDBAdapter.VariationsOrderByEnum orderby = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc; //default desc

                            if(GlobalSupport.gDeviceProfileSettings.getOrderByVariationsType() == 1)
                                orderby = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_asc;
                            else if(GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2)
                                orderby = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc; //asc

                            // Additions, removals and notes are appended in that order, so the
                            // dialog lists them grouped by kind.
                            BaccoDBAdapter myDb = new BaccoDBAdapter(activityFrom.getApplicationContext(), DevicePreferencies.DemoMode);
                            myDb.openForWrite();

                            myVars.addAll(myDb.queryAllVariationsPlus(0, codSubart, orderby));
                            myVars.addAll(myDb.queryAllVariationsMinus(0, codSubart, orderby));
                            myVars.addAll(myDb.queryAllVariationsNote(0, codSubart, orderby));

                            myDb.close();

                            // The dialog gets this adapter, the row holder and the merged list; an
                            // empty list only produces a toast.
                            if (myVars.size() > 0) {
                                new ChoiceVariationsDialogFragment(OrderMenuSubArticoliItemsBaseAdapter.this, holder, myVars).show(mFragmentManager, "menusubart_choicevars_dialog");
                            } else
                                Toast.makeText(activityFrom.getApplicationContext(), R.string.msg_no_variations_available, Toast.LENGTH_SHORT).show();

                        } else
                            Toast.makeText(activityFrom.getApplicationContext(), R.string.msg_set_quantity_first, Toast.LENGTH_SHORT).show();

                    }

                }
            });

            // Tagging the view with the holder is what lets the recycled branch below skip the
            // lookups.
            view.setTag(holder);

            // The variation labels are rebuilt on both paths, because a recycled row still holds
            // the previous item's labels.
            UpdateVariatonsNames(view, getOrderItems().get(position).getVariations());
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder of the recycled view
            holder = (ViewHolder) view.getTag();

            final MenuSubArticoli aitem = getOrderItems().get(position);

            holder.btnQta.setTag(aitem);
            holder.btnVariationsChoice.setTag(aitem);

            UpdateVariatonsNames(view, aitem.getVariations());

        }

        // A null item leaves the row in whatever state the recycled view carried.
        final MenuSubArticoli item = getOrderItems().get(position);
        if (item != null) {
            // Visibilities are reset first so that a recycled row does not keep the layout of the
            // item it showed before.
            holder.txtGiacenza.setVisibility(View.GONE);
            holder.li_prodotto.setVisibility(View.VISIBLE);
            holder.li_menu.setVisibility(View.VISIBLE);
            holder.txtItemMenu.setVisibility(View.VISIBLE);

            // A positive group code marks a component inside a choice group; otherwise the item is
            // only a menu header row.
            if (item.getCodiceGruppoScelta() > 0) {
                // The first row, or an item whose own position is 1 or less, starts a menu: it
                // shows the menu name and menu quantity and clears the previous group so its group
                // header appears.
                if (position == 0 || item.getPosition() <= 1) {
                    mIDGruppoSceltaPrec = 0;
                    holder.txtNameMenu.setVisibility(View.VISIBLE);
                    holder.btnQtaMenu.setVisibility(View.VISIBLE);

                    //Da stampare il nome ed il primo articolo del menu scelto
                    holder.txtNameMenu.setText(item.getDescrArt());
                    holder.btnQtaMenu.setText(String.valueOf(item.getQuantitaSceltaMenu()));
                } else {
                    holder.txtNameMenu.setVisibility(View.GONE);
                    holder.btnQtaMenu.setVisibility(View.GONE);

                    // For other rows the previous group is taken from the row directly above.
                    mIDGruppoSceltaPrec = getOrderItems().get(position - 1).getCodiceGruppoScelta();
                }

                // Example with group codes 5, 5, 7 on rows 0, 1, 2: row 0 has previous 0 and shows
                // the header for group 5; row 1 has previous 5, equal to its own, and hides it;
                // row 2 has previous 5, not 7, and shows it.
                if (mIDGruppoSceltaPrec == 0) {
                    //primo gruppo diverso
                    holder.li_menu.setVisibility(View.VISIBLE);
                    holder.li_menu.setBackgroundColor(0xFFFAFAD2);

                    // A positive group maximum is added to the label, e.g. a group described
                    // "Desc" with maximum 2 reads "Desc (max 2)".
                    if (item.getMaxQtaGruppo() > 0)
                        holder.txtItemMenu.setText(item.getDescrGruppoScelta() + " (max " + String.valueOf(item.getMaxQtaGruppo()) + ")");
                    else
                        holder.txtItemMenu.setText(item.getDescrGruppoScelta());

                    holder.txtItemMenu.setTextColor(0xFF000000);

                    mIDGruppoSceltaPrec = item.getCodiceGruppoScelta();
                } else {

                    if (position != 0 && item.getPosition() > 1)
                        mIDGruppoSceltaPrec = getOrderItems().get(position - 1).getCodiceGruppoScelta();

                    if (mIDGruppoSceltaPrec == item.getCodiceGruppoScelta() )
                    {
                        holder.li_menu.setVisibility(View.GONE);
                    } else {

                        holder.li_menu.setVisibility(View.VISIBLE);
                        holder.li_menu.setBackgroundColor(0xFFFAFAD2);

                        if (item.getMaxQtaGruppo() > 0)
                            holder.txtItemMenu.setText(item.getDescrGruppoScelta() + " (max " + String.valueOf(item.getMaxQtaGruppo()) + ")");
                        else
                            holder.txtItemMenu.setText(item.getDescrGruppoScelta());

                        holder.txtItemMenu.setTextColor(0xFF000000);

                        mIDGruppoSceltaPrec = item.getCodiceGruppoScelta();
                    }
                }

                {
                    //Dettaglio scelta menu
                    holder.li_prodotto.setVisibility(View.VISIBLE);
                    holder.li_prodotto.setBackgroundColor(0xFF8FBC8B);

                    holder.txtArticolo.setText(item.getDescrSubArt());

                    holder.txtArticolo.setSingleLine(!mIsMultiLine);

                    // Freshly inflated buttons have empty text and show "0"; after that the button
                    // shows the item's chosen quantity.
                    if (holder.btnQta.getText().equals("")) {
                        holder.btnQta.setText(String.valueOf("0"));
                    } else {
                        holder.btnQta.setText(String.valueOf(item.getQuantitaSceltaArt()));
                    }

                    // The stock label appears only when stock management is on globally and the
                    // item itself tracks stock; otherwise it stays hidden by the reset above.
                    if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && item.getGestioneGiacenza()) {
                        holder.txtGiacenza.setText("[" + String.valueOf(item.getGiacenza()) + "]");
                        holder.txtGiacenza.setVisibility(View.VISIBLE);
                    }
                    holder.txtQty.setText(String.valueOf("0"));
                    holder.txtQty.setVisibility(View.GONE);
                    holder.txtPrice.setText(String.valueOf(item.getPrezzoSubArt()));
                    holder.txtPrice.setVisibility(View.GONE);
                    // The row index must be rewritten on every bind, because every click handler
                    // and dialog callback reads it to locate the item.
                    holder.txtPosition.setText(String.valueOf(position));
                    holder.txtPosition.setVisibility(View.GONE);
                }
            } else {
                // menu
                if (position == 0 || item.getPosition() <= 1) {
                    mIDGruppoSceltaPrec = 0;
                    holder.txtNameMenu.setVisibility(View.VISIBLE);
                    holder.btnQtaMenu.setVisibility(View.VISIBLE);

                    //Da stampare il nome ed il primo articolo del menu scelto
                    holder.txtNameMenu.setText(item.getDescrArt());
                    holder.btnQtaMenu.setText(String.valueOf(item.getQuantitaSceltaMenu()));

                } else {
                    holder.txtNameMenu.setVisibility(View.GONE);
                    holder.btnQtaMenu.setVisibility(View.GONE);
                }

                holder.li_prodotto.setVisibility(View.GONE);
                holder.li_menu.setVisibility(View.GONE);

                holder.txtPosition.setVisibility(View.GONE);
                holder.txtPosition.setText(String.valueOf(position));
            }


        }

        return view;
    }

    /**
     * Opens the quantity dialog in mode 1 with the item's current chosen quantity as the starting
     * value.
     */
    private void impostaQuantita(ViewHolder holder) {
        qtaScelta = getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getQuantitaSceltaArt();

        FragmentManager fm = mFragmentManager;
        CustomEditSubArticoliDialogFragment editNameDialogFragment = new CustomEditSubArticoliDialogFragment(1, getContext().getString(R.string.lbl_quantita_scelta), holder);
        editNameDialogFragment.setQTA(qtaScelta);
        // Show DialogFragment
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    /**
     * Adds exactly one piece: it checks stock, handles weight, stores the new quantity and takes
     * one unit from stock. E.g. quantity 2 and stock 5 become quantity 3 and stock 4.
     */
    private void incrementaQuantita(ViewHolder holder) {
        int qtaCurr;

        try {
            // With stock management on and a tracked item, a stock of zero or less stops the
            // increment, shows [0] and a toast, and leaves the quantity unchanged.
            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGestioneGiacenza()) {

                if (getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGiacenza() <= 0) {
                    holder.txtGiacenza.setText("[" + String.valueOf(0) + "]");
                    Toast.makeText(getContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();

                    return;
                }
            }


            qtaCurr = getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getQuantitaSceltaArt() + 1;

            // A product that is not found leaves the weight untouched; any exception in this block
            // shows a toast and returns before the quantity is changed.
            Product myProd = getSingleProduct(getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getCodSubArt());
            if (myProd != null) {
                if (myProd.hasWeightFlag()) {
                    // AlertDialog.show returns at once, so the quantity below is incremented
                    // before any weight is entered; the weight is set later only if the user
                    // confirms a positive number.
                    if (qtaCurr > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.lbl_peso);

                        // Set up the input
                        final EditText input = new EditText(getContext());
                        // Accepts signed decimal input, so fractional weights can be typed.
                        input.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        input.setText("");
                        input.setFocusable(true);
                        input.setFocusableInTouchMode(true);
                        input.requestFocus();
                        input.selectAll();
                        builder.setView(input);
                        // Set up the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NumberFormat format = NumberFormat.getInstance();

                                try {

                                    // Double.valueOf expects a dot as decimal separator; text it
                                    // cannot parse falls into the catch and shows the "enter a
                                    // number" toast.
                                    double x = Double.valueOf(input.getText().toString());

                                    if (x > 0) {

                                        //Imposto il peso
                                        getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).setPesoSubArt(
                                                x);

                                    } else {
                                        Toast.makeText(getContext(), R.string.msg_MenuSub_InserireValMaggZero, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), R.string.msg_MenuSub_InserireNumero, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();

                    }

                } else {
                    // Products without the weight flag get their weight reset to 0.
                    getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).setPesoSubArt(0);
                }
            }

        } catch (Exception e) {

            Toast.makeText(getContext(), R.string.msg_MenuSub_InserireNumero, Toast.LENGTH_SHORT).show();
            return;
        }


        getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).setQuantitaSceltaArt(qtaCurr);

        holder.btnQta.setText(String.valueOf(qtaCurr));

        // Tracked items lose one unit of stock, which modificaGiacenza also applies to the other
        // items of the same stock group.
        if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGestioneGiacenza()) {
            modificaGiacenza(Integer.valueOf((String) holder.txtPosition.getText()), holder, -1);
        }
    }

    /**
     * Adds qta to this item's stock (negative to consume, positive to give back) and updates its
     * label. Every other item in the same stock group with a different sub-article code gets the
     * same change. E.g. qta -1 on code 10 in group 3 with stock 5, and code 11 in group 3 with
     * stock 5, leaves both at 4.
     */
    private void modificaGiacenza(int position, ViewHolder holder, int qta) {
        int giacenzaCurr;

        int gruppoGiacenza;
        int codSubArt;

        giacenzaCurr = getOrderItems().get(position).getGiacenza();

        gruppoGiacenza = getOrderItems().get(position).getGruppoGiacenza(); //gruppo giacenza (componenti menu)
        codSubArt = getOrderItems().get(position).getCodSubArt();

        giacenzaCurr += qta;

        getOrderItems().get(position).setGiacenza(giacenzaCurr);

        holder.txtGiacenza.setText("[" + String.valueOf(giacenzaCurr) + "]");

        // apply the same stock change to the other items of the same stock group
        if (gruppoGiacenza >= 0) {
            for (int i = 0; i <= getOrderItems().size() - 1; i++) {
                // Items with the same sub-article code are skipped, so a component repeated in the
                // list is not charged twice.
                if (getOrderItems().get(i).getGruppoGiacenza() == gruppoGiacenza && getOrderItems().get(i).getCodSubArt() != codSubArt) {
                    giacenzaCurr = getOrderItems().get(i).getGiacenza();

                    giacenzaCurr += qta;

                    getOrderItems().get(i).setGiacenza(giacenzaCurr);

                    // Redraws so the other rows show their new stock, since only this row's label
                    // was set directly.
                    this.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Applies a quantity typed in the article dialog. The text is parsed with the default locale's
     * NumberFormat, and the button shows the raw input before the checks run. Text that cannot be
     * parsed, or any other exception, ends in a toast and leaves the item quantity unchanged.
     */
    public void onFinishEditSubArtDialog_Articolo(int tipo, String inputText, ViewHolder holder) {

        NumberFormat format = NumberFormat.getInstance();

        try {
            Number numberValue = format.parse(inputText);
            holder.btnQta.setText(inputText);

            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGestioneGiacenza()) {
                int finalQtaSceltaMemo = getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getQuantitaSceltaArt();

                int giacenza = getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGiacenza();

                // Only the increase has to fit in stock. E.g. old quantity 1, stock 2: a new value
                // of 4 needs 3 and reverts the button to "1"; a new value of 3 needs 2 and passes.
                if (giacenza < (numberValue.intValue() - finalQtaSceltaMemo)) {
                    holder.btnQta.setText(String.valueOf(finalQtaSceltaMemo));
                    holder.txtGiacenza.setText("[" + String.valueOf(giacenza) + "]");

                    Toast.makeText(getContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Product myProd = getSingleProduct(getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getCodSubArt());
            if (myProd != null) {
                // Same weight handling as incrementaQuantita, except this input accepts whole
                // numbers only; the dialog again does not block, so the quantity is stored at
                // once.
                if (myProd.hasWeightFlag()) {
                    if (numberValue.intValue() > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Peso");

                        // Set up the input
                        final EditText input = new EditText(getContext());
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setText("");
                        input.setFocusable(true);
                        input.setFocusableInTouchMode(true);
                        input.requestFocus();
                        input.selectAll();
                        builder.setView(input);
                        // Set up the buttons
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NumberFormat format = NumberFormat.getInstance();

                                try {

                                    double x = Double.valueOf(input.getText().toString());

                                    if (x > 0) {

                                        //Imposto il peso
                                        getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).setPesoSubArt(
                                                x);

                                    } else {
                                        Toast.makeText(getContext(), R.string.msg_MenuSub_InserireValMaggZero, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), R.string.msg_MenuSub_InserireNumero, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();

                    }

                } else {
                    getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).setPesoSubArt(0);
                }
            }




            // The old quantity is read before it is overwritten; the stock change is old minus
            // new.
            int finalQtaSceltaMemo = getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getQuantitaSceltaArt();


            // intValue truncates a decimal entry, e.g. 2.7 is stored as 2.
            getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).setQuantitaSceltaArt(numberValue.intValue());
            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGestioneGiacenza()) {
                int giacenza = getOrderItems().get(Integer.valueOf((String) holder.txtPosition.getText())).getGiacenza();

                // E.g. changing 1 to 3 takes 2 from stock (delta -2); changing 3 to 1 gives 2 back
                // (delta +2).
                modificaGiacenza(Integer.valueOf((String) holder.txtPosition.getText()), holder, (finalQtaSceltaMemo - numberValue.intValue()));
            }
        }
        catch (Exception e) {
            Toast.makeText(getContext(), R.string.msg_MenuSub_InserireValMaggZero, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Applies a menu quantity typed in the dialog. Text that cannot be parsed shows a toast, and
     * zero or negative values are ignored with no message. A positive value is first checked
     * against the menu's stock from the database, then written to the button and to every item.
     */
    public void onFinishEditSubArtDialog_Menu(int tipo, String inputText, ViewHolder holder) {
        NumberFormat format = NumberFormat.getInstance();
        Number number = 0;

        try {
            number = format.parse(inputText);
        }
        catch (Exception e) {
            Toast.makeText(getContext(), R.string.msg_MenuSub_InserireNumero, Toast.LENGTH_SHORT).show();
            return;
        }

        if (number.intValue() > 0) {

            // The stock check runs only when stock management is on, a menu code is set, the menu
            // product exists and it tracks stock.
            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze())
            {
                if (mMenuCode > 0) {
                    Product menu = getSingleProduct(mMenuCode);
                    if ((menu != null))
                    {
                        if (menu.getArticoloConGestioneGiacenzaFlag())
                        {
                            BaccoDBAdapter myDb = new BaccoDBAdapter(this.getContext(), false);
                            myDb.openForRead();

                            int giacenza = 0;

                            giacenza = myDb.getGiacenzaProdotto(mMenuCode);

                            myDb.close();

                            // The stock must stay above zero after the order: with stock 3, a
                            // value of 3 leaves 0 and is rejected, while 2 leaves 1 and is
                            // accepted.
                            if (giacenza - number.intValue() <= 0) {
                                Toast.makeText(getContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }

            holder.btnQtaMenu.setText(inputText);

            // Every item gets the same menu quantity, which is what lets other code read it from
            // item 0.
            for (int cnt = getOrderItems().size() - 1; cnt >= 0; cnt--) {
                getOrderItems().get(cnt).setQuantitaSceltaMenu(number.intValue());
            }
        }
    }

    /**
     * Opens a database connection, loads one product by code and closes it again; callers check
     * for a null result.
     */
    public Product getSingleProduct(int id) {
        Product myProd;

        BaccoDBAdapter myDb = new BaccoDBAdapter(getContext(), false);
        myDb.openForWrite();

        myProd = myDb.querySingleProduct(id, false, "");

        myDb.close();

        return myProd;
    }

    /**
     * Returns the live list, so callers' changes reach the adapter directly.
     */
    public List<MenuSubArticoli> getOrderItems() {
        return mOrderItems;
    }

    @Override
    public int getCount() {
        // The count comes from mOrderItems, so it follows the list last passed to setOrderItems.
        return mOrderItems.size();
    }

    public void setOrderItems(List<MenuSubArticoli> orderItems) {
        // Only the reference is replaced, followed by a redraw.
        mOrderItems = orderItems;
        notifyDataSetChanged();
    }

    /**
     * Clears the row's variation container and inflates one label per variation, showing its first
     * description; an empty list leaves the container empty, and a null list throws
     * NullPointerException in the loop.
     */
    public void UpdateVariatonsNames(View parentView, List<Variation> vars) {
        LinearLayout varslayout = parentView.findViewById(R.id.bd_list_order_menusub_item_vars_layout);
        varslayout.removeAllViews();

        for (Variation varname : vars) {
            TextView tvnewvar = (TextView) mInflater.inflate(R.layout.bd_list_order_menusub_item_var_name_layout, varslayout, false);
            varslayout.addView(tvnewvar);
            tvnewvar.setText(varname.getDescription1());
        }
    }
}
