/*
 * Holds one order item (code, type, quantity, price, weight, note and flags) plus a list of nested
 * items of the same class that act as its modifiers. Instances move between Android components as
 * a Parcelable: writeToParcel and readFromParcel share one fixed field order and recurse into each
 * modifier. The two pricing passes, applyDominantVariation and applyBilanciamentoPrezzoVarianti,
 * rewrite modifier prices and keep the earlier value in PriceInOrigine, and getVariationsPrice
 * sums what they leave. Each method that reads the local database opens and closes its own
 * BaccoDBAdapter.
 */
package it.syriza.android.baccodroid.post;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.shared.GlobalSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderItem implements Parcelable {

    /**
     * Any non-zero value keeps a modifier out of both pricing passes, which then leave its Price
     * as it is.
     */
    private int LockID;
    private int Code;
    private int Type;
    private String Description;
    /**
     * PriceInOrigine keeps a modifier's price from before a pricing pass zeroed it; the pricing
     * methods treat zero as nothing saved and fall back to Price.
     */
    private double Price, PriceInOrigine;
    private int Quantity;
    private boolean hasWeightFlag;
    /**
     * Every constructor starts this at -1, not 0; readFromParcel then overwrites it with the
     * parceled value.
     */
    private double Weight;
    /**
     * Null until addModifier first creates the list or setModifiers supplies one; addModifier
     * accepts at most eight entries.
     */
    private List<OrderItem> Modifiers;
    private int PreparationNoteCode;
    private String Note;
    /**
     * These two flags, PriceMedioComp, ContoSepID_Save and ArticoloMenuDelGiornoFlag are neither
     * parceled nor compared by equals, so a parcel round trip gives them back as false or zero.
     */
    private boolean NoteCheckedForVoid;
    private boolean ItemCheckedForVoid;
    private int GrApp;
    private boolean Printed;
    /**
     * Both hold whole seconds since the epoch, as the Date getters show.
     */
    private long OrderItemTimeFromEpoch, DispatchingPreparationNoteTimeFromEpoch;
    private int ContoSepID;
    private int MasterNumVoce;
    private int ContoSepID_Save;
    private boolean ArticoloConSubArticoliFlag;
    private boolean ArticoloConSubArticoliChiusiFlag;
    private double PriceMedioComp;
    private String CodiceTessera;
    private boolean ArticoloMenuDelGiornoFlag;

    /**
     * equals compares TYPE_PRODUCT items field by field and items of any other type by code and
     * type alone.
     */
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_PREPARATION_NOTE = 3;
    public static final int TYPE_QUALIFICATION = 4;

    //============================================================================================
    public OrderItem() {
        setQty(1);
        setWeight(-1);
        setPrinted(false);
    }
    //============================================================================================
    public OrderItem(int type, int code, int grApp) {
        setQty(1);
        setCode(code);
        setType(type);
        setGrApp(grApp);
        setWeight(-1);
        setPrinted(false);
    }
    //============================================================================================
    public OrderItem(int type, int code, String description, int grApp) {
        setQty(1);
        setCode(code);
        setType(type);
        setDescription(description);
        setGrApp(grApp);
        setWeight(-1);
        setPrinted(false);
    }
    //============================================================================================
    public OrderItem(int type, int quantity, int code, String description, double price, int grApp) {
        setQty(quantity);
        setCode(code);
        setDescription(description);
        setPrice(price);
        setType(type);
        setGrApp(grApp);
        setWeight(-1);
        setPrinted(false);
    }
    //============================================================================================
    public OrderItem(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }
    //============================================================================================
    @Override
    public String toString() {
        String ret = getDescription() + " Printed=" + isPrinted();
        return ret;
    }
    //============================================================================================
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof OrderItem)) {
            return false;
        }

        OrderItem other = (OrderItem) obj;

        // The branch depends on the other item's type. Note and Modifiers are compared by content,
        // null matching only null. Prices and weight are compared as exact doubles.
        if (other.getType() == TYPE_PRODUCT) {
            boolean res = (this.Code == other.getCode()) && (this.Type == other.getType()) && (this.Price == other.getPrice()) && (this.PreparationNoteCode == other.getPreparationNoteCode())
                    && (this.Note == null ? other.getNote() == null : this.Note.equals(other.getNote())) && (this.Weight == other.getWeight()) && (this.Printed == other.isPrinted()) && (this.hasWeightFlag == other.gethasWeightFlag())
                    && (this.Modifiers == null ? other.getModifiers() == null : this.Modifiers.equals(other.getModifiers())) && (this.ContoSepID == other.getContoSepID()) && (this.MasterNumVoce == other.getMasterNumVoce()) && (this.LockID == other.getLockID())
                    && (this.Quantity == other.getQty()) && (this.ArticoloConSubArticoliFlag == other.getArticoloConSubArticoliFlag()) && (this.ArticoloConSubArticoliChiusiFlag == other.getArticoloConSubArticoliChiusiFlag());
            return res;
        } else {
            boolean res = (this.Code == other.getCode()) && (this.Type == other.getType());
            return res;
        }
    }
    //============================================================================================
    @Override
    public int hashCode() {
        // Only Code feeds the hash, which matches equals because both of its branches require
        // equal codes.
        return Code;
    }
    //============================================================================================
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }
    //============================================================================================
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.LockID);
        parcel.writeInt(this.Code);
        parcel.writeInt(this.Type);
        parcel.writeInt(this.Quantity);
        parcel.writeString(this.Description);
        parcel.writeDouble(this.Price);
        parcel.writeDouble(this.Weight);
        parcel.writeInt(this.PreparationNoteCode);
        parcel.writeString(this.Note);
        parcel.writeInt(this.GrApp);
        parcel.writeInt((this.Printed == true) ? 1 : 0);
        parcel.writeLong(this.OrderItemTimeFromEpoch);
        parcel.writeLong(this.DispatchingPreparationNoteTimeFromEpoch);
        parcel.writeInt((this.hasWeightFlag == true) ? 1 : 0);
        parcel.writeInt(this.ContoSepID);
        parcel.writeInt(this.MasterNumVoce);
        parcel.writeInt((this.ArticoloConSubArticoliFlag == true) ? 1 : 0);
        parcel.writeInt((this.ArticoloConSubArticoliChiusiFlag == true) ? 1 : 0);
        parcel.writeString(this.CodiceTessera);
        parcel.writeDouble(this.PriceInOrigine);
        if (Modifiers == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(Modifiers.size());
            for (OrderItem item : Modifiers) {
                parcel.writeParcelable(item, flags);
            }
        }
    }
    //============================================================================================
    public void readFromParcel(Parcel parcel) {
        setLockID(parcel.readInt());
        setCode(parcel.readInt());
        setType(parcel.readInt());
        setQty(parcel.readInt());
        setDescription(parcel.readString());
        setPrice(parcel.readDouble());
        setWeight(parcel.readDouble());
        setPreparationNoteCode(parcel.readInt());
        setNote(parcel.readString());
        setGrApp(parcel.readInt());
        setPrinted((parcel.readInt() == 1) ? true : false);
        setOrderItemTimeFromEpoch(parcel.readLong());
        setDispatchingPreparationNoteTimeFromEpoch(parcel.readLong());
        sethasWeightFlag((parcel.readInt() == 1) ? true : false);
        setContoSepID(parcel.readInt());
        setMasterNumVoce(parcel.readInt());
        setArticoloConSubArticoliFlag((parcel.readInt() == 1) ? true : false);
        setArticoloConSubArticoliChiusiFlag((parcel.readInt() == 1) ? true : false);
        // CodiceTessera is carried through the NumTesseraConto accessors.
        setNumTesseraConto(parcel.readString());
        setPriceInOrigine(parcel.readDouble());
        int count = parcel.readInt();
        // A count of zero creates no list, so an empty list written out comes back null when read
        // into a new item, and equals then sees null rather than an empty list.
        if (count > 0) {
            Modifiers = new ArrayList<OrderItem>();
        }
        for (int i = 0; i < count; i++) {
            OrderItem item = (OrderItem) parcel
                    .readParcelable(OrderItem.class.getClassLoader());
            Modifiers.add(item);
        }
    }
    //============================================================================================
    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
    //============================================================================================
    public boolean addModifier(OrderItem mod) {
        if (Modifiers == null) {
            Modifiers = new ArrayList<OrderItem>();
        }
        if (Modifiers.size() < 8) {
            Modifiers.add(mod);
            return true;
        }
        return false;
    }
    //============================================================================================
    public boolean removeModifier(OrderItem mod) {
        if (Modifiers == null) return false;
        int idx = Modifiers.indexOf(mod);
        if (idx > -1) {
            Modifiers.remove(idx);
            return true;
        }
        return false;
    }
    //============================================================================================
    public void setZeroPriceToAllTheModifiers() {
        if(Modifiers != null) {
            for(int i=0; i<Modifiers.size(); i++) {
                Modifiers.get(i).setPrice(0);
            }
        }
    }
    //============================================================================================
    public void applyDominantVariation(String listinoSelezionato, int codicePuntoOperativo, Context ctx) {
        if(Modifiers != null) {
            final int maxVar = 8;
            double maxPrice = 0;
            int maxIdx = -1;
            // One slot per modifier, indexed like Modifiers; this relies on the list holding no
            // more than the eight entries addModifier allows.
            Variation[] vars = new Variation[maxVar];
            for(int i=0; i<maxVar; i++) {
                vars[i] = null;
            }
            // The database is opened once for all lookups and closed before pricing begins; a null
            // lookup result leaves that modifier out of the pass.
            BaccoDBAdapter db = new BaccoDBAdapter(ctx, false);
            db.openForWrite();

            for (int k = 0; k < Modifiers.size(); k++) {
                vars[k] = db.querySingleVariation(Modifiers.get(k).getCode(), false, "");
            }

            db.close();

            for(int k=0; k<Modifiers.size(); k++) {
                if(vars[k] != null && vars[k].isUseDominantVariation() && !vars[k].isUseModPrzVariation() && Modifiers.get(k).LockID == 0) {
                    // Pricing starts from the saved original when there is one, so a repeated call
                    // works from the same base and not from the 0 an earlier pass set.
                    double priceInOrigine = Modifiers.get(k).getPriceInOrigine();
                    if(priceInOrigine == 0) {
                        priceInOrigine = Modifiers.get(k).getPrice();
                    }
                    double price = GlobalSupport.getPrice(Modifiers.get(k).getCode(), priceInOrigine, listinoSelezionato, codicePuntoOperativo, ctx, 1);
                    // The original is saved only once, before the first zeroing, and later passes
                    // keep that first value.
                    if(Modifiers.get(k).getPriceInOrigine() == 0) {
                        Modifiers.get(k).setPriceInOrigine(Modifiers.get(k).getPrice());
                    }
                    Modifiers.get(k).setPrice(0); // azzero il prezzo in attesa di calcolare quella a maggiore valiore
                    if(price > maxPrice) {
                        maxPrice = price;
                        maxIdx = k;
                    }
                }
            }
            if(maxIdx > -1 && Modifiers.get(maxIdx).LockID == 0) {
                Modifiers.get(maxIdx).setPrice(maxPrice); // imposto il prezzo alla più cara
            }
        }
    }
    //============================================================================================
    // Se il totale delle variazioni è positivo o nullo si reimpostano i prezzi in origine,
    // altrimenti si azzerano i prezzi delle variazioni soggette a bilanciamento.
    public void applyBilanciamentoPrezzoVarianti(String listinoSelezionato, int codicePuntoOperativo, Context ctx, double prezzoArticoloPrincipale, boolean ignoraPrezzoArticoloPrincipale) {
        if(Modifiers != null) {
            double totalPriceVar = 0;
            for (int i = 0; i < Modifiers.size(); i++) {
                // calcolo il totale delle variazioni
                double price = Modifiers.get(i).Price;
                // The saved original is used when present, so a total taken after a zeroing pass
                // still counts the prices from before it.
                totalPriceVar += ((Modifiers.get(i).getPriceInOrigine() == 0) ? Modifiers.get(i).getPrice() : Modifiers.get(i).getPriceInOrigine());
            }
            if(totalPriceVar >= 0) {
                // reinserisco i prezzi in origine
                for (int i = 0; i < Modifiers.size(); i++) {
                    if(Modifiers.get(i).LockID == 0 && Modifiers.get(i).isUsePriceBalancing(ctx) && Modifiers.get(i).getPriceInOrigine() != 0) {
                        Modifiers.get(i).setPrice(Modifiers.get(i).getPriceInOrigine());
                    }
                }
            } else {
                for (int i = 0; i < Modifiers.size(); i++) {
                    if(Modifiers.get(i).LockID == 0 && Modifiers.get(i).isUsePriceBalancing(ctx)) {
                        if (Modifiers.get(i).getPriceInOrigine() == 0) {
                            Modifiers.get(i).setPriceInOrigine(Modifiers.get(i).getPrice());
                        }
                        Modifiers.get(i).setPrice(0);
                    }
                }
            }
        }
    }
    //============================================================================================
    public double getVariationsPrice() {
        if(Modifiers == null) {
            return 0;
        }
        double res = 0;
        for(int i=0; i<Modifiers.size(); i++) {
            res += Modifiers.get(i).getPrice();
        }
        return res;
    }
    //============================================================================================
    public boolean isUseDominantVariation(Context ctx) {

        BaccoDBAdapter db = new BaccoDBAdapter(ctx, false);
        db.openForWrite();
        Product product = db.querySingleProduct(getCode(), false, "");
        db.close();

        boolean ret = false;
        if (product != null) {
            ret = product.isUseDominantVariation();
        }
        return ret;
    }
    //============================================================================================
    public boolean isUsePriceBalancing(Context ctx) {

        BaccoDBAdapter db = new BaccoDBAdapter(ctx, false);
        db.openForWrite();
        Variation variation = db.querySingleVariation(getCode(), false, "");
        db.close();

        boolean ret = true;
        if (variation != null) {
            ret = variation.isUsePriceBalancing();
        }

        return ret;
    }
    //============================================================================================
    public int getQty() {
        return Quantity;
    }
    //============================================================================================
    public void setQty(int value) {
        Quantity = value;
    }
    //============================================================================================
    public int getCode() {
        return Code;
    }
    //============================================================================================
    public void setCode(int value) {
        Code = value;
    }
    //============================================================================================
    public String getDescription() {
        return Description;
    }
    //============================================================================================
    public void setDescription(String value) {
        Description = value;
    }
    //============================================================================================
    public double getPrice() {
        return Price;
    }
    //============================================================================================
    public void setPrice(double value) {
        Price = value;
    }
    //============================================================================================
    public double getPriceInOrigine() {
        return PriceInOrigine;
    }
    //============================================================================================
    public void setPriceInOrigine(double value) {
        PriceInOrigine = value;
    }
    //============================================================================================
    public int getType() {
        return Type;
    }
    //============================================================================================
    public void setType(int value) {
        Type = value;
    }
    //============================================================================================
    public int getGrApp() {
        return GrApp;
    }
    //============================================================================================
    public void setGrApp(int value) {
        GrApp = value;
    }
    //============================================================================================
    public int getPreparationNoteCode() {
        return PreparationNoteCode;
    }
    //============================================================================================
    public void setPreparationNoteCode(int value) {
        PreparationNoteCode = value;
    }
    //============================================================================================
    public List<OrderItem> getModifiers() {
        return Modifiers;
    }
    //============================================================================================
    public void setModifiers(List<OrderItem> value) {
        Modifiers = value;
    }
    //============================================================================================
    public int getLockID() {
        return LockID;
    }
    //============================================================================================
    public void setLockID(int value) {
        LockID = value;
    }
    //============================================================================================
    public int getContoSepID() {
        return ContoSepID;
    }
    //============================================================================================
    public void setContoSepID(int value) {
        ContoSepID = value;
    }
    //============================================================================================
    public double getWeight() {
        return Weight;
    }
    //============================================================================================
    public boolean gethasWeightFlag() {
        return hasWeightFlag;
    }
    //============================================================================================
    public void setWeight(double value) {
        Weight = value;
    }
    //============================================================================================
    public void sethasWeightFlag(Boolean value) {
        hasWeightFlag = value;
    }
    //============================================================================================
    public String getNote() {
        return Note;
    }
    //============================================================================================
    public void setNote(String value) {
        Note = value;
    }
    //============================================================================================
    public boolean isItemCheckedForVoid() {
        return ItemCheckedForVoid;
    }
    //============================================================================================
    public void setItemCheckedForVoid(boolean value) {
        ItemCheckedForVoid = value;
    }
    //============================================================================================
    public boolean isNoteCheckedForVoid() {
        return NoteCheckedForVoid;
    }
    //============================================================================================
    public void setNoteCheckedForVoid(boolean value) {
        NoteCheckedForVoid = value;
    }
    //============================================================================================
    public boolean isPrinted() {
        return Printed;
    }
    //============================================================================================
    public void setPrinted(boolean value) {
        Printed = value;
    }
    //============================================================================================
    public long getOrderItemTimeFromEpoch() {
        return OrderItemTimeFromEpoch;
    }
    //============================================================================================
    public void setOrderItemTimeFromEpoch(long value) {
        OrderItemTimeFromEpoch = value;
    }
    //============================================================================================
    public Date getOrderItemTime() {
        return new Date(this.OrderItemTimeFromEpoch * 1000);
    }
    //============================================================================================
    public long getDispatchingPreparationNoteTimeFromEpoch() {
        return DispatchingPreparationNoteTimeFromEpoch;
    }
    //============================================================================================
    public void setDispatchingPreparationNoteTimeFromEpoch(long value) {
        DispatchingPreparationNoteTimeFromEpoch = value;
    }
    //============================================================================================
    public Date getDispatchingPreparationNoteTime() {
        return new Date(this.DispatchingPreparationNoteTimeFromEpoch * 1000);
    }
    //============================================================================================
    public boolean getArticoloConSubArticoliFlag() {
        return ArticoloConSubArticoliFlag;
    }
    //============================================================================================
    public void setArticoloConSubArticoliFlag(boolean value) {
        ArticoloConSubArticoliFlag = value;
    }
    //============================================================================================
    public boolean getArticoloConSubArticoliChiusiFlag() {
        return ArticoloConSubArticoliChiusiFlag;
    }
    //============================================================================================
    public void setArticoloConSubArticoliChiusiFlag(boolean value) {
        ArticoloConSubArticoliChiusiFlag = value;
    }
    //============================================================================================
    public int getMasterNumVoce() {
        return MasterNumVoce;
    }
    //============================================================================================
    public void setMasterNumVoce(int value) {
        MasterNumVoce = value;
    }
    //============================================================================================
    public int getContoSepID_Save() {
        return ContoSepID_Save;
    }
    //============================================================================================
    public void setContoSepID_Save(int value) {
        ContoSepID_Save = value;
    }
    //============================================================================================
    public boolean getArticoloMenuDelGiornoFlag() {
        return ArticoloMenuDelGiornoFlag;
    }
    //============================================================================================
    public void setArticoloMenuDelGiornoFlag(boolean value) {
        ArticoloMenuDelGiornoFlag = value;
    }
    //============================================================================================
    public double getPriceMedioComp() {
        return PriceMedioComp;
    }
    //============================================================================================
    public void setPriceMedioComp(double value) {
        PriceMedioComp = value;
    }
    //============================================================================================
    public String getNumTesseraConto() {
        return CodiceTessera;
    }
    //============================================================================================
    public void setNumTesseraConto(String value) {
        CodiceTessera = value;
    }
    //============================================================================================
}
