package it.syriza.android.baccodroid.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.adapter.sqlite.SQLiteBaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteBaccoHelper;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteCauScontiMaggiorazioniDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteChargeListsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteConfigPrinterDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteDefChargeListsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteDefScheduledChargeListsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteDeviceProfileSettingsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteDiningRoomsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteFiscalDocumentDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteGroupsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteGruppiSceltaSubArticoliDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteImageLibraryItemsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteMacroGroupDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteMacroGroupDetailDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteMessaggiAlTavoloDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteOrdineMemDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLitePercScontiServiziDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLitePocketBarDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLitePosConfigsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLitePreparationNotesDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLitePrinterListDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteProductsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteScheduledChargeListsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteSubArticoliDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteTablesDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteTipoPagamentiAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteTipoServiziDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteVariationsDBAdapter;
import it.syriza.android.baccodroid.adapter.sqlite.SQLiteWaitersDBAdapter;
import it.syriza.android.baccodroid.dbclass.CauScontiMagg;
import it.syriza.android.baccodroid.dbclass.ChargeList;
import it.syriza.android.baccodroid.dbclass.ConfigPrinter;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import it.syriza.android.baccodroid.dbclass.DefScheduledChargeList;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.GroupVariation;
import it.syriza.android.baccodroid.dbclass.GruppiSceltaSubArticoli;
import it.syriza.android.baccodroid.dbclass.ImageLibraryItem;
import it.syriza.android.baccodroid.dbclass.MacroGroup;
import it.syriza.android.baccodroid.dbclass.MacroGroupDetail;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.MessaggiAlTavolo;
import it.syriza.android.baccodroid.dbclass.OrderMemorizzato;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.dbclass.PocketBarList;
import it.syriza.android.baccodroid.dbclass.PocketBarListDetail;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.PrinterList;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.ProductVariation;
import it.syriza.android.baccodroid.dbclass.ScheduledChargeList;
import it.syriza.android.baccodroid.dbclass.SubArticoli;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;
import it.syriza.android.baccodroid.dbclass.TipiServizi;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.log.CustomLog;
import it.syriza.android.baccodroid.post.GetProductListGiacenzeRequest;
import it.syriza.android.baccodroid.post.GetVariantListGiacenzeRequest;
import it.syriza.android.baccodroid.util.CalendarUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Facade over the per-table SQLite adapters. Each method passes the database held by mDbAdapter,
 * so openForRead or openForWrite must come first, and inserts and clears need the write mode.
 */
public class BaccoDBAdapter {
	
	private SQLiteBaccoDBAdapter mDbAdapter;
	private Context mContext;
	
	/**
	 * The demo flag is passed to the underlying adapter unchanged. The context is kept for callers
	 * that read it back through getContext.
	 */
	public BaccoDBAdapter(Context contesto, boolean demo) {
		mDbAdapter = new SQLiteBaccoDBAdapter(contesto, demo);
		setContext(contesto);
	}
	
	/**
	 * A failure to open is only logged. The caller is not told, and later queries on this adapter
	 * will then run against a database that was not opened.
	 */
	public void openForRead() {
		try {
			mDbAdapter.openForRead();
		} catch (Exception e) {
			Log.w("BaccoDBAdapter", "Errore openForRead ex: " +e.getMessage());
		}
	}
	
	/**
	 * A failure to open is only logged, as in openForRead. Writes that follow may then fail inside
	 * the table adapters.
	 */
	public void openForWrite()  {
		try {
			mDbAdapter.openForWrite();
		} catch (Exception e) {
			Log.w("BaccoDBAdapter", "Errore openForWrite ex: " +e.getMessage());
		}
	}
	
	/**
	 * Closing twice or without ever opening is tolerated. Any exception is logged and not
	 * rethrown.
	 */
	public void close() {
		try {
			if(this.mDbAdapter != null)
				this.mDbAdapter.close();
			else
				Log.w("CloseAdapter", "Errore mDbAdapter null");
		} catch (Exception e) {
			Log.w("CloseAdapter", "Errore mDbAdapter ex: " +e.getMessage());
		}
	}
	
	/**
	 * Prepares the demo database only when the bacco.db file is not already there. The check looks
	 * at the file alone, so an existing but broken file is left as it is.
	 */
	public static void createDataBase(Context context) throws IOException{
    	boolean dbExist = checkDataBase(context);
    	if(dbExist){
                  CustomLog.d("BaccoDroid", "BaccoDBAdapter", "createDataBase", "---- DEMO database already exists ----");
    	}
    	else {
    	
              CustomLog.d("BaccoDroid", "BaccoDBAdapter", "createDataBase", "---- DEMO database doesn't exists ----");
              
    	//By calling this method and empty database will be created into the default system path  
           //of your application so we are gonna be able to overwrite that database with our database. 
              try {
              	CustomLog.d("BaccoDroid", "BaccoDBAdapter", "createDataBase", "---- copying DEMO database from assets ----");
              			
              	// Opening the database through the helper first creates the databases directory
              	// and an empty file. The copy below then overwrites that file at the same path.
              	SQLiteBaccoHelper quiHelper = new SQLiteBaccoHelper(context, true);
              	SQLiteDatabase quiDb = quiHelper.getReadableDatabase();
              	
          		copyDataBase(context);
          		             		
          		try
          		{
          			// This query only tests whether the copied file has a usable
          			// deviceprofile_settings table. Any exception deletes the file and rebuilds
          			// the content from the XML asset instead. The query's result is not used.
          			quiDb.query(true, "deviceprofile_settings", null, "key=?", new String[]{"SynchroServerDateTime"}, null, null, null, null).close();
          		}
          		catch(Exception ex)
          		{
          			quiHelper.close();
          			// This path and file name must match those in checkDataBase and copyDataBase.
          			// Otherwise the existence check, the copy and this delete would act on
          			// different files.
          			File dbFile = context.getDatabasePath(SQLiteBaccoHelper.DB_NAME);
          			if(dbFile.exists())
          				dbFile.delete();
          			
          			CustomLog.d("BaccoDroid", "BaccoDBAdapter", "createDataBase", "---- creating DEMO database from asset scripts ----");
          			createDataBaseContentFromAsset(context);
          		}
               	
          		quiHelper.close();
          		CustomLog.d("BaccoDroid", "BaccoDBAdapter", "createDataBase", "---- DEMO database copied successfully ----");
          		
              } 
              catch (IOException e) {
                   // An IOException from the copy or the XML rebuild is rethrown as an Error,
                   // which callers that only catch Exception will not catch.
                   throw new Error("Error copying database");
              }
    	}
    }
	
