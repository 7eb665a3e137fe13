/*
 * Opens the app's SQLite database through SQLiteBaccoHelper, which is built from the stored
 * context and demo flag, and exposes the opened handle for the static table adapters to use.
 * Callers open for read or for write, take the handle from getSQLiteDatabase, and call close when
 * they are done.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SQLiteBaccoDBAdapter {
  private SQLiteBaccoHelper mBaccoSQLiteHelper;

  private Context mContext;
  protected SQLiteDatabase mDb;
  private boolean demoMode;

  public SQLiteBaccoDBAdapter(Context pCtx, boolean pDemoMode){
    mContext = pCtx;
    this.demoMode = pDemoMode;
  }

  /**
   * Each open builds a fresh helper and replaces the stored one, so close acts only on the most
   * recent helper.
   */
  public SQLiteBaccoDBAdapter openForWrite() throws SQLException{
    Log.w("SQLiteBaccoDBAdapter", "openForWrite");
    mBaccoSQLiteHelper = new SQLiteBaccoHelper(mContext, this.demoMode);
    SQLiteDatabase mTmpWritableDb = mBaccoSQLiteHelper.getWritableDatabase();
    setSQLiteDatabase(mTmpWritableDb);
    return this;
  }

  public SQLiteBaccoDBAdapter openForRead() throws SQLException {
    Log.w("SQLiteBaccoDBAdapter", "openForRead");
    mBaccoSQLiteHelper = new SQLiteBaccoHelper(mContext, this.demoMode);
    SQLiteDatabase mTmpReadableDb = mBaccoSQLiteHelper.getReadableDatabase();
    setSQLiteDatabase(mTmpReadableDb);
    return this;
  }

  /**
   * Failures are logged and swallowed, so close never throws, and the stored database handle is
   * left in place.
   */
  public void close(){
    try {
      if (mBaccoSQLiteHelper != null) {
        mBaccoSQLiteHelper.close();
      } else
        Log.w("CloseDB","Errore mBaccoSQLiteHelper null");
    } catch (Exception ex){
      Log.w("CloseDB","Errore close ex: " + ex.getMessage() );
    }
  }

  /**
   * Null until one of the open methods has run.
   */
  public SQLiteDatabase getSQLiteDatabase(){ return mDb; }

  private void setSQLiteDatabase(SQLiteDatabase mDbS){ this.mDb = mDbS; }

}
