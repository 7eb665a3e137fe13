/*
 * Extends MenuListItem with the data a menu product needs on top of code, description, price and
 * position: icon and image bitmaps with their IDs, weight settings, a page number and several
 * boolean and integer options. It is Parcelable. writeToParcel first lets the superclass write its
 * data, then adds five of its own fields. readFromParcel reads back in exactly that order, and
 * CREATOR rebuilds instances through the Parcel constructor. Fields that are not written, such as
 * the bitmaps, the image lists, Weight and most flags, hold their initial values in an unparcelled
 * Product.
 */
package it.syriza.android.baccodroid.dbclass;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Product extends MenuListItem implements Parcelable {

				
	private List<Integer> IdImageList;
	/**
	 * Starts at -1 rather than 0, so a product whose icon ID was never set reports -1; this also
	 * holds after unparcelling, since this field is not written to the parcel.
	 */
	private int IdIcon = -1;
	private Bitmap Icon;
	private List<Bitmap> ImageList;

	
	public List<Integer> getIdImageList() {
		return IdImageList;
	}

	public void setIdImageList(List<Integer> idImageList) {
		IdImageList = idImageList;
	}

	public int getIdIcon() {
		return IdIcon;
	}

	public void setIdIcon(int idIcon) {
		IdIcon = idIcon;
	}

	public Bitmap getIcon() {
		return Icon;
	}

	public void setIcon(Bitmap icon) {
		Icon = icon;
	}

	public List<Bitmap> getImageList() {
		return ImageList;
	}

	public void setImageList(List<Bitmap> imageList) {
		ImageList = imageList;
	}

	private boolean WeightFlag;
	private String WeightUM;
	
	public boolean hasWeightFlag() {
		return WeightFlag;
	}
	
	public void setWeightFlag(boolean weightFlag) {
		WeightFlag = weightFlag;
	}
	
	public String getWeightUM() {
		return WeightUM;
	}

	public void setWeightUM(String weightUM) {
		WeightUM = weightUM;
	}

	// Weight
	private Double Weight;
	
	public Double getWeight() {
		return Weight;
	}

	public void setWeight(Double weight) {
		Weight = weight;
	}
	
	private int Pagina;
	
	public int getNPagina()
	{
		return Pagina;
	}

	public void setNPagina(int value)
	{
		Pagina = value;
	}	
	
	private boolean ArticoloConSubArticoliFlag;
	private boolean ArticoloConSubArticoliChiusiFlag;
	private boolean ArticoloConGestioneGiacenzaFlag;
	private boolean ArticoloMenuDelGiornoFlag;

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

	public boolean getArticoloConGestioneGiacenzaFlag() {
		return ArticoloConGestioneGiacenzaFlag;
	}

	public void setArticoloConGestioneGiacenzaFlag(boolean articoloConGestioneGiacenzaFlag) {
		ArticoloConGestioneGiacenzaFlag = articoloConGestioneGiacenzaFlag;
	}

	public boolean getArticoloMenuDelGiornoFlag() {
		return ArticoloMenuDelGiornoFlag;
	}

	public void setArticoloMenuDelGiornoFlag(boolean articoloMenuDelGiornoFlag) {
		ArticoloMenuDelGiornoFlag = articoloMenuDelGiornoFlag;
	}

	private boolean PrezzoMedioCompFlag;
	private boolean CopertoFlag;
	private int CodiceCommentoPredefinito;
	private int TipoServizio;
	private int MultQtaDaCopertiConto;

	public boolean getPrezzoMedioCompFlag() {
		return PrezzoMedioCompFlag;
	}

	public void setPrezzoMedioCompFlag(boolean prezzoMedioCompFlag) {
		PrezzoMedioCompFlag = prezzoMedioCompFlag;
	}

	public boolean getCopertoFlag() {
		return CopertoFlag;
	}

	public void setCopertoFlag(boolean copertoFlag) {
		CopertoFlag = copertoFlag;
	}

	public int getCodiceCommentoPredefinito() {
		return CodiceCommentoPredefinito;
	}

	public void setCodiceCommentoPredefinito(int codiceCommentoPredefinito) {
		CodiceCommentoPredefinito = codiceCommentoPredefinito;
	}

	public int getTipoServizio() {
		return TipoServizio;
	}

	public void setTipoServizio(int tipoServizio) {
		TipoServizio = tipoServizio;
	}

	public int getMultQtaDaCopertiConto() {
		return MultQtaDaCopertiConto;
	}

	public void setMultQtaDaCopertiConto(int multQtaDaCopertiConto) {
		MultQtaDaCopertiConto = multQtaDaCopertiConto;
	}

	
	public Product() {
		
	}

	public Product (int code, String description, double price, int position) {
		super(code, description, price, position);
	}
	
	/**
	 * this() runs first so field initializers such as IdIcon = -1 are in place, then
	 * readFromParcel overwrites the parcelled fields.
	 */
	public Product(Parcel parcel) {
		this();
		this.readFromParcel(parcel);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass data must come first and the five values below must stay in this order,
		// because readFromParcel reads them positionally; booleans travel as 1 or 0.
		super.writeToParcel(dest, flags);
		dest.writeInt(WeightFlag ? 1 : 0);
		dest.writeString(WeightUM);
		dest.writeInt(ArticoloConGestioneGiacenzaFlag ? 1 : 0);
		dest.writeInt(CodiceCommentoPredefinito);
		dest.writeInt(MultQtaDaCopertiConto);

	}

	
	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		// Only 1 maps to true, so any other stored int reads as false.
		setWeightFlag(parcel.readInt() == 1);
		setWeightUM(parcel.readString());
		setArticoloConGestioneGiacenzaFlag(parcel.readInt() == 1);
		setCodiceCommentoPredefinito(parcel.readInt());
		setMultQtaDaCopertiConto(parcel.readInt());		
	}
	
	/**
	 * Parcelable.Creator used to rebuild Products from a Parcel; createFromParcel delegates to the
	 * Parcel constructor and newArray allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
