package it.syriza.android.baccodroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.CamereHotel;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Variation;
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

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Hosts the menu and bill fragments by tag and reacts to their events, dialogs and child activity
 * results for the current table.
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

    /**
     * Result code returned when the fiscal document dialog is cancelled.
     */
    public static int response_RIAPRITAVOLO = 14;
    private String tagFragmentBill;
    private String tagFragmentMenu;
    // Identificativo della spedizione corrente
    static UUID UUID_spedizione;
    private TextView txTableNumber;
    String currentTableNumber;
    String currentTableChargeListMode;
    int currentTableChargeListValue;
    private PreparationNote currentPreparationNote;
    public String tesseraConto;
    int codeDiningRoom;

    public void onOrderItemRemoved(OrderItem item ) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        menuFragment.updateTagLastOrderItem(null);
        menuFragment.updateTextViewLastQty(0);
        menuFragment.updateTextViewLastItem("");
        menuFragment.updateTextViewLastVariation("");
    }

    public void onOrderItemAdded(OrderItem item ) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        // The last-item panel changes only for items that have sub-articles, for top-level items
        // (MasterNumVoce 0), or when the separator checkbox reads "[-]" or "SEP". Otherwise a
        // sub-item does not replace the master shown there.
        if (menuFragment != null && (item.getArticoloConSubArticoliFlag() || (item.getMasterNumVoce() == 0 || menuFragment.chkboxSep.getText().equals("[-]") || menuFragment.chkboxSep.getText().equals("SEP")))) {
            menuFragment.updateTagLastOrderItem(item);
            menuFragment.updateTextViewLastQty(item.getQty());
            menuFragment.updateTextViewLastItem(item.getDescription());
            menuFragment.updateTextViewLastVariation(item.getNote());
            menuFragment.changeForeColorTextViewLastItem();
        }
    }
    public void onOrderItemQtyUpdated(OrderItem item ) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        menuFragment.updateTagLastOrderItem(item);
        menuFragment.updateTextViewLastQty(item.getQty());
    }
    /**
     * The product and quantity are not used here. Only the table and charge list header is
     * refreshed.
     */
    public void onProductAdded(Product product, int quantity) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        DefChargeList defChargeList = null;
        BaccoDBAdapter db;
        int idlist;
        // A temporary charge list (0 or more) takes precedence over the table's own list. Any
        // negative id means no list, and the database is not opened.
        if (GlobalSupport.gListinoTempInUso >= 0) {
            idlist = GlobalSupport.gListinoTempInUso;
        } else {
            idlist = GlobalSupport.getChargeListCodeInUse(currentTableChargeListMode, currentTableChargeListValue, getApplicationContext());
        }
        if (idlist > -1) {
            db = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
            db.openForWrite();
            // The id is cast to short, so values above 32767 wrap around.
            defChargeList = db.querySingleDefChargeList((short)idlist);
            db.close();
        }
        txTableNumber = (TextView) findViewById(R.id.bd_menu_bill_text_table_number);
        // When no charge list is found, the header keeps its previous text.
        if( defChargeList != null )
            txTableNumber.setText(String.format("%s %s - %s %s",getString(R.string.msg_table),currentTableNumber,getString(R.string.msg_chargelist),defChargeList.getDescription()));
    }
    public void onVariationAdded(Variation variation) {
        MenuListFragment menuFragment = (MenuListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentMenu());
        // Visualizzo la variazione
        menuFragment.updateTextViewLastVariation(GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("Comanda") ? variation.getShortDescription() : (
                GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("DescL1") ? variation.getDescription1() : (
                GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("DescL2") ? variation.getDescription2() : (
                GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName().equals("DescL3") ? variation.getDescription3() : (variation.getDescription1())
                ))));
        menuFragment.changeForeColorTextViewLastVariation();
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
    public void onShowDialogChangeQuantityRequest(OrderItem item) {
        FragmentManager manager = getSupportFragmentManager();
        CustomChangeQuantityDialogFragment dialog = new CustomChangeQuantityDialogFragment();
        dialog.setOrderItem(item);
        dialog.show(manager, "change_qty");
    }
    public void onFinishEditDialog(int requestCode, String inputText) {
        FragmentManager fm = getSupportFragmentManager();
        if( requestCode == 2 ) {
            // Aggiungo le note libere
            MenuListFragment menuFragment = (MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu());
            BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());
            // The menu panel shows the note only if the bill accepted it.
            if( billFragment.addFreeNoteToBill(inputText) ) {
                menuFragment.updateTextViewLastVariation(inputText);
            }
        }
    }
    /**
     * A null fiscal document does nothing. When confirmation is required, the choices travel in a
     * bundle to the yes/no dialog (request 4) and the order is sent from there.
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
                    // The room account is stored as serialized bytes, so whoever reads it must
                    // deserialize it. If serialization fails, the key is simply absent from the
                    // bundle.
                    result.putSerializable("cameraContoHotel", MenuBillActivity.object2Bytes(camereContiHotel));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                CustomYesNoCancelAlertDialogFragment dialog = CustomYesNoCancelAlertDialogFragment.newInstance(getString(R.string.title_ask_confirmation_send_fiscal_document), getString(R.string.msg_ask_confirmation_send_fiscal_document) + " " + fiscalDocument.getDescription() + "?", 4, true, true, false, result);
                dialog.show(getSupportFragmentManager(), "dialog_ask_send_fiscal_document");
            } else {
                // Se richiesta visualizzazione pagamenti e il documento non è di tipo "E", spedisco passando il codice documento nel bundle
                if( showPayments  && !fiscalDocument.getType().equals("E") ) {
                    result = new Bundle();
                    result.putInt("fiscalDocumentCode", fiscalDocument.getCode());
                    // Here the document code goes in the bundle and the direct code argument is 0.
                    // In the branch below the code is passed directly with a null bundle.
                    doSendOrder(true, 0, false, "", 0.0, true, result, camereContiHotel, scontoAttivo, codiceCausale, perc, valore,false);
                } else {
                    // Altrimenti spedisco direttamente con il codice del documento
                    doSendOrder(true, fiscalDocument.getCode(), false, "", 0.0, false, null,camereContiHotel, scontoAttivo, codiceCausale, perc, valore,false);
                }
            }
        }
    }
    /**
     * Sends result code response_RIAPRITAVOLO with the table number and the dining room as a
     * string, so the caller can reopen the same table.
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
     * Uses Java serialization, so the object and every object it references must be Serializable.
     * If not, writeObject throws NotSerializableException, which is an IOException.
     */
    public static byte[] object2Bytes( Object o ) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        return baos.toByteArray();
    }
    /**
     * Blocking HTTP POST with an empty form body, so it must not run on the main thread. Every
     * failure is only logged, and the result is never null: it may be empty or hold the rooms read
     * before an error.
     */
    public static List<CamereHotel> getCamereHotel() {
        List<CamereHotel> result = new ArrayList<CamereHotel>();
        try {
            HttpClient httpclient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            HttpPost httppost = new HttpPost(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer() + "?method=getlistacamerecheckin");
            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
            httppost.setEntity(new UrlEncodedFormEntity(urlParameters));
            HttpResponse response = httpclient.execute(httppost, localContext);
            // The body is decoded as UTF-8 whatever the response declares. Line breaks are dropped
            // when the lines are joined.
            BufferedReader in = new BufferedReader( new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = "";
            StringBuffer lastResponse = new StringBuffer("");
            while ((line = in.readLine()) != null) {
                lastResponse.append(line);
            }
            // An empty body returns an empty list without parsing.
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
                        // j counts all child nodes, text nodes included, while item(j) indexes
                        // CAMERA descendants. An index with no CAMERA gives null, and the
                        // exception is caught by the handler below.
                        for( int j = 0; j < camere.getChildNodes().getLength(); j++  ) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Ritrovo il fragment Bill
        FragmentManager fm = getSupportFragmentManager();
        BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());
        // Requests 7, 8 and 9 return a chosen product. Request 8 adds it with quantity 0, request
        // 9 only reprices it, and request 7 adds one unit marked as separate.
        if( requestCode == 7 || requestCode == 8 || requestCode == 9 ) {
                if (resultCode == RESULT_OK && data != null  ) {
                    Bundle bundle = data.getExtras();
                    if( bundle != null ) {

                        Product product = (Product) bundle.getParcelable("CurrentProduct");
                        double weight = bundle.containsKey("weight") ? bundle.getDouble("weight",0d) : 0d;
                        double price = bundle.containsKey("price") ? bundle.getDouble("price",0d) : 0d;
                        int quantity = requestCode == 8 ? 0 : 1;
                        boolean isInsertRigaProdotto = true;
                        OrderItem lastOrderItem = null;
                        if( requestCode == 8 || requestCode == 9 ) {
                            lastOrderItem = billFragment.getCurrentSelectedOrderItem();
                            // A weight of 0.0 also counts. The product is then treated as the row
                            // already in the bill, so the user can change its weight.
                            if( lastOrderItem != null && lastOrderItem.getWeight() >= 0.0 ) {
                                product.setWeight(lastOrderItem.getWeight());
                                // a questo punto devo trattare il prodotto come se fosse già inserito in tabella perchè l'utente potrebbe aver scelto di cambiare o modificare il peso
                                isInsertRigaProdotto = false;
                                // This overwrites the shared currentPreparationNote, so later
                                // additions in this activity use the selected row's note.
                                currentPreparationNote.setCode(lastOrderItem.getPreparationNoteCode());
                                currentPreparationNote.setDescription1(lastOrderItem.getNote());
                            }
                        }
                        if( requestCode == 9 ) {
                            // Compute amount
                            billFragment.changePriceProduct(product, 1, product.hasWeightFlag(),  weight, price,product.getWeightUM(),lastOrderItem);


                        } else {
                            int contoSepId = 1;
                            boolean isSepActive = false;
                            if( requestCode == 7 ) {
                                isSepActive = true;
                                // The sub-account comes from the menu fragment only when
                                // sub-accounts are enabled. Otherwise it stays 1.
                                if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                                    MenuListFragment menuFragment = (MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu());
                                    contoSepId = menuFragment.getContoSepID_Selezionato();
                                }
                            }
                            int masterProductCode = 0;
                            int masterNumVoceSelectedProduct = 0;
                            // A new product is linked to the selected row only when that row has
                            // sub-articles.
                            if( lastOrderItem != null && lastOrderItem.getArticoloConSubArticoliFlag() ) {
                                masterProductCode = lastOrderItem.getCode();
                                masterNumVoceSelectedProduct = lastOrderItem.getMasterNumVoce();
                            }
                            billFragment.addProductToBill(product, quantity, isInsertRigaProdotto, currentPreparationNote, true, weight, product.getWeightUM(), currentTableChargeListMode, currentTableChargeListValue, lastOrderItem, isSepActive, contoSepId, masterNumVoceSelectedProduct, masterProductCode, false, 0, false, 0);
                        }

                    }
                }
        } else if( requestCode == 1 || requestCode == 2 ) {
            // Requests 1 and 2 are handled by the bill fragment.
            billFragment.onActivityResult(requestCode, resultCode, data);
        } else if( requestCode == 10 ) {
            // Request 10 rebuilds a composed menu item: the master row is added first, then each
            // sub-item from the bundle, and every one carries the same MasterNumVoce so they stay
            // grouped. A null data or extras does nothing.
            int currentOrderQuantitaSceltaMenu;
            int currentOrderItemsSize = 0;
            int currentOrderCodProd = 0;
            if( data != null ) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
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
                        // Bundle keys are 1-based, from CurrentOrderItems1 to CurrentOrderItemsN,
                        // where N is CurrentOrderItemsSize. With a size of 3 the keys read are
                        // CurrentOrderItems1, CurrentOrderItems2 and CurrentOrderItems3.
                        for (int i = 1; i <= currentOrderItemsSize; i++) {
                            key = String.format("CurrentOrderItems%d", i);
                            subp = (MenuSubArticoli) bundle.getParcelable(key);
                            pp = billFragment.getSingleProduct(subp.getCodSubArt(), false, "");
                            // Sub-items with a chosen quantity of zero or less are not added, and
                            // their variations are skipped too.
                            if( subp.getQuantitaSceltaArt() > 0 ) {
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
                                    subp.setQuantitaSceltaArt(currentOrderQuantitaSceltaMenu);
                                }
                                // La voce viene legata al master tramite il suo MasterNumVoce e il codice del prodotto master
                                billFragment.addProductToBill(pp, subp.getQuantitaSceltaArt(), false, pNote, pp.hasWeightFlag(), subp.getPesoSubArt(), pp.getWeightUM(), currentTableChargeListMode, currentTableChargeListValue, null, true, contoSepId, billFragment._MasterNumVoce, currentOrderCodProd, false, 0, false, subp.getPosition());
                                // Verifico l'eventuale impostazione di varianti sul subitem
                                if (subp.getVariations() != null) {
                                    // Effettuo il loop chiamando il risolutore di variazioni per ogni item che formerà l'ordine
                                    for (Variation vv : subp.getVariations()) {
                                        // Variations are looked up again by code. Codes with no
                                        // match are dropped silently.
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
        } else  if( requestCode == 13 ) {
                // A new shipment id is generated before the result is passed back and the activity
                // closes.
                UUID_spedizione = UUID.randomUUID();
                setResult(resultCode,data);
                finish();
        } else if( resultCode == 18 && data != null ) {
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
        // Both calls only request a collection. The runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void onFinishChangeQuantityDialog(OrderItem item, int quantityChange) {
        // Verifico i coperti sul conto prima di applicare la nuova quantità
        if( item != null ) {
            // The covers check uses the quantity after the change (current plus delta). The change
            // is applied only if the check passes, and a null item is ignored.
            if( CheckMultiCopertiConto(null,item.getQty()+quantityChange, false, item, quantityChange)) {
                onOrderItemChangeQty(item, quantityChange );
            }
        }
    }


}
