/*
 * Stores and reads one POS configuration string in the "PosConfigs" table. Every insert writes the
 * row under the fixed ID 1, and fetchSinglePosConfig reads only that ID, so the configuration
 * lives in a single row keyed by that constant. clearPosConfigs empties the table.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLitePosConfigsDBAdapter {
	

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINE DI CLEAR
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static void clearPosConfigs(SQLiteDatabase database) {
	    database.execSQL("DELETE FROM PosConfigs");
	}

	public static long insertPosConfig(SQLiteDatabase database, String posConfig) {
		ContentValues newValues = createContentValues(posConfig);
	    return database.insert("PosConfigs", null, newValues);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINE HELPER PER I CONTENTVALUES
	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static ContentValues createContentValues(String PosConfigValue){
	    ContentValues values = new ContentValues();
	    // The key is always 1, matching the "ID=1" filter in fetchSinglePosConfig; a value stored
	    // under any other key would never be read back.
	    values.put("ID", 1);
	    values.put("PosConfig", PosConfigValue);
	    return values; 
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER IL CURSOR
	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static String getPosConfigFromCursor(Cursor cursor) {
		// Throws IllegalArgumentException if the table has no PosConfig column.
		String returnValue = cursor.getString(cursor.getColumnIndexOrThrow("PosConfig"));
		return returnValue;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER IL DB
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static String fetchSinglePosConfig( SQLiteDatabase database ) {
		Cursor queryCursor;
		String returnValue = null;
		queryCursor = database.query(true, "PosConfigs",
											null ,
											"ID=1" 
											, null
											, null 
											, null, null,null);

		// Null comes back both when nothing is stored and when the query fails, so a caller cannot
		// tell these apart.
		if ((queryCursor == null) || (queryCursor.getCount() == 0)) {
			if (queryCursor != null) {
				queryCursor.close();
			}
			return null;
		}
		
		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast())  {
			returnValue = getPosConfigFromCursor(queryCursor);
	    } else {
	    	returnValue = null;
	    }
		
		//PULIZIA CURSOR
		if (queryCursor != null)
		{
			if (queryCursor.isClosed() == false){ 
				queryCursor.close();
			}		
		}
        return returnValue;
	}


}
