/*
 * Defines the SQLite layout of the app's bacco.db file as SQL string constants and applies it
 * through Android's SQLiteOpenHelper. On the first open of a file, the base class calls onCreate
 * if the file has no stored version, or onUpgrade if its stored version is below DB_VERSION.
 * onCreate runs a fixed set of CREATE TABLE statements that describe the schema as of version 28.
 * It then hands over to onUpgrade with 28 as the old version, so fresh and upgraded files reach
 * version 45 through the same later steps. onUpgrade is a chain of threshold checks on the stored
 * version, each creating tables, adding columns or, once, rebuilding a table, and the chain must
 * run in ascending order. A demo flag given to the constructor makes onCreate skip all schema
 * work.
 */
package it.syriza.android.baccodroid.adapter.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Construct with the app Context and the demo flag. Nothing is read or written until a readable or
 * writable database is first requested. That first request runs onCreate or onUpgrade, plus
 * setting the stored version, inside one transaction before the database is returned.
 */
public class SQLiteBaccoHelper extends SQLiteOpenHelper {

    /**
     * Spells out the app's private databases folder, so it matches the real location only while
     * the package name stays it.syriza.android.baccodroid.
     */
    public static final String DB_PATH = "/data/data/it.syriza.android.baccodroid/databases/";
    /**
     * File name passed to SQLiteOpenHelper, which keeps the file in the app's databases folder,
     * the folder that DB_PATH spells out.
     */
    public static final String DB_NAME = "bacco.db";
    private Context context;
    /**
     * Read only by onCreate. The constructor always overwrites this default, so the false here
     * never governs a constructed helper.
     */
    private boolean demoMode = false;

    /**
     * Stored in the file once onCreate or onUpgrade succeeds. Raising it, say to 46, makes the
     * base class call onUpgrade with oldVersion 45 on existing files, so each raise needs a
     * matching final block. Lowering it below a file's stored version makes the base class call
     * onDowngrade, which this class does not override and which throws by default.
     */
    private static final int DB_VERSION = 45;

    /**
     * Version-28 shape of groups, used only by onCreate. It already has PocketPage and Pagina,
     * which the < 28 block adds to older files, and lacks MultQtaDaCopertiConto, which the < 44
     * block adds on both paths. code integer PRIMARY KEY makes code the SQLite rowid, so an insert
     * without a code gets the next free value.
     */
    private final static String TABLE_GROUPS_CREATE = "CREATE TABLE groups ( " +
            "code integer PRIMARY KEY, " +
            "description1 text  NOT NULL DEFAULT ( '' ), " +
            "shortdescription text  NOT NULL DEFAULT ( '' ), " +
            "listposition integer  DEFAULT ( 0 ), " +
            "idicon integer, " +
            "idimage integer, " +
		    "PocketPage integer  DEFAULT ( 0 ), " + // NUOVA COLONNA
		    "Pagina integer  DEFAULT ( 0 ) " + // NUOVA COLONNA
            ");";

    private static final String ALTER_TABLE_GROUP_ADD_COLUMN_MULTIQTADACOPERTICONTO =
            "ALTER TABLE groups ADD COLUMN MultQtaDaCopertiConto integer  DEFAULT (0) ;";

    /**
     * Existing group rows receive 0 in PocketPage when this runs in the < 28 block.
     */
    private static final String ALTER_TABLE_GROUP_ADD_COLUMN_PocketPage = // NUOVA COLONNA
            "ALTER TABLE groups ADD COLUMN PocketPage integer  DEFAULT ( 0 ) ;";

    /**
     * Without a default, group rows present at the < 28 upgrade get NULL in Pagina, and later
     * inserts that omit it store NULL; in a groups table built from TABLE_GROUPS_CREATE the
     * default is 0.
     */
    private static final String ALTER_TABLE_GROUP_ADD_COLUMN_Pagina = // NUOVA COLONNA
            "ALTER TABLE groups ADD COLUMN Pagina integer  ;";

    /**
     * Products layout as of version 28, used by onCreate and by the < 28 rebuild. It must hold
     * every product column that blocks below 28 add (listposition, weightflag, weightum,
     * usedominantvariation, shortdescriptionindex), since those ALTERs never run again after the
     * rebuild. It must hold none of the columns added from < 29 on, or those ALTERs would fail on
     * a duplicate column. The key (code, Pagina) lets a code appear once per Pagina, e.g. code 5
     * with Pagina 1 and again with Pagina 2.
     */
    private final static String TABLE_PRODUCTS_CREATE = "CREATE TABLE products ( " +
        "code integer, " +
        "description1 text  NOT NULL DEFAULT ( '' )," +
        "description2 text  NOT NULL DEFAULT ( '' )," +
        "description3 text  NOT NULL DEFAULT ( '' )," +
        "description4 text  NOT NULL DEFAULT ( '' )," +
        "price NUMERIC( 4, 2 )  NOT NULL DEFAULT ( 0 )," +
        "idicon integer," +
        "grapp integer, " +
        "listposition integer  DEFAULT ( 0 ), " +
        "shortdescriptionindex integer  DEFAULT ( 0 ), " +
        "weightflag integer  DEFAULT ( 0 ), " +
        "weightum text  DEFAULT ( '' ), " +
        "usedominantvariation integer NOT NULL DEFAULT ( 0 ), " +
        "Pagina integer, " + // NUOVA COLONNA
	    " PRIMARY KEY (code,Pagina) " + // NUOVA PRIMARY KEY COMPOSITA
        ");";

    /**
     * Used only in the < 12 block, on the products table the file already has; the < 28 rebuild
     * keeps the column because TABLE_PRODUCTS_CREATE lists it.
     */
    private static final String ALTER_TABLE_PRODUCTS_ADD_COLUMN_LIST_POSITION =
        "ALTER TABLE products ADD COLUMN listposition integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_PRODUCTS_ADD_COLUMN_Pagina = // NUOVA COLONNA
            "ALTER TABLE products ADD COLUMN Pagina integer  ;";

