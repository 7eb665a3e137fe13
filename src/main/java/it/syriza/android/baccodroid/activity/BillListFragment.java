package it.syriza.android.baccodroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.OrderItemsBaseAdapter;
import it.syriza.android.baccodroid.adapter.PreparationNotesSpinnerAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteProductsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteVariationsDBAdapter;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.ReturnEsito;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.TipiServizi;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomOKAlertDialogFragment;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.OrderItemMod;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import com.mobeta.android.dslv.DragSortListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show bills and put articles into the list
 *
 */
public class BillListFragment extends Fragment {

	/**
	 * Context menu item ids of the bill list
	 */
	static final int ID_CONTEXTMENU_ModPrezzo = 1;
	static final int ID_CONTEXTMENU_ModPeso = 2;
	static final int ID_CONTEXTMENU_InsNota = 3;
	static final int ID_CONTEXTMENU_ModSottoConto = 4;
	static final int ID_CONTEXTMENU_ElimVarianti = 5;
	/**
	 * Request codes for the correction screens, handled in onActivityResult.
	 */
	public static final int ID_REQUEST_CORRECTION = 1;
	public static final int ID_REQUEST_CORRECTION_VAR = 2;
	public static final int ID_REQUEST_SubArtChiusi = 10;		// Request code invio subarticoli chiusi
	public static final int ID_RITORNODATESSERA = 18;			// Return tessera conto
	/**
	 * Adapter to show the current list of items in the current bill
	 */
	public static OrderItemsBaseAdapter mOrderItemsBaseAdapter;
	/**
	 * Current bill of current table
	 */
	private static List<OrderItem> mCurrentOrderItems;
	private static List<OrderItemMod> mCurrentOrderItems_iniziale;
	/**
	 * Bill list view (with drag sort)
	 */
	private DragSortListView mOrderListView;
	/**
	 * Label to show the total of the current order
	 */
	private TextView txtTotal;
	private TextView txtDescTotal;
	private TextView txtMedia;
	private TextView txtDescMedia;
	/**
	 * Image button to remove items from the current bill
	 */
	private ImageButton mButtonRemoveItem;
	/**
	 * Image button to change items quantity in the current bill
	 */
	private ImageButton mButtonAddQtyItem;
	/**
	 * Image button to change items quantity in the current bill
	 */
	private ImageButton mButtonMinusQtyItem;
	/**
	 * List of preparation notes
	 */
	private List<PreparationNote> mPreparationNotesList;
	/**
	 * Spinner to show preparation notes for each current order item
	 */
	private Spinner mSpinnerPrepNotesBill;
	/**
	 * Adapter for the Spinner for preparation notes
	 */
	private PreparationNotesSpinnerAdapter mPreparationNotesSpinnerAdapter;
	/**
	 * This is the {@link MenuBillActivity} that implements this interface
	 */
	private OnProductOrVariationOrFreeNoteAddedListener mCallback;
	
	// Inserimento da Codice
	private LinearLayout lnyInsDaCodice;				// Layout di inserimento da codice
	private TextView lblInsCodice;						// Testo Inserisci (per operazioni di ricerca codice)
	private EditText txtInsDaCodice;					// textbox di inserimento da codice

	Boolean blnEnableInsDaCodice;						// Abilita la funzione di inserimento da codice

	/**
	 * Implemented by the host activity. The second argument of onProductAdded is the row's
	 * quantity after the change in addProductToBill, the quantity added in addProductCopyToBill,
	 * and -1 from changePriceProduct.
	 */
	public interface OnProductOrVariationOrFreeNoteAddedListener {
		public void onProductAdded(Product product, int prodOldQty);
		public void onVariationAdded(Variation variation);
		public void onOrderItemAdded(OrderItem orderItem);
		public void onOrderItemRemoved(OrderItem orderItem);
		public void onOrderItemQtyUpdated(OrderItem orderItem);
		public void onFreeNoteAdded(String freeNote);
	}

	final int START_SEND_ORDER = 2;
	final int END_SEND_ORDER = 3;
	final int START_UNLOCK_TABLE = 4;
	final int END_UNLOCK_TABLE = 5;
	final int FINISH_ACTIVITY = 6;

	/**
	 * The price and weight screens are started through the activity with these codes.
	 */
	private int ID_REQUEST_WEIGHT_MOD = 8;
	private int ID_REQUEST_PRICE_MOD = 9;
	
	private int currentWaiterCode = 0;					// Current Waiter Code

	/**
	 * Recounted from cover products on every total refresh and used for the average per cover.
	 */
	public int _nCoperti = 0;							// Number of covers in the current bill

	private ImageButton btnTipoServizio;				// Image button to select the type of service

