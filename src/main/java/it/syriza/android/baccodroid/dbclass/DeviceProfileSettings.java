/*
 * Holds one device's configuration profile as a mutable bean: public static def_ constants carry
 * fallback values, each setting has one instance field, and each field has a getter and a setter.
 * An instance comes either from the no-argument constructor, which sets only the two list font
 * sizes, or from readDeviceProfileSettinsFromDatabase, which hands construction to
 * BaccoDBAdapter.queryAllDeviceProfileSettings. Setters store their argument as given, except
 * setEnableGestioneGiacenze, which stores false while DevicePreferencies.DemoMode is set.
 * getSymbolFirstCurrency is the only getter that substitutes a default. Instances share no mutable
 * state and nothing here synchronizes access, so one instance written from several threads needs
 * coordination by its callers.
 */
package it.syriza.android.baccodroid.dbclass;

import android.content.Context;
import android.graphics.Color;

import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;

/**
 * Every setting is an independent field. No setter checks ranges, nulls or relations between
 * fields, so consistency, such as a minimum not above a maximum, must come from whoever fills the
 * object. Fields declared without private can also be written directly by code in this package,
 * which skips the setters.
 */
public class DeviceProfileSettings {
    /**
     * Defaults that other code reads by name. This class never copies a def_ constant into its
     * matching field, so a freshly constructed object reports 0, 0.0, false or null for these
     * settings until a setter runs; here GeneralRoundingArrangement starts at 0, not 49. Only
     * getSymbolFirstCurrency reads a def_ constant itself.
     */
    public final static int def_GeneralRoundingArrangement = 49;
    /**
     * As a double, 0.01 has no exact binary representation, so comparisons of amounts against this
     * limit should expect tiny representation error rather than an exact hundredth.
     */
    public final static double def_GeneralRoundingLim = 0.01;
    /**
     * Both display defaults are true, while the matching ShowPrices and ShowTotalAndAverage fields
     * start false on a new instance because the constructor leaves them unset.
     */
    public final static boolean def_ShowPrices = true;
    public final static boolean def_ShowTotalAndAverage = true;
    /**
     * Holds a field name as text, not a description. The instance field ItemDescriptionFieldName
     * starts null and changes only through its setter.
     */
    public final static String def_ItemDescriptionFieldName = "DescL1";
    /**
     * Four default labels, one per quick preparation note slot. Slot n pairs
     * PreparationNoteQuickCodeN with PreparationNoteQuickTextN, and these constants matter only
     * where other code reads them.
     */
    public final static String def_PreparationNoteQuickText1 = "1->";
    public final static String def_PreparationNoteQuickText2 = "2->";
    public final static String def_PreparationNoteQuickText3 = "3->";
    public final static String def_PreparationNoteQuickText4 = "4->";
    /**
     * Defaults for the two zero-price rules for variations. The matching instance fields start
     * false, so they become true only through the database load or the setters.
     */
    public final static boolean def_SetPriceToZeroForSubitemVariations = true;
    public final static boolean def_SetPriceToZeroForDailyMenuVariations = true;
    /**
     * Colors are plain int values of the kind that android.graphics.Color constants produce. The
     * hex literals below are used the same way where no named constant exists, and the fields that
     * take these values are not validated.
     */
    public final static int def_ForeColorGroupItemList = Color.BLACK;
    public final static int def_BackColorGroupItemList = Color.YELLOW;
    /**
     * The constructor assigns the literal 20 to both font size fields instead of reading these
     * constants, so editing a def_FontSize constant does not change what a new instance starts
     * with.
     */
    public final static int def_FontSizeGroupItemList = 20;
    public final static int def_ForeColorMenuItemList = Color.BLACK;
    /**
     * This is the same literal as def_BackColorOrderItemNotPrinted further down. The two are
     * separate constants, so changing one leaves the other as it is.
     */
    public final static int def_BackColorMenuItemList = 0xFF58D3F7;
    public final static int def_FontSizeMenuItemList = 20;
    public final static int def_ForeColorSelGroupItemList = Color.BLACK;
    /**
     * Selected group rows and selected menu rows default to the same literal through two separate
     * constants, which can be changed independently.
     */
    public final static int def_BackColorSelGroupItemList = 0xFFFF8000;
    public final static int def_ForeColorSelMenuItemList = Color.BLACK;
    public final static int def_BackColorSelMenuItemList = 0xFFFF8000;
    /**
     * Default for the tables status auto-update timer. The TimerAutoUpdateTablesStatusRequest
     * field itself starts at 0 on a new instance, so a caller that relies on 30 must set it.
     */
    public final static int def_TimerAutoUpdateTablesStatusRequest = 30;
    /**
     * getSymbolFirstCurrency returns def_SymbolFirstCurrency whenever its field is null.
     * def_SymbolSecondCurrency has no such fallback, so getSymbolSecondCurrency can return null.
     */
    public final static String def_SymbolFirstCurrency = "E";
    public final static String def_SymbolSecondCurrency = "L";
    /**
     * The private FormatFirstCurrency field just below is initialized with an identical literal,
     * which makes it the one formatting setting a new instance already holds. The pattern is
     * duplicated rather than shared, so both places must change together to get a new default.
     */
    public final static String def_FormatFirstCurrency = "###,###,###,##0.00";
    private String FormatFirstCurrency = "###,###,###,##0.00";
    /**
     * Charge list defaults. The instance fields GeneralChargeListMode and GeneralChargeListValue
     * start at null and 0, not at these values.
     */
    public final static String def_GeneralChargeListMode = "L";
    public final static int def_GeneralChargeListValue = 0;
    public final static boolean def_EnablePrintingTheOrder = true;
    /**
     * Row colors for order items, chosen by whether the item was printed. Neither color has an
     * instance field in this class, so both act only as shared constants.
     */
    public final static int def_BackColorOrderItemPrinted = 0xFFFA5858;
    public final static int def_BackColorOrderItemNotPrinted = 0xFF58D3F7;
    /**
     * Both flags default to true here, but their fields SwitchOffBluetooth and
     * SynchroServerDateTime start false.
     */
    public static final boolean def_SwitchOffBluetooth = true;
    public static final boolean def_SynchroServerDateTime = true;
    /**
     * Numeric sort-order codes whose meaning this class does not spell out.
     * OrderByPreparationNoteType, OrderByVariationsType and OrderByTablesType have same-named
     * fields. The menu list default's nearest field is OrderByMenuItemType.
     */
    public static final int def_OrderByPreparationNoteType = 2;
    public static final int def_OrderByVariationsType = 2;
    public static final int def_OrderByTablesType = 1;
    public static final int def_OrderByMenuListType = 2;
    /**
     * Fiscal document settings: a default document code plus one enable flag per document kind.
     * Nothing here ensures that the default code refers to an enabled kind.
     */
    private int FiscalDocCodeDefault;
    private boolean EnableFiscalRicevuta;
    private boolean EnableFiscalFattura;
    private boolean EnableFiscalScontrino;
    private boolean EnableNonFiscalTemporaryTraining;
    private boolean EnableNonFiscalTraining;
    private boolean AskForConfirmationBeforeFiscalDocumentPosting;
    /**
     * Package-private, unlike its neighbours, so other classes in this package can read and assign
     * it without going through setEnableIntestazioneConto.
     */
    boolean EnableIntestazioneConto;
    private boolean ShowBillTotalBeforeFiscalDocumentPosting;
    /**
     * Wi-Fi access point settings: an authentication mode code, an enable flag, the network name
     * and the key. The key is kept as an ordinary String, and getWiFi_Key returns it unchanged.
     */
    private int WiFi_AuthMode;
    private boolean WiFi_Enable_ConnectAP;
    private String WiFi_SSID;
    private String WiFi_Key;
    private boolean SaveOrderOnFileBeforePosting;
    private boolean SwitchOffBluetooth;
    private boolean DontLeaveTheTableIfUnlockFails;
    private boolean WaitersPasswordTiddyStyle;
    private boolean ResetSearchAfterAddingItemToTheBill;
    private boolean ShowQuickSearchKeyboard;
    private boolean ItemTiddyCode;
    /**
     * A count threshold for failed connections. It starts at 0 until set, and the setter accepts
     * negative values.
     */
    private int MaxFailedConnectionForRecoveringWiFiSignal;
    private boolean SynchroServerDateTime;
    private int PaymentTypesModality;
    private String PaymentTypesFilter;
    /**
     * The rounding settings start at 0.0 and 0 on a new instance, not at def_GeneralRoundingLim
     * and def_GeneralRoundingArrangement.
     */
    private double GeneralRoundingLim;
    private int GeneralRoundingArrangement;
    private int PrintingConfigurationNumber;
    private boolean AskForConfirmationForPrintingTheOrder;
    private boolean EnablePrintingTheOrder;
    /**
     * A public field that also has a setter and a getter. Direct assignment and the setter change
     * the same value, so either path shows up through isAllowPrintingConfigurationChange.
     */
    public boolean AllowPrintingConfigurationChange;
    private int MaxLengthFreeNote;
    private String GeneralChargeListMode;
    private int GeneralChargeListValue;
    /**
     * Public like AllowPrintingConfigurationChange, so any class can write it directly or through
     * setAllowChargeListChange.
     */
    public boolean AllowChargeListChange;
    private boolean AskForChoosingChargeList;
    /**
     * Two-currency settings: decimals, descriptions, a flag for showing the second total, and a
     * conversion rate stored as a double. A new instance has a rate of 0.0, so any multiplication
     * by it yields 0 until the rate is loaded.
     */
    private int DecimalsFirstCurrency;
    private int DecimalsSecondCurrency;
    private String DescriptionFirstCurrency;
    private String DescriptionSecondCurrency;
    private boolean ShowTotalSecondCurrency;
    private double CurrencyConversionRate;
    private boolean AskForConfirmationForItemDelete;
    private boolean AskForConfirmationLeaveTheTableWithoutPosting;
    private boolean EnablePriceEditing;
    private boolean EnableBillEditing;
    private boolean AddItemAsSeparatedItem;
    /**
     * Three separate ordering flags. Nothing in this class keeps them mutually exclusive, so more
     * than one can be true at once.
     */
    private boolean OrderByAsAdded;
    private boolean OrderByCodeAndPreparation;
    private boolean OrderByPreparationAndCode;
    private boolean ShowTotalAndAverage;
    private boolean ShowPrices;
    private boolean ShowMenuEvenIfThereIsAnOrder;
    private boolean EnableDeleteReasonPrompt;
    /**
     * Four quick preparation note slots, each with a code and a text, numbered 1 to 4 and reached
     * through separate getters and setters rather than an array.
     */
    private int PreparationNoteQuickCode1;
    private int PreparationNoteQuickCode2;
    private int PreparationNoteQuickCode3;
    private int PreparationNoteQuickCode4;
    private String PreparationNoteQuickText1;
    private String PreparationNoteQuickText2;
    private String PreparationNoteQuickText3;
    private String PreparationNoteQuickText4;
    private int PreparationNoteCodeDefault;
    private boolean EnablePreparationNoteDispatching;
    private int OrderByPreparationNoteType;
    /**
     * Variation pricing rules, each stored as an independent flag that starts false.
     */
    private boolean EnableVariationsPriceBalancing;
    private boolean SetVariationsToZero;
    private boolean EditVariationPriceIfLower;
    private boolean ComputeVariationsPriceOnTotal;
    /**
     * Favourite variations come in three kinds (plus, minus, note), each with an enable flag and
     * an int mode code. Setting the mode does not enable the kind.
     */
    private boolean EnableFavouriteVarPlus;
    private int FavouriteVarPlusMode;
    private boolean EnableFavouriteVarMinus;
    private int FavouriteVarMinusMode;
    private boolean EnableFavouriteVarNote;
    private int FavouriteVarNoteMode;
    private int OrderByVariationsType;
    private boolean SetPriceToZeroForSubitemVariations;
    private boolean SetPriceToZeroForDailyMenuVariations;
    private boolean EnableVariationsWithDominantPrice;
    private boolean SubItemCheckOnGroups;
    private boolean AddToTheOrderOnlyTheChosenSubItems;
    /**
     * Automatic charge list text and base number, kept apart from the mode and value fields
     * declared above.
     */
    private String GeneralChargeListAuto;
    private int GeneralChargeListBase;
    private String SymbolFirstCurrency;
    private String SymbolSecondCurrency;
    /**
     * List colors in four pairs: background and text for group rows and for menu rows, each in a
     * normal and a selected state. All of them start at 0 on a new instance.
     */
    private int BackColorGroupItemList;
    private int ForeColorGroupItemList;
    private int BackColorMenuItemList;
    private int ForeColorMenuItemList;
    private int BackColorSelGroupItemList;
    private int ForeColorSelGroupItemList;
    private int BackColorSelMenuItemList;
    private int ForeColorSelMenuItemList;
    private boolean EnablePrintingTheWaitersReport;
    private boolean EnablePrintingTheWaitersReportFull;
    /**
     * Mandatory cover settings: an enable flag, the cover item code and description, and a minimum
     * and maximum count that no setter checks against each other.
     */
    private boolean EnableMandatoryCovers;
    private int MandatoryCoverCode;
    private String MandatoryCoverDescription;
    private int MinNumberMandatoryCover;
    private int MaxNumberMandatoryCover;
    private int OrderByTablesType;
    private boolean EnableTablesStatusRequest;
    private boolean EnableAutoUpdateTablesStatusRequest;
    private int TimerAutoUpdateTablesStatusRequest;
    private boolean EnableTablesStatusRequestOnDiningRoomChange;
    /**
     * This class stores the value as one String and does not split or check it.
     */
    private String DiningRoomListProtectedByPassword;
    private boolean TableCodeTiddyStyle;
    private int OrderByDiningRoomType;
    private String DiningRoomsFilter;
    private String WaitersFilter;
    private boolean EnableTableTransfer;
    private boolean EnableMenuListSingleClick;
    private boolean EnableMenuListDoubleClick;
    private boolean ShowItemCode;
    private int OrderByMenuItemType;
    private String ItemDescriptionFieldName;
    /**
     * Fields for the SottoConti feature: an enable flag, two further flags and a minimum count,
     * all set independently.
     */
    private boolean EnableSottoConti;
    private boolean EnableMostraUnCopertoPerOgniSottoConto;
    private boolean EnableUnCopertoPerOgniSottoConto;
    private int NumeroMinimoSottoConti;
    private int FontSizeGroupItemList;
    private int FontSizeMenuItemList;
    /**
     * Two int colors for pocket pages, changed only through their setters.
     */
    private int ColoreSfondoPagineQuadriPocket;
    private int ColoreTestoPagineQuadriPocket;
    /**
     * Private and written only by setEnableGestioneGiacenze, so it can be true only if
     * DevicePreferencies.DemoMode was false at the time of the last call.
     */
    private boolean AbilitaGestioneGiacenze;
    private boolean AbilitaContiSeparati;
    private boolean AbilitaNotificheUDP;
    private boolean UtilizzaPocketBar;
    private int PocketBarDefault;
    /**
     * From here on the fields are package-private, so code in this package can read and write them
     * without the accessors below.
     */
    boolean AbilitaAddebitoInCamera;
    boolean UsaBaccoHotelServer;
    boolean UsaBaccoHotelServerConAnteprima;
    boolean UsaBaccoHotelServerAssociaCamereHotel;
    String URLBaccoHotelServer;
    boolean AvvisaPerAddebitoPassante;
    boolean AddebitoHotelParziale;
    String BaccoHotelServerListaMacroGruppiEmissioneContoParziale;
    boolean SuggerisciCameraComeTavolo;
    /**
     * The explicit = 0 matches Java's default for an int field.
     */
    int CodiceDocumentoInCameraDefault = 0;
    int Riepilogo_TipoRaggruppamento;
    int Riepilogo_TipoFiltro;
    boolean AbilitaTipoServizio;
    int CodiceTipoServizioDefault;
    boolean AbilitaTessereConti;
    boolean AbilitaTessereContiMultipleNelTavolo;
    String FormatoTessereConti;
    boolean AbilitaApriOrdinaTavoloConTessereConto;
    String DefaultActionApriOrdinaTavoloConTessereConto;
    /**
     * The flag and the two forced numbers are stored independently; setting the numbers does not
     * set the flag.
     */
    boolean ForzaNrLocaleNrCircuito;
    int NrLocaleForzato;
    int NrCircuitoForzato;
    int WidthListaDescrizioniBrevi;
    /**
     * A private String with plain accessors at the end of the class.
     */
    private String SatispayBaccoPayment;

