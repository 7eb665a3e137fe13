/*
 * An order line kept in memory (a product, a preparation note or a qualification), with its price,
 * quantity, weight, flags and timestamps, and a nested list of modifiers that are themselves
 * OrderMemorizzato objects. It travels between Android components as a Parcelable: writeToParcel
 * and readFromParcel must handle the same fields in the same order, and the modifiers are written
 * last as a count followed by each nested item. equals compares every parcelled field only for
 * products, and hashCode uses Code alone, so the two stay consistent.
 */
package it.syriza.android.baccodroid.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Not every field is parcelled: PriceMedioComp, ArticoloMenuDelGiornoFlag, ItemCheckedForVoid,
 * NoteCheckedForVoid and ContoSepID_Save come back as 0 or false after a parcel round trip.
 */
public class OrderMemorizzato implements Parcelable  {
	public static final int TYPE_PRODUCT = 2;					// Prodotto di tipo articolo
	public static final int TYPE_PREPARATION_NOTE = 3;			// Preparation Notes
	public static final int TYPE_QUALIFICATION = 4;				// Modificatore aggiunto o rimosso dall'articolo

	private int LockID;											// ID unico tra i vari ordini in memoria
	private int LockID_Padre;
	private int ContoSepID;										// Contiene l'id del conto separato oppure zero
	private int Code;
	/**
	 * equals compares this value with TYPE_PRODUCT to decide how much of the object to compare.
	 */
	private int Type;
	private int Quantity;
	private String Description;
	private double Price;
	private double Weight;										// Solo se gli articoli sono a peso
	private int PreparationNoteCode;
	private String Note;
	/**
	 * Modifiers stays null until addModifier, setModifiers or readFromParcel creates it, so each
	 * reader checks for null first.
	 */
	private List<OrderMemorizzato> Modifiers;
	private double PriceInOrigine;								// Prezzo originale, punto di ripristino
	private int MasterNumVoce;
	private int GrApp;
	private String CodiceTessera;
	private double PriceMedioComp;
	private boolean Printed;
	/**
	 * Seconds since the epoch, because getOrderItemTime multiplies it by 1000 to get milliseconds.
	 */
	private long OrderItemTimeFromEpoch;
	private long DispatchingPreparationNoteTimeFromEpoch;
	private boolean hasWeightFlag;
	private boolean ArticoloConSubArticoliFlag;					// Articolo con espansioni
	private boolean ArticoloConSubArticoliChiusiFlag;
	private boolean ArticoloMenuDelGiornoFlag;
	private boolean ItemCheckedForVoid;							// Per gli annulli
	private boolean NoteCheckedForVoid;							// Per gli annulli
	private int ContoSepID_Save;								// Copia salvata del ContoSepID

    /**
     * Starts from the empty constructor and then reads every field. CREATOR uses it, including for
     * the nested modifiers.
     */
    public OrderMemorizzato(Parcel in) {
        this();
        this.readFromParcel(in);
    }

    public static final Parcelable.Creator<OrderMemorizzato> CREATOR
            = new Parcelable.Creator<OrderMemorizzato>() {
        @Override
        public OrderMemorizzato createFromParcel(Parcel in) {
            return new OrderMemorizzato(in);
        }

        @Override
        public OrderMemorizzato[] newArray(int size) {
            return new OrderMemorizzato[size];
        }
    };


	public OrderMemorizzato() {

    }

	@Override
	public String toString() {
		 return this.getDescription() + " Printed=" + this.isPrinted();
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test, so the method returns false without throwing.
		if (!(obj instanceof OrderMemorizzato)) return false;

		OrderMemorizzato other = (OrderMemorizzato) obj;

		// Per i prodotti (TYPE_PRODUCT) si confrontano tutti i campi, altrimenti solo codice e tipo
		if (other.getType() == OrderMemorizzato.TYPE_PRODUCT){
			return Code == other.getCode()
					&& Type == other.getType()
					&& Price == other.getPrice()
					&& PreparationNoteCode == other.getPreparationNoteCode()
					&& (Note == null ? other.getNote() == null : Note.equals(other.getNote()))
					&& Weight == other.getWeight()
					&& Printed == other.isPrinted()
					&& hasWeightFlag == other.gethasWeightFlag()
					&& (Modifiers == null ? other.getModifiers() == null : Modifiers.equals(other.getModifiers()))
					&& ContoSepID == other.getContoSepID()
					&& MasterNumVoce == other.getMasterNumVoce()
					&& LockID == other.getLockID()
					&& Quantity == other.getQty()
					&& ArticoloConSubArticoliFlag == other.getArticoloConSubArticoliFlag()
					&& ArticoloConSubArticoliChiusiFlag == other.getArticoloConSubArticoliChiusiFlag();
		}
		else {
			return Code == other.getCode()
				&& Type == other.getType();
		}
	}

