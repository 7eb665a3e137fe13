package it.syriza.android.baccodroid.dbclass;

/**
 * A record with an id, a string flag, a percentage, a value, and a reason code with its
 * description. All fields are set through plain setters with no validation.
 */
public class PercScontiServizi{
	private int ID;
	private String Flag;
	private double Perc; 
	private double Valore;
	private int CodiceCausale;
	private String DescrizioneCausale;

	public PercScontiServizi(){
	}
	
	/**
	 * Perc and Valore arrive as floats and are widened to double, keeping float precision: for
	 * example, 0.1f is stored as about 0.10000000149011612 rather than 0.1.
	 */
	public PercScontiServizi(int theID, float thePerc, String theFlag, float theValore ,int theCodiceCausale, String theDescrizioneCausale) {
		this.setID(theID);
		this.setPerc(thePerc);
		this.setFlag(theFlag);
		this.setValore(theValore);
		this.setCodiceCausale(theCodiceCausale);
		this.setDescrizioneCausale(theDescrizioneCausale);
    }
	
	public int getID() {
		return this.ID;
	}
	

	public void setID(int id){
	    this.ID = id;
    }
	
	
	public String getFlag() {
		return this.Flag;
	}

	public void setFlag(String flag){
	    this.Flag = flag;
    }
	
	public double getPerc() {
		return this.Perc;
	}

	public void setPerc(double perc){
	    this.Perc = perc;
    }
	

	public double getValore() {
		return this.Valore;
	}
	
	public void setValore(double valore){
	    this.Valore = valore;
    }
	
	
	public int getCodiceCausale() {
		return this.CodiceCausale;
	}
	

	public void setCodiceCausale(int CodiceCausale){
	    this.CodiceCausale = CodiceCausale;
    }
	
	
	public String getDescrizioneCausale() {
		return this.DescrizioneCausale;
	}

	public void setDescrizioneCausale(String theDescrizioneCausale){
	    this.DescrizioneCausale = theDescrizioneCausale;
    }

}
