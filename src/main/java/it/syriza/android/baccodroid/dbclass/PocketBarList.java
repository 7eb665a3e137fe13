package it.syriza.android.baccodroid.dbclass;

/**
 * A list entry with an id, a long description, a short description and an int background value. It
 * is filled either by the four-argument constructor or by the setters, with no checks on any
 * value.
 */
public class PocketBarList {
	private int ID;
	private String Descr; 
	private String ShortDescr;
	private int BackColor;

	public PocketBarList(){
	}
	
	public PocketBarList(int theID, String theDescr, String theShortDescr, int theBackColor) {
		this.setID(theID);
		this.setDescr(theDescr);
		this.setShortDescr(theShortDescr);
		this.setBackColor(theBackColor);
    }
	
	public int getID() {
		return this.ID;
	}

	public void setID(int id){
	    this.ID = id;
    }
	
	
	public String getDescr() {
		return this.Descr;
	}

	public void setDescr(String descr){
	    this.Descr = descr;
    }
	
	public String getShortDescr() {
		return this.ShortDescr;
	}

	public void setShortDescr(String shortDescr){
	    this.ShortDescr = shortDescr;
    }
	

	public int getBackColor() {
		return this.BackColor;
	}

	public void setBackColor(int backColor){
	    this.BackColor = backColor;
    }

}
