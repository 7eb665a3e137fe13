package it.syriza.android.baccodroid.activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.ReturnEsito;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the menu list and the bill list fragments and routes every selection, quantity change,
 * removal and dialog answer into the bill. Price-related calls use the current tariff list mode
 * and value.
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




    String currentTableChargeListMode;
    int currentTableChargeListValue;

    private PreparationNote currentPreparationNote;


    @Override
    public void onProductSelected(final Product product, final int quantity, final boolean setProductNotPrinted, final ReturnEsito esito) {
        esito.setValue(true);
        final FragmentManager fm = getSupportFragmentManager();
        final BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());

        // Verifico se ho selezionato un prodotto che non ha più giacenze
        if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && product.getArticoloConGestioneGiacenzaFlag()) {
            final BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

            dbHelper.openForRead();
            int giacenza = dbHelper.getGiacenzaProdotto((int) product.getCode());
            dbHelper.close();

            // Equal stock is still accepted. With stock 2, quantity 2 passes and quantity 3 is
            // rejected.
            if (giacenza < quantity) {
                Toast.makeText(getApplicationContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
                esito.setValue(false);
                return;
            }
        }

        // Se la voce selezionata nella lista conto fa parte di un menu con prezzo medio componenti,
        // in modalità [-] non si può inserire un articolo a peso

        OrderItem currentOrderItem = billFragment.getCurrentSelectedOrderItem();

        // This rule only applies to a plain weighed product while an unprinted bill line is
        // selected. Products with sub-articles never reach it.
        if (!product.getArticoloConSubArticoliFlag() && currentOrderItem != null && product.hasWeightFlag() && !currentOrderItem.isPrinted()) {
            if (GlobalSupport.getSubArticoloConPrezzoMedioComp(billFragment.getCodeMenuSubArticolo(currentOrderItem.getMasterNumVoce()), this.getBaseContext())) {
                if (((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getTipoModalitaInserimento().equals("[-]")) {
                    Toast.makeText(getApplicationContext(), R.string.msg_insSubArt_conPrezzoMedioComp, Toast.LENGTH_LONG).show();
                    esito.setValue(false);
                    return;
                }
            }
        }

        // There are three routes. A weighed plain product goes through WeightItemActivity (request
        // 7). A product with sub-articles goes through a choice activity (request 10) or is
        // inserted directly. Anything else is inserted straight into the bill.
        if (product.hasWeightFlag() && !product.getArticoloConSubArticoliFlag()) {
            // Se l'articolo ha peso, ma non è articolo con subarticoli, apro l'activity per l'inserimento
            // normale di un articolo a peso

            // Modifico il prezzo dell'articolo in base al listino selezionato
            double price = GlobalSupport.getPrice(product.getCode(), product.getPrice(), this.currentTableChargeListMode, this.currentTableChargeListValue,
                    getApplicationContext(), 1.0);

            // The tariff-adjusted price, with factor 1.0, is written into the product object
            // before it goes into the intent.
            product.setPrice(price);

            Intent i = new Intent(this, WeightItemActivity.class);
            i.putExtra("CurrentProduct", product);
            startActivityForResult(i, 7);
        } else if (product.getArticoloConSubArticoliFlag()) {
            // Verifica dei sottoconti!
            int sottocontoID = 0;
            int ContoSepID = 0;

            // With choice groups the user picks the sub-articles in a separate activity. Without
            // them, every sub-article of the menu is inserted at once.
            if (this.getPresenzaGruppiAScelta(product.getCode())) {
                // L'articolo selezionato ha gruppi a scelta,
                // lo apro con scelta del subarticolo
                if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                    sottocontoID = ((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getContoSepID_Selezionato();
                } else {
                    // ContoSepID is always 0 here, so with sub-accounts disabled the item goes to
                    // sub-account 0.
                    sottocontoID = ContoSepID;
                }

                Intent i = new Intent(this, ActivityMenuSubArticoli.class);
                i.putExtra("CurrentProduct", product);
                i.putExtra("ContoSepID", sottocontoID);
                startActivityForResult(i, 10);
            } else
                this.inserisciSubArticoliNonChiusi(product, quantity, setProductNotPrinted);
        } else {
            // Inserisco l'articolo
            OrderItem currentOrderItem_ = billFragment.getCurrentSelectedOrderItem();

            boolean currentMenuChiuso = false;
            int lockIDSubArticolo = 0;
            int codiceArticoloAttuale = 0;
            int sottocontoID = 0;

            int ContoSepID = 0;


            if (currentOrderItem_ != null) {
                if (currentOrderItem_.getArticoloConSubArticoliFlag()) {
                    // La voce selezionata è un menu
                    currentMenuChiuso = currentOrderItem_.getArticoloConSubArticoliChiusiFlag();
                    codiceArticoloAttuale = currentOrderItem_.getCode();
                } else {
                    // Se la voce fa parte di un menu, cerco il menu chiuso a cui è collegata
                    if (currentOrderItem.getMasterNumVoce() != 0) {
                        codiceArticoloAttuale = this.getCollegatoAEMenuChiuso(currentOrderItem.getMasterNumVoce(), BillListFragment.getCurrentOrderItems());
                        currentMenuChiuso = codiceArticoloAttuale != 0;
                    }
                }

                if (currentOrderItem_.getArticoloConSubArticoliFlag() || currentOrderItem.getMasterNumVoce() != 0) {
                    int selectedVoice = billFragment.getSelectedOrderItem().getPosition();

                    // Printed lines are linked through their lock ID, unprinted ones through their
                    // master entry number.
                    if (currentOrderItem_.isPrinted())
                        lockIDSubArticolo = currentOrderItem_.getLockID();
                    else
                        lockIDSubArticolo = currentOrderItem_.getMasterNumVoce();
                }

                // A printed selected line is not handed to addProductToBill as the current item,
                // so the new product is not attached to it.
                if (currentOrderItem_.isPrinted())
                    currentOrderItem_ = null;
            }

            if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
                sottocontoID = ((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getContoSepID_Selezionato();
            } else {
                sottocontoID = ContoSepID;
            }

            boolean inserisciArticolo = true;
            boolean GestisciIngrediente = false;

            // In "[-]" mode the product is added as an ingredient of the selected menu entry. In
            // any other mode the link is cleared and the product stands alone.
            if (((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getTipoModalitaInserimento().equals("[-]")) {
                if (lockIDSubArticolo != 0) {
                    // Mi sto riferendo ad un articolo specifico del menu già inserito, devo
                    // capire se l'articolo che sto attualmente inserendo fa parte del menu
                    // corrente (se menu chiuso)

                    GestisciIngrediente = true;

                    // Only a closed menu limits which articles may be added to it. An open menu
                    // accepts any article.
                    if (currentMenuChiuso) {
                        boolean presenzaRelativoSubArticolo = false;

                        presenzaRelativoSubArticolo = getPresenzaArticoloNelMenu(codiceArticoloAttuale, product.getCode());

                        if (!presenzaRelativoSubArticolo) {
                            Toast.makeText(getApplicationContext(), R.string.msg_menusubart_articolo_non_permesso, Toast.LENGTH_SHORT).show();
                            GestisciIngrediente = false;
                            inserisciArticolo = false;
                            esito.setValue(false);
                        }
                    }
                }
            } else {
                lockIDSubArticolo = 0;
            }

            if (inserisciArticolo) {
                // Controllo sui multi-coperti da conto!
                if (this.CheckMultiCopertiConto(product,quantity,GestisciIngrediente,null, quantity)) {
                    billFragment.addProductToBill(product, quantity, setProductNotPrinted, currentPreparationNote,
                            false, -1, "", currentTableChargeListMode, currentTableChargeListValue, currentOrderItem_,
                            true, sottocontoID, lockIDSubArticolo, 0, GestisciIngrediente, 0,
                            false, 0);
                }else{
                    esito.setValue(false);
                }
            }
           }
    }

    /**
     * Returns true when the change of qtaadd units keeps the bill consistent with the covers
     * count, and shows a toast when it does not. With no product, the product is loaded from the
     * order item's code. If it is still not found, the change is allowed.
     */
    public Boolean CheckMultiCopertiConto(Product product,int quantita , boolean articoloInSottoConto,OrderItem orderItem, int qtaadd){
      BaccoDBAdapter dbHelper;
      Boolean result=false;
        Group group;
        int multplicatorGroup = 0;
        Product p=product;
        if (p==null){
            dbHelper=new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);
            dbHelper.openForRead();
            p=( Product)dbHelper.querySingleProduct((int) orderItem.getCode(),false,"");
            dbHelper.close();
        }
        if (p!=null) {
            if (p.getCopertoFlag()) {
                // Adding covers is always allowed. Only removing them can leave too few.
                if (qtaadd >= 0) {
                    result=true;
                } else {
                    // Rimozione di coperti: verifico che i coperti rimasti bastino
                    // per gli articoli legati al numero dei coperti
                    BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
                    List<OrderItem> billList = billFragment.getCurrentOrderItems();

                    dbHelper = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
                    dbHelper.openForRead();

                    // Covers are the summed quantities of every bill line whose product carries
                    // the cover flag.
                    int quantità_coperti = 0;
                    for (OrderItem i : billList) {
                        Product product_test=(Product) dbHelper.querySingleProduct((int) i.getCode(),false,"");
                        if (product_test != null && product_test.getCopertoFlag()) {
                            quantità_coperti = quantità_coperti + i.getQty();
                        }
                    }

                    float countRequiredCoperti = 0;
                    boolean ritorno = false;
                    for (OrderItem orderItem_i : billList) {
                        Product product_test=(Product) dbHelper.querySingleProduct((int) orderItem_i.getCode(),false,"");
                        // Covers, unknown codes and products whose group equals their own code are
                        // not bound to the covers count.
                        if (product_test == null || product_test.getCopertoFlag() || product_test.getGrApp() == product_test.getCode()) {
                            continue;
                        }

                        int multplicator = product_test.getMultQtaDaCopertiConto();
                        if (product_test.getGrApp() > 0) {
                            group = dbHelper.querySingleGroup(product_test.getGrApp());
                            if (group != null) {
                                multplicatorGroup = group.getMultQtaDaCopertiConto();
                            }
                        }

                        if (multplicator <= 0 && multplicatorGroup <= 0) {
                            continue;
                        }

                        int currentNumArticolo = 0, currentNumArticoloGrupp = 0;
                        // Quantities are summed over all lines with the same code or the same
                        // group, not just the current line.
                        for (OrderItem orderItem_j : billList) {
                            if (orderItem_j.getCode() == orderItem_i.getCode()) {
                                currentNumArticolo += orderItem_j.getQty();
                            }
                            if (orderItem_j.getGrApp() == orderItem_i.getGrApp()) {
                                currentNumArticoloGrupp += orderItem_j.getQty();
                            }
                        }

                        if (multplicator > 0) {
                            // With a multiplier of 2 and 5 units, 2.5 covers are required.
                            // Removing 2 of 4 covers leaves 2, and 2.5 > 2 rejects the removal.
                            countRequiredCoperti = ((float) currentNumArticolo) / multplicator;
                            if (countRequiredCoperti > quantità_coperti + qtaadd) {
                                ritorno = true;
                                break;
                            }
                        }

                        if (multplicatorGroup > 0) {
                            countRequiredCoperti = ((float) currentNumArticoloGrupp) / multplicatorGroup;
                            if (countRequiredCoperti > quantità_coperti + qtaadd) {
                                ritorno = true;
                                break;
                            }
                        }
                    }

                    if (ritorno) {
                        // The message shows the last requirement rounded up, so 2.5 is shown as 3.
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_rimozionecoperticonto_operazionenonpossibile) + " " + String.valueOf((int) Math.ceil(countRequiredCoperti)), Toast.LENGTH_SHORT).show();

                        result=false;
                    } else {
                        result=true;
                    }

                    dbHelper.close();
                }
            } else {
                dbHelper = new BaccoDBAdapter(getBaseContext(), DevicePreferencies.DemoMode);
                dbHelper.openForRead();

                if (p.getGrApp() > 0) {
                    group = dbHelper.querySingleGroup(p.getGrApp());

                    if (group != null) {
                        multplicatorGroup = group.getMultQtaDaCopertiConto();
                    }
                }

                // Products with their own or a group multiplier can only be added up to multiplier
                // × covers. With a multiplier of 2, 3 covers and 5 already on the bill, adding 2
                // gives 7 > 6 and is rejected.
                if (p.getMultQtaDaCopertiConto() > 0 || multplicatorGroup > 0) {
                    // ho un numero max di articoli inseribili in base al numero dei coperti
                    // Verifico che non si vada a sforare!
                    BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
                    List<OrderItem> billList = billFragment.getCurrentOrderItems();

                    // Calcolo ora il numero di coperti e il numero di articoli con quantità
                    int quantità_coperti = 0, currentNumArticolo = 0, currentNumArticoloGrupp = 0;
                    for (OrderItem i : billList) {
                        // Lines of the same article are counted as the article. Other lines with a
                        // positive code are looked up only to count covers.
                        if (i.getCode() == p.getCode()) {
                            currentNumArticolo = currentNumArticolo + i.getQty();
                        } else {
                            if (i.getCode() > 0) {
                                Product product_test=(Product) dbHelper.querySingleProduct((int) i.getCode(),false,"");
                                if (product_test!=null) {
                                    if (product_test.getCopertoFlag()) {
                                        quantità_coperti = quantità_coperti + i.getQty();
                                    }
                                }
                            }
                        }
                    }

                    // The group total is only needed when the group has its own multiplier.
                    if (multplicatorGroup > 0) {
                        currentNumArticoloGrupp = 0;
                        for (OrderItem i : billList) {
                            if (i.getGrApp() == p.getGrApp()) {
                                currentNumArticoloGrupp += i.getQty();
                            }
                        }
                    }

                    // verifico se le quantità dell'articolo e del suo gruppo
                    // rientrano nel numero dei coperti moltiplicato per il moltiplicatore

                    boolean quantitaNonZero = true;
                    boolean insGrupp = true;
                    if (p.getMultQtaDaCopertiConto() > 0) {
                        quantitaNonZero = (p.getMultQtaDaCopertiConto()) * quantità_coperti >= currentNumArticolo+qtaadd;
                    }

                    if (multplicatorGroup > 0) {
                        insGrupp = (multplicatorGroup) * quantità_coperti >= currentNumArticoloGrupp+ qtaadd;
                    }

                    if (!quantitaNonZero || !insGrupp) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_coperticonto_operazionenonpossibile) + " " + String.valueOf(quantità_coperti), Toast.LENGTH_SHORT).show();

                        result=false;

                    } else {
                        result=true;
                    }
                } else {
                    // Non trovato il moltiplicatore, proseguo!
                    result=true;
                }



                dbHelper.close();

            }

        }else{
            result=true;
        }

        return result;
    }

    @Override
    public void onVariationSelected(Variation variation) {
        // A variation with stock tracking needs at least one unit left. Otherwise nothing is added
        // and only a toast is shown.
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());

        // Controllo giacenza variante
        if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && variation.getVarianteConGestioneGiacenzaFlag()) {
            BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

            dbHelper.openForRead();
            int giacenza = dbHelper.getGiacenzaVariante((int) variation.getCode());
            dbHelper.close();

            if (giacenza < 1) {
                Toast.makeText(getApplicationContext(), R.string.msg_articolo_giacenza_esaurita, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        billFragment.addVariationToBill(variation, currentTableChargeListMode, currentTableChargeListValue, false, -1.0);
    }

    public void onFreeNoteSelected(String note) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
        billFragment.addFreeNoteToBill(note);
    }


    @Override
    public void onOrderItemChangeQty(OrderItem orderItem, int value) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
        billFragment.changeQtaOrderItem(orderItem, value);
    }

    @Override
    public void onOrderItemRemove(OrderItem orderItem) {
        // With confirmation enabled, the item is carried in the dialog bundle instead of being
        // removed here. Otherwise it is removed immediately.
        if (GlobalSupport.gDeviceProfileSettings.isAskForConfirmationForItemDelete()) {
            // Chiedo conferma della rimozione
            String title = getString(R.string.title_ask_remove_order_item),
                    message = String.format(getString(R.string.ask_remove_order_item), orderItem.getDescription());

            Bundle bundle = new Bundle();
            bundle.putParcelable("order_item", orderItem);

            CustomYesNoCancelAlertDialogFragment dialog = CustomYesNoCancelAlertDialogFragment.newInstance(title, message, 6, true, true, false, bundle);
            dialog.show(getSupportFragmentManager(), "dialog_ask_remove");
        } else {
            this.doOrderItemRemove(orderItem);
        }
    }

    /**
     * Inserts a menu with no choice groups: a service line for the menu itself, then each
     * sub-article with quantity 1. All of them share one master entry number.
     */
    private void inserisciSubArticoliNonChiusi(Product currentProduct, int quantità, boolean setProductNotPrinted) {
        final FragmentManager fm = getSupportFragmentManager();
        OrderItem currentOrderItem_ = null;
        boolean ContoStampato = false;

        BillListFragment billFragment = (BillListFragment) fm.findFragmentByTag(getTagFragmentBill());
        currentOrderItem_ = billFragment.getCurrentSelectedOrderItem();

        if (currentOrderItem_ != null) {
            ContoStampato = currentOrderItem_.isPrinted();
        }

        // Verifica dei sottoconti!
        int sottocontoID = 0;

        if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
            sottocontoID = ((MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu())).getContoSepID_Selezionato();
        }

        List<MenuSubArticoli> listMenuSubArticoli = this.getListProductsMenuData(currentProduct.getCode());

        // Creo l'articolo di servizio dell'articolo con subarticoli
        billFragment._MasterNumVoce--;
        // The decrement just above gives this menu a fresh master number. The same value is passed
        // to every sub-article below so they stay grouped under the menu line.
        billFragment.addProductToBill(currentProduct, quantità, setProductNotPrinted, currentPreparationNote,
                false, -1.0, "", currentTableChargeListMode, currentTableChargeListValue,
                null, true, sottocontoID, billFragment._MasterNumVoce, 0, false, 0,
                false, 0);

        boolean giacenzaEsaurita = false;
        boolean listaVuota = true;

        // Inserisco i subarticoli del menu
        for (MenuSubArticoli subArticoli : listMenuSubArticoli) {
            // Each sub-article gets its own note, so one row's comment never leaks into the next.
            PreparationNote preparationNote = new PreparationNote();
            Product productItemDet = billFragment.getSingleProduct(subArticoli.getCodSubArt(), false, "");

            if (productItemDet != null) {
                // Se il subarticolo non ha un commento, uso quello corrente
                if (currentPreparationNote.getCode() != 0 && subArticoli.getCodComm() == 0) {
                    preparationNote.setCode(currentPreparationNote.getCode());
                    preparationNote.setDescription1(currentPreparationNote.getDescription1());
                } else {
                    preparationNote.setCode(subArticoli.getCodComm());
                    preparationNote.setDescription1(subArticoli.getDescCommento());

                    if (subArticoli.getCodComm() != 0) {
                        productItemDet.setCodiceCommentoPredefinito(subArticoli.getCodComm());
                    }
                }
            }

            boolean inserisci = true;

            if (GlobalSupport.gDeviceProfileSettings.isEnableGestioneGiacenze() && productItemDet.getArticoloConGestioneGiacenzaFlag()) {
                BaccoDBAdapter dbHelper = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);

                dbHelper.openForRead();
                // A sub-article with no stock left is skipped while the rest are still inserted.
                // The menu's service line is already on the bill at this point.
                if (dbHelper.getGiacenzaProdotto(productItemDet.getCode()) <= 0) {
                    giacenzaEsaurita = true;
                    inserisci = false;
                }
                dbHelper.close();
            }

            if (inserisci) {
                billFragment.addProductToBill(productItemDet, 1, setProductNotPrinted, preparationNote,
                        false, -1.0, "", currentTableChargeListMode, currentTableChargeListValue,
                        null, true, sottocontoID, billFragment._MasterNumVoce, subArticoli.getCodArt(), false, 0,
                        false, subArticoli.getPosition());
            }

            // Set for every row found, including rows skipped for stock. Only a menu with no
            // sub-articles at all counts as empty.
            listaVuota = false;
        }

        // For an empty menu the insert mode is reset to "[-]" and unchecked.
        if (listaVuota) {
            MenuListFragment menuFragment = (MenuListFragment) fm.findFragmentByTag(getTagFragmentMenu());
            menuFragment.chkboxSep.setText("[-]");
            menuFragment.chkboxSep.setChecked(false);
        }

        if (giacenzaEsaurita) {
            Toast.makeText(getApplicationContext(), R.string.msg_ArticoliNonInseriti, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Returns the menu's sub-articles as a new list, separate from the list the adapter returned.
     */
    private List<MenuSubArticoli> getListProductsMenuData(int codiceLegameMenuSelezionato) {
        BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

        dbHelper.openForWrite();
        List<MenuSubArticoli> List_MenuData = dbHelper.queryAllProductsMenuGByArticoloCode(codiceLegameMenuSelezionato);
        dbHelper.close();

	    List<MenuSubArticoli> ListNew = new ArrayList<>();
	    for (MenuSubArticoli subArticoli : List_MenuData) {
			ListNew.add(subArticoli);
	    }

		return ListNew;
    }

    private boolean getPresenzaGruppiAScelta(int codeArticolo) {
        BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

        dbHelper.openForWrite();
        boolean finded = dbHelper.queryGetPresenzaGruppiAScelta(codeArticolo);
        dbHelper.close();

        return finded;
    }

    /**
     * Returns the code of the closed menu linked to lockID, matched by lock ID or master number.
     * Otherwise it returns 0.
     */
    private int getCollegatoAEMenuChiuso(int lockID, List<OrderItem> currentOrderItems) {
        // Capire a che menu chiuso è collegato, lock_id.
        int codiceMenuCollAEChiuso = 0;


        for (OrderItem tempOrderItem : currentOrderItems) {
            if (tempOrderItem.getLockID() == lockID || tempOrderItem.getMasterNumVoce() == lockID) {
                // The search stops at the first matching line even when that line is not a closed
                // menu. In that case the result stays 0.
                if (tempOrderItem.getArticoloConSubArticoliFlag() && tempOrderItem.getArticoloConSubArticoliChiusiFlag())
                    codiceMenuCollAEChiuso = tempOrderItem.getCode();
                break;
            }
        }

        return codiceMenuCollAEChiuso;
    }

    /**
     * True when the article is one of the menu's allowed sub-articles.
     */
    private boolean getPresenzaArticoloNelMenu(int menuChiuso, int articolo) {
        BaccoDBAdapter dbHelper = new BaccoDBAdapter(this.getBaseContext(), DevicePreferencies.DemoMode);

        dbHelper.openForWrite();
        boolean finded = dbHelper.queryGetPresenzaArticoloNelMenu(menuChiuso, articolo);
        dbHelper.close();

        return finded;
    }

    private void doOrderItemRemove(OrderItem orderItem) {
        BillListFragment billFragment = (BillListFragment) getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
        billFragment.removeOrderItem(orderItem);

   }




}
