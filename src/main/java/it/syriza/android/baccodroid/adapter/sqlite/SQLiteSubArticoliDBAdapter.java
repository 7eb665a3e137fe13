/*
 * Reads and writes rows of VociSubArticoli, each identified by the pair CodArt and Position. Each
 * row also carries a sub-article code, a price, a comment code and text, and a choice-group code.
 * Writes go through createContentValues and reads rebuild objects through
 * getSubArticoliFromCursor. Besides listing all rows or one article's rows, three checks answer
 * yes-or-no questions by counting matching rows: whether an article has any row in a choice group,
 * whether a code belongs to an article directly or through the products table, and whether it is a
 * fixed entry with choice group 0.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.SubArticoli;

import java.util.ArrayList;
import java.util.List;

public class SQLiteSubArticoliDBAdapter
{
	public static long insertSubArticoli(SQLiteDatabase db, SubArticoli subarticoli)
	{
		ContentValues args = createContentValues(subarticoli);
		
		return db.insert("VociSubArticoli", null, args);
	}
	
	/**
	 * The row is found by CodArt and Position together. Both are also written back with the same
	 * values, so the key does not change. Returns the number of rows updated.
	 */
	public static long updateSubArticoli(SQLiteDatabase db, SubArticoli subarticoli)
	{
		ContentValues args = createContentValues(subarticoli);
		
		return db.update("VociSubArticoli", 
					args, "CodArt" + "=" + subarticoli.getCodArt() 
					+ " AND " + "Position" + "=" + subarticoli.getPosition(), null);
	}
	
	/**
	 * Deletes the rows matching both CodArt and Position and returns how many were removed, which
	 * is 0 when none match.
	 */
	public static long deleteSubArticoli(SQLiteDatabase db, int codeArt, int position)
	{
		return db.delete("VociSubArticoli", "CodArt" + "=" + codeArt 
				+ " AND " + "Position" + "=" + position, null);
	}
	
	/**
	 * Returns null only when no cursor is returned; an empty table gives an empty list.
	 */
	public static List<SubArticoli> fetchAllSubArticoliLists(SQLiteDatabase db)
	{
		List<SubArticoli> listSubArticolis = null;
						
		Cursor queryCursor = db.query("VociSubArticoli", null, null, null, null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllSubArticoliLists(): queryCursor = null ");
			
			return null;
		}
		
		listSubArticolis = new ArrayList<SubArticoli>();
		
		queryCursor.moveToFirst();
		
		while (!queryCursor.isAfterLast())
		{
			SubArticoli tempSubArticoli = getSubArticoliFromCursor(queryCursor);
			
			listSubArticolis.add(tempSubArticoli);
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllSubArticoliLists(): listSubArticolis.size() = " + listSubArticolis.size());
		
		return listSubArticolis;
	}
	
	/**
	 * Lists every position of one article in the order SQLite returns them; an article with no
	 * rows gives an empty list.
	 */
	public static List<SubArticoli> fetchAllSubArticolisBySubArticoliCode(SQLiteDatabase db, int codArt)
	{
		List<SubArticoli> listSubArticolis = null;
						
		Cursor queryCursor = db.query("VociSubArticoli", null, "CodArt" + "=?", 
									new String[]{String.valueOf(codArt)}, 
										null, null, null);
				
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllSubArticolisBySubArticoliCode(): queryCursor = null ");
			
			return null;
		}
		
		listSubArticolis = new ArrayList<SubArticoli>();
		
		queryCursor.moveToFirst();
		
		while (!queryCursor.isAfterLast())
		{
			SubArticoli tempSubArticoli = getSubArticoliFromCursor(queryCursor);
			
			listSubArticolis.add(tempSubArticoli);
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllSubArticolisBySubArticoliCode(): listSubArticolis.size() = " + listSubArticolis.size());
		
		return listSubArticolis;
	}
	
	/**
	 * Returns true when at least one row of codArt has CodiceGruppoScelta above 0; rows with 0 or
	 * a negative code do not count.
	 */
	public static boolean fetchGetPresenzaGruppiScelta(SQLiteDatabase db, int codArt)
	{
        Cursor queryCursor = db.query ("VociSubArticoli", null, "CodArt" + "=" + 
        		codArt + " And " + "CodiceGruppoScelta" + " > 0", null, null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetPresenzaGruppiSceltaArticoli(): queryCursor = null ");
			
			return false;
		}
		
		queryCursor.moveToFirst();
		
		int m = queryCursor.getCount();
		
		boolean bVoce = m > 0;

		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetPresenzaGruppiSceltaArticoli(): PresenzaGruppiScelta = " + bVoce);
		
		return bVoce;
	}
	
	/**
	 * Works in two steps. The first step accepts any row with CodArt = numero and CodSubArt =
	 * grapp. If there is none, the join looks for rows of numero whose CodSubArt equals the grapp
	 * column of the product whose code equals the grapp argument. Example: numero 10 and grapp 55,
	 * with no row (10, 55); product 55 has grapp 7 and the row (10, 7) exists, so the result is
	 * true.
	 */
	public static boolean fetchGetPresenzaArticoloNelMenu(SQLiteDatabase db, int numero, int grapp)
	{
		// controllo la presenza dell'articoli nelle fisse
		
        Cursor queryCursor = db.query (
        		"VociSubArticoli", 
        		null, 
        		"CodArt" + "=" + numero + " And " + "CodSubArt" + 
        										" = " + grapp, 
										null, null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetPresenzaArticoloNelMenu(): queryCursor = null ");
			
			return false;
		}
		
		queryCursor.moveToFirst();
		
		int m = queryCursor.getCount();
		
		boolean bVoce = m > 0;
		
        if ( !bVoce )
		{
        	// The first cursor is closed here because the variable is about to be reassigned; the
        	// close further down only reaches the second cursor.
        	queryCursor.close();
        	// Group By collapses duplicate matches, since only whether the count is non-zero
        	// matters.
        	queryCursor = db.rawQuery(
        			"SELECT p.description1 As description1, sb.* " +
        			"FROM " + "VociSubArticoli" + " As sb " +
        			" INNER JOIN " + "products" + " As p ON sb." + "CodSubArt" + 
        				" = p." + "grapp" + " " +
        			"WHERE sb." + "CodArt" + "=? AND p." + "code" + " =? " +
        			"Group By p.description1, sb." + "CodSubArt",
                        new String[]{String.valueOf(numero),String.valueOf(grapp)});
			
			if (queryCursor == null)
			{
				Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetPresenzaArticoloNelMenu(): queryCursor = null ");
				
				return false;
			}
			
			queryCursor.moveToFirst();
			
			int d = queryCursor.getCount();
			
			bVoce = d > 0;
		}

		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetPresenzaArticoloNelMenu(): ArticoloNelMenu = " + bVoce);
		
		return bVoce;
	}
	
	/**
	 * Uses the same direct match as the first step of fetchGetPresenzaArticoloNelMenu, but only
	 * rows with CodiceGruppoScelta equal to 0 count, and there is no fallback through products.
	 */
	public static boolean fetchGetArticololMenuFisso(SQLiteDatabase db, int numero, int grapp)
	{
		// controllo la presenza dell'articoli nelle fisse
		
        Cursor queryCursor = db.query
		(
			"VociSubArticoli", 
			null, 
			"CodArt" + "=" + numero + " And " + "CodSubArt" + 
				" = " + grapp + " And " + "CodiceGruppoScelta" + " =0", 
			null, null, null, null
		);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetArticololMenuFissi(): queryCursor = null ");
			
			return false;
		}
		
		queryCursor.moveToFirst();
		
		int m = queryCursor.getCount();
		
		boolean bVoce = m > 0;
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchGetArticololMenuFissi(): ArticoloNelMenu = " + bVoce);
		
		return bVoce;
	}
	
	public static void clearSubArticoliLists(SQLiteDatabase db)
	{
		String clearQuery = "DELETE FROM " + "VociSubArticoli";		
		
		db.execSQL(clearQuery);
	}
	
	/**
	 * DescCommento is not a constructor argument and is set afterwards through its setter.
	 */
	private static SubArticoli getSubArticoliFromCursor(Cursor dataCursor)
	{
		SubArticoli dbSubArticoli = new SubArticoli(
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CodArt")),				
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("Position")),
				dataCursor.getDouble(dataCursor.getColumnIndexOrThrow("PrezzoSubArt")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CodSubArt")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CodComm")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("CodiceGruppoScelta")));
		
		dbSubArticoli.setDescCommento(dataCursor.getString(dataCursor.getColumnIndexOrThrow("DescCommento")));
		
		return dbSubArticoli;
	}
	
	/**
	 * All seven columns are written, CodArt and Position included, for both insert and update.
	 */
	private static ContentValues createContentValues(SubArticoli subarticoli)
	{
		ContentValues args = new ContentValues();
		
		args.put("CodArt", subarticoli.getCodArt());
		args.put("Position", subarticoli.getPosition());
		args.put("PrezzoSubArt", subarticoli.getPrezzoSubArt());
		args.put("CodSubArt", subarticoli.getCodSubArt());
		args.put("CodComm", subarticoli.getCodComm());
		args.put("CodiceGruppoScelta", subarticoli.getCodiceGruppoScelta());
		args.put("DescCommento", subarticoli.getDescCommento());		
		
		return args;
	}
}
