/*
 * Manages the defchargelist table, whose rows pair a short code with a description, as
 * DefChargeList objects. Static methods take an opened database. Inserts write the code and the
 * description, updates rewrite only the description of the row with a given code, and deletes
 * remove by code. The fetch methods map rows back through getDefChargeListFromCursor.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.DefChargeList;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDefChargeListsDBAdapter {

  public static long insertDefChargeList(SQLiteDatabase mDb, DefChargeList pDefChargeList){
    // Returns the new row id, or -1 if the insert fails.
    long defChargeListId = mDb.insert("defchargelist", null, createContentValues(pDefChargeList, true));
    return defChargeListId;
  }

  public static long updateFiscalDocument(SQLiteDatabase mDb, DefChargeList pDefChargeList){
    // Rewrites the description of the row whose code matches, with the code bound as an argument.
    // Returns how many rows changed, which is 0 when the code is unknown.
    long defChargeListId = mDb.update("defchargelist",
      createContentValues(pDefChargeList, false),
      "code=?",
      new String[] { String.valueOf(pDefChargeList.getCode())});
    return defChargeListId;
  }

  public static long deleteDefChargeList(SQLiteDatabase mDb, short pCode){
    // Returns the count of deleted rows.
    return mDb.delete("defchargelist", "code" + "=?", new String[] { String.valueOf(pCode)});
  }

  /**
   * Reads every row. An empty table yields an empty list, and a null cursor yields null.
   */
  public static List<DefChargeList> fetchAllDefChargeLists(SQLiteDatabase mDb){

    Cursor queryCursor = mDb.query("defchargelist", null, null, null, null, null, null);

    // queryCursor è null: Non ha generato un risultato valido
    if(queryCursor == null){
      Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllDefChargeLists(): queryCursor = null ");
      return null;
    }

    List<DefChargeList> listDefChargeLists = new ArrayList<DefChargeList>();
    queryCursor.moveToFirst();
    while(!queryCursor.isAfterLast()){
      DefChargeList nextDefChargeList = getDefChargeListFromCursor(queryCursor);
      listDefChargeLists.add(nextDefChargeList);
      queryCursor.moveToNext();
    }

    if((queryCursor != null) && (!queryCursor.isClosed())){
      queryCursor.close();
    }

    Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllDefChargeLists(): listDefChargeLists.size() = " + listDefChargeLists.size());
    return listDefChargeLists;
  }


  /**
   * Returns the first row with the given code, or null when the cursor is null or empty.
   */
  public static DefChargeList fetchSingleDefChargeListByCode(SQLiteDatabase mDb, short pCode){

    Cursor queryCursor = mDb.query(true, "defchargelist",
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

    DefChargeList defChargeList = null;
    queryCursor.moveToFirst();
    if (!queryCursor.isAfterLast()){
      defChargeList = getDefChargeListFromCursor(queryCursor);
    }

    if(!queryCursor.isClosed()){
      queryCursor.close();
    }

    return defChargeList;
  }

  /**
   * Removes every row.
   */
  public static void clearDefChargeLists(SQLiteDatabase mDb){
    mDb.execSQL("DELETE FROM defchargelist");
  }

  private static DefChargeList getDefChargeListFromCursor(Cursor pCursor){
    // Codes are read as short, matching the short parameters of the lookup and delete methods.
    short vCode = pCursor.getShort(pCursor.getColumnIndexOrThrow("code"));
    String vDescription = pCursor.getString(pCursor.getColumnIndexOrThrow("description"));

    DefChargeList uDefChargeList = new DefChargeList(vCode, vDescription);

    return uDefChargeList;
  }

  private static ContentValues createContentValues(DefChargeList pDefChargeList, boolean pEnabledPK){
    ContentValues initialValues = new ContentValues();
    // The code is written only on insert. Updates keep it fixed and match on it instead.
    if(pEnabledPK == true)
      initialValues.put("code", pDefChargeList.getCode());
    initialValues.put("description", pDefChargeList.getDescription());
    return initialValues;
  }

}
