/*
 * Handles the defscheduledchargelist table of short codes with descriptions, mapped to
 * DefScheduledChargeList objects. Static methods take an opened database and offer insert, fetch
 * all, fetch by code and clear; there is no update or delete. createContentValues and
 * getDefScheduledChargeListFromCursor use the same two columns, code and description.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.DefScheduledChargeList;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDefScheduledChargeListsDBAdapter {

  public static long insertDefScheduledChargeList(SQLiteDatabase mDb, DefScheduledChargeList pDefScheduledChargeList){
    // Returns the new row id, or -1 when the insert fails.
    long defScheduledChargeListId = mDb.insert("defscheduledchargelist", null, createContentValues(pDefScheduledChargeList, true));
    return defScheduledChargeListId;
  }

  public static List<DefScheduledChargeList> fetchAllDefScheduledChargeLists(SQLiteDatabase mDb){

    // Reads all rows. No rows gives an empty list, and a null cursor gives null.
    Cursor queryCursor = mDb.query("defscheduledchargelist", null, null, null, null, null, null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllDefScheduledChargeLists(): queryCursor = null ");
      return null;
    }

    List<DefScheduledChargeList> listDefScheduledChargeLists = new ArrayList<DefScheduledChargeList>();
    queryCursor.moveToFirst();
    // The loop ends when the cursor moves past the last row, so each row is mapped exactly once.
    while(!queryCursor.isAfterLast()){
      DefScheduledChargeList nextDefScheduledChargeList = getDefScheduledChargeListFromCursor(queryCursor);
      listDefScheduledChargeLists.add(nextDefScheduledChargeList);
      queryCursor.moveToNext();
    }

    if((queryCursor != null) && (!queryCursor.isClosed())){
      queryCursor.close();
    }

    Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllDefScheduledChargeLists(): listDefScheduledChargeLists.size() = " + listDefScheduledChargeLists.size());
    return listDefScheduledChargeLists;
  }


  /**
   * Returns the first row whose code matches, or null.
   */
  public static DefScheduledChargeList fetchSingleDefScheduledChargeListByCode(SQLiteDatabase mDb, short pCode){

    // Distinct is set and no limit is given, and only the first row of the result is mapped.
    Cursor queryCursor = mDb.query(true, "defscheduledchargelist",
      null,
      "code=?",
      new String[] { String.valueOf(pCode)},
      null,
      null,
      null,
      null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      return null;
    }

    // Se il cursore ha prodotto un insieme vuoto restituisce null
    if (queryCursor.getCount() == 0) {
      queryCursor.close();
      return null;
    }

    DefScheduledChargeList defScheduledChargeList = null;
    queryCursor.moveToFirst();
    if (!queryCursor.isAfterLast()){
      defScheduledChargeList = getDefScheduledChargeListFromCursor(queryCursor);
    }

    if(!queryCursor.isClosed()){
      queryCursor.close();
    }

    return defScheduledChargeList;
  }

  private static DefScheduledChargeList getDefScheduledChargeListFromCursor(Cursor pCursor){
    short vCode = pCursor.getShort(pCursor.getColumnIndexOrThrow("code"));
    String vDescription = pCursor.getString(pCursor.getColumnIndexOrThrow("description"));

    DefScheduledChargeList uDefScheduledChargeList = new DefScheduledChargeList(vCode, vDescription);

    return uDefScheduledChargeList;
  }

  /**
   * Deletes every row in the table.
   */
  public static void clearDefScheduledChargeList(SQLiteDatabase mDb){
    mDb.execSQL("DELETE FROM defscheduledchargelist");
  }

  private static ContentValues createContentValues(DefScheduledChargeList pDefScheduledChargeList, boolean pEnabledPK){
    ContentValues initialValues = new ContentValues();
    // The key is added only when pEnabledPK is true, and the only call here, from the insert
    // method, passes true.
    if(pEnabledPK == true)
      initialValues.put("code", pDefScheduledChargeList.getCode());
    initialValues.put("description", pDefScheduledChargeList.getDescription());
    return initialValues;
  }

}
