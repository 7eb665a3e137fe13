package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.syriza.android.baccodroid.dbclass.MacroGroup;

/**
 * Static helpers that map MacroGroup objects to rows of the MacroGroup table and back. Every
 * method works on a database the caller has already opened.
 */
public class SQLiteMacroGroupDBAdapter {
	
	public static void clearMacroGroup(SQLiteDatabase appDB) {
		// Removes every row of the table; there is no filter.
		appDB.execSQL("DELETE FROM MacroGroup");
	}

	/**
	  * Inserisce il MacroGroup nel database 
	  * @param appDB riferimento al database
	  * @param macroGroup Un'istanza con i dati di MacroGroup da inserire
	  * @return L'id della riga inserito, oppure -1 in caso di errore
	  */
	public static long insertMacroGroup(SQLiteDatabase appDB, MacroGroup macroGroup) 
	{
		return appDB.insert("MacroGroup", null, createContentValues(macroGroup));
	}
	
	/**
	  * Ritorna un'istanza del MacroGroup con il codice specificato
	  * @param appDB il riferimento all'appDB
	  * @param Codice Il codice del record da recuperare
	  * @return MacroGroup con il codice specificato
	  * null se non viene trovato nessun record
	  */
	public static MacroGroup fetchSingleMacroGroup(SQLiteDatabase appDB, int Codice) {
		MacroGroup mySingleMacroGroup = null;
		Cursor queryCursor = appDB.query(true, "MacroGroup",
				null, "Codice=" + Codice, null, 
				null, null, null, null);

		if (queryCursor == null) {
			return null;
		} else if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		} else {
			// Only the first row is read. If several rows share the code, the others are ignored.
			queryCursor.moveToFirst();
			if (!queryCursor.isAfterLast()) {
				mySingleMacroGroup = getMacroGroupFromCursor(queryCursor);
			}        	
		}

		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return mySingleMacroGroup;
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the query
	 * must return Codice and Descrizione.
	 */
	private static MacroGroup getMacroGroupFromCursor(Cursor queryCursor) {
		return new MacroGroup( 
				queryCursor.getInt(queryCursor.getColumnIndexOrThrow("Codice")), 
				queryCursor.getString(queryCursor.getColumnIndexOrThrow("Descrizione")))
			;
	}

	/**
	 * The column names must match the ones read back in getMacroGroupFromCursor.
	 */
	private static ContentValues createContentValues(MacroGroup MacroGroup) {
		ContentValues values = new ContentValues();
		values.put("Codice", MacroGroup.getCodice());
		values.put("Descrizione", MacroGroup.getDescrizione());
		return values;
	}
}
