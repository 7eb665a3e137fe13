package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.syriza.android.baccodroid.dbclass.MessaggiAlTavolo;

import java.util.ArrayList;
import java.util.List;

/**
 * The table is named MessaggioAlTavolo, in the singular, while the class and the model use
 * MessaggiAlTavolo. Every statement here uses the table name.
 */
public class SQLiteMessaggiAlTavoloDBAdapter {
	
    /**
     * Cancella tutti i record della tabella MessaggioAlTavolo
     * @param appDB riferimento al database
     */
	public static void clearMessaggiAlTavolo(SQLiteDatabase appDB) {
		appDB.execSQL("DELETE FROM MessaggioAlTavolo");
	}

	/**
	  * Inserisce un MessaggiAlTavolo nel database 
	  * @param appDB riferimento al database
	  * @param aMsg Un'istanza del messaggio da inserire
	  * @return L'id della riga inserito, oppure -1 in caso di errore
	  */
	public static long insertMessaggiAlTavolo(SQLiteDatabase appDB, MessaggiAlTavolo aMsg) 
	{
		return appDB.insert("MessaggioAlTavolo", null, createContentValues(aMsg));
	}
	
	/**
	  * Crea un'elenco di tutto il contenuto della tabella MessaggioAlTavolo del database
	  * @param appDB riferimento al database
	  * @return Lista dei messaggi, null se la query fallisce o la tabella e' vuota
	  */
	public static List<MessaggiAlTavolo> fetchAllMessaggiAlTavolo(SQLiteDatabase appDB) {
		List<MessaggiAlTavolo> listaMessaggi =new ArrayList<MessaggiAlTavolo>();
		Cursor queryCursor = appDB.query(true, "MessaggioAlTavolo", null, null, null, null, null, null, null);

		// Both a null cursor and an empty table return null, never an empty list, so callers must
		// check for null before iterating.
		if (queryCursor == null) {
			return null;
		} else if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		} else {
			MessaggiAlTavolo record = new MessaggiAlTavolo(); 
			queryCursor.moveToFirst(); 
			while (!queryCursor.isAfterLast()) {
				record = getMessaggiAlTavoloFromCursor(queryCursor);
				listaMessaggi.add(record);
				queryCursor.moveToNext();
			}
		}

		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return listaMessaggi;
	}

	/**
	  * Ritorna il MessaggiAlTavolo con l'id specificato
	  * @param appDB il riferimento all'appDB
	  * @param id L'id del record da recuperare
	  * @return MessaggiAlTavolo con l'id specificato
	  * null se non viene trovato nessun record
	  */
	public static MessaggiAlTavolo fetchSingleMessaggiAlTavolo(SQLiteDatabase appDB, int id) {
		MessaggiAlTavolo mySingleMessagiAlTavolo = null;
		Cursor queryCursor = appDB.query(true, "MessaggioAlTavolo",
				null, "ID=" + id, null, 
				null, null, null, null);

		if (queryCursor == null) {
			return null;
		} else if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return null;
		} else {
			// Only the first row matching the ID is read.
			queryCursor.moveToFirst();
			if (!queryCursor.isAfterLast()) {
				mySingleMessagiAlTavolo = getMessaggiAlTavoloFromCursor(queryCursor);
			}        	
		}
		if (!queryCursor.isClosed()) {
			queryCursor.close();
		}
		return mySingleMessagiAlTavolo;
	}
	
    /**
     * ID maps to IDMessaggio and Descrizione to the message text. createContentValues writes the
     * same two columns.
     */
    private static MessaggiAlTavolo getMessaggiAlTavoloFromCursor(Cursor queryCursor) {
    	MessaggiAlTavolo aMessaggio = new MessaggiAlTavolo();
    	
    	aMessaggio.setIDMessaggio(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ID")));
    	aMessaggio.setMessaggio(queryCursor.getString(queryCursor.getColumnIndexOrThrow("Descrizione")));
        
        return aMessaggio;
    }

    /**
     * The ID is written from the object, so the caller chooses the key of the inserted row.
     */
    private static ContentValues createContentValues(MessaggiAlTavolo aMessaggioAlTavolo) {
        ContentValues values = new ContentValues();
        
        values.put("ID", aMessaggioAlTavolo.getIDMessaggio());
        values.put("Descrizione", aMessaggioAlTavolo.getMessaggio());
        
        return values;
    }
}