    /**
     * Runs at < 26 with no guard, because onUpgrade does not create products before the < 28
     * rebuild, so the table can never already carry this column from a CREATE.
     */
    private static final String ALTER_TABLE_PRODUCTS_ADD_COLUMN_SHORTDESCRIPTIONINDEX =
        "ALTER TABLE products ADD COLUMN shortdescriptionindex integer  DEFAULT ( 0 ) ;";

    /**
     * Left package-visible, like the WEIGHTUM constant below, unlike most constants here. The
     * declared type int still gives INTEGER affinity, since SQLite assigns that affinity to any
     * declared type containing INT.
     */
    static final String ALTER_TABLE_PRODUCTS_ADD_COLUMN_WEIGHTFLAG =
        "ALTER TABLE products ADD COLUMN weightflag int  DEFAULT ( 0 ) ; ";

    static final String ALTER_TABLE_PRODUCTS_ADD_COLUMN_WEIGHTUM =
        "ALTER TABLE products ADD COLUMN weightum text  DEFAULT ( '' ) ; ";

    /**
     * Template whose %s takes a column name; the < 29 block formats it twice, for
     * ArticoloConSubArticoliFlag and ArticoloConSubArticoliChiusiFlag.
     */
    private static final String ALTER_TABLE_PRODUCTS_ADD_COLUMN_SubArticoli =
            "ALTER TABLE products ADD COLUMN %s integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_GestioneGiacenza =
            "ALTER TABLE products ADD COLUMN ArticoloConGestioneGiacenzaFlag integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_GestioneMenuGiorno =
            "ALTER TABLE products ADD COLUMN ArticoloMenuDelGiornoFlag integer  DEFAULT ( 0 ) ;";

    /**
     * No default, so products present at the < 40 step hold NULL in CodiceExt; the variations
     * counterpart below behaves the same way.
     */
    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_CodiceExt =
            "ALTER TABLE products ADD COLUMN CodiceExt VARCHAR(30) ;";

    /**
     * SQLite accepts ADD COLUMN with NOT NULL only when a non-NULL default is given; the ''
     * default is what lets this run on a table that already has rows.
     */
    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_Comanda =
            "ALTER TABLE products ADD COLUMN comanda text  NOT NULL DEFAULT ( '' );";

    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_PrezzoMedioComp =
            "ALTER TABLE products ADD COLUMN PrezzoMedioCompFlag integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_COPERTIFLAG =
            "ALTER TABLE products ADD COLUMN copertoflag integer  DEFAULT ( 0 ) ;";

    /**
     * Existing products receive -1 here, where most integer columns added to products default to
     * 0.
     */
    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_CODICECOMMENTOPREDEFINITO =
            "ALTER TABLE products ADD COLUMN CodiceCommentoPredefinito integer  DEFAULT ( -1 ) ;";

    /**
     * Added at < 23 to products for every older file. Its variations twin runs only when
     * variations already existed, because a variations table created by the < 12 block already
     * carries the column.
     */
    private static final String ALTER_TABLE_PRODUCTS_ADD_COLUMNS_USEDOMINANTVARIATION =
            "ALTER TABLE products ADD COLUMN usedominantvariation integer NOT NULL DEFAULT ( 0 ); ";

    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_TIPOSERVIZIO =
            "ALTER TABLE products ADD COLUMN TipoServizio integer  DEFAULT (0) ;";

    /**
     * Added at < 44 in the same block as the identical column on groups.
     */
    private static final String ALTER_TABLE_PRODUCT_ADD_COLUMN_MULTIQTADACOPERTICONTO =
            "ALTER TABLE products ADD COLUMN MultQtaDaCopertiConto integer  DEFAULT (0) ;";


    /**
     * Created at < 32. It has no key, so several rows may share a code.
     */
    private final static String TABLE_PRODUCTSGIACENZE_CREATE = "CREATE TABLE productsGiac ( " +
        "code integer, " +
        "GiacenzaCorrente integer, " +
        "GruppoGiacenze integer, " +
        "DescArticolo VARCHAR(50) " +
        ");";

    /**
     * Created at < 39; like productsGiac it has no key.
     */
    private final static String TABLE_VARIANTSSGIACENZE_CREATE = "CREATE TABLE variantsGiac ( " +
            "code integer, " +
            "GiacenzaCorrente integer, " +
            "GruppoGiacenze integer, " +
            "DescVariante VARCHAR(50) " +
            ");";

    /**
     * Never created by onUpgrade, so an upgraded file must already hold diningrooms; the < 38
     * block adds TipoServizio to it.
     */
    private final static String TABLE_DININGROOMS_CREATE = "CREATE TABLE diningrooms ( " +
            "code integer PRIMARY KEY, " +
            "name text  NOT NULL DEFAULT ( '' ), " +
            "capacity integer, " +
            "idicon integer, " +
            "idimage integer " +
            ");";

    /**
     * Like groups and diningrooms, created only by onCreate.
     */
    private final static String TABLE_IMAGES_CREATE = "CREATE TABLE images ( " +
            "id integer PRIMARY KEY, " +
            "hashmd5 VARCHAR(32)" +
            ");";

    /**
     * Holds the same twelve deny_ columns that the >= 7 && < 16 block adds, so a waiters table
     * built from this string, at < 7 or by onCreate, already has them. deny_table_tableopen is
     * left out because the < 42 block adds it on every path.
     */
    private final static String TABLE_WAITERS_CREATE = "CREATE TABLE waiters ( " +
            "code integer PRIMARY KEY, " +
            "name VARCHAR(32), " +
            "password VARCHAR(32), " +
            "gender integer DEFAULT(1), " +
            "deny_incasso_conto integer DEFAULT(0), " +
            "deny_ricevute integer DEFAULT(0), " +
            "deny_fatture integer DEFAULT(0), " +
            "deny_scontrini integer DEFAULT(0), " +
            "deny_training integer DEFAULT(0), " +
            "deny_ecnondef integer DEFAULT(0), " +
            "deny_split_bill integer DEFAULT(0), " +
            "deny_edit_bill integer DEFAULT(0), " +
            "deny_discount integer DEFAULT(0), " +
            "deny_print_waiter_report integer DEFAULT(0), " +
            "deny_edit_bill_prices integer DEFAULT(0), " +
            "deny_table_transfer integer DEFAULT(0) " +
            ");";

