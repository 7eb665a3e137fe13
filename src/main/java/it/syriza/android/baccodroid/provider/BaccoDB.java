/*
 * Gathers the table and column names for a local database as string constants, with one nested
 * class per table. Each nested class has a TABLE_NAME and COL_ constants, and by implementing
 * BaseColumns it also inherits _ID ("_id") and _COUNT ("_count"). Nothing here runs: the fields
 * are compile-time constants, read as BaccoDB.Inner.NAME without creating any object. javac
 * inlines such constants into the classes that use them, so changing a string means recompiling
 * every user. The string value, not the identifier, is the name in effect, and the two do not
 * match in several places.
 */
package it.syriza.android.baccodroid.provider;

import android.provider.BaseColumns;

/**
 * The nested classes are inner, not static, yet their static final String fields are legal because
 * each one is a constant expression.
 */
public final class BaccoDB {

    /**
     * Does nothing. An instance would only be needed to construct one of the inner classes, and
     * constants never require one.
     */
    public BaccoDB() {
	}
	
	/**
	 * Column names for a stored order line. Several strings here are the same as those in
	 * Products, so both tables can carry the same flag names.
	 */
	public final class OrdineMemorizzato implements BaseColumns {
		
		public static final String TABLE_NAME="ordineMemorizzato";
		/**
		 * Same string as Products.COL_ARTCONSUBARTCHIUSI, and the next line matches
		 * Products.COL_ARTCONSUBART.
		 */
		public static final String COL_ARTICOLOCONSUBARTICOLICHIUSIFLAG="ArticoloConSubArticoliChiusiFlag";
		public static final String COL_ARTICOLOCONSUBARTICOLIFLAG="ArticoloConSubArticoliFlag";
		public static final String COL_CODE="Code";
		public static final String COL_CODICETESSERA="CodiceTessera";
		public static final String COL_CONTOSEPID="ContoSepID";
		/**
		 * A separate column from ContoSepID above; the two differ only by the _Save suffix.
		 */
		public static final String COL_CONTOSEPID_SAVE="ContoSepID_Save";
		public static final String COL_DESCRIPTION="Description";
		public static final String COL_DISPATCHINGPREPARATIONNOTETIMEFROMEPOCH="DispatchingPreparationNoteTimeFromEpoch";
		public static final String COL_GRAPP="GrApp";
		/**
		 * Starts lowercase, unlike its neighbours, and differs from the "weightflag" string used
		 * in Products.
		 */
		public static final String COL_HASWEIGHTFLAG="hasWeightFlag";
		public static final String COL_ITEMCHECKEDFORVOID="ItemCheckedForVoid";
		public static final String COL_LOCKID="LockID";
		/**
		 * The value ends in _Modifiers, which the identifier COL_LOCKID_PADRE does not show.
		 */
		public static final String COL_LOCKID_PADRE="LockID_PADRE_Modifiers";
		public static final String COL_MASTERNUMVOCE="MasterNumVoce";
		public static final String COL_NOTE="Note";
		public static final String COL_NOTECHECKEDFORVOID="NoteCheckedForVoid";
		/**
		 * The column name is OrderItemTimeFromEpoch, not the OrderTime that the identifier spells.
		 */
		public static final String COL_ORDERTIMETIMEFROMEPOCH="OrderItemTimeFromEpoch";
		public static final String COL_PREPARATIONNOTECODE="PreparationNoteCode";
		public static final String COL_PRICE="Price";
		public static final String COL_PRICEINORIGINE="PriceInOrigine";
		/**
		 * The value is "PriceMedioComp", which is a different string from Products'
		 * "PrezzoMedioCompFlag".
		 */
		public static final String COL_PROCEMEDIOCOMP="PriceMedioComp";
		/**
		 * The identifier reads PRONTED, but the column name is "Printed".
		 */
		public static final String COL_PRONTED="Printed";
		public static final String COL_QUANTITY="Quantity";
		public static final String COL_TYPE="Type";
		public static final String COL_WEIGHT="Weight";
		
	}

