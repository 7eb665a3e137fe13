/*
 * Lets the user set quantities for the component articles of a menu product and returns the chosen
 * rows to the calling activity. onCreate reads the menu product and a separate-bill id from the
 * intent, loads the menu's components from the database (with stock data when stock management is
 * enabled), and binds them to a list adapter that holds the edited quantities. The OK button runs
 * ControllaQta, which checks the menu and per-group quantities. It then either shows a warning or
 * puts the selected rows into numbered extras and finishes with RESULT_OK. The two dialog
 * callbacks pass row edits back to the same adapter.
 */
package it.syriza.android.baccodroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.OrderMenuSubArticoliItemsBaseAdapter;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.clsSubArticoli;
import it.syriza.android.baccodroid.dialog.ChoiceVariationsDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditSubArticoliDialogFragment;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.util.ArrayList;
import java.util.List;

public class ActivityMenuSubArticoli extends AppCompatActivity implements CustomEditSubArticoliDialogFragment.OnEditSubArtDialogListener,
        ChoiceVariationsDialogFragment.ChoiceVariationsDialogListener {

	Button btnOK,btnCancel;
	/**
	 * Never assigned here, so the adapter always receives false.
	 */
	private boolean mIsMultiLineItemBillGrid;
	/**
	 * Type codes that onFinishEditSubArtDialog compares to decide whether an edited value is the
	 * article quantity or the menu quantity of a row.
	 */
	public static final int ID_ASK_EDITSUBART_QTA_Articolo = 1;
	public static final int ID_ASK_EDITSUBART_QTA_Menu= 2;

    private Product menuProduct;
	/**
	 * Taken from the launching intent and passed back unchanged under "ContoSepID" on success.
	 */
	private int tmpContoSepID;
	/**
	 * Stays null when the menu has no component rows, which is why the OK handler tests it before
	 * calling ControllaQta.
	 */
	private OrderMenuSubArticoliItemsBaseAdapter mOrderMenuSubArticoliItemsBaseAdapter;
	List<MenuSubArticoli> mCurrentOrderItems = null;

	/**
	 * Index for the numbered "CurrentOrderItems%d" extras. It starts at 1, so after the loop
	 * contaRighe-1 is the number of rows written.
	 */
	private int contaRighe = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocaleSupport.setLocaleForThisActivity(this,getBaseContext());

		if(DevicePreferencies.IsScreenOrientationPortrait)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		GlobalSupport.setWindowFullScreen(getWindow());
		setContentView(R.layout.bd_activity_bill_menugiorno_list);
		GlobalSupport.setActionBarBackground(this, getSupportActionBar());
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            menuProduct = extras.getParcelable("CurrentProduct");
            tmpContoSepID = extras.getInt("ContoSepID");
		}

		// The menu product's code selects which component rows are loaded.
		mCurrentOrderItems = getListProductsMenuData(menuProduct.getCode());

		ListView list_view_bill = (ListView)findViewById(R.id.bd_activity_bill_correction_listview_bill);
		// An empty result leaves the list without an adapter. In that case OK behaves like Cancel.
		if(mCurrentOrderItems != null && mCurrentOrderItems.size() > 0) {
			mOrderMenuSubArticoliItemsBaseAdapter = new OrderMenuSubArticoliItemsBaseAdapter(this,
                    menuProduct.getCode(),
					mCurrentOrderItems,
					GlobalSupport.gDeviceProfileSettings.isShowPrices(), 
					GlobalSupport.gDeviceProfileSettings.getSymbolFirstCurrency(),
					GlobalSupport.gDeviceProfileSettings.getFormatFirstCurrency(), mIsMultiLineItemBillGrid,
                    getSupportFragmentManager());
			list_view_bill.setAdapter(mOrderMenuSubArticoliItemsBaseAdapter);
		}

		btnCancel = (Button)findViewById(R.id.bd_activity_bill_correction_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});

		btnOK = (Button)findViewById(R.id.bd_activity_bill_correction_btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without component rows there is nothing to confirm, so OK closes like Cancel.
				if (mOrderMenuSubArticoliItemsBaseAdapter == null) {
					setResult(RESULT_CANCELED, null);
					finish();
					return;
				}
				ControllaQta(false);
			}
		});
	}

	/**
	 * With nolista true the method only validates: problems are reported with a Toast, and the
	 * result intent is built but never delivered. With false, problems show an AlertDialog, and a
	 * valid selection finishes the activity with the result.
	 */
	public void ControllaQta(Boolean nolista) {
		// number of selected items that belong to a choice group
		int i = 0;
        int codiceGruppo = 0;
        String descrGruppo = "";
        int gruppoMenuEsistente=0;
        // Each check flag starts at 1 (passed) and is set to 0 when its check fails.
        int checkQtaInferiori = 1;
        int checkGruppi = 1;
        int checkGruppoMenu = 1;
        OrderMenuSubArticoliItemsBaseAdapter OrderMenuSubArticoliItemsBaseAdapter = mOrderMenuSubArticoliItemsBaseAdapter;
        List<MenuSubArticoli> MenuSubArticoliList = OrderMenuSubArticoliItemsBaseAdapter.getOrderItems();
        List<clsSubArticoli> tmpListSubArt = new ArrayList<clsSubArticoli>();
        for(MenuSubArticoli subArticoli : MenuSubArticoliList){
        	// One row with menu quantity 0 turns checkGruppoMenu off for the rest of the loop.
        	// Later rows are no longer totalled, and the menu is rejected.
        	if(subArticoli.getQuantitaSceltaMenu() == 0)
        		checkGruppoMenu =  0;
        	if(checkGruppoMenu == 1){
	        	// Only rows in a choice group (code not 0) with a chosen article quantity count
	        	// toward the group totals and toward i.
	        	if(subArticoli.getCodiceGruppoScelta()!=0 && subArticoli.getQuantitaSceltaArt()>0){
                    codiceGruppo = subArticoli.getCodiceGruppoScelta();
                	gruppoMenuEsistente = 1;
                	// If this group already has an entry, the row's article quantity is added to
                	// it and no new entry is created.
                	for(clsSubArticoli tmpSubArt: tmpListSubArt){
                		if(tmpSubArt.getIDGruppo() == codiceGruppo){
                			gruppoMenuEsistente = 0;
                			int qtaSelezionate = tmpSubArt.getQtaSelezionataArt();
                			qtaSelezionate = qtaSelezionate + subArticoli.getQuantitaSceltaArt();
                			tmpSubArt.setQtaSelezionataArt(qtaSelezionate);
                		}
                	}
                	if(gruppoMenuEsistente==1){
                		clsSubArticoli tmpSubArticoli = new clsSubArticoli();
                		tmpSubArticoli.setDescrGruppo(subArticoli.getDescrGruppoScelta());
                		tmpSubArticoli.setIDGruppo(subArticoli.getCodiceGruppoScelta());
                		// The group limit scales with the menu quantity of the group's first row.
                		// For example, a max of 2 with menu quantity 3 gives a limit of 6, so rows
                		// choosing 4 and 3 (total 7) fail the check below.
                		tmpSubArticoli.setMaxQtaGruppo(subArticoli.getMaxQtaGruppo() * subArticoli.getQuantitaSceltaMenu());
                		tmpSubArticoli.setQtaSelezionataArt(subArticoli.getQuantitaSceltaArt());
                		tmpSubArticoli.setQtaSelezionataMenu(subArticoli.getQuantitaSceltaMenu());
                    	tmpListSubArt.add(tmpSubArticoli);
                	}
        			i+=1;
	        	}
        	}
        }
        if(tmpListSubArt.size()>0){
        	for (clsSubArticoli tmpSubArt: tmpListSubArt) {
        		// Only the first group over its limit is recorded in descrGruppo. A limit of 0
        		// means the group is not capped.
        		if(checkQtaInferiori == 1){
        			if((tmpSubArt.getMaxQtaGruppo()>0) && (tmpSubArt.getQtaSelezionataArt()>tmpSubArt.getMaxQtaGruppo())){
        				checkGruppi = 0;
        				checkQtaInferiori = 0;
        				checkGruppoMenu = 0;
        				descrGruppo = tmpSubArt.getDescrGruppo();
        			}
				}
			}
        } else {
        	// With no group selections checkQtaInferiori becomes 0, but checkGruppoMenu is not
        	// affected, so menus without group choices still pass.
        	checkQtaInferiori = 0;
        }
		if(checkGruppoMenu == 1){
			Intent output = new Intent();
			output.putExtra("ContoSepID", tmpContoSepID);
	        contaRighe = 1;
	        for(MenuSubArticoli subArticoli : MenuSubArticoliList){
	        	if(subArticoli.getQuantitaSceltaMenu() > 0){
	        		// Every row with a positive menu quantity overwrites these two extras, so the
	        		// caller receives the last such row's values.
	        		output.putExtra("CurrentOrderCodArt", subArticoli.getCodArt());
	        		output.putExtra("CurrentOrderQuantitaSceltaMenu", subArticoli.getQuantitaSceltaMenu());
	        		// If any group article was chosen, only rows with a positive article quantity
	        		// are returned. Otherwise only rows outside any choice group are returned,
	        		// whatever their article quantity.
	        		if(i > 0){
	        			if(subArticoli.getQuantitaSceltaArt()>0){
	        				output.putExtra(String.format("CurrentOrderItems%d", contaRighe), subArticoli);
	        				contaRighe+=1;
	        			}
	        		} else {
	        			if(subArticoli.getCodiceGruppoScelta() == 0){
		    				output.putExtra(String.format("CurrentOrderItems%d", contaRighe), subArticoli);
		    				contaRighe+=1;
	        			}
	        		}
	        	}
	        }
	        if(!nolista){
				// The caller reads the rows back as CurrentOrderItems1 through
				// CurrentOrderItemsSize.
				output.putExtra("CurrentOrderItemsSize",contaRighe-1);
				// Activity finished ok, return the data
				setResult(RESULT_OK, output);
				finish();
	        }
		} else {
			// Toasts are shown with the application context because they need no activity window.
			Context context = getBaseContext().getApplicationContext();
			if(checkGruppi == 1){
				// Reached when some row has menu quantity 0.
				if(checkGruppoMenu == 0){
					if(nolista){
						Toast.makeText(context, R.string.msg_MenuSub_QtaMenuMaggZero, Toast.LENGTH_SHORT).show();
					} else {
						Resources res = getResources();
						AlertDialog alertDialog = new AlertDialog.Builder(ActivityMenuSubArticoli.this).create();
			            alertDialog.setTitle(String.format(res.getString(R.string.lbl_attenzione)));
			            alertDialog.setMessage(String.format(res.getString(R.string.msg_MenuSub_QtaMenuMaggZero)));
			            // The button only closes the alert, so the user stays on the list to
			            // correct the quantities.
			            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {		
			            	@Override
			            	public void onClick(DialogInterface dialog, int which) {
			                } });
			            alertDialog.setIcon(R.drawable.icon);
			            alertDialog.show();
					}
				}else if(checkQtaInferiori == 0){
					if(nolista){
						Toast.makeText(context, R.string.msg_MenuSub_InserireQta, Toast.LENGTH_SHORT).show();
					} else {
						Resources res = getResources();
						AlertDialog alertDialog = new AlertDialog.Builder(ActivityMenuSubArticoli.this).create();
			            alertDialog.setTitle(String.format(res.getString(R.string.lbl_attenzione)));
			            alertDialog.setMessage(String.format(res.getString(R.string.msg_MenuSub_InserireQta)));
			            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {		
			            	@Override
			            	public void onClick(DialogInterface dialog, int which) {
			                } });
			            alertDialog.setIcon(R.drawable.icon);
			            alertDialog.show();
					}
				}
			}else{
				// Reached when a group went over its limit. The group's description fills the
				// placeholder in the message.
				Resources res = getResources();
				if(nolista){
					Toast.makeText(context, String.format(res.getString(R.string.msg_MenuSub_QtaNonValide),descrGruppo), Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(ActivityMenuSubArticoli.this).create();
		            alertDialog.setTitle(String.format(res.getString(R.string.lbl_attenzione)));
		            alertDialog.setMessage(String.format(res.getString(R.string.msg_MenuSub_QtaNonValide),descrGruppo));
		            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {		
		            	@Override
		            	public void onClick(DialogInterface dialog, int which) {
		                } });
		            alertDialog.setIcon(R.drawable.icon);
		            alertDialog.show();
				}
			}
		}
	}
	
	/**
	 * Builds the list that the adapter edits. Each item keeps its query order and is returned with
	 * its stock fields filled in.
	 */
	private List<MenuSubArticoli> getListProductsMenuData(int code) {
		BaccoDBAdapter dbHelper = new BaccoDBAdapter(getBaseContext(),DevicePreferencies.DemoMode);
		// The helper is opened only for this query and closed before the loop, which reopens the
		// same helper for reading when needed.
		dbHelper.openForWrite();
		List<MenuSubArticoli> items = dbHelper.queryAllProductsMenuGByArticoloCode(code);
		dbHelper.close();

		List<MenuSubArticoli> result = new ArrayList<MenuSubArticoli>();

		// per ogni elemento della lista cerco l'articolo e verifico se ha o meno la gestione giacenze
		for(MenuSubArticoli item : items){

			// default gestione giacenza
			item.setGestioneGiacenza(false);
			// The flag is first reset to false so every item has a definite value. A product
			// lookup happens only when the device profile enables stock management.
			if(GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze()){

				// Each call opens and closes its own database helper, so the database is opened
				// once per component row.
				Product product = getSingleProduct(item.getCodSubArt(),false,"");
				if(product != null && product.getArticoloConGestioneGiacenzaFlag()){

					// è un articolo con gestione giacenza

					int giacenza;
					int gruppoGiacenza;

					// recupero la giacenza dell'articolo
					dbHelper.openForRead();
					// The stock quantity and stock group are read in the same read session, which
					// is then closed before the next item.
					giacenza = dbHelper.getGiacenzaProdotto(item.getCodSubArt());
					gruppoGiacenza = dbHelper.getGruppoGiacenzaProdotto(item.getCodSubArt());
					dbHelper.close();

					item.setGiacenza(giacenza);
					item.setGruppoGiacenza(gruppoGiacenza);

					// stabilisco che l'articolo ha la gestione giacenze
					item.setGestioneGiacenza(true);

				}

			}

			// Every item is kept. Items whose product is not found or not stock-managed keep the
			// false flag and unchanged stock values.
			result.add(item);
		}

		return result;
	}
	
	/**
	 * Returns whatever querySingleProduct gives, which the caller checks for null. Here it is
	 * always called with false and "" for the generic arguments.
	 */
	private Product getSingleProduct(int productCode, boolean genericFlag, String genericCode){
		BaccoDBAdapter dbHelper = new BaccoDBAdapter(getBaseContext(),DevicePreferencies.DemoMode);
		dbHelper.openForWrite();
		Product product = dbHelper.querySingleProduct(productCode, genericFlag, genericCode);
		dbHelper.close();
		return product;
	}

	/**
	 * Sends the dialog result to the matching adapter method according to type. Any other type
	 * value is ignored.
	 */
	@Override
    public void onFinishEditSubArtDialog(int type,
								  String inputText,
                                  OrderMenuSubArticoliItemsBaseAdapter.ViewHolder SubArtItemViewHolder) {
				
		if(type == ID_ASK_EDITSUBART_QTA_Articolo){
			// passo i dati alla classe che si occuperà di effettuare l'update degli stessi
			mOrderMenuSubArticoliItemsBaseAdapter.onFinishEditSubArtDialog_Articolo(
					type,
					inputText,
                    SubArtItemViewHolder
					);
		} else if(type == ID_ASK_EDITSUBART_QTA_Menu){
			// passo i dati alla classe che si occuperà di effettuare l'update degli stessi
			mOrderMenuSubArticoliItemsBaseAdapter.onFinishEditSubArtDialog_Menu(
					type,
					inputText,
                    SubArtItemViewHolder
					);
		}
		
	}

	@Override
	public void onChoiceVariationsDialogClick(AppCompatDialogFragment dialog){
		ChoiceVariationsDialogFragment choiceVariationsDialogFragment = (ChoiceVariationsDialogFragment) dialog;
		OrderMenuSubArticoliItemsBaseAdapter subArticoliItemsBaseAdapter = choiceVariationsDialogFragment.getSubArtItemsBaseAdapter();
		OrderMenuSubArticoliItemsBaseAdapter.ViewHolder subArticoliItemViewHolder = choiceVariationsDialogFragment.getSubArtItemViewHolder();
		// update the variation names shown in the view holder parent view
		subArticoliItemsBaseAdapter.UpdateVariatonsNames(subArticoliItemViewHolder.getParentView(),
				subArticoliItemsBaseAdapter.getItem(subArticoliItemViewHolder.getPosition()).getVariations());

	}

}