    /**
     * number is a text key, not a rowid alias, so each table number string can appear once.
     * chargelistmode, chargelistvalue and skipmandatoryitem are here to match the >= 8 guard on
     * the < 24 block; TipoServizio, SkipTessereConto and TipoAsporto arrive later through ALTERs.
     */
    private final static String TABLE_TABLES_CREATE = "CREATE TABLE tables ( " +
            "number VARCHAR(32) PRIMARY KEY, " +
            "diningroom_code integer, " +
            "status integer DEFAULT(0), " +
            "chargelistmode VARCHAR(1) NOT NULL DEFAULT (''), " +
            "chargelistvalue integer NOT NULL DEFAULT (0), " +
            "skipmandatoryitem integer NOT NULL DEFAULT(0) " +
            ");";

    private static final String TABLE_PREPARATIONNOTES_CREATE =
            "CREATE TABLE preparation_notes ( "
                    + "code integer PRIMARY KEY, "
                    + "description1 text  NOT NULL DEFAULT ( '' )"
                    + ");";

    /**
     * Includes the six columns that the blocks guarded with oldVersion >= 12 add: grapp, modprz,
     * modprzbase, usedominantvariation, usemodprzvariation and shortdescriptionindex. A variations
     * table built from this string, in the < 12 block or in onCreate, therefore never gets them
     * twice.
     */
    private static final String TABLE_VARIATIONS_CREATE =
            "CREATE TABLE variations ( "
                    + "code integer PRIMARY KEY, "
                    + "description1 text NOT NULL DEFAULT ( '' ),"
                    + "description2 text NOT NULL DEFAULT ( '' ),"
                    + "description3 text NOT NULL DEFAULT ( '' ),"
                    + "description4 text NOT NULL DEFAULT ( '' ),"
                    + "price NUMERIC( 4, 2 ) NOT NULL DEFAULT ( 0 ),"
                    + "grapp integer, "
                    + "listposition integer DEFAULT ( 0 ), "
                    + "shortdescriptionindex integer  DEFAULT ( 0 ), "
                    + "modprz NUMERIC( 4, 2 ) NOT NULL DEFAULT ( 0 ),"
                    + "modprzbase integer DEFAULT ( 0 ), "
                    + "usedominantvariation integer NOT NULL DEFAULT ( 0 ), "
                    + "usemodprzvariation integer NOT NULL DEFAULT ( 0 ) "
                    + ");";

    /**
     * This and the next five ALTERs on variations run only for files whose variations table
     * predates the call (oldVersion >= 12).
     */
    private static final String ALTER_TABLE_VARIATIONS_ADD_COLUMN_GRAPP =
            "ALTER TABLE variations ADD COLUMN grapp integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_VARIATIONS_ADD_COLUMN_SHORTDESCRIPTIONINDEX =
            "ALTER TABLE variations ADD COLUMN shortdescriptionindex integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_VARIATIONS_ADD_COLUMNS_MODPRZ =
            "ALTER TABLE variations ADD COLUMN modprz NUMERIC( 4, 2 )  NOT NULL DEFAULT ( 0 ); ";

    private static final String ALTER_TABLE_VARIATIONS_ADD_COLUMNS_MODPRZBASE =
            "ALTER TABLE variations ADD COLUMN modprzbase integer  DEFAULT ( 0 ); ";

    private static final String ALTER_TABLE_VARIATIONS_ADD_COLUMNS_USEDOMINANTVARIATION =
            "ALTER TABLE variations ADD COLUMN usedominantvariation integer NOT NULL DEFAULT ( 0 ); ";

    private static final String ALTER_TABLE_VARIATIONS_ADD_COLUMNS_USEMODPRZVARIATION =
            "ALTER TABLE variations ADD COLUMN usemodprzvariation integer NOT NULL DEFAULT ( 0 ); ";

    /**
     * Added at < 38 with no guard: no CREATE string has this column, so it is missing on every
     * path.
     */
    private static final String ALTER_TABLE_VARIATION_ADD_COLUMN_USEPRICEBALANCING =
            "ALTER TABLE variations ADD COLUMN usepricebalancing integer NOT NULL DEFAULT (0) ;";

    private static final String ALTER_TABLE_VARIANT_ADD_COLUMN_GestioneGiacenza =
            "ALTER TABLE variations ADD COLUMN VarianteConGestioneGiacenzaFlag integer  DEFAULT ( 0 ) ;";

    private static final String ALTER_TABLE_VARIANT_ADD_COLUMN_CodiceExt =
            "ALTER TABLE variations ADD COLUMN CodiceExt VARCHAR(30) ;";

    private static final String ALTER_TABLE_VARIANT_ADD_COLUMN_Comanda =
            "ALTER TABLE variations ADD COLUMN comanda text  NOT NULL DEFAULT ( '' );";

    private static final String ALTER_TABLE_TAVOLO_ADD_COLUMN_TIPOASPORTO =
            "ALTER TABLE tables ADD COLUMN TipoAsporto integer  DEFAULT (0) ;";

    /**
     * Adds TipoServizio to diningrooms; the < 38 block runs it with the same column on tables and
     * products.
     */
    private static final String ALTER_TABLE_SALE_ADD_COLUMN_TIPOSERVIZIO =
            "ALTER TABLE diningrooms ADD COLUMN TipoServizio integer  DEFAULT (0) ;";

    private static final String ALTER_TABLE_TAVOLO_ADD_COLUMN_TIPOSERVIZIO =
            "ALTER TABLE tables ADD COLUMN TipoServizio integer  DEFAULT (0) ;";

