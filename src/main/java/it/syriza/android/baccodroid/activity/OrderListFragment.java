/*
 * Builds the order summary list for the bill screen. It reads the current order items from
 * BillListFragment and, unless the full order is requested, drops those already printed. It then
 * shows them either one row per item, with note and modifier rows, or added up by group, macro
 * group, article per subaccount, or article code. The grouping mode and the full/unsent filter
 * live in static fields of MenuBillActivity; the radio buttons set them and call getOrdine, which
 * other code can also trigger through refreshOrdine. Grouped modes add items into the static
 * mGrpOrdine list through the add methods; getOrdine then turns each entry into a described row
 * via BaccoDBAdapter, sorts the rows and binds a new adapter.
 */
package it.syriza.android.baccodroid.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.OrderListItemsBaseAdapter;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MacroGroup;
import it.syriza.android.baccodroid.dbclass.MacroGroupDetail;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.OrderList;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.StringNaturalOrderListComparatorFast;
import it.syriza.android.baccodroid.util.StringNaturalOrderListComparatorSottoConto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderListFragment extends Fragment {

	static RadioButton optPerCommento;
	static RadioButton optCumulativo;
	RadioButton optMacroGruppi; 
	static RadioButton optSottoConti;
	static RadioButton optCodArticolo;
	static RadioButton optOrdineCompl;
	static RadioButton optOrdineDaInv;	 	
	private static ProgressDialog     waitProgressDialog;
	static TextView mTxtCoperti;
	static TextView mlblDaMenu;
	static TextView mlblSottoConto;
	/**
	 * Display rows handed to the adapter; getOrdine clears and refills it on every call, so it
	 * only ever holds the latest build.
	 */
	private static List<OrderList> mOrderList = new ArrayList<OrderList>();	
	static OrderListItemsBaseAdapter mOrderItemTavoliApertiBaseAdapter;
	private static ListView mOrderListView;
	private static List<OrderItem> mCurrentOrderItems;
	/**
	 * Grouping entries filled by the add methods during one getOrdine pass; each entry carries its
	 * key in CodGrp plus a running total and a from-menu quantity.
	 */
	private static List<GruppiOrdine> mGrpOrdine = new ArrayList<GruppiOrdine>();	
	/**
	 * Set in onCreateView; the static methods use it as the database and resource context and cast
	 * it to MenuBillActivity, so it must be a MenuBillActivity once a list view exists.
	 */
	static FragmentActivity activity;
	Logger logger;
	
	static OrderListFragment newInstance(int position) {
		Log.w("BaccoDroid","OrderListFragment newInstance()");
	
		OrderListFragment fragment = new OrderListFragment();
		return fragment;
	}

    public void onAttach(FragmentActivity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w("BaccoDroid","OrderListFragment onCreate()");
	
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.w("BaccoDroid","OrderListFragment onCreateView()");
	
		View v = inflater.inflate(R.layout.bd_fragment_order_list, container, false);

		// Assigned before the getOrdine call at the end of this method, which needs it for the
		// database adapter and string resources.
		activity = getActivity();

		optCumulativo = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_cumulativo);
		optPerCommento = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_commento);
		optMacroGruppi = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_macrogruppi);
		optSottoConti = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_SottoConti);
		optCodArticolo = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_CodArticolo);
		optOrdineCompl = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_ordcompleto);
		optOrdineDaInv = (RadioButton)v.findViewById(R.id.bd_fragment_order_btn_orddainviare);
		mOrderListView = (ListView)v.findViewById(R.id.bd_fragment_order_list_bill);
		mTxtCoperti = (TextView)v.findViewById(R.id.bd_list_order_riep_coperto_qty);
		mlblDaMenu = (TextView)v.findViewById(R.id.bd_list_order_riep_item_qtyMenu); 
		mlblSottoConto = (TextView)v.findViewById(R.id.bd_list_order_riep_item_sottoconto);
		mlblDaMenu.setVisibility(View.VISIBLE);
		mlblSottoConto.setVisibility(View.INVISIBLE);
		
		// Profile value 1 starts in grouped-by-group mode (0); any other value starts in per-item
		// detail mode (1). Writing MenuBillActivity.mTipoRagg here matters because the first
		// getOrdine call below reads it.
		if (GlobalSupport.gDeviceProfileSettings.getRiepilogo_TipoRaggruppamento() == 1)
		{
			MenuBillActivity.mTipoRagg = 0;
			optCumulativo.setChecked(true);
			optPerCommento.setChecked(false);
		}
		else
		{
			MenuBillActivity.mTipoRagg = 1;
			optCumulativo.setChecked(false);
			optPerCommento.setChecked(true);	
		}	
		
		// Filter value 2 shows the complete order; any other value shows only items that are not
		// yet printed.
		if (GlobalSupport.gDeviceProfileSettings.getRiepilogo_TipoFiltro() == 2)
		{			
			MenuBillActivity.mCompleto = true;			
			optOrdineCompl.setChecked(true);
			optOrdineDaInv.setChecked(false);
		}
		else
		{
			MenuBillActivity.mCompleto = false;
			optOrdineCompl.setChecked(false);
			optOrdineDaInv.setChecked(true);						
		}		

		// logger stays null unless logging is enabled, so any use of it has to check for null
		// first.
		if (DevicePreferencies.IsLogEnabled)
			logger = LoggerFactory.getLogger(MainActivity.class);		
		
		// Each mode button stores its mode code in the shared MenuBillActivity.mTipoRagg and
		// rebuilds with the current filter; the rebuild runs only while the button is checked.
		optCumulativo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optCumulativo.isChecked()) {
					mlblDaMenu.setVisibility(View.VISIBLE);
					mlblSottoConto.setVisibility(View.INVISIBLE);
					mlblSottoConto.setText(R.string.label_grid_daMenu);
					
					MenuBillActivity.mTipoRagg=0;
					getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);							
				}
			}
		});

		optPerCommento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optPerCommento.isChecked()) {
					mlblDaMenu.setVisibility(View.VISIBLE);
					mlblSottoConto.setVisibility(View.VISIBLE);
					mlblSottoConto.setText(R.string.label_gridTitolo_SottoConto);					
					
					MenuBillActivity.mTipoRagg=1;
					getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);									
				}
			}
		});
		
		optMacroGruppi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optMacroGruppi.isChecked()) {
					mlblDaMenu.setVisibility(View.VISIBLE);
					mlblSottoConto.setVisibility(View.INVISIBLE);
					mlblSottoConto.setText(R.string.label_grid_daMenu);					
					
					MenuBillActivity.mTipoRagg=2;
					getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);									
				}
			}
		});		
		
		optSottoConti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optSottoConti.isChecked()) {
					mlblDaMenu.setVisibility(View.VISIBLE);
					mlblSottoConto.setVisibility(View.VISIBLE);
					mlblSottoConto.setText(R.string.label_gridTitolo_SottoConto);					
					
					MenuBillActivity.mTipoRagg=3;
					getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);									
				}
			}
		});		

		optCodArticolo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optCodArticolo.isChecked()) {
					mlblDaMenu.setVisibility(View.VISIBLE);
					mlblSottoConto.setVisibility(View.VISIBLE);
					mlblSottoConto.setText(R.string.label_gridTitolo_SottoConto);					
					
					MenuBillActivity.mTipoRagg=4;
					getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);									
				}
			}
		});				
		
		// The filter buttons write mCompleto without checking state and pass the new value
		// straight to getOrdine instead of rereading the field.
		optOrdineCompl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					MenuBillActivity.mCompleto=true;
					getOrdine(MenuBillActivity.mTipoRagg,true);									
			}
		});		
		
		optOrdineDaInv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					MenuBillActivity.mCompleto=false;					
					getOrdine(MenuBillActivity.mTipoRagg,false);									
				}
		});	
		
		// First build, using the mode and filter chosen from the profile above.
		getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);
			
		return v;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);	
	}		

	/**
	 * Static entry point for other code to rebuild the list after the order changes, reusing the
	 * mode and filter currently stored in MenuBillActivity.
	 */
	public static void refreshOrdine() {
		getOrdine(MenuBillActivity.mTipoRagg,MenuBillActivity.mCompleto);			
	}	
	
	// tipopRagg: 0 gruppi, 1 dettaglio, 2 macro gruppi, 3 sottoconti, 4 cod. articoli
	static void getOrdine(int tipopRagg, boolean pCompleto) {
		
		  // Builds rows for tipopRagg, with the codes listed above, from BillListFragment's
		  // current items. Mode 1 emits rows directly in item order; the other modes first gather
		  // items into mGrpOrdine, then turn each entry into one row. IsDettaglioItem is passed to
		  // the adapter and becomes true only in modes 1, 3 and 4, once at least one item passes
		  // the filter.
		  boolean IsDettaglioItem = false;
		  // Both static lists are emptied first, so repeated calls never pile up stale rows.
		  mOrderList.clear();		  
		  mGrpOrdine.clear();
		  
		  // Before onCreateView has run there is no list view, and the method only clears the
		  // lists.
		  if (mOrderListView != null)
		  {
			  BillListFragment mBl = (BillListFragment)((MenuBillActivity)activity).getSupportFragmentManager().findFragmentByTag
			  							(((MenuBillActivity)activity).getTagFragmentBill());
			  List<OrderItem> mCurrOrderItems = BillListFragment.getCurrentOrderItems();
			  
			  OrderList newOrder = new OrderList();
			  
			  // With an empty item list the bound is -1 and the loop is skipped, leaving an empty
			  // list and zero covers.
			  for (int f=0; f<=mCurrOrderItems.size()-1; f++)
			  {	
				    // pCompleto true keeps every item; otherwise printed items are skipped.
				    // Example: of three items with one printed, unsent mode passes two on to the
				    // grouping code.
				    if (pCompleto || mCurrOrderItems.get(f).isPrinted() == false)
				    {				 	  					  					  							    	
						  if (tipopRagg == 0)
						  {
							  if (mlblDaMenu != null)
								  mlblDaMenu.setText(R.string.label_grid_daMenu);
	
							  // Only type 2 items are grouped. An item counts if it has a positive
							  // code, or a non-zero getMasterNumVoce without the sub-article flag;
							  // that second condition is also passed as the from-menu flag, so
							  // such quantities also go into the bracketed menu count. The key
							  // here is getGrApp.
							  if (mCurrOrderItems.get(f).getType() == 2)
							  {
								  if (mCurrOrderItems.get(f).getCode() > 0 || (mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false))
									  addRaggruppamento(mCurrOrderItems.get(f).getGrApp(),mCurrOrderItems.get(f).getQty(),
											mCurrOrderItems.get(f).getType(),(mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false),false);
							  }
						  }
						  else
						  {
						  	if (tipopRagg==1)
						  	{
							  	mlblDaMenu.setVisibility(View.INVISIBLE);
							  	if (mlblSottoConto != null)
							  	{
							  		mlblSottoConto.setVisibility(View.VISIBLE);
							  		mlblSottoConto.setText(R.string.label_gridTitolo_SottoConto);							  		
							  	}
							  	
								// Detail mode writes one row per item; only type 2 items show a
								// quantity, other types get an empty one.
								OrderList rigaDettaglio = new OrderList();
							  	if (mCurrOrderItems.get(f).getType() == 2)							  	
									  rigaDettaglio.setQta(String.valueOf(mCurrOrderItems.get(f).getQty()));
								else
									  rigaDettaglio.setQta("");
								
								 rigaDettaglio.setQtaMenu("");
								 rigaDettaglio.setIDSottoConto(mCurrOrderItems.get(f).getContoSepID());
								 rigaDettaglio.setDescrizione(mCurrOrderItems.get(f).getDescription());								
								 mOrderList.add(rigaDettaglio);
								
								// A note becomes its own row right after the item, with empty
								// quantities.
								if (mCurrOrderItems.get(f).getNote() != null)
								{
									rigaDettaglio = new OrderList();
									rigaDettaglio.setQtaMenu("");
									rigaDettaglio.setQta("");
									rigaDettaglio.setDescrizione(mCurrOrderItems.get(f).getNote());
									mOrderList.add(rigaDettaglio);
								}

								// Each modifier also gets a row under its item; these rows stay in
								// place because mode 1 is not sorted below.
								if (mCurrOrderItems.get(f).getModifiers() != null)
								{
									for(OrderItem item:mCurrOrderItems.get(f).getModifiers())
									{
										rigaDettaglio = new OrderList();
										rigaDettaglio.setQtaMenu("");
										rigaDettaglio.setQta("");
										rigaDettaglio.setDescrizione(item.getDescription());
										mOrderList.add(rigaDettaglio);									
									}
								}
								
								IsDettaglioItem = true;
						  	}
						  	else if (tipopRagg==2)	// macro gruppi
						  	{
								  if (mlblDaMenu != null)						  		  
									  mlblDaMenu.setText(R.string.label_grid_daMenu);
								  
								  // Same filter as mode 0, but the last argument sends the group
								  // code through the macro-group lookup in addRaggruppamento.
								  if (mCurrOrderItems.get(f).getType() == 2)
								  {
									  if (mCurrOrderItems.get(f).getCode() > 0 || (mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false))
										  addRaggruppamento(mCurrOrderItems.get(f).getGrApp(),mCurrOrderItems.get(f).getQty(),
												  				mCurrOrderItems.get(f).getType(),(mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false),true);
								   }
						   	 }
						  	else if (tipopRagg==3)	// sottoconti
						  	{
								  if (mlblDaMenu != null)
									  mlblDaMenu.setText(R.string.label_gridTitolo_CommentiPrepar);	
							  	  mlblDaMenu.setVisibility(View.INVISIBLE);	
						  	      // Entries are keyed by article code and subaccount together, so
						  	      // the same article in two subaccounts yields two rows.
						  	      if (mCurrOrderItems.get(f).getType() == 2)
						  	      {
									  if (mCurrOrderItems.get(f).getCode() > 0 || (mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false))
									  {
										  add_Raggruppamento_SottoConto(mCurrOrderItems.get(f).getCode(),mCurrOrderItems.get(f).getQty(),mCurrOrderItems.get(f).getType(),
																		(mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false),
																		mCurrOrderItems.get(f).getContoSepID(), mCurrOrderItems.get(f).getPreparationNoteCode());
									  }
						  	      }
						  	      IsDettaglioItem = true;
							  }	
						  	else if (tipopRagg==4)	// Cod. Articoli
						  	{
								  if (mlblDaMenu != null)
									  mlblDaMenu.setText(R.string.label_grid_daMenu);						  		  						  	
								  
								  // Entries are keyed by article code alone; quantities from
								  // different subaccounts merge, and the entry keeps the
								  // subaccount of the first item.
								  if (mCurrOrderItems.get(f).getType() == 2)
								  {
									  if (mCurrOrderItems.get(f).getCode() > 0 || (mCurrOrderItems.get(f).getMasterNumVoce() != 0 && mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false))
									  	add_Raggruppamento_CodArticolo(mCurrOrderItems.get(f).getCode(),mCurrOrderItems.get(f).getQty(),
									  								   mCurrOrderItems.get(f).getType(),(mCurrOrderItems.get(f).getMasterNumVoce() != 0 &&mCurrOrderItems.get(f).getArticoloConSubArticoliFlag() == false),
									  								   mCurrOrderItems.get(f).getContoSepID());							
								  }
								  IsDettaglioItem = true;
						  	    }	
							  }
				    } // NOT PRINT
			  }
			  
			  // Mode 1 has already filled mOrderList and is neither looked up nor sorted here.
			  if (tipopRagg == 0 || tipopRagg == 2 || tipopRagg == 3 || tipopRagg == 4) // grouped views
			  {
				  String mSzDescr="";  
				  // One database connection serves the lookups for every entry and is closed after
				  // the loop.
				  BaccoDBAdapter db = new BaccoDBAdapter(activity.getApplicationContext(), DevicePreferencies.DemoMode);
				  db.openForWrite();				  
				  Group rowGrp = new Group();
				  MacroGroup rowGrpMaster = new MacroGroup();			
				  Product rowArt = new Product();

				  for (int nIn=0; nIn<=mGrpOrdine.size()-1; nIn++)
				  {
					  newOrder = new OrderList();

					  newOrder.setQta(String.valueOf(mGrpOrdine.get(nIn).getQta()));
					  		
					  // The from-menu share is shown in brackets only when it is non-zero.
					  // Example: an entry with total 5 and menu quantity 3 shows 5 and [3].
					  if (mGrpOrdine.get(nIn).getQtaMenu() > 0)
					  		newOrder.setQtaMenu("[" + String.valueOf(mGrpOrdine.get(nIn).getQtaMenu())  + "]");
					  	else
					  		newOrder.setQtaMenu("");					  	
					  
					  if (tipopRagg==0)
					  {
						  // When the lookup finds no group, the entry is still shown, under the
						  // fixed uncoded-group label rather than dropped.
						  rowGrp = db.querySingleGroup(mGrpOrdine.get(nIn).getCodGrp());
						  if (rowGrp != null)
						  {								
							 mSzDescr = rowGrp.getDescription();							 
							 newOrder.setDescrizione(mSzDescr);
							 mOrderList.add(newOrder);							 
						  }
						  else
						  {
							  mSzDescr = activity.getString(R.string.riep_gruppo_noncodificato);
							  newOrder.setDescrizione(mSzDescr);
							  mOrderList.add(newOrder);					  						  
						  }						  
					  }
					  
					  if (tipopRagg==2)
					  {
						  // Same rule for macro groups, with their own uncoded label.
						  rowGrpMaster = db.querySingleMacroGroup(mGrpOrdine.get(nIn).getCodGrp());
						  if (rowGrpMaster != null)
						  {								
							 mSzDescr = rowGrpMaster.getDescrizione();							 
							 newOrder.setDescrizione(mSzDescr);
							 mOrderList.add(newOrder);							 
						  }
						  else
						  {
							  mSzDescr = activity.getString(R.string.riep_macrogruppo_noncodificato);
							  newOrder.setDescrizione(mSzDescr);
							  mOrderList.add(newOrder);	
						  }						  
					  }
					
					  if (tipopRagg==3)
					  {
						  // Subaccount rows clear the menu quantity and carry the subaccount ID;
						  // an entry whose article is not found produces no row.
						  rowArt = db.querySingleProduct(mGrpOrdine.get(nIn).getCodGrp(), false, "");
						  if (rowArt != null) 
						  {
							   
							 mSzDescr = rowArt.getDescription1();							 	
							 newOrder.setIDSottoConto(mGrpOrdine.get(nIn).getIDSottoConto());
							 newOrder.setQtaMenu("");
							 newOrder.setDescrizione(mSzDescr);
							 mOrderList.add(newOrder);				  						 
						  }
					  }					  
					  
					  if (tipopRagg==4)
					  {
						 // The preference item_checkbox_btnRicerca_CodiceExt, false by default,
						 // switches the label from the internal code to the external code.
						 // Example: code 120 with description Pizza gives 120 (Pizza). Articles
						 // not found produce no row.
						 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						
						 rowArt = db.querySingleProduct(mGrpOrdine.get(nIn).getCodGrp(), 
																false,
																"");
						  if (rowArt != null) 
						  	{
							     if (sharedPref.getBoolean("item_checkbox_btnRicerca_CodiceExt", false) == false)
						     		mSzDescr = String.valueOf(mGrpOrdine.get(nIn).getCodGrp()) + " (" + rowArt.getDescription1() + ")";
							     else
							     	mSzDescr = rowArt.getCodiceExt() + " (" + rowArt.getDescription1() + ")";
										 	
								 newOrder.setIDSottoConto(mGrpOrdine.get(nIn).getIDSottoConto());
								 newOrder.setDescrizione(mSzDescr);
								 mOrderList.add(newOrder);						 
						  	}
						  
					  }					  					  
										  			
				  }
				
				  db.close();
				  
				  // Mode 3 rows are sorted with the subaccount comparator; every other grouped
				  // mode uses the fast natural-order comparator.
				  if (tipopRagg != 3)
					  Collections.sort(mOrderList,new StringNaturalOrderListComparatorFast());
				  else
					  Collections.sort(mOrderList,new StringNaturalOrderListComparatorSottoConto());					  
				  
			  }
				  
			  // A new adapter is made on each rebuild over the same static row list, so the view
			  // shows this pass.
			  mOrderItemTavoliApertiBaseAdapter = new OrderListItemsBaseAdapter(activity,									
												mOrderList, 
												GlobalSupport.gDeviceProfileSettings.getFontSizeMenuItemList(),												
												IsDettaglioItem);								  
			  
			  mOrderListView.setAdapter(mOrderItemTavoliApertiBaseAdapter);			  
			  // The cover count is taken from all current items, not only those that passed the
			  // print filter.
			  mTxtCoperti.setText(String.valueOf(getNumeroCoperti(mCurrOrderItems)));
		  }
		
	}	
	
	public void showWaitProgressDialog() {

		if (waitProgressDialog != null)
			waitProgressDialog.show();
	}
	
	public static void hideWaitProgressDialog() {

		if (waitProgressDialog != null)
			waitProgressDialog.dismiss();
	}	
	
	/**
	 * Sums the quantities of type 2 items whose product row has the cover flag set; items with no
	 * product row add nothing. Example: items of 2 and 3 covers plus a non-cover item give 5.
	 * Opens its own database connection for the lookups and closes it afterwards.
	 */
	static int getNumeroCoperti(List<OrderItem> pListOrd)
	{
		  int nCoperti = 0;
		  
		  BaccoDBAdapter mDbAdapter = new BaccoDBAdapter(activity.getApplicationContext(),DevicePreferencies.DemoMode);								
		  mDbAdapter.openForWrite();		
		  
		  for (int nIn=0; nIn<=pListOrd.size()-1; nIn++)
		  {				
			   if (pListOrd.get(nIn).getType() == 2)
			   {
					Product rowArticolo = mDbAdapter.querySingleProduct(pListOrd.get(nIn).getCode(),
																false,
																"");
					
					if (rowArticolo != null && rowArticolo.getCopertoFlag() == true)
						nCoperti = nCoperti + pListOrd.get(nIn).getQty();					
			   }		  
		  }
		  
		  mDbAdapter.close();
		  
		  return nCoperti;
	}
	
	static void addRaggruppamento(int mCodArt, int mQta, int mType,boolean mFlagEccMenu, boolean pRagMacroGruppi)
	{
		  boolean canAdd=true;			  
		  GruppiOrdine ord = new GruppiOrdine();
					
		  BaccoDBAdapter db = new BaccoDBAdapter(activity.getApplicationContext(), DevicePreferencies.DemoMode);
		  db.openForWrite();	
		  
		  if (pRagMacroGruppi == false)
		  {
			  Group rowGrp = db.querySingleGroup(mCodArt);				

			  if (rowGrp != null)
			  		ord.setCodGrp(mCodArt);	
			  else
			  {
			  		ord.setCodGrp(-1);
			  		mCodArt = -1;
			  }
		  }
		  else
		  {
				MacroGroupDetail rowGrpMasterDetail = db.querySingleMacroGroupDetail(mCodArt);
				
				if (rowGrpMasterDetail != null)
				{
					ord.setCodGrp(rowGrpMasterDetail.getCodMacroGruppo());
					mCodArt = rowGrpMasterDetail.getCodMacroGruppo();
				}
				else
				{
					Product rowArt = db.querySingleProduct(mCodArt, false, "");
					
					if (rowArt == null)
					{
						canAdd = false;
					}
					else
					{
						canAdd = true;						
					  	ord.setCodGrp(-1);
					  	mCodArt = -1;					
					}
				}
		  }
		
		  db.close();
		  		
		  // If an entry with the same key exists, its total grows by mQta, and for menu items its
		  // menu quantity does too; the early return stops a duplicate entry from being added.
		  if (canAdd)
		  {		  
			  ord.setQta(mQta);	
			  ord.setQtaMenu(0);	  
			  ord.setType(mType);	
			  
			  for (int nIn=0; nIn<=mGrpOrdine.size()-1; nIn++)
			  {	
				  if (mGrpOrdine.get(nIn).getCodGrp() == mCodArt)
				  {
					  mGrpOrdine.get(nIn).setQta(mGrpOrdine.get(nIn).getQta() + mQta);
					  
					  if (mFlagEccMenu)
						  mGrpOrdine.get(nIn).setQtaMenu(mGrpOrdine.get(nIn).getQtaMenu() + mQta);					  
										  
					  return;
				  }
					  
		      }
		  }
		  	  
		  // Otherwise the prepared entry is appended, with menu quantity mQta only for menu items.
		  // Example: group 5 with 2 plain and then 3 from menu ends at total 5, menu 3.
		  if (canAdd)
		  {
			  if (mFlagEccMenu)
				  ord.setQtaMenu(mQta);	 
			  
			  mGrpOrdine.add(ord);
		  }		  
	}
	
	/**
	 * Like addRaggruppamento but keyed on the article code as given, with no database check; the
	 * subaccount kept is the one from the first item with that code.
	 */
	static void add_Raggruppamento_CodArticolo(int mCodArt, int mQta, int mType,boolean mFlagEccMenu, int ID_SOTTOCONTO)
	{
				  GruppiOrdine ord = new GruppiOrdine();
				
				  ord.setQta(mQta);	
				  ord.setQtaMenu(0);					  
				  ord.setCodGrp(mCodArt);	
				  ord.setType(mType);	
				  ord.setIDSottoConto(ID_SOTTOCONTO);
				  
				  for (int nIn=0; nIn<=mGrpOrdine.size()-1; nIn++)
				  {	
					  if (mGrpOrdine.get(nIn).getCodGrp() == mCodArt)
					  {
						  mGrpOrdine.get(nIn).setQta(mGrpOrdine.get(nIn).getQta() + mQta);
						  
						  if (mFlagEccMenu)
							  mGrpOrdine.get(nIn).setQtaMenu(mGrpOrdine.get(nIn).getQtaMenu() + mQta);					  
											  
						  return;
					  }
						  
				  	}
		  
				if (mFlagEccMenu)
					ord.setQtaMenu(mQta);	 
				  		  
				  mGrpOrdine.add(ord);			  
	}	

	/**
	 * Keyed on article code plus subaccount; the preparation note code kept is that of the first
	 * item in each entry, and later items only add quantities.
	 */
	static void add_Raggruppamento_SottoConto(int mCodArt, int mQta, int mType,boolean mFlagEccMenu, int ID_SOTTOCONTO, int preparationCode)
	{
			  GruppiOrdine ord = new GruppiOrdine();
			
			  ord.setQta(mQta);	
			  ord.setQtaMenu(0);					  
			  ord.setCodGrp(mCodArt);	
			  ord.setType(mType);	
			  ord.setIDSottoConto(ID_SOTTOCONTO);			
			  ord.setPreparationNoteCode(preparationCode);
			  
			  for (int nIn=0; nIn<=mGrpOrdine.size()-1; nIn++)
			  {	
				  if (mGrpOrdine.get(nIn).getCodGrp() == mCodArt && 
						  mGrpOrdine.get(nIn).getIDSottoConto() == ID_SOTTOCONTO)
				  {
					  mGrpOrdine.get(nIn).setQta(mGrpOrdine.get(nIn).getQta() + mQta);
					  
					  if (mFlagEccMenu)
						  mGrpOrdine.get(nIn).setQtaMenu(mGrpOrdine.get(nIn).getQtaMenu() + mQta);					  
										  
					  return;
				  }
					  
			  	}
	  
					if (mFlagEccMenu)
						ord.setQtaMenu(mQta);	  		  
	  
					mGrpOrdine.add(ord);			  
	}		
}
