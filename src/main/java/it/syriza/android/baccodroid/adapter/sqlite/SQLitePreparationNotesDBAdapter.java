/*
 * Creates, updates, deletes and reads preparation notes in the "preparation_notes" table, where
 * each note is keyed by code. Insert and update share createContentValues; its flag adds code only
 * on insert, so an update never rewrites the key and finds its row through a WHERE clause instead.
 * Both fetch methods convert rows with getPreparationNoteFromCursor, which reads only code and
 * description1, and close their cursors before returning.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.PreparationNote;

import java.util.ArrayList;
import java.util.List;

public class SQLitePreparationNotesDBAdapter {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI INSERT
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static long insertPreparationNote(SQLiteDatabase database, PreparationNote newPreparationNotes) {
		// The code from the model is written as the key; insert returns the new row ID, or -1 if
		// SQLite reports an error.
		ContentValues newValues = createContentValues(newPreparationNotes, true);
		return database.insert("preparation_notes", null, newValues);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI UPDATE
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static long updatePreparationNote(SQLiteDatabase database, PreparationNote afterProcessingToSave) {
		// Passing false leaves code out of the values, so getCode is used only to find the row;
		// the result is the number of rows changed, 0 when no note has that code.
		ContentValues newValues = createContentValues(afterProcessingToSave, false);

		String where = "code=" + afterProcessingToSave.getCode();
		return database.update("preparation_notes", newValues, where, null);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI DELETE
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static long deletePreparationNote(SQLiteDatabase database, int afterProcessingToDeleteBy) {
		// Returns the number of rows deleted, 0 when no note has that code.
		String where = "code=" + afterProcessingToDeleteBy;
		return database.delete("preparation_notes", where , null);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI FETCH
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static List<PreparationNote> fetchAllPreparationNotes(SQLiteDatabase database, boolean isAll, Context context) {
		// Ordered by code ascending, so the list keeps a stable order after any leading entry.
		Cursor queryCursor = database.query("preparation_notes"
					, null
					, null
					, null 
					, null 
					, null 
					, "code ASC");

		if (queryCursor == null) {
			Log.d("BaccoDroid","SQLiteBaccoDbAdapter.fetchAllPreparationNote(): queryCursor = null ");
			return null;
		}
		
		List<PreparationNote> listPreparationNote = new ArrayList<PreparationNote>();
		queryCursor.moveToFirst();

		// With isAll a synthetic note with code -1 and a label from resources goes first; context
		// is used only here. For example, stored codes 3 and 7 give [-1, 3, 7] with isAll and [3,
		// 7] without.
		if (isAll) {
			PreparationNote Padded = new PreparationNote();
			Padded.setCode(-1);
			Padded.setDescription1(context.getString(R.string.label_Tutti));
			listPreparationNote.add(Padded);
		}
		
		// Each row is converted and then the cursor advances; an empty table skips the loop.
		while (!queryCursor.isAfterLast()) { 
			listPreparationNote.add(getPreparationNoteFromCursor(queryCursor));
			queryCursor.moveToNext();
		}
		
		if(queryCursor != null) {
			if(queryCursor.isClosed() == false) { 
				queryCursor.close();
			}
		}
		
		Log.d("BaccoDroid","SQLiteBaccoDbAdapter.fetchAllPreparationNote(): listPreparationNote.size() = " + listPreparationNote.size());
		return listPreparationNote; 
	}


	public static PreparationNote fetchSinglePreparationNote(SQLiteDatabase database, int IDNote) {
		Cursor queryCursor;
		PreparationNote rowReturned = null;
		// Distinct query with the int code joined into the selection; only the first row is read.
		queryCursor = database.query(true, "preparation_notes",
					null ,
					"code=" + IDNote
					, null
					, null 
					, null, null,null);
		// Null means no note has this code or the query failed; the cursor is closed in both
		// cases.
		if ((queryCursor == null) || (queryCursor.getCount() == 0)) {
			if (queryCursor != null) {
				queryCursor.close();
			}
			return null;
		}
		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast()) {
			rowReturned = getPreparationNoteFromCursor(queryCursor);
	    } else {
	    	rowReturned = null;
	    }

		if (queryCursor != null) {
			if (queryCursor.isClosed() == false) {
				queryCursor.close();
			}
		}
        return rowReturned;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES DI CLEAR
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public static void clearPreparationNotes(SQLiteDatabase database) {
	    database.execSQL("DELETE FROM preparation_notes");	
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER IL CURSOR
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private static PreparationNote getPreparationNoteFromCursor(Cursor cursor) {
		// Only code and description1 are mapped; any other columns in the table are not read.
		PreparationNote returnPreparationNote = new PreparationNote(cursor.getInt(cursor.getColumnIndexOrThrow("code"))
				, cursor.getString(cursor.getColumnIndexOrThrow("description1")));
		return returnPreparationNote;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ROUTINES HELPER PER I CONTENTVALUES
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private static ContentValues createContentValues(PreparationNote preparationNote, boolean addWithCodeKey){
	    ContentValues values = new ContentValues();
	    // True on insert so the caller's code becomes the key; false on update so the key already
	    // used in the WHERE clause stays unchanged.
	    if(addWithCodeKey) {
	    	values.put("code", preparationNote.getCode());
	    }
	    values.put("description1", preparationNote.getDescription1());
	    return values; 
	}
}
