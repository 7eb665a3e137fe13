/*
 * Converts OrderMemorizzato objects to and from rows of the ordineMemorizzato table. Insert,
 * update and delete all key rows by the Code column, and clearOrdini empties the table.
 * createContentValues builds rows for writing, and getOrdineMemorizzatoFromCursor decodes rows on
 * reading. Boolean fields are stored as the integers 1 and 0, and only a stored 1 reads back as
 * true. fetchAllOrdiniMemorizzati reads every row in a fixed order and returns a copy of each
 * decoded row.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.OrderMemorizzato;

import java.util.ArrayList;
import java.util.List;

public class SQLiteOrdineMemDBAdapter {
	
	/**
	 * Writes the Code column too, so the new row keeps the object's code. Returns the new row id,
	 * or -1 if SQLiteDatabase.insert fails.
	 */
	public static long insertOrdineDaMem(SQLiteDatabase appDB, OrderMemorizzato ordine) {
		return appDB.insert("ordineMemorizzato", null, createContentValues(ordine, true));
	}
	
	/**
	 * Passes withcode false, so the Code column is never rewritten and is used only to pick the
	 * row; for code 7 the filter is "Code=7". The initial -1 is always replaced by the count of
	 * updated rows, which is 0 when no row has that code.
	 */
	public static long updateOrdineDaMem(SQLiteDatabase appDB, OrderMemorizzato ordine) {
		long rowsUpdated = -1;
		String whereClause = "Code=" + ordine.getCode();
        rowsUpdated = appDB.update("ordineMemorizzato", createContentValues(ordine, false), whereClause, null);
        return rowsUpdated;
	}

    /**
     * Returns how many rows were deleted, which is 0 when no row has the given code.
     */
    public static long deleteOrdineDaMem(SQLiteDatabase appDB, int code) {
        return appDB.delete("ordineMemorizzato", "Code=" + code, null);
    }
	
	/**
	 * Ritorna un'elenco di tutti i record della tabella ordineMemorizzato
	 * @param appDB riferimento al database
	 * @return Lista degli ordini memorizzati, null se la query fallisce
	 */
	public static List<OrderMemorizzato> fetchAllOrdiniMemorizzati(SQLiteDatabase appDB) {
		List<OrderMemorizzato> listOrdini = new ArrayList<OrderMemorizzato>();

		// An empty selection adds no WHERE filter, so every row of the table is read.
		String whereCls = "";
		// Sorts by parent lock id descending, then by LockID descending. For example, rows (parent
		// 0, lock 5), (3, 1) and (3, 2) come back as (3, 2), (3, 1), (0, 5).
		Cursor queryCursor = appDB.query("ordineMemorizzato",
				null, 
				whereCls,
				null, null, null, 
				"LockID_PADRE_Modifiers"
				+ " Desc"
				+ "," + "LockID"
				+ " Desc"
				);
		if (queryCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllOrdiniMemorizzati(): queryCursor = null ");
			return null;
		} else { 
			queryCursor.moveToFirst();
			while (!queryCursor.isAfterLast()) {
				OrderMemorizzato aOrdine = getOrdineMemorizzatoFromCursor(queryCursor);
				// Each row is copied field by field into a new object before it is added to the
				// list. Weight is read from the row but not set on the copy.
				OrderMemorizzato anOrderTransmit = new OrderMemorizzato();

				//Memorizza solo dei dati essenziali, i restanti valori verranno ignorati
				anOrderTransmit.setCode(aOrdine.getCode());
				anOrderTransmit.setNumTesseraConto(aOrdine.getNumTesseraConto());
				anOrderTransmit.setArticoloConSubArticoliFlag(aOrdine.getArticoloConSubArticoliFlag());
				anOrderTransmit.setArticoloConSubArticoliChiusiFlag(aOrdine.getArticoloConSubArticoliChiusiFlag());
				anOrderTransmit.setContoSepID(aOrdine.getContoSepID());
				anOrderTransmit.setContoSepID_Save(aOrdine.getContoSepID_Save());
				anOrderTransmit.setDescription(aOrdine.getDescription());
				anOrderTransmit.setDispatchingPreparationNoteTimeFromEpoch(aOrdine.getDispatchingPreparationNoteTimeFromEpoch());
				anOrderTransmit.sethasWeightFlag(aOrdine.gethasWeightFlag());
				anOrderTransmit.setItemCheckedForVoid(aOrdine.isItemCheckedForVoid());
				anOrderTransmit.setLockID(aOrdine.getLockID());
				anOrderTransmit.setQty(aOrdine.getQty());
				anOrderTransmit.setMasterNumVoce(aOrdine.getMasterNumVoce());
				anOrderTransmit.setNote(aOrdine.getNote());
				anOrderTransmit.setNoteCheckedForVoid(aOrdine.isNoteCheckedForVoid());
				anOrderTransmit.setOrderItemTimeFromEpoch(aOrdine.getOrderItemTimeFromEpoch());
				anOrderTransmit.setPreparationNoteCode(aOrdine.getPreparationNoteCode());
				anOrderTransmit.setPrice(aOrdine.getPrice());
				anOrderTransmit.setPriceInOrigine(aOrdine.getPriceInOrigine());
				anOrderTransmit.setLockID_Padre(aOrdine.getLockID_Padre());
				
				listOrdini.add(anOrderTransmit);
				queryCursor.moveToNext();
			}
		}

		if (queryCursor != null) {
			if (!queryCursor.isClosed())
				queryCursor.close();
		} 
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllOrdiniMemorizzati(): listOrdini.size() = " + listOrdini.size());
		return listOrdini;		
	}
	
	public static void clearOrdini(SQLiteDatabase appDB) {
		appDB.execSQL("DELETE FROM ordineMemorizzato");
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any of these
	 * columns. The epoch time columns are read with getInt, so their values are limited to the int
	 * range.
	 */
	private static OrderMemorizzato getOrdineMemorizzatoFromCursor(Cursor queryCursor) {
		OrderMemorizzato aOrdine = new OrderMemorizzato(); 
		aOrdine.setCode(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("Code")));
		aOrdine.setQty(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("Quantity")));
		aOrdine.setNumTesseraConto(queryCursor.getString(queryCursor.getColumnIndexOrThrow("CodiceTessera")));

		// The same flag variable is reused for each boolean column. A stored 1 gives true, and 0,
		// 2 or a NULL (which getInt reads as 0) give false.
		int flagInt = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ArticoloConSubArticoliFlag"));
		aOrdine.setArticoloConSubArticoliFlag((flagInt == 1 ? true : false ));

		flagInt = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ArticoloConSubArticoliChiusiFlag"));
		aOrdine.setArticoloConSubArticoliChiusiFlag((flagInt == 1 ? true : false ));

		aOrdine.setContoSepID(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ContoSepID")));
		aOrdine.setContoSepID_Save(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ContoSepID_Save")));
		aOrdine.setDescription(queryCursor.getString(queryCursor.getColumnIndexOrThrow("Description")));
		aOrdine.setDispatchingPreparationNoteTimeFromEpoch(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("DispatchingPreparationNoteTimeFromEpoch")));

		flagInt = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("hasWeightFlag"));
		aOrdine.sethasWeightFlag((flagInt == 1 ? true : false ));

		flagInt= queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ItemCheckedForVoid"));
		aOrdine.setItemCheckedForVoid((flagInt == 1 ? true : false ));

		aOrdine.setLockID(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("LockID")));
		aOrdine.setMasterNumVoce(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("MasterNumVoce")));
		aOrdine.setNote(queryCursor.getString(queryCursor.getColumnIndexOrThrow("Note")));

		flagInt = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("NoteCheckedForVoid"));
		aOrdine.setNoteCheckedForVoid((flagInt == 1 ? true : false ));

		aOrdine.setOrderItemTimeFromEpoch(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("OrderItemTimeFromEpoch")));
		aOrdine.setPreparationNoteCode(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("PreparationNoteCode")));
		aOrdine.setPrice(queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("Price")));
		aOrdine.setPriceInOrigine(queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("PriceInOrigine")));
		aOrdine.setLockID_Padre(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("LockID_PADRE_Modifiers")));
		aOrdine.setWeight(queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("Weight")));
		
		return aOrdine;
	}
	
	/**
	 * withcode is true for insert and false for update, so an update never touches the key it
	 * matches on. Booleans are written as 1 or 0, which is the only encoding the reading side maps
	 * back correctly.
	 */
	private static ContentValues createContentValues(OrderMemorizzato pOrderTransmit, boolean withcode) {
		ContentValues values = new ContentValues();
		if (withcode) {
			values.put("Code", pOrderTransmit.getCode());
		}
		values.put("CodiceTessera", pOrderTransmit.getNumTesseraConto());

		int flagVal = pOrderTransmit.getArticoloConSubArticoliFlag() ? 1 : 0;
		values.put("ArticoloConSubArticoliFlag", flagVal);
		
		flagVal = pOrderTransmit.getArticoloConSubArticoliChiusiFlag() ? 1 : 0;
		values.put("ArticoloConSubArticoliChiusiFlag", flagVal);
		
		values.put("ContoSepID", pOrderTransmit.getContoSepID());
		values.put("ContoSepID_Save", pOrderTransmit.getContoSepID_Save());
		values.put("Description", pOrderTransmit.getDescription());
		values.put("DispatchingPreparationNoteTimeFromEpoch", pOrderTransmit.getDispatchingPreparationNoteTimeFromEpoch());

		flagVal = pOrderTransmit.gethasWeightFlag() ? 1 : 0;
		values.put("hasWeightFlag", flagVal);
		
		flagVal = pOrderTransmit.isItemCheckedForVoid() ? 1 : 0;
		values.put("ItemCheckedForVoid", flagVal);
		
		values.put("LockID", pOrderTransmit.getLockID());
		values.put("Quantity", pOrderTransmit.getQty());
		values.put("MasterNumVoce", pOrderTransmit.getMasterNumVoce());
		values.put("Note", pOrderTransmit.getNote());

		flagVal = pOrderTransmit.isNoteCheckedForVoid() ? 1 : 0;
		values.put("NoteCheckedForVoid", flagVal);
		
		values.put("OrderItemTimeFromEpoch", pOrderTransmit.getOrderItemTimeFromEpoch());
		values.put("PreparationNoteCode", pOrderTransmit.getPreparationNoteCode());
		values.put("Price", pOrderTransmit.getPrice());
		values.put("PriceInOrigine", pOrderTransmit.getPriceInOrigine());
		// The parent lock id goes into LockID_PADRE_Modifiers, the column that
		// fetchAllOrdiniMemorizzati sorts by first.
		values.put("LockID_PADRE_Modifiers", pOrderTransmit.getLockID_Padre());
		values.put("Weight", pOrderTransmit.getWeight());		
		
		return values;
	}

}
