/*
 * Wraps one room number string, set through setCamere or the constructor and read back through
 * getNumeroCamera.
 */
package it.syriza.android.baccodroid.dbclass;

public class CamereHotel {
	private String NumeroCamera;
	
	public CamereHotel(){
		
	}
	
	public CamereHotel(String camera){
		this.setCamere(camera);
	}

	public String getNumeroCamera() {
		return NumeroCamera;
	}

	public void setCamere(String camera) {
		NumeroCamera = camera;
	}
	
}
