package it.syriza.android.baccodroid.dbclass;

/**
 * A detail row with an id, a group id and group description, a position, a string type and three
 * int values. It carries data only: nothing here sorts by OrderPos or checks that the group id and
 * its description match.
 */
public class PocketBarListDetail {
	private int ID;
	private int PocketBarGroupID;
	private String PocketBarDescGruppo;
	private int OrderPos;
	/**
	 * Unlike the int Type in OrderMemorizzato, this type is a String and is stored as given,
	 * including null.
	 */
	private String Type;
	private int GroupValue;
	private int PocketBarValue;
	private int PocketPageValue;

	public PocketBarListDetail(){
	}
	
	/**
	 * Arguments are assigned in parameter order. The last three are consecutive ints (group, bar
	 * and page values), so a swapped argument compiles silently and stores the wrong value.
	 */
	public PocketBarListDetail(int theID, int thePocketBarGroupID, String thePocketBarDescGruppo
			,int theOrderPos, String theType, int theGroupValue, int thePocketBarValue , int thePocketPageValue) {
		this.setID(theID);
		this.setPocketBarGroupID(thePocketBarGroupID);
		this.setPocketBarDescGruppo(thePocketBarDescGruppo);
		this.setOrderPos(theOrderPos);
		this.setType(theType);
		this.setGroupValue(theGroupValue);
		this.setPocketBarValue(thePocketBarValue);
		this.setPocketPageValue(thePocketPageValue);
    }
	
	public int getID() {
		return this.ID;
	}

	public void setID(int id){
	    this.ID = id;
    }
	
	public int getPocketBarGroupID() {
		return this.PocketBarGroupID;
	}

	public void setPocketBarGroupID(int pocketBarGroupID){
	    this.PocketBarGroupID = pocketBarGroupID;
    }
	
	public String getPocketBarDescGruppo() {
		return this.PocketBarDescGruppo;
	}

	public void setPocketBarDescGruppo(String pocketBarDescGruppo){
	    this.PocketBarDescGruppo = pocketBarDescGruppo;
    }
	
	public int getOrderPos() {
		return this.OrderPos;
	}

	public void setOrderPos(int orderPos){
	    this.OrderPos = orderPos;
    }
	
	public String getType() {
		return this.Type;
	}

	public void setType(String type){
	    this.Type = type;
    }
	
	
	public int getGroupValue() {
		return this.GroupValue;
	}

	public void setGroupValue(int groupValue){
	    this.GroupValue = groupValue;
    }
	
	public int getPocketBarValue() {
		return this.PocketBarValue;
	}

	public void setPocketBarValue(int pocketBarValue){
	    this.PocketBarValue = pocketBarValue;
    }
	
	public int getPocketPageValue() {
		return this.PocketPageValue;
	}

	public void setPocketPageValue(int pocketPageValue){
	    this.PocketPageValue = pocketPageValue;
    }

}
