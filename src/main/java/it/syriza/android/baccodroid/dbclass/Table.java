/*
 * Represents a restaurant table: its number string, dining-room code, status code, running total,
 * cover count and several billing options. It is Parcelable. writeToParcel writes nine fields in a
 * fixed order and readFromParcel reads them back in the same order; CREATOR routes through the
 * Parcel constructor. SkipTessereContoInput and TipoAsporto are not parcelled, so they are false
 * on a table rebuilt from a parcel.
 */
package it.syriza.android.baccodroid.dbclass;

import android.os.Parcel;
import android.os.Parcelable;

public class Table implements Parcelable {
	
	/**
	 * Status codes numbered 0 to 8; setStatus does not check that a value is one of them.
	 */
	public static final int STATE_FREE = 0;
	public static final int STATE_BUSY = 1;
	public static final int STATE_LOCK = 2;
	public static final int STATE_INCASSOSUCC = 3;
	public static final int STATE_PRECONTO = 4;
	public static final int STATE_COMMENTIDAEVADERE = 5;
	public static final int STATE_QUASIALCONTO = 6;
	public static final int STATE_SOTTOCONTI = 7;
	public static final int STATE_SMOKING = 8;
	
	private String Number;
	private int DiningRoomCode;
	private int Status;
	private float Total;
	private int Covers;

	private String ChargeListMode;
	private short ChargeListValue;
	private boolean SkipMandatoryItemPrompt;
	private int TipoServizio;
	private boolean SkipTessereContoInput;
	private boolean TipoAsporto;


	
	// Constructor
	public Table()
	{
		
	}

	public Table(String number, int diningRoomCode)
	{
		setNumber(number);
		setDiningRoomCode(diningRoomCode);
	}

	/**
	 * this() runs first, then every parcelled field is filled from the parcel in write order.
	 */
	public Table(Parcel parcel) {
		this();
		this.readFromParcel(parcel);
	}

	
	// Setter and Getter
	public String getNumber()
	{
		return Number;
	}

	public void setNumber(String number)
	{
		Number = number;
	}

	public int getDiningRoomCode()
	{
		return DiningRoomCode;
	}

	public void setDiningRoomCode(int diningRoomCode)
	{
		DiningRoomCode = diningRoomCode;
	}

	public int getStatus()
	{
		return Status;
	}

	public void setStatus(int status)
	{
		Status = status;
	}

	public float getTotal()
	{
		return Total;
	}

	public void setTotal(float total)
	{
		Total = total;
	}

	public int getCovers()
	{
		return Covers;
	}

	public void setCovers(int covers)
	{
		Covers = covers;
	}
	
	/**
	 * Returns only the table number, so any code that turns a Table into text shows the number, or
	 * null if none was set.
	 */
	@Override
	public String toString() {
		return getNumber();
	}
	
	
	// Parcelable Implementation
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match readFromParcel line for line, because Parcel reads are positional;
	 * adding a field means writing and reading it at the same point.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Number);
        dest.writeInt(DiningRoomCode);
        dest.writeInt(Status);
        dest.writeFloat(Total);
        dest.writeInt(Covers);
        dest.writeString(ChargeListMode);
        dest.writeInt (ChargeListValue);
        dest.writeInt(SkipMandatoryItemPrompt ? 1 : 0);
        dest.writeInt(TipoServizio);
	}

	public void readFromParcel(Parcel parcel) {
        setNumber(parcel.readString());
        setDiningRoomCode(parcel.readInt());
        setStatus(parcel.readInt());
        setTotal(parcel.readFloat());
        setCovers(parcel.readInt());
        setChargeListMode(parcel.readString());
        // ChargeListValue is written as an int and narrowed back to short here, which restores any
        // value the short field could hold.
        setChargeListValue((short)parcel.readInt());
        setSkipMandatoryItemPrompt(parcel.readInt() == 1);
        setTipoServizio(parcel.readInt());
	}
	
	public static final Parcelable.Creator<Table> CREATOR = new Parcelable.Creator<Table>() {
		public Table createFromParcel(Parcel in) {
            return new Table(in);
        }

        public Table[] newArray(int size) {
            return new Table[size];
        }
    };

	public String getChargeListMode() {
		return ChargeListMode;
	}

	public void setChargeListMode(String chargeListMode) {
		ChargeListMode = chargeListMode;
	}

	public short getChargeListValue() {
		return ChargeListValue;
	}

	public void setChargeListValue(short chargeListValue) {
		ChargeListValue = chargeListValue;
	}

	public boolean isSkipMandatoryItemPrompt() {
		return SkipMandatoryItemPrompt;
	}

	public void setSkipMandatoryItemPrompt(boolean skipMandatoryItemPrompt) {
		SkipMandatoryItemPrompt = skipMandatoryItemPrompt;
	}

	public int getTipoServizio() {
		return TipoServizio;
	}

	public void setTipoServizio(int tipoServizio) {
		TipoServizio = tipoServizio;
	}
	
	
	public boolean isSkipTessereContoInput() {
		return SkipTessereContoInput;
	}

	public void setSkipTessereContoInput(boolean skipTessereContoInput) {
		SkipTessereContoInput = skipTessereContoInput;
	}
	
	
	public boolean isTipoAsporto() {
		return TipoAsporto;
	}

	public void setTipoAsporto(boolean tipoAsporto) {
		TipoAsporto = tipoAsporto;
	}	
}