    /**
     * Sets only the two list font sizes. Every other field keeps its Java default or its declared
     * initializer, such as FormatFirstCurrency or CodiceDocumentoInCameraDefault, until it is
     * filled.
     */
    public DeviceProfileSettings() {
        setFontSizeGroupItemList(20);
        setFontSizeMenuItemList(20);
    }

    /**
     * Builds a profile from the local database. It opens a fresh BaccoDBAdapter, lets
     * queryAllDeviceProfileSettings construct and fill the object, then closes the adapter and
     * returns whatever the query produced, unchanged. Each call opens and closes its own
     * connection, so repeated calls are independent but each one pays for a database open.
     */
    public static DeviceProfileSettings readDeviceProfileSettinsFromDatabase(Context context) {
        BaccoDBAdapter baccoDBAdapter = new BaccoDBAdapter(context, false);
        // Opening has to come before the query, which runs through this adapter.
        baccoDBAdapter.openForWrite();
        DeviceProfileSettings deviceProfileSettings = baccoDBAdapter.queryAllDeviceProfileSettings();
        // The adapter is closed before the profile object is returned to the caller.
        baccoDBAdapter.close();
        return deviceProfileSettings;
    }

    /**
     * Plain accessor. It returns false on a new instance even though def_SynchroServerDateTime is
     * true.
     */
    public boolean isSynchroServerDateTime() {
        return SynchroServerDateTime;
    }

