package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the PercScontiServizi table. Each row has an ID, a flag, a percentage, a
 * value and a reason code with its description.
 */
public class SQLitePercScontiServiziDBAdapter {
	
    /**
     * Cancella tutti i record della tabella PercScontiServizi
     * @param appDB riferimento al database
     */
	public static void clearPercScontiServizi(SQLiteDatabase appDB) {
		appDB.execSQL("DELETE FROM PercScontiServizi");
	}

	/**
	  * Inserisce un singolo PercScontiServizi nel database 
	  * @param appDB riferimento al database
	  * @param PercSconti Un'istanza di PercScontiServizi da inserire
	  * @return L'id della riga inserito, oppure -1 in caso di errore
	  */
	public static long insertPercScontiServizi(SQLiteDatabase appDB, PercScontiServizi PercSconti) 
	{
		return appDB.insert("PercScontiServizi", null, createContentValues(PercSconti));
	}
	
	/**
	  * Crea un'elenco di tutti i PercScontiServizi del database
	  * @param appDB riferimento al database
	  * @param context contesto usato per la descrizione della riga "nessuno sconto"
	  * @return Lista preceduta dalla riga "nessuno sconto", null se la query fallisce o la tabella e' vuota
	  */
	public static List<PercScontiServizi> fetchAllPercScontiServizi(SQLiteDatabase appDB, Context context) {
		List<PercScontiServizi> listaPercScontiServizi =new ArrayList<PercScontiServizi>();
		// This is a distinct query with no ordering, so the stored rows come back in the order
		// SQLite returns them.
		Cursor queryCursor = appDB.query(true, "PercScontiServizi", null, null, null, null, null, null, null);

		// A null cursor or an empty table gives null. Otherwise the list holds one synthetic entry
		// plus every row, so 3 rows give 4 entries.
		if (queryCursor == null) {
			return null;
		} else if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		} else {
			// Per prima cosa aggiunge una riga che indicare nessun sconto.
			// NON è contenuto nel database
			PercScontiServizi noDiscount = new PercScontiServizi(); 
			// ID -1 marks the synthetic "no discount" entry. A stored row with ID -1 would look
			// the same to callers that match on ID.
			noDiscount.setID(-1);
			// The label gets a " - " prefix. Flag, Perc and Valore keep the defaults of the
			// no-argument constructor.
			noDiscount.setDescrizioneCausale(" - " + context.getString(R.string.lbl_NessunoSconto));
			listaPercScontiServizi.add(noDiscount);
			queryCursor.moveToFirst(); 
			while (!queryCursor.isAfterLast()) {
				PercScontiServizi record = getPercScontiServiziFromCursor(queryCursor);
				listaPercScontiServizi.add(record);
				queryCursor.moveToNext();
			}
		}

		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return listaPercScontiServizi;
	}
	
	/**
	  * Ritorna il PercScontiServizi con l'id specificato
	  * @param appDB il riferimento all'appDB
	  * @param id L'id del record da recuperare
	  * @return PercScontiServizi con l'id specificato
	  * null se non viene trovato nessun record
	  */
	public static PercScontiServizi fetchSinglePercScontiServizi(SQLiteDatabase appDB, int id) {
		PercScontiServizi mySinglePercSconti = null;
		Cursor queryCursor = appDB.query(true, "PercScontiServizi",
				null, "ID=" + id, null, 
				null, null, null, null);

		if (queryCursor == null) {
			return null;
		} else if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		} else {
			queryCursor.moveToFirst();
			// Only the first row matching the ID is read.
			if (!queryCursor.isAfterLast()) {
				mySinglePercSconti = getPercScontiServiziFromCursor(queryCursor);
			}        	
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return mySinglePercSconti;

	}
	
    private static PercScontiServizi getPercScontiServiziFromCursor(Cursor queryCursor) {
    	PercScontiServizi aPercSconti = new PercScontiServizi();
    	
    	aPercSconti.setID(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ID")));
    	aPercSconti.setFlag(queryCursor.getString(queryCursor.getColumnIndexOrThrow("Flag")));
    	// Perc and Valore are read as doubles; createContentValues writes them from the same
    	// getters.
    	aPercSconti.setPerc((queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("Perc"))));
    	aPercSconti.setValore((queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("Valore"))));
    	aPercSconti.setCodiceCausale(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("CodiceCausale")));
    	aPercSconti.setDescrizioneCausale(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescrizioneCausale")));
        
        return aPercSconti;

    }

    private static ContentValues createContentValues(PercScontiServizi details) {
        ContentValues values = new ContentValues();
        
        values.put("ID", details.getID());
        values.put("Flag", details.getFlag());
        values.put("Valore", details.getValore());
        values.put("Perc", details.getPerc());
        values.put("CodiceCausale", details.getCodiceCausale());
        values.put("DescrizioneCausale", details.getDescrizioneCausale());
        
        return values;
    }
}