	/**
	 * Builds the demo database by running every SQL statement found in the asset baccodb.xml, in
	 * document order. It is used when the copied database file cannot be queried.
	 */
	private static void createDataBaseContentFromAsset(Context context) throws IOException {
		SQLiteBaccoHelper quiHelper = new SQLiteBaccoHelper(context, true);
    	SQLiteDatabase quiDb = quiHelper.getWritableDatabase();
    	
		XmlPullParserFactory xmlPullFactory;
		try {
			xmlPullFactory = XmlPullParserFactory.newInstance();
			
			XmlPullParser parser = xmlPullFactory.newPullParser();
	        InputStream is = context.getAssets().open("baccodb.xml");
	        InputStreamReader reader= new InputStreamReader(is);
	
	        parser.setInput(reader);
			
	        int eventType = parser.getEventType();
	        Boolean isParsingCommand = false;
	        int dbVersion = 0;
	        
			// Only text inside a Command element is executed. The Commands element is only read
			// for its DBVersion attribute. Text anywhere else is ignored.
			while(eventType != XmlPullParser.END_DOCUMENT)
	        {
	            String name = parser.getName();
	            switch (eventType)
	            {
	            case XmlPullParser.START_TAG:
	                if(name.equals("Command"))
	                	isParsingCommand = true;
	                else if(name.equals("Commands")) {
	                	// DBVersion must be present and numeric. A missing or non-numeric value
	                	// makes parseInt throw NumberFormatException, which is not caught here and
	                	// stops the build before the version is set.
	                	dbVersion = Integer.parseInt(parser.getAttributeValue(parser.getNamespace(), "DBVersion"));
	                }
	                break;
	                
	            case XmlPullParser.END_TAG:
	                if(name.equals("Command"))
	                	isParsingCommand = false;
	                break;
	            case XmlPullParser.TEXT:
	                if(isParsingCommand) {
	                	// Tabs, carriage returns and newlines are removed, not turned into spaces.
	                	// A command split across lines therefore needs its own spacing at the line
	                	// ends, or words run together. For example, "SELECT\n*" becomes "SELECT*".
	                	String commandContent = parser.getText()
                			.replaceAll("\t", "")
                			.replaceAll("\r", "")
                			.replaceAll("\n", "");
	                	
	                	// execSQL runs one statement per call, so each Command element must hold a
	                	// single statement. A failing statement throws SQLException, which is not
	                	// caught here, and the rest of the file is not run.
	                	quiDb.execSQL(commandContent);
	                }
	                break;
	            }
	            eventType = parser.next();
	        }
	        reader.close();
	        is.close();
	        
	        // The version is written only after all commands have run. It stays 0 if the document
	        // had no Commands element. If the document is malformed, XmlPullParserException is
	        // caught below and the version is never set. An IOException from opening the asset
	        // goes back to the caller.
	        quiDb.setVersion(dbVersion);
	
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			quiHelper.close();
		}
	}