    /**
     * Only stores the flag; no time synchronization happens in this class.
     */
    public void setSynchroServerDateTime(boolean synchroServerDateTime) {
        SynchroServerDateTime = synchroServerDateTime;
    }

    public boolean isSwitchOffBluetooth() {
        return SwitchOffBluetooth;
    }

    /**
     * Only stores the flag; no Bluetooth action happens in this class.
     */
    public void setSwitchOffBluetooth(boolean switchOffBluetooth) {
        SwitchOffBluetooth = switchOffBluetooth;
    }

    public boolean isDontLeaveTheTableIfUnlockFails() {
        return DontLeaveTheTableIfUnlockFails;
    }

    public void setDontLeaveTheTableIfUnlockFails(boolean dontLeaveTheTableIfUnlockFails) {
        DontLeaveTheTableIfUnlockFails = dontLeaveTheTableIfUnlockFails;
    }

    public boolean isWaitersPasswordTiddyStyle() {
        return WaitersPasswordTiddyStyle;
    }

    public void setWaitersPasswordTiddyStyle(boolean waitersPasswordTiddyStyle) {
        WaitersPasswordTiddyStyle = waitersPasswordTiddyStyle;
    }

    public boolean isResetSearchAfterAddingItemToTheBill() {
        return ResetSearchAfterAddingItemToTheBill;
    }

    public void setResetSearchAfterAddingItemToTheBill(boolean resetSearchAfterAddingItemToTheBill) {
        ResetSearchAfterAddingItemToTheBill = resetSearchAfterAddingItemToTheBill;
    }

    public boolean isShowQuickSearchKeyboard() {
        return ShowQuickSearchKeyboard;
    }

    public void setShowQuickSearchKeyboard(boolean showQuickSearchKeyboard) {
        ShowQuickSearchKeyboard = showQuickSearchKeyboard;
    }

    public boolean isWiFi_Enable_ConnectAP() {
        return WiFi_Enable_ConnectAP;
    }

    /**
     * The Wi-Fi setters use this. because each parameter has exactly the field's name. Without
     * this., the assignment would copy the parameter onto itself and leave the field unchanged.
     */
    public void setWiFi_Enable_ConnectAP(boolean WiFi_Enable_ConnectAP) {
        this.WiFi_Enable_ConnectAP = WiFi_Enable_ConnectAP;
    }

    public String getWiFi_SSID() {
        return WiFi_SSID;
    }

    public void setWiFi_SSID(String WiFi_SSID) {
        this.WiFi_SSID = WiFi_SSID;
    }

    public String getWiFi_Key() {
        return WiFi_Key;
    }

    public void setWiFi_Key(String WiFi_Key) {
        this.WiFi_Key = WiFi_Key;
    }

    public int getWiFi_AuthMode() {
        return WiFi_AuthMode;
    }

    public void setWiFi_AuthMode(int WiFi_AuthMode) {
        this.WiFi_AuthMode = WiFi_AuthMode;
    }

    public boolean isSaveOrderOnFileBeforePosting() {
        return SaveOrderOnFileBeforePosting;
    }

    /**
     * The parameter shadows the field here too, which is why this. is needed.
     */
    public void setSaveOrderOnFileBeforePosting(boolean SaveOrderOnFileBeforePosting) {
        this.SaveOrderOnFileBeforePosting = SaveOrderOnFileBeforePosting;
    }

    public int getMaxFailedConnectionForRecoveringWiFiSignal() {
        return MaxFailedConnectionForRecoveringWiFiSignal;
    }

    public void setMaxFailedConnectionForRecoveringWiFiSignal(int MaxFailedConnectionForRecoveringWiFiSignal) {
        this.MaxFailedConnectionForRecoveringWiFiSignal = MaxFailedConnectionForRecoveringWiFiSignal;
    }

    /**
     * Default fiscal document code, 0 until set.
     */
    public int getFiscalDocCodeDefault() {
        return FiscalDocCodeDefault;
    }

    public void setFiscalDocCodeDefault(int fiscalDocCodeDefault) {
        FiscalDocCodeDefault = fiscalDocCodeDefault;
    }

    public boolean isEnableFiscalRicevuta() {
        return EnableFiscalRicevuta;
    }

    /**
     * Each fiscal document kind has its own flag, so enabling one does not disable the others.
     */
    public void setEnableFiscalRicevuta(boolean enableFiscalRicevuta) {
        EnableFiscalRicevuta = enableFiscalRicevuta;
    }

    public boolean isEnableFiscalFattura() {
        return EnableFiscalFattura;
    }

    public void setEnableFiscalFattura(boolean enableFiscalFattura) {
        EnableFiscalFattura = enableFiscalFattura;
    }

    public boolean isEnableFiscalScontrino() {
        return EnableFiscalScontrino;
    }

    public void setEnableFiscalScontrino(boolean enableFiscalScontrino) {
        EnableFiscalScontrino = enableFiscalScontrino;
    }

    public boolean isEnableNonFiscalTemporaryTraining() {
        return EnableNonFiscalTemporaryTraining;
    }

    public void setEnableNonFiscalTemporaryTraining(boolean enableNonFiscalTemporaryTraining) {
        EnableNonFiscalTemporaryTraining = enableNonFiscalTemporaryTraining;
    }

    public boolean isEnableNonFiscalTraining() {
        return EnableNonFiscalTraining;
    }

    public void setEnableNonFiscalTraining(boolean enableNonFiscalTraining) {
        EnableNonFiscalTraining = enableNonFiscalTraining;
    }

    public boolean isAskForConfirmationBeforeFiscalDocumentPosting() {
        return AskForConfirmationBeforeFiscalDocumentPosting;
    }

    public void setAskForConfirmationBeforeFiscalDocumentPosting(boolean askForConfirmationBeforeFiscalDocumentPosting) {
        AskForConfirmationBeforeFiscalDocumentPosting = askForConfirmationBeforeFiscalDocumentPosting;
    }

    public boolean isShowBillTotalBeforeFiscalDocumentPosting() {
        return ShowBillTotalBeforeFiscalDocumentPosting;
    }

