/*
 * Reads and writes rows of the CauScontiMaggiorazioni table through static helpers, each of which
 * takes a database the caller has already opened. createContentValues maps a CauScontiMagg to
 * columns for insertion and getCauScontiMaggFromCursor maps a row back, so the two must name the
 * same columns.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.syriza.android.baccodroid.dbclass.CauScontiMagg;

public class SQLiteCauScontiMaggiorazioniDBAdapter {

  /**
   * Removes every row, so a full reload is this call followed by one insert per record.
   */
  public static void clearCauScontiMaggiorazioni(SQLiteDatabase mDb){
    mDb.execSQL("DELETE FROM CauScontiMaggiorazioni");
  }

  public static long insertCauScontiMaggiorazioni(SQLiteDatabase mDb, CauScontiMagg pCauScontiMagg){
    // Returns the new row id, or -1 if the insert failed.
    long recourdId = mDb.insert("CauScontiMaggiorazioni", null, createContentValues(pCauScontiMagg));
    return recourdId;
  }

  /**
   * Looks up one row by Codice and returns it mapped to a CauScontiMagg, or returns null when no
   * row matches.
   */
  public static CauScontiMagg fetchSingleMacroGroup(SQLiteDatabase mDb, int pKeyForm){

    // The int key is concatenated into the selection, so 5 gives Codice=5. Distinct is set and no
    // limit is given, and only the first row returned is mapped.
    Cursor queryCursor = mDb.query(true, "CauScontiMaggiorazioni",	null, "Codice" + "=" + pKeyForm, null, null, null, null, null );

    // Cursor è null: Non ha generato un risultato valido
    if (queryCursor == null) {
      return null;
    }

    // Se il cursore ha prodotto un insieme vuoto restituisce null
    if (queryCursor.getCount() == 0) {
      queryCursor.close();
      return null;
    }

    CauScontiMagg cauScontiMagg = null;
    queryCursor.moveToFirst();

    if (!queryCursor.isAfterLast())
      cauScontiMagg = getCauScontiMaggFromCursor(queryCursor);

    if (!queryCursor.isClosed()) {
      queryCursor.close();
    }
    return cauScontiMagg;

  }

  /**
   * Each column lookup throws IllegalArgumentException if that name is missing from the cursor.
   */
  private static CauScontiMagg getCauScontiMaggFromCursor(Cursor pCursor) {

    CauScontiMagg vCauScontiMagg = new CauScontiMagg();

    vCauScontiMagg.setCodice(pCursor.getInt(pCursor.getColumnIndexOrThrow("Codice")));
    vCauScontiMagg.setFlag(pCursor.getString(pCursor.getColumnIndexOrThrow("Flag")));
    vCauScontiMagg.setDescrizione(pCursor.getString(pCursor.getColumnIndexOrThrow("Descrizione")));
    // Flags are stored as integers and only the value 1 reads as true, so 0 or any other number
    // reads as false.
    vCauScontiMagg.setFlagDefault(pCursor.getInt(pCursor.getColumnIndexOrThrow("FlagDefault")) ==  1);
    vCauScontiMagg.setFlagAutomationApplication(pCursor.getInt(pCursor.getColumnIndexOrThrow("FlagAutomationApplication")) ==  1);
    vCauScontiMagg.setFlagRiep(pCursor.getInt(pCursor.getColumnIndexOrThrow("FlagRiep")) ==  1);
    vCauScontiMagg.setFlagParteConto(pCursor.getInt(pCursor.getColumnIndexOrThrow("FlagParteConto")) ==  1);
    vCauScontiMagg.setFlagRientroMemo(pCursor.getInt(pCursor.getColumnIndexOrThrow("FlagRientroMemo")) ==  1);
    vCauScontiMagg.setFlagCorrGiaPagato(pCursor.getInt(pCursor.getColumnIndexOrThrow("FlagCorrGiaPagato")) ==  1);
    vCauScontiMagg.setCodArtInfoExtra(pCursor.getInt(pCursor.getColumnIndexOrThrow("CodArtInfoExtra")));

    return vCauScontiMagg;

  }

  /**
   * Writes every column including the key Codice, so the result of inserting a Codice that already
   * exists depends on the table's constraints.
   */
  private static ContentValues createContentValues(CauScontiMagg pCauScontiMagg){
    ContentValues initialValues = new ContentValues();
    initialValues.put("Codice", pCauScontiMagg.getCodice());
    initialValues.put("Descrizione", pCauScontiMagg.getDescrizione());
    initialValues.put("Flag", pCauScontiMagg.getFlag());
    // If these getters return booleans, Android stores them as 1 or 0, which matches the == 1 test
    // used when reading.
    initialValues.put("FlagAutomationApplication", pCauScontiMagg.getFlagAutomationApplication());
    initialValues.put("FlagCorrGiaPagato", pCauScontiMagg.getFlagCorrGiaPagato());
    initialValues.put("FlagDefault", pCauScontiMagg.getFlagDefault());
    initialValues.put("FlagParteConto", pCauScontiMagg.getFlagParteConto());
    initialValues.put("FlagRientroMemo", pCauScontiMagg.getFlagRientroMemo());
    initialValues.put("FlagRiep", pCauScontiMagg.getFlagRiep());
    initialValues.put("CodArtInfoExtra", pCauScontiMagg.getCodArtInfoExtra());
    return initialValues;
  }
}
