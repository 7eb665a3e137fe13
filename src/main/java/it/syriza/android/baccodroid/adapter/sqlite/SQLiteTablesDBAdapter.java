/*
 * Reads and writes rows of the tables table, keyed by the text column number and grouped by
 * diningroom_code. createContentValues and getTableFromCursor map a Table object's fields to and
 * from columns, including three flags stored as integers. Lookups return one table by number, one
 * table's TipoServizio, or all tables of a dining room sorted by number.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.Table;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTablesDBAdapter
{
	public static long insertTable(SQLiteDatabase db, Table table)
	{
		ContentValues args = createContentValues(table, true);
	
		return db.insert(
				"tables", null, args);
	}
	
	/**
	 * number is left out of the values and used as the match key. Returns the number of rows
	 * changed, which is 0 for an unknown number.
	 */
	public static long updateTable(SQLiteDatabase db, Table table)
	{
		ContentValues args = createContentValues(table, false);
		
		return db.update("tables", 
					args, "number" + "=?", new String[]{String.valueOf(table.getNumber())});
	}
	
	public static long deleteTable(SQLiteDatabase db, String numberTableToDelete)
	{
		return db.delete("tables", 
				"number" + "=?", new String[]{String.valueOf(numberTableToDelete)});
	}
	
	/**
	 * Returns null only when no cursor is returned; a dining room with no tables gives an empty
	 * list.
	 */
	public static List<Table> fetchAllTablesByDiningRoom(SQLiteDatabase db, int diningRoomCodeToFind)
	{
		List<Table> listReturnedTables = null;
		
		Cursor queryCursor = db.query("tables", 
										null, 
											"diningroom_code" + "=" + diningRoomCodeToFind, 
										null, null, null, "number ASC");
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllTablesByDiningRoom(): queryCursor = null ");
			
			return null;
		}
		
		listReturnedTables = new ArrayList<Table>();
		
		queryCursor.moveToFirst();
	
		while (!queryCursor.isAfterLast())
		{
			Table dbTable = getTableFromCursor(queryCursor);
			
			listReturnedTables.add(dbTable);
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllTablesByDiningRoom(): listTables.size() = " + listReturnedTables.size());

		return listReturnedTables;
	}
	
	public static Table fetchSingleTable(SQLiteDatabase db, String number)
	{
		Table dbTable = null;
		
		// Requests distinct rows and keeps only the first; returns null when no row has that
		// number.
		Cursor queryCursor = db.query(true, "tables", null, 
											"number" + "=?",
										new String[]{String.valueOf(number)}, null, null, null, null);
		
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
			dbTable = getTableFromCursor(queryCursor);
		}
		
		if (!queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		return dbTable;
	}
	
	/**
	 * Uses the same lookup as fetchSingleTable but returns only TipoServizio, or 0 when the table
	 * is missing. A stored 0 and a missing table therefore look the same to the caller.
	 */
	public static int fetchGetServizioTable(SQLiteDatabase db, String number)
	{
		Table dbTable = null;
		
		Cursor queryCursor = db.query(true, "tables", null, "number" + "=?", new String[]{String.valueOf(number)}, null, null, null, null);
		
		if (queryCursor == null)
		{
			return 0;
		}
		
		if (queryCursor.getCount() == 0)
		{
			queryCursor.close();
			return 0;
		}
		
		// getCount is above 0 at this point, so moveToFirst lands on a row and dbTable is set
		// before its getter is called below.
		queryCursor.moveToFirst();
		
		if (!queryCursor.isAfterLast())
		{
			dbTable = getTableFromCursor(queryCursor);
		}
		
		if (!queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		return dbTable.getTipoServizio();
	}
	
	public static void clearTables(SQLiteDatabase db)
	{
		String clearQuery = "DELETE FROM " + "tables";
		
		db.execSQL(clearQuery);
	}
	
	/**
	 * Number and dining room go to the constructor and everything else goes through setters. Each
	 * of the three flags is true only when the stored integer is exactly 1; any other value reads
	 * as false.
	 */
	private static Table getTableFromCursor(Cursor dataCursor)
	{
		Table dbTable = new Table(
				dataCursor.getString(dataCursor.getColumnIndexOrThrow("number")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("diningroom_code"))
		);

		dbTable.setStatus(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("status")));
		dbTable.setChargeListMode(dataCursor.getString(dataCursor.getColumnIndexOrThrow("chargelistmode")));
		dbTable.setChargeListValue(dataCursor.getShort(dataCursor.getColumnIndexOrThrow("chargelistvalue")));
		dbTable.setSkipMandatoryItemPrompt(1 == dataCursor.getInt(dataCursor.getColumnIndexOrThrow("skipmandatoryitem")));
		dbTable.setTipoServizio(dataCursor.getInt(dataCursor.getColumnIndexOrThrow("TipoServizio")));
		dbTable.setSkipTessereContoInput(1 == dataCursor.getInt(dataCursor.getColumnIndexOrThrow("SkipTessereConto")));
		dbTable.setTipoAsporto(1 == dataCursor.getInt(dataCursor.getColumnIndexOrThrow("TipoAsporto")));
		
		return dbTable;
	}
	
	/**
	 * insertPrimaryKey controls whether number is written; an update leaves it out because rows
	 * are matched on it.
	 */
	private static ContentValues createContentValues(Table table, boolean insertPrimaryKey)
	{
		ContentValues args = new ContentValues();
		
		if (insertPrimaryKey)
		{
			args.put("number", table.getNumber());
		}
		
		args.put("diningroom_code", table.getDiningRoomCode());		
		args.put("status", table.getStatus());
		args.put("chargelistmode", table.getChargeListMode());
		args.put("chargelistvalue", table.getChargeListValue());
		args.put("skipmandatoryitem", table.isSkipMandatoryItemPrompt() ? 1 : 0);
		args.put("TipoServizio", table.getTipoServizio());
		args.put("SkipTessereConto", table.isSkipTessereContoInput());
		args.put("TipoAsporto", table.isTipoAsporto());
		
		return args;
	}
}