    public void setShowBillTotalBeforeFiscalDocumentPosting(boolean showBillTotalBeforeFiscalDocumentPosting) {
        ShowBillTotalBeforeFiscalDocumentPosting = showBillTotalBeforeFiscalDocumentPosting;
    }

    public int getPaymentTypesModality() {
        return PaymentTypesModality;
    }

    /**
     * The mode code and the filter string are stored separately; setting one never resets the
     * other.
     */
    public void setPaymentTypesModality(int paymentTypesModality) {
        PaymentTypesModality = paymentTypesModality;
    }

    public String getPaymentTypesFilter() {
        return PaymentTypesFilter;
    }

    public void setPaymentTypesFilter(String paymentTypesFilter) {
        PaymentTypesFilter = paymentTypesFilter;
    }

    /**
     * Returns the stored limit, which is 0.0 on a new instance rather than def_GeneralRoundingLim.
     */
    public double getGeneralRoundingLim() {
        return GeneralRoundingLim;
    }

    public void setGeneralRoundingLim(double generalRoundingLim) {
        GeneralRoundingLim = generalRoundingLim;
    }

    public int getGeneralRoundingArrangement() {
        return GeneralRoundingArrangement;
    }

    /**
     * Accepts any int, including negatives.
     */
    public void setGeneralRoundingArrangement(int generalRoundingArrangement) {
        GeneralRoundingArrangement = generalRoundingArrangement;
    }

    public int getPrintingConfigurationNumber() {
        return PrintingConfigurationNumber;
    }

    public void setPrintingConfigurationNumber(int printingConfigurationNumber) {
        PrintingConfigurationNumber = printingConfigurationNumber;
    }

    public boolean isAskForConfirmationForPrintingTheOrder() {
        return AskForConfirmationForPrintingTheOrder;
    }

    public void setAskForConfirmationForPrintingTheOrder(boolean askForConfirmationForPrintingTheOrder) {
        AskForConfirmationForPrintingTheOrder = askForConfirmationForPrintingTheOrder;
    }

    public boolean isEnablePrintingTheOrder() {
        return EnablePrintingTheOrder;
    }

    /**
     * Independent of AskForConfirmationForPrintingTheOrder: disabling printing leaves the
     * confirmation flag as it was.
     */
    public void setEnablePrintingTheOrder(boolean enablePrintingTheOrder) {
        EnablePrintingTheOrder = enablePrintingTheOrder;
    }

    /**
     * Reads the public field AllowPrintingConfigurationChange, so a direct write to that field
     * shows up here immediately.
     */
    public boolean isAllowPrintingConfigurationChange() {
        return AllowPrintingConfigurationChange;
    }

    public void setAllowPrintingConfigurationChange(boolean allowPrintingConfigurationChange) {
        AllowPrintingConfigurationChange = allowPrintingConfigurationChange;
    }

    public int getMaxLengthFreeNote() {
        return MaxLengthFreeNote;
    }

    public void setMaxLengthFreeNote(int maxLengthFreeNote) {
        MaxLengthFreeNote = maxLengthFreeNote;
    }

    /**
     * May return null on a new instance, because the field is not initialized from
     * def_GeneralChargeListMode.
     */
    public String getGeneralChargeListMode() {
        return GeneralChargeListMode;
    }

    public void setGeneralChargeListMode(String generalChargeListMode) {
        GeneralChargeListMode = generalChargeListMode;
    }

    public int getGeneralChargeListValue() {
        return GeneralChargeListValue;
    }

    public void setGeneralChargeListValue(int generalChargeListValue) {
        GeneralChargeListValue = generalChargeListValue;
    }

    public boolean isAllowChargeListChange() {
        return AllowChargeListChange;
    }

    public void setAllowChargeListChange(boolean allowChargeListChange) {
        AllowChargeListChange = allowChargeListChange;
    }

    public boolean isAskForChoosingChargeList() {
        return AskForChoosingChargeList;
    }

    public void setAskForChoosingChargeList(boolean askForChoosingChargeList) {
        AskForChoosingChargeList = askForChoosingChargeList;
    }

    public int getDecimalsFirstCurrency() {
        return DecimalsFirstCurrency;
    }

    /**
     * Each currency's decimals are a separate int with no link to the FormatFirstCurrency pattern.
     * A pattern with two decimals can therefore coexist with any DecimalsFirstCurrency value.
     */
    public void setDecimalsFirstCurrency(int decimalsFirstCurrency) {
        DecimalsFirstCurrency = decimalsFirstCurrency;
    }

    public int getDecimalsSecondCurrency() {
        return DecimalsSecondCurrency;
    }

    public void setDecimalsSecondCurrency(int decimalsSecondCurrency) {
        DecimalsSecondCurrency = decimalsSecondCurrency;
    }

    public String getDescriptionFirstCurrency() {
        return DescriptionFirstCurrency;
    }

    public void setDescriptionFirstCurrency(String descriptionFirstCurrency) {
        DescriptionFirstCurrency = descriptionFirstCurrency;
    }

    public String getDescriptionSecondCurrency() {
        return DescriptionSecondCurrency;
    }

    public void setDescriptionSecondCurrency(String descriptionSecondCurrency) {
        DescriptionSecondCurrency = descriptionSecondCurrency;
    }

    public boolean isShowTotalSecondCurrency() {
        return ShowTotalSecondCurrency;
    }

    public void setShowTotalSecondCurrency(boolean showTotalSecondCurrency) {
        ShowTotalSecondCurrency = showTotalSecondCurrency;
    }

    /**
     * Returns the raw double. Neither the setter nor the getter checks for 0 or negative rates.
     */
    public double getCurrencyConversionRate() {
        return CurrencyConversionRate;
    }

    public void setCurrencyConversionRate(double currencyConversionRate) {
        CurrencyConversionRate = currencyConversionRate;
    }

    public boolean isAskForConfirmationForItemDelete() {
        return AskForConfirmationForItemDelete;
    }

    public void setAskForConfirmationForItemDelete(boolean askForConfirmationForItemDelete) {
        AskForConfirmationForItemDelete = askForConfirmationForItemDelete;
    }

    public boolean isAskForConfirmationLeaveTheTableWithoutPosting() {
        return AskForConfirmationLeaveTheTableWithoutPosting;
    }

    public void setAskForConfirmationLeaveTheTableWithoutPosting(boolean askForConfirmationLeaveTheTableWithoutPosting) {
        AskForConfirmationLeaveTheTableWithoutPosting = askForConfirmationLeaveTheTableWithoutPosting;
    }

    public boolean isEnablePriceEditing() {
        return EnablePriceEditing;
    }

    public void setEnablePriceEditing(boolean enablePriceEditing) {
        EnablePriceEditing = enablePriceEditing;
    }

    public boolean isEnableBillEditing() {
        return EnableBillEditing;
    }

    public void setEnableBillEditing(boolean enableBillEditing) {
        EnableBillEditing = enableBillEditing;
    }

    public boolean isAddItemAsSeparatedItem() {
        return AddItemAsSeparatedItem;
    }

    public void setAddItemAsSeparatedItem(boolean addItemAsSeparatedItem) {
        AddItemAsSeparatedItem = addItemAsSeparatedItem;
    }

    public boolean isOrderByAsAdded() {
        return OrderByAsAdded;
    }

    public void setOrderByAsAdded(boolean orderByAsAdded) {
        OrderByAsAdded = orderByAsAdded;
    }

    public boolean isOrderByCodeAndPreparation() {
        return OrderByCodeAndPreparation;
    }

    public void setOrderByCodeAndPreparation(boolean orderByCodeAndPreparation) {
        OrderByCodeAndPreparation = orderByCodeAndPreparation;
    }

    public boolean isOrderByPreparationAndCode() { return OrderByPreparationAndCode; }

    public void setOrderByPreparationAndCode(boolean orderByPreparationAndCode) { OrderByPreparationAndCode = orderByPreparationAndCode; }

    public boolean isShowTotalAndAverage() {
        return ShowTotalAndAverage;
    }

