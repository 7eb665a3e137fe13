/*
 * Maps rows of the TipoServizi table to TipiServizi objects and back, through static methods that
 * each take an open SQLiteDatabase owned by the caller. Reads go through getTipoServiziFromCursor
 * and writes through createContentValues, so both directions use the same two columns, ID and
 * Descrizione.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.syriza.android.baccodroid.dbclass.TipiServizi;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTipoServiziDBAdapter {

    /**
     * Removes every row with no filter, so a following series of insertTipoServizi calls starts
     * from an empty table.
     */
    public static void clearTipoServizi (SQLiteDatabase database){
        database.execSQL("DELETE FROM TipoServizi");
    }

    public static long insertTipoServizi(SQLiteDatabase database, TipiServizi tipiServizi) {
        // Returns the new rowid, or -1 if SQLite rejects the row, as SQLiteDatabase.insert does;
        // the object's ID is written explicitly, not generated.
        long mAffectedID = database.insert("TipoServizi", null, createContentValues(tipiServizi));
        return mAffectedID;
    }

    public static List<TipiServizi> fetchAllTipoServizi(SQLiteDatabase database) {
        List<TipiServizi> listTipiServizi = new ArrayList<TipiServizi>();
        Cursor queryCursor = database.query(true, "TipoServizi", null, null,
                null, null, null,
                null, null);
        // Callers must handle null both for a missing cursor and for an empty table; this method
        // never returns an empty list.
        if (queryCursor == null)
            return null;
        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return null;
        }

        TipiServizi mTipiServizi;
        queryCursor.moveToFirst();
        // No ORDER BY is passed, so rows are mapped in whatever order SQLite yields them.
        while (!queryCursor.isAfterLast()) {
            mTipiServizi = getTipoServiziFromCursor(queryCursor);
            listTipiServizi.add(mTipiServizi);
            queryCursor.moveToNext();
        }
        if (!queryCursor.isClosed())
            queryCursor.close();
        return listTipiServizi;
    }

    public static TipiServizi fetchSingleTipoServizi(SQLiteDatabase database, int ID) {
        TipiServizi mTipiServizi = null;

        Cursor queryCursor = database.query(true, "TipoServizi", null, "ID=" + ID,
                null, null, null,
                null, null);
        if (queryCursor == null)
            return null;
        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return null;
        }

        // Only the first matching row is mapped, even if several rows share the ID.
        queryCursor.moveToFirst();
        if (!queryCursor.isAfterLast()) {
            mTipiServizi = getTipoServiziFromCursor(queryCursor);
        }
        if (!queryCursor.isClosed())
            queryCursor.close();
        return mTipiServizi;
    }

    private static TipiServizi getTipoServiziFromCursor(Cursor queryCursor) {
        TipiServizi tipiServizi = new TipiServizi();
        // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent, instead
        // of reading a wrong index.
        tipiServizi.setID(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("ID")));
        tipiServizi.setDescrizione(queryCursor.getString(queryCursor.getColumnIndexOrThrow("Descrizione")));

        return tipiServizi;
    }

    private static ContentValues createContentValues(TipiServizi tipiServizi) {
        ContentValues values = new ContentValues();

        values.put("ID", tipiServizi.getID());
        values.put("Descrizione", tipiServizi.getDescrizione());

        return values;
    }

}
