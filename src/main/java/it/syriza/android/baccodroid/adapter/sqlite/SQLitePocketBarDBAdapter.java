/*
 * Maps pocket bars and their detail entries between model objects and the SQLite tables
 * "pocketBar" and "pocketBarDetail", and also reads groups from the "groups" table. Insert methods
 * turn a model into ContentValues through private builders. Fetch methods query, walk the cursor
 * from its first row, convert each row with a private cursor helper and close the cursor before
 * returning. fetchAllGroupeFromPocketBarDetailByCodGruppo builds on the others: for every detail
 * row it calls fetchSingleGroup and fetchSinglePocketBar to build the group list shown for one
 * bar. Every method is static and uses the database the caller passes in, so opening it and
 * handling transactions stay with the caller.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.PocketBarList;
import it.syriza.android.baccodroid.dbclass.PocketBarListDetail;

import java.util.ArrayList;
import java.util.List;

public class SQLitePocketBarDBAdapter {
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI INSERT
	//////////////////////////////////////////////////////////////////////////////////////////////////
    
	public static long insertPocketBar(SQLiteDatabase database, PocketBarList newPocketBarList) {
		// The values include the model's ID, so the row is stored under the caller's ID; insert
		// returns the new row ID, or -1 if SQLite reports an error.
		ContentValues newValues = createContentValuesPocketBarList(newPocketBarList);
		return database.insert("pocketBar", null, newValues);
	}
	
	public static long insertPocketBarDetail(SQLiteDatabase database, PocketBarListDetail newPocketBarListDetail) {
		ContentValues newValues = createContentValuesPocketBarListDetail(newPocketBarListDetail);		
		return database.insert("pocketBarDetail", null, newValues);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINE DI CLEAR
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static void clearPocketBarLists(SQLiteDatabase database) {
	    // Removes all bar rows in one statement; detail rows live in another table and stay, so
	    // emptying both also needs clearPocketBarListsDetail.
	    database.execSQL("DELETE FROM pocketBar");
	}
	
	public static void clearPocketBarListsDetail(SQLiteDatabase database) {
	    database.execSQL("DELETE FROM pocketBarDetail");
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI FETCH
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static PocketBarList fetchSinglePocketBar(SQLiteDatabase database, int IDPocketBar ) {
		Cursor queryCursor;
		PocketBarList returnPocketBarList = null;
		// Distinct query with the int ID joined into the selection text; only the first row of the
		// result is read.
		queryCursor = database.query(true, "pocketBar", 
					null ,
					"ID=" + IDPocketBar,
					null,
					null, 
					null, null,null);
		// A null or empty cursor means no bar has this ID; the cursor is still closed before null
		// is returned.
		if ((queryCursor == null) || (queryCursor.getCount() == 0)) {
			if (queryCursor != null) {
				queryCursor.close();
			}
			return null;
		}
		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast())  {
			returnPocketBarList = getPocketBarListFromCursor(queryCursor);
		} else {
			returnPocketBarList = null;
		}
		
		if (queryCursor != null) {
			if (queryCursor.isClosed() == false){
				queryCursor.close();
			}
		}
        return returnPocketBarList;
	}
	
	public static List<PocketBarList>  fetchAllPocketBarLists(SQLiteDatabase database, boolean showAll) {
		Cursor queryCursor;

		// Rows are sorted by Descr, so the list is alphabetical by description after any leading
		// entry added for showAll.
		queryCursor = database.query("pocketBar", 
								null 
								, null 
								, null  
								, null 
								, null 
								, "Descr");

		// A null return marks a failed query; an empty table instead gives an empty list, or just
		// the leading entry when showAll is true.
		if (queryCursor == null) {
			Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllPocketBarLists(): queryCursor = null ");
			return null;
		}

		List<PocketBarList> listPocketBar = new ArrayList<PocketBarList>();
		queryCursor.moveToFirst();

		// With showAll a synthetic entry with ID 0 and a fixed "all groups" label is placed first,
		// ahead of the sorted rows, so in the returned list ID 0 stands for that choice.
		if (showAll) {
			PocketBarList newGroup = new PocketBarList();
			newGroup.setID(0);
			newGroup.setDescr("Tutti i gruppi");
			listPocketBar.add(newGroup);
		}
		
		// Each pass converts the current row and then advances; with no rows moveToFirst leaves
		// the cursor after the last row, so the loop never runs.
		while (!queryCursor.isAfterLast())  {
				listPocketBar.add(getPocketBarListFromCursor(queryCursor));
				queryCursor.moveToNext();
		}
		
		if ((queryCursor != null) && (queryCursor.isClosed() == false)) {
			queryCursor.close();
		}

		Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllPocketBarLists(): listPocketBar.size() = " + listPocketBar.size());
		return listPocketBar;
	}


	public static List<PocketBarListDetail>  fetchAllPocketBarDetailLists(SQLiteDatabase database) {
		Cursor queryCursor;
		
		// No selection and no ordering: every detail row of every bar is returned, in the order
		// SQLite yields them.
		queryCursor = database.query("pocketBarDetail"
				, null 
				, null 
				, null  
				, null 
				, null 
				, null);

		if (queryCursor == null) {
			Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllPocketBarDetailLists(): queryCursor = null ");
			return null;
		}

		List<PocketBarListDetail> listPocketBarDet = new ArrayList<PocketBarListDetail>();
		queryCursor.moveToFirst();
		while (!queryCursor.isAfterLast())  {
			listPocketBarDet.add(getPocketBarListDetailFromCursor(queryCursor));
			queryCursor.moveToNext();
		}

		if ((queryCursor != null) && (queryCursor.isClosed() == false)) {
			queryCursor.close();
		}

		Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllPocketBarDetailLists(): listPocketBarDet.size() = " + listPocketBarDet.size());
		return listPocketBarDet;
	}


	public static List<PocketBarListDetail>  fetchAllPocketBarDetailByCodGruppo(SQLiteDatabase database, int idxCodPocketBar) {
		Cursor queryCursor;

		// Filters details by their owning bar through a bound argument; OrderPos is carried in
		// each object but is not used for sorting here.
		queryCursor = database.query("pocketBarDetail"
						, null
						, "PocketBarGroupID=?"
						, new String[]{ String.valueOf(idxCodPocketBar) }
						, null 
						, null 
						, null);

		if (queryCursor == null) {
			Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllPocketBarDetailByCodGruppo(): queryCursor = null ");
			return null;
		}

		List<PocketBarListDetail> listPocketBarDet = new ArrayList<PocketBarListDetail>();
		queryCursor.moveToFirst();
		while (!queryCursor.isAfterLast())  {
			listPocketBarDet.add(getPocketBarListDetailFromCursor(queryCursor));
			queryCursor.moveToNext();
		}

		if ((queryCursor != null) && (queryCursor.isClosed() == false)) {
			queryCursor.close();
		}

		Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllPocketBarDetailByCodGruppo(): listPocketBar.size() = " + listPocketBarDet.size());
		return listPocketBarDet;
	}

	public static List<Group> fetchAllGroupeFromPocketBarDetailByCodGruppo(SQLiteDatabase database, int codGruppo) {
		Cursor queryCursor;

		// Same query as fetchAllPocketBarDetailByCodGruppo, but each row is resolved into a Group
		// instead of a detail object.
		queryCursor = database.query("pocketBarDetail"
				, null
				, "PocketBarGroupID=?"
				, new String[]{ String.valueOf(codGruppo) }
				, null
				, null
				, null);

		if (queryCursor == null) {
			Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllGroupeFromPocketBarDetailByCodGruppo(): queryCursor = null ");
			return null;
		}

		List<Group> listGroupePocketBar = new ArrayList<Group>();
		queryCursor.moveToFirst();

		while (!queryCursor.isAfterLast())  {
			Group newGroupe = new Group();
			Group newSubGroupe;
			// The row's GroupValue is first tried as a code in "groups"; if it matches, that group
			// is used whatever the row's Type is.
			Group GroupeTmp = fetchSingleGroup(database, queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GroupValue")));
			// The owning bar is looked up again for each row and its BackColor is copied onto
			// every group added; if no bar has ID codGruppo, each row is skipped and the list
			// comes back empty.
			PocketBarList PocketTmp = fetchSinglePocketBar(database, codGruppo );
			if (PocketTmp != null) {
				if (GroupeTmp != null) {
					GroupeTmp.setPocketBarBackColor(PocketTmp.getBackColor());
					listGroupePocketBar.add(GroupeTmp);
				} else {

					//Se č un gruppo pokèpage lo aggiungo con il backGround della pocketBar
					if (queryCursor.getString(queryCursor.getColumnIndexOrThrow("Type")).contentEquals("P")) {
						newSubGroupe = fetchSingleGroup(database, queryCursor.getInt(queryCursor.getColumnIndexOrThrow("PocketPageValue")));
						if (newSubGroupe != null) {
							newSubGroupe.setPocketBarBackColor(PocketTmp.getBackColor());
							listGroupePocketBar.add(newSubGroupe);
						}
					}

					//Se č una pokebar deve aggiungere un "gruppo finto" rappresentante la PocketBar
					if (queryCursor.getString(queryCursor.getColumnIndexOrThrow("Type")).contentEquals("B")) {
						PocketBarList PocketTmpSotto = fetchSinglePocketBar(database, queryCursor.getInt(queryCursor.getColumnIndexOrThrow("PocketBarValue")));
						if (PocketTmpSotto != null) {
							// A new object for each added entry, so no two list entries share one
							// Group.
							newGroupe = new Group();
							newGroupe.setCode(PocketTmpSotto.getID());
							newGroupe.setDescription(PocketTmpSotto.getDescr());
							newGroupe.setDescriptionShort(PocketTmpSotto.getShortDescr());
							newGroupe.setPocketBar(true);
							newGroupe.setPocketBarGroupID(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("PocketBarValue")));
							newGroupe.setPocketBarBackColor(PocketTmp.getBackColor());
							newGroupe.setPagina(0);
							newGroupe.setPocketPage(false);
							listGroupePocketBar.add(newGroupe);
						}
					}
				}
			}

			// Advances on every path, whichever branch ran; without it the loop would never end.
			queryCursor.moveToNext();
		}

		if ((queryCursor != null) && (queryCursor.isClosed() == false)) {
			queryCursor.close();
		}

		Log.d("BaccoDroid","SQLitePocketBarDBAdapter.fetchAllGroupeFromPocketBarDetailByCodGruppo(): listGroupePocketBar.size() = " + listGroupePocketBar.size());
		return listGroupePocketBar;
	}


	public static Group fetchSingleGroup(SQLiteDatabase database, int IDGruppo ){
		Cursor queryCursor;
		Group returnGroup = null;
		// Distinct query on "groups" with the int code joined into the selection; only the first
		// row is used.
		queryCursor = database.query(true, "groups",
				null ,
				"code=" + IDGruppo
				, null
				, null
				, null, null,null);
		// Same handling as fetchSinglePocketBar: no match or a failed query returns null after the
		// cursor is closed.
		if ((queryCursor == null) || (queryCursor.getCount() == 0)) {
			if (queryCursor != null) {
				queryCursor.close();
			}
			return null;
		}
		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast())  {
			returnGroup = getGroupFromCursor(queryCursor);
	    } else {
	    	returnGroup = null;
	    }
		if (queryCursor != null)
		{
			if (queryCursor.isClosed() == false){
				queryCursor.close();
			}
		}
		return returnGroup;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER IL CURSOR
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private static Group getGroupFromCursor(Cursor cursor)
	{
		// Each column name must exist in "groups", or getColumnIndexOrThrow throws
		// IllegalArgumentException.
		Group returnGroup = new Group(cursor.getInt(cursor.getColumnIndexOrThrow("code"))
				, cursor.getString(cursor.getColumnIndexOrThrow("description1")));
		returnGroup.setDescriptionShort(cursor.getString(cursor.getColumnIndexOrThrow("shortdescription")));
		returnGroup.setDescriptionShortIndex(cursor.getInt(cursor.getColumnIndexOrThrow("listposition")));
		returnGroup.setIdIcon(cursor.getInt(cursor.getColumnIndexOrThrow("idicon")));
		returnGroup.setIdImage(cursor.getInt(cursor.getColumnIndexOrThrow("idimage")));
		// The stored integer becomes a boolean: 0 gives false, and any other value, such as 1,
		// gives true.
		returnGroup.setPocketPage((cursor.getInt(cursor.getColumnIndexOrThrow("PocketPage")) != 0));
		returnGroup.setPagina(cursor.getInt(cursor.getColumnIndexOrThrow("Pagina")));
		
		return returnGroup;
	}

	private static PocketBarList getPocketBarListFromCursor(Cursor cursor)
	{
		// Reads the same four columns that createContentValuesPocketBarList writes, so an inserted
		// bar reads back with the same fields.
		PocketBarList returnPocketBarList = new PocketBarList(	
										cursor.getInt(cursor.getColumnIndexOrThrow("ID"))
										, cursor.getString(cursor.getColumnIndexOrThrow("Descr"))
										, cursor.getString(cursor.getColumnIndexOrThrow("ShortDesc"))
										, cursor.getInt(cursor.getColumnIndexOrThrow("BackColor"))
										);
		return returnPocketBarList;
	}


	private static PocketBarListDetail getPocketBarListDetailFromCursor(Cursor cursor) {
		// The constructor takes OrderPos fourth and Type fifth, which is not the order the
		// ContentValues builder uses; a change to the constructor must keep this argument order.
		PocketBarListDetail returnPocketBarListDetail  = new PocketBarListDetail(
				cursor.getInt(cursor.getColumnIndexOrThrow("ID"))
				, cursor.getInt(cursor.getColumnIndexOrThrow("PocketBarGroupID"))
				, cursor.getString(cursor.getColumnIndexOrThrow("PocketBarDescGruppo"))
				, cursor.getInt(cursor.getColumnIndexOrThrow("OrderPos"))
				, cursor.getString(cursor.getColumnIndexOrThrow("Type"))
				, cursor.getInt(cursor.getColumnIndexOrThrow("GroupValue"))
				, cursor.getInt(cursor.getColumnIndexOrThrow("PocketBarValue"))
				, cursor.getInt(cursor.getColumnIndexOrThrow("PocketPageValue"))
				);
		return returnPocketBarListDetail;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER I CONTENTVALUES
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private static ContentValues createContentValuesPocketBarList(PocketBarList  pocketBarList){
	    ContentValues values = new ContentValues();
	    values.put("ID", pocketBarList.getID());
	    values.put("Descr", pocketBarList.getDescr());
	    values.put("ShortDesc", pocketBarList.getShortDescr());
	    values.put("BackColor", pocketBarList.getBackColor());
	    return values;
	}

	private static ContentValues createContentValuesPocketBarListDetail(PocketBarListDetail  pocketBarListDetail){
		ContentValues values = new ContentValues();
		// Type is stored as the string that fetchAllGroupeFromPocketBarDetailByCodGruppo compares
		// with "P" and "B".
		values.put("ID", pocketBarListDetail.getID());
		values.put("PocketBarGroupID", pocketBarListDetail.getPocketBarGroupID());
		values.put("PocketBarDescGruppo", pocketBarListDetail.getPocketBarDescGruppo());
		values.put("GroupValue", pocketBarListDetail.getGroupValue());
		values.put("OrderPos", pocketBarListDetail.getOrderPos());
		values.put("PocketBarValue", pocketBarListDetail.getPocketBarValue());
		values.put("PocketPageValue", pocketBarListDetail.getPocketPageValue());
		values.put("Type", pocketBarListDetail.getType());

		return values;
	}
}
