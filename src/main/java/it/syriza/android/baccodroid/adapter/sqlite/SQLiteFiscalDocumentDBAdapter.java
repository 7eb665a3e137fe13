/*
 * Stores and reads FiscalDocument records in the fiscal_documents table with static helpers on a
 * caller-supplied open SQLiteDatabase. Unlike string-built filters, each code and type lookup
 * passes its value as a selection argument bound by SQLite. createContentValues builds the written
 * columns, including code only on insert, and getFiscalDocumentFromCursor rebuilds a document from
 * code, type and description. Each fetch closes its cursor before returning.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.FiscalDocument;

import java.util.ArrayList;
import java.util.List;

public class SQLiteFiscalDocumentDBAdapter {

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a constraint
	 * violation.
	 */
	public static long insertFiscalDocument(SQLiteDatabase db, FiscalDocument fiscalDocumentItem) {
		ContentValues initialValues = createContentValues(fiscalDocumentItem, true);
		return db.insert("fiscal_documents", null, initialValues);
	}

	/**
	 * Matches on the document's code and never rewrites code itself; returns how many rows
	 * changed, 0 when the code is absent.
	 */
	public static long updateFiscalDocument(SQLiteDatabase db, FiscalDocument fiscalDocumentItem) {
		ContentValues args = createContentValues(fiscalDocumentItem, false);
		return db.update("fiscal_documents", args,
				"code=?", new String[] { String.valueOf(fiscalDocumentItem.getCode()) });
	}

	public static long deleteFiscalDocument(SQLiteDatabase db, int code) {
		return db.delete("fiscal_documents",
				"code=?", new String[] { String.valueOf(code) });
	}

	/**
	 * Returns every row in table order, an empty list when the table is empty, and null only when
	 * the query yields no cursor.
	 */
	public static List<FiscalDocument> fetchAllFiscalDocuments(SQLiteDatabase db) {
		Cursor mCursor = null;
		List<FiscalDocument> listFiscalDocuments = null;

		mCursor = db.query("fiscal_documents",
				null,
				null,
				null,
				null,
				null,
				null);

		if (mCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllFiscalDocuments(): queryCursor = null ");
			return null;
		}

		listFiscalDocuments = new ArrayList<FiscalDocument>();
		mCursor.moveToFirst();

		while (!mCursor.isAfterLast()) {
			FiscalDocument iCustomer = getFiscalDocumentFromCursor(mCursor);
			listFiscalDocuments.add(iCustomer);
			mCursor.moveToNext();
		}		

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllFiscalDocuments(): listFiscalDocuments.size() = " + listFiscalDocuments.size());

		return listFiscalDocuments;
	}

	/**
	 * Returns null both when the query yields no cursor and when no row has that code.
	 */
	public static FiscalDocument fetchSingleFiscalDocumentByCode(SQLiteDatabase db, int code) {
		Cursor mCursor = db.query(true, "fiscal_documents", null,
				"code=?", new String[] { String.valueOf(code) },
				null, null, null, null);

		if (mCursor == null) {
			return null;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}

		FiscalDocument fiscalDocumentReturn = null;
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			fiscalDocumentReturn = getFiscalDocumentFromCursor(mCursor);
		}

		if (!mCursor.isClosed()) {
			mCursor.close();
		}

		return fiscalDocumentReturn;
	}

	/**
	 * If several rows share the type, only the first one the cursor returns is used, and with no
	 * ORDER BY that choice is SQLite's.
	 */
	public static FiscalDocument fetchSingleFiscalDocumentByType(SQLiteDatabase db, String type) {
		Cursor mCursor = db.query(true, "fiscal_documents", null,
				"type=?", new String[] { type },
				null, null, null, null);

		if (mCursor == null) {
			return null;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}

		FiscalDocument fiscalDocument = null;
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			fiscalDocument = getFiscalDocumentFromCursor(mCursor);
		}

		if (!mCursor.isClosed()) {
			mCursor.close();
		}

		return fiscalDocument;
	}
	
	public static void clearFiscalDocuments(SQLiteDatabase db) {
		db.execSQL("DELETE FROM fiscal_documents");
	}

	/**
	 * Column order in the constructor call is code, type, description; a missing column makes
	 * getColumnIndexOrThrow throw.
	 */
	private static FiscalDocument getFiscalDocumentFromCursor(Cursor mCursor) {
		return new FiscalDocument(mCursor.getInt(mCursor.getColumnIndexOrThrow("code")),
				mCursor.getString(mCursor.getColumnIndexOrThrow("type")),
				mCursor.getString(mCursor.getColumnIndexOrThrow("description")));
	}

	private static ContentValues createContentValues(FiscalDocument pFiscalDocument, boolean create) {
		ContentValues values = new ContentValues();
		if (create) {
			values.put("code", pFiscalDocument.getCode());
		}

		values.put("type", pFiscalDocument.getType());
		values.put("description", pFiscalDocument.getDescription());

		return values;
	}
}