	/**
     * Check if the database file already exists.
     * @return true if it exists, false if it doesn't
     */
    private static boolean checkDataBase(Context context) {
    	// Only the file's presence counts, not its contents or version. The same path, the one the
    	// helper opens, is used by copyDataBase and by the delete in createDataBase.
    	return context.getDatabasePath(SQLiteBaccoHelper.DB_NAME).exists();
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private static void copyDataBase(Context context) throws IOException {
    	//Open your local db as the input stream
    	InputStream myInput = context.getAssets().open("bacco.db");

    	// Path to the just created empty db
    	String outFileName = context.getDatabasePath(SQLiteBaccoHelper.DB_NAME).getPath();

    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);

    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// The copy goes in 1024-byte chunks until read returns -1 at end of stream. For example, a
    	// 2500-byte asset is written as 1024 + 1024 + 452 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}

    	//Close the streams
    	myOutput.flush();
    	// The output is flushed and closed before the input, so the copied file is complete on
    	// disk before anyone opens it.
    	myOutput.close();
    	myInput.close();
    }
    /************************************ Tabella Groups **************************************/
	/**
	 * Inserisce i gruppi passati in input nella tabella dei gruppi
	 * @param List<Group> listaGruppi: lista di gruppi da inserire nel DB
	 */	
	public void insertGroups(List<Group> listaGruppi) {
		
		//Controllo di non aver ricevuto una lista di gruppi nulla
		if (listaGruppi != null) {
			//Scorro tutti i gruppi appartenenti alla lista passata in input
			for (Group gruppo : listaGruppi) {
				// A return value of -1 is treated as a failed insert. It is logged with the group
				// code, and the loop goes on with the next group, so one bad row does not stop the
				// batch.
				long value = SQLiteGroupsDBAdapter.insertGroup(mDbAdapter.getSQLiteDatabase(), gruppo);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertGroups(%s) failed ", gruppo.getCode()));
			}
		}
	}
	/**
	 * Prende tutti i gruppi contenuti nella Tabella
	 * @return List<Group> listaGruppi: lista di gruppi presenti nella tabella
	 */
	public List<Group> queryAllGroups() {
		return SQLiteGroupsDBAdapter.fetchAllGroups(mDbAdapter.getSQLiteDatabase());
	}
	/**
	 * Prende il gruppo corrispondente alla chiave primaria doseguito dal parametro in input
	 * @return Group gruppo: gruppo eseguito dalla query
	 */
	public Group querySingleGroup(int primaryKey) {
		return SQLiteGroupsDBAdapter.fetchSingleGroup(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}
	/**
	 * Svuota la Tabella
	 */
	public void clearGroups() {
		SQLiteGroupsDBAdapter.clearGroups(mDbAdapter.getSQLiteDatabase());
	}
	/************************************ Tabella Products **************************************/
	
	/**
	 * Inserisce i prodotti passati in input nella tabella dei prodotti
	 * @param List<Product> listaProdotti: lista di prodotti da inserire nel DB
	 */	
	public void insertProducts(List<Product> listaProdotti) {
		
		//Controllo di non aver ricevuto una lista di prodotti nulla
		if (listaProdotti != null) {
			
			//Scorro tutti i prodotti appartenenti alla lista passata in input
			for (Product prodotto : listaProdotti) {
				// Every result is logged, including failures, and the loop never stops early.
				long value = SQLiteProductsDBAdapter.insertProduct(mDbAdapter.getSQLiteDatabase(), prodotto);
				Log.d("BaccoDroid", String.format("insertProduct returns %d", value));
			}
		}
	}
	/**
	 * Prende il prodotto che corrisponde alla chiave primaria e alla descrizione passati in input
	 * @return Product prodotto: prodotto risultato dalla query
	 */
	public Product querySingleProduct(int primaryKey, Boolean isMenuH, String descrizione) {
		return SQLiteProductsDBAdapter.fetchSingleProduct(mDbAdapter.getSQLiteDatabase(), primaryKey, isMenuH, descrizione);
	}
	/**
	 * 
	 * Prende i prodotti corrispondenti al gruppo passato in input
	 * @param gruppoProdotto: gruppo articoli di cui restituire i prodotti associati
	 * @return List<Product> listaProdotti: lista di prodotti corrispondenti al gruppo in input ed eseguiti dalla query
	 */
	public List<Product> queryAllProductsByGroupCode(int gruppoProdotto, SQLiteProductsDBAdapter.ProductsOrderByEnum orderByEnum) {
		return SQLiteProductsDBAdapter.fetchAllProductsByGroupCode(mDbAdapter.getSQLiteDatabase(), gruppoProdotto, orderByEnum);
	}
	/**
	 * Prende i prodotti corrispondenti alla pagina passata in input
	 * @param primaryKey: pagina cui associare i prodotti restituiti dalla query
	 * @return List<Product> listaProdotti: lista di prodotti corrispondenti alla pagina in input ed eseguiti dalla query
	 */
	public List<Product> queryAllProductsByPaginaCode(int primaryKey, SQLiteProductsDBAdapter.ProductsOrderByEnum orderByEnum) {
		return SQLiteProductsDBAdapter.fetchAllProductsByPaginaCode(mDbAdapter.getSQLiteDatabase(), primaryKey, orderByEnum);
	}
	/**
	 * Aggiorna la giacenza; le voci di tipo "V" vengono spostate nella lista delle varianti
	 */
	public void aggiornaGiacenze(List<GetProductListGiacenzeRequest> GiacenzeProdotti, boolean ricezioneTotale) {
		List<GetVariantListGiacenzeRequest> GiacenzeVarianti = new ArrayList<GetVariantListGiacenzeRequest>();
		
		// Walks the list backwards so that removing entry i does not shift the entries still to be
		// visited. Going forwards would skip the item right after each removed "V" entry.
		for (int i = GiacenzeProdotti.size()-1;i>=0; i--) {
			if (GiacenzeProdotti.get(i).getTipo().equals("V")) {
				GetVariantListGiacenzeRequest var = new GetVariantListGiacenzeRequest();
				var.setCode(GiacenzeProdotti.get(i).getCode());
				var.setDescVariante(GiacenzeProdotti.get(i).getDescArticolo());
				var.setGiacenza(GiacenzeProdotti.get(i).getGiacenza());
				var.setGruppoGiacenza(GiacenzeProdotti.get(i).getGruppoGiacenza());
				GiacenzeVarianti.add(var);
				GiacenzeProdotti.remove(i);
			}
		}
		
		// Products are written first and variants second, each with the same ricezioneTotale flag.
		// Both calls run even when one of the lists is empty.
		SQLiteProductsDBAdapter.aggiornaGiacenze(mDbAdapter.getSQLiteDatabase(), GiacenzeProdotti, ricezioneTotale);
		SQLiteVariationsDBAdapter.aggiornaGiacenze(mDbAdapter.getSQLiteDatabase(), GiacenzeVarianti, ricezioneTotale);
	}
	
	public int getGiacenzaProdotto(int chiave) {
		return SQLiteProductsDBAdapter.getGiacenzaProdotto(mDbAdapter.getSQLiteDatabase(), chiave);
	}
	
	public int getGruppoGiacenzaProdotto(int chiave) {
		return SQLiteProductsDBAdapter.getGruppoGiacenzaProdotto(mDbAdapter.getSQLiteDatabase(), chiave);
	}
	
	public int getGiacenzaVariante(int chiave) {
		return SQLiteVariationsDBAdapter.getGiacenzaVariante(mDbAdapter.getSQLiteDatabase(), chiave);
	}
	
	public int getGruppoGiacenzaVariante(int chiave) {
		return SQLiteVariationsDBAdapter.getGruppoGiacenzaVariante(mDbAdapter.getSQLiteDatabase(), chiave);
	}
	
	public boolean modificaGiacenzaProdotto(int chiave, boolean gruppo, int valoreGiacenza) {
		return SQLiteProductsDBAdapter.modificaGiacenzaProdotto(mDbAdapter.getSQLiteDatabase(), chiave, gruppo, valoreGiacenza);
	}
	
	public boolean modificaGiacenzaVariante(int chiave, boolean gruppo, int valoreGiacenza) {
		return SQLiteVariationsDBAdapter.modificaGiacenzaVariante(mDbAdapter.getSQLiteDatabase(), chiave, gruppo, valoreGiacenza);
	}
	
	/**
	 * Prende i prodotti corrispondenti al codArticolo (SubArticoli) passato in input
	 * @return List<MenuSubArticoli> listaSubArticoli: lista di sottoprodotti corrispondenti al
	 * codArticolo in input ed eseguiti dalla query
	 */
	public List<MenuSubArticoli> queryAllProductsMenuGByArticoloCode(int codArticolo) {
		return SQLiteProductsDBAdapter.fetchAllProductsMenuByArticoloCode(mDbAdapter.getSQLiteDatabase(), codArticolo);
	}
	/**
	 * Verifica la presenza di gruppi a scelta
	 */
	public boolean queryGetPresenzaGruppiAScelta(int chiavePrimaria) {
		return SQLiteSubArticoliDBAdapter.fetchGetPresenzaGruppiScelta(mDbAdapter.getSQLiteDatabase(), chiavePrimaria);
	}
	public boolean queryGetPresenzaArticoloNelMenu(int codiceArticolo, int codiceMenu) {
		return SQLiteSubArticoliDBAdapter.fetchGetPresenzaArticoloNelMenu(mDbAdapter.getSQLiteDatabase(), codiceArticolo, codiceMenu);
	}
	/**
	 * Verifica se l'articolo è un menù fisso
	 */
	public boolean queryGeArticoloMenuFisso(int codiceArticolo, int codiceMenu) {
		return SQLiteSubArticoliDBAdapter.fetchGetArticololMenuFisso(mDbAdapter.getSQLiteDatabase(), codiceArticolo, codiceMenu);
	}
	/**
	 * Svuota la Tabella
	 */
	public void clearProducts(int tipoProdotto) {
		// Clears only the products of the given tipoProdotto, leaving the other types in place.
		SQLiteProductsDBAdapter.clearProducts(mDbAdapter.getSQLiteDatabase(), tipoProdotto);
	}
	/************************************ Tabella Variations **************************************/
	
	/**
	 * Inserisce le variazioni passate in input nella tabella delle variazioni
	 * @param List<Variation> listaVariazioni: lista di variazioni da inserire nel DB
	 */	
	public void insertVariations(List<Variation> listaVariazioni) {
		
		//Controllo di non aver ricevuto una lista di variazioni nulla
		if (listaVariazioni != null) {
			//Scorro tutte le variazioni appartenenti alla lista passata in input
			for (Variation variazione : listaVariazioni) {
				// Results are only logged. A failed insert does not stop the remaining variations.
				long value = SQLiteVariationsDBAdapter.insertVariation(mDbAdapter.getSQLiteDatabase(), variazione);
				Log.d("BaccoDroid", String.format("insertVariations returns %d", value));
			}
		}
	}
	/**
	 * Inserisce le variazioni passate in input nella tabella delle variazioni di prodotti
	 * @param List<ProductVariation> listaVariazioni: lista di variazioni da inserire nel DB
	 */	
	public void insertProductVariations(List<ProductVariation> listaVariazioni) {
		
		//Controllo di non aver ricevuto una lista di variazioni nulla
		if (listaVariazioni != null) {
			//Scorro tutte le variazioni appartenenti alla lista passata in input
			for (ProductVariation variazione : listaVariazioni) {
				long value = SQLiteVariationsDBAdapter.insertProductVariation(mDbAdapter.getSQLiteDatabase(), variazione);
				Log.d("BaccoDroid", String.format("insertProductVariations returns %d", value));
			}
		}
	}
	/**
	 * Inserisce le variazioni passate in input nella tabella delle variazioni di gruppi
	 * @param List<GroupVariation> listaVariazioni: lista di variazioni da inserire nel DB
	 */	
	public void insertGroupVariations(List<GroupVariation> listaVariazioni) {

		//Controllo di non aver ricevuto una lista di variazioni nulla
		if (listaVariazioni != null) {
			//Scorro tutte le variazioni appartenenti alla lista passata in input
			for (GroupVariation variazione : listaVariazioni) {
				long value = SQLiteVariationsDBAdapter.insertGroupVariation(mDbAdapter.getSQLiteDatabase(), variazione);
				Log.d("BaccoDroid", String.format("insertGroupVariations returns %d", value));
			}
		}
	}
	/**
	 * Inserisce i macrogruppi passati in input nella tabella dei macrogruppi
	 * 
	 */
	public void insertMacroGroup(List<MacroGroup> MacroGroupList)
	{
		if(MacroGroupList != null)
		{
			for(MacroGroup macroGroup : MacroGroupList)
			{
				long value = SQLiteMacroGroupDBAdapter.insertMacroGroup(mDbAdapter.getSQLiteDatabase(), macroGroup);
				
				Log.d("BaccoDroid", String.format("insertMacroGroup returns %d", value));
			}
		}
	}
	public void insertCauScontiMagg(List<CauScontiMagg> CauScontiMagList)
	{
		if(CauScontiMagList != null)
		{
			for(CauScontiMagg cauScontoMag : CauScontiMagList)
			{
				long value = SQLiteCauScontiMaggiorazioniDBAdapter.insertCauScontiMaggiorazioni(mDbAdapter.getSQLiteDatabase(), cauScontoMag);
				
				Log.d("BaccoDroid", String.format("insertCauScontiMagg returns %d", value));
			}
		}
	}
	
	
	public void insertPercScontiServizi(List<PercScontiServizi> PercScontiServiziList)
	{
		if(PercScontiServiziList != null)
		{
			for(PercScontiServizi percScontiServizi: PercScontiServiziList)
			{
				long value = SQLitePercScontiServiziDBAdapter.insertPercScontiServizi(mDbAdapter.getSQLiteDatabase(), percScontiServizi);
				
				Log.d("BaccoDroid", String.format("insertPercScontiServizi returns %d", value));
			}
		}
	}
	/**
	 * Ritorna un macrogruppo
	 */
	public MacroGroup querySingleMacroGroup(int MacroGroup) {
		return SQLiteMacroGroupDBAdapter.fetchSingleMacroGroup(mDbAdapter.getSQLiteDatabase(), MacroGroup);
	}
	/**
	 * inserisce nella tabella dedicata i dettagli dei macrogruppi
	 */
	public void insertMacroGroupDetail(List<MacroGroupDetail> macroGroupDetailList)
	{
		if(macroGroupDetailList != null)
		{
			for(MacroGroupDetail macroGroupDetail : macroGroupDetailList)
			{
				long value = SQLiteMacroGroupDetailDBAdapter.insertMacroGroupDetail(mDbAdapter.getSQLiteDatabase(), macroGroupDetail);
				
				Log.d("BaccoDroid", String.format("insertMacroGroupDetail returns %d", value));
			}
		}
	}
	/**
	 * Prende nella tabella corretta un dettaglio di un macrogruppo
	 */
	public MacroGroupDetail querySingleMacroGroupDetail(int macrogruppoDetail) {
		return SQLiteMacroGroupDetailDBAdapter.fetchSingleMacroGroupDetail(mDbAdapter.getSQLiteDatabase(), macrogruppoDetail);
	}
	
	/**
	 * Prende le variazioni corrispondenti al gruppo passato in input
	 * @return List<Variation> listaVariazioni: lista di variazioni corrispondenti all'id gruppo in input ed eseguiti dalla query
	 */
	public List<Variation> queryAllVariationsByGroupCode(int idGruppo, SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByEnum, Context context) {
		return SQLiteVariationsDBAdapter.fetchAllVariationsByGroupCode(mDbAdapter.getSQLiteDatabase(), idGruppo, orderByEnum, context);
	}
	/**
	 * Prende tutte le variazioni contenute nella Tabella
	 * @return List<Variation> listaVariazioni: lista di variazioni presenti nella tabella
	 */
	public List<Variation> queryAllVariations(SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByEnum, Context context) {
		return SQLiteVariationsDBAdapter.fetchAllVariations(mDbAdapter.getSQLiteDatabase(), orderByEnum, context);
	}
	/**
	 * Prende la variazione corrispondente alla chiave primaria e agli altri parametri in input
	 * @return Variation variazione: variazione eseguita dalla query
	 */
	public Variation querySingleVariation(int primaryKey, boolean flagOpzioniADueCan, String descrizione) {
		return SQLiteVariationsDBAdapter.fetchSingleVariation(mDbAdapter.getSQLiteDatabase(), primaryKey, flagOpzioniADueCan, descrizione);
	}
	
	/**
	 * Selects the variations whose description begins with "+", for the given group and
	 * department.
	 */
	public List<Variation> queryAllVariationsPlus(int idGruppo, int reparto, SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByEnum) {
		return SQLiteVariationsDBAdapter.fetchAllVariationsByStartingDescription(mDbAdapter.getSQLiteDatabase(), "+", idGruppo, reparto, orderByEnum);
	}
	
	/**
	 * Same query as queryAllVariationsPlus, but for descriptions that begin with "-".
	 */
	public List<Variation> queryAllVariationsMinus(int idGruppo, int reparto, SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByEnum) {
		return SQLiteVariationsDBAdapter.fetchAllVariationsByStartingDescription(mDbAdapter.getSQLiteDatabase(), "-", idGruppo, reparto, orderByEnum);
	}
	public List<Variation> queryAllVariationsNote(int idGruppo, int reparto, SQLiteVariationsDBAdapter.VariationsOrderByEnum orderByEnum) {
		return SQLiteVariationsDBAdapter.fetchAllVariationsNote(mDbAdapter.getSQLiteDatabase(), idGruppo, reparto, orderByEnum);
	}
	/**
	 * Svuota le Tabelle
	 */
	public void clearVariations() {
		SQLiteVariationsDBAdapter.clearVariations(mDbAdapter.getSQLiteDatabase());
	}
	public void clearProductVariations() {
		SQLiteVariationsDBAdapter.clearProductVariations(mDbAdapter.getSQLiteDatabase());
	}
	public void clearGroupVariations() {
		SQLiteVariationsDBAdapter.clearGroupVariations(mDbAdapter.getSQLiteDatabase());
	}
	public void clearMacroGroup() {
		SQLiteMacroGroupDBAdapter.clearMacroGroup(mDbAdapter.getSQLiteDatabase());
	}
	
	public void clearMacroGroupDetail() {
		SQLiteMacroGroupDetailDBAdapter.clearMacroGroupDetail(mDbAdapter.getSQLiteDatabase());
	}
	
	public boolean getPresenzaVariantiPreferenziali() {
		return SQLiteProductsDBAdapter.getPresenzaVariantiPreferenziali(mDbAdapter.getSQLiteDatabase());
	}
	
	public void clearCauScontiMagg() {
		SQLiteCauScontiMaggiorazioniDBAdapter.clearCauScontiMaggiorazioni(mDbAdapter.getSQLiteDatabase());
	}
	
	public void clearPercScontiServizi() {
		SQLitePercScontiServiziDBAdapter.clearPercScontiServizi(mDbAdapter.getSQLiteDatabase());
	}
	public void clearTipoServizi() {
		SQLiteTipoServiziDBAdapter.clearTipoServizi(mDbAdapter.getSQLiteDatabase());
	}
	public void insertTipoServizi(List<TipiServizi> listaTipoServizi) {
		if (listaTipoServizi != null) {
			for (TipiServizi tipo : listaTipoServizi) {
				long value = SQLiteTipoServiziDBAdapter.insertTipoServizi(mDbAdapter.getSQLiteDatabase(), tipo);
				Log.d("BaccoDroid", String.format("insertTipoServizi returns %d", value));
			}
		}
	}
	public TipiServizi queryGetTipoServizi(int primaryKey) {
		return SQLiteTipoServiziDBAdapter.fetchSingleTipoServizi(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}
	public void clearMessaggiAlTavolo() {
		SQLiteMessaggiAlTavoloDBAdapter.clearMessaggiAlTavolo(mDbAdapter.getSQLiteDatabase());
	}
	public void insertMessaggiAlTavolo(List<MessaggiAlTavolo> listaMessaggi) {
		if (listaMessaggi != null) {
			for (MessaggiAlTavolo tipo : listaMessaggi) {
				long value = SQLiteMessaggiAlTavoloDBAdapter.insertMessaggiAlTavolo(mDbAdapter.getSQLiteDatabase(), tipo);
				Log.d("BaccoDroid", String.format("insertMessaggiAlTavolo returns %d", value));
			}
		}
	}
	public List<MessaggiAlTavolo> queryAllMessaggiAlTavolo() {
		return SQLiteMessaggiAlTavoloDBAdapter.fetchAllMessaggiAlTavolo(mDbAdapter.getSQLiteDatabase());
	}
	public void clearPosConfigs() {
		SQLitePosConfigsDBAdapter.clearPosConfigs(mDbAdapter.getSQLiteDatabase());
	}
	/**
	 * A null configuration is ignored, so nothing is inserted. The return value is only logged.
	 */
	public void insertPosConfig(String posConfig) {
		if (posConfig != null) {
			long value = SQLitePosConfigsDBAdapter.insertPosConfig(mDbAdapter.getSQLiteDatabase(), posConfig);
			Log.d("BaccoDroid", String.format("insertPosConfigs returns %d", value));
		}
	}
	public String queryPosConfig() {
		return SQLitePosConfigsDBAdapter.fetchSinglePosConfig(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella DefChargeLists **************************************/

	/**
	 * Inserisce le default charge list passate in input nella tabella dedicata
	 * @param List<DefChargeList> defChargeLists: lista di default charge list da inserire nel DB
	 */
	public void insertDefChargeLists(List<DefChargeList> defChargeLists) {
		
		//Controllo di non aver ricevuto una lista di default charge list nulla
		if (defChargeLists != null) {
			
			//Scorro tutte le default charge list appartenenti alla lista passata in input
			for (DefChargeList defChargeList : defChargeLists) {
				// A result of -1 is logged with the list code. The remaining default charge lists
				// are still inserted.
				long value = SQLiteDefChargeListsDBAdapter.insertDefChargeList(mDbAdapter.getSQLiteDatabase(), defChargeList);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertDefChargeLists(%s) failed ", defChargeList.getCode()));
			}
		}
	}
	
	/**
	 * Prende tutte le default charge list contenute nella Tabella
	 * @return List<DefChargeList> defChargeLists: lista di default charge lists presenti nella tabella
	 */
	public List<DefChargeList> queryAllDefChargeLists() {
		return SQLiteDefChargeListsDBAdapter.fetchAllDefChargeLists(mDbAdapter.getSQLiteDatabase());
	}
	
	/**
	 * Prende la default charge list corrispondente alla chiave primaria
	 * @param primaryKey: chiave primaria della default charge list da restituire
	 * @return DefChargeList defChargeList: defchargelist associata alla chiave primaria in input
	 */
	public DefChargeList querySingleDefChargeList(short primaryKey) {
		return SQLiteDefChargeListsDBAdapter.fetchSingleDefChargeListByCode(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}
	
	/**
	 * Svuota la Tabella delle default charge list
	 */
	public void clearDefChargeLists() {
		SQLiteDefChargeListsDBAdapter.clearDefChargeLists(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella ChargeLists **************************************/

	/**
	 * Inserisce le charge list passate in input nella tabella dedicata
	 * @param List<ChargeList> chargeLists: lista di charge list da inserire nel DB
	 */
	public void insertChargeLists(List<ChargeList> chargeLists) {
		
		//Controllo di non aver ricevuto una lista di charge list nulla
		if (chargeLists != null) {
			
			//Scorro tutte le charge list appartenenti alla lista passata in input
			for (ChargeList chargeList : chargeLists) {
				// Failures are logged with both the charge list code and the product code, because
				// a row is identified by the pair.
				long value = SQLiteChargeListsDBAdapter.insertChargeList(mDbAdapter.getSQLiteDatabase(), chargeList);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertChargeLists(%s,%s) failed ", chargeList.getChargeListCode(), chargeList.getProductCode()));
			}
		}
	}

	/**
	 * Prende tutte le charge list contenute nella tabella
	 * @return List<ChargeList> chargeLists: lista di charge lists presenti nella tabella
	 */
	public List<ChargeList> queryAllChargeLists() {
		return SQLiteChargeListsDBAdapter.fetchAllChargeLists(mDbAdapter.getSQLiteDatabase());
	}
	
	/**
	 * Prende tutte le charge list contenute nella Tabella corrispondenti ad uno specifico chargeListCode
	 * @param 	chargeListCode: chargeListCode di cui i record hanno bisogno
	 * @return 	List<ChargeList> chargeLists: lista di charge lists presenti nella tabella per un chargeListCode specifico
	 */
	public List<ChargeList> queryAllChargeListsByChargeListCode(short chargeListCode) {
		return SQLiteChargeListsDBAdapter.fetchAllChargeListsByChargeListCode(mDbAdapter.getSQLiteDatabase(), chargeListCode);
	}
		
	/**
	 * Prende il prezzo dell'articolo dalla charge list passata in input
	 * @param chargeListCode:	codice della charge list
	 * @param productCode:		codice del prodotto di cui restituire il prezzo
	 * @return double prezzo: prezzo corrispondente all'articolo
	 */
	public double queryPriceFromChargeListByProductCode(short chargeListCode, int productCode, double prezzoIniziale, double prezzoFinale) {
		// Both prices are passed through unchanged to the charge list adapter, together with the
		// list and product codes.
		return SQLiteChargeListsDBAdapter.fetchPriceFromChargeListByProductCode(mDbAdapter.getSQLiteDatabase(), chargeListCode, productCode, prezzoIniziale, prezzoFinale);
	}	
	
	/**
	 * Svuota la Tabella delle charge list
	 */
	public void clearChargeLists() {
		SQLiteChargeListsDBAdapter.clearChargeLists(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella DefScheduledChargeLists **************************************/
	
	/**
	 * Inserisce le default scheduled charge list passate in input nella tabella dedicata
	 * @param List<DefScheduledChargeList> defScheduledChargeLists: lista di default scheduled charge list da inserire nel DB
	 */
	public void insertDefScheduledChargeLists(List<DefScheduledChargeList> defScheduledChargeLists) {
		
		//Controllo di non aver ricevuto una lista di default scheduled charge list nulla
		if (defScheduledChargeLists != null) {
			
			//Scorro tutte le default scheduled charge list appartenenti alla lista passata in input
			for (DefScheduledChargeList defScheduledChargeList : defScheduledChargeLists) {
				long value = SQLiteDefScheduledChargeListsDBAdapter.insertDefScheduledChargeList(mDbAdapter.getSQLiteDatabase(), defScheduledChargeList);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertDefScheduledChargeLists(%s) failed ", defScheduledChargeList.getCode()));
			}
		}
	}
	
	/**
	 * Prende tutte le default sceduled charge list contenute nella tabella
	 * @return List<DefScheduledChargeList> chargeLists: lista di default scheduled charge lists presenti nella tabella
	 */
	public List<DefScheduledChargeList> queryAllDefScheduledChargeLists() {
		return SQLiteDefScheduledChargeListsDBAdapter.fetchAllDefScheduledChargeLists(mDbAdapter.getSQLiteDatabase());
	}
	
	/**
	 * Prende la default scheduled charge list con chiave primaria uguale a quella specificata nel paramentro in input
	 * @param primaryKey: chiave primaria della default scheduled charge list da restituire
	 * @return DefScheduledChargeList: default scheduled charge list associata a quella chiave primaria
	 */
	public DefScheduledChargeList querySingleDefScheduledChargeList(short primaryKey) {
		return SQLiteDefScheduledChargeListsDBAdapter.fetchSingleDefScheduledChargeListByCode(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}

	/**
	 * Svuota la tabella delle default scheduled charge list
	 */
	public void clearDefScheduledChargeLists() {
		SQLiteDefScheduledChargeListsDBAdapter.clearDefScheduledChargeList(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella ScheduledChargeLists **************************************/

	/**
	 * Inserisce le scheduled  charge list passate in input nella tabella dedicata
	 * @param List<ScheduledChargeList> scheduledChargeLists: lista di scheduled  charge list da inserire nel DB
	 */
	public void insertScheduledChargeLists(List<ScheduledChargeList> scheduledChargeLists) {

		//Controllo di non aver ricevuto una lista di scheduled charge list nulla
		if (scheduledChargeLists != null) {

			//Scorro tutte le scheduled charge list appartenenti alla lista passata in input
			for (ScheduledChargeList defScheduledChargeList : scheduledChargeLists) {
				// Failures are logged with the row ID. The loop continues with the next scheduled
				// charge list.
				long value = SQLiteScheduledChargeListsDBAdapter.insertScheduledChargeList(mDbAdapter.getSQLiteDatabase(), defScheduledChargeList);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertScheduledChargeLists(%s) failed ", defScheduledChargeList.getID()));
			}
		}
	}

	/**
	 * Prende la scheduledChargeList corrispondenti al parametro passato in input
	 * @param 		scheduledChargeCode:	scheduledChargeCode di cui restituire lo scheduledCharge
	 * @param 		calendar:				oggetto Calendar su cui ricavare scheduledCharge corretto
	 * @return 		ScheduledChargeList		scheduledChargeList associata al calendar fornito in input
	 */
	public ScheduledChargeList querySingleScheduledChargeListByScheduledChargeListCodeAndDate(short scheduledChargeCode, Calendar calendar) {
		
		// The day of week is normalised to the 1 to 7 range that the scheduled charge table is
		// searched by. Hour and minute come from the same Calendar, so a call at 14:35 searches
		// with hourOfDay 14 and minute 35, in that Calendar's time zone.
		int dayOfWeek = CalendarUtils.getDayOfWeekFrom1to7(calendar.get(Calendar.DAY_OF_WEEK));
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// Returns the single scheduled charge list whose day and time interval contains the given
		// moment, for the given code.
		return SQLiteScheduledChargeListsDBAdapter.fetchSingleScheduledChargeListByScheduledChargeCodeAndDayTimeInterval(mDbAdapter.getSQLiteDatabase(), scheduledChargeCode, dayOfWeek, hourOfDay, minute);
	}
	
	/**
	 * Svuota la tabella delle scheduled charge list 
	 */
	public void clearScheduledChargeLists() {
		SQLiteScheduledChargeListsDBAdapter.clearScheduledChargeLists(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella SubArticoli **************************************/
	
	/*
	 * Svuota la tabella dei sottoarticoli
	 */
	public void clearSubArticoliLists() {
		SQLiteSubArticoliDBAdapter.clearSubArticoliLists(mDbAdapter.getSQLiteDatabase());
	}

	/**
	 * Inserisce i subarticoli passati in input nella tabella dei subarticoli
	 * @param List<SubArticoli> menuSubArticoli: lista di subarticoli da inserire nel DB
	 */
	public void insertSubArticoliLists(List<SubArticoli> menuSubArticoli) {
		
		//Controllo di non aver ricevuto una lista di subarticoli nulla
		if (menuSubArticoli != null) {

			//Scorro tutti i subarticoli appartenenti alla lista passata in input
			for (SubArticoli subArticoli : menuSubArticoli) {
				// A result of -1 is logged with the article code. The loop continues with the next
				// entry.
				long value = SQLiteSubArticoliDBAdapter.insertSubArticoli(mDbAdapter.getSQLiteDatabase(), subArticoli);
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertSubArticoliLists(%s) failed ", subArticoli.getCodArt()));
			}
		}
	}
	
	/*
	 * Svuota la tabella de gruppi scelta per i sottoprodotti
	 */
	public void clearGruppiSceltaSubArticoliLists() {
		SQLiteGruppiSceltaSubArticoliDBAdapter.clearGruppiSceltaSubArticoliLists(mDbAdapter.getSQLiteDatabase());
	}

	/**
	 * Inserisce i gruppi a scelta passati in input nella tabella
	 * @param List<GruppiSceltaSubArticoli> gruppiSubArticoli: lista di gruppi a scelta da inserire nel DB
	 */
	public void insertGruppiSceltaSubArticoliLists(List<GruppiSceltaSubArticoli> gruppiSubArticoli) {
		//Controllo di non aver ricevuto una lista di gruppi nulla
		if (gruppiSubArticoli != null) {

			//Scorro tutti i gruppi appartenenti alla lista passata in input
			for (GruppiSceltaSubArticoli subArticoli : gruppiSubArticoli) {
				// A result of -1 is logged with the group code. The loop continues with the next
				// entry.
				long value = SQLiteGruppiSceltaSubArticoliDBAdapter.insertGruppiSceltaSubArticoli(mDbAdapter.getSQLiteDatabase(), subArticoli);
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertGruppiSceltaSubArticoli(%s) failed ", subArticoli.getCodice()));
			}
		}
	}
	
	public double getPriceSubArticolo(int chiave, int priceBaseAsFor, int quantity){
		return SQLiteGruppiSceltaSubArticoliDBAdapter.getPriceSubArticolo(mDbAdapter.getSQLiteDatabase(), chiave,priceBaseAsFor,quantity);
	}
	
	public boolean getSubArticoloPrezzoMedioComp(int chiave){
		return SQLiteGruppiSceltaSubArticoliDBAdapter.getSubArticoloPrezzoMedioComp(mDbAdapter.getSQLiteDatabase(), chiave);
	}
	
	/************************************ Tabella Waiters **************************************/

	/**
	 * Inserisce i waiters passati in input nella tabella dei waiters
	 * @param List<Waiter> listaWaiters: lista di waiters da inserire nel DB
	 */	
	public void insertWaiters(List<Waiter> listaWaiters) {
		
		//Controllo di non aver ricevuto una lista di waiters nulla
		if (listaWaiters != null) {
			
			//Scorro tutti i waiters appartenenti alla lista passata in input
			for (Waiter waiter : listaWaiters) {
				long value = SQLiteWaitersDBAdapter.insertWaiter(mDbAdapter.getSQLiteDatabase(), waiter);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertWaiters(%s) failed ", waiter.getCode()));
			}
		}
	}
	
	/**
	 * Prende tutti gli esecutori contenuti nella Tabella
	 * @return List<Waiter> listaWaiters: lista di waiters presenti nella tabella
	 */
	public List<Waiter> queryAllWaiters(boolean soloEsecutori, Context context) {
		// soloEsecutori is passed through to the waiter query unchanged.
		return SQLiteWaitersDBAdapter.fetchAllWaiters(mDbAdapter.getSQLiteDatabase(), soloEsecutori, context);
	}
	
	/**
	 * Prende il waiter corrispondente alla chiave primaria doseguito dal parametro in input
	 * @return Waiter waiter: waiter eseguito dalla query
	 */
	public Waiter querySingleWaiters(int primaryKey) {
		return SQLiteWaitersDBAdapter.fetchSingleWaiter(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}
	
	/**
	 * Svuota la Tabella
	 */
	public void clearWaiters() {
		SQLiteWaitersDBAdapter.clearWaiters(mDbAdapter.getSQLiteDatabase());
	}
	
	
	
	/************************************ Tabella Fiscal Documents **************************************/
	
	/**
	 * Inserisce le descrizioni documento fiscale nella tabella
	 */	
	public void insertFiscalDocuments(List<FiscalDocument> documenti) {
		
		//Controllo di non aver ricevuto una lista di documenti fiscali nulla
		if (documenti != null) {
			
			//Scorro tutti i documenti appartenenti alla lista passata in input
			for (FiscalDocument documento : documenti) {
				// The insert result is ignored, so a failed fiscal document row leaves no trace
				// here.
				SQLiteFiscalDocumentDBAdapter.insertFiscalDocument(mDbAdapter.getSQLiteDatabase(), documento);
				}
		}
	}
	
	/**
	 * Prende tutti i documenti contenuti nella Tabella
	 * @return List<FiscalDocument> listaDocumenti: lista di documenti presenti nella tabella
	 */
	public List<FiscalDocument> queryAllFiscalDocuments() {
		return SQLiteFiscalDocumentDBAdapter.fetchAllFiscalDocuments(mDbAdapter.getSQLiteDatabase());
	}
	
	/**
	 * Prende il documento fiscale corrispondente al tipo passato in input
	 * @return FiscalDocument documento: documento eseguito dalla query
	 */
	public FiscalDocument querySingleFiscalDocument(String tipoDocumento) {
		return SQLiteFiscalDocumentDBAdapter.fetchSingleFiscalDocumentByType(mDbAdapter.getSQLiteDatabase(), tipoDocumento);
	}
	
	/**
	 * Svuota la Tabella
	 */
	public void clearFiscalDocuments() {
		SQLiteFiscalDocumentDBAdapter.clearFiscalDocuments(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella ConfigPrinter **************************************/
	public void clearConfigPrinter() {
		SQLiteConfigPrinterDBAdapter.clearConfigPrinters(mDbAdapter.getSQLiteDatabase());
	}
	
	public void insertConfigPrinters(List<ConfigPrinter> configPrinters) {
		
		//Controllo di non aver ricevuto una lista di configurazioni stampante nulla
		if (configPrinters != null) {
			
			//Scorro tutte le configurazioni appartenenti alla lista passata in input
			for (ConfigPrinter configPrinter : configPrinters) {
				// The insert result is ignored. A failed printer configuration row is not
				// reported.
				SQLiteConfigPrinterDBAdapter.insertConfigPrinter(mDbAdapter.getSQLiteDatabase(), configPrinter);
				}
		}
	}
	
	public List<ConfigPrinter> queryAllConfigPrinter() {
		return SQLiteConfigPrinterDBAdapter.fetchAllConfigPrinters(mDbAdapter.getSQLiteDatabase());
	}
	
	public ConfigPrinter getConfigPrinter(int conf) {
		return SQLiteConfigPrinterDBAdapter.fetchSingleConfigPrinterByConf(mDbAdapter.getSQLiteDatabase(), conf);
	}
	/************************************ Tabella PrinterList **************************************/
	public void clearPrinterList() {
		SQLitePrinterListDBAdapter.clearPrinterList(mDbAdapter.getSQLiteDatabase());
	}
	
	public PrinterList getPrinter(int id) {
		return SQLitePrinterListDBAdapter.fetchSinglePrinterListByID(mDbAdapter.getSQLiteDatabase(), id);
	}
	
	public void insertPrinterList(List<PrinterList> printerList) {
		
		//Controllo di non aver ricevuto una lista di stampanti nulla
		if (printerList != null) {
			
			//Scorro tutte le stampanti appartenenti alla lista passata in input
			for (PrinterList printer : printerList) {
				// The insert result is ignored. A failed printer row is not reported.
				SQLitePrinterListDBAdapter.insertPrinterList(mDbAdapter.getSQLiteDatabase(), printer);
				}
		}
	}
	
	
	/************************************ Tabella PocketBar **************************************/
	public List<PocketBarList> queryAllPocketBar(boolean soloCorrezioni) {
		// soloCorrezioni is passed through to restrict the rows returned.
		return SQLitePocketBarDBAdapter.fetchAllPocketBarLists(mDbAdapter.getSQLiteDatabase(), soloCorrezioni);
	}
	
	public void clearPocketBar() {
		SQLitePocketBarDBAdapter.clearPocketBarLists(mDbAdapter.getSQLiteDatabase());
	}
	
	public void clearPocketBarDetail() {
		SQLitePocketBarDBAdapter.clearPocketBarListsDetail(mDbAdapter.getSQLiteDatabase());
	}
	
	public void insertPocketBarLists(List<PocketBarList> pocketBarList) {
		
		//Controllo di non aver ricevuto una lista di pocket bar nulla
		if (pocketBarList != null) {
			
			//Scorro tutti gli elementi appartenenti alla lista passata in input
			for (PocketBarList pocket : pocketBarList) {
				// A result of -1 is logged with the pocket bar ID. The loop continues with the
				// next entry.
				long value = SQLitePocketBarDBAdapter.insertPocketBar(mDbAdapter.getSQLiteDatabase(), pocket);
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertPocketBar(%s) failed ", pocket.getID()));
				}
		}
	}


	public void insertPocketBarListsDetail(List<PocketBarListDetail> pocketBarListDetail) {
		
		//Controllo di non aver ricevuto una lista di dettagli pocket bar nulla
		if (pocketBarListDetail != null) {
			
			//Scorro tutti i dettagli appartenenti alla lista passata in input
			for (PocketBarListDetail pocketDetail : pocketBarListDetail) {
				// Detail rows are inserted independently of their header rows. A -1 result is
				// logged with the detail ID.
				long value = SQLitePocketBarDBAdapter.insertPocketBarDetail(mDbAdapter.getSQLiteDatabase(), pocketDetail);
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertPocketBarDetail(%s) failed ", pocketDetail.getID()));
				}
		}
	}
	
	public List<Group> getGroupByPocketBar(int codGruppo) {
		return SQLitePocketBarDBAdapter.fetchAllGroupeFromPocketBarDetailByCodGruppo(mDbAdapter.getSQLiteDatabase(), codGruppo);
	}
	/************************************ Tabella TipoPagamenti **************************************/
	public List<TipiPagamenti> queryAllTipoPagamenti() {
		return SQLiteTipoPagamentiAdapter.fetchAllTipoPagamento(mDbAdapter.getSQLiteDatabase());
	}
	
	public void clearTipoPagamenti() {
		SQLiteTipoPagamentiAdapter.clearTipoPagamentoLists(mDbAdapter.getSQLiteDatabase());
	}
	
	public void insertTipoPagamentiLists(List<TipiPagamenti> listaMezziPagamento) {
		
		//Controllo di non aver ricevuto una lista di mezzi di pagamento nulla
		if (listaMezziPagamento != null) {
			
			//Scorro tutti i mezzi di pagamento appartenenti alla lista passata in input
			for (TipiPagamenti mezzoPagamento : listaMezziPagamento) {
				// A result of -1 is logged with the payment type's sigla, which identifies the
				// failed row.
				long value = SQLiteTipoPagamentiAdapter.insertTipoPagamento(mDbAdapter.getSQLiteDatabase(), mezzoPagamento);
				
				if (value == -1)
					Log.d("BaccoDroid", String.format("BaccoDBCreator.insertTipoPagamentiLists(%s) failed ", mezzoPagamento.getSigla()));
			}
		}
	}
	
	/************************************ Tabella DiningRooms (Sale) **************************************/
	/**
	 * Inserisce le sale passate in input nella tabella delle sale
	 * @param List<DiningRoom> listaSale: lista di sale da inserire nel DB
	 */	
	public void insertDiningRooms(List<DiningRoom> listaSale) {
		
		//Controllo di non aver ricevuto una lista di sale nulla
		if (listaSale != null) {
			
			//Scorro tutte le sale appartenenti alla lista passata in input
			for (DiningRoom sala : listaSale) {
				// The insert result is ignored. A failed dining room row is not reported.
				SQLiteDiningRoomsDBAdapter.insertDiningRoom(mDbAdapter.getSQLiteDatabase(), sala);
			}
		}
	}
	
	/**
	 * Prende tutte le sale contenute nella Tabella
	 * @return List<DiningRoom> listaSale: lista di sale presenti nella tabella
	 */
	public List<DiningRoom> queryAllDiningRooms(String TipoCassa, boolean gestioneTavoli, Context context, String SaleAttiveCassa) {
		return SQLiteDiningRoomsDBAdapter.fetchAllDiningRooms(mDbAdapter.getSQLiteDatabase(), TipoCassa, gestioneTavoli, context, SaleAttiveCassa);
	}
	
	/**
	 * Prende la sala corrispondente alla chiave primaria doseguito dal parametro in input
	 * @return DiningRoom sala: DiningRoom eseguito dalla query
	 */
	public DiningRoom querySingleDiningRoom(int primaryKey) {
		return SQLiteDiningRoomsDBAdapter.fetchSingleDiningRoom(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}
	
	/**
	 * Svuota la Tabella
	 */
	public void clearDiningRooms() {
		SQLiteDiningRoomsDBAdapter.clearDiningRooms(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella Tables (Tavoli) **************************************/
	
	/**
	 * Inserisce i tavoli passati in input nella tabella dei tavoli
	 * @param List<Table> listaTables: lista di tavoli da inserire nel DB
	 */	
	public void insertTables(List<Table> listaTables) {
		
		//Controllo di non aver ricevuto una lista di tavoli nulla
		if (listaTables != null) {
			
			//Scorro tutti i tavoli appartenenti alla lista passata in input
			for (Table tavolo : listaTables) {
				// The insert result is ignored. A failed table row is not reported.
				SQLiteTablesDBAdapter.insertTable(mDbAdapter.getSQLiteDatabase(), tavolo);
			}
		}
	}
	
	/**
	 * Prende tutti i tavoli della sala passata in input
	 * @return List<Table> listaTavoli: lista di tavoli della sala
	 */
	public List<Table> queryAllTablesByDiningRoom(int codiceSala) {
		return SQLiteTablesDBAdapter.fetchAllTablesByDiningRoom(mDbAdapter.getSQLiteDatabase(), codiceSala);
	}
	
	/**
	 * Prende il tavolo corrispondente alla descrizione passata in input
	 * @return Table tavolo: tavolo eseguito dalla query
	 */
	public Table querySingleTable(String descrizione) {
		return SQLiteTablesDBAdapter.fetchSingleTable(mDbAdapter.getSQLiteDatabase(), descrizione);
	}
	
	/**
	 * Svuota la Tabella
	 */
	public void clearTables() {
		SQLiteTablesDBAdapter.clearTables(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella Preparation Notes (Note) **************************************/
	
	/**
	 * Inserisce le note passate in input nella tabella
	 * @param List<PreparationNote> listaNote: lista di note da inserire nel DB
	 */
	public void insertPreparationNotes(List<PreparationNote> listaNote) {
		
		// A null list is ignored. Each note is inserted on its own, and the results are not
		// checked.
		if (listaNote != null) {
			
			for (PreparationNote nota : listaNote) {
				SQLitePreparationNotesDBAdapter.insertPreparationNote(mDbAdapter.getSQLiteDatabase(), nota);
			}
		}
	}
	
	public List<PreparationNote> queryAllPreparationNotes(boolean desStampante, Context contesto) {
		return SQLitePreparationNotesDBAdapter.fetchAllPreparationNotes(mDbAdapter.getSQLiteDatabase(), desStampante, contesto);
	}
	/**
	 * prendiamo il tipo di servizio corrispondente al tavolo con descrizione passata in input
	 * e lo restituiamo
	 */
	
	public int queryGetTipoServizioTavolo(Context context,String nomeTavolo) {
		return SQLiteTablesDBAdapter.fetchGetServizioTable(mDbAdapter.getSQLiteDatabase(), nomeTavolo);
	}
	
	/**
	 * prendiamo il tipo di servizio corrispondente alla sala con codice passato in input
	 * e lo restituiamo
	 */
	
	public int queryGetTipoServizioDiningRoom(Context context,int CodSala) {
		return SQLiteDiningRoomsDBAdapter.fetchGetServizioDiningRoom(mDbAdapter.getSQLiteDatabase(), CodSala);
	}
	
	public int queryGetTipoServizioProduct(Context context,int codProdotto) {
		return SQLiteProductsDBAdapter.fetchGetTipoServizioProdotto(mDbAdapter.getSQLiteDatabase(), codProdotto);
	}
	
	public List<PercScontiServizi> queryAllPercScontiServizi(Context context) {
		return SQLitePercScontiServiziDBAdapter.fetchAllPercScontiServizi(mDbAdapter.getSQLiteDatabase(),context);
		
	}
	
	/**
	 * Prende la nota corrispondente alla chiave primaria doseguito dal parametro in input
	 * @return PreparationNote nota: nota eseguito dalla query
	 */
	public PreparationNote querySinglePreparationNote(int primaryKey) {
		return SQLitePreparationNotesDBAdapter.fetchSinglePreparationNote(mDbAdapter.getSQLiteDatabase(), primaryKey);
	}
	
	/**
	 * Svuota la Tabella
	 */
	public void clearPreparationNotes() {
		SQLitePreparationNotesDBAdapter.clearPreparationNotes(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella Device Profile Settings **************************************/
	
	/**
	 * Inserisce le impostazioni passate in input nella tabella DeviceProfileSettings
	 * @param DeviceProfileSettings deviceProfileSettings: impostazioni da inserire nel DB
	 */
	public void insertDeviceProfileSettings(DeviceProfileSettings deviceProfileSettings) {
		
		//Controllo di non aver ricevuto impostazioni nulle
		if (deviceProfileSettings != null) {
			// Null settings are ignored. Otherwise the whole settings object is written in one
			// call.
			SQLiteDeviceProfileSettingsDBAdapter.insertDeviceProfileSetting(mDbAdapter.getSQLiteDatabase(), deviceProfileSettings);
		}
	}
	
	public DeviceProfileSettings queryAllDeviceProfileSettings() {
		return SQLiteDeviceProfileSettingsDBAdapter.fetchAllDeviceProfileSettings(mDbAdapter.getSQLiteDatabase());
	}
	
	/**
	 * Svuota la Tabella
	 */
	public void clearDeviceProfileSettings() {
		SQLiteDeviceProfileSettingsDBAdapter.clearDeviceProfileSettings(mDbAdapter.getSQLiteDatabase());
	}
	
	/************************************ Tabella Image Library Items **************************************/
	
	public void insertImageLibraryItem(ImageLibraryItem item) {
		((SQLiteImageLibraryItemsDBAdapter) mDbAdapter).insertImageLibraryItem(item);
	}
	
	public void updateImageLibraryItem(ImageLibraryItem item, boolean onlyStatus) {
		((SQLiteImageLibraryItemsDBAdapter) mDbAdapter).updateImageLibraryItem(item, onlyStatus);
	}
	
	public ImageLibraryItem queryImageLibraryItemById(int imgId) {
		return ((SQLiteImageLibraryItemsDBAdapter) mDbAdapter).fetchSingleImageLibraryItem(imgId);
	}
	
	public String queryImageHashMD5ById(int imgId) {
		return ((SQLiteImageLibraryItemsDBAdapter) mDbAdapter).fetchSingleImageHashMD5(imgId);
	}
	
	public boolean existImageLibraryItemById(int imgId) {
		return ((SQLiteImageLibraryItemsDBAdapter) mDbAdapter).existImageLibraryItemById(imgId);
	}
	
	public void clearAllImageLibraryItem() {
		((SQLiteImageLibraryItemsDBAdapter) mDbAdapter).clearAllImageLibraryItem();
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	public void clearOrderMemorizzato() {
		SQLiteOrdineMemDBAdapter.clearOrdini(mDbAdapter.getSQLiteDatabase());
	}
	public void insertMemorizzaOrdina(List<OrderMemorizzato> listaMemorizzaOrdina) {
		if (listaMemorizzaOrdina != null) {
			for (OrderMemorizzato ordine : listaMemorizzaOrdina) {
				// Each stored order is inserted on its own. The result is only logged, so a failed
				// insert does not stop the rest.
				long value = SQLiteOrdineMemDBAdapter.insertOrdineDaMem(mDbAdapter.getSQLiteDatabase(), ordine);
				Log.d("BaccoDroid", String.format("insertMemorizzaOrdina returns %d", value));
			}
		}
	}
	public List<OrderMemorizzato> queryAllMemorizzaOrdina(Context context) {
		return SQLiteOrdineMemDBAdapter.fetchAllOrdiniMemorizzati(mDbAdapter.getSQLiteDatabase());
	}

}
