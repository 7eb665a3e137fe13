/*
 * Describes one sub-article of a menu choice: article, sub-article, comment and choice-group
 * codes, their descriptions, price, weight, chosen quantities, stock values and a list of
 * Variation entries. It is Parcelable, with readFromParcel reading fields in writeToParcel's order
 * and Variations sent as a count followed by code and description pairs. MaxQtaGruppo,
 * GestioneGiacenza and GruppoGiacenza are not parcelled, so a rebuilt copy has them at 0 or false.
 * equals compares most scalar fields but not Variations or the two stock-management fields, and
 * hashCode draws only on fields that equals compares, so equal objects always get equal hashes.
 */
package it.syriza.android.baccodroid.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MenuSubArticoli implements Parcelable {

    private int CodArt, CodSubArt, CodComm, CodiceGruppoScelta, Position;
    private String DescrArt, DescrSubArt, DescrGruppoScelta, DescCommento;

    private double PrezzoSubArt, PesoSubArt;
    /**
     * Quantities and stock start at zero so a new instance counts as unchosen until a caller sets
     * them.
     */
    private int QuantitaSceltaMenu = 0, QuantitaSceltaArt = 0;
    private int MaxQtaGruppo = 0;
    private int GiacenzaArticolo = 0;
    /**
     * The instance owns this list and never replaces it: setVariations and readFromParcel refill
     * it in place.
     */
    private List<Variation> Variations = new ArrayList<Variation>();

    private boolean GestioneGiacenza = false;
    private int GruppoGiacenza = 0;

    public MenuSubArticoli() {
        PesoSubArt = 0;
    }

    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_PREPARATION_NOTE = 3;
    public static final int TYPE_QUALIFICATION = 4;

    public MenuSubArticoli(Parcel in) {
        this();
        readFromParcel(in);
    }
    public static final Parcelable.Creator<MenuSubArticoli> CREATOR =
            new Parcelable.Creator<MenuSubArticoli>() {
                public MenuSubArticoli createFromParcel(Parcel in) {
                    return new MenuSubArticoli(in);
                }
                public MenuSubArticoli[] newArray(int size) {
                    return new MenuSubArticoli[size];
                }
            };

    /**
     * Returns false for null or any other type, since instanceof fails on both. Doubles are
     * compared with !=, so 0.0 and -0.0 count as equal. Strings go through sameText so nulls
     * compare without throwing.
     */
    public boolean equals(Object obj){
        if (!(obj instanceof MenuSubArticoli))
            return false;
        MenuSubArticoli menuSel = (MenuSubArticoli) obj;
        if (CodArt != menuSel.getCodArt() ||
                CodComm != menuSel.getCodComm() ||
                CodiceGruppoScelta != menuSel.getCodiceGruppoScelta() ||
                CodSubArt != menuSel.getCodSubArt() ||
                !sameText(DescrArt, menuSel.getDescrArt()) ||
                !sameText(DescrGruppoScelta, menuSel.getDescrGruppoScelta()) ||
                !sameText(DescrSubArt, menuSel.getDescrSubArt()) ||
                Position != menuSel.getPosition() ||
                PrezzoSubArt != menuSel.getPrezzoSubArt() ||
                QuantitaSceltaMenu != menuSel.getQuantitaSceltaMenu() ||
                QuantitaSceltaArt != menuSel.getQuantitaSceltaArt() ||
                PesoSubArt != menuSel.getPesoSubArt() ||
                !sameText(DescCommento, menuSel.getDescCommento()) ||
                MaxQtaGruppo != menuSel.getMaxQtaGruppo() ||
                GiacenzaArticolo != menuSel.getGiacenza()

                )
            return false;

        //TODO manca il controlldi di eqaulsel.getVariations
        return true;
    }

    /**
     * Folds the int fields and then the four strings with the usual multiply-by-31 step, letting
     * int overflow wrap. For CodArt 1 and CodSubArt 2 the value after two steps is 31*1+2 = 33.
     * The doubles are left out, which still keeps equal objects hashing alike because they match
     * on every field used here.
     */
    @Override
    public int hashCode() {
        int h = CodArt;
        h = 31 * h + CodSubArt;
        h = 31 * h + CodComm;
        h = 31 * h + CodiceGruppoScelta;
        h = 31 * h + Position;
        h = 31 * h + QuantitaSceltaMenu;
        h = 31 * h + QuantitaSceltaArt;
        h = 31 * h + MaxQtaGruppo;
        h = 31 * h + GiacenzaArticolo;
        h = 31 * h + (DescrArt == null ? 0 : DescrArt.hashCode());
        h = 31 * h + (DescrSubArt == null ? 0 : DescrSubArt.hashCode());
        h = 31 * h + (DescrGruppoScelta == null ? 0 : DescrGruppoScelta.hashCode());
        h = 31 * h + (DescCommento == null ? 0 : DescCommento.hashCode());
        return h;
    }

    /**
     * Two nulls are equal, but null and an empty string are not.
     */
    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
    /**
     * Zero means no field carries a file descriptor.
     */
    public int describeContents() {
        return 0;
    }
    /**
     * The order here is the wire format that readFromParcel must mirror. Only each Variation's
     * code and first description are written, so any other Variation state is lost across a parcel
     * round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CodArt);
        dest.writeString(DescrArt);
        dest.writeInt(Position);
        dest.writeInt(CodSubArt);
        dest.writeString(DescrSubArt);
        dest.writeDouble(PrezzoSubArt);
        dest.writeInt(CodComm);
        dest.writeInt(CodiceGruppoScelta);
        dest.writeString(DescrGruppoScelta);
        dest.writeInt(QuantitaSceltaMenu);
        dest.writeInt(QuantitaSceltaArt);
        dest.writeDouble(PesoSubArt);
        dest.writeString(DescCommento);
        dest.writeInt(GiacenzaArticolo);

        // The count goes first so the reader knows how many code and description pairs follow; an
        // empty list writes just 0.
        dest.writeInt(Variations.size());
        for (Variation v : Variations) {
            dest.writeInt(v.getCode());
            dest.writeString(v.getDescription1());

        }
    }
    /**
     * Mirrors writeToParcel's order. GiacenzaArticolo is restored through setGiacenza, and the
     * variation list is rebuilt from the trailing count and pairs.
     */
    public void readFromParcel(Parcel in) {
        this.setCodArt(in.readInt());
        this.setDescrArt(in.readString());
        this.setPosition(in.readInt());
        this.setCodSubArt(in.readInt());
        this.setDescrSubArt(in.readString());
        this.setPrezzoSubArt(in.readDouble());
        this.setCodComm(in.readInt());
        this.setCodiceGruppoScelta(in.readInt());
        this.setDescrGruppoScelta(in.readString());
        this.setQuantitaSceltaMenu(in.readInt());
        this.setQuantitaSceltaArt(in.readInt());
        this.setPesoSubArt(in.readDouble());
        this.setDescCommento(in.readString());
        this.setGiacenza(in.readInt());

        int size = in.readInt();
        // Clearing first means reading into an instance that already has variations replaces them
        // rather than appending.
        Variations.clear();
        for (int i = 0; i < size; i++) {
            // Each rebuilt Variation gets only a code and first description; its other fields keep
            // whatever Variation's constructor sets.
            Variation v = new Variation();
            v.setCode(in.readInt());
            v.setDescription1(in.readString());

            Variations.add(v);
        }
    }

    public  int getCodArt() {
        return CodArt;
    }

    public  void setCodArt(int codArt) {
        CodArt = codArt;
    }

    public  String getDescrArt() {
        return DescrArt;
    }

    public  void setDescrArt(String descrArt) {
        DescrArt = descrArt;
    }

    public  int getPosition() {
        return Position;
    }

    public  void setPosition(int position) {
        Position = position;
    }

    public int getCodSubArt() {
        return CodSubArt;
    }

    public void setCodSubArt(int codSubArt) {
        CodSubArt = codSubArt;
    }

    public String getDescrSubArt() {
        return DescrSubArt;
    }

    public void setDescrSubArt(String descrSubArt) {
        DescrSubArt = descrSubArt;
    }

    public double getPrezzoSubArt() {
        return PrezzoSubArt;
    }

    public void setPrezzoSubArt(double prezzoSubArt) {
        PrezzoSubArt = prezzoSubArt;
    }

    public int getCodComm() {
        return CodComm;
    }

    public void setCodComm(int codComm) {
        CodComm = codComm;
    }

    public int getCodiceGruppoScelta() {
        return CodiceGruppoScelta;
    }

    public void setCodiceGruppoScelta(int codiceGruppoScelta) {
        CodiceGruppoScelta = codiceGruppoScelta;
    }

    public  int getQuantitaSceltaArt() {
        return QuantitaSceltaArt;
    }

    public  void setQuantitaSceltaArt(int quantitaSceltaArt) {
        QuantitaSceltaArt = quantitaSceltaArt;
    }

    public String getDescrGruppoScelta() {
        return DescrGruppoScelta;
    }

    public void setDescrGruppoScelta(String descrGruppoScelta) {
        DescrGruppoScelta = descrGruppoScelta;
    }

    public int getQuantitaSceltaMenu() {
        return QuantitaSceltaMenu;
    }

    public void setQuantitaSceltaMenu(int quantitaSceltaMenu) {
        QuantitaSceltaMenu = quantitaSceltaMenu;
    }

    public double getPesoSubArt() {
        return PesoSubArt;
    }

    public void setPesoSubArt(double pesoSubArt) {
        PesoSubArt = pesoSubArt;
    }

    public String getDescCommento() {
        return DescCommento;
    }

    public void setDescCommento(String descCommento) {
        DescCommento = descCommento;
    }

    public int getMaxQtaGruppo() {
        return MaxQtaGruppo;
    }

    public void setMaxQtaGruppo(int maxQtaGruppo) {
        MaxQtaGruppo = maxQtaGruppo;
    }

    /**
     * Returns the GiacenzaArticolo field; the accessor name omits the Articolo suffix, and equals
     * and readFromParcel use this pair.
     */
    public int getGiacenza() {
        return GiacenzaArticolo;
    }

    public void setGiacenza(int giacenza) {
        GiacenzaArticolo = giacenza;
    }

    public boolean getGestioneGiacenza() {
        return GestioneGiacenza;
    }

    public void setGestioneGiacenza(boolean gestioneGiacenza) {
        GestioneGiacenza = gestioneGiacenza;
    }

    public int getGruppoGiacenza() {
        return GruppoGiacenza;
    }

    public void setGruppoGiacenza(int gruppoGiacenza) {
        GruppoGiacenza = gruppoGiacenza;
    }

    /**
     * Returns the live list, so changes made by the caller alter this object and its parcelled
     * form.
     */
    public List<Variation> getVariations() {
        return Variations;
    }

    /**
     * Copies the elements into the owned list rather than keeping the caller's list. The clear
     * runs first, so passing the list returned by getVariations empties it, and a null argument
     * throws after the existing entries are already gone.
     */
    public void setVariations(List<Variation> variations) {
        Variations.clear();
        for( Variation v : variations ) {
            Variations.add(v);
        }
    }
}
