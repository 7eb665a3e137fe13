/*
 * Holds one integer result code, to be compared with the constants below.
 */
package it.syriza.android.baccodroid.post;

public class AskIncTableGoResponse {

	public static final int OK = 1;
	public static final int KO_CLIENT_OFFLINE = 2;
	public static final int KO_BACCOCS_APPLICATION_NONCREABILE = 3;
	public static final int KO_BACCOCS_MOBILESERVICE_NONCREABILE = 4;
	public static final int KO_BACCOCS_IMPEGNATO = 5;


	private int Result;
	
	public AskIncTableGoResponse() {
		super();
		// 0 matches none of the constants 1 to 5, so it marks a result that was never set.
		this.setResult(0);
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
}