	/**
	 * Declares its own COL_ID "ID" in addition to the inherited _ID "_id"; these are two different
	 * column names.
	 */
	public final class PosConfig implements BaseColumns {
		
		public static final String TABLE_NAME="PosConfigs";
		public static final String COL_ID="ID";
		public static final String COL_PosConfig="PosConfig";
	}
	
	/**
	 * Uses the same "ID" and "Descrizione" strings as TipoServizi, so code that reads only these
	 * two columns can serve both tables.
	 */
	public final class MessaggioAlTavolo implements BaseColumns {
		
		public static final String TABLE_NAME="MessaggioAlTavolo";
		public static final String COL_ID="ID";
		public static final String COL_Descrizione="Descrizione";
		
	}
	
	/**
	 * The constant is named COL_Descrizione here, while other classes spell the same "Descrizione"
	 * value COL_DESCRIZIONE.
	 */
	public final class TipoServizi implements BaseColumns {
		
		public static final String TABLE_NAME="TipoServizi";
		public static final String COL_ID="ID";	
		public static final String COL_Descrizione="Descrizione";
	}
	
	/**
	 * The table is named "PercScontiServizi", which is not the class name, so use TABLE_NAME
	 * rather than the identifier in SQL.
	 */
	public final class PercentualiScontiServizi implements BaseColumns {

		public static final String TABLE_NAME="PercScontiServizi";
		public static final String COL_ID="ID";
		public static final String COL_DescrizioneCausale="DescrizioneCausale";
		public static final String COL_CodiceCausale="CodiceCausale";
		public static final String COL_Valore="Valore";
		public static final String COL_Flag="Flag";
		public static final String COL_Perc="Perc";
	}
	
	/**
	 * No ID constant is declared; apart from the inherited _ID, Codice is the only code column
	 * named here.
	 */
	public final class CauScontiMaggiorazioni implements BaseColumns {
		
		public static final String TABLE_NAME="CauScontiMaggiorazioni";
		public static final String COL_Codice = "Codice";
		public static final String COL_Descrizione = "Descrizione";
		public static final String COL_Flag = "Flag";
		/**
		 * Each Flag* constant below is a separate column whose value is the same as its identifier
		 * suffix.
		 */
		public static final String COL_FlagRiep = "FlagRiep";
		public static final String COL_FlagParteConto = "FlagParteConto";
		public static final String COL_FlagDefault = "FlagDefault";
		public static final String COL_CodArtInfoExtra = "CodArtInfoExtra";
		public static final String COL_FlagAutomationApplication = "FlagAutomationApplication";
		public static final String COL_FlagRientroMemo = "FlagRientroMemo";
		public static final String COL_FlagCorrGiaPagato = "FlagCorrGiaPagato";						
	}
	
	/**
	 * Each row pairs a CodMacroGruppo with a CodGruppo; MacroGroups below declares Codice and
	 * Descrizione for the macro group itself.
	 */
	public final class MacroGroupsDetail implements BaseColumns{

        public static final String TABLE_NAME="MacroGroupDetail";
        public static final String COL_CODMACROGRUPPO="CodMacroGruppo";
        public static final String COL_CODGRUPPO="CodGruppo";
    }

	/**
	 * The table name is the singular "MacroGroup", while the class name is plural.
	 */
	public final class MacroGroups implements BaseColumns {

		public static final String TABLE_NAME="MacroGroup";
		public static final String COL_CODICE="Codice";
		public static final String COL_DESCRIZIONE="Descrizione";
	}
	
	/**
	 * The table is "DefFormePag", a name unrelated to the class identifier.
	 */
	public final class TabTipoPagamenti implements BaseColumns {

		public static final String TABLE_NAME="DefFormePag";
		public static final String COL_SIGLA="Sigla";
		public static final String COL_DESCRIZIONE="Descrizione";
		public static final String COL_TIPO="Tipo";
		public static final String COL_CONTANTIFLAG="ContantiFlag";
		public static final String COL_DESTFISC="DestFisc";
	}

	/**
	 * Detail rows for pocketBar. COL_POCKETBARGROUPID and COL_DESCRIZIONEGRUPPO have values
	 * prefixed "PocketBar" that the identifiers do not fully spell.
	 */
	public final class PocketBarDetail implements BaseColumns {

