/*
 * Holds one image, given as a byte array or as an input stream, together with a package name, and
 * stores it through ImagesStorer when run. The write therefore happens on whichever thread
 * executes this Runnable. Each constructor sets one image source and nulls the other.
 */
package it.syriza.android.baccodroid.sync;

import it.syriza.android.library.ImagesStorer;

import java.io.InputStream;

public class ThreadingImagesStorer implements Runnable {

    private String mImageName;
    private InputStream mInputStreamImage;
    private byte[] mByteImage;
    private String mPackageName;

    public ThreadingImagesStorer(String imageName,
            InputStream inputStreamImage, String packageName) {
        mImageName = imageName;
        mInputStreamImage = inputStreamImage;
        mByteImage = null;
        mPackageName = packageName;
    }

    public ThreadingImagesStorer(String imageName,
            byte[] byteImage, String packageName) {
        mImageName = imageName;
        mInputStreamImage = null;
        mByteImage = byteImage;
        mPackageName = packageName;
    }

    @Override
    public void run() {
        ImagesStorer imgStorer = new ImagesStorer(mPackageName);
        // A null image passed to either constructor leaves both sources null, so nothing is
        // stored.
        if (mByteImage != null) {
            imgStorer.storeImage(mImageName, mByteImage);
        }
        else if (mInputStreamImage != null) {
            imgStorer.storeImage(mImageName, mInputStreamImage);
        }
    }
}