    /**
     * Created at < 30.
     */
    private static final String TABLE_CONFIGURAZIONIPRINTER_CREATE =
            "CREATE TABLE Configurazioni ( "
                    + "Conf integer PRIMARY KEY, "
                    + "Descrizione VARCHAR(1) "
                    + ");";

    private static final String ALTER_TABLE_TAVOLO_ADD_COLUMN_SKIPTESSERECONTO =
            "ALTER TABLE tables ADD COLUMN SkipTessereConto integer  DEFAULT (0) ;";

    /**
     * Template whose %s takes a column name; the >= 7 && < 16 block formats it twelve times.
     */
    private static final String ALTER_TABLE_WAITERS_ADD_COLUMN_DENY =
            "ALTER TABLE waiters ADD COLUMN %s integer  DEFAULT ( 0 ) ;";

    /**
     * Runs at < 42 without a guard, because TABLE_WAITERS_CREATE lacks this column, so it is
     * missing even in a waiters table created in the < 7 block.
     */
    private static final String ALTER_TABLE_WAITERS_ADD_COLUMN_DENYTABLEOPEN =
            "ALTER TABLE waiters ADD COLUMN deny_table_tableopen integer DEFAULT(0);";

    /**
     * key is a text primary key, so each key holds at most one value; a plain insert of an
     * existing key fails on the constraint.
     */
    private static final String TABLE_DEVICEPROFILESETTINGS_CREATE =
            "CREATE TABLE deviceprofile_settings ( "
                    + "key VARCHAR(254) PRIMARY KEY, "
                    + "value VARCHAR(254) "
                    + ");";

    /**
     * No key or uniqueness, so the same group and variation pair can be stored more than once.
     */
    private static final String TABLE_GROUPVARIATIONS_CREATE =
            "CREATE TABLE group_variations ( "
                    + "group_code integer, "
                    + "variation_code integer, "
                    + " FOREIGN KEY(group_code) REFERENCES groups(code), "
                    + " FOREIGN KEY(variation_code) REFERENCES variations(code) "
                    + ");";

    /**
     * SQLite checks these references only on a connection with foreign key enforcement switched
     * on, which this class does not do.
     */
    private static final String TABLE_PRODUCTVARIATIONS_CREATE =
            "CREATE TABLE product_variations ( "
                    + "product_code integer, "
                    + "variation_code integer, "
                    + " FOREIGN KEY(product_code) REFERENCES products(code), "
                    + " FOREIGN KEY(variation_code) REFERENCES variations(code) "
                    + ");";

    /**
     * Created at < 15 or by onCreate.
     */
    private static final String TABLE_FISCALDOCUMENTS_CREATE =
            "CREATE TABLE fiscal_documents ( "
                    + "code integer PRIMARY KEY, "
                    + "type VARCHAR(1), "
                    + "description VARCHAR(64) "
                    + ");";

    /**
     * Created at < 29, a block that onCreate also reaches; DescCommento is added at < 31.
     */
    private final static String TABLE_VOCISUBARTICOLI_CREATE = "CREATE TABLE VociSubArticoli ( " +
            "CodArt integer, " +
            "Position integer," +
            "CodSubArt integer," +
            "PrezzoSubArt NUMERIC( 4, 2 ) NOT NULL DEFAULT ( 0 )," +
            "CodComm integer," +
            "CodiceGruppoScelta integer" +
            ");";

    /**
     * Created at < 29 alongside VociSubArticoli.
     */
    private final static String TABLE_GRUPPOSCELTASUBARTICOLI_CREATE = "CREATE TABLE GruppiSceltaSubArticoli ( " +
            "Codice integer, " +
            "Descrizione VARCHAR(50) NOT NULL DEFAULT ('')," +
            "MaxQta integer," +
            "UsaPorzioni integer" +
            ");";

    private static final String ALTER_TABLE_SUBARTICOLI_ADD_COLUMN_DescCommento =
            "ALTER TABLE VociSubArticoli ADD COLUMN DescCommento VARCHAR(254) ;";

    /**
     * These three run only for files whose tables table predates the call (>= 8). NOT NULL with a
     * non-NULL default is what SQLite requires to add them to a populated table.
     */
    private static final String ALTER_TABLE_TABLES_ADD_COLUMN_CHARGELISTMODE =
            "ALTER TABLE tables ADD COLUMN chargelistmode VARCHAR(1) NOT NULL DEFAULT (''); ";

    private static final String ALTER_TABLE_TABLES_ADD_COLUMN_CHARGELISTVALUE =
            "ALTER TABLE tables ADD COLUMN chargelistvalue integer NOT NULL DEFAULT (0); ";

    private static final String ALTER_TABLE_TABLES_ADD_COLUMN_SKIPMANDATORYITEM =
            "ALTER TABLE tables ADD COLUMN skipmandatoryitem integer NOT NULL DEFAULT(0);";

    /**
     * Created at < 19 together with chargelist.
     */
    private static final String TABLE_DEFCHARGELISTS_CREATE =
            "CREATE TABLE defchargelist ( "
                    + "code integer PRIMARY KEY, "
                    + "description text  NOT NULL DEFAULT ( '' ) "
                    + ");";

    /**
     * The key (chargelistcode, productcode) allows one price per product in each list, e.g. list 2
     * with product 10 at most once. The ON DELETE CASCADE clauses take effect only with SQLite
     * foreign key enforcement on.
     */
    private static final String TABLE_CHARGELISTS_CREATE =
            "CREATE TABLE chargelist ( "
                    + "chargelistcode integer NOT NULL, "
                    + "productcode integer NOT NULL, "
                    + "productprice NUMERIC( 4, 2 ), "
                    + " PRIMARY KEY (chargelistcode,productcode), "
                    + " FOREIGN KEY(productcode) REFERENCES products(code) ON DELETE CASCADE, "
                    + " FOREIGN KEY(chargelistcode) REFERENCES defchargelist(code) ON DELETE CASCADE "
                    + ");";

