/*
 * Pairs an integer configuration value with its description. The two-argument constructor takes
 * the number first, then the text.
 */
package it.syriza.android.baccodroid.dbclass;

public class ConfigPrinter {
	private String Description;
	private int Conf;
	
	public ConfigPrinter(){
		
	}
	
	public ConfigPrinter(int Conf, String Description){
		this.setConf(Conf);
		this.setDescription(Description);
	}
	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String description) {
		Description = description;
	}

	public int getConf() {
		return Conf;
	}

	public void setConf(int conf) {
		Conf = conf;
	}
	
}
