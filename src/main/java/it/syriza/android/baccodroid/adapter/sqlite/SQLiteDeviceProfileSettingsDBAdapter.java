/*
 * Stores a device profile as one key/value row per setting in the SQLite table
 * deviceprofile_settings, and rebuilds a DeviceProfileSettings object from those rows. On the
 * write side, each field is turned into text (booleans as "true"/"false", numbers in Java's
 * decimal form) and inserted through createContentValues. On the read side,
 * fetchAllDeviceProfileSettings calls a typed fetcher per key. Each fetcher reads one row through
 * fetchSingleDeviceProfileSetting and uses a per-key default when the row is missing or its text
 * cannot be parsed. The key strings and text forms of the writing and reading lists must match
 * exactly; the methods are all static and share nothing but the database handle the caller passes
 * in.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;

/**
 * Has no fields and needs no instance; every call works directly on the SQLiteDatabase it is
 * given, so opening, closing and any transaction around these calls are up to the caller.
 */
public class SQLiteDeviceProfileSettingsDBAdapter {

    /**
     * Writes every field of the profile as its own row, one insert per key, through the private
     * overload below. The inserts are independent: a failed key is only logged and the following
     * keys are still written. Rows are added without looking for existing ones, while reads take
     * the first row matching a key, so replacing a stored profile means emptying the table first
     * with clearDeviceProfileSettings. A key spelled differently here than in
     * fetchAllDeviceProfileSettings is read back as its default.
     */
    public static void insertDeviceProfileSetting(SQLiteDatabase db, DeviceProfileSettings deviceProfileSettings) {
        // String.valueOf turns a boolean into "true" or "false", the exact forms
        // Boolean.parseBoolean reads back as true and false in fetchBooleanDeviceProfileSetting.
        insertDeviceProfileSetting(db, "SynchroServerDateTime", String.valueOf(deviceProfileSettings.isSynchroServerDateTime()));
        insertDeviceProfileSetting(db, "SwitchOffBluetooth", String.valueOf( deviceProfileSettings.isSwitchOffBluetooth()));
        insertDeviceProfileSetting(db, "DontLeaveTheTableIfUnlockFails", String.valueOf( deviceProfileSettings.isDontLeaveTheTableIfUnlockFails() ));
        insertDeviceProfileSetting(db, "WaitersPasswordTiddyStyle", String.valueOf( deviceProfileSettings.isWaitersPasswordTiddyStyle()));
        // Numbers are stored as decimal text, so 3 becomes "3" and Integer.parseInt reads it back;
        // text the int fetcher cannot parse falls back to the default given on the reading side.
        insertDeviceProfileSetting(db, "CodiceTipoServizioDefault", String.valueOf( deviceProfileSettings.getCodiceTipoServizioDefault()));
        insertDeviceProfileSetting(db, "AbilitaTipoServizio", String.valueOf( deviceProfileSettings.isAbilitatoTipoServizio()));

        insertDeviceProfileSetting(db, "ResetSearchAfterAddingItemToTheBill", String.valueOf( deviceProfileSettings.isResetSearchAfterAddingItemToTheBill()));
        insertDeviceProfileSetting(db, "ShowQuickSearchKeyboard", String.valueOf( deviceProfileSettings.isShowQuickSearchKeyboard()));

        insertDeviceProfileSetting(db, "WiFi_Enable_ConnectAP", String.valueOf( deviceProfileSettings.isWiFi_Enable_ConnectAP()));
        // Plain string fields are put in without String.valueOf, so a null from the getter becomes
        // SQL NULL in the value column, which the string fetcher later treats like a missing row
        // and replaces with its default.
        insertDeviceProfileSetting(db, "WiFi_SSID", deviceProfileSettings.getWiFi_SSID());
        // The debug line for this key shows "***" instead of the value, because logged masks
        // WiFi_Key.
        insertDeviceProfileSetting(db, "WiFi_Key", deviceProfileSettings.getWiFi_Key());
        insertDeviceProfileSetting(db, "WiFi_AuthMode", String.valueOf( deviceProfileSettings.getWiFi_AuthMode()));
        insertDeviceProfileSetting(db, "SaveOrderOnFileBeforePosting", String.valueOf( deviceProfileSettings.isSaveOrderOnFileBeforePosting()));
        insertDeviceProfileSetting(db, "MaxFailedConnectionForRecoveringWiFiSignal", String.valueOf( deviceProfileSettings.getMaxFailedConnectionForRecoveringWiFiSignal()));

        insertDeviceProfileSetting(db, "FiscalDocCodeDefault", String.valueOf( deviceProfileSettings.getFiscalDocCodeDefault()));
        insertDeviceProfileSetting(db, "EnableFiscalRicevuta", String.valueOf(deviceProfileSettings.isEnableFiscalRicevuta()));
        insertDeviceProfileSetting(db, "EnableFiscalFattura", String.valueOf(deviceProfileSettings.isEnableFiscalFattura()));
        insertDeviceProfileSetting(db, "EnableFiscalScontrino", String.valueOf(deviceProfileSettings.isEnableFiscalScontrino()));
        insertDeviceProfileSetting(db, "EnableNonFiscalTemporaryTraining", String.valueOf(deviceProfileSettings.isEnableNonFiscalTemporaryTraining()));
        insertDeviceProfileSetting(db, "EnableNonFiscalTraining", String.valueOf(deviceProfileSettings.isEnableNonFiscalTraining()));
        insertDeviceProfileSetting(db, "AskForConfirmationBeforeFiscalDocumentPosting", String.valueOf(deviceProfileSettings.isAskForConfirmationBeforeFiscalDocumentPosting()));
        insertDeviceProfileSetting(db, "ShowBillTotalBeforeFiscalDocumentPosting", String.valueOf(deviceProfileSettings.isShowBillTotalBeforeFiscalDocumentPosting()));
        insertDeviceProfileSetting(db, "PaymentTypesModality", String.valueOf( deviceProfileSettings.getPaymentTypesModality()));
        // Filters and lists are stored as the raw text the object holds; nothing here checks their
        // format.
        insertDeviceProfileSetting(db, "PaymentTypesFilter", deviceProfileSettings.getPaymentTypesFilter());
        insertDeviceProfileSetting(db, "GeneralRoundingLim", String.valueOf( deviceProfileSettings.getGeneralRoundingLim()));
        insertDeviceProfileSetting(db, "GeneralRoundingArrangement", String.valueOf( deviceProfileSettings.getGeneralRoundingArrangement()));

        insertDeviceProfileSetting(db, "PrintingConfigurationNumber", String.valueOf( deviceProfileSettings.getPrintingConfigurationNumber()));
        insertDeviceProfileSetting(db, "AskForConfirmationForPrintingTheOrder", String.valueOf( deviceProfileSettings.isAskForConfirmationForPrintingTheOrder()));
        insertDeviceProfileSetting(db, "EnablePrintingTheOrder", String.valueOf( deviceProfileSettings.isEnablePrintingTheOrder()));
        insertDeviceProfileSetting(db, "AllowPrintingConfigurationChange", String.valueOf( deviceProfileSettings.isAllowPrintingConfigurationChange()));

        insertDeviceProfileSetting(db, "MaxLengthFreeNote", String.valueOf( deviceProfileSettings.getMaxLengthFreeNote()));

        // Only the mode and the value are stored; the GeneralChargeListAuto and
        // GeneralChargeListBase fields are not written, because fetchAllDeviceProfileSettings
        // derives them from these two keys.
        insertDeviceProfileSetting(db, "GeneralChargeListMode", String.valueOf(deviceProfileSettings.getGeneralChargeListMode()));
        insertDeviceProfileSetting(db, "GeneralChargeListValue", String.valueOf( deviceProfileSettings.getGeneralChargeListValue()));
        insertDeviceProfileSetting(db, "AllowChargeListChange", String.valueOf( deviceProfileSettings.isAllowChargeListChange()));
        insertDeviceProfileSetting(db, "AskForChoosingChargeList", String.valueOf( deviceProfileSettings.isAskForChoosingChargeList()));

        insertDeviceProfileSetting(db, "DecimalsFirstCurrency", String.valueOf( deviceProfileSettings.getDecimalsFirstCurrency()));
        insertDeviceProfileSetting(db, "DecimalsSecondCurrency", String.valueOf( deviceProfileSettings.getDecimalsSecondCurrency()));
        insertDeviceProfileSetting(db, "DescriptionFirstCurrency", deviceProfileSettings.getDescriptionFirstCurrency());
        insertDeviceProfileSetting(db, "DescriptionSecondCurrency", deviceProfileSettings.getDescriptionSecondCurrency());
        insertDeviceProfileSetting(db, "SymbolFirstCurrency", deviceProfileSettings.getSymbolFirstCurrency());
        insertDeviceProfileSetting(db, "SymbolSecondCurrency", deviceProfileSettings.getSymbolSecondCurrency());
        insertDeviceProfileSetting(db, "ShowTotalSecondCurrency", String.valueOf( deviceProfileSettings.isShowTotalSecondCurrency()));
        // A double such as 1936.27 is stored as "1936.27" and read back with Double.parseDouble,
        // one of only two keys read as doubles.
        insertDeviceProfileSetting(db, "CurrencyConversionRate", String.valueOf( deviceProfileSettings.getCurrencyConversionRate()));

        insertDeviceProfileSetting(db, "AskForConfirmationForItemDelete", String.valueOf( deviceProfileSettings.isAskForConfirmationForItemDelete()));
        insertDeviceProfileSetting(db, "AskForConfirmationLeaveTheTableWithoutPosting", String.valueOf( deviceProfileSettings.isAskForConfirmationLeaveTheTableWithoutPosting()));
        insertDeviceProfileSetting(db, "EnablePriceEditing", String.valueOf( deviceProfileSettings.isEnablePriceEditing()));
        insertDeviceProfileSetting(db, "EnableBillEditing", String.valueOf( deviceProfileSettings.isEnableBillEditing()));
        insertDeviceProfileSetting(db, "AddItemAsSeparatedItem", String.valueOf( deviceProfileSettings.isAddItemAsSeparatedItem()));

        // The three ordering flags are separate keys, each written and read on its own.
        insertDeviceProfileSetting(db, "OrderByAsAdded", String.valueOf( deviceProfileSettings.isOrderByAsAdded()));
        insertDeviceProfileSetting(db, "OrderByCodeAndPreparation", String.valueOf( deviceProfileSettings.isOrderByCodeAndPreparation()));
        insertDeviceProfileSetting(db, "OrderByPreparationAndCode", String.valueOf( deviceProfileSettings.isOrderByPreparationAndCode()));

        insertDeviceProfileSetting(db, "ShowTotalAndAverage", String.valueOf( deviceProfileSettings.isShowTotalAndAverage()));
        insertDeviceProfileSetting(db, "ShowPrices", String.valueOf( deviceProfileSettings.isShowPrices()));
        insertDeviceProfileSetting(db, "ShowMenuEvenIfThereIsAnOrder", String.valueOf( deviceProfileSettings.isShowMenuEvenIfThereIsAnOrder()));
        insertDeviceProfileSetting(db, "EnableDeleteReasonPrompt", String.valueOf( deviceProfileSettings.isEnableDeleteReasonPrompt()));

        // Quick codes are stored as numbers and quick texts as raw strings; each code and each
        // text has its own key.
        insertDeviceProfileSetting(db, "PreparationNoteQuickCode1", String.valueOf( deviceProfileSettings.getPreparationNoteQuickCode1()));
        insertDeviceProfileSetting(db, "PreparationNoteQuickCode2", String.valueOf( deviceProfileSettings.getPreparationNoteQuickCode2()));
        insertDeviceProfileSetting(db, "PreparationNoteQuickCode3", String.valueOf( deviceProfileSettings.getPreparationNoteQuickCode3()));
        insertDeviceProfileSetting(db, "PreparationNoteQuickCode4", String.valueOf( deviceProfileSettings.getPreparationNoteQuickCode4()));
        insertDeviceProfileSetting(db, "PreparationNoteQuickText1", deviceProfileSettings.getPreparationNoteQuickText1());
        insertDeviceProfileSetting(db, "PreparationNoteQuickText2", deviceProfileSettings.getPreparationNoteQuickText2());
        insertDeviceProfileSetting(db, "PreparationNoteQuickText3", deviceProfileSettings.getPreparationNoteQuickText3());
        insertDeviceProfileSetting(db, "PreparationNoteQuickText4", deviceProfileSettings.getPreparationNoteQuickText4());
        insertDeviceProfileSetting(db, "PreparationNoteCodeDefault", String.valueOf( deviceProfileSettings.getPreparationNoteCodeDefault()));
        insertDeviceProfileSetting(db, "EnablePreparationNoteDispatching", String.valueOf( deviceProfileSettings.isEnablePreparationNoteDispatching()));
        insertDeviceProfileSetting(db, "OrderByPreparationNoteType", String.valueOf( deviceProfileSettings.getOrderByPreparationNoteType()));

        insertDeviceProfileSetting(db, "EnableVariationsPriceBalancing", String.valueOf( deviceProfileSettings.isEnableVariationsPriceBalancing()));
        insertDeviceProfileSetting(db, "SetVariationsToZero", String.valueOf( deviceProfileSettings.isSetVariationsToZero()));
        insertDeviceProfileSetting(db, "EditVariationPriceIfLower", String.valueOf( deviceProfileSettings.isEditVariationPriceIfLower()));
        insertDeviceProfileSetting(db, "ComputeVariationsPriceOnTotal", String.valueOf( deviceProfileSettings.isComputeVariationsPriceOnTotal()));
        insertDeviceProfileSetting(db, "EnableFavouriteVarPlus", String.valueOf( deviceProfileSettings.isEnableFavouriteVarPlus()));
        insertDeviceProfileSetting(db, "FavouriteVarPlusMode", String.valueOf( deviceProfileSettings.getFavouriteVarPlusMode()));
        insertDeviceProfileSetting(db, "EnableFavouriteVarMinus", String.valueOf( deviceProfileSettings.isEnableFavouriteVarMinus()));
        insertDeviceProfileSetting(db, "FavouriteVarMinusMode", String.valueOf( deviceProfileSettings.getFavouriteVarMinusMode()));
        insertDeviceProfileSetting(db, "EnableFavouriteVarNote", String.valueOf( deviceProfileSettings.isEnableFavouriteVarNote()));
        insertDeviceProfileSetting(db, "FavouriteVarNoteMode", String.valueOf( deviceProfileSettings.getFavouriteVarNoteMode()));
        insertDeviceProfileSetting(db, "OrderByVariationsType", String.valueOf( deviceProfileSettings.getOrderByVariationsType()));
        insertDeviceProfileSetting(db, "SetPriceToZeroForSubitemVariations", String.valueOf( deviceProfileSettings.isSetPriceToZeroForSubitemVariations()));
        insertDeviceProfileSetting(db, "SetPriceToZeroForDailyMenuVariations", String.valueOf( deviceProfileSettings.isSetPriceToZeroForDailyMenuVariations()));
        insertDeviceProfileSetting(db, "EnableVariationsWithDominantPrice", String.valueOf( deviceProfileSettings.isEnableVariationsWithDominantPrice()));

        insertDeviceProfileSetting(db, "EnableMandatoryCovers", String.valueOf( deviceProfileSettings.isEnableMandatoryCovers()));
        insertDeviceProfileSetting(db, "MandatoryCoverCode", String.valueOf( deviceProfileSettings.getMandatoryCoverCode()));
        insertDeviceProfileSetting(db, "MandatoryCoverDescription", deviceProfileSettings.getMandatoryCoverDescription());
        insertDeviceProfileSetting(db, "MinNumberMandatoryCover", String.valueOf( deviceProfileSettings.getMinNumberMandatoryCover()));
        insertDeviceProfileSetting(db, "MaxNumberMandatoryCover", String.valueOf( deviceProfileSettings.getMaxNumberMandatoryCover()));

        insertDeviceProfileSetting(db, "WaitersFilter", deviceProfileSettings.getWaitersFilter());
        insertDeviceProfileSetting(db, "OrderByTablesType", String.valueOf( deviceProfileSettings.getOrderByTablesType()));
        insertDeviceProfileSetting(db, "EnableTablesStatusRequest", String.valueOf( deviceProfileSettings.isEnableTablesStatusRequest()));
        insertDeviceProfileSetting(db, "EnableAutoUpdateTablesStatusRequest", String.valueOf( deviceProfileSettings.isEnableAutoUpdateTablesStatusRequest()));
        insertDeviceProfileSetting(db, "TimerAutoUpdateTablesStatusRequest", String.valueOf( deviceProfileSettings.getTimerAutoUpdateTablesStatusRequest()));
        insertDeviceProfileSetting(db, "EnableTablesStatusRequestOnDiningRoomChange", String.valueOf( deviceProfileSettings.isEnableTablesStatusRequestOnDiningRoomChange()));

        // Like WiFi_Key, this value is masked as "***" in the debug log by logged.
        insertDeviceProfileSetting(db, "DiningRoomListProtectedByPassword", deviceProfileSettings.getDiningRoomListProtectedByPassword());
        insertDeviceProfileSetting(db, "OrderByDiningRoomType", String.valueOf( deviceProfileSettings.getOrderByDiningRoomType()));

        insertDeviceProfileSetting(db, "TableCodeTiddyStyle", String.valueOf( deviceProfileSettings.isTableCodeTiddyStyle()));
        insertDeviceProfileSetting(db, "DiningRoomsFilter", deviceProfileSettings.getDiningRoomsFilter());
        insertDeviceProfileSetting(db, "EnableTableTransfer", String.valueOf( deviceProfileSettings.isEnableTableTransfer()));
        insertDeviceProfileSetting(db, "EnableMenuListSingleClick", String.valueOf( deviceProfileSettings.isEnableMenuListSingleClick()));
        insertDeviceProfileSetting(db, "EnableMenuListDoubleClick", String.valueOf( deviceProfileSettings.isEnableMenuListDoubleClick()));
        insertDeviceProfileSetting(db, "ShowItemCode", String.valueOf( deviceProfileSettings.isShowItemCode()));
        insertDeviceProfileSetting(db, "ItemTiddyCode", String.valueOf( deviceProfileSettings.isItemTiddyCode()));
        insertDeviceProfileSetting(db, "OrderByMenuItemType", String.valueOf( deviceProfileSettings.getOrderByMenuItemType()));
        insertDeviceProfileSetting(db, "ItemDescriptionFieldName", deviceProfileSettings.getItemDescriptionFieldName());
        insertDeviceProfileSetting(db, "SubMenuCode", String.valueOf( deviceProfileSettings.getSubMenuCode()));
        insertDeviceProfileSetting(db, "MacroGroupsExclusionCodeList", deviceProfileSettings.getMacroGroupsExclusionCodeList());
        insertDeviceProfileSetting(db, "SubItemCheckOnGroups", String.valueOf( deviceProfileSettings.isSubItemCheckOnGroups()));
        insertDeviceProfileSetting(db, "AddToTheOrderOnlyTheChosenSubItems", String.valueOf( deviceProfileSettings.isAddToTheOrderOnlyTheChosenSubItems()));

        // Colour ints are written in signed decimal: 0xff000000 becomes "-16777216", which
        // Integer.parseInt accepts, so values with the top bit set survive the round trip
        // unchanged.
        insertDeviceProfileSetting(db, "BackColorGroupItemList", String.valueOf( deviceProfileSettings.getBackColorGroupItemList()));
        insertDeviceProfileSetting(db, "ForeColorGroupItemList", String.valueOf( deviceProfileSettings.getForeColorGroupItemList()));
        insertDeviceProfileSetting(db, "BackColorMenuItemList", String.valueOf( deviceProfileSettings.getBackColorMenuItemList()));
        insertDeviceProfileSetting(db, "ForeColorMenuItemList", String.valueOf( deviceProfileSettings.getForeColorMenuItemList()));
        insertDeviceProfileSetting(db, "BackColorSelGroupItemList", String.valueOf( deviceProfileSettings.getBackColorSelGroupItemList()));
        insertDeviceProfileSetting(db, "ForeColorSelGroupItemList", String.valueOf( deviceProfileSettings.getForeColorSelGroupItemList()));
        insertDeviceProfileSetting(db, "BackColorSelMenuItemList", String.valueOf( deviceProfileSettings.getBackColorSelMenuItemList()));
        insertDeviceProfileSetting(db, "ForeColorSelMenuItemList", String.valueOf( deviceProfileSettings.getForeColorSelMenuItemList()));

        insertDeviceProfileSetting(db, "FontSizeMenuItemList", String.valueOf( deviceProfileSettings.getFontSizeMenuItemList()));
        insertDeviceProfileSetting(db, "FontSizeGroupItemList", String.valueOf( deviceProfileSettings.getFontSizeGroupItemList()));

        insertDeviceProfileSetting(db, "EnablePrintingTheWaitersReport", String.valueOf( deviceProfileSettings.isEnablePrintingTheWaitersReport()));
        insertDeviceProfileSetting(db, "EnablePrintingTheWaitersReportFull", String.valueOf( deviceProfileSettings.isEnablePrintingTheWaitersReportFull()));

        insertDeviceProfileSetting(db, "EnableSottoConti", String.valueOf( deviceProfileSettings.isEnableSottoConti()));
        insertDeviceProfileSetting(db, "NumeroMinimoSottoConti", String.valueOf( deviceProfileSettings.getNumeroMinimoSottoConti()));

        insertDeviceProfileSetting(db, "EnableMostraUnCopertoPerOgniSottoConto", String.valueOf( deviceProfileSettings.isEnableMostraUnCopertoPerOgniSottoConto()));
        insertDeviceProfileSetting(db, "EnableUnCopertoPerOgniSottoConto", String.valueOf( deviceProfileSettings.isEnableUnCopertoPerOgniSottoConto()));

        insertDeviceProfileSetting(db, "ColoreSfondoPagineQuadriPocket", String.valueOf( deviceProfileSettings.getColoreSfondoPagineQuadriPocket()));
        insertDeviceProfileSetting(db, "ColoreTestoPagineQuadriPocket", String.valueOf( deviceProfileSettings.getColoreTestoPagineQuadriPocket()));
        insertDeviceProfileSetting(db, "WidthListaDescrizioniBrevi", String.valueOf( deviceProfileSettings.getWidthListaDescrizioniBrevi()));

        // The key begins with Abilita while the getter begins with Enable; the reading side uses
        // the same Abilita key, so the pair stays consistent.
        insertDeviceProfileSetting(db, "AbilitaGestioneGiacenze", String.valueOf( deviceProfileSettings.isEnableGestioneGiacenze() ));
        insertDeviceProfileSetting(db, "AbilitaContiSeparati", String.valueOf( deviceProfileSettings.isEnableContiSeparati() ));
        insertDeviceProfileSetting(db, "AbilitaNotificheUDP", String.valueOf( deviceProfileSettings.isEnableNotificheUDP() ));

        insertDeviceProfileSetting(db, "UtilizzaPocketBar", String.valueOf( deviceProfileSettings.isUtilizzaPocketBar() ));
        insertDeviceProfileSetting(db, "PocketBarDefault", String.valueOf( deviceProfileSettings.getPocketBarDefault()));

        // Read back by the boolean fetcher, so only a stored "true" (in any letter case) gives
        // true there.
        insertDeviceProfileSetting(db, "AbilitaAddebitoInCamera", String.valueOf( deviceProfileSettings.getAbilitaAddebitoInCamera() ));
        insertDeviceProfileSetting(db, "UsaBaccoHotelServer", String.valueOf( deviceProfileSettings.getUsaBaccoHotelServer() ));
        insertDeviceProfileSetting(db, "UsaBaccoHotelServerConAnteprima", String.valueOf( deviceProfileSettings.getUsaBaccoHotelServerConAnteprima() ));
        insertDeviceProfileSetting(db, "UsaBaccoHotelServerAssociaCamereHotel", String.valueOf( deviceProfileSettings.getUsaBaccoHotelServerAssociaCamereHotel() ));
        insertDeviceProfileSetting(db, "URLBaccoHotelServer", String.valueOf( deviceProfileSettings.getURLBaccoHotelServer() ));
        insertDeviceProfileSetting(db, "AvvisaPerAddebitoPassante", String.valueOf( deviceProfileSettings.getAvvisaPerAddebitoPassante() ));
        insertDeviceProfileSetting(db, "CodiceDocumentoInCameraDefault", String.valueOf( deviceProfileSettings.getCodiceDocumentoInCameraDefault() ));
        insertDeviceProfileSetting(db, "AddebitoHotelParziale", String.valueOf( deviceProfileSettings.getAddebitoHotelParziale() ));
        insertDeviceProfileSetting(db, "BaccoHotelServerListaMacroGruppiEmissioneContoParziale", String.valueOf( deviceProfileSettings.getBaccoHotelServerListaMacroGruppiEmissioneContoParziale() ));
        insertDeviceProfileSetting(db, "SuggerisciCameraComeTavolo", String.valueOf( deviceProfileSettings.getSuggerisciCameraComeTavolo() ));

        insertDeviceProfileSetting(db, "Riepilogo_TipoRaggruppamento", String.valueOf( deviceProfileSettings.getRiepilogo_TipoRaggruppamento() ));
        insertDeviceProfileSetting(db, "Riepilogo_TipoFiltro", String.valueOf( deviceProfileSettings.getRiepilogo_TipoFiltro() ));

        insertDeviceProfileSetting(db, "AbilitaTessereConti", String.valueOf( deviceProfileSettings.isAbilitaTessereConti() ));
        insertDeviceProfileSetting(db, "AbilitaTessereContiMultipleNelTavolo", String.valueOf( deviceProfileSettings.isAbilitaTessereContiMultipleNelTavolo() ));
        insertDeviceProfileSetting(db, "FormatoTessereConti", String.valueOf( deviceProfileSettings.getFormatoTessereConti() ));
        insertDeviceProfileSetting(db, "AbilitaApriOrdinaTavoloConTessereConto", String.valueOf( deviceProfileSettings.isAbilitaApriOrdinaTavoloConTessereConto() ));
        insertDeviceProfileSetting(db, "DefaultActionApriOrdinaTavoloConTessereConto", String.valueOf( deviceProfileSettings.getDefaultActionApriOrdinaTavoloConTessereConto() ));

        insertDeviceProfileSetting(db, "ForzaNrLocaleNrCircuito", String.valueOf( deviceProfileSettings.isForzaNrLocaleNrCircuito() ));
        insertDeviceProfileSetting(db, "NrLocaleForzato", String.valueOf( deviceProfileSettings.getNrLocaleForzato() ));
        insertDeviceProfileSetting(db, "NrCircuitoForzato", String.valueOf( deviceProfileSettings.getNrCircuitoForzato() ));

        insertDeviceProfileSetting(db, "EnableIntestazioneConto", String.valueOf( deviceProfileSettings.isEnableIntestazioneConto() ));

        // This is the last key written; a new setting needs a line here and a line with the same
        // key string in fetchAllDeviceProfileSettings.
        insertDeviceProfileSetting(db, "SatispayBaccoPayment", String.valueOf( deviceProfileSettings.getSatispayBaccoPayment() ));
    }

