/*
 * Reads and writes rows of the scheduledchargelist table. Each row links a schedule code to a
 * charge list code over a span of weekdays and a start and end clock time. Writes turn an object
 * into column values through createContentValues, and reads rebuild objects row by row through
 * getScheduledChargeListFromCursor. The main lookup filters rows by schedule code and weekday in
 * SQL. It then walks the survivors in Java and returns the first whose time window contains the
 * given hour and minute, as judged by isTimeIntoScheduledChargeListTimeInterval and compareTime.
 * Every method is static and works on the database handle the caller passes in.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.ScheduledChargeList;

import java.util.ArrayList;
import java.util.List;

public class SQLiteScheduledChargeListsDBAdapter
{
	/**
	 * The id is written along with the other columns, so the caller's id becomes the row key.
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public static long insertScheduledChargeList(SQLiteDatabase db, ScheduledChargeList scheduledChargeList)
	{
		ContentValues args = createContentValues(scheduledChargeList, true);
		
		return db.insert("scheduledchargelist", null, args);
	}
	
	/**
	 * The values leave out id, so the key column stays as it is, and the row is matched by that
	 * id. Returns the number of rows changed, which is 0 when no row has that id.
	 */
	public static long updateChargeList(SQLiteDatabase db, ScheduledChargeList list)
	{
		ContentValues args = createContentValues(list, false);
		
		return db.update("scheduledchargelist", 
					args, "id" + "=" + list.getID(), null);
	}
	
	/**
	 * Removes every row of the table in one statement.
	 */
	public static void clearScheduledChargeLists(SQLiteDatabase db)
	{
		String clearQuery = "DELETE FROM " + "scheduledchargelist";		
		
		db.execSQL(clearQuery);
	}
	
	/**
	 * Returns null only when the query gives no cursor; an empty table gives an empty list. Rows
	 * come in the order SQLite returns them, because no ordering is requested.
	 */
	public static List<ScheduledChargeList> fetchAllChargeLists(SQLiteDatabase db)
	{
		List<ScheduledChargeList> listScheduledChargeLists = null;
						
		Cursor queryCursor = db.query("scheduledchargelist", null, null, null, null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllScheduledChargeLists(): queryCursor = null ");
			
			return null;
		}
		
		listScheduledChargeLists = new ArrayList<ScheduledChargeList>();

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop below
		// does not run.
		queryCursor.moveToFirst();
		
		while (!queryCursor.isAfterLast())
		{
			ScheduledChargeList tempChargeList = getScheduledChargeListFromCursor(queryCursor);
			
			listScheduledChargeLists.add(tempChargeList);
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllScheduledChargeLists(): listScheduledChargeLists.size() = " + listScheduledChargeLists.size());
		
		return listScheduledChargeLists;
	}
		
	/**
	 * The weekday match is done in SQL and is inclusive at both ends. With dayOfWeek 3, a row
	 * spanning startingday 1 to endingday 5 qualifies, while one spanning 4 to 6 does not. The
	 * time match is done in Java on the remaining rows, the first row that passes is returned, and
	 * null means none passed.
	 */
	public static ScheduledChargeList fetchSingleScheduledChargeListByScheduledChargeCodeAndDayTimeInterval(
			SQLiteDatabase db, short scheduledChargeListCode, int dayOfWeek, int hourOfDay, int minute)
	{
		ScheduledChargeList scheduledChargeListToReturn = null;
		
		String scheduledChargeListCodeToMatch = String.valueOf(scheduledChargeListCode);
		String dayOfWeekString = String.valueOf(dayOfWeek);
		// Holds the same value as dayOfWeekString and fills the third placeholder, the one
		// compared with endingday.
		String dayOfWeekStringForNotSentinel = String.valueOf(dayOfWeek);
		
		Cursor queryCursor = db.query("scheduledchargelist", 
				null, 
				"scheduledchargelistcode" + "=?" + " AND " + "startingday" + "<=?" + " AND " + "endingday" + ">=?",
				new String[]{scheduledChargeListCodeToMatch, dayOfWeekString, dayOfWeekStringForNotSentinel},
				null, null, null);
		
		if (queryCursor == null)
		{
			Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchSingleScheduledChargeListByDayAndTimeInterval(): queryCursor = null ");
			
			return null;
		}
		
		boolean scheduledChargeListFound = false;
		
		queryCursor.moveToFirst();
		
		// The loop stops at the first hit, so when windows overlap the result depends on the
		// cursor's row order.
		while (!queryCursor.isAfterLast() && !scheduledChargeListFound)
		{
			ScheduledChargeList tempChargeList = getScheduledChargeListFromCursor(queryCursor);
			
			if (isTimeIntoScheduledChargeListTimeInterval(tempChargeList, hourOfDay, minute))
			{
				scheduledChargeListToReturn = tempChargeList;
				scheduledChargeListFound = true;
			}
			
			queryCursor.moveToNext();
		}
		
		if (queryCursor != null && !queryCursor.isClosed())
		{
			queryCursor.close();
		}
		
		Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchSingleScheduledChargeListByDayAndTimeInterval found= " + 
									(scheduledChargeListFound ? "yes" : "no"));
		
		return scheduledChargeListToReturn;
	}
	
	/**
	 * Both bounds are inclusive, at minute precision. Only the hours decide which branch runs: a
	 * start hour later than the end hour is treated as a window that runs past midnight.
	 */
	private static boolean isTimeIntoScheduledChargeListTimeInterval(
			ScheduledChargeList searchingList, int curTimeHour, int curTimeMinute)
	{
		if (searchingList.getStartingHour() > searchingList.getEndingHour()) // we have a time period like ===== 22.00 -> 02.00
		{
			int compareResultCurrentTimeWithStartingTime = compareTime(
																curTimeHour, 
																curTimeMinute,
																searchingList.getStartingHour(),
																searchingList.getStartingMinute());
			
			int compareResultCurrentTimeWithMidnightSentinel = compareTime(
																curTimeHour, 
																curTimeMinute, 
																23, 
																59);

			int compareResultCurrentTimeWithMidnightSentinel2 = compareTime(
																curTimeHour, 
																curTimeMinute, 
																0, 
																0);
			
			int compareResultCurrentTimeWithMidnightOrMoreUntilTwoEnding = compareTime(
																curTimeHour, 
																curTimeMinute, 
																searchingList.getEndingHour(),
																searchingList.getEndingMinute());
			
			// Take a window of 22:00 to 02:00. At 23:30 the first clause holds, being after 22:00
			// and before 23:59. At 01:15 the second clause holds, being after 00:00 and before
			// 02:00. At 12:00 neither holds, since it is before 22:00 and after 02:00.
			if ( 
					(compareResultCurrentTimeWithStartingTime >= 0 && compareResultCurrentTimeWithMidnightSentinel <= 0) ||
					(compareResultCurrentTimeWithMidnightSentinel2 >= 0 && compareResultCurrentTimeWithMidnightOrMoreUntilTwoEnding <= 0) 
				)
			{
				return true;
			}
		}
		else // normal time period ===== like 08.00 -> 22.00
		{
			int compareStartingTimeResult = compareTime(
					curTimeHour, curTimeMinute,
					searchingList.getStartingHour(), searchingList.getStartingMinute());
			
			int compareEndingTimeResult = compareTime(
					curTimeHour, curTimeMinute, 
					searchingList.getEndingHour(), searchingList.getEndingMinute());
			
			// Take a window of 08:00 to 22:00. At 22:00 the comparison with the end gives 0, so it
			// is accepted; at 22:01 it gives 1, so it is rejected.
			if (compareStartingTimeResult >= 0 && compareEndingTimeResult <= 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Columns are looked up by name, so a missing column throws IllegalArgumentException. Values
	 * go to the constructor in this order: id, the two codes, start day, hour and minute, then end
	 * day, hour and minute.
	 */
	private static ScheduledChargeList getScheduledChargeListFromCursor(Cursor dataCursor)
	{
		ScheduledChargeList dbChargeList = new ScheduledChargeList(
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("id")),
				dataCursor.getShort(dataCursor.getColumnIndexOrThrow("scheduledchargelistcode")),
				dataCursor.getShort(dataCursor.getColumnIndexOrThrow("chargelistcode")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("startingday")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("startinghour")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("startingminute")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("endingday")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("endinghour")),
				dataCursor.getInt(dataCursor.getColumnIndexOrThrow("endingminute")));
		
		return dbChargeList;
	}
	
	/**
	 * insertPrimaryKey decides whether id is written. An insert needs it, while an update leaves
	 * it out because the row is found by it.
	 */
	private static ContentValues createContentValues(ScheduledChargeList list, boolean insertPrimaryKey)
	{
		ContentValues args = new ContentValues();
		
		if (insertPrimaryKey)
		{
			args.put("id", list.getID());
		}
		
		args.put("scheduledchargelistcode", list.getScheduledChargeListCode());
		args.put("chargelistcode", list.getChargeListCode());
		args.put("startingday", list.getStartingDay());
		args.put("startinghour", list.getStartingHour());
		args.put("startingminute", list.getStartingMinute());
		args.put("endingday", list.getEndingDay());
		args.put("endinghour", list.getEndingHour());
		args.put("endingminute", list.getEndingMinute());		
		
		return args;
	}
	
	/**
	 * Compares the time ora1.min1 with the time ora2.min2.
	 * 
	 * @return int 0 if the times are equals, 1 if ora1.min1 is greater than ora2.min2, -1 otherwise
	 */
	private static int compareTime(int ora1, int min1, int ora2, int min2)
	{
        // Hours decide first and minutes only break a tie. For example, compareTime(9, 5, 9, 30)
        // finds equal hours, then 5 < 30, and returns -1.
        if (ora1 < ora2 ) {
            return -1;
        } else if (ora1 > ora2 ) {
            return 1;
        } else if (min1 < min2 ) {
            return -1;
        } else if (min1 > min2 ) {
            return 1;
        }
        
        return 0;
    }
}
