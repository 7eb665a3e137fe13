/*
 * Stores and reads variations, their links to products and groups, and per-variation stock counts
 * in SQLite, through static methods that take a caller-owned database. Variation objects are built
 * by getVariationFromCursor, which reads the global device profile to choose the display
 * description column, so that profile must be set before any fetch. Stock lives in variantsGiac:
 * aggiornaGiacenze reloads it and flags the matching variations rows, modificaGiacenzaVariante
 * moves a quantity across every variant of the same stock group, and two getters read single
 * values back. List fetches return an empty list when no row matches, and null only when the
 * cursor is null.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.GroupVariation;
import it.syriza.android.baccodroid.dbclass.ProductVariation;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.post.GetVariantListGiacenzeRequest;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.util.ArrayList;
import java.util.List;

public class SQLiteVariationsDBAdapter {

    //region VARIATIONS
    public static long insertVariation(SQLiteDatabase database, Variation variation) {
        // useVariationCodeWhenCreate is true, so the caller's code is written into the code
        // column. The stock flag is not written here; aggiornaGiacenze sets it, so it must run
        // after the variations are inserted for the flags to land on existing rows.
        long mAffectedID = database.insert("variations", null, createContentValues(variation, true));
        return mAffectedID;
    }

    public static long insertProductVariation(SQLiteDatabase database, ProductVariation productVariation) {
        // Each link row pairs a product_code with a variation_code; the fetch methods join on
        // these pairs to restrict variations to one product.
        return database.insert("product_variations", null, createContentValues(productVariation));
    }

    public static long insertGroupVariation(SQLiteDatabase database, GroupVariation groupVariation) {
        return database.insert("group_variations", null, createContentValues(groupVariation));
    }

    /**
     * A plain DELETE of every row, so stock flags set by aggiornaGiacenze go with them and must be
     * reapplied after reinserting.
     */
    public static void clearVariations(SQLiteDatabase database) {
        database.execSQL("DELETE FROM variations");
    }

    public static void clearProductVariations(SQLiteDatabase database) {
        database.execSQL("DELETE FROM product_variations");
    }

    public static void clearGroupVariations(SQLiteDatabase database) {
        database.execSQL("DELETE FROM group_variations");
    }

    public static List<Variation> fetchAllVariations(SQLiteDatabase database, VariationsOrderByEnum orderBy, Context context) {
        // Group code 0 skips the WHERE filter, so every variation is returned and no placeholder
        // row is added.
        return fetchAllVariationsByGroupCode(database, 0, orderBy, context);
    }

    public static List<Variation> fetchAllVariationsByGroupCode(SQLiteDatabase database, int _groupCode, VariationsOrderByEnum orderBy, Context context) {
        String where = null;

        // Default sort is shortdescriptionindex then description1;
        // variationlist_orderby_description_asc falls to this default, code_description_asc sorts
        // by description1 alone and code_asc by shortdescriptionindex then code.
        String orderByString = "shortdescriptionindex ASC, description1 ASC ";
        switch (orderBy) {
            case variationlist_orderby_code_description_asc:
                orderByString = "description1 ASC ";
                break;

            case variationlist_orderby_code_asc:
                orderByString = "shortdescriptionindex ASC, code ASC ";
                break;

            default:
                break;
        }
        // Only positive codes filter on grapp; 0 and the -999 sentinel both leave where null and
        // read the whole table.
        if (_groupCode > 0)
            where = "grapp=" + _groupCode;

        Cursor queryCursor = database.query("variations", null, where,
                null, null, null,
                orderByString);

        if (queryCursor == null) {
            Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllVariationsByGroupCode(): queryCursor = null ");
            return null;
        }

        List<Variation> listVariation = new ArrayList<Variation>();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop below does not
        // run and an empty list is returned.
        queryCursor.moveToFirst();

        // With the -999 sentinel and at least one row, a placeholder with code -1 and grapp -1,
        // labelled "--" plus the Varianti string plus "--", is put first; three stored variations
        // yield four entries. An empty table gets no placeholder.
        if (queryCursor.getCount() > 0 && _groupCode == -999) {
            Variation _variation = new Variation();
            _variation.setCode(-1);
            _variation.setGrApp(-1);
            _variation.setDescription1("--" + context.getString(R.string.label_Varianti) + "--");
            listVariation.add(_variation);
        }

        while (!queryCursor.isAfterLast()) {
            listVariation.add(getVariationFromCursor(queryCursor));
            queryCursor.moveToNext();
        }
        if (queryCursor != null && !queryCursor.isClosed())
            queryCursor.close();

        Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllVariationsByGroupCode(): listVariation.size() = " + listVariation.size());

        return listVariation;
    }


    /**
     * Filters by a prefix of description1 in the narrowest scope given: a positive productCode
     * wins over groupCode, and when both are 0 or less the whole variations table is searched.
     */
    public static List<Variation> fetchAllVariationsByStartingDescription(SQLiteDatabase database, String startingDescription, int groupCode, int productCode, VariationsOrderByEnum orderBy) {
        // Here only code_asc changes the sort; both other enum values keep the default.
        String orderByString = "shortdescriptionindex ASC, description1 ASC ";
        switch (orderBy) {
            case variationlist_orderby_code_asc:
                orderByString = "shortdescriptionindex ASC, code ASC ";
                break;

            default:
                break;

        }

        Cursor queryCursor;
        if (productCode > 0) {
            // The prefix is bound as a parameter with % appended, so "Pa" becomes "Pa%"; any % or
            // _ in the input also act as LIKE wildcards.
            queryCursor = database.rawQuery(" SELECT * FROM variations v " +
                            " INNER JOIN product_variations pv ON v.code = pv. variation_code" +
                            " WHERE pv.product_code=?" +
                            " AND v.description1 LIKE ?" +
                            " ORDER BY " + orderByString,
                    new String[]{String.valueOf(productCode), startingDescription + "%"});
        } else if (groupCode > 0) {
            // Same query shape through group_variations, reached only when productCode is not
            // positive.
            queryCursor = database.rawQuery(" SELECT * FROM variations v " +
                            " INNER JOIN group_variations gv ON v.code = gv. variation_code" +
                            " WHERE gv.group_code=?" +
                            " AND v.description1 LIKE ?" +
                            " ORDER BY " + orderByString,
                    new String[]{String.valueOf(groupCode), startingDescription + "%"});
        } else {
            queryCursor = database.query("variations", null,
                    "description1 LIKE ?",
                    new String[]{startingDescription + "%"}, null, null,
                    orderByString);

        }

        if (queryCursor == null) {
            Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllVariationsByStartingDescription(): queryCursor = null ");
            return null;
        }

        List<Variation> listVariation = new ArrayList<Variation>();
        queryCursor.moveToFirst();
        while (!queryCursor.isAfterLast()) {
            listVariation.add(getVariationFromCursor(queryCursor));
            queryCursor.moveToNext();
        }

        if (queryCursor != null && !queryCursor.isClosed())
            queryCursor.close();

        Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllVariationsByStartingDescription(): listVariation.size() = " + listVariation.size());

        return listVariation;
    }


    /**
     * Same three scopes as the prefix search, but instead of matching a prefix it drops every
     * variation whose description1 begins with '+' or '-'; "+Formaggio" and "-Cipolla" are
     * excluded while "Ben cotto" is kept.
     */
    public static List<Variation> fetchAllVariationsNote(SQLiteDatabase database, int groupCode, int productCode, VariationsOrderByEnum orderBy) {
        String orderByString = "shortdescriptionindex ASC, description1 ASC ";
        switch (orderBy) {
            case variationlist_orderby_code_asc:
                orderByString = "shortdescriptionindex ASC, code ASC ";
                break;

            default:
                break;

        }

        Cursor queryCursor;
        if (productCode > 0) {
            queryCursor = database.rawQuery(" SELECT * FROM variations v " +
                            " INNER JOIN product_variations pv ON v.code = pv. variation_code" +
                            " WHERE pv.product_code=?" +
                            " AND v.description1 NOT LIKE '+%'" +
                            " AND v.description1 NOT LIKE '-%'" +
                            " ORDER BY " + orderByString,
                    new String[]{String.valueOf(productCode)});
        } else if (groupCode > 0) {
            queryCursor = database.rawQuery(" SELECT * FROM variations v " +
                            " INNER JOIN group_variations gv ON v.code = gv. variation_code" +
                            " WHERE gv.group_code=?" +
                            " AND v.description1 NOT LIKE '+%'" +
                            " AND v.description1 NOT LIKE '-%'" +
                            " ORDER BY " + orderByString,
                    new String[]{String.valueOf(groupCode)});
        } else {
            queryCursor = database.query("variations", null,
                    "description1 NOT LIKE '+%' AND " +
                            "description1 NOT LIKE '-%'",
                    null, null, null,
                    orderByString);

        }

        if (queryCursor == null) {
            Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllVariationsNote(): queryCursor = null ");
            return null;
        }

        List<Variation> listVariation = new ArrayList<Variation>();
        queryCursor.moveToFirst();
        while (!queryCursor.isAfterLast()) {
            listVariation.add(getVariationFromCursor(queryCursor));
            queryCursor.moveToNext();
        }
        if (queryCursor != null && !queryCursor.isClosed())
            queryCursor.close();

        Log.d("BaccoDroid", "SQLiteBaccoDbAdapter.fetchAllVariationsNote(): listVariation.size() = " + listVariation.size());

        return listVariation;
    }


    /**
     * Reloads stock data from the given list. The flag reset runs even when clearTable is false,
     * so afterwards only variations present in this list carry the flag: for codes 5 and 9, those
     * two rows end at 1 and every other row at 0. A code with no variations row just updates
     * nothing.
     */
    public static void aggiornaGiacenze(SQLiteDatabase database, List<GetVariantListGiacenzeRequest> listVariantiGiacenze, boolean clearTable) {
        if(clearTable)
            database.execSQL("DELETE FROM variantsGiac");

        //resetto i flag di gestione giacenza
        database.execSQL("Update variations Set VarianteConGestioneGiacenzaFlag = 0");

        for (GetVariantListGiacenzeRequest varianteGiac : listVariantiGiacenze) {
            database.insert("variantsGiac", null, createContentVariantiGiancValues(varianteGiac));

            //setto a 1 il flag di gestione giacenza
            database.execSQL("Update variations Set VarianteConGestioneGiacenzaFlag = 1 " +
                    "Where code = "+ varianteGiac.getCode());
        }
    }


    /**
     * Applies a stock movement to one variant and to every other variant sharing its stock group.
     * Returns false only when the variant has no variantsGiac row or a cursor is null. When
     * aumenta is true quantita is subtracted from GiacenzaCorrente, otherwise added; for stock 10
     * and quantita 2, aumenta true leaves 8.
     */
    public static boolean modificaGiacenzaVariante(SQLiteDatabase database, int CodiceVariante, boolean aumenta, int quantita) {

        Cursor queryCursor = database.query(true, "variantsGiac", null,
                "code=" + CodiceVariante,
                null, null, null,
                null, null);
        if (queryCursor == null)
            return false;
        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return false;
        }

        // After the first block this holds the variant's own group; the >= 0 check below also
        // passes for group 0, and only a negative group skips the propagation.
        int GruppoGiacenze = 0;

        queryCursor.moveToFirst();
        if (!queryCursor.isAfterLast()) {
            GetVariantListGiacenzeRequest ObjeVar = getVariationGiacenzeFromCursor(queryCursor);
            GruppoGiacenze = ObjeVar.getGruppoGiacenza();

            if (aumenta) {
                ObjeVar.setGiacenza(ObjeVar.getGiacenza() - quantita);
            } else {
                ObjeVar.setGiacenza(ObjeVar.getGiacenza() + quantita);
            }
            // The row is rewritten whole from ObjeVar, so code, description and group go back
            // unchanged alongside the new stock.
            database.update("variantsGiac",
                    createContentVariantiGiancValues(ObjeVar),
                    "code=" + queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")),
                    null);
        }

        //aggiorna anche le altre varianti dello stesso gruppo giacenze
        if (GruppoGiacenze >= 0) {

            // The first cursor is closed before being replaced; when the group branch is skipped,
            // that first cursor is the one closed at the end.
            queryCursor.close();
            queryCursor = database.query(true, "variantsGiac", null,
                    "GruppoGiacenze=" + GruppoGiacenze,
                    null, null, null,
                    null, null);
            if (queryCursor == null)
                return false;


            queryCursor.moveToFirst();
            while (!queryCursor.isAfterLast()) {
                GetVariantListGiacenzeRequest ObjeVar = getVariationGiacenzeFromCursor(queryCursor);

                // The group query also returns the variant itself, already updated above; skipping
                // its code keeps it from being changed twice.
                if (ObjeVar.getCode() != CodiceVariante) {
                    if (aumenta) {
                        ObjeVar.setGiacenza(ObjeVar.getGiacenza() - quantita);
                    } else {
                        ObjeVar.setGiacenza(ObjeVar.getGiacenza() + quantita);
                    }
                    database.update("variantsGiac", createContentVariantiGiancValues(ObjeVar),
                            "code=" + queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")),
                            null);
                }

                queryCursor.moveToNext();
            }

        }


        if (!queryCursor.isClosed())
            queryCursor.close();

        return true;
    }


    /**
     * Returns GiacenzaCorrente for the code, or 0 when the variant has no stock row, so a missing
     * row cannot be told apart from zero stock.
     */
    public static int getGiacenzaVariante(SQLiteDatabase database, int CodiceVariante) {

        Cursor queryCursor = database.query(true, "variantsGiac", null,
                "code=" + CodiceVariante,
                null, null, null,
                null, null);
        if (queryCursor == null)
            return 0;
        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return 0;
        }

        int DatiVarianteGiac = 0;
        queryCursor.moveToFirst();
        if (!queryCursor.isAfterLast()) {
            DatiVarianteGiac = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GiacenzaCorrente"));
        }
        if (!queryCursor.isClosed())
            queryCursor.close();

        return DatiVarianteGiac;
    }

    /**
     * Same lookup returning GruppoGiacenze; a missing row again reads as group 0.
     */
    public static int getGruppoGiacenzaVariante(SQLiteDatabase database, int CodiceVariante) {

        Cursor queryCursor = database.query(true, "variantsGiac", null,
                "code=" + CodiceVariante,
                null, null, null,
                null, null);
        if (queryCursor == null)
            return 0;
        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return 0;
        }

        int DatiVarianteGiac = 0;
        queryCursor.moveToFirst();
        if (!queryCursor.isAfterLast()) {
            DatiVarianteGiac = queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GruppoGiacenze"));
        }
        if (!queryCursor.isClosed())
            queryCursor.close();

        return DatiVarianteGiac;
    }


    /**
     * Looks up by numeric code, or, when byCodiceBarre is true, by CodiceExt with the parameter
     * uppercased before binding; codiceext is used only in that case and must then be non-null.
     * Only the first matching row is mapped.
     */
    public static Variation fetchSingleVariation(SQLiteDatabase database, int code, boolean byCodiceBarre, String codiceext) {
        Variation variation = null;

        Cursor queryCursor = null;

        if (byCodiceBarre == false)
            queryCursor = database.query(true, "variations", null, "code=" + code,
                    null, null, null,
                    null, null);
        else
            queryCursor = database.query(true, "variations", null, "CodiceExt".toUpperCase() + "= ?",
                    new String[]{codiceext.toUpperCase()}, null, null,
                    null, null);


        if (queryCursor == null)
            return null;
        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return null;
        }

        queryCursor.moveToFirst();
        if (!queryCursor.isAfterLast()) {
            variation = getVariationFromCursor(queryCursor);
        }
        if (!queryCursor.isClosed())
            queryCursor.close();

        return variation;
    }

    /**
     * Builds a Variation from the current cursor row without moving it. The display description
     * comes from the column named by the device profile: "Comanda" reads comanda, "DescL1" to
     * "DescL3" read description1 to description3, any other value falls back to description1. With
     * "DescL2", description holds description2 while description1 is still kept as
     * DescriptionOriginale.
     */
    private static Variation getVariationFromCursor(Cursor queryCursor) {

        //Controllo quale il campo descrizione da usare preso dalla configurazione da usare
        String description = "";
        String ConfItemDescriptionField = GlobalSupport.gDeviceProfileSettings.getItemDescriptionFieldName();

        if (ConfItemDescriptionField.equals("Comanda"))
            description = queryCursor.getString(queryCursor.getColumnIndexOrThrow("comanda"));
        else if (ConfItemDescriptionField.equals("DescL1"))
            description = queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1"));
        else if (ConfItemDescriptionField.equals("DescL2"))
            description = queryCursor.getString(queryCursor.getColumnIndexOrThrow("description2"));
        else if (ConfItemDescriptionField.equals("DescL3"))
            description = queryCursor.getString(queryCursor.getColumnIndexOrThrow("description3"));
        else
            description = queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1"));



        Variation variation = new Variation(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")),
                description,
                queryCursor.getDouble(queryCursor.getColumnIndexOrThrow("price")),
                queryCursor.getInt(queryCursor.getColumnIndexOrThrow("grapp")));

        variation.setModPrz(queryCursor.getFloat(queryCursor.getColumnIndexOrThrow("modprz")));
        // Flag columns are stored as integers; only exactly 1 maps to true, any other value to
        // false.
        variation.setModPrzBase(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("modprzbase")) == 1);
        variation.setUseModPrzVariation(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("usemodprzvariation")) == 1);
        variation.setUseDominantVariation(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("usedominantvariation")) == 1);
        variation.setShortDescriptionIndex(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("shortdescriptionindex")));
        variation.setUsePriceBalancing(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("usepricebalancing")) == 1);
        variation.setVarianteConGestioneGiacenzaFlag(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("VarianteConGestioneGiacenzaFlag")) == 1);

        variation.setDescriptionOriginale(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description1")));
        variation.setCodiceExt(queryCursor.getString(queryCursor.getColumnIndexOrThrow("CodiceExt")));
        variation.setDescription2(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description2")));
        variation.setDescription3(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description3")));
        variation.setDescription4(queryCursor.getString(queryCursor.getColumnIndexOrThrow("description4")));
        variation.setShortDescription(queryCursor.getString(queryCursor.getColumnIndexOrThrow("comanda")));
        return variation;
    }

    /**
     * Reads the same four stock columns that createContentVariantiGiancValues writes, so a row
     * read here and written back keeps all of them.
     */
    private static GetVariantListGiacenzeRequest getVariationGiacenzeFromCursor(Cursor queryCursor) {
        GetVariantListGiacenzeRequest mGetVariantListGiacenzeRequest = new GetVariantListGiacenzeRequest();

        mGetVariantListGiacenzeRequest.setCode(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("code")));
        mGetVariantListGiacenzeRequest.setGiacenza(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GiacenzaCorrente")));
        mGetVariantListGiacenzeRequest.setGruppoGiacenza(queryCursor.getInt(queryCursor.getColumnIndexOrThrow("GruppoGiacenze")));
        mGetVariantListGiacenzeRequest.setDescVariante(queryCursor.getString(queryCursor.getColumnIndexOrThrow("DescVariante")));

        return mGetVariantListGiacenzeRequest;
    }

    /**
     * Writes booleans as 1 or 0 to match the == 1 reads in getVariationFromCursor. When
     * useVariationCodeWhenCreate is false the code column is not written at all. description4 and
     * VarianteConGestioneGiacenzaFlag are read back elsewhere but never written here.
     */
    private static ContentValues createContentValues(Variation variation, boolean useVariationCodeWhenCreate) {
        ContentValues values = new ContentValues();

        if (useVariationCodeWhenCreate)
            values.put("code", variation.getCode());
        values.put("description1", variation.getDescription1());
        values.put("description2", variation.getDescription2());
        values.put("description3", variation.getDescription3());
        values.put("price", variation.getPrice());
        values.put("grapp", variation.getGrApp());
        values.put("listposition", variation.getPreferenceIndex());
        values.put("modprz", variation.getModPrz());
        values.put("modprzbase", (variation.isModPrzBase() ? 1 : 0));
        values.put("usedominantvariation", (variation.isUseDominantVariation() ? 1 : 0));
        values.put("usemodprzvariation", (variation.isUseModPrzVariation() ? 1 : 0));
        values.put("shortdescriptionindex", variation.getShortDescriptionIndex());
        values.put("usepricebalancing", (variation.isUsePriceBalancing() ? 1 : 0));
        values.put("CodiceExt", variation.getCodiceExt());
        values.put("comanda", variation.getShortDescription());

        return values;
    }

    private static ContentValues createContentVariantiGiancValues(GetVariantListGiacenzeRequest variationGiacenze) {
        ContentValues values = new ContentValues();

        values.put("code", variationGiacenze.getCode());
        values.put("DescVariante", variationGiacenze.getDescVariante());
        values.put("GiacenzaCorrente", variationGiacenze.getGiacenza());
        values.put("GruppoGiacenze", variationGiacenze.getGruppoGiacenza());

        return values;
    }

    private static ContentValues createContentValues(ProductVariation productVariation) {
        ContentValues values = new ContentValues();

        values.put("product_code", productVariation.getProductCode());
        values.put("variation_code", productVariation.getVariationCode());

        return values;
    }

    private static ContentValues createContentValues(GroupVariation groupVariation) {
        ContentValues values = new ContentValues();

        values.put("group_code", groupVariation.getGroupCode());
        values.put("variation_code", groupVariation.getVariationCode());

        return values;
    }

    /**
     * Selects the ORDER BY used by the fetch methods; variationlist_orderby_description_asc leaves
     * the default sort in every one of them.
     */
    public enum VariationsOrderByEnum {
        variationlist_orderby_code_asc,
        variationlist_orderby_description_asc,
        variationlist_orderby_code_description_asc
    }

    //endregion VARIATIONS


}