    public void setShowTotalAndAverage(boolean showTotalAndAverage) {
        ShowTotalAndAverage = showTotalAndAverage;
    }

    public boolean isShowPrices() {
        return ShowPrices;
    }

    public void setShowPrices(boolean showPrices) {
        ShowPrices = showPrices;
    }

    public boolean isShowMenuEvenIfThereIsAnOrder() {
        return ShowMenuEvenIfThereIsAnOrder;
    }

    public void setShowMenuEvenIfThereIsAnOrder(boolean showMenuEvenIfThereIsAnOrder) {
        ShowMenuEvenIfThereIsAnOrder = showMenuEvenIfThereIsAnOrder;
    }

    public boolean isEnableDeleteReasonPrompt() {
        return EnableDeleteReasonPrompt;
    }

    public void setEnableDeleteReasonPrompt(boolean enableDeleteReasonPrompt) {
        EnableDeleteReasonPrompt = enableDeleteReasonPrompt;
    }

    /**
     * Slot 1 code. Slots 2 to 4 follow the same pattern, and each returns 0 until set.
     */
    public int getPreparationNoteQuickCode1() {
        return PreparationNoteQuickCode1;
    }

    public void setPreparationNoteQuickCode1(int preparationNoteQuickCode1) {
        PreparationNoteQuickCode1 = preparationNoteQuickCode1;
    }

    public int getPreparationNoteQuickCode2() {
        return PreparationNoteQuickCode2;
    }

    public void setPreparationNoteQuickCode2(int preparationNoteQuickCode2) {
        PreparationNoteQuickCode2 = preparationNoteQuickCode2;
    }

    public int getPreparationNoteQuickCode3() {
        return PreparationNoteQuickCode3;
    }

    public void setPreparationNoteQuickCode3(int preparationNoteQuickCode3) {
        PreparationNoteQuickCode3 = preparationNoteQuickCode3;
    }

    public int getPreparationNoteQuickCode4() {
        return PreparationNoteQuickCode4;
    }

    public void setPreparationNoteQuickCode4(int preparationNoteQuickCode4) {
        PreparationNoteQuickCode4 = preparationNoteQuickCode4;
    }

    /**
     * The slot texts start null, not at the def_PreparationNoteQuickText values.
     */
    public String getPreparationNoteQuickText1() {
        return PreparationNoteQuickText1;
    }

    public void setPreparationNoteQuickText1(String preparationNoteQuickText1) {
        PreparationNoteQuickText1 = preparationNoteQuickText1;
    }

    public String getPreparationNoteQuickText2() {
        return PreparationNoteQuickText2;
    }

    public void setPreparationNoteQuickText2(String preparationNoteQuickText2) {
        PreparationNoteQuickText2 = preparationNoteQuickText2;
    }

    public String getPreparationNoteQuickText3() {
        return PreparationNoteQuickText3;
    }

    public void setPreparationNoteQuickText3(String preparationNoteQuickText3) {
        PreparationNoteQuickText3 = preparationNoteQuickText3;
    }

    public String getPreparationNoteQuickText4() {
        return PreparationNoteQuickText4;
    }

    public void setPreparationNoteQuickText4(String preparationNoteQuickText4) {
        PreparationNoteQuickText4 = preparationNoteQuickText4;
    }

    public int getPreparationNoteCodeDefault() {
        return PreparationNoteCodeDefault;
    }

    public void setPreparationNoteCodeDefault(int preparationNoteCodeDefault) {
        PreparationNoteCodeDefault = preparationNoteCodeDefault;
    }

    public boolean isEnablePreparationNoteDispatching() {
        return EnablePreparationNoteDispatching;
    }

    public void setEnablePreparationNoteDispatching(boolean enablePreparationNoteDispatching) {
        EnablePreparationNoteDispatching = enablePreparationNoteDispatching;
    }

    public int getOrderByPreparationNoteType() {
        return OrderByPreparationNoteType;
    }

    public void setOrderByPreparationNoteType(int orderByPreparationNoteType) {
        OrderByPreparationNoteType = orderByPreparationNoteType;
    }

    public boolean isEnableVariationsPriceBalancing() {
        return EnableVariationsPriceBalancing;
    }

    public void setEnableVariationsPriceBalancing(boolean enableVariationsPriceBalancing) {
        EnableVariationsPriceBalancing = enableVariationsPriceBalancing;
    }

    public boolean isSetVariationsToZero() {
        return SetVariationsToZero;
    }

    public void setSetVariationsToZero(boolean setVariationsToZero) {
        SetVariationsToZero = setVariationsToZero;
    }

    public boolean isEditVariationPriceIfLower() {
        return EditVariationPriceIfLower;
    }

    public void setEditVariationPriceIfLower(boolean editVariationPriceIfLower) {
        EditVariationPriceIfLower = editVariationPriceIfLower;
    }

    public boolean isComputeVariationsPriceOnTotal() {
        return ComputeVariationsPriceOnTotal;
    }

    public void setComputeVariationsPriceOnTotal(boolean computeVariationsPriceOnTotal) {
        ComputeVariationsPriceOnTotal = computeVariationsPriceOnTotal;
    }

    public boolean isEnableFavouriteVarPlus() {
        return EnableFavouriteVarPlus;
    }

    public void setEnableFavouriteVarPlus(boolean enableFavouriteVarPlus) {
        EnableFavouriteVarPlus = enableFavouriteVarPlus;
    }

    public int getFavouriteVarPlusMode() {
        return FavouriteVarPlusMode;
    }

    public void setFavouriteVarPlusMode(int favouriteVarPlusMode) {
        FavouriteVarPlusMode = favouriteVarPlusMode;
    }

    public boolean isEnableFavouriteVarMinus() {
        return EnableFavouriteVarMinus;
    }

    public void setEnableFavouriteVarMinus(boolean enableFavouriteVarMinus) {
        EnableFavouriteVarMinus = enableFavouriteVarMinus;
    }

    public int getFavouriteVarMinusMode() {
        return FavouriteVarMinusMode;
    }

    public void setFavouriteVarMinusMode(int favouriteVarMinusMode) {
        FavouriteVarMinusMode = favouriteVarMinusMode;
    }

    /**
     * Declared before isEnableFavouriteVarNote, unlike the plus and minus pairs; method order has
     * no effect in Java.
     */
    public int getFavouriteVarNoteMode() {
        return FavouriteVarNoteMode;
    }

    public boolean isEnableFavouriteVarNote() {
        return EnableFavouriteVarNote;
    }

    public void setEnableFavouriteVarNote(boolean enableFavouriteVarNote) {
        EnableFavouriteVarNote = enableFavouriteVarNote;
    }

    public void setFavouriteVarNoteMode(int favouriteVarNoteMode) {
        FavouriteVarNoteMode = favouriteVarNoteMode;
    }

    public int getOrderByVariationsType() {
        return OrderByVariationsType;
    }

    public void setOrderByVariationsType(int orderByVariationsType) {
        OrderByVariationsType = orderByVariationsType;
    }

    public boolean isSetPriceToZeroForSubitemVariations() {
        return SetPriceToZeroForSubitemVariations;
    }

    public void setSetPriceToZeroForSubitemVariations(boolean setPriceToZeroForSubitemVariations) {
        SetPriceToZeroForSubitemVariations = setPriceToZeroForSubitemVariations;
    }

    public boolean isSetPriceToZeroForDailyMenuVariations() {
        return SetPriceToZeroForDailyMenuVariations;
    }

    public void setSetPriceToZeroForDailyMenuVariations(boolean setPriceToZeroForDailyMenuVariations) {
        SetPriceToZeroForDailyMenuVariations = setPriceToZeroForDailyMenuVariations;
    }

    public boolean isEnableVariationsWithDominantPrice() {
        return EnableVariationsWithDominantPrice;
    }

    public void setEnableVariationsWithDominantPrice(boolean enableVariationsWithDominantPrice) {
        EnableVariationsWithDominantPrice = enableVariationsWithDominantPrice;
    }

    public boolean isEnableMandatoryCovers() {
        return EnableMandatoryCovers;
    }