		public static final String TABLE_NAME="pocketBarDetail";
		public static final String COL_ID="ID";
		public static final String COL_POCKETBARVALUE="PocketBarValue";
		public static final String COL_TYPE="Type";
		public static final String COL_ORDERPOS="OrderPos";
		public static final String COL_POCKETPAGEVALUE="PocketPageValue";
		public static final String COL_GROUPVALUE="GroupValue";
		public static final String COL_POCKETBARGROUPID="PocketBarGroupID";
		public static final String COL_DESCRIZIONEGRUPPO="PocketBarDescGruppo";
	}

	/**
	 * Holds a long and a short description plus BackColor, alongside its own "ID" column.
	 */
	public final class PocketBar implements BaseColumns {

		public static final String TABLE_NAME="pocketBar";
		public static final String COL_ID="ID";
		public static final String COL_DESCR="Descr";
		public static final String COL_SHORTDESC="ShortDesc";
		public static final String COL_BACKCOLOR="BackColor";
	}
	
	/**
	 * Shares "code", "GruppoGiacenze" and "GiacenzaCorrente" with ProductsGiacenze; only the
	 * description column differs (DescVariante vs DescArticolo).
	 */
	public final class VariantsGiacenze implements BaseColumns {

		public static final String TABLE_NAME="variantsGiac";
		public static final String COL_CODE="code";
		public static final String COL_DESCVARIANTE="DescVariante";
		public static final String COL_GRUPPOGIACENZE="GruppoGiacenze";
		public static final String COL_GIACENZACORRENTE="GiacenzaCorrente";
	}
	
	/**
	 * Lowercase "code" here, while OrdineMemorizzato uses "Code" for its code column.
	 */
	public final class ProductsGiacenze implements BaseColumns {

		public static final String TABLE_NAME="productsGiac";
		public static final String COL_CODE="code";
		public static final String COL_DESCARTICOLO="DescArticolo";
		public static final String COL_GRUPPOGIACENZE="GruppoGiacenze";
		public static final String COL_GIACENZACORRENTE="GiacenzaCorrente";
	}

    /**
     * The identifiers are plural (NOMESTAMPANTI, TIPOSTAMPANTI), but the column names are singular
     * ("NomeStampante", "TipoStampante").
     */
    public final class Stampanti implements BaseColumns {

        public static final String TABLE_NAME="Stampanti";
        public static final String COL_NOMESTAMPANTI="NomeStampante";
        public static final String COL_TIPOSTAMPANTI="TipoStampante";
        public static final String COL_IDSTAMPANTE="IdStampante";
    }

    /**
     * COL_DESCRIPTION carries the Italian "Descrizione", not "description" as in FiscalDocuments.
     */
    public final class Configurazioni implements BaseColumns {

        public static final String TABLE_NAME="Configurazioni";
        public static final String COL_CONF="Conf";
        public static final String COL_DESCRIPTION="Descrizione";
    }

    /**
     * A group row with a maximum quantity and a portions switch; DefSubArticoli rows name their
     * group through CodiceGruppoScelta.
     */
    public final class DefGruppiSceltaSubArticoli implements BaseColumns {

        public static final String TABLE_NAME="GruppiSceltaSubArticoli";
        public static final String COL_CODICE="Codice";
        public static final String COL_DESCRIZIONE="Descrizione";
        public static final String COL_MAXQTA="MaxQta";
        /**
         * The constant names the "UsaPorzioni" column only; its stored type is not fixed here.
         */
        public static final String COL_USAPORZIONI="UsaPorzioni";
    }

    /**
     * The table is "VociSubArticoli", and each row pairs CodArt with CodSubArt, plus price,
     * position and comment columns.
     */
    public final class DefSubArticoli implements BaseColumns {

