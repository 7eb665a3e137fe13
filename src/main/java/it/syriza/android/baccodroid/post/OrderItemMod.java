/*
 * Holds a reduced form of the same item data as OrderItem: code, type, quantity, price, weight,
 * note, void-check flags, printed state, two epoch-second timestamps and a nested list of the same
 * class. It has only getters and setters, with no parceling, no pricing and no equals, so
 * instances compare by identity.
 */
package it.syriza.android.baccodroid.post;

import java.util.Date;
import java.util.List;

/**
 * With no constructor, every field starts at zero, false or null: Quantity and Weight start at 0,
 * not at the 1 and -1 that OrderItem uses, and Modifiers stays null until setModifiers is called.
 */
public class OrderItemMod {

	private int LockID;
	private int Code;
	private int Type;
	private String Description;
	private double Price;
	private int Quantity;
	private double Weight;
	/**
	 * Nested entries are of this same class, and no size limit is applied here.
	 */
	private List<OrderItemMod> Modifiers;
	private int PreparationNoteCode;
	private String Note;
	private boolean NoteCheckedForVoid;
	private boolean ItemCheckedForVoid;
	private int GrApp;
	private boolean Printed;
	/**
	 * Whole seconds since the epoch, as the Date getters show.
	 */
	private long OrderItemTimeFromEpoch, DispatchingPreparationNoteTimeFromEpoch;
	private int ContoSepID;
	private String NumTesseraConto;
	
	/**
	 * These values match OrderItem's type constants.
	 */
	public static final int TYPE_PRODUCT = 2;
	public static final int TYPE_PREPARATION_NOTE = 3;
	public static final int TYPE_QUALIFICATION = 4;
	 	
	public int getQty() {
		return Quantity;
	}
	
	public void setQty(int value) {
		this.Quantity = value;
	}
	
	public int getCode() {
		return Code;
	}
	
	public void setCode(int value) {
		this.Code = value;
	}
	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String value) {
		this.Description = value;
	}
	
	public double getPrice() {
		return Price;
	}
	
	public void setPrice(double value) {
		this.Price = value;
	}
	
	public int getType() {
		return Type;
	}
	
	public void setType(int value) {
		this.Type = value;
	}
	
	public int getGrApp() {
		return GrApp;
	}
	
	public void setGrApp(int value) {
		this.GrApp = value;
	}
	
	public int getPreparationNoteCode() {
		return PreparationNoteCode;
	}
	
	public void setPreparationNoteCode(int value) {
		this.PreparationNoteCode = value;
	}
	
	public List<OrderItemMod> getModifiers() {
		return Modifiers;
	}
	
	public void setModifiers(List<OrderItemMod> value) {
		this.Modifiers = value;
	}
	
	public int getLockID() {
		return LockID;
	}
	
	public void setLockID(int value) {
		this.LockID = value;
	}
	
	public double getWeight() {
		return Weight;
	}
	
	public void setWeight(double value) {
		this.Weight = value;
	}
	
	public int getContoSepID() {
		return ContoSepID;
	}
	
	public void setContoSepID(int value) {
		this.ContoSepID = value;
	}

	public String getNote() {
		return Note;
	}
	
	public void setNote(String value) {
		this.Note = value;
	}

	public boolean isItemCheckedForVoid() {
		return ItemCheckedForVoid;
	}

	public void setItemCheckedForVoid(boolean itemCheckedForVoid) {
		this.ItemCheckedForVoid = itemCheckedForVoid;
	}

	public boolean isNoteCheckedForVoid() {
		return NoteCheckedForVoid;
	}

	public void setNoteCheckedForVoid(boolean noteCheckedForVoid) {
		this.NoteCheckedForVoid = noteCheckedForVoid;
	}

	public boolean isPrinted() {
		return Printed;
	}
	
	public void setPrinted(boolean value) {
		this.Printed = value;
	}

	public long getOrderItemTimeFromEpoch() {
		return OrderItemTimeFromEpoch;
	}

	public void setOrderItemTimeFromEpoch(long orderItemTimeFromEpoch) {
		this.OrderItemTimeFromEpoch = orderItemTimeFromEpoch;
	}
	
	/**
	 * Multiplies by 1000 to get Date's milliseconds: a stored 3600 gives one hour after the epoch.
	 */
	public Date getOrderItemTime() {
		return new Date(this.OrderItemTimeFromEpoch * 1000);
	}

	public long getDispatchingPreparationNoteTimeFromEpoch() {
		return DispatchingPreparationNoteTimeFromEpoch;
	}

	public void setDispatchingPreparationNoteTimeFromEpoch(long dispatchingPreparationNoteTimeFromEpoch) {
		this.DispatchingPreparationNoteTimeFromEpoch = dispatchingPreparationNoteTimeFromEpoch;
	}

	public Date getDispatchingPreparationNoteTime() {
		return new Date(this.DispatchingPreparationNoteTimeFromEpoch * 1000);
	}

	public String getNumTesseraConto() {
		return NumTesseraConto;
	}

	public void setNumTesseraConto(String NumTesseraConto) 	{
		this.NumTesseraConto = NumTesseraConto;
	}

	public int describeContents() {
		return 0;
	}

}