    public void setEnableMandatoryCovers(boolean enableMandatoryCovers) {
        EnableMandatoryCovers = enableMandatoryCovers;
    }

    public int getMandatoryCoverCode() {
        return MandatoryCoverCode;
    }

    public void setMandatoryCoverCode(int mandatoryCoverCode) {
        MandatoryCoverCode = mandatoryCoverCode;
    }

    public String getMandatoryCoverDescription() {
        return MandatoryCoverDescription;
    }

    public void setMandatoryCoverDescription(String mandatoryCoverDescription) {
        MandatoryCoverDescription = mandatoryCoverDescription;
    }

    /**
     * Minimum and maximum are returned as stored. A profile with a minimum of 3 and a maximum of 2
     * is accepted without complaint.
     */
    public int getMinNumberMandatoryCover() {
        return MinNumberMandatoryCover;
    }

    public void setMinNumberMandatoryCover(int minNumberMandatoryCover) {
        MinNumberMandatoryCover = minNumberMandatoryCover;
    }

    public int getMaxNumberMandatoryCover() {
        return MaxNumberMandatoryCover;
    }

    public void setMaxNumberMandatoryCover(int maxNumberMandatoryCover) {
        MaxNumberMandatoryCover = maxNumberMandatoryCover;
    }

    public String getWaitersFilter() {
        return WaitersFilter;
    }

    public void setWaitersFilter(String waitersFilter) {
        WaitersFilter = waitersFilter;
    }

    public int getOrderByTablesType() {
        return OrderByTablesType;
    }

    public void setOrderByTablesType(int orderByTablesType) {
        OrderByTablesType = orderByTablesType;
    }

    public boolean isEnableTablesStatusRequest() {
        return EnableTablesStatusRequest;
    }

    /**
     * Enabling the status request does not enable auto-update, which is the separate
     * EnableAutoUpdateTablesStatusRequest flag.
     */
    public void setEnableTablesStatusRequest(boolean enableTablesStatusRequest) {
        EnableTablesStatusRequest = enableTablesStatusRequest;
    }

    public boolean isEnableAutoUpdateTablesStatusRequest() {
        return EnableAutoUpdateTablesStatusRequest;
    }

    public void setEnableAutoUpdateTablesStatusRequest(boolean enableAutoUpdateTablesStatusRequest) {
        EnableAutoUpdateTablesStatusRequest = enableAutoUpdateTablesStatusRequest;
    }

    public int getTimerAutoUpdateTablesStatusRequest() {
        return TimerAutoUpdateTablesStatusRequest;
    }

    /**
     * this. is required because the parameter has exactly the field's name.
     */
    public void setTimerAutoUpdateTablesStatusRequest(int TimerAutoUpdateTablesStatusRequest) {
        this.TimerAutoUpdateTablesStatusRequest = TimerAutoUpdateTablesStatusRequest;
    }

    public boolean isEnableTablesStatusRequestOnDiningRoomChange() {
        return EnableTablesStatusRequestOnDiningRoomChange;
    }

    public void setEnableTablesStatusRequestOnDiningRoomChange(boolean enableTablesStatusRequestOnDiningRoomChange) {
        EnableTablesStatusRequestOnDiningRoomChange = enableTablesStatusRequestOnDiningRoomChange;
    }

    /**
     * Returns the whole string as stored, which may be null.
     */
    public String getDiningRoomListProtectedByPassword() {
        return DiningRoomListProtectedByPassword;
    }

    public void setDiningRoomListProtectedByPassword(String diningRoomListProtectedByPassword) {
        DiningRoomListProtectedByPassword = diningRoomListProtectedByPassword;
    }

    public int getOrderByDiningRoomType() {
        return OrderByDiningRoomType;
    }

    public void setOrderByDiningRoomType(int orderByDiningRoomType) {
        OrderByDiningRoomType = orderByDiningRoomType;
    }

    public boolean isTableCodeTiddyStyle() {
        return TableCodeTiddyStyle;
    }

    public void setTableCodeTiddyStyle(boolean tableCodeTiddyStyle) {
        TableCodeTiddyStyle = tableCodeTiddyStyle;
    }

    public String getDiningRoomsFilter() {
        return DiningRoomsFilter;
    }

    public void setDiningRoomsFilter(String diningRoomsFilter) {
        DiningRoomsFilter = diningRoomsFilter;
    }

    public boolean isEnableTableTransfer() {
        return EnableTableTransfer;
    }

    public void setEnableTableTransfer(boolean enableTableTransfer) {
        EnableTableTransfer = enableTableTransfer;
    }

    public boolean isEnableMenuListSingleClick() {
        return EnableMenuListSingleClick;
    }

    public void setEnableMenuListSingleClick(boolean enableMenuListSingleClick) {
        EnableMenuListSingleClick = enableMenuListSingleClick;
    }

    public boolean isEnableMenuListDoubleClick() {
        return EnableMenuListDoubleClick;
    }

    public void setEnableMenuListDoubleClick(boolean enableMenuListDoubleClick) {
        EnableMenuListDoubleClick = enableMenuListDoubleClick;
    }

    public boolean isShowItemCode() {
        return ShowItemCode;
    }

    public void setShowItemCode(boolean showItemCode) {
        ShowItemCode = showItemCode;
    }

    public boolean isItemTiddyCode() {
        return ItemTiddyCode;
    }

    public void setItemTiddyCode(boolean itemTiddyCode) {
        ItemTiddyCode = itemTiddyCode;
    }

    public int getOrderByMenuItemType() {
        return OrderByMenuItemType;
    }

    public void setOrderByMenuItemType(int orderByMenuItemType) {
        OrderByMenuItemType = orderByMenuItemType;
    }

    public String getItemDescriptionFieldName() {
        return ItemDescriptionFieldName;
    }

    public void setItemDescriptionFieldName(String itemDescriptionFieldName) {
        ItemDescriptionFieldName = itemDescriptionFieldName;
    }

    /**
     * Declared among the accessors rather than with the other fields. Placement has no effect, and
     * the field starts at 0.
     */
    private int SubMenuCode;

    public int getSubMenuCode() {
        return SubMenuCode;
    }

    /**
     * Here this. is optional, because the parameter name differs from the field name in letter
     * case.
     */
    public void setSubMenuCode(int subMenuCode) {
        this.SubMenuCode = subMenuCode;
    }

    /**
     * Starts null and is stored and returned as one String without parsing.
     */
    private String MacroGroupsExclusionCodeList;

    public String getMacroGroupsExclusionCodeList() {
        return this.MacroGroupsExclusionCodeList;
    }

    public void setMacroGroupsExclusionCodeList(String macroGroupsExclusionCodeList) {
        this.MacroGroupsExclusionCodeList = macroGroupsExclusionCodeList;
    }

    public boolean isSubItemCheckOnGroups() {
        return SubItemCheckOnGroups;
    }

    public void setSubItemCheckOnGroups(boolean subItemCheckOnGroups) {
        SubItemCheckOnGroups = subItemCheckOnGroups;
    }

    public boolean isAddToTheOrderOnlyTheChosenSubItems() {
        return AddToTheOrderOnlyTheChosenSubItems;
    }

    public void setAddToTheOrderOnlyTheChosenSubItems(boolean addToTheOrderOnlyTheChosenSubItems) {
        AddToTheOrderOnlyTheChosenSubItems = addToTheOrderOnlyTheChosenSubItems;
    }

    /**
     * Falls back to def_SymbolFirstCurrency when nothing has been set. A new instance returns "E",
     * while after setSymbolFirstCurrency("$") it returns "$". An empty string is not null, so it
     * is returned as is.
     */
    public String getSymbolFirstCurrency() {
        if (SymbolFirstCurrency == null)
            return GlobalSupport.gDeviceProfileSettings == null ? def_SymbolFirstCurrency : def_SymbolFirstCurrency;
        return SymbolFirstCurrency;
    }

    public void setSymbolFirstCurrency(String symbolFirstCurrency) {
        SymbolFirstCurrency = symbolFirstCurrency;
    }

    public String getSymbolSecondCurrency() {
        return SymbolSecondCurrency;
    }

