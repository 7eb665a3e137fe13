/*
 * Maps DiningRoom objects to and from rows of the diningrooms table through static helpers that
 * each take an already open SQLiteDatabase from the caller. Writes go through createContentValues,
 * which adds the code column only for inserts, so updates and deletes find their row by code.
 * Reads turn each cursor row into a DiningRoom with getDiningRoomFromCursor. Every fetch closes
 * its cursor before it returns, and the list fetch can put a synthetic entry at the head of its
 * result.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.DiningRoom;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDiningRoomsDBAdapter {

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; the code
	 * column is written because create is true.
	 */
	public static long insertDiningRoom(SQLiteDatabase db, DiningRoom diningroom) {
		ContentValues initialValues = createContentValues(diningroom, true);
		return db.insert("diningrooms", null, initialValues);
	}

	/**
	 * The row is matched by the object's code, and code itself is left out of the values, so a
	 * room's code cannot be changed here; returns the number of rows updated.
	 */
	public static long updateDiningRoom(SQLiteDatabase db, DiningRoom diningroom) {
		ContentValues args = createContentValues(diningroom, false);
		return db.update("diningrooms", args,
				"code=" + diningroom.getCode(), null);
	}

	/**
	 * Returns the number of rows removed, 0 when no room has that code.
	 */
	public static long deleteDiningRoom(SQLiteDatabase db, int code) {
		return db.delete("diningrooms",
				"code=" + code, null);
	}

	/**
	 * indiningroom is a comma-separated list of codes placed unchanged inside an IN clause, so
	 * "1,3" gives "code IN (1,3)" and an empty string drops the filter; an empty orderBy becomes
	 * null so SQLite uses its own order. Neither string may be null, because equals and length are
	 * called on them. With addFirstPosItem the list starts with an entry of code -1 whose name
	 * comes from R.string.label_Tutte, which is why mContext is needed.
	 */
	public static List<DiningRoom> fetchAllDiningRooms(SQLiteDatabase db, String indiningroom, boolean addFirstPosItem, Context mContext, String orderBy) {
		Cursor mCursor = null;
		String sqlWhere = "";
		String sqlOrderBy = "";
		List<DiningRoom> listRooms = null;

		// add the sql order by
		if (orderBy.equals("")==false) {
			sqlOrderBy = orderBy;
		} else {
			sqlOrderBy = null;
		}

		// add the sql where
		if (indiningroom.length() > 0) {
			sqlWhere = "code IN (" + indiningroom + ")";
		} else {
			sqlWhere = null;
		}
		
		mCursor = db.query("diningrooms",
				null,
				sqlWhere,
				null,
				null,
				null,
				sqlOrderBy);

		if (mCursor == null) {
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.listHalls(): queryCursor = null ");
			return null;
		}

		listRooms = new ArrayList<DiningRoom>();
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the list holds at most the synthetic entry.
		mCursor.moveToFirst();

		if (addFirstPosItem) {
			DiningRoom oiRoom = new DiningRoom();
			oiRoom.setCode(-1);
			oiRoom.setName(mContext.getString(R.string.label_Tutte));
			listRooms.add(oiRoom);
		}

		// loop to the room list that will be showed
		while (!mCursor.isAfterLast()) {
			DiningRoom oiRoom = getDiningRoomFromCursor(mCursor);
			listRooms.add(oiRoom);
			mCursor.moveToNext();
		}		

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllDiningRooms(): listHalls.size() = " + listRooms.size());

		return listRooms;
	}

	public static DiningRoom fetchSingleDiningRoom(SQLiteDatabase db, int code) {
		Cursor mCursor = db.query(true, "diningrooms", null,
				"code=" + code, null,
				null, null, null, null);

		if (mCursor == null) {
			return null;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return null;
		}

		DiningRoom diningRoom = null;
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			diningRoom = getDiningRoomFromCursor(mCursor);
		}

		if (!mCursor.isClosed()) {
			mCursor.close();
		}

		return diningRoom;
	}

	/**
	 * Returns the TipoServizio of the room with this code, or 0 when the query gives no cursor or
	 * no row; a count above zero guarantees the row read below exists.
	 */
	public static int fetchGetServizioDiningRoom(SQLiteDatabase db, int code) {
		Cursor mCursor = db.query(true, "diningrooms", null,
				"code=" + code, null,
				null, null, null, null);

		if (mCursor == null) {
			return 0;
		}

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return 0;
		}

		DiningRoom diningRoom = null;
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			diningRoom = getDiningRoomFromCursor(mCursor);
		}

		if (!mCursor.isClosed()) {
			mCursor.close();
		}		

		return diningRoom.getTipoServizio();
	}

	public static void clearDiningRooms(SQLiteDatabase db) {
		db.execSQL("DELETE FROM diningrooms");
	}

	/**
	 * Throws IllegalArgumentException from getColumnIndexOrThrow if the table lacks code, name or
	 * TipoServizio.
	 */
	private static DiningRoom getDiningRoomFromCursor(Cursor mCursor) {
		DiningRoom diningRoom = new DiningRoom();

		diningRoom.setCode(mCursor.getInt(mCursor.getColumnIndexOrThrow("code")));
		diningRoom.setName(mCursor.getString(mCursor.getColumnIndexOrThrow("name")));
		diningRoom.setTipoServizio(mCursor.getInt(mCursor.getColumnIndexOrThrow("TipoServizio")));

		return diningRoom;
	}

	private static ContentValues createContentValues(DiningRoom diningRoom, boolean create) {
		ContentValues values = new ContentValues();

		if (create) {
			values.put("code", diningRoom.getCode());
		}

		values.put("name", diningRoom.getName());
		values.put("TipoServizio", diningRoom.getTipoServizio());

		return values;
	}

}
