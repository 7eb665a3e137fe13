/*
 * Holds one sub-article line of a menu order and lets Android pass it between components as a
 * Parcelable. writeToParcel writes nine fields in a fixed order, and readFromParcel reads them
 * back through the setters in that same order. The Parcel constructor and CREATOR both go through
 * readFromParcel, so any change to one of the two methods must be mirrored in the other.
 */
package it.syriza.android.baccodroid.post;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderMenuSubArticoli implements Parcelable {

    /**
     * Public int codes for the kind of sub-line; no field of this class stores one, so callers
     * compare them against their own values.
     */
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_PREPARATION_NOTE = 3;
    public static final int TYPE_QUALIFICATION = 4;

    private int CodArt;
    private String DescrArt;
    private int Position;
    private int CodSubArt;
    private String DescrSubArt;
    /**
     * The price is written with writeDouble and read with readDouble, so it crosses the parcel
     * with full double precision.
     */
    private double PrezzoSubArt;
    private int CodComm;
    private int CodiceGruppoScelta;
    private String DescrGruppoScelta;

    public OrderMenuSubArticoli(){

    }


    /**
     * The no-argument constructor runs first, then readFromParcel fills every field from the
     * parcel.
     */
    public OrderMenuSubArticoli(Parcel in){
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is int, String, int, int, String, double, int, int, String; adding,
        // removing or reordering a write here without the same change in readFromParcel shifts
        // every later read.
        dest.writeInt(CodArt);
        dest.writeString(DescrArt);
        dest.writeInt(Position);
        dest.writeInt(CodSubArt);
        dest.writeString(DescrSubArt);
        dest.writeDouble(PrezzoSubArt);
        dest.writeInt(CodComm);
        dest.writeInt(CodiceGruppoScelta);
        dest.writeString(DescrGruppoScelta);
    }

    /**
     * Android looks up the static field named CREATOR to rebuild instances; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<OrderMenuSubArticoli> CREATOR
            = new Parcelable.Creator<OrderMenuSubArticoli>() {

        public OrderMenuSubArticoli createFromParcel(Parcel in) {
            return new OrderMenuSubArticoli(in);
        }

        public OrderMenuSubArticoli[] newArray(int size) {
            return new OrderMenuSubArticoli[size];
        }

    };


    /**
     * Reads values by position, so the parcel must sit at the start of data written by
     * writeToParcel; a null String written there comes back as null.
     */
    public void readFromParcel(Parcel in) {
        setCodArt(in.readInt());
        setDescrArt(in.readString());
        setPosition(in.readInt());
        setCodSubArt(in.readInt());
        setDescrSubArt(in.readString());
        setPrezzoSubArt(in.readDouble());
        setCodComm(in.readInt());
        setCodiceGruppoScelta(in.readInt());
        setDescrGruppoScelta(in.readString());
    }

    public int getCodArt() {
        return CodArt;
    }

    public void setCodArt(int codArt) {
        CodArt = codArt;
    }

    public String getDescrArt() {
        return DescrArt;
    }

    public void setDescrArt(String descrArt) {
        DescrArt = descrArt;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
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

    public String getDescrGruppoScelta() {
        return DescrGruppoScelta;
    }

    public void setDescrGruppoScelta(String descrGruppoScelta) {
        DescrGruppoScelta = descrGruppoScelta;
    }

}