    /**
     * Inserts one key/value row and returns the new row id, or -1 when SQLiteDatabase.insert
     * fails. insert catches the SQLException itself and reports it only through that -1, so a
     * failed row does not throw here. Only the debug log records the outcome; the public method
     * above does not use the returned id.
     */
    private static long insertDeviceProfileSetting(SQLiteDatabase db, String key, String value) {
        // includeKey is true because a new row needs both the key and the value column, unlike an
        // update, which finds its row by key.
        ContentValues contentValues = createContentValues(key, value, true);

        // insert the DeviceProfileSetting into the database
        long l = db.insert("deviceprofile_settings", null, contentValues);
        // A -1 from a failed insert lands in the else branch; the value passes through logged so
        // WiFi_Key and the dining room password never appear in clear in either line.
        if(l > 0)
            Log.d("BaccoDroid", "SQLiteDeviceProfileSettingsDBAdapter.insertDeviceProfileSetting(): "+key+"="+logged(key, value)+" successfully inserted into the database ["+l+"]");
        else
            Log.d("BaccoDroid", "SQLiteDeviceProfileSettingsDBAdapter.insertDeviceProfileSetting(): "+key+"="+logged(key, value)+" ERROR inserting into the database ["+l+"]");
        return l;
    }

    /**
     * Overwrites the value of an existing key. When no row has that key, nothing changes and
     * nothing is created, so a setting that was never inserted cannot be set through this method.
     * If more than one row has the key, each is rewritten.
     */
    public static long updateDeviceProfileSetting(SQLiteDatabase db, String key, String value) {
        // includeKey false keeps the key column out of the SET part; the key is used only in the
        // WHERE clause.
        ContentValues contentValues = createContentValues(key, value, false);

        // update the setting in the database
        long l = db.update("deviceprofile_settings", contentValues, "key=?", new String[] { String.valueOf(key) });
        // Returns the number of rows changed, as SQLiteDatabase.update reports it, widened to
        // long: 0 means the key had no row.
        return l;
    }

