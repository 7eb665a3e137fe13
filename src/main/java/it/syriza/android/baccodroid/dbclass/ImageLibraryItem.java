/*
 * Holds one image under an integer id with an MD5 string. The image can be held as raw bytes, a
 * decoded Bitmap or an InputStream. No public method converts between these forms, so each getter
 * returns only what was set through its own setter or constructor.
 */
package it.syriza.android.baccodroid.dbclass;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageLibraryItem {
	private int Id;
	private byte[] ImageByte;
	private Bitmap Image;
	/**
	 * Stored exactly as given; this class never computes it or compares it with the image data.
	 */
	private String HashMD5;
	private InputStream ImageInputStream;
	
	public ImageLibraryItem() {
		
	}

	/**
	 * The InputStream and Bitmap stay null.
	 */
	public ImageLibraryItem(int id, byte[] immagine, String hashmd5) {
		this.setId(id);
		this.setImageByte(immagine);
		this.setHashMD5(hashmd5);
	}
	
	/**
	 * The byte array and Bitmap stay null, and the stream is only stored, so it is neither read
	 * nor closed here.
	 */
	public ImageLibraryItem(int id, InputStream imageInputStream, String hashmd5 ){
		this.setId(id);
		this.setImageInputStream(imageInputStream);
		this.setHashMD5(hashmd5);
	}
	
	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public byte[] getImageByte() {
		return ImageByte;
	}

	public void setImageByte(byte[] immagine) {
		ImageByte = immagine;
	}

	public Bitmap getImage() {
		return Image;
	}

	public void setImage(Bitmap immagine) {
		Image = immagine;
	}
	
    private byte[] BitmapToByteArray(Bitmap immagine){
    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
    if (immagine != null)
    	immagine.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
    byte[] b = byteArrayBitmapStream.toByteArray();

    return b;
    }

	public String getHashMD5() {
		return HashMD5;
	}

	public void setHashMD5(String hashMD5) {
		HashMD5 = hashMD5;
	}

	public InputStream getImageInputStream() {
		return ImageInputStream;
	}
	
	public void setImageInputStream(InputStream imageInputStream){
		ImageInputStream = imageInputStream;
	}
}