    /**
     * Created at < 20 together with scheduledchargelist.
     */
    private static final String TABLE_DEFSCHEDULEDCHARGELISTS_CREATE =
            "CREATE TABLE defscheduledchargelist ( " +
                    "code integer PRIMARY KEY, " +
                    "description text  NOT NULL DEFAULT ( '' ) " +
                    ");";

    /**
     * id integer PRIMARY KEY is the rowid, so inserts may omit it. Start and end are each stored
     * as three integers: day, hour and minute.
     */
    private static final String
            TABLE_SCHEDULEDCHARGELISTS_CREATE = "CREATE TABLE scheduledchargelist ( " +
            "id integer PRIMARY KEY, " +
            "scheduledchargelistcode integer NOT NULL, " +
            "chargelistcode integer NOT NULL, " +
            "startingday integer NOT NULL, " +
            "startinghour integer NOT NULL, " +
            "startingminute integer NOT NULL, " +
            "endingday integer NOT NULL, " +
            "endinghour integer NOT NULL, " +
            "endingminute integer NOT NULL, " +
            " FOREIGN KEY (scheduledchargelistcode) REFERENCES scheduledchargelist(scheduledchargelistcode) " +
            " ON DELETE CASCADE, " +
            " FOREIGN KEY (chargelistcode) REFERENCES chargelist(chargelistcode) " +
            " ON DELETE CASCADE " +
            ");";

    /**
     * Created at < 33.
     */
    private static final String
            TABLE_STAMPANTI_CREATE = "CREATE TABLE Stampanti ( " +
                    "IdStampante integer, " +
                    "NomeStampante VARCHAR (255), " +
                    "TipoStampante VARCHAR (255)" +
                    ");";

    /**
     * Created at < 34 with pocketBarDetail and DefFormePag.
     */
    private static final String
            TABLE_POCKETBAR_CREATE = "CREATE TABLE pocketBar ( " +
                    "ID integer, " +
                    "Descr VARCHAR (255), " +
                    "ShortDesc VARCHAR (255)," +
                    "BackColor integer " +
                    ");";

    private static final String
            TABLE_POCKETBARDETAIL_CREATE = "CREATE TABLE pocketBarDetail ( " +
            "ID integer, " +
            "GroupValue integer, " +
            "OrderPos integer," +
            "PocketBarGroupID integer, " +
            "PocketBarDescGruppo text  NOT NULL DEFAULT ( '' ), " +
            "PocketBarValue integer, " +
            "PocketPageValue integer," +
		    "Type VARCHAR (3) " +
            ");";

    /**
     * ContantiFlag is NOT NULL with default 0, so inserts may leave it out.
     */
    private static final String
            TABLE_PAGAMENTI_CREATE = "CREATE TABLE DefFormePag ( " +
            "Tipo VARCHAR (1), " +
            "Sigla VARCHAR (6), " +
            "DestFisc integer," +
            "Descrizione VARCHAR (50)," +
            "ContantiFlag integer NOT NULL DEFAULT (0)" +
            ");";

    /**
     * Created by the last block, < 45.
     */
    private static final String TABLE_POSCONFIG_CREATE =
            "CREATE TABLE PosConfigs ( "
                    + "ID integer, "
                    + "PosConfig TEXT "
                    + ");";

    /**
     * Created at < 35 with MacroGroupDetail, which pairs CodMacroGruppo with CodGruppo and has no
     * key.
     */
    private final static String TABLE_MACROGROUP_CREATE = "CREATE TABLE MacroGroup ( " +
            "Codice integer, " +
            "Descrizione VARCHAR (255) " +
            ");";

    private final static String TABLE_MACROGROUPDETAIL_CREATE = "CREATE TABLE MacroGroupDetail ( " +
            "CodMacroGruppo integer, " +
            "CodGruppo integer " +
            ");";

    /**
     * Perc and Valore take NUMERIC affinity. SQLite enforces neither the (4, 2) and (6, 2) sizes
     * nor VARCHAR lengths, so no value is cut or rejected for its size.
     */
    private final static String TABLE_PERCSCONTISERVIZI_CREATE = "CREATE TABLE PercScontiServizi ( " +
            "ID integer, " +
            "Flag VARCHAR (10), " +
            "Perc NUMERIC( 4, 2 ) NOT NULL DEFAULT ( 0 )," +
            "Valore NUMERIC( 6, 2 ) NOT NULL DEFAULT ( 0 )," +
            "CodiceCausale integer, " +
            "DescrizioneCausale VARCHAR (100) " +
            ");";


    /**
     * Created at < 37. The six Flag... integer columns are NOT NULL with default 0, so inserts may
     * leave them out.
     */
    private final static String TABLE_CAUSCONTIMAGG_CREATE = "CREATE TABLE CauScontiMaggiorazioni ( " +
            "Codice integer, " +
            "Flag VARCHAR (1), " +
            "CodArtInfoExtra integer," +
            "Descrizione VARCHAR (100)," +
            "FlagAutomationApplication integer NOT NULL DEFAULT (0)," +
            "FlagCorrGiaPagato integer NOT NULL DEFAULT (0)," +
            "FlagDefault integer NOT NULL DEFAULT (0)," +
            "FlagParteConto integer NOT NULL DEFAULT (0)," +
            "FlagRientroMemo integer NOT NULL DEFAULT (0)," +
            "FlagRiep integer NOT NULL DEFAULT (0)" +
            ");";


    private static final String
            TABLE_MESSAGGIALTAVOLO_CREATE = "CREATE TABLE MessaggioAlTavolo ( " +
            "ID integer, " +
            "Descrizione VARCHAR (500) " +
            ");";

    /**
     * Created at < 38, in the same block that adds TipoServizio to products, diningrooms and
     * tables.
     */
    private static final String
            TABLE_TIPISERVIZIO_CREATE = "CREATE TABLE TipoServizi ( " +
            "ID integer, " +
            "Descrizione VARCHAR (255) " +
            ");";