    /**
     * Removes every row whose key column equals key and returns how many rows went, 0 if none
     * matched; after that, fetchAllDeviceProfileSettings reads the key as its default.
     */
    public static long deleteDiningRoom(SQLiteDatabase db, String key) {
        // delete the setting from the database
        long l = db.delete("deviceprofile_settings", "key=?", new String[] { String.valueOf(key) });
        return l;
    }

    /**
     * Builds a new DeviceProfileSettings by reading each key in turn, one query per key. A key
     * with no row, a NULL value or text the typed parser rejects gets the default written beside
     * it. Nothing is cached, so each call reads the database again. A table emptied by
     * clearDeviceProfileSettings yields an object made only of defaults.
     */
    public static DeviceProfileSettings fetchAllDeviceProfileSettings(SQLiteDatabase db) {
        Log.d("BaccoDroid", "SQLiteDeviceProfileSettingsDBAdapter.fetchAllDeviceProfileSettings(): start");
        DeviceProfileSettings deviceProfileSettings = new DeviceProfileSettings();

        // Some booleans default to true, so an absent row turns the option on, while a stored
        // "false" still turns it off.
        deviceProfileSettings.setSynchroServerDateTime(fetchBooleanDeviceProfileSetting(db, "SynchroServerDateTime", true));
        deviceProfileSettings.setSwitchOffBluetooth(fetchBooleanDeviceProfileSetting(db, "SwitchOffBluetooth", true));
        deviceProfileSettings.setDontLeaveTheTableIfUnlockFails(fetchBooleanDeviceProfileSetting(db, "DontLeaveTheTableIfUnlockFails", false));
        deviceProfileSettings.setWaitersPasswordTiddyStyle(fetchBooleanDeviceProfileSetting(db, "WaitersPasswordTiddyStyle", false));
        deviceProfileSettings.setCodiceTipoServizioDefault(fetchIntDeviceProfileSetting(db, "CodiceTipoServizioDefault", 0));
        deviceProfileSettings.setAbilitaTipoServizio(fetchBooleanDeviceProfileSetting(db, "AbilitaTipoServizio", false));

        deviceProfileSettings.setResetSearchAfterAddingItemToTheBill(fetchBooleanDeviceProfileSetting(db, "ResetSearchAfterAddingItemToTheBill", false));
        deviceProfileSettings.setShowQuickSearchKeyboard(fetchBooleanDeviceProfileSetting(db, "ShowQuickSearchKeyboard", false));

        deviceProfileSettings.setWiFi_Enable_ConnectAP(fetchBooleanDeviceProfileSetting(db, "WiFi_Enable_ConnectAP", false));
        // String settings default to "" rather than null, so a missing row or a NULL value never
        // leaves a null string in the object.
        deviceProfileSettings.setWiFi_SSID(fetchStringDeviceProfileSetting(db, "WiFi_SSID", ""));
        deviceProfileSettings.setWiFi_Key(fetchStringDeviceProfileSetting(db, "WiFi_Key", ""));
        deviceProfileSettings.setWiFi_AuthMode(fetchIntDeviceProfileSetting(db, "WiFi_AuthMode", 0));
        deviceProfileSettings.setSaveOrderOnFileBeforePosting(fetchBooleanDeviceProfileSetting(db, "SaveOrderOnFileBeforePosting", false));
        deviceProfileSettings.setMaxFailedConnectionForRecoveringWiFiSignal(fetchIntDeviceProfileSetting(db, "MaxFailedConnectionForRecoveringWiFiSignal", 0));

        deviceProfileSettings.setFiscalDocCodeDefault(fetchIntDeviceProfileSetting(db, "FiscalDocCodeDefault", 0));
        deviceProfileSettings.setEnableFiscalRicevuta(fetchBooleanDeviceProfileSetting(db, "EnableFiscalRicevuta", false));
        deviceProfileSettings.setEnableFiscalFattura(fetchBooleanDeviceProfileSetting(db, "EnableFiscalFattura", false));
        deviceProfileSettings.setEnableFiscalScontrino(fetchBooleanDeviceProfileSetting(db, "EnableFiscalScontrino", false));
        deviceProfileSettings.setEnableNonFiscalTemporaryTraining(fetchBooleanDeviceProfileSetting(db, "EnableNonFiscalTemporaryTraining", false));
        deviceProfileSettings.setEnableNonFiscalTraining(fetchBooleanDeviceProfileSetting(db, "EnableNonFiscalTraining", false));
        deviceProfileSettings.setAskForConfirmationBeforeFiscalDocumentPosting(fetchBooleanDeviceProfileSetting(db, "AskForConfirmationBeforeFiscalDocumentPosting", false));
        deviceProfileSettings.setShowBillTotalBeforeFiscalDocumentPosting(fetchBooleanDeviceProfileSetting(db, "ShowBillTotalBeforeFiscalDocumentPosting", false));
        deviceProfileSettings.setPaymentTypesModality(fetchIntDeviceProfileSetting(db, "PaymentTypesModality", 0));
        deviceProfileSettings.setPaymentTypesFilter(fetchStringDeviceProfileSetting(db, "PaymentTypesFilter", ""));
        // A stored "0.05" gives 0.05. A missing row makes Double.parseDouble(null) throw; the
        // fetcher catches that and keeps 0.01.
        deviceProfileSettings.setGeneralRoundingLim(fetchDoubleDeviceProfileSetting(db, "GeneralRoundingLim", 0.01));
        // Like any int here, a stored text such as "49.0" is not a valid int and falls back to
        // this default.
        deviceProfileSettings.setGeneralRoundingArrangement(fetchIntDeviceProfileSetting(db, "GeneralRoundingArrangement", 49));

        deviceProfileSettings.setPrintingConfigurationNumber(fetchIntDeviceProfileSetting(db, "PrintingConfigurationNumber", 0));
        deviceProfileSettings.setAskForConfirmationForPrintingTheOrder(fetchBooleanDeviceProfileSetting(db, "AskForConfirmationForPrintingTheOrder", false));
        deviceProfileSettings.setEnablePrintingTheOrder(fetchBooleanDeviceProfileSetting(db, "EnablePrintingTheOrder", true));
        deviceProfileSettings.setAllowPrintingConfigurationChange(fetchBooleanDeviceProfileSetting(db, "AllowPrintingConfigurationChange", false));

        deviceProfileSettings.setMaxLengthFreeNote(fetchIntDeviceProfileSetting(db, "MaxLengthFreeNote", 0));

        // The mode stays a string and is compared below by exact, case-sensitive text; the default
        // "L" matches neither "P" nor "T" and so takes the last branch.
        deviceProfileSettings.setGeneralChargeListMode(fetchStringDeviceProfileSetting(db, "GeneralChargeListMode", "L"));
        // Must be read before the branch below, which copies it into either the Auto or the Base
        // field depending on the mode.
        deviceProfileSettings.setGeneralChargeListValue(fetchIntDeviceProfileSetting(db, "GeneralChargeListValue", 0));
        // Mode "P" puts the value into Auto as text and sets Base to -1: mode "P" with value 3
        // gives Auto "3" and Base -1.
        if(deviceProfileSettings.getGeneralChargeListMode().equals("P")) {
            deviceProfileSettings.setGeneralChargeListAuto(Integer.toString( deviceProfileSettings.getGeneralChargeListValue() ));
            deviceProfileSettings.setGeneralChargeListBase(-1);
        }
        else if(deviceProfileSettings.getGeneralChargeListMode().equals("T")) {
            // Mode "T" does the reverse: mode "T" with value 3 gives Auto "-1" and Base 3.
            deviceProfileSettings.setGeneralChargeListAuto("-1");
            deviceProfileSettings.setGeneralChargeListBase( deviceProfileSettings.getGeneralChargeListValue() );
        }
        else {
            // Any other mode, including "L", a lowercase "p" or "", sets both fields to -1
            // whatever the stored value is.
            deviceProfileSettings.setGeneralChargeListAuto("-1");
            deviceProfileSettings.setGeneralChargeListBase(-1);
        }
        deviceProfileSettings.setAllowChargeListChange(fetchBooleanDeviceProfileSetting(db, "AllowChargeListChange", false));
        deviceProfileSettings.setAskForChoosingChargeList(fetchBooleanDeviceProfileSetting(db, "AskForChoosingChargeList", false));

        // Differing defaults for the two currencies: 2 decimals for the first, 0 for the second,
        // used only when the rows are missing or unparsable.
        deviceProfileSettings.setDecimalsFirstCurrency(fetchIntDeviceProfileSetting(db, "DecimalsFirstCurrency", 2));
        deviceProfileSettings.setDecimalsSecondCurrency(fetchIntDeviceProfileSetting(db, "DecimalsSecondCurrency", 0));
        deviceProfileSettings.setDescriptionFirstCurrency(fetchStringDeviceProfileSetting(db, "DescriptionFirstCurrency", ""));
        deviceProfileSettings.setDescriptionSecondCurrency(fetchStringDeviceProfileSetting(db, "DescriptionSecondCurrency", ""));
        deviceProfileSettings.setSymbolFirstCurrency(fetchStringDeviceProfileSetting(db, "SymbolFirstCurrency", "E"));
        deviceProfileSettings.setSymbolSecondCurrency(fetchStringDeviceProfileSetting(db, "SymbolSecondCurrency", "L"));
        deviceProfileSettings.setShowTotalSecondCurrency(fetchBooleanDeviceProfileSetting(db, "ShowTotalSecondCurrency", false));
        deviceProfileSettings.setCurrencyConversionRate(fetchDoubleDeviceProfileSetting(db, "CurrencyConversionRate", 0));

        deviceProfileSettings.setAskForConfirmationForItemDelete(fetchBooleanDeviceProfileSetting(db, "AskForConfirmationForItemDelete", false));
        deviceProfileSettings.setAskForConfirmationLeaveTheTableWithoutPosting(fetchBooleanDeviceProfileSetting(db, "AskForConfirmationLeaveTheTableWithoutPosting", false));
        deviceProfileSettings.setEnablePriceEditing(fetchBooleanDeviceProfileSetting(db, "EnablePriceEditing", false));
        deviceProfileSettings.setEnableBillEditing(fetchBooleanDeviceProfileSetting(db, "EnableBillEditing", false));
        deviceProfileSettings.setAddItemAsSeparatedItem(fetchBooleanDeviceProfileSetting(db, "AddItemAsSeparatedItem", false));

        deviceProfileSettings.setOrderByAsAdded(fetchBooleanDeviceProfileSetting(db, "OrderByAsAdded", false));
        deviceProfileSettings.setOrderByCodeAndPreparation(fetchBooleanDeviceProfileSetting(db, "OrderByCodeAndPreparation", false));
        deviceProfileSettings.setOrderByPreparationAndCode(fetchBooleanDeviceProfileSetting(db, "OrderByPreparationAndCode", false));

        deviceProfileSettings.setShowTotalAndAverage(fetchBooleanDeviceProfileSetting(db, "ShowTotalAndAverage", true));
        deviceProfileSettings.setShowPrices(fetchBooleanDeviceProfileSetting(db, "ShowPrices", true));
        deviceProfileSettings.setShowMenuEvenIfThereIsAnOrder(fetchBooleanDeviceProfileSetting(db, "ShowMenuEvenIfThereIsAnOrder", false));
        deviceProfileSettings.setEnableDeleteReasonPrompt(fetchBooleanDeviceProfileSetting(db, "EnableDeleteReasonPrompt", false));

        deviceProfileSettings.setPreparationNoteQuickCode1(fetchIntDeviceProfileSetting(db, "PreparationNoteQuickCode1", 0));
        deviceProfileSettings.setPreparationNoteQuickCode2(fetchIntDeviceProfileSetting(db, "PreparationNoteQuickCode2", 0));
        deviceProfileSettings.setPreparationNoteQuickCode3(fetchIntDeviceProfileSetting(db, "PreparationNoteQuickCode3", 0));
        deviceProfileSettings.setPreparationNoteQuickCode4(fetchIntDeviceProfileSetting(db, "PreparationNoteQuickCode4", 0));
        deviceProfileSettings.setPreparationNoteQuickText1(fetchStringDeviceProfileSetting(db, "PreparationNoteQuickText1", "1->"));
        deviceProfileSettings.setPreparationNoteQuickText2(fetchStringDeviceProfileSetting(db, "PreparationNoteQuickText2", "2->"));
        deviceProfileSettings.setPreparationNoteQuickText3(fetchStringDeviceProfileSetting(db, "PreparationNoteQuickText3", "3->"));
        deviceProfileSettings.setPreparationNoteQuickText4(fetchStringDeviceProfileSetting(db, "PreparationNoteQuickText4", "4->"));
        deviceProfileSettings.setPreparationNoteCodeDefault(fetchIntDeviceProfileSetting(db, "PreparationNoteCodeDefault", 0));
        deviceProfileSettings.setEnablePreparationNoteDispatching(fetchBooleanDeviceProfileSetting(db, "EnablePreparationNoteDispatching", false));
        deviceProfileSettings.setOrderByPreparationNoteType(fetchIntDeviceProfileSetting(db, "OrderByPreparationNoteType", 2));

        deviceProfileSettings.setEnableVariationsPriceBalancing(fetchBooleanDeviceProfileSetting(db, "EnableVariationsPriceBalancing", false));
        deviceProfileSettings.setSetVariationsToZero(fetchBooleanDeviceProfileSetting(db, "SetVariationsToZero", false));
        deviceProfileSettings.setEditVariationPriceIfLower(fetchBooleanDeviceProfileSetting(db, "EditVariationPriceIfLower", false));
        deviceProfileSettings.setComputeVariationsPriceOnTotal(fetchBooleanDeviceProfileSetting(db, "ComputeVariationsPriceOnTotal", false));
        deviceProfileSettings.setEnableFavouriteVarPlus(fetchBooleanDeviceProfileSetting(db, "EnableFavouriteVarPlus", false));
        deviceProfileSettings.setFavouriteVarPlusMode(fetchIntDeviceProfileSetting(db, "FavouriteVarPlusMode", 0));
        deviceProfileSettings.setEnableFavouriteVarMinus(fetchBooleanDeviceProfileSetting(db, "EnableFavouriteVarMinus", false));
        deviceProfileSettings.setFavouriteVarMinusMode(fetchIntDeviceProfileSetting(db, "FavouriteVarMinusMode", 0));
        deviceProfileSettings.setEnableFavouriteVarNote(fetchBooleanDeviceProfileSetting(db, "EnableFavouriteVarNote", false));
        deviceProfileSettings.setFavouriteVarNoteMode(fetchIntDeviceProfileSetting(db, "FavouriteVarNoteMode", 0));
        deviceProfileSettings.setOrderByVariationsType(fetchIntDeviceProfileSetting(db, "OrderByVariationsType", 2));
        deviceProfileSettings.setSetPriceToZeroForSubitemVariations(fetchBooleanDeviceProfileSetting(db, "SetPriceToZeroForSubitemVariations", true));
        deviceProfileSettings.setSetPriceToZeroForDailyMenuVariations(fetchBooleanDeviceProfileSetting(db, "SetPriceToZeroForDailyMenuVariations", true));
        deviceProfileSettings.setEnableVariationsWithDominantPrice(fetchBooleanDeviceProfileSetting(db, "EnableVariationsWithDominantPrice", false));

        deviceProfileSettings.setEnableMandatoryCovers(fetchBooleanDeviceProfileSetting(db, "EnableMandatoryCovers", false));
        deviceProfileSettings.setMandatoryCoverCode(fetchIntDeviceProfileSetting(db, "MandatoryCoverCode", 0));
        deviceProfileSettings.setMandatoryCoverDescription(fetchStringDeviceProfileSetting(db, "MandatoryCoverDescription", "COPERTI"));
        deviceProfileSettings.setMinNumberMandatoryCover(fetchIntDeviceProfileSetting(db, "MinNumberMandatoryCover", 0));
        deviceProfileSettings.setMaxNumberMandatoryCover(fetchIntDeviceProfileSetting(db, "MaxNumberMandatoryCover", 0));

        deviceProfileSettings.setWaitersFilter(fetchStringDeviceProfileSetting(db, "WaitersFilter", ""));
        deviceProfileSettings.setOrderByTablesType(fetchIntDeviceProfileSetting(db, "OrderByTablesType", 1));
        deviceProfileSettings.setEnableTablesStatusRequest(fetchBooleanDeviceProfileSetting(db, "EnableTablesStatusRequest", false));
        deviceProfileSettings.setEnableAutoUpdateTablesStatusRequest(fetchBooleanDeviceProfileSetting(db, "EnableAutoUpdateTablesStatusRequest", false));
        // The default 30 also applies to text Integer.parseInt rejects, such as "30s" or " 30"
        // with a leading space.
        deviceProfileSettings.setTimerAutoUpdateTablesStatusRequest(fetchIntDeviceProfileSetting(db, "TimerAutoUpdateTablesStatusRequest", 30));
        deviceProfileSettings.setEnableTablesStatusRequestOnDiningRoomChange(fetchBooleanDeviceProfileSetting(db, "EnableTablesStatusRequestOnDiningRoomChange", false));

        // Read through the string fetcher, whose log line masks this key's value as "***".
        deviceProfileSettings.setDiningRoomListProtectedByPassword(fetchStringDeviceProfileSetting(db, "DiningRoomListProtectedByPassword", ""));
        deviceProfileSettings.setOrderByDiningRoomType(fetchIntDeviceProfileSetting(db, "OrderByDiningRoomType", 1));

        deviceProfileSettings.setTableCodeTiddyStyle(fetchBooleanDeviceProfileSetting(db, "TableCodeTiddyStyle", false));
        deviceProfileSettings.setDiningRoomsFilter(fetchStringDeviceProfileSetting(db, "DiningRoomsFilter", ""));
        deviceProfileSettings.setEnableTableTransfer(fetchBooleanDeviceProfileSetting(db, "EnableTableTransfer", false));

        deviceProfileSettings.setEnableMenuListSingleClick(fetchBooleanDeviceProfileSetting(db, "EnableMenuListSingleClick", true));
        deviceProfileSettings.setEnableMenuListDoubleClick(fetchBooleanDeviceProfileSetting(db, "EnableMenuListDoubleClick", false));

        deviceProfileSettings.setShowItemCode(fetchBooleanDeviceProfileSetting(db, "ShowItemCode", false));
        deviceProfileSettings.setItemTiddyCode(fetchBooleanDeviceProfileSetting(db, "ItemTiddyCode", false));
        deviceProfileSettings.setOrderByMenuItemType(fetchIntDeviceProfileSetting(db, "OrderByMenuItemType", 2));
        deviceProfileSettings.setItemDescriptionFieldName(fetchStringDeviceProfileSetting(db, "ItemDescriptionFieldName", "DescL1"));
        deviceProfileSettings.setSubMenuCode(fetchIntDeviceProfileSetting(db, "SubMenuCode", 0));
        deviceProfileSettings.setMacroGroupsExclusionCodeList(fetchStringDeviceProfileSetting(db, "MacroGroupsExclusionCodeList", ""));
        deviceProfileSettings.setSubItemCheckOnGroups(fetchBooleanDeviceProfileSetting(db, "SubItemCheckOnGroups", false));
        deviceProfileSettings.setAddToTheOrderOnlyTheChosenSubItems(fetchBooleanDeviceProfileSetting(db, "AddToTheOrderOnlyTheChosenSubItems", false));

        // Colour defaults are hex int literals; 0xffffff00 as a Java int is -256, the same decimal
        // form the writing side stores, so a stored row and the default take the same form.
        deviceProfileSettings.setBackColorGroupItemList(fetchIntDeviceProfileSetting(db, "BackColorGroupItemList", 0xffffff00));
        deviceProfileSettings.setForeColorGroupItemList(fetchIntDeviceProfileSetting(db, "ForeColorGroupItemList", 0xff000000));
        deviceProfileSettings.setBackColorSelGroupItemList(fetchIntDeviceProfileSetting(db, "BackColorSelGroupItemList", 0xffff8000));
        deviceProfileSettings.setForeColorSelGroupItemList(fetchIntDeviceProfileSetting(db, "ForeColorSelGroupItemList", 0xff000000));
        deviceProfileSettings.setBackColorMenuItemList(fetchIntDeviceProfileSetting(db, "BackColorMenuItemList", 0xff58d3f7));
        deviceProfileSettings.setForeColorMenuItemList(fetchIntDeviceProfileSetting(db, "ForeColorMenuItemList", 0xff000000));
        deviceProfileSettings.setBackColorSelMenuItemList(fetchIntDeviceProfileSetting(db, "BackColorSelMenuItemList", 0xffff8000));
        deviceProfileSettings.setForeColorSelMenuItemList(fetchIntDeviceProfileSetting(db, "ForeColorSelMenuItemList", 0xff000000));

        // Keys are read in a different order than they are written; only the key strings tie the
        // two sides together.
        deviceProfileSettings.setFontSizeGroupItemList(fetchIntDeviceProfileSetting(db, "FontSizeGroupItemList", 20));
        deviceProfileSettings.setFontSizeMenuItemList(fetchIntDeviceProfileSetting(db, "FontSizeMenuItemList", 20));

        deviceProfileSettings.setEnablePrintingTheWaitersReport(fetchBooleanDeviceProfileSetting(db, "EnablePrintingTheWaitersReport", false));
        deviceProfileSettings.setEnablePrintingTheWaitersReportFull(fetchBooleanDeviceProfileSetting(db, "EnablePrintingTheWaitersReportFull", false));

        deviceProfileSettings.setEnableSottoConti(fetchBooleanDeviceProfileSetting(db, "EnableSottoConti", false));
        deviceProfileSettings.setEnableUnCopertoPerOgniSottoConto(fetchBooleanDeviceProfileSetting(db, "EnableUnCopertoPerOgniSottoConto", false));
        deviceProfileSettings.setEnableMostraUnCopertoPerOgniSottoConto(fetchBooleanDeviceProfileSetting(db, "EnableMostraUnCopertoPerOgniSottoConto", false));
        deviceProfileSettings.setNumeroMinimoSottoConti(fetchIntDeviceProfileSetting(db, "NumeroMinimoSottoConti", 2));

        // The reading side uses the Abilita key that insertDeviceProfileSetting writes for
        // isEnableGestioneGiacenze, so the names differ from the setter but the round trip holds.
        deviceProfileSettings.setEnableGestioneGiacenze(fetchBooleanDeviceProfileSetting(db, "AbilitaGestioneGiacenze", false));
        deviceProfileSettings.setEnableContiSeparati(fetchBooleanDeviceProfileSetting(db, "AbilitaContiSeparati", false));

        deviceProfileSettings.setColoreSfondoPagineQuadriPocket(fetchIntDeviceProfileSetting(db, "ColoreSfondoPagineQuadriPocket", 0xffffff00));
        deviceProfileSettings.setColoreTestoPagineQuadriPocket(fetchIntDeviceProfileSetting(db, "ColoreTestoPagineQuadriPocket", 0xff000000));
        deviceProfileSettings.setWidthListaDescrizioniBrevi(fetchIntDeviceProfileSetting(db, "WidthListaDescrizioniBrevi", 20));

        // Same pattern: the stored key is AbilitaNotificheUDP while the setter uses Enable.
        deviceProfileSettings.setEnableNotificheUDP(fetchBooleanDeviceProfileSetting(db, "AbilitaNotificheUDP", false));

        deviceProfileSettings.setUtilizzaPocketBar(fetchBooleanDeviceProfileSetting(db, "UtilizzaPocketBar", false));
        deviceProfileSettings.setPocketBarDefault(fetchIntDeviceProfileSetting(db, "PocketBarDefault", 0));

        deviceProfileSettings.setAbilitaAddebitoInCamera(fetchBooleanDeviceProfileSetting(db, "AbilitaAddebitoInCamera", false));

        deviceProfileSettings.setUsaBaccoHotelServer(fetchBooleanDeviceProfileSetting(db, "UsaBaccoHotelServer", false));
        deviceProfileSettings.setUsaBaccoHotelServerConAnteprima(fetchBooleanDeviceProfileSetting(db, "UsaBaccoHotelServerConAnteprima", false));
        deviceProfileSettings.setUsaBaccoHotelServerAssociaCamereHotel(fetchBooleanDeviceProfileSetting(db, "UsaBaccoHotelServerAssociaCamereHotel", false));
        deviceProfileSettings.setURLBaccoHotelServer(fetchStringDeviceProfileSetting(db, "URLBaccoHotelServer", ""));
        deviceProfileSettings.setAvvisaPerAddebitoPassante(fetchBooleanDeviceProfileSetting(db, "AvvisaPerAddebitoPassante", false));
        deviceProfileSettings.setCodiceDocumentoInCameraDefault(fetchIntDeviceProfileSetting(db, "CodiceDocumentoInCameraDefault", 0));
        deviceProfileSettings.setAddebitoHotelParziale(fetchBooleanDeviceProfileSetting(db, "AddebitoHotelParziale", false));
        deviceProfileSettings.setBaccoHotelServerListaMacroGruppiEmissioneContoParziale(fetchStringDeviceProfileSetting(db, "BaccoHotelServerListaMacroGruppiEmissioneContoParziale", ""));
        deviceProfileSettings.setSuggerisciCameraComeTavolo(fetchBooleanDeviceProfileSetting(db, "SuggerisciCameraComeTavolo", false));

        deviceProfileSettings.setRiepilogo_TipoRaggruppamento(fetchIntDeviceProfileSetting(db, "Riepilogo_TipoRaggruppamento", 1));
        deviceProfileSettings.setRiepilogo_TipoFiltro(fetchIntDeviceProfileSetting(db, "Riepilogo_TipoFiltro", 1));

        deviceProfileSettings.setAbilitaTessereConti(fetchBooleanDeviceProfileSetting(db, "AbilitaTessereConti", false));
        deviceProfileSettings.setAbilitaTessereContiMultipleNelTavolo(fetchBooleanDeviceProfileSetting(db, "AbilitaTessereContiMultipleNelTavolo", false));
        deviceProfileSettings.setFormatoTessereConti(fetchStringDeviceProfileSetting(db, "FormatoTessereConti", ""));
        deviceProfileSettings.setAbilitaApriOrdinaTavoloConTessereConto(fetchBooleanDeviceProfileSetting(db, "AbilitaApriOrdinaTavoloConTessereConto", false));
        // Read as a string, so whatever text the writing side produced with String.valueOf is kept
        // exactly as stored.
        deviceProfileSettings.setDefaultActionApriOrdinaTavoloConTessereConto(fetchStringDeviceProfileSetting(db, "DefaultActionApriOrdinaTavoloConTessereConto", ""));

        deviceProfileSettings.setForzaNrLocaleNrCircuito(fetchBooleanDeviceProfileSetting(db, "ForzaNrLocaleNrCircuito", false));
        // Both forced numbers default to 1 when absent or unparsable.
        deviceProfileSettings.setNrLocaleForzato(fetchIntDeviceProfileSetting(db, "NrLocaleForzato", 1));
        deviceProfileSettings.setNrCircuitoForzato(fetchIntDeviceProfileSetting(db, "NrCircuitoForzato", 1));

        deviceProfileSettings.setEnableIntestazioneConto(fetchBooleanDeviceProfileSetting(db, "EnableIntestazioneConto", false));

        deviceProfileSettings.setSatispayBaccoPayment(fetchStringDeviceProfileSetting(db, "SatispayBaccoPayment", ""));

        Log.d("BaccoDroid", "SQLiteDeviceProfileSettingsDBAdapter.fetchAllDeviceProfileSettings(): done");

        // Returns a fresh object on each call; changes made to it reach the database only when
        // written back through the insert or update methods.
        return deviceProfileSettings;
    }

