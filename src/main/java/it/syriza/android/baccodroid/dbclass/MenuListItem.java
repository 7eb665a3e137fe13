/*
 * Holds one menu entry as a mutable bean: a numeric code, several description texts, a price, an
 * integer group value, two indices, an external code and two flags. It can be passed between
 * Android components through a Parcel. The Parcel constructor and CREATOR both go through
 * readFromParcel, which must read fields in exactly the order writeToParcel writes them. The two
 * boolean flags are not written to the parcel, so an unparcelled copy always has them false.
 */
package it.syriza.android.baccodroid.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuListItem implements Parcelable {

    private int Code;
    private String Description1, DescriptionOriginale, Description2, Description3, Description4, ShortDescription, ListPosition;
    private String CodiceExt;
    private int GrApp;
    private double Price;
    private int PreferenceIndex;
    private int ShortDescriptionIndex;
    private boolean UseDominantVariation;
    private boolean UsePriceBalancing;

    public MenuListItem() {}

    /**
     * Stores the description twice, in Description1 and DescriptionOriginale; later
     * setDescription1 calls change only the first, so the text given here stays available from
     * getDescriptionOriginale.
     */
    public MenuListItem(int code, String description, double price, int grApp) {
        this.setCode(code);
        this.setDescription1(description);
        this.setPrice(price);
        this.setGrApp(grApp);
        this.setDescriptionOriginale(description);
    }

    /**
     * Starts from the empty state of the no-argument constructor, then fills every parcelled field
     * from the stream.
     */
    public MenuListItem(Parcel in) {
        this();
        readFromParcel(in);
    }
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<MenuListItem> CREATOR =
            new Parcelable.Creator<MenuListItem>() {
                public MenuListItem createFromParcel(Parcel in) {
                    return new MenuListItem(in);
                }
                public MenuListItem[] newArray(int size) {
                    return new MenuListItem[size];
                }
            };

    @Override
    public String toString() {
        return String.format("%d - %s", this.getCode(), this.getDescription1());

    }

    /**
     * Zero means no field carries a file descriptor.
     */
    public int describeContents() {
        return 0;
    }
    /**
     * Parcels have no field names, so this sequence is the wire format: the six strings, then
     * three ints and a double, and DescriptionOriginale and CodiceExt last. A new field must be
     * added at the same position here and in readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Code);
        dest.writeString(Description1);
        dest.writeString(Description2);
        dest.writeString(Description3);
        dest.writeString(Description4);
        dest.writeString(ShortDescription);
        dest.writeString(ListPosition);
        dest.writeInt(GrApp);
        dest.writeDouble(Price);
        dest.writeInt(PreferenceIndex);
        dest.writeInt(ShortDescriptionIndex);
        dest.writeString(DescriptionOriginale);
        dest.writeString(CodiceExt);

    }
    /**
     * Reads in the same order and types as writeToParcel; any mismatch shifts every later value
     * onto the wrong field.
     */
    public void readFromParcel(Parcel in) {
        this.setCode(in.readInt());
        this.setDescription1(in.readString());
        this.setDescription2(in.readString());
        this.setDescription3(in.readString());
        this.setDescription4(in.readString());
        this.setShortDescription(in.readString());
        this.setListPosition(in.readString());
        this.setGrApp(in.readInt());
        this.setPrice(in.readDouble());
        this.setPreferenceIndex(in.readInt());
        this.setShortDescriptionIndex(in.readInt());
        this.setDescriptionOriginale(in.readString());
        this.setCodiceExt(in.readString());
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getDescription1() {
        return Description1;
    }

    public void setDescriptionOriginale(String value) {
        DescriptionOriginale = value;
    }
    public String getDescriptionOriginale() {
        return DescriptionOriginale;
    }
    public void setDescription1(String description1) {
        Description1 = description1;
    }

    public String getDescription2() {
        return Description2;
    }

    public void setDescription2(String description2) {
        Description2 = description2;
    }

    public String getDescription3() {
        return Description3;
    }

    public void setDescription3(String description3) {
        Description3 = description3;
    }

    public String getDescription4() {
        return Description4;
    }

    public void setDescription4(String description4) {
        Description4 = description4;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public String getListPosition() {
        return ListPosition;
    }

    public void setListPosition(String listPosition) {
        ListPosition = listPosition;
    }

    public int getGrApp() {
        return GrApp;
    }

    public void setGrApp(int grApp) {
        GrApp = grApp;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getPreferenceIndex() {
        return PreferenceIndex;
    }

    public void setPreferenceIndex(int preferenceIndex) {
        PreferenceIndex = preferenceIndex;
    }

    public int getShortDescriptionIndex() {
        return ShortDescriptionIndex;
    }

    public void setShortDescriptionIndex(int shortDescriptionIndex) {
        ShortDescriptionIndex = shortDescriptionIndex;
    }

    public boolean isUseDominantVariation() {
        return UseDominantVariation;
    }

    public void setUseDominantVariation(boolean useDominantVariation) {
        UseDominantVariation = useDominantVariation;
    }

    public boolean isUsePriceBalancing() {
        return UsePriceBalancing;
    }

    public void setUsePriceBalancing(boolean usePriceBalancing) {
        UsePriceBalancing = usePriceBalancing;
    }

    public void setCodiceExt(String codiceExt) {
        CodiceExt = codiceExt;
    }

    public String getCodiceExt() {
        return CodiceExt;
    }
}
