/*
 * Manages the GruppiSceltaSubArticoli table through static helpers on an open SQLiteDatabase
 * supplied by the caller, keyed on Codice. It also holds two lookups into other tables: a
 * sub-article price from VociSubArticoli and a PrezzoMedioCompFlag from products. Each read closes
 * its cursor before returning. getSubArticoliFromCursor and createContentValues convert between
 * rows and GruppiSceltaSubArticoli objects using the columns Codice, Descrizione, MaxQta and
 * UsaPorzioni.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.GruppiSceltaSubArticoli;

import java.util.ArrayList;
import java.util.List;

public class SQLiteGruppiSceltaSubArticoliDBAdapter {

	/**
	 * Returns the new row id, or -1 on failure; Codice comes from the object rather than being
	 * generated.
	 */
	public static long insertGruppiSceltaSubArticoli(SQLiteDatabase db, GruppiSceltaSubArticoli iGruppiSceltaSubArticoli ) {
		ContentValues initialValues = createContentValues(iGruppiSceltaSubArticoli);
		return db.insert("GruppiSceltaSubArticoli", null, initialValues);
	}

	/**
	 * The row is located by the object's Codice, and because createContentValues always includes
	 * Codice, that same value is written back unchanged.
	 */
	public static long updateGruppiSceltaSubArticoli(SQLiteDatabase db, GruppiSceltaSubArticoli iGruppiSceltaSubArticoli) {
		ContentValues args = createContentValues(iGruppiSceltaSubArticoli);
		return db.update("GruppiSceltaSubArticoli", args,
				"Codice=" + iGruppiSceltaSubArticoli.getCodice(), null);
	}

	public static long deleteGruppiSceltaSubArticoli(SQLiteDatabase db, int code) {
		return db.delete("GruppiSceltaSubArticoli",
				"Codice=" + code, null);
	}

	/**
	 * Returns every row in table order, an empty list when there are none, or null when the query
	 * gives no cursor.
	 */
	public static List<GruppiSceltaSubArticoli> fetchAllGruppiSceltaSubArticolisLists(SQLiteDatabase db) {
		Cursor mCursor = null;
		List<GruppiSceltaSubArticoli> listGruppiSceltaSubArticolis = null;

		mCursor = db.query("GruppiSceltaSubArticoli",
				null,
				null,
				null,
				null,
				null,
				null);

		if (mCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllGruppiSceltaSubArticolisLists(): queryCursor = null ");
			return null;
		}

		listGruppiSceltaSubArticolis = new ArrayList<GruppiSceltaSubArticoli>();
		mCursor.moveToFirst();

		while (!mCursor.isAfterLast()) {
			GruppiSceltaSubArticoli iGruppiSceltaSubArticoli = getSubArticoliFromCursor(mCursor);
			listGruppiSceltaSubArticolis.add(iGruppiSceltaSubArticoli);
			mCursor.moveToNext();
		}		

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllGruppiSceltaSubArticolisLists(): listGruppiSceltaSubArticolis.size() = " + listGruppiSceltaSubArticolis.size());

		return listGruppiSceltaSubArticolis;
	}

	/**
	 * Builds the filter by concatenation: codArt 12, codSubArt 5 and codPos 2 give "CodArt=12 And
	 * CodSubArt=5 And Position=2". A codPos of 0 or less drops the Position condition, and if
	 * several rows then match, the price of the first row the cursor returns is used. Returns 0
	 * when nothing matches, so a zero price and a missing row look the same to the caller.
	 */
	public static double getPriceSubArticolo(SQLiteDatabase db, int codArt, int codSubArt, int codPos) {

		// costruiscci la query da passare al database
		String sqlWhere = "CodArt=" + codArt + " And " +
						  "CodSubArt=" + codSubArt;

		// se posizione > 0 allora aggiungila alla opzione di ricerca
		if (codPos > 0) {
			// Only a positive position narrows the search.
			sqlWhere += " And " + "Position=" + codPos;
		}

		// esegui la query
		Cursor mCursor = db.query(true, "VociSubArticoli", null,
				sqlWhere, null,
				null, null, null, null);

		if (mCursor == null) {
			return 0;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return 0;
		}

		double retValue = 0;
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			retValue = mCursor.getDouble(mCursor.getColumnIndexOrThrow("PrezzoSubArt"));
		}

		if (!mCursor.isClosed()) {
			mCursor.close();
		}

		return retValue;
	}

	/**
	 * Reads the product with this code from the products table and returns true only when
	 * PrezzoMedioCompFlag is exactly 1. Any other value, a missing product, or a null cursor all
	 * give false.
	 */
	public static boolean getSubArticoloPrezzoMedioComp(SQLiteDatabase db, int code) {

		Cursor mCursor = db.query(true, "products", null,
				"code=" + code, null,
				null, null, null, null);

		if (mCursor == null) {
			return false;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return false;
		}

		boolean retValue = false;
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			retValue = (mCursor.getInt(mCursor.getColumnIndexOrThrow("PrezzoMedioCompFlag"))==1);
		}

		if (!mCursor.isClosed()) {
			mCursor.close();
		}

		return retValue;
	}

	/**
	 * Returns all rows whose Codice equals code, bound as a selection argument; an empty list
	 * means none match, and null means no cursor.
	 */
	public static List<GruppiSceltaSubArticoli> fetchAllListGruppiSceltaSubArticolisCode(SQLiteDatabase db, int code) {
		Cursor mCursor = null;
		List<GruppiSceltaSubArticoli> listGruppiSceltaSubArticolis = null;

		mCursor = db.query("GruppiSceltaSubArticoli",
				null,
				"Codice=?", new String[] { String.valueOf(code) },
				null,
				null,
				null);

		if (mCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllSubArticolisBySubArticoliCode(): queryCursor = null ");
			return null;
		}

		listGruppiSceltaSubArticolis = new ArrayList<GruppiSceltaSubArticoli>();
		mCursor.moveToFirst();

		while (!mCursor.isAfterLast()) {
			GruppiSceltaSubArticoli iGruppiSceltaSubArticoli = getSubArticoliFromCursor(mCursor);
			listGruppiSceltaSubArticolis.add(iGruppiSceltaSubArticoli);
			mCursor.moveToNext();
		}		

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAlllistGruppiSceltaSubArticolisCode(): listGruppiSceltaSubArticolis.size() = " + listGruppiSceltaSubArticolis.size());

		return listGruppiSceltaSubArticolis;
	}

	public static void clearGruppiSceltaSubArticoliLists(SQLiteDatabase db) {
		db.execSQL("DELETE FROM GruppiSceltaSubArticoli");
	}

	/**
	 * Argument order for the constructor is Codice, Descrizione, MaxQta, UsaPorzioni, with MaxQta
	 * and UsaPorzioni read as ints.
	 */
	private static GruppiSceltaSubArticoli getSubArticoliFromCursor(Cursor mCursor) {
		return new GruppiSceltaSubArticoli(mCursor.getInt(mCursor.getColumnIndexOrThrow("Codice")),
        		mCursor.getString(mCursor.getColumnIndexOrThrow("Descrizione")),
        		mCursor.getInt(mCursor.getColumnIndexOrThrow("MaxQta")),
                mCursor.getInt(mCursor.getColumnIndexOrThrow("UsaPorzioni")));
	}

	/// createContentValues(GruppiSceltaSubArticoli pGruppiSceltaSubArticoli)
	private static ContentValues createContentValues(GruppiSceltaSubArticoli pGruppiSceltaSubArticoli) {

		ContentValues values = new ContentValues();
		// Codice is written on both insert and update, since this mapping takes no create flag.
		values.put("Codice", pGruppiSceltaSubArticoli.getCodice());
	    values.put("Descrizione", pGruppiSceltaSubArticoli.getDescrizione());
	    values.put("MaxQta", pGruppiSceltaSubArticoli.getMaxQta());
	    values.put("UsaPorzioni", pGruppiSceltaSubArticoli.getusaPorzioni());

		return values;
	}

}