	@Override
	public int hashCode() {
		// Equal objects always share Code in both branches of equals, so hashing on Code alone
		// keeps them in the same bucket.
		return Code;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.LockID);
		dest.writeInt(this.Code);
		dest.writeInt(this.Type);
		dest.writeInt(this.Quantity);
		dest.writeString(this.Description);
		dest.writeDouble(this.Price);
		dest.writeDouble(this.Weight);
		dest.writeInt(this.PreparationNoteCode);
        dest.writeString(this.Note);
		dest.writeInt(this.GrApp);
		// The same 0/1 encoding is used for every boolean below, and readFromParcel accepts only 1
		// as true.
		dest.writeInt(Printed ? 1 : 0); 																// 0 false - 1 true
		dest.writeLong(this.OrderItemTimeFromEpoch);
		dest.writeLong(this.DispatchingPreparationNoteTimeFromEpoch);
		dest.writeInt(this.hasWeightFlag ? 1 : 0); 													// 0 false - 1 true
		dest.writeInt(this.ContoSepID);
		dest.writeInt(this.MasterNumVoce);
		dest.writeInt(this.ArticoloConSubArticoliFlag ? 1 : 0);
		dest.writeInt(this.ArticoloConSubArticoliChiusiFlag ? 1 : 0);
		dest.writeString(this.CodiceTessera);
		dest.writeDouble(this.PriceInOrigine);
		dest.writeInt(this.LockID_Padre);