        public static final String TABLE_NAME="VociSubArticoli";
        public static final String COL_CODICEGRUPPOSCELTA="CodiceGruppoScelta";
        public static final String COL_CODSUBART="CodSubArt";
        public static final String COL_PREZZOSUBART="PrezzoSubArt";
        public static final String COL_POSITION="Position";
        public static final String COL_CODCOMM="CodComm";
        public static final String COL_DESCCOMMENTO="DescCommento";
        public static final String COL_CODART="CodArt";
    }

   /**
    * Generic key/value rows, using the lowercase column names "key" and "value".
    */
   public final class DeviceProfileSettings implements BaseColumns {

        public static final String TABLE_NAME = "deviceprofile_settings";
        public static final String COL_KEY = "key";
        public static final String COL_VALUE = "value";
    }

    /**
     * The table name uses snake_case, unlike the mixed-case names used by the older classes above.
     */
    public final class FiscalDocuments implements BaseColumns {

        public static final String TABLE_NAME = "fiscal_documents";
        public static final String COL_CODE = "code";
        public static final String COL_DESCRIPTION = "description";
        public static final String COL_TYPE = "type";
    }

    /**
     * Each COL_DENY_* is a separate column per waiter; several identifiers differ from their
     * stored names.
     */
    public final class Waiters implements BaseColumns {
        public static final String TABLE_NAME = "waiters";
        public static final String COL_CODE = "code";
        public static final String COL_NAME = "name";
        public static final String COL_PASSWORD = "password";
        public static final String COL_GENDER = "gender";
        public static final String COL_DENY_DISCOUNT = "deny_discount";
        /**
         * The column name is "deny_ecnondef", not a spelling of the identifier.
         */
        public static final String COL_DENY_NON_FISCAL_PRE_BILL = "deny_ecnondef";
        public static final String COL_DENY_NON_FISCAL_TRAINING = "deny_training";
        public static final String COL_DENY_TABLE_TRANSFER = "deny_table_transfer";
        public static final String COL_DENY_TABLE_TABLEOPEN = "deny_table_tableopen";
        public static final String COL_DENY_EDIT_BILL = "deny_edit_bill";
        public static final String COL_DENY_EDIT_BILL_PRICES = "deny_edit_bill_prices";
        /**
         * The column name is "deny_incasso_conto", even though the identifier says BILL_CASH.
         */
        public static final String COL_DENY_BILL_CASH = "deny_incasso_conto";
        public static final String COL_DENY_PRINT_WAITER_REPORT = "deny_print_waiter_report";
        /**
         * These three fiscal columns use Italian plurals ("deny_ricevute", "deny_fatture",
         * "deny_scontrini") behind English identifiers.
         */
        public static final String COL_DENY_FISCAL_RICEVUTA = "deny_ricevute";
        public static final String COL_DENY_FISCAL_FATTURA = "deny_fatture";
        public static final String COL_DENY_FISCAL_SCONTRINO = "deny_scontrini";
        public static final String COL_DENY_SPLIT_BILL = "deny_split_bill";
    }

    /**
     * COL_ID is lowercase "id", which is distinct from both the inherited "_id" and the "ID" used
     * by other classes.
     */
    public final class Images implements BaseColumns {

        public static final String TABLE_NAME = "images";
        public static final String COL_ID = "id";
        public static final String COL_HASHMD5 = "hashmd5";
    }

    /**
     * Uses the same "variation_code" string as ProductVariations, with "group_code" as the other
     * column.
     */
    public final class GroupVariations implements BaseColumns {

        public static final String TABLE_NAME = "group_variations";
        public static final String COL_GROUP_CODE = "group_code";
        public static final String COL_VARIATION_CODE = "variation_code";
    }

    /**
     * Pairs "product_code" with "variation_code" in the same way that GroupVariations pairs a
     * group with a variation.
     */
    public final class ProductVariations implements BaseColumns {

        public static final String TABLE_NAME = "product_variations";
        public static final String COL_PRODUCT_CODE = "product_code";
        public static final String COL_VARIATION_CODE = "variation_code";
    }

    /**
     * Many values match Products ("code", "description1" to "description4", "comanda", "grapp",
     * "price"), so the same column names apply to both tables.
     */
    public final class Variations implements BaseColumns {

