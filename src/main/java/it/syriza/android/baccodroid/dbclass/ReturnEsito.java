/*
 * Wraps a single boolean result so that it can be set after construction and read back through
 * getValue.
 */
package it.syriza.android.baccodroid.dbclass;

public class ReturnEsito {

	private Boolean _value;

	public boolean getValue() {
		return _value;
	}
	

	public void setValue(boolean value) {
		_value = value;
	}
	
	public ReturnEsito() {
		
	}

	public ReturnEsito(boolean value) {
		 setValue(value);
	}	
}
