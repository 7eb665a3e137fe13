/*
 * Holds six int values (mCodGrp, mQta, mQtaMenu, mIDSottoConto, mType, mPreparationNoteCode). Each
 * value has a plain getter and setter with no checks, and each starts at zero until it is set. The
 * class is package-private, so only code in this package can use it.
 */
package it.syriza.android.baccodroid.activity;

class GruppiOrdine {
	private int mCodGrp;
	private int mQta;
	private int mQtaMenu;
	private int mIDSottoConto;
	private int mType;
	private int mPreparationNoteCode;

	public int getQta() {
		return mQta;
	}

	public void setQta(int qta) {
		mQta = qta;
	}

	public int getQtaMenu() {
		return mQtaMenu;
	}

	public void setQtaMenu(int qtaMenu) {
		mQtaMenu = qtaMenu;
	}

	public int getCodGrp() {
		return mCodGrp;
	}

	public void setCodGrp(int codGrp) {
		mCodGrp = codGrp;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getIDSottoConto() {
		return mIDSottoConto;
	}

	public void setIDSottoConto(int IDSottoConto) {
		this.mIDSottoConto = IDSottoConto;
	}

	public int getPreparationNoteCode() {
		return mPreparationNoteCode;
	}

	public void setPreparationNoteCode(int PreparationNoteCode) {
		this.mPreparationNoteCode = PreparationNoteCode;
	}
}
