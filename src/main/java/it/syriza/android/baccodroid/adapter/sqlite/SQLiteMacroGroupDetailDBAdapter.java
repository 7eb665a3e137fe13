package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.MacroGroupDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the MacroGroupDetail table, where each row pairs a macro group code with a
 * group code.
 */
public class SQLiteMacroGroupDetailDBAdapter {
	
	public static void clearMacroGroupDetail(SQLiteDatabase appDB) {
		appDB.execSQL("DELETE FROM MacroGroupDetail");
	}

	/**
	  * Inserisce il MacroGroupDetail nel database 
	  * @param appDB riferimento al database
	  * @param macroGroupDetail Un'istanza con i dati di MacroGroupDetail da inserire
	  * @return L'id della riga inserito, oppure -1 in caso di errore
	  */
	public static long insertMacroGroupDetail(SQLiteDatabase appDB, MacroGroupDetail macroGroupDetail) 
	{
		return appDB.insert("MacroGroupDetail", null, createContentValues(macroGroupDetail));
	}
	
	/**
	  * Ritorna una lista di MacroGroupDetail ordinata per codice gruppo
	  * @param appDB riferimento al database
	  * @param codMacroGruppo Il codice del macro gruppo da filtrare, se <= 0 vengono ritornati tutti i record
	  * @return Lista dei MacroGroupDetail, null se la query fallisce
	  */
	public static List<MacroGroupDetail> fetchAllGroupByMacroGroupCode(SQLiteDatabase appDB, int codMacroGruppo) {
		List<MacroGroupDetail> listMacroGroupDetail = new ArrayList<MacroGroupDetail>();

		String whereCls = null;

		// A code of zero or less leaves the where clause null, so every row of the table is
		// returned.
		if (codMacroGruppo > 0) {
			whereCls = "CodMacroGruppo=" + codMacroGruppo;
		}
		
		// The rows are ordered by CodGruppo ascending, so with no filter the groups of different
		// macro groups come interleaved by group code.
		Cursor queryCursor = appDB.query("MacroGroupDetail",
				null, whereCls, null, null, null, 
				"CodGruppo");

		if (queryCursor == null) {
	        Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllGroupByMacroGroupCode(): queryCursor = null ");
			return null;
		} else { 
			// On an empty cursor moveToFirst leaves it after the last row. The loop then never
			// runs, and the method returns an empty list rather than null.
			queryCursor.moveToFirst(); 
			while (!queryCursor.isAfterLast()) {
				MacroGroupDetail aGroupRecord = getMacroGroupDetailFromCursor(queryCursor);
				listMacroGroupDetail.add(aGroupRecord);
				queryCursor.moveToNext();
			}
		}

		if (queryCursor!= null) {
			if (!queryCursor.isClosed())
				queryCursor.close();
		} 
        Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllGroupByMacroGroupCode(): listMacroGroupDetail.size() = " + listMacroGroupDetail.size());
		return listMacroGroupDetail;
	}

	/**
	  * Ritorna un'istanza del MacroGroupDetail con il codice del gruppo specificato
	  * @param appDB il riferimento all'appDB
	  * @param codGruppo Il codice del gruppo da recuperare
	  * @return MacroGroupDetail con il codice gruppo specificato
	  * null se non viene trovato nessun record
	  */
	public static MacroGroupDetail fetchSingleMacroGroupDetail(SQLiteDatabase appDB, int codGruppo) {
		MacroGroupDetail mySingleMacroGroupDetail = null;
		// This looks up by group code only. If a group appears under several macro groups, just
		// one of those rows is returned.
		Cursor queryCursor = appDB.query(true, "MacroGroupDetail",
				null, "CodGruppo=" + codGruppo, null, 
				null, null, null, null);

		if (queryCursor == null) {
			return null;
		} else if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		} else {
			queryCursor.moveToFirst();
			if (!queryCursor.isAfterLast()) {
				mySingleMacroGroupDetail = getMacroGroupDetailFromCursor(queryCursor);
			}        	
		}

		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return mySingleMacroGroupDetail;
	}
	
	/**
	 * The constructor takes the macro group code first and the group code second; swapping the
	 * columns would silently invert the pair.
	 */
	private static MacroGroupDetail getMacroGroupDetailFromCursor(Cursor queryCursor) {
		return new MacroGroupDetail( 
				queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodMacroGruppo")), 
				queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodGruppo")))
			;
	}

	private static ContentValues createContentValues(MacroGroupDetail MacroGroupDetail) {
		ContentValues values = new ContentValues();
		values.put("CodMacroGruppo", MacroGroupDetail.getCodMacroGruppo());
		values.put("CodGruppo", MacroGroupDetail.getCodGruppo());
		return values;
	}

}
