/*
 * Pairs one group code with one variation code, so each instance records a single link. Several
 * variations for one group need several instances.
 */
package it.syriza.android.baccodroid.dbclass;

public class GroupVariation {
	private int GroupCode; 
	private int VariationCode;
	
	public GroupVariation() {
	}
	
	public GroupVariation(int GroupCode, int VariationCode) {
		this.setGroupCode(GroupCode);
		this.setVariationCode(VariationCode);
	}
	
	public int getGroupCode() {
		return GroupCode;
	}
	
	public void setGroupCode(int groupCode) {
		GroupCode = groupCode;
	}
	
	public int getVariationCode() {
		return VariationCode;
	}
	
	public void setVariationCode(int VariationCode) {
		this.VariationCode = VariationCode;
	}
}
