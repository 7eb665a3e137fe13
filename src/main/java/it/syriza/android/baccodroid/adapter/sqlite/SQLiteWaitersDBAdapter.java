/*
 * Maps waiter records between Waiter objects and the "waiters" table of a database the caller
 * passes in, through static methods that keep no state of their own. Writes go through
 * createContentValues, which stores each boolean permission as 1 or 0. Reads go through
 * getWaiterFromCursor, which turns a stored 1 back into true and any other value into false. Rows
 * are matched by the integer code column, and each fetch method closes the cursor it opened before
 * returning.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Waiter;

import java.util.ArrayList;
import java.util.List;

public class SQLiteWaitersDBAdapter {

	/**
	 * Returns the row ID from SQLiteDatabase.insert, or -1 on failure; includeCode is true here,
	 * so the code column is written from the waiter.
	 */
	public static long insertWaiter(SQLiteDatabase db, Waiter waiter){   
		return db.insert("waiters", null, createContentValues(waiter, true));
	}
	
	/**
	 * Code is left out of the values and used only in the where clause, so the row keeps its key;
	 * returns the number of rows changed, 0 when no row has that code.
	 */
	public static long updateWaiter(SQLiteDatabase db, Waiter waiter){
		return db.update("waiters", createContentValues(waiter, false), "code=" + waiter.getCode(), null);
	}

	/**
	 * Returns the number of rows removed, 0 when no row has that code.
	 */
	public static long deleteWaiter(SQLiteDatabase db, int code){
		return db.delete("waiters", "code=" + code, null);
	}
	
	/**
	 * Returns null only when the query yields no cursor; an empty table gives an empty list, or a
	 * list holding just the fictitious entry. With addFictitiousWaiter true and three stored
	 * waiters, the list has four items and stored rows start at index 1. The Context is read only
	 * for the label.
	 */
	public static List<Waiter> fetchAllWaiters(SQLiteDatabase db, boolean addFictitiousWaiter, Context c){
		Cursor queryCursor = db.query("waiters", null, null, null, null, null, null);
		if (queryCursor == null){
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllWaiters(): queryCursor = null ");
			return null;
		}
		
		List <Waiter> waiters = new ArrayList<Waiter>();
		// On an empty result moveToFirst leaves the cursor past the end, so the loop below runs
		// zero times.
		queryCursor.moveToFirst();
		
		//se ho richiesto di aggiungere il cameriere fittizio "Tutti" lo faccio
		if (addFictitiousWaiter){
			// Code -1 marks this entry as the "Tutti" choice rather than a stored row, and it is
			// placed first.
			Waiter fictitiousWaiter = new Waiter();
			fictitiousWaiter.setCode(-1);
			fictitiousWaiter.setName(c.getString(R.string.label_Tutti));
			waiters.add(fictitiousWaiter);
		}
		
		// Rows arrive in whatever order the query returns them, since no ordering is requested.
		while(!queryCursor.isAfterLast()) {
			waiters.add(getWaiterFromCursor(queryCursor));
			queryCursor.moveToNext();
		}
		if (queryCursor != null && !queryCursor.isClosed())
			queryCursor.close();
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllWaiters(): waiters.size() = " + waiters.size());
		return waiters;
	}
	
	/**
	 * Returns null when no row matches; otherwise builds the waiter from the first row of the
	 * distinct query.
	 */
	public static Waiter fetchSingleWaiter(SQLiteDatabase db, int code){
		Waiter waiter = null;
		Cursor queryCursor = db.query(true, "waiters", null, "code=" + code, null, null, null, null, null);
		// The cursor is closed before the early return so it is not left open.
		if (queryCursor == null || queryCursor.getCount() == 0){
			if (queryCursor != null)
				queryCursor.close();
			return null;
		}
		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast()){ 
			waiter = getWaiterFromCursor(queryCursor);
			
		}
		if (queryCursor != null && !queryCursor.isClosed())
			queryCursor.close();
		return waiter;
	}
	
	/**
	 * Removes every row but keeps the table itself, and reports no count to the caller.
	 */
	public static void clearWaiters(SQLiteDatabase db){
		db.execSQL("DELETE FROM waiters");
	}
		
	/**
	 * Reads the cursor's current row by column name; getColumnIndexOrThrow throws
	 * IllegalArgumentException when a column is missing. Gender and every deny flag become true
	 * only when the column holds exactly 1, so 0 or 2 both read as false. The column names must
	 * match those written in createContentValues, or a field is lost on the round trip.
	 */
	private static Waiter getWaiterFromCursor(Cursor queryCursor){
		Waiter waiter = new Waiter(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")),
								queryCursor.getString(queryCursor.getColumnIndexOrThrow("name")),
								queryCursor.getString(queryCursor.getColumnIndexOrThrow("password")),
								(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("gender")) == 1 ? true : false));
		waiter.setDenyBillCash(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_incasso_conto")) == 1?true:false);
		waiter.setDenyDiscount(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_discount")) == 1?true:false);
		waiter.setDenyEditBill(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_edit_bill")) == 1?true:false);
		waiter.setDenyEditBillPrices(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_edit_bill_prices")) == 1?true:false);
		waiter.setDenyFiscalFattura(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_fatture")) == 1?true:false);
		waiter.setDenyFiscalRicevuta(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_ricevute")) == 1?true:false);
		waiter.setDenyFiscalScontrino(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_scontrini")) == 1?true:false);
		waiter.setDenyNonFiscalPreBill(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_ecnondef")) == 1?true:false);
		waiter.setDenyNonFiscalTraining(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_training")) == 1?true:false);
		waiter.setDenyPrintWaiterReport(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_print_waiter_report")) == 1?true:false);
		waiter.setDenySplitBill(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_split_bill")) == 1?true:false);
		waiter.setDenyTableTransfer(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_table_transfer")) == 1?true:false);
		waiter.setDenyTableOpen(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("deny_table_tableopen")) == 1?true:false);
		return waiter;
	}
	
	/**
	 * Each boolean is stored as 1 or 0, the inverse of getWaiterFromCursor, so a waiter that is
	 * written and read back keeps the same flags. includeCode is false for updates, so the key is
	 * never overwritten.
	 */
	private static ContentValues createContentValues(Waiter waiter, boolean includeCode){
		ContentValues initialValues = new ContentValues();
		if (includeCode)
			initialValues.put("code", waiter.getCode());
		initialValues.put("name", waiter.getName());
		initialValues.put("password", waiter.getPassword());
		initialValues.put("gender", (waiter.isMaleGender() ? 1 : 0));
		initialValues.put("deny_incasso_conto", (waiter.isDenyBillCash() ? 1 : 0));
		initialValues.put("deny_discount", (waiter.isDenyDiscount() ? 1 : 0));
		initialValues.put("deny_edit_bill", (waiter.isDenyEditBill() ? 1 : 0));
		initialValues.put("deny_edit_bill_prices", (waiter.isDenyEditBillPrices() ? 1 : 0));
		initialValues.put("deny_fatture", (waiter.isDenyFiscalFattura() ? 1 : 0));
		initialValues.put("deny_ricevute", (waiter.isDenyFiscalRicevuta() ? 1 : 0));
		initialValues.put("deny_scontrini", (waiter.isDenyFiscalScontrino() ? 1 : 0));
		initialValues.put("deny_ecnondef", (waiter.isDenyNonFiscalPreBill() ? 1 : 0));
		initialValues.put("deny_training", (waiter.isDenyNonFiscalTraining() ? 1 : 0));
		initialValues.put("deny_print_waiter_report", (waiter.isDenyPrintWaiterReport() ? 1 : 0));
		initialValues.put("deny_split_bill", (waiter.isDenySplitBill() ? 1 : 0));
		initialValues.put("deny_table_transfer", (waiter.isDenyTableTransfer() ? 1 : 0));
		initialValues.put("deny_table_tableopen", (waiter.isDenyTableOpen() ? 1 : 0)); 
		
		return initialValues;
	}
}