	static BillListFragment newInstance(int param1) {
		Log.w("BaccoDroid", "BillListFragment newInstance()");
		
		BillListFragment fragment = new BillListFragment();
		Bundle args = new Bundle();
		args.putInt("param", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener, so the cast fails here rather than at the
		// first callback.
		try {
			mCallback = (OnProductOrVariationOrFreeNoteAddedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnProductOrVariationOrFreeNoteAddedListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w("BaccoDroid", "BillListFragment onCreate()");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.w("BaccoDroid", "BillListFragment onCreateView()");
		
		View v = inflater.inflate(R.layout.bd_fragment_bill_list, container, false);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean bln_mandatory_conSottoConto = false;

		// The tag is stored on the activity so other code can find this fragment with
		// findFragmentByTag.
		String tag = this.getTag();
		((MenuBillActivity)getActivity()).setTagFragmentBill(tag);
		
		// Get the bundle from intent
		final Bundle b = getActivity().getIntent().getExtras();
		
		// Get the current waiter code
		currentWaiterCode = b.getInt("waiter_code");

		// Return total
		txtDescTotal = (TextView) v.findViewById(R.id.bd_fragment_bill_txt_total);
		if (GlobalSupport.gDeviceProfileSettings.isShowPrices()) {
			txtDescTotal.setVisibility(TextView.VISIBLE);
		}
		else {
			txtDescTotal.setVisibility(TextView.INVISIBLE);
		}
		
		// Tipo Servizio
		btnTipoServizio = (ImageButton) v.findViewById(R.id.bd_fragment_bill_btn_TipoServizio);
		if (!GlobalSupport.gDeviceProfileSettings.isAbilitatoTipoServizio()) {
			btnTipoServizio.setVisibility(View.INVISIBLE);
		}
		btnTipoServizio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Get current service to show
				final int chkServizio = ((MenuBillActivity)getActivity()).getCodTipoServizioLastItemLista();
				String strServizio = "";
				
				AlertDialog.Builder editalert = new AlertDialog.Builder(getActivity());
				editalert.setTitle(getActivity().getString(R.string.msg_Informazioni));
				
				// 0 means the last row has no service type.
				if (chkServizio != 0) {
					strServizio = "Tipo servizio: " + getDescrizioneServizio(chkServizio);
				}
				else {
					strServizio = "Tipo servizio: " + getActivity().getString(R.string.label_NonDefinito);
				}
				
				// Get the table from current intent bundle
				final Bundle b = getActivity().getIntent().getExtras();

				BaccoDBAdapter db = new BaccoDBAdapter(getActivity(), DevicePreferencies.DemoMode);
				db.openForWrite();
				final Table modeltable = db.querySingleTable(b.getString("table_number"));
				db.close();

				//Abilita Tessere Conto
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && !modeltable.isSkipTessereContoInput()) {
					strServizio = strServizio + System.getProperty("line.separator") + getActivity().getString(R.string.lblTessereContoCorrente) + ": " + ((MenuBillActivity)getActivity()).tesseraConto.toString();					
					
					if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo()) {
						// Se selezionata riga articolo, visualizza il numero della tessera assegnata
						if (mOrderItemsBaseAdapter.getCount() > 0) {
							// Row 0 is not considered, and a card number is shown only for a
							// selected product row.
							int currentPosition = mOrderItemsBaseAdapter.getSelectedPosition();
							if (currentPosition > 0 && mOrderItemsBaseAdapter.getOrderItems().get(currentPosition).getType() == 2) {
								strServizio = strServizio + System.getProperty("line.separator") + getActivity().getString(R.string.lblTessereContoRigaSel) + ": " + mOrderItemsBaseAdapter.getOrderItems().get(currentPosition).getNumTesseraConto();
							}
						}
					}
				}
				
				editalert.setMessage(strServizio);
				editalert.setIcon(R.drawable.icon);
				editalert.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Just close the dialog
					}
				});
				
				//Abilita Tessere Conto
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && !modeltable.isSkipTessereContoInput() && GlobalSupport.gDeviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo()) {
					// Changing the card is offered only when cards are on for this table and
					// several cards per table are allowed.
					editalert.setNeutralButton(getActivity().getString(R.string.lblCambiaTessereConto), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intentActivitySelectTessere = new Intent();
							intentActivitySelectTessere.setClassName(getActivity(), ActivityTessereConto.class.getName());
					
							// Put objects to send to the activity
							intentActivitySelectTessere.putExtra("nrMandatoryItems", 0);
							intentActivitySelectTessere.putExtra("freeNote", "");
							intentActivitySelectTessere.putExtra("bln_conSottoConto", false);
							intentActivitySelectTessere.putExtra("nTavolo", b.getString("table_number"));
							intentActivitySelectTessere.putExtra("AproTavolo", false);
								
							// Start activity
							startActivityForResult(intentActivitySelectTessere, ID_RITORNODATESSERA);
						}
					});
				}
				
				AlertDialog alert = editalert.create();
				alert.show();
			}
		});

		txtTotal = (TextView) v.findViewById(R.id.bd_fragment_bill_txt_value_total);
		if (GlobalSupport.gDeviceProfileSettings.isShowPrices()) {
			txtTotal.setVisibility(TextView.VISIBLE);
		}
		else {
			txtTotal.setVisibility(TextView.INVISIBLE);
		}
		
		// Totale coperti
		txtDescMedia = (TextView) v.findViewById(R.id.bd_fragment_bill_txt_media);
		txtMedia = (TextView) v.findViewById(R.id.bd_fragment_bill_txt_value_media);
		
		if (GlobalSupport.gDeviceProfileSettings.isShowTotalAndAverage()) {
			txtDescMedia.setVisibility(TextView.VISIBLE);
			txtMedia.setVisibility(TextView.VISIBLE);
		}
		else {
			txtDescMedia.setVisibility(TextView.INVISIBLE);
			txtMedia.setVisibility(TextView.INVISIBLE);
		}
		

		// Inserimento da codice
		blnEnableInsDaCodice = GlobalSupport.gDeviceProfileSettings.isItemTiddyCode();
		lnyInsDaCodice = (LinearLayout) v.findViewById(R.id.bd_fragment_menu_layout_InsDaCodice);
		if (! blnEnableInsDaCodice) {
			lnyInsDaCodice.setVisibility(LinearLayout.GONE);
		}
		else {
			txtInsDaCodice = (EditText) v.findViewById(R.id.bd_fragment_menu_txt_InsDaCodice);
		}


		mButtonRemoveItem = (ImageButton) v.findViewById(R.id.bd_fragment_bill_btn_delete);
		mButtonRemoveItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null && mOrderItemsBaseAdapter.getCount() > 0) {
					int selectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();

					// Check if selected position is ok (a single row must be a product)
					if (mOrderItemsBaseAdapter.getCount() != 0 && selectedPosition != -1 && selectedPosition < mOrderItemsBaseAdapter.getCount()
							&& (mOrderItemsBaseAdapter.getCount() != 1 || mOrderItemsBaseAdapter.getOrderItems().get(0).getType() == 2)) {
						// The position must be valid, and a one-row bill can lose that row only
						// when it is a product (type 2).
						OrderItem orderItem = getCurrentOrderItems().get(selectedPosition);
						
						//----------------------- Start check multicoperti ------------------------------------
						if (!((MenuBillActivity)getActivity()).CheckMultiCopertiConto(null, orderItem.getQty(), false, orderItem, -orderItem.getQty())) {
							return;
						}
						//----------------------- End check multicoperti -------------------------------------
						
						// Check if printed or not for food
						if (orderItem.isPrinted() == false) {
							// Check if sub article article fisso
							if (orderItem.getArticoloConSubArticoliFlag() == false) {
								// Unprinted rows leave the bill; menu rows take their sub-articles
								// with them.
								doRemoveOrderItem(selectedPosition);
							}
							else {
								// Remove item and sub articolo if in new order
								doRemoveOrderAllItemSubArticoli(selectedPosition, false);
							}
						}
						else {
							if (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() && getDenyWaiterBillEditing(currentWaiterCode) == false) {								
								if (orderItem.getArticoloConSubArticoliFlag() == false) {
									// A printed row stays in the bill with quantity 0.
									orderItem.setQty(0);
								}								
								else {
									doRemoveOrderAllItemSubArticoli(selectedPosition, true);
								}
							}
							else {
								Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();

							}
						}

						// Update the UI
						mOrderItemsBaseAdapter.notifyDataSetChanged();
						refreshTotalOfOrder();

						int newSelectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();
						// With no valid selection left, the menu's SEP checkbox returns to the
						// device default.
						if (mOrderItemsBaseAdapter.getCount() == 0 || newSelectedPosition == -1 || newSelectedPosition >= mOrderItemsBaseAdapter.getCount()) {
							// Get the instance of the MenuListFragment
							MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
							menuListFragment.chkboxSep.setText("SEP");
							menuListFragment.chkboxSep.setChecked(GlobalSupport.gDeviceProfileSettings.isAddItemAsSeparatedItem());
						}
					}
				}
			}
		});
		
		
		mButtonAddQtyItem = (ImageButton) v.findViewById(R.id.bd_fragment_bill_btn_plus);
		mButtonAddQtyItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) 	{
				// Increment quantity
				changeQtaSelectedOrderItem(+1);
			}
		});
		
		// Button minus press
		mButtonMinusQtyItem = (ImageButton) v.findViewById(R.id.bd_fragment_bill_btn_minus);
		mButtonMinusQtyItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Decrement quantity
				changeQtaSelectedOrderItem(-1);
			}
		});

		// Free note
		ImageButton mibtnFreeNote = (ImageButton) v.findViewById(R.id.bd_fragment_bill_btn_free_note);
		mibtnFreeNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				FragmentManager fm = ((MenuBillActivity) getActivity()).getSupportFragmentManager();
				CustomEditDialogFragment editNameDialog = new CustomEditDialogFragment(MenuBillActivity.ID_ASK_EDIT_FREE_NOTE,
						getActivity().getBaseContext().getString(R.string.dialog_free_note_title),
						getActivity().getBaseContext().getString(R.string.dialog_free_note_message));

				// Get the instance of the BillListFragment
				BillListFragment billFragment = (BillListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentBill());
				OrderItem orderItem = billFragment.getCurrentSelectedOrderItem();

				if (orderItem != null) {
					// ---------------------- Start article updated -------------------------------					
					if (orderItem.isPrinted()) {
						// If not enabled, show a message
						if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing()) {
							Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
							return;
						}
						else {
							// Check if we have that the waiter can't change the bill
							if (getDenyWaiterBillEditing(currentWaiterCode) == true) {
								Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// ---------------------- End article updated ---------------------------------		
					
					// Get our note
					if (orderItem.gethasWeightFlag() == true) {						
						// Get current line separator
						String newLineStr = System.getProperty("line.separator");
						
						// Check if we have a note already inserted
						String fullNote = "";
						// On weighted rows the first note line holds the weight, so only the lines
						// after it are edited: "(0.35 kg)" then "no salt" shows "no salt".
						if (orderItem.getNote() != null) {
							// Get the elements of the current note
							String[] tmpResult = orderItem.getNote().split(newLineStr);
							
							// Check if we have more than one row
							if (tmpResult.length > 1) {								
								// Fill new with all notes except the first row
								int i = 1;
								boolean firstValue = true;								
								while (i < tmpResult.length) {
									if (firstValue == true) {
										fullNote = tmpResult[i];
									}
									else {
										fullNote = fullNote + newLineStr + tmpResult[i];
									}
									i++;
									firstValue = false;
								}
								
								editNameDialog.setNota(fullNote);
							}
							else {
								editNameDialog.setNota("");
							}
						}
						else {
							editNameDialog.setNota("");
						}
					}
					else {
						editNameDialog.setNota(orderItem.getNote());
					}
					editNameDialog.show(fm, "fragment_edit_name");
				}
				else {
					editNameDialog.show(fm, "fragment_edit_name");
				}
			}
		});

		mOrderListView = (DragSortListView) v.findViewById(R.id.bd_fragment_bill_list_bill);

		// Initiate the static lists
		mCurrentOrderItems = new ArrayList<OrderItem>();
		// Both lists are static and rebuilt on every view creation. The adapter wraps this same
		// list object, so rows added later show after notifyDataSetChanged.
		mCurrentOrderItems_iniziale = new ArrayList<OrderItemMod>();
		mOrderItemsBaseAdapter = new OrderItemsBaseAdapter(this.getActivity(), getCurrentOrderItems(), GlobalSupport.gDeviceProfileSettings.isShowPrices(), GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency(), GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency(), DevicePreferencies.IsMultiLineItemBillGrid, GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());
		mOrderListView.setAdapter(mOrderItemsBaseAdapter);
		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				if (mOrderItemsBaseAdapter == null || position < 0 || position >= mOrderItemsBaseAdapter.getCount()) { return; }
				mOrderItemsBaseAdapter.setSelectedPosition(position);
				mOrderListView.setSelection(position);
				OrderItem orderItem = getCurrentOrderItems().get(position);
				// Selecting a product row switches the menu list's insert mode by whether the row
				// belongs to a menu.
				if (orderItem.getType() == 2) {
					// Get the instance of the MenuListFragment
					MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
					menuListFragment.setTipoModalitaInserimento(orderItem.getArticoloConSubArticoliFlag() || orderItem.getMasterNumVoce() != 0);
				}
			}
		});
		mOrderListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				OrderItem uSelectedOrderItem = null;
				if (mOrderItemsBaseAdapter == null || getCurrentOrderItems() == null) { return; }

				if (position < 0 || position >= getCurrentOrderItems().size()) { return; }

				// Get the current selected item
				uSelectedOrderItem = getCurrentOrderItems().get(position);
				if (uSelectedOrderItem.getType() == 2) {							// If the selected item is a product
					PreparationNote preparationNote = new PreparationNote(uSelectedOrderItem.getPreparationNoteCode(), "");
					// The lookup relies on PreparationNote equality matching a note built with
					// only the code.
					int posNota = mPreparationNotesList.indexOf(preparationNote);
					if (posNota > -1) {
						mSpinnerPrepNotesBill.setSelection(posNota);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});

		// Context menu
		mOrderListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
				BaccoDBAdapter db;

				SelectedOrderItem mSelectedOrderItem = getSelectedOrderItem();

				// If we have a selected item and it is a product and it's not a note selected the menu
				if (mSelectedOrderItem != null && mSelectedOrderItem.getOrderItem().getCode() > 0) {
					// Get selected order item
					if (mSelectedOrderItem.getOrderItem().isPrinted() == true) {
						// Printed rows get no context menu unless bill editing is on and the
						// waiter is allowed.
						if (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false)  {				
							return;					
						}
						else if (getDenyWaiterBillEditing(currentWaiterCode) == true) {
							return;					
						}
					}
					
					// Get Waiter
					db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
					db.openForWrite();
					Waiter modelwaiter = db.querySingleWaiters(currentWaiterCode);
					db.close();								

					menu.setHeaderTitle(R.string.title_azioni_portata);					

					// Check if we are enabled to modify the price
					if (GlobalSupport.gDeviceProfileSettings.isEnablePriceEditing() && GlobalSupport.gDeviceProfileSettings.isShowPrices() && modelwaiter.isDenyEditBillPrices() == false) {							
						// Add modify price to context menu
						menu.add(0, ID_CONTEXTMENU_ModPrezzo, 0, R.string.menu_popup_ModPrezzo);
					}

					if (mSelectedOrderItem != null && mSelectedOrderItem.getOrderItem().gethasWeightFlag() == true) {
						menu.add(0, ID_CONTEXTMENU_ModPeso, 1, R.string.menu_popup_ModPeso);
					}
					menu.add(0, ID_CONTEXTMENU_InsNota, 2, R.string.menu_popup_NotaLibera);

					if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
						menu.add(0, ID_CONTEXTMENU_ModSottoConto, 3, R.string.menu_popup_ModSottoConto);						
					}
					
					
					// ------------- Start eliminare riga varianti -----------------
					if (mSelectedOrderItem != null && mSelectedOrderItem.getOrderItem().getModifiers() != null && mSelectedOrderItem.getOrderItem().getModifiers().size() > 0) {
						menu.add(0, ID_CONTEXTMENU_ElimVarianti, 4, R.string.menu_popup_ModVariante);						
					}
					// ------------- End eliminare riga varianti ------------------
				}
			}
		});
		////////////////// END - CONTEXT MENU ////////////////////

		mOrderListView.setDropListener(onDrop);
		mOrderListView.setRemoveListener(onRemove);
		mOrderListView.setDragEnabled(true);
		mOrderListView.setDragEnabled(true);

		// Load preparation notes and show Spinner
		loadListPreparationNotesData();
		mSpinnerPrepNotesBill = (Spinner) v.findViewById(R.id.bd_fragment_bill_spinner_prep_notes_bill);
		mPreparationNotesSpinnerAdapter = new PreparationNotesSpinnerAdapter(mPreparationNotesList, getActivity());
		mSpinnerPrepNotesBill.setAdapter(mPreparationNotesSpinnerAdapter);
		mSpinnerPrepNotesBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (mPreparationNotesList == null || position < 0 || position >= mPreparationNotesList.size()) { return; }
				PreparationNote prepNote = mPreparationNotesList.get(position);


				if (prepNote != null) {
					// Get selected item
					SelectedOrderItem mSelectedOrderItem = getSelectedOrderItem();

					// A note change sets the row's code, makes sure a note row exists, then moves
					// the row just below it. The note index is read before the move, and the move
					// relies on it.
					if (mSelectedOrderItem != null && mSelectedOrderItem.getOrderItem().getPreparationNoteCode() != prepNote.getCode()) {
						if (mSelectedOrderItem.getOrderItem().isPrinted() == true) {
							if (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false)  {				
								Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
								return;					
							}
							else if (getDenyWaiterBillEditing(currentWaiterCode) == true) {
								Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
								return;					
							}
						}
						
						// Change preparation note code
						int selectedProductPosition = changePreparationNoteSelectedProduct(prepNote.getCode());

						// Add the preparation note
						int preparationNotePosition = addPreparationNoteToBill(prepNote);

						// Move the product under its preparation note
						moveSelectedProduct(selectedProductPosition, preparationNotePosition + 1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});




		// Controlla se devo inserire un coperto. Se la preferenza e' abilitata e ho un valore definito per 
		// il codice del coperto per il device controllo se lo devo inserire
		int numeroCopertiObbligatori = b.getInt("nr_mandatory_items");
		// Per-sub-bill covers are read only when the device setting allows them.
		if (GlobalSupport.gDeviceProfileSettings.isEnableMostraUnCopertoPerOgniSottoConto()) {
			bln_mandatory_conSottoConto = b.getBoolean("bln_mandatory_conSottoConto");
		}
		// Existing rows load first, so mandatory covers are added after them.
		setCurrentOrderItem(b);

		// Get order free note
		String notaLiberaMandatory = b.getString("freenote_mandatory_items");

		// Number of mandatory items is more than 0
		if (numeroCopertiObbligatori > 0) {
			// Get Product
			BaccoDBAdapter dbAdapter;
			// Mandatory covers go in either as one row with the full count, or as N rows of 1 in
			// sub-bills 1..N. The single row goes in sub-bill 1 when sub-bills are on, else 0.
			// With one per sub-bill, 3 covers give rows in sub-bills 1, 2 and 3. Each added row is
			// followed by the free note, which addFreeNoteToBill puts on the selected row.
			dbAdapter = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
			dbAdapter.openForWrite();
			Product product = dbAdapter.querySingleProduct(GlobalSupport.gDeviceProfileSettings.getMandatoryCoverCode(), false, "");
			dbAdapter.close();

			// If the product is not null
			if (product != null) {
				String mCurrentTableChargeListMode = b.getString("table_chargelistmode");
				int mCurrentTableChargeListValue = b.getInt("table_chargelistvalue");

				// If no sub bills get as many item mandatory set
				if (bln_mandatory_conSottoConto == false) {
					// Check if we are enablig sub bills
					if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
						// First line of bill
						if (addProductToBill(product, numeroCopertiObbligatori, true, null, false, -1, "", mCurrentTableChargeListMode, mCurrentTableChargeListValue, null, true, 1, 0, 0, false, 0, false, 0)) {
							// Add the free note 
							addFreeNoteToBill(notaLiberaMandatory);
						}
					}
					else {
						// First line of bill
						if (addProductToBill(product, numeroCopertiObbligatori, true, null, false, -1, "", mCurrentTableChargeListMode, mCurrentTableChargeListValue, null, true, 0, 0, 0, false, 0, false, 0)) {
							// Add the free note 
							addFreeNoteToBill(notaLiberaMandatory);
						}
					}
				}
				// Else get x lines with 1 quantity
				else {
					// Add as many item mandatory set into their sub bills
					for (int i = 1; i <= numeroCopertiObbligatori; i++) {
						if (addProductToBill(product, 1, true, null, false, -1, "", mCurrentTableChargeListMode, mCurrentTableChargeListValue, null, true, i, 0, 0, false, 0, false, 0)) {
							addFreeNoteToBill(notaLiberaMandatory);
						}
					}
				}
			}
		}

		// Alphanumeric entry - enable alphanumeric entry
		final Boolean blnEnableRicercaCodiceExt = settings.getBoolean("item_checkbox_btnRicerca_CodiceExt", false);
		// Insert alphanumeric code as a number
		Boolean blnCodiceExtNumeric =  settings.getBoolean("item_checkbox_CodiceExt_Numerico", false);


		if (blnEnableInsDaCodice) {
			ImageButton btnInsCodice = (ImageButton) v.findViewById(R.id.bd_fragment_menu_btn_InsDaCodice);
			btnInsCodice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					try {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(((MenuBillActivity)  getActivity()).getTagFragmentBill());
						MenuListFragment menuListFragment = (MenuListFragment) fm.findFragmentByTag(((MenuBillActivity)  getActivity()).getTagFragmentMenu());
						// This stays 0 in external-code search, where the typed text is passed as
						// the code string instead.
						int chkprodotto = 0;

						// Verifico se ho digitato qualcosa nel campo di testo
						if (txtInsDaCodice.getText().length() > 0) {
							//Controllo se ho inserito un numero se si continuo altrimenti elimino il carattere
							if (blnEnableRicercaCodiceExt == false) {	// Controllo di essere in ricerca numerica
								// In numeric search, non-digit text throws NumberFormatException,
								// which the catch below handles by resetting the prompt.
								chkprodotto = Integer.parseInt(txtInsDaCodice.getText().toString());
							}


							// Cerco il prodotto (codice esterno = abilitato, tipo di ricerca solo ext)
							Product modelproduct = getSingleProduct(chkprodotto, blnEnableRicercaCodiceExt, txtInsDaCodice.getText().toString());

							// Se ho trovato l'articolo
							// Chiamo la funzione di inserimento articolo selezionato 
							if (modelproduct != null) {
								// Inizializzo la variabile per il controllo inserimento variante
								ReturnEsito esitoInsert = new ReturnEsito();
								// The result flag starts true and is read after onProductSelected
								// returns.
								esitoInsert.setValue(true);
								((MenuBillActivity)getActivity()).onProductSelected(modelproduct, 1, false, esitoInsert);

								// Verifico se dopo la selezione dell'articolo di devo nascondere la tastiera
								SharedPreferences prefUserManualDefault = PreferenceManager.getDefaultSharedPreferences(getActivity());
								boolean inserimentoVarianti = prefUserManualDefault.getBoolean("item_checkbox_chiuditastiera", false);
								if (inserimentoVarianti == true) {	// Chiudo la tastiera
									// Chiudo la tastiera e resetto la text
									InputMethodManager imm_resetemptytext = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm_resetemptytext.hideSoftInputFromWindow(txtInsDaCodice.getWindowToken(), 0);
									if (blnEnableRicercaCodiceExt == true) {	// Abilitata ricerca per codice esterno
										lblInsCodice.setText(R.string.lblInserisciExt);
									}
									else {
										lblInsCodice.setText(R.string.lblInserisci);
									}
									lblInsCodice.setTextColor(Color.BLUE);
								}
								else if (esitoInsert.getValue() == true) {				// Articolo variante inserito

									lblInsCodice.setText(modelproduct.getDescription1());
									changeForeColorTextViewLastItem();

									// Toast 
									Toast.makeText(getActivity().getApplicationContext(), modelproduct.getDescription1(), Toast.LENGTH_LONG).show();
								}
								// Resetto il valore della text
								txtInsDaCodice.setText("");																								
							}
							else {
								// Verifico se ho inserito una variante
								Variation modelvariation = getSingleVariation(chkprodotto, blnEnableRicercaCodiceExt, txtInsDaCodice.getText().toString());

								// Aggiungo la variante al prodotto se valida
								if (modelvariation != null) {
									// Controllo se ho un articolo selezionato e se accetta modificatori
									if (mOrderItemsBaseAdapter.getSelectedPosition() > 0) {

										((MenuBillActivity)getActivity()).onVariationSelected(modelvariation);

										// Chiudo la tastiera e resetto la text
										InputMethodManager imm_resetemptytext = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm_resetemptytext.hideSoftInputFromWindow(txtInsDaCodice.getWindowToken(), 0);
										txtInsDaCodice.setText("");

										lblInsCodice.setText(modelvariation.getDescription1());
										changeForeColorTextViewLastItem();
									}
									else {
										// A variation typed by code needs a selected row past
										// position 0.
										Toast.makeText(getActivity().getApplicationContext(), R.string.msg_aggDaCodice_articolo_non_permesso, Toast.LENGTH_LONG).show();

										txtInsDaCodice.setText("");								
									}
								}
								else {
									Toast.makeText(getActivity().getApplicationContext(), R.string.msg_NessunArticoloTrovato, Toast.LENGTH_LONG).show();
									txtInsDaCodice.setText("");
								}	
							}
						}
						else {
							// Chiudo la tastiera e resetto la text
							InputMethodManager imm_resetemptytext = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm_resetemptytext.hideSoftInputFromWindow(txtInsDaCodice.getWindowToken(), 0);
							if (blnEnableRicercaCodiceExt == true) {	// Abilitata ricerca per codice esterno
								lblInsCodice.setText(R.string.lblInserisciExt);
							}
							else {
								lblInsCodice.setText(R.string.lblInserisci);
							}
							lblInsCodice.setTextColor(Color.BLUE);
						}
					}
					catch (NumberFormatException ne) {
						// Chiudo la tastiera e resetto la text
						InputMethodManager imm_resetemptytext = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm_resetemptytext.hideSoftInputFromWindow(txtInsDaCodice.getWindowToken(), 0);
						if (blnEnableRicercaCodiceExt == true) {	// Abilitata ricerca per codice esterno
							lblInsCodice.setText(R.string.lblInserisciExt);
						}
						else {
							lblInsCodice.setText(R.string.lblInserisci);
						}
						lblInsCodice.setTextColor(Color.BLUE);
					}
				}
			});
		}

		// se ho selezionato l'opzione per avere un codice alfanumerico
		lblInsCodice = (TextView) v.findViewById(R.id.bd_fragment_menu_caption_InsDaCodice);
		// lblInsCodice is assigned just above, after the click listener is set; the listener reads
		// it only when clicked. txtInsDaCodice exists only when code entry is enabled, so it is
		// used only inside this check.
		if (blnEnableInsDaCodice) {
			if (blnEnableRicercaCodiceExt) {
				lblInsCodice.setText(R.string.lblInserisciExt);

				// Controllo se devo avere il codice esterno numerico
				if (blnCodiceExtNumeric) {
					txtInsDaCodice.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				else {
					txtInsDaCodice.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			// Leaving the field clears it and restores the prompt.
			txtInsDaCodice.setOnFocusChangeListener(new View.OnFocusChangeListener() {			// Controllo se perde il focus la textbox 

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus == false) {	// ho perso il focus
						// Chiudo la tastiera e resetto la text
						txtInsDaCodice.setText("");
						if (blnEnableRicercaCodiceExt == true) {	// Abilitata ricerca per codice esterno
							lblInsCodice.setText(R.string.lblInserisciExt);
						}
						else {
							lblInsCodice.setText(R.string.lblInserisci);
						}
						lblInsCodice.setTextColor(Color.BLUE);
						InputMethodManager imm_resetemptytext = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm_resetemptytext.hideSoftInputFromWindow(txtInsDaCodice.getWindowToken(), 0);
					}
				}
			});
		}

		return v;
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		FragmentManager fm = ((MenuBillActivity)getActivity()).getSupportFragmentManager();
		CustomEditDialogFragment editNameDialog = new CustomEditDialogFragment(MenuBillActivity.ID_ASK_EDIT_FREE_NOTE, getActivity().getBaseContext().getString(R.string.dialog_free_note_title), getActivity().getBaseContext().getString(R.string.dialog_free_note_message));
		
		// Get the instance of the BillListFragment
		BillListFragment billFragment = (BillListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentBill());
		OrderItem mSelectedOrderItem = billFragment.getCurrentSelectedOrderItem();

		switch(item.getItemId()) {
		case ID_CONTEXTMENU_ModPrezzo: // Modifica prezzo
		{
			if (mSelectedOrderItem != null)  {
				
				if (mSelectedOrderItem.gethasWeightFlag() &&  mSelectedOrderItem.getWeight() < 0) {
					// Actually is not possible have a weight negative item. Just show a message
					Toast.makeText(getActivity(), R.string.msg_modpeso_pesonegativo, Toast.LENGTH_LONG).show();				
				}
				else {			
					// An averaged menu cannot have its unprinted rows repriced; printed ones can.
					boolean bln_ArticoloPrezzoMedioComp = GlobalSupport.getSubArticoloConPrezzoMedioComp(getCodeMenuSubArticolo(mSelectedOrderItem.getMasterNumVoce()), getActivity().getApplicationContext());
					
					// Se ho il prezzo medio comp e non e' stampato, allora non devo modificare l'articolo
					if (bln_ArticoloPrezzoMedioComp == true && mSelectedOrderItem.isPrinted() == false) {
						Toast.makeText(getActivity(), R.string.msg_modSubArt_conPrezzoMedioComp, Toast.LENGTH_LONG).show();
					}
					else {
						// Get current product
						Product newp = getCurrentSelectedProductWithoutPage(mSelectedOrderItem.getCode());

						if (newp != null) {
							Intent intentActivityPriceItem = new Intent(getActivity(), PriceItemActivity.class);

							// Check if has weight
							if (mSelectedOrderItem.gethasWeightFlag() == true) {
								// A weighted item without weight can't change its price
								if (mSelectedOrderItem.getWeight() == 0) {
									CustomOKAlertDialogFragment dialogOKAlert = CustomOKAlertDialogFragment.newInstance(getString(R.string.bd_activity_pricetitem_title), getString(R.string.bd_activity_priceitem_ModPrezzoNoPeso));
									dialogOKAlert.show(fm, "dialog");
									return super.onContextItemSelected(item);
								}

								// The price screen works per unit of weight. A zero row price is
								// recalculated from the list for this weight; otherwise the row
								// price is divided by the weight, so 7.00 for 0.35 gives 20.00.
								if (mSelectedOrderItem.getPrice() == 0) {
									Bundle b = getActivity().getIntent().getExtras();
									String mCurrentTableChargeListMode = b.getString("table_chargelistmode");
									int mCurrentTableChargeListValue = b.getInt("table_chargelistvalue");

									if (bln_ArticoloPrezzoMedioComp == false) {
										newp.setPrice(GlobalSupport.getPrice(newp.getCode(), newp.getPrice(), mCurrentTableChargeListMode, mCurrentTableChargeListValue, getActivity().getApplicationContext(), mSelectedOrderItem.getWeight()));
									}
									else {
										newp.setPrice(mSelectedOrderItem.getPriceMedioComp());
									}
								}
								else if (bln_ArticoloPrezzoMedioComp == false) {
									// Set new price calculated as Price / Weight
									newp.setPrice(mSelectedOrderItem.getPrice() / mSelectedOrderItem.getWeight());
								}
								else {
									newp.setPrice(mSelectedOrderItem.getPriceMedioComp() / mSelectedOrderItem.getWeight());
								}
							}
							else if (bln_ArticoloPrezzoMedioComp == false) {
								newp.setPrice(mSelectedOrderItem.getPrice());
							}
							else if (newp.getArticoloConSubArticoliFlag() == false) {
								newp.setPrice(mSelectedOrderItem.getPriceMedioComp());
							}
							else {
								newp.setPrice(mSelectedOrderItem.getPrice());
							}

							// Set new weight
							newp.setWeight(mSelectedOrderItem.getWeight());

							// Put Products menuData instance to the bundle
							intentActivityPriceItem.putExtra("CurrentProduct", newp);
							intentActivityPriceItem.putExtra("weight", mSelectedOrderItem.getWeight());
							// Started through the activity, so the result is delivered to the
							// activity's onActivityResult.
							getActivity().startActivityForResult(intentActivityPriceItem, ID_REQUEST_PRICE_MOD);
						}
					}
				}
			}
			break;
		}
		case ID_CONTEXTMENU_ModPeso: // Modifica peso
		{
			if (mSelectedOrderItem != null)  {
				if (mSelectedOrderItem.gethasWeightFlag() == true) {
					if (mSelectedOrderItem.getWeight() < 0) {
						Toast.makeText(getActivity(), R.string.msg_modpeso_pesonegativo, Toast.LENGTH_LONG).show();
					}
					else {
						// Get current product
						Product newp = getCurrentSelectedProduct(mSelectedOrderItem.getCode(), mSelectedOrderItem.getGrApp());

						if (newp != null) {
							boolean bln_ArticoloPrezzoMedioComp = GlobalSupport.getSubArticoloConPrezzoMedioComp(getCodeMenuSubArticolo(mSelectedOrderItem.getMasterNumVoce()), getActivity().getApplicationContext());
							
							if (bln_ArticoloPrezzoMedioComp == true && mSelectedOrderItem.isPrinted() == false) {
								Toast.makeText(getActivity(), R.string.msg_modSubArt_conPrezzoMedioComp, Toast.LENGTH_LONG).show();
							}
							else {
								Bundle b = getActivity().getIntent().getExtras();
								String mCurrentTableChargeListMode = b.getString("table_chargelistmode");
								int mCurrentTableChargeListValue = b.getInt("table_chargelistvalue");

								double computedprice;

								// Leggiamo il prezzo applicato al prodotto dall'articolo nel conto
								computedprice =  GlobalSupport.getPrice(newp.getCode(), newp.getPrice(), mCurrentTableChargeListMode, mCurrentTableChargeListValue, getActivity().getApplicationContext(), 1d);
								
								// The list price for weight 1 is the fallback. A non-zero row
								// price, or a non-zero average price for averaged menus, replaces
								// it.
								if (bln_ArticoloPrezzoMedioComp == false) {
									if (mSelectedOrderItem.getPrice() != 0) {
										computedprice = mSelectedOrderItem.getPrice();
									}								
								}
								else {
									if (mSelectedOrderItem.getPriceMedioComp() != 0) {
										computedprice = mSelectedOrderItem.getPriceMedioComp();
									}								
								}

								Intent intentActivityWeightItem = new Intent(getActivity(), WeightItemActivity.class);
								if (mSelectedOrderItem.gethasWeightFlag() == true) {
									// Verifico che se ho peso pari a zero provo a reimpostare il prezzo originale, altrimenti divido il prezzo
									// del conto per il peso usato per la selezione dell'articolo
									if (mSelectedOrderItem.getWeight() != 0) {
										// A non-zero row price covers the whole weight, so it
										// becomes a unit price: 7.00 for 0.35 gives 20.00. Weight
										// 0 or a zero row price keeps the computed price.
										if (mSelectedOrderItem.getPrice() == 0) {
											newp.setPrice(computedprice);
										}
										else {
											// Se mSelectedOrderItem.getPrice() e' diverso di zero allora va diviso per il peso dell'oggetto
											newp.setPrice(computedprice / mSelectedOrderItem.getWeight());
										}
									}
									else {
										newp.setPrice(computedprice);
									}
								}
								else {
									newp.setPrice(computedprice);
								}

								// Put Products menuData instance to the bundle
								intentActivityWeightItem.putExtra("CurrentProduct", newp);
								// Also started through the activity, so the result reaches the
								// activity's onActivityResult.
								getActivity().startActivityForResult(intentActivityWeightItem, ID_REQUEST_WEIGHT_MOD);
							}
						}
					}
				}
				else {
					CustomOKAlertDialogFragment dialogOKAlert = CustomOKAlertDialogFragment.newInstance(getString(R.string.bd_activity_BillListFragment_Title_ModPeso), getString(R.string.bd_activity_BillListFragment_ModPeso));
					dialogOKAlert.show(fm, "dialog");
				}
			}
			break;
		}
		case ID_CONTEXTMENU_InsNota: // Nota
		{
			if (mSelectedOrderItem != null)  {
				// Get our note
				if (mSelectedOrderItem.gethasWeightFlag() == true) {						
					// Get current line separator
					String newLineStr = System.getProperty("line.separator");

					// Check if we have a note already inserted
					String fullNote = "";
					// The same weight-line rule as the free note button applies here.
					if (mSelectedOrderItem.getNote() != null) {
						// Get the elements of the current note
						String[] tmpResult = mSelectedOrderItem.getNote().split(newLineStr);

						// Check if we have more than one row
						if (tmpResult.length > 1) {								
							// Fill new with all notes except the first row
							int i = 1;
							boolean firstValue = true;								
							while (i < tmpResult.length) {
								if (firstValue == true) {
									fullNote = tmpResult[i];
								}
								else {
									fullNote = fullNote + newLineStr + tmpResult[i];
								}
								i++;
								firstValue = false;
							}

							editNameDialog.setNota(fullNote);
						}
						else {
							editNameDialog.setNota("");
						}
					}
					else {
						editNameDialog.setNota("");
					}
				}
				else {
					editNameDialog.setNota(mSelectedOrderItem.getNote());
				}
				editNameDialog.show(fm, "fragment_edit_name");
			}
			else {
				editNameDialog.show(fm, "fragment_edit_name");
			}
			break;
		}
		case ID_CONTEXTMENU_ModSottoConto: // Modifica Sotto Conto
		{
			if (mSelectedOrderItem != null)  {
				// Get the conto separato associato al prodotto
				AlertDialog.Builder builderRichiediContoSeparato = new AlertDialog.Builder(getActivity());
				builderRichiediContoSeparato.setTitle("Sottoconto");

				final int previousContoSepId = mSelectedOrderItem.getContoSepID();

				final EditText inputContoSepId = new EditText(getActivity());
				inputContoSepId.setInputType(InputType.TYPE_CLASS_NUMBER);

				inputContoSepId.setText(String.valueOf(previousContoSepId));
				inputContoSepId.setFocusable(true);				
				inputContoSepId.setFocusableInTouchMode(true);
				inputContoSepId.requestFocus();
				inputContoSepId.selectAll();
				builderRichiediContoSeparato.setView(inputContoSepId);

				builderRichiediContoSeparato.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NumberFormat nf = NumberFormat.getInstance();
						try {
							// Verifico se il numero e' una stringa o un numero
							Number num = nf.parse(inputContoSepId.getText().toString());
							// NumberFormat parses with the default locale and ignores trailing
							// text, and intValue drops any fraction. With comma decimals, "3,7"
							// gives 3. Only values above 0 are stored.
							if (num.intValue() > 0) {
								BillListFragment mBillFragment = (BillListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentBill());
								mBillFragment.getCurrentSelectedOrderItem().setContoSepID(num.intValue());
								mOrderItemsBaseAdapter.notifyDataSetChanged();
							}
							else {
								Toast.makeText(getActivity(), "Inserire un valore maggiore di zero.", Toast.LENGTH_SHORT).show();							
							}
						}	
						catch (Exception e) {
							Toast.makeText(getActivity(), "Devi inserire un numero.", Toast.LENGTH_SHORT).show();

							return;
						}
						
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputContoSepId.getWindowToken(), 0);										

					}
				});

				builderRichiediContoSeparato.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputContoSepId.getWindowToken(), 0);								
						dialog.cancel();
					}
				});
				builderRichiediContoSeparato.show();
			}
			
			break;
		}
		case ID_CONTEXTMENU_ElimVarianti: // Modifica varianti della riga
		{
			if (mSelectedOrderItem != null)  {
				Bundle b = getActivity().getIntent().getExtras();
				String mCurrentTableChargeListMode = b.getString("table_chargelistmode");
				int mCurrentTableChargeListValue = b.getInt("table_chargelistvalue");

				// Richiamo l'activity per l'eliminazione delle varianti presenti nel conto
				Intent intentActivityVariantItemCorrection = new Intent(getActivity(), ActivityBillCorrectionItem.class);
				// The correction screen receives one row under the 1-based key CurrentOrderItems1,
				// plus its position. The returned row is written back at that position.
				intentActivityVariantItemCorrection.putExtra("CurrentOrderItemsSize", 1);
				intentActivityVariantItemCorrection.putExtra(String.format("CurrentOrderItems%d", 1), mSelectedOrderItem);

				// Dati Tavolo
				intentActivityVariantItemCorrection.putExtra("CurrentOrderItemsPosition", billFragment.getSelectedOrderItem().getPosition());
				intentActivityVariantItemCorrection.putExtra("table_chargelistmode", mCurrentTableChargeListMode);
				intentActivityVariantItemCorrection.putExtra("table_chargelistvalue", mCurrentTableChargeListValue);

				intentActivityVariantItemCorrection.putExtra("waiter_code", currentWaiterCode);

				// Start activity
				getActivity().startActivityForResult(intentActivityVariantItemCorrection, ID_REQUEST_CORRECTION_VAR);		
			}
			
			break;
		}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Reads the waiter from the database on every call. The flag blocks edits to printed rows.
	 */
	private boolean getDenyWaiterBillEditing(int waiterCode) {

		// Get Waiter
		BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		Waiter retWaiter = db.querySingleWaiters(waiterCode);
		db.close();								

		return retWaiter.isDenyEditBill();
	}

	/**
	 * Loads the bill rows from the bundle under keys order_item0..n-1, skipping null entries. It
	 * then builds the initial snapshot from every row that is not a type 3 note. Both lists are
	 * only appended to.
	 */
	public void setCurrentOrderItem(Bundle b) {

		int numeroCopertiObbligatori = b.getInt("nr_mandatory_items");
		boolean bln_mandatory_conSottoConto = false;
		if (GlobalSupport.gDeviceProfileSettings.isEnableMostraUnCopertoPerOgniSottoConto()) {
			bln_mandatory_conSottoConto = b.getBoolean("bln_mandatory_conSottoConto");
		}


		int itemsSize = b.getInt("nr_order_items");
		if(itemsSize > 0) {
			for(int i=0; i < itemsSize; i++) {
				OrderItem item = b.getParcelable(String.format("order_item%d", i));

				if (item != null) {
					mCurrentOrderItems.add(item);
				}
			}			
			mOrderItemsBaseAdapter.notifyDataSetChanged();
			refreshTotalOfOrder();
			mOrderListView.invalidateViews();
		}

		if (mCurrentOrderItems != null) {
			for (OrderItem orderItem : mCurrentOrderItems) {

				if (orderItem.getType() != 3) {
					// The snapshot copies each field into its own object, and for modifiers only
					// code and price are kept.
					OrderItemMod mNewItint = new OrderItemMod();
					mNewItint.setQty(orderItem.getQty());
					mNewItint.setLockID(orderItem.getLockID());


					List<OrderItemMod> LstMod = new ArrayList<OrderItemMod>();
					if (orderItem.getModifiers() != null) {
						// aggiungo eventuali modificatori
						for (OrderItem mitem : orderItem.getModifiers()) {
							OrderItemMod mNewModint = new OrderItemMod();
							mNewModint.setCode(mitem.getCode());
							mNewModint.setPrice(mitem.getPrice());

							LstMod.add(mNewModint);
						}
					}
					mNewItint.setModifiers(LstMod);

					mNewItint.setPrinted(orderItem.isPrinted());
					mNewItint.setPrice(orderItem.getPrice());
					mNewItint.setCode(orderItem.getCode());
					mNewItint.setPreparationNoteCode(orderItem.getPreparationNoteCode());
					mNewItint.setGrApp(orderItem.getGrApp());
					mNewItint.setNote(orderItem.getNote());
					mNewItint.setOrderItemTimeFromEpoch(orderItem.getOrderItemTimeFromEpoch());
					mNewItint.setDispatchingPreparationNoteTimeFromEpoch(orderItem.getDispatchingPreparationNoteTimeFromEpoch());
					mNewItint.setWeight(orderItem.getWeight());
					
					// Assegno l'id del sottoconto
					mNewItint.setContoSepID(orderItem.getContoSepID());

					mCurrentOrderItems_iniziale.add(mNewItint);
				}
			}	


		}
		
		BaccoDBAdapter dbAdapter = new BaccoDBAdapter(getActivity(), DevicePreferencies.DemoMode);
		dbAdapter.openForWrite();
		Table modeltable = dbAdapter.querySingleTable(b.getString("table_number"));
		dbAdapter.close();
		
		//Abilita Tessere Conto
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && !modeltable.isSkipTessereContoInput()) {
					
					// ------------------  Apro Ordina Tavolo con Tessere Conto ---------------------------
					if (GlobalSupport.gDeviceProfileSettings.isAbilitaApriOrdinaTavoloConTessereConto() && ((MenuBillActivity)getActivity()).tipoApertura.equals("ORDINA")) {
						// Opening a table to order with cards starts from an empty bill, so both
						// the rows and the snapshot are cleared.
						mCurrentOrderItems.clear();
						mCurrentOrderItems_iniziale.clear();
					}		
					
					
					if (!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo()) {
						// Ciclo le righe del tavolo e verifico se ho selezionato articoli salvati con una tessera diversa da quella selezionata
						for (int i = getCurrentOrderItems().size() - 1;i >= 0; --i){
							// With one card per table, product rows saved under another card are
							// dropped from the bill. The matching snapshot entry, found by LockID,
							// is dropped too. Walking backwards keeps the indices valid.
							OrderItem orderItem = getCurrentOrderItems().get(i);
							
							if (orderItem.getType() == 2 && orderItem.getNumTesseraConto() != null) {
								if (!orderItem.getNumTesseraConto().toString().equals(((MenuBillActivity)getActivity()).tesseraConto)) {
									
									// Rimuovo l'articolo selezionato
									// Remove from original information
									for (int i2 = mCurrentOrderItems_iniziale.size() - 1;i2 >= 0; --i2){
										if (mCurrentOrderItems_iniziale.get(i2).getLockID() == orderItem.getLockID()) {
											mCurrentOrderItems_iniziale.remove(i2);
											break;
										}
									}
									
									// Remove from current items
									getCurrentOrderItems().remove(i);
								}
							}
						}
					}
					
					refreshTotalOfOrder();
					mOrderListView.invalidateViews();
					
					
				}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The adapter moves the row. Note codes are then recomputed: a product dragged from
			// under note 5 to under note 7 gets code 7.
			mOrderItemsBaseAdapter.onDrop(from, to);
			mOrderListView.invalidateViews();

			// Adjust the items order according the notes
			adjustPreparationNotesOfOrderItems(getCurrentOrderItems());

			mOrderItemsBaseAdapter.notifyDataSetChanged();
			mOrderItemsBaseAdapter.setSelectedPosition(to);
			mOrderListView.setSelection(to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			OrderItem orderItem;
			orderItem = mOrderItemsBaseAdapter.getItem(which);

			// A swiped product loses one unit, and only the last unit removes the row. A note row
			// is removed at once, and its products take the code of the note above.
			switch (orderItem.getType()) {
			case 2:								// Product
				// If more than 1, just decrement
				if (orderItem.getQty() > 1) {
					orderItem.setQty(orderItem.getQty() - 1);
				}
				else {						
					mOrderItemsBaseAdapter.onRemove(which);
					// Adjust the items order according the notes
					adjustPreparationNotesOfOrderItems(getCurrentOrderItems());						
				}

				// Update the UI
				refreshTotalOfOrder();
				break;
			case 3:								// Preparation note
				mOrderItemsBaseAdapter.onRemove(which);
				// Adjust the items order according the notes
				adjustPreparationNotesOfOrderItems(getCurrentOrderItems());
				break;
			}			

			mOrderListView.invalidateViews();
		}
	};

	private DragSortListView.DragScrollProfile ssProfile =
	new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) mOrderItemsBaseAdapter.getCount()) / 0.001f;
			}
			else {
				return 10.0f * w;
			}
		}
	};

	/**
	 * Load the preparation notes list
	 */
	private void loadListPreparationNotesData() {
		// After loading, a code 0 entry is inserted at index 0. Spinner position 0 therefore means
		// no note, and database notes start at 1.
		BaccoDBAdapter db;

		db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		mPreparationNotesList = db.queryAllPreparationNotes(false, getActivity());
		db.close();	

		// Initialize the preparation note code to empty note
		mPreparationNotesList.add(0, new PreparationNote(0, getString(R.string.msg_senza_attesa)));
	}

	/**
	 * Adjust menu order items
	 * 
	 * @param orderItems
	 */
	private void adjustPreparationNotesOfOrderItems(List<OrderItem> orderItems) {
		// Walks the bill from the top, giving every non-note row the code of the last note row
		// seen. Rows before any note get 0.
		int preparationNoteCode = 0;

		if (orderItems != null) {
			// Ripassa il conto per associare gli articoli alla nota
			for (OrderItem orderItem : orderItems) {
				if (orderItem.getType() == 3) {
					preparationNoteCode = orderItem.getCode();
				}
				else {
					orderItem.setPreparationNoteCode(preparationNoteCode);	
				}
			}
		}
	}

	/**
	 * Get the current bills list of order items
	 * 
	 * @return the bills list of order items
	 */
	public static List<OrderItem> getCurrentOrderItems() {
		return mCurrentOrderItems;
	}
	
	/**
	 * Get the initial list of order items of the bill
	 * 
	 * @return the initial list of order items
	 */
	public static List<OrderItemMod> getCurrentOrderItems_iniziale() {
		return mCurrentOrderItems_iniziale;
	}
	
	/**
	 * Get the current total of bill.
	 * 
	 * @return total to pay
	 */
	public double getTotaleConto() {
		double totalToReturn = getTotalOfOrder();
		
		return totalToReturn;
	}

	/**
	 * Set the current bills list of order items
	 * 
	 * @param currentOrderItems the bills list of order items
	 */
	public static void setCurrentOrderItems(List<OrderItem> currentOrderItems) {
		mCurrentOrderItems = currentOrderItems;
	}

	// START - Menu management methods //
	public boolean addProductToBill(final Product prodotto, int qtaProdotto, boolean separateLine, PreparationNote preparationNote, boolean hasWeight, double weight, String weightUnit, String chargeListMode, int chargeListValue, OrderItem prodottoFromConto, boolean cambioListino, int contosep, int masterNumVoce, int subArticoloCode, boolean skipSubArticoli_limitqty, int LockID, boolean prodottoPrezzoClonato, int position_sublist) 
	{
		// Adds a product to the bill and returns true unless prodotto is null. The row is either
		// merged into an existing one or inserted under its preparation note. Stock, the menu list
		// and the callbacks are updated afterwards.
		boolean blnProdottoInseritoConSuccesso = false;

		if (prodotto != null) {
			List<OrderItem> mCurrentOrderItems;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

			int preparationNoteCode;
			String preparationNoteDescription = getActivity().getApplicationContext().getString(R.string.msg_senza_attesa);
			double price;									// Prezzo associato all'articolo (prezzo base prodotto o sotto articolo fisso)
			int subArticoloCodeMedioComp;					// Codice dell'articolo fisso usato per il prezzo medio comp
			boolean bln_ArticoloPrezzoMedioComp;			// Abilita il sottoarticolo con prezzo medio comp
			OrderItem orderItemToReturn = null;

			// -1 means no predefined comment on the article
			if (prodotto.getCodiceCommentoPredefinito() == -1) {
				// A default comment of -1 on the product means the passed note is used. The
				// exception is a sub-article passed with note code 0: it takes the sub-product's
				// own default comment when that is neither 0 nor -1.
				if (preparationNote == null) {
					preparationNoteCode = 0;
				}
				// -------------------------------------- Codice non preso dal sottoarticolo --------------------------------------
				else if (subArticoloCode == 0) {
					// Get the preparation note code
					preparationNoteCode = preparationNote.getCode();
					preparationNoteDescription = preparationNote.getDescription1();					
				}
				// -------------------------------------- Codice preso dal sottoarticolo --------------------------------------
				else if (preparationNote.getCode() == 0) {
					// Get from subproduct comment note code
					Product subproduct = getSingleProduct(subArticoloCode, false, "");

					if (subproduct != null) {
						if (subproduct.getCodiceCommentoPredefinito() != 0 && subproduct.getCodiceCommentoPredefinito() != -1) {
							preparationNoteCode = subproduct.getCodiceCommentoPredefinito();
							preparationNoteDescription = GlobalSupport.getDescriptionNote(preparationNoteCode, getActivity().getApplicationContext());
						}
						else {
							preparationNoteDescription = getActivity().getApplicationContext().getString(R.string.msg_senza_attesa);
							preparationNoteCode = 0;
						}
					}
					else {
						preparationNoteCode = 0;
					}
				}
				else {
					// Get the preparation note code
					preparationNoteCode = preparationNote.getCode();
					preparationNoteDescription = preparationNote.getDescription1();										
				}
			}
			else if (prodotto.getCodiceCommentoPredefinito() == 0 || prodotto.getCodiceCommentoPredefinito() == -1) {
				preparationNoteDescription = getActivity().getApplicationContext().getString(R.string.msg_senza_attesa);
				preparationNoteCode = 0;
			}
			else {
				// Get note code from article
				preparationNoteCode = prodotto.getCodiceCommentoPredefinito();
				// Any other default code on the product overrides the passed note.
				preparationNoteDescription = GlobalSupport.getDescriptionNote(preparationNoteCode, getActivity().getApplicationContext());
			}

			// A plain product is priced from the list for the given weight, or from the bill row
			// when its price is cloned. Sub-articles and rows with skipSubArticoli_limitqty set go
			// through getPriceSubArticolo.
			if (subArticoloCode == 0 && skipSubArticoli_limitqty == false) {
				// Check if we have passed a product copy
				if (prodottoPrezzoClonato == true && prodottoFromConto != null) {
					price = prodottoFromConto.getPrice();					
				}
				else {
					price = GlobalSupport.getPrice(prodotto.getCode(), prodotto.getPrice(), chargeListMode, chargeListValue, getActivity().getApplicationContext(), weight);
				}
				bln_ArticoloPrezzoMedioComp = false;
				subArticoloCodeMedioComp = 0;
			}
			else {
				// Check if we have passed a product copy
				if (prodottoPrezzoClonato == true && prodottoFromConto != null) {
					price = prodottoFromConto.getPrice();					
				}
				else {
					price = GlobalSupport.getPriceSubArticolo(subArticoloCode, prodotto.getCode(), position_sublist, getActivity().getApplicationContext());
				}

				// Get the sub articolo line that have the medio comp
				if (subArticoloCode == 0) {
					// The menu row itself has no sub-article code, so it finds its fixed
					// sub-article through its master number.
					subArticoloCodeMedioComp = getCodeMenuSubArticolo(masterNumVoce);
				}
				else {
					// When the menu uses average pricing, the row is priced at the product's own
					// list price, or the cloned price. If the reference row or the menu is already
					// printed, averaging is turned off for this insert and the sub-article price
					// stays.
					subArticoloCodeMedioComp = subArticoloCode;
				}

				// Get the check of the sub articolo
				bln_ArticoloPrezzoMedioComp = GlobalSupport.getSubArticoloConPrezzoMedioComp(subArticoloCodeMedioComp, getActivity().getApplicationContext());

				// Se ha il prezzo medio abilitato
				if (bln_ArticoloPrezzoMedioComp == true) {
					// Se ho un articolo di riferimento 
					if (prodottoFromConto != null) {
						// Check if the sub item is printed
						if (prodottoFromConto.isPrinted() == false) {
							// Check if we have passed a product copy
							if (prodottoPrezzoClonato == true && prodottoFromConto != null) {
								price = prodottoFromConto.getPrice();					
							}
							else {
								// Get the price of the item, cause the medio comp
								price = GlobalSupport.getPrice(prodotto.getCode(), prodotto.getPrice(), chargeListMode, chargeListValue, getActivity().getApplicationContext(), weight);
							}
						}
						else {
							// Reset the flag
							bln_ArticoloPrezzoMedioComp = false;
						}
					}
					// Check is printed
					else if (getGiaStampatoMenuSubArticolo(masterNumVoce) == false) {
						// Check if we have passed a product copy
						if (prodottoPrezzoClonato == true && prodottoFromConto != null) {
							price = prodottoFromConto.getPrice();					
						}
						else {
							// Get the price of the item, cause the medio comp
							price = GlobalSupport.getPrice(prodotto.getCode(), prodotto.getPrice(), chargeListMode, chargeListValue, getActivity().getApplicationContext(), weight);
						}
					}
					else {
						// Reset the flag
						bln_ArticoloPrezzoMedioComp = false;
					}
				}
			}

			// Create new OrderItem to add
			OrderItem newItem = new OrderItem(2, qtaProdotto, prodotto.getCode(), prodotto.getDescriptionOriginale(), price, prodotto.getGrApp());

			// newItem is the probe for the lastIndexOf search below. When a bill row is passed,
			// the probe copies that row's fields.
			if (prodottoFromConto != null) {
				newItem.setWeight(prodottoFromConto.getWeight());
				newItem.sethasWeightFlag(prodottoFromConto.gethasWeightFlag());
				newItem.setPrice(prodottoFromConto.getPrice());
				newItem.setQty(prodottoFromConto.getQty());
				newItem.setOrderItemTimeFromEpoch(prodottoFromConto.getOrderItemTimeFromEpoch());
				newItem.setLockID(prodottoFromConto.getLockID());
				newItem.setPreparationNoteCode(prodottoFromConto.getPreparationNoteCode());
				newItem.setNote(prodottoFromConto.getNote());
				newItem.setPrinted(prodottoFromConto.isPrinted());
				newItem.setModifiers(prodottoFromConto.getModifiers());
				newItem.setContoSepID(prodottoFromConto.getContoSepID());
				newItem.setArticoloConSubArticoliFlag(prodottoFromConto.getArticoloConSubArticoliFlag());
				newItem.setMasterNumVoce(prodottoFromConto.getMasterNumVoce());
				newItem.setArticoloConSubArticoliChiusiFlag(prodottoFromConto.getArticoloConSubArticoliChiusiFlag());
				newItem.setArticoloMenuDelGiornoFlag(prodottoFromConto.getArticoloMenuDelGiornoFlag());

				//Abilita Tessere Conto
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					newItem.setNumTesseraConto(((MenuBillActivity)getActivity()).tesseraConto.toString());
				}
			}
			else {
				newItem.setWeight(weight);
				newItem.sethasWeightFlag(hasWeight);
				newItem.setPrice(price);
				newItem.setPrinted(false);
				newItem.setPreparationNoteCode(preparationNoteCode);
				newItem.setOrderItemTimeFromEpoch(0L);
				newItem.setNote(preparationNoteDescription);
				newItem.setContoSepID(contosep);
			}

			mCurrentOrderItems = getCurrentOrderItems();

			int productIndexInOrder;
			if (cambioListino == false) {						
				// Without a price list change, the bill is searched from the end for a row equal
				// to newItem. Which fields count depends on OrderItem equality.
				productIndexInOrder = mCurrentOrderItems.lastIndexOf(newItem);	
			}
			// Se l'aggregazione di tutti gli articoli nei sottoconti non e' abilitata verifico l'articolo passato dal conto
			else if (settings.getBoolean("item_checkbox_btnRaggAllArticoli", false) == false) {				
				// Verifico che non vada in conflitto con articoli identici inseriti in precedenza (con coperti ed articoli con sottoarticolo master e slave)
				if (prodottoFromConto != null && subArticoloCodeMedioComp == 0) {
					// Only the row passed from the bill can absorb the quantity. It must be
					// unprinted, with no modifiers, note or send time, and must match code, price,
					// weight and sub-bill, plus the card when cards are on. The note code is
					// compared as 0 unless the row is weighted or a positive note code was
					// resolved.
					int prepNoteAdapter;
					if (prodottoFromConto.gethasWeightFlag() == true || preparationNoteCode > 0) {
						prepNoteAdapter = preparationNoteCode;
					}
					else {
						prepNoteAdapter = 0;
					}

					// Verifico se ho un articolo identico
					boolean blnArticoloIdentico;
					if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
						blnArticoloIdentico = prodottoFromConto.getCode() == prodotto.getCode() && prodottoFromConto.isPrinted() == false
								&& prodottoFromConto.getPreparationNoteCode() == prepNoteAdapter 
								&& prodottoFromConto.getModifiers() == null
								&& prodottoFromConto.getPrice() == price 
								&& prodottoFromConto.getOrderItemTimeFromEpoch() == 0 
								&& prodottoFromConto.getNote() == null 
								&& prodottoFromConto.getWeight() == weight
								&& prodottoFromConto.getContoSepID() == contosep
								&& prodottoFromConto.getNumTesseraConto().equals(((MenuBillActivity)getActivity()).tesseraConto.toString());
					}
					else {
						blnArticoloIdentico = prodottoFromConto.getCode() == prodotto.getCode() && prodottoFromConto.isPrinted() == false
								&& prodottoFromConto.getPreparationNoteCode() == prepNoteAdapter 
								&& prodottoFromConto.getModifiers() == null
								&& prodottoFromConto.getPrice() == price 
								&& prodottoFromConto.getOrderItemTimeFromEpoch() == 0 
								&& prodottoFromConto.getNote() == null 
								&& prodottoFromConto.getWeight() == weight
								&& prodottoFromConto.getContoSepID() == contosep;
					}

					if (blnArticoloIdentico) {
						orderItemToReturn = prodottoFromConto;
						// 0 is only a placeholder here, because the branch that adds to
						// orderItemToReturn resets the index to -1.
						productIndexInOrder = 0;
					}
					else {
						productIndexInOrder = -1;
					}
				}
				else {
					orderItemToReturn = null;
					productIndexInOrder = -1;
				}
			}
			else {
				OrderItem newItem1 = new OrderItem(2, qtaProdotto, prodotto.getCode(), prodotto.getDescriptionOriginale(), price, prodotto.getGrApp());
				newItem1.setContoSepID(contosep);
				
				if (preparationNote != null) {
					newItem1.setPreparationNoteCode(preparationNoteCode);	
				}				

				//Abilita Tessere Conto
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					newItem1.setNumTesseraConto(((MenuBillActivity)getActivity()).tesseraConto.toString());
				}

				// Get the first occurence
				productIndexInOrder = getProductIDCloneNelConto(newItem1);
			}

			int qtaTotaleProdotto;
			// There are three outcomes: add to the row passed from the bill, add to a matching row
			// already in the bill, or insert a new row. A separate line always takes the third
			// path.
			if (orderItemToReturn != null && separateLine == false) {
				// Add the quantity to the item passed from the bill
				qtaTotaleProdotto = orderItemToReturn.getQty() + qtaProdotto;
				orderItemToReturn.setQty(qtaTotaleProdotto);
				if (hasWeight == true) {
					orderItemToReturn.sethasWeightFlag(true);
					orderItemToReturn.setWeight(weight);

					// Get current line separator
					String newLineStr = System.getProperty("line.separator");						

					// Get our note
					String sep = String.format("(%.2f %s)", weight, weightUnit);
					// On weighted rows the first note line holds the weight, formatted like "(0.35
					// kg)" with the default locale's decimal separator. That line is replaced and
					// every line after it is kept.
					String fullNote = "";
					if (orderItemToReturn.getNote() != null) {
						// Get the elements of the current note
						String[] tmpResult = orderItemToReturn.getNote().split(newLineStr);

						// Check if we have more than one row
						if (tmpResult.length > 1) {								
							// Fill new with all notes except the first row
							int i = 1;
							boolean firstValue = true;								
							while (i < tmpResult.length) {
								if (firstValue == true) {
									fullNote = tmpResult[i];
								}
								else {
									fullNote = fullNote + newLineStr + tmpResult[i];
								}
								i++;
								firstValue = false;
							}

							orderItemToReturn.setNote(sep + newLineStr + fullNote);
						}
						else {
							orderItemToReturn.setNote(sep);
						}
					}
					else {
						orderItemToReturn.setNote(sep);
					}
				}
				else {
					orderItemToReturn.sethasWeightFlag(false);
				}

				orderItemToReturn.setPrice(price);
				orderItemToReturn.setPriceMedioComp(price);

				// Se abilitata le tessere conti modifico il numero assegnato
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					orderItemToReturn.setNumTesseraConto(((MenuBillActivity)getActivity()).tesseraConto.toString());
				}

				// The row already sits in the bill, so no position is selected for it.
				productIndexInOrder = -1;
			}
			else if (productIndexInOrder > -1 && separateLine == false) {
				// Get the product that have to add the quantity
				OrderItem similarItemIntoBill = getCurrentOrderItems().get(productIndexInOrder);

				qtaTotaleProdotto = similarItemIntoBill.getQty() + qtaProdotto;
				similarItemIntoBill.setQty(qtaTotaleProdotto);
				if (hasWeight == true) {
					similarItemIntoBill.sethasWeightFlag(true);
					similarItemIntoBill.setWeight(weight);

					// Get current line separator
					String newLineStr = System.getProperty("line.separator");						

					// Get our note
					String sep = String.format("(%.2f %s)", weight, weightUnit);
					String fullNote = "";
					if (similarItemIntoBill.getNote() != null) {
						// Get the elements of the current note
						String[] tmpResult = similarItemIntoBill.getNote().split(newLineStr);

						// Check if we have more than one row
						if (tmpResult.length > 1) {								
							// Fill new with all notes except the first row
							int i = 1;
							boolean firstValue = true;								
							while (i < tmpResult.length) {
								if (firstValue == true) {
									fullNote = tmpResult[i];
								}
								else {
									fullNote = fullNote + newLineStr + tmpResult[i];
								}
								i++;
								firstValue = false;
							}

							similarItemIntoBill.setNote(sep + newLineStr + fullNote);
						}
						else {
							similarItemIntoBill.setNote(sep);
						}
					}
					else {
						similarItemIntoBill.setNote(sep);
					}
				}
				else {
					similarItemIntoBill.sethasWeightFlag(false);
				}

				similarItemIntoBill.setPrice(price);
				similarItemIntoBill.setPriceMedioComp(price);

				orderItemToReturn = similarItemIntoBill;
			}
			else {
				// A type 3 row represents a preparation note. It is inserted only when the bill
				// has no row equal to it.
				OrderItem preparationNoteItem = new OrderItem(3, preparationNoteCode, preparationNoteDescription, 0);

				orderItemToReturn = new OrderItem(2, qtaProdotto, prodotto.getCode(), prodotto.getDescriptionOriginale(), price, prodotto.getGrApp());
				orderItemToReturn.setPreparationNoteCode(preparationNoteCode);
				orderItemToReturn.setPrinted(false);

				if (hasWeight == true) {
					orderItemToReturn.setWeight(weight);
					orderItemToReturn.sethasWeightFlag(true);

					// Get current line separator
					String newLineStr = System.getProperty("line.separator");						

					// Get our note
					String sep = String.format("(%.2f %s)", weight, weightUnit);
					String fullNote = "";
					if (orderItemToReturn.getNote() != null) {
						// Get the elements of the current note
						String[] tmpResult = orderItemToReturn.getNote().split(newLineStr);

						// Check if we have more than one row
						if (tmpResult.length > 1) {								
							// Fill new with all notes except the first row
							int i = 1;
							boolean firstValue = true;								
							while (i < tmpResult.length) {
								if (firstValue == true) {
									fullNote = tmpResult[i];
								}
								else {
									fullNote = fullNote + newLineStr + tmpResult[i];
								}
								i++;
								firstValue = false;
							}

							orderItemToReturn.setNote(sep + newLineStr + fullNote);
						}
						else {
							orderItemToReturn.setNote(sep);
						}
					}
					else {
						orderItemToReturn.setNote(sep);
					}
				}
				else {
					orderItemToReturn.sethasWeightFlag(false);
				}
				
				// Se abilitata le tessere conti assegno il numero assegnato
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					orderItemToReturn.setNumTesseraConto(((MenuBillActivity)getActivity()).tesseraConto.toString());
				}

				orderItemToReturn.setContoSepID(contosep);

				// Look for the preparation note position
				int myIndex = getCurrentOrderItems().indexOf(preparationNoteItem);

				// Finding the note row relies on OrderItem equality matching a type 3 row built
				// from the resolved note code and description.
				if (myIndex != -1) {
					// Look for the next comment
					int nextComment = -1;
					for (int i = myIndex + 1; i < getCurrentOrderItems().size(); i++) {
						if (getCurrentOrderItems().get(i).getType() == 3) {
							nextComment = i;
							break;
						}
					}
					// nextComment stays -1 when no note follows the found note, so this test also
					// covers the case where there is no later note.
					if (nextComment > myIndex) {
						// In this branch LockID serves as the insertion index, and 0 means no
						// index was given. Without an index the row goes just before the next
						// preparation note, and LockID then records where the row landed so it can
						// become the selection.
						if (LockID == 0) {
							getCurrentOrderItems().add(nextComment, orderItemToReturn);
							LockID = nextComment;
						}
						else {
							getCurrentOrderItems().add(LockID, orderItemToReturn);
						}
					}
					else if (LockID != 0) {
						getCurrentOrderItems().add(LockID, orderItemToReturn);
					}
					else {
						getCurrentOrderItems().add(orderItemToReturn);
						LockID = getCurrentOrderItems().size() - 1;
					}
				}
				else if (LockID != 0) {
					// Add preparation note
					getCurrentOrderItems().add(LockID, preparationNoteItem);

					// Add the item
					LockID++;
					// The note row took the original LockID slot, so the product goes one row
					// below it.
					getCurrentOrderItems().add(LockID, orderItemToReturn);
				}
				else {
					// No equal note row exists yet, so a new note row is appended with the product
					// right after it. On an empty bill, for example, the note lands at 0 and the
					// product at 1, and 1 becomes the selected position.
					getCurrentOrderItems().add(preparationNoteItem);
					getCurrentOrderItems().add(orderItemToReturn);

					// Selected position
					LockID = getCurrentOrderItems().size() - 1;
				}

				orderItemToReturn.setMasterNumVoce(masterNumVoce);
				orderItemToReturn.setArticoloConSubArticoliFlag(prodotto.getArticoloConSubArticoliFlag());
				orderItemToReturn.setArticoloConSubArticoliChiusiFlag(prodotto.getArticoloConSubArticoliChiusiFlag());

				orderItemToReturn.setPriceMedioComp(price);

				// Check if we have passed a product price copy
				if (prodottoPrezzoClonato == true && prodottoFromConto != null) {
					orderItemToReturn.setNote(prodottoFromConto.getNote());
					orderItemToReturn.setWeight(prodottoFromConto.getWeight());
					
					//Abilita Tessere Conto
					if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
						orderItemToReturn.setNumTesseraConto(((MenuBillActivity)getActivity()).tesseraConto.toString());
					}
				}

				// For a menu with average pricing, the row stores its own list or sub-article
				// price in priceMedioComp. setTotalMenuSubArticoliConPrezzoMedioComp later sets
				// the shown price to 0 and puts the average on the menu row.
				if (bln_ArticoloPrezzoMedioComp == true) {
					double priceMedioComp;
					// Get the price of the item
					if (subArticoloCode == 0) {
						priceMedioComp = GlobalSupport.getPrice(prodotto.getCode(), prodotto.getPrice(), chargeListMode, chargeListValue, getActivity().getApplicationContext(), weight);
					}
					else {
						// Save the price of the sub item
						priceMedioComp = GlobalSupport.getPriceSubArticolo(subArticoloCode, prodotto.getCode(), position_sublist, getActivity().getApplicationContext());
					}

					orderItemToReturn.setPriceMedioComp(priceMedioComp);
				}

				orderItemToReturn.setArticoloMenuDelGiornoFlag(prodotto.getArticoloMenuDelGiornoFlag());

				qtaTotaleProdotto = qtaProdotto;
				// The index where the new row was inserted becomes the selection target.
				productIndexInOrder = LockID;
			}

			// Get list item instance
			MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());

			// Check if use stockhold
			if (prodotto != null && GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() == true && prodotto.getArticoloConGestioneGiacenzaFlag() == true) {
				// Stock moves by qtaProdotto, the quantity asked for, not by the merged total.
				// true is the same flag aggiornaGiacenzaProdotto passes for positive quantities.
				BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
				db.openForRead();
				db.modificaGiacenzaProdotto(prodotto.getCode(), true, qtaProdotto);
				db.close();

				// If selected
				if (menuListFragment != null) {
					// Update list of ProductData and current product
					menuListFragment.AggiornaGiacenzeUI();
				}
			}

			// Tell the adapter that data has changed, so that it reloads and repaints the list
			mOrderItemsBaseAdapter.notifyDataSetChanged();

			// Check the current selected position
			if (productIndexInOrder > 0) {
				// Only indices above 0 are selected, so a row at position 0 never becomes the
				// selection here.
				mOrderItemsBaseAdapter.setSelectedPosition(productIndexInOrder);
			}
			refreshTotalOfOrder();
			mOrderListView.invalidateViews();

			// Check the current selected position
			if (productIndexInOrder > 0) {
				mOrderListView.setSelection(productIndexInOrder);
			}

			// Update the current spinner position for preparation notes
			int posNota = mPreparationNotesList.indexOf(new PreparationNote(preparationNoteCode, ""));
			if (posNota > -1) {
				mSpinnerPrepNotesBill.setSelection(posNota);
			}

			// If not null the callback
			if (mCallback != null) {
				// onProductAdded receives the row's quantity after any merge; adding 1 to a row of
				// 2, for example, passes 3.
				mCallback.onProductAdded(prodotto, qtaTotaleProdotto);
				mCallback.onOrderItemAdded(orderItemToReturn);
			}

			// Aggiorno i prezzi del menu con prezzo medio comp
			if (bln_ArticoloPrezzoMedioComp == true) {
				// The averaged menu is recomputed only after the row is in place, and the total is
				// refreshed again because prices changed.
				setTotalMenuSubArticoliConPrezzoMedioComp(masterNumVoce);

				// Update the total
				refreshTotalOfOrder();
			}

			//============================================================== Start sub articolo ==============================================================
			if (menuListFragment != null && prodotto !=  null) {
				// Check if the article have the pack
				if (prodotto.getArticoloConSubArticoliFlag() == false) {
					// Check if null, that means simple product
					if (orderItemToReturn != null) {
						// Have put a similar product to another into the bill
						// So get from order item the properties to bypass the product list
						if (orderItemToReturn.getArticoloConSubArticoliFlag() == false && orderItemToReturn.getMasterNumVoce() == 0) {																										
							menuListFragment.chkboxSep.setText("SEP");
							menuListFragment.chkboxSep.setChecked(GlobalSupport.gDeviceProfileSettings.isAddItemAsSeparatedItem());						
						}
					}
					else {																										
						menuListFragment.chkboxSep.setText("SEP");
						menuListFragment.chkboxSep.setChecked(GlobalSupport.gDeviceProfileSettings.isAddItemAsSeparatedItem());
					}

					if (orderItemToReturn == null || orderItemToReturn.getArticoloConSubArticoliFlag() || orderItemToReturn.getMasterNumVoce() == 0) {
						// The menu list reloads the product's group unless the item was added to a
						// menu row, that is, a row with a master number other than 0 and no
						// sub-article flag.
						menuListFragment.RicaricaGruppo(prodotto.getGrApp(), prodotto.getCode());
					}
				}
				else {
					// Set the swap item 
					menuListFragment.chkboxSep.setText("[+]");
					menuListFragment.chkboxSep.setChecked(true);
				}
			}

			blnProdottoInseritoConSuccesso = true;
		}

		return blnProdottoInseritoConSuccesso;
	}

	/**
	 * Check if a product is already present in the current order
	 * 
	 * @param myProductToBill - the order item to look for
	 * @return -1 if not found or the index of the order item in the order items
	 */
	private int getProductIDCloneNelConto(OrderItem myProductToBill) {
		// Only unprinted product rows can take more quantity. They must not belong to a menu, must
		// have no modifiers, note or send time, and must have been added without weight (-1). They
		// must also match code, note code, price and sub-bill. When cards are on, the probe's card
		// must equal the current card.
		boolean blnProdottoTrovato = false;
		OrderItem prodottocontoclone = null;

		if (getCurrentOrderItems() == null) {
			return -1;
		}

		for (int i = 0; i < getCurrentOrderItems().size(); i++) {
			prodottocontoclone = getCurrentOrderItems().get(i);

			// Check if we are in the same case
			if (prodottocontoclone.getType() == 2 && prodottocontoclone.isPrinted() == false) {					
				// Add other parameters
				if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					if (myProductToBill.getCode() == prodottocontoclone.getCode()
							&& prodottocontoclone.getPreparationNoteCode() == myProductToBill.getPreparationNoteCode() 
							&& prodottocontoclone.getModifiers() == null
							&& myProductToBill.getPrice() == prodottocontoclone.getPrice() 
							&& prodottocontoclone.getOrderItemTimeFromEpoch() == 0 
							&& prodottocontoclone.getNote() == null 
							&& prodottocontoclone.getWeight() == -1
							&& myProductToBill.getContoSepID() == prodottocontoclone.getContoSepID()
							&& prodottocontoclone.getMasterNumVoce() == 0
							&& myProductToBill.getNumTesseraConto().equals(((MenuBillActivity)getActivity()).tesseraConto.toString())
							) {

						blnProdottoTrovato = true;
						break;
					}					
				}
				else {
					if (myProductToBill.getCode() == prodottocontoclone.getCode()
							&& prodottocontoclone.getPreparationNoteCode() == myProductToBill.getPreparationNoteCode() 
							&& prodottocontoclone.getModifiers() == null
							&& myProductToBill.getPrice() == prodottocontoclone.getPrice() 
							&& prodottocontoclone.getOrderItemTimeFromEpoch() == 0 
							&& prodottocontoclone.getNote() == null 
							&& prodottocontoclone.getWeight() == -1
							&& myProductToBill.getContoSepID() == prodottocontoclone.getContoSepID()
							&& prodottocontoclone.getMasterNumVoce() == 0
							) {

						blnProdottoTrovato = true;
						break;
					}
				}
			}
		}				

		int index;

		if (blnProdottoTrovato == true) {
			// The match is located again with lastIndexOf, so the index follows OrderItem
			// equality. With several equal rows the last one is returned.
			index = getCurrentOrderItems().lastIndexOf(prodottocontoclone);
		}
		else {
			index = -1;
		}

		return index;
	}
	
	
	// ------------------------------------- Sposta conto da postazione master ----------------------
	/**
	 * Permette di inserire un articolo copia proveniente dalla propria lista di conto.
	 * Gli articoli con sottoarticoli vengono reinseriti con i relativi sottoarticoli.
	 */
	public boolean addProductCopyToBill(final Product prodotto, int qtaProdotto, boolean separateLine, PreparationNote preparationNote, boolean hasWeight, double weight, String weightUnit, String chargeListMode, int chargeListValue, OrderItem prodottoFromConto) {
		// Copies a bill row as a new unprinted row. Plain rows are inserted before the first
		// preparation note after row 0, or at the end. Menu rows are rebuilt through the
		// sub-article screen when the product has choice groups, otherwise by copying the linked
		// rows. Returns true only for plain rows.
		boolean blnProdottoInseritoConSuccesso = false;

		if (prodotto != null) {
			int productIndexInOrder;
			OrderItem orderItemToReturn;

			if (prodottoFromConto.getArticoloConSubArticoliFlag() == false) {
				double price = prodottoFromConto.getPrice();					

				// Create new OrderItem to add
				orderItemToReturn = new OrderItem(2, qtaProdotto, prodottoFromConto.getCode(), prodottoFromConto.getDescription(), price, prodottoFromConto.getGrApp());
				orderItemToReturn.setPreparationNoteCode(prodottoFromConto.getPreparationNoteCode());
				orderItemToReturn.setPrinted(false);
				orderItemToReturn.setWeight(prodottoFromConto.getWeight());
				orderItemToReturn.sethasWeightFlag(prodottoFromConto.gethasWeightFlag());
				orderItemToReturn.setArticoloConSubArticoliFlag(prodottoFromConto.getArticoloConSubArticoliFlag());
				orderItemToReturn.setArticoloConSubArticoliChiusiFlag(prodottoFromConto.getArticoloConSubArticoliChiusiFlag());

				// Sub article
				orderItemToReturn.setMasterNumVoce(prodottoFromConto.getMasterNumVoce());
				orderItemToReturn.setArticoloMenuDelGiornoFlag(prodottoFromConto.getArticoloMenuDelGiornoFlag());
				orderItemToReturn.setNote(prodottoFromConto.getNote());
				orderItemToReturn.setModifiers(prodottoFromConto.getModifiers());

				int contoSepID = prodottoFromConto.getContoSepID();

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The copy goes into the sub-bill currently selected in the menu list, unless that
				// preference is off (it defaults to on).
				if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti() && settings.getBoolean("subbills_preferences_checkbox_copyorder_usecurrentsubbill", true)) {
					MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
					contoSepID = menuListFragment.getContoSepID_Selezionato();
				}
				orderItemToReturn.setContoSepID(contoSepID);								
				
				orderItemToReturn.setPriceMedioComp(prodottoFromConto.getPriceMedioComp());

				// Look for the first preparation note after the first row
				productIndexInOrder = -1;
				for (int i = 1; i < getCurrentOrderItems().size(); i++){
					// If we find a note
					if (getCurrentOrderItems().get(i).getType() == 3) {
						productIndexInOrder = i;
						break;
					}
				}						
				if (productIndexInOrder > 0) {
					getCurrentOrderItems().add(productIndexInOrder, orderItemToReturn);
				}
				else {
					getCurrentOrderItems().add(orderItemToReturn);

					// Selected position
					productIndexInOrder = getCurrentOrderItems().size() - 1;
				}					 					
			}
			else {
				// Menu rows are added by the code below, so no position is selected here.
				productIndexInOrder = 0;
				orderItemToReturn = null;
			}

			// Get list item instance
			MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());

			// ------------------------------ Start subarticoli -------------------------------------
			if (prodottoFromConto.getArticoloConSubArticoliFlag() == true) {
				// Con gruppi a scelta faccio scegliere i sottoarticoli all'utente
				if (getPresenzaGruppiAScelta(prodotto.getCode())) {						
					int currentSubConto = 0;
					if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
						currentSubConto = menuListFragment.getContoSepID_Selezionato();
					}

					// Richiamo l'activity
					Intent intentActivityArticoliFissi = new Intent(getActivity(), ActivityMenuSubArticoli.class);

					// Put prodotti Menu instance to the bundle
					intentActivityArticoliFissi.putExtra("CurrentProduct", prodotto);

					// Aggiunge il numero sottoconto selezionato
					intentActivityArticoliFissi.putExtra("ContoSepID", currentSubConto);

					// Start activity
					getActivity().startActivityForResult(intentActivityArticoliFissi, ID_REQUEST_SubArtChiusi);
				}
				else {
					inserisciSubArticoliNonChiusiFromMenuSelezionato(prodotto, prodottoFromConto, qtaProdotto, separateLine);
				}		       
			}
			// ------------------------------ End subarticoli -------------------------------------


			if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
				// Check if use stockhold
				if (prodotto.getArticoloConGestioneGiacenzaFlag() == true && getPresenzaGruppiAScelta(prodotto.getCode()) == false) {
					BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
					db.openForRead();
					db.modificaGiacenzaProdotto(prodotto.getCode(), true, qtaProdotto);
					db.close();

					// Update data item
					menuListFragment.refresh_ProductData(prodotto.getGrApp());
				}

				// Update the stock of the variations of the copied item
				if (orderItemToReturn != null && orderItemToReturn.getModifiers() != null) {
					Variation myVariation = null;
					for (OrderItem mitem : orderItemToReturn.getModifiers()) {
						myVariation = getSingleVariation(mitem.getCode(), false, "");

						if (myVariation != null && myVariation.getVarianteConGestioneGiacenzaFlag()) {
							BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
							db.openForRead();
							db.modificaGiacenzaVariante(myVariation.getCode(), true, 1);
							db.close();
						}
					}

					if (myVariation != null) {
						menuListFragment.refresh_ProductData(myVariation.getGrApp());
					}
				}
			}

			if (prodottoFromConto.getArticoloConSubArticoliFlag() == false) {
				// Tell the adapter that data has changed, so that it reloads and repaints the list
				mOrderItemsBaseAdapter.notifyDataSetChanged();
				mOrderItemsBaseAdapter.setSelectedPosition(productIndexInOrder);

				// Aggiorno i prezzi del menu con prezzo medio comp
				if (GlobalSupport.getSubArticoloConPrezzoMedioComp(getCodeMenuSubArticolo(prodottoFromConto.getMasterNumVoce()), getActivity().getApplicationContext())) {
					setTotalMenuSubArticoliConPrezzoMedioComp(prodottoFromConto.getMasterNumVoce());
				}				

				refreshTotalOfOrder();
				mOrderListView.invalidateViews();
				mOrderListView.setSelection(productIndexInOrder);

				// Update the current spinner position for preparation notes
				int posNota = mPreparationNotesList.indexOf(preparationNote);
				if (posNota > -1) {
					mSpinnerPrepNotesBill.setSelection(posNota);
				}

				// If not null the callback
				if (mCallback != null) {
					mCallback.onProductAdded(prodotto, qtaProdotto);
					mCallback.onOrderItemAdded(orderItemToReturn);
				}

				blnProdottoInseritoConSuccesso = true;
			}
		}

		return blnProdottoInseritoConSuccesso;
	}
	// ------------------------------------- Sposta conto da postazione master ----------------------

	/**
	 * Check if has AllItemsGroup
	 */
	private boolean getPresenzaGruppiAScelta(int codart)
	{
		BaccoDBAdapter db;
		boolean returnBln;

		db = new BaccoDBAdapter(getActivity(), DevicePreferencies.DemoMode);
		db.openForWrite();
		returnBln = db.queryGetPresenzaGruppiAScelta(codart);
		db.close();	

		return returnBln;
	}



	/**
	 * Progressive (negative) number of the menu items with sub articles inserted
	 */
	public int _MasterNumVoce = 0;
	
	/**
	 * Inserisci articoli x sottoarticoli
	 */
	private void inserisciSubArticoliNonChiusi(Product prodotto, int qtaProdotto, boolean separateLine) {
		int currentSubConto;
		if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
			MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
			currentSubConto = menuListFragment.getContoSepID_Selezionato();
		}
		else {
			currentSubConto = 0;
		}

		Bundle b = getActivity().getIntent().getExtras();
		String chargeListMode = b.getString("table_chargelistmode");
		int chargeListValue = b.getInt("table_chargelistvalue");

		// Get products associated to ArticoloCampione
		List<MenuSubArticoli> lstMenuData = getListProductsMenuData(prodotto.getCode());
		
		// Each inserted menu takes a fresh negative master number, e.g. 0 → -1 → -2. The menu row
		// and all of its sub-article rows carry that same number.
		_MasterNumVoce--;
		int masterVoce = _MasterNumVoce;
		addProductToBill(prodotto, qtaProdotto, separateLine, null, false, -1, "", chargeListMode, chargeListValue, null, true, currentSubConto, masterVoce, 0, false, 0, false, 0);

		// Add the products
		for (MenuSubArticoli curArt : lstMenuData) {
			// Each sub-article goes in with quantity 1 and its list position, which
			// getPriceSubArticolo uses to price it.
			addProductToBill(getSingleProduct(curArt.getCodSubArt(), false, ""), 1, separateLine, null, false, -1, "", chargeListMode, chargeListValue, null, true, currentSubConto, _MasterNumVoce, curArt.getCodArt(), false, 0, false, curArt.getPosition());
		}
	}
	
	/**
	 * Re-creates a selected menu row as a new unprinted menu with a fresh master number, then
	 * copies the rows linked to it. Only positive links are followed: rows whose master number is
	 * above 0 and equals the selected row's master number or LockID.
	 */
	private void inserisciSubArticoliNonChiusiFromMenuSelezionato(Product prodotto, OrderItem prodottoSelezionato, int qtaProdotto, boolean separateLine) {
		_MasterNumVoce--;

		// Creo preparation note
		PreparationNote preparationNote = new PreparationNote();
		preparationNote.setCode(prodottoSelezionato.getPreparationNoteCode());
		preparationNote.setDescription1(getDescrizionePreparationNotes(prodottoSelezionato.getPreparationNoteCode()));

		double price = prodottoSelezionato.getPrice();

		OrderItem newItem = new OrderItem(2, qtaProdotto, prodottoSelezionato.getCode(), prodottoSelezionato.getDescription(), price, prodottoSelezionato.getGrApp());
		newItem.setPreparationNoteCode(prodottoSelezionato.getPreparationNoteCode());
		newItem.setPrinted(false);
		newItem.setWeight(prodottoSelezionato.getWeight());
		newItem.sethasWeightFlag(prodottoSelezionato.gethasWeightFlag());
		newItem.setArticoloConSubArticoliFlag(prodottoSelezionato.getArticoloConSubArticoliFlag());
		newItem.setArticoloConSubArticoliChiusiFlag(prodottoSelezionato.getArticoloConSubArticoliChiusiFlag());

		// Per i sotto articoli
		newItem.setMasterNumVoce(_MasterNumVoce);
		newItem.setNote(prodottoSelezionato.getNote());
		newItem.setModifiers(prodottoSelezionato.getModifiers());
		newItem.setArticoloMenuDelGiornoFlag(prodottoSelezionato.getArticoloMenuDelGiornoFlag());
		
		// This is the index of the selected row's preparation note row, or -1 when there is none.
		int indexOf = getCurrentOrderItems().indexOf(new OrderItem(3, 1, preparationNote.getCode(), preparationNote.getDescription1(), 0.0, 0));

		// Look for the next preparation note where to place the item
		int productIndexInOrder = 0;
		for (int i = indexOf + 1; i < getCurrentOrderItems().size(); i++){
			// If we find a note
			if (getCurrentOrderItems().get(i).getType() == 3) {
				productIndexInOrder = i;
				break;
			}
		}

		if (productIndexInOrder > indexOf) {
			getCurrentOrderItems().add(productIndexInOrder, newItem);
		}
		else {
			getCurrentOrderItems().add(newItem);
		}

		// Copy the sub items of the selected menu
		List<OrderItem> varToCopy = new ArrayList<OrderItem>();			
		// Linked rows are first copied into a separate list, so the inserts below cannot shift
		// this scan. Row 0 is not scanned.
		for (int i = 1; i < getCurrentOrderItems().size(); i++) {
			OrderItem vartmp = getCurrentOrderItems().get(i);

			if (vartmp.getMasterNumVoce() > 0 && (vartmp.getMasterNumVoce() == prodottoSelezionato.getMasterNumVoce() || vartmp.getMasterNumVoce() == prodottoSelezionato.getLockID())) {
				// Add in different list to prevent modification
				OrderItem copyitem = new OrderItem(2, qtaProdotto, vartmp.getCode(), vartmp.getDescription(), vartmp.getPrice(), vartmp.getGrApp());
				copyitem.setPreparationNoteCode(vartmp.getPreparationNoteCode());
				copyitem.setPrinted(false);
				copyitem.setWeight(vartmp.getWeight());
				copyitem.sethasWeightFlag(vartmp.gethasWeightFlag());
				copyitem.setArticoloConSubArticoliFlag(vartmp.getArticoloConSubArticoliFlag());
				copyitem.setArticoloConSubArticoliChiusiFlag(vartmp.getArticoloConSubArticoliChiusiFlag());

				// Per i sotto articoli
				copyitem.setMasterNumVoce(vartmp.getMasterNumVoce());
				copyitem.setNote(vartmp.getNote());
				copyitem.setModifiers(vartmp.getModifiers());
				copyitem.setArticoloMenuDelGiornoFlag(vartmp.getArticoloMenuDelGiornoFlag());
				
				varToCopy.add(copyitem);					
			}
		}

		// Scorro gli articoli
		int count = varToCopy.size();						
		if (count > 0) {			
			for (int i = 0; i < count; i++) {
				OrderItem varianti = varToCopy.get(i);

				if (varianti.getMasterNumVoce() > 0 && (varianti.getMasterNumVoce() == prodottoSelezionato.getMasterNumVoce() || varianti.getMasterNumVoce() == prodottoSelezionato.getLockID())) {
					OrderItem itemTmp = new OrderItem(2, qtaProdotto, varianti.getCode(), varianti.getDescription(), varianti.getPrice(), varianti.getGrApp());
					itemTmp.setPreparationNoteCode(varianti.getPreparationNoteCode());
					itemTmp.setPrinted(false);
					itemTmp.setWeight(varianti.getWeight());
					itemTmp.sethasWeightFlag(varianti.gethasWeightFlag());
					itemTmp.setArticoloConSubArticoliFlag(varianti.getArticoloConSubArticoliFlag());
					itemTmp.setArticoloConSubArticoliChiusiFlag(varianti.getArticoloConSubArticoliChiusiFlag());

					// Per i sotto articoli
					itemTmp.setMasterNumVoce(_MasterNumVoce);
					itemTmp.setNote(varianti.getNote());
					itemTmp.setModifiers(varianti.getModifiers());
					itemTmp.setArticoloMenuDelGiornoFlag(varianti.getArticoloMenuDelGiornoFlag());

					// Preparation note of the sub item
					preparationNote.setCode(varianti.getPreparationNoteCode());
					preparationNote.setDescription1(getDescrizionePreparationNotes(varianti.getPreparationNoteCode()));

					// Each copy goes before the note that follows its own preparation note row.
					int indexOfNote = getCurrentOrderItems().indexOf(new OrderItem(3, 1, preparationNote.getCode(), preparationNote.getDescription1(), 0.0, 0));
					
					for (int j = indexOfNote + 1; j < getCurrentOrderItems().size(); j++){
						// If we find a note
						if (getCurrentOrderItems().get(j).getType() == 3) {
							productIndexInOrder = j;
							break;
						}
					}

					if (productIndexInOrder > indexOfNote) {
						getCurrentOrderItems().add(productIndexInOrder, itemTmp);
					}
					else {
						getCurrentOrderItems().add(itemTmp);
					}
				}
			}					
		}				
	}

	/**
	 * Get the sub articles of a menu article
	 */
	private List<MenuSubArticoli> getListProductsMenuData(int codart) {
		BaccoDBAdapter db = new BaccoDBAdapter(getActivity(), DevicePreferencies.DemoMode);
		db.openForWrite();
		List<MenuSubArticoli> lstMenu = db.queryAllProductsMenuGByArticoloCode(codart);
		db.close();

		List<MenuSubArticoli> lstReturn = new ArrayList<MenuSubArticoli>();
		for (MenuSubArticoli curArt : lstMenu) {
			lstReturn.add(curArt);
		}
		return lstReturn;
	}

	/**
	 * Applies a new price to orderItem in place, and for weighted rows also the weight and its
	 * note. In an unprinted averaged menu the price goes to priceMedioComp, the shown price
	 * becomes 0 and the menu average is recomputed.
	 */
	public boolean changePriceProduct(Product prodotto, int qtaProdotto, boolean hasWeight, double weight, double newPrice, String weightUnit, OrderItem orderItem) {
		boolean blnPrezzoModificato = false;

		if (prodotto != null) {
			OrderItem newItem = new OrderItem(2, orderItem.getQty(), prodotto.getCode(), prodotto.getDescription1(), orderItem.getPrice(), prodotto.getGrApp());
			boolean bln_ArticoloPrezzoMedioComp;

			if (orderItem != null) {
				newItem.setWeight(orderItem.getWeight());
				newItem.sethasWeightFlag(orderItem.gethasWeightFlag());
				newItem.setPrice(orderItem.getPrice());
				newItem.setQty(orderItem.getQty());
				newItem.setOrderItemTimeFromEpoch(orderItem.getOrderItemTimeFromEpoch());
				newItem.setLockID(orderItem.getLockID());
				newItem.setPreparationNoteCode(orderItem.getPreparationNoteCode());
				newItem.setNote(orderItem.getNote());
				newItem.setPrinted(orderItem.isPrinted());
				newItem.setModifiers(orderItem.getModifiers());

				bln_ArticoloPrezzoMedioComp = GlobalSupport.getSubArticoloConPrezzoMedioComp(getCodeMenuSubArticolo(orderItem.getMasterNumVoce()), getActivity().getApplicationContext());

				// Menu already printed doesn't use the medio comp price
				if (getGiaStampatoMenuSubArticolo(orderItem.getMasterNumVoce())) {
					bln_ArticoloPrezzoMedioComp = false;
				}
			}
			else {
				bln_ArticoloPrezzoMedioComp = false;
			}

			if (hasWeight) {
				orderItem.sethasWeightFlag(true);
				orderItem.setWeight(weight);
				// The note becomes only the weight line, e.g. "(0.50 kg)".
				orderItem.setNote(String.format("(%.2f %s)", weight, weightUnit));
			}
			else {
				orderItem.sethasWeightFlag(false);
			}

			if (bln_ArticoloPrezzoMedioComp == false) {
				orderItem.setPrice(newPrice);
			}
			else {
				orderItem.setPrice(0);
				orderItem.setPriceMedioComp(newPrice);
			}

			mOrderItemsBaseAdapter.notifyDataSetChanged();

			if (bln_ArticoloPrezzoMedioComp) {
				setTotalMenuSubArticoliConPrezzoMedioComp(orderItem.getMasterNumVoce());
			}

			refreshTotalOfOrder();
			mOrderListView.invalidateViews();

			if (mCallback != null) {
				// -1 is passed as the quantity for a price change.
				mCallback.onProductAdded(prodotto, -1);
				if (orderItem != null) {
					mCallback.onOrderItemAdded(orderItem);
				}
			}

			blnPrezzoModificato = true;
		}

		return blnPrezzoModificato;
	}

	/**
	 * @param articoloCode
	 * @param subarticoloCode
	 * @return
	 */
	private boolean getArticoloMenuFisso(int articoloCode, int subarticoloCode) {
		BaccoDBAdapter db;
		boolean returnBln;

		db = new BaccoDBAdapter(getActivity(), DevicePreferencies.DemoMode);
		db.openForWrite();						
		returnBln = db.queryGeArticoloMenuFisso(articoloCode, subarticoloCode);
		db.close();	
		return returnBln;
	}

	/**
	 * Get the description of the Service type
	 */
	private String getDescrizioneServizio(int codservizio)
	{
		String myReturnString = "";	// Descrizione del servizio
		BaccoDBAdapter db;
		TipiServizi ritServizi;

		db = new BaccoDBAdapter(getActivity(), DevicePreferencies.DemoMode);
		db.openForWrite();
		ritServizi = db.queryGetTipoServizi(codservizio);
		db.close();

		myReturnString = ritServizi.getDescrizione();
		return myReturnString;
	}

	/**
	 * Changes the preparation note of the current selected product
	 * 
	 * @param prepNoteCode - the preparation note code
	 * @return -1 if not able to find a selected product or the index of the selected product
	 */
	public int changePreparationNoteSelectedProduct(int prepNoteCode) {
		int selectedPosition = -1;

		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {
			selectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();

			if (selectedPosition < 0 || selectedPosition >= getCurrentOrderItems().size()) { return selectedPosition; }

			// Get the current selected item
			OrderItem selectedProduct = getCurrentOrderItems().get(selectedPosition);

			selectedProduct.setPreparationNoteCode(prepNoteCode);

			mOrderItemsBaseAdapter.notifyDataSetChanged();

			refreshTotalOfOrder();
			mOrderListView.invalidateViews();
		}

		return selectedPosition;
	}

	/**
	 * Adds qty to a menu row and to its fixed sub-articles. Unprinted menus link through the
	 * master number, printed ones through the menu row's LockID. Unprinted sub rows that reach 0
	 * are removed; printed ones stay at 0.
	 */
	private void changeQtaAllItemSubArticoliFissi(int positionArticoloToChange, int qty) {
		OrderItem articolo_madre = getCurrentOrderItems().get(positionArticoloToChange);
		int articoloCode = getCurrentOrderItems().get(positionArticoloToChange).getCode();
		
		getCurrentOrderItems().get(positionArticoloToChange).setQty(getCurrentOrderItems().get(positionArticoloToChange).getQty() + qty);
		
		// Codice che lega i sottoarticoli all'articolo madre
		int MasterNumVoceArticoloMadre;
		if (!articolo_madre.isPrinted()) {
			MasterNumVoceArticoloMadre = getCurrentOrderItems().get(positionArticoloToChange).getMasterNumVoce();
		}
		else {
			MasterNumVoceArticoloMadre = getCurrentOrderItems().get(positionArticoloToChange).getLockID();
		}

		// Increment / decrement quantity associated to fixed sub articoles
		for (int i = getCurrentOrderItems().size()-1;i >= 0; --i){
			// If we have a sub article of the selected Group
			if (getCurrentOrderItems().get(i).getMasterNumVoce() == MasterNumVoceArticoloMadre) {
				// Get id code of the subproduct
				int subarticoloCode = getCurrentOrderItems().get(i).getCode();

				// Only sub-articles the database marks as fixed for this menu follow the quantity.
				// The scan runs backwards so removals do not skip rows.
				if (getArticoloMenuFisso(articoloCode, subarticoloCode)) {
					// We must change the quantity
					getCurrentOrderItems().get(i).setQty(getCurrentOrderItems().get(i).getQty() + qty);

					// Remove from the list if we have the quantity at zero
					if (!articolo_madre.isPrinted() && getCurrentOrderItems().get(i).getQty() == 0) {
						getCurrentOrderItems().remove(i);
					}					
				}	
			}
		}
		
		adjustPreparationNotesOfOrderItems(getCurrentOrderItems());
		mOrderItemsBaseAdapter.notifyDataSetChanged();
		refreshTotalOfOrder();
		mOrderListView.invalidateViews();
	}

	/**
	 * Moves the bill item selected
	 * 
	 * @param fromPositionProduct - the position from where to move the product
	 * @param toPositionProduct - the position where to move the product
	 */
	public void moveSelectedProduct(int fromPositionProduct, int toPositionProduct) {
		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {
			if (fromPositionProduct < 0 || fromPositionProduct >= getCurrentOrderItems().size()) { return; }

			// Get the current selected item
			OrderItem selectedProduct = getCurrentOrderItems().get(fromPositionProduct);

			// Moving down inserts first and then removes the old row, which shifts the item up by
			// one. From 2 to 5 with the note at 4 leaves the note at 3 and the item at 4, right
			// below it. Moving up removes first, so the item lands exactly at the target.
			if (fromPositionProduct < toPositionProduct) {
				getCurrentOrderItems().add(toPositionProduct, selectedProduct);
				getCurrentOrderItems().remove(fromPositionProduct);
				toPositionProduct--;
			}
			else if (fromPositionProduct > toPositionProduct) {
				getCurrentOrderItems().remove(fromPositionProduct);
				getCurrentOrderItems().add(toPositionProduct, selectedProduct);
			}

			mOrderItemsBaseAdapter.notifyDataSetChanged();
			mOrderItemsBaseAdapter.setSelectedPosition(toPositionProduct);
			mOrderListView.setSelection(toPositionProduct);

			// Update the current spinner position for preparation notes
			int posNota = mPreparationNotesList.indexOf(new PreparationNote(selectedProduct.getPreparationNoteCode(), ""));
			if (posNota > -1) {
				mSpinnerPrepNotesBill.setSelection(posNota);
			}

			refreshTotalOfOrder();
			mOrderListView.invalidateViews();
		}
	}

	/**
	 * Adds a variation as a type 4 modifier of the selected product row. Returns false when no
	 * product row is selected, or when the row is printed and may not be edited.
	 */
	public boolean addVariationToBill(Variation variation, String chargeListMode, int chargeListValue, boolean prezzoVarianteInserito, double prezzoVarianti)
	{
		boolean blnVarianteInserita = false;
		if (mOrderItemsBaseAdapter != null) {
			int currentSelectedPosition = -1;
			currentSelectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();
			// This stays -1 unless the variation's list price is positive, and it decides the sign
			// of the variation row below.
			int segnoPrezzo = -1;

			if (currentSelectedPosition > -1 && currentSelectedPosition < mOrderItemsBaseAdapter.getCount()) {
				OrderItem selectedProduct = mOrderItemsBaseAdapter.getItem(currentSelectedPosition);

				if (selectedProduct != null && selectedProduct.getType() == 2) {

					// ---------------------- Start article updated -------------------------------					
					if (selectedProduct.isPrinted()) {
						// If not enabled, show a message
						if (!GlobalSupport.gDeviceProfileSettings.isEnableBillEditing()) {
							Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
							return blnVarianteInserita;
						}
						else {
							// Check if we have that the waiter can't change the bill
							if (getDenyWaiterBillEditing(currentWaiterCode) == true) {
								Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
								return blnVarianteInserita;	
							}
						}
					}
					// ---------------------- End article updated ---------------------------------

					double prezzoVariante = GlobalSupport.getPrice(variation.getCode(), variation.getPrice(), chargeListMode, chargeListValue, getActivity().getApplicationContext(), 1d);

					// The variation changes the price of the product
					if (variation.isUseModPrzVariation()) {
						if (GlobalSupport.gDeviceProfileSettings.isSetVariationsToZero()) {
							selectedProduct.setZeroPriceToAllTheModifiers();
						}

						float modPrz = variation.getModPrz();
						boolean modPrzBase = variation.isModPrzBase();

						// A coefficient of exactly 1 means the variation carries an absolute
						// price. With a base change the product price is replaced and the
						// variation row costs 0. Otherwise the row carries the difference: product
						// 8.00 and variation 10.00 give +2.00, and the result can be negative.
						if (Float.compare(modPrz, 1.0f) == 0) {
							// With edit-if-lower, the existing variations plus this one are
							// compared with the product price. Product 8.00, variations 1.00 and
							// new 10.00 give 11.00, so the row is +3.00. When the product already
							// costs at least that much, the row costs 0.
							if (GlobalSupport.gDeviceProfileSettings.isEditVariationPriceIfLower()) {
								double prezzoConVarianti = selectedProduct.getVariationsPrice() + prezzoVariante;
								if (selectedProduct.getPrice() < prezzoConVarianti) {
									if (!modPrzBase) {
										prezzoVariante = prezzoConVarianti - selectedProduct.getPrice();
									}
									else {
										selectedProduct.setPrice(prezzoVariante);
										prezzoVariante = 0;
									}
								}
								else {
									prezzoVariante = 0;
								}
							}
							else if (!modPrzBase) {
								prezzoVariante -= selectedProduct.getPrice();
							}
							else {
								selectedProduct.setPrice(prezzoVariante);
								prezzoVariante = 0;
							}
						}
						else {
							// Any other coefficient scales the price. On the product alone, 10.00
							// × 1.20 rounds to 12.00, giving a row of 2.00. On the total, price
							// 10.00 with 2.00 of variations and 1.50 gives round(18.00) + 10.00 −
							// 12.00 = 16.00, a row of 6.00.
							if (prezzoVariante > 0) {
								segnoPrezzo = 1;
							}

							// New price of the product computed with the coefficient
							double prezzoModificato;
							if (GlobalSupport.gDeviceProfileSettings.isComputeVariationsPriceOnTotal()) {
								double totaleArticolo = selectedProduct.getPrice() + selectedProduct.getVariationsPrice();
								prezzoModificato = GlobalSupport.roundPrice((double) modPrz * totaleArticolo) + selectedProduct.getPrice() - totaleArticolo;
							}
							else {
								prezzoModificato = GlobalSupport.roundPrice(selectedProduct.getPrice() * (double) modPrz);
							}

							// The row's sign follows the variation's list price, whichever way the
							// coefficient moves the product price. A positive list price always
							// gives a row ≥ 0, and any other list price gives a row ≤ 0.
							if (!modPrzBase) {
								if (segnoPrezzo > 0) {
									if (prezzoModificato - selectedProduct.getPrice() > 0) {
										prezzoVariante = prezzoModificato - selectedProduct.getPrice();
									}
									else {
										prezzoVariante = selectedProduct.getPrice() - prezzoModificato;
									}
								}
								else if (!(selectedProduct.getPrice() - prezzoModificato < 0)) {
									prezzoVariante = prezzoModificato - selectedProduct.getPrice();
								}
								else {
									prezzoVariante = selectedProduct.getPrice() - prezzoModificato;
								}
							}
							else {
								selectedProduct.setPrice(prezzoModificato);
								prezzoVariante = 0;
							}
						}
					}

					// Sub items variations can be set to zero
					double prezzoVarianteFinale = (!selectedProduct.getArticoloConSubArticoliFlag() && selectedProduct.getMasterNumVoce() == 0)
							|| !GlobalSupport.gDeviceProfileSettings.isSetPriceToZeroForSubitemVariations() ? prezzoVariante : 0.0;

					// Use the price typed by the user if present
					if (prezzoVarianteInserito && prezzoVarianti != -1) {
						// The computed price was already forced to 0 for menu rows (sub-article
						// flag set or master number not 0) when that setting is on. A typed price
						// still overrides it; -1 means no price was typed.
						prezzoVarianteFinale = prezzoVarianti;
					}

					String itemDescriptionFieldName = GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName();
					// The configured description field picks which variation text is shown.
					// Unknown names fall back to description 1.
					String descrizioneVariante = itemDescriptionFieldName.equals("Comanda") ? variation.getShortDescription()
							: itemDescriptionFieldName.equals("DescL1") ? variation.getDescription1()
							: itemDescriptionFieldName.equals("DescL2") ? variation.getDescription2()
							: itemDescriptionFieldName.equals("DescL3") ? variation.getDescription3()
							: variation.getDescription1();

					// ---------------------  Add Optional ----------------------
					OrderItem newItem = new OrderItem(4, 1, variation.getCode(), descrizioneVariante, prezzoVarianteFinale, 0);
					selectedProduct.addModifier(newItem);
					// ---------------------  Add Optional End ----------------------

					// Tell the adapter that data has changed, so that it reloads and repaints the list
					mOrderItemsBaseAdapter.notifyDataSetChanged();
					refreshTotalOfOrder();
					mOrderListView.invalidateViews();
					
					// Variations price balancing
					if (GlobalSupport.gDeviceProfileSettings.isEnableVariationsPriceBalancing()
							&& newItem.isUsePriceBalancing(getActivity().getApplicationContext())
							&& selectedProduct.getLockID() == 0) {
						// Balancing, and dominant pricing below, run only on rows whose LockID is
						// 0, and only after the new modifier is attached.
						double totallist = selectedProduct.getPrice();
						selectedProduct.applyBilanciamentoPrezzoVarianti(chargeListMode, chargeListValue, getActivity().getApplicationContext(), totallist, false);
						refreshTotalOfOrder();
						mOrderListView.invalidateViews();
					}

					// Variations with dominant price
					if (GlobalSupport.gDeviceProfileSettings.isEnableVariationsWithDominantPrice()
							&& selectedProduct.isUseDominantVariation(getActivity().getApplicationContext())
							&& selectedProduct.getLockID() == 0) {
						selectedProduct.applyDominantVariation(chargeListMode, chargeListValue, getActivity().getApplicationContext());
					}
					
					// ---------- Adding quantity in catalog Stockhold
					FragmentManager fm = ((MenuBillActivity)getActivity()).getSupportFragmentManager();
					MenuListFragment menuListFragment = (MenuListFragment) fm.findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
					if (variation != null && GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() == true && variation.getVarianteConGestioneGiacenzaFlag() == true) {
						BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
						db.openForRead();
						db.modificaGiacenzaVariante(variation.getCode(), true, selectedProduct.getQty());
						db.close();

						if (menuListFragment.intTipoLista == menuListFragment.intTipoProduct) {
							menuListFragment.refresh_ProductData(menuListFragment.currentGroupCode);
						}
						else {
							if (menuListFragment.intTipoLista == menuListFragment.intTipoVariantiMeno) {
								menuListFragment.showListVariationsMinus();
							}
							else {
								if (menuListFragment.intTipoLista == menuListFragment.intTipoVariantiPiu) {
									menuListFragment.showListVariationsPlus();
								}
								else if (menuListFragment.intTipoLista == menuListFragment.intTipoVariantiNote) {
									menuListFragment.showListVariationsNotes();
								}								
							}
						}

						// At this point the flag means stock changed, which decides below whether
						// the menu selection is cleared. It is set to true again for the return
						// value in every case.
						blnVarianteInserita = true;
					}
					// ---------- Adding quantity in catalog Stockhold	END			

					if (mCallback != null) {
						mCallback.onVariationAdded(variation);

						// If the stock was updated remove the selection
						if (blnVarianteInserita == true) {
							// Check if is an product in view
							if (menuListFragment.intTipoLista == menuListFragment.intTipoProduct) {
								menuListFragment.rimuoviSelezioneProdotto();
							}
							else {
								// Remove variation selection
								menuListFragment.rimuoviSelezioneVariante();
							}
						}
					}

					blnVarianteInserita = true;
				}
			}
		}

		return blnVarianteInserita;
	}

	/**
	 * Returns the index of the note row for this code. An existing equal row is returned with the
	 * selection untouched; otherwise a new row is appended at the end and selected.
	 */
	public int addPreparationNoteToBill(PreparationNote preparationNote) {
		int productIndexInOrder = -1;

		if (preparationNote != null) {	
			// Save it
			OrderItem origItem = new OrderItem(3, 1, preparationNote.getCode(), preparationNote.getDescription1(), 0.0, 0);
			productIndexInOrder = getCurrentOrderItems().indexOf(origItem);

			if (productIndexInOrder == -1) {
				getCurrentOrderItems().add(new OrderItem(3, 1, preparationNote.getCode(), preparationNote.getDescription1(), 0.0, 0));
				mOrderItemsBaseAdapter.notifyDataSetChanged();

				// Selected position
				if (productIndexInOrder <= -1) {
					productIndexInOrder = getCurrentOrderItems().size() - 1;
				}					

				// Check the current selected position
				mOrderItemsBaseAdapter.setSelectedPosition(productIndexInOrder);
				mOrderListView.setSelection(productIndexInOrder);
				refreshTotalOfOrder();
				mOrderListView.invalidateViews();	

			}
		}

		return productIndexInOrder;
	}

	/**
	 * Sets the free note on the selected product row. On weighted rows the first line, which holds
	 * the weight, is kept and the free note follows it on a new line.
	 */
	public boolean addFreeNoteToBill(String freeNote)
	{
		boolean blnVarianteInserita = false;

		if (mOrderItemsBaseAdapter != null) {
			int currentSelectedPosition = -1;
			currentSelectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();

			if (currentSelectedPosition > -1 && currentSelectedPosition < mOrderItemsBaseAdapter.getCount()) {
				OrderItem selectedProduct = mOrderItemsBaseAdapter.getItem(currentSelectedPosition);

				if (selectedProduct != null && selectedProduct.getType() == 2) {
					// Adding a note
					if (selectedProduct.gethasWeightFlag() == false) {
						selectedProduct.setNote(freeNote);	
					}
					else {
						// Keep the weight row and add the note
						// Get current line separator
						String newLineStr = System.getProperty("line.separator");
						if (selectedProduct.getNote() != null) {
							// Get the elements of the current note
							String[] tmpResult = selectedProduct.getNote().split(newLineStr);

							// Check if we have at least one row
							if (tmpResult.length > 0) {								
								selectedProduct.setNote(tmpResult[0] + newLineStr + freeNote);	
							}
							else {
								selectedProduct.setNote(freeNote);
							}
						}
						else {
							selectedProduct.setNote(freeNote);							
						}							
					}


					// Tell the adapter that data has changed, so that it reloads and repaints the list
					mOrderItemsBaseAdapter.notifyDataSetChanged();
					refreshTotalOfOrder();
					mOrderListView.invalidateViews();

					if (mCallback != null) {
						mCallback.onFreeNoteAdded(freeNote);
					}

					blnVarianteInserita = true;
				}
			}
		}

		return blnVarianteInserita;
	}

	/**
	 * Returns null when nothing valid is selected.
	 */
	public OrderItem getCurrentSelectedOrderItem() {
		OrderItem currentSelectedProduct = null;

		if (mOrderItemsBaseAdapter != null) {
			int currentSelectedPosition = -1;
			currentSelectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();

			if (currentSelectedPosition > -1 && currentSelectedPosition < mOrderItemsBaseAdapter.getCount()) {
				currentSelectedProduct = mOrderItemsBaseAdapter.getItem(currentSelectedPosition);
			}

		}

		return currentSelectedProduct;
	}

	/**
	 * getTotalOfOrder must run first, because it also recounts _nCoperti, which the average below
	 * uses.
	 */
	private void refreshTotalOfOrder() {
		double total = getTotalOfOrder();
		double media = 0;
		
		if (txtTotal != null) {
			txtTotal.setText(GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + new DecimalFormat(GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency()).format(total));			
		}

		if (GlobalSupport.gDeviceProfileSettings.isShowTotalAndAverage()) {
			// Prendo il valore medio
			media = total;
			// The total is divided only above 1 cover: 60.00 with 4 covers shows 15.00, and with 0
			// or 1 cover the average equals the total.
			if (_nCoperti > 1) {
				media = media / _nCoperti;
			}
			
			// Refresh il totale
			if (txtMedia != null) {
				txtMedia.setText(GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency() + " " + new DecimalFormat(GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency()).format(media));			
			}
			
			// Reset Descrizione
			if (txtDescMedia != null) {
				txtDescMedia.setText(getString(R.string.label_Media) + " (" + _nCoperti + ")");
			}
		}
	}

	/**
	 * Sums quantity × price for every row, plus the row quantity × price for each modifier, so
	 * modifiers scale with their row. For example, qty 2 at 8.00 with a 1.50 modifier gives 19.00.
	 * It also recounts _nCoperti from rows whose product is a cover, reading each product from the
	 * database.
	 */
	private double getTotalOfOrder() {
		double total = 0;
		BaccoDBAdapter db;

		// If the current order is empty
		if (getCurrentOrderItems() == null) {
			return total;
		}

		db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		// The count is reset before the loop so it never accumulates across refreshes.
		_nCoperti = 0;
		
		for (int i = 0; i < getCurrentOrderItems().size(); i++) {
			OrderItem orderItem = getCurrentOrderItems().get(i);
			total += (orderItem.getQty() * orderItem.getPrice());

			if (orderItem.getType() == 2) {
				// Controllo il numero di coperti
				Product curprodotto =  db.querySingleProduct(orderItem.getCode(), false, "");
				
				if (curprodotto != null && curprodotto.getCopertoFlag() == true) {
					_nCoperti += orderItem.getQty();
				}
			}
			
			if (orderItem.getModifiers() != null) {
				for(OrderItem mitem : orderItem.getModifiers()) {					
					total += (orderItem.getQty() * mitem.getPrice());
				}
			}	
		}
		
		db.close();

		return total;
	}
	
	/**
	 * for each articol into the bill, apply the SubArticoli medio comp
	 */
	private void setTotalMenuSubArticoliConPrezzoMedioComp(int mMasterNumVoce) {
		// Spreads an averaged menu's price onto its menu row. Every unprinted product row of the
		// menu is set to 0, then the menu row gets the quantity-weighted average of the other
		// rows' priceMedioComp. For example, 1 × 10.00 and 2 × 5.00 give 20.00 / 3, which
		// roundPrice rounds to about 6.67. With no such quantity the menu row falls back to its
		// own priceMedioComp.
		if (getCurrentOrderItems() == null) {
			return;
		}

		int qta_articoli = 0;
		int qta_subarticoli = 0;
		double total = 0;

		for (int i = 0;i < getCurrentOrderItems().size(); i++){
			OrderItem orderItem = getCurrentOrderItems().get(i);

			// Verifico se appartengono alla stessa voce
			if (orderItem.getMasterNumVoce() == mMasterNumVoce) {
				// Se non attiva un subarticolo
				if (orderItem.getArticoloConSubArticoliFlag() == false) {
					qta_articoli = qta_articoli + orderItem.getQty();
					total += (orderItem.getQty() * orderItem.getPriceMedioComp());
				}
				else {
					// This is assigned, not summed: it only tells whether a menu row with this
					// number and a quantity above 0 exists.
					qta_subarticoli = orderItem.getQty();
				}

				// Devo settare il prezzo a zero a tutti gli items della lista in modo che arrivino a 0
				if (!orderItem.isPrinted() && orderItem.getType() == 2) {
					orderItem.setPrice(0);				
				}			
			}
		}

		// Solo se ho ottenuto un articolo principale allora aggiorno i sotto articoli con prezzo medio
		if (qta_subarticoli > 0) {
			for (int i = 0;i < getCurrentOrderItems().size(); i++){
				OrderItem orderItem = getCurrentOrderItems().get(i);

				// Verifico se appartengono alla stessa voce e non e' gia stampato e se e' l'articolo principale
				if (!orderItem.isPrinted() && orderItem.getType() == 2 && orderItem.getMasterNumVoce() == mMasterNumVoce && orderItem.getArticoloConSubArticoliFlag() == true) {
					// Se ho anche le quantita di riferimento
					if (qta_articoli > 0) {
						orderItem.setPrice(GlobalSupport.roundPrice(total / qta_articoli));
					}
					// Prendo il prezzo salvato sull'item
					else {
						orderItem.setPrice(orderItem.getPriceMedioComp());
					}
				}
			}
		}
	}

	/**
	 * Recupera il codice dell'articolo fisso della voce correlata
	 */
	public int getCodeMenuSubArticolo(int mMasterNumVoce)
	{

		// Returns the code of the row with sub-articles linked by master number or LockID. Returns
		// 0 when no such row exists or when mMasterNumVoce is 0, the value plain rows carry.
		if (getCurrentOrderItems() == null) {
			return 0;
		}

		for (int i = 0;i < getCurrentOrderItems().size(); i++){
			OrderItem orderItem = getCurrentOrderItems().get(i);

			if ((orderItem.getMasterNumVoce() == mMasterNumVoce || orderItem.getLockID() == mMasterNumVoce)) {
				if (orderItem.getArticoloConSubArticoliFlag() == true && mMasterNumVoce != 0) {
					return orderItem.getCode();
				}
			}
		}

		return 0;
	}
	
	/**
	 * Call to know if the subarticolo is printed
	 */
	public boolean getGiaStampatoMenuSubArticolo(int mMasterNumVoce)
	{

		// Uses the same lookup as getCodeMenuSubArticolo and returns false when no menu row
		// matches.
		if (getCurrentOrderItems() == null) {
			return false;
		}
		
		for (int i = 0;i < getCurrentOrderItems().size(); i++){
			OrderItem orderItem = getCurrentOrderItems().get(i);

			if ((orderItem.getMasterNumVoce() == mMasterNumVoce || orderItem.getLockID() == mMasterNumVoce)) {
				// Controllo se e' gia stato stampato
				if (orderItem.getArticoloConSubArticoliFlag() == true && mMasterNumVoce != 0) {
					return orderItem.isPrinted();
				}
			}
		}

		return false;
	}
	// END - Menu management methods //

	public void removeOrderItem(OrderItem orderItem) {
		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {			
			doRemoveOrderItem(mOrderItemsBaseAdapter.getPosition(orderItem));
		}
	}

	public void changeQtaOrderItem(OrderItem orderItem, int qta) {
		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {			
			doChangeQtaOrderItem(getCurrentOrderItems().lastIndexOf(orderItem), qta, true, orderItem);
		}
	}

	public void changeQtaSelectedOrderItem(int qta) {
		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {			
			doChangeQtaOrderItem(mOrderItemsBaseAdapter.getSelectedPosition(), qta, false, null);
		}
	}

	/**
	 * Applies the delta qty to a row. When pItem is given, it is changed instead of the row at
	 * removedPosition. fromList is true through changeQtaOrderItem and false from the +/- buttons.
	 */
	private void doChangeQtaOrderItem(int removedPosition, int qta, boolean fromList, OrderItem pItem) {
		int newSelectedPosition = -1;

		if (removedPosition > -1 && removedPosition < getCurrentOrderItems().size()) {
			OrderItem orderItem;

			if (pItem == null) {
				orderItem = getCurrentOrderItems().get(removedPosition);
			}
			else {
				orderItem = pItem;								
			}

			//----------------------- Start multicoperti ------------------------------------
			if (!((MenuBillActivity)getActivity()).CheckMultiCopertiConto(null, orderItem.getQty() + qta, false, orderItem, qta)) {
				return;
			}
			//----------------------- End multicoperti -------------------------------------

			// Check if is an articolo that have allItemsFixed
			boolean bln_ArticoloPrezzoMedioComp = GlobalSupport.getSubArticoloConPrezzoMedioComp(getCodeMenuSubArticolo(orderItem.getMasterNumVoce()), getActivity().getApplicationContext());

			// ----------------- Control the Stock Held -----------------------
			if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() == true && qta > 0) {
				// Get the current selected product
				Product curelem = getCurrentSelectedProduct(orderItem.getCode(), orderItem.getGrApp());

				// Increases are refused when the stored stock is below the delta. Decreases are
				// never checked here.
				if (curelem != null && curelem.getArticoloConGestioneGiacenzaFlag() == true) {
					BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
					db.openForRead();
					int giacenzaDisponibile = db.getGiacenzaProdotto(curelem.getCode());
					db.close();

					if (giacenzaDisponibile < qta) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			// ----------------- Control the Stock Held	END		-----------------------

			if (orderItem.isPrinted() == true && (GlobalSupport.gDeviceProfileSettings.isEnableBillEditing() == false || getDenyWaiterBillEditing(currentWaiterCode) == true) && qta <= 0) {
				// Display a toast that say it's not enabled
				Toast.makeText(getActivity().getApplicationContext(), R.string.msg_ModificaNonAutorizzata, Toast.LENGTH_SHORT).show();
			}
			else {
				Bundle b = getActivity().getIntent().getExtras();
				String mCurrentTableChargeListMode = b.getString("table_chargelistmode");
				int mCurrentTableChargeListValue = b.getInt("table_chargelistvalue");

				// Printed rows may always grow, but shrinking them needs bill editing on and the
				// waiter allowed. Growing a printed row from the buttons adds an unprinted copy
				// instead of changing it. A decrease applies only if at least 1 remains: qty 3
				// with -1 gives 2, while qty 1 with -1 changes nothing.
				if (qta > 0) {		
					// Check if is not an item printed
					if (orderItem.isPrinted() == false) {
						// Check if have sub articles with fixed
						if (orderItem.getArticoloConSubArticoliFlag() == true) {
							// Change quantity qty to all the items associated to the sub articles
							changeQtaAllItemSubArticoliFissi(removedPosition, qta);
						}
						else {
							// Change quantity qty
							orderItem.setQty(orderItem.getQty() + qta);
						}

						// Increment quantity on stock held
						aggiornaGiacenzaProdotto(qta, orderItem.getCode());
						aggiornaGiacenzaVariante(orderItem, qta);
					}
					else if (fromList == false) {
						// A printed item is copied into a new row
						Product prodotto = getCurrentSelectedProduct(orderItem.getCode(), orderItem.getGrApp());

						// The product is looked up in its group first, then by code alone when the
						// group no longer holds it.
						if (prodotto == null) {
							BaccoDBAdapter dbadapter = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
							dbadapter.openForWrite();
							prodotto = dbadapter.querySingleProduct(orderItem.getCode(), false, "");
							dbadapter.close();
						}

						if (prodotto != null) {
							addProductCopyToBill(prodotto, qta, true, new PreparationNote(orderItem.getPreparationNoteCode(), ""), false, -1, "", mCurrentTableChargeListMode, mCurrentTableChargeListValue, orderItem);

							// Reset the position of the qty
							newSelectedPosition = -3;
						}	
					}
					else {
						// Check if have sub articles with fixed
						if (orderItem.getArticoloConSubArticoliFlag() == true) {
							// Change quantity qty to all the items associated to the sub articles
							changeQtaAllItemSubArticoliFissi(removedPosition, qta);
						}
						else {
							// Change quantity qty
							orderItem.setQty(orderItem.getQty() + qta);
						}

						// Increment quantity on stock held
						aggiornaGiacenzaProdotto(qta, orderItem.getCode());
						aggiornaGiacenzaVariante(orderItem, qta);
					}
				}
				else if (orderItem.getQty() > -qta) {
					// Check if have sub articles with fixed
					if (orderItem.getArticoloConSubArticoliFlag() == true) {
						// Change quantity qty to all the items associated to the sub articles
						changeQtaAllItemSubArticoliFissi(removedPosition, qta);
					}
					else {
						// Change quantity qty
						orderItem.setQty(orderItem.getQty() + qta);
					}

					// Decrement quantity on stock held
					aggiornaGiacenzaProdotto(qta, orderItem.getCode());
					aggiornaGiacenzaVariante(orderItem, qta);
				}

				// Update the UI
				mOrderItemsBaseAdapter.notifyDataSetChanged();

				// Set the position of the quantity
				if (newSelectedPosition > 0 && newSelectedPosition != -3) {
					mOrderItemsBaseAdapter.setSelectedPosition(newSelectedPosition);
				}

				if (bln_ArticoloPrezzoMedioComp == true) {
					setTotalMenuSubArticoliConPrezzoMedioComp(orderItem.getMasterNumVoce());
				}

				refreshTotalOfOrder();
				mOrderListView.invalidateViews();

				// Set the position of the quantity
				if (newSelectedPosition > 0 && newSelectedPosition != -3) {
					mOrderListView.setSelection(newSelectedPosition);
				}

				if (mCallback != null) {
					mCallback.onOrderItemQtyUpdated(orderItem);
				}
			}
		}
	}

	/**
	 * Update the stock of a product
	 */
	private void aggiornaGiacenzaProdotto(int qtyDel, int curcod)
	{
		// The signed delta becomes a flag and a magnitude: +2 gives (true, 2) and -3 gives (false,
		// 3). 0 counts as a decrease of 0.
		boolean blnAggiungiQuantita = true;
		Product modelproduct;
		if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() == true) {
			// Get the current selected product
			modelproduct = getSingleProduct(curcod, false, "");

			if (modelproduct != null && modelproduct.getArticoloConGestioneGiacenzaFlag() == true) {
				if (qtyDel <= 0) {
					blnAggiungiQuantita = false;
					qtyDel = qtyDel * -1;
				}

				BaccoDBAdapter db;
				MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
				db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
				db.openForRead();
				db.modificaGiacenzaProdotto(modelproduct.getCode(), blnAggiungiQuantita, qtyDel);
				db.close();

				// refresh UI of the product
				menuListFragment.refresh_ProductData(modelproduct.getGrApp());
			}
		}
	}

	private void aggiornaGiacenzaVariante(OrderItem orderItem, int qty)
	{
		// Every stocked modifier of the row moves by the row's delta. The menu list is refreshed
		// for the group of the last modifier read, stocked or not.
		if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() == true) {
			MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());

			boolean blnAggiungiQuantita;
			if (qty > 0) {
				blnAggiungiQuantita = true;
			}
			else {
				qty = qty * -1;
				blnAggiungiQuantita = false;
			}

			Variation myVariation = null;
			if (orderItem.getModifiers() != null) {
				for(OrderItem mitem : orderItem.getModifiers()) {
					// Recupero la variante in base al codice
					myVariation = getSingleVariation(mitem.getCode(), false, "");

					if (myVariation != null && myVariation.getVarianteConGestioneGiacenzaFlag() == true) {
						BaccoDBAdapter db;
						db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
						db.openForRead();
						db.modificaGiacenzaVariante(myVariation.getCode(), blnAggiungiQuantita, qty);
						db.close();
					}
				}
			}

			if (myVariation != null) {
				// refresh UI of the product
				menuListFragment.refresh_ProductData(myVariation.getGrApp());
			}
		}
	}

	/**
	 * Get a product of a group from the database
	 */
	public Product getCurrentSelectedProduct(int productCode, int groupCode) {
		// Returns null when the product is not in groupCode's list, even if it exists in another
		// group.
		SQLiteProductsDBAdapter.ProductsOrderByEnum productsOrderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;
		if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 1) {
			productsOrderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_code_asc;
		}
		else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
			productsOrderBy = SQLiteProductsDBAdapter.ProductsOrderByEnum.productlist_orderby_description_asc;
		}

		SQLiteVariationsDBAdapter.VariationsOrderByEnum variationsOrderBy = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;
		if (GlobalSupport.gDeviceProfileSettings.getOrderByVariationsType() == 1) {
			variationsOrderBy = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_code_asc;
		}
		else if (GlobalSupport.gDeviceProfileSettings.getOrderByMenuItemType() == 2) {
			variationsOrderBy = SQLiteVariationsDBAdapter.VariationsOrderByEnum.variationlist_orderby_description_asc;
		}

		BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		List<Product> listProducts = db.queryAllProductsByGroupCode(groupCode, productsOrderBy);
		db.close();

		if (listProducts != null) {
			for (int i = 0; i <= listProducts.size() - 1; i++) {
				if (listProducts.get(i).getCode() == productCode) {
					return listProducts.get(i);
				}
			}
		}
		return null;
	}

	public Product getCurrentSelectedProductWithoutPage(int productCode) {
		BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		Product product = db.querySingleProduct(productCode, false, "");
		db.close();
		return product;
	}

	public Product getSingleProduct(int productCode, boolean searchExtCode, String extCode) {
		BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		Product product = db.querySingleProduct(productCode, searchExtCode, extCode);
		db.close();
		return product;
	}

	public Variation getSingleVariation(int variationCode, boolean searchExtCode, String extCode) {
		BaccoDBAdapter db = new BaccoDBAdapter(getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
		db.openForWrite();
		Variation variation = db.querySingleVariation(variationCode, searchExtCode, extCode);
		db.close();
		return variation;
	}

	public void removeSelecteProduct() {
		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {
			doRemoveOrderItem(mOrderItemsBaseAdapter.getSelectedPosition());
		}
	}

	/**
	 * Removes one row. It gives back the product and modifier stock first, then realigns note
	 * codes and the total.
	 */
	private void doRemoveOrderItem(int removedPosition) {
		if (removedPosition > -1 && removedPosition < getCurrentOrderItems().size()) {
			OrderItem orderItem = getCurrentOrderItems().get(removedPosition);

			// Give back the stock
			if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
				Product curelem = getCurrentSelectedProduct(orderItem.getCode(), orderItem.getGrApp());
				if (curelem != null && curelem.getArticoloConGestioneGiacenzaFlag()) {
					aggiornaGiacenzaProdotto(-orderItem.getQty(), orderItem.getCode());
				}
				aggiornaGiacenzaVariante(orderItem, -orderItem.getQty());
			}

			getCurrentOrderItems().remove(removedPosition);

			// This is read after the removal. If the removed row was the menu row itself, it is no
			// longer among the rows searched.
			boolean bln_ArticoloPrezzoMedioComp = GlobalSupport.getSubArticoloConPrezzoMedioComp(getCodeMenuSubArticolo(orderItem.getMasterNumVoce()), getActivity().getApplicationContext());

			adjustPreparationNotesOfOrderItems(getCurrentOrderItems());
			mOrderItemsBaseAdapter.notifyDataSetChanged();

			if (bln_ArticoloPrezzoMedioComp) {
				setTotalMenuSubArticoliConPrezzoMedioComp(orderItem.getMasterNumVoce());
			}

			refreshTotalOfOrder();
			mOrderListView.invalidateViews();

			if (mCallback != null) {
				mCallback.onOrderItemRemoved(orderItem);
			}
		}
	}

	/**
	 * Removes a menu with its sub-articles. Unprinted menus lose the menu row and their unprinted
	 * sub rows, linked by master number. Printed menus (blnStampato) keep their rows at quantity
	 * 0, linked through the menu row's LockID. Stock is given back for every linked row.
	 */
	private void doRemoveOrderAllItemSubArticoli(int removedPosition, boolean blnStampato) {
		if (removedPosition > -1 && removedPosition < getCurrentOrderItems().size()) {
			OrderItem orderItem = getCurrentOrderItems().get(removedPosition);

			// Give back the stock
			if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
				Product curelem = getCurrentSelectedProduct(orderItem.getCode(), orderItem.getGrApp());
				if (curelem != null && curelem.getArticoloConGestioneGiacenzaFlag()) {
					aggiornaGiacenzaProdotto(-orderItem.getQty(), orderItem.getCode());
				}
				aggiornaGiacenzaVariante(orderItem, -orderItem.getQty());
			}

			// Codice che lega i sottoarticoli all'articolo madre
			int masterNumVoce;
			if (!blnStampato) {
				masterNumVoce = getCurrentOrderItems().get(removedPosition).getMasterNumVoce();
				getCurrentOrderItems().remove(removedPosition);
			}
			else {
				masterNumVoce = getCurrentOrderItems().get(removedPosition).getLockID();
				getCurrentOrderItems().get(removedPosition).setQty(0);
			}

			// The scan runs backwards so removals do not shift rows still to visit.
			for (int i = getCurrentOrderItems().size() - 1; i >= 0; i--) {
				OrderItem subItem = getCurrentOrderItems().get(i);

				if (subItem.getMasterNumVoce() == masterNumVoce && GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()) {
					Product curelem = getCurrentSelectedProduct(subItem.getCode(), subItem.getGrApp());
					if (curelem != null && curelem.getArticoloConGestioneGiacenzaFlag()) {
						aggiornaGiacenzaProdotto(-subItem.getQty(), subItem.getCode());
					}
					aggiornaGiacenzaVariante(subItem, -subItem.getQty());
				}

				if (!blnStampato) {
					if (subItem.getMasterNumVoce() == masterNumVoce && !subItem.isPrinted()) {
						getCurrentOrderItems().remove(subItem);
					}
				}
				else if (subItem.getMasterNumVoce() == masterNumVoce && subItem.isPrinted()) {
					getCurrentOrderItems().get(i).setQty(0);
				}
			}

			adjustPreparationNotesOfOrderItems(getCurrentOrderItems());
			mOrderItemsBaseAdapter.notifyDataSetChanged();
			refreshTotalOfOrder();
			mOrderListView.invalidateViews();

			if (mCallback != null) {
				mCallback.onOrderItemRemoved(orderItem);
			}
		}
	}

	/**
	 * Returns an empty string when the code is not in the list.
	 */
	public String getDescrizionePreparationNotes(int prepNoteCode) {
		for (int i = 0; i < mPreparationNotesList.size(); i++) {
			if (mPreparationNotesList.get(i).getCode() == prepNoteCode) {
				return mPreparationNotesList.get(i).getDescription1();
			}
		}
		return "";
	}

	public List<PreparationNote> getPreparationNotesList() {
		return mPreparationNotesList;
	}

	public SelectedOrderItem getSelectedOrderItem() {
		if (mOrderItemsBaseAdapter != null && getCurrentOrderItems() != null) {
			int selectedPosition = mOrderItemsBaseAdapter.getSelectedPosition();
			if (selectedPosition > -1 && selectedPosition < getCurrentOrderItems().size()) {
				OrderItem orderItem = getCurrentOrderItems().get(selectedPosition);
				return new SelectedOrderItem(orderItem, selectedPosition);
			}
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Correction results use the 1-based keys CurrentOrderItems1..n, unlike the 0-based
		// order_item keys read at start. The whole bill is replaced, and a size of 0 leaves it
		// empty.
		if (requestCode == ID_REQUEST_CORRECTION) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					int itemsSize = extras.getInt("CurrentOrderItemsSize");
					getCurrentOrderItems().clear();
					if (itemsSize > 0) {
						for (int i = 1; i <= itemsSize; i++) {
							OrderItem item = extras.getParcelable(String.format("CurrentOrderItems%d", i));
							getCurrentOrderItems().add(item);
						}
						adjustPreparationNotesOfOrderItems(getCurrentOrderItems());
					}
					mOrderItemsBaseAdapter.notifyDataSetChanged();
					refreshTotalOfOrder();
					mOrderListView.invalidateViews();
				}
			}
		}
		else if (requestCode == ID_REQUEST_CORRECTION_VAR && resultCode == Activity.RESULT_OK && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				int itemsSize = extras.getInt("CurrentOrderItemsSize");
				int itemPosition = extras.getInt("CurrentOrderItemsPosition");
				if (itemsSize > 0) {
					OrderItem item = extras.getParcelable(String.format("CurrentOrderItems%d", 1));
					// The returned row replaces the one at the position sent with the request.
					getCurrentOrderItems().set(itemPosition, item);
					adjustPreparationNotesOfOrderItems(getCurrentOrderItems());
				}

				// Variations price balancing
				if (GlobalSupport.gDeviceProfileSettings.isEnableVariationsPriceBalancing()) {
					OrderItem orderItem = mOrderItemsBaseAdapter.getItem(itemPosition);
					String chargeListMode = extras.getString("table_chargelistmode");
					int chargeListValue = extras.getInt("table_chargelistvalue");
					if (orderItem.getLockID() == 0) {
						double totallist = orderItem.getPrice();
						orderItem.applyBilanciamentoPrezzoVarianti(chargeListMode, chargeListValue, getActivity().getApplicationContext(), totallist, true);
					}
				}

				// Variations with dominant price
				if (GlobalSupport.gDeviceProfileSettings.isEnableVariationsWithDominantPrice()) {
					OrderItem orderItem = mOrderItemsBaseAdapter.getItem(itemPosition);
					String chargeListMode = extras.getString("table_chargelistmode");
					int chargeListValue = extras.getInt("table_chargelistvalue");
					if (orderItem.isUseDominantVariation(getActivity().getApplicationContext()) && orderItem.getLockID() == 0) {
						orderItem.applyDominantVariation(chargeListMode, chargeListValue, getActivity().getApplicationContext());
					}
				}

				MenuListFragment menuListFragment = (MenuListFragment) ((MenuBillActivity)getActivity()).getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)getActivity()).getTagFragmentMenu());
				if (menuListFragment.intTipoLista == menuListFragment.intTipoProduct) {
					menuListFragment.refresh_ProductData(menuListFragment.currentGroupCode);
				}
				else if (menuListFragment.intTipoLista == menuListFragment.intTipoVariantiMeno) {
					menuListFragment.showListVariationsMinus();
				}
				else if (menuListFragment.intTipoLista == menuListFragment.intTipoVariantiPiu) {
					menuListFragment.showListVariationsPlus();
				}
				else if (menuListFragment.intTipoLista == menuListFragment.intTipoVariantiNote) {
					menuListFragment.showListVariationsNotes();
				}

				mOrderItemsBaseAdapter.notifyDataSetChanged();
				refreshTotalOfOrder();
				mOrderListView.invalidateViews();
			}
		}
	}

	/**
	 * Reload the bill rows from the bundle
	 */
	public void refreshVociConto(Bundle b) {
		// Both lists are cleared in place before reloading, because setCurrentOrderItem appends to
		// them.
		mCurrentOrderItems.clear();
		mCurrentOrderItems_iniziale.clear();
		setCurrentOrderItem(b);

		// A fresh adapter is bound to the same list object.
		mOrderItemsBaseAdapter = new OrderItemsBaseAdapter(getActivity(), getCurrentOrderItems(), GlobalSupport.gDeviceProfileSettings.isShowPrices(), GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency(), GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency(), DevicePreferencies.IsMultiLineItemBillGrid, GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList());
		mOrderListView.setAdapter(mOrderItemsBaseAdapter);
		mOrderItemsBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggle the color of the label of the last item inserted by code
	 */
	public void changeForeColorTextViewLastItem() {
		if (lblInsCodice.getTextColors() == ColorStateList.valueOf(Color.BLUE)) {
			lblInsCodice.setTextColor(Color.DKGRAY);
		}
		else {
			lblInsCodice.setTextColor(Color.BLUE);
		}
	}

	/**
	 * Selected order item with its position in the bill
	 */
	class SelectedOrderItem {
		/**
		 * Row and position are taken when getSelectedOrderItem runs, and the position stops
		 * matching once the list changes.
		 */
		private OrderItem orderItem;
		private int position;

		SelectedOrderItem(OrderItem orderItem, int position) {
			this.orderItem = orderItem;
			this.position = position;
		}

		public OrderItem getOrderItem() {
			return orderItem;
		}

		public int getPosition() {
			return position;
		}
	}
}
