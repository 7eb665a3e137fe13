/*
 * Holds a product group's code, descriptions, image references, paging and pocket bar settings as
 * plain fields with getters and setters. Icon and Image keep decoded bitmaps in memory beside the
 * integer IdIcon and IdImage. Nothing in this class links the ids to the bitmaps or derives any
 * field from another.
 */
package it.syriza.android.baccodroid.dbclass;

import android.graphics.Bitmap;

public class Group {
	private int Code;
	/**
	 * Setting IdImage or IdIcon does not load or change the Image or Icon bitmap, and the reverse
	 * also holds.
	 */
	private int IdImage;
	private int IdIcon;
	private String Description;
	private String DescriptionShort;
	private int DescriptionShortIndex;
	private Bitmap Icon;
	private Bitmap Image;
	/**
	 * PocketPage has no initializer, so it is null until set, and unboxing it then throws;
	 * PocketBar below starts at false instead.
	 */
	private Boolean PocketPage;
	private int Pagina;
	
	//variabili per gestione pocketbar per i gruppi
	private Boolean PocketBar=false;
	private int PocketBarGroupID=0;
	private int PocketBarBackColor=0;
	
	/**
	 * Starts at 0 and is only stored and returned here.
	 */
	private int MultQtaDaCopertiConto=0;  
	
	public Group() {
		
	}
	
	/**
	 * The other fields keep their defaults: ints 0, strings and bitmaps null, PocketPage null and
	 * PocketBar false.
	 */
	public Group(int code, String description) {
		this.setCode(code);
		this.setDescription(description);
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public int getIdImage() {
		return IdImage;
	}

	public void setIdImage(int idImage) {
		IdImage = idImage;
	}

	public int getIdIcon() {
		return IdIcon;
	}

	public void setIdIcon(int idIcon) {
		IdIcon = idIcon;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public Bitmap getIcon() {
		return Icon;
	}

	public void setIcon(Bitmap icon) {
		Icon = icon;
	}

	public Bitmap getImage() {
		return Image;
	}

	public void setImage(Bitmap image) {
		Image = image;
	}
	
	public String getDescriptionShort() {
		return DescriptionShort;
	}

	public void setDescriptionShort(String descriptionShort) {
		DescriptionShort = descriptionShort;
	}

	public int getDescriptionShortIndex() {
		return DescriptionShortIndex;
	}

	public void setDescriptionShortIndex(int descriptionShortIndex) {
		DescriptionShortIndex = descriptionShortIndex;
	}

	public Boolean getPocketPage() {
		return PocketPage;
	}

	public void setPocketPage(Boolean pocketPage) {
		PocketPage = pocketPage;
	}

	public int getPagina() {
		return Pagina;
	}

	public void setPagina(int pagina) {
		Pagina = pagina;
	}

	public Boolean getPocketBar() {
		return PocketBar;
	}

	public void setPocketBar(Boolean pocketBar) {
		PocketBar = pocketBar;
	}

	public int getPocketBarGroupID() {
		return PocketBarGroupID;
	}

	public void setPocketBarGroupID(int pocketBarGroupID) {
		PocketBarGroupID = pocketBarGroupID;
	}

	public int getPocketBarBackColor() {
		return PocketBarBackColor;
	}

	public void setPocketBarBackColor(int pocketBarBackColor) {
		PocketBarBackColor = pocketBarBackColor;
	}

	public int getMultQtaDaCopertiConto() {
		return MultQtaDaCopertiConto;
	}

	public void setMultQtaDaCopertiConto(int multQtaDaCopertiConto) {
		MultQtaDaCopertiConto = multQtaDaCopertiConto;
	}

}