    public void setSymbolSecondCurrency(String symbolSecondCurrency) {
        SymbolSecondCurrency = symbolSecondCurrency;
    }

    public int getBackColorGroupItemList() {
        return BackColorGroupItemList;
    }

    public void setBackColorGroupItemList(int backColorGroupItemList) {
        BackColorGroupItemList = backColorGroupItemList;
    }

    public int getForeColorGroupItemList() {
        return ForeColorGroupItemList;
    }

    public void setForeColorGroupItemList(int foreColorGroupItemList) {
        ForeColorGroupItemList = foreColorGroupItemList;
    }

    public int getBackColorMenuItemList() {
        return BackColorMenuItemList;
    }

    public void setBackColorMenuItemList(int backColorMenuItemList) {
        BackColorMenuItemList = backColorMenuItemList;
    }

    public int getForeColorMenuItemList() {
        return ForeColorMenuItemList;
    }

    public void setForeColorMenuItemList(int foreColorMenuItemList) {
        ForeColorMenuItemList = foreColorMenuItemList;
    }

    public int getBackColorSelGroupItemList() {
        return BackColorSelGroupItemList;
    }

    public void setBackColorSelGroupItemList(int backColorSelGroupItemList) {
        BackColorSelGroupItemList = backColorSelGroupItemList;
    }

    public int getForeColorSelGroupItemList() {
        return ForeColorSelGroupItemList;
    }

    public void setForeColorSelGroupItemList(int foreColorSelGroupItemList) {
        ForeColorSelGroupItemList = foreColorSelGroupItemList;
    }

    public int getBackColorSelMenuItemList() {
        return BackColorSelMenuItemList;
    }

    public void setBackColorSelMenuItemList(int backColorSelMenuItemList) {
        BackColorSelMenuItemList = backColorSelMenuItemList;
    }

    public int getForeColorSelMenuItemList() {
        return ForeColorSelMenuItemList;
    }

    public void setForeColorSelMenuItemList(int foreColorSelMenuItemList) {
        ForeColorSelMenuItemList = foreColorSelMenuItemList;
    }

    /**
     * Unlike most getters, this one returns a non-null value on a new instance: the literal set at
     * the field declaration. It returns null only after setFormatFirstCurrency(null).
     */
    public String getFormatFirstCurrency() {
        return FormatFirstCurrency;
    }

    public void setFormatFirstCurrency(String formatFirstCurrency) {
        FormatFirstCurrency = formatFirstCurrency;
    }

    public boolean isEnablePrintingTheWaitersReport() {
        return EnablePrintingTheWaitersReport;
    }

    public void setEnablePrintingTheWaitersReport(boolean enablePrintingTheWaitersReport) {
        EnablePrintingTheWaitersReport = enablePrintingTheWaitersReport;
    }

    public boolean isEnablePrintingTheWaitersReportFull() {
        return EnablePrintingTheWaitersReportFull;
    }

    public void setEnablePrintingTheWaitersReportFull(boolean enablePrintingTheWaitersReportFull) {
        EnablePrintingTheWaitersReportFull = enablePrintingTheWaitersReportFull;
    }

    /**
     * Returns 20 on a new instance because the constructor sets it.
     */
    public int getFontSizeGroupItemList() {
        return FontSizeGroupItemList;
    }

    public void setFontSizeGroupItemList(int fontSizeGroupItemList) {
        FontSizeGroupItemList = fontSizeGroupItemList;
    }

    public int getFontSizeMenuItemList() {
        return FontSizeMenuItemList;
    }

    public void setFontSizeMenuItemList(int fontSizeMenuItemList) {
        FontSizeMenuItemList = fontSizeMenuItemList;
    }

    public String getGeneralChargeListAuto() {
        return GeneralChargeListAuto;
    }

    public void setGeneralChargeListAuto(String generalChargeListAuto) {
        GeneralChargeListAuto = generalChargeListAuto;
    }

    public int getGeneralChargeListBase() {
        return GeneralChargeListBase;
    }

    public void setGeneralChargeListBase(int generalChargeListBase) {
        GeneralChargeListBase = generalChargeListBase;
    }

    /**
     * This flag and NumeroMinimoSottoConti are independent; nothing ties the minimum to
     * EnableSottoConti.
     */
    public boolean isEnableSottoConti() {
        return EnableSottoConti;
    }

    public void setEnableSottoConti(boolean enableSottoConti) {
        EnableSottoConti = enableSottoConti;
    }

    public boolean isEnableMostraUnCopertoPerOgniSottoConto() {
        return EnableMostraUnCopertoPerOgniSottoConto;
    }

    public void setEnableMostraUnCopertoPerOgniSottoConto(boolean enableMostraUnCopertoPerOgniSottoConto) {
        EnableMostraUnCopertoPerOgniSottoConto = enableMostraUnCopertoPerOgniSottoConto;
    }

    public boolean isEnableUnCopertoPerOgniSottoConto() {
        return EnableUnCopertoPerOgniSottoConto;
    }

    public void setEnableUnCopertoPerOgniSottoConto(boolean enableUnCopertoPerOgniSottoConto) {
        EnableUnCopertoPerOgniSottoConto = enableUnCopertoPerOgniSottoConto;
    }

    public int getNumeroMinimoSottoConti() {
        return NumeroMinimoSottoConti;
    }

    public void setNumeroMinimoSottoConti(int numeroMinimoSottoConti) {
        NumeroMinimoSottoConti = numeroMinimoSottoConti;
    }

    public int getColoreSfondoPagineQuadriPocket() {
        return ColoreSfondoPagineQuadriPocket;
    }

    public void setColoreSfondoPagineQuadriPocket(int coloreSfondoPagineQuadriPocket) {
        ColoreSfondoPagineQuadriPocket = coloreSfondoPagineQuadriPocket;
    }

    public int getColoreTestoPagineQuadriPocket() {
        return ColoreTestoPagineQuadriPocket;
    }

    public void setColoreTestoPagineQuadriPocket(int coloreTestoPagineQuadriPocket) {
        ColoreTestoPagineQuadriPocket = coloreTestoPagineQuadriPocket;
    }

    /**
     * Ignores the argument while DevicePreferencies.DemoMode is true, so calling it with true in
     * demo mode stores false. DemoMode is checked only at call time, so switching it later does
     * not change a value already stored.
     */
    public void setEnableGestioneGiacenze(boolean enableGestioneGiacenze) {
        if (!DevicePreferencies.DemoMode) {
            AbilitaGestioneGiacenze = enableGestioneGiacenze;
        } else {
            AbilitaGestioneGiacenze = false;
        }
    }

    /**
     * The getter name uses Enable while the field uses Abilita; both refer to the same setting.
     */
    public boolean isEnableGestioneGiacenze() {
        return AbilitaGestioneGiacenze;
    }

    public void setEnableContiSeparati(boolean enableContiSeparati) {
        AbilitaContiSeparati = enableContiSeparati;
    }

    public boolean isEnableContiSeparati() {
        return AbilitaContiSeparati;
    }

    public void setEnableNotificheUDP(boolean enableNotificheUDP) {
        AbilitaNotificheUDP = enableNotificheUDP;
    }

    public boolean isEnableNotificheUDP() {
        return AbilitaNotificheUDP;
    }

    public void setUtilizzaPocketBar(boolean utilizzaPocketBar) {
        UtilizzaPocketBar = utilizzaPocketBar;
    }

    public boolean isUtilizzaPocketBar() {
        return UtilizzaPocketBar;
    }

    /**
     * PocketBarDefault is stored whatever the value of UtilizzaPocketBar.
     */
    public void setPocketBarDefault(int pocketBarDefault) {
        PocketBarDefault = pocketBarDefault;
    }

    public int getPocketBarDefault() {
        return PocketBarDefault;
    }

    public void setAbilitaAddebitoInCamera(boolean abilitaAddebitoInCamera) {
        AbilitaAddebitoInCamera = abilitaAddebitoInCamera;
    }