        public static final String TABLE_NAME = "variations";
        public static final String COL_CODE = "code";
        /**
         * "CodiceExt" is mixed case among otherwise lowercase names, in this class and in
         * Products.
         */
        public static final String COL_CODICEEXT = "CodiceExt";
        public static final String COL_DESC1 = "description1";
        public static final String COL_DESC2 = "description2";
        public static final String COL_DESC3 = "description3";
        public static final String COL_DESC4 = "description4";
        public static final String COL_DESCCOMANDA = "comanda";
        public static final String COL_SHORTDESCRIPTIONINDEX = "shortdescriptionindex";
        public static final String COL_LISTPOSITION = "listposition";
        public static final String COL_PRICE = "price";
        public static final String COL_MODPRZ = "modprz";
        public static final String COL_MODPRZBASE = "modprzbase";
        public static final String COL_USEPRICEBALANCING = "usepricebalancing";
        public static final String COL_USEDOMINANTVARIATION = "usedominantvariation";
        public static final String COL_USEMODPRZVARIATION = "usemodprzvariation";
        public static final String COL_GRAPP = "grapp";
        /**
         * The column name is "VarianteConGestioneGiacenzaFlag"; the Products counterpart uses the
         * "ArticoloCon" prefix instead.
         */
        public static final String COL_GESTIONEGIACENZA = "VarianteConGestioneGiacenzaFlag";

    }

    /**
     * Columns for a product row. COL_TIPOSERVIZIO and COL_MULTIQTADACOPERTICONTO reuse the exact
     * strings found in Tables, DiningRooms and Groups.
     */
    public final class Products implements BaseColumns {

        public static final String TABLE_NAME = "products";
        public static final String COL_CODE = "code";
        public static final String COL_CODICEEXT = "CodiceExt";
        public static final String COL_DESC1 = "description1";
        public static final String COL_DESC2 = "description2";
        public static final String COL_DESC3 = "description3";
        public static final String COL_DESC4 = "description4";
        public static final String COL_SHORTDESCRIPTIONINDEX = "shortdescriptionindex";
        public static final String COL_LISTPOSITION = "listposition";
        public static final String COL_IDICON = "idicon";
        public static final String COL_PRICE = "price";
        public static final String COL_USEDOMINANTVARIATION = "usedominantvariation";
        /**
         * COL_DESCCOMANDA maps to the bare "comanda", not a "desc"-prefixed name.
         */
        public static final String COL_DESCCOMANDA = "comanda";
        public static final String COL_COPERTOFLAG = "copertoflag";
        public static final String COL_TIPOSERVIZIO = "TipoServizio";
        public static final String COL_PAGINA = "Pagina";
        public static final String COL_MULTIQTADACOPERTICONTO = "MultQtaDaCopertiConto";
        public static final String COL_GRAPP = "grapp";
        public static final String COL_GESTIONEGIACENZA = "ArticoloConGestioneGiacenzaFlag";
        public static final String COL_GESTIONEMENUGIORNO = "ArticoloMenuDelGiornoFlag";
        /**
         * Same strings as the two ArticoloConSubArticoli columns in OrdineMemorizzato.
         */
        public static final String COL_ARTCONSUBART = "ArticoloConSubArticoliFlag";
        public static final String COL_ARTCONSUBARTCHIUSI = "ArticoloConSubArticoliChiusiFlag";
        public static final String COL_WEIGHTUM = "weightum";
        public static final String COL_WEIGHTFLAG = "weightflag";
        public static final String COL_PREZZOMEDIOCOMPFLAG = "PrezzoMedioCompFlag";
        public static final String COL_CODICECOMMENTOPREDEFINITO = "CodiceCommentoPredefinito";

    }

    /**
     * COL_SHORTDESC is "shortdescription", a different column from the "shortdescriptionindex"
     * used by Products and Variations.
     */
    public final class Groups implements BaseColumns {

