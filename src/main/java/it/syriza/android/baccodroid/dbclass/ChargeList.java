/*
 * Links one product price to one charge list code. Both the constructor and the setters store
 * values unchanged and check nothing.
 */
package it.syriza.android.baccodroid.dbclass;

public class ChargeList {
	private short ChargeListCode;
	private int ProductCode;
	private double ProductPrice;
	
	public ChargeList() {
		
	}
	
	/**
	 * ChargeListCode is a short, so an int value needs an explicit cast, and values above 32767
	 * wrap around.
	 */
	public ChargeList(short ChargeListCode, int ProductCode, double ProductPrice) {
		this.setChargeListCode(ChargeListCode);
		this.setProductCode(ProductCode);
		this.setProductPrice(ProductPrice);
	}

	public short getChargeListCode() {
		return ChargeListCode;
	}

	public void setChargeListCode(short chargeListCode) {
		ChargeListCode = chargeListCode;
	}

	public int getProductCode() {
		return ProductCode;
	}

	public void setProductCode(int productCode) {
		ProductCode = productCode;
	}

	public double getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(double productPrice) {
		ProductPrice = productPrice;
	}
	
}