    /**
     * Returns the raw text of the first row for key, or null when no row matches; the typed
     * fetchers use that null to keep their defaults. A row whose value column is SQL NULL also
     * comes back as null through getString, so it looks the same as a missing row. The distinct
     * query collapses rows that are identical in every column, but rows with the same key and
     * different values all remain, and only the first is used.
     */
    private static String fetchSingleDeviceProfileSetting(SQLiteDatabase db, String key) {
        String value;
        // fetch the setting with the given key from the database
        Cursor cursor = db.query(true,
                "deviceprofile_settings",
                null,
                "key=?",
                new String[] { key },
                null,
                null,
                null,
                null);

        // A null cursor is handled like a missing row.
        if(cursor == null)
            return null;

        // With no matching row, the cursor is closed here because the caller never receives it,
        // and null signals the missing key.
        if(cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // read the value of the first fetched row
        cursor.moveToFirst();
        // The value column is found by name; if the table has no column called value,
        // getColumnIndexOrThrow throws IllegalArgumentException, which reaches the caller.
        if (!cursor.isAfterLast())
            value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        else
            value = "";
        // Closes the cursor before the value is returned, so no cursor stays open per fetched key.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return value;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case and false for
     * everything else, so a stored "1" or "yes" reads as false, not as the default. Only a missing
     * row or a NULL value keeps defaultValue.
     */
    private static boolean fetchBooleanDeviceProfileSetting(SQLiteDatabase db, String key, boolean defaultValue) {
        String value = fetchSingleDeviceProfileSetting(db, key);
        boolean settingValue = defaultValue;
        try {
            // a missing setting keeps the default value
            if (value != null)
                settingValue = Boolean.parseBoolean(value);
        } catch(Exception e) {}

        // Logs the key with its parsed value at debug level; no key read through this fetcher is
        // masked.
        Log.d("BaccoDroid", key + " " + settingValue);
        return settingValue;
    }

    /**
     * A missing row hands null to Integer.parseInt, which throws NumberFormatException. So do "",
     * "2.5", " 7" with a space, and a number beyond the int range such as "3000000000". Each of
     * these keeps defaultValue because the catch swallows the exception.
     */
    private static int fetchIntDeviceProfileSetting(SQLiteDatabase db, String key, int defaultValue) {
        String value = fetchSingleDeviceProfileSetting(db, key);
        int settingValue = defaultValue;
        try {
            settingValue = Integer.parseInt(value);
        } catch(Exception e) {}

        Log.d("BaccoDroid", key + " " + settingValue);
        return settingValue;
    }

    /**
     * Double.parseDouble(null) throws NullPointerException rather than NumberFormatException; the
     * broad catch covers both, so a missing row and text such as "abc" keep defaultValue.
     * parseDouble trims surrounding whitespace, so " 0.5 " reads as 0.5.
     */
    private static double fetchDoubleDeviceProfileSetting(SQLiteDatabase db, String key, double defaultValue) {
        String value = fetchSingleDeviceProfileSetting(db, key);
        double settingValue = defaultValue;
        try {
            settingValue = Double.parseDouble(value);
        } catch(Exception e) {}

        Log.d("BaccoDroid", key + " " + settingValue);
        return settingValue;
    }

    /**
     * There is nothing to parse, so null is the only fallback case: a stored empty string "" comes
     * back as "", not as the default.
     */
    private static String fetchStringDeviceProfileSetting(SQLiteDatabase db, String key, String defaultValue) {
        String settingValue = fetchSingleDeviceProfileSetting(db, key);
        // a missing setting falls back to the default value
        if (settingValue == null)
            settingValue = defaultValue;
        // Goes through logged, so WiFi_Key and DiningRoomListProtectedByPassword show as "***"
        // while every other string is logged as read.
        Log.d("BaccoDroid", key + " " + logged(key, settingValue));

        return settingValue;
    }

    /**
     * The value as the debug log shows it: the wireless key and the dining room password are
     * left out.
     */
    private static String logged(String key, String value) {
        // Matching is exact and case-sensitive: logged("WiFi_Key", "abc") gives "***", while
        // logged("wifi_key", "abc") or logged("WiFi_SSID", "abc") gives "abc".
        return key.equals("WiFi_Key") || key.equals("DiningRoomListProtectedByPassword") ? "***" : value;
    }

    /**
     * Deletes every row in one statement, leaving the table empty; afterwards each fetch returns
     * its default until settings are inserted again. Run through execSQL, it returns no count and
     * throws SQLException if the statement fails.
     */
    public static void clearDeviceProfileSettings(SQLiteDatabase db) {
        db.execSQL("DELETE FROM deviceprofile_settings");
    }

    /**
     * ContentValues object for a key/value setting; the key is included only when requested
     */
    private static ContentValues createContentValues(String key, String value, boolean includeKey) {
        // The column names "key" and "value" must match the "key=?" clauses and the
        // getColumnIndexOrThrow("value") lookup elsewhere in this class.
        ContentValues values = new ContentValues();
        if(includeKey)
            values.put("key", key);
        // A null value is put as SQL NULL, which reads back as null and therefore as the caller's
        // default.
        values.put("value", value);
        return values;
    }

}
