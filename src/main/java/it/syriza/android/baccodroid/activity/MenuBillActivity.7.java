package it.syriza.android.baccodroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.OrderMemorizzato;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Variation;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Screen that combines the menu list and the bill list. It receives callbacks from both fragments
 * and from the dialogs used to send, pay, split or park the order.
 */
public class MenuBillActivity extends AppCompatActivity implements
		MenuListFragment.OnProductOrVariationSelectedListener,
		BillListFragment.OnProductOrVariationOrFreeNoteAddedListener,
		CustomChooseFiscalDocumentDialogFragment.OnChooseFiscalDocumentListener,
		CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener,
		CustomEditDialogFragment.OnEditDialogListener,
		ActionBar.OnNavigationListener, CustomChangeQuantityDialogFragment.OnChangeQuantityListener,
		CustomChoosePaymentTypesFragment.OnPaymentTypeListener,
		CustomChooseCameraContoTypesFragment.OnCameraContoTypeListener,
		CustomChooseTariffarioDialogFragment.OnChooseTariffeListener {

	GetCamereHotelAsyncTask getCamereHotelAsyncTask;
	private List<FiscalDocument> fiscalDocumentList;
	/**
	 * Static, so every instance of this activity shares it. It is passed on to the split-bill
	 * screen.
	 */
	static UUID UUID_spedizione = null;
	int codeDiningRoom;
	String currentTableNumber;
	/**
	 * Charge list mode and value are passed to every product or variation added while loading a
	 * parked order.
	 */
	String currentTableChargeListMode;
	int currentTableChargeListValue;
	/**
	 * Passed to the fiscal document chooser and to the split-bill screen.
	 */
	int currentRoomLinkId;
	int currentWaiterCode;

	/**
	 * Handles the action bar items of the bill screen. Every action ends the action mode.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// action views do not trigger the item click by themselves, so forward their clicks
			MenuItem exitMenuItem = menu.findItem(3);
			// The items are looked up by id and may be absent from the menu. Each one that is
			// present must have an action view.
			if (exitMenuItem != null) {
				exitMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The lambda forwards to the same handler the menu would call, so a tap on
						// the view and a tap on the item behave the same.
						onActionItemClicked(mode, exitMenuItem);
					}
				});
			}

			MenuItem chooseContoSeparato = menu.findItem(6);
			if (chooseContoSeparato != null) {
				chooseContoSeparato.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActionItemClicked(mode, chooseContoSeparato);
					}
				});
			}

			MenuItem chooseAddCameraHotel = menu.findItem(7);
			if (chooseAddCameraHotel != null) {
				chooseAddCameraHotel.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActionItemClicked(mode, chooseAddCameraHotel);
					}
				});
			}
			// Returning true tells the framework the menu was updated.
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Item ids: 3 leaves the table, 2 sends the order, 5 pays, 6 splits the bill, 7 picks
			// a hotel room, 9 parks the order, 8 loads the parked order.
			switch (item.getItemId()) {
				case 3:
					// Exit bill
					if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationLeaveTheTableWithoutPosting())
						CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_leave_table),
								getString(R.string.msg_ask_confirmation_leave_table),
								3, true, true, false, null).
								show(getSupportFragmentManager(), "dialog_ask_leave_table");
					else
						doUnlockTable();
					break;
				case 2:
					// Send order list
					if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationForPrintingTheOrder())
						CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_print_order),
								getString(R.string.msg_ask_confirmation_print_order),
								5, true, true, true, null).
								show(getSupportFragmentManager(), "dialog_ask_print_order");
					else
						doSendOrder(true, 0, false, "", (double) 0, false, null, null, false, 0, 0, 0, false);
					break;
				case 5:
					// Pay order list or send order for pay
						double totaleConto = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto();
						// Payment, split and hotel room all refuse a negative bill total before
						// doing anything else.
						if (totaleConto < 0) {
							// total amount of order can't be negative
							Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo,
									Toast.LENGTH_SHORT).show();
						}
						else {
							// The waiter code is read from the launching intent's extras, which
							// must be present.
							int waiterCode = getIntent().getExtras().getInt("waiter_code");
							BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
							baccoDBAdapter.openForWrite();
							Waiter waiter = baccoDBAdapter.querySingleWaiters(waiterCode);
							List<PercScontiServizi> listaPercScontiServizi =
									baccoDBAdapter.queryAllPercScontiServizi(getBaseContext());

							// The adapter is closed before any dialog opens, so no connection
							// stays held while the user chooses.
							baccoDBAdapter.close();

							// The fiscal document chooser opens straight away when no discount can
							// apply. That is the case when the waiter denies discounts, the
							// payment types modality is 0, or there are no discount/service
							// percentages. Otherwise doSendOrder runs with its last flag set to
							// true.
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
				case 6:
					// Split bill
					totaleConto = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto();
					if (totaleConto< 0) {
						// total amount of order can't be negative
						Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo,
								Toast.LENGTH_SHORT).show();
					}
					else {
						List<OrderItem> currentOrderItems = BillListFragment.getCurrentOrderItems();
						// An empty bill cannot be split; only a message is shown.
						if(currentOrderItems.size() > 0) {
							// When getPresenzaModifiche() is true, the order goes through
							// doSendOrder with the third flag set instead of opening the split
							// screen.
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
									// Items travel as numbered extras starting from 1 because of
									// the pre-increment. Three items become CurrentOrderItems1,
									// CurrentOrderItems2 and CurrentOrderItems3, with the count in
									// CurrentOrderItemsSize. putExtra requires OrderItem to be
									// Serializable or Parcelable.
									intentContiSeparati.putExtra(String.format("CurrentOrderItems%d", ++currentOrderItemIndex),
											currentOrderItemsStartedFromParent);
								}
								// Request code 13 identifies the split-bill result when it comes
								// back to this activity.
								startActivityForResult(intentContiSeparati, 13);
							}
						}
						else {
							Toast.makeText(getApplicationContext(),
									R.string.msg_NessunArticoloConto,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 7:
					// choose room for hotel module
					if(!DevicePreferencies.DemoMode) {
						totaleConto = ((BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill())).getTotaleConto();
						if (totaleConto < 0) {
							// total amount of order can't be negative
							Toast.makeText(getBaseContext(), R.string.msg_TotaleNegativo,
									Toast.LENGTH_SHORT).show();
						} else {
							// The task is kept in a field so the running request stays reachable
							// from the activity.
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
				case 9:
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
							// case 8 relies on this pairing to rebuild the hierarchy.
							int code = 0;
							for (OrderItem currentOrderItemsStartedFromParent : BillListFragment.getCurrentOrderItems()) {
								// Only rows of type 2 with lockID 0 are parked, together with
								// their modifiers. Every other row is skipped.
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
				case 8:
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
							// Rebuilding depends on each main row coming back before its
							// modifiers. A modifier is attached only when its parent id equals the
							// most recently seen main row.
							List<OrderMemorizzato> listaRigheOrdineMemorizzato = baccoDBAdapter.queryAllMemorizzaOrdina(MenuBillActivity.this);
							// Tracks the parent id of the last main row rebuilt. Parked parent ids
							// start at -1 and go down, so no row can match the starting 0 before a
							// main row has been read.
							int lockID_padre_new = 0;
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
								// case 9.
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
									Variation variation = baccoDBAdapter.querySingleVariation(rigaOrdineMemorizzato.getCode(), false, "");
									PreparationNote preparationNote = baccoDBAdapter.querySinglePreparationNote(rigaOrdineMemorizzato.getPreparationNoteCode());
									billListFragment.addVariationToBill(
											variation,
											currentTableChargeListMode,
											currentTableChargeListValue, true, rigaOrdineMemorizzato.getPrice());
								} else if (rigaOrdineMemorizzato.getArticoloConSubArticoliFlag()
										|| rigaOrdineMemorizzato.getArticoloConSubArticoliFlag()
										|| rigaOrdineMemorizzato.getMasterNumVoce() != 0) {
									Product product = baccoDBAdapter.querySingleProduct(rigaOrdineMemorizzato.getCode(), false, "");
									PreparationNote preparationNote = baccoDBAdapter.querySinglePreparationNote(rigaOrdineMemorizzato.getPreparationNoteCode());
									int singleCode = 0;
									// singleCode stays 0 for rows carrying the sub-article flag.
									// It is set to the row code only for rows that got here
									// through masterNumVoce.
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

							// The adapter stays open for the whole loop because every row needs
							// product, variation or note lookups.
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
			// Every item, including those that only open a dialog or start a task, closes the
			// action mode.
			mode.finish();
			// Returning true marks the click as handled.
			return true;
		}
	}

}