        public static final String TABLE_NAME="groups";
        public static final String COL_CODE="code";
        public static final String COL_DESC1 = "description1";
        public static final String COL_DESC2 = "description2";
        public static final String COL_DESC3 = "description3";
        public static final String COL_DESC4 = "description4";
        public static final String COL_SHORTDESC = "shortdescription";
        public static final String COL_IDICON = "idicon";
        public static final String COL_IDIMAGE = "idimage";
        public static final String COL_PAGINA = "Pagina";
        public static final String COL_LISTPOSITION = "listposition";
        public static final String COL_MULTIQTADACOPERTICONTO = "MultQtaDaCopertiConto";
        /**
         * "PocketPage" is capitalised, while most other columns in this class are lowercase.
         */
        public static final String COL_POCKETPAGE = "PocketPage";

    }

    /**
     * Declares only a code and a single description column.
     */
    public final class PreparationNotes implements BaseColumns {

        public static final String TABLE_NAME = "preparation_notes";
        public static final String COL_CODE = "code";
        public static final String COL_DESC1="description1";

    }

    /**
     * Table rows keyed by dining room code and number. The "TipoServizio" column string is shared
     * with DiningRooms and Products.
     */
    public final class Tables implements BaseColumns {

        public static final String TABLE_NAME="tables";
        public static final String COL_CHARGELISTVALUE = "chargelistvalue";
        public static final String COL_CHARGELISTMODE = "chargelistmode";
        public static final String COL_DININGROOM_CODE = "diningroom_code";
        public static final String COL_TIPOSERVIZIO="TipoServizio";
        public static final String COL_NUMBER="number";
        /**
         * A tab separates the name from '=' here; the value is still plain "status".
         */
        public static final String COL_STATUS	="status";
        public static final String COL_SKIPMANDATORYITEM="skipmandatoryitem";
        public static final String COL_TIPOASPORTO="TipoAsporto";
        public static final String COL_SKIPTESSERECONTO = "SkipTessereConto";
    }

    /**
     * Uses the same "idicon" and "idimage" column names as Groups.
     */
    public final class DiningRooms implements BaseColumns {

        public static final String TABLE_NAME="diningrooms";
        public static final String COL_CODE="code";
        public static final String COL_NAME = "name";
        public static final String COL_IDICON = "idicon";
        public static final String COL_IDIMAGE = "idimage";
        public static final String COL_CAPACITY = "capacity";
        public static final String COL_TIPOSERVIZIO="TipoServizio";

    }

    /**
     * Holds a start and an end, each split across three columns for day, hour and minute, so a
     * single point in time spans three columns.
     */
    public final class ScheduledChargeLists implements BaseColumns {

        public static final String TABLE_NAME="scheduledchargelist";
        public static final String COL_ID ="id";
        /**
         * The "chargelistcode" string is also the column name in ChargeLists.
         */
        public static final String COL_CHARGELISTCODE = "chargelistcode";
        public static final String COL_SCHEDULEDCHARGELISTCODE="scheduledchargelistcode";
        public static final String COL_STARTINGDAY="startingday";
        public static final String COL_STARTINGHOUR="startinghour";
        public static final String COL_STARTINGMINUTE="startingminute";
        public static final String COL_ENDINGDAY="endingday";
        public static final String COL_ENDINGHOUR="endinghour";
        public static final String COL_ENDINGMINUTE="endingminute";

    }

    /**
     * Declares the same two strings, "code" and "description", as DefChargeLists below.
     */
    public final class DefScheduledChargeLists implements BaseColumns {

        public static final String TABLE_NAME="defscheduledchargelist";
        public static final String COL_CODE ="code";
        public static final String COL_DESCRIPTION="description";
    }

    /**
     * Each row ties a chargelistcode and a productcode to a productprice.
     */
    public final class ChargeLists implements BaseColumns {

        public static final String TABLE_NAME="chargelist";
        public static final String COL_CHARGELISTCODE = "chargelistcode";
        public static final String COL_PRODUCTCODE = "productcode";
        public static final String COL_PRODUCTPRICE= "productprice";

    }

    /**
     * Holds a code and a description only; price rows use the separate "chargelist" table.
     */
    public final class DefChargeLists implements BaseColumns {

        public static final String TABLE_NAME="defchargelist";
        public static final String COL_CODE ="code";
        public static final String COL_DESCRIPTION="description";
    }
	
}
