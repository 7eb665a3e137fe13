/*
 * Stores and reads payment types in the DefFormePag table, each with a code (Sigla), a kind
 * (Tipo), a description, a cash flag and a fiscal destination. Rows are added only by insert and
 * removed only all at once, since no update method exists. Reads rebuild objects through
 * getTipoPagamentiListFromCursor. They can return all rows, every row with a given text Sigla, or
 * the first row with a given numeric Sigla.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.TipiPagamenti;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTipoPagamentiAdapter
{
	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public static long insertTipoPagamento(SQLiteDatabase db, TipiPagamenti tipiPagamenti)
	{
		ContentValues args = createContentValuesTipoPagamentoList(tipiPagamenti);
	
		return db.insert("DefFormePag", null, args);
	}
	
	/**
	 * Deletes every row; no other method here removes rows.
	 */
	public static void clearTipoPagamentoLists(SQLiteDatabase db)
	{
		String clearQuery = "DELETE FROM " + "DefFormePag";
		
		db.execSQL(clearQuery);
	}
	
	/**
	 * Returns null only when no cursor is returned; an empty table gives an empty list.
	 */
	public static List<TipiPagamenti> fetchAllTipoPagamento(SQLiteDatabase db)
	{		
		List<TipiPagamenti> listTipoPagamenti = null;
		
		Cursor queryCursor = db.query("DefFormePag", null, 
			null, null, null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteTipoPagamentiAdapter.fetchAllTipoPagamento(): queryCursor = null ");
			
			return null;
		}
		
		listTipoPagamenti = new ArrayList<TipiPagamenti>();
		
		queryCursor.moveToFirst();
		
		while (!queryCursor.isAfterLast())
		{
			TipiPagamenti tempTipoPagamento = getTipoPagamentiListFromCursor(queryCursor);
			
			listTipoPagamenti.add(tempTipoPagamento);
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteTipoPagamentiAdapter.fetchAllTipoPagamento(): listTipoPagamenti.size() = " + listTipoPagamenti.size());

		return listTipoPagamenti;
	}
	
	/**
	 * Matches Sigla through a bound argument and returns every matching row, so all duplicates of
	 * a code appear. No match gives an empty list.
	 */
	public static List<TipiPagamenti> fetchAllTipoPagamentiBySigla(SQLiteDatabase db, String sigla)
	{
		List<TipiPagamenti> listTipoPagamenti = null;
		
		Cursor queryCursor = db.query("DefFormePag", 
				null, 
				"Sigla" +"=?", 
				new String[]{String.valueOf(sigla)}, null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteTipoPagamentiAdapter.fetchAllTipoPagamentiBySigla(): queryCursor = null ");
			
			return null;
		}
		
		listTipoPagamenti = new ArrayList<TipiPagamenti>();
		
		queryCursor.moveToFirst();
		
		while (!queryCursor.isAfterLast())
		{
			TipiPagamenti tempTipoPagamento = getTipoPagamentiListFromCursor(queryCursor);
			
			listTipoPagamenti.add(tempTipoPagamento);
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteTipoPagamentiAdapter.fetchAllTipoPagamentiBySigla(): listTipoPagamenti.size() = " + listTipoPagamenti.size());

		return listTipoPagamenti;
	}
	
	/**
	 * Takes Sigla as an int placed directly into the condition. Returns the first distinct match,
	 * or null when there is none.
	 */
	public static TipiPagamenti fetchSingleTipoPagamenti(SQLiteDatabase db, int sigla)
	{
		TipiPagamenti dbTipoPagamenti = null;
		
		Cursor queryCursor = db.query(true, "DefFormePag", null, 
							"Sigla" + "=" + sigla, null, null, null, null, null);
		
		if (queryCursor == null)
		{
			return null;
		}
		
		if (queryCursor.getCount() == 0)
		{
			queryCursor.close();
			
			return null;
		}
		
		queryCursor.moveToFirst();
		
		if (!queryCursor.isAfterLast())
		{
			dbTipoPagamenti = getTipoPagamentiListFromCursor(queryCursor);
		}
		
		if (!queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		return dbTipoPagamenti;
	}
	
	/**
	 * The constructor takes Sigla, Tipo, Descrizione, ContantiFlag, DestFisc, an order that
	 * differs from the order used in createContentValuesTipoPagamentoList. Columns are looked up
	 * by name, so only the constructor's order matters here.
	 */
	private static TipiPagamenti getTipoPagamentiListFromCursor(Cursor dataCursor)
	{
		TipiPagamenti dbTipoPagamenti = new TipiPagamenti
		(
				dataCursor.getString(dataCursor.getColumnIndexOrThrow("Sigla")),				
				dataCursor.getString(dataCursor.getColumnIndexOrThrow("Tipo")),
				dataCursor.getString(dataCursor.getColumnIndexOrThrow("Descrizione")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("ContantiFlag")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("DestFisc")));
		
		return dbTipoPagamenti;
	}
	
	/**
	 * Writes all five columns and leaves none out, since no update uses these values.
	 */
	private static ContentValues createContentValuesTipoPagamentoList(TipiPagamenti tipoPagamenti)
	{
		ContentValues args = new ContentValues();
		
		args.put("Tipo", tipoPagamenti.getTipo());
		args.put("Sigla", tipoPagamenti.getSigla());
		args.put("Descrizione", tipoPagamenti.getDescrizione());		
		args.put("DestFisc", tipoPagamenti.getDestFisc());
		args.put("ContantiFlag", tipoPagamenti.getContantiFlag());
				
		return args;
	}
}
