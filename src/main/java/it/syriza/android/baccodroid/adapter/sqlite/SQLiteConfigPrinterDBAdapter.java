/*
 * Keeps the rows of the Configurazioni table, each a Conf number with a description, and reads and
 * writes them as ConfigPrinter objects. Static methods work on a database the caller has opened.
 * Updates and deletes find the row by Conf through a bound argument. Lookups return null both when
 * the query gives no cursor and when no row matches.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.ConfigPrinter;

import java.util.ArrayList;
import java.util.List;

public class SQLiteConfigPrinterDBAdapter {

  /**
   * Writes Conf and Descrizione, and returns the new row id or -1 on failure.
   */
  public static long insertConfigPrinter(SQLiteDatabase database, ConfigPrinter pConfigPrinter){
    return database.insert(
      "Configurazioni",
      null,
      createContentValues(pConfigPrinter, true));
  }

  public static long updateConfigPrinter(SQLiteDatabase database, ConfigPrinter pConfigPrinter){
    // Changes only the Descrizione of the row whose Conf matches, and returns the count of rows
    // changed.
    return database.update(
      "Configurazioni",
      createContentValues(pConfigPrinter, false),
      "Conf=?",
      new String[] { String.valueOf(pConfigPrinter.getConf())});
  }

  public static long deleteConfigPrinter(SQLiteDatabase database, int pConf){
    // Returns the number of rows removed, which is 0 if the Conf is absent.
    return database.delete(
      "Configurazioni",
      "Conf=?",
      new String[] { String.valueOf(pConf)});
  }

  /**
   * Returns all rows in the order the query yields them. No rows gives an empty list while a null
   * cursor gives null, so callers must check for both.
   */
  public static List<ConfigPrinter> fetchAllConfigPrinters(SQLiteDatabase database){

    Cursor queryCursor = database.query(
      "Configurazioni",
      null,
      null,
      null,
      null,
      null,
      null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllConfigPrinters(): queryCursor = null ");
      return null;
    }

    List<ConfigPrinter> listConfigPrinters = new ArrayList<ConfigPrinter>();
    queryCursor.moveToFirst();
    while(!queryCursor.isAfterLast()){
      ConfigPrinter nextConfigPrinter = getConfigPrinterFromCursor(queryCursor);
      listConfigPrinters.add(nextConfigPrinter);
      queryCursor.moveToNext();
    }

    if((queryCursor != null) && (!queryCursor.isClosed())){
      queryCursor.close();
    }

    Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllConfigPrinters(): listConfigPrinters.size() = " + listConfigPrinters.size());
    return listConfigPrinters;
  }

  /**
   * Returns the first row with the given Conf, or null.
   */
  public static ConfigPrinter fetchSingleConfigPrinterByConf(SQLiteDatabase database, int pConf){

    Cursor queryCursor = database.query(true, "Configurazioni",
      null,
      "Conf=?",
      new String[] { String.valueOf(pConf)},
      null,
      null,
      null,
      null);

    // Cursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      return null;
    }

    // Se il cursore ha prodotto un insieme vuoto restituisce null
    if (queryCursor.getCount() == 0) {
      queryCursor.close();
      return null;
    }

    ConfigPrinter configPrinter = null;
    queryCursor.moveToFirst();
    if (!queryCursor.isAfterLast()){
      configPrinter = getConfigPrinterFromCursor(queryCursor);
    }

    if(!queryCursor.isClosed()){
      queryCursor.close();
    }

    return configPrinter;
  }


  /**
   * Empties the table.
   */
  public static void clearConfigPrinters(SQLiteDatabase database){
    database.execSQL("DELETE FROM Configurazioni");
  }

  /**
   * Throws if Conf or Descrizione is missing from the cursor's columns.
   */
  private static ConfigPrinter getConfigPrinterFromCursor(Cursor pCursor){
    int vConf = pCursor.getInt(pCursor.getColumnIndexOrThrow("Conf"));
    String vDescription = pCursor.getString(pCursor.getColumnIndexOrThrow("Descrizione"));

    ConfigPrinter uConfigPrinter = new ConfigPrinter(vConf, vDescription);
    return uConfigPrinter;
  }

  private static ContentValues createContentValues(ConfigPrinter pConfigPrinter, boolean pEnabledPK){
    ContentValues initialValues = new ContentValues();

    // The key goes in only for inserts, so an update cannot move a row to another Conf.
    if(pEnabledPK == true) {
      initialValues.put("Conf", pConfigPrinter.getConf());
    }
    initialValues.put("Descrizione", pConfigPrinter.getDescription());

    return initialValues;
  }
}
