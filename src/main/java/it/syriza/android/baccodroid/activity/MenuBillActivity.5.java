package it.syriza.android.baccodroid.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.CamereHotel;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.PaymentType;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomOKAlertDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetProductListGiacenzeRequest;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.post.OrderItemMod;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.library.Device;
import it.syriza.android.library.WirelessUtils;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Hosts the menu and bill fragments for one table and is the listener for their dialogs. Each
 * server round trip finishes in one of the hideWaitProgressDialog methods, which run the next
 * step, so the busy flags below are what keep two tasks of the same kind from overlapping.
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
															CustomChooseTariffarioDialogFragment.OnChooseTariffeListener
{
	Logger logger;
	
	/**
	 * Static, so it is shared by every instance of this activity. A new value is drawn just before
	 * the fiscal document dialog opens and when a payment is confirmed, and it is passed to
	 * ActivityContiSeparati.
	 */
	static UUID UUID_spedizione = null;
	
	int codeDiningRoom;
	int currentRoomLinkId;
	String currentTableNumber;
	int currentWaiterCode;
	private List<FiscalDocument> fiscalDocumentList;
	GetMaxNumVoceTableAsyncTask getMaxNumVoceTableAsyncTask;
	private OpenTableAsyncTask openTableAsyncTask;
	SendOrderAsyncTask sendOrderAsyncTask;
	UnlockTableAsyncTask unlockTableAsyncTask;
	private ProgressDialog waitProgressDialog;
	
	public String tesseraConto;
	public String currentIntestazioneConto;
	
	GetTotaleContoAsyncTask getTotaleContoAsyncTask;
	
	/**
	 * Each flag is set just before its task is started and is cleared in hideWaitProgressDialog,
	 * on success and on failure alike.
	 */
	private boolean busyWhileGettingMaxNumVoce;
	private boolean busyWhileSendingOrder;
	private boolean busyWhileUnlockingTable;
	private boolean canDismissCustomChoosePaymentTypesFragment;
	
	@Override
	public void OnYesNoCancelAlertDialog_YesClick(int eventReason, Bundle data)
	{
		// Reasons: 3 unlocks the table, 1 turns WiFi on, 5 sends the order, 4 follows a fiscal
		// document choice, 6 removes an item.
		switch (eventReason){
			case 3:
				doUnlockTable();
				break;
			case 1:
				WirelessUtils.setWiFiOn(getApplicationContext());
				break;
			case 5:

				doSendOrder(true, 0, false, "", 0d, false, null, null, false, 0, 0d, 0d, false);
				break;
			case 4:

				if (data != null){
					int aFiscalDocumentCode = data.getInt("fiscalDocumentCode");
					boolean visuaPagamenti = data.getBoolean("visuaPagamenti");
					boolean scontoAttivo = data.getBoolean("scontoAttivo");
					double perc = data.getDouble("perc");
					double valore = data.getDouble("valore");
					int codiceCausale = data.getInt("codiceCausale");

					CamereContiHotel cameraContoHotel = null;
					try {
						// The room data travels as a Java-serialized byte array. If reading it
						// throws, cameraContoHotel stays null and the order goes out without room
						// data.
						cameraContoHotel = (CamereContiHotel) bytes2Object(data.getByteArray("cameraContoHotel"));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					// recupero il documento fiscale di tipo E

					BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
					baccoDBAdapter.openForWrite();
					FiscalDocument fiscalDocumentE = baccoDBAdapter.querySingleFiscalDocument("E");
					baccoDBAdapter.close();

					// se viene attivato il pagamento
					// e il documento fiscale scelto non è quello di tipo E
					// e ci sono configurati i pagamenti da gestire

					if (visuaPagamenti && (aFiscalDocumentCode != fiscalDocumentE.getCode()) && GlobalSupport.gDeviceProfileSettings.getPaymentTypesModality() > 0){

						doSendOrder(true, 0, false, "", 0d, true, data, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore, false);

						doSendOrder(true, 0, false, "", 0d, true, data, cameraContoHotel, false, 0, 0d, 0d, false);
					}
					else {

						doSendOrder(true, aFiscalDocumentCode, false, "", 0d, false, null, cameraContoHotel, scontoAttivo, codiceCausale, perc, valore, false);
					}
				}
				break;
			case 6:

				// rimuovo la voce passata nei dati del dialog

				if (data != null){
					doOrderItemRemove((OrderItem) data.getParcelable("order_item"));
				}
				break;

		}
	}


	/**
	 * Reads exactly one object with Java serialization. It throws IOException on a malformed
	 * stream and ClassNotFoundException when the class is not present in the app.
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
			case 5:
				// Differs from the Yes branch for reason 5 only in the first argument.
				doSendOrder(false, 0, false, "", 0d, false,null, null, false,0, 0d, 0d, false);
				break;
		}
	}
	
	/**
	 * Codes without a title here still show the dialog, with whatever title it last had. If the
	 * dialog was never created, nothing is shown.
	 */
	public void showWaitProgressDialog(int waitReason){

		if (waitProgressDialog != null){
			
			switch (waitReason){
				case 1:
					waitProgressDialog.setTitle(getString(R.string.msg_sending_order));
					break;
				case 2:
					waitProgressDialog.setTitle(getString(R.string.msg_unlocking_table));
					break;
				case 4:
					waitProgressDialog.setTitle(getString(R.string.msg_AggGiacenze_table));
					break;
				case 3:
					waitProgressDialog.setTitle(getString(R.string.msg_get_max_num_voce));
					break;
				case 16:
					waitProgressDialog.setTitle(getString(R.string.msg_CamereHotel));
					break;
				case 11:
					waitProgressDialog.setTitle(getString(R.string.msg_RicaricaTavolo));
					break;
			}

			waitProgressDialog.show();
		}
	}
	
	/**
	 * Reason 2 ends an unlock, 1 ends an order send, 3 ends the max-num-voce lookup that comes
	 * before a send.
	 */
	public void hideWaitProgressDialog(int waitReason, boolean success, String message, int currentMaxNumVoceOnRicalcolaDaSolaLista, boolean printTheOrder, boolean fromRicostruisciTableAsyncTask, Bundle data, CamereContiHotel cameraContoHotel, boolean scontoAttivo, int codiceCausale, double perc, double valore, boolean sendTheOrderByEmail){
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}
		
		switch (waitReason){
			case 2:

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
					CustomOKAlertDialogFragment.newInstance("BaccoDroid", message).show(getSupportFragmentManager(), "dialog");
				}
				
				// indico che ho terminato l'operazione di sblocco tavolo
				
				busyWhileUnlockingTable = false;
				
				break;
			case 1:

				// se ho il riferimento di sendOrderAsyncTask

				if (sendOrderAsyncTask != null){
					sendOrderAsyncTask = null;
				}
				
				// indico che ho terminato l'operazione di invio dettaglio/ordine
				
				busyWhileSendingOrder = false;
				
				// adesso, se è tutto OK
				
				if (success){
					
					if (fromRicostruisciTableAsyncTask && !sendTheOrderByEmail){
						
						// The first boolean is the negation of scontoAttivo, and scontoAttivo
						// itself is also passed on.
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
			case 3:
				
				// indico che ho terminato l'operazione di invio senza lavoro pendente
				
				busyWhileGettingMaxNumVoce = false;
				
				// controllo il risultato della chiamata, in particolare il numero delle voci
				
				if (success){
					// Defaults used when the task reference is already gone: print, fiscal code 0,
					// no payments.
					boolean printTheOrder_fromAsync = true;
					int fiscalDocumentCode = 0;
					String siglaPagamenti = "";

					if (getMaxNumVoceTableAsyncTask != null){
						printTheOrder_fromAsync = getMaxNumVoceTableAsyncTask.isPrintTheOrder();
						fiscalDocumentCode = getMaxNumVoceTableAsyncTask.getFiscalDocumentCode();
						getMaxNumVoceTableAsyncTask.getTotaleConto();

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

							// When the value passed in exceeds the one recorded when the table was
							// locked, every current item is marked as printed. This happens before
							// the change list and the items to send are derived from the bill
							// list.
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
							Table table = baccoDBAdapter.querySingleTable(currentTableNumber);

							baccoDBAdapter.close();

							if (currentRoomLinkId != 0) {
								if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima()) {
									order.setRoomLinkID(currentRoomLinkId);
								}
							}

							// se consentito ed attivo l'inserimento della tessera conto

							if (GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti() && (!table.isSkipTessereContoInput())) {
								AddTesseraContoItems(arrayOfItems, tesseraConto);
							}

							// se ho un'unica tessera per tutte le opzioni di voci da stampare/cancellare/modificare allineo questa

							if (!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo()) {
								order.setNumTesseraConto(tesseraConto);
							}

							// gestisco le voci di modifiche ad una voci già stampata/registrata sul server

							if (arrayOfItems_.size() > 0) {
								order.addOrderItems(arrayOfItems_);
							}

							// adesso controllo se stampare o no l'ordine

							boolean trasmetti_ordine_tmp = printTheOrder_fromAsync;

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
								List<PaymentType> typePayments = new ArrayList<PaymentType>();
								// "|" is a regex metacharacter, hence the escape.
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

							order.setDocumentExtensionFlage(scontoAttivo);
							order.setDiscountCode(codiceCausale);
							order.setDiscountPerc(perc);
							order.setDiscountVal(valore);

							order.setIntestazioneConto(currentIntestazioneConto);
							order.setCodiceTipoServizio(getCodTipoServizioLastItemLista());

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


	/**
	 * Returns suggestedPosition unchanged when the lock code is 0. Rows with code 0 are skipped
	 * and not counted. The first suggestedPosition coded rows are passed over, and then each row
	 * matching the lock id or master num voce adds one. The count stops at the first non-matching
	 * row after a match. For example, with suggestedPosition 2 and rows A, B, lock 7, lock 7, X,
	 * the result is 4.
	 */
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

	
	public void hideWaitProgressDialogGiacenze(int waitReason, boolean success, String message, boolean aggiornaPrezzoAlCambio, List<GetProductListGiacenzeRequest> products){
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}
		
		// aggiornare giacenze per i prodotti richiesti
		
		BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
		baccoDBAdapter.openForWrite();
		baccoDBAdapter.aggiornaGiacenze(products, aggiornaPrezzoAlCambio);
		baccoDBAdapter.close();
	}
	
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
	 * 13.
	 */
	public void hideWaitProgressDialogContiSeparati(int eventReason, boolean b, String e1, Order order){
		if (waitProgressDialog != null){
			waitProgressDialog.dismiss();
		}
		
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
		
		startActivityForResult(intent, 13);
	}

	/**
	 * True when there is any change against the initial snapshot, or any type 2 item still without
	 * a lockID.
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

	@Override
	public void onPaymentTypeChosenDialog(int eventReason, String siglaPagamenti, Bundle data, Double totaleConto,
										  boolean confermaPagamento, CamereContiHotel cameraContoHotel, boolean scontoAttivo,
										  int codiceCausale, double perc, double valore) {

		// An unconfirmed payment reloads the table instead of sending. On confirmation, data must
		// be non-null, because the fiscal document code is read from it.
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

}
