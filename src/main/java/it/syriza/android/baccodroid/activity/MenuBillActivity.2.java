package it.syriza.android.baccodroid.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.OrderItemMod;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.library.WirelessUtils;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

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

	Logger logger;
	private PreparationNote currentPreparationNote;
	int currentRoomLinkId;
	String currentTableNumber;
	private List<FiscalDocument> fiscalDocumentList;
	TabHost mTabHost;
	private List<PreparationNote> preparationNoteList;

	// Action views of the menu buttons forward their clicks to onOptionsItemSelected
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem btnExit = menu.findItem(3);
		if (btnExit != null)
			btnExit.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnExit);
						}
					});
		
		MenuItem btnSend = menu.findItem(2);
		if (btnSend != null)
			btnSend.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnSend);
						}
					});

		MenuItem btnFiscalDocuments = menu.findItem(5);
		if (btnFiscalDocuments != null)
			btnFiscalDocuments.getActionView().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onOptionsItemSelected(btnFiscalDocuments);
						}
					});
		
		MenuItem btnOptions = menu.findItem(1);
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

	GetGiacenzaAggiornataAsyncTask getGiacenzaAggiornataAsyncTask;

	/**
	 * Each call starts a new stock request and replaces the stored reference to the previous task.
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 3:
			// CHIUDI O ESCI
			if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationLeaveTheTableWithoutPosting()){
				// Request code 3 identifies this question to the yes/no listener.
				CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_confirmation_leave_table),
							getString(R.string.msg_ask_confirmation_leave_table),
							3,
							true, true, false, null)
					.show(getSupportFragmentManager(), "dialog_ask_leave_table");
			}else{
				doUnlockTable();
			}
			break;
			
		// A bill with a negative total cannot be printed.
		case 5:
			// Stampa lista documenti stampabili
			if (((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto() < 0) {
				Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo, Toast.LENGTH_SHORT).show();					
			} else {
				int WaiterCode = getIntent().getExtras().getInt("waiter_code");
				BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
				baccoDBAdapter.openForWrite();
				Waiter waiterPalmare = baccoDBAdapter.querySingleWaiters(WaiterCode);
				List<PercScontiServizi> percentualiScontiServizi = baccoDBAdapter.queryAllPercScontiServizi(getBaseContext());
				baccoDBAdapter.close();
				
				// The fiscal document chooser opens directly only when no discount can apply and
				// payment type modality is 0. Every other case sends the order with multiple
				// payment enabled.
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
			
		case 2:
			// INVIA ORDINE						
			if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationForPrintingTheOrder()){
				// Request code 5 identifies this question to the yes/no listener.
				CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_confirmation_print_order),
						getString(R.string.msg_ask_confirmation_print_order),
						5,
						true, true, true, null)
					.show(getSupportFragmentManager(), "dialog_ask_print_order");
			}else{
				doSendOrder(true, 0, false, "", 0.0,
						false, null, null, false, 0, 0.0, 0.0, false);
			}
			break;
			
		// Printers are offered only when fiscal documents exist. In demo mode only the update
		// entry is affected, and all three extras are hidden.
		case 1:
			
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
			
			startActionMode(new AnActionModeOfEpicProportions(showUpdateMenu,
					showPrinters, showSeparateAccount));
			break;
		// Fetches the hotel rooms before the bill can be charged to one. This does nothing in demo
		// mode or when the total is negative.
		case 7:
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
					
		case 8:
			
			Toast.makeText(this, "CHOOSE_LOADCOMANDE 2", Toast.LENGTH_SHORT).show();
			break;
			
		}

		// Every ID, including unhandled ones, is reported as consumed.
		return true;
	}
	

	private void doUnlockTable(){
		// Demo mode has no server table lock, so the screen just closes.
		if (DevicePreferencies.DemoMode == true){
			finish();
		} else{
			// Guards against starting a second unlock while one is running.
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



	UnlockTableAsyncTask unlockTableAsyncTask;
	GetMaxNumVoceTableAsyncTask getMaxNumVoceTableAsyncTask;
	GetCamereHotelAsyncTask getCamereHotelAsyncTask;
	private boolean busyWhileUnlockingTable = false;
	private boolean busyWhileGettingMaxNumVoce = false;
	
	/**
	 * Sends nothing in demo mode and only closes the screen. With items or covers it first asks
	 * the server for the table's highest item number and hands every argument on to that task.
	 * With neither it only unlocks the table.
	 */
	private void doSendOrder(boolean invioOrdine, int Ncoperti, boolean autoCloseConto, String numeroCamera, Double totalePagato,
				boolean closeCamera, Bundle idSC, CamereContiHotel contoCamera, boolean invioOrdineVuoto, int payTypeID, double roundUpSoldi,
				double resto, boolean pagamentoMultiplo)
	{

		if (DevicePreferencies.DemoMode) {
			finish();
		} else {
			// A cover count above zero is enough to send even when the bill has no items.
			if ((BillListFragment.getCurrentOrderItems() != null && BillListFragment.getCurrentOrderItems().size() > 0) || Ncoperti > 0) {
				if (WirelessUtils.isWiFiOn(getApplicationContext())) {
					// Ignores a second request while one is still in progress.
					if (!busyWhileGettingMaxNumVoce) {
						busyWhileGettingMaxNumVoce = true;
	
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
					// Request code 1 identifies this Wi-Fi question to the yes/no listener.
					CustomYesNoCancelAlertDialogFragment
					.newInstance(getString(R.string.title_ask_wifi_turn_on),
							getString(R.string.ask_wifi_turn_on),
							1,
							true, true, false, null)
					.show(getSupportFragmentManager(), "dialog_ask_wifi");
				}
			} else {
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
							1,
							true, true, false, null)
					.show(getSupportFragmentManager(), "dialog_ask_wifi");
				}
			}
		}

	}	
			
	/**
	 * Marks the items in place and returns the same list, or null for null input. Preparation
	 * notes (type 3) keep their printed flag.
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
	 * Builds a new list, never null, and leaves the given list unchanged.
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
	 * Returns the current items that match an initial item by lock ID and differ from it in
	 * quantity, modifiers, preparation note code, note, price, weight or separate account ID.
	 * Current items with no initial counterpart are never returned, and a null initial list gives
	 * an empty list.
	 */
	private List<OrderItem> getChangeItems(List<OrderItem> orderItems, List<OrderItemMod> orderItemInizialeList) {
		List<OrderItem> newOrderItems = new ArrayList<OrderItem>();
		if (orderItemInizialeList != null) {
			for (OrderItemMod orderItemIniziale : orderItemInizialeList) {
				// Only the first current item sharing the initial item's lock ID is compared; the
				// break below ends the search even when nothing differs.
				for (OrderItem orderItem : orderItems) {
					if (orderItemIniziale.getLockID() == orderItem.getLockID()) {
						
						if (orderItemIniziale.getQty() != orderItem.getQty()) {
							newOrderItems.add(orderItem);
							break;
						}
						
						List<OrderItemMod> modifiersIniziali = orderItemIniziale.getModifiers();
						List<OrderItem> modifiers = orderItem.getModifiers();
						
						// An empty initial modifier list counts the same as a null one, but the
						// current list counts as absent only when it is null.
						if (modifiers != null || (modifiersIniziali != null && modifiersIniziali.size() != 0)) {
							if (modifiers == null || modifiersIniziali == null || modifiersIniziali.size() == 0) {
								newOrderItems.add(orderItem);
								break;
							} else {
								if (modifiersIniziali.size() != modifiers.size()) {
									newOrderItems.add(orderItem);
									break;
								} else {
									// Modifiers are compared by position, so the same modifiers in
									// a different order count as a change.
									for (int i = orderItem.getModifiers().size() - 1; i >= 0; i--) {
										
										int codicemodificatoreI = orderItemIniziale.getModifiers().get(i).getCode();
										double prezzomodificatoreI = orderItemIniziale.getModifiers().get(i).getPrice();
										int codicemodificatore = orderItem.getModifiers().get(i).getCode();
										double prezzomodificatore = orderItem.getModifiers().get(i).getPrice();
										if (codicemodificatoreI != codicemodificatore) {
											newOrderItems.add(orderItem);
											break;
										}
										if (prezzomodificatoreI != prezzomodificatore) {
											newOrderItems.add(orderItem);
											break;
										}
									}
								}
							}
						}
						
						// The remaining fields are checked in order, and the first difference
						// found adds the item.
						if (orderItemIniziale.getPreparationNoteCode() != orderItem.getPreparationNoteCode()) {
							newOrderItems.add(orderItem);
							break;
						} else if (orderItemIniziale.getNote() != orderItem.getNote()) {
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
						break;
					}
				}
			}
		}
		return newOrderItems;
	}
	
	
	
	/**
	 * Preparation notes (type 3) are dropped along with the already printed items.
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
	 * Only new items (lock ID 0) whose card number is empty get the given card number; existing
	 * numbers are kept. The items are changed in place, and all of them, not just the updated
	 * ones, go into the returned list.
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


	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the selected tab so it can be restored after recreation.
		outState.putString("tab_tag", mTabHost.getCurrentTabTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		// An out-of-range position or a missing list returns false and keeps the previously
		// selected preparation note.
		if (preparationNoteList != null && position > -1 && position < preparationNoteList.size()) {
			this.currentPreparationNote = preparationNoteList.get(position);
			return true;
		}
		return false;
	}

}
