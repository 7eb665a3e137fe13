/*
 * Reads and writes Group rows in the groups table through static helpers on a caller-supplied open
 * SQLiteDatabase, with code as the key for update, delete and single fetch. The list fetch orders
 * rows by listposition and, depending on the static preference DevicePreferencies.VisuaAllGroupe,
 * adds a synthetic group with code DevicePreferencies.CodeGroupeAllArticle either before or after
 * the stored rows. createContentValues and getGroupFromCursor are the two sides of the row mapping
 * and must stay in step when columns change.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.fragment.SettingsFragment;
import it.syriza.android.baccodroid.shared.DevicePreferencies;

import java.util.ArrayList;
import java.util.List;

public class SQLiteGroupsDBAdapter {

    public static long insertGroup(SQLiteDatabase db, Group groupItem) {
        ContentValues initialValues = createContentValues(groupItem, true);

        return db.insert("groups", null, initialValues);
    }

    /**
     * code is matched in the WHERE clause and left out of the values, so updating cannot move a
     * group to another code; returns the count of rows changed.
     */
    public static long updateGroup(SQLiteDatabase db, Group groupsItem) {
        ContentValues args = createContentValues(groupsItem, false);
        return db.update("groups", args,
                "code=" + groupsItem.getCode(), null);
    }

    public static long deleteGroup(SQLiteDatabase db, int code) {
        return db.delete("groups",
                "code=" + code, null);
    }

    /**
     * Rows come back sorted by listposition ascending, the same value getGroupFromCursor stores as
     * DescriptionShortIndex. When VisuaAllGroupe equals neither VISUA_GROUPE_FirstPosit nor
     * VISUA_GROUPE_LastPosit, no synthetic group is added. Returns null only when the query gives
     * no cursor.
     */
    public static List<Group> fetchAllGroups(SQLiteDatabase db) {
        Cursor mCursor = null;
        List<Group> listGroups = null;

        mCursor = db.query("groups",
                null,
                null,
                null,
                null,
                null,
                "listposition ASC");

        if (mCursor == null) {
            Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllGroups(): queryCursor = null ");
            return null;
        }

        listGroups = new ArrayList<Group>();

        // "all articles" group shown before the others
        if (DevicePreferencies.VisuaAllGroupe.equals(SettingsFragment.VISUA_GROUPE_FirstPosit)){
            // This group does not come from the table; its code is the shared all-articles code,
            // and both pocket flags are off.
            Group iGroup = new Group();
            iGroup.setCode(DevicePreferencies.CodeGroupeAllArticle);
            iGroup.setDescription("Tutti");
            iGroup.setDescriptionShort("Tutti");
            iGroup.setPocketBar(false);
            iGroup.setPocketPage(false);

            listGroups.add(iGroup);
        }

        // On an empty table the loop below runs zero times, so the list can hold only the
        // synthetic group or nothing.
        mCursor.moveToFirst();

        while (!mCursor.isAfterLast()) {
            Group iGroup = getGroupFromCursor(mCursor);
            listGroups.add(iGroup);
            mCursor.moveToNext();
        }

        // "all articles" group shown after the others
        if (DevicePreferencies.VisuaAllGroupe.equals(SettingsFragment.VISUA_GROUPE_LastPosit)){
            // Same synthetic group as the head case, appended after the sorted rows instead.
            Group iGroup = new Group();
            iGroup.setCode(DevicePreferencies.CodeGroupeAllArticle);
            iGroup.setDescription("Tutti");
            iGroup.setDescriptionShort("Tutti");
            iGroup.setPocketBar(false);
            iGroup.setPocketPage(false);

            listGroups.add(iGroup);
        }


        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllGroups(): listGroups.size() = " + listGroups.size());

        return listGroups;
    }

    /**
     * Returns null when there is no cursor or no row with that code.
     */
    public static Group fetchSingleGroup(SQLiteDatabase db, int code) {
        Cursor mCursor = db.query(true, "groups", null,
                "code=" + code, null,
                null, null, null, null);

        if (mCursor == null) {
            return null;
        }

        if (mCursor.getCount() == 0) {
            mCursor.close();
            return null;
        }

        Group group = null;
        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            group = getGroupFromCursor(mCursor);
        }

        if (!mCursor.isClosed()) {
            mCursor.close();
        }

        return group;
    }

    public static void clearGroups(SQLiteDatabase db) {
        db.execSQL("DELETE FROM groups");
    }

    /**
     * The two-argument constructor takes code and description1; the rest is set afterwards.
     * PocketPage is stored as an integer, and any nonzero value reads back as true.
     */
    private static Group getGroupFromCursor(Cursor mCursor) {
        Group group = new Group(
                mCursor.getInt(mCursor.getColumnIndexOrThrow("code")),
                mCursor.getString(mCursor.getColumnIndexOrThrow("description1")));

        group.setDescriptionShort(mCursor.getString(mCursor.getColumnIndexOrThrow("shortdescription")));
        group.setDescriptionShortIndex(mCursor.getInt(mCursor.getColumnIndexOrThrow("listposition")));
        group.setIdIcon(mCursor.getInt(mCursor.getColumnIndexOrThrow("idicon")));
        group.setIdImage(mCursor.getInt(mCursor.getColumnIndexOrThrow("idimage")));
        group.setPocketPage((mCursor.getInt(mCursor.getColumnIndexOrThrow("PocketPage"))==0) ? false : true);
        group.setPagina(mCursor.getInt(mCursor.getColumnIndexOrThrow("Pagina")));
        group.setMultQtaDaCopertiConto(mCursor.getInt(mCursor.getColumnIndexOrThrow("MultQtaDaCopertiConto")));

        return group;
    }

    /**
     * The code column is written only when create is true, so insert and update share this
     * mapping. Every column added here is read back in getGroupFromCursor.
     */
    private static ContentValues createContentValues(Group group, boolean create) {

        ContentValues values = new ContentValues();

        if(create) {
            values.put("code", group.getCode());
        }

        values.put("description1", group.getDescription());
        values.put("shortdescription", group.getDescriptionShort());
        values.put("listposition", group.getDescriptionShortIndex());
        values.put("idicon", group.getIdIcon());
        values.put("idimage", group.getIdImage());
        values.put("PocketPage", group.getPocketPage());
        values.put("Pagina", group.getPagina());
        values.put("MultQtaDaCopertiConto", group.getMultQtaDaCopertiConto());

        return values;
    }

}
