/*
 * Static helpers that read and write a product catalogue kept in an Android SQLite database,
 * covering the products, groups, stock (productsGiac), variation and sub-article tables. Each read
 * runs a query, walks the cursor row by row, maps each row with a private mapper into a Product,
 * Group, MenuSubArticoli or stock request object, and closes the cursor before returning. The
 * product text comes from the device profile's chosen description field, which is read again at
 * each mapping. Stock writes keep productsGiac and the products flag
 * ArticoloConGestioneGiacenzaFlag in step. The class keeps no state, and every method works on the
 * open database handed in by the caller.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.post.GetProductListGiacenzeRequest;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.util.ArrayList;
import java.util.List;

public class SQLiteProductsDBAdapter {

	/**
	 * Sort orders for product lists. fetchAllProductsByGroupCode handles all three;
	 * fetchAllProductsByPaginaCode only treats code_asc specially and sends the other two to its
	 * default ordering.
	 */
	public enum ProductsOrderByEnum {
		productlist_orderby_code_asc, productlist_orderby_description_asc, productlist_orderby_coperto_code_description_asc
	}

	/**
	 * The content values include the code column (newFlag true), so the caller's code becomes the
	 * row key. As with SQLiteDatabase.insert, the result is the new row id, or -1 if the insert
	 * fails.
	 */
	public static long insertProduct(SQLiteDatabase db, Product product) {
		ContentValues initialValues = createContentValues(product, true);	
		return db.insert("products", null, initialValues);
	}

	/**
	 * The content values leave out the code column, so the key is never rewritten and the row is
	 * found by the product's own code. The result is the number of rows changed, 0 when no row has
	 * that code.
	 */
	public static long updateProduct(SQLiteDatabase db, Product codArticolo)  {
		ContentValues args = createContentValues(codArticolo, false);
		
		return db.update("products", args, "code=" + codArticolo.getCode(), null);
	}

	/**
	 * Returns how many rows were removed, 0 when the code is absent.
	 */
	public static long deleteProduct(SQLiteDatabase db, int codArticolo) {
		return db.delete("products", "code=" + codArticolo, null);
	}

	/**
	 * Builds the ORDER BY text from the group code and the requested order, then the filter, then
	 * maps each row. For example, codGrApp=5 with code_asc gives "shortdescriptionindex ASC, code
	 * ASC" and "grapp=5 And Pagina=0". A code of 0 or less gives no index prefix and no filter,
	 * unless it equals the all-articles code.
	 */
	public static List<Product> fetchAllProductsByGroupCode(SQLiteDatabase db, int codGrApp, ProductsOrderByEnum isOrderBy) {
		
		String orderBy = "";

		if (codGrApp > 0) {
			orderBy += "shortdescriptionindex ASC, ";
		}
		
		switch (isOrderBy) {
		case productlist_orderby_coperto_code_description_asc:
			orderBy += "copertoflag Desc, grapp ASC, description1 ASC";
			break;

		case productlist_orderby_code_asc:
			orderBy += "code ASC";
			break;

		// default has no body of its own and falls into the description case, so any unexpected
		// enum value sorts by description1.
		default:
		case productlist_orderby_description_asc:
			orderBy += "description1 ASC";
			break;
		}

		String whereClause = null;
		whereClause = (codGrApp > 0)?"grapp=" + codGrApp + " And Pagina=0" : null;

		// The all-articles code replaces the group filter, so the Pagina=0 rows of every group
		// come back and separator rows are added below.
		if(codGrApp == DevicePreferencies.CodeGroupeAllArticle) {
			whereClause = "Pagina=0";
		}
		
		Cursor queryCursor = db.query("products", null,
				whereClause, null, null, null, orderBy);
		
		// A null cursor gives null rather than an empty list, so callers must handle both results.
		if(queryCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsByGrApp(): queryCursor = null ");
			return null;
		}
		
		List<Product> listArticoliByGrApp  = new ArrayList<Product>();
		
		queryCursor.moveToFirst();
		
		Product product;
		// Starts at -1 so that the first product always triggers a group lookup.
		int iLastCodGruppo = -1;
		
		while (!queryCursor.isAfterLast()) {
			product = getProductFromCursor(queryCursor);
			
			// When listing all articles, insert a separator row carrying the group description at each group change
			if(codGrApp == DevicePreferencies.CodeGroupeAllArticle && iLastCodGruppo != product.getGrApp()) {
				
				Group gruppo = new Group();
				gruppo = fetchSingleGroup(db, product.getGrApp());
				// If the group row is missing, no separator is added and iLastCodGruppo keeps its
				// old value, so the lookup repeats for every following product of that group.
				// Separators appear at each change of grApp between neighbouring rows. Under the
				// coperto order (copertoflag first), a group with both flagged and unflagged
				// products gets two separators.
				if(gruppo != null) {
					
					iLastCodGruppo = product.getGrApp();
					
					Product productSepGroup = new Product();
					
					// A separator is marked by code -1 and grApp -1 and carries the group
					// description as its text, so list consumers can tell it apart from real
					// products.
					productSepGroup.setCode(-1);
					productSepGroup.setGrApp(-1);
					productSepGroup.setDescription1(gruppo.getDescription());
					listArticoliByGrApp.add(productSepGroup);
				}
			}
			listArticoliByGrApp.add(product);
			queryCursor.moveToNext();
		}
		if (queryCursor != null && !queryCursor.isClosed()) {
			queryCursor.close();
		}
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsByGrApp(): listArticoliByGrApp.size() = " + listArticoliByGrApp.size());
		return listArticoliByGrApp;
	}
	
	/**
	 * Runs a DISTINCT query on groups by code and maps only the first row. It returns null when
	 * the cursor is null or has no rows.
	 */
	public static Group fetchSingleGroup(SQLiteDatabase db, int codGruppo){

		Cursor queryCursor = db.query(true, "groups", null,
				"code=" + codGruppo, null, null, null, null, null);

		if(queryCursor == null) 
			return null;

		if(queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		}

		queryCursor.moveToFirst();

		Group group = null;
		if (!queryCursor.isAfterLast()) {
			group = getGroupFromCursor(queryCursor);
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return group;
	}

	/**
	 * Each named column must exist in the cursor, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	private static Group getGroupFromCursor(Cursor queryCursor) {
		
		Group gruppo = new Group(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")),
				queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1")));				
		gruppo.setDescriptionShort(queryCursor.getString(queryCursor.getColumnIndexOrThrow("shortdescription")));
		gruppo.setDescriptionShortIndex(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("listposition")));
		gruppo.setIdIcon(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("idicon")));
		gruppo.setIdImage(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("idimage")));
		
		int iGruppoFlag = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("PocketPage"));
		// Any non-zero stored value counts as true, not just 1.
		gruppo.setPocketPage(iGruppoFlag != 0);
		
		gruppo.setPagina(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("Pagina")));
		
		return gruppo;
	}
	
	/**
	 * Lists the products on one page, with no separator rows. codPage=3 filters on "Pagina=3",
	 * while 0 or less drops the filter and returns every product. Both orderings sort first by
	 * shortdescriptionindex.
	 */
	public static List<Product> fetchAllProductsByPaginaCode(SQLiteDatabase db, int codPage, ProductsOrderByEnum isOrderBy) {

		String orderBy = "";
		
		switch (isOrderBy) {

		default:
			orderBy = "shortdescriptionindex ASC, description1 ASC";
			break;

		case productlist_orderby_code_asc:
			orderBy = "shortdescriptionindex ASC, code ASC";
			break;

		}

		String whereClause = null;
		whereClause = (codPage > 0)?"Pagina=" + codPage : null;
		Cursor queryCursor = db.query("products", null,
				whereClause, null, null, null, orderBy);
		
		if(queryCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsByPaginaCode(): queryCursor = null ");
			return null;
		}
		
		List<Product> listArticoliByCodPage  = new ArrayList<Product>();
		
		queryCursor.moveToFirst();
		
		Product product;
		while (!queryCursor.isAfterLast()) {
			product = getProductFromCursor(queryCursor);
			listArticoliByCodPage.add(product);
			queryCursor.moveToNext();
		}
		if (queryCursor != null && !queryCursor.isClosed()) {
			queryCursor.close();
		}
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsByPaginaCode(): listArticoliByGrApp.size() = " + listArticoliByCodPage.size());
		return listArticoliByCodPage;
	}
	
	/**
	 * cercaByCodExt is a boxed Boolean, so a null value throws NullPointerException when unboxed.
	 * When it is true, codiceExt must be non-null and codArticolo is ignored. When it is false,
	 * codiceExt is ignored.
	 */
	public static Product fetchSingleProduct(SQLiteDatabase db, int codArticolo, Boolean cercaByCodExt, String codiceExt){

		Cursor queryCursor;
		
		// The column name is upper-cased too, which SQLite accepts because column names are
		// case-insensitive. The bound value is upper-cased, and SQLite's default '=' comparison is
		// case-sensitive, so only codes stored in upper case match.
		if(cercaByCodExt)
			queryCursor = db.query(true, "products", null,
					"CodiceExt".toUpperCase() + "=?", new String[]{codiceExt.toUpperCase()}, null, null, null, null);
		else
			queryCursor = db.query(true, "products", null,
				"code=" + codArticolo, null, null, null, null, null);

		if(queryCursor == null) 
			return null;

		if(queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		}

		queryCursor.moveToFirst();

		Product product = null;
		if (!queryCursor.isAfterLast()) {
			product = getProductFromCursor(queryCursor);
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return product;
	}

	/**
	 * 0 means wipe the whole table. Any other value deletes only that group's rows.
	 */
	public static void clearProducts(SQLiteDatabase db, int iCodGruppoApp) {
		if(iCodGruppoApp == 0) {
			db.execSQL("DELETE FROM products");
		}
		else {
			db.execSQL("DELETE FROM products WHERE grapp=" + iCodGruppoApp);
		}
	}

	/**
	 * Rebuilds the stock state from a server list. refreshFlag true empties productsGiac first;
	 * otherwise the new rows are added to what is already there. Every product's stock flag is
	 * then reset to 0 and set back to 1 only for entries of type "P". For example,
	 * [{10,"P"},{11,"X"}] leaves product 10 flagged and stored, and product 11 unflagged and not
	 * stored.
	 */
	public static void aggiornaGiacenze(SQLiteDatabase db, List<GetProductListGiacenzeRequest> listProductGiacenze,boolean refreshFlag) {
		if(refreshFlag)
			db.execSQL("DELETE FROM productsGiac");
		db.execSQL("Update products Set ArticoloConGestioneGiacenzaFlag = 0");
		for (GetProductListGiacenzeRequest productGiacenze : listProductGiacenze) {
			// getTipo() must not return null, or equals throws NullPointerException.
			if(productGiacenze.getTipo().equals("P")) {
				ContentValues initialValues = createContentValuesGiacenze(productGiacenze);
				db.insert("productsGiac", null, initialValues);
				db.execSQL("Update products Set ArticoloConGestioneGiacenzaFlag = 1 Where code = " + productGiacenze.getCode());
			}
		}
	}
	
	/**
	 * A missing stock row returns 0, the same value as a stored stock of zero, so callers cannot
	 * tell the two apart.
	 */
	public static int getGiacenzaProdotto(SQLiteDatabase db, int iCodProdotto) {
		Cursor queryCursor;	
		queryCursor = db.query(true, "productsGiac", null,
				"code=" + iCodProdotto, null, null, null, null, null);

		if(queryCursor == null) 
			return 0;

		if(queryCursor.getCount() == 0) {
			queryCursor.close();
			return 0;
		}

		queryCursor.moveToFirst();

		int iGiacenzaCorrente = 0;
		if (!queryCursor.isAfterLast()) {
			iGiacenzaCorrente = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GiacenzaCorrente"));
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return iGiacenzaCorrente;
	}
	
	/**
	 * Returns the stock group of a product, with 0 for a missing row, just like a stored group 0.
	 */
	public static int getGruppoGiacenzaProdotto(SQLiteDatabase db, int iCodProdotto) {
		Cursor queryCursor;	
		queryCursor = db.query(true, "productsGiac", null,
				"code=" + iCodProdotto, null, null, null, null, null);

		if(queryCursor == null) 
			return 0;

		if(queryCursor.getCount() == 0) {
			queryCursor.close();
			return 0;
		}

		queryCursor.moveToFirst();

		int iGruppoCorrente = 0;
		if (!queryCursor.isAfterLast()) {
			iGruppoCorrente = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GruppoGiacenze"));
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return iGruppoCorrente;
	}
	
	/**
	 * Reads TipoServizio from products, not productsGiac, and returns 0 when the product is
	 * absent.
	 */
	public static int fetchGetTipoServizioProdotto(SQLiteDatabase db, int iCodProdotto) {
		Cursor queryCursor;	
		queryCursor = db.query(true, "products", null,
				"code=" + iCodProdotto, null, null, null, null, null);

		if(queryCursor == null) 
			return 0;

		if(queryCursor.getCount() == 0) {
			queryCursor.close();
			return 0;
		}

		queryCursor.moveToFirst();

		int iTipoServizio = 0;
		if (!queryCursor.isAfterLast()) {
			iTipoServizio = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("TipoServizio"));
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return iTipoServizio;
	}
	
	/**
	 * Changes one product's stock and then every other product in the same stock group by the same
	 * amount. falScarico true subtracts, false adds. For example, products 7 (stock 10) and 8
	 * (stock 4) both in group 2, with a removal of 3, end at 7 and 1. A missing stock row returns
	 * false; otherwise the result is true. No lower bound is enforced, so stock can go negative.
	 */
	public static boolean modificaGiacenzaProdotto(SQLiteDatabase db, int iCodProdotto, boolean falScarico, int iQuantita) {
		Cursor queryCursor;	
		queryCursor = db.query(true, "productsGiac", null,
				"code=" + iCodProdotto, null, null, null, null, null);

		if(queryCursor == null) 
			return false;

		if(queryCursor.getCount() == 0) {
			queryCursor.close();
			return false;
		}

		queryCursor.moveToFirst();

		int iGiacenzaCorrente = 0;
		int iGruppoAttuale = 0;
		// The whole row is rewritten from the mapped object, so its description and group are
		// written back unchanged along with the new quantity.
		if (!queryCursor.isAfterLast()) {
			GetProductListGiacenzeRequest productGiacenze = getProductGiacenzeFromCursor(queryCursor);			
			iGiacenzaCorrente = productGiacenze.getGiacenza();
			iGruppoAttuale = productGiacenze.getGruppoGiacenza();
			
			if(falScarico)
				productGiacenze.setGiacenza(iGiacenzaCorrente - iQuantita);
			else
				productGiacenze.setGiacenza(iGiacenzaCorrente + iQuantita);
			
			ContentValues args = createContentValuesGiacenze(productGiacenze);						
			String whereClause =  "code=" + queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code"));			
			db.update("productsGiac", args, whereClause, null);
		}		
		
		// Apply the same change to the other products sharing the stock group
		if(iGruppoAttuale >= 0) {
			// The first cursor is closed before the variable is reused for the group query.
			queryCursor.close();
			queryCursor = db.query(true, "productsGiac", null,
					"GruppoGiacenze=" + iGruppoAttuale, null, null, null, null, null);
													
			if(queryCursor == null) 
				return false;
	
			queryCursor.moveToFirst();
	
			while (!queryCursor.isAfterLast()) {
				GetProductListGiacenzeRequest productGiacenze = getProductGiacenzeFromCursor(queryCursor);			
				// Skips the product itself, because its row was already updated above.
				if(productGiacenze.getCode() != iCodProdotto) {
					if(falScarico)
						productGiacenze.setGiacenza(productGiacenze.getGiacenza() - iQuantita);
					else
						productGiacenze.setGiacenza(productGiacenze.getGiacenza() + iQuantita);
					
					ContentValues args = createContentValuesGiacenze(productGiacenze);						
					String whereClause =  "code=" + queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code"));			
					db.update("productsGiac", args, whereClause, null);
				}
										
				queryCursor.moveToNext();
			}
		}
		
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return true;
	}
	
	/**
	 * Returns true when group_variations or product_variations holds at least one row. The second
	 * table is queried only when the first is empty.
	 */
	public static boolean getPresenzaVariantiPreferenziali(SQLiteDatabase db) {		
		boolean prefPresent = false;
		Cursor queryCursor;	
		
		queryCursor = db.query(true, "group_variations", null,
				null, null, null, null, null, null);
		
		queryCursor.moveToFirst();
		// The loop breaks on its first pass, so it works as a check that the cursor is not empty.
		while (!queryCursor.isAfterLast()) {
			prefPresent = true;
			break;
		}
		
		if(!prefPresent) {
			
			queryCursor.close();
			queryCursor = db.query(true, "product_variations", null,
				null, null, null, null, null, null);

			queryCursor.moveToFirst();
			while (!queryCursor.isAfterLast()) {
				prefPresent = true;
				break;
			}
		}
		
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}		
		return prefPresent;
	}
	
	/**
	 * Picks the displayed text from the profile setting: "Comanda" uses the comanda column,
	 * "DescL1"/"DescL2"/"DescL3" use description1/2/3, and anything else uses description1.
	 * shortDescription always comes from comanda, whatever the setting.
	 */
	private static Product getProductFromCursor(Cursor queryCursor) {
		
		String descrArticolo = "";
		
		// gDeviceProfileSettings must be set before any product is mapped, or this line throws
		// NullPointerException.
		String descrSelected = GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName();
		
		if(descrSelected.equals("Comanda")) { 
			descrArticolo = queryCursor.getString(queryCursor.getColumnIndexOrThrow("comanda"));
		} else if (descrSelected.equals("DescL1")) { 
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1"));
		} else if (descrSelected.equals("DescL2")) {
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description2"));
		} else if (descrSelected.equals("DescL3")) {
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description3"));
		} else {
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1"));
		}
		
		Product product = new Product(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")),
					descrArticolo, queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("price")),
						queryCursor.getInt(queryCursor.getColumnIndexOrThrow("grapp")));
		// The integer flags become true only when the stored value is exactly 1; a stored 2 reads
		// as false.
		product.setWeightFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("weightflag")) == 1);
		product.setWeightUM(queryCursor.getString(queryCursor.getColumnIndexOrThrow("weightum")));
		product.setUseDominantVariation(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("usedominantvariation")) == 1);
		product.setShortDescriptionIndex(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("shortdescriptionindex")));
		product.setArticoloConSubArticoliFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ArticoloConSubArticoliFlag")) == 1);
		product.setArticoloConSubArticoliChiusiFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ArticoloConSubArticoliChiusiFlag")) == 1);
		product.setArticoloConGestioneGiacenzaFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ArticoloConGestioneGiacenzaFlag")) == 1);
		product.setArticoloMenuDelGiornoFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ArticoloMenuDelGiornoFlag")) == 1);
		product.setPrezzoMedioCompFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("PrezzoMedioCompFlag")) == 1);
		product.setCopertoFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("copertoflag")) == 1);
		product.setCodiceCommentoPredefinito(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodiceCommentoPredefinito")));
		product.setTipoServizio(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("TipoServizio")));
		product.setCodiceExt(queryCursor.getString(queryCursor.getColumnIndexOrThrow("CodiceExt")));
			
		product.setShortDescription(queryCursor.getString(queryCursor.getColumnIndexOrThrow("comanda")));
		product.setDescription2(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description2")));
		product.setDescription3(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description3")));
		product.setDescription4(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description4")));
		product.setNPagina(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("Pagina")));
		product.setMultQtaDaCopertiConto(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("MultQtaDaCopertiConto")));

		return product;
	}
	
	/**
	 * newFlag decides whether the code column is written, so inserts set the key and updates leave
	 * it alone. description4 is read by getProductFromCursor but not written here, so an update
	 * keeps its stored value. Only weightflag and usedominantvariation are turned into 1/0 here;
	 * the other flags are passed as their getters return them.
	 */
	private static ContentValues createContentValues(Product product, boolean newFlag) {
		ContentValues initialValues = new ContentValues();
		
		if(newFlag)
			initialValues.put("code", product.getCode());
		
		initialValues.put("description1", product.getDescription1());
		initialValues.put("description2", product.getDescription2());
		initialValues.put("description3", product.getDescription3());
		initialValues.put("price", product.getPrice());
		initialValues.put("grapp", product.getGrApp());
		initialValues.put("weightflag", (product.hasWeightFlag()?1:0));
		initialValues.put("weightum", product.getWeightUM());
		initialValues.put("shortdescriptionindex", product.getShortDescriptionIndex());
		initialValues.put("usedominantvariation", (product.isUseDominantVariation()?1:0));
		initialValues.put("Pagina", product.getNPagina());
		initialValues.put("ArticoloConSubArticoliFlag", product.getArticoloConSubArticoliFlag());
		initialValues.put("ArticoloConSubArticoliChiusiFlag", product.getArticoloConSubArticoliChiusiFlag());
		initialValues.put("ArticoloConGestioneGiacenzaFlag", product.getArticoloConGestioneGiacenzaFlag());
		initialValues.put("ArticoloMenuDelGiornoFlag", product.getArticoloMenuDelGiornoFlag());
		initialValues.put("PrezzoMedioCompFlag", product.getPrezzoMedioCompFlag());
		initialValues.put("copertoflag", product.getCopertoFlag());
		initialValues.put("CodiceCommentoPredefinito", product.getCodiceCommentoPredefinito());
		initialValues.put("TipoServizio", product.getTipoServizio());		
		initialValues.put("CodiceExt", product.getCodiceExt());
		
		initialValues.put("comanda", product.getShortDescription());
		
		initialValues.put("MultQtaDaCopertiConto", product.getMultQtaDaCopertiConto());
		
		return initialValues;
	}
	
	/**
	 * Collects the sub-articles of one article in two passes. The first pass reads entries whose
	 * CodSubArt is a product. The second reads entries whose CodSubArt is a group and expands each
	 * into one entry for every Pagina=0 product of that group. The description column chosen by
	 * the profile is spliced into the SQL as both the source and the alias, so
	 * getProductMenuFromCursor can read it by name.
	 */
	public static List<MenuSubArticoli> fetchAllProductsMenuByArticoloCode(SQLiteDatabase db, int iCodArticolo) {
				
		String descrArticolo = "";
		String descrSelected = GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName();
		
		if(descrSelected.equals("Comanda")) { 
			descrArticolo = "comanda";
		} else if (descrSelected.equals("DescL1")) { 
			descrArticolo = "description1";
		} else if (descrSelected.equals("DescL2")) {
			descrArticolo = "description2";
		} else if (descrSelected.equals("DescL3")) {
			descrArticolo = "description3";
		} else {
			descrArticolo = "description1";
		}
		
		// Sub-articles linked directly to products
		Cursor queryCursor = db.rawQuery(
			"SELECT p." + descrArticolo + 
			" As " + descrArticolo + 
			", pSub." + descrArticolo + " As DescrSubArt" +
			", gsceltaSub.Descrizione As DescrGruppoScelta" +
			", gsceltaSub.MaxQta As MaxQtaGruppo" +
			", sb.* " +
			"FROM " +
			"VociSubArticoli" + " As sb" +
			"  INNER JOIN " + "products" + " As p" + " ON sb.CodArt = p.code" +
			" INNER JOIN " + "products" + " As pSub" + " ON sb.CodSubArt = pSub.code" +	
			" LEFT OUTER JOIN " + "GruppiSceltaSubArticoli" + " As gsceltaSub" + " ON sb.CodiceGruppoScelta = gsceltaSub.Codice" +			
			" WHERE sb.CodArt=?" +
			" Group By p." + descrArticolo + ", gsceltaSub.Descrizione, sb.Position" +
			" ORDER BY sb.Position", new String[]{String.valueOf(iCodArticolo)});
		
		if(queryCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsMenuByArticoloCode(): queryCursor = null ");
			return null;
		}
		
		List<MenuSubArticoli> listArticoliMenuByCodArticolo  = new ArrayList<MenuSubArticoli>();
		
		queryCursor.moveToFirst();
		
		MenuSubArticoli productMenu;
		// Ends the first pass holding the position of its last row. Because rows are ordered by
		// Position, this is the largest one, and group entries are numbered after it. For example,
		// positions 1, 2 and 5 make the group entries start at 6; an empty first pass starts them
		// at 1.
		int iProductPosition = 0;
		
		while (!queryCursor.isAfterLast()) {
			
			productMenu = getProductMenuFromCursor(queryCursor);
			// Every entry starts with a menu quantity of 1. The article quantity is preset to 1
			// only when the entry belongs to no choice group (code 0).
			productMenu.setQuantitaSceltaMenu(1);
			if(productMenu.getCodiceGruppoScelta() == 0) {
				productMenu.setQuantitaSceltaArt(1);
			}
		
			iProductPosition = productMenu.getPosition();
			listArticoliMenuByCodArticolo.add(productMenu);
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed()) {
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsMenuByArticoloCode(): listArticoliByGrApp.size() = " + listArticoliMenuByCodArticolo.size());
		
		// Sub-articles linked to whole groups: each product of the group becomes an entry
		queryCursor = db.rawQuery(
				"SELECT p." + descrArticolo +
				" As " + descrArticolo +
				", pSub.Description1 As DescrSubArt" +
				", gsceltaSub.Descrizione As DescrGruppoScelta" +
				", gsceltaSub.MaxQta As MaxQtaGruppo" +
				", pSub.Code as GrApp" +
				", sb.* " +
				"FROM " +
				"VociSubArticoli" + " As sb" +
				"  INNER JOIN " + "products" + " As p" + " ON sb.CodArt = p.code" +
				" INNER JOIN " + "groups" + " As pSub" + " ON sb.CodSubArt = pSub.code" +	
				" LEFT OUTER JOIN " + "GruppiSceltaSubArticoli" + " As gsceltaSub" + " ON sb.CodiceGruppoScelta = gsceltaSub.Codice" +			
				" WHERE sb.CodArt=?" +
				" Group By p." + descrArticolo + ", gsceltaSub.Descrizione, sb.CodSubArt" +
				" ORDER BY sb.Position", new String[]{String.valueOf(iCodArticolo)});

		if(queryCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsMenuByArticoloCode(): Gruppo queryCursor = null ");
			return null;
		}

		queryCursor.moveToFirst();
		
		Cursor productCursor;
		
		iProductPosition++;

		while (!queryCursor.isAfterLast()) {
			
			// A group code of 0 or less drops the filter, which expands the entry to every
			// product. Rows are ordered by the chosen description column.
			productCursor = db.query("products", null,
					(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GrApp")) > 0)?
							"grapp=" + queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GrApp")) +
							" And Pagina=0" : null, null, null, null, descrArticolo);
			
			// A null product cursor drops the whole result, including entries already collected,
			// and returns null.
			if(productCursor == null) {
				Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsByPaginaCode(): queryCursor = null ");
				return null;
			}
			
			productCursor.moveToFirst();
			
			while (!productCursor.isAfterLast()) {		
				
				productMenu = new MenuSubArticoli();
				
				productMenu.setCodArt(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodArt")));
				// The main-article text comes from the joined row. The sub-article code and text
				// come from the expanded product row.
				productMenu.setDescrArt(queryCursor.getString(queryCursor.getColumnIndexOrThrow(descrArticolo)));
				productMenu.setCodComm(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodComm")));
				productMenu.setCodiceGruppoScelta(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodiceGruppoScelta")));
				productMenu.setDescrGruppoScelta(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescrGruppoScelta")));
				
				productMenu.setCodSubArt(productCursor.getInt(productCursor.getColumnIndexOrThrow("code")));														
				productMenu.setDescrSubArt(productCursor.getString(productCursor.getColumnIndexOrThrow(descrArticolo)));				
				// Group-expanded entries always have price 0, because no PrezzoSubArt is read for
				// them.
				productMenu.setPrezzoSubArt(0.0);
				
				productMenu.setPosition(iProductPosition);
				iProductPosition++;
				
				productMenu.setDescCommento(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescCommento")));
				productMenu.setMaxQtaGruppo(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("MaxQtaGruppo")));
				productMenu.setQuantitaSceltaMenu(1);
				if(productMenu.getCodiceGruppoScelta() == 0) {
					productMenu.setQuantitaSceltaArt(1);
				}
				
				listArticoliMenuByCodArticolo.add(productMenu);				
				
				productCursor.moveToNext();
			}
					
			if (productCursor != null && !productCursor.isClosed()) {
				productCursor.close();
			}
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed()) {
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllProductsMenuByArticoloCode(): listArticoliByGrApp.size() = " + listArticoliMenuByCodArticolo.size());
		return listArticoliMenuByCodArticolo;
	}
	
	/**
	 * Maps a first-pass row by its column aliases. The profile setting is read again here, and it
	 * must match the one used to build the query, because only the chosen description column
	 * exists in the result. With any other setting, getColumnIndexOrThrow throws.
	 */
	private static MenuSubArticoli getProductMenuFromCursor(Cursor queryCursor) {		
		MenuSubArticoli productMenu = new MenuSubArticoli();
		
		productMenu.setCodArt(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodArt")));
		productMenu.setCodComm(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodComm")));
		productMenu.setCodiceGruppoScelta(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodiceGruppoScelta")));
		productMenu.setCodSubArt(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodSubArt")));
		
		String descrArticolo = "";
		String descrSelected = GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName();
		
		if(descrSelected.equals("Comanda")) { 
			descrArticolo = queryCursor.getString(queryCursor.getColumnIndexOrThrow("comanda"));
		} else if (descrSelected.equals("DescL1")) { 
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1"));
		} else if (descrSelected.equals("DescL2")) {
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description2"));
		} else if (descrSelected.equals("DescL3")) {
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description3"));
		} else {
			descrArticolo =  queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1"));
		}
		
		productMenu.setDescrArt(descrArticolo);
		
		productMenu.setDescrGruppoScelta(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescrGruppoScelta")));
		productMenu.setDescrSubArt(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescrSubArt")));
		productMenu.setPosition(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("Position")));
		productMenu.setPrezzoSubArt(queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("PrezzoSubArt")));

		productMenu.setDescCommento(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescCommento")));
		productMenu.setMaxQtaGruppo(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("MaxQtaGruppo")));

		return productMenu;
	}
	
	/**
	 * The code is written as well, so an update by code rewrites the key with the same value.
	 */
	private static ContentValues createContentValuesGiacenze(GetProductListGiacenzeRequest productGiacenza) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("code", productGiacenza.getCode());
		initialValues.put("DescArticolo", productGiacenza.getDescArticolo());
		initialValues.put("GiacenzaCorrente", productGiacenza.getGiacenza());
		initialValues.put("GruppoGiacenze", productGiacenza.getGruppoGiacenza());

		return initialValues;
	}
	
	/**
	 * The inverse of createContentValuesGiacenze, used to read a stock row before it is changed
	 * and written back.
	 */
	private static GetProductListGiacenzeRequest getProductGiacenzeFromCursor(Cursor queryCursor) {
		
		GetProductListGiacenzeRequest productGiacenze = new GetProductListGiacenzeRequest();
		
		productGiacenze.setCode(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")));
		productGiacenze.setGiacenza(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GiacenzaCorrente")));
		productGiacenze.setGruppoGiacenza(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GruppoGiacenze")));
		productGiacenze.setDescArticolo(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescArticolo")));
		
		return productGiacenze;
	}
	
}
