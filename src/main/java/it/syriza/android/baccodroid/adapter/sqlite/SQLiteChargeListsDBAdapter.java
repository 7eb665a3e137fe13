/*
 * Stores per-list product prices in the chargelist table, where a row is picked out by the pair of
 * chargelistcode and productcode. Static methods take an opened database. Inserts write the key
 * and the price, updates and deletes target one pair, and fetches map rows to ChargeList objects.
 * fetchPriceFromChargeListByProductCode resolves the price to charge for a product and falls back
 * to the caller's price when the pair has no row.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.ChargeList;

import java.util.ArrayList;
import java.util.List;

public class SQLiteChargeListsDBAdapter {

  /**
   * Returns the new row id, or -1 on failure.
   */
  public static long insertChargeList(SQLiteDatabase mDb, ChargeList pChargeList){
    long chargeListId = mDb.insert("chargelist", null, createContentValues(pChargeList, true));
    return chargeListId;
  }

  public static long updateChargeList(SQLiteDatabase mDb, ChargeList pChargeList){
    // Only productprice is written, since the key columns are left out. The numeric codes are
    // concatenated into the where clause. Returns the number of rows changed, which is 0 when the
    // pair is absent.
    long chargeListId = mDb.update("chargelist", createContentValues(pChargeList, false), "chargelistcode=" + pChargeList.getChargeListCode() + " AND productcode=" + pChargeList.getProductCode(), null);
    return chargeListId;
  }

  public static long deleteChargeLists(SQLiteDatabase mDb, short pChargeListCode, int pProductCode){
    // Deletes the row for one list and product pair and returns how many rows were removed.
    return mDb.delete("chargelist", "chargelistcode" + "=" + pChargeListCode + " AND productcode=" + pProductCode, null);
  }


  public static List<ChargeList> fetchAllChargeLists(SQLiteDatabase mDb){
    // Returns every row. An empty table gives an empty list, since moveToFirst on no rows leaves
    // the cursor after the last row. A null cursor gives null instead.
    Cursor queryCursor = mDb.query("chargelist", null, null, null, null, null, null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllChargeLists(): queryCursor = null ");
      return null;
    }

    List<ChargeList> listChargeLists = new ArrayList<ChargeList>();
    queryCursor.moveToFirst();
    while(!queryCursor.isAfterLast()){
      ChargeList nextChargeList = getChargeListFromCursor(queryCursor);
      listChargeLists.add(nextChargeList);
      queryCursor.moveToNext();
    }

    if((queryCursor != null) && (!queryCursor.isClosed())){
      queryCursor.close();
    }

    Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllChargeLists(): listChargeLists.size() = " + listChargeLists.size());
    return listChargeLists;
  }

  /**
   * Walks the rows in the same way as fetchAllChargeLists, but is limited to one list code, which
   * is bound as a selection argument.
   */
  public static List<ChargeList> fetchAllChargeListsByChargeListCode(SQLiteDatabase mDb, short pChargeListCode){

    Cursor queryCursor = mDb.query("chargelist",
      null,
      "chargelistcode=?",
      new String[] { String.valueOf(pChargeListCode)},
      null,
      null,
      null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllChargeListsByChargeListCode(): queryCursor = null ");
      return null;
    }

    List<ChargeList> listChargeLists = new ArrayList<ChargeList>();
    queryCursor.moveToFirst();
    while(!queryCursor.isAfterLast()){
      ChargeList nextChargeList = getChargeListFromCursor(queryCursor);
      listChargeLists.add(nextChargeList);
      queryCursor.moveToNext();
    }

    if((queryCursor != null) && (!queryCursor.isClosed())){
      queryCursor.close();
    }

    Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllChargeListsByChargeListCode(): listChargeLists.size() = " + listChargeLists.size());
    return listChargeLists;
  }

  /**
   * Returns the list price for the product scaled by the multiplier, or returns the passed-in
   * price unchanged when the pair has no row.
   */
  public static double fetchPriceFromChargeListByProductCode(SQLiteDatabase mDb, short pChargeListCode, int pProductCode, double pProductPrice, double pProductItemPLUMultiplier){

    Cursor queryCursor = mDb.query(true, "chargelist",
      null,
      "chargelistcode=? AND productcode=?",
      new String[] { String.valueOf(pChargeListCode), String.valueOf(pProductCode)},
      null,
      null,
      null,
      null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      return pProductPrice;
    }

    // Se il cursore ha prodotto un insieme vuoto restituisce il prezzo ricevuto
    if (queryCursor.getCount() == 0) {
      queryCursor.close();
      return pProductPrice;
    }

    queryCursor.moveToFirst();
    if (!queryCursor.isAfterLast()){
      // The passed price is overwritten here, so from this point the result comes from the table.
      pProductPrice = queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("productprice"));

      // A negative multiplier skips scaling. A stored price of 2.50 with multiplier 3 gives 7.50,
      // with 0 gives 0, and with -1 stays 2.50. The fallback price returned earlier is never
      // multiplied.
      if(pProductItemPLUMultiplier >= 0){
        pProductPrice = pProductPrice *  pProductItemPLUMultiplier;
      }
    }

    if(!queryCursor.isClosed()){
      queryCursor.close();
    }
    return pProductPrice;
  }


  /**
   * Removes every row from all lists.
   */
  public static void clearChargeLists(SQLiteDatabase mDb){
    mDb.execSQL("DELETE FROM chargelist");
  }


  private static ChargeList getChargeListFromCursor(Cursor pCursor){
    // Read with getShort to match the short list code used by ChargeList and by the lookup
    // methods.
    short vChargeListCode = pCursor.getShort(pCursor.getColumnIndexOrThrow("chargelistcode"));
    int vProductCode = pCursor.getInt(pCursor.getColumnIndexOrThrow("productcode"));
    double vProductPrice = pCursor.getDouble(pCursor.getColumnIndexOrThrow("productprice"));

    ChargeList vChargeList = new ChargeList(vChargeListCode, vProductCode, vProductPrice);

    return vChargeList;
  }


  private static ContentValues createContentValues(ChargeList pChargeList, boolean pEnabledPK){
    ContentValues initialValues = new ContentValues();

    // Key columns are added only for inserts. Updates pass false, so they cannot change the pair.
    if(pEnabledPK == true) {
      initialValues.put("chargelistcode", pChargeList.getChargeListCode());
      initialValues.put("productcode", pChargeList.getProductCode());
    }

    initialValues.put("productprice", pChargeList.getProductPrice());

    return initialValues;
  }

}
