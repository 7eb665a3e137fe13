/*
 * Creates, updates, deletes and reads printer entries in the "Stampanti" table, keyed by
 * IdStampante. Update, delete and the single fetch pass the ID as a bound selection argument.
 * createContentValues is shared by insert and update; its flag writes the key only on insert.
 * getPrinterListFromCursor turns each row into a PrinterList with ID, name and type, and each
 * fetch closes its cursor before returning.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.PrinterList;

import java.util.ArrayList;
import java.util.List;

public class SQLitePrinterListDBAdapter {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI INSERT
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static long insertPrinterList(SQLiteDatabase database, PrinterList newPrinterList) {
		// The printer's own ID is written as the key; insert returns the new row ID, or -1 if
		// SQLite reports an error.
		ContentValues newValues = createContentValues(newPrinterList, true);
		return database.insert("Stampanti", null, newValues);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI UPDATE
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static long updatePrinterList(SQLiteDatabase database, PrinterList afterProcessingToSave) {
		// The key is left out of the values so it is never rewritten; the row is found by the
		// bound ID, and the result counts rows changed, 0 when no printer has that ID.
		ContentValues newValues = createContentValues(afterProcessingToSave, false);
	    return database.update("Stampanti"
		    	    		, newValues
		    	    		, "IdStampante=?" 
		    	    		, new String[]{ String.valueOf(afterProcessingToSave.getIDStampante()) });
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI DELETE
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static long deletePrinterList(SQLiteDatabase database, int afterProcessingToDeleteBy) {
	    // Returns how many rows were deleted, 0 when no printer has the given ID.
	    return database.delete("Stampanti"
	    		, "IdStampante=?" 
	    		, new String[]{ String.valueOf(afterProcessingToDeleteBy) });
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI FETCH
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static List<PrinterList> fetchAllPrinterList(SQLiteDatabase database) {
		// No ordering is given, so printers come back in the order SQLite returns them.
		Cursor queryCursor = database.query("Stampanti" 
					, null
					, null 
					, null 
					, null 
					, null
					, null);
		// Null marks a failed query; an empty table gives an empty list.
		if (queryCursor == null) {
			Log.d("BaccoDroid","SQLitePrinterListDBAdapter.fetchAllPrinterList(): queryCursor = null ");
			return null;
		}


		List<PrinterList> listConfigPrinters = new ArrayList<PrinterList>();
		queryCursor.moveToFirst();
		while (!queryCursor.isAfterLast())  { 
			listConfigPrinters.add(getPrinterListFromCursor(queryCursor));
			queryCursor.moveToNext();
		}
		
		if(queryCursor != null) {
			if(queryCursor.isClosed() == false) { 
				queryCursor.close();
			}
		}
		
		Log.d("BaccoDroid","SQLitePrinterListDBAdapter.fetchAllPrinterList(): listConfigPrinters.size() = " + listConfigPrinters.size());
		return listConfigPrinters; 
	}

	public static PrinterList fetchSinglePrinterListByID(SQLiteDatabase database, int IDStampa ) {
		Cursor queryCursor;
		PrinterList returnPrinterList = null;
		// Distinct query with the ID bound as an argument; only the first row is used.
		queryCursor = database.query(true, "Stampanti",
					null ,
					"IdStampante=?" 
					, new String[]{ String.valueOf(IDStampa) }
					, null 
					, null, null,null);
		// Returns null when no printer has this ID, after closing the cursor.
		if ((queryCursor == null) || (queryCursor.getCount() == 0)) {
			if (queryCursor != null) {
				queryCursor.close();
			}
			return null;
		}
		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast()) {
			returnPrinterList = getPrinterListFromCursor(queryCursor);
	    } else {
	    	returnPrinterList = null;
	    }
		
		if (queryCursor != null) {
			if (queryCursor.isClosed() == false){
				queryCursor.close();
			}
		}
        return returnPrinterList;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI CLEAR
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static void clearPrinterList(SQLiteDatabase database) {
	    database.execSQL("DELETE FROM Stampanti");	
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER IL CURSOR
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private static PrinterList getPrinterListFromCursor(Cursor cursor) {
		// Reads the same three columns that createContentValues writes; a missing column makes
		// getColumnIndexOrThrow throw IllegalArgumentException.
		PrinterList returnPrinterList = new PrinterList(cursor.getInt(cursor.getColumnIndexOrThrow("IdStampante"))
			, cursor.getString(cursor.getColumnIndexOrThrow("NomeStampante"))
			, cursor.getString(cursor.getColumnIndexOrThrow("TipoStampante")));
		return returnPrinterList;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER I CONTENTVALUES
	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static ContentValues createContentValues(PrinterList printerList, boolean addWithIdKey){
	    ContentValues values = new ContentValues();
	    // True only from insertPrinterList, so updates keep the existing IdStampante.
	    if (addWithIdKey) {
	    	values.put("IdStampante", printerList.getIDStampante());
	    }
	    values.put("NomeStampante", printerList.getNomeStampante());
	    values.put("TipoStampante", printerList.getTipoStampante());
	    return values; 
	}
}
