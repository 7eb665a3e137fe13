/*
 * Saves, loads and checks image files in an images folder under external storage, inside a
 * subfolder named after the package name given to the constructor. Both storeImage overloads
 * create the folder when needed and write the file. They return false instead of throwing when
 * writing fails. loadImage decodes a stored file into a Bitmap.
 */
package it.syriza.android.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagesStorer {
    // ==== Membre ====
    private String mPackageName;

    // ==== Constructor ====
    public ImagesStorer(String packageName) {
        mPackageName = packageName;
    }

    // ==== Metodi privati ====
    private String getStorageFolder() {
        // Recomputed on every call, so each method uses the current external storage root.
        return new File(new File(Environment.getExternalStorageDirectory(), mPackageName), "images").getAbsolutePath();
    }

    private void verifyStorageFolder() {
        File directory = new File(getStorageFolder());
        // Controllo l'esistenza della cartella, altrimenti lo creo
        if (!directory.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
            // below throws and storeImage returns false.
            directory.mkdirs();
        }
    }

    public boolean storeImage(String imageName, byte[] data) {
        boolean flgSuccess = false;

        // Verifica della cartella di destinazione
        verifyStorageFolder();

        try {
            // Overwrites any existing file of the same name.
            OutputStream os = new FileOutputStream(new File(getStorageFolder(), imageName));
            try {
                os.write(data);

                os.flush();
            } finally {
                os.close();
            }
            flgSuccess = true;
        } catch (Exception e) {
            Log.e("ImagesStorer.storeImage ERROR", e.toString());
            e.printStackTrace();
        }

        return flgSuccess;
    }

    public boolean storeImage(String imageName, InputStream inputStream) {
        boolean flgSuccess = false;

        // Verifica della cartella di destinazione
        verifyStorageFolder();

        try {
            File file = new File(getStorageFolder(), imageName);

            OutputStream os = new FileOutputStream(file.getAbsoluteFile());
            try {
                byte[] buf = new byte[1024];
                int len;
                // Scrivo il file a blocchi
                while ((len = inputStream.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }

                os.flush();
            } finally {
                os.close();
            }
            flgSuccess = true;

            // The caller's stream is closed here only after the file has been written
            // successfully.
            inputStream.close();
        } catch (Exception e) {
            Log.e("ImagesStorer.storeImage ERROR", e.toString());
            e.printStackTrace();
        }

        return flgSuccess;
    }

    public Bitmap loadImage(String fileName) {
        File file = new File(getStorageFolder(), fileName);

        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public boolean existImage(String fileName) {
        File file = new File(getStorageFolder(), fileName);

        return file.exists();
    }
}