		// A null list and an empty list both write a count of 0, and both read back as a null
		// list.
		if (this.Modifiers == null) {
            dest.writeInt(0);
		} else {
			dest.writeInt(this.Modifiers.size());
			for (OrderMemorizzato om : this.Modifiers) {
				// Each modifier is written as a nested Parcelable, which writes its own modifiers
				// in turn. A modifier that has modifiers of its own is therefore written at full
				// depth.
				dest.writeParcelable(om, flags);
			}
		}
    }

    /**
     * The reads must match the write order in writeToParcel exactly. Any field added to one method
     * has to be added at the same position in the other, or every later value is read from the
     * wrong offset.
     */
    public void readFromParcel(Parcel in) {
		this.setLockID(in.readInt());
		this.setCode(in.readInt());
		this.setType(in.readInt());
		this.setQty(in.readInt());
		this.setDescription(in.readString());
		this.setPrice(in.readDouble());
		this.setWeight(in.readDouble());
		this.setPreparationNoteCode(in.readInt());
		this.setNote(in.readString());
		this.setGrApp(in.readInt());
        this.setPrinted(in.readInt() == 1); 
		this.setOrderItemTimeFromEpoch(in.readLong());
		this.setDispatchingPreparationNoteTimeFromEpoch(in.readLong());
		this.sethasWeightFlag(in.readInt() == 1); 
		this.setContoSepID(in.readInt());
		this.setMasterNumVoce(in.readInt());
		this.setArticoloConSubArticoliFlag(in.readInt() == 1);
		this.setArticoloConSubArticoliChiusiFlag(in.readInt() == 1);
		this.setNumTesseraConto(in.readString());
		this.setPriceInOrigine(in.readDouble());
		this.setLockID_Padre(in.readInt());

        int modifierSize = in.readInt();
		// The list is only created when the count is positive. With a count of 0 the loop does not
		// run and Modifiers keeps its previous value, which is null on a new instance.
		if (modifierSize > 0) {
			this.Modifiers = new ArrayList<>();
		}
		for (int i = 0; i < modifierSize; i++) {
            OrderMemorizzato om = in.readParcelable(OrderMemorizzato.class.getClassLoader());
			this.Modifiers.add(om);
		}
    }

    /**
     * Allows at most 8 modifiers per item. For example, with 8 already present a ninth call
     * returns false and leaves the list unchanged.
     */
    public boolean addModifier(OrderMemorizzato theModifierToAdd) {
        if (this.Modifiers == null) {
            this.Modifiers = new ArrayList<>();
        }
        if (this.Modifiers.size() < 8) {
            this.Modifiers.add(theModifierToAdd);
            return true;
        }
        return false;
    }

    public boolean removeModifier(OrderMemorizzato theModifieToBeRemoved) {
        if (this.Modifiers == null) {
            return false;
        }
        // indexOf relies on equals, so a non-product modifier matches the first entry with the
        // same code and type. Only that one entry is removed.
        int index = this.Modifiers.indexOf(theModifieToBeRemoved);

        if (index > -1) {
            this.Modifiers.remove(index);
            return true;
        }
        return false;
    }

    public void setZeroPriceToAllTheModifiers() {
        if (this.Modifiers != null) {
            for (int i = 0; i < this.Modifiers.size(); i++) {
                this.Modifiers.get(i).setPrice(0);
            }
        }
    }

    /**
     * Sums the prices of the direct modifiers only, not their nested modifiers. For example,
     * modifiers priced 0.50 and 1.20 give 1.70, and a null list gives 0.
     */
    public double getVariationsPrice() {
        double result = 0;

        if (this.Modifiers == null) {
            return result;
        }
        for (int i = 0; i < this.Modifiers.size(); i++) {
            result += this.Modifiers.get(i).getPrice();
        }
        return result;
    }

	public int getQty() {
		return Quantity;
	}

	public void setQty(int quantity) {
		Quantity = quantity;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public double getPriceInOrigine() {
		return PriceInOrigine;
	}

	public void setPriceInOrigine(double priceInOrigine) {
		PriceInOrigine = priceInOrigine;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getGrApp() {
		return GrApp;
	}

	public void setGrApp(int grApp) {
		GrApp = grApp;
	}

	public int getPreparationNoteCode() {
		return PreparationNoteCode;
	}

	public void setPreparationNoteCode(int preparationNoteCode) {
		PreparationNoteCode = preparationNoteCode;
	}

	public List<OrderMemorizzato> getModifiers() {
		return Modifiers;
	}

	public void setModifiers(List<OrderMemorizzato> modifiers) {
		Modifiers = modifiers;
	}

	public int getLockID() {
		return LockID;
	}

	public void setLockID(int lockID) {
		LockID = lockID;
	}

	public int getLockID_Padre() {
		return LockID_Padre;
	}

	public void setLockID_Padre(int lockID_Padre) {
		LockID_Padre = lockID_Padre;
	}

	public int getContoSepID() {
		return ContoSepID;
	}

	public void setContoSepID(int contoSepID) {
		ContoSepID = contoSepID;
	}

	public double getWeight() {
		return Weight;
	}

	public boolean gethasWeightFlag() {
		return hasWeightFlag;
	}

	public void setWeight(double weight) {
		Weight = weight;
	}

	/**
	 * The parameter is a boxed Boolean, so passing null throws when it is unboxed into the
	 * primitive field.
	 */
	public void sethasWeightFlag(Boolean theHasWeightFlag) {
		hasWeightFlag = theHasWeightFlag;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public boolean isItemCheckedForVoid() {
		return ItemCheckedForVoid;
	}

	public void setItemCheckedForVoid(boolean itemCheckedForVoid) {
		ItemCheckedForVoid = itemCheckedForVoid;
	}

	public boolean isNoteCheckedForVoid() {
		return NoteCheckedForVoid;
	}

	public void setNoteCheckedForVoid(boolean selectedForVoid) {
		NoteCheckedForVoid = selectedForVoid;
	}

	public boolean isPrinted() {
		return Printed;
	}

	public void setPrinted(boolean printed) {
		Printed = printed;
	}

	public long getOrderItemTimeFromEpoch() {
		return OrderItemTimeFromEpoch;
	}

	public void setOrderItemTimeFromEpoch(long orderItemTimeFromEpoch) {
		OrderItemTimeFromEpoch = orderItemTimeFromEpoch;
	}

    public Date getOrderItemTime() {
		// For example, a stored value of 60 becomes a Date 60,000 ms after the epoch. Multiplying
		// by 1000L keeps the product in long arithmetic.
		Date date = new Date(OrderItemTimeFromEpoch * 1000L);			// Da secondi a millisecondi
        return date;
	}

	public long getDispatchingPreparationNoteTimeFromEpoch() {
		return DispatchingPreparationNoteTimeFromEpoch;
	}

	public void setDispatchingPreparationNoteTimeFromEpoch(long dispatchingPreparationNoteTimeFromEpoch) {
		DispatchingPreparationNoteTimeFromEpoch = dispatchingPreparationNoteTimeFromEpoch;
	}

    public Date getDispatchingPreparationNoteTime() {
		Date date = new Date(DispatchingPreparationNoteTimeFromEpoch * 1000L);
		return date;
	}

	public boolean getArticoloConSubArticoliFlag() {
		return ArticoloConSubArticoliFlag;
	}

	public void setArticoloConSubArticoliFlag(boolean articoloConSubArticoliFlag) {
		ArticoloConSubArticoliFlag = articoloConSubArticoliFlag;
	}

	public boolean getArticoloConSubArticoliChiusiFlag() {
		return ArticoloConSubArticoliChiusiFlag;
	}

	public void setArticoloConSubArticoliChiusiFlag(boolean articoloConSubArticoliChiusiFlag) {
		ArticoloConSubArticoliChiusiFlag = articoloConSubArticoliChiusiFlag;
	}

	public int getMasterNumVoce() {
		return MasterNumVoce;
	}

	public void setMasterNumVoce(int masterNumVoce) {
		MasterNumVoce = masterNumVoce;
	}

	public int getContoSepID_Save() {
		return ContoSepID_Save;
	}

	public void setContoSepID_Save(int contoSepID_Save) {
		ContoSepID_Save = contoSepID_Save;
	}

	public boolean getArticoloMenuDelGiornoFlag() {
		return ArticoloMenuDelGiornoFlag;
	}

	public void setArticoloMenuDelGiornoFlag(boolean articoloMenuDelGiornoFlag) {
		ArticoloMenuDelGiornoFlag = articoloMenuDelGiornoFlag;
	}

	public double getPriceMedioComp() {
		return PriceMedioComp;
	}

	public void setPriceMedioComp(double priceMedioComp) {
		PriceMedioComp = priceMedioComp;
	}

	/**
	 * Reads and writes the CodiceTessera field. readFromParcel fills it through
	 * setNumTesseraConto.
	 */
	public String getNumTesseraConto() {
		return CodiceTessera;
	}

	public void setNumTesseraConto(String numTesseraConto) {
		CodiceTessera = numTesseraConto;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

}
