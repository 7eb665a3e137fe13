/*
 * Pairs a product code with a variation code as a plain value holder. The two-argument constructor
 * takes them in that order; no equality is defined, so two instances with the same codes are
 * distinct objects.
 */
package it.syriza.android.baccodroid.dbclass;

public class ProductVariation {

	private int ProductCode;
	private int VariationCode;

	public int getProductCode() {
		return ProductCode;
	}

	public void setProductCode(int productCode) {
		ProductCode = productCode;
	}

	public int getVariationCode() {
		return VariationCode;
	}

	public void setVariationCode(int variationCode) {
		VariationCode = variationCode;
	}

	public ProductVariation() {

	}

	public ProductVariation(int productCode, int variationCode) {
		setProductCode(productCode);
		setVariationCode(variationCode);
	}
}
