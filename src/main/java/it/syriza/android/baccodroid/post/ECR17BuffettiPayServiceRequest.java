/*
 * Request body for the payment calls. Payment serializes it with a default Gson, so the field
 * names iPAddress, port, ecrId, terminalId and printToECR are the JSON keys, null strings are left
 * out, and an unset port is sent as 0.
 */
package it.syriza.android.baccodroid.post;

public class ECR17BuffettiPayServiceRequest {
	
	private String iPAddress;
	private int port;
	private String ecrId;
	private String terminalId;
	private boolean printToECR;
	
	public String getIPAddress() {
		return iPAddress;
	}
	
	public void setIPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getEcrId() {
		return ecrId;
	}
	
	public void setEcrId(String ecrId) {
		this.ecrId = ecrId;
	}
	
	public String getTerminalId() {
		return terminalId;
	}
	
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public boolean isPrintToECR() {
		return printToECR;
	}

	public void setPrintToECR(boolean printToECR) {
		this.printToECR = printToECR;
	}
	
}
