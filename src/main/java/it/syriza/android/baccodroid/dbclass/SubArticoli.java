/*
 * Holds one sub-article row linking an article code to a sub-article code, with a position, a
 * price, a comment code, a choice-group code and a comment description. Values are stored exactly
 * as passed, without validation.
 */
package it.syriza.android.baccodroid.dbclass;

public class SubArticoli
{
	private int CodArt;
	private int Position;
	private int CodSubArt;
	private double PrezzoSubArt;
	private int CodComm;
	private int CodiceGruppoScelta;
	private String DescCommento;

	public int getCodArt()
	{
		return CodArt;
	}

	public void setCodArt(int codArt)
	{
		CodArt = codArt;
	}

	public int getPosition()
	{
		return Position;
	}

	public void setPosition(int position)
	{
		Position = position;
	}

	public int getCodSubArt()
	{
		return CodSubArt;
	}

	public void setCodSubArt(int codSubArt)
	{
		CodSubArt = codSubArt;
	}

	public double getPrezzoSubArt()
	{
		return PrezzoSubArt;
	}

	public void setPrezzoSubArt(double prezzoSubArt)
	{
		PrezzoSubArt = prezzoSubArt;
	}

	public int getCodComm()
	{
		return CodComm;
	}

	public void setCodComm(int codComm)
	{
		CodComm = codComm;
	}

	public int getCodiceGruppoScelta()
	{
		return CodiceGruppoScelta;
	}

	public void setCodiceGruppoScelta(int codiceGruppoScelta)
	{
		CodiceGruppoScelta = codiceGruppoScelta;
	}

	public String getDescCommento()
	{
		return DescCommento;
	}

	public void setDescCommento(String descCommento)
	{
		DescCommento = descCommento;
	}

	public SubArticoli()
	{

	}

	/**
	 * The price comes third, before the sub-article code, unlike the field order; example: (10, 1,
	 * 2.5, 20, 0, 3) gives CodArt 10, Position 1, price 2.5, CodSubArt 20. DescCommento is not set
	 * here and stays null.
	 */
	public SubArticoli(int codArt, int position, double prezzoSubArt, int codSubArt, int codComm, int codiceGruppoScelta)
	{
		setCodArt(codArt);
		setPosition(position);
		setPrezzoSubArt(prezzoSubArt);
		setCodSubArt(codSubArt);
		setCodComm(codComm);
		setCodiceGruppoScelta(codiceGruppoScelta);
	}
	
}