    /**
     * Created at < 39. Weight, Price and PriceInOrigine are NOT NULL with default 0, while the
     * flag columns, Quantity and ItemCheckedForVoid default to 0 but accept NULL.
     */
    private static final String
            TABLE_ORDINEMEMORIZZATO_CREATE = "CREATE TABLE ordineMemorizzato ( " +
            "Code integer, " +
            "CodiceTessera VARCHAR(100), " +
            "ArticoloConSubArticoliChiusiFlag integer  DEFAULT ( 0 ), " +
            "ArticoloConSubArticoliFlag integer  DEFAULT ( 0 ), " +
            "ContoSepID integer, " +
            "ContoSepID_Save integer, " +
            "Description VARCHAR(150), " +
            "DispatchingPreparationNoteTimeFromEpoch integer, " +
            "GrApp integer, " +
            "hasWeightFlag integer  DEFAULT ( 0 ), " +
            "Quantity integer  DEFAULT ( 0 ), " +
            "ItemCheckedForVoid integer  DEFAULT ( 0 ), " +
            "LockID integer, " +
            "MasterNumVoce integer, " +
            "Note VARCHAR(150), " +
            "NoteCheckedForVoid VARCHAR(150), " +
            "OrderItemTimeFromEpoch integer, " +
            "PreparationNoteCode integer, " +
            "Weight NUMERIC( 6, 2 ) NOT NULL DEFAULT ( 0 ), " +
            "Price NUMERIC( 6, 2 ) NOT NULL DEFAULT ( 0 ), " +
            "PriceInOrigine NUMERIC( 6, 2 ) NOT NULL DEFAULT ( 0 ), " +
            "LockID_PADRE_Modifiers integer );";

    /**
     * Holds one DROP TABLE IF EXISTS per listed table in a single string; IF EXISTS lets each drop
     * pass on a file that lacks that table.
     */
    private static final String DB_DESTROY =
            " DROP TABLE IF EXISTS groups; "
                    + " DROP TABLE IF EXISTS products; "
                    + " DROP TABLE IF EXISTS diningrooms; "
                    + " DROP TABLE IF EXISTS images; "
                    + " DROP TABLE IF EXISTS tables;"
                    + " DROP TABLE IF EXISTS waiters;"
                    + " DROP TABLE IF EXISTS preparation_notes;"
                    + " DROP TABLE IF EXISTS variations;"
                    + " DROP TABLE IF EXISTS deviceprofile_settings;"
                    + " DROP TABLE IF EXISTS product_variations;"
                    + " DROP TABLE IF EXISTS group_variations;"
                    + " DROP TABLE IF EXISTS fiscal_documents;"
                    + " DROP TABLE IF EXISTS defchargelist;"
                    + " DROP TABLE IF EXISTS chargelist;"
                    + " DROP TABLE IF EXISTS defscheduledchargelist;"
                    + " DROP TABLE IF EXISTS scheduledchargelist;"
                    + " DROP TABLE IF EXISTS VociSubArticoli;"
                    + " DROP TABLE IF EXISTS GruppiSceltaSubArticoli;"
                    + " DROP TABLE IF EXISTS Configurazioni;"
                    + " DROP TABLE IF EXISTS productsGiac;"
                    + " DROP TABLE IF EXISTS Stampanti;"
                    + " DROP TABLE IF EXISTS pocketBar;"
                    + " DROP TABLE IF EXISTS pocketBarDetail;"
                    + " DROP TABLE IF EXISTS DefFormePag;"
                    + " DROP TABLE IF EXISTS MacroGroup;"
                    + " DROP TABLE IF EXISTS MacroGroupDetail;"
                    + " DROP TABLE IF EXISTS CauScontiMaggiorazioni;"
                    + " DROP TABLE IF EXISTS PercScontiServizi;"
                    + " DROP TABLE IF EXISTS MessaggioAlTavolo;"
                    + " DROP TABLE IF EXISTS ordineMemorizzato;"
                    + " DROP TABLE IF EXISTS variantsGiac;"
					+ " DROP TABLE IF EXISTS PosConfigs;";


    /**
     * demoMode decides, once per file, whether onCreate builds any schema.
     */
    public SQLiteBaccoHelper(Context context, boolean demoMode) {

        // A null factory means default cursors. The base constructor records name and version but
        // does not open the file.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    	// Set after super but before any open, which is when onCreate reads it.
    	this.demoMode = demoMode;
    }