    /**
     * From here on, boolean getters use the get prefix instead of is, so callers must use these
     * exact names.
     */
    public boolean getAbilitaAddebitoInCamera() {
        return AbilitaAddebitoInCamera;
    }

    public void setUsaBaccoHotelServer(boolean usaBaccoHotelServer) {
        UsaBaccoHotelServer = usaBaccoHotelServer;
    }

    public boolean getUsaBaccoHotelServer() {
        return UsaBaccoHotelServer;
    }

    public void setUsaBaccoHotelServerConAnteprima(boolean usaBaccoHotelServerConAnteprima) {
        UsaBaccoHotelServerConAnteprima = usaBaccoHotelServerConAnteprima;
    }

    public boolean getUsaBaccoHotelServerConAnteprima() {
        return UsaBaccoHotelServerConAnteprima;
    }

    public void setUsaBaccoHotelServerAssociaCamereHotel(boolean usaBaccoHotelServerAssociaCamereHotel) {
        UsaBaccoHotelServerAssociaCamereHotel = usaBaccoHotelServerAssociaCamereHotel;
    }

    public boolean getUsaBaccoHotelServerAssociaCamereHotel() {
        return UsaBaccoHotelServerAssociaCamereHotel;
    }

    /**
     * Stores the URL string as given, with no format check or trimming.
     */
    public void setURLBaccoHotelServer(String url) {
        URLBaccoHotelServer = url;
    }

    public String getURLBaccoHotelServer() {
        return URLBaccoHotelServer;
    }

    public void setAvvisaPerAddebitoPassante(boolean avvisaPerAddebitoPassante) {
        AvvisaPerAddebitoPassante = avvisaPerAddebitoPassante;
    }

    public boolean getAvvisaPerAddebitoPassante() {
        return AvvisaPerAddebitoPassante;
    }

    public void setAddebitoHotelParziale(boolean addebitoHotelParziale) {
        AddebitoHotelParziale = addebitoHotelParziale;
    }

    public boolean getAddebitoHotelParziale() {
        return AddebitoHotelParziale;
    }

    public void setBaccoHotelServerListaMacroGruppiEmissioneContoParziale(String baccoHotelServerListaMacroGruppiEmissioneContoParziale) {
        BaccoHotelServerListaMacroGruppiEmissioneContoParziale = baccoHotelServerListaMacroGruppiEmissioneContoParziale;
    }

    public String getBaccoHotelServerListaMacroGruppiEmissioneContoParziale() {
        return BaccoHotelServerListaMacroGruppiEmissioneContoParziale;
    }

    public void setSuggerisciCameraComeTavolo(boolean suggerisciCameraComeTavolo) {
        SuggerisciCameraComeTavolo = suggerisciCameraComeTavolo;
    }

    public boolean getSuggerisciCameraComeTavolo() {
        return SuggerisciCameraComeTavolo;
    }

    /**
     * Accepts any int; the starting 0 comes from the field declaration.
     */
    public void setCodiceDocumentoInCameraDefault(int codiceDocumentoInCameraDefault) {
        CodiceDocumentoInCameraDefault = codiceDocumentoInCameraDefault;
    }

    public int getCodiceDocumentoInCameraDefault() {
        return CodiceDocumentoInCameraDefault;
    }

    public void setRiepilogo_TipoRaggruppamento(int riepilogo_TipoRaggruppamento) {
        Riepilogo_TipoRaggruppamento = riepilogo_TipoRaggruppamento;
    }

    public int getRiepilogo_TipoRaggruppamento() {
        return Riepilogo_TipoRaggruppamento;
    }

    public void setRiepilogo_TipoFiltro(int riepilogo_TipoFiltro) {
        Riepilogo_TipoFiltro = riepilogo_TipoFiltro;
    }

    public int getRiepilogo_TipoFiltro() {
        return Riepilogo_TipoFiltro;
    }

    public void setAbilitaTipoServizio(boolean abilitaTipoServizio) {
        AbilitaTipoServizio = abilitaTipoServizio;
    }

    /**
     * The getter is named isAbilitatoTipoServizio while the setter is setAbilitaTipoServizio, so a
     * search for one name does not find the other.
     */
    public boolean isAbilitatoTipoServizio() {
        return AbilitaTipoServizio;
    }

    public void setCodiceTipoServizioDefault(int codiceTipoServizioDefault) {
        CodiceTipoServizioDefault = codiceTipoServizioDefault;
    }

    public int getCodiceTipoServizioDefault() {
        return CodiceTipoServizioDefault;
    }

    public void setAbilitaTessereConti(boolean abilitaTessereConti) {
        AbilitaTessereConti = abilitaTessereConti;
    }

    public boolean isAbilitaTessereConti() {
        return AbilitaTessereConti;
    }

    /**
     * The package-private field EnableIntestazioneConto is declared near the fiscal fields, but
     * its accessors sit here among the Tessere settings.
     */
    public void setEnableIntestazioneConto(boolean enableIntestazioneConto) {
        EnableIntestazioneConto = enableIntestazioneConto;
    }

    public boolean isEnableIntestazioneConto() {
        return EnableIntestazioneConto;
    }

    public void setAbilitaTessereContiMultipleNelTavolo(boolean abilitaTessereContiMultipleNelTavolo) {
        AbilitaTessereContiMultipleNelTavolo = abilitaTessereContiMultipleNelTavolo;
    }

    public boolean isAbilitaTessereContiMultipleNelTavolo() {
        return AbilitaTessereContiMultipleNelTavolo;
    }

    /**
     * Stores the format string as given. Nothing here checks it against FormatFirstCurrency or any
     * pattern syntax.
     */
    public void setFormatoTessereConti(String formatoTessereConti) {
        FormatoTessereConti = formatoTessereConti;
    }

    public String getFormatoTessereConti() {
        return FormatoTessereConti;
    }

    public void setAbilitaApriOrdinaTavoloConTessereConto(boolean abilitaApriOrdinaTavoloConTessereConto) {
        AbilitaApriOrdinaTavoloConTessereConto = abilitaApriOrdinaTavoloConTessereConto;
    }

    public boolean isAbilitaApriOrdinaTavoloConTessereConto() {
        return AbilitaApriOrdinaTavoloConTessereConto;
    }

    public void setDefaultActionApriOrdinaTavoloConTessereConto(String defaultActionApriOrdinaTavoloConTessereConto) {
        DefaultActionApriOrdinaTavoloConTessereConto = defaultActionApriOrdinaTavoloConTessereConto;
    }

    public String getDefaultActionApriOrdinaTavoloConTessereConto() {
        return DefaultActionApriOrdinaTavoloConTessereConto;
    }

    /**
     * Setting the flag does not touch NrLocaleForzato or NrCircuitoForzato; all three must be set
     * separately.
     */
    public void setForzaNrLocaleNrCircuito(boolean forzaNrLocaleNrCircuito) {
        ForzaNrLocaleNrCircuito = forzaNrLocaleNrCircuito;
    }

    public boolean isForzaNrLocaleNrCircuito() {
        return ForzaNrLocaleNrCircuito;
    }

    public void setNrLocaleForzato(int nrLocaleForzato) {
        NrLocaleForzato = nrLocaleForzato;
    }

    public int getNrLocaleForzato() {
        return NrLocaleForzato;
    }

    public void setNrCircuitoForzato(int nrCircuitoForzato) {
        NrCircuitoForzato = nrCircuitoForzato;
    }

    public int getNrCircuitoForzato() {
        return NrCircuitoForzato;
    }

    /**
     * Width is an int with no range check, and it is 0 on a new instance.
     */
    public void setWidthListaDescrizioniBrevi(int widthListaDescrizioniBrevi) {
        WidthListaDescrizioniBrevi = widthListaDescrizioniBrevi;
    }

    public int getWidthListaDescrizioniBrevi() {
        return WidthListaDescrizioniBrevi;
    }

    public String getSatispayBaccoPayment() {
        return SatispayBaccoPayment;
    }

    /**
     * The last setting of the class, stored as given.
     */
    public void setSatispayBaccoPayment(String satispayBaccoPayment) {
        SatispayBaccoPayment = satispayBaccoPayment;
    }
}