    /**
     * Runs only when the file has no stored version. A fresh install gets the version 28 schema
     * below and then runs the onUpgrade steps from < 29 on. Afterwards the helper stamps
     * DB_VERSION whether or not demo mode skipped the statements below. A file first opened in
     * demo mode therefore stays without these tables, and onUpgrade, which starts from that
     * stamp, will not add them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        if (!this.demoMode) {               // BACCO: attenzione! viene eseguito solo una volta!

            db.execSQL(TABLE_PRODUCTS_CREATE);
            db.execSQL(TABLE_GROUPS_CREATE);
            db.execSQL(TABLE_DININGROOMS_CREATE);
            db.execSQL(TABLE_IMAGES_CREATE);
            db.execSQL(TABLE_WAITERS_CREATE);
            db.execSQL(TABLE_TABLES_CREATE);
            db.execSQL(TABLE_PREPARATIONNOTES_CREATE);
            db.execSQL(TABLE_VARIATIONS_CREATE);
            db.execSQL(TABLE_DEVICEPROFILESETTINGS_CREATE);
            db.execSQL(TABLE_PRODUCTVARIATIONS_CREATE);
            db.execSQL(TABLE_GROUPVARIATIONS_CREATE);
            db.execSQL(TABLE_FISCALDOCUMENTS_CREATE);
            db.execSQL(TABLE_DEFCHARGELISTS_CREATE);
            db.execSQL(TABLE_CHARGELISTS_CREATE);
            db.execSQL(TABLE_DEFSCHEDULEDCHARGELISTS_CREATE);
            db.execSQL(TABLE_SCHEDULEDCHARGELISTS_CREATE);
            // Passing 28 makes every block with a bound of 28 or lower false, so the < 28 block
            // never drops the products table just created. Only the 17 blocks from < 29 through <
            // 45 run.
            onUpgrade(db, 28, DB_VERSION);                // schema alla versione 28, poi i passi successivi
        }
    }

    /**
     * Upgrade steps are cumulative: each block runs for every file older than its threshold, top
     * to bottom, except ALTERs skipped when an earlier block already created the table complete.
     * A file at version 20 runs the 25 blocks from < 21 through < 45 in one call.
     * Blocks must stay in ascending order because later ones alter tables that earlier ones
     * create; for example, variations is created at < 12 and altered from < 17 on. The helper runs
     * this method inside one transaction. If any statement throws, everything rolls back, the
     * stored version stays at oldVersion, and the same blocks run again on the next open.
     * newVersion is never read; the thresholds alone decide the work.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Creates waiters already holding the deny_ columns, which is why the < 16 ALTERs require
    // oldVersion >= 7.
    if (oldVersion < 7) {                                                       // passo dalla versione 7

            db.execSQL(TABLE_WAITERS_CREATE);
        }

        if (oldVersion < 8) {                                                   // passo dalla versione 8

            // Same pattern: a tables table created here already has the chargelist columns, so the
            // < 24 block requires oldVersion >= 8.
            db.execSQL(TABLE_TABLES_CREATE);
        }

        if (oldVersion < 11) {                                                  // passo dalla versione 11

            db.execSQL(TABLE_PREPARATIONNOTES_CREATE);
        }

        if (oldVersion < 12) {                                                  // passo dalla versione 12

            db.execSQL(TABLE_VARIATIONS_CREATE);
            // Runs on the products table the file already has; products is not created anywhere in
            // onUpgrade before the < 28 rebuild.
            db.execSQL(ALTER_TABLE_PRODUCTS_ADD_COLUMN_LIST_POSITION);
        }

        if (oldVersion < 13) {                                                  // passo dalla versione 13

            db.execSQL(TABLE_DEVICEPROFILESETTINGS_CREATE);
        }

        if (oldVersion < 14) {                                                  // passo dalla versione 14

            db.execSQL(TABLE_PRODUCTVARIATIONS_CREATE);
            db.execSQL(TABLE_GROUPVARIATIONS_CREATE);
        }

        if (oldVersion < 15) {                                                  // passo dalla versione 15

            db.execSQL(TABLE_FISCALDOCUMENTS_CREATE);
        }


        // For oldVersion 5, the < 7 block has just built waiters with all twelve columns, so this
        // block is skipped. For oldVersion 10, waiters exists without them and all twelve are
        // added.
        if (oldVersion >= 7 && oldVersion < 16) {                               // passo dalla versione 16

            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_incasso_conto"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_discount"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_edit_bill"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_edit_bill_prices"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_fatture"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_ricevute"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_scontrini"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_ecnondef"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_training"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_print_waiter_report"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_split_bill"));
            db.execSQL(String.format(ALTER_TABLE_WAITERS_ADD_COLUMN_DENY, "deny_table_transfer"));
        }

        // For oldVersion 14, grapp is added here. oldVersion 9 skips this block because the < 12
        // block created variations with grapp.
        if (oldVersion >= 12 && oldVersion < 17) {                              // passo dalla versione 17

            db.execSQL(ALTER_TABLE_VARIATIONS_ADD_COLUMN_GRAPP);
        }

        // No guard needed: products is never created before this point in onUpgrade.
        if (oldVersion < 18) {                                                  // passo dalla versione 18

            db.execSQL(ALTER_TABLE_PRODUCTS_ADD_COLUMN_WEIGHTFLAG);
            db.execSQL(ALTER_TABLE_PRODUCTS_ADD_COLUMN_WEIGHTUM);
        }

        if (oldVersion < 19) {                                                  // passo dalla versione 19

            db.execSQL(TABLE_DEFCHARGELISTS_CREATE);
            db.execSQL(TABLE_CHARGELISTS_CREATE);
        }

        if (oldVersion < 20) {                                                  // passo dalla versione 20

            db.execSQL(TABLE_DEFSCHEDULEDCHARGELISTS_CREATE);
            db.execSQL(TABLE_SCHEDULEDCHARGELISTS_CREATE);
        }

        if (oldVersion >= 12 && oldVersion < 21) { // modprz
            db.execSQL(ALTER_TABLE_VARIATIONS_ADD_COLUMNS_MODPRZ);
        }

        if (oldVersion >= 12 && oldVersion < 22) { // modprzbase
            db.execSQL(ALTER_TABLE_VARIATIONS_ADD_COLUMNS_MODPRZBASE);
        }

        if (oldVersion < 23) { // usedominantvariation
            // Inline guard: the variations ALTER follows the >= 12 rule, while the products ALTER
            // runs for every file below 23.
            if (oldVersion >= 12) db.execSQL(ALTER_TABLE_VARIATIONS_ADD_COLUMNS_USEDOMINANTVARIATION);
            db.execSQL(ALTER_TABLE_PRODUCTS_ADD_COLUMNS_USEDOMINANTVARIATION);

        }

        // For oldVersion 6, the < 8 block builds tables with these three columns and this block is
        // skipped. For oldVersion 20, the three columns are added here.
        if (oldVersion >= 8 && oldVersion < 24) { // chargelist on tables
            db.execSQL(ALTER_TABLE_TABLES_ADD_COLUMN_CHARGELISTMODE);
            db.execSQL(ALTER_TABLE_TABLES_ADD_COLUMN_CHARGELISTVALUE);
            db.execSQL(ALTER_TABLE_TABLES_ADD_COLUMN_SKIPMANDATORYITEM);
        }

        if (oldVersion >= 12 && oldVersion < 25) { // usemodprzvariation
            db.execSQL(ALTER_TABLE_VARIATIONS_ADD_COLUMNS_USEMODPRZVARIATION);
        }

        if (oldVersion < 26) { // shortdescriptionindex on products
            db.execSQL(ALTER_TABLE_PRODUCTS_ADD_COLUMN_SHORTDESCRIPTIONINDEX);
        }

        if (oldVersion >= 12 && oldVersion < 27) { // shortdescriptionindex on variations
            db.execSQL(ALTER_TABLE_VARIATIONS_ADD_COLUMN_SHORTDESCRIPTIONINDEX);
        }

        // Adds the two group columns to an existing groups table and rebuilds products. onCreate
        // never reaches this block, because it passes oldVersion 28.
        if (oldVersion < 28) {
            db.execSQL(ALTER_TABLE_GROUP_ADD_COLUMN_PocketPage); // NUOVA COLONNA
            db.execSQL(ALTER_TABLE_GROUP_ADD_COLUMN_Pagina); // NUOVA COLONNA
            // Dropping discards every stored product row, so products must be filled again after
            // this upgrade. SQLite's ALTER TABLE cannot change a primary key, and the rebuild is
            // what gives products the (code, Pagina) key.
            db.execSQL("DROP TABLE IF EXISTS products;");
            db.execSQL(TABLE_PRODUCTS_CREATE); // la tabella products viene creata con i nuovi campi
        }


        // First block on the onCreate path. From here on, the products ALTERs apply to the table
        // just rebuilt by the < 28 block or built by onCreate.
        if (oldVersion < 29) {
            db.execSQL(TABLE_VOCISUBARTICOLI_CREATE);
            db.execSQL(TABLE_GRUPPOSCELTASUBARTICOLI_CREATE);
            db.execSQL(String.format(ALTER_TABLE_PRODUCTS_ADD_COLUMN_SubArticoli, "ArticoloConSubArticoliFlag"));
            db.execSQL(String.format(ALTER_TABLE_PRODUCTS_ADD_COLUMN_SubArticoli, "ArticoloConSubArticoliChiusiFlag"));
        }


        if (oldVersion < 30) {
            db.execSQL(TABLE_CONFIGURAZIONIPRINTER_CREATE);
        }

        // VociSubArticoli exists here on every path, from the < 29 block run in this call or on an
        // earlier open.
        if (oldVersion < 31) {
            db.execSQL(ALTER_TABLE_SUBARTICOLI_ADD_COLUMN_DescCommento);
        }

        if (oldVersion < 32) {
            db.execSQL(TABLE_PRODUCTSGIACENZE_CREATE);
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_GestioneGiacenza);
        }

        if (oldVersion < 33) {
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_GestioneMenuGiorno);
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_PrezzoMedioComp);
            db.execSQL(TABLE_STAMPANTI_CREATE);
        }

        if (oldVersion < 34) {
            db.execSQL(TABLE_POCKETBAR_CREATE);
            db.execSQL(TABLE_POCKETBARDETAIL_CREATE);
            db.execSQL(TABLE_PAGAMENTI_CREATE);
        }

        if (oldVersion < 35) {
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_COPERTIFLAG);
            db.execSQL(TABLE_MACROGROUP_CREATE);
            db.execSQL(TABLE_MACROGROUPDETAIL_CREATE);
        }

        if (oldVersion < 36) {
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_CODICECOMMENTOPREDEFINITO);
        }

        if (oldVersion < 37) {
            db.execSQL(TABLE_PERCSCONTISERVIZI_CREATE);
            db.execSQL(TABLE_CAUSCONTIMAGG_CREATE);
        }

        // Unlike the variations and tables ALTERs below 28, these carry no oldVersion guard. No
        // CREATE string contains the added columns, so each column is missing on every path.
        if (oldVersion < 38) {
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_TIPOSERVIZIO);
            db.execSQL(ALTER_TABLE_SALE_ADD_COLUMN_TIPOSERVIZIO);
            db.execSQL(ALTER_TABLE_TAVOLO_ADD_COLUMN_TIPOSERVIZIO);
            db.execSQL(TABLE_TIPISERVIZIO_CREATE);
            db.execSQL(ALTER_TABLE_TAVOLO_ADD_COLUMN_SKIPTESSERECONTO);
            db.execSQL(ALTER_TABLE_VARIATION_ADD_COLUMN_USEPRICEBALANCING);
            db.execSQL(TABLE_MESSAGGIALTAVOLO_CREATE);
        }

        if (oldVersion < 39) {
            db.execSQL(ALTER_TABLE_VARIANT_ADD_COLUMN_GestioneGiacenza);
            db.execSQL(TABLE_VARIANTSSGIACENZE_CREATE);
            db.execSQL(TABLE_ORDINEMEMORIZZATO_CREATE);
        }

        if (oldVersion < 40) {
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_CodiceExt);
            db.execSQL(ALTER_TABLE_VARIANT_ADD_COLUMN_CodiceExt);
        }

        if (oldVersion < 41) {
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_Comanda);
            db.execSQL(ALTER_TABLE_VARIANT_ADD_COLUMN_Comanda);
        }

        if (oldVersion < 42) {
            db.execSQL(ALTER_TABLE_WAITERS_ADD_COLUMN_DENYTABLEOPEN);
        }

        if (oldVersion < 43) {
            db.execSQL(ALTER_TABLE_TAVOLO_ADD_COLUMN_TIPOASPORTO);
        }

        if (oldVersion < 44) {
            db.execSQL(ALTER_TABLE_GROUP_ADD_COLUMN_MULTIQTADACOPERTICONTO);
            db.execSQL(ALTER_TABLE_PRODUCT_ADD_COLUMN_MULTIQTADACOPERTICONTO);
        }

        // Last step. A version 46 needs its own < 46 block after this one and DB_VERSION raised to
        // 46. Putting new work inside an existing block would skip files already past that block's
        // threshold.
        if (oldVersion < 45) {
            db.execSQL(TABLE_POSCONFIG_CREATE);
        }
    }
    
}
